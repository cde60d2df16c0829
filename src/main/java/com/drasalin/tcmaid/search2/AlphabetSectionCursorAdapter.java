/*
 * Cursor adapter for a sorted list that supplies fast-scroll sections, one for each character of
 * the alphabet string resource. The constructor builds the labels and an AlphabetIndexer and
 * installs AlphabetCursorViewBinder, which reads context, db and test from this adapter. The
 * constructor indexes column 1 directly. Later rebuilds look up sortColumn by name, either in
 * swapCursor for each non-null cursor or lazily in the two lookups when the indexer is null.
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

class AlphabetSectionCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {

    private AlphabetIndexer indexer;
    private String alphabet;
    private String sortColumn;
    private String[] sectionLabels;
    /**
     * Read by AlphabetCursorViewBinder; test switches on its per-row count query against db.
     */
    Context context;
    SQLiteDatabase db;
    boolean test;

    public AlphabetSectionCursorAdapter(
        Context context,
        int layout,
        Cursor c,
        String[] from,
        int[] to,
        String sortColumn,
        boolean test,
        SQLiteDatabase db) {

        // Flags 0 registers no content observer, so changed data appears only after a new cursor
        // is swapped in.
        super(context, layout, c, from, to, 0);
        this.context = context;
        this.sortColumn = sortColumn;
        this.db = db;
        this.test = test;

        // Convert resource file string into string
        alphabet = context.getResources().getString(R.string.alphabet);

        // alphabet must already be set, because the labels are sized from it.
        buildSectionLetters(context);

        // Set up the Alphabet Indexer and ViewBinder
        indexer = new AlphabetIndexer(c, 1, alphabet);
        setViewBinder(new AlphabetCursorViewBinder(this));
    }

    private void buildSectionLetters(Context context) {
        // One label per character, so an alphabet "ABC" gives the labels "A", "B", "C" with
        // indices 0 to 2.
        sectionLabels = new String[alphabet.length()];

        for (int i = 0; i < sectionLabels.length; i++) {
            sectionLabels[i] = String.valueOf(alphabet.charAt(i));
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // Sanity check
        Cursor cursor = getCursor();
        // With no cursor, every section maps to position 0.
        if (cursor == null) {
            return 0;
        }

        if (indexer == null) {
            int colIndex = cursor.getColumnIndexOrThrow(sortColumn);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }

        return indexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {

        // Sanity check
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }

        if (indexer == null) {
            int colIndex = cursor.getColumnIndexOrThrow(sortColumn);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }

        // if item is out of range, select last section
        int numberOfSections = cursor.getCount();
        // A position at or beyond the row count is clamped to the last row. With 27 rows, 40
        // becomes 26; with none, the result is 0.
        int defaultSection = position >= numberOfSections ? (numberOfSections - 1 >= 0 ? numberOfSections - 1 : 0) : position;

        try {
            // The indexer reads the cursor, so a closed or out-of-range cursor throws; either
            // failure is reported as section 0.
            return indexer.getSectionForPosition(defaultSection);
        } catch (CursorIndexOutOfBoundsException | NullPointerException ce) {
            return 0;
        }
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // on cursor change, reset indexer.
        if (cursor != null) {
            int colIndex = cursor.getColumnIndexOrThrow(sortColumn);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        // The indexer is replaced before the superclass swap, so lookups after the swap use the
        // new rows. A null cursor keeps the old indexer, but getCursor then returns null, so both
        // lookups return 0.
        return super.swapCursor(cursor);
    }
}
