/*
 * Shows the search prompt as a dialog fragment. newInstance stores the title and message as
 * arguments, and onCreateDialog reads them, or the values saved by onSaveInstanceState after
 * recreation. It then builds a clearable text field whose keyboard behaviour comes from the active
 * BaseFragment's settings, and wires up the submit, cancel and key listeners. Each of those
 * listeners reads searchInput and removes this fragment. BaseFragment.activeInstance must be set
 * before the dialog is created.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment extends DialogFragment {
    ClearableEditText searchInput;
    String title,searchPhrase,message;

    public static SearchDialogFragment newInstance(String title, String message) {
        SearchDialogFragment frag = new SearchDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
         // A saved bundle means the fragment is being recreated; its keys match those written in
         // onSaveInstanceState.
         if (savedInstanceState != null) {
            // Restoring after the screen was rotated
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }

        searchInput = new ClearableEditText(getActivity());
        searchInput.getEditText().setHint(getString(R.string.search_hint_15));

        int inputTypeFlag = InputType.TYPE_CLASS_TEXT;
        // The settings pick the keyboard mode: autocorrect on gives autocorrect, plus sentence
        // caps if capitalize is also on; capitalize alone gives only sentence caps; both off gives
        // the no-suggestions flags.
        if (BaseFragment.activeInstance.settings.capitalizeSearch()) inputTypeFlag = inputTypeFlag | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        if (BaseFragment.activeInstance.settings.autoCorrectSearch()) inputTypeFlag = inputTypeFlag | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        // The visible-password variation keeps the keyboard from offering suggestions
        else if (!BaseFragment.activeInstance.settings.capitalizeSearch()) inputTypeFlag = inputTypeFlag | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        searchInput.getEditText().setInputType(inputTypeFlag);

        if (searchPhrase != null && searchPhrase.length() > 0) {
            // Put back the phrase that was typed before the orientation change
            searchInput.getEditText().setText(searchPhrase);
        }

        // Each listener gets this fragment so it can read the typed text and remove the dialog;
        // the Search label is fixed text, while Cancel uses the platform string.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title).setMessage(message)
                .setView(searchInput)
                .setOnKeyListener(new SearchKeyListener(this))
                .setPositiveButton("Search", new SearchSubmitListener(this))
                .setNegativeButton(android.R.string.cancel, new SearchCancelListener(this))
                .create();

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle!=null) {
            // The phrase is stored trimmed, so leading or trailing spaces are not restored.
            bundle.putString("searchPhrase", searchInput.getText().toString().trim());
            bundle.putString("title", title);
            bundle.putString("message", message);
        }
    }

}
