/*
 * Shows search results from a cursor in a list and supplies fast-scroll sections built from a
 * letter string stored in resources. The constructor builds one single-character label per letter
 * and an indexer over column 1 of the first cursor. swapCursor rebuilds the indexer on the named
 * column whenever a non-null cursor arrives, and both position lookups rebuild it if it is null.
 * Row text and colour are left to SearchRowBinder, which reads this adapter's database, context
 * and colour flag.
 */
package com.drasalin.tcmaid.search2;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;

class AlphabetCursorAdapter5 extends SimpleCursorAdapter implements SectionIndexer {

    SQLiteDatabase database;
    private String columnName;
    boolean colorizeQuizItems;
    private AlphabetIndexer indexer;
    private String alphabet;
    private String[] sectionLabels;
    Context context;

    public AlphabetCursorAdapter5(Context context, int layout, Cursor c,
                                  String[] from, int[] to, String columnName, boolean colorizeQuizItems, SQLiteDatabase database)
    {
        super(context, layout, c, from, to, 0);
        this.context = context;
        this.columnName = columnName;
        this.database = database;
        this.colorizeQuizItems = colorizeQuizItems;

        alphabet = context.getResources().getString(R.string.alphabet);

        // This must run after alphabet is read on the line above, because the labels are cut from
        // that string.
        buildSectionLabels(context);

        // Create the AlphabetIndexer
        indexer = new AlphabetIndexer(c, 1, alphabet);
        setViewBinder(new SearchRowBinder(this));
    }

    private void buildSectionLabels(Context context)
    {
        // Label i is letter i of the same string the indexer uses, so section indexes agree. For
        // example, "ABC" gives {"A","B","C"}.
        sectionLabels = new String[alphabet.length()];
        for (int i = 0; i < sectionLabels.length; ++i)
        {
            sectionLabels[i] = String.valueOf(alphabet.charAt(i));
        }
    }

    @Override
    public int getPositionForSection(int index) {
        Cursor cursor = getCursor();
        // With no cursor there are no rows, so every section maps to the top.
        if (cursor == null) {
            return 0;
        }
        // Rebuilds the indexer on the column looked up by name, which throws
        // IllegalArgumentException if the cursor lacks that column.
        if (indexer == null) {
            int colIndex = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        return indexer.getPositionForSection(index);
    }

    @Override
    public int getSectionForPosition(int position) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }
        if (indexer == null) {
            int colIndex = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        // Clamp the position to the last row
        int x = cursor.getCount();
        // With 26 rows, position 30 becomes 25. With no rows it becomes 0.
        if (position >= x) {
            x--;
            if (x >= 0)
                position = x;
            else
                position = 0;
        }
        int someValue = 0;
        // Any out-of-bounds or null-pointer failure inside the indexer is swallowed, and section 0
        // is returned.
        try {
            someValue = indexer.getSectionForPosition(position);
        } catch (CursorIndexOutOfBoundsException cie) {
        } catch (NullPointerException ne) {
        }
        return someValue;
    }

    @Override
    public Object[] getSections() {
        // The array is handed out as it is, not copied, so callers share it with this adapter.
        return sectionLabels;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // A null cursor leaves the old indexer in place. A cursor without the column throws before
        // the swap happens.
        if (c != null) {
            int colIndex = c.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(c, colIndex, alphabet);
        }
        return super.swapCursor(c);
    }
}
