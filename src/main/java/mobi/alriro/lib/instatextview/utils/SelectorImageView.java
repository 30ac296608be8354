/*
 * Shows one of two asset images depending on the pressed state. The paths are set first. loadImage
 * decodes both into bitmaps owned by this view and builds a StateListDrawable from them;
 * releaseImage detaches and recycles them. loadImage can therefore run again after a path change.
 */
package mobi.alriro.lib.instatextview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView showing an image from assets, and another asset image while it is pressed. The
 * images are decoded by loadImage and freed by releaseImage.
 */
public class SelectorImageView extends ImageView {
    private String imgPath;
    private String imgPressedPath;
    private Bitmap image;
    private Bitmap pressedImage;

    public SelectorImageView(Context context) {
        super(context);
    }

    public SelectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setImgPressedPath(String imgPressedPath) {
        this.imgPressedPath = imgPressedPath;
    }

    public void loadImage() {
        // Freeing the old bitmaps first keeps a repeated load from leaving the earlier pair in
        // memory.
        releaseImage();
        image = decodeAsset(imgPath);
        pressedImage = decodeAsset(imgPressedPath);
        StateListDrawable drawable = new StateListDrawable();
        // The pressed state is added before the default because a StateListDrawable uses the first
        // matching entry, and the empty set matches every state.
        if (pressedImage != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed},
                    new BitmapDrawable(getResources(), pressedImage));
        }
        if (image != null) {
            drawable.addState(new int[]{}, new BitmapDrawable(getResources(), image));
        }
        setImageDrawable(drawable);
    }

    public void releaseImage() {
        // The drawable is detached before recycling so the view never draws a recycled bitmap.
        setImageDrawable(null);
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        if (pressedImage != null && !pressedImage.isRecycled()) {
            pressedImage.recycle();
        }
        image = null;
        pressedImage = null;
    }

    private Bitmap decodeAsset(String path) {
        // A null path, a missing asset or undecodable data gives null; with both images null the
        // drawable is empty.
        if (path == null) {
            return null;
        }
        try {
            InputStream in = getContext().getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
