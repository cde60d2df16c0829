/*
 * Binds the text cell of each tung favorites row. The text gets a check or uncheck drawable on its
 * right, chosen by whether the row's _id is in the fragment's tungSet, and a label joining two
 * cursor columns. The fragment and its settingsStore are reached through the
 * SixthTabContentFactory that creates this binder.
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

import java.util.Locale;

// binds the name and checkbox of a row in the tung section
class NameBinder implements SimpleCursorAdapter.ViewBinder {
    final SixthTabContentFactory owner;
    NameBinder(SixthTabContentFactory owner) { this.owner = owner; }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Only cursor column 1 is bound; any other column returns false, so SimpleCursorAdapter
        // applies its default binding there.
        if (columnIndex == 1) {

            int _id = cursor.getInt(0); // get the _id

            TextView tv = (TextView) view; // set the checkbox if chosen

            if (owner.owner.tungSet.isSet(_id)) {
                Drawable q = ContextCompat.getDrawable(owner.owner.getActivity(),
                        R.drawable.check);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        q, null);
            } else {
                Drawable notr = ContextCompat.getDrawable(owner.owner.getActivity(),
                        R.drawable.uncheck);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        notr, null);
            }

            // set the name of the point
            if (owner.owner.settingsStore.getFontSize() == 2) {
                // The label is column 1 as a string, a spaced hyphen, then column 2 after
                // TextHelper.toTitleCase; for example "12" and a converted name "Foo" give "12 -
                // Foo".
                tv.setText(String.format(Locale.getDefault(), "%s - %s",
                        cursor.getString(1),

                        TextHelper.toTitleCase(cursor.getString(2))));
            } else {
                tv.setText(String.format(Locale.getDefault(), "%s - %s",
                        cursor.getString(1),
                        TextHelper.toTitleCase(cursor.getString(2))));
            }

            return true;
        }
        return false;
    }
}
