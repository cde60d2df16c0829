/*
 * Shows herbs as a sectioned, alphabetically indexed list that is read through a CursorLoader from
 * a table rebuilt on every load. onResume and applySort pick the sort column and put the list SQL
 * in MainFragment2.patientComplaint. onCreateLoader empties the herb table, refills it from that
 * SQL inside one transaction and returns a loader over it; loadEntries turns each row into a
 * PointCategory with a title and colour, and rebuildList groups them under one-letter headers for
 * the side index strip. Much state is shared through static fields of MainFragment2 and
 * SelectionStackHelper, and the database is opened in onActivityCreated and onResume and closed in
 * onPause and onDestroy.
 */
package com.drasalin.tcmaid.search3;

import android.annotation.SuppressLint;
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
import com.drasalin.tcmaid.dialogs.HerbAddFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.HerbDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HerbListFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {
    // Read by its search task (SearchTask4): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean categoryKey = true;
    boolean categoryValue;
    androidx.fragment.app.Fragment searchFragment;

    /**
     * Inflated in onCreateView; the side index strip, the RootView holder and the empty-list
     * message are all found through it.
     */
    View rootView;

    ListView listView;

    /**
     * When true, onCreateView runs runRawQueryCheck, which only logs.
     */
    boolean ready;

    /**
     * Sort and display option as set by setLanguage: loadEntries uses 2 for English titles, 3 for
     * botanical titles, and any other value for pinyin-based titles.
     */
    private int languageMode;

    /**
     * Selects the secondary line of pinyin titles: 0 uses the scc column, any other value the tcc
     * column.
     */
    private int displayVariant;

    /**
     * When set, rows take colorLevel0..4 by the temperature column and the list background turns
     * dark grey; otherwise record colouring or black is used.
     */
    private boolean useCategoryColors;

    /**
     * Only when true do pinyin titles get secondary lines; setLanguage overwrites it for every
     * option from 0 to 5.
     */
    private boolean pinyinSorted;

    /**
     * Row colours for temperature values 0 to 4, in order, read from settings in loadSettings.
     */
    private int colorLevel0;

    private int colorLevel1;

    private int colorLevel2;

    private int colorLevel3;

    private int colorLevel4;

    /**
     * True from initLoader or restartLoader until loadEntries or onLoaderReset clears it;
     * applySort and onResume do not restart the loader while it is set.
     */
    private boolean loading;

    private ResultAdapter listAdapter = new ResultAdapter();

    /**
     * One entry per displayed herb, rebuilt by loadEntries; rebuildList groups it and onItemClick
     * searches it by id.
     */
    private ArrayList<PointCategory> entries = new ArrayList<PointCategory>();

    /**
     * Each element is {upper-cased header, adapter position of the header row, adapter position of
     * the section's last row}, in list order.
     */
    private List<Object[]> sections = new ArrayList<Object[]>();

    /**
     * Upper-cased header to the adapter position of its header row, used by
     * updateSideIndexSelection to jump the list.
     */
    private HashMap<String, Integer> sectionIndexMap = new HashMap<String, Integer>();

    static float sideIndexScale;

    /**
     * Touch offset along the side index strip that updateSideIndexSelection maps to a section.
     */
    static float sideIndexScrollY;

    /**
     * Static reference set to this fragment just before the language, delete or search dialog is
     * shown.
     */
    static HerbListFragment pendingFragment;

    /**
     * Time of the last list tap, including ignored ones, for the 750 ms debounce in onItemClick.
     */
    private long lastClickTime;

    /**
     * 0 gives plain pinyin titles; setLanguage sets 1 for option 4 and 2 for option 5, and any
     * non-zero value adds English and botanical lines to pinyin titles.
     */
    private int sectionMode;

    private SQLiteDatabase database;

    /**
     * Reset to AppUtils.defaultId on each resume and taken from patientHistory[0] in side-by-side
     * mode; values above 1000 add the Delete menu item and make applySort query by id.
     */
    private int categoryId;

    /**
     * Table that onCreateLoader empties and refills on each load.
     */
    private final String tableName = "t_herbs";

    /**
     * These column names are put into projection in this order, and loadEntries reads cursor
     * columns by position: 0 id, 1 pinyin, 2 English, 3 botanical, 4 category, 5 temperature, 6
     * tm, 7 scc, 8 tcc.
     */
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
     * ORDER BY clause passed to the CursorLoader; setLanguage makes it the sort column with
     * COLLATE NOCASE ASC.
     */
    private String orderBy = "pinyin";

    /**
     * Built in initLoader; restartLoader reuses whatever value it already holds.
     */
    private String[] projection;

    /**
     * Selection and its arguments for the CursorLoader, rebuilt in onCreateLoader from
     * MainFragment2.patientName and patientHistory.
     */
    private String selection;

    private String[] selectionArgs;

    /**
     * Set to this fragment in onActivityCreated before initLoader runs, because both loader calls
     * pass it to the LoaderManager.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    /**
     * Always true, and falseFlag is always false; the class assigns these instead of literals.
     */
    boolean enabledFlag = true;

    boolean falseFlag = !enabledFlag;

    /**
     * Created anew by each successful openDatabase and attached to that handle; loadSettings
     * reopens the database when it is null.
     */
    AppSettings settings;

    /**
     * Built in onResume as a select of id and the current sort column; only runRawQueryCheck reads
     * it.
     */
    private String rawQuery;

    /**
     * Pixel height of the side index strip and its section count, cached by buildSideIndex for
     * touch mapping.
     */
    private int sideIndexHeight;

    private int sectionCount;

    /**
     * Parsed from the saved sort string; passed to the display dialog as the initial choice only
     * while favorites are shown.
     */
    private int sortOption;

    /**
     * Sort direction, flipped by option 6 in applySort and written back to settings there.
     */
    private boolean descending;

    /**
     * Used only when category colours are off: herbs with user records are drawn blue, others
     * black.
     */
    private boolean useRecordColor;

    /**
     * When set, onItemClick saves the list's first visible position before leaving.
     */
    private boolean rememberPosition;

    private Parcelable listState;

    /**
     * First visible list position and the pixel top of its row, saved to the bundle as
     * listPosition and itemPosition.
     */
    int listPosition;

    int itemOffset;

    /**
     * Keeps the Home action from running markLeaving and finish more than once.
     */
    private boolean finishing;

    /**
     * Set in onResume when the splash timer was still running, so that resume skips one loader
     * restart and then clears it.
     */
    private boolean returnedFromBackground;

    /**
     * Column name handed to the query builders; setLanguage changes it only for options 0 to 5.
     */
    private String sortColumn;

    /**
     * Placeholder added by showMessage while the result is empty; null when no message is shown.
     */
    private TextView messageView;

    Fragment lastFragment;

    @Override
    public void onLoadFinished(Loader cursorLoader, Object data) {
        // The raw LoaderCallbacks type hands data over as Object, so it is cast to the Cursor that
        // the CursorLoader delivers.
        loadEntries(cursorLoader, (Cursor) data);
    }

    public void updateSideIndexSelection() {
        LinearLayout sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);
        this.sideIndexHeight = sideIndex.getHeight();
        // dh is each section's share of the strip in pixels: a 400 px strip with 20 sections gives
        // 20 px, so a touch at 130 px picks section 6.
        double dh = ((double) this.sideIndexHeight) / (double) sectionCount;
        int currentPosition = (int) (sideIndexScrollY / dh);
        // A touch below the last section, for example at the strip's bottom edge, changes nothing.
        if (currentPosition >= sections.size()) {
            return;
        }
        Object[] section = sections.get(currentPosition);
        // section[0] is the upper-cased header, so the map gives the adapter position of that
        // header row.
        int mappedPosition = sectionIndexMap.get(section[0]);
        listView.setSelection(mappedPosition);
    }

    /**
     * Rebuilds the side index labels from sections and sets the touch listener that maps touches
     * back to them.
     */
    @SuppressLint("NewApi")
    public void buildSideIndex() {
        try {
            LinearLayout sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);
            sideIndex.removeAllViews();

            sectionCount = sections.size();
            // With no sections the strip stays empty and no touch listener is set.
            if (sectionCount < 1) {
                return;
            }

            int screenHeight = sideIndex.getHeight();
            // Integer division gives about one 20 px slot per label: a 300 px strip allows 15
            // labels, and a strip not yet laid out (height 0) allows none.
            int maxDisplayed = (int) Math.floor(screenHeight / 20);

            int showCount = sectionCount;
            // Halves the label count until it fits: 26 sections with room for 15 gives 13.
            while (showCount > maxDisplayed) {
                showCount /= 2;
            }

            double step = 1.0;
            // When room is 0 the loop ends at 0 and the step stays 1.0, so every section gets a
            // label.
            if (showCount > 0) {
                // Integer division happens before widening: 26 / 13 gives step 2, labelling
                // sections 1, 3, …, 25; 27 / 13 also gives 2, so 14 labels appear.
                step = sectionCount / showCount;
            }

            // i counts from 1, so curPosition - 1 is the zero-based section index and never passes
            // the last section.
            for (double i = 1; i <= sectionCount; i = i + step) {
                int curPosition = (int) i;
                String label = sections.get(curPosition - 1)[0].toString();

                TextView tv = new TextView(getActivity());
                tv.setText(label);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(15);
                // Weight 1.0 makes the labels share the strip's height equally.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                tv.setLayoutParams(lp);
                sideIndex.addView(tv);
            }

            // Height is read again after the labels are added, for updateSideIndexSelection.
            this.sideIndexHeight = sideIndex.getHeight();
            sideIndex.setOnTouchListener(new PositionTouchListener(this));
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Turns entries into adapter items: each entry's first rank characters form its header, a
     * header row is inserted whenever that text changes from the previous entry, and sections and
     * sectionIndexMap record where each header starts and ends. loadEntries sets rank to 1, so
     * headers are single characters.
     */
    protected void rebuildList() {
        sections.clear();
        sectionIndexMap.clear();

        String currentHeader = null;
        List<ListItem> items = new ArrayList<ListItem>();
        int position = 0, itemCount = 0;
        int entryCount = entries.size();
        int curPosition = position;

        // matches() must cover the whole header, so with one-character headers any name starting
        // with a digit goes under "#".
        Pattern pattern = Pattern.compile("[0-9]");

        // We convert entries into items. As we traverse through entries,
        // split it on a header
        if (entryCount > 0) {
            for (position = 0; position < entryCount; position++) {
                PointCategory e = entries.get(position);
                String name = e.getName();
                String desc = e.getDesc();
                int rank = e.getRank();
                int id = e.getId();
                int points = e.getPoints();
                // Null or empty names get no row and do not close a section.
                if (name == null) {
                    continue;
                } else if (name.length() == 0) {
                    continue;
                }

                // Entries with a negative rank or a name shorter than rank are skipped entirely;
                // with rank 1 every non-empty name passes.
                if (name.length() >= rank && rank >= 0) {
                    String substring = name.substring(0, rank);
                    Matcher matcher = pattern.matcher(substring);
                    if (matcher.matches()) {
                        substring = "#";
                    }

                    // new header: close the previous section
                    if (currentHeader != null && !substring.equals(currentHeader)) {
                        curPosition = items.size() - 1;
                        Object[] sect = new Object[]
                            {
                                    currentHeader.toUpperCase(Locale.UK), itemCount, curPosition
                            };
                        sections.add(sect);
                        itemCount = curPosition + 1;
                    }

                    // use this header
                    if (!substring.equals(currentHeader)) {
                        currentHeader = substring;
                        items.add(new TextItem(currentHeader));
                        sectionIndexMap.put(currentHeader.toUpperCase(Locale.UK), itemCount);
                    }

                    // not a header, just an item. No need to handle header here,
                    // only in the next round
                    items.add(new ResultEntry(name, desc, id, points));
                }
            }
        }

        // close the last section
        if (currentHeader != null) {
            Object[] sect = new Object[]
                {
                        currentHeader.toUpperCase(Locale.UK), itemCount, items.size() - 1
                };
            sections.add(sect);
        }

        // The adapter gets the new items and is set again, so the list shows the rebuilt rows from
        // the top.
        listAdapter.setItems(items);
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(this);

        if (useCategoryColors) {
            listView.setBackgroundColor(Color.DKGRAY);
        }

        // The side index must follow the adapter so its labels match the new sections.
        buildSideIndex();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int lposition, long id) {

        // Any tap within 750 ms of the previous one is dropped; lastClickTime moves even for
        // dropped taps, so a run of fast taps keeps being ignored.
        long currentShortClickTime = System.currentTimeMillis();
        long previousClickTime = lastClickTime;
        lastClickTime = currentShortClickTime;
        if (currentShortClickTime - previousClickTime < 750) {
            return;
        }

        TextView selectedTextView = (TextView) v.findViewById(R.id.textView1);
        String selectedText = selectedTextView.getText().toString();
        // The row's first TextView carries the herb id as its tag; a negative tag ends the click.
        Integer oId = (Integer) selectedTextView.getTag();
        if (oId.intValue() < 0) {
            return;
        }

        // The adapter position counts header rows, so it is replaced by the herb's index in
        // entries; if the id is not found, the adapter position stays.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getId() == oId.intValue()) {
                lposition = i;
                break;
            }
        }

        Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", oId, lposition));
        if (lposition < 0) {
            return;
        }

        if (rememberPosition) {
            listPosition = parent.getFirstVisiblePosition();
        }

        if (AppUtils.debugLogging) {
            Log.d("HL:onClick()", "position = " + Integer.toString(lposition) + ", id = " + Long.toString(oId.intValue()));
        }

        // Selection naming this herb for the detail screen, e.g. main.materiamedica._id=42; it is
        // also saved to the primarykeys preferences under sihb5.
        MainFragment2.patientName = "main.materiamedica._id=" + Integer.toString(oId.intValue());

        MainFragment2.lastWordIndex = oId;
        MainFragment2.viewMode = lposition;

        MainFragment2.sideBySideMode = falseFlag;
        // The current path and the selection arguments are pushed before leaving; markLeaving
        // later pops the arguments under the same constant.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());

        SelectionStackHelper.pushSelectionArguments(-2147483636);

        SharedPreferences selected_alias = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = selected_alias.edit();
        spe.putString("sihb5", MainFragment2.patientName);
        spe.apply();

        // Replaces this fragment and adds a back-stack entry, so Back returns to this list.
        getFragmentManager().beginTransaction().replace(R.id.base_layout, new HerbDetailFragment(), "HerbsDetail").addToBackStack(null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            // A saved state is restored through AppUtils under code 32, the same code used as
            // lastRequestCode.
            AppUtils.restoreFromBundle(savedInstanceState, 32);
        }

        try {
            if (MainFragment2.isDataReady) {
                // Orientation is locked only for portrait or reverse portrait; any other result
                // leaves the activity's request as it is.
                int orientation = AppUtils.resolveOrientation(this.getActivity(), 1);
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            rootView = inflater.inflate(R.layout.list_alphabet_w_language, container, false);
            listView = (ListView) rootView.findViewById(R.id.programsList);
            listView.setDivider(null);
            if (ready) {
                runRawQueryCheck();
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);
            AlertDialog dialogOK = new AlertDialog.Builder(getActivity()).create();
            dialogOK.setTitle("Attention:");
            dialogOK.setCanceledOnTouchOutside(false);
            dialogOK.setCancelable(false);
            dialogOK.setMessage(getString(R.string.area_list_exception));
            dialogOK.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishOnClickListener(this));
            dialogOK.show();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Bundle state is restored first, then the database is opened so that settings exist
            // before loadSettings reads them.
            restoreState(savedInstanceState);
        }
        openDatabase();
        loadSettings();

        loaderCallbacks = this;

        // pendingRefresh is set by markLeaving; while it is set the first load is skipped, and
        // onResume clears it and restarts the loader.
        if (!MainFragment2.pendingRefresh) {
            initLoader();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void loadSettings() {
        // A null settings object means no database was opened, so the connection is closed and
        // opened again to create one.
        if (settings == null) {
            closeDatabase();
            openDatabase();
        }

        this.useCategoryColors = settings.getUseCategoryColors();
        // Pinyin sort mode 1 means true; setLanguage below overwrites this for options 0 to 5.
        this.pinyinSorted = settings.getPinyinSortMode() == 1 ? enabledFlag : falseFlag;
        this.languageMode = settings.getHerbDisplayMode();
        this.displayVariant = settings.getDisplayVariant();

        this.colorLevel0 = settings.getColorLevel0();
        this.colorLevel1 = settings.getColorLevel1();
        this.colorLevel2 = settings.getColorLevel2();
        this.colorLevel3 = settings.getColorLevel3();
        this.colorLevel4 = settings.getColorLevel4();

        this.sortOption = AppSettings.parseSortOption(settings.getSortString());
        this.descending = settings.getDescending();
        this.useRecordColor = settings.getUseRecordColor();
        this.rememberPosition = settings.getRememberPosition();

        // Applying the saved mode sets the sort column and order and, for options 0, 1, 4 and 5,
        // overrides the displayVariant and pinyinSorted just read.
        setLanguage(languageMode);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared first so only this fragment's items show.
        menu.clear();
        // Lists with listOffset 2, and edit mode, get the edit menu with its edit item hidden;
        // other lists get the language and add menu.
        if (MainFragment2.listOffset != 2 && !MainFragment2.editMode) {
            inflater.inflate(R.menu.lang_add_menu, menu);
            if (MainFragment2.searchEnabled) {
                // While search is enabled the add and search items are hidden and disabled.
                menu.findItem(R.id.menu_add).setEnabled(falseFlag);
                menu.findItem(R.id.menu_add).setVisible(falseFlag);
                menu.findItem(R.id.search).setEnabled(falseFlag);
                menu.findItem(R.id.search).setVisible(falseFlag);
            }
        } else {
            inflater.inflate(R.menu.edit_menu, menu);
            menu.findItem(R.id.menu_edit).setVisible(false);
            if (MainFragment2.editMode) {
                menu.findItem(R.id.menu_edit).setEnabled(falseFlag);
                menu.findItem(R.id.menu_edit).setVisible(falseFlag);
            }
        }
        if (categoryId > 1000) {
            // Item id 2 is matched by case 2 in onOptionsItemSelected to ask before deleting the
            // user category.
            menu.add(Menu.NONE, 2, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_delete);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!finishing) {
                    finishing = true;
                    // markLeaving pops the selection arguments and flags a refresh before the
                    // activity finishes.
                    markLeaving();
                    getActivity().finish();
                }
                return true;
            case R.id.jump_home:
                jumpHome();
                return true;
            case R.id.menu_refresh:
                showLanguageDialog();
                return true;
            case R.id.menu_add:
                addHerb();
                return true;
            case 2:
                showDeleteDialog();
                return true;
            case R.id.search:
                showSearchDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void jumpHome() {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name it pops every
        // back-stack entry.
        getFragmentManager().popBackStack((String) null, 1);
    }

    protected void showLanguageDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("language");

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        HerbListFragment.pendingFragment = this;

        // The dialog gets the current sortOption only while favorites are shown, otherwise 0,
        // together with the current direction and languageMode.
        FavoritesDisplayDialog.newInstance("Display Herbs by ...",
            MainFragment2.favoritesShown ? sortOption : 0, descending, languageMode)
            .show(getFragmentManager().beginTransaction(), "language");
    }

    /**
     * Applies a chosen sort or display option: setLanguage updates the column, option 6 flips the
     * direction, MainFragment2.patientComplaint is rebuilt for the current context, the selection
     * stack is refreshed, and the loader restarts.
     */
    public void applySort(int sortOption) {
        // A search result list is recognised only by the activity title containing "Results for
        // Herbs".
        boolean searching = getActivity().getTitle().toString().contains("Results for Herbs");

        // Option 6 matches no branch in setLanguage, so the column and order stay and only
        // sectionMode is reset to 0.
        setLanguage(sortOption);
        MainFragment2.lastRequestCode = 32;
        SelectionStackHelper.processTopSelectionArguments(-2147483636);

        // The direction flips only for option 6 outside side-by-side mode, but it is saved in
        // every case.
        if (sortOption == 6 && !MainFragment2.sideBySideMode) {
            descending = !descending;
        }
        settings.setDescending(descending, database);
        String stateBoardCondition;
        if (categoryId > 1000) {
            // Categories above 1000 are queried by id, and usingRawQuery keeps onCreateLoader from
            // adding its category-column selection.
            MainFragment2.patientComplaint = MateriaMedicaQueries.buildQueryForId(sortColumn, database, categoryId);
            MainFragment2.usingRawQuery = true;
        } else {
            // These filters start with AND for buildOrderedQuery, unlike the WHERE forms that
            // onCreateLoader builds.
            if (settings.isStateBoardOnly()) {
                stateBoardCondition = " AND main.materiamedica.req_state_board=1 ";
            } else if (settings.isNccaomOnly()) {
                stateBoardCondition = " AND main.materiamedica.nccaom_req=1 ";
            } else {
                stateBoardCondition = "";
            }

            if (searching) {
                int hold_andMode = MainFragment2.andMode;
                boolean hold_wholeWords = MainFragment2.wholeWordsChecked;
                // While a search runs, the path's saved AND mode and whole-word setting replace
                // the global ones; both are put back at the end of this branch.
                if (MainFragment2.pathIndex != -1) {
                    MainFragment2.andMode = MainFragment2.pathIndex;
                    MainFragment2.wholeWordsChecked = MainFragment2.pathWholeWords;
                }
                // search columns for the main and user databases, plus the boolean flags
                final String FIELDS2[] = MateriaMedicaQueries.mainSearchColumns();
                final String FIELDS3[] = MateriaMedicaQueries.userSearchColumns();
                final boolean bFields[] = MateriaMedicaQueries.booleanFlags();
                MainFragment2.buildSelection(settings.getSearchFields(), FIELDS2, FIELDS3, bFields, database);
                // A query is built only when both main and user column lists are non-empty;
                // otherwise patientComplaint keeps its previous value.
                if (MainFragment2.selectedNames2.length() > 0 && MainFragment2.selectedLabels.length() > 0) {
                    // build a query where those fields are searched for value
                    if (MainFragment2.andMode == 2) {
                        String mainSelect = MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz");
                        String mainWhere = MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz", MainFragment2.wholeWordsChecked, "");
                        String userSelect = MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz");
                        String userWhere = MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz", MainFragment2.wholeWordsChecked, "");
                        MainFragment2.patientComplaint = MateriaMedicaQueries.buildFormattedSearchQuery(mainSelect, mainWhere, userSelect, userWhere, sortColumn,
                            database, settings);
                    } else {
                        String mainWhere = MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2,
                            MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung);
                        String userWhere = MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedLabels,
                            MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung);
                        MainFragment2.patientComplaint = MateriaMedicaQueries.buildSearchQueryWithOptions(mainWhere, userWhere, sortColumn, database,
                            settings);
                    }
                    if (AppUtils.debugSearch) {
                        Log.d("HL:Search Herbs - ", MainFragment2.patientComplaint);
                    }
                }
                MainFragment2.andMode = hold_andMode;
                MainFragment2.wholeWordsChecked = hold_wholeWords;

            } else if (MainFragment2.isLicensed) {
                StringBuffer fb = new StringBuffer(SearchQueryBuilder.buildMateriaMedicaWhereByDb(MainFragment2.savedReleaseTag, database));
                // The template's xxxx placeholder becomes the schema name; for userDB the
                // condition is wrapped, so "WHERE xxxx.a=1 OR xxxx.b=2" becomes "WHERE (userDB.a=1
                // OR userDB.b=2)".
                String query1 = fb.toString().replace("xxxx", "main");
                String query2 = fb.toString().replace("xxxx", "userDB").replace("WHERE userDB", "WHERE (userDB") + ")";
                MainFragment2.patientComplaint = MateriaMedicaQueries.unionOrderedQuery(query1, query2, sortColumn);
                // Clearing patientName leaves onCreateLoader with no extra selection, unless its
                // category-column rule sets one.
                MainFragment2.patientName = null;
            } else if (MainFragment2.rebuildRequired) {
                StringBuffer fb = new StringBuffer(SearchQueryBuilder.buildMateriaMedicaWhere(MainFragment2.cachedLicenseKey, "", database));
                String query1 = fb.toString().replace("xxxx", "main");
                String query2 = fb.toString().replace("xxxx", "userDB").replace("WHERE userDB", "WHERE (userDB") + ")";
                MainFragment2.patientComplaint = MateriaMedicaQueries.unionOrderedQuery(query1, query2, sortColumn);
                MainFragment2.patientName = null;
            } else if (MainFragment2.listOffset == 2) {
                // Pharmacology lists (listOffset 2) pass the activity title to the query builder.
                String title = getActivity().getTitle().toString();
                MainFragment2.patientComplaint = MateriaMedicaQueries.buildPharmacologyQuery(sortColumn, title);
            } else if (MainFragment2.selectedSource != null && MainFragment2.selectedSource.length() > 0) {
                MainFragment2.patientComplaint = MateriaMedicaQueries.buildUserWhere(MainFragment2.selectedSource, sortColumn);
            } else {
                MainFragment2.patientComplaint = MateriaMedicaQueries.buildOrderedQuery(sortColumn, database, settings, stateBoardCondition);
            }
        }
        // After the query changes, the top selection arguments are updated and processed again
        // under request code 32.
        SelectionStackHelper.updateTopSelectionArguments(-2147483636);
        MainFragment2.lastRequestCode = 32;
        SelectionStackHelper.processTopSelectionArguments(-2147483636);
        // During a running load the loader is not restarted; the new query takes effect on the
        // next load.
        if (!loading) {
            restartLoader();
        }
    }

    /**
     * Maps an option to sort column and order: 0 and 4 pinyin with variant 0, 1 and 5 pinyin with
     * variant 1, 2 English, 3 botanical. Options 4 and 5 also set sectionMode 1 and 2. Any other
     * value keeps column, order and languageMode but still resets sectionMode to 0.
     */
    private void setLanguage(int sortOption) {
        sectionMode = 0;
        if (sortOption == 0 || sortOption == 4) {
            sortColumn = pinyinColumn;
            orderBy = pinyinColumn + " COLLATE NOCASE ASC";
            pinyinSorted = enabledFlag;
            displayVariant = 0;
            languageMode = sortOption;
            if (sortOption == 4) {
                sectionMode = 1;
            }
        } else if (sortOption == 1 || sortOption == 5) {
            sortColumn = pinyinColumn;
            orderBy = pinyinColumn + " COLLATE NOCASE ASC";
            pinyinSorted = enabledFlag;
            displayVariant = 1;
            languageMode = sortOption;
            if (sortOption == 5) {
                sectionMode = 2;
            }
        } else if (sortOption == 2) {
            sortColumn = englishColumn;
            orderBy = englishColumn + " COLLATE NOCASE ASC";
            pinyinSorted = falseFlag;
            languageMode = sortOption;
        } else if (sortOption == 3) {
            sortColumn = botanicalColumn;
            orderBy = botanicalColumn + " COLLATE NOCASE ASC";
            pinyinSorted = falseFlag;
            languageMode = sortOption;
        }
        // hitCount keeps the mode for onResume, which reads it back whenever it is not -1.
        MainFragment2.hitCount = languageMode;
    }

    protected void addHerb() {
        // Saves the current selection and pushes the path and selection arguments as onItemClick
        // does, then closes the database before the add screen replaces this one.
        SharedPreferences selected_alias = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = selected_alias.edit();
        spe.putString("sihb5", MainFragment2.patientName);
        spe.apply();
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483636);
        closeDatabase();
        getFragmentManager().beginTransaction().replace(R.id.base_layout, new HerbAddFragment(), "HerbAdd").addToBackStack(null).commit();
    }

    protected void showDeleteDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        HerbListFragment.pendingFragment = this;
        // Shows a ConfirmDialog under the "dialog" tag after storing this fragment in
        // pendingFragment.
        ConfirmDialog.newInstance("Warning", "Are you sure you want to delete this Herb category and all it's content?")
            .show(getFragmentManager().beginTransaction(), "dialog");
    }

    public void deleteCategory() {
        try {
            String catName;
            // The category name is looked up before its row is deleted, so herbs can still be
            // cleared of that name.
            catName = HerbCategoryDao.getNameById(categoryId, database);
            MateriaMedicaQueries.clearCategoryName(catName, database);
            // categoryId is an int, so only digits enter the statement.
            String sql = "DELETE FROM userDB.herbcategory WHERE _id=" + Integer.toString(categoryId);
            database.execSQL(sql);

            // Flags a refresh and pops the selection arguments, as any exit from this screen does.
            markLeaving();

            MainFragment2.patientName = null;
            // The fragment in base_layout is removed and the back stack popped, returning to the
            // previous screen.
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (listView != null) {
                // Saves the ListView state, the first visible position and the pixel top of the
                // first child, 0 when there is none; any exception here is ignored.
                listState = listView.onSaveInstanceState();
                outState.putParcelable("listState", listState);
                listPosition = listView.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);
                View itemView = listView.getChildAt(0);
                itemOffset = (itemView == null) ? 0 : itemView.getTop();
                outState.putInt("itemPosition", itemOffset);
            }
        } catch (Exception ex) {
        }
    }

    private void restoreState(Bundle savedInstanceState) {

        // AppUtils restores its part under code 32 before the list and MainFragment2 values are
        // read.
        AppUtils.restoreFromBundle(savedInstanceState, 32);

        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemOffset = savedInstanceState.getInt("itemPosition");
            if (savedInstanceState.containsKey("sisys9")) MainFragment2.hitCount = savedInstanceState.getInt("sisys9");
            if (savedInstanceState.containsKey("sihb10")) MainFragment2.patientIndex = savedInstanceState.getInt("sihb10");
            if (savedInstanceState.containsKey("sihb7")) MainFragment2.patientComplaint = savedInstanceState.getString("sihb7");
            // sihb5 is read without checking the key, so patientName becomes null when it was not
            // saved.
            MainFragment2.patientName = savedInstanceState.getString("sihb5");
            if (savedInstanceState.containsKey("sihb6")) MainFragment2.patientHistory = savedInstanceState.getStringArray("sihb6");
            if (savedInstanceState.containsKey("sihb15")) MainFragment2.lastSearchIndex = savedInstanceState.getInt("sihb15");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The splash timer starts on pause; onResume reads FragmentBaseClass.timerActive to tell a
        // return from background.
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

        // A timer still running at resume marks a return from background, which skips one loader
        // restart below.
        if (FragmentBaseClass.timerActive) {
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();

        // Reopens the database closed in onPause.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        setHasOptionsMenu(true);
        MainFragment2.lastSearchIndex = AppUtils.defaultId;

        // A requested restart relaunches the activity with its own intent, finishes this one, and
        // clears the flag.
        if (MainFragment2.restartRequested) {
            FragmentActivity activity = this.getActivity();
            Intent intent = activity.getIntent();
            startActivity(intent);
            this.getActivity().finish();
            MainFragment2.restartRequested = false;
        }
        try {
            // A refresh flagged by markLeaving is handled once: the top navigation entry is
            // dropped and the selection cleared.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = falseFlag;
                if ((MainFragment2.navigationStack.size() > 0)) {
                    MainFragment2.navigationStack.removeFirst();
                }
                MainFragment2.patientName = null;
                selection = null;
                selectionArgs = null;
                if (AppUtils.clearOnResume) {
                    MainFragment2.lastRequestCode = 32;
                    SelectionStackHelper.processTopSelectionArguments(-2147483636);
                    if (AppUtils.debugResume) {
                        Log.d("HL:onResume()", MainFragment2.patientComplaint);
                    }
                }
            }

            if (MainFragment2.hitCount != -1) {
                languageMode = MainFragment2.hitCount;
            }
            // Mode 0 is shifted by displayVariant, so a saved variant of 1 turns pinyin mode 0
            // into mode 1.
            if (languageMode == 0) {
                languageMode = languageMode + displayVariant;
            }

            setLanguage(languageMode);

            rawQuery = "SELECT _id, " + sortColumn + " FROM materiamedica";
            String title = getString(R.string.individualherbs);
            categoryId = AppUtils.defaultId;

            // check if we are using a category ID
            if (MainFragment2.sideBySideMode && MainFragment2.patientHistory != null) {
                int checkLangOption;
                checkLangOption = settings.getLanguageMode();
                if (MainFragment2.hitCount != -1) {
                    checkLangOption = MainFragment2.hitCount;
                }

                String orderBy = "";
                if (checkLangOption == 2) {
                    orderBy += englishColumn;
                } else if (checkLangOption == 3) {
                    orderBy += botanicalColumn;
                } else {
                    orderBy += pinyinColumn;
                }

                categoryId = Integer.parseInt(MainFragment2.patientHistory[0]);
                MainFragment2.lastSearchIndex = categoryId;

                // Only ids above 1000 get a query built by id; the title is looked up in every
                // case.
                if (MainFragment2.lastSearchIndex > 1000) {
                    MainFragment2.patientComplaint = MateriaMedicaQueries.buildQueryForId(orderBy, database, MainFragment2.lastSearchIndex);
                    MainFragment2.usingRawQuery = true;
                }
                title = (String) MateriaMedicaQueries.lookupFirstPinyin(MainFragment2.patientHistory[0], database);
                if (MainFragment2.listOffset != 2) {
                    MainFragment2.savedTitle = null;
                }
            }

            // The path on top of the navigation stack, when there is one, wins over the computed
            // title.
            MainFragment2.savedTitle = MainFragment2.peekPath();
            if (MainFragment2.savedTitle != null) {
                getActivity().setTitle(MainFragment2.savedTitle);
            } else {
                getActivity().setTitle(TextHelper.capitalizeWords(title));
            }

            // Reloads on every resume except the first one after returning from background, which
            // only clears the flag.
            if (!returnedFromBackground) {
                if (!loading) {
                    restartLoader();
                }
            } else {
                returnedFromBackground = false;
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception ex) {
            // A null message is replaced by the exception text and its stack trace before
            // reporting to Crashlytics.
            String stackTrace = ex.getMessage();
            if (stackTrace == null) {
                stackTrace = ex.toString() + "\n" + Log.getStackTraceString(ex);
            }
            Crashlytics.getInstance().core.setString("myVariable", stackTrace);
            Crashlytics.getInstance().core.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Static flags are reset so the next screen does not inherit this list's selection,
            // side-by-side or edit state.
            MainFragment2.patientName = null;
            MainFragment2.sideBySideMode = falseFlag;
            MainFragment2.editMode = falseFlag;

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
        closeDatabase();
        try {
            AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        System.gc();
    }

    /**
     * Runs rawQuery and walks every row only to log its id and title when debug logging is on; the
     * cursor is closed in every case.
     */
    private void runRawQueryCheck() {
        int count;
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) database.rawQuery(rawQuery, null);
            count = cursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d("HL:doRawCheck()", "query count = " + Integer.toString(count));
                Log.d("HL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }
            if (cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(1);
                    int wordId = cursor.getInt(0);
                    if (AppUtils.debugLogging) {
                        Log.d("HL:doRawCheck()", Integer.toString(wordId) + " - " + title);
                    }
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
        FragmentActivity theParent;
        // Request 1350 with result 2 passes result 2 to the activity's caller and finishes the
        // activity.
        if (requestCode == 1350) {
            theParent = getActivity();
            if (resultCode == 2) {
                theParent = getActivity();
                theParent.setResult(2);
                getActivity().finish();
            }
        }
    }

    private void closeDatabase() {
        try {
            // The shared connection is closed through DatabaseManager; on success the field keeps
            // its handle, and callers check isOpen() before use. Only an unexpected exception
            // clears it.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception npe) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void openDatabase() {
        try {
            // Each open creates a new AppSettings bound to the new handle; on failure a message
            // asks for a restart and the fields keep their old values.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            settings = new AppSettings();
            settings.attachDatabase(database);
        } catch (SQLException e) {
            MessageDialog msgBox = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
            msgBox.show(getFragmentManager(), "dialog");
        }
    }

    private void markLeaving() {

        // pendingRefresh makes the next onActivityCreated skip the first load and the next
        // onResume drop the top navigation entry; the pop matches the push made on the way out.
        MainFragment2.pendingRefresh = enabledFlag;
        SelectionStackHelper.popSelectionArguments(-2147483636);

    }

    private void initLoader() {

        // Column order here fixes the positions loadEntries reads.
        projection = new String[] {
                idColumn, pinyinColumn, englishColumn, botanicalColumn, categoryColumn, tempColumn, tmColumn, sccColumn, tccColumn
        };

        loading = enabledFlag;
        // Loader id 9 is shared with restartLoader; forceLoad starts loading at once.
        LoaderManager.getInstance(getActivity()).initLoader(9, null, loaderCallbacks).forceLoad();
    }

    private void restartLoader() {

        loading = enabledFlag;
        LoaderManager.getInstance(getActivity()).restartLoader(9, null, loaderCallbacks).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Plain category lists (listOffset 1, no raw query) filter by category column with a ?
        // that patientHistory fills.
        if (MainFragment2.listOffset == 1 && !MainFragment2.usingRawQuery) {
            MainFragment2.patientName = categoryColumn + "=?";
        }
        // fill the temporary herb table the loader reads from
        database.beginTransaction();
        try {
            if (AppUtils.debugLogging) {
                Log.d("HL:createCursor()", "Inserting into " + tableName);
            }
            // Without a prepared query, the full ordered list is built, and the filters start with
            // WHERE because nothing else is in the condition.
            if (MainFragment2.patientComplaint == null) {
                String stateBoardCondition;
                if (settings.isStateBoardOnly()) {
                    stateBoardCondition = " WHERE main.materiamedica.req_state_board=1 ";
                } else if (settings.isNccaomOnly()) {
                    stateBoardCondition = " WHERE main.materiamedica.nccaom_req=1 ";
                } else {
                    stateBoardCondition = "";
                }
                MainFragment2.patientComplaint = MateriaMedicaQueries.buildOrderedQuery(sortColumn, database, settings, stateBoardCondition);

            }
            String deleteSql = MateriaMedicaQueries.deleteFromSql(tableName);
            database.execSQL(deleteSql);

            String insertSql = MateriaMedicaQueries.insertHerbSql(tableName, MainFragment2.patientComplaint);
            database.execSQL(insertSql);

            String cleanupSql = MateriaMedicaQueries.deleteDuplicatesSql();
            database.execSQL(cleanupSql);

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }
        selection = null;
        selectionArgs = null;
        if (MainFragment2.patientName != null) {
            // When AppUtils matches the selection to the history and query, the selection becomes
            // "_id" with the history as its arguments.
            if (AppUtils.patientMatches(MainFragment2.patientName, MainFragment2.patientHistory, MainFragment2.patientComplaint)) {
                MainFragment2.patientName = "_id";
                selection = "_id";
                selectionArgs = MainFragment2.patientHistory;
            } else {
                selection = MainFragment2.patientName;
                selectionArgs = MainFragment2.patientHistory;
            }
        }

        // The loader reads the refilled table through tHerbsUri with the fixed projection, the
        // selection above and the current ORDER BY.
        return new CursorLoader(getActivity(), MateriaMedicaQueries.tHerbsUri, projection, selection, selectionArgs, orderBy);
    }

    public void loadEntries(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A missing or closed cursor leaves the list as it was.
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        int count = 0;
        try {
            if (cursor != null && !cursor.isClosed()) {
                if (database == null || !database.isOpen()) {
                    openDatabase();
                }

                count = cursor.getCount();
                if (AppUtils.debugLogging) {
                    Log.d("HL:createCursor()", "query count = " + Integer.toString(count));
                }
                // Every row's id is recorded in cursor order, including rows later dropped for an
                // empty title.
                MainFragment2.compareIds = new ArrayList<Integer>();
                entries.clear();
                if (cursor.moveToFirst()) {
                    do {
                        int index = cursor.getInt(0);
                        MainFragment2.compareIds.add(Integer.valueOf(index));

                        PointCategory point = new PointCategory();
                        // Rank 1 gives rebuildList one-character headers.
                        point.setRank(1); // set header length
                        point.setId(index);
                        point.setDesc(TextHelper.capitalizeWords(cursor.getString(1))); // pinyin

                        int temperature = cursor.getInt(5);
                        int headerCursorIndex = 6;
                        String tmText = cursor.getString(headerCursorIndex);
                        String sccText = cursor.getString(7);
                        String tccText = cursor.getString(8);
                        String theTitle;

                        // English and botanical modes use those columns as the title; other modes
                        // use tm, falling back to pinyin when tm is empty.
                        if (languageMode == 2) {
                            theTitle = TextHelper.capitalizeWords(cursor.getString(2));

                        } else if (languageMode == 3) {
                            theTitle = TextHelper.capitalizeWords(cursor.getString(3));

                        } else {
                            if (tmText == null || tmText.length() == 0 || languageMode == 2) {
                                headerCursorIndex = 1; // pinyin
                                tmText = cursor.getString(headerCursorIndex);
                            }
                            // Pinyin titles get a second line from scc or tcc; with sectionMode
                            // non-zero they also get the English name, replaced by a user value
                            // when one exists, and the botanical name. An empty secondary line is
                            // left out, giving three lines instead of four.
                            if (pinyinSorted) {
                                String secondaryText;
                                if (displayVariant == 0) {
                                    secondaryText = sccText;
                                } else {
                                    secondaryText = tccText;
                                }

                                if (secondaryText != null) {
                                    if (sectionMode == 0) {
                                        if (secondaryText.length() > 0) {
                                            theTitle = String.format(Locale.getDefault(), "%s\n%s", TextHelper.capitalizeWords(tmText),
                                                secondaryText);
                                        } else {
                                            theTitle = String.format(Locale.getDefault(), "%s", TextHelper.capitalizeWords(tmText));
                                        }
                                    } else {
                                        String englishName = cursor.getString(2);
                                        // get the custom value if it has one
                                        String recName = MateriaMedicaQueries.queryStringById(database, index, MateriaMedicaQueries.userEnglishByIdSql());
                                        if (recName != null && recName.length() > 0) {
                                            englishName = recName;
                                        }

                                        String botanicalName = cursor.getString(3);
                                        if (secondaryText.length() > 0) {
                                            theTitle = String.format(Locale.getDefault(), "%s\n%s\n%s\n%s", TextHelper.capitalizeWords(tmText),
                                                secondaryText, TextHelper.capitalizeWords(englishName),
                                                TextHelper.capitalizeWords(botanicalName));
                                        } else {
                                            theTitle = String.format(Locale.getDefault(), "%s\n%s\n%s", TextHelper.capitalizeWords(tmText),
                                                TextHelper.capitalizeWords(englishName), TextHelper.capitalizeWords(botanicalName));
                                        }
                                    }
                                } else {
                                    // tmText is null here only if the pinyin column was null as
                                    // well; herbs above 1000 then show their English or user name.
                                    if (index > 1000 && tmText == null) {
                                        String englishName = cursor.getString(2);
                                        // get the custom value if it has one
                                        String recName = MateriaMedicaQueries.queryStringById(database, index, MateriaMedicaQueries.userEnglishByIdSql());
                                        if (recName != null && recName.length() > 0) {
                                            englishName = recName;
                                        }
                                        theTitle = TextHelper.capitalizeWords(englishName);
                                    } else {
                                        theTitle = TextHelper.capitalizeWords(tmText);
                                    }
                                }
                            } else {
                                theTitle = TextHelper.capitalizeWords(tmText);
                            }
                        }

                        if (useCategoryColors) {
                            // Only temperatures 0 to 4 set a colour; other values leave points
                            // unset.
                            switch (temperature) {
                                case 0:
                                    point.setPoints(colorLevel0);
                                    break;
                                case 1:
                                    point.setPoints(colorLevel1);
                                    break;
                                case 2:
                                    point.setPoints(colorLevel2);
                                    break;
                                case 3:
                                    point.setPoints(colorLevel3);
                                    break;
                                case 4:
                                    point.setPoints(colorLevel4);
                                    break;
                            }
                        } else if (useRecordColor) {
                            // Counts user records for each row, one query per herb.
                            int userCount = DatabaseHelper.queryInt(MateriaMedicaQueries.countUserRecordSql(index), database);
                            if (userCount > 0) {
                                point.setPoints(Color.BLUE);
                            } else {
                                point.setPoints(Color.BLACK);
                            }
                        } else {
                            point.setPoints(Color.BLACK);
                        }

                        point.setName(TextHelper.capitalizeWords(theTitle));
                        // An empty pinyin description falls back to the title.
                        if (point.getDesc() == null || point.getDesc().length() == 0) {
                            point.setDesc(point.getName());
                        }

                        // Empty titles are dropped, so rebuildList never receives them.
                        if (point.getName().length() > 0) {
                            entries.add(point);
                        }
                    } while (cursor.moveToNext());
                }
                rebuildList();
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        // Cleared after the list is rebuilt, so later applySort and onResume calls can restart the
        // loader.
        loading = falseFlag;

        listView.invalidate();

        // An empty result hides every child of the root layout, including the list, behind the
        // message. A later non-empty result shows them again.
        if (count == 0) {
            showMessage("< No Entries For This Category >");
        } else {
            hideMessage();
        }

        // A saved ListView state is applied after the new adapter is set, so it refers to the new
        // rows.
        if (listState != null) {
            listView.onRestoreInstanceState(listState);

        }

        // Scroll restoring runs 200 ms later, after the list has laid out its new rows.
        listView.postDelayed(new RestoreScrollRunnable(this), 200);
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
        // Only the flag needs clearing, since rows are copied into entries and no cursor is kept.
        loading = falseFlag;
    }

    private void showMessage(String text) {
        TextView msgText = new TextView(getActivity());
        msgText.setText(text);
        msgText.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(5, 15, 0, 0);
        params.gravity = Gravity.CENTER;
        msgText.setLayoutParams(params);
        msgText.setGravity(Gravity.CENTER);
        LinearLayout listHolder = (LinearLayout) rootView.findViewById(R.id.RootView);
        // Any earlier message is removed first, so at most one is shown; the new one is added
        // after every other child is hidden.
        if (messageView != null) {
            listHolder.removeView(messageView);
        }
        for (int i = 0; i < listHolder.getChildCount(); i++) {
            listHolder.getChildAt(i).setVisibility(View.GONE);
        }
        messageView = msgText;
        listHolder.addView(msgText);
    }

    private void hideMessage() {
        // Without a shown message nothing changes, so the children keep their visibility.
        if (messageView == null) {
            return;
        }
        LinearLayout listHolder = (LinearLayout) rootView.findViewById(R.id.RootView);
        listHolder.removeView(messageView);
        messageView = null;
        for (int i = 0; i < listHolder.getChildCount(); i++) {
            listHolder.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    public void onDialogDismiss() {
        // NOP.
    }

    public void onDialogCancel() {
        // NOP.
    }

    public void showSearchDialog() {
        HerbListFragment.pendingFragment = this;
        SearchDialog2 searchDialog = SearchDialog2.newInstance("Search", "Enter search phrase then click on Search.");
        // commitAllowingStateLoss lets the dialog be added even after the state has been saved.
        getFragmentManager().beginTransaction().add(searchDialog, "dialog").commitAllowingStateLoss();
    }

    public void search(String searchFor) {
        AlertDialog.Builder builder;
        AlertDialog dialogOK;

        // An empty phrase shows the category prompt instead of searching.
        if (searchFor.length() > 0) {
            // do we have a valid search phrase
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = enabledFlag;
                // The sanitized phrase is kept in MainFragment2.searchText, which applySort later
                // reads to build the search query.
                MainFragment2.searchText = AppUtils.sanitizeSearch(searchFor);
                boolean isValidPhrase = AppUtils.isValidSearch(MainFragment2.searchText);
                if (!isValidPhrase) {
                    builder = new AlertDialog.Builder(getActivity());
                    dialogOK = builder.create();
                    dialogOK.setTitle("Attention:");
                    dialogOK.setCanceledOnTouchOutside(false);
                    dialogOK.setCancelable(false);
                    dialogOK.setMessage(getActivity().getString(R.string.search_invalid_string));
                    dialogOK.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new EmptyClickListener2(this));
                    dialogOK.show();
                    MainFragment2.isSearching = falseFlag;

                } else {
                    // make the common herb search
                    SearchTask4 searchTask = new SearchTask4(this, this);
                    String items[] = new String[] {
                        MainFragment2.searchText
                    };
                    searchTask.execute(items);
                }
            }
        } else {
            builder = new AlertDialog.Builder(getActivity());
            dialogOK = builder.create();
            dialogOK.setTitle("Attention:");
            dialogOK.setCanceledOnTouchOutside(false);
            dialogOK.setCancelable(false);
            dialogOK.setMessage(getActivity().getString(R.string.search_category));
            dialogOK.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new EmptyClickListenerB(this));
            dialogOK.show();
        }

    }
}
