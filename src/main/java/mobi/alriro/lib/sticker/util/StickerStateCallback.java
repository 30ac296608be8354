/*
 * Listener that a StickerCanvasView calls from its touch handling.
 */
package mobi.alriro.lib.sticker.util;

import mobi.alriro.lib.sticker.core.Sticker;

/**
 * What a StickerCanvasView reports about touches on its stickers.
 */
public interface StickerStateCallback {

    /** The selected sticker's button was pressed; getCurRemoveSticker gives that sticker. */
    void editButtonClicked();

    /**
     * Sent right after onImageDown with the same sticker, which is now the selected one.
     */
    void stickerSelected(Sticker seletedItem);

    /** A touch found no sticker. */
    void noStickerSelected();

    /** The selected sticker was tapped twice in quick succession. */
    void onDoubleClicked();

    /** A finger went down on this sticker. */
    void onImageDown(Sticker downItem);
}
