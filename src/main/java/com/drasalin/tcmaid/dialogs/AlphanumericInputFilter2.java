/*
 * Input filter that rejects a whole insertion if it contains anything but letters, digits, spaces
 * or underscores.
 */
package com.drasalin.tcmaid.dialogs;

import android.text.InputFilter;
import android.text.Spanned;

class AlphanumericInputFilter2 implements InputFilter {
    final TongueDiagAddFragment owner;

    AlphanumericInputFilter2(TongueDiagAddFragment owner) {
        this.owner = owner;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i)) && !(source.charAt(i) == ' ') && !(source.charAt(i) == '_')) {
                // One bad character discards the entire inserted range, so pasting "a-b" adds
                // nothing at all.
                return "";
            }
        }
        // Returning null keeps the insertion as typed.
        return null;
    }
}
