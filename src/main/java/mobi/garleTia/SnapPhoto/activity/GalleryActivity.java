package mobi.garleTia.SnapPhoto.activity;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.garleTia.SnapPhoto.R;
import mobi.garleTia.SnapPhoto.utils.IconBitmapPool;

/**
 * The device's photos in a grid, newest first. start_activity_key 1 picks photos for a collage,
 * up to the largest template's photo count, and Next opens the collage with them in picking
 * order; any other key picks one photo and returns it as the result's data.
 */
public class GalleryActivity extends FragmentActivityTemplate {

    private final ArrayList<Uri> photos = new ArrayList<>();
    private final ArrayList<Uri> picks = new ArrayList<>();
    /**
     * Every view the grid has made, shown or kept for reuse.
     */
    private final ArrayList<ImageView> views = new ArrayList<>();
    private boolean collage;
    private int maxPicks;
    private GridView grid;
    private TextView countText;
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        collage = getIntent().getIntExtra("start_activity_key", 0) == 1;
        maxPicks = CollageActivity.getMaxPhotoCount(this);
        itemSize = ScreenInfoUtil.screenWidth(this) / 4;
        queryPhotos();

        countText = (TextView) findViewById(R.id.gallery_count);
        findViewById(R.id.btn_next).setVisibility(collage ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!picks.isEmpty()) {
                    Intent intent = new Intent(GalleryActivity.this, CollageActivity.class);
                    intent.putParcelableArrayListExtra("uris", picks);
                    startActivity(intent);
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        grid = (GridView) findViewById(R.id.gallery_grid);
        grid.setAdapter(new PhotoAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickPhoto(photos.get(position));
            }
        });
        showCount();
    }

    /**
     * Every image of the external media store, newest first.
     */
    private void queryPhotos() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.MIME_TYPE + " LIKE ?",
                new String[]{"image/%"}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                photos.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * A collage pick toggles the photo, while fewer than maxPicks are picked; a single pick
     * returns at once.
     */
    private void clickPhoto(Uri uri) {
        if (!collage) {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
            return;
        }
        if (picks.contains(uri)) {
            picks.remove(uri);
        } else if (picks.size() < maxPicks) {
            picks.add(uri);
        }
        showCount();
        ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
    }

    private void showCount() {
        countText.setText(collage ? picks.size() + "/" + maxPicks : "");
    }

    /**
     * Shows the thumbnail of the view's Uri (its tag) when it comes, if the view still shows that
     * Uri. When the pool was full it has recycled every thumbnail it gave out: they are taken off
     * every view, and the shown ones ask again.
     */
    private void loadThumb(final ImageView view) {
        final Uri uri = (Uri) view.getTag();
        if (IconBitmapPool.getSingleton().getBitmap(this, uri, new OnBitmapCropListener() {
            @Override
            public void onBitmapCropFinish(Bitmap bitmap) {
                if (uri.equals(view.getTag()) && bitmap != null && !bitmap.isRecycled()) {
                    view.setImageBitmap(bitmap);
                }
            }
        })) {
            for (ImageView made : views) {
                made.setImageDrawable(null);
            }
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView child = (ImageView) grid.getChildAt(i);
                if (child != view) {
                    loadThumb(child);
                }
            }
            loadThumb(view);
        }
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Picked photos are tinted.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(GalleryActivity.this);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
                views.add(view);
            }
            Uri uri = photos.get(position);
            view.setColorFilter(picks.contains(uri) ? 0x883a7bd5 : 0);
            if (!uri.equals(view.getTag()) || view.getDrawable() == null) {
                view.setTag(uri);
                view.setImageDrawable(null);
                loadThumb(view);
            }
            return view;
        }
    }
}
