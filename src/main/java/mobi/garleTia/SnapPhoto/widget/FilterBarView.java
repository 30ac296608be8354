/*
 * Shows a horizontal list of filters from the shared FilterArtManager and reports the tapped
 * filter to an OnFilterBarViewListener. At construction the given bitmap is cut to a small
 * centered square and set as the source of every filter resource in the manager. dispose recycles
 * that bitmap and releases the adapter's resources.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.resource.manager.FilterArtManager;

public class FilterBarView extends FrameLayout {
	private OnFilterBarViewListener mListener;
	private Bitmap srcBitmap;
	private RecyclerView recyclerView;
	private FilterListAdapter adapter;
	private LinearLayoutManager layoutManager;

	public FilterBarView(Context context, Bitmap srcBitmap) {
		super(context);
		this.srcBitmap = srcBitmap;
		iniView();
	}
	/**
	 * No bitmap is given on this path, so srcBitmap stays null and every filter resource gets a
	 * null source.
	 */
	public FilterBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniView();
	}

	public void iniView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_filter_bar, this, true);

		FilterArtManager manager = FilterArtManager.getSingletManager(getContext());
		// Replaces the field with a 125-pixel square. If either side is 125 or smaller, the same
		// bitmap is kept unchanged, not squared.
		srcBitmap = centerSquareScaleBitmap(srcBitmap, 125);
		for(int i=0; i<manager.getCount(); i++){
			GPUFilterRes res = (GPUFilterRes) manager.getRes(i);
			res.setSRC(srcBitmap);
		}

		adapter = new FilterListAdapter(getContext());
		adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mListener != null){
					FilterArtManager artManager = FilterArtManager.getSingletManager(getContext());
					// The tag is always null here, and the tapped position is used directly as the
					// index into the manager.
					mListener.resourceFilterChanged(artManager.getRes(position),null,artManager.getCount(),position);
				}
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Returns null on a null bitmap, a non-positive size, or a failing scale or crop. Example: a
	 * 500x250 bitmap with edge 125 gives longerEdge 125*500/250 = 250, a 250x125 scale, and a crop
	 * at x = 62, y = 0. Integer division truncates longerEdge and the offsets.
	 */
	private Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		if (null == bitmap || edgeLength <= 0) {
			return null;
		}

		Bitmap result = bitmap;
		int widthOrg = bitmap.getWidth();
		int heightOrg = bitmap.getHeight();

		if (widthOrg > edgeLength && heightOrg > edgeLength) {
			// 压缩到一个最小长度是edgeLength的bitmap
			int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(
					widthOrg, heightOrg);
      
			int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
			int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
			Bitmap scaledBitmap;

			try {
				scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
			} catch (Exception e) {
				return null;
			}

			// 从图中截取正中间的正方形部分
			int xTopLeft = (scaledWidth - edgeLength) / 2;
			int yTopLeft = (scaledHeight - edgeLength) / 2;

			try {
				result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft,
						edgeLength, edgeLength);
				// The scaled copy is freed once the crop exists; the input bitmap is not recycled
				// here.
				scaledBitmap.recycle();
			} catch (Exception e) {
				return null;
			}
		}

		return result;
	}

	/**
	 * Recycles whichever bitmap srcBitmap holds, then clears the field so a second call skips it;
	 * the adapter is disposed after that.
	 */
	public void dispose(){
		if(srcBitmap != null && !srcBitmap.isRecycled()){
			srcBitmap.recycle();
		}
		srcBitmap = null;
		
		if(adapter != null){
			adapter.dispose();
		}
	}
	public interface OnFilterBarViewListener {
		void onFilterBarDisappear();
		
		void resourceFilterChanged(WBRes resource, String tag, int listSize, int selectPosition);
	}

	public OnFilterBarViewListener getmListener() {
		return mListener;
	}

	public void setmListener(OnFilterBarViewListener mListener) {
		this.mListener = mListener;
	}
}
