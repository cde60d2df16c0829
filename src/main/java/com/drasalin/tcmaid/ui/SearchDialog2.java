/*
 * Asks for a search phrase in an AlertDialog holding a ClearableEditText, with keyboard flags
 * chosen from the repository settings of the static HerbDetailFragment.dialogTarget. On recreation
 * the typed text is trimmed and saved together with the title and message. Key presses, Search and
 * Cancel go to separate listener classes.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialog2 extends DialogFragment {

    ClearableEditText input;
    String searchPhrase;
    String title;
    String message;

    public static SearchDialog2 newInstance(String title, String message) {
        SearchDialog2 dialog = new SearchDialog2();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle args) {
        // args is the saved instance state: non-null means recreation, so all three values come
        // from what onSaveInstanceState stored.
        if (args != null) {
            this.searchPhrase = args.getString("searchPhrase");
            this.title = args.getString("title");
            this.message = args.getString("message");
        } else {
            this.title = getArguments().getString("title");
            // A fresh dialog starts empty, since the arguments carry no phrase.
            this.searchPhrase = "";
            this.message = getArguments().getString("message");
        }
        this.input = new ClearableEditText(getActivity());
        input.getEditText().setHint(getString(R.string.search_hint_15));
        int inputType = InputType.TYPE_CLASS_TEXT;
        // dialogTarget must be set before this dialog is created, or this dereference fails.
        if (HerbDetailFragment.dialogTarget.herbRepository.isCapitalized()) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if (HerbDetailFragment.dialogTarget.herbRepository.isAutoCorrectEnabled()) {
            // Example: capitalised without auto-correction gives TYPE_CLASS_TEXT | CAP_SENTENCES
            // with no suggestion flags; auto-correction adds AUTO_CORRECT.
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!HerbDetailFragment.dialogTarget.herbRepository.isCapitalized()) {
            // Suppress suggestions and keep the typed text visible as entered
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        // Neither setting on gives TYPE_CLASS_TEXT | NO_SUGGESTIONS | VISIBLE_PASSWORD; both on
        // add CAP_SENTENCES and AUTO_CORRECT to TYPE_CLASS_TEXT.
        input.getEditText().setInputType(inputType);
        // Only a non-empty phrase is written back, so otherwise the hint stays visible.
        if ((this.searchPhrase != null) && (this.searchPhrase.length() > 0)) {
            input.getEditText().setText(this.searchPhrase);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(this.title)
                .setMessage(this.message)
                .setView(this.input)
                .setOnKeyListener(new SaveNameKeyListener(this))
                .setPositiveButton("Search", new SaveNameClickListener(this))
                .setNegativeButton(android.R.string.cancel, new SearchCancelListener2(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The text is trimmed, so "  ginseng " is restored as "ginseng"; this reads input,
            // which onCreateDialog must already have built.
            savedInstanceState.putString("searchPhrase", this.input.getText().toString().trim());
            savedInstanceState.putString("title", this.title);
            savedInstanceState.putString("message", this.message);
        }
    }
}
