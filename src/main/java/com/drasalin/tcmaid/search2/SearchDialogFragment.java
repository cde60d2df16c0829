/*
 * Builds an alert dialog holding a ClearableEditText, with Search and Cancel buttons and a key
 * listener for the Enter and Search keys. The title and message come from the arguments on first
 * creation, and from saved state afterwards along with any phrase already typed. The keyboard
 * input type follows the capitalize and auto-correct settings of
 * DiagnosisLinearListFragment.activeInstance.repository. That instance must therefore be set
 * before the dialog is created.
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
 * Prompts for a search phrase and hands the trimmed text to
 * DiagnosisLinearListFragment.activeInstance.
 */
public class SearchDialogFragment extends DialogFragment {
    String title;
    String searchPhrase;
    String message;
    ClearableEditText searchField;

    public static SearchDialogFragment newInstance(String title, String message) {
        final SearchDialogFragment frag = new SearchDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (savedInstanceState != null) {
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }

        searchField = new ClearableEditText(getActivity());
        searchField.getEditText().setHint(getString(R.string.search_hint_15));

        // OR-ing TYPE_CLASS_TEXT again changes nothing. The auto-correct option adds
        // auto-correct.
        if(DiagnosisLinearListFragment.activeInstance.repository.isCapitalizeSentences()) inputType = inputType | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        // There are three outcomes. With auto-correct on, the type is text plus AUTO_CORRECT, and
        // CAP_SENTENCES too if that is set. With auto-correct off and capitalization on, it is
        // text plus CAP_SENTENCES. With both off, NO_SUGGESTIONS and VISIBLE_PASSWORD are added.
        if(DiagnosisLinearListFragment.activeInstance.repository.isAutoCorrect()) inputType = inputType | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        else if(!DiagnosisLinearListFragment.activeInstance.repository.isCapitalizeSentences())
            inputType = inputType
                    | InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        searchField.getEditText().setInputType(inputType);

        // Only a restored, non-empty phrase is put back into the field. A new dialog starts with
        // just the hint.
        if (searchPhrase != null && searchPhrase.length() > 0) {
            searchField.getEditText().setText(searchPhrase);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(searchField)
                .setOnKeyListener(new SearchKeyListener(this))
                .setPositiveButton("Search", new SearchConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new SearchCancelListener(this));

        // The dialog is created but not shown here, because DialogFragment shows it.
        return builder.create();
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The phrase is saved trimmed, so leading or trailing spaces the user typed are not
            // restored.
            savedInstanceState.putString("searchPhrase", searchField.getText().toString().trim());
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("message", message);
        }
    }

}
