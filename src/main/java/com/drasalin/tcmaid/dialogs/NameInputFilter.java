/*
 * Rejects any typed or pasted chunk that contains a character other than a letter, digit, space or
 * underscore; returning null keeps accepted input unchanged.
 */
package com.drasalin.tcmaid.dialogs;

import android.text.InputFilter;
import android.text.Spanned;

class NameInputFilter
        implements InputFilter {

    final SixStageAddFragment owner;

    NameInputFilter(SixStageAddFragment fragment) {
        owner = fragment;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i) != ' ' && source.charAt(i) != '_') {
                // One disallowed character discards the whole inserted chunk, so pasting
                // "Tai-Yang" inserts nothing.
                return "";
            }
        }
        return null;

    }

}
