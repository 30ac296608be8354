/*
 * Keeps the three most recent watermark texts in the watermark_cache preferences under cache1 to
 * cache3, newest first. put shifts each existing entry down one slot and writes the new text to
 * cache1, so the old cache3 value is dropped. getList returns the entries that are present, in
 * that order. put does no duplicate check.
 */
package mobi.garleTia.SnapPhoto.watermark;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.garleTia.SnapPhoto.application.QuickSquareNewApplication;

public class WatermarkCache {
    public static void put(String cache){
        String cache1 = PreferencesUtil.get(QuickSquareNewApplication.context, "watermark_cache", "cache1");
        if(cache1 != null){
            String cache2 = PreferencesUtil.get(QuickSquareNewApplication.context, "watermark_cache", "cache2");
            if(cache2 != null){
                // A slot is only shifted when it is present, so with just cache1 set, a put leaves
                // cache3 unset.
                PreferencesUtil.save(QuickSquareNewApplication.context, "watermark_cache", "cache3", cache2);
            }

            PreferencesUtil.save(QuickSquareNewApplication.context, "watermark_cache", "cache2", cache1);
        }
        PreferencesUtil.save(QuickSquareNewApplication.context, "watermark_cache", "cache1", cache);
    }

    public static List<String> getList(){
        List<String> cacheList = new ArrayList<String>();

        String cache = PreferencesUtil.get(QuickSquareNewApplication.context, "watermark_cache", "cache1");
        if(cache!=null){
            cacheList.add(cache);
        }
        cache = PreferencesUtil.get(QuickSquareNewApplication.context, "watermark_cache", "cache2");
        if(cache != null){
            cacheList.add(cache);
        }
        cache = PreferencesUtil.get(QuickSquareNewApplication.context, "watermark_cache", "cache3");
        if(cache != null){
            cacheList.add(cache);
        }

        return cacheList;
    }
}
