/*
 * Shows a list of points by refilling the t_points table from one query and loading it through a
 * CursorLoader into an IndexedCursorAdapter. The query comes from shared static state in
 * MainFragment2: a category points query first, then the search or list query in pointsQuery, then
 * a custom or default list. refreshResults and onSave rebuild that state and then call
 * refreshAdapter, which restarts loader 30. onCreateLoader refills the table inside a transaction
 * before it returns the loader, and onCursorLoaded swaps the cursor in and restores the scroll
 * position. onActivityCreated must run first, because it opens the database, loads settings and
 * sets the loader callbacks that every load depends on. Taps push a navigation level and open a
 * detail screen, and category edits come back through onSave and onDelete.
 */
package com.drasalin.tcmaid.search2;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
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
import com.drasalin.tcmaid.database.DictionaryItem;
import com.drasalin.tcmaid.database.PointCategoryDao;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.ui.PointDetailFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.dialogs2.PointCategoryCallback;
import com.drasalin.tcmaid.dialogs.PointAddFragment;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.subclass.DialogCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Handle Points list fragment
 */
public class LinearPointsFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, PointCategoryCallback {
    // Read by its search task (SearchTask6): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchScope = true;
    boolean searching;
    androidx.fragment.app.Fragment resultsFragment;

    ListView listView;
    /**
     * Time in milliseconds of the last tap on a row. onItemClick updates it for every tap,
     * including the taps it ignores.
     */
    private long lastClickTime;
    /**
     * When true, onCreateView logs the raw point rows through doRawCheck5.
     */
    boolean rawCheckEnabled = false;
    View rootView;
    /**
     * Set to this in onActivityCreated. setupAdapter and refreshAdapter pass it to restartLoader,
     * so neither may run before onActivityCreated.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Created by setupAdapter with no cursor. refreshAdapter, onCursorLoaded and onLoaderReset all
     * dereference it, so setupAdapter must have run before any of them.
     */
    private IndexedCursorAdapter adapter;
    /**
     * True from the restartLoader call until onCursorLoaded or onLoaderReset. refreshResults,
     * onSave and onResume skip refreshAdapter while it is set, so a new load is not started on top
     * of one still running.
     */
    private boolean loading;
    /**
     * Same eleven columns as the adapter's from list; setupAdapter fills it and onCreateLoader
     * hands it to the CursorLoader.
     */
    private String[] projection;
    /**
     * Static, so every instance shares it, and onCreateLoader overwrites it on each load. The CASE
     * ranks rows by the prefix of abbr_name, and the WHEN tests run in the order written. For
     * example, 'LU1' ranks 1 and 'LI4' ranks 2, so every LU row comes before every LI row. A
     * prefix matching none of the tests gives NULL, which SQLite sorts ahead of all numbers in
     * ascending order.
     */
    private static String sortOrder = "CASE WHEN abbr_name LIKE 'LU%' THEN 1 WHEN abbr_name LIKE 'LI%' THEN 2 WHEN abbr_name LIKE 'ST%' " +
            "THEN 3 WHEN abbr_name LIKE 'SP%' THEN 4 WHEN abbr_name LIKE 'HT%' THEN 5 WHEN abbr_name LIKE 'SI%' THEN 6 WHEN " +
            "abbr_name LIKE 'BL%' THEN 7 WHEN abbr_name LIKE 'KI%' THEN 8 WHEN abbr_name LIKE 'PC%' THEN 9 WHEN abbr_name " +
            "LIKE 'SJ%' THEN 10 WHEN abbr_name LIKE 'GB%' THEN 11 WHEN abbr_name LIKE 'LV%' THEN 12 WHEN abbr_name LIKE " +
            "'DU%' THEN 13 WHEN abbr_name LIKE 'REN%' THEN 14 WHEN abbr_name LIKE 'M-HN%' THEN 15 WHEN abbr_name LIKE 'N-HN%' " +
            "THEN 16 WHEN abbr_name LIKE 'M-BW%' THEN 17 WHEN abbr_name LIKE 'N-BW%' THEN 18 WHEN abbr_name LIKE 'M-CA%' " +
            "THEN 19 WHEN abbr_name LIKE 'N-CA%' THEN 20 WHEN abbr_name LIKE 'M-LE%' THEN 21 WHEN abbr_name LIKE 'N-LE%' " +
            "THEN 22 WHEN abbr_name LIKE 'M-UE%' THEN 23 WHEN abbr_name LIKE 'N-UE%' THEN 24 END";
    /**
     * Passed to the adapter as its index column, both on creation and in configure.
     */
    private static String indexColumn = "abbr_name";
    private final String tableName = "t_points";
    private final String idColumn = "_id";
    private final String abbrNameColumn = "abbr_name";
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
     * Reset on every loader creation and by a pending refresh in onResume. Set to "_id" only when
     * AppUtils.usesIdSelection accepts the current point selection.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * Unions the points of the main schema with those of the attached userDB schema, each joined
     * to main.meridian by meridian id. It sorts by the second and third result columns, abbr_name
     * then pointnum. UNION also drops rows that are identical in all five columns.
     */
    private static String rawCheckQuery = "SELECT main.pointslocation._id, main.meridian.abbr_name, main.pointslocation.pointnum, " +
            "main.pointslocation.name, main.pointslocation.indication FROM main.pointslocation, main.meridian WHERE " +
            "main.meridian._id=main.pointslocation.meridian UNION SELECT userDB.pointslocation._id, main.meridian.abbr_name, " +
            "userDB.pointslocation.pointnum, userDB.pointslocation.name, userDB.pointslocation.indication FROM " +
            "userDB.pointslocation, main.meridian WHERE main.meridian._id=userDB.pointslocation.meridian ORDER BY 2, 3";
    /**
     * Shared connection from DatabaseManager. It is closed in onPause and before this fragment is
     * replaced by another screen, and onResume reopens it when it is null or closed.
     */
    private SQLiteDatabase database;
    /**
     * Rebuilt and reloaded from the database on every openDatabase call.
     */
    AppSettings settings;
    private boolean useEnglishName;
    private boolean useAbbreviation;
    private boolean useAlternateName;
    /**
     * loadSettings first copies the display mode into this field, and setMode then sets it to 0 or
     * 1 for modes 0, 1, 3, 4 and 5. Mode 2 leaves the copied value, so a stored display mode of 2
     * leaves numberFormat at 2.
     */
    private int numberFormat;
    private int displayMode;
    /**
     * Static and reset to 0 on each setMode call. It becomes 1 for mode 3 and 2 for mode 4.
     */
    static int pointNumberStyle;
    boolean nameOnly = false;
    boolean meridianOrder = false;
    /**
     * List scroll state written in onSaveInstanceState, read back by restoreState and applied in
     * onCursorLoaded.
     */
    private Parcelable listState = null;
    /**
     * First visible row. It is saved with the instance state and, when rememberPosition is set,
     * recorded on each accepted tap.
     */
    int listPosition = 0;
    /**
     * Pixel top of the first visible child when the state was saved, or 0 when the list had no
     * children.
     */
    int itemPosition = 0;
    private boolean filterEnabled = false;
    private int languageIndex = 0;
    private boolean styledRows = false;
    private boolean rememberPosition = false;
    /**
     * Static reference to the most recent fragment that opened the sort, category or search
     * dialog. Each of those methods sets it just before showing its dialog.
     */
    static LinearPointsFragment instance;
    /**
     * categoryName, categoryDescription and categoryPoints are filled by editCategory from the
     * first matching category row; they keep earlier values when no row matches.
     */
    String categoryName = null;
    // The category name the last save checked; the points-error dialog hands it on.
    String selectedItem;
    String categoryDescription = null;
    String categoryPoints = null;
    /**
     * Set on the first Home press so that later presses do not run markReturning and finish a
     * second time.
     */
    private boolean leaving = false;
    /**
     * Set by onResume when the splash timer is still active; that resume then skips the list
     * refresh and clears the flag.
     */
    private boolean returnedFromBackground = false;
    Fragment linkedFragment = null;
    /**
     * Listener installed on the category dialog that editCategory opens.
     */
    DialogCallback categoryDialogCallback =  new DismissLogListener(this);

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader result goes straight to onCursorLoaded, which does the swap and the scroll
        // restore.
        onCursorLoaded(loader, cursor);
    }

    /**
     * Passes the saved state to the app utilities
     *
     * @param savedInstanceState - state of the latest instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The state check only runs when the fragment is being recreated with saved state.
        if (savedInstanceState != null) {
            AppUtils.checkSavedState(savedInstanceState, 4);
        }
    }

    /**
     * Loads the UI for the search results list
     *
     * @param inflater           - inflater to load the UI
     * @param container          - loads container for the list
     * @param savedInstanceState - loads state of the latest instance
     * @return the root view for the list
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TextView emptyView;

        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            AppUtils.checkSavedState(savedInstanceState, 128);
        }

        try {

            // With the orientation lock on, the result of getScreenOrientation picks portrait or
            // reverse portrait. Any other value leaves the requested orientation as it is.
            if (MainFragment2.lockOrientation) {
                int screenSize = AppUtils.getScreenOrientation(this.getActivity(), 1);
                if (screenSize == 1) {
                    this.getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (screenSize == 9) {
                    this.getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.list_content_with_empty_view_w_language_local,
                    container, false);


            listView = rootView.findViewById(R.id.listview_local);
            listView.setOnItemClickListener(this);

            if (rawCheckEnabled) {
                doRawCheck5();
            }

            // The list shows this text view whenever the adapter reports no rows.
            emptyView = rootView.findViewById(R.id.empty);
            emptyView.setText("< No Entries For This Category >");

            // Single choice mode keeps one row checked, and fast scroll adds the drag handle for
            // long lists.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setFastScrollEnabled(true);
            listView.setDivider(null);
            listView.setEmptyView(emptyView);
        }catch (Exception e) {

            // Any exception while building the view is logged to Crashlytics and shown in an alert
            // that cannot be cancelled. If inflation itself failed, rootView is still null and
            // null is returned.
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);

            AlertDialog alertDialog = new AlertDialog.Builder(this.getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(this.getString(R.string.area_list_exception));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ResultFinishListener(this));
            alertDialog.show();
        }

        return rootView;
    }

    /**
     * Restores data from latest instance and sets up the list
     *
     * @param savedInstanceState - loads state of the latest instance
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The order matters. Saved state is restored first, then openDatabase creates settings,
        // then loadSettings reads settings, and only then can setupAdapter use the callbacks set
        // just below.
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        openDatabase();
        loadSettings();

        loaderCallbacks = this;

        // While a refresh is pending, the adapter is not set up here; onResume clears the flag and
        // does the refresh work.
        if (!MainFragment2.pendingRefresh) {
            setupAdapter();
        }
    }

    /**
     * Creates the options menu for the list
     *
     * @param menu     - menu to create
     * @param inflater - inflater to load UI
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps only this fragment's items in the menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        // Categories that are neither unknown nor built in get the add and search menu, with both
        // items hidden while search is enabled. Otherwise the edit menu is used, and its edit item
        // stays visible only when the category is neither locked nor built in.
        if ((!MainFragment2.unknownCategoryFlag) && !MainFragment2.builtInCategory) {
            inflater.inflate(R.menu.lang_add_menu, menu);
            if (MainFragment2.searchEnabled) {
                menu.findItem(R.id.menu_add).setEnabled(false);
                menu.findItem(R.id.menu_add).setVisible(false);
                menu.findItem(R.id.search).setEnabled(false);
                menu.findItem(R.id.search).setVisible(false);
            }
        } else {
            inflater.inflate(R.menu.edit_menu, menu);
            if ((MainFragment2.categoryLocked) || MainFragment2.builtInCategory) {
                menu.findItem(R.id.menu_edit).setEnabled(false);
                menu.findItem(R.id.menu_edit).setVisible(false);
            }
        }
    }

    /**
     * Determines actions for specific menu items
     *
     * @param item - loads menu item selected
     * @return true = item found; false = item not found
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // markReturning sets pendingRefresh, so the screen that resumes after this
                // activity finishes refreshes its list.
                if (!leaving) {
                    leaving = true;
                    markReturning();
                    getActivity().finish();
                }
                return true;
            case R.id.jump_home:
                // Clears the whole back stack of this fragment manager.
                popBackStack();
                return true;
            case R.id.menu_refresh:
                showSortDialog();
                return true;
            case R.id.menu_add:
                addCategory();
                return true;
            case R.id.menu_edit:
                editCategory();
                return true;
            case R.id.search:
                showSearchDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Helper function to pop a fragment
     */
    private void popBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack, not just
        // the top one.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Loads the display settings and applies the display mode
     */
    private void loadSettings() {

        // A null settings means the last open did not load them, so the connection is closed and
        // opened again to retry.
        if (settings == null) {
            closeDatabase();
            openDatabase();
        }

        // numberFormat is copied from the same display mode; setMode then adjusts it.
        displayMode = settings.getPointDisplayMode();

        useAbbreviation = (settings.getUseAbbreviation() == 1);
        useAlternateName = (settings.getUseAlternateName() == 1);
        useEnglishName = (settings.getUseEnglishName() == 1);
        nameOnly = settings.getNameOnly();
        numberFormat = settings.getPointDisplayMode();
        meridianOrder = settings.getMeridianOrder();
        languageIndex = AppSettings.getLanguageIndex(settings.getLanguage());
        filterEnabled = settings.getFilterEnabled();
        styledRows = settings.getStyledRows();
        rememberPosition = settings.getRememberPosition();

        // For modes 0 to 5, setMode overwrites the three name flags just read from settings, so
        // the display mode wins over the separate name settings.
        setMode(displayMode);
    }

    /**
     * Shows the Sort Options dialog
     */
    protected void showSortDialog() {

        // Any dialog still tagged "language" is removed in the same transaction, so only one sort
        // dialog is ever attached; show() commits the transaction.
        FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
        Fragment previousFragment = this.getActivity().getSupportFragmentManager().findFragmentByTag("language");
        if (previousFragment != null) {
            transaction.remove(previousFragment);
        }
        instance = this;
        SearchOptionsDialogFragment sOD =
                SearchOptionsDialogFragment.newInstance("Display Points by ...",
                        (MainFragment2.languageOptionsEnabled) ? languageIndex : 0,
                        filterEnabled, useEnglishName, useAlternateName, numberFormat, displayMode);

        sOD.show(transaction, "language");
    }

    /**
     * Rebuilds the points query for the given display mode
     *
     * @param mode - the display mode
     */
    public void refreshResults(int mode) {

        // The window title decides the branch: a title containing "Results for Points" rebuilds
        // the search query, and any other title keeps the list's own query, or gives the custom
        // or default list when there is none.
        boolean flagWord = this.getActivity().getTitle().toString().contains("Results for Points");
        // setMode runs first so that mode 6 can null pointsQuery before the branch below tests it.
        // A mode of 6 then toggles the filter, and on a non-search title it rebuilds the custom or
        // default query.
        setMode(mode);

        // The selection flags are set before the top selection arguments are processed; the same
        // pair is repeated after the query is rebuilt.
        MainFragment2.selectionFlags = 128;
        SelectionStackHelper.processTopSelectionArguments(-2147483635);

        // The possibly toggled filter flag is written back to the settings table.
        settings.setFilterEnabled(filterEnabled, database);

        if (flagWord) {

            // A multi-field search repeats the search text once for each of three field indexes
            // and builds searchResultsQuery, not pointsQuery. The query is only rebuilt when both
            // the main and user column lists are non-empty; otherwise the previous one stays.
            if (MainFragment2.multiFieldSearch) {

                MainFragment2.searchOption = true;
                MainFragment2.secondSearchOption = true;
                MainFragment2.thirdSearchOption = true;
                MainFragment2.searchTerms = new ArrayList<>();
                MainFragment2.searchFieldIndexes = new ArrayList<>();
                MainFragment2.searchTerms.add(MainFragment2.searchText);
                MainFragment2.searchTerms.add(MainFragment2.searchText);
                MainFragment2.searchTerms.add(MainFragment2.searchText);
                MainFragment2.searchFieldIndexes.add(0);
                MainFragment2.searchFieldIndexes.add(2);
                MainFragment2.searchFieldIndexes.add(12);
                MainFragment2.buildSelection(
                        settings.getSearchSettings(), PointQueries.mainSearchTable(),
                        PointQueries.userSearchTable(), PointQueries.searchColumnList(), database);

                if ((MainFragment2.mainSearchColumns.length() > 0) && (MainFragment2.userSearchColumns.length() > 0)) {

                    MainFragment2.searchResultsQuery = PointQueries.buildSearchQuery(
                            MainFragment2.buildWhereClause(
                                    MainFragment2.searchText,
                                    MainFragment2.mainSearchColumns,
                                    MainFragment2.searchFields,
                                    MainFragment2.searchOption,
                                    MainFragment2.multiFieldSearch),
                            MainFragment2.buildWhereClause(
                                    MainFragment2.searchText,
                                    MainFragment2.userSearchColumns,
                                    MainFragment2.searchFields,
                                    MainFragment2.searchOption,
                                    MainFragment2.multiFieldSearch),
                            database, settings);

                    if (AppUtils.debugSearch) {
                        Log.d("TCA:Search Points - ", MainFragment2.searchResultsQuery);
                    }
                }
            } else {
                // searchMode and searchOption are saved here and restored after the build, so an
                // override changes only this one query. For example, with searchMode 1 and
                // overrideSearchMode 2, a split query is built and searchMode is then set back to
                // 1.
                int sM = MainFragment2.searchMode;
                boolean sW = MainFragment2.searchOption;

                if (MainFragment2.overrideSearchMode != -1) {
                    MainFragment2.searchMode = MainFragment2.overrideSearchMode;
                    MainFragment2.searchOption = MainFragment2.overrideSearchOption;
                }

                MainFragment2.buildSelection(
                        settings.getSearchSettings(), PointQueries.mainSearchTable(),
                        PointQueries.userSearchTable(), PointQueries.searchColumnList(), database);

                if ((MainFragment2.mainSearchColumns.length() > 0) && (MainFragment2.userSearchColumns.length() > 0)) {

                    // Mode 2 builds a split query, with "mXyz" and "uXyz" as the aliases for the
                    // main and user sides; every other mode builds one where-clause query over
                    // both schemas.
                    if ( MainFragment2.searchMode == 2) {
                        MainFragment2.pointsQuery = PointQueries.buildSplitSearchQuery(
                                MainFragment2.buildSelectColumns(
                                        MainFragment2.mainSearchColumns,
                                        "mXyz"),
                                MainFragment2.buildSearchClause(
                                        MainFragment2.searchText,
                                        "mXyz",
                                        MainFragment2.searchOption, ""),
                                MainFragment2.buildSelectColumns(
                                        MainFragment2.userSearchColumns,
                                        "uXyz"),
                                MainFragment2.buildSearchClause(
                                        MainFragment2.searchText,
                                        "uXyz",
                                        MainFragment2.searchOption, ""),
                                database,
                                settings);
                    } else {

                        MainFragment2.pointsQuery = PointQueries.buildSearchQuery(
                                MainFragment2.buildWhereClause(
                                        MainFragment2.searchText,
                                        MainFragment2.mainSearchColumns,
                                        MainFragment2.searchFields,
                                        MainFragment2.searchOption,
                                        MainFragment2.multiFieldSearch),
                                MainFragment2.buildWhereClause(
                                        MainFragment2.searchText,
                                        MainFragment2.userSearchColumns,
                                        MainFragment2.searchFields,
                                        MainFragment2.searchOption,
                                        MainFragment2.multiFieldSearch),
                                database,
                                settings);
                    }

                    if (AppUtils.debugSearch) {
                        Log.d("PL:Search Points - ", MainFragment2.pointsQuery);
                    }
                }

                MainFragment2.searchMode = sM;
                MainFragment2.searchOption = sW;

            }
        } else if (MainFragment2.pointsQuery == null) {

            if (MainFragment2.customPointList != null) {
                if (MainFragment2.customPointList.length() > 0) {
                    MainFragment2.pointsQuery = PointQueries.buildCustomQuery(MainFragment2.customPointList);
                } else {
                    MainFragment2.pointsQuery = PointQueries.buildDefaultQuery(database, settings);
                }
            } else {
                MainFragment2.pointsQuery = PointQueries.buildDefaultQuery(database, settings);
            }
        }

        // The top stack entry is updated with the new query before it is processed again, so going
        // back restores this list.
        SelectionStackHelper.updateTopSelectionArguments(-2147483635);
        MainFragment2.selectionFlags = 128;
        SelectionStackHelper.processTopSelectionArguments(-2147483635);

        // While a load is running, no second load is started; the new query is used by the next
        // refresh.
        if (!loading) {
            refreshAdapter();
        }
    }

    /**
     * Sets the query bindings based upon the mode
     *
     * @param mode - the mode to apply
     */
    private void setMode(int mode) {
        // Reset on every call, so modes 2, 5 and 6 leave the number style at 0.
        pointNumberStyle = 0;

        switch (mode) {
            // Modes 0 and 3 show abbreviations with number format 0; mode 3 also sets number style
            // 1 and reports display mode 3.
            case 0:
            case 3:
                useAlternateName = useEnglishName = false;
                useAbbreviation = true;

                displayMode = mode;
                numberFormat = 0;
                MainFragment2.pointDisplayMode = 0;

                if (mode == 3) {
                    pointNumberStyle = 1;
                    MainFragment2.pointDisplayMode = 3;
                }
                break;
            // Modes 1 and 4 show abbreviations with number format 1; mode 4 also sets number style
            // 2 and reports display mode 4.
            case 1:
            case 4:
                useAlternateName = useEnglishName = false;
                useAbbreviation = true;

                displayMode = mode;
                numberFormat = 1;
                MainFragment2.pointDisplayMode = 1;

                if (mode == 4) {
                    pointNumberStyle = 2;
                    MainFragment2.pointDisplayMode = 4;
                }

                break;
            // English names; numberFormat keeps whatever value it had before.
            case 2:
                useEnglishName = true;
                useAbbreviation = useAlternateName = false;

                displayMode = mode;
                MainFragment2.pointDisplayMode = 2;

                break;
            // Alternate names with number format 0.
            case 5:
                useEnglishName = false;
                useAlternateName = true;
                useAbbreviation = false;

                displayMode = mode;
                numberFormat = 0;
                MainFragment2.pointDisplayMode = 5;

                break;
            case 6: // toggles the filter and forces the query to be rebuilt

                // displayMode and the name flags stay as they are; nulling the query forces the
                // next refresh or load to rebuild it with the new filter setting. Values outside 0
                // to 6 change nothing but the number style.
                filterEnabled = !filterEnabled;
                MainFragment2.pointsQuery = null;

                break;
        }
    }

    /**
     * Marks the list for refresh when back to fragment
     */
    private void markReturning() {

        // The next onResume that sees this flag pops the navigation stack and clears the point
        // selection, and then clears the flag.
        MainFragment2.pendingRefresh = true;
        SelectionStackHelper.popSelectionArguments(-2147483635);

    }

    /**
     * Adds a new category of points
     */
    protected void addCategory() {
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        // Stores the current point selection under "sipt8" in the "primarykeys" preferences;
        // apply() writes it in the background.
        preferences = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("sipt8", MainFragment2.pointSelection);
        editor.apply();

        // A navigation level and the selection arguments are pushed before leaving, so there is a
        // level to pop when the user comes back.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483635);

        // The connection is closed before the fragment is replaced; onResume reopens it on return.
        closeDatabase();

        // Added to the back stack so that Back returns to this list.
        getFragmentManager().beginTransaction()
                .replace(R.id.base_layout, new PointAddFragment(), "PointsAdd")
                .addToBackStack(null).commit();
    }

    /**
     * Allows editing a category of points
     */
    protected void editCategory() {

        Cursor cursor = null;
        try {
            // Looks up the category whose name matches the window title and reads name,
            // description and points from the first row. If no row matches, the three fields keep
            // their earlier values.
            cursor = (SQLiteCursor) database.rawQuery(
                    PointCategoryDao.selectByNameQuery(this.getActivity()
                            .getTitle().toString()), null);
            try {
                if (cursor.moveToFirst()) {
                    categoryName = cursor.getString(0);
                    categoryDescription = cursor.getString(1);
                    categoryPoints = cursor.getString(2);

                }
            } catch (SQLException e) {
                DatabaseHelper.logError(e);
            }
        } catch (SQLException e) {
            DatabaseHelper.logError(e);
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }

        // Formatted only after the cursor has been closed; categoryPoints may still be null when
        // no row matched.
        categoryPoints = PointQueries.formatPoints(categoryPoints, database);

        instance = this;
        // This fragment is passed in as the dialog's callback host, and the logging listener is
        // attached right after the dialog is created.
        DialogFragment dialog = com.drasalin.tcmaid.dialogs2.PointCategoryDialog.newInstance(categoryName, categoryDescription, categoryPoints, true, settings.getCategoryDialogSetting(), settings.getCategoryDialogStyle(), 1, null, instance, null);
        ((com.drasalin.tcmaid.dialogs2.PointCategoryDialog) dialog).setListener(categoryDialogCallback);
        dialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Saves a points category entered in the category dialog
     *
     * @return true when the category was accepted
     */
    @Override
    public boolean onSave(String name, String description, String points) {

        String title, newDescription, newPoints, origName;
        AlertDialog.Builder nameDialog;
        AlertDialog errorDialog;
        boolean insert = false;
        boolean save = true;
        boolean update = false;

        if (AppUtils.debugPoints) {
            Log.d("PointsList", "Category is " + name);
            Log.d("PointsList", "Description is " + description);
            Log.d("PointsList", "Points are '" + points + "' ");
        }

        // A name or description that is blank after trimming stops the save and returns false
        // before any database work.
        if ((name.trim().length() == 0) || (description.trim().length() == 0)) {
            nameDialog = new AlertDialog.Builder(this.getActivity());
            nameDialog.setTitle("Category Error!");
            nameDialog.setCancelable(false);
            nameDialog.setMessage("The category name and description should not be blank!");
            nameDialog.setNegativeButton("OK", new ConfirmNoOpListener(this));
            nameDialog.show();

            return false;
        }

        title = name.trim();
        selectedItem = title;
        newDescription = description.trim();
        // The current window title is taken as the category's original name.
        origName = this.getActivity().getTitle().toString();

        // Each failed check shows its own dialog, sets save to false and leaves the block, so
        // saveCategoryRow is skipped and onSave returns false.
        validation:
        {

            // Spaces become commas and one pass then folds doubled commas, so "LU4  LI4" with two
            // spaces becomes "LU4,,LI4" and then "LU4,LI4".
            newPoints = points.replaceAll(" ", ",").replaceAll(",,", ",");

            // The comparison ignores case. A name that differs from the title sets insert and runs
            // the name and description checks; a save under the same name skips straight to the
            // points check.
            if (!origName.equalsIgnoreCase(title)) {
                insert = true;
                // Check if title exists
                if (!PointCategoryDao.isNameAvailable(title, database)) {
                    errorDialog = new AlertDialog.Builder(this.getActivity()).create();
                    errorDialog.setTitle("Category Name Error!");
                    errorDialog.setCancelable(false);
                    errorDialog.setCanceledOnTouchOutside(false);
                    errorDialog.setMessage("The Category Name you entered is already in use.");
                    errorDialog.setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            "OK", new DialogNoOpListener(this));
                    errorDialog.show();
                    save = false;
                    break validation;
                }

                // Check for bad characters
                if (AppUtils.hasInvalidCharacters(title)) {
                    errorDialog = new AlertDialog.Builder(this.getActivity()).create();
                    errorDialog.setTitle("Category Name Error!");
                    errorDialog.setCancelable(false);
                    errorDialog.setCanceledOnTouchOutside(false);
                    errorDialog.setMessage(this.getString(R.string.kCategoryNameCharNotAllowed));
                    errorDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            "OK", new CloseNoOpListener(this));
                    errorDialog.show();
                    save = false;
                    break validation;
                }

                // Check description for bad chars
                if ((newDescription.contains("\\")) || (newDescription.contains("\""))) {
                    errorDialog = new AlertDialog.Builder(this.getActivity()).create();
                    errorDialog.setTitle("Description Error!");
                    errorDialog.setCancelable(false);
                    errorDialog.setCanceledOnTouchOutside(false);
                    errorDialog.setMessage(this.getString(R.string.kDescriptionCharNotAllowed));
                    errorDialog.setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            "OK", new ResetNoOpListener(this));
                    errorDialog.show();
                    save = false;
                    break validation;
                }
            }

            // Points are checked on every save. An empty list gets its own message, and any other
            // invalid list gets the format example.
            if (!PointQueries.arePointsValid(newPoints, database)) {

                String message;

                if (newPoints.trim().length() == 0) {
                    message = "No points were entered!\nPlease enter points in the following format:\nLU4,LU8,LI4 ";
                } else {
                    message = "One or more of the Points you entered are not valid points. " +
                            "For example, use this format:\nLU4,LU8,LI4 ";
                }

                errorDialog = new AlertDialog.Builder(this.getActivity()).create();
                errorDialog.setTitle("Selected Points Error!");
                errorDialog.setCancelable(false);
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.setMessage(message);
                errorDialog.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        "OK", new SetSortListener(this));
                errorDialog.show();
                save = false;

                break validation;
            }

            // Whatever saveCategoryRow returns decides whether the list and the navigation title
            // are updated.
            save = saveCategoryRow(title, newDescription, newPoints, insert, origName);

        }

        // The new category query takes priority in onCreateLoader, so the list reloads with the
        // saved points.
        if (save) {
            MainFragment2.categoriesChanged = true;
            MainFragment2.categoryPointsQuery = PointQueries.buildCategoryQuery(newPoints, database, settings);

            // A new name becomes the window title and replaces the top navigation entry, so going
            // back shows the new name.
            if (insert) {
                MainFragment2.categoryTitle = title;
                this.getActivity().setTitle(title);
                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.set(0, title);
                }
            }

            SelectionStackHelper.updateTopSelectionArguments(-2147483635);

            if (!loading) {
                refreshAdapter();
            }
            // Returns true only after a successful write.
            update = true;
        }
        return update;
    }

    /**
     * Deletes the row from the points category table
     *
     * @param tempTitle - The name of the category to delete
     */
    @Override
    public void onDelete(String tempTitle) {

        // Deletes by name, marks the categories as changed, and then removes whatever fragment
        // sits in base_layout and pops the back stack.
        PointCategoryDao.deleteByName(tempTitle, database);

        MainFragment2.categoriesChanged = true;

        if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Saves the row to the points category userDB table
     *
     * @param title          - name of the points category
     * @param description    - description of the points category
     * @param points         - points in the category
     * @param insert         - Whether this is an update or an insert
     * @param originalTitle - Original title of the category
     * @return a boolean  = whether succesfully saved
     */
    private boolean saveCategoryRow(String title, String description, String points, boolean insert, String originalTitle) {

        boolean save = true;
        ContentValues args = new ContentValues();
        String filter;
        int recordNumber = 0;
        boolean flagInsert = false;
        String errorString;

        // When the name changed, the row is looked up by its original name; otherwise it is looked
        // up by the entered title. For example, renaming "Cold" to "Flu" looks up "Cold", finds
        // its id and updates that row with the name "Flu".
        recordNumber = DatabaseHelper.findRecordId(
                PointCategoryDao.idLookupQuery(),
                "userDB.pointcategory.", "name",
                (insert) ? originalTitle : title, database);

        // When no row is found, a new id of the current max plus one is used, but never below
        // 1001. A max of 40 gives 1001; a max of 1005 gives 1006.
        if (recordNumber == AppUtils.notFoundId) {
            recordNumber = DatabaseHelper.queryMaxId(PointCategoryDao.maxIdQuery(), database) + 1;
            if (recordNumber <= 1000) {
                recordNumber = 1001;
            }
            args.put("_id", Integer.toString(recordNumber));
        } else {
            args.put("_id", Integer.toString(recordNumber));
            // A found row is updated by its _id instead of being inserted.
            flagInsert = true;
        }

        // Without a rename, the stored name is the window title, so entering "cold" for a category
        // titled "Cold" keeps "Cold".
        args.put("name", (!insert) ? originalTitle : title);
        args.put("desc", description);
        // Points are stored upper-cased independently of the device locale.
        args.put("points", points.toUpperCase(Locale.ROOT));

        // A non-empty error text blocks the write and shows in a message dialog.
        errorString = PointCategoryDao.validate(args);

        if (errorString.length() > 0) {
            MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving.", errorString)).show(getActivity().getSupportFragmentManager(), "dialog");
            save = false;
        } else {
            try {
                if (!flagInsert) {
                    // insert returns -1 on failure, which makes save false. For an update, only an
                    // SQLException makes save false; the number of rows changed is not checked.
                    save = database.insert("userDB.pointcategory", null, args) != -1;
                } else {
                    filter = "_id" + "=" + Integer.toString(recordNumber);

                    database.update("userDB.pointcategory", args, filter, null);
                }
            } catch (SQLException e) {
                DatabaseHelper.logError(e);
                save = false;
            }
        }
        return save;
    }

    /**
     * Stores some view states regarding the list (like which item was active)
     *
     * @param outState - state of instance to save
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // listView is null until onCreateView has run. The first visible position and the child's
        // top offset are stored together, and any exception here is swallowed so saving state
        // carries on.
        try {
            if (listView != null) {
                View child;

                listState = listView.onSaveInstanceState();
                outState.putParcelable("listState", listState);
                listPosition = listView.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);
                child = listView.getChildAt(0);
                itemPosition = (child == null) ? 0 : child.getTop();
                outState.putInt("itemPosition", itemPosition);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores some view states regarding the list (like which item was active)
     *
     * @param state - state of instance to restore
     */
    private void restoreState(Bundle state) {

        // Bundle getters return 0, false or null for absent keys. For example, a bundle without
        // "sisys11" sets pointDisplayMode to 0.
        AppUtils.checkSavedState(state, 128);

        if (state != null) {
            listState = state.getParcelable("listState");
            listPosition = state.getInt("listPosition");
            itemPosition = state.getInt("itemPosition");

            MainFragment2.pointListRestored = state.getBoolean("bokplbf");
            MainFragment2.pointDisplayMode = state.getInt("sisys11");

            // Restores the shared query and selection, so onCreateLoader can rebuild the same list
            // after the fragment is recreated.
            MainFragment2.areaFilterId = state.getInt("sipt15");
            MainFragment2.pointsQuery = state.getString("sipt10");
            MainFragment2.pointSelection = state.getString("sipt8");
            MainFragment2.pointSelectionArgs = state.getStringArray("sipt9");
            MainFragment2.pointListOption = state.getBoolean("sipt17");
        }
    }

    /**
     * Handler triggered by the system when rotation of device changes
     *
     * @param config - contains the new rotation
     */
    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);

        if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                (config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
        }
    }

    /**
     * Handler for the onPause
     */
    @Override
    public void onPause() {
        super.onPause();

        // The timer started here is how onResume tells that the app went to the background.
        FragmentBaseClass.startSplashTimer();

        // The connection is closed on every pause and reopened in onResume.
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Handler for the onResume. It restores the selection state,
     * sets the options menu to true and
     * repopulates the list based upon the current selection string
     */
    @Override
    public void onResume() {
        super.onResume();

        // The connection was closed by onPause or before navigating away.
        if ((database == null) || (!database.isOpen())) {
            openDatabase();
        }

        String mTitle = "All Points";

        // If the timer started in onPause is still active, the app was in the background, and this
        // resume skips the list refresh.
        if (FragmentBaseClass.timerActive) {
            // the activity was returned from the background
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();

        setHasOptionsMenu(true);

        // Relaunches the same intent and finishes this activity; the rest of onResume still runs
        // afterwards.
        if (MainFragment2.restartRequested) {
            startActivity(this.getActivity().getIntent());
            getActivity().finish();
            MainFragment2.restartRequested = false;
        }

        try {

            // The pending refresh is used up once. It pops the navigation level pushed before
            // leaving, clears the point selection, and optionally reprocesses the selection
            // arguments for an area filter or, failing that, a points filter.
            if (MainFragment2.pendingRefresh) {

                MainFragment2.pendingRefresh = false;

                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.removeFirst();
                }

                MainFragment2.pointSelection = null;
                selection = null;
                selectionArgs = null;

                if (AppUtils.restoreSelectionOnResume)  {

                    if (MainFragment2.areaFilterId > 0) {
                        MainFragment2.selectionFlags = 128;
                        SelectionStackHelper.processTopSelectionArguments(-2147483635);
                    } else if (MainFragment2.pointsFilterId > 0) {
                        SelectionStackHelper.processTopSelectionArguments(262144);
                    }

                    if (AppUtils.debugResume) {
                        Log.d("PL:onResume()", MainFragment2.pointsQuery);
                    }
                }
            }

            // Restore the name flags from the saved display mode
            if (MainFragment2.pointDisplayMode != -1) {

                switch (MainFragment2.pointDisplayMode) {
                    case 0:
                    case 3:
                        useAbbreviation = true;
                        useEnglishName = useAlternateName = false;
                        break;
                    case 1:
                    case 4:
                        useAbbreviation = true;
                        useEnglishName = useAlternateName = false;
                        break;
                    case 2:
                        useEnglishName = true;
                        useAbbreviation = useAlternateName = false;
                        break;
                    case 5:
                        useAlternateName = true;
                        useAbbreviation = useEnglishName = false;
                        break;
                }
            }

            // With a selected point, the fallback title is looked up from the first selection
            // argument.
            if ((MainFragment2.pointSelected) && (MainFragment2.pointSelectionArgs != null)) {
                mTitle = PointQueries.lookupTitle(MainFragment2.pointSelectionArgs[0], database);
                MainFragment2.currentPath = null;
            }

            // The title comes from the navigation path first, then the category title, and then
            // the looked-up title or "All Points".
            MainFragment2.currentPath = MainFragment2.peekPath();
            if (MainFragment2.currentPath != null) {
                getActivity().setTitle(MainFragment2.currentPath);
            } else {
                getActivity().setTitle((MainFragment2.categoryTitle != null) ? MainFragment2.categoryTitle : mTitle);
            }

            if (!returnedFromBackground) {
                if (!loading) {
                    refreshAdapter();
                }
            } else {
                returnedFromBackground = false;    // Turn off flag
            }
        } catch (SQLException e) {

            DatabaseHelper.logError(e);

        } catch (Exception e) {

            String message = e.getMessage();

            if (message == null){
                message = e.toString() + "\n" + Log.getStackTraceString(e);
            }

            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", message);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Handles onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clears the shared category flags and point selection, so the next list screen does
            // not inherit them.
            MainFragment2.unknownCategoryFlag = false;
            MainFragment2.categoryLocked = false;
            MainFragment2.pointSelection = null;
            MainFragment2.pointSelected = false;
            MainFragment2.builtInCategory = false;

        } catch (SQLException e) {
            DatabaseHelper.logError(e);
        }

        // The adapter's cursor is closed here, since the adapter no longer needs it.
        if ((adapter != null) && (adapter.getCursor() != null)) {
            adapter.getCursor().close();
        }

        this.closeDatabase();

        try {
            // Any exception, including a null rootView, is printed and ignored.
            AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    /**
     * Handles click events for each item in the list
     *
     * @param listViewAdapter - adapter for the list
     * @param listView        - list to use for click event data
     * @param position        - tapped position of item on the list
     * @param id              - id for the tapped item
     */
    @Override
    public void onItemClick(
            AdapterView<?> listViewAdapter,
            View listView,
            int position,
            long id) {

        // lastClickTime is updated before the check, so taps that each come less than 750 ms after
        // the previous one keep being ignored. For example, taps at 0, 500 and 1000 ms accept only
        // the first, because each later tap is 500 ms after the one before.
        long tempTime = System.currentTimeMillis();
        long previousClickTime = lastClickTime;

        lastClickTime = tempTime;

        // This prevents double clicks from launching screen twice!
        if ((tempTime - previousClickTime) < 750L) {
            return;
        }

        // Negative positions are ignored.
        if (position < 0) {
            return;
        }

        if (rememberPosition) {
            listPosition = listViewAdapter.getFirstVisiblePosition();
        }

        if (AppUtils.debugPoints) {
            Log.d("PL:onListItemClick()",
                    "position = " + Integer.toString(position) +
                            ", id = " + Long.toString(id));
        }

        // The row id is cast to int and stored as both a selection string and the current point
        // id, together with the tapped list position.
        MainFragment2.pointSelection = "main.pointslocation._id=" + Integer.toString((int)id);
        MainFragment2.currentPointId = (int) id;
        MainFragment2.pointsIndex = position;
        MainFragment2.pointSelected = false;

        // A navigation level and the selection arguments are pushed so that they can be popped on
        // the way back.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483635);

        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        // Same preference key as addCategory, written with the new point selection.
        preferences = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("sipt8", MainFragment2.pointSelection);
        editor.apply();

        // The connection is closed before the detail fragment replaces this one; onResume reopens
        // it on return.
        this.closeDatabase();

        getFragmentManager().beginTransaction()
                .replace(R.id.base_layout, new PointDetailFragment(), "PointsDetail")
                .addToBackStack(null).commit();
    }

    /**
     * Logs the points found in the main and user databases
     */
    private void doRawCheck5() {

        String name;
        Cursor cursor = null;
        int count;
        int id;
        int columnCount;

        try {

            // Reads every row of the main and user union; each row's id and abbreviation are
            // logged only when debugPoints is set.
            cursor = (SQLiteCursor) database.rawQuery(
                    rawCheckQuery, null);

            try {
                count = cursor.getCount();

                if (AppUtils.debugPoints) {
                    Log.d("PL:doRawCheck()", "query count = " + Integer.toString(count));
                    columnCount = cursor.getColumnCount();
                    Log.d("PL:doRawCheck()", "column count = '" + Integer.toString(columnCount) + "' ");
                }

                if (cursor.moveToFirst()) {

                    do {

                        name = cursor.getString(1);
                        id = cursor.getInt(0);
                        if (AppUtils.debugPoints) {
                            Log.d("PL:doRawCheck()", Integer.toString(id) + " - " + name);
                        }
                    } while (cursor.moveToNext());
                }

            } catch (SQLException e) {

                DatabaseHelper.logError(e);
            }
        } catch (SQLException e) {

            DatabaseHelper.logError(e);

        } finally {

            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }

        }
    }

    /**
     * Finishes the activity with result code 2 when the request 1350 returns it
     *
     * @param requestCode - can be used to determine what to do with the result
     * @param resultCode  - can be used to determine what to do with the result
     * @param data        - can be used to determine what to do with the result
     */
    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {

        // Only request code 1350 with result code 2 passes result 2 on to this activity and
        // finishes it; every other result is ignored.
        if (requestCode == 1350) {
            if (resultCode == 2) {
                this.getActivity().setResult(2);
                this.getActivity().finish();
            }
        }
    }

    /**
     * Closes the database
     */
    private void closeDatabase() {

        try {

            // The connection is closed through the shared manager instance. An SQLException is
            // logged, and any other exception sets database to null.
            DatabaseManager.getInstance(getActivity()).close();

        } catch (SQLException e) {

            DatabaseHelper.logError(e);

        } catch (Exception e) {
            database = null;
        }

        // Both calls only ask the runtime to collect garbage; neither forces it.
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Opens the TCM Clinic Aid database
     */
    private void openDatabase() {

        try {

            // settings is rebuilt and reloaded on every open, so values saved to the database
            // since the last open are read again.
            database = DatabaseManager.getInstance(getActivity()).open(getActivity());

            settings = new AppSettings();
            settings.load(database);

        } catch (SQLException e) {

            // On failure, database and settings keep their previous values, and a dialog asks for
            // a restart.
            MessageDialog.newInstance("Attention","Please restart TCM Clinic Aid. The database was not able to reopen.").show(getActivity().getSupportFragmentManager(), "dialog");

        }
    }

    /**
     * Binds data via a cursor to the list
     */
    private void setupAdapter() {

        int[] to;
        int cursor;
        String[] from = new String[] { "_id",
                "abbr_name",
                "pointnum",
                "name",
                "englishname",
                "meridian",
                "indication",
                "tm",
                "scc",
                "tcc",
                "kc" };

        projection = new String[] { "_id",
                "abbr_name",
                "pointnum",
                "name",
                "englishname",
                "meridian",
                "indication",
                "tm",
                "scc",
                "tcc",
                "kc" };

        // nameOnly picks the row layout, held in the variable named cursor, and the shorter list
        // of view ids.
        if (nameOnly) {

            to = new int[] { R.id.text0,
                    R.id.pointName };

            cursor = R.layout.list_row_point_sans_dash;

        } else {

            to = new int[] { R.id.text0,
                    R.id.pointAbbr,
                    R.id.pointNumber,
                    R.id.pointName };

            cursor = R.layout.list_row_point;
        }

        // The adapter starts with a null cursor; rows arrive later through swapCursor in
        // onCursorLoaded.
        adapter = new IndexedCursorAdapter(
                getActivity(), cursor, null, from, to, indexColumn, nameOnly, meridianOrder,
                useEnglishName, useAbbreviation, useAlternateName, numberFormat, styledRows, database);

        listView.setAdapter(adapter);
        // loading is set before the loader restarts, so refresh calls made meanwhile are skipped.
        loading = true;

        // restartLoader with id 30 drops any earlier loader with that id and builds a new one
        // through onCreateLoader; forceLoad starts the query at once.
        LoaderManager.getInstance(getActivity()).restartLoader(30, null, loaderCallbacks).forceLoad();
    }

    /**
     * Repopulates the list based upon saved data
     */
    private void refreshAdapter() {

        // A closed cursor gets a fresh adapter. An open or null cursor keeps the adapter, which is
        // reconfigured with the current display flags and reloaded.
        if ((adapter.getCursor() != null) && (adapter.getCursor().isClosed())) {

            setupAdapter();

        } else {

            adapter.configure(indexColumn, nameOnly, meridianOrder, useEnglishName, useAbbreviation, useAlternateName, numberFormat);
            listView.setAdapter(adapter);
            loading = true;

            LoaderManager.getInstance(getActivity()).restartLoader(30, null, loaderCallbacks).forceLoad();
        }
    }

    /**
     * Instantiate and return a new Loader for the given ID
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        boolean reordered = false;

        // The refill is one transaction: the providers read t_points through their own connection,
        // which would otherwise see it emptied between the delete and the insert.
        database.beginTransaction();
        try {
            if (AppUtils.debugPoints)Log.d("PL:createCursor()", "Inserting into " + "t_points");
            // A category query takes priority over pointsQuery whenever it is set; nothing here
            // clears it.
            if (MainFragment2.categoryPointsQuery != null) {
                database.execSQL(PointQueries.clearTable("t_points"));
                database.execSQL(PointQueries.insertFromCategory(MainFragment2.categoryPointsQuery));
                database.execSQL(PointQueries.finishInsert());
            } else {
                // With no query built yet, the default list is used and stored for later loads.
                if (MainFragment2.pointsQuery == null){
                    MainFragment2.pointsQuery = PointQueries.buildDefaultQuery(database, settings);
                }
                database.execSQL(PointQueries.clearTable("t_points"));
                database.execSQL(PointQueries.insertFromQuery(MainFragment2.pointsQuery));
                database.execSQL(PointQueries.finishInsert());
                // With meridian order on, the rows just inserted are re-sorted in Java and written
                // back inside the same transaction.
                if (settings.getMeridianOrder()) {
                    reordered = true;
                    rebuildPointsTable();
                }
            }
            // If any statement throws, the transaction is not marked successful, so endTransaction
            // rolls back and t_points keeps its rows from before the delete.
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logError(e);
        } finally {
            database.endTransaction();
        }

        selection = null;
        selectionArgs = null;

        // When usesIdSelection accepts the current selection, the loader filters with "_id" and
        // the saved selection arguments, and the shared selection is set to "_id" as well.
        // Otherwise the loader gets no filter.
        if (MainFragment2.pointSelection != null) {
            if (AppUtils.usesIdSelection(
                    MainFragment2.pointSelection,
                    MainFragment2.pointSelectionArgs,
                    MainFragment2.pointsQuery)) {
                MainFragment2.pointSelection = "_id";
                selection = "_id";
                selectionArgs = MainFragment2.pointSelectionArgs;
            }
        }

        // Basic projection
        String[] basicColumns = { "_id",
                "abbr_name",
                "pointnum",
                "name",
                "englishname" };

        // Read again from settings, so a change made in the sort dialog takes effect on the next
        // load.
        meridianOrder = settings.getMeridianOrder();

        // Meridian order uses the CASE ranking; otherwise rows are sorted by abbreviation and then
        // point number.
        sortOrder = (meridianOrder) ?
                "CASE WHEN abbr_name LIKE 'LU%' THEN 1 WHEN abbr_name LIKE 'LI%' THEN 2 WHEN abbr_name LIKE 'ST%' " +
                        "THEN 3 WHEN abbr_name LIKE 'SP%' THEN 4 WHEN abbr_name LIKE 'HT%' THEN 5 WHEN abbr_name LIKE 'SI%' THEN 6 WHEN " +
                        "abbr_name LIKE 'BL%' THEN 7 WHEN abbr_name LIKE 'KI%' THEN 8 WHEN abbr_name LIKE 'PC%' THEN 9 WHEN abbr_name " +
                        "LIKE 'SJ%' THEN 10 WHEN abbr_name LIKE 'GB%' THEN 11 WHEN abbr_name LIKE 'LV%' THEN 12 WHEN abbr_name LIKE " +
                        "'DU%' THEN 13 WHEN abbr_name LIKE 'REN%' THEN 14 WHEN abbr_name LIKE 'M-HN%' THEN 15 WHEN abbr_name LIKE 'N-HN%' " +
                        "THEN 16 WHEN abbr_name LIKE 'M-BW%' THEN 17 WHEN abbr_name LIKE 'N-BW%' THEN 18 WHEN abbr_name LIKE 'M-CA%' " +
                        "THEN 19 WHEN abbr_name LIKE 'N-CA%' THEN 20 WHEN abbr_name LIKE 'M-LE%' THEN 21 WHEN abbr_name LIKE 'N-LE%' " +
                        "THEN 22 WHEN abbr_name LIKE 'M-UE%' THEN 23 WHEN abbr_name LIKE 'N-UE%' THEN 24 END" :
                "abbr_name, pointnum";

        // In name-only mode the list is sorted by name
        if (this.nameOnly) {

            meridianOrder = false;
            // Sorted by English name when English names are shown, and by native name otherwise.
            sortOrder = (useEnglishName) ? "englishname" : "name";

        }

        // the rebuilt table is already in order
        if (reordered) {
            sortOrder = "";
        }

        // The loader queries the content URI rather than this connection, so it only sees the
        // table once the transaction above has ended.
        return new CursorLoader(
                this.getActivity(),
                PointQueries.contentUri,
                projection, selection, selectionArgs, sortOrder);

    }

    /**
     * Re-orders the points according to alphanumeric order for M-X points
     */
    private void rebuildPointsTable() {

        ArrayList<DictionaryItem> table = new ArrayList<>();
        ArrayList<DictionaryItem> table_M_HN = new ArrayList<>();
        ArrayList<DictionaryItem> table_N_HN = new ArrayList<>();
        ArrayList<DictionaryItem> table_M_BW = new ArrayList<>();
        ArrayList<DictionaryItem> table_N_BW = new ArrayList<>();
        ArrayList<DictionaryItem> table_M_CA = new ArrayList<>();
        ArrayList<DictionaryItem> table_N_CA = new ArrayList<>();
        ArrayList<DictionaryItem> table_M_UE = new ArrayList<>();
        ArrayList<DictionaryItem> table_N_UE = new ArrayList<>();
        ArrayList<DictionaryItem> table_M_LE = new ArrayList<>();
        ArrayList<DictionaryItem> table_N_LE = new ArrayList<>();

        Cursor cursor = null;
        String abbr, englishName, name, tm, scc, kc, indication, tcc;
        int number;
        int meridian;
        int id;

        // Reads every t_points row with its eleven columns in a fixed order: id, abbreviation,
        // number, name, English name, meridian, indication, and the four remaining text columns.
        String query = PointQueries.selectAllPoints();

        try {
            cursor = (SQLiteCursor) database.rawQuery(
                    query, null);
            if (cursor.moveToFirst()) {

                do {
                    id = cursor.getInt(0);
                    abbr = cursor.getString(1);
                    number = cursor.getInt(2);
                    name = cursor.getString(3);
                    englishName = cursor.getString(4);
                    meridian =cursor.getInt(5);
                    indication =cursor.getString(6);
                    tm = cursor.getString(7);
                    scc = cursor.getString(8);
                    tcc = cursor.getString(9);
                    kc = cursor.getString(10);

                    DictionaryItem item = new DictionaryItem(id, abbr, number, name, englishName, meridian, indication, tm, scc, tcc, kc);

                    // The tests run in this order and match anywhere in the abbreviation, not only
                    // at its start. Rows matching none of the ten groups go into the main list and
                    // keep their query order at the front.
                    if (abbr.contains("M-HN")) {
                        table_M_HN.add(item);
                    } else if (abbr.contains("N-HN")) {
                        table_N_HN.add(item);
                    } else if (abbr.contains("M-BW")) {
                        table_M_BW.add(item);
                    } else if (abbr.contains("N-BW")) {
                        table_N_BW.add(item);
                    } else if (abbr.contains("M-CA")) {
                        table_M_CA.add(item);
                    } else if (abbr.contains("N-CA")) {
                        table_N_CA.add(item);
                    } else if (abbr.contains("M-UE")) {
                        table_M_UE.add(item);
                    } else if (abbr.contains("N-UE")) {
                        table_N_UE.add(item);
                    } else if (abbr.contains("M-LE")) {
                        table_M_LE.add(item);
                    } else if (abbr.contains("N-LE")) {
                        table_N_LE.add(item);
                    } else {
                        table.add(item);
                    }

                } while (cursor.moveToNext());
            }

            // The cursor is closed before the table is cleared, and set to null so the finally
            // block does not close it again.
            cursor.close();
            cursor = null;

            // Each group is sorted with the AlphanumericComparator and appended in a fixed order:
            // M-HN, N-HN, M-BW, N-BW, M-CA, N-CA, M-UE, N-UE, M-LE, N-LE.
            Comparator<DictionaryItem> comparator = new AlphanumericComparator(this);

            Collections.sort(table_M_HN, comparator);
            for (
                    DictionaryItem item :
                    table_M_HN)
            {
                table.add(item);
            }

            Collections.sort(table_N_HN, comparator);
            for (
                    DictionaryItem item :
                    table_N_HN)
            {
                table.add(item);
            }

            Collections.sort(table_M_BW, comparator);
            for (
                    DictionaryItem item :
                    table_M_BW)
            {
                table.add(item);
            }

            Collections.sort(table_N_BW, comparator);
            for (
                    DictionaryItem item :
                    table_N_BW)
            {
                table.add(item);
            }

            Collections.sort(table_M_CA, comparator);
            for (
                    DictionaryItem item :
                    table_M_CA)
            {
                table.add(item);
            }

            Collections.sort(table_N_CA, comparator);
            for (DictionaryItem item : table_N_CA) {
                table.add(item);
            }

            Collections.sort(table_M_UE, comparator);
            for (DictionaryItem item : table_M_UE) {
                table.add(item);
            }

            Collections.sort(table_N_UE, comparator);
            for (DictionaryItem item : table_N_UE) {
                table.add(item);
            }

            Collections.sort(table_M_LE, comparator);
            for (DictionaryItem item : table_M_LE) {
                table.add(item);
            }

            Collections.sort(table_N_LE, comparator);
            for (DictionaryItem item : table_N_LE) {
                table.add(item);
            }

            // The table is cleared and refilled with one insert per row in the new order. This
            // runs inside the caller's transaction, and SQL errors are logged here rather than
            // passed back to the caller.
            database.execSQL(PointQueries.clearTable("t_points"));

            for (DictionaryItem item : table) {

                query = PointQueries.insertPoint(
                        item.getId(),
                        item.getAbbreviation(),
                        item.getNumber(),
                        item.getName(),
                        item.getEnglishName(),
                        item.getMeridian(),
                        item.getIndication(),
                        item.getTm(),
                        item.getScc(),
                        item.getTcc(),
                        item.getKc());

                database.execSQL(query);
            }

        } catch (SQLException e) {

            DatabaseHelper.logError(e);

        } finally {

            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }

        }
    }

    /**
     * Callback called after cursor is loaded
     *
     * @param cursor - the loaded cursor
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {

        int count;
        int id;

        // guard against swapping in an already closed cursor
        if ( (cursor == null) || (cursor.isClosed()) ) {
            return;
        }

        try {

            // The count is only used for debug logging.
            count = cursor.getCount();

            if (AppUtils.debugLoader) {

                Log.d("onLoadFinished", "query count = " + Integer.toString(count));

            }

            try{
                // pointsArray is rebuilt in cursor order from column 0 on every load.
                MainFragment2.pointsArray = new ArrayList<Integer>();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


            // Collects the id column into the shared array in list order.
            if (cursor.moveToFirst()) {
                do {
                    id = cursor.getInt(0);
                    MainFragment2.pointsArray.add(id);
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {

            DatabaseHelper.logError(e);

        } catch (NullPointerException e) {

            e.printStackTrace();

        }

        // The adapter takes the new cursor, and clearing loading lets the next refresh start a
        // load.
        adapter.swapCursor(cursor);
        loading = false;
        listView.invalidate();

        // Scroll state saved with the instance state is applied once the rows are present.
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }

        // The scroll restore runs 200 ms later on the list's message queue.
        listView.postDelayed(new RestoreScrollRunnable(this), 200);
    }

    /**
     * Whenever our loader is closed, we need to make sure our UI stops using its data
     *
     * @param loader - the loader being reset
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Detaching the cursor keeps the adapter from reading a cursor the loader is about to
        // release.
        adapter.swapCursor(null);
        loading = false;
    }

    /**
     * Shows the search dialog for searching within points
     */
    public void showSearchDialog() {

        instance = this;
        SearchDialog2 dialog = SearchDialog2.newInstance("Search", "Enter search phrase then click on Search.");

        // commitAllowingStateLoss does not throw if the state has already been saved; the dialog
        // is then simply lost.
        getFragmentManager().beginTransaction()
                .add(dialog, "dialog")
                .commitAllowingStateLoss();
    }

    /**
     * Begins the search upon completion of entering search parameters on the search screen
     *
     * @param searchString - string used in the search
     */
    public void startSearch(String searchString) {

        AlertDialog helpDialog;

        // An empty string shows the category help dialog instead of searching.
        if (searchString.length() > 0) {

            // While a search is running, a new request does nothing. The flag is set before
            // validation and cleared again for an invalid string, so the user can try again.
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = true;
                MainFragment2.searchText = AppUtils.cleanSearchString(searchString);

                if (!AppUtils.isValidSearchString(MainFragment2.searchText)) {

                    helpDialog = new AlertDialog.Builder(this.getActivity()).create();
                    helpDialog.setTitle("Attention:");
                    helpDialog.setCanceledOnTouchOutside(false);
                    helpDialog.setCancelable(false);
                    helpDialog.setMessage(
                            this.getActivity().getString(R.string.search_invalid_string));
                    helpDialog.setButton(
                            AlertDialog.BUTTON_POSITIVE,
                            "OK", new ResultNoOpListener(this));
                    helpDialog.show();

                    MainFragment2.isSearching = false;

                } else {

                    // The task is given this fragment twice and runs on the cleaned search text.
                    SearchTask6 task = new SearchTask6(this, this);

                    task.execute(MainFragment2.searchText);
                }
            }
        } else {

            helpDialog = new AlertDialog.Builder(this.getActivity()).create();
            helpDialog.setTitle("Attention:");
            helpDialog.setCanceledOnTouchOutside(false);
            helpDialog.setCancelable(false);
            helpDialog.setMessage(this.getActivity().getString(R.string.search_category));
            helpDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SetFilterListener(this));
            helpDialog.show();
        }
    }

    public void placeholder() {
    }
}
