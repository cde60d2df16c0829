package com.drasalin.tcmaid.favorites;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Counts the saved segments of a segmented post; the post ends (as SaveCompletionListener
 * ends a single one) at the first error or when the last segment is saved.
 */
class SegmentSaveListener implements SaveCallback
{
    final SegmentedSaveCallback owner;

    SegmentSaveListener(final SegmentedSaveCallback owner)
    {
        this.owner = owner;
    }

    @Override
    public void done(final ParseException e)
    {
        final int totalSegments = FavoritesFragment.favoritesPayload.length() / 125000 + 1;

        if (owner.segmentsSaved < 0)
            return; // an earlier segment failed and was reported

        if (e != null)
            owner.segmentsSaved = -1;
        else if (++owner.segmentsSaved < totalSegments)
            return;

        new SaveCompletionListener(owner.fragment).done(e);
    }
}
