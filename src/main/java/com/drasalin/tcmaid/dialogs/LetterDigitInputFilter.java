/*
 * An Android InputFilter that checks each inserted chunk character by character; Unicode letters
 * such as "é" pass.
 */
package com.drasalin.tcmaid.dialogs;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects input containing anything other than letters, digits, spaces and underscores.
 */
class LetterDigitInputFilter implements InputFilter {
    final TcmNutritionAddFragment fragment;

    LetterDigitInputFilter(TcmNutritionAddFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; ++i) {
            // One bad character drops the whole chunk, so pasting "ab-c" inserts nothing.
            if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != ' ' && source.charAt(i) != '_')
                return "";
        }
        // Null tells Android to keep the source unchanged.
        return null;
    }
}
