/*
 * Lets the hardware Search or Enter key submit the search dialog. On key up, it passes the field's
 * trimmed text to activeInstance.performSearch and removes the dialog fragment. Key down is
 * consumed with no action, so the search runs once per press.
 */
package com.drasalin.tcmaid.search3;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SearchDialogKeyListener
        implements DialogInterface.OnKeyListener
{
    final SearchDialog owner;

    SearchDialogKeyListener(SearchDialog searchDialog)
    {
        this.owner = searchDialog;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER))
        {
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                return true;
            }
            try
            {
                DiagnosisListFragment.activeInstance.performSearch(this.owner.searchField.getText().toString().trim());
            }
            catch ( Exception e)
            {
                e.printStackTrace();
            }
            // Runs even when performSearch throws, so the dialog always goes away.
            this.owner.getFragmentManager().beginTransaction().remove(this.owner).commit();
            return true;
        }
        // Other keys are not consumed and keep their normal handling.
        return false;
    }
}
