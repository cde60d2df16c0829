package com.drasalin.tcmaid.network;

import com.drasalin.tcmaid.misc.DownloadFile;

import java.util.ArrayList;

/**
 * A labeled list of files to be downloaded.
 */

class DownloadBundle {
  /**
   * Files belonging to this bundle; it holds at most the one file added by the constructor.
   */
  ArrayList<DownloadFile> files = new ArrayList<DownloadFile>();
  String label;

  public DownloadBundle(String filename, String libraryLabel, String downloadPath, long size) {
    // A null filename gives a bundle with no files and a total size of 0.
    if (filename != null) {
      files.add(new DownloadFile(filename, downloadPath, null, size));
    }
    label = libraryLabel;
  }

  /**
   * Calculate the total file size for all the regular files in a download bundle.
   *
   * @return total file size
   */
  long getTotalSize() {
    long total = 0;

    for (DownloadFile downloadFile : files) {
      // Sizes of zero or below are skipped; for example, sizes 100, -1 and 50 total 150.
      if (downloadFile.getTotalSize() > 0) {
        total += downloadFile.getTotalSize();
      }
    }
    return total;
  }
}
