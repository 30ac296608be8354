/*
 * Builds a fixed catalogue of background choices, made of asset image entries and plain colour
 * entries, and serves it through the WBManager lookups. The private constructor fills the list
 * once, and getInstance hands out one shared manager, so every caller sees the same items in the
 * same order, found by position or by exact name.
 */
package mobi.garleTia.SnapPhoto.resource;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.garleTia.SnapPhoto.resource.res.BgColorImageRes;
import mobi.garleTia.SnapPhoto.resource.res.BgImageRes;

public class BgImageManager implements WBManager {

    private Context context;

    /**
     * The context is stored before any item is built because both builders copy this field into
     * each item; resList already exists here because field initializers run before the constructor
     * body.
     */
    private BgImageManager(Context context) {
        this.context = context;
        resList.add(initAssetItem("bg_blur", "backgrounds/icon/blur.png", ""));
        resList.add(initAssetItem("bg_2", "backgrounds/icon/img_bg_2.jpg", "backgrounds/icon/img_bg_2.jpg"));
        resList.add(initAssetItem("bg_3", "backgrounds/icon/img_bg_3.jpg", "backgrounds/icon/img_bg_3.jpg"));
        resList.add(initAssetItem("bg_1", "backgrounds/icon/img_bg_1.jpg", "backgrounds/icon/img_bg_1.jpg"));
        resList.add(initAssetItem("bg_while", Color.WHITE));
        resList.add(initAssetItem("bg_4", "backgrounds/icon/img_bg_4.jpg", "backgrounds/icon/img_bg_4.jpg"));
        resList.add(initAssetItem("bg_black", Color.parseColor("#373737")));
    }

    private static BgImageManager bgImageManager;

    /**
     * Only the first call's context is kept; once the instance exists, later arguments are
     * ignored.
     */
    public static BgImageManager getInstance(Context context) {
        if (bgImageManager == null) {
            bgImageManager = new BgImageManager(context);
        }
        return bgImageManager;
    }

    private List<WBRes> resList = new ArrayList<WBRes>();

    protected BgImageRes initAssetItem(String name, String iconName, String imageName) {
        BgImageRes item = new BgImageRes();
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(iconName);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageFileName(imageName);
        item.setImageType(WBRes.LocationType.ASSERT);
        return item;
    }

    /**
     * Colour entries are built as BgColorImageRes but returned as BgImageRes, so they share one
     * list type with image entries; only the colour is set, with no file names.
     */
    protected BgImageRes initAssetItem(String name, int color) {
        BgColorImageRes item = new BgColorImageRes();
        item.setContext(context);
        item.setName(name);
        item.setColor(color);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        return item;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int pos) {
        return resList.get(pos);
    }

    @Override
    public WBRes getRes(String name) {
        WBRes res = null;
        for (int i = 0; i < resList.size(); i++) {
            WBRes r = resList.get(i);
            if (r.getName().compareTo(name) == 0) {
                res = r;
                break;
            }

        }
        return res;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }

}
