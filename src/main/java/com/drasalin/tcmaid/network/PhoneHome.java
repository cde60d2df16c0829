/*
 * Builds a registration query from device and app details, sends it as a POST to a configured URL,
 * and reads a status number out of the HTML reply. phoneHome2 fills the shared url and
 * statusMarker fields first. With fork set, the paired PhoneHomeThread reads those fields and
 * sends the request in the background; otherwise the request runs on the caller's thread. Both
 * paths parse the digits after the marker up to the next '<'. While MainFragment2.trialExpired is
 * set, 301 and 302 update MainFragment2.isOfflineSearch, and other codes are only logged.
 */
package com.drasalin.tcmaid.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

public class PhoneHome {
    /**
     * This field is static, so all instances share it, and it is overwritten on each getUniqueId
     * call.
     */
    private static String uniqueId;
    Context context;
    boolean updateRequested = false;
    boolean debugMode = false;
    /**
     * query, url and statusMarker are written by phoneHome2 and read by PhoneHomeThread, so they
     * must be set before the thread starts.
     */
    String query = "";
    String url = "";
    String statusMarker = "";
    /**
     * There is one thread per instance, and a Thread can be started only once, so a forked call
     * can run once per PhoneHome object.
     */
    private Thread phoneHomeThread = new PhoneHomeThread(this);

    public PhoneHome(Context context) {
        this.context = context;
    }

    /**
     * Returns MainFragment2.selectedPosition and writes it back to the shared field, forcing 0
     * when debug mode meets an unset -1 or when the trial has expired; the trial check applies
     * last.
     */
    private int resolveKey() {
        if (MainFragment2.selectedPosition == -1 && MainFragment2.debugMode)
            MainFragment2.selectedPosition = 0;   // Debug Mode

        if (MainFragment2.trialExpired)
            MainFragment2.selectedPosition = 0; // Trial done

        return MainFragment2.selectedPosition;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The first call creates a random UUID, persists it and sets firstLaunch; later calls return
     * the stored value. apply() writes in the background, so the value is cached before it reaches
     * disk.
     */
    public String getUniqueId() {
        SharedPreferences sharedPrefs = context.getSharedPreferences( "PREF_UNIQUE_ID", Context.MODE_PRIVATE);
        uniqueId = sharedPrefs.getString("PREF_UNIQUE_ID", null);
        if( uniqueId == null) {
            MainFragment2.firstLaunch = true;   // no id stored yet: the app's first launch
            uniqueId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("PREF_UNIQUE_ID", uniqueId);
            editor.apply();
        }
        return uniqueId;
    }

    public String getWifiMacAddress() {
        String wifiMac;
        // Any exception here, such as a null service, yields an empty string instead.
        try {                       // Get MAC Address
            WifiManager wifiManager =
                    (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            wifiMac = wifiInfo.getMacAddress();
        } catch (Exception ex) {
            Log.d("NH:getUIDWifi()", ex.getLocalizedMessage());
            wifiMac = "";
        }
        return wifiMac;
    }

    public String getDeviceId() {
        String theDeviceId = getUniqueId(); // Try first
        if (theDeviceId == null || theDeviceId.length() == 0)
            theDeviceId = getWifiMacAddress(); // Try next
        if (theDeviceId == null || theDeviceId.length() == 0) {
            theDeviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID); // Upper limit failover
        }
        return theDeviceId;
    }

    public void phoneHome2(boolean fork) {
        String UUID = getDeviceId();
        int alphaKey = resolveKey();
        String theApp = context.getString(R.string.reg_app_name);
        String theName = android.os.Build.USER;
        String theLoc = Locale.getDefault().toString();
        String theOS = android.os.Build.VERSION.RELEASE;
        // Only spaces in the model are escaped to %20; the other values are inserted unencoded.
        String theModel = android.os.Build.MODEL.replaceAll(" ", "%20");
        String theVersion = "2.2.9";
        // For example, a key of 0 gives "?UUID=<id>&App=<app>&Key=0&Name=<user>&Version=2.2.9&..."
        // with locale, OS release and model following.
        query = String.format(Locale.getDefault(), "?UUID=%s&App=%s&Key=%d&Name=%s&Version=%s&Locale=%s&VersionOS=%s&Model=%s",
                UUID, theApp, alphaKey, theName, theVersion, theLoc, theOS, theModel);
        if (updateRequested)
            query += "&Update=yes";     // Update Requested
        if (debugMode)
            query += "&debug=1";        // Debug String
        url = context.getString(R.string.urlpath) + query;
        statusMarker = context.getString(R.string.statusstring);
        // The forked call returns at once, and the status is then handled on the background
        // thread.
        if (fork) {
            phoneHomeThread.start();    // This just runs parallel
        } else {                        // Wait until status is known
            try {
                String line, result;
                URL serverAddress = new URL(url);
                HttpURLConnection connection = (HttpURLConnection)serverAddress.openConnection();
                connection.setRequestMethod("POST");
                Log.i("PhoneHome", "Response Code: " + connection.getResponseCode());
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder("");
                String lineSeparator = System.getProperty("line.separator");
                while ((line = rd.readLine()) != null) {
                    sb.append(line + lineSeparator);
                }
                rd.close();
                result = sb.toString();
                // istart skips the marker plus one following character: with reply "xM:201<" and
                // marker "M", istart lands on '2', and the substring up to '<' is "201".
                int istart = result.indexOf(statusMarker) + statusMarker.length() + 1;
                String variable = result.substring(istart, result.indexOf("<", istart));
                int theStatus = Integer.parseInt(variable);
                // While the trial is expired, 301 clears isOfflineSearch and 302 sets it, and the
                // method returns before the new or existing user checks.
                if (MainFragment2.trialExpired) {
                    if (theStatus == 301) {
                        Log.i("NH:phoneHome()", "Status = Trial in progress.");
                        MainFragment2.isOfflineSearch = false;
                    }
                    else if (theStatus == 302) {
                        Log.i("NH:phoneHome()", "Status = Trial over!");
                        MainFragment2.isOfflineSearch = true;
                    }
                    return;
                }
                if (theStatus == 201)
                    Log.i("NH:phoneHome()", "Status = New User");
                else if (theStatus == 202)
                    Log.i("NH:phoneHome()", "Status = Existing User");
            } catch (RuntimeException ex) {
                Log.i("NH:phoneHome()", "RE: " + ex.getLocalizedMessage());
            } catch (IOException ex) {
                Log.i("NH:phoneHome()", "IOE: " + ex.getLocalizedMessage());
            }
        }
    }

}
