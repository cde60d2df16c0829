/*
 * Lets Enter or the Search key submit the dialog without pressing its button. On key up it passes
 * the trimmed text to the shared LinearSixStagesFragment instance and removes the dialog fragment.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listener for the enter key when searching
 *
 */

class SearchKeyListener6 implements DialogInterface.OnKeyListener
{
    final SearchDialogFragment6 dialog;

    // Constructor
    SearchKeyListener6(SearchDialogFragment6 d)
    {
        super();
        this.dialog = d;
    }
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
    {

        if( keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_ENTER )
        {
            // Both down and up events arrive; the down event is consumed without action so the
            // search runs once, on key up.
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                return true;
            }
            try
            {
                LinearSixStagesFragment.instance.performSearch(this.dialog.searchInput.getText().toString().trim());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
            return true;
        }
        // Other keys, such as Back, keep their default handling.
        return false;
    }
}
