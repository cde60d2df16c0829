/*
 * Media player completion handler that calls the owning fragment's stopPlayback once playback
 * reaches its end.
 */
package com.drasalin.tcmaid.ui;

import android.media.MediaPlayer;

class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener {
    final TungDetailFragment owner;
    PlaybackCompletionListener2(TungDetailFragment owner) { this.owner = owner; }
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        owner.stopPlayback();
    }
}
