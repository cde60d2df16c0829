package com.drasalin.tcmaid.search2;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import com.drasalin.tcmaid.R;

/**
 * Adds fast-scroll sections built once from the alphabet string resource. The sections never
 * change with the data; only the indexer is rebuilt.
 */
class AlphabetCursorAdapter extends androidx.cursoradapter.widget.SimpleCursorAdapter implements SectionIndexer {

    Context context;
    boolean highlightMatches;
    SQLiteDatabase database;

    private String columnName;
    private String[] alphabet;
    private String alphabetChars;
    private AlphabetIndexer indexer;

    /**
     * @param from     an array of the names of the Cursor columns we display
     * @param to       an array of the IDs of the views to which you want to bind the Cursor columns
     *                 (from)
     */
    public AlphabetCursorAdapter(final Context context, int layout, final Cursor c, final String[] from,
                                 final int[] to, final String first, final boolean markBookmarks, final SQLiteDatabase db) {
        super(context, layout, c, from, to, 0);
        this.context = context;
        columnName = first;
        database = db;
        highlightMatches = markBookmarks;
        // Get a "local" alphabet
        alphabetChars = context.getResources().getString(R.string.alphabet);
        buildSections(context);
        // Setup the indexer
        indexer = new AlphabetIndexer(c, 1, alphabetChars);
        setViewBinder(new AlphabetViewBinder(this));
    }

    private void buildSections(final Context context) {
        // Build the "static" list of sections, one per alphabet character.
        alphabet = new String[alphabetChars.length()];
        // One section per character. For example, the string " ABC" gives four sections: " ", "A",
        // "B" and "C".
        for (int i = 0; i < alphabet.length; i++)
            alphabet[i] = String.valueOf(alphabetChars.charAt(i));
    }

    @Override
    public int getPositionForSection(final int section) {
        Cursor c = getCursor();
        // With no data, position and section both fall back to 0.
        if (c == null)
            return 0;
        if (indexer == null) {
            int columnIndex = c.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(c, columnIndex, alphabetChars);
        }
        return indexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(final int position) {
        Cursor c = getCursor();
        if (c == null)
            return 0;
        if (indexer == null) {
            int columnIndex = c.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(c, columnIndex, alphabetChars);
        }
        int tempSection = c.getCount();
        int listPosition = position;
        // Positions at or past the row count are clamped to the last row index. With 26
        // rows, position 40 becomes 25; with zero rows it becomes 0.
        if (listPosition >= tempSection)
            if (--tempSection >= 0)
                listPosition = tempSection;
            else
                listPosition = 0;

        int section = 0;
        try {
            // A lookup error leaves the section at 0 instead of throwing.
            section = indexer.getSectionForPosition(listPosition);
        } catch (CursorIndexOutOfBoundsException e) {
            // ignored, section stays 0
        } catch (NullPointerException e) {
            // ignored, section stays 0
        }
        return section;
    }

    @Override
    public Object[] getSections() {
        return alphabet;
    }

    @Override
    public Cursor swapCursor(final Cursor cursor) {
        // Rebuilds the indexer for every non-null cursor before handing it to super.c. A null
        // cursor keeps the old indexer.
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, columnIndex, alphabetChars);
        }
        return super.swapCursor(cursor);
    }

}
