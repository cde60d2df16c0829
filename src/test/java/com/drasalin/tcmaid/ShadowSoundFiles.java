package com.drasalin.tcmaid;

import android.media.MediaPlayer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's media player reads the sound file it is given, as a device's does: an MPEG audio file (ID3 tag or
 * frame sync at its start) plays for about 26 ms a frame of 417 bytes. Anything else stays unknown to Robolectric's
 * player, which then refuses it.
 */
@Implements(MediaPlayer.class)
public class ShadowSoundFiles extends ShadowMediaPlayer {
  @Implementation
  @Override
  protected void setDataSource(String path) throws IOException {
    File file = new File(path);
    if (file.isFile()) {
      byte[] head = new byte[3];
      try (InputStream in = new FileInputStream(file)) {
        int n = in.read(head);
        boolean mpeg = n == 3 && ((head[0] == 'I' && head[1] == 'D' && head[2] == '3')
            || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xE0) == 0xE0));
        if (mpeg) {
          addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) Math.max(26, file.length() / 417 * 26), 0));
        }
      }
    }
    super.setDataSource(path);
  }
}
