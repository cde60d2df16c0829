/*
 * Fragment showing a multiple-choice list of field labels for the current navigation mode and
 * persisting which rows the user ticks. onCreateView opens the database, then loadSearchData picks
 * the labels, the stored checked positions and a search-type key, and the stored positions are
 * re-checked in the list. onDestroy reads the checked positions back, joins them into a comma
 * string and saves them under the same key before closing the database. The database handle and
 * the AppSettings object are created together in openDatabase and shared by both paths. A failure
 * while building the view shows a non-cancelable dialog whose button finishes the activity.
 */
package com.drasalin.tcmaid.search4;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.Globals;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.ScalpQueries;
import com.drasalin.tcmaid.database.SixChannelsQueries;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.misc.AppUtils;

/**
 * Uses the onDestroy() to save the user checked entries.
 *
 */
public class LocalSearchFragment extends Fragment {

	/** Selection checked ids. */
	String checkedIds;
	/** Items for ListView. */
	String[] items;
	/** Search listview type. */
	String searchType;

	/**
	 * Settings store bound to the open database; it holds each mode's saved checked positions and
	 * is replaced on every successful openDatabase call.
	 */
	private AppSettings searchData;
	/** Database access. */
	private SQLiteDatabase database;
	
	/** ListView. */
	ListView listView;

	/** Layout view root. */
	View rootView;
	/**
	 * Copied into MainFragment2.pendingRefresh when the home button finishes the activity.
	 */
	boolean keepResult = true;
	/**
	 * Initialised as the opposite of keepResult, so it starts false.
	 */
	boolean pendingFlag = !keepResult;

    /**
     * Set once the home button has started finishing, so later taps do not call finish again.
     */
    private boolean finishing = false;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (bundle != null) {
			AppUtils.restoreState(bundle, 4);
		}
	}

	/**
	 * After check for database and orientation setting,
	 * load database data and build ListView view.
	 * 
	 * <p>Exception so the app does not die.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle bundle) {
		super.onCreateView(inflater, container, bundle);
		if (bundle != null) {
			AppUtils.restoreState(bundle, 0);
		}
		// Opened first so that searchData exists before loadSearchData reads the saved selection
		// from it.
		openDatabase();
		try {
			// Check if database copied over
			if (MainFragment2.isDataReady) {
				// A stored 1 requests portrait and 9 requests reverse portrait, matching the
				// ActivityInfo constant values; any other value leaves the requested orientation
				// untouched.
				int orientation = AppUtils.getOrientationSetting(getActivity(), 1);
				if (orientation == 1) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (orientation == 9) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}
			loadSearchData();

			rootView = inflater.inflate(R.layout.searchconfig_local, container, false);
			// The title comes from the top of MainFragment2's path; a null peek leaves the
			// activity title unchanged.
			MainFragment2.currentTitle = MainFragment2.peekPath();
			if (MainFragment2.currentTitle != null) {
				getActivity().setTitle(MainFragment2.currentTitle);
			}
			listView = (ListView) rootView.findViewById(R.id.listview_local);
			// Multiple-choice mode lets several rows be checked at once and makes
			// getCheckedItemPositions usable in onDestroy.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setOnTouchListener(new ListTouchListener(this));

			// A navigation mode not handled in loadSearchData leaves items null; one empty row
			// gives the adapter an array to show.
			if (items == null) {
				items = new String[] { "" };
			}
			listView.setAdapter(new ArrayAdapter<>(getActivity(),
					R.layout.list_item_multiply_choise, items));
			listView.setDivider(null);
			// Restore the saved selection checks
			if (checkedIds != null) {
				// checkedIds holds comma-separated row positions, e.g. "0,3" checks rows 0 and 3;
				// empty pieces are skipped.
				String[] checks = checkedIds.split(",");
				for(int i = 0; i < checks.length; i++) {
					String position = checks[i];
					if(position.length() != 0) {
						// A piece that is not a number makes parseInt throw, which lands in the
						// catch below.
						int checkPosition = Integer.parseInt(position);
						listView.setItemChecked(checkPosition, true);
					}
				}
			}
		} catch (Exception e) {
			// Any exception here, such as a still-null searchData inside loadSearchData or a bad
			// stored number, is reported and answered with a blocking dialog; rootView is returned
			// as it stands, possibly null.
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(e);
			AlertDialog dialog = (new AlertDialog.Builder(getActivity())).create();
			dialog.setTitle("Attention:");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage(getString(R.string.area_list_exception));
			// The dialog cannot be cancelled or closed by touching outside, so this button is the
			// only way out, and it finishes the activity with result 2.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new FinishClickListener(this));
			dialog.show();
		}

		return rootView;
	}

        @Override
        public void onPause()
        {
        	super.onPause();
        	// Leaving the foreground starts the shared splash timer and releases the database;
        	// onResume cancels the timer again.
        	FragmentBaseClass.startSplashTimer();
			closeDatabase();
		}

	@Override
	public void onStop() {
		super.onStop();
	}

        @Override
        public void onResume()
        {
        	super.onResume();
        	// timerActive still being true means the app is returning after onPause started the
        	// timer; this case is only logged.
        	if(FragmentBaseClass.timerActive)
        	{
        		Log.d("ForeBackCheck", "Returned from background");
        	}
        	FragmentBaseClass.cancelSplashTimer();
        	
        	// Registers the options menu so that onOptionsItemSelected receives the action bar
        	// home button.
        	setHasOptionsMenu(true);

    	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == 2) {

		} else {
			int orientation = newConfig.orientation;
		}
	}

	/**
	 * Load the database data based on the incoming search type.
	 * Assign the data to the local arrays.
	 */
	private void loadSearchData() {
		// A null searchData means the earlier open did not succeed; one close and reopen is tried
		// before the switch dereferences it.
		if (searchData == null)	{
			closeDatabase();
			openDatabase();
		}

		// Each navigation mode supplies its label array, its saved checked string and the key that
		// onDestroy uses to pick the matching save call; for example, mode 5 yields the point
		// labels, getPointChecked() and "pointSearch".
		switch (Globals.navigationMode) {
			case 0:
				items = 	AuricularQueries.getColumnHeaders();
				checkedIds = 	searchData.getAuricularChecked();
				searchType = 	"auricularSearch";
				break;
			case 1:
				items = 	ZangfuPathologyQueries.getColumnLabels();
				checkedIds = 	searchData.getDiagnosisChecked();
				searchType = 	"diagnosisSearch";
				break;
			case 2:
				items = 	FormulaQueries.getFieldLabels();
				checkedIds = 	searchData.getFormulaChecked();
				searchType = 	"formulaSearch";
				break;
			case 3:
				items = 	MateriaMedicaQueries.columnLabels();
				checkedIds = 	searchData.getHerbChecked();
				searchType = 	"herbSearch";
				break;
			case 4:
				items = 	NutritionQueries.getColumnLabels();
				checkedIds = 	searchData.getNutritionChecked();
				searchType = 	"tcmnutritionSearch";
				break;
			case 5:
				items = 	PointQueries.getColumnLabels();
				checkedIds = 	searchData.getPointChecked();
				searchType = 	"pointSearch";
				break;
			case 6:
				items = 	ScalpQueries.getDisplayLabels();
				checkedIds = 	searchData.getScalpChecked();
				searchType = 	"scalpSearch";
				break;
			case 7:
				items = 	SixChannelsQueries.displayLabels();
				checkedIds = 	searchData.getSixstageChecked();
				searchType = 	"sixstageSearch";
				break;
			case 8:
				items	= 	TungData.getColumnLabels();
				checkedIds =	searchData.getTungChecked();
				searchType =	"tungSearch";
				break;
			case 9:
				items = 	TxProtocolQueries.columnTitles();
				checkedIds = 	searchData.getTxprotocolChecked();
				searchType = 	"txprotocolSearch";
				break;
			case 10:
				items = 	WristAnkleQueries.columnLabels();
				checkedIds = 	searchData.getWristankleChecked();
				searchType = 	"wristankleSearch";
				break;
			case 11:
				items = 	PulseDiagRepository.getColumnLabels();
				checkedIds = 	searchData.getPulseDiagChecked();
				searchType = 	"pulseDiagSearch";
				break;
			case 12:
				items =		TongueQueries.getColumnTitles();
				checkedIds =	searchData.getTongueChecked();
				searchType =	"tongueDiagSearch";
				break;
			// Modes 12 and 13 both use the tongue labels and the tongue selection.
			case 13:
				items =		TongueQueries.getColumnTitles();
				checkedIds =	searchData.getTongueChecked();
				searchType =	"tongueDiagSearch";
				break;
			// An unknown mode leaves items, checkedIds and searchType as they were.
			default:
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// ids stays an empty string when no row is checked, so an empty selection is saved as
			// well.
			String ids = "";
			listView = (ListView) rootView.findViewById(R.id.listview_local);
			if (listView != null) {
				// The checked-positions array can hold false entries for rows that were unticked,
				// so each value is tested; for example, {1:true, 4:false, 6:true} gives "1,6".
				SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
				boolean first = true;
				if(checkedItems != null && checkedItems.size() > 0) {
					for (int nextItem = 0; nextItem < checkedItems.size(); nextItem++) {
						if (checkedItems.valueAt(nextItem)) {
							if (first == true) {
								ids = Integer.toString(checkedItems.keyAt(nextItem));
								first = false;
							} else {
								ids += "," + Integer.toString(checkedItems.keyAt(nextItem));
							}
						}
					}
				}
				// searchType picks which saved selection is written; these strings must match the
				// ones set in loadSearchData.
				if (searchType.equalsIgnoreCase("auricularSearch")) {
					searchData.saveAuricularSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("diagnosisSearch")) {
					searchData.saveDiagnosisSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("herbSearch")) {
					searchData.saveHerbSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("formulaSearch")) {
					searchData.saveFormulaSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("pointSearch")) {
					searchData.savePointSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("pulseDiagSearch")) {
					searchData.savePulseDiagSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("scalpSearch")) {
					searchData.saveScalpSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("sixstageSearch")) {
					searchData.saveSixstageSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("tcmnutritionSearch")) {
					searchData.saveNutritionSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("tongueDiagSearch")) {
					searchData.saveTongueSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("tungSearch")) {
					searchData.saveTungSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("txprotocolSearch")) {
					searchData.saveTxprotocolSelection(ids, database);
				} else if (searchType.equalsIgnoreCase("wristankleSearch")) {
					searchData.saveWristankleSelection(ids, database);
				}
			}
			// Closed only after the save call, because the save uses the database handle.
			closeDatabase();
			// Exceptions from the save or the cleanup are only printed, so destruction always
			// continues.
			AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		System.gc();
	}

	/**
	 * Close database.
	 */
	private void closeDatabase() {
		try {
			// Closes through the shared DatabaseManager; SQL errors are logged, and any other
			// exception only clears the local database reference.
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (Exception ee) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Open database.
	 */
	private void openDatabase() {
		try {
			// Each successful open builds a new AppSettings on the fresh handle, replacing the
			// previous searchData.
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			searchData = new AppSettings();
			searchData.setDatabase(database);
		} catch (SQLException e) {
			// On failure, database and searchData keep their previous values, and this dialog's
			// button only dismisses it.
			AlertDialog dialog = (new AlertDialog.Builder(getActivity())).create();
			dialog.setTitle("Attention:");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.setString("reason", "Unable to open database");
			Crashlytics.getInstance().core.logException(e);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DismissClickListener(this));
			dialog.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				// app icon in action bar clicked; finish this activity
				if (!finishing) {
					// The guard makes repeated home taps finish only once; pendingRefresh receives
					// keepResult (true) before finishing.
					finishing = true;
					MainFragment2.pendingRefresh = keepResult;
					getActivity().finish();

				}
				return true;
			default:
				// Other menu items go to the superclass.
				return super.onOptionsItemSelected(item);
		}
	}
}
