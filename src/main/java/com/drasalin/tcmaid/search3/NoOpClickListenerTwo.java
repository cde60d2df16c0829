/*
 * Dialog click listener holding an AuricularListFragment2 reference; its onClick does nothing and
 * the reference is never read here.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpClickListenerTwo
    implements DialogInterface.OnClickListener {

  final AuricularListFragment2 owner;

  NoOpClickListenerTwo(AuricularListFragment2 parent) {
    owner = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    // Nothing to do
  }
}
