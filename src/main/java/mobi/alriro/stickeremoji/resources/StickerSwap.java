/*
 * A static slot, so the list stays from pick until a reader sets it to null.
 */
package mobi.alriro.stickeremoji.resources;

import java.util.List;

/**
 * Hands the stickers picked in StickerActivity to the screen that started it, which clears it.
 */
public class StickerSwap {
    public static List<StickerImageRes> StickerList;
}
