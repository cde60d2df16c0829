/*
 * Binds the name column of each row in the point list. It shows the check or uncheck drawable from
 * pointSelection and writes the abbreviation, point number and title-cased name as one line.
 */
package com.drasalin.tcmaid.misc;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

import java.util.Locale;

/** Shows the check mark and the point's abbreviation, number and name. */
class PointsRowBinder implements androidx.cursoradapter.widget.SimpleCursorAdapter.ViewBinder {

    final PointsTabFactory factory;

    PointsRowBinder(PointsTabFactory pointsTabFactory) {
        factory = pointsTabFactory;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Other positions return false and keep the default binding, such as the id into text0.
        if(columnIndex==1) {
            int c_id = cursor.getInt(0);
            TextView tv1 = (TextView)view;
            // Both drawables are set explicitly so that a recycled row never keeps an earlier
            // mark.
            if (factory.fragment.pointSelection.isSet(c_id)) {
                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(factory.fragment.getActivity(), R.drawable.check), null);
            } else {
                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(factory.fragment.getActivity(), R.drawable.uncheck), null);
            }

            String tv1_s;
            int meridian = factory.fragment.dbHelper.pointMeridiansMode();
            // Cursor positions 1, 2 and 3 give abbreviation, number and name; abbreviation "AB"
            // with number 3 yields "AB3 - " followed by the name passed through
            // TextHelper.toTitleCase.
            tv1_s = meridian == 2 ?
                    String.format(Locale.getDefault(),  "%s%d - %s", cursor.getString(1), cursor.getInt(2), TextHelper.toTitleCase(cursor.getString(3))) :
                    String.format(Locale.getDefault(),  "%s%d - %s", cursor.getString(1), cursor.getInt(2), TextHelper.toTitleCase(cursor.getString(3)));
            tv1.setText(tv1_s);
            return true;
        }
        return false;
    }


}
