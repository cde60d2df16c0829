package com.drasalin.tcmaid.search2;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import com.drasalin.tcmaid.R;

/**
 * Cursor adapter that also supplies fast-scroll sections. The labels come from the characters of
 * alphabet. The indexer is built from alphabet when a cursor is given, and also when created later
 * on demand.
 */
class AlphabetCursorAdapter6 extends androidx.cursoradapter.widget.SimpleCursorAdapter implements SectionIndexer {

    boolean colorEnabled;
    Context context;
    SQLiteDatabase database;

    private String alphabet;
    private String[] sectionLabels;
    private String indexColumn;
    private AlphabetIndexer indexer;

    public AlphabetCursorAdapter6(Context context, int layout, Cursor c, String[] from, int[] to, String indexColumn, boolean colorEnabled, SQLiteDatabase database) {
        super(context, layout, c, from, to, 0);
        this.context = context;
        this.indexColumn = indexColumn;
        this.database = database;
        this.colorEnabled = colorEnabled;
        // Each character becomes one label, so "LU" gives two labels, "L" and "U".
        alphabet = "LU";

        buildSectionLabels(context);

        if (c != null) {
            int col = c.getColumnIndexOrThrow(indexColumn);
            indexer = new AlphabetIndexer(c, col, alphabet);
        }

        // ZoneViewBinder formats the zone column.
        setViewBinder(new ZoneViewBinder(this));
    }

    private void buildSectionLabels(Context context) {
        // One section label per character of the alphabet
        sectionLabels = new String[alphabet.length()];
        for(int idx = 0; idx < sectionLabels.length; idx++ ) {
            sectionLabels[idx] = String.valueOf(alphabet.charAt(idx));
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // When a() returns null, every section maps to position 0.
        Cursor cursor = getCursor();
        if( cursor == null ) {
            return 0;
        }

        if( indexer == null ) {
            int col = cursor.getColumnIndexOrThrow(indexColumn);
            indexer = new AlphabetIndexer(cursor, col, alphabet);
        }
        return indexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        Cursor cursor = getCursor();
        if( cursor == null ) {
            return 0;
        }

        if( indexer == null ) {
            int col = cursor.getColumnIndexOrThrow(indexColumn);
            indexer = new AlphabetIndexer(cursor, col, alphabet);
        }
        // A position at or past the row count is clamped to the last row before
        // lookup; with 2 rows, position 5 is looked up as 1. With no rows it becomes 0.
        // Lookup errors give section 0.
        int retRow = 0;
        int upperLimit = cursor.getCount();

        if( position >= upperLimit) {
            upperLimit--;
            if( upperLimit >= 0 ) {
                position = upperLimit;
            } else {
                position = 0;
            }
        }

        try {
            retRow = indexer.getSectionForPosition(position);
        } catch (CursorIndexOutOfBoundsException ignored) {
        } catch (NullPointerException ignored) {
        }

        return retRow;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // When the cursor changes, update the indexer
        if( cursor != null ) {
            int col = cursor.getColumnIndexOrThrow(indexColumn);
            indexer = new AlphabetIndexer(cursor, col, alphabet);
        }
        return super.swapCursor(cursor);
    }
}
