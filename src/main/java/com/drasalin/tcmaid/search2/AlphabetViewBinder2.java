/*
 * Binds the name cell of each row for SectionIndexedCursorAdapter, where cursor column 0 holds an
 * id and column 1 a name. Ids below 1000 show the row's own name, and larger ids show the first
 * pinyin found in the adapter's database. Any other column returns false, which leaves it to the
 * adapter's default binding.
 */
package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.misc.TextHelper;

class AlphabetViewBinder2 implements androidx.cursoradapter.widget.SimpleCursorAdapter.ViewBinder {
	final SectionIndexedCursorAdapter adapter;
	/**
	 * Reset on every call, so only the name cell returns true.
	 */
	boolean handled;

    AlphabetViewBinder2(SectionIndexedCursorAdapter adapter) {
        this.adapter = adapter;
        this.handled = false;
    }

	@Override
  public boolean setViewValue(final View view, Cursor cursor, int columnIndex) {
  		// The cast runs before the column check, so every view passed to this binder must be a
  		// TextView.
  		TextView textview = (TextView) view;
  		handled = false;
  	    if (columnIndex == 1) { // the name column
              final int id = cursor.getInt(0);
              // ids from 1000 on are looked up in the database
              if (id < 1000) {
                  textview.setText(TextHelper.capitalizeWords(cursor.getString(1)));
              } else {
                  textview.setText(TextHelper.capitalizeWords((String) MateriaMedicaQueries.lookupFirstPinyin(Integer.toString(id), this.adapter.database)));
              }
  	    	handled = true;
  	    }
  	    return handled;
    }
}
