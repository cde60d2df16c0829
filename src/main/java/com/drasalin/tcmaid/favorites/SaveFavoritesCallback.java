/*
 * Posts the favorites as one FavoriteData record after a lookup for an existing record. A record
 * that is found is queued for deletion with deleteEventually, and the new record is saved in the
 * background either way. The key, password and payload are read from FavoritesFragment's static
 * fields at the moment the post is built.
 */
package com.drasalin.tcmaid.favorites;

import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

class SaveFavoritesCallback implements GetCallback<ParseObject>
{
    final FavoritesFragment fragment;

    SaveFavoritesCallback(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void done(final ParseObject object, final ParseException e)
    {
        if(object == null)
        {
            Log.d("post with data", "No Existing Record " + e.getMessage());
        }
        else
        {
            object.deleteEventually();
        }

        final ParseObject thePost = new ParseObject("FavoriteData");

        thePost.put("userkey", FavoritesFragment.sharedKey);
        thePost.put("password", FavoritesFragment.sharedPassword);
        thePost.put("allfavorites", FavoritesFragment.favoritesPayload);

        // The save result, success or failure, goes to SaveCompletionListener.
        thePost.saveInBackground(new SaveCompletionListener(this));
    }
}
