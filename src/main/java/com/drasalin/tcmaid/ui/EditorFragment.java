/*
 * Shows one formula, lets the user edit it, and saves the changes to userDB.formulas. In view mode
 * the fields are read-only; in edit mode they can be typed into and four spinners build new
 * ingredient lines. onResume opens the database and loads settings, then calls refreshViews.
 * refreshViews runs setupControls (option lists, herb names, navigation buttons), bindFields
 * (which fields show and how they respond), loadFormulaFields (the main row) and
 * loadUserFormulaFields (the user row on top), then numbers and colours the ingredients. State is
 * shared through static fields of MainFragment2, including the formula list, its index and the
 * where fragment of the current formula; that fragment is also kept in the "primarykeys"
 * preferences. The database is closed on pause, stop and destroy, and before any browse method
 * replaces this fragment.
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
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.drasalin.tcmaid.database.FormulaCategoryDb;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.draw.ImageGalleryFragment;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;
import com.drasalin.tcmaid.search2.FormulasLinearFragment;
import com.drasalin.tcmaid.search2.HerbLinearFragment;
import com.drasalin.tcmaid.search2.LinearPulseDiagFragment;
import com.drasalin.tcmaid.search3.FormulasListFragment;
import com.drasalin.tcmaid.search3.HerbListFragment;
import com.drasalin.tcmaid.search3.PulseDiagListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * The EditorFragment fragment displays the details of a formula and lets the user edit and save them.
 */
public class EditorFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Called when user chooses a formula ingredient part through a spinner.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Each spinner's option list keeps a prompt entry at position 0, so pos > 0 ignores the
		// prompt. This includes the setSelection(0) calls made by bindFields and applyFieldValues.
		// Picking the prompt again does not clear an earlier choice. The text goes into a
		// selected* field that applyFieldValues formats into an ingredient line, and the position
		// goes into an *Id field that onSaveInstanceState writes out.
		switch (parent.getId()) {
			case R.id.amountspinner:
				if (pos > 0) {
					// amountOptions is "Amount" followed by "1" up to AMOUNT_MAX, so position 3
					// yields "3" and amountId 3. Focus returns to the ingredients field, where the
					// finished line will be added.
					this.selectedAmount = amountOptions.get(pos);
					this.amountId = pos;
					ingredientsField.requestFocus();
				}
				break;
			case R.id.herbspinner:
				if (pos > 0) {
					// The herb spinner's adapter wraps this same shared favoriteNames list, so a
					// position indexes exactly the entry the user saw. Position 1 is the first row
					// of the herb query in setupControls.
					this.selectedHerb = MainFragment2.favoriteNames.get(pos);
					this.herbId = pos;
					ingredientsField.requestFocus();
				}
				break;
			case R.id.hierarchyspinner:
				if (pos > 0) {
					// Positions map to the prefixes built in setupControls: 1 gives ": ", 2 gives
					// "Jun: " and 5 gives "Shi: ". Every prefix ends in ": ", which
					// numberIngredients recognises as the separator.
					this.selectedHierarchy = hierarchyOptions.get(pos);
					this.hierarchyId = pos;
					ingredientsField.requestFocus();
				}
				break;
			case R.id.measurespinner:
				if (pos > 0) {
					// Position 1 gives "g" and 4 gives "%". The unit is written right after the
					// amount, so amount "9" with unit "g" becomes "(9g)".
					this.selectedMeasure = measureOptions.get(pos);
					this.measureId = pos;
					ingredientsField.requestFocus();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Register this fragment with the Event Bus
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe
	public void onEvent(NamedCount event) {
		// Only an event whose count is zero has any effect. The lock flag is copied again from
		// fieldsPartial, the options menu is rebuilt so the matching Edit variant is inflated, and
		// the views reload with queries.
		if (event.getCount() == 0) {
			editLocked = MainFragment2.fieldsPartial;
			getActivity().invalidateOptionsMenu();
			refreshViews(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		super.onCreateView(inflater, parent, savedInstanceState);
		// The "sifx5" preference holds the where fragment for the current formula. navigate writes
		// it and loadFormulaFields appends it to its detail query. The empty default leaves the
		// fragment blank until navigation sets one.
		SharedPreferences resultPreferences = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
		MainFragment2.formulaName = resultPreferences.getString("sifx5", "");
		if (MainFragment2.isDataReady)
		{
			// The orientation setting applies only once data is ready. A value of 1 locks portrait
			// and 9 locks reverse portrait; any other value leaves the activity's orientation
			// unchanged.
			int uiorientation = AppUtils.getOrientationSetting(getActivity(),1);
			if (uiorientation == 1) { // Portrait Mode
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (uiorientation == 9)      {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		}
		// Only the title and the scroll view are looked up here. Every other view is fetched in
		// setupControls and bindFields, which need the database that onResume opens.
		rootView = inflater.inflate(R.layout.formulas_detailed_edit, parent, false);
		titleView = (TextView) rootView.findViewById(R.id.tce_label);
		detailScroll = (ScrollView) rootView.findViewById(R.id.svDetail);
		// Keeps the soft keyboard closed when the screen appears; onResume sets the same mode
		// again.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int configuration = config.orientation;
		}
	}

	/**
	 * stop() and reset() return the player to the idle state, the only state in which
	 * setDataSource is accepted. Load errors are only printed. audioStarted is set only once
	 * playback has started, and togglePlayback then calls start() instead of loading.
	 */
	private void playAudio(String fileName, String picturePath, int herbID) {
		// The audio file is located from two values: the pinyin name that loadFormulaFields stored
		// in audioFileName, and audioPath set by setupAudio. togglePlayback passes a null picture
		// path and herb id 0.
		String path = null;
		int oldAudioPathVersion = 0;
		Log.i("Playing: ", fileName);

		path = AppUtils.getAudioFilePath(getActivity(), fileName, picturePath, herbID, audioPath, oldAudioPathVersion);

		mediaPlayer.stop();
		mediaPlayer.reset();
		// prepare() loads synchronously on the calling thread. If any step throws, audioStarted
		// stays false, so the next togglePlayback tries to load the file again instead of
		// resuming.
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start(); // music starts play!
			audioStarted = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returning the player to idle and clearing audioStarted makes the next togglePlayback reload
	 * the file from the start rather than resume. The player must already exist. The menu is
	 * rebuilt so it matches the new state.
	 */
	final void stopAudio() {
		mediaPlayer.stop();
		mediaPlayer.reset();
		this.audioStarted = false;
		getActivity().invalidateOptionsMenu();
	}

	private void loadSettings() {
		// openDatabase is what creates userSettings, so a null value means the database must be
		// reopened before any setting can be read.
		if (userSettings == null) {
			closeDatabase();
			openDatabase();
		}
		// bindFields, colorizeIngredients, navigate and the browse methods read these copies
		// later, so loadSettings must run before refreshViews.
		useLinearLayout = userSettings.isLinearLayout();
		hideTrailingNav = userSettings.isHideTrailingNav();
		highlightCategories = userSettings.isHighlightCategories();
		colorFirst = userSettings.getColorFirst();
		colorSecond = userSettings.getColorSecond();
		colorDefault = userSettings.getColorDefault();
		colorThird = userSettings.getColorThird();
		colorFourth = userSettings.getColorFourth();
		markModified = userSettings.isMarkModified();
		textSizeSetting = userSettings.getTextSizeSetting();

		// The selection setting is a comma-separated list of field type numbers, so "0,3,7"
		// becomes {0, 3, 7}. An empty setting gives an empty array. A non-numeric entry makes
		// Integer.valueOf throw NumberFormatException.
		visibleFieldCount = FormulaQueries.getFieldIndices().length;
		String[] ids = {};
		if (userSettings.getFormulasSelection().length() > 0) {
			ids = userSettings.getFormulasSelection().split(",");
		}
		visibleFieldTypes = new int[ids.length];
		int idx = 0;
		for (String id : ids) {
			visibleFieldTypes[idx] = Integer.valueOf(id);
			idx++;
		}
		// By default every field index is shown. With a partial field selection and a zero
		// selectionCount, only the chosen types count. If there are fewer of them than the full
		// index list (say three chosen where more exist), editing is locked and the Edit item is
		// dropped or disabled.
		if (MainFragment2.fieldsPartial && MainFragment2.selectionCount == 0) {
			visibleFieldCount = visibleFieldTypes.length;
			if (visibleFieldCount != FormulaQueries.getFieldIndices().length) {
				this.editLocked = true;
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clearing first stops repeated invalidateOptionsMenu calls from stacking duplicate items.
		menu.clear();

		if (editMode) { // Save Mode
			inflater.inflate(R.menu.save_menu1, menu);
		} else { // Edit Mode
			// In view mode, the menu without an Edit item is used when the field selection is
			// partial and editing is locked.
			inflater.inflate(MainFragment2.fieldsPartial && this.editLocked ? R.menu.edit_play_menu_sans_edit1 : R.menu.edit_play_menu1, menu);
			// Without the pronunciation purchase, the play item is both disabled and hidden.
			if (MainFragment2.formulaPronPurchased == false) { // Remove "Pronounce" MenuItem
				menu.findItem(R.id.menu_play1).setEnabled(falseValue);
				menu.findItem(R.id.menu_play1).setVisible(falseValue);
			}
			// Only ids above 1000 get a Delete item, with item id 2, which onOptionsItemSelected
			// sends to confirmDelete. For these ids the play item is hidden even when
			// pronunciation was purchased. Ids of 1000 or less show it only when purchased.
			if (MainFragment2.currentFormulaId > 1000) {
				/** Defining Delete option */
				MenuItem deleteItem = menu.add(Menu.NONE, 2, Menu.NONE, "Delete");

				deleteItem.setIcon(android.R.drawable.ic_menu_delete);
				if (MainFragment2.formulaPronPurchased == true) { // Remove "Pronounce" MenuItem
					menu.findItem(R.id.menu_play1).setEnabled(falseValue);
					menu.findItem(R.id.menu_play1).setVisible(falseValue);
				}
			} else {
				if (MainFragment2.formulaPronPurchased == true) { // Reset "Pronounce" MenuItem
					menu.findItem(R.id.menu_play1).setEnabled(trueValue);
					menu.findItem(R.id.menu_play1).setVisible(trueValue);
				}
			}
		}

	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The Edit item is found by its title, ignoring case, and only the first match is changed.
		// It is disabled when the field selection is partial and editing is locked.
		for (int index = 0; index < menu.size(); index++) {
			MenuItem item = menu.getItem(index);

			String title = item.getTitle().toString();
			if (title.equalsIgnoreCase("Edit")) {
				item.setEnabled(MainFragment2.fieldsPartial && this.editLocked == true ? false : true);
				break;
			}
		}


	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		/** Switch/case to identify the menu options for furthur action on the basis of the menu item id. */
		switch (item.getItemId()) {
			// Item id 2 is the Delete item that onCreateOptionsMenu adds for ids above 1000.
			case 2: // Delete
			{
				confirmDelete();
				return true;
			}
			case android.R.id.home:
				// exiting stops a second tap from running the exit path again; it is never cleared
				// because the activity is finishing. The keyboard is hidden and the list state
				// reset (pendingRefresh set, selection arguments popped) before finish is called.
				if (!exiting) {
					exiting = true;
					InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
					resetListState();
					getActivity().finish();
				}
				return true;
			case R.id.search1: // Search
			{
				showSearchDialog();
				return true;
			}
			case R.id.jump_home1:
				goBack();
				return true;
			// Edit and Save both call toggleEditMode. The current editMode value decides whether
			// the call enters edit mode or saves.
			case R.id.menu_edit1:
				toggleEditMode();
				return true;
			case R.id.menu_save1:
				toggleEditMode();
				return true;
			case R.id.menu_play1: {
				togglePlayback();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void togglePlayback() {
		// Playback requires the permissions check to pass. The player is created lazily, but
		// setupAudio creates one only when pronunciation was purchased. Without the purchase,
		// mediaPlayer stays null and nothing happens.
		if (MainFragment2.checkPermissions(getActivity())) {
			if (mediaPlayer == null) {
				setupAudio();
			}
			if (mediaPlayer != null) {
				// Three cases are handled. A playing player pauses, a paused player that had
				// started resumes, and a player that never started loads audioFileName; a null or
				// empty name does nothing. Each change rebuilds the menu.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					getActivity().invalidateOptionsMenu();
				} else {
					if (audioStarted) {
						mediaPlayer.start();
						getActivity().invalidateOptionsMenu();
					} else {
						if (audioFileName != null && audioFileName.length() > 0) {
							playAudio(audioFileName, null, 0);
							getActivity().invalidateOptionsMenu();
						}
					}
				}
			}
		} else {
			// When permissions are missing, a modal alert says so. It cannot be dismissed by
			// touching outside it, and its OK button goes to NeutralDialogListener.
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false); // Make it a modal one.
			alertDialog.setMessage(getActivity().getString(R.string.permission_was_denied));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NeutralDialogListener(this));
			alertDialog.show();
		}
	}

	private void goBack() {
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry on the back
		// stack, not just the top one.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu is rebuilt from scratch: Copy always appears, Paste only while editing. The
		// long-pressed view's id is kept so a later Paste knows which field to fill.
		menu.clear();

		menu.setHeaderTitle("Field Data:");
		menu.add(Menu.NONE, 2, Menu.NONE, "Copy");

		this.contextViewId = v.getId();

		if (editMode) {
			ClipboardHelper utils = new ClipboardHelper();
			utils.addPasteMenuItem(menu, 3, "clipboard", getActivity());

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Copy puts lastLongClickText on the clipboard, which onLongClick captured just before
		// this menu opened, and shows a short toast.
		if (item.getTitle() == "Copy") {
			ClipboardHelper utils = new ClipboardHelper();
			utils.copyToClipboard(item, lastLongClickText, "clipboard", getActivity());
			Toast toast = Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT);
			toast.show();
			return super.onContextItemSelected(item);
		} else if (item.getTitle() == "Paste") {
			// Paste replaces the whole text of the remembered field with the clipboard text rather
			// than inserting at the cursor. It works only while editing.
			if (editMode) {
				ClipboardHelper utils = new ClipboardHelper();
				String pasteText = utils.getClipboardText(item, contextViewId, "clipboard", getActivity());
				EditText field = (EditText) rootView.findViewById(contextViewId);
				field.setText(pasteText);
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onLongClick(View v) {
		// Only EditText contents are captured. Returning false leaves the long press unconsumed,
		// so the view goes on to open the context menu registered in bindFields.
		if (v instanceof EditText) {
			this.lastLongClickText = ((EditText) v).getText().toString();
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches are never consumed here, so normal scrolling and clicking still happen.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister this fragment with the Event Bus
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// The player is stopped, reset and released before the reference is dropped, which frees
		// its native resources.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// The shared where fragment is cleared as the screen is torn down. onStop, which runs
		// earlier in the lifecycle, has already saved it to preferences when saving was allowed.
		MainFragment2.formulaName = null;
		closeDatabase();
		try
		{
			// A failure while recycling the detail view is printed and does not stop the rest of
			// the teardown.
			View view = rootView.findViewById(R.id.fdeRV);
			AppUtils.recycleView(view);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		System.gc();
	}

	@Override
	public void onStop() {
		super.onStop();
		// All steps run inside one try block. A NullPointerException, for example when notesField
		// was never bound, is logged and skips the remaining steps.
		try {
			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
			closeDatabase();
			// Unless skipSave is set, the current where fragment is written to "sifx5".
			// onCreateView and onResume read it back to reopen the same formula.
			if (MainFragment2.skipSave == false) {
				SharedPreferences resultPreferences = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsWrite = resultPreferences.edit();
				prefsWrite.putString("sifx5", MainFragment2.formulaName);
				prefsWrite.apply();
			}
		} catch (NullPointerException npe) {
			Log.e("onStop()", npe.getLocalizedMessage());
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The splash timer started here is cancelled in onResume, where timerActive shows whether
		// the app had gone to the background.
		FragmentBaseClass.startSplashTimer();
		closeDatabase();

		// Leaving the screen clears edit mode in both the local and the shared flag without
		// saving. onResume reloads the fields from the database, so unsaved edits are not kept.
		MainFragment2.editModeState = this.editMode = falseValue;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (FragmentBaseClass.timerActive) {
			Log.d("ForeBackCheck", "Returned from background");
		}
		// Cancel splash timer

		FragmentBaseClass.cancelSplashTimer();

		setHasOptionsMenu(true);

		// resetListState sets pendingRefresh. On return, the top navigation title is removed once
		// and the flag is cleared.
		if (MainFragment2.pendingRefresh == true) {
			MainFragment2.pendingRefresh = falseValue;
			if (MainFragment2.navigationStack.size() > 0) {
				MainFragment2.navigationStack.removeFirst();
			}

		}

		getActivity().setTitle(MainFragment2.peekPath());
		// The order matters: openDatabase creates userSettings, loadSettings reads it, and
		// refreshViews below runs its queries on the same database.
		openDatabase();

		loadSettings(); // Just make sure all settings are available and current
		// Shared flags that the browse methods set are reset on return. rebuildRequired and
		// fieldsVisible become false, and the cached ingredient text and chosen pulse are dropped.
		MainFragment2.rebuildRequired = falseValue;
		MainFragment2.cachedLicenseKey = null;
		MainFragment2.fieldsVisible = MainFragment2.rebuildRequired;
		MainFragment2.chosenPulse = null;

		SharedPreferences resultPreferences = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
		MainFragment2.formulaName = resultPreferences.getString("sifx5", "");
		// 8 is the code this fragment passes to SelectionStackHelper throughout, matching its
		// push, update and pop calls elsewhere.
		MainFragment2.lastRequestCode = 8;
		SelectionStackHelper.processTopSelectionArguments(8);
		titleView = (TextView) rootView.findViewById(R.id.tce_label);
		detailScroll = (ScrollView) rootView.findViewById(R.id.svDetail);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// The full refresh with queries must come first, because setupControls sets up the buttons
		// and option lists that bindFields uses. Gestures and audio are wired afterward, then the
		// scroll returns to the top.
		refreshViews(true);
		setupGestures();
		setupAudio();
		detailScroll.smoothScrollTo(0, 0);
	}

	public void onDetailsUpdated() {
	}

	public void onStatusCleared() {
	}

	public void onListChanged() {
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);

		// All keys are written inside one try block. Any exception, such as a field that is still
		// null, is logged, and the keys after the failing one are not stored.
		AppUtils.putStateFlag(savedState, 8);

		try {
			savedState.putBoolean("SIDetailInEditModeFormulas", editMode);
			// Values are read from the views, so unsaved edits are captured along with the four
			// spinner selections and their positions.
			savedState.putString("SIDetailFormulasPinyin", pinyinName);
			savedState.putString("SIDetailFormulasName", titleView.getText().toString());
			savedState.putString("SIDetailFormulasEnglish", englishField.getText().toString());
			savedState.putString("SIDetailFormulasFcategory", categoryName);
			savedState.putString("SIDetailFormulasIndications", indicationsField.getText().toString());
			savedState.putString("SIDetailFormulasTongue", tongueField.getText().toString());
			savedState.putString("SIDetailFormulasPulse", pulseField.getText().toString());
			savedState.putString("SIDetailFormulasFunctions", functionsField.getText().toString());
			savedState.putString("SIDetailFormulasIngredients", ingredientsField.getText().toString());
			savedState.putString("SIDetailFormulasHerbBreakdown", herbBreakdownField.getText().toString());
			savedState.putString("SIDetailFormulasNotes", notesField.getText().toString());
			savedState.putString("SIDetailFormulasContraIndiction", contraindicationField.getText().toString());
			savedState.putString("SIDetailFormulasModification", modificationField.getText().toString());
			savedState.putString("SIDetailFormulasDiagnosis", diagnosisField.getText().toString());
			savedState.putString("SIDetailFormulasWesternUse", westernUsageField.getText().toString());
			savedState.putString("SIDetailFormulasOrigin", referenceField.getText().toString());
			savedState.putString("SIDetailFormulasHerb", selectedHerb);
			savedState.putInt("SIDetailFormulasHerbId", herbId);
			savedState.putString("SIDetailFormulasHierarchy", selectedHierarchy);
			savedState.putInt("SIDetailFormulasHierarchyId", hierarchyId);
			savedState.putString("SIDetailFormulasAmount", selectedAmount);
			savedState.putInt("SIDetailFormulasAmountId", amountId);
			savedState.putString("SIDetailFormulasMeasure", selectedMeasure);
			savedState.putInt("SIDetailFormulasMeasureId", measureId);
			// "sifx0" keeps the list position and "sifx1" keeps the list of formula ids that
			// navigate walks through.
			savedState.putInt("sifx0", MainFragment2.formulaIndex);
			savedState.putIntegerArrayList("sifx1", MainFragment2.formulaList);
		} catch (Exception e) {
			Log.e("FD:onSaveInstanceState", e.getLocalizedMessage());

		}

	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
	}

	protected void toggleEditMode() {
		// Toggle the edit mode
		if (editMode == false) {
			// singleLineType goes to the single-line English field and multiLineType to every multi-line field.
			// Auto-capitalisation and auto-correction OR the same extra bits into both so the two
			// stay in step.
			int singleLineType = InputType.TYPE_CLASS_TEXT; // Default InputType
			int multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE; // Default InputType
			// With auto-capitalise on and auto-correct off, the multi-line type ends as CLASS_TEXT
			// | MULTI_LINE | CAP_SENTENCES, with no further bits.
			if (userSettings.isAutoCapitalizeEnabled()) {
				singleLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
				multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			}
			if (userSettings.isAutoCorrectEnabled()) {
				singleLineType = singleLineType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
				multiLineType = multiLineType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			} else if (userSettings.isAutoCapitalizeEnabled() == false) {
				// With both options off, NO_SUGGESTIONS and the VISIBLE_PASSWORD variation are
				// added, so keyboards offer no suggestions. With auto-correct on, only
				// AUTO_CORRECT is added.
				singleLineType = singleLineType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				multiLineType = multiLineType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}
			// Entering edit mode hides the navigation, favorite and image buttons and shows the
			// herb builder controls. refreshViews(false) rebinds the fields for the new mode and
			// reloads their text from the database without running setupControls again. The input
			// types are applied after that rebind so they are the last ones set.
			MainFragment2.editModeState = this.editMode = trueValue; // Edit Mode
			this.notEditing = falseValue;
			arrowUpButton.setVisibility(View.INVISIBLE);
			arrowDownButton.setVisibility(View.INVISIBLE);
			rewindButton.setVisibility(View.INVISIBLE);
			forwardButton.setVisibility(View.INVISIBLE);
			homeButton.setVisibility(View.INVISIBLE);
			imageButton.setVisibility(View.INVISIBLE);
			addHerbButton.setVisibility(View.VISIBLE);
			clearHerbButton.setVisibility(View.VISIBLE);
			amountSpinner.setVisibility(View.VISIBLE);
			measureSpinner.setVisibility(View.VISIBLE);
			hierarchySpinner.setVisibility(View.VISIBLE);
			herbSpinner.setVisibility(View.VISIBLE);
			refreshViews(false);
			TextHelper.configureFilterField(englishField, singleLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(diagnosisField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(indicationsField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(functionsField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(tongueField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(pulseField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(ingredientsField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(herbBreakdownField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(modificationField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(contraindicationField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(westernUsageField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(referenceField, multiLineType, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(notesField, multiLineType, R.layout.corners_detailed_add_edit);
			// The last field gets a Done action on the keyboard.
			notesField.setImeOptions(EditorInfo.IME_ACTION_DONE);
			getActivity().invalidateOptionsMenu();
		} else {
			// Save the formula to database
			if (saveFormula()) {
				InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
				MainFragment2.editModeState = this.editMode = falseValue; // View Mode
				this.notEditing = trueValue;
				// Navigation buttons reappear only if still enabled, because navigate disables
				// them at the ends of the list. The two trailing buttons also require
				// hideTrailingNav to be off.
				arrowUpButton.setVisibility(arrowUpButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				arrowDownButton.setVisibility(arrowDownButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				rewindButton.setVisibility(!hideTrailingNav && rewindButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				forwardButton.setVisibility(!hideTrailingNav && forwardButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				homeButton.setVisibility(View.VISIBLE);
				imageButton.setVisibility(View.VISIBLE);
				addHerbButton.setVisibility(View.GONE);
				clearHerbButton.setVisibility(View.GONE);
				amountSpinner.setVisibility(View.GONE);
				measureSpinner.setVisibility(View.GONE);
				hierarchySpinner.setVisibility(View.GONE);
				herbSpinner.setVisibility(View.GONE);
				// Read-only input types are set before the reload. bindFields also applies them,
				// because editMode is now false.
				setReadOnlyInputs();
				refreshViews(false);
				// Posting the scroll lets it run after the reloaded text has been laid out.
				detailScroll.post(new ScrollToTopDelayedRunnable(this));
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	private void setReadOnlyInputs() {
		// Read mode turns suggestions off and switches every field back to the corners_detailed
		// background used outside editing.
		int singleLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		int multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

		int layout = R.layout.corners_detailed;
		TextHelper.configureFilterField(englishField, singleLineType, layout);
		TextHelper.configureFilterField(diagnosisField, multiLineType, layout);
		TextHelper.configureFilterField(indicationsField, multiLineType, layout);
		TextHelper.configureFilterField(functionsField, multiLineType, layout);
		TextHelper.configureFilterField(tongueField, multiLineType, layout);
		TextHelper.configureFilterField(pulseField, multiLineType, layout);
		TextHelper.configureFilterField(ingredientsField, multiLineType, layout);
		TextHelper.configureFilterField(herbBreakdownField, multiLineType, layout);
		TextHelper.configureFilterField(modificationField, multiLineType, layout);
		TextHelper.configureFilterField(contraindicationField, multiLineType, layout);
		TextHelper.configureFilterField(westernUsageField, multiLineType, layout);
		TextHelper.configureFilterField(referenceField, multiLineType, layout);
		TextHelper.configureFilterField(notesField, multiLineType, layout);
	}

	/**
	 * Saves the user-entered information about a formula to the userDB.formulas table
	 *
	 */
	private boolean saveFormula() {
		boolean result = trueValue;
		boolean exists = falseValue;
		int formID;
		ContentValues initialValues = new ContentValues();

		// For a new record, formID is NEW_RECORD_ID + 1000 and no _id is put, so the insert leaves
		// the key to the table. For any other id, the user table is checked first. If the id is
		// absent, the row is inserted with that _id, giving a main formula a user copy; if
		// present, it is updated. For id 42, the first save inserts _id "42" and later saves
		// update "_id=42".
		if (MainFragment2.currentFormulaId == AppUtils.NEW_RECORD_ID.intValue()) {
			formID = MainFragment2.currentFormulaId + 1000;
		} else {
			formID = MainFragment2.currentFormulaId;
			exists = DatabaseHelper.existsById(FormulaQueries.countUserFormulasSql(), formID, database);
			if (exists == false) {
				initialValues.put("_id", Integer.toString(formID));
			}
		}

		// adds this formula to the user made database
		initialValues.put("pinyin", pinyinName);
		initialValues.put("english", englishField.getText().toString());
		// The displayed category name is mapped back to an id. The id is stored as text in
		// fcategory and kept in categoryId for the category move below.
		categoryId = FormulaQueries.lookupFormulaId(categoryName, database);
		initialValues.put("fcategory", Integer.toString(categoryId));
		initialValues.put("symptoms", indicationsField.getText().toString());
		initialValues.put("tongue", tongueField.getText().toString());
		initialValues.put("pulse", pulseField.getText().toString());
		initialValues.put("functions", functionsField.getText().toString());
		initialValues.put("ingredients", ingredientsField.getText().toString());
		initialValues.put("herb_breakdown", herbBreakdownField.getText().toString());
		initialValues.put("notes", notesField.getText().toString());
		initialValues.put("contraindication", contraindicationField.getText().toString());
		// chiefcomplaint is always written empty.
		initialValues.put("chiefcomplaint", "");
		initialValues.put("modification", modificationField.getText().toString());
		initialValues.put("diagnosis", diagnosisField.getText().toString());
		initialValues.put("western_use", westernUsageField.getText().toString());
		initialValues.put("origin", referenceField.getText().toString());
		// validateRecord returns an empty string when the values are acceptable. Any other text is
		// shown in a dialog and nothing is written.
		String error = FormulaQueries.validateRecord(userSettings.isUserEntry(), initialValues);
		if (error.length() > 0) {
			MessageDialog
					.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving.", error))
					.show(getActivity().getSupportFragmentManager(), "dialog");
			result = falseValue;
		} else {
			try {
				if (exists == false) { // Check if record exists
					// insertOrThrow raises SQLException where insert would only return -1, so the
					// catch below also sees insert failures.
					database.insertOrThrow("userDB.formulas", null, initialValues);
				} else {
					database.update("userDB.formulas", initialValues, "_id=" + Integer.toString(formID), null);
				}
			} catch (SQLException e) {
				// An SQLException is logged and result becomes false, so the caller stays in edit
				// mode. The category move below still runs.
				DatabaseHelper.logSqlException(e);
				result = falseValue;
			}
			// savedCategoryId comes from loadUserFormulaFields and stays -1 until a user category
			// above 1000 is found. The formula moves from that category to the one just resolved.
			FormulaCategoryDb.moveFormulaBetweenCategories(formID, savedCategoryId, this.categoryId, database);
		}
		return result;
	}

	/**
	 * Causes the current formula to be added or removed from the favorites list.
	 *
	 */
	final void toggleFavorite() {
		// With favorites disabled, the star button falls through to goBack below instead.
		if (this.favoritesEnabled) {
			// A favorites list needs a name in use. Without one, a dialog says no list is set and
			// nothing changes.
			String favoritesName = FavoritesDb.getInUseName(database, 2);

			if (!(favoritesName == null || favoritesName.length() == 0)) {
				String favorites = userSettings.getFavoriteIds();
				String favoriteIds = "";
				// Removal rebuilds the comma list without this id: "5,12,40" without 12 becomes
				// "5,40". Every entry must parse as an int.
				if (AppSettings.containsId(favorites, formulaId)) {
					// Remove id
					String[] formulas = favorites.split(",");
					boolean bFirst = trueValue;
					for (int i = 0; i < formulas.length; i++) {
						int ii = Integer.parseInt(formulas[i]);
						if (ii != formulaId) {
							if (bFirst) {
								bFirst = falseValue;
								favoriteIds = String.format(Locale.US, "%d", ii);
							} else {
								favoriteIds += String.format(Locale.US, ",%d", ii);
							}
						}
					}
					homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
				} else {
					// Adding appends the id: an empty list becomes "7", and "5,40" becomes
					// "5,40,7". Locale.US keeps the digits ASCII so the list parses back.
					if (favorites == null || favorites.length() <= 0) {
						favoriteIds = String.format(Locale.US, "%d", formulaId);
					} else {
						favoriteIds = String.format(Locale.US, "%s,%d", favorites, formulaId);
					}
					homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
				}
				// The new list is written through userSettings; the star image has already been
				// switched to the new state.
				userSettings.setFormulaFavorites(favoriteIds, database);
			} else {
				MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "No favorite list has been set for %s.", "Formulas"))
						.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		} else {
			goBack();
		}
	}

	final void goToFirst() {
		// The four goTo methods pass the direction codes that navigate accepts: 0 first, 1
		// previous, 2 next, 3 last.
		navigate(0);
	}

	final void goToPrevious() {
		navigate(1);
	}

	final void goToNext() {
		navigate(2);
	}

	final void goToLast() {
		navigate(3);
	}

	private void confirmDelete() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// The static dialogOwner holds this fragment while the confirmation dialog is open. The
		// dialog itself is shown in a separate, newly begun transaction.
		EditorFragment.dialogOwner = this;

		ConfirmDialog2.newInstance("Warning", "Are you sure you want to delete \"" + titleView.getText() + "\"?")
				.show(getFragmentManager().beginTransaction(), "dialog");
	}

	public void deleteFormula() {
		// The id is an int, so the statement contains only a numeric literal. Only the row in the
		// user table is removed.
		String sql = "DELETE FROM userDB.formulas WHERE _id=" + Integer.toString(MainFragment2.currentFormulaId);
		try {
			database.execSQL(sql);
			// After the delete, the list state is reset and the selection cleared, then the
			// fragment in base_layout is removed and the back stack popped. On SQLException the
			// error is only logged and the screen stays.
			resetListState();
			MainFragment2.formulaName = null;
			if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
				getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
				getFragmentManager().popBackStack();
			}

		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
	}

	private void refreshViews(boolean runQueries) {
		// With queries, setupControls first rebuilds the option lists, herb names and button
		// wiring. bindFields must run before the loaders because it looks up the views they fill.
		// User values then overwrite main ones. Numbering runs on the final ingredient text, and
		// colouring runs after it so the span offsets match that text.
		if (runQueries) {
			setupControls();
		}
		bindFields();
		loadFormulaFields();
		loadUserFormulaFields();
		numberIngredients();
		if (this.highlightCategories) {
			colorizeIngredients();
		}
		// searchText is swapped for the category name around the colour call and then restored.
		// The category field is therefore tinted blue whatever the current search is.
		String oldFilter = MainFragment2.searchText;
		if (categoryName != null && categoryName.length() > 0) {
			MainFragment2.searchText = categoryName;
			boolean active = falseValue;
			AppUtils.applyFieldColor(active, 1, categoryField.getText(), Color.BLUE);
			MainFragment2.searchText = oldFilter;
		}
		oldFilter = MainFragment2.searchText;
		// Search highlighting runs only when exactly one item is selected. The id list comes from
		// the first case that applies: a pending search (currentHerbName), a formula filter (every
		// index), a dedupe join with a stored offset and position (lastOffset), or the user's
		// saved search ids.
		if (MainFragment2.selectionCount == 1) {
			if (MainFragment2.searchPending) {
				searchFormulas(MainFragment2.currentHerbName, MainFragment2.searchText);
			} else if (MainFragment2.filterFormula) {
				String formulaIds = "";
				boolean bFirst = trueValue;
				// The loop builds "0,1,...,n-1" over the main column expressions; with three
				// expressions it gives "0,1,2".
				for (int i = 0; i < FormulaQueries.getMainColumnExpressions().length; i++) {
					if (bFirst) {
						formulaIds = String.format(Locale.getDefault(), "%d", i);
						bFirst = falseValue;
					} else {
						formulaIds = String.format(Locale.getDefault(), "%s,%d", formulaIds, i);
					}
				}
				searchFormulas(formulaIds, MainFragment2.searchText);
			} else if (MainFragment2.dedupeJoin && !MainFragment2.searchPending && MainFragment2.lastOffset != -1
					&& MainFragment2.lastPosition != -1) {
				MainFragment2.currentHerbName = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset);
				searchFormulas(MainFragment2.currentHerbName, MainFragment2.searchText);
			} else {
				searchFormulas(userSettings.getSearchIds(), MainFragment2.searchText);
			}
		}
		MainFragment2.searchText = oldFilter;
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Each id picks one field to highlight, with the active flag read from getRequiredFieldFlags
	 * at that id. The flag is read before the switch, so every id must be a valid index of that
	 * array. Ids above 14 reach the empty default. These numbers differ from the field types in
	 * bindFields: diagnosis is 3 here and 2 there.
	 */
	private void searchFormulas(String plainSearchIds, String filterText) {
		if (!(plainSearchIds == null || plainSearchIds.length() == 0)) {
			String[] formulas = plainSearchIds.split(",");
			// A dedupe join without a pending search replaces the whole list with lastOffset
			// alone. For example, lastOffset 4 highlights only the indications field.
			if (MainFragment2.dedupeJoin && !MainFragment2.searchPending) {
				formulas = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset).split(",");
			}
			for (int i = 0; i < formulas.length; i++) {
				int formulaId = Integer.parseInt(formulas[i].trim());
				boolean active = FormulaQueries.getRequiredFieldFlags()[formulaId];
				switch (formulaId) {
					case 0:
					{
						// Id 0 always tints the title. When the display language is neither 0 nor
						// 1, loadFormulaFields puts the full title into the English field, so that
						// field is tinted too.
						int language = userSettings.getDisplayLanguage();
						if (MainFragment2.hitStart != -1)
							language = MainFragment2.hitStart;

						if (language != 0 && language != 1)
						{
							AppUtils.applyField(active, formulaId, englishField.getText());
						}
						AppUtils.applyField(active, formulaId, titleView);
						break;
					}
					case 1:
					{
						AppUtils.applyField(active, formulaId, categoryField.getText());
						break;
					}
					case 2:
					{
						AppUtils.applyField(active, formulaId, englishField.getText());
						break;
					}
					case 3:
					{
						AppUtils.applyField(active, formulaId, diagnosisField.getText());
						break;
					}
					case 4:
					{
						AppUtils.applyField(active, formulaId, indicationsField.getText());
						break;
					}
					case 5:
					{
						AppUtils.applyField(active, formulaId, functionsField.getText());
						break;
					}
					case 6:
					{
						AppUtils.applyField(active, formulaId, tongueField.getText());
						break;
					}
					case 7:
					{
						AppUtils.applyField(active, formulaId, pulseField.getText());
						break;
					}
					case 8:
					{
						AppUtils.applyField(active, formulaId, ingredientsField.getText());
						break;
					}
					case 9:
					{
						AppUtils.applyField(active, formulaId, herbBreakdownField.getText());
						break;
					}
					case 10:
					{
						AppUtils.applyField(active, formulaId, modificationField.getText());
						break;
					}
					case 11:
					{
						AppUtils.applyField(active, formulaId, contraindicationField.getText());
						break;
					}
					case 12:
					{
						AppUtils.applyField(active, formulaId, westernUsageField.getText());
						break;
					}
					case 13:
					{
						AppUtils.applyField(active, formulaId, referenceField.getText());
						break;
					}
					case 14:
					{
						AppUtils.applyField(active, formulaId, notesField.getText());
						break;
					}
					default: {
					}
				}
			}
		}
	}

	private void setupControls() {
		// This default filter is replaced further down, once the settings have been read.
		String filter = " AND main.formulas.nccaom_req=1 ";
		SQLiteCursor c = null;
		SQLiteCursor categoryCursor = null;
		String sql = "";
		try {
			// The filter follows a precedence: the board requirement first, then the nccaom
			// requirement, otherwise no filter. The second query below uses the same rule.
			MainFragment2.categorySql = FormulaQueries.buildDistinctCategoriesQuery(userSettings.isBoardRequired()
					? " AND main.formulas.req_state_board=1 "
					: userSettings.isNccaomRequired() ? " AND main.formulas.nccaom_req=1 " : "");
			sql = MainFragment2.categorySql;
			categoryCursor = (SQLiteCursor) database.rawQuery(MainFragment2.categorySql, null);
			sectionTitles = new String[categoryCursor.getCount()];
			if (categoryCursor.moveToFirst()) {
				int index = 0;
				do {
					sectionTitles[index++] = TextHelper.capitalizeWords(categoryCursor.getString(1));
				} while (categoryCursor.moveToNext());
			}
			categoryCursor.close();
			// Remove duplicates, then sort
			sectionTitles = new HashSet<>(Arrays.asList(sectionTitles)).toArray(new String[0]);
			Arrays.sort(sectionTitles);
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException npe) {
			// A NullPointerException, for example from a database still null after a failed open,
			// is reported with the SQL text attached. The finally block closes the cursor on every
			// path.
			Crashlytics.getInstance().core.setString("myVariable", sql);
			Crashlytics.getInstance().core.logException(npe);
		} finally {
			if (categoryCursor != null && categoryCursor.isClosed() == false) {
				categoryCursor.close();
			}
		}

		favoritesEnabled = userSettings.isFavoritesEnabled();

		// Each navigation and action button gets its own listener object, which holds a reference
		// to this fragment.
		this.homeButton = (ImageButton) rootView.findViewById(R.id.homebutton);
		homeButton.setOnClickListener(new RefreshClickListener(this));
		this.imageButton = (ImageButton) rootView.findViewById(R.id.imagebutton);
		imageButton.setOnClickListener(new DismissClickListener(this));


		this.rewindButton = (ImageButton) rootView.findViewById(R.id.rewindtostart);
		rewindButton.setOnClickListener(new SwitchClickListener(this));


		this.arrowUpButton = (ImageButton) rootView.findViewById(R.id.arrowup);
		arrowUpButton.setOnClickListener(new ResetClickListener(this));


		this.arrowDownButton = (ImageButton) rootView.findViewById(R.id.arrowdown);
		arrowDownButton.setOnClickListener(new SaveClickListener(this));


		this.forwardButton = (ImageButton) rootView.findViewById(R.id.forwardtoend);
		forwardButton.setOnClickListener(new PlayerControlClickListener(this));

		// Trailing buttons first follow hideTrailingNav, then the ends of the list disable some
		// buttons. In a five-item list, index 0 disables up (and rewind, when trailing buttons are
		// shown) and enables down and forward. Index 4 does the reverse. A middle index leaves
		// their enabled states unchanged. A one-item list takes the first branch. These checks use
		// formulaList even in category mode.
		if (this.hideTrailingNav == true) {
			rewindButton.setVisibility(View.INVISIBLE);
			forwardButton.setVisibility(View.INVISIBLE);
		} else {
			rewindButton.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
		}
		homeButton.setVisibility(View.VISIBLE);
		imageButton.setVisibility(View.VISIBLE);
		arrowDownButton.setVisibility(View.VISIBLE);
		arrowUpButton.setVisibility(View.VISIBLE);


		if (MainFragment2.formulaIndex == 0) {
			if (this.hideTrailingNav == false) {
				setNavButtonState(rewindButton, falseValue);
			}
			setNavButtonState(arrowUpButton, falseValue);
			setNavButtonState(arrowDownButton, trueValue);
			if (this.hideTrailingNav == false) {
				setNavButtonState(forwardButton, trueValue);
			}
		} else if (MainFragment2.formulaIndex == MainFragment2.formulaList.size() - 1) {
			if (this.hideTrailingNav == false) {
				setNavButtonState(rewindButton, trueValue);
			}
			setNavButtonState(arrowUpButton, trueValue);
			setNavButtonState(arrowDownButton, falseValue);
			if (this.hideTrailingNav == false) {
				setNavButtonState(forwardButton, falseValue);
			}
		}
		if (addHerbButton != null) {
			addHerbButton = null;
		}
		// The add and clear buttons use this fragment as their listener, so their clicks arrive in
		// onClick.
		addHerbButton = (Button) rootView.findViewById(R.id.addherbbtn);
		addHerbButton.setOnClickListener(this);

		if (clearHerbButton != null) {
			clearHerbButton = null;
		}
		clearHerbButton = (Button) rootView.findViewById(R.id.clearherbbtn);
		clearHerbButton.setOnClickListener(this);

		sql = "";
		try {
			// This applies the same precedence as the first query, written the other way round.
			// The nccaom default is kept unless the board is required or nccaom is not.
			if (userSettings.isBoardRequired()) {
				filter = " AND main.formulas.req_state_board=1 ";
			} else if (userSettings.isNccaomRequired() == false) {
				filter = "";
			}
			MainFragment2.formulaFilterSql = FormulaQueries.buildDistinctCategoriesQuery(filter);
			sql = MainFragment2.formulaFilterSql;
			c = (SQLiteCursor) database.rawQuery(MainFragment2.formulaFilterSql, null);
			// sectionNames is a shared static list that is refilled here; its first entry becomes
			// defaultHerbName.
			MainFragment2.sectionNames.clear();
			if (c.moveToFirst() == true) {
				do {
					MainFragment2.sectionNames.add(c.getString(1));
				} while (c.moveToNext());
			}
			c.close();

			defaultHerbName = MainFragment2.sectionNames.get(0);
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException npe) {
			Crashlytics.getInstance().core.setString("myVariable", sql);
			Crashlytics.getInstance().core.logException(npe);
		} finally {
			if (c != null && c.isClosed() == false) {
				c.close();
			}
		}

		try {
			// Name display mode 0 or 1 uses pinyin, 2 uses English, and any other value uses
			// botanical. browseHerbs applies the same mapping.
			if (userSettings.getNameDisplayMode() != 0 && userSettings.getNameDisplayMode() != 1) {
				if (userSettings.getNameDisplayMode() == 2) {
					searchColumn = "english";
				} else {
					searchColumn = "botanical";
				}
			} else {
				searchColumn = "pinyin";
			}
			MainFragment2.herbQuery = MateriaMedicaQueries.unionHerbSql(searchColumn);
			sql = MainFragment2.herbQuery;
			c = (SQLiteCursor) database.rawQuery(MainFragment2.herbQuery, null);
			// The shared favoriteNames list is rebuilt with the prompt at index 0, then column 1
			// of each row. Spinner position n is therefore the n-th row.
			MainFragment2.favoriteNames.clear();
			MainFragment2.favoriteNames.add("Selete an Herb...");
			if ((c.moveToFirst()) == true) {
				do {
					MainFragment2.favoriteNames.add(c.getString(1));
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException npe) {
			Crashlytics.getInstance().core.setString("myVariable", sql);
			Crashlytics.getInstance().core.logException(npe);
		} finally {
			if (c != null && c.isClosed() == false) {
				c.close();
			}
		}

		// Each option list is rebuilt with its prompt first, which is the entry onItemSelected
		// skips. Amounts run from 1 to AMOUNT_MAX. Resetting the selections to "" means adding a
		// herb needs fresh picks after every refresh with queries.
		this.amountOptions.clear();
		this.amountOptions.add("Amount");
		for (int i = 1; i <= AppUtils.AMOUNT_MAX; i++) {
			this.amountOptions.add(Integer.toString(i));
		}
		this.hierarchyOptions.clear();
		this.hierarchyOptions.add("Hierarchy");
		this.hierarchyOptions.add(": ");
		this.hierarchyOptions.add("Jun: ");
		this.hierarchyOptions.add("Chen: ");
		this.hierarchyOptions.add("Zuo: ");
		this.hierarchyOptions.add("Shi: ");
		this.measureOptions.clear();
		this.measureOptions.add("Unit of Measure");
		this.measureOptions.add("g");
		this.measureOptions.add("pc");
		this.measureOptions.add("pcs");
		this.measureOptions.add("%");
		selectedHerb = "";
		selectedHierarchy = "";
		selectedAmount = "";
		selectedMeasure = "";
	}

	/**
	 * Every field and its label is first fetched and hidden. Only the types chosen through
	 * visibleFieldTypes are shown and wired afterward. addHerbButton and clearHerbButton are
	 * assigned in setupControls, so refreshViews must have run with queries at least once before
	 * this.
	 */
	private void bindFields() {
		if (categoryField != null) {
			categoryField = null;
		}
		categoryField = (EditText) rootView.findViewById(R.id.f_category);
		categoryField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_categoryLbl).setVisibility(View.GONE);
		if (englishLabel != null) {
			englishLabel = null;
		}
		englishLabel = (TextView) rootView.findViewById(R.id.f_EnglishLbl);
		englishLabel.setVisibility(View.GONE);
		if (englishField != null) {
			englishField = null;
		}
		englishField = (EditText) rootView.findViewById(R.id.f_english);
		englishField.setVisibility(View.GONE);
		if (diagnosisField != null) {
			diagnosisField = null;
		}
		diagnosisField = (EditText) rootView.findViewById(R.id.f_diagnosis);
		diagnosisField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_diagnosisLbl).setVisibility(View.GONE);
		if (indicationsField != null) {
			indicationsField = null;
		}
		indicationsField = (EditText) rootView.findViewById(R.id.f_indications);
		indicationsField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_indicationsLbl).setVisibility(View.GONE);
		if (functionsField != null) {
			functionsField = null;
		}
		functionsField = (EditText) rootView.findViewById(R.id.f_functions);
		functionsField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_functionsLbl).setVisibility(View.GONE);
		if (tongueField != null) {
			tongueField = null;
		}
		tongueField = (EditText) rootView.findViewById(R.id.f_tongue);
		tongueField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_tongueLbl).setVisibility(View.GONE);
		if (pulseField != null) {
			pulseField = null;
		}
		pulseField = (EditText) rootView.findViewById(R.id.f_pulse);
		pulseField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_pulseLbl).setVisibility(View.GONE);
		if (ingredientsField != null) {
			ingredientsField = null;
		}
		ingredientsField = (EditText) rootView.findViewById(R.id.f_ingredients);
		ingredientsField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_ingredientsLbl).setVisibility(View.GONE);
		addHerbButton.setVisibility(View.GONE);
		clearHerbButton.setVisibility(View.GONE);
		if (hierarchySpinner != null) {
			hierarchySpinner = null;
		}
		hierarchySpinner = (Spinner) rootView.findViewById(R.id.hierarchyspinner);
		hierarchySpinner.setVisibility(View.GONE);
		if (herbSpinner != null) {
			herbSpinner = null;
		}
		herbSpinner = (Spinner) rootView.findViewById(R.id.herbspinner);
		herbSpinner.setVisibility(View.GONE);
		if (amountSpinner != null) {
			amountSpinner = null;
		}
		amountSpinner = (Spinner) rootView.findViewById(R.id.amountspinner);
		amountSpinner.setVisibility(View.GONE);
		if (measureSpinner != null) {
			measureSpinner = null;
		}
		measureSpinner = (Spinner) rootView.findViewById(R.id.measurespinner);
		measureSpinner.setVisibility(View.GONE);
		if (herbBreakdownField != null) {
			herbBreakdownField = null;
		}
		herbBreakdownField = (EditText) rootView.findViewById(R.id.f_herbbreakdown);
		herbBreakdownField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_herbbreakdownLbl).setVisibility(View.GONE);
		if (modificationField != null) {
			modificationField = null;
		}
		modificationField = (EditText) rootView.findViewById(R.id.f_modification);
		modificationField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_modificationLbl).setVisibility(View.GONE);
		if (contraindicationField != null) {
			contraindicationField = null;
		}
		contraindicationField = (EditText) rootView.findViewById(R.id.f_contraindications);
		contraindicationField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_contraindicationsLbl).setVisibility(View.GONE);
		if (westernUsageField != null) {
			westernUsageField = null;
		}
		westernUsageField = (EditText) rootView.findViewById(R.id.f_westernusage);
		westernUsageField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_westernusageLbl).setVisibility(View.GONE);
		if (referenceField != null) {
			referenceField = null;
		}
		referenceField = (EditText) rootView.findViewById(R.id.f_reference);
		referenceField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_referenceLbl).setVisibility(View.GONE);
		if (notesField != null) {
			notesField = null;
		}
		notesField = (EditText) rootView.findViewById(R.id.f_notes);
		notesField.setVisibility(View.GONE);
		rootView.findViewById(R.id.f_notesLbl).setVisibility(View.GONE);
		// Each position below visibleFieldCount is turned into a field type by resolveFieldType. A
		// type with no case here is skipped.
		for (int i = 0; i < visibleFieldCount; i++) {
			switch (AppUtils.resolveFieldType(FormulaQueries.getFieldIndices(), visibleFieldTypes, i)) {
				case 0:
					categoryField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_categoryLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(categoryField);
					categoryField.setOnLongClickListener(this);
					// The category field is never typed into. In edit mode, ids above 1000 send
					// its clicks to CategoryClickListener and other ids to
					// FieldNotEditableClickListener. In view mode, clicks go to
					// OpenDetailsTapListener.
					if (editMode && MainFragment2.currentFormulaId > 1000) {
						categoryField.setFocusableInTouchMode(trueValue);
						categoryField.setFocusable(false);
						categoryField.setClickable(true);
						categoryField.setEnabled(true);
						categoryField.setOnClickListener(new CategoryClickListener(this));
					} else if (editMode) {
						categoryField.setFocusableInTouchMode(falseValue);
						categoryField.setFocusable(falseValue);
						categoryField.setEnabled(true);
						categoryField.setOnClickListener(new FieldNotEditableClickListener(this));
					} else {
						categoryField.setFocusableInTouchMode(falseValue);
						categoryField.setFocusable(falseValue);
						categoryField.setClickable(true);
						categoryField.setOnClickListener(new OpenDetailsTapListener(this));
					}
					break;
				case 1:
					englishLabel.setVisibility(View.VISIBLE);
					englishField.setVisibility(View.VISIBLE);
					registerForContextMenu(englishField);
					englishField.setOnLongClickListener(this);
					// Only ids above 1000 get a directly typable English field. For other ids,
					// clicks go to FieldNotEditableButtonListener while editing.
					if (editMode && MainFragment2.currentFormulaId > 1000) {
						englishField.setFocusableInTouchMode(trueValue);
						englishField.setFocusable(trueValue);
					} else if (editMode) {
						englishField.setFocusableInTouchMode(falseValue);
						englishField.setFocusable(falseValue);
						englishField.setEnabled(true);
						englishField.setOnClickListener(new FieldNotEditableButtonListener(this));
					} else {
						englishField.setFocusableInTouchMode(falseValue);
						englishField.setFocusable(falseValue);
						// In view mode, clicks on the English field reach onClick, which has no
						// case for this field.
						englishField.setOnClickListener(this);
					}
					break;
				case 2:
					diagnosisField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_diagnosisLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(diagnosisField);
					diagnosisField.setOnLongClickListener(this);
					// The text fields follow one pattern. Each is shown with its label, registered
					// for the context menu, has its long press captured for Copy, and is focusable
					// only while editing.
					diagnosisField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					diagnosisField.setFocusable(editMode ? trueValue : falseValue);
					break;
				case 3:
					indicationsField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_indicationsLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(indicationsField);
					indicationsField.setOnLongClickListener(this);
					indicationsField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					indicationsField.setFocusable(editMode ? trueValue : falseValue);
					break;
				case 4:
					functionsField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_functionsLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(functionsField);
					functionsField.setOnLongClickListener(this);
					functionsField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					functionsField.setFocusable(editMode ? trueValue : falseValue);
					break;
				case 5:
					tongueField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_tongueLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(tongueField);
					tongueField.setOnLongClickListener(this);
					tongueField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					tongueField.setFocusable(editMode ? trueValue : falseValue);
					break;
				case 6:
					pulseField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_pulseLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(pulseField);
					pulseField.setOnLongClickListener(this);
					pulseField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					pulseField.setFocusable(editMode ? trueValue : falseValue);
					// Clicks on the pulse field go to OpenNotesTapListener in both modes.
					pulseField.setOnClickListener(new OpenNotesTapListener(this));
					break;
				case 7: {
					ingredientsField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_ingredientsLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(ingredientsField);
					ingredientsField.setOnLongClickListener(this);
					if (highlightCategories) {
						// The dark background sets off the light grey and category colours that
						// colorizeIngredients applies.
						ingredientsField.setBackgroundColor(Color.DKGRAY);
					}
					ingredientsField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					ingredientsField.setFocusable(editMode ? trueValue : falseValue);
					// Clicks on the ingredients field go to OpenEditorTapListener in both modes.
					ingredientsField.setOnClickListener(new OpenEditorTapListener(this));
					hierarchySpinner.setVisibility(View.VISIBLE);
					hierarchySpinner.setPrompt("Herb Hierarchy");
					// Each spinner gets a new adapter on every bind and starts at its prompt. The
					// listener is set first, and onItemSelected ignores the resulting position-0
					// callback.
					hierarchySpinner.setOnItemSelectedListener(this);
					SimpleTextAdapter hierarchyAdapter = new SimpleTextAdapter<>(getActivity(), R.layout.spinner_item, spinnerHelper,
							hierarchyOptions);
					hierarchyAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					hierarchySpinner.setAdapter(hierarchyAdapter);
					hierarchySpinner.setSelection(0);
					herbSpinner.setVisibility(View.VISIBLE);
					herbSpinner.setPrompt("Herbs...");
					herbSpinner.setOnItemSelectedListener(this);
					SimpleTextAdapter herbAdapter = new SimpleTextAdapter<>(getActivity(), R.layout.spinner_item, spinnerHelper,
							MainFragment2.favoriteNames);
					herbAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					herbSpinner.setAdapter(herbAdapter);
					herbSpinner.setSelection(0);
					amountSpinner.setVisibility(View.VISIBLE);
					amountSpinner.setPrompt("Herb Amount...");
					amountSpinner.setOnItemSelectedListener(this);
					SimpleTextAdapter amountAdapter = new SimpleTextAdapter<>(getActivity(), R.layout.spinner_item, spinnerHelper,
							amountOptions);
					amountAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					amountSpinner.setAdapter(amountAdapter);
					amountSpinner.setSelection(0);
					measureSpinner.setVisibility(View.VISIBLE);
					measureSpinner.setPrompt("Unit of Measure...");
					measureSpinner.setOnItemSelectedListener(this);
					SimpleTextAdapter measureAdapter = new SimpleTextAdapter<>(getActivity(), R.layout.spinner_item, spinnerHelper,
							measureOptions);
					measureAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					measureSpinner.setAdapter(measureAdapter);
					measureSpinner.setSelection(0);
					// The herb builder controls appear only while editing, overriding the VISIBLE
					// values set just above.
					int editVisibility = editMode ? View.VISIBLE : View.GONE;
					addHerbButton.setVisibility(editVisibility);
					clearHerbButton.setVisibility(editVisibility);
					amountSpinner.setVisibility(editVisibility);
					measureSpinner.setVisibility(editVisibility);
					hierarchySpinner.setVisibility(editVisibility);
					herbSpinner.setVisibility(editVisibility);
					break;
				}
				case 8:
					herbBreakdownField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_herbbreakdownLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(herbBreakdownField);
					herbBreakdownField.setOnLongClickListener(this);
					herbBreakdownField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					herbBreakdownField.setFocusable(editMode ? trueValue : falseValue);
					break;
				case 9:
					modificationField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_modificationLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(modificationField);
					modificationField.setOnLongClickListener(this);
					modificationField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					modificationField.setFocusable(editMode ? trueValue : falseValue);
					break;
				case 10:
					contraindicationField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_contraindicationsLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(contraindicationField);
					contraindicationField.setOnLongClickListener(this);
					contraindicationField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					contraindicationField.setFocusable(editMode ? trueValue : falseValue);
					break;
				case 11:
					westernUsageField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_westernusageLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(westernUsageField);
					westernUsageField.setOnLongClickListener(this);
					westernUsageField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					westernUsageField.setFocusable(editMode ? trueValue : falseValue);
					break;
				case 12:
					referenceField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_referenceLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(referenceField);
					referenceField.setOnLongClickListener(this);
					referenceField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					referenceField.setFocusable(editMode ? trueValue : falseValue);
					break;
				case 13:
					notesField.setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.f_notesLbl).setVisibility(View.VISIBLE);
					registerForContextMenu(notesField);
					notesField.setOnLongClickListener(this);
					notesField.setFocusableInTouchMode(editMode ? trueValue : falseValue);
					notesField.setFocusable(editMode ? trueValue : falseValue);
					break;
				default:
					break;
			}
		}
		// In view mode the read-only input types and background are applied last, after every
		// field has been bound.
		if (!editMode) {
			setReadOnlyInputs();
		}
	}

	private void loadFormulaFields() {
		// hitStart, when it is not -1, overrides the display language setting.
		int language = userSettings.getDisplayLanguage();
		if (MainFragment2.hitStart != -1) {
			language = MainFragment2.hitStart;
		}
		int languageColumn = userSettings.getLanguageColumnOffset();
		// formulaName is appended as the where fragment of the detail query. navigate sets it in
		// the form "main.formulas._id=42)".
		String sql = FormulaQueries.detailQuery() + MainFragment2.formulaName;
		if (AppUtils.debugEnabled) {
			Log.d("FD:loadSysSupplData()", sql);
		}
		SQLiteCursor c = null;
		try {
			c = (SQLiteCursor) database.rawQuery(sql, null);
			int count = c.getCount();
			if (AppUtils.debugEnabled) {
				Log.d("FD:loadSysSupplData()", "query count = " + Integer.toString(count));
				Log.d("FD:loadSysSupplData()", "column count = '" + Integer.toString(c.getColumnCount()) + "' ");
			}
			// Only a result of exactly one row fills the views; zero or several rows leave the
			// previous text. Columns are read by position, so these indices must follow the select
			// list of detailQuery.
			if (c.moveToFirst() && count == 1) {
				formulaId = c.getInt(0);
				pinyinName = c.getString(1);
				// The pinyin name doubles as the audio file name that togglePlayback loads.
				audioFileName = c.getString(1);
				String title = TextHelper.capitalizeWords(c.getString(20));
				// The language column sits 21 columns past the offset, so offset 0 reads column 21
				// and offset 1 reads column 22. The title is the capitalised column 20 with that
				// text on a new line.
				languageColumn += 21;
				String fullTitle = title + "\n" + c.getString(languageColumn);
				// For languages 0 and 1, the title shows the full title and the English field
				// shows column 2. For other languages the two swap and the label reads "Pinyin".
				if (language != 0 && language != 1) {
					titleView.setText(c.getString(2));
					englishField.setText(fullTitle);
					englishLabel.setText("Pinyin");
				} else {
					titleView.setText(fullTitle);
					englishField.setText(c.getString(2));
					englishLabel.setText("English");
				}
				// This categoryName is the value that saveFormula and browseCategory later map
				// back to an id.
				categoryName = c.getString(3);
				diagnosisField.setText(c.getString(16));
				indicationsField.setText(c.getString(5));
				functionsField.setText(c.getString(8));
				tongueField.setText(c.getString(6));
				pulseField.setText(c.getString(7));
				ingredientsField.setText(c.getString(9));
				herbBreakdownField.setText(c.getString(10));
				modificationField.setText(c.getString(15));
				contraindicationField.setText(c.getString(12));
				westernUsageField.setText(c.getString(17));
				String source = c.getString(23);
				String sourceDetail = c.getString(24);
				String primarySource = c.getString(25);
				String bookTitle = c.getString(26);
				String bookAuthor = c.getString(27);
				categoryPrefix = c.getString(28);
				categoryField.setText(String.format(Locale.getDefault(), "%s\n%s", categoryPrefix, categoryName));
				// Null parts print as empty strings. With all five null, the text is ": " followed
				// by the section headings, " - " and an empty primary source.
				referenceField.setText(String.format("%s: %s\n\nTitle and Author:\n%s - %s\n\nPrimary Source: %s",
						source == null ? "" : source, sourceDetail == null ? "" : sourceDetail,
						bookTitle == null ? "" : bookTitle, bookAuthor == null ? "" : bookAuthor,
						primarySource != null ? primarySource : ""));
				notesField.setText(c.getString(11));
				// The star shows whether this formula's id is in the favorites list.
				if (favoritesEnabled) {
					if (AppSettings.containsId(userSettings.getFavoriteIds(), formulaId)) {
						homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
					} else {
						homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
					}
				}
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException npe) {
			// A NullPointerException is reported with the SQL text. A modal alert follows, and its
			// OK button goes to FinishActivityDialogListener.
			Crashlytics.getInstance().core.setString("myVariable", sql);
			Crashlytics.getInstance().core.logException(npe);
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false); // Make it a modal one.
			alertDialog.setMessage(getString(R.string.null_exception_on_detailed));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishActivityDialogListener(this));
			alertDialog.show();
		} finally {
			if (c != null && c.isClosed() == false) {
				c.close();
			}
		}
	}

	/**
	 * Overlays the user table row for the current id on the main values; without such a row the
	 * main values stay. The column layout differs from the main query: indications is column 0
	 * here and 5 there.
	 */
	private void loadUserFormulaFields() {
		boolean categoryMissing = falseValue;
		String sql = FormulaQueries.userDetailQuery() + "userDB.formulas._id="
				+ Integer.toString(MainFragment2.currentFormulaId);
		if (AppUtils.debugEnabled) {
			Log.d("FD:loadUserModData()", sql);
		}
		SQLiteCursor c = null;
		try {
			c = (SQLiteCursor) database.rawQuery(sql, null);
			int count = c.getCount();
			if (AppUtils.debugEnabled) {
				Log.d("FD:loadUserModData()", "query count = " + Integer.toString(count));
				Log.d("FD:loadUserModData()", "column count = '" + Integer.toString(c.getColumnCount()) + "' ");
			}
			if (c.moveToFirst() && count == 1) {
				// Ids above 1000 have no main row, so formulaId would keep the previous record's id.
				// The current id is used instead.
				if (MainFragment2.currentFormulaId > 1000) {
					formulaId = MainFragment2.currentFormulaId;
				}
				dataLoaded = trueValue;
				indicationsField.setText(c.getString(0));
				functionsField.setText(c.getString(1));
				tongueField.setText(c.getString(2));
				pulseField.setText(c.getString(3));
				ingredientsField.setText(c.getString(4));
				herbBreakdownField.setText(c.getString(5));
				modificationField.setText(c.getString(6));
				contraindicationField.setText(c.getString(7));
				westernUsageField.setText(c.getString(8));
				notesField.setText(c.getString(9));
				diagnosisField.setText(c.getString(11));
				englishField.setText(c.getString(12));
				referenceField.setText(c.getString(14));
				categoryName = c.getString(15);
				int userCategoryId = c.getInt(16);
				// A missing user category (0 or less) falls back to the current category when one
				// is set. categoryMissing then makes the method write it back once the cursor is
				// closed.
				if (userCategoryId <= 0 && MainFragment2.currentCategoryId != AppUtils.NO_CATEGORY_ID.intValue()) {
					userCategoryId = MainFragment2.currentCategoryId;
					categoryMissing = trueValue;
				}
				// Categories above 1000 are looked up by name in FormulaCategoryDb. A non-empty
				// name becomes savedCategoryId, the category the next save moves away from; an
				// empty name sets savedCategoryId to -1.
				if (userCategoryId > 1000) {
					String userCategoryName = FormulaCategoryDb.getCategoryName(userCategoryId, database);
					categoryField.setText(userCategoryName);
					categoryName = userCategoryName;
					if (userCategoryName.length() > 0) {
						savedCategoryId = userCategoryId;
					} else {
						savedCategoryId = -1;
					}
				}
				// The prefix comes from loadFormulaFields. Without one, the field shows only the
				// category name.
				if (this.categoryPrefix != null && this.categoryPrefix.length() > 0) {
					categoryField.setText(String.format(Locale.getDefault(), "%s\n%s", this.categoryPrefix, categoryName));
				} else {
					categoryField.setText(categoryName);
				}
				// Ids above 1000 take their title and pinyin from column 13 of the user row. For
				// other ids, when markModified is on, the title gets a single leading "*": "Title"
				// becomes "*Title", while "*Title" stays as it is.
				if (MainFragment2.currentFormulaId > 1000) {
					titleView.setText(c.getString(13));
					pinyinName = c.getString(13);
				} else if (markModified) {
					String text = (String) titleView.getText();
					// Prefix modified records with '*' once
					if (text.indexOf('*', 0) == 0) {
						titleView.setText(String.format(Locale.getDefault(), "%s", text));
					} else {
						titleView.setText(String.format(Locale.getDefault(), "*%s", text));
					}
				}
				if (favoritesEnabled) {
					if (AppSettings.containsId(userSettings.getFavoriteIds(), formulaId)) {
						homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
					} else {
						homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
					}
				}
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException npe) {
			Crashlytics.getInstance().core.setString("myVariable", sql);
			Crashlytics.getInstance().core.logException(npe);
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false); // Make it a modal one.
			alertDialog.setMessage(getString(R.string.null_exception_on_userdetailed));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishActivityListener(this));
			alertDialog.show();
		} finally {
			if (c != null && c.isClosed() == false) {
				c.close();
			}
		}
		// The category is written only after the finally block has closed the cursor.
		if (categoryMissing) {
			FormulaQueries.updateFormulaCategory(MainFragment2.currentFormulaId, MainFragment2.currentCategoryId, database);
		}
	}

	/**
	 * Moves to the first (0), previous (1), next (2) or last (3) formula of the current list.
	 */
	void navigate(int direction) {
		// In swipe mode, every code shifts an offset by 2 instead of moving the index. First and
		// last change horizontalOffset; previous and next change verticalOffset. All four still
		// mark a change, so the reload runs with the index unchanged.
		boolean changed = falseValue;
		switch (direction) {
			case 0:
				if (swipeMode) {
					horizontalOffset -= 2;
				} else {
					MainFragment2.formulaIndex = 0;
					if (!hideTrailingNav) {
						setNavButtonState(rewindButton, falseValue);
					}
					setNavButtonState(arrowUpButton, falseValue);
					setNavButtonState(arrowDownButton, trueValue);
					if (!hideTrailingNav) {
						setNavButtonState(forwardButton, trueValue);
					}
				}
				changed = trueValue;
				break;
			case 1:
				if (swipeMode) {
					verticalOffset -= 2;
					changed = trueValue;
				} else if (MainFragment2.formulaIndex - 1 >= 0) {
					if (MainFragment2.formulaIndex - 1 == 0) {
						if (!hideTrailingNav) {
							setNavButtonState(rewindButton, falseValue);
						}
						setNavButtonState(arrowUpButton, falseValue);
					}
					if (arrowDownButton.isEnabled() == falseValue) {
						setNavButtonState(arrowDownButton, trueValue);
						if (!hideTrailingNav) {
							setNavButtonState(forwardButton, trueValue);
						}
					}
					MainFragment2.formulaIndex--;
					changed = trueValue;
				}
				break;
			case 2:
				if (swipeMode) {
					verticalOffset += 2;
					changed = trueValue;
				} else {
					// Category mode walks formulaListForCat; otherwise formulaList is used. In a
					// list of 5 at index 3, next moves to 4, which equals size - 1, so down and
					// forward are disabled.
					int size = (categoryMode ? MainFragment2.formulaListForCat : MainFragment2.formulaList).size();
					if (MainFragment2.formulaIndex + 1 < size) {
						if (MainFragment2.formulaIndex + 1 == size - 1) {
							setNavButtonState(arrowDownButton, falseValue);
							if (!hideTrailingNav) {
								setNavButtonState(forwardButton, falseValue);
							}
						}
						if (arrowUpButton.isEnabled() == falseValue) {
							if (!hideTrailingNav) {
								setNavButtonState(rewindButton, trueValue);
							}
							setNavButtonState(arrowUpButton, trueValue);
						}
						MainFragment2.formulaIndex++;
						changed = trueValue;
					}
				}
				break;
			case 3:
				if (swipeMode) {
					horizontalOffset += 2;
				} else {
					// Last jumps to size - 1. An empty list gives -1, which the range check below
					// rejects.
					MainFragment2.formulaIndex = (categoryMode ? MainFragment2.formulaListForCat
							: MainFragment2.formulaList).size() - 1;
					if (!hideTrailingNav) {
						setNavButtonState(rewindButton, trueValue);
					}
					setNavButtonState(arrowUpButton, trueValue);
					setNavButtonState(arrowDownButton, falseValue);
					if (!hideTrailingNav) {
						setNavButtonState(forwardButton, falseValue);
					}
				}
				changed = trueValue;
				break;
			default:
				break;
		}
		if (changed) {
			boolean valid = trueValue;
			boolean inRange;
			// The index is checked against the active list. For a null list or an out-of-range
			// index, the traverse alert is shown and the crash report records the list size (-1
			// when null), the index, formulaName and formulaSource. The current formula then stays
			// on screen.
			if (categoryMode) {
				if (MainFragment2.formulaListForCat == null || MainFragment2.formulaIndex < 0
						|| MainFragment2.formulaIndex >= MainFragment2.formulaListForCat.size()) {
					inRange = falseValue;
				} else {
					inRange = valid;
				}
			} else if (MainFragment2.formulaList == null || MainFragment2.formulaIndex < 0
					|| MainFragment2.formulaIndex >= MainFragment2.formulaList.size()) {
				inRange = falseValue;
			} else {
				inRange = valid;
			}
			if (!inRange) {
				ArrayList<Integer> activeList = categoryMode ? MainFragment2.formulaListForCat : MainFragment2.formulaList;
				String message = String.format(Locale.getDefault(),
						"%s.size = %d, formulasCurrIdx = %d, selection = %s, whereClause = %s",
						categoryMode ? "formulasArrayForCat" : "formulasArray",
						Integer.valueOf(activeList == null ? -1 : activeList.size()),
						Integer.valueOf(MainFragment2.formulaIndex), MainFragment2.formulaName,
						MainFragment2.formulaSource);
				Crashlytics.getInstance().core.setString("myVariable", message);
				Crashlytics.getInstance().core.logException(new Exception("<SE>FD:traversinActions()"));
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Attention:");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false); // Make it a modal one.
				alertDialog.setMessage(getString(R.string.detail_traverse_exception));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CancelResultListener(this));
				alertDialog.show();
				valid = falseValue;
			}
			if (valid) {
				int newId;
				if (categoryMode) {
					newId = MainFragment2.formulaListForCat.get(MainFragment2.formulaIndex).intValue();
				} else {
					newId = MainFragment2.formulaList.get(MainFragment2.formulaIndex).intValue();
				}
				// The new id becomes the shared where fragment, so id 42 gives
				// "main.formulas._id=42)". It is saved to "sifx5" so a recreated screen reopens
				// it. The reload skips setupControls.
				MainFragment2.formulaName = "main.formulas._id=" + Integer.toString(newId) + ")";
				MainFragment2.currentFormulaId = newId;
				SharedPreferences resultPreferences = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsWrite = resultPreferences.edit();
				prefsWrite.putString("sifx5", MainFragment2.formulaName);
				prefsWrite.apply();
				SelectionStackHelper.updateTopSelectionArguments(8);
				refreshViews(false);
				detailScroll.post(new ScrollToTopDelayedRunnable(this));
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Disabled buttons become INVISIBLE, which keeps their layout space. toggleEditMode reads
	 * isEnabled to decide which buttons to show again.
	 */
	private void setNavButtonState(ImageButton button, boolean enabled) {
		if (enabled) {
			button.setEnabled(trueValue);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setEnabled(falseValue);
			button.setVisibility(View.INVISIBLE);
		}
	}

	protected void showHerbImages() {
		// skipNextAction swallows exactly one call here and in each browse method, then resets
		// itself.
		if (skipNextAction) {
			skipNextAction = falseValue;
			return;
		}
		// Each ingredient line yields the text between its first ':' and the first '(' after it,
		// so "1) Jun: Gui Zhi (9g)" gives "Gui Zhi". Lines without both marks are skipped, as are
		// herbs with no image file.
		String[] herbs = ingredientsField.getText().toString().split("\n");
		StringBuffer buffer = new StringBuffer();
		boolean bFirst = trueValue;
		for (int i = 0; i < herbs.length; i++) {
			String name = herbs[i].trim();
			int dot = name.indexOf(":");
			int paren = name.indexOf("(");
			if (dot >= 0 && paren > dot) {
				String herbName = name.substring(dot + 1, paren).trim();
				if (AppUtils.findImagePath(getActivity(), AppUtils.toImageFileName(herbName),
						getString(R.string.herbs_image_path_name)) != null) {
					String entry;
					if (bFirst) {
						entry = herbName.trim();
						bFirst = falseValue;
					} else {
						entry = "," + herbName.trim();
					}
					buffer.append(entry);
				}
			}
		}
		MainFragment2.galleryHerbs = buffer.toString().trim();
		// If at least one image exists, the title is pushed, the selection arguments are saved,
		// the database is closed and the gallery replaces this fragment. The comma list of herbs
		// is also stored in "sifx17".
		if (MainFragment2.galleryHerbs != null && MainFragment2.galleryHerbs.length() > 0) {
			closeDatabase();
			MainFragment2.navigationStack.addFirst(String.format(Locale.getDefault(), "Herbs for %s",
					this.titleView.getText().toString()));
			SelectionStackHelper.pushSelectionArguments(8);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.base_layout, new ImageGalleryFragment(), "ImageGallery");
			ft.addToBackStack(null);
			ft.commit();
			SharedPreferences resultPreferences = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsWrite = resultPreferences.edit();
			prefsWrite.putString("sifx17", MainFragment2.galleryHerbs);
			prefsWrite.apply();
		} else {
			// If no image is found, a modal alert explains that the herbs cannot be shown.
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false); // Make it a modal one.
			alertDialog.setMessage("The herb(s) in this formula cannot be displayed. There are no valid images present.");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CancelDialogListener(this));
			alertDialog.show();
		}
	}

	/**
	 * setupControls picks this column from the name display mode before building the herb query.
	 */
	private String searchColumn = "pinyin";

	/**
	 * The four selections are "" after setupControls and after each added line. In between they
	 * hold the option text picked in the spinners.
	 */
	private String selectedHerb;
	private String selectedHierarchy;
	private String selectedAmount;
	private String selectedMeasure;
	/**
	 * These are the spinner positions of the selections, written out by onSaveInstanceState.
	 */
	private int herbId = 0;
	private int hierarchyId = 0;
	private int amountId = 0;
	private int measureId = 0;

	/**
	 * Appends the herb line built from the spinner selections to the ingredients.
	 *
	 */
	private void applyFieldValues() {
		// The line is the hierarchy, the herb, then amount and unit in parentheses, so "Jun: ",
		// "Gui Zhi", "9" and "g" give "Jun: Gui Zhi (9g)". It becomes the first line or goes under
		// the existing text, and all lines are then numbered.
		String text = String.format(Locale.getDefault(), "%s%s (%s%s)", selectedHierarchy, selectedHerb, selectedAmount, selectedMeasure);
		String existingText = ingredientsField.getText().toString().trim();
		if (existingText == null || existingText.length() == 0) {
			ingredientsField.setText(text);
		} else {
			String newText = String.format(Locale.getDefault(), "%s\n%s", existingText, text);
			ingredientsField.setText(newText);
		}
		// The spinners return to their prompts and the selections are cleared, so the next line
		// needs four fresh picks.
		herbSpinner.setSelection(0);
		hierarchySpinner.setSelection(0);
		amountSpinner.setSelection(0);
		measureSpinner.setSelection(0);
		selectedHerb = "";
		selectedHierarchy = "";
		selectedAmount = "";
		selectedMeasure = "";
		numberIngredients();
	}

	private void numberIngredients() {
		String[] herbs = ingredientsField.getText().toString().trim().split("\n");
		String text = "";
		int counter = 1;
		String sep = ": ";
		for (String name : herbs) {
			name = name.trim();
			if (name.length() != 0) {
				boolean needParen = falseValue;
				// A ") " within the first three characters marks a line that already has its
				// number.
				int dot = name.indexOf(") ");
				if (dot >= 0 && dot <= 2) {
					needParen = trueValue;
				}
				boolean needColon = falseValue;
				String separator = ": ";
				dot = name.indexOf(separator);
				// A ": " before position 9 counts as the hierarchy separator. A later one, as in
				// "Gui Zhi Tang: x", does not, and the line gets ": " added.
				if (dot >= 0 && dot < 9) {
					needColon = trueValue;
				}
				if (needColon == false) {
					// A numbered line without a separator gets one after its number: "1) Gui Zhi"
					// becomes "1) : Gui Zhi".
					dot = name.indexOf(") ");
					if (dot >= 0 && dot <= 2) {
						name = name.replace(") ", ") : ");
						needColon = trueValue;
					}
				}
				if (needParen) {
					text = String.format(Locale.getDefault(), "%s%s%s\n", text, (needColon ? "" : sep), name);
				} else {
					text = String.format(Locale.getDefault(), "%s%d) %s%s\n", text, counter, (needColon ? "" : sep), name);
				}
				// The counter advances for every non-empty line, including lines that keep their
				// own number, so a new number counts all the lines above it.
				counter++;
			}
		}
		ingredientsField.setText(text);
	}

	/**
	 * Each line with a ':' followed later by a '(' yields a herb name. The value getIdByPinyin
	 * returns for the normalised name picks the colour: 0 first, 1 second, 3 third, 4 fourth, and
	 * anything else the default.
	 */
	private void colorizeIngredients() {
		int dot;
		String herbName = "";
		String[] herbs = ingredientsField.getText().toString().split("\n");
		Spannable raw = ingredientsField.getText();
		int startPos = 0;
		int endPos = 0;
		for (String name : herbs) {
			name = name.trim();
			dot = name.indexOf(":");
			int paren = name.indexOf("(");
			if (dot >= 0 && paren >= 0 && paren >= dot) {
				herbName = name.substring(dot + 1, paren).trim();
				int mode = MateriaMedicaQueries.getIdByPinyin(SearchQueryBuilder.normalizeHerbName(herbName), database);
				int herbColor = colorDefault;
				switch (mode) {
					case 0: {
						herbColor = colorFirst;
						break;
					}
					case 1: {
						herbColor = colorSecond;
						break;
					}
					case 3: {
						herbColor = colorThird;
						break;
					}
					case 4: {
						herbColor = colorFourth;
						break;
					}
				}
				// The herb's first occurrence in the whole text is used. A name that first appears
				// before the previous herb's end, such as a repeated herb, is skipped. In "1) Jun:
				// Gui Zhi (9g)" the name starts at 8, so grey covers 0–8, the herb colour 8–15,
				// and grey again runs from 15 to the end, which the next herb partly recolours.
				startPos = ingredientsField.getText().toString().indexOf(herbName);
				if (startPos >= endPos) {
					try {
						raw.setSpan(new ForegroundColorSpan(Color.LTGRAY), endPos, startPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						endPos = startPos + herbName.length();
						if (endPos >= startPos) {
							raw.setSpan(new ForegroundColorSpan(herbColor), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							raw.setSpan(new ForegroundColorSpan(Color.LTGRAY), endPos, ingredientsField.getText().toString().length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					} catch (IndexOutOfBoundsException ioobe) {
						// A span outside the text is reported together with the ingredient text,
						// and the loop goes on to the next line.
						String ingredientsText = ingredientsField.getText().toString();
						Crashlytics.getInstance().core.setString("myVariable", ingredientsText);
						Crashlytics.getInstance().core.logException(ioobe);
					}
				}
			}
		}
	}

	protected void browseCategory() {
		int categoryId;
		if (skipNextAction) {
			skipNextAction = falseValue;
		} else {
			// The category id is stored as the single entry of formulaIngredients. The flags below
			// tell the list screen it was opened from a detail screen with a category selected.
			categoryId = FormulaQueries.lookupFormulaId(categoryName, database);
			MainFragment2.formulaIngredients = new String[]{Integer.toString(categoryId)};
			MainFragment2.formulaName = null;
			MainFragment2.listOffset = 1;
			MainFragment2.categorySelected = trueValue;
			MainFragment2.fromDetail = true;
			int language = userSettings.getDisplayLanguage();
			String nameQueryStub = "";
			if (MainFragment2.hitStart != -1)
				language = MainFragment2.hitStart;

			// Language 1 orders the list by English and any other value by pinyin, with hitStart
			// overriding the setting when it is not -1.
			if (language != 1) {
				nameQueryStub += "pinyin";
			} else {
				nameQueryStub += "english";
			}
			MainFragment2.lastTitle = TextHelper.capitalizeWords(categoryName);
			MainFragment2.navigationStack.addFirst(MainFragment2.lastTitle);
			// Categories above 1000 get a query built for that user category. Others select by
			// "fcategory=?" and leave formulaSource null.
			if (categoryId > 1000) {
				MainFragment2.formulaSource = FormulaQueries.buildCategoryListQuery(nameQueryStub, database, categoryId);
				MainFragment2.userCategoryActive = true;
			} else {
				MainFragment2.formulaName = "fcategory=?";
				MainFragment2.formulaSource = null;
			}
			// This push uses its own code rather than 8. The database is closed before the list
			// fragment replaces this one.
			SelectionStackHelper.pushSelectionArguments(-2147483639);
			closeDatabase();
			getFragmentManager().beginTransaction().replace(R.id.base_layout, useLinearLayout ? new FormulasLinearFragment() : new FormulasListFragment(),
					useLinearLayout ? "FormulasLinearList" : "FormulasList")
					.addToBackStack(null).commit();
		}
	}

	protected void browseHerbs() {

		if (skipNextAction) {
			skipNextAction = falseValue;
		} else {
			String nameColumn = "";
			// hitCount, when it is not -1, overrides the name display mode. The modes map to
			// columns as in setupControls.
			int nameMode = userSettings.getNameDisplayMode();
			if (MainFragment2.hitCount != -1)
				nameMode = MainFragment2.hitCount;

			if (nameMode == 0 || nameMode == 1) {
				nameColumn = "pinyin";
			} else if (nameMode == 2) {
				nameColumn = "english";
			} else {
				nameColumn = "botanical";
			}

			// cachedLicenseKey carries the ingredient text to the herb list. Empty text shows a
			// dialog instead.
			MainFragment2.cachedLicenseKey = ingredientsField.getText().toString();
			if (!(MainFragment2.cachedLicenseKey == null || MainFragment2.cachedLicenseKey.length() == 0)) {
				boolean flag = trueValue;
				MainFragment2.hasPendingResults = flag;
				MainFragment2.listFiltered = flag;
				MainFragment2.rebuildRequired = flag;
				// The where clause built from the ingredients and the pinyin name contains "xxxx"
				// placeholders. They are replaced once with "main" and once with "userDB" to form
				// the two halves of the union.
				StringBuffer buffer = new StringBuffer(SearchQueryBuilder.buildMateriaMedicaWhere(ingredientsField.getText().toString(), this.pinyinName, database));
				MainFragment2.patientComplaint = MateriaMedicaQueries.unionOrderedQuery(
						buffer.toString().replace("xxxx", "main"),
						buffer.toString().replace("xxxx", "userDB"), nameColumn);
				MainFragment2.patientName = null;
				MainFragment2.lastTitle = "Herbs";
				MainFragment2.navigationStack.addFirst(this.titleView.getText().toString());
				SelectionStackHelper.pushSelectionArguments(32);
				closeDatabase();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.base_layout, useLinearLayout ? new HerbLinearFragment() : new HerbListFragment(),
						useLinearLayout ? "HerbLinearList" : "HerbList");
				ft.addToBackStack(null);
				ft.commit();
			} else {
				MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "There are no %s to view!", "Herb Ingredients"))
						.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		}
	}

	protected void browsePulseDiagnosis() {

		if (skipNextAction) {
			skipNextAction = falseValue;
		} else {
			// The where clause is built before the emptiness check, so it is built even for an
			// empty pulse field.
			MainFragment2.chosenPulse = pulseField.getText().toString();

			StringBuffer buffer = new StringBuffer(SearchQueryBuilder.buildPulseDiagWhere(pulseField.getText().toString(), userSettings.useCalePulseNames()));
			String mainQuery = buffer.toString().replace("xxxx", "main");
			String userQuery = buffer.toString().replace("xxxx", "userDB");
			// The user half is rewritten: "AND userDB" becomes "AND (userDB", and " AND " is
			// inserted before its req_state_board term.
			userQuery = userQuery.replace("AND userDB", "AND (userDB");
			userQuery = userQuery.replace("userDB.pulsediag.req_state_board=", " AND userDB.pulsediag.req_state_board=");
			if (!(MainFragment2.chosenPulse == null || MainFragment2.chosenPulse.length() == 0)) {
				MainFragment2.listFiltered = MainFragment2.fieldsVisible = trueValue;

				MainFragment2.lastTitle = "Pulse Diagnosis";
				MainFragment2.navigationStack.addFirst(this.titleView.getText().toString());

				// The union, ordered by "name", is kept in cachedAppPath for the pulse list, and
				// the selection is pushed with code 256.
				MainFragment2.cachedAppPath = PulseDiagRepository.buildFilteredUnionQuery(mainQuery, userQuery, "name");
				MainFragment2.caseTitle = null;
				SelectionStackHelper.pushSelectionArguments(256);
				closeDatabase();
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.base_layout, useLinearLayout ? new LinearPulseDiagFragment() : new PulseDiagListFragment(),
						useLinearLayout ? "PulseDiagLinearList" : "PulseDiagList");
				ft.addToBackStack(null);
				ft.commit();
			} else {
				MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "There are no %s to view!", "Pulses"))
						.show(getActivity().getSupportFragmentManager(), "dialog");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1350 returning result 2 is passed on as the activity's own result, and the
		// activity then finishes.
		if (requestCode == 1350) {
			if (resultCode == 2) {
				FragmentActivity activity = getActivity();
				activity.setResult(2);
				getActivity().finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.addherbbtn: {
				// All four selections must be non-empty, and the ": " hierarchy counts as a
				// choice. The alert text names only herb, amount and unit.
				if (selectedHierarchy.length() != 0 && selectedHerb.length() != 0 && selectedAmount.length() != 0 && selectedMeasure.length() != 0) {
					applyFieldValues();
				} else {
					AlertDialog alertDialog;
					alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle("Attention:");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false); // Make it a modal one.
					alertDialog.setMessage("You need to select an Herb, an Amount and a Unit of Measure.");
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SilentDialogListener(this));
					alertDialog.show();
				}
				break;
			}
			case R.id.clearherbbtn: {
				// Clear empties the whole ingredients field in one step.
				ingredientsField.setText("");
				break;
			}
			case R.id.f_ingredients: {
				if (this.editMode) {
					return;
				}
				break;
			}
			default:
			{
			}
		}
	}

	private void setupGestures() {
		// Instantiate our custom gesture detector
		gestureDetector = new GestureDetector(getActivity(), new FlingGestureListener(this));
		// Title clicks reach onClick, which has no case for the title; touches go to
		// GestureTouchListener.
		titleTouchListener = new GestureTouchListener(this);

		titleView.setOnClickListener(this);
		titleView.setOnTouchListener(titleTouchListener);
	}

	private void setupAudio() {
		// Any previous player is released first, so calling this on every resume does not pile up
		// players. audioStarted is reset so the next playback loads the file.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			audioStarted = falseValue;
		}
		// A player exists only with the pronunciation purchase. Its completion and error listeners
		// are the field objects created with this fragment.
		if (MainFragment2.formulaPronPurchased) {
			mediaPlayer = new MediaPlayer();
			audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			audioPath = getString(R.string.formulas_audio_path_name);
		} else {
			mediaPlayer = null;
		}
	}

	private void resetListState() {
		// pendingRefresh makes the next onResume drop the top navigation title, and the selection
		// arguments pushed with code 8 are popped.
		MainFragment2.pendingRefresh = trueValue;
		SelectionStackHelper.popSelectionArguments(8);
	}

	public void showSearchDialog() {
		// dialogOwner is set before the search dialog shows. commitAllowingStateLoss lets the
		// transaction run even after state was saved, where commit would throw.
		EditorFragment.dialogOwner = this;
		SearchDialogFragment searchDialog = SearchDialogFragment.newInstance("Search", "Enter search phrase then click on Search.");
		getFragmentManager().beginTransaction().add(searchDialog, "dialog").commitAllowingStateLoss();
	}

	public void performSearch(String searchText) {
		// Empty text shows the category hint. While isSearching is set, new calls are ignored. The
		// text is sanitised and validated: invalid text shows an alert and clears the flag, and
		// valid text starts SearchTask3.
		if (searchText.length() > 0) {
			if (!MainFragment2.isSearching) {
				MainFragment2.isSearching = trueValue;
				MainFragment2.searchText = AppUtils.sanitizeSearchText(searchText);
				if (!AppUtils.isValidSearchText(MainFragment2.searchText)) {
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle("Attention:");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false); // Make it a modal one.
					alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new IgnoreDialogListener(this));
					alertDialog.show();
					MainFragment2.isSearching = falseValue;
				} else {
					new SearchTask3(this, this).execute(new String[]{MainFragment2.searchText});
				}
			}
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false); // Make it a modal one.
			alertDialog.setMessage(getActivity().getString(R.string.search_category));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new KeepDialogListener(this));
			alertDialog.show();
		}
	}

	public void setCategoryName(String categoryName) {
		// The field gets only the name, without a prefix. saveFormula maps the name to an id when
		// saving.
		if (categoryName != null && categoryName.length() > 0) {
			this.categoryName = categoryName;
			categoryField.setText(categoryName);
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Formula Category Name Error!");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false); // Make it a modal one.
			alertDialog.setMessage("The Formula Category Name you selected is not found.");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissDialogListener(this));
			alertDialog.show();
		}
	}

	// Private Fields
	ArrayList<String> amountOptions = new ArrayList<String>();
	/**
	 * Like amountOptions, these lists keep their prompt at index 0; setupControls rebuilds them
	 * and the spinners in bindFields wrap them.
	 */
	ArrayList<String> hierarchyOptions = new ArrayList<String>();
	ArrayList<String> measureOptions = new ArrayList<String>();
	private Spinner amountSpinner;
	private Spinner measureSpinner;
	private Spinner hierarchySpinner;
	private Spinner herbSpinner;
	private UnusedPlaceholder spinnerHelper;
	private Button addHerbButton;
	private Button clearHerbButton;
	private TextView titleView;
	private TextView englishLabel;
	EditText categoryField;
	private EditText englishField;
	private EditText diagnosisField;
	private EditText indicationsField;
	private EditText functionsField;
	private EditText tongueField;
	private EditText pulseField;
	private EditText ingredientsField;
	private EditText herbBreakdownField;
	private EditText modificationField;
	private EditText contraindicationField;
	private EditText westernUsageField;
	private EditText referenceField;
	private EditText notesField;
	private ImageButton homeButton;
	private ImageButton imageButton;
	private ImageButton rewindButton;
	private ImageButton forwardButton;
	private ImageButton arrowUpButton;
	private ImageButton arrowDownButton;
	/**
	 * navigate shifts these by 2 per step while swipeMode is on.
	 */
	int horizontalOffset;
	int verticalOffset;
	private View rootView;
	private String categoryPrefix;
	private String pinyinName;
	private String categoryName;
	/**
	 * sectionTitles holds the sorted, unique, capitalised category names built by setupControls.
	 */
	String[] sectionTitles;
	View.OnTouchListener titleTouchListener;
	GestureDetector gestureDetector;
	String defaultHerbName;
	ScrollView detailScroll;
	/**
	 * loadUserFormulaFields also overwrites it for ids above 1000; it is the id toggleFavorite
	 * adds or removes.
	 */
	private int formulaId; // Set in loadFormulaFields()
	private SQLiteDatabase database;
	private boolean useLinearLayout;
	private int textSizeSetting;
	private boolean hideTrailingNav;
	private boolean highlightCategories;
	AppSettings userSettings;
	private int colorFirst;
	private int colorSecond;
	private int colorDefault;
	private int colorThird;
	private int colorFourth;
	/**
	 * These instance booleans replace the literals true and false throughout. falseValue is
	 * computed from trueValue when the object is built, so changing either one changes every
	 * branch that reads them.
	 */
	boolean trueValue = true;
	boolean falseValue = !trueValue;
	private int visibleFieldCount;
	private int visibleFieldTypes[];
	/**
	 * Wherever editMode changes it is copied to MainFragment2.editModeState; toggleEditMode keeps
	 * notEditing as its inverse.
	 */
	boolean editMode = falseValue;
	boolean secondaryMode = falseValue;
	boolean swipeMode = falseValue;
	boolean notEditing = trueValue;
	boolean categoryMode = falseValue;
	/**
	 * When set, the next call to showHerbImages or a browse method does nothing except clear this
	 * flag.
	 */
	boolean skipNextAction = falseValue;
	boolean favoritesEnabled = falseValue;
	boolean hideTrailingNavDefault;
	private String lastLongClickText = "";
	boolean dataLoaded = falseValue;
	private boolean markModified = falseValue;
	private AudioManager audioManager;
	private MediaPlayer mediaPlayer = null;
	private boolean audioStarted = falseValue;
	private String audioPath = null;
	private String audioFileName = null;
	private boolean exiting = false; // Exit flag used to prevent reentering onOptionsItemSelected
	/**
	 * Set by loadSettings when fewer fields than the full list are selected, and copied from
	 * fieldsPartial on a zero-count event; it picks the menu without Edit.
	 */
	private boolean editLocked = false;
	private int contextViewId;
	Fragment childFragment = null;
	/**
	 * -1 means no user category has been found; loadUserFormulaFields and saveFormula set these
	 * two values.
	 */
	int savedCategoryId = -1;
	int categoryId = -1;
	private MediaPlayer.OnCompletionListener completionListener = new MediaCompletionListener(this);
	private MediaPlayer.OnErrorListener errorListener = new MediaErrorListener(this);

	/**
	 * This static field holds the fragment that showed the confirm or search dialog. confirmDelete
	 * and showSearchDialog set it.
	 */
	static EditorFragment dialogOwner;

	private void closeDatabase() {
		try {
			// Closes through the shared DatabaseManager. Only a non-SQL exception clears the
			// database reference; an SQLException is logged and the reference stays. Garbage
			// collection is then requested.
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (Exception e) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	private void openDatabase() {
		try {
			// Each open also creates a new AppSettings attached to the new connection, so settings
			// read afterwards come from it. On SQLException a dialog asks for a restart, and the
			// previous database and settings references stay as they were.
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			userSettings = new AppSettings();
			userSettings.attachDatabase(database);
		} catch (SQLException e) {
			MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").show(
					getActivity().getSupportFragmentManager(), "dialog");
		}
	}
}
