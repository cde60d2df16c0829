/*
 * Shows one quiz record at a time as read-only text fields and lets the user step through a shared
 * list of record ids. The current record is chosen by MainFragment2.studyHallIds and
 * studyHallCurrentIndex. Each move turns the id into a where-clause kept in
 * MainFragment2.filterName and saved to the "primarykeys" preferences under "sish4", and then
 * loadSupplData queries the database with it. The database is opened in onResume and released in
 * onPause, onStop and onDestroy, so queries only work while the fragment is resumed. The nav
 * buttons, swipe gestures and small listener classes all end up in navigateTo, which keeps the
 * buttons' enabled and visible states in step with the index.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.TpwQuizQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.SelectionStackHelper;

import java.util.Locale;

/**
 * This handles the Study Hall detail page
 *
 */
public class StudyHallDetailFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	// View declarations always ordered by (1)(2)(3)
	EditText questionField;   // 1) represitory var for EditText
	EditText answerField;
	EditText bookField;
	EditText commentaryField;
	TextView label;     // 1) used when we make changes to the views in code
	TextView tceLabel;
	ImageButton homeButton;
	ImageButton rewindButton;
	ImageButton forwardButton;
	ImageButton arrowUpButton;
	ImageButton arrowDownButton;
	ScrollView scrollView;


	View rootView;
	/**
	 * Text of the last EditText that was long-pressed, captured in onLongClick and copied when the
	 * context menu's Copy item is chosen.
	 */
	private String longClickedText;   // Used to store selected text

	// Logical declarations always ordered by (1)(2)(3)
	boolean enabledFlag = true;
	/**
	 * Always false, since enabledFlag is true; the class uses these two flags in place of the
	 * literals true and false.
	 */
	boolean disabledFlag = !enabledFlag;
	/**
	 * When true, the context menu offers Paste and pasting is allowed to overwrite a field.
	 * onPause resets it to false.
	 */
	boolean editMode = disabledFlag;
	boolean pendingEdit = disabledFlag;
	/**
	 * When true, navigateTo only changes the page offsets and does not move studyHallCurrentIndex.
	 */
	boolean swipeScrollMode = disabledFlag;
	/**
	 * Taken from AppSettings.useLinearLists() in refreshState. When true, the rewind and forward
	 * buttons are hidden and their enabled state is never changed.
	 */
	boolean singleRecord = disabledFlag;
	boolean reserved = disabledFlag;
	/**
	 * Returned by DetailTouchListener3 when the gesture detector doesn't handle an event; it
	 * starts true.
	 */
	boolean consumeTouch = enabledFlag;
	boolean pasteAllowed = disabledFlag;
	/**
	 * Offsets changed in steps of 2 in swipe-scroll mode: the first one by first/last moves, the
	 * Alt one by previous/next moves.
	 */
	int pendingPageOffset, pendingPageOffsetAlt;

	/**
	 * View id whose context menu was opened last; Paste writes the clipboard text into the
	 * EditText with this id.
	 */
	private int lastLongClickedId;
	/**
	 * Makes the home action run only once, even if it is selected again before the activity has
	 * finished.
	 */
	private boolean finishing = false;

	// Other variable declarations
	SQLiteDatabase db;
	Fragment childFragment = null;
	/**
	 * Built in setupTouch with FlingGestureListener3 and read by DetailTouchListener3, so
	 * setupTouch must run before any touch reaches tceLabel.
	 */
	GestureDetector gestureDetector;
	View.OnTouchListener touchListener;

	/**
	 * Built on each successful openDatabase. refreshState uses its absence to try opening the
	 * database again.
	 */
	private AppSettings queryHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Only inflates the layout and restores the saved where-clause. The fields, buttons and data
	 * are bound later in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// fetch selected keys (primary key and title keys)
		SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
		// Restores the where-clause saved by navigateTo or onStop. With nothing stored it is
		// empty, and loadSupplData queries with no record filter appended.
		MainFragment2.filterName = prefs.getString("sish4", "");

		// Apply the stored orientation setting
		if (MainFragment2.isDataReady) {
			// The code 1 requests portrait and 9 requests reverse portrait; any other value leaves
			// the orientation unchanged. This is done only once MainFragment2 reports its data
			// ready.
			int orientation = AppUtils.getScreenOrientation(getActivity(), 1);
			if (orientation == 1) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (orientation == 9) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		}

		rootView = inflater.inflate(R.layout.studyhall_detail, container, false);
		tceLabel = rootView.findViewById(R.id.tce_label);
		scrollView = rootView.findViewById(R.id.svDetail);

		// *****	Prevent keyboard popup on activity start *****
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * If no helper exists yet, for example after a failed openDatabase, it releases the database
	 * and tries once more to open it. It then reads singleRecord from the helper, which must
	 * happen before bindNavButtons.
	 */
	private void refreshState() {
		if (queryHelper == null) {
			releaseDatabase();
			openDatabase();
		}
		if (queryHelper != null) singleRecord = queryHelper.useLinearLists();
	}

	/**
	 * The home/up action hides the keyboard, marks the selection stack for refresh and finishes
	 * the activity. commentaryField must already be bound, which bindEditFields does in onResume.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				if (!finishing) {
					finishing = true;
					InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(commentaryField.getWindowToken(), 0);
					signalExit();
					getActivity().finish();
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/*
	 *  Context Menu and Paste support ALWAYS ordered by (1)(2)(3)
	 */
	// Handling of a context menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu is rebuilt on every long press: it gets Copy as item 2 and, only in edit mode,
		// Paste as item 3 through ClipboardHelper.
		menu.clear();
		// Add header to the menu and items
		menu.setHeaderTitle("Field Data:");
		menu.add(Menu.NONE, 2, Menu.NONE, "Copy");
		// store the ID of the long-pressed item
		lastLongClickedId = v.getId();
		if (editMode) {

			ClipboardHelper clipboardHelper = new ClipboardHelper();
			String ClipboardData = "clipboard";
			clipboardHelper.addPasteMenuItem(menu, 3, ClipboardData, getActivity());
		}
	}

	/**
	 * Copy puts the text captured in onLongClick on the clipboard and shows a toast. Paste fills
	 * the field that was long-pressed, and only while editMode is on.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle() == "Copy") {

			ClipboardHelper clipboardHelper = new ClipboardHelper();
			String ClipboardData = "clipboard";
			clipboardHelper.copyToClipboard(item, longClickedText, ClipboardData, getActivity());
			Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();

			return super.onContextItemSelected(item);
		} else if (item.getTitle() == "Paste") {

			if (editMode) {
				ClipboardHelper clipboardHelper = new ClipboardHelper();
				String ClipboardData = clipboardHelper.getClipboardText(item,
						lastLongClickedId, "clipboard", getActivity());
				// findViewById returns null for any lastLongClickedId that isn't in rootView, so
				// this relies on the menu having been opened from one of the four registered
				// EditTexts.
				EditText targetField = rootView.findViewById(lastLongClickedId);
				targetField.setText(ClipboardData);
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Stores the EditText's current text before the context menu opens, so Copy can use it later.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v instanceof EditText) {
			longClickedText = ((EditText) v).getText().toString();

		}
		// return false so the long-click also opens the context menu
		return false;
	}

	/**
	 * Releases the database and the view resources under R.id.wdeRV. A failure during the release
	 * is only printed and doesn't stop teardown.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseDatabase();
		try {
			View vg = rootView.findViewById(R.id.wdeRV);
			AppUtils.releaseViewResources(vg);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Hides the keyboard, releases the database and saves the current where-clause, unless
	 * MainFragment2.suppressKeySave is set. A NullPointerException at any of these steps is caught
	 * and logged.
	 */
	@Override
	public void onStop() {
		super.onStop();

		try {
			// Hide the keyboard
			InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(commentaryField.getWindowToken(), 0);

			releaseDatabase();

			if (!MainFragment2.suppressKeySave) {

				// save selected keys (primary key and title keys)
				SharedPreferences prefs =
						getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("sish4", MainFragment2.filterName);
				prefsEditor.apply();
			}
		} catch (NullPointerException e) {
			Log.e("onStop()", e.getLocalizedMessage());
		}
	}

	/**
	 * Starts the splash timer, closes the database and turns edit mode off, both locally and in
	 * MainFragment2.detailEditMode.
	 */
	@Override
	public void onPause() {
		super.onPause();
		FragmentBaseClass.startSplashTimer();
		releaseDatabase();
		MainFragment2.detailEditMode = editMode = disabledFlag;
	}

	/**
	 * Rebuilds the whole screen each time the fragment becomes visible. The order matters: the
	 * database must be open and singleRecord read before refresh(true) queries and binds the
	 * buttons, and setupTouch needs the tceLabel found just before it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (FragmentBaseClass.timerActive) {
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer();

		// A pending refresh set by signalExit is consumed here by dropping the first entry of the
		// navigation stack, if there is one.
		if (MainFragment2.pendingRefresh) {
			MainFragment2.pendingRefresh = disabledFlag;
			if (MainFragment2.navigationStack.size() > 0) MainFragment2.navigationStack.removeFirst();
		}
		getActivity().setTitle(MainFragment2.peekPath());
		setHasOptionsMenu(true);

		openDatabase();
		refreshState();

		// fetch selected keys (primary key and title keys)
		SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
		MainFragment2.filterName = prefs.getString("sish4", "");
		// 2048 is the request code this screen uses for its entry in the selection-argument stack;
		// signalExit and navigateTo use the same code.
		MainFragment2.lastRequestCode = 2048;
		SelectionStackHelper.processTopSelectionArguments(2048);

		// The views are looked up again because onResume can run on a view hierarchy created by a
		// later onCreateView.
		tceLabel = rootView.findViewById(R.id.tce_label);
		scrollView = rootView.findViewById(R.id.svDetail);
		// *****	Prevent keyboard popup on activity start *****
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		refresh(true);
		setupTouch();
		scrollView.smoothScrollTo(0, 0);
	}


	/**
	 * Saves edit mode, the current index and the id list under fixed keys; any exception is logged
	 * and ignored.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save UI state changes to the savedInstanceState.
		try {
        /*get the current selection information */
			outState.putBoolean("SIDetailInEditModeStudyHall", editMode);
			outState.putInt("sish0", MainFragment2.studyHallCurrentIndex);
			outState.putIntegerArrayList("sish1", MainFragment2.studyHallIds);
		} catch (Exception e) {
			Log.e("SH:onSaveInstanceState", e.getLocalizedMessage());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Below this point are internal functions
	 */

	final void popBackStack() {
		// Passing null with POP_BACK_STACK_INCLUSIVE pops every entry on the fragment manager's
		// back stack.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}


	/**
	 * These four wrappers map the buttons to navigateTo's direction codes: 0 first, 1 previous, 2
	 * next, 3 last.
	 */
	final void navigateFirst() {
		navigateTo(0);
	}

	final void navigatePrevious() {
		navigateTo(1);
	}

	final void navigateNext() {
		navigateTo(2);
	}

	final void navigateLast() {
		navigateTo(3);
	}


	/**
	 * When navFlag is true the nav buttons are also rebound. Navigation passes false, since
	 * navigateTo has already set the button states itself.
	 */
	private void refresh(boolean navFlag) {

		if(navFlag)bindNavButtons();
		bindEditFields();
		loadSupplData();
		reserved();
		// Rebuild the options menu for the current record
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Attaches a listener object to each nav button and sets each button's state from the current
	 * index. At index 0 only the forward-going buttons can be enabled. At the last index only the
	 * backward-going ones are enabled. At any index between, the earlier enabled states are kept
	 * as they were.
	 */
	private void bindNavButtons() {
		homeButton = rootView.findViewById(R.id.homebutton);
		homeButton.setOnClickListener(new HomeButtonListener(this));

		rewindButton = rootView.findViewById(R.id.rewindtostart);
		rewindButton.setOnClickListener(new RewindButtonListener(this));

		arrowUpButton = rootView.findViewById(R.id.arrowup);
		arrowUpButton.setOnClickListener(new ArrowUpListener(this));

		arrowDownButton = rootView.findViewById(R.id.arrowdown);
		arrowDownButton.setOnClickListener(new ArrowDownListener(this));

		forwardButton = rootView.findViewById(R.id.forwardtoend);
		forwardButton.setOnClickListener(new ForwardButtonListener(this));

		if (singleRecord) {
			rewindButton.setVisibility(View.INVISIBLE);
			forwardButton.setVisibility(View.INVISIBLE);
		} else {
			rewindButton.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
		}
		homeButton.setVisibility(View.VISIBLE);

		arrowDownButton.setVisibility(View.VISIBLE);
		arrowUpButton.setVisibility(View.VISIBLE);
		if (MainFragment2.studyHallCurrentIndex == 0) {
			// With no id list the down arrow stays available; with a list, it needs at least two
			// ids. For example, a size of 1 gives hasNext false, so down and forward are disabled
			// and hidden.
			boolean hasNext = MainFragment2.studyHallIds == null || MainFragment2.studyHallIds.size() > 1;

			if (!singleRecord) setButtonEnabled(rewindButton, disabledFlag);
			setButtonEnabled(arrowUpButton, disabledFlag);
			setButtonEnabled(arrowDownButton, hasNext);
			if (!singleRecord) setButtonEnabled(forwardButton, hasNext);
		} else if (MainFragment2.studyHallCurrentIndex == MainFragment2.studyHallIds.size() - 1) {

			if (!singleRecord) setButtonEnabled(rewindButton, enabledFlag);
			setButtonEnabled(arrowUpButton, enabledFlag);
			setButtonEnabled(arrowDownButton, disabledFlag);
			if (!singleRecord) setButtonEnabled(forwardButton, disabledFlag);
		}
	}

	/**
	 * Binds the four read-only text fields. Each one takes long presses and the context menu for
	 * Copy and Paste, but can't take focus, so the keyboard can't open on it.
	 */
	private void bindEditFields() {
		// Question
		label = rootView.findViewById(R.id.w_questionLbl);
		if (questionField != null) {
			questionField = null;
		}
		questionField = rootView.findViewById(R.id.w_question);
		registerForContextMenu(questionField);
		this.questionField.setOnLongClickListener(this);
		questionField.setFocusableInTouchMode(disabledFlag);
		questionField.setFocusable(disabledFlag);

		// Answer
		label = rootView.findViewById(R.id.w_answerLbl);
		if (answerField != null) {
			answerField = null;
		}
		answerField = rootView.findViewById(R.id.w_answer);
		registerForContextMenu(answerField);
		this.answerField.setOnLongClickListener(this);
		answerField.setFocusableInTouchMode(disabledFlag);
		answerField.setFocusable(disabledFlag);

		// Book
		label = rootView.findViewById(R.id.w_bookLbl);
		if (bookField != null) {
			bookField = null;
		}
		bookField = rootView.findViewById(R.id.w_book);
		registerForContextMenu(bookField);
		this.bookField.setOnLongClickListener(this);
		bookField.setFocusableInTouchMode(disabledFlag);
		bookField.setFocusable(disabledFlag);

		// Commentary
		label = rootView.findViewById(R.id.w_commentaryLbl);
		if (commentaryField != null) {
			commentaryField = null;
		}
		commentaryField = rootView.findViewById(R.id.w_commentary);
		registerForContextMenu(commentaryField);
		this.commentaryField.setOnLongClickListener(this);
		commentaryField.setFocusableInTouchMode(disabledFlag);
		commentaryField.setFocusable(disabledFlag);
	}

	/**
	 * Runs the select query with the current where-clause appended and shows the result. The
	 * fields are filled only when exactly one row comes back; with zero or several rows they keep
	 * their old text. Column 2 goes to both tceLabel and the answer field, column 1 to the
	 * question, 6 to the book and 7 to the commentary.
	 */
	private void loadSupplData() {

		String selectSQL = TpwQuizQueries.selectAllQuery() + MainFragment2.filterName;

		if (AppUtils.debugLogging)
			Log.d("WWD:loadSysSupplData()", selectSQL);

		SQLiteCursor cursor = null;
		try {
			int queryCount = 0;
			// Execute and load context
			cursor = (SQLiteCursor) db.rawQuery(selectSQL, null);
			queryCount = cursor.getCount();

			if (AppUtils.debugLogging) {
				Log.d("WWD:loadSysSupplData()", "query count = " + Integer.toString(queryCount));
				Log.d("WWD:loadSysSupplData()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
			}

			if (cursor.moveToFirst()) {
				for (int i = 0; i < queryCount; i++) {
					if (queryCount == 1) {
						tceLabel.setText(cursor.getString(2));
						questionField.setText(cursor.getString(1));
						answerField.setText(cursor.getString(2));
						bookField.setText(cursor.getString(6));
						commentaryField.setText(cursor.getString(7));
					}
				}
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException e) {
			// A NullPointerException, for example from db being null after a failed open, is
			// logged to Crashlytics along with the SQL. It then shows a dialog that can't be
			// dismissed, whose OK button finishes the activity.
			Crashlytics.getInstance().core.setString("myVariable", selectSQL);
			Crashlytics.getInstance().core.logException(e);
			AlertDialog exitDialog;
			AlertDialog.Builder exitBuilder = new AlertDialog.Builder(getActivity());
			exitDialog = exitBuilder.create();
			exitDialog.setTitle("Attention:");
			exitDialog.setCanceledOnTouchOutside(false);
			exitDialog.setCancelable(false);
			exitDialog.setMessage(getString(R.string.null_exception_on_detailed));
			exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogFinishListener(this));
			exitDialog.show();

		} finally {
			// The cursor is closed on every path, whether the query succeeded, failed with a SQL
			// error or hit a null.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Moves through the id list by direction code, keeping the buttons consistent, then reloads
	 * the record. Example with 3 ids at index 1 and code 2: 1 + 1 == 2 == total - 1, so down and
	 * forward are disabled, up and rewind are enabled again, and the index becomes 2. An index
	 * outside the list shows an error dialog instead of loading anything.
	 */
	void navigateTo(int swipeDirection) {
		boolean ok = disabledFlag;
		switch (swipeDirection) {
			case 0: //  REWIND TO START
				// In swipe-scroll mode each code only changes an offset by 2. The index doesn't
				// move, but ok still becomes true, so the current record is checked and reloaded.
				if (swipeScrollMode) {
					pendingPageOffset -= 2;
					ok = enabledFlag;
				} else {
					// Go to first part
					MainFragment2.studyHallCurrentIndex = 0;
					// Force the situation to be consistent
					if (!singleRecord) setButtonEnabled(rewindButton, disabledFlag);
					setButtonEnabled(arrowUpButton, disabledFlag);
					setButtonEnabled(arrowDownButton, enabledFlag);
					if (!singleRecord) setButtonEnabled(forwardButton, enabledFlag);
					ok = enabledFlag;
				}
				break;
			case 1: //  PREVIOUS
				if (swipeScrollMode) {
					pendingPageOffsetAlt -= 2;
					ok = enabledFlag;
				} else {
					// Index 0 can't go back, so ok stays false and nothing reloads. Moving to
					// index 0 disables up and rewind.
					if (MainFragment2.studyHallCurrentIndex - 1 < 0) break;
					else if (MainFragment2.studyHallCurrentIndex - 1 == 0) {

						if (!singleRecord) setButtonEnabled(rewindButton, disabledFlag);
						setButtonEnabled(arrowUpButton, disabledFlag);
					}
					// A disabled down arrow means the view was on the last record, so stepping
					// back enables down and forward again.
					if (arrowDownButton.isEnabled() == disabledFlag) {
						setButtonEnabled(arrowDownButton, enabledFlag);
						if (!singleRecord) setButtonEnabled(forwardButton, enabledFlag);
					}
					MainFragment2.studyHallCurrentIndex--;
					ok = enabledFlag;
				}
				break;
			case 2: //  FORWARD
				if (swipeScrollMode) {
					pendingPageOffsetAlt += 2;
					ok = enabledFlag;
				} else {
					// Stepping past the last index is refused. Landing on the last index, at total
					// - 1, disables down and forward.
					int total = MainFragment2.studyHallIds.size();
					if (!(MainFragment2.studyHallCurrentIndex + 1 < total)) {
						break;
					} else if (MainFragment2.studyHallCurrentIndex + 1 == total - 1) {
						setButtonEnabled(arrowDownButton, disabledFlag);
						if (!singleRecord) setButtonEnabled(forwardButton, disabledFlag);
					}
					if (arrowUpButton.isEnabled() == disabledFlag) {
						if (!singleRecord) setButtonEnabled(rewindButton, enabledFlag);
						setButtonEnabled(arrowUpButton, enabledFlag);
					}
					MainFragment2.studyHallCurrentIndex++;
					ok = enabledFlag;
				}
				break;
			case 3: //  FAST FORWARD TO END
				if (swipeScrollMode) {
					pendingPageOffset += 2;
					ok = enabledFlag;
				} else {
					// With an empty list this sets the index to -1, which the range check below
					// catches.
					MainFragment2.studyHallCurrentIndex = MainFragment2.studyHallIds.size() - 1;
					// Force the situation to be consistent
					if (!singleRecord) setButtonEnabled(rewindButton, enabledFlag);
					setButtonEnabled(arrowUpButton, enabledFlag);
					setButtonEnabled(arrowDownButton, disabledFlag);
					if (!singleRecord) setButtonEnabled(forwardButton, disabledFlag);
					ok = enabledFlag;
				}
				break;
		}
		if (ok) {
			ok = enabledFlag;
			// A null list or an index outside 0..size-1 is logged to Crashlytics and shows a
			// blocking dialog. Its OK button returns result 2 and finishes the activity, and
			// nothing is reloaded.
			if (MainFragment2.studyHallIds == null || MainFragment2.studyHallCurrentIndex < 0 || MainFragment2.studyHallCurrentIndex >= MainFragment2.studyHallIds.size()) {
				int arraySize = MainFragment2.studyHallIds == null ? 0 : MainFragment2.studyHallIds.size();
				String details = String.format(Locale.getDefault(), "studyHallArray.size = %d, studyHallCurrIdx = %d, selection = %s, whereClause = %s", arraySize, MainFragment2.studyHallCurrentIndex, MainFragment2.filterName, MainFragment2.filterValue);
				Crashlytics.getInstance().core.setString("myVariable", details);
				Crashlytics.getInstance().core.logException(new Exception("<SE>WWD:traversinActions()"));
				AlertDialog exitDialog;
				AlertDialog.Builder exitBuilder = new AlertDialog.Builder(getActivity());
				exitDialog = exitBuilder.create();
				exitDialog.setTitle("Attention:");
				exitDialog.setCanceledOnTouchOutside(false);
				exitDialog.setCancelable(false);
				exitDialog.setMessage(getString(R.string.detail_traverse_exception));
				exitDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogResultListener(this));
				exitDialog.show();
				ok = disabledFlag;
			}
			if (ok) {
				int dbRowKey = MainFragment2.studyHallIds.get(MainFragment2.studyHallCurrentIndex);
				// The where-clause for the new record, for example id 42 gives
				// "main.tpwquiz._id=42". It is saved to preferences at once so the position
				// survives a restart.
				MainFragment2.filterName = "main.tpwquiz._id=" + Integer.toString(dbRowKey);
				MainFragment2.currentQuizId = dbRowKey;

				// save selected keys (primary key and title keys)
				SharedPreferences prefs =
						getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("sish4", MainFragment2.filterName);
				prefsEditor.apply();

				// Updates the top entry of the selection stack for request 2048, then reloads the
				// fields without rebinding the buttons.
				SelectionStackHelper.updateTopSelectionArguments(2048);
				// Trigger the view to refresh values and arrow states
				refresh(disabledFlag);

				// The scroll to top is posted so that it runs after the view has laid out the new
				// text.
				scrollView.post(new ScrollToTopRunnable5(this));
				getActivity().invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Visibility always follows the enabled state, so a disabled button is also invisible.
	 * navigateTo relies on isEnabled to tell where the view is in the list.
	 */
	private void setButtonEnabled(ImageButton button, boolean enabled) {
		if (enabled) {
			button.setEnabled(enabledFlag);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setEnabled(disabledFlag);
			button.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Only request 1350 returning result 2 is handled. This fragment then returns 2 itself and
	 * finishes, passing the result up the chain.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1350 && resultCode == 2) {
			this.getActivity().setResult(2);
			this.getActivity().finish();
		}
	}

	/**
	 * Closes the database through the shared DatabaseManager. An SQLException is only logged,
	 * while any other exception clears the db reference. After that it asks for garbage
	 * collection.
	 */
	private void releaseDatabase() {
		try {
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (Exception e) {
			db = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * Opens the shared database and wraps it in a new AppSettings helper. If opening fails, db and
	 * queryHelper keep their old values and a restart message is shown.
	 */
	private void openDatabase() {
		try {
			DatabaseManager dm = DatabaseManager.getInstance(getActivity());
			db = dm.openDatabase(getActivity());
			queryHelper = new AppSettings();
			queryHelper.setDatabase(db);
		} catch (SQLException e) {
			MessageDialog md = MessageDialog.newInstance("Attention"
					, "Please restart TCM Clinic Aid. The database was not able to reopen.");
			md.show(getFragmentManager(), "dialog");
		}
	}

	private void reserved() {
	}

	/**
	 * Builds the gesture detector and puts the touch listener on tceLabel only, so swipes are
	 * detected only on that label.
	 */
	private void setupTouch() {
		gestureDetector = new GestureDetector(getActivity(), new FlingGestureListener3(this));
		touchListener = new DetailTouchListener3(this);

		tceLabel.setOnClickListener(this);

		tceLabel.setOnTouchListener(touchListener);

	}


	@Override
	public void onClick(View v) {
	}

	// Signal to the host activity about selection
	private void signalExit() {
		// Marks a refresh as pending so the next onResume drops the first navigation-stack entry,
		// and pops this screen's selection arguments for request 2048.
		MainFragment2.pendingRefresh = enabledFlag;
		SelectionStackHelper.popSelectionArguments(2048);
	}

	/**
	 * Always returns false, so any touch event it receives continues to the other handlers.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
