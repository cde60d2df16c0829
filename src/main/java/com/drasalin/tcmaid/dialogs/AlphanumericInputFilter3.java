/*
 * Limits text edits to letters of any script (per Character.isLetterOrDigit), digits, spaces and
 * underscores.
 */
package com.drasalin.tcmaid.dialogs;

import android.text.InputFilter;
import android.text.Spanned;

// Rejects input containing anything other than letters, digits, spaces and underscores.
class AlphanumericInputFilter3 implements InputFilter {
   final AddPointFragment owner;

   AlphanumericInputFilter3(AddPointFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
      for(int index = start; index < end; ++index) {
         if(!Character.isLetterOrDigit(source.charAt(index)) && source.charAt(index) != ' ' && source.charAt(index) != '_') {
            // One disallowed character rejects the entire insertion, e.g. typing "a.b" as one
            // chunk leaves the field unchanged.
            return "";
         }
      }

      // Null tells the framework to keep the inserted text unchanged.
      return null;
   }
}
