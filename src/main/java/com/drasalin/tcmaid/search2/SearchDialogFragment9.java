/*
 * Builds an AlertDialog that holds a ClearableEditText for a search phrase, with its title and
 * message taken from the newInstance arguments. The field's input type follows the auto-correct
 * settings of LinearTungFragment.activeFragment's tungDao. The Search button and the Search or
 * Enter key send the trimmed text to that fragment's startSearch. Cancel resets its search
 * instead, and each of these actions removes this fragment. On recreation, the typed phrase, title
 * and message come back from the saved-state bundle.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment9 extends DialogFragment {
    String message;
    ClearableEditText searchInput;
    String searchPhrase;
    String title;

    /**
     * title becomes the dialog title and message its message. The search field starts empty.
     */
    public static SearchDialogFragment9 newInstance(String title, String message) {
        SearchDialogFragment9 fragment = new SearchDialogFragment9();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        int inputType;
        // A non-null bundle means the dialog is being recreated, so values saved by
        // onSaveInstanceState override the arguments. A new dialog starts with an empty phrase.
        if (bundle != null) {
            this.searchPhrase = bundle.getString("searchPhrase");
            this.title = bundle.getString("title");
            this.message = bundle.getString("message");
        } else {
            this.title = getArguments().getString("title");
            this.searchPhrase = "";
            this.message = getArguments().getString("message");
        }
        this.searchInput = new ClearableEditText(getActivity());
        this.searchInput.getEditText().setHint(getString(R.string.search_hint_15));
        // Reads activeFragment directly, so it must be set before the dialog is created.
        if (LinearTungFragment.activeFragment.tungDao.isAutoCorrectEnabled()) {
            // The input type starts from TYPE_CLASS_TEXT (1), gains TYPE_TEXT_FLAG_CAP_SENTENCES
            // (16384) for auto-complete and TYPE_TEXT_FLAG_AUTO_CORRECT (32768) for auto-correct.
            // For example, both give 49153, and neither gives 1 | 524432 = 524433.
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        } else {
            inputType = InputType.TYPE_CLASS_TEXT;
        }
        if (LinearTungFragment.activeFragment.tungDao.isAutoCorrect()) {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!LinearTungFragment.activeFragment.tungDao.isAutoCorrectEnabled()) {
            // With auto-correct both off and not enabled, the NO_SUGGESTIONS flag and the
            // VISIBLE_PASSWORD variation suppress keyboard suggestions.
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        this.searchInput.getEditText().setInputType(inputType);
        if (!(this.searchPhrase == null || this.searchPhrase.length() <= 0)) {
            this.searchInput.getEditText().setText(this.searchPhrase);
        }
        // Each listener keeps this fragment so it can read searchInput and remove the dialog
        // afterwards.
        return new AlertDialog.Builder(getActivity()).setTitle(this.title).setMessage(this.message).setView(this.searchInput).setOnKeyListener(new SearchDialogKeyListener2(this)).setPositiveButton("Search", new SearchDialogSearchListener2(this)).setNegativeButton(android.R.string.cancel, new SearchDialogCancelListener2(this)).create();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The text is saved trimmed, so leading and trailing spaces are lost across recreation.
        if (bundle != null) {
            bundle.putString("searchPhrase", this.searchInput.getText().toString().trim());
            bundle.putString("title", this.title);
            bundle.putString("message", this.message);
        }
    }
}
