/*
 * Shows auricular points in a list. onCreateLoader rebuilds the t_auricular table from the query
 * string in MainFragment2.lastFormulaName, then returns a CursorLoader over that table sorted by
 * point, and displayCursor puts the cursor into the adapter. Most state is shared through static
 * fields of MainFragment2 (navigation stack, search text, favorites and refresh flags) and a
 * selection stack in SelectionStackHelper. The database opens in onActivityCreated and closes in
 * onPause, in onDestroy, and before switching to the detail or add screen. rebuildQuery (from the
 * language dialog) and search (from the search dialog) change the query, and the loading flag
 * stops rebuildQuery and onResume from starting a second load while one is running.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.dialogs.AuricularAddFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.ui.AuricularDetailFragment;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Auricular List Fragment
 */
public class AuricularLinearFragment extends Fragment implements AdapterView.OnItemClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks {
    // Read by its search task (SearchTask14): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchType = true;
    boolean searching;
    androidx.fragment.app.Fragment resultsFragment;
    // This is the Adapter being used to display the list's data.
    private AlphabetCursorAdapter7 cursorAdapter;
    // Current instance, used by the dialogs
    static AuricularLinearFragment currentFragment;
    // Database
    private SQLiteDatabase database;
    /**
     * Settings object that openDatabase creates and loads on each successful open; loadSettings
     * reconnects when it is still null.
     */
    AppSettings queryHelper;
    // Local List View for this Fragment
    ListView listView;  // Filtered
    // Layout stuff
    View rootView;
    // Projection
    private String[] projection;
    // constants
    private final String tableName = "t_auricular";
    /**
     * These names must match the columns of the rebuilt t_auricular table, because the projection
     * and the sort order are built from them.
     */
    private final String idColumn = "_id";
    private final String pointColumn = "point";
    /**
     * Sorting and searching both use the point column, so the list is alphabetical by point name.
     */
    private final String sortColumn = pointColumn;
    private final String searchColumn = pointColumn;
    /**
     * A null selection and null arguments make the loader return every row of the rebuilt table;
     * onCreateLoader fills them only in its special search case.
     */
    private String selectionColumn;
    private String[] selectionArgs;
    /**
     * When true, onCreateView runs rawCheck, which only reads the auricular table and logs its
     * rows under the debugList flag.
     */
    boolean rawCheckPending;
    private static String rawCheckQuery = "SELECT _id, point FROM auricular";
    /**
     * Starts at 0, so the first click always passes the 750 ms guard in onItemClick, because the
     * current time minus 0 is far larger.
     */
    private long lastItemClickTime;
    /**
     * enabled and disabled stand for true and false in the flags below.
     */
    final boolean enabled = true;
    final boolean disabled = !enabled;
    /**
     * Parcelled ListView state from onSaveInstanceState; displayCursor restores it once a cursor
     * arrives.
     */
    private Parcelable listState = null;
    /**
     * First visible row and its pixel offset, saved with the instance state and read back by
     * restoreState.
     */
    int listPosition = 0;
    int itemTop = 0;
    // settings
    private boolean includeAll = disabled;
    /**
     * Language id mapped by AppSettings.languageIdFor; a value above 0 is one condition for
     * showing the language menu.
     */
    private int languageId = 0;
    private boolean showLocal = disabled;
    /**
     * When false, onItemClick leaves listPosition as it is instead of recording the first visible
     * row.
     */
    private boolean saveScrollPosition = disabled;
    // Loading Indicator
    private boolean loading = disabled;
    // Back....
    private boolean exiting = false;
    /**
     * Set in onResume when the splash timer is still running, so that this single resume skips
     * refreshCursor; it is cleared again on the next resume.
     */
    private boolean returnedFromBackground = false;

    /* Add filter fragment */
    Fragment childFragment = null;

    /**
     * Set to this fragment in onActivityCreated before initAdapter runs, since restartLoader needs
     * a non-null callback.
     */
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        // The raw callback passes the data on as a Cursor, which is the type the loader from
        // onCreateLoader produces.
        displayCursor(loader, (Cursor) data);
    }

    /**
     * onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No setup here; the views are built in onCreateView and the database and loader in
        // onActivityCreated.
        super.onCreate(savedInstanceState);

    }

    /**
     * onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Restore temp parms first
        if (savedInstanceState != null) {
            // Temporary parameters are restored before any view work, and restoreState reads them
            // again later in onActivityCreated.
            AppUtils.restoreTempParams(savedInstanceState, 1);
        }
        try {
            // The orientation is forced only once MainFragment2 reports the data as ready.
            if (MainFragment2.isDataReady) {
                //
                // UI Orientation testing here
                //
                
                int appOrientation = AppUtils.getOrientationSetting(getActivity(), 1);
                // Setting 1 locks portrait and 9 locks reverse portrait; any other value leaves
                // the activity's orientation unchanged.
                if (appOrientation == 1) {
                	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (appOrientation == 9) {
                	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                
            }
            //
            // Display this
            //
            rootView = inflater.inflate(R.layout.list_content_with_empty_view_w_language_local, container, false);
            listView = (ListView) rootView.findViewById(R.id.listview_local);
            // This fragment handles row taps through onItemClick, which opens the detail screen.
            listView.setOnItemClickListener(this);

            //
            // Debugging
            //
            if (rawCheckPending) {
                // rawCheck uses the database field, which openDatabase first sets in
                // onActivityCreated after this method.
                rawCheck();
            }

            //
            // Show nothing to display
            //

            TextView emptyText = (TextView) rootView.findViewById(R.id.empty);
            // The empty view appears only while the adapter has no rows, for example when a search
            // or filter returns nothing.
            emptyText.setText("< No Entries For This Category >");

            listView.setDivider(null);

            // Single choice mode lets one row stay marked as selected.
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

            listView.setFastScrollEnabled(true);

            listView.setEmptyView(emptyText);

            //
            // End ListView Code here
            //

        } catch (Exception E) {

            // Report to Crashlytics
            Crashlytics.getInstance().core.setString("myVariable", E.getLocalizedMessage());
            // The localized message is attached as a custom key before the exception itself is
            // logged, so both reach the same crash report.
            Crashlytics.getInstance().core.logException(E);

            // The dialog cannot be cancelled or dismissed by an outside touch, so the user can
            // leave only through the OK button and its ActivityFinishClickListener.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ActivityFinishClickListener(this));
            alertDialog.show();

        }
        // If inflation itself threw, this returns whatever rootView held before, which is null on
        // first creation.
        return rootView;
    }

    /**
     * onActivityCreated
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: restore the saved state, open the database, load the settings that
        // need it, set the callbacks, then build the adapter that uses both.
        super.onActivityCreated(savedInstanceState);
        // Restore temp parms first
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        // Open Database
        openDatabase();
        // Load settings
        loadSettings();
        //
        loaderCallbacks = this;
        // Initialize cursor and adapter unless a refresh is pending
        if (!MainFragment2.pendingRefresh) {
            // When a refresh is pending, the adapter is not built here; onResume clears the flag,
            // and its refreshCursor call builds the adapter because cursorAdapter is still null.
            initAdapter();
        }
    }

    /**
     * Load settings
     */
    private void loadSettings() {
        // Check DB
        if (queryHelper == null) {
            closeDatabase();
            // Closes and reopens to get a new database handle and a loaded settings object before
            // any setting is read.
            openDatabase();
        }
        // Get settings
        languageId = AppSettings.languageIdFor(queryHelper.getLanguage());
        // These three settings decide which rows the queries include, whether the adapter shows
        // local data, and whether taps record the scroll position.
        includeAll = queryHelper.getIncludeAll();
        showLocal = queryHelper.getShowLocal();
        saveScrollPosition = queryHelper.getSaveScrollPosition();
    }

    /**
     * Open Add Screen
     */
    protected void openAddScreen() {
        // Save selection
        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("primarykeys",
                FragmentActivity.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        // The last search text is stored under the siaur5 key in the primarykeys preferences, the
        // same key onItemClick writes. The current path is then pushed on the navigation stack,
        // the selection is saved, and the database is closed before the add screen replaces this
        // fragment on the back stack.
        myEditor.putString("siaur5", MainFragment2.lastSearchText);
        //
        myEditor.apply();
        // Add button clicked, add title to stack
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        // Save list pointer
        SelectionStackHelper.pushSelectionArguments(-2147483641);
        // Close DB
        closeDatabase();
        // Switch Fragment
        getFragmentManager().beginTransaction().replace(R.id.base_layout, new AuricularAddFragment(), "AuricularAdd").addToBackStack(null)
                .commit();
    }

    /**
     * Language Dialog
     */
    protected void showLanguageDialog() {
        // Any language dialog already showing is removed in the same transaction that shows the
        // new one, so only one such dialog exists at a time.
        final FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }

        // The static reference lets the dialog call back into rebuildQuery on this instance.
        currentFragment = this;

        // Create and show the dialog.
        int current = (MainFragment2.favoritesShown ? languageId : 0);
        // The dialog's starting language is languageId only while favorites are shown, and 0
        // otherwise.
        FavoritesFilterDialogFragment newFragment = FavoritesFilterDialogFragment.newInstance("Display ...", current, includeAll);
        newFragment.show(ft, "language");
    }

    /**
     * Calls from Language Dialog
     *
     * @param languageId 0 toggles the include-all setting
     */
    public void rebuildQuery(int languageId) {
        /*
         * Rebuild the query here
         */
        boolean searchMode = getActivity().getTitle().toString().contains("Results for Auricular");
        // Toggle settings only when called from OK from Language dialog
        if (languageId == 0) {
            // The parameter hides the field of the same name: the languageId field is left alone,
            // and only a 0 argument flips includeAll before it is saved to the database.
            includeAll = !includeAll;
        }
        // Toggle
        queryHelper.setIncludeAll(includeAll, database);

        // Search mode is taken from the activity title, which must contain "Results for Auricular"
        // for the search query to be rebuilt instead of the default one.
        if (searchMode) {
            // Save
            int pathIndexSave = MainFragment2.andMode;
            // andMode and wholeWordsChecked are saved here and written back after the query is
            // built, because the block below may overwrite both globals.
            boolean wholeWordsBySave = MainFragment2.wholeWordsChecked;
            // Set the column for building select
            if (MainFragment2.pathIndex != -1) {
                // A stored pathIndex other than -1 makes the rebuild use the mode and the
                // whole-words choice of the earlier search in place of the current ones.
                MainFragment2.andMode = MainFragment2.pathIndex;
                // Use stored value
                MainFragment2.wholeWordsChecked = MainFragment2.savedWholeWordsChecked;
            }
            // Create selected columns buffer
            MainFragment2.buildSelection(queryHelper.getSearchColumns(),
                    AuricularQueries.getMainColumnPaths(),
                    AuricularQueries.getUserColumnPaths(),
                    AuricularQueries.getColumnFlags(), database);

            // Nothing is rebuilt unless both the main and the user column lists are non-empty;
            // otherwise lastFormulaName keeps its old query. andMode 2 builds a search query with
            // extra point options, and every other mode builds a where-clause query with the same
            // text against both column lists.
            if ((MainFragment2.selectedNames2.length() > 0)
                    && (MainFragment2.selectedLabels.length() > 0)) {
                /* Where Clause OR Point Options */
                if (MainFragment2.andMode == 2) {
                    // Handle point/keyword searches
                    String pointOptions = "";
                    // Point category options are added only when the point category column is
                    // among the selected columns; the search text is split on commas and each
                    // piece is tested on its own.
                    if (MainFragment2.selectedNames2.contains("main.auricular.pointcat")) {
                        String[] keysStr = MainFragment2.searchText.split(",");
                        for (String key : keysStr) {
                            key = key.trim(); // Get rid of spaces.
                            // Empty pieces are skipped, so "nada,,acacd" gives just two keys.
                            if ((key == null) || (key.length() == 0)) {
                                continue;
                            }
                            // Duplicate a quote in the search too
                            if (key.contains("'") && (!key.contains("''"))) {
                                // Single quotes are doubled for SQL, so "it's" becomes "it''s". A
                                // key that already has a doubled quote is left exactly as it is.
                                key = key.replaceAll("'", "''");
                            }
                            // Both sides are lowercased and matched as substrings, so a key such
                            // as "nada weight loss" adds two clauses.
                            String formattedKey = key.toLowerCase();
                            if (formattedKey.contains("ACACD".toLowerCase())) {
                                // Each match wraps the earlier text: after "nada" and then "weight
                                // loss", pointOptions holds "  OR main.auricular.nada = 1 OR
                                // main.auricular.weightloss = 1". It always starts with an OR,
                                // ready to be appended by buildSearchClause.
                                pointOptions = String
                                        .format(Locale.getDefault(),
                                                " %s OR main.auricular.acacd = 1",
                                                pointOptions);
                            }
                            if (formattedKey.contains("Battlefield"
                                    .toLowerCase())) {
                                pointOptions = String
                                        .format(Locale.getDefault(),
                                                " %s OR main.auricular.battlefield = 1",
                                                pointOptions);
                            }
                            if (formattedKey.contains("NADA".toLowerCase())) {
                                pointOptions = String
                                        .format(Locale.getDefault(),
                                                " %s OR main.auricular.nada = 1",
                                                pointOptions);
                            }
                            // A label of two words matches only when the key contains those words
                            // with a single space between them.
                            if (formattedKey.contains("Stop Smoking"
                                    .toLowerCase())) {
                                pointOptions = String
                                        .format(Locale.getDefault(),
                                                " %s OR main.auricular.stopsmoking = 1",
                                                pointOptions);
                            }
                            if (formattedKey.contains("Weight Loss"
                                    .toLowerCase())) {
                                pointOptions = String
                                        .format(Locale.getDefault(),
                                                " %s OR main.auricular.weightloss = 1",
                                                pointOptions);
                            }
                        } // for each
                    } // if pointcat

                    // Generate queries using the lookup method.
                    MainFragment2.lastFormulaName = AuricularQueries.buildSearchQuery(
                            MainFragment2.buildSelectColumns(
                                    MainFragment2.selectedNames2, "mXyz"),
                            MainFragment2.buildSearchClause(
                                    MainFragment2.searchText, "mXyz",
                                    MainFragment2.wholeWordsChecked,
                                    pointOptions),
                            MainFragment2.buildSelectColumns(
                                    MainFragment2.selectedLabels, "uXyz"),
                            MainFragment2.buildSearchClause(
                                    MainFragment2.searchText, "uXyz",
                                    MainFragment2.wholeWordsChecked, ""),
                            database, queryHelper);
                } else {
                    // Generate queries using the lookup method.
                    MainFragment2.lastFormulaName = AuricularQueries.buildWhereQuery(
                            MainFragment2.buildWhereClause(
                                    MainFragment2.searchText,
                                    MainFragment2.selectedNames2,
                                    MainFragment2.selectedChecks,
                                    MainFragment2.wholeWordsChecked,
                                    MainFragment2.filterTung),
                            MainFragment2.buildWhereClause(
                                    MainFragment2.searchText,
                                    MainFragment2.selectedLabels,
                                    MainFragment2.selectedChecks,
                                    MainFragment2.wholeWordsChecked,
                                    MainFragment2.filterTung), database,
                            queryHelper);
                }

                if (AppUtils.debugSearch) {
                    // The final SQL is logged only when search debugging is on.
                    Log.d("HL:Search Auricular - ", MainFragment2.lastFormulaName);
                }
            }
            // Reset
            MainFragment2.andMode = pathIndexSave;
            // Both globals are restored whether or not a new query was built above.
            MainFragment2.wholeWordsChecked = wholeWordsBySave;
        } else {
            // Create default query
            if ((MainFragment2.selectedName != null)
                    && (MainFragment2.selectedName.length() > 0)) {
                // Outside search mode, a non-empty selectedName picks the named query, and
                // anything else falls back to the default query built from the database and the
                // settings.
                MainFragment2.lastFormulaName = AuricularQueries.buildNamedQuery(MainFragment2.selectedName);
            } else {
                MainFragment2.lastFormulaName = AuricularQueries.buildDefaultQuery(database, queryHelper);
            }
        } // if search

        // The new query is written into the top entry of the selection stack under the same fixed
        // key that every SelectionStackHelper call in this class uses.
        SelectionStackHelper.updateTopSelectionArguments(-2147483641);

        // Request Action
        MainFragment2.lastRequestCode = 1;
        // Redo the loader
        SelectionStackHelper.processTopSelectionArguments(-2147483641);
        //
        if (!loading) {
            // While a load is running, no new one is started here.
            refreshCursor();
        }
    }

    /**
     * onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        //
        try {
            // Save scroll position
            if (listView != null) {
                // Three values are saved: the ListView's own state, the first visible row, and
                // that row's pixel offset.
                listState = listView.onSaveInstanceState();
                savedInstanceState.putParcelable("listState", listState);
                //
                listPosition = listView.getFirstVisiblePosition();
                savedInstanceState.putInt("listPosition", listPosition);
                //
                View v = listView.getChildAt(0);
                // The offset of the first child is taken, or 0 when no rows are drawn.
                itemTop = (v == null) ? 0 : v.getTop();
                savedInstanceState.putInt("itemPosition", itemTop);
            }
        } catch (Exception E) {
        }
    }

    /**
     * restoreState(Bundle)
     */
    private void restoreState(Bundle savedState) {
        // Restore temp parms first
        AppUtils.restoreTempParams(savedState, 1);
        // The caller already checks for null, so this test only matters for other callers.
        if (savedState != null) {
            listState = savedState.getParcelable("listState");
            listPosition = savedState.getInt("listPosition");
            itemTop = savedState.getInt("itemPosition");
            // Keys missing from the bundle give 0, null or false through Bundle's defaults, which
            // clears these MainFragment2 globals.
            MainFragment2.pointIndex = savedState.getInt("siaur10");
            MainFragment2.favoritesTitle = savedState.getString("siaur15");
            MainFragment2.lastFormulaName = savedState.getString("siaur6");
            MainFragment2.lastSearchText = savedState.getString("siaur5");
            MainFragment2.searchResults = savedState.getStringArray("siaur5a");
            MainFragment2.showFavoritesOnly = savedState.getBoolean("siaur4");
        }
    }

    /**
     * onConfigurationChanged(final Configuration)
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Default code
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        // The splash timer is started on every pause; onResume reads FragmentBaseClass.timerActive
        // to tell a return from the background from a plain resume.
        super.onPause();
        // Check if we are in background
        FragmentBaseClass.startSplashTimer();
        // Close DB
        closeDatabase();
    }

    /**
     * onStop
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * onResume
     */
    @Override
    public void onResume() {
        // The order is: check for a return from the background, cancel the timer, turn on the
        // menu, handle a requested restart, handle a pending refresh, set the title, then reload.
        super.onResume();
        // Check if we back from background
        if (FragmentBaseClass.timerActive) {
            // Set return flag to prevent queries into DB
            returnedFromBackground = true;
            //
            Log.d("ForeBackCheck", "Returned from background");
        }
        // Reset the background flag
        FragmentBaseClass.cancelSplashTimer();
        //
        setHasOptionsMenu(true);
        // Restart the activity when requested
        if (MainFragment2.restartRequested) {
            // The activity is relaunched with its own intent and then finished; the flag is
            // cleared so the next resume does not restart again.
            startActivity(getActivity().getIntent());
            getActivity().finish();
            MainFragment2.restartRequested = false;
        }

        try {
            // Special Case Check
            if (MainFragment2.pendingRefresh) {
                //
                MainFragment2.pendingRefresh = disabled;
                //
                if (MainFragment2.navigationStack.size() > 0) {
                    // A pending refresh comes from requestExit; the top navigation entry is
                    // dropped and the search text cleared, so onCreateLoader skips its
                    // id-selection case and the full list loads.
                    MainFragment2.navigationStack.removeFirst();
                }
                //
                MainFragment2.lastSearchText = null;
                //
                selectionColumn = null;
                selectionArgs = null;
                //
                if (AppUtils.refreshOnReturn) {
                    // Request Action
                    MainFragment2.lastRequestCode = 1;
                    // Redo the loader
                    SelectionStackHelper.processTopSelectionArguments(-2147483641);
                    //
                    if (AppUtils.debugResume) {
                        // The reused query is logged only when resume debugging is on.
                        Log.d("AL:onResume()", MainFragment2.lastFormulaName);
                    }

                }
            }

            //
            String tempTitle = "All Auricular";
            // With favorites only, the fallback title becomes favoritesTitle, but a non-null path
            // from peekPath still wins on the next lines.
            if (MainFragment2.showFavoritesOnly) {
                tempTitle = MainFragment2.favoritesTitle;
                MainFragment2.currentTitle = null;
            }
            // Set Title only when needed
            MainFragment2.currentTitle = MainFragment2.peekPath();
            if (MainFragment2.currentTitle != null) {
                getActivity().setTitle(MainFragment2.currentTitle);
            } else {
                getActivity().setTitle(tempTitle);
            }
            // Initial Query on return from Add Screen, Search Screen
            if (!returnedFromBackground) {
                // The list is reloaded on return from the add or search screens, but not right
                // after a return from the background, and never while a load is running.
                if (!loading) {
                    refreshCursor();
                }

            } else {
                // Clear return flag to prevent queries into DB
                returnedFromBackground = false;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                // Some exceptions have no message, so the string form and the stack trace are
                // logged instead.
                message = e.toString() + "\n" + Log.getStackTraceString(e);
            }
            Log.e("AL:onResume()", message);
        }
    }

    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static search text, favorites flag and add-menu flag are reset so that the next list
        // does not inherit them.
        try {
            // Clear search text on app exit
            MainFragment2.lastSearchText = null;
            // Clear favorite flag
            MainFragment2.showFavoritesOnly = disabled;
            // Clear add-menu flag
            MainFragment2.addMenuHidden = disabled;
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
        //
        // Must close cursor or leak!!!
        //
        if (cursorAdapter != null) {
            // The adapter's cursor is closed here since nothing else in this class closes it.
            if (cursorAdapter.getCursor() != null) {
                cursorAdapter.getCursor().close();
            }
        }
        //
        closeDatabase();
        // Remove all views
        try {
            View viewById = rootView.findViewById(R.id.RootView);
            // Views under the RootView id are released; any failure, such as a null rootView, is
            // only printed.
            AppUtils.releaseViews(viewById);
        } catch (Exception E) {
            E.printStackTrace();
        }
        // Garbage Collect
        System.gc();
    }

    /**
     * onItemClick
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        //
        // Prevent Multiple Click Chain
        //
        long lastCheckTime = lastItemClickTime;
        lastItemClickTime = System.currentTimeMillis();
        // Taps within 750 ms of the previous tap are ignored, for example a second tap 400 ms
        // later. The time is updated even for ignored taps, so a fast chain keeps being rejected.
        if ((lastItemClickTime - lastCheckTime) < 750L) {
            return;
        }
        // If row not valid
        if (position < 0) {
            // A negative position is not a valid row.
            return;
        }
        // Store scroll position
        if (saveScrollPosition) {
            listPosition = parent.getFirstVisiblePosition();
        }
        // Item clicked, add title to stack
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        //
        if (AppUtils.debugList) {
            String positionStr = Integer.toString(position);
            String idStr = Long.toString(id);
            Log.d("AL:onListItemClick()", "position = " + positionStr + ", id = " + idStr);
        }
        // Get ID
        int columnId = (int) id;
        // Save string
        MainFragment2.lastSearchText = "_id=" + Integer.toString(columnId);
        // The row id becomes the detail selection: id 37 gives lastSearchText "_id=37" and
        // activeIndex 37, while auricularIndex keeps the row's position in the list.
        MainFragment2.activeIndex = columnId;
        MainFragment2.auricularIndex = position;
        MainFragment2.showFavoritesOnly = disabled;
        // Save list pointer
        SelectionStackHelper.pushSelectionArguments(-2147483641);
        // Save selection
        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences(
                "primarykeys", FragmentActivity.MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        // The same siaur5 preference key as openAddScreen is used; the database is then closed
        // before the detail fragment replaces this one on the back stack.
        myEditor.putString("siaur5", MainFragment2.lastSearchText);
        //
        myEditor.apply();
        // Close DB
        closeDatabase();
        // Switch Fragment
        getFragmentManager().beginTransaction().replace(R.id.base_layout,
                new AuricularDetailFragment(), "AuricularDetail")
                .addToBackStack(null).commit();
    }

    /**
     * rawCheck
     *
     */
    private void rawCheck() {
        // Raw Query
        String queryStr = rawCheckQuery;
        //
        // Raw Query With Cursors
        //
        String value = null;
        int id = 0;
        int columnCount = 0;
        SQLiteCursor cursor = null;

        try {

            // Column 0 is read as the id and column 1 as the point name, in the order of
            // rawCheckQuery.
            cursor = (SQLiteCursor) database.rawQuery(queryStr, null);

            // Get query count
            final int count = cursor.getCount();

            if (AppUtils.debugList) {
                String countStr = Integer.toString(count);
                Log.d("AL:doRawCheck()", "query count = " + countStr);
            }

            // Get column count
            columnCount = cursor.getColumnCount();

            if (AppUtils.debugList) {
                String countStr = Integer.toString(columnCount);
                Log.d("AL:doRawCheck()", "column count = " + "'" + countStr + "' ");
            }

            // Loop thru columns and column names
            if (cursor.moveToFirst()) {

                do {
                    // Every row is read, but nothing is done with the values except logging under
                    // debugList.
                    value = cursor.getString(1);
                    id = cursor.getInt(0);

                    if (AppUtils.debugList) {
                        String TAG = "AL:doRawCheck()";
                        Log.d(TAG, Integer.toString(id) + " - " + value);
                    }

                } while (cursor.moveToNext());

            }

        } catch (SQLException e) {

            DatabaseHelper.logSqlException(e);

        } finally {

            // The cursor is closed on every path, including after an SQL error.
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }

        }

    }

    /**
     * onActivityResult(int, int, Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1350) {
            // Only result 2 from request 1350 is handled; the same result is passed to the
            // activity's caller and the activity is finished.
            if (resultCode == 2) {
                // Set the result
                getActivity().setResult(2);
                // Close this Activity
                getActivity().finish();
            }
        }
    }

    /**
     * closeDatabase
     */
    private void closeDatabase() {
        try {
            // Closing goes through the shared DatabaseManager instance, not the local handle.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            // The database field is set to null only when a non-SQL exception is caught; after a
            // normal close it still refers to the old handle.
            database = null;
        }
        //
        System.gc();
        //
        Runtime.getRuntime().gc();
    }

    /**
     * openDatabase
     */
    private void openDatabase() {
        // Open Database
        try {
            database = DatabaseManager.getInstance(getActivity())
                    .openDatabase(getActivity());
            // Load Settings
            queryHelper = new AppSettings();
            // A new settings object is loaded from each new handle, so settings saved by other
            // screens are picked up on reopen.
            queryHelper.load(database);
        } catch (SQLException E) {
            // If reopening fails, a message asks for a restart, and queryHelper keeps whatever
            // value it had before.
            MessageDialog aboutTabletDialog = MessageDialog.newInstance("Attention",
                    "Please restart TCM Clinic Aid. The database was not able to reopen.");
            aboutTabletDialog.show(getFragmentManager(), "dialog");
        }
    }

    /**
     * onCreateOptionsMenu(final Menu, final MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        menu.clear();
        // With favorites only and the add item not hidden, the plain add menu is shown unchanged.
        // Otherwise the language menu appears only with favorites shown, a language above 0 and
        // search off, and the flags below may then hide items.
        if (MainFragment2.showFavoritesOnly && (!MainFragment2.addMenuHidden)) {
            inflater.inflate(R.menu.add_menu, menu);
        } else {
            if ((MainFragment2.favoritesShown) && (languageId > 0)
                    && (!MainFragment2.searchEnabled)) {
                inflater.inflate(R.menu.lang_add_menu, menu);
            } else {
                inflater.inflate(R.menu.add_menu, menu);
            }
            // Toggle menu
            if (MainFragment2.addMenuHidden) {
                // With addMenuHidden, the add item is both disabled and hidden.
                menu.findItem(R.id.menu_add).setEnabled(disabled);
                menu.findItem(R.id.menu_add).setVisible(disabled);
            } else if (MainFragment2.searchEnabled) {
                // With search on, both the add item and the search item are disabled and hidden.
                menu.findItem(R.id.menu_add).setEnabled(disabled);
                menu.findItem(R.id.menu_add).setVisible(disabled);
                menu.findItem(R.id.search).setEnabled(disabled);
                menu.findItem(R.id.search).setVisible(disabled);
            }
        }
    }

    /**
     * onOptionsItemSelected(final MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The exiting flag makes a repeated tap on the home button do nothing, so
                // requestExit runs only once.
                if (!exiting) {
                    exiting = true;
                    //
                    requestExit();
                    getActivity().finish();
                }
                return true;
                
            case R.id.jump_home:
                // Pop the back stack
                jumpHome();
                // jumpHome calls popBackStack with a null name and flag 1, which is
                // POP_BACK_STACK_INCLUSIVE, so every back stack entry is popped.
                return true;

            case R.id.menu_add:
                // Create new entry
                openAddScreen();
                return true;
            case R.id.search:
                // Show Menu
                showSearchDialog();
                return true;

            // The refresh item opens the language and filter dialog, which calls back into
            // rebuildQuery.
            case R.id.menu_refresh:
                // Show Menu
                showLanguageDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pop the back stack
     */
    private void jumpHome() {
        //
        getFragmentManager().popBackStack(null, 1);
    }

    /**
     * requestExit
     */
    private void requestExit(){

        // The static flag makes this class's onResume drop a navigation entry and clear the search
        // text on the next resume; the top selection entry is popped under the shared key.
        MainFragment2.pendingRefresh = enabled;
        SelectionStackHelper.popSelectionArguments(-2147483641);
    }

    /**
     * initAdapter()
     */
    private void initAdapter() {
        // For the cursor adapter, specify which columns go into which views
        projection = new String[] {
                idColumn, pointColumn
        };
        //
        String[] fromColumns = { idColumn, pointColumn };
        // Column _id goes to text0 and point to text1. The adapter starts with a null cursor, and
        // displayCursor swaps in the loaded one.
        int[] toViews = { R.id.text0, R.id.text1 };
        // Initialize the adapter. Note that we pass a cursor of null here.
        cursorAdapter = new AlphabetCursorAdapter7(getActivity(), R.layout.list_row, null, fromColumns, toViews,
                sortColumn, showLocal, database);
        // Set the adapter
        listView.setAdapter(cursorAdapter);
        // Loading started
        loading = enabled;
        //
        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(22, null, loaderCallbacks)
                .forceLoad();
        //
    }

    /**
     * refreshCursor
     */
    private void refreshCursor() {
        // The adapter is rebuilt when there is none or when its cursor was closed, for example by
        // onDestroy; otherwise the existing adapter is attached again and only the loader is
        // restarted.
        if (cursorAdapter == null || (cursorAdapter.getCursor() != null && cursorAdapter.getCursor().isClosed())) {
            initAdapter();
            return;
        }
        // Set the adapter
        listView.setAdapter(cursorAdapter);
        // Loading started
        loading = enabled;

        // Loader id 22 is shared with initAdapter, so restartLoader replaces any earlier load, and
        // forceLoad starts the query at once.
        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(22, null, loaderCallbacks).forceLoad();
    }

    /**
     * onCreateLoader(int, Bundle)
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int loaderID, Bundle args) {
        // Recreate the auricular table

        // Call populate table to obtain all the user defined columns from both
        // tables.
        database.beginTransaction();
        // Delete, insert and the post-insert statement run in one transaction. If any of them
        // throws an SQLException, the transaction is never marked successful, endTransaction rolls
        // it back, and the table keeps its old rows.
        try {

            if (AppUtils.debugList) {
                Log.d("AL:createCursor()", "Inserting into t_auricular");
            }


            // With no query stored yet, the default query is built and kept in lastFormulaName for
            // later loads.
            if (MainFragment2.lastFormulaName==null){
                // Create Main Query
                MainFragment2.lastFormulaName = AuricularQueries.buildDefaultQuery(database, queryHelper);
            }
            // Delete all rows first
            database.execSQL(AuricularQueries.buildDelete(tableName));
            // Insert data
            database.execSQL(AuricularQueries.buildInsert(tableName, MainFragment2.lastFormulaName));
            database.execSQL(AuricularQueries.buildPostInsertStatement());

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }

        //
        // Normal, and default call below
        //
        selectionColumn = null;
        // The selection is reset on every load, so the full table is returned unless the check
        // below fills it.
        selectionArgs = null;

        // Special Case check
        if (MainFragment2.lastSearchText != null) {
            // When matchesSelection accepts the search text, the search results and the query, the
            // load is limited by _id with the results as arguments, and lastSearchText is replaced
            // with "_id".
            if (AppUtils.matchesSelection(MainFragment2.lastSearchText, MainFragment2.searchResults, MainFragment2.lastFormulaName)) {
                MainFragment2.lastSearchText = "_id";
                selectionColumn = "_id";
                selectionArgs = MainFragment2.searchResults;
            }
        }
        // Returns a new CursorLoader
        return new androidx.loader.content.CursorLoader(getActivity().getApplicationContext(), AuricularQueries.tAuricularUri,
                projection, selectionColumn, selectionArgs, sortColumn);
    }

    /**
     * Shows the loaded cursor in the list.
     */
    public void displayCursor(androidx.loader.content.Loader<Cursor> loader, Cursor newCursor) {

        //
        // Ignore a missing or closed cursor
        //
        if (newCursor == null) {
            return;
        }
        // A null or closed cursor is ignored without changing loading, so that flag stays set.
        if (newCursor.isClosed()) {
            return;
        }

        // After the id scan, the cursor is swapped into the adapter, loading is cleared, any saved
        // list state is restored at once, and ListScrollRestorer is posted 200 ms later.
        try {
            final int count = newCursor.getCount();

            if (AppUtils.debugLoader) {
                String countStr = Integer.toString(count);
                Log.d("onLoadFinished", "query count = " + countStr);

            }

            // Save id's to be able to go forward/back
            MainFragment2.auricularIds = new ArrayList<Integer>();
            // Store indices in cursor
            if (newCursor.moveToFirst()) {
                // auricularIds is rebuilt on every load in cursor order, sorted by point, from
                // column 0, which the projection makes the _id.
                do {
                    // Get position
                    int id = newCursor.getInt(0);
                    MainFragment2.auricularIds.add(id);
                } while (newCursor.moveToNext());
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        // Set the adapter
        cursorAdapter.swapCursor(newCursor);
        // Loading finished
        loading = disabled;
        // Request Layout
        listView.invalidate();
        // Set List position
        if (listState != null) {
            // Scroll immediately
            listView.onRestoreInstanceState(listState);
        }
        // Select the position
        listView.postDelayed(new ListScrollRestorer(this), 200);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
        // The adapter lets go of the cursor and the loading flag is cleared, so refreshCursor may
        // start again.
        cursorAdapter.swapCursor(null);
        // Loading finished
        loading = disabled;
    }

    /* Dialog/Search methods */

    /**
     * showSearchDialog
     */
    public void showSearchDialog() {
        // Search Dialog
        currentFragment = this;
        // SearchDialog
        SearchDialogFragment11 newFragment = SearchDialogFragment11.newInstance("Search",
                "Enter search phrase then click on Search.");
        // Show Dialog
        getFragmentManager().beginTransaction().add(newFragment, "dialog").commitAllowingStateLoss();
    }

    /**
     * onSearchClosed()
     */
    public void onSearchClosed() {
    }

    /**
     * search(String)
     */
    public void search(String searchPhrase) {

        // An empty phrase only shows the search_category message and starts nothing.
        if (searchPhrase.length() > 0) {

            // Run task only on phases > 0
            if (MainFragment2.isSearching) {
                // A search already running makes a second one return at once, without a message.
                return;
            } else {
                // The flag is cleared in this method only on the invalid-input path below.
                MainFragment2.isSearching = enabled;
            }

            // Preformat the search string
            MainFragment2.searchText = AppUtils.formatSearchPhrase(searchPhrase);

            // Check for invalid chars only
            if (!AppUtils.isValidSearchString(MainFragment2.searchText)) {
                // Invalid text shows a dialog that can be closed only with OK, and the searching
                // flag is then reset so that another search can start.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FragmentNoopListener(this));
                alertDialog.show();
                // Finished searching
                MainFragment2.isSearching = disabled;
                // Exit
                return;
            }

            // Start Searching, pass in search phrase
            new SearchTask14(AuricularLinearFragment.this, this).execute(MainFragment2.searchText);

        } // Length check
        else {
            //
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            // The empty-phrase dialog likewise can be closed only with its OK button.
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getActivity().getString(R.string.search_category));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpClickListener3(this));
            alertDialog.show();
        }
    }
}
