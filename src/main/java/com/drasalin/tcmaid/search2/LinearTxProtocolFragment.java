/*
 * Shows treatment-protocol names in an alphabet-indexed, fast-scrolling ListView and sends taps,
 * the add menu and search on to other screens. onActivityCreated opens the database and, unless
 * MainFragment2.pendingRefresh is set, builds the adapter and restarts loader 40. onCreateLoader
 * runs three TxProtocolQueries statements inside one transaction and returns a CursorLoader;
 * onLoadFinished records the row ids, swaps the cursor in and restores the scroll position.
 * Navigation and query state live in static fields of MainFragment2 and SelectionStackHelper,
 * shared with other screens. Leaving for another screen, and onPause, close the database; onResume
 * reloads when no load is running.
 */
package com.drasalin.tcmaid.search2;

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
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.ui.SearchListFragment;

import java.util.ArrayList;

public class LinearTxProtocolFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask13): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean dbName = true;
    boolean searching;
    androidx.fragment.app.Fragment resultsFragment;
	/**
	 * Used in place of the literals true and false when setting loading and the shared
	 * MainFragment2 flags.
	 */
	boolean trueValue = true;
	boolean falseValue = false;

	final private String tableName = "t_txprotocol";
	final private String idColumn = "_id";
    final private String nameColumn  = "name";
    /**
     * Passed as the CursorLoader sort order, so rows arrive ordered by name, which the adapter's
     * AlphabetIndexer needs for its section lookups.
     */
    final private String labelColumn = "name";
    final private String searchColumn = "name";
    ListView listView;
    /**
     * Scroll state written by onSaveInstanceState, read back by restoreState, and applied after
     * each load by onLoadFinished and ListPositionRestorer4.
     */
    private Parcelable listState = null;
    int listPosition = 0;
    int itemOffset = 0;
	private AlphabetCursorAdapter8 adapter;
        /**
         * Only runRawCheck runs this query; it reads column 0 as the id and column 1 as the name.
         */
        private static String txProtocolQuery = "SELECT _id, name FROM txprotocol";
	/**
	 * True from restartLoader until onLoadFinished or onLoaderReset; onResume skips its reload
	 * while a load is running.
	 */
	private boolean loading;
	/**
	 * Time of the last list tap, in milliseconds, used by onItemClick to drop rapid repeat taps.
	 */
	private long lastClickTime;
	private String[] projection;
    private String[] selectionArgs;
    /**
     * Recomputed by every onCreateLoader call and cleared again by the pending-refresh path in
     * onResume.
     */
    private String selectionColumn;
	static LinearTxProtocolFragment instance;
	/**
	 * Set to this in onActivityCreated; it must be set before initAdapterAndLoader or reloadCursor
	 * passes it to restartLoader.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	private SQLiteDatabase database;
	/**
	 * Makes the home button act once: later presses return true without finishing again.
	 */
	private boolean exiting = false;
	/**
	 * Set by onResume when the splash timer started in onPause is still active, then cleared so
	 * only that one resume skips the reload.
	 */
	private boolean resumedFromBackground = false;

	/**
	 * Created only after openDatabase succeeds, so a null value means the last open failed;
	 * ensureDatabase relies on this.
	 */
	AppSettings dbHelper;
    Fragment pendingFragment = null;
    boolean rawCheckEnabled;
    View contentView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(
	    android.view.LayoutInflater inflater,
	    android.view.ViewGroup container, android.os.Bundle savedInstanceState)
    {
	    int orientationValue;

        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            AppUtils.applyBundleFlag(savedInstanceState, 16384);
        }

        try {
		// Retrieve orientation value
		if (MainFragment2.isDataReady) {
		    orientationValue =
		            AppUtils.getOrientationSetting(getActivity(), 1);
    		// Setting 1 locks portrait and 9 locks reverse portrait; any other value leaves the
    		// requested orientation unchanged.
    		if ((orientationValue == 1)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if ((orientationValue == 9)) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
		}

        contentView = inflater.inflate(R.layout.list_content_with_empty_view, container, false);
        listView = contentView.findViewById(R.id.listview_local);

        listView.setOnItemClickListener(this);

        if (rawCheckEnabled) runRawCheck();

        TextView emptyView = contentView.findViewById(R.id.empty);
        emptyView.setText("< No Entries For This Category >");

        listView.setDivider(null);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Fast scroll asks the adapter, which implements SectionIndexer, for the alphabet sections
        // shown while dragging.
        listView.setFastScrollEnabled(true);
        listView.setEmptyView(emptyView);
    } catch (Exception e) {
            // Any failure while building the view is logged to Crashlytics and answered with a
            // non-cancelable dialog whose OK finishes the activity with result code 2.
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);
            AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(getActivity());
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new FinishOnClickListener3(this));
            alertDialog.show();
        }
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
		    restoreState(savedInstanceState);
		}
		// If openDatabase hit an SQLException, dbHelper stays null and ensureDatabase closes and
		// opens once more.
		openDatabase();
		ensureDatabase();
		loaderCallbacks = this;
		// With a refresh pending, loading is left to onResume, which clears the flag and calls
		// reloadCursor; with no adapter yet, that calls initAdapterAndLoader.
		if (!MainFragment2.pendingRefresh) initAdapterAndLoader();
	}

	private void ensureDatabase() {
		if (dbHelper == null) {
			closeDatabase();
			openDatabase();
		}
	}

    /**
     * Opens the add screen: saves the current queryField under sitxp3 in the primarykeys
     * preferences, pushes the current path and selection arguments, closes the database, then
     * replaces this fragment on the back stack.
     */
    protected void addProtocol() {
        android.content.SharedPreferences sharedPreferences =
         getActivity().getSharedPreferences(
          "primarykeys", Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sitxp3", MainFragment2.queryField);
        editor.apply();
        
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(16384);
                // The database is closed before the transaction so it is not left open while this
                // fragment is replaced.
                closeDatabase();
        
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.base_layout,
                new com.drasalin.tcmaid.dialogs.TxProtocolFragment(), "TxProtocolAdd")
                .addToBackStack(null).commit();
    }

	/**
	 * Saves the list state, the first visible row and that row's pixel top; if the list has no
	 * children the offset is 0, and any exception is swallowed.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

		try {
			if (listView != null) {
		        listState = listView.onSaveInstanceState();
		        outState.putParcelable("listState", listState);
                listPosition = listView.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);
                View itemView = listView.getChildAt(0);
                // Example: with row 12 first visible and scrolled 30 px up, listPosition is 12 and
                // itemOffset -30, so setSelectionFromTop(12, -30) later puts the list back.
                itemOffset = (itemView == null) ? 0 : itemView.getTop();
                outState.putInt("itemPosition", itemOffset);
			}
		} catch (Exception e) {
		    // Do nothing
		}
	}

     /**
      * Besides the scroll values, reads the sitxp3 to sitxp7 keys into MainFragment2's query
      * fields; missing keys give 0 for ints and null for strings and arrays.
      */
     private void restoreState(Bundle savedInstanceState) {
        AppUtils.applyBundleFlag(savedInstanceState, 16384);

        if (savedInstanceState != null) {
                listState = savedInstanceState.getParcelable("listState");
                listPosition = savedInstanceState.getInt("listPosition");
                itemOffset = savedInstanceState.getInt("itemPosition");

                MainFragment2.queryIndex = savedInstanceState.getInt("sitxp7");
                MainFragment2.queryValue = savedInstanceState.getString("sitxp5");
                MainFragment2.queryField = savedInstanceState.getString("sitxp3");
                MainFragment2.queryFields = savedInstanceState.getStringArray("sitxp4");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape
        } else if (configuration.orientation == Configuration.ORIENTATION_UNDEFINED) {
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
	public void onPause() {
        super.onPause();
        // The splash timer runs while the screen is paused; onResume checks whether it is still
        // active to detect a return from background.
        FragmentBaseClass.startSplashTimer();
        closeDatabase();
    } // onPause()

    @Override
    public void onResume() {
        super.onResume();
        // A timer still active when resuming marks a return from background, which skips the
        // reload below once.
        if (FragmentBaseClass.timerActive) {
            resumedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();

        setHasOptionsMenu(true);

		// A pending restart relaunches the activity with its current intent, finishes this one and
		// clears the flag.
		if (MainFragment2.restartRequested) {
			startActivity(getActivity().getIntent());
			getActivity().finish();
			MainFragment2.restartRequested = false;
		}

        try {
        // A pending refresh is consumed here: the flag is cleared, one navigation entry is popped,
        // and the query field and selection are reset before the reload below.
        if (MainFragment2.pendingRefresh) {
            MainFragment2.pendingRefresh = falseValue;

        if (MainFragment2.navigationStack.size() > 0) {
             MainFragment2.navigationStack.removeFirst();
        }
        MainFragment2.queryField = null;
        selectionColumn = null;
        selectionArgs = null;

        // When a selection reset was requested, the top selection arguments for request code 16384
        // are applied again.
        if (AppUtils.resetSelectionRequested) {
            MainFragment2.lastRequestCode = 16384;
            SelectionStackHelper.processTopSelectionArguments(16384);
            if (AppUtils.verboseTrace)
                Log.d("TPL:onResume()", MainFragment2.queryValue);
        }
        }

        // The title is the top navigation path, or "Tx Protocol" when there is none.
        MainFragment2.currentTitle = MainFragment2.peekPath();
        if (MainFragment2.currentTitle != null)
                getActivity().setTitle(MainFragment2.currentTitle);
        else
            getActivity().setTitle("Tx Protocol");

        // Reload only when not returning from background and no load is running, so a load already
        // in flight is not restarted.
        if (!resumedFromBackground) {
            if (!loading) reloadCursor();
        } else {
            resumedFromBackground = false;
        }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
                String msg = e.getMessage();
                // Some exceptions carry no message, so the class name and stack trace are logged
                // instead.
                if (msg == null) msg = e.toString() + '\n' + Log.getStackTraceString(e);
                Crashlytics.getInstance().core.setString("myVariable", msg);
                Crashlytics.getInstance().core.logException(e);
        }
    } // onResume()

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
		    MainFragment2.queryField = null;
		} catch (SQLException e) {
                    DatabaseHelper.logSqlException(e);
		}

		// The adapter's current cursor is closed here, before the database is closed.
		if (adapter != null) {
			if (adapter.getCursor() != null)
				adapter.getCursor().close();
		}

		closeDatabase();
		try {
			// If contentView is null, findViewById throws; the catch only prints the stack trace.
			AppUtils.releaseViewDrawables(contentView.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		long curTime = System.currentTimeMillis();
		long prevTime = lastClickTime;
		lastClickTime = curTime;

		// Ignore taps that follow the previous one too closely
		if ((curTime - prevTime) < 750L) {
			return;
		}

		if (position < 0)
		    return;

		MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());

		if (AppUtils.verboseLogging)
			Log.d("TPL:onListItemClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));

		// The row id becomes the record filter, e.g. id 42 gives queryField
		// "main.txprotocol._id=42"; the id and list position are also stored as the current
		// record.
		String key = Integer.toString(
                (int)id);
        MainFragment2.queryField = "main.txprotocol._id=" + key;
		MainFragment2.currentRecordId = (int) id;
		MainFragment2.currentIndex = position;

		SelectionStackHelper.pushSelectionArguments(16384);

        // The chosen filter is also saved under sitxp3 in the primarykeys preferences, the same
        // key addProtocol writes.
        SharedPreferences sharedPreferences =
         getActivity().getSharedPreferences(
          "primarykeys", Context.MODE_PRIVATE);
        
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("sitxp3", MainFragment2.queryField);
        editor.apply();

		// The database is closed before SearchListFragment replaces this one; the back stack entry
		// lets Back return here.
		closeDatabase();
		
		FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.base_layout,
         new SearchListFragment(), "TxProtocolDetail").addToBackStack(null).commit();
	}

	/**
	 * Runs txProtocolQuery and, with verbose logging on, logs the row and column counts and each
	 * row's id and name; the cursor is always closed in finally.
	 */
	private void runRawCheck()
    {
	    SQLiteCursor cursor = null;
        try {
			cursor = (SQLiteCursor) database.rawQuery(txProtocolQuery, null);
			int count = cursor.getCount();
	
	        if (AppUtils.verboseLogging) {
	            Log.d("TPL:doRawCheck()", "query count = " + Integer.toString(count));
	            Log.d("TPL:doRawCheck()", "column count = '"
	             + Integer.toString(cursor.getColumnCount()) + "' ");
	        }
	        if (cursor.moveToFirst()) {
	            do {
	                String name = cursor.getString(1);
	       			int rowId = cursor.getInt(0);
	
	                if (AppUtils.verboseLogging)
	                    Log.d("TPL:doRawCheck()", Integer.toString(rowId) + " - " + name);
	
	            } while (cursor.moveToNext());
	        }
		} catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
        return;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only request 1350 returning result 2 is handled; it passes result 2 up and finishes the
    	// activity, matching FinishOnClickListener3's result code.
    	if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
    	}
    	return;
    }

    @SuppressWarnings("deprecation")
	private void closeDatabase() {
    	try {
            // Closes through the shared DatabaseManager instance; SQL errors are logged, and any
            // other exception clears the database field.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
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
            // The open is routed through the DatabaseManager singleton, and the new AppSettings is
            // attached to the returned database.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            dbHelper = new AppSettings();
            dbHelper.attachDatabase(database);
        } catch (SQLException e) {
            AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(getActivity());
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(e);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DbErrorDismissListener(this));

            alertDialog.show();
        }
	}

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
            // Clearing first keeps repeated calls from adding the add_menu items a second time.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.add_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
            switch (item.getItemId()) {
            case android.R.id.home:
                    // Home sets a pending refresh and clears the selection arguments before
                    // finishing, so the next onResume of this screen reloads.
                    if (!exiting) {
                        exiting = true;
                        requestReload();
                        getActivity().finish();
                    }
                    return true;

            case R.id.jump_home:
                    popToHome();
                    return true;

            case R.id.menu_add:
                addProtocol();
                return true;

            case R.id.search:
                    showSearchDialog();
                    return true;

            default:
                    return super.onOptionsItemSelected(item);
            }
    }

    private void popToHome() {
    	FragmentManager fragmentManager = getFragmentManager();
    	// A null name with flag 1 (POP_BACK_STACK_INCLUSIVE) pops every back stack entry,
    	// returning to the base screen.
    	fragmentManager.popBackStack(null, 1);
    }

    private void requestReload() {
            MainFragment2.pendingRefresh = trueValue;
            SelectionStackHelper.clearSelectionArguments(16384);
    }

    // Create and initialize the cursor adapter
    private void initAdapterAndLoader() {
        // The projection and the from/to lists put _id in text0 and name in text1.
        projection = new String[] {idColumn, nameColumn};
        String[] from = {idColumn, nameColumn};
        int[] to = { R.id.text0, R.id.text1 };

        // The adapter starts with no cursor; onLoadFinished swaps one in, and swapCursor rebuilds
        // the alphabet index on the name column.
        adapter = new AlphabetCursorAdapter8(getActivity(), R.layout.list_row, null, from, to, nameColumn);
        listView.setAdapter(adapter);

        loading = trueValue;
        // restartLoader with id 40 drops any earlier loader with that id, and forceLoad starts the
        // query at once.
        LoaderManager.getInstance(getActivity())
                .restartLoader(40, null, loaderCallbacks).forceLoad();
    }

    private void reloadCursor() {
        // The adapter is rebuilt when it does not exist or its cursor is closed; a null cursor,
        // before the first load, keeps the adapter.
        if (adapter == null) {
            initAdapterAndLoader();
            return;
        }
        if (adapter.getCursor() != null) {
            if (adapter.getCursor().isClosed()) {
                initAdapterAndLoader();
                return;
            }
        }

        listView.setAdapter(adapter);
        loading = trueValue;
        LoaderManager.getInstance(getActivity())
                .restartLoader(40, null, loaderCallbacks)
                .forceLoad();
    }

        @Override
        public Loader<Cursor> onCreateLoader(
                int id, Bundle args)
        {
                CursorLoader cursorLoader = null;

            // The three statements run in one transaction: if one throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back all of them.
            database.beginTransaction();
            try {
                if (AppUtils.verboseLogging) {
                    Log.d("TPL:createCursor()", "Inserting into t_txprotocol");
                }

                // With no query stored, a combined query is built from dbHelper and kept in
                // MainFragment2.queryValue for later loads.
                if (MainFragment2.queryValue == null) {
                	MainFragment2.queryValue = TxProtocolQueries.buildCombinedQuery(dbHelper);
                }

                String query;

                query = TxProtocolQueries.deleteAllTempRecords();
                database.execSQL(query);

                query = TxProtocolQueries.buildInsertQuery(MainFragment2.queryValue);
                database.execSQL(query);

                query = TxProtocolQueries.deleteDuplicateRows();
                database.execSQL(query);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
            } finally {
                database.endTransaction();
            }

            // The selection is reset on every load; it is set only when queryField matches
            // queryFields and queryValue, which switches the filter to _id with queryFields as its
            // arguments.
            selectionColumn = null;
            selectionArgs = null;

            if (MainFragment2.queryField != null)
            {
            	if (AppUtils.selectionMatchesQuery(
                MainFragment2.queryField, MainFragment2.queryFields, MainFragment2.queryValue)) {
                        MainFragment2.queryField = "_id";
                        selectionColumn = "_id";
                        selectionArgs = MainFragment2.queryFields;
                }
            }

            // The CursorLoader reads userDbUri through the content resolver, not through the
            // database field, ordered by name.
            cursorLoader = new CursorLoader(
                            // Context
                    getActivity(),
                            // Table to query (URI)
                    TxProtocolQueries.userDbUri,
                            // Columns to return
                    projection,
                            // The columns for the WHERE clause
                    selectionColumn,
                            // The values for the WHERE clause
                    selectionArgs,
                            // Sort order
                    labelColumn
                    );
            return cursorLoader;
        }

		@Override
		public void onLoadFinished(
				Loader<Cursor> loader, Cursor cursor)
		{
		    // A null or closed cursor is ignored, so the adapter keeps its current cursor and
		    // loading stays true.
		    if (cursor == null || cursor.isClosed()) return;
			try {
                int count = cursor.getCount();
                if (AppUtils.logCursorCount) {
                    Log.d("onLoadFinished", "query count = " + Integer.toString(count));
                }
                // Save the Ids of the query
                MainFragment2.selectionList = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        int value = cursor.getInt(0);
                        MainFragment2.selectionList.add(value);
                    } while (cursor.moveToNext());
                }
            } catch (SQLException e) {
                    DatabaseHelper.logSqlException(e);
            }

            // Swapping in the cursor rebuilds the section index; the list state is restored first,
            // then the saved row and offset are applied 200 ms later.
            adapter.swapCursor(cursor);
            loading = falseValue;
            listView.invalidate();
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
            listView.postDelayed(new ListPositionRestorer4(this),  200L);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader)
		{
			// Detaching the cursor stops the adapter from using a cursor the loader is releasing.
			adapter.swapCursor(null);
			loading = falseValue;
		}

    public void showSearchDialog() {
        // The static instance is set before the dialog is added; commitAllowingStateLoss lets the
        // add go through even after the state was saved.
        LinearTxProtocolFragment.instance = this;
        SearchDialogFragment10 searchFragment = SearchDialogFragment10.newInstance(
                "Search", "Enter search phrase then click on Search.");
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().add(searchFragment, "dialog").commitAllowingStateLoss();
    }

    public void performSearch(String findString) {
        // An empty phrase shows the category dialog; a non-empty one is ignored while
        // MainFragment2.isSearching is already true.
        if (findString.length() > 0) {
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = trueValue;
                MainFragment2.searchText = AppUtils.sanitizeSearch(findString);
                // Valid sanitized text starts SearchTask13 with isSearching left set; invalid text
                // shows a dialog and clears the flag so another search can start.
                if (AppUtils.isValidSearchText(MainFragment2.searchText)) {
                    new SearchTask13(this, this).execute(MainFragment2.searchText);
                } else {
                    AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(getActivity());
                    final AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new InvalidSearchDismissListener(this));

                    alertDialog.show();
                    MainFragment2.isSearching = falseValue;
                }
            }
        } else {
            AlertDialog.Builder dialogBuilder= new AlertDialog.Builder(getActivity());
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getActivity().getString(R.string.search_category));

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new EmptySearchDismissListener(this));

            alertDialog.show();
        }
    }

    public void onPrepareSearch() { }

}
