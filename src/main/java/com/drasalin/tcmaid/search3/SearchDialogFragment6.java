/*
 * Builds the nutrition search dialog: a clearable text field, a Search button, a Cancel button and
 * a key listener. Keyboard flags come from the dataHelper of NutritionListFragment.searchTarget,
 * so searchTarget has to be set before this dialog is created. On first creation the title and
 * message come from the arguments; after recreation the saved state restores them with the trimmed
 * typed phrase. Search by button or key goes to searchTarget.performSearch, Cancel goes to its
 * onBackgroundHook, and each path removes this fragment.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment6 extends androidx.fragment.app.DialogFragment {
    /**
     * Prefill phrase: empty on first creation, taken from saved state afterwards.
     */
    String searchPhrase;
    String title;
    String message;
    /**
     * Created in onCreateDialog and read by the listeners and by onSaveInstanceState.
     */
    ClearableEditText input;

    public static SearchDialogFragment6 newInstance(String title, String message) {
        final SearchDialogFragment6 frag = new SearchDialogFragment6();
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.searchPhrase = savedInstanceState.getString("searchPhrase");
            this.title = savedInstanceState.getString("title");
            this.message = savedInstanceState.getString("message");
        } else {
            this.title = getArguments().getString("title");
            this.searchPhrase = "";
            this.message = getArguments().getString("message");
        }

        input = new ClearableEditText (getActivity());
        input.getEditText().setHint(getString(R.string.search_hint_15));

        // capitalizeSearch adds sentence capitalisation and autoCorrectSearch adds auto-correct.
        // With both false, suggestions are turned off and the visible-password variation is added.
        // With capitalisation on and auto-correct off, only CAP_SENTENCES is added.
        int type = InputType.TYPE_CLASS_TEXT;

        if (NutritionListFragment.searchTarget.dataHelper.capitalizeSearch()) {
            type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        if (NutritionListFragment.searchTarget.dataHelper.autoCorrectSearch()) {
            type = type | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (! NutritionListFragment.searchTarget.dataHelper.capitalizeSearch()) {
            type = type | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        input.getEditText().setInputType(type);

        // Only a non-empty restored phrase is put back, so a blank field shows the hint.
        if ((this.searchPhrase != null) && (this.searchPhrase.length() > 0)) {
            input.getEditText().setText(this.searchPhrase);
        }

        // Search and the key listener both call performSearch; Cancel calls onBackgroundHook.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(this.title)
                .setMessage(this.message)
                .setView(input)
                .setOnKeyListener(new SearchDialogKeyListener3(this))
                .setPositiveButton("Search", new SearchDialogSearchListener2(this))
                .setNegativeButton(android.R.string.cancel, new SearchDialogCancelListener3(this));

        return alertDialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved trimmed, so spaces typed at either end do not survive recreation.
            outState.putString("searchPhrase", this.input.getText().toString().trim());
            outState.putString("title", this.title);
            outState.putString("message", this.message);
        }
    }
}
