/*
 * Shows a scrollable list of points built from a SQLite query whose text, selection and display
 * mode live in static fields of MainFragment2, which the other screens also read and write.
 * onActivityCreated opens the database and applies settings. onCreateLoader copies the query
 * result into the scratch table t_points inside a transaction, and onLoadFinished passes the
 * cursor to populateList, which turns rows into PointCategory entries. buildPointList groups the
 * entries into lettered sections with header rows, and buildSideIndex draws the jump strip. Menu
 * actions and dialogs change the query or mode and call restartLoader to repeat the cycle, while
 * row taps push the title and selection and then open the detail screen.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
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
import com.drasalin.tcmaid.database.DictionaryItem;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.database.PointCategoryDao;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.ToneMarkQueries;
import com.drasalin.tcmaid.dialogs.PointAddFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.dialogs2.PointCategoryCallback;
import com.drasalin.tcmaid.dialogs2.PointCategoryDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.subclass.DialogCallback;
import com.drasalin.tcmaid.ui.PointDetailFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the raw LoaderManager.LoaderCallbacks type, which is why onLoadFinished receives an
 * Object and casts it to Cursor before handing it to populateList.
 */
public class PointsListFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks,
        PointCategoryCallback {

	/**
	 * Static handle set to this instance right before the sort, category-edit and search dialogs
	 * are shown. Because it is static, it refers to whichever list fragment opened a dialog most
	 * recently, not to a particular instance.
	 */
	static PointsListFragment pendingFragment;
    
    /**
     * Created and loaded from the database in openDatabase. loadSettings reopens the database when
     * this is still null so that it gets built.
     */
    AppSettings settings;
    
    ListView pointsList;
    /**
     * Only sortOrder is reassigned later, in onCreateLoader; the column name here feeds the plain
     * alphabetical order.
     */
    private static String abbrNameColumn = "abbr_name";
    private static String sortOrder = "meridian";
    /**
     * Unions the built-in points in main with the user points in the attached userDB schema,
     * joining each to main.meridian for its abbreviation, and orders the result by abbreviation
     * and then point number. Only verifyRawQuery runs it, and only to write log lines.
     */
    private static String allPointsQuery = "SELECT main.pointslocation._id, main.meridian.abbr_name, main.pointslocation.pointnum, main.pointslocation.name, main.pointslocation.indication FROM main.pointslocation, main.meridian WHERE main.meridian._id=main.pointslocation.meridian UNION SELECT userDB.pointslocation._id, main.meridian.abbr_name, userDB.pointslocation.pointnum, userDB.pointslocation.name, userDB.pointslocation.indication FROM userDB.pointslocation, main.meridian WHERE main.meridian._id=userDB.pointslocation.meridian ORDER BY 2, 3";

    boolean trueValue = true;
    /**
     * Instance flags are used in place of the boolean literals throughout the class. falseValue is
     * computed from trueValue when the object is built, and trueValue is not reassigned anywhere
     * in this class.
     */
    boolean falseValue = !trueValue;      // set a false value

    /**
     * Obtained from DatabaseManager. onResume and populateList reopen it when it is null or
     * closed, because onPause and openAddScreen close it.
     */
    private SQLiteDatabase database;

    /**
     * Scratch table emptied and refilled every time onCreateLoader runs. The CursorLoader then
     * reads it through PointQueries.contentUri.
     */
    private final String tableName = "t_points";
    /**
     * Column names for t_points. The order used in the projection fixes the indexes 0 to 10 that
     * populateList reads by position.
     */
    private final String idColumn = "_id";
    private final String abbrColumn = "abbr_name";
    private final String pointNumColumn = "pointnum";
    private final String nameColumn = "name";
    private final String englishNameColumn = "englishname";
    private final String meridianColumn = "meridian";
    private final String indicationColumn = "indication";
    private final String tmColumn = "tm";
    private final String sccColumn = "scc";
    private final String tccColumn = "tcc";
    private final String kcColumn = "kc";

    /**
     * Taken from settings in loadSettings. When true, populateList builds its text from names
     * rather than meridian abbreviations, and onCreateLoader sorts by name.
     */
    boolean englishOnly = false;
    
    /**
     * Overwritten from settings in onCreateLoader before the sort order is chosen, and forced
     * false there when englishOnly is set.
     */
    boolean sortByMeridian = falseValue;
    private boolean showMeridian;
    private boolean showChinese;
    private boolean sortByEnglish;
    
    /**
     * When nonzero, the meridian display in populateList shows the tcc value in place of scc.
     * setMode sets it to 1 for modes 1 and 4 and to 0 for modes 0, 3 and 5.
     */
    private int groupSelection;
    
    /**
     * Scroll state written in onSaveInstanceState and read back in restoreState. populateList
     * reapplies listState after each load.
     */
    private Parcelable listState = null;
    int listPosition = 0;
    int itemOffset = 0;
    
    /**
     * Display mode last passed to setMode. loadSettings seeds it from the stored point display
     * mode.
     */
    private int category;

    private boolean showFavorites = falseValue;
    /**
     * Passed to the sort dialog only while MainFragment2.sortOptionsEnabled is set; otherwise the
     * dialog receives 0.
     */
    private int sortMode = 0;
    private boolean colorizeCounts = falseValue;
    /**
     * When set, onItemClick records the first visible row before leaving, so the position can be
     * restored on return.
     */
    private boolean rememberPosition = falseValue;
    
    /**
     * Arguments for the CursorLoader. startLoader fills projection, and onCreateLoader resets
     * selection and selectionArgs on every load.
     */
    private String[] projection;
    private String selection;
    private String[] selectionArgs;

    /**
     * Set to this in onActivityCreated. startLoader and restartLoader pass it to LoaderManager, so
     * it must be assigned before either one runs.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
	/**
	 * Set true when a load starts and false in populateList or onLoaderReset. refreshResults,
	 * onSave and onResume skip restartLoader while it is true.
	 */
	private boolean loading;

    /**
     * When true, onCreateView runs verifyRawQuery, which only writes log output.
     */
    boolean rawCheckEnabled;
    
    /**
     * Filled by showEditDialog from the category row whose name matches the activity title. The
     * values are passed into the edit dialog.
     */
    String categoryKey = null;
    // The category name the last save checked, and the results screen the search task opens.
    String selectedValue;
    Fragment resultsFragment;
    String categoryDesc = null;
    String categoryPoints = null;
    
    
    /**
     * One PointCategory per row that produced non-empty text, in cursor order. buildPointList
     * reads it to make the adapter items, and onItemClick searches it by id.
     */
    private ArrayList<PointCategory> entries = new ArrayList<PointCategory>();

    private ResultAdapter adapter = new ResultAdapter();
    
    /**
     * Each element is {upper-cased label, first adapter index, last adapter index}. The first
     * index points at the section's header row.
     */
    private List<Object[]> sections = new ArrayList<Object[]>();
    
    private int sectionCount;
    /**
     * Maps each upper-cased section label to the adapter index of its header row. scrollToSection
     * looks it up with the label taken from sections.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();

    private int sideIndexHeight;
    
    View rootView;

    /**
     * Set in onResume when the splash timer was still active, meaning the app came back from the
     * background. It makes that one resume skip the reload.
     */
    private boolean returnedFromBackground = false;

    /**
     * Starts at 0, so the first tap is always far more than 750 ms after it and is accepted.
     */
    private long lastClickTime;
    /**
     * Keeps the home action from requesting a reload and finishing the activity more than once.
     */
    private boolean finishing = false;

    Fragment childFragment = null;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader hands over a raw Object because the class uses the raw callbacks type.
        populateList(loader, (Cursor) data);
    }

    /**
     * Splits the side index height into sectionCount equal slices and picks the slice under
     * touchPosition. For example, a height of 600 with 30 sections gives slices of 20, so a touch
     * at 245 selects index 12. The slices follow sectionCount even when buildSideIndex drew fewer
     * labels.
     */
    public void scrollToSection() {
        LinearLayout sideIndex = (LinearLayout)rootView.findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();
        double value = (double) sideIndexHeight / (double) sectionCount;
        int index = (int)(touchPosition / value);

        // retrieve the items at position
        if (index < sections.size()) {
            Object[] objects = sections.get(index);

            // get the position and scroll to it
            int position = sectionPositions.get(objects[0]);
            pointsList.setSelection(position);
        }
    }

    /**
     * touchPosition is measured along the side index height, and scrollToSection turns it into a
     * section index. Both fields are static, so every instance shares them.
     */
    static float touchStartPosition;
    static float touchPosition;
    /**
     * Rebuilds the label strip beside the list from sections. maxRows allows one label per 20
     * pixels of height, and the section count is halved until it fits. For example, 26 sections in
     * a height of 300 give maxRows 15, count 13 and divisor 2, so labels 1, 3, 5 up to 25 are
     * drawn, 13 in all.
     */
    public void buildSideIndex() {
        try {
            LinearLayout sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);
            // The old labels are cleared first so that repeated loads do not stack new labels
            // under earlier ones.
            sideIndex.removeAllViews();

            sectionCount = sections.size();
            if (sectionCount < 1)
                return;

            // The integer division by 20 happens before floor. If the strip has not been laid out
            // yet, its height is 0 and maxRows is 0.
            int maxRows = (int) Math.floor(sideIndex.getHeight() / 20);

            // halve the number of entries until they fit into the side index
            int count = sectionCount;
            while (count > maxRows) {
                count /= 2;
            }
            // With maxRows 0, count is halved down to 0, the divisor falls back to 1, and every
            // section gets a label.
            int divisor;
            if (count > 0)
                divisor = sectionCount / count;
            else
                divisor = 1;

            // Walks the sections 1-based and subtracts 1 when indexing, stepping by divisor so
            // that only every divisor-th section gets a label.
            double index = 1;
            while (index <= sectionCount) {
                String text = sections.get((int) index - 1)[0].toString();
                TextView textView = new TextView(getActivity());
                textView.setText(text);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(15);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                textView.setLayoutParams(params);
                sideIndex.addView(textView);
                //  increment by the divisor for the next item
                index += divisor;
            }

            sideIndexHeight = sideIndex.getHeight();

            // The touch listener receives this fragment and drives scrollToSection through
            // touchPosition.
            sideIndex.setOnTouchListener(new PositionTouchListenerAlt(this));
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }
        
    /**
     * Turns entries into adapter items with a header before each run of equal section keys. The
     * key is the first getRank() characters of the name. For example, with rank 2, "LU1", "LU2"
     * and "LI4" give the items [LU header 0, LU1 1, LU2 2, LI header 3, LI4 4], the sections
     * [LU,0,2] and [LI,3,4], and the positions LU→0 and LI→3.
     */
    protected void buildPointList() {
        sections.clear();
        sectionPositions.clear();

        List<ListItem> items = new ArrayList<ListItem>();

        // matches() needs the whole key to fit the pattern, so only a key that is exactly one
        // digit is turned into "#".
        Pattern pattern = Pattern.compile("[0-9]");
        
        // Holds the key of the previous entry and stays null until the first kept entry.
        String sectionsArray = null;
        
		int count = entries.size();
		int pos = 0;
        
        if (count > 0) {
            for (int i = 0; i < entries.size(); i++) {
                PointCategory item = entries.get(i);
                String name = item.getName();
                String desc = item.getDesc();
                int rank = item.getRank();
                int id = item.getId();
                int points = item.getPoints();

                // Skips rows whose name is too short for the key length, because substring would
                // throw on them.
                if (name == null || name.length() == 0 || name.length() < rank )
                    continue;

                // A negative rank would also make substring throw, so those rows are dropped.
                if (rank < 0) {
                    continue;
                }

                String firstLetter = name.substring(0, rank);

                Matcher m = pattern.matcher(firstLetter);
                if (m.matches())
                    firstLetter = "#";

                // A key change closes the previous section. Its last index is the item just added,
                // and the next section starts right after it, at its header.
                if (sectionsArray != null && !firstLetter.equals(sectionsArray)) {
                    int end = items.size() - 1;
                    Object[] section = new Object[3];
                    section[0] = sectionsArray.toUpperCase(Locale.UK);
                    section[1] = pos;
                    section[2] = end;
                    sections.add(section);
                    pos = end + 1;
                }

                // When a key shows up again after a different key, it gets a second header and
                // section, and sectionPositions keeps only the later header position.
                if (sectionsArray == null || !firstLetter.equals(sectionsArray)) {
                    items.add(new TextItem(firstLetter));
                    // Keys are upper-cased the same way as the section label in sections.
                    sectionPositions.put(firstLetter.toUpperCase(Locale.UK), pos);
                }

                items.add(new ResultEntry(name, desc, id, points));

                sectionsArray = firstLetter;
            }
        }

        // Closes the last open section. When no entry was kept, sections stays empty and
        // buildSideIndex returns early.
        if (sectionsArray != null) {
            Object[] section = new Object[3];
            section[0] = sectionsArray.toUpperCase(Locale.UK);
            section[1] = pos;
            section[2] = items.size() -1;
            sections.add(section);
        }

        adapter.setItems(items);

        // The adapter and listener are set again on every rebuild, so the list shows the new items
        // straight away.
        pointsList.setAdapter(adapter);
        pointsList.setOnItemClickListener(this);

        buildSideIndex();
    }

    /**
     * Opens the detail screen for the tapped point. A tap less than 750 ms after the previous tap
     * is dropped, and dropped taps also update lastClickTime. For example, taps at 1000, 1500 and
     * 2300 ms give gaps of 500 (dropped) and 800 (accepted).
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
		boolean exitNow = falseValue;
        // ignore double clicks
        long firstClickTime = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        long clickTime = lastClickTime - firstClickTime;
        
        if (clickTime < 750) {
            exitNow = true;
        }
		
        if (exitNow)
            return;

		// The row's textView1 carries the point id as its tag. A negative tag returns without
		// navigating.
		TextView temp = (TextView)view.findViewById(R.id.textView1);

        String tempString = temp.getText().toString();
        
        Integer info = (Integer) temp.getTag();
        
        int position = p;

        if (info < 0)
            return;

        // Converts the id into its index in entries. If the id is not found, position keeps the
        // adapter position p.
        for (int j = 0; j < entries.size(); j++) {
            PointCategory entry = entries.get(j);
            if (entry.getId() == info) {
                position = j;
                break;
            }
        }

        Log.d("",  String.format(Locale.getDefault(), "Got ID %d at %d", info, position));

        if (position < 0)
            return;

        if (rememberPosition)
            listPosition = parent.getFirstVisiblePosition();
        
		if (AppUtils.logPointsList) Log.d("PL:onClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(info));
		// Publishes the chosen point through MainFragment2 statics, which PointDetailFragment is
		// then opened to show.
		MainFragment2.pointSelection = "main.pointslocation._id=" + Integer.toString(info);
		MainFragment2.currentPointId = info;
        MainFragment2.pointsIndex = position;
        MainFragment2.categorySelected = falseValue;

        // The current title and selection arguments are pushed before navigating, so the return
        // path can pop them back.
        MainFragment2.titleStack.addFirst(MainFragment2.currentTitle());
        SelectionStackHelper.pushSelectionArguments(-2147483635);

        // The new selection is also written to the "primarykeys" preferences, using the same key
        // that openAddScreen writes.
        SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sipt8", MainFragment2.pointSelection);
        editor.apply();

        Fragment newFragment = new PointDetailFragment();

        // Replaces the content of base_layout and adds the change to the back stack, so Back
        // returns to this list.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.base_layout, newFragment, "PointsDetail")
                .addToBackStack(null)
                .commit();
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Inflates the list layout and applies the optional orientation lock. Only the portrait and
     * reverse-portrait preferences change the activity orientation; any other value leaves it as
     * it is.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
    	
        super.onCreateView(inflater, container, savedInstanceState);

        // A non-null saved state is passed to AppUtils.checkBundle together with the list type
        // code used elsewhere in this class.
        if (savedInstanceState != null)
            AppUtils.checkBundle(savedInstanceState, 128);

        try {
            if (MainFragment2.lockOrientation) {
                int mode = AppUtils.getOrientationPreference(getActivity(), 1);
                if (mode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if (mode == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);

            }

            // The view is not attached to container here, because the fragment manager adds it
            // itself.
            rootView = inflater.inflate(R.layout.list_alphabet_w_language, container, falseValue);
            
            pointsList = (ListView) rootView.findViewById(R.id.programsList);
            
            pointsList.setDivider(null);

            if (rawCheckEnabled)
                verifyRawQuery();

        } catch (Exception e) {
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(falseValue);
            alertDialog.setCancelable(falseValue);
            alertDialog.setMessage(getString(R.string.area_list_exception));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ExitDialogClickListener(this));
            alertDialog.show();

            return rootView;
        }
        return rootView;
    }

    /**
     * Restores saved state, opens the database, applies settings and only then starts the loader.
     * That order matters because onCreateLoader needs database and settings. When a reload is
     * pending, the loader is left to the restartLoader call in onResume.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        if (savedInstanceState != null)
            restoreState(savedInstanceState);

        openDatabase();

        loadSettings();
        
        this.loaderCallbacks = this;

        if (!MainFragment2.reloadRequested)
            startLoader();

    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = newConfig.orientation;
        }
    }
	
	/**
	 * The menu is cleared first so that items left by other fragments do not pile up. The
	 * add/search menu appears outside category mode, and the edit menu appears when the category
	 * is unknown or being edited. While categoryEditing is set, the edit item itself is hidden.
	 */
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);

        if (MainFragment2.unknownCategoryFlag == falseValue && !MainFragment2.categoryEditing) {
            // Add button
            inflater.inflate(R.menu.lang_add_menu, menu);
            if (MainFragment2.hideAddMenu) {
                menu.findItem(R.id.menu_add).setEnabled(falseValue);
                menu.findItem(R.id.menu_add).setVisible(falseValue);
                menu.findItem(R.id.search).setEnabled(falseValue);
                menu.findItem(R.id.search).setVisible(falseValue);
            }
        }
        else {
        	inflater.inflate(R.menu.edit_menu, menu);
            if (MainFragment2.hideEditMenu || MainFragment2.categoryEditing) {
                menu.findItem(R.id.menu_edit).setEnabled(falseValue);
                menu.findItem(R.id.menu_edit).setVisible(falseValue);
            }
        }
    }

	/**
	 * Home marks a reload and pops this list's selection before finishing the activity, and the
	 * finishing flag makes sure that happens once. menu_refresh opens the display options rather
	 * than reloading directly.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!finishing) {
                    finishing = true;
                    requestReload();
                    getActivity().finish();
                }
                return true;
            case R.id.jump_home:
                popToHome();
                return true;
            case R.id.menu_add:
                openAddScreen();
                return true;
            case R.id.menu_edit:
                showEditDialog();
                return true;
            case R.id.menu_refresh:
                showDisplayDialog();
                return true;
            case R.id.search:
                showSearchDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void popToHome() {
        // Passing a null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Copies the stored display settings into fields and then applies the stored display mode
     * through setMode. For modes 0 to 5, setMode overwrites sortByEnglish, showChinese and
     * showMeridian, so the values read here only last for other modes.
     */
    private void loadSettings() {

        // openDatabase is what creates settings, so a missing settings object is rebuilt by
        // reopening the database.
        if (settings == null) {
            closeDatabase();
            openDatabase();
        }

        showMeridian = settings.getMeridianDisplay() == 1;
        showChinese = settings.getChineseDisplay() == 1;
        sortByEnglish = settings.getShowEnglishPointList() == 1;
        englishOnly = settings.isEnglishOnly();
        groupSelection = settings.getPointDisplayMode();
        sortByMeridian = settings.isSortByMeridian();
        category = settings.getPointDisplayMode();

        sortMode = AppSettings.toSortMode(settings.getSortSetting());
        showFavorites = settings.isShowFavorites();
        colorizeCounts = settings.isPointColorEnabled();
        rememberPosition = settings.isRememberPosition();

        setMode(category);
    }

    /**
     * Opens the sort and display dialog, giving it the current mode, the favorites flag and the
     * name options. The chosen options are expected to come back through refreshResults, which is
     * public.
     */
    protected void showDisplayDialog() {

        final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        final Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        pendingFragment = this;
        // sortMode is sent only while sort options are enabled; otherwise the dialog starts at 0.
        SortOptionsDialogFragment langPicker = SortOptionsDialogFragment.newInstance(
                "Display Points by ...",
                (MainFragment2.sortOptionsEnabled ? sortMode : 0), showFavorites,
                sortByEnglish, showChinese, groupSelection, category);
        langPicker.show(getFragmentManager().beginTransaction(), "language");

    }

    /**
     * Applies a display mode and rebuilds the query when needed. A title containing "Results for
     * Points" marks a search-results list, and its search query is rebuilt with the new settings.
     * Any other list rebuilds pointsQuery only when it is null. Mode 6 nulls it in setMode, so
     * toggling favorites rebuilds the filtered or default query.
     */
    public void refreshResults(int resultMode) {

        boolean isSearchResultDisplay = getActivity().getTitle().toString().contains("Results for Points");
        setMode(resultMode);

        MainFragment2.stackListType = 128;
        SelectionStackHelper.processTopSelectionArguments(-2147483635);

        // The favorites flag is saved before any query is built.
        settings.saveShowFavorites(showFavorites, database);

        if (isSearchResultDisplay) {
            // A multi-language search searches the same phrase three times, once for each of the
            // three search modes added below. Whole-word and field/table flags are forced on.
            if (MainFragment2.multiLanguageSearch) {
                    MainFragment2.searchWholeWords = true;
                    MainFragment2.searchFieldsFlag = true;
                    MainFragment2.searchTablesFlag = true;

                    MainFragment2.searchTerms = new ArrayList<>();
                    MainFragment2.searchModes = new ArrayList<>();

                    MainFragment2.searchTerms.add(MainFragment2.searchPhrase);
                    MainFragment2.searchTerms.add(MainFragment2.searchPhrase);
                    MainFragment2.searchTerms.add(MainFragment2.searchPhrase);
                    MainFragment2.searchModes.add(Integer.valueOf(0));
                    MainFragment2.searchModes.add(Integer.valueOf(2));
                    MainFragment2.searchModes.add(Integer.valueOf(12));
                MainFragment2.buildSelection(settings.getPointChecked(), PointQueries.mainSearchColumns(), PointQueries.userSearchColumns(),
                        PointQueries.extraSearchColumns(), database);

                // A query is built only when both the main and the user search-field lists are
                // non-empty; otherwise the previous query stays.
                if (MainFragment2.mainSearchFields.length() > 0 && MainFragment2.userSearchFields.length() > 0) {
                    MainFragment2.multiSearchQuery = PointQueries.buildSearchQuery(
                            MainFragment2.buildWhereClause(MainFragment2.searchPhrase, MainFragment2.mainSearchFields, MainFragment2.searchFieldOptions, MainFragment2.searchWholeWords, MainFragment2.multiLanguageSearch),
                            MainFragment2.buildWhereClause(MainFragment2.searchPhrase, MainFragment2.userSearchFields, MainFragment2.searchFieldOptions, MainFragment2.searchWholeWords, MainFragment2.multiLanguageSearch),
                            database,
                            settings);
                    if (AppUtils.logSearch) Log.d("TCA:Search Points - ", MainFragment2.multiSearchQuery);
                }

            } else {
                // The global search mode and the whole-words flag are saved so that an override
                // applies to this rebuild only and is restored afterwards.
                int saveMode = MainFragment2.searchMode;
                boolean wholeWords = MainFragment2.searchWholeWords;
                if (MainFragment2.overrideSearchMode != -1) {
                    MainFragment2.searchMode = MainFragment2.overrideSearchMode;
                    MainFragment2.searchWholeWords = MainFragment2.overrideWholeWords;
                }
                MainFragment2.buildSelection(settings.getPointChecked(), PointQueries.mainSearchColumns(), PointQueries.userSearchColumns(),
                        PointQueries.extraSearchColumns(), database);

                if (MainFragment2.mainSearchFields.length() > 0 && MainFragment2.userSearchFields.length() > 0) {
                    // Search mode 2 uses the aliased query form with mXyz and uXyz column
                    // prefixes; every other mode uses plain WHERE clauses.
                    if (MainFragment2.searchMode == 2) {
                        MainFragment2.pointsQuery = PointQueries.buildAliasedSearchQuery(
                                MainFragment2.buildSelectColumns(MainFragment2.mainSearchFields, "mXyz"),
                                MainFragment2.buildSearchClause(MainFragment2.searchPhrase, "mXyz", MainFragment2.searchWholeWords, ""),
                                MainFragment2.buildSelectColumns(MainFragment2.userSearchFields, "uXyz"),
                                MainFragment2.buildSearchClause(MainFragment2.searchPhrase, "uXyz", MainFragment2.searchWholeWords, ""),
                                database,
                                settings);
                    } else {
                        MainFragment2.pointsQuery = PointQueries.buildSearchQuery(
                                MainFragment2.buildWhereClause(MainFragment2.searchPhrase, MainFragment2.mainSearchFields, MainFragment2.searchFieldOptions, MainFragment2.searchWholeWords, MainFragment2.multiLanguageSearch),
                                MainFragment2.buildWhereClause(MainFragment2.searchPhrase, MainFragment2.userSearchFields, MainFragment2.searchFieldOptions, MainFragment2.searchWholeWords, MainFragment2.multiLanguageSearch),
                                database,
                                settings);
                    }
                    if (AppUtils.logSearch) Log.d("PL:Search Points - ", MainFragment2.pointsQuery);
                }

                MainFragment2.searchMode = saveMode;
                MainFragment2.searchWholeWords = wholeWords;
            }

        } else if (MainFragment2.pointsQuery == null) {
            if (MainFragment2.pointsFilter != null && MainFragment2.pointsFilter.length() > 0)
                MainFragment2.pointsQuery = PointQueries.filteredPointsQuery(MainFragment2.pointsFilter);
            else
                MainFragment2.pointsQuery = PointQueries.defaultPointsQuery(database, settings);
        }

        // The rebuilt query is written back to the top selection-stack entry and then processed
        // again, so the stack and the statics agree before the reload.
        SelectionStackHelper.updateTopSelectionArguments(-2147483635);

        MainFragment2.stackListType = 128;
        SelectionStackHelper.processTopSelectionArguments(-2147483635);

        if (!loading) {
            restartLoader();
        }
    }

    /**
     * Static grouping flag read by populateList. 0 gives one-line rows, while 1 (mode 3) and 2
     * (mode 4) add a second line with the English name.
     */
    static int groupMode;
    /**
     * Maps a display mode to the name and meridian flags and records it in
     * MainFragment2.pointsDisplayMode. groupMode is reset to 0 first, so every mode except 3 and 4
     * ends up ungrouped. Mode 6 only toggles favorites and clears pointsQuery, leaving the display
     * flags and pointsDisplayMode untouched. Unknown modes only reset groupMode.
     */
    private void setMode(int resultMode) {

        groupMode = 0;

        switch (resultMode) {
            case 1:
            case 4: {
                sortByEnglish = falseValue;
                showChinese = falseValue;
                showMeridian = trueValue;
                category = resultMode;
                // Modes 1 and 4 set groupSelection to 1, which makes the meridian text use tcc
                // instead of scc.
                groupSelection = 1;
                MainFragment2.pointsDisplayMode = 1;
                if (resultMode == 4) {
                    groupMode = 2;
                    MainFragment2.pointsDisplayMode = 4;
                }
                break;
            }
            // Mode 2 leaves groupSelection as it was.
            case 2: { // By English Name
                sortByEnglish = trueValue;
                showChinese = falseValue;
                showMeridian = falseValue;
                category = resultMode;
                MainFragment2.pointsDisplayMode = 2;
                break;
            }
            case 5: { // By Chinese Name
                sortByEnglish = falseValue;
                showChinese = trueValue;
                showMeridian = falseValue;
                category = resultMode;
                groupSelection = 0;
                MainFragment2.pointsDisplayMode = 5;
                break;
            }
            case 0:
            case 3: {
                sortByEnglish = falseValue;
                showChinese = falseValue;
                showMeridian = trueValue;
                category = resultMode;
                groupSelection = 0;
                MainFragment2.pointsDisplayMode = 0;
                if (resultMode == 3) {
                    groupMode = 1;
                    MainFragment2.pointsDisplayMode = 3;
                }
                break;
            }
            case 6: { // Toggle Favorites
                showFavorites = !showFavorites;
                MainFragment2.pointsQuery = null;
                break;
            }
        }
    }
        
	/**
	 * Saves the current selection in preferences, pushes the title and selection, and closes the
	 * database before handing base_layout to the add screen. onResume reopens the database when
	 * this list comes back.
	 */
	protected void openAddScreen() {
		SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sipt8", MainFragment2.pointSelection);
        editor.apply();

        MainFragment2.titleStack.addFirst(MainFragment2.currentTitle());
        SelectionStackHelper.pushSelectionArguments(-2147483635);
        
        closeDatabase();

        Fragment newFragment = new PointAddFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.base_layout, newFragment, "PointsAdd")
                .addToBackStack(null)
                .commit();
	}
	
	/**
	 * Looks up the category row whose name equals the activity title and reads its first three
	 * columns as key, description and points. When no row matches, the fields keep their earlier
	 * values, which start as null.
	 */
	protected void showEditDialog() {
		
        SQLiteCursor cursor = null;
        try {
            String selectQuery = PointCategoryDao.selectByNameQuery(getActivity().getTitle().toString());
            cursor = (SQLiteCursor) database.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {

                    categoryKey = cursor.getString(0);
                    categoryDesc = cursor.getString(1);
                    categoryPoints = cursor.getString(2);
                }
        }
        catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        // The stored points string is run through PointQueries.formatPoints before it is shown in
        // the dialog.
        categoryPoints = PointQueries.formatPoints(categoryPoints, database);

        pendingFragment = this;
        DialogFragment categoryDialog = PointCategoryDialog.newInstance(
                categoryKey,
                categoryDesc,
                categoryPoints,
                trueValue,
                settings.allowsQuickAdd(),
                settings.allowsQuickAdd(),
                2,
                null,
                null,
                pendingFragment);
        ((PointCategoryDialog)categoryDialog).setListener(fragmentCallback);
        categoryDialog.show(getFragmentManager(), "dialog");
	}
		
	/**
	 * Checks and saves the edited category. Every failed check shows a dialog that cannot be
	 * dismissed and returns false. On success it rebuilds the category query, renames the title
	 * when needed and reloads the list.
	 */
	@Override
	public boolean onSave(String category, String desc, String points) {
		
		boolean changedCategoryName = falseValue;
		
		if (AppUtils.logPointsList) {
			Log.d("PointsList", "Category is " + category);
			Log.d("PointsList", "Description is " + desc);
			Log.d("PointsList", "Points are '" + points + "' ");
		}
		
		category = category.trim();
		selectedValue = category;
		desc = desc.trim();
		// Spaces become commas and one pass collapses doubled commas. For example, "LU4 LU8, LI4"
		// becomes "LU4,LU8,,LI4" and then "LU4,LU8,LI4".
		points = points.replaceAll(" ", ",");
		points = points.replaceAll(",,", ",");
        if (category.length() == 0 || desc.length() == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Category Error!");
            alertDialog.setCancelable(falseValue);
            alertDialog.setMessage("The category name and description should not be blank!");

            alertDialog.setNegativeButton("OK", new NoOpDialogClickListener2(this));
            alertDialog.show();
            return falseValue;
        }

		// The activity title holds the name the category had before editing, and the comparison
		// ignores case.
		String testCategory = getActivity().getTitle().toString();

		// Make a check if the category name has changed if so check for unique name
		if (!testCategory.equalsIgnoreCase(category)) {
            changedCategoryName = trueValue;
            if (!PointCategoryDao.isNameAvailable(category, database)) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Category Name Error!");
				alertDialog.setCanceledOnTouchOutside(falseValue);
				alertDialog.setCancelable(falseValue);
				alertDialog.setMessage("The Category Name you entered is already in use.");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ApplySelectionClickListener(this));
				alertDialog.show();
				return falseValue;
			}
			
			if (AppUtils.hasInvalidChars(category)) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Category Name Error!");
				alertDialog.setCanceledOnTouchOutside(falseValue);
				alertDialog.setCancelable(falseValue);
				alertDialog.setMessage(getString(R.string.kCategoryNameCharNotAllowed));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CancelClickListener(this));
				alertDialog.show();
				return falseValue;
			}
			
			if (desc.contains("\\") || desc.contains("\"")) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Description Error!");
				alertDialog.setCanceledOnTouchOutside(falseValue);
				alertDialog.setCancelable(falseValue);
				alertDialog.setMessage(getString(R.string.kDescriptionCharNotAllowed));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CancelClickListener2(this));
				alertDialog.show();
				return falseValue;
			}
		}
		
		// make sure the points are valid
		boolean isValid = PointQueries.arePointsValid(points, database);
		if (!isValid) {
			String points_error = "One or more of the Points you entered are not valid points. For example, use this format:\nLU4,LU8,LI4 ";
			// An empty points string gets its own message; any other invalid list gets the format
			// example.
			if (points.trim().length() == 0) {
                points_error = "No points were entered!\nPlease enter points in the following format:\nLU4,LU8,LI4 ";
            }


            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Selected Points Error!");
			alertDialog.setCanceledOnTouchOutside(falseValue);
			alertDialog.setCancelable(falseValue);
			alertDialog.setMessage(points_error);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ApplySelectionAltClickListener(this));
			alertDialog.show();
			return falseValue;
		}
		
		// Any insert or update failure has already shown its own dialog inside upsertCategory, so
		// this method only returns false.
		isValid = upsertCategory(category, desc, points, changedCategoryName, testCategory);
		if (!isValid) return falseValue;
		
		MainFragment2.categoriesChanged = trueValue;
		// A non-null categoryPointsQuery takes priority in onCreateLoader, so the next load fills
		// the table with this category's points.
		MainFragment2.categoryPointsQuery = PointQueries.pointsForCategoryQuery(points, database, settings);
		
		if (changedCategoryName) {
			MainFragment2.categoryTitle = category;
			getActivity().setTitle(category);
			// The top entry of the title stack is replaced so that going back shows the new name.
			if (MainFragment2.titleStack.size() > 0)
				MainFragment2.titleStack.set(0, category);
		}
        
		SelectionStackHelper.updateTopSelectionArguments(-2147483635);
		
		if (!loading)
            restartLoader();
		
		return trueValue;
	}
	
	/**
	 * Deletes the category by name, then removes whatever fragment sits in base_layout and pops
	 * the back stack.
	 */
	@Override
	public void onDelete(String category) {
		// Delete Category
        PointCategoryDao.deleteByName(category, database);

        MainFragment2.categoriesChanged = trueValue;
        if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
            getFragmentManager().beginTransaction()
                    .remove(getFragmentManager().findFragmentById(R.id.base_layout))
                    .commit();
            getFragmentManager().popBackStack();
        }
    }
	
	/**
	 * Inserts or updates the category row in userDB. When the name changed, the row is found by
	 * its old name, the title. A new row gets the largest id plus one, with a minimum of 1001. For
	 * example, a maximum of 37 gives 1001 and a maximum of 1005 gives 1006.
	 */
	private boolean upsertCategory(String category, String desc, String points, boolean changedCategoryName, String testCategory) {
		
		boolean retValue;
		retValue = trueValue;
        ContentValues values = new ContentValues();
		boolean editMode = falseValue;
		
		int idValue = DatabaseHelper.findRowId(PointCategoryDao.tableName(), "userDB.pointcategory.", "name",
                changedCategoryName ? testCategory : category, database);
		if (idValue == AppUtils.invalidId) {
			idValue = DatabaseHelper.queryMaxId(PointCategoryDao.maxIdQuery(), database) + 1;
			if (idValue <= 1000) idValue = 1001;
            values.put("_id", Integer.toString(idValue));
		}
		else {
            values.put("_id", Integer.toString(idValue));
            editMode = trueValue;
		}
		
		// When only the case of the name changed, changedCategoryName is false and the title's
		// spelling is the one stored.
		values.put("name", changedCategoryName ? category : testCategory);
		values.put("desc", desc);
		// Points are upper-cased with Locale.ROOT so that the result does not depend on the device
		// language.
		values.put("points", points.toUpperCase(Locale.ROOT));
        
        String missing_fields = PointCategoryDao.getMissingFieldsMessage(values);
        
        // A non-empty message returns false before any database write, so the dialog can be edited
        // again.
        if (missing_fields.length() > 0) {

            MessageDialog alert = MessageDialog.newInstance(
                    "Attention",
                    String.format(Locale.getDefault(), "%s Please correct before saving.", missing_fields));

            alert.show(getFragmentManager(), "dialog");

            retValue = falseValue;
            return retValue;  // user needs to re-edit record
        }

		try {
	        if (!editMode) {
	            // SQLiteDatabase.insert returns -1 when the row cannot be inserted. The update's
	            // row count is not checked.
	            retValue = database.insert("userDB.pointcategory", null, values) != -1;
	        }
	        else {
	            String where = "_id=" + Integer.toString(idValue);
	            database.update("userDB.pointcategory", values, where, null);
	        }
        }
        catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
            retValue = falseValue;
        }
        if (!retValue) MessageDialog.newInstance("Attention", "The category could not be saved.").show(getFragmentManager(), "dialog");
        
        return retValue;
	}

    /**
     * Listener handed to the category dialog, built around this fragment.
     */
    DialogCallback fragmentCallback = new DismissLogListener(this);

    public void onDialogDismissed() {

	}

    /**
     * Saves the MainFragment2 statics that define this list under fixed keys that restoreState
     * reads back, along with the list state, the first visible position and the top offset of its
     * first child. Failures while reading the list are ignored, so the statics are saved in any
     * case.
     */
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("bokplbf", MainFragment2.pointsListFlag);
        outState.putInt("sisys11", MainFragment2.pointsDisplayMode);
        outState.putInt("sipt15", MainFragment2.pointsStackCount);
        outState.putString("sipt10", MainFragment2.pointsQuery);
        outState.putString("sipt8", MainFragment2.pointSelection);
        outState.putStringArray("sipt9", MainFragment2.pointSelectionArgs);
        outState.putBoolean("sipt17", MainFragment2.pointsSelectionFlag);
        try {
            ListView list = pointsList;
            if (list != null) {
                listState = list.onSaveInstanceState();
                outState.putParcelable("listState", listState);
                listPosition = list.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);
                View v = list.getChildAt(0);
                itemOffset = (v == null) ? 0 : v.getTop();
                outState.putInt("itemPosition", itemOffset);
            }
        } catch (Exception ignore) {
        }
	}

    /**
     * Puts back the values written by onSaveInstanceState using the same keys. The MainFragment2
     * statics take them, so the next load rebuilds the same query and selection.
     */
    private void restoreState(Bundle savedInstanceState) {

        AppUtils.checkBundle(savedInstanceState, 128);

        if (savedInstanceState != null) {
        	
        	listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemOffset = savedInstanceState.getInt("itemPosition");

            MainFragment2.pointsListFlag = savedInstanceState.getBoolean("bokplbf");
            MainFragment2.pointsDisplayMode = savedInstanceState.getInt("sisys11");
            MainFragment2.pointsStackCount = savedInstanceState.getInt("sipt15");

            MainFragment2.pointsQuery = savedInstanceState.getString("sipt10");
            MainFragment2.pointSelection = savedInstanceState.getString("sipt8");
            MainFragment2.pointSelectionArgs = savedInstanceState.getStringArray("sipt9");
            MainFragment2.pointsSelectionFlag = savedInstanceState.getBoolean("sipt17");
        }
    }
    
    /**
     * Starts the splash timer, whose still-active state tells onResume that the app went to the
     * background. The database is then closed.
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
 
    /**
     * Reopens the database, handles pending restarts and reloads, reapplies the display flags for
     * pointsDisplayMode, sets the title and reloads the list. A return from the background skips
     * that final reload once.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (FragmentBaseClass.timerActive) {
            returnedFromBackground = trueValue;
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();

        if (database == null || !database.isOpen())
            openDatabase();
       
        setHasOptionsMenu(trueValue);

        // The activity is relaunched with its own intent and finished, and then the flag is
        // cleared.
        if (MainFragment2.restartRequired) {
            startActivity(getActivity().getIntent());
            getActivity().finish();
            MainFragment2.restartRequired = falseValue;
        }

        try {
            // A pending reload drops the top title and the point selection, then reprocesses the
            // top entry of the points selection stack. When that stack is empty, the other stack
            // is reprocessed instead.
            if (MainFragment2.reloadRequested) {
                MainFragment2.reloadRequested = falseValue;

                if (MainFragment2.titleStack.size() > 0)
                    MainFragment2.titleStack.removeFirst();
                MainFragment2.pointSelection = null;
                selection = null;
                selectionArgs = null;

                if (AppUtils.useSelectionStack) {
                    if (MainFragment2.pointsStackCount > 0) {
                        MainFragment2.stackListType = 128;
                        SelectionStackHelper.processTopSelectionArguments(-2147483635);
                    } else if (MainFragment2.otherStackCount > 0) {
                        SelectionStackHelper.processTopSelectionArguments(262144);
                    }

                    if (AppUtils.logResume)
                        Log.d("PL:onResume()", MainFragment2.pointsQuery);
                }
            }

            // Modes 0 to 5 set the same name flags as setMode but leave groupMode and
            // groupSelection as they are. A value of -1 skips this step.
            if (MainFragment2.pointsDisplayMode != -1)
                switch (MainFragment2.pointsDisplayMode) {
                    case 0:
                        sortByEnglish = falseValue;
                        showMeridian = trueValue;
                        showChinese = falseValue;
                        break;
                    case 1:
                        sortByEnglish = falseValue;
                        showMeridian = trueValue;
                        showChinese = falseValue;
                        break;
                    case 2:
                        sortByEnglish = trueValue;
                        showMeridian = falseValue;
                        showChinese = falseValue;
                        break;
                    case 3:
                        sortByEnglish = falseValue;
                        showMeridian = trueValue;
                        showChinese = falseValue;
                        break;
                    case 4:
                        sortByEnglish = falseValue;
                        showMeridian = trueValue;
                        showChinese = falseValue;
                        break;
                    case 5:
                        sortByEnglish = falseValue;
                        showMeridian = falseValue;
                        showChinese = trueValue;
                        break;
                }

            String caption = "All Points";
            // In category mode the caption is the category named by the first selection argument.
            if (MainFragment2.categorySelected) {
                caption = PointQueries.categoryName(MainFragment2.pointSelectionArgs[0], database);
                MainFragment2.screenTitle = null;
            }

            // Title precedence runs as follows: MainFragment2.currentTitle() if it returns a
            // value, then categoryTitle, then the caption.
            MainFragment2.screenTitle = MainFragment2.currentTitle();
            if (MainFragment2.screenTitle != null)
                getActivity().setTitle(MainFragment2.screenTitle);
            else
                getActivity().setTitle((MainFragment2.categoryTitle != null ? MainFragment2.categoryTitle : caption));

            // The loader is restarted unless a load is already running, and this skips
            // onActivityCreated's startLoader because that one has already set loading.
            if (!returnedFromBackground) {
                if (!loading)
                    restartLoader();
            }
            else {
                returnedFromBackground = falseValue;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
        catch (Exception e) {
            String errorString = e.getMessage();
            if (errorString == null) {
                errorString = e.toString() + "\n" + Log.getStackTraceString(e);
            }

            Crashlytics.getInstance().core.setString("myVariable", errorString);
            Crashlytics.getInstance().core.logException(e);
        }

    }

	/**
	 * Resets the shared category and selection flags so that the next list starts out of edit mode
	 * with no point chosen, closes the database and unbinds the view tree.
	 */
	@Override
    public void onDestroy() {
        super.onDestroy();

        try {
            MainFragment2.unknownCategoryFlag = falseValue;  // Go back to non-edit mode
            
            MainFragment2.hideEditMenu = falseValue;
            MainFragment2.pointSelection = null;        // Let go of the specific point string
            MainFragment2.categorySelected = falseValue;
            MainFragment2.categoryEditing = falseValue;
        }
        catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        closeDatabase();

        try {
			// RootView is looked up inside rootView. A missing view or a null rootView throws, and
			// the exception is only printed.
			View RootView = rootView.findViewById(R.id.RootView);
			AppUtils.unbindViews(RootView);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();           
    }

	/**
	 * Runs allPointsQuery and logs the row count, the column count, and each row's id and meridian
	 * abbreviation. Nothing else in the fragment uses the result.
	 */
	private void verifyRawQuery() {
        String query = allPointsQuery;
        SQLiteCursor cursor = null;
        try {
            try {
                cursor = (SQLiteCursor) database.rawQuery(query, null);
                int rawCount = cursor.getCount();
                if (AppUtils.logPointsList) Log.d( "PL:doRawCheck()", "query count = " + Integer.toString(rawCount));
                if (AppUtils.logPointsList) Log.d( "PL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(1);
                        int val = cursor.getInt(0);

                        if (AppUtils.logPointsList) Log.d("PL:doRawCheck()", Integer.toString(val) + " - " + name);

                    } while (cursor.moveToNext());
                }
            }
            catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
            }
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1350 with result 2 passes result 2 on to the host activity and finishes it.
		if (requestCode == 1350) {
			if (resultCode == 2) {
				getActivity().setResult(2);
				getActivity().finish();
			}
		}
	}

    /**
     * Closes the shared connection through DatabaseManager. The field keeps its old reference
     * unless a non-SQL exception occurs, in which case it is nulled. Callers test isOpen before
     * using it again.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        }
        catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
        catch (Exception e) {
        	database = null;
		}

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Opens the shared connection and builds a fresh AppSettings from it. On SQLException a dialog
     * asks the user to restart, and settings keeps its earlier value.
     */
    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            settings = new AppSettings();
            settings.load(database);
        } catch (SQLException e) {
            MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.")
                    .show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Marks reloadRequested, which onActivityCreated and onResume read, and pops the selection
     * entry that was pushed for this list.
     */
    private void requestReload() {
        MainFragment2.reloadRequested = trueValue;
        SelectionStackHelper.popSelectionArguments(-2147483635);
    }

	/**
	 * Fixes the eleven columns the loader asks for, in the order populateList indexes them from 0
	 * to 10. initLoader reuses an existing loader with id 10 if there is one, and forceLoad starts
	 * the query.
	 */
	private void startLoader() {
        if (englishOnly)
            projection = new String[] {idColumn, abbrColumn, pointNumColumn, nameColumn, englishNameColumn, meridianColumn, indicationColumn, tmColumn, sccColumn, tccColumn, kcColumn };
        else
            projection = new String[] {idColumn, abbrColumn, pointNumColumn, nameColumn, englishNameColumn, meridianColumn, indicationColumn, tmColumn, sccColumn, tccColumn, kcColumn };
        loading = trueValue;
        LoaderManager.getInstance(getActivity()).initLoader(10, null, loaderCallbacks).forceLoad();
    }

    /**
     * Throws away the loader with id 10 so that onCreateLoader runs again and refills t_points
     * from the current query.
     */
    private void restartLoader() {
        loading = trueValue;
        LoaderManager.getInstance(getActivity()).restartLoader(10, null, loaderCallbacks).forceLoad();
    }

	/**
	 * Refills t_points in one transaction and returns a CursorLoader over it. When a category
	 * query is set, it takes priority over pointsQuery. A null pointsQuery is replaced by the
	 * default query, which is also stored back. If any SQL step fails, the transaction ends
	 * without being marked successful and the earlier table contents remain.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        boolean rebuildTable = falseValue;
		database.beginTransaction();
		try {
			if (AppUtils.logPointsList) Log.d("PL:createCursor()", "Inserting into " + tableName);

            if (MainFragment2.categoryPointsQuery != null) {
                database.execSQL(PointQueries.clearTableSql(tableName));
                database.execSQL(PointQueries.insertCategoryPointsSql(MainFragment2.categoryPointsQuery));
                database.execSQL(PointQueries.finishTableSql());
            } else {
                if (MainFragment2.pointsQuery == null) {
                    MainFragment2.pointsQuery = PointQueries.defaultPointsQuery(database, settings);
                }

                database.execSQL(PointQueries.clearTableSql(tableName));
                database.execSQL(PointQueries.insertPointsSql(MainFragment2.pointsQuery));
                database.execSQL(PointQueries.finishTableSql());

                // With meridian sorting, rebuildSortedTable rewrites the table in Java-sorted
                // order inside this same transaction, and rebuildTable later clears the SQL sort
                // order.
                if (settings.isSortByMeridian()) {
                    rebuildTable = trueValue;
                    rebuildSortedTable();
                }
			}
			database.setTransactionSuccessful();
		}
		catch (SQLException e) {
            DatabaseHelper.logSqlException(e);

		} finally {
			database.endTransaction();
		}
        selection = null;
        selectionArgs = null;

        // A point selection that AppUtils accepts for the current query becomes an "_id" selection
        // with the selection arguments passed through unchanged.
        if ((MainFragment2.pointSelection != null) &&
                (AppUtils.isSelectionValid(MainFragment2.pointSelection, MainFragment2.pointSelectionArgs, MainFragment2.pointsQuery))) {
            MainFragment2.pointSelection = "_id";
            selection = "_id";
            selectionArgs = MainFragment2.pointSelectionArgs;
        }

        String[] columns = new String[] {idColumn, abbrColumn, pointNumColumn, nameColumn, englishNameColumn};

        sortByMeridian  = settings.isSortByMeridian();

        // Without meridian sorting, rows are ordered by abbreviation and then point number. With
        // it, a CASE gives listed prefixes the ranks 1 to 24 (for example, ST36 gets 3 and KI3
        // gets 8), and unlisted prefixes get NULL. This CASE is only sent when the category path
        // filled the table, because the other path sets rebuildTable.
        sortOrder = (!sortByMeridian) ? abbrNameColumn + ", " + pointNumColumn :
            "CASE " +
                    "WHEN " + abbrColumn + " LIKE 'LU%' THEN 1 " +
                    "WHEN " + abbrColumn + " LIKE 'LI%' THEN 2 " +
                    "WHEN " + abbrColumn + " LIKE 'ST%' THEN 3 " +
                    "WHEN " + abbrColumn + " LIKE 'SP%' THEN 4 " +
                    "WHEN " + abbrColumn + " LIKE 'HT%' THEN 5 " +
                    "WHEN " + abbrColumn + " LIKE 'SI%' THEN 6 " +
                    "WHEN " + abbrColumn + " LIKE 'BL%' THEN 7 " +
                    "WHEN " + abbrColumn + " LIKE 'KI%' THEN 8 " +
                    "WHEN " + abbrColumn + " LIKE 'PC%' THEN 9 " +
                    "WHEN " + abbrColumn + " LIKE 'SJ%' THEN 10 " +
                    "WHEN " + abbrColumn + " LIKE 'GB%' THEN 11 " +
                    "WHEN " + abbrColumn + " LIKE 'LV%' THEN 12 " +
                    "WHEN " + abbrColumn + " LIKE 'DU%' THEN 13 " +
                    "WHEN " + abbrColumn + " LIKE 'REN%' THEN 14 " +
                    "WHEN " + abbrColumn + " LIKE 'M-HN%' THEN 15 " +
                    "WHEN " + abbrColumn + " LIKE 'N-HN%' THEN 16 " +

                    "WHEN " + abbrColumn + " LIKE 'M-BW%' THEN 17 " +
                    "WHEN " + abbrColumn + " LIKE 'N-BW%' THEN 18 " +

                    "WHEN " + abbrColumn + " LIKE 'M-CA%' THEN 19 " +
                    "WHEN " + abbrColumn + " LIKE 'N-CA%' THEN 20 " +

                    "WHEN " + abbrColumn + " LIKE 'M-LE%' THEN 21 " +
                    "WHEN " + abbrColumn + " LIKE 'N-LE%' THEN 22 " +

                    "WHEN " + abbrColumn + " LIKE 'M-UE%' THEN 23 " +
                    "WHEN " + abbrColumn + " LIKE 'N-UE%' THEN 24 " +
            "END";

        // In English-only mode, the order is by English name or by name, and this replaces both
        // choices above.
        if (englishOnly) {
            sortByMeridian = falseValue;
            sortOrder = sortByEnglish ? englishNameColumn : nameColumn;
        }

        if (rebuildTable)
            sortOrder = "";

		return new CursorLoader(getActivity(), PointQueries.contentUri, projection, selection, selectionArgs, sortOrder);
	}

    /**
     * Reads the rows back, keeps rows with ordinary abbreviations in cursor order, and pulls ten
     * prefixed groups into separate lists. Each group is sorted with NaturalOrderComparator and
     * appended in the fixed order M-HN, N-HN, M-BW, N-BW, M-CA, N-CA, M-UE, N-UE, M-LE, N-LE. The
     * table is then cleared and refilled in that order.
     */
    private void rebuildSortedTable() {
        ArrayList<DictionaryItem> array = new ArrayList<DictionaryItem>();

        ArrayList<DictionaryItem> mhnArray = new ArrayList<>();
        ArrayList<DictionaryItem> nhnArray = new ArrayList<>();

        ArrayList<DictionaryItem> mbwArray = new ArrayList<>();
        ArrayList<DictionaryItem> nbwArray = new ArrayList<>();

        ArrayList<DictionaryItem> mcaArray = new ArrayList<>();
        ArrayList<DictionaryItem> ncaArray = new ArrayList<>();

        ArrayList<DictionaryItem> mueArray = new ArrayList<>();
        ArrayList<DictionaryItem> nueArray = new ArrayList<>();
        
        ArrayList<DictionaryItem> mleArray = new ArrayList<>();
        ArrayList<DictionaryItem> nleArray = new ArrayList<>();

        String query = PointQueries.sortSourceQuery();
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);

                    String abbrName = cursor.getString(1);
                    int intValue = cursor.getInt(2);
                    String pinyin = cursor.getString(3);
                    String english = cursor.getString(4);
                    int num = cursor.getInt(5);
                    String desc = cursor.getString(6);
                    String tm = cursor.getString(7);
                    String pinyinA = cursor.getString(8);
                    String pinyinB = cursor.getString(9);
                    String kc = cursor.getString(10);
                    DictionaryItem item = new DictionaryItem(id, abbrName, intValue, pinyin, english, num, desc, tm, pinyinA, pinyinB, kc);
                    // contains is used rather than startsWith, so a prefix anywhere in the
                    // abbreviation puts the row in that group, and the first test that matches
                    // wins.
                    if (abbrName.contains("M-HN")) {
                            mhnArray.add(item);
                    }
                    else if (abbrName.contains("N-HN")) {
                            nhnArray.add(item);
                    }
                    else if (abbrName.contains("M-BW")) {
                        mbwArray.add(item);
                    }
                    else if (abbrName.contains("N-BW")) {
                        nbwArray.add(item);
                    }
                    else if (abbrName.contains("M-CA")) {
                        mcaArray.add(item);
                    }
                    else if (abbrName.contains("N-CA")) {
                        ncaArray.add(item);
                    }
                    else if (abbrName.contains("M-UE")) {
                        mueArray.add(item);
                    }
                    else if (abbrName.contains("N-UE")) {
                        nueArray.add(item);
                    }
                    else if (abbrName.contains("M-LE")) {
                        mleArray.add(item);
                    }
                    else if (abbrName.contains("N-LE")) {
                        nleArray.add(item);
                    }
                    else {
                        array.add(item);
                    }

                } while (cursor.moveToNext());
            }
            // The cursor is closed as soon as it has been read, and the finally block checks
            // isClosed so it does not close it a second time.
            cursor.close();

            NaturalOrderComparator comparator = new NaturalOrderComparator(this);

            // sort the arrays
            Collections.sort(mhnArray, comparator);
            for (DictionaryItem item : mhnArray) {
                array.add(item);
            }

            Collections.sort(nhnArray, comparator);
            for (DictionaryItem item : nhnArray) {
                array.add(item);
            }

            Collections.sort(mbwArray, comparator);
            for (DictionaryItem item : mbwArray) {
                array.add(item);
            }

            Collections.sort(nbwArray, comparator);
            for (DictionaryItem item : nbwArray) {
                array.add(item);
            }

            Collections.sort(mcaArray, comparator);
            for (DictionaryItem item : mcaArray) {
                array.add(item);
            }

            Collections.sort(ncaArray, comparator);
            for (DictionaryItem item : ncaArray) {
                array.add(item);
            }

            Collections.sort(mueArray, comparator);
            for (DictionaryItem item : mueArray) {
                array.add(item);
            }

            Collections.sort(nueArray, comparator);
            for (DictionaryItem item : nueArray) {
                array.add(item);
            }

            Collections.sort(mleArray, comparator);
            for (DictionaryItem item : mleArray) {
                array.add(item);
            }

            Collections.sort(nleArray, comparator);
            for (DictionaryItem item : nleArray) {
                array.add(item);
            }

            database.execSQL(PointQueries.clearTableSql(tableName));

            // One INSERT runs per item, in the final order, inside the caller's transaction.
            for (DictionaryItem item : array) {
                String insertSql = PointQueries.insertPointSql(item.getId(), item.getAbbrName(),
                        item.getPointNum(), item.getName(),
                        item.getEnglishName(), item.getMeridian(),
                        item.getIndication(), item.getTm(),
                        item.getScc(), item.getTcc(),
                        item.getKc());

                database.execSQL(insertSql);
            }
        }
        catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Turns each cursor row into a PointCategory whose name is the display text and whose rank is
     * the length of its section key. It then rebuilds the sections, restores the scroll position
     * and shows an empty-list message when there are no rows. loading is cleared even when an
     * SQLException cuts the loop short.
     */
    public void populateList(Loader<Cursor> loader, Cursor cursor) {
        int count = 0;
        try {
            if (cursor != null && !cursor.isClosed()) {
                // The lookups below need an open connection, and onPause may have closed it while
                // the loader was running.
                if (database == null || !database.isOpen())
                    openDatabase();

                count = cursor.getCount();

                if (AppUtils.logPointsList) Log.d("PL:createCursor()", "query count = " + Integer.toString(count));

                MainFragment2.pointsArray = new ArrayList<Integer>();
                entries.clear();

                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        // pointsArray gets every row, but entries skips rows whose text ends up
                        // empty, so indexes in the two lists can differ.
                        MainFragment2.pointsArray.add(Integer.valueOf(id));

                        PointCategory entry = new PointCategory();
                        entry.setId(id);

                        String abbrName = cursor.getString(1);
                        // A null abbreviation becomes "", which gives a rank of 1 further down.
                        if (abbrName == null)
                            abbrName = "";
                        String pointNum = Integer.toString(cursor.getInt(2));
                        String name = TextHelper.normalize(cursor.getString(3));
                        String userName = PointQueries.readUserPointValue(database, id, PointQueries.nameField());
                        String englishName = TextHelper.normalize(cursor.getString(4));
                        String toneMarks = cursor.getString(7);
                        String scc = cursor.getString(8);
                        String tcc = cursor.getString(9);
                        String kc = cursor.getString(10);

                        // built-in points fall back to the lookup tables
                        if (id < 1000 && (toneMarks == null || toneMarks.length() == 0))
                            toneMarks = ToneMarkQueries.lookupValue("ptonemarks", "pid", id, database);
                        if (id < 1000 && (scc == null || scc.length() == 0))
                            scc = ToneMarkQueries.lookupValue("pscc", "pid", id, database);
                        if (id < 1000 && (tcc == null || tcc.length() == 0))
                            tcc = ToneMarkQueries.lookupValue("tscc", "pid", id, database);
                        if (id < 1000 && (kc == null || kc.length() == 0))
                            kc = ToneMarkQueries.lookupValue("pkc", "pid", id, database);

                        String text;
                        // English-only rows use the user name, when present, as the description.
                        // Their text is the tone-marked name, with kc added in Chinese mode or
                        // scc/tcc added in meridian mode, or the English name when sorting by
                        // English.
                        if (englishOnly) {
                            entry.setRank(1);
                            if (!sortByEnglish) {
                                if (userName != null && userName.length() > 0 && id > 1000)
                                    name = userName;
                                entry.setDesc(TextHelper.normalize(name));
                                if (toneMarks == null || toneMarks.length() == 0)
                                    toneMarks = cursor.getString(3);

                                if (showChinese) {
                                    if (kc != null && kc.length() > 0)
                                        text = String.format(Locale.getDefault(), "%s - %s", TextHelper.normalize(toneMarks), kc);
                                    else
                                        text = TextHelper.normalize(toneMarks);
                                } else if (showMeridian) {
                                    if (groupSelection != 0)
                                        scc = tcc;
                                    if (scc != null) {
                                        if (scc.length() > 0)
                                            text = String.format(Locale.getDefault(), "%s - %s", TextHelper.normalize(toneMarks), scc);
                                        else
                                            text = String.format(Locale.getDefault(), "%s", TextHelper.normalize(toneMarks));
                                    } else {
                                        text = TextHelper.normalize(toneMarks);
                                    }
                                } else {
                                    text = TextHelper.normalize(toneMarks);
                                }
                            } else {
                                entry.setDesc(TextHelper.normalize(englishName));
                                text = englishName;
                            }
                        } else if (!sortByEnglish) {
                            // Without English-only mode, a user point's stored name replaces the
                            // tone marks, and empty tone marks fall back to the name column.
                            if (userName != null && userName.length() > 0 && id > 1000)
                                toneMarks = userName;
                            if (toneMarks == null || toneMarks.length() == 0)
                                toneMarks = cursor.getString(3);

                            if (showChinese) {
                                if (kc != null && kc.length() > 0) {
                                    text = String.format(Locale.getDefault(), "%s - %s", TextHelper.normalize(toneMarks), kc);
                                } else if (id > 1000 && toneMarks == null) {
                                    String rawEnglish = cursor.getString(4);
                                    String userEnglish = PointQueries.readUserPointField(database, id, PointQueries.englishNameField());
                                    if (userEnglish == null || userEnglish.length() <= 0)
                                        userEnglish = rawEnglish;
                                    text = TextHelper.normalize(userEnglish);
                                } else {
                                    text = TextHelper.normalize(toneMarks);
                                }
                            } else if (showMeridian) {
                                if (groupSelection != 0)
                                    scc = tcc;
                                if (scc != null) {
                                    if (scc.length() > 0)
                                        text = String.format(Locale.getDefault(), "%s - %s", TextHelper.normalize(toneMarks), scc);
                                    else
                                        text = String.format(Locale.getDefault(), "%s", TextHelper.normalize(toneMarks));
                                } else if (id > 1000 && toneMarks == null) {
                                    String rawEnglish = cursor.getString(4);
                                    String userEnglish = PointQueries.readUserPointField(database, id, PointQueries.englishNameField());
                                    if (userEnglish == null || userEnglish.length() <= 0)
                                        userEnglish = rawEnglish;
                                    text = TextHelper.normalize(userEnglish);
                                } else {
                                    text = TextHelper.normalize(toneMarks);
                                }
                            } else {
                                text = TextHelper.normalize(toneMarks);
                            }
                        } else {
                            text = englishName;
                        }

                        // Ungrouped rows prefix the abbreviation and number, as in "LU7 - text".
                        // In English-only mode the first character of the text becomes the section
                        // key instead. Grouped rows add a second, indented line with the English
                        // name.
                        if (groupMode == 0) {
                            if (englishOnly)
                                abbrName = text.substring(0, 1);
                            else
                                text = String.format(Locale.getDefault(), "%s%s - %s", abbrName, pointNum, text);
                        } else if (englishOnly) {
                            abbrName = text.substring(0, 1);
                            text = String.format(Locale.getDefault(), "%s\n   %s", text, englishName);
                        } else {
                            text = String.format(Locale.getDefault(), "%s%s - %s\n   %s", abbrName, pointNum, text, englishName);
                        }

                        // length of the section prefix
                        entry.setRank(1);
                        if (abbrName.length() == 3)
                            entry.setRank(3);
                        else if (abbrName.length() > 3)
                            entry.setRank(4);
                        else if (abbrName.length() > 1)
                            entry.setRank(2);

                        entry.setDesc(TextHelper.normalize(text));
                        entry.setName(text);

                        // With colouring on, a point whose pointNotesQuery count is above zero is
                        // shown in blue; the rest are black.
                        if (colorizeCounts) {
                            if (DatabaseHelper.queryCount(PointQueries.pointNotesQuery(id), database) > 0)
                                entry.setColor(Color.BLUE);
                            else
                                entry.setColor(Color.BLACK);
                        } else {
                            entry.setColor(Color.BLACK);
                        }

                        if (entry.getDesc() == null || entry.getDesc().length() == 0)
                            entry.setDesc(entry.getName());

                        // Rows whose text came out empty are left out of entries but stay in
                        // pointsArray.
                        if (entry.getName().length() > 0)
                            entries.add(entry);
                    } while (cursor.moveToNext());
                }
                // Sections and the side index are rebuilt only when a usable cursor arrived.
                buildPointList();
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        loading = falseValue;
        pointsList.invalidate();

        // An empty result shows the message in place of the list until a later load has rows.
        if (count == 0)
            showMessage("< No Entries For This Category >");

        // Restores the list state saved before a configuration change or navigation.
        if (listState != null)
            pointsList.onRestoreInstanceState(listState);

        // RestoreScrollRunnableAlt runs 200 ms later from the list's message queue, after the new
        // adapter has been set.
        pointsList.postDelayed(new RestoreScrollRunnableAlt(this), 200);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears loading so that later refreshes can restart the loader.
        loading = falseValue;
    }

    /**
     * Shows one centred message in place of the list while the list is empty.
     */
    private void showMessage(String message) {
        TextView textView = new TextView(getActivity());
        textView.setText(message);
        textView.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(5, 15, 0, 0);
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.RootView);
        // Any earlier empty view is removed first, so repeated empty loads leave exactly one
        // message in the layout.
        if (pointsList.getEmptyView() != null) {
            layout.removeView(pointsList.getEmptyView());
        }
        layout.addView(textView);
        pointsList.setEmptyView(textView);
    }

    /**
     * Opens the search dialog. commitAllowingStateLoss lets the transaction go through even after
     * the state has been saved, at the risk of losing it if the fragment is then recreated.
     */
    public void showSearchDialog() {
        pendingFragment = this;
        SearchDialogFragment3 searchDialog = SearchDialogFragment3.newInstance("Search", "Enter search phrase then click on Search.");
        getFragmentManager().beginTransaction().add(searchDialog, "dialog").commitAllowingStateLoss();
    }

    /**
     * Starts a search for a non-empty phrase unless one is already running, as shown by
     * MainFragment2.isSearching. The cleaned phrase is stored globally before it is checked. An
     * invalid phrase shows a dialog and clears the running flag, and a valid one is passed to
     * SearchTask5. An empty phrase gets its own message.
     */
    public void onSearch(String phrase) {
        if (phrase.length() > 0) {
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = trueValue;
                MainFragment2.searchPhrase = AppUtils.cleanSearchPhrase(phrase);
                if (!AppUtils.isValidSearchPhrase(MainFragment2.searchPhrase)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(falseValue);
                    alertDialog.setCancelable(falseValue);
                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new EmptyClickListenerC(this));
                    alertDialog.show();
                    MainFragment2.isSearching = falseValue;
                } else {
                    new SearchTask5(this, this).execute(new String[] {MainFragment2.searchPhrase});
                }
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(falseValue);
            alertDialog.setCancelable(falseValue);
            alertDialog.setMessage(getActivity().getString(R.string.search_category));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpDialogClickListener(this));
            alertDialog.show();
        }
    }

}
