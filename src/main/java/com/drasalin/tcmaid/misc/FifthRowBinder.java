/*
 * Binds the name column of each row in the tongue list. It sets the check or uncheck drawable from
 * tongueSelection and replaces the plain name with source, name and type joined on one line.
 */
package com.drasalin.tcmaid.misc;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

import java.util.Locale;

/** Shows the check mark and the combined text of columns 3, 1 and 2. */
class FifthRowBinder implements androidx.cursoradapter.widget.SimpleCursorAdapter.ViewBinder {

    final FifthTabFactory factory;

    FifthRowBinder(FifthTabFactory fifthTabFactory) {
        factory = fifthTabFactory;
    }


    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Other positions return false, so the default binding still fills text0, text2 and text3
        // from the id, type and source columns.
        if(columnIndex==1) {
            int c_id = cursor.getInt(0);
            TextView tv1 = (TextView)view;
            // Both drawables are set explicitly since a recycled row would otherwise keep a
            // previous mark.
            if (factory.fragment.tongueSelection.isSet(c_id)) {
                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(factory.fragment.getActivity(), R.drawable.check), null);
            } else {
                tv1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(factory.fragment.getActivity(), R.drawable.uncheck), null);
            }
            // Cursor positions 3, 1 and 2 hold source, name and type; for example, source S, name
            // N and type T show as "S: N - T".
            String tv1_s = String.format(Locale.getDefault(),  "%s: %s - %s", cursor.getString(3), cursor.getString(1), cursor.getString(2));
            tv1.setText(tv1_s);
            return true;
        }
        return false;
    }

}
