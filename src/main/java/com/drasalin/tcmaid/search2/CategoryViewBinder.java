package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

/**
 * Binds only column 1, the category text. The flag latches true after the first category is bound.
 * From then on, calls for other columns also report handled and leave their view untouched.
 */
class CategoryViewBinder implements SimpleCursorAdapter.ViewBinder {

    boolean bound;
    final CategoryCursorAdapter adapter;

    CategoryViewBinder(CategoryCursorAdapter categoryCursorAdapter) {
        this.adapter = categoryCursorAdapter;
        this.bound = false;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        TextView tv = (TextView) view;
        switch (columnIndex) {
            case 1:
                tv.setText(cursor.getString(1));
                this.bound = true;
                break;
        }
        return this.bound;
    }
}
