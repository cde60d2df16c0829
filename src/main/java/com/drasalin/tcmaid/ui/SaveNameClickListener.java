/*
 * Button handler for SearchDialog2. It trims the dialog's input text and passes it to the static
 * HerbDetailFragment.dialogTarget.search. Any failure is printed, and the dialog fragment is
 * always removed afterwards.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

class SaveNameClickListener implements DialogInterface.OnClickListener
{
    final SearchDialog2 fragment;

    SaveNameClickListener(SearchDialog2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        String value;

        try
        {
            // Surrounding spaces are dropped, so " abc " is searched as "abc".
            value = fragment.input.getText().toString().trim();
            HerbDetailFragment.dialogTarget.search(value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}
