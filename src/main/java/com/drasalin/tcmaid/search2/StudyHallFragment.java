/*
 * Shows the Study Hall quiz list. It opens the shared database, rebuilds a temporary table of quiz
 * answers inside onCreateLoader, and loads it through a CursorLoader into a QuizCursorAdapter with
 * alphabet fast scroll. Navigation and filter state live in static fields of MainFragment2: this
 * fragment reads them on resume and writes them on item click, before replacing itself with
 * StudyHallDetailFragment on the back stack. The database is closed in onPause and reopened in
 * onResume, and a loading flag keeps onResume from restarting a load still in progress. Scroll
 * position is saved in onSaveInstanceState and reapplied after each load.
 */
package com.drasalin.tcmaid.search2;

import android.app.Activity;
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
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.drasalin.tcmaid.database.TpwQuizQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.ui.StudyHallDetailFragment;

public class StudyHallFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Created with no cursor in setupAdapter; each loaded cursor arrives through swapCursor.
     */
    private QuizCursorAdapter adapter;
    View rootView;
    /**
     * Package-visible so ListPositionRestorer can scroll it after a load.
     */
    ListView listView;

    /**
     * Rebuilt by every successful openDatabase call; ensureQueryHelper treats null as a failed
     * open.
     */
    private AppSettings queryHelper;
    /**
     * Set by openDatabase; after closeDatabase it may still reference a closed database, which is
     * why onResume checks isOpen.
     */
    private SQLiteDatabase database;
    private final String tableName = "t_tpwquiz";
    private final String idColumn = "_id";
    private final String answerColumn = "answer";
    /**
     * Sorting by the same column the adapter indexes keeps the alphabet sections in step with row
     * order, which AlphabetIndexer relies on.
     */
    private final String sortColumn = answerColumn;
    private final String filterColumn = answerColumn;
    /**
     * Projection for the CursorLoader, filled in setupAdapter; it must be set before
     * onCreateLoader runs.
     */
    private String[] columns;
    private String selection;
    private String[] selectionArgs;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * True from restartLoader until onLoadFinished or onLoaderReset; onResume skips a reload while
     * it is true.
     */
    private boolean loading;
    /**
     * loadingValue is true and idleValue false; loading and pendingRefresh are assigned only these
     * two.
     */
    boolean loadingValue = true;
    boolean idleValue = !loadingValue;
    /**
     * Time of the last list click in milliseconds, 0 before any click, used to drop taps under 750
     * ms apart.
     */
    private long lastClickTime;
    /**
     * Diagnostic query used only by logRawQuery when runRawCheck is set; its select list puts _id
     * in column 0 and answer in column 1.
     */
    private static String rawQuery = "SELECT " +
            "_id, " +
            "answer" +

            " FROM tpwquiz" +

            " WHERE discipline='Western Medicine'";
    boolean runRawCheck;
    private Parcelable listState = null;
    /**
     * listPosition and itemPosition are saved in onSaveInstanceState, restored from the bundle,
     * and read by ListPositionRestorer.
     */
    int listPosition = 0;
    int itemPosition = 0;
    /**
     * Guards the home action so a second tap does not pop the selection stack again.
     */
    private boolean finishing = false;
    /**
     * Set when onResume finds the splash timer active and cleared there, skipping exactly one
     * cursor reload.
     */
    private boolean returnedFromBackground = false;
    public StudyHallFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppUtils.verifyBundle(savedInstanceState, 0x0004);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            AppUtils.verifyBundle(savedInstanceState, 0x0800);
        }

        try {
            // Orientation is locked only when MainFragment2 reports data ready: setting 0x01 gives
            // portrait, 0x09 reverse portrait, and any other value leaves the current request
            // unchanged.
            if (MainFragment2.isDataReady) {
                // Lock orientation according to the saved setting
                int orientationSetting = AppUtils.readOrientation(getActivity(), 0x01);
                if (orientationSetting == 0x01) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }  else if (orientationSetting == 0x09) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            rootView = inflater.inflate(R.layout.list_content_with_empty_view, container, false);

            listView = (ListView) rootView.findViewById(R.id.listview_local);
            // Row taps are handled by this fragment's onItemClick.
            listView.setOnItemClickListener(this);

            if (runRawCheck) {
                StudyHallFragment.this.logRawQuery();
            }

            TextView tv = (TextView) rootView.findViewById(R.id.empty);
            tv.setText("< No Entries For This Category >");
            listView.setDivider(null);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setFastScrollEnabled(true);
            // The empty view shows the placeholder text whenever the loaded cursor has no rows;
            // fast scroll draws its sections from the adapter's SectionIndexer.
            listView.setEmptyView(tv);

        } catch (Exception ex) {
            // Any failure while building the view is reported and turned into a non-cancelable
            // alert whose OK sets result 2 and finishes the activity; rootView may then be null.
            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(ex);
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.area_list_exception));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new FinishActivityClickListener(this));
            alert.show();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Scroll state and MainFragment2 filter fields are restored before any load, so
            // onCreateLoader sees them.
            restoreListState(savedInstanceState);
        }

        // The database must be open before setupAdapter, because onCreateLoader uses it directly.
        openDatabase();
        ensureQueryHelper();
        // The callbacks must be assigned before setupAdapter, which passes them to restartLoader.
        loaderCallbacks = StudyHallFragment.this;

        // With a refresh pending, the load is left to onResume, which clears the flag and calls
        // reloadCursor.
        if (!MainFragment2.pendingRefresh) {
            setupAdapter();
        }
    }

    private void ensureQueryHelper() {
        // A null helper means openDatabase hit an SQLException, so the database is closed and one
        // more open is attempted.
        if (queryHelper == null) {
            closeDatabase();
            openDatabase();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {

            // Saved only while a list exists; on failure the bundle lacks these keys, and
            // restoreListState then reads null and 0.
            if (listView != null) {
                // save the list view's state...
                listState = listView.onSaveInstanceState();
                outState.putParcelable("listState", listState);

                // save the list position within the list view...
                listPosition = listView.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);

                // save the list position within the first visible list item...
                View item = listView.getChildAt(0);
                // itemPosition is the first visible row's top in pixels, e.g. -35 when it is
                // scrolled partly off screen, so setSelectionFromTop can restore the exact offset.
                itemPosition = item == null ? 0 : (item.getTop());
                outState.putInt("itemPosition", itemPosition);
            }

        } catch (Exception ex) {
            // do nothing
        }
    }

    private void restoreListState(Bundle savedInstanceState) {
        AppUtils.verifyBundle(savedInstanceState, 0x0800);
        if (savedInstanceState != null) {
            // Besides the list keys, this copies the filter index, value, name and list from keys
            // sish9, sish6, sish4 and sish5 into MainFragment2; absent keys give 0 or null.
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemPosition = savedInstanceState.getInt("itemPosition");
            MainFragment2.filterIndex = savedInstanceState.getInt("sish9");
            MainFragment2.filterValue = savedInstanceState.getString("sish6");
            MainFragment2.filterName = savedInstanceState.getString("sish4");
            MainFragment2.filterList = savedInstanceState.getStringArray("sish5");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //do nothing
        } else if (newConfig.orientation== Configuration.ORIENTATION_PORTRAIT) {
            //do nothing
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the shared splash timer and closes the database; onResume cancels the timer and
        // reopens the database.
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

        // If the timer flag is still set when the fragment resumes, the resume counts as a return
        // from background and the cursor reload below is skipped once.
        if (FragmentBaseClass.timerActive) {
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();

        setHasOptionsMenu(true);

        // relaunch the activity when a restart was requested
        if (MainFragment2.restartRequested) {
            // A requested restart relaunches the activity with its own intent and finishes this
            // one; the flag is cleared so it triggers only once.
            startActivity(getActivity().getIntent());
            getActivity().finish();
            MainFragment2.restartRequested = false;
        }

        try {
            // onPause closed the database, so it is opened again before any load.
            if (database == null || !database.isOpen()) {
                openDatabase();
            }

            // A pending refresh drops the top navigation entry and the current filter. When a
            // reopen was requested, it also processes the selection arguments at the top of the
            // stack.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = idleValue;

                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.removeFirst();
                }

                MainFragment2.filterName = null;
                selection = null;
                selectionArgs = null;
                if (AppUtils.reopenRequested) {
                    MainFragment2.lastRequestCode = 0x0800;
                    SelectionStackHelper.
                            processTopSelectionArguments(-2147483631);
                    if (AppUtils.traceLogging)
                    { Log.d("WML:onResume()", MainFragment2.filterValue); }
                }
            }

            // reload the activity title
            MainFragment2.currentTitle = MainFragment2.peekPath();
            // The title follows the top of the navigation path, falling back to a fixed title when
            // there is none.
            if (MainFragment2.currentTitle != null) {
                getActivity().setTitle(MainFragment2.currentTitle);
            } else {
                getActivity().setTitle("Study Hall");
            }

            // The reload is skipped after a background return and while a load is in flight, so
            // resuming mid-load does not restart the loader.
            if (returnedFromBackground) {
                returnedFromBackground = false;

            } else {
                if (!loading) {
                    reloadCursor();
                }
            }

        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex) {
            // When the exception has no message, the report uses its text plus the stack trace
            // instead.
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
            // Clears the shared filter name so a later instance starts unfiltered.
            MainFragment2.filterName = null;

        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        }

        // close the adapter's cursor
        if (adapter != null) {
            // The loaded cursor is closed before the database, so no open cursor is left on it.
            if (adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
        }

        closeDatabase();

        try {
            // If rootView is null because inflation failed, the exception is caught and printed.
            AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // prevent double tapping
        long previousClickTime = this.lastClickTime;
        this.lastClickTime = System.currentTimeMillis();
        // lastClickTime is updated even for dropped taps, so clicks at 1000 and 1500 ms drop the
        // second, and a steady stream under 750 ms apart keeps being dropped; the first click
        // passes because the previous time is 0.
        if (this.lastClickTime - previousClickTime < 750) {
            return;
        }

        if (position < 0) {
            return;
        }

        if (AppUtils.debugLogging) {
            Log.d("SHL:onListItemClick()", "position = " + Integer.toString(position) +
                    ", id = " + Long.toString(id));
        }

        // The row id is narrowed to int; for id 42, filterName becomes main.tpwquiz._id=42.
        int savedId = (int) id;

        // Set field: FILTERNAME to "main.tpwquiz._id=<id>"
        MainFragment2.filterName = "main.tpwquiz._id=" +
                Integer.toString(savedId);
        MainFragment2.currentQuizId = savedId;
        // position indexes the loaded list, which matches studyHallIds because onCursorReady fills
        // it in the same cursor order.
        MainFragment2.studyHallCurrentIndex = position;

        // save current list
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());

        // initialize the selection arguments for next lookup
        SelectionStackHelper.pushSelectionArguments(-2147483631);

        // save a bundle of primary keys in event savedInstanceState bundle is missing ...
        SharedPreferences pref = getActivity().
                getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        // The filter name is also kept in private preferences under sish4, the same key
        // restoreListState reads from the bundle.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("sish4", MainFragment2.filterName);
        editor.apply();

        // The database is closed before handing over to the detail fragment; onResume reopens it
        // when this fragment returns.
        closeDatabase();

        Fragment detailFragment = new StudyHallDetailFragment();
        //call the fragment
        FragmentTransaction transaction;
        transaction = getFragmentManager().beginTransaction();
        // With a back-stack entry, Back returns to this fragment, whose view is rebuilt and whose
        // onResume runs again.
        transaction.replace(R.id.base_layout, detailFragment, "StudyHallDetail");
        transaction.addToBackStack(null);
        transaction.commit();
    }


    private void logRawQuery() {
        SQLiteCursor sqLiteCursor = null;
        try {
            // Each row's id and answer are logged only when debugLogging is on, but the whole
            // cursor is still walked.
            sqLiteCursor = (SQLiteCursor) database.rawQuery(rawQuery, null);

            // output the results
            int testCount = sqLiteCursor.getCount();
            if (AppUtils.debugLogging)  {
                Log.d("WML:doRawCheck()", "query count = " + Integer.toString(testCount));
                Log.d("WML:doRawCheck()", "column count = '" +
                        Integer.toString(sqLiteCursor.getColumnCount()) + "' ");
            }

            if (sqLiteCursor.moveToFirst()) {
                do {
                    String text1 = sqLiteCursor.getString(1);
                    int id = sqLiteCursor.getInt(0);

                    if (AppUtils.debugLogging) {
                        Log.d("WML:doRawCheck()", Integer.toString(id) + " - " + text1);
                    }
                } while (sqLiteCursor.moveToNext());
            }

        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);

        } finally {
            // Closing in finally releases the cursor after both success and SQL failure.
            if (sqLiteCursor != null && !sqLiteCursor.isClosed()) {
                sqLiteCursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result 2 from request 1350 is passed up to the host activity, which is then
            // finished; every other result is ignored.
            case 1350:
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                    default:
                    case Activity.RESULT_OK:
                        break;
                    case 2: // result code 2 signals a failure
                        // pass the error code on
                        getActivity().setResult(2);
                        getActivity().finish();
                        break;
                }
            default:
                break;
        }
    }


    // -------------------------------
    // Utility Routines
    // -------------------------------

    private void closeDatabase() {
        try {
            // Closing goes through the shared DatabaseManager, not this fragment's reference.
            DatabaseManager.getInstance(getActivity()).closeDatabase();

        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex2) {
            // On a non-SQL failure the reference is dropped, so onResume sees null and reopens.
            database = null;
        }

        // ask the runtime to reclaim memory after closing
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void openDatabase() {
        try {
            // On success the query helper is rebuilt around the new database. On SQLException both
            // fields keep their previous values and a non-cancelable alert with a do-nothing OK is
            // shown.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            queryHelper = new AppSettings();
            queryHelper.setDatabase(database);

        } catch (SQLException ex) {
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.setMessage("Please restart TCM Clinic Aid. The database was not able to " +
                    "reopen.");
            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(ex);
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new NoOpClickListener2(this));
            alert.show();
        }
    }

    // ----------------------------
    // OPTION MENU PROCESSING
    // ----------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // With finishing set, the home action runs once: the selection stack is popped and the
            // activity finished, and later taps just return true.
            if (!finishing) {
                finishing = true;
                resetNavigation();
                getActivity().finish();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void resetNavigation() {
        // Uses the same argument as the push in onItemClick and the processing call in onResume.
        SelectionStackHelper.popSelectionArguments(-2147483631);
    }

    // ---------------------------------------
    //  Adapter functions
    // ---------------------------------------

    private void setupAdapter() {

        // columns is the loader projection read by onCreateLoader, so it must be set before the
        // loader restarts.
        columns = new String[] { idColumn, answerColumn };

        String[] dataColumns = { idColumn, answerColumn };
        // Bind the id and answer columns to the two text views
        int[] viewMatch = { R.id.text0, R.id.text1};
        // Instantiate the new Adapter

        adapter = new QuizCursorAdapter(getActivity(), R.layout.list_row,
                null, dataColumns, viewMatch, sortColumn);

        // The adapter starts with a null cursor, and rows arrive through swapCursor in
        // onCursorReady; sortColumn also names the column indexed for fast scroll.
        listView.setAdapter(adapter);

        // loading is raised before the restart so onResume will not start a second load. Loader id
        // 35 is shared with reloadCursor, so restarting discards any earlier load.
        loading = loadingValue;
        LoaderManager.getInstance(getActivity())
                .restartLoader(35, null, loaderCallbacks)
                .forceLoad();

    }


    private void reloadCursor() {
        // Rebuild the adapter only when its cursor was closed; otherwise reuse it and reload
        if (adapter == null || (adapter.getCursor() != null && adapter.getCursor().isClosed())) {
            setupAdapter();
        } else {
            // An adapter holding a null or open cursor is kept and reattached to the current
            // listView before the loader restarts.
            listView.setAdapter(adapter);

            loading = loadingValue;
            LoaderManager.getInstance(getActivity())
                    .restartLoader(35, null, loaderCallbacks)
                    .forceLoad();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Insert to temp table
        database.beginTransaction();
        try {
            if (AppUtils.debugLogging) {
                Log.d("WML:createCursor()", "Inserting into t_tpwquiz");
            }

            // With no filter yet, the filter defaults to a query built from the current
            // discipline.
            if (MainFragment2.filterValue == null) {
                MainFragment2.filterValue = TpwQuizQueries.buildDisciplineQuery(
                        MainFragment2.discipline);
            }

            // A) Clear the temp table
            database.execSQL(TpwQuizQueries.clearTempTable());

            // B) Insert into the temp table
            String insertQuery = TpwQuizQueries.buildInsertQuery(MainFragment2.filterValue);
            database.execSQL(insertQuery);

            // C) Remove duplicates in the temp table
            database.execSQL(TpwQuizQueries.removeDuplicateTempRows());

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }

        selection = null;
        selectionArgs = null;

        // A selection on the bare id column, with filterList as arguments, is used only when the
        // saved filter name, list and value match; filterName is then replaced by the column name.
        if (MainFragment2.filterName != null)
        {
            // when the filter matches, select by id with the saved filter arguments
            if (AppUtils.selectionMatches(MainFragment2.filterName,
                    MainFragment2.filterList,
                    MainFragment2.filterValue)) {
                MainFragment2.filterName = idColumn;
                selection = idColumn;
                selectionArgs = MainFragment2.filterList;
            }
        }
        // Queries the temp table's content URI with the id and answer projection, sorted by
        // answer.
        return new CursorLoader(
                getActivity(),
                TpwQuizQueries.tempContentUri,
                columns,
                selection,
                selectionArgs,
                sortColumn
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        onCursorReady(loader, cursor);
    }

    /**
     * A null or closed cursor is ignored and the adapter keeps its current data. studyHallIds is
     * rebuilt from column 0 in cursor order.
     */
    public void onCursorReady(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                int count = cursor.getCount();
                if (AppUtils.verboseLogging) {
                    Log.d("onLoadFinished", "query count = " + Integer.toString(count));
                }

                // load the activity array record with the ids
                MainFragment2.studyHallIds = new java.util.ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        int currentId = cursor.getInt(0);
                        MainFragment2.studyHallIds.add(currentId);
                    } while (cursor.moveToNext());
                }

            } catch (SQLException ex) {
                DatabaseHelper.logSqlException(ex);
            }
            // The swap also rebuilds the fast-scroll indexer in QuizCursorAdapter.swapCursor.
            adapter.swapCursor(cursor);
            loading = idleValue;
            listView.invalidate();

            // The list view's own saved state is restored first; after 200 ms,
            // ListPositionRestorer sets the first row and pixel offset.
            if (listState != null) {
                // restore the saved list view state
                listView.onRestoreInstanceState(listState);
            }

            // restore the scroll position after a short delay
            listView.postDelayed(new ListPositionRestorer(StudyHallFragment.this), 200);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Drops the cursor from the adapter and clears loading so onResume may start a new load.
        adapter.swapCursor(null);
        loading = idleValue;
    }
}
