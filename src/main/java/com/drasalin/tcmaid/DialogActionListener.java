/*
 * Dialog button handler that calls the fragment's initDatabase for any button pressed.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class DialogActionListener implements DialogInterface.OnClickListener {
    final MainFragment2 fragment;

    DialogActionListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.initDatabase();
    }
}
