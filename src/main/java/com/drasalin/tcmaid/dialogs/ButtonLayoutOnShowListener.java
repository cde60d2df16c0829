/*
 * Runs once the dialog appears and turns the bar that holds the positive button into a vertical,
 * end-aligned column, so the dialog's buttons stack one per row instead of sharing a row.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

// Stacks the dialog's buttons vertically, aligned to the end, once it is shown.
class ButtonLayoutOnShowListener implements DialogInterface.OnShowListener {
   final MultiChoiceDialogFragment dialogFragment;
   final AlertDialog dialog;

   ButtonLayoutOnShowListener(MultiChoiceDialogFragment fragment, AlertDialog alertDialog) {
      this.dialogFragment = fragment;
      this.dialog = alertDialog;
   }

   @Override
   public void onShow(DialogInterface shownDialog) {
      // Buttons exist only after the dialog is shown, so this happens here; a missing positive
      // button or a parent that is not a LinearLayout throws, is swallowed, and the default layout
      // stays.
      try {
         LinearLayout buttonBar = (LinearLayout)this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
         if(buttonBar != null) {
            buttonBar.setOrientation(LinearLayout.VERTICAL);
            buttonBar.setGravity(Gravity.END);
         }
      } catch (Exception e) {
      }

   }
}
