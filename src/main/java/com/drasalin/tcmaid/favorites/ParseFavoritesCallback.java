package com.drasalin.tcmaid.favorites;

import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

 /**
  * Parse lookup callback that replaces the stored favorites. A found record is queued for
  * deletion, then a new Favorites object is always saved in the background, with userkey and
  * allfavorites taken from FavoritesFragment statics.
  */
 class ParseFavoritesCallback implements GetCallback<ParseObject> {

     final FavoritesFragment owner;

    ParseFavoritesCallback(FavoritesFragment o) {
        owner = o;
    }

    @Override
    public void done(ParseObject record, ParseException e) {
        if (record == null) {
            Log.d("post with data", "No Existing Record " + e.getMessage());
        } else {
            // deleteEventually only queues the delete, and the new record is saved without waiting
            // for it.
            record.deleteEventually();
        }

        // Populate
        record = new ParseObject("Favorites");

        record.put("userkey", FavoritesFragment.sharedKey);
        record.put("allfavorites", FavoritesFragment.favoritesPayload);

        record.saveInBackground(new SaveCompletionListener(owner));
    }
}
