/*
 * Shows the Study Hall quiz answers as an alphabetical list with a tappable letter index down the
 * side. When a load starts, onCreateLoader refills a temporary table from the current filter
 * inside one transaction. A CursorLoader then reads that table sorted by answer, and
 * populateFromCursor turns the rows into entries. rebuildIndex groups the entries into header rows
 * and sections, and buildSideIndex draws the letters. The fragment works through shared AppGlobals
 * filter fields and the selection stack, all keyed by one code, and a tap opens
 * StudyHallDetailFragment for the chosen id.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.AppGlobals;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.database.TpwQuizQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.StudyHallDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Implements item clicks and the loader callbacks itself; the callbacks use the raw type, so
 * onLoadFinished must cast its data to Cursor.
 */
public class AlphabetListFragment extends Fragment implements
        AdapterView.OnItemClickListener,
        androidx.loader.app.LoaderManager.LoaderCallbacks
{
    /**
     * Inflated in onCreateView; the list, the side index and the RootView container are all looked
     * up inside it.
     */
    View rootView;
    ListView listView;
    boolean needsQuery; //this is to determine if we need to run a raw query check for something
    /**
     * Only runRawCheck reads this, and it only counts and logs the rows.
     */
    private static String westernMedQuery = "SELECT _id, answer FROM tpwquiz WHERE discipline='Western Medicine'";
    // loading flag values
    boolean loadingOn = true;
    /**
     * Always false; these two flags are named values written to loading and
     * AppGlobals.pendingRefresh.
     */
    boolean loadingOff = !loadingOn;
    private final String tableName = "t_tpwquiz";
    /**
     * The loader projects _id and answer and sorts by answer, so entries arrive in answer order.
     */
    private final String idColumn = "_id", answerColumn = "answer", displayColumn = answerColumn;
    /**
     * listState, listPosition and itemOffset are captured in onSaveInstanceState, read back in
     * restoreState and applied after each load in populateFromCursor.
     */
    private Parcelable listState = null;
    int listPosition = 0;
    int itemOffset = 0;
    /**
     * Time of the previous tap seen by onItemClick, used by its 750 ms double-tap guard.
     */
    private long lastClickTime;

    /**
     * Rows from the last load whose capitalized name is non-empty, in cursor order; onItemClick
     * maps a tapped id back to an index here.
     */
    private ArrayList<PointCategory> entries = new ArrayList<PointCategory>();
    /**
     * One adapter is reused; rebuildIndex swaps its items and sets it on the list again.
     */
    private ResultAdapter adapter = new ResultAdapter();
    /**
     * Set by startLoader and restartLoader and cleared when a load finishes or resets; onResume
     * does not restart the loader while it is set.
     */
    private boolean loading;
    // Needed for loaders
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Only startLoader assigns the projection; restartLoader reuses whatever was last set.
     */
    private String[] projection;
    /**
     * Recomputed in onCreateLoader on every load from the filter globals.
     */
    private String selectionColumn;
    private String[] selectionArgs;
    private SQLiteDatabase database;
    /**
     * Non-null only after openDatabase succeeded; reopenDatabaseIfNeeded uses that to retry the
     * open.
     */
    private AppSettings queryHelper;
    // Side Index
    private int sideIndexHeight, sectionCount;
    /**
     * Each section is {uppercase label, first list row, last list row}; e.g. Apple, Avocado,
     * Banana give {A,0,2} and {B,3,4}, because rows 0 and 3 are headers.
     */
    private List<Object[]> sections = new ArrayList<Object[]>();
    /**
     * Maps each uppercase label to the list row of its header, e.g. A to 0 and B to 3.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
    /**
     * Makes the Home action report back and finish only once.
     */
    private boolean finishing = false;
    /**
     * emptyHeading is the message view currently shown; hiddenViews holds the views it hid, so
     * hideEmptyMessage can show them again.
     */
    private TextView emptyHeading;
    private final List<View> hiddenViews = new ArrayList<View>();

    private boolean resumedFromBackground = false; // Are we resuming from the background?

    /**
     * onLoadFinished passes the cursor to populateFromCursor, which fills entries and rebuilds the
     * list.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object cursor) {
        populateFromCursor(loader, (Cursor) cursor);
    }

    // Last touch position on the side index
    static float touchX;
    static float touchY;

    /**
     * Maps the last touch height to a section by splitting the index height evenly over all
     * sections, not just the labels drawn, then jumps the list to that section's header row.
     */
    public void scrollToTouch()
    {
        // Scroll to the touched item
        sideIndexHeight = ((LinearLayout) rootView.findViewById(R.id.sideIndex)).getHeight();
        // E.g. a 520 px index with 26 sections gives 20 px per section, so touchY 105 picks
        // section 5, the sixth.
        double pixelsPerIndexItem = (double) sideIndexHeight / (sectionCount);
        int vishwaRaniWarrior = (int) (touchY / pixelsPerIndexItem);
		
		/*
		 * Save the position and then add it as the selection in the
		 * adapter.
		 */
        if (vishwaRaniWarrior < sections.size()) {
            Object[] queenJhansi = sections.get(vishwaRaniWarrior);
            int rashmiRathi = sectionPositions.get(queenJhansi[0]);
            listView.setSelection(rashmiRathi);
        }
    }

    // Implements an index on the side of the list
    public void buildSideIndex()
    {
        try
        {
            // Get hold of the layout containing the index
            LinearLayout indexBar = rootView.findViewById(R.id.sideIndex);
            // Labels from an earlier build are cleared first, so repeated calls never stack them.
            indexBar.removeAllViews();

            sectionCount = sections.size();
            if (sectionCount < 1) { return; } // Do nothing if there are no sections

            // One label per 20 px; e.g. a 400 px bar fits 20, and 26 sections halve to a factor of
            // 13.
            int maxIndexElements = (int)Math.floor(indexBar.getHeight() / 20);
            int factor = sectionCount;
            while (factor > maxIndexElements) { factor /= 2; }

            // Integer division: 26 / 13 gives a step of 2, so labels 1, 3, ..., 25 are drawn (13
            // of them); a factor of 0, when the bar is under 20 px, falls back to a step of 1 and
            // draws every label.
            double step = (factor > 0)?sectionCount / factor:1;
            for (double i = 1; i <= sectionCount; i += step)
            {
                Object[] sectionObj = sections.get((int) i - 1);
                String label = sectionObj[0].toString();
                TextView text = new TextView(getActivity());
                text.setText(label);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(15);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, (float)1.0);
                text.setLayoutParams(params);
                indexBar.addView(text);
            }
            // The full bar height is stored for scrollToTouch, which reads it again on each touch.
            sideIndexHeight = indexBar.getHeight();
            // Allow touches on the index...
            indexBar.setOnTouchListener(new SideIndexTouchListener2(this));
        }
        catch (NullPointerException e)
        {
            // A null root view or activity ends the build here; labels already added stay.
            e.printStackTrace();
        }
    }

    /*
     * Rebuilds the list items and the side index sections from the loaded
     * entries, grouping them by their leading characters.
     */
    protected void rebuildIndex() {

        // Both are cleared on every call, so sections from a previous load never mix with new
        // ones.
        sections.clear();
        sectionPositions.clear();

        // List View Entries
        List<ListItem> listItems = new ArrayList<ListItem>();
        // currentIdx counts list rows, headers included; currentChunkStart is the first row of the
        // open chunk, which is its header row.
        int currentIdx = 0;
        int currentChunkStart = 0;
        String currentChunkLabel = null;
        // matches() needs the whole prefix to be one digit, so only a single-digit prefix becomes
        // '#'.
        Pattern numberOnly = Pattern.compile("[0-9]");
        if (entries.size() > 0) {

            for (int i = 0; i < entries.size(); i++) {
                PointCategory entry = entries.get(i);
                String value = entry.getName();
                String abbr = entry.getAbbreviation();
                int abbrWidth = entry.getPrefixLength();
                int childId = entry.getId();
                int length = entry.getLength();
                final int MY_SUBSTRING_WIDTH = abbrWidth;

                // Skip empty strings and invalid prefix widths
                if (value == null || value.length() == 0 || value.length() < MY_SUBSTRING_WIDTH
                        || MY_SUBSTRING_WIDTH < 0) {
                    // Skipped entries get no row; together with the header rows this is why list
                    // rows and entries indexes differ.
                    continue;
                }

                final String prefix = value.substring(0, MY_SUBSTRING_WIDTH);

                // With a prefix width of 1, Apple and Avocado share label A; a width of 0 gives
                // every entry the empty label.
                String label = (numberOnly.matcher(prefix).matches()) ? "#" : prefix;
                // A label change closes the previous chunk before the new header is added.
                if ((currentChunkLabel != null) && (!label.equals(currentChunkLabel))) {
                    Object[] section = new Object[3];
                    section[0] = currentChunkLabel.toUpperCase(Locale.UK);
                    section[1] = currentChunkStart;
                    // currentIdx already points at the row where the new header will go, so minus
                    // one is the old chunk's last row.
                    section[2] = currentIdx - 1;
                    sections.add(section);
                    currentChunkStart = currentIdx;
                }

                // Insert new section header
                if (!label.equals(currentChunkLabel)) {
                    listItems.add(new TextItem(label));
                    // The header's own row is recorded, so a side-index jump lands on the header
                    // rather than its first entry.
                    sectionPositions.put(label.toUpperCase(Locale.UK), currentChunkStart);
                    currentIdx++;
                }
                listItems.add(new ResultEntry(value, abbr, childId, length));
                currentIdx++;
                currentChunkLabel = label;
            }

        }

        // Last index
        if (currentChunkLabel != null) {
            // The final chunk has no following label to close it, so it ends at the last list row.
            Object[] section = new Object[3];
            section[0] = currentChunkLabel.toUpperCase(Locale.UK);
            section[1] = currentChunkStart;
            section[2] = listItems.size() - 1;
            sections.add(section);
        }

        // The click listener and side index are set after the items, so they always match the
        // newly built rows.
        adapter.setItems(listItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        buildSideIndex();
    }
	
	/*
	 * Called when a user clicks a list item.
	 */

    @Override
    public void onItemClick(AdapterView<?> adp, View v, int pos, long id) {
        // Double click work around
        long lastClickTime2 = lastClickTime;
        long clickTime = System.currentTimeMillis();
        lastClickTime = clickTime;
        // The stored time is updated even when a tap is ignored, so a burst of taps under 750 ms
        // apart opens nothing after the first.
        if (clickTime - lastClickTime2 < 750) return;

        TextView textview = v.findViewById(R.id.textView1);
        @SuppressWarnings("unused") String name = textview.getText().toString();
        Integer child_id;
        // The row's tag holds the entry id, and a negative tag marks a header row.
        child_id = (Integer) textview.getTag();

        if (child_id < 0) return; // ignore separator rows
        // Find the entry's position in case the list view
        // recycles view pieces
        for (int i = 0; i < entries.size(); i += 1) {
            // Turns the tapped row into its index in entries; e.g. Apple sits at row 1 under
            // header A but at index 0. Without an id match, pos stays the adapter row.
            PointCategory entry = entries.get(i);
            if (entry.getId() == child_id) {
                // use this id!
                pos = i;
                break;
            }
        }
        Log.d("", String.format(Locale.getDefault(),"Got ID %d at %d",child_id, pos));
        if (pos < 0) return; // ignore separator rows

        if (AppUtils.debugLists) {
            Log.d("SHL:onClick()", "position = " + Integer.toString(pos) + ", id = " + Long.toString(child_id));
        }
        // The detail screen reads the chosen id from these globals, and filterName is also
        // persisted under the same key onSaveInstanceState uses.
        AppGlobals.filterName = "main.tpwquiz._id=" + Integer.toString(child_id);
        AppGlobals.currentQuizId = child_id;
        AppGlobals.studyHallCurrentIndex = pos;
        SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sish4", AppGlobals.filterName);
        editor.apply();
        // The current path is pushed before the selection stack, under the same code that onResume
        // processes and reportBack pops.
        AppGlobals.navigationStack.addFirst(AppGlobals.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483631);
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.base_layout, new StudyHallDetailFragment(), "StudyHallDetail");

        // Back returns to this list, and the following onResume sees the data that was set here.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The number passed is not read anywhere in this fragment.
        if (savedInstanceState != null) {
            AppUtils.checkSavedState(savedInstanceState, 4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            AppUtils.checkSavedState(savedInstanceState, 2048);
        }

        try {
            // The saved orientation is applied only once data is ready, and only for the two
            // portrait modes; any other setting leaves the activity's orientation as it is.
            if (AppGlobals.isDataReady) {
                int currentOrientation = AppUtils.getOrientationSetting(getActivity(), 1);
                if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            rootView = inflater.inflate(R.layout.list_alphabet, container, false);
            listView = rootView.findViewById(R.id.programsList);
            // Header and entry rows are drawn without list dividers.
            listView.setDivider(null);

            // runRawCheck only runs when needsQuery has been set before the view is created.
            if (needsQuery) { runRawCheck(); }
        } catch (Exception ex) {
            // Crash captured with Crashlytics
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);
            // Any failure here logs the exception and shows a dialog that cannot be dismissed; its
            // OK finishes the activity with result 2, and rootView may be null when returned.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(this.getString(R.string.area_list_exception));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishOnClickListener2(this));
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
        // openDatabase must run before any load, because onCreateLoader writes the temp table
        // through database.
        openDatabase();
        reopenDatabaseIfNeeded();
        loaderCallbacks = this;
        // When a refresh is pending, the load is left to onResume, which clears the flag and
        // restarts the loader.
        if (AppGlobals.pendingRefresh == false) {
            startLoader();
        }

    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {

            } else {
                if(orientation == Configuration.ORIENTATION_PORTRAIT){

                }
            }
    }
    private void reopenDatabaseIfNeeded() {
        // queryHelper is still null only if the first open threw, so this makes a second attempt.
        if (queryHelper == null) {
            closeDatabase();
            openDatabase();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The four filter globals go under the same keys restoreState reads.
        outState.putInt("sish9", AppGlobals.filterIndex);
        outState.putString("sish6", AppGlobals.filterValue);
        outState.putString("sish4", AppGlobals.filterName);
        outState.putStringArray("sish5", AppGlobals.filterList);

        try {
            final ListView listView = this.listView;
            if (listView != null) {
                listState = listView.onSaveInstanceState();
                outState.putParcelable("listState", listState);

                listPosition = listView.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);

                final View item = listView.getChildAt(0);
                // The first child's top in pixels, negative when it is partly scrolled off; with
                // no children it is 0.
                itemOffset = item == null ? 0 : item.getTop();
                outState.putInt("itemPosition", itemOffset);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The filter globals come back from the keys onSaveInstanceState() writes. A null
     * filterValue is rebuilt by onCreateLoader() from currentDiscipline.
     */
    private void restoreState(Bundle state) {
        AppUtils.checkSavedState(state, 2048);
        if (state != null) {
            listState = state.getParcelable("listState");
            listPosition = state.getInt("listPosition");
            itemOffset = state.getInt("itemPosition");
            AppGlobals.filterIndex = state.getInt("sish9");
            AppGlobals.filterValue = state.getString("sish6");
            AppGlobals.filterName = state.getString("sish4");
            AppGlobals.filterList = state.getStringArray("sish5");

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentBaseClass.markPaused();
        // The database is closed on every pause; onActivityCreated opens it.
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag must be read before markResumed runs, so a return from the background is still
        // detected.
        if (FragmentBaseClass.isInBackground) {
            resumedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.markResumed();
        setHasOptionsMenu(true);
        // The activity relaunches itself with its own intent and then finishes.
        if (AppGlobals.restartRequested) {
            startActivity(getActivity().getIntent());
            getActivity().finish();
            AppGlobals.restartRequested = false;
        }
        try {
            if (AppGlobals.pendingRefresh) {
                // A pending refresh, set by other screens, is handled once: the flag is cleared,
                // the top path popped and the filter reset, so onCreateLoader rebuilds
                // filterValue.
                AppGlobals.pendingRefresh = loadingOff;
                if (AppGlobals.navigationStack.size() > 0) {
                    AppGlobals.navigationStack.removeFirst();
                }
                AppGlobals.filterName = null;
                selectionColumn = null;
                selectionArgs = null;

                if (AppUtils.restoreSelections) {
                    // The top selection stack entry is processed under the same code onItemClick
                    // used when it pushed.
                    AppGlobals.lastRequestCode = 2048;
                    SelectionStackHelper.processTopSelectionArguments(-2147483631);
                    if (AppUtils.debugFilters) {
                        Log.d("WML:onResume()", AppGlobals.filterValue);
                    }
                }
            }

            AppGlobals.currentTitle = AppGlobals.peekPath();
            if (AppGlobals.currentTitle != null) {
                getActivity().setTitle(AppGlobals.currentTitle);
            } else {
                // Falls back to a fixed title when the navigation stack has no path.
                getActivity().setTitle("Study Hall");
            }

            // If we are resuming from a background state, do not refresh the list.
            if (resumedFromBackground == false) {
                if (!loading) {
                    restartLoader();
                }
            } else {
                // Reset the resume background capture to false
                resumedFromBackground = false;
            }
        } catch (SQLException exception) {
            DatabaseHelper.logSqlException(exception);
        } catch (Exception exception) {

            // Crash handling
            String message = exception.getMessage();
            if (message == null) {
                message = exception.toString() + "\n" + Log.getStackTraceString(exception);
            }
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", message);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(exception);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clearing filterName makes the next load of this list start without the id filter.
            AppGlobals.filterName = null;  // clears filter
        } catch (SQLException exception) {
            DatabaseHelper.logSqlException(exception);
        }

        closeDatabase();
        try {
            // Releases the views under RootView; a null root view ends up in the catch.
            AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
        } catch (Exception ignored) {

            ignored.printStackTrace();
        }

        System.gc();
    }

    private void runRawCheck() {
        SQLiteCursor cursor = null;
        try {
            // Reads every Western Medicine row; the values are only logged when debugLists is on,
            // and the cursor is closed in finally.
            cursor = (SQLiteCursor) database.rawQuery(westernMedQuery, null);
            int count = cursor.getCount();
            if (AppUtils.debugLists) {
                Log.d("WML:doRawCheck()", "query count = " + Integer.toString(count));
                Log.d("WML:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }

            if (cursor.moveToFirst()) {
                do {
                    final String name = cursor.getString(1);
                    final int childId;
                    childId = cursor.getInt(0);
                    if (AppUtils.debugLists) {
                        Log.d("WML:doRawCheck()", Integer.toString(childId) + " - " + name);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException exception) {
            DatabaseHelper.logSqlException(exception);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 2 for request 1350 is passed on to this activity's caller, which then finishes.
        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
    }

    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException exception) {
            DatabaseHelper.logSqlException(exception);
        } catch (Exception exception) {
            // On an unexpected error the field is nulled; after a normal close it keeps its old
            // reference.
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void openDatabase() {
        try {
            // queryHelper is only created after the open returns, so a failed open leaves it null
            // for reopenDatabaseIfNeeded.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            queryHelper = new AppSettings();
            queryHelper.setDatabase(database);
        } catch (SQLException e) {
            // The dialog cannot be cancelled; OK only closes it, and the screen carries on without
            // a database.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
            // Crash captured with Crashlytics
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissOnClickListener(this));
            alertDialog.show();
        }
    }
	
	/*
	 * Called when a user selects an options item.
	 */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home: {

                // Pops the selection entry pushed for this list before the activity finishes.
                if (!finishing) {
                    finishing = true;
                    reportBack();
                    getActivity().finish();
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void reportBack() {
        SelectionStackHelper.popSelectionArguments(-2147483631);
    }

    private void startLoader() {
        projection = new String[]{idColumn, answerColumn};
        loading = loadingOn;
        // initLoader keeps an existing loader with id 14; forceLoad makes it query again even so.
        androidx.loader.app.LoaderManager.getInstance(getActivity()).initLoader(14, null, loaderCallbacks).forceLoad();
    }

    private void restartLoader() {
        loading = loadingOn;
        // Discards the old loader with id 14 and starts a fresh load through onCreateLoader.
        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(14, null, loaderCallbacks).forceLoad();
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Clearing, inserting and removing duplicates share one transaction: without
        // setTransactionSuccessful, endTransaction rolls back, so a failed step leaves the old
        // table contents.
        database.beginTransaction();
        try {
            if (AppUtils.debugLists) {
                Log.d("WML:createCursor()", "Inserting into t_tpwquiz");
            }

            // A null filter, for example after onResume cleared it, is rebuilt from the current
            // discipline.
            if (AppGlobals.filterValue == null) {
                AppGlobals.filterValue = TpwQuizQueries.buildDisciplineQuery(AppGlobals.currentDiscipline);
            }

            // delete any old data
            database.execSQL(TpwQuizQueries.clearTempTable());
            // insert new data
            database.execSQL(TpwQuizQueries.buildInsertQuery(AppGlobals.filterValue));
            // delete any duplicates
            database.execSQL(TpwQuizQueries.removeDuplicateTempRows());

            database.setTransactionSuccessful();
        } catch (SQLException exception) {
            DatabaseHelper.logSqlException(exception);
        } finally {
            database.endTransaction();
        }
        selectionColumn = null;
        selectionArgs = null;
        // When the filter applies, filterName is replaced with the column name and filterList
        // becomes the selection args; otherwise the query is unfiltered.
        if (AppGlobals.filterName != null) {
            if (AppUtils.isFilterApplicable(AppGlobals.filterName, AppGlobals.filterList, AppGlobals.filterValue)) {
                AppGlobals.filterName = idColumn;
                selectionColumn = idColumn;
                selectionArgs = AppGlobals.filterList;
            }
        }

        // Reads the temp table through its content URI, sorted by answer, which fixes the order of
        // entries and sections.
        return new androidx.loader.content.CursorLoader(getActivity(), TpwQuizQueries.tempContentUri, projection, selectionColumn, selectionArgs, answerColumn);
    }

    public void populateFromCursor(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        // A null or closed cursor changes nothing on screen.
        if (cursor == null || cursor.isClosed()) {
            return;
        }

        int count = 0;
        try {
            if ((cursor != null) && (!cursor.isClosed())) {
                count = cursor.getCount();
                if (AppUtils.debugLists) {
                    Log.d("WML:createCursor()", "query count = " + Integer.toString(count));
                }
                // studyHallIds gets every row id, while entries skips empty names, so studyHallIds can
                // be longer.
                AppGlobals.studyHallIds = new ArrayList<>();
                // Both collections are rebuilt on every load.
                entries.clear();
                if (cursor.moveToFirst()) {
                    do {
                        final int childId;
                        final String name;
                        childId = cursor.getInt(0);
                        String dspLabel = cursor.getString(1);
                        // Columns follow the projection: 0 is _id and 1 is answer, which is
                        // capitalized for display.
                        name = TextHelper.capitalizeWords(dspLabel);
                        AppGlobals.studyHallIds.add(childId);
                        PointCategory entry = new PointCategory();
                        entry.setId(childId);
                        entry.setName(name);
                        entry.setColor(Color.BLACK);
                        if (entry.getName().length() > 0) {
                            entries.add(entry);
                        }
                    } while (cursor.moveToNext());
                }
                // The list and side index are rebuilt even when no rows came back, so old sections
                // disappear.
                rebuildIndex();
            }
        } catch (SQLException exception) {
            DatabaseHelper.logSqlException(exception);
        }

        loading = loadingOff;
        listView.invalidate();
        // An empty result hides the RootView content behind a message until rows load again.
        if (count == 0) {
            // count is the raw row count, so a load in which every name is empty still skips the
            // message and shows an empty list.
            showEmptyMessage("< No Entries For This Category >");
        } else {
            hideEmptyMessage();
        }
        // The saved list state is restored first; 200 ms later ScrollRestoreRunnable2 sets the
        // saved first row and offset explicitly.
        if (listState != null) {
            listView.onRestoreInstanceState(listState);

        }
        // delayed restore action
        listView.postDelayed(new ScrollRestoreRunnable2(this), 200);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader cursor) {
        // Clears the flag so onResume can start a new load.
        loading = loadingOff;
    }

    private void showEmptyMessage(String msg) {
        TextView myHeading = new TextView(getActivity());
        myHeading.setText(msg);
        myHeading.setPadding(10, 10, 10, 10);
        LayoutParams headingParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        headingParams.setMargins(5, 15, 0, 0);
        headingParams.gravity = Gravity.CENTER;
        myHeading.setLayoutParams(headingParams);
        myHeading.setGravity(Gravity.CENTER);

        // The message goes into the RootView container in place of its current content.
        LinearLayout linearLayout = rootView.findViewById(R.id.RootView);
        // This also hides the list and the side index.
        hideEmptyMessage();
        // Only children not already GONE are hidden and recorded, so a view hidden for another
        // reason stays hidden after hideEmptyMessage.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View child = linearLayout.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                child.setVisibility(View.GONE);
                hiddenViews.add(child);
            }
        }
        emptyHeading = myHeading;
        linearLayout.addView(myHeading);
    }

    private void hideEmptyMessage() {
        // A call with no message showing does nothing, so it can run after every load.
        if (emptyHeading == null) return;
        if (emptyHeading.getParent() != null) {
            ((ViewGroup) emptyHeading.getParent()).removeView(emptyHeading);
        }
        emptyHeading = null;
        // Every recorded view is set to VISIBLE, whatever its visibility was before it was hidden.
        for (View v : hiddenViews) {
            v.setVisibility(View.VISIBLE);
        }
        hiddenViews.clear();
    }
}
