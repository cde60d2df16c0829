/*
 * Dialog that asks for a search phrase and hands it to LinearPointsFragment.instance through its
 * button and key listeners. Title, message and typed text survive recreation: the arguments give
 * the first values, and onSaveInstanceState stores them for onCreateDialog to read back. Keyboard
 * behavior follows two settings read from that shared fragment.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialog2 extends DialogFragment
{
  String title;
  
  String message;
  
  ClearableEditText searchInput;
  
  String searchPhrase;
  
  /**
   * Builds the dialog with its title and message as arguments, which onCreateDialog reads on first
   * creation.
   */
  public static SearchDialog2 newInstance(String title, String message)
  {
    SearchDialog2 dialog = new SearchDialog2();
    Bundle arguments = new Bundle();
    arguments.putString("title", title);
    arguments.putString("message", message);
    dialog.setArguments(arguments);
    return dialog;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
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
    // 1 = plain text, 16385 = text with sentence capitalization
    int inputType = 1;
    // LinearPointsFragment.instance must be non-null here.
    if (LinearPointsFragment.instance.settings.capitalizeSentences()) {
      inputType = 16385;
    }
    // 0x8000 = auto-correct; 0x80090 = no suggestions with the visible-password variation
    if (LinearPointsFragment.instance.settings.autoCorrect()) {
      // With both settings on the type is 16385 | 0x8000 = 49153. With both off it is 1 | 0x80090
      // = 0x80091. With capitalization alone it stays 16385.
      inputType |= 0x8000;
    } else if (!LinearPointsFragment.instance.settings.capitalizeSentences()) {
      inputType |= 0x80090;
    }
    this.searchInput.getEditText().setInputType(inputType);
    // Restores the text saved by onSaveInstanceState after a recreation.
    if ((this.searchPhrase != null) && (this.searchPhrase.length() > 0)) {
      this.searchInput.getEditText().setText(this.searchPhrase);
    }
    // The key listener lets Enter or Search submit without tapping the button.
    return new AlertDialog.Builder(getActivity()).setTitle(this.title).setMessage(this.message).setView(this.searchInput).setOnKeyListener(new SearchDialogKeyListener(this)).setPositiveButton("Search", new SearchDialogSearchListener(this)).setNegativeButton(android.R.string.cancel, new SearchDialogCancelListener(this)).create();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null)
    {
      // Needs searchInput, which exists only after onCreateDialog has run; the saved phrase is
      // trimmed.
      outState.putString("searchPhrase", this.searchInput.getText().toString().trim());
      outState.putString("title", this.title);
      outState.putString("message", this.message);
    }
  }
}
