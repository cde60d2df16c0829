package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

// OK on the storage-permission notice: nothing to do, the image is not picked.
class PermissionDeniedClickListener implements DialogInterface.OnClickListener {
   final AuricularAddFragment owner;

   PermissionDeniedClickListener(AuricularAddFragment fragment) {
      this.owner = fragment;
   }

   /**
    * AlertDialog closes itself after a button click, so this empty body still dismisses the
    * dialog.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
