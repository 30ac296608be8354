/*
 * Fills a list with corner-mark shape icons taken from the shared CornerMarkShapeManager, one row
 * per shape, and puts a selection overlay on the row at selectpos. Each row keeps a Holder in its
 * tag. The adapter also keeps every Holder in a list. When a row is reused, or when dispose or
 * setSelectpos runs, the bitmap that row last showed is recycled. getView then sets a fresh icon
 * from the manager. Calling setSelectpos clears all icons and makes the list redraw its rows with
 * new ones.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.activity.SysConfig;
import mobi.garleTia.SnapPhoto.resource.manager.CornerMarkShapeManager;

public class ShapeListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the Holder of each row created or reused since the last dispose, so that dispose can
     * reach every bitmap on screen.
     */
    private List<Holder> holders;
    private CornerMarkShapeManager cManager;

    private static class Holder {
        public ImageView imageView;
        public ImageView selectView;

        public void dispose() {
            recycleImageView(imageView);

        }

        /**
         * Expects the drawable to be a BitmapDrawable; any other Drawable type would throw
         * ClassCastException here. The image is cleared before the bitmap is recycled, so the view
         * never draws a recycled bitmap.
         */
        private void recycleImageView(ImageView iamgeView) {
            if (iamgeView != null) {
                Drawable drawable = iamgeView.getDrawable();
                iamgeView.setImageBitmap(null);
                if (drawable != null) {
                    BitmapDrawable db = (BitmapDrawable) drawable;
                    db.setCallback(null);
                    Bitmap bitmapLogo = db.getBitmap();
                    if(bitmapLogo != null && !bitmapLogo.isRecycled()){
                        bitmapLogo.recycle();
                    }
                }
            }
        }
    }

    public ShapeListAdapter(Context context) {
        this.context = context;
        cManager = CornerMarkShapeManager.getSingletManager(context);
        holders = new ArrayList<Holder>();
    }

    @Override
    public int getCount() {
        return cManager.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            FrameLayout frameLayout = (FrameLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_list_item, null);
            holder = new Holder();
            holder.imageView = (ImageView) frameLayout.findViewById(R.id.list_item_image);
            holder.selectView = (ImageView) frameLayout.findViewById(R.id.list_item_select_img);
            frameLayout.setTag(holder);
            convertView = frameLayout;
            holders.add(holder);

            // On small screens the icon is shrunk to a 50 dp square. The selection overlay gets
            // only the 50 dp width and keeps its own height.
            if (SysConfig.isMinScreen()) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
                layoutParams.height = ScreenInfoUtil.dip2px(context, 50);
                layoutParams.width = ScreenInfoUtil.dip2px(context, 50);
                holder.imageView.setLayoutParams(layoutParams);
                layoutParams = (FrameLayout.LayoutParams) holder.selectView.getLayoutParams();
                layoutParams.width = ScreenInfoUtil.dip2px(context, 50);
                holder.selectView.setLayoutParams(layoutParams);
            }

        } else {
            holder = (Holder) convertView.getTag();
            // Recycles the icon this reused row last showed before the new one is set. dispose()
            // may have emptied the list, so the holder is added again.
            holder.dispose();
            if (!holders.contains(holder)) holders.add(holder);
        }
        // Each call sets the bitmap that getIconBitmap returns at that moment. That bitmap is
        // recycled later when the row is reused or disposed.
        if (cManager != null) {
            holder.imageView.setImageBitmap(cManager.getRes(position).getIconBitmap());
        }
        if (position == selectpos) {
            holder.selectView.setVisibility(View.VISIBLE);
        } else {
            holder.selectView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Recycles the bitmap of every tracked row and empties the list. Rows are added back as
     * getView reuses them.
     */
    public void dispose() {
        for (Holder holder : holders) {
            holder.dispose();
        }
        holders.clear();
    }

    public CornerMarkShapeManager getcManager() {
        return cManager;
    }

    /**
     * Only swaps the source; the list is not redrawn until notifyDataSetChanged is called.
     */
    public void setcManager(CornerMarkShapeManager cManager) {
        this.cManager = cManager;
    }

    /**
     * Starts at 0, so the first shape shows as selected. No range check is made against getCount.
     */
    private int selectpos = 0;

    public int getSelectpos() {
        return selectpos;
    }

    /**
     * Bitmaps are recycled first. notifyDataSetChanged then makes the list call getView for the
     * visible rows, which set new icons. Without this, rows would keep recycled bitmaps.
     */
    public void setSelectpos(int selectpos) {
        this.selectpos = selectpos;
        dispose();
        notifyDataSetChanged();
    }
}
