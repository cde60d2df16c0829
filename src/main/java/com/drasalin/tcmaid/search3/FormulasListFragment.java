/*
 * Shows the formula list screen. It builds a query string into shared static state on
 * MainFragment2, copies the matching rows into the t_formulas table when the loader is created,
 * and reads them back through a CursorLoader. Each loaded row becomes a PointCategory whose name
 * holds the display text. buildList groups these rows under one-letter headers, records each
 * section's range for the touch side index, and installs the adapter. Call order matters:
 * onActivityCreated opens the database and loads settings before the first load, onPause closes
 * the database, and onResume reopens it, picks the sort and query for the current category, and
 * restarts the loader unless the app has just come back from the background.
 */
package com.drasalin.tcmaid.search3;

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

import androidx.fragment.app.DialogFragment;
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
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.ui.EditorFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.dialogs.AddFormulaFragment;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormulasListFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask3): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchMode = true;
    boolean searchActive;
    androidx.fragment.app.Fragment searchFragment;
	
	static float sideIndexScale;
	/**
	 * Vertical touch position on the side index, in pixels, used by scrollToSideIndex; it is
	 * static, so every instance shares one value.
	 */
	static float touchY;
	/**
	 * sideIndexHeight is re-read from the laid-out side index each time it is used; indexCount is
	 * the number of section entries, not the number of labels actually drawn.
	 */
	private int sideIndexHeight, indexCount;
	/**
	 * When set, onCreateView runs checkRawQuery once the list view exists.
	 */
	boolean needsRawCheck;
	
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	
	/**
	 * True from the moment a load is started until its cursor has been handled or the loader is
	 * reset; refreshQuery and onResume start no new load while it is true.
	 */
	private boolean loading;
	/**
	 * Scratch table that onCreateLoader drops and recreates from MainFragment2.formulaSource on
	 * every load.
	 */
	private final String tableName = "t_formulas";
	private final String idColumn = "_id";
	/**
	 * Built only in startInitialLoad; restartLoader reuses it. Its column order fixes the cursor
	 * indexes read in populateFromCursor (1 pinyin, 2 english, 5 tm, 6 scc, 7 tcc).
	 */
	private String[] projection;
	/**
	 * Both are reset and rebuilt in onCreateLoader from MainFragment2.formulaName and
	 * formulaIngredients.
	 */
	private String selection;
	private String[] selectionArgs;
	private String pinyinColumn = "pinyin";
	private String englishColumn = "english";
	private String categoryColumn = "fcategory";
	private String majorCategoryColumn = "majorcategory";
	private String tmColumn = "tm";
	private String sccColumn = "scc";
	private String tccColumn = "tcc";
	/**
	 * Always an ascending NOCASE order on either the pinyin or the english column; setSortMode
	 * sets it, and it is passed to the CursorLoader.
	 */
	private String orderBy = "pinyin";
	/**
	 * Column name handed to the FormulaQueries builders; it follows orderBy's column.
	 */
	private String sortColumn;
	
	/**
	 * Used in place of true and false across the class.
	 */
	boolean yes = true;
	boolean no = !yes;
	
	/**
	 * showSections, sectionMode and sectionStyle decide which extra lines populateFromCursor adds
	 * to each title; setSortMode overwrites all three for sort modes 0 to 4.
	 */
	private boolean showSections;
	private int sortMode;
	private int sectionMode;
	private int sectionStyle = 0;
	
	/**
	 * listState, listPosition and itemOffset carry the scroll position through onSaveInstanceState
	 * and restoreState; populateFromCursor applies them after each load.
	 */
	private Parcelable listState = null;
	int listPosition = 0;
	int itemOffset = 0;
	
	/**
	 * Handle from the shared DatabaseManager. It is opened in onActivityCreated and onResume and
	 * closed through the manager in onPause, onDestroy and addFormula.
	 */
	private SQLiteDatabase database;
	AppSettings prefs;
	/**
	 * Rebuilt in onResume; used only by checkRawQuery.
	 */
	private String rawQuery;
	
	/**
	 * These four flags come from AppSettings in loadSettings; reverseOrder is also toggled and
	 * saved by refreshQuery.
	 */
	private boolean reverseOrder = no;
	private int displayMode = 0;
	private boolean highlightMatches = no;
	private boolean restoreListPosition = no;
	
	/**
	 * Rows from the most recent load, in cursor order; onItemClick maps a tapped id back to its
	 * index in this list.
	 */
	private ArrayList<PointCategory> items = new ArrayList<PointCategory>();
	
	private ResultAdapter adapter = new ResultAdapter();
	
	/**
	 * One Object[3] per section: uppercase letter, list position of its header, and list position
	 * of its last entry.
	 */
	private List<Object[]> indexEntries = new ArrayList<Object[]>();
	/**
	 * Maps each section letter, as taken from the title, to the list position of its header row.
	 */
	private HashMap<String, Integer> sectionIndexMap = new HashMap<String, Integer>();
	
	/**
	 * Values above 1000 mark a user category; the Delete menu item, deleteCategory and
	 * refreshQuery all test for that.
	 */
	private int categoryId;
	private String categoryKey;
	/**
	 * Makes sure the home button runs prepareExit and finish only once, even after repeated taps.
	 */
	private boolean exiting = false;
	/**
	 * Set in onResume when the splash timer is still running, so that one resume skips the reload.
	 */
	private boolean returnedFromBackground = false;
	
	ListView listView;
	View rootView;
	Fragment parentFragment = null;
	
	/**
	 * Static reference set before the sort, delete and search dialogs are shown.
	 */
	static FormulasListFragment activeFragment;
	/**
	 * Time of the last list tap, used for the 750 ms tap filter.
	 */
	private long lastClickTime;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// Each finished load replaces the whole list, including the side index.
		populateFromCursor(loader, data);
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public FormulasListFragment() { }

	/**
	 * Turns the last touch position on the side index into a section and scrolls the list to that
	 * section's header.
	 */
	public void scrollToSideIndex()
	{
		// The height is read again here because the side index can be resized after buildSideIndex
		// has run.
		sideIndexHeight = ((LinearLayout)rootView.findViewById(R.id.sideIndex)).getHeight();
		// Each section gets an equal slice of the height. With a height of 400 and 20 sections
		// each slice is 20 pixels, so touchY 130 picks index 6.
		int index = (int)(FormulasListFragment.touchY / (((double)sideIndexHeight) / (double)indexCount));
		
		// Touches below the last slice produce an index past the end and are ignored.
		if (index < indexEntries.size())
		{
			Object[] data = indexEntries.get(index);
			int i = sectionIndexMap.get((String)data[0]).intValue();
			listView.setSelection(i);
		}
	}
	
	 /**
	  * Fills the side index with one label per shown section, thinning them out when there are too
	  * many for the height, then attaches the touch listener.
	  */
	 public void buildSideIndex()
	 {
		 try
		 {
			 double count = 1.0D;
			 LinearLayout sideIndex = (LinearLayout)rootView.findViewById(R.id.sideIndex);
			 // Old labels are removed first, because this runs after every load.
			 sideIndex.removeAllViews();
			 indexCount = indexEntries.size();
			 
			 // With no sections the index stays empty and no touch listener is attached.
			 if (indexCount < 1)
				 return;
			 
			 // Allows about one label per 20 pixels of height. The division is integer division,
			 // so a height of 300 gives 15.
			 int maxSize = (int)Math.floor(sideIndex.getHeight() / 20);
			 int divCount;
			 // Halves the label count until it fits. With 26 sections and a limit of 15: 26, 13.
			 // The step below then becomes 26 / 13 = 2.
			 for (divCount = indexCount; divCount > maxSize; divCount /= 2) { }
			 
			 // If the view has no height yet, the limit is 0, the halving ends at 0, and the step
			 // stays 1, so every section gets a label.
			 if (divCount > 0)
				 count = indexCount / divCount;
			 
			 // The counter is 1-based and moves by the step. With a step of 2 it takes sections 1,
			 // 3, 5 and so on, which means every other letter is shown.
			 for (double i = 1.0D; i <= indexCount; i += count)
			 {
				 Object[] data = indexEntries.get((int)i - 1);
				 String letter = data[0].toString();
				 
				 TextView tv = new TextView(getActivity());
				 tv.setText(letter);
				 tv.setGravity(Gravity.CENTER);
				 tv.setTextSize(15.0F);
				 // The -2 values are WRAP_CONTENT. A weight of 1 spreads the labels evenly down
				 // the index.
				 tv.setLayoutParams(new LinearLayout.LayoutParams(
						 -2,
						 -2, 1.0F));
				 
				 sideIndex.addView(tv);
			 }
			 sideIndexHeight = sideIndex.getHeight();

			 // The touch listener gets this fragment so it can call back into scrollToSideIndex.
			 sideIndex.setOnTouchListener(new TouchPositionListener2(this));
		 }
		 catch (NullPointerException nex)
		 {
			 nex.printStackTrace();
		 }
	 }
	
	/**
	 * Turns items into adapter rows: a TextItem header whenever the section letter changes,
	 * followed by one ResultEntry per item. It also records each section's position range for the
	 * side index.
	 */
	protected void buildList() 
	{
		indexEntries.clear();
		sectionIndexMap.clear();
		List<ListItem> list = new ArrayList<ListItem>();
		
		String previousName = null;
		// Matches exactly one digit, so with a prefix length of 1 any title that starts with a
		// digit falls under the "#" header.
		Pattern r = Pattern.compile("[0-9]");
		int sectionStart = 0;
		int sectionFinish = 0;
		
		if (items.size() > 0)
		{
			for (int i=0; i < items.size(); i++)
			{
				PointCategory p = items.get(i);
				String description = p.getName();
				String section = p.getDesc();
				// The rank field holds the prefix length that forms the section letter;
				// populateFromCursor always sets it to 1. The points field holds the text color.
				int length = p.getRank();
				int _id = p.getId();
				int color = p.getPoints();
				TextItem ti;
				
				// Rows with no name, a name shorter than the prefix, or a negative prefix length
				// are skipped and get neither a header nor an entry.
				if ((description == null) || (description.length() == 0) || (description.length() < length) || (length < 0))
					continue;
				
				String sectionLetter = description.substring(0, length);
				Matcher m = r.matcher(sectionLetter);
				
				// entries starting with a digit are grouped under "#"
				if (m.matches())
					sectionLetter = "#";
				
				// When the letter changes, the previous section is closed. Its last entry is the
				// row added just before. Example: headers B at 0 with entries at 1 and 2, then
				// "Chai Hu" arrives, so the entry ["B",0,2] is recorded and the next section
				// starts at 3.
				if (previousName != null)
				{ 
					if (!sectionLetter.equals(previousName))
					{
						sectionFinish = list.size() - 1;
						Object[] indexItem = new Object[3];
						indexItem[0] = previousName.toUpperCase(Locale.UK);
						indexItem[1] = Integer.valueOf(sectionStart);
						indexItem[2] = Integer.valueOf(sectionFinish);
						indexEntries.add(indexItem);
						sectionStart = sectionFinish + 1;
					}
				}
				// A header is added for the first item and at each change of letter, and its list
				// position is stored under the letter exactly as taken from the title.
				if (!sectionLetter.equals(previousName))
				{
					ti = new TextItem(sectionLetter);
					list.add(ti);
					sectionIndexMap.put(sectionLetter, Integer.valueOf(sectionStart));
				}
				list.add(new ResultEntry(description, section, _id, color));
				
				previousName = sectionLetter;
			}
		}
		// The loop closes a section only when the letter changes, so the last section is closed
		// here. In the example above, C gets [3,4].
		if (previousName != null)
		{
			sectionFinish = list.size() - 1;
			Object[] indexItem = new Object[3];
			indexItem[0] = previousName.toUpperCase(Locale.UK);
			indexItem[1] = Integer.valueOf(sectionStart);
			indexItem[2] = Integer.valueOf(sectionFinish);
			indexEntries.add(indexItem);
		}
		
		// The adapter and click listener are set again on every rebuild, and the side index is
		// built last because it reads indexEntries.
		adapter.setItems(list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		buildSideIndex();
	}
	
	/**
	 * Opens the editor for the tapped formula. Before the fragment swap it stores the formula's
	 * id, its position and a selection string in MainFragment2's static fields and in the
	 * "primarykeys" preferences.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		long now = System.currentTimeMillis();
		long lastTimeClicked = lastClickTime;
		lastClickTime = now;
		
		// lastClickTime is updated even when a tap is dropped, so a steady run of taps less than
		// 750 ms apart keeps getting dropped.
		if (now - lastTimeClicked < 750L)
			return;
		
		TextView t = view.findViewById(R.id.textView1);
		final String formulaName = t.getText().toString();
		// The formula id comes from the tag on the row's first text view; a negative tag ends the
		// tap without opening anything.
		Integer formulaId = (Integer)t.getTag();
		if (formulaId.intValue() < 0)
			return;
		
		// Swaps the adapter position, which counts header rows, for the row's index in items. If
		// no id matches, the adapter position is kept.
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).getId() == formulaId)
			{
				position = i;
				break;
			}
		}
		
		android.util.Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", new Object[] { formulaId, Integer.valueOf(position) }));
		if (position < 0)
			return;
		
		// The first visible row is saved here only when the restore-position setting is on.
		if (restoreListPosition)
			listPosition = adapterView.getFirstVisiblePosition();

		if (AppUtils.logFormulaList)
			Log.d("FL:onClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString((long)formulaId));
		
		// These static fields are how the editor learns which formula to show and where it sits in
		// the list.
		MainFragment2.formulaName = "main.formulas._id=" + Integer.toString(formulaId) + ")";
		MainFragment2.currentFormulaId = formulaId;
		MainFragment2.formulaIndex = position;
		MainFragment2.categorySelected = no;
		// The current path is pushed first and then the selection arguments, the same order
		// addFormula uses.
		MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
		SelectionStackHelper.pushSelectionArguments(-2147483638);
		
		SharedPreferences sp = getActivity().getSharedPreferences("primarykeys", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("sifx5", MainFragment2.formulaName);
		editor.apply();
		
		// The editor replaces this fragment in base_layout and goes on the back stack, so Back
		// returns to this list; onResume then runs again.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ft.replace(R.id.base_layout, new EditorFragment(), "FormulasDetail");					
		ft.addToBackStack(null);
		ft.commit();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Shared static state for this list type is restored before the view is built.
		if (savedInstanceState != null)
			AppUtils.restoreSharedState(savedInstanceState, 8);
		
		try
		{
			// Applies a saved portrait or reverse-portrait lock only once the data is ready; any
			// other saved value leaves the orientation unchanged.
			if (MainFragment2.isDataReady)
			{
				int orientation = AppUtils.getSavedOrientation(getActivity(), 1);
				if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}

			rootView = inflater.inflate(R.layout.list_alphabet_w_language, container, false);
            listView = rootView.findViewById(R.id.programsList);
			listView.setDivider(null);
			
			// checkRawQuery uses database and rawQuery, which are set by onActivityCreated and
			// onResume.
			if (needsRawCheck) {
				checkRawQuery();
			}
		}
		catch(Exception ex)
		{
			// Any failure while building the view is reported to Crashlytics and shown in an alert
			// that cannot be dismissed; its OK button runs FinishWithResultListener. If inflating
			// failed, rootView is null when returned.
			Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(ex);

			AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage(getString(R.string.area_list_exception));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishWithResultListener(this));
			alert.show();	
		}
		
		return rootView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState != null)
			restoreState(savedInstanceState);
		
		// Order matters here. openDatabase creates prefs, loadSettings reads prefs, and the first
		// load needs both the database and the callbacks.
		openDatabase();
		loadSettings();
		loaderCallbacks = this;
		
		// When a refresh is pending, this initial load is skipped and onResume clears the flag and
		// restarts the loader.
		if (!MainFragment2.pendingRefresh) {
			startInitialLoad();
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
		}
	}

	private void loadSettings() 
	{
		// If prefs was never created, the database is closed and reopened, because openDatabase is
		// what builds and loads AppSettings.
		if (prefs == null)
		{
			closeDatabase();
			openDatabase();
		}
		
		if (prefs.getShowSectionsFlag() == 1)
			showSections = yes;
		else
			showSections = no;
		
		sortMode = prefs.getFormulaDisplayMode();
		sectionMode = prefs.getFontSize();
		displayMode = AppSettings.toDisplayMode(prefs.getDisplayStyle());
		reverseOrder = prefs.isReverseOrder();
		highlightMatches = prefs.isHighlightLinked();
		restoreListPosition = prefs.isRestorePosition();
		// setSortMode runs last and overrides showSections and sectionMode for sort modes 0 to 4,
		// so for those modes the flag read above has no effect.
		setSortMode(sortMode);
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		
		// Lists reached by key, group, term or major category (listOffset other than 0 and 1), and
		// locked lists, get the edit menu with Edit hidden. The main list gets the add and search
		// menu, with add and search hidden while search is enabled.
		if ((MainFragment2.listOffset != 1) && (MainFragment2.listOffset != 0) || (MainFragment2.editLocked)) {
			inflater.inflate(R.menu.edit_menu, menu);
			menu.findItem(R.id.menu_edit).setVisible(false);
		} else {
			inflater.inflate(R.menu.lang_add_menu, menu);
			if (MainFragment2.searchEnabled) {
				menu.findItem(R.id.menu_add).setEnabled(no);
				menu.findItem(R.id.menu_add).setVisible(no);
				menu.findItem(R.id.search).setEnabled(no);
				menu.findItem(R.id.search).setVisible(no);
			}
		}
		
		if (MainFragment2.editLocked) {
			menu.findItem(R.id.menu_edit).setEnabled(no);
			menu.findItem(R.id.menu_edit).setVisible(no);
		}
		
		// A user category (id above 1000) also gets a Delete item with id 2, which
		// onOptionsItemSelected routes to confirmDeleteCategory.
		if (categoryId > 1000)
		{  // user category
			menu.add(Menu.NONE, 2, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_delete);
		}
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				// exiting ensures prepareExit pops the selection arguments only once, even if home
				// is pressed again before the activity finishes.
				if (!exiting) {
					exiting = true;
					prepareExit();
					getActivity().finish();
				}
				return true;
			case R.id.menu_refresh:
				showDisplayOptions();
				return true;
			case R.id.menu_add:
				addFormula();
				return true;
			case R.id.jump_home:
				jumpHome();
				return true;
			case R.id.search:
				showSearchDialog();
				return true;
			case 2:
				confirmDeleteCategory();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Pops every back stack entry, returning to the first screen of this fragment manager.
	 */
	private void jumpHome()
	{
		FragmentManager fm = getFragmentManager();
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	protected void showDisplayOptions()
	{
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		Fragment prev = getFragmentManager().findFragmentByTag("language");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		
		// The static reference is set before the sort dialog is shown. The dialog opens with the
		// saved display mode only while favorites are shown, and with 0 otherwise.
		FormulasListFragment.activeFragment = this;
		int displayStyle = 0;
		if (MainFragment2.favoritesShown)
			displayStyle = displayMode;
		
		DialogFragment newFragment = SortOptionDialogFragment.newInstance("Display Formulas by ...", displayStyle, reverseOrder, sortMode);
		newFragment.show(getFragmentManager().beginTransaction(), "language");
	}
	
	/**
	 * Rebuilds MainFragment2.formulaSource for the current list under a new sort order and
	 * restarts the loader. The query comes from the user category, search results, compare mode, a
	 * custom where clause, the default list, or the major category, key, group or term, chosen by
	 * categoryId and listOffset.
	 */
	public void refreshQuery(int newSortOrder)
	{
		String currentTitle = getActivity().getTitle().toString();
		String results = "Results for Formulas";
		// A search-results screen is recognized only by this text in the activity title.
		boolean resultsShowing = currentTitle.contains(results);
		
		setSortMode(newSortOrder);
		MainFragment2.activeListType = 8;
		SelectionStackHelper.processTopSelectionArguments(-2147483638);
		
		// Mode 5 is not a sort column; it flips reverseOrder while no category is selected.
		// setSortMode leaves the column unchanged for it.
		if ((newSortOrder == 5) && (!MainFragment2.categorySelected)) {
			reverseOrder = !reverseOrder;
		}
		prefs.setReverseOrder(reverseOrder, database);
		
        // User categories (id above 1000) use their own query and set userCategoryActive, which
        // stops onCreateLoader from adding the category selection.
        if (categoryId > 1000) {
        	// user category
			MainFragment2.formulaSource = FormulaQueries.buildCategoryListQuery(sortColumn, database, categoryId);
			MainFragment2.userCategoryActive = true;
			
        } else {

			// The board-only filter adds a required-state-board condition; if that is off, the
			// NCCAOM condition is used instead. They never apply together.
			if ((MainFragment2.listOffset == 1) || (MainFragment2.listOffset == 0))
			{
				String additionalSQL = "";
				if (prefs.isStateBoardOnly()) {
					additionalSQL = " AND main.formulas.req_state_board=1 ";
				} else if (prefs.isNccaomOnly()) {
					additionalSQL = " AND main.formulas.nccaom_req=1 ";
				}

				if (resultsShowing) {

					// The live search mode and whole-word flag are saved here and restored after
					// the query is built, so the saved search settings only shape this rebuild.
					int sm = MainFragment2.searchMode;
					boolean wordMatch = MainFragment2.wholeWord;
					if (MainFragment2.savedSearchMode != -1) {
						MainFragment2.searchMode = MainFragment2.savedSearchMode;
						MainFragment2.wholeWord = MainFragment2.savedWholeWord;
					}

					MainFragment2.buildSelection(
							prefs.getSearchScope(),
							FormulaQueries.mainColumns(),
							FormulaQueries.userColumns(),
							FormulaQueries.searchColumns(),
							database);
					if ((MainFragment2.mainSearchColumns.length() > 0) && (MainFragment2.userSearchColumns.length() > 0)) {

						// In search mode 2 the result goes to localizedQuery, and formulaSource is
						// left unchanged.
						if (MainFragment2.searchMode == 2) {

							MainFragment2.localizedQuery = FormulaQueries.buildLocalizedSearchQuery(
									MainFragment2.buildSelectColumns(MainFragment2.mainSearchColumns, "mXyz"),
									MainFragment2.buildSearchClause(MainFragment2.searchPhrase, "mXyz", MainFragment2.wholeWord, ""),
									MainFragment2.buildSelectColumns(MainFragment2.userSearchColumns, "uXyz"),
									MainFragment2.buildSearchClause(MainFragment2.searchPhrase, "uXyz", MainFragment2.wholeWord, ""),
									sortColumn, database, prefs);

						} else {

							MainFragment2.formulaSource = FormulaQueries.buildSearchQuery(
									MainFragment2.buildWhereClause(MainFragment2.searchPhrase, MainFragment2.mainSearchColumns, MainFragment2.searchFields, MainFragment2.wholeWord, MainFragment2.searchFlags),
									MainFragment2.buildWhereClause(MainFragment2.searchPhrase, MainFragment2.userSearchColumns, MainFragment2.searchFields, MainFragment2.wholeWord, MainFragment2.searchFlags),
									sortColumn, database, prefs);
						}

						if (AppUtils.logSearch) Log.d("FL:Search Formulas - ", MainFragment2.formulaSource);
					}

					MainFragment2.searchMode = sm;
					MainFragment2.wholeWord = wordMatch;

				} else if (MainFragment2.compareMode) {

					// The compare clause uses "xxxx" as a placeholder for the database prefix.
					// Example: "... AND xxxx.formulas.a=1" becomes "... AND main.formulas.a=1" for
					// the main side and "... AND (userDB.formulas.a=1)" for the user side.
					StringBuffer whereClause = new StringBuffer(SearchQueryBuilder.buildFormulaAndWhere(MainFragment2.compareTitle));

					String mainWhere = whereClause.toString().replace("xxxx", "main");
					String userWhere = whereClause.toString().replace("xxxx", "userDB");
					userWhere = userWhere.replace("AND userDB", "AND (userDB") + ")";

					MainFragment2.formulaSource = FormulaQueries.buildUnionListQuery(mainWhere, userWhere, sortColumn);

					MainFragment2.formulaName = null;

				} else if ((MainFragment2.customWhere != null) && (MainFragment2.customWhere.length() > 0)) {

					MainFragment2.formulaSource = FormulaQueries.buildCustomListQuery(MainFragment2.customWhere, sortColumn);

				} else {

					MainFragment2.formulaSource = FormulaQueries.buildDefaultListQuery(sortColumn, database, prefs, additionalSQL);
				}
				
			} else if (MainFragment2.listOffset == 2) {

				String additionalSQL = "";
				if (prefs.isStateBoardOnly()) {
					additionalSQL = " AND main.formulas.req_state_board=1 ";
				} else if (prefs.isNccaomOnly()) {
					additionalSQL = " AND main.formulas.nccaom_req=1 ";
				}

				MainFragment2.formulaSource = FormulaQueries.buildMajorCategoryQuery(sortColumn, categoryId, additionalSQL);

			} else if (MainFragment2.listOffset == 3)
				MainFragment2.formulaSource = FormulaQueries.buildListByKey(sortColumn, categoryKey);
			else if (MainFragment2.listOffset == 4)
				MainFragment2.formulaSource = FormulaQueries.buildListByGroup(sortColumn, categoryKey);
			else if (MainFragment2.listOffset == 5) {
				MainFragment2.formulaSource = FormulaQueries.buildListByTerm(sortColumn, categoryKey);
			}
		}
		
		// The updated query is written to the top of the selection stack and then processed again
		// before the reload.
		SelectionStackHelper.updateTopSelectionArguments(-2147483638);
		MainFragment2.activeListType = 8;
		SelectionStackHelper.processTopSelectionArguments(-2147483638);
		
		// While a load is running no new one is started, so a sort change made during a load is
		// picked up only by a later reload.
		if (loading != true)
			restartLoader();
	}
	
	/**
	 * Maps a sort mode to its column and section layout. Modes 0 and 3 sort by pinyin with the scc
	 * section line; 1 and 4 sort by pinyin with the tcc line; 3 and 4 add the romanized third line
	 * (styles 1 and 2). Mode 2 sorts by English with no sections.
	 */
	private void setSortMode(int newSortMode)
	{
		sectionStyle = 0;
		// Any other value, such as 5, only resets sectionStyle to 0 and keeps the current column
		// and mode.
		if ((newSortMode == 0) || (newSortMode == 3))
		{
			sortColumn = pinyinColumn;
			orderBy = pinyinColumn + " COLLATE NOCASE ASC";
			showSections = yes;
			sectionMode = 0;
			sortMode = newSortMode;
			if (newSortMode == 3) sectionStyle = 1;
		}
		else if ((newSortMode == 1) || (newSortMode == 4))
		{
			sortColumn = pinyinColumn;
			orderBy = pinyinColumn + " COLLATE NOCASE ASC";
			showSections = yes;
			sectionMode = 1;
			sortMode = newSortMode;
			if (newSortMode == 4) sectionStyle = 2;
		}
		else if (newSortMode == 2)
		{
			sortColumn = englishColumn;
			orderBy = englishColumn + " COLLATE NOCASE ASC";
			showSections = no;
			sortMode = newSortMode;
		}
		// The resulting mode is published through hitStart, which onResume and restoreState read
		// back.
		MainFragment2.hitStart = sortMode;
	}
	
	protected void addFormula()
	{
		SharedPreferences sp = getActivity().getSharedPreferences("primarykeys", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("sifx5", MainFragment2.formulaName);
		editor.apply();
		MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
		SelectionStackHelper.pushSelectionArguments(-2147483638);
		
		// The database is closed before the add screen opens; onResume reopens it when this list
		// comes back.
		closeDatabase();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		
		ft.replace(R.id.base_layout, new AddFormulaFragment(), "FormulasAdd");					
		ft.addToBackStack(null);
		ft.commit();		
	}
	
	protected void confirmDeleteCategory()
	{
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		FormulasListFragment.activeFragment = this;
		
		DialogFragment newFragment = MessageDialogFragment.newInstance("Warning", "Are you sure you want to delete this Formula category and all it's content?");
		newFragment.show(getFragmentManager().beginTransaction(), "dialog");
	}
	
	public void deleteCategory()
	{
		// The category id is an int, so the statement is built by plain concatenation. Only the
		// category row in userDB is deleted here.
		String stmt = "DELETE FROM userDB.formulascategory WHERE _id=" + Integer.toString(categoryId);
		
		try
		{
			database.execSQL(stmt);
			// After a successful delete the selection is popped and the fragment in base_layout is
			// removed and popped. If the delete throws a SQLException, it is only logged and the
			// list stays open.
			prepareExit();
			
			MainFragment2.formulaName = null;
			if (getFragmentManager().findFragmentById(R.id.base_layout) != null)
			{
				getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
				getFragmentManager().popBackStack();
			}
		}
		catch (SQLException ex)
		{
			DatabaseHelper.logSqlException(ex);
		}
	}
	
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);

		try
		{
			if (listView != null)
			{
				listState = listView.onSaveInstanceState();
				outState.putParcelable("listState", listState);

				// Saves both the first visible row and the pixel offset of its top edge, so
				// setSelectionFromTop can put the list back to the exact same pixel.
				listPosition = listView.getFirstVisiblePosition();
				outState.putInt("listPosition", listPosition);

				View itemView = listView.getChildAt(0);
				itemOffset = (itemView == null) ? 0 : itemView.getTop();
				outState.putInt("itemPosition", itemOffset);
			}
		}

		catch (Exception ex) { }
    }

	private void restoreState(Bundle savedInstanceState)
	{
		// Shared state for list type 8 is restored first; the "sifx..." and "sisys10" keys then
		// overwrite single static fields only when each key is present.
		AppUtils.restoreSharedState(savedInstanceState, 8);

		if (savedInstanceState != null) {
			
			listState = savedInstanceState.getParcelable("listState");
			listPosition = savedInstanceState.getInt("listPosition");
			itemOffset = savedInstanceState.getInt("itemPosition");

			if (savedInstanceState.containsKey("sisys10")) MainFragment2.hitStart = savedInstanceState.getInt("sisys10");
			if (savedInstanceState.containsKey("sifx10")) MainFragment2.formulaListKey = savedInstanceState.getInt("sifx10");
			if (savedInstanceState.containsKey("sifx6")) MainFragment2.formulaSource = savedInstanceState.getString("sifx6");
			// Unlike the other keys, this one is read without a presence check, so formulaName
			// becomes null when it is missing.
			MainFragment2.formulaName = savedInstanceState.getString("sifx5");
			if (savedInstanceState.containsKey("sifx5a")) MainFragment2.formulaIngredients = savedInstanceState.getStringArray("sifx5a");
			if (savedInstanceState.containsKey("sifx12")) MainFragment2.listOffset = savedInstanceState.getInt("sifx12");
			if (savedInstanceState.containsKey("sifx16")) MainFragment2.currentCategoryId = savedInstanceState.getInt("sifx16");
		}
	}
	
	public void onPause() 
	{
		super.onPause();

		// The splash timer started here is how onResume tells a return from the background apart
		// from a normal return.
		FragmentBaseClass.startSplashTimer();
		closeDatabase();
	}

	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// If the timer is still active, the app was in the background, and this resume skips the
		// reload because the list is still in place.
		if (FragmentBaseClass.timerActive)
		{
			returnedFromBackground = true;
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer();
		// The database may have been closed by onPause or addFormula, so it is reopened if needed.
		if ((database == null) || (!database.isOpen())) {
			openDatabase();
		}
		this.setHasOptionsMenu(true);
		
		MainFragment2.currentCategoryId = AppUtils.currentCategory;
		
		// A requested restart launches the activity's own intent again and finishes this one.
		if (MainFragment2.restartRequested)
		{
			startActivity(getActivity().getIntent());
			getActivity().finish();
			MainFragment2.restartRequested = false;
		}
		
		try
		{
			if (MainFragment2.pendingRefresh)
			{
				// A pending refresh is set by prepareExit. It pops one navigation entry and clears
				// the selection so the list reloads in full.
				MainFragment2.pendingRefresh = no;

				if (MainFragment2.navigationStack.size() > 0) {
					MainFragment2.navigationStack.removeFirst();
				}

				MainFragment2.formulaName = null;
				selection = null;
				selectionArgs = null;
				
				if (AppUtils.autoProcessSelection)
				{
					MainFragment2.activeListType = 8;
					SelectionStackHelper.processTopSelectionArguments(-2147483638);
					if (AppUtils.logResume) Log.d("FL:onResume()", MainFragment2.formulaSource);
				}
			}
			
			// A hitStart that is not -1 overrides the local sort mode. Mode 0 then gets
			// sectionMode added, so with sectionMode 1 it becomes mode 1 (pinyin with tcc
			// sections).
			if (MainFragment2.hitStart != -1) {
				sortMode = MainFragment2.hitStart;
			}
			if (sortMode == 0)
				sortMode = (sortMode + sectionMode);
			
			setSortMode(sortMode);
			rawQuery = "SELECT " + idColumn + ", " + sortColumn + " FROM formulas";
			
			String title = getString(R.string.individualformulas);
			categoryId = AppUtils.currentCategory;
			
			// For a selected category the key is the first element of formulaIngredients;
			// listOffset decides whether it is a category id (1), a major category id (2), or the
			// key, group or term text (3 to 5).
			if (MainFragment2.categorySelected)
			{
				String col;
				
				if (sortMode != 2)
					col = pinyinColumn;
				else
					col = englishColumn;
				
				categoryKey = MainFragment2.formulaIngredients[0];
				if (MainFragment2.listOffset == 1) {
					title = (String) FormulaQueries.getCategoryName(categoryKey, database);
					categoryId = Integer.parseInt(categoryKey);
					MainFragment2.currentCategoryId = categoryId;
					
					// For a user category the sort column comes from the saved sort order, unless
					// hitStart overrides it; order 2 means English and anything else means pinyin.
					if (MainFragment2.currentCategoryId > 1000)
					{  // user category
						int sortOrder = prefs.getSortOrder();
						if (MainFragment2.hitStart != -1)
							sortOrder = MainFragment2.hitStart;
						String orderBy = (sortOrder != 2 ? pinyinColumn : englishColumn);
						MainFragment2.formulaSource = FormulaQueries.buildCategoryListQuery(orderBy, database, MainFragment2.currentCategoryId);
						MainFragment2.userCategoryActive = true;
					}
				} else if (MainFragment2.listOffset == 2) {
					categoryId = Integer.parseInt(categoryKey);

					String additionalSql = "";
					if (prefs.isStateBoardOnly()) {
						additionalSql = " AND main.formulas.req_state_board=1 ";
					} else if (prefs.isNccaomOnly()) {
						additionalSql = " AND main.formulas.nccaom_req=1 ";
					}

					title = (String) FormulaQueries.getMajorCategoryName(categoryKey, database);
					MainFragment2.formulaSource = FormulaQueries.buildMajorCategoryQuery(col, categoryId, additionalSql);
				}
				else
				{
					title = categoryKey;
					if (MainFragment2.listOffset == 3)
						MainFragment2.formulaSource = FormulaQueries.buildListByKey(col, categoryKey);
					else if (MainFragment2.listOffset == 4)
						MainFragment2.formulaSource = FormulaQueries.buildListByGroup(col, categoryKey);
					else if (MainFragment2.listOffset == 5) {
						MainFragment2.formulaSource = FormulaQueries.buildListByTerm(col, categoryKey);
					}
					MainFragment2.formulaName = null;
				}
				
				if (MainFragment2.listOffset != 5) {
					MainFragment2.pathTitle = null;
				}
			}

			// pathTitle is always replaced by the top of the navigation path here; the title built
			// above is used only when that path is null.
			MainFragment2.pathTitle = MainFragment2.peekPath();
			if (MainFragment2.pathTitle != null) {
				getActivity().setTitle(MainFragment2.pathTitle);
			} else {
				getActivity().setTitle(TextHelper.capitalizeWords(title));
			}
			// The reload is skipped once after a return from the background, and the flag is
			// cleared so the next resume reloads.
			if (!returnedFromBackground) {
				if (loading != true)
					restartLoader();
			} else {
				returnedFromBackground = false;
			}

		}
		catch (SQLException ex)
		{
			DatabaseHelper.logSqlException(ex);
		}
		catch (Exception ex)
		{
			String stacktrace = null;
			String message = ex.getMessage();
			if (message == null) {
				stacktrace = ex.toString() + "\n" + Log.getStackTraceString(ex);
				message = stacktrace;
			}
			Crashlytics.getInstance().core.setString("myVariable", message);
			Crashlytics.getInstance().core.logException(ex);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			// Clears the shared selection flags so the next list starts without a category or edit
			// lock.
			MainFragment2.formulaName = null;
			MainFragment2.categorySelected = no;
			MainFragment2.editLocked = no;
		}
		catch (SQLException ex)
		{
			DatabaseHelper.logSqlException(ex);
		}
		
		closeDatabase();
		
		try
		{
			AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Releases the view tree and asks for garbage collection once the fragment is gone.
		System.gc();
	}
	
	/**
	 * Runs rawQuery directly against the database and walks every row, writing each id and title
	 * to the log when list logging is on. It changes no state.
	 */
	private void checkRawQuery() {
		
		SQLiteCursor cursor = null;
		String title = null;
		int rowId = 0;
		
		try {

			cursor = (SQLiteCursor)database.rawQuery(rawQuery, null);
			int rows = cursor.getCount();
			
			if (AppUtils.logFormulaList) {
				Log.d("FL:doRawCheck()", "query count = " + Integer.toString(rows)); 
				Log.d("FL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' "); 
			}
			
			if (cursor.moveToFirst()) {
				do {
					title = cursor.getString(1);
					rowId = cursor.getInt(0);
					
					if (AppUtils.logFormulaList) {
						Log.d("FL:doRawCheck()", Integer.toString(rowId) + " - " + title);
					}
					
				} while (cursor.moveToNext());
			}
		} catch (SQLException ex) {
			DatabaseHelper.logSqlException(ex);
		} finally {
			// The cursor is closed in finally, so it is released even when the query throws.
			if ((cursor != null) && (!cursor.isClosed()))
				cursor.close();
		}
	 }

	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // A result of 2 for request 1350 is passed up to the activity's caller, and the activity
		 // finishes.
		 if (requestCode == 1350) {
			 if (resultCode == 2) {
				 getActivity().setResult(2);
				 getActivity().finish();
			 }
		 }
	 }
	 
	 private void closeDatabase() {
		 try {
			 // Closes the shared manager's connection. On a SQLException the database field keeps
			 // its old handle; on any other exception it is set to null.
			 DatabaseManager.getInstance(getActivity()).close();
		 } catch (SQLException ex) {
			 DatabaseHelper.logSqlException(ex);
		 } catch (Exception ex) {
			 database = null;
		 }
		 
		 System.gc();
		 Runtime.getRuntime().gc();
	 }

	 private void openDatabase() {
		 try {

			 // Each open also reloads AppSettings from the database. If opening fails, prefs keeps
			 // its previous value and an alert asks for a restart.
			 database = DatabaseManager.getInstance(getActivity()).open(getActivity());
			 prefs = new AppSettings();
			 prefs.load(database);
			 
		 } catch(SQLException ex) {
			 MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").show(getFragmentManager(), "dialog");
		 }
	 }
	 
	 private void prepareExit() {
		 // Sets pendingRefresh, so the list's next onResume pops the navigation stack and reloads,
		 // and pops this list's selection arguments.
		 MainFragment2.pendingRefresh = yes;
		 SelectionStackHelper.popSelectionArguments(-2147483638);
	 }
	 
	 private void startInitialLoad() {
		 
		 // The order here sets the column indexes used in populateFromCursor.
		 projection = new String[] {
				 idColumn,
				 pinyinColumn,
				 englishColumn,
				 categoryColumn,
				 majorCategoryColumn,
				 tmColumn,
				 sccColumn,
				 tccColumn };

		 loading = yes;

		 // Uses the activity's LoaderManager with id 7. initLoader reuses an existing loader with
		 // that id, and forceLoad makes it load even if it already holds data.
		 LoaderManager.getInstance(getActivity())
		 		.initLoader(7, null, loaderCallbacks)
		 		.forceLoad();
	 }

	 private void restartLoader() {

		// restartLoader drops any loader with id 7 and creates a new one through onCreateLoader,
		// which rebuilds t_formulas.
		loading = yes;
		LoaderManager.getInstance(getActivity())
				.restartLoader(7, null, loaderCallbacks)
				.forceLoad();
	 }

	 @Override
	 public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		 // For a built-in category list the selection becomes a category filter on fcategory, with
		 // the category key from formulaIngredients as its argument.
		 if ((MainFragment2.listOffset == 1) && (!MainFragment2.userCategoryActive)) {
			 MainFragment2.formulaName = "fcategory=?";
		 }
		 
		 // onCreateLoader runs on the main thread, so the drop, create and prepare of t_formulas
		 // finish before the loader is returned. If any of them throws, the transaction is not
		 // marked successful and is rolled back.
		 database.beginTransaction();
		 try {
			 if (AppUtils.logFormulaList) Log.d("FL:createCursor()", "Inserting into " + tableName);

			 String col;

			 if (sortMode != 2)
				 col = pinyinColumn;
			 else
				 col = englishColumn;

			 // Key, group and term lists always rebuild their query from formulaIngredients[0] and
			 // clear formulaName, so they get no extra selection.
			 if (MainFragment2.listOffset == 3) {
				 MainFragment2.formulaSource = FormulaQueries.buildListByKey(col, MainFragment2.formulaIngredients[0]);
				 MainFragment2.formulaName = null;
			 } else if (MainFragment2.listOffset == 4) {
				 MainFragment2.formulaSource = FormulaQueries.buildListByGroup(col, MainFragment2.formulaIngredients[0]);
				 MainFragment2.formulaName = null;
			 } else if (MainFragment2.listOffset == 5) {
				 MainFragment2.formulaSource = FormulaQueries.buildListByTerm(col, MainFragment2.formulaIngredients[0]);
				 MainFragment2.formulaName = null;
			 }

			 // With no query built yet, the default list is used, with the same board or NCCAOM
			 // filter as refreshQuery.
			 if (MainFragment2.formulaSource == null) {

				 String additionalSql = "";
				 if (prefs.isStateBoardOnly()) {
					 additionalSql = " AND main.formulas.req_state_board=1 ";
				 } else if (prefs.isNccaomOnly()) {
					 additionalSql = " AND main.formulas.nccaom_req=1 ";
				 }

				 MainFragment2.formulaSource = FormulaQueries.buildDefaultListQuery(sortColumn, database, prefs, additionalSql);
			 }

			 // The table is rebuilt from formulaSource, and the CursorLoader below then reads it
			 // through contentUri.
			 database.execSQL(FormulaQueries.dropTableSql(tableName));
			 database.execSQL(FormulaQueries.createTableSql(tableName, MainFragment2.formulaSource));
			 database.execSQL(FormulaQueries.prepareTableSql());
			 
			 database.setTransactionSuccessful();
		 } catch (SQLException ex) {
			 DatabaseHelper.logSqlException(ex);
		 } finally {
			 database.endTransaction();
		 }
		 
		 selection = null;
		 selectionArgs = null;
		 
		 // selectionInQuery decides how formulaName is applied: if it returns true, the selection
		 // becomes the id column with formulaIngredients as arguments; if not, formulaName itself
		 // is the selection.
		 if (MainFragment2.formulaName != null) {

			 if (AppUtils.selectionInQuery(MainFragment2.formulaName, MainFragment2.formulaIngredients, MainFragment2.formulaSource)) {

				 MainFragment2.formulaName = idColumn;
				 selection = idColumn;
				 selectionArgs = MainFragment2.formulaIngredients;

			 } else {
				 selection = MainFragment2.formulaName;
				 selectionArgs = MainFragment2.formulaIngredients;
			 }
		 }

		return new CursorLoader(getActivity(),
			  
			  	FormulaQueries.contentUri,
				projection,
				selection,
				selectionArgs,
				orderBy);
	}

	 /**
	  * Converts the cursor into PointCategory items. Each gets the display title as its name, the
	  * capitalized pinyin as its description, a prefix length of 1, and a text color. It then
	  * calls buildList, shows the empty message when there are no rows, and restores the scroll
	  * position.
	  */
	 public void populateFromCursor(Loader<Cursor> loader, Cursor cursor){

		 if ((cursor == null) || (cursor.isClosed()))
			 return;

		 String title = "";
		 String section = "";
		 int rowId = 0;
		 int rows = 0;

		 try {

			 if ((cursor != null) && (!cursor.isClosed())) {

				 // The database may have been closed since the load started; the alternate-name
				 // and link-count lookups below need it open.
				 if ((database == null) || (!database.isOpen())) {
					 openDatabase();
				 }

				 rows = cursor.getCount();

				 if (AppUtils.logFormulaList) Log.d("FL:createCursor()", "query count = " + Integer.toString(rows));

				 // formulaList gets the id of every cursor row, including rows later dropped for
				 // an empty name, so it can be longer than items.
				 MainFragment2.formulaList = new ArrayList<Integer>();
				 items.clear();

				 if (cursor.moveToFirst()) {
					 do {
						 rowId = cursor.getInt(0);
						 MainFragment2.formulaList.add(Integer.valueOf(rowId));
						 PointCategory item = new PointCategory();
						 item.setRank(1);
						 item.setId(rowId);
						 item.setDesc(TextHelper.capitalizeWords(cursor.getString(1)));

						 String tm = cursor.getString(5);
						 String scc = cursor.getString(6);
						 String tcc = cursor.getString(7);

						 // With highlighting on, formulas that have at least one link row are
						 // shown in blue; all others are black.
						 if (highlightMatches) {
							 if (DatabaseHelper.queryInt(FormulaQueries.buildLinkCountQuery(rowId), database) > 0) {
								 item.setPoints(Color.BLUE);
							 } else {
								 item.setPoints(Color.BLACK);
							 }
						 } else {
							 item.setPoints(Color.BLACK);
						 }

						 // The tm column is the main title. The English name (column 2) is used
						 // when tm is empty or the list is sorted by English.
						 title = tm;
						 if ((tm == null) || (tm.length() == 0) || (sortMode == 2)) {
							 title = cursor.getString(2);
						 }

						 // sectionMode 0 takes the scc column as the second line, and any other
						 // value takes tcc. Example with style 0: a title and a non-empty section
						 // become the capitalized title, a newline, then the section.
						 if (showSections)
						 {
							 if (sectionMode == 0)
								 section = scc;
							 else
								 section = tcc;

							 if (section != null)
							 {
								 if (sectionStyle == 0) {
									 if (section.length() > 0)
									 {
										 String format = "%s\n%s";
										 title = String.format(Locale.getDefault(),
												 format,
												 TextHelper.capitalizeWords(title), section);
									 }
									 else
									 {
										 String format = "%s";
										 title = String.format(Locale.getDefault(),
												 format,
												 TextHelper.capitalizeWords(title));
									 }
								 } else {
									 // Styles 1 and 2 add a third line: the alternate name if
									 // there is one, otherwise the English name.
									 String romanized = cursor.getString(2);
									 String tc = FormulaQueries.getAlternateName(database, rowId,
											FormulaQueries.alternateNameColumn());
									 if ((tc != null) && (tc.length() > 0))
										 romanized = tc;

									 if (section.length() > 0)
									 {
										 String format = "%s\n%s\n%s";
										 title = String.format(Locale.getDefault(),
												 format,
												 TextHelper.capitalizeWords(title),
												 section,
												 TextHelper.capitalizeWords(romanized));
									 }
									 else
									 {
										 String format = "%s\n%s";
										 title = String.format(Locale.getDefault(),
												 format,
												 TextHelper.capitalizeWords(title),
												 TextHelper.capitalizeWords(romanized));
									 }
								 }
							 } else if ((rowId > 1000) && (title == null)) {
								 // Reached only when the section text is null, the id is above
								 // 1000 and there is no title; the alternate or English name then
								 // becomes the title.
								 String romanized = cursor.getString(2);
								 String tc = FormulaQueries.getAlternateName(database, rowId,
										FormulaQueries.alternateNameColumn());
								 if ((tc != null) && (tc.length() > 0))
									 romanized = tc;
								 title = TextHelper.capitalizeWords(romanized);
							 } else {
								 title = TextHelper.capitalizeWords(title);
							 }
						 } else {
							 title = TextHelper.capitalizeWords(title);
						 }

						 item.setName(title);
						 // Rows with no pinyin use the display title as their description.
						 if ((item.getDesc() == null) || (item.getDesc().length() == 0)) {
							 item.setDesc(item.getName());
						 }

						 // Rows whose final title is empty are left out of the list.
						 if (item.getName().length() > 0) {
							 items.add(item);
						 }

					 } while (cursor.moveToNext());
				 }

				 // Runs even when the cursor is empty, so the list and side index are cleared
				 // after a load with no rows.
				 buildList();

			 }
		 } catch (SQLException ex) {
			 DatabaseHelper.logSqlException(ex);
		 }

		 // The next load can start from here on.
		 loading = no;
		 listView.invalidate();

		 // rows counts cursor rows, not kept items, so a result where every row was dropped does
		 // not show the empty message.
		 if (rows == 0) {
			 showEmptyMessage("< No Entries For This Category >");
		 }

		 // The list's own saved state is restored first, and then the saved position is applied
		 // after 200 ms, once the new rows are laid out.
		 if (listState != null)
			 listView.onRestoreInstanceState(listState);

		 Runnable list_worker = new Runnable() {
			 public void run() {

				 if (sortMode != 2)
				 {
					 try {
						 if (listPosition >= 0) listView.setSelectionFromTop(listPosition, itemOffset);

					 } catch (Exception ex) { }
				 }
			 }
		 };
		 // In English sort mode the saved position is not applied, and the list is left where the
		 // restored state put it.
		 listView.postDelayed(list_worker, 200);

	 }

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clearing the flag here lets the next refresh start a load.
		loading = no;
	}
	
	/**
	 * Adds a centered TextView with the message to the root layout and makes it the list's empty
	 * view, which ListView shows while its adapter has no rows.
	 */
	private void showEmptyMessage(String message) 
	{
		TextView tv = new TextView(getActivity());
		tv.setText(message);
		tv.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		layout.setMargins(5, 15, 0, 0);
		layout.gravity = Gravity.CENTER;
		tv.setLayoutParams(layout);
		tv.setGravity(Gravity.CENTER);
		// This local rootView is the inner layout found by R.id.RootView and hides the field of
		// the same name.
		LinearLayout rootView = (LinearLayout)this.rootView.findViewById(R.id.RootView);
		// The message stands in for the list until a later load has rows.
		if (listView.getEmptyView() != null) {
			rootView.removeView(listView.getEmptyView());
		}
		rootView.addView(tv);
		listView.setEmptyView(tv);
	}
	
	
	// Begin search methods
	// --------------------
	public void showSearchDialog()
	{
		// The dialog is added with commitAllowingStateLoss, so it can be shown even after the
		// fragment's state has been saved.
		FormulasListFragment.activeFragment = this;
		AltSearchDialogFragment newFragment = AltSearchDialogFragment.newInstance("Search", "Enter search phrase then click on Search.");
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(newFragment, "dialog").commitAllowingStateLoss();
	}

	/**
	 * Checks the phrase and starts SearchTask3. An empty phrase only shows an alert. isSearching
	 * blocks a second search while one is running, and it is reset here when the cleaned-up phrase
	 * fails validation.
	 */
	public void search(String searchPhrase)
	{			
		if (searchPhrase.length() > 0)
		{
			if (!MainFragment2.isSearching)
			{
				MainFragment2.isSearching = yes;
				// The cleaned-up phrase is stored in MainFragment2.searchPhrase before validation,
				// and that is the value handed to the task.
				MainFragment2.searchPhrase = AppUtils.sanitizeSearch(searchPhrase);
                if (!AppUtils.isValidSearch(MainFragment2.searchPhrase))
				{
					AlertDialog alert = new AlertDialog.Builder(getActivity()).create();						
					alert.setTitle("Attention:");
					alert.setCanceledOnTouchOutside(false);
					alert.setCancelable(false);
					alert.setMessage(getActivity().getString(R.string.search_invalid_string));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new EmptyClickListener(this));
					alert.show();
					
					MainFragment2.isSearching = no;
					
				}
                else
				{
					// The task gets this fragment twice, once as the outer instance and once as a
					// plain argument.
					SearchTask3 task = new SearchTask3(FormulasListFragment.this, this);
					task.execute(MainFragment2.searchPhrase);	
				}
			}
		}
		else
		{
			AlertDialog alert = new AlertDialog.Builder(getActivity()).create();						
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage(getActivity().getString(R.string.search_category));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FormulasListFragment.EmptyCancelListener());
			alert.show();
		}
	}
	
	public void clearSelection()
	{
	}
	
	/**
	 * OK listener for the empty-phrase alert; it just cancels the dialog.
	 */
	protected final class EmptyCancelListener implements DialogInterface.OnClickListener
	{
		EmptyCancelListener()
		{
		}

		public void onClick(DialogInterface dialog, int which)
		{
			dialog.cancel();
		}
	}
	
	public void resetFilter()
	{
	}
}
