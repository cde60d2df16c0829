package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards the down arrow's clicks to the host's goToNext.
 */
class CloseButtonClickListener implements View.OnClickListener {
    final ItemListFragment host;

    CloseButtonClickListener(ItemListFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick( View v) {
        host.goToNext();
    }
}
