/*
 * Top-level menu of diagnosis systems. When a row is tapped, the fragment records the choice in
 * static state on MainFragment2 and SelectionStackHelper, then replaces itself in base_layout with
 * the matching list fragment, choosing a linear or non-linear variant from the linear-mode
 * setting. The database is opened in onCreateView and onResume, with AppSettings reloaded on each
 * open. It is closed in onPause, in onDestroy and before each navigation. The options menu opens a
 * search dialog, whose text comes back through runSearch and starts a ResultsSearchTask, and
 * offers a jump that pops the whole back stack.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PropertyValue;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ItemAdapter;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.DiagnosisLinearListFragment;
import com.drasalin.tcmaid.search2.LinearPulseDiagFragment;
import com.drasalin.tcmaid.search2.LinearSixStagesFragment;
import com.drasalin.tcmaid.search2.LinearTxProtocolFragment;
import com.drasalin.tcmaid.search3.DiagnosisListFragment;
import com.drasalin.tcmaid.search3.PulseDiagListFragment;
import com.drasalin.tcmaid.search3.ResultsFragment;
import com.drasalin.tcmaid.search3.TxProtocolListFragment;

import java.util.ArrayList;
import java.util.Locale;

public class CategoryListFragment extends Fragment implements AdapterView.OnItemClickListener
{
	/**
	 * onActivityResult acts only on this request code, and only when the result code is 2.
	 */
	private static final int REQUEST_CODE = 1350;
	private ListView listView;
	/**
	 * Replaced with a new AppSettings, loaded from the database, on each openDatabase call that
	 * gets past the open.
	 */
	AppSettings queryHelper;
	private SQLiteDatabase database;
	private boolean linearMode;
	/**
	 * These serve as the true and false values written to MainFragment2.isSearching and
	 * MainFragment2.pendingRefresh.
	 */
	boolean defaultEnabled = true;
	boolean defaultDisabled = !defaultEnabled;
	static CategoryListFragment currentInstance;
	private boolean homeSelected = false;
	/**
	 * The fragment that openCategory last navigated to.
	 */
	Fragment currentFragment = null;
	/**
	 * If an exception is thrown before inflation finishes, onCreateView returns whatever this
	 * field already held, which is null on the first call.
	 */
	View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Uses the same 21764 argument as onSaveInstanceState and onActivityCreated.
		if (savedInstanceState != null) AppUtils.restoreInstanceState(savedInstanceState, 21764);
		// Creates queryHelper, which refreshState and the pulse row below both read.
		openDatabase();
		try {
			// Orientation is forced only when data is ready and the saved setting is portrait or
			// reverse portrait; any other value leaves the activity's orientation as it is.
			if (MainFragment2.isDataReady) {
				int orientation = AppUtils.getOrientationSetting(getActivity(), 1);
				if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
			refreshState();
			rootView = inflater.inflate(R.layout.list_content_with_count_local, container, false);
			final String selection = MainFragment2.peekPath();
			getActivity().setTitle(selection);
			final ArrayList<PropertyValue> items = new ArrayList<>();
			items.add(new PropertyValue("Patterns by Internal Organs", "From Maciocia, Diagnosis In Chinese Medicine"));
			items.add(new PropertyValue("Four Levels", "From Maciocia, Diagnosis In Chinese Medicine"));
			items.add(new PropertyValue("Residual Pathogenic", "Residual Pathogenic"));
			items.add(new PropertyValue("Six Stages", "From Zhang Zhong Jing, Shang Hun Lun"));
			// With the alternate pulse list setting on, the row reads "Pulse Diagnosis_c".
			// onItemClick matches it with contains, so either text opens the pulse list.
			String more = queryHelper.useAlternatePulseList() ? "_c" : "";
			items.add(new PropertyValue(String.format(Locale.getDefault(), "%s%s", "Pulse Diagnosis", more), "From Li Shi Zhen, Pulse Diagnosis"));
			// The Tongue Diagnosis row is listed only while MainFragment2.firstRun is true.
			if (MainFragment2.firstRun) {
				items.add(new PropertyValue("Tongue Diagnosis", "Tongue Diagnosis, CAM and Maciocia"));
			}
			items.add(new PropertyValue("BYO Tx Protocol", "Build Your Own Treatment Protocol"));
			listView = rootView.findViewById(R.id.listview_local);
			listView.setOnItemClickListener(this);
			listView.setDivider(null);
			listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			listView.setFastScrollEnabled(true);
			// onItemClick identifies the tapped row by the text in its txtMajor view, not by
			// position, so the row order here can change freely.
			ItemAdapter adapter = new ItemAdapter(getActivity(), R.layout.list_row_item_two_lines, items);
			listView.setAdapter(adapter);
		} catch (Exception ex) {
			Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(ex);
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.area_list_exception));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new HostFinishListener(this));
			alertDialog.show();
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		AppUtils.saveInstanceState(out, 21764);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores here even when savedInstanceState is null, a case onCreateView skips.
		AppUtils.restoreInstanceState(savedInstanceState, 21764);
	}

	private void refreshState() {
		// If queryHelper is still null, the database is closed and opened again. Should that also
		// fail, isLinearMode throws a NullPointerException, which onCreateView's catch turns into
		// the error alert.
		if (queryHelper == null) {
			closeDatabase();
			openDatabase();
		}
		linearMode = queryHelper.isLinearMode();
	}

	private long lastClickTime;

	@Override
	public void onItemClick(AdapterView<?> parent, View viewClicked, int position, long id)
    {
		// Ignore taps that come within 750 ms of the previous one
		long previousClickTime = lastClickTime;
		// The time is updated before the check, even for ignored taps, so a steady stream of taps
		// under 750 ms apart is ignored after the first. For example, taps at t, t+500 and t+1000
		// open only once. The field starts at 0, so the first tap always passes.
		lastClickTime = System.currentTimeMillis();
		if (lastClickTime - previousClickTime < 750) {
			return;
		}
		if (position < 0)
			return;
		// Before navigating, the displayed text is pushed on the front of navigationStack;
		// onResume drops the front entry when pendingRefresh is set.
		final String selection = ((TextView)viewClicked.findViewById(R.id.txtMajor)).getText().toString();
		MainFragment2.navigationStack.addFirst(selection);
		if (selection.equalsIgnoreCase("Patterns by Internal Organs")) {
			openPatternsByOrgan();
		} else if (selection.equalsIgnoreCase("Four Levels")) {
			openFourLevels();
		} else if (selection.equalsIgnoreCase("Residual Pathogenic")) {
			openResidualPathogenic();
		} else if (selection.equalsIgnoreCase("Six Stages")) {
			openSixStages();
		} else if (selection.contains("Pulse Diagnosis")) {
			openPulseDiagnosis();
		} else if (selection.equalsIgnoreCase("Tongue Diagnosis")) {
			openTongueDiagnosis();
		} else if (selection.equalsIgnoreCase("BYO Tx Protocol")) {
			openByoProtocol();
		}
	}

	/**
	 * Each open* method passes its fixed category name to openCategory; the pulse method passes
	 * the plain name even when the row shows the "_c" suffix.
	 */
	protected void openPatternsByOrgan() {
		openCategory("Patterns by Internal Organs");
	}

	protected void openFourLevels() {
		openCategory("Four Levels");
	}

	protected void openResidualPathogenic() {
		openCategory("Residual Pathogenic");
	}

	protected void openSixStages() {
		openCategory("Six Stages");
	}

	protected void openPulseDiagnosis() {
		openCategory("Pulse Diagnosis");
	}

	protected void openTongueDiagnosis() {
		openCategory("Tongue Diagnosis");
	}

	protected void openByoProtocol() {
		openCategory("BYO Tx Protocol");
	}

	/**
	 * Each branch follows the same order. It clears the selection arguments for its section,
	 * stores the category in MainFragment2, pushes the arguments with the same value and closes
	 * the database. It then replaces base_layout's content and adds the transaction to the back
	 * stack, so Back returns here. The tag follows linear mode; for example, "PulseDiagLinearList"
	 * in linear mode and "PulseDiagList" otherwise.
	 */
	private void openCategory(String category) {
		String tag;
		if (category.compareTo("Six Stages") == 0) {
			SelectionStackHelper.clearSelectionArguments(1024);
			MainFragment2.sixStagesCategory = category;
			SelectionStackHelper.pushSelectionArguments(1024);
			closeDatabase();
			androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
			this.currentFragment = (linearMode ? new LinearSixStagesFragment() : new ResultsFragment());
			tag = (linearMode ? "SixStagesLinearList" : "SixStagesList");
			transaction.replace(R.id.base_layout, this.currentFragment, tag);
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (category.contains("Pulse Diagnosis")) {
			SelectionStackHelper.clearSelectionArguments(256);
			MainFragment2.pulseCategory = category;
			SelectionStackHelper.pushSelectionArguments(256);
			closeDatabase();
			androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
			this.currentFragment = (linearMode ? new LinearPulseDiagFragment() : new PulseDiagListFragment());
			tag = (linearMode ? "PulseDiagLinearList" : "PulseDiagList");
			transaction.replace(R.id.base_layout, this.currentFragment, tag);
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (category.compareTo("Tongue Diagnosis") == 0) {
			// Tongue Diagnosis opens TongueDiagnosisFragment whatever the linear mode is.
			SelectionStackHelper.clearSelectionArguments(-2147483628);
			MainFragment2.tongueCategory = category;
			SelectionStackHelper.pushSelectionArguments(-2147483628);
			closeDatabase();
			androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
			this.currentFragment = new TongueDiagnosisFragment();
			tag = "TongueDiagCategoryArea";
			transaction.replace(R.id.base_layout, this.currentFragment, tag);
			transaction.addToBackStack(null);
			transaction.commit();
		} else if (category.compareTo("BYO Tx Protocol") == 0) {
			SelectionStackHelper.clearSelectionArguments(16384);
			MainFragment2.byoCategory = category;
			SelectionStackHelper.pushSelectionArguments(16384);
			closeDatabase();
			androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
			this.currentFragment = (linearMode ? new LinearTxProtocolFragment() : new TxProtocolListFragment());
			tag = (linearMode ? "TxProtocolLinearList" : "TxProtocolList");
			transaction.replace(R.id.base_layout, this.currentFragment, tag);
			transaction.addToBackStack(null);
			transaction.commit();
		} else {
			// Patterns by Internal Organs, Four Levels and Residual Pathogenic share this branch.
			// Each sets the pathtype selection argument to its own section number (0, 1 or 3) and
			// stores a query built for that section in a separate MainFragment2 field.
			SelectionStackHelper.clearSelectionArguments(4);

            if (category.compareTo("Patterns by Internal Organs") == 0) {
                MainFragment2.primaryTitle = "pathtype=?";
				MainFragment2.primaryTitles = new String[] {Integer.toString(0)};
				MainFragment2.defaultSection = 0;
				MainFragment2.herbPinyin = ZangfuPathologyQueries.buildListQuery(0, database, queryHelper);
            } else if (category.compareTo("Four Levels") == 0) {
				MainFragment2.primaryTitle = "pathtype=?";
				MainFragment2.primaryTitles = new String[] {Integer.toString(1)};
				MainFragment2.defaultSection = 1;
				MainFragment2.herbLatin = ZangfuPathologyQueries.buildListQuery(1, database, queryHelper);
            } else if (category.compareTo("Residual Pathogenic") == 0) {
				MainFragment2.primaryTitle = "pathtype=?";
				MainFragment2.primaryTitles = new String[] {Integer.toString(3)};
				MainFragment2.defaultSection = 3;
				MainFragment2.herbCategory = ZangfuPathologyQueries.buildListQuery(3, database, queryHelper);
            }
			MainFragment2.selectedTitle = category;
			SelectionStackHelper.pushSelectionArguments(4);
			// The list queries above are built with the open database, so the close must come
			// after them.
			closeDatabase();
			androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
			this.currentFragment = (linearMode ? new DiagnosisLinearListFragment() : new DiagnosisListFragment());
			tag = (linearMode ? "DiagnosisLinearList" : "DiagnosisList");
			transaction.replace(R.id.base_layout, this.currentFragment, tag);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeDatabase();
		try {
			// rootView is null if creation failed early; the resulting exception is caught and
			// printed here.
			AppUtils.unbindDrawables(rootView.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume cancels this timer, and a timer still active at that point is logged as a
		// return from the background.
		FragmentBaseClass.startSplashTimer();
		closeDatabase();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (FragmentBaseClass.timerActive) Log.d("ForeBackCheck", "Returned from background");
		FragmentBaseClass.cancelSplashTimer();
		// The menu is requested on each resume; onCreateOptionsMenu clears the menu before
		// inflating, so entries are not duplicated.
		this.setHasOptionsMenu(true);
		openDatabase();
		// The flag is reset and the most recent navigationStack entry is dropped. The size check
		// keeps removeFirst from throwing on an empty deque.
		if (MainFragment2.pendingRefresh) {
			MainFragment2.pendingRefresh = defaultDisabled;
			if (MainFragment2.navigationStack.size() > 0)
				MainFragment2.navigationStack.removeFirst();
		}
		getActivity().setTitle(MainFragment2.peekPath());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code 2 is passed on to the host activity, which finishes after the database
        // is closed.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 2) {
                getActivity().setResult(2);
				closeDatabase();
                getActivity().finish();
            }
        }
	}

	/**
	 * A SQLException is logged through DatabaseHelper, and any other exception only drops the
	 * database reference. Garbage collection is requested either way.
	 */
	private void closeDatabase() {
		try {
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
		catch (Exception e) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * If the open throws a SQLException, database keeps its previous value and an alert that
	 * cannot be dismissed asks for a restart, with ResultsCancelListener handling OK. Other
	 * exceptions propagate to the caller.
	 */
	private void openDatabase() {
		try {
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			queryHelper = new AppSettings();
			queryHelper.loadSettings(database);
		} catch (SQLException e) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.setString("reason", "Unable to open database");
			Crashlytics.getInstance().core.logException(e);
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ResultsCancelListener(this));
			alertDialog.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home is consumed, returning true, but it only sets homeSelected; no navigation
			// happens here.
			case android.R.id.home: {
				if (!homeSelected) {
					homeSelected = true;
				}
				return true;
			}
			case R.id.search: {
				showSearchDialog();
				return true;
			} case R.id.jump_home: {
				popBackStack();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void popBackStack() {
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning to the state
		// before the first addToBackStack.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.options_menu, menu);
	}

	public void showSearchDialog()
	{
		currentInstance = this;
		SearchDialogFragment4 newFragment = SearchDialogFragment4.newInstance("Search", "Enter search phrase then click on Search.");
		androidx.fragment.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// commitAllowingStateLoss lets the dialog be added even after state has been saved, at the
		// cost of losing the transaction if the activity is recreated.
		transaction.add(newFragment, "dialog").commitAllowingStateLoss();
	}

	/**
	 * Empty text shows an alert. Otherwise, a true MainFragment2.isSearching makes the call return
	 * at once. The text is normalized, and an invalid result shows an alert, while a valid one
	 * starts a ResultsSearchTask.
	 */
	public void runSearch(String text)
	{
		if (text.length() > 0) {
			if (MainFragment2.isSearching) {
                return;
            }
            // The flag is set before validation, so the invalid branch must clear it; otherwise
            // every later call would return early.
            MainFragment2.isSearching = defaultEnabled;
			MainFragment2.searchText = AppUtils.normalizeSearchText(text);
			if (!AppUtils.isValidSearchString(MainFragment2.searchText)) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Attention:");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ResultsNeutralListener(this));
				alertDialog.show();
				MainFragment2.isSearching = defaultDisabled;
			} else {
				// The task searches the normalized text, not the raw input.
				ResultsSearchTask task = new ResultsSearchTask(this, this);
				task.execute(MainFragment2.searchText);
			}
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getActivity().getString(R.string.search_category));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ResultsDismissListener(this));
			alertDialog.show();
		}
	}

    /**
     * Empty callback, so clearing the search changes nothing in this fragment.
     */
    public void onSearchCleared() {
    }
}
