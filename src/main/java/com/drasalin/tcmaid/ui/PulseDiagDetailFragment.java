/*
 * Shows one pulse-diagnosis record as a column of optional text fields plus a picture, and lets
 * the user edit and save it into the user table, step through the current result list, attach or
 * remove a replacement picture, pan and zoom that picture, and start a search. On each resume the
 * database is opened, refreshState reads display settings and the field order, and refreshViews
 * rebuilds the buttons, shows the chosen fields, then fills them first from the system row named
 * by MainFragment2.caseTitle and then from the user row at MainFragment2.selectedIndex. Navigation
 * and selection state lives in static fields of MainFragment2 and in the "primarykeys"
 * preferences, so other screens and later resumes see the same record. Every write of the record
 * goes through saveRecord, which both the edit toggle and the image actions call.
 */
package com.drasalin.tcmaid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.draw.MotionEventWrapper;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.NamedCount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * The fragment is its own click, long-click and touch listener: the touch callback drives pan and
 * zoom on the picture, the long-click callback captures field text for the Copy context item, and
 * the click callback has an empty body, so views that register it get no action from it.
 */
public class PulseDiagDetailFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Static so dialogs and the search task can call back into a fragment; confirmDelete,
     * showSearchDialog and performSearch each assign it, so it holds the last instance that ran
     * one of them.
     */
    static PulseDiagDetailFragment activeInstance;
    View rootView;
    String imageName;
    /**
     * falseValue is computed from trueValue when the instance is built, so it is false; the pair
     * stands in for boolean literals throughout the class, and changing trueValue would invert
     * every place that uses either of them.
     */
    boolean trueValue = true;
    boolean falseValue = !trueValue;

    EditText nameField;
    EditText categoryField;
    EditText descriptionField;
    EditText sensationField;
    EditText indicationsField;
	EditText leftCunField;
    EditText leftGuanField;
    EditText leftChiField;
    EditText rightCunField;
    EditText rightGuanField;
    EditText rightChiField;
    EditText bilateralCunField;
    EditText bilateralGuanField;
    EditText bilateralChiField;
    EditText combinationsField;
    EditText alternateNamesField;
    EditText notesField;
    
    ImageView pictureView;
    /**
     * True from entering edit mode in toggleEditMode until a save succeeds; onPause also forces it
     * back to false. Every change is mirrored into MainFragment2.savedEditMode, and bindFields,
     * both menus and the context menu read it to decide what the user may do.
     */
    boolean editMode = falseValue;
    /**
     * Takes editMode's starting value, false, once when the instance is built; later changes to
     * editMode do not reach it.
     */
    boolean flagE = editMode;
    /**
     * When true, moveSelection sizes, bounds-checks and reads MainFragment2.pulseDiagCategoryList
     * in place of MainFragment2.pulseDiagList.
     */
    boolean categoryMode = falseValue;
    /**
     * Updated in refreshState only while AppUtils.imagesEnabled is set, otherwise it keeps its
     * last value; it gates the image menu entries, the alternate-image button and all picture
     * loading.
     */
    boolean hasImageSupport = falseValue;
    /**
     * Cleared at the start of loadUserData and set when the user row yields a decodable picture or
     * a picked picture is stored. It selects menu id 4 "Remove Image" over id 2, the clear icon on
     * altImageButton, and which alt_image branch saveRecord takes.
     */
    boolean hasAltImage = falseValue;
    boolean viewMode = true;
    boolean flagL = falseValue;
    /**
     * When true the rewind and forward buttons stay invisible: initButtons hides them and every
     * later enable or disable call for those two buttons is skipped.
     */
    boolean hideNavigation = falseValue;
    /**
     * Reset to GONE by every bindFields pass and set to VISIBLE only when column 0 appears in the
     * field order; freshly loaded pictures take this visibility, so a picture shows only when the
     * image column is chosen. onSaveInstanceState stores it.
     */
    private int imageVisibility = View.GONE;
    /**
     * imageMatrix is what the picture displays; savedMatrix is the copy taken when a finger goes
     * down, so each move is applied to that starting copy instead of piling onto the previous
     * move.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    /**
     * Holds NONE, DRAG or ZOOM; the constants can be used above their declarations because static
     * final ints are compile-time constants.
     */
    int touchMode = NONE;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * dragStart is the first finger's position at ACTION_DOWN, midPoint the centre between two
     * fingers, and startDistance their spacing when the second finger lands, used as the divisor
     * for the zoom factor.
     */
    PointF dragStart = new PointF();
    PointF midPoint = new PointF();
    float startDistance = 1f;

    /**
     * View id of the field whose context menu opened last, so that Paste writes into the same
     * field the menu was opened on.
     */
    private int contextFieldId;
    /**
     * File path of the PNG written after a picture is picked; set to null when the picture is
     * removed, and handed to saveRecord as the alt_image value.
     */
    String altImagePath;
    /**
     * Filled by onLongClick just before the context menu appears; the Copy item puts this text on
     * the clipboard.
     */
    private String copiedText = "";
    /**
     * Read from the loaded row and written back by saveRecord as the req_state_board column,
     * converted to a decimal string.
     */
    int regStateBoard;
    /**
     * Unique category names in sorted order, rebuilt by every initButtons call; it stays
     * unassigned if the query fails before the array is created.
     */
    String[] distinctCategories;
    TextView titleLabel;

    /**
     * Both are replaced in openDatabase; repository is a new AppSettings bound to the freshly
     * opened database and supplies every display, editing and validation setting read here.
     */
    private SQLiteDatabase database;
    AppSettings repository;
    ScrollView detailScrollView;
    /**
     * Column indices parsed from the comma list returned by repository.getFieldOrderString();
     * "3,1,4" becomes {3, 1, 4}, and an empty setting gives an empty array.
     */
    private int[] fieldOrder;
    /**
     * Number of positions bindFields walks: the full column count, or fieldOrder.length when a
     * partial field set is active and nothing is selected.
     */
    private int pulseDiagCount;
    Fragment childFragment = null;
    // Gesture detection
    GestureDetector gestureDetector;
    /**
     * Built in setupGestures and attached to titleLabel.
     */
    View.OnTouchListener titleTouchListener;

    /**
     * Set when loadUserData finds exactly one user row for the selected id.
     */
    boolean dataLoaded = falseValue;
    /**
     * When set, loadUserData puts a leading '*' on the title of records whose id is 1000 or less.
     */
    private boolean showStarredNames = falseValue;

    ImageButton homeButton;
    ImageButton altImageButton;
    ImageButton rewindButton;
    ImageButton forwardButton;
    ImageButton arrowUpButton;
    ImageButton arrowDownButton;

    /**
     * True while the "nopicture" resource is showing; the next load then clears the background
     * instead of recycling the view's bitmap, and onDestroy clears it the same way.
     */
    private boolean placeholderShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // greenrobot EventBus throws if the same subscriber registers twice, so the check lets
        // onCreate run again without failing; onDestroy unregisters with the same guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Lets the Up action run requestReload and finish only once, even when it is tapped again
     * before the activity has closed.
     */
    private boolean finishing = false;
    /**
     * True when a partial field set leaves out some columns; the menu without Edit is then
     * inflated and any Edit item is disabled in onPrepareOptionsMenu.
     */
    private boolean editDisabled = false;

    @Subscribe
    public void onEvent(NamedCount event) {
        // Only a NamedCount whose count is 0 acts: it re-reads the partial-field flag, rebuilds
        // the menu and redraws everything, buttons included; any other count is ignored.
        if (event.getCount() == 0) {
            editDisabled = MainFragment2.fieldsPartial;
            getActivity().invalidateOptionsMenu();
            refreshViews(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

        // Restores the selection clause written by onStop and moveSelection; loadSupplementalData
        // appends it to the system detail query, and an empty string is used when nothing was
        // stored yet.
        MainFragment2.caseTitle = getActivity().getSharedPreferences("primarykeys",
                Context.MODE_PRIVATE).getString("sipd6", "");

        if (MainFragment2.isDataReady) {
            int orientationMode = AppUtils.getOrientationSetting(getActivity(), 1);

			// The setting values 1 and 9 equal ActivityInfo's portrait and reverse-portrait
			// constants; any other value leaves the requested orientation as it is, and nothing is
			// requested until MainFragment2.isDataReady is set.
			if (orientationMode == 1) { // portrait mode
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientationMode == 9) { // reverse portrait mode
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.pulsediag_detailed_edit, container, false);
        // bindFields looks all of these up again on every refresh; these first lookups make the
        // fields usable before the first refresh runs.
        nameField = (EditText)rootView.findViewById(R.id.pd_name);
        categoryField = (EditText)rootView.findViewById(R.id.pd_category);
        descriptionField = (EditText)rootView.findViewById(R.id.pd_description);
        sensationField = (EditText)rootView.findViewById(R.id.pd_sensation);
        indicationsField = (EditText)rootView.findViewById(R.id.pd_indications);
        leftCunField = (EditText)rootView.findViewById(R.id.pd_leftCun);
        leftGuanField = (EditText)rootView.findViewById(R.id.pd_leftGuan);
        leftChiField = (EditText)rootView.findViewById(R.id.pd_leftChi);
        rightCunField = (EditText)rootView.findViewById(R.id.pd_rightCun);
        rightGuanField = (EditText)rootView.findViewById(R.id.pd_rightGuan);
        rightChiField = (EditText)rootView.findViewById(R.id.pd_rightChi);
        bilateralCunField = (EditText)rootView.findViewById(R.id.pd_bilateralCun);
        bilateralGuanField = (EditText)rootView.findViewById(R.id.pd_bilateralGuan);
        bilateralChiField = (EditText)rootView.findViewById(R.id.pd_bilateralChi);
        combinationsField = (EditText)rootView.findViewById(R.id.pd_combinations);
        alternateNamesField = (EditText)rootView.findViewById(R.id.pd_alternateNames);
        notesField = (EditText)rootView.findViewById(R.id.pd_notes);
		titleLabel = (TextView)rootView.findViewById(R.id.tce_label);

        detailScrollView = (ScrollView)rootView.findViewById(R.id.svDetail);

        // Keeps the soft keyboard hidden when the window gains focus; onResume repeats this after
        // the fragment returns.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = newConfig.orientation;
        }
    }

    /**
     * Reads the settings that each refresh depends on and rebuilds fieldOrder and pulseDiagCount.
     * Integer.valueOf throws NumberFormatException for a non-numeric entry in the order string,
     * and nothing in this method catches it.
     */
    private void refreshState() {

		// The database is reopened only when repository is still null, since every setting read
		// below goes through it.
		if (repository == null) {
            closeDatabase();
            openDatabase();
        }

        // Without AppUtils.imagesEnabled the flag keeps whatever value it already had, false on a
        // new instance.
        if (AppUtils.imagesEnabled) {
            hasImageSupport = repository.showPulseDiagImages();
        }
        hideNavigation = repository.navigationHidden();

        showStarredNames = repository.showStarred();
        pulseDiagCount = PulseDiagRepository.getColumnIndices().length;

        String[] fieldOrderStrings = new String[0];
        // The length check matters: splitting an empty string yields one empty element, which
        // Integer.valueOf could not parse.
        if (repository.getFieldOrderString().length() > 0) {
            fieldOrderStrings = repository.getFieldOrderString().split(",");
        }
        fieldOrder = new int[fieldOrderStrings.length];
        int targetIdx = 0;
        for (String indicesString: fieldOrderStrings) {
            int indicesNum = Integer.valueOf(indicesString);
            fieldOrder[targetIdx] = indicesNum;
            targetIdx += 1;
        }
        // Example: a partial order "3,1,4" with no selection sets pulseDiagCount to 3; if the full
        // column list is longer than 3, editDisabled becomes true. refreshState itself never sets
        // it back to false; onEvent does that.
        if (MainFragment2.fieldsPartial &&
                (MainFragment2.selectionCount == 0)) {
            pulseDiagCount = fieldOrder.length;
            if (pulseDiagCount != PulseDiagRepository.getColumnIndices().length) {
                editDisabled = true;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps repeated invalidateOptionsMenu calls from stacking copies of the
        // items added below. In edit mode only the save menu is shown; otherwise the inflated menu
        // depends on whether editing is blocked by the partial field set.
        menu.clear();
        if (editMode) {
            inflater.inflate(R.menu.save_menu, menu);
        } else {
            inflater.inflate(
                    (MainFragment2.fieldsPartial && editDisabled) ?
                            R.menu.edit_menu_detailed_sans_edit : R.menu.edit_menu_detailed, menu);
            // Records with selectedIndex above 1000 also get Delete (id 3); the image item uses id
            // 4 when an alternate picture exists and id 2 otherwise, and onOptionsItemSelected
            // sends both ids to toggleAltImage.
            if (MainFragment2.selectedIndex > 1000) {
                if (hasImageSupport) {
                    menu.add(Menu.NONE, hasAltImage ? 4 : 2, Menu.NONE, hasAltImage ? "Remove Image" : "Add Image")
                            .setIcon(android.R.drawable.ic_menu_delete);
                } else {
                    // Menu.removeItem takes an item id, so this drops any inflated item whose id
                    // is 0 when pictures are switched off.
                    menu.removeItem(0);
                }
                menu.add(Menu.NONE, 3, Menu.NONE, "Delete")
                        .setIcon(android.R.drawable.ic_menu_delete);
            } else {
                if (hasImageSupport) {
                    menu.add(Menu.NONE, hasAltImage ? 4 : 2, Menu.NONE, hasAltImage ? "Remove Image" : "Change Image")
                            .setIcon(android.R.drawable.ic_menu_camera);
                } else {
                    menu.removeItem(0);
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Matches by title, ignoring case, and stops at the first "Edit" item; that item is
        // disabled when the partial field set has made editing unavailable.
        boolean fEditOk = true;
        for (int inx = 0, lim = menu.size(); inx < lim; inx++) {
            MenuItem currItem = menu.getItem(inx);
            String menuTitle = currItem.getTitle().toString();
            if (menuTitle.equalsIgnoreCase("Edit")) {
                fEditOk = !(MainFragment2.fieldsPartial && editDisabled);
                currItem.setEnabled(fEditOk);
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

		// Ids 2, 3 and 4 are the items added in onCreateOptionsMenu. Edit and Save both call
		// toggleEditMode, which picks the direction from the current editMode.
		switch (item.getItemId()) {
			case 2:
			case 4:
				toggleAltImage();
				return true;
			case 3:
				confirmDelete();
				return true;
			case R.id.jump_home:
				goHome();
				return true;
			case R.id.menu_edit:
				toggleEditMode();
				return true;
			case R.id.menu_save:
				toggleEditMode();
				return true;
            case R.id.search:
                showSearchDialog();
                return true;
			// Up: requestReload flags the list for refresh and pops this screen's selection
			// arguments before the activity finishes.
			case android.R.id.home:
				if (!finishing) {
					finishing = true;
					requestReload();
					getActivity().finish();
				}
				return true;

		}
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // Copy is always offered; Paste is added by ClipboardHelper with id 3 only in edit mode,
        // and contextFieldId remembers which field opened the menu.
        menu.clear();
        menu.setHeaderTitle("Field Data:");
        menu.add(Menu.NONE, 2, Menu.NONE, "Copy");
        contextFieldId = v.getId();
        if (editMode) {
            new ClipboardHelper().addPasteMenuItem(menu, 3, "clipboard", getActivity());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

		// Copy sends the text that onLongClick captured; Paste, honoured only in edit mode,
		// replaces the whole text of the remembered field with the clipboard text rather than
		// inserting at the cursor.
		if (item.getTitle() == "Copy") {
            new ClipboardHelper().copyToClipboard(item, copiedText, "clipboard", getActivity());
            Toast toast = Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT);
            toast.show();
        }
        if ((item.getTitle() == "Paste") && editMode) {
            String pasteText = new ClipboardHelper().getClipboardText(item, contextFieldId, "clipboard", getActivity());
            EditText pasteField = (EditText) rootView.findViewById(contextFieldId);
            pasteField.setText(pasteText);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onLongClick(View v) {

        // Returning false leaves the long press unconsumed, so the framework goes on to open the
        // registered context menu once copiedText has been set.
        if (v instanceof EditText) {
            EditText editText = (EditText)v;
            this.copiedText = editText.getText().toString();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: leave the bus, forget the selection clause, close the database, then
        // drop drawables under pddeRV. Errors while clearing pictures, such as pictureView never
        // having been bound, are printed and ignored so the rest of destruction continues.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        MainFragment2.caseTitle = null;
        closeDatabase();
        try {
			if (placeholderShown) {
                pictureView.setBackgroundResource(0);
            }
            AppUtils.unbindDrawables(rootView.findViewById(R.id.pddeRV));
        } catch (Exception imageViewException) {
            imageViewException.printStackTrace();
        }
        System.gc();
    }

    @Override
    public void onStop() {

		super.onStop();
		// Hides the keyboard and closes the database before persisting the selection clause under
		// "primarykeys"; the write is skipped while MainFragment2.skipSaveState is set. A
		// NullPointerException here, such as notesField never bound, is logged and the remaining
		// steps are skipped.
		try {
			// Hide the keyboard
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);

            closeDatabase();

			// Only save state changes if we're not simply killing the process
			if (!MainFragment2.skipSaveState) {
                SharedPreferences caseTitleStore = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorObject = caseTitleStore.edit();
                editorObject.putString("sipd6", MainFragment2.caseTitle);
                editorObject.apply();
            }
		} catch (NullPointerException npe) {
			Log.e("onStop()", npe.getLocalizedMessage());
		}
    }

    @Override
    public void onPause() {

	    super.onPause();

		// editMode is switched off without saving, so text that was never saved is replaced by the
		// stored values when onResume reloads the fields.
		FragmentBaseClass.markPaused();

        closeDatabase();

		MainFragment2.savedEditMode = editMode = falseValue;
    }

    @Override
    public void onResume() {

		super.onResume();

        // Order matters below: the database must be open before refreshState reads settings,
        // caseTitle must be restored before refreshViews queries with it, and refreshViews needs
        // the fieldOrder and pulseDiagCount that refreshState builds.
        if (FragmentBaseClass.wasInBackground) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.markResumed();

		// Remove the previous instance from the navigation stack
        if (MainFragment2.pendingRefresh) {
            MainFragment2.pendingRefresh = false;
            if (MainFragment2.navigationStack.size() > 0) {
                MainFragment2.navigationStack.removeFirst();
            }
        }

        getActivity().setTitle(MainFragment2.peekPath());

		setHasOptionsMenu(true);

        openDatabase();

		// Reload the program state
        refreshState();

		MainFragment2.caseTitle = getActivity().getSharedPreferences("primarykeys",
                Context.MODE_PRIVATE).getString("sipd6", "");

		// The request code 256 tags this screen's entry on the selection stack; moveSelection and
		// requestReload use the same code for the same entry.
		MainFragment2.lastRequestCode = 256;
        SelectionStackHelper.processTopSelectionArguments(256);

		// Reload the screen state
        titleLabel = (TextView)rootView.findViewById(R.id.tce_label);
        detailScrollView = (ScrollView)rootView.findViewById(R.id.svDetail);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        refreshViews(true);
        setupGestures();
        detailScrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Saves the text of every field, the edit flag, picture state, list index and list. A null
        // altImagePath or imageName is stored as an empty string; any exception stops the
        // remaining puts and is only logged.
        super.onSaveInstanceState(savedInstanceState);
        try {
            savedInstanceState.putBoolean("SIDetailInEditModePulseDiag", editMode);
            savedInstanceState.putString("SIDetailPulseDiagName", nameField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagAlternateNames", alternateNamesField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagCategory", categoryField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagDescription", descriptionField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagSensation", sensationField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagIndications", indicationsField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagLeftCun", leftCunField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagLeftGuan", leftGuanField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagLeftChi", leftChiField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagRightCun", rightCunField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagRightGuan", rightGuanField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagRightChi", rightChiField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagBilateralCun", bilateralCunField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagBilateralGuan", bilateralGuanField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagBilateralChi", bilateralChiField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagCombinations", combinationsField.getText().toString());
            savedInstanceState.putString("SIDetailPulseDiagNotes", notesField.getText().toString());
            savedInstanceState.putInt("SIDetailPulseDiagRegStateBoard", regStateBoard);
            savedInstanceState.putString("SIDetailPulseDiagAltImagePath",
                    altImagePath == null ? "" : altImagePath);
            savedInstanceState.putString("SIDetailPulseDiagAltImageName",
                    imageName != null ? imageName : "");
            savedInstanceState.putInt("SIDetailPulseDiagImageState", imageVisibility);
            savedInstanceState.putInt("sipd0", MainFragment2.pulseDiagIndex);
            savedInstanceState.putIntegerArrayList("sipd1", MainFragment2.pulseDiagList);

        } catch (Exception bundleException) {
            Log.e("PDD:onSaveInstanceState", bundleException.getLocalizedMessage());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCodeValue, int resultCodeValue, Intent dataValue) {

        super.onActivityResult(requestCodeValue, resultCodeValue, dataValue);

		// Result code 2 from request 1350 is passed to the host activity, which then finishes;
		// execution continues, but 2 is not RESULT_OK (-1), so the picture branch below is
		// skipped.
		if (requestCodeValue == 1350) {
			if (resultCodeValue == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }

        // Handles any request code that returns RESULT_OK; the picker started in toggleAltImage
        // uses request code 0. The database is reopened first because saveRecord writes through
        // it.
        if (resultCodeValue == Activity.RESULT_OK) {
            openDatabase();
            Uri targetUri = dataValue.getData();
            Log.i("onActivityResult", targetUri.toString());
            try {
                // Check what kind of file we're trying to attach

                boolean passedMimeTypeTest = AppUtils.isImageMimeType(getContext(), targetUri);
                // Only content that AppUtils accepts as an image is decoded; anything else gets a
                // modal warning and the record is left unchanged.
                if (passedMimeTypeTest) {

                    // The old bitmap is released and the view reference dropped before the new
                    // picture is decoded, then the view is looked up again from rootView.
                    AppUtils.recycleImageView(pictureView);
                    pictureView.setImageBitmap(null);
                    pictureView = null;
                    System.gc();

                    pictureView = (ImageView)rootView.findViewById(R.id.pd_image);
                    Bitmap imageBitmap;
                    // try-with-resources closes the stream even when decoding throws.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(targetUri)) {
                        imageBitmap = AppUtils.decodeBitmap(in);
                    }
                    // With no bitmap the method returns with the old picture already cleared and
                    // no record change.
                    if (imageBitmap == null) {
                        Log.e("PulseDiagDetail", "Bitmap is null");
                        return;                    // punch out if no image
                    } else {
                        // Scale the bitmap to fit onscreen
                        BitmapDrawable imageBitmapDrawable = AppUtils.scaleBitmapToScreen(getResources(), imageBitmap,
                                targetUri.toString(), MainFragment2.screenDensity2, getActivity().getWindow());
                        // Release full size version
                        if (imageBitmapDrawable.getBitmap() != imageBitmap) {
                            // Scaling may hand back the same bitmap; only a different original is
                            // recycled, because the one handed back is about to be displayed.
                            AppUtils.recycleBitmap(imageBitmap);
                        }
                        pictureView.setImageDrawable(imageBitmapDrawable);
                        pictureView.setVisibility(imageVisibility);

                        hasAltImage = trueValue;
                        altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                        altImageButton.setVisibility(View.VISIBLE);

                        // Builds storage root, then R.string.image_path, then "/", the file name
                        // and "_alt.png"; no separator is added between the root and the resource
                        // string, so that string must begin with one. Example: root R, resource
                        // "/P" and name N give "R/P/N_alt.png".
                        altImagePath =
                                String.format(Locale.getDefault(), "%s%s/%s_alt.png",
                                        Environment.getExternalStorageDirectory(),
                                        getString(R.string.image_path),
                                        AppUtils.toImageFileName(imageName));
                        // Store the alternate image path in the database once the file is written
                        try (FileOutputStream altFos = new FileOutputStream(altImagePath)) {
                            imageBitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, altFos);
                            altFos.flush();
                            saveRecord(altImagePath);
                        } catch (Exception altFosException) {
                            Log.e("PDD:onActivityResult", "Failed to write alternate image: " + altFosException.getLocalizedMessage());
                        }
                    }
                } else {
                    // Modal warning with a single OK button; the picture and record were not
                    // touched.
                    @SuppressWarnings("deprecation") AlertDialog geoInfoHintAlert = new AlertDialog.Builder(getActivity()).create();
                    geoInfoHintAlert.setTitle("Warning:");
                    geoInfoHintAlert.setCanceledOnTouchOutside(false);
                    geoInfoHintAlert.setCancelable(false);
                    geoInfoHintAlert.setMessage(getString(R.string.wrong_mime_type_not_image));
                    geoInfoHintAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new IgnoreClickListener2(this));
                    geoInfoHintAlert.show();
                }
            } catch (FileNotFoundException fnf) {
                fnf.printStackTrace();
                Log.e("PDD:onActivityResult", "Failed to process alternate image: " + fnf.getLocalizedMessage());
            } catch (Exception nfe) {
                nfe.printStackTrace();
            }
        }
    }

    /**
     * Entering edit mode builds the input flags from settings. Example: auto-correction off
     * and auto-capitalize off give TEXT | MULTI_LINE | NO_SUGGESTIONS | VISIBLE_PASSWORD.
     * Auto-correction on adds CAP_SENTENCES instead, and auto-capitalize adds AUTO_CORRECT in
     * either case.
     */
    protected void toggleEditMode() {

		// Entering edit mode: editMode must be true before refreshViews so bindFields makes fields
		// focusable and skips the read-only styling; the edit styling is applied after that
		// refresh. nameField is not restyled here; bindFields decides whether it can be typed in.
		if (!editMode) {
            int inputFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            if (repository.isAutoCorrectEnabled()) {
                inputFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            }
            if (repository.isAutoCapitalize()) {
                inputFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            } else if (!repository.isAutoCorrectEnabled()) {
                inputFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
            MainFragment2.savedEditMode = editMode = trueValue;
            viewMode = falseValue;

            // Turn off the non-edit navigation buttons
            homeButton.setVisibility(View.INVISIBLE);
            // Every navigation button and the image button are hidden while editing; leaving edit
            // mode shows them again according to their enabled state.
            altImageButton.setVisibility(View.INVISIBLE);
            rewindButton.setVisibility(View.INVISIBLE);
            arrowUpButton.setVisibility(View.INVISIBLE);
            arrowDownButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
            refreshViews(false);
            // and make things editable
            TextHelper.applyInputStyle(categoryField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(descriptionField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(sensationField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(indicationsField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(leftCunField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(leftGuanField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(leftChiField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(rightCunField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(rightGuanField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(rightChiField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(bilateralCunField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(bilateralGuanField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(bilateralChiField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(combinationsField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(alternateNamesField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(notesField, inputFlags, R.layout.corners_detailed_add_edit);
            // Only the last field gets a Done action on the keyboard.
            notesField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            getActivity().invalidateOptionsMenu();
        } else {
            // Edit mode ends only after saveRecord succeeds; on a validation error its dialog is
            // shown and the user stays in edit mode with the typed text intact.
            boolean goodSave = saveRecord(altImagePath);
            if (goodSave) {                     // do not leave edit mode if save fails

				// Hide the keyboard
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);

                MainFragment2.savedEditMode = editMode = falseValue;
                viewMode = trueValue;

                // Turn on the non-edit navigation buttons
                homeButton.setVisibility(View.VISIBLE);
                // The image button is shown whenever pictures are supported; refreshViews below
                // hides it again when there is no alternate picture. Rewind and forward come back
                // only when not hidden and still enabled from earlier navigation.
                if (hasImageSupport) {
                    altImageButton.setVisibility(View.VISIBLE);
                }
                rewindButton.setVisibility(!hideNavigation && rewindButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                arrowUpButton.setVisibility(arrowUpButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                arrowDownButton.setVisibility(arrowDownButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                forwardButton.setVisibility(!hideNavigation && forwardButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);

                // Make things non-editable
                applyReadOnlyLayout();
                // refreshViews reloads the saved values into the now read-only fields; the scroll
                // to the top is posted so it runs after the new layout has been measured.
                refreshViews(false);

                // Scroll to the top of the screen after the layout has been re-applied
                detailScrollView.post(new ScrollToTopRunnable3(this));

                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Read-only styling for the 16 text fields other than the name: multi-line text with
     * suggestions off and the corners_detailed background. bindFields calls it on every pass when
     * not editing.
     */
    private void applyReadOnlyLayout() {

        TextHelper.applyInputStyle(categoryField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(descriptionField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(sensationField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(indicationsField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(leftCunField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(leftGuanField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(leftChiField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(rightCunField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(rightGuanField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(rightChiField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(bilateralCunField,  InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(bilateralGuanField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(bilateralChiField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(combinationsField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(alternateNamesField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.applyInputStyle(notesField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
    }

    /**
     * Every field is written whether or not it is visible, so hidden fields are saved with
     * whatever text the loaders left in them. Returns false when validation reports an error or the write fails.
     */
    private boolean saveRecord(String updateImagePath) {

		boolean rv = true;
        int targetIdx;
        boolean updateExisting = false;

        ContentValues initialValues = new ContentValues();
        // An id equal to AppUtils.newRecordIndex supplies no _id value. Otherwise existsById picks
        // update or insert; when the user table has no row yet, the id is written explicitly so
        // the user row shares the system row's id. Example: selectedIndex 42 without a user row
        // inserts _id "42"; the next save updates WHERE _id=42.
        if (MainFragment2.selectedIndex == AppUtils.newRecordIndex) {
            // New records are stored with an id offset by 1000
            targetIdx = 1000 + MainFragment2.selectedIndex;
        } else {
            targetIdx = MainFragment2.selectedIndex;
            updateExisting = DatabaseHelper.existsById(PulseDiagRepository.buildUserCountQuery(),
                    targetIdx, database);
            if (!updateExisting) {
                initialValues.put("_id", Integer.toString(targetIdx));
            }
        }
        String userText = nameField.getText().toString();
		initialValues.put("name", userText);
		// pinyin is always stored as an empty string.
		initialValues.put("pinyin", "");
		initialValues.put("alternate_names", alternateNamesField.getText().toString());
		initialValues.put("category", categoryField.getText().toString());
		String patchedText = descriptionField.getText().toString();
		// The lowercase name is stored as "____", and both loaders put the current name back.
		// Example: name "Floating" turns "a floating pulse" into "a ____ pulse". The name is
		// matched as plain text; an empty name is refused by the validation below before any write.
		initialValues.put("description",
				patchedText.replace(userText.toLowerCase(Locale.getDefault()), "____"));
		patchedText = sensationField.getText().toString();
		initialValues.put("sensation",
				patchedText.replace(userText.toLowerCase(Locale.getDefault()), "____"));
        // Indications are patched differently: the display form of the name is replaced only when
        // "(" plus that form appears after the first character. Example: display name "Floating"
        // and text "Wind (Floating)" give index 5, so every "Floating" in the text becomes "____",
        // yielding "Wind (____)"; text beginning "(Floating" gives index 0 and is stored
        // unchanged.
        String cleanedText = String.format(Locale.getDefault(), "%s", TextHelper.toDisplayName(userText));
        userText = indicationsField.getText().toString();
        if (userText.indexOf("(" + cleanedText) > 0) {
            initialValues.put("indications", userText.replace(cleanedText,"____"));
        } else {
            initialValues.put("indications", userText);
        }
        initialValues.put("left_cun", leftCunField.getText().toString());
        initialValues.put("left_guan", leftGuanField.getText().toString());
        initialValues.put("left_chi", leftChiField.getText().toString());
        initialValues.put("right_cun", rightCunField.getText().toString());
        initialValues.put("right_guan", rightGuanField.getText().toString());
        initialValues.put("right_chi", rightChiField.getText().toString());
        initialValues.put("bilateral_cun", bilateralCunField.getText().toString());
        initialValues.put("bilateral_guan", bilateralGuanField.getText().toString());
        initialValues.put("bilateral_chi", bilateralChiField.getText().toString());
        initialValues.put("combinations", combinationsField.getText().toString());
        initialValues.put("notes", notesField.getText().toString());
        initialValues.put("req_state_board", Integer.toString(regStateBoard));
        // Three outcomes: with a picture and a path the path is stored; with neither, the column
        // is cleared to ""; in the mixed cases alt_image is left out, so an update keeps its
        // stored value. Example: a picture found by loadUserData sets hasAltImage while
        // altImagePath is still null, so an ordinary edit save leaves alt_image untouched.
        if (hasAltImage && (updateImagePath != null)) {
            initialValues.put("alt_image", updateImagePath);
        } else {
            if (!hasAltImage && (updateImagePath == null)) {
                initialValues.put("alt_image", "");
            }
        }
        // A non-empty message from validateRecord blocks the write and is shown in a dialog;
        // validation itself may be switched off through repository.isValidationEnabled().
        String errorMessage = PulseDiagRepository.validateRecord(repository.isValidationEnabled(), initialValues);
        if (errorMessage.length() > 0) {
            MessageDialog dlg = MessageDialog.newInstance("Attention",
                    String.format(Locale.getDefault(), "%s Please correct before saving.", errorMessage));
            dlg.show(getActivity().getSupportFragmentManager(), "dialog");
            rv = false;
        } else {
            // An SQLException from insert or update is logged and rv becomes false, so the caller
            // stays in edit mode.
            try {
                if (!updateExisting) {
                    // insertOrThrow reports failure as SQLException instead of returning -1, which
                    // is what lets the catch below turn a failed insert into a false result.
                    database.insertOrThrow("userDB.pulsediag", null, initialValues);
                } else {
                    database.update("userDB.pulsediag",
                            initialValues, "_id" + "=" + Integer.toString(targetIdx), null);
                }
            } catch (SQLException sqle) {
                DatabaseHelper.logSqlException(sqle);
                rv = false;
            }
        }
        return rv;
    }

    final void goHome() {
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE empties this fragment manager's
		// whole back stack.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

    final void toggleAltImage() {
        // Without a picture it starts the gallery picker (request code 0, handled in
        // onActivityResult) or shows a modal when storage permission is missing. With one,
        // clearing the flag and path first makes saveRecord(null) take the branch that writes ""
        // to alt_image. The menu is rebuilt in every case to swap the item's title.
        if (!hasAltImage) {
            if (MainFragment2.hasStoragePermission(getActivity())) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 0);
            } else {
                @SuppressWarnings("deprecation") AlertDialog getPermissionHintAlert = new AlertDialog.Builder(getActivity()).create();
                getPermissionHintAlert.setTitle("Attention:");
                getPermissionHintAlert.setCanceledOnTouchOutside(false);
                getPermissionHintAlert.setCancelable(false);
                getPermissionHintAlert.setMessage(getActivity().getString(R.string.permission_was_denied));
                getPermissionHintAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new IgnoreClickListener22(this));
                getPermissionHintAlert.show();
            }
        } else {    // clear alternate image reference
            hasAltImage = falseValue;
            altImagePath = null;
            imageName = null;
            saveRecord(null);
            refreshViews(false);
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The four goTo methods pass moveSelection its codes: 0 first, 1 previous, 2 next, 3 last.
     */
    final void goToStart() {
        moveSelection(0);
    }

    final void goToPrevious() {
        moveSelection(1);
    }
    
    final void goToNext() {
        moveSelection(2);
    }
    
    final void goToEnd() {
        moveSelection(3);
    }

    /**
     * activeInstance is set so that ConfirmDialogFragment2 can call deleteRecord on this fragment.
     * The record title shown in the question is the current text of titleLabel.
     */
    private void confirmDelete() {

        FragmentTransaction confFace = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment confPrev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (confPrev != null) {
            confFace.remove(confPrev);
        }
        confFace.addToBackStack(null);
        activeInstance = this;
        ConfirmDialogFragment2 dlg = ConfirmDialogFragment2.newInstance("Warning",
                "Are you sure you want to delete \"" + titleLabel.getText() + "\"?");
        dlg.show(getFragmentManager().beginTransaction(), "dialog");
    }

    public void deleteRecord() {

        // Deletes only the user-table row for the current id. On success the list is flagged for
        // reload, the selection clause is cleared, and the fragment in base_layout is removed
        // before the back stack is popped; an SQLException is logged and the screen stays as it
        // is.
        String deleteSql = "DELETE FROM userDB.pulsediag WHERE _id=" + Integer.toString(MainFragment2.selectedIndex);
        try {
            database.execSQL(deleteSql);
            requestReload();
            MainFragment2.caseTitle = null;

            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                FragmentTransaction rootTrans = getFragmentManager().beginTransaction();
                rootTrans.remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        }
    }

    private void refreshViews(boolean fInitializeNavigationButton) {

        // initButtons runs only when asked, since it rebuilds the category list and every button
        // listener. bindFields sets visibility before the loaders fill text, and the system row is
        // loaded before the user row so user values overwrite the same fields. The image button
        // then reflects the hasAltImage value loadUserData just set.
        if (fInitializeNavigationButton) {
            initButtons();
        }
        bindFields();
        loadSupplementalData();
        loadUserData();
        // Show alternate image icon as appropriate
        if (hasImageSupport) {
            if (hasAltImage) {
                altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                altImageButton.setVisibility(View.VISIBLE);
            } else {
                altImageButton.setVisibility(View.INVISIBLE);
            }
        } else {
            altImageButton.setVisibility(View.INVISIBLE);
        }
        // Restore search highlighting if list was filtered
        String currSearchText = MainFragment2.searchText;
        if (MainFragment2.selectionCount == 1) {
            if (MainFragment2.filterPoints) {
                restoreFieldValues(MainFragment2.currentHerbName, MainFragment2.searchText);
            } else if (MainFragment2.filterFormula) {
                // Build a list of all field indices
                String facsimileList = "";
                boolean fFirst = true;
                for (int cuInx = 0; cuInx < PulseDiagRepository.getColumnLabels().length; cuInx += 1) {
                    if (fFirst) {
                        facsimileList = String.format(Locale.getDefault(), "%d", cuInx);
                        fFirst = false;
                    } else {
                        facsimileList = String.format(Locale.getDefault(), "%s,%d", facsimileList, cuInx);
                    }
                }
                restoreFieldValues(facsimileList, MainFragment2.searchText);
            } else if (MainFragment2.dedupeJoin && !MainFragment2.filterPoints && (MainFragment2.lastOffset != -1) &&
                    (MainFragment2.lastPosition != -1)) {
                MainFragment2.currentHerbName = String.format(Locale.getDefault(),
                        "%d", MainFragment2.lastOffset);
                restoreFieldValues(MainFragment2.currentHerbName, MainFragment2.searchText);
            } else {
                restoreFieldValues(repository.getSearchKey(), MainFragment2.searchText);
            }
        }
        MainFragment2.searchText = currSearchText;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The first argument is a comma list of column indices; each entry is trimmed and parsed, so "
     * 4, 6" highlights description and indications. The flag lookup comes before the switch, so an
     * index past getColumnFlags() throws, a non-number throws NumberFormatException, and indices
     * without a case do nothing. Cases 0 and 1 both highlight nameField.
     */
    private void restoreFieldValues(String currentHerbName, String searchText) {
        if ((currentHerbName == null) || (currentHerbName.length() == 0)) {
            return;
        }
        String[] indicesStrings = currentHerbName.split(",");

        // Highlight the matching text in each listed field
        for (String indicesString: indicesStrings) {
            int indices = Integer.parseInt(indicesString.trim());
            boolean fMod = PulseDiagRepository.getColumnFlags()[indices];
            switch (indices) {
                case 0:
                    AppUtils.highlightSearchText(fMod, indices, nameField.getText());
                    break;
                case 1:
                    AppUtils.highlightSearchText(fMod, indices, nameField.getText());
                    break;
                case 2:
                    AppUtils.highlightSearchText(fMod, indices, alternateNamesField.getText());
                    break;
                case 3:
                    AppUtils.highlightSearchText(fMod, indices, categoryField.getText());
                    break;
                case 4:
                    AppUtils.highlightSearchText(fMod, indices, descriptionField.getText());
                    break;
                case 5:
                    AppUtils.highlightSearchText(fMod, indices, sensationField.getText());
                    break;
                case 6:
                    AppUtils.highlightSearchText(fMod, indices, indicationsField.getText());
                    break;
                case 7:
                    AppUtils.highlightSearchText(fMod, indices, leftCunField.getText());
                    break;
                case 8:
                    AppUtils.highlightSearchText(fMod, indices, leftGuanField.getText());
                    break;
                case 9:
                    AppUtils.highlightSearchText(fMod, indices, leftChiField.getText());
                    break;
                case 10:
                    AppUtils.highlightSearchText(fMod, indices, rightCunField.getText());
                    break;
                case 11:
                    AppUtils.highlightSearchText(fMod, indices, rightGuanField.getText());
                    break;
                case 12:
                    AppUtils.highlightSearchText(fMod, indices, rightChiField.getText());
                    break;
                case 13:
                    AppUtils.highlightSearchText(fMod, indices, bilateralCunField.getText());
                    break;
                case 14:
                    AppUtils.highlightSearchText(fMod, indices, bilateralGuanField.getText());
                    break;
                case 15:
                    AppUtils.highlightSearchText(fMod, indices, bilateralChiField.getText());
                    break;
                case 16:
                    AppUtils.highlightSearchText(fMod, indices, combinationsField.getText());
                    break;
                case 17:
                    AppUtils.highlightSearchText(fMod, indices, alternateNamesField.getText());
                    break;
                case 18:
                    AppUtils.highlightSearchText(fMod, indices, notesField.getText());
                    break;
            }
        }
    }

    private void initButtons() {
        String qsRef = "";
        SQLiteCursor query = null;
        try {
            // Category names are read into an array, deduplicated through a HashSet and sorted;
            // {"Deep", "Floating", "Deep"} becomes {"Deep", "Floating"}, and an empty result gives
            // an empty array. qsRef keeps the query so a NullPointerException report carries it,
            // and the finally block closes the cursor only if the normal path did not.
            MainFragment2.categoriesQuery = PulseDiagRepository.buildCategoriesQuery();
            qsRef = MainFragment2.categoriesQuery;
            query = (SQLiteCursor)database.rawQuery(MainFragment2.categoriesQuery, null);
            distinctCategories = new String[query.getCount()];
            if (query.moveToFirst()) {
                int aInx = 0;
                do {
                    distinctCategories[aInx++] = query.getString(0);
                } while (query.moveToNext());
            }
            query.close();
            distinctCategories = new HashSet<>(Arrays.asList(distinctCategories)).toArray(new String[0]);
            Arrays.sort(distinctCategories);
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", qsRef);
            Crashlytics.getInstance().core.logException(npe);
        } finally {
            if (query != null) {
                if ((!query.isClosed())) {
                    query.close();
                }
            }
        }
		// Retrieve references to navigation buttons
        homeButton = (ImageButton)rootView.findViewById(R.id.homebutton);
        // Each of the six buttons gets its own listener object holding this fragment; the image
        // button is hidden at once when pictures are not supported.
        homeButton.setOnClickListener(new FirstButtonListener(this));

        altImageButton = (ImageButton)rootView.findViewById(R.id.alt_image);
        altImageButton.setOnClickListener(new SecondButtonListener(this));
        if (!hasImageSupport) {
            altImageButton.setVisibility(View.INVISIBLE);
        }
		rewindButton = (ImageButton)rootView.findViewById(R.id.rewindtostart);
        rewindButton.setOnClickListener(new ThirdButtonListener(this));
        arrowUpButton = (ImageButton)rootView.findViewById(R.id.arrowup);
        arrowUpButton.setOnClickListener(new FourthButtonListener(this));
        arrowDownButton = (ImageButton)rootView.findViewById(R.id.arrowdown);
        arrowDownButton.setOnClickListener(new FifthButtonListener(this));
        forwardButton = (ImageButton)rootView.findViewById(R.id.forwardtoend);
        forwardButton.setOnClickListener(new SixthButtonListener(this));
        // Visibility is set here first; setButtonEnabled below can still hide a button, because a
        // disabled button is also made invisible.
        if (hideNavigation) {
            rewindButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        } else {
            rewindButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        }
        homeButton.setVisibility(View.VISIBLE);
        arrowDownButton.setVisibility(View.VISIBLE);
        arrowUpButton.setVisibility(View.VISIBLE);

        // Initialize the state of the other navigation arrows
        if (MainFragment2.pulseDiagIndex == 0) {
            // At index 0, rewind and up are disabled, and down and forward are enabled when the
            // list is null or has more than one id; a list of one id disables both. The last-index
            // branch is reached only when the index is not 0. Between the ends, the buttons stay
            // as set just above.
            boolean hasNext = MainFragment2.pulseDiagList == null || MainFragment2.pulseDiagList.size() > 1;
            if (!hideNavigation) {
                setButtonEnabled(rewindButton, falseValue);
            }
            setButtonEnabled(arrowUpButton, falseValue);
            setButtonEnabled(arrowDownButton, hasNext);
            if (!hideNavigation) {
                setButtonEnabled(forwardButton, hasNext);
            }
        } else if (MainFragment2.pulseDiagIndex == MainFragment2.pulseDiagList.size() - 1) {
            if (!hideNavigation) {
                setButtonEnabled(rewindButton, trueValue);
            }
            setButtonEnabled(arrowUpButton, trueValue);
            setButtonEnabled(arrowDownButton, falseValue);
            if (!hideNavigation) {
                setButtonEnabled(forwardButton, falseValue);
            }
        }
    }

    private void bindFields() {

        // Computed once as the smaller screen side in pixels, for example 1080 for a 1080 x 1920
        // display; picture scaling and the placeholder size both use it.
        if (MainFragment2.screenDensity2 == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            MainFragment2.screenDensity2 = Math.min(metrics.widthPixels, metrics.heightPixels);
        }

        // Normalize the UI fields and ImageView
        pictureView = (ImageView)rootView.findViewById(R.id.pd_image);
        // Every pass first hides the picture and all fields and labels, so only the columns in the
        // current order end up visible.
        imageVisibility = View.GONE;
		pictureView.setVisibility(imageVisibility);
		nameField = null;
		nameField = (EditText) rootView.findViewById(R.id.pd_name);
		nameField.setVisibility(View.GONE);
		rootView.findViewById(R.id.pd_nameLbl).setVisibility(View.GONE);
		categoryField = null;
		categoryField = (EditText) rootView.findViewById(R.id.pd_category);
		categoryField.setVisibility(View.GONE);
		rootView.findViewById(R.id.pd_categoryLbl).setVisibility(View.GONE);
		descriptionField = null;
		descriptionField = (EditText) rootView.findViewById(R.id.pd_description);
		descriptionField.setVisibility(View.GONE);
		rootView.findViewById(R.id.pd_descriptionLbl).setVisibility(View.GONE);
		sensationField = null;
		sensationField = (EditText) rootView.findViewById(R.id.pd_sensation);
		sensationField.setVisibility(View.GONE);
		rootView.findViewById(R.id.pd_sensationLbl).setVisibility(View.GONE);
		indicationsField = null;
		indicationsField = (EditText) rootView.findViewById(R.id.pd_indications);
		indicationsField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_indicationsLbl).setVisibility(View.GONE);

		leftCunField = null;
        leftCunField = (EditText)rootView.findViewById(R.id.pd_leftCun);
        leftCunField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_leftCunLbl).setVisibility(View.GONE);
        leftGuanField = null;
        leftGuanField = (EditText)rootView.findViewById(R.id.pd_leftGuan);
        leftGuanField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_leftGuanLbl).setVisibility(View.GONE);
        leftChiField = null;
        leftChiField = (EditText)rootView.findViewById(R.id.pd_leftChi);
        leftChiField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_leftChiLbl).setVisibility(View.GONE);
        rightCunField = null;
        rightCunField = (EditText)rootView.findViewById(R.id.pd_rightCun);
        rightCunField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_rightCunLbl).setVisibility(View.GONE);
        rightGuanField = null;
        rightGuanField = (EditText)rootView.findViewById(R.id.pd_rightGuan);
        rightGuanField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_rightGuanLbl).setVisibility(View.GONE);
        rightChiField = null;
        rightChiField = (EditText)rootView.findViewById(R.id.pd_rightChi);
        rightChiField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_rightChiLbl).setVisibility(View.GONE);
        bilateralCunField = null;
        bilateralCunField = (EditText)rootView.findViewById(R.id.pd_bilateralCun);
        bilateralCunField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_bilateralCunLbl).setVisibility(View.GONE);
        bilateralGuanField = null;
        bilateralGuanField = (EditText)rootView.findViewById(R.id.pd_bilateralGuan);
        bilateralGuanField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_bilateralGuanLbl).setVisibility(View.GONE);
        bilateralChiField = null;
        bilateralChiField = (EditText)rootView.findViewById(R.id.pd_bilateralChi);
        bilateralChiField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_bilateralChiLbl).setVisibility(View.GONE);
        combinationsField = null;
        combinationsField = (EditText)rootView.findViewById(R.id.pd_combinations);
        combinationsField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_CombinationsLbl).setVisibility(View.GONE);
        alternateNamesField = null;
        alternateNamesField = (EditText)rootView.findViewById(R.id.pd_alternateNames);
        alternateNamesField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_alternateNamesLbl).setVisibility(View.GONE);
        notesField = null;
        notesField = (EditText)rootView.findViewById(R.id.pd_notes);
        notesField.setVisibility(View.GONE);
        rootView.findViewById(R.id.pd_notesLbl).setVisibility(View.GONE);


		// Apply view and edit settings from preferences
        for (int inx = 0; inx < pulseDiagCount; inx += 1) {
            // resolveFieldIndex maps position inx to a column through fieldOrder; each case shows
            // one field with its label and sets focus from editMode, and a column missing from the
            // order stays hidden.
            int columnIdx = AppUtils.resolveFieldIndex(PulseDiagRepository.getColumnIndices(),
                    fieldOrder, inx);
            switch (columnIdx) {
                case 0:
                    // Column 0 is the picture: it gets the pan and zoom listener, and the matrix
                    // is reset to a one-pixel translation on every pass, so any earlier pan or
                    // zoom is dropped on each refresh.
                    imageVisibility = View.VISIBLE;
                    pictureView.setVisibility(imageVisibility);
                    pictureView.setOnTouchListener(this);
                    imageMatrix.setTranslate(1f, 1f);
                    pictureView.setImageMatrix(imageMatrix);
                    break;
                case 1: // Name
                    nameField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_nameLbl).setVisibility(View.VISIBLE);
                    // Only records above 1000 get a typeable name in edit mode. Other records keep
                    // the name read-only, and a tap goes to ReadOnlyToastListener instead.
                    if (editMode && (MainFragment2.selectedIndex > 1000)) {
                        nameField.setFocusableInTouchMode(trueValue);
                        nameField.setFocusable(trueValue);
                    } else {
                        if (editMode) {
                            nameField.setFocusableInTouchMode(falseValue);
                            nameField.setFocusable(falseValue);
                            nameField.setEnabled(true);
                            nameField.setOnClickListener(new ReadOnlyToastListener(this));
                        } else {
                            // In view mode the name cannot take focus and a tap goes to this
                            // fragment's onClick, whose body is empty.
                            nameField.setFocusableInTouchMode(falseValue);
                            nameField.setFocusable(falseValue);
                            nameField.setOnClickListener(this);
                        }
                    }
                    break;
                case 2: // Alternate names
                    alternateNamesField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_alternateNamesLbl).setVisibility(View.VISIBLE);
                    // Each text field from here on gets the same pair: a context menu for Copy and
                    // Paste, and this fragment as long-click listener so the field's text is
                    // captured first.
                    registerForContextMenu(alternateNamesField);
                    alternateNamesField.setOnLongClickListener(this);
                    if (editMode) {
                        alternateNamesField.setFocusableInTouchMode(trueValue);
                        alternateNamesField.setFocusable(trueValue);
                    } else {
                        alternateNamesField.setFocusableInTouchMode(falseValue);
                        alternateNamesField.setFocusable(falseValue);
                    }
                    break;
                case 3: // Category
                    categoryField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_categoryLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(categoryField);
                    categoryField.setOnLongClickListener(this);
                    // Records above 1000 use PulseCategoryClickListener while other records in edit
                    // mode use ReadOnlyCheckListener. In view mode taps are switched off.
                    if (editMode && (MainFragment2.selectedIndex > 1000)) {
                        categoryField.setFocusableInTouchMode(trueValue);
                        // View.setFocusable(false) also turns off focusable-in-touch-mode, so the
                        // category cannot be typed into; taps reach PulseCategoryClickListener
                        // instead.
                        categoryField.setFocusable(false);
                        categoryField.setClickable(true);
                        categoryField.setEnabled(true);
                        categoryField.setOnClickListener(new PulseCategoryClickListener(this));
                    } else {
                        if (editMode) {
                            categoryField.setFocusableInTouchMode(falseValue);
                            categoryField.setFocusable(falseValue);
                            categoryField.setEnabled(true);
                            categoryField.setOnClickListener(new ReadOnlyCheckListener(this));
                        } else {
                            categoryField.setFocusableInTouchMode(falseValue);
                            categoryField.setFocusable(falseValue);
                            categoryField.setClickable(falseValue);
                            // In view mode the category is neither clickable nor given a listener.
                            categoryField.setOnClickListener(null);
                        }
                    }
                    break;
                case 4: // Description
                    descriptionField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_descriptionLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(descriptionField);
                    descriptionField.setOnLongClickListener(this);
                    if (editMode) {
                        descriptionField.setFocusableInTouchMode(trueValue);
                        descriptionField.setFocusable(trueValue);
                    } else {
                        descriptionField.setFocusableInTouchMode(falseValue);
                        descriptionField.setFocusable(falseValue);
                    }
                    break;
                case 5: // Sensation
                    sensationField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_sensationLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(sensationField);
                    sensationField.setOnLongClickListener(this);
                    if (editMode) {
                        sensationField.setFocusableInTouchMode(trueValue);
                        sensationField.setFocusable(trueValue);
                    } else {
                        sensationField.setFocusableInTouchMode(falseValue);
                        sensationField.setFocusable(falseValue);
                    }
                    break;
                case 6: // Indications
                    indicationsField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_indicationsLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(indicationsField);
                    indicationsField.setOnLongClickListener(this);
                    if (editMode) {
                        indicationsField.setFocusableInTouchMode(trueValue);
                        indicationsField.setFocusable(trueValue);
                    } else {
                        indicationsField.setFocusableInTouchMode(falseValue);
                        indicationsField.setFocusable(falseValue);
                    }
                    break;
                case 7: // leftCun
                    leftCunField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_leftCunLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(leftCunField);
                    leftCunField.setOnLongClickListener(this);
                    if (editMode) {
                        leftCunField.setFocusableInTouchMode(trueValue);
                        leftCunField.setFocusable(trueValue);
                    } else {
                        leftCunField.setFocusableInTouchMode(falseValue);
                        leftCunField.setFocusable(falseValue);
                    }
                    break;
                case 8: // leftGuan
                    leftGuanField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_leftGuanLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(leftGuanField);
                    leftGuanField.setOnLongClickListener(this);
                    if (editMode) {
                        leftGuanField.setFocusableInTouchMode(trueValue);
                        leftGuanField.setFocusable(trueValue);
                    } else {
                        leftGuanField.setFocusableInTouchMode(falseValue);
                        leftGuanField.setFocusable(falseValue);
                    }
                    break;
                case 9: // leftChi
                    leftChiField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_leftChiLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(leftChiField);
                    leftChiField.setOnLongClickListener(this);
                    if (editMode) {
                        leftChiField.setFocusableInTouchMode(trueValue);
                        leftChiField.setFocusable(trueValue);
                    } else {
                        leftChiField.setFocusableInTouchMode(falseValue);
                        leftChiField.setFocusable(falseValue);
                    }
                    break;
                case 10: // rightCun
                    rightCunField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_rightCunLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(rightCunField);
                    rightCunField.setOnLongClickListener(this);
                    if (editMode) {
                        rightCunField.setFocusableInTouchMode(trueValue);
                        rightCunField.setFocusable(trueValue);
                    } else {
                        rightCunField.setFocusableInTouchMode(falseValue);
                        rightCunField.setFocusable(falseValue);
                    }
                    break;
                case 11: // rightGuan
                    rightGuanField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_rightGuanLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(rightGuanField);
                    rightGuanField.setOnLongClickListener(this);
                    if (editMode) {
                        rightGuanField.setFocusableInTouchMode(trueValue);
                        rightGuanField.setFocusable(trueValue);
                    } else {
                        rightGuanField.setFocusableInTouchMode(falseValue);
                        rightGuanField.setFocusable(falseValue);
                    }
                    break;
                case 12: // rightChi
                    rightChiField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_rightChiLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(rightChiField);
                    rightChiField.setOnLongClickListener(this);
                    if (editMode) {
                        rightChiField.setFocusableInTouchMode(trueValue);
                        rightChiField.setFocusable(trueValue);
                    } else {
                        rightChiField.setFocusableInTouchMode(falseValue);
                        rightChiField.setFocusable(falseValue);
                    }
                    break;
                    case 13: // Bilateral Cun
                    bilateralCunField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_bilateralCunLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(bilateralCunField);
                    bilateralCunField.setOnLongClickListener(this);
                    if (editMode) {
                        bilateralCunField.setFocusableInTouchMode(trueValue);
                        bilateralCunField.setFocusable(trueValue);
                    } else {
                        bilateralCunField.setFocusableInTouchMode(falseValue);
                        bilateralCunField.setFocusable(falseValue);
                    }
                    break;
                case 14: // Bilateral Guan
                    bilateralGuanField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_bilateralGuanLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(bilateralGuanField);
                    bilateralGuanField.setOnLongClickListener(this);
                    if (editMode) {
                        bilateralGuanField.setFocusableInTouchMode(trueValue);
                        bilateralGuanField.setFocusable(trueValue);
                    } else {
                        bilateralGuanField.setFocusableInTouchMode(falseValue);
                        bilateralGuanField.setFocusable(falseValue);
                    }
                    break;
                case 15: // Bilateral Chi
                    bilateralChiField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_bilateralChiLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(bilateralChiField);
                    bilateralChiField.setOnLongClickListener(this);
                    if (editMode) {
                        bilateralChiField.setFocusableInTouchMode(trueValue);
                        bilateralChiField.setFocusable(trueValue);
                    } else {
                        bilateralChiField.setFocusableInTouchMode(falseValue);
                        bilateralChiField.setFocusable(falseValue);
                    }
                    break;
                case 16: // Combinations
                    combinationsField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_CombinationsLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(combinationsField);
                    combinationsField.setOnLongClickListener(this);
                    if (editMode) {
                        combinationsField.setFocusableInTouchMode(trueValue);
                        combinationsField.setFocusable(trueValue);
                    } else {
                        combinationsField.setFocusableInTouchMode(falseValue);
                        combinationsField.setFocusable(falseValue);
                    }
                    break;
                case 17: // Notes
                    notesField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.pd_notesLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(notesField);
                    notesField.setOnLongClickListener(this);
                    if (editMode) {
                        notesField.setFocusableInTouchMode(trueValue);
                        notesField.setFocusable(trueValue);
                    } else {
                        notesField.setFocusableInTouchMode(falseValue);
                        notesField.setFocusable(falseValue);
                    }
                    break;
            }
        }
        // In edit mode the read-only styling is skipped here; toggleEditMode applies the edit
        // styling after this pass.
        if (!editMode) {
            applyReadOnlyLayout();
        }
    }

    /**
     * Fills the fields from the system row chosen by caseTitle. Only exactly one row is used. With
     * zero or several rows, fields keep their previous text. A null description, sensation or
     * indications value throws in replace and ends in the NullPointerException dialog below.
     */
    private void loadSupplementalData() {
        // The clause stored in caseTitle is appended as it stands, for example
        // "main.pulsediag._id=42" as built by moveSelection. getColumnOffset picks which column
        // supplies the title's second line.
        String query = PulseDiagRepository.getSystemDetailQuery();
        query += MainFragment2.caseTitle;
        int columnNumber = repository.getColumnOffset();

        if (AppUtils.debugLogging) {
            Log.d("PDD:loadSysSupplData()", query);
        }
        SQLiteCursor cursor = null;

        try {
            cursor = (SQLiteCursor) database.rawQuery(query, null);
            int recCount = cursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d("PDD:loadSysSupplData()", "query count = " + Integer.toString(recCount));
                Log.d("PDD:loadSysSupplData()", "column count = '" +
                        Integer.toString(cursor.getColumnCount()) + "' ");
            }
            // A result with zero or several rows leaves every field as it was.
            if (cursor.moveToFirst()) {
                if (recCount == 1) {
                    String tBufF = cursor.getString(1);
                    nameField.setText(tBufF);
                    categoryField.setText(cursor.getString(3));
                    String textPatchBuf = cursor.getString(4);
                    descriptionField.setText(
                            textPatchBuf.replace("____", tBufF.toLowerCase(Locale.getDefault()))
                    );
                    textPatchBuf = cursor.getString(5);
                    sensationField.setText(
                            textPatchBuf.replace("____", tBufF.toLowerCase(Locale.getDefault()))
                    );
                    // The indications placeholder is filled only when "(____" appears after the
                    // first character, the same test saveRecord applies in reverse; every "____"
                    // is then replaced with the name's display form, so "Wind (____)" becomes
                    // "Wind (D)" for display form D.
                    String searchText = String.format(Locale.getDefault(), "%s", TextHelper.toDisplayName(tBufF));
                    String indicationBuf = cursor.getString(6);
                    if (indicationBuf.indexOf("(____") > 0) {
                        indicationsField.setText(indicationBuf.replace("____", searchText));
                    } else {
                        indicationsField.setText(indicationBuf);
                    }
                    leftCunField.setText(cursor.getString(7));
                    leftGuanField.setText(cursor.getString(8));
                    leftChiField.setText(cursor.getString(9));
                    rightCunField.setText(cursor.getString(10));
                    rightGuanField.setText(cursor.getString(11));
                    rightChiField.setText(cursor.getString(12));
                    bilateralCunField.setText(cursor.getString(13));
                    bilateralGuanField.setText(cursor.getString(14));
                    bilateralChiField.setText(cursor.getString(15));
                    combinationsField.setText(cursor.getString(16));
                    alternateNamesField.setText(cursor.getString(17));
                    notesField.setText(cursor.getString(18));
                    // In this row column 19 holds the state-board value; in the user row the same
                    // value comes from column 20.
                    regStateBoard = cursor.getInt(19);

                    // The title joins the display name, " - ", column 20, a newline and column 21
                    // plus the offset; with an offset of 2 the second line comes from column 23.
                    // loadUserData may later add a star or replace it.
                    String swipeBarTitleBuf = TextHelper.toDisplayName(cursor.getString(1));
                    swipeBarTitleBuf +=  " - " + cursor.getString(20) + "\n" +
                            cursor.getString(21 + columnNumber);
                    titleLabel.setText(swipeBarTitleBuf);

                    // The raw name, not the display form, is kept because onActivityResult builds
                    // the alternate picture's file name from it.
                    imageName = cursor.getString(1);

                    // Load the image
                    if (hasImageSupport) {
                        // A showing placeholder is cleared through the background, otherwise the
                        // current bitmap is recycled, before the view reference is dropped and
                        // looked up again.
                        if (placeholderShown) {
                            pictureView.setBackgroundResource(0);
                            placeholderShown = false;
                        } else {
                            AppUtils.recycleImageView(pictureView);
                        }
                        pictureView.setImageBitmap(null);
                        pictureView = null;
                        System.gc();

                        pictureView = (ImageView)rootView.findViewById(R.id.pd_image);
                        Bitmap myBitmap = AppUtils.loadBitmapForName(getActivity().getApplicationContext(),
                                cursor.getString(1));
                        // When no bitmap exists for the name, the "nopicture" resource is shown
                        // with its size capped by computeImageSize of the screen value, and
                        // placeholderShown tells the next load how to clear it.
                        if (myBitmap == null) {
                            pictureView.setImageResource(R.drawable.nopicture);
                            pictureView.setAdjustViewBounds(true);
                            Point imageSize = AppUtils.computeImageSize(MainFragment2.screenDensity2,
                                    MainFragment2.screenDensity2);
                            pictureView.setMaxWidth(imageSize.x);
                            pictureView.setMaxHeight(imageSize.y);
                            placeholderShown = true;
                        } else {
                            BitmapDrawable imageDrawable = AppUtils.scaleBitmapToScreen(getResources(), myBitmap,
                                    cursor.getString(1), MainFragment2.screenDensity2,
                                    getActivity().getWindow());
                            // Release full size version
                            if (imageDrawable.getBitmap() != myBitmap) {
                                AppUtils.recycleBitmap(myBitmap);
                            }
                            pictureView.setImageDrawable(imageDrawable);
                            pictureView.setVisibility(imageVisibility);
                        }
                    } else {
                        pictureView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(npe);
            @SuppressWarnings("deprecation") AlertDialog geoInfoHintAlert = new AlertDialog.Builder(getActivity()).create();
            geoInfoHintAlert.setTitle("Attention:");
            geoInfoHintAlert.setCanceledOnTouchOutside(false);
            geoInfoHintAlert.setCancelable(false);
            geoInfoHintAlert.setMessage(getString(R.string.null_exception_on_detailed));
            geoInfoHintAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CloseParentActivityListener(this));
            geoInfoHintAlert.show();
        } catch (IOException ioe) {
            // Image load failures are ignored
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    private void loadUserData() {

        // Cleared first so the flag is true only when this record's own user row yields a picture.
        hasAltImage = falseValue;
        // The condition on the current id is appended directly, for example
        // "userDB.pulsediag._id=42".
        String query = PulseDiagRepository.buildUserFullSelect();
        query += "userDB.pulsediag._id=" + Integer.toString(MainFragment2.selectedIndex);
        if (AppUtils.debugLogging) {
            Log.d("PDD:loadUserModData()", query);
        }

        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor)database.rawQuery(query, null);
            int recCount = cursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d("PDD:loadUserModData()", "query count = " + Integer.toString(recCount));
                Log.d("PDD:loadUserModData()", "column count = '" +
                        Integer.toString(cursor.getColumnCount()) + "' ");
            }
            if (cursor.moveToFirst()) {
                // The user row overwrites what the system row put into the same fields; columns 1
                // to 18 line up with the system row, while 19 holds the picture path and 20 the
                // state-board value.
                if (recCount == 1) {
                    dataLoaded = trueValue;
                    String patchBuf = cursor.getString(1);
                    nameField.setText(patchBuf);
                    imageName = cursor.getString(1);
                    categoryField.setText(cursor.getString(3));
                    String descriptionBuf = cursor.getString(4);
                    descriptionField.setText(descriptionBuf.replace("____", patchBuf.toLowerCase(Locale.getDefault())));
                    String sensationBuf = cursor.getString(5);
                    sensationField.setText(sensationBuf.replace("____", patchBuf.toLowerCase(Locale.getDefault())));
                    String searchText = String.format(Locale.getDefault(), "%s", TextHelper.toDisplayName(patchBuf));
                    patchBuf = cursor.getString(6);
                    if (patchBuf.indexOf("(____") > 0) {
                        indicationsField.setText(patchBuf.replace("____", searchText));
                    } else {
                        indicationsField.setText(patchBuf);
                    }
                    leftCunField.setText(cursor.getString(7));
                    leftGuanField.setText(cursor.getString(8));
                    leftChiField.setText(cursor.getString(9));
                    rightCunField.setText(cursor.getString(10));
                    rightGuanField.setText(cursor.getString(11));
                    rightChiField.setText(cursor.getString(12));
                    bilateralCunField.setText(cursor.getString(13));
                    bilateralGuanField.setText(cursor.getString(14));
                    bilateralChiField.setText(cursor.getString(15));
                    combinationsField.setText(cursor.getString(16));
                    alternateNamesField.setText(cursor.getString(17));
                    notesField.setText(cursor.getString(18));
                    regStateBoard = cursor.getInt(20);

                    // Ids above 1000 show the plain name as title. Other ids keep the title built
                    // by loadSupplementalData and, when stars are enabled, gain a leading '*' only
                    // if it is not already there, so repeated loads never add a second star.
                    if (MainFragment2.selectedIndex > 1000) {
                        titleLabel.setText(cursor.getString(1));
                    } else {
                        if (showStarredNames) {
                            String currentText = (String)titleLabel.getText();
                            if (currentText.indexOf('*', 0) == 0) { // star is first character
                                titleLabel.setText(String.format(Locale.getDefault(), "%s", currentText));
                            } else {    // place a star in front of text
                                titleLabel.setText(String.format(Locale.getDefault(), "*%s", currentText));
                            }
                        }
                    }

                    // A non-empty path is loaded from file; a null bitmap shows the placeholder
                    // and leaves hasAltImage false, while success sets it. With an empty path, ids
                    // above 1000 hide the picture and other ids keep the system picture.
                    if (hasImageSupport) { // Load the alternate image
                        String imgPath = cursor.getString(19);
                        if ((imgPath != null) && (imgPath.length() > 0)) {
                            if (placeholderShown) {
                                pictureView.setBackgroundResource(0);
                                placeholderShown = false;
                            } else {
                                AppUtils.recycleImageView(pictureView);
                            }
                            pictureView.setImageBitmap(null);
                            pictureView = null;
                            System.gc();

                            pictureView = (ImageView)rootView.findViewById(R.id.pd_image);

                            Bitmap myBitmap = AppUtils.loadBitmapFromPath(imgPath);
                            if (myBitmap == null) {
                                pictureView.setImageResource(R.drawable.nopicture);
                                pictureView.setAdjustViewBounds(true);
                                Point imageSize = AppUtils.computeImageSize(MainFragment2.screenDensity2,
                                        MainFragment2.screenDensity2);
                                pictureView.setMaxWidth(imageSize.x);
                                pictureView.setMaxHeight(imageSize.y);
                                placeholderShown = true;
                            } else {
                                BitmapDrawable imageDrawable = AppUtils.scaleBitmapToScreen(getResources(), myBitmap,
                                        imgPath, MainFragment2.screenDensity2,
                                        getActivity().getWindow());
                                if (imageDrawable.getBitmap() != myBitmap) {
                                    AppUtils.recycleBitmap(myBitmap);
                                }
                                pictureView.setImageDrawable(imageDrawable);
                                pictureView.setVisibility(imageVisibility);
                                hasAltImage = trueValue;
                            }
                        } else {
                            if (MainFragment2.selectedIndex > 1000) {
                                pictureView.setVisibility(View.GONE);
                            }
                        }
                    } else { // do not display any image if not requested
                        pictureView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(npe);
            @SuppressWarnings("deprecation") AlertDialog geoInfoHintAlert = new AlertDialog.Builder(getActivity()).create();
            geoInfoHintAlert.setTitle("Attention:");
            geoInfoHintAlert.setCanceledOnTouchOutside(false);
            geoInfoHintAlert.setCancelable(false);
            geoInfoHintAlert.setMessage(getString(R.string.null_exception_on_userdetailed));
            geoInfoHintAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CloseHostActivityListener(this));
            geoInfoHintAlert.show();
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    private void moveSelection(int moveDirectionValue) {

        boolean fTraverseOk = falseValue;
        // Button states are updated inside each case before the move is checked. Example for code
        // 1: index 1 becomes 0, rewind and up are disabled, and down and forward come back if down
        // was disabled; at index 0 nothing moves. Codes other than 0 to 3 do nothing.
        switch (moveDirectionValue) {
            case 0: // Back to zero
                MainFragment2.pulseDiagIndex = 0;
                if (!hideNavigation) {
                    setButtonEnabled(rewindButton, fTraverseOk);
                }
                setButtonEnabled(arrowUpButton, falseValue);
                setButtonEnabled(arrowDownButton, trueValue);
                if (!hideNavigation) {
                    setButtonEnabled(forwardButton, trueValue);
                }
                fTraverseOk = trueValue;
                break;
            case 1: // Back one
                if ((MainFragment2.pulseDiagIndex - 1) >= 0) { // If this is true we're still in the array
                    if ((MainFragment2.pulseDiagIndex - 1) == 0) {
                        if (!hideNavigation) {
                            setButtonEnabled(rewindButton, false);
                        }
                        setButtonEnabled(arrowUpButton, falseValue);
                    }
                    if (arrowDownButton.isEnabled() == falseValue) {
                        setButtonEnabled(arrowDownButton, trueValue);
                        if (!hideNavigation) {
                            setButtonEnabled(forwardButton, trueValue);
                        }
                    }
                    --MainFragment2.pulseDiagIndex;
                    fTraverseOk = trueValue;
                }
                break;
            case 2: // Forward one
                // Example: list of 5, index 3 moves to 4, the last slot, so down and forward are
                // disabled; up and rewind are re-enabled if up was disabled. At index 4 nothing
                // moves.
                int arrayCount = (categoryMode ? MainFragment2.pulseDiagCategoryList :
                        MainFragment2.pulseDiagList).size();
                if (MainFragment2.pulseDiagIndex + 1 < (arrayCount)) { // Do not exceed bounds of array
                    if ((MainFragment2.pulseDiagIndex + 1) == (arrayCount - 1)) {
                        setButtonEnabled(arrowDownButton, falseValue);
                        if (!hideNavigation) {
                            setButtonEnabled(forwardButton, falseValue);
                        }
                    }
                    if ((arrowUpButton).isEnabled() == falseValue) {
                        if (!hideNavigation) {
                            setButtonEnabled(rewindButton, trueValue);
                        }
                        setButtonEnabled(arrowUpButton, trueValue);
                    }
                    ++MainFragment2.pulseDiagIndex;
                    fTraverseOk = trueValue;
                }
                break;
            case 3: // Forward to end
                // An empty list gives index -1, which the check below rejects.
                MainFragment2.pulseDiagIndex = (categoryMode ? MainFragment2.pulseDiagCategoryList :
                        MainFragment2.pulseDiagList).size() - 1;
                if (!hideNavigation) {
                    setButtonEnabled(rewindButton, trueValue);
                }
                setButtonEnabled(arrowUpButton, trueValue);
                setButtonEnabled(arrowDownButton, falseValue);
                if (!hideNavigation) {
                    setButtonEnabled(forwardButton, falseValue);
                }
                fTraverseOk = trueValue;
                break;
        }
        if (fTraverseOk) { // Verify the new index is within the active list
            // A null list or an index outside it sends list size (-1 when null), index, selection
            // clause and cachedAppPath to Crashlytics and shows a modal; nothing is reloaded.
            boolean fTraverseVerified = trueValue;
            if (categoryMode) {
                if (MainFragment2.pulseDiagCategoryList == null ||
                        MainFragment2.pulseDiagIndex < 0 ||
                        MainFragment2.pulseDiagIndex >= MainFragment2.pulseDiagCategoryList.size()) {
                    fTraverseVerified = falseValue;
                }
            } else {
                if (MainFragment2.pulseDiagList == null ||
                        MainFragment2.pulseDiagIndex < 0 ||
                        MainFragment2.pulseDiagIndex >= MainFragment2.pulseDiagList.size()) {
                    fTraverseVerified = falseValue;
                }
            }
            if (!fTraverseVerified) {
                ArrayList<Integer> activeList = categoryMode ? MainFragment2.pulseDiagCategoryList : MainFragment2.pulseDiagList;
                String postData = String.format(Locale.getDefault(),
                        "%s.size = %d, pulseDiagCurrIdx = %d, selection = %s, whereClause = %s",
                        (categoryMode ? "pulseDiagArrayForCat" : "pulseDiagArray"),
                        (activeList == null) ? -1 : activeList.size(),
                        MainFragment2.pulseDiagIndex,
                        MainFragment2.caseTitle,
                        MainFragment2.cachedAppPath);
                Crashlytics.getInstance().core.setString("myVariable", postData);
                Crashlytics.getInstance().core.logException(new Exception("<SE>PDD:traversinActions()"));
                @SuppressWarnings("deprecation") AlertDialog geoInfoHintAlert = new AlertDialog.Builder(getActivity()).create();
                geoInfoHintAlert.setTitle("Attention:");
                geoInfoHintAlert.setCanceledOnTouchOutside(false);
                geoInfoHintAlert.setCancelable(false);
                geoInfoHintAlert.setMessage(getString(R.string.detail_traverse_exception));
                geoInfoHintAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SetResultFinishListener(this));
                geoInfoHintAlert.show();
                fTraverseOk = falseValue;
            }
        }
        if (fTraverseOk) {
            // The id at the new index becomes both the system selection clause, for example
            // "main.pulsediag._id=57", and selectedIndex, so both loaders read id 57. The clause
            // is persisted under the same key onStop uses, and refreshViews(false) keeps the
            // button states already set above.
            int alphaIdx = 0;
            if (categoryMode) {
                alphaIdx = MainFragment2.pulseDiagCategoryList.get(
                        MainFragment2.pulseDiagIndex);
            } else {
                alphaIdx = MainFragment2.pulseDiagList.get(
                        MainFragment2.pulseDiagIndex);
            }
            MainFragment2.caseTitle = "main.pulsediag._id=" + Integer.toString(alphaIdx);
            MainFragment2.selectedIndex = alphaIdx;

            SharedPreferences caseTitleStore = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorObject = caseTitleStore.edit();
            editorObject.putString("sipd6", MainFragment2.caseTitle);
            editorObject.apply();

            SelectionStackHelper.updateTopSelectionArguments(256);
            refreshViews(false);    //Updates the contents of columns that are visible
            // Scroll to the top of the screen after the layout has been re-applied
            detailScrollView.post(new ScrollToTopDelayedRunnable2(this));
            getActivity().invalidateOptionsMenu();
        }

    }

    /**
     * A disabled button is also made invisible; other code reads isEnabled to restore visibility,
     * as toggleEditMode does when leaving edit mode.
     */
    private void setButtonEnabled(ImageButton imgBttn, boolean mode) {

        if (mode) {
            imgBttn.setEnabled(trueValue);
            imgBttn.setVisibility(View.VISIBLE);
        } else {
            imgBttn.setEnabled(falseValue);
            imgBttn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An SQLException is logged; any other exception only sets database to null. Garbage
     * collection is requested either way.
     */
    private void closeDatabase() {

        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } catch (Exception e) {     // some other exception
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * A fresh AppSettings is bound to every newly opened database. On SQLException a restart
     * message is shown and database and repository keep their previous values.
     */
    private void openDatabase() {

        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            repository = new AppSettings();
            repository.setDatabase(database);
        } catch (SQLException sqle) {
            MessageDialog dlg = MessageDialog.newInstance("Attention",
                    "Please restart TCM Clinic Aid. The database was not able to reopen.");
            dlg.show(getFragmentManager(), "dialog");
        }
    }


    @Override
    public boolean onTouch(View target, MotionEvent eventWrapper) {

        // The target can be cast to ImageView because bindFields attaches this listener only to
        // pictureView.
        MotionEventWrapper tw = MotionEventWrapper.obtain(eventWrapper);
        ImageView pic = (ImageView)target;
        logTouchEvent(tw);
        // handle touch events here
        int tActionCode = tw.getAction();
        int tActionMask = (tActionCode & MotionEvent.ACTION_MASK);
        switch (tActionMask) {
            // One finger down snapshots the matrix and the start point; every later move is
            // measured from here.
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(imageMatrix);
                dragStart.set(tw.getX(), tw.getY());
                Log.d("PDD:onTouch()", "mode=DRAG");
                touchMode = DRAG;
                break;
            // Zoom starts only when the fingers are more than 10 pixels apart, which keeps the
            // scale divisor from being tiny.
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = touchDistance(tw);
                Log.d("PDD:onTouch()", "oldDist=" + startDistance);
                if (startDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    computeMidpoint(midPoint, tw);
                    touchMode = ZOOM;
                    Log.d("PDD:onTouch()", "mode=ZOOM" );
                }
                break;
            // Lifting any finger ends the gesture; after leaving a two-finger zoom, moves do
            // nothing until the next first-finger down.
            case MotionEvent.ACTION_UP:
                // no break, dual use
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = NONE;
                Log.d("PDD:onTouch()", "mode=NONE" );
                break;
            // Drag example: start (100,200), finger now at (130,180), so the saved matrix is
            // shifted by (30,-20). Zoom example: spacing 100 at start and 150 now gives scale 1.5
            // about midPoint. Spacing of 10 or less leaves the matrix unchanged.
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) {
                    imageMatrix.set(savedMatrix);
                    imageMatrix.postTranslate(tw.getX() - dragStart.x,
                            tw.getY() - dragStart.y);
                } else if (touchMode == ZOOM) {
                    float newDist = touchDistance(tw);
                    Log.d("PDD:onTouch()", "newDist=" + newDist);
                    if (newDist > 10f) {
                        imageMatrix.set(savedMatrix);
                        float tScale = newDist / startDistance;
                        imageMatrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
                    }
                }
                break;
        }
        // The matrix is applied after every event, and returning true consumes the touch so the
        // view keeps receiving the rest of the gesture.
        pic.setImageMatrix(imageMatrix);
        return true;
    }

    /**
     * Builds one debug line per event. Example: a second finger landing with fingers at (120,340)
     * and (300,360) logs "event ACTION_POINTER_DOWN(pid 1)[#0(pid 0)=120,340;#1(pid 1)=300,360]";
     * the part after the shift is the pointer index packed into the action code.
     */
    @SuppressLint("InlinedApi")
    private void logTouchEvent(MotionEventWrapper mew) {
        final String[] surfaceEventNames = {
                "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
        StringBuilder sb = new StringBuilder();
        int tActionCode = mew.getAction();
        int tActionMask = (tActionCode & MotionEvent.ACTION_MASK);
        sb.append("event ACTION_").append(surfaceEventNames[tActionMask]);
        if (tActionMask == MotionEvent.ACTION_POINTER_DOWN ||
                tActionMask == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(tActionCode >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(')');
        }
        sb.append('[');
        for (int i = 0; i < mew.getPointerCount(); i++) {
            sb.append('#').append(i);
            sb.append("(pid ").append(mew.getPointerId(i));
            sb.append(")=").append((int)mew.getX(i));
            sb.append(',').append((int)mew.getY(i));
            if (i+1 < mew.getPointerCount()) {
                sb.append(';');
            }
        }
        sb.append(']');
        Log.d("PDD:dumpEvent()", sb.toString());
    }

    /**
     * Straight-line distance between pointers 0 and 1; (0,0) and (30,40) give 50. It needs two
     * pointers, which holds in POINTER_DOWN and in ZOOM mode.
     */
    private float touchDistance(MotionEventWrapper event) {

        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt((x * x) + (y * y));
    }

    /**
     * Average of the two pointers; (100,200) and (300,400) give (200,300).
     */
    private void computeMidpoint(PointF outPoint, MotionEventWrapper event) {

        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        outPoint.set(x / 2, y / 2);
    }

    // Set up gesture handling for the title label
    private void setupGestures() {

        // The detector wraps ItemGestureListener, the touch listener feeds titleLabel's events
        // through GestureTouchListener3, and the click listener keeps the label clickable while
        // onClick does nothing.
        gestureDetector =
                new GestureDetector(getActivity(), new ItemGestureListener(this));

        titleTouchListener = new GestureTouchListener3(this);

        // Add touch support to the title label
        titleLabel.setOnClickListener(this);
        titleLabel.setOnTouchListener(titleTouchListener);
    }

    /**
     * pendingRefresh makes the next onResume drop the first navigation stack entry; the selection
     * arguments for code 256 are popped at once.
     */
    private void requestReload() {

        MainFragment2.pendingRefresh = true;
        SelectionStackHelper.popSelectionArguments(256);
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after state has been saved, where a
     * plain commit would throw; it is not put on the back stack.
     */
    public void showSearchDialog() {

        activeInstance = this;
        SearchDialogFragment3 dlg = SearchDialogFragment3.newInstance("Search", "Enter search phrase then click on Search.");
        getFragmentManager().beginTransaction().add(dlg, "dialog").commitAllowingStateLoss();
    }

    /**
     * An empty phrase gets a modal. While MainFragment2.isSearching is set, new requests are
     * ignored. The phrase is sanitized, stored in MainFragment2.searchText and validated; an
     * invalid one shows a modal and clears the flag, a valid one starts SearchTask5 with this
     * fragment, which activeInstance also points to at that moment.
     */
    public void performSearch(String searchVal) {

        if (searchVal.length() > 0) {
            if (!MainFragment2.isSearching) {
                activeInstance = this;
                MainFragment2.isSearching = trueValue;
                // Sanitize and validate the search text
                MainFragment2.searchText = AppUtils.sanitizeSearchText(searchVal);
                if (!AppUtils.isValidSearchText(MainFragment2.searchText)) {
                    @SuppressWarnings("deprecation") AlertDialog geoInfoHintAlert = new AlertDialog.Builder(getActivity()).create();
                    geoInfoHintAlert.setTitle("Attention:");
                    geoInfoHintAlert.setCanceledOnTouchOutside(false);
                    geoInfoHintAlert.setCancelable(false);
                    geoInfoHintAlert.setMessage(getActivity().getString(R.string.search_invalid_string));
                    geoInfoHintAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new IgnoreClickListener3(this));
                    geoInfoHintAlert.show();
                    MainFragment2.isSearching = falseValue;
                } else {
                    new SearchTask5(this, activeInstance).execute(new String[]{MainFragment2.searchText});
                }
            }
        } else {
            @SuppressWarnings("deprecation") AlertDialog geoInfoHintAlert = new AlertDialog.Builder(getActivity()).create();
            geoInfoHintAlert.setTitle("Attention:");
            geoInfoHintAlert.setCanceledOnTouchOutside(false);
            geoInfoHintAlert.setCancelable(false);
            geoInfoHintAlert.setMessage(getActivity().getString(R.string.search_category));
            geoInfoHintAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new IgnoreClickListener4(this));
            geoInfoHintAlert.show();
        }
    }

    /**
     * A non-empty name replaces the category text; null or empty shows a modal error and leaves
     * the field unchanged.
     */
    public void setCategoryName(String stringFromEditor) {

        if (stringFromEditor != null && stringFromEditor.length() > 0) {
            categoryField.setText(stringFromEditor);
        } else {
            AlertDialog geoInfoHintAlert = new AlertDialog.Builder(getActivity()).create();
            geoInfoHintAlert.setTitle("Pulse Category Name Error!");
            geoInfoHintAlert.setCanceledOnTouchOutside(false);
            geoInfoHintAlert.setCancelable(false);
            geoInfoHintAlert.setMessage("The Category Name you entered is not found.");
            geoInfoHintAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DismissNoOpListener(this));
            geoInfoHintAlert.show();
        }
    }

    /**
     * These three callbacks have empty bodies, so a caller gets no action from them.
     */
    public void onDialogDismissed() {
    }

    public void onPositiveAction() {
    }

    public void onNegativeAction() {
    }

    /**
     * Registered for titleLabel and, in view mode, for nameField; with an empty body, taps on
     * those views have no effect here.
     */
    @Override
    public void onClick(View v) {
    }

}
