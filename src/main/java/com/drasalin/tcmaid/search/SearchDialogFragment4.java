/*
 * Shows a titled search prompt, an AlertDialog around a ClearableEditText, for searches run
 * through CategoryListFragment.currentInstance. newInstance stores the title and message as
 * arguments. onCreateDialog reads them, with the typed phrase, from saved state when there is any,
 * and sets keyboard flags from that instance's queryHelper. It wires the Search and Cancel buttons
 * and the Enter and Search keys to listeners that run or clear the search and remove this
 * fragment. onSaveInstanceState keeps the phrase, title and message when the dialog is recreated.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment4 extends DialogFragment {
    /**
     * Phrase to restore into the field; empty for a new dialog.
     */
    String searchPhrase;
    ClearableEditText input;

    String title;
    String message;

    public static SearchDialogFragment4 newInstance (
            String title, String message
     ) {
        // Title and message go into the argument bundle so the framework can supply them again
        // when it recreates the fragment.
        SearchDialogFragment4 frag = new SearchDialogFragment4();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        // Saved state takes priority over arguments, so a recreated dialog keeps the user's text.
        if (null != savedInstanceState) {
            searchPhrase   = savedInstanceState.getString("searchPhrase");
            title   = savedInstanceState.getString("title");
            message   = savedInstanceState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase   = "";
            message   = getArguments().getString("message");
        }

        input = new ClearableEditText(getActivity());
        input.getEditText().setHint(getString(R.string.search_hint_15));
        int inputType = InputType.TYPE_CLASS_TEXT;

        // CategoryListFragment.currentInstance and its queryHelper must be set before this runs.
        // Capitalise alone gives CLASS_TEXT|CAP_SENTENCES; correct alone gives
        // CLASS_TEXT|AUTO_CORRECT; both gives all three; neither gives
        // CLASS_TEXT|NO_SUGGESTIONS|VISIBLE_PASSWORD.
        if (CategoryListFragment.currentInstance.queryHelper.isAutoCapitalizeEnabled()) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        // Auto-correction adds auto-correct. With neither auto-correction nor auto-capitalisation,
        // suggestions are turned off, using the visible-password variation as keyboards commonly
        // expect.
        if (CategoryListFragment.currentInstance.queryHelper.isAutoCorrectEnabled()) {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else {
            if (!CategoryListFragment.currentInstance.queryHelper.isAutoCapitalizeEnabled ()) {
                inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        }

        input.getEditText().setInputType(inputType);

        // Restored text is applied only when it is non-empty, so the hint stays visible otherwise.
        if (null != searchPhrase && searchPhrase.length() > 0) {
            input.getEditText().setText(searchPhrase);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setOnKeyListener(new SearchDialogKeyListener2(this))
                .setPositiveButton(
                        "Search",
                        new SearchDialogConfirmListener(this))
                .setNegativeButton(android.R.string.cancel,
                        new SearchDialogCancelListener2(this)
                ).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != outState) {
            // The phrase is saved trimmed, so " ginseng " comes back as "ginseng".
            outState.putString("searchPhrase", input.getText().toString().trim());
            outState.putString("title", title);
            outState.putString("message", message);
        }
    }
}
