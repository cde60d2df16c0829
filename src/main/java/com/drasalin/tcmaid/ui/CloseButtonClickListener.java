package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards close button clicks to the host's onCloseClicked.
 */
class CloseButtonClickListener implements View.OnClickListener {
    final ItemListFragment host;

    CloseButtonClickListener(ItemListFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick( View v) {
        host.onCloseClicked();
    }
}
