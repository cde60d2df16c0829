/*
 * Shows the area rows of a scalp table as a list grouped into sections by a key prefix, with a
 * side index of section labels for jumping. The fragment opens the database and loads settings in
 * onActivityCreated, then starts loader 12. onCreateLoader refills the t_scalp table inside a
 * transaction and returns a CursorLoader, whose result reaches populateEntries, then rebuildList,
 * then buildSideIndex. A tap on a row stores the chosen id in static MainFragment2 fields and
 * shared preferences, then replaces this fragment with ScalpDetailFragment. Those static fields
 * and MainFragment2.pendingRefresh carry the selection and the reset decision between this
 * fragment, its lifecycle callbacks and the rest of the app.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.database.ScalpQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.ScalpDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Uses the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to Cursor.
 */
public class ScalpListFragment extends Fragment implements AdapterView.OnItemClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks {
    private final String tableName = "t_scalp";
    private final String idColumn = "_id";
    private final String areaColumn = "area";
    /**
     * The loader sorts by area, and rebuildList depends on that order: a key only forms one
     * contiguous section when equal keys arrive together.
     */
    private final String sortColumn = areaColumn;
    /**
     * Only runRawCheck uses this query, reading column 0 as the id and column 1 as the area name.
     */
    private static String countQuery = "SELECT _id, area FROM scalp";
    /**
     * Set to this in onActivityCreated, and it must be set before initLoader or restartLoader run.
     */
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Filled by initLoader; restartLoader reuses whatever projection is already there.
     */
    private String[] projection;
    /**
     * Both selection fields are cleared at the start of every onCreateLoader and filled only when
     * AppUtils.isSelectionUsable accepts the pending selection.
     */
    private String selectionColumn;
    private String[] selectionArgs;
    /**
     * The constructor sets this to false, so runRawCheck runs only if something sets it before
     * onCreateView.
     */
    boolean rawCheckEnabled = false;
    /**
     * Created and loaded anew on each openDatabase, and it supplies the highlight and
     * keep-position flags read by refreshPreferences.
     */
    AppSettings dataHelper;
    /**
     * Set to true by initLoader and restartLoader, and cleared by populateEntries and
     * onLoaderReset, so onResume does not start a second load while one is running.
     */
    private boolean loadingCursor;
    Fragment pendingFragment;
    /**
     * Static, so it keeps the fragment that last opened the search dialog reachable after that
     * dialog is shown.
     */
    static ScalpListFragment activeInstance;
    /**
     * Makes the home button mark the exit and finish the activity only once, even when pressed
     * repeatedly.
     */
    private boolean exiting;
    /**
     * Set in onResume when the splash timer was running, which makes that one resume skip the
     * reload; the flag is cleared on that resume.
     */
    private boolean resumedFromBackground;
    /**
     * Static touch coordinates written by SideIndexTouchListener just before it calls
     * scrollToSectionFromTouch; only touchY is read here.
     */
    static float touchX, touchY;
    private int sideIndexHeight;
    /**
     * Section count from the last buildSideIndex, used as the divisor that maps a touch to a
     * section.
     */
    private int sectionCount;
    /**
     * Each element is {uppercase label, first adapter position, last adapter position}, in list
     * order.
     */
    private List<Object[]> sections;
    /**
     * Maps each uppercase label to the adapter position of that section's header row.
     */
    private HashMap<String, Integer> sectionPositions;

    public ScalpListFragment() {
        rawCheckEnabled = false;
        exiting = false;
        resumedFromBackground = false;
        pendingFragment = null;
        sections = new ArrayList<Object[]>();
        sectionPositions = new HashMap<String, Integer>();
    }

    /**
     * Gives every section an equal slice of the index height, even when buildSideIndex showed only
     * some of the labels. For example, a height of 600 with 12 sections gives 50 px per slice, so
     * touchY 130 gives 2.6, which truncates to index 2, the third section.
     */
    public void scrollToSectionFromTouch() {
        View view = rootView.findViewById(R.id.sideIndex);
        sideIndexHeight = ((LinearLayout) view).getHeight();

        int sectionIndex = (int) ((touchY / (sideIndexHeight / (double) sectionCount)));

        // A touch on the bottom edge gives an index equal to the count; this check drops that
        // touch.
        if (sectionIndex < sections.size()) {
            Object object[] = sections.get(sectionIndex);
            // Looks up the header position by the section's label, so the list lands on the header
            // row, not on the first entry.
            int posInList = sectionPositions.get(((String)object[0]));
            listView.setSelection(posInList);
        }
    }

    /**
     * Rebuilds the label column so that each label has at least 20 px, halving the label count
     * until it fits, then installs the touch listener.
     */
    public void buildSideIndex() {
        try {
            View view = rootView.findViewById(R.id.sideIndex);
            LinearLayout layout = (LinearLayout) view;
            // Clears old labels first, so that each reload does not add a second set.
            layout.removeAllViews();

            sectionCount = sections.size();
            // With no sections the column stays empty and no new touch listener is installed.
            if (sectionCount < 1) {
                return;
            }

            // Integer division happens before floor, so a 500 px column allows 25 labels; an
            // unmeasured column of height 0 allows none.
            int indexMaxSize = (int) Math.floor(layout.getHeight() / 20);
            int tmpIndexSize = sectionCount;
            // Halves until the count fits: 60 sections with a maximum of 25 go to 30 and then 15.
            while (tmpIndexSize > indexMaxSize) {
                tmpIndexSize = tmpIndexSize / 2;
            }

            double delta = 1;
            if (tmpIndexSize > 0) {
                // Integer division widened to double: 60 / 15 gives a step of 4. When no label
                // fits and tmpIndexSize reaches 0, the step stays 1 and every section gets a
                // label.
                delta = sectionCount / tmpIndexSize;
            }

            // The counter is 1-based, so with a step of 4 the labels come from sections 0, 4, 8,
            // …, 56, which makes 15 labels.
            for (double i = 1; i <= sectionCount; i = i + delta) {
                Object object[] = sections.get((int) i - 1);
                String tmpLabel = object[0].toString();
                TextView indexItem = new TextView(getActivity());
                indexItem.setText(tmpLabel);
                indexItem.setGravity(Gravity.CENTER);
                indexItem.setTextSize(15);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                indexItem.setLayoutParams(params);
                layout.addView(indexItem);
            }

            sideIndexHeight = layout.getHeight();
            layout.setOnTouchListener(new SideIndexTouchListener(this));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Time of the last row tap, used by onItemClick to drop taps less than 750 ms apart.
     */
    private long lastClickTime;
    protected boolean highlightMatches;
    /**
     * Loaded from keepListPosition(); when it is true, onItemClick stores the first visible row
     * before navigating away.
     */
    private boolean scrollToTop;
    /**
     * One PointCategory per loaded row, in cursor order; onItemClick searches this list by id.
     */
    private ArrayList<PointCategory> entries = new ArrayList<PointCategory>();
    private ResultAdapter adapter = new ResultAdapter();

    /**
     * Turns entries into header rows and entry rows and records the section bounds. Example with
     * rank 1: Anterior, Apex and Back give the keys A, A and B. The items are [A header, Anterior,
     * Apex, B header, Back], the sections are {A,0,2} and {B,3,4}, and sectionPositions is A→0,
     * B→3.
     */
    protected void rebuildList() {
        sections.clear();
        sectionPositions.clear();
        List<ListItem> items = new ArrayList<ListItem>();
        // matches() needs the whole key to be one digit, so only a single-digit key becomes "#";
        // longer keys that contain digits stay as they are.
        Pattern pattern = Pattern.compile("[0-9]");
        int sectionStartPosition = 0;
        String previousAreaKey = null;
        if (entries.size() > 0) {
            for (int i = 0; i < entries.size(); i++) {
                PointCategory entry = entries.get(i);
                String name = entry.getName();
                String type = entry.getDesc();
                // The entry's rank serves as the length of the prefix that forms the section key;
                // a rank of 0 puts every row under one empty-key header.
                int strippedLength = entry.getRank();
                int id = entry.getId();
                // The colour set in populateEntries travels to ResultEntry through this value.
                int pointCount = entry.getColor();
                if (name == null || name.length() == 0) {
                    continue;
                }
                // Skips entries whose rank is negative or longer than the name, because substring
                // would throw on them.
                if (name.length() < strippedLength || strippedLength < 0) {
                    continue;
                }
                String currentAreaKey = name.substring(0, strippedLength);
                if (pattern.matcher(currentAreaKey).matches()) {
                    currentAreaKey = "#";
                }
                if (previousAreaKey != null) {
                    if (!currentAreaKey.equals(previousAreaKey)) {
                        // The previous section ends at the last item added before the new header.
                        int sectionEndPosition = items.size() - 1;
                        // Locale.UK keeps the uppercase labels the same on every device locale, so
                        // they match the keys in sectionPositions.
                        Object[] section = {previousAreaKey.toUpperCase(Locale.UK), sectionStartPosition, sectionEndPosition};
                        sections.add(section);
                        sectionStartPosition = sectionEndPosition + 1;
                    }
                }

                // A header is added for the first entry and at every change of key; the header's
                // position is sectionStartPosition, the same start that is recorded in sections.
                if (!currentAreaKey.equals(previousAreaKey)) {
                    items.add(new TextItem(currentAreaKey));
                    sectionPositions.put(currentAreaKey.toUpperCase(Locale.UK), sectionStartPosition);
                }
                ResultEntry resultEntry = new ResultEntry(name,  type, id, pointCount);
                items.add(resultEntry);
                previousAreaKey = currentAreaKey;
            }
        }
        // Closes the last open section; when no entry produced a key, there are no sections and
        // the side index stays empty.
        if (previousAreaKey != null) {
            Object[] section = {previousAreaKey.toUpperCase(Locale.UK), sectionStartPosition, items.size() - 1};
            sections.add(section);
        }

        // Setting the adapter resets the scroll, which is why populateEntries restores the
        // position afterwards.
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        buildSideIndex();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a row opens its detail. Adapter positions count header rows, so the id in the
        // row's tag is used to find the matching index in entries.
        long now;
        long lastClick;
        now = System.currentTimeMillis();
        lastClick = lastClickTime;
        lastClickTime = now;
        // The timestamp updates even when a tap is dropped, so a steady stream of quick taps keeps
        // being ignored.
        if (now - lastClick < 750) {
            return;
        }
        TextView textViewId = (TextView) view.findViewById(R.id.textView1);
        String name = textViewId.getText().toString();
        Integer cp = (Integer) textViewId.getTag();
        // A negative tag ends the tap without any navigation.
        if (cp < 0) {
            return;
        }

        // Turns the adapter position into the entries index of the same id; if no id matches, the
        // adapter position is kept.
        for (int i = 0; i < entries.size(); i++) {
            PointCategory entry = entries.get(i);
            if (entry.getId() == cp.intValue()) {
                position = i;
                break;
            }
        }
        Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", cp, position));
        if (position < 0) {
            return;
        }
        if (scrollToTop) {
            // Keeps the first visible row so that SelectionRestorer2 can scroll back to it when
            // this list reloads.
            listPosition = parent.getFirstVisiblePosition();
        }
        if (AppUtils.verboseLogging) {
            Log.d("AL:onClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(cp));
        }
        // Builds a selection string such as "_id=42" and saves it in static state and in
        // preferences under "sisc3", where restoreState and onCreateLoader can find it.
        MainFragment2.pendingDownloadPath = idColumn + "=" + Integer.toString(cp);
        MainFragment2.currentScalpId = cp;
        MainFragment2.recipeMode = position;
        // Pushes the current path; onResume removes the first element again when pendingRefresh is
        // set.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());

        // Uses the same constant as the pop in markExiting and the processing in onResume, so push
        // and pop stay paired.
        SelectionStackHelper.pushSelectionArguments(-2147483633);

        SharedPreferences pref = getActivity().getSharedPreferences("primarykeys", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("sisc3", MainFragment2.pendingDownloadPath);
        // apply() writes the preference in the background and does not report failure.
        editor.apply();

        // Added to the back stack, so Back returns here and onResume reloads the list.
        getFragmentManager().beginTransaction()
                .replace(R.id.base_layout, new ScalpDetailFragment(), "ScalpDetail")
                .addToBackStack(null)
                .commit();

    }

    private Parcelable listState = null;
    int listPosition = 0;   // the list's current position
    /**
     * Pixel top of the first visible row, passed with listPosition to setSelectionFromTop.
     */
    int itemOffset = 0;
    /**
     * Assigned in onCreateView; it stays null if inflating threw.
     */
    View rootView = null;
    private GestureDetector gestureDetector;
    ListView listView;
    /**
     * Replaced on every openDatabase; after closeDatabase it may still point at a closed database,
     * so callers check isOpen().
     */
    private SQLiteDatabase database;
    boolean enabledFlag = true;
    /**
     * Always the opposite of enabledFlag, and used wherever a flag is cleared.
     */
    boolean disabledFlag = !enabledFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppUtils.handleSavedState(savedInstanceState, 4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            AppUtils.handleSavedState(savedInstanceState, 524288);
        }

        try {
            if (MainFragment2.isDataReady) {
                // Locks the orientation only for portrait and reverse portrait; any other setting
                // leaves the requested orientation unchanged.
                int orientation = AppUtils.getOrientationSetting(getActivity(), 1);
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }
            rootView = inflater.inflate(R.layout.list_alphabet_w_language, container, false);
            gestureDetector = new GestureDetector(getActivity(), new ScrollListener(this));
            listView = (ListView) rootView.findViewById(R.id.programsList);
            listView.setDivider(null);

            if (rawCheckEnabled) {
                runRawCheck();
            }
        } catch (Exception e) {
            // Sends the message and the exception to the crash reporter, then shows a dialog that
            // cannot be dismissed, whose OK sets result code 2 and finishes the activity.
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new AreaErrorDialogListener(this));
            alertDialog.show();
        }

        // Returns null when inflating threw, which leaves the fragment without a view.
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // State is restored before the loader starts, so onCreateLoader sees the restored
            // pendingDownloadPath and imagePaths.
            restoreState(savedInstanceState);
        }

        // Get a handle to the database helper class, to open it...
        openDatabase();

        // Must follow openDatabase, because it reads dataHelper.
        refreshPreferences();

        loaderCallbacks = this;
        // When pendingRefresh is set, onResume clears it and calls restartLoader; otherwise
        // initLoader sets loadingCursor, so onResume skips a second load.
        if (!MainFragment2.pendingRefresh) {
            initLoader();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean fullMode = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (fullMode) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so a new inflate does not duplicate items. When search is enabled, the
        // search item is hidden and disabled, because disabledFlag is false.
        menu.clear();
        inflater.inflate(R.menu.basic_list_menu, menu);
        if (!MainFragment2.searchEnabled) {
            return;
        }
        menu.findItem(R.id.search).setEnabled(disabledFlag);
        menu.findItem(R.id.search).setVisible(disabledFlag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Sets the flag before finishing, so a repeated home press cannot call markExiting
            // again.
            if (!exiting) {
                exiting = true;
                markExiting();
                getActivity().finish();
            }
            return true;
        } else if (itemId == R.id.jump_home) {
            navigateBack();
            return true;
        } else if (itemId == R.id.search) {
            showSearchDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void navigateBack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void refreshPreferences() {
        // Recreates dataHelper by reopening the database when it was never loaded.
        if (dataHelper == null) {
            closeDatabase();
            openDatabase();
        }
        highlightMatches = dataHelper.isHighlightMatches();
        scrollToTop = dataHelper.keepListPosition();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the parcelable list state together with the first visible position and its pixel
        // offset; any exception is swallowed so that saving state never throws.
        try {
            ListView lv = listView;
            if (lv != null) {
                listState = lv.onSaveInstanceState();
                savedInstanceState.putParcelable("listState", listState);
                listPosition = lv.getFirstVisiblePosition();
                savedInstanceState.putInt("listPosition", listPosition);
                View v = lv.getChildAt(0);
                // getTop() is negative for a partly hidden first row, so an offset of -12 restores
                // the same partial scroll.
                itemOffset = (v == null) ? 0 : v.getTop();
                savedInstanceState.putInt("itemPosition", itemOffset);
            }
        } catch (Exception e) {
        }
    }

    private void restoreState(final Bundle savedInstanceState) {
        AppUtils.handleSavedState(savedInstanceState, 524288);
        if (savedInstanceState == null) {
            return;
        }
        listState = savedInstanceState.getParcelable("listState");
        listPosition = savedInstanceState.getInt("listPosition");
        itemOffset = savedInstanceState.getInt("itemPosition");
        // These static fields are replaced only when their keys exist; "sisc3" is read every time,
        // so a missing key sets pendingDownloadPath to null.
        if (savedInstanceState.containsKey("siaur10")) MainFragment2.pointIndex = savedInstanceState.getInt("siaur10");
        if (savedInstanceState.containsKey("sisc5")) MainFragment2.licenseKeyCache = savedInstanceState.getString("sisc5");
        MainFragment2.pendingDownloadPath = savedInstanceState.getString("sisc3");
        if (savedInstanceState.containsKey("sisc4")) MainFragment2.imagePaths = savedInstanceState.getStringArray("sisc4");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The splash timer started here is what onResume checks to tell a return from the
        // background.
        FragmentBaseClass.startSplashTimer();
        // The database is closed on every pause, and onResume reopens it.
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
            resumedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();

        // Reopens the database that onPause closed.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        setHasOptionsMenu(true);

        // Relaunches the activity with its own intent and finishes the current one; the rest of
        // this method still runs afterwards.
        if (MainFragment2.restartRequested) {
            startActivity(getActivity().getIntent());
            getActivity().finish();
            MainFragment2.restartRequested = false;
        }
        try {
            // Clears a pending reset: it drops the top navigation entry and the stored selection,
            // so the next load shows the unfiltered list.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = disabledFlag;
                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.removeFirst();
                }
                MainFragment2.pendingDownloadPath = null;
                selectionColumn = null;
                selectionArgs = null;
                if (AppUtils.useSelectionStack) {
                    //Reset of selection arguments
                    MainFragment2.lastRequestCode = 524288;
                    SelectionStackHelper.processTopSelectionArguments(-2147483633);
                    if (AppUtils.logSelection) {
                        Log.d("AL:onResume()", MainFragment2.licenseKeyCache);
                    }
                }
            }
            // Titles the screen with the current navigation path, or a fixed title when the path
            // is null.
            MainFragment2.currentTitle = MainFragment2.peekPath();
            if (MainFragment2.currentTitle != null) {
                getActivity().setTitle(MainFragment2.currentTitle);
            } else {
                getActivity().setTitle("All Scalp");
            }
            // Reloads on a normal resume unless a load is running; a resume from the background
            // consumes the flag, so the following resume reloads.
            if (!resumedFromBackground) {
                if (!loadingCursor) {
                    restartLoader();
                }
            } else if (resumedFromBackground) {
                resumedFromBackground = false;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                // Some exceptions have no message, so the text and the stack trace are logged
                // instead.
                message = e.toString() + "\n" + Log.getStackTraceString(e);
            }
            Log.e("AL:onResume()", message);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Clears the pending selection and the list-active flag, then releases the views under
            // RootView; a null rootView ends in the generic catch.
            MainFragment2.pendingDownloadPath = null;
            MainFragment2.listActive = disabledFlag;
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
        closeDatabase();
        try {
            View viewById = rootView.findViewById(R.id.RootView);
            AppUtils.releaseViews(viewById);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Only logs: it counts the rows of countQuery and, with verbose logging on, prints each id and
     * name; the cursor is closed in finally even after an error.
     */
    private void runRawCheck() {
        SQLiteCursor cursor = null;
        String sqlQuery;
        try {
            sqlQuery = countQuery;
            cursor = (SQLiteCursor) database.rawQuery(sqlQuery, null);
            int count = cursor.getCount();
            if (AppUtils.verboseLogging) {
                Log.d("AL:doRawCheck()", "query count = " + Integer.toString(count));
                Log.d("AL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    int id = cursor.getInt(0);
                    if (AppUtils.verboseLogging) {
                        Log.d("AL:doRawCheck()", Integer.toString(id) + " - " + name);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes result code 2 on to the activity and finishes it, the same code that
        // AreaErrorDialogListener sets.
        if ((requestCode == 1350) && (resultCode == 2)) {
            getActivity().setResult(2);
            getActivity().finish();
        }
    }

    /**
     * Closes through the shared DatabaseManager; on an unexpected exception it clears the database
     * reference so that the next open replaces it.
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
            // On SQLException the restart dialog is shown, and database and dataHelper keep their
            // earlier values.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            dataHelper = new AppSettings();
            dataHelper.load(database);
        } catch (SQLException e) {
            MessageDialog.newInstance("Attention",
                    "Please restart TCM Clinic Aid. The database was not able to reopen.")
                    .show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    private void markExiting() {
        // Marks the list for a reset on its next resume and pops the selection arguments that
        // onItemClick pushed.
        MainFragment2.pendingRefresh = enabledFlag;
        SelectionStackHelper.popSelectionArguments(-2147483633);
    }

    private void initLoader() {
        projection = new String[]{idColumn, areaColumn};
        loadingCursor = enabledFlag;
        // forceLoad starts a fresh query even when the manager already holds loader 12 with data.
        androidx.loader.app.LoaderManager.getInstance(getActivity()).initLoader(12, null, loaderCallbacks).forceLoad();
    }

    private void restartLoader() {
        loadingCursor = enabledFlag;
        // Loader id 12 is shared with initLoader, so restarting drops the old loader's cursor.
        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(12, null, loaderCallbacks).forceLoad();
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rebuilds t_scalp in one transaction: delete, insert from the cached union query, then
        // delete duplicates. On SQLException, setTransactionSuccessful is skipped, so
        // endTransaction rolls the changes back.
        database.beginTransaction();
        try {
            String tableName = "t_scalp";

            if (AppUtils.verboseLogging) {
                Log.d("AL:createCursor()", "Inserting into " + tableName);
            }

            // The union query is built once and cached in a static field until that field is
            // cleared.
            if (MainFragment2.licenseKeyCache == null) {
                MainFragment2.licenseKeyCache = ScalpQueries.buildUserSelectUnion(database, dataHelper);
            }
            String deleteQuery = ScalpQueries.buildDelete(tableName);
            database.execSQL(deleteQuery);
            String insertQuery = ScalpQueries.buildInsert(tableName, MainFragment2.licenseKeyCache);
            database.execSQL(insertQuery);
            String deleteDups = ScalpQueries.buildDeleteDuplicates();
            database.execSQL(deleteDups);
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }

        selectionColumn = null;
        selectionArgs = null;
        if (MainFragment2.pendingDownloadPath != null) {
            // When the pending selection is usable, the loader filters on the bare _id column with
            // imagePaths as its arguments, and pendingDownloadPath becomes the column name.
            if (AppUtils.isSelectionUsable(MainFragment2.pendingDownloadPath, MainFragment2.imagePaths, MainFragment2.licenseKeyCache)) {
                MainFragment2.pendingDownloadPath = idColumn;
                selectionColumn = idColumn;
                selectionArgs = MainFragment2.imagePaths;
            }
        }

        // The query reads the content URI with the id and area projection, sorted by area.
        return new androidx.loader.content.CursorLoader(getActivity(), ScalpQueries.T_SCALP_URI, projection, selectionColumn, selectionArgs, sortColumn);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        populateEntries(loader, (Cursor) data);
    }

    /**
     * Turns the cursor into entries and rebuilds the list, recording every row id in
     * MainFragment2.shoppingCartIds. A null or closed cursor returns before anything changes.
     */
    public void populateEntries(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        if (data == null) {
            return;
        }
        if (data.isClosed()) {
            return;
        }
        int count = 0;
        try {
            if ((data == null) || (data.isClosed())) {
            } else {

                if ((database == null) || (!database.isOpen())) {
                    openDatabase();
                }

                count = data.getCount();
                if (AppUtils.verboseLogging) {
                    Log.d("AL:createCursor()", "query count = " + Integer.toString(count));
                }

                long id;
                String areaName = "";

                MainFragment2.shoppingCartIds.clear();
                entries.clear();
                if (data.moveToFirst()) {
                    do {
                        id = data.getInt(0);
                        MainFragment2.shoppingCartIds.add((int) id);
                        PointCategory listEntry = new PointCategory();
                        // Rank 1 makes rebuildList group the rows by their first character.
                        listEntry.setRank(1);
                        listEntry.setId((int) id);
                        areaName = data.getString(1);
                        areaName = TextHelper.capitalizeWords(areaName);
                        listEntry.setName(areaName);
                        if (highlightMatches) {
                            // With highlighting on, each row costs one count query; a count above
                            // zero colours it blue, otherwise black.
                            String query = ScalpQueries.buildCountById((int) id);
                            int matchCount = DatabaseHelper.queryInt(query, database);
                            if (matchCount > 0) {
                                listEntry.setColor(Color.BLUE);
                            } else {
                                listEntry.setColor(Color.BLACK);
                            }
                        } else {
                            listEntry.setColor(Color.BLACK);
                        }
                        // Rows whose capitalised name is empty are left out of entries, but their
                        // ids are still in shoppingCartIds.
                        if (listEntry.getName().length() > 0) {
                            entries.add(listEntry);
                        }
                    } while (data.moveToNext());
                }
                rebuildList();
            } // if
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
        // Cleared even after an SQL error, so onResume can start another load.
        loadingCursor = disabledFlag;

        listView.invalidate();

        // With no rows, a message stands in for the list until a later load has rows.
        if (count == 0) {
            // count is the cursor's row count, so rows dropped for empty names do not trigger the
            // message.
            showMessage("< No Entries For This Category >");
        }

        // restore list's scrolled position
        if (listState != null) {
            // The parcelable state is applied at once; 200 ms later SelectionRestorer2 reapplies
            // listPosition and itemOffset, so those saved numbers decide the final position.
            listView.onRestoreInstanceState(listState);
        }
        // restore list's scrolled position
        listView.postDelayed(new SelectionRestorer2(this), 200);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
        // Clears the flag so that onResume may start a new load after a reset.
        loadingCursor = disabledFlag;
    }

    /**
     * Puts a centred text in RootView as the list's empty view, which ListView shows only while
     * the adapter is empty. The previous empty view is removed first, so repeated empty loads
     * leave a single message.
     */
    private void showMessage(String message) {
        TextView tv = new TextView(getActivity());
        tv.setText(message);
        tv.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(5, 15, 0, 0);
        params.gravity = Gravity.CENTER;
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);
        View view = rootView.findViewById(R.id.RootView);
        LinearLayout layout = (LinearLayout) view;
        if (listView.getEmptyView() != null) {
            layout.removeView(listView.getEmptyView());
        }
        layout.addView(tv);
        listView.setEmptyView(tv);
    }

    public void showSearchDialog() {
        // Stores this fragment in the static field before the dialog is added;
        // commitAllowingStateLoss lets the commit go ahead even after state has been saved.
        activeInstance = this;
        SearchDialogFragment4 dialogFragment = SearchDialogFragment4.newInstance("Search", "Enter search phrase then click on Search.");
        // Shows the dialog
        getFragmentManager().beginTransaction().add(dialogFragment, "dialog").commitAllowingStateLoss();
    }

    public void onSearchDismissed() {
    }

    public void performSearch(String inputString) {
        // Empty input shows a dialog asking for a search term. Otherwise, while
        // MainFragment2.isSearching is true, further calls are silently ignored.
        if (inputString.length() > 0) {
            if (MainFragment2.isSearching == false) {
                MainFragment2.isSearching = enabledFlag;
                MainFragment2.searchText = AppUtils.sanitizeSearch(inputString);
                // The validity check uses the sanitised text; an invalid search shows a dialog and
                // clears isSearching, so the user can try again.
                if (!AppUtils.isValidSearch(MainFragment2.searchText)) {
                    AlertDialog alertDialog1 = new AlertDialog.Builder(getActivity()).create();
                    alertDialog1.setTitle("Attention:");
                    alertDialog1.setCanceledOnTouchOutside(false);
                    alertDialog1.setCancelable(false);
                    alertDialog1.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alertDialog1.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NoOpClickListener13(this));
                    alertDialog1.show();
                    MainFragment2.isSearching = disabledFlag;
                } else {
                    // Runs SearchTask7 with the sanitised text; isSearching stays true, because
                    // this method does not clear it on this path.
                    new SearchTask7(this, this).execute(new String[]{MainFragment2.searchText});
                }
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getActivity().getString(R.string.search_category));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NoOpDismissListener(this));
            alertDialog.show();
        }
    }
}
