package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.misc.TextHelper;

/**
 * Formats the name column; other columns are left to the adapter's
 * default binding.
 */
class CursorTextBinder implements SimpleCursorAdapter.ViewBinder {
    private final AlphabetCursorAdapter8 owner;
    boolean bound = false;

    CursorTextBinder(AlphabetCursorAdapter8 owner)
    {
        this.owner = owner;
        bound = false;
    }

    /**
     * Binds column 1 as capitalized words. It returns true only for column 1, so the adapter's
     * default binding still handles every other column.
     */
    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex)
    {
        // Every target view must be a TextView, or this cast throws.
        TextView textView = (TextView)view;

        if (columnIndex == 1) {
                String text = cursor.getString(1);
                textView.setText(TextHelper.capitalizeWords(text));
                bound = true;
        }
        return columnIndex == 1;
    }
}
