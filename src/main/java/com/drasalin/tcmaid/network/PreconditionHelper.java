/*
 * Lets an activity hand off to a precondition activity and later resume its original launch.
 * createWrappedIntent targets activityClass and carries the current intent as an extra, and
 * launchWrappedIntent restarts that carried intent and finishes.
 */
package com.drasalin.tcmaid.network;

import android.app.Activity;
import android.content.Intent;

public class PreconditionHelper {
    public static Intent createWrappedIntent(Activity activity, Class activityClass) {
        // This key must match the one read in launchWrappedIntent.
        final String WRAPPED_INTENT_KEY = "PreconditionActivityHelper_wrappedIntent";
        Intent wrapperIntent = new Intent();
        wrapperIntent.setClass(activity, activityClass);
        Intent wrappedIntent = activity.getIntent();
        wrapperIntent.putExtra(WRAPPED_INTENT_KEY, wrappedIntent);
        return wrapperIntent;
    }

    public static void startAndFinish(Activity activity, Intent destinationIntent) {
        activity.startActivity(destinationIntent);
        // finish() runs after startActivity, so the calling activity leaves the back stack.
        activity.finish();
    }

    public static void launchWrappedIntent(Activity activity) {
        final String WRAPPED_INTENT_KEY = "PreconditionActivityHelper_wrappedIntent";
        // This is null when the starting intent carries no wrapped extra.
        Intent wrappedIntent = activity.getIntent().getParcelableExtra(WRAPPED_INTENT_KEY);
        activity.startActivity(wrappedIntent);
        activity.finish();
    }
}
