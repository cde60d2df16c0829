/*
 * Lists formula categories in a ListView, lets the user open one to see its formulas, add a user
 * category built from selected formulas, or start a search. After the activity is created it opens
 * the shared database, reads settings and category names, then initAdapter restarts loader 26:
 * onCreateLoader refills the tc_formulas table inside a transaction from the query held in
 * MainFragment2.formulaUsage and returns a CursorLoader, whose cursor populateList swaps into the
 * adapter before restoring the scroll position. Much of the state is shared through static fields
 * of MainFragment2 (navigation stack, title, selection clause, query source, pending flags), which
 * onItemClick fills in before replacing this fragment with FormulasLinearFragment. The database is
 * closed on pause, on destroy and before opening the formula list, and each openDatabase call also
 * builds a fresh AppSettings bound to it.
 */
package com.drasalin.tcmaid.search2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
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

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaCategoryDb;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.subclass.ClearableEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks {
    // Read by its search task (SearchTask2): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchSource = true;
    boolean searching;
    androidx.fragment.app.Fragment resultsFragment;
	/**
	 * Scratch table that onCreateLoader empties and refills on every load; its rows are what the
	 * CursorLoader reads back.
	 */
	private final String tableName = "tc_formulas";
	private final String idColumn = "_id";
	private final String categoryTable = "fcategory";
	/**
	 * Column the adapter indexes on and that the CursorLoader uses as its sort order.
	 */
	private final String categoryColumn = "fcategory";
	private final String categoryKey = "fcategory";
	/**
	 * Used only by verifyCategoryRows, which just logs the rows it returns.
	 */
	private static String categoryQuery = "SELECT main.fcategory._id, main.fcategory.item_name FROM main.fcategory ORDER BY main.fcategory.item_name";
	/**
	 * Copied from the settings in refreshSettings; when true, onItemClick records the first
	 * visible row before leaving.
	 */
	private boolean keepScrollPosition;

	ListView listView;
	String[] categoryNames;

	View rootView;

	ClearableEditText categoryNameInput;

	/**
	 * Set to this in onActivityCreated; it must be set before initAdapter or reloadList, because
	 * both pass it to restartLoader.
	 */
	private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

	private AlphabetCursorAdapter2 adapter;
	private String[] projection;
	private String selection;
	private String[] selectionArgs;
	/**
	 * True from a loader restart until populateList or onLoaderReset runs; onResume and
	 * addCategory skip a reload while it is set, so loads don't stack up.
	 */
	private boolean loading;
	/**
	 * Replaced on each openDatabase call; closeDatabase sets it to null only when closing throws a
	 * non-SQL exception.
	 */
	private SQLiteDatabase database;
	AppSettings userSettings;

	/**
	 * Used in place of the literals true and false; falseValue is computed from trueValue when the
	 * instance is built, so it is false.
	 */
	boolean trueValue = true;
	boolean falseValue = !trueValue;
    boolean rawCheckEnabled;

	/**
	 * Cleared on destroy, by clearSelection and after a category is saved successfully.
	 */
	protected ArrayList<CharSequence> selectedItems = new ArrayList<CharSequence>();

	private Parcelable listState;
	/**
	 * Starts at 0, so the first click's elapsed time is very large and passes the debounce in
	 * onItemClick.
	 */
	private long lastClickTime;

	// Scroll positions
	int listPosition;
	/**
	 * Pixel offset of the first visible row's top edge, saved with listPosition so the list can
	 * return to the same spot inside a row, not just the same row.
	 */
	int itemPosition;
	private boolean finishing;
	/**
	 * Set by onResume when the splash timer is still active; it makes that one resume skip the
	 * list reload and is then cleared.
	 */
	private boolean resumedFromBackground;
	Fragment childFragment;
	/**
	 * Static link to the fragment that opened the search dialog; onDestroy clears it only if it
	 * still points to this instance, so a newer fragment's link survives.
	 */
	static CategoryFragment activeInstance;

	/**
	 * Starts with no saved list state, scroll at the top and no finish or background flags set.
	 */
	public CategoryFragment() {
		keepScrollPosition = falseValue;
		listState = null;
		listPosition = 0;
		itemPosition = 0;
		finishing = false;
		resumedFromBackground = false;
		childFragment = null;
	}

	//
	// ----------------------------------------------------------
	//
	@Override
	public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {

		// The class implements the raw LoaderCallbacks type, so the result arrives as Object and
		// has to be cast to Cursor.
		populateList(loader, (Cursor) data);
	}


	// ============================================
	// onCreate
	// ============================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// ============================================
	// onCreateView
	// ============================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		super.onCreateView(inflater, container, savedInstanceState);

		if (savedInstanceState != null) {
			AppUtils.validateBundle(savedInstanceState, 16 );
		}

		try {
			// Orientation is locked only once the data is ready: mode 1 gives portrait, mode 9
			// reverse portrait, and any other mode leaves the orientation as it is.
			if ( MainFragment2.isDataReady ) {
				final int orientationMode = AppUtils.getOrientationMode(getActivity(), 1);
				if (orientationMode == 1) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
				} else if (orientationMode == 9) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}
			rootView = inflater.inflate(R.layout.list_content_with_empty_view_w_add_cat_local, container, false);
			listView = rootView.findViewById(R.id.listview_local);

			listView.setOnItemClickListener(this);

			// rawCheckEnabled is false unless set elsewhere; the check only logs category rows and
			// changes nothing.
			if ( rawCheckEnabled ) {
				verifyCategoryRows();
			}
			TextView emptyText = rootView.findViewById(R.id.empty);
			emptyText.setText("< No Entries For This Category >");
			listView.setDivider(null);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setFastScrollEnabled(true);
			// The ListView shows this text in place of the rows whenever the adapter has no rows.
			listView.setEmptyView(emptyText);
		}
		catch (Exception e) {
			com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.area_list_exception));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryFinishListener(this));
			alertDialog.show();
		}

		return rootView;
	}

	// ============================================
	// onActivityCreated
	// ============================================
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		// Order matters: openDatabase creates userSettings, which refreshSettings and
		// loadCategoryNames both read, so the database has to be opened first.
		openDatabase();
		refreshSettings();
		loadCategoryNames();

		loaderCallbacks = this;
		// When a refresh is pending, the adapter is not built here; onResume is the step that
		// clears the pendingRefresh flag.
		if (!MainFragment2.pendingRefresh)
			initAdapter();

	}

	// ============================================
	// onCreateOptionsMenu(Menu, MenuInflater)
	// ============================================
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// The menu is cleared first so items left by the previous fragment do not pile up with
		// this one's.
		menu.clear();

		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is
		// present.

		if (MainFragment2.listOffset == 1) {
			inflater.inflate(R.menu.add_menu, menu);
		} else {
			inflater.inflate(R.menu.options_menu, menu);
		}

	}

	// ============================================
	// onOptionsItemSelected
	// ============================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The finishing flag makes repeated Home taps finish the activity once; flagReturn
				// marks a refresh as pending and pops this level's selection arguments first.
				if (!finishing) {
					finishing = true;
					flagReturn();
					getActivity().finish();
				}
				return true;
			case R.id.jump_home:
				returnToHome();
				return true;
			case R.id.menu_add:
				showAddCategoryDialog();
				return true;
			case R.id.search:
				showSearchDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	/**
	 * A null name with flag 1, FragmentManager.POP_BACK_STACK_INCLUSIVE, pops every entry on the
	 * back stack.
	 */
	private void returnToHome() {
		// pop the whole back stack
		getFragmentManager().popBackStack(null, 1);
	}
	private void refreshSettings() {

		// Reopening the database is the only place a new AppSettings is made, so a missing
		// settings object is rebuilt this way.
		if ( userSettings == null ) {
			closeDatabase();
			openDatabase();
		}
		keepScrollPosition = userSettings.isKeepScrollPosition();
	}
	// ============================================
	// onDestroy
	// ============================================
	@Override
	public void onDestroy() {

		// The shared selection fields in MainFragment2 are reset so the next screen does not
		// inherit this fragment's category choice.
		super.onDestroy();
		if (activeInstance == this)
			activeInstance = null;
		selectedItems.clear();
		MainFragment2.formulaName = null;
		MainFragment2.categorySelected = falseValue;
		MainFragment2.formulaSource = null;
		MainFragment2.formulaUsage = null;
        closeDatabase();
		// rootView can be null if inflation failed in onCreateView, so the release is wrapped and
		// any error only printed.
		try {
			AppUtils.releaseView(rootView.findViewById(R.id.RootView));
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		System.gc();
	}

	// ============================================
	// onSaveInstanceState(Bundle)
	// ============================================
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.

		try {
			// The list state, first visible row and its pixel offset are saved together; for
			// example, a top of -35 means the list was scrolled 35 px into that row.
			if ( listView != null ) {

				listState = listView.onSaveInstanceState();
				outState.putParcelable("listState", listState);

				listPosition = listView.getFirstVisiblePosition();
				outState.putInt("listPosition", listPosition);

				final View v = listView.getChildAt(0);
				itemPosition = (v == null) ? 0 : v.getTop();
				outState.putInt("itemPosition", itemPosition);
			}
		} catch( Exception e ) {
			// eat it
		}
		// These MainFragment2 fields are saved under the sifx keys, and restoreState must read
		// back the same keys with the same types.
		outState.putInt("sifx11", MainFragment2.caseIndex);
		outState.putString("sifx7", MainFragment2.formulaUsage);
		outState.putString("sifx8", MainFragment2.formulaExtra);
		outState.putInt("sifx12", MainFragment2.listOffset);
		outState.putInt("sifx16", MainFragment2.formulaIndex);
		if ( AppUtils.debugState)
			Log.d("jbjbjb", "FCLL-onSaveInstanceState - b4 putExtraIntentData ");

	}

	// ============================================
	// restoreState
	// ============================================
	private void restoreState(Bundle savedInstanceState) {

		if ( AppUtils.debugState)
			Log.d("jbjbjb", "FCLL-grabSavedInstanceData - b4 restoreSystemStates ");
		AppUtils.validateBundle(savedInstanceState, 16 );
		// Bundle.getInt returns 0 and getString returns null for keys that are absent, so a bundle
		// saved without a list yields scroll position 0.
		if ( savedInstanceState != null ) {
			// Obtain saved list position
			listState = savedInstanceState.getParcelable("listState");
			listPosition = savedInstanceState.getInt("listPosition");
			itemPosition = savedInstanceState.getInt("itemPosition");

			MainFragment2.caseIndex = savedInstanceState .getInt("sifx11");
			MainFragment2.formulaUsage = savedInstanceState.getString( "sifx7" );
			MainFragment2.formulaExtra  = savedInstanceState.getString( "sifx8" );
			MainFragment2.listOffset = savedInstanceState.getInt( "sifx12" );
			MainFragment2.formulaIndex = savedInstanceState.getInt( "sifx16" );
		}

	}
	// ============================================
	// onConfigurationChanged
	// ============================================
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Every orientation case only breaks, so a configuration change does nothing here beyond
		// the superclass call.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		default:
			break;
		}

	}

	// ============================================
	// onPause
	// ============================================
	@Override
	public void onPause() {

		super.onPause();
		// The splash timer started here is what onResume checks through timerActive to tell a
		// return from the background apart from normal navigation.
		FragmentBaseClass.startSplashTimer();
		closeDatabase();

	}

	// ============================================
	// onStop
	// ============================================
	@Override
	public void onStop() {

		super.onStop();

	}

	// ============================================
	// onResume
	// ============================================
	@Override
	public void onResume() {

		super.onResume();

		if (FragmentBaseClass.timerActive) {
			// Returned from background
			resumedFromBackground = true;
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer();

		setHasOptionsMenu(true);
		MainFragment2.userCategoryActive = false;
		try {
			// A pending refresh means the user came back from a deeper level: the top navigation
			// entry is dropped and the selection clause and arguments are cleared so the full
			// category list loads again.
			if (MainFragment2.pendingRefresh) {
				MainFragment2.pendingRefresh = falseValue;
				if (MainFragment2.navigationStack.size() > 0)
					MainFragment2.navigationStack.removeFirst();

				MainFragment2.formulaName = null;
				selection = null;
				selectionArgs = null;

				if (AppUtils.debugResume ) {
					MainFragment2.lastRequestCode = 8;
					SelectionStackHelper
							.processTopSelectionArguments(-2147483639);
					if (AppUtils.debugFcl)
						Log.d("FCL:onResume()",
								MainFragment2.formulaSource);
				}
			}

			// The title comes from the top of the navigation path, so it follows whatever the
			// pending-refresh step just removed.
			MainFragment2.currentTitle = MainFragment2.peekPath();
			getActivity().setTitle(MainFragment2.currentTitle);

			// After a background return the list is left as it was instead of being reloaded, and
			// the flag is reset for the next resume.
			if (!resumedFromBackground) {
				if (!loading) {
					reloadList();
				}
			} else {
				// true, was backgrounded
				resumedFromBackground = false; // reset flag
			}
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} catch (Exception e) {
			// ignored
		}

	}

	// ============================================
	// loadCategoryNames
	// ============================================
	final void loadCategoryNames() {
		// Language modes 0 and 1 pick the pinyin query and any other mode picks english; hitStart
		// replaces the stored mode whenever it is not -1.
		String sqlStatement = "";
		Cursor cursor = null;
		String languageName;

		try {
			//
			// Get language variable
			int languageMode = userSettings.getLanguageMode();
			if ( MainFragment2.hitStart != -1 )
				languageMode = MainFragment2.hitStart;
			if (( languageMode == 0 ) || ( languageMode == 1 ))
				languageName = "pinyin";
			else
				languageName = "english";
			sqlStatement = FormulaQueries.buildCombinedQuery("", languageName);
			cursor = (SQLiteCursor) database.rawQuery(sqlStatement, null);

			// Get data from Cursor
			categoryNames = new String[cursor.getCount()];
			if (cursor.moveToFirst()) {
				int i = 0;
				do {
					categoryNames[i++] = cursor.getString(1);
				} while (cursor.moveToNext()); // ...check to see if there's any
				// more rows
			}

			// Duplicate names are removed through a HashSet, which loses the order, so the array
			// is sorted afterwards; for example "b","a","b" becomes "a","b".
			Set<String> set = new HashSet<String>(Arrays.asList(categoryNames));
			categoryNames = set.toArray(new String[0]);
			Arrays.sort(categoryNames);
			cursor.close();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException npe) {
			com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", sqlStatement);
			com.crashlytics.android.Crashlytics.getInstance().core.logException(npe);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

	}

	// ============================================
	// onItemClick
	// ============================================
	// Process click event here
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// lastClickTime is updated before the check, so even ignored taps restart the 750 ms
		// window: taps at 0, 500 and 1000 ms let only the first through, because each later gap is
		// 500 ms.
		final long nowTime = System.currentTimeMillis();
		final long elapsedTime = nowTime - lastClickTime;

		lastClickTime = nowTime;

		if (elapsedTime < 750) {
			// Debounce control
			return;
		}
		// If no rows, then return
		if (position < 0) {
			return;
		}
		// Only the first visible row is stored here; itemPosition keeps whatever value it had
		// before.
		if (keepScrollPosition)
			listPosition = parent.getFirstVisiblePosition();

		if (AppUtils.debugQueries)
			Log.d("FCL:onListItemClick()", "position = "
					+ Integer.toString(position) + ", id = "
					+ Long.toString(id));

		// The label comes from text1, which initAdapter binds to the category column, with each
		// word capitalized.
		final TextView textView = v.findViewById(R.id.text1);
		final String selectedItem = TextHelper.capitalizeWords(textView
				.getText().toString());

		// Offsets 1 and 2 key the next list by the row id, offset 5 by the first line of the
		// label, and others by the label with each single quote doubled for SQL, so "Gui's"
		// becomes "Gui''s".
		if (MainFragment2.listOffset == 1 || MainFragment2.listOffset == 2) {
			//
			MainFragment2.currentTitle = selectedItem;
			MainFragment2.navigationStack.addFirst(MainFragment2.currentTitle);
			MainFragment2.formulaIngredients = new String[] { Integer.toString((int) id)};
		} else if (MainFragment2.listOffset == 5) {
			MainFragment2.currentTitle = selectedItem.substring(0,selectedItem.indexOf("\n"));
			MainFragment2.navigationStack.addFirst(MainFragment2.currentTitle);
			// The author's name is the key the formula lists look authors up by.
			MainFragment2.formulaIngredients = new String[] { MainFragment2.currentTitle };
		} else {
			MainFragment2.currentTitle = selectedItem;
			MainFragment2.navigationStack.addFirst(MainFragment2.currentTitle);
			MainFragment2.formulaIngredients = new String[] { selectedItem.replaceAll("'", "''")};
		}
		MainFragment2.categorySelected = trueValue;
		MainFragment2.pendingFormulaLoad = true;

		String languageName;

		// Ids above 1000 are user categories, the range saveCategory assigns from 1001; for these,
		// any language mode except 2 chooses pinyin and the whole query is built now and stored in
		// formulaSource.
		if ( id > 1000 ) {
			int languageMode = userSettings.getLanguageMode();
			if ( MainFragment2.hitStart != -1 )
				languageMode = MainFragment2.hitStart;
			if ( languageMode != 2 )
				languageName = "pinyin";
			else
				languageName = "english";

			String complexQuery = FormulaQueries.buildCategoryListQuery(languageName, database, (int) id);

			MainFragment2.formulaSource = complexQuery;
			MainFragment2.userCategoryActive = true;
		} else {
			// Built-in categories pass a parameterised clause instead: majorcategory for offset 2,
			// origin for offset 5 and fcategory otherwise, with formulaSource cleared so the next
			// list builds its own query.
			if (MainFragment2.listOffset == 2) {
				MainFragment2.formulaName = "majorcategory=?";
			} else if (MainFragment2.listOffset == 5) {
				MainFragment2.formulaName = "origin=?";
			} else
				MainFragment2.formulaName = "fcategory=?";
			MainFragment2.formulaSource = null;
		}
		SelectionStackHelper.pushSelectionArguments( -2147483639 );

		// The database is closed before the swap; adding the transaction to the back stack lets
		// Back return to this list.
		closeDatabase();
		getFragmentManager().beginTransaction()
				.replace(R.id.base_layout, new FormulasLinearFragment(), "FormulasLinearList")
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Runs categoryQuery and, when query debugging is on, logs the row count, column count and
	 * each id and name; it changes no state.
	 */
	private void verifyCategoryRows() {
		final String rawQuery = categoryQuery;
		SQLiteCursor cursor = null;

		try {
			// Get data from Cursor
			cursor = (SQLiteCursor) database.rawQuery(rawQuery, null);

			int rows = cursor.getCount();
			if(AppUtils.debugQueries) {
				Log.d("FCL:doRawCheck()", "query count = "
						+ Integer.toString(rows));
				Log.d("FCL:doRawCheck()", "column count = '"
						+ Integer.toString(cursor.getColumnCount()) + "' ");
			}
			if (cursor.moveToFirst()) {
				do {
					String text = cursor.getString(1);
					int id = cursor.getInt(0);
					if(AppUtils.debugQueries)
						Log.d("FCL:doRawCheck()", Integer.toString(id) + " - "
							+ text);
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

	// ============================================
	// onActivityResult
	// ============================================
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_FIRST_USER + 1 result for request 1350 is passed on to the host activity's
		// caller, and the host then finishes too.
		if (requestCode == 1350 ) {
			if ( resultCode == Activity.RESULT_FIRST_USER + 1 ) {
				getActivity().setResult(Activity.RESULT_FIRST_USER + 1);
				getActivity().finish();
			}
		}
	}

	// ============================================
	// closeDatabase
	// ============================================
	private void closeDatabase() {
		// Closing goes through the DatabaseManager singleton; on an SQLException the field keeps
		// its old reference and the error is only logged.
		try {
			DatabaseManager.getInstance( getActivity() ).closeDatabase();
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} catch (Exception e) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Each open also makes a new AppSettings bound to the returned database; if opening fails, a
	 * restart message is shown and both fields keep their previous values.
	 */
	private void openDatabase() {
		try {

			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			userSettings = new AppSettings();
			userSettings.setDatabase(database);
		} catch (SQLException sqle) {
			MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen." ).show( getFragmentManager(), "dialog");

		}

	}

	// ============================================
	// saveCategory
	// ============================================
	private boolean saveCategory(String catName, String catDesc,
			String cachedFormulaIds) {

		boolean success = trueValue;
		boolean isUpdate = falseValue;
		int formulaId;
		int catId;
		StringBuilder formulaList = new StringBuilder();

		// cachedFormulaIds holds formula names separated by colons; each trimmed name is looked up
		// as an id in the current language and the ids are joined with commas, so "A : B" could
		// become "12,34".
		String[] formulas = cachedFormulaIds.split(":");
		boolean firstItem = trueValue;

		int languageMode = userSettings.getLanguageMode();
		if ( MainFragment2.hitStart != -1 )
			languageMode = MainFragment2.hitStart;

		for (String element : formulas) {
			// Could be a formula name or English name
			formulaId = FormulaQueries.findFormulaIdByLanguageName(element.trim(),
					languageMode, database);
			if (firstItem) {
				formulaList.append(Integer.toString(formulaId));
				firstItem = falseValue;
			}
			else
				formulaList.append("," + Integer.toString(formulaId));
		}
		String upgradeQuery = FormulaCategoryDb.getSelectPrefix();

		ContentValues valueSet = new ContentValues();
		// An existing category with this name is updated under its own id; otherwise a new id is
		// one above the current maximum, raised to 1001 when that is 1000 or less, so a maximum of
		// 5 gives 1001 and 1003 gives 1004.
		catId = DatabaseHelper.queryIntEquals(upgradeQuery, "userDB.formulascategory.", "name", catName, database);

		// _id always included in valueSet.
		if (catId == AppUtils.notFound) {
			// This is the brand new record insert position

			catId = DatabaseHelper.queryIntOrNegative(FormulaCategoryDb.getMaxIdQuery(), database) + 1;
			if (catId <= 1000)
				catId = 1001;
			valueSet.put("_id", Integer.toString(catId));
		} else {
			valueSet.put("_id", Integer.toString(catId));
			isUpdate = trueValue;
		}
		valueSet.put("name", catName);
		valueSet.put("desc", catDesc);
		valueSet.put("formulas", formulaList.toString());
		// A name that is already used stops the save with a dialog; otherwise a non-empty
		// missing-fields message stops it too, and only then is a row written.
		boolean uniqueName =  FormulaCategoryDb.isNameUnused(catName, database);
		if ( uniqueName ) {
			final String Message = FormulaCategoryDb.getMissingFieldsMessage(valueSet);
			if ( Message.length() > 0 ) {
				MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving.", Message ) ).show( getFragmentManager(), "dialog");
				success = falseValue;
			} else {
				try {
					if (!isUpdate) {
						// insert returns -1 on failure and update returns the number of rows
						// changed, so both are turned into the boolean result.
						success = database.insert("userDB.formulascategory", null, valueSet) != -1;
					} else {
						success = database.update("userDB.formulascategory", valueSet, "_id=" + Integer.toString(catId), null) > 0;
					}
				} catch (SQLException sqle) {
					DatabaseHelper.logSqlException(sqle);
					success = falseValue;
				}
			}
		} else {
			MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "'%s' is already being used. Please enter a unique name.", catName ) ).show( getFragmentManager(), "dialog");
			success = falseValue;
		}

		return success;
	}

	// ============================================
	// showAddCategoryDialog
	// ============================================
	public void showAddCategoryDialog() {

		// Input flags follow the settings: caps enables sentence capitalization, suggestions
		// enable autocorrect, and with neither the field asks for no suggestions plus the
		// visible-password variation.
		int inputType;
		categoryNameInput = new ClearableEditText(getActivity());
		categoryNameInput.getEditText().setHint("Category Name");

		if (userSettings.allowsCaps())
			inputType = InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		else
			inputType = InputType.TYPE_CLASS_TEXT;

		if (userSettings.allowsSuggestions())
			inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		else if (!userSettings.allowsCaps())
			inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;

		categoryNameInput.getEditText().setInputType(inputType);

		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("New Category Name");
		alertDialog.setMessage("Enter new Formula Category Name");
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(true);

		alertDialog.setView(categoryNameInput);
		// OK is handled by CategoryConfirmListener and Cancel by CategoryNoopListenerB, both given
		// this fragment.
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryConfirmListener(this));
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CategoryNoopListenerB(this));

		alertDialog.show();

	}

	// ============================================
	// clearSelection()
	// ============================================
	public void clearSelection() {

		selectedItems.clear();

	}

	// ============================================
	// addCategory
	// ============================================
	public void addCategory(String catName, String cachedFormulaIds) {

		// Checks run in order and each failure shows its own dialog and returns: blank name,
		// invalid characters, no selected formulas, then a name that already has an id.
		try {
			if ((catName == null) || (catName.trim().length() == 0)) {
				final AlertDialog alertDialog = new AlertDialog.Builder(
						getActivity()).create();
				alertDialog.setTitle("Category Name Error!");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				// if a blank or null
				alertDialog.setMessage(getString(R.string.invalid_category_name));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoopListenerC(this));
				alertDialog.show();
				return;
			} else if ( AppUtils.hasInvalidChars(catName)) {
				final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Category Name Error!");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				// if contains an invalid character
				alertDialog.setMessage(getString(R.string.kCategoryNameCharNotAllowed));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoopListenerD(this));
				alertDialog.show();
				return;
			}
			if ((cachedFormulaIds == null)
					|| (cachedFormulaIds.length() == 0)) {
				final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Category Selection Error!");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.setMessage("You have not selected any items.");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoopListenerE(this));
				alertDialog.show();
				return;
			}
			// verify category name is not already used
			long dbId = FormulaCategoryDb.findIdByName(catName, database);
			if ( dbId != 0 ) {
				final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Category Name Error!");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				// if a duplicate
				alertDialog.setMessage("The Category Name you entered is already in use.");
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoopListenerF(this));
				alertDialog.show();
				return;
			}

			// enter the information into the Category DB
			boolean success = saveCategory(catName, "", cachedFormulaIds);

			// refresh the main list
			if (success) {
				// After a successful save the selection is emptied and the list reloaded, unless a
				// load is already running.
				selectedItems.clear();

				if (!loading)
					reloadList();
			}
		} catch (Exception e) {
			// Any unexpected error is logged to Crashlytics and reported to the user with one
			// generic message.
			com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
			MessageDialog.newInstance("Attention", "The category could not be saved." ).show( getFragmentManager(), "dialog");
		}
	}

	// ============================================
	// flagReturn()
	// ============================================
	private void flagReturn() {

		// Marks the list for refresh on the next resume and pops the selection arguments that
		// onItemClick pushed with the same value.
		MainFragment2.pendingRefresh = trueValue;
		SelectionStackHelper.popSelectionArguments( -2147483639 );

	}

	// ============================================
	// initAdapter
	// ============================================
	private void initAdapter() {
		// The adapter starts with a null cursor, binding the id to text0 and the category name to
		// text1, and gets its rows when the loader delivers.
		projection = new String[] { "_id", categoryKey };
		String[] uiBindFrom = { "_id", categoryKey };
		int[] uiBindTo = { R.id.text0, R.id.text1 };

		adapter = new AlphabetCursorAdapter2(getActivity(),
				R.layout.list_row, null, uiBindFrom, uiBindTo, categoryColumn,
                database);

		listView.setAdapter(adapter);
		loading = trueValue;

		// restartLoader with id 26 discards any earlier loader under that id, so onCreateLoader
		// runs again; forceLoad starts the query at once.
		androidx.loader.app.LoaderManager.getInstance(this).restartLoader(26, null, loaderCallbacks)
				.forceLoad();

	}

	// ============================================
	// reloadList
	// ============================================
	private void reloadList() {

		// A closed cursor in the adapter means a new adapter is needed; otherwise, including when
		// no cursor has arrived yet, the current adapter is reattached and the loader restarted.
		if ((adapter.getCursor() != null) && (adapter.getCursor().isClosed())) {
			initAdapter();
		} else {
			listView.setAdapter(adapter);
			loading = trueValue;
			androidx.loader.app.LoaderManager.getInstance(this).restartLoader(26, null, loaderCallbacks)
					.forceLoad();
		}

	}

	// ============================================
	// onCreateLoader
	// ============================================
	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Runs when restartLoader is called; the table refill happens on the calling thread,
        // before the CursorLoader starts its own query.
        String filterClause = "";

		database.beginTransaction();
		try {

			if (AppUtils.debugQueries)
				Log.d("FL:createCursor()", "Inserting into " + tableName);

			// Fill tc_formulas
			if (MainFragment2.formulaUsage == null) {
                if ( userSettings.requiresStateBoard() == true ) {
                    filterClause = " AND main.formulas.req_state_board=1 ";
                } else if ( userSettings.requiresNccaom() == true ) {
                    filterClause = " AND main.formulas.nccaom_req=1 ";
                }
				MainFragment2.formulaUsage = FormulaQueries.buildDistinctCategoriesQuery( filterClause );
			}
			// Delete and insert share one transaction: if either throws, setTransactionSuccessful
			// is skipped and endTransaction rolls back, leaving the table's previous rows.
			database.execSQL(FormulaQueries.deleteAllSql(tableName));
			database.execSQL(FormulaQueries.insertCategorySql(tableName, MainFragment2.formulaUsage));

			database.setTransactionSuccessful();
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} finally {
			database.endTransaction();
		}

		// The loader reads the table through tcFormulasAltUri with the current projection,
		// selection and arguments, ordered by the category column.
		return new androidx.loader.content.CursorLoader(
				getActivity(), FormulaQueries.tcFormulasAltUri, projection,
				selection, selectionArgs, categoryColumn);

	}

	// ============================================
	// populateList
	// ============================================
	public void populateList(androidx.loader.content.Loader<Cursor> loader, Cursor data) {

		// A null or closed cursor is ignored and loading stays true; swapCursor hands back the old
		// cursor without closing it.
		if ((data != null) && !data.isClosed()) {

			adapter.swapCursor(data);
			loading = falseValue;
			listView.invalidate();
			// The saved ListView state is restored first, then CategoryScrollRestorer is posted on
			// the list's queue with a 200 ms delay.
			if (listState != null)
				listView.onRestoreInstanceState(listState);
			listView.postDelayed(new CategoryScrollRestorer(this), 200);
		}

	}

	// ============================================
	// onLoaderReset
	// ============================================
	@Override
	public void onLoaderReset(androidx.loader.content.Loader loader) {

		// Detaching the cursor when the loader resets keeps the adapter from reading a cursor the
		// loader is about to close.
		adapter.swapCursor(null);
		loading = falseValue;

	}

	// ============================================
	// showSearchDialog
	// ============================================
	/**
	 * Show up SearchDialogFragment2.
	 */
	public void showSearchDialog() {
		// activeInstance is set before the dialog is shown; commitAllowingStateLoss lets the
		// commit go through even after state was saved, but the dialog is then lost if the
		// fragment is restored.
		activeInstance = this;
		// Create an instance of the dialog fragment and show it
		SearchDialogFragment2 dialog = SearchDialogFragment2.newInstance("Search", "Enter search phrase then click on Search.");
		getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();

	}

	// ============================================
	// onSearchDismissed
	// ============================================
	public void onSearchDismissed() {
	}

	// ============================================
	// startSearch
	// ============================================
	public void startSearch(String searchKey) {

		// A blank key shows a dialog; otherwise the isSearching flag blocks a second search while
		// one is running, and an invalid sanitized key shows a dialog and clears the flag again.
		if (searchKey.length() > 0) {
			if (!MainFragment2.isSearching) {
				MainFragment2.isSearching = trueValue;
				MainFragment2.searchText = AppUtils.sanitize(searchKey);
				boolean searchIsValid = AppUtils.isValidSearch(MainFragment2.searchText);

				if (searchIsValid) {
					// On a valid key, isSearching stays true and SearchTask2 receives this
					// fragment twice, along with the sanitized text stored in
					// MainFragment2.searchText.
					new SearchTask2(this, this).execute(MainFragment2.searchText);
				} else {
					final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle("Attention:");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					// if an invalid search string
					alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoopListenerG(this));
					alertDialog.show();

					MainFragment2.isSearching = falseValue;
				}
			}
		} else {
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			// if a blank
			alertDialog.setMessage(getActivity().getString(R.string.search_category));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoopListenerA(this));
			alertDialog.show();
		}

	}

}
