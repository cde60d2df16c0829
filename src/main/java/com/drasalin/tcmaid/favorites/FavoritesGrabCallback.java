/*
 * Handles the reply to a single-record favorites grab by parsing the fetched "allfavorites" text
 * into lists and saving them into the local favorites database. Lists are separated by ";" and
 * each one reads "type:name:ids", with the IDs separated by commas. Each parsed list replaces any
 * stored list with the same name and type, and the outcome is shown in a dialog that cannot be
 * cancelled. Parsing stops at the first non-numeric type or ID, and lists already written before
 * that point stay written. When the result is null, it clears the global grab flag and tells the
 * user whether the failure looks like a lost connection.
 */
package com.drasalin.tcmaid.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.network.ConnectivityChecker;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.Locale;

class FavoritesGrabCallback implements GetCallback<ParseObject>
{
    final FavoritesFragment fragment;

    FavoritesGrabCallback(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void done(final ParseObject object, final ParseException e)
    {
        String message;
        AlertDialog alertDd;

        if(object != null)
        {
            final String allFavorites = object.getString("allfavorites");

            final String[] allLists = allFavorites.split(";");

            // Counts the lists saved, while -1 marks corrupt content; every path that sets -1
            // leaves the outer loop at once, so the value stays -1.
            int grabCount = 0;

            List:
            for (String aList : allLists)
            {
                // Only the first three ':'-separated parts are used; extra parts are ignored, and
                // a list with fewer than three parts has an empty name or ID list and is skipped
                // below.
                final String[] listComponents = aList.split(":");

                int objectType = 0;
                String aName = "";
                String idList = "";

                int cnt = 0;

                for(String component : listComponents)
                {
                    switch(cnt)
                    {
                        case 0:
                            try
                            {
                                // An empty or non-numeric type ends the whole grab as corrupt; an
                                // empty "allfavorites" string splits into one empty part, so it
                                // lands here too.
                                objectType = Integer.valueOf(component);
                            }
                            catch (NumberFormatException nfex)
                            {
                                grabCount = -1;

                                break List;
                            }
                            break;
                        case 1:
                            aName = component;
                            break;
                        case 2:
                            idList = component;
                            break;
                    }
                    cnt++;
                }

                if (aName != null && aName.length() > 0 && idList.length() > 0)
                {
                    final StringBuffer buffer = new StringBuffer("");
                    boolean firstID = fragment.trueValue;

                    final String[] theIDs = idList.split(",");

                    for (String theID : theIDs)
                    {
                        try
                        {
                            // Every ID is parsed before any is kept, so one bad ID such as "12a"
                            // ends the grab even if the IDs before it were valid.
                            Integer.valueOf(theID);
                        }
                        catch (NumberFormatException nfex)
                        {
                            grabCount = -1;

                            break List;
                        }

                        // IDs of 1000 or more are left out, so "5,12,1500" becomes the buffer
                        // "5,12"; reformatting also drops leading zeros, so "007" is stored as
                        // "7".
                        if (Integer.valueOf(theID) < 1000)
                        {
                            if (firstID == true)
                            {
                                // build the first theID
                                buffer.append(String.format(Locale.US, "%d", Integer.valueOf(theID)));
                                firstID = fragment.falseValue;
                            }
                            else
                            {
                                // append additional theID to buffer
                                buffer.append(String.format(Locale.US, ",%d", Integer.valueOf(theID)));
                            }
                        }
                    }
                    if (grabCount >= 0)
                    {
                        // Deleting first turns the insert into a replacement, so grabbing a list
                        // whose name and type match an existing one overwrites it.
                        FavoritesDb.deleteFavorite(aName, objectType, fragment.database);

                        FavoritesDb.insertFavorite(objectType, aName, buffer.toString(), 0, fragment.database);

                        ++grabCount;
                    }
                    else
                    {
                        if (grabCount == -1)
                            break;
                    }
                }
            }

            // The flag and the shared overlay are reset on this branch and on the error branch, so
            // each finished grab clears them whatever its outcome.
            MainFragment2.grabInProgress = false;

            FavoritesFragment.progress.hide();
            if (grabCount > 0)
                message = String.format(Locale.getDefault(), "%d favorite lists were grabbed!", grabCount);
            else
            {
                if (grabCount == -1)
                    message = String.format(Locale.getDefault(), "Content of grabbed list appears to be corrupted. The list has not been saved!");
                else
                    message = "No favorites were grabbed! Did you use the correct 'keyword'?";

            }

            alertDd = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDd.setTitle("Favorites Grab");
            alertDd.setCanceledOnTouchOutside(false);
            alertDd.setCancelable(false);

            alertDd.setMessage(message);
            // OK reaches the fragment through GrabRetryClickListener and calls its loadData.
            alertDd.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new GrabRetryClickListener(this));
            alertDd.show();
        }
        else
        {
            MainFragment2.grabInProgress = false;
            FavoritesFragment.progress.hide();

            Log.d("grab", "Error: " + e.getMessage());

            final ConnectivityChecker cc;

            cc = ConnectivityChecker.getInstance(fragment.getActivity());

            final Activity theActivity = fragment.getActivity();

            // The Parse error is only logged, so the connectivity check alone decides whether the
            // user is told the key failed or the device is offline.
            if (cc.isConnected(theActivity))
                message = "Unable to connect with the key you entered. Please try again.";
            else
                message = "There is no internet connection!!!!";

            alertDd = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDd.setTitle("Favorites Grab");
            alertDd.setCanceledOnTouchOutside(false);
            alertDd.setCancelable(false);

            alertDd.setMessage(message);
            alertDd.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new GrabErrorDismissListener(this));
            alertDd.show();
        }
    }
}
