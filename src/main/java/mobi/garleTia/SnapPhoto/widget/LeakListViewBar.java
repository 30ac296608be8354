/*
 * Puts a LeakListAdapter into a horizontal list and forwards taps. The tapped light-leak resource
 * goes to SelectedListener, and then the adapter moves its marker. Without a listener, taps change
 * nothing.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.ui.HorizontalListView;
import mobi.garleTia.SnapPhoto.R;

public class LeakListViewBar extends FrameLayout{

	private HorizontalListView listView;
	private LeakListAdapter lAdapter;
	private SelectedListener selectedListener;

	public LeakListViewBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	private void iniView() {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_bg_list_view, this, true);
		listView = (HorizontalListView) findViewById(R.id.bg_list_view);
		lAdapter = new LeakListAdapter(getContext());
		listView.setAdapter(lAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (selectedListener != null) {
					selectedListener.onSelected(lAdapter.getbManager().getRes(position));

					lAdapter.setSelectpos(position);
				}

			}
		});
	}
	
	public void dispose()
	{
		if(lAdapter!=null)
		{
			lAdapter.dispose();
		}
	}
	
	/**
	 * Redraws the rows without first recycling the current bitmaps, unlike setSelectpos.
	 */
	public void updateIcon()
	{
		lAdapter.notifyDataSetChanged();
	}
	/**
	 * Moves the marker without calling the listener.
	 */
	public void setSelectpos(int selectpos) {
		lAdapter.setSelectpos(selectpos);
	}
	
	
	public interface SelectedListener{
		void onSelected(WBRes res);
	}

	public SelectedListener getSelectedListener() {
		return selectedListener;
	}

	public void setSelectedListener(SelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}
}
