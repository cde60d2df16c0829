/*
 * Binds row text for AlphabetCursorAdapter6. The zone in column 1 is shown with its words
 * capitalized and, when color coding is on, colored by a count query run for that row's id against
 * the adapter's database. For any other column it returns false, so SimpleCursorAdapter binds that
 * view its default way.
 */
package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.misc.TextHelper;

class ZoneViewBinder implements androidx.cursoradapter.widget.SimpleCursorAdapter.ViewBinder {

    boolean bound;

    final AlphabetCursorAdapter6 adapter;

    ZoneViewBinder(AlphabetCursorAdapter6 adapter) {
        this.adapter = adapter;
        bound = false;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView textView = (TextView) view;
        bound = false;

        if (columnIndex == 1) {
            String zone = cursor.getString(1);
            textView.setText(TextHelper.capitalizeWords(zone));

            // One extra query runs for every row bound while color coding is on.
            if (adapter.colorEnabled) {
                int id = cursor.getInt(0);
                String sql = WristAnkleQueries.countByIdQuery(id);
                int matches = DatabaseHelper.queryInt(sql, adapter.database);

                // A count above zero shows the zone in black, and zero shows it in the
                // quiz_text_blue color.
                if (matches > 0) {
                    textView.setTextColor(Color.BLACK);
                } else {
                    textView.setTextColor(androidx.core.content.ContextCompat.getColor(adapter.context, R.color.quiz_text_blue));
                }
            }
            bound = true;
        }
        return bound;
    }
}
