/*
 * Handler that ignores the click; an AlertDialog button bound to it simply dismisses the dialog.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.DialogInterface;

// Dialog button listener that does nothing.
class IgnoreClickListener2 implements DialogInterface.OnClickListener {
   final AddPointFragment owner;

   IgnoreClickListener2(AddPointFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }
}
