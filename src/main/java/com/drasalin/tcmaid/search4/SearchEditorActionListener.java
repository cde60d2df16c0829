/*
 * Refilters the symptom list when the user presses Enter or the keyboard's Done action in the
 * search box. When there are matches, a new adapter replaces the list's contents. With no matches
 * the old list stays and a non-cancelable alert appears. In both cases the keyboard is hidden
 * afterward.
 */
package com.drasalin.tcmaid.search4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drasalin.tcmaid.R;

/*********************************************************************************************************************/
class SearchEditorActionListener implements TextView.OnEditorActionListener
{
    final SymptomSearchFragment owner;

    SearchEditorActionListener(SymptomSearchFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // event is null for soft-keyboard actions, so the key code is read only when an event
        // exists; either a hardware Enter or IME Done qualifies.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

            // Nothing happens until loadSymptoms has filled allSymptoms.
            if(null != owner.allSymptoms) {
                owner.filterSymptoms();
                if(owner.filteredSymptoms.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(owner.getActivity(), R.layout.list_row_item_one_line, owner.filteredSymptoms);
                    owner.resultList.setAdapter(adapter);
                }
                else
                {
                    final AlertDialog gperror_dialog = new AlertDialog.Builder(owner.getActivity()).create();
                    gperror_dialog.setTitle("Attention:");
                    gperror_dialog.setCanceledOnTouchOutside(false);
                    gperror_dialog.setCancelable(false);
                    gperror_dialog.setMessage(owner.getActivity().getString(R.string.search_results_exception));
                    gperror_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new EmptyResultsDialogListener(this));
                    gperror_dialog.show();
                }
                owner.hideKeyboard();
            }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
