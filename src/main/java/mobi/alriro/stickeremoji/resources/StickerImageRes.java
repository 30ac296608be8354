/*
 * Builds the resource so the icon and the full image load from the same asset path, both with
 * LocationType.ASSERT.
 */
package mobi.alriro.stickeremoji.resources;

import android.content.Context;

import mobi.alriro.lib.resource.WBImageRes;

/**
 * A sticker image in the assets. Its name is its asset path and it is its own icon.
 */
public class StickerImageRes extends WBImageRes {

    public StickerImageRes(Context context, String assetPath) {
        setContext(context);
        setName(assetPath);
        setIconFileName(assetPath);
        setIconType(LocationType.ASSERT);
        setImageFileName(assetPath);
        setImageType(LocationType.ASSERT);
    }
}
