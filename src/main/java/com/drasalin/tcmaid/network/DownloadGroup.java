package com.drasalin.tcmaid.network;

import java.util.ArrayList;

/**
 * A named group of download bundles.
 */
class DownloadGroup {
  String name;
  ArrayList<DownloadBundle> bundles = new ArrayList<DownloadBundle>();

  /**
   * Calculate the total file size for all the bundles belong to a download group.
   *
   * @return total bundle size
   */
  long getTotalSize() {
    // An empty group totals 0.
    long total = 0;

    for (DownloadBundle bundle : bundles) {
      total += bundle.getTotalSize();
    }
    return total;
  }
}
