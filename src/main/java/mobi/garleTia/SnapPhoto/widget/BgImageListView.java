/*
 * Shows the collage background picker: a tab pair that switches between a grid of eleven preset
 * backgrounds and a horizontal, lazily built list of blurred backgrounds made from the puzzle's
 * image layouts. Picking a preset calls CollageOperationView.setBackground with its index and
 * moves a marker icon onto that preset, while blur picks go through the ClickBlurListener handed
 * to the adapter. Listeners must be set before the first tab switch, because the adapter receives
 * clickBlurListener and loadingListener only when it is created. dispose releases the adapter once
 * the host is done with it.
 */
package mobi.garleTia.SnapPhoto.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.activity.SysConfig;
import mobi.garleTia.SnapPhoto.view.CollageOperationView;
import mobi.garleTia.SnapPhoto.widget.adapters.BgImageBlurListAdapter;

/**
 * 背景图片的
 */
public class BgImageListView extends FrameLayout {
    /**
     * Source of image layouts for the blur list; may be null, in which case the adapter is built
     * with null layouts.
     */
    private LayoutPuzzle puzzle;
    private BgImageBlurListAdapter bgImageBlurListAdapter;
    private BgImageBlurListAdapter.ClickBlurListener clickBlurListener;
    private CollageOperationView.CollageLoadingListener loadingListener;
    /**
     * Holds all 22 preset views, eleven thumbnails then eleven markers, so that each gets the same
     * size and margins.
     */
    private List<ImageView> list = new ArrayList<>();
    private LinearLayout bg_item;
    private FrameLayout bg_item_layout;
    private LinearLayout bg;
    //LinearLayoutManager模拟的listview
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private RelativeLayout scroll_blur_layout;
    private ImageView img_bg_item, img_blur_item;
    private ImageView img_1, img_2,img_4, img_5, img_6, img_7, img_8, img_9, img_10, img_11, img_12;
    private ImageView img_select_1, img_select_2, img_select_4,img_select_5, img_select_6, img_select_7, img_select_8, img_select_9, img_select_10, img_select_11, img_select_12;
    /**
     * puzzle may be null; it is kept only to build the blur adapter on the first tab switch.
     */
    public BgImageListView(Context context, LayoutPuzzle puzzle) {
        super(context);
        this.puzzle = puzzle;
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bg_image_list, this, true);
        bg_item = (LinearLayout)findViewById(R.id.bg_item);
        bg_item_layout = (FrameLayout)findViewById(R.id.bg_layout);
        bg = (LinearLayout)findViewById(R.id.bg);
        scroll_blur_layout = (RelativeLayout) findViewById(R.id.scroll_blur_layout);
        img_bg_item = (ImageView)findViewById(R.id.img_bg_item);
        img_blur_item = (ImageView)findViewById(R.id.img_blur_item);
        // The visibility guard makes this tab act only when switching from the blur list back to
        // the presets; tapping the tab that is already active does nothing. Each real switch swaps
        // the two tab icons and calls clickBlurBar, which builds the blur list on the first switch
        // and toggles its visibility after that.
        img_bg_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bg.getVisibility() == View.INVISIBLE){
                    img_bg_item.setImageResource(R.mipmap.bg_pressed);
                    img_blur_item.setImageResource(R.mipmap.blur);
                    bg.setVisibility(View.VISIBLE);
                    clickBlurBar();
                }
            }
        });
        // Mirror of the handler above: acts only while the presets are shown, hides them and marks
        // the blur tab as pressed.
        img_blur_item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bg.getVisibility() == View.VISIBLE){
                    img_bg_item.setImageResource(R.mipmap.bg);
                    img_blur_item.setImageResource(R.mipmap.blur_pressed);
                    bg.setVisibility(View.INVISIBLE);
                    clickBlurBar();
                }
            }
        });




       // There is no img_3 field; the eleven thumbnails run 1, 2, then 4 to 12, and the markers
       // follow the same numbering.
       img_1 =(ImageView) findViewById(R.id.img_1);
        img_2 =(ImageView) findViewById(R.id.img_2);
        img_4 =(ImageView) findViewById(R.id.img_4);
        img_5 =(ImageView) findViewById(R.id.img_5);
        img_6 =(ImageView) findViewById(R.id.img_6);
        img_7 =(ImageView) findViewById(R.id.img_7);
        img_8 =(ImageView) findViewById(R.id.img_8);
        img_9 =(ImageView) findViewById(R.id.img_9);
        img_10 =(ImageView) findViewById(R.id.img_10);
        img_11 =(ImageView) findViewById(R.id.img_11);
        img_12 =(ImageView) findViewById(R.id.img_12);

        img_select_1 =(ImageView) findViewById(R.id.img_select_1);
        img_select_2 =(ImageView) findViewById(R.id.img_select_2);
        img_select_4 =(ImageView) findViewById(R.id.img_select_4);
        img_select_5 =(ImageView) findViewById(R.id.img_select_5);
        img_select_6 =(ImageView) findViewById(R.id.img_select_6);
        img_select_7 =(ImageView) findViewById(R.id.img_select_7);
        img_select_8 =(ImageView) findViewById(R.id.img_select_8);
        img_select_9 =(ImageView) findViewById(R.id.img_select_9);
        img_select_10 =(ImageView) findViewById(R.id.img_select_10);
        img_select_11 =(ImageView) findViewById(R.id.img_select_11);
        img_select_12 =(ImageView) findViewById(R.id.img_select_12);

        list.add(img_1);
        list.add(img_2);
        list.add(img_4);
        list.add(img_5);
        list.add(img_6);
        list.add(img_7);
        list.add(img_8);
        list.add(img_9);
        list.add(img_10);
        list.add(img_11);
        list.add(img_12);
        list.add(img_select_1);
        list.add(img_select_2);
        list.add(img_select_4);
        list.add(img_select_5);
        list.add(img_select_6);
        list.add(img_select_7);
        list.add(img_select_8);
        list.add(img_select_9);
        list.add(img_select_10);
        list.add(img_select_11);
        list.add(img_select_12);
        // Sizing is applied in code so that small screens get 30 dp items instead of 35 dp.
        for(ImageView item :list){
            setIconPreviewSize(item);
        }

        // New wrap_content params replace the inflated ones for both rows, with a 5 dp top margin
        // on small screens and 30 dp otherwise.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = ScreenInfoUtil.dip2px(getContext(), SysConfig.isMinScreen() ? 5 : 30);
        bg_item.setLayoutParams(params);
        LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_layout.topMargin = ScreenInfoUtil.dip2px(getContext(), SysConfig.isMinScreen() ? 5 : 30);
        bg_item_layout.setLayoutParams(params_layout);

        // The recycler view stays without adapter or layout manager until clickBlurBar first runs.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    public void setClickBlurListener(BgImageBlurListAdapter.ClickBlurListener clickBlurListener) {
        this.clickBlurListener = clickBlurListener;
    }

    public void setLoadingListener(CollageOperationView.CollageLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * The first call creates the adapter and a horizontal LinearLayoutManager, then shows the blur
     * list; later calls only flip scroll_blur_layout between VISIBLE and INVISIBLE. Example, with
     * the presets visible at start: switch to blur (adapter built, list shown), back to presets
     * (list hidden), blur again (list shown).
     */
    private void clickBlurBar(){
        if (bgImageBlurListAdapter == null) {
            if(puzzle != null){
                bgImageBlurListAdapter = new BgImageBlurListAdapter(getContext(),puzzle.getImageLayouts(),loadingListener);
            }else {
                bgImageBlurListAdapter = new BgImageBlurListAdapter(getContext(),null,loadingListener);
            }

            // Listeners reach the adapter only here, so a ClickBlurListener set on this view after
            // the first switch is never passed on.
            bgImageBlurListAdapter.setClickBlurListener(clickBlurListener);
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(bgImageBlurListAdapter);
            scroll_blur_layout.setVisibility(VISIBLE);
        } else {
            if (scroll_blur_layout.getVisibility() == VISIBLE) {
                scroll_blur_layout.setVisibility(INVISIBLE);
            } else {
                scroll_blur_layout.setVisibility(VISIBLE);
            }
        }
    }
    /**
     * Does nothing if the blur list was never built.
     */
    public void dispose(){
        if(bgImageBlurListAdapter != null){
            bgImageBlurListAdapter.dispose();
        }
    }

    /**
     * Builds fresh FrameLayout params for each view: a square of 30 dp on small screens or 35 dp
     * otherwise, centered, with 5 dp side margins, replacing whatever the layout file set.
     */
    private void setIconPreviewSize(View itemView) {
        LayoutParams params = new LayoutParams(
                ScreenInfoUtil.dip2px(getContext(), SysConfig.isMinScreen() ? 30 : 35),
                ScreenInfoUtil.dip2px(getContext(), SysConfig.isMinScreen() ? 30 : 35));
        params.gravity = Gravity.CENTER;
        params.rightMargin = ScreenInfoUtil.dip2px(getContext(), 5);
        params.leftMargin = ScreenInfoUtil.dip2px(getContext(), 5);

        itemView.setLayoutParams(params);
    }

    /**
     * Wires the eleven thumbnails to the given view; each call replaces the previous listeners.
     * The index passed to setBackground is the thumbnail's position in order, not the number in
     * its name: img_4 passes 2 and img_12 passes 10. Call it after construction, since the
     * thumbnail fields are assigned by iniView.
     */
    public void setBgItemClickListener(final CollageOperationView collageOperationView){

        img_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(0);
                showSelected(img_select_1);
            }
        });
        img_2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(1);
                showSelected(img_select_2);
            }
        });
        img_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(2);
                showSelected(img_select_4);
            }
        });
        img_5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(3);
                showSelected(img_select_5);
            }
        });
        img_6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(4);
                showSelected(img_select_6);
            }
        });
        img_7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(5);
                showSelected(img_select_7);
            }
        });
        img_8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(6);
                showSelected(img_select_8);
            }
        });
        img_9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(7);
                showSelected(img_select_9);
            }
        });
        img_10.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(8);
                showSelected(img_select_10);
            }
        });
        img_11.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(9);
                showSelected(img_select_11);
            }
        });
        img_12.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.setBackground(10);
                showSelected(img_select_12);
            }
        });
    }

    /**
     * 显示选择图标
     * @param v
     */
    private void showSelected(View v){
        // Hides every marker first, then shows the one passed in; since every caller passes a
        // marker, exactly one stays visible afterwards.
        img_select_1.setVisibility(INVISIBLE);
        img_select_2.setVisibility(INVISIBLE);
        img_select_4.setVisibility(INVISIBLE);
        img_select_5.setVisibility(INVISIBLE);
        img_select_6.setVisibility(INVISIBLE);
        img_select_7.setVisibility(INVISIBLE);
        img_select_8.setVisibility(INVISIBLE);
        img_select_9.setVisibility(INVISIBLE);
        img_select_10.setVisibility(INVISIBLE);
        img_select_11.setVisibility(INVISIBLE);
        img_select_12.setVisibility(INVISIBLE);
        v.setVisibility(VISIBLE);
    }
}
