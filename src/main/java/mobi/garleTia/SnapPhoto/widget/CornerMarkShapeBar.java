/*
 * Shows a horizontal list of corner-mark shapes from a ShapeListAdapter and reports the resource
 * of the tapped shape through a BgListViewBar.SelectedListener.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import mobi.alriro.lib.ui.HorizontalListView;
import mobi.garleTia.SnapPhoto.R;

public class CornerMarkShapeBar extends FrameLayout{
	
	private HorizontalListView listView;
	private ShapeListAdapter shapeListAdapter;
	public CornerMarkShapeBar(Context context) {
		super(context);
		iniView();
	}
	public CornerMarkShapeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}
	private void iniView(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_corner_mark_shape_bar, this, true);
		listView = (HorizontalListView) findViewById(R.id.shape_list_view);
		
		shapeListAdapter = new ShapeListAdapter(getContext());
		listView.setAdapter(shapeListAdapter);
		// Does nothing without a listener, so the highlight moves only when one is set; the
		// listener gets the resource before the highlighted position changes.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectedListener != null) {
					selectedListener.onSelected(shapeListAdapter.getcManager().getRes(position));
					shapeListAdapter.setSelectpos(position);
				}
			}
		});
		
	}
	
	/**
	 * Sets the highlighted position without notifying the listener.
	 */
	public void iniSelectpos(int p){
		shapeListAdapter.setSelectpos(p);
	}
	
	/**
	 * Releases the adapter's resources through its own dispose.
	 */
	public void dispose(){
		if(shapeListAdapter != null){
			shapeListAdapter.dispose();
		}
	}
	/**
	 * Redraws the list items so changed icons show.
	 */
	public void updateIcon() {
		shapeListAdapter.notifyDataSetChanged();
	}
	
	
	private BgListViewBar.SelectedListener selectedListener;

	public BgListViewBar.SelectedListener getSelectedListener() {
		return selectedListener;
	}

	public void setSelectedListener(BgListViewBar.SelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}

}
