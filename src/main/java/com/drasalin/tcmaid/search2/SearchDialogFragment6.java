/*
 * Shows an alert dialog holding a clearable text field for a search phrase. Title and message come
 * from the fragment arguments on first creation and from saved state after recreation, and
 * onSaveInstanceState stores the trimmed text alongside them so typed input survives. Keyboard
 * flags follow the capitalize and auto-correct settings of the shared LinearSixStagesFragment's
 * channelRepository. The Search button, the Enter key and Cancel go to separate listeners that
 * read searchInput and remove this fragment.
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
 * This presents a dialog box to search.
 *
 */

public class SearchDialogFragment6 extends DialogFragment
{
    String title, message, searchPhrase;
    ClearableEditText searchInput;

    /**
     * Title and message travel in the arguments bundle, which onCreateDialog reads when there is
     * no saved state.
     */
    public static SearchDialogFragment6 newInstance( String title, String message )
    {
        SearchDialogFragment6 frag = new SearchDialogFragment6();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Saved state wins over arguments so the phrase typed before recreation comes back.
        if( savedInstanceState != null )
        {
            this.searchPhrase = savedInstanceState.getString("searchPhrase");
            this.title = savedInstanceState.getString("title");
            this.message = savedInstanceState.getString("message");
        }
        else
        {
            this.title = getArguments().getString("title");
            this.searchPhrase = "";
            this.message = getArguments().getString("message");
        }

        this.searchInput = new ClearableEditText(getActivity());
        this.searchInput.getEditText().setHint(getString(R.string.search_hint_15));
        // Capitalize on and auto-correct off gives TEXT|CAP_SENTENCES; both off gives
        // TEXT|NO_SUGGESTIONS|VISIBLE_PASSWORD; auto-correct on adds AUTO_CORRECT to whichever
        // base was chosen.
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (LinearSixStagesFragment.instance.channelRepository.isCapitalizeEnabled())
        {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if (LinearSixStagesFragment.instance.channelRepository.isAutoCorrectEnabled())
        {
            inputType = inputType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        }
        else if (!LinearSixStagesFragment.instance.channelRepository.isCapitalizeEnabled())
        {
            inputType = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        this.searchInput.getEditText().setInputType(inputType);

        // An empty phrase leaves the field blank so the hint shows.
        if( this.searchPhrase != null && this.searchPhrase.length() > 0 )
        {
            this.searchInput.getEditText().setText( this.searchPhrase );
        }

        return new AlertDialog.Builder( getActivity() )
                .setTitle( this.title )
                .setMessage( this.message )
                .setView( this.searchInput )
                .setOnKeyListener( new SearchKeyListener6( this ))
                .setPositiveButton( "Search", new SearchClickListener5( this ))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener3( this ))
                .create();
    }
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState( outState );
        // The saved keys match those read back in onCreateDialog.
        if( outState != null )
        {
            outState.putString("searchPhrase",  this.searchInput.getText().toString().trim() );
            outState.putString("title", this.title );
            outState.putString("message", this.message );
        }
    }
}
