/*
 * Lists nineteen GPU filter presets, a no-filter entry followed by eighteen tone filters, each
 * shown with a white text label. They are served as one shared WBManager that getSingletManager
 * creates on first use. dispose walks every entry and calls that filter's own dispose.
 */
package mobi.garleTia.SnapPhoto.resource.manager;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

public class FilterArtManager implements WBManager {

    private Context mContext;
    /**
     * Typed as GPUFilterRes so dispose can call each filter's own method, while getRes still
     * returns the items as WBRes.
     */
    private List<GPUFilterRes> resList = new ArrayList<GPUFilterRes>();

    private FilterArtManager(Context context) {
        mContext = context;
        // Index 0 is the NOFILTER entry labelled "-". Names f1 to f18 sit at the index matching
        // their number, with labels A1 to A18, so getRes(5) and getRes("f5") return the same item,
        // labelled "A5".
        resList.add(initAssetItem("f0", GPUFilterType.NOFILTER, "-"));
        resList.add(initAssetItem("f1", GPUFilterType.TONE_YOUNG, "A1"));
        resList.add(initAssetItem("f2", GPUFilterType.TONE_WARM, "A2"));
        resList.add(initAssetItem("f3", GPUFilterType.TONE_NATURAL, "A3"));

        resList.add(initAssetItem("f4", GPUFilterType.TONE_ROMANCE, "A4"));
        resList.add(initAssetItem("f5", GPUFilterType.TONE_PURE, "A5"));
        resList.add(initAssetItem("f6", GPUFilterType.TONE_TIME, "A6"));
        resList.add(initAssetItem("f7", GPUFilterType.TONE_MORNING, "A7"));
        resList.add(initAssetItem("f8", GPUFilterType.TONE_ONCE, "A8"));
        resList.add(initAssetItem("f9", GPUFilterType.TONE_CUPCAKE, "A9"));
        resList.add(initAssetItem("f10", GPUFilterType.TONE_FROYO, "A10"));
        resList.add(initAssetItem("f11", GPUFilterType.TONE_ECLAIR, "A11"));
        resList.add(initAssetItem("f12", GPUFilterType.TONE_APPLE, "A12"));
        resList.add(initAssetItem("f13", GPUFilterType.TONE_CHERRY, "A13"));
        resList.add(initAssetItem("f14", GPUFilterType.TONE_COCONUT, "A14"));
        resList.add(initAssetItem("f15", GPUFilterType.TONE_PINK, "A15"));
        resList.add(initAssetItem("f16", GPUFilterType.TONE_YELLOW, "A16"));
        resList.add(initAssetItem("f17", GPUFilterType.TONE_HULK, "A17"));
        resList.add(initAssetItem("f18", GPUFilterType.TONE_BLUE, "A18"));
    }

    private static FilterArtManager bManager;

    public static FilterArtManager getSingletManager(Context context) {
        if (bManager == null) {
            bManager = new FilterArtManager(context);
        }
        return bManager;
    }

    /**
     * Each item uses the FILTERED icon location, has text display switched on and white text, and
     * shows the given label.
     */
    protected GPUFilterRes initAssetItem(String name, GPUFilterType filterType, String showText) {
        GPUFilterRes item = new GPUFilterRes();
        item.setContext(mContext);
        item.setName(name);
        item.setIconType(WBRes.LocationType.FILTERED);
        item.setFilterType(filterType);
        item.setIsShowText(true);
        item.setTextColor(Color.WHITE);
        item.setShowText(showText);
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


    private String strValue;

    /**
     * Calls dispose on every filter but does not clear the list or reset the shared instance.
     */
    public void dispose() {
        if (resList != null) {
            for (GPUFilterRes filter : resList) {
                filter.dispose();
            }
        }
    }
}
