/*
 * Character filter applied to an AddFormulaFragment text field.
 */
package com.drasalin.tcmaid.dialogs;

import android.text.InputFilter;
import android.text.Spanned;

class NoteInputFilter implements InputFilter {

    final AddFormulaFragment owner;

    NoteInputFilter(AddFormulaFragment owner) {
        this.owner = owner;
    }

    // Rejects input that contains anything other than letters, digits, spaces or underscores
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (!(Character.isLetterOrDigit(source.charAt(i))) &&
                !(source.charAt(i) == ' ') && !(source.charAt(i) == '_'))
                return "";
        }
        // Returning null keeps the inserted text unchanged, while the "" returned above drops the
        // whole inserted range, so one bad character discards an entire paste; for example,
        // pasting "ab-c" inserts nothing.
        return null;
    }
}
