/*
 * onCreate builds both lists once: a row of icon views from StickerHistory, and a grid whose
 * adapter makes an icon view for each sticker found in the assets folder. A tap on either goes to
 * pick. pick passes the sticker through the static StickerSwap slot, not through the returned
 * Intent, so the Intent only signals that a pick was made.
 */
package mobi.alriro.stickeremoji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;
import mobi.garleTia.SnapPhoto.R;

/**
 * The sticker picker: the recent stickers in a row above all stickers (the images in the assets'
 * stickers folder) in a grid. A pick puts that sticker in StickerSwap.StickerList and returns
 * RESULT_OK with an Intent; back returns without one. The caller records the pick in
 * StickerHistory.
 */
public class StickerActivity extends FragmentActivityTemplate {

    /**
     * Asset folder listed for the grid; each sticker's name becomes this folder, "/" and the file
     * name, the same form StickerHistory stores.
     */
    private static final String FOLDER = "stickers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        findViewById(R.id.sticker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 64 dp, for example 128 px at density 2; used for both the row and the grid cells.
        final int size = ScreenInfoUtil.dip2px(this, 64);
        LinearLayout recentLayout = (LinearLayout) findViewById(R.id.sticker_recent_layout);
        // The history is read only here, so picks made in this session change the row only when
        // the screen is opened again.
        for (final StickerImageRes res : StickerHistory.getInstance(this).getStickers()) {
            ImageView image = iconView(res, size);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(res);
                }
            });
            recentLayout.addView(image, new LinearLayout.LayoutParams(size, size));
        }

        final List<StickerImageRes> stickers = new ArrayList<StickerImageRes>();
        try {
            // File names are sorted so the grid shows stickers in name order; if listing fails the
            // grid is simply empty.
            String[] files = getAssets().list(FOLDER);
            Arrays.sort(files);
            for (String file : files) {
                stickers.add(new StickerImageRes(this, FOLDER + "/" + file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        GridView grid = (GridView) findViewById(R.id.sticker_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return stickers.size();
            }

            @Override
            public Object getItem(int position) {
                return stickers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every bind builds a new ImageView and loads its icon
                // again.
                ImageView image = iconView(stickers.get(position), size);
                image.setLayoutParams(new AbsListView.LayoutParams(size, size));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(stickers.get(position));
            }
        });
    }

    /**
     * The padding is an eighth of the size, for example 16 px on a 128 px icon; FIT_CENTER keeps
     * the sticker's aspect inside the padded square.
     */
    private ImageView iconView(StickerImageRes res, int size) {
        ImageView image = new ImageView(this);
        int pad = size / 8;
        image.setPadding(pad, pad, pad, pad);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(res.getIconBitmap());
        return image;
    }

    /**
     * Always a fresh one-item list replaces whatever was in the slot. Back finishes without
     * setResult, so the caller receives no Intent, and that is how it tells a pick from a cancel.
     */
    private void pick(StickerImageRes res) {
        List<StickerImageRes> list = new ArrayList<StickerImageRes>();
        list.add(res);
        StickerSwap.StickerList = list;
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
