/*
 * Lists Master Tung points in a sectioned ListView with a tappable side index. onCreateLoader
 * fills a working table from the selection kept in MainFragment2.menuKey and returns a
 * CursorLoader; populateList turns each row into a labelled PointCategory; buildEntries groups
 * those under header rows and records section positions; buildSideIndex draws the index labels.
 * Much of the state is static and shared with other screens through MainFragment2 and
 * SelectionStackHelper, such as menuKey, menuTitle, hitLine and the navigation stack. The database
 * must be open and dataAccess set before settings are read or a load starts. onPause closes the
 * database and onResume reopens it and normally restarts the load; menu items switch display mode,
 * search, add a point or return home.
 */
package com.drasalin.tcmaid.search3;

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
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.dialogs.AddPointFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.TungDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Fragment that lists the Master Tung points in a ListView with an alphabetical side index.
 *
 * <p>When colours are enabled, points that have matching entries are shown in blue.
 * <br>Clicking on a point opens its detail screen.
 *
 * <p>This class uses the following:
 * <br>AppSettings to read the display settings.
 * <br>A CursorLoader to load the points for the listview.
 * <br>ResultAdapter for formatting each listview item.
 */
public class TungListFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask10): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchMode = true;
    boolean isSearchActive;
    androidx.fragment.app.Fragment searchFragment;
    private final String tableName = "t_tung";
    /**
     * Column names used for the loader projection and the sort order; idColumn also builds
     * menuTitle and the id selection in onCreateLoader.
     */
    private final String idColumn = "_id";
    private final String pointNumberColumn = "point_number";
    private final String nameColumn = "name";
    private final String englishNameColumn = "english_name";
    private final String tmColumn = "tm";
    private final String sccColumn = "scc";
    private final String tccColumn = "tcc";

    /**
     * Used in place of the literals true and false throughout; field initializers run in textual
     * order, so disabled is already false when compactList, reverseOrder, showColors and
     * saveScroll read it further down.
     */
    boolean enabled = true;
    boolean disabled = !enabled;

    /**
     * Set to this fragment in onActivityCreated, before initLoader or restartLoader pass it to the
     * LoaderManager.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Both are reset to null at the start of every onCreateLoader call, and set again only when
     * menuTitle matches the current menu items; onResume also clears them on a pending refresh.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * Projection filled by initLoader and handed to every CursorLoader built in onCreateLoader.
     */
    private String[] columns;
    private String sortOrder;
    /**
     * Display mode index 0 to 5, taken from the stored settings or the display-options dialog;
     * setDisplayMode explains each value.
     */
    private int displayType;

    /**
     * Chooses the subtitle column in populateList: 0 uses the scc column, any other value uses the
     * tcc column.
     */
    private int columnMode;
    /**
     * 0 gives one-line labels; 1 (mode 3) and 2 (mode 4) add the English name on an indented
     * second line.
     */
    static int subMode;
    private boolean showSubtitle;
    private boolean useEnglishName;
    private boolean compactList = disabled;
    /**
     * True from the moment initLoader or restartLoader starts a load until onLoadFinished's
     * populateList or onLoaderReset clears it; while true, applyDisplayMode and onResume do not
     * restart the loader.
     */
    private boolean loading;

    /**
     * ListView state captured in onSaveInstanceState and reapplied after each load in
     * populateList.
     */
    private Parcelable listState = null;

    /**
     * listPosition is the first visible row and itemOffset the pixel top of that row, both saved
     * with the instance state; a click also records listPosition when saveScroll is on.
     */
    int listPosition = 0, itemOffset = 0;
    /**
     * Time of the last list click, used by onItemClick to drop any click that follows the previous
     * one by less than 750 ms.
     */
    private long lastClickTime;

    private boolean reverseOrder = disabled;
    /**
     * Category chosen in settings; the display dialog opens on it only while favorites are shown.
     */
    private int categoryIndex = 0;
    private boolean showColors = disabled;
    private boolean saveScroll = disabled;
    /**
     * One PointCategory per non-empty cursor row, in cursor order; buildEntries reads their names
     * to form sections and onItemClick looks up the clicked id here.
     */
    private ArrayList<PointCategory> entries = new ArrayList<PointCategory>();
    /**
     * A single adapter reused across loads; buildEntries replaces its items and reattaches it.
     */
    private ResultAdapter adapter = new ResultAdapter();

    /**
     * Pixel height of the side index layout, read again at every touch because the layout may not
     * be measured when the index is built.
     */
    private int sideIndexHeight;
    /**
     * One Object[3] per section: its upper-case header text, the adapter position of its header
     * row, and the adapter position of its last row.
     */
    private List<Object[]> indexEntries = new ArrayList<>();
    /**
     * Maps each upper-case header to the adapter position of its header row; scrollToSection jumps
     * there.
     */
    private HashMap<String, Integer> indexPositions = new HashMap<String, Integer>();
    /**
     * Number of sections; scrollToSection divides the full index height by this count, not by the
     * number of labels drawn.
     */
    private int indexCount;

    /**
     * Keeps the home button from running markExiting and finish a second time.
     */
    private boolean exiting = false;
    /**
     * Set by onResume when the splash timer was still running, so that one resume skips the loader
     * restart and keeps the current list.
     */
    private boolean returnedFromBackground = false;

    /**
     * When true, onCreateView runs runRawCheck, which only reads and logs the point table; false
     * by default.
     */
    boolean rawCheckEnabled;

    View rootView;
    Fragment pendingFragment = null;
    /**
     * Reads id as column 0 and point number as column 1, the order runRawCheck relies on.
     */
    private static String pointQuery = "SELECT _id, point_number FROM mastertung";
    private SQLiteDatabase database;
    /**
     * Points at the fragment that most recently opened the display-options or search dialog; it is
     * set just before each dialog is shown.
     */
    static TungListFragment currentFragment;
    /**
     * AppSettings bound to the current database; openDatabase replaces it with a new instance each
     * time it runs.
     */
    AppSettings dataAccess;

    ListView listView;
    static float indexScale;
    /**
     * Vertical touch position within the side index, in pixels, that scrollToSection maps to a
     * section.
     */
    static float touchY;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // All handling of finished loads happens in populateList, which can also be called
        // directly with a cursor.
        populateList(loader, cursor);
    }

    /**
     * Scrolls the listview to the start of the section for the position
     * tapped on the side index.
     */
    public void scrollToSection() {
        // The height is measured again here because the index may have been laid out or resized
        // since buildSideIndex ran.
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.sideIndex);
        sideIndexHeight = layout.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexCount;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (touchY / pixelPerIndexItem);
        // With a 520-pixel index and 26 sections, each section gets 20 pixels, so touchY 95 gives
        // itemPosition 4, the fifth section; touches past the last section are ignored.
        if (itemPosition < indexEntries.size()) {
            Object[] indexEntry = indexEntries.get(itemPosition);
            // The lookup goes by header text, and setSelection puts that section's header row at
            // the top of the list.
            int pos = indexPositions.get(indexEntry[0]);

            listView.setSelection(pos);
        }
    }

    /**
     * Builds the side index from the section entries.
     */
    public void buildSideIndex() {
        // A NullPointerException here, for example when rootView or the activity is missing, is
        // printed and leaves the index empty.
        try {
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.sideIndex);
            // Clearing first makes each rebuild after a load replace the labels instead of adding
            // to them.
            layout.removeAllViews();
            indexCount = indexEntries.size();
            // With no sections the index stays empty and no touch listener is attached.
            if (indexCount < 1) {
                return;
            }

            // Allows one label per 20 pixels of height, so a 300-pixel index fits at most 15
            // labels; before layout the height is 0 and maxItems is 0.
            int maxItems = (int) (Math.floor(layout.getHeight() / 20));
            int labelCount = indexCount;
            // Halves the label count until it fits: 26 sections with room for 15 gives 13 labels;
            // with maxItems 0 it halves down to 0.
            while (labelCount > maxItems) {
                labelCount /= 2;
            }

            double pos;
            // pos is the step between labelled sections, by integer division: 26 sections and 13
            // labels give a step of 2; a label count of 0 falls back to a step of 1, so every
            // section is labelled.
            if (labelCount > 0) {
                pos = indexCount / labelCount;
            } else {
                pos = 1f;
            }

            double next = 1;
            // next is a 1-based section number, so with step 2 the labels show sections 1, 3, 5
            // and so on; each label has weight 1.0, so all labels share the height equally.
            while (next <= indexCount) {
                Object[] item = indexEntries.get((int) next - 1);
                String index = item[0].toString();

                TextView textView = new TextView(getActivity());
                textView.setText(index);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(15);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                textView.setLayoutParams(lp);

                layout.addView(textView);

                next += pos;
            }
            // Read again after the labels are added, and the touch listener is given this fragment
            // for its callbacks.
            sideIndexHeight = layout.getHeight();
            DetailFragmentTouchListener listener=new DetailFragmentTouchListener(this);
            layout.setOnTouchListener(listener);
        }
        catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Turns entries into adapter rows, putting a header row before each run of entries that share
     * an index prefix. The prefix is the first rank characters of the name, and a prefix that is
     * exactly one digit goes into the "#" bucket. For example, entries A1, A2 and B1 give the rows
     * [A header, A1, A2, B header, B1], section data ["A", 0, 2] and ["B", 3, 4], and the
     * indexPositions A→0 and B→3.
     */
    protected void buildEntries() {
        indexEntries.clear();
        indexPositions.clear();
        List<ListItem> items = new ArrayList<>();

        // regex for detecting whether or not this is a digit
        Pattern p = Pattern.compile("[0-9]");
        String lastHeader = null;

        int count = entries.size();
        int position = 0;
        // Entries with an empty name, a negative rank, or a name shorter than their rank are
        // skipped and get no row.
        if (count > 0) {
            for (int i = 0; i < entries.size(); i++) {
                PointCategory next = entries.get(i);
                String name = next.getName();
                String desc = next.getDesc();
                int rank = next.getRank();
                int id = next.getId();
                int color = next.getPoints();

                if (name == null || name.length() == 0) {
                    continue;
                }

                if (name.length() < rank) {
                    continue;
                }

                if (rank < 0) {
                    continue;
                }

                String index = name.substring(0, rank);

                // digits go into the '#' bucket
                Matcher m = p.matcher(index);
                // matches() tests the whole prefix against one digit, so only a one-character
                // prefix such as "3" becomes "#"; prefixes of two or four digits such as "11" or
                // "1010" keep their own header.
                if (m.matches()) {
                    index = "#";
                }

                // When the header changes, the previous section is closed. Its last row is the
                // last item added so far, because the new header row has not been added yet.
                if (lastHeader != null && !index.equals(lastHeader)) {
                    // new section, create item
                    int sectionPos = items.size() - 1;
                    Object[] sectionItem = new Object[3];
                    sectionItem[0] = lastHeader.toUpperCase(Locale.UK);
                    sectionItem[1] = position;
                    sectionItem[2] = sectionPos;

                    indexEntries.add(sectionItem);
                    // The new header will be added at sectionPos + 1, and that becomes the start
                    // position of the next section.
                    position = sectionPos + 1;
                }

                // A header is added only when the prefix differs from the one just before, so
                // consecutive entries share one header; if a prefix comes back later, it gets
                // another header and its map entry points to the later one.
                if (!index.equals(lastHeader)) {
                    items.add(new TextItem(index));
                    // Keys are stored in upper case with Locale.UK so that they match the
                    // upper-case section text stored in indexEntries.
                    indexPositions.put(index.toUpperCase(Locale.UK), position);
                }

                ResultEntry newItem = new ResultEntry(name, desc, id, color);
                items.add(newItem);

                lastHeader = index;
            }
        }

        // Add last entry
        if (lastHeader != null) {
            // Closes the final section, which ends at the last row in the list.
            Object[] sectionItem = new Object[3];
            sectionItem[0] = lastHeader.toUpperCase(Locale.UK);
            sectionItem[1] = position;
            sectionItem[2] = items.size() - 1;
            indexEntries.add(sectionItem);
        }

        // Setting the adapter again resets the scroll position, so populateList restores listState
        // afterwards.
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        buildSideIndex();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int index, long id) {

        // Any click less than 750 ms after the previous click is dropped; the time is updated even
        // for a dropped click, so a run of rapid taps is ignored after the first.
        long clickTime = System.currentTimeMillis();
        long delay = clickTime - lastClickTime;
        lastClickTime = clickTime;
        final int DOUBLE_CLICK_DELAY = 750;
        if (delay < DOUBLE_CLICK_DELAY) {
            return;
        }

        // The clicked row's textView1 carries the point id as its tag; a row with a negative tag
        // does nothing.
        TextView textView = (TextView) v.findViewById(R.id.textView1);
        String title = textView.getText().toString();
        Integer key = (Integer) textView.getTag();
        if (key < 0) {
            return;
        }

        // The adapter position counts header rows, so the position within entries is found by id;
        // if no entry has that id, index keeps the adapter position.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getId() == key) {
                index = i;
                break;
            }
        }

        Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", key, index));

        if (index < 0) {
            return;
        }

        if (saveScroll) {
            listPosition = parent.getFirstVisiblePosition();
        }

        if (AppUtils.debugEnabled) {
            Log.d("TL:onClick()", "position = " + Integer.toString(index) + ", id = " + Long.toString(key));
        }

        // Sets the chosen point in MainFragment2 static fields, for example menuTitle
        // "main.mastertung._id=42" for id 42, along with the id and its position in entries.
        MainFragment2.menuTitle = "main.mastertung" + "." + idColumn + "=" + Integer.toString(key);
        MainFragment2.selectedId = key;
        MainFragment2.tungCurrentIndex = index;
        // The current path and the selection arguments are pushed before the detail screen
        // replaces this one; markExiting pops the same selection-stack key.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483627);

        // The title is also saved in the "primarykeys" preferences under "simt3", the same key
        // that restoreState reads from a Bundle.
        SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("simt3", MainFragment2.menuTitle);
        edit.apply();

        // The detail fragment replaces the whole base layout and is added to the back stack, so
        // Back returns to this list.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment frag = new TungDetailFragment();
        fragmentTransaction.replace(R.id.base_layout, frag, "TungDetail")
                .addToBackStack(null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (null != savedInstanceState) {
            AppUtils.applyFlags(savedInstanceState, 8192);
        }

        try {
            // The orientation is locked only once the data is ready, and only for the portrait and
            // reverse-portrait settings; any other setting leaves it unchanged.
            if (MainFragment2.isDataReady) {
                int orientation = AppUtils.getOrientationSetting(getActivity(), 1);
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }
            rootView = inflater.inflate(R.layout.list_alphabet_w_language, container, false);

            listView = (ListView) rootView.findViewById(R.id.programsList);
            // Dividers are turned off; the rows and headers come from ResultAdapter.
            listView.setDivider(null);

            if (rawCheckEnabled) {
                runRawCheck();
            }

        } catch (Exception ex) {
            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(ex);

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DetailFragmentCancelListener(this));
            alertDialog.show();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The saved list state and the MainFragment2 values are restored before the database opens
        // and before the first load, so that the load uses them.
        if (null != savedInstanceState) {
            restoreState(savedInstanceState);
        }

        // The database must be open first, because loadSettings reads through dataAccess, which
        // openDatabase creates.
        openDatabase();

        loadSettings();

        // While a refresh is pending, the first load is left to onResume, which clears the flag
        // and restarts the loader itself.
        loaderCallbacks = this;
        if (!MainFragment2.pendingRefresh) {
            initLoader();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so this fragment's items replace any items already there.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        if (!MainFragment2.editing) {
            inflater.inflate(R.menu.lang_add_menu, menu);
            // In normal mode the display-options (refresh) item is hidden while search is enabled;
            // in editing mode the edit menu is used with its edit item hidden.
            if (MainFragment2.searchEnabled) {
                menu.findItem(R.id.menu_refresh).setEnabled(disabled);
                menu.findItem(R.id.menu_refresh).setVisible(disabled);
            }
        } else {
            inflater.inflate(R.menu.edit_menu, menu);
            if (MainFragment2.editing) {
                menu.findItem(R.id.menu_edit).setEnabled(disabled);
                menu.findItem(R.id.menu_edit).setVisible(disabled);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The exiting flag makes the Up button run markExiting and finish the activity
                // only once.
                if (!exiting) {
                    exiting = true;
                    markExiting();
                    getActivity().finish();
                }
                return true;

            case R.id.jump_home:
                goHome();
                return true;

            case R.id.menu_add:
                openAddScreen();
                return true;

            case R.id.menu_refresh:
                // The refresh item opens the display-options dialog rather than reloading
                // directly.
                showDisplayOptions();
                return true;

            case R.id.search:
                showSearchDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns to the start of the back stack.
     */
    private void goHome() {
        // Popping with a null name and the inclusive flag removes every back-stack entry, which
        // returns to the first screen.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Load user settings.
     */
    private void loadSettings() {

        // A missing dataAccess means the database was not opened, so the database is closed and
        // opened again to create it.
        if (dataAccess == null) {
            closeDatabase();
            openDatabase();
        }
        displayType = dataAccess.getDisplayType();
        // A stored value of 1 turns each option on; any other value turns it off.
        showSubtitle = dataAccess.getSubtitleSetting() == 1 ? enabled : disabled;
        useEnglishName = dataAccess.getEnglishSetting() == 1 ? enabled : disabled;
        compactList = dataAccess.isCompactList();
        columnMode = dataAccess.getColumnSetting();
        categoryIndex = AppSettings.toCategoryIndex(dataAccess.getTungDisplayMode());
        reverseOrder = dataAccess.isReverseOrder();
        showColors = dataAccess.isShowColors();
        saveScroll = dataAccess.isSaveScroll();
        // Applying the stored display type overrides useEnglishName, showSubtitle and columnMode
        // for types 0 to 4, and a stored type of 5 flips the reverseOrder value just read.
        setDisplayMode(displayType);
    }

    /**
     * Displays the dialog for choosing display options.
     */
    protected void showDisplayOptions() {

        // Any earlier dialog tagged "language" is removed before the new one is shown.
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        currentFragment = this;
        // The dialog opens on categoryIndex only while favorites are shown, otherwise on 0,
        // together with the current order, name, column and display settings.
        DisplayModeDialog dialogFragment = DisplayModeDialog.newInstance("Display Points by ...",
                MainFragment2.favoritesShown ? categoryIndex : 0, reverseOrder, useEnglishName, columnMode, displayType);
        dialogFragment.show(getFragmentManager()
                .beginTransaction(), "language");


    }

    /**
     * Called when user selects an option.
     *
     * @param modeIndex the index of the selected option.
     */
    public void applyDisplayMode(int modeIndex) {

        // The activity title decides whether this list is showing search results; if it is,
        // menuKey is rebuilt from the saved search text, and if not, from the default selection.
        boolean searchingTung = getActivity().getTitle().toString().contains("Results for Master Tung");

        // The mode is applied first so that the name flags and reverseOrder are set before entries
        // and the selection are rebuilt.
        setDisplayMode(modeIndex);

        MainFragment2.lastRequestCode = 8192;
        SelectionStackHelper.processTopSelectionArguments(-2147483627);

        // The stored entries are refreshed with the possibly flipped reverseOrder before the
        // selection is built.
        dataAccess.refreshEntries(reverseOrder, database);

        if (searchingTung) {

            if (MainFragment2.filterTung) {

                // A filtered search forces whole-word matching, dedupe and filtering, and builds
                // new keyword and id lists: three copies of the search text paired with ids 0, 1
                // and 2.
                MainFragment2.wholeWordsChecked = true;
                MainFragment2.dedupeJoin = true;
                MainFragment2.filterPoints = true;

                MainFragment2.keywords = new ArrayList<String>();
                MainFragment2.matchedIds = new ArrayList<Integer>();

                MainFragment2.keywords.add(MainFragment2.searchText);
                MainFragment2.keywords.add(MainFragment2.searchText);
                MainFragment2.keywords.add(MainFragment2.searchText);

                MainFragment2.matchedIds.add(0);
                MainFragment2.matchedIds.add(1);
                MainFragment2.matchedIds.add(2);

                MainFragment2.buildSelection(dataAccess.getSelectionColumns(), TungData.getFieldNames(), TungData.getFieldKeys(),
                        TungData.getFieldFlags(), database);

                // menuKey is rebuilt only when both field lists filled by buildSelection are
                // non-empty; otherwise it keeps its previous selection.
                if (MainFragment2.selectedNames2.length() > 0 && MainFragment2.selectedLabels.length() > 0) {

                    // Two WHERE clauses are built from the same search text, one over
                    // selectedNames2 and one over selectedLabels, and TungData merges them into
                    // one selection.
                    String menuName1 = MainFragment2.buildWhereClause(MainFragment2.searchText,
                            MainFragment2.selectedNames2, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked,
                            MainFragment2.filterTung);
                    String menuName2 = MainFragment2.buildWhereClause(MainFragment2.searchText,
                            MainFragment2.selectedLabels, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked,
                            MainFragment2.filterTung);

                    MainFragment2.menuKey = TungData.buildCombinedSelection(menuName1, menuName2, database, dataAccess);

                    if (AppUtils.verboseLogging) {
                        Log.d("TCA:Search Tung - ", MainFragment2.menuKey);
                    }
                }
            } else {

                // The global search mode and whole-word flag are saved here, overridden by the
                // saved path values when pathIndex is set, and restored at the end, so this
                // rebuild leaves them as they were.
                int prevMode = MainFragment2.andMode;
                boolean prevChecked = MainFragment2.wholeWordsChecked;

                if (MainFragment2.pathIndex != -1) {
                    MainFragment2.andMode = MainFragment2.pathIndex;
                    MainFragment2.wholeWordsChecked = MainFragment2.savedWholeWords;
                }

                MainFragment2.buildSelection(dataAccess.getSelectionColumns(), TungData.getFieldNames(), TungData.getFieldKeys(),
                        TungData.getFieldFlags(), database);

                if (MainFragment2.selectedNames2.length() > 0 && MainFragment2.selectedLabels.length() > 0) {

                    // Mode 2 builds separate column lists and search clauses under the aliases
                    // mXyz and uXyz and joins them with buildDualSelection; every other mode uses
                    // the combined WHERE clauses, as the filtered branch does.
                    if (MainFragment2.andMode == 2) {
                        String menuName1 = MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz");
                        String mainWhere = MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz", MainFragment2.wholeWordsChecked, "");

                        String menuName2 = MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz");
                        String userWhere = MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz", MainFragment2.wholeWordsChecked, "");

                        MainFragment2.menuKey = TungData.buildDualSelection(menuName1, mainWhere, menuName2, userWhere, database, dataAccess);
                    } else {
                        String menuName1 = MainFragment2.buildWhereClause(MainFragment2.searchText,
                                MainFragment2.selectedNames2, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked,
                                MainFragment2.filterTung);
                        String menuName2 = MainFragment2.buildWhereClause(MainFragment2.searchText,
                                MainFragment2.selectedLabels, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked,
                                MainFragment2.filterTung);

                        MainFragment2.menuKey = TungData.buildCombinedSelection(menuName1, menuName2, database, dataAccess);
                    }

                    if (AppUtils.verboseLogging) {
                        Log.d("TL:Search Tung - ", MainFragment2.menuKey);
                    }
                }

                MainFragment2.andMode = prevMode;
                MainFragment2.wholeWordsChecked = prevChecked;
            }
        } else {
            MainFragment2.menuKey = TungData.buildDefaultSelection(database, dataAccess);
        }

        // Runs after menuKey is rebuilt and before the reload, using the same selection-stack key
        // as the push and pop calls.
        SelectionStackHelper.updateTopSelectionArguments(-2147483627);

        // A load already in progress built its table from the earlier menuKey when it was created,
        // and is not restarted here.
        if (!loading) {
            restartLoader();
        }

        MainFragment2.lastRequestCode = 8192;
        SelectionStackHelper.processTopSelectionArguments(-2147483627);
    }

    private void setDisplayMode(int modeIndex) {
        // subMode is reset on every call, so only modes 3 and 4 select the two-line labels.
        subMode = 0;

        // Modes 0 and 3 show the TM name with the scc subtitle, modes 1 and 4 with the tcc
        // subtitle, and mode 2 shows only the English name; hitLine records the mode so that
        // onResume can restore the name flags.
        if (modeIndex == 0 || modeIndex == 3) {
            useEnglishName = disabled;
            showSubtitle = enabled;
            displayType = modeIndex;
            columnMode = 0;
            MainFragment2.hitLine = 0;

            if (modeIndex == 3) {
                subMode = 1;
                MainFragment2.hitLine = 3;
            }
        } else if (modeIndex == 1 || modeIndex == 4) {
            useEnglishName = disabled;
            showSubtitle = enabled;
            displayType = modeIndex;
            columnMode = 1;
            MainFragment2.hitLine = 1;

            if (modeIndex == 4) {
                subMode = 2;
                MainFragment2.hitLine = 4;
            }
        } else if (modeIndex == 2) {
            useEnglishName = enabled;
            showSubtitle = disabled;
            displayType = modeIndex;
            MainFragment2.hitLine = 2;
        } else if (modeIndex == 5) {
            reverseOrder = !reverseOrder;
            MainFragment2.menuKey = null;
        }
    }

    /**
     * Opens the screen for adding a new point.
     */
    protected void openAddScreen() {

        // Saves the title and pushes the path and selection arguments as a point click does, then
        // closes the database before the add screen replaces this one; onResume reopens it.
        SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("simt3", MainFragment2.menuTitle);
        edit.apply();

        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483627);
        closeDatabase();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment frag = new AddPointFragment();
        fragmentTransaction.replace(R.id.base_layout, frag, "TungAdd")
                .addToBackStack(null).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Saves the list state, the first visible row and that row's pixel offset; the offset is
        // stored under "itemPosition". Any exception is ignored so that saving never fails.
        try {
            ListView list = listView;
            if (list != null) {
                listState = list.onSaveInstanceState();
                savedInstanceState.putParcelable("listState", listState);
                listPosition = list.getFirstVisiblePosition();
                savedInstanceState.putInt("listPosition", listPosition);

                View view = list.getChildAt(0);
                itemOffset = view == null ? 0 : view.getTop();
                savedInstanceState.putInt("itemPosition", itemOffset);
            }
        } catch (Exception ex) {
        }
    }

    private void restoreState(Bundle savedInstanceState) {

        AppUtils.applyFlags(savedInstanceState, 8192);

        if (null != savedInstanceState) {
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemOffset = savedInstanceState.getInt("itemPosition");

            // The MainFragment2 values are restored only when their keys are present, except
            // menuTitle, which becomes null when "simt3" is missing.
            if (savedInstanceState.containsKey("sisys12")) MainFragment2.hitLine = savedInstanceState.getInt("sisys12");
            if (savedInstanceState.containsKey("simt8")) MainFragment2.menuIndex = savedInstanceState.getInt("simt8");
            if (savedInstanceState.containsKey("simt5")) MainFragment2.menuKey = savedInstanceState.getString("simt5");
            MainFragment2.menuTitle = savedInstanceState.getString("simt3");
            if (savedInstanceState.containsKey("simt4")) MainFragment2.menuItems = savedInstanceState.getStringArray("simt4");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The splash timer started here is checked by onResume to tell a return from the
        // background apart from an ordinary resume.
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

        // If the timer is still active, the app is coming back from the background, and that
        // resume skips reloading the list.
        if (FragmentBaseClass.timerActive) {
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();

        // onPause closed the database, so it is reopened here when the field is null or holds a
        // closed handle.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        setHasOptionsMenu(true);

        // A pending restart relaunches the activity with its own intent and finishes this one,
        // then clears the flag.
        if (MainFragment2.restartPending) {
            Intent intent = getActivity().getIntent();
            startActivity(intent);
            getActivity().finish();
            MainFragment2.restartPending = false;
        }

        try {
            // A pending refresh, set by markExiting, is consumed here: the top path is dropped,
            // the title and id selection are cleared, and the top selection arguments are
            // processed again if enabled.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = disabled;
                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.removeFirst();
                }
                MainFragment2.menuTitle = null;
                selection = null;
                selectionArgs = null;
                if (AppUtils.restoreOnResume) {
                    MainFragment2.lastRequestCode = 8192;
                    SelectionStackHelper.processTopSelectionArguments(-2147483627);
                    if (AppUtils.debugResume) {
                        Log.d("TL:onResume()", MainFragment2.menuKey);
                    }
                }
            }

            // hitLine restores the name flags for modes 0 to 4 as setDisplayMode set them; -1 or
            // any other value keeps the current flags, and columnMode and subMode are not changed
            // here.
            if (MainFragment2.hitLine != -1) {
                switch (MainFragment2.hitLine) {
                    case 0:
                        useEnglishName = disabled;
                        showSubtitle = enabled;
                        break;
                    case 1:
                        useEnglishName = disabled;
                        showSubtitle = enabled;
                        break;
                    case 2:
                        useEnglishName = enabled;
                        showSubtitle = disabled;
                        break;
                    case 3:
                        useEnglishName = disabled;
                        showSubtitle = enabled;
                        break;
                    case 4:
                        useEnglishName = disabled;
                        showSubtitle = enabled;
                        break;
                }
            }

            // The title comes from the top of the navigation path, with "Master Tung" used when
            // the path is empty.
            MainFragment2.currentTitle = MainFragment2.peekPath();
            if (MainFragment2.currentTitle != null) {
                getActivity().setTitle(MainFragment2.currentTitle);
            } else {
                getActivity().setTitle("Master Tung");
            }

            // The list reloads on every resume except the first one after a background return, and
            // is not restarted while a load is still running.
            if (!returnedFromBackground) {
                if (!loading) {
                    restartLoader();
                }
            } else {
                returnedFromBackground = false;
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex) {
            // Exceptions without a message are reported with their text and stack trace instead.
            String message = ex.getMessage();
            if (message == null) {
                message = ex.toString() + "\n" + Log.getStackTraceString(ex);
            }
            Crashlytics.getInstance().core.setString("myVariable", message);
            Crashlytics.getInstance().core.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clears the shared title and editing flag so the next screen does not inherit them.
            MainFragment2.menuTitle = null;
            MainFragment2.editing = disabled;
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        }
        closeDatabase();

        try {
            // Views under RootView are released; if rootView was never inflated, the exception is
            // printed.
            AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.gc();
    }

    /**
     * Reads every row of the point query and logs the row count and each id and point number when
     * debugging is on; the cursor is closed in the finally block even when the query fails.
     */
    private void runRawCheck() {
        SQLiteCursor rawCursor = null;
        try {
            rawCursor = (SQLiteCursor) (database.rawQuery(pointQuery, null));
            int count = rawCursor.getCount();
            if (AppUtils.debugEnabled) {
                Log.d("TL:doRawCheck()", "query count = " + Integer.toString(count));
                String info = "column count = '" + Integer.toString(rawCursor.getColumnCount()) + "' ";
                Log.d("TL:doRawCheck()", info);
            }

            if (rawCursor.moveToFirst()) {
                do {
                    String pointNumber = rawCursor.getString(1);
                    int id = rawCursor.getInt(0);

                    if (AppUtils.debugEnabled) {
                        String info = Integer.toString(id);
                        info += " - " + pointNumber;
                        Log.d("TL:doRawCheck()", info);
                    }
                } while (rawCursor.moveToNext());
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (rawCursor != null && !rawCursor.isClosed()) {
                rawCursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // For request 1350, a result of 2 is passed on to the activity's own caller and the
            // activity finishes.
            case 1350:
                if (resultCode == 2) {
                    getActivity().setResult(2);
                    getActivity().finish();
                }
                break;
        }
    }

    private void closeDatabase() {

        // Closes through the shared DatabaseManager. The database field is cleared only on a
        // non-SQL exception; otherwise it keeps the closed handle, which onResume and populateList
        // detect with isOpen().
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex) {
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Opens the database.
     */
    private void openDatabase() {
        try {
            // Each successful open creates a new AppSettings bound to the new handle; if opening
            // fails, a dialog asks for a restart and both fields keep their old values.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            dataAccess = new AppSettings();
            dataAccess.setDatabase(database);
        } catch (SQLException ex) {
            MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").
                    show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    private void markExiting() {
        // Marks a refresh as pending for the screen that is returned to, and pops the selection
        // arguments that the point click and the add screen pushed.
        MainFragment2.pendingRefresh = enabled;
        SelectionStackHelper.popSelectionArguments(-2147483627);
    }

    private void initLoader() {
        // The projection order fixes the cursor indexes read by populateList: 0 id, 1 point
        // number, 2 name, 3 English name, 4 tm, 5 scc and 6 tcc.
        if (compactList) {
            columns = new String[]{
                    idColumn, pointNumberColumn, nameColumn, englishNameColumn, tmColumn, sccColumn, tccColumn
            };
        } else {
            columns = new String[]{
                    idColumn, pointNumberColumn, nameColumn, englishNameColumn, tmColumn, sccColumn, tccColumn
            };
        }
        // Loader id 18 is shared with restartLoader; forceLoad starts the query at once, whether
        // the loader is new or reused.
        loading = enabled;
        LoaderManager.getInstance(getActivity()).initLoader(18, null, loaderCallbacks).forceLoad();
    }

    private void restartLoader() {
        loading = enabled;
        // restartLoader drops the existing loader and calls onCreateLoader again, which rebuilds
        // the working table from the current menuKey.
        LoaderManager.getInstance(getActivity()).restartLoader(18, null, loaderCallbacks).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The table, its rows from menuKey and its index are written in one transaction; it is
        // committed only when all three statements succeed, and a SQLException is logged and
        // rolled back by endTransaction.
        database.beginTransaction();
        try {
            if (AppUtils.debugEnabled) {
                Log.d("TL:createCursor()", "Inserting into t_tung");
            }

            // With no selection yet, or after mode 5 cleared it, the default point selection is
            // built.
            if (MainFragment2.menuKey == null) {
                MainFragment2.menuKey = TungData.buildDefaultSelection(database, dataAccess);
            }

            database.execSQL(TungData.createTableSql());

            database.execSQL(TungData.buildInsertSql(MainFragment2.menuKey));

            database.execSQL(TungData.createIndexSql());
            database.setTransactionSuccessful();
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            database.endTransaction();
        }

        selection = null;
        selectionArgs = null;

        // When the saved title matches the current menu items and key, the query is limited by
        // idColumn with the menu items as arguments, and menuTitle is set to idColumn.
        if (MainFragment2.menuTitle != null) {
            if (AppUtils.matchesSelection(MainFragment2.menuTitle, MainFragment2.menuItems, MainFragment2.menuKey)) {
                MainFragment2.menuTitle = idColumn;
                selection = idColumn;
                selectionArgs = MainFragment2.menuItems;
            }
        }

        // Compact lists sort by the displayed name column. Full lists sort point numbers that
        // contain anything other than digits and dots as text, and cast the rest to real, so "2.5"
        // comes before "11.05"; SQLite puts numeric values before text ones.
        if (compactList) {
            sortOrder = useEnglishName ? englishNameColumn : nameColumn;
        } else {
            // non-numeric point numbers sort as text, the others numerically
            sortOrder = " CASE WHEN point_number GLOB '*[^0-9.]*' THEN point_number ELSE cast(point_number AS real) END";
        }

        // The rows come from TungData.contentUri through the content resolver, not directly from
        // the database field.
        return new CursorLoader(getActivity(),
                TungData.contentUri, columns, selection, selectionArgs, sortOrder);
    }

    public void populateList(Loader<Cursor> loader, Cursor cursor) {
        // A null or closed cursor is ignored, leaving the current list and the loading flag as
        // they are.
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        int count = 0;
        try {
            count = 0;
            if (cursor != null && !cursor.isClosed()) {

                // The database must be open because the colour counts and alternate names are
                // queried during this pass.
                if (database == null || !database.isOpen()) {
                    openDatabase();
                }

                count = cursor.getCount();
                if (AppUtils.debugEnabled) {
                    Log.d("TL:createCursor()", "query count = " + Integer.toString(count));
                }

                // tungIds gets every row's id in cursor order, including rows whose entry is later
                // dropped for an empty name; entries is rebuilt from scratch.
                MainFragment2.tungIds.clear();
                entries.clear();

                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        MainFragment2.tungIds.add(id);

                        PointCategory category = new PointCategory();
                        category.setId(id);
                        String rawName = cursor.getString(1);
                        String name = cursor.getString(2);
                        name = TextHelper.capitalizeWords(name);
                        String enName = cursor.getString(3);
                        enName = TextHelper.capitalizeWords(enName);
                        String tmName = cursor.getString(4);
                        String sccName = cursor.getString(5);
                        String tccName = cursor.getString(6);

                        String description;
                        // English mode uses the English name column as read, and falls back to its
                        // capitalized form only when that value is empty.
                        if (useEnglishName) {
                            description = cursor.getString(3);
                            if (description == null || description.length() <= 0) {
                                description = enName;
                            }
                            category.setName(description);
                        } else {
                            // A missing TM name falls back to the point's name.
                            if (tmName == null || tmName.length() == 0) {
                                tmName = name;
                            }
                            if (showSubtitle) {
                                String translation;
                                // The subtitle is scc for columnMode 0 and tcc otherwise. With
                                // subMode 0 the label is "Tm - Sub", or "Tm" alone when the
                                // subtitle is empty; with subMode 1 or 2 a newline, three spaces
                                // and the English name follow.
                                description = sccName;
                                if (columnMode != 0) {
                                    description = tccName;
                                }
                                if (description != null) {
                                    if (subMode == 0) {
                                        if (description.length() == 0) {
                                            translation = String.format(Locale.getDefault(), "%s", TextHelper.capitalizeWords(tmName));
                                        } else {
                                            translation = String.format(Locale.getDefault(), "%s - %s", TextHelper.capitalizeWords(tmName), description);
                                        }
                                    } else if (description.length() == 0) {
                                        translation = String.format(Locale.getDefault(), "%s\n   %s", TextHelper.capitalizeWords(tmName), TextHelper.capitalizeWords(enName));
                                    } else {
                                        translation = String.format(Locale.getDefault(), "%s - %s\n   %s", TextHelper.capitalizeWords(tmName), description, TextHelper.capitalizeWords(enName));
                                    }
                                } else if (id > 1000 && tmName == null) {
                                    tmName = cursor.getString(3);
                                    String altName = TungData.queryAltName(database, id, TungData.getAltNameColumn());
                                    if (altName != null && altName.length() > 0) {
                                        tmName = altName;
                                    }
                                    translation = TextHelper.capitalizeWords(tmName);
                                } else {
                                    translation = TextHelper.capitalizeWords(tmName);
                                }
                                description = translation;
                            } else {
                                description = TextHelper.capitalizeWords(tmName);
                            }
                        }
                        // Compact labels are the text alone with rank 1, so the section is the
                        // first character. Full labels are "number - text", with the rank taken
                        // from the first dot: "1010.05" gives 4, "11.03" gives 2, and any other
                        // position gives 1.
                        if (compactList) {
                            description = String.format(Locale.getDefault(), "%s", description);
                            category.setName(description);
                            category.setRank(1);
                        } else {
                            name = String.format(Locale.getDefault(), "%s - %s", rawName, description);
                            category.setName(name);
                            if (rawName.indexOf('.') == 4) {
                                category.setRank(4);
                            } else if (rawName.indexOf('.') == 2) {
                                category.setRank(2);
                            } else {
                                category.setRank(1);
                            }
                        }

                        // Rows start black and turn blue when the count query for the point's key
                        // is above zero; without colours every row stays black.
                        int color = Color.BLACK;
                        if (showColors) {
                            String key = TungData.getPointKey(id);
                            int entryCount = DatabaseHelper.queryInt(key, database);
                            if (entryCount > 0) {
                                color = Color.BLUE;
                            }
                            category.setPoints(color);
                        } else {
                            category.setPoints(color);
                        }
                        name = category.getName();
                        // Rows with an empty label get no entry, so they appear in tungIds but not
                        // in the list.
                        if (name.length() > 0) {
                            entries.add(category);
                        }
                    } while (cursor.moveToNext());
                }
            }

            // Runs even when there are no rows, so an empty result clears the list and the side
            // index.
            buildEntries();
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        }
        // The loading flag is cleared even after a SQLException, so later resumes and mode changes
        // can load again.
        loading = disabled;

        listView.invalidate();

        // count stays 0 when the cursor is empty or the read failed before counting, and either
        // case shows the empty-category message.
        if (count == 0) {
            showEmptyMessage("< No Entries For This Category >");
        }

        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }

        // After a 200 ms delay DetailFragmentScrollRunnable receives this fragment, giving the new
        // rows time to be laid out.
        listView.postDelayed(new DetailFragmentScrollRunnable(this), 200);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the flag lets the next resume or mode change start a fresh load.
        loading = disabled;
    }

    private void showEmptyMessage(String msg) {

        // A new message view is made on each call; any earlier empty view is removed from RootView
        // first, so only one message remains.
        TextView myMsg = new TextView(getActivity());
        myMsg.setText(msg);
        myMsg.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(5, 15, 0, 0);
        params.gravity = Gravity.CENTER;
        myMsg.setLayoutParams(params);
        myMsg.setGravity(Gravity.CENTER);

        LinearLayout root = (LinearLayout) rootView.findViewById(R.id.RootView);
        if (listView.getEmptyView() != null) {
            root.removeView(listView.getEmptyView());
        }

        root.addView(myMsg);
        listView.setEmptyView(myMsg);
    }

    public void showSearchDialog() {
        // commitAllowingStateLoss adds the dialog even if the fragment's state has already been
        // saved, without throwing.
        currentFragment = this;
        String title = "Search";
        String label = "Enter search phrase then click on Search.";

        SearchDialog3 dialogFragment = SearchDialog3.newInstance(title, label);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(dialogFragment, "dialog").commitAllowingStateLoss();
    }

    public void onSearchDismissed() {
    }

    public void runSearch(String text) {

        // Empty text shows the category alert instead of searching.
        if (text.length() > 0) {

            // isSearching blocks a second search while one is running; it is reset here only when
            // the normalized text is invalid, and stays set once SearchTask10 starts.
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = true;

                MainFragment2.searchText = AppUtils.normalizeSearch(text);
                if (!AppUtils.isValidSearch(MainFragment2.searchText)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DetailFragmentOkListener(this));
                    alertDialog.show();

                    MainFragment2.isSearching = disabled;
                } else {
                    SearchTask10 task = new SearchTask10(this, this);
                    task.execute(MainFragment2.searchText);
                }
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getActivity().getString(R.string.search_category));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DetailFragmentCloseListener(this));
            alertDialog.show();
        }
    }
}
