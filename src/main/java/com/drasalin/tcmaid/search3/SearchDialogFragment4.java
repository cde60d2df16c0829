/*
 * Dialog fragment that asks for a search phrase and passes it to the active list fragment.
 * newInstance puts the title and message in the fragment arguments. onCreateDialog reads them, or
 * reads the saved state when the fragment is recreated, then builds a clearable text field and
 * connects the search button, the cancel button and the key listener. Each of these removes this
 * fragment once it has acted. onSaveInstanceState writes back the trimmed phrase, title and
 * message, so a recreated dialog shows the same text.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment4 extends DialogFragment {
    /**
     * Created in onCreateDialog; the three listeners read their text from it.
     */
    ClearableEditText searchInput;
    String searchPhrase;

    String title;
    String message;

    /**
     * Values go into the arguments Bundle rather than fields because arguments survive when the
     * system recreates the fragment.
     */
    public static SearchDialogFragment4 newInstance(String title, String message) {

        SearchDialogFragment4 f = new SearchDialogFragment4();

        // Supply param as input
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);

        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        int inputType = InputType.TYPE_CLASS_TEXT;

        // A non-null saved state means the fragment is being recreated, so the typed phrase comes
        // back instead of starting empty.
        if (savedState != null) {
            searchPhrase = savedState.getString("searchPhrase");
            title = savedState.getString("title");
            message = savedState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }

        // Reads the settings from the active list fragment, so that instance must be set before
        // this dialog is created.
        searchInput = new ClearableEditText(this.getActivity());
        searchInput.getEditText().setHint(getString(R.string.search_hint_15));

        // Keyboard behaviour follows the capitalization and autocorrect settings;
        // with neither, suggestions are suppressed
        if (ScalpListFragment.activeInstance.dataHelper.isAutoCapitalizeEnabled())
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        // The autocorrect flag is added to whichever base was chosen above. The no-suggestion
        // flags apply only when both settings are off. For example, capitalization on with
        // autocorrect off gives plain text with sentence capitals and no extra flags.
        if (ScalpListFragment.activeInstance.dataHelper.isAutoCorrectEnabled()) inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        else if (!ScalpListFragment.activeInstance.dataHelper.isAutoCapitalizeEnabled())
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

        searchInput.getEditText().setInputType(inputType);
        // An empty or missing phrase leaves the field blank, so the hint stays visible.
        if (searchPhrase != null && searchPhrase.length() > 0) searchInput.getEditText().setText(searchPhrase);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(searchInput)
                .setOnKeyListener(new SearchKeyListener4(this))
                .setPositiveButton("Search", new SearchClickListener2(this))
                .setNegativeButton(android.R.string.cancel, new CancelSearchListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (state != null) {
            // Reads the live field, so searchInput must already exist when state is saved. The
            // trim matches what the listeners send to the search.
            state.putString("searchPhrase", searchInput.getInputText().toString().trim());
            state.putString("title", title);
            state.putString("message", message);
        }
    }
}
