/*
 * View binder used by AlphabetCursorAdapter7 that takes over binding of the name column. For
 * column 1 it sets capitalized text. When highlighting is on, it colors the row black if a count
 * query on the row's id returns more than zero, and blue otherwise. Other columns are left to the
 * adapter's default binding.
 */
package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.misc.TextHelper;

class SectionLabelBinder implements SimpleCursorAdapter.ViewBinder {

    final AlphabetCursorAdapter7 adapter;
    boolean headerBound;

    SectionLabelBinder(AlphabetCursorAdapter7 thisAdapter) {
        adapter = thisAdapter;
        headerBound = false;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (adapter.database != null) {
            adapter.database.isOpen();
        }

        TextView listText = (TextView) view;
        headerBound = false;

        // Column 0 holds the row id used for the favorites lookup, and column 1 holds the name, as
        // read below.
        if (columnIndex == 1) {
            boolean isFavorite;
            String name          = (cursor.getString(1));
            listText.setText(TextHelper.capitalizeWords(name));

            if (adapter.highlightFavorites) {
                // This runs one database query for each row bound while the list is shown.
                isFavorite = (DatabaseHelper.queryInt(AuricularQueries.buildCountByIdQuery(cursor.getInt(0)), adapter.database) > 0);
                if (isFavorite) {
                    listText.setTextColor(Color.BLACK);
                }
                else {
                    listText.setTextColor(ContextCompat.getColor(adapter.context, R.color.quiz_text_blue));
                }
            }
            headerBound = true;

        }
        // Returning true makes SimpleCursorAdapter skip its own binding for this view. headerBound
        // is reset on every call, so only column 1 is reported as handled.
        return headerBound;
    }
}
