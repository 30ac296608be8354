/*
 * Runs the square photo editor: it crops an incoming image, shows it in a SizeView over a
 * background, and applies border styles, blurred, mosaic or picture backgrounds, filters, light
 * leaks, mirroring, stickers, text snaps, corner marks and a watermark before saving and sharing.
 * onCreate reads the Uri and wires the controls. The first onResume crops the image, and
 * onCropFinish caches a working JPEG and an unfiltered PNG and builds the default background.
 * Style, filter and leak changes rebuild the image from those caches and mirror it again when
 * rotate is 180. Each bitmap the activity replaces is recycled, and onDestroy clears both cache
 * entries.
 */
package mobi.garleTia.SnapPhoto.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import mobi.alriro.imagecolorpicker.ColorElement;
import mobi.alriro.imagecolorpicker.ColorReturnListener;
import mobi.alriro.imagecolorpicker.PickerRunnable;
import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdLoader;
import mobi.alriro.lib.ad.AdLoaderFactory;
import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.BitmapCrop;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.swap.SwapBitmap;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.SysInfoUtil;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;
import mobi.garleTia.SnapPhoto.resource.manager.BgImageManager;
import mobi.garleTia.SnapPhoto.resource.manager.CornerMarkShapeManager;
import mobi.garleTia.SnapPhoto.resource.res.BgColorImageRes;
import mobi.garleTia.SnapPhoto.resource.res.BgGradImageRes;
import mobi.garleTia.SnapPhoto.resource.res.BgImageRes;
import mobi.garleTia.SnapPhoto.resource.res.CornerMarkRes;
import mobi.garleTia.SnapPhoto.share.SaveDIR;
import mobi.garleTia.SnapPhoto.share.SaveDoneListener;
import mobi.garleTia.SnapPhoto.share.SaveToSD;
import mobi.garleTia.SnapPhoto.share.ShareActivity;
import mobi.garleTia.SnapPhoto.share.ShareToCameras;
import mobi.garleTia.SnapPhoto.utils.FOBitmapUtil;
import mobi.garleTia.SnapPhoto.utils.GPUBGImageFilter;
import mobi.garleTia.SnapPhoto.utils.TryFastBlurFilter;
import mobi.garleTia.SnapPhoto.view.DragSnapView;
import mobi.garleTia.SnapPhoto.view.PicViewTouch;
import mobi.garleTia.SnapPhoto.view.SizeView;
import mobi.garleTia.SnapPhoto.watermark.AndroidBug5497Workaround;
import mobi.garleTia.SnapPhoto.watermark.EditWatermarkView;
import mobi.garleTia.SnapPhoto.widget.AdjustBarLayout;
import mobi.garleTia.SnapPhoto.widget.BgListViewBar;
import mobi.garleTia.SnapPhoto.widget.CornerMarkShapeBar;
import mobi.garleTia.SnapPhoto.widget.CornerMarkToorBar;
import mobi.garleTia.SnapPhoto.widget.FilterBarView;
import mobi.garleTia.SnapPhoto.widget.FilterListAdapter;
import mobi.garleTia.SnapPhoto.widget.LeakListViewBar;
import mobi.garleTia.SnapPhoto.widget.LightToorBar;
import mobi.garleTia.SnapPhoto.widget.SnapEditView;

public class TemplateSquareActivity extends FragmentActivityTemplate {

    /**
     * Mirror state, toggled between 0 and 180 by setMirrorImg. Any code that reloads the image
     * from the cache checks it for 180 and passes the result through getMirror, because the cache
     * always holds the unmirrored picture.
     */
    private int rotate;
    /**
     * BitmapIoCache key of the working image. The crop, the editor result and every filter result
     * are written here, and the style cycle and the leak filter read from it.
     */
    public static final String cacheFileName = "quick_square.jpg";
    /**
     * BitmapIoCache key of the freshly cropped image, saved as PNG on a background thread. Filters
     * always start from this copy, so choosing a second filter replaces the first instead of
     * stacking on it.
     */
    public static final String cacheOriFileName = "ori_quick_square.jpg";

    private SizeView sizeView;
    private PicViewTouch picTouch;
    private FrameLayout rootLayout;
    /**
     * The image currently shown in sizeView. The activity owns it: most paths that replace it
     * recycle the old one first, and onDestroy recycles it.
     */
    private Bitmap srcBitmap;
    /**
     * Source bitmap handed to FilterBarView and to each filter run. It is reloaded from
     * cacheOriFileName every time the filter bar opens.
     */
    private Bitmap filterOri;

    private Bitmap newBlurBitmap;
    private ImageView img_heart;
    private ImageView btn_bg_img;
    private FrameLayout btn_corner_marker;

    /**
     * Background bitmap currently given to sizeView. Before it is recycled, it is detached from
     * the view with setBgImageBitmap(null), so the view is never left drawing a recycled bitmap.
     */
    private Bitmap bgBitmap;

    private EditWatermarkView editWatermarkView;

    private Uri imageUri;
    private boolean result_flag;
    private View btnShare;
    private View matchBtn;

    /**
     * Set once onCropFinish has run, so that later onResume calls only reload srcBitmap instead of
     * cropping the Uri again.
     */
    private boolean isCropedImage = false;
    /**
     * Blur strength in percent that is restored when a snap is removed while an adjust bar is
     * open. 50 becomes a ratio of 0.5, which is a blur radius of 27 in setBlurBackground.
     */
    private int oldBlurProgress = 50;

    /**
     * Created on the main thread with the activity, so the work that background callbacks post
     * through it runs on the UI thread.
     */
    private Handler handler = new Handler();

    private View sizeToorLayout;

    private ImageView styleImageView;
    /**
     * Border styles in the order the style button steps through them. The ordinal picks the next
     * one, and after gradientBorder it returns to noneBorder.
     */
    public enum StyleMode {noneBorder, shadowBorder, blackBorder, whiteBorder, gradientBorder}

    /**
     * States of the blur background entry. Each state carries the asset path of its icon, which is
     * written into the background resource so the bar shows the current strength.
     */
    public enum BlurMode {
        Blur_0("bg/icons/img_blur0.png"), Blur_1("bg/icons/img_blur1.png"), Blur_2("bg/icons/img_blur2.png"), Blur_3("bg/icons/img_blur3.png");

        private String path;

        BlurMode(String s) {
            path = s;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * Current border style; it starts with no border.
     */
    private StyleMode styleMode = StyleMode.noneBorder;
    private LinearLayout square_tool_bar;
    private BgListViewBar bgBar;
    /**
     * Current blur state. iniView sets it to Blur_3 to match the blurred background that
     * onCropFinish builds.
     */
    private BlurMode blurMode = BlurMode.Blur_0;

    private SnapEditView snapEditView;
    private LightToorBar lightToorBar;
    private LeakListViewBar leakListViewBar;

    //角标
    private CornerMarkShapeBar cornerMarkShapeBar;
    private CornerMarkToorBar cornerMarkToorBar;

    private FrameLayout bnt_love;
    private View filterToorBar;
    private FrameLayout toolLayout;
    private FilterBarView filterBarView;
    private AdjustBarLayout adjustBarLayout;
    private boolean img_flag = false;
    private FrameLayout nativeView;
    private NativeAd nativeAdFacebook;
    private View facebookNativeView;
    private boolean b = true;

    private String picStye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.main_color);
        setContentView(R.layout.activity_template_square);

        // The image comes either from a share intent or from a "uri" string extra, and is cropped
        // later, in onResume.
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // A share of a non-image type leaves imageUri null. In that case onResume skips the crop
        // and only tries to load the cached image.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // With no stream extra, the user is told there is no image and the activity is
                // finished.
                if (imageUri == null) {
                    Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    this.finish();
                }
            }
        } else {
            String uri = intent.getStringExtra("uri");
            imageUri = Uri.parse(uri);
        }

        // The views must be wired before the ad is requested, because the ad callbacks look up the
        // square_ad container.
        iniView();
        loadAdView();

        try {
            // Analytics calls are wrapped so that any Throwable from the analytics library cannot
            // stop the screen from opening.
            Answers.getInstance().logContentView(new ContentViewEvent().putContentType("Square Activity"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views, sizes the square editing area for the current screen and attaches a
     * listener to every toolbar control. It is called once from onCreate.
     */
    private void iniView() {
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        sizeView = (SizeView) findViewById(R.id.size_view);
        picTouch = (PicViewTouch) findViewById(R.id.bg_view_touch);
        // A double-click on an existing snap text opens the text editor for that text, through
        // clickSnap.
        sizeView.setSnapListener(new DragSnapView.SnapListener() {
            @Override
            public void removeSnap() {
            }

            @Override
            public void doubleClick(TextView text) {
                clickSnap(text);
            }
        });
        AndroidBug5497Workaround.assistActivity(this);
        sizeToorLayout = findViewById(R.id.size_toor_layout);
        lightToorBar = (LightToorBar) findViewById(R.id.light_toor_bar);
        cornerMarkToorBar = (CornerMarkToorBar) findViewById(R.id.corner_mark_toor_bar);
        toolLayout = (FrameLayout) findViewById(R.id.select_list_layout);
        filterToorBar = findViewById(R.id.filter_toor_bar);

        // 适应手机
        int heightDp;
        // On small screens every toolbar is cut to 40dp, and the square gets 200dp less than the
        // screen height instead of 275dp.
        if (SysConfig.isMinScreen()) {
            View toolRootLayout = findViewById(R.id.size_root_tool_layout);
            ViewGroup.LayoutParams lp1 = toolRootLayout.getLayoutParams();
            lp1.height = ScreenInfoUtil.dip2px(this, 40);
            toolRootLayout.setMinimumHeight(ScreenInfoUtil.dip2px(this, 40));
            toolRootLayout.setLayoutParams(lp1);
            lp1 = (FrameLayout.LayoutParams) sizeToorLayout.getLayoutParams();
            lp1.height = ScreenInfoUtil.dip2px(this, 40);
            sizeToorLayout.setMinimumHeight(lp1.height);
            sizeToorLayout.setLayoutParams(lp1);
            lp1 = (FrameLayout.LayoutParams) lightToorBar.getLayoutParams();
            lp1.height = ScreenInfoUtil.dip2px(this, 40);
            lightToorBar.setLayoutParams(lp1);
            lp1 = (FrameLayout.LayoutParams) cornerMarkToorBar.getLayoutParams();
            lp1.height = ScreenInfoUtil.dip2px(this, 40);
            cornerMarkToorBar.setLayoutParams(lp1);
            lp1 = (FrameLayout.LayoutParams) filterToorBar.getLayoutParams();
            lp1.height = ScreenInfoUtil.dip2px(this, 40);
            filterToorBar.setLayoutParams(lp1);
            heightDp = ScreenInfoUtil.screenHeightDp(this) - 200;
        } else {
            heightDp = ScreenInfoUtil.screenHeightDp(this) - 275;
        }
        // On screens wider than 480dp, the tool row is stretched to the full pixel width.
        if (ScreenInfoUtil.screenWidthDp(this) > 480) {
            View toolRootLayout = findViewById(R.id.size_root_tool_layout);
            ViewGroup.LayoutParams lp2 = toolRootLayout.getLayoutParams();
            lp2.width = ScreenInfoUtil.screenWidth(this);
            toolRootLayout.setMinimumWidth(lp2.width);
            toolRootLayout.setLayoutParams(lp2);
        }
        // The square's side comes from the screen width or from the space left in height,
        // whichever is smaller. On screens taller than 720dp, 70px is taken off both candidates.
        int widthPx = ScreenInfoUtil.screenWidth(this);
        int heightPx = ScreenInfoUtil.dip2px(this, heightDp);
        int marginPx = ScreenInfoUtil.dip2px(this, 45);
        // The top margin is 45dp plus 50dp on screens narrower than 500dp, or 45dp plus 90dp
        // otherwise. For example, on a 360dp-wide phone the margin is 95dp.
        marginPx = ScreenInfoUtil.screenWidthDp(this) < 500 ? ScreenInfoUtil.dip2px(this, 50) + marginPx : ScreenInfoUtil.dip2px(this, 90) + marginPx;
        if (ScreenInfoUtil.screenHeightDp(this) > 720) {
            widthPx -= 70;
            heightPx -= 70;
        }

        // If the free height exceeds the screen width, the view is as wide as the screen and
        // widthPx high. On a 360x640dp normal screen, heightDp is 365 > 360, so this branch gives
        // a square of screen width. Otherwise both sides come from heightDp.
        if (heightDp > ScreenInfoUtil.screenWidthDp(this)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenInfoUtil.screenWidth(this),
                    widthPx);
            layoutParams.topMargin = marginPx;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            sizeView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenInfoUtil.dip2px(this,
                    heightDp), heightPx);
            layoutParams.topMargin = marginPx;
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            sizeView.setLayoutParams(layoutParams);
        }

        bgBar = (BgListViewBar) findViewById(R.id.bg_list_view_bar);
        // Three background entries have their own builders: repeated taps on "bg_3" cycle the blur
        // strength, "bg_mosaic" builds a mosaic and "bg_double_blur" builds an inset double blur.
        // Every other entry is an image or colour resource.
        bgBar.setSelectedListener(new BgListViewBar.SelectedListener() {
            @Override
            public void onSelected(WBRes res) {
                BgImageRes selectedRes = (BgImageRes) res;
                if (selectedRes.getName().equals("bg_3")) {
                    // Taps step through Blur_1, Blur_2, Blur_3 and then back to Blur_1, skipping
                    // Blur_0. From Blur_0 or Blur_3, a tap therefore goes to Blur_1.
                    int index = blurMode.ordinal();
                    if (index < BlurMode.values().length - 1) {
                        blurMode = BlurMode.values()[index + 1];
                    } else {
                        blurMode = BlurMode.values()[1];
                    }
                    selectedRes.setIconFileName(blurMode.getPath());

                    // The ratios 0.1, 0.5 and 1 become blur radii 5, 27 and 55 inside
                    // setBlurBackground.
                    switch (blurMode) {
                        case Blur_1:
                            setBlurBackground(0.1f);
                            break;
                        case Blur_2:
                            setBlurBackground(0.5f);
                            break;
                        case Blur_3:
                            setBlurBackground(1f);
                            break;
                    }
                    bgBar.updateIcon();
                } else if (selectedRes.getName().equals("bg_mosaic")) {
                    setMosaicBgImage();
                } else if (selectedRes.getName().equals("bg_double_blur")) {

                    doubleBlurBackground();

                } else {
                    // Choosing any other background resets the blur entry at index 2 to the Blur_0
                    // icon and state, so the next tap on it starts again at Blur_1.
                    BgImageManager bgManager = BgImageManager.getSingletManager(getApplicationContext());
                    BgImageRes bgRes = (BgImageRes) bgManager.getRes(2);
                    if (!bgRes.getIconFileName().equals(BlurMode.Blur_0.getPath())) {
                        bgRes.setIconFileName(BlurMode.Blur_0.getPath());
                        bgBar.updateIcon();
                        blurMode = BlurMode.Blur_0;
                    }

                    setBgFromRes(selectedRes);
                }
            }
        });

        styleImageView = (ImageView) findViewById(R.id.btn_style_img);
        findViewById(R.id.btn_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Steps to the next border style. Every case reloads the unstyled working
                    // image from the cache, so styles never pile on each other, and each case
                    // mirrors the image first when rotate is 180.
                    int index = styleMode.ordinal();
                    if (index < StyleMode.values().length - 1) {
                        styleMode = StyleMode.values()[index + 1];
                    } else {
                        styleMode = StyleMode.noneBorder;
                    }
                    switch (styleMode) {
                        case noneBorder:
                            // Plain style: the reloaded image is shown as it is.
                            Bitmap cBmp = BitmapIoCache.getBitmap(cacheFileName);
                            if (rotate == 180) {
                                cBmp = getMirror(cBmp);
                            }
                            sizeView.setImageBitmap(cBmp);
                            // The old srcBitmap is recycled only after the replacement has been
                            // built, so the image stays valid up to the swap.
                            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                srcBitmap.recycle();
                            }
                            srcBitmap = cBmp;
                            styleImageView.setBackgroundResource(R.drawable.img_style_0);
                            break;
                        case shadowBorder:
                            cBmp = BitmapIoCache.getBitmap(cacheFileName);
                            if (rotate == 180) {
                                cBmp = getMirror(cBmp);
                            }
                            cBmp = sizeView.setShadow(cBmp, Color.BLACK);
                            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                srcBitmap.recycle();
                            }
                            srcBitmap = cBmp;
                            styleImageView.setBackgroundResource(R.drawable.img_style_1);
                            break;
                        case blackBorder:
                            cBmp = BitmapIoCache.getBitmap(cacheFileName);
                            if (rotate == 180) {
                                cBmp = getMirror(cBmp);
                            }
                            cBmp = sizeView.setBorder(cBmp, Color.BLACK);
                            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                srcBitmap.recycle();
                            }
                            srcBitmap = cBmp;
                            styleImageView.setBackgroundResource(R.drawable.img_style_2);
                            break;
                        case whiteBorder:
                            cBmp = BitmapIoCache.getBitmap(cacheFileName);
                            if (rotate == 180) {
                                cBmp = getMirror(cBmp);
                            }
                            cBmp = sizeView.setBorder(cBmp, Color.WHITE);
                            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                srcBitmap.recycle();
                            }
                            srcBitmap = cBmp;
                            styleImageView.setBackgroundResource(R.drawable.img_style_3);
                            break;
                        case gradientBorder:
                            cBmp = BitmapIoCache.getBitmap(cacheFileName);
                            if (rotate == 180) {
                                cBmp = getMirror(cBmp);
                            }
                            int[] colors = {
                                    Color.parseColor("#f93522"), Color.parseColor("#f7f03e"),
                                    Color.parseColor("#43ef78"), Color.parseColor("#3288f9")
                            };
                            cBmp = sizeView.setGradientBorder(cBmp, colors);
                            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                srcBitmap.recycle();
                            }
                            srcBitmap = cBmp;
                            styleImageView.setBackgroundResource(R.drawable.img_style_4);
                            break;
                    }

                    Answers.getInstance().logCustom(new CustomEvent("Click event").putCustomAttribute("Square", "click style"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The toolbar button opens the snap text editor with no text selected.
        findViewById(R.id.btn_snap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSnap(null);
            }
        });


        // Unlike the hardware back key, this button returns to the home screen without asking for
        // confirmation.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TemplateSquareActivity.this, HomeActivity.class);
                startActivity(intent);
                TemplateSquareActivity.this.finish();
            }
        });

        // 分享按钮
        btnShare = findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSizeShareImage();
            }
        });

        // 添加水印图标
        findViewById(R.id.btn_watermark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickWatermark();
                try {

                    Answers.getInstance().logCustom(new CustomEvent("Click event").putCustomAttribute("Square", "click water mark"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 自适应
        matchBtn = findViewById(R.id.btn_match);
        // Toggles the button's selected state and asks the size view to switch how the image is
        // scaled in the square.
        matchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (matchBtn.isSelected()) {
                    matchBtn.setSelected(false);
                } else {
                    matchBtn.setSelected(true);
                }
                sizeView.chooseImageScale();

                try {
                    Answers.getInstance().logCustom(new CustomEvent("Click event").putCustomAttribute("Square", "click match"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // OK closes the light toolbar and shows the main toolbar and background bar again.
        lightToorBar.setLightToorListener(new LightToorBar.LightToorListener() {
            @Override
            public void clickOk() {
                hideALLBar();
                sizeToorLayout.setVisibility(View.VISIBLE);
                bgBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void changeHue(float hue) {
                // The slider value is mapped from 0–100 onto degrees: 50 becomes 180.
                sizeView.setHue(360.0f * hue / 100.0f);
            }

            @Override
            public void changeAlpha(float alpha) {
                // The alpha goes from percent to a fraction: 60 becomes 0.6.
                sizeView.setLeakAlpha(alpha / 100.0f);
            }
        });

        //漏光
        leakListViewBar = (LeakListViewBar) findViewById(R.id.leak_list_view_bar);
        leakListViewBar.setSelectedListener(new LeakListViewBar.SelectedListener() {
            @Override
            public void onSelected(final WBRes res) {

                // A 4x4 identity matrix in column-major order, as android.opengl.Matrix expects.
                // It is then rotated by a full turn about the y axis and passed as the blend
                // transform.
                float[] mMatrix = new float[]{
                        1, 0, 0, 0,
                        0, 1, 0, 0,
                        0, 0, 1, 0,
                        0, 0, 0, 1
                };

                Matrix.rotateM(mMatrix, 0, 360f, 0, 1, 0f);

                // The chosen leak image is blended over the working image at a mix of 0.6.
                GPUFilterRes filterRes = (GPUFilterRes) res;
                GPUBGImageFilter bgFilter = new GPUBGImageFilter();
                Bitmap blendBitmap = filterRes.getLocalImageBitmap();
                bgFilter.setPixel(1);
                bgFilter.setTransform(mMatrix);
                bgFilter.setBitmap(blendBitmap);
                bgFilter.setMix(0.6f);
                bgFilter.setHue(1);
                // The leak is applied to the cached working image, so choosing another leak
                // replaces the previous one instead of adding to it.
                Bitmap bitmap = BitmapIoCache.getBitmap(cacheFileName);

                GPUFilter.asyncFilterForFilter(bitmap, bgFilter, new OnPostFilteredListener() {
                    @Override
                    public void postFiltered(Bitmap item) {
                        // The result is only shown and kept in srcBitmap; the cache file is left
                        // as it was.
                        srcBitmap = rotate == 180 ? getMirror(item) : item;
                        sizeView.setImageBitmap(srcBitmap);
                    }
                });
            }
        });

        // 添加贴图
        findViewById(R.id.btn_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0x1001 routes the chosen stickers back through onActivityResult.
                Intent i = new Intent(TemplateSquareActivity.this, StickerActivity.class);
                i.putExtra("remove", true);
                startActivityForResult(i, 0x1001);

            }
        });

        View btnMirror = findViewById(R.id.btn_mirror);
        btnMirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image is flipped first, and then the button's selected state is toggled to
                // match.
                setMirrorImg();
                btnMirror.setSelected(!btnMirror.isSelected());

                try {

                    Answers.getInstance().logCustom(new CustomEvent("Click event").putCustomAttribute("Square", "click mirror"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 滤镜
        findViewById(R.id.btn_fliter).setOnClickListener(new BtnOverlayClickListener());
        // Closing the filter bar removes and disposes it through hideALLBar and brings the main
        // toolbars back.
        findViewById(R.id.filter_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideALLBar();
                sizeToorLayout.setVisibility(View.VISIBLE);
                bgBar.setVisibility(View.VISIBLE);
            }
        });


        TextView textView = (TextView) findViewById(R.id.app_logo_txt);
        textView.setTypeface(QuickSquareNewApplication.WatermarkFont);

        // The size view keeps a reference to this activity.
        sizeView.setActivity(this);

        // 设置模糊模式3为默认
        BgImageManager bgManager = BgImageManager.getSingletManager(getApplicationContext());
        BgImageRes bgRes = (BgImageRes) bgManager.getRes(2);
        bgRes.setIconFileName(BlurMode.Blur_3.getPath());
        blurMode = BlurMode.Blur_3;

        // A red dot marks the corner-mark button until it has been clicked once. The click is
        // stored as the "clicked_corner_mark" preference.
        if (PreferencesUtil.get(this, "cache", "clicked_corner_mark") == null) {
            findViewById(R.id.little_red_dot).setVisibility(View.VISIBLE);
        }

        btn_corner_marker = (FrameLayout) findViewById(R.id.btn_corner_mark);
        btn_corner_marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sizeView.addCornerMark();
                showCornerMarkView();

                try {

                    Answers.getInstance().logCustom(new CustomEvent("Click event").putCustomAttribute("Square", "click corner mark"));

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the first click hides the dot and stores the preference.
                if (PreferencesUtil.get(TemplateSquareActivity.this, "cache", "clicked_corner_mark") == null) {
                    findViewById(R.id.little_red_dot).setVisibility(View.INVISIBLE);
                    PreferencesUtil.save(TemplateSquareActivity.this, "cache", "clicked_corner_mark", "yes");
                }

            }
        });

        cornerMarkShapeBar = (CornerMarkShapeBar) findViewById(R.id.corner_mark_shape_bar);
        // Picking a shape applies it to the corner mark at once.
        cornerMarkShapeBar.setSelectedListener(new BgListViewBar.SelectedListener() {
            @Override
            public void onSelected(WBRes res) {
                CornerMarkRes cornerMarkRes = (CornerMarkRes) res;
                sizeView.setCornerMarkShape(cornerMarkRes);
            }
        });

        // onReturn restores the color and shape that were saved when the corner-mark view opened,
        // which undoes the edits. onOK keeps the edits.
        cornerMarkToorBar.setListener(new CornerMarkToorBar.CornerMarkToorListener() {
            @Override
            public void onReturn() {
                sizeView.setCornerMarkColor(cornerMarkToorBar.getLastColor());
                sizeView.setCornerMarkShape(cornerMarkToorBar.getLastCornerMarkRes());
                hideCornerMarkView();
            }

            @Override
            public void selectColor(int c) {
                sizeView.setCornerMarkColor(c);
            }

            @Override
            public void onOK() {
                hideCornerMarkView();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && requestCode == 100) {

            result_flag = data.getBooleanExtra("flag", false);
            if (result_flag) {

                // The view is updated only when the output is a distinct, live bitmap. srcBitmap
                // still takes swapOut either way, and the static slot is cleared so that it does
                // not keep a reference.
                if (SwapBitmap.swapOut != null && !SwapBitmap.swapOut.isRecycled() && SwapBitmap.swapOut != SwapBitmap.swapIn) {
                    sizeView.setImageBitmap(SwapBitmap.swapOut);
                }
                srcBitmap = SwapBitmap.swapOut;
                SwapBitmap.swapOut = null;
                // The input bitmap is recycled after the output has been taken, and the output
                // then becomes the new working image in the cache.
                if (SwapBitmap.swapIn != null && !SwapBitmap.swapIn.isRecycled()) {
                    try {
                        SwapBitmap.swapIn.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                BitmapIoCache.putJPG(cacheFileName, srcBitmap);
                sizeView.centerDisplay();
                matchBtn.setSelected(false);
            }
        } else if (data != null && requestCode == 0x1001) {
            // The static sticker list is consumed and then set to null, so the same stickers are
            // not added twice on a later result.
            List<StickerImageRes> results = StickerSwap.StickerList;
            if (results != null) {
                for (StickerImageRes sticker : results) {
                    addSticker(sticker);
                    StickerHistory.getInstance(getApplicationContext()).addSticker(sticker);
                }

                StickerSwap.StickerList = null;
            }
        }
    }

    /**
     * Blurs the background at full strength (radius 55). Devices flagged as low on memory use 20
     * percent instead, which is a radius of 11.
     */
    private void iniBg() {
        int blurProgress = 100;
        if (QuickSquareNewApplication.isLowMemoryDevice) {
            blurProgress = 20;
        }

        setBlurBackground(blurProgress / 100.0f);
    }

    /**
     * Hides only the background bar and leaves the other toolbars as they are.
     */
    private void hideBar() {

        bgBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides every tool panel and disposes the ones that hold resources. The filter bar is also
     * removed and set to null, so the next filter click always builds a fresh one.
     */
    private void hideALLBar() {
        sizeToorLayout.setVisibility(View.INVISIBLE);
        bgBar.setVisibility(View.INVISIBLE);
        leakListViewBar.setVisibility(View.INVISIBLE);
        leakListViewBar.dispose();
        lightToorBar.setVisibility(View.INVISIBLE);
        cornerMarkShapeBar.setVisibility(View.INVISIBLE);
        cornerMarkShapeBar.dispose();
        cornerMarkToorBar.setVisibility(View.INVISIBLE);
        filterToorBar.setVisibility(View.INVISIBLE);

        if (filterBarView != null) {
            toolLayout.removeView(filterBarView);
            filterBarView.dispose();
            filterBarView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume crops the Uri asynchronously at the configured image quality, and
        // onCropFinish then sets isCropedImage. Later resumes only reload srcBitmap from the cache
        // if it was lost or recycled.
        if (!isCropedImage && imageUri != null) {
            showProcessDialog();
            int cfg_img_quailty = SysConfig.getImageQuality();
            AsyncBitmapCropExecute.asyncBitmapCrop(this, imageUri, cfg_img_quailty, new OnBitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bitmap) {
                    onCropFinish(bitmap);
                }
            });
        } else if (srcBitmap == null || srcBitmap.isRecycled()) {
            srcBitmap = BitmapIoCache.getBitmap(cacheFileName);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editWatermarkView != null && editWatermarkView.getParent() != null) {
                rootLayout.removeView(editWatermarkView);
                editWatermarkView = null;
                sizeView.getSurfaceView().setVisibility(View.VISIBLE);
            } else {
                dialogCancel();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }

        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }

        FOBitmapUtil.recycleImageView(styleImageView);

        if (bgBar != null) {
            bgBar.dispose();
        }

        if (sizeView != null) {
            sizeView.dispose();
        }

        if (filterBarView != null) {
            filterBarView.dispose();
            filterBarView = null;
        }

        if (leakListViewBar != null) {
            leakListViewBar.dispose();
        }

        if (cornerMarkShapeBar != null) {
            cornerMarkShapeBar.dispose();
        }

        if (filterOri != null && !filterOri.isRecycled()) {
            filterOri.recycle();
            filterOri = null;
        }

        FilterListAdapter.IniFilterSelectPos();

        BitmapIoCache.remove(cacheFileName);
        BitmapIoCache.remove(cacheOriFileName);
        super.onDestroy();
    }

    /**
     * Receives the cropped bitmap. The working JPEG is cached synchronously, because iniBg reads
     * it right away. The unfiltered PNG is written on a worker thread, and that thread dismisses
     * the progress dialog when the write is done.
     */
    private void onCropFinish(Bitmap bitmap) {
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
            srcBitmap = null;
        }
        BitmapIoCache.putJPG(cacheFileName, bitmap);
        final Bitmap bmp = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapIoCache.putPNG(cacheOriFileName, bmp);
                dismissProcessDialog();
            }
        }).start();
        srcBitmap = bitmap;
        // The cropped image becomes srcBitmap, is shown centred, and the default blurred
        // background is built from it.
        sizeView.setImageCenterBitmap(srcBitmap);
        iniBg();

        isCropedImage = true;

        // A small sample of the image feeds the background colours. The gradient takes its two
        // colours from pixel (1,1) and from the pixel one in from the opposite corner, so they
        // come from opposite corners.
        Bitmap sampleBitmap = BitmapUtil.sampeMinZoomFromBitmap(srcBitmap, 16);
        if (sampleBitmap != null && !sampleBitmap.isRecycled()) {
            //颜色渐变
            BgImageManager bgManager_color = BgImageManager.getSingletManager(QuickSquareNewApplication.context);
            BgGradImageRes grad_bg3 = (BgGradImageRes) bgManager_color.getRes("bg_grad");
            grad_bg3.setColor1(sampleBitmap.getPixel(1, 1));
            grad_bg3.setColor2(sampleBitmap.getPixel(sampleBitmap.getWidth() - 2, sampleBitmap.getHeight() - 2));

            // The colour picker runs on its own thread. Its result is posted to the main thread,
            // because it updates resources and the background bar.
            ColorReturnListener pickListener = new ColorReturnListener() {
                @Override
                public void onReturn(final List<ColorElement> colorList) {

                    handler.post(new Runnable() {
                        // 背景颜色不能太暗或太亮
                        @Override
                        public void run() {
                            // Entry 1 becomes bg_color_1 and entry 3 becomes bg_color_2. A
                            // candidate at or below the dark limit, or at or above the bright
                            // limit, is removed, and the next entry moves up to take its place;
                            // the size checks keep every get within range after the removals.
                            if (colorList != null && colorList.size() > 2) {
                                BgImageManager bgManager_color = BgImageManager.getSingletManager(QuickSquareNewApplication.context);
                                BgColorImageRes bgRes_color = (BgColorImageRes) bgManager_color.getRes("bg_color_1");
                                if (colorList.get(1).getColor() <= 0xff000014) {
                                    colorList.remove(1);
                                }
                                if (colorList.get(1).getColor() >= 0xffffffeb) {
                                    colorList.remove(1);
                                }
                                if (colorList.size() > 1) {
                                    bgRes_color.setColor(colorList.get(1).getColor());
                                }
                                if (colorList.size() > 4) {
                                    if (colorList.get(3).getColor() <= 0xff000014) {
                                        colorList.remove(3);
                                    }
                                    if (colorList.get(3).getColor() >= 0xffffffeb) {
                                        colorList.remove(3);
                                    }
                                    BgColorImageRes bgRes_color2 = (BgColorImageRes) bgManager_color.getRes("bg_color_2");
                                    if (colorList.size() > 3) {
                                        bgRes_color2.setColor(colorList.get(3).getColor());
                                    }
                                }
                                bgBar.updateIcon();

                            }

                        }
                    });
                }

                @Override
                public void onError() {

                }
            };
            PickerRunnable pr = new PickerRunnable(sampleBitmap, pickListener);
            Thread t = new Thread(pr);
            t.start();
        }
    }

    /**
     * 设置图片背景
     */
    public void setBgFromRes(BgImageRes bgRes) {

        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            sizeView.setBgImageBitmap(null);
            bgBitmap.recycle();
            bgBitmap = null;
        }

        try {
            bgBitmap = bgRes.getLocalImageBitmap();
            sizeView.setBgImageBitmap(bgBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the mosaic from a 400x400 centre crop of the current image, so mirroring, filters and
     * styles show in it too.
     */
    public void setMosaicBgImage() {
        Bitmap mBgBmp = BitmapCrop.cropCenterScaleBitmap(srcBitmap, 400, 400);
        sizeView.setMosaicBg(mBgBmp);
    }

    /**
     * 设置模糊背景
     *
     * @param ratio
     */
    private void setBlurBackground(float ratio) {

        // The old background is detached and recycled before the full cached image is loaded as
        // the source of the blur.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            sizeView.setBgImageBitmap(null);
            bgBitmap.recycle();
        }
        bgBitmap = BitmapIoCache.getBitmap(cacheFileName);
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            // The background is built from a 400x400 centre crop of the cached image. If that
            // throws OutOfMemoryError, a 200x200 crop is tried. If that fails too, blurBitmap
            // stays null and the background stays empty.
            Bitmap blurBitmap = null;
            try {
                blurBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 400, 400);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (blurBitmap == null || blurBitmap.isRecycled()) {
                try {
                    blurBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 200, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The radius is 55 times the ratio, truncated: 0.5 gives 27. A ratio of 0 keeps the
            // plain crop without blurring it.
            if (ratio != 0 && blurBitmap != null) {
                int r = (int) (55 * ratio);
                try {
                    blurBitmap = TryFastBlurFilter.blur(blurBitmap, r, true);
                } catch (java.lang.Exception blurException) {
                    try {
                        blurBitmap = BitmapUtil.sampeMinZoomFromBitmap(blurBitmap, blurBitmap.getWidth() / 2);
                    } catch (java.lang.Exception sampleException) {
                        try {
                            blurBitmap = BitmapUtil.sampeMinZoomFromBitmap(blurBitmap, blurBitmap.getWidth() / 2);
                        } catch (java.lang.Exception retryException) {
                            retryException.printStackTrace();
                        }
                    }
                }
            }

            // Only a usable result replaces the background; the full-size source is then recycled
            // and the blurred crop is kept as bgBitmap.
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                sizeView.setBgImageBitmap(blurBitmap);
                if (bgBitmap != null && !bgBitmap.isRecycled()) {
                    bgBitmap.recycle();
                }
                bgBitmap = blurBitmap;
            }
        }
    }

    /**
     * 设置双重模糊
     */
    public void doubleBlurBackground() {

        // Builds its background the same way as setBlurBackground, but with a fixed ratio of 0.3,
        // which is a radius of 16.
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            sizeView.setBgImageBitmap(null);
            bgBitmap.recycle();
        }
        bgBitmap = BitmapIoCache.getBitmap(cacheFileName);
        float ratio = 0.3f;

        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            Bitmap blurBitmap = null;
            try {
                blurBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 400, 400);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (blurBitmap == null || blurBitmap.isRecycled()) {
                try {
                    blurBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 200, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (ratio != 0 && blurBitmap != null) {
                int r = (int) (55 * ratio);
                try {
                    blurBitmap = TryFastBlurFilter.blur(blurBitmap, r, true);
                } catch (java.lang.Exception blurException) {
                    try {
                        blurBitmap = BitmapUtil.sampeMinZoomFromBitmap(blurBitmap, blurBitmap.getWidth() / 2);
                    } catch (java.lang.Exception sampleException) {
                        try {
                            blurBitmap = BitmapUtil.sampeMinZoomFromBitmap(blurBitmap, blurBitmap.getWidth() / 2);
                        } catch (java.lang.Exception retryException) {
                            retryException.printStackTrace();
                        }
                    }
                }
            }

            if (blurBitmap != null && !blurBitmap.isRecycled()) {

                // Draws the blurred crop back over a mutable copy of itself at 90 percent size,
                // moved in by 5 percent of the width on both axes. On a 400px crop that is 20px on
                // each side. The size view is then told the content is at 0.9 scale.
                newBlurBitmap = blurBitmap.copy(Bitmap.Config.ARGB_8888, true);
                Canvas canvas = new Canvas(newBlurBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.postScale(0.9F, 0.9F);
                matrix.postTranslate(blurBitmap.getWidth() * 0.05F, blurBitmap.getWidth() * 0.05F);
                canvas.drawBitmap(blurBitmap, matrix, paint);
                blurBitmap.recycle();

                sizeView.setBgImageBitmap(newBlurBitmap);
                if (bgBitmap != null && !bgBitmap.isRecycled()) {
                    bgBitmap.recycle();
                }
                bgBitmap = newBlurBitmap;
                sizeView.setScreenScale(0.9F);

            }
        }

    }

    // 分享到指定的图片文件夹中
    public void toShareCamerasImage() {
        // Renders the result, names it with a yyyyMMddHHmmss timestamp and inserts it into the
        // device gallery, then passes the returned path to the share screen. The bitmap is
        // recycled afterwards.
        Bitmap rBitmap = getResultBitmap();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String name = df.format(new Date());
        String url = ShareToCameras.insertImage(getContentResolver(), rBitmap, name, "square quick");
        showShareFragment(url, false);

        if (rBitmap != null && !rBitmap.isRecycled()) {
            rBitmap.recycle();
        }
    }

    // 分享到app文件夹
    private void toShareFolderImage() {
        // Saves the rendered JPEG to the app's folder. Each callback recycles the bitmap and then
        // posts the UI work to the main thread: it closes the dialog and shows either an error
        // toast or the share screen.
        final Bitmap rBitmap = getResultBitmap();
        SaveToSD.saveImage(this, rBitmap, SaveDIR.APPDIR, Bitmap.CompressFormat.JPEG,
                new SaveDoneListener() {
                    @Override
                    public void onSavingException(Exception e) {
                        if (rBitmap != null && !rBitmap.isRecycled()) {
                            rBitmap.recycle();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                                Toast.makeText(TemplateSquareActivity.this,
                                        R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onSaveDone(String file, final Uri uri) {
                        if (rBitmap != null && !rBitmap.isRecycled()) {
                            rBitmap.recycle();
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                                showShareFragment(uri, true);
                            }
                        });
                    }
                });
    }

    /**
     * 点击分享按钮
     */
    public void callSizeShareImage() {
        // The progress dialog opened here is closed by the save callbacks.
        showProcessDialog();
        toShareImage();
    }

    // 把分享的信息发送给ShareActivity完成分享
    public void showShareFragment(String uriPath, boolean isResultPool) {

        // The share screen opens only when a path is given; the progress dialog is closed either
        // way.
        if(uriPath != null && uriPath != ""){
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("save_uri", uriPath);
            intent.putExtra("save_poolen_flag", isResultPool);
            startActivity(intent);
        }
        dismissProcessDialog();
    }

    // 把分享的信息发送给ShareActivity完成分享
    public void showShareFragment(Uri uri, boolean isResultPool) {

        // Passes the saved image as the intent data. With a null Uri, only the dialog is closed.
        if(uri != null){
            Intent intent = new Intent(this, ShareActivity.class);
            intent.setData(uri);
            intent.putExtra("save_poolen_flag", isResultPool);

            startActivity(intent);
        }
        dismissProcessDialog();
    }


    /**
     * 得到结果bitmap
     */
    public Bitmap getResultBitmap() {

        // Returns null when there is no live source image or when the size view fails to render.
        // The caller owns the returned bitmap and must recycle it.
        Bitmap rBitmap = null;

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            int imgSize = SysConfig.getImageQuality();
            rBitmap = sizeView.getResultBitmap(imgSize);

            if (rBitmap == null || rBitmap.isRecycled()) {
                rBitmap = null;
            }
        }
        return rBitmap;
    }

    /**
     * Adds the sticker's bitmap as a new sticker on the size view.
     */
    public void addSticker(StickerImageRes res) {
        sizeView.addSticker(res.getLocalImageBitmap());
    }

    // =================================================================================================================
    // 退出时
    protected void dialogCancel() {
        // The confirm button sets result code 3 and finishes; cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_message);
        builder.setTitle(R.string.dialog_prompt);
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(3);

                        finish();
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    //=================================================================================================================

    // 水平翻转
    private Bitmap getMirror(Bitmap src) {
        // Mirrors left to right: a vertical flip about the centre followed by a half turn about
        // the centre gives a horizontal flip. The source is recycled when a new bitmap was made,
        // so the caller must not use it afterwards, and null gives null.
        Bitmap bmptmp = null;
        if (src == null) {
            return bmptmp;
        }

        android.graphics.Matrix m = new android.graphics.Matrix();
        m.postScale(1, -1, src.getWidth() / 2, src.getHeight() / 2);
        m.postRotate(180, src.getWidth() / 2, src.getHeight() / 2);
        bmptmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        if (src != bmptmp && src != null && !src.isRecycled()) {
            src.recycle();
        }
        return bmptmp;
    }

    /**
     * Toggles rotate (0 to 180, or 180 back to 0), replaces srcBitmap with its mirror image and
     * asks the size view to mirror the background as well.
     */
    public void setMirrorImg() {
        if (srcBitmap == null) {
            return;
        }
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.postScale(1, -1, srcBitmap.getWidth() / 2, srcBitmap.getHeight() / 2);
        rotate += 180;
        if (rotate == 360) {
            rotate = 0;
        }
        m.postRotate(180, srcBitmap.getWidth() / 2, srcBitmap.getHeight() / 2);
        Bitmap bmptmp = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), m,
                true);
        // The view is cleared before the old bitmap is recycled, so it never draws a recycled
        // bitmap.
        if (srcBitmap != bmptmp && srcBitmap != null && !srcBitmap.isRecycled()) {
            sizeView.setImageBitmap(null);
            srcBitmap.recycle();
            srcBitmap = null;
        }

        srcBitmap = bmptmp;
        sizeView.setImageBitmap(srcBitmap);
        sizeView.setMirrorBg();
    }

    //=================================================================================================================

    public void clickWatermark() {
        // The watermark editor is added on a later pass of the UI loop and hides the size view's
        // surface while open. Back removes it and shows the surface again.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // A new editor is created on each call.
                editWatermarkView = new EditWatermarkView(getApplicationContext(), TemplateSquareActivity.this);
                editWatermarkView.setSizeView(sizeView);
                rootLayout.addView(editWatermarkView);
                sizeView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

    //================================================================================================================

    private void showCornerMarkView() {
        // Saves the current corner-mark colour and shape in the toolbar so onReturn can restore
        // them. It also selects the current shape in the bar and hides the mark's delete button
        // while editing.
        hideALLBar();
        cornerMarkShapeBar.setVisibility(View.VISIBLE);
        cornerMarkToorBar.setVisibility(View.VISIBLE);
        cornerMarkToorBar.setLastColor(sizeView.getCornerMarkColor());
        cornerMarkToorBar.setLastCornerMarkRes(sizeView.getCornerMarkRes());
        cornerMarkToorBar.setLastSelectColor();

        CornerMarkShapeManager manager = CornerMarkShapeManager.getSingletManager(this);
        cornerMarkShapeBar.iniSelectpos(manager.getResIndex(sizeView.getCornerMarkRes()));
        sizeView.delDelCornerMarkBtn();

    }

    /**
     * Shows the main bars again and puts the delete button back on the corner mark.
     */
    private void hideCornerMarkView() {
        sizeToorLayout.setVisibility(View.VISIBLE);
        bgBar.setVisibility(View.VISIBLE);
        cornerMarkShapeBar.setVisibility(View.INVISIBLE);
        cornerMarkToorBar.setVisibility(View.INVISIBLE);
        sizeView.addCornerDelButton();
    }

    //=================================================================================================================


    // 滤镜效果

    protected class BtnOverlayClickListener implements View.OnClickListener {
        /**
         * Opens the filter bar and reloads filterOri from the unfiltered cache, so each filter
         * applies to the original crop.
         */
        @Override
        public void onClick(View v) {
            hideALLBar();

            filterToorBar.setVisibility(View.VISIBLE);
            // The old filter source is recycled unless it is the image on screen.
            if (srcBitmap != filterOri && filterOri != null && !filterOri.isRecycled()) {
                filterOri.recycle();
                filterOri = null;
            }
            filterOri = BitmapIoCache.getBitmap(cacheOriFileName);
            if (filterBarView == null) {
                filterBarView = new FilterBarView(TemplateSquareActivity.this, filterOri);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
                lp.gravity = Gravity.TOP;
                toolLayout.addView(filterBarView, lp);
                filterBarView.setmListener(new OnFilterListener());
            } else {
                if (srcBitmap != filterOri && filterOri != null && !filterOri.isRecycled()) {
                    filterOri.recycle();
                    filterOri = null;
                }
            }

            try {

                Answers.getInstance().logCustom(new CustomEvent("Click event").putCustomAttribute("Square", "click filter"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected class OnFilterListener implements FilterBarView.OnFilterBarViewListener {
        @Override
        public void resourceFilterChanged(WBRes resource, String barName, int count, int listPos) {
            // Runs the chosen filter on filterOri with the progress dialog shown; the listener
            // closes the dialog once the result arrives.
            GPUFilterRes filterRes = (GPUFilterRes) resource;

            showProcessDialog();

            GPUFilter.asyncFilterForType(TemplateSquareActivity.this, filterOri, filterRes.getFilterType(), new OnPostFilteredListener() {
                @Override
                public void postFiltered(Bitmap result) {
                    // The filtered result becomes the working image and is cached unmirrored.
                    // Later style changes therefore start from the filtered picture.
                    srcBitmap = result;
                    BitmapIoCache.putJPG(cacheFileName, srcBitmap);
                    // The cache keeps the unmirrored image; the shown one is mirrored as before.
                    if (rotate == 180) {
                        srcBitmap = getMirror(srcBitmap);
                    }
                    sizeView.setImageBitmap(srcBitmap);
                    dismissProcessDialog();
                }
            });


        }

        @Override
        public void onFilterBarDisappear() {

        }
    }

    //=================================================================================================================

    public void loadAdView() {
        // Ads are requested only when SysInfoUtil does not report that a WebView may fail to open.
        if (SysInfoUtil.isWebViewMayNotOpen(this)) {
        } else {
            loadNativeChart();
        }

    }

    private void loadNativeChart() {
        // Loads a native ad. If it fails, loadAdmobNormalAd is tried instead; if it loads, it is
        // shown in the square_ad container.
        nativeAdFacebook = new NativeAd(this, SysConfig.facebook_banner_chart_id);
        nativeAdFacebook.setAdListener(new AdListener() {

            @Override
            public void onError(Ad ad, AdError error) {
                loadAdmobNormalAd();
            }

            @Override
            public void onAdLoaded(final Ad ad) {
                addNativeAd((NativeAd) ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        try {
            nativeAdFacebook.loadAd();
        } catch (Exception e1) {
        }

    }

    /**
     * Ends early when the ad field has been cleared. Otherwise it unregisters the previous ad,
     * stores the loaded one, inflates the banner layout, fills it and puts it in the emptied
     * container.
     */
    public synchronized void addNativeAd(final NativeAd nativeAd) {
        if (nativeAdFacebook == null || this == null) {
            return;
        } else {
            if (nativeAdFacebook != null) {
                nativeAdFacebook.unregisterView();
                nativeAdFacebook = null;
            }

            // Add the Ad view into the ad container.
            nativeView = (FrameLayout) findViewById(R.id.square_ad);

            nativeView.removeAllViews();
            nativeAdFacebook = nativeAd;
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            facebookNativeView = mLayoutInflater.inflate(R.layout.facebook_banner, null);

            inflateAd(nativeAd, facebookNativeView);
            nativeView.addView(facebookNativeView);
        }

    }

    /**
     * Fills the banner with the ad's title, body and icon, then registers the view so the ad SDK
     * handles clicks on it.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {
        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Register the ad view, and set the ad to handle the clicks.
        nativeAd.registerViewForInteraction(adView);
    }

    @Override
    public void showProcessDialog() {
        super.showProcessDialog();
    }

    @Override
    public void dismissProcessDialog() {
        super.dismissProcessDialog();
    }

    public SizeView getSizeView() {
        return sizeView;
    }

    public void setSizeView(SizeView sizeView) {
        this.sizeView = sizeView;
    }

    public FrameLayout getRootLayout() {
        return rootLayout;
    }

    public void setRootLayout(FrameLayout rootLayout) {
        this.rootLayout = rootLayout;
    }


    /**
     * Fallback ad: it makes the ad container visible and loads the default loader's ad view into
     * it, skipping devices where a WebView may not open. Any exception is ignored.
     */
    protected void loadAdmobNormalAd() {
        if (SysInfoUtil.isWebViewMayNotOpen(this)) {
            return;
        }
        try {
            FrameLayout admLayout = (FrameLayout) findViewById(R.id.square_ad);
            admLayout.setVisibility(View.VISIBLE);
            AdLoader ldr = AdLoaderFactory.getDefaultAdLoader();
            ldr.loadAdView(this, admLayout, "YOUR_ADMOB_AD_UNIT_ID");
        } catch (Exception ex) {
        }
    }


    /**
     * Sharing always goes through the app-folder save path.
     */
    public void toShareImage() {
        toShareFolderImage();
    }


    /**
     * Opens the snap text editor unless one is already open. A non-null textView means an existing
     * snap is being edited; null starts a new one. The snap layer stays hidden while the editor is
     * shown.
     */
    public void clickSnap(TextView textView) {
        if (snapEditView == null) {
            snapEditView = new SnapEditView(this);
            snapEditView.setListener(new SnapEditView.SnapEditListener() {
                @Override
                public void doneEdit(CharSequence s, int alpha) {
                    // Adds the text, shows the snap layer again with the chosen alpha and closes
                    // the editor.
                    sizeView.addSnapText(s);
                    sizeView.showSnapView();
                    sizeView.setSnapAlpha(alpha);
                    removeSnapEditView();
                }

                @Override
                public void changeText(int alpha) {
                    sizeView.showSnapView();
                    sizeView.setSnapAlpha(alpha);
                    removeSnapEditView();
                }

                @Override
                public void remove() {
                    sizeView.showSnapView();
                    sizeView.removeSelectSnap();
                    removeSnapEditView();
                    // If an adjust bar is open, the tool layout is put back in its place and the
                    // background is blurred again at oldBlurProgress.
                    if (adjustBarLayout != null) {
                        square_tool_bar.removeView(adjustBarLayout);
                        adjustBarLayout = null;
                        square_tool_bar.addView(toolLayout);
                        setBlurBackground(oldBlurProgress / 100.0f);
                    }
                }
            });
            if (textView != null) {
                snapEditView.setSelectText(textView);
            }
            snapEditView.showEditView();
            sizeView.hideSnapView();
            rootLayout.addView(snapEditView);
        }
    }

    /**
     * Removes the editor from the root layout and drops the reference; calling it when no editor
     * is open does nothing.
     */
    public void removeSnapEditView() {
        if (snapEditView != null) {
            rootLayout.removeView(snapEditView);
            snapEditView = null;
        }
    }

}
