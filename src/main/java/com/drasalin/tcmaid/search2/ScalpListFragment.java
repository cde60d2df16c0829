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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.AppGlobals;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.ScalpQueries;
import com.drasalin.tcmaid.ui.ScalpDetailFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

/*
 * List fragment for scalp points alone.
 */
@SuppressWarnings("unused")
public class ScalpListFragment extends Fragment
		implements
		AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	ListView listView;
	View contentView;
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

	private ScalpCursorAdapter adapter;

	private SQLiteDatabase database;
	AppSettings dbHelper;

	private final String tableName = "t_scalp";
	private final String idColumn = "_id";
	private final String areaColumn = "area";

	private static String query = "SELECT _id, point FROM scalp";
	private final String sortColumn = "area";
	private final String groupColumn = "area";
	boolean rawCheckEnabled;

	boolean trueFlag = true;
	boolean falseFlag = !trueFlag;

	private Parcelable listState = null;
	int listPosition = 0;
	int itemPosition = 0;

	private boolean loadInProgress;

	private boolean initialFlag = falseFlag;
	private int unusedCounter = 0;

	private String[] projection;
	private String selectionColumn;
	private String[] selectionArgs;

	private boolean useAlphabetIndex = falseFlag;
	private boolean showPositionOnClick = falseFlag;

	private boolean exiting = false;

	private boolean returnedFromBackground = false;

	static ScalpListFragment instance; // Pointer back into ourselves

	Fragment parentFragment = null;

	private long lastClickTime;

	/**
	 * Runs when the loader delivers the t_scalp cursor. A null or closed cursor is ignored
	 * entirely: the adapter keeps its old cursor and loadInProgress stays true, so onResume will
	 * not start another reload.
	 */
	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			try {
				int count = cursor.getCount();
				if (AppUtils.debugLoader) Log.d("onLoadFinished", "query count = " + Integer.toString(count));
				// Build the list of record ids
				AppGlobals.shoppingCartIds.clear();
				if (cursor.moveToFirst()) {
					do {
						// AppGlobals.shoppingCartIds keeps the cursor's row order, so index n matches
						// list position n.
						int id = cursor.getInt(0); // Position zero is the _id column
						AppGlobals.shoppingCartIds.add(id);
					} while (cursor.moveToNext());
				}
			} catch (SQLException e) {
				DatabaseHelper.logSqlException(e);
			}
			// The cursor is swapped even if reading ids failed, so the list still shows whatever
			// rows it holds.
			adapter.swapCursor(cursor); // swap in the new Cursor
			loadInProgress = falseFlag;
			listView.invalidate();
			if (listState != null) listView.onRestoreInstanceState(listState); // restore scroll positions
			// The scroll position is applied 200 ms later, once the new rows are in place;
			// listPosition and itemPosition come from onSaveInstanceState or restoreState.
			listView.postDelayed(new RestoreSelectionRunnable3(this), 200);
		}
	}

	public ScalpListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) AppUtils.restoreFromBundle(savedInstanceState, 4);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		/* Section for Crashlytics try/catch and RestoreState */
		if (savedInstanceState != null) AppUtils.restoreFromBundle(savedInstanceState, 524288);
		try {
			// Only mode 1 (portrait) and mode 9 (reverse portrait) change orientation; any other
			// setting leaves the requested orientation as it is.
			if (AppGlobals.lockOrientation) {
				int mode = AppUtils.getOrientationSetting(getActivity(), 1);
				if (mode == 1) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (mode == 9) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}
			// The view is not attached to the container here; it is returned to the fragment
			// manager instead.
			contentView = inflater.inflate(R.layout.list_content_with_empty_view_w_language_local,
					container, falseFlag);
			listView = contentView.findViewById(R.id.listview_local);
			listView.setOnItemClickListener(this);
			// database is opened in onActivityCreated, which runs after this method.
			if (rawCheckEnabled) doRawCheck3();
			TextView emptyText = contentView.findViewById(R.id.empty);
			emptyText.setText("< No Entries For This Category >");
			listView.setDivider(null); // No line between list items
			listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			listView.setFastScrollEnabled(true);
			// The list shows this text whenever the adapter has no rows, including before the
			// first load finishes.
			listView.setEmptyView(emptyText);
		} catch (Exception e) {
			// Any failure while building the view is reported and shows a dialog that only OK can
			// close; OK finishes the activity with result 2. contentView may be null on return.
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(e);
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(falseFlag);
			alertDialog.setCancelable(falseFlag);
			alertDialog.setMessage(getString(R.string.area_list_exception));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ExitOnClickListener(this));
			alertDialog.show();
		}
		return contentView;
	}

	/**
	 * If dbHelper is null, the database is closed and reopened, which also loads a new
	 * AppSettings, before the two display options are read.
	 */
	private void refreshSettings() {
		if (dbHelper == null) {
			closeDatabase(); // Reopen the database along with the settings
			openDatabase();
		}
		useAlphabetIndex = dbHelper.isHighlightMatches();
		showPositionOnClick = dbHelper.isEmptyAlertEnabled();
    }

	/**
	 * Saves scroll state under the keys restoreState reads. itemPosition is the pixel top of the
	 * first visible row, or 0 when no row is shown. Failures are swallowed so saving never stops
	 * partway with an error.
	 */
	@Override
	public void onSaveInstanceState (@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			if (listView != null) {
				listState = listView.onSaveInstanceState(); // Save the state of the list view
				outState.putParcelable("listState", listState);
				listPosition = listView.getFirstVisiblePosition(); // Save the top row visible
				outState.putInt("listPosition", listPosition);
				View v = listView.getChildAt(0); // Save the offset of the top row visible
				itemPosition = (v == null) ? 0 : (v.getTop());
				outState.putInt("itemPosition", itemPosition);
			}
		} catch (Exception e) {
			// No need to do anything here since still might work
		}
	}

	/**
	 * Order matters: saved state first, then the database, then the settings read from it.
	 * initAdapter needs both database and useAlphabetIndex.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			restoreState(savedInstanceState); // Use this for stored bundle records only not sql queries
		}
		openDatabase();
		refreshSettings();
		loaderCallbacks = this;
		// Skipped on back navigation; onResume clears the flag and reloads through reloadList
		// instead.
		if (!AppGlobals.pendingRefresh) initAdapter();
	}

	/**
	 * Restores the scroll fields and the global scalp query and selection, so the loader rebuilds
	 * the same rows after recreation. "sisc3" is also the key onItemClick writes to preferences.
	 */
	private void restoreState(Bundle state) {
		AppUtils.restoreFromBundle(state, 524288);
		if (state != null) { // Use this for stored bundle records only not sql queries
			listState = state.getParcelable("listState");
			listPosition = state.getInt("listPosition");
			itemPosition = state.getInt("itemPosition");
			AppGlobals.savedIndex = state.getInt("siaur10");
			AppGlobals.scalpSourceQuery = state.getString("sisc5");
			AppGlobals.scalpSelection = state.getString("sisc3");
			AppGlobals.scalpSelectionArgs = state.getStringArray("sisc4");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = newConfig.orientation;
		}
	}

	/**
	 * Starts the splash timer that onResume checks to detect a return from background, and closes
	 * the shared database on every pause.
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
		// timerActive must be read before cancelSplashTimer runs.
		if (FragmentBaseClass.timerActive) {
			// We're resuming from background
			returnedFromBackground = true;
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer();
		setHasOptionsMenu(true);
		// Force a rebuild if requested
		if (AppGlobals.rebuildRequired) {
			// Restart the activity with its own intent
			startActivity(getActivity().getIntent());
			// The activity restarts with its own intent; the flag is cleared so the restarted
			// instance does not rebuild again.
			getActivity().finish(); // Close the current activity (self).
			AppGlobals.rebuildRequired = falseFlag; // Reset the flag
		}
		try {
			// Back from the detail screen: undoes what onItemClick pushed, the title and the
			// single-id selection, so the full list loads again.
			if (AppGlobals.pendingRefresh) {
				AppGlobals.pendingRefresh = falseFlag; // Reset the flag
				if (AppGlobals.titleStack.size() > 0) AppGlobals.titleStack.removeFirst(); // Pop the title pushed when leaving this list
				AppGlobals.scalpSelection = null;
				selectionColumn = null;
				selectionArgs = null;
				if (AppUtils.selectionStackEnabled) {
					AppGlobals.queryMode = 524288;
					SelectionStackHelper.processTopSelectionArguments(-2147483633);
					if (AppUtils.debugResume) {
						Log.d("AL:onResume()", AppGlobals.scalpSourceQuery);
					}
				}
			}
			AppGlobals.currentTitle = AppGlobals.peekTitle();
			if (AppGlobals.currentTitle != null) getActivity().setTitle(AppGlobals.currentTitle);
			else getActivity().setTitle("All Scalp");
			// After a return from background the current cursor is kept and no load starts; the
			// flag is reset for the next resume. A load already running is never restarted.
			if (!returnedFromBackground) {
				if (!loadInProgress) reloadList(); // Reload the list through the loader
			} else {
				returnedFromBackground = false;
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (Exception e) {
			String myError = e.getMessage();
			Log.e("AL:onResume()", myError != null ? myError : e.toString() + "\n" + Log.getStackTraceString(e));
		}
	}

	/**
	 * Clears the global selection and shown flag, closes the adapter's cursor and the database,
	 * then unbinds drawables under RootView. If contentView is null the exception is caught.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			AppGlobals.scalpSelection = null;
			AppGlobals.scalpListShown = falseFlag;
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
		if (adapter != null && adapter.getCursor() != null)
			adapter.getCursor().close(); // Causes a crash if null
		closeDatabase();
		try {
			View root = contentView.findViewById(R.id.RootView);
			AppUtils.unbindDrawables(root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Any tap within 750 ms of the previous one is dropped, and lastClickTime moves even for
	 * dropped taps. Example: taps at 0, 500 and 1000 ms open the detail only once.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// mis-taps/double taps
		long clickTime = System.currentTimeMillis();
		long tapTime = clickTime - lastClickTime;
		lastClickTime = clickTime;
		if (tapTime < 750) {
			// Second tap came less than 750 ms after the first
			return;
		}
		// Ignore invalid positions
		if (position < 0) return;
		if (showPositionOnClick) listPosition = parent.getFirstVisiblePosition();
		// This title is popped in onResume when the user navigates back.
		AppGlobals.titleStack.addFirst(AppGlobals.peekTitle()); // Push the current title
		if (AppUtils.debugList)
			Log.d("AL:onListItemClick()", "position = " + Integer.toString(position) +
					", id = " + Long.toString(id));
		// The selection narrows to the clicked row, e.g. id 42 gives "_id=42"; the long id is cut
		// to int.
		AppGlobals.scalpSelection = "_id=" + Integer.toString((int) id);
		AppGlobals.currentScalpId = (int) id;
		AppGlobals.recipeMode = position;
		SelectionStackHelper.pushSelectionArguments(-2147483633);
		// Save the selected point
		SharedPreferences myPrefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString("sisc3", AppGlobals.scalpSelection);
		prefsEditor.apply(); // This is faster in background
		// The database is closed before the detail fragment replaces this list.
		closeDatabase();
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.base_layout, new ScalpDetailFragment(), "ScalpDetail")
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Logs id and column 1 of each row of the static query; the cursor is closed in finally even
	 * after a failure.
	 */
	private void doRawCheck3() {
		SQLiteCursor cursor = null;
		String retVal = "";
		try {
			cursor = (SQLiteCursor) database.rawQuery(query, null);
			int count = cursor.getCount();
			if (AppUtils.debugList) {
				Log.d("AL:doRawCheck()", "query count = " + Integer.toString(count));
				Log.d("AL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
			}
			if (cursor.moveToFirst()) {
				do {
					retVal = cursor.getString(1);
					int Id = cursor.getInt(0); // Position zero is the _id column
					if (AppUtils.debugList)
						Log.d("AL:doRawCheck()", Integer.toString(Id) + " - " + retVal);
				} while (cursor.moveToNext());
			}
		} catch (SQLException sqlException) {
			DatabaseHelper.logSqlException(sqlException);
		} finally {
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1350 returning result 2 finishes this activity with result 2; every other
		// result is ignored.
		if (requestCode == 1350 && resultCode == 2) {
			getActivity().setResult(2);
			getActivity().finish();
		}
	}

	/**
	 * database is set to null only when a non-SQL exception is thrown.
	 */
	private void closeDatabase() {
		try {
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException sQLException) {
			DatabaseHelper.logSqlException(sQLException);
		} catch (Exception e) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * On SQLException a restart message is shown and database keeps its previous value.
	 */
	private void openDatabase() {
		try {
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			dbHelper = new AppSettings();
			dbHelper.load(database);
		} catch (SQLException sqlException) {
			MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.")
					.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
		// The menu is cleared first so it holds only this list's items.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.basic_list_menu, menu);
		// Hide menu items based on this variable
		if (AppGlobals.searchHidden) {
			menu.findItem(R.id.search).setEnabled(falseFlag);
			menu.findItem(R.id.search).setVisible(falseFlag);
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// exiting keeps a second home press from popping the selection stack and finishing
				// again.
				if (!exiting) {
					exiting = true;
					resetNavigation();
					getActivity().finish();
				}
				return true;
			case R.id.search:
				showSearchDialog();
				return true;
			case R.id.jump_home:
				popToRoot();
				return true; // Handled here, do not send to parent
		}
		return super.onOptionsItemSelected(item); // No items handled here, sending to parent
	}

	private void popToRoot() {
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Sets navigatingBack so the next onResume of this list pops the title and selection.
	 */
	private void resetNavigation() {
		AppGlobals.pendingRefresh = trueFlag;
		SelectionStackHelper.popSelectionArguments(-2147483633);
	}

	/**
	 * The adapter starts with no cursor; rows arrive in onLoadFinished. loadInProgress is cleared
	 * by onLoadFinished or onLoaderReset. 33 must match reloadList.
	 */
	private void initAdapter() {
		projection = new String[]{idColumn, areaColumn}; // Needed to run query to choose columns
		final String[] from = new String[]{idColumn, areaColumn};  // Needed to link to adapter through ids
		final int[] to = new int[]{R.id.text0, R.id.text1};
		adapter = new ScalpCursorAdapter(getActivity(), R.layout.list_row, null, from, to, areaColumn, useAlphabetIndex, database);
		listView.setAdapter(adapter);
		loadInProgress = trueFlag;
		LoaderManager.getInstance(getActivity()).restartLoader(33, null, loaderCallbacks).forceLoad();
	}

	/**
	 * A closed cursor means the adapter cannot be reused, so a new one is built; otherwise the
	 * same adapter is reattached and the load restarted.
	 */
	private void reloadList() {
		if (adapter == null || (adapter.getCursor() != null && adapter.getCursor().isClosed())) {
			initAdapter();
		} else {
			listView.setAdapter(adapter);
			loadInProgress = trueFlag;
			LoaderManager.getInstance(getActivity()).restartLoader(33, null, loaderCallbacks).forceLoad();
		}
	}

	/**
	 * Refills t_scalp before the CursorLoader reads it: delete all rows, insert from the source
	 * query, then delete duplicates, in one transaction, so the provider's own connection never
	 * reads the table emptied. The source query is built once and kept in AppGlobals. A failed
	 * statement is logged and undoes the refill; the loader reads the rows the table held.
	 */
	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is called when a new Loader needs to be created
		database.beginTransaction();
		try {
			if (AppUtils.debugList) Log.d("AL:createCursor()", "Inserting into " + tableName);
			if (AppGlobals.scalpSourceQuery == null) AppGlobals.scalpSourceQuery = ScalpQueries.buildUserSelectUnion(database, dbHelper);
			// Execute each query
			database.execSQL(ScalpQueries.buildDelete(tableName)); // Remove existing records
			String query = ScalpQueries.buildInsert(tableName, AppGlobals.scalpSourceQuery);
			database.execSQL(query);
			database.execSQL(ScalpQueries.buildDeleteDuplicates()); // Remove all duplicates
			database.setTransactionSuccessful();
		} catch (SQLException sqlException) {
			DatabaseHelper.logSqlException(sqlException);
		} finally {
			database.endTransaction();
		}
		// Without a valid selection both stay null and every row loads, sorted by area.
		selectionColumn = null;
		selectionArgs = null;
		if (AppGlobals.scalpSelection != null && AppUtils.isSelectionValid(AppGlobals.scalpSelection, AppGlobals.scalpSelectionArgs, AppGlobals.scalpSourceQuery)) {
			AppGlobals.scalpSelection = idColumn;
			selectionColumn = idColumn;
			selectionArgs = AppGlobals.scalpSelectionArgs;
		}
		return new CursorLoader(getActivity(), ScalpQueries.T_SCALP_URI, projection, selectionColumn, selectionArgs, sortColumn);
	}

	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		// This is called when the existing Loader is being reset and thus making its data unavailable
		// The adapter should get rid of the now invalid cursor
		adapter.swapCursor(null);
		// Cleared so onResume may start a new load.
		loadInProgress = falseFlag;
	}

	public void showSearchDialog() {
		instance = this; // Store the current fragment instance so the listener callback can resume
		SearchDialogFragment5 findPointDialog = SearchDialogFragment5.newInstance("Search", "Enter search phrase then click on Search.");
		getFragmentManager()
				.beginTransaction()
				.add(findPointDialog, "dialog")
				.commitAllowingStateLoss();  // Don't use addToBackStack() here
	}

	/**
	 * isSearching blocks overlapping searches: a second request while one runs is silently
	 * ignored. An invalid string clears the flag at once; a valid one leaves it set here. An empty
	 * string never touches it.
	 */
	public void runSearch(String searchString) {
		if (searchString.length() > 0) {
			if (!AppGlobals.isSearching) {
				AppGlobals.isSearching = trueFlag;
				AppGlobals.searchText = AppUtils.cleanSearchString(searchString);
				// Validate search string
				if (AppUtils.isValidSearchString(AppGlobals.searchText)) {
					// Start the progress dialog task
					new SearchTask8(this, this).execute(AppGlobals.searchText);
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle("Attention:");
					alertDialog.setCanceledOnTouchOutside(falseFlag);
					alertDialog.setCancelable(falseFlag);
					alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new InvalidSearchDialogListener(this));
					alertDialog.show();
					AppGlobals.isSearching = falseFlag;
				}
			}
		} else {
			// Empty String for Search
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(falseFlag);
			alertDialog.setCancelable(falseFlag);
			alertDialog.setMessage(getActivity().getString(R.string.search_category));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new EmptyCategoryDialogListener(this));
			alertDialog.show();
		}
	}

	public void onReady() {
	}
}
