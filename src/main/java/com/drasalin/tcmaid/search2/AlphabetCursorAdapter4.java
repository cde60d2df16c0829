/*
 * Backs a list with cursor rows and lets its fast scroller jump by letter. The sections are
 * one-character strings cut from the alphabet resource, and an AlphabetIndexer maps between those
 * sections and row positions. swapCursor rebuilds the indexer for each new non-null cursor from
 * the named column, while the two lookup methods build it lazily if it is missing and answer 0
 * when there is no cursor. Text binding for the name column is handed to AlphabetViewBinder3.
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

/**
 * Cursor adapter that provides alphabetical section indexing for the list it backs.
 *
 */

class AlphabetCursorAdapter4 extends SimpleCursorAdapter implements SectionIndexer
{
    /**
     * Column whose leading letters drive the indexer whenever it is rebuilt in swapCursor or in
     * the lookups.
     */
    private String columnName;
    Context context;
    boolean colorize;
    SQLiteDatabase database;
    /**
     * Section index i stands for alphabet.charAt(i); sections is the array handed to the list by
     * getSections.
     */
    private String alphabet, sections[];
    private AlphabetIndexer indexer;

    public AlphabetCursorAdapter4(Context context, int layout,
                                  Cursor originalCursor, String[] from, int[] to,
                                  String columnName, boolean colorize,
                                  SQLiteDatabase database)
    {
        super(context, layout, originalCursor, from, to, 0);
        this.context = context;
        this.columnName = columnName;
        this.database = database;
        this.colorize = colorize;
        this.alphabet = context.getResources().getString(R.string.alphabet);
        this.buildAlphabet(context);
        // The first indexer reads column index 1 of the initial cursor; every later one looks up
        // columnName instead.
        this.indexer = new AlphabetIndexer(originalCursor, 1, alphabet);

        // A binder capitalizes the item names and colours them when requested
        setViewBinder(new AlphabetViewBinder3(this));
    }
    private void buildAlphabet(Context context)
    {
        // One section per character, so an alphabet of "ABC" gives {"A", "B", "C"}.
        sections = new String[this.alphabet.length()];
        for( int i = 0; i < sections.length; i++)
        {
            sections[i] = String.valueOf( alphabet.charAt(i) );
        }
    }

    @Override
    public int getPositionForSection(int sectionIndex)
    {
        Cursor cursor = getCursor();
        // With no cursor there are no rows, so both lookups fall back to 0.
        if (cursor == null) {
            return 0;
        }
        // Built lazily here only when no indexer exists yet.
        if( this.indexer == null )
        {
            int columnIndex = cursor.getColumnIndexOrThrow(this.columnName);
            this.indexer = new AlphabetIndexer(cursor, columnIndex, this.alphabet);
        }
        return this.indexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position)
    {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }
        if( this.indexer == null )
        {
            int columnIndex = cursor.getColumnIndexOrThrow(this.columnName);
            this.indexer = new AlphabetIndexer(cursor, columnIndex, this.alphabet);
        }
        // A position at or past the row count becomes the last row index, or 0 when there
        // are no rows; with 26 rows, position 30 becomes 25.
        int section = cursor.getCount();
        if( position >= section ) // Clamp the position to the last row
        {
            section--;
            // An empty cursor gives a count of 0, so section becomes -1 and position falls back to
            // 0.
            if( section >= 0 )
            {
                position = section;
            }
            else
            {
                position = 0;
            }
        }
        int result = 0;
        // If the indexer cannot read the row, the exception is swallowed and section 0 is
        // returned.
        try
        {
            result = this.indexer.getSectionForPosition(position);
        }
        catch( CursorIndexOutOfBoundsException | NullPointerException e )
        {
            //nothing to do, result set to 0 by default
        }
        return result;
    }

    @Override
    public Object[] getSections()
    {
        // The same array on every call, filled once in the constructor.
        return sections;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The indexer is rebuilt before the superclass takes the cursor, so lookups match the new
        // rows; a null cursor keeps the old indexer, and a cursor lacking columnName throws before
        // any swap happens.
        if( cursor != null )
        {
            int columnIndex = cursor.getColumnIndexOrThrow(this.columnName);
            this.indexer = new AlphabetIndexer(cursor, columnIndex, this.alphabet);
        }
        return super.swapCursor(cursor);
    }
}
