/*
 * When playback reaches its end, calls the fragment's stopAudio, so a finished clip goes through
 * the same stop path.
 */
package com.drasalin.tcmaid.ui;

import android.media.MediaPlayer;

class MediaCompletionListener2 implements android.media.MediaPlayer.OnCompletionListener {
    final HerbDetailFragment herbDetailFragment;

    MediaCompletionListener2(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        this.herbDetailFragment.stopAudio();
    }
}
