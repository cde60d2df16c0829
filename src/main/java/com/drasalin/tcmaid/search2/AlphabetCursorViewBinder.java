/*
 * Renders column 1 of a list row as capitalized text and, when the adapter's test flag is on,
 * colors it by a count query run against the adapter's database. Other columns return false, so
 * SimpleCursorAdapter falls back to its default binding for them.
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
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.misc.TextHelper;

/**
 * Binds only column 1 itself. mResult is reset on every call, so only column 1 is reported as
 * handled.
 */
class AlphabetCursorViewBinder implements SimpleCursorAdapter.ViewBinder {
    final AlphabetSectionCursorAdapter adapter;
    boolean mResult;

    AlphabetCursorViewBinder(AlphabetSectionCursorAdapter vAdapter) {
        adapter = vAdapter;
        mResult = false;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView textView = (TextView) view;
        mResult = false;
        if (columnIndex == 1) {
            textView.setText(TextHelper.capitalizeWords(cursor.getString(1)));
            if (adapter.test) {
                // Column 0 is read as the row id. A count above zero gives black text and zero
                // gives the quiz blue color. With test off, a recycled view keeps whatever color
                // it already had.
                if (DatabaseHelper.queryInt(TongueQueries.buildUserCountByIdQuery(cursor.getInt(0)), adapter.db) > 0) {
                    textView.setTextColor(Color.BLACK);
                } else {
                    textView.setTextColor(ContextCompat.getColor(adapter.context, R.color.quiz_text_blue));
                }
            }
            mResult = true;
        }
        return mResult;
    }
}
