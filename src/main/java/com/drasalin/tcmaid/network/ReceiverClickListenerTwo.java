/*
 * Dialog click listener holding a ConnectivityReceiver reference; its onClick does nothing and the
 * reference is never read here.
 */
package com.drasalin.tcmaid.network;

import android.content.DialogInterface;

class ReceiverClickListenerTwo
    implements DialogInterface.OnClickListener {

  final ConnectivityReceiver owner;

  ReceiverClickListenerTwo(ConnectivityReceiver parent) {
    owner = parent;
  }

  @Override
  public void onClick(DialogInterface dialog, int item) {
    // Nothing to do
  }
}
