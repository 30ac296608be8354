/*
 * Offers thirteen corner mark shapes, each an asset icon paired with a full asset image, from one
 * shared instance created on the first getSingletManager call. Besides the WBManager position and
 * name lookups, getResIndex maps an item back to its position. A caller holding a CornerMarkRes
 * can use it to find where that item sits in the list.
 */
package mobi.garleTia.SnapPhoto.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.garleTia.SnapPhoto.resource.res.CornerMarkRes;

public class CornerMarkShapeManager implements WBManager {

    private Context context;

    /**
     * All thirteen entries share the name "shape_1", so they can only be told apart by position.
     * getRes("shape_1") always returns the first one, the mark01 item. File numbers jump from 08
     * to 10, so index 8 holds mark10.
     */
    private CornerMarkShapeManager(Context context) {
        this.context = context;
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark01_icon.png", "corner_mark/mark01.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark02_icon.png", "corner_mark/mark02.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark03_icon.png", "corner_mark/mark03.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark04_icon.png", "corner_mark/mark04.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark05_icon.png", "corner_mark/mark05.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark06_icon.png", "corner_mark/mark06.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark07_icon.png", "corner_mark/mark07.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark08_icon.png", "corner_mark/mark08.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark10_icon.png", "corner_mark/mark10.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark11_icon.png", "corner_mark/mark11.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark12_icon.png", "corner_mark/mark12.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark13_icon.png", "corner_mark/mark13.png"));
        resList.add(initAssetItem(context, "shape_1", "corner_mark/mark14_icon.png", "corner_mark/mark14.png"));

    }

    private static CornerMarkShapeManager cManager;

    public static CornerMarkShapeManager getSingletManager(Context context) {
        if (cManager == null) {
            cManager = new CornerMarkShapeManager(context);
        }
        return cManager;
    }

    private List<WBRes> resList = new ArrayList<WBRes>();

    /**
     * The item's context comes from the field assigned in the constructor; icon and image are both
     * marked as asset files.
     */
    protected CornerMarkRes initAssetItem(Context cotext, String name, String iconName, String imageName) {
        CornerMarkRes item = new CornerMarkRes();
        item.setContext(context);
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

    /**
     * Delegates to List.indexOf, which returns -1 when the item is not in this list.
     */
    public int getResIndex(CornerMarkRes res) {
        return resList.indexOf(res);
    }

}
