/*
 * Shows the herbs of a materia medica database as a ListView. The rows come from a loader that
 * first copies the current query's results into the t_herbs table and then reads that table back
 * through a content URI. Most shared state lives in static fields of MainFragment2: the query text
 * in patientComplaint, the selection clause and its arguments in patientName and patientHistory,
 * and the display category in hitCount. onActivityCreated opens the database and loads settings.
 * onResume picks the category and title and calls refreshList, which restarts loader 29;
 * onCreateLoader rebuilds t_herbs, and onLoadFinished hands the cursor to populateList. The
 * database is closed in onPause and before moving to another screen, and is reopened in onResume.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.HerbCategoryDao;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.dialogs.HerbAddFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.HerbDetailFragment;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

/**
 * Acts as its own list click listener and as the loader callbacks for loader 29; onActivityCreated
 * stores this instance in loaderCallbacks before any loader is restarted.
 */
public class HerbLinearFragment extends Fragment implements OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask5): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchFilter = true;
    boolean searchMode;
    androidx.fragment.app.Fragment searchResultsFragment;

	/**
	 * Set by setCategory on every call: 1 for category 4, 2 for category 5, and 0 for any other
	 * category. It is static, so every instance shares the last value written.
	 */
	static int listMode;
	/**
	 * Static reference set to this instance just before the sort, delete and search dialogs are
	 * shown.
	 */
	static HerbLinearFragment pendingFragment = null;

	// GUI interface
	ListView herbListView;

	/**
	 * Time of the previous list tap in milliseconds; onItemClick compares against it to drop taps
	 * that come within 750 ms.
	 */
	private long lastClickTime;
	/**
	 * When set, onCreateView runs checkRawQuery, which only logs the rows of rawQuery.
	 */
	boolean needsRawCheck;
	/**
	 * Category id copied from AppUtils.currentCategoryId in onResume. Values above 1000 add the
	 * Delete menu item and make reloadHerbs build a query for that single id.
	 */
	private int selectedId;

	// data attributes, database, state
	public SQLiteDatabase database;
	/**
	 * True from the moment setupAdapter or refreshList restarts the loader until populateList or
	 * onLoaderReset runs. While it is true, reloadHerbs and onResume do not call refreshList
	 * again.
	 */
	private boolean adapterReady;
	private String[] projectionColumns, selectionArgs;
	private String rawQuery, selectionColumn;
	/**
	 * Assigned in onActivityCreated and passed to every restartLoader call.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	private ResultCursorAdapter herbAdapter;
	/**
	 * Display category 0 to 5 that setCategory turns into a column and sort order; it is also
	 * mirrored into MainFragment2.hitCount.
	 */
	private int categoryIndex;
	private boolean sortAscending;
	private int sortType;
	private int sortMode;
	private boolean showTranslit;
	private boolean reverseOrder;
	boolean isTrue = true;
	boolean isFalse = !isTrue;
	AppSettings herbSettings;
	/**
	 * Read from settings; when true, onItemClick records the first visible row before it opens the
	 * detail screen.
	 */
	private boolean keepPosition = isFalse;
	/**
	 * listPosition and itemOffset hold the first visible row and its top pixel offset; listState
	 * holds the ListView's own saved state, which populateList restores after each load.
	 */
	int listPosition;
	int itemOffset;
	private Parcelable listState = null;
	/**
	 * Makes the home button reset the session and finish the activity only once, however often it
	 * is tapped.
	 */
	private boolean finishing = false;
	/**
	 * Set in onResume when the background timer is still running, and cleared by the next resume,
	 * so that one refreshList call is skipped.
	 */
	private boolean resumedFromBackground = false;

	// database columns
	private String columnName;
	/**
	 * Scratch table that onCreateLoader empties and refills on every load; the CursorLoader reads
	 * it back through MateriaMedicaQueries.tHerbsUri.
	 */
	private final String tableName = "t_herbs";
	private String idColumn = "_id";
	private String pinyinColumn = "pinyin";
	private String englishColumn = "english";
	private String botanicalColumn = "botanical";
	private String categoryColumn = "mmcategory";
	private String tempColumn = "temp";
	private String tmColumn = "tm";
	private String sccColumn = "scc";
	private String tccColumn = "tcc";
	/**
	 * Five color-level settings read in loadSettings and passed unchanged to the adapter.
	 */
	private int filterOne, filterTwo, filterThree, filterFour,
	filterFive;
	/**
	 * orderBy is the SQL ORDER BY clause given to the CursorLoader, and sortColumn is the column
	 * name given to the adapter; setCategory sets both.
	 */
	private String orderBy = "pinyin";
	private String sortColumn = "pinyin";
	/**
	 * Read from the colored-herbs setting. It chooses list_row_black over list_row as the row
	 * layout and is also passed to the adapter.
	 */
	private boolean darkTheme;

	View rootView;
	Fragment contentFragment = null;

	/**
	 * Delegates to populateList, which ignores null or closed cursors.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		this.populateList(loader, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the list view and sets it up. Any exception while doing so is reported to the crash
	 * reporter, and a dialog that cannot be cancelled is shown; its only button runs
	 * FinishClickListener.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Selection arguments saved by an earlier instance are restored before the view is built.
		if (savedInstanceState != null) {
			AppUtils.restoreSelection(savedInstanceState, 32);
		}

		try {
			// The orientation setting is applied only once MainFragment2 reports its data ready.
			// The setting is compared against portrait and reverse portrait; any other value
			// leaves the requested orientation unchanged.
			if (MainFragment2.isDataReady) {
				final int currentOrientation = AppUtils.getOrientationSetting(getActivity(), 1);
				if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}

			// display a list view
			rootView = inflater.inflate(R.layout.list_content_with_empty_view_w_language_local, container, false);
			herbListView = (ListView) rootView.findViewById(R.id.listview_local);
			herbListView.setOnItemClickListener(this);

			if (needsRawCheck) {
				checkRawQuery();
			}

			// The ListView shows this text whenever the adapter has no rows. Single choice mode
			// lets one row stay highlighted.
			TextView emptyText = (TextView) rootView.findViewById(R.id.empty);
			emptyText.setText("< No Entries For This Category >");
			herbListView.setDivider(null);
			herbListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			herbListView.setFastScrollEnabled(true);
			herbListView.setEmptyView(emptyText);

		} catch (Exception ex) {
			// If inflation itself threw, rootView is still null, and that null is what the method
			// returns.
			final String message = ex.getLocalizedMessage();
			Crashlytics.getInstance().core.setString("myVariable", message);
			Crashlytics.getInstance().core.logException(ex);
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.area_list_exception));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new FinishClickListener(HerbLinearFragment.this));
			alertDialog.show();
		}

		return rootView;
	}

	/**
	 * The order of steps matters. Saved state is restored first. openDatabase must run before
	 * loadSettings, because it creates herbSettings. loaderCallbacks must be set before
	 * setupAdapter restarts the loader.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// restore state
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}

		// restore settings
		openDatabase();
		loadSettings();

		// specify the adapter's loader manager
		loaderCallbacks = this;

		if (!(MainFragment2.pendingRefresh)) {
			setupAdapter();
		}
	}

	/**
	 * Copies the stored settings into fields. If herbSettings is missing because an earlier open
	 * failed, the database is closed and opened once more to load it.
	 */
	private void loadSettings() {

		if (herbSettings == null) {
			closeDatabase();
			openDatabase();
		}

		// sortAscending is true only when the descending setting equals 1. setCategory below
		// overrides it for categories 0 to 3. For example, category 2 ends with sortAscending
		// false whatever the setting was.
		sortAscending = (herbSettings.getDescendingSetting() == 1) ? isTrue : isFalse;
		categoryIndex = herbSettings.getHerbDisplayMode();
		sortMode = herbSettings.getSortMode();
		darkTheme = herbSettings.getColoredHerbs();
		sortType = AppSettings
				.toSortType(herbSettings.getSortTypeSetting());
		reverseOrder = herbSettings.isReverseOrder();
		filterOne = herbSettings.getColorLevel0();
		filterTwo = herbSettings.getColorLevel1();
		filterThree = herbSettings.getColorLevel2();
		filterFour = herbSettings.getColorLevel3();
		filterFive = herbSettings.getColorLevel4();
		showTranslit = herbSettings.isHerbsChineseEnabled();
		keepPosition = herbSettings.isKeepPosition();

		// Runs last so that the column, order and sortAscending for the chosen category replace
		// the values read above; sortMode is replaced only for categories 0, 1, 4 and 5.
		setCategory(categoryIndex);
	}

	/**
	 * The menu is cleared first so items added by other fragments do not pile up. The edit menu is
	 * used when listOffset is 2 or editing is on, and its edit item is hidden in both cases;
	 * otherwise the add and search menu is used, and its items are hidden while searchEnabled is
	 * set.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);

		// clear action menu
		menu.clear();

		// process menu items
		if ((MainFragment2.listOffset == 2) || (MainFragment2.editEnabled)) {
			inflater.inflate(R.menu.edit_menu, menu);
			menu.findItem(R.id.menu_edit).setVisible(false);

			if (MainFragment2.editEnabled) {
				menu.findItem(R.id.menu_edit).setEnabled(isFalse);
				menu.findItem(R.id.menu_edit).setVisible(isFalse);
			}

		} else {
			inflater.inflate(R.menu.lang_add_menu, menu);

			if (MainFragment2.searchEnabled) {
				menu.findItem(R.id.menu_add).setEnabled(isFalse);
				menu.findItem(R.id.menu_add).setVisible(isFalse);
				menu.findItem(R.id.search).setEnabled(isFalse);
				menu.findItem(R.id.search).setVisible(isFalse);
			}
		}

		// add specific items
		if (selectedId > 1000) {
			// Item id 2 is the Delete entry, handled by the case 2 branch of
			// onOptionsItemSelected; it appears only for categories with an id above 1000.
			menu.add(0, 2, 0, "Delete").setIcon(android.R.drawable.ic_menu_delete);
		}

	}

	/**
	 * Sends each menu item to its action. The refresh item opens the display-mode dialog rather
	 * than reloading directly. Ids not listed here go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// get item id
		int id = item.getItemId();

		// check for selected id
		switch (id) {
		case R.id.jump_home:
			popToHome();
			return true;

		case R.id.menu_refresh:
			showSortDialog();
			return true;

		case 2:
			confirmDelete();
			return true;

		case R.id.menu_add:
			addHerb();
			return true;

		case android.R.id.home:
			if (!finishing) {
				finishing = true;
				// resetSession sets pendingRefresh and pops the selection arguments before the
				// activity finishes.
				resetSession();
				getActivity().finish();
			}
			return true;
		case R.id.search:
			showSearchDialog();
			return true;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * pops the whole back stack
	 */
	private void popToHome() {

		// remove other fragments
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Any dialog already tagged "language" is removed in the same transaction that shows the new
	 * one, so only one instance is shown. The dialog starts at sortType only when favorites are
	 * shown; otherwise it starts at 0.
	 */
	protected void showSortDialog() {

		// remove existing dialog
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("language");
		if (prev != null) {
			ft.remove(prev);
		}

		// create and show
		pendingFragment = this;
		final int filterIndex = (MainFragment2.favoritesShown) ? sortType
				: 0;
		DisplayModeDialogFragment languageFragment = DisplayModeDialogFragment.newInstance("Display Herbs by ...", filterIndex, reverseOrder, categoryIndex);
		languageFragment.show(ft, "language");
	}

	/**
	 * Applies a new display category and rebuilds MainFragment2.patientComplaint, the query
	 * onCreateLoader copies into t_herbs. A window title containing "Results for Herbs" marks a
	 * search-results list, and the search query is then rebuilt with the new column.
	 */
	public void reloadHerbs(int currentSortType) {

		String currentTitle;

		currentTitle = getActivity().getTitle().toString();
		final boolean sideBySide = currentTitle.contains("Results for Herbs");
		setCategory(currentSortType);

		// set group settings
		MainFragment2.lastRequestCode = 32;
		SelectionStackHelper.processTopSelectionArguments(-2147483636);
		// Category 6 falls through setCategory's default case, so the columns stay the same, and
		// it flips reverseOrder unless sideBySideMode is on. For example, with reverseOrder false
		// and sideBySideMode off, choosing 6 saves true.
		if (currentSortType == 6) {
			if (!MainFragment2.sideBySideMode) {
				reverseOrder = !reverseOrder;
			}
		}
		herbSettings.saveReverseOrder(reverseOrder, database);

		if (selectedId > 1000) {
			MainFragment2.patientComplaint = MateriaMedicaQueries.buildQueryForId(columnName, database, selectedId);
			MainFragment2.usingRawQuery = true;
		} else {
			// The state-board filter takes precedence when both board settings are on; the clause
			// starts with AND because the ordered query appends it to an existing condition.
			String reviewedBoard = "";
			if (herbSettings.isStateBoardOnly()) {
				reviewedBoard = " AND main.materiamedica.req_state_board=1 ";
			} else if (herbSettings.isNccaomOnly()) {
				reviewedBoard = " AND main.materiamedica.nccaom_req=1 ";
			}

			if (sideBySide) {
				final int orignalAndMode = MainFragment2.andMode;
				final boolean originalWholeWords = MainFragment2.wholeWordsChecked;
				// A pathIndex of -1 means no override. Otherwise andMode and wholeWordsChecked are
				// swapped for the rebuild only and are put back after it.
				if (MainFragment2.pathIndex != -1) {
					MainFragment2.andMode = MainFragment2.pathIndex;
					MainFragment2.wholeWordsChecked = MainFragment2.wholeWordsDefault;
				}
				MainFragment2.buildSelection(herbSettings.getSearchOptions(), MateriaMedicaQueries.getMainSearchColumns(), MateriaMedicaQueries.getUserSearchColumns(), MateriaMedicaQueries.getSearchColumnTitles(), database);

				// The search query is rebuilt only when both the main and the user column lists
				// are non-empty; otherwise the previous query text stays. When andMode is 2, the
				// AND builder is used; otherwise the main and user where clauses go to
				// buildSearchQueryWithOptions.
				if ((MainFragment2.selectedNames2.length() > 0) && (MainFragment2.selectedLabels.length() > 0)) {
					if (MainFragment2.andMode == 2) {
						MainFragment2.formulaNotes = MateriaMedicaQueries.buildAndSearchQuery(MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz"), MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz", MainFragment2.wholeWordsChecked, ""), MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz"), MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz", MainFragment2.wholeWordsChecked, ""), columnName, database, herbSettings);
					} else {
						MainFragment2.patientComplaint = MateriaMedicaQueries.buildSearchQueryWithOptions(MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2,
								MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung), MainFragment2.buildWhereClause(MainFragment2.searchText,
												MainFragment2.selectedLabels, MainFragment2.selectedChecks,
												MainFragment2.wholeWordsChecked,
												MainFragment2.filterTung),
								columnName, database, herbSettings);
					}

					if (AppUtils.logSearch) {
						Log.d("HL:Search Herbs - ", MainFragment2.patientComplaint);
					}
				}

				MainFragment2.andMode = orignalAndMode;
				MainFragment2.wholeWordsChecked = originalWholeWords;
			} else {

				if (MainFragment2.isLicensed) {
					// The where clause uses "xxxx" as a schema placeholder. It is filled once with
					// "main" and once with "userDB", and the user copy wraps everything after
					// WHERE in parentheses. For example, "WHERE xxxx.t.a=1 OR xxxx.t.b=1" becomes
					// "WHERE (userDB.t.a=1 OR userDB.t.b=1)". Clearing patientName leaves the
					// loader without a selection.
					StringBuffer sBuffer = new StringBuffer(SearchQueryBuilder.buildMateriaMedicaWhereByDb(
							MainFragment2.savedReleaseTag, database));
					String search = sBuffer.toString().replace("xxxx", "main");
					String searchTwo = sBuffer.toString().replace("xxxx", "userDB");
					searchTwo = searchTwo.replace("WHERE userDB", "WHERE (userDB");
					searchTwo = searchTwo + ")";
					MainFragment2.patientComplaint = MateriaMedicaQueries.unionOrderedQuery(
							search, searchTwo, columnName);
					MainFragment2.patientName = null;
				} else if (MainFragment2.rebuildRequired) {
					StringBuffer sBuffer = new StringBuffer(SearchQueryBuilder.buildMateriaMedicaWhere(
							MainFragment2.cachedLicenseKey, "", database));
					String search = sBuffer.toString().replace("xxxx", "main");
					String searchTwo = sBuffer.toString().replace("xxxx", "userDB");
					searchTwo = searchTwo.replace("WHERE userDB", "WHERE (userDB");
					searchTwo = searchTwo + ")";
					MainFragment2.patientComplaint = MateriaMedicaQueries.unionOrderedQuery(
							search, searchTwo, columnName);
					MainFragment2.patientName = null;
				} else if (MainFragment2.listOffset == 2) {
					currentTitle = getActivity().getTitle().toString();
					MainFragment2.patientComplaint = MateriaMedicaQueries
							.buildPharmacologyQuery(columnName, currentTitle);
				} else if ((MainFragment2.selectedSource != null) && (MainFragment2.selectedSource.length() > 0)) {
					MainFragment2.patientComplaint = MateriaMedicaQueries
							.buildUserWhere(MainFragment2.selectedSource, columnName);
				} else {
					MainFragment2.patientComplaint = MateriaMedicaQueries
							.buildOrderedQuery(columnName, database, herbSettings,
									reviewedBoard);
				}
			}
		}

		SelectionStackHelper.updateTopSelectionArguments(-2147483636);
		MainFragment2.lastRequestCode = 32;
		SelectionStackHelper.processTopSelectionArguments(-2147483636);
		// A reload that is already waiting for its cursor is not restarted.
		if (!adapterReady) {
			refreshList();
		}
	}

	/**
	 * Maps a display category to its column and order. Categories 0 and 4 use pinyin with sortMode
	 * 0; 1 and 5 use pinyin with sortMode 1; 2 uses english and 3 uses botanical, both with
	 * sortAscending false and sortMode left as it was. Any other value leaves every column field
	 * and categoryIndex unchanged, but listMode still resets to 0.
	 */
	private void setCategory(int currentSortType) {
		listMode = 0;
		switch (currentSortType) {
		case 0:
		case 4:
			columnName = pinyinColumn;
			orderBy = pinyinColumn + " COLLATE NOCASE ASC";
			sortColumn = pinyinColumn;
			sortAscending = isTrue;
			sortMode = 0;
			categoryIndex = currentSortType;
			if (currentSortType == 4) {
				listMode = 1;
			}
			break;
		case 1:
		case 5:
			columnName = pinyinColumn;
			orderBy = pinyinColumn + " COLLATE NOCASE ASC";
			sortColumn = pinyinColumn;
			sortAscending = isTrue;
			sortMode = 1;
			categoryIndex = currentSortType;
			if (currentSortType == 5) {
				listMode = 2;
			}
			break;
		case 2:
			columnName = englishColumn;
			orderBy = englishColumn + " COLLATE NOCASE ASC";
			sortColumn = englishColumn;
			sortAscending = isFalse;
			categoryIndex = currentSortType;
			break;
		case 3:
			columnName = botanicalColumn;
			orderBy = botanicalColumn + " COLLATE NOCASE ASC";
			sortColumn = botanicalColumn;
			sortAscending = isFalse;
			categoryIndex = currentSortType;
			break;
		default:
			break;
		}

		// hitCount always receives the effective category. onSaveInstanceState saves it, and
		// onResume reads it back unless it is -1.
		MainFragment2.hitCount = categoryIndex;
	}

	/**
	 * Stores the current selection under the "sihb5" preferences key and pushes the current path
	 * and selection arguments, so this list can be rebuilt on return. The database is closed
	 * before HerbAddFragment replaces base_layout on the back stack.
	 */
	protected void addHerb() {

		SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
		editor.putString("sihb5", MainFragment2.patientName);
		editor.apply();

		MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
		SelectionStackHelper.pushSelectionArguments(-2147483636);

		Fragment rightBlankFrame = null;
		closeDatabase();
		rightBlankFrame = new HerbAddFragment();
		getFragmentManager().beginTransaction().replace(R.id.base_layout, rightBlankFrame, "HerbAdd").addToBackStack(null).commit();
	}

	/**
	 * Works like showSortDialog but uses the "dialog" tag. The deletion itself happens in
	 * deleteCategory.
	 */
	protected void confirmDelete() {

		// remove existing dialog
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}

		// create and show
		pendingFragment = this;
		MessageDialogFragment languageFragment = MessageDialogFragment.newInstance(
				"Warning",
				"Are you sure you want to delete this Herb category and all it's content?");
		languageFragment.show(ft, "dialog");
	}

	/**
	 * deletion confirmed
	 */
	public void deleteCategory() {

		// Looks up the name of the selected category, passes it to clearCategoryName, and then
		// deletes the category row by id. Because selectedId is an int, the statement reads, for
		// example, "DELETE FROM userDB.herbcategory WHERE _id=1005". SQL errors are only logged.
		try {

			final String nameString = HerbCategoryDao
					.getNameById(selectedId, database);
			MateriaMedicaQueries.clearCategoryName(nameString, database);
			String deleteSQL = "DELETE FROM userDB.herbcategory WHERE _id="
					+ Integer.toString(selectedId);
			database.execSQL(deleteSQL);

			// Marks a refresh as pending and clears the selection, then removes the fragment in
			// base_layout and pops the back stack.
			resetSession();
			MainFragment2.patientName = null;

			Fragment fragment = getFragmentManager().findFragmentById(R.id.base_layout);
			if (fragment != null) {
				getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
				getFragmentManager().popBackStack();
			}

		} catch (SQLException sqlEx) {
			DatabaseHelper.logSqlException(sqlEx);
		}
	}

	/**
	 * Saves the scroll state in two forms: the ListView's own state, and the first visible row
	 * with the top offset of its view (0 when no row view exists). A failure while reading the
	 * list is ignored, so the MainFragment2 fields below are still saved; their keys must match
	 * restoreState.
	 */
	@Override
	public void onSaveInstanceState(final Bundle icicle) {
		super.onSaveInstanceState(icicle);

		try {
			if (herbListView != null) {
				// save current scroll position of list view
				listState = herbListView.onSaveInstanceState();
				icicle.putParcelable("listState", listState);
				listPosition = herbListView.getFirstVisiblePosition();
				icicle.putInt("listPosition", listPosition);
				View v = herbListView.getChildAt(0);
				itemOffset = (v == null) ? 0 : v.getTop();
				icicle.putInt("itemPosition", itemOffset);
			}
		} catch (Exception ex) {
		}
		icicle.putInt("sisys9", MainFragment2.hitCount);
		icicle.putInt("sihb10", MainFragment2.patientIndex);
		icicle.putString("sihb7", MainFragment2.patientComplaint);
		icicle.putString("sihb5", MainFragment2.patientName);
		icicle.putStringArray("sihb6", MainFragment2.patientHistory);
		icicle.putInt("sihb15", MainFragment2.lastSearchIndex);
		icicle.putBoolean("sihb4", MainFragment2.sideBySideMode);
	}

	/**
	 * Mirrors onSaveInstanceState key for key. Keys missing from the bundle come back as 0, null
	 * or false, which is what Bundle returns by default.
	 */
	private void restoreState(Bundle icicle) {

		// restore selection
		AppUtils.restoreSelection(icicle, 32);

		if (icicle != null) {
			listState = icicle.getParcelable("listState");
			listPosition = icicle.getInt("listPosition");
			itemOffset = icicle.getInt("itemPosition");
			MainFragment2.hitCount = icicle.getInt("sisys9");
			MainFragment2.patientIndex = icicle.getInt("sihb10");
			MainFragment2.patientComplaint = icicle.getString("sihb7");
			MainFragment2.patientName = icicle.getString("sihb5");
			MainFragment2.patientHistory = icicle.getStringArray("sihb6");
			MainFragment2.lastSearchIndex = icicle.getInt("sihb15");
			MainFragment2.sideBySideMode = icicle.getBoolean("sihb4");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			final int currentOrientation = newConfig.orientation;
		}
	}

	/**
	 * The timer started here is still active in onResume only when the app comes back before it
	 * finishes; onResume uses that to detect a return from background. The database is closed here
	 * and reopened in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		// start background timer
		FragmentBaseClass.startSplashTimer();

		closeDatabase();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Brings the fragment back in use. It reopens the database, handles a pending restart or
	 * refresh, picks the category and window title, and reloads the list unless it returned from
	 * background or a load is already running.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (FragmentBaseClass.timerActive) {
			resumedFromBackground = true;
			Log.d("ForeBackCheck", "Returned from background");
		}

		// stop background timer
		FragmentBaseClass.cancelSplashTimer();

		// reopen the database closed in onPause
		if (database == null || !database.isOpen()) {
			openDatabase();
		}

		setHasOptionsMenu(true);
		MainFragment2.lastSearchIndex = AppUtils.currentCategoryId;

		// check for restart
		if (MainFragment2.restartPending) {
			startActivity(getActivity().getIntent());
			getActivity().finish();
			MainFragment2.restartPending = false;
		}

		// check for refresh
		try {
			// pendingRefresh, set by resetSession, is consumed here once. It drops the top
			// navigation path pushed when this list was left and clears the current selection.
			if (MainFragment2.pendingRefresh) {
				MainFragment2.pendingRefresh = isFalse;

				if (MainFragment2.navigationStack.size() > 0) {
					MainFragment2.navigationStack.removeFirst();
				}
				MainFragment2.patientName = null;
				selectionColumn = null;
				selectionArgs = null;

				if (AppUtils.reselectOnResume) {
					MainFragment2.lastRequestCode = 32;
					SelectionStackHelper.processTopSelectionArguments(-2147483636);

					if (AppUtils.logResume) {
						Log.d("HL:onResume()", MainFragment2.patientComplaint);
					}
				}
			}

			// A hitCount of -1 keeps the current categoryIndex.
			if (MainFragment2.hitCount != -1) {
				categoryIndex = MainFragment2.hitCount;
			}
			setCategory(categoryIndex);

			rawQuery = "SELECT _id, " + columnName
					+ " FROM materiamedica";

			String currentTitle = getString(R.string.individualherbs);
			selectedId = AppUtils.currentCategoryId;

			// With a side-by-side history, its first entry must be a numeric id, because parseInt
			// throws otherwise and the general catch below reports it. The column comes from
			// hitCount, or from the sort mode when hitCount is -1: 2 gives english, 3 gives
			// botanical, and anything else gives pinyin. Ids above 1000 get a single-id query.
			if ((MainFragment2.sideBySideMode) && (MainFragment2.patientHistory != null)) {
				int currentIndex = herbSettings.getSortMode();
				currentIndex = (MainFragment2.hitCount != -1) ? MainFragment2.hitCount : currentIndex;
				String restoreColumnName = "";
				switch (currentIndex) {
				case 2:
					restoreColumnName += englishColumn;
					break;
				case 3:
					restoreColumnName += botanicalColumn;
					break;
				default:
					restoreColumnName += pinyinColumn;
					break;
				}

				selectedId = Integer.parseInt(MainFragment2.patientHistory[0]);
				MainFragment2.lastSearchIndex = selectedId;
				if (MainFragment2.lastSearchIndex > 1000) {
					MainFragment2.patientComplaint = MateriaMedicaQueries.buildQueryForId(restoreColumnName, database, MainFragment2.lastSearchIndex);
					MainFragment2.usingRawQuery = true;
				}

				currentTitle = (String) MateriaMedicaQueries
						.lookupFirstPinyin(MainFragment2.patientHistory[0], database);

				if (MainFragment2.listOffset != 2) {
					MainFragment2.currentTitle = null;
				}
			}

			// check for current title change
			MainFragment2.currentTitle = MainFragment2.peekPath();
			if (MainFragment2.currentTitle != null) {
				getActivity().setTitle(MainFragment2.currentTitle);
			} else {
				getActivity().setTitle(TextHelper.capitalizeWords(currentTitle));
			}

			if (!resumedFromBackground) {
				if (!adapterReady) {
					refreshList();
				}
			} else {
				resumedFromBackground = false;
			}

		} catch (SQLException sqlEx) {
			DatabaseHelper.logSqlException(sqlEx);
		} catch (Exception e) {
			// When the exception has no message, its text and full stack trace are reported
			// instead.
			String reportString = e.getMessage();
			if (reportString == null) {
				reportString = e.toString() + "\n"
						+ Log.getStackTraceString(e);
			}
			Crashlytics.getInstance().core.setString("myVariable", reportString);
			Crashlytics.getInstance().core.logException(e);
		}
	}

	/**
	 * Clears the shared selection and mode flags, closes the adapter's cursor and the database,
	 * and releases the view tree. If rootView is null, the release throws and is caught.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			MainFragment2.patientName = null;
			MainFragment2.sideBySideMode = isFalse;
			MainFragment2.editEnabled = isFalse;
		} catch (SQLException sqlEx) {
			DatabaseHelper.logSqlException(sqlEx);
		}

		if ((herbAdapter != null) && (herbAdapter.getCursor() != null)) {
			herbAdapter.getCursor().close();
		}
		closeDatabase();

		try {
			AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();
	}

	/**
	 * Opens the detail view for the selected herb.
	 * 
	 * @param list
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> list, View v, int position, long id) {

		// don't proceed if within threshold
		final long clickTime = System.currentTimeMillis();
		// lastClickTime is updated before the check, so each tap restarts the 750 ms window. For
		// example, taps at 10,000, 10,500 and 11,000 ms open only the first, because each later
		// tap comes 500 ms after the one before.
		final long previousClickTime = lastClickTime;
		lastClickTime = clickTime;
		if (clickTime - previousClickTime < 750L) {
			return;
		}

		// validate position, id
		if (position < 0) {
			return;
		}

		if (keepPosition) {
			listPosition = list.getFirstVisiblePosition();
		}

		if (AppUtils.logList) {
			Log.d("HL:onListItemClick()", "position = " + Integer.toString(position) +
					", id = " + Long.toString(id));
		}

		// The selection clause names the tapped row's id, truncated to int, and viewMode keeps its
		// list position. The path and selection arguments are pushed so that this list can be
		// rebuilt on return.
		MainFragment2.patientName = "main.materiamedica._id="
				+ Integer.toString((int) id);
		MainFragment2.lastWordIndex = (int) id;

		MainFragment2.viewMode = position;

		MainFragment2.sideBySideMode = isFalse;

		// save current screen position
		MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
		SelectionStackHelper.pushSelectionArguments(-2147483636);

		// create details fragment
		Fragment rightBlankFrame = null;

		// Stored under the same preferences key that addHerb uses. The database is closed before
		// HerbDetailFragment replaces this list, and onResume reopens it.
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
		editor.putString("sihb5", MainFragment2.patientName);
		editor.apply();

		closeDatabase();
		rightBlankFrame = new HerbDetailFragment();

		Log.d( "TAG", "TcmAid.herbalSelection----------" + MainFragment2.patientName );
		Log.d( "TAG", "TcmAid.herbsId------------------" + MainFragment2.lastWordIndex );
		Log.d( "TAG", "TcmAid.herbsCurrIdx-------------" + MainFragment2.viewMode );
		Log.d( "TAG", "TcmAid.getCurrentScreenTitle()--" + MainFragment2.peekPath() );
		Log.d( "TAG", "Common.kPrimaryKeys-------------primarykeys" );

		getFragmentManager()
		.beginTransaction()
		.replace(R.id.base_layout,
				rightBlankFrame, "HerbsDetail")
				.addToBackStack(null).commit();
	}

	/**
	 * Runs rawQuery and walks every row, reading column 0 as the id and column 1 as the name only
	 * to log them. The finally block closes the cursor on every path, including the early return.
	 */
	private void checkRawQuery() {

		SQLiteCursor herbCursor = null;
		try {

			// get cursor to access rows from materiamedica table
			try {
				herbCursor = (SQLiteCursor) database
						.rawQuery(rawQuery, null);
			} catch (SQLException sqlEx) {
				DatabaseHelper.logSqlException(sqlEx);
				return;
			}

			try {
				final int queryCount = herbCursor.getCount();

				if (AppUtils.logList) {
					Log.d("HL:doRawCheck()", "query count = " + Integer.toString(queryCount));
					Log.d("HL:doRawCheck()", "column count = '"
							+ Integer.toString(herbCursor.getColumnCount())
							+ "' ");
				}

				String item = "";
				int primaryKey;

				if (herbCursor.moveToFirst()) {
					do {

						item = herbCursor.getString(1);
						primaryKey = herbCursor.getInt(0);

						if (AppUtils.logList) {
							Log.d("HL:doRawCheck()", Integer.toString(primaryKey) + " - "
									+ item);
						}
					} while (herbCursor.moveToNext());
				}

			} catch (SQLException sqlEx) {
				DatabaseHelper.logSqlException(sqlEx);
			}

		} finally {

			// close cursor
			if (herbCursor != null && !herbCursor.isClosed()) {
				herbCursor.close();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1350 with result code 2 is acted on; that result is passed on to the
		// activity, which then finishes. Any other combination is ignored.
		if (requestCode == 1350) {
			if (resultCode == 2) {
				getActivity().setResult(2);
				getActivity().finish();
			}
		}
	}

	// -----------------------------------------------
	// shared methods
	// -----------------------------------------------

	private void closeDatabase() {

		// Closes through the shared DatabaseManager. After a normal close, the field still holds
		// the closed handle, which is why onResume checks isOpen; a non-SQL failure sets the field
		// to null instead.
		try {
			DatabaseManager manager = DatabaseManager.getInstance(getActivity());
			manager.closeDatabase();
		} catch (SQLException sqlEx) {
			DatabaseHelper.logSqlException(sqlEx);
		} catch( Exception ex ) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Opens the database and loads a fresh AppSettings from it each time. If opening fails, a
	 * dialog asks for a restart, and herbSettings keeps its earlier value, which may be null.
	 */
	private void openDatabase() {
		try {
			DatabaseManager manager = DatabaseManager.getInstance(getActivity());
			database = manager.openDatabase(getActivity());

			herbSettings = new AppSettings();
			herbSettings.load(database);
		} catch (SQLException sqlEx) {
			MessageDialog.newInstance("Attention",
					"Please restart TCM Clinic Aid. The database was not able to reopen.")
			.show(getFragmentManager(), "dialog");
		}
	}

	/**
	 * Sets the flag that onResume consumes and pops the selection arguments pushed when this list
	 * was entered.
	 */
	private void resetSession() {
		MainFragment2.pendingRefresh = isTrue;
		SelectionStackHelper.popSelectionArguments(-2147483636);
	}

	// -----------------------------------------------
	// loader manager methods
	// -----------------------------------------------
	private void setupAdapter() {

		// map database columns to the row views
		String[] uiBindFrom = projectionColumns = new String[] {
				idColumn,
				pinyinColumn,
				englishColumn,
				botanicalColumn,
				categoryColumn,
				tempColumn,
				tmColumn,
				sccColumn,
				tccColumn
		};
		// Only the first two projected columns are bound to row views, text0 and text1. Fast
		// scroll is allowed only for the pinyin categories 0, 1, 4 and 5; category 2, for example,
		// turns it off. The adapter starts without a cursor until loader 29 delivers one.
		int[] uiBindTo = new int[] { R.id.text0, R.id.text1 };

		final boolean allowFastScroll = ((categoryIndex == 0) || (categoryIndex == 1)
				|| (categoryIndex == 4) || (categoryIndex == 5)) ? true : false;
		herbAdapter = new ResultCursorAdapter(
				getActivity(),
				darkTheme ? R.layout.list_row_black : R.layout.list_row, null,
						uiBindFrom, uiBindTo, sortColumn, allowFastScroll, sortAscending,
						sortMode, darkTheme, filterOne,
						filterTwo, filterThree,
						filterFour, filterFive,
						showTranslit, categoryIndex, database);

		// set listview adapter
		herbListView.setAdapter(herbAdapter);

		adapterReady = isTrue;

		LoaderManager.getInstance(getActivity()).restartLoader(29, null, loaderCallbacks).forceLoad();
	}

	private void refreshList() {

		// The adapter is built when there is none yet (onActivityCreated skips it while a refresh
		// is pending) and rebuilt when its cursor exists and is closed. Otherwise its settings
		// are updated in place and the same loader id 29 is reloaded.
		if (herbAdapter == null || (herbAdapter.getCursor() != null && herbAdapter.getCursor().isClosed())) {
			setupAdapter();
		} else {
			final boolean allowFastScroll = ((categoryIndex == 0) || (categoryIndex == 1)
					|| (categoryIndex == 4) || (categoryIndex == 5)) ? true : false;
			herbAdapter.updateSettings(sortColumn, allowFastScroll,
					sortAscending, sortMode,
					categoryIndex);

			// set listview adapter
			herbListView.setAdapter(herbAdapter);

			adapterReady = isTrue;

			LoaderManager.getInstance(getActivity()).restartLoader(29, null, loaderCallbacks).forceLoad();
		}
	}

	/**
	 * LoaderManager calls this on the caller's thread, so t_herbs is rebuilt synchronously before
	 * the CursorLoader exists. The delete, insert and duplicate removal are committed together; on
	 * an SQL error the transaction rolls back, t_herbs keeps its previous rows, and the loader is
	 * still returned.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// In listOffset 1, unless a raw query is in use, rows are filtered by category with a
		// bound parameter taken from patientHistory.
		if ((MainFragment2.listOffset == 1) && (!MainFragment2.usingRawQuery)) {
			MainFragment2.patientName = "mmcategory=?";
		}

		// insert into t_herbs, as we have search results
		database.beginTransaction();
		try {

			if (AppUtils.logList) {
				Log.d("HL:createCursor()", "Inserting into t_herbs");
			}

			// With no query yet, the default ordered query is used; here the board clause starts
			// with WHERE instead of the AND used in reloadHerbs.
			if (MainFragment2.patientComplaint == null) {
				String reviewedBoard = "";
				if (herbSettings.isStateBoardOnly()) {
					reviewedBoard = " WHERE main.materiamedica.req_state_board=1 ";
				} else if (herbSettings.isNccaomOnly()) {
					reviewedBoard = " WHERE main.materiamedica.nccaom_req=1 ";
				}
				MainFragment2.patientComplaint = MateriaMedicaQueries.buildOrderedQuery(columnName, database, herbSettings,
						reviewedBoard);
			}

			database.execSQL(MateriaMedicaQueries.deleteFromSql(tableName));

			String insertSQL = MateriaMedicaQueries.insertHerbSql(tableName,
					MainFragment2.patientComplaint);
			database.execSQL(insertSQL);
			database.execSQL(MateriaMedicaQueries.deleteDuplicatesSql());


			database.setTransactionSuccessful();
		} catch (SQLException sqlEx) {
			DatabaseHelper.logSqlException(sqlEx);
		} finally {
			database.endTransaction();
		}

		selectionColumn = null;
		selectionArgs = null;

		// An id selection becomes a plain _id filter that takes patientHistory as its arguments.
		// Otherwise patientName is used unchanged as the where clause. A null patientName loads
		// every row of t_herbs.
		if (MainFragment2.patientName != null) {
			if (AppUtils.isIdSelection(MainFragment2.patientName, MainFragment2.patientHistory, MainFragment2.patientComplaint)) {
				MainFragment2.patientName = idColumn;
				selectionColumn = idColumn;
				selectionArgs = MainFragment2.patientHistory;
			} else {
				selectionColumn = MainFragment2.patientName;
				selectionArgs = MainFragment2.patientHistory;
			}
		}
		return new CursorLoader(getActivity(), MateriaMedicaQueries.tHerbsUri,
				projectionColumns, selectionColumn, selectionArgs,
				orderBy);
	}

	/**
	 * 
	 * @param loader
	 * @param cursor
	 */
	public void populateList(Loader<Cursor> loader, Cursor cursor) {

		// A null or closed cursor is ignored, leaving the adapter and adapterReady as they were.
		// Otherwise compareIds is replaced with the ids of all rows in cursor order, the cursor is
		// swapped into the adapter, and adapterReady is cleared so the next refresh can run.
		if ((cursor != null) && (!cursor.isClosed())) {
			try {
				// get cursor to access rows from herbs table
				final int queryCount = cursor.getCount();

				if (AppUtils.logLoader) {
					Log.d("onLoadFinished", "query count = " + Integer.toString(queryCount));
				}

				int primaryKey;

				MainFragment2.compareIds = new ArrayList<Integer>();
				if (cursor.moveToFirst()) {
					do {

						primaryKey = cursor.getInt(0);
						MainFragment2.compareIds.add(primaryKey);
					} while (cursor.moveToNext());
				}

			} catch (SQLException sqlEx) {
				DatabaseHelper.logSqlException(sqlEx);
			}

			// switch cursor
			herbAdapter.swapCursor(cursor);

			adapterReady = isFalse;
			herbListView.invalidate();

			// The saved scroll state is reapplied after each load, and the selection is restored
			// 200 ms later, once the list has laid out the new rows.
			if (listState != null) {
				herbListView.onRestoreInstanceState(listState);
			}
			herbListView.postDelayed(new RestoreSelectionRunnable2(this), 200L);
		}
	}

	/**
	 * Clearing adapterReady here lets the next refreshList restart the loader.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// data is no longer valid, remove (dispose) reference from adapter
		herbAdapter.swapCursor(null);
		adapterReady = isFalse;
	}

	// -----------------------------------------------
	// handle display mode and search dialogs
	// -----------------------------------------------

	public void showSearchDialog() {

		// create and show
		pendingFragment = this;

		// commitAllowingStateLoss lets the dialog be added even after the fragment's state has
		// been saved.
		SearchDialogFragment3 languageFragment = SearchDialogFragment3.newInstance("Search",
				"Enter search phrase then click on Search.");
		getFragmentManager().beginTransaction().add(languageFragment, "dialog").commitAllowingStateLoss();
	}

	public void onSearchDismissed() {
	}

	/**
	 * An empty phrase shows the category message. A non-empty phrase is handled only when no
	 * search is running: it is cleaned and validated, then run by SearchTask5. An invalid phrase
	 * shows a message and clears isSearching again.
	 */
	public void performSearch(String searchString) {

		if (searchString.length() > 0) {

			// process search phrase
			if (!MainFragment2.isSearching) {
				MainFragment2.isSearching = isTrue;
				MainFragment2.searchText = AppUtils.cleanSearchText(searchString);

				if (AppUtils.isValidSearchText(MainFragment2.searchText)) {
					new SearchTask5(this, this)
					.execute(MainFragment2.searchText);
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle("Attention:");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new NoopClickListener(HerbLinearFragment.this));
					alertDialog.show();

					MainFragment2.isSearching = isFalse;
				}
			}
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getActivity().getString(R.string.search_category));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new NoopCancelListener(HerbLinearFragment.this));
			alertDialog.show();
		}
	}

	public void onSortDismissed() {
	}

}
