/*
 * Binds the row text for cursor column 1, picking the label by the static
 * MainFragment2.listOffset: a title-cased name, a name with its origin on a second line, or a
 * formula name looked up by id. The field firstBind records whether this binder set the view, and
 * it is the value returned to SimpleCursorAdapter.
 */
package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.Locale;

class AlphabetBindListener implements SimpleCursorAdapter.ViewBinder {
    boolean firstBind;
    final AlphabetCursorAdapter2 adapter;

    AlphabetBindListener(AlphabetCursorAdapter2 adapter){
        this.adapter = adapter;
        firstBind = false;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView listName = (TextView) view;
        firstBind = false;
        if (columnIndex == 1) {
            if (MainFragment2.listOffset > 3) {
                // Offset 5 shows the capitalized name and, below it, the origin name queried from
                // adapter.database with the row's id. Offsets above 3 other than 5 show the
                // title-cased name.
                if (MainFragment2.listOffset == 5) {
                    int id = cursor.getInt(0);
                    String name = TextHelper.capitalizeWords(cursor.getString(1));
                    String origin = FormulaQueries.queryOriginNameById(adapter.database, id);
                    listName.setText(String.format(Locale.getDefault(), "%s\n%s", name, origin));
                } else {
                    listName.setText(TextHelper.toTitleCase(cursor.getString(1)));
                }
            } else {
                int id = cursor.getInt(0);
                // For offsets 3 and below, ids under 1000 use the cursor's own name. An id such as
                // 1200 is looked up again with queryFormulaNameById before it is capitalized.
                if (id < 1000) {
                    listName.setText(TextHelper.capitalizeWords(cursor.getString(1)));
                } else {
                    listName.setText(TextHelper.capitalizeWords((String) FormulaQueries.queryFormulaNameById(Integer.toString(id), adapter.database)));
                }
            }
            // Only column 1 returns true; other columns keep the default binding.
            firstBind = true;
        }
        return firstBind;
    }
}
