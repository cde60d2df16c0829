package com.drasalin.tcmaid.search2;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;

/**
 * Adapter whose fast-scroll sections are the single characters of the alphabet string resource.
 */
class AlphabetCursorAdapter3 extends SimpleCursorAdapter implements SectionIndexer {
   private String[] sectionLabels; // Contains the labels used for the sections
   private String alphabet;   // Holds the alphabet from a string resource
   private AlphabetIndexer indexer;
   private Context context;
   private String columnName;
   
   // Constructor
   public AlphabetCursorAdapter3(Context context, int layout, Cursor c, String from[],
            int to[], String columnName) {
       // Flags 0 registers no content observer, so the list only changes when a new cursor is
       // swapped in.
       super(context, layout, c, from, to, 0);
       this.context = context;
       // columnName is used only when the indexer is rebuilt; the constructor's indexer reads
       // column 1.
       this.columnName = columnName;
       
       // Load the alphabet from a string resource
       alphabet = context.getResources().getString(R.string.alphabet);
       
       // Build the list of section labels, one for each character
       buildSectionLabels(context);
       
       // Instantiate an AlphabetIndexer
       indexer = new AlphabetIndexer(c, 1, alphabet);
       
       setViewBinder(new CursorViewBinder(this));
        
   }
   
   // Break the loaded string into individual characters and fill the section label array 
   private void buildSectionLabels(Context context){
       // One label per character, so an empty alphabet string gives zero sections.
       sectionLabels = new String[(alphabet.length())];
       for (int i = 0; i < sectionLabels.length; ++i) {
           sectionLabels[i] = String.valueOf(alphabet.charAt(i));
       }
   }
 
   // Get the position that matches the section represented by the section index parameter
   @Override
   public int getPositionForSection(int sectionIndex) {
       // If there's no Cursor (for some reason), return 0
       final Cursor cursor = getCursor();
       if (cursor == null) return 0;
              
       // if the indexer hasn't been initialized, do it now
       if (indexer == null) {
          // Throws IllegalArgumentException if the cursor has no column named columnName.
          int columnIndex = cursor.getColumnIndexOrThrow(columnName);
          indexer = new AlphabetIndexer(cursor, columnIndex, alphabet);
       }
       
       return indexer.getPositionForSection(sectionIndex);
   }

   // Return the section that matches the passed in position
   // - NullPointerException
   @Override
   public int getSectionForPosition(int position) {
       int retval;
       
       // If there's no Cursor (for some reason), return 0
       final Cursor cursor = getCursor();
       if (cursor == null) return 0;
       
       // if the indexer hasn't been initialized, do it now
       if (indexer == null) {
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
            indexer = new AlphabetIndexer(cursor, columnIndex, alphabet);
       }
       
       // Positions at or past the row count are clamped to the last row; e.g. 26
       // rows and position 40 gives 25, and no rows gives 0.
       int sectionLength = cursor.getCount();
       if (position >= sectionLength)  {
           if (--sectionLength >= 0) {
               position = sectionLength;
           } else {
               position = 0;
           }
       }
       
       // Cursor failures inside the indexer become section 0 instead of reaching the list.
       try {
           retval = indexer.getSectionForPosition(position);    
       } catch (CursorIndexOutOfBoundsException e) {
           retval = 0;
       } catch (NullPointerException e)  {
           retval = 0;
       }
         
       return retval;
   }

   // Return the section array
   @Override
   public Object[] getSections() {
       return sectionLabels;
   }
   
   @Override
    public Cursor swapCursor(Cursor cursor) {

    	// The indexer is rebuilt before the swap so section lookups match the new rows; a null
    	// cursor keeps the old indexer.
    	if (cursor !=null){
            int columnIndex = cursor.getColumnIndexOrThrow(columnName);
    	    // refresh the indexer 
           indexer = new AlphabetIndexer(cursor, columnIndex, alphabet);
        }
  
    	// Returns the previous cursor without closing it; closing it is left to the caller.
    	return super.swapCursor(cursor);
    }

}
