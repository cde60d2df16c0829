/*
 * List adapter for quiz rows that also supplies fast-scroll sections, one per character of the
 * alphabet string resource. An AlphabetIndexer maps sections to row positions over the current
 * cursor. swapCursor builds a new indexer for each non-null cursor, and the two lookup methods
 * build one lazily if none exists. Text binding of the answer column is delegated to
 * TextViewBinder.
 */
package com.drasalin.tcmaid.search2;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;

// ================================
// Custom Cursor Adapter (tcmQuiz)
// ================================

class QuizCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
    private Context context;
    private String[] sectionLabels;
    private AlphabetIndexer indexer;
    private String columnName;
    private String alphabetChars;

    public QuizCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                              String columnName)
    {
        super(context, layout, c, from, to, 0);
        this.context = context;
        this.columnName = columnName;

        alphabetChars = context.getResources().getString(R.string.alphabet);

        buildSectionLabels(context);

        // This indexer reads column 1 of c, which may be null when the adapter starts empty;
        // swapCursor later replaces it using the column named by columnName.
        indexer = new AlphabetIndexer(c, 1, alphabetChars);
        setViewBinder(new TextViewBinder(this));
    }

    private void buildSectionLabels(Context context) {
        // One single-character label per alphabet character, so section i corresponds to
        // alphabetChars.charAt(i), the same alphabet the indexer uses.
        sectionLabels = new String[alphabetChars.length()];

        for (int i = 0; i < sectionLabels.length; i++) {
            sectionLabels[i] = String.valueOf(alphabetChars.charAt(i));
        }
    }

    @Override public int getPositionForSection(int section) {
        Cursor cursor = getCursor();
        // With no cursor there are no rows, so every section maps to position 0.
        if (cursor == null) { return 0; }

        if (indexer == null) {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, columnIndex, alphabetChars);
        }
        return indexer.getPositionForSection(section);
    }
    @Override public Object[] getSections() { return sectionLabels; }
    @Override public int getSectionForPosition(int position) {
        Cursor cursor = getCursor();
        if (cursor == null) { return 0; }

        if (indexer == null) {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, columnIndex, alphabetChars);
        }

        // sections actually holds the row count; a position past the end is clamped to the last
        // row, e.g. count 10 and position 12 gives 9, while an empty cursor gives 0.
        int sections = cursor.getCount();

        // clamp the position to the last available row
        if (position >= sections) {
            position = sections - 1 >= 0 ? sections - 1 : 0;
        }

        // Index or null failures inside the indexer lookup yield section 0 instead of an exception
        // reaching the fast scroller.
        try {
            return indexer.getSectionForPosition(position);

        } catch (CursorIndexOutOfBoundsException ex) {
            return 0;
        } catch(NullPointerException ex2) {
            return 0;
        }
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Each new cursor gets a fresh indexer so sections follow its rows; a null cursor keeps
        // the old indexer, but both lookups then return 0 because getCursor() is null.
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, columnIndex, alphabetChars);
        }
        return super.swapCursor(cursor);
    }
}
