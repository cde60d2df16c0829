/*
 * Positive-button handler for ConfirmDialogFragment that chooses a call on the active settings
 * fragment by dialog type: 0 calls clearAndroidDataFolder, 1 resetSettingsTable, 4
 * onUseTabletDisplayChanged, and any other type only removes the dialog.
 */
package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class ConfirmOkListener implements DialogInterface.OnClickListener {
  final ConfirmDialogFragment dialog;

  ConfirmOkListener(ConfirmDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (this.dialog.getType() == 0) {
      try {
        SettingsFragment.ActiveSettingsFragment.clearAndroidDataFolder();
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (this.dialog.getType() == 1) {

      try {
        SettingsFragment.ActiveSettingsFragment.resetSettingsTable();
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if (this.dialog.getType() == 4) {
      try {
        SettingsFragment.ActiveSettingsFragment.onUseTabletDisplayChanged();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
    // Each call above catches its own exceptions, so removal is reached even when an action
    // throws.
    this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();

  }
}
