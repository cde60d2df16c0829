package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.SixChannelsQueries;
import com.drasalin.tcmaid.misc.TextHelper;

/**
 * This class binds the item names, capitalized, and colours them by whether the database
 * holds matching rows for them.
 *
 */

class AlphabetViewBinder3 implements SimpleCursorAdapter.ViewBinder
{
    /**
     * The adapter's colorize flag, database and context are read on every bind.
     */
    final AlphabetCursorAdapter4 owner;
    boolean bound;

    AlphabetViewBinder3(AlphabetCursorAdapter4 owner)
    {
        this.owner = owner;
        bound = false;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex)
    {
        // This makes the list view automatically uppercase the first letters
        TextView textView = (TextView) view;
        bound = false;

        // Only column 1, the name, is handled here; column 0 must hold the integer id used for the
        // count query.
        if( columnIndex == 1)
        {
            textView.setText( TextHelper.capitalizeWords( cursor.getString(1) ));
            if( owner.colorize )
            {
                // Colouring costs one database query per bound row.
                int rowCount = DatabaseHelper.queryInt(SixChannelsQueries.buildCountByIdQuery( cursor.getInt(0)), owner.database);
                // Names with matching rows are black, those without are blue.
                if( rowCount > 0 )
                {
                    textView.setTextColor( Color.BLACK );
                }
                else
                {
                    textView.setTextColor( ContextCompat.getColor( owner.context, R.color.quiz_text_blue ));
                }
            }
            // Only the name column returns true; other columns keep the adapter's default binding.
            bound = true;
        }

        return bound;
    }
}
