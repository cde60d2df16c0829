/*
 * Dialog fragment that asks for a search phrase and hands it to the current
 * AuricularLinearFragment. On first creation the title and message come from the arguments. After
 * recreation they come from saved state, along with the typed phrase, so a rotation keeps the
 * text. The keyboard type follows the query helper's capitalization and auto-correct settings.
 * SearchKeyListener10, SearchSubmitListener and SearchCancelListener3 read the input field to run
 * or abandon the search.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment11 extends androidx.fragment.app.DialogFragment {

    String title;
    String message;
    ClearableEditText input;
    String searchPhrase;

    /**
     * Factory that stores the title and message in the arguments bundle, which onCreateDialog
     * reads when there is no saved state.
     */
    public static SearchDialogFragment11 newInstance(String title, String msg) {
        SearchDialogFragment11 frag = new SearchDialogFragment11();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }
        input = new ClearableEditText(getActivity());
        input.getEditText().setHint(getString(R.string.search_hint_15));
        // Flags combine by bitwise OR: capitalization and auto-correct each add a flag. With
        // neither enabled, the no-suggestions flag and the visible-password variation are added
        // instead.
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (AuricularLinearFragment.currentFragment.queryHelper.isCapitalizeSentences()) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if (AuricularLinearFragment.currentFragment.queryHelper.isAutoCorrect()) {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!AuricularLinearFragment.currentFragment.queryHelper.isCapitalizeSentences()) {
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        input.getEditText().setInputType(inputType);
        // A null or empty phrase leaves the field blank so the hint shows.
        if ((searchPhrase != null) && (searchPhrase.length() > 0)) {
            input.getEditText().setText(searchPhrase);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setOnKeyListener(new SearchKeyListener10(this))
                .setPositiveButton("Search", new SearchSubmitListener(this))
                .setNegativeButton(android.R.string.cancel, new SearchCancelListener3(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // The phrase is saved trimmed, matching the trim the search listeners apply before
            // searching.
            savedInstanceState.putString("searchPhrase", input.getText().toString().trim());
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("message", message);
        }
    }
}
