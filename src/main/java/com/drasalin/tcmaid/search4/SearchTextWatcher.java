/*
 * Live-filters the symptom list as the user types. beforeTextChanged records the text about to be
 * replaced, and onTextChanged compares it with what was inserted, so edits that leave the text
 * unchanged skip the filter. Every real change rebuilds the adapter from filteredSymptoms. An
 * empty result shows an empty list plus a non-cancelable alert.
 */
package com.drasalin.tcmaid.search4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;

import com.drasalin.tcmaid.R;

/*********************************************************************************************************************/
class SearchTextWatcher implements TextWatcher
{
    final SymptomSearchFragment owner;
    /**
     * Holds the span captured by beforeTextChanged for the edit in progress; it starts empty.
     */
    private String replacedText = "";

    SearchTextWatcher(SymptomSearchFragment owner) { this.owner = owner; }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if (null != owner.allSymptoms) {

            // before is the number of characters replaced and count the number inserted. The list is
            // refiltered when the counts differ or the inserted text differs from the replaced
            // text.
            if(before < count || before > count || !s.subSequence(start, start + count).toString().equals(replacedText))
            {
                // Example: replacing "a" with "a" (before=1, count=1, same text) skips the filter,
                // while typing one letter (before=0, count=1) runs it.
                owner.filterSymptoms();
                if(owner.filteredSymptoms.size() > 0) {
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(owner.getActivity(), R.layout.list_row_item_one_line, owner.filteredSymptoms);
                    owner.resultList.setAdapter(adapter);
                }
                else
                {
                    // The empty adapter is still set, so stale matches disappear before the alert
                    // appears.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(owner.getActivity(), R.layout.list_row_item_one_line, owner.filteredSymptoms);
                    owner.resultList.setAdapter(adapter);

                    // A new alert is built on each change that leaves no matches, so successive
                    // keystrokes can stack alerts.
                    final AlertDialog gperror_dialog = new AlertDialog.Builder(owner.getActivity()).create();
                    gperror_dialog.setTitle("Attention:");
                    gperror_dialog.setCanceledOnTouchOutside(false);
                    gperror_dialog.setCancelable(false);
                    gperror_dialog.setMessage(owner.getActivity().getString(R.string.search_results_exception));
                    gperror_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new TextWatcherDialogListener(this));
                    gperror_dialog.show();
                }
            }
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Captures the count characters starting at start that the edit will replace, for
        // comparison with the inserted span in onTextChanged.
        replacedText = s.subSequence(start, start + count).toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
