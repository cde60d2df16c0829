package com.drasalin.tcmaid.search2;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import com.drasalin.tcmaid.R;

/**
 * A cursor adapter that implements the SectionIndexer interface with an AlphabetIndexer,
 * so the list can be fast-scrolled by letter.
 */
class SectionIndexedCursorAdapter extends androidx.cursoradapter.widget.SimpleCursorAdapter implements SectionIndexer {
	private AlphabetIndexer indexer;
	private Context context;
	private String columnName;
	private String[] sectionLabels;
	private String alphabet;
	SQLiteDatabase database;

	public SectionIndexedCursorAdapter(Context context, int layout,	Cursor c, String[] from, int[] to, String columnName, SQLiteDatabase database) {

	    super(context, layout, c, from, to, 1);
			
		this.context = context;
		this.columnName = columnName;
    	this.database = database;
    	// Each character of this string is one section. AlphabetIndexer expects the cursor to be
    	// sorted by the indexed column in this order.
    	this.alphabet = context.getResources().getString(R.string.alphabet);

        buildSectionLabels(context);
        // Indexes column 1 of the cursor, which must be sorted by that column.
        indexer = new AlphabetIndexer(c, 1, alphabet);
        setViewBinder(new AlphabetViewBinder2(this));
	}

    // One section label per letter of the alphabet
    private void buildSectionLabels(Context context){
        // Example: an alphabet of "ABC" gives the labels {"A", "B", "C"}.
        sectionLabels = new String[alphabet.length()];
        for (int i = 0; i < sectionLabels.length; i++){
            sectionLabels[i] = String.valueOf(alphabet.charAt(i));
        }
    }

	@Override
	public int getPositionForSection(int section) {
		Cursor cursor = getCursor();
	    // With no cursor yet, position 0 is reported instead of failing.
	    if (cursor == null) {
	      return 0;
	    }

	    // The indexer is rebuilt lazily from columnName. A missing column throws
	    // IllegalArgumentException.
	    if (indexer == null) {
	      int columnIndex = cursor.getColumnIndexOrThrow(columnName);
	      indexer = new AlphabetIndexer(cursor, columnIndex, alphabet);
	    }

	    return indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
	    int result = 0;
	    Cursor cursor = getCursor();
	    if (cursor == null) {
	      return 0;
	    }

	    if (indexer == null) {
	      int columnIndex = cursor.getColumnIndexOrThrow(columnName);
	      indexer = new AlphabetIndexer(cursor, columnIndex, alphabet);
	    }

    	// The position is clamped to the last row index, and to 0 when there are no rows.
    	// Example: with 26 rows, position 40 becomes 25.
    	int mSectionCount = cursor.getCount();
    	if (position >= mSectionCount) {
    		position = mSectionCount - 1;
			if (position < 0) {
				position = 0;
			}
    	}

	    // NOTE: the cursor may be inactive at times (e.g. after switching screens),
	    // so fall back to the first section instead of crashing.
	    try {
	      	result = indexer.getSectionForPosition(position);
	    } catch (CursorIndexOutOfBoundsException e) {
	    	// ignore
	    	result = 0;
	    } catch (NullPointerException e) {
	    	// ignore
	    	result = 0;
	    }
	    
	    return result;
	}

	@Override
	public Object[] getSections() {
        // Labels come from the alphabet string, not from the indexer, so they stay the same
        // whatever the cursor holds.
        return sectionLabels;
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// A new cursor gets a new indexer on the named column. A null cursor keeps the old
		// indexer.
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndexOrThrow(columnName);
			indexer = new AlphabetIndexer(cursor, columnIndex, alphabet);
		}
		return super.swapCursor(cursor);
	}
}
