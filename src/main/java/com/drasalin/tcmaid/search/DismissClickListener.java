/*
 * Dialog button handler that stores a BaseFragment but adds no work of its own when clicked.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final BaseFragment fragment;

    DismissClickListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }

}
