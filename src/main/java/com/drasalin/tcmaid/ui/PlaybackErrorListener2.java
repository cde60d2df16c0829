/*
 * Media player error handler that never handles the error itself; every error reaches the
 * fall-through below.
 */
package com.drasalin.tcmaid.ui;

import android.media.MediaPlayer;

class PlaybackErrorListener2 implements MediaPlayer.OnErrorListener {
    final TungDetailFragment owner;
    PlaybackErrorListener2(TungDetailFragment owner) { this.owner = owner; }
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false marks the error as unhandled, so MediaPlayer then calls its completion
        // listener, if one is set.
        return false;
    }
}
