package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

/**
 * Prompts for a search phrase and keeps the title, message and typed text across re-creation.
 */
public class SearchDialogFragment8 extends androidx.fragment.app.DialogFragment {
  ClearableEditText searchField;
  String searchPhrase;
  String title;
  String message;

  /**
   * Factory method for constructing new Dialog.
   */
  public static SearchDialogFragment8 newInstance(String title, String message) {
    SearchDialogFragment8 dialog = new SearchDialogFragment8();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    dialog.setArguments(args); // Save args across screen rotations
    return dialog;
  }

  /**
   * Creates a new AlertDialog to enter a search phrase
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    /*
     * Initialize our member variables
     */
    if (savedInstanceState != null) { // Recall from saved instance state
      searchPhrase = savedInstanceState.getString("searchPhrase");
      title = savedInstanceState.getString("title");
      message = savedInstanceState.getString("message");
    } else { // Recall from arguments (re-)supplied at Dialog creation
      title = getArguments().getString("title");
      searchPhrase = "";
      message = getArguments().getString("message");
    }


    searchField = new ClearableEditText(getActivity());
      searchField.getEditText().setHint(getString(R.string.search_hint_15));

    // Configure the search field's input type from the search options
    {
      // Cap-sentences on with autocorrect off gives TEXT | CAP_SENTENCES.
      int baseTextInputType = InputType.TYPE_CLASS_TEXT;
      // Autocorrect on adds AUTO_CORRECT, with or without cap-sentences.
      int inputType = baseTextInputType;
      if (AuricularListFragment2.activeListFragment.settings.isCapitalizeSentences()) {
        inputType = baseTextInputType | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
      }
      // Both off adds NO_SUGGESTIONS plus the visible-password variation; that variation is
      // commonly used so keyboards that ignore the flag also stop suggesting.
      if (AuricularListFragment2.activeListFragment.settings.isAutoCorrect()) {
        inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
      } else if (!AuricularListFragment2.activeListFragment.settings.isCapitalizeSentences()) {
        // Disable all of the suggestion features
        inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
      }

      searchField.getEditText().setInputType(inputType);
    }

    // Repopulate a search phrase restored from the saved state
    if (searchPhrase != null && searchPhrase.length() > 0) {
      searchField.getEditText().setText(searchPhrase);
    }

    return new AlertDialog.Builder(getActivity())
            .setTitle(title)
            .setMessage(message)
            .setView(searchField)
            .setOnKeyListener(new SearchKeyListener8(this))
            .setPositiveButton("Search", new SearchConfirmListener4(this))
            .setNegativeButton(android.R.string.cancel, new SearchCancelListener5(this))
            .create();
  } // onCreateDialog()

  /**
   * Saves the dialog's values so they can be restored in onCreateDialog().
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Keys must match those read in onCreateDialog; the phrase is saved trimmed.
    if (outState != null) {
      /*
       * Save our data
       */
      // Store the current contents of the search field
      outState.putString("searchPhrase", searchField.getText().toString().trim());
      outState.putString("title", title);
        outState.putString("message", message);
    }
  } // onSaveInstanceState()
}
