/*
 * Formats the name cell of each search-result row, taking every display option from the owning
 * ResultCursorAdapter. Only column 1 is bound here; for any other column it returns false, so the
 * adapter binds those itself. The text comes from one of the cursor's name columns. It may be
 * joined with secondary text and, when listMode is not 0, with an English name looked up by id and
 * column 3. The colour then follows either status or whether the item has user records.
 */
package com.drasalin.tcmaid.search2;

import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.Locale;

class ResultViewBinder2 implements SimpleCursorAdapter.ViewBinder {

	final ResultCursorAdapter owner;
	/**
	 * Reset at the start of every call and set true only once column 1 has been fully bound.
	 */
	boolean bound;
	
	ResultViewBinder2(ResultCursorAdapter owner){
		super();
		this.owner = owner;
		this.bound = false;
	}
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

		String newText = null;
	    TextView tv = (TextView) view; 
	    bound = false;
	    String mainText;
	    String pharmaText;
	    String backupEnglish;
		int status;
	    
		// specific column (1 in this case)
	    if (columnIndex == 1) {
	    	
	    	// Columns read: 0 is the id, 5 the status, 1 to 3 and 6 candidate names, and 7 or 8
	    	// the secondary text.
	    	int myId = cursor.getInt(0);   
	    	status = cursor.getInt(5);
	    	mainText = cursor.getString(6);
	    	
	    	// Column 6 wins when it is non-empty and pinyin is preferred. Otherwise displayMode 3
	    	// uses column 3, 2 uses column 2, and any other value uses column 1.
	    	if (mainText != null && mainText.length() != 0 && owner.preferPinyin ) {
	    		// keep the name from column 6
	    	} else if (owner.displayMode == 3) {
	    		mainText = cursor.getString(3);
	    	} else if (owner.displayMode == 2) {
	    		mainText = cursor.getString(2);
	    	} else {
	    		mainText = cursor.getString(1);
	    	}
	    	
	    	if ( owner.showSecondary ){
				// secondaryColumnMode 0 picks column 7; any other value picks column 8.
				if (owner.secondaryColumnMode == 0) {
					newText = cursor.getString(7);	
				} else {
					newText = cursor.getString(8);
				}
	
				if (newText != null) {
					// listMode 0 shows the main name, with the secondary text on a second line
					// only when that text is non-empty.
					if (HerbLinearFragment.listMode == 0) {

						if (newText.length() > 0) {
							tv.setText(String.format(Locale.getDefault(), "%s\n%s", TextHelper.capitalizeWords(mainText), newText));							
						} else {
							tv.setText(String.format(Locale.getDefault(), "%s", TextHelper.capitalizeWords(mainText)));
						}
					} else {
						
						// prefer the queried name, else fall back to column 2
						pharmaText = cursor.getString(2);
						
						// A non-empty English name queried by id replaces column 2; this runs a
						// database query for each row bound this way.
						backupEnglish = MateriaMedicaQueries.queryStringById(owner.database, myId, MateriaMedicaQueries.userEnglishByIdSql());
						if (backupEnglish != null && backupEnglish.length() > 0)
							  pharmaText = backupEnglish;

						String mainTextPharma = cursor.getString(3);
						
						if (newText.length() > 0) {
							tv.setText(String.format(Locale.getDefault(), "%s\n%s\n%s\n%s", 
									                 TextHelper.capitalizeWords(mainText), 
									                 newText, 
									                 TextHelper.capitalizeWords(pharmaText),
									                 TextHelper.capitalizeWords(mainTextPharma)));
						} else {
							tv.setText(String.format(Locale.getDefault(), "%s\n%s\n%s", 
					                 TextHelper.capitalizeWords(mainText),  
					                 TextHelper.capitalizeWords(pharmaText),
					                 TextHelper.capitalizeWords(mainTextPharma)));
						}
					}
				} else {
					
					// With no secondary text, a row whose id is above 1000 and whose main name is
					// null shows the queried English name, or column 2 when that name is empty or
					// null.
					if (myId > 1000 && mainText == null) {   
						pharmaText = cursor.getString(2);

						newText = MateriaMedicaQueries.queryStringById(owner.database, myId, MateriaMedicaQueries.userEnglishByIdSql());
						
						if (newText != null && newText.length() > 0)
							tv.setText(TextHelper.capitalizeWords(newText));
						else 
							tv.setText(TextHelper.capitalizeWords(pharmaText));
							
					} else {
						tv.setText(TextHelper.capitalizeWords(mainText));
					}
				}    			
    	} else {
    		tv.setText(TextHelper.capitalizeWords(mainText));
    	}	

	    	// Status colouring takes precedence over quiz colouring. A status outside 0 to 4
	    	// leaves the text colour unchanged.
	    	if (owner.colorByStatus) {
		    	switch (status) {
		    case 0:
		    	tv.setTextColor(owner.statusColor0);
		    	break;
		    case 1:
		    	tv.setTextColor(owner.statusColor1);
		    	break;
		    case 2:
		    	tv.setTextColor(owner.statusColor2);
		    	break;
		    case 3:
		    	tv.setTextColor(owner.statusColor3);
		    	break;
		    case 4:
		    	tv.setTextColor(owner.statusColor4);
		    	break;
		    	}
	    	} else
	    		
		    if (owner.colorByQuiz) {

		    	// Counts this item's user records: one or more gives black text, none gives the
		    	// quiz blue colour.
		    	int quizRecords =	DatabaseHelper.queryInt(
		    			MateriaMedicaQueries.countUserRecordSql(cursor.getInt(0)),
								owner.database);

		    	if (quizRecords > 0) {
		    		tv.setTextColor(Color.BLACK);
		    	} else {
		    		tv.setTextColor( ContextCompat.getColor(owner.context, R.color.quiz_text_blue));
		    	}
		    }
	    	
	    	bound = true;
	    }
		
		// Only status colouring sets a background, dark gray.
		if (bound) {
			if (owner.colorByStatus) {
				tv.setBackgroundColor(Color.DKGRAY);
			} else {
				int background = owner.rowBackground;
			}
		}
		
		// Returning false makes SimpleCursorAdapter apply its default binding to the view.
		return bound;
	}        
}
