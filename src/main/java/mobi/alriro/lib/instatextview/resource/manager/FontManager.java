/*
 * Builds a fixed list of asset fonts once per instance and serves it by position.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.instatextview.resource.FontRes;

/**
 * The fonts offered for texts, in a fixed order; each is a font file under assets/fonts/.
 */
public class FontManager {
    private List<FontRes> resList = new ArrayList<FontRes>();

    public FontManager() {
        // getRes positions follow this add order, from 0 to getCount() - 1; any other index makes
        // the list throw.
        resList.add(new FontRes("fonts/mono_oblique.ttf"));
        resList.add(new FontRes("fonts/serif_condensed_italic.ttf"));
        resList.add(new FontRes("fonts/mono_bold.ttf"));
    }

    public int getCount() {
        return resList.size();
    }

    public FontRes getRes(int i) {
        return resList.get(i);
    }
}
