/*
 * Dialog callback that writes one info log line when a result arrives and does nothing else; the
 * owning PointsListFragment is kept in a field.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.util.Log;

import com.drasalin.tcmaid.subclass.DialogCallback;

class DismissLogListener implements DialogCallback {

    final PointsListFragment owner;

    DismissLogListener(PointsListFragment pointsListFragment) {
        owner =  pointsListFragment;
    }

    @Override
    public void onDialogResult(DialogInterface dialog) {
        Log.i("FragDlg:closeListener", "Dismiss Dialog");
    }
}
