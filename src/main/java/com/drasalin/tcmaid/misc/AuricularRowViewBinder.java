/*
 * Draws each auricular row from a cursor: the name cell gets a check or uncheck icon from the
 * row's bit in auricularSelection, plus the name with each word capitalized, while column 0 falls
 * through to the adapter's default binding.
 */
package com.drasalin.tcmaid.misc;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter.ViewBinder;
import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

class AuricularRowViewBinder implements ViewBinder {
 final AuricularTabContentFactory owner;
 AuricularRowViewBinder(AuricularTabContentFactory owner) {
  this.owner = owner;
 }

 @Override
 public boolean setViewValue(View view,
   Cursor cursor, int columnIndex) {
  // Only column 1 is drawn here. Its row id in column 0 picks the bit in auricularSelection.
  if (columnIndex == 1) {
   int elementNumber = cursor.getInt(0);
   TextView textView = (TextView)view;
   // Both branches set a drawable, so a recycled row never keeps the icon of its previous item.
   if (this.owner.owner.auricularSelection.isSet(elementNumber))
    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
      ContextCompat.getDrawable(owner.owner.getActivity(), 
        R.drawable.check), null);
   else
    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
      ContextCompat.getDrawable(owner.owner.getActivity(), 
        R.drawable.uncheck), null);
   String category = cursor.getString(1);
   category = TextHelper.capitalizeWords(category);
   textView.setText(category);
   // Returning true stops the adapter from overwriting this text, and returning false for column 0
   // leaves text0 showing the raw id that the click listener parses.
   return true;
  }
  else
   return false;
 }
}
