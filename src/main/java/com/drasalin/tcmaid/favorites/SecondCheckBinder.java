/*
 * Binds the name cell of each diagnosis favorites row. The text gets a check or uncheck drawable
 * on its right, chosen by whether the row's _id is in the fragment's diagnosisSet, and shows the
 * cursor's name with its words capitalized by TextHelper. The fragment is reached through the
 * SecondTabContentFactory that creates this binder.
 */
package com.drasalin.tcmaid.favorites;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.TextHelper;

// binds the name and checkbox of a row in the diagnosis section
class SecondCheckBinder implements SimpleCursorAdapter.ViewBinder {
    final SecondTabContentFactory owner;
    SecondCheckBinder(SecondTabContentFactory owner) { this.owner = owner; }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Only cursor column 1 is handled here; returning false for any other column lets
        // SimpleCursorAdapter bind that column its default way.
        if (columnIndex == 1) {

            // get the _id
            int _id = cursor.getInt(0);

            // set the checkbox if chosen
            TextView tv = (TextView) view;

            // Membership is looked up with column 0 read as an int.
            if (owner.owner.diagnosisSet.isSet(_id)) {
                Drawable q = ContextCompat.getDrawable(owner.owner.getActivity(),
                        R.drawable.check);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, q,
                        null);
            } else {
                Drawable notr = ContextCompat.getDrawable(owner.owner.getActivity(),
                        R.drawable.uncheck);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        notr, null);
            }

            // capitalize the name
            String name = cursor.getString(1);
            name = TextHelper.capitalizeWords(name);
            tv.setText(name);

            return true;
        }
        return false;
    }
}
