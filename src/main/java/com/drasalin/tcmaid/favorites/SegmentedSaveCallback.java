/*
 * Replaces a user's segmented favorites. It first deletes, synchronously, each existing
 * FavoriteSegmentedData record the query found. It then cuts the static payload into pieces of up
 * to 125000 characters and saves each piece in the background with its 1-based segment number and
 * the total. A failed query or delete is reported once to SaveCompletionListener and stops the
 * method before any save.
 */
package com.drasalin.tcmaid.favorites;

import android.util.Log;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.List;

class SegmentedSaveCallback implements FindCallback<ParseObject>
{
    final FavoritesFragment fragment;
    int segmentsSaved; // counted by SegmentSaveListener, -1 after an error

    SegmentedSaveCallback(final FavoritesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void done(List<ParseObject> objects, final ParseException e)
    {
        if (objects == null)
        {
            new SaveCompletionListener(fragment).done(e);
            return;
        }
        for (ParseObject object : objects)
        {
            if (object == null)
            {
                Log.d("post with data", "No Existing Record " + e.getMessage());
            }
            else
            {
                try
                {
                    // The first failed delete ends the method, so no new segment is saved and any
                    // deletions already done stay done.
                    object.delete();
                }
                catch (ParseException eded)
                {
                    eded.printStackTrace();
                    new SaveCompletionListener(fragment).done(eded);
                    return;
                }
            }
        }

        final int maxFieldSize = 125000;

        // The method writes numPosts+1 segments: a 300000-character payload gives 300000/125000 =
        // 2, so segments 1 and 2 hold 125000 characters each and segment 3 holds the last 50000;
        // an exact multiple such as 250000 adds a trailing empty segment.
        final int numPosts = (FavoritesFragment.favoritesPayload.length() / maxFieldSize);

        for (int ndx = 0; ndx <= numPosts; ndx++)
        {
            final ParseObject thePost = new ParseObject("FavoriteSegmentedData");

            final int startPoint = (ndx * maxFieldSize);
            final int endPoint = startPoint + (maxFieldSize);

            thePost.put("userkey", FavoritesFragment.sharedKey);
            thePost.put("password", FavoritesFragment.sharedPassword);
            thePost.put("currentseg", Integer.toString(ndx + 1));
            thePost.put("totalseg", Integer.toString(numPosts + 1));

            // The last segment takes the rest of the payload, so endPoint never runs past the
            // string's length.
            if (ndx == numPosts)
                thePost.put("allfavorites", FavoritesFragment.favoritesPayload.substring(startPoint));
            else
                thePost.put("allfavorites", FavoritesFragment.favoritesPayload.substring(startPoint, endPoint));

            // Each segment is saved independently, so their completion order is not fixed.
            thePost.saveInBackground(new SegmentSaveListener(this));
        }
    }
}
