package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.misc.TextHelper;

/**
 * Binds the answer column (index 1) as capitalized words. Other columns are left to the adapter's
 * default binding.
 */
class TextViewBinder implements SimpleCursorAdapter.ViewBinder {
    final QuizCursorAdapter adapter;
    boolean handled;

    TextViewBinder(QuizCursorAdapter adapter) {
        this.adapter = adapter;
        handled = false;
    }

    @Override
    public boolean setViewValue(final View view, final Cursor cursor,
                             final int columnIndex)
    {
        final TextView tv = (TextView)view;
        switch (columnIndex) {
            case 1:
                String tvValue = TextHelper.capitalizeWords(cursor.getString(1));
                tv.setText(tvValue);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // handled is true only when this call bound column 1; other columns return false and
        // fall back to the adapter's default binding.
        return handled;
    }
}
