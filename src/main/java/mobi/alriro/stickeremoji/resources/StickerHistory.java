/*
 * Names are held in memory as asset paths and written to preferences as one newline-joined string
 * after every add. getStickers turns each stored name back into a StickerImageRes. The shared
 * instance is rebuilt only when a different application context is passed in, which is also the
 * only time preferences are read.
 */
package mobi.alriro.stickeremoji.resources;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.lib.sysutillib.PreferencesUtil;

/**
 * The recently used stickers, newest first, at most MAX_COUNT, without repeats. They are kept in
 * preferences, so they survive a restart; the list is read once, when the instance is made.
 */
public class StickerHistory {

    private static final String FILE = "sticker_history";
    private static final String KEY = "recent";
    private static final int MAX_COUNT = 12;

    private static StickerHistory instance;

    private Context context;
    private List<String> names = new ArrayList<String>();

    /** One history per application. */
    public static StickerHistory getInstance(Context context) {
        // Within one process the application context stays the same, so the list is read from
        // preferences once and then reused.
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new StickerHistory(app);
        }
        return instance;
    }

    private StickerHistory(Context context) {
        this.context = context;
        String saved = PreferencesUtil.get(context, FILE, KEY);
        if (!TextUtils.isEmpty(saved)) {
            // Splitting on "\n" undoes the join in addSticker, so a name containing a newline
            // would come back as two names.
            names.addAll(Arrays.asList(saved.split("\n")));
        }
    }

    /** Puts the sticker first, dropping its older place and the oldest past MAX_COUNT. */
    public void addSticker(StickerImageRes res) {
        // remove(Object) drops the first equal name; since names are never repeated, that is its
        // only place.
        names.remove(res.getName());
        names.add(0, res.getName());
        // For example, with 12 names a new sticker makes 13, and the oldest, last one is dropped.
        while (names.size() > MAX_COUNT) {
            names.remove(names.size() - 1);
        }
        PreferencesUtil.save(context, FILE, KEY, TextUtils.join("\n", names));
    }

    /**
     * Each call makes new StickerImageRes objects from the stored names.
     */
    public List<StickerImageRes> getStickers() {
        List<StickerImageRes> list = new ArrayList<StickerImageRes>();
        for (String name : names) {
            list.add(new StickerImageRes(context, name));
        }
        return list;
    }
}
