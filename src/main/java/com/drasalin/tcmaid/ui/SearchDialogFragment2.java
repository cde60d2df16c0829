/*
 * Builds the point search dialog: a ClearableEditText inside an AlertDialog. The Search button and
 * the Enter or Search key send the trimmed text to pendingFragment.searchPoints, while Cancel
 * calls onSearchDismissed. Title, message and the typed phrase are saved in onSaveInstanceState,
 * so a recreated dialog shows the same content.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

/**
 * Search dialog for PointDetailFragment. PointDetailFragment.pendingFragment must be non-null
 * while the dialog is built and its buttons are used.
 */
public class SearchDialogFragment2 extends DialogFragment {
    String title;
    String message;
    String searchPhrase;
    /**
     * Rebuilt on every onCreateDialog; the listeners and onSaveInstanceState read its current text
     * through it.
     */
    ClearableEditText searchEdit;

    public static SearchDialogFragment2 newInstance(String title, String message) {

        SearchDialogFragment2 fragment = new SearchDialogFragment2();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // After recreation, the saved bundle supplies the title, message and typed phrase. On
        // first creation they come from the arguments, and the phrase starts empty.
        if (savedInstanceState != null) {
            searchPhrase = savedInstanceState.getString("searchPhrase");

            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }

        searchEdit = new ClearableEditText(getActivity());
        searchEdit.getEditText().setHint(getString(R.string.search_hint_15));
        // There are four cases. Capitalize plus autocorrect gives TEXT|CAP_SENTENCES|AUTO_CORRECT,
        // and capitalize alone gives TEXT|CAP_SENTENCES. Autocorrect alone gives
        // TEXT|AUTO_CORRECT, and neither gives TEXT|VISIBLE_PASSWORD|NO_SUGGESTIONS.
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (PointDetailFragment.pendingFragment.pointData.capitalizeSearch()) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if (PointDetailFragment.pendingFragment.pointData.autoCorrectSearch()) {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!PointDetailFragment.pendingFragment.pointData.capitalizeSearch()) {
            inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        }
        searchEdit.getEditText().setInputType(inputType);

        // Only a non-empty saved phrase is written back, so on first open the field stays empty
        // and shows the hint.
        if (searchPhrase != null && searchPhrase.length() > 0) {
            searchEdit.getEditText().setText(searchPhrase);
        }

        AlertDialog alertDialog = new AlertDialog.Builder(
                getActivity()).setTitle(title).setMessage(message)
                .setView(searchEdit)
                .setOnKeyListener(new SearchKeyListener3(this))
                .setPositiveButton("Search", new SearchConfirmClickListener(this))
                .setNegativeButton(android.R.string.cancel,
                        new SearchCancelClickListener(this))
                .create();

        return alertDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The stored phrase is trimmed, so leading or trailing spaces typed before a rotation are
        // not restored.
        if (outState != null) {
            // Save the values you need from your textview into "outState"-object
            outState.putString("searchPhrase", searchEdit.getText().toString().trim());
            outState.putString("title", title);
            outState.putString("message", message);
        }
    }

}
