/*
 * Binds the name column of each row in the pulse list. It shows a right-hand check or uncheck
 * drawable from pulseSelection and the name as formatted by TextHelper.capitalizeWords.
 */
package com.drasalin.tcmaid.misc;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

/** Shows the check mark and the formatted name of a row. */
class FourthRowBinder implements androidx.cursoradapter.widget.SimpleCursorAdapter.ViewBinder {

    final FourthTabFactory factory;

    FourthRowBinder(FourthTabFactory fourthTabFactory) {
        factory = fourthTabFactory;
    }


    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returning false for other positions leaves the id column to the default binding into
        // text0.
        if(columnIndex==1) {
            int c_id = cursor.getInt(0);
            TextView tv1 = (TextView)view;
            // Both drawables are set explicitly because recycled rows would otherwise keep the
            // previous row's mark.
            if (factory.fragment.pulseSelection.isSet(c_id)) {
                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(factory.fragment.getActivity(), R.drawable.check), null);
            } else {
                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(factory.fragment.getActivity(), R.drawable.uncheck), null);
            }
            tv1.setText(TextHelper.capitalizeWords(cursor.getString(1)));
            return true;
        }
        return false;
    }
}
