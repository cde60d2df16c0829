package com.drasalin.tcmaid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.subclass.ClearableEditText;
import com.drasalin.tcmaid.subclass.DialogCallback;

/**
 * This is a subclass of the DialogFragment used specifically for searching for
 * a point by its name or number.
 */
public class PointSearchDialog extends DialogFragment {
    /**
     * title of the dialog box
     */
    String title;
    /**
     * flag indicating capitalization was enabled
     */
    boolean capitalize;
    /**
     * flag indicating auto-correct is enabled.
     */
    boolean correct;

    /**
     * input of user in the alert dialog box.
     */
    ClearableEditText v;

    /**
     * activity which reports dismisses of this dialog box
     */
    DialogCallback dismissListener;

    /**
     * Create a new instance with the given title and input options as
     * arguments.
     *
     * @param inTitle       title
     * @param inCapitalize  capitalize
     * @param inAutoCorrect autocorrect
     */
    public static PointSearchDialog newInstance(String inTitle, boolean inCapitalize, boolean inAutoCorrect) {
        // Options travel in the arguments bundle so they survive the fragment being recreated.
        PointSearchDialog searchDialog = new PointSearchDialog();

        // Supply the options as arguments.
        Bundle args = new Bundle();
        args.putString("title", inTitle);
        args.putBoolean("capitalize", inCapitalize);
        args.putBoolean("correct", inAutoCorrect);
        searchDialog.setArguments(args);
        return searchDialog;
    }

    /**
     * Create the dialog box to act as a search box.
     *
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state, when present, takes precedence over the creation arguments.
        if (savedInstanceState != null && savedInstanceState.containsKey("title")) {
            title = savedInstanceState.getString("title");
            capitalize = savedInstanceState.getBoolean("capitalize");
            correct = savedInstanceState.getBoolean("correct");
        } else {
            title = getArguments().getString("title");
            capitalize = getArguments().getBoolean("capitalize");
            correct = getArguments().getBoolean("correct");
        }
        /*
         * remember that the point search entry of the main menu is selected.
         */
        MainFragment2.lastPosition2 = 4;

        v = new ClearableEditText(getActivity());
        v.getEditText().setHint(this.getString(R.string.by_specific_point_hint));

        /**
         * set capitalize correctly for the entry box
         */
        int inputType = InputType.TYPE_CLASS_TEXT;
        // Flags are ORed onto TYPE_CLASS_TEXT.
        if (capitalize) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }

        /**
         * auto correct content for the entry box, or turn suggestions off
         */
        if (correct) {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else {
            if (!capitalize) {
                // With neither capitalize nor autocorrect, suggestions are switched off, and
                // keyboards also treat the visible-password variation as having no suggestions.
                // With capitalize alone, neither flag is added.
                inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        }

        v.getEditText().setInputType(inputType);

        /**
         * Create a simple linear layout holder for the text input box.
         */
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The padding is in pixels, not dp.
        layout.setPadding(10, 10, 10, 10);
        layout.addView(v);

        /*
         * Define the search dialog box to use.
         */
        Dialog rVal = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage("(This can be pinyin, english name or point number.)")
                .setView(layout).setPositiveButton("Search", new SearchClickListener2(this)).setNegativeButton(android.R.string.cancel, new CancelClickListener(this)).create();

        return rVal;
    }

    /**
     * activity which reports dismisses of this dialog box
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reported on every close, including Back and both buttons, always with null data.
        if (dismissListener != null)
            dismissListener.onDialogResult(null);
    }

    /**
     * assign the instance of this listener on the callback
     *
     * @param listener new instance
     */
    public void setDismissListener(DialogCallback listener) {
        dismissListener = listener;
    }
}
