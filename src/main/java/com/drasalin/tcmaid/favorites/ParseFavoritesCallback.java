package com.drasalin.tcmaid.favorites;

import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

 class ParseFavoritesCallback implements GetCallback<ParseObject> {

     final FavoritesFragment owner;

    ParseFavoritesCallback(FavoritesFragment o) {
        owner = o;
    }

    @Override
    public void done(ParseObject obj, ParseException e) {
        if (obj == null) {
            Log.d("post with data", "No Existing Record " + e.getMessage());
        } else {
            obj.deleteEventually();
        }

        // Populate
        obj = new ParseObject("Favorites");

        obj.put("userkey", FavoritesFragment.sharedKey);
        obj.put("allfavorites", FavoritesFragment.favoritesPayload);

        obj.saveInBackground(new SaveCompletionListener(owner));
    }
}
