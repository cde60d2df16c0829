/*
 * Callback handed the dialog whose result is being reported.
 */
package com.drasalin.tcmaid.subclass;

import android.content.DialogInterface;

public interface DialogCallback {
    void onDialogResult(DialogInterface dialog);
}
