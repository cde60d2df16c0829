/*
 * Builds the search prompt as an AlertDialog around a ClearableEditText. Title and message come
 * from the arguments on first creation and from saved state after recreation. The keyboard type
 * follows the search settings read through BrowseFragment.instance.preferences, so
 * showSearchDialog must have set instance first. Search, cancel and Enter or Search keys are
 * handled by SearchConfirmListener, SearchCancelListener2 and SearchKeyListener2.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment2 extends DialogFragment
    {
        String title;
        String message;
        ClearableEditText searchInput;
        String searchPhrase;

        /**
         * Stores title and message in the fragment arguments so they survive recreation before any
         * saved state exists.
         */
        public static SearchDialogFragment2 newInstance(String title, String message) {
            SearchDialogFragment2 dlgFrag = new SearchDialogFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            dlgFrag.setArguments(bundle);
            return dlgFrag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Saved state, when present, takes priority over the arguments and also brings back
            // the typed phrase; a fresh dialog starts with an empty phrase.
            if( savedInstanceState != null )
            {
                searchPhrase = savedInstanceState.getString( "searchPhrase" );
                title = savedInstanceState.getString("title");
                message = savedInstanceState.getString("message");
            }
            else
            {
                title = getArguments().getString("title");

                searchPhrase = "";
                message = getArguments().getString("message");
            }



            searchInput = new ClearableEditText( this.getActivity());
            searchInput.getEditText().setHint(getString(R.string.search_hint_15));

            // keyboard behaviour follows the search settings
            int inputType = InputType.TYPE_CLASS_TEXT;
            // Capitalization adds CAP_SENTENCES and auto-correct adds AUTO_CORRECT; only when both
            // are off are suggestions suppressed with the visible-password variation. For example,
            // capitalization on with auto-correct off gives just TYPE_CLASS_TEXT | CAP_SENTENCES.
            if( BrowseFragment.instance.preferences.isSearchCapitalizationEnabled() )
            {
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            }

            if( BrowseFragment.instance.preferences.isSearchAutoCorrectEnabled() )
            {
                inputType = inputType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            }
            else
            if( BrowseFragment.instance.preferences.isSearchCapitalizationEnabled() == false )
            {
                inputType = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }

            searchInput.getEditText().setInputType( inputType );

            if(searchPhrase != null && searchPhrase.length() > 0 )
            {
                searchInput.getEditText().setText(searchPhrase);
            }

            // The key listener is set on the dialog itself, so Enter or Search submits without
            // pressing the button.
            return  new AlertDialog.Builder(this.getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setView(searchInput)
                    .setOnKeyListener(new SearchKeyListener2( this ) )
                    .setPositiveButton("Search", new SearchConfirmListener( this ) )
                    .setNegativeButton(android.R.string.cancel,new SearchCancelListener2( this ) )
                    .create();
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState)
        {
            super.onSaveInstanceState(savedInstanceState);
            // Stores the trimmed current text with title and message; onCreateDialog reads these
            // keys back when the dialog is recreated.
            if( savedInstanceState != null )
            {
                savedInstanceState.putString( "searchPhrase", searchInput.getInputText().toString().trim() );
                savedInstanceState.putString("title", title);
                savedInstanceState.putString("message", message);
            }
        }

    }
