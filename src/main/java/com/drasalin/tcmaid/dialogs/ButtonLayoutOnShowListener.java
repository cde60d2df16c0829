package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;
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

   /**
    * This runs on show because the dialog's button views are only laid out by then.
    */
   @Override
   public void onShow(DialogInterface shownDialog) {
      try {
         LinearLayout buttonBar = (LinearLayout)this.dialog.getButton(-1).getParent();
         if(buttonBar != null) {
            // 1 is LinearLayout.VERTICAL and 8388613 is Gravity.END.
            buttonBar.setOrientation(1);
            buttonBar.setGravity(8388613);
         }
      } catch (Exception e) {
      }

   }
}
