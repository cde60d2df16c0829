package com.drasalin.tcmaid.search2;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;

/**
 * @brief Adapter for cursors that have columns to be displayed in sections. Use SectionIndexer interface implementation for section lettering.
 *
 * This cursoradapter implements a sectionindexer for sectioning the proper letters in each section, and a cursorviewbinder implementation for binding
 * each type of text term to display in the section in addition to the quiz status.
 */
class SectionedCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
    private String alphabet;
    private AlphabetIndexer indexer;
    private String[] sectionLetters;
    private String sortColumn;
    boolean showPinyin = true, showDetails = false, quizMode;
    int detailMode;
    SQLiteDatabase database;
    Context context;

    /**
     * @brief Constructor for the cursor adapter and view binder.
     */
    public SectionedCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String orderBy, boolean ps, boolean ds, int dm, boolean fc, SQLiteDatabase d) {
        super(context, layout, c, from, to, 0);
        this.context = context;
        showPinyin = ps;
        showDetails = ds;
        detailMode = dm;
        database = d;
        quizMode = fc;
        sortColumn = orderBy;
        alphabet = context.getResources().getString(R.string.alphabet);

        loadSectionLetters(context);

        // The first indexer is built on column 1 of c. swapCursor and the lazy rebuilds look up
        // sortColumn by name instead.
        indexer = new AlphabetIndexer(c, 1, alphabet);

        setViewBinder(new ResultViewBinder(this));
    }

    /**
     * @brief Convenience method for splitting each letter of the alphabet into its own index section.
     */
    private void loadSectionLetters(Context context) {
        // For example, an alphabet of "ABC" gives the sections "A", "B" and "C".
        sectionLetters = new String[alphabet.length()];
        for (int i = 0; i < sectionLetters.length; i++) {
            sectionLetters[i] = String.valueOf(alphabet.charAt(i));
        }
    }

    /**
     * @brief Method for returning the position in the sectioned section.
     */
    @Override
    public int getPositionForSection(int section){
        // With no cursor, every section maps to position 0. A missing indexer is rebuilt from
        // sortColumn, and getColumnIndexOrThrow throws if that column is absent.
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }
        if (indexer == null) {
            int col = cursor.getColumnIndexOrThrow(sortColumn);
            indexer = new AlphabetIndexer(cursor, col, alphabet);
        }
        return indexer.getPositionForSection(section);
    }

    /**
     * @brief Method for returning the section of a given position.
     */
    @Override
    public int getSectionForPosition(int position){
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }
        if (indexer == null) {
            int col = cursor.getColumnIndexOrThrow(sortColumn);
            indexer = new AlphabetIndexer(cursor, col, alphabet);
        }
        // The position is clamped to the last row of the cursor. With 30 rows,
        // position 40 is queried as 29; with no rows it becomes 0.
        int numsections = cursor.getCount();
        if (position>=numsections) {
            if ((--numsections)>=0) {
                position = numsections;
            } else {
                position = 0;
            }
        }
        // Cursor range errors and null errors are turned into section 0 instead of reaching the
        // list's fast scroller.
        try {
            return indexer.getSectionForPosition(position);
        } catch (CursorIndexOutOfBoundsException e) {
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * @brief Returns the section letters.
     */
    @Override
    public Object[] getSections(){
        // The same array is returned on every call, so callers must not change it.
        return sectionLetters;
    }

    /**
     * @brief Swaps in a new cursor and rebuilds the indexer on the sort column.
     */
    @Override
    public Cursor swapCursor(Cursor cursor){
        // The indexer is rebuilt on the new cursor before the swap. A null cursor keeps the old
        // indexer.
        if (cursor != null) {
            int col = cursor.getColumnIndexOrThrow(sortColumn);
            indexer = new AlphabetIndexer(cursor, col, alphabet);
        }
        return super.swapCursor(cursor);
    }

    /**
     * Changing the sort column here does not rebuild the indexer; the new column is used from the
     * next swapCursor.
     */
    public void updateOptions(String newColumn, boolean ps, boolean ds, int dm) {
        sortColumn = newColumn;
        showPinyin = ps;
        showDetails = ds;
        detailMode = dm;
    }
}
