/*
 * Binds the name column of each search result row. It capitalizes the name's words and, when the
 * adapter's colour flag is on, colours the text by the result of a count query against the
 * adapter's database. For every column other than 1 it returns false, so SimpleCursorAdapter falls
 * back to its default binding for that view.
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
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.misc.TextHelper;

class SearchRowBinder implements SimpleCursorAdapter.ViewBinder {

    final AlphabetCursorAdapter5 adapter;
    boolean hasBoundText;

    SearchRowBinder(AlphabetCursorAdapter5 d) {
        adapter = d;
        hasBoundText =  false;
    }

    @Override
    public boolean setViewValue(View view, Cursor c, int columnIndex) {
        // The cast assumes every view mapped in the adapter is a TextView.
        TextView text = (TextView) view;
        hasBoundText = false;

        if (columnIndex == 1)
        {
            text.setText(TextHelper.capitalizeWords(c.getString(1)));
            if (adapter.colorizeQuizItems) {
                // Column 0 holds the row id used by the count query. A count of 3 gives black
                // text; a count of 0 gives the blue colour from resources.
                int id = c.getInt(0);
                String countQuery =
                        NutritionQueries.buildCountByIdQuery(id);
                // This runs one database query for each row bound while the list is drawn.
                int rowcount =
                        DatabaseHelper.queryInt(countQuery, adapter.database);
                if (rowcount > 0) {
                    text.setTextColor(Color.BLACK);
                } else {
                    text.setTextColor(ContextCompat.getColor(adapter.context, R.color.quiz_text_blue));
                }
            }
            // Reset on every call, so only column 1 reports the view as bound.
            hasBoundText = true;
        }
        return hasBoundText;
    }
}
