/*
 * On each click, copies the shared checkbox's current state into the static wholeWordsChecked flag
 * read elsewhere.
 */
package com.drasalin.tcmaid;

import android.view.View;

class CheckboxToggleListener implements View.OnClickListener {
    final MainFragment2 fragment;

    CheckboxToggleListener(MainFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MainFragment2.wholeWordsChecked = MainFragment2.checkBox.isChecked();
    }
}
