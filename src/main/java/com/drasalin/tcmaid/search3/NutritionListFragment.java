/*
 * Shows the nutrition foods as an alphabetical ListView with a section header for each leading
 * character and a tappable side index of those sections. On each load, onCreateLoader refills the
 * temp table t_tcmnutrition inside a transaction and returns a CursorLoader over it.
 * populateFromCursor turns the rows into items, buildSectionedList turns those into headers and
 * entries, and buildSideIndex then draws the index. Tapping an entry or choosing Add stores the
 * selection in static fields of MainFragment2 and in shared preferences, then replaces this
 * fragment with a detail or add fragment. The database is opened in onActivityCreated and onResume
 * and closed in onPause and onDestroy, and MainFragment2.pendingRefresh makes onResume reset the
 * selection and restart the loader.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.dialogs.TcmNutritionAddFragment;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.NutritionDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own item click listener and loader callbacks; onActivityCreated sets loaderCallbacks
 * to this, so both initLoader and restartLoader deliver results to onLoadFinished.
 */
public class NutritionListFragment extends Fragment implements AdapterView.OnItemClickListener,
		androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> { // LoaderCallbacks
    // Read by its search task (SearchTask9): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchTab = true;
    boolean searching;
    androidx.fragment.app.Fragment resultsFragment;

	// ===========================================================
	// Constants
	// ===========================================================

 	private static String rawCheckQuery = "SELECT _id, food FROM tcmnutrition";

	// --- Fields ---
	View rootView;

	/**
	 * Set in showSearchDialog; being static, it refers to the last fragment that opened the search
	 * dialog.
	 */
	static NutritionListFragment searchTarget;
	static float touchX;
	/**
	 * Shared statically; scrollToTouchPosition divides touchY by the section height to pick a
	 * section.
	 */
	static float touchY;
	/**
	 * Side index height in pixels, refreshed in both buildSideIndex and scrollToTouchPosition.
	 */
	private int sideIndexHeight;
	/**
	 * Number of sections, not of visible labels, so a touch is mapped over all sections even when
	 * buildSideIndex thinned the labels.
	 */
	private int sectionCount;

	ListView listView;
	boolean rawCheckEnabled;
	AppSettings dataHelper;
	/**
	 * closeDatabase does not null this after a successful close, so callers test isOpen() as well
	 * as null.
	 */
	private SQLiteDatabase database;
	/**
	 * Updated on every tap, including rejected ones, and 0 at start, so the first tap always
	 * passes the 750 ms gate.
	 */
	private long lastClickTime;
	private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;

	/**
	 * True from initLoader or restartLoader until populateFromCursor or onLoaderReset; onResume
	 * does not restart the loader while it is set.
	 */
	private boolean loaderActive;

	/**
	 * Selection clause and arguments for the CursorLoader, rebuilt in onCreateLoader and cleared
	 * by a pending refresh in onResume.
	 */
	private String selectionColumn;
	private String[] selectionArgs;

	private static final int LOADER_ID = 16;

	/**
	 * Assigned only in initLoader; restartLoader reuses whatever it holds.
	 */
	private String[] projection;

 	private final String tableName = "t_tcmnutrition";
	private final String idColumn = "_id";
	private final String foodColumn = "food";
	private final String sortColumn = "food";

	boolean enabled = true;
	/**
	 * Derived once from enabled, so it is false; it serves as a readable false throughout.
	 */
	boolean disabled = !enabled;

	private Parcelable listState = null;

	int listPosition = 0;
	int itemPosition = 0;

	/**
	 * When true, entries matched by buildCountByIdQuery are drawn blue; stays false until
	 * loadDisplayPrefs reads AppSettings.
	 */
	protected boolean colorEnabled = disabled;

	/**
	 * When true, onItemClick records the first visible row before navigating away.
	 */
	private boolean restorePosition = disabled;

	/**
	 * Rows of the last load, with PointCategory used as a holder: name, row ID, rank as the
	 * section prefix length, and points as the text color. Only non-empty names are kept.
	 */
	private ArrayList<PointCategory> items = new ArrayList<>();

	/**
	 * One {upper-cased label, first list index, last list index} array per section, in list order.
	 */
	private List<Object[]> sideIndexEntries = new ArrayList<>();
	/**
	 * Maps each section label to the list index of its header row.
	 */
	private HashMap<String, Integer> sectionPositions = new HashMap<>();
	/**
	 * Set on the first Home press so that a repeated tap does not finish the activity a second
	 * time.
	 */
	private boolean exiting = false;
	/**
	 * Set in onResume while the splash timer is still active, so that resume skips the loader
	 * restart once.
	 */
	private boolean returnedFromBackground = false;
	Fragment pendingFragment = null;

	// ===========================================================
	// Constructors
	// ===========================================================

	public NutritionListFragment() {

	}

	/**
	 * Delegates straight to populateFromCursor, which does all the list building.
	 */
	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader,
	                           Cursor cursor) {
		populateFromCursor(loader, cursor);
	}

	// ===========================================================
	// Methods
	// ===========================================================
	public void scrollToTouchPosition() {

		// Splits the index height evenly across all sections: a height of 280 with 14 sections
		// gives 20 px each, so touchY 65 picks index 3. Touches past the last section are ignored.
		LinearLayout sideIndex = rootView
				.findViewById(R.id.sideIndex);

		sideIndexHeight = sideIndex.getHeight();

		// Height of one section in the side index
		double sectionHeight = sideIndexHeight / (double) sectionCount;

		// * what was clicked?
		int itemIndex = (int) (touchY / sectionHeight);

		// * display correct section based on index

		if (itemIndex < sideIndexEntries.size()) {
			// Load the list at the specified position
			Object[] elem = sideIndexEntries.get(itemIndex);
			// The header position is looked up with the label stored in sideIndexEntries, and the
			// ListView then jumps to that header.
			int position = sectionPositions.get(elem[0]);
			listView.setSelection(position);
		}

	}

	/**
	 * Create the side index, one label per section, thinned out so that the
	 * labels fit into the height of the index.
	 */
	public void buildSideIndex() {
		// A NullPointerException anywhere in the build, for instance before rootView is inflated,
		// is caught and only printed.
		try {
			LinearLayout layout = rootView
					.findViewById(R.id.sideIndex);

			// Old labels are removed first because this runs after every load.
			layout.removeAllViews();

			// Total index count
			sectionCount = sideIndexEntries.size();

			// With no sections, the index stays empty and no touch listener is attached.
			if (sectionCount < 1)
				return;

			// Each label takes about 20 pixels of height
			int maxButtons = (int) Math.floor((layout.getHeight() / 20));
			int labelCount = sectionCount;
			// Halves the label count until it fits. A height of 300 gives maxButtons 15, so 27
			// sections become 13 labels; the step 27/13 becomes 2, which labels sections 1, 3, 5
			// and so on up to 27, 14 labels in all.
			while (labelCount > maxButtons)
				labelCount /= 2;

			double itemDistance = 1;
			// The guard keeps the step at 1 instead of dividing by zero when labelCount has been halved
			// to 0.
			if (labelCount > 0)
				itemDistance = sectionCount / labelCount;

			double itemCount = 1;

			// itemCount is 1-based, so index itemCount - 1 is read. The last section gets a label
			// only when the steps land on it.
			while (itemCount <= sectionCount) {
				// Add index label to a text view
				String label = sideIndexEntries.get((int) itemCount - 1)[0].toString();
				TextView buttonView = new TextView(this.getActivity());
				buttonView.setText(label);
				buttonView.setGravity(Gravity.CENTER);

				// font size
				buttonView.setTextSize(15);

				// Set layout parameters
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f); // View param
				// A weight of 1.0 shares the index height evenly among the labels.
				buttonView.setLayoutParams(layoutParams);

				// Add the TextView
				layout.addView(buttonView);
				itemCount += itemDistance;
			}

			sideIndexHeight = layout.getHeight();

			// Reattached on every build, with this fragment as the listener's target.
			layout.setOnTouchListener(new SearchFragmentTouchListener(this));
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks items in loader sort order, adding a TextItem header whenever the prefix changes and
	 * then a ResultEntry per item. For example, Almond, Apple and Banana give header A at 0,
	 * Almond at 1, Apple at 2, header B at 3 and Banana at 4. That yields sideIndexEntries {A,0,2}
	 * and {B,3,4} and sectionPositions A→0, B→3.
	 */
	protected void buildSectionedList() {

		sideIndexEntries.clear();
		sectionPositions.clear();
		List<ListItem> listItems = new ArrayList<>();

		int startPosition = 0;
		String text, detailText, previousSection = null, thisSection;
		// A prefix that is exactly one digit is grouped under "#".
		Pattern pattern = Pattern.compile("[0-9]");
		Matcher match;

		int count = items.size();

		if (count > 0) {
			for (int loop = 0; loop < items.size(); loop++) {
				final PointCategory point = items.get(loop);

				final String content = point.getName();
				final String label = point.getDesc();

				// Rank is the prefix length; populateFromCursor sets it to 1, so sections are
				// single characters.
				int size = point.getRank();
				final int rowId = point.getId();

				final int color = point.getPoints();

				// Items with a null or empty name, a name shorter than the prefix, or a negative
				// prefix length are skipped and get no row.
				if (content != null && content.length() != 0 && content.length() >= size) {
					if (size < 0)
						continue;
					text = content.substring(0, size);
				} else
					continue;

				match = pattern.matcher(text);
				thisSection = (match.matches() ? "#" : text);

				// A change of section closes the previous one, recording its header index and the
				// index of its last entry, before the new header is added.
				if (previousSection != null && !thisSection.equals(previousSection)) {
					// The section header is added to the list
					final Object[] section = {previousSection.toUpperCase(Locale.UK),
							startPosition, listItems.size() - 1};

					// The side index gets the same indices as the section
					// headers
					sideIndexEntries.add(section);

					// startPosition becomes the index that the new header is about to take.
					startPosition = listItems.size();

				}
				// Also true for the first item, while previousSection is null, so the first header
				// is added without closing anything.
				if (!thisSection.equals(previousSection)) {
					// The section header is added to the list
					listItems.add(new TextItem(thisSection));
					// Save the position of the item in this listView
					sectionPositions.put(thisSection, startPosition);
				}

				previousSection = thisSection;

				// Add the real data to the list
				detailText = label;

				final ResultEntry rawListEntry = new ResultEntry(content,
						detailText, rowId, color);
				listItems.add(rawListEntry);

			}
		}

		// No later change closes the final section, so it is closed here; with no items, nothing
		// is added and the index stays empty.
		if (previousSection != null) {
			// The last section header is added to the list
			final Object[] section = {previousSection.toUpperCase(Locale.UK),
					startPosition, listItems.size() - 1};
			// The last side index gets the same indices as the last section
			// headers
			sideIndexEntries.add(section);
		}

		// The one adapter is reused across loads and only its items are replaced.
		// populateFromCursor restores listState after this returns.
		adapter.setItems(listItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Must run after the loop, because the side index is drawn from the sideIndexEntries
		// filled above.
		this.buildSideIndex();


	}

	// ===========================================================
	// ListAdapter
	// ===========================================================

	private ResultAdapter adapter;

	{
		// Runs as an instance initializer, so the adapter exists before any load.
		adapter = new ResultAdapter();
	}

	// ===========================================================
	// Methods | AdapterView.OnItemClickListener
	// ===========================================================

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
	                        final int position, final long id) {

		long currentClickTime = lastClickTime;

		lastClickTime = System.currentTimeMillis();

		long elapsedTime = lastClickTime - currentClickTime;

		// Ignore clicks that follow too closely on the previous one
		if (elapsedTime < 750L)
			return;

		final TextView titleText = view.findViewById(R.id.textView1);
		titleText.getText().toString();

		// Each row view carries its row ID as the tag of textView1; a negative tag ends the click
		// without navigating.
		Integer actualId = (Integer) (titleText.getTag());
		int adapterPosition = position;

		if (actualId.intValue() < 0)
			return;
		// ok get actualID position
		for (int i = 0; i < items.size(); i++) {
			// Finds the entry's index in items by ID. If no ID matches, adapterPosition keeps the
			// ListView position, which also counts header rows.
			if (items.get(i).getId() == actualId.intValue()) {
				adapterPosition = i;
				break;
			}
		}
		Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", actualId, adapterPosition));
		if (adapterPosition < 0)
			return;

		if (restorePosition)
			listPosition = parent.getFirstVisiblePosition();

		if (AppUtils.debugEnabled) {
			Log.d("AL:onClick()", "position = " + Integer.toString(adapterPosition)
					+ ", id = " + Long.toString(actualId.intValue()));
		}

		// The selection is written as a clause such as "_id=42" and kept in static fields of
		// MainFragment2 together with the index.
		MainFragment2.acupunctureTitle = idColumn + "="
				+ Integer.toString(actualId.intValue());
		MainFragment2.currentRecordId = actualId;
		MainFragment2.nutritionIndex = adapterPosition;
		MainFragment2.useAcupunctureList = disabled;

		// Pushes the current path and selection arguments; onResume removes the stack head again
		// when pendingRefresh is set on return.
		MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
		SelectionStackHelper.pushSelectionArguments(-2147483629);

		SharedPreferences settings = getActivity().getSharedPreferences(
				"primarykeys", 0);
		SharedPreferences.Editor editor = settings.edit();

		// The clause is also saved under "sitn5" in the "primarykeys" preferences; apply writes it
		// asynchronously.
		editor.putString("sitn5", MainFragment2.acupunctureTitle);
		editor.apply();

		// Adding the replacement to the back stack lets Back return to this list.
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.base_layout,
						new NutritionDetailFragment(),
						"TcmNutritionDetail").addToBackStack(null).commit();

	}

	// ===========================================================
	// Life Cycle
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called to instantiate the view
	 */
	@Override
	public View onCreateView(final LayoutInflater layoutInflater,
	                         final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(layoutInflater, container, savedInstanceState);

		if (savedInstanceState != null) {
			// Restores the saved static state through AppUtils before the layout is built.
			AppUtils.restoreBundleState(savedInstanceState, 65536);
		}

		try {

			// A stored lock is applied only once the data is ready, and only for portrait or
			// reverse portrait.
			if (MainFragment2.isDataReady) {

				int request = AppUtils.getOrientationLock(getActivity(), 1);

				// Apply a stored portrait orientation lock
				if (request == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (request == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}

			}

			rootView = layoutInflater.inflate(R.layout.list_alphabet_w_language,
					container, false);
			listView = rootView.findViewById(R.id.programsList);

			listView.setDivider(null);

			// Runs the raw check, which only counts and logs rows, when rawCheckEnabled is true.
			if (rawCheckEnabled)
				runRawCheck();

		} catch (Exception e) {
			// Any failure while building the view is sent to Crashlytics and shown in a dialog
			// that closes only through its OK button.
			com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
			AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage(this.getString(R.string.area_list_exception));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchFragmentCancelListener(this));
			alert.show();
		}

		// Inflate the layout for this fragment
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {
			// Restored before the database opens, so onCreateLoader sees the restored name, title
			// and list.
			restoreState(savedInstanceState);
		}

		// The database must be open before loadDisplayPrefs reads AppSettings and before
		// onCreateLoader writes the temp table.
		this.openDatabase();

		this.loadDisplayPrefs();

		loaderCallbacks = this;

		// When a refresh is pending, the first load is skipped; onResume clears the flag and
		// restarts the loader, since loaderActive is still false.
		if (!MainFragment2.pendingRefresh) {
			initLoader();
		}

	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		final int orientation = newConfig.orientation;
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clears the menu before inflating add_menu so that only its items remain.
		menu.clear();
		inflater.inflate(R.menu.add_menu, menu);

	}

	// The Action Bar Menus hook point
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.search:

				showSearchDialog();

				return true;
			case android.R.id.home:
				// exiting blocks a second tap; setReturnFlag sets pendingRefresh before the
				// activity finishes.
				if (!exiting) {
					exiting = true;
					setReturnFlag();
					getActivity().finish();
				}

				return true;

			case R.id.jump_home:
				popBackStack();
				return true;

			case R.id.menu_add:
				addNutrition();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}


	private void popBackStack() {
		// Flag 1 is POP_BACK_STACK_INCLUSIVE, so with a null name every back stack entry is
		// popped.
		getFragmentManager().popBackStack((String) null, 1);
	}


	private void loadDisplayPrefs() {
		// If settings were never loaded, the connection is closed and reopened, which also creates
		// and loads a new AppSettings.
		if (dataHelper == null) {
			closeDatabase();
			openDatabase();
		}
		this.colorEnabled = dataHelper.isColorEnabled();
		this.restorePosition = dataHelper.isRestorePositionEnabled();
	}

	protected void addNutrition() {
		SharedPreferences settings = getActivity().getSharedPreferences(
				"primarykeys", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Stores the current clause, then pushes navigation and selection state the same way
		// onItemClick does.
		editor.putString("sitn5", MainFragment2.acupunctureTitle);

		editor.apply();
		MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
		SelectionStackHelper.pushSelectionArguments(-2147483629);

		// The database is closed before the add fragment takes over; onResume reopens it.
		closeDatabase();

		getFragmentManager()
				.beginTransaction()
				.replace(R.id.base_layout,
						new TcmNutritionAddFragment(),
						"TcmNutritionAdd").addToBackStack(null).commit();

	}

	/**
	 * onSaveInstanceState(..) saves the scroll state of the list to the bundle.
	 */
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		ListView list = listView;

		try {
			if (list != null) {

				// Saves the ListView state, the first visible position and the pixel offset of its
				// top child (0 when no child is laid out). Any exception is swallowed.
				listState = list.onSaveInstanceState();
				savedInstanceState.putParcelable("listState", listState);

				listPosition = list.getFirstVisiblePosition();

				savedInstanceState.putInt("listPosition",
						listPosition);

				View view = list.getChildAt(0);

				itemPosition = view == null ? 0 : view.getTop();

				savedInstanceState.putInt("itemPosition",
						itemPosition);

			}

		} catch (Exception e) {

		}
	}

	private void restoreState(Bundle savedInstanceState) {

		// The keys "sitn10", "sitn6", "sitn5" and "sitn5a" go back into MainFragment2 statics; a
		// missing key yields 0 or null.
		AppUtils.restoreBundleState(savedInstanceState, 65536);

		if (savedInstanceState != null) {
			listState = savedInstanceState
					.getParcelable("listState");
			listPosition = savedInstanceState
					.getInt("listPosition");

			itemPosition = savedInstanceState
					.getInt("itemPosition");
			MainFragment2.acupunctureIndex = savedInstanceState
					.getInt("sitn10");
			MainFragment2.acupunctureName = savedInstanceState
					.getString("sitn6");
			MainFragment2.acupunctureTitle = savedInstanceState
					.getString("sitn5");
			MainFragment2.acupunctureList = savedInstanceState
					.getStringArray("sitn5a");

		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// onResume reads this timer through timerActive to detect a return from background. The
		// database is closed on every pause.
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

		// Monitor if we have switched foreground / background
		if (FragmentBaseClass.timerActive) {
			returnedFromBackground = true;
			Log.d("ForeBackCheck", "Returned from background");
		}

		FragmentBaseClass.cancelSplashTimer();

		// Reopens the connection that onPause closed.
		if (database == null || !database.isOpen()) {
			this.openDatabase();
		}

		setHasOptionsMenu(enabled);

		// A pending restart relaunches the activity with its own intent and finishes the current
		// one, then clears the flag.
		if (MainFragment2.restartPending) {
			startActivity(getActivity().getIntent());
			getActivity().finish();
			MainFragment2.restartPending = false;
		}

		try {

			String backTitle = "All Food";

			if (MainFragment2.pendingRefresh) {
				// On return with a pending refresh, the navigation head pushed when leaving is
				// removed and the filter is cleared, so the next load is unfiltered.
				MainFragment2.pendingRefresh = disabled;

				if (MainFragment2.navigationStack.size() > 0)
					MainFragment2.navigationStack.removeFirst();

				MainFragment2.acupunctureTitle = null;
				selectionColumn = null;
				selectionArgs = null;

				if (AppUtils.restoreSelectionEnabled) {

					MainFragment2.lastRequestCode = 65536;
					SelectionStackHelper.popSelectionArguments(-2147483629);
					if (AppUtils.traceEnabled)
						Log.d("AL:onResume()", MainFragment2.acupunctureName);
				}

			}

			// The fallback title is the first entry of acupunctureList in list mode, otherwise
			// "All Food"; it is shown only when peekPath returns null.
			if (MainFragment2.useAcupunctureList
					&& MainFragment2.acupunctureList != null) {
				backTitle = MainFragment2.acupunctureList[0];
				MainFragment2.currentTitle = null;
			}

			MainFragment2.currentTitle = MainFragment2.peekPath();

			if (MainFragment2.currentTitle != null)
				getActivity().setTitle(MainFragment2.currentTitle);
			else
				getActivity().setTitle(backTitle);

			// The loader restarts on every resume except the first after a background return, and
			// not while a load is still running.
			if (!returnedFromBackground) {

				if (!loaderActive) {
					restartLoader();
				}
			}
			else {
				returnedFromBackground = false;
			}
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} catch (Exception e) {
			// For an exception with no message, its string and stack trace are logged instead.
			String msg = e.getMessage();
			if (msg == null) {
				msg = e.toString() + "\n" + Log.getStackTraceString(e);
			}
			Log.e("AL:onResume()", msg);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {

			// Resets the shared selection, so a later load without a title runs unfiltered.
			MainFragment2.acupunctureTitle = null;
			MainFragment2.useAcupunctureList = disabled;

		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		}

		this.closeDatabase();

		try {
			AppUtils.unbindViews(rootView
					.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.gc();

	}

	private void runRawCheck() {

		SQLiteCursor c = null;

		try {

			// The cursor is closed in finally, even after an SQLException.
			c = (SQLiteCursor) this.database.rawQuery(rawCheckQuery,
					null);
			int x = c.getCount();
			if (AppUtils.debugEnabled) {
				Log.d("AL:doRawCheck()",
						"query count = " + Integer.toString(x));
				Log.d("AL:doRawCheck()",
						"column count = '" + Integer.toString(c.getColumnCount()) + "' ");
			}

			String name;
			int id;

			if (c.moveToFirst()) {

				do {

					name = c.getString(1);
					id = c.getInt(0);

					if (AppUtils.debugEnabled) {
						Log.d("AL:doRawCheck()",
								Integer.toString(id) + " - " + name);

					}

				} while (c.moveToNext());
			}

		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} finally {

			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
	                             final Intent resultData) {

		switch (requestCode) {
			// For request 1350 with result 2, the activity is given the same result and finishes;
			// other codes are ignored.
			case 1350:
				switch (resultCode) {
					case 2:
						getActivity().setResult(2);
						getActivity().finish();
						break;
				}
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void closeDatabase() {
		try {
			// Closes through the DatabaseManager singleton; a non-SQL exception drops the local
			// reference, so later null checks reopen the connection.
			DatabaseManager.getInstance(getActivity()).closeDatabase();

		} catch (SQLException sqle) {

			DatabaseHelper.logSqlException(sqle);

		} catch (Exception e) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	private void openDatabase() {
		try {

			// A fresh AppSettings is loaded from the new connection on every open. On
			// SQLException, dataHelper keeps its previous value and a blocking dialog is shown.
			this.database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());

			this.dataHelper = new AppSettings();

			dataHelper.load(database);

		} catch (SQLException sqle) {
			AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");

			com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", sqle.getLocalizedMessage());
			com.crashlytics.android.Crashlytics.getInstance().core.setString("reason", "Unable to open database");
			com.crashlytics.android.Crashlytics.getInstance().core.logException(sqle);
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchFragmentDismissListener(this));
			alert.show();

		}
	}

	private void setReturnFlag() {

		MainFragment2.pendingRefresh = enabled;
		// Pops the selection arguments pushed by onItemClick and addNutrition, using the same
		// code.
		SelectionStackHelper.popSelectionArguments(-2147483629);

	}

	/**
	 * Starts the loader for the nutrition list.
	 */
	private void initLoader() {

		projection = new String[]{
				idColumn,
				foodColumn
		};

		this.loaderActive = enabled;

		// initLoader would reuse an existing loader with this ID, so forceLoad is called to start
		// a new load anyway.
		androidx.loader.app.LoaderManager.getInstance(getActivity())
				.initLoader(LOADER_ID, null, loaderCallbacks)
				.forceLoad();


	}

	/**
	 * Restarts the loader for the nutrition list.
	 */
	private void restartLoader() {
		this.loaderActive = enabled;

		// Replaces any existing loader with this ID through onCreateLoader, so the temp table is
		// rebuilt before the new load.
		androidx.loader.app.LoaderManager.getInstance(getActivity())
				.restartLoader(LOADER_ID, null, loaderCallbacks)
				.forceLoad();

	}


	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// Empties the temp table, refills it from the cached query and removes duplicates in one
		// transaction. On SQLException the transaction ends unmarked and is rolled back.
		database.beginTransaction();
		try {
			// Rebuild the temp table that the loader reads from

			if (AppUtils.debugEnabled) {
				Log.d("AL:createCursor()", "Inserting into " + tableName);
			}

			if (MainFragment2.acupunctureName == null) {
				// The union query is built once and cached in acupunctureName; later loads reuse
				// it until onResume or restoreState changes it.
				MainFragment2.acupunctureName = NutritionQueries.buildOrderedUnionQuery(database, dataHelper);
			}
			database.execSQL(NutritionQueries.buildDeleteQuery(tableName));
			database.execSQL(NutritionQueries.buildInsertQuery(tableName, MainFragment2.acupunctureName));
			database.execSQL(NutritionQueries.deleteDuplicateTempQuery());


			database.setTransactionSuccessful();
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} finally {
			database.endTransaction();
		}


		// No filter for the loader. Picks up rows from t_tcmnutrition
		selectionColumn = null;
		selectionArgs = null;


		// Build the correct kind of filter based on mode
		if (MainFragment2.acupunctureTitle != null) {

			// Look up in t_tcmnutrition by row ID where the selection asks for it
			if (AppUtils.isIdSelection(MainFragment2.acupunctureTitle, MainFragment2.acupunctureList, MainFragment2.acupunctureName)) {
				// In ID mode the title is rewritten to "_id" and acupunctureList supplies the
				// arguments; otherwise the title itself is the selection clause.
				MainFragment2.acupunctureTitle = idColumn;
				selectionColumn = idColumn;
				selectionArgs = MainFragment2.acupunctureList;
			} else {
				selectionColumn = MainFragment2.acupunctureTitle;
				selectionArgs = MainFragment2.acupunctureList;
			}

		}

		// Reads the temp table through tempContentUri, sorted by food.
		return new androidx.loader.content.CursorLoader(getActivity(),
				NutritionQueries.tempContentUri,
				projection,
				selectionColumn,
				selectionArgs,
				sortColumn);
	}


	/**
	 * populateFromCursor(..) run on loader completion, this function retrieves data from the cursor and populates the list.
	 */

	public void populateFromCursor(androidx.loader.content.Loader<Cursor> loader,
	                           Cursor cursor) {

		if (cursor == null || cursor.isClosed())
			return;

		Cursor mcursor = cursor;

		// If we got a valid cursor then populate the list
		int x = 0;
		try {
			if (mcursor != null && !mcursor.isClosed()) {
				// Reopened if needed, because the color query below runs directly on this
				// connection.
				if (database == null || !database.isOpen()) {
					this.openDatabase();
				}
				x = mcursor.getCount();

				if (AppUtils.debugEnabled) {
					Log.d("AL:createCursor()", "query count = " + Integer.toString(x));
				}

				// nutritionIds gets every cursor row, but items keeps only non-empty names, so indices
				// in the two lists can differ once a blank name is skipped.
				MainFragment2.nutritionIds.clear();
				items.clear();
				if (mcursor.moveToFirst()) {
					do {
						int rowId = mcursor.getInt(0);
						MainFragment2.nutritionIds.add(rowId);
						PointCategory rawEntry = new PointCategory();

						rawEntry.setRank(1);
						rawEntry.setId(rowId);
						// Names are capitalized and given rank 1, so buildSectionedList groups
						// them by first character.
						rawEntry.setName(TextHelper.capitalizeWords(mcursor.getString(1)));
						// See if we have a color
						if (colorEnabled) {
							// With colors on, one count query runs per row, and a count above zero
							// makes the row blue.
							int count = DatabaseHelper.queryInt(NutritionQueries.buildCountByIdQuery(rowId), database);
							if (count > 0)
								rawEntry.setPoints(Color.BLUE);
							else
								rawEntry.setPoints(Color.BLACK);
						} else {
							rawEntry.setPoints(Color.BLACK);
						}

						if (rawEntry.getName().length() > 0)
							items.add(rawEntry);

					} while (mcursor.moveToNext());
				}

				buildSectionedList();
			}
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		}

		// Cleared even after an SQLException, so onResume can start the next load.
		loaderActive = disabled;

		listView.invalidate();

		// x stays 0 if the count was never read. The message stands in for the list until a later
		// load returns rows.
		if (x == 0) {
			// Status message
			showMessage("< No Entries For This Category >");
		}

		// listState from onSaveInstanceState or restoreState brings the scroll position back after
		// the new adapter is set.
		if (listState != null) {
			listView.onRestoreInstanceState(listState);

		}

		// The scroll runnable is posted 200 ms later, after the list has laid out.
		listView.postDelayed(new SearchFragmentScrollRunnable(this),
				200L);

	}

	/**
	 * onLoaderReset(..) marks the loader as no longer active.
	 */
	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
		loaderActive = disabled;
	}


	private void showMessage(String msg) {
		TextView tv = new TextView(getActivity());
		tv.setText(msg);
		tv.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(5, 15, 0, 0);
		params.gravity = Gravity.CENTER;
		tv.setLayoutParams(params);

		tv.setGravity(Gravity.CENTER); // Center title text

		LinearLayout rootLayout = rootView
				.findViewById(R.id.RootView);

		// Any previous empty view is removed from RootView first, so repeated empty loads leave a
		// single message.
		if (listView.getEmptyView() != null) {
			rootLayout.removeView(listView.getEmptyView());
		}
		rootLayout.addView(tv);
		listView.setEmptyView(tv);

	}

	// ===========================================================
	// Menu Methods
	// ===========================================================

	public void showSearchDialog() {

		searchTarget = this;

		// commitAllowingStateLoss lets the dialog be added even after the fragment state was
		// saved.
		SearchDialogFragment6 newFragment = SearchDialogFragment6
				.newInstance("Search", "Enter search phrase then click on Search.");

		// Show the search dialog
		getFragmentManager().beginTransaction().add(newFragment, "dialog").commitAllowingStateLoss();

	}

	public void performSearch(String searchString) {

		// Empty input shows a category prompt. Otherwise isSearching blocks a second search while
		// one runs, and the text is sanitized and then validated.
		if (searchString.length() > 0) {
			if (!MainFragment2.isSearching) {

				MainFragment2.isSearching = enabled;

				MainFragment2.searchText = AppUtils.sanitizeSearchText(searchString);

				if (!AppUtils.isValidSearchText(MainFragment2.searchText)) {
					AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
					alert.setTitle("Attention:");
					alert.setCanceledOnTouchOutside(false);
					alert.setCancelable(false);
					alert.setMessage(getActivity().getString(
							R.string.search_invalid_string));
					alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchFragmentOkListener(this));
					alert.show();
					// Invalid text clears the flag at once, since no search task starts.
					MainFragment2.isSearching = disabled;
				} else {

					new SearchTask9(this, this).execute(
							new String[]{MainFragment2.searchText});
				}
			}

		} else {
			AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage(getActivity().getString(R.string.search_category));
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchFragmentCloseListener(this));
			alert.show();

		}

	}


	public void onBackgroundHook() {


	}
}
