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
 * Cursor adapter that supplies alphabet sections for the fast scroller.
 */
class AlphabetCursorAdapter2 extends SimpleCursorAdapter implements SectionIndexer {

    private AlphabetIndexer indexer;
    private String sortColumn;
    private String alphabet;
    private String[] sectionLabels;
    private Context context;
    SQLiteDatabase database;

    /**
     * Default constructor.
     *
     * @param context the context of this adapter.
     * @param layout the layout to be used to display the content of the cursor.
     * @param c the cursor that contains the content to be displayed.
     * @param from a list of column names representing the data to bind to the UI. Can be null
     *            if the cursor is not available yet.
     * @param to the views that should display column in the "from" parameter.
     *           These should all be TextViews. The first N views in this list
     *           are given the values of the first N columns in the from
     *           parameter. Can be null if the cursor is not available yet.
     * @param sortColumn the column to sort on.
     */
    public AlphabetCursorAdapter2(Context context, int layout, Cursor c, String[] from, int[] to, String sortColumn, SQLiteDatabase database) {
        super(context, layout, c, from, to, 0);
        this.context = context;
        this.sortColumn = sortColumn;
        this.database = database;
        // Each character of the alphabet string becomes one section.
        alphabet = context.getResources().getString(R.string.alphabet);
        initSectionLabels(context);
        // The first indexer reads column 1. Later indexers look up sortColumn by name and throw if
        // it is missing.
        indexer = new AlphabetIndexer(c, 1, alphabet);
        setViewBinder(new AlphabetBindListener(this));
    }

    /** Gives strings for the alphabet labels for the fast scroller
     *  and the TextView
     */
    private void initSectionLabels(Context context) {
        // For example, "ABC" gives the labels "A", "B" and "C".
        sectionLabels = new String[alphabet.length()];
        for(int i = 0;i < sectionLabels.length; i++){
            this.sectionLabels[i] = String.valueOf(alphabet.charAt(i));
        }
    }

    public int getPositionForSection(int section) {
        Cursor cursor = getCursor();
        // With no cursor, every section maps to position 0.
        if (cursor == null) {
            // Return 0 if no cursor exists.
            return 0;
        }
        // The indexer is created lazily if it was never built.
        if (indexer == null) {
            int colIndex = cursor.getColumnIndexOrThrow(sortColumn);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        return indexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            // Return 0 if no cursor exists.
            return 0;
        }
        if (indexer == null) {
            int colIndex = cursor.getColumnIndexOrThrow(sortColumn);
            indexer = new AlphabetIndexer(cursor, colIndex, alphabet);
        }
        // Avoid force closes
        int length = cursor.getCount();
        // The position is clamped to the row count. With 26 rows, position 30 becomes 25,
        // and with 0 rows it becomes 0.
        int skew = position >= length ? (--length >= 0 ? length : 0) : position;
        try {
            skew = indexer.getSectionForPosition(skew);
        } catch(CursorIndexOutOfBoundsException e) {
            skew = 0;
        } catch(NullPointerException e) {
            skew = 0;
        }
        return skew;
    }

    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // A null cursor keeps the previous indexer.
        if (c != null) {
            int colIndex = c.getColumnIndexOrThrow(sortColumn);
            indexer = new AlphabetIndexer(c, colIndex, alphabet);
        }
        return super.swapCursor(c);
    }

}
