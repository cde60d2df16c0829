/*
 * Lets the user choose which fields of one data section are in use, the section being picked by
 * Globals.navigationMode. onCreateView opens the database, has loadUsableItems fill the labels,
 * the saved positions and the settings key for that section, then builds a multiple-choice list
 * and re-checks the saved rows. onItemClick refuses to leave no row checked, and onDestroy joins
 * the checked rows and hands them to the AppSettings save method matching usableKey. The database
 * handle and AppSettings instance are opened in onCreateView and onResume and closed in onPause
 * and onDestroy, and the load and save steps reach them through the database and dataSource
 * fields.
 */
package com.drasalin.tcmaid.misc;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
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

/**
 * Shows the fields for Globals.navigationMode as a multiple-choice list. When destroyed, it
 * saves the checked positions as a comma-separated string.
 */
public class UsableItemsFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Set by loadUsableItems and matched by onDestroy against the same literals to pick the save
	 * method, so a key renamed in one place must be renamed in the other. It stays null when
	 * navigationMode matches no case, and onDestroy's save step then throws into its catch, saving
	 * nothing.
	 */
	String usableKey;
	/**
	 * Saved selection as comma-separated list positions, for example "0,2,5"; null means no row is
	 * re-checked.
	 */
	String checkedPositions;
	/**
	 * Row labels from the section's query class; onCreateView replaces null with one blank row.
	 */
	String[] items;

	View rootView;
	ListView localListView;
	private SQLiteDatabase database;
	private AppSettings dataSource;
	/**
	 * anySelected starts false; onItemClick copies it into a local as the starting value of each
	 * scan instead of changing this field.
	 */
	boolean trueValue = true;
	boolean anySelected = !trueValue;
	/**
	 * Set on the first home press so later presses do not call finish again.
	 */
	private boolean finishing = false;
	Fragment parentFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		if (savedInstanceState != null) {
			AppUtils.restoreState(savedInstanceState, 0);
		}

		// Must run before loadUsableItems, which reads the saved selection through dataSource.
		openDatabase();
		try {
			// Apply the stored orientation lock
			if (MainFragment2.isDataReady) {
				// Only applied when MainFragment2.isDataReady. A lock of 1 requests portrait and 9
				// reverse portrait; any other value leaves the orientation as it is.
				int x = AppUtils.getOrientationLock(getActivity(), 1);
				if (x == 1) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (x == 9) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}

			// Fills items before the adapter below is built from them.
			loadUsableItems();
			rootView = inflater.inflate(R.layout.searchconfig_local, container,
					false);
			// A null path leaves the activity title unchanged.
			MainFragment2.titleText = MainFragment2.peekPath();
			if (MainFragment2.titleText != null) {
				getActivity().setTitle(MainFragment2.titleText);
			}

			localListView = (ListView) rootView.findViewById(R.id.listview_local);

			// Multiple-choice mode makes the list keep each row's checked state, which onItemClick
			// and onDestroy read through getCheckedItemPositions.
			localListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			localListView.setOnItemClickListener(this);
			localListView.setOnTouchListener(new NoOpTouchListener(this));

			// A blank row keeps the adapter from receiving a null array when loadUsableItems set
			// no labels.
			if (items == null) {
				items = new String[] { "" };
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.list_item_multiply_choise, items);
			localListView.setAdapter(adapter);

			localListView.setDivider(null);
			// Example: "0,,3" splits into "0", "" and "3"; the empty part is skipped and rows 0
			// and 3 are checked. A part that is not a number throws and lands in the catch below.
			if (checkedPositions != null) {
				String[] myPos = checkedPositions.split(",");
				for (int i = 0; i < myPos.length; i++) {
					String myval = myPos[i];
					if (myval.length() != 0) {
						int myvalInt = Integer.parseInt(myval);

						localListView.setItemChecked(myvalInt, true);
					}
				}
			}
		} catch (Exception e) {
			// Any failure while building the list is logged to Crashlytics and shown in a dialog
			// that only OK can close, which finishes the activity with result 2. If the failure
			// came before inflation, rootView is still null and null is returned.
			Crashlytics.getInstance().core
					.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(e);

			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(R.string.area_list_exception));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new FinishActivityListener(this));
			alertDialog.show();
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with cancelSplashTimer in onResume; the database is likewise closed here and
		// reopened there.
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

		if (FragmentBaseClass.timerActive) {
			Log.d("ForeBackCheck", "Returned from background");
		}

		FragmentBaseClass.cancelSplashTimer();

		// Reopens the database closed in onPause, so onDestroy can still save the selection.
		openDatabase();

		// Needed for this fragment to receive the home button in onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
		}
	}

	/**
	 * Fills items, checkedPositions and usableKey for Globals.navigationMode. An unmatched
	 * value leaves all three unchanged.
	 */
	private void loadUsableItems() {
		// A null dataSource means no earlier open succeeded, so this retries once. If it fails
		// again, the getter below throws a NullPointerException, which onCreateView's catch turns
		// into the error dialog.
		if (dataSource == null) {
			closeDatabase();
			openDatabase();
		}

		// Each case sets items, checkedPositions and usableKey together; the key strings must
		// match those tested in onDestroy.
		switch (Globals.navigationMode) {
		case 0: // Auricular
			items = AuricularQueries.getColumnHeadersWithImage();
			checkedPositions = dataSource.getAuricularSelection();
			usableKey = "usableAuricular";
			break;
		case 1: // Diagnosis
			items = ZangfuPathologyQueries.getSectionLabels();
			checkedPositions = dataSource.getDiagnosisSelection();
			usableKey = "usableDiagnosis";
			break;
		case 2: // Formulas
			items = FormulaQueries.getDisplayFieldNames();
			checkedPositions = dataSource.getFormulasSelection();
			usableKey = "usableFormulas";
			break;
		case 3: // Herbs
			items = MateriaMedicaQueries.columnLabelsUser();
			checkedPositions = dataSource.getHerbsSelection();
			usableKey = "usableHerbs";
			break;
		case 4: // TCM Nutrition
			items = NutritionQueries.getImageColumnLabels();
			checkedPositions = dataSource.getNutritionSelection();
			usableKey = "usableTcmNutrition";
			break;
		case 5: // Points
			items = PointQueries.getColumnLabels();
			checkedPositions = dataSource.getPointsSelection();
			usableKey = "usablePoints";
			break;
		case 6: // Scalp
			items = ScalpQueries.getImageLabels();
			checkedPositions = dataSource.getScalpSelection();
			usableKey = "usableScalp";
			break;
		case 7: // Six Channels
			items = SixChannelsQueries.detailLabels();
			checkedPositions = dataSource.getSixChannelsSelection();
			usableKey = "usableSixChannels";
			break;
		case 8: // Tung
			items = TungData.getColumnFlags();
			checkedPositions = dataSource.getTungSelection();
			usableKey = "usableTung";
			break;
		case 9: // Tx Protocols
			items = TxProtocolQueries.dataFieldTitles();
			checkedPositions = dataSource.getTxProtocolsSelection();
			usableKey = "usableTxProtocols";
			break;
		case 10: // Wrist Ankle
			items = WristAnkleQueries.columnLabelsWithImages();
			checkedPositions = dataSource.getWristAnkleSelection();
			usableKey = "usableWristAnkle";
			break;
		case 11: // Pulse Dx
			items = PulseDiagRepository.getColumnLabelsWithImage();
			checkedPositions = dataSource.getPulseDiagSelection();
			usableKey = "usablePulseDiag";
			break;
			
		case 12: // Tongue Dx
				items = TongueQueries.getColumnLabels();
				checkedPositions = dataSource.getTongueDiagSelection();
				usableKey = "usableTongueDiag";
			break;
			
			
		// Mode 13 loads the same labels, selection and key as mode 12, so both share one saved
		// selection.
		case 13: // Tongue Dx
			items = TongueQueries.getColumnLabels();
			checkedPositions = dataSource.getTongueDiagSelection();
			usableKey = "usableTongueDiag";
			break;
		}
	}

	@Override
	
	public void onDestroy() {
		super.onDestroy();

		try {
			// Stays empty when nothing is checked, and the empty string is then saved.
			String whichPositionsSelected = "";

			// A null rootView, left by a failed onCreateView, throws here into the catch below, so
			// nothing is saved or closed.
			localListView = (ListView) rootView.findViewById(R.id.listview_local);

			if (localListView != null) {
				SparseBooleanArray checked = localListView
						.getCheckedItemPositions();
				if (checked != null && checked.size() > 0) {
					whichPositionsSelected = "";
					int size = checked.size(); // number of name-value pairs
												// in the array
					boolean firstTime = true;
					// Entries can hold false after a row is unchecked, so only true values are
					// joined. Keys come in ascending order: {0:true, 2:false, 5:true} gives "0,5".
					for (int i = 0; i < size; i++) {
						if (checked.valueAt(i)) {
							if (firstTime) {
								whichPositionsSelected = Integer.toString(checked
										.keyAt(i));
								firstTime = false;
							} else {
								whichPositionsSelected = whichPositionsSelected
										+ ","
										+ Integer.toString(checked.keyAt(i));
							}
						}
					}

				}
				// Save the selection
				if (usableKey.equalsIgnoreCase("usableAuricular")) { // 0
					// Auricular
					dataSource.saveAuricular(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usableDiagnosis")) { // 1
					// Diagnosis
					dataSource.saveDiagnosis(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usableHerbs")) {
					// Herbs
					dataSource.saveHerbs(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usableFormulas")) {
					// Formulas
					dataSource.saveFormulas(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usablePoints")) {
					// Points
					dataSource.savePoints(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usablePulseDiag")) {
					dataSource.savePulseDiag(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usableScalp")) {
					dataSource.saveScalp(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usableSixChannels")) {
					dataSource.saveSixChannels(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usableTcmNutrition")) {
					dataSource.saveTcmNutrition(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usableTongueDiag")) {
					dataSource.saveTongueDiag(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usableTung")) {
					dataSource.saveTung(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usableTxProtocols")) {
					dataSource.saveTxProtocols(whichPositionsSelected, database);
				} else if (usableKey.equalsIgnoreCase("usableWristAnkle")) {
					dataSource.saveWristAnkle(whichPositionsSelected, database);
				}
			}

			// Closed only after the save, which uses the database handle.
			closeDatabase();
			AppUtils.clearViews(rootView.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	private void closeDatabase() {
		// An SQLException is logged through DatabaseHelper; any other exception clears the
		// database field. On success the field keeps its old reference.
		try {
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
			// Each call takes the handle from the DatabaseManager singleton and builds a fresh
			// AppSettings bound to it. Only SQLException is caught: one thrown while opening
			// leaves both fields unchanged and shows a dialog whose OK just closes it; other
			// exceptions reach the caller.
			database = DatabaseManager.getInstance(getActivity()).openDatabase(
					getActivity());

			dataSource = new AppSettings();
			dataSource.init(database);

		} catch (SQLException e) {
			// Show message
			final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
					.create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog
					.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
			Crashlytics.getInstance().core.setString("myVariable",
					e.getLocalizedMessage());
			Crashlytics.getInstance().core.setString("reason",
					"Unable to open database");
			Crashlytics.getInstance().core.logException(e);

			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new DatabaseErrorListener(this));
			alertDialog.show();

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		// The home button sets MainFragment2.pendingRefresh and finishes the activity once;
		// finishing is not reset afterwards.
		case android.R.id.home:
			// Prevent multiple clicks from
			// running this multiple times
			if (!finishing) {
				finishing = true;
				MainFragment2.pendingRefresh = trueValue;
				getActivity().finish(); // Finish this activity
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has already toggled the clicked row when this runs, so the scan sees the new
		// state.
		boolean anySelected = this.anySelected;

		localListView = (ListView) rootView.findViewById(R.id.listview_local);

		SparseBooleanArray checked = localListView.getCheckedItemPositions();
		if (checked != null && checked.size() > 0) {
			int size = checked.size(); // number of name-value pairs in the
										// array
			for (int i = 0; i < size; i++) {
				if (checked.valueAt(i)) {
					anySelected = trueValue;
				}
			}

			// No true entry means this click unchecked the last checked row. performItemClick
			// toggles it back on and re-enters onItemClick, which then finds a checked row and
			// stops. Example: only row 3 checked, tap row 3, giving {3:false}; row 3 is re-checked
			// and the warning shows.
			if (!anySelected) {
				final int positionFinal = position;
				final AdapterView<?> adapterParentFinal = parent;

				localListView.performItemClick(
						adapterParentFinal.getAdapter().getView(positionFinal,
								null, null), positionFinal,
						localListView.getItemIdAtPosition(positionFinal));

				final AlertDialog alertDialog = new AlertDialog.Builder(
						getActivity()).create();

				alertDialog.setTitle("Warning!");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);

				alertDialog.setMessage("You must have at least 1 field selected!");
				// OK only closes the warning; the row was already re-checked above.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new WarningDismissListener(this));
				alertDialog.show();
			}
		}
	}
}
