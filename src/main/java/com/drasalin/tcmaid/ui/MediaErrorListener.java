package com.drasalin.tcmaid.ui;

import android.media.MediaPlayer;

class MediaErrorListener implements MediaPlayer.OnErrorListener
{
    final EditorFragment owner;

    MediaErrorListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    /** Called when there is any kind of error with the media player. */
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        // Returning false marks the error as unhandled, so MediaPlayer then calls its completion
        // listener.
        return false;
    }
}
