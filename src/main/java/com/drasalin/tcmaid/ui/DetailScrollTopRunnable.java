package com.drasalin.tcmaid.ui;

class DetailScrollTopRunnable implements Runnable {
    final HerbDetailFragment herbDetailFragment;

    DetailScrollTopRunnable(HerbDetailFragment fragment) {
        herbDetailFragment = fragment;
    }

    @Override
    public void run() {
        // 33 is View.FOCUS_UP. scrollTo(0, 0) then pins the view exactly at the origin.
        this.herbDetailFragment.detailScroll.fullScroll(33);
        this.herbDetailFragment.detailScroll.scrollTo(0, 0);
    }
}
