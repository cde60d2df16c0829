/*
 * Lists Tx protocol names alphabetically with letter headers and a touchable side index, and opens
 * a detail or add screen from the list. onActivityCreated opens the database and starts loader 19.
 * onCreateLoader refills a temp table in a transaction and returns a CursorLoader, and
 * populateList turns its rows into entries that buildIndexedList groups into headers and rows,
 * recording each section for buildSideIndex and scrollToTouchedIndex. Selection, navigation titles
 * and the pendingRefresh flag live in static AppState fields shared with other screens. onResume
 * consumes pendingRefresh to clear the selection before reloading. The database is closed in
 * onPause and reopened in onResume before any loader restart.
 */
package com.drasalin.tcmaid.search3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.AppState;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.dialogs.TxProtocolFragment;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.SearchListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class TxProtocolListFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask11): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchScope = true;
    boolean searching;
    androidx.fragment.app.Fragment searchFragment;

	// GUI
	boolean enabled = true;
	/**
	 * Always false, the inverse of enabled; the two stand in for true and false when setting
	 * loading and AppState.pendingRefresh.
	 */
	boolean disabled = !enabled;
	private final String tableName = "t_txprotocol";
	private final String idColumn = "_id";
	private final String nameColumn = "name";
	/**
	 * Passed to the CursorLoader as its sort order, so rows arrive ordered by name;
	 * buildIndexedList starts a new header whenever the first letter changes, so unsorted rows
	 * would repeat headers.
	 */
	private final String sortColumn = "name";
	/**
	 * Scroll state written by onSaveInstanceState and read by restoreListState; populateList
	 * reapplies listState after every load, not only the first.
	 */
	private Parcelable listState = null;
	int listPosition = 0;
	int itemPosition = 0; // top offset of the first visible item

	// Fragments
	Fragment returnFragment = null;

	// Save fields
	private static String LIST_QUERY = "SELECT _id, name FROM txprotocol";
	/**
	 * Both are reset in onCreateLoader and onResume and passed to the CursorLoader; a null
	 * selection means every row of the provider.
	 */
	private String selection;
	private String[] selectionArgs;
	/**
	 * Set only by initCursorLoader; a loader built by restartCursorLoader before that gets a null
	 * projection, which asks the provider for all columns.
	 */
	private String[] projection;

	// Views
	View rootView;
	ListView listView;

	// Attach objects
	private SQLiteDatabase database;
	/**
	 * Created only when openDatabase succeeds; ensureDatabase treats null as a failed open and
	 * retries, and onCreateLoader passes it to buildCombinedQuery.
	 */
	AppSettings tableManager = null;

	// Cursors
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

	// Handlers
	private boolean loading;
	/**
	 * Every click is stored here before the comparison, so a burst of taps less than 750 ms apart
	 * keeps being ignored until there is a 750 ms gap; starting at 0 lets the first click through.
	 */
	private long lastClickTime = 0;
	@Override
	public void onLoadFinished(Loader<Cursor> objectLoader, Cursor data) {
		// All work happens in populateList, which also handles a null or closed cursor.
		populateList(objectLoader, data);
	}

	public void scrollToTouchedIndex() {
		sideIndexHeight = ((LinearLayout) rootView.findViewById(R.id.sideIndex)).getHeight();
		// Splits the strip height evenly over all index entries, even when buildSideIndex drew
		// fewer labels. Example: a 400 px strip with 20 entries gives 20 px cells, so a touch at y
		// = 130 gives index 6.
		double cell = (double) (sideIndexHeight) / indexCount;
		int index = (int) (lastTouchY / cell);
		// A touch below the last cell gives an index past the end and is ignored.
		if (index < indexEntries.size()) {
			Object[] entry = indexEntries.get(index);
			// entry[0] is the upper-cased header label; indexMap turns it into the list row of
			// that header, so the list jumps to the section's header.
			int position = indexMap.get(entry[0]);
			listView.setSelection(position);
		}
	}

	public void buildSideIndex() {
		try {
			LinearLayout sideIndex = rootView.findViewById(R.id.sideIndex);
			sideIndex.removeAllViews();
			// indexCount keeps the full number of sections, which scrollToTouchedIndex divides by;
			// with no sections the strip stays empty and no new touch listener is set.
			indexCount = indexEntries.size();
			if (indexCount < 1) {
				return;
			}
			// Allows about 20 px per label, halving the section count until it fits. Example: a
			// 300 px strip allows 15, so 26 sections halve to 13, step is 26 / 13 = 2, and labels
			// are drawn for sections 1, 3, 5 and so on up to 25.
			int max = (int) Math.floor(sideIndex.getHeight() / 20);
			int partitions = indexCount;
			while (partitions > max) {
				partitions = partitions / 2;
			}
			// step is an integer quotient widened to double; if the strip has no height yet, max
			// is 0, partitions halves down to 0 and step falls back to 1, so every section gets a
			// label.
			double step = (partitions > 0) ? indexCount / partitions : 1;
			for (double i = 1; i <= indexCount; i += step) {
				String label = indexEntries.get((int) i - 1)[0].toString();
				TextView indexItem = new TextView(getActivity());
				indexItem.setText(label);
				indexItem.setGravity(Gravity.CENTER);
				indexItem.setTextSize(15);
				// Weight 1 gives each label an equal share of the strip height.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				indexItem.setLayoutParams(params);
				sideIndex.addView(indexItem);
			}
			// dummy call to get the size of the sideIndex
			sideIndexHeight = sideIndex.getHeight();
			// Set again on every rebuild; it routes touches back to scrollToTouchedIndex.
			sideIndex.setOnTouchListener(new TxProtocolTouchListener(this));
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	@SuppressWarnings("SameParameterValue")
	protected void buildIndexedList() {
		// Both index structures are rebuilt from scratch on each load.
		indexEntries.clear();
		indexMap.clear();
		List<ListItem> sectionedItems = new ArrayList<>();
		String currentHeader = null;
		int indexCounter = 0;
		// Matches exactly one digit, so with rank 1 every name starting with a digit goes under
		// '#'.
		Pattern numericalPattern = Pattern.compile( "[0-9]" );
		if (entries.size() > 0) {
			for (int i = 0; i < entries.size(); i++) {
				PointCategory item = entries.get(i);
				String text = item.getName();
				String desc = item.getDesc();
				int rank = item.getRank();
				int id = item.getId();
				int points = item.getPoints();
				// Names that are null or empty, shorter than rank, or have a negative rank are
				// skipped and get no row.
				if (text == null || text.length() == 0)
					continue;
				if (text.length() < rank)
					continue;
				if (rank < 0)
					continue;

				// ======== make first letter from user text a section header ========
				String txt;
				// rank is the header length; populateList always sets it to 1, so the header is
				// the first character.
				String firstLetter = text.substring(0, rank);

				if ( numericalPattern.matcher(firstLetter).matches() ) { txt = "#"; }

				// phew, not a string of numbers, we can continue
				else { txt = firstLetter; }

				// place each entry in the specific header group
				if ((currentHeader != null) && !txt.equals(currentHeader)) {
					int sectionCounter = sectionedItems.size() - 1;
					Object[] indexItem = { currentHeader.toUpperCase(Locale.UK), indexCounter, sectionCounter };
					indexEntries.add(indexItem);
					indexCounter = sectionCounter + 1;
				}
				// Headers are compared case-sensitively while index keys are upper-cased, so 'a'
				// and 'A' make two header rows that share key A, and the later one wins in
				// indexMap.
				if (!txt.equals(currentHeader)) {
					currentHeader = txt;
					sectionedItems.add(new TextItem(currentHeader));
					// Maps the upper-cased label to the header's own row, which equals
					// indexCounter at this point.
					indexMap.put(currentHeader.toUpperCase(Locale.UK), indexCounter);
				}

				// ----------------------------------------
				// place each entry under its Group Header
				// ----------------------------------------
				sectionedItems.add(new ResultEntry(text, desc, id, points));
			}
		}
		// Closes the last open section, which the loop never closes itself.
		if (currentHeader != null) { // add a header if we have at least one
			int sectionCounter = sectionedItems.size() - 1;
			Object[] indexItem = { currentHeader.toUpperCase(Locale.UK), indexCounter, sectionCounter };
			indexEntries.add(indexItem);
		}

		// Rebinding the adapter resets the scroll position; populateList reapplies saved state
		// afterwards.
		adapter.setItems(sectionedItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Runs only after indexEntries is complete, since the side index labels are taken from it.
		buildSideIndex();
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		long currentTime = System.currentTimeMillis();
		long savedTime = lastClickTime;
		lastClickTime = currentTime;
		long diff = currentTime - savedTime;
		if (diff < 750) {
			return;
		}
		TextView textView = view.findViewById(R.id.textView1);
		int i = position;
		String name = textView.getText().toString();
		// The row's tag holds the record id; a negative tag is ignored.
		Integer entryId = (Integer) textView.getTag();
		if (entryId < 0) {
			return;
		} else {
			// Converts the list position, which counts header rows, into an index into entries; if
			// no entry has this id, i keeps the raw list position.
			for (int index = 0; index < entries.size(); index++) {
				if (entries.get(index).getId() == entryId) {
					i = index;
					break;
				}
			}
		}

		Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", entryId, i));

		if (i < 0) {
			return;
		}

		// onResume pops this title when pendingRefresh is set.
		AppState.navigationStack.addFirst(AppState.currentTitle());
		if (AppUtils.debugLog) Log.d("TPL:onClick()", "position = " + Integer.toString(i) + ", id = " + Long.toString(entryId));
		// The same selection string goes into AppState here and into the primarykeys preferences
		// under sitxp3 below, as addProtocol also does.
		AppState.txProtocolSelection = "main.txprotocol._id=" + Integer.toString(entryId);
		AppState.currentRecordId = entryId;
		AppState.currentIndex = i;	// crucial to know this field in the detail screen
		// Pushes under the same key that requestExit pops and onResume processes.
		SelectionStackHelper.pushSelectionArguments(-2147483626);
		@SuppressWarnings("unused") FragmentActivity unused = getActivity();
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
		editor.putString("sitxp3", AppState.txProtocolSelection);
		editor.apply();
		// Back returns to this list, whose onResume restarts the loader unless a load is still
		// running.
		getFragmentManager().beginTransaction().replace(R.id.base_layout,
				new SearchListFragment(), "TxProtocolDetail").addToBackStack(null).commit();
	}

	/**
	 * Rows of the last load with non-empty names, in cursor order; read by buildIndexedList and
	 * searched by id in onItemClick.
	 */
	ArrayList<PointCategory> entries = new ArrayList<>();
	private ResultAdapter adapter = new ResultAdapter();
	/**
	 * One Object[] {upper-cased label, header row, last row} per section, in list order.
	 */
	private List<Object[]> indexEntries = new ArrayList<>();
	/**
	 * Upper-cased section label to the list row of its header.
	 */
	private HashMap<String, Integer> indexMap = new HashMap<>();
	/**
	 * Number of sections at the last buildSideIndex; scrollToTouchedIndex divides the strip height
	 * by it.
	 */
	private int indexCount;
	private int sideIndexHeight;
	/**
	 * Static, so TxProtocolTouchListener writes it and every instance of this fragment shares it.
	 */
	static float lastTouchX;
	static float lastTouchY;
	/**
	 * Static reference set by showSearchDialog.
	 */
	static TxProtocolListFragment activeInstance;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("WrongViewCast")
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		if (savedInstanceState != null) {
			AppUtils.applyBundleFlags(savedInstanceState, 16384);
		}

		try {
			// Only portrait and reverse portrait are applied; any other stored preference leaves
			// the orientation as it is.
			if (AppState.orientationLocked) {
				int orientation = AppUtils.getOrientationPreference(getActivity(), 1);
				if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}

			rootView = inflater.inflate(R.layout.list_alphabet, container, false);
			listView = rootView.findViewById(R.id.programsList);
			listView.setDivider(null);
			// rawCheckEnabled starts false, so the row dump normally does not run.
			if (rawCheckEnabled) runRawCheck();
		} catch (Exception e) {
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(e);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			final AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage( getString( R.string.area_list_exception ) );
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new ExitDialogListener(this));
			alertDialog.show();
		}
		return rootView;
	}

	/**
	 * The callback that is invoked after the view's hierarchy is created
	 * @param savedInstanceState of the activity
	 */
	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored before the loader starts, so onCreateLoader sees the selection fields from
			// the bundle.
			restoreListState(savedInstanceState);
		}
		openDatabase();
		// Retries the open if openDatabase failed and left tableManager null.
		ensureDatabase();
		// Set before initCursorLoader, which hands this field to the LoaderManager.
		loaderCallbacks = this;

		// initCursorLoader sets loading, which keeps onResume from restarting the same loader.
		// When pendingRefresh is set, the first load is left to onResume, after it has cleared the
		// selection.
		if (!AppState.pendingRefresh) {
			initCursorLoader();
		}
	}

	// --------------------------------------------------------------------------------------------
	// Screen rotation event
	// --------------------------------------------------------------------------------------------

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int newOrientation = newConfig.orientation;
		}
	}
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items other sources put in the menu, so only add_menu's items show.
		menu.clear();
		inflater.inflate(R.menu.add_menu, menu);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Take appropriate action for each action item click
		switch (item.getItemId()) {
			case R.id.search:
				showSearchDialog();
				return true;
			case R.id.menu_add:
				addProtocol();
				return true;
			case R.id.jump_home:
				jumpHome();
				return true;
			case android.R.id.home:
				// exiting keeps a second tap from popping the selection arguments again before the
				// activity is gone.
				if (!exiting) {
					exiting = true;
					requestExit();
					getActivity().finish();
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	private void jumpHome() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	private void ensureDatabase() {
		// reopen the database if the table manager was lost
		if (tableManager == null) {
			closeDatabase();
			openDatabase();
		}
	}

	/**
	 * This method is invoked by the menu item <NEW>
	*/
	protected void addProtocol() {
		FragmentActivity activity = getActivity();
		activity = getActivity();
		// Saves the selection under sitxp3 and pushes the title and selection arguments, as
		// onItemClick does. It then closes the database before the add screen replaces this list;
		// onResume reopens it on return.
		SharedPreferences.Editor editor = activity.getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
		editor.putString("sitxp3", AppState.txProtocolSelection);
		editor.apply();
		AppState.navigationStack.addFirst(AppState.currentTitle());
		SelectionStackHelper.pushSelectionArguments(-2147483626);
		closeDatabase();
		getFragmentManager().beginTransaction().replace(R.id.base_layout,
				new TxProtocolFragment(), "TxProtocolAdd").addToBackStack(null).commit();
	}

	// ================================================================================
	// Save & Restore list state
	// ================================================================================

	@Override public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		try {
			// The local copy lets the null check cover a state save that comes before onCreateView
			// set listView.
			ListView listView = this.listView;
			if ( listView != null ) {
				listState = listView.onSaveInstanceState();
				savedInstanceState.putParcelable("listState", listState);

				listPosition = listView.getFirstVisiblePosition();
				savedInstanceState.putInt("listPosition", listPosition);

				View item = listView.getChildAt(0);
				// Top of the first visible row: negative when it is partly scrolled off, 0 when
				// the list has no children.
				itemPosition = item != null ? item.getTop() : 0;
				savedInstanceState.putInt("itemPosition", itemPosition);
			}
		} catch(Exception e) {
			// ignored
	    }
	}
	private void restoreListState(Bundle savedInstanceState) {
		AppUtils.applyBundleFlags(savedInstanceState, 16384);
		if (savedInstanceState != null) {
			listState = savedInstanceState.getParcelable("listState");
			listPosition = savedInstanceState.getInt("listPosition");
			itemPosition = savedInstanceState.getInt("itemPosition");

			// sitxp7, sitxp5 and sitxp4 are read only when present, but sitxp3 is read
			// unconditionally; Bundle.getString returns null for a missing key, so a bundle
			// without it clears AppState.txProtocolSelection.
			if (savedInstanceState.containsKey("sitxp7")) AppState.txProtocolState = savedInstanceState.getInt("sitxp7");
			if (savedInstanceState.containsKey("sitxp5")) AppState.txProtocolQuery = savedInstanceState.getString("sitxp5");
			AppState.txProtocolSelection = savedInstanceState.getString("sitxp3");
			if (savedInstanceState.containsKey("sitxp4")) AppState.txProtocolSelectionArgs = savedInstanceState.getStringArray("sitxp4");
		}
	}

	// ================================================================================
	// Pause, stop and resume methods
	// ================================================================================

	@Override public void onPause() {
		super.onPause();
		// The database is closed on every pause; onResume reopens it.
		FragmentBaseClass.activityPaused();
		closeDatabase();
	}

	@Override public void onStop() {
		super.onStop();
	}

	private boolean resumedFromBackground = false;
	@Override public void onResume() {

		super.onResume();
		// closeDatabase usually leaves the field set, so isOpen catches a handle closed during
		// onPause.
		if (database == null || !database.isOpen()) {
			openDatabase();
		}

		// A return from background skips the loader restart once, below.
		if (FragmentBaseClass.wasInBackground) {
			resumedFromBackground = true;
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.activityResumed();
		setHasOptionsMenu(true);
		if (AppState.restartRequired) {
			// Restarts the host activity from its own intent. The flag is cleared afterwards so
			// the new instance does not restart again, and the rest of this method still runs.
			startActivity(getActivity().getIntent());
			getActivity().finish();
			AppState.restartRequired = false;
		}
		try {
			if (AppState.pendingRefresh) {
				// Consumes the flag set by requestExit: it pops the title pushed by onItemClick or
				// addProtocol and clears the selection, so the next load reads every row.
				AppState.pendingRefresh = disabled;
				if (AppState.navigationStack.size() > 0)
					AppState.navigationStack.removeFirst();
				AppState.txProtocolSelection = null;
				selection = null;
				selectionArgs = null;
				if (AppUtils.refreshOnReturn) {
					AppState.hashFlags = 16384;
					SelectionStackHelper.processTopSelectionArguments(-2147483626);
					if (AppUtils.verboseLog) Log.d("TPL:onResume()", AppState.txProtocolQuery);
				}
			}
			// Falls back to a fixed title when the navigation stack gives none.
			AppState.screenTitle = AppState.currentTitle();
			if (AppState.screenTitle != null) {
				getActivity().setTitle(AppState.screenTitle);
			} else {
				getActivity().setTitle("Tx Protocol");
			}
			// The restart reruns onCreateLoader, so the temp table is rebuilt on each normal
			// resume.
			if (!resumedFromBackground) {
				if (!loading) {
					restartCursorLoader();
				}
			} else {
				resumedFromBackground = false;
			}
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} catch (Exception e) {
			String errorMessage = e.getMessage();
			if (errorMessage == null) {
				errorMessage = e.toString() + "\n" + Log.getStackTraceString(e);
			}
			Crashlytics.getInstance().core.setString("myVariable", errorMessage);
			Crashlytics.getInstance().core.logException(e);
		}
	}

	@Override public void onDestroy() {
		super.onDestroy();
		try {
			AppState.txProtocolSelection = null;
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		}
		closeDatabase();
		try {
			// rootView is null if onCreateView failed; the exception is printed and teardown goes
			// on.
			AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Logs the rows returned by the list query
	 */
	private void runRawCheck() {
		SQLiteCursor cursor = null;

		try {
			// Column 0 is read as id and column 1 as name, matching LIST_QUERY's order; rows are
			// logged only when debugLog is on.
			cursor = (SQLiteCursor) database.rawQuery(LIST_QUERY, null);
			int cnt = cursor.getCount();
			if (AppUtils.debugLog) Log.d("TPL:doRawCheck()", "query count = " + Integer.toString(cnt));
			if (AppUtils.debugLog) Log.d("TPL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(1);
					int id = cursor.getInt(0);
					if (AppUtils.debugLog) Log.d("TPL:doRawCheck()", Integer.toString(id) + " - " + name);
				} while (cursor.moveToNext());
			}
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} finally {
			// Closed in finally, so a query error does not leave the cursor open.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	boolean rawCheckEnabled = false;
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 is the code ExitDialogListener also sets, so a child started with request 1350
		// that exits this way closes this activity with the same code.
		if (requestCode == 1350) {
			if (resultCode == 2) {	// This is the 'disabled' statement in the button onClick()
				getActivity().setResult(2);
				getActivity().finish();
			}
		}
	}

	// ================================================================================
	// Database
	// ================================================================================
	private void closeDatabase() {
		try {
			// SQL errors are logged and keep the field; any other error nulls database so that
			// onResume reopens it.
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} catch (Exception e) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}
	private void openDatabase() {
		try {
			// tableManager is replaced only on success, so a failed open leaves it as it was, null
			// on the first try.
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			tableManager = new AppSettings();
			tableManager.setDatabase(database);
		} catch (SQLException sqle) {
			// The dialog cannot be cancelled; its OK button goes to NoOpPrimaryClickListener.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			final AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
			Crashlytics.getInstance().core.setString("myVariable", sqle.getLocalizedMessage());
			Crashlytics.getInstance().core.setString("reason", "Unable to open database");
			Crashlytics.getInstance().core.logException(sqle);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NoOpPrimaryClickListener(this));
			alertDialog.show();
		}
	}

	// ================================================================================
	// Finish and exit method
	// ================================================================================
	private boolean exiting = false;
	private void requestExit() {
		// Tells the screen resumed next to pop its title and clear its selection, and pops the
		// selection arguments pushed under the same key by onItemClick and addProtocol.
		AppState.pendingRefresh = enabled;
		SelectionStackHelper.popSelectionArguments(-2147483626);
	}
	
	// ================================================================================
	// Cursor loader
	// ================================================================================
	private void initCursorLoader() {
		// Fixes the columns the loader returns: id first, name second, as populateList reads them.
		projection = new String[] { idColumn, nameColumn };
		// loading stays true until populateList or onLoaderReset clears it; while it is set,
		// onResume skips restarting the loader.
		loading = enabled;
		// initLoader reuses an existing loader with id 19 without calling onCreateLoader, and
		// forceLoad makes it query again. The manager belongs to the activity, so the id is shared
		// with other fragments in that activity.
		LoaderManager.getInstance(getActivity()).initLoader(19, null, loaderCallbacks).forceLoad();
	}
	private void restartCursorLoader() {
		loading = enabled;
		// restartLoader drops the old loader and calls onCreateLoader again, so the temp table is
		// refilled.
		LoaderManager.getInstance(getActivity()).restartLoader(19, null, loaderCallbacks).forceLoad();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Delete, insert and de-duplicate commit together; if any of them throws, endTransaction
		// rolls back and the temp table keeps its earlier rows.
		database.beginTransaction();
		try {
			if (AppUtils.debugLog) Log.d("TPL:createCursor()", "Inserting into " + tableName);
			// The combined query is built once and kept in AppState, so later loads reuse it until
			// it is cleared.
			if (AppState.txProtocolQuery == null) AppState.txProtocolQuery = TxProtocolQueries.buildCombinedQuery(tableManager);
			database.execSQL(TxProtocolQueries.deleteAllTempRecords());
			database.execSQL(TxProtocolQueries.buildInsertQuery(AppState.txProtocolQuery));
			database.execSQL(TxProtocolQueries.deleteDuplicateRows()); // just in case
			database.setTransactionSuccessful();
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} finally {
			database.endTransaction();
		}
		selection = null;
		selectionArgs = null;	// All common, set it to null
		// A saved selection is used only when isStaleSelection says so; the selection then becomes
		// _id with the saved arguments. Otherwise the loader reads every row.
		if (AppState.txProtocolSelection != null) {
			if (AppUtils.isStaleSelection(AppState.txProtocolSelection, AppState.txProtocolSelectionArgs, AppState.txProtocolQuery)) {
				AppState.txProtocolSelection = "_id";
				selection = AppState.txProtocolSelection;
				selectionArgs = AppState.txProtocolSelectionArgs;
			}
		}
		// Rows come from the provider at userDbUri, sorted by name.
		return new CursorLoader(getActivity(),
				TxProtocolQueries.userDbUri,
				projection,
				selection,
				selectionArgs,
				sortColumn);
	}
	
	public void populateList(Loader<Cursor> loader, Cursor data) {
		// A null or closed cursor returns before loading is cleared, so onResume keeps skipping
		// restarts until a later load or onLoaderReset.
		if (data == null) {
			return;
		} else if (data.isClosed()) {
			return;
		}
		Cursor cursor = data;
		int count = 0;  // Make a quick check to see if our cursor had anything in it...
		try {
			count = cursor.getCount();
			if (AppUtils.debugLog) Log.d("TPL:createCursor()", "query count = " + Integer.toString(count));
			// selectionList is replaced, not cleared, so earlier holders of the old list keep it.
			AppState.selectionList = new ArrayList<>();
			entries.clear();
			int id;
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getInt(0);
					// Ids are recorded before the empty-name check, so selectionList can hold more
					// items than entries and their indexes can differ.
					AppState.selectionList.add(id);
					PointCategory category = new PointCategory();
					category.setRank(1);
					category.setId(id);
					category.setName(TextHelper.quoteFilter(cursor.getString(1)));
					// Every entry gets Color.BLACK in its points field.
					category.setPoints(Color.BLACK);
					if (category.getName().length() > 0) {
						entries.add(category);
					}
				} while (cursor.moveToNext());
			}
			// Called even when the cursor is empty, so the list and side index are emptied.
			buildIndexedList();
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		}
		loading = disabled;
		listView.invalidate();
		// count is the row count before empty names are dropped, so a result whose names are all
		// empty shows neither rows nor this message.
		if (count == 0) {
			showEmptyMessage("< No Entries For This Category >");
		}
		if (listState != null) {
			listView.onRestoreInstanceState(listState);
		}
		// Runs 200 ms later on the UI thread, after the adapter set in buildIndexedList.
		listView.postDelayed(new RestoreSelectionRunnable2(this), 200);
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> objectLoader) {
		// Clears loading so onResume may restart the loader.
		loading = disabled;
	}

	/**
	 * Shows the message in place of the list while the list is empty.
	 */
	private void showEmptyMessage(String message) {
		TextView tv = new TextView(getActivity());
		tv.setText(message);
		tv.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.setMargins(5,15,0,0);
		params.gravity = Gravity.CENTER;
		tv.setLayoutParams(params);
		tv.setGravity( Gravity.CENTER );
		LinearLayout layout = rootView.findViewById(R.id.RootView);
			// Any earlier empty view is removed from RootView first, so repeated empty loads show
			// one message.
			if (listView.getEmptyView() != null) {
				layout.removeView(listView.getEmptyView());
			}
			layout.addView(tv);
			listView.setEmptyView(tv);
	}
	
	// ================================================================================
	// Search dialog method
	// ================================================================================
	public void showSearchDialog() {
		activeInstance = this;
		String title = "Search";
        String message = "Enter search phrase then click on Search.";
		SearchDialogFragment7 searchDialog = SearchDialogFragment7.newInstance(title, message);
		// commitAllowingStateLoss lets this commit even after state is saved; the dialog is then
		// not restored after recreation.
		getFragmentManager().beginTransaction().add(searchDialog, "dialog").commitAllowingStateLoss();
	}

	/**
	 * A call while isSearching is set is dropped without notice. This method clears the flag
	 * only when the text is invalid; on the valid path SearchTask11 clears it when done.
	 */
	public void startSearch(String searchText) {
		if (searchText.length() > 0) {
			if (!AppState.isSearching) {	// Search in progress?
				AppState.isSearching = true;
				// The cleaned text, not the raw input, is stored, validated and passed to
				// SearchTask11.
				AppState.searchText = AppUtils.cleanSearchText(searchText);
				if (!AppUtils.isValidSearchText(AppState.searchText)) {	// Is search valid?
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
					final AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.setTitle("Attention:");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new NoOpSecondaryClickListener(this));
					alertDialog.show();
					AppState.isSearching = false;
				} else {	/* Proceed to search Database and return result using this technique */
					SearchTask11 search = new SearchTask11(this, this);
					search.execute(AppState.searchText);
				}
			}
		} else {
			// Empty text shows an alert with search_category, and isSearching is not touched on
			// this path.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			final AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getActivity().getString(R.string.search_category));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new NoOpTertiaryClickListener(this));
			alertDialog.show();
		}
	}
	
	@SuppressWarnings("EmptyMethod") public void onSearchDismissed() {
		;
	}

}
