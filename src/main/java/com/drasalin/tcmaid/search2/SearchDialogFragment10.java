/*
 * Dialog fragment that collects a search phrase and hands it to the shared
 * LinearTxProtocolFragment instance. newInstance stores the title and message as arguments.
 * onCreateDialog reads them from those arguments, or from the saved state when the dialog is
 * recreated, and builds the input field with keyboard flags taken from the fragment's dbHelper
 * settings. It then wires the key, Search and Cancel listeners. onSaveInstanceState writes the
 * current trimmed text back, so a recreated dialog shows it again.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment10 extends DialogFragment {

    ClearableEditText searchField;
    String title;
    String searchPhrase;
    String message;

    /**
     * The searchTerm parameter becomes the dialog title, not the initial phrase, and a new dialog
     * always starts with an empty field.
     */
    public static SearchDialogFragment10 newInstance(String searchTerm, String message) {
        SearchDialogFragment10 frag = new SearchDialogFragment10();

        Bundle args = new Bundle();
        args.putString("title", searchTerm);
        args.putString("message", message);
        frag.setArguments(args);

        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // A non-null bundle means the dialog is being recreated, so all three values come from
        // onSaveInstanceState instead of the arguments.
        if(bundle!=null) { searchPhrase = bundle.getString("searchPhrase");
            title = bundle.getString("title");
            message = bundle.getString("message");
            }
        else { title = getArguments().getString("title"); 
        searchPhrase = "";
        message = getArguments().getString("message");
        }

        searchField = new ClearableEditText(getActivity());
        // add a hint to the search field
        searchField.getEditText().setHint(getString(R.string.search_hint_15));
        // Example: with capitalize on and autocorrect off, the field gets sentence caps only; with
        // both off, it gets no-suggestions plus the visible-password variation.
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (LinearTxProtocolFragment.instance.dbHelper.isCapitalizeSentences()) {
            // capitalize the first letter of each sentence
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if (LinearTxProtocolFragment.instance.dbHelper.isAutoCorrect()) {
            // let the keyboard auto-correct the entered text
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!LinearTxProtocolFragment.instance.dbHelper.isCapitalizeSentences()) {
            // plain visible text without keyboard suggestions
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        searchField.getEditText().setInputType(inputType);

        // Only a non-empty saved phrase is put into the field; null or empty leaves the hint
        // showing.
        if(searchPhrase!=null) {
            if(searchPhrase.length()>0) {
                searchField.getEditText().setText(searchPhrase);
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(searchField)
                .setOnKeyListener(new SearchKeyListener9(this))
                .setPositiveButton("Search", new SearchClickListener7(this))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener5(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Relies on onCreateDialog having built searchField first; the keys written here match the
        // ones read there.
        if(outState!=null) { 
        	outState.putString("searchPhrase", searchField.getText().toString().trim());
        	outState.putString("title", title);
        	outState.putString("message", message);
        }
    }    
}
