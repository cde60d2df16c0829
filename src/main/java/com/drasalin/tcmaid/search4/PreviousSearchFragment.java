/*
 * Shows the stored search history in a spinner and lets the user rerun an entry, delete the
 * selected one, or delete them all. onResume opens the static shared database. reloadSearchItems
 * then turns each history row into a label in displayItems, with its _id at the same index in
 * itemIds. updateViewState then shows or hides the buttons and rebinds the spinner, so those two
 * must run in that order. onItemSelected records the chosen label and id, and performSearch parses
 * them plus the stored row into MainFragment2's static search settings before starting
 * ItemSearchTask. onPause and onDestroy close the database, so it is only expected to be open
 * while the fragment is resumed.
 */
package com.drasalin.tcmaid.search4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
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
import com.drasalin.tcmaid.database.SearchHistory;
import com.drasalin.tcmaid.database.SixChannelsQueries;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;

import java.util.Locale;

public class PreviousSearchFragment extends Fragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Label of the current spinner choice: null until a choice is made, and empty after
	 * onNothingSelected; performSearch returns early only on null.
	 */
	String selectedItem;

	// UI Controls
	Spinner spinner;
	/**
	 * Both buttons are hidden by updateViewState whenever the history has no entries.
	 */
	Button searchButton;
	Button trashButton;

	/**
	 * Spinner labels built by reloadSearchItems; this array and itemIds are created together with
	 * the same length and share indexes, so one spinner position picks both.
	 */
	String[] displayItems;

	int[] itemIds;

	/**
	 * Database _id of the selected history row; performSearch loads that row's stored options and
	 * deleteSearch removes it.
	 */
	int selectedId;

	/**
	 * The application context and host activity are captured in onCreate and again in
	 * onActivityCreated.
	 */
	Context appContext;

	Activity activity;

	View rootView;
	/**
	 * Static, so every instance shares one handle; it is set by openDatabase and read by the query
	 * and delete methods, and closeDatabase sets it to null only when closing throws something
	 * other than SQLException.
	 */
	static SQLiteDatabase database;
	/**
	 * Settings helper created anew on each successful openDatabase and bound to the newly opened
	 * database.
	 */
	private AppSettings searchHelper;
	private UnusedPlaceholder searchData;

	/**
	 * Used throughout as named boolean constants: enabled is true and disabled is false.
	 */
	boolean enabled = true;
	boolean disabled = !enabled;
	/**
	 * Cleared for each row reloadSearchItems reads and set only for rows whose stored filter lists
	 * several items, so after a reload it reflects the last row; updateSpinnerAdapter branches on
	 * it.
	 */
	private boolean encodingMode = disabled;

	Fragment childFragment = null;

	/**
	 * Set to the current fragment just before the delete dialog is shown, giving static access to
	 * the fragment that opened it.
	 */
	static PreviousSearchFragment instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = getActivity().getApplicationContext();
		activity = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = getActivity().getApplicationContext();
		activity = getActivity();
	}

	/**
	 * Inflates the layout, wires the two buttons and finds the spinner; the spinner is only filled
	 * later, in onResume. Any failure is reported to Crashlytics and answered with an alert, and
	 * whatever rootView holds at that point, possibly null, is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			// Restore the stored orientation lock
			if (MainFragment2.isDataReady == true) {

				// Only when MainFragment2.isDataReady is set: a stored mode of 1 or 9 requests
				// portrait or reverse portrait, matching those ActivityInfo constant values, and
				// any other value leaves the requested orientation untouched.
				final int currentOrientation = AppUtils.
						getOrientationMode(getActivity(), 1);

				if (currentOrientation == 1) {
					getActivity().
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (currentOrientation == 9) {
					getActivity().
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
			}

			rootView = inflater.inflate(R.layout.prevsearch,
					container, false);

			getActivity().setTitle("Previous Search");

			// The search button
			searchButton = (Button) rootView.findViewById(R.id.search);
			searchButton.setOnClickListener(new FirstButtonListener(this));

			// The trash button
			trashButton = (Button) rootView.findViewById(R.id.trashsearches);
			trashButton.setOnClickListener(new SecondButtonListener(this));

			// Find the spinner
			spinner = (Spinner) rootView.findViewById(R.id.previous_search);
		} catch (Exception e) {
			Crashlytics.getInstance().core.setString ( "myVariable", e.getLocalizedMessage() );
			Crashlytics.getInstance().core.logException ( e );

			// Back presses and outside touches cannot cancel this dialog, so the user must press
			// OK, which FinishDialogListener handles.
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
			dialog.setTitle("Attention:");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage(getString(R.string.area_list_exception));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new FinishDialogListener(this));
			dialog.show();
		}
		return rootView;
	}

	/**
	 * Pairs with onResume: the splash timer starts and the database closes whenever the fragment
	 * leaves the foreground.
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
	 * Cancels the splash timer and reopens the database. If the handle is null or closed
	 * afterwards, it returns before querying, so the spinner keeps its previous contents.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (FragmentBaseClass.timerActive) {
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer();

		openDatabase();
		if (database == null || !database.isOpen()) {
			return;
		}

		// reloadSearchItems must come first because updateViewState reads the fresh displayItems
		// length and builds the adapter from it.
		reloadSearchItems();
		
		updateViewState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		selectedItem = "";	// nothing was selected
	}

	/**
	 * Rebinds the spinner to a SimpleTextAdapter over the current displayItems, so it has to
	 * follow reloadSearchItems.
	 */
	private void updateSpinnerAdapter() {
		if (encodingMode) {
			SimpleTextAdapter spinnerAdapter = new
					SimpleTextAdapter<>(getActivity(), R.layout.spinner_item,
					searchData, displayItems);
			spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);
			spinner.invalidate();
		} else {
			SimpleTextAdapter spinnerAdapter = new
					SimpleTextAdapter<>(getActivity(), R.layout.spinner_item,
					searchData, displayItems);
			spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);
			spinner.invalidate();
		}
	}

	/**
	 * Turns the selected label back into search settings in MainFragment2 and starts
	 * ItemSearchTask with the resulting search text. Selections are reset first, even when nothing
	 * is selected and the method then returns.
	 */
	protected void performSearch() {
		MainFragment2.resetSelections();

		if (selectedItem == null) {
			return;	// exit if nothing was selected
		}

		// Labels from reloadSearchItems have the form 'text {Mode} filter W', so ' {' marks where
		// the search text ends; text without it is searched as-is in mode 0, which
		// reloadSearchItems shows as Any.
		final int selPosition = selectedItem.indexOf(" {");
		if (selPosition == -1) {
			MainFragment2.searchText = selectedItem;
			MainFragment2.andMode = 0;	// the default
		} else {
			// Great! We have special options...
			// Place the search term (string) here
			MainFragment2.searchText = selectedItem.substring(0, selPosition);

			// We know that this starts with the search term
			// We just need to find the AndMode...
			// Parse to find {}...
			final int locOne = selectedItem.indexOf(" {All}");
			// Example: in 'ginger {All}  W' the term is 'ginger' and ' {All}' sits at index 6,
			// giving andMode 1. The checks run All, Any, Lazy and a later match overrides an
			// earlier one. A tag at index 0, as when the search text is empty, is not matched.
			if (locOne > 0) {
				MainFragment2.andMode = 1;
			}
			final int locTwo = selectedItem.indexOf(" {Any}");
			if (locTwo > 0) {
				MainFragment2.andMode = 0;
			}
			final int locThree = selectedItem.indexOf(" {Lazy}");
			if (locThree > 0) {
				MainFragment2.andMode = 2;
			}

			// Only the trailing " W" flag counts.
			final int locFour = selectedItem.lastIndexOf(" W");
			// Whole-word matching shows as a final ' W'; otherwise the label ends in spaces. So
			// 'ginger {All}  W' (length 15, ' W' at 13) sets the flag and 'ginger {All}  ' does
			// not.
			MainFragment2.wholeWordsChecked = false;
			if (locFour > 0 && locFour == selectedItem.length() - 2) {
				MainFragment2.wholeWordsChecked = true;
			}

			// Load the stored search options for the selected _id
			@SuppressWarnings("ConstantConditions") final String sQuery = String.format(Locale.US,
                    "%s _id=%d", SearchHistory.buildSearchSelect(), selectedId);

			// The query appends an _id condition to the shared history select; the stored row's
			// columns then override the mode parsed from the label.
			SQLiteCursor cursor = null;

			try {
				cursor = (SQLiteCursor) database.rawQuery(sQuery, null);
				int count = cursor.getCount();
				if (cursor.moveToFirst()) {
					// Column 2 holds the mode, and columns 3 and 4 are flags stored as 1 for true;
					// the later columns are only read when column 3 is 1 and column 4 is not.
					MainFragment2.andMode = (cursor.getInt(2));
					MainFragment2.dedupeJoin = (cursor.getInt(3) == 1);
					MainFragment2.filterTung = (cursor.getInt(4) == 1);

					if (MainFragment2.dedupeJoin && !MainFragment2.filterTung) {
						MainFragment2.lastPosition = (cursor.getInt(5));
						MainFragment2.lastOffset = (cursor.getInt(6));

						// Both lists are cleared before refilling so entries from an earlier
						// search do not carry over.
						MainFragment2.matchedIds.clear();
						MainFragment2.keywords.clear();

						String val = cursor.getString(7).trim();
						if ((val != null) && (val.length() > 0)) {

							// split works on a regular expression
							String[] fields = val.split("~");
							// Column 7 joins ids with '~': '3~~7~' yields 3 and 7, because split
							// drops trailing empty parts and the loop skips the others. A
							// non-numeric part throws NumberFormatException, which the
							// SQLException handler does not catch. The raw joined string is also
							// kept in currentHerbName.
							MainFragment2.currentHerbName = val;

							for (String s : fields) {
								if (!s.equalsIgnoreCase("")) {
									MainFragment2.matchedIds.add(Integer.parseInt(s.trim()));
								}
							}
							String val2 = cursor.getString(8);	// this is appended with ~ as well
							// Keywords use the same joining: with ids 3 and 7 and column 8
							// 'root~bark' the list becomes root and bark, while a single id adds
							// the column unsplit.
							if (MainFragment2.matchedIds.size() == 1) {	// if only one element, then no need to split
								MainFragment2.keywords.add(val2);
							} else {	// split
								fields = val2.split("~");
								for (String s : fields) {
									MainFragment2.keywords.add(s);
								}
							}
						}
						// Columns 9 and 10 replace the whole-word flag parsed from the label, but
						// only in this branch; otherwise the label's ' W' result stands.
						MainFragment2.filterPoints = (cursor.getInt(9) == 1);
						MainFragment2.wholeWordsChecked = (cursor.getInt(10) == 1);
					}
				}
			} catch (SQLException e) {
				// SQL errors are only logged; the search still starts with whatever settings were
				// parsed from the label.
				DatabaseHelper.logSqlException(e);
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		// Reached for both label forms; the task receives the search text as its only parameter.
		final ItemSearchTask itemSearchTask = new ItemSearchTask(this, this);
		itemSearchTask.execute(new String[]{MainFragment2.searchText});
	}

	/**
	 * Opens the delete dialog under the tag 'dialog' after recording this fragment in the static
	 * instance field.
	 */
	protected void showDeleteDialog() {
// DialogFragment.show() will take care of adding the fragment
// in a transaction.  We also want to remove any currently showing
// dialog, so make our own transaction and take care of that here
//@noformat
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		instance = this;
		DeleteDialogFragment.newInstance("Warning", "You can delete all previous search phrases or the current selected one! Choose below.")
				.show(getFragmentManager().beginTransaction(), "dialog");
//@format
	}

	/**
	 * Deletes stored searches through SearchHistory.deleteSearchesByText with null text, then
	 * reloads and refreshes in the same order as onResume.
	 */
	public void deleteAllSearches() {
		SearchHistory.deleteSearchesByText(null, database);

		reloadSearchItems();
		
		updateViewState();
	}

	public void onSearchCleared() {

	}

	/**
	 * Home is consumed here. The first tap sets MainFragment2.pendingRefresh, finishes the
	 * activity and sets exitRequested, so later taps only return true; other items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemID = item.getItemId();
		if (itemID == android.R.id.home) {
			if (!exitRequested) {
				exitRequested = true;
				MainFragment2.pendingRefresh = enabled;
				getActivity().finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps repeated home taps from finishing the activity more than once.
	 */
	private boolean exitRequested = false;

	/**
	 * The position can index both arrays directly because the adapter is built from displayItems
	 * and itemIds is filled row by row alongside it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
		selectedItem = displayItems[position];
		selectedId = itemIds[position];
	}

	/**
	 * Deletes the row with the selected _id, then reloads and refreshes so the deleted label
	 * leaves the spinner.
	 */
	public void deleteSearch() {
		SearchHistory.deleteSearchById(selectedId, database);

		reloadSearchItems();
		
		updateViewState();
	}

	/**
	 * Closes the database, then unbinds drawables under the root view; an exception there, such as
	 * rootView being null after onCreateView failed, is printed and ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		closeDatabase();
		
		try {
			AppUtils.unbindDrawables(rootView.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();

	}

	/**
	 * Rebuilds displayItems and itemIds from the history query, which is the shared select
	 * followed by MainFragment2.whereFilter. Each row becomes 'text {Mode} filter W'. For example,
	 * _id 12, text 'cough', mode 1, column 3 at 0 and whole words 1 give itemIds entry 12 and the
	 * label 'cough {All}  W'. A SQLException is only logged, leaving the arrays as they stood when
	 * it was thrown.
	 */
	final void reloadSearchItems() {
		// Implement the pull-down for the search history
		String sQuery;
		String sSelect;

		// We need more of this information so we can do an arbitrary search
		sSelect = SearchHistory.buildSearchSelect();
		sQuery = sSelect + MainFragment2.whereFilter;

		SQLiteCursor cursor = null;

		try {
			// Query the database
			cursor = (SQLiteCursor) database.rawQuery(sQuery, null);
			int entries = cursor.getCount();

			// Create matching arrays
			displayItems = new String[entries];
			// Both arrays are sized from the row count before the loop, so an empty history yields
			// zero-length arrays and updateViewState hides the buttons.
			itemIds = new int[entries];

			if (cursor.moveToFirst()) {
				int ii = 0;
				do {
					// Get stuff for description

					// The SearchString
					String searchText = cursor.getString(1);

					// The andMode
					final int anMode = cursor.getInt(2);

					// The dedupeJoin
					int dedupeJoinInt = cursor.getInt(3);

					// The filterPoints
					int filterPointsInt = cursor.getInt(4);

					// The filterCategory
					int filterCategoryInt = cursor.getInt(5);

					// The filterItem
					int filterItemInt = cursor.getInt(6);

					// The matchedIds
					String ids = cursor.getString(7);

					// The keywords
					String kys = cursor.getString(8);

					// The Tung Id
					int tungId = cursor.getInt(9);

					// The Whole Words
					int wholeWordsCheck = cursor.getInt(10);

					String filterType = "";
					// Reset for each row so a multi-item row does not mark the rows after it.
					encodingMode = disabled;
					
					// A filter text is only added when column 3 is 1. Column 4 at 1 gives the
					// fixed '[Points, Tung]'. Otherwise, column 9 at 1 lists every item in column
					// 7 and shows the column 8 keywords in place of the search text; any other
					// value describes the single item in column 6 of the category in column 5.
					if (dedupeJoinInt == 1) {	// need to check the flag
						if (filterPointsInt == 1) {
							filterType = "[Points, Tung]";
							encodingMode = disabled;
						} else {
							if (tungId == 1) {
								encodingMode = enabled;
								// We show multiple items here
								filterType = describeItems(filterCategoryInt, ids);
								searchText = kys;
							} else {
								filterType = describeItem(filterCategoryInt, filterItemInt);
							}
						}
					}
					// Items are assigned by the actual database id...
					itemIds[ii] = cursor.getInt(0);

					// Mode 1 shows All, 2 shows Lazy, and any other value shows Any; performSearch
					// maps these back to 1, 2 and 0.
					String modeLabel = "Any";
					if (anMode == 1) {
						modeLabel = "All";
					} else if (anMode == 2) {
						modeLabel = "Lazy";
					}

					// Empty parts still keep their separating spaces, as in 'cough {Any}  ' with
					// two trailing spaces, which is why performSearch only accepts ' W' as the
					// last two characters.
					displayItems[ii] = String.format(Locale.getDefault(),
					"%s {%s} %s %s", searchText, modeLabel, filterType, wholeWordsCheck == 1 ? "W" : "");

					ii += 1;
				} while (cursor.moveToNext());
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	// Captures all cases
	private String describeItem(final int filterCategoryInt, final int filterItemInt) {
		// Maps category 0 to 12 to a section name and that section's label array, indexed by
		// filterItemInt. Category 4 with item 2 gives '[Herbs : ', then the third
		// MateriaMedicaQueries.columnLabels() entry, then ']'. An unknown category gives '[ : ]',
		// and an out-of-range index throws ArrayIndexOutOfBoundsException.
		String displayItem = "";
		@SuppressWarnings("SpellCheckingInspection") String itemDescription = "";

		switch (filterCategoryInt) {
			case 0:
				displayItem = AuricularQueries.getColumnHeaders()[filterItemInt];
				itemDescription = "Auricular";
				break;
			case 1:
				displayItem = ZangfuPathologyQueries.getColumnLabels()[filterItemInt];
				itemDescription = "Diagnosis";
				break;
			case 2:
				displayItem = NutritionQueries.getColumnLabels()[filterItemInt];
				itemDescription = "Food";
				break;
			case 3:
				displayItem = FormulaQueries.getFieldLabels()[filterItemInt];
				itemDescription = "Formulas";
				break;
			case 4:
				displayItem = MateriaMedicaQueries.columnLabels()[filterItemInt];
				itemDescription = "Herbs";
				break;
			case 5:
				displayItem = PointQueries.getLabels()[filterItemInt];
				itemDescription = "Points";
				break;
			case 6:
				displayItem = PulseDiagRepository.getColumnLabels()[filterItemInt];
				itemDescription = "Pulse";
				break;
			case 7:
				displayItem = ScalpQueries.getDisplayLabels()[filterItemInt];
				itemDescription = "Scalp";
				break;
			case 8:
				displayItem = SixChannelsQueries.displayLabels()[filterItemInt];
				itemDescription = "SixStages";
				break;
			case 9:
				displayItem = TongueQueries.getColumnTitles()[filterItemInt];
				itemDescription = "Tongue";
				break;
			case 10:
				displayItem = TungData.getColumnLabels()[filterItemInt];
				itemDescription = "Tung";
				break;
			case 11:
				displayItem = TxProtocolQueries.columnTitles()[filterItemInt];
				itemDescription = "TxProtocol";
				break;
			case 12:
				displayItem = WristAnkleQueries.columnLabels()[filterItemInt];
				itemDescription = "WristAnkle";
				break;
		}
		return String.format(Locale.getDefault(), "[%s : %s]", itemDescription, displayItem);
	}

	/**
	 * Uses the same category table as describeItem for each '~'-separated id and joins the labels
	 * with ', '. Category 5 with ids '1~3' gives '[Points : ', then label 1, ', ', label 3, then
	 * ']'. Unlike performSearch it does not skip empty parts, so '1~~3' throws
	 * NumberFormatException.
	 */
	private String describeItems(final int filterCategoryInt, final String ids) {
		@SuppressWarnings("SpellCheckingInspection") String itemDescription = "";
		int currentValue;
		String displayItem = "";
		String joinedItems = "";
		boolean flag = enabled;
		
		String[] sp = ids.split("~");

		for (String s : sp) {
			currentValue = Integer.parseInt(s.trim());

			switch(filterCategoryInt) {
				case 0:
					displayItem = AuricularQueries.getColumnHeaders()[currentValue];
					itemDescription = "Auricular";
					break;
				case 1:
					displayItem = ZangfuPathologyQueries.getColumnLabels()[currentValue];
					itemDescription = "Diagnosis";
					break;
				case 2:
					displayItem = NutritionQueries.getColumnLabels()[currentValue];
					itemDescription = "Food";
					break;
				case 3:
					displayItem = FormulaQueries.getFieldLabels()[currentValue];
					itemDescription = "Formulas";
					break;
				case 4:
					displayItem = MateriaMedicaQueries.columnLabels()[currentValue];
					itemDescription = "Herbs";
					break;
				case 5:
					displayItem = PointQueries.getLabels()[currentValue];
					itemDescription = "Points";
					break;
				case 6:
					displayItem = PulseDiagRepository.getColumnLabels()[currentValue];
					itemDescription = "Pulse";
					break;
				case 7:
					displayItem = ScalpQueries.getDisplayLabels()[currentValue];
					itemDescription = "Scalp";
					break;
				case 8:
					displayItem = SixChannelsQueries.displayLabels()[currentValue];
					itemDescription = "SixStages";
					break;
				case 9:
					displayItem = TongueQueries.getColumnTitles()[currentValue];
					itemDescription = "Tongue";
					break;
				case 10:
					displayItem = TungData.getColumnLabels()[currentValue];
					itemDescription = "Tung";
					break;
				case 11:
					displayItem = TxProtocolQueries.columnTitles()[currentValue];
					itemDescription = "TxProtocol";
					break;
				case 12:
					displayItem = WristAnkleQueries.columnLabels()[currentValue];
					itemDescription = "WristAnkle";
					break;
			}

			// flag marks the first item, which is taken without a leading separator.
			if (flag) {
				flag = disabled;
				joinedItems = displayItem;
			} else {
				joinedItems = String.format(Locale.getDefault(), "%s%s %s", joinedItems, ",", displayItem);
			}
		}

		return String.format(Locale.getDefault(), "[%s : %s]", itemDescription, joinedItems);
	}
	
	/**
	 * Shows both buttons only when there is at least one label, then registers this fragment as
	 * the spinner listener and rebuilds the adapter; displayItems must already be set by
	 * reloadSearchItems.
	 */
	final void updateViewState() {
		if (displayItems.length == 0) {
			trashButton.setVisibility(View.INVISIBLE);
			searchButton.setVisibility(View.INVISIBLE);
		} else {
			trashButton.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
		}
		spinner.setOnItemSelectedListener(this);
		updateSpinnerAdapter();
	}

	/**
	 * Closes through the DatabaseManager singleton: SQL errors are logged and any other exception
	 * clears the static handle. Garbage collection is then requested twice.
	 */
	private void closeDatabase() {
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

	/**
	 * Stores the opened handle in the static field and binds a fresh AppSettings to it. On
	 * SQLException the user is told to restart and the field keeps its previous value, which
	 * onResume then checks for null or closed.
	 */
	private void openDatabase() {
		try {
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());

			searchHelper = new AppSettings();
			searchHelper.setDatabase(database);
		} catch (SQLException e) {
			MessageDialog newFragment = MessageDialog.newInstance(
					"Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
			newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}
}
