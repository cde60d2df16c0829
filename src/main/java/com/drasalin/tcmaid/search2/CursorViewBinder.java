package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/*
 * Binds column 1 as plain text; once that has happened, every later column is reported as handled.
 */
class CursorViewBinder implements SimpleCursorAdapter.ViewBinder {
    final AlphabetCursorAdapter3 host;

    boolean bound;

    CursorViewBinder(AlphabetCursorAdapter3 cursorViewBinder) {
        host = cursorViewBinder;
        bound = false;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

        // Every view bound through this binder must be a TextView, or the cast throws.
        TextView t1 = (TextView) view;
        if (columnIndex == 1) {
            t1.setText(cursor.getString(1));
            bound = true;
        }
        // The bound flag is never reset. After the first column-1 bind, this returns true for
        // every column on every row.
        return bound;
    }
}
