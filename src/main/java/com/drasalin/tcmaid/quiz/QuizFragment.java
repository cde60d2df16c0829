/*
 * Runs the quiz setup screen. It opens the shared SQLite database, reads the always-show-answers
 * preference and fills a category spinner for the current quiz area, storing the user's choices in
 * static fields on MainFragment2. onCreateView opens the database, loads the preference and then
 * binds the views; onPause closes the database and onResume reopens it, recounts the history rows
 * and, depending on MainFragment2.lastTapIndex, rebuilds the category list. populateCategories
 * uses MainFragment2.area (0 to 7) and typeId to pick a title, builds the spinner list from
 * preloaded lists or from queries, and drops small categories; onItemSelected then writes the
 * picked index and name back into MainFragment2. Load failures become SyncException, which is
 * reported to Crashlytics and shown in a dialog that only its OK button can close.
 */
package com.drasalin.tcmaid.quiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaCategoryDb;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.HerbCategoryDao;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PointCategoryDao;
import com.drasalin.tcmaid.database.QuizSession;
import com.drasalin.tcmaid.database.TpwQuizQueries;
import com.drasalin.tcmaid.exceptions.SyncException;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;

import java.util.Locale;

/**
 * The fragment is its own spinner listener. Every quiz setting it reads or writes lives in static
 * MainFragment2 fields, so other screens see the same values, and so does a new instance of this
 * fragment.
 */
public class QuizFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * The log calls in this class pass literal tags and do not use this field.
     */
    public static String TAG = "SpecifcsTab";
    boolean flagOn = true;
    /**
     * Computed once when the instance is built, from the field initializer above it, so it starts
     * as false.
     */
    boolean flagOff = !flagOn;
    /**
     * Set only by onItemSelected. It is true when a row past index 0 (the prompt row) is chosen.
     * It is saved with the instance state under siqy11.
     */
    public boolean hasSelectedCategory = false;
    View rootView;
    // Database
    SQLiteDatabase database;
    UnusedPlaceholder dataSource;
    TextView testAreaView;
    Button historyButton;
    Button nextButton;
    Spinner categorySpinner;
    CheckBox showAnswersBox;
    TextView showAnswersLabel;
    CheckBox alwaysShowAnswersBox;
    /**
     * Settings accessor bound to the database handle that was current when it was made. Each
     * successful openDatabase replaces it with a new instance, so a reference kept across onPause
     * points at the closed handle.
     */
    private AppSettings quizRepo;
    /**
     * Makes the home-button reset in onOptionsItemSelected run only once per fragment instance.
     */
    private boolean homePressed = false;

    /**
     * Created by the field initializer, so it exists before onCreateView attaches it to the next
     * button.
     */
    View.OnClickListener nextClickListener = new StartQuizClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //  Restore instance state
        if (savedInstanceState != null) {
            // The bundle filled by onSaveInstanceState is handed to AppUtils.restoreState. This
            // fragment reads none of those keys itself.
            AppUtils.restoreState(savedInstanceState, 4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Attach to Layout
        View view = inflater.inflate(R.layout.quizspecifictab, container, false);

        // Kept in a field because initViews, the button lookups below and onDestroy all search
        // this inflated tree.
        rootView = view;

        // Open the Database
        openDatabase();

        new Paint().setAntiAlias(true);

        // Initialize screenSize param
        AppUtils.initScreenMetrics(getActivity().getWindowManager());

        // The activity title is set on every view creation, so returning to this fragment restores
        // the title.
        getActivity().setTitle(getString(R.string.quiz_yourself));

        // Must run after openDatabase, because it reads the preference through quizRepo. It must
        // also run before initViews, which uses MainFragment2.alwaysShowAnswers to set the check
        // boxes.
        initQuizData();

        MainFragment2.lastPosition2 = 13;

        historyButton = (Button) rootView.findViewById(R.id.history);
        historyButton.setOnClickListener(new SpecificsTabListener(this));

        // The history button shows only when QuizSession's count query finds at least one row.
        // With zero rows it is invisible and disabled. onResume repeats this check after reopening
        // the database.
        int count = AppUtils.countRows(QuizSession.countAllQuery(), database);
        historyButton.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        historyButton.setEnabled((count > 0));

        nextButton = (Button) rootView.findViewById(R.id.next);
        // The next button uses the listener built at field initialization, not a new instance.
        nextButton.setOnClickListener(nextClickListener);

        // Called last because it reads the preference that initQuizData has just loaded into
        // MainFragment2.
        initViews();

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the screen in portrait. A landscape config is forced back to portrait. A portrait
        // config stays normal portrait unless the display rotation is ROTATION_180, and only then
        // does it switch to reverse portrait. Example: a device turned sideways requests portrait,
        // and a device held upside down requests reverse portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && getActivity().getWindowManager().getDefaultDisplay().getRotation() != Surface.ROTATION_180) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The flag makes the reset of lastTapIndex to 0 happen only on the first home
                // press in this instance. Later presses change nothing, because homePressed is
                // never cleared.
                if (!homePressed) {
                    homePressed = true;
                    MainFragment2.lastTapIndex = 0;
                }
            }
            break;

            default:
                break;
        }

        // Returns true for every item, including ones with no case, so every menu event is
        // reported as handled.
        return true;
    }

    /**
     * Shows kMessage in a dialog that the back key and outside taps cannot dismiss. Only its OK
     * button closes it, and that click goes to QuizTypeNoOpDialogListener2.
     */
    final void showAlertDialog(String kMessage) {
        AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.setTitle("Attention:");
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setMessage(kMessage);
        dlg.setButton(Dialog.BUTTON_POSITIVE, "OK", new QuizTypeNoOpDialogListener2(this));
        dlg.show();
    }

    /**
     * Binds the widgets and sets both answer check boxes from the shared flags. It reads rootView,
     * so it must run after the layout is inflated.
     */
    private void initViews() {

        // Manually scale the layout based upon the density of the screen
        // If density < 1.0  and screenWidth < 320 then we will make the elements within QuizSpecificTab smaller
        if (getResources().getDisplayMetrics().density < 1.0F && MainFragment2.screenWidth < 320) {
            // Only low-density screens narrower than 320 get tighter padding. setPadding takes raw
            // pixels, so the layout gets 2 px on the sides and 5 px at top and bottom.
            RelativeLayout RLayout = (RelativeLayout) rootView.findViewById(R.id.qSpecRootView);

            int numberleft = 2;
            int numbertop = 5;
            int numberright = 2;
            int numberbottom = 5;
            RLayout.setPadding(numberleft, numbertop, numberright, numberbottom);
        }

        testAreaView = (TextView) rootView.findViewById(R.id.testarea);

        showAnswersBox = (CheckBox) rootView.findViewById(R.id.show_answers);
        showAnswersLabel = (TextView) rootView.findViewById(R.id.show_answers_tv);
        // Each check box gets its own listener instance that holds this fragment.
        showAnswersBox.setOnClickListener(new NextClickListener(this));

        alwaysShowAnswersBox = (CheckBox) rootView.findViewById(R.id.always_show_answers);
        alwaysShowAnswersBox.setOnClickListener(new PrevClickListener(this));

        // Check if Always show answers is turned on - if true show and disable the showAnswerBox
        if (MainFragment2.alwaysShowAnswers) {
            // With always-show on, showAnswers is forced true. Its box is checked, disabled and
            // dimmed to half alpha so it cannot be unticked, and its label is dimmed to match.
            MainFragment2.showAnswers = true;
            showAnswersBox.setSelected(true);
            showAnswersBox.setChecked(true);
            showAnswersBox.setEnabled(false);
            showAnswersBox.setAlpha((float) 0.5);
            showAnswersLabel.setAlpha((float) 0.5);
            alwaysShowAnswersBox.setSelected(true);
            alwaysShowAnswersBox.setChecked(true);
        } else {
            // Without always-show, showAnswers is reset to false each time the view is built, so
            // an earlier manual tick is not carried into a new view.
            MainFragment2.showAnswers = false;
        }

        // Load Spinner
        categorySpinner = (Spinner) rootView.findViewById(R.id.categoriesofquizzes);
    }

    /**
     * Loads the always-show preference into MainFragment2. It depends on quizRepo, which a
     * successful openDatabase creates.
     */
    private void initQuizData() {

        // quizRepo is set only by a successful openDatabase, so null here means every open so far
        // has failed. The method closes and reopens once before reading the preference.
        if (quizRepo == null) {
            closeDatabase();
            openDatabase();
        }

        // Check if Preferences exist and if "always-show-answers" checkbox is checked
        MainFragment2.alwaysShowAnswers = quizRepo.loadAlwaysShowAnswers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the splash timer when the screen is left. onResume cancels it and logs when it
        // was still active, which is how a return from the background shows up in the log.
        FragmentBaseClass.startSplashTimer();

        // The database is closed on every pause and reopened in onResume. database and quizRepo
        // must not be used between the two calls.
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
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();

        // Requested on every resume so that onOptionsItemSelected receives the home button.
        setHasOptionsMenu(true);

        // Reopens the handle closed in onPause. Everything below in this method, including
        // populateCategories, uses the new handle and the new quizRepo.
        openDatabase();

        getActivity().getIntent().getExtras();

        // Show the history button only when the count query finds rows
        int count = AppUtils.countRows(QuizSession.countAllQuery(), database);
        historyButton.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        historyButton.setEnabled((count > 0));

        MainFragment2.REQUEST_CODE = -2147483646;

        // lastTapIndex records how far the user got. onItemSelected sets it to 1, the home button
        // sets it to 0, and it is saved under siqy10. Values 0 and 1 rebuild the spinner when a
        // type is set, 2 rebuilds only while a quiz is running, and -1 only logs.
        switch (MainFragment2.lastTapIndex) {
            case 0: {
                Log.i("SpecificsTab", "onResume() - kQuizYourSelectTab");

                // A negative typeId means no quiz type is chosen. There is then no title to look
                // up, so the spinner is left as it is.
                if (MainFragment2.typeId >= 0) {
                    try {
                        populateCategories();
                    } catch (SyncException e) {
                        // The Crashlytics key records which tab was resuming, so reports from this
                        // path can be told apart. The dialog can only be closed with OK, which
                        // goes to FinishActivityListener.
                        Crashlytics.getInstance().core.setString("myVariable", "Common.kQuizYourSelectTab");
                        Crashlytics.getInstance().core.logException(e);
                        AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
                        dlg.setTitle("Attention:");
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.setCancelable(false);
                        dlg.setMessage(getString(R.string.null_exception_on_loadquiz));
                        dlg.setButton(Dialog.BUTTON_POSITIVE, "OK", new FinishActivityListener(this));
                        dlg.show();
                    }
                }
            }
            break;

            case 1: {
                Log.i("SpecificsTab", "onResume() - kQuizYourSpecificTab");

                // The same rebuild as case 0. It differs only in its Crashlytics marker and its OK
                // listener, FinishActivityListener2.
                if (MainFragment2.typeId >= 0) {
                    try {
                        populateCategories();
                    } catch (SyncException e) {
                        Crashlytics.getInstance().core.setString("myVariable", "Common.kQuizYourSpecificTab");
                        Crashlytics.getInstance().core.logException(e);
                        AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
                        dlg.setTitle("Attention:");
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.setCancelable(false);
                        dlg.setMessage(getString(R.string.null_exception_on_loadquiz));
                        dlg.setButton(Dialog.BUTTON_POSITIVE, "OK", new FinishActivityListener2(this));
                        dlg.show();
                    }
                }
            }
            break;

            case 2: {
                // This case is reached only when lastTapIndex is 2, so quizRunning alone decides.
                // The categories are rebuilt first, and then the user is warned that a running
                // quiz was left.
                if (MainFragment2.quizRunning && MainFragment2.lastTapIndex == 2) {
                    try {
                        populateCategories();

                        AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
                        dlg.setTitle("Attention:");
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.setCancelable(false);
                        dlg.setMessage(getString(R.string.left_running_quiz));
                        dlg.setButton(Dialog.BUTTON_POSITIVE, "OK", new DismissDialogListener(this));
                        dlg.show();
                    } catch (SyncException e) {
                        // Uses the same Crashlytics marker value as case 0, so the two paths
                        // report with the same key text. The OK listener here is
                        // FinishActivityListener3.
                        Crashlytics.getInstance().core.setString("myVariable", "Common.kQuizYourSelectTab");
                        Crashlytics.getInstance().core.logException(e);
                        AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
                        dlg.setTitle("Attention:");
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.setCancelable(false);
                        dlg.setMessage(getString(R.string.null_exception_on_loadquiz));
                        dlg.setButton(Dialog.BUTTON_POSITIVE, "OK", new FinishActivityListener3(this));
                        dlg.show();
                    }
                }
                Log.i("SpecificsTab", "onResume() - kQuizYourRunTab");
            }
            break;

            case -1: {
                // Nothing is rebuilt for -1; the resume is only logged.
                Log.i("SpecificsTab", "onResume() - kQuizYourNothing");
            }
            break;

            default:
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the database again even when onPause already closed it. closeDatabase catches
        // exceptions from the manager, so a repeated close does not escape.
        closeDatabase();

        try {
            // Any exception while recycling the view tree is printed and ignored, so the rest of
            // onDestroy still runs.
            AppUtils.recycleView(rootView.findViewById(R.id.qSelectRootView));
        } catch( Exception e ) { e.printStackTrace(); }
        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the shared MainFragment2 quiz state and hasSelectedCategory under keys siqy1 to
        // siqy21; 12 and 13 are not used. The title list of each area is saved too, so the titles
        // that typeId indexes are kept with the state.
        super.onSaveInstanceState(outState);
        outState.putInt( "siqy1", MainFragment2.area );
        outState.putString( "siqy2", MainFragment2.areaName );
        outState.putInt( "siqy3", MainFragment2.typeId );
        outState.putString( "siqy4", MainFragment2.typeName );
        outState.putInt( "siqy5", MainFragment2.categoryId );
        outState.putString( "siqy6", MainFragment2.categoryName );
        outState.putBoolean( "siqy7", MainFragment2.showAnswers );
        outState.putBoolean( "siqy8", MainFragment2.alwaysShowAnswers );
        outState.putBoolean( "siqy9", MainFragment2.quizRunning );
        outState.putInt( "siqy10", MainFragment2.lastTapIndex );
        outState.putBoolean( "siqy11", hasSelectedCategory );
        outState.putStringArrayList("siqy14", MainFragment2.auricularQuizTitles );
        outState.putStringArrayList("siqy15", MainFragment2.diagnosisQuizTitles );
        outState.putStringArrayList("siqy16", MainFragment2.formulaQuizTitles );
        outState.putStringArrayList("siqy17", MainFragment2.herbQuizTitles );
        outState.putStringArrayList("siqy18", MainFragment2.pointQuizTitles );
        outState.putStringArrayList("siqy19", MainFragment2.pulseQuizTitles );
        outState.putStringArrayList("siqy20", MainFragment2.tongueQuizTitles );
        outState.putStringArrayList("siqy21", MainFragment2.studyHallQuizTitles );
    }


    /**
     * Builds the spinner list for MainFragment2.area and reselects MainFragment2.categoryId. It
     * first maps the area to a label and reads the type title at typeId; an exception there, or in
     * the study-hall query, is thrown as SyncException. It then picks or builds the list: areas 0,
     * 1, 5 and 6 use preloaded lists, and 2, 3, 4 and 7 are filled from the database.
     */
    private void populateCategories() throws SyncException {
        // Initialized so the catch block can use it. Every numbered case assigns the label before
        // the lookup that can throw, so the exception message carries the area name.
        String area = "";
        String categoryName;
        try {
            // Each case reads the title at typeId from that area's list. An index past the end of
            // the list throws IndexOutOfBoundsException, which the catch below turns into
            // SyncException.
            switch ( MainFragment2.area ) {
                case 0:
                    area = "Auricular";
                    categoryName = MainFragment2.auricularQuizTitles.get( MainFragment2.typeId );
                    break;
                case 1:
                    area = "Diagnosis";
                    categoryName = MainFragment2.diagnosisQuizTitles.get( MainFragment2.typeId );
                    break;
                case 2:
                    area = "Herbs";
                    categoryName = MainFragment2.herbQuizTitles.get( MainFragment2.typeId );
                    break;
                case 3:
                    area = "Formulas";
                    categoryName = MainFragment2.formulaQuizTitles.get( MainFragment2.typeId );
                    break;
                case 4:
                    area = "Points";
                    categoryName = MainFragment2.pointQuizTitles.get( MainFragment2.typeId );
                    break;
                case 5:
                    area = "Pulse";
                    categoryName = MainFragment2.pulseQuizTitles.get( MainFragment2.typeId );
                    break;
                case 6:
                    area = "Tongue";
                    categoryName = MainFragment2.tongueQuizTitles.get( MainFragment2.typeId );
                    break;
                case 7: { // Study Hall
                    area = "Study Hall";
                    categoryName = MainFragment2.studyHallQuizTitles.get( MainFragment2.typeId );
                    // Setup study hall
                    MainFragment2.studyHallList.clear();
                    // Row 0 is a prompt that names the type title, and row 1 offers the configured
                    // number of random questions. onItemSelected treats position 0 as no
                    // selection.
                    MainFragment2.studyHallList.add( 0, String.format( Locale.getDefault(), "<Select from %s ...>", categoryName ) );
                    MainFragment2.studyHallList.add( 1, String.format(Locale.getDefault(), "%d Random Questions", quizRepo.randomQuestionCount()));

                    // Setup study hall query
                    MainFragment2.studyHallQuery = TpwQuizQueries.buildCategoryQuery(categoryName);
                    // The query text is also stored in MainFragment2.studyHallQuery, so other code
                    // reading that field sees the query used here.
                    SQLiteCursor cursor = (SQLiteCursor) database.rawQuery( MainFragment2.studyHallQuery, null );
                    if ( cursor.moveToFirst() ) {
                        // Each result row inserts its "N Random name" entry at the next slot from
                        // 2 and appends the bare name at the end, so all random entries come
                        // first. Example with N = 10 and rows A, B: [prompt, 10 Random Questions,
                        // 10 Random A, 10 Random B, A, B].
                        int i = 2;
                        do {
                            String category = String.format( Locale.getDefault(), "%d Random %s", quizRepo.randomQuestionCount(), cursor.getString( 0 ) );
                            MainFragment2.studyHallList.add( i++, category );
                            MainFragment2.studyHallList.add( cursor.getString( 0 ) );
                        } while ( cursor.moveToNext() );
                    }

                    //Close cursor
                    cursor.close();
                }
                break;

                default:
                    // An unknown area leaves the label and title empty. The adapter switch below
                    // then matches no case, and the spinner keeps its current adapter.
                    categoryName = "";
                    break;
            }
        } catch ( Exception e ) {
            // The message is the label on one line, then the area index with its lowercased name
            // from AppUtils.areaNames, then typeId and typeName, or "<null>" when no type name is
            // set. For area 2 and typeId 5 the message reads "Herbs", then "Area = [2] <name>",
            // then "Type = [5] <type>".
            throw new SyncException( String.format( Locale.getDefault(), "%s\n%s",
                    area , String.format( Locale.getDefault(), "Area = [%d] %s\nType = [%d] %s",
                            MainFragment2.area, AppUtils.areaNames[ MainFragment2.area ].toLowerCase( Locale.getDefault() ),
                            MainFragment2.typeId, (MainFragment2.typeName == null) ? "<null>" : MainFragment2.typeName ) ) );
        }

        // The heading shows the area label, for example "Testing Points" for area 4, or just
        // "Testing " for an unknown area.
        testAreaView.setText( "Testing " + area );

        // Create Listener and populate the spinner
        categorySpinner.setPrompt( "Select from these categories..." );
        // Registered before the adapter is set, so the selection applied at the end of this method
        // goes through onItemSelected.
        categorySpinner.setOnItemSelectedListener( this );
        // Stays null when no case matches. The guard at the end then skips binding, and the old
        // adapter stays.
        SimpleTextAdapter spinnerArrayAdapter = null;
        switch ( MainFragment2.area ) {
            case 0: {
                spinnerArrayAdapter = new SimpleTextAdapter( this.getActivity(), R.layout.spinner_item, dataSource, MainFragment2.auricularCategories );
            }
            break;

            case 1: {
                spinnerArrayAdapter = new SimpleTextAdapter( this.getActivity(), R.layout.spinner_item, dataSource, MainFragment2.selectedNames );
            }
            break;

            case 3: {
                // A title that also contains "Category by " gets only a prompt and a random row
                // with the uncapped setting. Any other title with this marker is rebuilt from the
                // database with the nccaom_req=1 filter.
                if ( categoryName.indexOf( "NCCAOM" ) >= 0 ) {
                    if ( categoryName.indexOf( "Category by " ) >= 0) {
                        MainFragment2.formulaCategories.clear();
                        MainFragment2.formulaCategories.add( 0, "<Select from the following>" );
                        MainFragment2.formulaCategories.add( 1, String.format( Locale.getDefault(), "%d Random Formulas", quizRepo.randomQuestionCount() ) );
                    } else {
                        // Query formula categories with more than two formulas
                        MainFragment2.formulaUsage = String.format( "SELECT main.majorFcategory.item_name, count(main.formulas.pinyin) AS cnt FROM main.majorFcategory JOIN main.formulas ON main.majorFcategory._id=main.formulas.majorcategory %s GROUP BY main.majorFcategory.item_name HAVING count(main.formulas.pinyin) > 2",
                                " WHERE main.formulas.nccaom_req=1 " );

                        SQLiteCursor formulaIterator = null;
                        try {
                            // Lists the major formula categories that have more than two matching
                            // formulas. The SQL text is kept in MainFragment2.formulaUsage so that
                            // the NullPointerException handler can report it.
                            formulaIterator = (SQLiteCursor) database.rawQuery( MainFragment2.formulaUsage, null );
                            MainFragment2.formulaCategories.clear();

                            if ( formulaIterator.moveToFirst() ) {
                                do {
                                    MainFragment2.formulaCategories.add( formulaIterator.getString( 0 ) );
                                } while ( formulaIterator.moveToNext() );
                            }

                            // Close cursor
                            formulaIterator.close();

                            // Counts the formulas that pass the same filter, so the random row
                            // never offers more formulas than exist. With a count of 7 and a
                            // setting of 20 it reads "7 Random Formulas"; with a count of 50 it
                            // reads "20 Random Formulas".
                            int count = FormulaQueries.queryFormulaCount(database, " WHERE main.formulas.nccaom_req=1 ");
                            // Fixed rows go in front of the queried names: 0 is the prompt, 1 the
                            // capped random row, 2 all random, and 3 the favorites row when any
                            // favorites are saved. The category names shift down behind them.
                            MainFragment2.formulaCategories.add( 0, "<Select from Formula categories>" );
                            MainFragment2.formulaCategories.add( 1, String.format( Locale.getDefault(), "%d Random Formulas", (( count >= quizRepo.randomQuestionCount() ) ? quizRepo.randomQuestionCount() : count ) ) );

                            // Category 1
                            String category = "All Random Formulas";
                            MainFragment2.formulaCategories.add( 2, category );

                            // Retrieve preferences
                            int favoritesCount = AppSettings.countFavorites( quizRepo.favoriteFormulaIds() );
                            // With no saved favorites the favorites row is left out, so category
                            // names start at index 3 instead of 4.
                            if ( favoritesCount > 0 ) {
                                // Category 2
                                category = Integer.toString( favoritesCount ) + " Favorite Formulas";
                                MainFragment2.formulaCategories.add( 3, category );
                            }
                        } catch ( SQLException e ) {
                            // A SQL error is only logged. The list keeps whatever was added before
                            // the failure, and the spinner is still built from it.
                            DatabaseHelper.logSqlException( e );
                        } catch ( NullPointerException e ) {
                            // On a null dereference the query text goes to Crashlytics before the
                            // exception, and a dialog that only OK can close is shown; OK goes to
                            // QuizTypeFinishDialogListener.
                            Crashlytics.getInstance().core.setString( "myVariable", MainFragment2.formulaUsage );
                            Crashlytics.getInstance().core.logException( e );

                            AlertDialog dlg = new AlertDialog.Builder( getActivity() ).create();
                            dlg.setTitle( "Attention:" );
                            dlg.setCanceledOnTouchOutside( false );
                            dlg.setCancelable( false );
                            dlg.setMessage( getString( R.string.null_exception_on_loadquiz ) );
                            dlg.setButton( Dialog.BUTTON_POSITIVE, "OK", new QuizTypeFinishDialogListener( this ) );
                            dlg.show();
                        } finally {
                            // On the success path the cursor is already closed. This closes it
                            // only when an exception skipped the earlier close.
                            if ( formulaIterator != null && !formulaIterator.isClosed() ) {
                                formulaIterator.close();
                            }
                        }
                    }
                }

                // Built like the block above, but filtered on req_state_board=1 and with its own
                // OK listener. If a title matched both markers, this block runs second, and its
                // clear replaces the first list.
                if ( categoryName.indexOf( "CALE" ) >= 0 ) {
                    if ( categoryName.indexOf( "Category by " ) >= 0) {
                        MainFragment2.formulaCategories.clear();
                        MainFragment2.formulaCategories.add( 0, "<Select from the following>" );
                        MainFragment2.formulaCategories.add( 1, String.format( Locale.getDefault(), "%d Random Formulas", quizRepo.randomQuestionCount() ) );
                    } else {
                        // Query formula categories with more than two formulas
                        MainFragment2.formulaUsage = String.format( "SELECT main.majorFcategory.item_name, count(main.formulas.pinyin) AS cnt FROM main.majorFcategory JOIN main.formulas ON main.majorFcategory._id=main.formulas.majorcategory %s GROUP BY main.majorFcategory.item_name HAVING count(main.formulas.pinyin) > 2",
                                " WHERE main.formulas.req_state_board=1 " );

                        SQLiteCursor formulaIterator = null;
                        try {
                            formulaIterator = (SQLiteCursor) database.rawQuery( MainFragment2.formulaUsage, null );
                            MainFragment2.formulaCategories.clear();

                            if ( formulaIterator.moveToFirst() ) {
                                do {
                                    MainFragment2.formulaCategories.add( formulaIterator.getString( 0 ) );
                                } while ( formulaIterator.moveToNext() );
                            }

                            // Close cursor
                            formulaIterator.close();

                            // The same cap as above: the random row shows the smaller of this
                            // filtered count and randomQuestionCount().
                            int count = FormulaQueries.queryFormulaCount(database, " WHERE main.formulas.req_state_board=1 ");
                            MainFragment2.formulaCategories.add( 0, "<Select from Formula categories>" );
                            MainFragment2.formulaCategories.add( 1, String.format( Locale.getDefault(), "%d Random Formulas", (( count >= quizRepo.randomQuestionCount() ) ? quizRepo.randomQuestionCount() : count ) ) );

                            // Category 1
                            String category = "All Random Formulas";
                            MainFragment2.formulaCategories.add( 2, category );

                            // Retrieve preferences
                            int favoritesCount = AppSettings.countFavorites( quizRepo.favoriteFormulaIds() );
                            if ( favoritesCount > 0 ) {
                                // Category 2
                                category = Integer.toString( favoritesCount ) + " Favorite Formulas";
                                MainFragment2.formulaCategories.add( 3, category );
                            }
                        } catch ( SQLException e ) {
                            DatabaseHelper.logSqlException( e );
                        } catch ( NullPointerException e ) {
                            Crashlytics.getInstance().core.setString( "myVariable", MainFragment2.formulaUsage );
                            Crashlytics.getInstance().core.logException( e );

                            AlertDialog dlg = new AlertDialog.Builder( getActivity() ).create();
                            dlg.setTitle( "Attention:" );
                            dlg.setCanceledOnTouchOutside( false );
                            dlg.setCancelable( false );
                            dlg.setMessage( getString( R.string.null_exception_on_loadquiz ) );
                            // This error path differs from the one above only in its listener,
                            // QuizTypeFinishDialogListener2.
                            dlg.setButton( Dialog.BUTTON_POSITIVE, "OK", new QuizTypeFinishDialogListener2( this ) );
                            dlg.show();
                        } finally {
                            if ( formulaIterator != null && !formulaIterator.isClosed() ) {
                                formulaIterator.close();
                            }
                        }
                    }
                }

                // Remove formula categories with 4 or fewer entries
                for( int i = 0; i < MainFragment2.formulaCategories.size(); i++ )
                {
                    String thisCategory = MainFragment2.formulaCategories.get( i );
                    // Rows that contain "Random Formula", and rows that contain the exact prompt
                    // text in this check, are skipped. Every other row is looked up with
                    // FormulaCategoryDb, and a row naming an existing category is removed when
                    // that category counts 4 or fewer formulas. Example: a category with 3
                    // formulas is dropped and one with 6 is kept.
                    if ( !thisCategory.contains( "<Select from Formulas categories>" ) && !thisCategory.contains( "Random Formula" ) )
                    {
                        boolean exists = FormulaCategoryDb.existsByName( thisCategory, database );
                        if ( exists ) {
                            int num = FormulaCategoryDb.countFormulas( thisCategory, database );
                            if ( num <= 4 ) {
                                // Stepping i back after the remove makes the row that slid into
                                // slot i get checked; without it, that row would be skipped.
                                MainFragment2.formulaCategories.remove(i);
                                i--;
                            }
                        }
                    }
                }

                // Also built when neither marker matched. In that case formulaCategories holds
                // whatever an earlier call left in it, trimmed by the loop above.
                spinnerArrayAdapter = new SimpleTextAdapter( this.getActivity(), R.layout.spinner_item, dataSource, MainFragment2.formulaCategories );
            }
            break;

            case 2: {
                // Herbs follow the formula logic on mmcategory and materiamedica. They fill
                // favoriteNames and keep the query text in MainFragment2.patientTreatment for the
                // error report.
                if ( categoryName.indexOf( "NCCAOM" ) >= 0 ) {
                    if ( categoryName.indexOf( "Category by " ) >= 0) {
                        MainFragment2.favoriteNames.clear();
                        MainFragment2.favoriteNames.add( 0, "<Select from the following>" );
                        MainFragment2.favoriteNames.add( 1, String.format( Locale.getDefault(), "%d Random Herbs", quizRepo.randomQuestionCount() ) );
                    } else {
                        // Query herb categories with more than two herbs
                        MainFragment2.patientTreatment = String.format( "SELECT main.mmcategory.item_name, count(main.materiamedica.pinyin) AS cnt FROM main.mmcategory JOIN main.materiamedica ON main.mmcategory._id=main.materiamedica.mmcategory %s GROUP BY main.mmcategory.item_name HAVING count(main.materiamedica.pinyin) > 2",
                                " WHERE main.materiamedica.nccaom_req=1 " );

                        SQLiteCursor favoritesIterator = null;
                        try {
                            // favoriteNames is cleared only after the query has returned a cursor.
                            // A failed query therefore leaves the earlier list in place for the
                            // adapter.
                            favoritesIterator = (SQLiteCursor) database.rawQuery( MainFragment2.patientTreatment, null );
                            MainFragment2.favoriteNames.clear();

                            if ( favoritesIterator.moveToFirst() ) {
                                do {
                                    MainFragment2.favoriteNames.add( favoritesIterator.getString( 0 ) );
                                } while ( favoritesIterator.moveToNext() );
                            }

                            // Close cursor
                            favoritesIterator.close();

                            // The random row shows the smaller of the filtered herb count and the
                            // configured number, e.g. 12 herbs with a setting of 20 gives "12
                            // Random Herbs".
                            int count = MateriaMedicaQueries.countWithPinyin(database, " WHERE main.materiamedica.nccaom_req=1 ");
                            MainFragment2.favoriteNames.add( 0, "<Select from Herb categories>" );
                            MainFragment2.favoriteNames.add( 1, String.format( Locale.getDefault(), "%d Random Herbs", (( count >= quizRepo.randomQuestionCount() ) ? quizRepo.randomQuestionCount() : count ) ) );

                            // Category 1
                            String category = "All Random Herbs";
                            MainFragment2.favoriteNames.add( 2, category );

                            // Retrieve preferences
                            int favoritesCount = AppSettings.countFavorites( quizRepo.favoriteHerbIds() );
                            // favoriteHerbIds supplies the saved herb favorites. A count of 3 puts
                            // "3 Favorite Herbs" at index 3; a count of 0 adds nothing.
                            if ( favoritesCount > 0 ) {
                                // Category 2
                                category = Integer.toString( favoritesCount ) + " Favorite Herbs";
                                MainFragment2.favoriteNames.add( 3, category );
                            }
                        } catch ( SQLException e ) {
                            DatabaseHelper.logSqlException( e );
                        } catch ( NullPointerException e ) {
                            Crashlytics.getInstance().core.setString( "myVariable", MainFragment2.patientTreatment );
                            Crashlytics.getInstance().core.logException( e );

                            AlertDialog dlg = new AlertDialog.Builder( getActivity() ).create();
                            dlg.setTitle( "Attention:" );
                            dlg.setCanceledOnTouchOutside( false );
                            dlg.setCancelable( false );
                            dlg.setMessage( getString( R.string.null_exception_on_loadquiz ) );
                            dlg.setButton( Dialog.BUTTON_POSITIVE, "OK", new QuizTypeFinishDialogListener3( this ) );
                            dlg.show();
                        } finally {
                            if ( favoritesIterator != null && !favoritesIterator.isClosed() ) {
                                favoritesIterator.close();
                            }
                        }
                    }
                }

                // The second herb marker builds the same list with req_state_board=1. If both
                // markers matched, the first list is replaced.
                if ( categoryName.indexOf( "CALE" ) >= 0 ) {

                    if ( categoryName.indexOf( "Category by " ) >= 0) {
                        MainFragment2.favoriteNames.clear();
                        MainFragment2.favoriteNames.add( 0, "<Select from the following>" );
                        MainFragment2.favoriteNames.add( 1, String.format( Locale.getDefault(), "%d Random Herbs", quizRepo.randomQuestionCount() ) );
                    } else {
                        // Query herb categories with more than two herbs
                        MainFragment2.patientTreatment = String.format( "SELECT main.mmcategory.item_name, count(main.materiamedica.pinyin) AS cnt FROM main.mmcategory JOIN main.materiamedica ON main.mmcategory._id=main.materiamedica.mmcategory %s GROUP BY main.mmcategory.item_name HAVING count(main.materiamedica.pinyin) > 2",
                                " WHERE main.materiamedica.req_state_board=1 " );

                        SQLiteCursor favoritesIterator = null;
                        try {
                            favoritesIterator = (SQLiteCursor) database.rawQuery( MainFragment2.patientTreatment, null );
                            MainFragment2.favoriteNames.clear();

                            if ( favoritesIterator.moveToFirst() ) {
                                do {
                                    MainFragment2.favoriteNames.add( favoritesIterator.getString( 0 ) );
                                } while ( favoritesIterator.moveToNext() );
                            }

                            // Close cursor
                            favoritesIterator.close();

                            int count = MateriaMedicaQueries.countWithPinyin(database, " WHERE main.materiamedica.req_state_board=1 ");
                            MainFragment2.favoriteNames.add( 0, "<Select from Herb categories>" );
                            MainFragment2.favoriteNames.add( 1, String.format( Locale.getDefault(), "%d Random Herbs", (( count >= quizRepo.randomQuestionCount() ) ? quizRepo.randomQuestionCount() : count ) ) );

                            // Category 1
                            String category = "All Random Herbs";
                            MainFragment2.favoriteNames.add( 2, category );

                            // Retrieve preferences
                            int favoritesCount = AppSettings.countFavorites( quizRepo.favoriteHerbIds() );
                            if ( favoritesCount > 0 ) {
                                // Category 2
                                category = Integer.toString( favoritesCount ) + " Favorite Herbs";
                                MainFragment2.favoriteNames.add( 3, category );
                            }
                        } catch ( SQLException e ) {
                            DatabaseHelper.logSqlException( e );
                        } catch ( NullPointerException e ) {
                            Crashlytics.getInstance().core.setString( "myVariable", MainFragment2.patientTreatment );
                            Crashlytics.getInstance().core.logException( e );

                            AlertDialog dlg = new AlertDialog.Builder( getActivity() ).create();
                            dlg.setTitle( "Attention:" );
                            dlg.setCanceledOnTouchOutside( false );
                            dlg.setCancelable( false );
                            dlg.setMessage( getString( R.string.null_exception_on_loadquiz ) );
                            // This error path differs from the herb path above only in its
                            // listener, QuizTypeFinishDialogListener4.
                            dlg.setButton( Dialog.BUTTON_POSITIVE, "OK", new QuizTypeFinishDialogListener4( this ) );
                            dlg.show();
                        } finally {
                            if ( favoritesIterator != null && !favoritesIterator.isClosed() ) {
                                favoritesIterator.close();
                            }
                        }
                    }
                }

                // Remove herb categories with 4 or fewer entries
                for( int i = 0; i < MainFragment2.favoriteNames.size(); i++ )
                {
                    String thisCategory = MainFragment2.favoriteNames.get( i );
                    // The herb prompt row and the random rows are skipped by their text. Any other
                    // row is removed when HerbCategoryDao reports an existing category with 4 or
                    // fewer herbs.
                    if ( !thisCategory.contains( "<Select from Herb categories>" ) && !thisCategory.contains( "Random Herb" ) )
                    {
                        boolean exists = HerbCategoryDao.existsByName( thisCategory, database );
                        if ( exists ) {
                            int num = HerbCategoryDao.countHerbsByName( thisCategory, database );
                            if ( num <= 4 ) {
                                MainFragment2.favoriteNames.remove(i);
                                // Steps back so the row that shifted into slot i is checked on the
                                // next pass.
                                i--;
                            }
                        }
                    }
                }

                spinnerArrayAdapter = new SimpleTextAdapter( this.getActivity(), R.layout.spinner_item, dataSource, MainFragment2.favoriteNames );
            }
            break;

            case 4: {
                // Only titles containing "Point Attributes" rebuild the list. For other titles
                // pointCategories is reused as an earlier fill left it and is only trimmed below.
                if ( categoryName.indexOf( "Point Attributes" ) >= 0 ) {
                    // Meridians plus the user's point categories

                    MainFragment2.diseaseCause = "SELECT item_name FROM main.meridian WHERE item_name NOT LIKE '%-%' UNION SELECT userDB.pointcategory.name FROM userDB.pointcategory ORDER BY 1";
                    // The UNION merges meridian names that have no hyphen with the user's point
                    // categories and removes duplicates. ORDER BY 1 sorts the result by its single
                    // column.
                    SQLiteCursor ptsIterator = (SQLiteCursor) database.rawQuery( MainFragment2.diseaseCause, null );
                    MainFragment2.pointCategories.clear();

                    if ( ptsIterator.moveToFirst() ) {
                        do {
                            MainFragment2.pointCategories.add( ptsIterator.getString( 0 ) );
                        } while ( ptsIterator.moveToNext() );
                    }

                    // Close cursor
                    ptsIterator.close();

                    // The prompt is inserted after sorting, so it sits at index 0 ahead of the
                    // sorted names.
                    MainFragment2.pointCategories.add( 0, "<Select from Point categories>" );
                }

                // Remove point categories with 4 or fewer entries
                for( int i = 0; i < MainFragment2.pointCategories.size(); i++ )
                {
                    String thisCategory = MainFragment2.pointCategories.get( i );
                    if ( !thisCategory.contains( "<Select from Point categories>" ) && !thisCategory.contains( "Random Point" ) )
                    {
                        // PointCategoryDao decides both whether the name exists and how many
                        // points it has. Rows with 4 points or fewer are removed, with the same
                        // step back on i.
                        boolean exists = PointCategoryDao.exists(thisCategory, database);
                        if ( exists ) {
                            int count = PointCategoryDao.countPoints(thisCategory, database);
                            if ( count <= 4 ) {
                                MainFragment2.pointCategories.remove(i);
                                i--;
                            }
                        }
                    }
                }

                spinnerArrayAdapter = new SimpleTextAdapter( this.getActivity(), R.layout.spinner_item, dataSource, MainFragment2.pointCategories );
            }
            break;

            case 5: {
                // Pulse and tongue lists are not changed here and are used as they were loaded.
                spinnerArrayAdapter = new SimpleTextAdapter( this.getActivity(), R.layout.spinner_item, dataSource, MainFragment2.pulseCategories );
            }
            break;

            case 6: {
                spinnerArrayAdapter = new SimpleTextAdapter( this.getActivity(), R.layout.spinner_item, dataSource, MainFragment2.tongueCategories );
            }
            break;

            case 7: {
                // Uses the list built in the first switch: prompt, random rows, then bare category
                // names.
                spinnerArrayAdapter = new SimpleTextAdapter( this.getActivity(), R.layout.spinner_item, dataSource, MainFragment2.studyHallList );
            }
            break;
        }

        // categoryId comes from the previous pick or from the restored state. setSelection applies
        // it to the new list, so returning to the screen shows the earlier choice.
        if ( spinnerArrayAdapter != null ) {
            spinnerArrayAdapter.setDropDownViewResource( R.layout.spinner_dropdown_item );
            categorySpinner.setAdapter( spinnerArrayAdapter );
            categorySpinner.setSelection( MainFragment2.categoryId );
        }
    }

    /**
     * Copies the show-answers box into the shared flag. Unlike applyAlwaysShowAnswers, it writes
     * nothing to the database.
     */
    protected void saveShowAnswersState() {
        MainFragment2.showAnswers = showAnswersBox.isChecked();
    }

    /**
     * Reads the always-show box, stores the choice through quizRepo, and locks or unlocks the
     * show-answers box. Turning it off only re-enables and undims the box; showAnswers and the
     * box's checked state stay true until the user changes them.
     */
    protected void applyAlwaysShowAnswers() {

        MainFragment2.alwaysShowAnswers = alwaysShowAnswersBox.isChecked();

        if ( MainFragment2.alwaysShowAnswers ) {
            MainFragment2.showAnswers = true;
            showAnswersBox.setSelected( true );
            showAnswersBox.setChecked( true );
            showAnswersBox.setAlpha( (float) 0.5 );
            showAnswersBox.invalidate();
            showAnswersBox.setEnabled( false );
            showAnswersLabel.setAlpha( (float) 0.5 );
            // Saved with the current database handle, so this must run while the database is open,
            // between onResume and onPause.
            quizRepo.setAlwaysShowAnswers( true, database );
        } else {
            showAnswersBox.setEnabled( true );
            showAnswersBox.setAlpha( (float) 1.0 );
            showAnswersLabel.setAlpha( (float) 1.0 );
            quizRepo.setAlwaysShowAnswers( false, database );
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Position 0 is the prompt row, so only positions from 1 upward count as a real choice.
        hasSelectedCategory = ( pos > 0 ) ? true : false;

        MainFragment2.categoryId = pos;
        // A negative position is clamped to 0. This keeps the list lookups below in range and maps
        // it to the prompt row.
        if ( MainFragment2.categoryId < 0 ) {
            MainFragment2.categoryId = 0;
        }
        // Setting 1 makes the next onResume rebuild through case 1.
        MainFragment2.lastTapIndex = 1;

        // Each area reads the name from the same list populateCategories gave its adapter, so
        // categoryId matches the row on screen. Area 1 reads selectedNames and area 2 reads
        // favoriteNames.
        switch ( MainFragment2.area ) {
            case 0: {
                MainFragment2.categoryName = MainFragment2.auricularCategories.get( MainFragment2.categoryId );
            }
            break;

            case 1: {
                MainFragment2.categoryName = MainFragment2.selectedNames.get( MainFragment2.categoryId );
            }
            break;

            case 3: {
                MainFragment2.categoryName = MainFragment2.formulaCategories.get( MainFragment2.categoryId );
            }
            break;

            case 2: {
                MainFragment2.categoryName = MainFragment2.favoriteNames.get( MainFragment2.categoryId );
            }
            break;

            case 4: {
                MainFragment2.categoryName = MainFragment2.pointCategories.get( MainFragment2.categoryId );
            }
            break;

            case 5: {
                MainFragment2.categoryName = MainFragment2.pulseCategories.get( MainFragment2.categoryId );
            }
            break;

            case 6: {
                MainFragment2.categoryName = MainFragment2.tongueCategories.get( MainFragment2.categoryId );
            }
            break;

            case 7: {
                MainFragment2.categoryName = MainFragment2.studyHallList.get( MainFragment2.categoryId );
            }
            break;
        }

        // Logs the area name, the chosen index and the chosen name.
        Log.i( "ST:onItemSelected()", "TcmAid.qyTestCategory = " +
                AppUtils.areaNames[ MainFragment2.area ].toLowerCase( Locale.getDefault() ) + "CategoryArray[" +
                Integer.toString( MainFragment2.categoryId ) + "] - " + MainFragment2.categoryName );
        Log.i( "ST:onItemSelected()", "TcmAid.qyTabsFinished = " + Integer.toString( 1 ) );
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }

    /**
     * Closes the database through the DatabaseManager singleton. After a successful close the
     * database field still holds the old reference, so it must be reopened before use. A
     * SQLException is logged, and any other exception sets the field to null.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch ( SQLException e ) {
            DatabaseHelper.logSqlException( e );
        } catch ( Exception e ) {
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Gets the handle from the DatabaseManager singleton and binds a new AppSettings to it. After
     * a successful open, quizRepo and database refer to the same handle.
     */
    private void openDatabase() {

        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());

            quizRepo = new AppSettings();
            quizRepo.attachDatabase( database );
        } catch ( SQLException e ) {
            // Unable to open the database...
            AlertDialog dlg = new AlertDialog.Builder( getActivity() ).create();
            dlg.setTitle( "Attention:" );
            dlg.setCanceledOnTouchOutside( false );
            dlg.setCancelable( false );
            dlg.setMessage( "Please restart TCM Clinic Aid. The database was not able to reopen." );
            // Crashlytics gets the exception's message and a reason key before the exception
            // itself is logged. database and quizRepo keep their earlier values, and
            // initQuizData's null check relies on that.
            Crashlytics.getInstance().core.setString( "myVariable", e.getLocalizedMessage() );
            Crashlytics.getInstance().core.setString( "reason", "Unable to open database" );
            Crashlytics.getInstance().core.logException( e );
            // OK goes to QuizTypeNoOpDialogListener. The dialog cannot be closed any other way,
            // because cancel and outside taps are disabled.
            dlg.setButton( Dialog.BUTTON_POSITIVE, "OK", new QuizTypeNoOpDialogListener( this ) );
            dlg.show();
        }
    }

}
