/*
 * Screens each edit to the pathology name field: the inserted characters from start to end are
 * scanned, and one disallowed character rejects the whole insertion by returning an empty string,
 * while null keeps the edit as typed.
 */
package com.drasalin.tcmaid.dialogs;

import android.text.InputFilter;
import android.text.Spanned;

class NameInputFilter2 implements InputFilter {

    final AddDiagnosisFragment fragment;

    NameInputFilter2(AddDiagnosisFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Accept letters, digits, space, underscore and hyphen; reject anything else
        int i;
        // Example: pasting "Heat - Lung" is kept, while "Heat/Lung" is dropped entirely rather
        // than just losing the slash.
        for (i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))
                    && source.charAt(i) != ' '
                    && source.charAt(i) != '_'
                    && source.charAt(i) != '-')
                return "";
        }
        return null;
    }
}
