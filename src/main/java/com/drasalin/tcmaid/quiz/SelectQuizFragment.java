/*
 * Lets the user pick a quiz area with one of eight checkboxes and then a quiz from a spinner,
 * storing the choice in static fields of MainFragment2 that other screens read. When the view is
 * created, and again on resumes where lastTapIndex is -1 to 2, loadQuizCategories fills the shared
 * category lists from SQL queries and then loadQuizDefinitions parses the quizes XML resource into
 * parallel per-area lists of titles, SQL fragments, questions and field numbers. Each load*Spinner
 * method sets MainFragment2.area to its number, 0 to 7, and shows that area's titles, and
 * onItemSelected then records typeId and typeName. The database is opened on view creation and
 * resume and released on pause and destroy, and every open builds a fresh AppSettings wrapper over
 * it.
 */
package com.drasalin.tcmaid.quiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.QuizSession;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as the spinner's own item listener: every load*Spinner call registers this instance, so
 * onItemSelected always sees the area set by the most recent checkbox action.
 */
public class SelectQuizFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Public and static, so other classes can read it as a tag for this screen; it is not final,
     * so any code can reassign it.
     */
    public static String TAG = "SelectQuizTab";
    /**
     * Passed as the style argument to every SimpleTextAdapter built here, both for the placeholder
     * spinner and for each area's title list.
     */
    private UnusedPlaceholder itemTextStyle;
    /**
     * Reassigned on every openDatabase call. releaseDatabase clears it only when closing throws
     * something other than SQLException, so after a normal release it still refers to the closed
     * handle until the next open.
     */
    private SQLiteDatabase database;
    /**
     * Built anew on every successful openDatabase and bound to the database opened there. It
     * supplies the random quiz count, the favorites lists and the herb and formula filter flags.
     * It stays null only if the very first open fails, which is the case ensureQuizQueries
     * retries.
     */
    private AppSettings quizQueries;
    boolean disabled;
    boolean enabled;
    Spinner quizTypeSpinner;
    Button historyButton;
    Button nextButton;
    /**
     * True only after a spinner position above 0 is chosen, because index 0 of every title list is
     * a placeholder row. It is cleared by resetSelection and saved under its own key in
     * onSaveInstanceState.
     */
    public boolean hasSelection;
    CheckBox auricularButton;
    CheckBox diagnosisButton;
    CheckBox herbsButton;
    CheckBox formulasButton;
    CheckBox pointsButton;
    CheckBox pulseButton;
    CheckBox tongueButton;
    CheckBox studyHallButton;
    /**
     * Set on the first Up/home press. Every later press, and every other menu item, is still
     * consumed by onOptionsItemSelected.
     */
    private boolean homeHandled;
    /**
     * Inflated in onCreateView. bindViews, onConfigurationChanged and onDestroy all look views up
     * through it, so none of them may run before onCreateView.
     */
    View rootView;
    /**
     * Created in the constructor rather than in onCreateView, so the same listener instance is
     * attached to the Next button each time the view is rebuilt.
     */
    View.OnClickListener nextClickListener;
    Fragment childFragment;

    /**
     * Fragments are recreated through this no-arg constructor, so any state here must not depend
     * on arguments. The flags start with enabled true, disabled false and nothing selected.
     */
    public SelectQuizFragment() {
        // Public no-arg constructor required for fragment subclasses
        this.enabled = true;
        // Derived from enabled at construction only; later changes to enabled do not update it.
        this.disabled = !enabled;
        this.hasSelection = false;
        this.homeHandled = false;
        this.childFragment = null;
        // The listener is handed this fragment so it can read hasSelection and the shared
        // MainFragment2 state when Next is tapped.
        nextClickListener = new ValidateAreaClickListener(this);
    }

    /**
     * On re-creation the saved bundle goes to AppUtils.handleSavedState with the constant 4. The
     * keys this fragment writes in onSaveInstanceState are read back only through
     * restoreQuizState, which onResume applies to the activity's intent extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            AppUtils.handleSavedState(savedInstanceState, 4);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The database must be opened before ensureQuizQueries and bindViews. bindViews ends in
        // loadQuizCategories, which runs raw queries and calls quizQueries for counts and
        // favorites.
        super.onCreateView(inflater, container, savedInstanceState);

        openDatabase();
        Paint toReturn = new Paint();
        toReturn.setAntiAlias(true);

        // Screen metrics are initialised before inflation. bindViews reads
        // MainFragment2.kScreenWidth when deciding whether to tighten the root padding.
        AppUtils.initDisplayMetrics(getActivity().getWindowManager ());

       getActivity().setTitle(getString(R.string.quiz_yourself));

        // If openDatabase failed above, quizQueries is still null, and this releases and reopens
        // once before any view needs it. If that second open also fails, the user has already seen
        // the restart dialog.
        ensureQuizQueries ();

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.quizselecttab, container, false);

        // bindViews needs rootView set, since every findViewById goes through it. It also loads
        // the categories and quiz definitions, so those shared lists are filled before the view is
        // returned.
        bindViews ();
        refreshCheckboxStates();

        // Records this screen's index in MainFragment2.lastPosition2. The value is read elsewhere.
        MainFragment2.lastPosition2 = 14;

        historyButton = (Button) rootView.findViewById(R.id.history);
        historyButton.setOnClickListener(new SelectQuizTabListener(this));

        // The history button is shown and enabled only when QuizSession.countAllQuery returns at
        // least one row. With zero rows it is made INVISIBLE rather than GONE, so the layout keeps
        // its space. onResume repeats this check, because sessions can be added while the fragment
        // is paused.
        boolean hasHistoryItems = AppUtils.countRows(QuizSession.countAllQuery(), database) > 0;
        if (hasHistoryItems) {
            historyButton.setVisibility(View.VISIBLE);
            historyButton.setEnabled(true);
        } else {
            historyButton.setVisibility(View.INVISIBLE);
            historyButton.setEnabled(false);
        }
        // Next is wired to the listener built in the constructor, so validation of the chosen area
        // and quiz happens outside this class.
        nextButton = (Button) rootView.findViewById(R.id.next);
        nextButton.setOnClickListener(nextClickListener);

        return rootView;
    }
    /**
     * Only the checkbox highlight is re-derived from MainFragment2.area after a rotation or other
     * configuration change; the spinner contents and the shared lists are left untouched.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LinearLayout linLayout = (LinearLayout) rootView.findViewById(R.id.base_layout);
        refreshCheckboxStates();
    }
    /**
     * Every path returns true, so this fragment reports every options item as handled, not just
     * home. Home flips homeHandled once; repeat presses change nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home != item.getItemId()) {
            return true;
        }

        if (this.homeHandled) {
            return true;
        } else {
            homeHandled = true;
        }

        return true;
    }
    /**
     * Shows a modal dialog that cannot be dismissed by Back or by touching outside, so the OK
     * button, bound to SpecificsNoOpDialogListener2, is the only way to close it.
     */
    void showAttentionDialog ( String message ) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Attention:");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SpecificsNoOpDialogListener2(this));
        alertDialog.show();
    }
    /**
     * openDatabase assigns quizQueries only after the database opens without an SQLException, so a
     * null here means the earlier open failed. Releasing first hands the manager a close before
     * the retry.
     */
    private void ensureQuizQueries () {
        if(quizQueries == null) {
            releaseDatabase();
            openDatabase();
        }
    }
    /**
     * Must run after rootView is inflated. It finds every checkbox, gives each the white chooser
     * background and its own click listener, then calls refreshCheckboxStates and
     * loadQuizCategories, which need all eight checkboxes and the spinner already bound.
     */
    private void bindViews () {
        // Both tests must pass. On a screen with density 0.75 and kScreenWidth 240 the root
        // padding becomes 2 px on the sides and 5 px on top and bottom; at density 1.0 or width
        // 320 the layout padding is kept.
        if (getResources().getDisplayMetrics().density < 1.0f) {
            if (MainFragment2.kScreenWidth < 320) {
                RelativeLayout rlsQuiz = (RelativeLayout) rootView.findViewById(R.id.qSelectRootView);
                rlsQuiz.setPadding(2, 5, 2, 5);
            }
        }
        auricularButton = (CheckBox) rootView.findViewById(R.id.auricular_button);
            auricularButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
        auricularButton.setOnClickListener(new ChooserButtonBClickListener2(this));

        diagnosisButton = (CheckBox) rootView.findViewById(R.id.diagnosis_button);
            diagnosisButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
        diagnosisButton.setOnClickListener(new ChooserButtonCClickListener(this));

        herbsButton = (CheckBox) rootView.findViewById(R.id.herbs_button);
        herbsButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
        herbsButton.setOnClickListener(new ChooserButtonDClickListener(this));

        formulasButton = (CheckBox) rootView.findViewById(R.id.formulas_button);
        formulasButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
        formulasButton.setOnClickListener(new ChooserButtonEClickListener(this));

        pointsButton = (CheckBox) rootView.findViewById(R.id.points_button);
        pointsButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
        pointsButton.setOnClickListener(new ChooserButtonFClickListener(this));

        pulseButton = (CheckBox) rootView.findViewById(R.id.pulse_diag_button);
            pulseButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
        pulseButton.setOnClickListener(new ChooserButtonGClickListener(this));

        tongueButton = (CheckBox) rootView.findViewById(R.id.tongue_diag_button);
        tongueButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
        tongueButton.setOnClickListener(new ChooserButtonBClickListener(this));

        studyHallButton = (CheckBox) rootView.findViewById(R.id.study_hall_button);
            studyHallButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
        studyHallButton.setOnClickListener(new ChooserButtonIClickListener(this));

        // The spinner is bound before loadQuizCategories, which immediately installs the
        // placeholder adapter on it.
        quizTypeSpinner = (Spinner)rootView.findViewById(R.id.typesofquizzes);
        refreshCheckboxStates ();
        loadQuizCategories();
    }
    /**
     * Starts the splash timer before the database is released, so returning from the background
     * can be detected in onResume by checking FragmentBaseClass.timerActive.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentBaseClass.startSplashTimer();
        // The database is closed on every pause and reopened in onResume, so no cursor or query
        // may outlive this call.
        releaseDatabase();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Order matters: the timer is cancelled, the options menu is enabled, the database is
     * reopened, and only then are extras restored and queries run, because the history count and
     * loadQuizCategories both use the database field.
     */
    @Override
    public void onResume() {
    	super.onResume();
        // timerActive still true here means the splash timer started in onPause was running when
        // the fragment came back.
        if (FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();
        this.setHasOptionsMenu(true);
        openDatabase();

        // Restore the quiz state passed in with the launching intent
        Bundle extras = getActivity().getIntent().getExtras();
        // restoreQuizState runs on every resume that has intent extras. Bundle getters return 0,
        // null or false for absent keys, so extras without the quiz keys still reset area, typeId
        // and categoryId to 0, the names to null and hasSelection to false.
        if (extras != null) {
            restoreQuizState(extras);
        }
        // The row count is rechecked on every resume, and visibility and enabled state follow the
        // same rule as in onCreateView: shown and tappable only for a count above 0.
        int numHistoryItems;
        numHistoryItems = AppUtils.countRows(QuizSession.countAllQuery(), database);
        historyButton.setVisibility( numHistoryItems > 0 ? View.VISIBLE : View.INVISIBLE);
        historyButton.setEnabled( numHistoryItems > 0 ? true : false);

        MainFragment2.lastRequestCode = -2147483647;
        // Values -1 through 2 all clear the current selection and rebuild every category and title
        // list; any other value leaves the screen as it was. The extras restored above can change
        // lastTapIndex before this switch reads it.
        switch (MainFragment2.lastTapIndex) {
            case -1: // Normal entry
                Log.i("SelectQuizTab", "onResume() - kQuizYourNothing");
                resetSelection();
                loadQuizCategories();
                break;

            case 0:
                Log.i("SelectQuizTab", "onResume() - kQuizYourSelectTab");
                resetSelection();
                loadQuizCategories();
                break;
            case 1:
                Log.i("SelectQuizTab", "onResume() - kQuizYourSpecificTab");
                resetSelection();
                loadQuizCategories();
                break;
            case 2:
                Log.i("SelectQuizTab", "onResume() - kQuizYourRunTab");
                resetSelection();
                loadQuizCategories();
                break;
            default:
                break;
        }
    }

    /**
     * Teardown order: area is reset to -1 so no later spinner callback acts on a stale area, the
     * database is closed, then the shared lists and the view tree are released.
     */
    @Override
    public void onDestroy() {
        MainFragment2.area = -1;
        releaseDatabase();
        super.onDestroy();

        // collect the debris
        try {
            // Empties the shared quiz-definition lists that loadQuizDefinitions appends to and the
            // category lists that loadQuizCategories refills. pulseCategories and tongueCategories
            // are not in this list and keep their contents.
            MainFragment2.auricularQuizTitles.clear();
            MainFragment2.auricularCategories.clear();
            MainFragment2.auricularQuizSelects.clear();
            MainFragment2.auricularQuizWheres.clear();
            MainFragment2.auricularQuizRandomWheres.clear();
            MainFragment2.auricularQuizFavoriteWheres.clear();
            MainFragment2.auricularQuizQuestions.clear();
            MainFragment2.auricularQuizFields.clear();
            MainFragment2.auricularQuizAuxFields.clear();
            MainFragment2.diagnosisQuizTitles.clear();
            MainFragment2.selectedNames.clear();
            MainFragment2.diagnosisQuizSelects.clear();
            MainFragment2.diagnosisQuizWheres.clear();
            MainFragment2.diagnosisQuizRandomWheres.clear();
            MainFragment2.diagnosisQuizFavoriteWheres.clear();
            MainFragment2.diagnosisQuizQuestions.clear();
            MainFragment2.diagnosisQuizFields.clear();
            MainFragment2.diagnosisQuizAuxFields.clear();
            MainFragment2.herbQuizTitles.clear();
            MainFragment2.favoriteNames.clear();
            MainFragment2.herbQuizSelects.clear();
            MainFragment2.herbQuizWheres.clear();
            MainFragment2.herbQuizRandomWheres.clear();
            MainFragment2.herbQuizFavoriteWheres.clear();
            MainFragment2.herbQuizQuestions.clear();
            MainFragment2.herbQuizFields.clear();
            MainFragment2.herbQuizAuxFields.clear();
            MainFragment2.formulaQuizTitles.clear();
            MainFragment2.formulaCategories.clear();
            MainFragment2.formulaQuizSelects.clear();
            MainFragment2.formulaQuizWheres.clear();
            MainFragment2.formulaQuizRandomWheres.clear();
            MainFragment2.formulaQuizFavoriteWheres.clear();
            MainFragment2.formulaQuizQuestions.clear();
            MainFragment2.formulaQuizFields.clear();
            MainFragment2.formulaQuizAuxFields.clear();
            MainFragment2.pointQuizTitles.clear();
            MainFragment2.pointCategories.clear();
            MainFragment2.pointQuizSelects.clear();
            MainFragment2.pointQuizWheres.clear();
            MainFragment2.pointQuizRandomWheres.clear();
            MainFragment2.pointQuizFavoriteWheres.clear();
            MainFragment2.pointQuizQuestions.clear();
            MainFragment2.pointQuizFields.clear();
            MainFragment2.pointQuizAuxFields.clear();
            MainFragment2.pulseQuizTitles.clear();
            MainFragment2.pulseQuizSelects.clear();
            MainFragment2.pulseQuizWheres.clear();
            MainFragment2.pulseQuizRandomWheres.clear();
            MainFragment2.pulseQuizFavoriteWheres.clear();
            MainFragment2.pulseQuizQuestions.clear();
            MainFragment2.pulseQuizFields.clear();
            MainFragment2.pulseQuizAuxFields.clear();
            MainFragment2.tongueQuizTitles.clear();
            MainFragment2.tongueQuizSelects.clear();
            MainFragment2.tongueQuizWheres.clear();
            MainFragment2.tongueQuizRandomWheres.clear();
            MainFragment2.tongueQuizFavoriteWheres.clear();
            MainFragment2.tongueQuizQuestions.clear();
            MainFragment2.tongueQuizFields.clear();
            MainFragment2.tongueQuizAuxFields.clear();
            MainFragment2.studyHallQuizTitles.clear();
            MainFragment2.studyHallQuizSelects.clear();
            MainFragment2.studyHallQuizWheres.clear();
            MainFragment2.studyHallQuizRandomWheres.clear();
            MainFragment2.studyHallQuizFavoriteWheres.clear();
            MainFragment2.studyHallQuizQuestions.clear();
            MainFragment2.studyHallQuizFields.clear();
            MainFragment2.studyHallQuizAuxFields.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Kept in its own try so a failure while clearing the lists above cannot stop the view
        // tree from being released.
        try {
            AppUtils.releaseViews(rootView.findViewById(R.id.qSelectRootView));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Writes the shared quiz selection under eleven keys, siqy1 to siqy11. restoreQuizState reads
     * exactly the same keys with matching types, so any key added here must be added there too.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the user's current state
        savedInstanceState.putInt("siqy1", MainFragment2.area);
        savedInstanceState.putString("siqy2", MainFragment2.areaName);
        savedInstanceState.putInt("siqy3", MainFragment2.typeId);
        savedInstanceState.putString("siqy4", MainFragment2.typeName);
        savedInstanceState.putInt("siqy5", MainFragment2.categoryId);
        savedInstanceState.putString("siqy6", MainFragment2.categoryName);
        savedInstanceState.putBoolean("siqy7", MainFragment2.showAnswers);
        savedInstanceState.putBoolean("siqy8", MainFragment2.alwaysShowAnswers);
        savedInstanceState.putBoolean("siqy9", MainFragment2.quizRunning);
        savedInstanceState.putInt("siqy10", MainFragment2.lastTapIndex);
        savedInstanceState.putBoolean("siqy11", this.hasSelection);
    }
    /**
     * Copies a bundle in the format written by onSaveInstanceState back into MainFragment2's
     * static fields and hasSelection. Absent keys read as 0, null or false, so a partial bundle
     * silently resets the missing fields.
     */
    private void restoreQuizState (Bundle savedInstanceState) {
        MainFragment2.area = savedInstanceState.getInt("siqy1");
        MainFragment2.areaName = savedInstanceState.getString("siqy2");
        MainFragment2.typeId = savedInstanceState.getInt("siqy3");
        MainFragment2.typeName = savedInstanceState.getString("siqy4");
        MainFragment2.categoryId = savedInstanceState.getInt("siqy5");
        MainFragment2.categoryName = savedInstanceState.getString("siqy6");
        MainFragment2.showAnswers = savedInstanceState.getBoolean("siqy7");
        MainFragment2.alwaysShowAnswers = savedInstanceState.getBoolean("siqy8");
        MainFragment2.quizRunning = savedInstanceState.getBoolean("siqy9");
        MainFragment2.lastTapIndex = savedInstanceState.getInt("siqy10");
        this.hasSelection = savedInstanceState.getBoolean("siqy11");
    }
    /**
     * Unchecks only the checkbox whose number matches MainFragment2.area and restores its white
     * background; an area of -1 or any value above 7 skips the switch. The shared selection is
     * then cleared, so a later onItemSelected returns early until a load*Spinner call sets an area
     * again.
     */
    private void resetSelection () {
        switch (MainFragment2.area) {
            case 0:
                auricularButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
                auricularButton.setChecked(false);
                break;
            case 1:
                diagnosisButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
                diagnosisButton.setChecked(false);
                break;
            case 2:
                herbsButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
                herbsButton.setChecked(false);
                break;
            case 3:
                formulasButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
                formulasButton.setChecked(false);
                break;
            case 4:
                pointsButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
                pointsButton.setChecked(false);
                break;
            case 5:
                pulseButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
                pulseButton.setChecked(false);
                break;
            case 6:
                tongueButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
                tongueButton.setChecked(false);
                break;
            case 7:
                studyHallButton.setBackgroundResource(R.drawable.chooser_button_bg_white);
                studyHallButton.setChecked(false);
                break;
        }
        // lastTapIndex becomes -1, the value onResume's switch treats as a normal entry, so the
        // next resume clears and reloads again.
        MainFragment2.area = -1;
        MainFragment2.categoryId = 0;
        MainFragment2.lastTapIndex = -1;
        // Moves the spinner back to the placeholder row. If area was already -1, onItemSelected
        // ignores the resulting callback.
        quizTypeSpinner.setSelection(0);
        hasSelection = false;
        return;
    }
    /*
    * Loads the category lists and the quiz definitions used by the spinners.
    * */
    private void loadQuizCategories() {

        // Holds the last SQL string handed to rawQuery, so a NullPointerException can be reported
        // with the query that was running. It keeps this text only if the exception happens before
        // the first query is built.
        String problemQuery = "Not Initialized";
        // placeholder spinner until a quiz choice is made
        SimpleTextAdapter adapter = new SimpleTextAdapter<String>(getActivity(),
                R.layout.spinner_item, itemTextStyle, new String[]{"Select Quiz Area from above..."});
        // The placeholder adapter is installed first, so the spinner shows a prompt row even if
        // one of the queries below throws.
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quizTypeSpinner.setAdapter(adapter);
        quizTypeSpinner.setSelection(0);
        // Opened again here because onResume can reach this method straight after reopening, and
        // the queries below need a live handle; openDatabase also replaces quizQueries.
        openDatabase();

        // One cursor variable is reused for all five queries. Each query closes it explicitly, and
        // the finally block closes it only if an exception left it open.
        SQLiteCursor cursor = null;
        try {
                // The SQL string is stored in MainFragment2.pointLocation as well as problemQuery.
                // Only column 0 of each row is read.
                problemQuery = MainFragment2.pointLocation = AuricularQueries.buildDistinctCategoriesQuery();
                cursor = (SQLiteCursor) database.rawQuery(MainFragment2.pointLocation, null);
                MainFragment2.auricularCategories.clear();
                if (cursor.moveToFirst()) {
                    do {
                        MainFragment2.auricularCategories.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Five fixed names are merged with the database categories before sorting, so they
                // interleave alphabetically with the queried ones instead of sitting at the end.
                MainFragment2.auricularCategories.add("NADA");
                MainFragment2.auricularCategories.add("Battlefield");
                MainFragment2.auricularCategories.add("ACACD");
                MainFragment2.auricularCategories.add("Stop Smoking");
                MainFragment2.auricularCategories.add("Weight Loss");

                // Sort array by ignoring case...
                CaseInsensitiveComparator cic = new CaseInsensitiveComparator(this);
                // The header, random and favorite rows are inserted only after sorting, so they
                // stay at indices 0, 1 and optionally 2 no matter how the category names compare.
                Collections.sort(MainFragment2.auricularCategories, cic);
                MainFragment2.auricularCategories.add(0, "<Select from Auricular categories>");
                // The random row shows AppSettings' random quiz count; with a count of 20 it reads
                // "20 Random Auricular". updateSubcategoryList later compares index 1 with the
                // same format to recognise this row.
                MainFragment2.auricularCategories.add(1, String.format(Locale.getDefault(), "%d Random Auricular", quizQueries.getRandomQuizCount()));

                // The favorite row is inserted only when the count is above 0, so a consumer of
                // this list has to treat index 2 as a category when there are no favorites. With 3
                // favorites, "3 Favorite Auricular" goes in at index 2 and every real category
                // shifts down by one.
                int numRecs = AppSettings.countFavorites(quizQueries.getAuricularFavorites());
                if (numRecs > 0) {
                    String favoriteText = Integer.toString(numRecs) + " Favorite Auricular";
                    MainFragment2.auricularCategories.add(2, favoriteText);
                }
                // Diagnosis categories
                MainFragment2.selectedNames.clear();
                // The diagnosis list is fixed text, not queried: header, random row, then 22
                // category names in the order written. A favorite row, if any, is inserted at
                // index 2, pushing "Lung Etiologies" from index 2 to 3.
                MainFragment2.selectedNames.add("<Select from Diagnosis categories");
                MainFragment2.selectedNames.add(String.format(Locale.getDefault(), "%d Random Etiologies", quizQueries.getRandomQuizCount()));
                MainFragment2.selectedNames.add("Lung Etiologies");
                MainFragment2.selectedNames.add("Large Intestine Etiologies");
                MainFragment2.selectedNames.add("Stomach Etiologies");
                MainFragment2.selectedNames.add("Spleen Etiologies");
                MainFragment2.selectedNames.add("Heart Etiologies");
                MainFragment2.selectedNames.add("Small Intestine Etiologies");
                MainFragment2.selectedNames.add("Kidney Etiologies");
                MainFragment2.selectedNames.add("Urinary Bladder Etiologies");
                MainFragment2.selectedNames.add("Liver Etiologies");
                MainFragment2.selectedNames.add("Gallbladder Etiologies");

                MainFragment2.selectedNames.add("Yin Etiologies");
                MainFragment2.selectedNames.add("Yang Etiologies");
                MainFragment2.selectedNames.add("Qi Etiologies");
                MainFragment2.selectedNames.add("Blood Etiologies");
                MainFragment2.selectedNames.add("Heat Etiologies");
                MainFragment2.selectedNames.add("Cold Etiologies");
                MainFragment2.selectedNames.add("Damp Etiologies");
                MainFragment2.selectedNames.add("Phlegm Etiologies");
                MainFragment2.selectedNames.add("Dryness Etiologies");
                MainFragment2.selectedNames.add("Collapse Etiologies");
                MainFragment2.selectedNames.add("Wind Etiologies");
                MainFragment2.selectedNames.add("Fire Etiologies");
                MainFragment2.selectedNames.add("Stagnation Etiologies");
                numRecs = AppSettings.countFavorites(quizQueries.getDiagnosisFavorites());
                if (numRecs > 0) {
                    String favoriteText = Integer.toString(numRecs) + " Favorite Diagnosis";
                    MainFragment2.selectedNames.add(2, favoriteText);
                }

                // Points categories
                String meridianNameFor = "SELECT item_name FROM main.meridian WHERE item_name NOT LIKE '%-%' UNION SELECT userDB.pointcategory.name FROM userDB.pointcategory ORDER BY 1";
                // The UNION merges meridian names without a hyphen from the main database with the
                // user's point categories from userDB, both sides of the same connection. ORDER BY
                // 1 sorts the merged names, and the query is also stored in
                // MainFragment2.diseaseCause.
                MainFragment2.diseaseCause = problemQuery = meridianNameFor;

                cursor = (SQLiteCursor) database.rawQuery(meridianNameFor, null);
                MainFragment2.pointCategories.clear();
                if (cursor.moveToFirst()) {
                    do {
                        MainFragment2.pointCategories.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // Same header layout as the other areas: header at 0, random at 1, favorites at 2
                // only when there is at least one.
                MainFragment2.pointCategories.add(0, "<Select from Point categories>");
                MainFragment2.pointCategories.add(1, String.format(Locale.getDefault(), "%d Random Points", quizQueries.getRandomQuizCount()));
                // add favorite category
                numRecs = AppSettings.countFavorites(quizQueries.getPointFavorites());
                if (numRecs > 0) {
                    String favoriteText = Integer.toString(numRecs) + " Favorite Points";
                    MainFragment2.pointCategories.add(2, favoriteText);
                }
                // Search for point category "Gallbladder" to insert "Extra Points" at its position
                int i = 0;
                // Inserts "Extra Points" just before the first name equal to "Gallbladder",
                // ignoring case. The list is changed while a for-each iterates it, so the break
                // right after the insert is required; iterating on would throw
                // ConcurrentModificationException. With no such name, nothing is inserted.
                for (String name : MainFragment2.pointCategories) {
                    if (name.equalsIgnoreCase("Gallbladder")) {
                        MainFragment2.pointCategories.add(i, "Extra Points");
                        break;
                    }
                    i++;
                }

                // State-board filtering wins over the NCCAOM filter when both flags are set; with
                // neither, the clause is empty and every herb category is loaded.
                String herbFilter = quizQueries.isHerbStateBoardFilter() ? " WHERE main.materiamedica.req_state_board=1 " : (quizQueries.isHerbNccaomFilter() ? " WHERE main.materiamedica.nccaom_req=1 " : "");
                MainFragment2.patientTreatment = MateriaMedicaQueries.distinctCategoriesSql(herbFilter);
                problemQuery = MainFragment2.patientTreatment;
                cursor = (SQLiteCursor) database.rawQuery(MainFragment2.patientTreatment, null);
                MainFragment2.favoriteNames.clear();
                if (cursor.moveToFirst()) {
                    do {
                        MainFragment2.favoriteNames.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                MainFragment2.favoriteNames.add(0, "<Select from Herb categories>");
                MainFragment2.favoriteNames.add(1, String.format(Locale.getDefault(), "%d Random Herbs", quizQueries.getRandomQuizCount()));
                // add favorite category
                numRecs = AppSettings.countFavorites(quizQueries.getHerbFavorites());
                if (numRecs > 0) {
                    String favoriteText = Integer.toString(numRecs) + " Favorite Herbs";
                    MainFragment2.favoriteNames.add(2, favoriteText);
                }

                // Load all of the major formula categories
                String pp_clause = "";
                // Same precedence as the herb filter, but the clause starts with AND, because it
                // is spliced into the JOIN's ON condition through the %s below instead of a WHERE.
                if (quizQueries.isFormulaStateBoardFilter()) {
                    pp_clause = " AND main.formulas.req_state_board=1 ";
                } else {
                    if (quizQueries.isFormulaNccaomFilter()) {
                        pp_clause = " AND main.formulas.nccaom_req=1 ";
                    }
                }

                // Only major categories with at least three formulas (count above 2) pass the
                // HAVING, which applies to the first SELECT alone. User formula categories come in
                // through the UNION with a count of 0 and no such limit. ORDER BY 1 sorts the
                // merged result by name.
                String formulaUsageCount = "SELECT main.majorFcategory.item_name, count(main.formulas.pinyin) AS cnt FROM main.majorFcategory JOIN main.formulas ON main.majorFcategory._id=main.formulas.majorcategory %s GROUP BY main.majorFcategory.item_name HAVING count(main.formulas.pinyin) > 2 UNION SELECT userDB.formulascategory.name, 0 FROM userDB.formulascategory ORDER BY 1";
                // The clause fills the single %s after the ON condition. With the state-board flag
                // set, the join reads "ON main.majorFcategory._id=main.formulas.majorcategory AND
                // main.formulas.req_state_board=1 GROUP BY ..."; with neither flag it reads "...
                // majorcategory  GROUP BY ...".
                formulaUsageCount = String.format(formulaUsageCount, pp_clause);
                MainFragment2.formulaUsage = problemQuery = formulaUsageCount;
                cursor = (SQLiteCursor) database.rawQuery(MainFragment2.formulaUsage, null);
                MainFragment2.formulaCategories.clear();
                //	dump the cursor array to our string array
                if (cursor.moveToFirst()) {
                    do {
                        MainFragment2.formulaCategories.add(cursor.getString(0)); // pulls the first column out
                    } while (cursor.moveToNext());
                }
                cursor.close();

                // add headers to the selection array
                MainFragment2.formulaCategories.add(0, "<Select from Formula categories>");
                MainFragment2.formulaCategories.add(1, String.format(Locale.getDefault(), "%d Random Formulas", quizQueries.getRandomQuizCount()));

				/* add favorite category */
                numRecs = AppSettings.countFavorites(quizQueries.getFormulaFavorites());
                if (numRecs > 0) {
                    String favoriteText = Integer.toString(numRecs) + " Favorite Formulas";
                    MainFragment2.formulaCategories.add(2, favoriteText);
                }

                // The pulse list gets only a header and a "Random Pulses" row without a count, and
                // no favorites row, so its real categories always start at index 2.
                MainFragment2.cachedUserPath = PulseDiagRepository.buildCategoriesQuery();
                problemQuery = MainFragment2.cachedUserPath;
                cursor = (SQLiteCursor) database.rawQuery(MainFragment2.cachedUserPath, null);
                MainFragment2.pulseCategories.clear();
                if (cursor.moveToFirst()) {
                    do {
                        MainFragment2.pulseCategories.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                MainFragment2.pulseCategories.add(0, "<Select from Pulse categories>");
                MainFragment2.pulseCategories.add(1, "Random Pulses");

                // Unlike the other queries, the tongue categories are read from column 1 of the
                // result, not column 0. The list then gets a header and a countless "Random
                // Tongue" row.
                String typeQuery = TongueQueries.mainTypeGroupQuery();
                MainFragment2.tongueCategoryQuery = typeQuery;
                problemQuery = MainFragment2.tongueCategoryQuery;
                cursor = (SQLiteCursor) database.rawQuery(typeQuery, null);
                MainFragment2.tongueCategories.clear();
                if (cursor.moveToFirst()) {
                    do {
                        MainFragment2.tongueCategories.add(cursor.getString(1));
                    } while (cursor.moveToNext());
                }
                cursor.close();

                MainFragment2.tongueCategories.add(0, "<Select from Tongue category>");
                MainFragment2.tongueCategories.add(1, "Random Tongue");

                // placeholder entries for each quiz area
                MainFragment2.auricularQuizTitles.clear();
                // Each area's title list restarts with a single placeholder at index 0, the row
                // the spinner shows first and the reason hasSelection needs a position above 0.
                // Only the title lists are reset here; the select, where, question and field lists
                // are cleared only in onDestroy and otherwise keep their entries while the parser
                // appends more.
                MainFragment2.auricularQuizTitles.add("<Open for Auricular Quizzes>");
                MainFragment2.diagnosisQuizTitles.clear();
                MainFragment2.diagnosisQuizTitles.add("<Open for Diagnosis Quizzes>");
                MainFragment2.herbQuizTitles.clear();
                MainFragment2.herbQuizTitles.add("<Open for Herb Quizzes>");
                MainFragment2.formulaQuizTitles.clear();
                MainFragment2.formulaQuizTitles.add("<Open for Formula Quizzes>");
                MainFragment2.pointQuizTitles.clear();
                MainFragment2.pointQuizTitles.add("<Open for Point Quizzes>");
                MainFragment2.pulseQuizTitles.clear();
                MainFragment2.pulseQuizTitles.add("<Open for Pulse Quizzes>");
                MainFragment2.tongueQuizTitles.clear();
                MainFragment2.tongueQuizTitles.add("<Open for Tongue Quizzes>");
                MainFragment2.studyHallQuizTitles.clear();
                MainFragment2.studyHallQuizTitles.add("<Open for Study Hall Quizzes>");

                // Runs after the title lists are reset, because it appends the XML titles after
                // each placeholder. An XML or IO failure is caught below, while a
                // NumberFormatException from a non-numeric field value is not among the caught
                // types and leaves this method.
                loadQuizDefinitions(getActivity());
        } catch (SQLException se) {
            // A SQL failure is only logged. The lists filled before the failing query keep their
            // new contents and the later ones keep their old contents.
            DatabaseHelper.logSqlException(se);
        } catch (XmlPullParserException xppe) {
            Log.e("SQT:load_details()", "XPPE: " + xppe.getLocalizedMessage());
        } catch (IOException ioe) {
            Log.e("SQT:load_details()", "IOE: " + ioe.getLocalizedMessage());
        } catch (NullPointerException npe) {
            // The last query text goes to Crashlytics as a custom key before the exception is
            // logged, so the report shows which statement was being built or run.
            Crashlytics.getInstance().core.setString("myVariable", problemQuery);
            Crashlytics.getInstance().core.logException(npe);
            Log.d ("NullPointException--->",  npe.getMessage());

            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.null_exception_on_loadquiz));
            // The dialog cannot be cancelled, so OK, bound to FinishActivityDialogListener, is the
            // only way out of this error state.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishActivityDialogListener(this));
            alertDialog.show();
        } finally {
            // Catches the case where an exception left a cursor open mid-loop; on the normal path
            // every cursor is already closed and this does nothing.
            if( cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
    }
    /**
     * Walks the compiled quizes XML as a flat event stream and keys its actions on element depth
     * alone. Text under a "string" element at depth 5 starts a new area; text under a "string"
     * element at depth 7 is the next field of the current quiz. Both are routed by areaIndex into
     * one of eight parallel list sets on MainFragment2. depthLevel and tagName keep the values
     * from the most recent start tag until the next one.
     */
    private void loadQuizDefinitions(Activity activity) throws IOException, XmlPullParserException {
        int areaIndex = -1;
        int fieldIndex = 0;
        int depthLevel = 0;
        String tagName = "";
        String curAreaName = "";
        // The parser is closed in the finally block even when a parse or number error propagates.
        XmlResourceParser parser = activity.getResources().getXml(R.xml.quizes);
        try {

        // The first next() moves the parser off its initial START_DOCUMENT position before the
        // loop reads the event type.
        parser.next();
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
                if (AppUtils.verboseLogging) {
                    Log.i("SQT", "START_DOCUMENT");
                }
            } else if (eventType == XmlPullParser.START_TAG) {
                // Only start tags update depthLevel and tagName; end tags leave them as they were,
                // so any text that follows an end tag is judged by the last start tag.
                depthLevel = parser.getDepth();
                tagName = parser.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                if (AppUtils.verboseLogging) {
                    Log.i("SQT", "END_TAG");
                }
            } else if (eventType == XmlPullParser.TEXT) {
                // Only depths 5 and 7 are used; text at any other depth is skipped by the default
                // branch.
                switch (depthLevel) {
                    case 5:
                        // area name
                        if (tagName.compareToIgnoreCase("string") == 0) {
                            // areaIndex starts at -1, so the first area string becomes area 0
                            // (auricular) and the eighth becomes 7 (study hall), matching the
                            // numbers the load*Spinner methods assign. Strings for a ninth or
                            // later area raise areaIndex past 7 and their fields match no case.
                            areaIndex++;
                            if (AppUtils.verboseLogging) {
                                Log.i("Area: ", parser.getText());
                            }
                            curAreaName = parser.getText();
                            fieldIndex = 0;
                        }
                        break;
                    // Each quiz has eight string fields in fixed order: 0 title, 1 select, 2
                    // where, 3 random where, 4 favorite where, 5 question, 6 field, 7 aux field.
                    // fieldIndex selects the list and is reset to 0 at each new area.
                    case 7:
                        // quiz definition fields, in order: title, select, where, random where,
                        // favorite where, question, field, aux field
                        if (tagName.compareToIgnoreCase("string") == 0) {
                            // The parallel lists line up by position: the k-th quiz of an area
                            // adds one entry to each of that area's eight lists, and its title
                            // lands at index k in the title list because of the placeholder at
                            // index 0.
                            switch (fieldIndex) {
                                case 0:
                                    if (AppUtils.verboseLogging) {
                                        Log.i("Title: ", curAreaName + ": " + parser.getText());
                                    }
                                    switch (areaIndex) {
                                        case 0:
                                            MainFragment2.auricularQuizTitles.add(parser.getText());
                                            break;
                                        case 1:
                                            MainFragment2.diagnosisQuizTitles.add(parser.getText());
                                            break;
                                        case 2:
                                            MainFragment2.herbQuizTitles.add(parser.getText());
                                            break;
                                        case 3:
                                            MainFragment2.formulaQuizTitles.add(parser.getText());
                                            break;
                                        case 4:
                                            MainFragment2.pointQuizTitles.add(parser.getText());
                                            break;
                                        case 5:
                                            MainFragment2.pulseQuizTitles.add(parser.getText());
                                            break;
                                        case 6:
                                            MainFragment2.tongueQuizTitles.add(parser.getText());
                                            break;
                                        case 7:
                                            MainFragment2.studyHallQuizTitles.add(parser.getText());
                                            break;
                                    }
                                    break;
                                case 1:
                                    // Field text is rewritten before storing: every literal ".id"
                                    // becomes "._id" and every "#" becomes a single quote. "SELECT
                                    // t.id FROM t WHERE n=#x#" is stored as "SELECT t._id FROM t
                                    // WHERE n='x'".
                                    String whereCatList = parser.getText().replace(".id", "._id").replaceAll("#", "'");
                                    if (AppUtils.verboseLogging) {
                                        Log.i("Select: ", curAreaName + ": " + whereCatList);
                                    }
                                    switch (areaIndex) {
                                        case 0:
                                            MainFragment2.auricularQuizSelects.add(whereCatList);
                                            break;
                                        case 1:
                                            MainFragment2.diagnosisQuizSelects.add(whereCatList);
                                            break;
                                        case 2:
                                            MainFragment2.herbQuizSelects.add(whereCatList);
                                            break;
                                        case 3:
                                            MainFragment2.formulaQuizSelects.add(whereCatList);
                                            break;
                                        case 4:
                                            MainFragment2.pointQuizSelects.add(whereCatList);
                                            break;
                                        case 5:
                                            MainFragment2.pulseQuizSelects.add(whereCatList);
                                            break;
                                        case 6:
                                            MainFragment2.tongueQuizSelects.add(whereCatList);
                                            break;
                                        case 7:
                                            MainFragment2.studyHallQuizSelects.add(whereCatList);
                                            break;
                                    }
                                    break;
                                case 2:
                                    String whereItemList = parser.getText().replace(".id", "._id").replaceAll("#", "'");
                                    if (AppUtils.verboseLogging) {
                                        Log.i("Where: ", curAreaName + ": " + whereItemList);
                                    }
                                    switch (areaIndex) {
                                        case 0:
                                            MainFragment2.auricularQuizWheres.add(whereItemList);
                                            break;
                                        case 1:
                                            MainFragment2.diagnosisQuizWheres.add(whereItemList);
                                            break;
                                        case 2:
                                            MainFragment2.herbQuizWheres.add(whereItemList);
                                            break;
                                        case 3:
                                            MainFragment2.formulaQuizWheres.add(whereItemList);
                                            break;
                                        case 4:
                                            MainFragment2.pointQuizWheres.add(whereItemList);
                                            break;
                                        case 5:
                                            MainFragment2.pulseQuizWheres.add(whereItemList);
                                            break;
                                        case 6:
                                            MainFragment2.tongueQuizWheres.add(whereItemList);
                                            break;
                                        case 7:
                                            MainFragment2.studyHallQuizWheres.add(whereItemList);
                                            break;
                                    }
                                    break;
                                case 3:
                                    String randomList = parser.getText().replace(".id", "._id").replaceAll("#", "'");
                                    if (AppUtils.verboseLogging) {
                                        Log.i("Random Where: ", curAreaName + ": " + randomList);
                                    }
                                    switch (areaIndex) {
                                        case 0:
                                            MainFragment2.auricularQuizRandomWheres.add(randomList);
                                            break;
                                        case 1:
                                            MainFragment2.diagnosisQuizRandomWheres.add(randomList);
                                            break;
                                        case 2:
                                            MainFragment2.herbQuizRandomWheres.add(randomList);
                                            break;
                                        case 3:
                                            MainFragment2.formulaQuizRandomWheres.add(randomList);
                                            break;
                                        case 4:
                                            MainFragment2.pointQuizRandomWheres.add(randomList);
                                            break;
                                        case 5:
                                            MainFragment2.pulseQuizRandomWheres.add(randomList);
                                            break;
                                        case 6:
                                            MainFragment2.tongueQuizRandomWheres.add(randomList);
                                            break;
                                        case 7:
                                            MainFragment2.studyHallQuizRandomWheres.add(randomList);
                                            break;
                                    }
                                    break;
                                case 4:
                                    if (AppUtils.verboseLogging) {
                                        // The favorite where gets only the ".id" to "._id"
                                        // rewrite; unlike fields 1 to 3, any "#" in it is stored
                                        // unchanged.
                                        Log.i("Favorite Where: ", curAreaName + ": " + parser.getText().replace(".id", "._id"));
                                    }
                                    switch (areaIndex) {
                                        case 0:
                                            MainFragment2.auricularQuizFavoriteWheres.add(parser.getText().replace(".id", "._id"));
                                            break;
                                        case 1:
                                            MainFragment2.diagnosisQuizFavoriteWheres.add(parser.getText().replace(".id", "._id"));
                                            break;
                                        case 2:
                                            MainFragment2.herbQuizFavoriteWheres.add(parser.getText().replace(".id", "._id"));
                                            break;
                                        case 3:
                                            MainFragment2.formulaQuizFavoriteWheres.add(parser.getText().replace(".id", "._id"));
                                            break;
                                        case 4:
                                            MainFragment2.pointQuizFavoriteWheres.add(parser.getText().replace(".id", "._id"));
                                            break;
                                        case 5:
                                            MainFragment2.pulseQuizFavoriteWheres.add(parser.getText().replace(".id", "._id"));
                                            break;
                                        case 6:
                                            MainFragment2.tongueQuizFavoriteWheres.add(parser.getText().replace(".id", "._id"));
                                            break;
                                        case 7:
                                            MainFragment2.studyHallQuizFavoriteWheres.add(parser.getText().replace(".id", "._id"));
                                            break;
                                    }
                                    break;
                                case 5:
                                    if (AppUtils.verboseLogging) {
                                        Log.i("Question: ", curAreaName + ": " + parser.getText());
                                    }
                                    switch (areaIndex) {
                                        case 0:
                                            MainFragment2.auricularQuizQuestions.add(parser.getText());
                                            break;
                                        case 1:
                                            MainFragment2.diagnosisQuizQuestions.add(parser.getText());
                                            break;
                                        case 2:
                                            MainFragment2.herbQuizQuestions.add(parser.getText());
                                            break;
                                        case 3:
                                            MainFragment2.formulaQuizQuestions.add(parser.getText());
                                            break;
                                        case 4:
                                            MainFragment2.pointQuizQuestions.add(parser.getText());
                                            break;
                                        case 5:
                                            MainFragment2.pulseQuizQuestions.add(parser.getText());
                                            break;
                                        case 6:
                                            MainFragment2.tongueQuizQuestions.add(parser.getText());
                                            break;
                                        case 7:
                                            MainFragment2.studyHallQuizQuestions.add(parser.getText());
                                            break;
                                    }
                                    break;
                                case 6:
                                    if (AppUtils.verboseLogging) {
                                        Log.i("Field: ", curAreaName + ": " + parser.getText());
                                    }
                                    switch (areaIndex) {
                                        case 0:
                                            // Fields 6 and 7 are stored as Integers.
                                            // Integer.parseInt throws NumberFormatException on
                                            // text that is not a plain integer, which ends the
                                            // parse and leaves this area's lists with uneven
                                            // lengths.
                                            MainFragment2.auricularQuizFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 1:
                                            MainFragment2.diagnosisQuizFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 2:
                                            MainFragment2.herbQuizFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 3:
                                            MainFragment2.formulaQuizFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 4:
                                            MainFragment2.pointQuizFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 5:
                                            MainFragment2.pulseQuizFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 6:
                                            MainFragment2.tongueQuizFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 7:
                                            MainFragment2.studyHallQuizFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                    }
                                    break;
                                case 7:
                                    if (AppUtils.verboseLogging) {
                                        Log.i("AuxField: ", curAreaName + ": " + parser.getText());
                                    }
                                    switch (areaIndex) {
                                        case 0:
                                            MainFragment2.auricularQuizAuxFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 1:
                                            MainFragment2.diagnosisQuizAuxFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 2:
                                            MainFragment2.herbQuizAuxFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 3:
                                            MainFragment2.formulaQuizAuxFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 4:
                                            MainFragment2.pointQuizAuxFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 5:
                                            MainFragment2.pulseQuizAuxFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 6:
                                            MainFragment2.tongueQuizAuxFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                        case 7:
                                            MainFragment2.studyHallQuizAuxFields.add(Integer.parseInt(parser.getText()));
                                            break;
                                    }
                                    // Set to -1 so the fieldIndex++ below brings it back to 0, and
                                    // the next string at depth 7 starts the next quiz's title. A
                                    // quiz with fewer than eight strings would shift all later
                                    // fields into the wrong lists.
                                    fieldIndex = -1;
                                    break;
                            }
                            // Runs after every depth-7 string, including the aux field, so the
                            // cycle is 0, 1, ..., 7, 0.
                            fieldIndex++;
                        }
                        break;
                    default:
                        break;
                }
            }
            eventType = parser.next();
        }
        } finally {
            // Closing an XmlResourceParser releases the compiled resource it reads from.
            parser.close();
        }
    }
    /**
     * Called when a checkbox is turned off or a purchase check fails. Setting area to -1 makes
     * onItemSelected ignore the placeholder selection below, and categoryId goes back to 0.
     */
    private void resetSpinner () {
        MainFragment2.area = -1;
        MainFragment2.categoryId = 0;
        SimpleTextAdapter adapter = new SimpleTextAdapter<String>(getActivity(),
                R.layout.spinner_item, itemTextStyle, new String[]{"Select Quiz Area from above..."});
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quizTypeSpinner.setAdapter(adapter);
        quizTypeSpinner.setSelection(0);
    }
    /**
     * With buttonStatus false the spinner goes back to the placeholder and the area is cleared.
     * With true, area 0 is set and the auricular titles, placeholder first, are shown. The same
     * pattern, with area numbers 1 to 7, is used by the load methods below.
     */
    protected void loadAuricularSpinner(boolean buttonStatus ) {
        if (!buttonStatus) {
            resetSpinner ();
            return;
        }
        // Area 0 is also the auricular case in resetSelection, refreshCheckboxStates,
        // onItemSelected and the XML area order, so these numbers must change together.
        MainFragment2.area = 0;
        MainFragment2.categoryId = 0; // all questions pointer

        quizTypeSpinner.setPrompt("Select from the following Auricular quizzes.");
        // Re-registering the listener each time ensures selections from this adapter reach
        // onItemSelected even if another listener was set in between.
        quizTypeSpinner.setOnItemSelectedListener(this);

        SimpleTextAdapter adapter = new SimpleTextAdapter<String>(getActivity(),
                R.layout.spinner_item, itemTextStyle, MainFragment2.auricularQuizTitles);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quizTypeSpinner.setAdapter(adapter);
    }

    protected void loadDiagnosisSpinner(boolean buttonStatus ) {
        if (!buttonStatus) {
            resetSpinner ();
            return;
        }
        MainFragment2.area = 1;
        MainFragment2.categoryId = 0; // all questions pointer

        quizTypeSpinner.setPrompt("Select from the following Diagnosis quizzes.");
        quizTypeSpinner.setOnItemSelectedListener(this);

        SimpleTextAdapter adapter = new SimpleTextAdapter<String>(getActivity(),
                R.layout.spinner_item, itemTextStyle, MainFragment2.diagnosisQuizTitles);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quizTypeSpinner.setAdapter(adapter);
    }
    protected void loadHerbSpinner(boolean buttonStatus ) {
        if (!buttonStatus) {
            resetSpinner ();
            return;
        }

        MainFragment2.area = 2;
        MainFragment2.categoryId = 0; // all questions pointer
        quizTypeSpinner.setPrompt("Select from the following Herbs quizzes.");
        quizTypeSpinner.setOnItemSelectedListener(this);

        SimpleTextAdapter adapter = new SimpleTextAdapter<String>(getActivity(),
                R.layout.spinner_item, itemTextStyle, MainFragment2.herbQuizTitles);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quizTypeSpinner.setAdapter(adapter);
    }
    protected void loadFormulaSpinner(boolean buttonStatus ) {
        if (!buttonStatus) {
            resetSpinner();
            return;
        }

        MainFragment2.area = 3;
        MainFragment2.categoryId = 0; // all questions pointer
        quizTypeSpinner.setPrompt("Select from the following Formulas quizzes.");
        quizTypeSpinner.setOnItemSelectedListener(this);

        SimpleTextAdapter adapter = new SimpleTextAdapter<>(getActivity(),
                R.layout.spinner_item, itemTextStyle, MainFragment2.formulaQuizTitles);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quizTypeSpinner.setAdapter(adapter);
    }

    protected void loadPointSpinner(boolean buttonStatus ) {
        if (!buttonStatus) {
            resetSpinner();
            return;
        }

        MainFragment2.area = 4;
        MainFragment2.categoryId = 0; // all questions pointer
        quizTypeSpinner.setPrompt("Select from the following Points quizzes.");
        quizTypeSpinner.setOnItemSelectedListener(this);

        SimpleTextAdapter adapter = new SimpleTextAdapter<>( getActivity(),
                R.layout.spinner_item, itemTextStyle, MainFragment2.pointQuizTitles);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quizTypeSpinner.setAdapter(adapter);
    }

    protected void loadPulseSpinner(boolean buttonStatus ) {
        if (!buttonStatus) {
            resetSpinner();
            return;
        }
        MainFragment2.area = 5;
        MainFragment2.categoryId = 0; // all questions pointer

        quizTypeSpinner.setPrompt("Select from the following Pulse quizzes.");
        quizTypeSpinner.setOnItemSelectedListener(this);

        SimpleTextAdapter adapter = new SimpleTextAdapter<>(getActivity(),
                R.layout.spinner_item, itemTextStyle, MainFragment2.pulseQuizTitles);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quizTypeSpinner.setAdapter(adapter);
    }

    /**
     * The purchase check runs before buttonStatus is looked at, so without the purchase even a tap
     * that unchecks shows the dialog. The checkbox is also disabled and unchecked, so it cannot be
     * tapped again until the fragment's view is rebuilt.
     */
    protected void loadTongueSpinner(boolean buttonStatus  ) {
        // Tongue quizzes require the tongue diagnosis purchase
        if ( !MainFragment2.tonguePurchased ) {
            tongueButton.setEnabled( false );
            tongueButton.setChecked( false );
            resetSpinner();

            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.tonguediag_not_purchased));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new AreaNoOpDialogListener(this));
            alertDialog.show();
            return;
        }

        if (!buttonStatus) {
            resetSpinner();
            return;
        }
        MainFragment2.area = 6;
        MainFragment2.categoryId = 0; // all questions pointer

        quizTypeSpinner.setPrompt("Select from the following Tongue quizzes.");
        quizTypeSpinner.setOnItemSelectedListener(this);

        SimpleTextAdapter adapter = new SimpleTextAdapter<>(getActivity(),
                R.layout.spinner_item, itemTextStyle, MainFragment2.tongueQuizTitles);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quizTypeSpinner.setAdapter(adapter);
    }

    protected void loadStudyHallSpinner(boolean buttonStatus  ) {
        // Study Hall quizzes require the Study Hall purchase
        if (!MainFragment2.hasUserData && !MainFragment2.hasPointsData) {
            // Either hasUserData or hasPointsData is enough to open Study Hall. Unlike the tongue
            // case, the checkbox is only unchecked, not disabled, so each later tap shows the
            // dialog again.
            studyHallButton.setChecked( false );
            resetSpinner();

            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.studyhall_not_purchased));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new AreaNoOpDialogListener2(this));
            alertDialog.show();
            return;
        }

        if (!buttonStatus) {
            resetSpinner();
            return;
        }

        MainFragment2.area = 7;
        MainFragment2.categoryId = 0; // all questions pointer

        quizTypeSpinner.setPrompt("Select from the following Study Hall quizzes.");
        quizTypeSpinner.setOnItemSelectedListener(this);

        final SimpleTextAdapter adapter = new SimpleTextAdapter<>(getActivity(),
                R.layout.spinner_item, itemTextStyle, MainFragment2.studyHallQuizTitles);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        quizTypeSpinner.setAdapter(adapter);
    }
    /**
     * Uses the View selected state, separate from the checked state set elsewhere. All eight are
     * cleared first, so at most one is highlighted, and an area outside 0 to 7, such as -1, leaves
     * none highlighted.
     */
    private void refreshCheckboxStates() {
        auricularButton.setSelected(false);
        diagnosisButton.setSelected(false);
        herbsButton.setSelected(false);
        formulasButton.setSelected(false);
        pointsButton.setSelected(false);
        pulseButton.setSelected(false);
        tongueButton.setSelected(false);
        studyHallButton.setSelected(false);

        switch (MainFragment2.area) {
            case 0:
                auricularButton.setSelected(true);
                break;
            case 1:
                diagnosisButton.setSelected(true);
                break;
            case 2:
                herbsButton.setSelected(true);
                break;
            case 3:
                formulasButton.setSelected(true);
                break;
            case 4:
                pointsButton.setSelected(true);
                break;
            case 5:
                pulseButton.setSelected(true);
                break;
            case 6:
                tongueButton.setSelected(true);
                break;
            case 7:
                studyHallButton.setSelected(true);
                break;
        }
    }


    /**
     * Ignored while area is -1, the state after resetSpinner or resetSelection, so placeholder
     * adapters never write typeId or typeName. Otherwise it records the chosen quiz for the
     * current area.
     */
    @Override
    public void onItemSelected (AdapterView<?> parent, View v, int position, long id) {
        if (MainFragment2.area == -1) {
            return;
        }

        // The position indexes the area's title list directly, so position 0 is the placeholder
        // and position 3 is the third quiz read from the XML for that area.
        MainFragment2.typeId = position;
        hasSelection = (position > 0) ? true : false;

        if (MainFragment2.typeId < 0) {
            MainFragment2.typeId = 0;
        }
        // Sets lastTapIndex to 0, one of the values for which onResume clears the selection and
        // rebuilds the lists.
        MainFragment2.lastTapIndex = 0;

        // Only herbs and formulas adjust their category lists to the chosen title; the other areas
        // keep theirs as built in loadQuizCategories.
        switch (MainFragment2.area) {
            case 2:
                updateSubcategoryList (MainFragment2.herbQuizTitles.get(MainFragment2.typeId));
                break;
            case 3:
                updateSubcategoryList (MainFragment2.formulaQuizTitles.get(MainFragment2.typeId));
                break;
        }
        // AppUtils.quizAreaNames is indexed by area, so it must hold an entry for each of 0 to 7.
        Log.i ("SQT:onItemSelected()", "TcmAid.qyTestArea = " + Integer.toString(MainFragment2.area) + " - " + AppUtils.quizAreaNames[MainFragment2.area]);

        // categoryId is set to 0 for every area, so a new quiz choice always starts from the first
        // category entry.
        switch (MainFragment2.area) {
            case 0:
                MainFragment2.typeName = MainFragment2.auricularQuizTitles.get(MainFragment2.typeId);
                MainFragment2.categoryId = 0;
                break;

            case 1:
                MainFragment2.typeName = MainFragment2.diagnosisQuizTitles.get(MainFragment2.typeId);
                MainFragment2.categoryId = 0; // absolutely to question 1
                break;

            case 2:
                MainFragment2.typeName = MainFragment2.herbQuizTitles.get(MainFragment2.typeId);
                MainFragment2.categoryId = 0; // absolutely to question 1
                break;

            case 3:
                MainFragment2.typeName = MainFragment2.formulaQuizTitles.get(MainFragment2.typeId);
                MainFragment2.categoryId = 0; // absolutely to question 1
                break;

            case 4:
                MainFragment2.typeName = MainFragment2.pointQuizTitles.get(MainFragment2.typeId);
                MainFragment2.categoryId = 0; // absolutely to question 1
                break;

            case 5:
                MainFragment2.typeName = MainFragment2.pulseQuizTitles.get(MainFragment2.typeId);
                MainFragment2.categoryId = 0; // absolutely to question 1
                break;

            case 6:
                MainFragment2.typeName = MainFragment2.tongueQuizTitles.get(MainFragment2.typeId);
                MainFragment2.categoryId = 0; // absolutely to question 1
                break;
            case 7:
                MainFragment2.typeName = MainFragment2.studyHallQuizTitles.get(MainFragment2.typeId);
                MainFragment2.categoryId = 0; // absolutely to question 1
                break;
        }
        Log.i ("SQT:onItemSelected()", "TcmAid.qyTestType = " + AppUtils.quizAreaNames[MainFragment2.area].toLowerCase(Locale.getDefault()) + "TestArray[" + Integer.toString(MainFragment2.typeId) + "] - " + MainFragment2.typeName);
        Log.i ("SQT:onItemSelected()", "TcmAid.qyTabsFinished = " + Integer.toString(0));
    }
    /**
     * Changes the herb or formula category list to match the chosen title. A title equal to " by
     * Category" (leading space, any case) removes the random and favorite rows. A title starting
     * with "Category by " replaces the auricular, herb or formula list with just a header and a
     * random row. Any other title puts the random and favorite rows back if they are missing.
     */
    private void updateSubcategoryList (String purge) {
        if (purge.equalsIgnoreCase(" by Category")) {
            switch (MainFragment2.area) {
                case 2:
                    // The rows are removed only if index 1 still holds the random row in its
                    // current format, so a second call finds it gone and removes nothing. With
                    // favoriteNames [header, "20 Random Herbs", "3 Favorite Herbs", "Bitter"],
                    // index 2 goes first, then index 1, leaving [header, "Bitter"].
                    if (MainFragment2.favoriteNames.get(1).equalsIgnoreCase(String.format(Locale.getDefault(), "%d Random Herbs", quizQueries.getRandomQuizCount()))) {
                        // Index 2 is treated as the favorite row only when AppSettings currently
                        // reports favorites, matching the rule in loadQuizCategories that inserts
                        // it only for a count above 0.
                        boolean needsFavoris = (AppSettings.countFavorites(quizQueries.getHerbFavorites()) > 0) && MainFragment2.favoriteNames.size() >= 3;
                        if (needsFavoris) {
                            MainFragment2.favoriteNames.remove(2);
                        }
                        if (MainFragment2.favoriteNames.size() >= 2) {
                            MainFragment2.favoriteNames.remove(1);
                        }
                    }
                    break;
                case 3:
                    if ( MainFragment2.formulaCategories.get(1).equalsIgnoreCase(String.format(Locale.getDefault(), "%d Random Formulas", quizQueries.getRandomQuizCount()))) {
                        boolean needsFavoris = (AppSettings.countFavorites(quizQueries.getFormulaFavorites()) > 0) && MainFragment2.formulaCategories.size() >= 3;
                        if (needsFavoris) {
                            MainFragment2.formulaCategories.remove(2);
                        }
                        if (MainFragment2.formulaCategories.size() >= 2) {
                            MainFragment2.formulaCategories.remove(1);
                        }
                    }
                    break;
            }
        } else if (purge.indexOf("Category by ") == 0) {
            // The whole category list is discarded, so the queried names are gone until
            // loadQuizCategories runs again. The header text here differs from the one
            // loadQuizCategories uses.
            switch (MainFragment2.area) {
                case 0:
                    MainFragment2.auricularCategories.clear ();
                    MainFragment2.auricularCategories.add(0, "<Select from the following>");
                    MainFragment2.auricularCategories.add(1, String.format(Locale.getDefault(), "%d Random Auricular", quizQueries.getRandomQuizCount()));
                    break;
                case 2:
                    MainFragment2.favoriteNames.clear();
                    MainFragment2.favoriteNames.add(0, "<Select from the following>");
                    MainFragment2.favoriteNames.add(1, String.format(Locale.getDefault(), "%d Random Herbs", quizQueries.getRandomQuizCount()));
                    break;
                case 3:
                    MainFragment2.formulaCategories.clear();
                    MainFragment2.formulaCategories.add(0, "<Select from the following>");
                    MainFragment2.formulaCategories.add(1, String.format(Locale.getDefault(), "%d Random Formulas", quizQueries.getRandomQuizCount()));
                    break;
            }
        } else {
            switch (MainFragment2.area) {
                case 2:
                    // Re-adds the random row, and the favorite row when the count is above 0, only
                    // when index 1 is not already the random row, so repeated selections do not
                    // stack duplicates. Counts are read fresh, so the text reflects the current
                    // random count and favorites.
                    if ( !MainFragment2.favoriteNames.get(1).equalsIgnoreCase(String.format(Locale.getDefault(), "%d Random Herbs", quizQueries.getRandomQuizCount()))) {
                        MainFragment2.favoriteNames.add(1, String.format(Locale.getDefault(), "%d Random Herbs", quizQueries.getRandomQuizCount()));

                        // now include the # of favorites
                        int numRecs = AppSettings.countFavorites(quizQueries.getHerbFavorites());
                        if (numRecs > 0) {
                            String favoriteText = Integer.toString(numRecs) + " Favorite Herbs";
                            MainFragment2.favoriteNames.add(2, favoriteText);
                        }
                    }
                    break;
                case 3:
                    if ( !MainFragment2.formulaCategories.get(1).equalsIgnoreCase(String.format(Locale.getDefault(), "%d Random Formulas", quizQueries.getRandomQuizCount()))) {
                        MainFragment2.formulaCategories.add(1, String.format(Locale.getDefault(), "%d Random Formulas", quizQueries.getRandomQuizCount()));

                        // now include the # of favorites
                        int numRecs = AppSettings.countFavorites(quizQueries.getFormulaFavorites());
                        if (numRecs > 0) {
                            String favoriteText = Integer.toString(numRecs) + " Favorite Formulas";
                            MainFragment2.formulaCategories.add(2, favoriteText);
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Required by AdapterView.OnItemSelectedListener; clearing the spinner leaves the stored
     * selection unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * The close goes through the DatabaseManager singleton rather than this fragment's handle. An
     * SQLException is logged and the field is kept; any other exception clears the field; after a
     * successful close the field keeps the now-closed handle.
     */
    private void releaseDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase ();
        } catch (SQLException se) {
            DatabaseHelper.logSqlException(se);
        } catch (Exception e) {
            database = null;
        }
        // Both GC requests run on every release, after the close attempt, whatever its outcome.
        System.gc();
        Runtime.getRuntime().gc();
    }
    /**
     * On success, database and a new AppSettings bound to it are assigned together, so quizQueries
     * always refers to the latest handle. On SQLException neither field changes, which is why
     * ensureQuizQueries can detect a failed first open by quizQueries being null.
     */
    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            this.quizQueries = new AppSettings();
            quizQueries.setDatabase(database);
        } catch (SQLException se) {
            // The failure is shown in a dialog that cannot be cancelled and is also sent to
            // Crashlytics with the exception text and a reason key before the OK button is
            // attached.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
            Crashlytics.getInstance().core.setString("myVariable", se.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(se);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new AreaNoOpDialogListener3(this));
            alertDialog.show();
        }
    }
}
