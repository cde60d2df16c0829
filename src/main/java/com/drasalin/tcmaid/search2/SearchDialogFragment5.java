/*
 * Builds the search prompt as an alert dialog around a clearable text field. On first creation the
 * title and message come from the fragment arguments; after recreation they come from saved state.
 * Input flags follow the shared list fragment's auto-capitalise and auto-correct settings. The
 * Enter and search keys and the Search button start a search with the trimmed text, while Cancel
 * notifies the list fragment, and each of these handlers removes this fragment.
 * onSaveInstanceState stores the typed text so it is put back into the field.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment5 extends DialogFragment {
    String title;
    String message;
    ClearableEditText searchInput;
    String searchPhrase;

    /**
     * Arguments are kept across recreation, unlike plain fields; onCreateDialog reads them only
     * when there is no saved state.
     */
    public static SearchDialogFragment5 newInstance(String title, String message) {
        SearchDialogFragment5 frag = new SearchDialogFragment5();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
           title = getArguments().getString("title");
           searchPhrase = "";
           message = getArguments().getString("message");
        }

        searchInput = new ClearableEditText(getActivity());
        searchInput.getEditText().setHint(getString(R.string.search_hint_15));

        int inputType = InputType.TYPE_CLASS_TEXT;
        // Auto-capitalisation adds sentence capitalisation and auto-correction adds auto-correct.
        // With neither, suggestions are turned off and the visible-password variation is set.
        if (ScalpListFragment.instance.dbHelper.isAutoCapitalizeEnabled()) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if (ScalpListFragment.instance.dbHelper.isAutoCorrectEnabled()) {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!ScalpListFragment.instance.dbHelper.isAutoCapitalizeEnabled()) {
            // Example: with both settings off the type is TYPE_CLASS_TEXT | NO_SUGGESTIONS |
            // VISIBLE_PASSWORD; with only auto-capitalise on it is TYPE_CLASS_TEXT |
            // CAP_SENTENCES, and suggestions stay on.
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        searchInput.getEditText().setInputType(inputType);

        // An empty phrase leaves the field blank, so the hint shows.
        if (searchPhrase != null && searchPhrase.length() > 0) {
            searchInput.getEditText().setText(searchPhrase);
        }

        return new AlertDialog.Builder(getActivity())
            .setTitle(title)
            .setMessage(message)
            .setView(searchInput)
            .setOnKeyListener(new SearchKeyListener5(this))
            .setPositiveButton("Search", new SearchClickListener4(this))
            .setNegativeButton(android.R.string.cancel, new CancelClickListener2(this))
            .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // searchInput is only set in onCreateDialog, so saving depends on that having run
            // first.
            outState.putString("searchPhrase", searchInput.getText().toString().trim());
            outState.putString("title", title);
            outState.putString("message", message);
        }
    }
}
