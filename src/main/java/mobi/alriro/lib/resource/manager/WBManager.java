/*
 * A lookup contract over resource lists: a count, access by position or by name, and a name check.
 */
package mobi.alriro.lib.resource.manager;

import mobi.alriro.lib.resource.WBRes;

/**
 * A list of resources reachable by position or by name.
 */
public interface WBManager {
    int getCount();

    WBRes getRes(int pos);

    WBRes getRes(String name);

    boolean isRes(String name);
}
