/*
 * Reports every media player error as unhandled by returning false, so MediaPlayer then calls its
 * completion listener, if one is set.
 */
package com.drasalin.tcmaid.ui;

import android.media.MediaPlayer;

class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    final PointDetailFragment owner;

    // Error listener for media player errors
    PlaybackErrorListener(PointDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        return false;
    }

}
