/*
 * Returns false for every error, which tells MediaPlayer the error is unhandled, so it then calls
 * the completion listener, if one is set.
 */
package com.drasalin.tcmaid.ui;

import android.media.MediaPlayer;

class MediaErrorListener2 implements android.media.MediaPlayer.OnErrorListener {
    final HerbDetailFragment herbDetailFragment;

    MediaErrorListener2(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
}
