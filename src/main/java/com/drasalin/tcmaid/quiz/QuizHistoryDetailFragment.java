/*
 * Shows one saved quiz result, read from the database by the record key held in
 * MainFragment2.primaryKey, and lets the user jump from the missed items to a list of those items.
 * On each resume the fragment reopens the database if needed, binds its text views, runs the
 * details query and fills in area, type, category, score and missed items. The database is
 * released on pause, stop and destroy and before any navigation. The record key is read from
 * shared preferences when the view is created and written back on stop. Tapping the missed-items
 * text dispatches on the stored quiz type index to one of eight openers, each of which publishes a
 * query and labels through MainFragment2 statics and swaps in a list fragment picked by the linear
 * layout setting.
 */
package com.drasalin.tcmaid.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.QuizSession;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.TpwQuizQueries;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.AuricularLinearFragment;
import com.drasalin.tcmaid.search2.DiagnosisLinearListFragment;
import com.drasalin.tcmaid.search2.FormulasLinearFragment;
import com.drasalin.tcmaid.search2.HerbLinearFragment;
import com.drasalin.tcmaid.search2.LinearPointsFragment;
import com.drasalin.tcmaid.search2.LinearPulseDiagFragment;
import com.drasalin.tcmaid.search2.StudyHallFragment;
import com.drasalin.tcmaid.search2.LinearTongueDiagFragment;
import com.drasalin.tcmaid.search3.AlphabetListFragment;
import com.drasalin.tcmaid.search3.AuricularListFragment2;
import com.drasalin.tcmaid.search3.DiagnosisListFragment;
import com.drasalin.tcmaid.search3.FormulasListFragment;
import com.drasalin.tcmaid.search3.HerbListFragment;
import com.drasalin.tcmaid.search3.PointsListFragment;
import com.drasalin.tcmaid.search3.PulseDiagListFragment;
import com.drasalin.tcmaid.search3.TongueDiagListFragment;

import java.util.Locale;

/**
 * Holds no arguments of its own; which record it shows depends wholly on MainFragment2.primaryKey
 * at the time loadSystemSupplData runs.
 */
public class QuizHistoryDetailFragment extends Fragment {

    boolean firstPass = true;
    /**
     * The flags chain off firstPass, so inverseFirstPass, pendingReset and skipNavigation start
     * false while restoring starts true; the code uses firstPass and inverseFirstPass as the
     * constants true and false.
     */
    boolean inverseFirstPass = !firstPass;
    boolean pendingReset = inverseFirstPass;
    boolean restoring = firstPass;
    /**
     * When set, the next call to any open...List method is consumed: it clears this flag and
     * navigates nowhere.
     */
    boolean skipNavigation = pendingReset;
    View rootView;
    /**
     * Guards the home button so a second tap while the activity is closing does not call finish
     * again.
     */
    private boolean finishing = false;
    /**
     * Read from the settings in initDataHelper; picks the linear fragment over the list fragment
     * in every opener.
     */
    private boolean linearLayoutMode;
    private SQLiteDatabase database;
    /**
     * Built fresh around the current database in each successful openDatabase call; it supplies
     * the layout and name-mode settings.
     */
    private AppSettings dataHelper;
    int totalCount;
    int correctCount;
    int elapsedSeconds;
    /**
     * Column 1 of the details row; indexes AppUtils.areaNames and selects the opener in
     * openMissedItem, where only 0 to 7 lead anywhere.
     */
    int quizTypeIndex;
    /**
     * Column 8 of the details row; each opener passes it to a query builder and stores it in one
     * of the MainFragment2 selected fields.
     */
    String itemId;
    String itemName;
    Fragment currentFragment = null;
    TextView quizArea;
    TextView quizType;
    TextView category;
    TextView score;
    TextView missedItems;

    public QuizHistoryDetailFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores with a different flag from the one used in onCreateView and
        // onSaveInstanceState.
        if (savedInstanceState != null)
            AppUtils.restoreState(savedInstanceState, 0x0004);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        // Pairs with the saveState call in onSaveInstanceState, which uses the same flag.
        if (savedInstanceState != null)
            AppUtils.restoreState(savedInstanceState, 0x0200);

        // The database must be open before initDataHelper reads the layout setting and before
        // loadSystemSupplData queries it.
        openDatabase();

        // The record key is persisted under this preference name by onStop; with no stored value
        // it becomes the empty string.
        MainFragment2.primaryKey = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("siqh1", "");
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The orientation is locked only on a small-density, non-large screen once data is ready;
        // mode 1 gives portrait, 9 reverse portrait, and any other mode leaves the current request
        // unchanged.
        if (AppUtils.getScreenDensity(getActivity().getWindowManager()) < 6) {
            if (!MainFragment2.isLargeScreen) {
                if (MainFragment2.isDataReady) {

                    int orientationMode = AppUtils.getOrientationMode(getActivity(), 1);
                    if (orientationMode == 1)
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else if (orientationMode == 9)
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }
        }

        // Reopens the database if openDatabase left no settings helper, then caches the layout
        // mode.
        initDataHelper();

        // The root view must exist before onResume, because bindViews looks up every text view
        // from it.
        rootView = inflater.inflate(R.layout.quiz_history_detailed, container, false);

        ((ScrollView) rootView.findViewById(R.id.pointsDetail)).smoothScrollTo(0, 0);

        // The keyboard stays closed on this read-only screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        MainFragment2.lastPosition2 = 17;
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the splash timer that onResume cancels, so returning from the background can be
        // detected through timerActive.
        FragmentBaseClass.startSplashTimer();
        // The connection is closed whenever the fragment leaves the foreground; onResume reopens
        // it.
        releaseDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (FragmentBaseClass.timerActive)
            Log.d("ForeBackCheck", "Returned from background");

        FragmentBaseClass.cancelSplashTimer();

        setHasOptionsMenu(true);
        // The field is not nulled on a normal release, so the isOpen check is what triggers the
        // reopen after a pause.
        if (database == null || !database.isOpen())
            openDatabase();
        // Reloads the record on every resume, so changes to primaryKey made while paused are
        // picked up.
        loadView(true);

    }

    private void initDataHelper() {

        // A null helper means no open has succeeded yet, so the connection is reset before reading
        // settings.
        if (dataHelper == null) {
            releaseDatabase();
            openDatabase();
        }

        linearLayoutMode = dataHelper.isLinearLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // inverseFirstPass is false, so search is turned off when this screen is destroyed.
        MainFragment2.searchEnabled = inverseFirstPass;

        releaseDatabase();

        // Failures while releasing the view tree are printed and ignored so destruction always
        // completes.
        try {
            AppUtils.releaseView(rootView.findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

    }

    @Override
    public void onStop() {
        super.onStop();
        releaseDatabase();

        // Writes the record key back under the same name onCreateView reads, so the same quiz
        // result is shown when the view is rebuilt.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
        editor.putString("siqh1", MainFragment2.primaryKey);
        editor.apply();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppUtils.saveState(outState, 0x0200);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs with the same flag as onCreateView, so saved state is restored a second time once
        // the activity exists.
        AppUtils.restoreState(savedInstanceState, 0x0200);

    }

    /**
     * Views are bound before data is loaded because loadSystemSupplData writes straight into them;
     * the show and hide hooks bracket the load.
     */
    private void loadView(boolean updateDispatch) {

        if (updateDispatch)
            onShowSection();

        bindViews();
        loadSystemSupplData();

        onHideSection();
    }

    /**
     * Every field is looked up again from rootView on each load, so the references always match
     * the current layout.
     */
    private void bindViews() {

        if (quizArea != null)
            quizArea = null;

        quizArea = (TextView)rootView.findViewById(R.id.quizArea);

        if (quizType != null)
            quizType = null;

        quizType = (TextView)rootView.findViewById(R.id.quizType);

        if (category != null)
            category = null;

        category = (TextView)rootView.findViewById(R.id.category);

        if (score != null)
            score = null;

        score = (TextView)rootView.findViewById(R.id.score);

        if (missedItems != null)
            missedItems = null;

        missedItems = (TextView)rootView.findViewById(R.id.missedItems);
        // A new listener is attached on every load, replacing the previous one on the same view.
        missedItems.setOnClickListener(new MissedItemsClickListener(this));

    }

    /**
     * Loads the selected quiz history record and fills in the detail views.
     */
    private void loadSystemSupplData() {
        // The key is appended directly to the query text, so the record shown is whatever
        // primaryKey holds when this runs.
        String sqlString = QuizSession.selectDetailsQuery() + MainFragment2.primaryKey;

        if (AppUtils.logQueries)
            Log.d("QHD:loadSysSupplData()", sqlString);

        SQLiteCursor dataCursor = null;

        try {

            dataCursor = (SQLiteCursor) database.rawQuery(sqlString, null);
            int intRowCount = dataCursor.getCount();

            if (AppUtils.logCounts) {
                Log.d("QHD:loadSysSupplData()", "query count = " + Integer.toString(intRowCount));
                Log.d("QHD:loadSysSupplData()", "column count = '" + Integer.toString(dataCursor.getColumnCount()) + "' ");
            }

            // Nothing is filled in unless exactly one row matches; zero or several rows leave the
            // views as they were.
            if (dataCursor.moveToFirst()) {
                if (intRowCount == 1) {
                    quizTypeIndex = dataCursor.getInt(1);
                    totalCount = dataCursor.getInt(2);
                    correctCount = dataCursor.getInt(3);
                    elapsedSeconds = dataCursor.getInt(4);
                    itemId = dataCursor.getString(8);
                    itemName = dataCursor.getString(9);
                    quizArea.setText(AppUtils.areaNames[quizTypeIndex]);
                    quizType.setText(dataCursor.getString(5));
                    category.setText(dataCursor.getString(6));
                    // Float division gives the percentage; for 7 correct out of 8 it is 87.5,
                    // printed as 87.5%. With a total of zero the division yields NaN rather than
                    // throwing.
                    float correctPercent = ((float) correctCount / totalCount) * 100;
                    // Elapsed seconds are passed through Math.abs, so a negative stored value is
                    // shown as its positive length.
                    score.setText(
                            String.format(
                                Locale.getDefault(),"(%d correct out of %d) - %.1f%% Correct\nElapsed Time: %s",
                                correctCount,
                                totalCount,
                                correctPercent,
                                formatElapsed(Math.abs(elapsedSeconds))
                                )
                    );
                    // Column 7 holds the missed entries separated by semicolons; an empty column
                    // still yields one empty entry.
                    String[] missedItemsArray = dataCursor.getString(7).split(";");
                    String entry;
                    StringBuffer missedText = new StringBuffer();
                    // isFirst starts true, so only the first entry is written without a leading
                    // newline.
                    boolean isFirst = firstPass;

                    for (int i = 0; i < missedItemsArray.length; i++) {
                        entry = missedItemsArray[i].trim();

                        // For the area at index 7 each entry gets a leading dash: "A; B" becomes
                        // "-A\n-B", while other areas give "A\nB".
                        if (isFirst == firstPass) {
                            if (quizTypeIndex == 7)
                                entry = String.format(Locale.getDefault(),"-%s",entry);
                            isFirst = inverseFirstPass;
                        } else {
                            if (quizTypeIndex == 7)
                                entry = String.format(Locale.getDefault(),"\n-%s",entry);
                            else
                                entry = String.format(Locale.getDefault(),"\n%s",entry);
                        }
                        missedText.append(entry);
                    }

                    missedItems.setText(missedText.toString());

                }
            }

        } catch (SQLException sqlEx) {
            // A query failure is logged and the views keep their previous text; the cursor is
            // still closed below.
            DatabaseHelper.logSqlException(sqlEx);
        } finally {
            if (dataCursor != null && !dataCursor.isClosed())
                dataCursor.close();
        }
    }

    /**
     * Splits a count of seconds into days, hours, minutes and seconds and reports only the two
     * largest nonzero units: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as "1 hours and 2
     * minutes"; 45 gives "45 seconds"; zero gives an empty string.
     */
    private String formatElapsed(long ts) {

        long days = ts / 86400;
        long hours = (ts % 86400) / 3600;
        long minutes = ((ts % 86400) % 3600) / 60;
        long seconds = ((ts % 86400) % 3600) % 60;

        String result = "";
        // Once a day or more has passed, minutes and seconds are dropped entirely.
        if (days > 0)
            result = days + " days and "+" " + hours + " hours";
        else {
            if (hours > 0)
                result = hours + " hours and " + minutes + " minutes";
            else
            if (minutes > 0)
                result = minutes + " minutes and " + seconds + " seconds";
            else
            if (seconds > 0)
                result = seconds + " seconds";
            }

        return result;
   }

    /**
     * Every selected field is cleared first so that only the one set by the chosen opener is
     * non-null afterwards.
     */
    final void openMissedItem() {
        MainFragment2.selectedName = null;
        MainFragment2.selectedCode = null;
        MainFragment2.selectedNotes = null;
        MainFragment2.selectedSource = null;
        MainFragment2.selectedType = null;
        MainFragment2.selectedPath = null;
        MainFragment2.selectedTitle2 = null;
        MainFragment2.selectedExtra = null;

        // Indexes 0 to 7 each map to one content area; any other value leaves the screen
        // unchanged.
        switch (quizTypeIndex) {
            case 0:
                openAuricularList();
                break;
            case 1:
                openDiagnosisList();
                break;
            case 2:
                openHerbList();
                break;
            case 3:
                openFormulaList();
                break;
            case 4:
                openPointList();
                break;
            case 5:
                openPulseDiagList();
                break;
            case 6:
                openTongueDiagList();
                break;
            case 7:
                openStudyHallList();
                break;
            default:
                break;
        }
    }

    /**
     * Each opener follows the same order: publish the query and labels through MainFragment2, push
     * the label onto the front of the navigation stack, record the item, release the database,
     * then replace the base layout.
     */
    protected void openAuricularList() {
        if (skipNavigation) {
            skipNavigation = inverseFirstPass;
        } else {
            // The auricular union query for the missed ids is published through lastFormulaName,
            // and the search text is cleared.
            MainFragment2.lastFormulaName = AuricularQueries.buildIdUnionQuery(itemId);
            MainFragment2.lastSearchText = null;
            MainFragment2.navigationLabel = "Missed Auricular";
            MainFragment2.navigationStack.addFirst(MainFragment2.navigationLabel);
            MainFragment2.selectedName = itemId;
            MainFragment2.searchEnabled = true;
            MainFragment2.pendingRefresh = false;
            // Each area pushes its own flag here, which differs between openers.
            SelectionStackHelper.pushSelectionArguments(1);

            // The connection is released before the new fragment takes over; onResume reopens it
            // when the user comes back.
            releaseDatabase();

            FragmentBaseClass.cancelSplashTimer();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            if (linearLayoutMode)
                currentFragment = new AuricularLinearFragment();
            else
                currentFragment = new AuricularListFragment2();

            fragmentTransaction.replace(R.id.base_layout, currentFragment, linearLayoutMode ? "AuricularLinearList" : "AuricularList");
            // Adding to the back stack lets the Back button return to this detail screen.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    protected void openDiagnosisList() {
        if (skipNavigation) {
            skipNavigation = inverseFirstPass;
        } else {
            // Section 99 and a null primary title are set along with the diagnosis query for the
            // missed ids.
            MainFragment2.diagnosisQuery = ZangfuPathologyQueries.buildRecordQuery(itemId);
            MainFragment2.defaultSection = 99;
            MainFragment2.primaryTitle = null;
            MainFragment2.navigationLabel = "Missed Diagnosis";
            MainFragment2.navigationStack.addFirst(MainFragment2.navigationLabel);
            MainFragment2.selectedCode = itemId;
            MainFragment2.searchEnabled = true;
            MainFragment2.pendingRefresh = false;
            SelectionStackHelper.pushSelectionArguments(4);

            releaseDatabase();

            FragmentBaseClass.cancelSplashTimer();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (linearLayoutMode)
                currentFragment = new DiagnosisLinearListFragment();
            else
                currentFragment = new DiagnosisListFragment();

            fragmentTransaction.replace(R.id.base_layout, currentFragment, linearLayoutMode ? "DiagnosisLinearList" : "DiagnosisList");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    protected void openHerbList() {
        if (skipNavigation) {
            skipNavigation = inverseFirstPass;
        } else {
            String defaultField = "botanical";
            // Name modes 0 and 1 search the pinyin field, mode 2 the english field, and any other
            // mode the botanical field; the initial value is always overwritten.
            int herbNameMode = dataHelper.getHerbNameMode();
            if (herbNameMode != 0 && herbNameMode != 1)
                if (herbNameMode == 2)
                    defaultField = "english";
                else
                    defaultField = "botanical";
            else
                defaultField = "pinyin";

            MainFragment2.patientComplaint = MateriaMedicaQueries.buildUserWhere(itemId, defaultField);
            MainFragment2.patientName = null;
            MainFragment2.navigationLabel = "Missed Herbs";
            MainFragment2.navigationStack.addFirst(MainFragment2.navigationLabel);
            MainFragment2.selectedSource = itemId;
            MainFragment2.searchEnabled = true;
            MainFragment2.pendingRefresh = false;
            SelectionStackHelper.pushSelectionArguments(32);

            releaseDatabase();

            FragmentBaseClass.cancelSplashTimer();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (linearLayoutMode)
                currentFragment = new HerbLinearFragment();
            else
                currentFragment = new HerbListFragment();

            fragmentTransaction.replace(R.id.base_layout, currentFragment, linearLayoutMode ? "HerbLinearList" : "HerbList");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    protected void openFormulaList() {
        if (skipNavigation) {
            skipNavigation = inverseFirstPass;
        } else {
            String defaultField = "pinyin";
            int formulaNameMode = dataHelper.getFormulaNameMode();
            // Modes 0 and 1 search pinyin; any other mode searches english.
            if (formulaNameMode != 0 && formulaNameMode != 1)
                defaultField = "english";
            else
                defaultField = "pinyin";

            MainFragment2.formulaSource = FormulaQueries.buildUserUnionQuery(itemId, defaultField);
            MainFragment2.formulaName = null;
            MainFragment2.navigationLabel = "Missed Formulas";
            MainFragment2.navigationStack.addFirst(MainFragment2.navigationLabel);
            MainFragment2.selectedNotes = itemId;
            MainFragment2.searchEnabled = true;
            MainFragment2.pendingRefresh = false;
            SelectionStackHelper.pushSelectionArguments(8);

            releaseDatabase();

            FragmentBaseClass.cancelSplashTimer();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (linearLayoutMode)
                currentFragment = new FormulasLinearFragment();
            else
                currentFragment = new FormulasListFragment();

            fragmentTransaction.replace(R.id.base_layout, currentFragment, linearLayoutMode ? "FormulasLinearList" : "FormulasList");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    protected void openPointList() {
        if (skipNavigation)
            skipNavigation = inverseFirstPass;
        else {
            // The cause looked up for the missed ids is published, and the disease name is
            // cleared.
            MainFragment2.diseaseCause = PointQueries.lookupCause(itemId);
            MainFragment2.diseaseName = null;
            MainFragment2.navigationLabel = "Missed Points";
            MainFragment2.navigationStack.addFirst(MainFragment2.navigationLabel);
            MainFragment2.selectedType = itemId;
            MainFragment2.searchEnabled = true;
            MainFragment2.pendingRefresh = false;
            SelectionStackHelper.pushSelectionArguments(128);

            releaseDatabase();

            FragmentBaseClass.cancelSplashTimer();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (linearLayoutMode)
                currentFragment = new LinearPointsFragment();
            else
                currentFragment = new PointsListFragment();

            fragmentTransaction.replace(R.id.base_layout, currentFragment, linearLayoutMode ? "PointsLinearList" : "PointsList");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    protected void openPulseDiagList() {
        if (skipNavigation) {
            skipNavigation = inverseFirstPass;
        } else {
            // Pulse entries are filtered on the name field only, with no name-mode setting
            // involved.
            MainFragment2.cachedAppPath = PulseDiagRepository.buildParenFilterUnionQuery(itemId, "name");
            MainFragment2.caseTitle = null;
            MainFragment2.navigationLabel = "Missed Pulse Diagnosis";
            MainFragment2.navigationStack.addFirst(MainFragment2.navigationLabel);
            MainFragment2.selectedPath = itemId;
            MainFragment2.searchEnabled = true;
            MainFragment2.pendingRefresh = false;
            SelectionStackHelper.pushSelectionArguments(256);

            releaseDatabase();

            FragmentBaseClass.cancelSplashTimer();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (linearLayoutMode)
                currentFragment = new LinearPulseDiagFragment();
            else
                currentFragment = new PulseDiagListFragment();

            fragmentTransaction.replace(R.id.base_layout, currentFragment, linearLayoutMode ? "PulseDiagLinearList" : "PulseDiagList");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    protected void openTongueDiagList() {
        if (skipNavigation) {
            skipNavigation = inverseFirstPass;
        } else {
            // The same search query is stored in both studyNote and selectionName.
            MainFragment2.studyNote = TongueQueries.buildWhereSearchQuery(itemId);
            MainFragment2.selectionName = TongueQueries.buildWhereSearchQuery(itemId);
            MainFragment2.studyTopic = null;
            MainFragment2.navigationLabel = "Missed Tongue Diagnosis";
            MainFragment2.navigationStack.addFirst(MainFragment2.navigationLabel);
            MainFragment2.selectedExtra = itemId;
            MainFragment2.searchEnabled = true;
            MainFragment2.pendingRefresh = false;
            SelectionStackHelper.pushSelectionArguments(4096);

            releaseDatabase();

            FragmentBaseClass.cancelSplashTimer();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            if (linearLayoutMode)
                currentFragment = new LinearTongueDiagFragment();
            else
                currentFragment = new TongueDiagListFragment();

            fragmentTransaction.replace(R.id.base_layout, currentFragment, linearLayoutMode ? "TongueDiagLinearList" : "TongueDiagList");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    protected void openStudyHallList() {
        if (skipNavigation) {
            skipNavigation = inverseFirstPass;
        } else {
            MainFragment2.filterValue = TpwQuizQueries.buildFilteredQuery(itemId);
            MainFragment2.filterName = null;
            MainFragment2.navigationLabel = "Missed Study Hall";
            MainFragment2.navigationStack.addFirst(MainFragment2.navigationLabel);
            MainFragment2.selectedTitle2 = itemId;
            MainFragment2.searchEnabled = true;
            MainFragment2.pendingRefresh = false;
            SelectionStackHelper.pushSelectionArguments(2048);

            releaseDatabase();

            FragmentBaseClass.cancelSplashTimer();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The linear mode opens the study hall fragment and the other mode the alphabet list,
            // unlike the paired fragments of the other areas.
            if (linearLayoutMode)
                currentFragment = new StudyHallFragment();
            else
                currentFragment = new AlphabetListFragment();

            fragmentTransaction.replace(R.id.base_layout, currentFragment, linearLayoutMode ? "StudyHallLinearList" : "StudyHallList");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        switch (reqCode) {
            // A result of 2 for request 1350 is passed on to the hosting activity, which then
            // finishes; any other code or result is ignored.
            case 1350:

                if (resultCode == 2) {
                    getActivity().setResult(2);
                    getActivity().finish();
                }
                break;
        }
    }

    private void releaseDatabase() {
        try {
            // Only a SQLException is logged; any other failure while closing clears the database
            // field instead.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException sqlex) {
            DatabaseHelper.logSqlException(sqlex);
        } catch (Exception e) {
            database = null;
        }

        // Garbage collection is requested after each release.
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void openDatabase() {
        try {
            // On success both the connection and a new settings helper are replaced, so
            // initDataHelper sees a non-null helper afterwards.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            dataHelper = new AppSettings();
            dataHelper.setDatabase(database);
        } catch (SQLException e) {
            // The alert cannot be cancelled by touch or Back; its single OK button only dismisses
            // it, leaving the fragment without a database.
            AlertDialog localAlertDialog = new AlertDialog.Builder(getActivity()).create();
            localAlertDialog.setTitle("Attention:");
            localAlertDialog.setCanceledOnTouchOutside(false);
            localAlertDialog.setCancelable(false);
            localAlertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
            // The failure message and a reason are attached to the crash report before the
            // exception is logged.
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(e);
            localAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogDismissListener(this));
            localAlertDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        switch (itemId) {
            case android.R.id.home: {
                // A repeated home tap returns at once so finish is not called twice.
                if (finishing)
                    return true;
                finishing = true;
                // firstPass is true, so a refresh is requested for the screen the user returns to.
                MainFragment2.pendingRefresh = firstPass;
                getActivity().finish();
                return true;
            }
        }

        // Items other than home are left to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Called before binding and loading in loadView; the body is empty.
     */
    private void onShowSection() {

    }

    /**
     * Called after loading in loadView; the body is empty.
     */
    private void onHideSection() {

    }
}
