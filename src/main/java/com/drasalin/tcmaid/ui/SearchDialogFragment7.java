package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

/**
 * <p>Dialog that collects a search phrase for
 * {@link TungDetailFragment}.</p>
 */
public class SearchDialogFragment7 extends DialogFragment {

    /**
     * Alert dialog title.
     */
    String title;

    /**
     * Alert dialog message.
     */
    String message;

    /**
     * Editable text field for the entry of the search phrase.
     */
    ClearableEditText searchInput;

    /**
     * Saved search phrase.
     */
    String searchPhrase;

    /**
     * <p>Creates a new search dialog fragment.</p>
     *
     *
     * @param title alert dialog title
     * @param message alert dialog message text
     * @return A new search dialog fragment.
     */
    public static SearchDialogFragment7 newInstance(String title, String message) {
        SearchDialogFragment7 fragment = new SearchDialogFragment7();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * <p>Dialog constructor.</p>
     *
     *
     * @param savedInstanceState saved instance
     * @return The dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Determine if we have a string title to recall.
        if (savedInstanceState != null) {
            // When the dialog is recreated, phrase, title and message come from the bundle written
            // by onSaveInstanceState, not from the arguments.
            searchPhrase = savedInstanceState.getString("searchPhrase");
            this.title = savedInstanceState.getString("title");
            this.message = savedInstanceState.getString("message");
        } else {
            // On first creation, title and message come from newInstance and the phrase starts
            // empty, so the field shows its hint.
            this.title = getArguments().getString("title");
            this.searchPhrase = "";
            this.message = getArguments().getString("message");
        } // End if.

        // Create the search input field.
        searchInput = new ClearableEditText(getActivity());
        searchInput.getEditText().setHint(this.getString(R.string.search_hint_15));

        // This reads TungDetailFragment.sInstance, which must be non-null when the dialog is
        // built. Capitalized without auto-correct gives TYPE_CLASS_TEXT | CAP_SENTENCES with
        // suggestions on. Neither option gives NO_SUGGESTIONS plus the visible-password variation.
        int flag = InputType.TYPE_CLASS_TEXT;
        // Capitalize sentences if the capitalized option is checked.
        if (TungDetailFragment.sInstance.tungData.isCapitalized())
            flag |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

        // Enable auto-correct when the second option is set; otherwise, unless
        // capitalizing, turn off suggestions.
        if (TungDetailFragment.sInstance.tungData.isAutoCorrectEnabled())
            flag |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;

        else if (!TungDetailFragment.sInstance.tungData.isCapitalized())
            flag |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        // Set the input flags for the EditText.
        searchInput.getEditText().setInputType(flag);

        // Populate the searchInput field with an existing search phrase.
        if ((searchPhrase != null) && (searchPhrase.length() > 0)){
            // Only a non-empty phrase is written back, so the hint stays visible otherwise.
            searchInput.getEditText().setText(searchPhrase);
        }

        // The key listener lets Enter and Search submit the same way the Search button does.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(searchInput)
                .setOnKeyListener(new SearchKeyListener8(this))
                .setPositiveButton("Search", new SearchClickListener2(this))
                .setNegativeButton(android.R.string.cancel, new SearchCancelListener5(this)).create();
    }

    /**
     * <p>Saves the search phrase and prompt onto the instance state.</p>
     *
     * @param outState bundle receiving the saved state
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (null != outState) {
            // The phrase is saved trimmed, so leading and trailing spaces are lost when the dialog
            // is recreated.
            outState.putString("searchPhrase", searchInput.getInputText().toString().trim());
            outState.putString("title", this.title);
            outState.putString("message", this.message);
        }
    }

}
