/*
 * Search prompt dialog built around a ClearableEditText, whose keyboard flags follow
 * PulseDiagDetailFragment.activeInstance.repository. The Search button and the Search or Enter
 * keys send the trimmed text to activeInstance.performSearch, and Cancel goes to
 * SearchCancelListener3. onSaveInstanceState keeps the phrase, title and message so a re-created
 * dialog restores them.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment3 extends DialogFragment {

    String title;
    String message;
    ClearableEditText input;
    String searchPhrase;

    public static SearchDialogFragment3 newInstance(
            final String title,
            final String message){

        final SearchDialogFragment3 f = new SearchDialogFragment3();

        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        // A re-created dialog takes the values onSaveInstanceState wrote, including a partly typed
        // phrase. A fresh one reads the arguments and starts with no phrase.
        if (savedInstanceState != null) {
            this.searchPhrase = savedInstanceState.getString("searchPhrase");
            this.title = savedInstanceState.getString("title");
            this.message = savedInstanceState.getString("message");
        } else {
            this.title = getArguments().getString("title");
            this.searchPhrase = "";
            this.message = getArguments().getString("message");
        }

        this.input = new ClearableEditText(getActivity());
        this.input.getEditText().setHint(getString(R.string.search_hint_15));

        int inputType = InputType.TYPE_CLASS_TEXT; // default

        // activeInstance and its repository must be set before this dialog is created. Resulting
        // flags: capitalize plus correct gives TEXT|CAP_SENTENCES|AUTO_CORRECT; capitalize alone
        // gives TEXT|CAP_SENTENCES; correct alone gives TEXT|AUTO_CORRECT; neither gives
        // TEXT|VISIBLE_PASSWORD|NO_SUGGESTIONS.
        if (PulseDiagDetailFragment.activeInstance.repository.useAutoCapitalize()){
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        if (PulseDiagDetailFragment.activeInstance.repository.useAutoCorrect()){
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!PulseDiagDetailFragment.activeInstance.repository.useAutoCapitalize()){
            // neither option set: plain text without suggestions
            inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }

        this.input.getEditText().setInputType(inputType);

        // Only a restored, non-empty phrase is written back into the box; a fresh dialog starts
        // with no text.
        if (this.searchPhrase != null && this.searchPhrase.length() > 0) {
            this.input.getEditText().setText(this.searchPhrase);
        }

        // The key listener lets Search or Enter run the search without pressing the button.
        return new AlertDialog.Builder(getActivity())
                .setTitle(this.title)
                .setMessage(this.message)
                .setView(this.input)
                .setOnKeyListener(new SearchKeyListener4(this))
                .setPositiveButton("Search", new SearchConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new SearchCancelListener3(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The phrase is saved trimmed, so trailing spaces typed so far are lost on re-creation.
        outState.putString("searchPhrase", this.input.getText().toString().trim());
        outState.putString("title", this.title);
        outState.putString("message", this.message);
    }
}
