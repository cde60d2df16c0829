/*
 * Shows a list of diagnosis pathologies from the local database and lets the user sort, filter,
 * search, open a record or add an entry. The SQL that fills the list is not held here but in
 * static fields of MainFragment2 (herbPinyin, herbLatin, herbCategory, herbName), and
 * MainFragment2.defaultSection picks which of them is used, so other screens and this one steer
 * each other through that shared state. A load runs from applyFilter or onResume through
 * reloadLoader or initAdapterAndLoader into onCreateLoader. onCreateLoader runs the clear, insert
 * and duplicate-delete statements from ZangfuPathologyQueries for the chosen query in one
 * transaction, then returns a CursorLoader whose result reaches the adapter through onLoadFinished
 * and displayCursor. The database is opened in onActivityCreated and closed in onPause, in
 * onDestroy and before each navigation away, so any path that queries must follow an openDatabase
 * call.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.dialogs.AddDiagnosisFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.ui.ItemListFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own list click listener and loader callbacks. It must be attached to an activity
 * that has a support fragment manager and a container with id base_layout, because navigation
 * replaces that container.
 */
public class DiagnosisLinearListFragment extends Fragment implements ListView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean tabIndex = true;
    /**
     * Holds a search flag and the search fragment; neither is read anywhere in this class.
     */
    boolean searchFlag;
    androidx.fragment.app.Fragment searchFragment;

    /**
     * Static handle set just before the sort or search dialog is shown, so that dialog code can
     * reach the fragment that opened it. It is overwritten by whichever instance opened a dialog
     * last.
     */
    static DiagnosisLinearListFragment activeInstance;
    ListView listView;
    View rootView;
    /**
     * Name and columns of the list's table. The loader projection is built from idColumn and
     * labelColumn, so column 1 of every loaded cursor is the id and column 2 is the pathology
     * text.
     */
    private final String tableName = "t_zangfupathology";
    private final String idColumn = "_id";
    private final String pathologyColumn = "pathology";
    /**
     * ORDER BY clause handed to the CursorLoader. It starts as plain alphabetical by pathology and
     * is replaced with an organ-grouping CASE expression, or set to null for unsorted section 1,
     * by applyFilter and onCreateLoader.
     */
    private String orderBy = pathologyColumn;
    /**
     * When true, onCreateView runs runRawCheck, which only counts and optionally logs rows.
     * Nothing in this class sets it.
     */
    boolean rawCheckPending;
    /**
     * Saved ListView state plus first visible row and its pixel offset, written in
     * onSaveInstanceState and read back in restoreState. Only listState is reapplied, in
     * displayCursor.
     */
    @SuppressWarnings("FieldCanBeLocal")
    Parcelable listState = null;
    @SuppressWarnings("FieldCanBeLocal")
    int listPosition = 0, itemPosition = 0;
    /**
     * Settings loaded from the database in openDatabase. refreshState reopens the database when
     * this is still null, because every settings read below needs it.
     */
    AppSettings repository;
    /**
     * Time of the last list click in milliseconds. It starts at 0, so the first click always
     * passes the 750 ms check in onItemClick.
     */
    private long lastClickTime;
    /**
     * Last filter value passed to applyFilter; filter 2 is stored as 0. It is passed to the sort
     * dialog so the dialog opens on the current choice.
     */
    private int pathType;
    private boolean reversed = false;
    /**
     * falseFlag is simply !true, i.e. false. Both flags are used throughout in place of literal
     * booleans.
     */
    boolean trueFlag = true;
    boolean falseFlag = !trueFlag;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    private AlphabetCursorAdapter adapter;
    private final String labelColumn = pathologyColumn;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    /**
     * True from restartLoader until displayCursor or onLoaderReset runs. Reload paths check it so
     * a second restart is not issued while one is in flight.
     */
    private boolean loading;
    /**
     * Sum of main and user entry counts from refreshState. It gates the refresh menu item and is
     * passed to the sort dialog.
     */
    private int resultCount = 0;
    private boolean showCounts = falseFlag;
    private SQLiteDatabase database;
    private boolean saveScroll = falseFlag;
    private boolean exiting = false;
    private static String rawCheckSql = "SELECT _id, pathology FROM zangfupathology";
    /**
     * Set in onResume when the splash timer started by onPause was still running. It makes that
     * one onResume skip the reload, then it is cleared.
     */
    private boolean returnedFromBackground = false;

    Fragment parentFragment = null;

    /**
     * Delegates to displayCursor so the same display logic is reachable from outside the loader
     * callback.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        displayCursor(loader, data);
    }

    /**
     * Only checks a restored bundle here; the actual restore happens in onActivityCreated once the
     * activity exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            com.drasalin.tcmaid.misc.AppUtils.checkSavedState(savedInstanceState, 4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (null != savedInstanceState) {
            com.drasalin.tcmaid.misc.AppUtils.checkSavedState(savedInstanceState, 4);
        }

        // Any failure while building the view is reported and replaced by a non-cancelable alert.
        // In that case the method can return a null or partly set up rootView.
        try {
            // Once MainFragment2.isDataReady is true, the activity is pinned to portrait or
            // reverse portrait when that is the locked orientation. Any other value leaves the
            // requested orientation unchanged.
            if (MainFragment2.isDataReady) {
                int orientation = com.drasalin.tcmaid.misc.AppUtils.getLockedOrientation(getActivity(), 1);
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            rootView = inflater.inflate(R.layout.list_content_with_empty_view_w_language_local, container, false);

            listView = rootView.findViewById(R.id.listview_local);
            listView.setOnItemClickListener(this);

            if (rawCheckPending) {
                runRawCheck();
            }

            TextView emptyView = rootView.findViewById(R.id.empty);
            emptyView.setText("< No Entries For This Category >");
            listView.setDivider(null);

            // Single choice mode lets the restore-selection runnable posted in displayCursor mark
            // a row. Fast scroll pairs with the alphabet-indexing adapter.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setFastScrollEnabled(true);
            listView.setEmptyView(emptyView);
        } catch (Exception except) {
            Crashlytics.getInstance().core.setString("myVariable", except.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(except);

            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.area_list_exception));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CancelResultListener(this));
            alert.show();
        }

        return rootView;
    }

    /**
     * The order of calls matters here. State is restored first, so the shared MainFragment2 query
     * fields exist. The database is then opened, which also creates repository, before
     * refreshState reads settings and counts. loaderCallbacks is set before any loader can be
     * restarted.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != savedInstanceState) {
            restoreState(savedInstanceState);
        }

        openDatabase();

        refreshState();

        loaderCallbacks = this;

        // Only when no list query has been built for any section is the top of the selection stack
        // processed. That gives the first load a query to run.
        if (((MainFragment2.herbPinyin == null ) && (MainFragment2.herbLatin == null )) && (MainFragment2.herbCategory == null )) {
            SelectionStackHelper.processTopSelectionArguments(Integer.MIN_VALUE + 8);
        }

        // When a refresh is pending (set by markReturnHome), the adapter and loader are not
        // created here. onResume handles the pending refresh instead.
        if (!MainFragment2.pendingRefresh) {
            initAdapterAndLoader();
        }
    }

    /**
     * Rebuilds the cached settings and the entry count. Example: 12 main entries and 3 user
     * entries give resultCount 15, which then lets section 1 or 3 show the sort menu when
     * favorites are shown.
     */
    private void refreshState() {
        if (repository == null) {
            closeDatabase();
            openDatabase();
        }

        showCounts = repository.isShowCountsEnabled();
        saveScroll = repository.isSaveScrollEnabled();

        // count main plus user entries
        resultCount = DatabaseHelper.queryInt(ZangfuPathologyQueries.buildMainCountQuery(repository.getDiagnosisFavorites(), MainFragment2.defaultSection), database);
        resultCount  += DatabaseHelper.queryInt(ZangfuPathologyQueries.buildUserCountQuery(repository.getDiagnosisFavorites(), MainFragment2.defaultSection), database);

        showCounts = repository.isShowCountsEnabled();
        reversed = repository.isReversedOrder();
    }

    /**
     * Opens the add screen. Before the fragment swap it persists primaryTitle under "sidiag8",
     * pushes the current path and selection arguments so a return can restore them, and closes the
     * database.
     */
    protected void openAddScreen() {
        // Save primary key value.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
        editor.putString("sidiag8", MainFragment2.primaryTitle);
        editor.apply();

        // Add current navigation path.
        String path = MainFragment2.peekPath();
        // The path is pushed on the front of the shared navigation stack. onResume removes the
        // front entry when pendingRefresh is set.
        MainFragment2.navigationStack.addFirst(path);

        SelectionStackHelper.pushSelectionArguments(Integer.MIN_VALUE + 8);
        closeDatabase();
        AddDiagnosisFragment fragment = new AddDiagnosisFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.base_layout, fragment, "DiagnosisAdd");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Opens the sort dialog under the tag "language", removing an earlier one with that tag so two
     * never stack. Checkboxes are disabled on the three advanced result screens, which are
     * recognised by substrings of the activity title. The count is passed only while favorites are
     * shown, otherwise 0.
     */
    protected void showDisplayOptions() {
        boolean usesTraditionalExplanations = getActivity().getTitle().toString().contains("Results for Patterns by Internal Organs");
        boolean usesFourLevels = getActivity().getTitle().toString().contains("Results for Four Levels");
        boolean usesResidualPathogenicFactor = getActivity().getTitle().toString().contains("Results for Residual Pathogenic");
        boolean disableCheckboxes = usesTraditionalExplanations || usesFourLevels || usesResidualPathogenicFactor;
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }
        activeInstance = this;
        SortDialogFragment newFragment = SortDialogFragment.newInstance(
                MainFragment2.defaultSection == 0 ? "Display Internal Organs by ..." : "Display ...",
                disableCheckboxes,
                MainFragment2.favoritesShown ? resultCount : 0,
                reversed,
                pathType);
        newFragment.show(ft, "language");
    }

    /**
     * Applies a sort or filter choice from the dialog. It rebuilds the shared query for the
     * current section, sets orderBy and pathType, persists the reversed flag, updates the
     * selection stack and restarts the loader unless a load is already running.
     */
    public void applyFilter(int filter) {
        boolean usesTraditionalExplanations = getActivity().getTitle().toString().contains("Results for Patterns by Internal Organs");
        boolean usesFourLevels = getActivity().getTitle().toString().contains("Results for Four Levels");
        boolean usesResidualPathogenicFactor = getActivity().getTitle().toString().contains("Results for Residual Pathogenic");

        pathType = filter;

        // The reverse toggle is section-dependent. In sections 0 and 4, picking filter 2 flips the
        // order; in sections 1 and 3, picking filter 0 flips it. Example: section 0 with reversed
        // false and filter 2 gives true, saved to settings.
        if ((MainFragment2.defaultSection == 0) || (MainFragment2.defaultSection == 4)) {
            if (filter == 2) {
                reversed = !reversed;
            }
        }
        else if ((MainFragment2.defaultSection == 1) || (MainFragment2.defaultSection == 3)) {
            if (filter == 0) {
                reversed = !reversed;
            }
        }

        repository.saveReversedOrder(reversed, database);

        // On the three advanced result screens, the search query for the matching section is
        // rebuilt from the current search text instead of a plain list query. The query builder's
        // mode argument is 0 for organ patterns, 1 for four levels and 3 for residual pathogenic
        // factor.
        if (usesTraditionalExplanations || usesFourLevels || usesResidualPathogenicFactor) {
            // andMode and wholeWordsChecked are shared and also used by other searches. They are
            // saved here, replaced with the path-specific values when pathIndex is not -1, and
            // restored after the query is built, so this rebuild leaves them as it found them.
            int saveAndMode = MainFragment2.andMode;
            boolean saveOrMode = MainFragment2.wholeWordsChecked;

            if (MainFragment2.pathIndex != -1) {
                MainFragment2.andMode = MainFragment2.pathIndex;
                MainFragment2.wholeWordsChecked = MainFragment2.pathWholeWordsChecked;
            }

            if (usesTraditionalExplanations) {
                MainFragment2.buildSelection(repository.getSearchColumns(),
                        ZangfuPathologyQueries.getMainColumnNames(),
                        ZangfuPathologyQueries.getUserColumnNames(),
                        ZangfuPathologyQueries.getDisplayFlags(),
                        database);

                // A query is only built when both the main and user column lists are non-empty;
                // otherwise herbPinyin keeps its previous SQL. andMode 2 selects the formatted
                // query built from per-column search clauses; any other mode builds WHERE clauses
                // from the checked columns.
                if ((MainFragment2.selectedNames2.length() > 0) && (MainFragment2.selectedLabels.length() > 0)) {
                    if (MainFragment2.andMode == 2) {
                        MainFragment2.herbPinyin = ZangfuPathologyQueries.buildFormattedSearchQuery(0,
                                MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz"),
                                MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz", MainFragment2.wholeWordsChecked, ""),
                                MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz"),
                                MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz", MainFragment2.wholeWordsChecked, ""),
                                database,
                                repository);
                    }
                    else {
                        MainFragment2.herbPinyin = ZangfuPathologyQueries.buildSearchQuery(0,
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2, MainFragment2.selectedChecks,
                                        MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedLabels, MainFragment2.selectedChecks,
                                        MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                database,
                                repository);
                    }

                    if (com.drasalin.tcmaid.misc.AppUtils.debugSearch) {
                        Log.d("TCA:Search Dx (PyIO) - ", MainFragment2.herbPinyin);
                    }

                    // pathType 1 groups rows by organ. The CASE checks two-organ phrases before
                    // single organs, because SQLite takes the first matching WHEN. Example:
                    // "kidney and liver yin deficiency" ranks 6 rather than 4, "liver qi
                    // stagnation" ranks 10, and text with no organ ranks 30. Then "2 ASC" sorts by
                    // the second projected column, pathology, within each rank.
                    if (pathType == 1) {
                        orderBy = "CASE WHEN pathology LIKE '%gallbladder and liver%' THEN 2 WHEN pathology LIKE '%kidney and heart%' THEN 5 WHEN pathology LIKE '%kidney and liver%' THEN 6 WHEN pathology LIKE '%kidney and lung%' THEN 7 WHEN pathology LIKE '%kidney and spleen%' THEN 8 WHEN pathology LIKE '%liver and gallbladder%' THEN 11 WHEN pathology LIKE '%liver and heart%' THEN 12 WHEN pathology LIKE '%liver and kidney%' THEN 13 WHEN pathology LIKE '%lung and heart%' THEN 15 WHEN pathology LIKE '%lung qi and kidney%' THEN 16 WHEN pathology LIKE '%lung and spleen%' THEN 17 WHEN pathology LIKE '%spleen and heart%' THEN 20 WHEN pathology LIKE '%spleen and kidney%' THEN 21 WHEN pathology LIKE '%spleen and liver%' THEN 22 WHEN pathology LIKE '%spleen and lung%' THEN 23 WHEN pathology LIKE '%spleen and stomach%' THEN 24 WHEN pathology LIKE '%stomach and gallbladder%' THEN 26 WHEN pathology LIKE '%stomach and large intestine%' THEN 27 WHEN pathology LIKE '%stomach and spleen%' THEN 28 WHEN pathology LIKE '%gallbladder%' THEN 1 WHEN pathology LIKE '%heart%' THEN 3 WHEN pathology LIKE '%kidney%' THEN 4 WHEN pathology LIKE '%large intestine%' THEN 9 WHEN pathology LIKE '%liver%' THEN 10 WHEN pathology LIKE '%lung%' THEN 14 WHEN pathology LIKE '%small intestine%' THEN 18 WHEN pathology LIKE '%spleen%' THEN 19 WHEN pathology LIKE '%stomach%' THEN 25 WHEN pathology LIKE '%urinary bladder%' THEN 29 ELSE 30 END, 2 ASC";
                    } else {
                        orderBy = pathologyColumn;
                    }
                }
            }
            else if (usesFourLevels) {
                MainFragment2.buildSelection(repository.getSearchColumns(),
                        ZangfuPathologyQueries.getMainColumnNames(),
                        ZangfuPathologyQueries.getUserColumnNames(),
                        ZangfuPathologyQueries.getDisplayFlags(),
                        database);

                if ((MainFragment2.selectedNames2.length() > 0) && (MainFragment2.selectedLabels.length() > 0)) {
                    if (MainFragment2.andMode == 2) {
                        MainFragment2.herbLatin = ZangfuPathologyQueries.buildFormattedSearchQuery(1,
                                MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz"),
                                MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz", MainFragment2.wholeWordsChecked, ""),
                                MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz"),
                                MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz", MainFragment2.wholeWordsChecked, ""),
                                database,
                                repository);
                    } else {
                        MainFragment2.herbLatin = ZangfuPathologyQueries.buildSearchQuery(1,
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2, MainFragment2.selectedChecks,
                                        MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedLabels, MainFragment2.selectedChecks,
                                        MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                database,
                                repository);
                    }

                    if (com.drasalin.tcmaid.misc.AppUtils.debugSearch) {
                        Log.d("TCA:Search Dx (4 L) - ", MainFragment2.herbLatin);
                    }
                }
            }
            else {
                MainFragment2.buildSelection(repository.getSearchColumns(),
                        ZangfuPathologyQueries.getMainColumnNames(),
                        ZangfuPathologyQueries.getUserColumnNames(),
                        ZangfuPathologyQueries.getDisplayFlags(),
                        database);

                if ((MainFragment2.selectedNames2.length() > 0) && (MainFragment2.selectedLabels.length() > 0)) {
                    if (MainFragment2.andMode == 2) {

                        MainFragment2.herbCategory = ZangfuPathologyQueries.buildFormattedSearchQuery(3,
                                MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz"),
                                MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz", MainFragment2.wholeWordsChecked, ""),
                                MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz"),
                                MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz", MainFragment2.wholeWordsChecked, ""),
                                database,
                                repository);
                    } else
                    {
                        MainFragment2.herbCategory = ZangfuPathologyQueries.buildSearchQuery(3,
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2, MainFragment2.selectedChecks,
                                        MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedLabels, MainFragment2.selectedChecks,
                                        MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                database,
                                repository);
                    }

                    if (com.drasalin.tcmaid.misc.AppUtils.debugSearch) {
                        Log.d("TCA:Search Dx (RP) - ", MainFragment2.herbCategory);
                    }
                }
            }

            MainFragment2.andMode    = saveAndMode;
            MainFragment2.wholeWordsChecked = saveOrMode;
        } else {
            // Outside the advanced screens, filter 0 in section 1 or 3 lists that section's
            // entries alphabetically. Any other filter 0 and filter 2 switch to section 0, and
            // filter 1 switches to section 4. These branches are an else-if chain, so at most one
            // of them runs; the filter 1 block after them is a separate check.
            if ((filter == 0) && (MainFragment2.defaultSection == 1))
            {
                MainFragment2.primaryTitle = "pathtype=?";
                MainFragment2.primaryTitles = new String[]{Integer.toString(1)};
                MainFragment2.herbLatin = ZangfuPathologyQueries.buildListQuery(1, database, repository);
                orderBy = pathologyColumn;
            } else if ((filter == 0) && (MainFragment2.defaultSection == 3))
            {
                MainFragment2.primaryTitle = "pathtype=?";
                MainFragment2.primaryTitles = new String[]{Integer.toString(3)};
                MainFragment2.herbCategory = ZangfuPathologyQueries.buildListQuery(3, database, repository);
                orderBy = pathologyColumn;
            } else if ((filter == 0) || (filter == 2))
            {
                MainFragment2.primaryTitle = "pathtype=?";
                MainFragment2.primaryTitles = new String[]{Integer.toString(0)};
                MainFragment2.defaultSection = 0;
                // A non-empty selectedCode is the id list built by displayCursor from the last
                // load. It limits the new query to those records, so re-sorting keeps the same
                // result set rather than listing every entry.
                if ((null != MainFragment2.selectedCode) && (MainFragment2.selectedCode.length() > 0)) {
                    MainFragment2.herbPinyin = ZangfuPathologyQueries.buildRecordQuery(MainFragment2.selectedCode);
                } else {
                    MainFragment2.herbPinyin = ZangfuPathologyQueries.buildListQuery(0, database, repository);
                }
                orderBy = pathologyColumn;
                // Filter 2 only reverses the order; pathType is reset to 0 so the dialog next
                // opens on the plain alphabetical choice.
                if (filter == 2)
                {
                    pathType = 0;
                }
            }
            // Filter 1 is section 4. It uses the same record or list query as section 0 but with
            // the organ-grouping ORDER BY, where the CASE ranks combined organs before single ones
            // and "2 ASC" then sorts by pathology inside each rank.
            if (filter == 1)
            {
                MainFragment2.primaryTitle = "pathtype=?";
                MainFragment2.primaryTitles = new String[]{Integer.toString(0)};
                MainFragment2.defaultSection = 4;
                if ((null != MainFragment2.selectedCode) && (MainFragment2.selectedCode.length() > 0)) {
                    MainFragment2.herbPinyin = ZangfuPathologyQueries.buildRecordQuery(MainFragment2.selectedCode);
                } else {
                    MainFragment2.herbPinyin = ZangfuPathologyQueries.buildListQuery(0, database, repository);
                }

                // group the pathologies by organ
                orderBy = "CASE WHEN pathology LIKE '%gallbladder and liver%' THEN 2 WHEN pathology LIKE '%kidney and heart%' THEN 5 WHEN pathology LIKE '%kidney and liver%' THEN 6 WHEN pathology LIKE '%kidney and lung%' THEN 7 WHEN pathology LIKE '%kidney and spleen%' THEN 8 WHEN pathology LIKE '%liver and gallbladder%' THEN 11 WHEN pathology LIKE '%liver and heart%' THEN 12 WHEN pathology LIKE '%liver and kidney%' THEN 13 WHEN pathology LIKE '%lung and heart%' THEN 15 WHEN pathology LIKE '%lung qi and kidney%' THEN 16 WHEN pathology LIKE '%lung and spleen%' THEN 17 WHEN pathology LIKE '%spleen and heart%' THEN 20 WHEN pathology LIKE '%spleen and kidney%' THEN 21 WHEN pathology LIKE '%spleen and liver%' THEN 22 WHEN pathology LIKE '%spleen and lung%' THEN 23 WHEN pathology LIKE '%spleen and stomach%' THEN 24 WHEN pathology LIKE '%stomach and gallbladder%' THEN 26 WHEN pathology LIKE '%stomach and large intestine%' THEN 27 WHEN pathology LIKE '%stomach and spleen%' THEN 28 WHEN pathology LIKE '%gallbladder%' THEN 1 WHEN pathology LIKE '%heart%' THEN 3 WHEN pathology LIKE '%kidney%' THEN 4 WHEN pathology LIKE '%large intestine%' THEN 9 WHEN pathology LIKE '%liver%' THEN 10 WHEN pathology LIKE '%lung%' THEN 14 WHEN pathology LIKE '%small intestine%' THEN 18 WHEN pathology LIKE '%spleen%' THEN 19 WHEN pathology LIKE '%stomach%' THEN 25 WHEN pathology LIKE '%urinary bladder%' THEN 29 ELSE 30 END, 2 ASC";
            }
        }

        // The request code and the updated top of the selection stack record the new query, so
        // back navigation and processTopSelectionArguments see it before the loader reads the
        // shared fields.
        MainFragment2.lastRequestCode = 4;
        SelectionStackHelper.updateTopSelectionArguments(Integer.MIN_VALUE + 8);
        SelectionStackHelper.processTopSelectionArguments(Integer.MIN_VALUE + 8);

        if (!loading) {
            reloadLoader();
        }
    }

    /**
     * Saves the list's own state, its first visible position and the pixel offset of the top
     * child. With no child views the offset is 0. Any failure here is swallowed so saving never
     * aborts.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            final ListView list = listView;
            if (list != null) {
                listState = list.onSaveInstanceState();
                outState.putParcelable("listState", listState);

                listPosition = list.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);
                View v = list.getChildAt(0);
                itemPosition =  (v == null) ? 0 : v.getTop();
                outState.putInt("itemPosition", itemPosition);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Reads the list position and the shared MainFragment2 query fields back from the bundle.
     * Missing keys yield 0 for ints and null for strings, so defaultSection falls back to 0 when
     * "sidiag17" is absent.
     */
    private void restoreState(Bundle savedInstanceState) {
        com.drasalin.tcmaid.misc.AppUtils.checkSavedState(savedInstanceState, 4);

        if (savedInstanceState != null) {
            //Restore the fragment's state here
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemPosition = savedInstanceState.getInt("itemPosition");

            MainFragment2.herbIndex = savedInstanceState.getInt("sidiag14");
            MainFragment2.defaultSection = savedInstanceState.getInt("sidiag17");
            MainFragment2.herbName = savedInstanceState.getString("sidiag9");
            MainFragment2.herbLatin = savedInstanceState.getString("sidiag11");
            MainFragment2.herbCategory = savedInstanceState.getString("sidiag12");
            MainFragment2.herbPinyin = savedInstanceState.getString("sidiag10");

            MainFragment2.primaryTitle = savedInstanceState.getString("sidiag8");
            MainFragment2.primaryTitles = savedInstanceState.getStringArray("sidiag8a");
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
        } else {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        }
    }

    /**
     * Starts the splash timer that onResume checks to tell a return from background apart, and
     * closes the database while the fragment is not visible.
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
     * Cancels the splash timer and restarts the whole activity when MainFragment2.restartPending
     * is set. After a pending refresh it drops the front navigation path and clears the selection,
     * sets the title, and reloads unless returning from background or already loading.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (FragmentBaseClass.timerActive)
        {
            returnedFromBackground = true;
            Log.d("ForeBackCheck","Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();

        setHasOptionsMenu(true);

        // The activity is relaunched with its own intent and then finished. The flag is cleared
        // after finish, so only this one resume triggers a restart.
        if (MainFragment2.restartPending) {
            startActivity(getActivity().getIntent());
            getActivity().finish();
            MainFragment2.restartPending = false;
        }

        //noinspection TryWithIdenticalCatches
        try {
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = falseFlag;

                // Remove current path.
                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.removeFirst();
                }

                MainFragment2.primaryTitle = null;
                selection = null;
                selectionArgs = null;
                if (com.drasalin.tcmaid.misc.AppUtils.reprocessSelection) {
                    MainFragment2.lastRequestCode = 4;
                    SelectionStackHelper.processTopSelectionArguments(Integer.MIN_VALUE + 8);
                    if (com.drasalin.tcmaid.misc.AppUtils.debugResume) {
                        Log.d("DL:onResume()", MainFragment2.herbName);
                    }
                }
            }

            // The title is the front navigation path when there is one, then selectedTitle, then
            // the fixed "Diagnosis Pathologies".
            MainFragment2.currentPath = MainFragment2.peekPath();
            if (MainFragment2.currentPath != null) {
                getActivity().setTitle(MainFragment2.currentPath);
            } else {
                String newTitle;
                newTitle = MainFragment2.selectedTitle == null ? "Diagnosis Pathologies" : MainFragment2.selectedTitle;
                getActivity().setTitle(newTitle);
            }

            // A resume right after the app was backgrounded keeps the current cursor rather than
            // reloading. The flag is consumed so the next resume reloads normally.
            if (!returnedFromBackground) {
                if (!loading) {
                    reloadLoader();
                }
            }
            else {
                returnedFromBackground = false;
            }
        } catch (SQLException except) {
            DatabaseHelper.logSqlException(except);
        } catch (Exception except) {
            String logMessage = except.getMessage();

            if (logMessage == null) {
                logMessage = except.toString() + "\n" + Log.getStackTraceString(except);
            }

            Crashlytics.getInstance().core.setString("myVariable", logMessage);
            Crashlytics.getInstance().core.logException(except);
        }
    }

    /**
     * Resets the shared defaultSection to -1 and clears primaryTitle so the next screen does not
     * inherit this list's section. It then closes the adapter's cursor and the database and
     * unbinds drawables under the root view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //noinspection TryWithIdenticalCatches
        try {
            MainFragment2.defaultSection = -1;
            MainFragment2.primaryTitle = null;
        } catch (SQLException except) {
            DatabaseHelper.logSqlException(except);
        }

        if (adapter != null) {
            if (adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
        }

        closeDatabase();

        try {
            com.drasalin.tcmaid.misc.AppUtils.unbindDrawables(rootView.findViewById(R.id.RootView));
        } catch (Exception except) {
            except.printStackTrace();
        }

        System.gc();
    }

    /**
     * Opens the detail screen for the tapped row. The id is cast to int and embedded in
     * primaryTitle, e.g. id 42 gives "main.zangfupathology._id=42", which is also stored under
     * "sidiag8" in the "primarykeys" preferences.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        long thisClickTime = System.currentTimeMillis();
        long clickDelta = thisClickTime - lastClickTime;
        // lastClickTime is updated even for ignored clicks. Example: taps at 1000 ms and 1500 ms
        // differ by 500, so the second is dropped; a steady run of taps less than 750 ms apart
        // keeps being dropped.
        lastClickTime = thisClickTime;

        // ignore clicks within 750 ms of each other
        if (clickDelta < 750) {
            return;
        }

        if (!(position >= 0)) {
            return;
        }

        // The scroll position is captured only when the save-scroll setting is on.
        if (saveScroll) {
            listPosition = parent.getFirstVisiblePosition();
        }

        // Add current navigation path.
        String path = MainFragment2.peekPath();
        MainFragment2.navigationStack.addFirst(path);

        Log.d("DL:onListItemClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));
        MainFragment2.primaryTitle = "main.zangfupathology._id=" + Integer.toString((int) id);
        MainFragment2.recordId = (int) id;
        MainFragment2.selectedSection = position;
        SharedPreferences.Editor editor = getActivity().getSharedPreferences(
                "primarykeys", Context.MODE_PRIVATE).edit();
        editor.putString("sidiag8", MainFragment2.primaryTitle);
        editor.apply();

        // Selection arguments are pushed and the database closed before the fragment swap,
        // matching openAddScreen, so the return path can pop them and reopen.
        SelectionStackHelper.pushSelectionArguments(Integer.MIN_VALUE + 8);
        closeDatabase();
        ItemListFragment fragment = new ItemListFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.base_layout, fragment, "DiagnosisDetail");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Runs rawCheckSql and walks every row. It logs the count, column count and each id and
     * pathology only when AppUtils.debugSql is on. The cursor is closed in finally whether or not
     * the query fails.
     */
    private void runRawCheck() {
        SQLiteCursor cursor = null;

        try {
            cursor = (SQLiteCursor) database.rawQuery(rawCheckSql, null);

            int count = cursor.getCount();

            if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                Log.d("DL:doRawCheck()", "query count = " + Integer.toString(count));
                Log.d("DL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) +
                                "' ");
            }

            if (cursor.moveToFirst()) {
                do {
                    String pathology = cursor.getString(1);
                    int id = cursor.getInt(0);

                    if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                        Log.d("DL:doRawCheck()", Integer.toString(id) + " - " + pathology);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLException except) {
            DatabaseHelper.logSqlException(except);
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
    }

    /**
     * Closes the database through the shared DatabaseManager. SQL errors are logged. Other
     * exceptions null the database field, so later code must reopen before querying.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException except) {
            DatabaseHelper.logSqlException(except);
        } catch (Exception except) {
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Opens the shared database and loads a fresh AppSettings from it. When the open fails, the
     * user is told to restart and repository is left as it was.
     */
    private void openDatabase() {
        //noinspection TryWithIdenticalCatches
        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            repository = new AppSettings();
            repository.load(database);
        }
        catch (SQLException except) {
            MessageDialog dialog = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
            dialog.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * The menu is cleared first so items from an earlier inflation do not stack up. Sections 0 and
     * 4 get the sort and add menu. On the advanced result screens the refresh item is hidden when
     * resultCount is 0, since there is nothing to sort.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);

        if ((MainFragment2.defaultSection == 0) || (MainFragment2.defaultSection == 4))
        {
            inflater.inflate(R.menu.lang_add_menu, menu);

            boolean usesTraditionalExplanations = getActivity().getTitle().toString().contains("Results for Patterns by Internal Organs");
            boolean usesFourLevels = getActivity().getTitle().toString().contains("Results for Four Levels");
            boolean usesResidualPathogenicFactor = getActivity().getTitle().toString().contains("Results for Residual Pathogenic");
            boolean isAdvancedWithAnswers = usesTraditionalExplanations || usesFourLevels || usesResidualPathogenicFactor;
            if (isAdvancedWithAnswers) {
                if (resultCount == 0) {
                    menu.findItem(R.id.menu_refresh).setEnabled(falseFlag);
                    menu.findItem(R.id.menu_refresh).setVisible(falseFlag);
                }
            }
        }
        else if (((MainFragment2.defaultSection == 1) || (MainFragment2.defaultSection == 3))
                && (MainFragment2.favoritesShown) && (resultCount > 0))
        {
            inflater.inflate(R.menu.lang_add_menu, menu);
        } else {
            inflater.inflate(R.menu.add_menu, menu);

            if (MainFragment2.addMenuDisabled)
            {
                menu.findItem(R.id.menu_add).setEnabled(falseFlag);
                menu.findItem(R.id.menu_add).setVisible(falseFlag);
            }
            else if (MainFragment2.searchEnabled) {
                menu.findItem(R.id.menu_add).setEnabled(falseFlag);
                menu.findItem(R.id.menu_add).setVisible(falseFlag);
                menu.findItem(R.id.search).setEnabled(falseFlag);
                menu.findItem(R.id.search).setVisible(falseFlag);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                showDisplayOptions();
                return true;
            case R.id.menu_add:
                openAddScreen();
                return true;
            case R.id.search:
                showSearchDialog();
                return true;
            // jump_home pops every back stack entry, because a null name with
            // POP_BACK_STACK_INCLUSIVE means all entries. The home button finishes the activity
            // once; exiting stops a second tap from repeating markReturnHome.
            case R.id.jump_home:
                popBackStack();
                return true;
            case android.R.id.home:
                if (!exiting) {
                    exiting = true;
                    markReturnHome();
                    getActivity().finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void popBackStack() {
        //noinspection deprecation
        getFragmentManager().popBackStack((String) null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * pendingRefresh makes onResume drop the front navigation path and reprocess selections. The
     * selection arguments pushed on the way in are popped here.
     */
    private void markReturnHome() {
        MainFragment2.pendingRefresh = trueFlag;
        SelectionStackHelper.popSelectionArguments(Integer.MIN_VALUE + 8);
    }

    /**
     * Creates a fresh adapter with no cursor, then restarts the loader for the current section.
     * Loader ids are 23 for sections 0, 4 and any other value, 24 for section 1 and 25 for section
     * 3. restartLoader discards any earlier loader with that id and calls onCreateLoader again;
     * forceLoad starts loading at once.
     */
    private void initAdapterAndLoader() {
        int id;

        projection = new String[] {idColumn, labelColumn};

        String[] from = {idColumn, labelColumn};
        int[] to = {R.id.text0, R.id.text1};

        adapter = new AlphabetCursorAdapter(
                getActivity(),
                R.layout.list_row,
                null,
                from,
                to,
                pathologyColumn,
                showCounts,
                database);

        listView.setAdapter(adapter);

        // loader id depends on the current section
        switch (MainFragment2.defaultSection) {
            case 0:
                id = 23;
                break;
            case 1:
                id = 24;
                break;
            case 3:
                id = 25;
                break;
            default:
                id = 23;
                break;
        }

        loading = trueFlag;
        LoaderManager.getInstance(getActivity()).restartLoader(id, null, loaderCallbacks).forceLoad();
    }

    /**
     * When the adapter still holds a cursor that has been closed, e.g. after onDestroy or onPause,
     * a fresh adapter is needed. Otherwise the existing adapter is reattached and only the loader
     * is restarted, using the same id mapping as initAdapterAndLoader.
     */
    private void reloadLoader() {
        if ((adapter.getCursor() != null) && adapter.getCursor().isClosed()) {
            initAdapterAndLoader();
        } else {
            listView.setAdapter(adapter);

            int id;

            switch (MainFragment2.defaultSection) {
                case 0:
                    id = 23;
                    break;
                case 1:
                    id = 24;
                    break;
                case 3:
                    id = 25;
                    break;
                default:
                    id = 23;
                    break;
            }

            loading = trueFlag;
            LoaderManager.getInstance(getActivity()).restartLoader(id, null, loaderCallbacks).forceLoad();
        }
    }

    /**
     * Fills the table read by the CursorLoader before returning it. This runs synchronously in the
     * caller, so the rows are in place before the loader queries
     * ZangfuPathologyQueries.tableContentUri.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        MainFragment2.primaryTitle = "pathtype=?";

        // The clear, insert and duplicate-delete steps run as one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the table back to its
        // previous contents instead of leaving it half filled.
        database.beginTransaction();
        try {
            if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                Log.d("DL:createCursor()", "Inserting into t_zangfupathology");
            }

            // Section 99 with no query yet uses the union query. Otherwise the query for the
            // current section is copied into herbName, so herbName always holds the SQL last used
            // to fill the table, and the default case reuses it as is.
            if ((MainFragment2.herbName == null) && (MainFragment2.defaultSection == 99)) {
                if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                    Log.d("DL:getAllSql", ZangfuPathologyQueries.getUnionQuery());
                }
                if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                    Log.d("DL:getListTempInsert", ZangfuPathologyQueries.buildInsertPrefix(ZangfuPathologyQueries.getUnionQuery()));
                }

                MainFragment2.herbName = ZangfuPathologyQueries.getUnionQuery();

                database.execSQL(ZangfuPathologyQueries.clearTempTable());
                database.execSQL(ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbName));
                database.execSQL(ZangfuPathologyQueries.deleteDuplicateRows());
            } else {
                switch (MainFragment2.defaultSection) {
                    case 1:
                        if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                            Log.d("DL:getAllSql", MainFragment2.herbLatin);
                        }
                        if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                            Log.d("DL:getListTempInsert", ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbLatin));
                        }

                        database.execSQL(ZangfuPathologyQueries.clearTempTable());
                        database.execSQL(ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbLatin));
                        database.execSQL(ZangfuPathologyQueries.deleteDuplicateRows());

                        MainFragment2.herbName = MainFragment2.herbLatin;
                        break;
                    case 3:
                        if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                            Log.d("DL:getAllSql", MainFragment2.herbCategory);
                        }
                        if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                            Log.d("DL:getListTempInsert", ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbCategory));
                        }

                        database.execSQL(ZangfuPathologyQueries.clearTempTable());
                        database.execSQL(ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbCategory));
                        database.execSQL(ZangfuPathologyQueries.deleteDuplicateRows());

                        MainFragment2.herbName = MainFragment2.herbCategory;
                        break;
                    case 0:
                    case 4:
                        if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                            Log.d("DL:getAllSql", MainFragment2.herbPinyin);
                        }
                        if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                            Log.d("DL:getListTempInsert", ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbPinyin));
                        }

                        database.execSQL(ZangfuPathologyQueries.clearTempTable());
                        database.execSQL(ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbPinyin));
                        database.execSQL(ZangfuPathologyQueries.deleteDuplicateRows());

                        MainFragment2.herbName = MainFragment2.herbPinyin;
                        break;
                    default:
                        if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                            Log.d("DL:getAllSql", MainFragment2.herbName);
                        }
                        if (com.drasalin.tcmaid.misc.AppUtils.debugSql) {
                            Log.d("DL:getListTempInsert", ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbName));
                        }

                        database.execSQL(ZangfuPathologyQueries.clearTempTable());
                        database.execSQL(ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbName));
                        database.execSQL(ZangfuPathologyQueries.deleteDuplicateRows());
                        break;
                }
            }
            database.setTransactionSuccessful();
        } catch (SQLException except) {
            DatabaseHelper.logSqlException(except);
        } catch (Exception except) {
            Log.e("Dx.onCreateLoader", except.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }

        selection = null;
        selectionArgs = null;

        // hasSelection decides from primaryTitle, its arguments and the query whether an id
        // selection applies. When it does, selection becomes the id column name; selectionArgs
        // stays null.
        if (MainFragment2.primaryTitle != null) {
            if (com.drasalin.tcmaid.misc.AppUtils.hasSelection(MainFragment2.primaryTitle, MainFragment2.primaryTitles, MainFragment2.herbName)) {
                MainFragment2.primaryTitle = idColumn;
                selection = idColumn;
            }
        }

        Boolean isAZ = falseFlag;

        // In section 1, the unsorted setting drops ORDER BY entirely, so rows come back in table
        // order.
        if (MainFragment2.defaultSection == 1) {
            isAZ = repository.isUnsorted();
        }

        if ((MainFragment2.defaultSection == 1) && (isAZ)) {
            orderBy = null;
        }

        return new CursorLoader(getActivity(),
                ZangfuPathologyQueries.tableContentUri,
                projection, selection, selectionArgs, orderBy);
    }

    /**
     * Collects every loaded id into MainFragment2.herbIds. When section 0 or 4 has exactly one
     * selection, it also builds an id filter that applyFilter reuses. Example: ids 3, 7 and 9 give
     * selectedCode ".zangfupathology._id IN (3,7,9) ". An empty cursor leaves selectedCode "", so
     * the next rebuild lists everything.
     */
    public void displayCursor(Loader<Cursor> loader, Cursor cursor) {
        if ((cursor != null) && (!cursor.isClosed())) {
            //noinspection AutoBoxing,AutoUnboxing
            Boolean firstRecord = trueFlag;

            try {
                int count = cursor.getCount();

                if (AppUtils.debugLoad) {
                    Log.d("onLoadFinished", "query count = " + Integer.toString(count));
                }

                MainFragment2.herbIds = new ArrayList<Integer>();
                MainFragment2.selectedCode = "";
                if (cursor.moveToFirst()) {
                    String identifierList = "";
                    do {
                        int id = cursor.getInt(0);
                        MainFragment2.herbIds.add(id);

                        if (((MainFragment2.defaultSection == 4) || (MainFragment2.defaultSection ==  0)) && (MainFragment2.selectionCount == 1)) {
                            if (firstRecord) {
                                firstRecord = falseFlag;
                                identifierList = String.format(Locale.US, "%d", id);
                            } else {
                                identifierList = String.format(Locale.US, "%s,%d", identifierList, id);
                            }
                        }
                    } while (cursor.moveToNext());

                    if (((MainFragment2.defaultSection == 4) || (MainFragment2.defaultSection ==  0)) && (MainFragment2.selectionCount == 1)) {
                        MainFragment2.selectedCode = String.format(Locale.getDefault(), ".zangfupathology._id IN (%s) ", identifierList);
                    }
                }
            } catch (SQLException except) {
                DatabaseHelper.logSqlException(except);
            }

            // swapCursor does not close the previous cursor, which stays owned by the loader.
            // loading is cleared here so the next reload can start. The saved list state is
            // reapplied and the selection restore is posted 200 ms later, after the list has laid
            // out the new rows.
            try {
                adapter.swapCursor(cursor);
                loading = falseFlag;

                listView.invalidate();
                if (listState != null) {
                    listView.onRestoreInstanceState(listState);
                }

                listView.postDelayed(new RestoreSelectionRunnable6(this), 200L);
            } catch (IllegalStateException except) {
                except.printStackTrace();
            }
        }
    }

    /**
     * The adapter must let go of the cursor before the loader closes it, and loading is cleared so
     * later reloads are not blocked.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
        loading = falseFlag;
    }

    /**
     * Records this fragment in activeInstance and adds the search dialog. commitAllowingStateLoss
     * lets the transaction commit even after the activity's state was saved, where commit would
     * throw.
     */
    public void showSearchDialog() {
        activeInstance = this;
        SearchDialogFragment newFragment = SearchDialogFragment.newInstance("Search", "Enter search phrase then click on Search.");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(newFragment, "dialog").commitAllowingStateLoss();
    }

    /**
     * An empty string shows the category alert. While a search is already running (isSearching
     * true), further calls are ignored. Otherwise the text is cleaned into the shared searchText,
     * and a valid string starts a SearchTask with it while an invalid one shows an alert and
     * clears isSearching so the user can retry.
     */
    public void search(String searchString) {
        AlertDialog alert;

        if (searchString.length() > 0) {
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = trueFlag;
                MainFragment2.searchText = com.drasalin.tcmaid.misc.AppUtils.cleanSearchString(searchString);

                if (com.drasalin.tcmaid.misc.AppUtils.isValidSearchString(MainFragment2.searchText)) {
                    SearchTask task = new SearchTask(this, this);
                    //noinspection unchecked
                    task.execute(MainFragment2.searchText);
                } else {
                    alert = new AlertDialog.Builder(getActivity()).create();
                    alert.setTitle("Attention:");
                    alert.setCanceledOnTouchOutside(false);
                    alert.setCancelable(false);
                    alert.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new IgnoreClickListener2(this));
                    alert.show();

                    MainFragment2.isSearching = falseFlag;
                }
            }

        } else {
            alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.setMessage(getActivity().getString(R.string.search_category));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DismissClickListener3(this));
            alert.show();
        }
    }

    public void onSearchDone() {
    }
}
