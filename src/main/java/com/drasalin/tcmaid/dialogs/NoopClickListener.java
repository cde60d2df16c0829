package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

// Dialog button listener that does nothing.
class NoopClickListener implements DialogInterface.OnClickListener {
   final AuricularAddFragment owner;

   NoopClickListener(AuricularAddFragment fragment) {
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
