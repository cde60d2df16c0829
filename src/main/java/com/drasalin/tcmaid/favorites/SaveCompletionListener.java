/*
 * Runs when Parse finishes saving a favorites post, built either directly from the fragment or
 * from the SaveFavoritesCallback that holds one. It always clears the busy flag and the progress
 * overlay. It then picks a message from the error and the current connectivity and shows it in a
 * dialog that only OK can close.
 */
package com.drasalin.tcmaid.favorites;

import android.app.AlertDialog;
import android.util.Log;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.network.ConnectivityChecker;
import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Ends a favorites post once Parse has saved it: the progress overlay goes and a dialog tells
 * whether the favorites were posted.
 */
class SaveCompletionListener implements SaveCallback
{
    final FavoritesFragment fragment;

    SaveCompletionListener(final SaveFavoritesCallback owner)
    {
        this(owner.fragment);
    }

    SaveCompletionListener(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void done(final ParseException e)
    {
        String message;

        // These are reset before the outcome is checked, so both paths leave the network free.
        MainFragment2.networkBusy = false;
        if (FavoritesFragment.progress != null)
            FavoritesFragment.progress.hide();

        if (e == null)
            message = "Your favorites were posted!";
        else
        {
            Log.d("post", "Error: " + e.getMessage());
            // With a connection present, a failure is put down to the key the user entered.
            if (ConnectivityChecker.getInstance(fragment.getActivity()).isConnected(fragment.getActivity()))
                message = "Unable to post with the key you entered. Please try again.";
            else
                message = "There is no internet connection!!!!";
        }

        final AlertDialog alertDd = new AlertDialog.Builder(fragment.getActivity()).create();
        alertDd.setTitle("Favorites Post");
        alertDd.setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch closes the dialog.
        alertDd.setCancelable(false);
        alertDd.setMessage(message);
        alertDd.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CancelDialogListenerF(fragment));
        alertDd.show();
    }
}
