/*
 * Media player completion callback that hands the end of playback to its EditorFragment's
 * stopAudio.
 */
package com.drasalin.tcmaid.ui;

import android.media.MediaPlayer;

class MediaCompletionListener implements MediaPlayer.OnCompletionListener
{
    final EditorFragment owner;

    MediaCompletionListener(EditorFragment owner)
    {
        this.owner = owner;
    }

    /** Called when the media player finishes playback. */
    public void onCompletion(MediaPlayer player)
    {
        owner.stopAudio();
    }
}
