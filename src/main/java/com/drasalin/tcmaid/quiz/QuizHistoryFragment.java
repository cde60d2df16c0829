package com.drasalin.tcmaid.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.Globals;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.QuizSession;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.search3.LocalSearchFragment;

import java.util.Locale;

/**
 * Shows a list of completed quizzes taken by the user
 * allows them to select each quiz to view more details
 */
public class QuizHistoryFragment extends Fragment implements AdapterView.OnItemClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks {

    /**
     * Every query here returns six columns in the order id, date, area, correct, questions, type.
     * The readers below fetch them by index, so this order must not change.
     */
    private static String QUERY_SESSIONS_USERDB = "SELECT _id, date, area, correct, questions, type FROM userDB.quizsessions";
    /**
     * Area numbers 0 to 5 map to names. Any other value, including NULL, falls through to
     * 'TongueDiag', so area 6 and area -1 show the same name.
     */
    private static String QUERY_SESSIONS_CASE_AREA = "SELECT _id, date, CASE area WHEN 0 THEN 'Auricular' WHEN 1 THEN 'Diagnosis' WHEN 2 THEN 'Herbs' WHEN 3 THEN 'Formulas' WHEN 4 THEN 'Points' WHEN 5 THEN 'PulseDiag' ELSE 'TongueDiag' END, correct, questions, type from userDB.quizsessions";
    /**
     * Uses the same area mapping as above but reads t_quizsessions, the table rebuilt in
     * onCreateLoader, which has no userDB prefix.
     */
    private static String QUERY_SESSIONS_LEGACY = "SELECT _id, date, CASE area WHEN 0 THEN 'Auricular' WHEN 1 THEN 'Diagnosis' WHEN 2 THEN 'Herbs' WHEN 3 THEN 'Formulas' WHEN 4 THEN 'Points' WHEN 5 THEN 'PulseDiag' ELSE 'TongueDiag' END, correct, questions, type from t_quizsessions";

    // UI references
    private QuizHistoryAdapter historyAdapter;
    ListView listView;
    Button trashButton;
    Button tcmReviewButton;
    View fragmentView;

    // Load Manager state
    private boolean loadInProgress;
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

    // Database references
    private SQLiteDatabase database;
    private AppSettings quizSessionHelper;
    private final String keyColumn = "_id";
    private final String orderColumn = "_id";
    private final String primaryKeyColumn = "_id";

    // UI Flags
    boolean enabled = true, disabled = !enabled, rawCheckEnabled;
    private Parcelable listState = null;
    private int listPosition = 0, itemPosition = 0;
    private boolean optionsHandled = false;

    // Load Manager parameters
    private String[] projection;
    private String selection;
    private String[] selectionArgs;

    /**
     * Override for base class initialization
     *
     * @param savedInstanceState Previously saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppUtils.applyFlags(savedInstanceState, 4);
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * Opens the database, sets the title and view, restores the list state
     * and calls other methods to instantiate overall view
     *
     * @param inflater           LayoutInflator used for inflating layout
     * @param container          Container that the view will eventually go into
     * @param savedInstanceState Previous state, or null
     * @return Returns the view we instantiated
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The database must be open before setupViews runs, because setupViews counts rows through
        // it.
        openDatabase();
        Paint p = new Paint();
        p.setAntiAlias(true);

        // force portrait mode if we are on a small screen
        if (AppUtils.screenSizeInches(getActivity().getWindowManager()) < 6 && !MainFragment2.isLargeScreen) {
            int orientation = AppUtils.readOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
            }
        }

        // set title string
        getActivity().setTitle(getString(R.string.quiz_yourself));
        fragmentView = inflater.inflate(R.layout.quiz_history_fragment, container, false);
        if (savedInstanceState != null) {
            AppUtils.applyFlags(savedInstanceState, 512);
            // These keys must match the ones written in onSaveInstanceState.
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemPosition = savedInstanceState.getInt("itemPosition");
        }
        MainFragment2.lastPosition2 = 16;
        setupViews();
        return fragmentView;
    }

    /**
     * Sets up the list view, the buttons and the adapter
     */
    private void setupViews() {

        // With zero rows, both buttons and the list are hidden, and the empty view set below takes
        // their place.
        int recordCount = DatabaseHelper.queryInt(QuizSession.countAllQuery(), database);

        // set up the ListView
        listView = (ListView) fragmentView.findViewById(android.R.id.list);
        listView.setDivider(null);

        // setup trash button
        trashButton = (Button) fragmentView.findViewById(R.id.trash);

        // setup TCM Review button
        tcmReviewButton = (Button) fragmentView.findViewById(R.id.tcmreview);

        // hide buttons and list if there are no items in the table
        if (recordCount < 1) {
            trashButton.setVisibility(View.GONE);
            tcmReviewButton.setVisibility(View.GONE);
            // INVISIBLE keeps the list's space in the layout, while the buttons use GONE and give
            // up theirs.
            listView.setVisibility(View.INVISIBLE);
        }
        trashButton.setOnClickListener(new RemoveEntriesClickListener(this));
        tcmReviewButton.setOnClickListener(new TcmReviewClickListener(this));
        if (rawCheckEnabled) logRawQueries();
        // This must come before setupAdapter, which passes loaderCallbacks on. If it were set
        // later, null would be passed there.
        loaderCallbacks = this;
        setupAdapter();

        TextView emptyText = (TextView) fragmentView.findViewById(R.id.empty);
        emptyText.setText("< There are no saved quizzes! >");

        listView.setCacheColorHint(0);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setFastScrollEnabled(true);
        listView.setEmptyView(emptyText);
        listView.setOnItemClickListener(this);
    }

    /**
     * Handles the home button
     *
     * @param item user selected action item object
     * @return Returns true if we handled the event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This returns true for every item, so no menu selection reaches other handlers. Home only
        // sets optionsHandled on its first press.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!optionsHandled) {
                    optionsHandled = true;
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Save data on orientation change and events that destroy the activity.
     * Store list state if available, else default to offset 0
     *
     * @param outState Storage bundle object refernce
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppUtils.storeFlags(outState, 512);
        // If saving the list state fails with IllegalStateException, it is ignored so the rest of
        // the bundle is still kept.
        try {
            if (listView != null) {
                listState = listView.onSaveInstanceState();
                outState.putParcelable("listState", listState);
                listPosition = listView.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);
                // itemPosition is the pixel offset of the first visible row's top, which is
                // negative when that row is partly scrolled off. It is 0 when the list has no
                // children.
                View listTop = listView.getChildAt(0);
                itemPosition = listTop != null ? listTop.getTop() : 0;
                outState.putInt("itemPosition", itemPosition);
            }
        } catch (IllegalStateException ise) {
            // ignore
        }
    }

    /**
     * Callback fired as fragment is being paused. We close the database
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentBaseClass.startSplashTimer();
        // The database is closed on every pause and reopened in onResume.
        closeDatabase();
    }

    /**
     * Called as the fragment is being stopped
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reopens the database, restarts the loader and updates the visibility of the buttons and list
     */
    @Override
    public void onResume() {
        super.onResume();
        if (FragmentBaseClass.timerActive) Log.d("ForeBackCheck", "Returned from background");
        FragmentBaseClass.cancelSplashTimer();
        setHasOptionsMenu(true);
        openDatabase();
        Log.i("QuizHistoryLinearListTb", "onResume()");

        try {
            // This flag stops a second load from starting while one is running. It is cleared in
            // applyCursor and onLoaderReset.
            if (!loadInProgress) {
                androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(32, null, loaderCallbacks).forceLoad();
                listView.invalidate();
                loadInProgress = enabled;
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex) {
            // When the exception has no message, the report falls back to the exception text plus
            // its stack trace.
            String errorReport = ex.getMessage();
            if (errorReport == null) {
                errorReport = ex.toString() + "\n" + android.util.Log.getStackTraceString(ex);
            }
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", errorReport);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);
        }
        // The rows are counted again on every resume, so visibility follows the current rows
        // rather than the count taken in setupViews.
        int recordCount = DatabaseHelper.queryInt(QuizSession.countAllQuery(), database);

        trashButton.setVisibility(recordCount == 0 ? View.GONE : View.VISIBLE);
        tcmReviewButton.setVisibility(recordCount == 0 ? View.GONE : View.VISIBLE);
        listView.setVisibility(recordCount == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Navigates to remove entries fragment
     */
    protected void showRemoveEntries() {
        Globals.navigationMode = 14;
        MainFragment2.navigationStack.addFirst("Select to Remove");
        androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        LocalSearchFragment removeFragment = new LocalSearchFragment();
        ft.replace(R.id.base_layout, removeFragment, "RemoveUserEntriesList");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Shows the TCM Review dialog
     */
    protected void showTcmReviewDialog() {
        View reviewView = View.inflate(getActivity(), R.layout.tcmreview, null);
        ImageView iView = (ImageView) reviewView.findViewById(R.id.tcmImageView);

        AlertDialog.Builder reviewBuilder = new AlertDialog.Builder(getActivity());

        // create the alert dialog
        reviewBuilder.setCancelable(true);
        reviewBuilder.setView(reviewView);
        reviewBuilder.setPositiveButton("Visit", new VisitClickListener(this));
        reviewBuilder.setNegativeButton("Quit", new DialogDismissListener2(this));
        AlertDialog reviewDialog = reviewBuilder.create();
        reviewDialog.show();
    }

    /**
     * Callback to let us know when the fragment is being
     * destroyed. We close the database and release views
     * to save memory.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        androidx.loader.app.LoaderManager.getInstance(getActivity()).destroyLoader(32);
        closeDatabase();
        // sessionList is static and shared with the adapter. After clearing, rows have no data to
        // bind until onCreateLoader refills it.
        MainFragment2.sessionList.clear();
        // Any failure while releasing views is printed and ignored, so destruction carries on.
        try {
            AppUtils.releaseViews(getActivity().findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * logs the raw quiz session rows of both session tables
     */
    private void logRawQueries() {

        SQLiteCursor rawCursor = null;
        int dbCount = 0;

        try {
            // Column 2 here is already the area name as text, unlike QUERY_SESSIONS_USERDB, where
            // it is the raw number.
            rawCursor = (SQLiteCursor) database.rawQuery(QUERY_SESSIONS_CASE_AREA, null);
            dbCount = rawCursor.getCount();
            if (AppUtils.debugMode) {
                Log.d("QHT:doRawCheck()", "query count = " + Integer.toString(dbCount));
                Log.d("QHT:doRawCheck()", "column count = '" + Integer.toString(rawCursor.getColumnCount()) + "' ");
            }
            if (rawCursor.moveToFirst()) {
                do {
                    int theId = rawCursor.getInt(0);
                    String theDate = rawCursor.getString(1);
                    String clinicalArea = rawCursor.getString(2);        // area converted to string representation
                    int correctAnswers = rawCursor.getInt(3);
                    int totalQuestions = rawCursor.getInt(4);
                    String owner = rawCursor.getString(5);

                    Log.d("QHT:doRawCheck()", String.format(Locale.getDefault(), "id=%d, date=%s, area=%s, correct=%d, questions=%d, type=%s",
                            theId, theDate, clinicalArea, correctAnswers, totalQuestions, owner));
                } while (rawCursor.moveToNext());
            }
            rawCursor = (SQLiteCursor) database.rawQuery(QUERY_SESSIONS_LEGACY, null);
            dbCount = rawCursor.getCount();
            if (AppUtils.debugMode) {
                Log.d("QHT:doRawCheck()", "query count = " + Integer.toString(dbCount));
                Log.d("QHT:doRawCheck()", "column count = '" + Integer.toString(rawCursor.getColumnCount()) + "' ");
            }
            if (rawCursor.moveToFirst()) {
                do {
                    int theId = rawCursor.getInt(0);
                    String theDate = rawCursor.getString(1);
                    String clinicalArea = rawCursor.getString(2);        // area converted to string representation
                    int correctAnswers = rawCursor.getInt(3);
                    int totalQuestions = rawCursor.getInt(4);
                    String owner = rawCursor.getString(5);

                    Log.d("QHT:doRawCheck()", String.format(Locale.getDefault(), "id=%d, date=%s, area=%s, correct=%d, questions=%d, type=%s",
                            theId, theDate, clinicalArea, correctAnswers, totalQuestions, owner));
                } while (rawCursor.moveToNext());
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (rawCursor != null && !rawCursor.isClosed()) {
                rawCursor.close();
            }
        }
    }

    /**
     * Handle any result from the application that invokes startActivityForResult()
     *
     * @param reqCode Original request code
     * @param resCode Result code
     * @param data    Related Intent
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        // Only request 1350 returning result 2 passes that result to the host activity and
        // finishes it. All other results are ignored.
        if ((reqCode == 1350) && (resCode == 2)) {
            getActivity().setResult(2);
            getActivity().finish();
        }
    }

    /**
     * Closes the database and the helper class
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex) {
            // The database field is set to null only when closing throws something other than
            // SQLException.
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Opens the database and a helper class
     */
    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            quizSessionHelper = new AppSettings();
            quizSessionHelper.setDatabase(database);
        } catch (SQLException sqlEx) {
            // This dialog cannot be dismissed with back or by touching outside it; only OK closes
            // it. The database field keeps its previous value.
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", sqlEx.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            com.crashlytics.android.Crashlytics.getInstance().core.logException(sqlEx);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new EmptyDialogClickListener(this));
            alertDialog.show();
        }
    }

    /**
     * List item click event handler.
     *
     * @param parent   parent container
     * @param view     Selected view
     * @param position Position of the selected item
     * @param id       Row id of the selected item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AppUtils.debugMode)
            Log.d("QHT:onListItemClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));

        // fetch theId of the row that fired click event
        int quizId = (int) id;
        MainFragment2.selectedKey = "_id=" + Integer.toString(quizId);
        MainFragment2.selectedId = quizId;
        MainFragment2.selectedIndex = position;
        // apply() writes the preference in the background. The same key stays in
        // MainFragment2.selectedKey for immediate use.
        SharedPreferences keyPrefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        SharedPreferences.Editor keyEditor = keyPrefs.edit();
        keyEditor.putString("siqh1", MainFragment2.selectedKey);
        keyEditor.apply();

        androidx.fragment.app.FragmentTransaction quizDetail = getFragmentManager().beginTransaction();
        Fragment quizHistoryDetailFragment = new QuizHistoryDetailFragment();
        quizDetail.replace(R.id.base_layout, quizHistoryDetailFragment, "QuizHistoryDetail");
        quizDetail.addToBackStack(null);
        quizDetail.commit();
    }

    /**
     * Apply the adapter to the list view and initialize the Loader
     */
    private void setupAdapter() {

        // Only _id is projected. The adapter takes every other field from
        // MainFragment2.sessionList by matching this id.
        projection = new String[]{"_id"};

        String[] from = projection;
        int[] to = new int[]{R.id.text1};

        // column name handed to the adapter
        String orderBy = primaryKeyColumn;
        // The adapter starts with a null cursor, so rows appear only once the load finishes.
        historyAdapter = new QuizHistoryAdapter(getActivity(), R.layout.list_row_quiz_history, null, from, to, orderBy);
        listView.setAdapter(historyAdapter);

        // start the loader
        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(32, null, loaderCallbacks).forceLoad();
        loadInProgress = enabled;
    }

    /**
     * Instantiate and return a new Loader for the given ID. Before the loader is created,
     * the quiz sessions are copied into the temporary table and loaded into the session list.
     *
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // insert records from the user database to the table
        database.beginTransaction();
        try {
            if (AppUtils.debugMode) Log.d("QHL:createCursor()", "Inserting into t_quizsessions");
            // When exportPath is null, the default ordered query is stored there and reused by
            // later loads.
            if (MainFragment2.exportPath == null) MainFragment2.exportPath = QuizSession.selectOrderedQuery();
            // The temp table is emptied before it is refilled, so a reload does not repeat rows.
            // If either statement fails, the error is logged and loading continues with whatever
            // the table holds.
            database.execSQL(QuizSession.deleteTempQuery());
            String query = QuizSession.buildInsertQuery(MainFragment2.exportPath);
            database.execSQL(query);
            database.setTransactionSuccessful();
        } catch (SQLException sqlException) {
            DatabaseHelper.logSqlException(sqlException);
        } finally {
            database.endTransaction();
        }

        int dbCount = 0;
        SQLiteCursor rawCursor = null;

        // The list is cleared before refilling, so repeated loads do not add duplicate sessions.
        MainFragment2.sessionList.clear();

        // load the quiz sessions into the session list and log them
        try {
            rawCursor = (SQLiteCursor) database.rawQuery(QUERY_SESSIONS_USERDB, null);
            dbCount = rawCursor.getCount();
            if (AppUtils.debugMode) {
                Log.d("QHT:doRawCheck()", "query count = " + Integer.toString(dbCount));
                Log.d("QHT:doRawCheck()", "column count = '" + Integer.toString(rawCursor.getColumnCount()) + "' ");
            }
            if (rawCursor.moveToFirst()) {
                do {
                    int theId = rawCursor.getInt(0);
                    String theDate = rawCursor.getString(1);
                    // Here column 2 is the numeric area. The "%s" in the log still formats it, for
                    // example as "3".
                    int theArea = rawCursor.getInt(2);
                    int correctAnswers = rawCursor.getInt(3);
                    int totalQuestions = rawCursor.getInt(4);
                    String owner = rawCursor.getString(5);

                    Log.d("QHT:doRawCheck()", String.format(Locale.getDefault(), "id=%d, date=%s, area=%s, correct=%d, questions=%d, type=%s",
                            theId, theDate, theArea, correctAnswers, totalQuestions, owner));
                    QuizSession tempSession = new QuizSession(theId, theArea, owner, totalQuestions, correctAnswers, theDate);
                    MainFragment2.sessionList.add(tempSession);

                } while (rawCursor.moveToNext());
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (rawCursor != null && !rawCursor.isClosed()) {
                rawCursor.close();
            }
        }

        // selection and selectionArgs are never assigned in this class, so they stay null and
        // every temp row is loaded, sorted by _id.
        return new androidx.loader.content.CursorLoader(getActivity(), QuizSession.TEMP_SESSIONS_URI, projection, selection, selectionArgs, "_id");
    }

    /**
     * Callback for the loader. Once data from the user database has been queried
     * using the loader, the adapter is updated with a new cursor
     *
     * @param loader Loader that hosts the Content Provider
     * @param data   Cursor created from the data query constructed by the loader method
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        applyCursor(loader, (Cursor) data);
    }

    /**
     * This clears loadInProgress so that the next onResume starts a fresh load.
     */
    public void applyCursor(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        historyAdapter.swapCursor(cursor);
        loadInProgress = disabled;
    }

    /**
     * Called when the Loader datasource needs to be cleaned up
     *
     * @param loader Loader that hosts the Content Provider
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
        // The old cursor is detached by passing null, and the flag is cleared so the next load can
        // start.
        historyAdapter.swapCursor(null);
        loadInProgress = disabled;
    }
}
