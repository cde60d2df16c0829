/*
 * Text-entry search dialog that serves TongueDiagDetailFragment.sPendingFragment. On first
 * creation onCreateDialog takes title and message from the arguments; on recreation it restores
 * them, with the typed phrase, from saved state. It then builds a ClearableEditText whose keyboard
 * flags follow the pending fragment's repository settings. The Search button and the Enter or
 * Search key submit the phrase, and the cancel button cancels. onSaveInstanceState writes the
 * trimmed phrase back, so a recreation such as a rotation keeps the typed text.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment6 extends DialogFragment {

    /**
     * This field is created anew in each onCreateDialog, and the key and button listeners read the
     * phrase from it on submit.
     */
    ClearableEditText searchInput;

    String title;
    String message;
    String searchPhrase;


    public static SearchDialogFragment6 newInstance(String title, String message) {
        SearchDialogFragment6 frag = new SearchDialogFragment6();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A saved bundle takes precedence over the arguments, so after recreation the dialog shows
        // the saved title, message and phrase.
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

        // Flags are ORed onto plain text. Capitalized with autocorrect gives CAP_SENTENCES and
        // AUTO_CORRECT; capitalized alone gives CAP_SENTENCES; autocorrect alone gives
        // AUTO_CORRECT; neither gives VISIBLE_PASSWORD and NO_SUGGESTIONS. The repository is read
        // without a null check, so sPendingFragment must be set before the dialog is created.
        int inputType = InputType.TYPE_CLASS_TEXT;

        // Compound flags as needed
        if (TongueDiagDetailFragment.sPendingFragment.repository.isCapitalized()) {
            inputType = (inputType | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        }
        if (TongueDiagDetailFragment.sPendingFragment.repository.useAutoCorrect()) {
            inputType = (inputType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        } else if(!TongueDiagDetailFragment.sPendingFragment.repository.isCapitalized()) {
            inputType = (inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        searchInput.getEditText().setInputType(inputType);

        // A null or empty phrase leaves the field blank, so the hint shows instead.
        if (searchPhrase != null && searchPhrase.length() > 0) {
            searchInput.getEditText().setText(searchPhrase);
        }

        return new android.app.AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(searchInput)
                .setOnKeyListener(new SearchKeyListener7(this))
                .setPositiveButton("Search", new SearchSubmitClickListener(this))
                .setNegativeButton(android.R.string.cancel, new SearchCancelClickListener3(this)).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The trimmed text is saved, so leading and trailing spaces are lost across
            // recreation. Title and message are saved too, so onCreateDialog need not fall back to
            // the arguments.
            outState.putString("searchPhrase", searchInput.getText().toString().trim());
            outState.putString("title", title);
            outState.putString("message", message);
        }
    }
}
