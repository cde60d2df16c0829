/*
 * DialogCallback that writes an info log entry each time a dialog result arrives and takes no
 * other action; the stored fragment is not used.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.util.Log;

import com.drasalin.tcmaid.subclass.DialogCallback;

class DismissLogListener implements DialogCallback {
    final LinearPointsFragment fragment;
    DismissLogListener(LinearPointsFragment linearPointsFragment) {
        fragment = linearPointsFragment;
    }

    @Override
    public void onDialogResult(DialogInterface dialog) {
        Log.i("FragDlg:closeListener", "Dismiss Dialog");
    }
}
