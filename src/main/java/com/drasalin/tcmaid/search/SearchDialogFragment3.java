/*
 * Dialog fragment that asks for a search phrase and builds an alert dialog around a clearable text
 * field. The title and message arrive as arguments from newInstance. They are carried through
 * saved instance state across recreation, together with the typed phrase. Keyboard flags come from
 * the settings held by TongueDiagnosisFragment.instance. The submit, key and cancel listeners read
 * searchInput back to start a search or simply remove the fragment.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment3 extends DialogFragment {
     /**
      * Read by the listeners through getInputText; it is built anew on every onCreateDialog, so it
      * always belongs to the current dialog.
      */
     ClearableEditText searchInput;
     String searchPhrase, title, message;

     public SearchDialogFragment3() {
        // Empty constructor is required for DialogFragment
        // Must be instantiated without using a constructor with arguments.
    }

    /**
     * Arguments are used because the framework recreates the fragment through the empty
     * constructor; onCreateDialog reads them only when no saved state exists.
     */
    public static SearchDialogFragment3 newInstance(String title, String message) {
        SearchDialogFragment3 frag = new SearchDialogFragment3();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments, so a rotation keeps the phrase typed so
        // far, while a fresh dialog starts with an empty phrase.
        if (savedInstanceState != null) {
            this.searchPhrase = savedInstanceState.getString("searchPhrase");
            this.title = savedInstanceState.getString("title");
            this.message = savedInstanceState.getString("message");
        } else {
            this.title = getArguments().getString("title");
            this.searchPhrase = "";
            this.message = getArguments().getString("message");
        }

        // Build the dialog and set up the button click handlers
        this.searchInput = new ClearableEditText(getActivity());
        searchInput.getEditText().setHint(getString(R.string.search_hint_15));
        int type = InputType.TYPE_CLASS_TEXT;
        // Example: with capitalize off and correct off, the type is TEXT plus no-suggestions plus
        // visible-password; with capitalize on and correct off, it is TEXT plus sentence caps
        // only.
        if (TongueDiagnosisFragment.instance.dataAccess.isAutoCapitalize()) {
            type = type | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if (TongueDiagnosisFragment.instance.dataAccess.isAutoCorrect()) {
            type = type | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!TongueDiagnosisFragment.instance.dataAccess.isAutoCapitalize()) {
            type = type | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        searchInput.getEditText().setInputType(type);

        if (null != this.searchPhrase && this.searchPhrase.length() > 0) {
            this.searchInput.getEditText().setText(this.searchPhrase);
         }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(searchInput)
                .setOnKeyListener(new SearchDialogKeyListener(this))
                .setPositiveButton("Search", new SearchDialogSubmitListener(this))
                .setNegativeButton(android.R.string.cancel, new SearchDialogCancelListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

         if (savedInstanceState != null) {
            savedInstanceState.putString("searchPhrase", this.searchInput.getInputText().toString().trim());
             savedInstanceState.putString("title", this.title);
             savedInstanceState.putString("message", this.message);
         }
    }
}
