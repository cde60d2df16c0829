/*
 * Shows one master tung record on a detail page. It reads a system row and an optional user row
 * from a shared SQLite database, fills a set of EditText fields from them, and draws point markers
 * over a body image that can be dragged and pinch-zoomed. Navigation buttons, swipes and taps on
 * the image move MainFragment2.tungCurrentIndex through MainFragment2.tungIds, and refreshViews
 * then rebinds the views, reloads both rows and reapplies search highlighting. Edit mode, switched
 * from the options menu, makes the fields focusable and writes them to userDB.mastertung through
 * saveRecord. Much of the state lives in static fields of MainFragment2 and in the "primarykeys"
 * preferences, and onResume must open the database and load settings before any refresh runs.
 */
package com.drasalin.tcmaid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import androidx.core.content.ContextCompat;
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
import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.database.PointRecord;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.draw.MotionEventWrapper;
import com.drasalin.tcmaid.draw.PointDraw;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.search2.LinearTungFragment;
import com.drasalin.tcmaid.search3.TungListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The fragment is its own click, long-click and touch listener: bindViews installs onTouch on the
 * image and onLongClick on each shown field, and setupTouchListeners uses onClick for the label.
 * onClick has an empty body, so those click registrations run no code here.
 */
public class TungDetailFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    // The results screen its search task (SearchTask10) opens.
    androidx.fragment.app.Fragment searchFragment;

	// Used for all text edits on this page
	EditText locationEdit, nameEdit, indicationsEdit, notesEdit, anatomyEdit,
			preparationEdit, procEdit, englishNameEdit;
	/**
	 * Colour read from locationEdit on the first bindViews after colorCaptured is set.
	 * updateTextColors falls back to it for any field that holds no point numbers.
	 */
	private int defaultTextColor;
	/**
	 * Static, so the value is shared by every instance. True means the next bindViews must record
	 * defaultTextColor. onCreateView sets it and bindViews clears it once the colour is captured.
	 */
	private static boolean colorCaptured = true;

	TextView labelView;
	ImageView imageView;
	ImageButton homeButton, tagButton, altImageButton,
			rewindButton, forwardButton, arrowUpButton, arrowDownButton;

	/**
	 * Number column of the shown record: column 2 of the detail row, or column 8 of the user row
	 * for ids above 1000. saveRecord writes it to "number" and onSaveInstanceState stores it.
	 */
	String tungNumber;
	/**
	 * Image column 11 of the detail row, replaced by user column 6 for ids above 1000.
	 * onActivityResult builds the alternate image file name from it.
	 */
	String imageName;
	/**
	 * Path of the PNG written for a picked image. pickAltImage sets it to null on removal, and
	 * saveRecord then stores an empty alt_image.
	 */
	String altImagePath;
	View rootView;

	/**
	 * Static reference set to this just before showDeleteDialog and showSearchDialog create their
	 * dialog fragments.
	 */
	static TungDetailFragment sInstance;

	/*
	 * Swipe Variables
	 */
	GestureDetector gestureDetector;
	/**
	 * Created in setupTouchListeners and installed on labelView, alongside the GestureDetector
	 * built there.
	 */
	View.OnTouchListener titleTouchListener;

	/*
	 * Data Members
	 */
	private int currentPointNumber;

	/**
	 * Field ids parsed from the tungFieldOrder setting. bindViews passes them to
	 * AppUtils.fieldIndex to pick which fields show, and in what order.
	 */
	private int[] favoriteIds;
	/**
	 * Number of field slots bindViews loops over. It is the full TungData.fields() length, or
	 * favoriteIds.length when a partial field list applies.
	 */
	private int tungCount;

	/**
	 * Settings loaded from the open database by openDatabase. Every settings read below goes
	 * through it, so it must be loaded before any refresh.
	 */
	AppSettings tungData;
	/**
	 * Offsets that traverse changes by 2 in swipe mode instead of moving the list index.
	 */
	int swipeX, swipeY;
	/**
	 * hasImage comes from the showImages setting. imageSet is true only while a user image from
	 * alt_image is shown. hasAltImage mirrors allPointsOn and changes how the point queries filter
	 * by group.
	 */
	boolean hasRecord, hasImage, imageSet, hasAltImage, swipeMode, hasUserData;
	/**
	 * Cleared when entering edit mode and set again when a save ends it.
	 */
	boolean needsReload = true;
	boolean showTags = false;
	/**
	 * showTags draws every point of the image and turns on tap selection in onTouch. showAllPoints
	 * is passed to PointDraw. skipNextSearch makes the next runSearch return without searching.
	 */
	boolean showPointDrawing = true, showAllPoints = true, skipNextSearch = false;
	boolean favoritesEnabled = false, hideNavigation = false;
	/**
	 * True when a partial field list is shorter or longer than the full list. The Edit entry is
	 * then removed or disabled.
	 */
	private boolean tungListChanged;
	/**
	 * trueFlag ^ true evaluates to false, so falseFlag starts false. The code below uses these two
	 * fields in place of boolean literals.
	 */
	boolean trueFlag = true, falseFlag = (trueFlag ^ true);

	/**
	 * bindViews resets this to GONE and sets it to VISIBLE only when field 0 is in the field list.
	 * Later image loads reuse it, so the image stays hidden when field 0 is not listed.
	 */
	private int imageVisibility = View.GONE;
	/**
	 * Built by loadSupplementalData and set to null before each load, so it stays null when the
	 * detail query does not return exactly one row. PointDraw and the tap hit test read it.
	 */
	private PointRecord[] pointsArray;
	/**
	 * Minimum height of the last scaled image drawable. onTouch divides it by 280 to map a tap
	 * back to stored point coordinates.
	 */
	private int imageHeight;

	/**
	 * Back-stack tags for the two list fragments runSearch can open; useLinearList picks one.
	 */
	private static final String TUNG_FRAGMENT = "TungList";
	private static final String TUNG_LINEAR_FRAGMENT = "TungLinearList";

	// Id of this view for the selection stack and the last request code
	private static final int TUNG_DETAIL_ID = 8192;

	/*
	 * Menu Options
	 */
	boolean editMode = falseFlag;
	/**
	 * markUserEdits setting. When on, loadUserData prefixes the label with '*' for records that
	 * have a user row.
	 */
	private boolean showAsterisk;

	/*
	 * Scale Points and Pinch to Zoom
	 */
	// These matrices will be used to move and zoom image
	Matrix drawMatrix = new Matrix();
	/**
	 * Copy of drawMatrix taken when a gesture starts. Each move rebuilds drawMatrix from this
	 * copy, so translations and scales do not build up event after event.
	 */
	Matrix savedMatrix = new Matrix();

	// We can be in one of these 3 states
	private static final int NONE = 0;
	/**
	 * DRAG follows one finger and ZOOM follows two. NONE is restored when any finger lifts.
	 */
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	int touchMode = NONE;

	// Remember some things for zooming
	PointF dragStart = new PointF();
	/**
	 * zoomMidpoint is the pivot for scaling. zoomStartDist is the finger distance in pixels when
	 * the second finger went down.
	 */
	PointF zoomMidpoint = new PointF();
	float zoomStartDist = 1f;

	/*
	 * Data Access
	 */
	private SQLiteDatabase database;
	/**
	 * Text of the field last long-pressed, set by onLongClick and used by the Copy context item.
	 */
	private String copiedText = "";

	/**
	 * True while the nopicture placeholder is shown. onDestroy and loadUserData then clear the
	 * background resource instead of recycling the image.
	 */
	private boolean hasDefaultImage = false;

	/**
	 * Context-menu ids start past Menu.FIRST. The numeric options-menu ids below share the options
	 * menu with resource ids such as R.id.menu_play.
	 */
	private static final int CONTEXT_COPY_MENU_ID = Menu.FIRST + 1;
	private static final int CONTEXT_PASTE_MENU_ID = Menu.FIRST + 2;
	private static final int ADD_IMAGE_ID = 2;
	private static final int DELETE_ID = 3;
	private static final int REMOVE_IMAGE_ID = 4;
	private static final int ALL_POINTS_ID = 5;
	/**
	 * Id of the view whose context menu was opened last. Paste writes into the EditText with that
	 * id.
	 */
	private int contextViewId;

    /**
     * Set on the first Home press, so later presses do not repeat the keyboard hide, selection pop
     * and finish.
     */
    private boolean exiting;

    /**
     * Set by countPoints during a tagged load. refreshViews shows the tag button only when this is
     * above 1.
     */
    private int siblingCount = 0;

    Fragment childFragment = null;

    /*
     * Audio Persistence
     */
    private AudioManager audioManager;
    /**
     * Null when there is no materia data. audioReady is true after playAudio starts a file and
     * false after stopPlayback or initAudio; togglePlay reads it to tell paused from idle.
     */
    private MediaPlayer mediaPlayer = null;
    private boolean audioReady = falseFlag;

    /**
     * Base audio directory from a string resource, set by initAudio. audioFileName is column 3 of
     * the detail row.
     */
    private String audioPath = null;
    private String audioFileName = null;

    /**
     * Registers with EventBus, and onDestroy unregisters. The isRegistered check keeps a repeated
     * onCreate from registering the same subscriber twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

	    if(!EventBus.getDefault().isRegistered(this)) {
		    EventBus.getDefault().register(this);
	    }
    }

	/**
	 * Only an event with count 0 is acted on. It copies MainFragment2.fieldsPartial into
	 * tungListChanged, rebuilds the menu and refreshes, including the navigation buttons.
	 */
	@Subscribe
	public void onEvent(NamedCount namedCount) {
    	if(namedCount.getCount() == 0) {
    		tungListChanged = MainFragment2.fieldsPartial;
    		getActivity().invalidateOptionsMenu();
		    refreshViews(true);
	    }
    }

	/**
	 * Inflates the layout and binds only the label and the scroll view. The fields and buttons are
	 * bound later by refreshViews from onResume. Setting colorCaptured makes the next bindViews
	 * record the default text colour.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		colorCaptured = true;

		// menuTitle is the WHERE fragment appended to the detail query. traverse stores it here
		// as, for example, "main.mastertung._id=42".
		MainFragment2.menuTitle = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("simt3", "");

		// Locks the activity to portrait or reverse portrait when AppUtils reports one of those.
		// Any other result leaves the requested orientation as it was.
		if (MainFragment2.isAndroidBuild) {
			int requestedOrientation = AppUtils.getScreenOrientation(getActivity(), 1);
			if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		}

		rootView = inflater.inflate(R.layout.tung_detailed_edit, container,
				false);

		labelView = (TextView) rootView.findViewById(R.id.tce_label);
		scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);

		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		if (newConfiguration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = newConfiguration.orientation;
		}
	}

	// Play an audio file
	private void playAudio(String chineseName, String lastName, int id) {

		// Resolves the file path through AppUtils.getAudioPath under audioPath, then plays it
		// synchronously, since prepare blocks. Any failure is only printed, and audioReady keeps
		// its earlier value.
		Log.i("Playing: ", chineseName);

		String path = AppUtils.getAudioPath(getActivity(), chineseName,
				lastName, id, audioPath, 3);

		// MediaPlayer accepts setDataSource only in its idle state, so the player is stopped and
		// reset before loading a new source.
		mediaPlayer.stop();
		mediaPlayer.reset();

		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			audioReady = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the player to idle and clears audioReady, so the next togglePlay loads the file from
	 * the start instead of resuming.
	 */
	final void stopPlayback() {
		mediaPlayer.stop();
		mediaPlayer.reset();
		audioReady = falseFlag;
		getActivity().invalidateOptionsMenu();
	}

	/**
	 * Copies settings from tungData into fields and works out the field list. For example,
	 * tungFieldOrder "0,3,5" gives favoriteIds {0,3,5}. With a partial selection and
	 * selectionCount 0, tungCount becomes 3, and tungListChanged turns true if the full list has a
	 * different length.
	 */
	private void refreshFromData() {
		if(tungData == null) {
			closeDatabase();
			openDatabase();
        }

		// Picks whether runSearch opens LinearTungFragment or TungListFragment.
		useLinearList = tungData.useLinearList();

		hasImage = tungData.showImages();
		showAllPoints = tungData.showAllPoints();

		// Both flags follow the all-points setting: showTags turns on tagged drawing, and
		// hasAltImage changes the group filter in the point queries.
		showTags = hasAltImage = tungData.allPointsOn();
		hideNavigation = tungData.hideNavigation();
		showAsterisk = tungData.markUserEdits();

        tungCount = TungData.fields().length;

		String fieldOrder = tungData.tungFieldOrder();
		String[] orderEntries = new String[0];
		// Splitting an empty string yields one empty entry that Integer.valueOf would reject, so
		// an empty order setting leaves an empty array.
		if(fieldOrder.length() > 0) {
			orderEntries = tungData.tungFieldOrder().split(",");
		}
		favoriteIds = new int[orderEntries.length];
		int index = 0;
		for (String entry : orderEntries) {
			favoriteIds[index++] = Integer.valueOf(entry);
		}
		if(MainFragment2.fieldsPartial && MainFragment2.selectionCount == 0) {
			tungCount = favoriteIds.length;
			if(tungCount != TungData.fields().length) {
				tungListChanged = true;
			}
		}
	}

	/**
	 * Rebuilds the whole menu each time. Edit mode shows only the save menu. Play mode drops Edit
	 * when a changed partial list is in use. Ids above 1000 get Add or Remove Image and Delete
	 * with play hidden; other ids get Change or Remove Image, play when materia data exists, and
	 * All Points when no user image is set.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		menu.clear();

		if (editMode) {
			/*
			 * EDIT MODE
			 */
			inflater.inflate(R.menu.save_menu, menu);
		} else {
			/*
			 * PLAY MODE
			 */
			if(MainFragment2.fieldsPartial && tungListChanged) {
				inflater.inflate(R.menu.edit_play_menu_sans_edit, menu);
			} else {
				inflater.inflate(R.menu.edit_play_menu, menu);
			}
			if(!MainFragment2.hasMateriaData) {
				// Without materia data the play item is both disabled and hidden, whatever the id.
				menu.findItem(R.id.menu_play).setEnabled(falseFlag);
				menu.findItem(R.id.menu_play).setVisible(falseFlag);
			}
			if (MainFragment2.selectedId > 1000) {
				if (hasImage) {
					// Both ids lead to pickAltImage, which adds or removes the image depending on
					// imageSet; the title only tells the user which will happen.
					menu.add(Menu.NONE, (imageSet) ? REMOVE_IMAGE_ID : ADD_IMAGE_ID, Menu.NONE,
							(imageSet) ? "Remove Image" : "Add Image").setIcon(
							android.R.drawable.ic_menu_delete);
				} else {
					menu.removeItem(0);
				}
				menu.add(Menu.NONE, DELETE_ID, Menu.NONE, "Delete").setIcon(
						android.R.drawable.ic_menu_delete);
				if (MainFragment2.hasMateriaData) {
					menu.findItem(R.id.menu_play).setEnabled(falseFlag);
					menu.findItem(R.id.menu_play).setVisible(falseFlag);
				}
			} else {
				if (hasImage) {
					menu.add(Menu.NONE, (imageSet) ? REMOVE_IMAGE_ID : ADD_IMAGE_ID, Menu.NONE,
							(imageSet) ? "Remove Image" : "Change Image").setIcon(
							android.R.drawable.ic_menu_camera);
				} else {
					menu.removeItem(0);
				}
				if (MainFragment2.hasMateriaData) {
					menu.findItem(R.id.menu_play).setEnabled(trueFlag);
					menu.findItem(R.id.menu_play).setVisible(trueFlag);
				}
				if (!imageSet) {
					menu.add(Menu.NONE, ALL_POINTS_ID, Menu.NONE, "All Points"
							+ ((tungData.allPointsOn()) ? " is On" : " is Off")).setIcon(
							R.drawable.all_points);
				}
			}
		}
	}

	/**
	 * Finds the first item titled "Edit", ignoring case, and disables it only when a partial field
	 * list is active and has changed. The loop stops at that item.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item =  menu.getItem(i);

			if(item.getTitle().toString().equalsIgnoreCase("Edit")) {
				item.setEnabled(!MainFragment2.fieldsPartial || !tungListChanged);
				break;
			}
		}        

    }

    /**
     * Add and Remove Image share pickAltImage. All Points flips the setting and renames the item
     * in place. Home hides the keyboard, pops this page's selection and finishes the activity only
     * once. Edit and Save both call toggleEditMode, which picks the direction from editMode.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ADD_IMAGE_ID:
		case REMOVE_IMAGE_ID:
			pickAltImage();
			return true;
		case DELETE_ID:
			showDeleteDialog();
			return true;
		case ALL_POINTS_ID:
			toggleAllPoints();
			item.setTitle("All Points"
					+ ((tungData.allPointsOn()) ? " is On" : " is Off"));
			return true;
		case android.R.id.home:
			if (!exiting) {
                exiting = true;
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);
				resetNavigationFlag();
				getActivity().finish();
			}
			return true;
		case R.id.jump_home:
			popToHome();
			return true;
		case R.id.menu_edit:
			toggleEditMode();
			return true;
		case R.id.menu_play:
			togglePlay();
			return true;
		case R.id.menu_save:
			toggleEditMode();
			return true;
		case R.id.search:
			showSearchDialog();
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Needs storage permission; without it only a notice is shown. The player is created on first
	 * use. It then pauses if playing, resumes if audioReady, or starts audioFileName when that is
	 * non-empty. With no materia data initAudio leaves the player null and nothing plays.
	 */
	private void togglePlay() {
		if(MainFragment2.hasStoragePermission(getActivity())) {

			if (mediaPlayer == null) {
				initAudio();
			}

			if(mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) { // Playing
					mediaPlayer.pause();
					getActivity().invalidateOptionsMenu();

				} else if (audioReady) { // Paused
					mediaPlayer.start();
					getActivity().invalidateOptionsMenu();

				} else if (audioFileName != null && audioFileName.length() > 0) {
					playAudio(audioFileName, null, 0);
					getActivity().invalidateOptionsMenu();
				}
			}
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(
					getActivity()).create();

			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getActivity().getString(R.string.permission_was_denied));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new NoOpDialogListenerEight(this));
			alertDialog.show();
		}
	}

	/**
	 * popBackStack with a null name and POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
	 */
	private void popToHome() {
		// Pop the back stack inclusively
		getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Built for each field registered in bindViews. Copy is always offered and Paste only in edit
	 * mode. The view id is kept so the Paste handler can find the target field.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.clear();
		menu.setHeaderTitle("Field Data:");
		menu.add(Menu.NONE, CONTEXT_COPY_MENU_ID, Menu.NONE, "Copy");
		contextViewId = v.getId();
		if (editMode) {
			ClipboardHelper clipboardHelper = new ClipboardHelper();
			clipboardHelper.addPasteMenuItem(menu, CONTEXT_PASTE_MENU_ID,
					"clipboard", getActivity());
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// onLongClick returns false, so a long press first stores the field text in copiedText and
		// then still opens this menu. Copy places that stored text on the clipboard.
		if (item.getTitle() == "Copy") {
			ClipboardHelper clipboardHelper = new ClipboardHelper();
			clipboardHelper.copyToClipboard(item, copiedText, "clipboard",
					getActivity());
			Toast.makeText(getActivity(), "Text copied to clipboard",
					Toast.LENGTH_SHORT).show();
		} else if (item.getTitle() == "Paste") {
			if (editMode) {
				ClipboardHelper clipboardHelper = new ClipboardHelper();
				String paste = clipboardHelper.getClipboardText(item,
						contextViewId, "clipboard", getActivity());
				EditText tmpEditText = (EditText) rootView
						.findViewById(contextViewId);
				tmpEditText.setText(paste); //NOSONAR
			}
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Records the pressed field's text for a later Copy. Returning false leaves the long press
	 * unconsumed so the context menu still appears.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v instanceof EditText) {
			copiedText = ((EditText) v).getText().toString();

		}
		return false;
	}

	/**
	 * Unregisters from EventBus, fully releases the player and nulls it, clears menuTitle and
	 * closes the database. Any exception from the view cleanup is printed so destruction can
	 * finish.
	 */
	@Override
    public void onDestroy() {
		super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
        }
		if(mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		MainFragment2.menuTitle = null;
		closeDatabase();
		try {
            // When the placeholder is showing, its background resource is cleared before all
            // drawables under the root layout are unbound.
            if(hasDefaultImage) {
                imageView.setBackgroundResource(0);
            }
            AppUtils.unbindDrawables(rootView.findViewById(R.id.tdeRV));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		System.gc();
    }

    /**
     * Hides the keyboard, closes the database and saves menuTitle under "simt3" unless
     * suppressKeySave is set. onCreateView and onResume read it back from there. A
     * NullPointerException anywhere in the block is logged and the remaining steps are skipped.
     */
    @Override
    public void onStop() {
    	super.onStop();
        try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);

            closeDatabase();
            if(!MainFragment2.suppressKeySave) {
                SharedPreferences.Editor editor = getActivity()
						.getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
				// Remember our selection
				editor.putString("simt3", MainFragment2.menuTitle);
                editor.apply();
            }
        } catch (NullPointerException npe) {
            Log.e("onStop()", npe.getLocalizedMessage());
        }
	}

	/**
	 * Leaving the page clears edit mode locally and in MainFragment2 without calling saveRecord,
	 * so edits that were not saved are not written.
	 */
	@Override
	public void onPause() {
		super.onPause();
		FragmentBaseClass.onFragmentPaused();
		closeDatabase();
		editMode = falseFlag;
		MainFragment2.inEditMode = falseFlag;
	}

    /**
     * Order matters here. A pending refresh drops the first navigationStack entry once. The
     * database is opened and settings loaded before refreshViews, because every loader reads
     * database and tungData. The saved selection is restored, this page is recorded as the last
     * request, views and listeners are rebound, and audio is reset.
     */
    @Override
	public void onResume() {
		super.onResume();
		if(FragmentBaseClass.wasInBackground) {
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.onFragmentResumed();
        if(MainFragment2.pendingRefresh) {
            MainFragment2.pendingRefresh = falseFlag;
            if(MainFragment2.navigationStack.size() > 0) {
                MainFragment2.navigationStack.removeFirst();
            }
        }
		getActivity().setTitle(MainFragment2.peekPath());
		setHasOptionsMenu(true);
		// openDatabase also builds a fresh tungData, so refreshFromData reads the settings stored
		// now.
		openDatabase();
		refreshFromData();

		MainFragment2.menuTitle = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("simt3", "");
        MainFragment2.lastRequestCode = TUNG_DETAIL_ID;
		SelectionStackHelper.processTopSelectionArguments(TUNG_DETAIL_ID);

		labelView = (TextView) rootView.findViewById(R.id.tce_label);
		scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		refreshViews(true);
		setupTouchListeners();
		initAudio();

		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Saves the edit flag, each field's text, the image path (empty for null), the image
	 * visibility and the list position with its ids. Any exception, such as from a field not yet
	 * bound, is logged instead of breaking the save.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        try {
			savedInstanceState.putBoolean("SIDetailInEditModeTung", editMode);

			savedInstanceState.putString("SIDetailTungNumber", tungNumber);
			savedInstanceState.putString("SIDetailTungName", labelView
					.getText().toString());
			savedInstanceState.putString("SIDetailTungUserDBName", nameEdit.getText()
					.toString());
			savedInstanceState.putString("SIDetailTungDescription", indicationsEdit
					.getText().toString());
			savedInstanceState.putString("SIDetailTungLocation", locationEdit
					.getText().toString());
			savedInstanceState.putString("SIDetailTungNote", notesEdit.getText()
					.toString());
			savedInstanceState.putString("SIDetailTungAnatomy", anatomyEdit.getText()
					.toString());
			savedInstanceState.putString("SIDetailTungPreparation",
					preparationEdit.getText().toString());
			savedInstanceState.putString("SIDetailTungProc", procEdit.getText()
					.toString());
			savedInstanceState.putString("SIDetailTungEnglishName",
					englishNameEdit.getText().toString());

			savedInstanceState.putString("SIDetailTungAltImage", altImagePath == null
					? "" : altImagePath);
			savedInstanceState.putInt("SIDetailTungImageState", imageVisibility);
			savedInstanceState.putInt("simt0", MainFragment2.tungCurrentIndex);
			savedInstanceState.putIntegerArrayList("simt1", MainFragment2.tungIds);
        } catch (Exception savedInstanceState_Exc) {
			Log.e("TD:onSaveInstanceState", savedInstanceState_Exc.getLocalizedMessage());
        }

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Request code 1350 with result code 2 passes result 2 on to the activity and finishes it. The
	 * RESULT_OK branch handles the picker that pickAltImage starts with request code 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1350) {
			if (resultCode == 2) {
				getActivity().setResult(2);
				getActivity().finish();

			}
		}

		if (resultCode == Activity.RESULT_OK) {
			openDatabase();
			Uri selectedImage = data.getData();
			Log.i("onActivityResult", selectedImage.toString());
			try {
				// Only URIs that AppUtils identifies as images are decoded; anything else gets a
				// warning dialog.
				if(AppUtils.isImageUri(getContext(), selectedImage)) {
					// The old bitmap is recycled and the view re-found before decoding, so both
					// images are never held at once.
					AppUtils.recycleImageView(imageView);
					imageView.setImageBitmap(null);
					imageView = null;
					System.gc();
					imageView = (ImageView) rootView
							.findViewById(R.id.t_image);
					Bitmap bitmap;
					try (InputStream inputStream = getActivity().getContentResolver()
							.openInputStream(selectedImage)) {
						bitmap = AppUtils.decodeBitmap(inputStream);
					}
					if(bitmap == null) {
						Log.e("TungDetail", "Bitmap is null");
					} else {
						BitmapDrawable bmDrawable = AppUtils.scaleBitmapDrawable(getResources(), bitmap, selectedImage.toString(),
								MainFragment2.screenDensity2, getActivity().getWindow());
						// scaleBitmapDrawable may return the same bitmap or a new one. The source
						// is recycled only when it differs, because recycling the bitmap the
						// drawable holds would break the drawable.
						if(bmDrawable.getBitmap() != bitmap) {
							AppUtils.recycleBitmap(bitmap);
						}
						imageHeight = bmDrawable.getMinimumHeight();
						imageView.setImageDrawable(bmDrawable);
						imageView.setVisibility(imageVisibility);
						imageSet = trueFlag;
						altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
						altImageButton.setVisibility(View.VISIBLE);
						// Path is the external storage directory, then the image_path string, then
						// the sanitized image name plus "_alt.png". For an imageName that
						// sanitizeFileName leaves unchanged, such as hand_1, the file ends in
						// hand_1_alt.png.
						altImagePath = String.format(Locale.getDefault(), "%s%s/%s_alt.png",
								Environment.getExternalStorageDirectory(), getString(R.string.image_path),
									AppUtils.sanitizeFileName(imageName));
						// The record is saved once the file is written, so a failed write leaves
						// alt_image as it was.
						try (FileOutputStream stream = new FileOutputStream(altImagePath)) {
							// PNG is lossless, so Android ignores the quality value 90 for this
							// format.
							bmDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, stream);
							stream.flush();
							saveRecord(altImagePath);
						} catch (Exception alt_image_exc) {
							Log.e("TD:onActivityResult", "Failed to write alternate image: " + alt_image_exc.getLocalizedMessage());
						}
					}
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(
							getActivity()).create();

					alertDialog.setTitle("Warning:");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getString(R.string.wrong_mime_type_not_image));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new NoOpDialogListenerNine(this));
					alertDialog.show();
				}
			} catch (IOException e) {
				Log.e("TD:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Entering edit mode builds input flags from the settings. For example, capitalize on and
	 * autocorrect off gives TEXT, MULTI_LINE and CAP_SENTENCES; with both off, NO_SUGGESTIONS and
	 * VISIBLE_PASSWORD are added. englishNameEdit gets dateTypeFlags, which lack MULTI_LINE.
	 * Leaving edit mode happens only when saveRecord returns true.
	 */
	protected void toggleEditMode() {
		if (editMode == falseFlag) {
			int dateTypeFlags = InputType.TYPE_CLASS_TEXT;
			int inputTypeFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
			if(tungData.capitalizeSentences()) {
				inputTypeFlags |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
				dateTypeFlags |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			}
			if(tungData.autoCorrect() ) { //NOSONAR
				inputTypeFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
				dateTypeFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			} else {
				if (!tungData.capitalizeSentences()) {
                    inputTypeFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                    dateTypeFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				}
			}
            editMode = trueFlag;
            MainFragment2.inEditMode = trueFlag;
			needsReload = falseFlag;
			tagButton.setVisibility(View.INVISIBLE);
			rewindButton.setVisibility(View.INVISIBLE);
			altImageButton.setVisibility(View.INVISIBLE);
			arrowUpButton.setVisibility(View.INVISIBLE);
			arrowDownButton.setVisibility(View.INVISIBLE);
			forwardButton.setVisibility(View.INVISIBLE);
			homeButton.setVisibility(View.INVISIBLE);

			// The rebind runs with editMode already true, so fields become focusable. It also
			// re-finds the EditTexts, so the editable input types must be applied after it.
			refreshViews(falseFlag);

			TextHelper.applyInputType(locationEdit, inputTypeFlags,
					R.layout.corners_detailed_add_edit);
			TextHelper.applyInputType(englishNameEdit, dateTypeFlags,
					R.layout.corners_detailed_add_edit);
			TextHelper.applyInputType(indicationsEdit, inputTypeFlags,
					R.layout.corners_detailed_add_edit);
			TextHelper.applyInputType(anatomyEdit, inputTypeFlags,
					R.layout.corners_detailed_add_edit);
			TextHelper.applyInputType(preparationEdit, inputTypeFlags,
					R.layout.corners_detailed_add_edit);
			TextHelper.applyInputType(procEdit, inputTypeFlags,
					R.layout.corners_detailed_add_edit);
			TextHelper.applyInputType(notesEdit, inputTypeFlags,
					R.layout.corners_detailed_add_edit);
			notesEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

			getActivity().invalidateOptionsMenu();

		} else {
			if (saveRecord(altImagePath)) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);
				editMode = falseFlag;
				MainFragment2.inEditMode = falseFlag;
				needsReload = trueFlag;
				homeButton.setVisibility(View.VISIBLE);
				if (hasImage) {
					tagButton.setVisibility((MainFragment2.selectedId > 1000 ) ?
							View.INVISIBLE : View.VISIBLE);
					altImageButton.setVisibility(View.VISIBLE);

				}
				// Each button is shown again only if setNavEnabled left it enabled. Rewind and
				// forward also stay hidden while hideNavigation is set.
				rewindButton.setVisibility(!hideNavigation && rewindButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				arrowUpButton.setVisibility(arrowUpButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				arrowDownButton.setVisibility(arrowDownButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				forwardButton.setVisibility(!hideNavigation && forwardButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
				applyReadOnlyInputs();

				refreshViews(falseFlag);
				// Posted so the scroll to the top runs after the refreshed layout is measured.
				scrollView.post(new ScrollToTopFooterRunnable(this));

				getActivity().invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Read-only input types: multi-line without suggestions for the long fields, and single-line
	 * for englishNameEdit. All of them get the corners_detailed layout.
	 */
	private void applyReadOnlyInputs() {
		int multiLineFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		TextHelper.applyInputType(locationEdit, multiLineFlags, R.layout.corners_detailed);
		TextHelper.applyInputType(englishNameEdit, InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
		TextHelper.applyInputType(indicationsEdit, multiLineFlags, R.layout.corners_detailed);
		TextHelper.applyInputType(anatomyEdit, multiLineFlags, R.layout.corners_detailed);
		TextHelper.applyInputType(preparationEdit, multiLineFlags, R.layout.corners_detailed);
		TextHelper.applyInputType(procEdit, multiLineFlags, R.layout.corners_detailed);
		TextHelper.applyInputType(notesEdit, multiLineFlags, R.layout.corners_detailed);
	}

	/**
	 * Writes the edit fields to userDB.mastertung. For the new-record id no _id is set and a row
	 * is inserted. For other ids, existsById decides between an update by _id and an insert with
	 * that _id; for example, id 42 with no user row inserts _id "42". Returns false on a
	 * validation or SQL failure.
	 */
	private boolean saveRecord(String altImagePath) {
		boolean successfulUpdate = this.trueFlag;
		String pointList, anatomy, preparation, proc, indications, location, note, english_name;
		ContentValues updatedValues = new ContentValues();
		boolean recordExist = falseFlag;
		int rowid = 0;
		/*
		 * Updates and Inserts
		 *
		 * Return true if successful so we can cleanly exit edit mode
		 */
		if (MainFragment2.selectedId == AppUtils.newRecordId.intValue()) {
			rowid = MainFragment2.selectedId + 1000;

		} else {
			rowid = MainFragment2.selectedId;
			/*
			 * Check to see if we have an existing entry
			 */
			String theTableName = TungData.userTableName();
			recordExist = DatabaseHelper.existsById(theTableName, rowid, database);
			if(!recordExist) {
				updatedValues.put("_id", Integer.toString(rowid));
			}
		}

		pointList = nameEdit.getText().toString();
		indications = indicationsEdit.getText().toString();
		location = locationEdit.getText().toString();
		note = notesEdit.getText().toString();
		anatomy = anatomyEdit.getText().toString();
		preparation = preparationEdit.getText().toString();
		proc = procEdit.getText().toString();
		english_name = englishNameEdit.getText().toString();

		updatedValues.put("number", tungNumber);
		updatedValues.put("points", pointList);
		updatedValues.put("description", indications);
		updatedValues.put("location", location);
		updatedValues.put("note", note);
		updatedValues.put("anatomy", anatomy);
		updatedValues.put("preparation", preparation);
		updatedValues.put("proc", proc);
		updatedValues.put("english_name", english_name);
		updatedValues.put("importance", "");
		// A shown image with a path stores the path. No image and a null path stores an empty
		// string. Any other combination leaves alt_image out, so an update keeps the stored value.
		if(imageSet && altImagePath != null) {
			updatedValues.put("alt_image", altImagePath);
		} else if(!imageSet && altImagePath == null) {
			updatedValues.put("alt_image", "");
		}
		/*
		 *  Validate the required fields before saving
		 */
		String errorFields = TungData.validate(tungData.requiredTungFields(), updatedValues);
		// A validation failure or a database error returns false, which keeps toggleEditMode in
		// edit mode.
		if(errorFields.length() > 0) {
			MessageDialog.newInstance("Attention",
					String.format(Locale.getDefault(), "%s Please correct before saving.", errorFields)).show(getActivity()
							.getSupportFragmentManager(), "dialog");
			successfulUpdate = falseFlag;
		} else {
			try {
				if (!recordExist) {
					// userDB is the attached database that the user queries below also use.
					database.insertOrThrow("userDB.mastertung", null, updatedValues);
				} else {
					database.update("userDB.mastertung", updatedValues, "_id=" + Integer.toString(rowid), null);
				}
			} catch (SQLException sqe) {
				DatabaseHelper.logSqlException(sqe);
				successfulUpdate = falseFlag;
			}
		}

		return successfulUpdate;
	}

	/**
	 * With favorites disabled the star button acts as Home. Otherwise a favorite list must be set
	 * for key 5. The current point is removed from or appended to the comma list, and the star
	 * icon is swapped.
	 */
	final void toggleFavorite() {
		if(!favoritesEnabled) {
            popToHome();
		} else {
			int favoriteSelectedKeys = 5;
			String listName = FavoritesDb.getInUseName(database,
					favoriteSelectedKeys);
			if(listName == null || listName.length() == 0) {
				MessageDialog.newInstance("Attention",
						String.format(Locale.getDefault(), "No favorite list has been set for %s.",
								"Master Tung"))
						.show(getActivity().getSupportFragmentManager(), "dialog");
				return;
			}
			String favorites = tungData.tungFavorites();
			if (AppSettings.containsKey(favorites, currentPointNumber)) {
				//The List of Favorites Contains the Selected Key
				boolean firstRecord = trueFlag;
	            // Rebuilds the list without the current point. For example, "12,34,56" with point
	            // 34 becomes "12,56". Locale.US keeps the digits ASCII for parseInt.
	            String[] favoriteKeys = favorites.split(",");
				favorites = "";
	            for (int i=0; i<favoriteKeys.length; i++){

	                int itemToCheck = Integer.parseInt(favoriteKeys[i]);
	                if (itemToCheck == currentPointNumber){
	                    // Skip the key being removed
	                } else {
	                    if (firstRecord) {
	                        favorites = String.format(Locale.US, "%d", itemToCheck);
	                        firstRecord = falseFlag;
	                    } else {
	                        favorites = favorites + String.format(Locale.US, ",%d", itemToCheck); 
	                    }
	                 }
	            }
	            homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                        R.drawable.star_off_black));
			} else {
				// The List of Favorites Does NOT Contain the Selected Key
				if (favorites != null && favorites.length() > 0) {
					// Append the New Key to the List
					favorites = String.format(Locale.US, "%s,%d", favorites, currentPointNumber);
				} else {
					favorites = String.format(Locale.US, "%d", currentPointNumber);
				}
				homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                        R.drawable.star_on));
			}
			// Save the list back to the database variable
			tungData.saveTungFavorites(favorites, database);
		}
	}

	/**
	 * Flipping showTags only changes the icon when images are shown. The refresh always runs, and
	 * the colours are applied again after it.
	 */
	final void toggleTagMode() {
		if (hasImage) {
			showTags = !showTags; // Toggle
			/*
			 * Update the tag button to reflect new state
			 */
			if (showTags == falseFlag) {
				tagButton.setImageResource(R.drawable.tags);
			} else {
				tagButton.setImageResource(R.drawable.tag);
			}
		}
		refreshViews(falseFlag);
		updateTextColors();
	}

	/**
	 * With no user image it opens the gallery picker, whose result onActivityResult handles. With
	 * one set, it clears the image state and saves with a null path, which stores an empty
	 * alt_image, then refreshes.
	 */
	final void pickAltImage() {
		if (imageSet == falseFlag) {
			if(MainFragment2.hasStoragePermission(getActivity())) {
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(photoPickerIntent, 0);
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(
						getActivity()).create();

				alertDialog.setTitle("Attention:");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getActivity().getString(R.string.permission_was_denied));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new NoOpDialogListenerTen(this));
				alertDialog.show();
			}
		} else {
			imageSet = falseFlag;
			altImagePath = null;
			imageName = null;
			saveRecord(null);
			refreshViews(falseFlag);
		}

		getActivity().invalidateOptionsMenu();
	}

	/**
	 * The four navigation entry points only pass a direction to traverse, which handles index
	 * changes, button states and reloading.
	 */
	final void rewindToStart() {
		traverse(NAVIGATION_REWIND);
	}

	final void moveUp() {
		traverse(NAVIGATION_UP);
	}

	final void moveDown() {
		traverse(NAVIGATION_DOWN);
	}

	final void forwardToEnd() {
		traverse(NAVIGATION_FORWARD);
	}

	/**
	 * Any fragment tagged "dialog" is removed in one transaction. The confirmation is then shown
	 * through a new transaction, with sInstance pointing at this fragment.
	 */
	private void showDeleteDialog() {
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager()
				.findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		sInstance = this;

		// Create and show the dialog.
		ConfirmDialogFragment7 newFragment = ConfirmDialogFragment7
				.newInstance("Warning", "Are you sure you want to delete \""
						+ labelView.getText() + "\"?");
		newFragment.show(getFragmentManager().beginTransaction(), "dialog");
	}

	/**
	 * Deletes the user row for selectedId, pops this page's selection, clears menuTitle, removes
	 * the fragment at base_layout and pops the back stack. An SQLException is only logged, and the
	 * page stays.
	 */
	public void deleteRecord() {
		String sql = "DELETE FROM userDB.mastertung WHERE _id="
				+ Integer.toString(MainFragment2.selectedId);
        try {
			database.execSQL(sql);
			resetNavigationFlag();

			MainFragment2.menuTitle = null;

			if(getFragmentManager().findFragmentById(R.id.base_layout) != null) {
				getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout))
						.commit();
				getFragmentManager().popBackStack();
			}
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
        }
	}

	/**
	 * Rebuild order: navigation buttons (only when animate is true), views, system row, user row,
	 * text colours, image buttons, then highlighting. loadUserData runs after loadSupplementalData
	 * so user edits overwrite system values.
	 */
	private void refreshViews(boolean animate) {
		if (animate) {
			bindNavButtons();
		}
		bindViews();
		loadSupplementalData();
		loadUserData();
		updateTextColors();
		/*
		 * Update the alternate image and tag buttons
		 */
		if (hasImage) {
			if (imageSet) {
				altImageButton
						.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
				altImageButton.setVisibility(View.VISIBLE);
				tagButton.setVisibility(View.INVISIBLE);
			} else {

				altImageButton.setVisibility(View.INVISIBLE);
				if(editMode) {
					tagButton.setVisibility(View.INVISIBLE);
				} else { //NOSONAR
					// The tag button appears only when countPoints found more than one point and
					// the id is not above 1000.
					if (siblingCount <= 1) {
						tagButton.setVisibility(View.INVISIBLE);
					} else {
						tagButton.setVisibility((MainFragment2.selectedId > 1000 ) ?
								View.INVISIBLE : View.VISIBLE);
					}
				}
				if(tagButton.getVisibility() == View.VISIBLE) {
					if (showTags == falseFlag) {
						tagButton.setImageResource(R.drawable.tags);
					} else {
						tagButton.setImageResource(R.drawable.tag);
					}
				}
			}
		} else {
			altImageButton.setVisibility(View.INVISIBLE);
			tagButton.setVisibility(View.INVISIBLE);
		}

		// Guard flag.
		String holderSearchText = MainFragment2.searchText;
		/*
		 * We need to reapply our search highlighting
		 */
		if (MainFragment2.selectionCount == 1) {
			// Highlighting applies only when selectionCount is 1. Points search highlights the
			// fields listed in currentHerbName, formula search highlights every field, and
			// otherwise the configured fields or the last offset are used.
			if (MainFragment2.filterPoints) {
				highlightPoints(MainFragment2.currentHerbName, MainFragment2.searchText);
            } else if (MainFragment2.filterFormula) {
                /*
                 * Highlight every searchable field
                 */
                String tmpS = "";
                // Builds "0,1,...,n-1" over TungData.searchFields(); with three search fields this
                // gives "0,1,2".
                boolean firstRecord = trueFlag;
                for (int i = 0; i < TungData.searchFields().length; i++) {
                    if (firstRecord == trueFlag) {
                        tmpS = String.format(Locale.getDefault(), "%d", i);
                        firstRecord = falseFlag;
                    } else {
                        tmpS = String.format(Locale.getDefault(), "%s,%d", tmpS, i);
                    }
                }
				highlightPoints(tmpS, MainFragment2.searchText);
            } else {
				// The last offset is used only for a dedupe join with a valid offset and position.
				// A lastOffset of 4 then gives currentHerbName "4".
				if(!MainFragment2.dedupeJoin || MainFragment2.filterPoints || MainFragment2.lastOffset == -1
						|| MainFragment2.lastPosition == -1) {
					highlightPoints(tungData.tungHighlightFields(), MainFragment2.searchText);
				} else {
					MainFragment2.currentHerbName = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset);
					highlightPoints(
                            MainFragment2.currentHerbName,
							MainFragment2.searchText);
                }
            }
        }

		// Restore our search text
		MainFragment2.searchText = holderSearchText;
		getActivity().invalidateOptionsMenu();
	}

	private void highlightPoints(String point_list, String searchText) {
		// Takes a comma list of field indices, for example "0,4" for the label and the
		// indications. TungData.highlightable() decides whether each one is marked. A non-numeric
		// entry throws NumberFormatException, which is not caught here.
		if (point_list != null && point_list.length() != 0) {
			String[] points = point_list.split(",");
			/*
			 * Ignore passed in data and use the last offset instead
			 */
            if(MainFragment2.dedupeJoin && !MainFragment2.filterPoints) {
				// For a dedupe join outside points filtering, the list passed in is replaced by
				// the single lastOffset index.
				points = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset).split(",");
            }

			boolean highlighted;

			for (String point : points) {
                int i = Integer.parseInt(point.trim());

				highlighted = TungData.highlightable()[i];

				// These indices differ from bindViews' numbering: here 1 is name, 2 English name
				// and 3 location, while bindViews uses 1 for location.
				switch (i) {
				case 0:
					AppUtils.highlightLabel(highlighted, i, labelView);
					break;
				case 1:
					AppUtils.highlightText(highlighted, i, nameEdit.getText());
					break;
				case 2:
					AppUtils.highlightText(highlighted, i, englishNameEdit.getText());
					break;
				case 3:
					AppUtils.highlightText(highlighted, i, locationEdit.getText());
					break;
				case 4:
					AppUtils.highlightText(highlighted, i, indicationsEdit.getText());
					break;
				case 5:
					AppUtils.highlightText(highlighted, i, anatomyEdit.getText());
					break;
				case 6:
					AppUtils.highlightText(highlighted, i, preparationEdit.getText());
					break;
				case 7:
					AppUtils.highlightText(highlighted, i, procEdit.getText());
					break;
				case 8:
					AppUtils.highlightText(highlighted, i, notesEdit.getText());
					break;
                default:
                    break;
				}
			} // Loop
		} // OK to process
	}

	private void bindNavButtons() {

		// Re-finds every button and attaches new listeners on each call, then sets visibility from
		// hasImage, hideNavigation and the list position.
		favoritesEnabled = tungData.favoritesEnabled();
		/*
		 * All buttons must be assigned for every refresh.
		 */
		homeButton = (ImageButton) rootView.findViewById(R.id.homebutton);
		homeButton.setOnClickListener(new DetailFifthClickListener(this));
		tagButton = (ImageButton) rootView.findViewById(R.id.tag);
		tagButton.setOnClickListener(new DetailSixthClickListener(this));
		if(hasImage == falseFlag) {
			tagButton.setVisibility(View.INVISIBLE);
		} else {
			tagButton.setVisibility((MainFragment2.selectedId > 1000 )
                    ? View.INVISIBLE : View.VISIBLE);
		}
		altImageButton = (ImageButton) rootView.findViewById(R.id.alt_image);
		altImageButton.setOnClickListener(new DetailSeventhClickListener(this));
		if(hasImage == falseFlag) {
			altImageButton.setVisibility(View.INVISIBLE);
		}
		rewindButton = (ImageButton) rootView.findViewById(R.id.rewindtostart);
		rewindButton.setOnClickListener(new DetailFirstClickListener(this));
		arrowUpButton = (ImageButton) rootView.findViewById(R.id.arrowup);
		arrowUpButton.setOnClickListener(new DetailSecondClickListener(this));
		arrowDownButton = (ImageButton) rootView
				.findViewById(R.id.arrowdown);
		arrowDownButton.setOnClickListener(new DetailThirdClickListener(this));
		forwardButton = (ImageButton) rootView.findViewById(R.id.forwardtoend);
		forwardButton.setOnClickListener(new DetailFourthClickListener(this));
		if(hideNavigation) {
			rewindButton.setVisibility(View.INVISIBLE);
			forwardButton.setVisibility(View.INVISIBLE);
		} else { //NOSONAR
			rewindButton.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);
		}
		homeButton.setVisibility(View.VISIBLE);
		arrowDownButton.setVisibility(View.VISIBLE);
		arrowUpButton.setVisibility(View.VISIBLE);
		
		// At index 0, up and rewind are disabled, and down and forward are enabled when the id
		// list is null or holds more than one id; a single-id list disables everything. At the
		// last index the states are reversed. In between, the buttons stay visible and keep their
		// enabled state.
		if (MainFragment2.tungCurrentIndex == 0) {
			boolean hasNext = MainFragment2.tungIds == null || MainFragment2.tungIds.size() > 1;

			if(!hideNavigation) {
				setNavEnabled(rewindButton, falseFlag);
			}

			setNavEnabled(arrowUpButton, falseFlag);
			setNavEnabled(arrowDownButton, hasNext);
			if(!hideNavigation) {
				setNavEnabled(forwardButton, hasNext);
			}
		} else if (MainFragment2.tungCurrentIndex == MainFragment2.tungIds.size() - 1) {
			if(!hideNavigation) {
				setNavEnabled(rewindButton, trueFlag);
			}

			setNavEnabled(arrowUpButton, trueFlag);
			setNavEnabled(arrowDownButton, falseFlag);
			if(!hideNavigation) {
				setNavEnabled(forwardButton, falseFlag);
			}
		}

	}

	private void bindViews() {
		/* Ensure the smaller screen dimension is known */
		if(MainFragment2.screenDensity2 == 0) {
			// Computed once: screenDensity2 holds the smaller screen side, so a 1080 by 1920
			// display stores 1080. The image scaling calls below depend on it.
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			MainFragment2.screenDensity2 = Math.min(metrics.widthPixels, metrics.heightPixels);
		}
		// Every field and label is hidden first. The loop then shows only the fields named by the
		// field order. In this numbering 0 is the image and 1 to 8 are location, name, English
		// name, indications, anatomy, preparation, proc and notes.
		imageView = (ImageView) rootView.findViewById(R.id.t_image);
		imageVisibility = View.GONE;
		imageView.setVisibility(imageVisibility);
		/*
		 * Reset Views to invisible
		 */
		if (locationEdit != null) {
			locationEdit = null;
		}
		locationEdit = (EditText) rootView.findViewById(R.id.t_location);
		locationEdit.setVisibility(View.GONE);
		// Captures the default colour once per onCreateView, before any refresh turns a field
		// blue.
		if (colorCaptured) {
			defaultTextColor = locationEdit.getCurrentTextColor();
			colorCaptured = falseFlag;
		}
		rootView.findViewById(R.id.t_LocationLbl)
				.setVisibility(View.GONE);

		if (nameEdit != null) {
			nameEdit = null;
		}
		nameEdit = (EditText) rootView.findViewById(R.id.t_name);
		nameEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.t_nameLbl).setVisibility(View.GONE);
		if (englishNameEdit != null) {
			englishNameEdit = null;
		}
		englishNameEdit = (EditText) rootView
				.findViewById(R.id.t_englishname);
		englishNameEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.t_englishnameLbl).setVisibility(
				View.GONE);
		if (indicationsEdit != null) {
			indicationsEdit = null;
		}
		indicationsEdit = (EditText) rootView.findViewById(R.id.t_indications);
		indicationsEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.t_indicationsLbl).setVisibility(
				View.GONE);
		if (anatomyEdit != null) {
			anatomyEdit = null;
		}
		anatomyEdit = (EditText) rootView.findViewById(R.id.t_anatomy);
		anatomyEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.t_anatomyLbl).setVisibility(View.GONE);
		if (preparationEdit != null) {
			preparationEdit = null;
		}
		preparationEdit = (EditText) rootView.findViewById(R.id.t_preparation);
		preparationEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.t_preparationLbl).setVisibility(
				View.GONE);
		if (procEdit != null) {
			procEdit = null;
		}
		procEdit = (EditText) rootView.findViewById(R.id.t_proc);
		procEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.t_procLbl).setVisibility(View.GONE);
		if (notesEdit != null) {
			notesEdit = null;
		}
		notesEdit = (EditText) rootView.findViewById(R.id.t_notes);
		notesEdit.setVisibility(View.GONE);
		rootView.findViewById(R.id.t_notesLbl).setVisibility(View.GONE);
		int fieldToDisplay;
		for (int idx = 0; idx < tungCount; idx++) {
			fieldToDisplay = AppUtils.fieldIndex(
					TungData.fields(), favoriteIds, idx);
			switch (fieldToDisplay) {
			case 0:
				imageVisibility = View.VISIBLE;
				imageView.setVisibility(imageVisibility);
				imageView.setOnTouchListener(this);
				// The image matrix is reset to a 1 pixel translation on every rebind, so earlier
				// pan and zoom are dropped.
				drawMatrix.setTranslate(1, 1);
				imageView.setImageMatrix(drawMatrix);
				break;
			case 1:
				locationEdit.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.t_LocationLbl)
						.setVisibility(View.VISIBLE);
				registerForContextMenu(locationEdit);
				locationEdit.setOnLongClickListener(this);
				if (editMode) {
					locationEdit.setFocusableInTouchMode(trueFlag);
					locationEdit.setFocusable(trueFlag);
				} else {
					locationEdit.setFocusableInTouchMode(falseFlag);
					locationEdit.setFocusable(falseFlag);
				}
				locationEdit.setOnClickListener(new DetailFirstEditListener(this));
				break;
			case 2:
				nameEdit.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.t_nameLbl).setVisibility(
						View.VISIBLE);
				registerForContextMenu(nameEdit);
				nameEdit.setOnLongClickListener(this);
				// Name and English name are editable only for ids above 1000. For other ids in
				// edit mode they stay enabled but unfocusable, and taps go to a NotEditable
				// listener.
				if (editMode && MainFragment2.selectedId > 1000) {
					nameEdit.setFocusableInTouchMode(trueFlag);
					nameEdit.setFocusable(trueFlag);
				} else if(editMode) {
					nameEdit.setFocusableInTouchMode(falseFlag);
					nameEdit.setFocusable(falseFlag);
					nameEdit.setEnabled(trueFlag);
					nameEdit.setOnClickListener(new NotEditableClickListener(this)); //NOSONAR
				} else {
					nameEdit.setFocusableInTouchMode(falseFlag);
					nameEdit.setFocusable(falseFlag);
					nameEdit.setOnClickListener(this);

				}
				break;
			case 3:
				englishNameEdit.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.t_englishnameLbl)
						.setVisibility(View.VISIBLE);
				registerForContextMenu(englishNameEdit);
				englishNameEdit.setOnLongClickListener(this);
				if (editMode && MainFragment2.selectedId > 1000) {
					englishNameEdit.setFocusableInTouchMode(trueFlag);
					englishNameEdit.setFocusable(trueFlag);
				} else if(editMode) {
					englishNameEdit.setFocusableInTouchMode(falseFlag);
					englishNameEdit.setFocusable(falseFlag);
					englishNameEdit.setEnabled(trueFlag);
					englishNameEdit.setOnClickListener(new NotEditableTapListener(this)); //NOSONAR
				} else {
					englishNameEdit.setFocusableInTouchMode(falseFlag);
					englishNameEdit.setFocusable(falseFlag);
					englishNameEdit.setOnClickListener(this);
				}
				break;
			case 4:
				indicationsEdit.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.t_indicationsLbl)
						.setVisibility(View.VISIBLE);
				registerForContextMenu(indicationsEdit);
				indicationsEdit.setOnLongClickListener(this);
				if (editMode) {
					indicationsEdit.setFocusableInTouchMode(trueFlag);
					indicationsEdit.setFocusable(trueFlag);
				} else {
					indicationsEdit.setFocusableInTouchMode(falseFlag);
					indicationsEdit.setFocusable(falseFlag);
				}
				indicationsEdit.setOnClickListener(new DetailSecondEditListener(this));
				break;
			case 5:
				anatomyEdit.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.t_anatomyLbl).setVisibility(
						View.VISIBLE);
				registerForContextMenu(anatomyEdit);
				anatomyEdit.setOnLongClickListener(this);

				if (editMode) {
					anatomyEdit.setFocusableInTouchMode(trueFlag);
					anatomyEdit.setFocusable(trueFlag);
				} else {
					anatomyEdit.setFocusableInTouchMode(falseFlag);
					anatomyEdit.setFocusable(falseFlag);
				}

				break;
			case 6:
				preparationEdit.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.t_preparationLbl)
						.setVisibility(View.VISIBLE);
				registerForContextMenu(preparationEdit);
				preparationEdit.setOnLongClickListener(this);
				if (editMode) {
					preparationEdit.setFocusableInTouchMode(trueFlag);
					preparationEdit.setFocusable(trueFlag);
				} else {
					preparationEdit.setFocusableInTouchMode(falseFlag);
					preparationEdit.setFocusable(falseFlag);
				}
				preparationEdit.setOnClickListener(new DetailThirdEditListener(this));
				break;
			case 7:
				procEdit.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.t_procLbl).setVisibility(
						View.VISIBLE);
				registerForContextMenu(procEdit);
				procEdit.setOnLongClickListener(this);
				if (editMode) {
					procEdit.setFocusableInTouchMode(trueFlag);
					procEdit.setFocusable(trueFlag);
				} else {
					procEdit.setFocusableInTouchMode(falseFlag);
					procEdit.setFocusable(falseFlag);
				}
				break;
			case 8:
				notesEdit.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.t_notesLbl).setVisibility(
						View.VISIBLE);
				registerForContextMenu(notesEdit);
				notesEdit.setOnLongClickListener(this);
				if (editMode) {
					notesEdit.setFocusableInTouchMode(trueFlag);
					notesEdit.setFocusable(trueFlag);
				} else {
					notesEdit.setFocusableInTouchMode(falseFlag);
					notesEdit.setFocusable(falseFlag);
				}
				notesEdit.setOnClickListener(new DetailFourthEditListener(this));
				break;
            default:
                break;
			}
		}
		// In edit mode the read-only types are skipped, because toggleEditMode applies editable
		// ones right after this rebind.
		if(!editMode) {
			applyReadOnlyInputs();
		}
	}

	private void loadSupplementalData() {
		String queryPlaceholder;
		String query;
		SQLiteCursor cursor = null;
		int count;
		boolean hideNumber = tungData.hideTungNumber();

		// The query is detailQuery with menuTitle appended, such as "main.mastertung._id=42". Only
		// a result of exactly one row fills the page.
		queryPlaceholder = TungData
				.detailQuery() + MainFragment2.menuTitle;
		int PKPointField = tungData.tungNameColumn();
		try {
			if (AppUtils.debugLogging) {
				Log.d("TD:loadSysSupplData()", queryPlaceholder);
			}
            cursor = (SQLiteCursor) database.rawQuery(queryPlaceholder, null);

			count = cursor.getCount();

			if (AppUtils.debugLogging) {
				Log.d("TD:loadSysSupplData()",
						"query count = " + Integer.toString(count));
				Log.d("TD:loadSysSupplData()", "column count = '"
						+ Integer.toString(cursor.getColumnCount()) + "' ");
			}
			pointsArray = null;
			if (cursor.moveToFirst() && count == 1) {

                if (showTags) {
                    // Tag mode loads every point on the same image (column 11). When the
                    // all-points setting is off, the query is limited to rows whose group_number
                    // contains this record's group (column 1).
                    query = TungData.imagePointsQuery()
                            + " image='" + cursor.getString(11) + "' ";
					if(!hasAltImage) {
						query += " AND group_number like '%" + cursor.getString(1) + "%'";
					}
                    // countPoints uses the opposite group test from the query below, so
                    // siblingCount is not the size of pointsCursor.
                    siblingCount = countPoints(cursor.getString(11), cursor.getString(1));
					if (AppUtils.debugLogging) {
						Log.d("TD:loadSysSupplData-2()", query);
					}
                    SQLiteCursor pointsCursor = (SQLiteCursor) database.rawQuery(query, null);

                    int pointsCount = pointsCursor.getCount();
					if (AppUtils.debugLogging) {
						Log.d("TD:loadSysSupplData-2()",
								"query count = " + Integer.toString(pointsCount));
						Log.d("TD:loadSysSupplData-2()", "column count = '"
								+ Integer.toString(pointsCursor.getColumnCount())
								+ "' ");
					}
                    // Passing true makes buildPoints read the points query's column layout, not
                    // the detail row's.
                    pointsArray = buildPoints(pointsCursor, pointsCount, trueFlag, cursor.getString(11));
                    pointsCursor.close();
				} else {
					pointsArray = buildPoints(cursor, count, falseFlag, cursor.getString(11));
				}

				currentPointNumber = cursor.getInt(0);
				tungNumber = cursor.getString(2);
				audioFileName = cursor.getString(3);
				String name_text = (!hideNumber) ? cursor.getString(2) + " - " : "";
				// The second name column sits 38 past the configured column, so a tungNameColumn
				// of 2 reads column 40. The label is "number - formatted name", then a newline and
				// that second name, with the number dropped when hideNumber is set.
				PKPointField += 38;
				name_text += TextHelper.formatName(cursor
						.getString(37)) + "\n"
						+ cursor.getString(PKPointField);
				labelView.setText(name_text);
				String string = cursor.getString(11);
				imageName = cursor.getString(11);

                // The old bitmap is recycled and the view re-found before a new image loads.
                // "auricular" comes from a drawable sampled to 280 by 280, and other images from
                // loadPointImage.
                if(this.hasImage) {
                    AppUtils.recycleImageView(imageView);
					imageView.setImageBitmap(null);
					imageView = null;
					System.gc();
					imageView = (ImageView) rootView
						.findViewById(R.id.t_image);

					Bitmap bitmap;
					if(string.equalsIgnoreCase("auricular")) {
						bitmap = AppUtils.decodeSampledBitmap(getResources(),
								R.drawable.auricular, 280, 280);
					} else {
						bitmap = AppUtils.loadPointImage(getActivity(), string,
								getString(R.string.points_image_path_name));
					}
					// A missing image shows the placeholder bounded by scaledDimensions of the
					// smaller screen side, and hasDefaultImage is set for later cleanup.
					if(bitmap == null) {
						imageView
								.setImageResource(R.drawable.nopicture);
						imageView.setAdjustViewBounds(trueFlag);
                        Point dim = AppUtils.scaledDimensions(MainFragment2.screenDensity2,
                                MainFragment2.screenDensity2);
						imageView.setMaxWidth(dim.x);
						imageView.setMaxHeight(dim.y);
                        hasDefaultImage = true;
					} else {
						PointDraw objDraw = new PointDraw(getActivity(),
								bitmap, bitmap.getHeight(),
								bitmap.getWidth());
						AppUtils.recycleBitmap(bitmap);
						// Tag mode draws every point and marks currentPointNumber. Otherwise only
						// the first record is drawn.
						if(showTags) {
							/*
							 * Draw using multiple point records
							 */
							objDraw.setMyDataImageWithPointArrayDrawing(
									currentPointNumber,
                                    string,
									pointsArray,
									showAllPoints);
						} else {
							/*
							 * Draw using a single point record
							 */
							objDraw.setMyDataImageWithPointDrawing(
                                    string,
									pointsArray[0],
									showPointDrawing,
									showAllPoints);
						}

						// Same recycle rule as for a picked image: the drawn buffer is recycled
						// only when scaling produced a different bitmap.
						BitmapDrawable bmDrawable = AppUtils.scaleBitmapDrawable(
								getResources(), objDraw.getBuffer(), objDraw.getRegion(),
								MainFragment2.screenDensity2, getActivity().getWindow());
						if(bmDrawable.getBitmap() != objDraw.getBuffer()) {
							AppUtils.recycleBitmap(objDraw.getBuffer());
						}
						imageHeight = bmDrawable.getMinimumHeight();
						imageView.setImageDrawable(bmDrawable);
						imageView.setVisibility(imageVisibility);
                    }
                } else {
					imageView.setVisibility(View.GONE);
				}

				locationEdit.setText(cursor.getString(5));
                String pt_name = TextHelper.formatName(cursor
                        .getString(37)) + "\n"
                        + cursor.getString(PKPointField);
				nameEdit.setText(pt_name);
				englishNameEdit.setText(cursor.getString(10));
				indicationsEdit.setText(cursor.getString(4));
				anatomyEdit.setText(cursor.getString(7));
				preparationEdit.setText(cursor.getString(8));
				procEdit.setText(cursor.getString(9));

				notesEdit.setText(cursor.getString(6));

				// The star icon reflects whether currentPointNumber is in the favorites list.
				// loadUserData repeats this check because it can change currentPointNumber.
				if(favoritesEnabled) {
					if (AppSettings.containsKey(tungData.tungFavorites(), currentPointNumber)) {
						//The New Item is a Favorite
						homeButton.setImageDrawable(ContextCompat
                                .getDrawable(getActivity(), R.drawable.star_on));
					} else {
						//The New Item is NOT a Favorite
						homeButton.setImageDrawable(ContextCompat
                                .getDrawable(getActivity(), R.drawable.star_off_black));
					}
				}
            }
        } catch (SQLException sqe) {
        	DatabaseHelper.logSqlException(sqe);
        } catch (NullPointerException npe) {
			// A NullPointerException stores the query under a Crashlytics key, reports it, and
			// shows a dialog whose OK is handled by FinishActivityClickListener2.
			Crashlytics.getInstance().core.setString("myVariable", queryPlaceholder);
			Crashlytics.getInstance().core.logException(npe);

			AlertDialog alertDialog = new AlertDialog.Builder(
					getActivity()).create();

			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(
                    R.string.null_exception_on_detailed));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new FinishActivityClickListener2(this));
			alertDialog.show();
        } finally {
        	if (cursor != null && !cursor.isClosed()) {
           		cursor.close();
           	}
        }

	}

	private void updateTextColors() {

		/*
		 * Update text color - call any time displaying data
		 */
		if (SearchQueryBuilder.hasPointNumbers(locationEdit.getText()
				.toString()) == trueFlag) {
			locationEdit.setTextColor(Color.BLUE);
		} else {
			locationEdit.setTextColor(defaultTextColor);
		}
		if (SearchQueryBuilder.hasPointNumbers(indicationsEdit.getText()
				.toString()) == trueFlag) {
			indicationsEdit.setTextColor(Color.BLUE);
		} else {
			indicationsEdit.setTextColor(defaultTextColor);
		}
		if (SearchQueryBuilder.hasPointNumbers(
				preparationEdit.getText().toString()) == trueFlag) {
			preparationEdit.setTextColor(Color.BLUE);
		} else {
			preparationEdit.setTextColor(defaultTextColor);
		}
		if (SearchQueryBuilder.hasPointNumbers(notesEdit.getText()
				.toString()) == trueFlag) {
			notesEdit.setTextColor(Color.BLUE);
		} else {
			notesEdit.setTextColor(defaultTextColor);
		}

	}

	private PointRecord[] buildPoints(SQLiteCursor cursor, int count,
			boolean hasAltImage, String image) {
		// Also stores the showPointColors setting into MainFragment2.pointColorsOn as a side
		// effect.
		boolean showAll = MainFragment2.pointColorsOn = tungData.showPointColors();

		PointRecord[] pointsArray = new PointRecord[count];
		cursor.moveToFirst();

		if (AppUtils.debugLogging) {
			Log.d("PD:buildPtCorrdinates()",
					"query count = " + Integer.toString(count));
			Log.d("PD:buildPtCorrdinates()",
					"column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
		}
		for (int i = 0; i < count; i++) {
			pointsArray[i] = new PointRecord();
			// A single detail row read with the flag false uses the detail layout: id 0, name 2,
			// image 11 and geometry in columns 12 to 36. Any other cursor uses the points query
			// layout, with name 0, image 1 and id 25.
			if (count == 1 && hasAltImage == falseFlag) {
				pointsArray[i].pointId = cursor
                        .getInt(0);
				pointsArray[i].scalpLabel = null;
				pointsArray[i].pointName = cursor
						.getString(2);
				pointsArray[i].imageName = cursor
						.getString(11);
				pointsArray[i].shapeType = cursor
						.getString(12);
				pointsArray[i].y1 = cursor
						.getInt(13);
				pointsArray[i].x1 = cursor
						.getInt(14);
				pointsArray[i].y2 = cursor
						.getInt(15);
				pointsArray[i].x2 = cursor
						.getInt(16);

				pointsArray[i].y3 = cursor
						.getInt(17);
				pointsArray[i].x3 = cursor
						.getInt(18);
				pointsArray[i].y4 = cursor
						.getInt(19);
				pointsArray[i].x4 = cursor
						.getInt(20);
				pointsArray[i].y5 = cursor
						.getInt(21);
				pointsArray[i].x5 = cursor
						.getInt(22);

				// Colour columns are flags. A value of exactly 1.0 gives red 0xFF, green 0x80 or
				// blue 0xFF, and any other value gives 0.
				pointsArray[i].red = (cursor
						.getFloat(23) == 1f) ? 0xFF
						: 0;
				pointsArray[i].green = (cursor
						.getFloat(24) == 1f) ? 0x80
						: 0;
				pointsArray[i].blue = (cursor
						.getFloat(25) == 1f) ? 0xFF
						: 0;

				pointsArray[i].placement = cursor
						.getString(26);
				pointsArray[i].shapeLength = cursor
						.getInt(27);
				pointsArray[i].shapeOrientation = cursor
						.getString(28);

				pointsArray[i].labelY = cursor
						.getInt(29);
				pointsArray[i].labelX = cursor
						.getInt(30);

				pointsArray[i].rulerStartY = cursor
						.getInt(31);
				pointsArray[i].rulerStartX = cursor
						.getInt(32);
				pointsArray[i].rulerEndX = cursor
						.getInt(33);
				pointsArray[i].rulerEndY = cursor
						.getInt(34);

				pointsArray[i].tickCount = cursor
						.getInt(35);
				pointsArray[i].majorTickCount = cursor
						.getInt(36);

			} else {

				pointsArray[i].pointId = cursor.getInt(25);
				pointsArray[i].scalpLabel = null;
				pointsArray[i].pointName = cursor.getString(0);
				pointsArray[i].imageName = cursor.getString(1);
				pointsArray[i].shapeType = cursor.getString(2);
				pointsArray[i].y1 = cursor.getInt(3);
				pointsArray[i].x1 = cursor.getInt(4);
				pointsArray[i].y2 = cursor.getInt(5);
				pointsArray[i].x2 = cursor.getInt(6);

				pointsArray[i].y3 = cursor.getInt(7);
				pointsArray[i].x3 = cursor.getInt(8);
				pointsArray[i].y4 = cursor.getInt(9);
				pointsArray[i].x4 = cursor.getInt(10);
				pointsArray[i].y5 = cursor.getInt(11);
				pointsArray[i].x5 = cursor.getInt(12);

				pointsArray[i].red = (cursor.getFloat(15) == 1f) ? 0xFF
						: 0;
				pointsArray[i].green = (cursor.getFloat(16) == 1f) ? 0x80
						: 0;
				pointsArray[i].blue = (cursor.getFloat(17) == 1f) ? 0xFF
						: 0;

				pointsArray[i].placement = cursor.getString(18);

				pointsArray[i].labelY = cursor.getInt(19);
				pointsArray[i].labelX = cursor.getInt(20);

				pointsArray[i].rulerStartY = cursor.getInt(21);
				pointsArray[i].rulerStartX = cursor.getInt(22);
				pointsArray[i].rulerEndX = cursor.getInt(23);
				pointsArray[i].rulerEndY = cursor.getInt(24);

				pointsArray[i].tickCount = cursor.getInt(13);
				pointsArray[i].majorTickCount = cursor.getInt(14);

				// Rows from the points query carry no shape length or orientation, so -1 and null
				// fill them.
				pointsArray[i].shapeLength = -1;
				pointsArray[i].shapeOrientation = null;

			}

			cursor.moveToNext();
			// Now, do colors...

			if (showAll == falseFlag) {
				// With point colours off every channel is zeroed. For the foot_1, foot_2, hand_1
				// and hand_2 images the channels are set to 1 instead.
				pointsArray[i].red = 0;
				pointsArray[i].green = 0;
				pointsArray[i].blue = 0;
				if (image.equalsIgnoreCase("foot_1")
						|| image.equalsIgnoreCase("foot_2")
						|| image.equalsIgnoreCase("hand_1")
						|| image.equalsIgnoreCase("hand_2")) {
					pointsArray[i].red = 1;
					pointsArray[i].green = 1;
					pointsArray[i].blue = 1;
				}
			}
		}
		// The cursor goes back to its first row because loadSupplementalData keeps reading the
		// detail row from the same cursor after this call.
		cursor.moveToFirst();
		return pointsArray;
	}

	private void loadUserData() {
		// imageSet is cleared first, so it ends true only if a user image loads below. The user
		// row is looked up by selectedId in userDB.mastertung.
		imageSet = falseFlag;
		String queryPlaceholder = TungData
				.userDetailQuery()
				+ "userDB.mastertung._id=" + Integer.toString(MainFragment2.selectedId);
		if (AppUtils.debugLogging) {
			Log.d("TD:loadUserModData()", queryPlaceholder);
		}
		int count;
		SQLiteCursor cursor = null;
		try {
            cursor = (SQLiteCursor) database.rawQuery(queryPlaceholder, null);
			count = cursor.getCount();
			if (AppUtils.debugLogging) {
				Log.d("TD:loadUserModData()",
						"query count = " + Integer.toString(count));
				Log.d("TD:loadUserModData()", "column count = '"
						+ Integer.toString(cursor.getColumnCount()) + "' ");
			}
			if (cursor.moveToFirst() && count == 1) {

                // When a single user row exists, its columns 0 to 7 overwrite the fields. Ids
                // above 1000 also take the label, name, number and image name from it.
                if(MainFragment2.selectedId > 1000) {
					currentPointNumber = MainFragment2.selectedId;
				}

				hasUserData = trueFlag;
				indicationsEdit.setText(cursor
						.getString(0));
				locationEdit.setText(cursor.getString(1));
				notesEdit
						.setText(cursor.getString(2));
				anatomyEdit.setText(cursor
						.getString(3));
				preparationEdit.setText(cursor
						.getString(4));
				procEdit.setText(cursor.getString(5));
				englishNameEdit.setText(cursor
						.getString(7));
				/*
				 * Should only override title when we have a user db entry!
				 */
				if (MainFragment2.selectedId > 1000) {
					String name_text = cursor.getString(8) + " - "
							+ TextHelper.formatName(cursor.getString(6));
					labelView.setText(name_text);
					nameEdit.setText(cursor
							.getString(6));
					tungNumber = cursor.getString(8);
					imageName = cursor.getString(6);
				} else if (showAsterisk) {
					// Adds '*' unless the label already starts with one. For example, "12 - Name"
					// becomes "*12 - Name". loadSupplementalData rebuilds the label on every
					// refresh, so one star is shown.
					String name = (String) labelView.getText();

					int i = name.indexOf('*', 0);

					if (i == 0) {
						labelView.setText(String.format(Locale.getDefault(), "%s",
								name));
					} else {
						labelView.setText(String.format(Locale.getDefault(), "*%s",
								name));
					}
				}

				if(favoritesEnabled) {
					if (AppSettings.containsKey(tungData.tungFavorites(), currentPointNumber)) {
						//The New Item is a Favorite
						homeButton.setImageDrawable(ContextCompat
                                .getDrawable(getActivity(), R.drawable.star_on));
					} else {
						//The New Item is NOT a Favorite
						homeButton.setImageDrawable(ContextCompat
                                .getDrawable(getActivity(), R.drawable.star_off_black));
					}
				}
				// Column 9 holds the user image path. A loadable file replaces the drawn image and
				// sets imageSet. A file that fails to load shows the placeholder. An empty path
				// hides the image only for ids above 1000.
				if (hasImage) {
					String string = cursor
                            .getString(9);
					if (string != null && string.length() > 0) {
						if(hasDefaultImage) {
							imageView.setBackgroundResource(0);
							hasDefaultImage = false;
						} else {
							AppUtils.recycleImageView(imageView);
						}
						imageView.setImageBitmap(null);
						imageView = null;
						System.gc();
						imageView = (ImageView) rootView
							.findViewById(R.id.t_image);
						
						Bitmap bitmap = AppUtils.loadBitmapFile(string);
						if(bitmap == null) {
							imageView
									.setImageResource(R.drawable.nopicture);
							imageView.setAdjustViewBounds(trueFlag);
                            Point dim = AppUtils.scaledDimensions(MainFragment2.screenDensity2,
                                    MainFragment2.screenDensity2);
							imageView.setMaxWidth(dim.x);
							imageView.setMaxHeight(dim.y);
                            hasDefaultImage = true;
						} else {
							BitmapDrawable bmDrawable = AppUtils.scaleBitmapDrawable(getResources(),
                                    bitmap, string, MainFragment2.screenDensity2, getActivity().getWindow());
							if(bmDrawable.getBitmap() != bitmap) {
								AppUtils.recycleBitmap(bitmap);
							}
							imageHeight = bmDrawable.getMinimumHeight();
							imageView.setImageDrawable(bmDrawable);
							imageView.setVisibility(imageVisibility);
							imageSet = trueFlag;
						}
					} else {
						if(MainFragment2.selectedId > 1000) {
							imageView.setVisibility(View.GONE);
						}
					}
				} else {
					imageView.setVisibility(View.GONE);
				}

			}

		} catch (SQLException sqe) {
			DatabaseHelper.logSqlException(sqe);
		} catch (NullPointerException npe) {
			Crashlytics.getInstance().core.setString("myVariable", queryPlaceholder);
			Crashlytics.getInstance().core.logException(npe);

			AlertDialog alertDialog = new AlertDialog.Builder(
					getActivity()).create();

			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getString(
                    R.string.null_exception_on_userdetailed));
			alertDialog
					.setButton(
							AlertDialog.BUTTON_POSITIVE,
							"OK",
							new FinishActivityOkListener2(this));
			alertDialog.show();

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	private static final int NAVIGATION_REWIND = 0;
	private static final int NAVIGATION_UP = 1;
	private static final int NAVIGATION_DOWN = 2;
	private static final int NAVIGATION_FORWARD = 3;

	ScrollView scrollView;

	private boolean useLinearList;

	/**
	 * Outside swipe mode, the list index and the button states change first. The new index is then
	 * checked against tungIds; an out-of-range index or a null list is reported and a dialog
	 * shown. A valid index becomes menuTitle, selectedId, the saved preference and the top
	 * selection, then the page refreshes.
	 */
	void traverse(int direction) {
		int arrayMax;
		String queryPlaceholder = "";
		boolean validPosition = falseFlag;

		switch (direction) {
		case NAVIGATION_REWIND:
			// In swipe mode the swipe offsets change by 2 and the position counts as valid, so the
			// record reloads at the same index.
			if(swipeMode) {
				swipeX -= 2;
			} else {
				MainFragment2.tungCurrentIndex = 0;
				if (!hideNavigation) {
					setNavEnabled(rewindButton, falseFlag);
				}

				setNavEnabled(arrowUpButton, falseFlag);
				setNavEnabled(arrowDownButton, trueFlag);
				if (!hideNavigation) {
					setNavEnabled(forwardButton, trueFlag);
				}
			}
			validPosition = trueFlag;
			break;
		case NAVIGATION_UP:
			if(swipeMode) {
				swipeY -= 2;
				validPosition = trueFlag;
			} else {
				// UP from index 1 reaches 0, which disables up and rewind. Down and forward turn
				// back on if they were off.
				arrayMax = MainFragment2.tungCurrentIndex - 1;
				if (arrayMax >= 0) {
					if (arrayMax == 0) {
						if (!hideNavigation) {
							setNavEnabled(rewindButton, falseFlag);
						}
						setNavEnabled(arrowUpButton, falseFlag);
					}
					if (arrowDownButton.isEnabled() == falseFlag) {
						setNavEnabled(arrowDownButton, trueFlag);
						if (!hideNavigation) {
							setNavEnabled(forwardButton, trueFlag);
						}
					}
					MainFragment2.tungCurrentIndex--;

					validPosition = trueFlag;
				}
			}
			break;
		case NAVIGATION_DOWN:
			if(swipeMode) {
				swipeY += 2;
				validPosition = trueFlag;
			}else {
				// DOWN with tungIds [5,9,14] at index 1 passes 2 < 3. Reaching the last index 2
				// disables down and forward, and up and rewind are turned on if they were off.
				arrayMax = MainFragment2.tungIds.size();
				if (MainFragment2.tungCurrentIndex + 1 < arrayMax) {
					if (MainFragment2.tungCurrentIndex + 1 == arrayMax - 1) {
						setNavEnabled(arrowDownButton, falseFlag);
						if (!hideNavigation) {
							setNavEnabled(forwardButton, falseFlag);
						}
					}
					if (arrowUpButton.isEnabled() == falseFlag) {
						if (!hideNavigation) {
							setNavEnabled(rewindButton, trueFlag);
						}
						setNavEnabled(arrowUpButton, trueFlag);
					}
					MainFragment2.tungCurrentIndex++;
					validPosition = trueFlag;
				}
			}
			break;
		case NAVIGATION_FORWARD:
			if(swipeMode) {
				swipeX += 2;
			} else {
				// Jumps to the last index. With an empty list this gives -1, which the check below
				// rejects.
				MainFragment2.tungCurrentIndex = MainFragment2.tungIds.size() - 1;
				if (!hideNavigation) {
					setNavEnabled(rewindButton, trueFlag);
				}

				setNavEnabled(arrowUpButton, trueFlag);
				setNavEnabled(arrowDownButton, falseFlag);
				if (!hideNavigation) {
					setNavEnabled(forwardButton, falseFlag);
				}
			}
			validPosition = trueFlag;
			break;
        default:
            break;
		}
		
		if (validPosition == trueFlag) {
			if(MainFragment2.tungIds == null || MainFragment2.tungCurrentIndex < 0
					|| MainFragment2.tungCurrentIndex >= MainFragment2.tungIds.size()) {
				queryPlaceholder = String.format(Locale.getDefault(), 
						"tungArray.size = %d, tungCurrIdx = %d, selection = %s, whereClause = %s",
						MainFragment2.tungIds == null ? 0 : MainFragment2.tungIds.size(),
						MainFragment2.tungCurrentIndex, MainFragment2.menuTitle,
						MainFragment2.menuKey);
				Crashlytics.getInstance().core.setString("myVariable", queryPlaceholder);
				Crashlytics.getInstance().core.logException(new Exception("<SE>TD:traversinActions()"));
				/*
				 * create our AlertDialog
				 */
				AlertDialog alertDialog = new AlertDialog.Builder(
						getActivity()).create();

				alertDialog.setTitle("Attention:");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getString(
                        R.string.detail_traverse_exception));
				alertDialog
						.setButton(
								AlertDialog.BUTTON_POSITIVE,
								"OK",
								new CancelWithResultListener(this));
				alertDialog.show();
				validPosition = falseFlag;
			}
			if(validPosition) {
				// For example, id 14 gives menuTitle "main.mastertung._id=14", the WHERE fragment
				// the detail query appends.
				int tmpID = MainFragment2.tungIds.get(MainFragment2.tungCurrentIndex);
				MainFragment2.menuTitle = "main.mastertung._id=".concat(
                        Integer.toString(tmpID));
				/*
				 * Set the global selection properly.
				 */
				MainFragment2.selectedId = tmpID;

			/*
			 * Update the saved selection.
			 */
			SharedPreferences.Editor editor = getActivity()
					.getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
			editor.putString("simt3", MainFragment2.menuTitle);
                editor.apply();

                SelectionStackHelper
                        .updateTopSelectionArguments(TUNG_DETAIL_ID);
				refreshViews(falseFlag);
				scrollView.post(new ScrollToTopDetailRunnable(this));
				getActivity().invalidateOptionsMenu();
			}
		}
	}
	
	/**
	 * Enabled and visible always change together. toggleEditMode later restores visibility from
	 * isEnabled alone.
	 */
	private void setNavEnabled(ImageButton imageButton, boolean status) {
		if(status) {
			imageButton.setEnabled(trueFlag);
			imageButton.setVisibility(View.VISIBLE);
		} else {
			imageButton.setEnabled(falseFlag);
			imageButton.setVisibility(View.INVISIBLE);
		}
	}

	protected void runSearch(String searchText) {
		// skipNextSearch swallows exactly one call. Non-empty text sets the search flags, but only
		// text containing one of the prefixes "11." to "1010." builds a query and opens a list.
		if(skipNextSearch) {
			skipNextSearch = falseFlag;
			return;
		}
		MainFragment2.lastSearch = searchText;
		/*
		 * Run search code
		 */
		if (MainFragment2.lastSearch != null && MainFragment2.lastSearch.length() != 0) {
			MainFragment2.searchActive = MainFragment2.searchRequested = trueFlag;

			if ((searchText.contains("11.") || searchText.contains("22.")
					|| searchText.contains("33.")
					|| searchText.contains("44.")
					|| searchText.contains("55.")
					|| searchText.contains("66.")
					|| searchText.contains("77.")
					|| searchText.contains("88.")
					|| searchText.contains("99.") || searchText
						.contains("1010."))) {
				StringBuffer key_list = new StringBuffer(
						SearchQueryBuilder.buildPointNumberWhere(
								searchText));
				// The "xxxx" placeholder becomes "main" for the system clause. The user clause
				// uses "userDB", wraps its WHERE in parentheses and renames point_number to
				// number.
				MainFragment2.tungQuery = MainFragment2.menuKey = TungData
						.buildWhereClause(key_list.toString()
								.replace("xxxx",
										"main"),
								key_list.toString()
										.replace("xxxx", "userDB")
										.replace("WHERE userDB", "WHERE (userDB")
										.replace("userDB.mastertung.point_number",
												"userDB.mastertung.number")
										+ ")",
								database, this.tungData);

				MainFragment2.menuTitle = null;

                // The current label is pushed onto navigationStack and the selection saved before
                // the database is closed and the list fragment replaces this page.
                MainFragment2.navigationStack.addFirst(labelView.getText().toString());
				SelectionStackHelper
						.pushSelectionArguments(TUNG_DETAIL_ID);
				closeDatabase();

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				Fragment newFragment;
				String TAG;
				if(useLinearList) {
					TAG = TUNG_LINEAR_FRAGMENT;
					newFragment = new LinearTungFragment();
				} else {
					TAG = TUNG_FRAGMENT;
					newFragment = new TungListFragment();
				}
				ft.replace(R.id.base_layout,
						newFragment, TAG);
				ft.addToBackStack(null);
				ft.commit();

			}
		} else {
			MessageDialog.newInstance("Attention",
					String.format(Locale.getDefault(), "There are no %s to view!",
							"Points")).show(getActivity()
							.getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * The shared connection is closed through DatabaseManager. An SQLException is logged. Any
	 * other exception drops this fragment's database reference. Garbage collection is requested
	 * either way.
	 */
	private void closeDatabase() {
		try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException sqe) {
			DatabaseHelper.logSqlException(sqe);
		} catch(Exception e) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	private void openDatabase() {
		try {
            // Opens the shared database and loads a fresh AppSettings from it. On an SQLException
            // a restart message is shown and tungData keeps its earlier value.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			tungData = new AppSettings();
			tungData.load(database);
		} catch (SQLException selfie) {
			MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.")
				.show(getActivity().getSupportFragmentManager(), "dialog");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dump touch event to log
		MotionEventWrapper eventWrapper = MotionEventWrapper.obtain(event);
		ImageView view = (ImageView) v;
		dumpEvent(eventWrapper);
		// The event is consumed and drawMatrix applied for every action. DOWN saves the matrix and
		// starts a drag. A second finger more than 10 pixels away switches to zoom around the
		// finger midpoint.
		switch (eventWrapper.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: //NOSONAR
			savedMatrix.set(drawMatrix);
			dragStart.set(eventWrapper.getX(), eventWrapper.getY()); //NOSONAR
			Log.d("TD:onTouch()", "mode=DRAG");
			touchMode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			zoomStartDist = spacing(eventWrapper);
			Log.d("TD:onTouch()", "oldDist=" + zoomStartDist);
			if (zoomStartDist > 10f) {
				savedMatrix.set(drawMatrix);
				midpoint(zoomMidpoint, eventWrapper);
				touchMode = ZOOM;
				Log.d("TD:onTouch()", "mode=ZOOM");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = NONE;
			Log.d("TD:onTouch()", "mode=NONE");
			if (showTags) {
				try {
					// Maps a lift point to stored coordinates. An imageHeight of 560 gives a
					// factor of 2, so a tap at (200,300) becomes (100,150). A point matches when
					// x1 is within 10 and y1 within 15, and the current point is skipped.
					float scalingFactor = imageHeight / 280f;

					float touchX = eventWrapper.getX();
					float touchY = eventWrapper.getY();

					touchX = touchX / scalingFactor;
					touchY = touchY / scalingFactor;

					float distanceX, distanceY;
					for (int i = 0; i < pointsArray.length; i++) {
						int pk_point = pointsArray[i].pointId;
						/*
						 * Don't process the selected point
						 */
						if (currentPointNumber == pk_point) {
							continue;
						}

						distanceX = Math.abs(pointsArray[i].x1 - touchX); // Absolute
																			// value
						distanceY = Math.abs(pointsArray[i].y1 - touchY); // Absolute
																			// value
						if (distanceX <= 10 && distanceY <= 15) {
							// Adjust global selection
							MainFragment2.selectedId = pk_point;
							/*
							 * Find the index just before the touched point
							 */
							MainFragment2.tungCurrentIndex = -1;
							// The index is set to one before the touched id so that traverse DOWN
							// lands on it. With tungIds [5,9,14] and id 9, the index becomes 0 and
							// DOWN moves it to 1. An id not in the list leaves the last index, and
							// DOWN then does nothing.
							for (int pointer : MainFragment2.tungIds) {
								if (pointer == pk_point) {
									break;
								}
								MainFragment2.tungCurrentIndex++;
							}

							traverse(NAVIGATION_DOWN);

						}
					}

				} catch (Exception misted) {
					Log.e("PD:onTouch()", misted.getLocalizedMessage() == null ? "ACTION_UP Issue!" : misted.getLocalizedMessage());
				}
			}
			break;
		case MotionEvent.ACTION_MOVE: //NOSONAR
			if (touchMode == DRAG) {
				// A drag translates from the saved matrix by the distance moved since the press.
				drawMatrix.set(savedMatrix);
				drawMatrix.postTranslate(eventWrapper.getX() - dragStart.x, eventWrapper.getY() //NOSONAR
						- dragStart.y);
			} else if (touchMode == ZOOM) {
				float newDist = spacing(eventWrapper);
				Log.d("TD:onTouch()", "newDist=" + newDist);
				if (newDist > 10f) {
					drawMatrix.set(savedMatrix);
					// The scale is the new spacing over the starting spacing; going from 100 to
					// 150 pixels scales by 1.5 around zoomMidpoint.
					float scale = newDist / zoomStartDist;
					drawMatrix.postScale(scale, scale, zoomMidpoint.x, zoomMidpoint.y);
				}
			}
			break;
        default:
            break;
		}

		view.setImageMatrix(drawMatrix);
		return trueFlag;
	}

	@SuppressLint("InlinedApi")
	private void dumpEvent(MotionEventWrapper eventWrapper) {
		// Logs the action name, indexed by action code. For pointer actions it also logs the
		// pointer index shifted out of the action, then each pointer's id and rounded position.
		final String names[] = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP",
				"7?", "8?", "9?" };

		StringBuilder sb = new StringBuilder();
		int action = eventWrapper.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_").append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
			sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append(')');
		}
		sb.append('[');
		for (int i = 0; i < eventWrapper.getPointerCount(); i++) {
			sb.append('#').append(i);
			sb.append("(pid ").append(eventWrapper.getPointerId(i));
			sb.append(")=").append((int) eventWrapper.getX(i)); //NOSONAR
			sb.append(',').append((int) eventWrapper.getY(i)); //NOSONAR
			if (i + 1 < eventWrapper.getPointerCount())
				sb.append(';');
		}
		sb.append(']');
		Log.d("TD:dumpEvent()", sb.toString());
	}

	/**
	 * Determine the space between the first two fingers
	 */
	private float spacing(MotionEventWrapper eventWrapper) {
		// Fingers at (0,0) and (30,40) are 50 pixels apart.
		float x = eventWrapper.getX(0) - eventWrapper.getX(1); //NOSONAR
		float y = eventWrapper.getY(0) - eventWrapper.getY(1); //NOSONAR
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void midpoint(PointF point, MotionEventWrapper eventWrapper) {
		// Fingers at (0,0) and (30,40) have the midpoint (15,20).
		float x = eventWrapper.getX(0) + eventWrapper.getX(1); //NOSONAR
		float y = eventWrapper.getY(0) + eventWrapper.getY(1); //NOSONAR
		point.set(x / 2, y / 2);
	}

	private void setupTouchListeners() {
		/*
		 * Swipe Handling
		 */
		gestureDetector = new GestureDetector(getActivity(),
				new SwipeListener(this));
		titleTouchListener = new DetailGestureTouchListener(this);
		labelView.setOnClickListener(this);
		labelView.setOnTouchListener(titleTouchListener);
	}
	
	private void initAudio() {
		// Any earlier player is released and audioReady cleared. A new player with completion and
		// error listeners is made only when materia data exists; otherwise mediaPlayer stays null.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			audioReady = falseFlag;
		}
		if(MainFragment2.hasMateriaData) {
			mediaPlayer = new MediaPlayer();
			audioManager = (AudioManager) getActivity().getSystemService(
					Context.AUDIO_SERVICE);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
			audioPath = getString(R.string.tung_audio_path_name);

		} else {
			mediaPlayer = null;
		}
	}

	/**
	 * Player callbacks, created once per fragment and attached to each new player by initAudio.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener2(this);

	private MediaPlayer.OnErrorListener errorListener = new PlaybackErrorListener2(this);

    protected void toggleAllPoints() {
		// The flipped setting is saved to the database, and both flags that depend on it are
		// reloaded before the refresh.
		tungData.setAllPointsOn(!tungData.allPointsOn(), database);
		showTags = hasAltImage = tungData.allPointsOn();
		refreshViews(falseFlag);
	}
	
	private void resetNavigationFlag() {
        // pendingRefresh makes the next onResume drop the first navigationStack entry. This page's
        // selection arguments are popped.
        MainFragment2.pendingRefresh = trueFlag;
		SelectionStackHelper.popSelectionArguments(TUNG_DETAIL_ID);
	}
	
	public void showSearchDialog() {
		sInstance = this;

		// Create and show the dialog.
		SearchDialogFragment7 dialog = SearchDialogFragment7.newInstance("Search",
				"Enter search phrase then click on Search.");

		FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Added with commitAllowingStateLoss, so the dialog is still added after the state has
		// been saved.
		ft.add(dialog, "dialog").commitAllowingStateLoss();
	}

	public void search(String searchText) {
		// isSearching blocks a second search while one is running. Sanitized, valid text goes to
		// SearchTask10. Invalid text shows a dialog and clears isSearching. Empty text shows a
		// category notice instead.
		if (searchText.length() > 0) {
			if (MainFragment2.isSearching == falseFlag) {
				MainFragment2.isSearching = trueFlag;
				MainFragment2.searchText = AppUtils.sanitizeSearchText(searchText);
				if (AppUtils.isValidSearchText(MainFragment2.searchText) == trueFlag) {
					// Perform search in background...
					new SearchTask10(this, this)
							.execute(MainFragment2.searchText);
				} else {
					/*
					 * create our AlertDialog
					 */

					AlertDialog alertDialog = new AlertDialog.Builder(
							getActivity()).create();

					alertDialog.setTitle("Attention:");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getActivity().getString(
                            R.string.search_invalid_string));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new NoOpDialogListenerSix(this));
					alertDialog.show();
					MainFragment2.isSearching = falseFlag;

				}
			}
		} else {
			// Alert user...
			AlertDialog alertDialog = new AlertDialog.Builder(
					getActivity()).create();

			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage(getActivity().getString(
                    R.string.search_category));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new NoOpDialogListenerSeven(this));
			alertDialog.show();
		}

	}

	/*
	 * Count the points drawn on the same image, inside or outside the
	 * current group depending on the all points setting.
	 */
	private int countPoints(String image, String group) {
		// hasAltImage true counts rows on this image whose group_number contains the group. False
		// counts the rows outside that group.
		String query = TungData.imagePointsQuery()
				+ " image='" + image + "' ";
		if(hasAltImage) {
			query += " AND group_number LIKE '%" + group + "%'";
		} else {
			query += " AND group_number NOT LIKE '%" + group + "%'";
		}

		if (AppUtils.debugLogging) {
			Log.d("TD:loadSysSupplData-2()", query);
		}
        SQLiteCursor c = (SQLiteCursor) database.rawQuery(query, null);

		int pointCount = c.getCount();
		c.close();
		return pointCount;
	}

	public void onConfirmCancelled() {
	}

	public void onSearchCancelled() {
	}

	/**
	 * Empty body, so the name fields and the label that register this fragment get no click action
	 * from it.
	 */
	@Override
	public void onClick(View v) {
	}

}
