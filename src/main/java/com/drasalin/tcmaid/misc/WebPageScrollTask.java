package com.drasalin.tcmaid.misc;

/**
 * Runs once the page has loaded: puts the Big Picture page back at the offset saved when a link
 * was followed (0 for a newly created view).
 */
class WebPageScrollTask implements Runnable {
    final BigDisplayFragment fragment;

    WebPageScrollTask(BigDisplayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.webView != null)
            fragment.webView.scrollTo(0, BigDisplayFragment.scrollY);
    }
}
