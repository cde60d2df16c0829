/*
 * Shows auricular points as an alphabetical list split into one-character sections, with a side
 * index of section labels, and starts searches, sort and display changes, the add screen and point
 * details from it. onActivityCreated opens the database, loads settings and starts loader 2;
 * onCreateLoader fills a temporary table from MainFragment2.auricularQuery and returns a
 * CursorLoader over it; populateList turns the rows into entries, rebuildList groups them into
 * header and entry items, and buildSideIndex draws the labels. Most cross-screen state lives in
 * static MainFragment2 fields (query, last search text, path stack, flags), which refreshResults,
 * onResume, onItemClick and openAddScreen rewrite before restarting the loader or replacing this
 * fragment. The database is closed in onPause and reopened in onResume or before rows are read.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.GestureDetector;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.dialogs.AuricularAddFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.AuricularDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Lists auricular points alphabetically with a side index and supports searching them.
 */
public class AuricularListFragment2 extends Fragment implements
		AdapterView.OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask12): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchTab = true;
    boolean searching;
    androidx.fragment.app.Fragment resultsFragment;
	Fragment parentFragment;
	/**
	 * Built in onCreateView with a ScrollGestureListener bound to this fragment.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Pixel height of the side index layout; it is read again from the view just before
	 * selectSectionAtTouch divides by it.
	 */
	private int sideIndexHeight;
	/**
	 * Equals sections.size() after buildSideIndex and is the divisor for the per-section slice
	 * height in selectSectionAtTouch, even when fewer labels are drawn.
	 */
	private int sideIndexCount;
	/**
	 * Static, so every instance shares them; selectSectionAtTouch reads lastTouchY as the vertical
	 * offset of the touch within the side index.
	 */
	static float lastTouchX, lastTouchY;

	/**
	 * Name of the temporary table that onCreateLoader creates and fills on each load.
	 */
	private final String tableName = "t_auricular";
	private final String idColumn = "_id";
	private final String pointColumn = "point";
	private final String labelColumn = pointColumn;
	/**
	 * Read only by logRawQuery.
	 */
	static private String pointQuery = "SELECT _id, point FROM auricular";

	// General
	static AuricularListFragment2 activeListFragment;
	/**
	 * Handle from the shared DatabaseManager; closeDatabase does not null it on success, so
	 * callers test both null and isOpen() before use.
	 */
	private SQLiteDatabase database;
	/**
	 * Set to this in onActivityCreated; initLoader and restartLoader pass it to the LoaderManager,
	 * so it must be set before either runs.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	View rootView;
	/**
	 * True from initLoader or restartLoader until populateList or onLoaderReset; refreshResults
	 * and onResume skip a restart while it is set.
	 */
	private boolean loading;
	/**
	 * Assigned only in initLoader, so a later restartLoader reuses the projection from the first
	 * init.
	 */
	private String[] projection;
	/**
	 * Selection and arguments handed to the CursorLoader; both null means every row of the
	 * temporary table is returned.
	 */
	private String searchColumn;
	private String[] searchArgs;

	// Settings
	AppSettings settings;
	/**
	 * Result of AppSettings.countLanguages; the language menu and the count passed to the language
	 * dialog depend on it being above zero.
	 */
	private int languageCount;
	private long lastClickTime;

	// Switches & Flags
	boolean enabled = true;
	/**
	 * Always false; the flags below use it as a plain false value.
	 */
	boolean disabled = !enabled;
	/**
	 * sortEnabled, colorEnabled and rememberPosition start false and are overwritten by
	 * loadSettings; rawCheckEnabled is not assigned in this class apart from its initializer.
	 */
	private boolean sortEnabled = disabled;
	protected boolean colorEnabled = disabled;
	private boolean rememberPosition = disabled;
	boolean rawCheckEnabled = disabled;

	// Index and Views
	ListView listView;

	/**
	 * Saved in onSaveInstanceState and read back in restoreState; listState is reapplied after
	 * each load, and listPosition is also updated on click when rememberPosition is on.
	 */
	private Parcelable listState = null;
	int listPosition = 0;
	int itemPosition = 0;

	/**
	 * Rows of the latest load whose cleaned name is not empty, in cursor order (sorted by the
	 * point column); onItemClick searches it by id.
	 */
	private ArrayList<PointCategory> entries = new ArrayList<PointCategory>();
	private ResultAdapter adapter = new ResultAdapter();
	/**
	 * Each element is {upper-case label, index of the section header, index of its last entry},
	 * counted in adapter positions that include header rows.
	 */
	private List<Object[]> sections = new ArrayList<Object[]>(); // Used for list view
	/**
	 * Maps an upper-case section label to the adapter position of that section's header row;
	 * selectSectionAtTouch scrolls to it.
	 */
	private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>(); // Used
																						// for
																						// list
																						// view
	private boolean exiting = disabled;

	/**
	 * Set in onResume when the splash timer is still running, which makes that resume skip one
	 * reload.
	 */
	private boolean resumedFromBackground = disabled;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// All loader results go through populateList, which also clears the loading flag.
		populateList(loader, cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clearing the flag lets the next refreshResults or onResume restart the loader.
		loading = disabled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			AppUtils.restoreSavedState(savedInstanceState, 4);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (savedInstanceState != null) {
			AppUtils.restoreSavedState(savedInstanceState, 1);
		}

		try {
			// Orientation is forced only once the data is ready, and only for portrait or reverse
			// portrait; any other setting leaves the activity's orientation unchanged.
			if (MainFragment2.isDataReady) {
				int choice = AppUtils.getOrientationSetting(getActivity(), 1);
				if (choice == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (choice == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}

			// The layout must provide programsList, sideIndex and RootView, which later methods
			// look up by id.
			rootView = inflater.inflate(R.layout.list_alphabet_w_language, container, false);
			gestureDetector = new GestureDetector(getActivity(), new ScrollGestureListener(this));

			listView = (ListView) rootView.findViewById(R.id.programsList);
			listView.setDivider(null);

			if (rawCheckEnabled) {
				logRawQuery();
			}
		} catch (Exception e) {
			// On any failure the exception is logged and a non-cancelable alert with
			// ErrorDialogListener is shown; rootView is returned as is, so it is null if inflation
			// itself failed.
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(e);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog alert = builder.create();
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage(getString(R.string.area_list_exception));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ErrorDialogListener(this));
			alert.show();
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			// Restoring first puts the saved query and search text back into MainFragment2 before
			// the first load reads them.
			restoreState(savedInstanceState);
		}

		openDatabase();
		loadSettings();
		loaderCallbacks = this;
		// While a refresh is pending no loader is started here; onResume clears the flag and
		// restarts the loader instead.
		if (!MainFragment2.pendingRefresh) {
			initLoader();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = newConfig.orientation;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// When results are shown and the add menu is not hidden, the plain add menu stays as
		// inflated; otherwise the language menu is used only with favorites shown, at least one
		// language and search off, and the flags then hide the add item, or the add and search
		// items.
		menu.clear();
		if (MainFragment2.resultsShown && !MainFragment2.hideAddMenu) {
			inflater.inflate(R.menu.add_menu, menu);
		} else {
			if (MainFragment2.favoritesShown && languageCount > 0 && !MainFragment2.searchEnabled) {
				inflater.inflate(R.menu.lang_add_menu, menu);
			} else {
				inflater.inflate(R.menu.add_menu, menu);
			}

			if (MainFragment2.hideAddMenu) {
				menu.findItem(R.id.menu_add).setEnabled(disabled);
				menu.findItem(R.id.menu_add).setVisible(disabled);
			} else if (MainFragment2.searchEnabled) {
				menu.findItem(R.id.menu_add).setEnabled(disabled);
				menu.findItem(R.id.menu_add).setVisible(disabled);
				menu.findItem(R.id.search).setEnabled(disabled);
				menu.findItem(R.id.search).setVisible(disabled);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// The back button up arrow top left was clicked
			if (!exiting) {
				// The flag makes repeated taps finish the activity once; setExitFlag marks a
				// pending refresh and pops this screen's selection arguments first.
				exiting = true;
				setExitFlag();
				getActivity().finish();
			}
			return true;
		case R.id.menu_add:
			openAddScreen();
			return true;
		case R.id.jump_home:
			popBackStack();
			return true;
		case R.id.search:
			showSearchDialog();
			return true;
		case R.id.menu_refresh:
			showLanguageDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void popBackStack() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the root of the
		// back stack.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	private void loadSettings() {

		if (settings == null) {
			// openDatabase is what creates and loads settings, so a missing settings object is
			// rebuilt by reopening.
			closeDatabase();
			openDatabase();
		}

		languageCount = AppSettings.countLanguages(settings.getShowKoreanPointList());
		sortEnabled = settings.getSortEnabled();
		colorEnabled = settings.getColorEnabled();
		rememberPosition = settings.getRememberPosition();
	}

	protected void openAddScreen() {

		// Stores the current search text under the same siaur5 key that onSaveInstanceState uses,
		// so it survives beyond this fragment.
		getActivity()
				.getSharedPreferences("primarykeys", Context.MODE_PRIVATE)
				.edit()
				.putString("siaur5", MainFragment2.lastSearchText)
				.apply();

		// Current path and selection arguments are pushed so returning from the add screen can
		// restore them; the database is closed because this fragment is being replaced.
		MainFragment2.pathStack.addFirst(MainFragment2.buildPath());
		SelectionStackHelper.pushSelectionArguments(-2147483641);

		closeDatabase();

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.base_layout, new AuricularAddFragment(),
						"AuricularAdd")
				.addToBackStack(null)
				.commit();
	}

	protected void showLanguageDialog() {
		FragmentTransaction
				ft = getFragmentManager()
				.beginTransaction();
		Fragment prev = getFragmentManager()
				.findFragmentByTag("language");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// The static reference is set before the dialog opens so other classes can reach this
		// instance.
		activeListFragment = this;
		// The dialog receives a language count of 0 unless favorites are shown.
		int languageCountParm = MainFragment2.favoritesShown ? languageCount : 0;
		FavoritesChoiceDialog.newInstance("Display ...", languageCountParm,
				sortEnabled)
				.show(getFragmentManager()
						.beginTransaction(), "language");
	}

	public void refreshResults(int refreshCat) {
		// The page counts as a search-results page only when the activity title contains that
		// text.
		boolean isActivePage = getActivity().getTitle().toString().contains("Results for Auricular");
		// The value 0 is automatically sent when dialogue is cancelled
		if (refreshCat == 0) {
			// A cancelled dialog (0) toggles sorting; any other category keeps the current value,
			// and the value is saved either way.
			sortEnabled = !sortEnabled;
		}
		this.settings.saveSortEnabled(sortEnabled, database);

		if (isActivePage) {
			// The live category and match mode are saved here, temporarily replaced by the saved
			// ones when a saved category exists (not -1), and put back after the query is built.
			int storedSelectionCategory = MainFragment2.selectionCategory;
			boolean storedMatchMode = MainFragment2.searchMatchMode;
			if (MainFragment2.savedSelectionCategory != -1) {
				MainFragment2.selectionCategory = MainFragment2.savedSelectionCategory;
				MainFragment2.searchMatchMode = MainFragment2.savedSearchMatchMode;
			}
			MainFragment2.buildSelection(settings.getSearchOptions(),
					AuricularQueries.mainSearchFields(),
					AuricularQueries.auxSearchFields(),
					AuricularQueries.searchTableNames(),
					database);
			// When either field list is empty the existing query is kept unchanged.
			if (MainFragment2.mainSearchFields.length() > 0 && MainFragment2.auxSearchFields.length() > 0) {
				if (MainFragment2.selectionCategory == 2) {
					String languageList = "";
					if (MainFragment2.mainSearchFields.contains("main.auricular.pointcat")) {
						// Each comma-separated term is trimmed, single quotes are doubled unless
						// already doubled, and the lower-cased term adds one OR clause per listed
						// category it contains. Example: "NADA, Weight Loss" gives "  OR
						// main.auricular.nada = 1" and then "   OR main.auricular.nada = 1 OR
						// main.auricular.weightloss = 1", which goes into the main search clause.
						String[] values = MainFragment2.searchPhrase.split(",");
						for (String text : values) {
							text = text.trim();
							if (text != null && text.length() != 0) {
								if (text.contains("'") && !text.contains("''")) {
									text = text.replaceAll("'", "''");
								}
								text = text.toLowerCase();
								if (text.contains("ACACD".toLowerCase())) {
									languageList = String.format(Locale.getDefault(),
											" %s OR main.auricular.acacd = 1", languageList);
								}
								if (text.contains("Battlefield".toLowerCase())) {
									languageList = String.format(Locale.getDefault(),
											" %s OR main.auricular.battlefield = 1", languageList);
								}
								if (text.contains("NADA".toLowerCase())) {
									languageList = String.format(Locale.getDefault(),
											" %s OR main.auricular.nada = 1", languageList);
								}
								if (text.contains("Stop Smoking".toLowerCase())) {
									languageList = String.format(Locale.getDefault(),
											" %s OR main.auricular.stopsmoking = 1", languageList);
								}
								if (text.contains("Weight Loss".toLowerCase())) {
									languageList = String.format(Locale.getDefault(),
											" %s OR main.auricular.weightloss = 1", languageList);
								}
							}
						}
					}
					MainFragment2.auricularQuery = AuricularQueries
							.buildPhraseQuery(MainFragment2.buildSelectColumns(MainFragment2.mainSearchFields, "mXyz"),
									MainFragment2.buildSearchClause(MainFragment2.searchPhrase,
											"mXyz",
											MainFragment2.searchMatchMode,
											languageList),
									MainFragment2.buildSelectColumns(MainFragment2.auxSearchFields, "uXyz"),
									MainFragment2.buildSearchClause(MainFragment2.searchPhrase,
											"uXyz",
											MainFragment2.searchMatchMode,
											""),
									database,
									settings);
				} else {
					// Any category other than 2 builds separate WHERE clauses for the main and
					// auxiliary fields from the same phrase, option, match mode and scope.
					MainFragment2.auricularQuery = AuricularQueries
							.buildSearchQuery(MainFragment2.buildWhereClause(MainFragment2.searchPhrase,
									MainFragment2.mainSearchFields,
									MainFragment2.searchOption,
									MainFragment2.searchMatchMode,
									MainFragment2.searchScope),
									MainFragment2.buildWhereClause(MainFragment2.searchPhrase,
											MainFragment2.auxSearchFields,
											MainFragment2.searchOption,
											MainFragment2.searchMatchMode,
											MainFragment2.searchScope),
									database,
									settings);
				}
				if (AppUtils.logSearchDebug) {
					Log.d("HL:Search Auricular - ", MainFragment2.auricularQuery);
				}
			}
			MainFragment2.selectionCategory = storedSelectionCategory;
			MainFragment2.searchMatchMode = storedMatchMode;
		} else {
			// Off the results page the list shows the auricular filter when one is set, otherwise
			// the default query.
			if (MainFragment2.auricularFilter != null && MainFragment2.auricularFilter.length() > 0) {
				MainFragment2.auricularQuery = AuricularQueries.buildFilterQuery(MainFragment2.auricularFilter);
			} else {
				MainFragment2.auricularQuery = AuricularQueries.buildDefaultQuery(database, settings);
			}
		}

		// The top selection arguments are updated with the new state before they are processed for
		// section 1.
		SelectionStackHelper.updateTopSelectionArguments(-2147483641);
		MainFragment2.activeSection = 1;
		SelectionStackHelper.processTopSelectionArguments(-2147483641);

		// A restart is skipped while a load is running; that load will show the old query.
		if (!this.loading) {
			this.restartLoader();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The siaur keys hold the MainFragment2 search state and are read back in restoreState.
		outState.putInt("siaur10", MainFragment2.auricularIndex);
		outState.putString("siaur15", MainFragment2.lastTitle);
		outState.putString("siaur6", MainFragment2.auricularQuery);
		outState.putString("siaur5", MainFragment2.lastSearchText);
		outState.putStringArray("siaur5a", MainFragment2.auricularSelectionArgs);

		// Any exception while reading the list state is ignored so saving the other values still
		// completes.
		try {
			if (listView != null) {
				listState = listView.onSaveInstanceState();
				outState.putParcelable("listState", listState);

				listPosition = listView.getFirstVisiblePosition();
				outState.putInt("listPosition", listPosition);

				View view = listView.getChildAt(0);
				// Pixel offset of the first visible child's top edge, or 0 when the list has no
				// children.
				itemPosition = (view == null) ? 0 : view.getTop();
				outState.putInt("itemPosition", itemPosition);
			}
		} catch (Exception e) {
		}
	}

	private void restoreState(Bundle savedInstanceState) {
		// After the shared restore, the list position and this screen's search state are read from
		// the bundle; missing int keys give 0.
		AppUtils.restoreSavedState(savedInstanceState, 1);
		if (savedInstanceState != null) {
			listState = savedInstanceState.getParcelable("listState");
			listPosition = savedInstanceState.getInt("listPosition");
			itemPosition = savedInstanceState.getInt("itemPosition");

			MainFragment2.auricularIndex = savedInstanceState
					.getInt("siaur10");
			MainFragment2.lastTitle = savedInstanceState
					.getString("siaur15");
			MainFragment2.auricularQuery = savedInstanceState
					.getString("siaur6");
			MainFragment2.lastSearchText = savedInstanceState
					.getString("siaur5");
			MainFragment2.auricularSelectionArgs = savedInstanceState
					.getStringArray("siaur5a");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The timer started here is checked in onResume to tell a return from background from a
		// normal resume.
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
		if (FragmentBaseClass.timerActive) {
			this.resumedFromBackground = true;
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer();
		this.setHasOptionsMenu(true);
		// A pending restart relaunches the activity with its own intent and finishes the current
		// one.
		if (MainFragment2.restartPending) {
			startActivity(getActivity().getIntent());
			getActivity().finish();
			MainFragment2.restartPending = false;
		}

		try {
			// A pending refresh drops the path pushed when leaving and clears the search text and
			// selection, so the next load shows every row of the query.
			if (MainFragment2.pendingRefresh) {
				MainFragment2.pendingRefresh = disabled;
				if (MainFragment2.pathStack.size() > 0)
					MainFragment2.pathStack.removeFirst();

				MainFragment2.lastSearchText = null;
				searchColumn = null;
				searchArgs = null;
				if (AppUtils.refreshOnResume) {
					MainFragment2.activeSection = 1;
					SelectionStackHelper.processTopSelectionArguments(-2147483641);
					if (AppUtils.logResumeDebug)
						Log.d("AL:onResume()", MainFragment2.auricularQuery);
				}
			}

			String title = "All Auricular";
			if (MainFragment2.resultsShown) {
				title = MainFragment2.lastTitle;
				// currentPath is cleared before buildPath; the fallback title is used only when
				// buildPath returns null.
				MainFragment2.currentPath = null;
			}
			// The title comes from the built path. The title set above is used only when buildPath
			// returns null.
			MainFragment2.currentPath = MainFragment2.buildPath();

			if (MainFragment2.currentPath != null) {
				getActivity().setTitle(MainFragment2.currentPath);
			} else {
				getActivity().setTitle(title);
			}

			// onPause closed the database, so it is reopened here before any reload.
			if (database == null || !database.isOpen()) {
				openDatabase();
			}

			// After a return from background the rows already shown are kept and the flag is
			// cleared, so only that one resume skips the reload.
			if (!resumedFromBackground) {
				if (!this.loading) {
					this.restartLoader();
				}
			} else {
				resumedFromBackground = disabled;
			}

		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (Exception e) {
			String msg = e.getMessage();
			Log.e("AL:onResume()", (msg == null) ? e.toString() + "\n"
					+ Log.getStackTraceString(e) : msg);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Reset static state
			MainFragment2.resultsShown = disabled;
			MainFragment2.hideAddMenu = disabled;
			MainFragment2.lastSearchText = null;
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
		closeDatabase();
		try {
			// Failures, including a null rootView, are printed and do not stop destruction.
			AppUtils.releaseViews(rootView
					.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Reads every id and point from the auricular table and logs each only when list debugging is
	 * on; the cursor is always closed in finally.
	 */
	private void logRawQuery() {
		SQLiteCursor cursor = null;
		try {
			cursor = (SQLiteCursor) database
					.rawQuery(pointQuery, null);
			int queryCount = cursor.getCount();
			if (AppUtils.logListDebug) {
				Log.d("AL:doRawCheck()", "query count = " + Integer.toString(queryCount));
				Log.d("AL:doRawCheck()", "column count = '"
						+ Integer.toString(cursor.getColumnCount()) + "' ");
			}
			String name;
			int id;
			if (cursor.moveToFirst()) {
				do {
					name = cursor.getString(1); // selected column 1
					id = cursor.getInt(0); // selected column 0
					if (AppUtils.logListDebug)
						Log.d("AL:doRawCheck()", Integer.toString(id) + " - " + name);
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 2 from request 1350 is passed on to the activity, which then finishes.
		if (requestCode == 1350) {
			if (resultCode == 2) {
				getActivity().setResult(2);
				getActivity().finish();
			}
		}
	}

	private void closeDatabase() {
		try {
			// Closing goes through the shared DatabaseManager; the field is cleared only when a
			// non-SQL exception occurs.
			DatabaseManager.getInstance(getActivity())
					.closeDatabase();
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
			// A new AppSettings is loaded from each opened database; if opening fails, a message
			// is shown and settings keep their previous value.
			database = DatabaseManager.getInstance(getActivity())
					.openDatabase(getActivity());

			settings = new AppSettings();
			settings.load(database);

		} catch (SQLException e) {
			MessageDialog
					.newInstance("Attention",
							"Please restart TCM Clinic Aid. The database was not able to reopen.")
					.show(getFragmentManager(), "dialog");
		}
	}

	private void setExitFlag() {
		// Marks a refresh for whichever list resumes next, where onResume takes the refresh
		// branch.
		MainFragment2.pendingRefresh = enabled;
		SelectionStackHelper.popSelectionArguments(-2147483641);
	}

	private void initLoader() {
		// initLoader reuses an existing loader with id 2 when there is one; forceLoad starts the
		// load even if a cursor is already held.
		projection = new String[] { idColumn, pointColumn };
		loading = enabled;
		LoaderManager.getInstance(getActivity())
				.initLoader(2, null, loaderCallbacks)
				.forceLoad();
	}

	private void restartLoader() {
		// Unlike initLoader, this discards any loader with id 2 so onCreateLoader runs again with
		// the current query.
		loading = enabled;
		LoaderManager.getInstance(getActivity())
				.restartLoader(2, null, loaderCallbacks)
				.forceLoad();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id,
										 Bundle args) {
		/*
		 * Creates a new cursor Loader every time it is called and populates a t_auricular temp
		 * table.
		 */

		database.beginTransaction();
		try {
			// Populate temporary Auricular table with query results
			if (AppUtils.logListDebug)
				Log.d("AL:createCursor()", "Inserting into " + tableName);

			// Without a query the default one is built, so the temporary table always gets filled
			// from some query.
			if (MainFragment2.auricularQuery == null)
				MainFragment2.auricularQuery = AuricularQueries.buildDefaultQuery(database, settings);

			// The three statements run in one transaction; if any throws, it is logged and
			// endTransaction rolls them back, but a loader is still returned.
			database.execSQL(AuricularQueries.createTempTableSql(tableName));
			database.execSQL(AuricularQueries.insertTempTableSql(tableName, MainFragment2.auricularQuery));
			database.execSQL(AuricularQueries.finishTempTableSql());
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			database.endTransaction();
		}
		searchColumn = null;
		searchArgs = null;

		// When the last search text matches the stored selection arguments for this query, the
		// loader is restricted with the id column as selection and those arguments, and
		// lastSearchText is rewritten to the column name.
		if (MainFragment2.lastSearchText != null) {
			if (AppUtils.selectionMatches(MainFragment2.lastSearchText,
					MainFragment2.auricularSelectionArgs,
					MainFragment2.auricularQuery)) {
				MainFragment2.lastSearchText = idColumn;
				searchColumn = idColumn;
				searchArgs = MainFragment2.auricularSelectionArgs;
			}
		}
		// The loader reads the temporary table through tAuricularUri, sorted by the point column.
		return new CursorLoader(this.getActivity(), AuricularQueries.tAuricularUri,
				projection, searchColumn, searchArgs, pointColumn);
	}

	public void populateList(Loader<Cursor> loader,
							 Cursor cursor) {
		// A null or closed cursor leaves the list untouched.
		if (cursor == null || cursor.isClosed()) {
			return;
		}

		PointCategory entry;
		int count = 0;
		int id;
		String name;

		try {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}

			count = cursor.getCount();
			if (AppUtils.logListDebug)
				Log.d("AL:createCursor()", "query count = " + Integer.toString(count));

			// Every row's id goes into the shared id list, including rows whose cleaned name is
			// empty and is left out of entries, so the two lists can differ in length.
			MainFragment2.auricularIds.clear();
			entries.clear();

			if (cursor.moveToFirst()) {
				do {
					id = cursor.getInt(0);
					MainFragment2.auricularIds.add(id);
					name = cursor.getString(1);
					name = TextHelper.cleanText(name);
					entry = new PointCategory();

					// A prefix length of 1 makes rebuildList group entries by their first
					// character.
					entry.setPrefixLength(1);
					entry.setId(id);
					entry.setName(name);
					if (colorEnabled) {
						// With colouring on, each row costs one extra count query; points with
						// detail rows are blue, others black.
						if (DatabaseHelper.queryInt(AuricularQueries.pointDetailCountSql(id), database) > 0) {
							entry.setColor(Color.BLUE);
						} else {
							entry.setColor(Color.BLACK);
						}
					} else {
						entry.setColor(Color.BLACK);
					}
					if (entry.getName().length() > 0) {
						entries.add(entry);
					}
				} while (cursor.moveToNext());
			}
			rebuildList();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		}

		// count is the cursor's row count, so the empty message appears only when the query
		// returned no rows, not when every name was empty.
		this.loading = disabled;
		listView.invalidate();

		// The message stands in for the list until a later load has rows.
		if (count == 0) {
			showEmptyMessage("< No Entries For This Category >");
		}

		// Restore the previously serialized (saved) list state
		if (listState != null)
			listView.onRestoreInstanceState(listState);

		listView.postDelayed(new SelectionRestorer3(this), 200);
	}

	private void showEmptyMessage(String message) {
		TextView textView = new TextView(getActivity());
		textView.setText(message);
		textView.setPadding(10, 10, 10, 10);

		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lParams.setMargins(5, 15, 0, 0);
		lParams.gravity = Gravity.CENTER;
		textView.setLayoutParams(lParams);
		textView.setGravity(Gravity.CENTER);

		LinearLayout layout = (LinearLayout)
				rootView.findViewById(R.id.RootView);
		// Removing the previous empty view from RootView keeps repeated empty loads from stacking
		// messages.
		if (listView.getEmptyView() != null) {
			layout.removeView(listView.getEmptyView());
		}
		layout.addView(textView);
		listView.setEmptyView(textView);
	}

	/**
	 * Example: names Apex, Arm, Brain give header A at 0, entries at 1 and 2, header B at 3 and
	 * Brain at 4; sections become {A,0,2} and {B,3,4}, and sectionPositions maps A to 0 and B to
	 * 3.
	 */
	protected void rebuildList() {
		this.sections.clear();
		this.sectionPositions.clear();

		List<ListItem> items = new ArrayList<ListItem>();
		Pattern pattern = Pattern.compile("[0-9]");
		String section = null;
		int start = 0;

		if (entries.size() > 0) {
			int end = 0;
			for (int j = 0; j < entries.size(); j++) {
				PointCategory entry = entries.get(j);
				String name = entry.getName();
				String desc = entry.getDescription();
				int length = entry.getPrefixLength();
				int id = entry.getId();
				int color = entry.getColor();
				if (name == null || name.length() == 0)
					continue;
				if (name.length() < length || length < 0)
					continue;
				// Entries with a null or empty name, or a prefix length longer than the name or
				// negative, are skipped.
				String sectionName = name.substring(0, length);

				// Replace first characters that are digits with '#'
				if (pattern.matcher(sectionName).matches()) {
					sectionName = "#";
				}
				if (section != null) {
					if (!sectionName.equals(section)) {
						// A section closes at the last item added before the new header, and the
						// next one starts right after it.
						end = items.size() - 1;
						Object[] sectionDetails = { section.toUpperCase(Locale.UK), start, end };
						this.sections.add(sectionDetails);
						start = end + 1;
					}
				}

				if (!sectionName.equals(section)) {
					items.add(new TextItem(sectionName));
					this.sectionPositions.put(sectionName.toUpperCase(Locale.UK), start);
				}

				items.add(new ResultEntry(name, desc, id, color));
				section = sectionName;
			}
		}

		// The final section is closed after the loop; with no entries, sections stays empty and
		// the side index is cleared.
		if (section != null) {
			Object[] sectionDetails = { section.toUpperCase(Locale.UK),
					start,
					items.size() - 1 };
			this.sections.add(sectionDetails);
		}

		this.adapter.setItems(items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		buildSideIndex();
	}

	@Override
	public void onItemClick(AdapterView<?> av,
							View v,
							int position,
							long id) {
		// Ignore clicks that follow the previous one too quickly
		long previousClickTime = lastClickTime;
		lastClickTime = System.currentTimeMillis();
		// Clicks within 750 ms of the previous one are ignored, and the time is recorded even for
		// ignored clicks.
		if (lastClickTime - previousClickTime < 750L) {
			return;
		}

		final TextView textView = (TextView) v.findViewById(R.id.textView1);
		String name = textView.getText().toString();
		// The row tag holds the point id; negative tags are ignored.
		int lid = (Integer) textView.getTag();

		if (lid < 0) {
			return;
		}

		// The adapter position counts header rows, so it is replaced by the index in entries that
		// has the same id; if none matches, the adapter position is kept.
		for (int i = 0; i < entries.size(); i++) {
			PointCategory item = entries.get(i);
			int resultId = item.getId();
			if (resultId == lid) {
				position = i;
				break;
			}
		}

		Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", lid, position));
		if (position < 0) return;

		if (rememberPosition) {
			listPosition = av.getFirstVisiblePosition();
		}

		if (AppUtils.logListDebug)
			Log.d("AL:onClick()", "position = " + Integer.toString(position) + ", id = "
					+ Long.toString(lid));

		// The selected point is recorded as "_id=" plus its id (for example "_id=42") in the
		// static field and, below, in the primarykeys preferences.
		MainFragment2.lastSearchText = idColumn + "="
				+ Integer.toString(lid);
		MainFragment2.activeIndex = lid;
		MainFragment2.auricularIndex = position;
		MainFragment2.resultsShown = this.disabled;
		// Current path and selection arguments are pushed before the detail screen replaces this
		// one on the back stack.
		MainFragment2.pathStack.addFirst(MainFragment2.buildPath());
		SelectionStackHelper.pushSelectionArguments(-2147483641);

		getActivity()
				.getSharedPreferences("primarykeys", Context.MODE_PRIVATE)
				.edit().putString("siaur5", MainFragment2.lastSearchText).apply();

		getFragmentManager()
				.beginTransaction()
				.replace(
						R.id.base_layout,
						new AuricularDetailFragment(),
						"AuricularDetail")
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Scrolls the list to the section under the last touch on the side index.
	 */
	public void selectSectionAtTouch() {
		// Each section gets an equal slice of the index height. Example: height 600 and 20
		// sections give 30 px slices, so a touch at y 95 picks section 3; indexes past the last
		// section do nothing.
		sideIndexHeight = ((LinearLayout) rootView.findViewById(R.id.sideIndex)).getHeight();
		double indexHeight = sideIndexHeight;
		double indexCount = sideIndexCount;
		double touchY = lastTouchY;
		int sectionIndex = (int) (touchY / (indexHeight / indexCount));
		if (sectionIndex < sections.size()) {
			Object[] sectionDetails = sections.get(sectionIndex);
			int listIndex = sectionPositions.get(sectionDetails[0]).intValue();
			listView.setSelection(listIndex);
		}
	}

	/**
	 * Builds side index
	 */
	public void buildSideIndex() {
		try {
			LinearLayout sideIndex = (LinearLayout) rootView
					.findViewById(R.id.sideIndex);
			sideIndex.removeAllViews();
			TextView textView;
			this.sideIndexCount = sections.size();
			if (sideIndexCount < 1) {
				return;
			} else {
				// Labels are about 20 px tall. Example: 26 sections and height 300 allow 15
				// labels; 26 halves to 13, delta is 2, and labels 1, 3, ..., 25 are drawn. A
				// height of 0 halves the count to 0, delta becomes 1, and every label is drawn.
				int maxLabels = (int) Math.floor(sideIndex.getHeight()
						/ 20);

				int index = this.sideIndexCount;
				while (index > maxLabels)
					index /= 2;

				double delta;
				if (index > 0) {
					// The division is between ints, so the step is a whole number stored as a
					// double.
					delta = this.sideIndexCount / index;
				} else {
					delta = 1;
				}

				String tmpLabel;
				for (double i = 1; i <= this.sideIndexCount; i = i + delta) {
					tmpLabel = this.sections.get((int) i - 1)[0].toString();
					textView = new TextView(getActivity());
					textView.setText(tmpLabel);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(15.0f);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
					textView.setLayoutParams(params);
					sideIndex.addView(textView);
				}
				// The height and touch listener are set after the labels are added, so touches map
				// onto the current section list.
				this.sideIndexHeight = sideIndex.getHeight();
				sideIndex.setOnTouchListener(new SideIndexTouchListener4(
						AuricularListFragment2.this));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	public void showSearchDialog() {
		// The dialog is added with commitAllowingStateLoss, so opening it after state is saved
		// does not throw.
		activeListFragment = this;
		SearchDialogFragment8 newFragment = SearchDialogFragment8.newInstance("Search",
				"Enter search phrase then click on Search.");
		getFragmentManager().beginTransaction()
				.add(newFragment, "dialog")
				.commitAllowingStateLoss();
	}

	public void performSearch(String searchArg) {
		if (searchArg.length() > 0) {
			// A call made while a search is already marked as running is ignored without any
			// message.
			if (MainFragment2.isSearching == disabled) {
				// prevents repeated calls to search
				MainFragment2.isSearching = enabled;
				MainFragment2.searchPhrase = AppUtils.normalizeSearchPhrase(searchArg);
				// An invalid phrase shows an alert and clears the searching flag so another search
				// can start.
				if (!AppUtils.isValidSearchPhrase(MainFragment2.searchPhrase)) {
					AlertDialog.Builder arrogantNotice = new AlertDialog.Builder(
							getActivity());
					AlertDialog adg = arrogantNotice.create();
					adg.setTitle("Attention:");
					adg.setCanceledOnTouchOutside(false);
					adg.setCancelable(false);
					adg.setMessage(getActivity().getString(
							R.string.search_invalid_string));
					adg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NoOpClickListener14(this));
					adg.show();
					MainFragment2.isSearching = disabled;
					return;
				}
				SearchTask12 searchTask = new SearchTask12(
						this,
						this);
				// The task receives the normalized phrase that was also stored in
				// MainFragment2.searchPhrase.
				searchTask.execute(MainFragment2.searchPhrase);
			}
		} else {
			// An empty argument only shows the search category message; no search state changes.
			AlertDialog.Builder arrogantNotice = new AlertDialog.Builder(getActivity());
			AlertDialog adg = arrogantNotice.create();
			adg.setTitle("Attention:");
			adg.setCanceledOnTouchOutside(false);
			adg.setCancelable(false);
			adg.setMessage(getActivity().getString(R.string.search_category));
			adg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NoOpClickListenerTwo(this));
			adg.show();
		}
	}

	/**
	 * Has an empty body, so clearing a search leaves the list and the static search state as they
	 * are.
	 */
	public void onSearchCleared() {

	}

}
