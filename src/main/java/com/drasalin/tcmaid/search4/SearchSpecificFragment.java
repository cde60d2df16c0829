/*
 * Builds a field-specific search screen: the user picks one of twelve category buttons, which
 * fills a spinner with that category's column labels, then attaches keywords to chosen fields
 * before running a search. Category and field choices live in static fields. The pending keywords,
 * their field indexes and the spinner captions live in parallel lists on MainFragment2, which
 * addSearchTerm, removeSearchTerm and submitSearch keep in step. performSearch records the chosen
 * category and field on MainFragment2 and starts a SearchTask, and onResume reads those records
 * back to rebuild the spinner and re-click the matching button. The database handle is opened in
 * onCreateView and onResume and closed in onPause and onDestroy.
 */
package com.drasalin.tcmaid.search4;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.SixChannelsQueries;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;
import com.drasalin.tcmaid.subclass.ClearableEditText;
import com.drasalin.tcmaid.subclass.ExclusiveCheckListener;
import com.drasalin.tcmaid.subclass.SegmentedGroup;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Receives spinner selections itself; its RadioGroup callback is empty, and search-mode changes go
 * to a separate SearchModeChangeListener.
 */
public class SearchSpecificFragment extends Fragment implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Inflated layout that every view lookup goes through, so it must be set before initButtons
	 * runs.
	 */
	View rootView;

	/**
	 * Category code of the last clicked button: 0 to 6 or 8 to 12, with 7 never assigned here, and
	 * -1 before any choice. Because it is static it outlives the fragment, which lets onResume
	 * re-click the same button.
	 */
	public static int selectedCategory = -1;
	/**
	 * Position in the field spinner, or -1; set to 0 on a category change and kept in step by
	 * onItemSelected.
	 */
	public static int selectedFieldIndex = -1;

	Fragment detailFragment = null;

	/**
	 * Column labels of the current category; addSearchTerm and removeSearchTerm index it with
	 * selectedFieldIndex to build and restore captions.
	 */
	String[] displayArray = null;

	ClearableEditText searchEditText;

	private SegmentedGroup searchModeGroup;
	Spinner fieldSpinner;
	/**
	 * Formatter handed to each spinner adapter built in this class.
	 */
	private UnusedPlaceholder itemFormatter;

	/**
	 * Category shown before the latest click; comparing it with selectedCategory tells
	 * onCategoryButtonClick whether to reset the spinner and the shared lists.
	 */
	public static int previousCategory = -1;

	Button earButton;
	Button diagButton;
	Button foodButton;
	Button formulasButton;
	Button herbButton;
	Button pointsButton;
	Button pulseButton;
	Button sixStagesButton;
	Button tongueButton;
	Button tungButton;
	Button txProtButton;
	Button wristAnkleButton;

    /**
     * One listener shared by all twelve category buttons; it is created in onCreateView before
     * initButtons attaches it.
     */
    ExclusiveCheckListener categoryClickListener;

    /**
     * Static reference to the whole-words box; it is checked at creation when
     * MainFragment2.wholeWordsChecked is set.
     */
    public static CheckBox wholeWordsCheckBox;

	/**
	 * Rises on each call that stores a term in addSearchTerm, replacements included, and drops by
	 * one per removal; reset to 0 when a new category reloads the lists.
	 */
	public static int editCount = 0;

	Button addSearchButton;
	Button removeSearchButton;
	Button searchButton;

	boolean trueFlag = true;
	/**
	 * Always false, since it negates trueFlag, which is never reassigned here.
	 */
	boolean falseFlag = !trueFlag;

	private boolean initialized = false;

	/**
	 * Settings read from the open database; recreated on every openDatabase call and consulted for
	 * the keyboard's input type.
	 */
	private AppSettings searchOptions;

	/**
	 * Handle returned by DatabaseManager; set to null when closing fails with a non-SQL exception.
	 */
	private SQLiteDatabase database;

	public SearchSpecificFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must run first because it creates searchOptions, which the input-type setup below reads.
		openDatabase();
		// Any failure while building the view is logged and turned into a blocking dialog instead
		// of propagating.
		try {
			Paint p = new Paint();
			p.setAntiAlias(true);

			rootView = inflater.inflate(R.layout.searchspecific_new, container,
					false);

            // Created before initButtons, which attaches this listener to every category button.
            categoryClickListener = new SearchClickListener(this);

			/* Change the text size based on screen dimensions and density */
			initButtons();
			// Highlights the button for a selectedCategory kept from an earlier instance, since
			// that field is static.
			updateButtonStates();
			MainFragment2.lastPosition2 = 3;
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Extra 15-pixel padding applies only to screens below density 1 whose
			// MainFragment2.screenWidth is under 320.
			if (metrics.density < 1 && MainFragment2.screenWidth < 320) {
				LinearLayout parent = (LinearLayout) rootView
						.findViewById(R.id.searchspecific);
				parent.setPadding(15, 15, 15, 15);
			}

			// Reset so the first category click in this view counts as a change, unless onResume
			// restores it first.
			previousCategory = -1;

			addSearchButton = (Button) rootView.findViewById(R.id.addSearch);
			// Add, remove and search stay disabled until onCategoryButtonClick enables them.
			addSearchButton.setEnabled(falseFlag);

			addSearchButton.setOnClickListener(new FirstButtonClickListener(this));

			removeSearchButton = (Button) rootView
					.findViewById(R.id.removeSearch);
			removeSearchButton.setEnabled(falseFlag);

			removeSearchButton
					.setOnClickListener(new SecondButtonClickListener(this));

			searchEditText = new ClearableEditText(getActivity());
			searchEditText = (ClearableEditText) rootView
					.findViewById(R.id.searchEditText);
			int inputType;
			// Builds the keyboard flags from two settings. Example: auto-capitalize on and
			// auto-correct off gives TYPE_CLASS_TEXT | CAP_SENTENCES; both off gives
			// TYPE_CLASS_TEXT | NO_SUGGESTIONS | VISIBLE_PASSWORD.
			if (searchOptions.isAutoCapitalizeEnabled()) {
				inputType = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			} else {
				inputType = InputType.TYPE_CLASS_TEXT;
			}

			if (searchOptions.isAutoCorrectEnabled()) {
				inputType = inputType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			} else if (!searchOptions.isAutoCapitalizeEnabled()) {
				inputType = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}

			searchEditText.getEditText().setInputType(inputType);

			// The keyboard's action key is routed to SearchEditorActionListener2, which gets this
			// fragment.
			searchEditText.getEditText().setOnEditorActionListener(
					new SearchEditorActionListener2(this));
			searchButton = (Button) rootView.findViewById(R.id.searchButton);
			searchButton.setEnabled(falseFlag);
			searchButton.setOnClickListener(new ThirdButtonClickListener(this));
			
			fieldSpinner = (Spinner) rootView.findViewById(R.id.fieldnames);
			// The fragment itself receives spinner selections through onItemSelected.
			fieldSpinner.setOnItemSelectedListener(this);
			searchModeGroup = (SegmentedGroup) rootView
					.findViewById(R.id.segmentedGroup);

			// The null check lets a layout without the mode selector still build.
			if (searchModeGroup != null) {
				searchModeGroup.setOnCheckedChangeListener(new SearchModeChangeListener(this));
				
				// Restores the search mode from MainFragment2.pathIndex; any value other than 1 or
				// 2 falls back to any_button.
				switch(MainFragment2.pathIndex) {
				case 1: // all_button
					searchModeGroup.check(R.id.all_button);
					break;
				case 2: // lazy_button
					searchModeGroup.check(R.id.lazy_button);
					break;
				default: // any_button
					searchModeGroup.check(R.id.any_button);
				}
			}

			wholeWordsCheckBox = (CheckBox) rootView
					.findViewById(R.id.whole_words);
			wholeWordsCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			wholeWordsCheckBox
					.setOnClickListener(new CheckboxToggleListener(this));
			// Only ever checks the box; an unset flag leaves the layout's default state.
			if (MainFragment2.wholeWordsChecked) {
				wholeWordsCheckBox.setChecked(true);
			}
			handleSearchIntent(getActivity().getIntent()); // See if we need to
															// execute a search
		} catch (Exception e) {
			// Records the message and the exception with Crashlytics before the dialog is shown.
			Crashlytics.getInstance().core.setString("myVariable",
					e.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(e);
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(getActivity()).create();

			alertDialog.setTitle("Attention:");
			// The dialog ignores outside touches and Back, so its OK button with
			// FinishActivityDialogListener is the only way to close it.
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.area_list_exception));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",

			new FinishActivityDialogListener(this));

			alertDialog.show();
		}
		return rootView;
	}

	/**
	 * Looks up each category button, attaches the shared listener and sets a 14sp text size. The
	 * food button is disabled when MainFragment2.hasCompareData is false but still gets the
	 * listener.
	 */
	private void initButtons() {

		earButton = (Button) rootView.findViewById(R.id.ear_button);
		earButton.setOnClickListener(categoryClickListener);

		diagButton = (Button) rootView.findViewById(R.id.diag_button);
		diagButton.setOnClickListener(categoryClickListener);

		foodButton = (Button) rootView.findViewById(R.id.food_button);
		if (!MainFragment2.hasCompareData)
			foodButton.setEnabled(false);
		foodButton.setOnClickListener(categoryClickListener);

		formulasButton = (Button) rootView.findViewById(R.id.formulas_button);
		formulasButton.setOnClickListener(categoryClickListener);

		herbButton = (Button) rootView.findViewById(R.id.herb_button);
		herbButton.setOnClickListener(categoryClickListener);

		pointsButton = (Button) rootView.findViewById(R.id.points_button);
		pointsButton.setOnClickListener(categoryClickListener);

		pulseButton = (Button) rootView.findViewById(R.id.pulse_diag_button);
		pulseButton.setOnClickListener(categoryClickListener);

		sixStagesButton = (Button) rootView.findViewById(R.id.sixstage_button);
		sixStagesButton.setOnClickListener(categoryClickListener);

		tongueButton = (Button) rootView.findViewById(R.id.tongue_button);
		tongueButton.setOnClickListener(categoryClickListener);

		tungButton = (Button) rootView.findViewById(R.id.tung_button);
		tungButton.setOnClickListener(categoryClickListener);

		txProtButton = (Button) rootView.findViewById(R.id.txprot_button);
		txProtButton.setOnClickListener(categoryClickListener);

		wristAnkleButton = (Button) rootView
				.findViewById(R.id.wristankle_button);
		wristAnkleButton.setOnClickListener(categoryClickListener);

		earButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		diagButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		foodButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		formulasButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		herbButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		pointsButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		pulseButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The six-stages caption is set in code, overriding the text from the layout.
		sixStagesButton.setText("Six Stages");
		sixStagesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tongueButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tungButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		txProtButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		wristAnkleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	}

	/**
	 * Both orientation branches are empty, so a rotation here only refreshes the button selection.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // Land

		}

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // Port

		}
		updateButtonStates();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves each category button's view state under its own key, plus the current label array.
		if (outState != null) {

			outState.putParcelable("auricular", earButton.onSaveInstanceState());
			outState.putParcelable("diagnosis",
					diagButton.onSaveInstanceState());
			outState.putParcelable("food", foodButton.onSaveInstanceState());
			outState.putParcelable("formulas",
					formulasButton.onSaveInstanceState());
			outState.putParcelable("herbs", herbButton.onSaveInstanceState());
			outState.putParcelable("points", pointsButton.onSaveInstanceState());
			outState.putParcelable("pulse", pulseButton.onSaveInstanceState());
			outState.putParcelable("sixstages",
					sixStagesButton.onSaveInstanceState());
			outState.putParcelable("tongue", tongueButton.onSaveInstanceState());
			outState.putParcelable("tung", tungButton.onSaveInstanceState());
			outState.putParcelable("txprot", txProtButton.onSaveInstanceState());
			outState.putParcelable("waa", wristAnkleButton.onSaveInstanceState());

			outState.putStringArray("displayArray", displayArray);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy(); // We cleanup our resources in here
		// Failures while releasing views are printed and ignored so that the database still gets
		// closed.
		try{
			View view = rootView.findViewById(R.id.RootView);
			AppUtils.releaseViews(view);
			}catch(Exception e){e.printStackTrace();}
		closeDatabase();
		// Requests garbage collection after the views and the database handle are released.
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Starts the splash timer when leaving; onResume cancels it, and there its timerActive
		// flag only drives a debug log.
		FragmentBaseClass.startSplashTimer();
		// Pairs with openDatabase in onResume, so the handle is closed whenever the fragment is
		// paused.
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
		openDatabase();
		updateButtonStates();
		MainFragment2.lastRequestCode = 4194304;

		// Rebuilds the spinner from the last search (performSearch sets lastPosition and
		// lastOffset) when captions exist. It also makes previousCategory equal selectedCategory,
		// so the re-click below keeps these captions instead of reloading plain labels.
		if (MainFragment2.lastPosition != -1 && MainFragment2.lastOffset != -1
				&& MainFragment2.matchedNames.size() > 0) {
            SimpleTextAdapter<String> ad = new SimpleTextAdapter<>(getActivity(),
					R.layout.spinner_item, itemFormatter,
                    MainFragment2.matchedNames);
			ad.setDropDownViewResource(R.layout.spinner_dropdown_item);
			fieldSpinner.setAdapter(ad);
			previousCategory = selectedCategory = MainFragment2.lastPosition;
			selectedFieldIndex = MainFragment2.lastOffset;
			fieldSpinner.setSelection(selectedFieldIndex);
			// Clearing pendingRefresh means the selection-stack reset at the end is skipped
			// whenever this restore ran.
			MainFragment2.pendingRefresh = falseFlag;
		}

		// Re-clicks the button for the stored category so onCategoryButtonClick runs again; code 7
		// matches no button and nothing is clicked.
		if (selectedCategory != -1) {
			if (selectedCategory == 0) {
				earButton.performClick();
			} else if (selectedCategory == 1) {
				diagButton.performClick();
			} else if (selectedCategory == 2) {
				foodButton.performClick();
			} else if (selectedCategory == 3) {
				formulasButton.performClick();
			} else if (selectedCategory == 4) {
				herbButton.performClick();
			} else if (selectedCategory == 5) {
				pointsButton.performClick();
			} else if (selectedCategory == 6) {
				pulseButton.performClick();
			} else if (selectedCategory == 8) {
				sixStagesButton.performClick();
			} else if (selectedCategory == 9) {
				tongueButton.performClick();
			} else if (selectedCategory == 10) {
				tungButton.performClick();
			} else if (selectedCategory == 11) {
				txProtButton.performClick();
			} else if (selectedCategory == 12) {
				wristAnkleButton.performClick();
			}
		}

		if (MainFragment2.pendingRefresh) {

			MainFragment2.pendingRefresh = falseFlag;
            SelectionStackHelper.clearSelectionArguments(4194304);
            SelectionStackHelper.pushSelectionArguments(4194304);

		}
	}

	/**
	 * Runs after the shared listener on every category click, whether from a tap or from
	 * onResume's performClick. It maps the button id to a category code and label array, resets
	 * the shared keyword lists only when the category changed, rebuilds the spinner, then enables
	 * the action buttons.
	 */
	protected void onCategoryButtonClick(View v) {
		// findViewById on a view with its own id returns that view, so each category button must
		// be a CheckBox in the layout. Forcing it checked counters the toggle a CheckBox performs
		// on click, so re-clicking the current category never unchecks it.
		CheckBox lockedButton = (CheckBox) v.findViewById(v.getId());
		lockedButton.setChecked(true);

		// An id outside these cases leaves selectedCategory and displayArray unchanged.
		switch (v.getId()) {
		case R.id.ear_button:
			selectedCategory = 0;
			displayArray = AuricularQueries.getColumnHeaders();
			break;
		case R.id.diag_button:
			selectedCategory = 1;
			displayArray = ZangfuPathologyQueries.getColumnLabels();
			break;
		case R.id.food_button:
			selectedCategory = 2;
			displayArray = NutritionQueries.getColumnLabels();
			break;
		case R.id.formulas_button:
			selectedCategory = 3;
			displayArray = FormulaQueries.getFieldLabels();
			break;
		case R.id.herb_button:
			selectedCategory = 4;
			displayArray = MateriaMedicaQueries.columnLabels();
			break;
		case R.id.points_button:
			selectedCategory = 5;
			displayArray = PointQueries.getColumnLabels();
			break;
		case R.id.pulse_diag_button:
			selectedCategory = 6;
			displayArray = PulseDiagRepository.getColumnLabels();
			break;
		case R.id.sixstage_button:
			selectedCategory = 8;
			displayArray = SixChannelsQueries.displayLabels();
			break;
		case R.id.tongue_button:
			selectedCategory = 9;
			displayArray = TongueQueries.getColumnTitles();
			break;
		case R.id.tung_button:
			selectedCategory = 10;
			displayArray = TungData.getColumnLabels();
			break;
		case R.id.txprot_button:
			selectedCategory = 11;
			displayArray = TxProtocolQueries.columnTitles();
			break;
		case R.id.wristankle_button:
			selectedCategory = 12;
			displayArray = WristAnkleQueries.columnLabels();
			break;
		}
		// Only a real change to a category with labels wipes the keyword ids, keywords and herb
		// name, zeroes editCount and seeds matchedNames with the plain labels. For example,
		// switching from points (5) to herbs (4) starts a fresh caption list.
		if (displayArray != null && displayArray.length > 0 && selectedCategory != previousCategory) {
            MainFragment2.matchedIds.clear();
			MainFragment2.currentHerbName = "";
			MainFragment2.keywords.clear();
            MainFragment2.matchedNames.clear();
			SearchSpecificFragment.editCount = 0;
			for (int i = 0; i < displayArray.length; i++) {
                MainFragment2.matchedNames.add(displayArray[i]);
			}
		}
		// A new category shows the plain labels starting at field 0. The same category shows
		// matchedNames, whose captions carry the added terms, and restores the previous field.
		if (selectedCategory != previousCategory) {
			selectedFieldIndex = 0;
            SimpleTextAdapter<String> adapter1 = new SimpleTextAdapter<>(
					getActivity(), R.layout.spinner_item, itemFormatter,
					displayArray);
			adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
			fieldSpinner.setAdapter(adapter1);
		} else {
            SimpleTextAdapter<String> adapter1 = new SimpleTextAdapter<>(
					getActivity(), R.layout.spinner_item, itemFormatter,
                    MainFragment2.matchedNames);
			adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
			fieldSpinner.setAdapter(adapter1);
			fieldSpinner.setSelection(selectedFieldIndex);
		}
		// Recorded after the comparisons above, so the next click on the same button takes the
		// same-category branch.
		previousCategory = selectedCategory;
		addSearchButton.setEnabled(trueFlag);
		removeSearchButton.setEnabled(trueFlag);
		searchButton.setEnabled(trueFlag);
		updateButtonStates();
	}

	/**
	 * Selects the one button whose code equals selectedCategory and deselects the rest, so -1 or 7
	 * leaves all of them unselected. Only the ear button is also redrawn explicitly.
	 */
	private void updateButtonStates() {
		earButton.setSelected(selectedCategory == 0 ? trueFlag : falseFlag);
		earButton.postInvalidate();
		earButton.refreshDrawableState();
		diagButton.setSelected(selectedCategory == 1 ? trueFlag : falseFlag);
		foodButton.setSelected(selectedCategory == 2 ? trueFlag : falseFlag);
		formulasButton
				.setSelected(selectedCategory == 3 ? trueFlag : falseFlag);
		herbButton.setSelected(selectedCategory == 4 ? trueFlag : falseFlag);
		pointsButton.setSelected(selectedCategory == 5 ? trueFlag : falseFlag);
		pulseButton.setSelected(selectedCategory == 6 ? trueFlag : falseFlag);
		sixStagesButton
				.setSelected(selectedCategory == 8 ? trueFlag : falseFlag);
		tongueButton.setSelected(selectedCategory == 9 ? trueFlag : falseFlag);
		tungButton.setSelected(selectedCategory == 10 ? trueFlag : falseFlag);
		txProtButton
				.setSelected(selectedCategory == 11 ? trueFlag : falseFlag);
		wristAnkleButton.setSelected(selectedCategory == 12 ? trueFlag
				: falseFlag);
	}

	/**
	 * Runs a search when the host activity was started with ACTION_SEARCH, taking the text from
	 * SearchManager.QUERY.
	 */
	private void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// We got started by the system search interface
			String searchQuery = intent.getStringExtra(SearchManager.QUERY);
			// Changing the action keeps a later view creation on the same intent from repeating
			// the search.
			intent.setAction(Intent.ACTION_VIEW);
			performSearch(searchQuery);
		}
	}

	/**
	 * Hides the keyboard, then needs both a category and a field. An empty query is accepted only
	 * when filterPoints is set, which submitSearch does once terms were added; otherwise a dialog
	 * asks for text.
	 */
	private void performSearch(String query) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		AlertDialog alertDialog;
		if (selectedCategory >= 0 && selectedFieldIndex >= 0) {
			if (query.trim().length() == 0 && !MainFragment2.filterPoints) {

				alertDialog = new AlertDialog.Builder(getActivity()).create();

				alertDialog.setTitle("Attention:");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(
						getString(R.string.searchPhraseRequirement));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new CancelDialogListener(this));

				alertDialog.show();

			} else {
				// Storing these lets onResume rebuild the spinner and re-select this category and
				// field.
				MainFragment2.lastOffset = selectedFieldIndex;
				MainFragment2.lastPosition = selectedCategory;
				MainFragment2.dedupeJoin = true;
				MainFragment2.searchText = query;

				int id = searchModeGroup.getCheckedRadioButtonId();
				View targetRb = searchModeGroup.findViewById(id);
				searchModeGroup.indexOfChild(targetRb);

                // Runs the search task on the stored text, passing this fragment for both
                // constructor arguments.
                new SearchTask(this, this).execute(MainFragment2.searchText);
			}

		} else {
			alertDialog = new AlertDialog.Builder(getActivity()).create();

			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(
					getString(R.string.specificSearchPhraseRequirement));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new NoOpClickListener(this));

			alertDialog.show();
		}
	}

	/**
	 * Empty, because mode changes go to the SearchModeChangeListener set in onCreateView.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

	}

	/**
	 * Attaches the typed text to the selected field. The text is trimmed back into the box and
	 * validated; on success the field's caption becomes the label, an HTML glyph and the term.
	 * matchedIds and keywords are parallel lists kept in ascending field order.
	 */
	protected void addSearchTerm() {
		searchEditText.getEditText().setText(searchEditText.getText().toString().trim());
		boolean isValid = AppUtils.isValidSearchText(searchEditText
				.getText().toString());

		if (!isValid) {

			String resultString = getString(R.string.search_invalid_string);

			// A comma as the first character gets its own message.
			if (searchEditText.getText().toString().indexOf(",") == 0) {
				resultString = getString(R.string.search_invalid_string_with_comma);
			}

			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(getActivity()).create();

			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(resultString);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new ConfirmDialogListener(this));

			alertDialog.show();

		} else if (searchEditText.getText() != null
				&& searchEditText.getText().length() > 0
				&& selectedFieldIndex != -1

				&& selectedCategory != -1) {
			// The caption is built from the plain label, so adding again to a field replaces the
			// old term instead of stacking it.
			String label = displayArray[selectedFieldIndex];
			// Android N and later use the two-argument fromHtml with legacy mode; older versions
			// only offer the one-argument form.
			Spanned newLabel = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N? Html.fromHtml("&#x21DB;", Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml("&#x21DB;");
			MainFragment2.matchedNames.set(selectedFieldIndex, String.format(
					Locale.getDefault(),
					"%s %s %s", label, newLabel,
					searchEditText.getText()).toString());
			// A field that already has a term gets its keyword overwritten at the same position.
			int idx = MainFragment2.matchedIds.indexOf(selectedFieldIndex);
			if (idx != -1) {
				MainFragment2.keywords.set(idx, searchEditText.getText().toString());
				editCount++;
			} else {
				if (MainFragment2.matchedIds.size() == 0) {
					MainFragment2.keywords.add(searchEditText.getText().toString());
					editCount++;
					MainFragment2.matchedIds.add(selectedFieldIndex);
				} else {
					// Find the first stored field index greater than the selected one to keep the lists sorted
					boolean isNotAtEnd = false;
					int index = 0;
					int insertAtPosition = -1;
					// Finds the first stored index larger than the new one. Example: matchedIds
					// [1, 4] with field 2 stops at 4, so both lists insert at position 1, giving
					// [1, 2, 4]; field 5 finds none and appends.
					for (int item : MainFragment2.matchedIds) {

						if (selectedFieldIndex < item) {
							isNotAtEnd = true;
							insertAtPosition = index;
							break;
						}
						index++;
					}
					if (isNotAtEnd) {
						// When editCount is zero but a keyword is present, as after submitSearch
						// stored a lone query, both lists are emptied before the insert.
						if (editCount == 0 && MainFragment2.keywords.size() > 0) {
							MainFragment2.keywords.clear();
							MainFragment2.matchedIds.clear();
						}
						MainFragment2.keywords.add(insertAtPosition, searchEditText.getText().toString());
						editCount++;
						MainFragment2.matchedIds.add(insertAtPosition, selectedFieldIndex);
					} else {
						MainFragment2.keywords.add(searchEditText.getText().toString());
						editCount++;
						MainFragment2.matchedIds.add(selectedFieldIndex);
					}
				}
			}
			// Rebuilding the adapter shows the new caption, and reselecting keeps the user on the
			// same field.
			SimpleTextAdapter<String> ad = new SimpleTextAdapter<>(getActivity(),
					R.layout.spinner_item, itemFormatter, MainFragment2.matchedNames);
			ad.setDropDownViewResource(R.layout.spinner_dropdown_item);
			fieldSpinner.setAdapter(ad);
			fieldSpinner.setSelection(selectedFieldIndex);
		}
	}

	/**
	 * Undoes addSearchTerm for the selected field by restoring its plain label and dropping its
	 * entries at the same position in both parallel lists. It needs editCount above zero, so a
	 * lone keyword stored by submitSearch with editCount zero is not removed here.
	 */
	protected void removeSearchTerm() {
		// let's remove the field
		if (MainFragment2.keywords.size() > 0
				&& MainFragment2.matchedIds.size() > 0 && selectedFieldIndex != -1
				&& selectedCategory != -1 && editCount > 0) {
			// Let's restore the old value
			MainFragment2.matchedNames.set(selectedFieldIndex, displayArray[selectedFieldIndex]);
			// Fields without a stored term skip the list and counter updates.
			int idx = MainFragment2.matchedIds.indexOf(selectedFieldIndex);
			if (idx != -1) {
				MainFragment2.matchedIds.remove(idx);

				MainFragment2.keywords.remove(idx);
				editCount--;
				SimpleTextAdapter<String> ad = new SimpleTextAdapter<>(getActivity(),
						R.layout.spinner_item, itemFormatter, MainFragment2.matchedNames);
				ad.setDropDownViewResource(R.layout.spinner_dropdown_item);
				fieldSpinner.setAdapter(ad);
				fieldSpinner.setSelection(selectedFieldIndex);
			}
		}
	}

	/**
	 * Strips double quotes, then checks the typed text only in the base case: no keywords, or a
	 * single keyword with editCount zero. Once terms were added through addSearchTerm, the box
	 * text is not validated.
	 */
	protected void submitSearch() {

		String query = searchEditText.getText().toString().trim()
				.replaceAll("\"", ""); // Filter out quotes before DB
										// search
		boolean isValid = false;
		boolean baseCase = (MainFragment2.keywords.size() == 0)
				|| (MainFragment2.keywords.size() == 1 && editCount == 0); 
		if (baseCase) {
			isValid = AppUtils.isValidSearchText(query);
		} else {
			isValid = true;
		}
		if (!isValid) {

			String resultString = getString(R.string.search_invalid_string);

			if (query.indexOf(",") == 0) {
				resultString = getString(R.string.search_invalid_string_with_comma);
			}

			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(getActivity()).create();

			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(resultString);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new NeutralDialogListener2(this));

			alertDialog.show();
		} else {

			// The base case stores the query against the current field; a lone keyword left by an
			// earlier submit is replaced by a new list.
			if (MainFragment2.keywords.size() == 0) {
				MainFragment2.keywords.add(query);
				MainFragment2.matchedIds.add(selectedFieldIndex);
			} else if (MainFragment2.keywords.size() == 1 && editCount == 0) {
				MainFragment2.keywords = new ArrayList<String>();
				MainFragment2.matchedIds.clear();
				MainFragment2.keywords.add(query);
				MainFragment2.matchedIds.add(selectedFieldIndex);
			} else if (MainFragment2.keywords.size() >= 1 && editCount >= 1) {
				MainFragment2.filterPoints = trueFlag;
			} else {
				MainFragment2.filterPoints = trueFlag;
			}

			performSearch(query);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// Selections before any category is chosen are ignored, so selectedFieldIndex stays -1 and
		// performSearch and the term methods refuse to act.
		if (selectedCategory != -1) {
			selectedFieldIndex = position;
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * SQL failures are logged through DatabaseHelper; any other failure sets the handle field to
	 * null.
	 */
	private void closeDatabase() {
		try {

			DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException s) {
			DatabaseHelper.logSqlException(s);
		} catch (Exception e) {
			database = null; // Force the DB handle to be null

		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Opens the shared database and builds a fresh AppSettings on it. If opening throws
	 * SQLException, searchOptions keeps its previous value, and after reporting to Crashlytics a
	 * blocking dialog asks for a restart.
	 */
	private void openDatabase() {
		try {
			database = DatabaseManager.getInstance(getActivity()).openDatabase(
					getActivity());
			searchOptions = new AppSettings();
			searchOptions.setDatabase(database);

		} catch (SQLException sqle) {
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(getActivity()).create();

			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog
					.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
			Crashlytics.getInstance().core.setString("myVariable",
					sqle.getLocalizedMessage());
			Crashlytics.getInstance().core.setString("reason",
					"Unable to open database");
			Crashlytics.getInstance().core.logException(sqle);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new DismissDialogListener(this));
			alertDialog.show();

		}
	}
}
