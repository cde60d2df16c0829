/*
 * Shows one pathology record as a scrollable form of multi-line fields and lets the user edit it
 * and save the result to the userDB.zangfupathology table. Static state on MainFragment2
 * (recordId, the pathology where-clause fragment, the herbIds list with its selectedSection index,
 * and the search flags) decides which record loads and how stepping through the list behaves.
 * onResume opens the database, loads settings and calls refreshDisplay, which binds the field
 * views, fills them from the main table, overlays any userDB row, then highlights search hits.
 * Tapping the pulse, points or formula field builds a union query over both schemas and replaces
 * this fragment with a list fragment on the back stack, closing the database first. The database
 * is closed again in onPause, onStop and onDestroy.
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

import androidx.core.content.ContextCompat;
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
import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.search2.FormulasLinearFragment;
import com.drasalin.tcmaid.search2.LinearPointsFragment;
import com.drasalin.tcmaid.search2.LinearPulseDiagFragment;
import com.drasalin.tcmaid.search3.FormulasListFragment;
import com.drasalin.tcmaid.search3.PointsListFragment;
import com.drasalin.tcmaid.search3.PulseDiagListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

/**
 * Of the three listener interfaces, only onLongClick does anything here: it stores the field text
 * so the context menu's Copy item can use it. onClick and onTouch are empty.
 */
public class ItemListFragment extends Fragment
		implements View.OnLongClickListener, View.OnTouchListener, View.OnClickListener {
	
	// Id of the record currently displayed.
	private int itemId;
	/**
	 * Chosen from settings; decides whether the related-list openers push the linear fragment or
	 * the list fragment.
	 */
	private boolean linearLayout;
	
	/**
	 * Number of detail fields that bindFieldViews walks through. It is the full detail-field count
	 * unless loadSettings shrinks it to the length of the configured field order.
	 */
	private int fieldCount;
	/**
	 * Parsed from the comma-separated field-order setting, e.g. "0,3,6" becomes {0,3,6}, and
	 * passed with the loop index to AppUtils.getFieldType.
	 */
	private int[] fieldIndexes;
	
	/**
	 * Taken from the shared DatabaseManager in openDatabase. The queries and saves in this class
	 * assume it is open, so onResume reopens it before refreshDisplay.
	 */
	private SQLiteDatabase database;
	/**
	 * Static, so the delete and search dialogs can reach the fragment that opened them; set just
	 * before each is shown.
	 */
	static ItemListFragment dialogOwner = null;
	View rootView = null;
	/**
	 * Id of the view whose context menu was opened last; Paste writes into the EditText with this
	 * id.
	 */
	private int contextViewId;
	GestureDetector gestureDetector;
	TextView titleView;
	EditText symptomsEdit, tongueEdit, pulseEdit, txPrinciplesEdit;
	EditText pointsEdit, formulaEdit;
	EditText notesEdit;
	ScrollView scrollView;
	ImageButton homeButton, rewindButton, forwardButton, arrowUpButton, arrowDownButton;

	/**
	 * Boolean aliases used throughout in place of true and false.
	 */
	boolean yes = true;
	boolean no = !yes;
	/**
	 * Title text of the loaded row, written back as the pathology column on save.
	 * MainFragment2.pathology is a different value: a where-clause fragment.
	 */
	String pathology;
	boolean editMode = no;
	boolean exitPending = no;
	/**
	 * When true, navigate shifts pageOffset or stepOffset by 2 instead of moving selectedSection.
	 */
	boolean pagedMode = no;
	boolean wasEditing = yes;
	/**
	 * When set, the next call to one of the three list openers clears it and returns without
	 * navigating.
	 */
	boolean suppressClick = no;
	/**
	 * From settings.hasFavorites; when false, toggleFavorite pops the back stack instead of
	 * changing favorites.
	 */
	boolean favoritesEnabled = no;
	boolean hideEndButtons = no;
	private String copiedText = "";
	boolean dataLoaded = no;
	/**
	 * When true, a main-table record that also has a userDB override gets a leading '*' on its
	 * title.
	 */
	private boolean markModified = no;
	private int displayMode;
	AppSettings settings;
	/**
	 * pageOffset and stepOffset change only in paged mode, by 2 per step.
	 */
	int pageOffset;
	int stepOffset;
	private boolean finishing = false;
	/**
	 * Set by loadSettings when partial field display hides some fields; hides or disables the Edit
	 * menu item. onEvent resets it from MainFragment2.fieldsPartial.
	 */
	private boolean editLocked = false;
	View.OnTouchListener touchListener;
	/**
	 * Last list fragment pushed by one of the list openers.
	 */
	Fragment childFragment = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// EventBus throws if an already registered subscriber registers again, so registration is
		// guarded; onDestroy undoes it.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Subscribe
	public void onEvent(NamedCount namedCount) {
		// Only a zero count has an effect: the edit lock is recomputed, the menu rebuilt, and the
		// display fully refreshed, including the navigation buttons.
		if (namedCount.getCount() == 0) {
			editLocked = MainFragment2.fieldsPartial;
			getActivity().invalidateOptionsMenu();
			refreshDisplay(yes);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Restores the where-clause fragment that onStop and navigate persist, so the same record
		// loads after a restart.
		MainFragment2.pathology = this.getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).
					getString("sidiag8", "");
		if (MainFragment2.isDataReady) {
			// Modes 1 and 9 are the ActivityInfo portrait and reverse-portrait values; any other
			// mode leaves the orientation as it is.
			int orientationMode = AppUtils.getOrientationMode(getActivity(), 1);
			if (orientationMode == 1)
				this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else if (orientationMode == 9)
				this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		rootView = inflater.inflate(R.layout.diagnosis_detailed_edit, container, false);

		titleView = (TextView) rootView.findViewById(R.id.tce_label);
		scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);
		
		// Keeps the soft keyboard hidden on entry, since the fields are read-only until edit mode.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return rootView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
	
	private void loadSettings() {
		int i = 0;
		// settings is created only in openDatabase, so a missing settings object is obtained by
		// reopening the database.
		if (settings == null) {
			closeDatabase();
			openDatabase();
		}
		hideEndButtons = settings.shouldHideEndButtons();
		markModified = settings.shouldMarkModified();
		displayMode = settings.getDisplayMode();
		linearLayout = settings.isLinearLayout();
		fieldCount = ZangfuPathologyQueries.getDetailFields().length;
		String[] fildArray = new String[]{};
		// An empty field order must be skipped: "".split(",") yields one empty string, which
		// Integer.valueOf rejects.
		if (settings.getFieldOrder().length() > 0)
			fildArray = settings.getFieldOrder().split(",");
		fieldIndexes = new int[fildArray.length];
		for (String sf : fildArray) {
			fieldIndexes[i++] = Integer.valueOf(sf).intValue();
		}
		// Partial display applies only when nothing is selected. Example: an order of "0,2"
		// against seven detail fields gives fieldCount 2 and locks editing. editLocked is never
		// cleared here.
		if (MainFragment2.fieldsPartial && MainFragment2.selectionCount == 0) {
			fieldCount = fieldIndexes.length;
			if (fieldCount != ZangfuPathologyQueries.getDetailFields().length)
				editLocked = yes;
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first stops items from other fragments or earlier inflations from piling up.
		menu.clear();
		if (editMode) {
			inflater.inflate(R.menu.save_menu, menu);
		} else {
			if (MainFragment2.fieldsPartial && editLocked)
				inflater.inflate(R.menu.edit_menu_detailed_sans_edit, menu);
			else
				inflater.inflate(R.menu.edit_menu_detailed, menu);
			// Record ids above 1000 are user-only rows, and only they get a Delete item. Its id,
			// Menu.FIRST + 1, is matched in onOptionsItemSelected.
			if (MainFragment2.recordId > 1000)   // custom-entry row from userDB
				menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_delete);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// The Edit item is found by its title, case-insensitively. It is disabled under the
			// same condition that selects the menu without it.
			if (item.getTitle().toString().equalsIgnoreCase("Edit")) {
				item.setEnabled(MainFragment2.fieldsPartial && editLocked ? no : yes);
				break;
			}
		}
	}


	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.jump_home:
				popBackStack();
				return yes;
			case R.id.search:
				showSearchDialog();
				return yes;
			// Edit and Save both call toggleEditMode, which flips on the current editMode.
			case R.id.menu_edit:
				toggleEditMode();
				return yes;
			case R.id.menu_save:
				toggleEditMode();
				return yes;
			case Menu.FIRST + 1:
				showDeleteDialog();
				return yes;
			case android.R.id.home:
				// finishing makes repeated Up taps do the work only once: hide the keyboard, flag
				// a refresh for the caller and finish the activity.
				if (!finishing) {
					finishing = yes;
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);
					markPendingRefresh();
					getActivity().finish();
				}
				return yes;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/** Pops the whole back stack. */
	private void popBackStack() {
		// Used by the jump_home menu item and by toggleFavorite when favorites are disabled.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.clear();
		// The same context menu is shared by every field registered in bindFieldViews; its id is
		// kept so Paste knows which EditText to fill.
		menu.setHeaderTitle("Field Data:");
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "Copy");
		contextViewId = v.getId();
		// Paste is offered only in edit mode, matching the editMode check in
		// onContextItemSelected.
		if (editMode) {
			ClipboardHelper clipboard = new ClipboardHelper();
			clipboard.addPasteMenuItem(menu, Menu.FIRST + 2, "clipboard", getActivity());
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Copy uses copiedText, which onLongClick captured before this menu opened, so the whole
		// field is copied and not a selection.
		if (item.getTitle() == "Copy") {
			ClipboardHelper clipboard = new ClipboardHelper();
			clipboard.copyToClipboard(item, copiedText, "clipboard", getActivity());
			Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
			return super.onContextItemSelected(item);
		}
		// Paste replaces the entire text of the field whose menu was opened with the clipboard
		// text.
		if (item.getTitle() == "Paste" && editMode) {
			ClipboardHelper clipboard = new ClipboardHelper();
			String clipData = clipboard.getClipboardText(item, contextViewId, "clipboard", getActivity());
			((EditText) rootView.findViewById(contextViewId)).setText(clipData);
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	@Override
	public boolean onLongClick(View v) {
		if (v instanceof EditText)
			copiedText = ((EditText) v).getText().toString();
		// Returning false leaves the long press unconsumed, so the registered context menu still
		// opens after the text is captured.
		return no;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		
		// Database and the ddeRV view subtree are released when the fragment goes away; a failure
		// while releasing the view is only printed.
		closeDatabase();
		
		try {
			AppUtils.releaseView(rootView.findViewById(R.id.ddeRV));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.gc();
	}
	
	@Override
	public void onStop() {
		super.onStop();

		// The try catches a NullPointerException, for example when notesEdit was never bound, so
		// the rest of the shutdown steps are skipped and only logged.
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);
			closeDatabase();
			// Unless saving is disabled, the current where-clause fragment is stored under the key
			// that onCreateView and onResume read back.
			if (!MainFragment2.prefsSaveDisabled) {
				SharedPreferences.Editor editPrefs =
						this.getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
				editPrefs.putString("sidiag8", MainFragment2.pathology);
				editPrefs.apply();
			}
		} catch (NullPointerException npe) {
			Log.e("onStop()", npe.getLocalizedMessage());
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Splash timer started here is cancelled in onResume; timerActive there tells whether the
		// app came back from the background.
		FragmentBaseClass.startSplashTimer();
		closeDatabase();
		// Edit mode is dropped without saving; onResume's refreshDisplay reloads the fields from
		// the database, so unsaved edits are lost.
		MainFragment2.detailEditMode = editMode = no;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (FragmentBaseClass.timerActive)
			Log.d("ForeBackCheck", "Returned from background");
		
		FragmentBaseClass.cancelSplashTimer();
		
		// A pending refresh set by markPendingRefresh is consumed here, and the first entry of
		// navigationStack is removed.
		if (MainFragment2.pendingRefresh) {
			MainFragment2.pendingRefresh = no;
			if (MainFragment2.navigationStack.size() > 0)
				MainFragment2.navigationStack.removeFirst();
		}
		this.getActivity().setTitle(MainFragment2.peekPath());
		setHasOptionsMenu(true);
		// Must come before loadSettings, which reads settings, and before refreshDisplay, which
		// queries the database.
		openDatabase();
		loadSettings();
		MainFragment2.compareMode = no;
		MainFragment2.compareTitle = null;
		MainFragment2.fieldsVisible = no;
		MainFragment2.dialogText = null;
		MainFragment2.pathology = this.getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).
					getString("sidiag8", "");
		// Request code 4 is the code this fragment uses with SelectionStackHelper; the list
		// openers push 256, 128 and 8 instead.
		MainFragment2.lastRequestCode = 4;
		SelectionStackHelper.processTopSelectionArguments(4);
		titleView = (TextView) rootView.findViewById(R.id.tce_label);
		scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		linearLayout = settings.isLinearLayout();
		// Passing yes also rebuilds the navigation buttons, which toggleEditMode and navigate rely
		// on already existing.
		refreshDisplay(yes);
		setupListeners();
		scrollView.smoothScrollTo(0, 0);
	}
	
	public void onSearchReset() {}
	
	public void onDataReset() {}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Saves edit mode, the current field text and the selection statics. Any exception, such
		// as unbound fields, is logged and the remaining puts are skipped.
		try {
			state.putBoolean("SIDetailInEditModeDiagnosis", editMode);
			state.putString("SIDetailDiagnosisPathology", pathology);
			state.putString("SIDetailDiagnosisSymptoms", symptomsEdit.getText().toString());
			state.putString("SIDetailDiagnosisTongue", tongueEdit.getText().toString());
			state.putString("SIDetailDiagnosisPulse", pulseEdit.getText().toString());
			state.putString("SIDetailDiagnosisTxPriniciples", txPrinciplesEdit.getText().toString());
			state.putString("SIDetailDiagnosisPoints", pointsEdit.getText().toString());
			state.putString("SIDetailDiagnosisFormulas", formulaEdit.getText().toString());
			state.putInt("SIDetailDiagnosisPathtype", MainFragment2.defaultSection);
			state.putString("SIDetailDiagnosisNotes", notesEdit.getText().toString());
			state.putInt("sidiag0", MainFragment2.selectedSection);
			state.putIntegerArrayList("sidiag1", MainFragment2.herbIds);
			state.putIntegerArrayList("sidiag3", MainFragment2.categoryIds);
			state.putIntegerArrayList("sidiag4", MainFragment2.individualIds);
			state.putIntegerArrayList("sidiag2", MainFragment2.formulaIds);
		} catch (Exception e) {
			Log.e("DD:onSaveInstanceState", e.getLocalizedMessage());
		}
	}
	
	protected void toggleEditMode() {
		if (!editMode) {
			// The default is plain multi-line text. Auto-capitalisation adds sentence capitals.
			// Auto-correction adds autocorrect. Otherwise suggestions are turned off, and the
			// visible-password variation is added because some keyboards ignore NO_SUGGESTIONS.
			int inputType =
					InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			
			// This assignment replaces the default rather than adding to it, and adds the
			// sentence-capitals flag.
			if (settings.isAutoCapitalizeEnabled())
				inputType = InputType.TYPE_CLASS_TEXT |
						InputType.TYPE_TEXT_FLAG_MULTI_LINE |
						InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			
			// Example: auto-correct on and auto-capitalise off gives TEXT, MULTI_LINE and
			// AUTO_CORRECT. With both off, NO_SUGGESTIONS and VISIBLE_PASSWORD are added instead.
			if (settings.isAutoCorrectEnabled()) {
				inputType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			} else if (!settings.isAutoCapitalizeEnabled()) {
				inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}
			
			// editMode must be true before refreshDisplay, so bindFieldViews makes the fields
			// focusable and skips the read-only style.
			MainFragment2.detailEditMode = editMode = yes;
			wasEditing = no;
			
			homeButton.setVisibility(View.INVISIBLE);
			rewindButton.setVisibility(View.INVISIBLE);
			arrowUpButton.setVisibility(View.INVISIBLE);
			arrowDownButton.setVisibility(View.INVISIBLE);
			forwardButton.setVisibility(View.INVISIBLE);
			
			// Fields are restyled with the edit background only after refreshDisplay, so the
			// rebinding cannot overwrite that style.
			refreshDisplay(false);
			
			TextHelper.configureFilterField(symptomsEdit, inputType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(txPrinciplesEdit, inputType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(tongueEdit, inputType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(pulseEdit, inputType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(pointsEdit, inputType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(formulaEdit, inputType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(notesEdit, inputType, R.layout.corners_detailed_add_edit);
			// Notes gets a Done action on the keyboard.
			notesEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
			getActivity().invalidateOptionsMenu();
		} else {
			// Edit mode ends only if the save succeeds; on a validation or SQL failure the fields
			// stay editable with their text intact.
			if (saveRecord()) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				MainFragment2.detailEditMode = editMode = no;
				wasEditing = yes;
				
				homeButton.setVisibility(View.VISIBLE);
				rewindButton.setVisibility(View.VISIBLE);
				arrowUpButton.setVisibility(View.VISIBLE);
				arrowDownButton.setVisibility(View.VISIBLE);
				forwardButton.setVisibility(View.VISIBLE);
				
				applyReadOnlyStyle();
				refreshDisplay(false);
				// Posted so the scroll to the top runs after the refreshed content has been laid
				// out.
				scrollView.post(new ScrollTopRunnable(this));
				getActivity().invalidateOptionsMenu();
			}
		}
	}
	
	private void applyReadOnlyStyle() {
		int inputType;
		// Read-only fields keep the multi-line text class without suggestions and get the plain
		// detailed background.
		inputType = InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_FLAG_MULTI_LINE |
				InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		
		TextHelper.configureFilterField(symptomsEdit, inputType, R.layout.corners_detailed);
		TextHelper.configureFilterField(txPrinciplesEdit, inputType, R.layout.corners_detailed);
		TextHelper.configureFilterField(tongueEdit, inputType, R.layout.corners_detailed);
		TextHelper.configureFilterField(pulseEdit, inputType, R.layout.corners_detailed);
		TextHelper.configureFilterField(pointsEdit, inputType, R.layout.corners_detailed);
		TextHelper.configureFilterField(formulaEdit, inputType, R.layout.corners_detailed);
		TextHelper.configureFilterField(notesEdit, inputType, R.layout.corners_detailed);
	}
	
	private boolean saveRecord() {
		boolean resFlag = yes;
		ContentValues zangfuPathology = new ContentValues();
		int currRecordId;
		boolean existsRow = no;
		
		// A new record puts no _id, so the insert lets the table assign one; currRecordId is
		// computed but not stored in that case.
		if (MainFragment2.recordId == AppUtils.newRecordId) {
			currRecordId = MainFragment2.recordId + 1000;   // userDB ids are offset by 1000
		} else {
			currRecordId = MainFragment2.recordId;
			// For an existing id, the userDB row is looked up. If none exists, the insert carries
			// the same _id, so loadUserModData can later find the override by recordId. Example:
			// recordId 57 with no userDB row inserts _id "57"; recordId 1003 with a row updates
			// where _id=1003.
			existsRow = DatabaseHelper.existsById(ZangfuPathologyQueries.getUserCountSelect(),
					currRecordId, database);
			if (!existsRow) {
				zangfuPathology.put("_id", Integer.toString(currRecordId));
			}
		}
		
		zangfuPathology.put("pathology", pathology);
		zangfuPathology.put("symptoms", symptomsEdit.getText().toString());
		zangfuPathology.put("tongue", tongueEdit.getText().toString());
		zangfuPathology.put("pulse", pulseEdit.getText().toString());
		if (txPrinciplesEdit.getText().toString().length() > 0)
			zangfuPathology.put("txPrinciples", txPrinciplesEdit.getText().toString());
		else
			zangfuPathology.put("txPrinciples", "");
		zangfuPathology.put("points", pointsEdit.getText().toString());
		zangfuPathology.put("formula", formulaEdit.getText().toString());
		// The three classification columns are written as empty strings on every save.
		zangfuPathology.put("interior_exterior", "");
		zangfuPathology.put("hot_cold", "");
		zangfuPathology.put("xu_shi", "");
		zangfuPathology.put("pathtype", Integer.toString(MainFragment2.defaultSection));
		zangfuPathology.put("notes", notesEdit.getText().toString());
		
		// A non-empty message from the format check is shown in a dialog, and nothing is written.
		String errMsg = ZangfuPathologyQueries.checkPathologyRecord(settings.getPathologyFormat(), zangfuPathology);
		if (errMsg.length() > 0) {
			MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving.", errMsg))
					.show(getActivity().getSupportFragmentManager(), "dialog");
			resFlag = no;
		} else {
			try {
				if (!existsRow) {
					// insertOrThrow raises SQLException on a constraint failure; the catch logs it
					// and the method returns false.
					database.insertOrThrow("userDB.zangfupathology", null, zangfuPathology);
				} else {
					database.update("userDB.zangfupathology", zangfuPathology, "_id=" +
							Integer.toString(currRecordId), null);
				}
			} catch (SQLException e) {
				DatabaseHelper.logSqlException(e);
				resFlag = no;
			}
		}
		return (resFlag);
	}
	
	/**
	 * Favorites are stored as comma-separated ids, and a named in-use list of type 1 must exist
	 * first. Removing 12 from "4,12,9" gives "4,9", and removing it from "12" gives "". Adding 12
	 * to "4,9" gives "4,9,12", and adding it to an empty or null list gives "12". The star icon
	 * follows the new state before the list is saved.
	 */
	final void toggleFavorite() {
		String fvName, favorites;
		if (favoritesEnabled) {
			fvName = FavoritesDb.getInUseName(database, 1);
			if (fvName != null && fvName.length() != 0) {
				favorites = settings.getFavoriteList();
				if (AppSettings.containsFavorite(favorites, itemId)) {
					String[] idArray = favorites.split(",");
					int newId;
					boolean first = yes;
					String newValue = "";
					for (int i = 0; i < idArray.length; i++) {
						newId = Integer.parseInt(idArray[i]);
						if (newId != itemId) {
							if (first) {
								newValue = String.format(Locale.US, "%d", newId);
								first = no;
							} else {
								newValue += String.format(Locale.US, ",%d", newId);
							}
						}
					}
					favorites = newValue;
					homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
				} else {
					if (favorites != null && favorites.length() > 0) {
						favorites = String.format(Locale.US, "%s,%d", favorites, itemId);
					} else {
						favorites = String.format(Locale.US, "%d", itemId);
					}
					homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
				}
				settings.saveFavorites(favorites, database);
			} else {
				MessageDialog.newInstance("Attention",
						String.format(Locale.getDefault(), "No favorite list has been set for %s.", "Diagnosis"))
						.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		} else {
			// With favorites disabled, the same button returns to the start of the back stack.
			popBackStack();
		}
	}
	
	// These are values used for the navigate() method
	final void goToStart() {
		// Codes 0 to 3 select the start, previous, next and end cases of navigate's switch.
		navigate(0);
	}
	
	final void goToPrevious() {
		navigate(1);
	}
	
	final void goToNext() {
		navigate(2);
	}
	
	final void goToEnd() {
		navigate(3);
	}
	
	private void showDeleteDialog() {
		// Set so the warning dialog can reach this fragment; the record title appears quoted in
		// the question.
		dialogOwner = this;
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null)
			ft.remove(prev);
		ft.addToBackStack(null);
		MessageDialogFragment messageDialog = MessageDialogFragment.newInstance("Warning",
				"Are you sure you want to delete \"" + titleView.getText() + "\"?");
		messageDialog.show(getActivity().getSupportFragmentManager().beginTransaction(), "dialog");
	}
	
	/**
	 * Deletes the userDB row for the current recordId, flags a refresh for the caller, clears the
	 * where-clause fragment, and removes the fragment at base_layout. If the SQL fails, it is only
	 * logged and nothing else changes.
	 */
	public void deleteRecord() {
		String sql = "DELETE FROM userDB.zangfupathology WHERE _id=" + Integer.toString(MainFragment2.recordId);
		try {
			database.execSQL(sql);
			markPendingRefresh();
			MainFragment2.pathology = null;
			
			if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
				getFragmentManager().beginTransaction().
						remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
				getFragmentManager().popBackStack();
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
	}
	
	/**
	 * Order matters: bind and hide the fields, fill them from the main table, overwrite with any
	 * userDB row, and only then highlight. Otherwise the highlighting would be lost when later
	 * loads reset the text.
	 */
	private void refreshDisplay(boolean init) {
		String savedPhrase;
		if (init)
			setupNavigationButtons();
		
		bindFieldViews();
		loadSupplementalData();
		loadUserModData();
		savedPhrase = MainFragment2.searchText;
		// Highlighting runs only when exactly one selection is active. Points filtering uses the
		// current name, formula filtering uses every search field, the dedupe join uses the last
		// offset, and otherwise the saved search selection is used.
		if (MainFragment2.selectionCount == 1) {
			if (MainFragment2.filterPoints) {
				highlightFields(MainFragment2.currentHerbName, MainFragment2.searchText);
			} else if (MainFragment2.filterFormula) {
				String formulaList = "";
				boolean first = yes;
				// Builds the list of all search field indexes, e.g. three search field names give
				// "0,1,2".
				for (int i = 0; i < ZangfuPathologyQueries.getSearchFieldNames().length; i++) {
					if (first) {
						formulaList = String.format(Locale.getDefault(), "%d", i);
						first = no;
					} else {
						formulaList = String.format(Locale.getDefault(), "%s,%d", formulaList, i);
					}
				}
				highlightFields(formulaList, MainFragment2.searchText);
			} else if (MainFragment2.dedupeJoin && !MainFragment2.filterPoints &&
					MainFragment2.lastOffset != -1 && MainFragment2.lastPosition != -1) {
				MainFragment2.currentHerbName = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset);
				highlightFields(MainFragment2.currentHerbName, MainFragment2.searchText);
			} else {
				highlightFields(settings.getSearchSelection(), MainFragment2.searchText);
			}
		}
		// Leaves MainFragment2.searchText as it was before highlighting.
		MainFragment2.searchText = savedPhrase;
		getActivity().invalidateOptionsMenu();
	}
	
	/**
	 * Takes a comma-separated list of field numbers: 0 title, 1 symptoms, 2 treatment principles,
	 * 3 tongue, 4 pulse, 5 points, 6 formula, 7 notes. Any other number is skipped by the switch.
	 * This numbering differs from bindFieldViews' field types. Each entry must parse as an integer
	 * and index into getHighlightFlags; e.g. "1, 4" trims to symptoms and pulse.
	 */
	private void highlightFields(String fields, String searchTerm) {
		int dataField;
		boolean onOff;
		
		if (fields == null || fields.length() == 0)
			return;
		String[] highlightList = fields.split(",");
		
		// In a dedupe join without points filtering, the given list is replaced by the single
		// field lastOffset.
		if (MainFragment2.dedupeJoin && !MainFragment2.filterPoints) {
			highlightList = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset).split(",");
		}
		
		for (int i = 0; i < highlightList.length; i++) {
			dataField = Integer.parseInt(highlightList[i].trim());
			onOff = ZangfuPathologyQueries.getHighlightFlags()[dataField];
			switch (dataField) {
				case 0:
					AppUtils.applyFieldValue(onOff, dataField, titleView);
					break;
				case 1:
					AppUtils.applyFieldValue(onOff, dataField, symptomsEdit.getText());
					break;
				case 2:
					AppUtils.applyFieldValue(onOff, dataField, txPrinciplesEdit.getText());
					break;
				case 3:
					AppUtils.applyFieldValue(onOff, dataField, tongueEdit.getText());
					break;
				case 4:
					AppUtils.applyFieldValue(onOff, dataField, pulseEdit.getText());
					break;
				case 5:
					AppUtils.applyFieldValue(onOff, dataField, pointsEdit.getText());
					break;
				case 6:
					AppUtils.applyFieldValue(onOff, dataField, formulaEdit.getText());
					break;
				case 7:
					AppUtils.applyFieldValue(onOff, dataField, notesEdit.getText());
					break;
				default:
					break;
			}
		}
	}
	
	private void setupNavigationButtons() {
		// Buttons are looked up again on each call, and each listener is constructed with this
		// fragment.
		favoritesEnabled = settings.hasFavorites();
		homeButton = (ImageButton) rootView.findViewById(R.id.homebutton);
		homeButton.setOnClickListener(new SearchButtonClickListener(this));
		rewindButton = (ImageButton) rootView.findViewById(R.id.rewindtostart);
		rewindButton.setOnClickListener(new NextButtonClickListener(this));
		arrowUpButton = (ImageButton) rootView.findViewById(R.id.arrowup);
		arrowUpButton.setOnClickListener(new PrevButtonClickListener(this));
		arrowDownButton = (ImageButton) rootView.findViewById(R.id.arrowdown);
		arrowDownButton.setOnClickListener(new CloseButtonClickListener(this));
		forwardButton = (ImageButton) rootView.findViewById(R.id.forwardtoend);
		forwardButton.setOnClickListener(new HelpButtonClickListener(this));
		// End buttons follow the setting; home and both arrows are shown.
		if (hideEndButtons) {
			rewindButton.setVisibility(View.INVISIBLE);
			forwardButton.setVisibility(View.INVISIBLE);
		} else {
			rewindButton.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
		}
		homeButton.setVisibility(View.VISIBLE);
		arrowDownButton.setVisibility(View.VISIBLE);
		arrowUpButton.setVisibility(View.VISIBLE);
		// At index 0, rewind and up are disabled. At the last index, down and forward are
		// disabled. A middle index leaves the buttons as they were.
		if (MainFragment2.selectedSection == 0) {
			if (!hideEndButtons)
				setButtonState(rewindButton, no);
			setButtonState(arrowUpButton, no);
			setButtonState(arrowDownButton, yes);
			if (!hideEndButtons)
				setButtonState(forwardButton, yes);
		} else if (MainFragment2.selectedSection == MainFragment2.herbIds.size() - 1) {
			if (!hideEndButtons)
				setButtonState(rewindButton, yes);
			setButtonState(arrowUpButton, yes);
			setButtonState(arrowDownButton, no);
			if (!hideEndButtons)
				setButtonState(forwardButton, no);
		}
	}
	
	/**
	 * Every field and its label are found again and hidden. Only the field types that getFieldType
	 * returns for indexes below fieldCount are shown again: 0 symptoms, 1 treatment principles, 2
	 * tongue, 3 pulse, 4 points, 5 formula, 6 notes. With fieldCount 0, every field stays hidden.
	 */
	private void bindFieldViews() {
		if (symptomsEdit != null)
			symptomsEdit = null;
		symptomsEdit = (EditText) rootView.findViewById(R.id.d_indications);
		symptomsEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.d_indicationsLbl).setVisibility(View.GONE);
		if (txPrinciplesEdit != null)
			txPrinciplesEdit = null;
		txPrinciplesEdit = (EditText) rootView.findViewById(R.id.d_txprinciples);
		txPrinciplesEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.d_txprinciplesLbl).setVisibility(View.GONE);
		if (tongueEdit != null)
			tongueEdit = null;
		tongueEdit = (EditText) rootView.findViewById(R.id.d_tongue);
		tongueEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.d_tongueLbl).setVisibility(View.GONE);
		if (pulseEdit != null)
			pulseEdit = null;
		pulseEdit = (EditText) rootView.findViewById(R.id.d_pulse);
		pulseEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.d_pulseLbl).setVisibility(View.GONE);
		if (pointsEdit != null)
			pointsEdit = null;
		pointsEdit = (EditText) rootView.findViewById(R.id.d_points);
		pointsEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.d_pointsLbl).setVisibility(View.GONE);
		if (formulaEdit != null)
			formulaEdit = null;
		formulaEdit = (EditText) rootView.findViewById(R.id.d_formula);
		formulaEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.d_formulaLbl).setVisibility(View.GONE);
		if (notesEdit != null)
			notesEdit = null;
		notesEdit = (EditText) rootView.findViewById(R.id.d_notes);
		notesEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.d_notesLbl).setVisibility(View.GONE);
		for (int i = 0; i < fieldCount; i++) {
			switch (AppUtils.getFieldType(ZangfuPathologyQueries.getDetailFields(), fieldIndexes, i)) {
				case 0:
					symptomsEdit.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.d_indicationsLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(symptomsEdit);
					symptomsEdit.setOnLongClickListener(this);
					// Focusability follows editMode, so fields accept typing only while editing;
					// the other cases repeat this pattern.
					if (editMode) {
						symptomsEdit.setFocusableInTouchMode(yes);
						symptomsEdit.setFocusable(yes);
					} else {
						symptomsEdit.setFocusableInTouchMode(no);
						symptomsEdit.setFocusable(no);
					}
					break;
				case 1:
					txPrinciplesEdit.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.d_txprinciplesLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(txPrinciplesEdit);
					txPrinciplesEdit.setOnLongClickListener(this);
					if (editMode) {
						txPrinciplesEdit.setFocusableInTouchMode(yes);
						txPrinciplesEdit.setFocusable(yes);
					} else {
						txPrinciplesEdit.setFocusableInTouchMode(no);
						txPrinciplesEdit.setFocusable(no);
					}
					break;
				case 2:
					tongueEdit.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.d_tongueLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(tongueEdit);
					tongueEdit.setOnLongClickListener(this);
					if (editMode) {
						tongueEdit.setFocusableInTouchMode(yes);
						tongueEdit.setFocusable(yes);
					} else {
						tongueEdit.setFocusableInTouchMode(no);
						tongueEdit.setFocusable(no);
					}
					break;
				case 3:
					pulseEdit.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.d_pulseLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(pulseEdit);
					pulseEdit.setOnLongClickListener(this);
					if (editMode) {
						pulseEdit.setFocusableInTouchMode(yes);
						pulseEdit.setFocusable(yes);
					} else {
						pulseEdit.setFocusableInTouchMode(no);
						pulseEdit.setFocusable(no);
					}
					// Pulse, points and formula also get click listeners constructed with this
					// fragment.
					pulseEdit.setOnClickListener(new FirstPanelListener(this));
					break;
				case 4:
					pointsEdit.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.d_pointsLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(pointsEdit);
					pointsEdit.setOnLongClickListener(this);
					if (editMode) {
						pointsEdit.setFocusableInTouchMode(yes);
						pointsEdit.setFocusable(yes);
					} else {
						pointsEdit.setFocusableInTouchMode(no);
						pointsEdit.setFocusable(no);
					}
					pointsEdit.setOnClickListener(new SecondPanelListener(this));
					break;
				case 5:
					formulaEdit.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.d_formulaLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(formulaEdit);
					formulaEdit.setOnLongClickListener(this);
					if (editMode) {
						formulaEdit.setFocusableInTouchMode(yes);
						formulaEdit.setFocusable(yes);
					} else {
						formulaEdit.setFocusableInTouchMode(no);
						formulaEdit.setFocusable(no);
					}
					formulaEdit.setOnClickListener(new ThirdPanelListener(this));
					break;
				case 6:
					notesEdit.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.d_notesLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(notesEdit);
					notesEdit.setOnLongClickListener(this);
					if (editMode) {
						notesEdit.setFocusableInTouchMode(yes);
						notesEdit.setFocusable(yes);
					} else {
						notesEdit.setFocusableInTouchMode(no);
						notesEdit.setFocusable(no);
					}
					break;
			}
		}
		// Read-only style is applied to all seven fields, shown or hidden, when not editing.
		if (!editMode)
			applyReadOnlyStyle();
	}
	
	
	private void loadSupplementalData() {
		// The select is completed by the where-clause fragment, e.g. "main.zangfupathology._id=57"
		// as set by navigate.
		String diagSelect = ZangfuPathologyQueries.getMainLoadSelect() + MainFragment2.pathology;
		if (AppUtils.debugEnabled)
			Log.d("DD:loadSysSupplData()", diagSelect);
		SQLiteCursor cr = null;
		try {
			cr = (SQLiteCursor) database.rawQuery(diagSelect, null);
			int records = cr.getCount();
			if (AppUtils.debugEnabled) {
				Log.d("DD:loadSysSupplData()", "query count = " + Integer.toString(records));
				Log.d("DD:loadSysSupplData()", "column count = '" + Integer.toString(cr.getColumnCount()) + "' ");
			}

			// Fields are filled only when exactly one row matches. Columns: 0 id, 1 title, 2
			// symptoms, 3 tongue, 4 pulse, 5 treatment principles, 6 points, 7 formula, 11 notes.
			if (cr.moveToFirst() && records == 1) {
				itemId = cr.getInt(0);
				titleView.setText(cr.getString(1));
				pathology = cr.getString(1);
				symptomsEdit.setText(cr.getString(2));
				txPrinciplesEdit.setText(cr.getString(5));
				tongueEdit.setText(cr.getString(3));
				pulseEdit.setText(cr.getString(4));
				pointsEdit.setText(cr.getString(6));
				formulaEdit.setText(cr.getString(7));
				notesEdit.setText(cr.getString(11));

				if (favoritesEnabled) {
					if (AppSettings.containsFavorite(settings.getFavoriteList(), itemId)) {
						homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
					} else {
						homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
					}
				}
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException e) {
			Crashlytics.getInstance().core.setString("myVariable", diagSelect);
			Crashlytics.getInstance().core.logException(e);
			final AlertDialog errDialog = new AlertDialog.Builder(getActivity()).create();
			errDialog.setTitle("Attention:");
			errDialog.setCanceledOnTouchOutside(no);
			errDialog.setCancelable(no);
			errDialog.setMessage(getString(R.string.null_exception_on_detailed));
			errDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ExitClickListener(this));
			errDialog.show();
			
		} finally {
			// Cursor is closed on every path, including after either catch.
			if (cr != null && !cr.isClosed())
				cr.close();
		}
	}
	
	private void loadUserModData() {
		int i = 0;
		// Looks up the userDB row by recordId, which shares its _id with the main record it
		// overrides.
		String diagSelect = ZangfuPathologyQueries.getUserLoadSelect() + "userDB.zangfupathology._id=" + Integer.toString(MainFragment2.recordId);
		if (AppUtils.debugEnabled)
			Log.d("DD:loadUserModData()", diagSelect);
		SQLiteCursor cr = null;
		try {
			cr = (SQLiteCursor) database.rawQuery(diagSelect, null);
			int records = cr.getCount();
			if (AppUtils.debugEnabled) {
				Log.d("DD:loadUserModData()", "query count = " + Integer.toString(records));
				Log.d("DD:loadUserModData()", "column count = '" + Integer.toString(cr.getColumnCount()) + "' ");
			}

			// The userDB column order differs from the main query. After six reads, i is 6, so
			// notes come from column 9 and the title from column 10.
			if (cr.moveToFirst() && records == 1) {
				String backupTitle = "";
				// Records above 1000 exist only in userDB, so their id and title come from this
				// row rather than from the main query.
				if (MainFragment2.recordId > 1000)
					itemId = MainFragment2.recordId;
				dataLoaded = yes;
				symptomsEdit.setText(cr.getString(i++));
				tongueEdit.setText(cr.getString(i++));
				pulseEdit.setText(cr.getString(i++));
				txPrinciplesEdit.setText(cr.getString(i++));
				pointsEdit.setText(cr.getString(i++));
				formulaEdit.setText(cr.getString(i++));
				notesEdit.setText(cr.getString(i + 3));
				if (MainFragment2.recordId > 1000) {
					titleView.setText(cr.getString(i + 4));
					pathology = cr.getString(i + 4);
				} else if (markModified) {
					backupTitle = (String) titleView.getText();
					// A title already starting with '*' is left alone; "Liver" becomes "*Liver"
					// and "*Liver" stays as it is.
					if (backupTitle.indexOf('*', 0) == 0)
						titleView.setText(String.format(Locale.getDefault(), "%s", backupTitle));
					else
						titleView.setText(String.format(Locale.getDefault(), "*%s", backupTitle));
				}

				if (favoritesEnabled) {
					if (AppSettings.containsFavorite(settings.getFavoriteList(), itemId)) {
						homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
					} else {
						homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
					}
				}
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException e) {
			Crashlytics.getInstance().core.setString("myVariable", diagSelect);
			Crashlytics.getInstance().core.logException(e);
			final AlertDialog errDialog = new AlertDialog.Builder(getActivity()).create();
			errDialog.setTitle("Attention:");
			errDialog.setCanceledOnTouchOutside(no);
			errDialog.setCancelable(no);
			errDialog.setMessage(getString(R.string.null_exception_on_userdetailed));
			errDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ExitDismissListener(this));
			errDialog.show();
			
		} finally {
			if (cr != null && !cr.isClosed())
				cr.close();
		}
	}
	
	protected void openPulseDiagList() {
		FragmentTransaction ft;
		// suppressClick cancels exactly one opening.
		if (suppressClick) {
			suppressClick = no;
			return;
		}
		MainFragment2.dialogText = pulseEdit.getText().toString();
		if (MainFragment2.dialogText != null && MainFragment2.dialogText.length() != 0) {
			MainFragment2.searchActive = MainFragment2.fieldsVisible = yes;
			// The where clause uses the placeholder "xxxx", which is replaced by each schema name.
			// The userDB copy gets further string rewrites before both go into a union query
			// ordered by "name".
			StringBuffer buffer = new StringBuffer(SearchQueryBuilder.buildPulseDiagWhere(pulseEdit.getText().toString(), settings.useCalePulseNames()));
			MainFragment2.cachedAppPath = PulseDiagRepository.buildFilteredUnionQuery(
					buffer.toString().replace("xxxx", "main"),
					buffer.toString().replace("xxxx", "userDB")
							.replace("AND userDB", "AND (userDB")
							.replace("userDB.pulsediag.req_state_board=", " AND userDB.pulsediag.req_state_board="),
					"name");
			MainFragment2.caseTitle = null;
			MainFragment2.searchSourceLabel = "Pulse Diagnosis";
			// The current title is pushed so the list can show where it came from; onResume
			// removes the first entry when a refresh is pending.
			MainFragment2.navigationStack.addFirst(titleView.getText().toString());
			SelectionStackHelper.pushSelectionArguments(256);
			// Database is closed before the fragment is replaced; this fragment's onResume reopens
			// it on return.
			closeDatabase();
			ft = getFragmentManager().beginTransaction();
			if (linearLayout)
				childFragment = new LinearPulseDiagFragment();
			else
				childFragment = new PulseDiagListFragment();
			ft.replace(R.id.base_layout, childFragment, linearLayout ? "PulseDiagLinearList" : "PulseDiagList");
			// Adding to the back stack lets Back return to this record.
			ft.addToBackStack(null);
			ft.commit();
		} else {
			MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "There are no %s to view!", "Pulses"))
					.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}
	
	protected void openPointsList() {
		FragmentTransaction ft;
		if (suppressClick) {
			suppressClick = false;
			return;
		}
		MainFragment2.pointsText = pointsEdit.getText().toString();
		if (MainFragment2.pointsText != null && MainFragment2.pointsText.length() != 0) {
			MainFragment2.pointsQueryOk = MainFragment2.searchActive = true;
			StringBuffer buffer = new StringBuffer(SearchQueryBuilder.buildPointsLocationWhere(pointsEdit.getText().toString()));
			// The points query is built while the database is still open, because buildPointsQuery
			// receives it and settings. The userDB clause gets "(" after WHERE and ")" appended so
			// the parentheses balance.
			MainFragment2.pointsQuery = PointQueries.buildPointsQuery(
					buffer.toString().replace("xxxx", "main"),
					buffer.toString().replace("xxxx", "userDB")
							.replace("WHERE userDB", "WHERE (userDB") + ")",
					database, settings);
			MainFragment2.diseaseName = null;
			MainFragment2.searchSourceLabel = "Points";
			MainFragment2.navigationStack.addFirst(titleView.getText().toString());
			MainFragment2.pointsFlag = true;
			SelectionStackHelper.pushSelectionArguments(128);
			closeDatabase();
			ft = getFragmentManager().beginTransaction();
			if (linearLayout)
				childFragment = new LinearPointsFragment();
			else
				childFragment = new PointsListFragment();
			ft.replace(R.id.base_layout, childFragment, linearLayout ? "PointsLinearList" : "PointsList");
			ft.addToBackStack(null);
			ft.commit();
		} else {
			MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "There are no %s to view!", "Points"))
					.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}
	
	protected void openFormulasList() {
		FragmentTransaction ft;
		if (suppressClick) {
			suppressClick = no;
			return;
		}
		int languageMode = settings.getLanguageMode();
		// Language modes 0 and 1 list formulas by pinyin; any other mode uses english.
		String languageState = languageMode == 0 || languageMode == 1 ? "pinyin" : "english";
		MainFragment2.compareTitle = formulaEdit.getText().toString();
		if (MainFragment2.compareTitle != null && MainFragment2.compareTitle.length() != 0) {
			MainFragment2.searchActive = MainFragment2.compareMode = yes;
			// List offset is reset so the formula list starts at its top.
			MainFragment2.listOffset = 0;
			StringBuffer buffer = new StringBuffer(SearchQueryBuilder.buildFormulaAndWhere(formulaEdit.getText().toString()));
			MainFragment2.formulaSource = FormulaQueries.buildUnionListQuery(
					buffer.toString().replace("xxxx", "main"),
					buffer.toString().replace("xxxx", "userDB")
							.replace("AND userDB", "AND (userDB") + ")",
					languageState);
			MainFragment2.formulaName = null;
			MainFragment2.searchSourceLabel = "Formulas";
			MainFragment2.navigationStack.addFirst(titleView.getText().toString());
			SelectionStackHelper.pushSelectionArguments(8);
			closeDatabase();
			ft = getFragmentManager().beginTransaction();
			if (linearLayout)
				childFragment = new FormulasLinearFragment();
			else
				childFragment = new FormulasListFragment();
			ft.replace(R.id.base_layout, childFragment, linearLayout ? "FormulasLinearList" : "FormulasList");
			ft.addToBackStack(null);
			ft.commit();
		} else {
			MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "There are no %s to view!", "Formulas"))
					.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}
	
	/**
	 * In normal mode, navigate moves selectedSection within herbIds and updates the buttons.
	 * Example with 5 ids: Next from 3 moves to 4, which is the last index, so down and forward are
	 * disabled. Next from 4 does nothing because 5 < 5 fails. Start and End always trigger a load;
	 * Previous and Next trigger only when they move.
	 */
	private void navigate(int option) {
		int size;
		int recId;
		boolean trigger = no;
		
		switch (option) {
			case 0: // goto start
				if (pagedMode)
					pageOffset -= 2;
				else {
					MainFragment2.selectedSection = 0;
					if (!hideEndButtons)
						setButtonState(rewindButton, trigger);
					setButtonState(arrowUpButton, no);
					setButtonState(arrowDownButton, yes);
					if (!hideEndButtons)
						setButtonState(forwardButton, yes);
				}
				trigger = yes;
				break;
			case 1: // goto prev
				if (pagedMode) {
					stepOffset -= 2;
					trigger = yes;
				} else if (MainFragment2.selectedSection - 1 >= 0) {
					if (MainFragment2.selectedSection - 1 == 0) {
						if (!hideEndButtons)
							setButtonState(rewindButton, no);
						setButtonState(arrowUpButton, no);
					}
					// Leaving the last index re-enables down and forward if they were disabled.
					if (arrowDownButton.isEnabled() == no) {
						setButtonState(arrowDownButton, yes);
						if (!hideEndButtons)
							setButtonState(forwardButton, yes);
					}
					MainFragment2.selectedSection--;
					trigger = yes;
				}
				break;
			case 2: // goto next
				if (pagedMode) {
					stepOffset += 2;
					trigger = yes;
				} else {
					size = MainFragment2.herbIds.size();
					if (MainFragment2.selectedSection + 1 < size) {
						if (MainFragment2.selectedSection + 1 == size - 1) {
							setButtonState(arrowDownButton, no);
							if (!hideEndButtons)
								setButtonState(forwardButton, no);
						}
						// Leaving index 0 re-enables rewind and up if they were disabled.
						if (arrowUpButton.isEnabled() == no) {
							if (!hideEndButtons)
								setButtonState(rewindButton, yes);
							setButtonState(arrowUpButton, yes);
						}
						MainFragment2.selectedSection++;
						trigger = yes;
					}
				}
				break;
			case 3: // goto end
				if (pagedMode)
					pageOffset += 2;
				else {
					MainFragment2.selectedSection = MainFragment2.herbIds.size() - 1;
					if (!hideEndButtons)
						setButtonState(rewindButton, yes);
					setButtonState(arrowUpButton, yes);
					setButtonState(arrowDownButton, no);
					if (!hideEndButtons)
						setButtonState(forwardButton, no);
				}
				trigger = yes;
				break;
		}
		
		if (trigger) {
			boolean proceed = yes;
			// Example: an empty herbIds with End sets selectedSection to -1. The failure is then
			// reported, a dialog is shown, and nothing loads.
			if (MainFragment2.herbIds == null || MainFragment2.selectedSection < 0 ||
					MainFragment2.selectedSection >= MainFragment2.herbIds.size()) {
				String errData = String.format(Locale.getDefault(), "diagnosisArray.size = %d, diagnosisCurrIdx = %d, selection = %s, whereClause = %s",
						MainFragment2.herbIds == null ? 0 : MainFragment2.herbIds.size(), MainFragment2.selectedSection, MainFragment2.pathology, MainFragment2.herbName);
				Crashlytics.getInstance().core.setString("myVariable", errData);
				Crashlytics.getInstance().core.logException(new Exception("<SE>DD:traversinActions()"));
				final AlertDialog errDialog = new AlertDialog.Builder(getActivity()).create();
				errDialog.setTitle("Attention:");
				errDialog.setCanceledOnTouchOutside(no);
				errDialog.setCancelable(no);
				errDialog.setMessage(getString(R.string.detail_traverse_exception));
				errDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoopClickListener(this));
				errDialog.show();
				proceed = no;
			}
			if (proceed) {
				recId = MainFragment2.herbIds.get(MainFragment2.selectedSection);
				// Navigation always addresses the main table by id. The fragment is persisted, the
				// record is reloaded without rebuilding the buttons, the top selection arguments
				// are updated, and the scroll to the top is posted after layout.
				MainFragment2.pathology = "main.zangfupathology._id=" + Integer.toString(recId);
				MainFragment2.recordId = recId;
				refreshDisplay(no);
				SharedPreferences.Editor editPrefs =
						this.getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
				editPrefs.putString("sidiag8", MainFragment2.pathology);
				editPrefs.apply();
				SelectionStackHelper.updateTopSelectionArguments(4);
				scrollView.post(new ScrollTopDelayRunnable(this));
				getActivity().invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * A disabled button is also made invisible and an enabled one visible. That is why callers
	 * skip the end buttons when the hideEndButtons setting is on.
	 */
	private void setButtonState(ImageButton button, boolean enable) {
		if (enable) {
			button.setEnabled(yes);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setEnabled(no);
			button.setVisibility(View.INVISIBLE);
		}
	}
	
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent intent) {
		// Request 1350 returning 2 is passed on to the activity, which then finishes.
		if (reqCode == 1350) {
			if (resultCode == 2) {
				getActivity().setResult(2);
				getActivity().finish();
			}
		}
	}
	
	
	/**
	 * The shared DatabaseManager does the close. After a normal close the database field keeps its
	 * reference until openDatabase reassigns it; an unexpected exception sets it to null.
	 */
	private void closeDatabase() {
		try {
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (Exception ae) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	private void openDatabase() {
		try {
			// A fresh AppSettings is attached on each open. If the open fails, the message is
			// shown and the previous database and settings values remain.
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			settings = new AppSettings();
			settings.attachDatabase(database);
		} catch (SQLException e) {
			MessageDialog.newInstance("Attention",
					"Please restart TCM Clinic Aid. The database was not able to reopen.")
					.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}
	
	private void setupListeners() {
		// Called from each onResume, it replaces the earlier gesture detector and touch listener
		// on the title.
		gestureDetector = new GestureDetector(getActivity(), new ActivityFlingListener(this));
		touchListener = new ActivityTouchListener(this);
		titleView.setOnClickListener(this);
		titleView.setOnTouchListener(touchListener);
	}
	
	private void markPendingRefresh() {
		// onResume consumes this flag. Popping the code-4 selection arguments undoes the push made
		// for this screen.
		MainFragment2.pendingRefresh = yes;
		SelectionStackHelper.popSelectionArguments(4);
	}
	
	
	public void showSearchDialog() {
		dialogOwner = this;
		SearchDialog searchDialog = SearchDialog.newInstance("Search",
				"Enter search phrase then click on Search.");
		// commitAllowingStateLoss lets the dialog be added even after state was saved, at the cost
		// of the dialog being lost if state is restored.
		getFragmentManager().beginTransaction().
				add(searchDialog, "dialog").
				commitAllowingStateLoss();
	}
	
	public void search(String text) {
		// Empty text shows the category message. A search already running is ignored. Text that is
		// invalid after normalising shows a message and clears isSearching. Otherwise SearchTask2
		// runs, and isSearching is not cleared on that path here.
		if (text.length() > 0) {
			if (!MainFragment2.isSearching) {
				MainFragment2.isSearching = yes;
				MainFragment2.searchText = AppUtils.normalizeSearchText(text);
				if (!AppUtils.isValidSearch(MainFragment2.searchText)) {
					final AlertDialog errDialog = new AlertDialog.Builder(getActivity()).create();
					errDialog.setTitle("Attention:");
					errDialog.setCanceledOnTouchOutside(no);
					errDialog.setCancelable(no);
					errDialog.setMessage(this.getActivity().getString(R.string.search_invalid_string));
					errDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoopDismissListener(this));
					errDialog.show();
					MainFragment2.isSearching = no;
				} else {
					new SearchTask2(this, this).execute(MainFragment2.searchText);
				}
			}
		} else {
			final AlertDialog errDialog = new AlertDialog.Builder(getActivity()).create();
			errDialog.setTitle("Attention:");
			errDialog.setCanceledOnTouchOutside(no);
			errDialog.setCancelable(no);
			errDialog.setMessage(this.getActivity().getString(R.string.search_category));
			errDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoopDismissListener(this));
			errDialog.show();
		}
	}
	
}
