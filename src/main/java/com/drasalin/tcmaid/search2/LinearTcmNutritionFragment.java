/*
 * Shows a scrollable list of nutrition foods and opens a detail, add or search screen from it.
 * onActivityCreated opens the database, reads settings and starts loader 37. onCreateLoader
 * rebuilds t_tcmnutrition in one transaction and builds the selection. onLoadFinished refills
 * MainFragment2.nutritionIds, hands the cursor to the adapter and restores the scroll position 200
 * ms later. Selection, title and navigation state live in static fields of MainFragment2, which
 * this fragment reads and writes across its lifecycle callbacks. The database is closed in onPause
 * and before each navigation away, and is reopened in onResume before the list reloads.
 */
package com.drasalin.tcmaid.search2;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.dialogs.TcmNutritionAddFragment;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.ui.NutritionDetailFragment;

public class LinearTcmNutritionFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask10): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchScope = true;
    boolean isSearching;
    androidx.fragment.app.Fragment resultsFragment;
    /**
     * onCreateLoader empties and refills this table on every loader creation.
     */
    private final String tableName = "t_tcmnutrition";
    private final String idColumn = "_id";
    private final String nameColumn = "food";

    /**
     * Set by openDatabase. closeDatabase clears it only when closing throws a non-SQL exception,
     * so after a normal close it still holds a closed handle, which is why onResume also checks
     * isOpen().
     */
    private SQLiteDatabase database;
    private AlphabetCursorAdapter5 adapter;
    /**
     * True from each loader restart until onLoadFinished or onLoaderReset; while it is true,
     * onResume does not start another reload.
     */
    private boolean loading;
    /**
     * Time of the latest click, accepted or ignored, used by the 750 ms debounce in onItemClick.
     */
    private long lastClickTime;
    boolean flagTrue = true;
    /**
     * Derived from flagTrue at construction, so it is false.
     */
    boolean flagFalse = !flagTrue;
    /**
     * Rebuilt by each onCreateLoader and cleared in onResume when a refresh is pending.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * Set in setupAdapter before the loader is restarted, because onCreateLoader passes it to the
     * CursorLoader.
     */
    private String[] projection;
    /**
     * Assigned in onActivityCreated; setupAdapter and reloadList pass it to restartLoader, so it
     * must be set before either runs.
     */
    private LoaderCallbacks<Cursor> loaderCallbacks;

    /**
     * Used only by logRawQueryCheck. It reads tcmnutrition, not the t_tcmnutrition table that the
     * loader rebuilds.
     */
    private static String allFoodQuery = "SELECT _id, food FROM tcmnutrition";

    private final String titleColumn = "food";
    private final String labelColumn = "food";

    /**
     * List view state from onSaveInstanceState or restoreState, reapplied after every load in
     * populateList.
     */
    private Parcelable listState = null;
    /**
     * Index of the first visible row and its pixel offset from the list top; ListPositionRestorer2
     * reads both to scroll back.
     */
    int listPosition = 0, itemPosition = 0;

    View contentView;
    ListView listView;
    /**
     * AppSettings built on the open database by openDatabase; it supplies preferenceFlag and
     * featureFlag.
     */
    AppSettings helper;
    /**
     * Passed to each new AlphabetCursorAdapter5 in setupAdapter.
     */
    private boolean preferenceFlag = flagFalse;
    /**
     * When true, onItemClick stores the first visible row before opening the detail screen.
     */
    private boolean featureFlag = flagFalse;

    /**
     * Static reference set in showSearchDialog, pointing at the fragment that opened the search
     * dialog.
     */
    static LinearTcmNutritionFragment instance;

    /**
     * Set on the first home tap so that repeated taps do not run setExitFlag and finish() again.
     */
    private boolean homeFinishing = false;
    /**
     * Set in onResume when the splash timer is still active; it skips exactly one list reload and
     * is then cleared.
     */
    private boolean returnedFromBackground = false;
    /**
     * When true, onCreateView dumps the raw food rows to the log through logRawQueryCheck.
     */
    boolean rawCheckEnabled;
    Fragment childFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // On recreation the saved bundle is passed to AppUtils.applyScreenFlag with 65536, the
        // same call restoreState makes.
        if(savedInstanceState != null){
            AppUtils.applyScreenFlag(savedInstanceState, 65536);
        }

        try {

            // Only when MainFragment2.isDataReady is set is the orientation locked, and only for
            // portrait or reverse portrait; any other result leaves the requested orientation
            // unchanged.
            if(MainFragment2.isDataReady) {
                int orientation = AppUtils.getScreenOrientation(getActivity(), 1);
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            // Inflate the basic layout
            contentView = inflater.inflate(R.layout.list_content_with_empty_view_w_language, container, false);

            // Obtain a handle to the object
            listView = (ListView) contentView.findViewById(R.id.listview_local);
            listView.setOnItemClickListener(this);

            if(rawCheckEnabled) logRawQueryCheck();

            TextView mEmptyText = (TextView) contentView.findViewById(R.id.empty);
            // setEmptyView makes the list show this text whenever the adapter has no rows.
            mEmptyText.setText("< No Entries For This Category >");
            listView.setDivider(null);
            // Single-choice mode keeps one row highlighted; fast scroll pairs with the
            // alphabet-indexed adapter on the food column.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setFastScrollEnabled(true);
            listView.setEmptyView(mEmptyText);

        }
        catch (Exception e) {

                // Any failure while inflating or configuring the list is reported to Crashlytics.
                // A non-cancelable dialog then lets the user leave only through ErrorExitListener,
                // which finishes the activity with result 2.
                com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
                com.crashlytics.android.Crashlytics.getInstance().core.logException(e);

                android.app.AlertDialog noSDCard = new android.app.AlertDialog.Builder(getActivity()).create();
                noSDCard.setTitle("Attention:");
                noSDCard.setCanceledOnTouchOutside(false);
                noSDCard.setCancelable(false);
                noSDCard.setMessage(getString(R.string.area_list_exception));
                noSDCard.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ErrorExitListener(this));
                noSDCard.show();
        }

        // Null if inflation itself threw, because contentView is then never assigned.
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore previous state (including selected item index and list position)
        if (savedInstanceState != null) restoreState(savedInstanceState);
        // Order matters: saved state is restored first, then the database is opened, because
        // loadSettings needs the helper that openDatabase builds.
        openDatabase();
        loadSettings();

        // Must be assigned before setupAdapter, which restarts the loader with it.
        loaderCallbacks = this;

        // With a refresh pending, adapter setup is left to onResume. onResume clears the flag and
        // calls reloadList, which builds the adapter because it is still null.
        if(!MainFragment2.pendingRefresh) {
            setupAdapter();

        }

    }

    private void loadSettings() {

        // A null helper means an earlier openDatabase failed, so the database is closed and opened
        // once more before the flags are read.
        if(helper == null) { closeDatabase(); openDatabase(); }
        preferenceFlag = helper.getPreferenceFlag();
        featureFlag = helper.getFeatureFlag();

    }

    /**
     * Saves the current selection to preferences, pushes the navigation path and selection
     * arguments so they can be restored later, and closes the database. It then replaces this
     * fragment in base_layout with TcmNutritionAddFragment on the back stack, so Back returns
     * here.
     */
    protected void openAddScreen() {

        // Save global primary keys
            SharedPreferences prefs =  getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("sitn5", MainFragment2.acupunctureTitle);
            editor.apply();

        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        // Uses the same key that onItemClick pushes with, setExitFlag pops with and onResume
        // processes with.
        SelectionStackHelper.pushSelectionArguments(-2147483629);
        closeDatabase();

        Fragment frag = new TcmNutritionAddFragment();
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.base_layout, frag, "TcmNutritionAdd");
        ft.addToBackStack(null);  ft.commit();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        try {

            // Scroll state is saved only once the list exists; a failed onCreateView leaves it
            // null.
            if (listView != null) {
                listState = listView.onSaveInstanceState();
                savedInstanceState.putParcelable("listState", listState);
                listPosition = listView.getFirstVisiblePosition();
                savedInstanceState.putInt("listPosition", listPosition);
                // Store the position relative to top of the first one in the list
                View view = listView.getChildAt(0);
                // The first visible child's top is zero or negative. For example, -30 means 30 px
                // of that row is scrolled off, and setSelectionFromTop later reproduces that
                // offset. If no row is shown, 0 is stored.
                itemPosition = (view == null) ? 0 : view.getTop();
                savedInstanceState.putInt("itemPosition", itemPosition);
            }
            // The MainFragment2 selection state goes under the same keys restoreState reads, so a
            // recreated fragment rebuilds the same filter.
            savedInstanceState.putInt("sitn10", MainFragment2.acupunctureIndex);
            savedInstanceState.putString("sitn6", MainFragment2.acupunctureName);
            savedInstanceState.putString("sitn5", MainFragment2.acupunctureTitle);
            savedInstanceState.putStringArray("sitn5a", MainFragment2.acupunctureList);

        } catch (Exception e) {
        }

    }
    private void restoreState(Bundle savedInstanceState) {

        AppUtils.applyScreenFlag(savedInstanceState, 65536);

        if (savedInstanceState != null)  {

            // Bundle.getInt returns 0 for a missing key, so an absent position restores to the top
            // of the list.
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemPosition = savedInstanceState.getInt("itemPosition");

            // DB Primary Keys
            MainFragment2.acupunctureIndex = savedInstanceState.getInt("sitn10");
            MainFragment2.acupunctureName = savedInstanceState.getString("sitn6");
            MainFragment2.acupunctureTitle = savedInstanceState.getString("sitn5");
            MainFragment2.acupunctureList = savedInstanceState.getStringArray("sitn5a");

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

        // start splash timer
        FragmentBaseClass.startSplashTimer();

        // The database is closed on every pause; onResume reopens it before reloading.
        closeDatabase();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onResume() {
        super.onResume();

        // See if we returned from background
        if(FragmentBaseClass.timerActive){
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }

        // stop splash screen timer
        FragmentBaseClass.cancelSplashTimer();

        // Enables the options menu, so onCreateOptionsMenu inflates add_menu.
        setHasOptionsMenu(true);

        // handle restart flag
        if(MainFragment2.restartPending) {
            // Relaunches the activity with its own intent and finishes this one, then clears the
            // flag so the new instance does not restart again.
            startActivity(getActivity().getIntent());
            getActivity().finish();
            MainFragment2.restartPending = flagFalse;
        }

        try {

            // A pending refresh is consumed here. The flag is cleared, the top navigation entry is
            // dropped and the selection is cleared. With acupunctureTitle null, the next
            // onCreateLoader applies no filter and the list shows every row.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = flagFalse;

                // Clean navigation stack
                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.removeFirst();
                }

                MainFragment2.acupunctureTitle = null;
                selection = null;
                selectionArgs = null;

                // Do we need to restore the fragment?
                if (AppUtils.restoreRequested) {
                    MainFragment2.lastRequestCode = 65536;
                    // Reapplies the selection arguments pushed under the shared key by onItemClick
                    // or openAddScreen.
                    SelectionStackHelper.processTopSelectionArguments(-2147483629);
                    if(AppUtils.detailedLogging) Log.d("AL:onResume()", MainFragment2.acupunctureName);
                }
            }

            // Set the title
            String tempTitle = "All Food";
            if (MainFragment2.useAcupunctureList && MainFragment2.acupunctureList != null) {
                tempTitle = MainFragment2.acupunctureList[0];
                MainFragment2.currentTitle = null;
            }

            MainFragment2.currentTitle = MainFragment2.peekPath();
            // Do we have a custom title?
            if (MainFragment2.currentTitle != null) {
                // Update Title
                getActivity().setTitle(MainFragment2.currentTitle);
            } else {
                // Update Title
                getActivity().setTitle(tempTitle);
            }

            // Queries database for matching records and populates the listview
            if(!returnedFromBackground){
                // The database is reopened if onPause closed it. No reload starts while a previous
                // load is still running.
                if (database == null || !database.isOpen()) openDatabase();
                if (!loading) reloadList();
            }else{
                returnedFromBackground = false;
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }catch (Exception e) {
            String message = e.getMessage();
            // The ternary applies to the whole concatenation, so a non-null message is logged
            // alone; the stack trace is appended only when the message is null.
            Log.e("AL:onResume()", message != null ? message : e.toString()
                    + "\n" + Log.getStackTraceString(e));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            // Force cleanup flag in the event this needs to re-instantiate
            MainFragment2.acupunctureTitle = null;
            MainFragment2.useAcupunctureList = flagFalse;

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        // The adapter's cursor is closed before the shared database is closed.
        if(adapter != null) {
            if (adapter.getCursor() != null) adapter.getCursor().close();
        }
        closeDatabase();

        try {

            // Recycle resources on exit
            View root = contentView.findViewById(R.id.RootView);
            AppUtils.releaseViewResources(root);

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();

    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

        // Clicks within 750 ms of the previous click are ignored, and ignored clicks still update
        // lastClickTime. For taps at 1000, 1500 and 2000 ms, the first is accepted and the second
        // and third are dropped, because each is 500 ms after the one before it.
        long clickTime = System.currentTimeMillis();
        long previousClickTime = lastClickTime;
        lastClickTime = clickTime;
        if (clickTime - previousClickTime < 750L) return;
        if(position < 0) return;

        if(featureFlag) {
            // stash list position
            listPosition = listView.getFirstVisiblePosition();
        }

        // The current path is pushed so that onResume can drop it when returning from the detail
        // screen.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());

        if (AppUtils.debugLogging)
            Log.d("AL:onListItemClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));

        // Update global ID to match current position
        //by Primary Key
        MainFragment2.currentRecordId = (int) (id);
        // Builds a primary-key filter from the row id; for example, id 42 gives "_id=42". The long
        // id is narrowed to int first.
        MainFragment2.acupunctureTitle = "_id" + "=" + Integer.toString(MainFragment2.currentRecordId);

            // by offset
            MainFragment2.nutritionIndex = position;

        // A single record is now selected, so the list-based title and selection are turned off.
        MainFragment2.useAcupunctureList = flagFalse;

        SelectionStackHelper.pushSelectionArguments(-2147483629);

        // Save global primary keys
        SharedPreferences prefs =  getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sitn5", MainFragment2.acupunctureTitle);
        editor.apply();

        // The database is closed before the detail screen replaces this fragment; onResume reopens
        // it on return.
        closeDatabase();

        // The detail fragment replaces this one in base_layout and goes on the back stack, so Back
        // returns to the list.
        Fragment frag = new NutritionDetailFragment();
        FragmentManager fragmentManager = this.getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.base_layout, frag, "TcmNutritionDetail");
        ft.addToBackStack(null);  ft.commit();

    }


    /**
     * Logs the row count, the column count and every "_id - food" pair, but only when
     * AppUtils.debugLogging is set. Column 0 is _id and column 1 is food, following the query's
     * column order. The cursor is closed in finally even when the query fails.
     */
    private void logRawQueryCheck(){

        SQLiteCursor cursor = null;

        try {

            cursor = (SQLiteCursor)database.rawQuery(allFoodQuery, null);
            int recordCount = cursor.getCount();

            if (AppUtils.debugLogging) Log.d("AL:doRawCheck()", "query count = " + Integer.toString(recordCount));
            if (AppUtils.debugLogging) Log.d("AL:doRawCheck()", "column count = " + "'" + Integer.toString(cursor.getColumnCount()) + "' ");

            if (cursor.moveToFirst()) {
                do {
                    String name =  cursor.getString(1);
                    int id =  cursor.getInt(0);
                    if (AppUtils.debugLogging) Log.d("AL:doRawCheck()", Integer.toString(id) + " - " + name);
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally{
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A child result of 2 for request 1350 is passed on to this activity's caller and ends the
        // activity, the same exit path ErrorExitListener takes.
        if(requestCode == 1350) {

            if(resultCode == 2) {

                FragmentActivity arrivingActivity = getActivity();
                arrivingActivity.setResult(2);
                getActivity().finish();

            }
        }

    }

    private void closeDatabase() {
        try {

            // Closing goes through the shared DatabaseManager instance rather than the local
            // handle.
            DatabaseManager.getInstance(getActivity()).closeDatabase();

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }catch (Exception e) {
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();

    }

    private void openDatabase() {
        try {

            // The handle comes from the shared DatabaseManager, and a fresh AppSettings is built
            // on it on each call.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());

            // Allocate the helper class
            helper = new AppSettings();
            helper.init(database);

        } catch (SQLException e) {

            // On failure the database and helper fields keep their previous values. A
            // non-cancelable dialog is shown, and the error is reported to Crashlytics with a
            // reason string.
            android.app.AlertDialog noSDCard = new android.app.AlertDialog.Builder(getActivity()).create();
            noSDCard.setTitle("Attention:");
            noSDCard.setCanceledOnTouchOutside(false);
            noSDCard.setCancelable(false);
            noSDCard.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");

            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);

            noSDCard.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DatabaseErrorListener(this));
            noSDCard.show();
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is cleared first so that items already present in it are dropped before
        // add_menu is inflated.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            // The first home tap sets the exit flags and finishes the activity; later taps are
            // absorbed by homeFinishing but still return true.
            case android.R.id.home:
                if(!homeFinishing) {

                    homeFinishing = true;
                    setExitFlag();
                    getActivity().finish();
                }
                return true;

            case R.id.jump_home:
                popBackStack();
                return true;
            case R.id.menu_add:
                openAddScreen();
                return true;
            case R.id.search:
                showSearchDialog();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

    }

    private void popBackStack(){
        // A null name with flag 1 (POP_BACK_STACK_INCLUSIVE) pops every back-stack entry,
        // returning to the bottom screen.
        getFragmentManager().popBackStack(null, 1);
    }

    private void setExitFlag() {
        // With pendingRefresh set, the next onActivityCreated defers adapter setup and the next
        // onResume clears the selection and the top navigation entry.
        MainFragment2.pendingRefresh = flagTrue;
        SelectionStackHelper.popSelectionArguments(-2147483629);
    }


    /**
     * Builds a new adapter with no cursor, mapping _id to text0 and food to text1 and indexing on
     * food. It then marks loading and restarts loader 37. forceLoad starts the query at once
     * instead of waiting for the loader's own start.
     */
    private void setupAdapter() {

            projection = new String[]{ "_id",  "food" };

        String[] displayFields = new String[]{ "_id",  "food" };

        int[] displayViews = new int[]{  R.id.text0, R.id.text1 };

        adapter = new AlphabetCursorAdapter5(getActivity(), R.layout.list_row/** row item */, null/** cursor */, displayFields, displayViews, "food", preferenceFlag, database);
        listView.setAdapter(adapter);

        loading = flagTrue;

        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(37, null, loaderCallbacks).forceLoad();
    }

    private void reloadList() {

        // A new adapter is built when none exists yet or its cursor has been closed. Otherwise the
        // existing adapter is reattached and the loader restarted.
        if (adapter == null) {
            setupAdapter();
            return;
        }
        if (adapter.getCursor() != null) {
            if (adapter.getCursor().isClosed()) {
                setupAdapter();
                return;
            }
        }

        listView.setAdapter(adapter);
        loading = flagTrue;

        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(37, null, loaderCallbacks).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

        // The table rebuild runs in one transaction: delete every row, insert from the source
        // query, then remove duplicates. On SQLException, endTransaction without
        // setTransactionSuccessful rolls all three statements back, so the previous contents
        // remain.
        database.beginTransaction();
        try {

            // Build the master table
            if (AppUtils.debugLogging) Log.d("AL:createCursor()", "Inserting into t_tcmnutrition");

            if(MainFragment2.acupunctureName == null) {
                // The source query is built once and kept in MainFragment2.acupunctureName; later
                // loads reuse it until that field is cleared.
                MainFragment2.acupunctureName = NutritionQueries.buildOrderedUnionQuery(database, helper);
            }

            database.execSQL(NutritionQueries.buildDeleteQuery(tableName));
            String newQueryString = NutritionQueries.buildInsertQuery(tableName, MainFragment2.acupunctureName);
            database.execSQL(newQueryString);

            database.execSQL(NutritionQueries.deleteDuplicateTempQuery());

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }

        // Now alter filter criteria based on selections
        selection = null;
        selectionArgs = null;

        if(MainFragment2.acupunctureTitle != null) {

            if (AppUtils.isValidSelection(MainFragment2.acupunctureTitle, MainFragment2.acupunctureList, MainFragment2.acupunctureName)) {
                MainFragment2.acupunctureTitle = "_id";
                selection = "_id";
                selectionArgs = MainFragment2.acupunctureList;
            } else {  // default
                selection = MainFragment2.acupunctureTitle;
                selectionArgs = MainFragment2.acupunctureList;
            }
        }

        // Rows come through the content URI from NutritionQueries, not through the database
        // handle, with projection _id and food, sorted by food.
        return new CursorLoader(this.getActivity(), NutritionQueries.uri, projection, selection, selectionArgs, "food");

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        populateList(loader, data);
    }

    public void populateList(Loader<Cursor> loader, Cursor result) {

        // A null or already-closed cursor is ignored, leaving the adapter and the loading flag
        // unchanged.
        if(result == null) return;
        if(result.isClosed()) return;

        try {

            int recordCount = result.getCount();
            if (AppUtils.traceLogging) Log.d("onLoadFinished", "query count = " + Integer.toString(recordCount));

            // reset MainFragment2.nutritionIds
            MainFragment2.nutritionIds.clear();

            // nutritionIds is rebuilt from the _id of every row. It is cleared first so ids from
            // the previous load do not remain.
            if (result.moveToFirst()) {

                do {
                    // Column 0 is _id because the projection lists it first.
                    int index = result.getInt(0);
                    MainFragment2.nutritionIds.add(index);
                } while (result.moveToNext());

            }


        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException n) {
            n.printStackTrace();
        }

        // CursorAdapter.swapCursor returns the old cursor without closing it; the CursorLoader
        // that produced it is responsible for closing it.
        adapter.swapCursor(result);

        loading = flagFalse;
        listView.invalidate();

        // The saved list state is applied once the data is present. 200 ms later,
        // ListPositionRestorer2 scrolls to listPosition and itemPosition.
        if(listState != null) listView.onRestoreInstanceState(listState);

        listView.postDelayed(new ListPositionRestorer2(this), 200);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter drops its cursor before the loader invalidates it.
        adapter.swapCursor(null);
        loading = flagFalse;
    }

    //Search section

    public void showSearchDialog() {

        // The static reference points at this fragment while the search dialog is open.
        instance = this;

        SearchDialogFragment7 newFragment;
        String title = "Search";
        String message = "Enter search phrase then click on Search.";

        // Create and show the dialog.
        newFragment = SearchDialogFragment7.newInstance(title, message);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(newFragment, "dialog");
        // commitAllowingStateLoss lets the dialog be added even after state has been saved; such a
        // commit can be lost if the activity is then recreated.
        ft.commitAllowingStateLoss();

    }

    public void performSearch(String searchText) {

        // Empty text shows the category dialog instead of searching.
        if (searchText.length() > 0) {

            // While MainFragment2.isSearching is set, further calls do nothing. It is set before
            // validation and cleared here only when the text is rejected.
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = flagTrue;
                // The normalized text is stored globally and is also the value handed to the
                // search task.
                MainFragment2.searchText = AppUtils.normalizeSearchText(searchText);

                if (!AppUtils.isValidSearchText(MainFragment2.searchText)) {
                    android.app.AlertDialog noSDCard = new android.app.AlertDialog.Builder(getActivity()).create();
                    noSDCard.setTitle("Attention:");
                    noSDCard.setCanceledOnTouchOutside(false);
                    noSDCard.setCancelable(false);
                    noSDCard.setMessage(getActivity().getString(R.string.search_invalid_string));
                    noSDCard.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SearchInvalidListener(this));
                    noSDCard.show();
                    MainFragment2.isSearching = flagFalse;
                } else {
                    // Execute the query in the background
                    SearchTask10 searchTask = new SearchTask10(this, this);
                    searchTask.execute(MainFragment2.searchText);
                }

            }

        } else {

            android.app.AlertDialog noSDCard = new android.app.AlertDialog.Builder(getActivity()).create();
            noSDCard.setTitle("Attention:");
            noSDCard.setCanceledOnTouchOutside(false);
            noSDCard.setCancelable(false);
            noSDCard.setMessage(getActivity().getString(R.string.search_category));
            noSDCard.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SearchCategoryListener(this));
            noSDCard.show();

        }

    }


    public void onSearchDismissed() {
    }

}
