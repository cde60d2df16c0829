/*
 * Lets the search and Enter keys submit the search dialog: the trimmed input goes to
 * BrowseFragment.instance.performSearch and the dialog fragment is removed.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchKeyListener2 implements DialogInterface.OnKeyListener
{
    final SearchDialogFragment2 dialog;

    SearchKeyListener2(SearchDialogFragment2 _dialog )
    {
        dialog = _dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface,int keyCode,KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)
        {
            // The key-down event is consumed without acting and only key-up submits, so one press
            // runs one search; other keys return false and keep their normal handling.
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                return true;
            }
            try
            {
                // Exceptions from the search call are printed, so the dialog is still removed.
                BrowseFragment.instance.performSearch(this.dialog.searchInput.getInputText().toString().trim());
            }
            catch( Exception ex )
            {
                ex.printStackTrace();
            }

            // this removes the dialog from the stack
            this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
            return true;
        }
        return false;
    }
}
