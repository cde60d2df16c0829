/*
 * Runs PhoneHome's POST and status parsing on a separate thread, reading url and statusMarker from
 * the PhoneHome it was built with. It affects only MainFragment2.isOfflineSearch and the log.
 */
package com.drasalin.tcmaid.network;

import android.util.Log;

import com.drasalin.tcmaid.MainFragment2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class PhoneHomeThread extends Thread {
    BufferedReader reader;
    final PhoneHome phoneHome;

    PhoneHomeThread(PhoneHome phoneHome) {
        this.phoneHome = phoneHome;
    }

    public void run() {
        try {
            String line, result;
            // phoneHome2 assigns url before it calls start, so the full query is present here.
            URL serverAddress = new URL(phoneHome.url);
            HttpURLConnection connection = (HttpURLConnection)serverAddress.openConnection();
            connection.setRequestMethod("POST");
            Log.i("PhoneHomeThread", "Response Code: " + connection.getResponseCode());
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder("");
            String lineSeparator = System.getProperty("line.separator");
            while ((line = reader.readLine()) != null) {
                sb.append(line + lineSeparator);
            }
            reader.close();
            result = sb.toString();
            int istart = result.indexOf(phoneHome.statusMarker) + phoneHome.statusMarker.length() + 1;
            // istop is -1 when no '<' follows the marker, and then parsing is skipped rather than
            // throwing.
            int istop = result.indexOf("<", istart);
            if (istart >= 0 && istop >= 0) {
                String variable = result.substring(istart, istop);
                int theStatus = Integer.parseInt(variable);
                if (MainFragment2.trialExpired) {
                    if (theStatus == 301) {
                        Log.i("NH:checkUpdate()", "Status = Trial in progress.");
                        MainFragment2.isOfflineSearch = false;
                    }
                    else if (theStatus == 302) {
                        Log.i("NH:checkUpdate()", "Status = Trial over!");
                        MainFragment2.isOfflineSearch = true;
                    }
                    return;
                }
                if (theStatus == 201)
                    Log.i("NH:checkUpdate()", "Status = New User");
                else if (theStatus == 202)
                    Log.i("NH:checkUpdate()", "Status = Existing User");
            }
        } catch (NumberFormatException ex) {
            Log.i("NH:checkUpdate()", "NFE: " + ex.getLocalizedMessage());
        } catch (IOException ex) {
            Log.i("NH:checkUpdate()", "IOE: " + ex.getLocalizedMessage());
        } catch (StringIndexOutOfBoundsException ex) {
            Log.i("NH:checkUpdate()", "SIOOBE: " + ex.getLocalizedMessage());
        }
    }
}
