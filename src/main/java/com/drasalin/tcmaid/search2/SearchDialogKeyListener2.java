/*
 * Lets the hardware Search or Enter key submit the search dialog the same way its Search button
 * does.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchDialogKeyListener2 implements DialogInterface.OnKeyListener {
    final SearchDialogFragment9 dialog;

    SearchDialogKeyListener2(SearchDialogFragment9 fragment) {
        this.dialog = fragment;
    }

    // Search key or Enter key runs the search
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode != KeyEvent.KEYCODE_SEARCH && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // Key-down and repeat events of these keys are consumed without action, so the search runs
        // once, on release.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        try {
            LinearTungFragment.activeFragment.startSearch(this.dialog.searchInput.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fragment is removed even when startSearch throws.
        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
        return true;
    }
}
