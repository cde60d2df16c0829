package com.drasalin.tcmaid.search2;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;

/**
 * AlphabetCursorAdapter for TCM Clinic Aid searches
 * 
 * This adapter answers the SectionIndexer calls through an AlphabetIndexer:
 * <blockquote> android.widget.AlphabetIndexer#getSectionForPosition</blockquote>
 * <blockquote> android.widget.AlphabetIndexer#getPositionForSection</blockquote>
 */
class AlphabetCursorAdapter8 extends SimpleCursorAdapter implements SectionIndexer
{
    private Context context;
    private String[] sectionLetters;
    private String alphabet;
    private String columnName;
    private AlphabetIndexer indexer;

    /**
     * Constructor
     */
    public AlphabetCursorAdapter8(Context context, int layoutId, Cursor cursor,
      String[] from, int[] to, String sortColumnName)
    {
        // Flags 0: content changes are not observed, so new data arrives only through c().
        super(context, layoutId, cursor, from, to, 0);

        this.context = context;
        this.columnName = sortColumnName;

        // Section letters come from the alphabet string resource
        this.alphabet = context.getResources().getString(R.string.alphabet);

        // Convert the string to an array of characters
        buildSectionLetters(context);

        // Create the index using column[1], the name column;
        // column[0] is the _id
        indexer = new AlphabetIndexer(cursor, 1, alphabet);
        // Formats the name column of each row; see CursorTextBinder.
        setViewBinder(new CursorTextBinder(this));
    }

    /**
     * (internal) Splits the alphabet into single-letter section labels
     */
    private void buildSectionLetters(Context context)
    {
        // Convert the string to an array of characters
        sectionLetters = new String[alphabet.length()];
        // One section label per character. An alphabet of "ABC" gives {"A","B","C"}.
        for (int i = 0; i < sectionLetters.length; i++)
            sectionLetters[i] = String.valueOf(alphabet.charAt(i));
    }

    /**
     * Overridden interface method
     */
    public int getPositionForSection(int sectionIndex)
    {
        Cursor cursor = getCursor();
        if (cursor == null) {
            // Nothing to offer
            return 0;
        }

        // Built lazily from the sort column. getColumnIndexOrThrow throws if the cursor lacks that
        // column.
        if (indexer == null) {
            int index = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, index, alphabet);
        }

        return indexer.getPositionForSection(sectionIndex);
    }

    /**
     * Overridden interface method
     */
    public int getSectionForPosition(int position)
    {
        Cursor cursor = getCursor();
        if (cursor == null) {
            // Nothing to offer
            return 0;
        }

        if (indexer == null) {
            int index = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, index, alphabet);
        }

        int retval = 0;
        int lengthMax = cursor.getCount();
        if (position >= lengthMax)
        {
            if ((--lengthMax) >= 0)
            	position = lengthMax;
            else
            	position = 0;
        }

        // Indexer failures fall back to section 0 rather than breaking fast scroll.
        try {
            retval = indexer.getSectionForPosition(position);
        } catch (CursorIndexOutOfBoundsException | NullPointerException e) {
            // Fall back to section 0
        }

        return retval;
    }

    /**
     * Overridden interface method
     */
    public Object[] getSections()
    {
        // Returns the adapter's own array, so callers must not modify it.
        return sectionLetters;
    }

    /**
     * Overridden interface method
     */
    @Override
    public Cursor swapCursor(Cursor cursor)
    {
        // A new cursor gets a fresh indexer on the sort column, while a null cursor keeps the old
        // one. The cursor must contain that column, or getColumnIndexOrThrow throws.
        if (cursor != null) {
            // Update the indexer for the new cursor
            int index = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, index, alphabet);
        }
        return super.swapCursor(cursor);
    }
} // AlphabetCursorAdapter
