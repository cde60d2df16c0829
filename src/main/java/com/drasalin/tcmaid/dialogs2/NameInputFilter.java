/*
 * Input filter that rejects an entire insertion when any character in it is not a letter, digit,
 * space or underscore.
 */
package com.drasalin.tcmaid.dialogs2;

import android.text.InputFilter;
import android.text.Spanned;

class NameInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for(int x=start; x < end; x++ ) {
            // Returning an empty string drops the whole inserted text, so pasting "ab-c" inserts
            // nothing. Returning null keeps the text as typed.
            if(!Character.isLetterOrDigit(source.charAt(x)) && source.charAt(x) != ' ' && source.charAt(x) != '_') {
                return "";
            }
        }
        return null;
    }
    NameInputFilter(FavoriteAddDialog dialog){
        owner = dialog;
    }
    final FavoriteAddDialog owner;
}
