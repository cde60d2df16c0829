/*
 * Input filter held by a PulseDiagAddFragment that accepts an edit only when all inserted
 * characters pass the same check as AlphanumericInputFilter.
 */
package com.drasalin.tcmaid.dialogs;

import android.text.InputFilter;
import android.text.Spanned;

class AlphanumericNameInputFilter
    implements InputFilter
{

    // Rejects the whole edit if it contains anything but letters, digits, spaces or underscores.
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        for (; start < end; start++)
        {
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits, so "é" passes
            // while "-" or "." fails.
            if (!Character.isLetterOrDigit(source.charAt(start)) && source.charAt(start) != ' ' && source.charAt(start) != '_')
            {
                // Returning empty discards the entire inserted range, not just the failing
                // character.
                return "";
            }
        }

        // Null leaves the source text as typed.
        return null;
    }

    final PulseDiagAddFragment owner;


    AlphanumericNameInputFilter(PulseDiagAddFragment fragment)
    {
        owner = fragment;
    }
}
