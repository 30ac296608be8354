/*
 * Supplies eleven background entries, five flat colours followed by six asset images, through one
 * shared WBManager. The constant block records each entry's list index, so callers can pick one
 * with getRes(int) without searching by name. getInstance creates the manager on first use and
 * keeps that first context for every item.
 */
package mobi.garleTia.SnapPhoto.resource.manager;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.garleTia.SnapPhoto.resource.res.BgColorImageRes;
import mobi.garleTia.SnapPhoto.resource.res.BgImageRes;

public class ColorBgImageManager implements WBManager {
    /**
     * Each constant equals the position where the constructor adds the entry of the same name. For
     * example, bg_3 is 2, and getRes(bg_3) returns the #4285f4 colour item. Reordering the adds
     * changes what these constants select.
     */
    public final static int bg_1 = 0;
    public final static int bg_2 = 1;
    public final static int bg_3 = 2;
    public final static int bg_4 = 3;
    public final static int bg_5 = 4;
    public final static int bg_6 = 5;
    public final static int bg_7 = 6;
    public final static int bg_8 = 7;
    public final static int bg_9 = 8;
    public final static int bg_10 = 9;
    public final static int bg_11 = 10;

    private ColorBgImageManager(Context context) {
        // mContext is set before the list is filled because both builders read it.
        mContext = context;
        resList.add(initResItem("bg_1",Color.WHITE));
        resList.add(initResItem("bg_2",Color.BLACK));
        resList.add(initResItem("bg_3", Color.parseColor("#4285f4")));
        resList.add(initResItem("bg_4", Color.parseColor("#FF4081")));
        resList.add(initResItem("bg_5", Color.parseColor("#f8e71c")));

        resList.add(initAssetItem("bg_6", "backgrounds/icon/img_bg_5.jpg", "backgrounds/icon/img_bg_5.jpg"));
        resList.add(initAssetItem("bg_7", "backgrounds/icon/img_bg_6.jpg", "backgrounds/icon/img_bg_6.jpg"));
        
        resList.add(initAssetItem("bg_8", "backgrounds/icon/img_bg_1.jpg", "backgrounds/icon/img_bg_1.jpg"));
        resList.add(initAssetItem("bg_9", "backgrounds/icon/img_bg_2.jpg", "backgrounds/icon/img_bg_2.jpg"));
        resList.add(initAssetItem("bg_10", "backgrounds/icon/img_bg_3.jpg", "backgrounds/icon/img_bg_3.jpg"));
        resList.add(initAssetItem("bg_11", "backgrounds/icon/img_bg_4.jpg", "backgrounds/icon/img_bg_4.jpg"));
    }

    /**
     * This field is public, so outside code can read or replace it without going through
     * getInstance.
     */
    public static ColorBgImageManager colorBgImageManager;

    public static ColorBgImageManager getInstance(Context context) {
        if (colorBgImageManager == null) {
            colorBgImageManager = new ColorBgImageManager(context);
        }
        return colorBgImageManager;
    }

    private List<WBRes> resList = new ArrayList<WBRes>();
    private Context mContext;

    /**
     * Colour items get the RES icon location and no image location or file names. initAssetItem,
     * by contrast, marks both icon and image as assets.
     */
    private BgImageRes initResItem(String name, int color) {
        BgColorImageRes res = new BgColorImageRes();
        res.setContext(mContext);
        res.setName(name);
        res.setColor(color);
        res.setIconType(WBRes.LocationType.RES);
        return res;
    }

    protected BgImageRes initAssetItem(String name, String iconName, String imageName) {
        BgImageRes item = new BgImageRes();
        item.setContext(mContext);
        item.setName(name);
        item.setIconFileName(iconName);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageFileName(imageName);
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
