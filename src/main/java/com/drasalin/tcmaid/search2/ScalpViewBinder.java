/*
 * Row binder for ScalpCursorAdapter: when the adapter's alphabetIndexed flag is set, it also
 * colours the text black if a count query for the row's id finds rows, otherwise blue.
 */
package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.ScalpQueries;
import com.drasalin.tcmaid.misc.TextHelper;

/**
 * Binds column 1 as capitalized text; other columns are handled by the adapter's default binding.
 */
@SuppressWarnings("unused")
class ScalpViewBinder implements SimpleCursorAdapter.ViewBinder {

    final ScalpCursorAdapter adapter;
    boolean handled;

    ScalpViewBinder(ScalpCursorAdapter adapter) {
        this.adapter = adapter;
        this.handled = false;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (adapter.database != null) {
            adapter.database.isOpen();
        }
        TextView v = (TextView) view;
        // Reset on every call because one binder serves all columns and rows; returning false lets
        // SimpleCursorAdapter bind that column itself.
        handled = false;
        if (columnIndex == 1) {
            v.setText(TextHelper.capitalizeWords(cursor.getString(1)));
            if (adapter.alphabetIndexed) {
                // Runs one database query per bound row, with the id read from column 0; a count
                // of 3 gives black, a count of 0 gives blue.
                if (DatabaseHelper.queryInt(ScalpQueries.buildCountById(cursor.getInt(0)), adapter.database) > 0)
                    v.setTextColor(Color.BLACK);
                else
                    v.setTextColor(ContextCompat.getColor(adapter.context, R.color.quiz_text_blue));
            }
            handled = true;
        }
        return handled;
    }
}
