/*
 * Builds the search dialog: a clearable text field, a Whole Words checkbox and three match-mode
 * radio buttons, stacked vertically in an AlertDialog. Settings arrive as arguments through
 * newInstance and are written to the saved state, so a recreated dialog restores them from that
 * bundle instead. Separate listener classes handle the Search and Cancel buttons and the keyboard
 * search action, reading this fragment's radioGroup, searchField and scope fields. onDismiss
 * reports closure to an optional callback.
 */
package com.drasalin.tcmaid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.subclass.ClearableEditText;
import com.drasalin.tcmaid.subclass.DialogCallback;

public class SearchDialogFragment extends DialogFragment {

    ClearableEditText searchField;
    RadioGroup radioGroup;
    RadioButton[] radioButtons;
    /**
     * Match mode, where 0 is any, 1 is all and 2 is lazy; it picks the preselected radio button
     * and is passed to clearSelection on cancel.
     */
    int scope;
    String title;
    String prevSearchStr;
    boolean capitalize;
    boolean correct;
    DialogCallback listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved state wins over the arguments, so text typed before a recreation is restored
        // rather than the text first passed in.
        if (savedInstanceState != null) {
            scope = savedInstanceState.getInt("scope");
            prevSearchStr = savedInstanceState.getString("prevSearchStr");
            title = savedInstanceState.getString("title");
            capitalize = savedInstanceState.getBoolean("capitalize");
            correct = savedInstanceState.getBoolean("correct");
        } else {
            title = getArguments().getString("title");
            prevSearchStr = getArguments().getString("prevSearchStr");
            scope = getArguments().getInt("scope");
            capitalize = getArguments().getBoolean("capitalize");
            correct = getArguments().getBoolean("correct");
        }

        MainFragment2.lastPosition2 = 2;

        // Set up search field
        searchField = new ClearableEditText(getActivity());
        searchField.getEditText().setHint(getString(R.string.search_hint));
        if (prevSearchStr != null && prevSearchStr.length() > 0) {
            searchField.getEditText().setText(prevSearchStr);
        }
        // The flags combine by OR. With capitalize on and correct off, the result is CLASS_TEXT
        // plus CAP_SENTENCES, with suggestions left on. With both off, it is CLASS_TEXT plus
        // NO_SUGGESTIONS and VISIBLE_PASSWORD, the pair used to stop keyboard suggestions.
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (capitalize) {
            inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        }
        if (correct) {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!capitalize) {
            // Plain input without suggestions
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        searchField.getEditText().setInputType(inputType);
        searchField.getEditText().setOnEditorActionListener(new SearchEditorActionListener3(this));

        // Set up checkbox for Whole Words
        FragmentBaseClass.displayCheckBox = new CheckBox(getActivity());
        FragmentBaseClass.displayCheckBox.setText("Whole Words");
        FragmentBaseClass.displayCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The checkbox is held in a static field of FragmentBaseClass, which is how
        // WholeWordsClickListener reaches it; each new dialog replaces it.
        FragmentBaseClass.displayCheckBox.setOnClickListener(new WholeWordsClickListener(this));

        // The checked state carries across dialogs through MainFragment2.wholeWordsChecked, not
        // through the saved instance state.
        if (MainFragment2.wholeWordsChecked) {
            FragmentBaseClass.displayCheckBox.setChecked(true);
        }

        // Set up the radio buttons
        radioButtons = new RadioButton[3];
        radioGroup = new RadioGroup(getActivity());
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        // The checkbox sits in the RadioGroup only for layout; RadioGroup's exclusive checking
        // applies to RadioButton children, so it toggles independently.
        radioGroup.addView(FragmentBaseClass.displayCheckBox);

        radioButtons[0] = new RadioButton(getActivity());
        radioButtons[0].setText("Match Any");
        // These ids are what the confirm and editor-action listeners compare against to derive the
        // search type.
        radioButtons[0].setId(R.id.any_button);
        radioGroup.addView(radioButtons[0]);

        radioButtons[1] = new RadioButton(getActivity());
        radioButtons[1].setText("Match All");
        radioButtons[1].setId(R.id.all_button);
        radioGroup.addView(radioButtons[1]);

        radioButtons[2] = new RadioButton(getActivity());
        radioButtons[2].setText("Lazy Match");
        radioButtons[2].setId(R.id.lazy_button);
        radioGroup.addView(radioButtons[2]);

        radioGroup.setPadding(50, 20, 20, 20);

        // Check the button matching the current scope
        switch(scope) {
            // A scope outside 0 to 2 matches no case and leaves every button unchecked.
            case 0:
                radioGroup.check(R.id.any_button);
                break;
            case 1:
                radioGroup.check(R.id.all_button);
                break;
            case 2:
                radioGroup.check(R.id.lazy_button);
                break;
        }

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 10, 10, 10);
        layout.addView(searchField);
        layout.addView(radioGroup);

        // Both button listeners remove this fragment themselves after acting.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton("Search", new SearchConfirmClickListener(this))
                .setNegativeButton(android.R.string.cancel, new SearchCancelClickListener(this))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The text is saved trimmed under prevSearchStr, so onCreateDialog refills the field from
        // it; scope is the value the dialog was given, not the button checked now.
        if (outState != null) {
            outState.putInt("scope", scope);
            outState.putString("prevSearchStr", searchField.getText().toString().trim());
            outState.putString("title", title);
            outState.putBoolean("capitalize", capitalize);
            outState.putBoolean("correct", correct);
        }
    }

    /**
     * The bundle keys here must match those read in onCreateDialog and written in
     * onSaveInstanceState.
     */
    public static SearchDialogFragment newInstance(String title, int scope, String prevSearchStr,
                                                   boolean capitalize, boolean correct)
    {
        SearchDialogFragment frg = new SearchDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("prevSearchStr", prevSearchStr);
        args.putInt("scope", scope);
        args.putBoolean("capitalize", capitalize);
        args.putBoolean("correct", correct);
        frg.setArguments(args);

        return frg;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // The callback always receives null, so it learns only that the dialog closed; the query
        // itself goes to startSearch.
        if (listener != null) {
            listener.onDialogResult(null);
        }
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }
}
