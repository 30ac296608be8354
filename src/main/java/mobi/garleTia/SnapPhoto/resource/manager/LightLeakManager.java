package mobi.garleTia.SnapPhoto.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;

/**
 * The light leaks: each entry's icon and overlay image are assets; the overlay is screened over
 * the photo, so its black parts leave the photo as it is.
 */
public class LightLeakManager implements WBManager {

    private List<GPUFilterRes> resList = new ArrayList<GPUFilterRes>();

    public LightLeakManager(Context context) {
        for (int i = 1; i <= 5; i++) {
            GPUFilterRes item = new GPUFilterRes();
            item.setContext(context);
            item.setName("leak" + i);
            item.setIconFileName("lightleak/icons/leak" + i + ".png");
            item.setIconType(WBRes.LocationType.ASSERT);
            item.setImageFileName("lightleak/leak" + i + ".png");
            item.setImageType(WBRes.LocationType.ASSERT);
            resList.add(item);
        }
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
        for (GPUFilterRes r : resList) {
            if (r.getName().equals(name)) {
                return r;
            }
        }
        return null;
    }

    @Override
    public boolean isRes(String name) {
        return false;
    }
}
