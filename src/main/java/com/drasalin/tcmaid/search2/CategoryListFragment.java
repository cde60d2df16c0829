/*
 * Shows a list of auricular point categories backed by a loader. Each time the loader is created,
 * the tc_auricular table is rebuilt in one transaction: existing rows are deleted, grouped
 * categories are inserted, five fixed rows with ids 995 to 999 are added and duplicates are
 * removed. A CursorLoader over that data then feeds an AlphabetCursorAdapter3. Tapping a row
 * stores a query, a selection string and its arguments in static MainFragment2 fields, pushes a
 * label onto the shared navigation stack and replaces this fragment with AuricularLinearFragment.
 * The required order is onCreateView to build the list, then onActivityCreated to open the
 * database and start the loader, unless a refresh is pending, in which case onResume starts it.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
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
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

@SuppressWarnings("deprecation")
public class CategoryListFragment extends Fragment implements AdapterView.OnItemClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks {

    /**
     * Table that onCreateLoader clears and refills on every load.
     */
    private final String tableName = "tc_auricular";
    private final String idColumn = BaseColumns._ID;
    private final String categoryColumn = "pointcat";
    private final String groupColumn = "pointcat";
    private final String orderColumn = "pointcat";
    /**
     * Displayed column, part of the loader projection, and the sort order passed to the
     * CursorLoader.
     */
    private final String labelColumn = "pointcat";

    /**
     * Used only by doRawCheck2, which reads and logs its rows.
     */
    private static String categoryQuery = "SELECT main.auricular._id, main.auricular.pointcat FROM main.auricular GROUP BY main.auricular.pointcat";

    /**
     * Loader filter; onCreateLoader overwrites it from MainFragment2.lastSearchText and
     * searchResults whenever lastSearchText is non-null, and a pending refresh in onResume clears
     * it.
     */
    private String selection;
    private String[] selectionArgs;

    private SQLiteDatabase database;
    private AppSettings dbHelper;

    private AlphabetCursorAdapter3 categoryAdapter;

    private ListView listView;

    /**
     * When true at view creation, doRawCheck2 runs before the list is configured.
     */
    boolean needsLoad;
    /**
     * Time of the latest click in milliseconds; 0 until the first click.
     */
    private long lastClickTime;
    View rootView;

    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    private String[] projection;
    /**
     * True from restartLoader until applyCursor or onLoaderReset; onResume skips reloading while
     * it is set.
     */
    private boolean cursorLoading;

    boolean trueValue = true;     // make code more readable
    boolean falseValue = !trueValue;

    /**
     * Saved by onSaveInstanceState and read back by restoreListState under the keys listState,
     * listPosition and itemPosition.
     */
    private Parcelable listState = null;
    private int listPosition = 0;
    private int itemPosition = 0;
    private boolean ignoreReload = false;

    /**
     * Set in onResume when the splash timer started in onPause is still active; it makes that
     * single onResume skip the reload and is then reset.
     */
    private boolean returnedFromBackground = false;

    /**
     * Read from AppSettings in refreshSettings; when true, item clicks record the first visible
     * list position.
     */
    private boolean keepPosition = falseValue;

    @SuppressWarnings("unused")
    @Override
    public void onLoadFinished(final androidx.loader.content.Loader loader, final Object cursor) {
        // The loader callbacks use raw types, so the result arrives as Object and is cast before
        // it is handed to the adapter.
        applyCursor(loader, (Cursor)cursor);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            AppUtils.logBundle(savedInstanceState, 4);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null)
            AppUtils.logBundle(savedInstanceState, 2);

        try {
            // The orientation setting is applied only once data is ready. A value of 1 gives
            // portrait and 9 gives reverse portrait; any other value leaves the requested
            // orientation unchanged.
            if (MainFragment2.isDataReady) {
                int orientation = AppUtils.getOrientationSetting(getActivity(), 1);
                if (orientation == 1)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if (orientation == 9)
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }

            rootView = inflater.inflate(R.layout.list_content_with_empty_view, container, false);

            listView = rootView.findViewById(R.id.listview_local);
            listView.setOnItemClickListener(this);

            // Runs before onActivityCreated has opened the database, so it depends on database
            // already holding a reference.
            if (needsLoad)
                doRawCheck2();

            final TextView emptyView = rootView.findViewById(R.id.empty);
            emptyView.setText("< No Entries For This Category >");

            listView.setDivider(null);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setFastScrollEnabled(true);
            listView.setEmptyView(emptyView);

        } catch (Exception e) {

            // Any exception while the view is built is reported to Crashlytics, then a dialog is
            // shown that cannot be dismissed by touch or back; its OK button goes to
            // ActivityFinishListener.
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);

            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ActivityFinishListener(CategoryListFragment.this));
            alertDialog.show();
        }

        // If inflation itself threw on first creation, rootView is still null here.
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the saved scroll fields and MainFragment2.pointCount and pointLocation before
        // the database and adapter are set up.
        if (savedInstanceState != null)
            restoreListState(savedInstanceState);
        // Must precede refreshSettings, which reads through the dbHelper created here.
        openDatabase();
        refreshSettings();
        // Must be assigned before setupAdapter, because restartLoader receives it as the callback.
        loaderCallbacks = this;
        // With a pending refresh, onResume clears the flag, finds categoryAdapter null in
        // reloadAdapter and calls setupAdapter from there instead.
        if (!MainFragment2.pendingRefresh)
            setupAdapter();
    }

    private void refreshSettings() {
        // dbHelper is assigned only after a successful open, so null means the earlier open threw
        // SQLException; one close and reopen is attempted.
        if (dbHelper == null) {
            closeDatabase();
            openDatabase();
        }
        keepPosition = dbHelper.shouldKeepPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clears the shared search fields that onItemClick fills.
            MainFragment2.lastFormulaName = null;
            MainFragment2.lastSearchText = null;
            MainFragment2.showFavoritesOnly = falseValue;
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        // Closes the adapter's current cursor before the database it reads from is released.
        if (categoryAdapter != null)
            if (categoryAdapter.getCursor() != null)
                categoryAdapter.getCursor().close();
        closeDatabase();

        try {
            AppUtils.unbindViews(rootView.findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        try {
            // Nothing is saved before the list view exists.
            if (listView != null) {
                listState = listView.onSaveInstanceState();
                savedInstanceState.putParcelable("listState", listState);

                listPosition = listView.getFirstVisiblePosition();
                savedInstanceState.putInt("listPosition", listPosition);

                // itemPosition is the pixel offset of the first visible row's top edge, or 0 when
                // the list has no child views.
                View view = listView.getChildAt(0);
                if (view != null)
                    itemPosition = view.getTop();
                else
                    itemPosition = 0;
                savedInstanceState.putInt("itemPosition", itemPosition);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Bundle.getInt returns 0 and getString returns null for missing keys, so a bundle without
     * these entries resets the fields to those defaults.
     */
    private void restoreListState(final Bundle savedInstanceState) {
        AppUtils.logBundle(savedInstanceState, 2);
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemPosition = savedInstanceState.getInt("itemPosition");

            // These two keys are not written by this class's onSaveInstanceState.
            MainFragment2.pointCount = savedInstanceState.getInt("siaur11");
            MainFragment2.pointLocation = savedInstanceState.getString("siaur8");
        }
    }
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The timer started here is what onResume checks to detect a return from background; the
        // database is closed on every pause.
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

        // The check has to run before cancelSplashTimer, which follows it.
        if (FragmentBaseClass.timerActive) {
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();
        setHasOptionsMenu(true);

        try {
            // Consumes the one-shot refresh flag: the newest navigation entry is dropped and the
            // filter is cleared. Because lastSearchText is also nulled below, the next
            // onCreateLoader keeps selection null and loads all categories.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = falseValue;

                if (MainFragment2.navigationStack.size() > 0)
                    MainFragment2.navigationStack.removeFirst();

                selection = null;
                selectionArgs = null;

                // Passes the same constant that onItemClick gives to pushSelectionArguments.
                if (AppUtils.resetRequested) {
                    MainFragment2.lastRequestCode = 1;
                    SelectionStackHelper.processTopSelectionArguments(-2147483642);
                    if (AppUtils.verboseLogging)
                        Log.d("ACL:onResume()", MainFragment2.lastFormulaName);
                }

                MainFragment2.lastSearchText = null;
            }

            getActivity().setTitle("Categories");

            // A reload restarts loader 21, which rebuilds the table. It is skipped while a load is
            // in progress and on the one resume that follows a return from background.
            if (!returnedFromBackground) {
                if (!cursorLoading)
                    reloadAdapter();
            } else {
                returnedFromBackground = false;
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            Log.e("ACL:onResume()", "Unable to load category list", e);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Debounce: previousClickTime starts at 0, so the first click always passes. A click 500
        // ms after the previous one is dropped, and because lastClickTime is still updated, steady
        // taps keep being dropped until a gap of 750 ms occurs.
        long previousClickTime = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        if (lastClickTime - previousClickTime < 750)
            return;

        // Negative positions are ignored.
        if (position < 0)
            return;

        // Updates listPosition only when keepPosition is set.
        if (keepPosition)
            listPosition = parent.getFirstVisiblePosition();

        MainFragment2.pointLocation = null;

        // Rows are matched by their visible text, ignoring case. The five fixed labels match the
        // rows 995 to 999 inserted in onCreateLoader, and each filters on its own flag column with
        // the argument "1".
        String listText = ((TextView) view.findViewById(R.id.text1)).getText().toString();
        if (listText.equalsIgnoreCase("NADA")) {
            MainFragment2.lastFormulaName = AuricularQueries.buildNadaQuery();
            MainFragment2.lastSearchText = "nada=?";
            MainFragment2.showFavoritesOnly = trueValue;
            MainFragment2.searchResults = new String[]{"1"};
            MainFragment2.lastSearchLabel = "NADA";
        }
        else if (listText.equalsIgnoreCase("Battlefield")) {
            MainFragment2.lastFormulaName = AuricularQueries.buildBattlefieldQuery();
            MainFragment2.lastSearchText = "battlefield=?";
            MainFragment2.showFavoritesOnly = trueValue;
            MainFragment2.searchResults = new String[]{"1"};
            MainFragment2.lastSearchLabel = "Battlefield";
        }
        else if (listText.equalsIgnoreCase("ACACD")) {
            MainFragment2.lastFormulaName = AuricularQueries.buildAcacdQuery();
            MainFragment2.lastSearchText = "acacd=?";
            MainFragment2.showFavoritesOnly = trueValue;
            MainFragment2.searchResults = new String[]{"1"};
            MainFragment2.lastSearchLabel = "ACACD";
        }
        else if (listText.equalsIgnoreCase("Stop Smoking")) {
            MainFragment2.lastFormulaName = AuricularQueries.buildStopSmokingQuery();
            MainFragment2.lastSearchText = "stopsmoking=?";
            MainFragment2.showFavoritesOnly = trueValue;
            MainFragment2.searchResults = new String[]{"1"};
            MainFragment2.lastSearchLabel = "Stop Smoking";
        }
        else if (listText.equalsIgnoreCase("Weight Loss")) {
            MainFragment2.lastFormulaName = AuricularQueries.buildWeightLossQuery();
            MainFragment2.lastSearchText = "weightloss=?";
            MainFragment2.showFavoritesOnly = trueValue;
            MainFragment2.searchResults = new String[]{"1"};
            MainFragment2.lastSearchLabel = "Weight Loss";
        }
        else {
            // Any other row filters on its own category: a row labelled X gives the selection
            // "pointcat=?" with the arguments {X}.
            MainFragment2.lastFormulaName = AuricularQueries.buildPointCatQuery(listText);
            MainFragment2.lastSearchText = "pointcat=?";
            MainFragment2.showFavoritesOnly = trueValue;
            MainFragment2.searchResults = new String[]{listText};
            MainFragment2.lastSearchLabel = listText;
        }

        // Pushed onto the front of the stack; a pending refresh in onResume removes this front
        // entry.
        MainFragment2.navigationStack.addFirst(MainFragment2.lastSearchLabel);

        if (AppUtils.debugEnabled)
            Log.d("ACL:onListItemClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));

        // Flags a pending search and pushes the selection arguments before the database is closed
        // and the fragment is replaced.
        MainFragment2.searchPending = true;
        SelectionStackHelper.pushSelectionArguments(-2147483642);

        // Closed before the fragment switch; the replacement is added to the back stack, so Back
        // returns to this list.
        closeDatabase();

        // Replace this list with the linear list and add the transaction to the back stack
        getFragmentManager().beginTransaction().replace(R.id.base_layout, new AuricularLinearFragment(), "AuricularLinearList").addToBackStack(null).commit();
    }

    /**
     * Runs categoryQuery and iterates every row. Output is logged only when debugEnabled is set,
     * and the cursor is closed in finally even when the query throws SQLException.
     */
    private void doRawCheck2() {
        SQLiteCursor c = null;
        try {
            c = (SQLiteCursor)database.rawQuery(categoryQuery, null);

            int count = c.getCount();
            if (AppUtils.debugEnabled) {
                Log.d("ACL:doRawCheck()", "query count = " + Integer.toString(count));
                Log.d("ACL:doRawCheck()", "column count = '" + Integer.toString(c.getColumnCount()) + "' ");
            }

            if (c.moveToFirst()) {
                do {
                    String listText = c.getString(1);
                    int recordID = c.getInt(0);

                    if (AppUtils.debugEnabled)
                        Log.d("ACL:doRawCheck()", Integer.toString(recordID) + " - " + listText);
                } while (c.moveToNext());
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request 1350 with result code 2 is handled: the activity's result is set to 2 and
        // the activity finishes. All other codes are ignored.
        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
    }

    /**
     * Delegates to the DatabaseManager singleton. The database field is not cleared after a normal
     * close; it is nulled only when closing throws something other than SQLException.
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

    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            // Each successful open creates a fresh AppSettings bound to the new database. On
            // SQLException both fields keep their previous values and a non-cancelable dialog is
            // shown.
            dbHelper = new AppSettings();
            dbHelper.setDatabase(database);
        } catch (SQLException e) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");

            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DismissOkListener(CategoryListFragment.this));
            alertDialog.show();
        }
    }

    /**
     * The adapter starts without a cursor and is filled by applyCursor. Projection and displayed
     * columns are _id and the label column, bound to text0 and text1.
     */
    private void setupAdapter() {
        projection = new String[] {BaseColumns._ID, labelColumn};
        String[] fromColumns = {BaseColumns._ID, labelColumn};
        int[] toViews = {R.id.text0, R.id.text1};

        categoryAdapter = new AlphabetCursorAdapter3(getActivity(), R.layout.list_row, null, fromColumns, toViews, labelColumn);
        listView.setAdapter(categoryAdapter);

        // Stays true until applyCursor or onLoaderReset. restartLoader with id 21 plus forceLoad
        // discards any earlier loader and starts a new load through onCreateLoader.
        cursorLoading = trueValue;
        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(21, null, loaderCallbacks).forceLoad();
    }

    /**
     * A new adapter is built when none exists or when its cursor has been closed. A null cursor
     * (no result yet) reuses the existing adapter.
     */
    private void reloadAdapter() {
        if (categoryAdapter == null) {
            setupAdapter();
            return;
        }
        if (categoryAdapter.getCursor() != null)
            if (categoryAdapter.getCursor().isClosed()) {
                setupAdapter();
                return;
            }

        // Reattaches the existing adapter to the list before a fresh load.
        listView.setAdapter(categoryAdapter);
        cursorLoading = trueValue;
        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(21, null, loaderCallbacks).forceLoad();
    }

    @SuppressWarnings("unused")
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Does database work on the calling thread. If any statement throws SQLException,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole rebuild,
        // leaving the previous table contents.
        database.beginTransaction();
        try {

            if (AppUtils.debugEnabled)
                Log.d("ACL:createCursor()", "Inserting into " + tableName);

            // Clears the table first so the grouped insert and the fixed rows do not add to
            // earlier loads.
            database.execSQL(AuricularQueries.buildDelete(tableName));
            database.execSQL(AuricularQueries.buildInsert(tableName, AuricularQueries.buildGroupedByCategoryQuery()));
            // Fixed rows with ids 995 to 999, each with a single 1 in a different one of the last
            // five values; these are the labels onItemClick matches by name.
            database.execSQL(AuricularQueries.buildInsert(tableName, " VALUES(995,'','NADA',        1,0,0,0,0)"));
            database.execSQL(AuricularQueries.buildInsert(tableName, " VALUES(996,'','Battlefield', 0,1,0,0,0)"));
            database.execSQL(AuricularQueries.buildInsert(tableName, " VALUES(997,'','ACACD',       0,0,1,0,0)"));
            database.execSQL(AuricularQueries.buildInsert(tableName, " VALUES(998,'','Stop Smoking',0,0,0,1,0)"));
            database.execSQL(AuricularQueries.buildInsert(tableName, " VALUES(999,'','Weight Loss', 0,0,0,0,1)"));
            // Runs last so it sees both the grouped rows and the fixed rows.
            database.execSQL(AuricularQueries.buildDedupeQuery());

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }

        // When lastSearchText is null the previous selection is kept, which is null after a
        // pending refresh or on first load.
        if (MainFragment2.lastSearchText != null) {
            selection = MainFragment2.lastSearchText;
            selectionArgs = MainFragment2.searchResults;
        }

        // Uses the application context, so the loader holds no reference to the activity; rows are
        // sorted by the label column.
        return new androidx.loader.content.CursorLoader(getActivity().getApplicationContext(), AuricularQueries.tcAuricularAltUri, projection, selection, selectionArgs, labelColumn);
    }

    public void applyCursor(final androidx.loader.content.Loader<Cursor> loader, final Cursor data) {
        // swapCursor leaves the old cursor open and returns it; the old cursor is discarded here,
        // and closing it stays with the loader.
        categoryAdapter.swapCursor(data);
        cursorLoading = falseValue;
    }

    @SuppressWarnings("unused")
    @Override
    public void onLoaderReset(final androidx.loader.content.Loader loader) {
        // Detaches the cursor so the adapter no longer reads the loader's data after the reset.
        categoryAdapter.swapCursor(null);
        cursorLoading = falseValue;
    }
}
