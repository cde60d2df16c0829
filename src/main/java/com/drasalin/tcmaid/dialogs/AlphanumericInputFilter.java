/*
 * Input filter held by a PointAddFragment that accepts a typed or pasted edit only when every
 * inserted character passes the check.
 */
package com.drasalin.tcmaid.dialogs;

import android.text.InputFilter;
import android.text.Spanned;

class AlphanumericInputFilter
    implements InputFilter
{

    // Rejects the whole edit if it contains anything but letters, digits, spaces or underscores.
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // The start parameter is reused as the cursor over the inserted range, which ends before
        // end.
        for (; start < end; start++)
        {
            if (!Character.isLetterOrDigit(source.charAt(start)) && source.charAt(start) != ' ' && source.charAt(start) != '_')
            {
                // An empty result drops the whole insertion, so pasting "ab-c" adds nothing rather
                // than "abc".
                return "";
            }
        }

        // Null keeps the source text as typed.
        return null;
    }

    final PointAddFragment owner;


    AlphanumericInputFilter(PointAddFragment fragment)
    {
        owner = fragment;
    }
}
