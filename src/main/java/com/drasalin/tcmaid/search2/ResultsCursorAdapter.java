/*
 * Cursor adapter for the results list that also drives the fast-scroll section letters. The
 * sections come from one alphabet string resource, one per character. An AlphabetIndexer maps them
 * to rows of the current cursor by the sort column. Row text goes through ResultsViewBinder, which
 * reads this adapter's display flags on each bind.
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

class ResultsCursorAdapter
  extends SimpleCursorAdapter
  implements SectionIndexer
{
  /**
   * Name of the cursor column the indexer reads; it is resolved to an index each time an indexer
   * is built.
   */
  private String sortColumn;
  
  private AlphabetIndexer alphabetIndexer;
  
  Context context;
  SQLiteDatabase database;
  private String[] sections;
  private String alphabet;
  boolean colorize;
  int viewMode;
  boolean plainNames;
  boolean englishMode;
  
  public ResultsCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, String sortColumn, boolean plainNames, boolean englishMode, int viewMode, boolean colorize, SQLiteDatabase database)
  {
    super(context, layout, cursor, from, to, 0);
    this.plainNames = false;
    this.englishMode = false;
    this.context = context;
    this.plainNames = plainNames;
    this.englishMode = englishMode;
    this.viewMode = viewMode;
    this.database = database;
    this.colorize = colorize;
    this.sortColumn = sortColumn;
    this.alphabet = context.getResources().getString(R.string.alphabet);
    buildSections(context);
    // The first indexer reads column index 1 directly rather than sortColumn; swapCursor later
    // switches to sortColumn.
    this.alphabetIndexer = new AlphabetIndexer(cursor, 1, this.alphabet);
    // The binder keeps a reference to this adapter, so later changes to its fields show up on the
    // next bind.
    setViewBinder(new ResultsViewBinder(this));
  }
  
  // one section per letter of the alphabet resource
  private void buildSections(Context context)
  {
    this.sections = new String[this.alphabet.length()];
    int i = 0;
    while (i < this.sections.length)
    {
      this.sections[i] = String.valueOf(this.alphabet.charAt(i));
      i += 1;
    }
  }
  
  @Override
  public Cursor swapCursor(Cursor cursor)
  {
    if (cursor != null)
    {
      // Throws IllegalArgumentException if the new cursor lacks sortColumn; a null cursor keeps
      // the old indexer.
      int columnIndex = cursor.getColumnIndexOrThrow(this.sortColumn);
      this.alphabetIndexer = new AlphabetIndexer(cursor, columnIndex, this.alphabet);
    }
    return super.swapCursor(cursor);
  }
  
  @Override
  public int getPositionForSection(int section)
  {
    Cursor cursor = getCursor();
    if (cursor == null) {
      return 0;
    }
    // Built here if no indexer exists yet, so lookups still work.
    if (this.alphabetIndexer == null)
    {
      int columnIndex = cursor.getColumnIndexOrThrow(this.sortColumn);
      this.alphabetIndexer = new AlphabetIndexer(cursor, columnIndex, this.alphabet);
    }
    return this.alphabetIndexer.getPositionForSection(section);
  }
  
  @Override
  public int getSectionForPosition(int position)
  {
    Cursor cursor = getCursor();
    int section = 0;
    if (cursor == null) {
      return 0;
    }
    if (this.alphabetIndexer == null)
    {
      int columnIndex = cursor.getColumnIndexOrThrow(this.sortColumn);
      this.alphabetIndexer = new AlphabetIndexer(cursor, columnIndex, this.alphabet);
    }
    // Positions at or beyond the row count are clamped to the last row. With 26 rows, position 40
    // becomes 25; with none, it becomes 0.
    int length = cursor.getCount();
    if (position >= length)
    {
      if (--length >= 0) {
        position = length;
      } else {
        position = 0;
      }
    }
    try
    {
      // If the indexer fails on a bad row or on null data, section stays 0.
      section = this.alphabetIndexer.getSectionForPosition(position);
    }
    catch (CursorIndexOutOfBoundsException | NullPointerException e) {}
    return section;
  }
  
  @Override
  public Object[] getSections()
  {
    return this.sections;
  }
  
  /**
   * Only stores the values. The new sortColumn applies when swapCursor next builds an indexer, and
   * the flags apply as rows are next bound.
   */
  public void updateOptions(String sortColumn, boolean plainNames, boolean englishMode, int viewMode)
  {
    this.sortColumn = sortColumn;
    this.plainNames = plainNames;
    this.englishMode = englishMode;
    this.viewMode = viewMode;
  }
}
