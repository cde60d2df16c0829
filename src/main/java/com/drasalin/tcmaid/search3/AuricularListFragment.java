/*
 * Lists auricular point categories grouped under one-character headers with a touchable side
 * index, and a tap on a category fills the shared search globals and swaps in
 * AuricularListFragment2. When the loader is created, a working table is rebuilt in one
 * transaction and a CursorLoader is returned over a content URI; onLoadFinished hands the cursor
 * to loadEntries, which fills entries and calls buildIndex, which sets up the adapter and section
 * maps and then buildSideIndex. Query, selection, title, navigation stack and refresh state are
 * shared with other screens through AppGlobals. The database is opened in onActivityCreated and
 * onResume and closed in onPause and onDestroy, and onCreateLoader needs it open.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.AppGlobals;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object that is cast to
 * Cursor before use.
 */
public class AuricularListFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {

    /**
     * Both flags serve as named true and false values when setting loading, rememberPosition and
     * AppGlobals.queryActive.
     */
    boolean activeFlag = true;
    boolean inactiveFlag = !activeFlag;

    private SQLiteDatabase database;
    private AppSettings dataHelper;

    /**
     * Read by runRawQueryCheck, which logs one row per category.
     */
    private static String AURICULAR_QUERY = "SELECT main.auricular._id, main.auricular.pointcat FROM main.auricular GROUP BY main.auricular.pointcat";

    /**
     * Set to the id and sort columns in startLoader and null until then; passed to the
     * CursorLoader as its column list.
     */
    private String[] projection;
    /**
     * Working table that onCreateLoader empties and refills every time a loader is created.
     */
    private final String tableName = "tc_auricular";
    private final String idColumn = "_id";
    private final String sortColumn = "pointcat";
    private final String categoryColumn = "pointcat";
    private final String groupColumn = "pointcat";

    private static final int POINTS_LOADER = 1;
    /**
     * listState, listPosition and itemTop are written in onSaveInstanceState and read back in
     * restoreState; listState is reapplied after every load.
     */
    private Parcelable listState = null;
    int listPosition = 0;
    int itemTop = 0;

    /**
     * Category rows in cursor order, minus rows with empty names; onItemClick searches it by id.
     */
    private ArrayList<PointCategory> entries = new ArrayList<>();
    private ResultAdapter adapter = new ResultAdapter();

    View rootView;
    ListView listView;
    /**
     * One element per header group, in list order: {upper-cased key, adapter position of the
     * header, adapter position of the group's last row}.
     */
    private List<Object[]> sectionIndex = new ArrayList<>();
    /**
     * Maps an upper-cased group key to the adapter position of its header row, which scrollToTouch
     * jumps to.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<>();

    /**
     * When true, onCreateView logs the raw category query through runRawQueryCheck.
     */
    boolean rawCheckEnabled;
    /**
     * Time of the latest tap, used by onItemClick to drop taps less than 750 ms apart.
     */
    private long lastClickTime;

    // For the side index
    private int sectionCount;
    private int sideIndexHeight;

    /**
     * Static fields, so all instances share them; scrollToTouch reads touchY as the touch's
     * vertical offset inside the side index.
     */
    static float sideIndexScale;
    static float touchY;

    /**
     * Copied from AppGlobals.currentSelection in onCreateLoader when that is non-null, and cleared
     * in onResume on a pending refresh.
     */
    private String selection;
    private String[] selectionArgs;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * True from the start of a load until loadEntries or onLoaderReset; onResume does not restart
     * the loader while it is true.
     */
    private boolean loading;
    private boolean pendingRestore = false;
    /**
     * Set by onResume when the app comes back from the background, so that resume keeps the
     * current list instead of reloading.
     */
    private boolean returnedFromBackground = false;
    /**
     * Overwritten from the stored setting in ensureHelper; when true, onItemClick records the
     * first visible row before leaving.
     */
    private boolean rememberPosition = inactiveFlag;

    public AuricularListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadEntries(loader, (Cursor) data);
    }

    /**
     * Maps touchY to a section by splitting the side index height evenly across all sections, not
     * just the labels shown. Example: height 400 and 10 sections give 40 px per section, so touchY
     * 130 gives section 3, whose key's header position is then selected.
     */
    public void scrollToTouch () {

        LinearLayout sideIndex = (LinearLayout) this.rootView.findViewById(R.id.sideIndex);
        // The height is read again at touch time, because the value stored when the index was
        // built may date from before layout.
        sideIndexHeight = sideIndex.getHeight();

        double          indexItemHeight;
        double          indexY = touchY;
        int             section;

        indexItemHeight = (double)sideIndexHeight / (double)sectionCount;
        section = (int) (indexY / indexItemHeight);

        Object[] sectionArray;
        int      position;

        // A touch at or past the bottom edge gives a section equal to the section count, so it is
        // ignored here instead of overrunning the list.
        if (section < sectionIndex.size()) {
            sectionArray = sectionIndex.get(section);
            position = sectionPositions.get(sectionArray[0]);
            listView.setSelection(position);
        }
    }

    /**
     * Fills the side index with letter labels, thinning them to fit about one label per 20 px of
     * height, then attaches the touch listener.
     */
    public void buildSideIndex () {

        int         maxHeight;

        try {
            LinearLayout sideIndex = (LinearLayout) this.rootView.findViewById(R.id.sideIndex);

            sideIndex.removeAllViews();

            sectionCount = sectionIndex.size();

            // Bail out if there are no side index items.
            if (sectionCount < 1) {
                return;
            }

            maxHeight = sideIndex.getHeight();

            // Number of 20 px label slots available; this is 0 while the view has not been laid
            // out yet.
            maxHeight = (int)Math.floor(maxHeight/20);

            int i;
            // Halves the label count until it fits. Example: 26 sections and a 300 px index give
            // 15 slots, so the count goes 26 to 13; with 0 slots it goes down to 0.
            for (i = sectionCount; i > maxHeight; i /= 2) ;

            // Integer division, then widened to double. Example: 26 / 13 gives a step of 2, so
            // labels show sections 0, 2, …, 24; a count of 0 falls back to a step of 1 and shows
            // every section.
            double step = i > 0 ? sectionCount / i : 1.0;

            // scale counts from 1, so one is subtracted to index sectionIndex.
            for (double scale = 1.0; scale <= sectionCount; scale += step) {

                String sectionTitle = sectionIndex.get((int) scale - 1)[0].toString();

                TextView textView = new TextView(getActivity());
                textView.setText(sectionTitle);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(15);

                // A weight of 1 on every label spreads the labels evenly over the index height.
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1);
                textView.setLayoutParams(textParams);

                sideIndex.addView(textView);
            }

            sideIndexHeight = sideIndex.getHeight();

            sideIndex.setOnTouchListener(new TouchPositionListener22(this));
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Rebuilds the adapter rows from entries, adding a header row whenever the first rank
     * characters change, and records the section ranges used by the side index. Example: Anti,
     * Apex, Brain give rows [A, Anti, Apex, B, Brain], sections {A,0,2} and {B,3,4}, and positions
     * A→0 and B→3.
     */
    protected void buildIndex() {

        sectionIndex.clear();
        sectionPositions.clear();

        PointCategory entry;

        List<ListItem> listItems = new ArrayList<>();
        String  currentName;
        String  currentDesc;
        int     currentId;
        int     currentRank;
        int     currentPoints;
        String  firstLetter;
        String  previousLetter = null;
        int     sectionStartPosition = 0;
        // Local variable that shadows the field of the same name; it tracks the adapter position
        // of the last entry row.
        int     listPosition = 0;

        Pattern r = Pattern.compile("[0-9]");
        Matcher m;

        if (entries.size() > 0) {
            for (int i = 0; i < entries.size(); i++) {
                entry = entries.get(i);
                currentName = entry.getName();
                currentDesc = entry.getDesc();
                currentRank = entry.getRank();
                currentId = entry.getId();
                currentPoints = entry.getPoints();

                // Entries with empty names, or a rank outside 0..length, get no row at all.
                if (currentName == null || currentName.length() == 0) {
                    continue;
                } else if (currentName.length() >= currentRank && currentRank >= 0) {
                    firstLetter = currentName.substring(0, currentRank);
                } else {
                    continue;
                }

                // Test for numeric first chars
                m = r.matcher(firstLetter);
                // The pattern must match the whole key, so with rank 1 a leading digit puts the
                // entry under "#".
                if (m.matches()) {
                    firstLetter = "#";
                }

                // Check if we need to add a header row
                if (previousLetter != null && !firstLetter.equals(previousLetter)) {
                    int previousItem = listItems.size() - 1;
                    Object[] section = new Object[]{previousLetter.toUpperCase(Locale.UK), sectionStartPosition, previousItem};
                    sectionIndex.add(section);
                    sectionStartPosition = previousItem + 1;
                }

                // Add the first character header row and store its position in the hashmap
                if (!firstLetter.equals(previousLetter)) {
                    listItems.add(new TextItem(firstLetter));
                    sectionPositions.put(firstLetter.toUpperCase(Locale.UK), sectionStartPosition);
                }

                // Add the regular list item row.
                listItems.add(new ResultEntry(currentName, currentDesc, currentId, currentPoints));
                listPosition = listItems.size() - 1;
                previousLetter = firstLetter;
            }
        }

        // The last group is closed after the loop, ending at the final entry row.
        if (previousLetter != null) {
            // Save the last letter
            Object[] section = new Object[] {previousLetter.toUpperCase(Locale.UK), sectionStartPosition, listPosition };
            sectionIndex.add(section);
        }

        // The side index is built last because it reads the sectionIndex filled above.
        adapter.setItems(listItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        buildSideIndex();
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {

        String name;

        // lastClickTime is updated even for an ignored tap, so a steady run of fast taps stays
        // ignored.
        long clickTime = System.currentTimeMillis();
        long lastTime = lastClickTime;
        lastClickTime = clickTime;
        if (clickTime - lastTime < 750) {
            // Ignore repeated clicks within 750 ms
            return;
        }

        TextView textView = (TextView) itemView.findViewById(R.id.textView1);
        name = textView.getText().toString();

        // Get the tag
        Integer entryId = (Integer) textView.getTag();

        // A negative tag ends the tap without navigating.
        if (entryId < 0) {
            return;
        } else {
            // The tag from the list item's sub-view would be the id of
            //    the record and the position given to us would be the
            //    position in the listview, not the list of entries.

            // Find the position in the entries list
            for (int i = 0; i < entries.size(); i++) {
                PointCategory pc = entries.get(i);

                if (pc.getId() == entryId) {
                    name = pc.getName();
                    position = i;
                    break;
                }
            }

            Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", entryId, position));

            if (position < 0) {
                return;
            }
        }

        if (rememberPosition) {
            this.listPosition = listView.getFirstVisiblePosition();
        }

        AppGlobals.savedSearchText = null;

        // The five fixed names are the rows inserted in onCreateLoader. Each selects on its own
        // flag column equal to "1", and any other name selects on pointcat equal to the name.
        // Names are compared ignoring case.
        if (name.equalsIgnoreCase("NADA")) {
            AppGlobals.auricularQuery = AuricularQueries.buildNadaQuery();
            AppGlobals.currentSelection = "nada=?";
            AppGlobals.queryActive = activeFlag;
            AppGlobals.currentSelectionArgs = new String[] {"1"};
            AppGlobals.searchTitle = "NADA";
        } else if (name.equalsIgnoreCase("Battlefield")) {
            AppGlobals.auricularQuery = AuricularQueries.buildBattlefieldQuery();
            AppGlobals.currentSelection = "battlefield=?";
            AppGlobals.queryActive = activeFlag;
            AppGlobals.currentSelectionArgs = new String[] {"1"};
            AppGlobals.searchTitle = "Battlefield";
        } else if (name.equalsIgnoreCase("ACACD")) {
            AppGlobals.auricularQuery = AuricularQueries.buildAcacdQuery();
            AppGlobals.currentSelection = "acacd=?";
            AppGlobals.queryActive = activeFlag;
            AppGlobals.currentSelectionArgs = new String[] {"1"};
            AppGlobals.searchTitle = "ACACD";
        } else if (name.equalsIgnoreCase("Stop Smoking")) {
            AppGlobals.auricularQuery = AuricularQueries.buildStopSmokingQuery();
            AppGlobals.currentSelection = "stopsmoking=?";
            AppGlobals.queryActive = activeFlag;
            AppGlobals.currentSelectionArgs = new String[] {"1"};
            AppGlobals.searchTitle = "Stop Smoking";
        } else if (name.equalsIgnoreCase("Weight Loss")) {
            AppGlobals.auricularQuery = AuricularQueries.buildWeightLossQuery();
            AppGlobals.currentSelection = "weightloss=?";
            AppGlobals.queryActive = activeFlag;
            AppGlobals.currentSelectionArgs = new String[] {"1"};
            AppGlobals.searchTitle = "Weight Loss";
        } else {
            AppGlobals.auricularQuery = AuricularQueries.buildPointCatQuery(name);
            AppGlobals.currentSelection = "pointcat=?";
            AppGlobals.queryActive = activeFlag;
            AppGlobals.currentSelectionArgs = new String[] {name};
            AppGlobals.searchTitle = name;
        }

        // The title pushed here is popped in onResume when a pending refresh is handled.
        AppGlobals.navigationStack.addFirst(AppGlobals.searchTitle);

        if (AppUtils.debugLogging) {
            Log.d("ACL:onClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(entryId));
        }
        AppGlobals.navigateToSearch = true;
        // onResume passes the same key to processTopSelectionArguments when it restores the
        // selection.
        SelectionStackHelper.pushSelectionArguments(-2147483642);

        // Replace this list with the next fragment
        AuricularListFragment2 firstTestFragment = new AuricularListFragment2();

        // The transaction is added to the back stack, so Back brings this list back.
        getFragmentManager().beginTransaction()
                .replace(R.id.base_layout, firstTestFragment, "AuricularList")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            AppUtils.restoreFromBundle(savedInstanceState, 4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            AppUtils.restoreFromBundle(savedInstanceState, 2);
        }

        try {

            if (AppGlobals.isDataReady) {
                int screenOrientation;
                // The orientation is locked only when data is ready, and only for portrait or
                // reverse portrait; other settings leave the activity's orientation alone.
                screenOrientation = AppUtils.getOrientationSetting(getActivity(), 1);
                if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.list_alphabet, container, false);

            listView = (ListView) rootView.findViewById(R.id.programsList);
            listView.setDivider(null);

            // Raw query of the auricular categories (debugging only)
            if (rawCheckEnabled) {
                runRawQueryCheck();
            }

        } catch (Exception e) {
            // Any failure while building the view is logged to Crashlytics and shown in a dialog
            // that cannot be dismissed; its OK button runs FinishHostListener. rootView may still
            // be null when it is returned.
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new FinishHostListener(this));
            alertDialog.show();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // The database must be open before the loader starts, because onCreateLoader writes to it,
        // and ensureHelper needs dataHelper to read the remember-position setting.
        openDatabase();

        ensureHelper();

        loaderCallbacks = this;

        // With a refresh pending, the first load is left to onResume's restartLoader.
        if (!AppGlobals.pendingRefresh) {
            startLoader();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = newConfig.orientation;
        }
    }

    private void ensureHelper() {

        // dataHelper is created only in openDatabase, so a missing helper triggers a close and
        // reopen first.
        if (dataHelper == null) {
            closeDatabase();
            openDatabase();
        }

        rememberPosition = dataHelper.getRememberPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clears the shared query and selection so that later screens do not pick up this
            // list's search.
            AppGlobals.auricularQuery = null;
            AppGlobals.currentSelection = null;
            AppGlobals.queryActive = inactiveFlag;
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        closeDatabase();
        try {
            // Lookup and release errors while tearing down views are only printed.
            AppUtils.releaseViews(getActivity().findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        try {
            // Save the list state
            if (listView != null) {
                // Saves the list's own state, the first visible position, and under the key
                // itemPosition the pixel offset of the first child, which is 0 when the list has
                // no children.
                this.listState = listView.onSaveInstanceState();
                savedInstanceState.putParcelable("listState", listState);

                // Save the listview position
                this.listPosition = listView.getFirstVisiblePosition();
                savedInstanceState.putInt("listPosition", listPosition);

                // And the listview first item offset
                View v = listView.getChildAt(0);
                this.itemTop = (v == null) ? 0 : v.getTop();
                savedInstanceState.putInt("itemPosition", itemTop);
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    private void restoreState(Bundle bundle) {

        // Bundle.getInt returns 0 for keys that are absent, so missing values restore as position
        // 0 and offset 0.
        AppUtils.restoreFromBundle(bundle, 2);

        if (bundle != null) {
            this.listState = bundle.getParcelable("listState");
            this.listPosition = bundle.getInt("listPosition");
            this.itemTop = bundle.getInt("itemPosition");
            AppGlobals.pointCount = bundle.getInt("siaur11");
            AppGlobals.savedSearchText = bundle.getString("siaur8");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with cancelSplashTimer and the reopen in onResume.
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

        // Records the background return so this resume skips the reload further down.
        if (FragmentBaseClass.wasInBackground) {
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        // Resume the Options menu
        setHasOptionsMenu(true);

        try {
            // A pending refresh undoes the last navigation step: the title is popped, the custom
            // selection cleared, and the saved selection is optionally restored. currentSelection
            // is then cleared so onCreateLoader keeps selection null, and loading is reset so the
            // restart below can run.
            if (AppGlobals.pendingRefresh) {

                AppGlobals.pendingRefresh = inactiveFlag;

                if (AppGlobals.navigationStack.size() > 0) {
                    AppGlobals.navigationStack.removeFirst();
                }

                // Clear the custom selection
                selection = null;
                selectionArgs = null;

                if (AppUtils.restoreSelectionEnabled) {
                    AppGlobals.lastRequestCode = 1;
                    SelectionStackHelper.processTopSelectionArguments(-2147483642);
                    if (AppUtils.verboseLogging) {
                        Log.d("ACL:onResume()", AppGlobals.auricularQuery);
                    }
                }

                AppGlobals.currentSelection = null;

                // Allow the loader to restart
                loading = inactiveFlag;

            }

            getActivity().setTitle("Categories");

            // The loader restarts unless a load is already running, or unless the app has just
            // come back from the background, in which case the flag is cleared and the current
            // list kept.
            if (!returnedFromBackground) {
                if (!loading) {
                    restartLoader();
                }
            } else {
                returnedFromBackground = false;
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Debug check that runs AURICULAR_QUERY directly and logs the count, the column count and each
     * row's id and category; the cursor is closed in finally.
     */
    private void runRawQueryCheck() {

        Cursor cursor = null;
        int count;

        try {

            cursor = (SQLiteCursor) database.rawQuery(AURICULAR_QUERY, null);
            count = cursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d("ACL:doRawCheck()", "query count = " + Integer.toString(count));
                Log.d("ACL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }

            if (cursor.moveToFirst()) {

                // Pick up the column values
                do {

                    String pointCodeX = cursor.getString(1);
                    int idx = cursor.getInt(0);
                    if (AppUtils.debugLogging) {
                        Log.d("ACL:doRawCheck()", Integer.toString(idx) + " - " + pointCodeX);
                    }
                } while (cursor.moveToNext());

            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == 1350) {
            // Result 2 for request 1350 is passed on to the host activity as its own result before
            // the activity finishes.
            if (resultCode == 2) {
                // Exit immediately
                FragmentActivity activity = getActivity();
                activity.setResult(2);
                getActivity().finish();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        database.beginTransaction();
        try {

            if (AppUtils.debugLogging) {
                Log.d("ACL:createCursor()", "Inserting into tc_auricular");
            }

            database.execSQL(AuricularQueries.buildDelete(tableName));

            database.execSQL(AuricularQueries.buildInsert(tableName, AuricularQueries.buildGroupedByCategoryQuery()));
            // Adds five fixed rows with ids 995 to 999, each with one of five flag columns set to
            // 1; their names are the ones onItemClick tests for.
            database.execSQL(AuricularQueries.buildInsert(tableName," VALUES(995,'','NADA',        1,0,0,0,0)"));
            database.execSQL(AuricularQueries.buildInsert(tableName," VALUES(996,'','Battlefield', 0,1,0,0,0)"));
            database.execSQL(AuricularQueries.buildInsert(tableName," VALUES(997,'','ACACD',       0,0,1,0,0)"));
            database.execSQL(AuricularQueries.buildInsert(tableName," VALUES(998,'','Stop Smoking',0,0,0,1,0)"));
            database.execSQL(AuricularQueries.buildInsert(tableName," VALUES(999,'','Weight Loss', 0,0,0,0,1)"));
            // Removes duplicates after the fixed rows are added, still inside the same
            // transaction.
            database.execSQL(AuricularQueries.buildDedupeQuery());
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }

        String column = categoryColumn;

        Uri uri = AuricularQueries.tcAuricularAltUri;

        // When no global selection is set, the selection from the previous load is reused.
        if (AppGlobals.currentSelection != null) {
            selection = AppGlobals.currentSelection;
            selectionArgs = AppGlobals.currentSelectionArgs;
        }

        return new CursorLoader(getActivity().getApplicationContext(), uri, projection, selection, selectionArgs, column);
    }

    /**
     * Converts the cursor into entries: column 0 is the id and column 1 the category name with its
     * words capitalized. Every id goes into AppGlobals.auricularIds, but only rows with non-empty
     * names become entries.
     */
    public void loadEntries (final Loader<Cursor> loader, final Cursor cursor)
    {
        if ((cursor == null) || (cursor.isClosed())) {
            return;
        }

        int count = 0;
        PointCategory entry;

        try {

            if ((cursor != null) && (!cursor.isClosed())) {
                count = cursor.getCount();

                if (AppUtils.debugLogging) {
                    Log.d("ACL:createCursor()", "query count = " + Integer.toString(count));
                }

                AppGlobals.auricularIds.clear();
                entries.clear();

                if (cursor.moveToFirst()) {

                    // Pick up the cursor values
                    do {

                        int rowId = cursor.getInt(0);
                        AppGlobals.auricularIds.add(rowId);

                        entry = new PointCategory();

                        // Rank 1 makes buildIndex group entries by their first character.
                        entry.setRank(1);
                        entry.setId(rowId);
                        entry.setName(TextHelper.capitalizeWords(cursor.getString(1)));
                        entry.setPoints(Color.BLACK);

                        if (entry.getName().length() > 0) {
                            entries.add(entry);
                        }

                    } while (cursor.moveToNext());
                }

                buildIndex();

            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        // loading is cleared even when reading the cursor throws an SQLException.
        loading = inactiveFlag;
        listView.invalidate();

        // count is the cursor's row count, so the message appears only when the query returned no
        // rows. It stands in for the list until a later load has rows.
        if (count == 0) {
            showMessage("< No Entries For This Category >");
        }

        // Restore the list state
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }

        // The scroll runnable is posted with a delay so that it runs after the list has laid out
        // its new rows.
        listView.postDelayed(new ResultsFragmentScrollRunnable(this), 200);
    }

    @Override
    public void onLoaderReset(Loader loader) {

        loading = inactiveFlag;
    }

    private void startLoader() {

        // initLoader reuses a loader that already has this id, and forceLoad makes it query again
        // anyway.
        projection = new String[] { idColumn, sortColumn };

        LoaderManager.getInstance(getActivity()).initLoader(POINTS_LOADER, null, loaderCallbacks).forceLoad();

        loading = activeFlag;
    }

    private void restartLoader() {

        // Unlike startLoader, this discards the existing loader, so onCreateLoader runs again and
        // rebuilds the working table.
        loading = activeFlag;

        LoaderManager.getInstance(getActivity()).restartLoader(POINTS_LOADER, null, loaderCallbacks).forceLoad();
    }

    private void openDatabase() {

        try {
            // On success, a new AppSettings is bound to the database; on an SQLException, the
            // error is logged and a dialog that cannot be dismissed asks for a restart.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            dataHelper = new AppSettings();
            dataHelper.setDatabase(database);

        } catch (SQLException e) {

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(e);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new ResultsFragmentOkListener(this));
            alertDialog.show();
        }
    }

    private void closeDatabase() {

        try {

            // The field is set to null only when something other than an SQLException is thrown;
            // otherwise onResume's isOpen check decides whether to reopen.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Replaces any earlier empty view in the root layout with a centered message and makes it the
     * list's empty view, so it shows while the adapter has no rows.
     */
    private void showMessage(String text) {

        TextView textView = new TextView(getActivity());
        textView.setText(text);
        textView.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.setMargins(5, 15, 0, 0);
        textParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(textParams);
        textView.setGravity(Gravity.CENTER);

        // Clear the root layout
        final LinearLayout messageLayout = (LinearLayout) rootView.findViewById(R.id.RootView);
        if (listView.getEmptyView() != null) {
            messageLayout.removeView(listView.getEmptyView());
        }

        // Add the message
        messageLayout.addView(textView);
        listView.setEmptyView(textView);
    }
}
