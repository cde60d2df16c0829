/*
 * Shows a search dialog with a clearable text field whose keyboard flags follow the active list
 * fragment's table settings. Title and message come from the arguments bundle filled by
 * newInstance. After recreation, they and the phrase typed so far come from the saved state
 * instead. The positive button, the Enter and Search keys, and the cancel button are each handled
 * by a separate listener, and every one of them removes this fragment afterwards.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

// ============================================================================
// START OF SearchDialogFragment7
// ============================================================================
public class SearchDialogFragment7 extends DialogFragment {

    /**
     * Kept as fields so onSaveInstanceState can write them back for recreation.
     */
    String title;
    String message;
    String searchPhrase;

    /**
     * Built in onCreateDialog. The listeners and onSaveInstanceState read its text, so they rely
     * on the dialog having been created first.
     */
    ClearableEditText input;

    // Creates a new instance with the given title and message
    public static SearchDialogFragment7 newInstance(String title, String message) {
        // The values go into the arguments bundle, which the framework keeps when it recreates the
        // fragment, and onCreateDialog reads them from there.
        SearchDialogFragment7 frag = new SearchDialogFragment7();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);

        return frag;
    }

    // Define the complete dialog and return it
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // On recreation the saved bundle supplies the phrase typed so far. On first creation the
        // phrase starts empty.
        if(savedInstanceState != null)
        {
            searchPhrase = savedInstanceState.getString("searchPhrase");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
        }
        else {
            title = getArguments().getString("title");
            searchPhrase = "";
            message = getArguments().getString("message");
        }

        // Create our custom view that handles clearing a text field
        input = new ClearableEditText(getActivity());

        input.getEditText().setHint(getString(R.string.search_hint_15));

        // Worked case: with capitals on and autocorrect off, the result is TEXT | CAP_SENTENCES
        // only, because the else-if below is skipped when capitals are on.
        int searchType = InputType.TYPE_CLASS_TEXT;

        // Input type follows the list's settings, so activeInstance must already be set. Sentence
        // capitals and autocorrect follow their settings; with neither there are no suggestions
        // and a visible-password variation.
        if(TxProtocolListFragment.activeInstance.tableManager.isCapitalizeSentences())
            searchType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

        // OR-ing keeps any capital flag, so with both settings on the result is TEXT |
        // CAP_SENTENCES | AUTO_CORRECT.
        if(TxProtocolListFragment.activeInstance.tableManager.isAutoCorrect())
            searchType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        else if(!TxProtocolListFragment.activeInstance.tableManager.isCapitalizeSentences())
            searchType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

        input.getEditText().setInputType(searchType);

        // A null or empty phrase leaves the field blank, so the hint shows.
        if(searchPhrase != null && searchPhrase.length() > 0)
            input.getEditText().setText(searchPhrase);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setOnKeyListener(new SearchKeyListener7(this))
                .setPositiveButton("Search", new SearchClickListener4(this) )
                .setNegativeButton(android.R.string.cancel, new SearchCancelListener4(this) )
                .create();
    }

    // Save the dialog state in the bundle
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The phrase is saved trimmed, so leading and trailing spaces typed before recreation are
        // not restored.
        if(savedInstanceState != null) {
            savedInstanceState.putString("searchPhrase", input.getText().toString().trim());
            savedInstanceState.putString("title", title);
            savedInstanceState.putString("message", message);
        }
    }
}
// ============================================================================
// END OF SearchDialogFragment7
// ============================================================================
