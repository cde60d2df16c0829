/*
 * Shows the distinct nutrition categories in a fast-scrolling list and opens a filtered nutrition
 * list when one is tapped. onActivityCreated opens the database, reads settings, and starts loader
 * 36. onCreateLoader first refills the tc_tcmnutrition table from the category query inside a
 * transaction, then returns a CursorLoader sorted by category; the result reaches showCursor,
 * which swaps it into the adapter and restores the scroll position. Selection state is shared with
 * later screens through static fields of MainFragment2. onPause closes the database and onResume
 * reopens it, reloading the list unless the app is coming back from the background.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

public class NutritionCategoryFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {

    /**
     * Starts at 0, so the first tap always passes the 750 ms check in onItemClick.
     */
    private long lastClickTime;

    /**
     * Used only by doRawCheck; returns one row per distinct category.
     */
    private static String categoryQuery = "SELECT main.tcmnutrition._id, main.tcmnutrition.category FROM main.tcmnutrition GROUP BY main.tcmnutrition.category";

    // Database
    private SQLiteDatabase database;
    private com.drasalin.tcmaid.database.AppSettings tableHelper;
    /**
     * Emptied and refilled on every onCreateLoader call.
     */
    private final String tableName = "tc_tcmnutrition";

    // Adapter
    private final String idColumn = "_id";
    private final String categoryColumn = "category";
    /**
     * The adapter's letter index, the loader sort order, and the "category=?" filter built in
     * onItemClick all use this same column.
     */
    private final String adapterColumn = categoryColumn;

    // Loader
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    private final String loaderColumn = categoryColumn;
    private CategoryCursorAdapter adapter;
    /**
     * Set when loader 36 is restarted and cleared when a cursor is delivered or the loader is
     * reset; onResume skips reloading while it is set.
     */
    private boolean loading;

    private final String displayColumn = categoryColumn;
    private String selection;
    private String[] selectionArgs;
    private String[] projection;

    View rootView;

    // GUI
    ListView listView;

    // When set, the category query is checked and logged after the view is created
    boolean pendingLoad;


    // List persistence on orientation change
    boolean enabled = true;
    /**
     * Always false, the opposite of enabled; both are used as plain boolean values throughout.
     */
    boolean disabled = !enabled;
    private Parcelable listState = null;
    /**
     * Together with itemTop, gives the first visible row and its pixel offset, which
     * RestoreSelectionRunnable4 applies after a load.
     */
    int listPosition = 0;
    int itemTop = 0;

    private boolean pendingReload = false;

    // Return from the background status
    private boolean returnedFromBackground = false;

    // Whether the first visible item is remembered when a category is opened
    private boolean restoreFirstVisible = disabled;

    @Override
    public void onLoadFinished(Loader stringLoader, Object category) {
        // The raw loader types are cast back to a cursor loader and cursor here.
        NutritionCategoryFragment.this.showCursor((Loader<Cursor>) stringLoader, (Cursor) category);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) AppUtils.checkBundle(savedInstanceState, 131072);

        try {
            // The orientation setting is applied only once MainFragment2 reports its data is
            // ready. Value 1 locks the screen to portrait and 9 to reverse portrait; any other
            // value leaves the orientation unchanged.
            if (MainFragment2.isDataReady) {
                int orientation = AppUtils.getOrientationSetting(getActivity(), 1);
                if (orientation == 1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == 9) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }
            rootView = inflater.inflate(R.layout.list_content_with_empty_view, container, false);
            listView = (ListView) rootView.findViewById(R.id.listview_local);
            listView.setOnItemClickListener(this);
            // This runs in onCreateView, before onActivityCreated opens the database in this pass.
            if (pendingLoad) doRawCheck();
            TextView emptyTextView = (TextView) rootView.findViewById(R.id.empty);
            emptyTextView.setText("< No Entries For This Category >");
            listView.setDivider(null);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listView.setFastScrollEnabled(true);
            listView.setEmptyView(emptyTextView);
        } catch (Exception e) {
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);
            AlertDialog errorDialog = new AlertDialog.Builder(getActivity()).create();
            errorDialog.setTitle("Attention:");
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelable(false);
            errorDialog.setMessage(getString(R.string.area_list_exception));
            errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogExitListener(this));
            errorDialog.show();
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved scroll values are restored before the loader runs, so showCursor and the delayed
        // runnable can apply them.
        if (savedInstanceState != null)
            restoreListState(savedInstanceState);

        openDatabase();

        ensureHelper();
        // initAdapter and reloadCursor pass this field to restartLoader, so it must be set before
        // either runs.
        loaderCallbacks = this;


        // When MainFragment2.pendingRefresh is set, no adapter is created here; onResume clears
        // that flag and resets the filter before reloading.
        if (!MainFragment2.pendingRefresh) {
            initAdapter();
        }
    }

    /*
       Sync check for the helper instance.
    */
    private void ensureHelper() {
        // openDatabase creates tableHelper, so a null helper means settings were never read; the
        // database is reopened to read them.
        if (tableHelper == null) {
            closeDatabase();
            openDatabase();
        }


        // Decides whether onItemClick records the first visible row before leaving this screen.
        restoreFirstVisible = tableHelper.rememberListPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Reset the flags used by previous searches (if any)
            MainFragment2.acupunctureName = null;
            MainFragment2.acupunctureTitle = null;
            MainFragment2.useAcupunctureList = disabled;
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        }
        // The adapter's current cursor is closed here; the database is closed afterwards.
        if (adapter != null) {
            if (adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
        }
        closeDatabase();
        try {
            AppUtils.unbindViews(rootView.findViewById(R.id.RootView));

        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();


    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        try {
            if (listView != null) {
                listState = listView.onSaveInstanceState();
                savedInstanceState.putParcelable("listState", listState);
                listPosition = listView.getFirstVisiblePosition();
                savedInstanceState.putInt("listPosition", listPosition);
                View v = listView.getChildAt(0);
                // Stores the pixel top of the first visible child, or 0 when the list has no
                // children; it is saved under the "itemPosition" key.
                itemTop = (v == null) ? 0 : (v.getTop());
                savedInstanceState.putInt("itemPosition", itemTop);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back the three values written by onSaveInstanceState; Bundle.getInt returns 0 for a
     * missing key. It also copies two entries into MainFragment2 statics.
     */
    private void restoreListState(Bundle savedInstanceState) {
        AppUtils.checkBundle(savedInstanceState, 131072);
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemTop = savedInstanceState.getInt("itemPosition");
            MainFragment2.savedSelectionIndex = savedInstanceState.getInt("sitn11");
            MainFragment2.acupunctureNotes = savedInstanceState.getString("sitn8");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The splash timer started here lets onResume tell whether the app went to the background,
        // through FragmentBaseClass.timerActive.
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
        if (FragmentBaseClass.timerActive) {
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();

        setHasOptionsMenu(true);
        try {
            // pendingRefresh pops the category pushed onto navigationStack by onItemClick. It also
            // clears acupunctureTitle and the local selection, so the next onCreateLoader queries
            // without a filter.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = disabled;
                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.removeFirst();
                }
                MainFragment2.acupunctureTitle = null;
                selection = null;
                selectionArgs = null;
                if (AppUtils.selectionStackEnabled) {
                    MainFragment2.lastRequestCode = 65536;
                    SelectionStackHelper.processTopSelectionArguments(-2147483630);
                    if (AppUtils.debugResume)
                        Log.d("AL:onResume()", MainFragment2.acupunctureName);
                }
                MainFragment2.acupunctureTitle = null;
            }
            getActivity().setTitle(MainFragment2.peekPath());
            // onPause closes the database, so it is reopened here.
            if (database == null || !database.isOpen()) openDatabase();
            // Coming back from the background keeps the current cursor and only clears the flag.
            // Otherwise the list reloads unless a load is already running.
            if (!returnedFromBackground) {
                if (!loading) reloadCursor();
            } else {
                returnedFromBackground = false;
            }
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } catch (Exception e) {
            Log.e("NCF:onResume()", "Resume failed", e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final long currentClickTime = this.lastClickTime;
        this.lastClickTime = System.currentTimeMillis();
        // Debounce: taps at 1000 ms and 1500 ms are 500 ms apart, so the second is ignored.
        // lastClickTime is updated even for ignored taps, so a steady run of quick taps keeps
        // being ignored until there is a 750 ms gap.
        if (this.lastClickTime - currentClickTime < 750) {
            return;
        }
        if (position < 0) return;
        // Records the first visible row only when the remember-list-position setting is on, for
        // RestoreSelectionRunnable4 to apply on return.
        if (restoreFirstVisible) {
            listPosition = adapterView.getFirstVisiblePosition();
        }

        // text1 holds the category string that CategoryViewBinder bound from column 1.
        TextView tempTextView = (TextView) view.findViewById(R.id.text1);
        final String tempString = tempTextView.getText().toString();

        MainFragment2.acupunctureNotes = null;
        MainFragment2.acupunctureName = null;
        // A "category=?" selection with the tapped category as its single argument is left in
        // MainFragment2 for the next screen. onCreateLoader also applies it whenever
        // acupunctureTitle is non-null.
        MainFragment2.acupunctureTitle = displayColumn + "=?";
        MainFragment2.useAcupunctureList = enabled;
        MainFragment2.acupunctureList = new String[]{tempString};

        // Pushed at the head of the stack; onResume removes the head when pendingRefresh is set.
        MainFragment2.navigationStack.addFirst(tempString);

        if (AppUtils.debugList)
            Log.d("ACL:onListItemClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));

        MainFragment2.fromCategoryList = true;

        SelectionStackHelper.pushSelectionArguments(-2147483630);

        // The database is closed before switching screens. The replacement goes on the back stack,
        // so Back returns to this fragment and onResume reopens the database.
        closeDatabase();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment nextFragment = new LinearTcmNutritionFragment();
        transaction.replace(R.id.base_layout, nextFragment, "TcmNutritionLinearList").addToBackStack(null).commit();
    }

    /**
     * Runs the grouped category query and, when AppUtils.debugList is on, logs the row count,
     * column count, and every id and category pair. The cursor is closed in the finally block
     * whether or not the query fails.
     */
    private void doRawCheck() {

        SQLiteCursor cursor = null;

        try {
            cursor = (SQLiteCursor) database.rawQuery(categoryQuery, null);

            int cursorCount = cursor.getCount();
            if (AppUtils.debugList)
                Log.d("ACL:doRawCheck()", "query count = " + Integer.toString(cursorCount));
            if (AppUtils.debugList)
                Log.d("ACL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            if (cursor.moveToFirst()) {
                String categoryName;

                int id;

                do {
                    categoryName = cursor.getString(1);

                    id = cursor.getInt(0);
                    if (AppUtils.debugList)
                        Log.d("ACL:doRawCheck()", Integer.toString(id) + " - " + categoryName);
                }
                while (cursor.moveToNext());

            }
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1350) {
            // Result 2 from request 1350 is passed on as this activity's own result 2, so the exit
            // continues up the activity chain; DialogExitListener uses the same code.
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
    }

    private void closeDatabase() {
        try {
            // If closing succeeds, the field still refers to the closed database, which is why
            // onResume checks isOpen. The field is set to null only when a non-SQL exception is
            // thrown here.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } catch (Exception e) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity())
                    .openDatabase(getActivity());
            // Settings are reloaded from the database on every open. If the open throws
            // SQLException, neither the database field nor tableHelper is replaced, and the user
            // sees a dialog that only closes.
            tableHelper = new AppSettings();
            tableHelper.load(database);
        } catch (SQLException sqle1) {
            AlertDialog errorDialog = new AlertDialog.Builder(getActivity()).create();
            errorDialog.setTitle("Attention:");
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelable(false);
            errorDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
            Crashlytics.getInstance().core.setString("myVariable", sqle1.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(sqle1);
            errorDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogNoOpListener2(this));
            errorDialog.show();
        }
    }

    // Adapter methods
    private void initAdapter() {
        projection = new String[]{idColumn, displayColumn};
        final String[] fromColumns = {idColumn, displayColumn};
        final int[] toViews = {R.id.text0, R.id.text1}; // The TextViews in list_row
        // The adapter starts with no cursor; loader 36 supplies one through onLoadFinished. Column
        // 0 (_id) is bound by the default binder to text0, and column 1 (category) by
        // CategoryViewBinder to text1.
        adapter = new CategoryCursorAdapter(getActivity(), R.layout.list_row, null, fromColumns, toViews, loaderColumn);
        listView.setAdapter(adapter);
        loading = enabled;
        // restartLoader discards any earlier loader with id 36 and builds a new one through
        // onCreateLoader; forceLoad starts the query right away.
        LoaderManager.getInstance(getActivity()).restartLoader(36, null, loaderCallbacks).forceLoad();
    }

    private void reloadCursor() {
        // If the adapter's cursor has been closed, the adapter is rebuilt from scratch. If there
        // is no cursor yet, or it is still open, the existing adapter is reattached and the loader
        // restarted.
        if (adapter.getCursor() != null) {
            if (adapter.getCursor().isClosed()) {
                initAdapter();
                return;
            }
        }
        listView.setAdapter(adapter);
        loading = enabled;
        LoaderManager.getInstance(getActivity()).restartLoader(36, null, loaderCallbacks).forceLoad();
    }

    // Begin Loader methods
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle bundle) {
        // The delete and insert share one transaction. If either throws, the transaction is not
        // marked successful, so endTransaction rolls it back and the table keeps its earlier rows;
        // the loader is still returned either way.
        database.beginTransaction();
        try {
            if (AppUtils.debugList)
                Log.d("ACL:createCursor()", "Inserting into " + tableName);
            database.execSQL(com.drasalin.tcmaid.database.NutritionQueries.buildDeleteQuery(tableName));
            String insertQuery = com.drasalin.tcmaid.database.NutritionQueries.buildInsertQuery(tableName,
                    com.drasalin.tcmaid.database.NutritionQueries.getCategoryListQuery());
            database.execSQL(insertQuery);
            database.setTransactionSuccessful();
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } finally {
            database.endTransaction();
        }

        // The selection is only replaced when MainFragment2 holds a filter; otherwise the one
        // already in the fields is used, which can be null, meaning no filter.
        if (MainFragment2.acupunctureTitle != null) {
            selection = MainFragment2.acupunctureTitle;
            selectionArgs = MainFragment2.acupunctureList;
        }

        return new CursorLoader(getActivity(),
                com.drasalin.tcmaid.database.NutritionQueries.tcAltContentUri,
                projection,
                selection,
                selectionArgs,
                loaderColumn);

    }

    public void showCursor(Loader<Cursor> loader, Cursor cursor) {
        // A null or already closed cursor is dropped without touching the adapter or the loading
        // flag.
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        // Swap the new cursor in.
        adapter.swapCursor(cursor);

        loading = disabled;
        listView.invalidate();

        // The saved list state is applied right after the swap. The explicit position is then set
        // 200 ms later, after the list has had time to lay out the new rows.
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }

        listView.postDelayed(new RestoreSelectionRunnable4(this), 200);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // This is called when the last Cursor provided to onLoadFinished() above is about to be closed.  We need to make sure we are no longer using it.
        adapter.swapCursor(null);
        // Clearing the flag lets the next onResume start a new load.
        loading = disabled;
    }

}
