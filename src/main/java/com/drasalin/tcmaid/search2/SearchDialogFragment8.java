/*
 * Dialog fragment that asks for a search phrase in a ClearableEditText. The Search button goes
 * through SearchConfirmListener2, the Enter or Search key through SearchKeyListener8, and Cancel
 * through SearchCancelListener2; all three read searchInput and remove this fragment. On first
 * creation the title and message come from the newInstance arguments. After recreation they come
 * from the saved state, together with the phrase typed so far.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment8 extends DialogFragment {

    String title, message;
    ClearableEditText searchInput;
    String searchPhrase;

    public static SearchDialogFragment8 newInstance(String titleE, String messageE) {
        SearchDialogFragment8 frag = new SearchDialogFragment8();
        Bundle args = new Bundle();
        args.putString("title", titleE);
        args.putString("message", messageE);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        // After recreation the bundle holds the values written by onSaveInstanceState, so the
        // arguments are not read again.
        if (state != null) {
            searchPhrase = state.getString("searchPhrase");
            title = state.getString("title");
            message = state.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }

        this.searchInput = new ClearableEditText(getActivity());
        searchInput.getEditText().setHint(getString(R.string.search_hint_15));

        int flags;
        // Keyboard flags follow the main fragment's auto-capitalize and auto-correct settings, so
        // instance must be set before this dialog is created.
        if (LinearTongueDiagFragment.instance.dataManager.isAutoCapitalize()) {
            flags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        } else {
            flags = InputType.TYPE_CLASS_TEXT;
        }

        // Resulting flags: capitalize and correct give TEXT plus CAP_SENTENCES plus AUTO_CORRECT.
        // Neither setting gives TEXT plus NO_SUGGESTIONS plus VISIBLE_PASSWORD. Capitalize without
        // correct gives TEXT plus CAP_SENTENCES only.
        if (LinearTongueDiagFragment.instance.dataManager.isAutoCorrect()) {
            flags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else {
            if (!LinearTongueDiagFragment.instance.dataManager.isAutoCapitalize()) {
                // Suppress keyboard suggestions entirely
                flags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                flags |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        }
        searchInput.getEditText().setInputType(flags);

        // Only a non-empty restored phrase is put back, so a fresh dialog starts empty and shows
        // the hint.
        if (searchPhrase != null) {
            if (searchPhrase.length() > 0) {
                searchInput.getEditText().setText(searchPhrase);
            }
        }

        // Each listener gets this fragment so it can read searchInput and remove the dialog
        // afterwards.
        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setView(searchInput).setOnKeyListener(new SearchKeyListener8(this)).setPositiveButton("Search", new SearchConfirmListener2(this)).setNegativeButton(android.R.string.cancel, new SearchCancelListener2(this)).create();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (state != null) {
            // The phrase is trimmed when saved, so leading or trailing spaces are lost across
            // recreation.
            state.putString("searchPhrase", searchInput.getText().toString().trim());
            state.putString("title", title);
            state.putString("message", message);
        }
    }
}
