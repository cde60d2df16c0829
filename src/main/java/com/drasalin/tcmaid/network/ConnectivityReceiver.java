/*
 * Broadcast receiver that, on each broadcast, looks up the ConnectivityManager and reads the
 * active network info without keeping or acting on it.
 */
package com.drasalin.tcmaid.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class ConnectivityReceiver
    extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    ConnectivityManager mConnectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    mConnectivityManager.getActiveNetworkInfo();
  } // onReceive(Context context, Intent intent)
}
