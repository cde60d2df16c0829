/*
 * Binds rows of an AlphabetCursorAdapter. Only cursor column 1 is handled: its text is shown with
 * capitalized words. When the adapter's highlightMatches flag is set, a count query against the
 * adapter's database chooses the text colour for each bound row.
 */
package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.misc.TextHelper;

class AlphabetViewBinder implements androidx.cursoradapter.widget.SimpleCursorAdapter.ViewBinder {
    boolean bound;
    final AlphabetCursorAdapter adapter;

    AlphabetViewBinder(final AlphabetCursorAdapter cursorAdapter) {
        adapter = cursorAdapter;
        bound = false;
    }

    @Override
    public boolean setViewValue(final View view, final Cursor cursor, final int columnIndex) {
        TextView tv = (TextView) view;
        // Reset on every call, so the return value reflects only the current column.
        bound = false;
        // set the text properly
        if (columnIndex == 1) {
            tv.setText(TextHelper.capitalizeWords(cursor.getString(1)));
            if (adapter.highlightMatches) {
                // records found in the user table are shown in black, others in blue
                int recordID = cursor.getInt(0);

                // Uses the row id from column 0 and runs one query each time a row is bound,
                // including when recycled rows are rebound during scrolling.
                int userCount = DatabaseHelper.queryInt(ZangfuPathologyQueries.buildUserExistsQuery(recordID), adapter.database);

                if (userCount > 0)
                    tv.setTextColor(Color.BLACK);
                else
                    tv.setTextColor(androidx.core.content.ContextCompat.getColor(adapter.context, R.color.quiz_text_blue));
            }

            bound = true;
        }

        // False for any column other than 1, which leaves that column to SimpleCursorAdapter's
        // default binding.
        return bound;
    }

}
