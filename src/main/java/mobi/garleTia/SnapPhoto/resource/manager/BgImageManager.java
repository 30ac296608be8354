/*
 * Holds the ordered background options for this package: asset patterns, icon-only entries, one
 * two-colour gradient and two solid colours. The private constructor builds all sixteen items
 * once, and getSingletManager returns the shared instance, keeping the context from its first
 * call. Callers read entries by index through getCount and getRes(int), or by exact name through
 * getRes(String).
 */
package mobi.garleTia.SnapPhoto.resource.manager;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.garleTia.SnapPhoto.resource.res.BgColorImageRes;
import mobi.garleTia.SnapPhoto.resource.res.BgGradImageRes;
import mobi.garleTia.SnapPhoto.resource.res.BgImageRes;

public class BgImageManager implements WBManager {

    private Context context;

    /**
     * Names skip some numbers, so positions and suffixes do not line up: "bg_4" sits at index 8
     * and "bg_9" at index 12. Code that stores an index must not assume it equals the name's
     * number. The context field is set first because every builder reads it.
     */
    private BgImageManager(Context context) {
        this.context = context;
        resList.add(initAssetItem(context, "bg_1", "bg/icons/iconPattern01.png", "bg/Pattern01.jpg"));
        resList.add(initAssetItem(context, "bg_2", "bg/icons/iconPattern02.png", "bg/Pattern02.jpg"));
        resList.add(initAssetItem(context, "bg_3", "bg/icons/img_blur0.png", "bg/Pattern03.jpg"));

        resList.add(initAssetItem(context, "bg_double_blur", "bg/icons/img_double_blur.png", ""));

        resList.add(initAssetItem(context, "bg_mosaic", "bg/icons/img_pixel.png", ""));

        resList.add(initAssetItem(context, "bg_grad", "bg/icons/img_grad.png", Color.BLUE, Color.RED));

        resList.add(initAssetItem(context, "bg_color_1", Color.rgb(234, 239, 245)));
        resList.add(initAssetItem(context, "bg_color_2", Color.rgb(217, 179, 160)));

        resList.add(initAssetItem(context, "bg_4", "bg/Pattern09.png", "bg/Pattern09.png"));
        resList.add(initAssetItem(context, "bg_5", "bg/Pattern10.png", "bg/Pattern10.png"));
        resList.add(initAssetItem(context, "bg_6", "bg/Pattern11.png", "bg/Pattern11.png"));
        resList.add(initAssetItem(context, "bg_7", "bg/Pattern12.png", "bg/Pattern12.png"));


        resList.add(initAssetItem(context, "bg_9", "bg/Pattern13.png", "bg/Pattern13.png"));
        resList.add(initAssetItem(context, "bg_12", "bg/Pattern14.png", "bg/Pattern14.png"));
        resList.add(initAssetItem(context, "bg_13", "bg/Pattern15.png", "bg/Pattern15.png"));
        resList.add(initAssetItem(context, "bg_14", "bg/Pattern16.png", "bg/Pattern16.png"));
    }

    private static BgImageManager bManager;

    public static BgImageManager getSingletManager(Context context) {
        if (bManager == null) {
            bManager = new BgImageManager(context);
        }
        return bManager;
    }

    private List<WBRes> resList = new ArrayList<WBRes>();

    /**
     * Each builder sets the item's context from the field assigned at the top of the constructor,
     * not from its own first argument.
     */
    protected BgImageRes initAssetItem(Context cotext, String name, String iconName, String imageName) {
        BgImageRes item = new BgImageRes();
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(iconName);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageFileName(imageName);
        item.setImageType(WBRes.LocationType.ASSERT);
        return item;
    }

    protected BgImageRes initAssetItem(Context cotext, String name, int color) {
        BgColorImageRes item = new BgColorImageRes();
        item.setContext(context);
        item.setName(name);
        item.setColor(color);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        return item;
    }

    /**
     * The gradient entry carries an icon file and two colours but no image file name; the one
     * built here runs from blue to red.
     */
    protected BgImageRes initAssetItem(Context cotext, String name, String iconPath, int color1, int color2) {
        BgGradImageRes item = new BgGradImageRes();
        item.setContext(context);
        item.setName(name);
        item.setColor1(color1);
        item.setColor2(color2);
        item.setIconFileName(iconPath);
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
