/*
 * Shows the wrist-ankle zone list and opens a detail page for the tapped zone. onActivityCreated
 * opens the shared database and, unless a refresh is pending, builds an AlphabetCursorAdapter6 and
 * restarts loader 41; onResume restarts that loader again unless the app is just back from the
 * background. onCreateLoader runs three WristAnkleQueries statements in one transaction and
 * returns a CursorLoader over tempWaaUri; showCursor records the row ids, swaps the cursor in and
 * restores the scroll position. Sort order, selection key and navigation stack live in static
 * fields of MainFragment2, which this fragment reads, changes and saves with its own state.
 */
package com.drasalin.tcmaid.search2;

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
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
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

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.HelpPageFragment;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.ui.WaaDetailFragment;

import java.util.ArrayList;

/**
 * List screen for the wrist-ankle zones. Rows come through a loader over the table behind
 * WristAnkleQueries.tempWaaUri, which onCreateLoader clears and refills on every load. Tapping a row
 * opens its detail page.
 */
public class WristAnkleFragment extends Fragment
        implements AdapterView.OnItemClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks {

    private final String tableName         = "t_waa";
    private final String idColumn          = BaseColumns._ID;
    private final String zoneColumn        = "zone";
    private final String groupColumn       = "zone";
    /**
     * Passed as the CursorLoader sort order, so rows arrive ordered by zone, which AlphabetIndexer
     * needs in order to find where each section starts.
     */
    private final String sortColumn        = "zone";
    /**
     * Stays null until setupAdapter runs; a null projection would make the loader's query return
     * all columns.
     */
    private String[] projection;
    private AlphabetCursorAdapter6 adapter;
    /**
     * Set to this in onActivityCreated; every restartLoader call below passes it.
     */
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> callbacks;
    private SQLiteDatabase database;
    private com.drasalin.tcmaid.database.AppSettings waaRepository;
    ListView listView;
    View view;
    /**
     * Time of the last row tap in milliseconds, kept for the 750 ms debounce in onItemClick.
     */
    private long lastClickTime;
    /**
     * True from a loader restart until showCursor or onLoaderReset runs; onResume does not restart
     * while it is set. A null or closed result leaves it set.
     */
    private boolean loading;
    /**
     * enabled and disabled serve as the constants true and false throughout, as in loading =
     * enabled.
     */
    boolean enabled = true;
    boolean disabled = !enabled;
    private String selection;
    private String[] selectionArgs;
    /**
     * Read only by debugRawCheck.
     */
    private static String zoneQuery = "SELECT _id, zone" + " FROM waa";
    private Parcelable listState = null;
    /**
     * listPosition and itemPosition are package-visible so RestoreScrollRunnable3 can read them;
     * for example, first visible row 12 with its top at -30 px is restored as
     * setSelectionFromTop(12, -30).
     */
    int listPosition = 0;
    int itemPosition = 0;
    /**
     * Starts false and is set from the stored settings by reopenDatabase before setupAdapter
     * passes it on; the adapter keeps its own copy.
     */
    private boolean colorEnabled = disabled;
    /**
     * Guards the home action so repeated taps reset the flags and finish the activity only once.
     */
    private boolean finishing = false;
    /**
     * Set when onResume sees FragmentBaseClass.returnedFromBackground; that one resume then skips
     * restarting the loader and clears it again.
     */
    private boolean resumedFromBackground = false;
    /**
     * When set before the view is created, onCreateView logs the zone rows through debugRawCheck.
     */
    boolean pendingReload;

    /**
     * The callbacks are raw-typed, so the result is cast to Cursor here and passed to showCursor.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader objectLoader, Object data) {
        showCursor(objectLoader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppUtils.checkSavedState(savedInstanceState, 4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            AppUtils.checkSavedState(savedInstanceState, 32768);
        }

        try {

            // Values other than portrait and reverse portrait leave the requested orientation
            // unchanged.
            if (MainFragment2.isDataReady) {
                int screenMode = AppUtils.getOrientationSetting(getActivity(), 1);

                if (screenMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (screenMode == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            view = inflater.inflate(R.layout.list_content_with_empty_view_no_top, container, false);
            listView = view.findViewById(R.id.listview_local);
            listView.setOnItemClickListener(this);

            if (pendingReload) {
                debugRawCheck();
            }

            TextView emptyElement = view.findViewById(R.id.empty);

            emptyElement.setText("< No Entries For This Category >");

            listView.setDivider(null);  // Eliminate the line separators between the list items;
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Fast scrolling takes its section labels from the adapter, which implements
            // SectionIndexer.
            listView.setFastScrollEnabled(enabled);

            listView.setEmptyView(emptyElement);

        } catch (Exception ex) {

            // Any failure while setting up the view is reported to Crashlytics, and a dialog that
            // cannot be dismissed any other way finishes the activity with result 2 when OK is
            // pressed.
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);

            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.area_list_exception));

            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishOnClickListener(this));
            alert.show();
        }

        // If setup failed part way, this returns whatever view was assigned before the failure.
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // openDatabase runs first; reopenDatabase then tries once more when no settings object
        // exists, and reads the color coding flag that setupAdapter hands to the adapter.
        openDatabase();
        reopenDatabase();

        callbacks = this;

        // While a refresh is pending, the adapter is left to onResume, whose restartLoader builds
        // it because the adapter is still null.
        if (!MainFragment2.pendingRefresh) {
            setupAdapter();
        }
    }

    private void reopenDatabase() {
        if (waaRepository == null) {
            closeDatabase();
            openDatabase();
        }

        colorEnabled = waaRepository.isColorCodingEnabled();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The sort statics are saved under the siwa keys that restoreState reads back.
        outState.putInt("siwa6", MainFragment2.sortIndex);
        outState.putString("siwa4", MainFragment2.sortOrder);
        outState.putString("siwa2", MainFragment2.sortKey);
        outState.putStringArray("siwa3", MainFragment2.sortKeys);
        try {
            ListView listView = this.listView;

            if (listView != null) {
                listState = listView.onSaveInstanceState();
                outState.putParcelable("listState", listState);

                int index = listView.getFirstVisiblePosition();
                listPosition = index;
                outState.putInt("listPosition", index);

                // The first child's top is negative when it is partly scrolled off, such as -30,
                // and that offset is saved so the row can be placed exactly.
                View v = listView.getChildAt(0);
                int top = (v == null) ? 0 : v.getTop();
                itemPosition = top;
                outState.putInt("itemPosition", top);
            }
        } catch(Exception ignored) {
        }
    }
    /**
     * Runs only when onActivityCreated has saved state, and overwrites the shared MainFragment2
     * sort fields with the saved values.
     */
    private void restoreState(Bundle state) {
        AppUtils.checkSavedState(state, 32768);

        if (state != null) {
            listState = state.getParcelable("listState");

            listPosition = state.getInt("listPosition");
            itemPosition = state.getInt("itemPosition");
            MainFragment2.sortIndex = state.getInt("siwa6");
            MainFragment2.sortOrder = state.getString("siwa4");
            MainFragment2.sortKey = state.getString("siwa2");
            MainFragment2.sortKeys = state.getStringArray("siwa3");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = newConfig.orientation;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        
        FragmentBaseClass.markPaused();
        // The shared connection is released on every pause.
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // The background flag is read before markResumed is called.
        if (FragmentBaseClass.returnedFromBackground) {
            resumedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }
        
        FragmentBaseClass.markResumed();

        setHasOptionsMenu(true);

        // Relaunches the activity with its own intent and finishes this one; the flag is cleared
        // afterwards so the restart happens once.
        if (MainFragment2.restartPending) {
            Intent intent = getActivity().getIntent();
            startActivity(intent);   // Restart the activity
            getActivity().finish();
            MainFragment2.restartPending = false;
        }

        try {

            // A pending refresh is consumed here: the top navigation entry is dropped and the sort
            // key and selection are cleared, so the next load is not filtered.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = disabled;

                if (MainFragment2.navigationStack.size() > 0) MainFragment2.navigationStack.removeFirst();

                MainFragment2.sortKey = null;
                selection = null;
                selectionArgs = null;

                if (AppUtils.trackSelections) {
                    MainFragment2.lastRequestCode = 32768;
                    SelectionStackHelper.processTopSelectionArguments(-2147483625);

                    if (AppUtils.logSelections)
                        Log.d("WAL:onResume()", MainFragment2.sortOrder);
                }
            }

            // The title comes from the top of the navigation path, with "Wrist-Ankle" as the
            // fallback when the path is empty.
            MainFragment2.currentTitle = MainFragment2.peekPath();

            if (MainFragment2.currentTitle != null) {
                getActivity().setTitle(MainFragment2.currentTitle);
            } else {
                getActivity().setTitle("Wrist-Ankle");
            }

            // Skipping the restart after a return from the background keeps the current cursor,
            // and skipping it while loading avoids stacking restarts.
            if (!resumedFromBackground) {
                if (!loading) restartLoader();

            } else {
                resumedFromBackground = false;
            }

        } catch (SQLException se) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(se);
        } catch (Exception ex) {
            String errorMsg = ex.getMessage();

            // When an exception has no message, its text and stack trace are logged instead.
            if (errorMsg == null) {
                errorMsg = ex.toString() + "\n" + Log.getStackTraceString(ex);
            }

            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", errorMsg);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            MainFragment2.sortKey = null;
            
        } catch (SQLException se) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(se);
        }

        // The cursor held by the adapter is closed before the database connection is released.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
        closeDatabase();

        try {
            // Any failure while releasing the views, including a missing view, is only printed.
            View root = view.findViewById(R.id.RootView);
            AppUtils.releaseViews(root);
        } catch (Exception e) {
            e.printStackTrace();
        }


        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        long previousClickTime = lastClickTime;
        long currentClickTime = System.currentTimeMillis();
        long clickDuration = currentClickTime - previousClickTime;
        lastClickTime = currentClickTime;

        // lastClickTime is updated even for ignored taps, so with taps at 0, 500 and 1000 ms the
        // last two are both dropped, each coming 500 ms after the one before.
        if (clickDuration < 750) {
            return;
        } else if (position < 0) {
            return;
        }

        if (AppUtils.logListEvents)
            Log.d("WAL:onListItemClick()", "position = " + Integer.toString(position) +
                    ", id = " + Long.toString(id));

        // For row id 17 the key becomes "main.waa._id=17"; the row position is kept for stepping
        // through the ids in traverseIds.
        int recordId = (int) id;
        MainFragment2.sortKey = "main.waa._id" + "=" + Integer.toString(recordId);
        MainFragment2.currentRecordId = recordId;
        MainFragment2.traverseIndex = position;

        // The current path is pushed before the selection arguments, so the detail page sees this
        // list as the level above it.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483625);

        // Remember the selected record before opening its detail page
        SharedPreferences pref = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Stored under the same "siwa2" key that onSaveInstanceState uses for the sort key.
        editor.putString("siwa2", MainFragment2.sortKey);
        editor.apply();

        closeDatabase();

        Fragment waa = new WaaDetailFragment();
        // addToBackStack lets Back return to this list, whose onResume then reloads it.
        getFragmentManager().beginTransaction().replace(R.id.base_layout, waa, "WAADetail").addToBackStack(null).commit();
    }

    /**
     * Sets the help content key, pushes the intro title onto the navigation stack and shows the
     * help page, with Back returning here.
     */
    private void showIntro() {
        MainFragment2.signPostKey = "wristAnkleAcupunctureContent";
        MainFragment2.navigationStack.addFirst(getString(R.string.wristankleIntro));
        SelectionStackHelper.pushSelectionArguments(1073741824);
        Fragment signPost = new HelpPageFragment();
        getFragmentManager().beginTransaction().replace(R.id.base_layout, signPost, "SignPostDisplay").addToBackStack(null).commit();
    }

    /**
     * Logs the row count, the column count and each id and zone from zoneQuery when list logging
     * is on; the cursor is closed in finally even after an SQLException.
     */
    private void debugRawCheck() {
        SQLiteCursor cursor = null;
        String zoneName;
        int zoneCount;
        int recordId;

        try {
            cursor = (SQLiteCursor) database.rawQuery(zoneQuery, null);
            zoneCount = cursor.getCount();

            if (AppUtils.logListEvents) {
                Log.d("WAL:doRawCheck()", "query count = " + Integer.toString(zoneCount));
                Log.d("WAL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }

            if (cursor.moveToFirst()) {
                do {
                    zoneName = cursor.getString(1);
                    recordId = cursor.getInt(0);

                    if (AppUtils.logListEvents)
                        Log.d("WAL:doRawCheck()", Integer.toString(recordId) + " - " + zoneName);

                } while (cursor.moveToNext());
            }


        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * A result of 2 for request 1350 is passed up: the activity takes result 2 and finishes, as
     * FinishOnClickListener does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
    }

    /**
     * Releases the shared database connection.
     */
    private void closeDatabase() {
        // An SQLException is only logged; any other failure also drops the database field.
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();

        } catch (SQLException se) {
            DatabaseHelper.logSqlException(se);

        } catch (Exception ex) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }
    /**
     * If opening throws, waaRepository keeps its earlier value, which reopenDatabase then checks;
     * the alert's OK button only dismisses it.
     */
    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            waaRepository = new com.drasalin.tcmaid.database.AppSettings();
            waaRepository.load(database);

        } catch (SQLException ex) {
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);

            alert.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);

            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpOnClickListener(this));
            alert.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing first keeps the info menu from being added twice when the menu is rebuilt.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.info_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home: {
                if (!finishing) {
                    finishing = true;
                    resetAppFlag();
                    getActivity().finish();
                }
                return true;
            }
            case R.id.menu_info: {
                showIntro();
                return true;
            }
            case R.id.jump_home: {
                goBack();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    private void goBack() {
        getFragmentManager().popBackStack(null, 1);
    }

    /**
     * Raises MainFragment2.pendingRefresh and pops the selection arguments that belong to this
     * list.
     */
    private void resetAppFlag() {
        MainFragment2.pendingRefresh = enabled;
        SelectionStackHelper.popSelectionArguments(-2147483625);
    }

    /**
     * Binds _id to text0 and zone to text1 on an adapter that starts with no cursor; its indexer
     * is built when showCursor swaps in the loaded cursor. forceLoad starts the query at once.
     */
    private void setupAdapter () {
        projection = new String[] { idColumn, zoneColumn } ;

        String[] uiBindFrom = { idColumn, zoneColumn };

        int[] uiBindTo = { R.id.text0, R.id.text1 };
        final String sort = zoneColumn;

        adapter = new AlphabetCursorAdapter6(getActivity(), R.layout.list_row, null, uiBindFrom, uiBindTo, sort, colorEnabled, database);
        listView.setAdapter(adapter);
        loading = enabled;
        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(41, null, callbacks).forceLoad();
    }
    /**
     * Keeps the existing adapter while its cursor is absent or still open; with no adapter, or
     * with a closed cursor, a new one is built.
     */
    private void restartLoader() {
        if (adapter != null && (adapter.getCursor() == null || !adapter.getCursor().isClosed())) {
            listView.setAdapter(adapter);
            loading = enabled;
            androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(41, null, callbacks).forceLoad();
        } else {
            setupAdapter();
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // onCreateLoader runs inside restartLoader, so these statements finish before the
        // CursorLoader reads the table. On an SQLException no success mark is set, endTransaction
        // rolls everything back, and the loader reads the table as it was before.
        database.beginTransaction();
        try {

            if (AppUtils.logListEvents)
                Log.d("WAL:createCursor()", "Inserting into " + tableName);

            if (MainFragment2.sortOrder == null)
                MainFragment2.sortOrder = WristAnkleQueries.mainUnionUserQuery();

            database.execSQL(WristAnkleQueries.clearTempQuery());
            String insertSql = WristAnkleQueries.insertQuery(MainFragment2.sortOrder);
            database.execSQL(insertSql);
            database.execSQL(WristAnkleQueries.deleteDuplicatesQuery());
            database.setTransactionSuccessful();
        } catch (SQLException se) {
            DatabaseHelper.logSqlException(se);
        } finally {
            database.endTransaction();
        }

        selection = null;
        selectionArgs = null;

        // Reuse the stored selection when it still applies
        if ((MainFragment2.sortKey != null) && (AppUtils.isSelectionValid(MainFragment2.sortKey, MainFragment2.sortKeys, MainFragment2.sortOrder))) {
            MainFragment2.sortKey = idColumn;
            selection = idColumn;
            selectionArgs = MainFragment2.sortKeys;
        }

        return new androidx.loader.content.CursorLoader(getActivity(), WristAnkleQueries.tempWaaUri, projection, selection, selectionArgs, sortColumn);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader objectLoader) {
        // Swapping in null leaves the adapter's indexer in place, since AlphabetCursorAdapter6
        // rebuilds it only for a non-null cursor.
        adapter.swapCursor(null);
        loading = disabled;
    }
    
    /**
     * A null or closed result is ignored. Otherwise the ids in column 0 are copied, in zone order,
     * into a new traverseIds list for the detail page; the loop leaves the cursor past its last
     * row, and the adapter moves it to each row as it binds.
     */
    public void showCursor(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        if ( (data == null) || (data.isClosed()) ) {
            return;
        }

        try {
            // Collect the record ids of the loaded rows
            int queryCount = data.getCount();

            if (AppUtils.logLoaderEvents) Log.d("onLoadFinished", "query count = " + Integer.toString(queryCount));

            MainFragment2.traverseIds = new ArrayList<>();
            if (data.moveToFirst()) {
                do {
                    int recordId = data.getInt(0);
                    MainFragment2.traverseIds.add(recordId);
                } while (data.moveToNext());
            }
        } catch (SQLException se) {
            DatabaseHelper.logSqlException(se);
        }

        adapter.swapCursor(data);
        loading = disabled;
        listView.invalidate();

        // The saved list state is applied first, and the explicit row and offset are applied 200
        // ms later, once the list has laid out its new rows.
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }

        listView.postDelayed(new RestoreScrollRunnable3(this), 200);
    }

}
