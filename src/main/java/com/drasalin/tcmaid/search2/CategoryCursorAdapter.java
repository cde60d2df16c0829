/*
 * Feeds a ListView from a cursor and lets fast scroll jump by letter. The sections are the single
 * characters of the R.string.alphabet resource, and an AlphabetIndexer maps each section to a
 * cursor position and back. The indexer is rebuilt whenever a non-null cursor is swapped in, and
 * both lookup methods create it from the named column if it is missing. Row text binding is handed
 * to CategoryViewBinder, which is built around this adapter.
 */
package com.drasalin.tcmaid.search2;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;

class CategoryCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {

    private Context context;
    /**
     * The constructor builds this indexer on column index 1 of the initial cursor; swapCursor and
     * the lazy paths rebuild it on the index of columnName instead.
     */
    private AlphabetIndexer indexer;
    private String alphabet;
    private String[] sectionLetters;

    /**
     * Looked up with getColumnIndexOrThrow, so a new cursor without this column makes swapCursor
     * or the lookups throw IllegalArgumentException.
     */
    private String columnName;

    public CategoryCursorAdapter(Context context1, int layout, Cursor c, String[] from, int[] to, String column) {
        super(context1, layout, c, from, to, 0);
        context = context1;
        columnName = column;
        // Loaded first because buildAlphabet and the indexer both read it.
        alphabet = context.getResources().getString(R.string.alphabet);
        buildAlphabet(context);
        indexer = new AlphabetIndexer(c, 1, alphabet);
        setViewBinder(new CategoryViewBinder(this));
    }

    /**
     * Turns each character into a one-letter string, for example "ABC" gives {"A","B","C"}, so
     * entry i of getSections lines up with section i of the indexer.
     */
    private void buildAlphabet(Context context) {
        sectionLetters = new String[alphabet.length()];
        for (int i = 0; i < sectionLetters.length; i++) {
            sectionLetters[i] = String.valueOf(alphabet.charAt(i));
        }
    }

    @Override
    public int getPositionForSection(int index) {
        Cursor cursor = getCursor();
        // Before the loader has delivered a cursor, every section maps to position 0.
        if (cursor == null) {
            return 0;
        }
        if (indexer == null) {
            indexer = new AlphabetIndexer(cursor, cursor.getColumnIndexOrThrow(columnName), alphabet);
        }
        return indexer.getPositionForSection(index);
    }

    @Override
    public int getSectionForPosition(int index) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }
        if (indexer == null) {
            indexer = new AlphabetIndexer(cursor, cursor.getColumnIndexOrThrow(columnName), alphabet);
        }
        int count = cursor.getCount();
        // Clamps past-the-end positions to the last row: with 10 rows, position 15 becomes 9; with
        // 0 rows it becomes 0.
        if (index >= count) {
            if (count - 1 >= 0) {
                index = count - 1;
            } else {
                index = 0;
            }
        }
        // A failed lookup reports section 0 rather than letting the fast-scroll call throw.
        try {
            return indexer.getSectionForPosition(index);
        } catch (CursorIndexOutOfBoundsException e) {
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public Object[] getSections() {
        return sectionLetters;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        // A null cursor keeps the old indexer, but getCursor then returns null, so both lookups
        // return 0; super.swapCursor hands back the old cursor without closing it.
        if (c != null) {
            indexer = new AlphabetIndexer(c, c.getColumnIndexOrThrow(columnName), alphabet);
        }
        return super.swapCursor(c);
    }
}
