// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics 2.x), which no registry
// serves: the kit whose core takes the app's keys and caught exceptions; see CrashlyticsCore.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    private static Crashlytics instance;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public Crashlytics() {
        if (instance == null) {
            instance = this;
        }
    }

    public static synchronized Crashlytics getInstance() {
        return instance != null ? instance : new Crashlytics();
    }
}
