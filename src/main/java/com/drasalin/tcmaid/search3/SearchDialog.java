/*
 * Builds the search prompt: an AlertDialog holding a ClearableEditText. Title and message come
 * from newInstance's arguments on first creation and from saved state after re-creation. Keyboard
 * behavior follows the query helper of DiagnosisListFragment.activeInstance, so that instance must
 * exist before the dialog is created. The Search button and the Search or Enter key each hand the
 * trimmed text on through separate listener classes, which also remove this fragment.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialog
        extends DialogFragment
{
    ClearableEditText searchField;
    String searchPhrase;
    String title;
    String message;

    public static SearchDialog newInstance(String title, String message)
    {
        Bundle bundle = new Bundle();

        SearchDialog searchDialog = new SearchDialog();

        bundle.putString("title", title);
        bundle.putString("message", message);

        searchDialog.setArguments(bundle);

        return searchDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog alertDialog = null;

        // Saved state takes priority over the arguments, so a recreated dialog keeps its typed
        // phrase.
        if (savedInstanceState != null)
        {
            this.searchPhrase = savedInstanceState.getString("searchPhrase");
            this.title = savedInstanceState.getString("title");
            this.message = savedInstanceState.getString("message");
        }
        else
        {
            this.title = getArguments().getString("title");
            // A new dialog starts empty and shows the hint.
            this.searchPhrase = "";
            this.message = getArguments().getString("message");
        }

        this.searchField = new ClearableEditText(getActivity());
        this.searchField.getEditText().setHint(getString(R.string.search_hint_15));

        // Input type rules: sentence capitals when set, auto-correct when set,
        // auto-correct, and neither adds no-suggestions with the visible-password variation.
        int i = InputType.TYPE_CLASS_TEXT;
        if (DiagnosisListFragment.activeInstance.queryHelper.isCapitalizeSentences()) {
            i = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        // Worked cases: capitals on and auto-correct off give TEXT | CAP_SENTENCES. Both off give
        // TEXT | NO_SUGGESTIONS | VISIBLE_PASSWORD. Auto-correct on adds AUTO_CORRECT either way.
        if (DiagnosisListFragment.activeInstance.queryHelper.isAutoCorrect()) {
            i |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!DiagnosisListFragment.activeInstance.queryHelper.isCapitalizeSentences()) {
            i |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        this.searchField.getEditText().setInputType(i);
        if ((this.searchPhrase != null) && (this.searchPhrase.length() > 0)) {
            this.searchField.getEditText().setText(this.searchPhrase);
        }

        // The key listener is set on the dialog itself, so Enter or Search typed in the field
        // reaches it.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(this.title)
                .setMessage(this.message)
                .setView(this.searchField)
                .setOnKeyListener(new SearchDialogKeyListener(this))
                .setPositiveButton("Search", new SearchDialogSearchListener(this))
                .setNegativeButton(android.R.string.cancel, new SearchDialogCancelListener(this))
                .create();
        return alertDialog;
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null)
        {
            // The phrase is saved trimmed, so leading and trailing spaces are lost across
            // re-creation.
            outState.putString("searchPhrase", this.searchField.getText().toString().trim());
            outState.putString("title", this.title);
            outState.putString("message", this.message);
        }
    }
}
