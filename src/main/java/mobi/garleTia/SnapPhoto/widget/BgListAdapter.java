/*
 * Feeds a horizontal list of background icons taken from a shared BgImageManager and marks one
 * selected position. Each row view keeps a Holder in its tag, and every Holder handed out is also
 * tracked in holders, so dispose can clear the bitmaps of all rows at once. setSelectpos moves the
 * marker by disposing all tracked icons and asking the list to rebind; getView then loads each
 * icon again from the manager.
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
import mobi.garleTia.SnapPhoto.resource.manager.BgImageManager;

/**
 * 背景图片列表 view adapter
 */
public class BgListAdapter extends BaseAdapter {
    /**
     * Starts at 2, so the third item is marked until a selection is made.
     */
    private int selectpos = 2;
    private Context context;
    private BgImageManager bManager;
    private List<Holder> holders;
    public BgListAdapter(Context context){
        this.context = context;
        bManager = BgImageManager.getSingletManager(context);
        holders = new ArrayList<>();
    }
    @Override
    public int getCount() {
        // The row count follows the manager, so swapping it with setbManager changes the rows on
        // the next rebind.
        return bManager.getCount();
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
        // A new row is inflated without a parent. On small screens the icon then shrinks to 50 by
        // 50 dp, while the marker only gets its width changed.
        if(convertView == null){
            FrameLayout frameLayout = (FrameLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.view_list_item,null);
            convertView = frameLayout;
            holder = new Holder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.list_item_image);
            holder.selectView = (ImageView) convertView.findViewById(R.id.list_item_select_img);
            convertView.setTag(holder);
            holders.add(holder);
            if(SysConfig.isMinScreen()){
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
                params.height = ScreenInfoUtil.dip2px(context,50);
                params.width = ScreenInfoUtil.dip2px(context,50);
                holder.imageView.setLayoutParams(params);
                FrameLayout.LayoutParams select_params = (FrameLayout.LayoutParams) holder.selectView.getLayoutParams();
                select_params.width = ScreenInfoUtil.dip2px(context,50);
                holder.selectView.setLayoutParams(select_params);
            }
        }else{
            // A recycled row still shows the bitmap of its previous position. That bitmap is
            // recycled here before the new icon is set, and the Holder is tracked again in case
            // dispose cleared the list.
            holder = (Holder) convertView.getTag();
            holder.dispose();
            if (!holders.contains(holder)) holders.add(holder);
        }

        if(bManager != null){
            holder.imageView.setImageBitmap(bManager.getRes(position).getIconBitmap());
        }

        // Both branches are needed because recycled rows keep the marker visibility from their
        // previous position.
        if(position == selectpos){
            holder.selectView.setVisibility(View.VISIBLE);
        }else{
            holder.selectView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Recycles the bitmaps in every row handed out so far and forgets those rows; rows still on
     * screen show nothing until getView binds them again.
     */
    public void dispose(){
        for(Holder holder: holders){
            holder.dispose();
        }
        holders.clear();
    }

    public BgImageManager getbManager() {
        return bManager;
    }

    public void setbManager(BgImageManager bManager) {
        this.bManager = bManager;
    }

    public int getSelectpos() {
        return selectpos;
    }

    /**
     * Order matters: the old bitmaps are released first, then notifyDataSetChanged makes the list
     * rebind every row with freshly fetched icons and the new marker.
     */
    public void setSelectpos(int selectpos) {
        this.selectpos = selectpos;
        dispose();
        notifyDataSetChanged();
    }

    private static class Holder{
        public ImageView imageView;
        public ImageView selectView;

        public void dispose(){
            recycleImageView(imageView);
        }

        /**
         * Clears the bitmap from the view before recycling it, so the view does not go on drawing
         * a recycled bitmap. The drawable must be a BitmapDrawable, since it is cast without a
         * check.
         */
        private void recycleImageView(ImageView iamgeView){
            if(iamgeView!=null){
                Drawable drawable = iamgeView.getDrawable();
                iamgeView.setImageBitmap(null);
                if(drawable!=null){
                    BitmapDrawable db = (BitmapDrawable)drawable;
                    db.setCallback(null);
                    Bitmap bitmapLogo = db.getBitmap();
                    if(bitmapLogo!=null && !bitmapLogo.isRecycled()){
                        bitmapLogo.recycle();
                    }
                }
            }
        }
    }
}
