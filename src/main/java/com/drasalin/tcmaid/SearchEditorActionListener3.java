/*
 * Handles the keyboard's search action in the search dialog. It derives the search type from the
 * checked radio button the same way the Search button does, starts the search on the host activity
 * with the field's text, and removes the dialog.
 */
package com.drasalin.tcmaid;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener3 implements TextView.OnEditorActionListener
{
    SearchDialogFragment dialog;

    SearchEditorActionListener3(SearchDialogFragment d)
    {
        dialog = d;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            int searchType;

            switch (dialog.radioGroup.getCheckedRadioButtonId())
            {
                case R.id.all_button:
                    searchType = 1;
                    break;
                case R.id.any_button:
                    searchType = 0;
                    break;
                case R.id.lazy_button:
                    searchType = 2;
                    break;
                default:
                    searchType = 0;
            }

            ((FragmentBaseClass) dialog.getActivity()).startSearch(searchType, dialog.searchField.getText().toString());

            dialog.getFragmentManager().beginTransaction().remove(dialog).commit();
        }
        // Returns false for every action, including the handled search, so the event is never
        // reported as consumed.
        return false;
    }
}
