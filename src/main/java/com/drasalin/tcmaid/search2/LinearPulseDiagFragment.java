/*
 * Shows the pulse diagnosis entries as a scrollable list, lets the user re-sort or search them,
 * and opens the detail or add screen on request. onActivityCreated opens the database, reads the
 * sort settings and calls initAdapter, which attaches a ResultsCursorAdapter and restarts loader
 * 31. onCreateLoader refills a temporary table from the SQL in MainFragment2.cachedAppPath, then
 * returns a CursorLoader over the repository URI. onLoadFinished swaps that cursor into the
 * adapter. Most selection and navigation state is kept in static fields of MainFragment2 and in
 * the selection stack, so the order of calls across screens matters: rebuildQuery and onResume
 * rewrite that state before refreshList reloads.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.dialogs.PulseDiagAddFragment;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.ui.PulseDiagDetailFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

import java.util.ArrayList;

/**
 * Serves as its own item-click listener and loader callback object; onActivityCreated stores this
 * in loaderCallbacks before any loader is started.
 */
@SuppressWarnings("deprecation")
public class LinearPulseDiagFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask7): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchType = true;
    boolean searchArea;
    androidx.fragment.app.Fragment resultsFragment;
	/**
	 * flagFalse is initialised from flagTrue, and neither is reassigned in this class, so the code
	 * uses them as fixed true and false values throughout.
	 */
	boolean flagTrue = true;
	boolean flagFalse = !flagTrue;
	/**
	 * Set by openDatabase from DatabaseManager. It is used by runRawCheck, by AppSettings and by
	 * the temp-table transaction in onCreateLoader.
	 */
	private SQLiteDatabase database;
    /**
     * Recreated and bound to the current database on every successful openDatabase. loadSettings
     * treats null as a failed open and retries it.
     */
    AppSettings settings;
    
	private ResultsCursorAdapter adapter;
	/**
	 * Static, so it outlives this instance. It is set to this just before the sort-order dialog or
	 * the search dialog is shown.
	 */
	static LinearPulseDiagFragment activeFragment;
    /**
     * Scroll state: listState is the ListView's own parcel, listPosition is the first visible row,
     * and itemPosition is that row's pixel top. All three are saved in onSaveInstanceState and
     * read back in restoreState. listState is reapplied after each load.
     */
    private Parcelable listState = null;
	int listPosition = 0;
    int itemPosition = 0;
	private String[] projection;
	private String selection;
	private String[] selectionArgs;
	/**
	 * Static and shared by every instance. sortColumn becomes the ORDER BY of the CursorLoader,
	 * while sortColumnBackup is handed to the adapter; both are set to the same column by each
	 * sort mode.
	 */
	private static String sortColumn = "name";
	private static String sortColumnBackup = "name";
	/**
	 * Values 0 to 4. Modes 0 and 3 sort by pinyin with group 0, modes 1 and 4 sort by pinyin with
	 * group 1, and mode 2 sorts by name. Modes 3 and 4 also set orderType to 1 and 2.
	 */
	private int sortMode;
	private int sortGroup;
	private boolean pinyinSort;
	private boolean nameSort;
	private boolean extraFlag;
	private boolean keepPosition;
	static int orderType = 0;

	/**
	 * Used only by runRawCheck, which logs each row's id and name.
	 */
	private static String rawCheckQuery = "SELECT _id, name, category FROM pulsediag";
	/**
	 * Defaults to false and is not set in this class, so onCreateView runs runRawCheck only if
	 * something else enables it.
	 */
	boolean rawCheckEnabled;

	/**
	 * Set once the home button is handled, so a second tap cannot run finishSession and finish the
	 * activity again.
	 */
	private boolean exiting;

    /**
     * tableName appears only in a log message. The trailing numbers on the column names below
     * match each column's index in the projection built by initAdapter, where _id is index 0.
     */
    private final String tableName = "t_pulsediag";
    private final String idColumn = "_id";
    private final String nameColumn = "name"; // 1
    private final String pinyinColumn = "pinyin"; //2
    private final String categoryColumn = "category"; // 3
    private final String tmColumn = "tm"; // 4
    private final String sccColumn = "scc"; // 5
    private final String tccColumn = "tcc"; // 6

    /**
     * Set in onResume when the splash timer started by onPause is still active. It makes that one
     * onResume skip refreshList, then it is cleared.
     */
    private boolean returnedFromBackground;
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	/**
	 * True from the moment a loader is restarted until populateFromCursor or onLoaderReset runs.
	 * While it is true, rebuildQuery and onResume do not start another load.
	 */
	private boolean loading;
	ListView listView;
	/**
	 * Time of the previous click in milliseconds, used by onItemClick to drop taps that come
	 * within 750 ms of the last one.
	 */
	private long lastClickTime;
	Fragment currentFragment;
	View rootView;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		populateFromCursor(loader, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
	    // On recreation the bundle is first passed to AppUtils.checkBundleState with key 256,
	    // before any view is built.
	    if( savedInstanceState != null ){
	        AppUtils.checkBundleState( savedInstanceState, 256 );
	    }

		try {
			// Only once MainFragment2 reports the data as ready, the activity is locked to
			// portrait or reverse portrait when the helper returns 1 or 9. Any other value leaves
			// the requested orientation unchanged.
			if (MainFragment2.isDataReady) {
				int currentOrientation = AppUtils.getOrientationMode( getActivity(), 1 );
				if ( currentOrientation == 1 )
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if ( currentOrientation == 9 )
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}

			rootView = inflater.inflate(R.layout.list_content_with_empty_view_w_language_local, container, false);
			listView = (ListView) rootView.findViewById(R.id.listview_local);
			listView.setOnItemClickListener(this);

			// Diagnostic dump of the table to the log. It runs before the views below are
			// configured.
			if (rawCheckEnabled) {
				runRawCheck();
			}

			// The empty view is shown by the ListView whenever the adapter has no rows, for
			// example before the first load finishes or when a filter matches nothing.
			TextView emptyTextView = (TextView) rootView.findViewById(R.id.empty);
			emptyTextView.setText("< No Entries For This Category >");
			listView.setDivider(null);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setFastScrollEnabled(true);
			listView.setEmptyView(emptyTextView);

		} catch (Exception ex) {
			// Any failure while building the view is sent to Crashlytics and shown in a dialog
			// that cannot be dismissed except through OK, which goes to CloseListener. rootView is
			// returned whether or not it was set.
			Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(ex);

			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.area_list_exception));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CloseListener(this));
			alertDialog.show();
		}
		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Saved list and selection state is restored before the database opens, so the first load
        // already sees the restored MainFragment2.cachedAppPath and caseTitle.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        
    	// The order matters: settings only exists after openDatabase, and initAdapter needs
    	// loaderCallbacks to restart the loader.
    	openDatabase();
    	loadSettings();
    	loaderCallbacks = this;
    	
    	// When a refresh is pending, no adapter is built here. onResume clears the flag, and
    	// refreshList then finds adapter null and calls initAdapter.
    	if (!MainFragment2.pendingRefresh)
    	    initAdapter();
    }
	
	/**
	 * settings is null only when openDatabase hit an SQLException. This retries one close and open
	 * before reading the sort mode, extra flag and keep-position setting.
	 */
	private void loadSettings() {
		if (settings == null) {
			closeDatabase();
			openDatabase();
		}
		sortMode = settings.getSortMode();
		applySortMode(sortMode);
        extraFlag = settings.getExtraFlag();
        keepPosition = settings.getKeepPosition();
	}
	
	/**
	 * Maps a stored mode onto the sort fields. For example, mode 4 gives sortGroup 1, pinyin
	 * ordering, orderType 2 and sortMode 4. Mode 2 leaves sortGroup unchanged, and any value
	 * outside 0 to 4 changes only orderType, resetting it to 0.
	 */
	private void applySortMode(int mode) {
        orderType = 0;
        
        if (mode == 0 || mode == 3) {
            pinyinSort = flagFalse;
            nameSort = flagTrue;
            sortGroup = 0;
            sortMode = 0;
            sortColumn = pinyinColumn;
            sortColumnBackup = pinyinColumn;
            if (mode == 3) {
                orderType = 1;
                sortMode = 3;
            }
        } else if (mode == 1 || mode == 4) {
            pinyinSort = flagFalse;
            nameSort = flagTrue;
            sortGroup = 1;
            sortMode = 1;
            sortColumn = pinyinColumn;
            sortColumnBackup = pinyinColumn;
            if (mode == 4) {
                orderType = 2;
                sortMode = 4;
            }
        } else if (mode == 2) {
            pinyinSort = flagTrue;
            nameSort = flagFalse;
            sortMode = 2;
            sortColumn = nameColumn;
            sortColumnBackup = nameColumn;
        }
	}

	// Shows the display order dialog
	protected void showDisplayOrderDialog() {
		// Any dialog already tagged "language" is removed in the same transaction, so only one
		// sort dialog is shown at a time.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("language");
		if (prev != null) {
			ft.remove(prev);
		}

		activeFragment = this;
		SortOrderDialog.newInstance("Display Pulses by ...", sortMode).show(ft, "language");
	}

	/**
	 * Rebuilds MainFragment2.cachedAppPath for a new sort mode, then reloads. The query builder is
	 * chosen in this order: a results screen detected from the activity title, then visible search
	 * fields, then a selected path, then the plain board query.
	 */
	public void rebuildQuery(int newSortMode) {
		boolean forcedSingleSearch = getActivity().getTitle().toString().contains("Results for Pulse Diagnosis");
		applySortMode(newSortMode);

		// Selection arguments on the stack under key -2147483634 are processed both before and
		// after the top entry is updated with the new query.
		MainFragment2.lastRequestCode = 256;
		SelectionStackHelper.processTopSelectionArguments(-2147483634);

		if (forcedSingleSearch) {
			// andMode and wholeWordsChecked are swapped for the path's own values only when
			// pathIndex is not -1. They are restored after the query is built, so the global
			// search options stay unchanged.
			int tmp1 = MainFragment2.andMode;
			boolean tmp2 = MainFragment2.wholeWordsChecked;

			if (MainFragment2.pathIndex != -1) {
				MainFragment2.andMode = MainFragment2.pathIndex;
				MainFragment2.wholeWordsChecked = MainFragment2.pathWholeWords;
			}

			MainFragment2.buildSelection(settings.getFieldSelection(), PulseDiagRepository.getMainQualifiedColumns(), PulseDiagRepository.getUserQualifiedColumns(), PulseDiagRepository.getColumnFlags(), database);

			// A query is built only when both the main and the user column lists are non-empty.
			// Otherwise cachedAppPath keeps its previous value.
			if ((MainFragment2.selectedNames2.length() > 0) && (MainFragment2.selectedLabels.length() > 0)) {
				String traditionalInt = (settings.useCalePulseNames()) ? "1" : "0";
				// andMode 2 builds per-column select lists and search clauses under the aliases
				// mXyz for main and uXyz for user. Every other mode builds one WHERE clause per
				// side from the checked fields.
				if (MainFragment2.andMode == 2)
					MainFragment2.cachedAppPath = PulseDiagRepository.buildFormattedBoardUnionQuery(traditionalInt,
							MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz"),
							MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz", MainFragment2.wholeWordsChecked, ""),
							MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz"),
							MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz", MainFragment2.wholeWordsChecked, ""),
							nameColumn);
				else
					MainFragment2.cachedAppPath = PulseDiagRepository.buildBoardUnionQuery(traditionalInt,
							MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
							MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedLabels, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
							nameColumn);

				if (AppUtils.debugSearchLog)
					Log.d("DPL:Search PulseDiag - ", MainFragment2.cachedAppPath);
			}

			MainFragment2.andMode = tmp1;
			MainFragment2.wholeWordsChecked = tmp2;
		} else if (MainFragment2.fieldsVisible) {
			// One WHERE template holds the placeholder xxxx. The main side replaces it with main.
			// The user side replaces it with userDB, then turns every "AND userDB" into "AND
			// (userDB" and prefixes each "userDB.pulsediag.req_state_board=" with " AND".
			StringBuffer whereClause = new StringBuffer(SearchQueryBuilder.buildPulseDiagWhere(MainFragment2.dialogText, settings.useCalePulseNames()));

			MainFragment2.cachedAppPath = PulseDiagRepository.buildFilteredUnionQuery(whereClause.toString().replace("xxxx", "main"), whereClause.toString().replace("xxxx", "userDB").replace("AND userDB", "AND (userDB").replace("userDB.pulsediag.req_state_board=", " AND userDB.pulsediag.req_state_board="), nameColumn);
			MainFragment2.caseTitle = null;
		} else if ((MainFragment2.selectedPath != null) && (MainFragment2.selectedPath.length() > 0)) {
			// The ordering column is pinyin for every sort mode except 2, which orders by name.
			// The default board query below uses the same rule.
			MainFragment2.cachedAppPath = PulseDiagRepository.buildParenFilterUnionQuery(MainFragment2.selectedPath, (sortMode!=2)?pinyinColumn:nameColumn);
		} else {
			MainFragment2.cachedAppPath = PulseDiagRepository.buildBoardQuery(settings.useCalePulseNames()?1:0, (sortMode!=2)?pinyinColumn:nameColumn);
		}

		// The top stack entry is refreshed with the new cachedAppPath before being processed
		// again, so later pops return this query.
		SelectionStackHelper.updateTopSelectionArguments(-2147483634);
		
		MainFragment2.lastRequestCode = 256;
		SelectionStackHelper.processTopSelectionArguments(-2147483634);
		// While a load is in progress no new one is started here.
		if (!loading)
			refreshList();
	}

	// Opens the pulse diagnosis add screen
	protected void addPulseDiag() {
        SharedPreferences prefs;
		
		prefs = getActivity().getSharedPreferences("primarykeys", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("sipd6", MainFragment2.caseTitle);
		editor.apply();
		
		MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
		SelectionStackHelper.pushSelectionArguments(-2147483634);
	
		// The database is closed before the add screen replaces this fragment. The transaction is
		// added to the back stack so Back returns to this list.
		closeDatabase();
        PulseDiagAddFragment nextFrag= new PulseDiagAddFragment();
        getFragmentManager().beginTransaction()
         .replace(R.id.base_layout, nextFrag, "PulseDiagAdd")
         .addToBackStack(null)
         .commit();
	}

    // Keeps track of the list position by saving dynamic state to the bundle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            ListView listView = this.listView;
            if (listView != null) {
                listState = listView.onSaveInstanceState();
                outState.putParcelable("listState", listState);
                listPosition = listView.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);
                View vv = listView.getChildAt(0);
                itemPosition = (vv == null) ? 0 : vv.getTop();
                outState.putInt("itemPosition", itemPosition);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Besides the list scroll state, this reloads MainFragment2's hit column, entry index, cached
     * query, caseTitle and caseNotes from the bundle keys shown. A missing int key reads as 0 and
     * a missing string key reads as null.
     */
    private void restoreState(Bundle savedInstanceState) {
        AppUtils.checkBundleState( savedInstanceState, 256 );
        if (savedInstanceState != null) {
            // Restore last state for views, if present
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemPosition = savedInstanceState.getInt("itemPosition");

            // Restore last selections (prior to device rotation)
            MainFragment2.hitColumn = savedInstanceState.getInt("sisys13");
            MainFragment2.cachedEntryIndex  = savedInstanceState.getInt("sipd11");
            MainFragment2.cachedAppPath  = savedInstanceState.getString("sipd8");
            MainFragment2.caseTitle  = savedInstanceState.getString("sipd6");
            MainFragment2.caseNotes  = savedInstanceState.getStringArray("sipd7");
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int newOrientation = newConfig.orientation;
		}
	}

	/**
	 * Starting the splash timer here lets onResume tell a return from the background apart from
	 * ordinary navigation. The database is closed on every pause.
	 */
	@Override
	public void onPause() {
		super.onPause();
	    FragmentBaseClass.startSplashTimer();
		closeDatabase();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		// If the timer is still active, the refresh at the end of onResume is skipped once.
		if (FragmentBaseClass.timerActive) {
			returnedFromBackground = true;
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer();
		this.setHasOptionsMenu(true);
		
		// A pending restart relaunches the activity with its own intent and finishes the current
		// one.
		if (MainFragment2.restartRequested) {
			startActivity(getActivity().getIntent());
			getActivity().finish();
			MainFragment2.restartRequested = false;
		}
		
		try {
			// A refresh flagged by finishSession is used up here. The newest navigation entry is
			// dropped and the record filter is cleared, so the next load shows the unfiltered
			// query.
			if (MainFragment2.pendingRefresh) {
				MainFragment2.pendingRefresh = flagFalse;
				
		         if (MainFragment2.navigationStack.size() > 0)
		                MainFragment2.navigationStack.removeFirst();
				
				MainFragment2.caseTitle = null;
				selection = null;
				selectionArgs = null;
				
				if (AppUtils.resetOnResume){
		            MainFragment2.lastRequestCode = 256;
		            SelectionStackHelper.processTopSelectionArguments(-2147483634);
					if (AppUtils.debugResume)
				    	   Log.d("PDL:onResume()", MainFragment2.cachedAppPath);
				}
			}
			
            // A restored hit column other than -1 replaces the sort mode.
            if (MainFragment2.hitColumn != -1)
            	sortMode = MainFragment2.hitColumn;

            // Uses the same mapping as applySortMode, except that orderType is not reset first, so
            // for modes 0, 1 and 2 it keeps its previous value.
            int requestedMode = sortMode;
            if (sortMode == 0 || sortMode == 3) {
                pinyinSort = flagFalse;
                nameSort = flagTrue;
                sortGroup = 0;
                sortMode = 0;
                sortColumn = pinyinColumn;
                sortColumnBackup = pinyinColumn;
                if (requestedMode == 3) {
                    orderType = 1;
                    sortMode = 3;
                }
            } else if (sortMode == 1 || sortMode == 4) {
                pinyinSort = flagFalse;
                nameSort = flagTrue;
                sortGroup = 1;
                sortMode = 1;
                sortColumn = pinyinColumn;
                sortColumnBackup = pinyinColumn;
                if (requestedMode == 4) {
                    orderType = 2;
                    sortMode = 4;
                }
            } else if (sortMode == 2) {
                pinyinSort = flagTrue;
                nameSort = flagFalse;
                sortMode = 2;
                sortColumn = nameColumn;
                sortColumnBackup = nameColumn;
            }
			
			// The title comes from the top of the navigation path, or falls back to "Pulse
			// Diagnosis" when the path is empty.
			MainFragment2.currentTitle = MainFragment2.peekPath();
			if (MainFragment2.currentTitle != null) {
				FragmentActivity activity = getActivity();
				activity.setTitle(MainFragment2.currentTitle);
			} else {
				FragmentActivity activity = getActivity();
				activity.setTitle("Pulse Diagnosis");
			}

			if (!returnedFromBackground) {
				if (!loading)
					refreshList();
			} else
				returnedFromBackground = false;
		} catch (SQLException ex) {
			DatabaseHelper.logSqlException(ex);
		} catch (Exception e) {
			// Some exceptions have no message, so the report falls back to the exception text plus
			// its stack trace.
			String msg = e.getMessage();
			if (msg == null) msg = e.toString() + "\n" + Log.getStackTraceString(e);
			Crashlytics.getInstance().core.setString("myVariable", msg);
			Crashlytics.getInstance().core.logException(e);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Static selection and edit state is cleared so the next screen does not inherit this
			// list's record filter.
			MainFragment2.caseTitle = null;
			MainFragment2.editMode = flagFalse;
		} catch (SQLException ex) {
			DatabaseHelper.logSqlException(ex);
		}

		// The adapter's cursor is closed here because the adapter is discarded with this fragment.
		if ((adapter != null) && (adapter.getCursor() != null))
			adapter.getCursor().close();

		closeDatabase();

		try {
			// Failures, including a null rootView when onCreateView failed, are only printed.
			View rootView = this.rootView.findViewById(R.id.RootView);
			AppUtils.recycleViews(rootView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        SharedPreferences prefs;

    	// ignore repeated clicks within 750 ms
    	long currentClickTime = lastClickTime;
    	// lastClickTime is updated even for ignored taps. For example, taps at 1000, 1500 and 2100
    	// ms are all within 750 ms of the one before, so only the first is handled.
    	lastClickTime = System.currentTimeMillis();
    	
    	if (lastClickTime - currentClickTime < 750)
    		return;
    	
        if (position < 0)
        	return;

        // The first visible row is remembered only when the keep-position setting is on, so the
        // list can scroll back on return.
        if (keepPosition)
            listPosition = parent.getFirstVisiblePosition();

        // The current path is pushed before the static selection fields change, so going back can
        // restore it.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        
        if (AppUtils.debugLogging)
            Log.d("PDL:onListItemClick()", "position = " + Integer.toString(position) + ", id = "
                    + Long.toString(id));

        // The filter string uses the row id truncated to int. onCreateLoader uses it to limit the
        // next load through AppUtils.matchesSelection.
        MainFragment2.caseTitle = "main.pulsediag._id=" + Integer.toString((int)id);

        // selectedIndex holds the database id, while pulseDiagIndex holds the row position, which
        // is the index into pulseDiagList.
        MainFragment2.selectedIndex = (int)(id);
        MainFragment2.pulseDiagIndex = position;
        SelectionStackHelper.pushSelectionArguments(-2147483634);
        
        prefs = getActivity().getSharedPreferences("primarykeys", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sipd6", MainFragment2.caseTitle);
        editor.apply();

        // Closed before the detail fragment replaces this one. onActivityCreated reopens the
        // database on return.
        closeDatabase();

        PulseDiagDetailFragment nextFrag= new PulseDiagDetailFragment();
        getFragmentManager().beginTransaction()
         .replace(R.id.base_layout, nextFrag, "PulseDiagDetail")
         .addToBackStack(null)
         .commit();
	}

	/**
	 * Logs the row count, the column count and each id and name. The cursor is closed in the
	 * finally block even if the query fails.
	 */
	private void runRawCheck() {
		SQLiteCursor cursor = null;
		try {
			cursor = (SQLiteCursor) database.rawQuery(LinearPulseDiagFragment.rawCheckQuery, null);
			int cnt = cursor.getCount();

			if (AppUtils.debugLogging)
				Log.d("PDL:doRawCheck()", "query count = " + Integer.toString(cnt));
			if (AppUtils.debugLogging)
				Log.d("PDL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");

			String name;
			int id;

			if (cursor.moveToFirst()) {
				do {
					name = cursor.getString(1);
					id = cursor.getInt(0);
					if (AppUtils.debugLogging)
						Log.d("PDL:doRawCheck()", Integer.toString(id) + " - " + name);
				} while (cursor.moveToNext());
			}
		} catch (SQLException ex) {
			DatabaseHelper.logSqlException(ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}


    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Only request 1350 with result 2 is handled: the same result is passed to the activity,
        // which then finishes.
        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
    }

	/**
	 * Closing is delegated to DatabaseManager. The database field is cleared only when a non-SQL
	 * exception occurs, and garbage collection is requested afterwards.
	 */
	private void closeDatabase() {
		try {
			DatabaseManager manager = DatabaseManager.getInstance(getActivity());
			manager.closeDatabase();
		} catch (SQLException ex) {
			DatabaseHelper.logSqlException(ex);
		} catch (Exception ex) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * A new AppSettings is bound on each successful open. If an SQLException occurs, a restart
	 * message is shown and database and settings keep their previous values.
	 */
	private void openDatabase() {
		try {
			DatabaseManager manager = DatabaseManager.getInstance(getActivity());
			database = manager.openDatabase(getActivity());
			settings = new AppSettings();
			settings.setDatabase(database);
		} catch (SQLException ex) {
			MessageDialog msg = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
			msg.show(getFragmentManager(), "dialog");
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first so items from earlier screens do not pile up. In normal mode,
		// the add and search items are hidden while a search is active. In edit mode, the edit
		// item is hidden.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		if (!MainFragment2.editMode) {
			inflater.inflate(R.menu.lang_add_menu, menu);
			if (MainFragment2.searchEnabled) {
				menu.findItem(R.id.menu_add).setEnabled(flagFalse);
				menu.findItem(R.id.menu_add).setVisible(flagFalse);
				menu.findItem(R.id.search).setEnabled(flagFalse);
				menu.findItem(R.id.search).setVisible(flagFalse);
			}
		} else {
			inflater.inflate(R.menu.edit_menu, menu);
			if (MainFragment2.editMode) {
				menu.findItem(R.id.menu_edit).setEnabled(flagFalse);
				menu.findItem(R.id.menu_edit).setVisible(flagFalse);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		  // Home ends the session and finishes the activity. The menu_refresh item opens the
		  // sort-order dialog rather than reloading directly.
		  case android.R.id.home:
				if (!exiting) {
					exiting = true;  // prevent reentrancy
					finishSession();
					getActivity().finish();
				}
				return true;
		case R.id.jump_home:
			goHome();
			return true;
		case R.id.menu_add:
			addPulseDiag();
			return true;
		case R.id.menu_refresh:
            showDisplayOrderDialog();
			return true;
        case R.id.search:
            showSearchDialog();
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void goHome() {
		FragmentManager fm = getFragmentManager();
		// Popping with a null name and the inclusive flag empties the whole back stack.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	private void finishSession() {
	    // Setting pendingRefresh makes the next onResume that checks it reset its filter and path.
	    // The matching selection arguments are popped from the stack.
	    MainFragment2.pendingRefresh = flagTrue;
	    SelectionStackHelper.popSelectionArguments(-2147483634);
	}

	private void initAdapter() {
		// Seven columns are handed to the adapter but only two view ids; how they pair up is
		// decided by ResultsCursorAdapter. The adapter starts without a cursor until the loader
		// delivers one.
		projection = new String[] { idColumn, nameColumn, pinyinColumn, categoryColumn, tmColumn, sccColumn, tccColumn };

		String[] columns = new String[] { idColumn, nameColumn, pinyinColumn, categoryColumn, tmColumn, sccColumn, tccColumn };
		int[] names = new int[] { R.id.text0, R.id.text1 };
		adapter = new ResultsCursorAdapter(getActivity(), R.layout.list_row, null, columns, names, sortColumnBackup, pinyinSort, nameSort, sortGroup, extraFlag, database);

		listView.setAdapter(adapter);
		loading = flagTrue;
		// The loader is restarted through the activity's LoaderManager under id 31. forceLoad
		// makes it query right away.
		LoaderManager mgr = LoaderManager.getInstance(getActivity());
		mgr.restartLoader(31, null, loaderCallbacks).forceLoad();
	}

	private void refreshList() {
		// The adapter is rebuilt when none exists or its cursor is closed. Otherwise only its sort
		// options are updated before the reload.
		if (adapter == null || (adapter.getCursor() != null && adapter.getCursor().isClosed())) {
			initAdapter();
		} else {
			adapter.updateOptions(sortColumnBackup, pinyinSort, nameSort, sortGroup);
			listView.setAdapter(adapter);
			loading = flagTrue;
			LoaderManager.getInstance(getActivity()).restartLoader(31, null, loaderCallbacks).forceLoad();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The temp table is rebuilt in one transaction: cleared, filled from cachedAppPath
		// (falling back to the default board query when it is null), then deduplicated. An
		// SQLException skips setTransactionSuccessful, so endTransaction rolls the whole rebuild
		// back.
		database.beginTransaction();
		try {
			if (AppUtils.debugLogging) {
				Log.d("PDL:createCursor()", "Inserting into " + tableName);
			}
				if (MainFragment2.cachedAppPath == null)
					MainFragment2.cachedAppPath = PulseDiagRepository.buildBoardQuery(settings.useCalePulseNames()?1:0, (sortMode==2)?nameColumn:pinyinColumn);

				String clearQuery = PulseDiagRepository.buildClearTempQuery();
				database.execSQL(clearQuery);

				String insertQuery = PulseDiagRepository.buildInsertQuery(MainFragment2.cachedAppPath);
				database.execSQL(insertQuery);

				String duplicateQuery = PulseDiagRepository.buildDeduplicateQuery();
				database.execSQL(duplicateQuery);
			database.setTransactionSuccessful();
		} catch (SQLException ex) {
			DatabaseHelper.logSqlException(ex);
		} finally {
			database.endTransaction();
		}
		// The loader is limited to one record only when caseTitle is set and
		// AppUtils.matchesSelection accepts it together with caseNotes and the query. It then
		// selects on _id, with caseNotes as the arguments.
		selection = null;
		selectionArgs = null;
		if ((MainFragment2.caseTitle != null) && AppUtils.matchesSelection(MainFragment2.caseTitle, MainFragment2.caseNotes, MainFragment2.cachedAppPath)) {
			MainFragment2.caseTitle = "_id";
			selection = "_id";
			selectionArgs = MainFragment2.caseNotes;
		}
		// The CursorLoader reads the temp table through the repository URI, so it has to be
		// created after the transaction above. Rows come back ordered by sortColumn.
		return new CursorLoader(getActivity(), PulseDiagRepository.T_PULSEDIAG_URI, projection, selection, selectionArgs, sortColumn);
	}

	public void populateFromCursor(Loader<Cursor> loader, Cursor data) {
		// A null or closed cursor is ignored, and loading stays as it was.
		if (data != null && !data.isClosed()) {
			try {
				int numberOfRows = data.getCount();

				if (AppUtils.verboseLogging)
					Log.d("onLoadFinished", "query count = " + Integer.toString(numberOfRows));

				// Rebuilt on each load with the ids from column 0, in display order, so row
				// positions match list indexes.
				MainFragment2.pulseDiagList = new ArrayList<Integer>();
				if (data.moveToFirst()) {
					do {
						int _id = data.getInt(0);
						MainFragment2.pulseDiagList.add(_id);
					} while (data.moveToNext());
				}
			} catch (SQLException ex) {
				DatabaseHelper.logSqlException(ex);
			}

			adapter.swapCursor(data);
			loading = flagFalse;
			listView.invalidate();

			// The saved list state is applied first, then RestoreScrollRunnable2 runs 200 ms
			// later, after the list has laid out its new rows.
			if (listState != null) {
				listView.onRestoreInstanceState(listState);
			}
			listView.postDelayed(new RestoreScrollRunnable2(this), 200);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The cursor is detached so the adapter does not use one the loader has released.
		adapter.swapCursor(null);
		loading = flagFalse;
	}

    public void showSearchDialog()
    {
        activeFragment = this;
        SearchDialogFragment4 searchDialog = SearchDialogFragment4.newInstance("Search", "Enter search phrase then click on Search.");
        FragmentManager fm = getFragmentManager();
        // The dialog is added with commitAllowingStateLoss, so it can be shown even after state
        // has been saved.
        fm.beginTransaction().add(searchDialog, "dialog").commitAllowingStateLoss();
    }

    public void startSearch( String searchString ) {
        AlertDialog alertDialog;
        // An empty phrase only shows the search-category message. A non-empty phrase is ignored
        // while isSearching is already set.
        if( searchString.length() > 0 ) {
            if ( ! MainFragment2.isSearching ) {
                MainFragment2.isSearching = flagTrue;
                // The text is cleaned before validation. An invalid phrase shows a message and
                // clears isSearching. A valid one starts SearchTask7 with this fragment as both
                // arguments.
                MainFragment2.searchText = AppUtils.cleanSearchText( searchString );
                if (! AppUtils.isValidSearch( MainFragment2.searchText ) ) {
                    alertDialog = new AlertDialog.Builder( this.getActivity() ).create();
                    alertDialog.setTitle( "Attention:" );
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ConfirmNoopListener(this));
                    alertDialog.show();
                    MainFragment2.isSearching = flagFalse;
                } else {
                    SearchTask7 task = new SearchTask7( this, this );
                    task.execute( MainFragment2.searchText );
                }
            }
        } else {
            alertDialog = new AlertDialog.Builder( this.getActivity() ).create();
            alertDialog.setTitle( "Attention:" );
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getActivity().getString(R.string.search_category));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CancelNoopListener(this));
            alertDialog.show();
        }
    }
    
    public void onSearchDone(  ){
    	
    }
}
