/*
 * Dialog callback, kept with its BaseFragment, that only writes an info-level log entry tagged
 * "FragDlg:closeListener" when the dialog result arrives.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;
import android.util.Log;

import com.drasalin.tcmaid.subclass.DialogCallback;

class DialogDismissLogListener implements DialogCallback {
    final BaseFragment fragment;

    DialogDismissLogListener (BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogResult(DialogInterface dialog) {
        Log.i ("FragDlg:closeListener", "Dismiss Dialog");
    }
}
