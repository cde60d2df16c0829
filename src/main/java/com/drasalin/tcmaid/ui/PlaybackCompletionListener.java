package com.drasalin.tcmaid.ui;

import android.media.MediaPlayer;

/**
 * MediaPlayer calls this at the end of playback, and also after an error if the error listener
 * returns false.
 */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final PointDetailFragment owner;

    // Listener for media player which listens for the end of playback
    PlaybackCompletionListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        owner.stopAudio();
    }

}
