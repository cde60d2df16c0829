/*
 * Shows the top-level materia medica menu, a list of herb, formula and, when comparison data
 * exists, food sections, each with a row count queried from the database, and opens the matching
 * list screen when a row is tapped. onCreateView opens the database and loads settings; onResume
 * reopens it and populateList rebuilds the rows, using the herb and formula filters from settings.
 * onItemClick maps the tapped label to a show method. Each show method writes static fields of
 * MainFragment2, pushes a title onto its navigationStack, closes the database and swaps the
 * fragment in base_layout. settings must be loaded before populateList or any show method runs,
 * because both read it.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaCategoryDb;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.HerbCategoryDao;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.database.PropertyValue;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.BigDisplayFragment;
import com.drasalin.tcmaid.misc.ItemAdapter;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.CategoryFragment;
import com.drasalin.tcmaid.search2.FormulasLinearFragment;
import com.drasalin.tcmaid.search2.HerbCategoryLinearFragment;
import com.drasalin.tcmaid.search2.HerbLinearFragment;
import com.drasalin.tcmaid.search2.NutritionCategoryFragment;
import com.drasalin.tcmaid.search2.LinearTcmNutritionFragment;
import com.drasalin.tcmaid.search3.FormulaCategoryListFragment;
import com.drasalin.tcmaid.search3.FormulasListFragment;
import com.drasalin.tcmaid.search3.HerbCategoryListFragment;
import com.drasalin.tcmaid.search3.HerbListFragment;
import com.drasalin.tcmaid.search3.NutritionAlphabetFragment;
import com.drasalin.tcmaid.search3.NutritionListFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own list click listener, so taps on the menu rows arrive in onItemClick.
 */
public class MateriaMedicaFragment extends Fragment implements AdapterView.OnItemClickListener {

	//Misc Var 
	View contentView;

	//Constant Var
	boolean trueFlag = true;
	/**
	 * Always false, being the negation of trueFlag; used below to reset shared static flags.
	 */
	boolean falseFlag = !trueFlag;
	/**
	 * Set on the first home tap and never cleared in this class, so later home taps do nothing.
	 */
	private boolean homePressed = false;

	//DB Var
	com.drasalin.tcmaid.database.AppSettings settings;
	/**
	 * Reassigned by every openDatabase call and used by populateList for all count queries.
	 */
	private SQLiteDatabase database;

	//List Var
	private ListView listView;
	/**
	 * Copied from settings in loadSettings. Each show method uses it to choose between a search2
	 * linear fragment and a search3 list fragment, and to pick the matching tag.
	 */
	private boolean useLinearLayout;
	/**
	 * Starts at 0, so the first click always passes the 750 ms check in onItemClick.
	 */
	private long lastClickTime;
	/**
	 * Holds the last fragment a show method placed into base_layout.
	 */
	Fragment currentFragment = null;
	//============================================================================
	// Lifecycle overrides
	//============================================================================

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		// Restore saved state
		if (savedInstanceState != null) {
			// The same constant key is passed to saveInstanceState in onSaveInstanceState, so the
			// two values must match.
			AppUtils.restoreInstanceState(savedInstanceState, 196728);
		}

		// Runs before loadSettings so that settings is normally set. If opening fails, settings
		// may stay null and loadSettings tries again.
		openDatabase();

		try {
			// Apply the stored orientation
			if (MainFragment2.isDataReady) {
				// Reads the stored orientation, with 1 as the default. Only the portrait and
				// reverse-portrait values are applied; any other stored value leaves the
				// activity's orientation as it is.
				int orientation = AppUtils.getStoredOrientation(getActivity(), 1);
				if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}

			// Must run before any row can be tapped, since every show method reads
			// useLinearLayout. If settings is still null after the retry, the exception lands in
			// the catch below.
			loadSettings();

			// Assign the local view
			contentView = inflater.inflate(R.layout.list_content_with_count_local, container, false);
			listView = contentView.findViewById(R.id.listview_local);
			listView.setOnItemClickListener(this);

			String title = "";
			title = getString(R.string.materiamedica);
			getActivity().setTitle(title);

			// Single choice mode and fast scroll are set here; the rows themselves only appear
			// once onResume calls populateList.
			listView.setDivider(null);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setFastScrollEnabled(true);

			//Reset variables
			MainFragment2.patientComplaint = null;
			// These nulls clear shared static fields that the show methods set, so values from an
			// earlier visit do not carry over to screens opened from here.
			MainFragment2.patientTreatment = null;
			MainFragment2.formulaSource = null;
			MainFragment2.formulaUsage = null;
			MainFragment2.acupunctureName = null;
			MainFragment2.acupunctureNotes = null;
		} catch (Exception e) {
			// Any setup failure is logged to Crashlytics and shown in a dialog the user cannot
			// dismiss except through ExitConfirmListener. contentView may still be null here, and
			// it is returned as is.
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(e);
			final AlertDialog.Builder resultDialog = new AlertDialog.Builder(getActivity());
			AlertDialog alert = resultDialog.create();
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage(getString(R.string.area_list_exception));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ExitConfirmListener(MateriaMedicaFragment.this));
			alert.show();
		}

		return contentView;
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Uses the same key that onCreateView passes to restoreInstanceState.
		AppUtils.saveInstanceState(savedInstanceState, 196728);
	}

	/**
	 * Reloads settings lazily. When settings is null, it closes and reopens the database, because
	 * openDatabase is what creates and loads a new AppSettings.
	 */
	private void loadSettings() {
		// Load the settings if they are not loaded yet
		if (settings == null) {
			closeDatabase();
			openDatabase();
		}

		useLinearLayout = settings.useLinearLists();
	}

	/**
	 * Debounces taps and then dispatches on the row's label text. lastClickTime is updated even
	 * when a tap is ignored. For example, taps at 10000 ms and 10500 ms differ by 500 ms, which is
	 * under 750, so the second tap is dropped; a steady run of taps 500 ms apart is dropped after
	 * the first.
	 */
	@Override
	public void onItemClick(final AdapterView<?> listView, final View v, final int position, final long id) {
		// Ignore a click that follows the previous one within 750 ms
		final long lastTime = lastClickTime;
		lastClickTime = System.currentTimeMillis();

		if (lastClickTime - lastTime < 750L)
			return;

		// Ignore invalid positions
		if (position < 0)
			return;

		// The order of the tests matters because contains matches overlap. "Special Herb
		// Categories" contains "Herb Categories", so its exact match comes first, and "Formula
		// Sources (Pinyin)" must be tested before "Formula Sources". contains is used where
		// populateList may append "_c" or "_n": "Individual Herbs_c" still matches "Individual
		// Herbs".
		final TextView txtMajor = v.findViewById(R.id.txtMajor);
		final String itemValue = txtMajor.getText().toString();
		if (itemValue.equalsIgnoreCase("Special Herb Categories")) {
			showSpecialHerbs();
		} else if (itemValue.contains("Herb Categories")) {
			showHerbCategories();
		} else if (itemValue.equalsIgnoreCase("Herbs - Pharmacology")) {
			showPharmacologyHerbs();
		} else if (itemValue.contains("Individual Herbs")) {
			showIndividualHerbs();
		} else if (itemValue.contains("Formula Major Categories")) {
			showFormulaMajorCategories();
		} else if (itemValue.contains("Formula Categories")) {
			showFormulaCategories();
		} else if (itemValue.contains("Individual Formulas")) {
			showIndividualFormulas();
		} else if (itemValue.contains("Formula Sources (Pinyin)")) {
			showFormulaSourcesPinyin();
		} else if (itemValue.contains("Formula Sources")) {
			showFormulaSources();
		} else if (itemValue.contains("Formula Authors")) {
			showFormulaAuthors();
		} else if (itemValue.equalsIgnoreCase("Food Categories")) {
			showFoodCategories();
		} else if (itemValue.equalsIgnoreCase("Individual Foods")) {
			showIndividualFoods();
		}
	}

	/**
	 * Builds the menu rows in three groups. The herb and formula filters are chosen independently,
	 * and in both cases the state board setting wins over NCCAOM. The herb filter is a WHERE
	 * clause while the formula filter is an AND clause, so each must fit the query it is spliced
	 * into. The suffix in lastProperty marks filtered labels; for example, a state board herb
	 * filter yields "Herb Categories_c".
	 */
	private void populateList() {
		String sqlSelectorForItemCount = "";
		String lastProperty = "";
		String sqlSelectorForFormulaItemCount = "";

		// First, determine the active herb filter
		if (settings.herbStateBoardOnly()) {
			sqlSelectorForItemCount = " WHERE main.materiamedica.req_state_board=1 ";
			lastProperty = "_c";
		} else if (settings.herbNccaomOnly()) {
			sqlSelectorForItemCount = " WHERE main.materiamedica.nccaom_req=1 ";
			lastProperty = "_n";
		}

		// Second, populate the list
		final ArrayList<PropertyValue> properties = new ArrayList<>();
		// Group 1
		int value = 0;
		// The herb category count is the sum of two separate queries: categories from the materia
		// medica table under the herb filter, plus the rows counted by HerbCategoryDao.
		value = (AppUtils.countRows(MateriaMedicaQueries.countCategoriesSql(sqlSelectorForItemCount), database) +
				AppUtils.countRows(HerbCategoryDao.countHerbCategoriesQuery(), database));
		properties.add(new PropertyValue(String.format(Locale.getDefault(), "%s%s", "Herb Categories", lastProperty), value));

		// These two rows get -1 instead of a queried count.
		value = -1;
		properties.add(new PropertyValue("Herbs - Pharmacology", value));

		value = -1;
		properties.add(new PropertyValue("Special Herb Categories", value));

		value = AppUtils.countRows(MateriaMedicaQueries.buildListQuery(database, settings, sqlSelectorForItemCount), database);
		properties.add(new PropertyValue(String.format(Locale.getDefault(), "%s%s", "Individual Herbs", lastProperty), value));

		// Group 2
		if (settings.formulaStateBoardOnly()) {
			sqlSelectorForFormulaItemCount = " AND main.formulas.req_state_board=1 ";
			lastProperty = "_c";
		} else if (settings.formulaNccaomOnly()) {
			sqlSelectorForFormulaItemCount = " AND main.formulas.nccaom_req=1 ";
			lastProperty = "_n";
		} else {
			sqlSelectorForFormulaItemCount = "";
			lastProperty = "";
		}

		// Like the herb counts, the formula counts receive the AND filter text, and the category
		// count adds two queries.
		value = AppUtils.countRows(FormulaQueries.buildMajorCategoryCountQuery(sqlSelectorForFormulaItemCount), database);
		properties.add(new PropertyValue(String.format(Locale.getDefault(), "%s%s", "Formula Major Categories", lastProperty), value));

		value = (AppUtils.countRows(FormulaQueries.buildCategoryCountQuery(sqlSelectorForFormulaItemCount), database) +
				AppUtils.countRows(FormulaCategoryDb.getCountQuery(), database));
		properties.add(new PropertyValue(String.format(Locale.getDefault(), "%s%s", "Formula Categories", lastProperty), value));

		value = AppUtils.countRows(FormulaQueries.buildFormulaListQuery(database, settings, sqlSelectorForFormulaItemCount), database);
		properties.add(new PropertyValue(String.format(Locale.getDefault(), "%s%s", "Individual Formulas", lastProperty), value));

		// The source, pinyin-title and author rows never get a suffix, and their counts ignore the
		// formula filter.
		value = AppUtils.countRows(FormulaQueries.countOriginNames(), database);
		properties.add(new PropertyValue(String.format(Locale.getDefault(), "%s", "Formula Sources"), value));

		value = AppUtils.countRows(FormulaQueries.countOriginTitles(), database);
		properties.add(new PropertyValue(String.format(Locale.getDefault(), "%s", "Formula Sources (Pinyin)"), value));

		value = AppUtils.countRows(FormulaQueries.countOriginAuthors(), database);
		properties.add(new PropertyValue(String.format(Locale.getDefault(), "%s", "Formula Authors"), value));

		// Group 3
		if ((MainFragment2.hasCompareData)) {

			//Food categories
			value = AppUtils.countRows(NutritionQueries.distinctCategoryCountQuery(), database);
			properties.add(new PropertyValue("Food Categories", value));

			//Foods
			value = AppUtils.countRows(NutritionQueries.buildCountQuery(database, settings), database);
			properties.add(new PropertyValue("Individual Foods", value));
		}
		// Time to update the list
		final ItemAdapter adapter = new ItemAdapter(getActivity(), R.layout.list_row_item_with_count, properties);
		listView.setAdapter(adapter);
	}

	/**
	 * listOffset is 1 here, 2 for pharmacology and 0 for individual herbs. All three use the same
	 * selection-argument constant and null both patient fields, except that pharmacology sets
	 * patientTreatment.
	 */
	private void showHerbCategories() {
		//Reset Herb Var
		SelectionStackHelper.clearSelectionArguments(32);
		MainFragment2.listOffset = 1;
		MainFragment2.preSetTitle = getString(R.string.categoryherbs);
		MainFragment2.patientTreatment = null;
		MainFragment2.patientComplaint = null;
		//Manage Screen History
		MainFragment2.navigationStack.addFirst(MainFragment2.preSetTitle);
		SelectionStackHelper.pushSelectionArguments(32);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new com.drasalin.tcmaid.search2.HerbCategoryLinearFragment();
		} else {
			currentFragment = new HerbCategoryListFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "HerbCategoryLinearList" : "HerbCategoryList");
		// Adding the transaction to the back stack lets Back return here. That triggers onResume,
		// which reopens the database closed above and repopulates the list.
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * Opens the same fragments and tags as showHerbCategories. The differences are listOffset 2
	 * and patientTreatment, which holds the pharmacology list SQL instead of null.
	 */
	private void showPharmacologyHerbs() {
		//Reset Herb Var
		SelectionStackHelper.clearSelectionArguments(32);
		MainFragment2.listOffset = 2;
		MainFragment2.preSetTitle = getString(R.string.pharmaeffectherbs);
		MainFragment2.patientTreatment = MateriaMedicaQueries.pharmacologyListSql();
		MainFragment2.patientComplaint = null;
		//Manage Screen History
		MainFragment2.navigationStack.addFirst(MainFragment2.preSetTitle);
		SelectionStackHelper.pushSelectionArguments(32);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new com.drasalin.tcmaid.search2.HerbCategoryLinearFragment();
		} else {
			currentFragment = new HerbCategoryListFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "HerbCategoryLinearList" : "HerbCategoryList");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * Shows a static page built from the bp_herbs string resource instead of a database list, and
	 * always uses BigDisplayFragment whatever the layout setting. The title, HTML and type are
	 * written both to MainFragment2 and to the "bigdisplay" SharedPreferences. The local variable
	 * settings there hides the field of the same name.
	 */
	private void showSpecialHerbs() {
		SelectionStackHelper.clearSelectionArguments(1073741824);
		MainFragment2.bigDisplayHtml = getString(R.string.bp_herbs);
		MainFragment2.bigDisplayType = 1;
		MainFragment2.preSetTitle = getString(R.string.restrictHerbs);
		SelectionStackHelper.pushSelectionArguments(1073741824);
		//Manage Screen History
		MainFragment2.navigationStack.addFirst(MainFragment2.preSetTitle);
		//close database
		closeDatabase();
		//write prefs
		SharedPreferences settings = getActivity().getSharedPreferences("bigdisplay", getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("bigdisplaytitle", MainFragment2.preSetTitle);
		editor.putString("bigdisplayhtml", MainFragment2.bigDisplayHtml);
		editor.putInt("bigdisplaytype", MainFragment2.bigDisplayType);
		// apply writes the preferences asynchronously, so the transaction below does not wait for
		// the write.
		editor.apply();
		// Debug logging of the values just stored; it has no effect on behavior.
		Log.d("TAG", "Common.SIhtml------------1073741824");
		Log.d("TAG", "TcmAid.bigDisplayType----" + MainFragment2.bigDisplayType);
		Log.d("TAG", "TcmAid.preSetTitle-------" + MainFragment2.preSetTitle);
		Log.d("TAG", "TcmAid.bigDisplayHtml----" + MainFragment2.bigDisplayHtml);

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		currentFragment = new BigDisplayFragment();
		trans.replace(R.id.base_layout, currentFragment, "BigPictureDisplay");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * listOffset 0 together with the herb list fragments, rather than the category fragments.
	 */
	private void showIndividualHerbs() {
		//Reset Herb Var
		SelectionStackHelper.clearSelectionArguments(32);
		MainFragment2.listOffset = 0;
		MainFragment2.preSetTitle = getString(R.string.individualherbs);
		MainFragment2.patientTreatment = null;
		MainFragment2.patientComplaint = null;
		//Manage Screen History
		MainFragment2.navigationStack.addFirst(MainFragment2.preSetTitle);
		SelectionStackHelper.pushSelectionArguments(32);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new HerbLinearFragment();
		} else {
			currentFragment = new HerbListFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "HerbLinearList" : "HerbList");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * Applies the formula filter inline, with the same precedence as populateList. For example,
	 * with state board off and NCCAOM on, the major-category SQL receives " AND
	 * main.formulas.nccaom_req=1 ".
	 */
	private void showFormulaMajorCategories() {
		SelectionStackHelper.clearSelectionArguments(8);
		MainFragment2.listOffset = 2;
		MainFragment2.preSetTitle = getString(R.string.majorcatformulas);
		MainFragment2.formulaUsage = FormulaQueries.distinctMajorCategoriesSql(settings.formulaStateBoardOnly() ? " AND main.formulas.req_state_board=1 " : (settings.formulaNccaomOnly() ? " AND main.formulas.nccaom_req=1 " : ""));
		MainFragment2.formulaSource = null;
		//Manage Screen History
		MainFragment2.navigationStack.addFirst(MainFragment2.preSetTitle);
		SelectionStackHelper.pushSelectionArguments(8);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new CategoryFragment();
		} else {
			currentFragment = new FormulaCategoryListFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "FormulaCategoryLinearList" : "FormulaCategoryList");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * Opens the same category fragments as major categories, with listOffset 1 and formulaUsage
	 * cleared, so the major-category SQL is not applied.
	 */
	private void showFormulaCategories() {
		SelectionStackHelper.clearSelectionArguments(8);
		MainFragment2.listOffset = 1;
		MainFragment2.preSetTitle = getString(R.string.categoryformulas);
		MainFragment2.formulaSource = null;
		MainFragment2.formulaUsage = null;
		//Manage Screen History
		MainFragment2.navigationStack.addFirst(MainFragment2.preSetTitle);
		SelectionStackHelper.pushSelectionArguments(8);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new CategoryFragment();
		} else {
			currentFragment = new FormulaCategoryListFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "FormulaCategoryLinearList" : "FormulaCategoryList");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * listOffset 0 with the formula list fragments; both shared formula fields are cleared.
	 */
	private void showIndividualFormulas() {
		SelectionStackHelper.clearSelectionArguments(8);
		MainFragment2.listOffset = 0;
		MainFragment2.preSetTitle = getString(R.string.individualformulas);
		MainFragment2.formulaSource = null;
		MainFragment2.formulaUsage = null;
		//Manage Screen History
		MainFragment2.navigationStack.addFirst(MainFragment2.preSetTitle);
		SelectionStackHelper.pushSelectionArguments(8);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new FormulasLinearFragment();
		} else {
			currentFragment = new FormulasListFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "FormulasLinearList" : "FormulasList");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * listOffset 3, with formulaUsage set to the origin-name list SQL. preSetTitle is not set
	 * here, so it keeps its previous value, and the literal label is pushed onto the navigation
	 * stack instead.
	 */
	private void showFormulaSources() {
		SelectionStackHelper.clearSelectionArguments(8);
		MainFragment2.listOffset = 3;
		MainFragment2.formulaUsage = FormulaQueries.selectOriginList();
		MainFragment2.formulaSource = null;
		//Manage Screen History
		MainFragment2.navigationStack.addFirst("Formula Sources");
		SelectionStackHelper.pushSelectionArguments(8);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new CategoryFragment();
		} else {
			currentFragment = new FormulaCategoryListFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "FormulaCategoryLinearList" : "FormulaCategoryList");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * Same as showFormulaSources except for listOffset 4 and the title-list SQL.
	 */
	private void showFormulaSourcesPinyin() {
		SelectionStackHelper.clearSelectionArguments(8);
		MainFragment2.listOffset = 4;
		MainFragment2.formulaUsage = FormulaQueries.selectTitleList();
		MainFragment2.formulaSource = null;
		//Manage Screen History
		MainFragment2.navigationStack.addFirst("Formula Sources (Pinyin)");
		SelectionStackHelper.pushSelectionArguments(8);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new CategoryFragment();
		} else {
			currentFragment = new FormulaCategoryListFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "FormulaCategoryLinearList" : "FormulaCategoryList");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * Same as showFormulaSources except for listOffset 5 and the author-list SQL.
	 */
	private void showFormulaAuthors() {
		SelectionStackHelper.clearSelectionArguments(8);
		MainFragment2.listOffset = 5;
		MainFragment2.formulaUsage = FormulaQueries.selectAuthorList();
		MainFragment2.formulaSource = null;
		//Manage Screen History
		MainFragment2.navigationStack.addFirst("Formula Authors");
		SelectionStackHelper.pushSelectionArguments(8);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new CategoryFragment();
		} else {
			currentFragment = new FormulaCategoryListFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "FormulaCategoryLinearList" : "FormulaCategoryList");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * The food screens use their own selection constant, clear the two acupuncture fields and
	 * leave listOffset unchanged.
	 */
	private void showFoodCategories() {
		SelectionStackHelper.clearSelectionArguments(65536);
		MainFragment2.preSetTitle = getString(R.string.categoryfood);
		MainFragment2.acupunctureNotes = null;
		MainFragment2.acupunctureName = null;

		//Manage Screen History
		MainFragment2.navigationStack.addFirst(getString(R.string.categoryfood));

		SelectionStackHelper.pushSelectionArguments(65536);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new NutritionCategoryFragment();
		} else {
			currentFragment = new NutritionAlphabetFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "TcmNutritionCategoryLinearList" : "TcmNutritionCategoryList");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * Mirrors showFoodCategories but opens the individual food list fragments.
	 */
	private void showIndividualFoods() {
		SelectionStackHelper.clearSelectionArguments(65536);
		MainFragment2.preSetTitle = getString(R.string.individualfood);
		MainFragment2.acupunctureNotes = null;
		MainFragment2.acupunctureName = null;

		//Manage Screen History
		MainFragment2.navigationStack.addFirst(getString(R.string.individualfood));

		SelectionStackHelper.pushSelectionArguments(65536);

		//close database
		closeDatabase();

		//Page 2
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		if (useLinearLayout) {
			currentFragment = new LinearTcmNutritionFragment();
		} else {
			currentFragment = new NutritionListFragment();
		}
		trans.replace(R.id.base_layout, currentFragment, useLinearLayout ? "TcmNutritionLinearList" : "TcmNutritionList");
		trans.addToBackStack(null);
		trans.commit();
	}

	/**
	 * findViewById on a null contentView, which is possible if onCreateView failed, throws; the
	 * catch prints the trace and the method continues to System.gc().
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeDatabase();
		try {
			AppUtils.releaseView(contentView.findViewById(R.id.RootView));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Pairs with onResume: the splash timer started here is cancelled there, and the database
	 * closed here is reopened there.
	 */
	@Override
	public void onPause() {
		super.onPause();
		FragmentBaseClass.startSplashTimer();
		closeDatabase();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The order matters: openDatabase must come before populateList, because the counts need both
	 * database and settings. When pendingRefresh is set, it is cleared and one navigationStack
	 * entry is dropped; the size check keeps the removal off an empty stack.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (FragmentBaseClass.timerActive) {
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer();
		setHasOptionsMenu(true);
		openDatabase();
		populateList();
		if (MainFragment2.pendingRefresh == true) {
			MainFragment2.pendingRefresh = falseFlag;
			// Remove this stack instance
			if (MainFragment2.navigationStack.size() > 0) {
				MainFragment2.navigationStack.removeFirst();
			}
		}
	}

	/**
	 * Only request 1350 with result 2 matters here; the activity passes result 2 on to its caller
	 * and finishes. Any other code is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1350) {
			if (resultCode == 2) {
				getActivity().setResult(2);
				getActivity().finish();
			}
		}
	}

	/**
	 * Closes through the shared DatabaseManager. An SQLException is logged, while any other
	 * exception only nulls the database field; neither one propagates to callers.
	 */
	private void closeDatabase() {
		try {
			DatabaseManager.getInstance(getActivity()).closeDatabase(); 
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (Exception e) {
			database = null;
		}
		System.gc(); Runtime.getRuntime().gc();
	}

	/**
	 * Every successful call replaces settings with a new AppSettings loaded from the freshly
	 * opened database. On SQLException, settings keeps its previous value, which may be null, and
	 * the user gets a dialog that can be left only through ExitCancelListener. Other exceptions
	 * propagate.
	 */
	private void openDatabase() {
		try {
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			settings = new com.drasalin.tcmaid.database.AppSettings();
			settings.load(database);		
		} catch (SQLException e) {
			AlertDialog.Builder resultDialog = new AlertDialog.Builder(getActivity());
			AlertDialog alert = resultDialog.create();
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.setString("reason", "Unable to open database");
			Crashlytics.getInstance().core.logException(e);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ExitCancelListener(MateriaMedicaFragment.this));
			alert.show();
		}
	}

	/**
	 * Home finishes the activity once and sets pendingRefresh for the screen below. jump_home
	 * clears the back stack, and search opens the phrase dialog. Handled items return true;
	 * anything else goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (homePressed == false) {
					homePressed = true;
					MainFragment2.pendingRefresh = trueFlag;
					getActivity().finish();
				}
				break;

			case R.id.jump_home:
				popBackStack();
				break;

			case R.id.search:
				showSearchDialog();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * A null name with the INCLUSIVE flag pops every entry on the fragment back stack.
	 */
	private void popBackStack() {
		// Pop the whole back stack (inclusive)
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * The menu is cleared first so that items left by another fragment are not shown twice next to
	 * options_menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.options_menu, menu);
	}

	public void onEmptyHook() {
	}

	/**
	 * Set by showSearchDialog to the fragment that opened the search dialog.
	 */
	static MateriaMedicaFragment activeInstance;

	/**
	 * Ignores a non-empty phrase while a search is already running. An invalid prepared text shows
	 * a dialog and clears isSearching; a valid one starts a ListSearchTask and leaves isSearching
	 * set. An empty phrase shows the search_category dialog instead.
	 */
	public void performSearch(String phrase) {
		if (phrase.length() > 0) {
			if (!MainFragment2.isSearching) {
				MainFragment2.isSearching = trueFlag;
				MainFragment2.searchText = AppUtils.prepareSearchText(phrase);

				if (!AppUtils.isValidSearchText(MainFragment2.searchText)) {
					final AlertDialog.Builder resultDialog = new AlertDialog.Builder(getActivity());
					AlertDialog alert = resultDialog.create();
					alert.setTitle("Attention:");
					alert.setCanceledOnTouchOutside(false);
					alert.setCancelable(false);
					alert.setMessage(getActivity().getString(R.string.search_invalid_string));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ExitNeutralListener(this));
					alert.show();
					MainFragment2.isSearching = falseFlag;
				} else {
					// Activate searchable framework
					ListSearchTask searchTask = new ListSearchTask(this, this);

					// Perform the actual search
					searchTask.execute(MainFragment2.searchText);
				}	
			}
		} else {
			final AlertDialog.Builder resultDialog = new AlertDialog.Builder(getActivity());
			AlertDialog alert = resultDialog.create();
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage(getActivity().getString(R.string.search_category));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ExitDismissListener(this));
			alert.show();
		}
	}

	/**
	 * commitAllowingStateLoss lets the dialog be added even after the activity's state has been
	 * saved, which a plain commit would reject.
	 */
	public void showSearchDialog() {
		activeInstance = this;
		SearchPhraseDialogFragment dialog = SearchPhraseDialogFragment.newInstance("Search", "Enter search phrase then click on Search.");
		FragmentTransaction trans = getFragmentManager().beginTransaction();
		trans.add(dialog, "dialog").commitAllowingStateLoss();
	}
}
