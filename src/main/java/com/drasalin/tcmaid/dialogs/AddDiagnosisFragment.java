/*
 * Presents a form for entering a new user-defined diagnosis record and inserts it into the
 * userDB.zangfupathology table. onCreateView opens the shared database and loads settings, then
 * loadAll fills the points, pulse and formula option arrays from queries and binds the text fields
 * and three selector buttons. Tapping a selector records this instance in the static
 * activeFragment and shows MultiChoiceDialogFragment2, and applySelection writes a returned
 * selection into the matching button. Saving validates the name against prefixes for the current
 * MainFragment2.defaultSection, uniqueness and checkRecordReady before inserting, and pops this
 * fragment only when the insert succeeds. The database is closed in onPause and onDestroy and
 * reopened in onResume when it is no longer open.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import java.util.ArrayList;
import java.util.Locale;

public class AddDiagnosisFragment extends Fragment implements View.OnClickListener {
    /**
     * affirmative and negative serve as the true and false literals across the class; negative is
     * computed from affirmative when fields initialize, so it holds false.
     */
    boolean affirmative = true;
    boolean negative = !affirmative;
    /**
     * Current selections handed to each MultiChoiceDialogFragment2 in onClick, one list per
     * selector; onDestroy clears all three.
     */
    protected ArrayList<CharSequence> formulasSelected, pointsSelected, pulseSelected;
    /**
     * Static, so it refers to whichever instance last opened a selection dialog from onClick, even
     * after that instance is gone.
     */
    static AddDiagnosisFragment activeFragment;
    /**
     * backgroundCheck mirrors soft keyboard visibility through DiagnosisCallback; onClick hides
     * the keyboard only while it is true.
     */
    boolean isFilled, isDirty, backgroundCheck, keepOpen;
    boolean fromBackground;
    /**
     * Filled by loadOptionLists with one label per query row; an array stays null if an exception
     * is caught before its assignment.
     */
    CharSequence[] pulseOptions, pointsOptions, formulaOptions;
    ScrollView scrollView;
    /**
     * Set on the first home press so that later presses do not repeat the refresh flag, selection
     * pop and finish; it is never reset.
     */
    private boolean saving;
    /**
     * Set true in onActivityCreated and reset to false at the end of each onResume.
     */
    private boolean restoredFromExtras;
    /**
     * Registration returned by KeyboardVisibilityEvent in onCreateView; onDestroyView unregisters
     * it.
     */
    private Unregistrar keyboardUnregistrar;

    /**
     * Connection from the DatabaseManager singleton; onResume reopens it when it is null or
     * closed.
     */
    private SQLiteDatabase database;
    /**
     * Replaced with a fresh AppSettings on every openDatabase call and loaded from the database
     * just opened.
     */
    private AppSettings prefs;

    EditText pathologyInput, symptomsInput, tongueInput, txPrinciplesInput, notesInput;
    Button pointsButton, formulasButton, pulseButton;

    View rootView;

    /**
     * Every flag starts false except fromBackground, and the three selection lists start empty.
     */
    public AddDiagnosisFragment() {
        isFilled = isDirty = backgroundCheck = keepOpen = negative;
        fromBackground = affirmative;
        pulseSelected = new ArrayList<>();
        pointsSelected = new ArrayList<>();
        formulasSelected = new ArrayList<>();
        saving = false;
        restoredFromExtras = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must run before loadAll, because loadOptionLists and bindViews both read prefs and
        // database.
        openDatabase();

        // The orientation setting is applied only once MainFragment2 reports data ready; a setting
        // of 1 requests portrait, 9 requests reverse portrait, and any other value leaves the
        // requested orientation as it is.
        if (MainFragment2.isDataReady) {
            int orientationMode = AppUtils.getOrientationSetting(getActivity(), 1);
            if (orientationMode == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientationMode == 9) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }

        rootView = inflater.inflate(R.layout.diagnosis_detailed_add, container, false);
        scrollView = (ScrollView)rootView.findViewById(R.id.svDetail);
        scrollView.smoothScrollTo(0,0);
        // Keeps the soft keyboard hidden when the form first appears, even though text fields can
        // take focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Views must be bound here, before onActivityCreated, because restoreFields writes
        // straight into the fields.
        loadAll(true);

        // Keeps backgroundCheck in step with the keyboard so onClick can hide it before a dialog
        // opens.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new DiagnosisCallback(this));

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the save menu's items, not items added by the host activity
        // or earlier fragments.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save_menu, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home leaves without inserting anything, while menu_save runs the full validation and
        // insert path; other items fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: // Action bar home button
                if (!saving) {
                    saving = true;
                    InputMethodManager inputManager = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before finish so it does not linger over the next
                    // screen.
                    inputManager.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);

                    // Set pending refresh flag
                    MainFragment2.pendingRefresh = true;

                    navigateHome();
                    getActivity().finish();
                }
                return true;
            case R.id.menu_save:
                saveEntry();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Paired with cancelSplashTimer in onResume, so the timer runs only while this fragment is
        // paused.
        FragmentBaseClass.startSplashTimer();
        closeDatabase();
    }
    @Override
    public void onStop() {
        super.onStop();
        // getActivity or notesInput can be null at this point; the NullPointerException is logged
        // and the stop continues.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);
        } catch (NullPointerException e) {
            Log.e("onStop()", e.getLocalizedMessage());
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (FragmentBaseClass.timerActive) {
            // App came back from the background.
            Log.d ("ForeBackCheck","Returned from background");
        }
        // The database closed in onPause is reopened here when needed, and setHasOptionsMenu below
        // makes onCreateOptionsMenu install the save menu.
        FragmentBaseClass.cancelSplashTimer();
        if (database == null || !database.isOpen()) openDatabase();

        setHasOptionsMenu(true);

        if (getActivity().getIntent().getExtras() != null) {
            if (restoredFromExtras) {
            }
        }
        // Reset on every resume, so only the first resume after onActivityCreated sees it true.
        restoredFromExtras = negative;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The selection lists, the database and the views under ddaRV are released in this order;
        // an exception from view cleanup is printed and ignored.
        formulasSelected.clear();
        pointsSelected.clear();
        pulseSelected.clear();
        closeDatabase();

        try {
            AppUtils.cleanUpView(rootView.findViewById(R.id.ddaRV));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every field is written under an SIAddDiagnosis key that restoreFields reads back with
        // the same name; the pathology text is saved already capitalized by capitalizeWords.
        super.onSaveInstanceState(outState);

        if (outState != null) {
            outState.putString("SIAddDiagnosisPathology", TextHelper.capitalizeWords(pathologyInput.getText().toString()));
            outState.putString("SIAddDiagnosisIndications", symptomsInput.getText().toString() == null ?
                    "" : symptomsInput.getText().toString());
            outState.putString("SIAddDiagnosisTongue", tongueInput.getText().toString() == null ?
                    "" : tongueInput.getText().toString());
            outState.putString("SIAddDiagnosisTxPrinciples", txPrinciplesInput.getText().toString() == null ?
                    "" : txPrinciplesInput.getText().toString());
            outState.putString("SIAddDiagnosisPulse", pulseButton.getText().toString() == null ?
                    "" : pulseButton.getText().toString());
            outState.putString("SIAddDiagnosisPoints", pointsButton.getText().toString() == null ?
                    "" : pointsButton.getText().toString());
            outState.putString("SIAddDiagnosisFormulas", formulasButton.getText().toString() == null ?
                    "" : formulasButton.getText().toString());
            // Section 4 is saved as path type 0, as in insertDiagnosis, so after a restore
            // defaultSection reads 0 where it was 4.
            outState.putInt("SIAddDiagnosisPathType", MainFragment2.defaultSection == 4 ? 0 : MainFragment2.defaultSection);
            outState.putString("SIAddDiagnosisNotes", notesInput.getText().toString() != null ? notesInput.getText().toString() : "");
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so the fields bound by loadAll exist when
        // restoreFields sets them.
        super.onActivityCreated(savedInstanceState);

        restoredFromExtras = affirmative;

        // Selection state for section 4 is read even when there is no saved bundle.
        AppUtils.readSelectionState(savedInstanceState, 4);

        if (savedInstanceState != null) {
            restoreFields(savedInstanceState);
        }
    }
    /**
     * Only the visible texts and defaultSection come back; the button texts are restored directly,
     * while the three selection lists keep whatever they held.
     */
    private void restoreFields(Bundle savedInstanceState) {
        AppUtils.readSelectionState(savedInstanceState, 4);
        pathologyInput.setText(savedInstanceState.getString("SIAddDiagnosisPathology"));
        symptomsInput.setText(savedInstanceState.getString("SIAddDiagnosisIndications"));
        tongueInput.setText(savedInstanceState.getString("SIAddDiagnosisTongue"));
        txPrinciplesInput.setText(savedInstanceState.getString("SIAddDiagnosisTxPrinciples"));
        pulseButton.setText(savedInstanceState.getString("SIAddDiagnosisPulse"));
        pointsButton.setText(savedInstanceState.getString("SIAddDiagnosisPoints"));
        formulasButton.setText(savedInstanceState.getString("SIAddDiagnosisFormulas"));
        // This writes the shared MainFragment2.defaultSection, which decides both the path type
        // stored and which name prefixes insertDiagnosis requires.
        MainFragment2.defaultSection = savedInstanceState.getInt("SIAddDiagnosisPathType");
        notesInput.setText(savedInstanceState.getString("SIAddDiagnosisNotes"));
    }

    /**
     * Save the 'my diagnosis' entry
     */
    protected void saveEntry() {
        // Hide the keyboard before saving.
        InputMethodManager manager = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // insertDiagnosis returns true only after a successful insert; on false it has already
        // shown a dialog, except when the insert throws a SQLException, which is only logged, and
        // the form stays open.
        manager.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);

        // Save pattern
        boolean patternExists = insertDiagnosis();

        if (patternExists) {
            // Set pending refresh flag
            MainFragment2.pendingRefresh = true;

            // Section 4 matches the index passed to readSelectionState in onActivityCreated and in
            // navigateHome.
            SelectionStackHelper.popSelectionArguments(4);

            // The fragment is removed and the back stack popped only when base_layout holds a
            // fragment; otherwise the refresh flag is set but the screen stays.
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                getFragmentManager().beginTransaction().
                        remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        }
    }
    /**
     * Builds every column first, then runs the checks in order: section prefix, name uniqueness,
     * checkRecordReady, and finally the insert; each failed check shows an Attention dialog and
     * returns false.
     */
    private boolean insertDiagnosis() {
        boolean doTheInsert = true;
        ContentValues newDiagnosis = new ContentValues();
        String strInsertReady;

        // Set the id for the diagnosis
        int lastID = DatabaseHelper.queryIntOrNegative(ZangfuPathologyQueries.getMaxUserId(), database);
        lastID++;
        if (lastID <= 1000) lastID = 1001;
        newDiagnosis.put("_id", Integer.toString(lastID));

        // Capitalize the words
        newDiagnosis.put("pathology", TextHelper.capitalizeWords(pathologyInput.getText().toString()));
        newDiagnosis.put("symptoms", symptomsInput.getText().toString() == null ? "" : symptomsInput.getText().toString());
        newDiagnosis.put("tongue", tongueInput.getText().toString() == null ? "" : tongueInput.getText().toString());
        newDiagnosis.put("txPrinciples", txPrinciplesInput.getText().toString() == null ? "" : txPrinciplesInput.getText().toString());
        String stringValue = pointsButton.getText().toString();
        // A button still showing its prompt text, compared ignoring case, is stored as empty, so
        // an untouched selector saves nothing.
        newDiagnosis.put("points", (stringValue == null || stringValue.equalsIgnoreCase(getString(R.string.pointsSelectPrompt))) ? "" : stringValue);
        stringValue = formulasButton.getText().toString();
        newDiagnosis.put("formula", (stringValue == null || stringValue.equalsIgnoreCase(getString(R.string.formulasSelectPrompt))) ? "" : stringValue);
        stringValue = pulseButton.getText().toString();
        newDiagnosis.put("pulse", (stringValue == null || stringValue.equalsIgnoreCase(getString(R.string.pulseSelectPrompt))) ? "" : stringValue);
        // These three classification columns are always saved empty from this form.
        newDiagnosis.put("interior_exterior", "");
        newDiagnosis.put("hot_cold", "");
        newDiagnosis.put("xu_shi", "");
        // Section 4 (favorites) is stored as path type 0
        int selectedPathType;
        // Example: with defaultSection 4 the record is stored and checked for uniqueness with path
        // type 0; any other section is used as is.
        selectedPathType = (MainFragment2.defaultSection == 4) ? 0 : MainFragment2.defaultSection;
        newDiagnosis.put("pathtype", Integer.toString(selectedPathType));
        newDiagnosis.put("notes", notesInput.getText().toString() != null ? notesInput.getText().toString() : "");
        // Make sure disease pattern prefix is the name of the list
        String pathName = pathologyInput.getText().toString().trim();
        // Diagnosis pathology
        if (MainFragment2.defaultSection == 1) {
            // indexOf != 0 means the name does not start with that prefix: "Qi Level - Heat"
            // passes, "Heat at Qi Level - " fails; matching is case-sensitive.
            if (pathName.indexOf("Defensive Qi Level - ") != 0 && pathName.indexOf("Qi Level - ") != 0 &&
                    pathName.indexOf("Nutritive Qi Level - ") != 0 && pathName.indexOf("Blood Level - ") != 0) {
                String strMessage = "The 'Pathology' field must begin with \"Defensive Qi Level - \" or\n" +
                        "\"Qi Level - \" or\n" + "\"Nutritive Qi Level - \" or\n" + "\"Blood Level - \". Please correct!";
                MessageDialog.newInstance("Attention", strMessage)
                        .show(getActivity().getSupportFragmentManager(), "dialog");
                return negative;
            }
        } else if (MainFragment2.defaultSection == 3) {
            // Sections other than 1 and 3, including 4, skip prefix checks entirely.
            if (pathName.indexOf("Dampness - ") != 0 && pathName.indexOf("Heat - ") != 0 &&
                    pathName.indexOf("Lesser Yang Pattern ") != 0 && pathName.indexOf("Phlegm - ") != 0) {
                String strMessage = "The 'Pathology' field must begin with \"Dampness - \" or\n" +
                        "\"Heat - \" or\n" + "\"Lesser Yang Pattern \" or\n" + "\"Phlegm - \". Please correct!";
                MessageDialog.newInstance("Attention", strMessage)
                        .show(getActivity().getSupportFragmentManager(), "dialog");
                return negative;
            }
        }
        // Check if the disease pattern name (pathName) is NOT available
        if (!ZangfuPathologyQueries.isPathologyAvailable(pathName, selectedPathType, database)) {
            String strMessage = String.format(Locale.getDefault(),
                    "'%s' is already being used. Please enter a unique name.", pathName);
            MessageDialog.newInstance("Attention", strMessage)
                    .show(getActivity().getSupportFragmentManager(), "dialog");
            return negative;
        }
        // Check the formatting for the new record before saving
        strInsertReady = ZangfuPathologyQueries.checkRecordReady(prefs.getValidationMode(), newDiagnosis);
        if (strInsertReady.length() > 0) {
            String strMessage = String.format(Locale.getDefault(),
                    "%s Please correct before saving.", strInsertReady);
            MessageDialog.newInstance("Attention", strMessage)
                    .show(getActivity().getSupportFragmentManager(), "dialog");
            doTheInsert = negative;
        } else {
            // All good. Insert the record
            try {
                // A SQLException here is logged and doTheInsert becomes false, so saveEntry keeps
                // the form open.
                database.insertOrThrow("userDB.zangfupathology", null, newDiagnosis);
            } catch (SQLException se) {
                DatabaseHelper.logSqlException(se);
                doTheInsert = negative;
            }
        }

        return doTheInsert;
    }
    private void loadAll(boolean isActive) {
        // When false, the option arrays keep their earlier contents and only the views are
        // rebound.
        if (isActive) {
            loadOptionLists();
        }
        bindViews();
    }
    /**
     * Runs three queries one after another through one cursor variable, closing it after each; the
     * finally block closes a cursor an exception left open, and strSQL always holds the last query
     * tried for the crash report.
     */
    private void loadOptionLists() {
        SQLiteCursor cursor = null;
        String sortBy, strSQL = "";

        try {
            try {
                // Build the points query with the filter off, then restore it
                boolean originalPointsFilter = prefs.isPointsFilterEnabled();
                prefs.setPointsFilterEnabled(negative, database);
                String pointsSQL = PointQueries.buildPointsQuery(database, prefs);
                prefs.setPointsFilterEnabled(originalPointsFilter, database);
                strSQL = pointsSQL;
                cursor = (SQLiteCursor) database.rawQuery(strSQL, null);
                // The array is sized from the row count and filled in row order; a row of "ABC",
                // 7, "Name" becomes "ABC7 - Name", the form that applySelection later cuts at " -
                // ".
                pointsOptions = new String[cursor.getCount()];
                int i = 0;
                if (cursor.moveToFirst()) {
                    do {
                        // Point name mode 2 takes the name from column 4; every other mode takes
                        // it from column 3.
                        if (prefs.getPointNameMode() == 2) {
                            pointsOptions[i++] = String.format(Locale.US,
                                    "%s%d - %s", cursor.getString(1), cursor.getInt(2),
                                    cursor.getString(4));
                        } else {
                            pointsOptions[i++] = String.format(Locale.US,
                                    "%s%d - %s", cursor.getString(1), cursor.getInt(2),
                                    cursor.getString(3));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Populate the pulse options
                int gender = prefs.usePulseGender() ? 1 : 0;
                int bodyParts = prefs.getPulseDisplayMode();
                strSQL = PulseDiagRepository.buildBoardQuery(gender, bodyParts);
                cursor = (SQLiteCursor) database.rawQuery(strSQL, null);
                pulseOptions = new String[cursor.getCount()];
                i = 0;
                if (cursor.moveToFirst()) {
                    do {
                        pulseOptions[i++] = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Populate the formulas
                int sortType = prefs.getFormulaSortType();
                // Sort types 0 and 1 order formulas by pinyin; every other value orders them by
                // english.
                if (sortType == 0 || sortType == 1) {
                    sortBy = "pinyin";
                } else {
                    sortBy = "english";
                }
                // Build the formulas query with the filter off, then restore it
                boolean originalFilterState = prefs.isFormulasFilterEnabled();
                prefs.setFormulasFilterEnabled(false, database);
                String formulasSQL = FormulaQueries.buildCombinedQuery("", sortBy);
                prefs.setFormulasFilterEnabled(originalFilterState, database);
                strSQL = formulasSQL;
                cursor = (SQLiteCursor) database.rawQuery(strSQL, null);
                formulaOptions = new String[cursor.getCount()];
                i = 0;
                if (cursor.moveToFirst()) {
                    do {
                        formulaOptions[i++] = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (SQLException se) {
                DatabaseHelper.logSqlException(se);
            } catch (NullPointerException npe) {
                Crashlytics.getInstance().core.setString("myVariable", strSQL);
                Crashlytics.getInstance().core.logException(npe);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }
    private void bindViews() {

        // commonFlags is for the single-line pathology field; fullFlags adds multi-line for the
        // other text fields.
        int commonFlags, fullFlags;

        if (prefs.isCapitalizationEnabled()) {
            commonFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            fullFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else {
            commonFlags = InputType.TYPE_CLASS_TEXT;
            fullFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        // Cases: autocorrect on adds AUTO_CORRECT; autocorrect and capitalization both off add
        // NO_SUGGESTIONS with the visible-password variation; capitalization on with autocorrect
        // off adds neither.
        if (prefs.isAutoCorrectEnabled()) {
            commonFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            fullFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!prefs.isCapitalizationEnabled()) {
            commonFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            fullFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }
        if (pathologyInput != null) pathologyInput = null;
        pathologyInput = (EditText) rootView.findViewById(R.id.d_name);
        TextHelper.configureFilterField(pathologyInput, commonFlags, R.layout.corners_detailed_add_edit);
        pathologyInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        pathologyInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // setFilters replaces the whole filter array, so NameInputFilter2 is the only filter left
        // on the pathology field after this line.
        NameInputFilter2 inputFilter = new NameInputFilter2(this);
        pathologyInput.setFilters(new InputFilter[] { inputFilter });
        if (symptomsInput != null) symptomsInput = null;
        symptomsInput = (EditText) rootView.findViewById(R.id.d_indications);
        TextHelper.configureFilterField(symptomsInput, fullFlags, R.layout.corners_detailed_add_edit);
        symptomsInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (txPrinciplesInput != null) txPrinciplesInput = null;
        txPrinciplesInput = (EditText) rootView.findViewById(R.id.d_txprinciples);
        TextHelper.configureFilterField(txPrinciplesInput, fullFlags, R.layout.corners_detailed_add_edit);
        txPrinciplesInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (tongueInput != null) tongueInput = null;
        tongueInput = (EditText) rootView.findViewById(R.id.d_tongue);
        TextHelper.configureFilterField(tongueInput, fullFlags, R.layout.corners_detailed_add_edit);
        tongueInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (pointsButton != null) pointsButton = null;
        pointsButton = rootView.findViewById(R.id.d_points_btn);
        // The three buttons show their selections as start-aligned mixed-case text;
        // insertDiagnosis and onSaveInstanceState read that text back as the stored values.
        pointsButton.setGravity(Gravity.START);
        pointsButton.setOnClickListener(this);
        pointsButton.setAllCaps(false);
        if (formulasButton != null) formulasButton = null;
        formulasButton = rootView.findViewById(R.id.d_formulas_btn);
        formulasButton.setGravity(Gravity.START);
        formulasButton.setOnClickListener(this);
        formulasButton.setAllCaps(false);
        if (pulseButton != null) pulseButton = null;
        pulseButton = rootView.findViewById(R.id.d_pulse_btn);
        pulseButton.setGravity(Gravity.START);
        pulseButton.setOnClickListener(this);
        pulseButton.setAllCaps(false);
        if (notesInput != null) notesInput = null;
        notesInput = (EditText) rootView.findViewById(R.id.d_notes);
        TextHelper.configureFilterField(notesInput, fullFlags, R.layout.corners_detailed_add_edit);
        // Notes is the last field, so it gets DONE while every other text field gets NEXT.
        notesInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }
    // Database
    private void closeDatabase() {
        try {
            // Closes through the DatabaseManager singleton; a SQLException is only logged, while
            // any other exception clears database so onResume opens it again.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException se) {
            DatabaseHelper.logSqlException(se);
        } catch (Exception e) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }
    private void openDatabase() {
        try {
            // A fresh AppSettings is created before the open, so a failed open leaves prefs set
            // but not loaded.
            prefs = new AppSettings();
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            prefs.loadSettings(database);
        } catch (SQLException se) {
              // If the database cannot open, prefs keeps its unloaded settings, which the
              // bindViews and loadOptionLists calls that follow depend on.
              MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.")
                    .show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }
    // Dialog selection
    @Override
    public void onClick(View v) {
        Fragment dialogFragment;
        FragmentTransaction ft;

        // Each selector follows the same steps: hide the keyboard if it is open, set
        // activeFragment, then show MultiChoiceDialogFragment2 tagged addDialog with that button's
        // options and selection list; the numbers 5, 7 and 15 are the item numbers applySelection
        // switches on.
        int id = v.getId();
        switch (id) {
            case R.id.d_formulas_btn:
                if (backgroundCheck)
                    FragmentBaseClass.hideKeyboard(getActivity());
                ft = getActivity().getSupportFragmentManager().beginTransaction();
                dialogFragment = getActivity().getSupportFragmentManager().findFragmentByTag("addDialog");
                if (dialogFragment != null)
                    ft.remove(dialogFragment);
                ft.addToBackStack(null);
                activeFragment = this;
                MultiChoiceDialogFragment2.newInstance("Select Formulas", 5,
                        formulaOptions, formulasSelected)
                        .show(getActivity().getSupportFragmentManager().beginTransaction(), "addDialog");
                break;
            case R.id.d_points_btn:
                if (backgroundCheck)
                    FragmentBaseClass.hideKeyboard(getActivity());
                ft = getActivity().getSupportFragmentManager().beginTransaction();
                dialogFragment = getActivity().getSupportFragmentManager().findFragmentByTag("addDialog");
                if (dialogFragment != null)
                    ft.remove(dialogFragment);
                ft.addToBackStack(null);
                activeFragment = this;
                MultiChoiceDialogFragment2.newInstance("Select Points", 7,
                        pointsOptions, pointsSelected)
                        .show(getActivity().getSupportFragmentManager().beginTransaction(), "addDialog");
                break;
            case R.id.d_pulse_btn:
                if (backgroundCheck)
                    FragmentBaseClass.hideKeyboard(getActivity());
                ft = getActivity().getSupportFragmentManager().beginTransaction();
                dialogFragment = getActivity().getSupportFragmentManager().findFragmentByTag("addDialog");
                if (dialogFragment != null)
                    ft.remove(dialogFragment);
                ft.addToBackStack(null);
                activeFragment = this;
                MultiChoiceDialogFragment2.newInstance("Select Pulse", 15,
                        pulseOptions, pulseSelected)
                        .show(getFragmentManager().beginTransaction(), "addDialog");
                break;
        }
    }
    /**
     * itemNo uses the same numbers onClick gives the dialogs; any other number is ignored and no
     * button changes.
     */
    public void applySelection(int itemNo, String selection) {
        switch (itemNo) {
            case 5: // Formulas
                formulasButton.setText(selection);
                break;
            case 7: // Points
                StringBuilder combined = new StringBuilder();
                boolean first = true;
                String strSelection = selection;
                // Example: "ABC7 - Name1, DEF3 - Name2" yields "ABC7, DEF3"; the leading space of
                // the second part is trimmed, and parts with no " - " after their first character
                // are dropped, which can leave the button text empty.
                String tokens[] = strSelection.split(",");
                if (tokens != null) {
                    for (String point : tokens) {
                        int count = point.indexOf(" - ");
                        if (count > 0) {
                            if (first) {
                                first = negative;
                                combined.append(point.substring(0, count).trim());
                            } else {
                                combined.append(", ");
                                combined.append(point.substring(0, count).trim());
                            }
                        }
                    }
                }
                pointsButton.setText(combined.toString());
                break;
            case 15: // Pulse
                pulseButton.setText(selection);
                break;
        }
    }

    /**
     * Flags a pending refresh and pops the saved selection arguments.
     */
    private void navigateHome() {
        // Set pending refresh flag
        MainFragment2.pendingRefresh = true;

        // Section 4 is the same index used by saveEntry when it pops selection arguments.
        SelectionStackHelper.popSelectionArguments(4);
    }
}
