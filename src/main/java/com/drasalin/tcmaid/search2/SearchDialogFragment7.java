/*
 * Builds the search prompt as an AlertDialog holding a clearable text field, a Search button, a
 * cancel button and a key listener. Each of these gets this fragment so it can read the field and
 * remove the dialog. Title and message come from the arguments set by newInstance on first
 * creation, and from saved state after the dialog is recreated; the typed phrase is restored only
 * in the second case. Keyboard behaviour follows the helper's capitalization and autocorrect
 * settings.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

/**
 * Search prompt dialog. Its input settings come from the static
 * LinearTcmNutritionFragment.instance, which must be set before the dialog is created.
 */
public class SearchDialogFragment7 extends DialogFragment {

    ClearableEditText input;
    String title;
    String searchPhrase;
    String message;

    public static SearchDialogFragment7 newInstance(String title,
                                                    String message) {
        // Title and message go into the arguments, so onCreateDialog can read them on first
        // creation.
        SearchDialogFragment7 frag = new SearchDialogFragment7();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved state takes priority, and only it carries the phrase written in
        // onSaveInstanceState.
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

        int iType = InputType.TYPE_CLASS_TEXT;
        if (LinearTcmNutritionFragment.instance.helper.capitalizeSentences()) {
            // The class and the flag use separate bits, so adding them gives the same value as a
            // bitwise OR.
            iType = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        // Three outcomes: with autocorrect on, the autocorrect flag is added and capitalization is
        // kept if set; with autocorrect off and capitalization on, plain capitalized text is used;
        // with both off, suggestions are turned off and the visible-password variation is used.
        if (LinearTcmNutritionFragment.instance.helper.autoCorrect()) {
            iType = iType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else {
            if (!LinearTcmNutritionFragment.instance.helper.capitalizeSentences()) {
                // Visible-password variation keeps the keyboard from altering the typed text
                iType = iType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        }

        input.getEditText().setInputType(iType);
        // Only a non-empty restored phrase is put back; otherwise the field starts empty and shows
        // the hint.
        if (searchPhrase != null) {
            if (searchPhrase.length() > 0)
                input.getEditText().setText(searchPhrase);
        }

        return new android.app.AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setOnKeyListener(new SearchKeyListener7(this))
                .setPositiveButton("Search", new SearchClickListener6(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener4(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The phrase is trimmed before saving, so leading and trailing spaces are not
            // restored.
            outState.putString("searchPhrase", input.getText().toString().trim());
            outState.putString("title", title);
            outState.putString("message", message);
        }
    }
}
