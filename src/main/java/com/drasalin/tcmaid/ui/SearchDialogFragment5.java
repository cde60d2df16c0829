/*
 * Text-entry search dialog whose title and message come from its arguments and whose typed phrase
 * survives recreation through the saved bundle. The field's keyboard flags come from the static
 * NutritionDetailFragment.dialogOwner's nutritionData, so that owner must be set before the dialog
 * is created. The Search and Cancel buttons, and the Search and Enter keys, go to listeners that
 * call back into the owner and remove this fragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment5 extends DialogFragment {
    String title;
    String message;
    String searchPhrase;
    /**
     * Created in onCreateDialog; the listeners and onSaveInstanceState read the phrase from it.
     */
    ClearableEditText searchField;

    public static SearchDialogFragment5 newInstance(String title, String message) {

        SearchDialogFragment5 frag = new SearchDialogFragment5();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // If we are restoring the state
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
        // EditorInfo extends InputType, so this is the same plain-text class constant that is
        // combined below.
        int inputtype = EditorInfo.TYPE_CLASS_TEXT;

        // The flags work out as follows: capitalized with autocorrect gives
        // CLASS_TEXT|CAP_SENTENCES|AUTO_CORRECT; capitalized alone gives CLASS_TEXT|CAP_SENTENCES;
        // autocorrect alone gives CLASS_TEXT|AUTO_CORRECT; neither gives
        // CLASS_TEXT|NO_SUGGESTIONS|VISIBLE_PASSWORD.
        if (NutritionDetailFragment.dialogOwner.nutritionData.isCapitalized()) {
            inputtype = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        // Auto-correction adds autocorrect; without it, fields that are not capitalized suppress
        // keyboard suggestions.
        if (NutritionDetailFragment.dialogOwner.nutritionData.isAutoCorrectEnabled()) {
            inputtype |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!NutritionDetailFragment.dialogOwner.nutritionData.isCapitalized()) {
            inputtype |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        searchField.getEditText().setInputType(inputtype);

        // On the inital launch we see the prompt, but on a return we restore the last phrase
        if (searchPhrase != null && searchPhrase.length() > 0) {
            searchField.getEditText().setText(searchPhrase);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setView(searchField)
                .setOnKeyListener(new SearchKeyListener6(this))
                .setPositiveButton("Search", new SearchConfirmListener2(this))
                .setNegativeButton(android.R.string.cancel,
                        new SearchCancelListener4(this)
                );

        // Unlike the category picker, this dialog is returned unshown; the DialogFragment shows
        // it, and each button closes it normally.
        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The phrase is trimmed before saving, so restored text loses surrounding spaces;
            // searchField exists once onCreateDialog has run.
            outState.putString("searchPhrase", searchField.getText().toString().trim());
            outState.putString("title", title);
            outState.putString("message", message);
        }
    }

}
