/*
 * Cursor adapter for the dictionary list that supplies fast-scroll section labels from one of two
 * alphabet resources, chosen by the simplified flag. The constructor builds the labels and an
 * AlphabetIndexer on column 1, then installs SearchCursorBinder with this adapter. swapCursor
 * rebuilds the indexer on the named column for each non-null cursor. reconfigure changes the
 * column, alphabet and display options in place, so a cursor swap has to follow it.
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

class DictionaryAlphabetCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {

    private AlphabetIndexer indexer;
    private String alphabet;
    private String column;
    private String[] sectionLabels;
    /**
     * These display options are only stored here, by the constructor and by reconfigure; no method
     * in this class reads them.
     */
    boolean showFavorites = false;
    boolean showEnglish = false;
    /**
     * The initializer applies only to simplified; showTraditional starts false by Java's default
     * for fields.
     */
    boolean showTraditional, simplified = false;
    int tradChar;
    Context context;
    SQLiteDatabase database;

    public DictionaryAlphabetCursorAdapter(
        Context context,
        int layout,
        Cursor c,
        String[] from,
        int[] to,
        String column,
        boolean simplifiedE,
        boolean showFavoritesE,
        boolean showEnglishE,
        int tradCharE,
        boolean showTraditionalE,
        SQLiteDatabase db) {

        super(context, layout, c, from, to, 0);
        this.context = context;
        this.showFavorites = showFavoritesE;
        this.showEnglish = showEnglishE;
        this.simplified = simplifiedE;
        this.tradChar = tradCharE;
        this.database = db;
        this.showTraditional = showTraditionalE;
        this.column = column;

        // Convert resource file string into string
        if (simplified) {
            alphabet = context.getResources().getString(R.string.alphabet);
        } else {
            alphabet = context.getResources().getString(R.string.tungalphabet);
        }

        // alphabet must already be chosen, because the labels are sized from it.
        buildSectionLetters(context);

        // Set up the Alphabet Indexer and ViewBinder
        indexer = new AlphabetIndexer(c, 1, alphabet);
        setViewBinder(new SearchCursorBinder(this));
    }

    private void buildSectionLetters(Context context) {
        sectionLabels = new String[alphabet.length()];

        for (int i = 0; i < sectionLabels.length; i++) {
            // Each character becomes one label, so an alphabet "ABC" gives "A", "B", "C" at
            // section indices 0 to 2.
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

        // Reached only if the indexer was cleared; it is rebuilt on the named column rather than
        // the constructor's fixed column 1.
        if (indexer == null) {
            int colIndex = cursor.getColumnIndexOrThrow(column);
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
            int colIndex = cursor.getColumnIndexOrThrow(column);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }

        // if item is out of range, select last section
        int numberOfSections = cursor.getCount();
        // A position at or beyond the row count is clamped to the last row. With 27 rows, 40
        // becomes 26; with none, the result is 0.
        int defaultSection = position >= numberOfSections ? (numberOfSections - 1 >= 0 ? numberOfSections - 1 : 0) : position;

        try {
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
            int colIndex = cursor.getColumnIndexOrThrow(column);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        // The indexer is rebuilt before the superclass swap, so lookups after the swap use the new
        // rows. A null cursor keeps the old indexer, while getCursor returning null makes both
        // lookups return 0.
        return super.swapCursor(cursor);
    }

    /**
     * Updates the fields and rebuilds the alphabet and labels, and the indexer keeps the old
     * column and alphabet until swapCursor receives a non-null cursor.
     */
    public void reconfigure(String column, boolean simplified, boolean showFavoritesE, boolean showEnglishE, int tradCharE) {
        this.column = column;
        this.showFavorites = showFavoritesE;
        this.showEnglish = showEnglishE;
        this.simplified = simplified;
        this.tradChar = tradCharE;
        // The labels are rebuilt here at once, so getSections shows the new alphabet while the
        // indexer still uses the old one. Callers swap in a cursor afterwards to keep sections and
        // positions in step.
        alphabet = context.getResources().getString(simplified ? R.string.alphabet : R.string.tungalphabet);
        buildSectionLetters(context);
    }
}
