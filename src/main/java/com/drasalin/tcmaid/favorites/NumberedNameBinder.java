/*
 * Binds the text cell of each point favorites row. The text gets a check or uncheck drawable on
 * its right, picked by whether the row's _id is in the fragment's pointSet, and a label built from
 * three cursor columns. The fragment and its settingsStore are reached through the
 * FifthTabContentFactory that creates this binder.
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

// binds the numbered name and checkbox of a row in the point section
class NumberedNameBinder implements SimpleCursorAdapter.ViewBinder {
    final FifthTabContentFactory owner;
    NumberedNameBinder(FifthTabContentFactory owner) { this.owner = owner; }

    @Override
    public boolean setViewValue(View view, Cursor cursor,
                                      int columnIndex) {
        // Only cursor column 1 is bound here; other columns return false and get
        // SimpleCursorAdapter's default binding.
        if (columnIndex == 1) {

            // get the _id
            int _id = cursor.getInt(0);

            // set the checkbox if chosen
            TextView tv = (TextView) view;

            if (owner.owner.pointSet.isSet(_id)) {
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
                // The label is column 1, then column 2 read as an int and appended directly, a
                // spaced hyphen, then column 3 after toTitleCase; for example "AB", 7 and "Foo"
                // give "AB7 - Foo". %d writes the number in the default locale's digits.
                tv.setText(String.format(Locale.getDefault(), "%s%d - %s",
                        cursor.getString(1),
                        cursor.getInt(2),
                        TextHelper.toTitleCase(cursor.getString(3))));
            } else {
                tv.setText(String.format(Locale.getDefault(), "%s%d - %s",
                        cursor.getString(1),
                        cursor.getInt(2),
                        TextHelper.toTitleCase(cursor.getString(3))));
            }

            return true;
        }
        return false;
    }
}
