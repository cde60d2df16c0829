/*
 * Reports whether the device's active network is both available and connected, through one shared
 * instance. getInstance stores the given context in a static field, but isConnected queries the
 * context passed to it and caches its answer in connected.
 */
package com.drasalin.tcmaid.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityChecker {

  private static ConnectivityChecker instance = new ConnectivityChecker();
  static Context appContext;
  ConnectivityManager connectivityManager;
  boolean connected = false;

  public static ConnectivityChecker getInstance(Context ctx) {
    appContext = ctx;
    return instance;
  }

  public boolean isConnected(Context context) {
    try {
      connectivityManager  = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

      connected = networkInfo != null && networkInfo.isAvailable() &&
              networkInfo.isConnected();
      return connected;
    }
    catch (Exception e) {
      System.out.println("CheckConnectivity Exception: " + e.getMessage());
      Log.v("connectivity", e.toString());
    }
    // Any exception, such as a null manager, ends up here and returns the last computed result,
    // which starts as false.
    return connected;
  }
} // class ConnectivityChecker
