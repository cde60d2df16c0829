/*
 * Handles the result of the segmented favorites search made with the shared key and password. A
 * null list counts as a failure: the grab flag is cleared, the overlay is hidden, and a dialog
 * says whether the device is offline or the key failed. An empty list falls back to a
 * single-record grab, and any results are passed to the fragment's onSegmentsReceived.
 */
package com.drasalin.tcmaid.favorites;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.network.ConnectivityChecker;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

class FavoritesQueryCallback implements FindCallback<ParseObject>
{
    final FavoritesFragment fragment;

    FavoritesQueryCallback(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void done(final List<ParseObject> objects, final ParseException e)
    {
        String message;
        AlertDialog alertDd;

        if(objects == null)
        {
            MainFragment2.grabInProgress = false;
            FavoritesFragment.progress.hide();

            Log.d("grab", "Error: " + e.getMessage());

            final ConnectivityChecker cc;

            cc = ConnectivityChecker.getInstance(fragment.getActivity());

            final Activity theActivity = fragment.getActivity();

            // The Parse error goes only to the log, so the message shown depends solely on whether
            // a connection exists now.
            if (cc.isConnected(theActivity))
                message = "Unable to connect with the key you entered. Please try again.";
            else
                message = "There is no internet connection!!!!";

            alertDd = new AlertDialog.Builder(fragment.getActivity()).create();
            alertDd.setTitle("Favorites Grab");
            alertDd.setCanceledOnTouchOutside(false);
            alertDd.setCancelable(false);

            alertDd.setMessage(message);
            alertDd.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new QueryErrorDismissListener(this));
            alertDd.show();
        }
        else
        {
            // Both paths read the static key and password again, so those fields must still hold
            // the values the search used.
            if (objects.size() == 0)
                fragment.grabSingleRecord(FavoritesFragment.sharedKey, FavoritesFragment.sharedPassword);
            else
                fragment.onSegmentsReceived(FavoritesFragment.sharedKey, FavoritesFragment.sharedPassword, objects);
        }
    }
}
