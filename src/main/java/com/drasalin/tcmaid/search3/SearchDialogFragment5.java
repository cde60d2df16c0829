/*
 * Builds an alert dialog holding a clearable text field where the user types a search phrase.
 * newInstance stores the title and message as arguments, and onCreateDialog reads them back, or
 * restores them with the typed phrase after recreation. onSaveInstanceState writes all three out
 * again. Keyboard flags come from the current results fragment's settings, so
 * ResultsFragment.currentInstance must be set before the dialog is created. The Search button and
 * the Enter or Search keys submit through their listeners; Cancel goes through
 * CancelSearchListener2.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

// Dialog that asks the user for a search phrase.

public class SearchDialogFragment5 extends DialogFragment {
    String searchPhrase;
    ClearableEditText searchInput;

    public static SearchDialogFragment5 newInstance( String title, String message ){
        SearchDialogFragment5 frag = new SearchDialogFragment5();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    String title, message;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A saved state means the fragment is being recreated, so the phrase typed earlier comes
        // back from it rather than starting empty.
        if (savedInstanceState != null) {
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString( "title");
            message = savedInstanceState.getString( "message");
        }
        else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }


        searchInput = new ClearableEditText(getActivity());
        searchInput.getEditText().setHint(getString(R.string.search_hint_15));

        // Example: capitalize on and autocorrect off gives text with sentence caps. Both off gives
        // text plus the no-suggestions and visible-password flags. Autocorrect on adds the
        // autocorrect flag to whichever text type was chosen.
        int iType = InputType.TYPE_CLASS_TEXT;
        if( ResultsFragment.currentInstance.settingsHelper.isCapitalizeSentences() )
            iType = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
        if( ResultsFragment.currentInstance.settingsHelper.isAutoCorrect() )
            iType = ( iType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT );
        else
        if( ! ResultsFragment.currentInstance.settingsHelper.isCapitalizeSentences() )
            // plain input: no suggestions from the keyboard
            iType = (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
        searchInput.getEditText().setInputType( iType );
        // Only a non-empty restored phrase is put back into the field.
        if (searchPhrase != null) {
            if (searchPhrase.length() > 0)
                searchInput.getEditText().setText(searchPhrase);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage( message )
                .setView(searchInput)
                .setOnKeyListener( new SearchKeyListener5( this ) )
                .setPositiveButton( "Search",
                        new SearchClickListener3( this ) )
                .setNegativeButton(android.R.string.cancel,
                        new CancelSearchListener2( this ) )
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putString("searchPhrase", searchInput.getText().toString().trim());
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("message", message);
        }
    }
}
