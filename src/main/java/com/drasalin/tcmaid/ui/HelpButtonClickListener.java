package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards the forward button's clicks to the host's goToEnd.
 */
class HelpButtonClickListener implements View.OnClickListener {
    final ItemListFragment host;

    HelpButtonClickListener(ItemListFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick( View v) {
        host.goToEnd();
    }
}
