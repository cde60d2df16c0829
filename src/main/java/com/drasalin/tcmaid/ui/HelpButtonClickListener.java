package com.drasalin.tcmaid.ui;

import android.view.View;

/**
 * Forwards help button clicks to the host's onHelpClicked.
 */
class HelpButtonClickListener implements View.OnClickListener {
    final ItemListFragment host;

    HelpButtonClickListener(ItemListFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick( View v) {
        host.onHelpClicked();
    }
}
