/*
 * onCreate reads the photo uris, finds templates with that many cells, shows the first and loads
 * each photo into its cell asynchronously. The bottom tab bar fills the tool area with one bar at
 * a time. Tapping a photo stacks the single-photo bar over the tabs. Replacement photos and
 * stickers come back from other screens through onActivityResult, keyed by the request codes. The
 * adjust progress fields and replaceIndex carry state between callbacks. The static
 * BottomBarView.ShadowSelected flag decides shadows, which show when it is false.
 */
package mobi.garleTia.SnapPhoto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sticker.core.Sticker;
import mobi.alriro.lib.sticker.util.StickerStateCallback;
import mobi.alriro.lib.sticker.view.StickerCanvasView;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.resource.res.PuzzleRes;
import mobi.garleTia.SnapPhoto.share.SaveDIR;
import mobi.garleTia.SnapPhoto.share.SaveDoneListener;
import mobi.garleTia.SnapPhoto.share.SaveToSD;
import mobi.garleTia.SnapPhoto.share.ShareActivity;
import mobi.garleTia.SnapPhoto.utils.InterceptTouchRLayout;
import mobi.garleTia.SnapPhoto.view.CollageOperationView;
import mobi.garleTia.SnapPhoto.widget.AdjustBarView;
import mobi.garleTia.SnapPhoto.widget.BgImageListView;
import mobi.garleTia.SnapPhoto.widget.BottomBarView;
import mobi.garleTia.SnapPhoto.widget.FilterBarView2;
import mobi.garleTia.SnapPhoto.widget.IconCollageView;
import mobi.garleTia.SnapPhoto.widget.ImageSticker;
import mobi.garleTia.SnapPhoto.widget.SinglePicBarView;

/**
 * The collage screen: the photos of the "uris" extra laid out in a template of their count, with
 * the templates, adjust, background, filter, text, sticker and shadow tabs, the single-photo bar
 * for a tapped photo, save and share.
 */
public class CollageActivity extends FragmentActivityTemplate {

    /**
     * Templates are JSON assets in this folder, named by their photo count, "_" and a number.
     */
    private static final String TEMPLATE_DIR = "puzzle";
    /**
     * Request codes that onActivityResult uses to tell a gallery result from a sticker result.
     */
    private static final int REQUEST_REPLACE = 1;
    private static final int REQUEST_STICKER = 2;

    private CollageOperationView collageView;
    private BottomBarView bottomBar;
    private FrameLayout toolLayout, bottomLayout;
    private HorizontalScrollView templateBar;
    private AdjustBarView adjustBar;
    private SinglePicBarView singlePicBar;
    private BgImageListView bgBar;
    private FilterBarView2 filterBar;
    private InstaTextView textView;
    private StickerCanvasView stickerView;
    private List<PuzzleRes> templates;
    /**
     * One icon per template in the same order, so the index in this list is the template index
     * used by selectTemplate.
     */
    private final List<IconCollageView> icons = new ArrayList<>();
    /**
     * Cell whose photo is being replaced, or -1 while REPLACE has not been used; set when the
     * gallery opens and read when its result returns.
     */
    private int replaceIndex = -1;

    /**
     * Adjust bar progress: spacing in half layout units, rounding in 200ths of the smallest
     * cell side; and whether the spacing frames the collage.
     */
    private int spacingProgress = 20, roundProgress = 0;
    /**
     * Kept here rather than in the bar so the adjust bar can be restored to the current values
     * when it is first built.
     */
    private boolean margin = true;

    /**
     * Shared by the blur bar, the filter bar and setFilter, so every long step shows and then
     * hides the same process dialog.
     */
    private final CollageOperationView.CollageLoadingListener loading = new CollageOperationView.CollageLoadingListener() {
        @Override
        public void startLoading() {
            showProcessDialog();
        }

        @Override
        public void endLoading() {
            dismissProcessDialog();
        }
    };

    /**
     * The templates for count photos, in file name order.
     */
    public static List<PuzzleRes> getTemplates(Context context, int count) {
        // Matching on count plus "_" keeps counts apart: count 1 matches "1_3" but not "11_3".
        // Each match loads its JSON at once, and the list is empty when no file matches.
        List<PuzzleRes> list = new ArrayList<>();
        for (String file : listTemplates(context)) {
            if (file.startsWith(count + "_")) {
                PuzzleRes res = new PuzzleRes();
                res.setContext(context);
                res.setName(file);
                res.setLayoutPath(TEMPLATE_DIR + "/" + file);
                res.setImageNumber(count);
                res.loadDataFromFile();
                list.add(res);
            }
        }
        return list;
    }

    /**
     * The largest photo count that has templates.
     */
    public static int getMaxPhotoCount(Context context) {
        // The number before the first "_" is parsed, for example 9 from "9_2". Every name in the
        // folder must start with digits followed by "_", or the parse throws. With no templates
        // the result is 0.
        int max = 0;
        for (String file : listTemplates(context)) {
            max = Math.max(max, Integer.parseInt(file.substring(0, file.indexOf('_'))));
        }
        return max;
    }

    /**
     * Sorting is by string, so "1_10" comes before "1_2"; a listing failure gives an empty array,
     * which means no templates at all.
     */
    private static String[] listTemplates(Context context) {
        try {
            String[] files = context.getAssets().list(TEMPLATE_DIR);
            Arrays.sort(files);
            return files;
        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage);
        // The extra must be present, and templates must exist for its count, because the first
        // template is opened below.
        List<Uri> uris = getIntent().getParcelableArrayListExtra("uris");
        templates = getTemplates(this, uris.size());

        collageView = (CollageOperationView) findViewById(R.id.collage_view);
        // The first template goes in before any photo arrives; photos fill its cells as they load.
        collageView.setPuzzle(new LayoutPuzzle(templates.get(0).getJsonObject()));
        // Spacing is half the progress, so the initial 20 gives 10 layout units.
        collageView.setSpacing(spacingProgress / 2f);
        collageView.setShadowVisible(!BottomBarView.ShadowSelected);
        // A negative index means no photo is selected, which closes the bar.
        collageView.setOnPhotoSelectListener(new CollageOperationView.OnPhotoSelectListener() {
            @Override
            public void onPhotoSelect(int index) {
                if (index < 0) {
                    hideSinglePicBar();
                } else {
                    showSinglePicBar();
                }
            }
        });
        // The loads finish in any order; the index passed along puts each bitmap in its own cell.
        for (int i = 0; i < uris.size(); i++) {
            loadPhoto(i, uris.get(i));
        }

        toolLayout = (FrameLayout) findViewById(R.id.tool_layout);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_layout);
        bottomBar = new BottomBarView(this);
        bottomBar.setShadowImage(BottomBarView.ShadowSelected);
        bottomBar.setBottomBarListener(new BottomBarView.BottomBarListener() {
            @Override
            public void onClick(BottomBarView.BottomBarBtns btns) {
                // Any tab first closes the single-photo bar and clears the selection.
                hideSinglePicBar();
                switch (btns) {
                    case TEMPLATE:
                        showTool(templateBar);
                        break;
                    case ADJUST:
                        // The adjust bar is kept and reused, while the blur and filter bars are
                        // rebuilt on each tap.
                        showTool(getAdjustBar());
                        break;
                    case SHADOW:
                        showShadow(!BottomBarView.ShadowSelected);
                        break;
                    case BLUR:
                        showTool(makeBgBar());
                        break;
                    case FLITER:
                        showTool(makeFilterBar());
                        break;
                    case FONT:
                        // The text layer is created once and added over the collage; each FONT tap
                        // shows a new edit bar for that same layer.
                        if (textView == null) {
                            textView = new InstaTextView(CollageActivity.this);
                            collageView.addView(textView);
                        }
                        showTool(textView.createEditBar());
                        break;
                    case STICKER:
                        // The pick is applied in onActivityResult once the sticker screen
                        // finishes.
                        startActivityForResult(new Intent(CollageActivity.this, StickerActivity.class), REQUEST_STICKER);
                        break;
                    default:
                        break;
                }
            }
        });
        bottomLayout.addView(bottomBar);
        // Built after templates is set, since it makes one icon per template; shown first, so the
        // template tab is open on entry.
        templateBar = makeTemplateBar();
        showTool(templateBar);

        // A touch that no view takes, outside the canvas and the bars, closes the photo bar.
        ((InterceptTouchRLayout) findViewById(R.id.root_layout)).setTouchEventCall(new InterceptTouchRLayout.TouchEventCall() {
            @Override
            public void onTouchEvent(MotionEvent ev) {
                // Only ACTION_DOWN counts, so the bar closes once per gesture.
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    hideSinglePicBar();
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSizeShareImage();
            }
        });
    }

    /**
     * The crop runs asynchronously; a bitmap that arrives after the screen started finishing is
     * not put in the collage.
     */
    private void loadPhoto(final int index, Uri uri) {
        AsyncBitmapCropExecute.asyncBitmapCrop(this, uri, SysConfig.getImageQuality(), new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                if (!isFinishing()) {
                    collageView.setImage(index, bitmap);
                }
            }
        });
    }

    /**
     * A new bar each time (the old one disposed), so its blur list shows the current cells.
     */
    private BgImageListView makeBgBar() {
        if (bgBar != null) {
            bgBar.dispose();
        }
        bgBar = new BgImageListView(this, collageView.getPuzzle());
        // The collage view itself handles background picks.
        bgBar.setBgItemClickListener(collageView);
        bgBar.setLoadingListener(loading);
        // A blurred bitmap from the bar becomes the collage's background drawable.
        bgBar.setClickBlurListener(blurred -> collageView.setBackground(new BitmapDrawable(getResources(), blurred)));
        return bgBar;
    }

    /**
     * A new bar each time (the old one disposed first, as both share the filters), its previews
     * made from the first photo; a pick filters all photos.
     */
    private FilterBarView2 makeFilterBar() {
        if (filterBar != null) {
            filterBar.dispose();
        }
        // The first photo may not have loaded yet; the bar then gets null instead of a thumbnail.
        Bitmap photo = collageView.getOriginalImage(0);
        // The bar recycles its preview source when disposed, so it gets a copy.
        filterBar = new FilterBarView2(this, photo == null || photo.isRecycled() ? null : ThumbnailUtils.extractThumbnail(photo, 125, 125));
        filterBar.setmListener(new FilterBarView2.OnFilterBarViewListener() {
            @Override
            public void resourceFilterChanged(WBRes res, String filterName, int count, int id) {
                // Only the filter type is used; the name, count and id are ignored, and every
                // photo gets the same filter.
                collageView.setFilter(((GPUFilterRes) res).getFilterType(), loading);
            }

            @Override
            public void onFilterBarDisappear() {
            }
        });
        return filterBar;
    }

    /**
     * Lays bitmap a quarter of the collage wide in its middle, on a sticker layer over the
     * photos; the selected sticker's button removes it.
     */
    private void addSticker(Bitmap bitmap) {
        // The sticker layer is created once, on the first sticker, and added over the photos. The
        // collage must already be laid out, since its width sets the sticker's scale and position.
        if (stickerView == null) {
            stickerView = new StickerCanvasView(this);
            stickerView.setStickerCallBack(new StickerStateCallback() {
                @Override
                public void editButtonClicked() {
                    // The sticker is taken before removal and its bitmap recycled after, because
                    // the layer owns each sticker's bitmap.
                    Sticker sticker = stickerView.getCurRemoveSticker();
                    stickerView.removeCurSelectedSticker();
                    sticker.getBitmap().recycle();
                }

                @Override
                public void stickerSelected(Sticker seletedItem) {
                }

                @Override
                public void noStickerSelected() {
                }

                @Override
                public void onDoubleClicked() {
                }

                @Override
                public void onImageDown(Sticker downItem) {
                }
            });
            collageView.addView(stickerView);
        }
        int w = collageView.getWidth();
        ImageSticker sticker = new ImageSticker(w);
        sticker.setBitmap(bitmap);
        // A quarter of the collage width: for a 1080 px wide collage and a 540 px bitmap, the
        // scale is 0.5, so the sticker is 270 px.
        float scale = w / 4f / bitmap.getWidth();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scale, scale);
        Matrix pan = new Matrix();
        // Centres the scaled bitmap: with the numbers above and a 1080 px height, both offsets are
        // (1080 - 270) / 2 = 405.
        pan.setTranslate((w - bitmap.getWidth() * scale) / 2, (collageView.getHeight() - bitmap.getHeight() * scale) / 2);
        stickerView.addSticker(sticker, new Matrix(), pan, scaleMatrix);
    }

    /**
     * The tool area holds at most one bar; null leaves it empty.
     */
    private void showTool(View tool) {
        toolLayout.removeAllViews();
        if (tool != null) {
            toolLayout.addView(tool);
        }
    }

    /**
     * One icon per template: its cells as light squares over the shadows; the first is chosen.
     */
    private HorizontalScrollView makeTemplateBar() {
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        LinearLayout row = new LinearLayout(this);
        scroll.addView(row);
        // Each icon lays out its template in a 55 or 60 dp square with 3 dp spacing, inside a 70
        // dp icon.
        int size = ScreenInfoUtil.dip2px(this, SysConfig.isMinScreen() ? 55 : 60);
        RectF rect = new RectF();
        for (int i = 0; i < templates.size(); i++) {
            IconCollageView icon = new IconCollageView(this);
            LayoutPuzzle puzzle = new LayoutPuzzle(templates.get(i).getJsonObject());
            puzzle.layout(size, size, ScreenInfoUtil.dip2px(this, 3));
            icon.setPuzzle(puzzle);
            for (ImageLayout layout : puzzle.getImageLayouts()) {
                layout.getShowLocationRect(rect);
                View cell = new View(this);
                cell.setBackgroundColor(Color.rgb(158, 195, 240));
                // Each cell becomes a coloured view placed by margins at its rounded laid-out
                // rectangle.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Math.round(rect.width()), Math.round(rect.height()));
                lp.leftMargin = Math.round(rect.left);
                lp.topMargin = Math.round(rect.top);
                cell.setLayoutParams(lp);
                icon.addView(cell);
            }
            icon.setShadowVisibility(BottomBarView.ShadowSelected ? View.INVISIBLE : View.VISIBLE);
            // The first icon starts selected to match the template onCreate opened.
            icon.setSelected(i == 0);
            final int index = i;
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTemplate(index);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenInfoUtil.dip2px(this, 70), ScreenInfoUtil.dip2px(this, 70));
            row.addView(icon, lp);
            icons.add(icon);
        }
        return scroll;
    }

    /**
     * The icon highlight moves and a new puzzle is built from the template's JSON.
     */
    private void selectTemplate(int index) {
        for (int i = 0; i < icons.size(); i++) {
            icons.get(i).setSelected(i == index);
        }
        collageView.setPuzzle(new LayoutPuzzle(templates.get(index).getJsonObject()));
    }

    /**
     * Built once, on first use, and seeded with the stored progress; the listener writes every
     * change back to the fields before applying it to the collage.
     */
    private AdjustBarView getAdjustBar() {
        if (adjustBar == null) {
            adjustBar = new AdjustBarView(this);
            adjustBar.setSeekBarInProgress(spacingProgress);
            adjustBar.setSeekRoundBarProgress(roundProgress);
            adjustBar.setSelectPaddingModel(!margin);
            adjustBar.setAdjustBarProgressListener(new AdjustBarView.AdjustBarInProgressListener() {
                @Override
                public void onProgressChanged(int inProgress) {
                    spacingProgress = inProgress;
                    collageView.setSpacing(inProgress / 2f);
                }

                @Override
                public void onRoundChanged(int roundProgress) {
                    CollageActivity.this.roundProgress = roundProgress;
                    // Rounding is the progress over 200, so 50 gives 0.25.
                    collageView.setRound(roundProgress / 200f);
                }

                /**
                 * select is the button's state before the click, which the click inverts.
                 */
                @Override
                public void onMarginModeChanged(boolean select) {
                    // For example, a click on an unselected button gives select false, so the
                    // spacing frames the collage; this matches setSelectPaddingModel(!margin)
                    // above.
                    margin = !select;
                    collageView.setMargin(margin);
                }
            });
        }
        return adjustBar;
    }

    /**
     * Keeps the collage and every template icon in step; BottomBarView.ShadowSelected is not
     * written here.
     */
    private void showShadow(boolean visible) {
        collageView.setShadowVisible(visible);
        for (IconCollageView icon : icons) {
            icon.setShadowVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Shows a fresh bar over the tab bar for the selected photo.
     */
    private void showSinglePicBar() {
        // Selecting another photo while the bar is open keeps the same bar, so there is at most
        // one.
        if (singlePicBar != null) {
            return;
        }
        singlePicBar = new SinglePicBarView(this);
        singlePicBar.setSinglePicListener(new SinglePicBarView.SinglePicListener() {
            @Override
            public void onClick(SinglePicBarView.SinglePicBtns id) {
                switch (id) {
                    case BREAK:
                        hideSinglePicBar();
                        break;
                    case REPLACE:
                        // Saved now because the selection can be cleared before the gallery
                        // returns.
                        replaceIndex = collageView.getSelected();
                        Intent intent = new Intent(CollageActivity.this, GalleryActivity.class);
                        intent.putExtra("start_activity_key", 2);
                        startActivityForResult(intent, REQUEST_REPLACE);
                        break;
                    case FLIP:
                        collageView.flipSelected(false);
                        break;
                    case MIRROR:
                        collageView.flipSelected(true);
                        break;
                    case ROTATE:
                        collageView.rotateSelected();
                        break;
                    case CIRCULAR:
                        collageView.toggleCircularSelected();
                        break;
                    case ZOOM_IN:
                        // 1.25 and 0.8 multiply to 1, so one zoom in and one zoom out restore the
                        // scale.
                        collageView.zoomSelected(1.25f);
                        break;
                    case ZOOM_OUT:
                        collageView.zoomSelected(0.8f);
                        break;
                }
            }
        });
        // Added after the tab bar in the same FrameLayout, so it is drawn on top of it.
        bottomLayout.addView(singlePicBar);
    }

    /**
     * The selection is cleared even when no bar is open, so every tab or empty touch deselects.
     */
    private void hideSinglePicBar() {
        if (singlePicBar != null) {
            bottomLayout.removeView(singlePicBar);
            singlePicBar = null;
        }
        collageView.clearSelection();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // replaceIndex is not reset after use; it is read again only on the next replace result.
        if (requestCode == REQUEST_REPLACE && resultCode == RESULT_OK && data != null && replaceIndex >= 0) {
            loadPhoto(replaceIndex, data.getData());
        } else if (requestCode == REQUEST_STICKER && data != null && StickerSwap.StickerList != null) {
            for (StickerImageRes res : StickerSwap.StickerList) {
                addSticker(res.getLocalImageBitmap());
                // The pick is recorded here, after it is added, so the history holds only stickers
                // that reached the collage.
                StickerHistory.getInstance(getApplicationContext()).addSticker(res);
            }
            // Emptied so a later result cannot add the same stickers again.
            StickerSwap.StickerList = null;
        }
    }

    /**
     * The share button: save, then share.
     */
    public void callSizeShareImage() {
        // The dialog stays up until one of the save callbacks dismisses it.
        showProcessDialog();
        toShareFolderImage();
    }

    /**
     * Saves the collage at the image quality into the app folder, then opens the share screen.
     */
    private void toShareFolderImage() {
        // The rendered bitmap is needed only for the write and is recycled in both save callbacks.
        final Bitmap resultBitmap = collageView.getResultBitmap(SysConfig.getImageQuality());
        SaveToSD.saveImage(this, resultBitmap, SaveDIR.APPDIR, Bitmap.CompressFormat.JPEG,
                new SaveDoneListener() {
                    @Override
                    public void onSavingException(Exception e) {
                        if (resultBitmap != null && !resultBitmap.isRecycled()) {
                            resultBitmap.recycle();
                        }
                        dismissProcessDialog();
                        Toast.makeText(CollageActivity.this, R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSaveDone(String file, Uri uri) {
                        if (resultBitmap != null && !resultBitmap.isRecycled()) {
                            resultBitmap.recycle();
                        }
                        dismissProcessDialog();
                        showShareFragment(uri);
                    }
                });
    }

    private void showShareFragment(Uri uri) {
        // With no uri the save produced nothing to share, so no screen opens.
        if (uri != null) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.setData(uri);
            intent.putExtra("save_poolen_flag", true);
            startActivity(intent);
        }
    }
}
