/*
 * A form for adding one user-defined six-stage pathology record: it opens the database, builds
 * option lists of points, pulses and formulas, and binds the text fields and three selection
 * buttons. Each button shows a MultiChoiceDialog tagged with an ID (7 points, 5 formulas, 15
 * pulse), and onSelectionMade writes a result with that ID into the matching button's text. Saving
 * checks the stage prefix, name uniqueness and required fields, assigns an id of at least 1001 and
 * inserts the row into userDB.sixchannels. The database is opened in onCreateView and onResume and
 * closed in onPause and onDestroy, with settings reloaded into a new AppSettings on each open.
 * Selection-argument slot 1024 is popped after a successful save and on the home button.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.SixChannelsQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import java.util.ArrayList;
import java.util.Locale;

public class SixStageAddFragment
        extends Fragment
        implements View.OnClickListener {

    /*
     * Objects
     */

    ScrollView scrollView;
    /**
     * Limited to letters, digits, spaces and underscores by NameInputFilter; its text is passed
     * through TextHelper.capitalizeWords when saved to the row and to instance state.
     */
    EditText nameField;
    EditText indicationsField; // Symptoms
    EditText descriptionField; // English
    EditText tongueField;
    Button pointsButton;
    Button formulasButton;
    Button pulseButton;
    EditText notesField;
    /**
     * Filled by loadOptionLists and handed to MultiChoiceDialog as the choices; each array stays
     * null until its query has run once.
     */
    CharSequence[] pulseOptions;
    CharSequence[] pointsOptions;
    CharSequence[] formulasOptions;
    View rootView;
    /**
     * Replaced on every openDatabase call and set to null only when closeDatabase catches a
     * non-SQL exception.
     */
    private SQLiteDatabase database;
    /**
     * A new instance is created and loaded from the database on each successful open; bindViews
     * null-checks it, so the form still binds without settings.
     */
    private AppSettings dbSession;

    /*
     * Flags
     */

    boolean enabled = true;
    /**
     * Starts as the negation of enabled, so it is false; throughout the class, enabled and
     * disabled serve as the values true and false.
     */
    boolean disabled = !enabled;
    /**
     * Written by KeyboardListener when the keyboard opens or closes; onClick hides the keyboard
     * only while this is true.
     */
    boolean keyboardShown;

    /**
     * Passed to the selection dialogs and cleared in onDestroy.
     */
    protected ArrayList<CharSequence> selectedPulses = new ArrayList<>();
    protected ArrayList<CharSequence> selectedPoints = new ArrayList<>();
    protected ArrayList<CharSequence> selectedFormulas = new ArrayList<>();
    /**
     * Set on the first home-button press so that a second press cannot finish the activity or pop
     * slot 1024 again.
     */
    private boolean finishing = false;
    /**
     * Set to true in onActivityCreated and back to false at the end of onResume.
     */
    private boolean intentPending = false;
    /**
     * Obtained when the keyboard listener is registered in onCreateView and used in onDestroyView
     * to unregister it.
     */
    private Unregistrar keyboardUnregistrar;

    /**
     * Static, and set to the fragment that most recently opened a selection dialog.
     */
    static SixStageAddFragment activeInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must come before populate, because loadOptionLists queries the database and bindViews
        // reads the settings that openDatabase loads.
        openDatabase();
        if (MainFragment2.isDataReady) {
            // A setting of 1 requests portrait and 9 requests reverse portrait; any other value
            // leaves the orientation alone.
            int temp = AppUtils.getOrientationSetting(getActivity(), 1);
            if (temp == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (temp == 9) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }

        rootView = inflater.inflate(R.layout.sixstages_detailed_add, container,
                false);

        scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);
        scrollView.smoothScrollTo(0, 0);
        // Keeps the soft keyboard closed when the form first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs after inflation because bindViews looks up every input inside rootView.
        populate(true);
        // We need to start listening to keyboard changes. Here we choose the the
        // callback getting called on keyboard open and close.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardListener(this));
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first leaves only the save menu's items, whatever the activity added.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Save reports the item as handled even when validation fails and the form stays open.
        if (itemId == R.id.menu_save) {
            save();
            return true;

        } else if (itemId == android.R.id.home) { // Back button
            // Hides the keyboard, marks MainFragment2 for refresh, pops slot 1024 through
            // resetFlags and finishes the activity; later presses only report the event as
            // handled.
            if (!finishing) {
                finishing = true;
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
                MainFragment2.pendingRefresh = enabled;
                resetFlags();
                getActivity().finish();
                return true;
            } else {
                return true;
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with cancelSplashTimer in onResume, so the timer runs only while the fragment is
        // paused.
        FragmentBaseClass.startSplashTimer();
        closeDatabase();

    }

    @Override
    public void onStop() {
        super.onStop();

        // A null activity or a notesField not yet bound throws NullPointerException here; it is
        // caught and logged so onStop completes.
        try {
            InputMethodManager imm = (InputMethodManager) this
                    .getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
        } catch (NullPointerException e) {
            Log.e("onStop()", e.getLocalizedMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        // Reverses the two steps of onPause: stops the splash timer, then reopens the database.
        FragmentBaseClass.cancelSplashTimer();
        // Reopened here because onPause closes the database.
        openDatabase();
        // Needed for onCreateOptionsMenu to run and show the save item.
        setHasOptionsMenu(true);
        if ((getActivity().getIntent().getExtras() != null) && !intentPending) {
        }
        // Clears the flag that onActivityCreated set.
        intentPending = disabled;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unregistrar is set only in onCreateView, so it can be null if no view was created.
        if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the choices held for the selection dialogs before the database is closed and
        // drawables are released.
        selectedFormulas.clear();
        selectedPoints.clear();
        selectedPulses.clear();
        closeDatabase();
        // A failure here, such as rootView being null, only prints a stack trace so onDestroy
        // still completes.
        try {
            AppUtils.unbindDrawables(rootView.findViewById(R.id.ssdaRV));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores all eight form values under the SIAddSixChannel* keys that restoreState reads;
        // the three button texts carry the chosen points, formulas and pulses.
        if (outState != null) {

            outState.putString("SIAddSixChannelPathology", TextHelper.capitalizeWords(nameField.getText().toString()));
            outState.putString("SIAddSixChannelEnglish", descriptionField.getText().toString() == null ? "" : descriptionField.getText().toString());
            outState.putString("SIAddSixChannelIndications", indicationsField.getText().toString() == null ? "" : indicationsField.getText().toString());
            outState.putString("SIAddSixChannelTongue", tongueField.getText().toString() == null ? "" : tongueField.getText().toString());
            outState.putString("SIAddSixChannelPoints", pointsButton.getText().toString() == null ? "" : pointsButton.getText().toString());
            outState.putString("SIAddSixChannelFormulas", formulasButton.getText().toString() == null ? "" : formulasButton.getText().toString());
            outState.putString("SIAddSixChannelPulse", pulseButton.getText().toString() == null ? "" : pulseButton.getText().toString());
            outState.putString("SIAddSixChannelNotes", notesField.getText().toString() == null ? "" : notesField.getText().toString());
        }

    }

    /**
     * Runs after onCreateView, so the views restoreState writes into are already bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        intentPending = enabled;
        AppUtils.restoreSelectionArguments(savedInstanceState, 1024);

        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Keys must match those in onSaveInstanceState; a missing key yields null from getString.
     */
    private void restoreState(Bundle savedState) {
        AppUtils.restoreSelectionArguments(savedState, 1024);

        nameField.setText(savedState.getString("SIAddSixChannelPathology"));
        descriptionField.setText(savedState.getString("SIAddSixChannelEnglish"));
        indicationsField.setText(savedState.getString("SIAddSixChannelIndications"));
        tongueField.setText(savedState.getString("SIAddSixChannelTongue"));
        pointsButton.setText(savedState.getString("SIAddSixChannelPoints"));
        formulasButton.setText(savedState.getString("SIAddSixChannelFormulas"));
        pulseButton.setText(savedState.getString("SIAddSixChannelPulse"));
        notesField.setText(savedState.getString("SIAddSixChannelNotes"));
    }

    /**
     * On success, marks MainFragment2 for refresh, pops slot 1024, removes the fragment in
     * base_layout and pops the back stack. On failure, saveNewChannel has already shown a dialog
     * and the entries stay on screen.
     */
    protected void save() {
        InputMethodManager imm = (InputMethodManager) this
                .getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
        boolean retVal = saveNewChannel();
        if (retVal) { //only clear if the save was performed
            MainFragment2.pendingRefresh = enabled;

            int selectionArgIndex = 1024;
            SelectionStackHelper.popSelectionArguments(selectionArgIndex);

            // Removal and popping happen only when a fragment is attached to base_layout.
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                getFragmentManager().beginTransaction().remove(getFragmentManager()
                        .findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        }

    }

    /**
     * Checks run in this order: stage prefix, name uniqueness, required fields, then the insert.
     * Only the insert path can return true, so a true result means a row was written.
     */
    private boolean saveNewChannel() {

        boolean retVal;

        retVal = enabled;
        ContentValues initialValues = new ContentValues();
        // Go through the field and put all entries into the ContentValues container
        // to then be entered into the database, checking for trouble as we go.

        String pathologyField = nameField.getText().toString().trim();
        // Test that pathology field starts with any of the six stages, tai yang, yang ming, shao yang, tai yin, shao yin, jue yin
        if ((pathologyField.startsWith("Tai Yang") || pathologyField.startsWith("Yang Ming") || pathologyField.startsWith("Shao Yang") || pathologyField.startsWith("Tai Yin") || pathologyField.startsWith("Shao Yin") || pathologyField.startsWith("Jue Yin"))) {
            // It starts with any of the six stages, so we can proceed
        } else {
            // It does not start with any of the six stages, so we cannot proceed
            MessageDialog.newInstance("Error",
                    String.format(Locale.getDefault(), "The Stage name must begin with: \"Tai Yang\", \"Yang Ming\", \"Shao Yang\", \"Tai Yin\", \"Shao Yin\", or \"Jue Yin\".")).show(getActivity().getSupportFragmentManager(), "dialog");
            // Stops before any id or database lookup; matching is case-sensitive, so "tai yang
            // heat" is rejected while "Tai Yang Heat" passes.
            return disabled;
        }
        // The new id is one more than the queried value, raised to at least 1001: a result of 1005
        // gives 1006, while -1 or 400 give 1001.
        int currentID = DatabaseHelper.queryIntOrNegative(SixChannelsQueries.maxUserId(), database);
        currentID++; // This is the new id
        if (currentID <= 1000) {
            currentID = 1001;
        }

        initialValues.put("_id", Integer.toString(currentID));
        initialValues.put("pathology", TextHelper.capitalizeWords(nameField.getText().toString()));
        initialValues.put("english", descriptionField.getText().toString() == null ? "" : descriptionField.getText().toString());
        initialValues.put("symptoms", indicationsField.getText().toString() == null ? "" : indicationsField.getText().toString());
        initialValues.put("tongue", tongueField.getText().toString() == null ? "" : tongueField.getText().toString());
        String temp = pointsButton.getText().toString();
        // A button still showing its prompt (compared ignoring case) means nothing was chosen, so
        // an empty string is stored instead of the prompt text.
        initialValues.put("points", (temp == null || temp.equalsIgnoreCase(
                this.getString(R.string.pointsSelectPrompt))) ? "" : temp);
        temp = formulasButton.getText().toString();
        initialValues.put("formula", (temp == null || temp.equalsIgnoreCase(
                this.getString(R.string.formulasSelectPrompt))) ? "" : temp);
        temp = pulseButton.getText().toString();
        initialValues.put("pulse", (temp == null || temp.equalsIgnoreCase(
                this.getString(R.string.pulseSelectPrompt))) ? "" : temp);
        initialValues.put("notes", notesField.getText().toString() == null ? "" : notesField.getText().toString());


        // Uses the field's raw text; on a clash the user is told and nothing is inserted.
        if (!SixChannelsQueries.isPathologyUnique(nameField.getText().toString(), database)) {
            MessageDialog.newInstance("Attention",
                    String.format(Locale.getDefault(), "'%s' is already being used. Please enter a unique name.",
                            nameField.getText().toString())).show(getActivity().getSupportFragmentManager(), "dialog");
            return disabled;
        }

        // The required-field list from settings is checked against the values assembled above; a
        // non-empty message names what is missing and blocks the insert.
        temp = SixChannelsQueries.getMissingFieldsMessage(dbSession.getSixChannelsRequiredFields(), initialValues);
        if (temp.length() > 0) {
            MessageDialog.newInstance("Attention",
                    String.format(Locale.getDefault(), "%s Please correct before saving.", temp)).show(getActivity().getSupportFragmentManager(), "dialog");
            retVal = disabled;
        } else {
            // The "userDB." prefix addresses the sixchannels table in the schema attached under
            // that name.
            try {
                // An SQLException here is logged, and retVal becomes false.
                database.insertOrThrow("userDB.sixchannels", null, initialValues);
            } catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
                retVal = disabled;
            }
        }

        return retVal;
    }

    /**
     * The option arrays are rebuilt only when asked, but the views are always rebound.
     */
    private void populate(boolean rebuildArrays) {
        // Build the option arrays used by the selection dialogs

        if (rebuildArrays) {
            loadOptionLists();
        }


        // Bind and configure the input views
        bindViews();
    }

    // Generate the data to fill the the view controls
    private void loadOptionLists() {
        // The three lists are loaded in turn through one cursor variable; finally closes it if an
        // exception left it open. query keeps the last SQL built so the crash report can include
        // it.
        SQLiteCursor cursor = null;
        String query = "";
        try {

            // Populate pointsOptions[] list
            boolean pointsChineseEnabled = dbSession.isPointsChineseEnabled();
            // The Chinese-name setting is switched off only while the points query is built, then
            // put back to the value saved just before.
            dbSession.setPointsChineseEnabled(disabled, database);
            String pointsQuery = PointQueries.buildPointsListQuery(database, dbSession);
            dbSession.setPointsChineseEnabled(pointsChineseEnabled, database);
            query = pointsQuery;
            cursor = (SQLiteCursor) database.rawQuery(query, null);
            // Sized from the row count, so i cannot run past the array while walking the cursor.
            pointsOptions = new String[cursor.getCount()];
            int i = 0;
            if (cursor.moveToFirst()) {
                while (true) {
                    // Language option 2 takes the name from column 4 and all others from column 3.
                    // A code "ST" and number 36 give "ST36 - " plus the name, and onSelectionMade
                    // later splits on that " - ". Locale.US keeps the digits ASCII on any device.
                    if (dbSession.getPointsNameLanguage() == 2) {
                        pointsOptions[i++] = String.format(Locale.US, "%s%d - %s", cursor.getString(1), cursor.getInt(2),
                                cursor.getString(4));
                    } else {
                        pointsOptions[i++] = String.format(Locale.US, "%s%d - %s", cursor.getString(1), cursor.getInt(2),
                                cursor.getString(3));
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            cursor.close();

            // Populate pulseOptions[] list
            query = PulseDiagRepository.buildPulseListQuery((dbSession.isPulseUserDefinedEnabled() ? 1 : 0), dbSession.getPulseDisplayOption());
            cursor = (SQLiteCursor) database.rawQuery(query, null);
            pulseOptions = new String[cursor.getCount()];
            i = 0;
            if (cursor.moveToFirst()) {
                while (true) {
                    pulseOptions[i++] = cursor.getString(1);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            cursor.close();

            // Populate formulasOptions[] list
            // Determine the chosen sort order
            int languageViewOptionPreference = dbSession.getLanguageViewOption();
            String sortByLanguage;
            // View options 0 and 1 sort formulas by pinyin; any other value sorts by english.
            if (languageViewOptionPreference == 0 || languageViewOptionPreference == 1) {
                sortByLanguage = "pinyin";
            } else {
                sortByLanguage = "english";
            }
            // Temporarily override the preference while building the select statement
            boolean sortFieldPreference = dbSession.isSortFieldPreferenceEnabled();
            // The sort-field preference is false only while the formulas query is built, then
            // restored to the saved value.
            dbSession.setSortFieldPreferenceEnabled(disabled, database);
            String formulasQuery = FormulaQueries.buildFormulasListQuery("", sortByLanguage);
            dbSession.setSortFieldPreferenceEnabled(sortFieldPreference, database);
            query = formulasQuery;
            cursor = (SQLiteCursor) database.rawQuery(query, null);
            formulasOptions = new String[cursor.getCount()];
            i = 0;
            if (cursor.moveToFirst()) {
                while (true) {
                    formulasOptions[i++] = cursor.getString(1);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            cursor.close();

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException e) {

            // Set a variable that will find its way into a dump file
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

    }

    /**
     * Builds two input types from the settings, then looks up and configures each input.
     * Auto-capitalize adds sentence caps, and auto-correct adds correction. With neither on,
     * suggestions are suppressed with the visible-password variation. For example, capitalize on
     * and correct off gives sentence caps with suggestions left as they are.
     */
    private void bindViews() {
        int primaryField;
        int enableMultiLine;
        // Without settings, both types fall back to plain text, with multi-line for the longer
        // fields.
        if (dbSession != null && dbSession.isAutoCapitalizeEnabled()) {
            primaryField = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            enableMultiLine = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else {
            enableMultiLine = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            primaryField = InputType.TYPE_CLASS_TEXT;
        }
        if (dbSession != null && dbSession.isAutoCorrectEnabled()) {
            primaryField |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            enableMultiLine |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (dbSession == null || !dbSession.isAutoCapitalizeEnabled()) {
            // Suppress keyboard suggestions when neither auto-correct nor auto-capitalize is on
            primaryField |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            enableMultiLine |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        if (nameField != null) {
            nameField = null;
        }
        nameField = (EditText) rootView.findViewById(R.id.ss_name);
        TextHelper.configureFilterField(nameField, primaryField, R.layout.corners_detailed_add_edit);
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // setFilters replaces the field's whole filter array, so only NameInputFilter applies to
        // the name.
        nameField.setFilters(new InputFilter[]{new NameInputFilter(this)});

        if (descriptionField != null) {
            descriptionField = null;
        }
        descriptionField = (EditText) rootView.findViewById(R.id.ss_description);
        TextHelper.configureFilterField(descriptionField, enableMultiLine, R.layout.corners_detailed_add_edit);
        descriptionField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (indicationsField != null) {
            indicationsField = null;
        }
        indicationsField = (EditText) rootView.findViewById(R.id.ss_indications);
        TextHelper.configureFilterField(indicationsField, enableMultiLine, R.layout.corners_detailed_add_edit);
        indicationsField.setImeOptions(EditorInfo.IME_ACTION_NEXT);


        if (tongueField != null) {
            tongueField = null;
        }
        tongueField = (EditText) rootView.findViewById(R.id.ss_tongue);
        TextHelper.configureFilterField(tongueField, enableMultiLine, R.layout.corners_detailed_add_edit);
        tongueField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (pointsButton != null) {
            pointsButton = null;
        }
        // The three buttons send clicks to onClick; start gravity and setAllCaps(false) show the
        // chosen lists as written.
        pointsButton = (Button) rootView.findViewById(R.id.ss_points_btn);
        pointsButton.setGravity(Gravity.START);
        pointsButton.setOnClickListener(this);
        pointsButton.setAllCaps(false);

        if (formulasButton != null) {
            formulasButton = null;
        }
        formulasButton = (Button) rootView.findViewById(R.id.ss_formulas_btn);
        formulasButton.setGravity(Gravity.START);
        formulasButton.setOnClickListener(this);
        formulasButton.setAllCaps(false);

        if (pulseButton != null) {
            pulseButton = null;
        }
        pulseButton = (Button) rootView.findViewById(R.id.ss_pulse_btn);
        pulseButton.setGravity(Gravity.START);
        pulseButton.setOnClickListener(this);
        pulseButton.setAllCaps(false);

        if (notesField != null) {
            notesField = null;
        }
        notesField = (EditText) rootView.findViewById(R.id.ss_notes);
        TextHelper.configureFilterField(notesField, enableMultiLine, R.layout.corners_detailed_add_edit);
        // The last field uses Done, while every field above it uses Next.
        notesField.setImeOptions(EditorInfo.IME_ACTION_DONE);

    }

    /**
     * Closes through the shared DatabaseManager. An SQLException is logged and the field is left
     * unchanged; any other exception nulls the field. Garbage collection is requested either way.
     */
    private void closeDatabase() {
        try {
            (DatabaseManager.getInstance(getActivity())).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * On success, both the handle and a new AppSettings loaded from it are assigned. An
     * SQLException shows a dialog asking for a restart, and the previous values stay in place,
     * which are null on the first open.
     */
    private void openDatabase() {
        try {
            database = (DatabaseManager.getInstance(getActivity())).openDatabase(getActivity());
            dbSession = new AppSettings();
            dbSession.loadSettings(database);
        } catch (SQLException e) {
            MessageDialog
                    .newInstance("Attention",
                            "Please restart TCM Clinic Aid. The database was not able to reopen.")
                    .show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Each button runs the same steps with its own title, dialog ID, option array and selection
     * list. The ID (7 points, 5 formulas, 15 pulse) is the one onSelectionMade switches on.
     */
    @Override
    public void onClick(View view) {
        FragmentManager fm;
        FragmentTransaction ft;
        Fragment prev;
        int id = view.getId();
        if (id == R.id.ss_points_btn) {
            // Hide soft input
            if (keyboardShown) {
                FragmentBaseClass.hideKeyboard(getActivity());
            }
            fm = getActivity().getSupportFragmentManager();
            ft = fm.beginTransaction();
            prev = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("addDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // Set before the dialog is shown, so the static field points at this fragment while
            // the dialog is open.
            activeInstance = this;
            MultiChoiceDialog.newInstance("Select Points",
                    7,
                    pointsOptions,
                    selectedPoints)
                    .show(getFragmentManager().beginTransaction(),
                            "addDialog");
        } else if (id == R.id.ss_formulas_btn) {
            // Hide soft input
            if (keyboardShown) {
                FragmentBaseClass.hideKeyboard(getActivity());
            }
            fm = getActivity().getSupportFragmentManager();
            ft = fm.beginTransaction();
            prev = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("addDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            activeInstance = this;
            MultiChoiceDialog.newInstance("Select Formulas",
                    5,
                    formulasOptions,
                    selectedFormulas)
                    .show(getFragmentManager().beginTransaction(),
                            "addDialog");
        } else if (id == R.id.ss_pulse_btn) {
            // Hide soft input
            if (keyboardShown) {
                FragmentBaseClass.hideKeyboard(getActivity());
            }
            fm = getActivity().getSupportFragmentManager();
            ft = fm.beginTransaction();
            prev = getActivity().getSupportFragmentManager()
                    .findFragmentByTag("addDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            activeInstance = this;
            MultiChoiceDialog.newInstance("Select Pulse",
                    15,
                    pulseOptions,
                    selectedPulses)
                    .show(getFragmentManager().beginTransaction(),
                            "addDialog");
        }

    }

    /**
     * For points, each comma-separated entry keeps only the trimmed code before " - ": "ST36 -
     * name,LI4 - name" becomes "ST36, LI4". Entries without " - " after their first character are
     * dropped. Formula and pulse results are shown as received, and any other ID is ignored.
     */
    public void onSelectionMade(int dialogID, String result) {
        String[] resultArray;
        boolean first;
        switch (dialogID) {
            case 7:
                StringBuilder pointCodes = new StringBuilder();
                first = enabled;
                resultArray = result.split(",");
                if (resultArray != null) {
                    for (
                            String s : resultArray) {
                        int tempNum = s.indexOf(" - ");
                        if (tempNum > 0) {
                            if (first) {
                                first = disabled;
                                pointCodes.append(s.substring(0, tempNum).trim());
                            } else {
                                pointCodes.append(", ");
                                pointCodes.append(s.substring(0, tempNum).trim());
                            }
                        }
                    }
                }
                // Only codes reach the button, and saveNewChannel later stores this text as the
                // points value.
                this.pointsButton.setText(pointCodes.toString());
                break;
            case 5:
                this.formulasButton.setText(result);
                break;
            case 15:
                this.pulseButton.setText(result);
                break;
        }
    }

    /**
     * Does the same refresh-and-pop as a successful save; it is used on the home-button path.
     */
    private void resetFlags() {
        MainFragment2.pendingRefresh = enabled;
        SelectionStackHelper.popSelectionArguments(1024);
    }

}
