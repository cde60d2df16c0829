/*
 * Dialog button handler that takes no action, so pressing its button only dismisses the dialog in
 * the default way.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;

class NoOpOnClickListener implements  android.content.DialogInterface.OnClickListener {
    final NutritionAlphabetFragment fragment;

    NoOpOnClickListener(NutritionAlphabetFragment host) {
        fragment = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
