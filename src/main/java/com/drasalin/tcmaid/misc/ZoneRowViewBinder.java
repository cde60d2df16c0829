/*
 * Draws each zone row: the text cell gets a check or uncheck icon from the row's wristSelection
 * bit, and the zone text is shown exactly as stored, without the capitalization the other binders
 * apply.
 */
package com.drasalin.tcmaid.misc;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter.ViewBinder;
import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

class ZoneRowViewBinder implements ViewBinder {
 final ZoneTabContentFactory owner;
 ZoneRowViewBinder(ZoneTabContentFactory owner) {
  this.owner = owner;
 }

 @Override
 public boolean setViewValue(View view,
   Cursor cursor, int columnIndex) {
  // Only column 1 is drawn here. Its row id in column 0 picks the bit in wristSelection.
  if (columnIndex == 1) {
   int elementNumber = cursor.getInt(0);
   TextView textView = (TextView)view;
   // Both branches set an icon, so recycled rows never carry a stale one.
   if (this.owner.owner.wristSelection.isSet(elementNumber))
    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
      ContextCompat.getDrawable(owner.owner.getActivity(), 
        R.drawable.check), null);
   else
    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, 
      ContextCompat.getDrawable(owner.owner.getActivity(), 
        R.drawable.uncheck), null);
   textView.setText(cursor.getString(1));
   // Returning true stops the default binding of column 1, while column 0 returns false and keeps
   // its default id text.
   return true;
  }
  else
   return false;
 }
}
