// Stand-in for Fabric (io.fabric.sdk.android), which starts the Crashlytics kits. It does no
// network; starting only logs.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private Fabric() {
    }

    /**
     * Starts the given kits; here it only logs them.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }
}
