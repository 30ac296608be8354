/*
 * A selectable collage tile built from one inflated layout: a background image, a container for
 * the tile's content views, a shadow view drawn from a LayoutPuzzle and a selection mask.
 * addView(View) and removeAllViews act on the container instead of the tile, so callers fill and
 * clear the content without touching the other layers. On small screens the layers get fixed
 * sizes. recycle frees the background bitmap and ends the tile's use of bgImage.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.activity.SysConfig;
import mobi.garleTia.SnapPhoto.view.ShadowBackgroundView;

public class IconCollageView extends RelativeLayout {

    private ImageView bgImage;
    private RelativeLayout conteneur;
    private View.OnClickListener listener;
    private ShadowBackgroundView icon_shadow_view;
    private View selectMask;

    public IconCollageView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_icon_collage, this, true);
        bgImage = (ImageView) findViewById(R.id.bg_image);
        conteneur = (RelativeLayout) findViewById(R.id.conteneur);
        selectMask = findViewById(R.id.selected_mask);
        icon_shadow_view  = (ShadowBackgroundView) findViewById(R.id.icon_shadow_view);

        // On small screens the background and mask are 57dp and the content and shadow 55dp. All
        // are centred, leaving a 1dp ring.
        if(SysConfig.isMinScreen()) {
            LayoutParams lp = new LayoutParams(ScreenInfoUtil.dip2px(getContext(), 57),
                    ScreenInfoUtil.dip2px(getContext(), 57));
            lp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            bgImage.setLayoutParams(lp);

            LayoutParams lp2 = new LayoutParams(ScreenInfoUtil.dip2px(getContext(), 55),
                    ScreenInfoUtil.dip2px(getContext(), 55));
            lp2.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            conteneur.setLayoutParams(lp2);

            LayoutParams lp3 = new LayoutParams(ScreenInfoUtil.dip2px(getContext(), 57),
                    ScreenInfoUtil.dip2px(getContext(), 57));
            lp3.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
            selectMask.setLayoutParams(lp3);

            // lp2 is the same object as the container's params, so changing one view's params also
            // changes the other's.
            icon_shadow_view.setLayoutParams(lp2);
        }

    }


    /**
     * Only this one-argument form is redirected, and other addView overloads still add to the tile
     * itself. A child added before conteneur is found is dropped.
     */
    @Override
    public void addView(View child) {
        if (conteneur != null) {
            conteneur.addView(child);
        }
    }

    public void setPuzzle(LayoutPuzzle puzzle) {
        icon_shadow_view.setPuzzle(puzzle);
    }

    public void setShadowVisibility(int visibility)
    {
        icon_shadow_view.setVisibility(visibility);
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        bgImage.setImageBitmap(bgBitmap);
    }

    /**
     * Only toggles the mask. The view's own selected state is not passed to super.
     */
    @Override
    public void setSelected(boolean flag) {
        if (flag) {
            selectMask.setVisibility(VISIBLE);
        } else {
            selectMask.setVisibility(INVISIBLE);
        }
    }

    /**
     * Clears only the container's children, so the inflated layers stay in place.
     */
    @Override
    public void removeAllViews() {
        if (conteneur != null) {
            conteneur.removeAllViews();
        }
    }

    /**
     * bgImage is null afterwards, so setBgBitmap cannot be called on this tile again.
     */
    public void recycle() {
        BitmapUtil.RecycleImageView(bgImage);
        bgImage = null;
    }


}
