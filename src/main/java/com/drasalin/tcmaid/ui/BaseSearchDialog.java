/*
 * Dialog fragment that asks for a search phrase and sends it to
 * AuricularDetailFragment.ownerFragment through SearchKeyListener, SearchClickListener and
 * CancelClickListener. newInstance puts title and message in the arguments. onCreateDialog reads
 * them from the saved state when there is one and otherwise from the arguments. It then builds a
 * ClearableEditText whose keyboard flags follow favoritesRepository and wraps it in an
 * AlertDialog. onSaveInstanceState stores the trimmed phrase, title and message, so a recreated
 * dialog gets the typed text back.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class BaseSearchDialog extends DialogFragment {
  ClearableEditText searchInput;
  String title, message, searchPhrase;

  public static BaseSearchDialog newInstance(final String title, final String message)
  {
    final BaseSearchDialog frag = new BaseSearchDialog();
    final Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(final Bundle savedInstanceState) {

    if (savedInstanceState != null)
    {
      searchPhrase = savedInstanceState.getString("searchPhrase");
      title = savedInstanceState.getString("title");
      message = savedInstanceState.getString("message");
    }
    else
    {
      title = getArguments().getString("title");
      // A new dialog starts with an empty phrase, so the text field stays empty.
      searchPhrase = "";
      message = getArguments().getString("message");
    }

    this.searchInput = new ClearableEditText( getActivity( ) );
    this.searchInput.getEditText( ).setHint( getString( R.string.search_hint_15 ) );
    // Example: capitalize on and autocorrect off gives CLASS_TEXT plus CAP_SENTENCES; both off
    // adds NO_SUGGESTIONS and the VISIBLE_PASSWORD variation, which ask the keyboard not to
    // suggest words.
    int inputType = InputType.TYPE_CLASS_TEXT;
    // Keyboard flags follow AuricularDetailFragment.ownerFragment.favoritesRepository, so that instance must exist
    // before this dialog is created.
    if ( AuricularDetailFragment.ownerFragment.favoritesRepository.capitalizeSearch( ) )
    {
      inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    }
    if ( AuricularDetailFragment.ownerFragment.favoritesRepository.isAutoCorrect( ) )
    {
      inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
    }
    else if ( !AuricularDetailFragment.ownerFragment.favoritesRepository.capitalizeSearch( ) )
    {
      inputType |= ( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
    }
    this.searchInput.getEditText( ).setInputType( inputType );

    // Only a restored phrase that is not empty is put back in the field.
    if (this.searchPhrase != null && this.searchPhrase.length() > 0 )
    {
      this.searchInput.getEditText( ).setText( this.searchPhrase );
    }

      // The Search label is a literal string, while Cancel uses the platform's string.
      return new AlertDialog.Builder(getActivity())
              .setTitle(title)
              .setMessage(message)
              .setView(this.searchInput)
              .setOnKeyListener( new SearchKeyListener(this) )
              .setPositiveButton("Search", new SearchClickListener(this))
              .setNegativeButton(android.R.string.cancel, new CancelClickListener(this))
              .create();
  }

  @Override
  public void onSaveInstanceState ( Bundle savedInstanceState )
  {

      super.onSaveInstanceState(savedInstanceState);

      if (savedInstanceState != null)
      {
          // searchInput is created in onCreateDialog, so this relies on the dialog having been
          // built before state is saved.
          savedInstanceState.putString("searchPhrase", searchInput.getInputText().toString().trim());
          savedInstanceState.putString("title", title);
          savedInstanceState.putString("message", message);
      }
  }

}
