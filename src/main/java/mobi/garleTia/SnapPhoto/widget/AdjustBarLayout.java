/*
 * Builds an adjustment strip from the layout_adjust resource, holding a seek bar with cancel and
 * confirm buttons, and lets the owner attach its own listeners to them. The constructor inflates
 * and styles everything at once, so the setters work right after construction. The view keeps no
 * adjustment value of its own; it only forwards listeners and progress to its child widgets.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.activity.SysConfig;

/**
 * 调整栏的layout
 */
public class AdjustBarLayout extends FrameLayout {
    private Context mContext;

    private FrameLayout root_layout;
    private SeekBar adjust_seek_bar;
    private FrameLayout btn_adjust_cancel;
    private FrameLayout btn_adjust_enter;
    private ImageView img_adjust_enter;
    private ImageView img_adjust_cancle;

    public AdjustBarLayout(Context context) {
        super(context);
        this.mContext = context;
        initUI();
    }

    private void initUI(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching with true makes the inflated layout a child of this view, which is what lets
        // the findViewById calls below resolve its ids.
        inflater.inflate(R.layout.layout_adjust, this, true);

        root_layout = (FrameLayout) findViewById(R.id.root_layout);
        adjust_seek_bar = (SeekBar) findViewById(R.id.adjust_seek_bar);
        btn_adjust_cancel = (FrameLayout)findViewById(R.id.btn_adjust_cancel);
        btn_adjust_enter = (FrameLayout)findViewById(R.id.btn_adjust_enter);
        img_adjust_enter = (ImageView) findViewById(R.id.img_adjust_enter);
        img_adjust_cancle = (ImageView) findViewById(R.id.img_adjust_cancel);

        // Ripple drawables need API 21 (Lollipop), so older devices keep the backgrounds set in
        // the layout file.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            btn_adjust_enter.setBackgroundResource(R.drawable.ripple_bg);
            btn_adjust_cancel.setBackgroundResource(R.drawable.ripple_bg);
        }

        // On small screens the root is pinned to the bottom with a fixed 125 dp height, converted
        // to pixels for the device density.
        if(SysConfig.isMinScreen()){
            LayoutParams params_root = (LayoutParams) root_layout.getLayoutParams();
            params_root.gravity = Gravity.BOTTOM;
            params_root.height = ScreenInfoUtil.dip2px(getContext(),125);
            root_layout.setLayoutParams(params_root);
        }

    }


    public void setBtn_adjust_cancel(View.OnClickListener event) {
        btn_adjust_cancel.setOnClickListener(event);
    }

    public void setBtn_adjust_enter(View.OnClickListener event) {
        btn_adjust_enter.setOnClickListener(event);
    }

    public void setAdjust_seek_bar(SeekBar.OnSeekBarChangeListener event) {
        adjust_seek_bar.setOnSeekBarChangeListener(event);
    }

    /**
     * SeekBar reports a changed value set from code to its change listener with fromUser false, so
     * a listener set through setAdjust_seek_bar also sees this call.
     */
    public void setAdjust_seek_barProgress(int progress){
        adjust_seek_bar.setProgress(progress);
    }
}
