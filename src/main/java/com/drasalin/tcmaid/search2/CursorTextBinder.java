package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.misc.TextHelper;

/**
 * Formats the name column; once it has been bound, later columns are
 * reported as handled as well.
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
     * Binds column 1 as capitalized words. It returns false for column 0 until the first name is
     * bound. After that it returns true for every column, so the adapter's default binding stops
     * for all of them.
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
        return bound;
    }
}
