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
 * Result-list adapter whose settings fields are read by ResultViewBinder2 on every bind. Sections
 * are the alphabet resource characters.
 */
class ResultCursorAdapter extends SimpleCursorAdapter implements SectionIndexer {
	Context context;
    private String[] sectionLabels; // Contains the labels used for the sections
    private String alphabet;   // Holds the alphabet from a string resource
    private AlphabetIndexer indexer;
    private String searchColumn;
    boolean preferPinyin = true;
    boolean showSecondary = false;
    int secondaryColumnMode;
    SQLiteDatabase database;
    boolean colorByQuiz;
    
    boolean colorByStatus;
    /**
     * statusColor0 to statusColor4 are chosen by the row's status value, 0 to 4.
     */
    int statusColor0;
    int statusColor1;
    int statusColor2;
    int statusColor3;
    int statusColor4;
    /**
     * When column 6 is not used, the binder reads column 3 for mode 3, column 2 for mode 2, and
     * column 1 otherwise.
     */
    int displayMode;	// Displays phamaceutical, pinyin, english or TCM
    /**
     * Not assigned here, so it stays 0 unless set elsewhere.
     */
    int rowBackground;
    
    // Constructor
    public ResultCursorAdapter(Context context, int layout, Cursor c, String from[],
            int to[], String searchColumn, boolean preferPinyin, boolean showSecondary,
            int secondaryColumnMode, boolean colorByStatus, int status0, int status1, int status2, int status3, int status4,
             boolean colorByQuiz, int displayMode, SQLiteDatabase database) {
        // Flags 0 registers no content observer, so the rows change only through swapCursor.
        super(context, layout, c, from, to, 0);
        this.context = context;
        this.preferPinyin = preferPinyin;
        this.showSecondary = showSecondary;
        this.secondaryColumnMode = secondaryColumnMode;
        this.database = database;
        this.colorByQuiz = colorByQuiz;
        this.colorByStatus = colorByStatus;
        this.statusColor0 = status0;
        this.statusColor1 = status1;
        this.statusColor2 = status2;
        this.statusColor3 = status3;
        this.statusColor4 = status4;
        this.displayMode = displayMode;
        
        // the searchColumn can change
        this.searchColumn = searchColumn;
        
        // Load the alphabet from a string resource
        alphabet = context.getResources().getString(R.string.alphabet);
      
        // Build the list of section labels, one for each character
        buildSectionLabels(context);
       
        // Instantiate an AlphabetIndexer
        indexer = new AlphabetIndexer(c, 1, alphabet);
        
        // Use the custom ViewBinder
        setViewBinder(new ResultViewBinder2(this));       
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
           // Throws IllegalArgumentException if the cursor lacks the current search column.
           int columnIndex = cursor.getColumnIndexOrThrow(searchColumn);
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
             int columnIndex = cursor.getColumnIndexOrThrow(searchColumn);
             indexer = new AlphabetIndexer(cursor, columnIndex, alphabet);
        }
        
        // Positions at or past the row count are clamped to the last row position; e.g. 26
        // rows and position 40 gives 25, and no rows gives 0.
        int sectionLength = cursor.getCount();
        if (position >= sectionLength)  {
            if (--sectionLength >= 0) {
                position = sectionLength;
            } else {
                position = 0;
            }
        }
        
        // Indexer cursor failures become section 0 instead of reaching the list.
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
    	
    	// Uses the search column current at swap time; a null cursor keeps the old indexer.
    	if (cursor !=null){
            int columnIndex = cursor.getColumnIndexOrThrow(searchColumn);
    	    // refresh the indexer 
            indexer = new AlphabetIndexer(cursor, columnIndex, alphabet);
         }
   
    	// Returns the previous cursor unclosed.
    	return super.swapCursor(cursor);
    }
    
	/**
	 * The indexer is not rebuilt here; a new searchColumn takes effect at the next swapCursor. The
	 * other values apply on the next bind.
	 */
	public void updateSettings(String searhcCol, boolean preferPin, boolean showSecond, int secondMode, int displaymode) {
		this.searchColumn = searhcCol;
		this.preferPinyin = preferPin;
		this.showSecondary = showSecond;
		this.secondaryColumnMode = secondMode;
		this.displayMode = displaymode;
	}

}
