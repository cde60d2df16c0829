/*
 * Shows formula categories as an alphabetical list with section headers and a touchable side
 * index, and opens the formula list for a tapped category. onActivityCreated opens the database,
 * reads the settings and the category names, then starts loader 6. onCreateLoader refills
 * tc_formulas inside a transaction, and the finished cursor flows through loadCategoriesFromCursor
 * into entries, then through rebuildCategoryList into adapter items and sections, then into
 * buildSideIndex. A tap writes the chosen title, arguments and query into static fields of
 * MainFragment2 and replaces this fragment with FormulasListFragment. When
 * MainFragment2.pendingRefresh is set, onResume drops the last path entry and reloads; users can
 * also add categories, which get ids above 1000, and start a search.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.ContentValues;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.drasalin.tcmaid.database.FormulaCategoryDb;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.HerbCategoryDao;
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
 * Lifecycle, list-click and loader callbacks all live in this one class. The database follows the
 * fragment's pause and resume: onPause closes it, and onResume and loadCategoriesFromCursor reopen
 * it when it is closed.
 */
public class FormulaCategoryListFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask2): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchOptions = true;
    boolean searchFlag;
    androidx.fragment.app.Fragment resultsFragment;

	/**
	 * Used only by runDebugRawQuery; it returns ids and names from main.fcategory, sorted by name.
	 */
	private static String categoryQuery = "SELECT main.fcategory._id, main.fcategory.item_name " +
			"FROM main.fcategory ORDER BY main.fcategory.item_name";
	/**
	 * Obtained from DatabaseManager in openDatabase. closeDatabase does not null it on success, so
	 * callers test isOpen() rather than null alone.
	 */
	private SQLiteDatabase database;
	View fragmentView;
	/**
	 * Height of the side index in pixels, read again from the layout each time it is used.
	 */
	private int sideIndexHeight;
    /**
     * Counts sections, not entries. scrollToIndexPosition divides the index height by it.
     */
    private int categoryCount;
	static float indexScale;
	/**
	 * Vertical touch offset within the side index. It is static and is read by
	 * scrollToIndexPosition to pick a section.
	 */
	static float indexTouchY;
	/**
	 * Set by showSearchDialog just before the search dialog is added.
	 */
	static FormulaCategoryListFragment currentInstance;
    /**
     * Table that onCreateLoader empties and refills on every loader creation.
     */
    private final String tableName = "tc_formulas";
    private final String idColumn = "_id";
    /**
     * Second projection column and the loader's sort order; loadCategoriesFromCursor reads the
     * names from it as column 1.
     */
    private final String categoryColumn = "fcategory";
    private final String categoryValue = "fcategory";
	ListView listView;
    boolean flagOn = true;
    /**
     * Evaluated at construction from flagOn, so it is false; the pair stands in for true and false
     * throughout.
     */
    boolean flagOff = !flagOn;
    /**
     * When true, onCreateView runs runDebugRawQuery after inflating the view.
     */
    boolean runDebugCheck;
    protected ArrayList<CharSequence> cachedNames = new ArrayList<CharSequence>();
    /**
     * Distinct category names sorted ascending, filled by loadCategoryNames.
     */
    String[] categoryNames;
    ClearableEditText categoryNameInput;
	/**
	 * Scroll state saved in onSaveInstanceState and restored in restoreListState;
	 * loadCategoriesFromCursor reapplies it after every load.
	 */
	private Parcelable listState = null;
	/**
	 * First visible row. onSaveInstanceState always updates it, and onItemClick updates it only
	 * when keepScrollPosition is on.
	 */
	int listPosition = 0;
	/**
	 * Pixel top of the first visible child when state was saved, 0 when the list had no children.
	 */
	int itemOffset = 0;
	/**
	 * One PointCategory per cursor row with a non-empty name, in cursor order. onItemClick maps a
	 * clicked id back to its index here.
	 */
	private ArrayList<PointCategory> entries = new ArrayList<>();
	private ResultAdapter adapter = new ResultAdapter();
    /**
     * Each element is {upper-cased section letter, position of the section header in the adapter
     * items, position of the section's last item}.
     */
    private List<Object[]> sections = new ArrayList<>();
    /**
     * Upper-cased section letter mapped to the adapter position of that section's header row.
     */
    private HashMap<String, Integer> sectionIndexMap = new HashMap();
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * True from initLoader or restartLoader until the load finishes or resets. onResume and
     * addCategory skip a restart while it is true.
     */
    private boolean loading;
    private String[] projection;
    /**
     * onResume clears this and selectionArgs before a reload, so the CursorLoader gets no filter.
     */
    private String selection;
    private String[] selectionArgs;
    AppSettings settings;
    // Touch protection
    private long lastClickTime;
    /**
     * Set on the first Home press so that further presses do not finish the activity again.
     */
    private boolean exiting = false;
    /**
     * Set in onResume when the splash timer is still running. It suppresses one loader restart and
     * is then cleared.
     */
    private boolean returningFromBackground = false;
    /**
     * Copied from settings in ensureSettings; decides whether onItemClick records the scroll
     * position.
     */
    private boolean keepScrollPosition = flagOff;
    Fragment pendingFragment = null;
	
	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) { loadCategoriesFromCursor(loader, cursor); }

    /**
     * Splits the index height into one equal slice per section, whatever number of labels
     * buildSideIndex drew. Example: a height of 400 px with 8 sections gives 50 px per slice; a
     * touch at y = 130 gives 2.6, so index 2 and the third section.
     */
    public void scrollToIndexPosition () {
        LinearLayout alphabetIndex = (LinearLayout)fragmentView.findViewById(R.id.sideIndex);
        sideIndexHeight = alphabetIndex.getHeight();
        double pixelsPerIndexItem = sideIndexHeight / (double) categoryCount;
        double indexPosition = indexTouchY / pixelsPerIndexItem;
        int index = (int) indexPosition;
        // A touch at or below the bottom edge gives an index of sections.size() or more and is
        // ignored.
        if (index < sections.size()) {
            Object[] item = sections.get(index);
            // The lookup uses the upper-cased section letter, as sectionIndexMap keys are
            // upper-cased too.
            int sectionPosition = sectionIndexMap.get(item[0]);
            // Selects the section's header row, which moves the list to that row.
            listView.setSelection(sectionPosition);
        }
    }
    
	/**
	 * Rebuilds the letter labels from sections, thinning them so each gets at least 20 px, and
	 * attaches the touch listener that drives scrolling.
	 */
	public void buildSideIndex () {
        try {
            LinearLayout alphabetIndex = (LinearLayout)fragmentView.findViewById(R.id.sideIndex);
            alphabetIndex.removeAllViews();

            categoryCount = sections.size();

            // With no sections the index stays empty and no listener is attached on this pass.
            if (categoryCount < 1) {
                return;
            }

            // Reduce the number of index entries so that the index fits the screen height
            int pixels = 20;
            // Example: a 300 px index allows 15 labels. Then 40 sections halve to 20 and then to
            // 10, and delta = 40 / 10 = 4, so the labels come from sections 1, 5, 9, ..., 37. A
            // height of 0 makes the limit 0, displayCount halves down to 0, delta stays 1 and
            // every section gets a label.
            int indexLimit = (int) Math.floor(alphabetIndex.getHeight() /  pixels);
            int displayCount = categoryCount;
            while (displayCount > indexLimit) {
                displayCount = displayCount / 2;
            }

            double delta = 1;
            if (displayCount > 0) {
                // The integer division happens before the value is widened to double, so delta is
                // a whole number. For 37 sections shown as 9 labels it is 4.
                delta = categoryCount / displayCount;
            }
            // i counts from 1, hence the idx - 1 when reading sections.
            for (double i = 1; i <= categoryCount; i += delta) {
                int idx = (int) i;
                Object[] item = sections.get(idx - 1);
                String letter = item[0].toString();
                TextView textView = new TextView(getActivity());
                textView.setText(letter);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(15);
                // Weight 1 on every label spreads them evenly over the index height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                textView.setLayoutParams(params);
                alphabetIndex.addView(textView);
            }
            sideIndexHeight = alphabetIndex.getHeight();

            alphabetIndex.setOnTouchListener(new TouchPositionListener(this));
        }
        catch (NullPointerException npe) {
            npe.printStackTrace();
        }
	}
	
	/**
	 * Walks entries in order and starts a new header and section whenever the leading letters
	 * change, so same-letter names group only when they are adjacent. Example: "Blood", "Bone",
	 * "Cold" give the items [B, Blood, Bone, C, Cold] and the sections {B,0,2} and {C,3,4}, with
	 * the map B→0 and C→3.
	 */
	protected void rebuildCategoryList() {
		sections.clear();
        sectionIndexMap.clear();
		List<ListItem> items = new ArrayList<>();
		int startPosition = 0;
        // Pattern to check for numbers
        Pattern regex = Pattern.compile("[0-9]");

		String currentSectionLetter = null;
        if (entries.size() > 0) {
                for (int i = 0; i < entries.size(); i++) {
                    String header;
                    String region;
                    int offset;
                    int color;
                    int duration;
                    // Build an array show we can create the list items and the index at the same time
                    PointCategory points = entries.get(i);
                    header = points.getName();
                    region = points.getDetail();
                    offset = points.getIndexLength();
                    color = points.getId();
                    // ResultEntry receives the entry's id as its third argument and its colour as
                    // its fourth, under these local names.
                    duration = points.getColor();
                    if (header != null && header.length() != 0) {
                        // Names shorter than their index length, or with a negative length, are
                        // left out of the list but stay in entries.
                        if (header.length() >= offset && offset >= 0) {
                            String sectionLetter = header.substring(0, offset);
                            // Check against our patterns
                            // 1: numbers
                            Matcher regexMatcher = regex.matcher(sectionLetter);
                            if (regexMatcher.matches()) {
                                sectionLetter = "#";
                            }

                            // First set the current section letter
                            if (currentSectionLetter != null) {
                                if (!sectionLetter.equals(currentSectionLetter)) {
                                    // The open section ends at the last item added before the new
                                    // header.
                                    int endPosition = items.size() - 1;
                                    Object[] section = new Object[]{currentSectionLetter.toUpperCase(Locale.UK), startPosition, endPosition};
                                    startPosition = endPosition + 1;
                                    sections.add(section);
                                }
                            }
                            // Add the character still in order it occurred
                            if (sectionLetter.equals(currentSectionLetter) == false) {
                                items.add(new TextItem(sectionLetter));
                                sectionIndexMap.put(sectionLetter.toUpperCase(Locale.UK), startPosition);
                            }
                            items.add(new ResultEntry(header, region, color, duration));
                            currentSectionLetter = sectionLetter;
                        }
                    }
                }
        }

		// Closes the final section. When no entry was usable, sections stays empty and the side
		// index is cleared.
		if (currentSectionLetter != null) {
            int endPosition = items.size() - 1;
			Object[] section = new Object[] { currentSectionLetter.toUpperCase(Locale.UK), startPosition, endPosition  };
			sections.add(section);
		}

		adapter.setItems(items);
		// The adapter is set again after every rebuild, so the list redraws from the new items.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		buildSideIndex();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	 	// Clicks less than 750 ms after the previous one are dropped. lastClickTime is updated
	 	// even for dropped clicks, so steady tapping keeps being ignored.
	 	long lastClick = lastClickTime;
 		lastClickTime = System.currentTimeMillis();
 		if (lastClickTime - lastClick < 750L) {
 			return;
 		}

        // Case of duplicate header names selected by section headings
        TextView text = (TextView)view.findViewById(R.id.textView1);
        String textString = text.getText().toString();

        // Header rows carry a negative tag, and selecting one does nothing.
        Integer tag = (Integer) text.getTag();
        // Selected a header
        if (tag < 0) {
            return;
        }

        // Find the correct position in the list since ListAdapter just uses list positions
        for (int i=0; i < entries.size(); i++) {
            int entryTag = entries.get(i).getId();
            if (entryTag == tag) {
                pos = i;
                break;
            }
        }
        Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", tag, pos));
        // Verify the position
        if (pos < 0) {
            return;
        }

		// Save the list position but only if the appropriate setting is on
		if (keepScrollPosition) {
			listPosition = parent.getFirstVisiblePosition();
		}

        if (AppUtils.debugLogging) Log.d("FCL:onClick()", "position = " + Integer.toString(pos) + ", id = " + Long.toString(tag));
         // The capitalised row text becomes the title and, depending on listOffset, the query
         // argument.
         String match = TextHelper.capitalizeWords(text.getText().toString());
        // listOffset 1 or 2 passes the numeric id; 5 passes the author name; any other value
        // passes the name with single quotes doubled for an SQL literal, so "Liver's" becomes
        // "Liver''s".
        if ((MainFragment2.listOffset != 1) && (MainFragment2.listOffset != 2)) {
            if (MainFragment2.listOffset == 5) {
             // Only the first line of a multi-line row is kept as the author name.
             if (match.indexOf("\n") > -1) {
                 match = match.substring(0, match.indexOf("\n"));
             }
                MainFragment2.currentTitle = match;
                // Pushed onto the front of the path; onResume removes it again when pendingRefresh
                // is set.
                MainFragment2.navigationStack.addFirst(MainFragment2.currentTitle);
                // The author's name is the key the formula lists look authors up by.
                MainFragment2.formulaIngredients = new String[]{match};

            } else {
                MainFragment2.currentTitle = match;
                MainFragment2.navigationStack.addFirst(MainFragment2.currentTitle);
                MainFragment2.formulaIngredients = new String[]{match.replaceAll("'", "''")};
            }
        } else {
            MainFragment2.currentTitle = match;
            MainFragment2.navigationStack.addFirst(MainFragment2.currentTitle);
            MainFragment2.formulaIngredients = new String[] {Integer.toString(tag)};
        }

        // These are static flags shared through MainFragment2; onDestroy resets categorySelected.
        MainFragment2.categorySelected = flagOn;
        MainFragment2.selectionPending = true;

        // This value determines whether a SQL category definition is being parsed
        if (tag > 1000) {
            int queryLevel = settings.getLanguageMode();
            // A hitStart other than -1 overrides the language setting. Here only mode 2 selects
            // English and every other value selects pinyin.
            if (MainFragment2.hitStart != -1) {
                queryLevel = MainFragment2.hitStart;
            }
            String languageMode = "";
            if (queryLevel != 2) {
                languageMode = languageMode + "pinyin";
            } else {
                languageMode = languageMode + "english";
            }
            MainFragment2.formulaSource = FormulaQueries.buildCategoryListQuery(languageMode, database, tag);
            MainFragment2.userCategoryActive = true;
        } else {
            // Built-in categories filter a single column chosen by listOffset and clear any
            // user-category query.
            if (MainFragment2.listOffset == 2) {
                MainFragment2.formulaName = "majorcategory=?";
            } else if (MainFragment2.listOffset == 5) {
                MainFragment2.formulaName = "origin=?";
            } else {
                MainFragment2.formulaName = "fcategory=?";
            }
            MainFragment2.formulaSource = null;
        }

        // Pushed under the same key that requestReturnToList pops and onResume processes.
        SelectionStackHelper.pushSelectionArguments(-2147483639);

        // Show the child fragment
        FormulasListFragment fragment = new FormulasListFragment();
        // Added to the back stack, so Back returns to this list instead of leaving it.
        getFragmentManager().beginTransaction().replace(R.id.base_layout, fragment, "FormulasList").addToBackStack(null).commit();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            AppUtils.ensureBundleVersion(savedInstanceState, 16);
        }

		try {
			boolean dataReady = MainFragment2.isDataReady;
			if (dataReady == true) {
		        // Only the portrait and reverse-portrait settings change the activity's
		        // orientation; other values leave it alone.
		        int	orientationSetting = AppUtils.getScreenMode(getActivity(), 1);
		        if (orientationSetting == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
		        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		        } else if (orientationSetting == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
		        	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		        }
	        }

	        fragmentView = inflater.inflate(R.layout.list_alphabet, container, false);

	        // Fragment/activity-specific initialization
			listView = (ListView) fragmentView.findViewById(R.id.programsList);
            listView.setDivider(null);

			if (runDebugCheck) { runDebugRawQuery(); }
		} catch (Exception e) {
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);
            AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
            myAlertDialog.setTitle("Attention:");
            myAlertDialog.setCanceledOnTouchOutside(false);
            myAlertDialog.setCancelable(false);
            myAlertDialog.setMessage(getString(R.string.area_list_exception));
            myAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissAndFinishListener(this));
            myAlertDialog.show();
		}
		return fragmentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            restoreListState(savedInstanceState);
        }

		openDatabase();
	    ensureSettings();

	    loadCategoryNames();
        loaderCallbacks = this;
	    // Check if the list should refresh after an edit
        if (!MainFragment2.pendingRefresh) {
        	initLoader();
        }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){ 
	    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

	    }
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
				
		// Cleared first so only this fragment's items show. listOffset 1 gets the add menu, which
		// holds menu_add, and every other offset gets the options menu.
		menu.clear();
		if (MainFragment2.listOffset == 1) {
			inflater.inflate(R.menu.add_menu, menu);
		} else {
			inflater.inflate(R.menu.options_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    // Home
	    case android.R.id.home:
    		// Prevent rapid multi-selection
    		if (exiting == false) {
    			exiting = true;
                // Sets pendingRefresh and pops the selection arguments before the activity
                // finishes.
                requestReturnToList();
                getActivity().finish();
    		}
    		return true;
            case R.id.jump_home:
                popToHome();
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

    private void popToHome () {
        FragmentManager fm = getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

	private void ensureSettings() {
		// openDatabase is what creates settings, so a missing settings object causes the database
		// to be closed and reopened.
		if (settings == null) {
			closeDatabase();
			openDatabase();
		}
		keepScrollPosition = settings.shouldKeepScroll();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();

        cachedNames.clear();
        MainFragment2.formulaName = null;
        MainFragment2.categorySelected = flagOff;
        MainFragment2.formulaSource = null;
        MainFragment2.formulaUsage = null;

	    closeDatabase();

        try {
            View v = fragmentView.findViewById(R.id.RootView);
            AppUtils.recycleViewTree(v);
        } catch (Exception e) {
            e.printStackTrace();
        }

		System.gc();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in restoreListState.
		outState.putInt("sifx11", MainFragment2.caseIndex);
		outState.putString("sifx7", MainFragment2.formulaUsage);
		outState.putString("sifx8", MainFragment2.savedFilter);
		outState.putInt("sifx12", MainFragment2.listOffset);
		outState.putInt("sifx16", MainFragment2.savedIndex);
		try {
			if (listView != null) {
			    listState = listView.onSaveInstanceState();
			    outState.putParcelable("listState", listState);
				listPosition = listView.getFirstVisiblePosition();
			    outState.putInt("listPosition", listPosition);
			    View v = listView.getChildAt(0);
				// Pixel offset of the first visible row, so the exact scroll position can be
				// restored; any exception while saving is ignored.
				itemOffset = (v == null) ? 0 : v.getTop();
			    outState.putInt("itemPosition", itemOffset);
			}
		} catch (Exception e) {}
	}

    /**
     * Called from onActivityCreated only with a non-null bundle. Missing keys read back as 0 or
     * null and overwrite the shared MainFragment2 fields.
     */
    private void restoreListState (Bundle instance) {
        AppUtils.ensureBundleVersion(instance, 16);
        if (instance != null) {
		    listState = instance.getParcelable("listState");
		    listPosition = instance.getInt("listPosition");
		    itemOffset = instance.getInt("itemPosition");
            MainFragment2.caseIndex = instance.getInt("sifx11");
            MainFragment2.formulaUsage = instance.getString("sifx7");
            MainFragment2.savedFilter = instance.getString("sifx8");
            MainFragment2.listOffset = instance.getInt("sifx12");
            MainFragment2.savedIndex = instance.getInt("sifx16");
        }
    }

	@Override
	public void onPause() {
 	    super.onPause();
        // The splash timer started here is cancelled in onResume; if it is still active then,
        // onResume treats the resume as a return from the background.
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
        // Check if returning from background
        if (FragmentBaseClass.timerActive) {
            returningFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();
        // Reopen the database closed in onPause
        if (database == null || database.isOpen() == false) {
            openDatabase();
        }
		setHasOptionsMenu(true);
		try {
	    	// Handle return from a child fragment
	        if (MainFragment2.pendingRefresh) {
	            MainFragment2.pendingRefresh = flagOff;
                // Remove the current path since it has changed
                if (MainFragment2.navigationStack.size() > 0) {
                    // Drops the path entry pushed by onItemClick for the child list just left.
                    MainFragment2.navigationStack.removeFirst();
                }

	            // Prevent reuse of selection arguments
	            MainFragment2.formulaName = null;
	            selection = null;
	            selectionArgs = null;

	            if (AppUtils.restoreFromSearch) {
                    // After a search, the top selection arguments under the shared key are
                    // processed again.
                    MainFragment2.lastRequestCode = 8;
                    SelectionStackHelper.processTopSelectionArguments(-2147483639);

                    if (AppUtils.verboseResume) Log.d("FCL:onResume()", MainFragment2.formulaSource);
	            }
	        }

            // Default the current path to the base
            MainFragment2.currentTitle = MainFragment2.peekPath();
            FragmentActivity app = getActivity();
            app.setTitle(MainFragment2.currentTitle);

            // Avoid duplicate loader event when on a background return
            if (!returningFromBackground) {
                // Update the display
                if (loading == false) {
                    restartLoader();
                }
            } else {
                // Clearing the flag means the next ordinary resume reloads again.
                returningFromBackground = false;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {}
	}

	/**
	 * Fills categoryNames from column 1 of the combined query, then removes duplicates through a
	 * HashSet and sorts. Example: ["Heat", "Cold", "Heat"] becomes ["Cold", "Heat"]. A null name
	 * makes Arrays.sort throw NullPointerException, which is logged with the query.
	 */
	final void loadCategoryNames() {
		SQLiteCursor c = null;
        String sql = "";
		try {
			int queryLevel = settings.getLanguageMode();
	    	if (MainFragment2.hitStart != -1) {
	    		queryLevel = MainFragment2.hitStart;
	    	}

			String languageMode = "";
			// Modes 0 and 1 choose pinyin and every other mode chooses English. A hitStart other
			// than -1 takes precedence over the setting.
			if ((queryLevel == 0) || (queryLevel == 1)) {
				languageMode = languageMode + "pinyin";
			} else {
				languageMode = languageMode + "english";
			}
            sql = FormulaQueries.buildCombinedQuery("", languageMode);
			c = (SQLiteCursor)database.rawQuery(sql, null);
			categoryNames = new String[c.getCount()];
            int index = 0;
			if (c.moveToFirst()) {
				do {
					categoryNames[index++] = c.getString(1);
				} while (c.moveToNext());
			}
			c.close();
			// Make into just one instance of each
			Set<String> set = new HashSet<String>(Arrays.asList(categoryNames));
			categoryNames = set.toArray(new String[0]);
			Arrays.sort(categoryNames);

		} catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
		} catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", sql);
            Crashlytics.getInstance().core.logException(npe);
		} finally {
			// Closes the cursor when an exception skipped the close after the loop.
			if ((c != null) && (!c.isClosed())) { c.close(); }
		}
	}

    /**
     * Runs categoryQuery and, only when debugLogging is on, logs the row count, the column count
     * and each id with its name.
     */
    private void runDebugRawQuery() {
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor)database.rawQuery(categoryQuery, null);

            int rowCount = cursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d("FCL:doRawCheck()", "query count = " + Integer.toString(rowCount));
                Log.d("FCL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }

            if (cursor.moveToFirst()) {
                do {
                    String categoryName = cursor.getString(1);
                    int categoryID = cursor.getInt(0);

                    if (AppUtils.debugLogging)
                        Log.d("FCL:doRawCheck()", Integer.toString(categoryID) + " - " + categoryName);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if ((cursor != null) && (cursor.isClosed() == false)) { cursor.close(); }
        }
    }

	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Request 1350 returning result 2 passes result 2 on to the activity and finishes it.
		 if (requestCode == 1350) { 
	         if (resultCode == 2) {
	        	 getActivity().setResult(2);
	        	 getActivity().finish();
	         }
	     }
	}

    /**
     * Closes the connection through DatabaseManager, logging SQL errors. The field is set to null
     * only when some other exception occurs.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Creates a new AppSettings bound to the freshly opened database. If opening fails, a restart
     * dialog is shown and the old database and settings values remain.
     */
    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            settings = new AppSettings();
            settings.attachDatabase(database);
        } catch (SQLException e) {
            MessageDialog msg = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
            msg.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * categoryList is split on ":" and each trimmed name is looked up by the current language
     * mode; the ids are joined with commas. Example: names that resolve to 12 and 40 give "12,40".
     * The returned value is false only when a dialog rejected the name or the fields.
     */
    private boolean saveCategory (String categoryName, String categoryDescription, String categoryList) {
        boolean success = flagOn;
        StringBuilder formulas = new StringBuilder();
        String[] searchStringsArray = categoryList.split(":");
        boolean firstCheckedItem = flagOn;
        for (String name : searchStringsArray) {
            int formulaId = FormulaQueries.findFormulaIdByLanguageName(name.trim(), settings.getLanguageMode(), database);
            if (firstCheckedItem) {
                formulas.append(Integer.toString(formulaId));
                firstCheckedItem = flagOff;
            } else {
                formulas.append("," + Integer.toString(formulaId));
            }
        }

        // Create the entry set
        ContentValues values = new ContentValues();
        boolean update = flagOff;
        // An existing category with this name is updated in place. Otherwise the new id is the
        // current maximum plus 1, raised to at least 1001 so that onItemClick's tag > 1000 test
        // recognises it: a maximum of 37 gives 1001, and 1005 gives 1006.
        int id = DatabaseHelper.queryIntEquals(FormulaCategoryDb.getSelectPrefix(), "userDB.formulascategory.", "name", categoryName, database);
        if (id == AppUtils.notFound) {
            id = DatabaseHelper.queryIntOrNegative(FormulaCategoryDb.getMaxIdQuery(), database);
            id += 1;
            if (id <= 1000) {
                id = 1001;
            }
            values.put("_id", Integer.toString(id));
        } else {
            values.put("_id", Integer.toString(id));
            update = flagOn;
        }

        // Name must be unique
        values.put("name", categoryName);
        values.put("desc", categoryDescription);
        values.put("formulas", formulas.toString());

        // This name check runs after the id lookup and blocks both the insert and the update
        // paths.
        if (HerbCategoryDao.isNameAvailable(categoryName, database) == false) {
            MessageDialog msg = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "'%s' is already being used. Please enter a unique name.", categoryName));
            msg.show(getFragmentManager(), "dialog");
            success = flagOff;
        } else {
            // Check fields first
            String missingFields = FormulaCategoryDb.getMissingFieldsMessage(values);
            // A non-empty message names the missing fields and stops the save.
            if (missingFields.length() > 0) {
                MessageDialog msg = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving.", missingFields));
                msg.show(getFragmentManager(), "dialog");
                success = flagOff;
            } else {
                try {
                    if (!update) {
                        database.insert("userDB.formulascategory", null, values);
                    } else {
                        database.update("userDB.formulascategory", values, "_id=" + Integer.toString(id), null);
                    }
                } catch (SQLException e) {
                    DatabaseHelper.logSqlException(e);
                }
            }
        }
        return success;
    }

    public void showAddCategoryDialog () {
        // Builds the name prompt. Auto-capitalise adds sentence caps and auto-correct adds
        // correction; with both off, suggestions are suppressed through NO_SUGGESTIONS plus the
        // visible-password variation.
        categoryNameInput = new ClearableEditText(getActivity());
        categoryNameInput.getEditText().setHint("Category Name");
        int inputType = 0;
        if (settings.isAutoCapitalizeEnabled()) {
            inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        } else {
            inputType = InputType.TYPE_CLASS_TEXT;
        }
        if (settings.isAutoCorrectEnabled()) {
            inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (settings.isAutoCapitalizeEnabled() == false) {
            // Turn off suggestions
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        categoryNameInput.getEditText().setInputType(inputType);
        AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
        myAlertDialog.setTitle("New Category Name");
        myAlertDialog.setMessage("Enter new Formula Category Name");
        myAlertDialog.setCanceledOnTouchOutside(false);
        myAlertDialog.setCancelable(true);
        myAlertDialog.setView(categoryNameInput);

        // The OK button goes to AddCategoryListener, which is built with this fragment; Cancel
        // uses a listener built the same way.
        myAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new AddCategoryListener(this));
        myAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new NoOpClickListener5(this));
        myAlertDialog.show();
    }

    public void clearCachedNames () { cachedNames.clear(); }

    /**
     * Checks run in order, and the first failure shows its dialog: a blank name, disallowed
     * characters, no selected items, then a name already found by findIdByName. Only after all
     * four pass is the category saved, and a successful save reloads the list unless a load is
     * running. Any exception is logged and reported in a dialog.
     */
    public void addCategory(String categoryName, String selected) {

        try {
            if ((categoryName == null) || (categoryName.trim().length() == 0)) {
                AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
                myAlertDialog.setTitle("Category Name Error!");
                myAlertDialog.setCanceledOnTouchOutside(false);
                myAlertDialog.setCancelable(false);
                myAlertDialog.setMessage(getString(R.string.invalid_category_name));

                myAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpClickListener6(this));
                myAlertDialog.show();
            } else if (AppUtils.hasInvalidCategoryChars(categoryName)) {
                AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
                myAlertDialog.setTitle("Category Name Error!");
                myAlertDialog.setCanceledOnTouchOutside(false);
                myAlertDialog.setCancelable(false);
                myAlertDialog.setMessage(getString(R.string.kCategoryNameCharNotAllowed));
                myAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpClickListener7(this));
                myAlertDialog.show();
            } else {
                if ((selected == null) || (selected.length() == 0)) {
                    AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
                    myAlertDialog.setTitle("Category Selection Error!");
                    myAlertDialog.setCanceledOnTouchOutside(false);
                    myAlertDialog.setCancelable(false);
                    myAlertDialog.setMessage("You have not selected any items.");
                    myAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpClickListener8(this));
                    myAlertDialog.show();
                } else {
                    int id = FormulaCategoryDb.findIdByName(categoryName, database);
                    if (id != 0) {
                        AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
                        myAlertDialog.setTitle("Category Name Error!");
                        myAlertDialog.setCanceledOnTouchOutside(false);
                        myAlertDialog.setCancelable(false);
                        myAlertDialog.setMessage("The Category Name you entered is already in use.");
                        myAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpClickListener9(this));
                        myAlertDialog.show();
                    } else {
                        boolean success = saveCategory(categoryName, "", selected);
                        if (success) {
                            cachedNames.clear();
                            if (loading == false) {
                                // Update the categories
                                restartLoader();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
            MessageDialog msg = MessageDialog.newInstance("Attention", "The category could not be added.");
            msg.show(getFragmentManager(), "dialog");
        }
    }

	private void requestReturnToList() {
		// Set the up flag for the parent
        MainFragment2.pendingRefresh = flagOn;
        // Pops the selection arguments that onItemClick pushed under the same key.
        SelectionStackHelper.popSelectionArguments(-2147483639);
	}

    private void initLoader() {
        // Column order matters: loadCategoriesFromCursor reads the id at index 0 and the name at
        // index 1.
        projection = new String[]{idColumn, categoryColumn};
		// Use the category flag to indicate a loading operation is active
        loading = flagOn;
        // initLoader reuses an existing loader with id 6, so forceLoad is what makes it query now.
        // restartLoader below discards the old loader first.
        LoaderManager.getInstance(getActivity()).initLoader(6, null, loaderCallbacks).forceLoad();
    }

    private void restartLoader() {
        loading = flagOn;
        LoaderManager.getInstance(getActivity()).restartLoader(6, null, loaderCallbacks).forceLoad();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Builds the usage query once and keeps it in MainFragment2.formulaUsage until onDestroy
        // clears it; the state-board filter takes priority over NCCAOM. The table is emptied and
        // refilled in one transaction that commits only if both statements succeed; an
        // SQLException rolls back, but the loader is still created.
        database.beginTransaction();
        try {
            if (AppUtils.debugLogging) Log.d("FL:createCursor()", "Inserting into " + tableName);
            if (MainFragment2.formulaUsage == null) {
                String required = "";
                if (settings.isStateBoardRequired()) {
                    required = " AND main.formulas.req_state_board=1 ";
                } else if (settings.isNccaomRequired()) {
                    required = " AND main.formulas.nccaom_req=1 ";
                }
                MainFragment2.formulaUsage = FormulaQueries.buildDistinctCategoriesQuery(required);
            }
            // Repopulate the table the loader reads from
            database.execSQL(FormulaQueries.deleteAllSql(tableName));
            database.execSQL(FormulaQueries.insertCategorySql(tableName, MainFragment2.formulaUsage));
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }

        // Sorting by the category column is what keeps same-letter names next to each other for
        // rebuildCategoryList.
        return new CursorLoader(getActivity(), FormulaQueries.tcFormulasAltUri, projection, selection, selectionArgs, categoryColumn);
    }

    /**
     * Turns the cursor into entries, records every row id in MainFragment2.formulaIdList,
     * including rows later dropped for an empty name, and rebuilds the list and index. Afterwards
     * it clears loading, shows an empty message when the cursor had no rows, and restores the
     * scroll state.
     */
    public void loadCategoriesFromCursor(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && cursor.isClosed() == false) {
            int rowCount = 0;
            try {
                if (cursor != null && cursor.isClosed() == false) {
                    // onPause may have closed the database, and the name lookup below needs it
                    // open.
                    if (database == null || database.isOpen() == false) {
                        openDatabase();
                    }

                    rowCount = cursor.getCount();
                    if (AppUtils.debugLogging)
                        Log.d("FCL:onQueryComplete()", "query count = " + Integer.toString(rowCount));

                    MainFragment2.formulaIdList.clear();
                    entries.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            PointCategory points;
                            int categoryID = cursor.getInt(0);
                            MainFragment2.formulaIdList.add(categoryID);
                            points = new PointCategory();
                            // An index length of 1 groups the list by first character.
                            points.setIndexLength(1);
                            points.setId(categoryID);
                            // listOffset above 3 title-cases the name. Otherwise ids below 1000
                            // capitalise the cursor text, and 1000 and above look the name up by
                            // id.
                            if (MainFragment2.listOffset > 3) {
                                points.setName(TextHelper.toTitleCase(cursor.getString(1)));
                            } else {
                                if (categoryID < 1000) {
                                    points.setName(TextHelper.capitalizeWords(cursor.getString(1)));
                                } else {
                                    points.setName(TextHelper.capitalizeWords(FormulaQueries.queryFormulaNameById(Integer.toString(categoryID), database)));
                                }
                            }
                            // Set the display color for the text
                            points.setColor(Color.BLACK);
                            if (points.getName().length() > 0) {
                                entries.add(points);
                            }
                        } while (cursor.moveToNext());
                    }
                    rebuildCategoryList();
                }
            } catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
            }

            // Cleared even after an SQLException, so later reloads are not blocked.
            loading = flagOff;

            listView.invalidate();
            // rowCount counts cursor rows, including dropped ones. It stays 0 if reading fails
            // before getCount. The message stands in for the list until a later load has rows.
            if (rowCount == 0) {
                showEmptyMessage("< No Entries For This Category >");
            }

            final Parcelable state = listState;

            if (state != null) { listView.onRestoreInstanceState(state); }

            // ListPositionRestorer, built with this fragment, runs 200 ms later through the list's
            // postDelayed.
            listView.postDelayed(new ListPositionRestorer(this), 200);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) { loading = flagOff; }

    /**
     * Adds a centred message to RootView and makes it the list's empty view. Any previous empty
     * view is removed first, so repeated empty loads do not stack messages.
     */
    private void showEmptyMessage (String message) {
        TextView empty = new TextView(getActivity());
        empty.setText(message);
        empty.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textLayoutParams.setMargins(5, 15, 0, 0);
        textLayoutParams.gravity = Gravity.CENTER;
        empty.setLayoutParams(textLayoutParams);
        empty.setGravity(Gravity.CENTER);

        LinearLayout rootView = (LinearLayout) fragmentView.findViewById(R.id.RootView);
        if (listView.getEmptyView() != null) {
            rootView.removeView(listView.getEmptyView());
        }
        rootView.addView(empty);
        listView.setEmptyView(empty);
    }

    public void showSearchDialog () {
        currentInstance = this;
        SearchDialogFragment msg = SearchDialogFragment.newInstance("Search", "Enter search phrase then click on Search.");
        // commitAllowingStateLoss lets the dialog be added even after the fragment's state has
        // been saved, instead of throwing.
        getFragmentManager().beginTransaction().add(msg, "dialog").commitAllowingStateLoss();
    }

    /**
     * Empty text shows an alert. While MainFragment2.isSearching is true, further calls are
     * ignored. Otherwise the text is normalised and validated: invalid text shows an alert and
     * clears the flag, and valid text is run by SearchTask2.
     */
    public void startSearch (String searchText) {
        if (searchText.length() > 0) {
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = flagOn;
                MainFragment2.searchText = AppUtils.normalizeSearchText(searchText);
                if (AppUtils.isValidSearchText(MainFragment2.searchText) == false) {
                    AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
                    myAlertDialog.setTitle("Attention:");
                    myAlertDialog.setCanceledOnTouchOutside(false);
                    myAlertDialog.setCancelable(false);
                    myAlertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                    myAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpClickListener3(this));
                    myAlertDialog.show();
                    MainFragment2.isSearching = flagOff;
                } else {
                    new SearchTask2(this, this).execute(MainFragment2.searchText);
                }
            }
        } else {
            AlertDialog myAlertDialog = new AlertDialog.Builder(getActivity()).create();
            myAlertDialog.setTitle("Attention:");
            myAlertDialog.setCanceledOnTouchOutside(false);
            myAlertDialog.setCancelable(false);
            myAlertDialog.setMessage(getActivity().getString(R.string.search_category));
            myAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpClickListener4(this));
            myAlertDialog.show();
        }
    }

    public void onSearchClosed () {
    }
}
