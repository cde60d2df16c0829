/*
 * Shows the herb categories from the materia medica database as a fast-scrolling list and lets the
 * user open a category, add a user category, or start a search. onActivityCreated opens the
 * database, loads settings and the herb name list, then setupListAdapter starts loader 28.
 * onCreateLoader rebuilds the tc_herbs working table from the query kept in
 * MainFragment2.patientTreatment and returns a CursorLoader. handleCursorLoaded swaps the new
 * cursor into the adapter and restores the scroll position. A click stores the chosen category in
 * static MainFragment2 fields and replaces this screen with HerbLinearFragment. onResume and
 * markExiting read and clear those same fields, so they are shared between screens.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.text.InputType;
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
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
import com.drasalin.tcmaid.database.HerbCategoryDao;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.subclass.ClearableEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * The fragment is its own item-click listener and loader callback object. reloadList expects
 * setupListAdapter to have created the adapter already.
 */
public class HerbCategoryLinearFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask4): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchFilter = true;
    boolean searching;
    androidx.fragment.app.Fragment resultsFragment;
    /**
     * Set to this fragment just before the search dialog is shown, so it refers to whichever
     * fragment opened the dialog last.
     */
    static HerbCategoryLinearFragment instance;
    /**
     * Lists every category id and name sorted by name. Only runRawCheck uses it, and the rows are
     * only logged.
     */
    private static String rawCheckQuery = "SELECT main.mmcategory._id, main.mmcategory.item_name FROM main.mmcategory ORDER BY main.mmcategory.item_name";
    ListView listView;
    /**
     * Not set in this class, so it stays false unless assigned from outside. When true,
     * onCreateView runs runRawCheck.
     */
    boolean rawCheckEnabled;
    /**
     * Filled by loadHerbNames as a sorted array with duplicates removed.
     */
    String[] herbNames;
    View rootView;
    ClearableEditText categoryNameEdit;

    /**
     * Created with no cursor by setupListAdapter. The loader's cursor is swapped in later by
     * handleCursorLoaded.
     */
    private SectionIndexedCursorAdapter adapter;
    /**
     * True from the start of a load until a cursor arrives or the loader resets. onResume and
     * addCategory skip reloadList while it is true, so loads are not restarted on top of each
     * other.
     */
    private boolean loading;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Connection handed out by DatabaseManager. closeDatabase closes it through the manager, and
     * only a non-SQL exception there nulls this field.
     */
    private SQLiteDatabase database;
    /**
     * Set in setupListAdapter from listOffset and passed unchanged to the CursorLoader.
     */
    private String[] projection;
    /**
     * Together with selectionArgs, passed to the CursorLoader. Both are cleared in onResume when a
     * refresh is pending.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * Working table that onCreateLoader empties and refills on each load.
     */
    private final String herbTable = "tc_herbs";
    private final String idColumn = "_id";
    private final String mmCategoryTable = "mmcategory";
    private final String pinyinColumn = "pinyin";
    /**
     * Passed to the CursorLoader, so the load asks for no sort order.
     */
    private final String sortOrder = null;
    private final String mmCategoryAlias = "mmcategory";
    private final String pinyinAlias = "pinyin";
    boolean trueFlag = true;
    /**
     * Computed from trueFlag when the object is built, so it starts as false. It is used
     * throughout as a plain false.
     */
    boolean falseFlag = !trueFlag;
    /**
     * Cleared on destroy, by clearSelection, and after a category saves successfully.
     */
    protected ArrayList<CharSequence> selectedItems = new ArrayList<CharSequence>();
    Fragment fragment;
    AppSettings herbSettings;
    /**
     * onActivityResult reacts only to this request code.
     */
    static final int REQUEST_CODE = 1350;
    /**
     * Time of the most recent tap, including taps that were ignored. onItemClick uses it to drop
     * fast repeat taps.
     */
    private long lastClickTime;
    /**
     * Saved and restored ListView state. It is reapplied each time a cursor loads.
     */
    private Parcelable listState = null;
    int listPosition = 0;
    /**
     * Pixel top of the first visible row. It is saved under the key "itemPosition".
     */
    int itemOffset = 0;
    /**
     * Stops repeated Up taps from running markExiting and finish more than once.
     */
    private boolean exiting = false;
    /**
     * Set in onResume when the splash timer was still running. It makes the next reload be skipped
     * once.
     */
    private boolean resumedFromBackground = false;
    /**
     * Copied from the keep-list-position setting in initSettings. When true, a click records the
     * first visible row.
     */
    private boolean keepScrollPosition = falseFlag;

    /**
     * Hands the loaded cursor to {@link #handleCursorLoaded}.
     *
     * @param loader The loader that finished
     * @param cursor The loaded {@link android.database.Cursor}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        handleCursorLoaded(loader, cursor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            AppUtils.checkBundle(savedInstanceState, 64);
        }

        try {
            // The orientation is only locked once data is ready. A saved value of 1 gives portrait
            // and 9 gives reverse portrait, matching the ActivityInfo constants. Any other value
            // leaves the orientation unchanged.
            if (MainFragment2.isDataReady) {
                int listOrientation = AppUtils.getSavedOrientation(getActivity(), 1);
                if (listOrientation == 1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (listOrientation == 9) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            rootView = inflater.inflate(R.layout.list_content_with_empty_view_w_add_cat_local, container, false);
            listView = rootView.findViewById(R.id.listview_local);
            listView.setOnItemClickListener(this);

            if (rawCheckEnabled) {
                runRawCheck();
            }

            TextView empty = rootView.findViewById(R.id.empty);
            empty.setText("< No Entries For This Category >");

            // Single choice mode and fast scrolling are set here. The adapter they rely on is
            // attached later by setupListAdapter.
            listView.setDivider(null);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setFastScrollEnabled(true);
            listView.setEmptyView(empty);

        } catch (Exception e) {
            // Any exception during view setup is logged and shows a dialog that can't be
            // cancelled. Its OK button is handled by FinishActivityListener. rootView may still be
            // null when it is returned.
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));
            alertDialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "OK",
                    new FinishActivityListener(this)
            );
            alertDialog.show();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved scroll state has to be restored before the first load, because handleCursorLoaded
        // applies listState.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        // openDatabase must come before initSettings, because it is what creates herbSettings.
        // loadHerbNames then needs both the database and the settings.
        openDatabase();
        initSettings();
        loadHerbNames();

        // Must be set before setupListAdapter, which passes it to restartLoader.
        loaderCallbacks = this;
        // While a refresh is pending, list setup is left to onResume, which clears the flag and
        // calls reloadList.
        if (!MainFragment2.pendingRefresh) {
            setupListAdapter();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items added by earlier screens are removed first. Pinyin mode (listOffset 2) shows
        // options_menu, and every other mode shows add_menu with its Add item.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        if (MainFragment2.listOffset != 2) {
            inflater.inflate(R.menu.add_menu, menu);
        } else {
            inflater.inflate(R.menu.options_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Each item handled here returns true. Anything else goes to the superclass.
            case R.id.menu_add:
                showNewCategoryDialog();
                return true;
            case R.id.jump_home:
                navigateHome();
                return true;
            case R.id.search:
                showSearchDialog();
                return true;
            case android.R.id.home:
                // The Up arrow marks a pending refresh, pops this screen's selection arguments and
                // finishes the activity, only on the first tap.
                if (!exiting) {
                    exiting = true;
                    markExiting();
                    getActivity().finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void navigateHome() {
        // A null name with the inclusive flag pops every entry on the back stack, which returns to
        // the screen below all of them.
        this.getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void initSettings() {
        // A null herbSettings means openDatabase did not finish, so the connection is closed and
        // opened once more before the setting is read.
        if (herbSettings == null) {
            closeDatabase();
            openDatabase();
        }
        keepScrollPosition = herbSettings.keepListPosition();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the patient and selection fields shared through MainFragment2, so the next screen
        // does not inherit this screen's choice. Clearing patientTreatment also makes the next
        // load rebuild its category query.
        selectedItems.clear();
        MainFragment2.patientName = null;
        MainFragment2.sideBySideMode = falseFlag;        // reset view flag
        MainFragment2.patientComplaint = null;
        MainFragment2.patientTreatment = null;
        closeDatabase();
        // Wrapped in try because rootView is null if onCreateView failed.
        try {
            AppUtils.unbindViews(rootView.findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView;

        // Saves the ListView's own state and also the first visible row with its pixel top. For
        // example, row 12 scrolled 30 px up saves listPosition 12 and itemPosition -30. Any
        // exception is ignored and that data is not saved.
        try {
            listView = this.listView;
            if (listView != null) {
                listState = listView.onSaveInstanceState();
                outState.putParcelable("listState", listState);

                listPosition = listView.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);

                View itemView = listView.getChildAt(0);
                itemOffset = itemView == null ? 0 : itemView.getTop();
                outState.putInt("itemPosition", itemOffset);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Bundle lookups give 0 or null for absent keys. A missing "sihb8" therefore leaves
     * patientTreatment null, and onCreateLoader then rebuilds the category query.
     */
    private void restoreState(Bundle savedInstanceState) {

        AppUtils.checkBundle(savedInstanceState, 64);

        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemOffset = savedInstanceState.getInt("itemPosition");
            MainFragment2.herbCount = savedInstanceState.getInt("sih11");
            MainFragment2.patientTreatment = savedInstanceState.getString("sihb8");
            MainFragment2.lastSearchIndex = savedInstanceState.getInt("sihb15");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (orientation == 2) { /* LANDSCAPE */ }
        else if (orientation == 1) { /* PORTRAIT */ }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The splash timer started here is checked in onResume. If it is still active there, the
        // app is coming back from the background.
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
        // A timer still running on resume means the user came back from the background. That skips
        // the reload once, and the timer is then cancelled.
        if (FragmentBaseClass.timerActive) {
            resumedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();
        setHasOptionsMenu(true);

        // Cleared on every resume, so only a later click on a user category turns raw-query mode
        // back on.
        MainFragment2.usingRawQuery = falseFlag;

        try {
            // pendingRefresh is set by markExiting. Handling it drops the newest navigation title
            // (the size check guards an empty stack) and clears the selection. With the selection
            // stack enabled, it reprocesses the top arguments under the same key that onItemClick
            // pushes with.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = falseFlag;
                if (MainFragment2.navigationStack.size() > 0)
                    MainFragment2.navigationStack.removeFirst();
                MainFragment2.patientName = null;
                selection = null;
                selectionArgs = null;
                if (AppUtils.selectionStackEnabled) {
                    MainFragment2.lastRequestCode = 32;
                    SelectionStackHelper.processTopSelectionArguments(-2147483637);
                    if (AppUtils.verboseLogging) Log.d("HCL:onResume()", MainFragment2.patientComplaint);
                }
            }
            // The title comes from the navigation path and falls back to "Herb Categories" when
            // the path is empty.
            MainFragment2.currentTitle = MainFragment2.peekPath();
            if (MainFragment2.currentTitle == null) getActivity().setTitle("Herb Categories");
            else getActivity().setTitle(MainFragment2.currentTitle);

            // The reload happens unless the app just came back from the background. The flag is
            // consumed here, so the following resume reloads normally.
            if (!resumedFromBackground) {
                if (!loading) reloadList();
            } else
                resumedFromBackground = false;
        } catch (SQLException s) {
            DatabaseHelper.logSqlException(s);
        } catch (Exception ignored) {
        }
    }

    /**
     * Get all the herb names
     */
    final void loadHerbNames() {
        Cursor herbCursor = null;
        SQLException sQL;
        NullPointerException nPE;
        String tableName = "";
        String query = "";
        try {
            // hitCount -1 means no override, so the herb-name mode setting picks the column. Any
            // other hitCount replaces the mode.
            int listOrientation = herbSettings.getHerbNameMode();
            if (MainFragment2.hitCount != -1) {
                listOrientation = MainFragment2.hitCount;
            }
            // The names come from the column that findIdByField reads them back in saveCategory.
            String uniqueName = MateriaMedicaQueries.herbNameColumn(listOrientation);

            query = MateriaMedicaQueries.buildCategoryUnion(tableName, uniqueName);
            herbCursor = (SQLiteCursor) database.rawQuery(query, null);
            // The array is sized from the row count. An empty result skips the loop and leaves an
            // empty array.
            herbNames = new String[herbCursor.getCount()];

            if (herbCursor.moveToFirst()) {
                int i = 0;
                do {
                    herbNames[i++] = herbCursor.getString(1);
                } while (herbCursor.moveToNext());
            }
            herbCursor.close();
            // Duplicates are removed through a HashSet and the result is sorted. For example, Gan
            // Cao, Bai Zhu, Gan Cao becomes [Bai Zhu, Gan Cao]. A null name would make the sort
            // throw NullPointerException, which is logged along with the query.
            herbNames = new HashSet<String>(Arrays.asList(herbNames)).toArray(new String[0]);
            Arrays.sort(herbNames);
        } catch (SQLException sqle) {
            sQL = sqle;
            DatabaseHelper.logSqlException(sQL);
        } catch (NullPointerException npee) {
            nPE = npee;
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(nPE);
        } finally {
            // The finally block closes the cursor if an exception skipped the close inside the
            // try.
            if (herbCursor != null) {
                if (!herbCursor.isClosed())
                    herbCursor.close();
            }
        }
    }

    /**
     * On click listener for list items
     *
     * @param parent   The parent {@link android.widget.AdapterView}
     * @param root     The clicked {@link android.view.View}
     * @param position The position of the view in the adapter
     * @param id       The row id of the item that was clicked
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View root, int position, long id) {
        // Taps closer than 750 ms to the previous tap are ignored, and even an ignored tap resets
        // the clock. Taps at 0, 500 and 1100 ms are all dropped after the first, because each gap
        // is under 750 ms.
        long currentTime = System.currentTimeMillis();
        long previousClickTime = lastClickTime;
        lastClickTime = currentTime;
        if (currentTime - previousClickTime < 750) return;

        if (position < 0) {
            return;
        }

        // The first visible row is recorded so the list can return to it after the herb list is
        // closed.
        if (keepScrollPosition) {
            listPosition = parent.getFirstVisiblePosition();
        }

        if (AppUtils.debugLogging)
            Log.d("HCL:onListItemClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));

        String selectedCategory = "";
        // The clicked row id, cast to int, is stored as a one-element string array for the next
        // screen.
        MainFragment2.patientHistory = new String[]{Integer.toString((int) id)};
        MainFragment2.sideBySideMode = trueFlag;
        MainFragment2.listItemSelected = true;

        // The column is chosen the same way as in loadHerbNames: the setting, unless hitCount
        // overrides it.
        int listOrientation = herbSettings.getHerbNameMode();
        if (MainFragment2.hitCount != -1) {
            listOrientation = MainFragment2.hitCount;
        }

        // Name column used for the selection
        selectedCategory += MateriaMedicaQueries.herbNameColumn(listOrientation);

        // In pinyin mode the query is built from the row's displayed text with each word
        // capitalized. That text also becomes the title and is pushed onto the navigation stack.
        if (MainFragment2.listOffset == 2) { // List is pinyin so select uses them
            String query = TextHelper.capitalizeWords(((TextView) root.findViewById(R.id.text1)).getText().toString());
            MainFragment2.patientComplaint = MateriaMedicaQueries.buildPharmacologyQuery(selectedCategory, query);
            MainFragment2.currentTitle = query;
            MainFragment2.navigationStack.addFirst(MainFragment2.currentTitle);
        } else {
            MainFragment2.currentTitle = TextHelper.capitalizeWords(((TextView) root.findViewById(R.id.text1)).getText().toString());
            MainFragment2.navigationStack.addFirst(MainFragment2.currentTitle);
            // Ids above 1000 are user categories, the range saveCategory assigns, so a raw query
            // is built for that id. Other ids pass the selection "mmcategory=?" and leave
            // patientComplaint null.
            if (id > 1000) {
                MainFragment2.patientComplaint = MateriaMedicaQueries.buildQueryForId(selectedCategory, database, (int) id);
                MainFragment2.usingRawQuery = true;
            } else {
                MainFragment2.patientName = "mmcategory=?";
                MainFragment2.patientComplaint = null;
            }
        }

        // Pushed under the same key that markExiting pops, so Up undoes this push.
        SelectionStackHelper.pushSelectionArguments(-2147483637);

        // Close current
        closeDatabase();

        // The database is closed before the swap. addToBackStack lets Back return to this list,
        // which then reloads in onResume.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.base_layout, new HerbLinearFragment(), "HerbLinearList")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Runs a quick raw check on the table
     */
    private void runRawCheck() {
        Cursor cursor = null;
        SQLException sQLite;
        int queryCount;
        try {
            // Needs an open database. Rows are only logged when debug logging is on, but the loop
            // still walks every row.
            cursor = (SQLiteCursor) database.rawQuery(rawCheckQuery, null);
            queryCount = cursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d("HCL:doRawCheck()", "query count = " + Integer.toString(queryCount));
                Log.d("HCL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }
            if (cursor.moveToFirst()) {
                do {
                    String col1 = cursor.getString(1);
                    int col0 = cursor.getInt(0);
                    if (AppUtils.debugLogging) Log.d("HCL:doRawCheck()", Integer.toString(col0) + " - " + col1);
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            sQLite = e;
            DatabaseHelper.logSqlException(sQLite);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed())
                    cursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of 2 for REQUEST_CODE matters. It is passed up to the activity, which then
        // finishes.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 2) {
                FragmentActivity activity = getActivity();
                activity.setResult(2);
                getActivity().finish();
            }
        }
    }

    private void closeDatabase() {
        // An SQLException is logged and the database field is kept. Any other exception only nulls
        // the field.
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException s) {
            DatabaseHelper.logSqlException(s);
        } catch (Exception e) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void openDatabase() {
        try {
            // herbSettings is replaced with a fresh copy loaded from the reopened database. If an
            // SQLException occurs, it keeps its old value (null the first time) and the user is
            // asked to restart.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            herbSettings = new AppSettings();
            herbSettings.load(database);
        } catch (SQLException s) {
            MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").show(getFragmentManager(), "dialog");
        }
    }

    private boolean saveCategory(String newCategoryName, String newCategoryDesc, String herbString) {
        boolean resultIsOK = true;

        StringBuilder sb = new StringBuilder();
        // The herb string is a colon-separated list of names. Each name is trimmed and turned into
        // an id using the same column mode as the list, and the ids are joined by commas. For
        // example, "A : B" with ids 12 and 40 stores "12,40".
        String[] splitString = herbString.split(":");
        int herbId;
        int listOrientation;
        Boolean isFirst = true;

        listOrientation = herbSettings.getHerbNameMode();
        if (MainFragment2.hitCount != -1) {
            listOrientation = MainFragment2.hitCount;
        }

        for (String currentString : splitString) {
            herbId = MateriaMedicaQueries.findIdByField(currentString.trim(), listOrientation, database);
            if (isFirst) {
                sb.append(Integer.toString(herbId));
                isFirst = falseFlag;
            } else {
                sb.append("," + Integer.toString(herbId));
            }
        }
        ContentValues values = new ContentValues();
        boolean update = falseFlag;

        // A row with the same name in userDB.herbcategory turns the save into an update of that
        // row's id.
        int existingId = DatabaseHelper.queryIntEquals(
                HerbCategoryDao.herbListQueryPrefix(),
                "userDB.herbcategory.",
                "name",
                newCategoryName,
                database
        );

        if (existingId == AppUtils.NOT_FOUND.intValue()) {
            // User-defined category ids start above 1000.
            int next = DatabaseHelper.queryIntOrNegative(HerbCategoryDao.maxIdQuery(), database) + 1;
            // Any maximum of 1000 or less gives 1001, so new ids never fall in the built-in range.
            // For example, max 57 gives 1001, and max 1004 gives 1005.
            if (next <= 1000) next = 1001;
            values.put("_id", Integer.toString(next));
        } else {
            // We are updating existing row with that name
            values.put("_id", Integer.toString(existingId));
            update = trueFlag;
        }

        values.put("name", newCategoryName);
        values.put("desc", newCategoryDesc);
        values.put("herbs", sb.toString());

        // The availability check and validation both run after the values are built. Either
        // failure shows a dialog and returns false without writing anything.
        if (!HerbCategoryDao.isNameAvailable(newCategoryName, database)) {
            MessageDialog.newInstance(
                    "Attention",
                    String.format(
                            Locale.getDefault(),
                            "'%s' is already being used. Please enter a unique name.",
                            newCategoryName
                    )
            ).show(getFragmentManager(), "dialog");
            return falseFlag;
        }

        String validationErrors = HerbCategoryDao.validateRecord(values);
        if (validationErrors.length() > 0) {
            MessageDialog.newInstance(
                    "Attention",
                    String.format(
                            Locale.getDefault(),
                            "%s Please correct before saving.",
                            validationErrors
                    )
            ).show(getFragmentManager(), "dialog");
            return falseFlag;
        }

        try {
            if (!update) {
                // SQLiteDatabase.insert returns -1 on failure, which turns into false here.
                resultIsOK = database.insert("userDB.herbcategory", null, values) != -1;
            } else {
                database.update(
                        "userDB.herbcategory",
                        values,
                        "_id=" + Integer.toString(existingId),
                        null
                );
            }
        } catch (SQLException s) {
            DatabaseHelper.logSqlException(s);
            resultIsOK = falseFlag;
        }
        // The method returns true once validation passes and the insert or update succeeds. An
        // SQLException during the insert or update is logged and gives false.
        return resultIsOK;
    }

    public void showNewCategoryDialog() {
        categoryNameEdit = new ClearableEditText(getActivity());
        categoryNameEdit.getEditText().setHint("Category Name");
        int inputType;
        // Auto-capitalize adds sentence caps, and auto-correct adds correction. With neither
        // setting on, the no-suggestions flag and the visible-password variation keep the keyboard
        // from offering suggestions.
        if (herbSettings.isAutoCapitalize()) inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        else inputType = InputType.TYPE_CLASS_TEXT;
        if (herbSettings.isAutoCorrect()) inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        else if (!herbSettings.isAutoCapitalize())
            inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        categoryNameEdit.getEditText().setInputType(inputType);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("New Category Name");
        alertDialog.setMessage("Enter new Herb Category Name");
        alertDialog.setCanceledOnTouchOutside(false);
        // Back can dismiss the dialog, but a touch outside it cannot. OK is handled by
        // CategoryNameConfirmListener and Cancel by CategoryNoOpListener2.
        alertDialog.setCancelable(true);
        alertDialog.setView(categoryNameEdit);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CategoryNameConfirmListener(HerbCategoryLinearFragment.this));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new CategoryNoOpListener2(HerbCategoryLinearFragment.this));
        alertDialog.show();
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    /**
     * Validates the category name and the selected items, then saves
     * the new category into the user table.
     */
    public void addCategory(String categoryName, String uniqueNames) {
        try {
            // The checks run in order: blank name, illegal characters, no selected items, then a
            // name already in use. Any exception is logged and reported to the user.
            if (categoryName == null || categoryName.trim().length() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Category Name Error!");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.invalid_category_name));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoOpListener3(HerbCategoryLinearFragment.this));
                alertDialog.show();
            } else if (AppUtils.hasIllegalCategoryChars(categoryName)) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Category Name Error!");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.kCategoryNameCharNotAllowed));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoOpListener4(HerbCategoryLinearFragment.this));
                alertDialog.show();
            } else if (uniqueNames == null || uniqueNames.length() == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Category Selection Error!");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage("You have not selected any items.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoOpListener5(HerbCategoryLinearFragment.this));
                alertDialog.show();
            } else {
                // Check category name
                int id = HerbCategoryDao.findIdByName(categoryName, database);
                // A result of 0 from findIdByName means the name is free. The category is then
                // saved with an empty description, and on success the selection is cleared and the
                // list reloaded.
                if (id == 0) {
                    boolean result = saveCategory(categoryName, "", uniqueNames);
                    if (result) {
                        selectedItems.clear();
                        // Need to update category list view ... so force an update immediately
                        if (!loading) reloadList();
                    }
                } else {

                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Category Name Error!");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("The Category Name you entered is already in use.");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoOpListener6(HerbCategoryLinearFragment.this));
                    alertDialog.show();
                }
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
            MessageDialog.newInstance("Attention", "The category could not be saved. Please try again.").show(getFragmentManager(), "dialog");
        }
    }

    private void markExiting() {
        // pendingRefresh tells onResume to drop a navigation title and reprocess selection
        // arguments. The pop uses the same key that onItemClick pushes with.
        MainFragment2.pendingRefresh = trueFlag;
        SelectionStackHelper.popSelectionArguments(-2147483637);
    }

    private void setupListAdapter() {
        String[] sourceFields;
        String sortColumn;

        // Pinyin mode binds the pinyin column and every other mode binds mmcategory. The
        // projection and the adapter's source columns are always the same pair, with _id shown in
        // text0 and the name in text1.
        if (MainFragment2.listOffset == 2) {
            projection = new String[]{idColumn, pinyinColumn};
            sourceFields = new String[]{idColumn, pinyinColumn};
            sortColumn = pinyinColumn;
        } else {
            projection = new String[]{idColumn, mmCategoryTable};
            sourceFields = new String[]{idColumn, mmCategoryTable};

            sortColumn = mmCategoryTable;
        }

        int[] destinationFields = new int[]{R.id.text0, R.id.text1};

        adapter = new SectionIndexedCursorAdapter(
                getActivity(),
                R.layout.list_row,
                null,
                sourceFields,
                destinationFields,
                sortColumn,
                database);

        listView.setAdapter(adapter);
        loading = trueFlag;
        // restartLoader drops any running loader with id 28 and builds a new one through
        // onCreateLoader. forceLoad starts the load at once. loading is set first, so overlapping
        // reloads are refused.
        LoaderManager.getInstance(getActivity()).restartLoader(28, null, loaderCallbacks).forceLoad();
    }

    private void reloadList() {
        // A closed cursor means the adapter can't be reused, so it is rebuilt. A null cursor,
        // before the first load, takes the reuse path.
        if (adapter.getCursor() != null && adapter.getCursor().isClosed()) {
            setupListAdapter();
        } else {
            listView.setAdapter(adapter);
            loading = trueFlag;
            LoaderManager.getInstance(getActivity()).restartLoader(28, null, loaderCallbacks).forceLoad();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The delete and insert run in one transaction. On an SQLException
        // setTransactionSuccessful is skipped, so endTransaction rolls back and tc_herbs keeps its
        // previous rows.
        database.beginTransaction();
        try {
            if (AppUtils.debugLogging) Log.d("HCL:createCursor()", "Inserting into tc_herbs");
            if (MainFragment2.patientTreatment == null) {
                String req_for_pct = "";
                // When both filters are on, the state-board filter wins. The built query is cached
                // in patientTreatment and reused until something clears it.
                if (herbSettings.isStateBoardFilter()) req_for_pct = " WHERE main.materiamedica.req_state_board=1 ";
                else if (herbSettings.isNccaomFilter()) req_for_pct = " WHERE main.materiamedica.nccaom_req=1 ";

                MainFragment2.patientTreatment =
                        MateriaMedicaQueries.categoryIdNameSql(req_for_pct);
            }

            // Delete tc_herbs before inserting
            database.execSQL(MateriaMedicaQueries.deleteFromSql(herbTable));
            // The working table is emptied, then refilled with either pinyin names or category
            // names from the cached query, depending on listOffset.
            if (MainFragment2.listOffset == 2)
                database.execSQL(MateriaMedicaQueries.insertPinyinSql(herbTable, MainFragment2.patientTreatment));
            else database.execSQL(MateriaMedicaQueries.insertMmCategorySql(herbTable, MainFragment2.patientTreatment));

            database.setTransactionSuccessful();
        } catch (SQLException s) {
            DatabaseHelper.logSqlException(s);
        } finally {
            database.endTransaction();
        }

        String[] sortColumns;
        if (MainFragment2.listOffset == 2) {
            sortColumns = new String[]{idColumn, pinyinColumn};
        } else {
            sortColumns = new String[]{idColumn, mmCategoryTable};
        }

        // The loader reads the refilled table through the content URI, using the projection from
        // setupListAdapter and the selection from the fields.
        return new CursorLoader(getActivity(), MateriaMedicaQueries.tcHerbsAltUri, projection, selection, selectionArgs, sortOrder);
    }

    public void handleCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        // A null or closed cursor is ignored and loading stays true, so no reload starts until the
        // loader resets.
        if (cursor != null && !cursor.isClosed()) {
            // swapCursor hands back the old cursor without closing it.
            adapter.swapCursor(cursor);
            loading = falseFlag;
            listView.invalidate();
            // Saved list state is applied right away, and ScrollRestoreRunnable is posted to run
            // on the list 200 ms later.
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }
            listView.postDelayed(new ScrollRestoreRunnable(this), 200);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader was reset, so the adapter must stop using the old cursor
        adapter.swapCursor(null);
        // loading is cleared so later reloads are not blocked.
        loading = falseFlag;
    }

    public void showSearchDialog() {
        instance = HerbCategoryLinearFragment.this;
        // Create an instance of the dialog fragment and show it
        SearchDialog dialog = SearchDialog.newInstance("Search", "Enter search phrase then click on Search.");
        // commitAllowingStateLoss lets the dialog be added even after state was saved, at the cost
        // of it not being restored.
        getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
    }

    public void search(String searchParameter) {
        // An empty phrase only shows a prompt. While a search is running, further calls are
        // ignored without any message.
        if (searchParameter.length() > 0) {
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = trueFlag;
                MainFragment2.searchText = AppUtils.cleanSearchText(searchParameter);
                // Now check for valid search text
                if (!AppUtils.isValidSearchText(MainFragment2.searchText)) {
                    // Invalid cleaned text shows an alert and clears isSearching, so the user can
                    // try again.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CategoryNoOpListener7(HerbCategoryLinearFragment.this));
                    alertDialog.show();
                    MainFragment2.isSearching = falseFlag;
                } else {
                    // The cleaned text, not the raw input, is passed to the task. isSearching
                    // stays true here.
                    new SearchTask4(HerbCategoryLinearFragment.this, HerbCategoryLinearFragment.this).execute(new String[]{MainFragment2.searchText});
                }
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getActivity().getString(R.string.search_category));
            alertDialog.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "OK",
                    new CategoryNoOpListener(HerbCategoryLinearFragment.this));
            alertDialog.show();
        }
    }

    public void resetState() { /* no-op for this fragment */ }
}
