/*
 * Cursor adapter that binds list rows through ScalpViewBinder and supplies fast-scroll sections,
 * one per character of the alphabet string resource. An AlphabetIndexer maps between row positions
 * and those sections. swapCursor rebuilds it against each new non-null cursor, using the named
 * index column. Section labels and indexer sections come from the same string, so section i is
 * always labelled by character i.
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

@SuppressWarnings("unused")
class ScalpCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {

    SQLiteDatabase database;

    boolean alphabetIndexed;
    Context context;

    private String[] sectionLabels;
    private String indexColumnName;
    private String alphabet;
    private AlphabetIndexer indexer;

    /**
     * The first indexer is tied to column 1 of c rather than to indexColumnName; swapCursor
     * replaces it once a loaded cursor arrives.
     */
    public ScalpCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String indexColumnName, boolean alphabetIndexed, SQLiteDatabase database) {
        super(context, layout, c, from, to, 0);
        this.context = context;
        this.indexColumnName = indexColumnName;
        this.database = database;
        this.alphabetIndexed = alphabetIndexed;
        alphabet = context.getResources().getString(R.string.alphabet);
        buildSectionLabels(context);
        indexer = new AlphabetIndexer(c, 1, alphabet);
        setViewBinder(new ScalpViewBinder(this));
    }

    /**
     * Splits the alphabet into one-character labels; with a three-character alphabet, labels[2]
     * holds its third character.
     */
    private void buildSectionLabels(Context context) {
        sectionLabels = new String[alphabet.length()];
        for (int i = 0; i < sectionLabels.length; i++){
            sectionLabels[i] = String.valueOf(alphabet.charAt(i));
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        Cursor cursor = getCursor();
        if (cursor == null) return 0;
        if (indexer == null) {
            int colIndex = cursor.getColumnIndexOrThrow(indexColumnName);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        // Gives the row at which the given section starts in the current cursor.
        return indexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        Cursor cursor = getCursor();
        int section = 0;
        if (cursor == null) return section;
        if (indexer == null) {
            int colIndex = cursor.getColumnIndexOrThrow(indexColumnName);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        // position is clamped to the last row index, never below 0. Example: 26 rows and
        // position 40 gives 25. Errors from the indexer leave section 0.
        int rowCount = cursor.getCount();
        if (position >= rowCount) {
            position = rowCount - 1;
            if (position < 0) position = 0;
        }
        try {
            section = indexer.getSectionForPosition(position);
        } catch (CursorIndexOutOfBoundsException exception) {
            // Do nothing
        } catch (NullPointerException exception) {
            // Do nothing
        }
        return section;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    /**
     * Used to regenerate indexer from a new cursor
     * when a new query resultset is loaded.
     *
     * @param cursor New cursor to set
     * @return previously set Cursor
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        // A null cursor keeps the previous indexer; getColumnIndexOrThrow throws if the new cursor
        // has no index column, before the swap happens.
        if (cursor != null) {
            int colIndex = cursor.getColumnIndexOrThrow(indexColumnName);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        // The base class hands back the old cursor without closing it, so the caller decides what
        // to do with it.
        return super.swapCursor(cursor);
    }
}
