/*
 * Runs a form that creates one new user formula record in the database. onCreateView opens the
 * database and settings, inflates the layout, and calls setupViews. setupViews fills the spinner
 * lists, some of which are static lists on MainFragment2 shared with other screens, then binds
 * every text field and spinner. Spinner picks go to the selected* fields, and the add-herb button
 * turns them into one line of the ingredients text, which is then renumbered. The save menu item
 * calls insertFormula, which picks an id, validates, inserts and links the record before the
 * fragment is removed. The database handle is opened in onCreateView and onResume and closed in
 * onPause and onDestroy, and the form's state goes through a Bundle with matching keys in
 * onSaveInstanceState and restoreState.
 */
package com.drasalin.tcmaid.dialogs;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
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
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * One instance handles the add and clear buttons and all five spinners. onClick and onItemSelected
 * each pick the action by the view's id, so any new control needs its own case there.
 */
public class AddFormulaFragment extends Fragment
                    implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /*
     * Class Fields Section
     */
    private SQLiteDatabase database;
    /**
     * Built fresh in openDatabase and attached to the same database handle. It supplies the
     * input-type flags, the required-list filter, the language choices and the list of fields that
     * validation checks.
     */
    private AppSettings settings;
    private UnusedPlaceholder typeface;
    /**
     * Inflated layout that every findViewById in this class goes through. setupViews can only run
     * after it is assigned.
     */
    View rootView;
    ScrollView scrollView;

    // detail fields
    EditText nameInput;
    EditText englishInput;
    EditText diagnosisInput;
    EditText indicationsInput;
    EditText herbBreakdownInput;
    EditText tongueInput;
    EditText pulseInput;
    EditText functionsInput;
    EditText ingredientsInput;
    EditText modificationInput;
    EditText contraIndicationInput;
    EditText notesInput;
    EditText westernUsageInput;
    EditText referenceInput;
    /**
     * All five spinners get this fragment as their item-selected listener in setupFields.
     */
    Spinner categorySpinner;
    Spinner herbSpinner;
    Spinner hierarchySpinner;
    Spinner amountSpinner;
    Spinner measureSpinner;
    /**
     * Bound in loadSpinnerData rather than setupFields, so buttons only get a listener when
     * setupViews is called with true.
     */
    Button addHerbButton;
    Button clearHerbButton;
    // instance state boolean fields
    boolean keyboardShown = false;
    boolean flagM = false;
    boolean flagO = false;
    /**
     * Used throughout as a named true, with disabled as a named false.
     */
    boolean enabled = true;
    /**
     * Computed once from enabled when the object is built, so it is false and does not follow
     * later changes to enabled.
     */
    boolean disabled = !enabled;
    boolean flagP = enabled;
    /**
     * Set on the first Home press so a second tap doesn't run the keyboard hide, the stack pop and
     * finish() again.
     */
    private boolean closing = false;
    /**
     * Category name used by insertFormula to look up the category id. The first sorted name is set
     * by loadSpinnerData, then onItemSelected and restoreState change it.
     */
    String selectedCategory;
    int selectedCategoryId;
    /**
     * Each *Id holds a spinner position, not a database id. Position 0 of the herb, hierarchy,
     * amount and measure spinners is the prompt row, and restoreState passes these values straight
     * to setSelection.
     */
    int selectedHerbId = 0;
    int selectedHierarchyId = 0;
    int selectedAmountId = 0;
    int selectedMeasureId = 0;
    /**
     * The four parts of one herb line are null until loadSpinnerData sets them to "". onClick
     * reads their length, so that reset must happen before the button can be pressed.
     */
    String selectedHerb;
    String selectedHierarchy;
    String selectedAmount;
    String selectedMeasure;
    /**
     * Set true in onActivityCreated and back to false at the end of every onResume.
     */
    private boolean resumedOnce = false;
    /**
     * Returned when the keyboard listener is registered in onCreateView and released in
     * onDestroyView, so the listener does not outlive the view.
     */
    private net.yslibrary.android.keyboardvisibilityevent.Unregistrar keyboardUnregistrar;
    /**
     * Column used to list herbs, chosen from the language mode in loadSpinnerData.
     */
    String sortField = "pinyin";

    /**
     * "Amount" prompt at index 0, then the numbers 1..AppUtils.maxAmount, so index i holds the
     * text of i.
     */
    ArrayList<String> amountList          = new ArrayList<>();
    /**
     * Index 1, ": ", is the entry for no hierarchy role. Every entry after the prompt ends in ":
     * ", the mark formatHerbList looks for.
     */
    ArrayList<String> hierarchyList      = new ArrayList<>();
    /**
     * Prompt at index 0, then the units that are appended directly after the amount.
     */
    ArrayList<String> measureList = new ArrayList<>();

    /*
     * Android Lifecycle Section
     */
    public AddFormulaFragment() {
        // Required empty public constructor
    }

    /**
     * Called after creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Main view creation
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return the View loaded
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must come first, because loadSpinnerData and setupFields below read settings and query
        // the database.
        openDatabase();

        // The orientation is only changed when MainFragment2 reports its data ready, and only a
        // portrait or reverse-portrait result is applied. Any other result leaves the activity's
        // orientation as it is.
        if (MainFragment2.isDataReady) {
            final int requestedOrientation = AppUtils.resolveOrientation(getActivity(), 1);
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo
                        .SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.formulas_detailed_add, container, false);
        // Hint: Keep track of the scroll view
        scrollView = rootView.findViewById(R.id.svDetail);
        // Hint: Scroll to the top of the view
        scrollView.smoothScrollTo(0,0);

        // Hint: Keep the keyboard hidden when the view opens
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // With true, the spinner lists are filled before setupFields wraps them in adapters, and
        // the add and clear buttons get their listener.
        setupViews(true);

        // The returned unregistrar is kept so onDestroyView can remove the listener.
        keyboardUnregistrar = net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.registerEventListener(getActivity(), new ExpandedChangeListener(this));

        return rootView;
    }

    /**
     * Called when orientation changes
     * @param newConfig view configuration change
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            final int orientation = newConfig.orientation;
        }
    }

    /**
     * Called to set the options menu in the toolbar
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull final MenuInflater inflater) {
        // Clears the items already in the shared toolbar menu so only save_menu's items show,
        // instead of adding to an earlier screen's menu.
        menu.clear();
        super.onCreateOptionsMenu(menu,inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.save_menu, menu);
    }

    /**
     * User clicked on the options menu item in the toolbar
     * @param item selected
     * @return Boolean if successful or not
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Leaving by the Home arrow discards the form without saving.
            case android.R.id.home:  // User's chosen the Home
                if (! closing) {
                    closing = true;
                    // notesInput's window token is used because any view attached to the window
                    // lets the input method hide the keyboard.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);
                    // Sets the refresh flag so the screen shown next reloads. clearEditState sets
                    // it again and pops the selection level.
                    MainFragment2.pendingRefresh = enabled;
                    clearEditState();
                    getActivity().finish();
                }
                return true;
            // Returns true so the menu event stops here after save(), whether or not the insert
            // succeeded.
            case R.id.menu_save:
                // User clicked on the Save icon
                save();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Called during the init of the activity lifecycle after created
     * @param savedInstanceState Android bundle
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Runs after onCreateView, so the views restoreState writes into already exist.
        super.onActivityCreated(savedInstanceState);
        resumedOnce = enabled;

        AppUtils.checkBundle(savedInstanceState, 8);
        if (savedInstanceState != null) {
            // Only a recreated fragment has a bundle. On first creation the defaults from
            // setupViews stay.
            restoreState(savedInstanceState);
        }

    }

    /**
     * Called when the fragment becomes visible
     */
    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Called when activity is being hidden
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: the splash timer started here is cancelled there, and the database
        // closed here is reopened there.
        FragmentBaseClass.startSplashTimer();
        closeDatabase();
    }

    /**
     * Called when the fragment is being terminated/exit
     */
    @Override
    public void onStop() {
        super.onStop();
        // Hiding the keyboard can hit a null activity or a null notesInput if the view was never
        // created. The NullPointerException is caught and logged instead of crashing the stop.
        try {
            InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService( Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);
        }
        catch (NullPointerException errMsg) {
            Log.e("onStop()", errMsg.getLocalizedMessage());
        }
    }

    /**
     * Called when the fragment is shown or moved to top of task stack
     */
    @Override
    public void onResume() {
        super.onResume();
        // Still true on return means the splash timer started in onPause was running, so the app
        // came back from the background.
        if (FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();
        // Reopens the handle closed in onPause.
        if ((database == null) || (! database.isOpen())) {
            openDatabase();
        }
        // Requested on each resume so the toolbar shows save_menu from onCreateOptionsMenu.
        setHasOptionsMenu(true);
        if (getActivity().getIntent().getExtras() != null) {
            final boolean wasResumed = resumedOnce;
        }
        // Clears the flag onActivityCreated set.
        resumedOnce = disabled;
    }
    /**
     * Called when app is being temporarily terminated for lack of memory / rotation change
     * @param outState - Android bundle
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Every key written here is read by restoreState under the same name. Renaming one side
        // alone loses that field on rotation.
        super.onSaveInstanceState(outState);

        // Stored already capitalised, so a restored name shows the capitalised form.
        outState.putString("SIAddFormulasName", TextHelper.capitalizeWords(nameInput.getText().toString()));
        outState.putString("SIAddFormulasEnglish", (englishInput.getText().toString() == null) ? "" : englishInput.getText().toString());
        // Both the name and the position are kept for each spinner. restoreState uses the position
        // to reselect the row.
        outState.putString("SIAddFormulasCategory", selectedCategory);
        outState.putInt("SIAddFormulasCategoryId", selectedCategoryId);
        outState.putString("SIAddFormulasHerb", selectedHerb);
        outState.putInt("SIAddFormulasHerbId", selectedHerbId);
        outState.putString("SIAddFormulasHierarchy", selectedHierarchy);
        outState.putInt("SIAddFormulasHierarchyId", selectedHierarchyId);
        outState.putString("SIAddFormulasAmount", selectedAmount);
        outState.putInt("SIAddFormulasAmountId", selectedAmountId);
        outState.putString("SIAddFormulasMeasure", selectedMeasure);
        outState.putInt("SIAddFormulasMeasureId", selectedMeasureId);
        outState.putString("SIAddFormulasIndications", (indicationsInput.getText().toString() == null) ? "" : indicationsInput.getText().toString());
        outState.putString("SIAddFormulasTongue", (tongueInput.getText().toString() == null) ? "" : tongueInput.getText().toString());
        outState.putString("SIAddFormulasPulse", (pulseInput.getText().toString() == null) ? "" : pulseInput.getText().toString());
        outState.putString("SIAddFormulasFunctions", (functionsInput.getText().toString() == null) ? "" : functionsInput.getText().toString());
        outState.putString("SIAddFormulasIngredients", (ingredientsInput.getText().toString() == null) ? "" : ingredientsInput.getText().toString());
        outState.putString("SIAddFormulasHerbBreakdown", (herbBreakdownInput.getText().toString() == null) ? "" : herbBreakdownInput.getText().toString());
        outState.putString("SIAddFormulasNotes", (notesInput.getText().toString() == null) ? "" : notesInput.getText().toString());
        outState.putString("SIAddFormulasContraIndication", (contraIndicationInput.getText().toString() == null) ? "" : contraIndicationInput.getText().toString());
        outState.putString("SIAddFormulasModification", (modificationInput.getText().toString() == null) ? "" : modificationInput.getText().toString());
        outState.putString("SIAddFormulasDiagnosis", (diagnosisInput.getText().toString() == null) ? "" : diagnosisInput.getText().toString());
        outState.putString("SIAddFormulasWesternUsage", (westernUsageInput.getText().toString() == null) ? "" : westernUsageInput.getText().toString());
        // The reference field is kept under the Origin key, matching the origin column
        // insertFormula writes it to.
        outState.putString("SIAddFormulasOrigin", (referenceInput.getText().toString() == null) ? "" : referenceInput.getText().toString());

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when onCreateView never reached registration.
        if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
    }
    /**
     * Called when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // categoryNames is a shared static list that loadSpinnerData filled, so it is emptied here
        // when the form goes away.
        MainFragment2.categoryNames.clear();
        closeDatabase();
        try {
            // Wrapped in try because rootView may be null or may lack that view. Any failure only
            // prints a stack trace.
            AppUtils.releaseView(rootView.findViewById(R.id.fdaRV));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    /**
     * Event handler when button presed
     * @param v Android View
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.addherbbtn:
                // A line can only be added once all four parts are chosen. They are "" after
                // loading and after each addition, and onItemSelected ignores the prompt rows, so
                // choosing a prompt never counts.
                if ((selectedHierarchy.length() != 0) && (selectedHerb.length() != 0) &&
                        (selectedAmount.length() != 0) && (selectedMeasure.length() != 0)) {
                    // fields set add to ingredients
                    addHerbEntry();
                } else {
                    // Not cancelable by back or outside touch, so only the OK button, handled by
                    // DismissClickListener2, closes it.
                    final AlertDialog alertDialog = new
                            AlertDialog.Builder(getActivity()).
                            create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("You need to select an Herb, an Amount and a Unit of Measure.");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DismissClickListener2(this));

                    alertDialog.show();
                }
                break;
            case R.id.clearherbbtn:
                // Clears the whole ingredients text, not just the last line added.
                ingredientsInput.setText(""); // clear ingredients list
                break;
            default:
                break;
        }
    }
    /*
     * Public / Semi-private Methods Section
     */
    /**
     * Saves the form matrix data into the database
     */
    protected void save() {

        // Hint: see if the keyboard is up and hide it
        final android.view.inputmethod.InputMethodManager imm= (android.view.inputmethod.
                InputMethodManager) getActivity().getSystemService
                (Context.INPUT_METHOD_SERVICE);

        // Hides the keyboard before any message dialog appears or the fragment is removed.
        imm.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);

            // save record, then remove this fragment
            if (insertFormula() == enabled) {
                // The refresh flag and the pop of selection level 8 run only after a successful
                // insert.
                MainFragment2.pendingRefresh = enabled;
                SelectionStackHelper.popSelectionArguments(8);
                // Removes whatever fragment occupies base_layout, pops the back stack, then
                // executePendingTransactions applies both at once instead of later.
                if ((getFragmentManager().findFragmentById(R.id.base_layout)) != null) {
                    getFragmentManager().beginTransaction().remove((getFragmentManager()
                            .findFragmentById(R.id.base_layout))).commit();
                    getFragmentManager().popBackStack();
                    getFragmentManager().executePendingTransactions();
                }
            }

    }

    /*
     * Internal / Private Methods Section
     */
    // inserts the new formula into the user database; false if validation fails
    private boolean insertFormula() {
        // Starts as success. Each failing check below sets it false, and the insert is skipped
        // after a failed name or validation check.
        boolean result = enabled;
        final ContentValues Rec = new ContentValues();
        int insertId;
        // Category id found from the displayed category name. It decides below whether the formula
        // is linked to a category.
        final int fcategory = FormulaQueries.lookupFormulaId(selectedCategory, database);
        // Hint: max user id
        insertId = DatabaseHelper.queryIntOrNegative(FormulaQueries.selectMaxUserId(),
                database) + 1;
        // Hint: user formula ids start at 1001
        if (insertId <= 1000) insertId = 1001;
        // ContentValues holds the id as a string, like the category id below.
        Rec.put("_id", Integer.toString(insertId));

        // The name field fills the pinyin column, capitalised word by word.
        Rec.put("pinyin",
                TextHelper.capitalizeWords(nameInput.getText().toString()));
        Rec.put("english",
                TextHelper.capitalizeWords((englishInput.getText().toString() == null) ? "" :
                        englishInput.getText().toString()));
        Rec.put("fcategory", Integer.toString(fcategory));
        Rec.put("symptoms", (indicationsInput.getText().toString() == null) ? "" :
                indicationsInput.getText().toString());
        Rec.put("tongue", (tongueInput.getText().toString() == null) ? "" :
                tongueInput.getText().toString());
        Rec.put("pulse", (pulseInput.getText().toString() == null) ? "" :
                pulseInput.getText().toString());
        Rec.put("functions", (functionsInput.getText().toString() == null) ? "" :
                functionsInput.getText().toString());
        Rec.put("ingredients", (ingredientsInput.getText().toString() == null) ? "" :
                ingredientsInput.getText().toString());
        Rec.put("herb_breakdown", (herbBreakdownInput.getText().toString() == null) ?
                "" : herbBreakdownInput.getText().toString());
        Rec.put("notes", (notesInput.getText().toString() == null) ?
                "" : notesInput.getText().toString());
        Rec.put("contraindication", (contraIndicationInput.getText().toString() == null) ?
                "" : contraIndicationInput.getText().toString());
        // The form has no chief-complaint field, so that column always gets "".
        Rec.put("chiefcomplaint", "");
        Rec.put("modification", (modificationInput.getText().toString() == null) ?
                "" : modificationInput.getText().toString());
        Rec.put("diagnosis", (diagnosisInput.getText().toString() == null) ?
                "" : diagnosisInput.getText().toString());
        Rec.put("western_use", (westernUsageInput.getText().toString() == null) ?
                "" : westernUsageInput.getText().toString());
        Rec.put("origin", (referenceInput.getText().toString() == null) ?
                "" : referenceInput.getText().toString());

        // make sure name is unique
        if (! FormulaQueries.isPinyinAvailable(nameInput.getText().toString(), database)) {
            // create error message advising Name must be unique
            final DialogFragment dialog = MessageDialog.newInstance("Attention",
                    String.format(Locale.getDefault(), "'%s' is already being used. " +
                            "Please enter a unique name.", nameInput.getText().toString()));
            // Shown with the activity's support FragmentManager under the tag "dialog", as are the
            // other message dialogs here.
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
            result = disabled;
        }
        else {
            // validateFields returns "" when Rec passes the checks for the fields settings marks.
            // Otherwise it returns the message shown below.
            final String valid = FormulaQueries.validateFields(settings.getFormulaFields(), Rec);
            if (valid.length() > 0) {
                final DialogFragment dialog = MessageDialog.newInstance("Attention",
                        String.format(Locale.getDefault(), "%s Please correct before " +
                                "saving.", valid));
                dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                result = disabled;
            } else {
                try {
                    // SQLiteDatabase.insert returns -1 when the row could not be written. The
                    // table is named with the userDB schema prefix, so it must be on an attached
                    // database of that name.
                    if (database.insert("userDB.formulas", null, Rec) == -1) {
                        result = disabled;
                    }

                    // A category is linked only after a good insert, and only when the category id
                    // is above 1000, the same range that user formula ids start from.
                    if (result && (insertId > 1000) && (fcategory > 1000)) {
                        // link the new formula to its user category
                        FormulaCategoryDb.addFormulaToCategory(fcategory, insertId, database);
                        if (fcategory > 1000) {
                            // The default language is used unless MainFragment2.hitStart holds a
                            // value other than -1.
                            int language = settings.getDefaultLanguage();
                            if (MainFragment2.hitStart != -1) {
                                language = MainFragment2.hitStart;
                            }
                            // Hint Which column to use for looking up formula id
                            String new_name;
                            // Language 2 looks formulas up by the english column, and every other
                            // value by pinyin. For example, hitStart -1 with default 2 gives
                            // "english".
                            if (language != 2) { // not English
                                new_name = "pinyin";
                            } else {
                                new_name = "english";
                            }
                            // The query text for the category's formulas is left in
                            // MainFragment2.formulaSource, and the top selection level 8 is then
                            // updated.
                            String fIndex = FormulaQueries.userCategoryQuery(new_name,
                                    database, fcategory);
                            MainFragment2.formulaSource = fIndex;
                            SelectionStackHelper.updateTopSelectionArguments(8);
                        }
                    }
                } catch (SQLException exc) {
                    // A SQL error during the insert or the category link is logged and makes the
                    // save fail, so the form stays open.
                    DatabaseHelper.logSqlException(exc);
                    result = disabled;
                }
            }
        }
        return result;
    }

    /**
     * Passing false only rebinds the fields and spinners and keeps the lists and selections as
     * they are.
     */
    private void setupViews(boolean filter) {
        if (filter) {
            loadSpinnerData();
        }

        setupFields();
    }

    /**
     * Fills the category and herb lists on MainFragment2 and this class's amount, hierarchy and
     * measure lists, then resets the four herb-line parts to "".
     */
    private void loadSpinnerData() {
        SQLiteCursor c = null;
        // last query text, reported with crash logs
        String query = "";

        // The buttons are looked up again on every load and get this fragment as their click
        // listener.
        if (addHerbButton != null) addHerbButton = null;
        addHerbButton = rootView.findViewById(R.id.addherbbtn);
        addHerbButton.setOnClickListener(this);
        if (clearHerbButton != null) clearHerbButton = null;
        clearHerbButton = rootView.findViewById(R.id.clearherbbtn);
        clearHerbButton.setOnClickListener(this);

        try {
            // Category Spinner
            MainFragment2.formulaFilter = FormulaQueries.buildDistinctCategoriesQuery(
                    (settings.isStateBoardRequired()) ? " AND main.formulas.req_state_board=1 " :
                            (settings.isNccaomRequired()) ? " AND main.formulas.nccaom_req=1 " : "");
            query = MainFragment2.formulaFilter;
            c = (SQLiteCursor) database.rawQuery(MainFragment2.formulaFilter, null);

            // Emptied first so repeated loads don't duplicate names in the list the category
            // adapter wraps.
            MainFragment2.categoryNames.clear();

            if (c.moveToFirst()) {
                do {
                    // Column 1 of each row holds the category name.
                    MainFragment2.categoryNames.add(TextHelper.capitalizeWords(
                            c.getString(1)));
                } while (c.moveToNext());
            }
            c.close();
            // formulaFilter on MainFragment2 only carries the query for this load and is reset to
            // null after use.
            MainFragment2.formulaFilter = null;

            // Sorted so the first name matches the spinner's row 0, which setupFields selects by
            // default.
            Collections.sort(MainFragment2.categoryNames);
            selectedCategory = MainFragment2.categoryNames.get(0);
        } catch (SQLException exc) {
            DatabaseHelper.logSqlException(exc);
        } catch (NullPointerException errMsg) {
            // Attaches the failing query under the key "myVariable" to the crash report before
            // logging the exception.
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(errMsg);
        } finally {
            // Closes the cursor when an exception skipped the close inside the try.
            if ((c != null) && (!c.isClosed())) {
                c.close();
            }
        }

        try {
            // Herb name column by language mode
            switch (settings.getLanguageMode()) {
                case 0: sortField = "pinyin";
                    break;
                case 1: sortField = "pinyin";
                    break;
                case 2: sortField = "english";
                    break;
                default: sortField = "botanical";
            }

            // The herb query is held in MainFragment2.patientComplaint while it runs.
            MainFragment2.patientComplaint = MateriaMedicaQueries.unionHerbSql(sortField);
            query = MainFragment2.patientComplaint;
            c = (SQLiteCursor) database.rawQuery(MainFragment2.patientComplaint, null);

            MainFragment2.favoriteNames.clear();
            // The prompt row sits at index 0 of favoriteNames, so herb spinner position p maps to
            // row p-1 of the cursor.
            MainFragment2.favoriteNames.add("Selete an Herb...");

            if (c.moveToFirst()) {
                do {
                    MainFragment2.favoriteNames.add(c.getString(1));
                } while (c.moveToNext());
            }
            c.close();
        } catch (SQLException exc) {
            DatabaseHelper.logSqlException(exc);
        } catch (NullPointerException errMsg) {
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(errMsg);
        } finally {
            if ((c != null) && (!c.isClosed())) {
                c.close();
            }
        }

        // Amount Spinner
        amountList.clear();
        amountList.add("Amount");
        // With maxAmount at, for example, 30, the list has 31 entries and index 9 is "9".
        for (int i = 1; i <= AppUtils.maxAmount; i++) {
            amountList.add(Integer.toString(i));
        }

        // Hierachy Spinner
        hierarchyList.clear();
        // Index 0 is the prompt, index 1 marks no role, and 2 to 5 are the four role prefixes
        // added before the herb name.
        hierarchyList.add("Hierarchy");
        hierarchyList.add(": ");
        hierarchyList.add("Jun: ");
        hierarchyList.add("Chen: ");
        hierarchyList.add("Zuo: ");
        hierarchyList.add("Shi: ");

        // Measure Spinner
        measureList.clear();
        measureList.add("Unit of Measure");
        measureList.add("g");
        measureList.add("pc");
        measureList.add("pcs");
        measureList.add("%");

        // Blank values make onClick refuse to add a line until all four spinners get a real pick.
        this.selectedHerb          = "";
        this.selectedHierarchy              = "";
        this.selectedAmount     = "";
        this.selectedMeasure = "";
    }

    private void setupFields() {

        // Builds one input-type mask for single-line fields and one for multi-line fields from two
        // settings, then gives them to every text field.
        int singleLineType;
        int multiLineType;
        if (settings.isAutoCapitalizeEnabled()) {
            // singleLineType is for single-line fields and multiLineType for multi-line ones.
            // Auto-capitalisation adds sentence capitalisation to both.
            singleLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        } else {
            multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            singleLineType = InputType.TYPE_CLASS_TEXT;
        }
        // Autocorrect adds its flag to both masks. With both settings off, suggestions are turned
        // off and the visible-password variation is added; with only capitalisation on, the masks
        // keep just the sentence-cap flag.
        if (settings.isAutoCorrectEnabled()) {
            singleLineType   |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            multiLineType   |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (! settings.isAutoCapitalizeEnabled()) {
            // suppress suggestions
            singleLineType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            multiLineType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        // Name
        if (nameInput != null) nameInput = null;
        // Each text field is found in rootView and set up by TextHelper.configureFilterField with
        // its mask and the same background layout.
        nameInput = rootView.findViewById(R.id.f_name);
        TextHelper.configureFilterField(nameInput, singleLineType, R.layout.corners_detailed_add_edit);
        // The name is shown at 16sp.
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // setFilters replaces the view's whole filter array, so NoteInputFilter becomes the name
        // field's only input filter.
        nameInput.setFilters(new InputFilter[] { new NoteInputFilter(this) });

        // Category Spinner
        if (categorySpinner != null) categorySpinner = null;
        categorySpinner = rootView.findViewById(R.id.f_category_spinner);
        categorySpinner.setPrompt("Select from these categories...");
        categorySpinner.setOnItemSelectedListener(this);
        // The adapter wraps MainFragment2.categoryNames itself, so the spinner shows what
        // loadSpinnerData put there. onDestroy clears that same list.
        SimpleTextAdapter dataAdapter = new SimpleTextAdapter<>(getActivity(),
                R.layout.spinner_item, typeface,
                MainFragment2.categoryNames);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        categorySpinner.setAdapter(dataAdapter);
        categorySpinner.setSelection(0);

        // Touching the category spinner goes through HideKeyboardOnTouchListener2, which gets this
        // fragment.
        categorySpinner.setOnTouchListener(new HideKeyboardOnTouchListener2(this));

        // English
        if (englishInput != null) englishInput = null;
        englishInput = rootView.findViewById(R.id.f_english);
        TextHelper.configureFilterField(englishInput, singleLineType, R.layout.corners_detailed_add_edit);
        englishInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Diagnosis
        if (diagnosisInput != null) diagnosisInput = null;
        diagnosisInput = rootView.findViewById(R.id.f_diagnosis);
        TextHelper.configureFilterField(diagnosisInput, multiLineType, R.layout.corners_detailed_add_edit);
        diagnosisInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Symptoms
        if (indicationsInput != null) indicationsInput = null;
        indicationsInput = rootView.findViewById(R.id.f_indications);
        TextHelper.configureFilterField(indicationsInput, multiLineType, R.layout.corners_detailed_add_edit);
        indicationsInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Functions
        if (functionsInput != null) functionsInput = null;
        functionsInput = rootView.findViewById(R.id.f_functions);
        TextHelper.configureFilterField(functionsInput, multiLineType, R.layout.corners_detailed_add_edit);
        functionsInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Tongue
        if (tongueInput != null) tongueInput = null;
        tongueInput = rootView.findViewById(R.id.f_tongue);
        TextHelper.configureFilterField(tongueInput, multiLineType, R.layout.corners_detailed_add_edit);
        tongueInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Pulse
        if (pulseInput != null) pulseInput = null;
        pulseInput = rootView.findViewById(R.id.f_pulse);
        TextHelper.configureFilterField(pulseInput, multiLineType, R.layout.corners_detailed_add_edit);
        pulseInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Ingredients
        if (ingredientsInput != null) ingredientsInput = null;
        // Gets the herb lines built by addHerbEntry and takes focus after every spinner pick.
        ingredientsInput = rootView.findViewById(R.id.f_ingredients);
        TextHelper.configureFilterField(ingredientsInput, multiLineType, R.layout.corners_detailed_add_edit);
        ingredientsInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Hierarchy Spinner
        if (hierarchySpinner != null) hierarchySpinner = null;
        hierarchySpinner = rootView.findViewById(R.id.hierarchyspinner);
        hierarchySpinner.setPrompt("Herb Hierarchy");
        hierarchySpinner.setOnItemSelectedListener(this);
        SimpleTextAdapter hierarchyAdapter = new SimpleTextAdapter<>(getActivity(),
                R.layout.spinner_item, typeface, hierarchyList);
        hierarchyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        hierarchySpinner.setAdapter(hierarchyAdapter);
        hierarchySpinner.setSelection(0);

        // Herb Spinner
        if (herbSpinner != null) herbSpinner = null;
        herbSpinner = rootView.findViewById(R.id.herbspinner);
        herbSpinner.setPrompt("Herbs...");
        herbSpinner.setOnItemSelectedListener(this);
        // Wraps the shared favoriteNames list, whose row 0 is the prompt.
        SimpleTextAdapter herbAdapter = new SimpleTextAdapter<>(getActivity(),
                R.layout.spinner_item, typeface, MainFragment2.favoriteNames);
        herbAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        herbSpinner.setAdapter(herbAdapter);
        herbSpinner.setSelection(0);

        // Amount Spinner
        if (amountSpinner != null) amountSpinner = null;
        amountSpinner = rootView.findViewById(R.id.amountspinner);
        amountSpinner.setPrompt("Herb Amount...");
        amountSpinner.setOnItemSelectedListener(this);
        SimpleTextAdapter amountAdapter = new SimpleTextAdapter<>(getActivity(),
                R.layout.spinner_item, typeface, amountList);
        amountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        amountSpinner.setAdapter(amountAdapter);
        amountSpinner.setSelection(0);

        // Measure Spinner
        if (measureSpinner != null) measureSpinner = null;
        measureSpinner = rootView.findViewById(R.id.measurespinner);
        measureSpinner.setPrompt("Unit of Measure...");
        measureSpinner.setOnItemSelectedListener(this);
        SimpleTextAdapter measureAdapter = new SimpleTextAdapter<>(getActivity(),
                R.layout.spinner_item, typeface, measureList);
        measureAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        measureSpinner.setAdapter(measureAdapter);
        // All four herb-line spinners start on their prompt rows, which onItemSelected ignores.
        measureSpinner.setSelection(0);

        // Herb Breakdown
        if (herbBreakdownInput != null) herbBreakdownInput = null;
        herbBreakdownInput = rootView.findViewById(R.id.f_herbbreakdown);
        TextHelper.configureFilterField(herbBreakdownInput, multiLineType, R.layout.corners_detailed_add_edit);
        herbBreakdownInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Modifications
        if (modificationInput != null) modificationInput = null;
        modificationInput = rootView.findViewById(R.id.f_modification);
        TextHelper.configureFilterField(modificationInput, multiLineType, R.layout.corners_detailed_add_edit);
        modificationInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Contraindications
        if (contraIndicationInput != null) contraIndicationInput = null;
        contraIndicationInput = rootView.findViewById(R.id.f_contraindications);
        TextHelper.configureFilterField(contraIndicationInput, multiLineType, R.layout.corners_detailed_add_edit);
        contraIndicationInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Western Usage
        if (westernUsageInput != null) westernUsageInput = null;
        westernUsageInput = rootView.findViewById(R.id.f_westernusage);
        TextHelper.configureFilterField(westernUsageInput, multiLineType, R.layout.corners_detailed_add_edit);
        westernUsageInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Reference
        if (referenceInput != null) referenceInput = null;
        referenceInput = rootView.findViewById(R.id.f_reference);
        TextHelper.configureFilterField(referenceInput, multiLineType, R.layout.corners_detailed_add_edit);
        referenceInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Notes
        if (notesInput != null) notesInput = null;
        notesInput = rootView.findViewById(R.id.f_notes);
        TextHelper.configureFilterField(notesInput, multiLineType, R.layout.corners_detailed_add_edit);
        // Last field, so it gets the Done action. Its window token is also used each time the
        // keyboard is hidden.
        notesInput.setImeOptions(EditorInfo.IME_ACTION_DONE); // last field
    }

    /**
     * Method to close database
     */
    private void closeDatabase() {
        // Closing goes through the DatabaseManager singleton. A SQL error is logged, and any other
        // exception drops this fragment's handle so onResume opens a new one.
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException exc) {
            DatabaseHelper.logSqlException(exc);
        } catch (Exception e) {
            this.database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Opens the database connections
     */
    private void openDatabase() {
        // Makes a new AppSettings and attaches it to the new handle. If the open throws
        // SQLException, a restart message is shown and database keeps its previous value.
        try {
            // settings reads through the same handle; if the open fails it keeps its defaults.
            this.settings = new AppSettings();
            this.database = DatabaseManager.getInstance(getActivity())
                    .openDatabase(getActivity());
            settings.attachDatabase(database);

        } catch (SQLException exc) {
            final DialogFragment dialog = MessageDialog.newInstance("Attention",
                    "Please restart TCM Clinic Aid. The database was not able to reopen.");
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }
    /**
     * User selected a value from one of the spinners
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                               final long id) {
    // selected, so remember which one selected
        switch (parent.getId()) {
            // The category list has no prompt row, so every position, including 0, is a real
            // category.
            case R.id.f_category_spinner:
                selectedCategory = MainFragment2.categoryNames.get(position);
                selectedCategoryId  = position;
                break;
            case R.id.amountspinner:
                // Amount field list
                if (position > 0) {
                    selectedAmount = amountList.get(position);
                    selectedAmountId  = position;
                    ingredientsInput.requestFocus();
                }
                break;
            case R.id.herbspinner:
                // Herb field list
                if (position > 0) {
                    selectedHerb = MainFragment2.favoriteNames.get(position);
                    selectedHerbId  = position;
                    ingredientsInput.requestFocus();
                }
                break;
            case R.id.hierarchyspinner:
                // Hierarchy field list
                if (position > 0) {
                    selectedHierarchy = hierarchyList.get(position);
                    selectedHierarchyId = position;
                    ingredientsInput.requestFocus();
                }
                break;
            case R.id.measurespinner:
                // Measure field list
                if (position > 0) {
                    selectedMeasure = measureList.get(position);
                    selectedMeasureId = position;
                    ingredientsInput.requestFocus();
                }
                break;
            default:
                break;
        }
    }
    /**
     * No spinner item was selected
     * @param parent
     */
    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * Builds one line from the four picks. For example, "Jun: ", "X", "9" and "g" give "Jun: X
     * (9g)".
     */
    private void addHerbEntry() {
        // Hierarchy, Herb, (amount units)
        String entry = String.format(Locale.getDefault(), "%s%s (%s%s)", selectedHierarchy,
                selectedHerb, selectedAmount, selectedMeasure);
        String ingredients = ingredientsInput.getText().toString();
        // An empty ingredients field takes the line as is; otherwise it is added on a new line.
        if ((ingredients == null) || (ingredients.length() == 0)) {
            ingredientsInput.setText(entry);
        } else {
            ingredientsInput.setText(String.format(Locale.getDefault(), "%s\n%s",
                    ingredients, entry));
        }
        // clear the spinners
        herbSpinner.setSelection(0);
        hierarchySpinner.setSelection(0);
        amountSpinner.setSelection(0);
        measureSpinner.setSelection(0);

        selectedHerb = "";
        selectedHierarchy = "";
        selectedAmount = "";
        selectedMeasure = "";
        // Renumbers the whole list each time, including lines the user typed.
        formatHerbList();
    }

    // numbers the ingredient lines and prefixes missing hierarchy markers
    private void formatHerbList() {
        // Splits the trimmed text into lines. Blank lines are dropped and don't use up a number.
        String[] entries = ingredientsInput.getText().toString().trim().split("\n");
        String result = "";
        int n = 1;
        for (String e: entries) {
            e = e.trim();
            if (e.length() != 0) {
                boolean uniqHierarchy = disabled;
                // ") " at index 2 or less means the line is already numbered. "1) " has it at
                // index 1 and "12) " at index 2, but "123) " has it at index 3 and is not treated
                // as numbered.
                if (e.indexOf(") ") >= 0 && e.indexOf(") ") <= 2) {
                    uniqHierarchy = enabled;
                }
                boolean isHierarchy = disabled;
                // ": " before index 9 counts as a hierarchy prefix. "Jun: " has it at index 3 and
                // ": " at index 0.
                if (e.indexOf(": ") >= 0 && e.indexOf(": ") < 9) {
                    isHierarchy = enabled;
                }
                // A line already numbered in its first three characters gets the marker after its
                // number, so it never gains a second ": " prefix.
                if (! isHierarchy) {
                    if (e.indexOf(") ") >= 0 && e.indexOf(") ") <= 2) {
                        // For example, "3) Y" becomes "3) : Y". String.replace changes every ") "
                        // in the line, not just the first.
                        e = e.replace(") ", ") : ");
                        isHierarchy = enabled;
                    }
                }
                if (uniqHierarchy) {
                    // An already numbered line keeps its own number. For example, "1) Jun: X (9g)"
                    // is copied unchanged.
                    result = String.format(Locale.getDefault(), "%s%s%s\n", result,
                            ((isHierarchy) ? "" : ": "), e);
                } else {
                    // An unnumbered line gets the running count and, without a prefix, ": ". For
                    // example, a typed second line "Y (3g)" becomes "2) : Y (3g)".
                    result = String.format(Locale.getDefault(), "%s%d) %s%s\n", result, n,
                            ((isHierarchy) ? "" : ": "), e);
                }
                // Counts every non-blank line, numbered or not, so a new number follows the line's
                // position.
                n++;
            }
        }
        // The rebuilt text ends with a newline after its last line.
        ingredientsInput.setText(result);
    }

    /**
     * Writes the saved values back into the views setupViews built, so it must run after
     * onCreateView, as onActivityCreated ensures.
     */
    private void restoreState(Bundle savedInstanceState) {
        AppUtils.checkBundle(savedInstanceState, 8);

        nameInput.setText(savedInstanceState.getString("SIAddFormulasName"));
        englishInput.setText(savedInstanceState.getString("SIAddFormulasEnglish"));
        selectedCategory = savedInstanceState.getString("SIAddFormulasCategory");
        selectedCategoryId = savedInstanceState.getInt("SIAddFormulasCategoryId");
        // setSelection also leads to onItemSelected, which for non-prompt rows sets the selected
        // name again from the current list at that position.
        categorySpinner.setSelection(selectedCategoryId);
        selectedHerb = savedInstanceState.getString("SIAddFormulasHerb");
        selectedHerbId = savedInstanceState.getInt("SIAddFormulasHerbId");
        herbSpinner.setSelection(selectedHerbId);
        selectedHierarchy = savedInstanceState.getString("SIAddFormulasHierarchy");
        selectedHierarchyId = savedInstanceState.getInt("SIAddFormulasHierarchyId");
        hierarchySpinner.setSelection(selectedHierarchyId);
        selectedAmount = savedInstanceState.getString("SIAddFormulasAmount");
        selectedAmountId = savedInstanceState.getInt("SIAddFormulasAmountId");
        amountSpinner.setSelection(selectedAmountId);
        selectedMeasure = savedInstanceState.getString("SIAddFormulasMeasure");
        selectedMeasureId = savedInstanceState.getInt("SIAddFormulasMeasureId");
        measureSpinner.setSelection(selectedMeasureId);
        indicationsInput.setText(savedInstanceState.getString("SIAddFormulasIndications"));
        tongueInput.setText(savedInstanceState.getString("SIAddFormulasTongue"));
        pulseInput.setText(savedInstanceState.getString("SIAddFormulasPulse"));
        functionsInput.setText(savedInstanceState.getString("SIAddFormulasFunctions"));
        // Puts back the ingredients text exactly as saved, without renumbering it.
        ingredientsInput.setText(savedInstanceState.getString("SIAddFormulasIngredients"));
        herbBreakdownInput.setText(savedInstanceState.getString("SIAddFormulasHerbBreakdown"));
        notesInput.setText(savedInstanceState.getString("SIAddFormulasNotes"));
        contraIndicationInput.setText(savedInstanceState.getString("SIAddFormulasContraIndication"));
        modificationInput.setText(savedInstanceState.getString("SIAddFormulasModification"));
        diagnosisInput.setText(savedInstanceState.getString("SIAddFormulasDiagnosis"));
        westernUsageInput.setText(savedInstanceState.getString("SIAddFormulasWesternUsage"));
        referenceInput.setText(savedInstanceState.getString("SIAddFormulasOrigin"));
    }

    /**
     * Used when leaving by Home: marks the next screen for a refresh and pops selection level 8,
     * the same pop save() does after a successful insert.
     */
    private void clearEditState() {
        MainFragment2.pendingRefresh = true;
        SelectionStackHelper.popSelectionArguments(8);
    }

}
