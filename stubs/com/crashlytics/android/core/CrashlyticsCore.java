// Stand-in for CrashlyticsCore (com.crashlytics.sdk.android:crashlytics-core), which no registry
// serves. It logs what it is handed with android.util.Log instead of sending a crash report.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {
    private static final String TAG = "Crashlytics";

    public void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    public void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
