// Stand-in for Fabric (io.fabric:fabric), which no registry serves. with() logs the kits it is
// handed; no crash-reporting service is contacted.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric singleton;

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with " + context.getClass().getName() + ": kit " + kit.getClass().getName());
        }
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
