/*
 * Key handler for SearchDialog2. A Search or Enter key press sends the trimmed input to
 * HerbDetailFragment.dialogTarget.search and removes the dialog. Other keys return false, so the
 * dialog processes them normally.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SaveNameKeyListener implements DialogInterface.OnKeyListener
{
    final SearchDialog2 fragment;

    SaveNameKeyListener(SearchDialog2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        String value;

        if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_ENTER))
        {

            // One press delivers ACTION_DOWN and then ACTION_UP. The down event is consumed
            // without any action, so the search runs once, on release, instead of twice.
            if (event.getAction() != KeyEvent.ACTION_UP)
            {
                return true;
            }
            try
            {
                value = fragment.input.getText().toString().trim();
                HerbDetailFragment.dialogTarget.search(value);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
            return true;
        }
        return false;
    }
}
