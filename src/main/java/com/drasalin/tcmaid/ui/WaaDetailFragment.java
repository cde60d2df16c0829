/*
 * Displays one record of the waa table and lets the user edit it, step through a list of records,
 * attach an alternate image, and drag or pinch that image. The record shown is chosen by static
 * state on MainFragment2. sortKey is appended to the main-record query, currentRecordId selects
 * the user row in userDB.waa, and traverseIds with traverseIndex drive the first, previous, next
 * and last buttons. sortKey is also kept under "siwa2" in the "primarykeys" preferences. Each
 * onResume opens the database, then runs refreshState to read settings and selected field ids,
 * then refreshViews, which binds buttons (first time), shows the selected fields, loads the base
 * row and overlays the user row. Leaving edit mode saves the fields through saveRecord, which
 * validates and then inserts or updates the userDB.waa row.
 */
package com.drasalin.tcmaid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.drasalin.tcmaid.database.PointRecord;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.draw.MotionEventWrapper;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Acts as its own long-click listener, for capturing text to copy, and as the image's touch
 * listener, for drag and pinch-to-zoom; clicks on the title are routed here too, but onClick does
 * nothing.
 */
public class WaaDetailFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    // The results screen its search task (PhraseSearchTask2) opens.
    androidx.fragment.app.Fragment searchResultsFragment;
	/**
	 * falseValue is derived as the negation of trueValue, so it is false; most flags below start
	 * from these two fields.
	 */
	boolean trueValue = true;
	boolean falseValue = !trueValue;

	/**
	 * Drives the menu choice, field focusability, input types and whether Paste appears; it is
	 * forced back to false in onPause and mirrored into MainFragment2.resumedEditMode on every
	 * change.
	 */
	boolean editMode = falseValue;
	boolean editModeSaved = editMode;

	/**
	 * Handle returned by DatabaseManager in openDatabase; every query and write in this fragment
	 * goes through it, including the attached userDB schema.
	 */
	private SQLiteDatabase database;
	
	View rootView;
	private int defaultOrientation = AppUtils.orientationDefault;
	/**
	 * When true, navigate leaves traverseIndex and the buttons alone but still reloads the current
	 * entry for first, last, previous and next.
	 */
	boolean navigationLocked = falseValue;
	/**
	 * Read from AppSettings in refreshState; when false both image buttons stay invisible and
	 * loadSystemData hides the image view.
	 */
	boolean imageEnabled = falseValue;
	/**
	 * Cleared by loadUserData on every refresh, set after a picked image is stored, and read by
	 * toggleAltImage to choose between picking and removing.
	 */
	boolean hasAltImage = falseValue;
	/**
	 * Cycles through 0 to 3 in cycleImageMode, where each value selects a differently suffixed
	 * image name.
	 */
	int imageModeIndex = 0;
	/**
	 * altImagePath holds the storage path of the PNG written in onActivityResult; saveRecord
	 * stores it in the alt_image column, or an empty string when it is null.
	 */
	String altImagePath, imageKey;
	/**
	 * Set to false on entering edit mode and true again after a successful save.
	 */
	boolean viewLocked = trueValue;
	TextView labelView;
	ScrollView scrollView;
	ImageView imageView;
	EditText locationEditText, positionEditText, tipsEditText, anatomyEditText; 
	EditText dermatomeEditText, indicationsEditText, extraIndicationsEditText, combinationsEditText;
	EditText attributesEditText, reinforcementsEditText, primaryUseEditText, notesEditText;
	ImageButton homeButton, flipButton;
	ImageButton altImageButton;
	ImageButton rewindToStartButton, scrollUpButton, scrollDownButton, forwardToEndButton;
	/**
	 * AppSettings bound to the current database handle; it supplies image, edge-button,
	 * title-star, quick-add and validation settings plus the selected field ids, and refreshState
	 * reopens the database when it is still null.
	 */
	AppSettings queryHelper;
	Fragment attachedFragment = null;
	
	public WaaDetailFragment() { }
	
	boolean extraFlag = falseValue;
	/**
	 * When true, the rewind-to-start and forward-to-end buttons stay invisible, and navigate and
	 * bindButtons skip updating them.
	 */
	boolean hideEdgeButtons = falseValue;
	/**
	 * Number of field slots bindFields walks; it is the full column count unless refreshState
	 * narrows it to the selected ids.
	 */
	private int pointCount;
	/**
	 * Parsed from the comma-separated selection string, for example "1,5,12" gives {1, 5, 12}; an
	 * empty string gives an empty array.
	 */
	private int selectedIds[];
	/**
	 * Title read from column 1 of the main row; cycleImageMode and onActivityResult build image
	 * names and file names from it.
	 */
	private String waaName;
	/**
	 * Reset to GONE on each bindFields and set to VISIBLE only when field 0 (the image) is
	 * selected; every newly loaded image is given this visibility.
	 */
	private int imageVisibility = View.GONE;
	
	/**
	 * imageMatrix is the live transform of the image, while savedMatrix is a snapshot taken when a
	 * gesture starts, so each move recomputes from the start instead of compounding.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	/**
	 * One of NONE, DRAG or ZOOM; onTouch sets it from pointer down and up events and reads it on
	 * moves.
	 */
	int touchMode = NONE;
	/**
	 * Text of the last long-pressed EditText; the context menu's Copy item places this text on the
	 * clipboard.
	 */
	private String copiedText = "";
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * dragStart is the first finger's position at ACTION_DOWN, zoomCenter the midpoint of two
	 * fingers when a zoom starts.
	 */
	PointF dragStart = new PointF();
	PointF zoomCenter = new PointF();
	/**
	 * Finger spacing when the second pointer went down; divides the current spacing to give the
	 * zoom factor.
	 */
	float startDistance = 1f;
	GestureDetector gestureDetector;
	View.OnTouchListener titleTouchListener;
	
	/**
	 * Set to true when loadUserData finds exactly one user row for the current id.
	 */
	boolean userRecordFound = falseValue;
    // Show a star in front of the title of user-modified records
    private boolean starredName = falseValue;

    /**
     * True while the image view shows the nopicture resource; loadSystemData and onDestroy then
     * clear with setBackgroundResource(0) instead of recycling a bitmap.
     */
    private boolean usingPlaceholder = false;
    /**
     * Guards the Up button so that only the first press hides the keyboard, pops the selection
     * arguments and finishes the activity.
     */
    private boolean exiting = false;
	
    /**
     * The registration check keeps a second onCreate on the same instance from registering twice,
     * which the greenrobot EventBus rejects with an exception.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Register for event bus notifications
		if(!EventBus.getDefault().isRegistered(this))
        	EventBus.getDefault().register(this);
	}

    /**
     * No thread mode is given, so this runs on the thread that posts the NamedCount; because
     * refreshViews touches views, the post must come from the main thread.
     */
    @Subscribe
	public void onEvent(NamedCount count) {
		// Only a zero count acts: editDisabled is reset from fieldsPartial, the menu is rebuilt
		// and a full refresh rebinds the buttons as well as the fields.
		if(count.getCount() == 0) {
			editDisabled = MainFragment2.fieldsPartial;
			getActivity().invalidateOptionsMenu();
			refreshViews(trueValue);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Restores the stored record key so that loadSystemData's query targets the record last
		// saved under "siwa2".
		MainFragment2.sortKey = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("siwa2", "");
		
		// Override the orientation request if required
		if(MainFragment2.isDataReady) {
			// Only the two portrait results are applied; any other value from resolveOrientation
			// leaves the activity's requested orientation unchanged.
			int result = AppUtils.resolveOrientation(getActivity(), 1);
			if(result == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else if(result == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.waa_detailed_edit, container, falseValue);
		labelView = rootView.findViewById(R.id.tce_label);
		
		scrollView = rootView.findViewById(R.id.svDetail);
		
		// Keep the keyboard hidden when the view is shown
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) { 
			case Configuration.ORIENTATION_LANDSCAPE:
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				break;
		}
	}

	// Gather the current state information
	private void refreshState() {
        // Reopen the database if required
        if(queryHelper == null) {
            // queryHelper is null until an openDatabase call has succeeded; closing first and then
            // opening gives a fresh handle with an AppSettings bound to it.
            closeDatabase();
            openDatabase();
        }

        // Settings are reread on every call, so changes made elsewhere take effect on the next
        // resume.
        imageEnabled = queryHelper.supportsImages();
        hideEdgeButtons = queryHelper.hidesEdgeButtons();
        starredName = queryHelper.showStarredTitle();

		// By default every column slot is walked by bindFields.
		pointCount = WristAnkleQueries.columnIndices().length;
		String[] selIds = {};
		// Each comma-separated entry must be a bare integer, since Integer.valueOf throws
		// NumberFormatException on text or spaces such as "2, 7".
		if(queryHelper.getSelectedIdsString().length() > 0)
			selIds = queryHelper.getSelectedIdsString().split(",");
		selectedIds = new int[selIds.length];
		int ij = 0;
		for(String id1 : selIds) {
			selectedIds[ij++] = Integer.valueOf(id1);
		}
		
		// In partial-field mode with no current selection, only the chosen fields are walked; for
		// example, 3 chosen ids out of a larger column set give pointCount 3 and mark editing as
		// disabled.
		if(MainFragment2.fieldsPartial && MainFragment2.selectionCount == 0) {
			pointCount = selectedIds.length;
			if(pointCount != WristAnkleQueries.columnIndices().length)
				editDisabled = true;
		}
	}
	
	/**
	 * menu.clear runs before inflating so that each invalidateOptionsMenu replaces the items
	 * instead of appending a second set.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.clear();
		if(editMode)
			inflater.inflate(R.menu.save_menu, menu);
		else
			inflater.inflate(((MainFragment2.fieldsPartial) && editDisabled ? R.menu.edit_menu_detailed_sans_edit : R.menu.edit_menu_detailed), menu);
	}	

	/**
	 * True when editing is blocked; it switches both the inflated menu and the enabled state of
	 * the Edit item, but only while MainFragment2.fieldsPartial is true.
	 */
	boolean editDisabled = false;
	/**
	 * Finds the first item whose title is "Edit", ignoring case, and disables it only when fields
	 * are partial and editing is disabled; the match depends on the title text, not the item id.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		for(int ij = 0; ij < menu.size(); ij++) {
			item = menu.getItem(ij);
			if(item.getTitle().toString().equalsIgnoreCase("Edit")) { 
				item.setEnabled(MainFragment2.fieldsPartial && editDisabled ? falseValue : trueValue);
				break;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.jump_home:
				goHome();
				return trueValue;
			// Edit and Save both call toggleEditMode, which branches on editMode, so one method
			// both enters edit mode and saves.
			case R.id.menu_edit:
				toggleEditMode();
				return trueValue;
			case R.id.menu_save:
				toggleEditMode();
				return trueValue;
			case R.id.search:
				showSearchDialog();
				return trueValue;
			case android.R.id.home:
                // The keyboard is hidden through the notes field's window token; any attached view
                // in the window supplies the same token.
                if(!exiting) {
                    exiting = trueValue;
                    // Close the keyboard if need be
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);

                    // onLeave runs before finish so that pendingRefresh is set and the selection
                    // arguments are popped while this screen is still current.
                    onLeave();
                    getActivity().finish();
                }
				return trueValue;
			// Items with raw id 3 open the delete confirmation, while ids 2 and 4 both pick or
			// remove the alternate image.
			case 3:
				confirmDelete();
				return trueValue;
			case 2:
			case 4:
				toggleAltImage();
				return trueValue;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Context menu (copy and paste)
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu is cleared first so that Copy (id 2) and, in edit mode, Paste (id 3) appear
		// once each time it opens.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.clear();
		menu.setHeaderTitle("Field Data:");
		menu.add(Menu.NONE, 2, Menu.NONE, "Copy");
		// Remembered so that a later Paste writes into the field that was long-pressed.
		contextViewId = v.getId();
		if(editMode) {
			ClipboardHelper clip = new ClipboardHelper();
			clip.addPasteMenuItem(menu, 3, "clipboard", getActivity());
		}
	}

	private int contextViewId;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The Copy item copies copiedText, which onLongClick captured just before the menu opened,
		// rather than reading the view again.
		if(item.getTitle() == "Copy") {
			ClipboardHelper clip = new ClipboardHelper();
			clip.copyToClipboard(item, copiedText, "clipboard", getActivity());
			Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
			return super.onContextItemSelected(item);
		}
		else if(item.getTitle() == "Paste" && editMode) {
			// Paste is honoured only in edit mode and replaces the whole text of the remembered
			// field with the clipboard contents.
			ClipboardHelper clip = new ClipboardHelper();
			String pastedText = clip.getClipboardText(item, contextViewId, "clipboard", getActivity());
			((EditText)rootView.findViewById(contextViewId)).setText(pastedText);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onLongClick(View v) {
		if(v instanceof EditText)
			copiedText = ((EditText)v).getText().toString();
		// Returning false leaves the long press unconsumed, so the registered context menu still
		// opens after the text is captured.
		return falseValue;
	}
	// End context menu handling
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistering keeps the bus from delivering NamedCount events to a destroyed fragment.
		if(EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);

		closeDatabase();
		// Teardown errors, for example a view that was never bound, are printed and swallowed so
		// destruction completes.
		try {
			// Drop the placeholder image
			if(usingPlaceholder)
				imageView.setBackgroundResource(0);
			// Releases whatever the wadeRV view holds through AppUtils.
			AppUtils.releaseView(rootView.findViewById(R.id.wadeRV));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

    @Override
    public void onStop() {
        super.onStop();

        try {
            // Ensure the keyboard is closed
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Runs inside the NullPointerException guard because notesEditText stays null until
            // bindFields has run.
            imm.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);

            closeDatabase();

            // Don't overwrite the new traversal set with old values if this flag is set
            if(!MainFragment2.skipPrefSave) {
                // Persists the current record key so the same record loads when the fragment is
                // recreated; skipPrefSave suppresses this when another screen has already stored a
                // new traversal set.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
                editor.putString("siwa2", MainFragment2.sortKey);
                editor.apply();
            }
        } catch (NullPointerException e) {
            Log.e("onStop()", e.getLocalizedMessage());
        }
    }

	@Override
	public void onPause() {
		super.onPause();

        // Paired with cancelSplashTimer in onResume, so the timer runs only while the fragment is
        // paused.
        FragmentBaseClass.startSplashTimer();
		closeDatabase();

        // Edit mode is dropped without calling saveRecord, so on resume the fields are reloaded
        // from the database and unsaved edits do not carry over.
        editMode = falseValue;
		MainFragment2.resumedEditMode = editMode;
	}
	
	@Override
	public void onResume() {
		super.onResume();

        // timerActive still true on resume means the app came back from the background; this is
        // logged only.
        if(FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();

		// If we come back from a blocking BACK event, make sure to remove this from nav queue
		if(MainFragment2.pendingRefresh) {
			// onLeave set this flag; the first navigation stack entry is removed once and the flag
			// cleared so later resumes do not remove more.
			MainFragment2.pendingRefresh = falseValue;
			if(MainFragment2.navigationStack.size() > 0) {
                MainFragment2.navigationStack.removeFirst();
            }
		}

		getActivity().setTitle(MainFragment2.peekPath());
		// Options-menu callbacks start arriving once this is set, so the menu reflects editMode
		// and editDisabled.
		setHasOptionsMenu(trueValue);
		
		// Open the database
		openDatabase();
		
		// refreshState must run before refreshViews because bindFields walks pointCount and
		// selectedIds, which refreshState computes.
		refreshState();

		// Reread after the database opens so that the key saved by navigate or onStop is the one
		// queried.
		MainFragment2.sortKey = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("siwa2", "");
		
		// Set up inbound selection arguments
		MainFragment2.lastRequestCode = 32768;
		SelectionStackHelper.processTopSelectionArguments(32768);
		
		labelView = rootView.findViewById(R.id.tce_label);
		scrollView = rootView.findViewById(R.id.svDetail);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Passing true binds the button pane as well as the fields, so the buttons exist before
		// toggleEditMode or navigate touch them.
		refreshViews(trueValue);
		
		setupTouch();
		
		// Every resume starts at the top of the scroll view.
		scrollView.smoothScrollTo(0, 0);
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Any failure, such as a field still null because bindFields never ran, is logged so
		// saving state never throws.
		try {
			state.putBoolean("SIDetailInEditModeWAA", editMode);
			state.putString("SIDetailWAAZone", labelView.getText().toString());
			state.putString("SIDetailWAALocation", locationEditText.getText().toString());
			state.putString("SIDetailWAAPosition", positionEditText.getText().toString());
			state.putString("SIDetailWAATips", tipsEditText.getText().toString());
			state.putString("SIDetailWAAAnatomy", anatomyEditText.getText().toString());
			state.putString("SIDetailWAADermatome", dermatomeEditText.getText().toString());
			state.putString("SIDetailWAAIndications", indicationsEditText.getText().toString());
			state.putString("SIDetailWAAExtraIndications", extraIndicationsEditText.getText().toString());
			state.putString("SIDetailWAACombinations", combinationsEditText.getText().toString());
			state.putString("SIDetailWAAAttributes", attributesEditText.getText().toString());
			state.putString("SIDetailWAAReinforcements", reinforcementsEditText.getText().toString());
			state.putString("SIDetailWAAPrimaryUse", primaryUseEditText.getText().toString());
			state.putString("SIDetailWAANotes", notesEditText.getText().toString());
			state.putString("SIDetailWAAAltImage", (altImagePath == null ? "" : altImagePath));
			state.putInt("SIDetailWAAImageState", imageVisibility);
			// The traversal index and id list are stored under "siwa0" and "siwa1" alongside the
			// field texts.
			state.putInt("siwa0", MainFragment2.traverseIndex);
			state.putIntegerArrayList("siwa1", MainFragment2.traverseIds);
		}
		catch(Exception e) {
			Log.e("WAA:onSaveInstanceState", e.getLocalizedMessage());
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// A result of 2 for request 1350 is passed up to the hosting activity, which is finished,
		// closing the whole detail screen.
		if(requestCode == 1350) {
			if(resultCode == 2) {
				getActivity().setResult(2);
				getActivity().finish();
			}
		}
	
		// Any RESULT_OK is handled as an image pick, whatever the request code, and the returned
		// intent must carry a data Uri.
		if(resultCode == Activity.RESULT_OK) {
			// onPause closed the database while the picker covered this screen, and
			// onActivityResult runs before onResume, so it is reopened here for saveRecord.
			openDatabase();
			
			Uri imageUri = imageReturnedIntent.getData();
			Log.i("onActivityResult", imageUri.toString());
			
			try {
				// Check that this is an image file first
				boolean isImage = AppUtils.isImageUri(getContext(), imageUri);
				if(isImage) {
					// The old bitmap is recycled and the view reference refetched so the previous
					// image is freed before a new one is decoded.
					AppUtils.recycleImageView(imageView);
					imageView.setImageBitmap(null);
					imageView = null;
					System.gc();
					imageView = rootView.findViewById(R.id.w_image);

					Bitmap bm;
					// try-with-resources closes the content stream even when decoding fails; an
					// IOException falls to the outer catch.
					try (InputStream in = getActivity().getContentResolver().openInputStream(imageUri)) {
						bm = AppUtils.decodeStream(in);
					}
					
					// A null bitmap only logs; the view stays empty and no file or record is
					// written.
					if(bm == null)
						Log.e("WAADetail", "Bitmap is null");
					else {
						// Create the image view and set it
						BitmapDrawable bd = AppUtils.createDrawable(getResources(), bm, imageUri.toString(), MainFragment2.screenDensity2, getActivity().getWindow());
						// Only recycle the source bitmap if the drawable does not use it
						if(bd.getBitmap() != bm) {
							// Recycling only when createDrawable made its own copy keeps the
							// drawable's bitmap usable.
							AppUtils.recycleBitmap(bm);
						}
						imageView.setImageDrawable(bd);
						imageView.setVisibility(imageVisibility);
						
						hasAltImage = trueValue;
						
						// Show the button that removes the alternate image
						altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
						// The alternate-image button becomes a remove button, so the next tap
						// takes the removal branch of toggleAltImage.
						altImageButton.setVisibility(View.VISIBLE);
						// Do a final check to make sure we can flip this
						if(MainFragment2.currentRecordId > 1000)
							flipButton.setVisibility(View.INVISIBLE);
						else
							flipButton.setVisibility(View.VISIBLE);
						
						// The record's new image path
						imageKey = waaName;
						// For example, with the title "Upper 1" the file is named from
						// AppUtils.safeFileName("Upper 1") plus "_alt.png" inside the app's image
						// folder on external storage.
						String filePath = String.format(Locale.getDefault(), "%s%s/%s_alt.png", Environment.getExternalStorageDirectory(), getString(R.string.image_path), AppUtils.safeFileName(imageKey));
						altImagePath = filePath;
	
						// Write the file to storage, then save the record with its path
						try (FileOutputStream out = new FileOutputStream(filePath)) {
							// PNG is lossless, so Bitmap.compress ignores the quality value 90.
							bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
							out.flush();
							// The record is saved only after the file is written; saveRecord can
							// still refuse through validation and show its own dialog.
							saveRecord(altImagePath);
						}
						catch(Exception e) {
							Log.e("WAD:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage());
						}
					}
				}
				else {
					// The warning cannot be dismissed by touching outside or pressing back, only
					// by its OK button.
					AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
					alert.setTitle("Warning:");
					alert.setCanceledOnTouchOutside(false);
					alert.setCancelable(false);
					alert.setMessage(getString(R.string.wrong_mime_type_not_image));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PagerDismissListenerB(this));
					alert.show();
				}
			}
			catch (IOException e) {
				Log.e("WAD:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
			}
		}		
	}

	/**
	 * Enters edit mode with editing input types, or saves and returns to viewing; the second
	 * direction stays in edit mode when saveRecord fails.
	 */
	protected void toggleEditMode() {	
		if(!editMode) {
			// The Lite flags lack MULTI_LINE and are used for the dermatome and reinforcements
			// fields.
			int captureFlagsLite = InputType.TYPE_CLASS_TEXT;
			int captureFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			// With quick add on, both flag sets gain sentence capitalisation, and below,
			// auto-correct.
			if(queryHelper.allowsQuickAdd()) {
                captureFlagsLite = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                captureFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            }
			// Exactly one of the two branches runs, since the second tests the negation of the
			// first.
			int extraFlag;
			if(queryHelper.allowsQuickAdd()) {
				// For example, quick add gives multi-line fields sentence capitalisation and auto-correct.
				extraFlag = InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
				captureFlags |= extraFlag;
				captureFlagsLite |= extraFlag;
			}
			else if(!queryHelper.allowsQuickAdd()) {
				// For example, without quick add multi-line fields get no suggestions and the
				// visible-password variation.
				extraFlag = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				captureFlags |= extraFlag;
				captureFlagsLite |= extraFlag;
			}
			// resumedEditMode mirrors the flag on MainFragment2 so other code reading it sees the
			// current state.
			editMode = trueValue;
			MainFragment2.resumedEditMode = editMode;
			viewLocked = falseValue;

			// Navigation and image buttons are hidden so that no record change or image action can
			// run while fields are editable.
			homeButton.setVisibility(View.INVISIBLE);
			altImageButton.setVisibility(View.INVISIBLE);
			flipButton.setVisibility(View.INVISIBLE);
			rewindToStartButton.setVisibility(View.INVISIBLE);
			scrollUpButton.setVisibility(View.INVISIBLE);
			scrollDownButton.setVisibility(View.INVISIBLE);
			forwardToEndButton.setVisibility(View.INVISIBLE);
			
			// Rebinding with editMode now true makes the visible fields focusable and reloads
			// their text from the database before the editing input types are applied.
			refreshViews(falseValue);
			// Each field gets the editing input type and the corners_detailed_add_edit background.
			TextHelper.configureFilterField(locationEditText, captureFlags, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(positionEditText, captureFlags, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(tipsEditText, captureFlags, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(anatomyEditText, captureFlags, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(dermatomeEditText, captureFlagsLite, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(indicationsEditText, captureFlags, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(extraIndicationsEditText, captureFlags, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(combinationsEditText, captureFlags, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(attributesEditText, captureFlags, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(reinforcementsEditText, captureFlagsLite, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(primaryUseEditText, captureFlags, R.layout.corners_detailed_add_edit);
			TextHelper.configureFilterField(notesEditText, captureFlags, R.layout.corners_detailed_add_edit);
            // The Done action on the last field closes the keyboard instead of inserting a new
            // line.
            notesEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

			// This adjusts the menu selection view
			getActivity().invalidateOptionsMenu();
		}
		else {
			// Save the data that was just entered and verify that it was used
			if(saveRecord(altImagePath)) {
				// Close the keyboard if need be
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Reached only when saveRecord returned true; a failed validation or SQL error
				// keeps edit mode and the entered text.
				imm.hideSoftInputFromWindow(notesEditText.getWindowToken(), 0);

				editMode = falseValue;
				MainFragment2.resumedEditMode = editMode;
				viewLocked = trueValue;
				
				// Home is always shown again, and the image buttons only when images are
				// supported.
				homeButton.setVisibility(View.VISIBLE);

				if(imageEnabled) {
					altImageButton.setVisibility(View.VISIBLE);
					// Do a final check to make sure we can flip the image
					if(MainFragment2.currentRecordId > 1000)
						flipButton.setVisibility(View.INVISIBLE);
					else
						flipButton.setVisibility(View.VISIBLE);
				}
				
				// Edge and arrow buttons reappear only if still enabled, because setButtonVisible
				// uses the enabled state to record which moves are possible at the current
				// position.
				rewindToStartButton.setVisibility(!hideEdgeButtons && rewindToStartButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				scrollUpButton.setVisibility(scrollUpButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				scrollDownButton.setVisibility(scrollDownButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				forwardToEndButton.setVisibility(!hideEdgeButtons && forwardToEndButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				
 				// Read-only input types are restored, and the refresh reloads the fields from what
 				// was just saved.
 				applyViewInputs();
				refreshViews(false);
				
				// Scroll back to the top once the layout is done
				scrollView.post(new ScrollTopRunnableK(this));
				
				// This adjusts the menu selection view
				getActivity().invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Read-only input types with no suggestions and the plain corners_detailed background;
	 * dermatome and reinforcements stay single-line, the rest multi-line.
	 */
	private void applyViewInputs() {
		TextHelper.configureFilterField(locationEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(positionEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(tipsEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(anatomyEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(dermatomeEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(indicationsEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(extraIndicationsEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(combinationsEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(attributesEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(reinforcementsEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(primaryUseEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.configureFilterField(notesEditText, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
	}

    // Handle the creation or updating of a record
	private boolean saveRecord(String altPath) {
		// Returns true when the row was written; a validation message or SQLException makes it
		// false.
		boolean returnValue = trueValue;

		ContentValues values = new ContentValues();
		boolean recordExists = falseValue;
		int recordId;
		// A new record, marked by AppUtils.newRecordMarker, gets no explicit _id and is inserted,
		// since recordExists stays false.
		if(MainFragment2.currentRecordId == AppUtils.newRecordMarker) {
            recordId = MainFragment2.currentRecordId + 1000;
        }
		else {
			recordId = MainFragment2.currentRecordId;
			// For an existing record, for example id 42, the user table is checked for a row with
			// that id.
			recordExists = DatabaseHelper.existsById(WristAnkleQueries.selectUserIdQuery(), recordId, database);
			if(!recordExists) {
                // With no user row yet, the insert carries _id "42" so the user row shares the
                // base record's id.
                values.put("_id", Integer.toString(recordId));
            }
		}

		// zone is taken from the label text as displayed, including any "*" prefix that
		// loadUserData adds when starred titles are on.
		values.put("zone", labelView.getText().toString());
		values.put("location", locationEditText.getText().toString());
		values.put("position", positionEditText.getText().toString());
		values.put("tips", tipsEditText.getText().toString());
		values.put("anatomy", anatomyEditText.getText().toString());
		values.put("dermatome", dermatomeEditText.getText().toString());
		values.put("indications", indicationsEditText.getText().toString());
		values.put("extra_indications", extraIndicationsEditText.getText().toString());
		values.put("combinations", combinationsEditText.getText().toString());
		values.put("attributes", attributesEditText.getText().toString());
		values.put("reinforcements", reinforcementsEditText.getText().toString());
		values.put("primary_use", primaryUseEditText.getText().toString());
		values.put("notes", notesEditText.getText().toString());
		values.put("alt_image", (altPath == null) ? "" : altPath);

        // An empty message means the values passed; any other text is shown in a dialog and
        // nothing is written.
        String errMsg = WristAnkleQueries.validateRecord(queryHelper.getValidationRules(), values);
        if (errMsg.length() > 0) {
            String message = String.format(Locale.getDefault(), "%s Please correct before saving.", errMsg);
            MessageDialog dialog = MessageDialog.newInstance("Attention", message);
            dialog.show(getFragmentManager(), "dialog");
            returnValue = falseValue;
        } else {
            try {
                // Update instead if this row exists
                if (!recordExists)
                    database.insertOrThrow("userDB.waa", null, values);
                else
                    database.update("userDB.waa", values, "_id=" + Integer.toString(recordId), null);
            } catch (SQLException e) {
                // Insert or update failures are logged and reported to the caller as false.
                DatabaseHelper.logSqlException(e);
                returnValue = falseValue;
            }
        }

		// Return our success flag
		return(returnValue);
	}

	final void goHome() {
		// Popping with a null name and POP_BACK_STACK_INCLUSIVE clears the entire back stack of
		// this fragment manager.
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Steps imageModeIndex 1, 2, 3, 0 and shows the matching image: 0 needle, 1 drawing, 2 body, 3
	 * anatomy; for the title "Upper 1" at index 1 the name is "upper_1_drawing".
	 */
	final void cycleImageMode() {
		if(imageEnabled) {
			// Go to the next image style
			imageModeIndex++;
			// Wraps after 3, so four taps return to the starting image.
			if(imageModeIndex == 4)
				imageModeIndex = 0;
			
			String imageName;
			if(imageModeIndex == 0 || imageModeIndex == 3) {
				imageName = waaName.toLowerCase().replace(" ", "_");
				if(imageModeIndex == 0)
					imageName = String.format(Locale.getDefault(), "%s_needle", imageName);
				else
					imageName = String.format(Locale.getDefault(), "%s_anatomy", imageName);
			}
			else if(imageModeIndex == 1)
				imageName = String.format(Locale.getDefault(), "%s_drawing", waaName.toLowerCase().replace(" ", "_"));
			else if(imageModeIndex == 2)
				imageName = String.format(Locale.getDefault(), "%s_body", waaName.toLowerCase().replace(" ", "_"));
			else
				imageName = "";
			
			// Index 0 is not loaded here; refreshViews reloads the record, and loadSystemData
			// always loads the "_needle" image.
			if(imageModeIndex > 0) {
				try {
					Bitmap bm = AppUtils.loadImage(getActivity(), imageName, getString(R.string.points_image_path_name));
					// A missing image shows the nopicture placeholder sized by computeImageBounds
					// and marks usingPlaceholder so the next load clears it correctly.
					if(bm == null) {
						imageView.setImageResource(R.drawable.nopicture);
						imageView.setAdjustViewBounds(trueValue);
						Point bounds = AppUtils.computeImageBounds(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
						imageView.setMaxWidth(bounds.x);
						imageView.setMaxHeight(bounds.y);
						usingPlaceholder = trueValue;
					}
					else {
						BitmapDrawable bd = AppUtils.createDrawable(getResources(), bm, imageName, MainFragment2.screenDensity2, getActivity().getWindow());
						// Only recycle the source bitmap if the drawable does not use it
						if(bd.getBitmap() != bm)
							AppUtils.recycleBitmap(bm);
						// Load errors are swallowed by the catch below, leaving the previous image
						// in place.
						imageView.setImageBitmap(bd.getBitmap());
						imageView.setVisibility(imageVisibility);
					}
				}
				catch(Exception ignored) { }
			}
			else
				refreshViews(falseValue);
		}
	}

	/**
	 * Without an alternate image this starts the gallery picker with request code 0; with one, it
	 * clears the path, saves the record with an empty alt_image and refreshes.
	 */
	final void toggleAltImage() {
		if(!hasAltImage) {
			// Only get an image in the case that we have permission to do it
			if(MainFragment2.hasStoragePermission(getActivity())) {
				// The chosen image comes back through onActivityResult.
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
			}
			else {
				// tell user permission was denied
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle("Attention:");
				alert.setCanceledOnTouchOutside(false);
				alert.setCancelable(false);
				alert.setMessage(getActivity().getString(R.string.permission_was_denied));
				alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PagerDismissListenerL(this));
				alert.show();
			}
		}
		else {
			// The PNG written earlier stays on storage; only the record's reference to it is
			// cleared.
			hasAltImage = falseValue;
			altImagePath = null;
			imageKey = null;
			saveRecord(altImagePath);
			refreshViews(falseValue);
		}
		// The menu is rebuilt in both branches so its items match the new image state.
		getActivity().invalidateOptionsMenu();
	}
	
	/**
	 * These four wrappers map to navigate codes 0 first, 1 previous, 2 next and 3 last.
	 */
	final void showFirst() {
		navigate(0);
	}
	
	final void showPrevious() {
		navigate(1);
	}
	
	final void showNext() {
		navigate(2);
	}
	
	final void showLast() {
		navigate(3);
	}
	
	private void confirmDelete() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    // Any existing fragment tagged "dialog" is queued for removal before the confirmation is
	    // shown.
	    Fragment prev = fm.findFragmentByTag("dialog");
	    if (prev != null) {
	        ft.remove(prev);
	    }
	    ft.addToBackStack(null);

		dialogOwner = this;
		// The prompt quotes the current title, for example Are you sure you want to delete "Upper
		// 1"?
		ConfirmDialogFragment8 dialog = ConfirmDialogFragment8.newInstance("Warning", "Are you sure you want to delete \"" + labelView.getText() + "\"?");
		dialog.show(getFragmentManager().beginTransaction(), "dialog");
	}

	@Override
	public void onClick(View v) {
	}

	public void deleteRecord() {
		// Remove the row if it exists
		String selection = "DELETE FROM userDB.waa WHERE _id=" + Integer.toString(MainFragment2.currentRecordId);
		try {
			// Only the user row in userDB.waa is deleted; the base row in the main data is
			// untouched.
			database.execSQL(selection);
			// onLeave marks a pending refresh and pops the selection arguments before the fragment
			// at base_layout is removed and the back stack popped.
			onLeave();
			// sortKey is cleared, and onStop then writes this value under "siwa2".
			MainFragment2.sortKey = null;
			if(getFragmentManager().findFragmentById(R.id.base_layout) != null) {
				getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
				getFragmentManager().popBackStack();
			}
		}
		catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
	}

	public void cancelDelete() {
	}

	public void cancelSearch() {
	}

	/**
	 * Order matters: bindFields shows fields before loadSystemData fills them, and loadUserData
	 * runs last so user values override base values.
	 */
	private void refreshViews(boolean firstTime) {
		// Bind the button pane
		if(firstTime)
			bindButtons();
		
		// Bind the field editor view(s)
		bindFields();
		
		// load query no. 1 (main data)
		loadSystemData();
		// load query no. 2 (user data)
		loadUserData();
		
		// The flip button is hidden for record ids above 1000 whatever the alternate-image state;
		// the alternate-image button shows only when an image is attached.
		if(imageEnabled) {
			if(hasAltImage) {
				altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
				altImageButton.setVisibility(View.VISIBLE);
				if(MainFragment2.currentRecordId > 1000)
					flipButton.setVisibility(View.INVISIBLE);
				else
					flipButton.setVisibility(View.VISIBLE);
			}
			else {
				altImageButton.setVisibility(View.INVISIBLE);
				if(MainFragment2.currentRecordId > 1000)
					flipButton.setVisibility(View.INVISIBLE);
				else
					flipButton.setVisibility(View.VISIBLE);
			}
		}
		else {
			altImageButton.setVisibility(View.INVISIBLE);
			flipButton.setVisibility(View.INVISIBLE);
		}
		
		// searchText is copied before highlighting and written back afterward, so it ends
		// unchanged whatever the highlighting calls do.
		String searchPages = MainFragment2.searchText;
		// Highlight the matching fields when a single selection is shown
		if(MainFragment2.selectionCount == 1) {
			// Highlighting applies only when exactly one selection is shown; with point filtering,
			// currentHerbName supplies the field list.
			if(MainFragment2.filterPoints) {
				highlightFields(MainFragment2.currentHerbName, MainFragment2.searchText);
			}
			else if(MainFragment2.filterFormula) {
				// With formula filtering every main column is highlighted; for 3 columns the list
				// built is "0,1,2".
				String selected = "";
				boolean first = true;
				for(int ij = 0; ij < WristAnkleQueries.mainColumnNames().length; ij++) {
					if(first) {
						selected = String.format(Locale.getDefault(), "%d", ij);
						first = falseValue;
					}
					else
						selected = String.format(Locale.getDefault(), "%s,%d", selected, ij);
				}
				highlightFields(selected, MainFragment2.searchText);
			}
			else {
				// With dedupeJoin and valid lastOffset and lastPosition, lastOffset alone becomes
				// the field to highlight and is stored in currentHerbName.
				if(MainFragment2.dedupeJoin && !MainFragment2.filterPoints && (MainFragment2.lastOffset != -1 && MainFragment2.lastPosition != -1)) {
					MainFragment2.currentHerbName = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset);
					highlightFields(MainFragment2.currentHerbName, MainFragment2.searchText);
				}
				else
					highlightFields(queryHelper.getCurrentSelection(), MainFragment2.searchText);
			}
		}
		MainFragment2.searchText = searchPages;
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Applies AppUtils.applyFieldFlag to each listed field; null or empty lists do nothing.
	 */
	private void highlightFields(String fieldIds, String searchPhrase) {
		// Exit immediately if fields is blank
		if(fieldIds == null || fieldIds.length() == 0)
			return;
		else {
			String[] splitFields = fieldIds.split(",");
			// Under dedupeJoin without point filtering the given list is replaced by the single
			// field lastOffset.
			if(MainFragment2.dedupeJoin && !MainFragment2.filterPoints)
				splitFields = (String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset)).split(",");
			for(int ij = 0; ij < splitFields.length; ij++) {
				// trim allows lists like "1, 4"; a non-numeric entry throws NumberFormatException.
				int fieldId = Integer.parseInt(splitFields[ij].trim());
				// The field id indexes unsetColumnFlags, so it must lie within that array.
				boolean unsetFlag = WristAnkleQueries.unsetColumnFlags()[fieldId];

				switch (fieldId) {
					// Field 0 is the title label itself; ids 1 to 12 flag the Editable text of the
					// matching field, and other ids do nothing.
					case 0:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, labelView);
						break;
					case 1:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, locationEditText.getText());
						break;
					case 2:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, positionEditText.getText());
						break;
					case 3:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, tipsEditText.getText());
						break;
					case 4:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, anatomyEditText.getText());
						break;
					case 5:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, dermatomeEditText.getText());
						break;
					case 6:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, indicationsEditText.getText());
						break;
					case 7:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, extraIndicationsEditText.getText());
						break;
					case 8:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, combinationsEditText.getText());
						break;
					case 9:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, attributesEditText.getText());
						break;
					case 10:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, reinforcementsEditText.getText());
						break;
					case 11:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, primaryUseEditText.getText());
						break;
					case 12:
						AppUtils.applyFieldFlag(unsetFlag, fieldId, notesEditText.getText());
						break;
				}
			}
		}
	}

	private void bindButtons() {
		// Opens the database so the listeners below can rely on an open handle.
		openDatabase();
		
		homeButton = rootView.findViewById(R.id.homebutton);
		// Each button gets its own listener object holding this fragment.
		homeButton.setOnClickListener(new PagerClickListenerM(this));

		flipButton = rootView.findViewById(R.id.flip);
		flipButton.setOnClickListener(new PagerClickListenerN(this));
		if(!imageEnabled)
			flipButton.setVisibility(View.INVISIBLE);

		altImageButton = rootView.findViewById(R.id.alt_image);
		altImageButton.setOnClickListener(new PagerClickListenerP(this));
		if(!imageEnabled)
			altImageButton.setVisibility(View.INVISIBLE);

		rewindToStartButton = rootView.findViewById(R.id.rewindtostart);
		rewindToStartButton.setOnClickListener(new PagerClickListenerQ(this));

		scrollUpButton = rootView.findViewById(R.id.arrowup);
		scrollUpButton.setOnClickListener(new PagerClickListenerR(this));
		
		scrollDownButton = rootView.findViewById(R.id.arrowdown);
		scrollDownButton.setOnClickListener(new PagerClickListenerS(this));

		forwardToEndButton = rootView.findViewById(R.id.forwardtoend);
		forwardToEndButton.setOnClickListener(new PagerClickListenerO(this));
		
		// Edge buttons are shown or hidden by setting first, before the traversal position adjusts
		// the arrows below.
		if(hideEdgeButtons) {
			rewindToStartButton.setVisibility(ImageButton.INVISIBLE);
			forwardToEndButton.setVisibility(ImageButton.INVISIBLE);
		}
		else {
			rewindToStartButton.setVisibility(ImageButton.VISIBLE);
			forwardToEndButton.setVisibility(ImageButton.VISIBLE);
		}
		homeButton.setVisibility(View.VISIBLE);
		scrollDownButton.setVisibility(View.VISIBLE);
		scrollUpButton.setVisibility(View.VISIBLE);

		// With a single entry, index 0 is also the last, so this branch leaves next disabled too.
		if(MainFragment2.traverseIndex == 0) {
			// At top of list
			boolean hasNext = MainFragment2.traverseIds == null || MainFragment2.traverseIds.size() > 1;
			// At index 0 previous and rewind are disabled, while next and end are enabled when
			// traverseIds is null or holds more than one id.
			if(!hideEdgeButtons)
				setButtonVisible(rewindToStartButton, falseValue);
			setButtonVisible(scrollUpButton, falseValue);
			setButtonVisible(scrollDownButton, hasNext);
			if(!hideEdgeButtons)
				setButtonVisible(forwardToEndButton, hasNext);
		}
		else if(MainFragment2.traverseIndex == MainFragment2.traverseIds.size() - 1) {
			// At end of list
			if(!hideEdgeButtons)
				setButtonVisible(rewindToStartButton, trueValue);
			// At the last index only backward moves stay enabled; at any middle index no branch
			// runs and the buttons keep their visible state, which requires traverseIds to be
			// non-null whenever traverseIndex is not 0.
			setButtonVisible(scrollUpButton, trueValue);
			setButtonVisible(scrollDownButton, falseValue);
			if(!hideEdgeButtons)
				setButtonVisible(forwardToEndButton, falseValue);
		}
	}

	private void bindFields() {
		// Computed once as the shorter screen side in pixels, for example 1080 on a 1080 by 1920
		// display, and shared through MainFragment2.
		if(MainFragment2.screenDensity2 == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			MainFragment2.screenDensity2 = Math.min(metrics.widthPixels, metrics.heightPixels);
		}

		imageView = rootView.findViewById(R.id.w_image);
		// The image starts hidden and returns only if field 0 is among the selected fields.
		imageVisibility = View.GONE;
		imageView.setVisibility(imageVisibility);

		if(locationEditText != null)
			locationEditText = null;
		// Every field and its label start hidden; the loop below reveals only the selected ones.
		locationEditText = rootView.findViewById(R.id.w_location);
		locationEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_locationLbl).setVisibility(View.GONE);

		if(positionEditText != null)
			positionEditText = null;
		positionEditText = rootView.findViewById(R.id.w_position);
		positionEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_positionLbl).setVisibility(View.GONE);
		
		if(tipsEditText != null)
			tipsEditText = null;
		tipsEditText = rootView.findViewById(R.id.w_tips);
		tipsEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_tipsLbl).setVisibility(View.GONE);
		
		if(anatomyEditText != null)
			anatomyEditText = null;
		anatomyEditText = rootView.findViewById(R.id.w_anatomy);
		anatomyEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_anatomyLbl).setVisibility(View.GONE);
		
		if(dermatomeEditText != null)
			dermatomeEditText = null;
		dermatomeEditText = rootView.findViewById(R.id.w_dermatome);
		dermatomeEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_dermatomeLbl).setVisibility(View.GONE);
		
		if(indicationsEditText != null)
			indicationsEditText = null;
		indicationsEditText = rootView.findViewById(R.id.w_indications);
		indicationsEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_indicationsLbl).setVisibility(View.GONE);

		if(extraIndicationsEditText != null)
			extraIndicationsEditText = null;
		extraIndicationsEditText = rootView.findViewById(R.id.w_extraindications);
		extraIndicationsEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_extraindicationsLbl).setVisibility(View.GONE);
		
		if(combinationsEditText != null)
			combinationsEditText = null;
		combinationsEditText = rootView.findViewById(R.id.w_combination);
		combinationsEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_combinationsLbl).setVisibility(View.GONE);
		
		if(attributesEditText != null)
			attributesEditText = null;
		attributesEditText = rootView.findViewById(R.id.w_attributes);
		attributesEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_attributesLbl).setVisibility(View.GONE);
		
		if(reinforcementsEditText != null)
			reinforcementsEditText = null;
		reinforcementsEditText = rootView.findViewById(R.id.w_reinforcements);
		reinforcementsEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_reinforcementsLbl).setVisibility(View.GONE);
		
		if(primaryUseEditText != null)
			primaryUseEditText = null;
		primaryUseEditText = rootView.findViewById(R.id.w_primaryuse);
		primaryUseEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_primaryuseLbl).setVisibility(View.GONE);
		
		if(notesEditText != null)
			notesEditText = null;
		notesEditText = rootView.findViewById(R.id.w_notes);
		notesEditText.setVisibility(View.GONE);
		rootView.findViewById(R.id.w_notesLbl).setVisibility(View.GONE);
		
		// Show only the selected fields
		for(int ij = 0; ij < pointCount; ij++) {
			// AppUtils.findFieldIndex turns slot ij into a field number from columnIndices and
			// selectedIds; that number picks the case below.
			switch (AppUtils.findFieldIndex(WristAnkleQueries.columnIndices(), selectedIds, ij)) {
				case 0:
					// Field 0 is the image: it becomes visible, receives this fragment's drag and
					// zoom handling, and its matrix is reset to a 1-pixel translation.
					imageVisibility = View.VISIBLE;
					imageView.setVisibility(imageVisibility);
					imageView.setOnTouchListener(this);
					imageMatrix.setTranslate(1f, 1f);
					imageView.setImageMatrix(imageMatrix);
					break;
				case 1:
					locationEditText.setVisibility(View.VISIBLE);
					// Each shown field gets the context menu for copy and paste and the long-click
					// capture, and is focusable only in edit mode.
					registerForContextMenu(locationEditText);
					rootView.findViewById(R.id.w_locationLbl).setVisibility(View.VISIBLE);
					locationEditText.setOnLongClickListener(this);
					if(editMode) {
						locationEditText.setFocusableInTouchMode(trueValue);
						locationEditText.setFocusable(trueValue);
					}
					else {
						locationEditText.setFocusableInTouchMode(falseValue);
						locationEditText.setFocusable(falseValue);
					}
					break;
				case 2:
					positionEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(positionEditText);
					rootView.findViewById(R.id.w_positionLbl).setVisibility(View.VISIBLE);
					positionEditText.setOnLongClickListener(this);
					if(editMode) {
						positionEditText.setFocusableInTouchMode(trueValue);
						positionEditText.setFocusable(trueValue);
					}
					else {
						positionEditText.setFocusableInTouchMode(falseValue);
						positionEditText.setFocusable(falseValue);
					}
					break;
				case 3:
					tipsEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(tipsEditText);
					rootView.findViewById(R.id.w_tipsLbl).setVisibility(View.VISIBLE);
					tipsEditText.setOnLongClickListener(this);
					if(editMode) {
						tipsEditText.setFocusableInTouchMode(trueValue);
						tipsEditText.setFocusable(trueValue);
					}
					else {
						tipsEditText.setFocusableInTouchMode(falseValue);
						tipsEditText.setFocusable(falseValue);
					}
					break;
				case 4:
					anatomyEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(anatomyEditText);
					rootView.findViewById(R.id.w_anatomyLbl).setVisibility(View.VISIBLE);
					anatomyEditText.setOnLongClickListener(this);
					if(editMode) {
						anatomyEditText.setFocusableInTouchMode(trueValue);
						anatomyEditText.setFocusable(trueValue);
					}
					else {
						anatomyEditText.setFocusableInTouchMode(falseValue);
						anatomyEditText.setFocusable(falseValue);
					}
					break;
				case 5:
					dermatomeEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(dermatomeEditText);
					rootView.findViewById(R.id.w_dermatomeLbl).setVisibility(View.VISIBLE);
					dermatomeEditText.setOnLongClickListener(this);
					if(editMode) {
						dermatomeEditText.setFocusableInTouchMode(trueValue);
						dermatomeEditText.setFocusable(trueValue);
					}
					else {
						dermatomeEditText.setFocusableInTouchMode(falseValue);
						dermatomeEditText.setFocusable(falseValue);
					}
					break;
				case 6:
					indicationsEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(indicationsEditText);
					rootView.findViewById(R.id.w_indicationsLbl).setVisibility(View.VISIBLE);
					indicationsEditText.setOnLongClickListener(this);
					if(editMode) {
						indicationsEditText.setFocusableInTouchMode(trueValue);
						indicationsEditText.setFocusable(trueValue);
					}
					else {
						indicationsEditText.setFocusableInTouchMode(falseValue);
						indicationsEditText.setFocusable(falseValue);
					}
					break;
				case 7:
					extraIndicationsEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(extraIndicationsEditText);
					rootView.findViewById(R.id.w_extraindicationsLbl).setVisibility(View.VISIBLE);
					extraIndicationsEditText.setOnLongClickListener(this);
					if(editMode) {
						extraIndicationsEditText.setFocusableInTouchMode(trueValue);
						extraIndicationsEditText.setFocusable(trueValue);
					}
					else {
						extraIndicationsEditText.setFocusableInTouchMode(falseValue);
						extraIndicationsEditText.setFocusable(falseValue);
					}
					break;
				case 8:
					combinationsEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(combinationsEditText);
					rootView.findViewById(R.id.w_combinationsLbl).setVisibility(View.VISIBLE);
					combinationsEditText.setOnLongClickListener(this);
					if(editMode) {
						combinationsEditText.setFocusableInTouchMode(trueValue);
						combinationsEditText.setFocusable(trueValue);
					}
					else {
						combinationsEditText.setFocusableInTouchMode(falseValue);
						combinationsEditText.setFocusable(falseValue);
					}
					break;
				case 9:
					attributesEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(attributesEditText);
					rootView.findViewById(R.id.w_attributesLbl).setVisibility(View.VISIBLE);
					attributesEditText.setOnLongClickListener(this);
					if(editMode) {
						attributesEditText.setFocusableInTouchMode(trueValue);
						attributesEditText.setFocusable(trueValue);
					}
					else {
						attributesEditText.setFocusableInTouchMode(falseValue);
						attributesEditText.setFocusable(falseValue);
					}
					break;
				case 10:
					reinforcementsEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(reinforcementsEditText);
					rootView.findViewById(R.id.w_reinforcementsLbl).setVisibility(View.VISIBLE);
					reinforcementsEditText.setOnLongClickListener(this);
					if(editMode) {
						reinforcementsEditText.setFocusableInTouchMode(trueValue);
						reinforcementsEditText.setFocusable(trueValue);
					}
					else {
						reinforcementsEditText.setFocusableInTouchMode(falseValue);
						reinforcementsEditText.setFocusable(falseValue);
					}
					break;
				case 11:
					primaryUseEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(primaryUseEditText);
					rootView.findViewById(R.id.w_primaryuseLbl).setVisibility(View.VISIBLE);
					primaryUseEditText.setOnLongClickListener(this);
					if(editMode) {
						primaryUseEditText.setFocusableInTouchMode(trueValue);
						primaryUseEditText.setFocusable(trueValue);
					}
					else {
						primaryUseEditText.setFocusableInTouchMode(falseValue);
						primaryUseEditText.setFocusable(falseValue);
					}
					break;
				case 12:
					notesEditText.setVisibility(View.VISIBLE);
					registerForContextMenu(notesEditText);
					rootView.findViewById(R.id.w_notesLbl).setVisibility(View.VISIBLE);
					notesEditText.setOnLongClickListener(this);
					if(editMode) {
						notesEditText.setFocusableInTouchMode(trueValue);
						notesEditText.setFocusable(trueValue);
					}
					else {
						notesEditText.setFocusableInTouchMode(falseValue);
						notesEditText.setFocusable(falseValue);
					}
					break;
			}
		}
		// Outside edit mode the read-only input types are reapplied on every bind.
		if(!editMode)
			applyViewInputs();
	}
	
	private void loadSystemData() {
		// Fill in the system provided data
		new PointRecord();
		// sortKey is appended to the base query, for example "main.waa._id=42" after navigate has
		// run.
		String systemData = WristAnkleQueries.selectMainRecordQuery() + MainFragment2.sortKey;
		if(AppUtils.debugEnabled)
			Log.d("WAD:loadSysSupplData()", systemData);
		SQLiteCursor systemCursor = null;
		try {
			systemCursor = (SQLiteCursor) database.rawQuery(systemData, null);
			int count = systemCursor.getCount();
			if(AppUtils.debugEnabled) {
				Log.d("WAD:loadSysSupplData()", "query count = " + Integer.toString(count));
				Log.d("WAD:loadSysSupplData()", "column count = '" + Integer.toString(systemCursor.getColumnCount()) + "' ");
			}
			
			// Fields are filled only when the query returns exactly one row; zero or several rows
			// leave the previous texts in place.
			if(systemCursor.moveToFirst()) {
				if(count == 1) {
					// Column 1 is the title, and columns 2 to 13 map in order onto the twelve
					// fields from location to notes.
					labelView.setText(systemCursor.getString(1));
					waaName = systemCursor.getString(1);
					// Build the image name from the title
					String displayBase = waaName.toLowerCase().replace(" ", "_");
					// For the title "Upper 1" the image loaded is "upper_1_needle".
					String displayFull = String.format(Locale.getDefault(), "%s_needle", displayBase);
					if(imageEnabled) {
						// Free the previous image
						if(usingPlaceholder) {
							// A placeholder is cleared through its background resource, while a
							// real bitmap is recycled through AppUtils before the view is
							// refetched.
							imageView.setBackgroundResource(0);
							usingPlaceholder = falseValue;
						}
						else
							AppUtils.recycleImageView(imageView);
						
						imageView.setImageBitmap(null);
						imageView = null;
						System.gc();
						imageView = rootView.findViewById(R.id.w_image);
						
						// A missing image falls back to the nopicture placeholder, sized by
						// computeImageBounds from the shorter screen side.
						Bitmap bm = AppUtils.loadImage(getActivity(), displayFull, getString(R.string.points_image_path_name));
						if(bm == null) {
							imageView.setImageResource(R.drawable.nopicture);
							imageView.setAdjustViewBounds(trueValue);
							Point bounds = AppUtils.computeImageBounds(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
							imageView.setMaxWidth(bounds.x);
							imageView.setMaxHeight(bounds.y);
							usingPlaceholder = trueValue;
						} else {
							BitmapDrawable bd = AppUtils.createDrawable(getResources(), bm, displayFull, MainFragment2.screenDensity2, getActivity().getWindow());
							// Only recycle the source bitmap if the drawable does not use it
							if(bd.getBitmap() != bm)
								AppUtils.recycleBitmap(bm);
							imageView.setImageBitmap(bd.getBitmap());
							imageView.setVisibility(imageVisibility);
						}
					}
					else
						imageView.setVisibility(ImageView.GONE);

					locationEditText.setText(systemCursor.getString(2));
					positionEditText.setText(systemCursor.getString(3));
					tipsEditText.setText(systemCursor.getString(4));
					anatomyEditText.setText(systemCursor.getString(5));
					dermatomeEditText.setText(systemCursor.getString(6));
					indicationsEditText.setText(systemCursor.getString(7));
					extraIndicationsEditText.setText(systemCursor.getString(8));
					combinationsEditText.setText(systemCursor.getString(9));
					attributesEditText.setText(systemCursor.getString(10));
					reinforcementsEditText.setText(systemCursor.getString(11));
					primaryUseEditText.setText(systemCursor.getString(12));
					notesEditText.setText(systemCursor.getString(13));
				}
			}
		} catch (SQLException e) {
			// SQL errors are logged only, leaving the fields as they were.
			DatabaseHelper.logSqlException(e);
		} catch(NullPointerException e) {
			// A null access sends the query text to Crashlytics with the exception and shows a
			// blocking alert whose OK button uses FinishDialogListenerD.
			Crashlytics.getInstance().core.setString("myVariable", systemData);
			Crashlytics.getInstance().core.logException(e);
			AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage(getString(R.string.null_exception_on_detailed));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new FinishDialogListenerD(this));
			alert.show();
		} finally {
			// Close the cursor
			if(systemCursor != null && !systemCursor.isClosed()) systemCursor.close();
		}
	}
	
	private void loadUserData() {
		// Pull down the user data as well if it exists
		hasAltImage = falseValue;
		// Looks up the user row whose id equals currentRecordId; user columns 2 to 13 overwrite
		// the base values just loaded.
		String userData = WristAnkleQueries.selectUserRecordQuery() + "userDB.waa._id=" + Integer.toString(MainFragment2.currentRecordId);
		if(AppUtils.debugEnabled)
			Log.d("WA:loadUserModData()", userData);
		SQLiteCursor userCursor = null;
		try {
			userCursor = (SQLiteCursor) database.rawQuery(userData, null);
			int count = userCursor.getCount();
			if(AppUtils.debugEnabled) {
				Log.d("WAD:loadUserModData()", "query count = " + Integer.toString(count));
				Log.d("WAD:loadUserModData()", "column count = '" + Integer.toString(userCursor.getColumnCount()) + "' ");
			}
			
			if(userCursor.moveToFirst()) {
				// Like the base query, the user row is used only when exactly one row matches.
				if(count == 1) {
					userRecordFound = trueValue;
					
					locationEditText.setText(userCursor.getString(2));
					positionEditText.setText(userCursor.getString(3));
					tipsEditText.setText(userCursor.getString(4));
					anatomyEditText.setText(userCursor.getString(5));
					dermatomeEditText.setText(userCursor.getString(6));
					indicationsEditText.setText(userCursor.getString(7));
					extraIndicationsEditText.setText(userCursor.getString(8));
					combinationsEditText.setText(userCursor.getString(9));
					attributesEditText.setText(userCursor.getString(10));
					reinforcementsEditText.setText(userCursor.getString(11));
					primaryUseEditText.setText(userCursor.getString(12));
					notesEditText.setText(userCursor.getString(13));

					// Ids above 1000 take their title from the user row; lower ids keep the base
					// title, starred when starredName is on.
					if(MainFragment2.currentRecordId > 1000) {
						labelView.setText(userCursor.getString(1));
					}
                    else if(starredName) {
                        String label = (String)labelView.getText();
                        // The prefix is added once, so "Upper 1" becomes "*Upper 1", and a label
                        // already starting with "*" is kept as is.
                        if(label.indexOf('*', 0) == 0)
                            labelView.setText(String.format(Locale.getDefault(), "%s", label));
                        else
                            labelView.setText(String.format(Locale.getDefault(), "*%s", label));
                    }
				}
			}
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch(NullPointerException e) {
			// Null accesses are reported with the query and close through FinishDialogListenerE.
			Crashlytics.getInstance().core.setString("myVariable", userData);
			Crashlytics.getInstance().core.logException(e);
			AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
			alert.setTitle("Attention:");
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.setMessage(getString(R.string.null_exception_on_userdetailed));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new FinishDialogListenerE(this));
			alert.show();
		} finally {
			// Close the cursor
			if(userCursor != null && !userCursor.isClosed()) userCursor.close();
		}
	}
	
	/**
	 * Moves traverseIndex by code (0 first, 1 previous, 2 next, 3 last), updates the arrow
	 * buttons, then loads the id at the new index; for example ids [7, 12, 30] at index 1 with
	 * next move to index 2 and load record 30.
	 */
	void navigate(int screen) {
		boolean proceed = falseValue;
		switch(screen) {
			// Take first hit
			case 0:
				// Jumping to the first entry always proceeds, even when navigation is locked and
				// the index is unchanged.
				if(!navigationLocked) {
					MainFragment2.traverseIndex = 0;
					if(!hideEdgeButtons)
						setButtonVisible(rewindToStartButton, falseValue);
					setButtonVisible(scrollUpButton, falseValue);
					setButtonVisible(scrollDownButton, trueValue);
					if(!hideEdgeButtons)
						setButtonVisible(forwardToEndButton, trueValue);
				}
				proceed = trueValue;
				break;
			// Take previous hit
			case 1:
				if(navigationLocked)
					proceed = trueValue;
				else if(MainFragment2.traverseIndex - 1 >= 0) {
					// Stepping back to index 0 disables previous and rewind; a disabled next
					// button means we were at the end, so next and end are re-enabled.
					if(MainFragment2.traverseIndex - 1 == 0) {
						if(!hideEdgeButtons)
							setButtonVisible(rewindToStartButton, falseValue);
						setButtonVisible(scrollUpButton, falseValue);
					}
					// Previous at index 0 leaves proceed false, so nothing reloads.
					if(scrollDownButton.isEnabled() == falseValue) {
						setButtonVisible(scrollDownButton, trueValue);
						if(!hideEdgeButtons)
							setButtonVisible(forwardToEndButton, trueValue);
					}
					MainFragment2.traverseIndex--;
					proceed = trueValue;
				}
				break;
			// Take next hit
			case 2:
				if(navigationLocked)
					proceed = trueValue;
				else {
					int totalCount = MainFragment2.traverseIds.size();
					if(MainFragment2.traverseIndex + 1 < totalCount) {
						// Reaching size - 1 disables next and end; with [7, 12, 30], moving from 1
						// to 2 does this.
						if(MainFragment2.traverseIndex + 1 == totalCount - 1) {
							setButtonVisible(scrollDownButton, falseValue);
							if(!hideEdgeButtons)
								setButtonVisible(forwardToEndButton, falseValue);
						}
						// A disabled previous button means we were at index 0, so previous and
						// rewind are re-enabled.
						if(scrollUpButton.isEnabled() == falseValue) {
							if(!hideEdgeButtons)
								setButtonVisible(rewindToStartButton, trueValue);
							setButtonVisible(scrollUpButton, trueValue);
						}
						MainFragment2.traverseIndex++;
						proceed = trueValue;
					}
				}
				break;
			// Take last hit
			case 3:
				if(!navigationLocked) {
					// With an empty or null id list this index is invalid, and the range check
					// below reports it.
					MainFragment2.traverseIndex = MainFragment2.traverseIds.size() - 1;
					if(!hideEdgeButtons)
						setButtonVisible(rewindToStartButton, trueValue);
					setButtonVisible(scrollUpButton, trueValue);
					setButtonVisible(scrollDownButton, falseValue);
					if(!hideEdgeButtons)
						setButtonVisible(forwardToEndButton, falseValue);
				}
				proceed = trueValue;
				break;
		}
		
		if(proceed) {
			// A null list or an index outside 0 to size - 1 is reported to Crashlytics with the
			// sizes and keys and shown as a blocking alert instead of loading.
			if(MainFragment2.traverseIds == null || (MainFragment2.traverseIndex < 0 || MainFragment2.traverseIndex >= MainFragment2.traverseIds.size())) {
				String message = String.format(Locale.getDefault(), "wristAnkleArray.size = %d, wristAnkleCurrIdx = %d, selection = %s, whereClause = %s", (MainFragment2.traverseIds == null) ? -1 : MainFragment2.traverseIds.size(), MainFragment2.traverseIndex, MainFragment2.sortKey, MainFragment2.sortOrder);
				Crashlytics.getInstance().core.setString("myVariable", message);
				Crashlytics.getInstance().core.logException(new Exception("<SE>WAD:traversinActions()"));
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle("Attention:");
				alert.setCanceledOnTouchOutside(false);
				alert.setCancelable(false);
				alert.setMessage(getString(R.string.detail_traverse_exception));
				alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ResultDialogListener(this));
				alert.show();
			}
			else {
				int selectedId = MainFragment2.traverseIds.get(MainFragment2.traverseIndex);
				// The new key selects the base row by id, and currentRecordId selects the matching
				// user row.
				MainFragment2.sortKey = "main.waa._id=" + Integer.toString(selectedId);
				MainFragment2.currentRecordId = selectedId;
				// Set the page to load when we come back
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
				// Stored right away so the same record loads if the fragment is recreated.
				editor.putString("siwa2", MainFragment2.sortKey);
				editor.apply();
				SelectionStackHelper.updateTopSelectionArguments(32768);
				refreshViews(falseValue);
				// Scrolling is posted so it runs after the refreshed layout.
				scrollView.post(new ScrollTopRunnableG(this));
				getActivity().invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * The enabled state doubles as position memory: navigate and toggleEditMode read isEnabled to
	 * decide which buttons to restore.
	 */
	private void setButtonVisible(ImageButton button, boolean state) {
		if(state) {
			button.setEnabled(trueValue);
			button.setVisibility(ImageButton.VISIBLE);
		}
		else {
			button.setEnabled(falseValue);
			button.setVisibility(ImageButton.INVISIBLE);
		}
	}

	/**
	 * database is cleared only on a non-SQL failure. queryHelper is kept, so refreshState reopens
	 * only when it was never created.
	 */
	private void closeDatabase() {
		try {
			// The shared DatabaseManager instance does the closing.
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		}
		catch(SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch(Exception ignored) {
			// Only a non-SQL failure drops the handle; after an SQLException the old reference is
			// kept.
			database = null;
		}
		// Garbage collection is requested after each close.
		System.gc();
		Runtime.getRuntime().gc();
	}
	
	/**
	 * Each open binds a new AppSettings to the fresh handle. On failure the previous database and
	 * queryHelper stay as they were.
	 */
	private void openDatabase() {
		try {
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			// A new AppSettings replaces the old one on each successful open, so settings always
			// query the current handle.
			queryHelper = new AppSettings();
			queryHelper.setDatabase(database);
		}
		catch(SQLException e) {
			// On failure the user is asked to restart, and the fields keep their previous values.
			MessageDialog dialog = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
			dialog.show(getFragmentManager(), "dialog");
		}
	}

	/**
	 * Static field set before the delete confirmation or search dialog opens; it holds the
	 * fragment that opened the last one.
	 */
	static WaaDetailFragment dialogOwner;
	
    public void showSearchDialog() {
        dialogOwner = this;

        SearchDialogFragment8 dialog = SearchDialogFragment8.newInstance("Search", "Enter search phrase then click on Search.");
        // commitAllowingStateLoss lets the dialog be added even after instance state was saved,
        // where commit would throw IllegalStateException.
        getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
    }

    public void search(String searchPhrase1) {
        // Get search results when a successful string is entered
        if (searchPhrase1.length() > 0) {
            // While MainFragment2.isSearching is true, new searches are ignored without any
            // message.
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = trueValue;
                MainFragment2.searchText = AppUtils.normalizeSearch(searchPhrase1);
                // The normalised phrase is checked first; an invalid one shows an alert and clears
                // the searching flag so another search can start.
                if(!AppUtils.isValidSearch(MainFragment2.searchText)) {
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                    alert.setTitle("Attention:");
                    alert.setCanceledOnTouchOutside(false);
                    alert.setCancelable(false);
                    alert.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PagerDismissListenerI(this));
                    alert.show();
                    MainFragment2.isSearching = falseValue;
                } else {
                    // A valid phrase runs PhraseSearchTask2 in the background with this fragment
                    // passed twice.
                    PhraseSearchTask2 pst = new PhraseSearchTask2(this, this);
                    pst.execute(MainFragment2.searchText);
                }
            }
        } else {
            // tell user the search phrase is empty
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.setMessage(getActivity().getString(R.string.search_category));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PagerDismissListenerJ(this));
            alert.show();
        }
    }
	
	private void setupTouch() {
    	// The gesture detector and title touch listener are rebuilt on each resume, both holding
    	// this fragment.
    	gestureDetector = new GestureDetector(getActivity(), new ReaderSwipeListener2(this));
    	titleTouchListener = new ReaderTouchListener2(this);
		labelView.setOnClickListener(this);
        labelView.setOnTouchListener(titleTouchListener);
    }
	
    /**
     * Attached only to the image view in bindFields, so the cast to ImageView holds; returning
     * true consumes ACTION_DOWN, which is needed to receive the moves and ups that follow.
     */
    @Override
    public boolean onTouch(View v, MotionEvent rawEvent) {
    	// Drag and pinch-to-zoom of the image
    	ImageView view = (ImageView) v;
        MotionEventWrapper event = MotionEventWrapper.obtain(rawEvent);
        
        logEvent(event);
        
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	        	// Starting a drag snapshots the current matrix and the finger position.
	        	savedMatrix.set(imageMatrix);
	        	dragStart.set(event.getX(), event.getY());
	            Log.d("WAD:onTouch()", "mode=DRAG");
	            touchMode = DRAG;
	            break;
	        case MotionEvent.ACTION_UP:
	        // Lifting any finger ends both drag and zoom, so continuing with one finger after a
	        // pinch does not resume dragging.
	        case MotionEvent.ACTION_POINTER_UP:
	            touchMode = NONE;
	            Log.d("WAD:onTouch()", "mode=NONE");
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            startDistance = spacing(event);
	            Log.d("WAD:onTouch()", "oldDist=" + startDistance);
	            // Zoom starts only when the fingers are more than 10 pixels apart, which keeps the
	            // scale's divisor away from near zero.
	            if(startDistance> 10f) {
		            savedMatrix.set(imageMatrix);
	            	midPoint(zoomCenter, event);
	                touchMode = ZOOM;
	                Log.d("WAD:onTouch()", "mode=ZOOM");
	            }
	            break;
	        case MotionEvent.ACTION_MOVE:
	            if (touchMode == DRAG) {
	            	imageMatrix.set(savedMatrix);
	                // Drag offset is measured from the start point, for example a move from
	                // (100,100) to (130,90) translates by (30,-10) from the saved matrix.
	                imageMatrix.postTranslate(event.getX() - dragStart.x, event.getY() - dragStart.y);
	            }
	            else if (touchMode == ZOOM) {
	                float newDist = spacing(event);
	                Log.d("WAD:onTouch()", "newDist=" + newDist);
	                if (newDist > 10f) {
	                    imageMatrix.set(savedMatrix);
	                    // Scale is current spacing over starting spacing, for example 150 over 100
	                    // gives 1.5 about the midpoint; spacings of 10 pixels or less are skipped.
	                    float scale = (newDist / startDistance);
	                    imageMatrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);
	                }
	            }
	            break;
        }
        
        // The matrix is applied on every event, including ups, so the view always matches
        // imageMatrix.
        view.setImageMatrix(imageMatrix);
        return trueValue;
    }

    @SuppressLint("InlinedApi")
	private void logEvent(MotionEventWrapper rawEvent) {
    	// Log the touch event with all of its pointers
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" , "POINTER_DOWN" , "POINTER_UP", "7?", "8?", "9?" };
        // Builds a line such as "event ACTION_MOVE[#0(pid 0)=120,340;#1(pid 1)=300,410]"; the
        // names array covers action codes 0 to 9.
        StringBuilder sb = new StringBuilder();
        
        int eAction = rawEvent.getAction();
        int eActCode = eAction & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[eActCode]);
        if (eActCode == MotionEvent.ACTION_POINTER_DOWN || eActCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer down and up, the bits above the action code hold the index of the
            // pointer that changed, and that index is appended.
            sb.append("(pid " ).append(eAction >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        
        sb.append("[" );
        for (int ii = 0; ii < rawEvent.getPointerCount(); ii++) {
            sb.append("#" ).append(ii);
            sb.append("(pid " ).append(rawEvent.getPointerId(ii));
            sb.append(")=" ).append((int) rawEvent.getX(ii));
            sb.append("," ).append((int) rawEvent.getY(ii));
            if (ii + 1 < rawEvent.getPointerCount())
                sb.append(";" );
            }
        
            sb.append("]" );
            Log.d("WAD:dumpEvent()", sb.toString());
    }

    /**
     * Straight-line distance between pointers 0 and 1, for example (0,0) and (30,40) give 50; the
     * event must carry at least two pointers.
     */
    private float spacing(MotionEventWrapper event) {
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Average of pointers 0 and 1, for example (100,200) and (300,400) give (200,300); the result
     * is written into the given point.
     */
    private void midPoint(PointF point, MotionEventWrapper event) {
       float x = event.getX(0) + event.getX(1);
       float y = event.getY(0) + event.getY(1);
       point.set(x / 2, y / 2);
    }
    
	private void onLeave() {
		// The flag makes the next onResume that sees it remove the first navigation stack entry.
		MainFragment2.pendingRefresh = trueValue;
		SelectionStackHelper.popSelectionArguments(32768);
	}
}
