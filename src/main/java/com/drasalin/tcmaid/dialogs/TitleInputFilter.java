/*
 * Character filter applied to a HerbAddFragment text field.
 */
package com.drasalin.tcmaid.dialogs;

import android.text.InputFilter;
import android.text.Spanned;

class TitleInputFilter implements InputFilter {

    final HerbAddFragment owner;

    TitleInputFilter(HerbAddFragment owner) {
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
        // Null accepts the insertion as typed, while "" above rejects the whole inserted range;
        // for example, typing "x_1" is kept and pasting "a.b" inserts nothing.
        return null;
    }
}
