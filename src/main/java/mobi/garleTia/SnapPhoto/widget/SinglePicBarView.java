/*
 * A bottom toolbar of single-picture edit buttons. Each button reports one SinglePicBtns value to
 * the registered listener, and clicks do nothing while no listener is set. Screens wider than 388
 * dp stretch the button row to the full screen width. Narrower screens keep a reference to the
 * horizontal scroll view, and the first size change schedules one scroll right and back. Because
 * isScroll is static, that hint runs once for all instances. The circular button also switches its
 * own icon on each click.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;

public class SinglePicBarView extends RelativeLayout {

    /**
     * BREAK is the value sent by the btn_hide button.
     */
    public enum SinglePicBtns { BREAK, REPLACE, FLIP, MIRROR, ROTATE, CIRCULAR, ZOOM_IN, ZOOM_OUT }

    private SinglePicListener singlePicListener;
    private Handler handler = new Handler();
    /**
     * Used both as the screen-width threshold in dp and as the distance of the hint scroll.
     */
    private static final int barWidthDp = 388;
    /**
     * Static, so it is shared by all instances of the bar. Once one bar has run the scroll hint,
     * no other bar runs it again.
     */
    private static boolean isScroll = true;
    private HorizontalScrollView bottomScroll;
    /**
     * Tracks the icon state of the circular button. It starts false, which means the plain icon is
     * shown.
     */
    private boolean flag;
    public SinglePicBarView(Context context) {
        super(context);
        iniView();
    }

    private void iniView() {

        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_single_pic_bar, this, true);

        // Wide screens: the row is given exactly the screen width. bottomScroll stays null, so
        // onSizeChanged skips the hint.
        if (ScreenInfoUtil.screenWidthDp(getContext()) > barWidthDp) {
            View layout = findViewById(R.id.single_pic_layout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenInfoUtil.screenWidth(getContext())
                    , LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setMinimumWidth(ScreenInfoUtil.screenWidth(getContext()));
        } else {
            bottomScroll = (HorizontalScrollView) findViewById(R.id.single_pic_scroll);
        }

        // Declared final so the click listener of the circular button can swap its icon.
        final ImageView imageView = (ImageView) findViewById(R.id.btn_circular_img);

        findViewById(R.id.btn_hide).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.BREAK);
                }
            }
        });

        findViewById(R.id.btn_replace).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.REPLACE);
                }
            }
        });

        findViewById(R.id.btn_flip).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.FLIP);
                }
            }
        });

        findViewById(R.id.btn_mirror).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.MIRROR);
                }
            }
        });

        findViewById(R.id.btn_rotate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.ROTATE);
                }
            }
        });

        findViewById(R.id.btn_circular).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.CIRCULAR);
                    // The icon switches only when a listener is set. The first click shows the
                    // pressed icon, the second brings back the plain one, and so on.
                    if(!flag){
                        imageView.setImageResource(R.mipmap.img_round_pressed);
                        flag=true;
                    }else{
                        imageView.setImageResource(R.mipmap.img_round);
                        flag=false;
                    }
                }
            }
        });

        findViewById(R.id.btn_zoom_in).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.ZOOM_IN);
                }
            }
        });

        findViewById(R.id.btn_zoom_out).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singlePicListener != null) {
                    singlePicListener.onClick(SinglePicBtns.ZOOM_OUT);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scroll the bar forth and back once to hint that more buttons are off-screen
        if (isScroll && bottomScroll != null) {
            // Cleared before anything is posted, so later size changes, such as on rotation, do
            // not schedule the hint again.
            isScroll = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollBy(ScreenInfoUtil.dip2px(getContext(), barWidthDp), 0);
                }
            }, 1000);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomScroll.smoothScrollBy(-ScreenInfoUtil.dip2px(getContext(), barWidthDp), 0);
                }
            }, 2300);
        }
    }

    /**
     * The id must belong to a direct child of single_pic_layout. The cast assumes that layout is a
     * LinearLayout.
     */
    public void removeButton(int id) {
        LinearLayout layout = (LinearLayout) findViewById(R.id.single_pic_layout);
        layout.removeView(findViewById(id));
    }

    public void setSinglePicListener(SinglePicListener singlePicListener) {
        this.singlePicListener = singlePicListener;
    }

    public interface SinglePicListener {
        void onClick(SinglePicBtns id);
    }
}
