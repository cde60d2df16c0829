/*
 * Copies the state of the static Whole Words checkbox into MainFragment2.wholeWordsChecked on each
 * click, where the next search dialog reads it.
 */
package com.drasalin.tcmaid;

import android.view.View;

class WholeWordsClickListener implements View.OnClickListener
{
    SearchDialogFragment dialog;

    WholeWordsClickListener(SearchDialogFragment d)
    {
        dialog = d;
    }

    @Override
    public void onClick(View v)
    {
        MainFragment2.wholeWordsChecked = FragmentBaseClass.displayCheckBox.isChecked();
    }
}
