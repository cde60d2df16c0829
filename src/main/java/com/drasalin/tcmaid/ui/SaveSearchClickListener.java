/*
 * Handles the search dialog's button by passing the trimmed text of its searchField to
 * ReaderFragment.pendingFragment.performSearch and then removing the dialog fragment.
 */
package com.drasalin.tcmaid.ui;

class SaveSearchClickListener implements android.content.DialogInterface.OnClickListener {
    final ReaderSearchDialogFragment fragment;
    SaveSearchClickListener(ReaderSearchDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(android.content.DialogInterface dialog, int which) {
        // Failures are printed, not rethrown, so the fragment is removed either way.
        try {
            com.drasalin.tcmaid.ui.ReaderFragment.pendingFragment.performSearch(fragment.searchField.getText().toString().trim());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
