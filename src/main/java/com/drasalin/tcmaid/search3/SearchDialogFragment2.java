/*
 * Text-entry dialog that collects a search phrase for the herb category list. The title and
 * message come from the arguments, or from saved state after recreation along with the typed
 * phrase. The input flags come from the static list fragment's settings. Search, Enter or the
 * search key, and Cancel go through SearchConfirmListener2, SearchKeyListener2 and
 * SearchCancelListener2, each of which reaches the list fragment through its static instance.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.subclass.ClearableEditText;

public class SearchDialogFragment2 extends DialogFragment {

        /**
         * Read by the confirm and key listeners to get the phrase.
         */
        ClearableEditText searchField;
        String title, message, searchPhrase;

        public static SearchDialogFragment2 newInstance(String title, String message) {
            SearchDialogFragment2 frag = new SearchDialogFragment2();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", message);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            if(savedInstanceState != null) {
                searchPhrase = savedInstanceState.getString("searchPhrase");
                title = savedInstanceState.getString("title");
                message = savedInstanceState.getString("message");
            }
            else
            {
                title = getArguments().getString("title");
                // A fresh dialog starts empty; only a recreated one refills the field.
                searchPhrase = "";
                message = getArguments().getString("message");
            }

            searchField = new ClearableEditText(getActivity());
            searchField.getEditText().setHint(getString(R.string.search_hint_15));

            // Auto-cap adds sentence capitalization and, read a second time, auto-correct; with it
            // off, suggestions are off and the visible-password variation is used. For example,
            // auto-cap on gives TYPE_CLASS_TEXT | CAP_SENTENCES | AUTO_CORRECT.
            int inputType = InputType.TYPE_CLASS_TEXT;
            // The settings are reached through HerbCategoryListFragment.instance, so that instance
            // must be set before this dialog is created.
            if(HerbCategoryListFragment.instance.settings.isAutoCapEnabled())
                inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

            if(HerbCategoryListFragment.instance.settings.isAutoCapitalizeEnabled())
                inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            else if(! HerbCategoryListFragment.instance.settings.isAutoCapEnabled())
                inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            searchField.getEditText().setInputType(inputType);
            // A null or empty phrase leaves the field blank, so the hint shows.
            if (searchPhrase != null && searchPhrase.length() > 0)
                searchField.getEditText().setText(searchPhrase);

            // There is no positive-button override here, so both buttons close the dialog after
            // their listener runs.
            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setView(searchField)
                    .setOnKeyListener(new SearchKeyListener2(this))
                    .setPositiveButton("Search", new SearchConfirmListener2(this))
                    .setNegativeButton(android.R.string.cancel, new SearchCancelListener2(this))
                    .create();
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState){
            super.onSaveInstanceState(savedInstanceState);
            if(savedInstanceState != null) {
                // The phrase is trimmed on save, so leading and trailing spaces are lost across
                // recreation.
                savedInstanceState.putString("searchPhrase", searchField.getText().toString().trim());
                savedInstanceState.putString("title", title);
                savedInstanceState.putString("message", message);
            }
        }
    }
