/*
 * Adapts a database cursor to a list that supports fast-scroll jumping by letter. The constructor
 * reads the letter set from a string resource, turns each character into a one-letter section
 * label, builds an AlphabetIndexer over the cursor and installs SectionLabelBinder to bind the
 * name column. Whenever a non-null cursor is swapped in, the indexer is rebuilt from the named
 * column. The two lookup methods also create it from that column if it is missing, so section
 * lookups follow the rows currently shown.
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

class AlphabetCursorAdapter7 extends SimpleCursorAdapter implements SectionIndexer {
    private AlphabetIndexer indexer;
    private String alphabet;
    private String columnName;
    private String[] sectionLabels;
    Context context;
    SQLiteDatabase database;
    boolean highlightFavorites;

    public AlphabetCursorAdapter7(Context context, int layout, Cursor cursor, String[] from, int[] to, String col, boolean highlight, SQLiteDatabase db) {
        super(context, layout, cursor, from, to, 0);
        this.context = context;
        this.columnName = col;
        this.database = db;
        this.highlightFavorites = highlight;
        alphabet = context.getResources().getString(R.string.alphabet);
        buildSectionLabels(context);

        // Column index 1 is the same column SectionLabelBinder binds as the item name.
        indexer = new AlphabetIndexer(cursor, 1, alphabet);
        setViewBinder(new SectionLabelBinder(this));
    }

    private void buildSectionLabels(Context context) {
        // There is one label per character of the alphabet string, in the same order, so section i
        // of the indexer matches sectionLabels[i].
        sectionLabels = new String[alphabet.length()];
        for (int i = 0; i < sectionLabels.length; i++) {
            sectionLabels[i] = String.valueOf(alphabet.charAt(i));
        }
    }

    @Override
    public int getPositionForSection(int section) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }
        if (indexer == null) {
            int colIndex = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        return indexer.getPositionForSection(section);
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
        // A position past the end is clamped to the last row. For example, count 10 and position
        // 12 give position 9. With an empty cursor, count becomes -1 and position falls back to 0.
        int count = cursor.getCount();
        if (position >= count) {
            count--;
            position = count >= 0 ? count : 0;
        }
        int section = 0;

        // If the indexer lookup fails, the method returns section 0 instead of throwing.
        try {
            section = indexer.getSectionForPosition(position);
        } catch (CursorIndexOutOfBoundsException | NullPointerException ignored) {

        }
        return section;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor keeps the old indexer. Otherwise the index is rebuilt before the adapter
        // switches data, so section lookups match the new rows.
        if (cursor != null) {
            int colIndex = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        return super.swapCursor(cursor);
    }
}
