package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/*
 * Binds column 1 as plain text; every other column is left to the adapter's default binding.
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
        TextView textView = (TextView) view;
        bound = false;
        if (columnIndex == 1) {
            textView.setText(cursor.getString(1));
            bound = true;
        }
        // The bound flag is reset on every call, so only column 1 is reported as handled.
        return bound;
    }
}
