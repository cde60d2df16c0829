/*
 * Shows a search prompt for ScalpDetailFragment: a ClearableEditText inside an AlertDialog. The
 * title, message and phrase are carried across recreation in the saved-state Bundle. Keyboard
 * flags are read from ScalpDetailFragment.activeFragment.dataSource outside any try, so that
 * static must be set when the dialog is built. Enter/search keys go to SearchKeyListener5, Search
 * goes to SearchOkClickListener and Cancel goes to SearchCancelClickListener2.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment4 extends DialogFragment {

    /**
     * Rebuilt on every onCreateDialog. The key and button listeners read its text through
     * owner.searchField.
     */
    ClearableEditText searchField;

    String searchPhrase;
    String title, message;

    public static SearchDialogFragment4 newInstance(String title, String message) {
        SearchDialogFragment4 frag = new SearchDialogFragment4();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A saved Bundle overrides the arguments, so a rotated dialog keeps its typed phrase.
        if (savedInstanceState != null) {
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }
        searchField = new ClearableEditText(getActivity());
        searchField.getEditText().setHint(getString(R.string.search_hint_15));

        int inputMode = InputType.TYPE_CLASS_TEXT;     // Default is no caps
        // With capitalize on and auto-correct off, the result is TYPE_CLASS_TEXT with
        // CAP_SENTENCES and suggestions left on.
        if (ScalpDetailFragment.activeFragment.dataSource.isCapitalizeSentences()) {
            inputMode = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        // Auto-correct adds only AUTO_CORRECT. With both settings off, NO_SUGGESTIONS and
        // VISIBLE_PASSWORD are added instead.
        if (ScalpDetailFragment.activeFragment.dataSource.isAutoCorrectEnabled()) {
            // For example, both settings on give TYPE_CLASS_TEXT | CAP_SENTENCES | AUTO_CORRECT.
            inputMode |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if(!ScalpDetailFragment.activeFragment.dataSource.isCapitalizeSentences()) {
            inputMode |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            inputMode |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        searchField.getEditText().setInputType(inputMode);

        // A null or empty phrase leaves the field blank so the hint stays visible.
        if (searchPhrase != null && searchPhrase.length() > 0)
            searchField.getEditText().setText(searchPhrase);

        return (new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(searchField)
                .setOnKeyListener(new SearchKeyListener5(this))
                .setPositiveButton("Search", new SearchOkClickListener(this)
                )

                .setNegativeButton(android.R.string.cancel, new SearchCancelClickListener2(this))

                .create());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Remember the current item to restore upon return
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The phrase is saved trimmed, so surrounding spaces are lost across recreation.
            outState.putString("searchPhrase", searchField.getInputText().toString().trim());
            outState.putString("title", title);
            outState.putString("message", message);
        }
    }
}
