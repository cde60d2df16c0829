/*
 * Shows one record from the sixchannels tables and lets the user switch between read-only viewing
 * and editing it, stepping through the record ids held in Globals.sixStageList. onResume opens the
 * database, loads the settings object into query, works out which fields are visible and calls
 * refreshDisplay. refreshDisplay binds the buttons and fields, loads the main-table row named by
 * Globals.tagName, lays any matching user-table row over it and highlights search matches.
 * navigateTo moves Globals.sixStageIndex, saves the new selection in the "primarykeys" preferences
 * and redraws, while toggleEditMode writes edits to userDB.sixchannels through saveUserRecord.
 * Most state is shared through static Globals fields, so the order in which lifecycle methods set
 * and read them matters.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.Globals;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

/**
 * The fragment is its own click, long-click and touch listener; only the long-click handler does
 * work, capturing a field's text for the Copy context item.
 */
public class ReaderFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    // Keys for the saved instance state
    private static final String DATA_TAG = "SIDetailInEditModeSixStages";
    private static final String PATHOLOGY = "SIDetailSixStagesPathology";
    private static final String ENGLISH = "SIDetailSixStageEnglish";
    private static final String SYMPTOMS = "SIDetailSixStageSymptoms";
    private static final String TONGUE = "SIDetailSixStagesTongue";
    private static final String PULSE = "SIDetailSixStagePulse";
    private static final String POINTS = "SIDetailSixStagePoints";
    private static final String FORMULA = "SIDetailSixStageFormula";
    private static final String NOTES = "SIDetailSixStageNotes";
    // For saving runtime variables
    private static final String currentStageIdx = "siss0";
    private static final String currentSequence = "siss1";

    /**
     * Inflated layout; every view lookup in this fragment goes through it, so it must be set by
     * onCreateView before onResume, onStop or any refresh runs.
     */
    View rootView;
    /**
     * Settings loaded from the database by openDatabase; read for display options, visible and
     * required fields, search fields and keyboard input options.
     */
    com.drasalin.tcmaid.database.AppSettings query;

    /**
     * Handle returned by DatabaseManager in openDatabase; the list methods and the lifecycle
     * methods release it, and onResume opens it again.
     */
    private SQLiteDatabase database;

    TextView labelView;
    ScrollView scrollView;
    EditText descriptionEdit;
    EditText indicationsEdit;
    EditText tongueEdit;
    EditText pulseEdit;
    EditText pointsEdit;
    EditText formulaEdit;
    EditText notesEdit;

    ImageButton homeButton;
    ImageButton rewindButton;
    ImageButton arrowUpButton;
    ImageButton arrowDownButton;
    ImageButton forwardButton;

    /**
     * Id of the view whose context menu was opened last, so Paste knows which EditText to fill.
     */
    private int clickedViewId;
    /**
     * True while the fields are editable; each change is mirrored into Globals.readerEditMode.
     */
    boolean editMode;
    /**
     * Record name, taken from column 1 of the main row or column 7 of a custom user row, and
     * written back as the "pathology" column on save.
     */
    String pathology;
    /**
     * Set once loadUserRecord finds a user row for the current record id.
     */
    boolean userDataLoaded;
    /**
     * When true, a record that has a user row gets an asterisk before its label.
     */
    private boolean markerEnabled;
    /**
     * Chooses between the linear and the standard list fragment classes in the show*List methods.
     */
    private boolean linearLayout;
    Fragment currentFragment;
    // Set before showing a dialog so it can call back into this fragment
    static ReaderFragment pendingFragment;

    /**
     * Swipe handling for the label view, built in setupGestures.
     */
    GestureDetector gestureDetector;
    View.OnTouchListener touchListener;
    /**
     * Changed by two in navigateTo only while stepByTwo is true; no stage index is moved in that
     * mode.
     */
    int horizontalOffset;
    int verticalOffset;

    /**
     * Starts false in the constructor.
     */
    boolean navigationEnabled;

    /**
     * Set to true in the constructor and not reassigned in this class; throughout the code enabled
     * stands for true and !enabled for false.
     */
    boolean enabled;
    boolean disabled;
    /**
     * Copied from the sort mode setting in refreshFieldSelection.
     */
    private int selectionCount;

    /**
     * Taken from the hide-jump-buttons setting; when true the rewind and forward buttons stay
     * invisible and navigateTo leaves them alone.
     */
    boolean singleStage;
    /**
     * How many fields bindFieldViews walks; the full column count unless the partial-fields case
     * in refreshFieldSelection narrows it.
     */
    private int visibleFieldCount;
    /**
     * Field numbers parsed from the comma-separated visible-fields setting.
     */
    private int[] visibleFieldIndexes;
    /**
     * False from the constructor; when true, navigateTo adjusts the offsets instead of the stage
     * index.
     */
    boolean stepByTwo;
    /**
     * Set to false on entering edit mode and back to true after a successful save.
     */
    boolean dirty;
    /**
     * One-shot guard: when set, the next show*List call clears it and returns without opening a
     * list.
     */
    boolean skipNextAction;
    /**
     * Text of the last long-pressed EditText, which the Copy context item puts on the clipboard.
     */
    private String copiedText;
    /**
     * Guards the home action so clearPendingState and finish run once even if home is tapped
     * again.
     */
    private boolean finishing;

    /**
     * Together with Globals.fieldsPartial, selects the menu without Edit and disables any item
     * titled Edit.
     */
    private boolean sansEdit;

    //<editor-fold desc="Fragment Lifecycle.">
    public ReaderFragment() {
        // Must be set first, since every other flag below is derived from it; this leaves every
        // flag false except dirty.
        enabled = true;
        disabled = !enabled;
        editMode = !enabled;
        navigationEnabled = !enabled;
        stepByTwo = !enabled;
        dirty = enabled;
        skipNextAction = !enabled;
        singleStage = !enabled;
        copiedText = "";
        userDataLoaded = !enabled;
        markerEnabled = !enabled;
        finishing = false;
        sansEdit = false;
        currentFragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps a repeated onCreate from registering twice; onDestroy
        // unregisters the same way.
        if ( !EventBus.getDefault().isRegistered(this) ) { EventBus.getDefault().register(this); }
    }

    /**
     * EventBus callback; only an event with a count of zero acts, copying Globals.fieldsPartial
     * into sansEdit, rebuilding the options menu and redrawing with the buttons rebound.
     */
    @Subscribe
    public void onEvent(NamedCount detail) {
        if (detail.getCount() == 0) {
            sansEdit = Globals.fieldsPartial;
            // Toggle on/off the Edit
            getActivity().invalidateOptionsMenu();
            refreshDisplay(true);
        }
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Load the tag name
        Globals.tagName = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("siss3", "");

        // Orientation is locked only once data is ready; a result of 1 or 9 matches the
        // ActivityInfo constant it is mapped to, and any other value leaves the orientation alone.
        if (Globals.isDataReady) {
            int spyMode = com.drasalin.tcmaid.misc.AppUtils.lockedOrientation(getActivity(), 1);
            if (spyMode == 1) { getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }
            else if (spyMode == 9) { getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); }
        }

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.sixstages_detailed_edit, container, false);

        labelView = rootView.findViewById(R.id.tce_label);
        scrollView = rootView.findViewById(R.id.svDetail);

        descriptionEdit = rootView.findViewById(R.id.ss_description);
        indicationsEdit = rootView.findViewById(R.id.ss_indications);
        tongueEdit = rootView.findViewById(R.id.ss_tongue);
        pulseEdit = rootView.findViewById(R.id.ss_pulse);
        pointsEdit = rootView.findViewById(R.id.ss_points);
        formulaEdit = rootView.findViewById(R.id.ss_formula);
        notesEdit = rootView.findViewById(R.id.ss_notes);

        labelView = rootView.findViewById(R.id.tce_label);
        scrollView = rootView.findViewById(R.id.svDetail);

        // Keeps the soft keyboard hidden when the screen first shows, since fields start
        // read-only.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return rootView;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientation cases do nothing, so a configuration change is handled only by the
        // superclass call.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {
                break;
            }
        }
    }
    /**
     * Reads the display settings into fields; it must run after openDatabase and before
     * refreshDisplay, since bindFieldViews relies on visibleFieldCount and visibleFieldIndexes.
     */
    private void refreshFieldSelection() {
        String[] tokens;

        // A missing settings object triggers a release and reopen; openDatabase is what creates
        // query.
        if (query == null) { releaseDatabase(); openDatabase(); }

        singleStage = query.hideJumpButtons();
        markerEnabled = query.markModifiedRecords();
        linearLayout = query.useLinearLists();
        selectionCount = query.getSortMode();

        // Get the column count.
        visibleFieldCount = com.drasalin.tcmaid.database.SixChannelsQueries.columnIndexes().length;

        // The returned string is comma-separated.
        tokens = new String[0];
        // An empty setting leaves zero tokens and an empty index array; a value such as "0,2,5"
        // gives tokens "0","2","5".
        if(query.visibleFields().length() > 0) { tokens = query.visibleFields().split(","); }
        visibleFieldIndexes = new int[tokens.length];

        int up = 0;
        // Parse the visible field indexes
        for (String s : tokens) {
            // Each token must be a plain integer; a token with spaces or letters throws
            // NumberFormatException, which is not caught here.
            int curr = Integer.valueOf(s);
            visibleFieldIndexes[up++] = curr;
        }
        // A special case if we're in selection mode
        if((Globals.fieldsPartial) && (Globals.selectionCount == 0)) {
            visibleFieldCount = visibleFieldIndexes.length;
            if (visibleFieldCount != com.drasalin.tcmaid.database.SixChannelsQueries.columnIndexes().length) { sansEdit = true; }
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        if (editMode) { inflater.inflate(R.menu.save_menu, menu); }
        else {
            inflater.inflate((Globals.fieldsPartial && sansEdit) ? R.menu.edit_menu_detailed_sans_edit : R.menu.edit_menu_detailed, menu);
            if (Globals.currentRecordId > 1000) { menu.add(Menu.NONE, 2, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_delete); }
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        for (int menuCounter = 0; menuCounter<menu.size(); menuCounter++) {
            MenuItem currentItem = menu.getItem(menuCounter);
            if (currentItem.getTitle().toString().equalsIgnoreCase("Edit")) {
                // Determines whether the edit menu will be enabled
                currentItem.setEnabled((!Globals.fieldsPartial || !sansEdit) );
                break;
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Id 2 matches the Delete item added in onCreateOptionsMenu; Edit and Save both call
        // toggleEditMode, which picks its direction from editMode.
        switch (item.getItemId()) {
            // For the delete button
            case 2:
                confirmDelete();
                return true;
            case R.id.menu_edit:
                toggleEditMode();
                return true;
            case R.id.menu_save:
                toggleEditMode();
                return true;
            case R.id.jump_home:
                popToHome();
                return true;
            case android.R.id.home:
                // clearPendingState sets the refresh flag and pops the 1024 selection arguments
                // before the activity finishes.
                if (!finishing) { finishing = true; clearPendingState(); getActivity().finish(); }
                return true;
            case R.id.search:
                showSearchDialog(); return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Clear out the old menu and reset context sensitive items
        menu.clear();

        menu.setHeaderTitle("Field Data:");
        menu.add(Menu.NONE, 2, Menu.NONE, "Copy");

        clickedViewId = v.getId();

        if (editMode) {
            ClipboardHelper cp = new ClipboardHelper();
            cp.addPasteMenuItem(menu, 3, "clipboard", getActivity());
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are matched by title; Copy puts copiedText on the clipboard, and that text was
        // captured by onLongClick before the menu opened.
        if(item.getTitle()=="Copy") {
            ClipboardHelper cp = new ClipboardHelper();
            cp.copyToClipboard(item, copiedText, "clipboard", getActivity());
            Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
            return super.onContextItemSelected(item);
        }
        else if (item.getTitle()=="Paste") {
            // Can only paste if we're in edit mode
            if (editMode) {
                ClipboardHelper cp = new ClipboardHelper();
                String pasteText = cp.getClipboardText(item, clickedViewId, "clipboard",
                        getActivity());
                // The target field is the one recorded in onCreateContextMenu, and its whole text
                // is replaced by the clipboard text rather than inserted at the cursor.
                EditText entry = rootView.findViewById(clickedViewId);
                entry.setText(pasteText);
            }
            return super.onContextItemSelected(item);
        }
        else { return super.onContextItemSelected(item);}
    }
    @Override
    public boolean onLongClick(View v) {

        if (v instanceof EditText) {

            EditText selectedView = (EditText) v;
            copiedText = selectedView.getText().toString();
        }
        return false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        if ( EventBus.getDefault().isRegistered(this) ) { EventBus.getDefault().unregister(this); }

        releaseDatabase();

        try {
            com.drasalin.tcmaid.misc.AppUtils.unbindViews(rootView.findViewById(R.id.ssdeRV));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Force a garbage collection
        System.gc();
    }
    @Override
    public void onStop() {
        super.onStop();

        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);
            releaseDatabase();
            if(!Globals.skipSave) {
                SharedPreferences copy = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = copy.edit();
                editor.putString("siss3", Globals.tagName);
                editor.apply();
            }
        }
        catch (NullPointerException ne) {
            // A null view or activity reaching this block is logged instead of crashing the stop.
            Log.e("onStop()", ne.getLocalizedMessage());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        FragmentBaseClass.onFragmentPaused();
        releaseDatabase();
        Globals.readerEditMode = editMode = !enabled;
    }
    @Override
    public void onResume() {
        super.onResume();

        if (FragmentBaseClass.wasInBackground == true) { Log.d("ForeBackCheck", "Returned from background"); }
        FragmentBaseClass.onFragmentResumed();

        // clearPendingState sets this flag; the show*List methods push the label text onto the
        // front of the navigation stack, and returning here drops that front entry once.
        if (Globals.pendingRefresh) {
            Globals.pendingRefresh = !enabled;
            if (Globals.navigationStack.size() > 0) { Globals.navigationStack.removeFirst(); }
        }
        getActivity().setTitle(Globals.currentTitle());
        setHasOptionsMenu(true);

        openDatabase();
        refreshFieldSelection();

        // Clear the compare mode and the pulse/formula list state
        Globals.compareMode = Globals.fieldsVisible = false;
        Globals.compareTitle = Globals.dialogText = null;
        Globals.tagName = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("siss3", "");

        // Request code 1024 is the one this fragment also uses in navigateTo and
        // clearPendingState; the lists use 128, 256 and 8.
        Globals.lastRequestCode = 1024;
        SelectionStackHelper.processTopSelectionArguments(1024);

        labelView = rootView.findViewById(R.id.tce_label);
        scrollView = rootView.findViewById(R.id.svDetail);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Rebinds buttons as well as fields, because the stage index may have changed while the
        // fragment was away.
        refreshDisplay(true);

        setupGestures();

        // Scroll to the top.
        scrollView.smoothScrollTo(0, 0);
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            super.onSaveInstanceState(savedInstanceState);

            labelView = rootView.findViewById(R.id.tce_label);
            scrollView = rootView.findViewById(R.id.svDetail);

            descriptionEdit = rootView.findViewById(R.id.ss_description);
            indicationsEdit = rootView.findViewById(R.id.ss_indications);
            tongueEdit = rootView.findViewById(R.id.ss_tongue);
            pulseEdit = rootView.findViewById(R.id.ss_pulse);
            pointsEdit = rootView.findViewById(R.id.ss_points);
            formulaEdit = rootView.findViewById(R.id.ss_formula);
            notesEdit = rootView.findViewById(R.id.ss_notes);

            savedInstanceState.putBoolean(DATA_TAG, editMode);
            savedInstanceState.putString(PATHOLOGY, pathology);
            savedInstanceState.putString(ENGLISH, descriptionEdit.getText().toString());
            savedInstanceState.putString(SYMPTOMS, indicationsEdit.getText().toString());
            savedInstanceState.putString(TONGUE, tongueEdit.getText().toString());
            savedInstanceState.putString(PULSE, pulseEdit.getText().toString());
            savedInstanceState.putString(POINTS, pointsEdit.getText().toString());
            savedInstanceState.putString(FORMULA, formulaEdit.getText().toString());
            savedInstanceState.putString(NOTES, notesEdit.getText().toString());
            savedInstanceState.putInt(currentStageIdx, Globals.sixStageIndex);
            // Stores the current stage index and the whole id sequence so the position in the
            // sequence is part of the saved state.
            savedInstanceState.putIntegerArrayList(currentSequence, Globals.sixStageList);
        }
        catch (Exception e) {
            Log.e("SSD:onSaveInstanceState", e.getLocalizedMessage());
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    //</editor-fold>

    //<editor-fold desc="Data.">
    protected void toggleEditMode() {

        if (editMode != enabled) {

            // Toggling from view to edit mode
            int textOpt = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

            // For example, capitalize on and autocorrect off gives TEXT, MULTI_LINE and
            // CAP_SENTENCES; with both off, suggestions are suppressed and the visible-password
            // variation is added.
            if(query.capitalizeSentences()) { textOpt |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES; }

            if(query.autoCorrect()) { textOpt |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT; }
            else if (!query.capitalizeSentences()) { textOpt |=  InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; }

             // We are going into edit mode and need to save state
            Globals.readerEditMode = editMode = enabled;

            // Used to determine whether we need to save to the database
            dirty = !enabled;

            // Hiding the navigation buttons stops the record from changing mid-edit; they exist
            // only after bindNavigationButtons has run, as it does in onResume.
            homeButton.setVisibility(View.INVISIBLE);
            rewindButton.setVisibility(View.INVISIBLE);
            arrowUpButton.setVisibility(View.INVISIBLE);
            arrowDownButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);

            // Redraws with editMode already true so bindFieldViews makes visible fields focusable
            // and skips applyViewStyle; the edit input type is applied after that so it is not
            // overwritten.
            refreshDisplay(false);
            TextHelper.configureFilterField(indicationsEdit, textOpt, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(descriptionEdit, textOpt, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(tongueEdit, textOpt, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(pulseEdit, textOpt, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(pointsEdit, textOpt, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(formulaEdit, textOpt, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(notesEdit, textOpt, R.layout.corners_detailed_add_edit);

            // The notes field is the last one, so its keyboard action becomes Done.
            notesEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

            getActivity().invalidateOptionsMenu();
        }
        else {

            // When saveUserRecord returns false, the fragment stays in edit mode with its error
            // dialog or log entry and nothing below runs.
            if(saveUserRecord()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);

                // We are going into view mode and need to save state
                Globals.readerEditMode = editMode = !enabled;

                // Used to determine whether we need to save to the user database
                dirty = enabled;

                homeButton.setVisibility(View.VISIBLE);
                rewindButton.setVisibility(View.VISIBLE);
                arrowUpButton.setVisibility(View.VISIBLE);
                arrowDownButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
                // Restores the read-only input style before the redraw reloads the saved text.
                applyViewStyle();
                refreshDisplay(false);
                // Scrolling is posted so it runs after the redraw has been laid out.
                scrollView.post(new ReaderScrollToTopRunnable(this));

                getActivity().invalidateOptionsMenu();
            }
        }
    }
    /**
     * Applies the read-only look: multi-line text without suggestions and the corners_detailed
     * background.
     */
    private void applyViewStyle() {
        int viewOpt = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

        TextHelper.configureFilterField(indicationsEdit, viewOpt, R.layout.corners_detailed);
        TextHelper.configureFilterField(descriptionEdit, viewOpt, R.layout.corners_detailed);
        TextHelper.configureFilterField(tongueEdit, viewOpt, R.layout.corners_detailed);
        TextHelper.configureFilterField(pulseEdit, viewOpt, R.layout.corners_detailed);
        TextHelper.configureFilterField(pointsEdit, viewOpt, R.layout.corners_detailed);
        TextHelper.configureFilterField(formulaEdit, viewOpt, R.layout.corners_detailed);
        TextHelper.configureFilterField(notesEdit, viewOpt, R.layout.corners_detailed);
    }
    /**
     * Builds one user-table row from the current field text. It returns false when required
     * fields are missing, in which case nothing is written, or when the write fails.
     */
    private boolean saveUserRecord() {
        // Starts true; only the missing-fields check or a failed write set it false.
        boolean result = enabled;
        ContentValues values;
        values = new ContentValues();

        // Whether a user record with this id already exists
        boolean customRecord = !enabled;
        int useRecordId;

        // A reference record is saved under its id offset by 1000
        if (Globals.currentRecordId == com.drasalin.tcmaid.misc.AppUtils.referenceCount) {
            useRecordId = Globals.currentRecordId + 1000;
        }
        // Otherwise, this is an edit
        else {
            useRecordId = Globals.currentRecordId;
            // Checks whether a user row with this id already exists; if it does not, the insert
            // carries the same _id so loadUserRecord can later find it by Globals.currentRecordId.
            customRecord = com.drasalin.tcmaid.database.DatabaseHelper.existsById(com.drasalin.tcmaid.database.SixChannelsQueries.countUserSixChannels(), useRecordId, database);
            if (!customRecord) { values.put("_id", Integer.toString(useRecordId)); }
        }

        values.put("pathology", pathology);
        values.put("english", descriptionEdit.getText().toString());
        values.put("symptoms", indicationsEdit.getText().toString());
        values.put("tongue", tongueEdit.getText().toString());
        values.put("pulse", pulseEdit.getText().toString());
        values.put("points", pointsEdit.getText().toString());
        values.put("formula", formulaEdit.getText().toString());
        values.put("notes", notesEdit.getText().toString());

        // Validate the required fields before saving
        String errorMessage = com.drasalin.tcmaid.database.SixChannelsQueries.getMissingFieldsMessage(query.requiredFields(), values);
        if (errorMessage.length() > 0) {
            final MessageDialog errorDialog = MessageDialog.newInstance("Attention",
                    String.format(Locale.getDefault(), "%s Please correct before saving.", errorMessage));
            errorDialog.show(getFragmentManager(), "dialog");
            result = !enabled;
        }
        // All required field data is there
        else {
            try {
                // insertOrThrow throws SQLException on failure, which is caught below and makes
                // the result false; the row count from update is not checked, so an update that
                // matches no row still returns true.
                if (!customRecord) { database.insertOrThrow("userDB.sixchannels", null, values); }
                else {
                    String name = "_id=" + Integer.toString(useRecordId);
                    database.update("userDB.sixchannels", values, name, null);
                }
            } catch (SQLException e) {
                com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e);
                result = !enabled;
            }
        }
        return result;
    }
    //</editor-fold>

    //<editor-fold desc="Tool menu actions.">
    final void popToHome() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    /**
     * Action codes for navigateTo: 0 first, 1 previous, 2 next, 3 last.
     */
    final void goToFirstStage() { navigateTo(0); }
    final void goToPreviousStage() { navigateTo(1); }
    final void goToNextStage() { navigateTo(2); }
    final void goToLastStage() { navigateTo(3); }
    /**
     * Stores this fragment in pendingFragment before showing the confirm dialog, which quotes the
     * current label, so the dialog can call deleteRecord.
     */
    private void confirmDelete() {
        FragmentTransaction mFragTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        final Fragment existingPrevDialog = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (existingPrevDialog != null) { mFragTransaction.remove(existingPrevDialog); }

        mFragTransaction.addToBackStack(null);

        // The dialog calls back into this fragment
        pendingFragment = this;
        ConfirmDialogFragment4 newFragment = ConfirmDialogFragment4.newInstance("Warning", "Are you sure you want to delete \"" + labelView.getText() + "\"?");
        newFragment.show(getFragmentManager().beginTransaction(), "dialog");
    }
    /**
     * Deletes the user row for the current record id, clears the pending selection, drops the
     * selection clause and removes the fragment in base_layout before popping the back stack; a
     * SQL failure is only logged and the screen stays as it was.
     */
    public void deleteRecord() {
        int uid = Globals.currentRecordId;
        String sql = "DELETE FROM userDB.sixchannels WHERE _id=" + Integer.toString(uid);

        try {
            database.execSQL(sql);
            clearPendingState();

            // Clear out the selection
            Globals.tagName = null;

            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        } catch (SQLException e) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Regular methods.">

    private void refreshDisplay(boolean refreshButtons) {
        boolean flag;

        if (refreshButtons) { bindNavigationButtons(); }
        bindFieldViews();

        loadSystemRecord();
        loadUserRecord();

        // Buffer the search text so it is restored after highlighting
        String searchWordBuff = Globals.searchText;

        String initSearchStr = Globals.searchText;
        if (Globals.selectionCount == 1) {

            // Each branch builds a comma-separated list of column numbers for highlightMatches,
            // chosen by the active filter flag.
            if (Globals.filterPoints) { highlightMatches(Globals.currentHerbName, initSearchStr); }
            else if (Globals.filterFormula) {
                String replacement = "";
                flag = true;
                // Builds "0,1,...,n-1" from the main column names; with three names the first pass
                // gives "0" and later passes append ",1" and ",2" for "0,1,2".
                for (int i = 0; i < com.drasalin.tcmaid.database.SixChannelsQueries.mainColumnNames().length; i++) {
                    if (flag) { replacement = String.format(Locale.getDefault(), "%d", i); flag = false; }
                    else { replacement = String.format(Locale.getDefault(), "%s,%d", replacement, i); }
                }
                highlightMatches(replacement, initSearchStr);
            }
            else if ((Globals.dedupeJoin) && (!Globals.filterPoints)
                    && (Globals.lastOffset != -1) && (Globals.lastPosition != -1)) {
                Globals.currentHerbName = String.format(Locale.getDefault(), "%d", Globals.lastOffset);
                highlightMatches(Globals.currentHerbName, initSearchStr);
            }
            else { highlightMatches(query.searchFields(), initSearchStr); }
        }
        Globals.searchText = searchWordBuff;

        getActivity().invalidateOptionsMenu();
    }
    /**
     * Takes a comma list of column numbers, with optional spaces, and highlights each: 0
     * highlights the label and 1 to 7 highlight the description through notes fields in order.
     */
    private void highlightMatches(String fieldBitMask, String initSearchStr) {
        boolean flag;
        if ((fieldBitMask != null) && (fieldBitMask.length() != 0)) {
            String[] tokens = fieldBitMask.split(",");

            // In dedupe-join mode without the points filter, the passed list is replaced by the
            // single column Globals.lastOffset.
            if ((Globals.dedupeJoin) && (!Globals.filterPoints)) { tokens = String.format(Locale.getDefault(), "%d", Globals.lastOffset).split(","); }

            for (String token : tokens) {
                int col = Integer.parseInt(token.trim());
                // The flag is read before the switch, so a column number beyond the length of
                // requiredFlags() throws even though the switch would ignore it.
                flag = com.drasalin.tcmaid.database.SixChannelsQueries.requiredFlags()[col];
                switch (col) {
                    case 0: {
                        com.drasalin.tcmaid.misc.AppUtils.highlightLabel(flag, col, labelView);
                        break;
                    }
                    case 1: {
                        com.drasalin.tcmaid.misc.AppUtils.highlightText(flag, col, descriptionEdit.getText());
                        break;
                    }
                    case 2: {
                        com.drasalin.tcmaid.misc.AppUtils.highlightText(flag, col, indicationsEdit.getText());
                        break;
                    }
                    case 3: {
                        com.drasalin.tcmaid.misc.AppUtils.highlightText(flag, col, tongueEdit.getText());
                        break;
                    }
                    case 4: {
                        com.drasalin.tcmaid.misc.AppUtils.highlightText(flag, col, pulseEdit.getText());
                        break;
                    }
                    case 5: {
                        com.drasalin.tcmaid.misc.AppUtils.highlightText(flag, col, pointsEdit.getText());
                        break;
                    }
                    case 6: {
                        com.drasalin.tcmaid.misc.AppUtils.highlightText(flag, col, formulaEdit.getText());
                        break;
                    }
                    case 7: {
                        com.drasalin.tcmaid.misc.AppUtils.highlightText(flag, col, notesEdit.getText());
                        break;
                    }
                }
            }
        }
    }
    /**
     * Creates new listener objects and resets visibility on each call, then sets the enabled
     * states for the current index.
     */
    private void bindNavigationButtons() {

        homeButton = (ImageButton) rootView.findViewById(R.id.homebutton);
        homeButton.setOnClickListener(new ReaderFirstButtonClickListener(this));

        rewindButton = rootView.findViewById(R.id.rewindtostart);
        rewindButton.setOnClickListener(new ReaderSecondButtonClickListener(this));

        arrowUpButton = rootView.findViewById(R.id.arrowup);
        arrowUpButton.setOnClickListener(new ReaderThirdButtonClickListener(this));

        arrowDownButton = rootView.findViewById(R.id.arrowdown);
        arrowDownButton.setOnClickListener(new ReaderFourthButtonClickListener(this));

        forwardButton = rootView.findViewById(R.id.forwardtoend);
        forwardButton.setOnClickListener(new ReaderFifthButtonClickListener(this));

        // With singleStage the rewind and forward buttons stay invisible, and later code only
        // changes them when singleStage is false.
        if (singleStage) {
            rewindButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        }
        else {
            rewindButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        }

        homeButton.setVisibility(View.VISIBLE);
        arrowDownButton.setVisibility(View.VISIBLE);
        arrowUpButton.setVisibility(View.VISIBLE);

        // At the first index, back buttons are disabled; at the last, forward buttons are; an
        // index in between keeps whatever enabled state the buttons already had. With a single id,
        // index 0 takes the first branch, so next stays enabled, but navigateTo then finds no next
        // id and does nothing.
        if (Globals.sixStageIndex == 0) {
            if (!singleStage) { setButtonEnabled(rewindButton, !enabled); }
            setButtonEnabled(arrowUpButton, !enabled);

            setButtonEnabled(arrowDownButton, enabled);
            if (!singleStage) { setButtonEnabled(forwardButton, enabled); }
        }
        else if (Globals.sixStageIndex == Globals.sixStageList.size() - 1) {
            if (!singleStage) { setButtonEnabled(rewindButton, enabled); }
            setButtonEnabled(arrowUpButton, enabled);

            setButtonEnabled(arrowDownButton, !enabled);
            if (!singleStage) { setButtonEnabled(forwardButton, !enabled); }
        }
    }
    /**
     * Hides all seven fields and labels, then shows only those picked by the visible-field
     * settings, so a field dropped from the settings disappears on the next refresh.
     */
    private void bindFieldViews() {

        try {
            // Will set the initial state of the fields to GONE.
            if (descriptionEdit != null) { descriptionEdit = null; }
            descriptionEdit = (EditText) rootView.findViewById(R.id.ss_description);
            descriptionEdit.setVisibility(View.GONE);
            rootView.findViewById(R.id.ss_descriptionLbl).setVisibility(View.GONE);
            if (indicationsEdit != null) { indicationsEdit = null; }
            indicationsEdit = (EditText) rootView.findViewById(R.id.ss_indications);
            indicationsEdit.setVisibility(View.GONE);
            rootView.findViewById(R.id.ss_indicationsLbl).setVisibility(View.GONE);
            if (tongueEdit != null) { tongueEdit = null; }
            tongueEdit = (EditText) rootView.findViewById(R.id.ss_tongue);
            tongueEdit.setVisibility(View.GONE);
            rootView.findViewById(R.id.ss_tongueLbl).setVisibility(View.GONE);
            if (pulseEdit != null) { pulseEdit = null; }
            pulseEdit = (EditText) rootView.findViewById(R.id.ss_pulse);
            pulseEdit.setVisibility(View.GONE);
            rootView.findViewById(R.id.ss_pulseLbl).setVisibility(View.GONE);
            if (pointsEdit != null) { pointsEdit = null; }
            pointsEdit = (EditText) rootView.findViewById(R.id.ss_points);
            pointsEdit.setVisibility(View.GONE);
            rootView.findViewById(R.id.ss_pointsLbl).setVisibility(View.GONE);
            if (formulaEdit != null) { formulaEdit = null; }
            formulaEdit = (EditText) rootView.findViewById(R.id.ss_formula);
            formulaEdit.setVisibility(View.GONE);
            rootView.findViewById(R.id.ss_formulaLbl).setVisibility(View.GONE);
            if (notesEdit != null) { notesEdit = null; }
            notesEdit = (EditText) rootView.findViewById(R.id.ss_notes);
            notesEdit.setVisibility(View.GONE);
            rootView.findViewById(R.id.ss_notesLbl).setVisibility(View.GONE);

            for (int i = 0; i < visibleFieldCount; i++) {
                // visibleFieldAt maps position i to a field number: 0 description, 1 indications,
                // 2 tongue, 3 pulse, 4 points, 5 formula, 6 notes; other numbers show nothing.
                switch (com.drasalin.tcmaid.misc.AppUtils.visibleFieldAt(com.drasalin.tcmaid.database.SixChannelsQueries.columnIndexes(), visibleFieldIndexes, i)) {
                    case 0:
                        descriptionEdit.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ss_descriptionLbl).setVisibility(View.VISIBLE);
                        registerForContextMenu(descriptionEdit);
                        descriptionEdit.setOnLongClickListener(this);
                        // Fields accept focus, and so editing, only in edit mode.
                        if (editMode == enabled) {
                            descriptionEdit.setFocusableInTouchMode(enabled);
                            descriptionEdit.setFocusable(enabled);
                        } else {
                            descriptionEdit.setFocusableInTouchMode(!enabled);
                            descriptionEdit.setFocusable(!enabled);
                        }
                        break;
                    case 1:
                        indicationsEdit.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ss_indicationsLbl).setVisibility(View.VISIBLE);
                        registerForContextMenu(indicationsEdit);
                        indicationsEdit.setOnLongClickListener(this);
                        if (editMode == enabled) {
                            indicationsEdit.setFocusableInTouchMode(enabled);
                            indicationsEdit.setFocusable(enabled);
                        } else {
                            indicationsEdit.setFocusableInTouchMode(!enabled);
                            indicationsEdit.setFocusable(!enabled);
                        }
                        break;
                    case 2:
                        tongueEdit.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ss_tongueLbl).setVisibility(View.VISIBLE);
                        registerForContextMenu(tongueEdit);
                        tongueEdit.setOnLongClickListener(this);
                        if (editMode == enabled) {
                            tongueEdit.setFocusableInTouchMode(enabled);
                            tongueEdit.setFocusable(enabled);
                        } else {
                            tongueEdit.setFocusableInTouchMode(!enabled);
                            tongueEdit.setFocusable(!enabled);
                        }
                        break;
                    case 3:
                        pulseEdit.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ss_pulseLbl).setVisibility(View.VISIBLE);
                        registerForContextMenu(pulseEdit);
                        pulseEdit.setOnLongClickListener(this);
                        if (editMode == enabled) {
                            pulseEdit.setFocusableInTouchMode(enabled);
                            pulseEdit.setFocusable(enabled);
                        } else {
                            pulseEdit.setFocusableInTouchMode(!enabled);
                            pulseEdit.setFocusable(!enabled);
                        }
                        // The pulse, points and formula fields also get their own click listeners.
                        pulseEdit.setOnClickListener(new ReaderGestureCallbackA(this));
                        break;
                    case 4:
                        pointsEdit.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ss_pointsLbl).setVisibility(View.VISIBLE);
                        registerForContextMenu(pointsEdit);
                        pointsEdit.setOnLongClickListener(this);
                        if (editMode == enabled) {
                            pointsEdit.setFocusableInTouchMode(enabled);
                            pointsEdit.setFocusable(enabled);
                        } else {
                            pointsEdit.setFocusableInTouchMode(!enabled);
                            pointsEdit.setFocusable(!enabled);
                        }
                        pointsEdit.setOnClickListener(new ReaderGestureCallbackB(this));
                        break;
                    case 5:
                        formulaEdit.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ss_formulaLbl).setVisibility(View.VISIBLE);
                        registerForContextMenu(formulaEdit);
                        formulaEdit.setOnLongClickListener(this);
                        if (editMode == enabled) {
                            formulaEdit.setFocusableInTouchMode(enabled);
                            formulaEdit.setFocusable(enabled);
                        } else {
                            formulaEdit.setFocusableInTouchMode(!enabled);
                            formulaEdit.setFocusable(!enabled);
                        }
                        formulaEdit.setOnClickListener(new ReaderGestureCallbackC(this));
                        break;
                    case 6:
                        notesEdit.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.ss_notesLbl).setVisibility(View.VISIBLE);
                        registerForContextMenu(notesEdit);
                        notesEdit.setOnLongClickListener(this);
                        if (editMode == enabled) {
                            notesEdit.setFocusableInTouchMode(enabled);
                            notesEdit.setFocusable(enabled);
                        } else {
                            notesEdit.setFocusableInTouchMode(!enabled);
                            notesEdit.setFocusable(!enabled);
                        }
                        break;
                }
            }

            // In view mode the read-only style is applied here, so every refresh resets the field
            // look.
            if (!editMode) { applyViewStyle(); }
        }
        catch (Exception ex) {
            // Any failure while binding is printed and swallowed, which can leave some fields
            // hidden or unbound.
            ex.printStackTrace();
        }
    }
    /**
     * Appends Globals.tagName to the main select query, such as "main.sixchannels._id=12" as set
     * by navigateTo, and loads the row only if exactly one row comes back; zero or several rows
     * leave the fields and label unchanged.
     */
    private void loadSystemRecord() {
        SQLiteCursor cursor = null;

        String sql = com.drasalin.tcmaid.database.SixChannelsQueries.mainSelectQuery() + Globals.tagName;

        if (com.drasalin.tcmaid.misc.AppUtils.debugLogging) { Log.d("SSD:loadSysSupplData()", sql); }
        try {
            cursor = (SQLiteCursor) database.rawQuery(sql, null);
            final int count = cursor.getCount();
            if (com.drasalin.tcmaid.misc.AppUtils.debugLogging) {
                Log.d("SSD:loadSysSupplData()", "query count = " + Integer.toString(count));
                Log.d("SSD:loadSysSupplData()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }
            if (cursor.moveToFirst() && count == 1) {

                descriptionEdit = rootView.findViewById(R.id.ss_description);
                indicationsEdit = rootView.findViewById(R.id.ss_indications);
                tongueEdit = rootView.findViewById(R.id.ss_tongue);
                pulseEdit = rootView.findViewById(R.id.ss_pulse);
                pointsEdit = rootView.findViewById(R.id.ss_points);
                formulaEdit = rootView.findViewById(R.id.ss_formula);
                notesEdit = rootView.findViewById(R.id.ss_notes);
                // Column 1 is the name, used for both pathology and the label, and columns 2 to 8
                // fill the seven fields in layout order.
                pathology = cursor.getString(1);
                labelView.setText(cursor.getString(1));
                descriptionEdit.setText(cursor.getString(2));
                indicationsEdit.setText(cursor.getString(3));
                tongueEdit.setText(cursor.getString(4));
                pulseEdit.setText(cursor.getString(5));
                pointsEdit.setText(cursor.getString(6));
                formulaEdit.setText(cursor.getString(7));
                notesEdit.setText(cursor.getString(8));
            }
        } catch (SQLException e) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e);
        } catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", sql);
            Crashlytics.getInstance().core.logException(npe);

            AlertDialog messageBox = new AlertDialog.Builder(getActivity()).create();
            messageBox.setTitle("Attention:");
            messageBox.setCanceledOnTouchOutside(false);
            messageBox.setCancelable(false);

            messageBox.setMessage(getString(R.string.null_exception_on_detailed));
            messageBox.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissDialogClickListener(this, messageBox));
            messageBox.show();
        } finally {
            // The cursor is closed on every path, including the exception paths above.
            if (cursor != null && !cursor.isClosed()) { cursor.close(); }
        }
    }
    /**
     * Looks up the user row whose _id equals Globals.currentRecordId and, when exactly one row is
     * found, overwrites the text loadSystemRecord just set.
     */
    private void loadUserRecord() {
        SQLiteCursor cursor = null;

        String useTag = "userDB.sixchannels._id=" + Integer.toString(Globals.currentRecordId);

        String sql = com.drasalin.tcmaid.database.SixChannelsQueries.userSelectQuery() + useTag;

        if (com.drasalin.tcmaid.misc.AppUtils.debugLogging) { Log.d("SSD:loadUserModData()", sql); }
        try {
            cursor = (SQLiteCursor) database.rawQuery(sql, null);
            final int count = cursor.getCount();
            if (com.drasalin.tcmaid.misc.AppUtils.debugLogging) {
                Log.d("SSD:loadUserModData()", "query count = " + Integer.toString(count));
                Log.d("SSD:loadUserModData()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }
            // There is a user record so load it over the system values
            if (cursor.moveToFirst() && count == 1) {

                userDataLoaded = enabled;

                // The user query's columns 0 to 6 hold the seven fields in layout order, and
                // column 7 holds the name.
                descriptionEdit.setText(cursor.getString(0));
                indicationsEdit.setText(cursor.getString(1));
                tongueEdit.setText(cursor.getString(2));
                pulseEdit.setText(cursor.getString(3));
                pointsEdit.setText(cursor.getString(4));
                formulaEdit.setText(cursor.getString(5));
                notesEdit.setText(cursor.getString(6));

                // If the current unique ID is greater than one thousand, then this is a custom record so the name will be saved and put in the label view.
                if (Globals.currentRecordId > 1000) {
                    labelView.setText(cursor.getString(7));

                    pathology = cursor.getString(7);
                }
                else if (markerEnabled) {
                    // Mark a modified record with a leading asterisk
                    String buffer = (String) labelView.getText();
                    // Adds one leading asterisk only; for example "Taiyang" becomes "*Taiyang",
                    // and a label that already starts with '*' is set to itself.
                    int pos = buffer.indexOf('*', 0);
                    if (pos == 0) {
                        labelView.setText(String.format(Locale.getDefault(), "%s", buffer));
                    }
                    else {
                        labelView.setText(String.format(Locale.getDefault(), "*%s", buffer));
                    }
                }
            }
        } catch (SQLException e) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e);
        } catch (NullPointerException npe) {
            // Unlike loadSystemRecord, the dialog here finishes the activity when OK is pressed.
            Crashlytics.getInstance().core.setString("myVariable", sql);
            Crashlytics.getInstance().core.logException(npe);

            AlertDialog messageBox = new AlertDialog.Builder(getActivity()).create();
            messageBox.setTitle("Attention:");
            messageBox.setCanceledOnTouchOutside(false);
            messageBox.setCancelable(false);

            messageBox.setMessage(getString(R.string.null_exception_on_userdetailed));
            messageBox.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishActivityClickListener(this));
            messageBox.show();
        } finally {
            if (cursor != null && !cursor.isClosed()) { cursor.close(); }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Data Click Events.">
    @Override
    public void onClick(View view) {
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch unconsumed so other handling of the event still runs.
        return !enabled; // False
    }
    //</editor-fold>

    //<editor-fold desc="List methods.">
    protected void showPointsList() {
        if (skipNextAction) { skipNextAction = !enabled; return; }

        Globals.pointsText = pointsEdit.getText().toString();
        if ((Globals.pointsText != null) && (Globals.pointsText.length() != 0)) {
            // Set the parameters for the list fragment
            Globals.pendingSearch = Globals.networkReadyQ = enabled;

            // The built clause is a template; each "xxxx" becomes "main" for the main query or
            // "userDB" for the user query, where the first user condition is opened with a
            // parenthesis and a closing one is appended.
            StringBuffer matrixQuery = new StringBuffer(SearchQueryBuilder.buildPointsLocationWhere(pointsEdit.getText().toString()));
            Globals.pointsQuery = PointQueries.buildUnionListQuery(matrixQuery.toString().replace("xxxx", "main"), matrixQuery.toString().replace("xxxx", "userDB").replace("WHERE userDB", "WHERE (userDB") + ")", database, query);
            Globals.diseaseName = null;

            Globals.searchLabel = "Points";
            // The label is pushed onto the front of the navigation stack; onResume removes the
            // front entry after clearPendingState has run.
            Globals.navigationStack.addFirst(labelView.getText().toString());

            // Request code for the selection stack
            Globals.listRequested = true;
            SelectionStackHelper.pushSelectionArguments(128);
            // The database is released before the list replaces this fragment, and onResume opens
            // it again when this fragment returns.
            releaseDatabase();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            // The settings choose a linear or standard list class, and the tag names the same
            // choice.
            currentFragment = linearLayout ? new com.drasalin.tcmaid.search2.LinearPointsFragment() : new com.drasalin.tcmaid.search3.PointsListFragment();
            fragmentTransaction.replace(R.id.base_layout, currentFragment, (linearLayout ? "PointsLinearList" : "PointsList"));
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        else {
            final MessageDialog errorDialog = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "There are no %s to view!", "Points"));
            errorDialog.show(getFragmentManager(), "dialog");
        }
    }
    /**
     * Opens the pulse diagnosis list for the pulse field's text, or shows a dialog when it is
     * empty; the built query is stored in Globals.cachedAppPath with request code 256.
     */
    protected void showPulseList() {
        if (skipNextAction) { skipNextAction = !enabled; return; }

        Globals.dialogText = pulseEdit.getText().toString();
        if ((Globals.dialogText != null) && (Globals.dialogText.length() != 0 )) {

            // Set the parameters for the list fragment
            Globals.pendingSearch = Globals.fieldsVisible = enabled;

            StringBuffer matrixQuery = new StringBuffer(SearchQueryBuilder.buildPulseDiagWhere(pulseEdit.getText().toString(), query.useCalePulseNames()));
            // For the user query, "AND userDB" becomes "AND (userDB" and " AND " is inserted
            // before the req_state_board condition.
            Globals.cachedAppPath = PulseDiagRepository.buildUnionListQuery(matrixQuery.toString().replace("xxxx", "main"), matrixQuery.toString().replace("xxxx", "userDB").replace("AND userDB", "AND (userDB").replace("userDB.pulsediag.req_state_board=", " AND userDB.pulsediag.req_state_board="), "name");

            Globals.caseTitle = null;
            Globals.searchLabel = "Pulse Diagnosis";
            Globals.navigationStack.addFirst(labelView.getText().toString());

            // Request code for the selection stack
            SelectionStackHelper.pushSelectionArguments(256);
            releaseDatabase();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            currentFragment = linearLayout ? new com.drasalin.tcmaid.search2.LinearPulseDiagFragment() : new com.drasalin.tcmaid.search3.PulseDiagListFragment();
            fragmentTransaction.replace(R.id.base_layout, currentFragment, linearLayout ? "PulseDiagLinearList" : "PulseDiagList");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        else {
            final MessageDialog errorDialog = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "There are no %s to view!", "Pulses"));
            errorDialog.show(getFragmentManager(), "dialog");
        }
    }
    /**
     * Opens the formula list for the formula field's text, or shows a dialog when it is empty,
     * pushing request code 8.
     */
    protected void showFormulaList() {
        if (skipNextAction) { skipNextAction = !enabled; return; }

        int col = query.nameDisplayMode();
        // Name display modes 0 and 1 sort and show by pinyin; any other mode uses the english
        // column.
        String useColumn = ((col == 0) || (col == 1)) ? "pinyin" : "english";

        Globals.compareTitle = formulaEdit.getText().toString();
        if ((Globals.compareTitle != null) && (Globals.compareTitle.length() != 0 )) {

            // Set the parameters for the list fragment
            Globals.pendingSearch = Globals.compareMode = enabled;
            // The list starts from its first item each time it is opened from here.
            Globals.listOffset = 0;

            StringBuffer matrixQuery = new StringBuffer(SearchQueryBuilder.buildFormulaOrWhere(formulaEdit.getText().toString()));
            Globals.formulaSource = com.drasalin.tcmaid.database.FormulaQueries.buildUnionListQuery(matrixQuery.toString().replace("xxxx", "main"), matrixQuery.toString().replace("xxxx", "userDB").replace("AND userDB", "AND (userDB") + ")", useColumn);
            Globals.formulaName = null;
            Globals.searchLabel = "Formulas";
            Globals.navigationStack.addFirst(labelView.getText().toString());

            // Request code for the selection stack
            SelectionStackHelper.pushSelectionArguments(8);
            releaseDatabase();

            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            currentFragment = linearLayout ? new com.drasalin.tcmaid.search2.FormulasLinearFragment() : new com.drasalin.tcmaid.search3.FormulasListFragment();
            fragmentTransaction.replace(R.id.base_layout, currentFragment, linearLayout ? "FormulasLinearList" : "FormulasList");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
        else {
            final MessageDialog errorDialog = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "There are no %s to view!", "Formulas"));
            errorDialog.show(getFragmentManager(), "dialog");
        }
    }
    //</editor-fold>

    //<editor-fold desc="Navigation button focused methods.">
    /**
     * Switches the display according to button clicked.
     *
     * @param action  The action code.
     */
    private void navigateTo(final int action) {
        // Becomes true only when the action changes the index or, in stepByTwo mode, an offset;
        // only then is a record reloaded.
        boolean actionFired = !enabled;
        final int LEFT = 1;
        final int RIGHT = 2;

        switch (action) {
            case 0: {
                // The first and last actions are treated as having happened even when the index is
                // already at that end, so the record is reloaded anyway.
                if(stepByTwo) { horizontalOffset -= 2; }
                else {
                    Globals.sixStageIndex = 0;
                    // actionFired is still false here, so rewind is disabled along with arrow up.
                    if (!singleStage) { setButtonEnabled(rewindButton, actionFired); }
                    setButtonEnabled(arrowUpButton, !enabled);
                    setButtonEnabled(arrowDownButton, enabled);
                    if (!singleStage) { setButtonEnabled(forwardButton, enabled); }
                }
                actionFired = enabled;
                break;
            }
            case LEFT: {
                // Previous moves only if the index is above zero; for example from index 1, the
                // back buttons are disabled because the new index is 0, and the index becomes 0.
                if(stepByTwo) { verticalOffset -= 2; actionFired = enabled; }
                else if ((Globals.sixStageIndex - 1) >= 0) {
                    // Disable the rewind buttons if we're moving to the start
                    if ((Globals.sixStageIndex - 1) == 0) {
                        if (!singleStage) { setButtonEnabled(rewindButton, !enabled); }
                        setButtonEnabled(arrowUpButton, !enabled);
                    }
                    // Re-enable the forward buttons if they were disabled
                    if (arrowDownButton.isEnabled() == !enabled) {
                        setButtonEnabled(arrowDownButton, enabled);
                        if (!singleStage) { setButtonEnabled(forwardButton, enabled); }
                    }
                    Globals.sixStageIndex--;
                    actionFired = enabled;
                }
                break;
            }
            case RIGHT: {
                if(stepByTwo) { verticalOffset += 2; actionFired = enabled; }
                else {
                    int seqSize = Globals.sixStageList.size();
                    // Next moves only when a further id exists; with four ids at index 2 the
                    // forward buttons are disabled and the index becomes 3, and a further Next
                    // finds 4 not below 4 and leaves everything unchanged.
                    if ((Globals.sixStageIndex + 1) < seqSize) {
                        // Disable the forward buttons if we come to the end
                        if ((Globals.sixStageIndex + 1) == (seqSize - 1)) {
                            setButtonEnabled(arrowDownButton, !enabled);
                            if (!singleStage) { setButtonEnabled(forwardButton, !enabled); }
                        }
                        // Re-enable the rewind buttons if they were disabled
                        if (arrowUpButton.isEnabled() == !enabled) {
                            if (!singleStage) { setButtonEnabled(rewindButton, enabled); }
                            setButtonEnabled(arrowUpButton, enabled);
                        }
                        Globals.sixStageIndex++;
                        actionFired = enabled;
                    }
                }
                break;
            }
            case 3: {
                if(stepByTwo) { horizontalOffset += 2; }
                else {
                    // Make the current index the last one in the selection results list
                    Globals.sixStageIndex = Globals.sixStageList.size() - 1;
                    if (!singleStage) { setButtonEnabled(rewindButton, enabled); }
                    setButtonEnabled(arrowUpButton, enabled);
                    setButtonEnabled(arrowDownButton, !enabled);
                    if (!singleStage) { setButtonEnabled(forwardButton, !enabled); }
                }
                actionFired = enabled;
                break;
            }
        }

        // Checks the index, retrieves a new record and does a refresh on the field values
        if (actionFired) {

            boolean validity = enabled;

            // A null list or an index out of range is reported with the list size, index and
            // selection, a dialog whose OK goes through ResultFinishReaderClickListener is shown,
            // and no record is loaded.
            if((Globals.sixStageList == null) || (Globals.sixStageIndex < 0) || (Globals.sixStageIndex >= Globals.sixStageList.size())) {
                String data = String.format(Locale.getDefault(), "sixStagesArray.size = %d, sixStagesCurrIdx = %d, selection = %s, whereClause = %s", (Globals.sixStageList == null) ? -1 : Globals.sixStageList.size(), Globals.sixStageIndex, Globals.tagName, Globals.tagValueA);
                Crashlytics.getInstance().core.setString("myVariable", data);

                Crashlytics.getInstance().core.logException(new Exception("<SE>SSD:traversinActions()"));

                AlertDialog messageBox = new AlertDialog.Builder(getActivity()).create();
                messageBox.setTitle("Attention:");
                messageBox.setCanceledOnTouchOutside(false);
                messageBox.setCancelable(false);

                messageBox.setMessage(getString(R.string.detail_traverse_exception));
                messageBox.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ResultFinishReaderClickListener(this));
                messageBox.show();

                validity = !enabled;
            }
            if (validity == enabled) {
                // The chosen id becomes both the selection clause and the current record id, and
                // the clause is saved under "siss3" so the position survives a restart.
                int useRecordId = Globals.sixStageList.get(Globals.sixStageIndex);
                Globals.tagName = "main.sixchannels._id=" + Integer.toString(useRecordId);
                Globals.currentRecordId = useRecordId;

                SharedPreferences copy = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = copy.edit();
                editor.putString("siss3", Globals.tagName);
                editor.apply();

                SelectionStackHelper.updateTopSelectionArguments(1024);
                // Buttons were already adjusted above, so only the fields are redrawn.
                refreshDisplay(false);
                scrollView.post(new ReaderScrollToTopTask(this));

                getActivity().invalidateOptionsMenu();
            }
        }
    }
    /**
     * A false condition both disables and hides the button, so a disabled navigation button is
     * never seen greyed out.
     */
    private void setButtonEnabled(ImageButton cgButton, boolean cond) {
        if(cond) {
            cgButton.setEnabled (enabled);
            cgButton.setVisibility(View.VISIBLE);
        } else {
            cgButton.setEnabled(!enabled);
            cgButton.setVisibility(View.INVISIBLE);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Database operations.">
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1350 with result code 2 acts: it passes result 2 on to the activity and
        // finishes it.
        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
    }
    /**
     * Closes through the DatabaseManager singleton; the database field is cleared only on the
     * general-exception path, so after a normal close it keeps its old reference until
     * openDatabase sets a new one.
     */
    private void releaseDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).close(); }
        catch (SQLException e) { com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(e); }
        catch (Exception ignored) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }
    /**
     * Each open replaces query with a fresh settings object loaded from the new handle; if opening
     * fails, a restart message is shown and the old database and query values stay.
     */
    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity()).open(getActivity());
            query = new com.drasalin.tcmaid.database.AppSettings();
            query.load(database);
        } catch (SQLException ex) {
            MessageDialog errorDialog = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
            errorDialog.show(getFragmentManager(), "dialog");
        }
    }
    //</editor-fold>

    //<editor-fold desc="Utility methods.">
    private void setupGestures() {
        // Swipes are detected through the gesture detector, and the label's touch listener is the
        // path by which touch events reach it.
        gestureDetector = new GestureDetector(getActivity(), new ReaderSwipeListener(this));
        // Attach the touch listener to the label view
        touchListener = new ReaderTouchListener(this);
        // The fragment's own onClick is empty, so this click listener does nothing more.
        labelView.setOnClickListener(this);
        labelView.setOnTouchListener(touchListener);
    }
    /**
     * The flag makes the next onResume drop the front navigation entry, and the 1024 selection
     * arguments pushed for this screen are popped.
     */
    private void clearPendingState() {
        Globals.pendingRefresh = enabled;
        SelectionStackHelper.popSelectionArguments(1024);
    }
    /**
     * Stores this fragment in pendingFragment and adds the search dialog with
     * commitAllowingStateLoss, so the call does not fail after state has been saved, though the
     * dialog can be lost on restore.
     */
    public void showSearchDialog() {
        // The dialog calls back into this fragment
        pendingFragment = this;
        ReaderSearchDialogFragment newFragment = ReaderSearchDialogFragment.newInstance("Search", "Enter search phrase then click on Search.");
        getFragmentManager().beginTransaction().add(newFragment, "dialog").commitAllowingStateLoss();
    }

    /**
     * The search dialog's cancel and dismiss callbacks need no action here.
     */
    public void onSearchCancelled() {}
    public void onSearchDismissed() {}
    /**
     * An empty word shows a prompt; otherwise the cleaned text is validated and a search task runs
     * on it, and a call made while Globals.isSearching is true is ignored without a message.
     */
    public void performSearch(String searchWord) {
        if (searchWord.length() > 0) {
            // A global flag that is set while a search is running.
            if (!Globals.isSearching) {
                Globals.isSearching = enabled;
                Globals.searchText = com.drasalin.tcmaid.misc.AppUtils.cleanSearchText(searchWord);
                // On invalid text the searching flag is cleared again so a later search can start.
                if (!com.drasalin.tcmaid.misc.AppUtils.isValidSearchText(Globals.searchText)) {
                    AlertDialog messageBox = new AlertDialog.Builder(getActivity()).create();
                    messageBox.setTitle("Attention:");
                    messageBox.setCanceledOnTouchOutside(false);
                    messageBox.setCancelable(false);

                    messageBox.setMessage(getActivity().getString(R.string.search_invalid_string));
                    messageBox.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ReaderCancelClickListener(this));
                    messageBox.show();
                    Globals.isSearching = !enabled;
                }
                else { SearchTask7 mySearchTask = new SearchTask7(this, this); mySearchTask.execute(Globals.searchText); }
            }
        }
        else {
            AlertDialog messageBox = new AlertDialog.Builder(getActivity()).create();
            messageBox.setTitle("Attention:");
            messageBox.setCanceledOnTouchOutside(false);
            messageBox.setCancelable(false);

            messageBox.setMessage(getActivity().getString(R.string.search_category));
            messageBox.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ReaderIgnoreClickListener(this));
            messageBox.show();
        }
    }
    //</editor-fold>

}
