/*
 * Lists the pathology column of a six-channels table, read from a temporary table that
 * onCreateLoader rebuilds on every load and exposes through a CursorLoader whose result
 * applyCursor swaps into the list adapter. The database is opened in onActivityCreated and
 * onResume and closed in onPause, onDestroy and before each navigation away, so openDatabase must
 * run before any adapter or loader is built. Navigation and filter state lives in static fields of
 * MainFragment2, Globals and SelectionStackHelper, shared with the screens opened from here. A tap
 * opens ReaderFragment and the menu opens SixStageAddFragment or a search dialog, or leaves;
 * several dialog and result paths finish the activity with result code 2.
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
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.dialogs.SixStageAddFragment;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.ui.ReaderFragment;

import java.util.ArrayList;

public class LinearSixStagesFragment extends Fragment
        implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask9): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchTab = true;
    boolean canSearch;
    androidx.fragment.app.Fragment searchFragment;

    /**
     * Static reference set by showSearchDialog to the fragment that most recently opened the
     * search dialog.
     */
    static LinearSixStagesFragment instance;
    ListView listView;
    View rootView;
    /**
     * When true, onCreateView dumps every row of the sixchannels table to the log through
     * debugRawQuery.
     */
    boolean needsRawCheck;
    boolean flagTrue = true;
    /**
     * flagFalse is derived from flagTrue and so is false; the class uses both in place of boolean
     * literals.
     */
    boolean flagFalse = !flagTrue;
    /**
     * Time in ms of the previous list tap, compared in onItemClick to drop taps that come less
     * than 750 ms apart.
     */
    private long lastClickTime;
    /**
     * Assigned to this fragment in onActivityCreated and passed to every restartLoader call.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * True from a restartLoader call until applyCursor or onLoaderReset clears it; onResume skips
     * reloadData while it is set.
     */
    private boolean loading;
    private AlphabetCursorAdapter4 cursorAdapter;
    /**
     * Settings loaded from the open database by openDatabase; while it is null, onActivityCreated
     * does not build the adapter.
     */
    AppSettings channelRepository;
    private SQLiteDatabase database;
    /**
     * Query parts handed to the CursorLoader; onCreateLoader resets selection and selectionArgs on
     * every load before deciding the filter.
     */
    private String[] projection;
    private String selection;
    private String[] selectionArgs;

    /**
     * Used only by debugRawQuery, which reads column 0 as the id and column 1 as the pathology
     * text.
     */
    private static String sixChannelsQuery = "SELECT _id, pathology FROM sixchannels";

    private final String tableName = "t_sixchannels";
    private final String idColumn = "_id";
    private final String pathologyColumn = "pathology";
    /**
     * Sorting and display both use the pathology column, so the list is shown and ordered by that
     * text.
     */
    private final String sortColumn = pathologyColumn;
    private final String labelColumn = pathologyColumn;


    /**
     * ListView state saved in onSaveInstanceState and reapplied after every load in applyCursor.
     */
    private Parcelable listState = null;

    /**
     * First visible row and its top pixel offset, saved with the instance state and reapplied by
     * RestoreSelectionRunnable7 after each load.
     */
    int listPosition = 0;
    int itemOffset = 0;
    /**
     * Starts false and is replaced by the stored setting in loadSortSetting; it is passed to the
     * adapter when initAdapter builds it.
     */
    private boolean sortEnabled = flagFalse;
    /**
     * Guards the home button so the activity is finished and the selection stack popped only once.
     */
    private boolean exiting = false;
    /**
     * Set in onResume when FragmentBaseClass.timerActive is true; that resume skips reloadData and
     * clears the flag again.
     */
    private boolean returningFromBackground = false;
    Fragment pendingFragment = null;

    public LinearSixStagesFragment() {
        // Required empty public constructor
    }

    /**
     * Delegates the finished load to applyCursor, which also does the list bookkeeping.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        applyCursor(loader, cursor);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            com.drasalin.tcmaid.misc.AppUtils.checkSavedState(savedInstanceState, 1024);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All view setup sits in one try; any exception is logged to Crashlytics and a
        // non-cancelable dialog is shown whose OK finishes the activity with result 2, and
        // rootView may then be returned as null.
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            com.drasalin.tcmaid.misc.AppUtils.checkSavedState(savedInstanceState, 1024);
        }
        // Handle configuration changes correctly.

        try {
            // The orientation setting is applied only once data is ready; 1 and 9 are the numeric
            // values of the ActivityInfo constants they select, and any other value leaves the
            // orientation unchanged.
            if (com.drasalin.tcmaid.MainFragment2.isDataReady) {
                int orientationInt = com.drasalin.tcmaid.misc.AppUtils.getOrientationSetting(getActivity(), 1);
                if (orientationInt == 1) {
                    getActivity().setRequestedOrientation
                            (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientationInt == 9) {
                    getActivity().setRequestedOrientation
                            (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.list_content_with_empty_view, container, false);

            listView = (ListView) rootView.findViewById(R.id.listview_local);
            listView.setOnItemClickListener(this);

            if (needsRawCheck) {
                debugRawQuery();
            }

            TextView emptyText = (TextView) rootView.findViewById(R.id.empty);
            emptyText.setText("< No Entries For This Category >");
            listView.setDivider(null);
            // Single-choice mode and fast scroll suit the long alphabetical list; the empty view
            // shows the no-entries text when the adapter has no rows.
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setFastScrollEnabled(true);
            listView.setEmptyView(emptyText);
        } catch (Exception e) {
            // A second try keeps a failure while building the error dialog, for example with no
            // activity, from escaping onCreateView.
            try {
                Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
                Crashlytics.getInstance().core.logException(e);

                AlertDialog theDialog = new AlertDialog.Builder(getActivity()).create();
                theDialog.setTitle("Attention:");
                theDialog.setCanceledOnTouchOutside(false);
                theDialog.setCancelable(false);
                theDialog.setMessage(getString(R.string.area_list_exception));
                theDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new FragmentFinishClickListener(this));
                theDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: the saved list position is restored first, the database is opened
        // (creating channelRepository), the sort flag is read, and only then can the adapter and
        // loader be built.
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        openDatabase();
        loadSortSetting();
        loaderCallbacks = this;
        // When a refresh is pending or settings failed to load, the adapter is not built here;
        // onResume's reloadData builds it when cursorAdapter is still null.
        if (!com.drasalin.tcmaid.MainFragment2.pendingRefresh && channelRepository != null) {
            initAdapter();
        }
    }

    /**
     * If settings are missing, the database is closed and reopened once and the read retried; if
     * they are still null, sortEnabled keeps its previous value.
     */
    private void loadSortSetting() {
        if (channelRepository == null) {
            closeDatabase();
            openDatabase();
        }
        if (channelRepository != null) {
            sortEnabled = channelRepository.isSortEnabled();
        }
    }

    protected void openAddFragment() {
        // The current tagName is persisted under siss3 and the current path pushed onto the
        // navigation stack before leaving for the add screen.
        SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("siss3", com.drasalin.tcmaid.MainFragment2.tagName);
        edit.apply();

        com.drasalin.tcmaid.MainFragment2.navigationStack.addFirst(com.drasalin.tcmaid.MainFragment2.peekPath());
        // The same constant is passed to every SelectionStackHelper call in this class.
        com.drasalin.tcmaid.misc.SelectionStackHelper.pushSelectionArguments(-2147483632);

        // The database is closed before the replacement; onResume reopens it when this fragment
        // resumes.
        closeDatabase();

        FragmentManager fm = getFragmentManager();
        SixStageAddFragment fragment = new SixStageAddFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.base_layout, fragment, "SixStagesAdd");
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Any exception while reading the list is swallowed, so the bundle may hold only some of
        // the three keys. Example: first visible row 12 whose top sits 30 px above the list edge
        // saves listPosition 12 and itemPosition -30.
        try {
            if (listView != null) {
                listState = listView.onSaveInstanceState();
                outState.putParcelable("listState", listState);

                listPosition = listView.getFirstVisiblePosition();

                outState.putInt("listPosition", listPosition);

                View v = listView.getChildAt(0);
                // With no visible child the offset falls back to 0.
                itemOffset = (v == null) ? 0 : (v.getTop());

                outState.putInt("itemPosition", itemOffset);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Keys must match the ones written in onSaveInstanceState. The MainFragment2 statics are
     * copied only when the bundle holds their keys.
     */
    private void restoreState(Bundle savedInstanceState) {
        com.drasalin.tcmaid.misc.AppUtils.checkSavedState(savedInstanceState, 1024);

        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            // The pixel offset is stored under the key itemPosition; a missing key reads as 0 and
            // a missing listState as null.
            itemOffset = savedInstanceState.getInt("itemPosition");
            if (savedInstanceState.containsKey("siss7")) {
                com.drasalin.tcmaid.MainFragment2.tagIndex = savedInstanceState.getInt("siss7");
                com.drasalin.tcmaid.MainFragment2.tagValueA = savedInstanceState.getString("siss5");
                com.drasalin.tcmaid.MainFragment2.tagName = savedInstanceState.getString("siss3");
                com.drasalin.tcmaid.MainFragment2.tagList = savedInstanceState.getStringArray("siss4");
            }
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
        com.drasalin.tcmaid.FragmentBaseClass.startSplashTimer();
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (com.drasalin.tcmaid.FragmentBaseClass.timerActive) {
            returningFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }
        com.drasalin.tcmaid.FragmentBaseClass.cancelSplashTimer();
        // onPause closed the database, so it is opened again before any load.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        // The options menu is requested again on every resume.
        setHasOptionsMenu(true);

        // A requested restart relaunches the activity with its own intent and finishes this one;
        // the rest of onResume still runs before the flag is cleared.
        if (com.drasalin.tcmaid.MainFragment2.restartRequested) {
            startActivity(getActivity().getIntent());
            getActivity().finish();
            com.drasalin.tcmaid.MainFragment2.restartRequested = false;
        }
        try {
            // A pending refresh, set by markHomeNavigation, is consumed here: one navigation entry
            // is popped if any exist, tagName and the query filter are cleared, and with the
            // selection stack enabled lastRequestCode becomes 1024 and the top selection arguments
            // are processed.
            if (com.drasalin.tcmaid.MainFragment2.pendingRefresh) {
                com.drasalin.tcmaid.MainFragment2.pendingRefresh = flagFalse;
                if (com.drasalin.tcmaid.MainFragment2.navigationStack.size() > 0) {
                    com.drasalin.tcmaid.MainFragment2.navigationStack.removeFirst();
                }
                com.drasalin.tcmaid.MainFragment2.tagName = null;

                selection = null;
                selectionArgs = null;
                if (com.drasalin.tcmaid.misc.AppUtils.useSelectionStack) {
                    com.drasalin.tcmaid.MainFragment2.lastRequestCode = 1024;
                    com.drasalin.tcmaid.misc.SelectionStackHelper.processTopSelectionArguments(-2147483632);
                    if (com.drasalin.tcmaid.misc.AppUtils.debugLifecycle) {
                        Log.d("SSL:onResume()", com.drasalin.tcmaid.MainFragment2.tagValueA);
                    }

                }
            }
            // The title comes from the top of the navigation path, falling back to "Six Stages"
            // when that path is null.
            com.drasalin.tcmaid.MainFragment2.currentTitle = com.drasalin.tcmaid.MainFragment2.peekPath();
            if (com.drasalin.tcmaid.MainFragment2.currentTitle != null) {
                getActivity().setTitle(com.drasalin.tcmaid.MainFragment2.currentTitle);
            } else {
                getActivity().setTitle("Six Stages");
            }
            // Data reloads only on a normal resume with no load running; a resume from the
            // background keeps the current list and just clears the flag.
            if (!returningFromBackground) {
                if (!loading) {
                    reloadData();
                }
            } else {
                returningFromBackground = false;
            }
        } catch (SQLException e) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            // When an exception has no message, its string form plus the stack trace is sent to
            // Crashlytics instead.
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.toString() + "\n" + Log.getStackTraceString(e);
            }
            Crashlytics.getInstance().core.setString("myVariable", msg);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            com.drasalin.tcmaid.MainFragment2.tagName = null;
        } catch (SQLException e) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e);
        }

        // The adapter's cursor is closed here; reloadData treats a closed cursor as a reason to
        // build a new adapter.
        if (cursorAdapter != null) {
            if (cursorAdapter.getCursor() != null) {
                cursorAdapter.getCursor().close();
            }
        }
        closeDatabase();

        // rootView may be null if inflation failed, so the view unbinding sits in its own try.
        try {
            View view = rootView.findViewById(R.id.RootView);
            com.drasalin.tcmaid.misc.AppUtils.unbindViews(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }

    // Sixchannel Detail Fragment
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Taps within 750 ms of the previous tap are ignored, and lastClickTime is updated even
        // for ignored taps. Example: taps at 1000 and 1500 ms give 500 ms, so the second is
        // dropped; the first tap ever compares against 0 and always passes.
        long mLastClickTime = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        long clickElapsedTime = lastClickTime - mLastClickTime;
        if (clickElapsedTime < 750) {
            return;
        }
        if (position < 0)
            return;
        String phrase = "SSL:onListItemClick()";

        // The current path is pushed before navigating so the detail screen has a path to return
        // to.
        com.drasalin.tcmaid.MainFragment2.navigationStack.addFirst(com.drasalin.tcmaid.MainFragment2.peekPath());
        // position = physical position of the item on the screen
        // id = _id value of the item in the database
        if (com.drasalin.tcmaid.misc.AppUtils.debugSixStages) {
            Log.d(phrase, "position = " + Integer.toString(position)
                    + ", id = " + Long.toString(id));
        }


        // The id is narrowed to int, and tagName and currentRecordId both use that narrowed value.
        com.drasalin.tcmaid.MainFragment2.tagName = "main.sixchannels._id=" + Integer.toString((int) id);
        com.drasalin.tcmaid.MainFragment2.currentRecordId = (int) id;
        // position is the adapter row, which is also the index of this row's id in
        // Globals.sixStageList, because applyCursor builds that list in the same cursor order.
        com.drasalin.tcmaid.Globals.sixStageIndex = position;
        com.drasalin.tcmaid.misc.SelectionStackHelper.pushSelectionArguments(-2147483632);

        // tagName is persisted under siss3, matching what openAddFragment writes.
        SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("siss3", com.drasalin.tcmaid.MainFragment2.tagName);
        edit.apply();

        // The database is closed before ReaderFragment replaces this fragment.
        closeDatabase();

        FragmentManager fm = getFragmentManager();
        ReaderFragment fragment = new ReaderFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.base_layout, fragment, "SixStagesDetail");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Logs the row count and each row of the sixchannels table when debugSixStages is set; the
     * cursor is closed in finally whether the query succeeds or throws.
     */
    private void debugRawQuery() {
        SQLiteCursor myCursor = null;
        String phrase = "SSL:doRawCheck()";
        try {

            myCursor = (SQLiteCursor) database.rawQuery(sixChannelsQuery, null);
            int count2 = myCursor.getCount();
            if (com.drasalin.tcmaid.misc.AppUtils.debugSixStages) {
                Log.d(phrase, "query count = " + Integer.toString(count2));
                Log.d(phrase, "column count = '" + Integer.toString(myCursor.getColumnCount()) + "' ");
            }

            if (myCursor.moveToFirst()) {
                do {
                    String pathology = myCursor.getString(1);
                    long id1 = myCursor.getInt(0);
                    if (com.drasalin.tcmaid.misc.AppUtils.debugSixStages) {
                        Log.d(phrase, Integer.toString((int) id1) + " - " + pathology);
                    }
                } while (myCursor.moveToNext());
            }
        } catch (SQLException e) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e);
        } finally {
            if (myCursor != null && !myCursor.isClosed()) {
                myCursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result 2 from request 1350 is passed up with the same code and the activity finished,
        // matching what the finish dialog listeners do.
        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
    }

    /**
     * On success the database field still holds the now-closed handle, which is why onResume tests
     * isOpen as well as null; the field is cleared only when a non-SQL exception is caught.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Each successful open builds a fresh AppSettings from that database; if opening throws,
     * database and channelRepository keep their previous values and a non-cancelable dialog is
     * shown whose OK only dismisses it.
     */
    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity())
                    .openDatabase(getActivity());
            channelRepository = new AppSettings();
            channelRepository.loadSettings(database);

        } catch (SQLException e) {
            AlertDialog theDialog = new AlertDialog.Builder(getActivity()).create();
            theDialog.setTitle("Attention:");
            theDialog.setCanceledOnTouchOutside(false);
            theDialog.setCancelable(false);
            theDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");

            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(e);

            theDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DbErrorClickListener(this));
            theDialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared first so only the items from add_menu remain.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home marks a refresh as pending, pops the selection arguments and finishes the
            // activity, at most once because of the exiting flag.
            case android.R.id.home:
                if (!exiting) {
                    exiting = true;
                    markHomeNavigation();
                    getActivity().finish();
                }
                return true;
            case R.id.menu_add:
                openAddFragment();
                return true;
            // Jump home pops the whole back stack rather than finishing the activity.
            case R.id.jump_home:
                popBackStack();
                return true;
            case R.id.search:
                showSearchDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void popBackStack() {
        FragmentManager fragmentManager = getFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void markHomeNavigation() {
        // pendingRefresh is read by onActivityCreated and consumed by onResume.
        com.drasalin.tcmaid.MainFragment2.pendingRefresh = flagTrue;
        com.drasalin.tcmaid.misc.SelectionStackHelper.popSelectionArguments(-2147483632);
    }

    /**
     * The adapter starts with no cursor; loader 34 supplies it through applyCursor. The projection
     * matches the from columns, mapping _id to text0 and pathology to text1.
     */
    private void initAdapter() {
        projection = new String[]{idColumn, labelColumn};
        String[] from = new String[]{idColumn, labelColumn};
        int[] to = new int[]{R.id.text0, R.id.text1};

        cursorAdapter = new AlphabetCursorAdapter4(
                getActivity(),
                R.layout.list_row,
                null,
                from,                                                       // Columns
                to,                                                         // to[]
                sortColumn,
                sortEnabled,
                database
        );
        listView.setAdapter(cursorAdapter);

        loading = flagTrue;
        // restartLoader drops any earlier loader 34 and forceLoad starts the query at once;
        // loading stays true until applyCursor or onLoaderReset.
        LoaderManager.getInstance(getActivity()).restartLoader(34, null, loaderCallbacks).forceLoad();

    }

    private void reloadData() {
        // A missing adapter, or one whose cursor was closed as in onDestroy, is rebuilt; an
        // adapter with a null cursor is reused and just reattached.
        if (cursorAdapter == null || (cursorAdapter.getCursor() != null && cursorAdapter.getCursor().isClosed())) {
            initAdapter();
            return;
        }
        listView.setAdapter(cursorAdapter);
        loading = flagTrue;

        LoaderManager.getInstance(getActivity()).restartLoader(34, null, loaderCallbacks).forceLoad();

    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The temporary table is rebuilt in one transaction: prepare, fill using the tagValueA
        // filter, finish. If any step throws SQLException the transaction is not marked successful
        // and endTransaction rolls all three back.
        database.beginTransaction();
        try {
            if (com.drasalin.tcmaid.misc.AppUtils.debugSixStages) {
                Log.d("SSL:createCursor()", "Inserting into t_sixchannels");
            }
            // A null filter is replaced by the default taken from the settings, so later loads
            // reuse it through the shared static.
            if (com.drasalin.tcmaid.MainFragment2.tagValueA == null)
                com.drasalin.tcmaid.MainFragment2.tagValueA = com.drasalin.tcmaid.database.SixChannelsQueries.defaultFilter(channelRepository);


            database.execSQL(com.drasalin.tcmaid.database.SixChannelsQueries.prepareTempTableSql());
            database.execSQL(com.drasalin.tcmaid.database.SixChannelsQueries.fillTempTableSql(com.drasalin.tcmaid.MainFragment2.tagValueA));
            database.execSQL(com.drasalin.tcmaid.database.SixChannelsQueries.finishTempTableSql());

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }
        selection = null;
        selectionArgs = null;
        // With a tagName that passes the validity check, the query is limited by the _id column
        // using tagList as arguments, and tagName itself is overwritten with the column name.
        if (com.drasalin.tcmaid.MainFragment2.tagName != null) {
            if (com.drasalin.tcmaid.misc.AppUtils.isSelectionValid(com.drasalin.tcmaid.MainFragment2.tagName, com.drasalin.tcmaid.MainFragment2.tagList, com.drasalin.tcmaid.MainFragment2.tagValueA)) {
                com.drasalin.tcmaid.MainFragment2.tagName = idColumn;
                selection = idColumn;
                selectionArgs = com.drasalin.tcmaid.MainFragment2.tagList;
            }
        }
        String sortName = null;
        boolean reverseSort = flagFalse;

        // With natural order set, sortName stays null and the loader gets no sort order; otherwise
        // rows sort by pathology, so true gives null and false gives pathology.
        if (channelRepository.isNaturalOrder()) {
            reverseSort = flagTrue;
        }

        if (!reverseSort)
            sortName = sortColumn;

        Loader<Cursor> myCursor;

        return myCursor = new CursorLoader(getActivity(),
                com.drasalin.tcmaid.database.SixChannelsQueries.tempContentUri,
                projection,
                selection,//query contract select where statement
                selectionArgs,//selection values for query contract
                sortName);//query contract sort order

    }


    public void applyCursor(Loader<Cursor> loader, Cursor myCursor) {
        String phrase = "onLoadFinished";
        // A null or closed cursor is ignored entirely, which leaves loading set and the adapter
        // unchanged.
        if (myCursor != null && !myCursor.isClosed()) {
            try {
                int count = myCursor.getCount();
                if (com.drasalin.tcmaid.misc.AppUtils.debugLoader) {
                    Log.d(phrase, "query count = " + Integer.toString(count));
                }
                // sixStageList is rebuilt from column 0 in cursor order. For example, rows with _id 3, 7
                // and 9 give [3, 7, 9]. The loop leaves the cursor past its last row.
                com.drasalin.tcmaid.Globals.sixStageList = new ArrayList<>();
                if (myCursor.moveToFirst()) {
                    do {
                        com.drasalin.tcmaid.Globals.sixStageList.add(myCursor.getInt(0));
                    } while (myCursor.moveToNext());
                }

            } catch (SQLException e) {
                com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e);
            }
            // The adapter is updated even if building sixStageList threw, so the list still shows
            // the rows.
            cursorAdapter.swapCursor(myCursor);
            loading = flagFalse;

            listView.invalidate();  // Force the system see the view may have changed
            // The saved ListView state is applied at once, then the saved row and offset are
            // applied again 200 ms later, once the list has laid out the new rows.
            if (listState != null)
                listView.onRestoreInstanceState(listState);  // reset the list position

            listView.postDelayed(new RestoreSelectionRunnable7(this), 200L);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor and the loading flag when the loader is reset.
        cursorAdapter.swapCursor(null);                      // Clear the cursor used by the adapter
        loading = flagFalse;
    }

    public void showSearchDialog() {
        FragmentManager fm = getFragmentManager();
        instance = this;
        SearchDialogFragment6 searchDialog = SearchDialogFragment6.newInstance("Search", "Enter search phrase then click on Search.");
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(searchDialog, "dialog");
        // commitAllowingStateLoss lets the dialog be added even after the instance state was
        // saved, where a plain commit would throw.
        transaction.commitAllowingStateLoss();
    }

    public void performSearch(String string) {
        // Empty input shows the category dialog. Non-empty input is ignored while isSearching is
        // set; otherwise the text is cleaned and validated, and an invalid result shows a dialog
        // and clears isSearching again.
        if (string.length() > 0) {
            if (!com.drasalin.tcmaid.MainFragment2.isSearching) {
                com.drasalin.tcmaid.MainFragment2.isSearching = flagTrue;
                com.drasalin.tcmaid.MainFragment2.searchText = com.drasalin.tcmaid.misc.AppUtils.cleanSearchText(string);
                if (!com.drasalin.tcmaid.misc.AppUtils.isValidSearchText(com.drasalin.tcmaid.MainFragment2.searchText)) {
                    AlertDialog theDialog = new AlertDialog.Builder(getActivity()).create();
                    theDialog.setTitle("Attention:");
                    theDialog.setCanceledOnTouchOutside(false);
                    theDialog.setCancelable(false);
                    theDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                    theDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new SearchInvalidClickListener(this));
                    theDialog.show();
                    com.drasalin.tcmaid.MainFragment2.isSearching = flagFalse;
                } else {

                    // isSearching stays true here while SearchTask9 runs with the cleaned text.
                    new SearchTask9(this, this).execute(com.drasalin.tcmaid.MainFragment2.searchText);
                }
            }
        } else {
            AlertDialog theDialog = new AlertDialog.Builder(getActivity()).create();
            theDialog.setTitle("Attention:");
            theDialog.setCanceledOnTouchOutside(false);
            theDialog.setCancelable(false);
            theDialog.setMessage(getActivity().getString(R.string.search_category));
            theDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new SearchCategoryClickListener(this));
            theDialog.show();
        }
    }

    public void onSearchDismissed() {
    }

}
