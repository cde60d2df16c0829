/*
 * Builds the alternate search dialog, a clearable text field inside an AlertDialog. Its key,
 * Search and Cancel listeners each receive this fragment and read searchField when triggered.
 * Title and message come from the newInstance arguments on first creation; after recreation they
 * come from the saved bundle, which also brings back the typed phrase. The field's input type
 * follows two preferences of the active formulas list, so FormulasListFragment.activeFragment must
 * be set before the dialog is created.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class AltSearchDialogFragment extends DialogFragment {
    /**
     * Phrase used to refill the field: empty on first creation, and the trimmed field text saved
     * before recreation.
     */
    String searchPhrase;
    String title, message;
    /**
     * Created anew in each onCreateDialog. The three listeners read it when they fire, and
     * onSaveInstanceState reads it to save the phrase.
     */
    ClearableEditText searchField;

    /**
     * Arguments go through a Bundle, so they are still there when the system recreates the
     * fragment.
     */
    public static AltSearchDialogFragment newInstance(String title, String msg) {
        AltSearchDialogFragment frag = new AltSearchDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-null bundle means the fragment is being recreated, so saved values replace the
        // original arguments.
        if (savedInstanceState != null) {
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        } else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }

        searchField = new ClearableEditText(getActivity());
        searchField.getEditText().setHint(getString(R.string.search_hint_15));

        // Auto-capitalisation gives TEXT|CAP_SENTENCES, and auto-correction then adds AUTO_CORRECT.
        // With neither, TEXT gets NO_SUGGESTIONS|VISIBLE_PASSWORD. Auto-capitalisation alone keeps
        // TEXT|CAP_SENTENCES.
        int defaultInputType = InputType.TYPE_CLASS_TEXT;
        if (FormulasListFragment.activeFragment.prefs.isAutoCapitalizeEnabled())
            defaultInputType = InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        if (FormulasListFragment.activeFragment.prefs.autoCorrectSearch()) {
            defaultInputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!FormulasListFragment.activeFragment.prefs.isAutoCapitalizeEnabled()) {
            defaultInputType |= (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        searchField.getEditText().setInputType(defaultInputType);
        // A null or empty saved phrase leaves the field blank, so the hint stays visible.
        if (searchPhrase != null && searchPhrase.length() > 0)
            searchField.getEditText().setText(searchPhrase);

        // The Search button, the search key and the Enter key all run the same search. Cancel
        // resets the filter instead.
        return new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message)
                .setView(searchField)
                .setOnKeyListener(new AltSearchKeyListener(this))
                .setPositiveButton("Search", new AltSearchConfirmListener(this))
                .setNegativeButton(android.R.string.cancel, new AltSearchCancelListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The phrase is trimmed when saved, so spaces typed at the ends are gone after
            // recreation.
            savedInstanceState.putString("searchPhrase", searchField.getInputText().toString().trim());
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("message", message);
        }
    }
}
