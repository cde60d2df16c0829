/*
 * Puts the category string from cursor column 1 into the row's TextView and reports it as handled,
 * leaving every other column to SimpleCursorAdapter's default binding. The cast runs before the
 * column check, so each view passed in must be a TextView.
 */
package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * Binds only column 1, the category text. Other columns are left to the adapter's default binding.
 */
class CategoryViewBinder implements SimpleCursorAdapter.ViewBinder {

    /**
     * Reset on every call, so it only describes the most recent column.
     */
    boolean bound;
    final CategoryCursorAdapter adapter;

    CategoryViewBinder(CategoryCursorAdapter categoryCursorAdapter) {
        this.adapter = categoryCursorAdapter;
        this.bound = false;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView tv = (TextView) view;
        this.bound = false;
        switch (columnIndex) {
            case 1:
                tv.setText(cursor.getString(1));
                this.bound = true;
                break;
        }
        return this.bound;
    }
}
