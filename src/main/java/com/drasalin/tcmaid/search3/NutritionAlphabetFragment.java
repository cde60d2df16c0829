/*
 * Shows the nutrition categories as an alphabetical list with letter headers and a touchable side
 * index, and opens a category-filtered nutrition list when a row is tapped. When the activity is
 * created it opens the shared database and starts loader 15. onCreateLoader rebuilds the
 * tc_tcmnutrition table and queries it through a content URI. displayCursor turns the cursor into
 * entries, buildSections turns entries into header and entry rows plus section ranges, and
 * buildSideIndex draws the letter index. Navigation state passes through static fields of
 * MainFragment2, which onItemClick sets and onResume clears when a pending refresh is flagged.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.Intent;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.NutritionQueries;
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

public class NutritionAlphabetFragment extends Fragment implements AdapterView.OnItemClickListener,
        androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Returns one id and category per distinct category in tcmnutrition; only runRawCheck uses it,
     * for verbose logging.
     */
    private static String categoryQuery = "SELECT main.tcmnutrition._id, main.tcmnutrition."
            + "category FROM main.tcmnutrition GROUP BY main.tcmnutrition.category";
    /**
     * Last touch coordinates on the side index, written by SideIndexTouchListener3 just before
     * scrollToSection reads touchY; being static, they are shared by every instance.
     */
    static float touchX;
    static float touchY;

    private int sideIndexHeight;
    /**
     * Number of sections, not of drawn labels; scrollToSection divides the index height by it.
     */
    private int indexCount;
    View rootView;
    ListView listView;

    private final String
            tableName = "tc_tcmnutrition",
            idColumn = "_id",
            categoryColumn = "category",
            sortColumn = "category",
            groupColumn = "category";

    /**
     * Used as named true/false constants: defaultFlag is true and notDefaultFlag is false.
     */
    boolean
            defaultFlag = true,
            notDefaultFlag = !defaultFlag;

    private long
            lastClickTime;

    /**
     * listState is the ListView's own saved state; listPosition and itemPosition are the first
     * visible row and its top pixel offset, which RestoreScrollRunnable3 applies with
     * setSelectionFromTop.
     */
    private Parcelable listState = null;
    int listPosition = 0, itemPosition = 0;

    private SQLiteDatabase database;

    /**
     * Set when initLoader or restartLoader starts a load and cleared when it finishes or resets;
     * onResume restarts only while it is false, so a resume during the first load does not start
     * another.
     */
    private boolean loaderRunning;
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    private String[] loaderProjection;
    private String selection;
    private String[] selectionArgs;

    /**
     * One PointCategory per category row in cursor order; buildSections and onItemClick read it.
     */
    private ArrayList<PointCategory> entries = new ArrayList<PointCategory>();
    private ResultAdapter adapter = new ResultAdapter();
    /**
     * Each section is {upper-cased header String, Integer index of its header row, Integer index
     * of its last row} in the adapter's item list; sectionPositions maps the section text to its
     * header row index.
     */
    private List<Object[]> sections = new ArrayList<Object[]>();
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();

    /**
     * saveScrollPosition starts false and is replaced by the AppSettings value in
     * initDatabaseState; returnedFromBackground makes the next onResume skip the reload.
     */
    private boolean
            pendingFlag = false,
            returnedFromBackground = false,
            saveScrollPosition = notDefaultFlag;

    boolean rawCheckEnabled;

    /**
     * Settings wrapper bound to the opened database; it stays null until an open succeeds, and
     * while null onActivityCreated does not start the loader.
     */
    private AppSettings dbAccess;

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        displayCursor(loader, cursor);
    }

    /**
     * Maps touchY onto a section by dividing the index height evenly among all sections, even when
     * buildSideIndex drew fewer labels. Example: height 300 and 26 sections give about 11.54 px
     * each, so touchY 120 selects section 10 and the list jumps to its header row. The local
     * itemPosition is separate from the scroll-restore field of the same name.
     */
    public void scrollToSection() {
        final LinearLayout sideIndex = rootView.findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();

        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexCount;

        // compute the item index for given event position belongs to
        int itemPosition = (int) (touchY / pixelPerIndexItem);

        // A touch at or past the bottom edge gives an index past the last section and is ignored.
        if (itemPosition < sections.size()) {
            Object[] section = sections.get(itemPosition);
            int position = sectionPositions.get(section[0]);
            listView.setSelection(position);
        }
    }

    /**
     * Rebuilds the labels from sections, thinned to about one per 20 px: the count is halved until
     * it fits, then sections are sampled with a whole-number step. Example: 27 sections in a 300
     * px index allow 15; 27 halves to 13, the step is 27/13 = 2, so positions 1, 3, …, 27 draw 14
     * labels. A NullPointerException is printed and ends the build where it occurred.
     */
    public void buildSideIndex() {
        try {
            LinearLayout sideIndex;
            sideIndex = rootView.findViewById(R.id.sideIndex);
            sideIndex.removeAllViews();

            indexCount = sections.size();
            int maxLetters = indexCount;
            if (maxLetters < 1)
                return;

            // Integer division, so an index under 20 px tall (or not yet laid out) gives 0, the
            // halving runs down to 0, and the step stays 1.0, drawing every section.
            int maxViews = (int) Math.floor((sideIndex.getHeight() / 20));
            // halve the number of letters until they fit into the side index
            int shownLetters = maxLetters;
            while (shownLetters > maxViews)
                shownLetters = shownLetters / 2;

            // indexCount / shownLetters is integer division before widening, so the step is a
            // whole number of sections.
            double angleRange = 1.0;
            if (shownLetters > 0)
                angleRange = indexCount / shownLetters;

            TextView tmp;
            String objLtr;

            // pos is 1-based and advances by the step; (int) pos - 1 picks the section, starting
            // with the first.
            for (double pos = 1; pos <= indexCount; pos += angleRange) {
                Object[] tmpSection = sections.get((int) pos - 1);
                objLtr = tmpSection[0].toString();
                tmp = new TextView(getActivity());
                tmp.setText(objLtr);
                tmp.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                tmp.setTextSize(15);
                // Weight 1.0 gives each label an equal share of the index height.
                tmp.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        1.0f));
                sideIndex.addView(tmp);
            }

            sideIndexHeight = sideIndex.getHeight();
            // Reached only when at least one section exists, since the method returns earlier for
            // an empty list.
            sideIndex.setOnTouchListener(new SideIndexTouchListener3(this));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Regroups entries into adapter rows: a TextItem header whenever the leading text changes,
     * then a ResultEntry per entry. Entries must arrive sorted so equal leading text is adjacent;
     * a header seen again later starts a new section and overwrites its sectionPositions value.
     * Example: Apple, Apricot, Banana give rows A(0), Apple(1), Apricot(2), B(3), Banana(4),
     * sections {A,0,2} and {B,3,4}, positions A→0 and B→3.
     */
    protected void buildSections() {
        sections.clear();
        sectionPositions.clear();

        String lastHeader = null;
        List<ListItem> items = new ArrayList<ListItem>();
        Pattern digit = Pattern.compile("[0-9]");
        int sectionStart = 0;
        int sectionEnd = 1;

        if (entries.size() > 0) {
            for (int j = 0; j < entries.size(); j++) {
                PointCategory item = entries.get(j);

                String nameItem = item.getName();
                String descItem = item.getDesc();
                int rankItem = item.getRank();
                int idItem = item.getId();
                int pointsItem = item.getPoints();

                // Skips a null or empty name, a name shorter than the rank, or a negative rank, so
                // the substring below cannot throw.
                if (nameItem == null || nameItem.length() == 0 || nameItem.length() < rankItem || rankItem < 0)
                    continue;

                // The rank is the length of the leading text that forms the header; displayCursor
                // sets it to 1, giving one-letter sections.
                String section = nameItem.substring(0, rankItem);

                // matches() needs the whole section to be one digit, so any single-digit header
                // becomes "#" and consecutive digit-led names share one section.
                Matcher m = digit.matcher(section);
                if (m.matches())
                    section = "#";

                // Closes the previous section at the last row added so far, then starts the next
                // one at the following row, where its header is about to go.
                if (lastHeader != null && !section.equals(lastHeader)) {
                    sectionEnd = items.size() - 1;
                    Object[] tmpObjArray = new Object[3];
                    tmpObjArray[0] = lastHeader.toUpperCase(Locale.UK);
                    tmpObjArray[1] = sectionStart;
                    tmpObjArray[2] = sectionEnd;
                    sections.add(tmpObjArray);
                    sectionEnd++;
                    sectionStart = sectionEnd;
                }

                // Also true for the first entry, since lastHeader starts null.
                if (!section.equals(lastHeader)) {
                    items.add(new TextItem(section));
                    sectionPositions.put(section, sectionStart);
                }

                items.add(new ResultEntry(nameItem, descItem, idItem, pointsItem));
                lastHeader = section;
            }
        }

        // The final section is closed after the loop; with no usable entries lastHeader stays null
        // and no section is added.
        if (lastHeader != null) {
            // add last section
            sectionEnd = items.size() - 1;
            Object[] tmpObjArray = new Object[3];
            tmpObjArray[0] = lastHeader.toUpperCase(Locale.UK);
            tmpObjArray[1] = sectionStart;
            tmpObjArray[2] = sectionEnd;
            sections.add(tmpObjArray);
        }

        // The list gets the new rows even when none qualified, which leaves it empty.
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        buildSideIndex();
    }

    /**
     * Opens the nutrition list for the tapped category. The row's Integer tag is matched against
     * entry ids; on a match st and masterPosition become the entry's name and its index in
     * entries, otherwise they stay the row text and list position. The choice is handed over
     * through MainFragment2: acupunctureTitle "category=?" with acupunctureList {st} as its
     * argument, and st is pushed on navigationStack.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int masterPosition, long rowId) {
        TextView language;

        // Get current system time and update the time stamp
        long thisClickTime = System.currentTimeMillis();
        // The timestamp updates even when the click is rejected, so taps less than 750 ms apart
        // keep being ignored until a gap of at least 750 ms.
        long previousClickTime = lastClickTime;
        lastClickTime = thisClickTime;

        // has enough time elapsed?
        if ((thisClickTime - previousClickTime) < 750) {
            // no, so quit now to prevent seeing multiple pages/fragments
            return;
        }

        //
        // valid user selection, proceed with processing the touch to drill down
        //
        language = view.findViewById(R.id.textView1);
        String st = language.getText().toString();

        // Rows tagged with a negative id are ignored.
        Integer id = (Integer) language.getTag();
        if (id < 0) {
            return;
        }

        for (int i = 0; i < entries.size(); i++) {
            PointCategory item = entries.get(i);
            if (item.getId() == (int) id) {
                st = item.getName();
                masterPosition = i;
                break;
            }
        }

        Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", id, masterPosition));

        if (masterPosition < 0) {
            return;
        }

        // With scroll saving enabled in settings, the first visible row is kept so
        // RestoreScrollRunnable3 can return there after this fragment reloads.
        if (saveScrollPosition)
            listPosition = parent.getFirstVisiblePosition();

        MainFragment2.acupunctureNotes = null;
        MainFragment2.acupunctureName = null;
        MainFragment2.acupunctureTitle = "category=?";
        MainFragment2.useAcupunctureList = defaultFlag;    // make this persist
        MainFragment2.acupunctureList = new String[]{st};

        // increment stack level
        MainFragment2.navigationStack.addFirst(st);

        if (AppUtils.verboseLogging)
            Log.d("ACL:onClick()", "position = " + Integer.toString(masterPosition)
                    + ", id = " + Long.toString(id));

        MainFragment2.listFragmentLaunched = defaultFlag;
        // Same argument that onResume passes to processTopSelectionArguments when reloading on
        // return.
        SelectionStackHelper.pushSelectionArguments(-2147483630);
        // Show the nutrition list fragment
        getFragmentManager().beginTransaction().replace(R.id.base_layout, new NutritionListFragment(), "TcmNutritionList").addToBackStack(null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates list_alphabet and prepares the list view. With orientation locked, only portrait or
     * reverse portrait is requested; other locked values leave orientation unchanged. Any
     * exception goes to Crashlytics and shows a non-cancelable dialog whose OK finishes the
     * activity with result 2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null)
            AppUtils.applySavedState(savedInstanceState, 131072);

        try {
            if (MainFragment2.orientationLocked) {
                int orientation = AppUtils.getLockedOrientation(getActivity(), 1);

                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // portrait orientation
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            rootView = inflater.inflate(R.layout.list_alphabet, container, false);

            listView = rootView.findViewById(R.id.programsList);
            listView.setDivider(null);

            if (rawCheckEnabled)
                runRawCheck();
        } catch (Exception ex) {
            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(ex);

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ExitOnClickListener(this));
            alertDialog.show();
        }
        return rootView;
    }

    /**
     * Runs after onCreateView: restores saved scroll state, opens the database and reads settings,
     * then starts the loader unless a pending refresh is flagged, in which case onResume clears
     * the flag and, unless back from background, restarts the load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        openDatabase();

        // Initialize the database state
        initDatabaseState();

        // Assign the loader interface handler to the instance of this class
        loaderCallbacks = this;

        // Initialize the loader
        if (!MainFragment2.pendingRefresh && dbAccess != null) {
            initLoader();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            default:
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }
    }

    /**
     * When the earlier open left dbAccess null, retries once after a close; then takes
     * saveScrollPosition from settings, which keeps its current value if both opens failed.
     */
    private void initDatabaseState() {
        // Request our own handle to the database if we don't have it
        if (dbAccess == null) {
            // Make sure we're in a clean state
            closeDatabase();
            // Open the database, it will be shared
            openDatabase();
        }

        // Save the scrolling position if requested
        if (dbAccess != null)
            saveScrollPosition = dbAccess.shouldSaveScrollPosition();
    }

    /**
     * Clears the navigation statics this fragment reads, closes the database and releases the view
     * tree; a failure while releasing views is only printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Dispose of the indirect navigation arguments
            MainFragment2.acupunctureName = null;
            MainFragment2.acupunctureTitle = null;

            // Now that we used it, reset it to clear any exceptions later
            MainFragment2.useAcupunctureList = notDefaultFlag;
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        closeDatabase();

        try {
            View myView = rootView.findViewById(R.id.RootView);
            AppUtils.releaseViews(myView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.gc();
	}

    /**
     * Saves the ListView's own state, the first visible row and that row's top offset in pixels, 0
     * when no child is shown. Any exception is swallowed, so a failed save can leave outState
     * partly filled.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            if (listView != null) {
                listState = listView.onSaveInstanceState();
                outState.putParcelable("listState", listState);

                listPosition = listView.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);
                View itView = listView.getChildAt(0);
                itemPosition = itView == null ? 0 : itView.getTop();
                outState.putInt("itemPosition", itemPosition);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Reads what onSaveInstanceState wrote; a missing int key gives 0. The two MainFragment2
     * values are restored only when their keys are present.
     */
    private void restoreState(Bundle savedInstanceState) {
        AppUtils.applySavedState(savedInstanceState, 131072);

        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listState");

            listPosition = savedInstanceState.getInt("listPosition");
            itemPosition = savedInstanceState.getInt("itemPosition");

            if (savedInstanceState.containsKey("sitn11")) MainFragment2.acupunctureCount = savedInstanceState.getInt("sitn11");
            if (savedInstanceState.containsKey("sitn8")) MainFragment2.acupunctureNotes = savedInstanceState.getString("sitn8");
        }
    }

    /**
     * Starts the splash timer that onResume checks through FragmentBaseClass.timerActive, and
     * closes the database, which onResume reopens.
     */
    @Override
    public void onPause() {
        super.onPause();

        FragmentBaseClass.startSplashTimer();

        // Close our database
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A still-active timer marks this resume as a return from background, which keeps the
        // current list instead of reloading.
        if (FragmentBaseClass.timerActive) {
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();

        // database may still hold the handle closed in onPause, so it is checked for being open as
        // well as for null.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        // Enable options menu
        setHasOptionsMenu(true);

        // On a pending refresh the top navigation entry is popped and the selection cleared so the
        // reload runs without a filter. acupunctureTitle is cleared again after
        // processTopSelectionArguments, so onCreateLoader finds no title whatever that call set.
        try {
            // Clean up any showstopper from the peak of the stack
            if (MainFragment2.pendingRefresh) {
                // Reset the request
                MainFragment2.pendingRefresh = notDefaultFlag;

                // Pop the search list item from the stack
                if (MainFragment2.navigationStack.size() > 0)
                    MainFragment2.navigationStack.removeFirst();

                // Now that we used it, reset it to clear any exceptions later
                MainFragment2.acupunctureTitle = null;
                selection = null;
                selectionArgs = null;

                if (AppUtils.reloadOnReturn) {
                    MainFragment2.lastRequestCode = 65536;
                    SelectionStackHelper.processTopSelectionArguments(-2147483630);
                    if (AppUtils.verboseNutritionLogging)
                        Log.d("TNCL:onResume()", MainFragment2.acupunctureName);
                }

                // Now that we used it, reset it to clear any exceptions later
                MainFragment2.acupunctureTitle = null;
            }

            // Sets the view to contain a wordy title
            getActivity().setTitle( MainFragment2.peekPath() );

            // When back from background the list is kept and the flag reset for the next resume;
            // otherwise a load starts unless one is already running.
            if (!returnedFromBackground) {
                if (!loaderRunning) {
                    restartLoader();
                }
            } else {
                returnedFromBackground = false;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs categoryQuery directly and, with verbose logging on, logs the row and column counts and
     * each id and category. It runs only when rawCheckEnabled is set, and the cursor is closed in
     * the finally block.
     */
    private void runRawCheck() {
        SQLiteCursor cursor = null;

        /*
         * Execute raw query
         */
        try {
            cursor = (SQLiteCursor) database.rawQuery(categoryQuery, null);

            int count = cursor.getCount();

            if (AppUtils.verboseLogging) {
                Log.d("ACL:doRawCheck()", "query count = " + Integer.toString(count));

                int column_count = cursor.getColumnCount();
                Log.d("ACL:doRawCheck()", "column count = '" + Integer.toString(column_count) + "' ");
            }

            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    int id = cursor.getInt(0);
                    if (AppUtils.verboseLogging)
                        Log.d("ACL:doRawCheck()",
                                Integer.toString(id) + " - " + name);
                } while (cursor.moveToNext());
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Result 2 from request 1350 is passed on: this activity also sets result 2 and finishes, as
     * the error dialog's OK does.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 1350) {
            if (resultCode == 2) {
                // Tell the caller to finish as well
                FragmentActivity activity = getActivity();
                activity.setResult(2);
                getActivity().finish();
            }
        }
    }

    /**
     * Closes through the shared DatabaseManager; only an exception other than SQLException clears
     * the database field, otherwise it keeps the closed handle, which onResume detects with
     * isOpen. Two garbage collection requests follow.
     */
    private void closeDatabase() {
        try {
            final DatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
            dbManager.closeDatabase();
        } catch (SQLException ee) {
            DatabaseHelper.logSqlException(ee);
        } catch (Exception ex) {
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * On success a new AppSettings is bound to the opened database. On SQLException the error goes
     * to Crashlytics and a non-cancelable dialog appears whose OK does nothing more; database and
     * dbAccess keep their earlier values.
     */
    private void openDatabase() {
        try {
            final DatabaseManager dbManager = DatabaseManager.getInstance(getActivity());
            database = dbManager.openDatabase(getActivity());
            dbAccess = new AppSettings();
            dbAccess.setDatabase(database);
        } catch (SQLException ex) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(
                    "Please restart TCM Clinic Aid. The database was not able to reopen.");

            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(ex);

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoOpOnClickListener(this));
            alertDialog.show();
        }
	}

    /**
     * Builds the id/category projection that restartLoader reuses, marks a load as running and
     * starts loader 15; forceLoad starts a load even when the loader already holds data.
     */
    private void initLoader() {
        loaderProjection = new String[]{ idColumn, categoryColumn };

        loaderRunning = defaultFlag;

        // Initialize the loader
        androidx.loader.app.LoaderManager.getInstance(getActivity()).initLoader(
                15, null, loaderCallbacks).forceLoad();
    }

    /**
     * Discards loader 15 and recreates it through onCreateLoader, so the table rebuild and the
     * current selection apply again.
     */
    private void restartLoader() {
        loaderRunning = defaultFlag;

        // Reinitialize the loader
        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(
                15, null, loaderCallbacks).forceLoad();
    }

    /**
     * Rebuilds tc_tcmnutrition by deleting its rows and inserting the category list in one
     * transaction; if either statement fails, endTransaction rolls both back and the old rows
     * stay. The query then goes through the content URI, filtered by any selection from
     * MainFragment2 and sorted by category, which buildSections needs for adjacent letters.
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        database.beginTransaction();
        try {
            if (AppUtils.verboseLogging)
                Log.d("ACL:createCursor()", "Inserting into " + tableName);
            database.execSQL(NutritionQueries.buildDeleteQuery(tableName));
            database.execSQL(NutritionQueries.buildInsertQuery(tableName, NutritionQueries.getCategoryListQuery()));
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }

        // check if there are any selection arguments saved for
        // this fragments indirect navigations

        if (MainFragment2.acupunctureTitle != null) {
            // The selection stays in these fields, so a later restart without a title reuses it
            // until onResume clears it.
            selection = MainFragment2.acupunctureTitle;
            selectionArgs = MainFragment2.acupunctureList;
        }

        return new androidx.loader.content.CursorLoader(getActivity(),
                NutritionQueries.tcAltContentUri,
                loaderProjection, selection, selectionArgs, sortColumn);
    }

    /**
     * Copies each row into workingIdList and into entries as a PointCategory with rank 1, the
     * word-capitalized name and points set to Color.BLACK; a name that ends up empty is left out
     * of entries but its id stays on workingIdList. Then it rebuilds sections, marks the load
     * finished and restores the scroll.
     */
    public void displayCursor(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {

            int count = 0;

            if (cursor != null && !cursor.isClosed()) {
                count = cursor.getCount();
                if (AppUtils.verboseLogging)
                    Log.d("ACL:createCursor()", "query count = " + Integer.toString(count));

                // Clear the working list if it has items in it
                MainFragment2.workingIdList.clear();
                entries.clear();

                if (cursor.moveToFirst()) {
                    do {
                        String nameItem;
                        int idItem = cursor.getInt(0);

                        // Put the ID of the entry on the working list
                        MainFragment2.workingIdList.add(idItem);

                        PointCategory tmpItem = new PointCategory();
                        tmpItem.setRank(1);
                        tmpItem.setId(idItem);
                        nameItem = cursor.getString(1);
                        nameItem = TextHelper.capitalizeWords(nameItem);
                        tmpItem.setName(nameItem);
                        tmpItem.setPoints(Color.BLACK);

                        if (tmpItem.getName().length() > 0)
                            entries.add(tmpItem);

                    } while (cursor.moveToNext());
                }

                buildSections();
            }

            loaderRunning = notDefaultFlag;

            // Request a redraw
            listView.invalidate();

            // count is the cursor's row count, so a cursor whose rows all have empty names gives
            // an empty list without the message.
            if (count == 0) {
                // Display a blank page with a message in the center
                showEmptyMessage("< No Entries For This Category >");
            }

            if (listState != null) {
               listView.onRestoreInstanceState(listState);
            }

            // Runs 200 ms later, after the list state restore above, so listPosition and
            // itemPosition decide the final scroll.
            listView.postDelayed(new RestoreScrollRunnable3(this), 200);
        }
    }

    /**
     * Only clears the running flag; entries and the adapter keep the old rows.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        loaderRunning = notDefaultFlag;
    }

    /**
     * Adds a centered message to RootView and makes it the list's empty view, first removing the
     * previous empty view so repeated empty loads don't stack messages.
     */
    private void showEmptyMessage(String aTestMessage) {
        TextView emptyText = new TextView(getActivity());
        emptyText.setText(aTestMessage);
        emptyText.setPadding(10, 10, 10, 10);

        LayoutParams emptyTextLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        emptyTextLayoutParams.setMargins(5, 15, 0, 0);

        emptyTextLayoutParams.gravity = Gravity.CENTER;
        emptyText.setLayoutParams(emptyTextLayoutParams);

        emptyText.setGravity(Gravity.CENTER);
        LinearLayout frameLayout = rootView.findViewById(R.id.RootView);
        if (listView.getEmptyView() != null) {
            frameLayout.removeView(listView.getEmptyView());
        }
        frameLayout.addView(emptyText);
        listView.setEmptyView(emptyText);
    }
}
