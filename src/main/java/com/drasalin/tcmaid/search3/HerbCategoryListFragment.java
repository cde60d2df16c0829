/*
 * Shows herb categories as a sectioned, alphabetised list with a side index, and lets the user
 * open a category, add a user category or run a search. onActivityCreated opens the database,
 * reads settings and category names, then starts loader 8. onCreateLoader refills tc_herbs and
 * returns a CursorLoader, and onLoadFinished passes the cursor to populateFromCursor, which fills
 * categoryItems and calls buildList, which in turn calls buildSideIndex. Much state is shared
 * through static fields of MainFragment2, which onItemClick sets before replacing this fragment
 * with HerbListFragment. The database is closed in onPause and reopened in onResume before any
 * reload.
 */
package com.drasalin.tcmaid.search3;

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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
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
import com.drasalin.tcmaid.database.HerbCategoryDao;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.subclass.ClearableEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment is its own item-click listener and its own loader callback; onActivityCreated
 * stores this in loaderCallbacks, which initLoader and restartLoader pass to the LoaderManager.
 */
public class HerbCategoryListFragment extends Fragment  implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchResultTask): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean categoryKey = true;
    boolean categoryValue;
    androidx.fragment.app.Fragment searchFragment;

	ClearableEditText nameEditText;
	AppSettings settings;
	/**
	 * openSearch sets this static to the fragment before showing the search dialog.
	 */
	static HerbCategoryListFragment instance;

	// Used for creating cursor loader
	private boolean loading;
	/**
	 * Passed unchanged as the CursorLoader's selection and arguments; onResume resets both to null
	 * when a pending refresh is handled.
	 */
	private String   selection;
	private String   selectionArgs[];
	/**
	 * Only initLoader sets this. onCreateLoader picks its own columns from the list offset.
	 */
	private String[] loaderColumns;  // set by selected table.

	/**
	 * Sorted names with duplicates removed, filled by loadCategoryNames; stays null if that query
	 * fails before the array is built.
	 */
	String[] categoryNames;
    /**
     * When set, onCreateView runs debugRawCheck to log every category row.
     */
    boolean   showDebugQuery;
	/**
	 * onCreateLoader empties and refills this table on every load, and the CursorLoader then reads
	 * it back.
	 */
	private final String herbTable = "tc_herbs";

	private final String idColumn        = "_id";
	private final String mmcategoryColumn = "mmcategory";
	private final String pinyinColumn     = "pinyin";

	/**
	 * Passed as the sort order to the CursorLoader in both list modes, including the pinyin mode.
	 */
	private final String sortColumn      = mmcategoryColumn;
	private final String pinyinSortColumn = pinyinColumn;
	
    ListView listView;
	/**
	 * These two fields serve as true and false constants throughout. disabled is computed once
	 * from enabled when the object is built, so a later change to enabled does not change it.
	 */
	boolean enabled = true;
	boolean disabled = !enabled;
	/**
	 * Cleared in onDestroy, by clearSelectedItems and after a successful createCategory.
	 */
	protected ArrayList<CharSequence> listItems = new ArrayList<CharSequence>();
	
	private SQLiteDatabase database;

	/**
	 * Time of the last list tap, used by onItemClick to drop taps that come within 750 ms of the
	 * one before.
	 */
	private long lastClickTime;

	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

	/**
	 * Pixel height of the side index strip, taken from the layout in buildSideIndex and again in
	 * scrollToSection.
	 */
	private int sideIndexHeight;

	/**
	 * Number of sections found by buildList; scrollToSection divides the strip height by it.
	 */
	private int sectionCount;
	
	//saved state variables
	private Parcelable savedListState = null;
	/**
	 * Saved and restored with the instance state; onItemClick also updates listPosition when
	 * restoreScroll is on.
	 */
	int listPosition = 0;
	int itemOffset = 0;

	// Lists all categories; used only for debug logging.
	private static String allCategoriesQuery = "SELECT main.mmcategory._id, main.mmcategory.item_name FROM main.mmcategory ORDER BY main.mmcategory.item_name";
	
	//Flag so we know when user is in process of exiting the activity
	private boolean exiting = false;
	//flag so we know when we're in process of returning from background
	private boolean returningFromBackground = false;
	/**
	 * Stays false until initSettings copies the remember-position setting into it.
	 */
	private boolean restoreScroll = disabled;
	Fragment pendingFragment = null;
	/**
	 * Categories in cursor order, filled by populateFromCursor and read by buildList and
	 * onItemClick.
	 */
	private ArrayList<PointCategory> categoryItems = new ArrayList<PointCategory>();
	private ResultAdapter adapter = new ResultAdapter();
	/**
	 * Vertical touch position inside the side index, read by scrollToSection.
	 */
	static float touchY;
	static float sideIndexScale;
	/**
	 * One entry per section: upper-cased label, list index of its header row, list index of its
	 * last row. Example: rows A1, A2, B1 give {A,0,2} and {B,3,4}.
	 */
	private List<Object[]> sectionIndex = new ArrayList<Object[]>();
	/**
	 * Maps each upper-cased section label to the list index of its header row, for example A to 0
	 * and B to 3.
	 */
	private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();

	View rootView;

	/**
	 * The loader delivers its cursor here, and populateFromCursor rebuilds the list from it.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		populateFromCursor(loader, data);
	}

    /**
     * Maps touchY to a section and scrolls the list to that section's header. The strip is split
     * into sectionCount equal bands, one for each section, even when buildSideIndex shows only
     * every div-th label.
     */
    public void scrollToSection() {
		LinearLayout sideList = (LinearLayout) rootView.findViewById(R.id.sideIndex);
		sideIndexHeight  = sideList.getHeight();
		int full = sideIndexHeight;
		int count = sectionCount;
		double sectionSize = count;
		// Example: a 400 px strip with 20 sections gives 20 px bands, so touchY 130 gives pos 6.5,
		// intPos 6 and the seventh section.
		double barSize = full / sectionSize;
        double pos = touchY / barSize;
        int intPos = (int) pos;
        // Only section indexes that exist are used; a touch below the last band scrolls nowhere.
        if (intPos < sectionIndex.size()) {
            Object[] section = sectionIndex.get(intPos);
			// The key is the label stored in sectionIndex, which is upper-cased, as are the
			// sectionPositions keys.
			int startPos  = sectionPositions.get(section[0]);
			listView.setSelection(startPos);
		}

	}

    /**
     * Fills the side strip with section labels and attaches the touch listener. Labels are thinned
     * so that each gets about 20 px. A NullPointerException, for example from a missing rootView
     * or activity, is only printed.
     */
    public void buildSideIndex() {
		try {
			// Scroll side index
			int i = 1;
			LinearLayout sideList = (LinearLayout) rootView.findViewById(R.id.sideIndex);
			sideList.removeAllViews();
			TextView indexStr;   

			int divisorSize = 20; // can be used as div = 20dp.
			// With no sections the strip stays empty and no touch listener is attached.
			sectionCount = sectionIndex.size();
			if (sectionCount < 1)
				return;
			// Labels that fit at 20 px each, for example 20 for a 400 px strip. A strip not yet
			// laid out has height 0, so max is 0.
			int max = (int) Math.floor(sideList.getHeight() / divisorSize);
			int count = sectionCount;
			int div =1;
			// Halve until the labels fit, then step by div. Example: 26 sections and max 20 give
			// count 13 and div 2, so labels 1, 3, …, 25 are shown. With max 0, count falls to 0
			// and div stays 1, so every label is shown.
			while (count > max)
				count = count / 2;
			if (count > 0)
				div = sectionCount / count;
			// i is 1-based, so the section read is i-1.
			while (i <= sectionCount) {
				Object[] section = sectionIndex.get(i-1); 
				String label = section[0].toString();
				indexStr = new TextView(getActivity());
				indexStr.setText(label);
				indexStr.setGravity(Gravity.CENTER);
				indexStr.setTextSize(15);
				// The equal weight of 1.0 spreads the shown labels evenly down the strip.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT,
						1.0f
						);
				indexStr.setLayoutParams(params);
				sideList.addView(indexStr);
				i += div;
			}
			sideIndexHeight = sideList.getHeight();
			// sideIndexHeight is read again here, after the labels were added, for later touch
			// handling.
			sideList.setOnTouchListener(new TouchPositionListener3(this));
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
	}

    /**
     * Turns categoryItems into header and entry rows, records the sections and sets the adapter.
     * Sections follow runs of equal leading characters in cursor order. If a label comes back
     * later, sectionIndex gets a second entry and sectionPositions keeps the later position.
     */
    protected void buildList() {
        sectionIndex.clear();
        sectionPositions.clear();
        int position = 0;
        PointCategory item;

        List<ListItem> items = new ArrayList<ListItem>();
        String prevSection = null;
        // With matches() the whole section must be one digit; populateFromCursor sets rank 1, so
        // any name starting with a digit falls under "#".
        Pattern pat = Pattern.compile("[0-9]");

        int size = categoryItems.size();
        if (size > 0) {
            for (int i = 0; i < categoryItems.size(); i++) {
                item = categoryItems.get(i);
                String itemName = item.getName();
                String itemDesc = item.getDesc();
                int itemRank = item.getRank();
                int itemCount = item.getId();
                int itemPoints = item.getPoints();
                if (itemName == null || itemName.length() == 0) {
                    continue;
                }
                // The rank gives the length of the section prefix, so items whose rank is negative
                // or longer than the name are left out of the list.
                if (itemName.length() < itemRank || itemRank < 0) {
                    continue;
                }
                String section = itemName.substring(0, itemRank);
                Matcher m = pat.matcher(section);
                if (m.matches())
                    section = "#";
                // When the section changes, the previous section is closed: its last row is the
                // entry just added, and position moves to the index where the new header will go.
                if (prevSection != null && !section.equals(prevSection)) {
                    Object[] lastSection = {prevSection.toUpperCase(Locale.UK), position, items.size() - 1};
                    sectionIndex.add(lastSection);
                    position = items.size();
                }
                // Each new section gets a header row; the header shows the label as typed, but the
                // map key is upper-cased.
                if (!section.equals(prevSection)) {
                    items.add(new TextItem(section));
                    sectionPositions.put(section.toUpperCase(Locale.UK), position);
                }
                items.add(new ResultEntry(itemName, itemDesc, itemCount, itemPoints));
                prevSection = section;
            }
        }
        // The last section is never closed inside the loop, so it is recorded here. With no usable
        // items nothing is added and the side index stays empty.
        if (prevSection != null) {
            Object[] lastSection = {prevSection.toUpperCase(Locale.UK), position, items.size() - 1};
            sectionIndex.add(lastSection);
        }
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The strip is rebuilt after the adapter is set, so it always matches the current
        // sections.
        buildSideIndex();
    }


    /**
     * Opens the tapped category. It resolves the row's id tag to a name, chooses the query column
     * from the language mode, sets the MainFragment2 statics that HerbListFragment reads, then
     * replaces this fragment on the back stack.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long clickTime = System.currentTimeMillis();
		long diff = clickTime - lastClickTime;
		lastClickTime = clickTime;
		// lastClickTime is updated even for a dropped tap, so a run of fast taps keeps being
		// ignored until there is a 750 ms gap.
		if (diff < 750) {
			return;
		}

		TextView listText = (TextView) view.findViewById(R.id.textView1);
		String item = listText.getText().toString();
		String categoryName = (TextHelper.capitalizeWords(item));
		// Rows carry the category id as their tag; a negative tag stops the method before any
		// state changes.
		Integer tag = (Integer) listText.getTag();

		if(tag < 0)
			return;
		// position is reused as the index in categoryItems; if no id matches, it keeps the tapped
		// row's list position.
		for(int i = 0; i < categoryItems.size(); i++) {
			PointCategory pc = categoryItems.get(i);
            if(pc.getId() == tag) {
                categoryName = (pc.getName());
                position = i;
                break;
            }
        }

		Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", tag, position));
		
		// Check for invalid position
		if(position < 0) return;
		
		// Only when remember-position is on is the first visible row kept for the return trip.
		if(restoreScroll) {
			listPosition = parent.getFirstVisiblePosition();
		}
		if (AppUtils.debugEnabled) Log.d("HCL:onClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(tag));
		MainFragment2.patientHistory = new String[] {Integer.toString(tag)};

		//we'll want to do side by side mode
		MainFragment2.sideBySideMode = enabled;
		MainFragment2.itemSelected = true;
		
		String queryColumn;

		// The language mode comes from settings unless MainFragment2.hitCount overrides it; -1
		// means no override.
		int hitCount = settings.getLanguageMode();
		if(MainFragment2.hitCount != -1) {
			hitCount = MainFragment2.hitCount;
		}

		// 1 chooses the english column, 2 botanical, and any other value pinyin.
		switch (hitCount) {
			case 1:
				queryColumn = "" + "english";
				break;
			case 2:
				queryColumn = "" + "botanical";
				break;
			default:
				queryColumn = "" + "pinyin";
		}

		// In list mode 2 the pharmacology query is built from the name; other modes choose between
		// a raw id query and a column filter.
		if(MainFragment2.listOffset == 2) {
			MainFragment2.patientComplaint =
					MateriaMedicaQueries.buildPharmacologyQuery(queryColumn, categoryName);
			MainFragment2.currentTitle = categoryName;
			MainFragment2.navigationStack.addFirst(categoryName);
		}
		else {
			MainFragment2.currentTitle = categoryName;
			MainFragment2.navigationStack.addFirst(categoryName);
			// Ids above 1000 come from saveCategory, which never gives a user category a lower id,
			// so these get a raw query built from the id.
			if(tag > 1000) {
				MainFragment2.patientComplaint =
						MateriaMedicaQueries.buildQueryForId(queryColumn, database, tag);
				MainFragment2.usingRawQuery = true;
			}
			else {
				MainFragment2.patientName = (mmcategoryColumn + "=?");
				MainFragment2.patientComplaint = null;
			}
		}

		// prepareForExit pops with the same constant, so each push here is paired with a pop when
		// leaving the screen.
		SelectionStackHelper.pushSelectionArguments(-2147483637);
		FragmentManager fm = getFragmentManager();
		// The transaction goes on the back stack, so Back returns here and onResume runs again.
		fm.beginTransaction()
		.replace(R.id.base_layout, new HerbListFragment(), "HerbList")
		.addToBackStack(null)
		.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * Inflates the list layout and may lock the orientation. Any exception is logged to
	 * Crashlytics and a modal dialog with ExitListener is shown instead of a crash.
	 */
	@Override
	 public View onCreateView(
			 LayoutInflater inflater, 
			 ViewGroup container,
			 Bundle savedInstanceState) 
	 {
		super.onCreateView(inflater, container, savedInstanceState);

		if (savedInstanceState != null)
			AppUtils.checkStateFlag(savedInstanceState, 64);

		try {
			// The orientation is only locked once MainFragment2 reports the data ready, and only
			// to one of the two portrait modes.
			if(MainFragment2.isDataReady) {
				int orientation = AppUtils.getOrientationMode(getActivity(), 1);
				if(orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else if(orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}
			

			rootView = inflater.inflate(
					R.layout.list_alphabet, 
					container, 
					false);

			listView = (ListView)rootView.findViewById(R.id.programsList);
			listView.setDivider(null);

			// Needs the database; on a first creation onActivityCreated has not opened it yet.
			if (showDebugQuery) debugRawCheck();

		} catch (Exception e)
		{
			// The dialog cannot be cancelled or dismissed by an outside tap; its only button is
			// handled by ExitListener.
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(e);
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.area_list_exception));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					"OK", new ExitListener(this));
			alertDialog.show();
		}
		// rootView is returned either way; it is null only when the exception came before
		// inflation finished.
		return rootView;
	 }

	/**
	 * Restores saved state, then prepares the database, settings and names in the order the loader
	 * needs them. onResume then skips its own restart while this first load is still marked as
	 * loading.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null) {
			restoreState(savedInstanceState);
		}

		// openDatabase also builds settings, which initSettings and loadCategoryNames both read.
		openDatabase();

		initSettings();

        loadCategoryNames();

		loaderCallbacks = this;
		// When a refresh is pending, the load is left to onResume, which clears the flag and
		// restarts the loader.
		if (!MainFragment2.pendingRefresh) {
			initLoader();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// ignore orientation change because we are dealing with it ourselves
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE){

		}
		else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT){

		}
	}
	
	/**
	 * The add menu is shown in every list mode except 2, which gets the options menu with search.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{	
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		if(MainFragment2.listOffset != 2) {
			inflater.inflate(R.menu.add_menu, menu);
		}
		else {
			inflater.inflate(R.menu.options_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case android.R.id.home:	// Respond to the action bar's Up/Home button
			// exiting keeps a second Up press from running prepareForExit and finish again.
			if (!exiting)
			{
				exiting = true;
				prepareForExit();
				getActivity().finish();
			}
			return true;

		case R.id.menu_add:
			showAddDialog();
			return true;
			
		case R.id.search:
			openSearch();
			return true;
			
		case R.id.jump_home:
			jumpHome();
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Pops every entry off the back stack, including the first, back to the base screen.
	 */
	private void jumpHome() 
	{
		FragmentManager fm = getFragmentManager();
		fm.popBackStack(null,
			    FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * settings is null only if openDatabase has not succeeded yet; reopening builds it before
	 * remember-position is read.
	 */
	private void initSettings() {
		if(settings == null) {
			closeDatabase();
			openDatabase();
		}
		restoreScroll = settings.isRememberPosition();
	}
	
	/**
	 * Clears the shared MainFragment2 state, so later screens do not see this screen's selection,
	 * then closes the database and releases the views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		listItems.clear();
		// patientTreatment is cleared too, so the next onCreateLoader rebuilds the category SQL
		// and picks up any filter change.
		MainFragment2.patientName = null;
		MainFragment2.sideBySideMode = disabled;
		MainFragment2.patientComplaint = null;
		MainFragment2.patientTreatment = null;
		closeDatabase();
		try {
			AppUtils.releaseView(rootView.findViewById(R.id.RootView));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}	

	/**
	 * Saves the list's own state plus the first visible row and its pixel offset. Any exception is
	 * swallowed so saving state never fails.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			if(listView != null) {
				//save index and top position
				savedListState = listView.onSaveInstanceState();
				outState.putParcelable("listState", savedListState);
				listPosition   = listView.getFirstVisiblePosition();
				outState.putInt("listPosition", listPosition);
				View v = listView.getChildAt(0);
				// Top of the first child in pixels, or 0 when the list has no children.
				itemOffset = (v == null) ? 0 : v.getTop();
				outState.putInt("itemPosition", itemOffset);

			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Reads back the list state saved by onSaveInstanceState together with three MainFragment2
	 * values. Missing keys give 0 for the ints and null for the string, following Bundle defaults.
	 */
	private void restoreState(Bundle extras) {
		AppUtils.checkStateFlag(extras, 64);
		if (extras != null) {
			savedListState = extras.getParcelable("listState");
			listPosition = extras.getInt("listPosition");
			itemOffset = extras.getInt("itemPosition");

			// A null patientTreatment makes the next onCreateLoader rebuild the category SQL.
			MainFragment2.herbCount = extras.getInt("sih11");
			MainFragment2.patientTreatment = extras.getString("sihb8");
			MainFragment2.lastSearchIndex = extras.getInt("sihb15");

		}
	}

	/**
	 * The splash timer started here is what onResume checks to detect a return from the
	 * background.
	 */
	@Override
	  public void onPause() {
	      super.onPause();
		// Started before the database is closed; onResume cancels it.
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
		// onPause closes the database, so it is reopened here before any reload or save uses it.
		if (!(database != null && database.isOpen())) {
			openDatabase();
		}
		// An active timer means the app went to the background, so one reload is skipped below.
		if(FragmentBaseClass.timerActive) {
			returningFromBackground = true;
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer();
		setHasOptionsMenu(enabled);
		try {
		// A pending refresh set by prepareForExit drops the top title from navigationStack and
		// clears the selection before the reload.
		if(MainFragment2.pendingRefresh)
		{
			MainFragment2.pendingRefresh = disabled;
			if (MainFragment2.navigationStack.size() > 0) {
				MainFragment2.navigationStack.removeFirst();
			}
			MainFragment2.patientName = null;
			selection = null;
			selectionArgs = null;
			// With reopenFlag set, the stored selection arguments for the same constant used by
			// onItemClick are processed.
			if (AppUtils.reopenFlag) {
				MainFragment2.lastRequestCode = 32;
				SelectionStackHelper.processTopSelectionArguments(-2147483637);
				if (AppUtils.verboseLogging) Log.d("HCL:onResume()", MainFragment2.patientComplaint);
			}
		}
		// The title comes from the top of the navigation path, with "Herb Categories" when it is
		// empty.
		MainFragment2.currentTitle = (MainFragment2.peekPath());
		if(MainFragment2.currentTitle == null)
			getActivity().setTitle("Herb Categories");
		else
			getActivity().setTitle(MainFragment2.currentTitle);

		// Reloads on every resume except the first one after a return from the background, and
		// never while a load is running.
		if (!returningFromBackground) {
			// refresh the loader
			if (!loading) restartLoader();
		} else {
			returningFromBackground = false;
		}
		} catch (SQLException sqlEx) {
			DatabaseHelper.logSqlException(sqlEx);
		} catch (Exception ex) {
			// loading is cleared so a later resume or createCategory can start the loader again.
			loading = disabled;
			Crashlytics.getInstance().core.logException(ex);
		}
	}

	/**
	 * Builds a sorted list of category names with duplicates removed, from the name column that
	 * findIdByField reads them back in saveCategory. The name is read from column 1.
	 */
	final void loadCategoryNames() {
		// query is kept outside the try so the NullPointerException handler can attach it to the
		// Crashlytics report.
		String query = "";
		SQLiteCursor guestCursor = null;
		try {
			// The override rule is the same as in onItemClick: MainFragment2.hitCount replaces the
			// setting unless it is -1.
			int hitCount = settings.getLanguageMode();
			if(MainFragment2.hitCount != -1) {
				hitCount = MainFragment2.hitCount;
			}
			String queryColumn = MateriaMedicaQueries.herbNameColumn(hitCount);
			query = MateriaMedicaQueries.buildCategoryUnion("", queryColumn);
			guestCursor = (SQLiteCursor)
					database.rawQuery(query, null);

			// The array is sized to the row count, and each row's column 1 fills the next slot.
			categoryNames = new String[guestCursor.getCount()];
			if (guestCursor.moveToFirst()) {
				int index = 0;
				do {
					categoryNames[index++] = guestCursor.getString(1);
				} while (guestCursor.moveToNext());
			}
			guestCursor.close();
			List<String> categoryList =
					new ArrayList<String>(Arrays.asList(categoryNames));
			// The HashSet removes duplicates but loses order, so the array is sorted again.
			// Example: Qi, Blood, Qi becomes Blood, Qi.
			Set<String> uniqueItems = new HashSet<String>(categoryList);
			categoryNames = uniqueItems.toArray(new String[0]);
			Arrays.sort(categoryNames);
		} catch (SQLException sqlEx) {
			DatabaseHelper.logSqlException(sqlEx);
		} catch (NullPointerException npe) {
			Crashlytics.getInstance().core.setString("myVariable", query);
			Crashlytics.getInstance().core.logException(npe);
		} finally {
			if (guestCursor != null && !guestCursor.isClosed())
				guestCursor.close();
		}

	}

	/**
	 * Logs the row count, column count and every id and name of all categories; nothing is logged
	 * unless debugEnabled is set. The cursor is closed in finally even when the query fails.
	 */
	private void debugRawCheck() {

		SQLiteCursor guestCursor = null;
		try {
			guestCursor = (SQLiteCursor)
					database.rawQuery(allCategoriesQuery, null);
			int count = guestCursor.getCount();
			if (AppUtils.debugEnabled) Log.d("HCL:doRawCheck()", "query count = " + Integer.toString(count));
			if (AppUtils.debugEnabled) Log.d("HCL:doRawCheck()", "column count = '" + Integer.toString(guestCursor.getColumnCount()) + "' ");
			if (guestCursor.moveToFirst()){
				do {
					String itemName = guestCursor.getString(1);
					int itemId = guestCursor.getInt(0);
					if (AppUtils.debugEnabled) Log.d("HCL:doRawCheck()", Integer.toString(itemId) + " - " + itemName);
				} while (guestCursor.moveToNext());
			}
		} catch (SQLException sqlEx) {
			DatabaseHelper.logSqlException(sqlEx);
		}
		finally {
			if (guestCursor != null && !guestCursor.isClosed())
				guestCursor.close();
		}

	}

/**
 * Only request code 1350 with result code 2 is acted on: the result is passed to the activity,
 * which then finishes.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
	if(requestCode == 1350){
			if(resultCode == 2) {
				getActivity().setResult(2);
				getActivity().finish();
			}
		}
	}
	
	/**
	 * The database is closed through the shared DatabaseManager. The field keeps its reference
	 * after a normal close, which is why onResume and populateFromCursor check isOpen before use.
	 */
	private void closeDatabase() {
		
		try {
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		}
		catch(SQLException e) {
            DatabaseHelper.logSqlException(e);
		}
		catch(Exception e) {
			// Only an exception other than SQLException clears the reference.
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Each call builds a new AppSettings from the freshly opened database. If opening fails, a
	 * dialog asks for a restart and database and settings keep their earlier values.
	 */
	private void openDatabase() {
		try {
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			settings = new AppSettings();
			settings.init(database);
		}
		catch(SQLException e) {
			MessageDialog dialog = MessageDialog.newInstance("Attention",
					"Please restart TCM Clinic Aid. The database was not able to reopen.");
			dialog.show(getFragmentManager(), "dialog");
		}
	}
	
	/**
	 * Writes a user category whose herbs column is a comma list of herb ids. It returns false when
	 * the name is taken, the record fails validation or the write fails, and shows a dialog in
	 * each of these cases.
	 */
	private boolean saveCategory(String categoryName, String categoryDesc,
			String tempCategoryItems) {
		boolean dataIsValid = enabled;
		StringBuilder commaSepValueBuilder = null;

		commaSepValueBuilder = new StringBuilder ();
		// Items arrive separated by ':'; each is trimmed and looked up by the current language
		// mode. Example: "Herb A: Herb B" with ids 12 and 57 is stored as "12,57".
		String[] tokens = tempCategoryItems.split(":");
		boolean isFirstItem = enabled;
		for(int i = 0; i < tokens.length; i++)
		{
			int herbId = MateriaMedicaQueries.findIdByField(
					tokens[i].trim(), settings.getLanguageMode(), database);
			if (isFirstItem)
			{
				commaSepValueBuilder.append(Integer.toString(herbId));
				isFirstItem = disabled;
			}
			else
			{
				commaSepValueBuilder.append("," + Integer.toString(herbId));
			}
		}
		ContentValues cv = new ContentValues();
		boolean insertFlag = disabled;

		//look up an existing ID for this name
		int idField  = 
		DatabaseHelper.queryIntEquals(HerbCategoryDao.herbListQueryPrefix(), "userDB.herbcategory.", "name", categoryName, database);	

		// A new name takes the next id after the current maximum, but at least 1001. Example:
		// maximum 1004 gives 1005, and maximum 12 gives 1001.
		if(idField == AppUtils.notFound) 
		{
			insertFlag = disabled;
			idField = DatabaseHelper.queryIntOrNegative(HerbCategoryDao.maxIdQuery(), database) + 1;
			if(idField <= 1000) 
			{
				idField = 1001;
			}
			cv.put("_id", Integer.toString(idField));
		}
		else 
		{
			cv.put("_id", Integer.toString(idField));
			// insertFlag is true for an existing name and takes the update branch; false takes the
			// insert branch.
			insertFlag = enabled;
		}
		cv.put("name", categoryName);
		cv.put("desc", categoryDesc);
		cv.put("herbs", commaSepValueBuilder.toString());
		
		//don't save if name already exists
		if(!HerbCategoryDao.isNameAvailable(categoryName, database)) 
		{
			// Reached when isNameAvailable rejects the name; the record is then neither validated
			// nor written.
			MessageDialog messageDialog = MessageDialog.newInstance("Attention",
					String.format(Locale.getDefault(), "'%s' is already being used. Please enter a unique name.", categoryName));
			messageDialog.show(getFragmentManager(), "dialog");
			dataIsValid = disabled;
		}
		else 
		{
			// validateRecord returns its error text, and an empty string means the record may be
			// written.
			String errors = HerbCategoryDao.validateRecord(cv);
			if (errors.length() > 0) 
			{
				MessageDialog messageDialog = MessageDialog.newInstance("Attention",
						String.format(Locale.getDefault(), "%s Please correct before saving.", errors));
				messageDialog.show(getFragmentManager(), "dialog");
				dataIsValid = disabled;
			}
			else 
			{
				try {
					if(!insertFlag) 
					{
						database.insert("userDB.herbcategory", null, cv);
					}
					else 
					{
						database.update("userDB.herbcategory", cv, "_id=" + Integer.toString(idField), null);
					}
				}
				catch(SQLException sqlEx) 
				{
					// A failed write is logged and reported, and the method returns false.
					DatabaseHelper.logSqlException(sqlEx);
					MessageDialog messageDialog = MessageDialog.newInstance("Attention",
							"The category could not be saved.");
					messageDialog.show(getFragmentManager(), "dialog");
					dataIsValid = disabled;
				}
			}
		}
		
		return(dataIsValid);
	}

	/**
	 * Builds the name entry dialog. Its input flags follow the capitalise and auto-correct
	 * settings, and the entered name is handled by CategoryNameConfirmListener.
	 */
	public void showAddDialog() {
		int dataType = 0;
		nameEditText = new ClearableEditText(getActivity());
		nameEditText.getEditText().setHint("Category Name");
		// Example: with both capitalise and auto-correct off, the field is plain text with no
		// suggestions and the visible-password variation.
		if (settings.isCapitalizeInput()) dataType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		else dataType |= InputType.TYPE_CLASS_TEXT;
		if (settings.isAutoCorrectEnabled()) dataType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		else if (!settings.isCapitalizeInput()) dataType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		nameEditText.getEditText().setInputType(dataType);
		   
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("New Category Name");
	    alertDialog.setMessage("Enter new Herb Category Name");
	    alertDialog.setCanceledOnTouchOutside(false);
	    alertDialog.setCancelable(true);
	    alertDialog.setView(nameEditText);

	    // The dialog can be cancelled with Back but not by an outside tap.
	    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
	        	"OK", new CategoryNameConfirmListener(this));
	    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
	        	"Cancel", new NoOpClickListener32(this));
	        
	    alertDialog.show();
	}    

	public void clearSelectedItems()
	{
		this.listItems.clear();
	}
	
	/**
	 * Checks run in this order: empty name, disallowed characters, no items selected, name already
	 * used (an id of 0 means the name is free). Only a successful save clears the selection and
	 * reloads. Any exception is logged and reported to the user.
	 */
	public void createCategory(String enteredCategoryName, String itemsSelected) {
        // itemsSelected is the ':'-separated list that saveCategory splits into herb names.
        try {
            int idField;
            if (enteredCategoryName == null || enteredCategoryName.trim().length() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Category Name Error!");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.invalid_category_name));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        "OK", new NoOpClickListener42(this));
                alertDialog.show();
            } else {
                if (AppUtils.containsInvalidChars(enteredCategoryName)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Category Name Error!");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getString(R.string.kCategoryNameCharNotAllowed));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            "OK", new NoOpClickListener52(this));
                    alertDialog.show();
                } else {
                    if (itemsSelected == null || itemsSelected.length() == 0) {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setTitle("Category Selection Error!");
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage("You have not selected any items.");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                "OK", new NoOpClickListener62(this));
                        alertDialog.show();
                    } else {
                        // findIdByName is checked here, and saveCategory checks the name again
                        // before writing.
                        idField =
                                HerbCategoryDao.findIdByName(enteredCategoryName, database);
                        if (idField == 0) {
                            // The list is reloaded only after a successful save, and not while a
                            // load is already running.
                            if (saveCategory(enteredCategoryName, "", itemsSelected)) {
                                this.listItems.clear();
                                if (!loading) restartLoader();
                            }
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                            alertDialog.setTitle("Category Name Error!");
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("The Category Name you entered is already in use.");
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                    "OK", new NoOpClickListener72(this));
                            alertDialog.show();
                        }
                    }
                }
            }
        } catch (Exception ex) {
			Crashlytics.getInstance().core.logException(ex);
			MessageDialog messageDialog = MessageDialog.newInstance("Attention",
					"The category could not be created.");
			messageDialog.show(getFragmentManager(), "dialog");
		}
	}
	
	/**
	 * Sets pendingRefresh so the screen returned to reloads, and pops the selection arguments
	 * pushed by onItemClick.
	 */
	private void prepareForExit() {
		
		MainFragment2.pendingRefresh = enabled;
		SelectionStackHelper.popSelectionArguments(-2147483637);
	}

	/**
	 * Starts loader 8 with columns chosen by the list mode. forceLoad makes it query even when the
	 * LoaderManager already holds a result for that id.
	 */
	private void initLoader() {
		if(MainFragment2.listOffset == 2 ) {
			loaderColumns = new String[]{idColumn, pinyinColumn};
		}
		else {
			loaderColumns = new String[]{idColumn, mmcategoryColumn};
		}

        // Stays true until populateFromCursor or onLoaderReset clears it; onResume and
        // createCategory do not restart while it is set.
        loading = enabled;
        LoaderManager.getInstance(getActivity())
                .initLoader(8, null, loaderCallbacks)
                .forceLoad();
	}

	/**
	 * Uses the same id 8, so the running loader is replaced and onCreateLoader runs again.
	 */
	private void restartLoader() {
        loading = enabled;
        LoaderManager.getInstance(getActivity())
                .restartLoader(8, null, loaderCallbacks)
                .forceLoad();
	}


	 /**
	  * Rebuilds the tc_herbs table on each load: all rows are deleted, then rows are inserted from
	  * the category SQL. The query returned reads that table, with the columns chosen from the
	  * list offset.
	  */
	 @Override
	 public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		 // The delete and insert run in one transaction; after an SQLException it is not marked
		 // successful, so endTransaction rolls it back and the previous rows stay.
		 database.beginTransaction();
		 try {
			 if (AppUtils.debugEnabled) Log.d("HCL:createCursor()", "Inserting into " + herbTable);
			 // The category SQL is built once and kept in MainFragment2.patientTreatment, so a
			 // filter change applies only after that field is cleared.
			 if (MainFragment2.patientTreatment == null) {
				 String addedWhereClause = "";
				 // The state board filter wins when both filters are on.
				 if (settings.isStateBoardFilter()) {
					 addedWhereClause = " WHERE main.materiamedica.req_state_board=1 ";
				 } else if (settings.isNccaomFilter()) {
					 addedWhereClause = " WHERE main.materiamedica.nccaom_req=1 ";
				 }
				 MainFragment2.patientTreatment =
						 MateriaMedicaQueries.categoryIdNameSql(addedWhereClause);
			 }
			 // The table is emptied first, so each load starts from no rows.
			 database.execSQL(
					 MateriaMedicaQueries.deleteFromSql(herbTable));
			 if (MainFragment2.listOffset == 2) {
				 database.execSQL(
						 MateriaMedicaQueries.insertPinyinSql(herbTable, MainFragment2.patientTreatment));
			 } else {
				 database.execSQL(
						 MateriaMedicaQueries.insertMmCategorySql(herbTable, MainFragment2.patientTreatment));
			 }
			 database.setTransactionSuccessful();
		 } catch (SQLException sqlEx) {
			 DatabaseHelper.logSqlException(sqlEx);
		 } finally {
			 database.endTransaction();
		 }
		 // The projection is built here from listOffset, as initLoader does; loaderColumns is not
		 // used.
		 String[] projection;
		 if (MainFragment2.listOffset == 2 ) {
			 projection = new String[]{idColumn, pinyinColumn};
		 }
		 else {
			 projection = new String[]{idColumn, mmcategoryColumn};
		 }

		 // The loader reads tc_herbs through tcHerbsAltUri, with the selection fields and
		 // sortColumn.
		 return(new CursorLoader(getActivity(),
				 MateriaMedicaQueries.tcHerbsAltUri,
				 projection, selection,
				 selectionArgs, sortColumn));
	 }

	/**
	 * Rebuilds categoryItems and favoriteIds from the cursor, then the list and side index, then
	 * restores the scroll position. A null or closed cursor returns at once.
	 */
	public void populateFromCursor(Loader<Cursor> hcl, Cursor tempCursor) {

		if (tempCursor == null || tempCursor.isClosed()) return;
        int count = 0;
		try {
			if (tempCursor != null && !tempCursor.isClosed()) {
				// onPause may have closed the database, and the name lookups for user categories
				// below need it open.
				if (!(database != null && database.isOpen())) {
					openDatabase();
				}
				count = tempCursor.getCount();
				if (AppUtils.debugEnabled) Log.d("HCL:onQueryComplete()", "query count = " + Integer.toString(count));
				// Every id in the cursor is added, including rows later dropped for an empty name.
				MainFragment2.favoriteIds.clear();
				categoryItems.clear();
				if (tempCursor.moveToFirst()){
					do {
						int itemId = tempCursor.getInt(0);
						MainFragment2.favoriteIds.add(itemId);
						PointCategory pointCategory = new PointCategory();
						// Rank 1 makes buildList group by the first character of the name.
						pointCategory.setRank(1);
						pointCategory.setId(itemId);
						// Ids under 1000 take their name from column 1; others get it from
						// lookupFirstPinyin by id.
						if (itemId < 1000) {
							pointCategory.setName(TextHelper.capitalizeWords(tempCursor.getString(1)));
						}
						else {
							pointCategory.setName(TextHelper.capitalizeWords(
									MateriaMedicaQueries.lookupFirstPinyin(
											Integer.toString(itemId), database)));
						}
						pointCategory.setPoints(Color.BLACK);
						// Rows whose capitalised name is empty are left out of the list.
						if (pointCategory.getName().length() > 0)
							categoryItems.add(pointCategory);
					} while (tempCursor.moveToNext());
				}
                // buildList also sets the adapter and rebuilds the side index.
                buildList();
			}

		} catch (SQLException sqlEx) {
			DatabaseHelper.logSqlException(sqlEx);
		}
        // loading is cleared even after an SQLException, so a later resume can reload.
        loading = disabled;
		listView.invalidate();
		// With no rows, showEmptyMessage stands in for the list until a later load has rows.
		if(count == 0)
		{
			showEmptyMessage("< No Entries For This Category >");
		}
		
		// The list's own saved state is reapplied after every load, not only the first.
		if (savedListState != null) {
			listView.onRestoreInstanceState(savedListState);
		}
		
		// ScrollRestoreRunnable is posted with a 200 ms delay, so it runs after this method
		// returns and after the new adapter is set.
		listView.postDelayed(new ScrollRestoreRunnable(this), 200);
	}


	/**
	 * Clearing loading lets onResume and createCategory start a new load.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

        loading = disabled;
	}
	
	 /**
	  * Adds a centred message to the RootView layout and makes it the list's empty view.
	  */
	 private void showEmptyMessage(String message) {
	     // Set up the TextView
	     final TextView messageTextView = new TextView(getActivity());
	     // Set some standard properties
	     messageTextView.setText(message);
	     messageTextView.setPadding(10, 10, 10, 10);
	     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	    		 LinearLayout.LayoutParams.MATCH_PARENT,
	    		 LinearLayout.LayoutParams.MATCH_PARENT);
	    		  		
		    params.setMargins(5, 15, 0, 0);
	   	    params.gravity = Gravity.CENTER;
	   	    messageTextView.setLayoutParams(params);
	   	    messageTextView.setGravity(Gravity.CENTER);
	   	
	        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.RootView);
	        // An earlier message view is removed first, so repeated empty loads do not stack
	        // messages.
	        if (listView.getEmptyView() != null) {
	        	layout.removeView(listView.getEmptyView());
	        }
	        // Add the TextView to the layout
	        layout.addView(messageTextView);
	        listView.setEmptyView(messageTextView);
	    }
	

	 /**
	  * Shows SearchDialogFragment2 with a title and prompt after storing this fragment in
	  * instance.
	  */
	 public void openSearch() {
		    	
		 instance = this;
			// Create and show the dialog.
			SearchDialogFragment2 newFragment = SearchDialogFragment2.newInstance("Search", "Enter search phrase then click on Search.");
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// commitAllowingStateLoss lets the dialog be added even after the state has been
			// saved.
			ft.add(newFragment, "dialog").commitAllowingStateLoss();
	 }

	 /**
	  * Validates the phrase and runs it in a SearchResultTask. An empty phrase or one that fails
	  * validation gets an alert instead.
	  */
	 public void runSearch(String searchString) {

		 AlertDialog alertDialog;

		 if( searchString.length() > 0) {
			 // While isSearching is set, further phrases are ignored; it is reset here only when
			 // validation fails.
			 if(!MainFragment2.isSearching) {
				 MainFragment2.isSearching = enabled;
				 MainFragment2.searchText = AppUtils.sanitizeSearch(searchString);
				 if(!AppUtils.isValidSearch(MainFragment2.searchText)) {
					 alertDialog = new AlertDialog.Builder(getActivity()).create();
					 alertDialog.setTitle("Attention:");
					 alertDialog.setCanceledOnTouchOutside(false);
					 alertDialog.setCancelable(false);
					 alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
					 alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
							 new NoOpClickListener10(this));
					 alertDialog.show();
					 MainFragment2.isSearching = disabled;
				 }
				 else {
					 // The fragment is passed twice to the task's constructor, and the sanitised
					 // text is its single argument.
					 SearchResultTask mySearchResultTask = new SearchResultTask(this, this);
					 mySearchResultTask.execute(MainFragment2.searchText);
				 }
			 }
		 } else
		 {
			 alertDialog = new AlertDialog.Builder(getActivity()).create();
			 alertDialog.setTitle("Attention:");
			 alertDialog.setCanceledOnTouchOutside(false);
			 alertDialog.setCancelable(false);
			 alertDialog.setMessage(getActivity().getString(R.string.search_category));
			 alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					 new NoOpClickListener22(this));
			 alertDialog.show();
		 }
	 }

	 public void onSearchDone() {
	 }
}
