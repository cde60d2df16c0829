/*
 * Shows the user's own rows for the section chosen by Globals.navigationMode in a multi-choice
 * list, and deletes the checked ones from the userDB tables. onResume opens the database through
 * DatabaseManager. loadItems then runs the mode's user query, asks describeItem for a label by id
 * where needed, and sorts the labels into items, which the adapter displays. onPause closes the
 * database and onDestroy reopens it, so deleteCheckedRows can turn each checked label back into
 * ids through findIds and issue one DELETE per id. The methods share the database handle, the
 * items array and the sqlQuery field, and each query method overwrites sqlQuery before it runs.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.Globals;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.QuizSession;
import com.drasalin.tcmaid.database.ScalpQueries;
import com.drasalin.tcmaid.database.SixChannelsQueries;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.misc.AppUtils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Lists the user-created rows for the current Globals.navigationMode (0 to 14) as a multi-choice
 * list. Rows left checked are deleted from the database when the fragment is destroyed, not when
 * they are checked.
 */
public class LocalSearchFragment extends Fragment{

	// DECLARATIONS
	ListView listView;
	/**
	 * Root of the inflated layout. onOptionsItemSelected and onDestroy look up views through it,
	 * and it stays null if inflation throws.
	 */
	View rootView;
	/**
	 * Written by loadItems, describeItem and findIds just before each one runs its query, so no
	 * value carries over between calls. describeItem runs inside loadItems's cursor loop, which is
	 * harmless because loadItems has already passed its query to rawQuery.
	 */
	String sqlQuery;
    /**
     * A new AppSettings is created on each successful open and handed the fresh handle through
     * attachDatabase.
     */
    private AppSettings dbHelper;
    /**
     * Set by openDatabase and read by every query and DELETE here. After a failed open it keeps
     * whatever handle it held before.
     */
    private SQLiteDatabase database;
	
	// MISC
	boolean enabled = true;
	/**
	 * Derived once from enabled, so it is false. Together with enabled it gives the two values
	 * compared and written for MainFragment2.pendingRefresh.
	 */
	boolean disabled = !enabled;
	/**
	 * Set on the first Up press so that a second press arriving before the activity finishes does
	 * not run the finish branch again.
	 */
	private boolean finishing = false;
    /**
     * Sorted labels shown in the list. The adapter is built straight from this array, so an index
     * here and a list position name the same label.
     */
    String[] items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }	
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
    	// The state written by onSaveInstanceState is restored here and again in
    	// onActivityCreated, both times with the same second argument 0 that saveState receives.
    	super.onCreateView (inflater, container, savedInstanceState);
    	
        if (null != savedInstanceState)
    		AppUtils.restoreState(savedInstanceState, 0);
    	
    	try {
    		
            // The orientation setting is only read once data is ready
            if (MainFragment2.isDataReady) {
    		    int orientation = AppUtils.readOrientation(getActivity(), 1);
            
                // Any stored value other than the two portrait constants leaves the requested
                // orientation unchanged, so landscape values are not applied here.
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
    			    // portrait
    			    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		    } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
    			    // reverse portrait
    			    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    		    }
            }
    		
        	// Inflation and all view setup sit inside the try, so any failure in them ends in the
        	// exit dialog below instead of a crash.
        	rootView = inflater.inflate(R.layout.searchconfig_local, container, false);
            if (MainFragment2.currentTitle != null) {
        	    String oldDiseaseTitleName = MainFragment2.currentTitle;
            }
        	// The title comes from MainFragment2.peekPath and is stored back into
        	// MainFragment2.currentTitle before being shown in the activity's title bar.
        	MainFragment2.currentTitle = MainFragment2.peekPath();
        	getActivity().setTitle(MainFragment2.currentTitle);
        	listView = (ListView)rootView.findViewById(R.id.listview_local);
			listView.setDivider(null);
			// Multiple choice mode makes the list record a checked state per position, which
			// deleteCheckedRows later reads through getCheckedItemPositions.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setOnTouchListener(new NoOpTouchListener(this));
    	} catch (Exception e){
    	       // The exception message and the exception itself are sent to Crashlytics before the
    	       // user sees anything.
    	       Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
    	       Crashlytics.getInstance().core.logException(e);
    	   
                // The dialog cannot be cancelled by back or by touching outside, so OK, handled by
                // ExitActivityListener, is the only way out.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.area_list_exception));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ExitActivityListener(this));
                alertDialog.show();
    	}
    	return rootView;
    }
 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Runs the same restore as onCreateView, this time once the host activity has been
        // created.
        AppUtils.restoreState(savedInstanceState, 0);
    }

    @Override
    public void onPause() {
        // The database closed here is reopened in onResume, so queries run between a resume and
        // the next pause, apart from the deletes in onDestroy, which reopen it themselves.
        super.onPause();

        // Start the timer
        FragmentBaseClass.startSplashTimer();

    	// Pairs with the openDatabase call in onResume, so the handle is held only while the
    	// fragment is resumed.
    	closeDatabase();
    }
    
    @Override
    public void onStop() {
        super.onStop();

    }
    
    @Override
    public void onResume() {
    	super.onResume();
        // This check only writes a log line; whether the flag is set changes nothing else in this
        // method.
        if (FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck", "Returned from background");
        }

        // Cancel the timer
        FragmentBaseClass.cancelSplashTimer();

    	// register options menu
        setHasOptionsMenu(true);
        
        // A fresh handle is taken on every resume because onPause closed the previous one.
        openDatabase();
        if (database == null || !database.isOpen()) return;
 
        // loadItems must finish before the adapter is built, because the adapter takes items as it
        // stands. The loop that follows clears every position, so checks made before a pause do
        // not survive into the next resume.
        loadItems();

    	 // assigning values to array
		listView.setAdapter(new ArrayAdapter<String>(getActivity(),
	    	      R.layout.list_item_multiply_choise, items));

		// uncheck all of the items in the list
		for (int i = 0; i < items.length; i++)
			listView.setItemChecked(i, false);

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	// Both cases only break, so an orientation change needs nothing here beyond the superclass
    	// call.
    	switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
    	}
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Pairs with the restoreState calls in onCreateView and onActivityCreated, which pass the
    	// same 0.
    	AppUtils.saveState(outState, 0);
    }
    
    @Override
    public void onPrepareOptionsMenu (Menu menu){
    	// Only add to menu if not built already
    	if (0 == menu.size()) {
            // Ids 2 and 3 must match the cases in onOptionsItemSelected.
            menu.add(Menu.NONE, 2, Menu.NONE, "Select All");
            menu.add(Menu.NONE, 3, Menu.NONE, "Clear All");
    	}
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Checks every position from 0 to items.length - 1, so every label becomes a row to delete
		// on destroy unless it is unchecked again.
		case 2:
			// Select All
			listView = (ListView) rootView.findViewById(R.id.listview_local);
			for (int i = 0; i < items.length; i++)
				listView.setItemChecked(i, true);
			return true;
		// Unchecks every position, which leaves deleteCheckedRows nothing to delete.
		case 3:
			// Clear All
			listView = (ListView) rootView.findViewById(R.id.listview_local);
			for (int i = 0; i < items.length; i++)
				listView.setItemChecked(i, false);
			return true;
		case android.R.id.home:
			if (!finishing){
				finishing = true;
				// pendingRefresh is only raised here, never lowered. With disabled false and
				// enabled true, a false flag becomes true and a true one is left alone.
				if (MainFragment2.pendingRefresh == disabled) {
					MainFragment2.pendingRefresh = enabled;
				}
				// Finishing the activity also destroys this fragment, and its onDestroy then
				// carries out the deletes for whatever is still checked.
				getActivity().finish();

			}
			return true;
		}
		// Ids other than 2, 3 and home are passed to the superclass unchanged.
		return super.onOptionsItemSelected(item);
	}	
	
    private void loadItems(){
    	// Starts as null so the finally block can tell whether rawQuery ever returned a cursor.
    	SQLiteCursor cursor = null;
    	
        // Modes 12 and 13 share one tongue query. A mode outside 0 to 14 matches no case and
        // leaves sqlQuery as the previous call set it.
        switch (Globals.navigationMode) {
    	case 0:
    		sqlQuery = AuricularQueries.getUserListQuery();
    		break;
    		
        case 1:
        	sqlQuery = ZangfuPathologyQueries.getUserPathologySelect();
            break;
            
    	case 2:
            sqlQuery = FormulaQueries.selectUserFormulasWithField("pinyin");
    		break;
    		
    	case 3:
            sqlQuery = MateriaMedicaQueries.userHerbSelectWithField("pinyin");
    		break;

    	case 4:
            sqlQuery = NutritionQueries.userSelectQuery();
    		break;

    	case 5:
            sqlQuery = PointQueries.buildUserSelectQuery();
    		break;
    	
    	case 6:
            sqlQuery = ScalpQueries.buildUserSummaryQuery();
    		break;

    	case 7:
            sqlQuery = SixChannelsQueries.userPathologySelect();
    		break;

        case 8:
            sqlQuery = TungData.buildUserSelectQuery();
            break;

        case 9:
            sqlQuery = TxProtocolQueries.selectUserIdName();
            break;

        case 10:
            sqlQuery = WristAnkleQueries.selectUserIdZoneQuery();
            break;

        case 11:
            sqlQuery = PulseDiagRepository.buildUserJoinQuery("name");
            break;

        case 12:
            sqlQuery = TongueQueries.userSelectQuery();
            break;

        case 13:
            sqlQuery = TongueQueries.userSelectQuery();
            break;

    	case 14:
            sqlQuery = QuizSession.selectSummaryQuery();
    		break;
        }
        try {
            // Whatever the mode, the query must return the row id in column 0 and a label,
            // possibly null or empty, in column 1.
            cursor = (SQLiteCursor) database.rawQuery(
            		sqlQuery,
                    null);

    		// The array is sized from getCount before the loop, so each row fills exactly one
    		// slot. With no rows it is empty and the list shows nothing.
    		items = new String[cursor.getCount()];

    		if (cursor.moveToFirst()){
    			int count = 0;
    			do {
    				// The id is read only to hand to describeItem when the label has to be
    				// rebuilt.
    				int id = cursor.getInt(0);
    				String currCategory = cursor.getString(1);
    				if (currCategory == null ||
    						currCategory.length() == 0 ||
							// points and quiz sessions always build their description from the id
							Globals.navigationMode == 5 ||
							Globals.navigationMode == 14) {
    					// Use ID to find name
    					currCategory = describeItem(id);
    				}
    				
    		    	// A row whose label is still null is stored as "", so the sort below never
    		    	// meets a null.
    		    	items[count++] = currCategory == null ? "" : currCategory;
                }
                while (cursor.moveToNext());
     		}
    	} catch (SQLException x) {
            // When the query fails the list is reset to empty instead of keeping the labels from
            // an earlier load.
            DatabaseHelper.logSqlException(x);
            items = new String[0];
        } finally {
    		// The cursor is closed whether the loop finished or an SQLException was thrown and
    		// logged.
    		if (cursor != null && ! cursor.isClosed()) {
    	    	cursor.close();
    	    }
    	}
    	// Sorting happens after every label is read and before the adapter sees the array, so the
    	// list is ordered by String.compareTo. For example, "Zeta" sorts before "alpha" because
    	// uppercase letters have lower code units.
    	Arrays.sort(items);
    }
      
    
    /**
     * Builds one row's label from its id with the mode's by-id query. It returns "" when no row
     * matches or the query fails, and may return null when the matching row's first column is
     * null.
     */
    private String describeItem(int itemID){
    	
    	// Starts as "", so a missing row or a failed query still hands loadItems a non-null
    	// string.
    	String currCategory = "";
     	SQLiteCursor cursor = null;
    	
        // The case numbers and their grouping mirror loadItems. Modes 12 and 13 use the same
        // tongue lookup here as well.
        switch (Globals.navigationMode) {
    	case 0:
            sqlQuery = AuricularQueries.buildPointByIdQuery();
    		break;
		
		case 1:
	        sqlQuery = ZangfuPathologyQueries.getPathologyByIdQuery();
	        break;
	
		case 2:
            sqlQuery = FormulaQueries.selectFieldById("pinyin");
    		break;
    		
    	case 3:
            sqlQuery = MateriaMedicaQueries.selectFieldByIdSql("pinyin");
    		break;
    	
    	case 4:
            sqlQuery = NutritionQueries.foodByIdQuery();
    		break;
    		
    	case 5:
            sqlQuery = PointQueries.buildDetailQuery();
    		break;

    	case 6:
            sqlQuery = ScalpQueries.buildPointQuery();
    		break;

    	case 7:
            sqlQuery = SixChannelsQueries.pathologyByIdQuery();
    		break;

        case 8:
            sqlQuery = TungData.buildDetailQuery();
            break;

        case 9:
            sqlQuery = TxProtocolQueries.selectUserNameById();
            break;

        case 10:
            sqlQuery = WristAnkleQueries.selectMainZoneQuery();
            break;

        case 11:
            sqlQuery = PulseDiagRepository.buildMainColumnQuery("name");
            break;

        case 12:
            sqlQuery = TongueQueries.buildNameByIdQuery();
            break;

        case 13:
            sqlQuery = TongueQueries.buildNameByIdQuery();
            break;

		case 14:
	        sqlQuery = QuizSession.selectByIdQuery();
			break;
        }
        // Each by-id query is a format string that takes the id as its only argument. Locale.US
        // is used, so the digits are always ASCII.
        String formattedQuery = String.format(Locale.US, sqlQuery, itemID);
        
        try {
		    cursor = (SQLiteCursor) database.rawQuery(
				    formattedQuery,
				    null);

            if (cursor.moveToFirst()) {
                // The quiz-session query must return six columns: id, condition name, an index
                // into AppUtils.diseaseNames, score numerator, score denominator and the date as
                // text.
                if (Globals.navigationMode == 14) {
                    // Construct the description from scratch
                    int pathology_id = cursor.getInt(0);
                    String condition_name = cursor.getString(1);
                    int conditionType = cursor.getInt(2);
                    int numerator = cursor.getInt(3);
                    int denominator = cursor.getInt(4);
                    String stringDate = cursor.getString(5);
                    // Worked example: numerator 7 and denominator 8 give 87.5. The "%.0f" format
                    // then rounds half up, which produces "88".
                    float percent = ((float) numerator/(float) denominator) * 100;
                    String stringScore = String.format(Locale.getDefault(), "%.0f", percent);
                    // The type name is left-justified in 12 characters, so a 5-letter name gets 7
                    // trailing spaces. A newline then separates it from the date, " - ", the score
                    // and a literal percent sign, for example "... - 88%".
                    currCategory = String.format(Locale.getDefault(), "%s %-12s\n%s - %s%%",
                                        condition_name,
                                        AppUtils.diseaseNames[conditionType],
                                        stringDate,
                                        stringScore);
                }
                else {
                    // Use the first column as the description
                    currCategory = cursor.getString(0);
                }
            }
        }
    	catch (SQLException x) {
            DatabaseHelper.logSqlException(x);
        } finally {
            // The cursor is closed on every path, including after a logged SQLException.
            if (cursor != null) cursor.close();
        }
    	return currCategory;
    }
    
    /**
     * Maps a label from items back to the ids of the rows whose mode-specific lookup matches it.
     * The result can hold more than one id when several user rows share a label.
     */
    private int[] findIds(String name) {
    	
    	// Room for nine ids, grown below when more rows match. -1 marks an unused slot, and
    	// deleteCheckedRows skips those slots.
    	int[] ids = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
    	
     	SQLiteCursor cursor = null;
    	
        // The lookup queries must return the id in column 0 and contain the quoted %s slot that is
        // rewritten into a parameter below.
        switch (Globals.navigationMode) {
    	case 0:
            sqlQuery = AuricularQueries.buildUserPointLookupQuery();
            break;
    		
        case 1:
            sqlQuery = ZangfuPathologyQueries.getUserExistsQuery();
        	break;
    	
    	case 2:
            sqlQuery = FormulaQueries.selectUserIdsByFieldLike("pinyin");
    		break;
    	
    	case 3:
    		sqlQuery = MateriaMedicaQueries.selectUserIdByFieldLikeSql("pinyin");
    		break;
    		
    	case 4:
            sqlQuery = NutritionQueries.userFoodQuery();
    		break;

    	case 5:
            sqlQuery = PointQueries.buildIdsQuery();
    		break;
    		
    	case 6:
            sqlQuery = ScalpQueries.buildAreaSearchQuery();
    		break;
    		
    	case 7:
            sqlQuery = SixChannelsQueries.userIdByPathologyQuery();
    		break;

        case 8:
            sqlQuery = TungData.buildIdsQuery();
            break;

        case 9:
            sqlQuery = TxProtocolQueries.selectIdByName();
            break;

        case 10:
            sqlQuery = WristAnkleQueries.selectUserIdByZoneQuery();
            break;

        case 11:
            sqlQuery = PulseDiagRepository.buildUserSearchQuery("name");
            break;

        case 12:
            sqlQuery = TongueQueries.buildNameExistsQuery();
            break;

        case 13:
            sqlQuery = TongueQueries.buildNameExistsQuery();
            break;

    	case 14:
            sqlQuery = QuizSession.selectIdByDateQuery();
    		// keep only the text before the second space
    		name = name.substring(0, name.indexOf(' ', name.indexOf(' ') + 1));

    		break;
        }
        
        // Each quoted %s slot becomes the parameter ?1, so queries with two slots bind the name
        // to both.
        String formattedQuery = sqlQuery.replace("'%s'", "?1");

        try {
            // The single selection argument fills ?1 wherever it appears in the rewritten query.
            cursor = (SQLiteCursor) database.rawQuery(
  					formattedQuery,
                    new String[]{name});

            // Ids are stored in query order. Each matching row takes the next free slot.
            if (cursor.getCount() > ids.length) ids = new int[cursor.getCount()];
            // When more than nine rows match, the array is replaced by one of exactly that size,
            // which has no -1 slots. For example, 12 matches give 12 ids, while 3 matches give
            // those 3 ids followed by six -1 entries.
            if (cursor.moveToFirst()){
            	int count = 0;
            	do {
                    ids[count++] = cursor.getInt(0);
                }
                while (cursor.moveToNext());
     		}
    	} catch (SQLException x) {
            // The array is still returned after a failure, so the caller deletes only ids that
            // were read before the error.
            DatabaseHelper.logSqlException(x);
        } finally {
    		if (cursor != null) {
    	    	cursor.close();
    	    }
    	}
    	return ids;
    }
    
    /**
     * Every case runs the same loop: find the ids for each checked label, then delete each id from
     * one userDB table. Only the table name differs, and modes 12 and 13 both use userDB.tongue.
     */
    private void deleteCheckedRows() {
    	
    	// The sparse array holds true or false for positions whose checked state was set, and
    	// false entries are skipped below.
    	SparseBooleanArray all = listView.getCheckedItemPositions();
    	
        switch (Globals.navigationMode) {
    	case 0:
            for (int pos = 0; pos < all.size(); pos++) {
    			if (all.valueAt(pos)) {
    				int[] ids = findIds(items[pos]);
    				
    				for (int i = 0; i < ids.length; i++) {
    				
	    				if (ids[i] != -1) {
		    				// The id is formatted with Locale.US, so the statement always uses
		    				// ASCII digits, e.g. "DELETE FROM userDB.auricular WHERE _id = 42".
		    				String deleteQuery = String.format(Locale.US,
		    						"DELETE FROM %s " +
		    						"WHERE %s = %d",
		    						"userDB.auricular",
		    						"_id",
		    						ids[i]);
		    				try {
		    			        // A failed delete is logged and the loop goes on to the next id,
		    			        // so one bad row does not stop the rest.
		    			        database.execSQL(deleteQuery);
		    			    } catch (SQLException x) {
		    		            DatabaseHelper.logSqlException(x);
		    		        }
	    				}
    				}
    			}
    		}
    		break;
    		
        // Same loop against userDB.zangfupathology, with ids found through the zangfu existence
        // query.
        case 1:
            for (int pos = 0; pos < all.size(); pos++) {
                if (all.valueAt(pos)) {
                    int[] ids = findIds(items[pos]);

                    for (int i = 0; i < ids.length; i++) {

                        if (ids[i] != -1) {
                            String deleteQuery = String.format(Locale.US,
                                    "DELETE FROM %s " +
                                            "WHERE %s = %d",
                                    "userDB.zangfupathology",
                                    "_id",
                                    ids[i]);
                            try {
                                database.execSQL(deleteQuery);
                            } catch (SQLException x) {
                                DatabaseHelper.logSqlException(x);
                            }
                        }
                    }
                }
            }
        	break;
	
    	// Formula labels are matched back through the pinyin field, the same field loadItems and
    	// describeItem read them from.
    	case 2:
            for (int pos = 0; pos < all.size(); pos++) {
    			if (all.valueAt(pos)) {
    				int[] ids = findIds(items[pos]);
    				
    				for (int i = 0; i < ids.length; i++) {
	    				if (ids[i] != -1) {
		    				String deleteQuery = String.format(Locale.US,
		    						"DELETE FROM %s " +
		    						"WHERE %s = %d",
		    						"userDB.formulas",
		    						"_id",
		    						ids[i]);
		    				try {
		    			        database.execSQL(deleteQuery);
		    			    } catch (SQLException x) {
		    		            DatabaseHelper.logSqlException(x);
		    		        }
	    				}
    				}
    			}
    		}
    		break;
    		
    	// Herb labels are matched back through the pinyin field before rows are deleted from
    	// userDB.materiamedica.
    	case 3:
            for (int pos = 0; pos < all.size(); pos++) {
    			if (all.valueAt(pos)) {
    				int[] ids = findIds(items[pos]);
    				for (int i = 0; i < ids.length; i++) {
	    				if (ids[i] != -1) {
		    				String deleteQuery = String.format(Locale.US,
		    						"DELETE FROM %s " +
		    						"WHERE %s = %d",
		    						"userDB.materiamedica",
		    						"_id",
		    						ids[i]);
		    				try {
		    			        database.execSQL(deleteQuery);
		    			    } catch (SQLException x) {
		    		            DatabaseHelper.logSqlException(x);
		    		        }
	    				}
    				}
    			}
    		}
    		break;
    	
    	case 4:
            for (int pos = 0; pos < all.size(); pos++) {
    			if (all.valueAt(pos)) {
    				int[] ids = findIds(items[pos]);
    				
    				for (int i = 0; i < ids.length; i++) {
	    				if (ids[i] != -1) {
		    				String deleteQuery = String.format(Locale.US,
		    						"DELETE FROM %s " +
		    						"WHERE %s = %d",
		    						"userDB.tcmnutrition",
		    						"_id",
		    						ids[i]);
		    				try {
		    			        database.execSQL(deleteQuery);
		    			    } catch (SQLException x) {
		    		            DatabaseHelper.logSqlException(x);
		    		        }
	    				}
    				}
    			}
    		}
    		break;
    		
    	// Point labels are always built by describeItem, so findIds must match that built text for
    	// these rows to be found.
    	case 5:
            for (int pos = 0; pos < all.size(); pos++) {
    			if (all.valueAt(pos)) {
    				int[] ids = findIds(items[pos]);
    				for (int i = 0; i < ids.length; i++) {
	    				if (ids[i] != -1) {
		    				String deleteQuery = String.format(Locale.US,
		    						"DELETE FROM %s " +
		    						"WHERE %s = %d",
		    						"userDB.pointslocation",
		    						"_id",
		    						ids[i]);
		    				try {
		    			        database.execSQL(deleteQuery);
		    			    } catch (SQLException x) {
		    		            DatabaseHelper.logSqlException(x);
		    		        }
	    				}
    				}
    			}
    		}
    		break;
    	
    	// Same loop against userDB.scalp, with ids found through the scalp area search query.
    	case 6:
            for (int pos = 0; pos < all.size(); pos++) {
    			if (all.valueAt(pos)) {
    				int[] ids = findIds(items[pos]);
    				for (int i = 0; i < ids.length; i++) {
		                if (ids[i] != -1) {
		                	String deleteQuery = String.format(Locale.US,
		                			"DELETE FROM %s " +
		                			"WHERE %s = %d",
		                			"userDB.scalp",
		                			"_id",
		                			ids[i]);
		                	try {
		             	        database.execSQL(deleteQuery);
		            	    } catch (SQLException x) {
                            DatabaseHelper.logSqlException(x);
                        }
		                }
    				}
    			}
    		}
    		break;
    		
    	case 7:
            for (int pos = 0; pos < all.size(); pos++) {
    			if (all.valueAt(pos)) {
    				int[] ids = findIds(items[pos]);
    				for (int i = 0; i < ids.length; i++) {
	    				if (ids[i] != -1) {
		    				String deleteQuery = String.format(Locale.US,
		    						"DELETE FROM %s " +
		    						"WHERE %s = %d",
		    						"userDB.sixchannels",
		    						"_id",
		    						ids[i]);
		    				try {
		    			        database.execSQL(deleteQuery);
		    			    } catch (SQLException x) {
		    		            DatabaseHelper.logSqlException(x);
		    		        }
	    				}
    				}
    			}
    		}
    		break;

        // Same loop against userDB.mastertung.
        case 8:
            for (int pos = 0; pos < all.size(); pos++) {
                if (all.valueAt(pos)) {
                    int[] ids = findIds(items[pos]);
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] != -1) {
                            String deleteQuery = String.format(Locale.US,
                                    "DELETE FROM %s " +
                                            "WHERE %s = %d",
                                    "userDB.mastertung",
                                    "_id",
                                    ids[i]);
                            try {
                                database.execSQL(deleteQuery);
                            } catch (SQLException x) {
                                DatabaseHelper.logSqlException(x);
                            }
                        }
                    }
                }
            }
            break;

        case 9:
            for (int pos = 0; pos < all.size(); pos++) {
                if (all.valueAt(pos)) {
                    int[] ids = findIds(items[pos]);
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] != -1) {
                            String deleteQuery = String.format(Locale.US,
                                    "DELETE FROM %s " +
                                            "WHERE %s = %d",
                                    "userDB.txprotocol",
                                    "_id",
                                    ids[i]);
                            try {
                                database.execSQL(deleteQuery);
                            } catch (SQLException x) {
                                DatabaseHelper.logSqlException(x);
                            }
                        }
                    }
                }
            }
            break;

        // Wrist-ankle labels are matched back by zone before rows are deleted from userDB.waa.
        case 10:
            for (int pos = 0; pos < all.size(); pos++) {
                if (all.valueAt(pos)) {
                    int[] ids = findIds(items[pos]);
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] != -1) {
                            String deleteQuery = String.format(Locale.US,
                                    "DELETE FROM %s " +
                                            "WHERE %s = %d",
                                    "userDB.waa",
                                    "_id",
                                    ids[i]);
                            try {
                                database.execSQL(deleteQuery);
                            } catch (SQLException x) {
                                DatabaseHelper.logSqlException(x);
                            }
                        }
                    }
                }
            }
            break;

        // Pulse labels are matched back through the name field, the same field loadItems reads
        // them from.
        case 11:
            for (int pos = 0; pos < all.size(); pos++) {
                if (all.valueAt(pos)) {
                    int[] ids = findIds(items[pos]);
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] != -1) {
                            String deleteQuery = String.format(Locale.US,
                                    "DELETE FROM %s " +
                                            "WHERE %s = %d",
                                    "userDB.pulsediag",
                                    "_id",
                                    ids[i]);
                            try {
                                database.execSQL(deleteQuery);
                            } catch (SQLException x) {
                                DatabaseHelper.logSqlException(x);
                            }
                        }
                    }
                }
            }
            break;

        case 12:
            for (int pos = 0; pos < all.size(); pos++) {
                if (all.valueAt(pos)) {
                    int[] ids = findIds(items[pos]);
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] != -1) {
                            String deleteQuery = String.format(Locale.US,
                                    "DELETE FROM %s " +
                                            "WHERE %s = %d",
                                    "userDB.tongue",
                                    "_id",
                                    ids[i]);
                            try {
                                database.execSQL(deleteQuery);
                            } catch (SQLException x) {
                                DatabaseHelper.logSqlException(x);
                            }
                        }
                    }
                }
            }
            break;

        // Shares the userDB.tongue table with mode 12, just as loadItems and findIds share the
        // tongue queries between the two modes.
        case 13:
            for (int pos = 0; pos < all.size(); pos++) {
                if (all.valueAt(pos)) {
                    int[] ids = findIds(items[pos]);
                    for (int i = 0; i < ids.length; i++) {
                        if (ids[i] != -1) {
                            String deleteQuery = String.format(Locale.US,
                                    "DELETE FROM %s " +
                                            "WHERE %s = %d",
                                    "userDB.tongue",
                                    "_id",
                                    ids[i]);
                            try {
                                database.execSQL(deleteQuery);
                            } catch (SQLException x) {
                                DatabaseHelper.logSqlException(x);
                            }
                        }
                    }
                }
            }
            break;

    	// Quiz labels are cut to their first two space-separated words in findIds before lookup,
    	// then deleted from userDB.quizsessions.
    	case 14:
            for (int pos = 0; pos < all.size(); pos++) {
    			if (all.valueAt(pos)) {
    				int[] ids = findIds(items[pos]);
    				for (int i = 0; i < ids.length; i++) {
	    				if (ids[i] != -1) {
		    				String deleteQuery = String.format(Locale.US,
		    						"DELETE FROM %s " +
		    						"WHERE %s = %d",
		    						"userDB.quizsessions",
		    						"_id",
		    						ids[i]);
		    				try {
		    			        database.execSQL(deleteQuery);
		    			    } catch (SQLException x) {
		    		            DatabaseHelper.logSqlException(x);
		    		        }
	    				}
    				}
    			}
    		}
    		break;
        }
    }
    
	@Override
	public void onDestroy() {
		// onPause has already closed the database, so it is reopened here for deleteCheckedRows,
		// which runs SQL through the database field, and closed again afterwards.
		openDatabase();
		// Deletes run only when the reopen produced an open handle, so a failed open skips them
		// without touching the database.
		if (database != null && database.isOpen()) deleteCheckedRows();
		closeDatabase();
        try {
			    // Any exception while releasing the view tree, including a null rootView, is
			    // printed and ignored so that super.onDestroy still runs.
			    View view = rootView.findViewById(R.id.RootView);
                AppUtils.unbindDrawables(view);
		    } catch (Exception e) {
                e.printStackTrace();
            }
        System.gc();
 		super.onDestroy();
	}
    
	/**
	 * Closing goes through DatabaseManager, not the database field directly. The field is cleared
	 * only when a non-SQL exception occurs, and after an SQLException it keeps its old reference.
	 */
	private void closeDatabase(){
		try {
		  DatabaseManager.getInstance(getActivity()).closeDatabase();
		}
		catch (SQLException x) {
			DatabaseHelper.logSqlException(x);
		} catch (Exception e){
			database = null;
		}
		System.gc();
        Runtime.getRuntime().gc();
	}
	
	
   /**
    * Each successful call replaces both the database handle and the AppSettings helper.
    */
   private void openDatabase(){
	   try {
		   database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
           // attach to database
           dbHelper = new AppSettings();
           dbHelper.attachDatabase(database);
       } catch (SQLException x) { 
           // The database field keeps its earlier value if opening fails, and onResume stops
           // before loadItems unless that handle is still open.
           AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();alertDialog.setTitle("Attention:");
           alertDialog.setCanceledOnTouchOutside(false);
           alertDialog.setCancelable(false);
	       // This dialog can be dismissed only through OK, which is handled by
	       // CancelDialogListener, and does not end the activity.
	       alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
           // Both the exception message and a fixed reason are attached to the Crashlytics report
           // before the exception is logged.
           Crashlytics.getInstance().core.setString("myVariable", x.getLocalizedMessage());
           Crashlytics.getInstance().core.setString("reason", "Unable to open database");
           Crashlytics.getInstance().core.logException(x);
           alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CancelDialogListener(this));
	       alertDialog.show();
       } 
   }
	



}
