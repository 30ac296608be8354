/*
 * Pairs a sticker with the matrices that place it; getMatrix combines them on each call.
 */
package mobi.alriro.lib.sticker.core;

import android.graphics.Matrix;

/**
 * A sticker on a canvas with its three transforms. A bitmap point is scaled first, then rotated,
 * then panned; gestures change the pan transform, so it holds the latest place, turn and size.
 */
public class StickerRenderable {

    private Sticker sticker;
    private Matrix rotateTransform;
    private Matrix panTransform;
    private Matrix scaleTransform;

    public StickerRenderable(Sticker sticker, Matrix rotate, Matrix pan, Matrix scale) {
        this.sticker = sticker;
        // Copies are taken, so later changes to the caller's matrices do not move the sticker.
        rotateTransform = new Matrix(rotate);
        panTransform = new Matrix(pan);
        scaleTransform = new Matrix(scale);
    }

    public Sticker getSticker() {
        return sticker;
    }

    /** The pan transform itself, so changes to it move the sticker. */
    public Matrix lastPanTransform() {
        return panTransform;
    }

    /** Maps the sticker's bitmap to canvas coordinates. */
    public Matrix getMatrix() {
        // A new matrix is built on each call. With scale 2, a 90 degree rotation and a pan of
        // (100, 0), bitmap point (1, 0) becomes (2, 0), then (0, 2), then (100, 2).
        Matrix m = new Matrix(scaleTransform);
        m.postConcat(rotateTransform);
        m.postConcat(panTransform);
        return m;
    }
}
