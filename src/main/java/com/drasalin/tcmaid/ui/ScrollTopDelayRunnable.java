/*
 * Runnable that scrolls host.scrollView to the very top, first with fullScroll and then with an
 * explicit scrollTo(0, 0).
 */
package com.drasalin.tcmaid.ui;

import android.widget.ScrollView;

class ScrollTopDelayRunnable implements Runnable {
  final ItemListFragment host;

  ScrollTopDelayRunnable( ItemListFragment host) {
    this.host = host;
  }

  @Override
  public void run() {
    host.scrollView.fullScroll( ScrollView.FOCUS_UP);
    host.scrollView.scrollTo(0, 0);
  }
}
