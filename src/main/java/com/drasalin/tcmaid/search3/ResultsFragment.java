/*
 * Shows a sectioned list of six-stage pathology entries and opens a record's reader or an add
 * screen from it. On each load, onCreateLoader refills a temporary table inside one transaction
 * and returns a CursorLoader over it; loadCursor turns the rows into PointCategory items, and
 * rebuildList groups them under header rows and rebuilds the tappable side index. Selection and
 * title state live in static fields of MainFragment2 and in SelectionStackHelper, pushed before
 * leaving for a child screen and popped on return. The database is closed in onPause and reopened
 * in onResume or before use, and a splash timer started in onPause tells onResume whether the app
 * came back from the background.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.dialogs.SixStageAddFragment;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.database.SixChannelsQueries;
import com.drasalin.tcmaid.ui.ReaderFragment;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class ResultsFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask8): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean context = true;
    boolean searching;
    androidx.fragment.app.Fragment searchFragment;
	/**
	 * Static handle to this instance, set by openSearch before the search dialog is shown.
	 */
	static ResultsFragment currentInstance = null;
	View rootView;
	ListView listView;
	private String[] selectionArgs; // Primary key arguments (usually id)
	private String selection;
	private String[] projection;
	/**
	 * When true, onCreateView runs doRawCheck6, which only logs rows; it starts false and nothing
	 * here sets it.
	 */
	boolean rawCheckEnabled = false;
	boolean enabledFlag = true;
	/**
	 * Always the opposite of enabledFlag, so it is false; the two flags stand for true and false
	 * in the assignments below.
	 */
	boolean disabledFlag = ! enabledFlag;
	AppSettings settingsHelper;
	private final String sortColumn = "pathology";
	private final String tableName = "t_sixchannels";
	private final String idColumn = "_id";
	private final String pathologyColumn = "pathology";
	private Parcelable listState = null;
	/**
	 * First visible row and that row's top pixel offset, written in onSaveInstanceState and read
	 * back in restoreState.
	 */
	int listPosition = 0, itemPosition = 0;
	/**
	 * Query run by doRawCheck6; its column order (id first, pathology second) is what that
	 * method's getInt(0) and getString(1) rely on.
	 */
	private static String checkQuery = "SELECT _id, pathology FROM sixchannels";
	private SQLiteDatabase database;
	private boolean isLoading;
	/**
	 * Starts at 0, so the first click is always far enough from the previous one to pass the 750
	 * ms check.
	 */
	private long lastClickTime;
	private int sideIndexHeight, indexCount;
	/**
	 * Static touch coordinates; jumpToTouch reads touchY as a pixel offset from the top of the
	 * side index.
	 */
	static float lastTouchY, touchY;
	/**
	 * Set from settings in loadSettings; when true, loadCursor runs one count query per row to
	 * choose the text colour.
	 */
	private boolean colorize = disabledFlag;
	private ArrayList<PointCategory> items = new ArrayList<PointCategory>();
	private ResultAdapter adapter = new ResultAdapter();
	/**
	 * Each entry is {label, first adapter index, last adapter index}, where the range includes the
	 * section's own header row.
	 */
	private List<Object[]> sections = new ArrayList<Object[]>();
	/**
	 * Maps a section label to the adapter index of its header row, which jumpToTouch scrolls to.
	 */
	private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	/**
	 * Set on the first Up press so repeated presses don't pop the selection stack twice.
	 */
	private boolean finishing = false;
	private boolean returnedFromBackground = false;
	Fragment pendingFragment = null;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// All result handling is in loadCursor, which also runs cursor rows through rebuildList.
		loadCursor( loader, data );
	}
	
	/**
	 * Maps the touched Y position to a side-index slot and scrolls the list to that section's
	 * header. indexCount comes from buildSideIndex, which must have run first. For example, a 400
	 * px tall index with 20 sections gives 20 px per slot, so touchY 105 selects section 5. With
	 * no sections the division gives infinity, position becomes 0, and the size check skips the
	 * scroll.
	 */
	public void jumpToTouch() {
		sideIndexHeight = ((LinearLayout) rootView.findViewById(R.id.sideIndex)).getHeight();
		double pixelsPerIndex = (double) sideIndexHeight / indexCount;
		int position = (int) (touchY / pixelsPerIndex);
		if (position < sections.size()) {
			final Object[] sec = sections.get(position);
			int sectionPosition = sectionPositions.get(sec[0].toString());
			listView.setSelection(sectionPosition);
		}
	}

	public void buildSideIndex() {
		try {
			LinearLayout sideBar = (LinearLayout) rootView.findViewById(R.id.sideIndex);
			sideBar.removeAllViews();
			indexCount = sections.size();
			if (indexCount < 1)
				return; // No index, empty list.
			// At least 20 px of height per label; a sidebar not yet laid out has height 0, so
			// maxItems is 0.
			final int maxItems = (int) Math.floor(sideBar.getHeight()/20);
			
			// Halves the label count until it fits; with maxItems 0 this reaches 0 and the
			// increment below stays 1, so every section gets a label.
			int divideBy = indexCount;
			while (divideBy > maxItems) {
				divideBy /= 2;
			}
			double increment = 1d;
			if (divideBy > 0) {
				// Integer division, widened to double afterwards: 20 sections with room for 10
				// gives divideBy 10 and increment 2, labelling sections 0, 2, 4 … 18.
				increment = indexCount/divideBy;
			}
			
			// i counts from 1, so i-1 is the section index; a fractional increment is truncated
			// when used as an index.
			for (double i = 1; i <= indexCount; i = i + increment) {
				String label = sections.get((int)(i-1))[0].toString();
				TextView txtSide = new TextView(getActivity());
				txtSide.setText(label);
				txtSide.setGravity(Gravity.CENTER);
				txtSide.setTextSize(15);
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
				txtSide.setLayoutParams(lp);
				sideBar.addView(txtSide);
			}
			sideIndexHeight = sideBar.getHeight();
			// Touch handling is given to a listener holding this fragment, presumably driving
			// jumpToTouch with the recorded touch position.
			sideBar.setOnTouchListener(new TouchPositionListener5(this));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the adapter list from items, inserting a TextItem header whenever the first
	 * getGroupLength() characters of the name change, and records each section's range. Example
	 * with group length 7: "Tai Yin A", "Tai Yin B", "Jue Yin C" give header at 0, rows at 1–2,
	 * header at 3, row at 4, and sections {"Tai Yin",0,2} and {"Jue Yin",3,4}.
	 */
	protected void rebuildList() {
		sections.clear();
		sectionPositions.clear();

		List<ListItem> values = new ArrayList<ListItem>();

		String lastSection = null;
		Pattern numbersPattern = Pattern.compile("[0-9]");
		int lastStart = 0;
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				PointCategory item = items.get(i);
				String data = item.getName();
				String description = item.getDescription();
				int groupChars = item.getGroupLength();
				int id = item.getId();
				int vTextColor = item.getTextColor();
				// Items with no name, or a name shorter than their group length, are left out of
				// the list entirely.
				if (data == null || data.length() == 0 || data.length() < groupChars || groupChars < 0)
					continue;
				String thisSection = data.substring(0, groupChars); // Or whatever

				Matcher matcher = numbersPattern.matcher(thisSection);
				// matches() needs the whole prefix to be one digit, so this folds a section into
				// "#" only when the group length is 1 and that character is a digit.
				if (matcher.matches()) {
					thisSection = "#";
				}

				// Closing the previous section: its last index is the row just added, and the next
				// section starts right after it, at the new header.
				if (lastSection != null && ! thisSection.equals(lastSection)) {
					int lastEnd = values.size() - 1;
					Object[] section = {lastSection, lastStart, lastEnd};
					sections.add(section);
					lastStart = lastEnd + 1;
				}

				if (! thisSection.equals(lastSection)) {
					values.add(new TextItem(thisSection));
					// A label that reappears after another section gets a second header, and this
					// put overwrites the first header's position.
					sectionPositions.put(thisSection, lastStart);
				}
				values.add(new ResultEntry(data, description, id, vTextColor));
				lastSection = thisSection;
			}
		}
		// The loop only closes a section when the label changes, so the final section is closed
		// here.
		if (lastSection != null) {
			Object[] section = {lastSection, lastStart, values.size()-1};
			sections.add(section);
		}
		adapter.setItems(values);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The side index depends on sections, so it must be rebuilt after them.
		buildSideIndex();
}
	
	/**
	 * Opens the reader for the tapped row. The row's record id comes from the Integer tag on
	 * textView1, not from the list position, because header rows shift positions; the id is then
	 * looked up in items to get the item index. If the id isn't found, the raw list position is
	 * kept.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int unified_position, long id) {
		  // Preventing multiple clicks, using threshold of 750 ms
		long previousClickTime = lastClickTime;
		lastClickTime = System.currentTimeMillis();
		if (lastClickTime - previousClickTime < 750 )
			return;

        final TextView textView = (TextView) v.findViewById(R.id.textView1);
        @SuppressWarnings("unused")
		final String description = textView.getText().toString();
        Integer id_class = (Integer) textView.getTag();
        int actual_position = unified_position;
        
        // Rows whose tag is negative are ignored.
        if (id_class.intValue() < 0)
        	return;
        
        // This routine is used to figure out the corresponding actual position in the array amidst section headers.
        for( int i = 0; i < items.size() ; i++ ) {
        	if ( items.get(i).getId() == id_class.intValue() ) {
        		actual_position = i;
        		break;
        	}
        }
        Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", id_class, actual_position));
        
        int position = actual_position;
        
        if ( position < 0 ) {
            return;
        }

        if (AppUtils.debugEnabled) Log.d("SSL:onClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id_class) );
		// Selection clause, record id and item index are stored in shared static state for the
		// reader screen to pick up.
		MainFragment2.selectionClause = "main.sixchannels._id=" + Integer.toString(id_class);
		MainFragment2.currentRecordId = id_class;
		com.drasalin.tcmaid.Globals.sixStageIndex = position;
        
		final Fragment fragment = new ReaderFragment();
		// Pushes the current title and selection arguments; setReturnFlag pops the selection with
		// the same key value when the user goes back.
		MainFragment2.titleStack.addFirst(MainFragment2.peekPath());
		SelectionStackHelper.pushSelectionArguments(-2147483632);
		SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Keeps the clause in the "primarykeys" preferences under "siss3", the same key
		// restoreState reads from a bundle.
		editor.putString("siss3", MainFragment2.selectionClause);
		editor.apply();
		FragmentManager theTransaction = getFragmentManager();
		// id could be the resource ID of your container view
		theTransaction.beginTransaction().replace(R.id.base_layout, fragment, "SixStagesDetail").addToBackStack(null).commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Setup the view
		if ( savedInstanceState != null ) {
			// Restores shared state from the bundle with the 1024 key value, the same one
			// restoreState and onResume use.
			AppUtils.restoreSavedState(savedInstanceState, 1024);
		}
		
		try {
    		// The saved orientation is reapplied only once data is ready; values other than the
    		// two checked leave the activity's orientation as it is.
    		if ( MainFragment2.isDataReady ) {
    			int requestedOrientation = AppUtils.getSavedOrientation( getActivity(), 1 ); // Restore requestedOrientation
    			if ( requestedOrientation == Configuration.ORIENTATION_PORTRAIT ) {
    				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Means vertical
    			} else if ( requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ) {
        			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);  // means upside-down portrait
    			}
    		}
			rootView = inflater.inflate(  R.layout.list_alphabet_six, container, false );
			listView = (ListView) rootView.findViewById(R.id.programsList);
			listView.setDivider(null);
			if (rawCheckEnabled) {
				doRawCheck6();
			}
		} catch (Exception e) {
			// Any failure while building the view is reported and shown in a dialog that can't be
			// dismissed by touching outside; its OK button goes to FinishResultListener.
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(e);
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.area_list_exception));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishResultListener(this));
			alertDialog.show();
		}

	    return rootView;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if ( savedInstanceState != null ) {
        	restoreState( savedInstanceState );
        }
        openDatabase();
        loadSettings();

        loaderCallbacks = this;
		if ( ! MainFragment2.navigatedBack ) {
			startLoader();
		}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
        	int orientation = newConfig.orientation;
        }
    }

	// inflate the menu; this adds items to the actionbar if it is present.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Clearing first keeps items from an earlier screen from staying in the shared action bar
    	// menu.
    	menu.clear(); // This removes residual menu items
		super.onCreateOptionsMenu( menu, inflater );
    	inflater.inflate(R.menu.add_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.search:
    		openSearch();
    		return true;
	        case android.R.id.home:
	        	if ( finishing )
	        		return true;
	        	// setReturnFlag runs before finish() so the parent list sees navigatedBack and
	        	// pops its selection when it resumes.
	        	finishing = true;
				// This forces this fragment to detect that the user clicked the back arrow, then proceed to shutdown.
				setReturnFlag();
  				getActivity().finish();
	        	return true;
    	case R.id.jump_home:
    		jumpHome();
    		return true;
    	case R.id.menu_add:
    		addEntry();
    		return true;
    	default:
    		return super.onOptionsItemSelected(item);
        }
    }

	private void jumpHome() {
		// Pops every back stack entry, returning to the screen at the bottom of the stack.
		getFragmentManager().popBackStack( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
	}

	private void loadSettings() {
		// openDatabase creates settingsHelper, so a missing helper means the database is reopened
		// to build one.
		if ( settingsHelper == null ) {
			closeDatabase();
			openDatabase();
		}
		colorize = settingsHelper.isFormulaCount();
	}

	/**
	 * Mirrors the bookkeeping in onItemClick (clause saved to preferences, title and selection
	 * pushed), but closes the database before the add screen replaces this one.
	 */
	protected void addEntry() {
		SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("siss3", MainFragment2.selectionClause);
		editor.apply();
		MainFragment2.titleStack.addFirst(MainFragment2.peekPath());
		SelectionStackHelper.pushSelectionArguments(-2147483632);
		closeDatabase();
		final Fragment fragment = new SixStageAddFragment();
		FragmentManager theTransaction = getFragmentManager();
		// id could be the resource ID of your container view
		theTransaction.beginTransaction().replace(R.id.base_layout, fragment, "SixStagesAdd").addToBackStack(null).commit();
	}
    
	@Override
	public void onSaveInstanceState( Bundle savedState ) {
		super.onSaveInstanceState(savedState);
		try {
			if ( listView != null ) {
			    listState = listView.onSaveInstanceState(); // save list state such as scroll location
			    savedState.putParcelable("listState", listState);
			    listPosition = listView.getFirstVisiblePosition();
			    savedState.putInt("listPosition", listPosition);
			    View v = listView.getChildAt( 0 );
			    itemPosition = (v == null) ? 0 : v.getTop();
			    savedState.putInt("itemPosition", itemPosition);
			}
		} catch ( Exception e ) { // NOSONAR
		}
	}

	@SuppressWarnings("static-access")
	private void restoreState(Bundle savedInstanceState) {
        AppUtils.restoreSavedState(savedInstanceState, 1024);

		if ( savedInstanceState != null ) {
			listState = savedInstanceState.getParcelable("listState");
			listPosition = savedInstanceState.getInt("listPosition");
			itemPosition = savedInstanceState.getInt("itemPosition");
			// The selection state is restored from the keys ("siss3", "siss4", "siss5",
			// "siss7") when the bundle holds them.
			if ( savedInstanceState.containsKey("siss7") ) MainFragment2.selectionLevel = savedInstanceState.getInt("siss7");
			if ( savedInstanceState.containsKey("siss5") ) MainFragment2.selectionTag = savedInstanceState.getString("siss5");
			if ( savedInstanceState.containsKey("siss3") ) MainFragment2.selectionClause = savedInstanceState.getString("siss3");
			if ( savedInstanceState.containsKey("siss4") ) MainFragment2.selectionValues = savedInstanceState.getStringArray("siss4");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// To detect if we are leaving the app (going to background)
		FragmentBaseClass.startSplashTimer();
		closeDatabase();
	}

	@Override
	public void onStop() {
        super.onStop();
	}

	@SuppressWarnings("static-access")
	@Override
	public void onResume() {
	    super.onResume();
	    // To detect if we are returning from background
		if (FragmentBaseClass.timerActive) {
			returnedFromBackground = true;
			Log.d("ForeBackCheck", "Returned from background");
		}

		// Cancelled after it was checked above, so the timer's state is read before being reset.
		FragmentBaseClass.cancelSplashTimer();

		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		
		setHasOptionsMenu( true );
		
		if (MainFragment2.restartRequested) {
			// Relaunches the activity with its own intent and finishes this one; the flag is
			// cleared so the next resume doesn't restart again.
			startActivity(getActivity().getIntent());
			getActivity().finish();
			MainFragment2.restartRequested = false;
		}
	
	    try {
	    	if (MainFragment2.navigatedBack == true ) {
	    		MainFragment2.navigatedBack = false;
	    		// pop
	    		if (MainFragment2.titleStack.size() > 0) {
	    			MainFragment2.titleStack.removeFirst();
	    		}
	    		// The stored clause and selection are cleared so the next loader query lists
	    		// everything instead of the child's filter.
	    		MainFragment2.selectionClause = null;
	    		selection = null;
	    		selectionArgs = null;
	    		
				if ( AppUtils.trackingEnabled ) {
					MainFragment2.lastRequestCode = 1024;
					SelectionStackHelper.processTopSelectionArguments(-2147483632);
					
					if ( AppUtils.verboseLogging ) Log.d("SSL:onResume()", MainFragment2.selectionTag);
				}
	    	}
	    	MainFragment2.currentTitle = MainFragment2.peekPath();
	    	if ( MainFragment2.currentTitle != null ) {
	    		getActivity().setTitle(MainFragment2.currentTitle);
	    	} else {
	    		getActivity().setTitle("Six Stages");
	    	}
	    	
	    	if ( ! returnedFromBackground ) {
	    		// Skipped while a load started in onActivityCreated is still running, so one
	    		// resume doesn't start two loads.
	    		if (! this.isLoading ) {
	    			restartLoader();
	    		}
	    	} else {
	    		returnedFromBackground = false;
	    	}
	    	
	    } catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
	    } catch ( Exception e ) {
	    	String errorMsg = e.getMessage();
	    	if ( errorMsg == null ) {
				errorMsg=e.toString()+"\n"+Log.getStackTraceString(e);
	    	}
			Crashlytics.getInstance().core.setString("myVariable", errorMsg);
			Crashlytics.getInstance().core.logException(e); //NOSONAR
	    }
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// stop activities
		try {
			// Clears the shared clause so a later list doesn't open filtered by this screen's
			// selection.
			MainFragment2.selectionClause = null;
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
	    closeDatabase();
		
	    // Now to recycle drawables
		try {
			// Failures here, such as a view that was never inflated, are only printed.
			AppUtils.recycleViews(rootView.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}

    	System.gc();
	}

	/**
	 * Logs the count and each row of checkQuery when debugging is on; the cursor is closed in
	 * finally even when the query or a read fails.
	 */
	private void doRawCheck6() {
		Cursor cursor = null;
		try {
		    // First create cursor
			cursor = (SQLiteCursor) database.rawQuery(checkQuery, null);
			try {
				int count = cursor.getCount();
				if (AppUtils.debugEnabled) Log.d("SSL:doRawCheck()", "query count = " + Integer.toString(count));
				if (AppUtils.debugEnabled) Log.d("SSL:doRawCheck()", "column count = '" + Integer.toString( cursor.getColumnCount() ) + "' ");
			
				if ( cursor.moveToFirst() ) {
					do {
						String check = cursor.getString(1);
						int id = cursor.getInt(0);
						if (AppUtils.debugEnabled) Log.d("SSL:doRawCheck()", Integer.toString(id) + " - " + check);

					} while ( cursor.moveToNext() );
				}
			} catch (SQLException e) {
				DatabaseHelper.logSqlException(e);
			}

		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
		    if (cursor != null && (! cursor.isClosed()) ) {
	        	cursor.close(); // MUST close this cursor
			}
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child started with request code 1350 that returns result 2 passes that result to this
		// activity's caller and finishes it as well.
		if ( requestCode == 1350 ) {
			if ( resultCode == 2 ) {
				getActivity().setResult( 2 );
  				getActivity().finish();
			}
		}
	}
	
	/**
	 * Closes the shared DatabaseManager connection rather than the local handle; only a non-SQL
	 * failure clears the database field.
	 */
	private void closeDatabase() {
		try {
			DatabaseManager.getInstance(getActivity()).close();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (Exception e) {
			database = null;
		}
		System.gc();
	    Runtime.getRuntime().gc();
	}
	
	private void openDatabase() {
	    try {
		    // Each open builds a new AppSettings bound to the returned handle, so settingsHelper
		    // always follows the latest connection.
		    database = DatabaseManager.getInstance(getActivity()).open(getActivity());
			settingsHelper = new AppSettings();
			settingsHelper.setDatabase(database);
	    } catch (SQLException e) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.setString("reason", "Unable to open database" );
			Crashlytics.getInstance().core.logException(e);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissListener(this));
			alertDialog.show();
	    }
	}

	private void setReturnFlag() {
		// Marks that the user navigated back, so the parent list pops its selection on resume
		MainFragment2.navigatedBack = enabledFlag;
		SelectionStackHelper.popSelectionArguments(-2147483632);
	}

	private void startLoader() {
		projection = new String[] {
				idColumn, pathologyColumn};
		isLoading = enabledFlag;
		// Loader id 13 is shared with restartLoader; forceLoad makes the load start at once
		// instead of waiting for the loader to start itself.
		LoaderManager.getInstance(getActivity()).initLoader(13, null, loaderCallbacks).forceLoad();
	}
	
	private void restartLoader() {
		isLoading = enabledFlag;
		// Unlike startLoader this keeps the existing projection, and restartLoader discards any
		// earlier loader's data.
		LoaderManager.getInstance(getActivity()).restartLoader(13, null, loaderCallbacks).forceLoad();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Fills the temporary six channels table, then builds a cursor over it
		database.beginTransaction();
		try {
			if (AppUtils.debugEnabled) Log.d( "SSL:createCursor()", "Inserting into t_sixchannels");
			if ( MainFragment2.selectionTag == null ) {
				// A null tag is replaced by the default built from settings before the insert
				// query is made from it.
				MainFragment2.selectionTag = SixChannelsQueries.buildDefaultTag(settingsHelper); 
			}
			String cannedSQL = SixChannelsQueries.clearTempTable();
			database.execSQL( cannedSQL );
			
			cannedSQL = SixChannelsQueries.buildInsertQuery(MainFragment2.selectionTag);
			database.execSQL( cannedSQL );
			
			cannedSQL = SixChannelsQueries.removeDuplicateTempRows();
			database.execSQL( cannedSQL );
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			database.endTransaction();
		}
		
		
		// If this is a query based on clicking within a parent:
		selection = null;
		selectionArgs = null;
		if ( MainFragment2.selectionClause != null ) {
			if ( AppUtils.isTagMatch( MainFragment2.selectionClause, MainFragment2.selectionValues, MainFragment2.selectionTag ) ) {
				// replace the dotted form with a simple query on id field only to save parsing here.
				MainFragment2.selectionClause = "_id";
				selection = MainFragment2.selectionClause;
				selectionArgs = MainFragment2.selectionValues;
			}
		}
		
		// called when the LoaderManager decides we need to create a new Loader
		boolean sortDescriptionFlag = disabledFlag;
		// When the show-counts setting is on, sortOrder stays null and the loader's default order is
		// used. Otherwise rows are sorted by pathology.
		if ( settingsHelper.isShowCounts() ) {
			sortDescriptionFlag = enabledFlag;
		}
		
		String sortOrder = null;
		if ( ! sortDescriptionFlag ) {
			sortOrder = this.sortColumn;
		}
	    // The query goes to the temp-table content URI, so it reads the rows written by the
	    // transaction above.
	    return new CursorLoader(getActivity(), SixChannelsQueries.tempContentUri, projection, selection, selectionArgs, sortOrder);
	}

	/**
	 * Turns cursor rows into items and rebuilds the list. Each row adds its id to
	 * Globals.sixStageList, gets a formatted name, a group length for sectioning and a text
	 * colour. Then isLoading is cleared, the empty message is shown if needed and the saved scroll
	 * state is reapplied. A null or closed cursor changes nothing and leaves isLoading as it was.
	 */
	public void loadCursor(Loader<Cursor> loader, Cursor cursor) {
		if ( cursor != null && ( ! cursor.isClosed() ) ) {
			int count = 0;
			try {
				if ( database == null || ! database.isOpen() ) {
					openDatabase();
				}
				count = cursor.getCount();
				if (AppUtils.debugEnabled) Log.d( "SSL:createCursor()", "query count = " + Integer.toString(count) );
				com.drasalin.tcmaid.Globals.sixStageList = new ArrayList<Integer>();
				items.clear();
				if ( cursor.moveToFirst() ) {
					do {
						int id = cursor.getInt(0);
						String accuMarkDescription = TextHelper.formatName(cursor.getString(1));
						com.drasalin.tcmaid.Globals.sixStageList.add( id );

						PointCategory item = new PointCategory();
						item.setId(id);
						item.setName( accuMarkDescription );
						// Group length is the length of the name's channel prefix: 8 fits prefixes
						// such as "Tai Yang" or "Shao Yin", 9 fits "Yang Ming" and "Shao Yang",
						// and 7 fits "Tai Yin" and "Jue Yin". rebuildList takes exactly this many
						// characters as the section label.
						item.setGroupLength( 8 );
						
						if ( accuMarkDescription.indexOf("Yang Ming ") == 0 ) {
							item.setGroupLength( 9 );
						} else if ( accuMarkDescription.indexOf("Shao Yang ") == 0 ) {
							item.setGroupLength( 9 );
						} else if ( accuMarkDescription.indexOf("Tai Yin ") == 0 ) {
							item.setGroupLength( 7 );
						} else if ( accuMarkDescription.indexOf("Jue Yin ") == 0 ) {
							item.setGroupLength( 7 );
						}
						
						if ( colorize ) {
							// Runs one count query per row; rows with a count above 0 are shown
							// blue, the rest black.
							String query = SixChannelsQueries.buildCountByIdQuery( id );
							int bookmarkCount = DatabaseHelper.queryInt(query, database);
			            	if ( bookmarkCount > 0 ) {
								item.setTextColor( Color.BLUE );
			            	} else {
								item.setTextColor( Color.BLACK );
			            	}
						} else {
							item.setTextColor( Color.BLACK );
						}
						// Rows whose formatted name is empty are left out of items but stay in
						// Globals.sixStageList.
						if ( item.getName().length() > 0 ) {
							items.add(item);
						}
					} while ( cursor.moveToNext() );
				}
				rebuildList();
			} catch (SQLException e) {
				DatabaseHelper.logSqlException(e);
			}
            isLoading = disabledFlag;
		    // isLoading is cleared even after an SQLException, so onResume can start a later
		    // reload.
		    listView.invalidate(); //redraw the list in its entirety
            // An empty result shows the message in place of the list until a later load has rows.
            if ( count == 0 ) {
            	showMessage("< No Entries For This Category >");
            }
            // restore list to its previous position
            if (listState != null) {
            	// Restoring the saved state puts the list back at its old scroll location after
            	// the adapter was replaced.
            	listView.onRestoreInstanceState(listState);
    		}
            // Delayed 200 ms so the runnable acts after the new adapter's rows have been laid out.
            listView.postDelayed(new RestoreSelectionRunnable(this), 200);
		}
	}

	
	
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
		// Clearing the flag lets the next onResume call restartLoader.
		isLoading = disabledFlag;
    }
	
	private void showMessage(String text) {
	    TextView textView = new TextView(getActivity());
	    textView.setText(text);
	    textView.setPadding(10, 10, 10, 10);
	    LayoutParams params = new LayoutParams(  LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT );
		params.setMargins(5, 15, 0, 0);
		params.gravity = Gravity.CENTER;
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);
		LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.RootView);
		// The previous empty-state view is removed first, so repeated empty loads show one
		// message, not a stack of them.
		if (listView.getEmptyView() != null) {
			rootLayout.removeView(listView.getEmptyView());
		}
		rootLayout.addView(textView);
		listView.setEmptyView(textView);
	}
	
	// The following routines deal with search dialog
	public void openSearch() {
        currentInstance = this;
		
		SearchDialogFragment5 editNameDialog = SearchDialogFragment5.newInstance("Search", "Enter search phrase then click on Search.");
		FragmentManager fm = getFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction().add(editNameDialog, "dialog");
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * Checks the query, blocks a second search while one is running, sanitizes and validates the
	 * text, then runs SearchTask8 on the sanitized text. Each early return after isSearching is
	 * set resets it first, so a rejected query doesn't block later searches.
	 */
	public void startSearch( final String query ) {
		// An empty query gets a dialog and returns before isSearching is touched.
		if ( query.length() <= 0 ) {
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getActivity().getString(R.string.search_category));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new IgnoreClickListener3(this));
			alertDialog.show();
			return;
		}
		if ( MainFragment2.isSearching )
			return;
	    				
		MainFragment2.isSearching = enabledFlag;

		MainFragment2.searchText = AppUtils.sanitizeSearch(query);
		if ( ! AppUtils.isValidSearch(MainFragment2.searchText) ) {
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage( getActivity().getString(R.string.search_invalid_string) );
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NeutralClickListener(this));
			alertDialog.show();       
			MainFragment2.isSearching = disabledFlag;
			return;
		}
		
		SearchTask8 task = new SearchTask8(this, this);
	    task.execute(MainFragment2.searchText);
	}

	
	public void placeholder() {};
	
}
