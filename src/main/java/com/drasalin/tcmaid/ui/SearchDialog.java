/*
 * Dialog fragment that reads a search phrase and sends it to ItemListFragment.dialogOwner through
 * AltSearchKeyListener, AltSearchClickListener and AltCancelClickListener. newInstance stores
 * title and message as arguments. onCreateDialog prefers the saved state over the arguments and
 * builds a ClearableEditText whose keyboard flags come from dialogOwner.settings, all inside an
 * AlertDialog. onSaveInstanceState keeps the trimmed phrase, title and message, so the typed text
 * survives recreation.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialog extends DialogFragment {
  ClearableEditText searchInput;
  String title, message, searchPhrase;

  public static SearchDialog newInstance(final String title, final String message)
  {
    final SearchDialog frag = new SearchDialog();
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
      // With no saved state the phrase is empty, so the field starts empty.
      searchPhrase = "";
      message = getArguments().getString("message");
    }

    searchInput = new ClearableEditText( getActivity( ) );
    searchInput.getEditText( ).setHint( getString( R.string.search_hint_15 ) );
    // Example: isCapitalizeSentences true and isAutoCorrect false gives CLASS_TEXT plus
    // CAP_SENTENCES; with both false, NO_SUGGESTIONS and the VISIBLE_PASSWORD variation are added
    // instead.
    int inputType = InputType.TYPE_CLASS_TEXT;
    // Keyboard flags follow ItemListFragment.dialogOwner.settings, so that instance must exist before
    // this dialog is created.
    if ( ItemListFragment.dialogOwner.settings.isCapitalizeSentences( ) )
    {
      inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    }
    if ( ItemListFragment.dialogOwner.settings.isAutoCorrect( ) )
    {
      inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
    }
    else if ( !ItemListFragment.dialogOwner.settings.isCapitalizeSentences( ) )
    {
      inputType |= ( InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
    }
    searchInput.getEditText( ).setInputType( inputType );

    // Only a restored phrase that is not empty is written back into the field.
    if (searchPhrase != null && searchPhrase.length() > 0 )
    {
      searchInput.getEditText( ).setText( searchPhrase );
    }

      return new AlertDialog.Builder(getActivity())
              .setTitle(title)
              .setMessage(message)
              .setView(searchInput)
              .setOnKeyListener( new AltSearchKeyListener(this) )
              .setPositiveButton("Search", new AltSearchClickListener(this))
              .setNegativeButton(android.R.string.cancel, new AltCancelClickListener(this))
              .create();
  }

  @Override
  public void onSaveInstanceState ( Bundle savedInstanceState )
  {

      super.onSaveInstanceState(savedInstanceState);

      if (savedInstanceState != null)
      {
          // searchInput is assigned in onCreateDialog, so saving relies on the dialog having been
          // created first.
          savedInstanceState.putString("searchPhrase", searchInput.getInputText().toString().trim());
          savedInstanceState.putString("title", title);
          savedInstanceState.putString("message", message);
      }
  }

}
