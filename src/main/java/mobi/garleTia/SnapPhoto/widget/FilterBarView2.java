/*
 * Shows a horizontal strip of filter thumbnails that all use one shared source bitmap. Setup crops
 * that bitmap to a centred 125-pixel square and gives it to every GPUFilterRes in the
 * FilterArtManager singleton. It then attaches a FilterListAdapter2 to the RecyclerView from the
 * inflated layout. A tap on a row is passed to the OnFilterBarViewListener as the manager's
 * resource at that position. dispose recycles the source bitmap and then lets the adapter release
 * its own resources.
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
import mobi.garleTia.SnapPhoto.widget.adapters.FilterListAdapter2;

public class FilterBarView2 extends FrameLayout {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private OnFilterBarViewListener mListener;
    /**
     * Source image for the filter previews. After iniView it holds the cropped square, the
     * original if it was too small to crop, or null.
     */
    private Bitmap srcBitmap;
    private FilterListAdapter2 adapter;

    public FilterBarView2(Context context) {
        super(context);
        // No bitmap is given here, so iniView hands null to every filter resource as its source.
        iniView();
    }


    public FilterBarView2(Context context, Bitmap bitmap) {
        super(context);
        // Must be set before iniView, which reads it to build the thumbnail source.
        srcBitmap = bitmap;
        iniView();
    }

    public FilterBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    public void iniView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_filter_bar2, this, true);
        FilterArtManager manager = FilterArtManager.getSingletManager(getContext());
        // Every filter preview shares this one square, and 125 is its side in pixels.
        srcBitmap = centerSquareScaleBitmap(srcBitmap, 125);
        for (int i = 0; i < manager.getCount(); i++) {
            GPUFilterRes res = (GPUFilterRes) manager.getRes(i);
            res.setSRC(srcBitmap);
        }
        adapter = new FilterListAdapter2(getContext());
        adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored without a listener. The listener gets the resource, no filter
                // name, the total filter count, and the tapped position as its id.
                if (mListener != null) {
                    FilterArtManager manager = FilterArtManager.getSingletManager(getContext());
                    mListener.resourceFilterChanged(manager.getRes(position), null, manager.getCount(), position);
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
     * Scales the shorter side down to edgeLength, keeping the aspect ratio, then cuts out the
     * centred square. Example: 500x250 with 125 gives longerEdge 125*500/250 = 250, so the image
     * is scaled to 250x125 and cropped from x = 62, y = 0. If either side is already edgeLength or
     * less, the input is returned unchanged and may not be square. A null input, a non-positive
     * length or a failed Bitmap call gives null.
     */
    private Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength)
    {
        if (null == bitmap || edgeLength <= 0)
        {
            return null;
        }

        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        if (widthOrg > edgeLength && heightOrg > edgeLength)
        {
            //压缩到一个最小长度是edgeLength的bitmap
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;

            try{
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            }
            catch (Exception e){
                return null;
            }

            //从图中截取正中间的正方形部分。
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;

            try{
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                // The input bitmap is not recycled here and stays with whoever passed it in.
                scaledBitmap.recycle();
            }
            catch (Exception e){
                return null;
            }
        }

        return result;
    }


    /**
     * Recycles whatever srcBitmap holds, which is the caller's own bitmap when no crop happened,
     * then releases the adapter. A second call finds srcBitmap null and only disposes the adapter
     * again.
     */
    public void dispose() {
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        srcBitmap = null;
        if (adapter != null)
            adapter.dispose();
    }

    public OnFilterBarViewListener getmListener() {
        return mListener;
    }

    public void setmListener(OnFilterBarViewListener mListener) {
        this.mListener = mListener;
    }

    public interface OnFilterBarViewListener {
        public void resourceFilterChanged(WBRes res, String filterName, int count, int id);


        void onFilterBarDisappear();
    }
}
