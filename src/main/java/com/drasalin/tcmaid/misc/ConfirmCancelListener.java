/*
 * Negative-button handler for ConfirmDialogFragment that reports the dialog's type to the active
 * settings fragment and then removes the dialog fragment.
 */
package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
  final ConfirmDialogFragment dialog;

  ConfirmCancelListener(ConfirmDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

    // A throwing or null callback target is only printed, so the removal below still runs.
    try {
      SettingsFragment.ActiveSettingsFragment.onDialogResult(this.dialog.getType());
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();

  }
}
