/*
 * Asks the user for a search phrase in a clearable text field inside an alert dialog. Title and
 * message come from the argument bundle at first creation; after recreation they and the typed
 * phrase come from saved state. The keyboard type depends on HerbListFragment.pendingFragment's
 * settings, so pendingFragment must be set before the dialog is built. Search, or the search or
 * enter key, passes the trimmed text to pendingFragment.search, and cancel calls onDialogCancel;
 * each of these paths removes the dialog.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialog2 extends DialogFragment {

    /**
     * Created in onCreateDialog, which must run before onSaveInstanceState reads it.
     */
    ClearableEditText input;
    /**
     * Text to prefill after recreation; it is empty at first creation, so nothing is prefilled
     * then.
     */
    String searchPhrase;
    String title;
    String message;

    public static SearchDialog2 newInstance(String title, String message) {
        SearchDialog2 frag = new SearchDialog2();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.searchPhrase = savedInstanceState.getString("searchPhrase");
            this.title = savedInstanceState.getString("title");
            this.message = savedInstanceState.getString("message");
        } else {
            this.title = getArguments().getString("title");
            // An empty phrase skips the setText step below.
            this.searchPhrase = "";
            this.message = getArguments().getString("message");
        }

        input = new ClearableEditText(getActivity());
        input.getEditText().setHint(getString(R.string.search_hint_15));
        // With both settings off, the flags are TYPE_CLASS_TEXT | NO_SUGGESTIONS |
        // VISIBLE_PASSWORD. capitalizeSearch alone gives TYPE_CLASS_TEXT | CAP_SENTENCES, and
        // isCapitalized alone gives TYPE_CLASS_TEXT | AUTO_CORRECT.
        int inputType = InputType.TYPE_CLASS_TEXT;

        if (HerbListFragment.pendingFragment.settings.capitalizeSearch()) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        // isCapitalized is checked second, so when both settings are on, autocorrect is added on
        // top of sentence capitalization.
        if (HerbListFragment.pendingFragment.settings.isCapitalized()) {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!HerbListFragment.pendingFragment.settings.capitalizeSearch()) {
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        input.getEditText().setInputType(inputType);

        // A saved state without the key gives null, so the null check comes before the length
        // check.
        if (searchPhrase != null && searchPhrase.length() > 0) {
            input.getEditText().setText(searchPhrase);
        }

        // The text field sits below the message; the key listener lets the keyboard's search or
        // enter key submit without the button.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setOnKeyListener(new SearchDialogKeyListener2(this))
                .setPositiveButton("Search", new SearchDialogPositiveListener(this))
                .setNegativeButton(android.R.string.cancel, new SearchDialogCancelListener2(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saves the trimmed text, so surrounding spaces are gone when it is prefilled again.
            outState.putString("searchPhrase", input.getText().toString().trim());
            outState.putString("title", title);
            outState.putString("message", message);
        }
    }
}
