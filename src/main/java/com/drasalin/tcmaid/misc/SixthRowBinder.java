/*
 * Binds the name column of each row in the tung list. It shows the check or uncheck drawable from
 * tungSelection and writes the point number and title-cased name as one line.
 */
package com.drasalin.tcmaid.misc;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

import java.util.Locale;

/** Shows the check mark and the point number with its name. */
class SixthRowBinder implements androidx.cursoradapter.widget.SimpleCursorAdapter.ViewBinder {

    final SixthTabFactory factory;

    SixthRowBinder(SixthTabFactory sixthTabFactory) {factory = sixthTabFactory;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Other positions return false, so the id in text0 and the name in text2 keep the default
        // binding.
        if(columnIndex==1) {
            int c_id = cursor.getInt(0);
            TextView tv1 = (TextView)view;
            // Both drawables are set explicitly because a recycled row would otherwise show an
            // earlier mark.
            if (factory.fragment.tungSelection.isSet(c_id)) {
                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(factory.fragment.getActivity(), R.drawable.check), null);
            } else {
                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(factory.fragment.getActivity(), R.drawable.uncheck), null);
            }
            String tv1_s;
            int meridian = factory.fragment.dbHelper.pointMeridiansMode();
            // Cursor position 1 is the point number and position 2 the name; a number "12" shows
            // as "12 - " followed by the name passed through TextHelper.toTitleCase.
            tv1_s = meridian == 2 ?
                    String.format(Locale.getDefault(), "%s - %s", cursor.getString(1), TextHelper.toTitleCase(cursor.getString(2))) :
                    String.format(Locale.getDefault(), "%s - %s", cursor.getString(1), TextHelper.toTitleCase(cursor.getString(2)));
            tv1.setText(tv1_s);
            return true;
        }
        return false;
    }

}
