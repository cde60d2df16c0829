/*
 * Search-button handler for the search dialog: maps the checked radio button to a search type,
 * hides the keyboard, starts the search on the host activity with the typed text, and removes the
 * dialog.
 */
package com.drasalin.tcmaid;

import android.content.DialogInterface;

class SearchConfirmClickListener implements DialogInterface.OnClickListener
{
    SearchDialogFragment dialog;

    SearchConfirmClickListener(SearchDialogFragment d)
    {
        dialog = d;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        int checkedId;
        int searchType;

        checkedId = this.dialog.radioGroup.getCheckedRadioButtonId();
        // Any is 0, all is 1, lazy is 2. With no button checked, which happens when the scope is
        // outside 0 to 2, the search falls back to 0.
        if (checkedId == R.id.all_button)
        {
            searchType = 1;
        }
        else if (checkedId == R.id.any_button)
        {
            searchType = 0;
        }
        else if (checkedId == R.id.lazy_button)
        {
            searchType = 2;
        }
        else 
        {
            searchType = 0;
        }

        FragmentBaseClass.hideKeyboard((FragmentBaseClass) this.dialog.getActivity());

        ((FragmentBaseClass) this.dialog.getActivity()).startSearch(searchType, this.dialog.searchField.getText().toString());

        this.dialog.getFragmentManager().beginTransaction().remove(this.dialog).commit();
    }
}
