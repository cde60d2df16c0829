/*
 * Displays and edits one point record: its text fields, an image with the point drawn on it,
 * navigation through MainFragment2.pointsArray, favorites, an optional alternate image and
 * reference audio. onResume opens the database and loadPointData reads the settings. bindData then
 * runs buildPointCoordsAndBind (query and buttons), bindFieldViews (which fields show),
 * loadCursorData (main row and drawn image) and loadUserData (user overrides), in that order. The
 * database and pointData must exist before any bind, and bindFieldViews must assign the field
 * views before the loaders fill them. State is shared through MainFragment2's statics, chiefly
 * selectionClause, currentPointId and pointsIndex, and through the selection clause saved in the
 * "primarykeys" preferences.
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
import android.view.Display;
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
import com.drasalin.tcmaid.database.PointCategoryDao;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PointRecord;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.draw.MotionEventWrapper;
import com.drasalin.tcmaid.draw.PointDraw;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.search2.LinearPointsFragment;
import com.drasalin.tcmaid.search3.PointsListFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Acts as its own click, long-click and touch listener. Long clicks on fields record their text
 * for Copy. Touches on the point image drive panning and pinch zoom, and when tags are toggled a
 * tap on another drawn point jumps to that point.
 */
public class PointDetailFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
	Fragment parentFragment = null;
	// screen databound controls
    EditText locationEdit;
    EditText pinyinEdit;
    EditText englishNameEdit;
    EditText attributesEdit;
    EditText indicationsEdit;
    EditText functionsEdit;
    EditText needlingMethodEdit;
    EditText contraindicationsEdit;
    EditText localAppEdit;
    EditText miscEdit;
    EditText needlingComboEdit;
    EditText notesEdit;    
    // internal processing controls
	boolean flagOn = true, flagOff = !flagOn, editMode = flagOff, isDirty = flagOff, listMode = flagOff, showAllPoints = flagOff;
	/**
	 * flagOn and flagOff are used as true and false throughout the class. hasTags follows the
	 * show-point-images setting and gates the image plus the tag and alternate-image buttons.
	 * tagsToggled switches the drawing between the current point alone and every point sharing its
	 * image.
	 */
	boolean hasTags = flagOff, isViewing = flagOn, tagsToggled = flagOff, hasAltImage = flagOff, compactView = flagOn;
	/**
	 * showMeridianLines is passed to PointDraw. meridianOverlay adds the current point's meridian
	 * trajectory, and meridiansOn adds the other points' trajectories and marks unlinked ones,
	 * both inside buildPointCoords. skipSave makes the next openPointsList call return at once and
	 * clears itself.
	 */
	boolean showNumbers = flagOn, showMeridianLines = flagOn, skipSave = flagOff, meridianOverlay = flagOff, meridiansOn = flagOff;
	/**
	 * favoritesEnabled decides whether the favorite button toggles membership or jumps home.
	 * hideEndButtons keeps rewind and forward hidden and also makes setButtonState change nothing
	 * for all four navigation buttons.
	 */
	boolean favoritesEnabled = flagOff, hideEndButtons = flagOff;
	/**
	 * showExtraA and showExtraB choose which cursor column becomes the subtitle under the title in
	 * loadCursorData, with A winning when both are set. showAdditionalNotes adds an extra line to
	 * the pinyin text and is passed to PointQueries.getPointName.
	 */
	private boolean showExtraA, showExtraB, showAdditionalNotes = flagOn;
	// list navigation offsets
	int lastNav;
	/**
	 * lastNav moves by two on first and last, and lastNav2 by two on back and forward, but only
	 * while listMode is set. Otherwise navigate works on MainFragment2.pointsIndex.
	 */
	int lastNav2;
	// visual elements
    View rootView;
    /**
     * Holds the point's title, which savePoint cuts at its first " - " to get the common_name
     * column, and which receives the title gestures wired in setupGestures.
     */
    TextView titleView;
    /**
     * Every buildPointCoordsAndBind looks these up again and gives each a fresh listener built
     * with this fragment. The four navigation buttons are enabled and shown through
     * setButtonState.
     */
    ImageButton favoriteButton, altImageButton, tagButton, rewindButton, forwardButton, arrowUpButton, arrowDownButton;
    // internal processing arrays 
    String[] distinctValues;
    /**
     * Field ids parsed from the comma-separated points-selection setting, so "3,5,12" gives
     * {3,5,12}. AppUtils.getFieldType uses them when detailCount is shrunk to their count.
     */
    private int[] favoriteIds;
    /**
     * Geometry of the points to draw, rebuilt by each loadCursorData. Element zero is the current
     * point when a single point is drawn, and onTouch hit-tests taps against every element's x1
     * and y1.
     */
    private PointRecord[] pointCoords;
    // scroll controls and image
    ScrollView detailScroll;
    /**
     * Reset to GONE on every bindFieldViews and set to VISIBLE there only when the image field
     * type (0) is among the shown fields. Images loaded later apply this value, and it is saved
     * with the instance state.
     */
    private int imageVisibility = View.GONE;
	ImageView pointImage;
	/**
	 * Minimum height of the last scaled drawable. onTouch divides it by 280 to map touch
	 * coordinates into image units.
	 */
	private int imageHeight;	
	// image transform support
	Matrix imageMatrix = new Matrix();
	/**
	 * imageMatrix is the transform shown on the image. savedMatrix is its copy taken at first
	 * finger down or at pinch start, so each move rebuilds the transform from that snapshot
	 * instead of compounding per-event deltas.
	 */
	Matrix savedMatrix = new Matrix();
	// states
	int touchMode = NONE;
    /**
     * Values of touchMode: DRAG after the first finger goes down, ZOOM once a second finger lands
     * more than 10 pixels away, and NONE after any finger lifts.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    // zoom items
    PointF dragStart = new PointF();
    /**
     * dragStart is where the first finger went down. zoomCenter is the two-finger midpoint at
     * pinch start and stays the scaling pivot. oldDist is the finger distance then, and it is the
     * divisor for the zoom scale.
     */
    PointF zoomCenter = new PointF();
    float oldDist = 1f;
	// gesture support
	GestureDetector gestureDetector;
	View.OnTouchListener titleTouchListener;
	/**
	 * Set by openDatabase from DatabaseManager. closeDatabase asks the manager to close and nulls
	 * this field only when closing throws a non-SQL exception, so queries rely on openDatabase
	 * having run after the last close.
	 */
	private SQLiteDatabase database;
	/**
	 * Static, so it outlives the instance. It is set to this fragment just before the delete
	 * confirmation or the search dialog is shown.
	 */
	static PointDetailFragment pendingFragment;
	/**
	 * Settings object bound to the open database. openDatabase replaces it each time, and
	 * loadPointData reopens the database when it is still null.
	 */
	AppSettings pointData;
	boolean dataLoaded = flagOff;
	/**
	 * Id of the field whose context menu opened last. Paste writes the clipboard text into that
	 * field.
	 */
	private int clickedViewId;
	/**
	 * Whole text of the last long-pressed EditText, which the Copy item places on the clipboard.
	 * It starts empty.
	 */
	private String copiedText = "";
	private boolean showAsterisk = flagOff;
	/**
	 * True while the nopicture resource is shown instead of a decoded bitmap, so the next image
	 * load or onDestroy clears the background rather than releasing a bitmap.
	 */
	private boolean usingPlaceholderImage = false;
	/////
	private MediaPlayer mediaPlayer = null;
	/**
	 * True once playAudio has started a clip, until stopAudio or setupAudio resets it.
	 * togglePlayback uses it to tell a paused clip, which it resumes, from one never started.
	 */
	private boolean isAudioPlaying = flagOff;
	private AudioManager audioManager;    
	/**
	 * Base path read from resources in setupAudio and passed to AppUtils.resolveAudioPath.
	 */
	private String audioPath = null;
    /**
     * Key of the point's reference audio: column 3 of the detail row, replaced by setCodeLabel for
     * the codes it lists.
     */
    private String pointAudioKey = null;
    /**
     * Point label from column 0x2D of the detail row or column 0x0C of the user row. deletePoint
     * removes it from the point categories.
     */
    private String pointLabel = null;
    /**
     * Point code from column 0x2C. setCodeLabel matches it to pick the audio key.
     */
    private String pointCode = null;	
	/////
	private int linkCount = 0;
	// derived or retrieved data items
	String pointName, altImagePath, meridianName, pointSubtitle;
	/**
	 * Value savePoint writes to the name column. It is filled from the detail row and the user
	 * row, and replaced by the pinyin text for points with ids above 1000.
	 */
	private String commonName = null;
	/**
	 * Chooses LinearPointsFragment over PointsListFragment when openPointsList replaces the
	 * screen.
	 */
	private boolean useLinearList;
	/**
	 * pointId comes from the detail row, or from currentPointId for user points above 1000.
	 * pointNum goes into savePoint's pointnum column. detailCount is how many field slots
	 * bindFieldViews walks.
	 */
	private int pointId, pointNum, detailCount;
	/**
	 * needsMenuRefresh selects the menu without Edit and disables Edit when only part of the
	 * fields are shown. isExiting stops a second Up press from finishing the activity again.
	 */
	private boolean needsMenuRefresh = false, isExiting = false;
	/**
	 * Registers for EventBus events here and unregisters in onDestroy. The isRegistered check
	 * keeps a repeated onCreate on the same instance from registering twice.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);		
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}		
    }
	@Subscribe  
    public void onEvent(NamedCount count) {
		// Only a count of zero triggers the refresh. The menu is rebuilt, and bindData(true)
		// reruns the points query and button setup as well as the field binding. needsMenuRefresh
		// copies the partial-fields flag, so afterwards the Edit-less menu shows exactly when
		// fields are partial.
		if (count.getCount() == 0) {
			needsMenuRefresh = MainFragment2.fieldsPartial;
			getActivity().invalidateOptionsMenu();
			bindData(true);
		}
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The selection clause stored in the "primarykeys" preferences, or an empty string when
		// none is stored, is copied into the shared static before the view exists. onResume reads
		// it again.
		MainFragment2.selectionClause = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("sipt8", "");
		if (AppUtils.debugLog) {Log.d("MyDebug", String.format(Locale.getDefault(), "oc___ - %s", MainFragment2.selectionClause));}
		// adjust screen orientation
    	if (MainFragment2.lockOrientation) {
    		// With orientation locked, only the mode values 0x01 and 0x09 from
    		// AppUtils.getOrientationMode request portrait and reverse portrait. Any other value
    		// leaves the requested orientation as it was.
    		int activeMode = AppUtils.getOrientationMode(getActivity(), 0x01);
    		switch (activeMode) {
    			case 0x01: {getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;}
    			case 0x09: {getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;}
    		}
    	}
    	// setup screen controls
		rootView = inflater.inflate(R.layout.points_detailed_edit, container, false);
		// Only the title and scroll view are found here. Buttons, fields and the image are looked
		// up during bindData, which runs from onResume.
		titleView = (TextView) rootView.findViewById(R.id.tce_label);  
		detailScroll = (ScrollView) rootView.findViewById(R.id.svDetail);
		// setup editing control
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return rootView;
    }    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int orientation = newConfig.orientation;
		}
	}
	/**
	 * The path comes from resolveAudioPath. A failed load is printed, and isAudioPlaying is set
	 * only once playback has started.
	 */
	private void playAudio(String key, String extraKey, int adjuster) {
		Log.i("Playing: ", key);
    	String lookup = AppUtils.resolveAudioPath(getActivity(), key, extraKey, adjuster, audioPath, 0x02);    	
		// stop then reset return the player to its idle state, the state in which MediaPlayer
		// accepts setDataSource. prepare is synchronous, so start follows only once the file is
		// ready.
		mediaPlayer.stop();
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(lookup);
			mediaPlayer.prepare();
			mediaPlayer.start();
			isAudioPlaying = flagOn;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stops and resets the player and clears isAudioPlaying, so the next togglePlayback starts the
	 * current point's clip afresh instead of resuming. The menu is rebuilt to reflect the change.
	 */
	final void stopAudio() {
		// halt audio and reset player 
		mediaPlayer.stop();
		mediaPlayer.reset();
		isAudioPlaying = flagOff;
		getActivity().invalidateOptionsMenu();
	}
	/**
	 * Reads the display settings into fields and computes detailCount and favoriteIds. It needs
	 * pointData, and when pointData is still null it reopens the database, which creates a new
	 * settings object.
	 */
	private void loadPointData() {
        if (pointData == null) {
			closeDatabase();
        	openDatabase();
	    }
		useLinearList = pointData.useLinearList();
		hasTags = pointData.showPointImages();
		showMeridianLines = pointData.showMeridianLinesEnabled();
		showAllPoints = pointData.isAllPointsOn();
		meridianOverlay = pointData.isMeridianOn();
		meridiansOn = pointData.areMeridiansOn();
		hideEndButtons = pointData.hideEndButtonsEnabled();
		showAsterisk = pointData.showAsteriskEnabled();
		// styles
		showAdditionalNotes = pointData.isHighlightMatches();
		// Font size 1 turns both subtitle flags on, and size 0 sets compactView. Any other size
		// leaves both flags off before the hitEnd override below.
		showExtraA = (pointData.getFontSize() == 1) ? flagOn : flagOff;
		showExtraB = (pointData.getFontSize() == 1) ? flagOn : flagOff;
		compactView = ((pointData.getFontSize() == 0x00)) ? flagOn : flagOff;
		// A hitEnd of -1 keeps the font-size result. Values 0, 1, 3 and 4 force the A subtitle
		// only, and 5 forces the B subtitle only. Value 2 and any other value also keep the
		// font-size result. For example, font size 1 with hitEnd 5 ends with showExtraA false and
		// showExtraB true.
		if (MainFragment2.hitEnd != -1) {
			switch(MainFragment2.hitEnd) {
				case 0x00: {
					showExtraA = flagOn;
					showExtraB = flagOff; 
					break;
				}
				case 0x01: {
					showExtraA = flagOn;
					showExtraB = flagOff;  
					break;
				}
				case 0x03: {
					showExtraA = flagOn;
					showExtraB = flagOff; 
					break;
				}
				case 0x04: {
					showExtraA = flagOn;
					showExtraB = flagOff; 
					break;
				}
				case 0x05: {
					showExtraA = flagOff;
					showExtraB = flagOn; 
					break;
				}
			}
		}
		// fields 
        detailCount = PointQueries.getPointsArray().length;
        // The length check matters: splitting an empty string yields one empty token, which
        // Integer.valueOf cannot parse. A non-numeric token in a non-empty selection throws
        // NumberFormatException out of this method.
        String[] tokens = new String[0];
        if (pointData.getPointsSelection().length() > 0) {
            tokens = pointData.getPointsSelection().split(",");
        }
        favoriteIds = new int[tokens.length];
        int index = 0;
        for (String favoriteId : tokens) {
            favoriteIds[index++] = Integer.valueOf(favoriteId);
        }
        // With partial fields and no active selection, only the chosen fields are walked. For
        // example, a selection "3,5,12" against 13 fields gives detailCount 3 and sets
        // needsMenuRefresh, which hides Edit.
        if (MainFragment2.fieldsPartial && (MainFragment2.selectionCount == 0x00)) {
        	// temporarily resize the list of selected active fields
        	detailCount = favoriteIds.length;
        	if (detailCount != PointQueries.getPointsArray().length) {needsMenuRefresh = flagOn;}
        }
	}
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		// The menu is cleared first because invalidateOptionsMenu calls this again after every
		// state change, and items added with menu.add would otherwise pile up. Item ids 0x02 to
		// 0x07 are plain integers matched in onOptionsItemSelected.
		menu.clear();
		super.onCreateOptionsMenu(menu, menuInflater);
	 	if (editMode) {
	 		// configure for editing
	 		menuInflater.inflate(R.menu.save_menu, menu);
	 	} else {
	 		// configure for viewing
	 		menuInflater.inflate( ((MainFragment2.fieldsPartial) && (needsMenuRefresh)) ? R.menu.edit_play_menu_sans_edit : R.menu.edit_play_menu, menu);
	 		// Without the pronunciation purchase, the play item is hidden in both branches below.
	 		// With it, the play item shows only for points with ids up to 1000.
	 		if (MainFragment2.pointsPronPurchased == flagOff) {
	 			menu.findItem(R.id.menu_play).setEnabled(flagOff);
	 			menu.findItem(R.id.menu_play).setVisible(flagOff);
	 		}
	 		// Ids above 1000 take this branch, which offers Delete. savePoint stores the default
	 		// point at an id offset by 1000, and loadUserData treats ids above 1000 as user
	 		// points.
	 		if (MainFragment2.currentPointId > 1000) {
	 			if (hasTags) {
	 				String prompt = (!hasAltImage) ? "Add Image" : "Remove Image"; 
	 				// The id encodes the current state: 0x04 when an alternate image exists and
	 				// 0x02 when not. Both reach pickAltImage, which decides by hasAltImage itself.
	 				menu.add(Menu.NONE, (hasAltImage ? 0x04 : 0x02), Menu.NONE,  prompt).setIcon(android.R.drawable.ic_menu_delete);
	 			} else {
	 				menu.removeItem(0x00);
	 			}
	 			menu.add(Menu.NONE, 0x03, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_delete);
	 			if (MainFragment2.pointsPronPurchased) {
	 				menu.findItem(R.id.menu_play).setEnabled(flagOff);
	 				menu.findItem(R.id.menu_play).setVisible(flagOff);
	 			}
	 		} else {
	 			if (hasTags) {
	 				String prompt = (!hasAltImage) ? "Change Image" : "Remove Image"; 
	 				menu.add(Menu.NONE, (hasAltImage ? 0x04 : 0x02), Menu.NONE, prompt).setIcon(android.R.drawable.ic_menu_camera);
	 			} else {
	 				menu.removeItem(0x00);
	 			}
	 			if (MainFragment2.pointsPronPurchased) {
	 				menu.findItem(R.id.menu_play).setEnabled(flagOn);
	 				menu.findItem(R.id.menu_play).setVisible(flagOn);
	 			}
	 			// The three overlay toggles are offered only while no alternate image replaces the
	 			// drawn image. Each title reads the stored setting, so it shows the current state.
	 			if (hasAltImage == flagOff) {
	 				String prompt = (pointData.isMeridianOn() == flagOff) ? "Meridian" + " is Off" : "Meridian" + " is On";
	 				menu.add(Menu.NONE, 0x05, Menu.NONE, prompt).setIcon(R.drawable.local_meridian);
	 				prompt = (pointData.isAllPointsOn() == flagOff) ? "All Points" + " is Off" : "All Points" + " is On";
	 				menu.add(Menu.NONE, 0x06, Menu.NONE, prompt).setIcon(R.drawable.all_points);
	 				prompt = (pointData.areMeridiansOn() == flagOff) ? "Merdian" + "s is Off" : "Merdian" + "s is On";
	 				menu.add(Menu.NONE, 0x07, Menu.NONE, prompt).setIcon(R.drawable.all_meridians);
	 			}
	 		}
	 	}
	}	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Scans for the item titled Edit, ignoring case, and stops at the first match. The item is
		// disabled only when partial fields are active and needsMenuRefresh is set; fieldsPartial
		// true with needsMenuRefresh false leaves it enabled.
		for (int index = 0; index < menu.size(); index++) {
			MenuItem menuItem = menu.getItem(index);
			if (menuItem.getTitle().toString().equalsIgnoreCase("Edit") == flagOn) {
				menuItem.setEnabled(!MainFragment2.fieldsPartial || !needsMenuRefresh);
				break;
			}
		}
	}		 		
	@Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        String prompt;
        switch (menuItem.getItemId()) {
       		// Both image ids lead to the same call, and pickAltImage adds or removes depending on
       		// hasAltImage.
       		case 0x02:
       		case 0x04: {
       			// add or remove image item
   				pickAltImage();
       			return true;
       		}
       		case 0x03: {
       			// delete item
       			confirmDelete();
       			return true;
       		}
       		// Each toggle flips the stored setting and rebinds first, so the title read afterwards
       		// reflects the new state.
       		case 0x05: {
       			// toggle meridian overlay
       			toggleMeridian();
       			prompt = (pointData.isMeridianOn() == flagOff) ? "Meridian" + " is Off" : "Meridian" + " is On";
       			menuItem.setTitle(prompt);
       			return true;
       		}
       		case 0x06: {
       			// toggle all points display
       			toggleAllPoints();
       			prompt = (pointData.isAllPointsOn() == flagOff) ? "All Points" + " is Off" : "All Points" + " is On";
       			menuItem.setTitle(prompt);
       			return true;
       		}
       		case 0x07: {
       			// toggle local meridian points display
       			toggleMeridians();
       			prompt = (pointData.areMeridiansOn() == flagOff) ? "Meridian" + "s is Off" : "Meridian" + "s is On";
       			menuItem.setTitle(prompt);
       			return true;
       		}
            case R.id.jump_home: {
    			jumpHome();
            	return true;
            }
	        // Edit and Save both call applyEditMode, which chooses between entering edit mode and
	        // saving from editMode.
	        case R.id.menu_edit: {
				// edit or save
				applyEditMode();
            	return true;
	        }
	        case R.id.menu_save: {
				// edit or save
				applyEditMode();
            	return true;
	        }
            case R.id.menu_play: {
				// toggle reference audio playback
            	togglePlayback();
            	return true;
            }
	        case R.id.search: {
	        	// search dialog
	        	showSearchDialog();
	        	return true;
	        }
	        case android.R.id.home: {
	        	// isExiting makes the Up action run once. The keyboard is hidden, the previous
	        	// screen is marked for refresh, the selection arguments are popped, and the
	        	// activity finishes without saving edits.
	        	if (isExiting == flagOff) {
	        		// exit without saving
	        		isExiting = flagOn;
	        		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	        		imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0x00);
	        		markRefreshNeeded();
	        		getActivity().finish();
				}
				return true;
	        }
            default: {
	            return super.onOptionsItemSelected(menuItem);
			}
		}
	}
	/**
	 * Needs storage permission. The player is created lazily and stays null without the
	 * pronunciation purchase, in which case nothing plays. A playing clip is paused; a paused clip
	 * (isAudioPlaying true but not playing) resumes; otherwise the current point's audio key plays
	 * if it is non-empty. The menu is rebuilt after each change.
	 */
	private void togglePlayback() {
		if (MainFragment2.checkStoragePermission(getActivity())) {
			if (mediaPlayer == null) {setupAudio();}
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying() == flagOn) {
					// pause the currently playing title
					mediaPlayer.pause();
					getActivity().invalidateOptionsMenu();
				} else {
					if (isAudioPlaying == flagOn) {
						// restart the previously playing title
						mediaPlayer.start();
						getActivity().invalidateOptionsMenu();
					} else {
						if ((pointAudioKey != null) && (pointAudioKey.length() > 0x00)) {
							// play the current point's reference audio
							playAudio(pointAudioKey, null, 0x00);
							getActivity().invalidateOptionsMenu();
						}
					}
				}
			}
		} else {	// permission was denied
			// Shown when permission is refused. It cannot be dismissed by touching outside or
			// pressing back, only by its OK button.
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(flagOff);
			alertDialog.setMessage(getActivity().getString(R.string.permission_was_denied));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new IgnoreClickListener(this));
			alertDialog.show();
		}
	}
	/**
	 * popBackStack with a null name and POP_BACK_STACK_INCLUSIVE pops every back-stack entry,
	 * returning to the state before any back-stack transaction.
	 */
	private void jumpHome() {
		FragmentManager fragmentManager = getFragmentManager();
		// clear everything to the back stack
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
    // set up long press context menus
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.clear();
        menu.setHeaderTitle("Field Data:");
        menu.add(Menu.NONE, 0x02, Menu.NONE, "Copy");
        // The clicked view id is kept for Paste. Copy is always offered, while Paste is added
        // through ClipboardHelper only in edit mode.
        clickedViewId = view.getId();
        if (editMode) {
        	ClipboardHelper clipHelper = new ClipboardHelper();
        	clipHelper.addPasteMenuItem(menu, 0x03, "clipboard", getActivity());
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
    	String clipBoardText = null;
    	// Copy places copiedText, captured by onLongClick, on the clipboard. Paste is honoured
    	// only in edit mode, and it replaces the whole text of the field recorded in
    	// onCreateContextMenu with the clipboard text.
    	if (menuItem.getTitle() == "Copy") {
    		ClipboardHelper clipHelper = new ClipboardHelper();
    		clipHelper.copyToClipboard(menuItem, copiedText, "clipboard", getActivity());
    		Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
    	} else if ((menuItem.getTitle() == "Paste") && (editMode)) {
    		ClipboardHelper clipHelper = new ClipboardHelper();
    		clipBoardText = clipHelper.getClipboardText(menuItem, clickedViewId, "clipboard", getActivity());
    		EditText editControl = (EditText) rootView.findViewById(clickedViewId); 
			editControl.setText(clipBoardText);    		
    	}
    	return super.onContextItemSelected(menuItem);
    }
	@Override
	public boolean onLongClick(View v) {
		if (v instanceof EditText) {
			// grab text selection
			copiedText = ((EditText) v).getText().toString();
		}		
		// Returning false leaves the long click unconsumed, so Android goes on to open the context
		// menu registered for the field.
		return flagOff;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Teardown releases the media player, clears the shared selection clause, closes the
		// database and frees the image view tree. Image cleanup failures are logged so destruction
		// continues.
		if (EventBus.getDefault().isRegistered(this)) {EventBus.getDefault().unregister(this);}
		if (mediaPlayer != null) {
			// close and release resources
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
	    }
		MainFragment2.selectionClause = null;
		closeDatabase();		
		try {
			// A placeholder image lives in the background resource, so it is cleared separately
			// before the view tree is released.
			if (usingPlaceholderImage) {
				pointImage.setBackgroundResource(0);
			}
			// free the old bitmap
			AppUtils.releaseView(rootView.findViewById(R.id.pdeRV));
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		System.gc();
	}
	@Override
	public void onStop() {
		super.onStop();
		// notesEdit is assigned only in bindFieldViews, so if no bind has happened the
		// NullPointerException branch logs instead.
		try {
			// close keyboard
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0x00);			
			closeDatabase();
			// persist the selection
			if (MainFragment2.skipPrefsSave == flagOff) {
        		// Unless skipPrefsSave is set, the current selection clause is written back under
        		// the key that onCreateView and onResume read, so the point is restored on return.
        		SharedPreferences settings = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE); 
           		SharedPreferences.Editor editor = settings.edit();
           		editor.putString("sipt8", MainFragment2.selectionClause);
           		editor.apply();
			}
		} catch (NullPointerException NPEx) {
			Log.e("onStop()", NPEx.getLocalizedMessage());
		}
	}    
	@Override
	public void onPause() {
		super.onPause();
		FragmentBaseClass.startSplashTimer();
		closeDatabase();
		// Leaving the screen turns edit mode off in both this fragment and the shared flag without
		// calling savePoint, so unsaved edits are not written.
		MainFragment2.globalEditMode = editMode = flagOff;
	}
	@Override
	public void onResume() {
		super.onResume();
		if (FragmentBaseClass.timerActive) {
			Log.d("ForeBackCheck", "Returned from background");
		}
		FragmentBaseClass.cancelSplashTimer();
		// pendingRefresh, set by markRefreshNeeded, is consumed once: the flag clears and the
		// first navigation-stack entry is removed if the stack is not empty.
		if (MainFragment2.pendingRefresh) {
			// mark state refresh
			MainFragment2.pendingRefresh = flagOff;
			// remove top from stack
			if (MainFragment2.navigationStack.size() > 0x00) {
				MainFragment2.navigationStack.removeFirst();
			}
		}
		// Order matters from here. The database must be open before loadPointData reads pointData,
		// and the selection clause must be restored before bindData queries with it.
		getActivity().setTitle(MainFragment2.peekPath());
		setHasOptionsMenu(true);
		// open the database
		openDatabase();
		// load the point data
		loadPointData();
		// retrieve the database selection clause
		MainFragment2.selectionClause = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("sipt8", "");		
		MainFragment2.lastRequestCode = 128;
		// Request code 128 is the value this screen uses with SelectionStackHelper throughout,
		// matching the update in navigate and the push in openPointsList.
		SelectionStackHelper.processTopSelectionArguments(128);
		if (AppUtils.debugLog) {
			Log.d("MyDebug", String.format(Locale.getDefault(), "or___ - %s", MainFragment2.selectionClause));
		}
		// rebind controls
		titleView = (TextView) rootView.findViewById(R.id.tce_label);  
		// Rebinding after the re-read lets bindData(true) rerun the points query and rebuild the
		// buttons and fields. Gestures are then wired to titleView and the player is recreated.
		detailScroll = (ScrollView) rootView.findViewById(R.id.svDetail);
		// reset editing control
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    // rebind stored data to screen
		bindData(true);
		// reinitialize anything that was killed before return
	    setupGestures();
	    setupAudio();
		// force to top
	    detailScroll.smoothScrollTo(0x00, 0x00);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// capture current state to persist 
		try {
		    // Field texts come from the EditTexts, which are null before the first bind. Any
		    // exception is logged, so state saving does not interrupt the lifecycle.
		    outState.putBoolean("SIDetailInEditModePoints", editMode);
		    //
		    outState.putInt("SIDetailPointsPointNum", pointNum);
		    outState.putString("SIDetailPointsMeridian", meridianName);
		    outState.putString("SIDetailPointsEnglishName", englishNameEdit.getText().toString());
		    outState.putString("SIDetailPointsPinyin", pinyinEdit.getText().toString());
		    outState.putString("SIDetailPointsLocation", locationEdit.getText().toString());
		    outState.putString("SIDetailPointsIndication", indicationsEdit.getText().toString());
		    outState.putString(" SIDetailPointsFunc", functionsEdit.getText().toString());
		    outState.putString("SIDetailPointsNeedlingMethod", needlingMethodEdit.getText().toString());
		    outState.putString("SIDetailPointsContraIndication", contraindicationsEdit.getText().toString());
		    outState.putString("SIDetailPointsLocalApp", localAppEdit.getText().toString());
		    outState.putString("SIDetailPointsMisc", miscEdit.getText().toString());
		    outState.putString("SIDetailPointsNeedlingCombo", needlingComboEdit.getText().toString());
		    //
		    outState.putString("SIDetailPointsCommonName", titleView.getText().toString());
		    outState.putString("SIDetailPointsCommentary", notesEdit.getText().toString());
		    outState.putString("SIDetailPointsAttributes", attributesEdit.getText().toString());
		    // A null alternate image path is saved as an empty string.
		    outState.putString("SIDetailPointsAltImage", (altImagePath ==  null) ? "" : altImagePath);
		    outState.putInt("SIDetailPointsImageState", imageVisibility);
		    //
		    outState.putInt("sipt0", MainFragment2.pointsIndex);
		    // The current navigation index and id list are saved alongside the field texts.
		    outState.putIntegerArrayList("sipt1", MainFragment2.pointsArray);
		} catch (Exception Ex) {
			Log.e("PD:onSaveInstanceState", Ex.getLocalizedMessage());
		}	    
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
    	super.onActivityResult(requestCode, resultCode, returnedIntent);
    	// Request 1350 with result code 2 passes that result to the activity and finishes it, and
    	// execution continues to the check below.
    	if (requestCode == 1350) {
    		if (resultCode == 2) {
    			getActivity().setResult(2);
    			getActivity().finish();
    		}
    	}
    	// Any result other than RESULT_OK stops here. Past this check, every OK result is handled
    	// as an image pick, with the database reopened first.
    	if (resultCode != Activity.RESULT_OK) {
			return;
		} else {
			// reopen the database before processing the picked image
			openDatabase();
			Uri pickedUri = returnedIntent.getData();
			Log.i("onActivityResult", pickedUri.toString());
			try {
	    		// Non-image URIs get a warning dialog, and nothing is stored.
	    		if (AppUtils.isImageUri(getContext(), pickedUri) == flagOn) {
	    			// The old bitmap is released and the view reference dropped before decoding,
	    			// to free memory. The view is then looked up again from rootView.
	    			AppUtils.releaseView(pointImage);
	    			pointImage.setImageBitmap(null);
           			pointImage = null;
           			System.gc();
           			pointImage = (ImageView) rootView.findViewById(R.id.p_image);
					final Bitmap bmp;
					// try-with-resources closes the input stream before the bitmap is used. A
					// decode that returns null ends the handling after logging.
					try (InputStream in = getActivity().getContentResolver().openInputStream(pickedUri)) {
						bmp = AppUtils.decodeStream(in);
					}
					if (bmp == null) {
				        Log.e("PointsDetail", "Bitmap is null");
				    	return;	    						
					}
				    BitmapDrawable convertedBitmap = AppUtils.createScaledDrawable(getResources(), bmp, pickedUri.toString(), MainFragment2.screenDensity2, getActivity().getWindow());			        
				    // If scaling produced a new bitmap, the decoded one is recycled. When the
				    // drawable wraps the same bitmap it is kept, since recycling it would break
				    // the displayed image.
				    if (convertedBitmap.getBitmap() != bmp) {AppUtils.recycleBitmap(bmp);}
				    imageHeight = convertedBitmap.getMinimumHeight();
					pointImage.setImageDrawable(convertedBitmap);
	    			pointImage.setVisibility(imageVisibility);	    			
            		hasAltImage = flagOn;
       				altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
       				altImageButton.setVisibility(View.VISIBLE);
       				// build the alternate image file path
       				String highDefPath = String.format(Locale.getDefault(), "%s%s/%s_alt.png", Environment.getExternalStorageDirectory(),
       						getString(R.string.image_path), AppUtils.sanitizeFileName(pointName));
	    			// The file path is external storage, then the image_path string, then the
	    			// sanitized point name with "_alt.png". For example, a name sanitized to "LI4"
	    			// gives a file ending in "/LI4_alt.png".
	    			altImagePath = highDefPath;
    				// write the picked image to the alternate image file, then store its path with the point
    				try (FileOutputStream fout = new FileOutputStream(highDefPath)) {
						// PNG is lossless, so compress ignores the quality value 90. savePoint
						// runs only after a successful write, so the stored path names a written
						// file. Write failures are logged.
						convertedBitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fout);
						fout.flush();
						savePoint(highDefPath);
					} catch (Exception Ex) {Log.e("PD:onActivityResult", "Failed to write alternate image: " + Ex.getLocalizedMessage());}
	    		} else {
       				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
       				alertDialog.setTitle("Warning:");
       				alertDialog.setCanceledOnTouchOutside(false);
       				alertDialog.setCancelable(flagOff);
       				alertDialog.setMessage(getString(R.string.wrong_mime_type_not_image));
       				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new KeepOpenClickListener(this));
       				alertDialog.show();
	    		}
			} catch (IOException fnfe) {Log.e("PD:onActivityResult", "Failed to process alternate image: " + fnfe.getLocalizedMessage());}
		}	    	
    }
	// switch to control editing states 
	protected void applyEditMode() {
		// Entering edit mode configures input types and hides navigation. Leaving it saves first
		// and switches back only when savePoint succeeds, so a validation failure keeps the user
		// in edit mode with the message shown.
		if (editMode == flagOff) {
			int singleLineFlags = InputType.TYPE_CLASS_TEXT;
			int multiLineFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
	        // adjust input type just before entering edit mode
	        if (pointData.isAutoCapitalizeEnabled() == flagOn) {
	        	// Auto-capitalize adds sentence capitalization to both flag sets, and auto-correct
	        	// then adds the correction flag. With both off, single-line becomes
	        	// TYPE_CLASS_TEXT plus NO_SUGGESTIONS plus the visible-password variation, a
	        	// common way to stop keyboards from suggesting words.
	        	singleLineFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
	        	multiLineFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
	        }
	        if (pointData.isAutoCorrectEnabled() == flagOn) {
	        	singleLineFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
	        	multiLineFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
	        } else if (pointData.isAutoCapitalizeEnabled() == flagOff) {
	        	singleLineFlags |= (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	        	multiLineFlags |= (InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
	        }
            // swap edit mode
			MainFragment2.globalEditMode = editMode = !editMode;
            // edit mode!
			isViewing = flagOff;
            // hide 
            favoriteButton.setVisibility(View.INVISIBLE);
            // All seven buttons are hidden, so navigation, favorites and image actions cannot run
            // while fields are being edited.
            tagButton.setVisibility(View.INVISIBLE);
            altImageButton.setVisibility(View.INVISIBLE);
            rewindButton.setVisibility(View.INVISIBLE);
            arrowUpButton.setVisibility(View.INVISIBLE);
            arrowDownButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
            // bindData(false) reruns bindFieldViews with editMode now true, which makes the fields
            // focusable before their editing input types and layout are applied.
            bindData(false);
            // Each field gets the edit layout and the flag set built above: single-line for the
            // English name, multi-line for the rest.
            TextHelper.configureFilterField(locationEdit, multiLineFlags, R.layout.corners_detailed_add_edit);
            if (MainFragment2.currentPointId > 1000) {
            	TextHelper.configureFilterField(englishNameEdit, singleLineFlags, R.layout.corners_detailed_add_edit);
            }
            TextHelper.configureFilterField(englishNameEdit, singleLineFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(attributesEdit, multiLineFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(indicationsEdit, multiLineFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(functionsEdit, multiLineFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(needlingMethodEdit, multiLineFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(contraindicationsEdit, multiLineFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(localAppEdit, multiLineFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(miscEdit, multiLineFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(needlingComboEdit, multiLineFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(notesEdit, multiLineFlags, R.layout.corners_detailed_add_edit);
            // The notes field shows a Done action on the keyboard.
            notesEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);            
            getActivity().invalidateOptionsMenu();
		} else {
			// savePoint receives the current alternate image path, so saving edits keeps or clears
			// the alt_image column according to hasAltImage.
			boolean valid = savePoint(altImagePath);
			if (valid == flagOn) {
		        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0x00);
            	MainFragment2.globalEditMode = editMode = flagOff;
            	isViewing = flagOn;
            	// back to viewing, restore the buttons
            	favoriteButton.setVisibility(View.VISIBLE);
            	// The tag button returns only for points up to id 1000, and both image buttons
            	// return only when images are enabled.
            	if (hasTags) {
            		tagButton.setVisibility((MainFragment2.currentPointId <= 1000) ? View.VISIBLE : View.INVISIBLE);
            		altImageButton.setVisibility(View.VISIBLE);
            	}
               	// Navigation buttons reappear only if they were enabled before editing. Rewind and
               	// forward also stay hidden when end buttons are hidden.
               	rewindButton.setVisibility(!hideEndButtons && rewindButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                arrowUpButton.setVisibility(arrowUpButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                arrowDownButton.setVisibility(arrowDownButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                forwardButton.setVisibility(!hideEndButtons && forwardButton.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                // restore read-only input types
    	        restoreReadOnlyInputTypes();
                bindData(false);
                // The scroll is posted so it runs after the rebound text has been laid out;
                // scrolling at once would use the old content height.
                detailScroll.post(new Runnable() {
		            @Override
		            public void run() {detailScroll.scrollTo(0,0);}  // scroll to top once the text is laid out
		        });	            			
                getActivity().invalidateOptionsMenu();
			}
		}
	}
	/**
	 * Applied whenever fields are not being edited. Each field gets the plain layout and
	 * NO_SUGGESTIONS, and every field except the English name stays multi-line.
	 */
	private void restoreReadOnlyInputTypes() {
        TextHelper.configureFilterField(locationEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(englishNameEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(attributesEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(indicationsEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(functionsEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(needlingMethodEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(contraindicationsEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(localAppEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(miscEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(needlingComboEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(notesEdit, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);		
	}
    /**
     * Builds one userDB.pointslocation row from the controls and inserts or updates it. Returns
     * false when validation rejects the values or the write fails. SQL errors are logged.
     */
    private boolean savePoint(String newImagePath) {
    	boolean saveOk = flagOn;
		ContentValues values = new ContentValues();
		// doInsert holds whether a user row already exists: true leads to an update and false to
		// an insert.
		boolean doInsert = flagOff;
		// store user modifications
		int primaryKey;
		// The default point id is stored at that id plus 1000 and is always inserted, since
		// doInsert stays false and no _id is given. For any other id, such as 57, an existing user
		// row with _id 57 is updated; otherwise a row is inserted with _id "57".
		if (MainFragment2.currentPointId == AppUtils.defaultPointId.intValue()) {
			primaryKey = MainFragment2.currentPointId + 1000;
		} else {
			primaryKey = MainFragment2.currentPointId;
			doInsert = DatabaseHelper.existsById(PointQueries.getPointsTable(), primaryKey, database);
    		if (doInsert == flagOff) {
				// no user record yet, so assign the primary ID explicitly
				values.put("_id", Integer.toString(primaryKey));
			}	
		}
		// common fields
		values.put("pointnum", Integer.toString(pointNum));
		// The meridian id is looked up from meridianName, which comes from the detail row or from
		// a user point's title.
		values.put("meridian", Integer.toString(PointQueries.getMeridianId(meridianName, database)));
		values.put("englishname", englishNameEdit.getText().toString());
		// For user points (pointId above 1000), the name column takes the pinyin field's text.
		// Built-in points keep the name read from the database.
		if (pointId > 1000) {commonName = pinyinEdit.getText().toString();}
		values.put("name", commonName);
		values.put("location", locationEdit.getText().toString());
		values.put("indication", indicationsEdit.getText().toString());
		values.put("func", functionsEdit.getText().toString());
		values.put("needling_method", needlingMethodEdit.getText().toString());
		values.put("contraindication", contraindicationsEdit.getText().toString());
		values.put("localapp", localAppEdit.getText().toString());
		values.put("misc", miscEdit.getText().toString());
		values.put("pointlink", "");
		values.put("meridianlink", "");
		values.put("needlingcombo", needlingComboEdit.getText().toString());
		// cater for "name - xxxxxxxxxxx"
		int stop = titleView.getText().toString().indexOf(" - ");
		// common_name takes the title up to its first " - ", so "LI4 - He Gu" stores "LI4". A
		// title with no separator, or one starting with it, is stored whole.
		if (stop > 0) {
			values.put("common_name", titleView.getText().toString().substring(0, stop));
		} else {
			values.put("common_name", titleView.getText().toString());
		}
		values.put("commentary", notesEdit.getText().toString());
		values.put("dmlocation", "");
		values.put("attributes", attributesEdit.getText().toString());
		//
		if ((hasAltImage) && (newImagePath != null)) {
			// alt_image is set to the path when an image exists and a path is given, and to an
			// empty string when neither exists. In the other two combinations it is left out, so
			// an update keeps the stored value.
			values.put("alt_image", newImagePath);
		} else if ((hasAltImage == flagOff) && (newImagePath == null)) {
			values.put("alt_image", "");
		}
		// validate before continuing
		String validationMessage = PointQueries.validateValues(pointData.getValidationRules(), values);
		// A non-empty validation message aborts the write and is shown in a dialog, and the method
		// then returns false.
		if (validationMessage.length() > 0) {
	    	MessageDialog msgDlg = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving.", validationMessage));
	    	msgDlg.show(getActivity().getSupportFragmentManager(), "dialog"); 
			saveOk = flagOff;
		} else {
			try {
				// insertOrThrow raises SQLException on failure, and update matches by the numeric
				// key. Either failure is logged and makes the method return false.
				if (doInsert == flagOff) {
					database.insertOrThrow("userDB.pointslocation", null, values);
				} else {
					database.update("userDB.pointslocation", values, "_id=" + Integer.toString(primaryKey), null);
				}
			} catch (SQLException sqlEx) {
				DatabaseHelper.logSqlException(sqlEx);
				saveOk = flagOff;
			}
		}
    	return saveOk;
    }
	// internal management
	final void toggleFavorite() {
		// When favorites are disabled, the button acts as home instead. Otherwise an in-use
		// favorites list is required; without one, a dialog appears and nothing changes.
		if (favoritesEnabled) {
			String name;
			String favorites = FavoritesDb.getInUseName(database, 0x04);
			// validate button
			if ((favorites == null) || (favorites.length() == 0x00)) {
		    	MessageDialog msgDlg = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "No favorite list has been set for %s.", "Points"));
		    	msgDlg.show(getActivity().getSupportFragmentManager(), "dialog"); 
				return;
			}
			// update button and list
			String List = pointData.getPointFavorites();
			// Removal rebuilds the comma list without any occurrence of pointId. For example,
			// "3,57,9" with pointId 57 gives "3,9", and a list holding only 57 becomes empty.
			if (AppSettings.containsId(List, pointId)) {
				// remove from favorites
				String[] array = List.split(",");
				boolean onlyMatch = flagOn;
				name = "";
				for (int index = 0; index < array.length; index++) {
					int current = Integer.parseInt(array[index]);
					if (current != pointId) {
						if (onlyMatch == flagOn) {
							name = String.format(Locale.US, "%d", current);
							onlyMatch = flagOff;
						} else {
							name = name + String.format(Locale.US, ",%d", current);
						}
					}
				}
				favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
			} else {
				// add to favorites
				boolean empty = (List == null) || List.length() <= 0;
				// Adding appends the id, or starts the list with it when empty, so "3,9" plus 57
				// gives "3,9,57". Locale.US keeps the digits ASCII regardless of the device
				// locale.
				name = empty ? String.format(Locale.US, "%d", pointId) : String.format(Locale.US, "%s,%d", List, pointId);
				favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
			}
			// The star icon is updated before the new list is stored against the database.
			pointData.setPointFavorites(name, database);
		} else {
			// jump home
			jumpHome();
		}
	}
	/**
	 * Flips between the single-point and all-points drawings only when images are enabled, then
	 * rebinds without rerunning the points query.
	 */
	final void toggleTags() {
		if (hasTags) {
			tagsToggled = !tagsToggled;
			if (tagsToggled == flagOff) {
				tagButton.setImageResource(R.drawable.tags);
			} else {
				tagButton.setImageResource(R.drawable.tag);
			}
		}
		bindData(flagOff);
	}
	final void pickAltImage() {
		// Without an alternate image, this launches the gallery picker, and onActivityResult
		// handles the result. With one, it clears the path and point name, saves with a null path
		// so alt_image is written empty, and rebinds to show the drawn image again.
		if (hasAltImage == flagOff) {
	        if (MainFragment2.checkStoragePermission(getActivity())) {
				Intent pictIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        	startActivityForResult(pictIntent, 0x00);
	        } else {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Attention:");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(flagOff);
				alertDialog.setMessage(getActivity().getString(R.string.permission_was_denied));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SkipClickListener(this));
				alertDialog.show();
	        }
		} else {
			// drop the alternate image
			hasAltImage = flagOff;
			altImagePath = null;
			pointName = null;
			savePoint(null);
			// rebind 
			bindData(false);
		}
		// The menu is rebuilt so the image item switches between its add and remove forms.
		getActivity().invalidateOptionsMenu();
	}	
	/**
	 * navigate codes are 0 for first, 1 for back, 2 for forward and 3 for last.
	 */
	final void navigateFirst() {
		navigate(0x00);
	}
	final void navigatePrevious() {
		navigate(0x01);
	}	
	final void navigateNext() {
		navigate(0x02);
	}
	final void navigateLast() {
		navigate(0x03);
	}
	private void confirmDelete() {
		// Any fragment already shown under the "dialog" tag is removed before the confirmation
		// appears, and this fragment is stored in pendingFragment.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		pendingFragment = this;
		ConfirmDialogFragment newFragment = ConfirmDialogFragment.newInstance("Warning", "Are you sure you want to delete \"" + titleView.getText() + "\"?");
		newFragment.show(getFragmentManager().beginTransaction(), "dialog");
	}
	public void deletePoint() {
		// Removes the point's label from the categories, then deletes its user row by
		// currentPointId. On success, the previous screen is marked for refresh, the shared
		// selection is cleared, and the fragment in base_layout is removed at once. A SQL error is
		// logged and the screen stays.
		PointCategoryDao.removeNameFromPoints(pointLabel, database);
		// remove from point table
		String selectClause = "DELETE FROM userDB.pointslocation WHERE _id=" + Integer.toString(MainFragment2.currentPointId);
		try {
			database.execSQL(selectClause);
			markRefreshNeeded();
			MainFragment2.selectionClause = null;
			// remove the fragment
			if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
				getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
				getFragmentManager().executePendingTransactions();
			}       	
		} catch (SQLException sqlEx) {
			DatabaseHelper.logSqlException(sqlEx);
		}
	}
	// binding routines
    private void bindData(boolean rebindData) {
	    // bindData(true) also reruns the points query and rewires the buttons; bindData(false)
	    // rebinds only the fields, the image and user data. Fields must be looked up before the
	    // loaders fill them. loadUserData runs last so user values override the database row and
	    // decide hasAltImage.
	    if (rebindData) {
	    	buildPointCoordsAndBind();
	    }
	    bindFieldViews();			    
	    loadCursorData();	
	    loadUserData();	
	    // rebind icons
	    if (hasTags) {
	    	// With an alternate image, only the remove button shows. Otherwise the tag button
	    	// shows only when viewing, when more than one point shares the image, and when the id
	    	// is at most 1000; a linkCount of 1 hides it.
	    	if (hasAltImage == flagOn) {
		    	altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		    	altImageButton.setVisibility(View.VISIBLE);
		    	tagButton.setVisibility(View.INVISIBLE);
	    	} else {
	    		altImageButton.setVisibility(View.INVISIBLE);
	    		if (editMode == flagOn) {
		    		tagButton.setVisibility(View.INVISIBLE);
	    		} else {
		    		if (linkCount <= 0x01) {
		    	    	tagButton.setVisibility(View.INVISIBLE);
		    		} else {
		    			tagButton.setVisibility((MainFragment2.currentPointId <= 1000) ? View.VISIBLE : View.INVISIBLE);
		    		}
	    		}
	    		if (tagButton.getVisibility() == View.VISIBLE) {
	    	    	if (tagsToggled == flagOff) {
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
	    // apply search criteria if searched
		String savedSearchText = MainFragment2.searchText;
	    // Highlighting runs only when exactly one selection is active. The field ids come from the
	    // current name when filtering points, from every index when filtering formulas, from
	    // lastOffset after a deduplicated join, and otherwise from the stored search selection.
	    if (MainFragment2.selectionCount == 0x01) {
	 		if (MainFragment2.filterPoints == flagOn) {
				highlightFields(MainFragment2.currentHerbName, MainFragment2.searchText);
	 		} else if (MainFragment2.filterFormula) {
	 			// Builds "0,1,...,n-1" over the point indices, so three indices give "0,1,2" and
	 			// every field position is highlighted.
	 			String ids = "";
	 			boolean isFirstID = flagOn;
	 			for (int index = 0; index < PointQueries.getPointIndices().length; index++) {
					if (isFirstID) {
						ids = String.format(Locale.getDefault(), "%d", index);
						isFirstID = flagOff;
					} else {
						ids = String.format(Locale.getDefault(), "%s,%d", ids, index);
					}
				}
				highlightFields(ids, MainFragment2.searchText);
	 		} else {
				if ((MainFragment2.dedupeJoin) && (MainFragment2.filterPoints == flagOff) && (MainFragment2.lastOffset != -1) && (MainFragment2.lastPosition != -1)) {
					MainFragment2.currentHerbName = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset);
					highlightFields(MainFragment2.currentHerbName, MainFragment2.searchText);
				} else {
					highlightFields(pointData.getSearchSelection(), MainFragment2.searchText);
				}  			
	 		}
	    }
	    // The search text is put back after highlighting, so it stays as it was before this bind.
	    MainFragment2.searchText = savedSearchText;
		// force refresh
		getActivity().invalidateOptionsMenu();
    }
    private void highlightFields(String fieldIDs, String match) {
		// Null or empty ids mean nothing to highlight. After a deduplicated join with points
		// filtering off, the ids are replaced by lastOffset alone.
		if ((fieldIDs == null) || (fieldIDs.length() == 0x00)) {return;}
		String[] ids = fieldIDs.split(",");
		if ((MainFragment2.dedupeJoin) && (MainFragment2.filterPoints == flagOff)) {
			ids = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset).split(",");
		}
		int position;
		boolean isHighlightSelected;
		// highlight appropriate editText fields controls
		for (int index=0; index<ids.length; index++) {
			// Each id is trimmed and parsed as a field position, and its flag in getFieldFlags
			// says whether it is highlighted. Positions 0 to 12 map to the title and the twelve
			// fields, so "1, 4" marks location and indications. Other positions skip the switch
			// but still index the flag array.
			position = Integer.parseInt(ids[index].trim());
			isHighlightSelected = PointQueries.getFieldFlags()[position];
			switch(position) {
			case 0x00: {
				// common name label
        		AppUtils.highlightLabel(isHighlightSelected, position, titleView);
				break;
			}
			case 0x01: {
				// location
        		AppUtils.applyHighlight(isHighlightSelected, position, locationEdit.getText());
				break;
			}
			case 0x02: {
				// en_name
        		AppUtils.applyHighlight(isHighlightSelected, position, englishNameEdit.getText());
				break;
			}
			case 0x03: {
				// attributes
        		AppUtils.applyHighlight(isHighlightSelected, position, attributesEdit.getText());
				break;
			}
			case 0x04: {
				// indications
        		AppUtils.applyHighlight(isHighlightSelected, position, indicationsEdit.getText());
				break;
			}
			case 0x05: {
				// functions
        		AppUtils.applyHighlight(isHighlightSelected, position, functionsEdit.getText());
				break;
			}
			case 0x06: {
				// needling_method
        		AppUtils.applyHighlight(isHighlightSelected, position, needlingMethodEdit.getText());
				break;
			}
			case 0x07: {
				// contraindications
        		AppUtils.applyHighlight(isHighlightSelected, position, contraindicationsEdit.getText());
				break;
			}
			case 0x08: {
				// local application
        		AppUtils.applyHighlight(isHighlightSelected, position, localAppEdit.getText());
				break;
			}
			case 0x09: {
				// MISC 
        		AppUtils.applyHighlight(isHighlightSelected, position, miscEdit.getText());
				break;
			}
			case 0x0A: {
				// common combos
        		AppUtils.applyHighlight(isHighlightSelected, position, needlingComboEdit.getText());
				break;
			}
			case 0x0B: {
				// commentary
        		AppUtils.applyHighlight(isHighlightSelected, position, notesEdit.getText());
				break;
			}
			case 0x0C: {
				// pinyin
        		AppUtils.applyHighlight(isHighlightSelected, position, pinyinEdit.getText());
				break;
			}
			}
		}
    }
    private void buildPointCoordsAndBind() {
	    String selectClause = "";
	   	SQLiteCursor resultCursor = null;
        try {
        	// The built query is also kept in MainFragment2.pointsQueryText, and the crash report
        	// below records it when a null is hit.
        	MainFragment2.pointsQueryText = PointQueries.buildPointsQuery();
       		selectClause = MainFragment2.pointsQueryText;
            resultCursor = (SQLiteCursor) database.rawQuery(MainFragment2.pointsQueryText, null);
            // The first column of every row is copied. Duplicates are then dropped through a
            // HashSet and the rest sorted, so rows "b", "a", "b" end as {"a", "b"}.
            distinctValues = new String[resultCursor.getCount()];
            int index = 0;
            // iterate over the cursor copying into the array elements
	 		if (resultCursor.moveToFirst()) {
	 			do {
	 				distinctValues[index++] = resultCursor.getString(0x00);
	 			} while (resultCursor.moveToNext());
	 		}
	 		resultCursor.close();
	 		// drop duplicates and sort
	 		distinctValues = new HashSet<String>(Arrays.asList(distinctValues)).toArray(new String[0]);
	 		Arrays.sort(distinctValues);
        } catch(SQLException sqlEx) {
           	DatabaseHelper.logSqlException(sqlEx);
        } catch(NullPointerException npEx) {
           	Crashlytics.getInstance().core.setString("myVariable", selectClause);
			Crashlytics.getInstance().core.logException(npEx);
        } finally {
        	if ((resultCursor != null) && (resultCursor.isClosed() == flagOff)) {
        		resultCursor.close();
        	}
        }
		// Buttons are looked up and given new listeners on every full bind, and each listener is
		// built with this fragment.
		favoritesEnabled = pointData.isFavoritesEnabled();
		favoriteButton = (ImageButton) rootView.findViewById(R.id.homebutton);
		favoriteButton.setOnClickListener(new PrevClickListener(this));
		tagButton = (ImageButton) rootView.findViewById(R.id.tag);
		tagButton.setOnClickListener(new RewindClickListener(this));		
		if (hasTags == flagOff) {
			tagButton.setVisibility(View.INVISIBLE);
		}
		altImageButton = (ImageButton) rootView.findViewById(R.id.alt_image);
		altImageButton.setOnClickListener(new ReplayClickListener(this));
		if (hasTags == flagOff) {
			altImageButton.setVisibility(View.INVISIBLE);
		}
		rewindButton = (ImageButton) rootView.findViewById(R.id.rewindtostart);
		rewindButton.setOnClickListener(new PlayClickListener(this));				
		arrowUpButton = (ImageButton) rootView.findViewById(R.id.arrowup);
		arrowUpButton.setOnClickListener(new PauseClickListener(this));				
		arrowDownButton = (ImageButton) rootView.findViewById(R.id.arrowdown);
		arrowDownButton.setOnClickListener(new StopClickListener(this));				
		forwardButton = (ImageButton) rootView.findViewById(R.id.forwardtoend);
		forwardButton.setOnClickListener(new NextClickListener(this));		
		// Hidden end buttons stay invisible. Otherwise rewind and forward start visible, and the
		// index checks below adjust them.
		if (hideEndButtons) {
			rewindButton.setVisibility(View.INVISIBLE);
			forwardButton.setVisibility(View.INVISIBLE);
		} else {
			rewindButton.setVisibility(View.VISIBLE);
			forwardButton.setVisibility(View.VISIBLE);		
		}
        favoriteButton.setVisibility(View.VISIBLE);
        arrowDownButton.setVisibility(View.VISIBLE);
        arrowUpButton.setVisibility(View.VISIBLE);
        // At index 0, back navigation is disabled and forward is enabled only when a next point
        // exists; a null list counts as having one. At the last index the opposite holds, and a
        // middle index keeps the visibility set above. With hideEndButtons, setButtonState changes
        // nothing.
        if (MainFragment2.pointsIndex == 0x00) {
            boolean hasNext = MainFragment2.pointsArray == null || MainFragment2.pointsArray.size() > 1;
    		if (hideEndButtons == flagOff) {setButtonState(rewindButton, flagOff);}
            setButtonState(arrowUpButton, flagOff);
            setButtonState(arrowDownButton, hasNext);
    		if (hideEndButtons == flagOff) {setButtonState(forwardButton, hasNext);}
        } else if (MainFragment2.pointsIndex == MainFragment2.pointsArray.size()-1){
        	if (hideEndButtons == flagOff) {setButtonState(rewindButton, flagOn);}
            setButtonState(arrowUpButton, flagOn);
            setButtonState(arrowDownButton, flagOff);
        	if (hideEndButtons == flagOff) {setButtonState(forwardButton, flagOff);}
        }
    }
    private void bindFieldViews() {
    	// screenDensity2 is computed once, as the shorter screen side in pixels: a 1080 by 2340
    	// display gives 1080. It later bounds image sizes.
    	if (MainFragment2.screenDensity2 == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			MainFragment2.screenDensity2 = Math.min(metrics.widthPixels, metrics.heightPixels);
    	}
    	// Every field and its label is hidden first, so only the slots chosen in the loop below
    	// end up visible.
    	pointImage = (ImageView) rootView.findViewById(R.id.p_image);
    	imageVisibility = View.GONE;
    	pointImage.setVisibility(imageVisibility);
    	if (locationEdit != null) {locationEdit = null;}
    	locationEdit = (EditText) rootView.findViewById(R.id.p_location);
    	locationEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_LocationLbl).setVisibility(View.GONE);
    	if (pinyinEdit != null) {pinyinEdit = null;}
    	pinyinEdit = (EditText) rootView.findViewById(R.id.p_pinyin);
    	pinyinEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_pinyinLbl).setVisibility(View.GONE);
    	if (englishNameEdit != null) {englishNameEdit = null;}
    	englishNameEdit = (EditText) rootView.findViewById(R.id.p_englishname);
    	englishNameEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_englishnameLbl).setVisibility(View.GONE);
    	if (attributesEdit != null) {attributesEdit = null;}
    	attributesEdit = (EditText) rootView.findViewById(R.id.p_attribute);
    	attributesEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_attributeLbl).setVisibility(View.GONE);
    	if (indicationsEdit != null) {indicationsEdit = null;}
    	indicationsEdit = (EditText) rootView.findViewById(R.id.p_indications);
    	indicationsEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_indicationsLbl).setVisibility(View.GONE);
    	if (functionsEdit != null) {functionsEdit = null;}
    	functionsEdit = (EditText) rootView.findViewById(R.id.p_functions);
    	functionsEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_functionsLbl).setVisibility(View.GONE);
    	if (needlingMethodEdit != null) {needlingMethodEdit = null;}
    	needlingMethodEdit = (EditText) rootView.findViewById(R.id.p_needlingmethod);
    	needlingMethodEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_needlingmethodLbl).setVisibility(View.GONE);
    	if (contraindicationsEdit != null) {contraindicationsEdit = null;}
    	contraindicationsEdit = (EditText) rootView.findViewById(R.id.p_contraindications);
    	contraindicationsEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_contraindicationsLbl).setVisibility(View.GONE);
    	if (localAppEdit != null) {localAppEdit = null;}
    	localAppEdit = (EditText) rootView.findViewById(R.id.p_localapplication);
    	localAppEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_localapplicationLbl).setVisibility(View.GONE);
    	if (miscEdit != null) {miscEdit = null;}
    	miscEdit = (EditText) rootView.findViewById(R.id.p_misc);
    	miscEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_miscLbl).setVisibility(View.GONE);
    	if (needlingComboEdit != null) {needlingComboEdit = null;}
    	needlingComboEdit = (EditText) rootView.findViewById(R.id.p_needlingcombinations);
    	needlingComboEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_needlingcombinationsLbl).setVisibility(View.GONE);
    	if (notesEdit != null) {notesEdit = null;}
    	notesEdit = (EditText) rootView.findViewById(R.id.p_notes);
    	notesEdit.setVisibility(View.GONE);
    	rootView.findViewById(R.id.p_notesLbl).setVisibility(View.GONE);
    	// Walks detailCount slots. AppUtils.getFieldType maps each slot to a type from the full
    	// field array or favoriteIds. Type 0 is the image, 1 to 12 are the twelve fields, and
    	// other values are ignored.
    	for (int index = 0; index < detailCount; index++) {
    		int resourceId = AppUtils.getFieldType(PointQueries.getPointsArray(), favoriteIds, index);
   			switch(resourceId) {
    			case 0: {
    	    		imageVisibility = View.VISIBLE;
    	    		pointImage.setVisibility(imageVisibility);
    	    		pointImage.setOnTouchListener(this);
            		// define the initial state
    	    	    imageMatrix.setTranslate(1f, 1f);
    	    	    // The transform resets to a one-pixel translation, dropping any pan or zoom
    	    	    // from the previous point.
    	    	    pointImage.setImageMatrix(imageMatrix);    			
    	    		break;
    			}
    			case 1: {
    		    	locationEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_LocationLbl).setVisibility(View.VISIBLE);
    		    	// Each shown field gets the context menu and long-click capture used by Copy
    		    	// and Paste, and it can take focus only in edit mode.
    		    	registerForContextMenu(locationEdit);
    		    	locationEdit.setOnLongClickListener(this);
		    		if (editMode == flagOn) {
			    	    locationEdit.setFocusableInTouchMode(flagOn);
		    	    	locationEdit.setFocusable(flagOn);
		    		} else {
			    	    locationEdit.setFocusableInTouchMode(flagOff);
		    	    	locationEdit.setFocusable(flagOff);
		    		}	    		    	
    	    		break;
    			}
    			case 2: {
    		    	pinyinEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_pinyinLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(pinyinEdit);
    		    	pinyinEdit.setOnLongClickListener(this);
		    		// Pinyin and English name are editable only for user points above id 1000. For
		    		// built-in points in edit mode they stay unfocusable but enabled, with a
		    		// separate click listener.
		    		if ((editMode == flagOn) && (MainFragment2.currentPointId > 1000)) {
		    	    	pinyinEdit.setFocusableInTouchMode(flagOn);
		    	    	pinyinEdit.setFocusable(flagOn);			    		
		    		} else if (editMode == flagOn) {
		    	    	pinyinEdit.setFocusableInTouchMode(flagOff);
		    	    	pinyinEdit.setFocusable(flagOff);
		    	    	pinyinEdit.setEnabled(true);
		    	    	pinyinEdit.setOnClickListener(new ReadOnlyFieldClickListener2(this));
		    		} else {
		    	    	pinyinEdit.setFocusableInTouchMode(flagOff);
		    	    	pinyinEdit.setFocusable(flagOff);
		    	    	pinyinEdit.setOnClickListener(this);
		    		}	    		        	    		
    	    		break;
    			}
    			case 3: {
    		    	englishNameEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_englishnameLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(englishNameEdit);
    		    	englishNameEdit.setOnLongClickListener(this);
		    		if ((editMode == flagOn) && (MainFragment2.currentPointId > 1000)) {
		    	    	englishNameEdit.setFocusableInTouchMode(flagOn);
		    	    	englishNameEdit.setFocusable(flagOn);			    		
		    		} else if (editMode == flagOn) {
		    	    	englishNameEdit.setFocusableInTouchMode(flagOff);
		    	    	englishNameEdit.setFocusable(flagOff);
		    	    	englishNameEdit.setEnabled(true);
		    	    	englishNameEdit.setOnClickListener(new ReadOnlyLabelClickListener(this));
		    		} else {
		    	    	englishNameEdit.setFocusableInTouchMode(flagOff);
		    	    	englishNameEdit.setFocusable(flagOff);
		    	    	englishNameEdit.setOnClickListener(this);
		    		}	    		        	    		
    	    		break;
    			}
    			case 4: {
    		    	attributesEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_attributeLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(attributesEdit);
    		    	attributesEdit.setOnLongClickListener(this);
		    		if (editMode == flagOn) {
		    	    	attributesEdit.setFocusableInTouchMode(flagOn);
		    	    	attributesEdit.setFocusable(flagOn);
		    		} else {
		    	    	attributesEdit.setFocusableInTouchMode(flagOff);
		    	    	attributesEdit.setFocusable(flagOff);
		    		}	    		    			
    	    		break;
    			}
    			case 5: {
    		    	indicationsEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_indicationsLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(indicationsEdit);
    		    	indicationsEdit.setOnLongClickListener(this);
		    		if (editMode == flagOn) {
		    	    	indicationsEdit.setFocusableInTouchMode(flagOn);
		    	    	indicationsEdit.setFocusable(flagOn);
		    		} else {
		    	    	indicationsEdit.setFocusableInTouchMode(flagOff);
		    	    	indicationsEdit.setFocusable(flagOff);
		    		}	    		    		    		
    	    		break;
    			}
    			case 6: {
    		    	functionsEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_functionsLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(functionsEdit);
    		    	functionsEdit.setOnLongClickListener(this);
		    		if (editMode == flagOn) {
		    	    	functionsEdit.setFocusableInTouchMode(flagOn);
		    	    	functionsEdit.setFocusable(flagOn);
		    		} else {
		    	    	functionsEdit.setFocusableInTouchMode(flagOff);
		    	    	functionsEdit.setFocusable(flagOff);
		    		}	    		    		    		
    	    		break;
    			}
    			case 7: {
    		    	needlingMethodEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_needlingmethodLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(needlingMethodEdit);
    		    	needlingMethodEdit.setOnLongClickListener(this);
		    		if (editMode == flagOn) {
		    	    	needlingMethodEdit.setFocusableInTouchMode(flagOn);
		    	    	needlingMethodEdit.setFocusable(flagOn);
		    		} else {
		    	    	needlingMethodEdit.setFocusableInTouchMode(flagOff);
		    	    	needlingMethodEdit.setFocusable(flagOff);
		    		}	    		    		    		
    	    		break;
    			}
    			case 8: {
    		    	contraindicationsEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_contraindicationsLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(contraindicationsEdit);
    		    	contraindicationsEdit.setOnLongClickListener(this);
		    		if (editMode == flagOn) {
		    	    	contraindicationsEdit.setFocusableInTouchMode(flagOn);
		    	    	contraindicationsEdit.setFocusable(flagOn);
		    		} else {
		    	    	contraindicationsEdit.setFocusableInTouchMode(flagOff);
		    	    	contraindicationsEdit.setFocusable(flagOff);
		    		}	    		    		    		
    	    		break;
    			}
    			case 9: {
    		    	localAppEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_localapplicationLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(localAppEdit);
    		    	localAppEdit.setOnLongClickListener(this);
		    		if (editMode == flagOn) {
		    	    	localAppEdit.setFocusableInTouchMode(flagOn);
		    	    	localAppEdit.setFocusable(flagOn);
		    		} else {
		    	    	localAppEdit.setFocusableInTouchMode(flagOff);
		    	    	localAppEdit.setFocusable(flagOff);
		    		}	    		    		    		    				
    	    		break;
    			}
    			case 10: {
    		    	miscEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_miscLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(miscEdit);
    		    	miscEdit.setOnLongClickListener(this);
		    		if (editMode == flagOn) {
		    	    	miscEdit.setFocusableInTouchMode(flagOn);
		    	    	miscEdit.setFocusable(flagOn);
		    		} else {
		    	    	miscEdit.setFocusableInTouchMode(flagOff);
		    	    	miscEdit.setFocusable(flagOff);
		    		}	    		    		    		    				
    	    		break;
    			}
    			case 11: {
    		    	needlingComboEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_needlingcombinationsLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(needlingComboEdit);
    		    	needlingComboEdit.setOnLongClickListener(this);
    	    		if (editMode == flagOn) {
    	    	    	needlingComboEdit.setFocusableInTouchMode(flagOn);
    	    	    	needlingComboEdit.setFocusable(flagOn);
    	    		} else {
    	    	    	needlingComboEdit.setFocusableInTouchMode(flagOff);
    	    	    	needlingComboEdit.setFocusable(flagOff);
    	    		}    		    		    		
    		    	// open the points list from the combinations
    		    	needlingComboEdit.setOnClickListener(new PagerListener(this));
    	    		break;
    			}
    			case 12: {
    		    	notesEdit.setVisibility(View.VISIBLE);
    		    	rootView.findViewById(R.id.p_notesLbl).setVisibility(View.VISIBLE);
    		    	registerForContextMenu(notesEdit);
    		    	notesEdit.setOnLongClickListener(this);
		    		if (editMode == flagOn) {
		    			notesEdit.setFocusableInTouchMode(flagOn);
		    			notesEdit.setFocusable(flagOn);
		    		} else {
		    			notesEdit.setFocusableInTouchMode(flagOff);
		    			notesEdit.setFocusable(flagOff);
		    		}
    	    		break;
    			}   			
    			default: {
    				break;
    			}
    		}
    	}
    	if (editMode == flagOff) {
    		restoreReadOnlyInputTypes();
    	}
    }
	private void loadCursorData() {
		// Builds the detail query from the main prefix and the shared selection clause, such as
		// "main.pointslocation._id=57". Zero rows leave pointCoords null and return. More than one
		// row fills nothing but still reaches setCodeLabel.
		boolean commonNameFirst = pointData.isCommonNameFirst();
		// getNameColumn gives an offset added to 0x2F to pick the subtitle column and the second
		// pinyin line.
		int commentaryIndex = pointData.getNameColumn();
	    String selectClause = PointQueries.getMainPrefix() + MainFragment2.selectionClause;
		SQLiteCursor resultCursor = null;
	    try {
	  	  	if (AppUtils.verboseLog) {Log.d("PD:loadSysSupplData()", selectClause);}
	  	  	resultCursor = (SQLiteCursor) database.rawQuery(selectClause, null);
	  	  	int queryCount = resultCursor.getCount();
	  	  	if (AppUtils.verboseLog) {
		        Log.d("PD:loadSysSupplData()", "query count = " + Integer.toString(queryCount));
		        Log.d("PD:loadSysSupplData()", "column count = '" + Integer.toString(resultCursor.getColumnCount()) + "' ");
	  	  	}
	  	  	pointCoords = null;
	  	  	if (!resultCursor.moveToFirst()) {return;}
	  	  	if (queryCount == 0x01) {
				pointId = resultCursor.getInt(0x00);
				pointNum = resultCursor.getInt(0x02);
				commonName = pointAudioKey = resultCursor.getString(0x03);
				pointLabel = resultCursor.getString(0x2D);
				pointCode = resultCursor.getString(0x2C);
				meridianName = resultCursor.getString(0x01);
				// linkCount is the row count from countImageMatches, and it decides whether the
				// tag button shows.
				linkCount = countImageMatches(resultCursor.getString(0x14), resultCursor.getString(0x01), pointId);
				// Three drawing modes follow. With tags toggled, every point on the image is
				// loaded. With tags and meridians both off, the detail row alone becomes the
				// single point. With meridians on and tags off, points on the image outside this
				// meridian plus this point are loaded.
				if (tagsToggled || (meridiansOn == flagOff)) {
					if (tagsToggled) {
						// all points sharing the image, optionally filtered by meridian
		            	String tempSelectClause = PointQueries.getImagePrefix() + " image='" + resultCursor.getString(0x14) + "' ";
		            	String filterText;
		            	if (showAllPoints == flagOff) {
			            	// With meridians on, filterText is the meridian name, so
			            	// buildPointCoords keeps the ids of matching points and marks the rest
			            	// -2. With meridians off, only points whose common name contains the
			            	// meridian are queried. With showAllPoints, no meridian filter is
			            	// added.
			            	if (meridiansOn) {
			            		filterText = resultCursor.getString(0x01);
			            		tempSelectClause += " AND common_name LIKE '%" + resultCursor.getString(0x01) + "%' OR (image='" + resultCursor.getString(0x14) + "' AND common_name NOT LIKE '%" + resultCursor.getString(0x01) + "%')";
			            	} else {
			            		tempSelectClause += " AND common_name LIKE '%" + resultCursor.getString(0x01) + "%'";
			            		filterText = "";
			            	} 
		            	} else {
		            		filterText = "";
		            	}
		          	  	if (AppUtils.verboseLog) {Log.d("PD:loadSysSupplData-2()", tempSelectClause);}
		          	  	SQLiteCursor tempResultCursor = (SQLiteCursor) database.rawQuery(tempSelectClause, null);
		          	  	int tempCount = tempResultCursor.getCount(); 
		          	  	if (AppUtils.verboseLog) {
			                Log.d("PD:loadSysSupplData-2()", "query count = " + Integer.toString(tempCount));
			                Log.d("PD:loadSysSupplData-2()", "column count = '" + Integer.toString(tempResultCursor.getColumnCount()) + "' ");
		          	  	}
		  				// buildPointCoords is told the rows come from the image query and to seek
		  				// matches against filterText.
		  				pointCoords = buildPointCoords(tempResultCursor, tempCount, pointId, flagOn, flagOn, filterText, resultCursor.getString(0x14));
		          	  	tempResultCursor.close();
					} else {
						// single point on the image
		            	pointCoords = buildPointCoords(resultCursor, queryCount, pointId, flagOff, flagOff, "", resultCursor.getString(0x14));
					}
				} else {
					// the point along with the other points on the same image
	            	String tempSelectClause = PointQueries.getImagePrefix() + " image='" + resultCursor.getString(0x14) + "' ";
	            	if (showAllPoints == flagOff) {
	            		tempSelectClause += " AND common_name NOT LIKE '%" + resultCursor.getString(0x01) + "%' OR _id=" + Integer.toString(pointId) + " GROUP BY meridian_points";
	            	}
	          	  	if (AppUtils.verboseLog) {Log.d("PD:loadSysSupplData-2()", tempSelectClause);}
	          	  	SQLiteCursor tempResultCursor = (SQLiteCursor) database.rawQuery(tempSelectClause, null);
	          	  	int tempCount = tempResultCursor.getCount(); 
	          	  	if (AppUtils.verboseLog) {
		                Log.d("PD:loadSysSupplData-2()", "query count = " + Integer.toString(tempCount));
		                Log.d("PD:loadSysSupplData-2()", "column count = '" + Integer.toString(tempResultCursor.getColumnCount()) + "' ");
	          	  	}
	  				// In this branch meridians are on and no match is sought, so buildPointCoords
	  				// marks every other point -2.
	  				pointCoords = buildPointCoords(tempResultCursor, tempCount, pointId, flagOn, flagOff, resultCursor.getString(0x01), resultCursor.getString(0x14));
	          	  	tempResultCursor.close();
				}
				// subtitle shown under the name
		    	pointSubtitle = "";
		    	// showExtraA takes precedence over showExtraB, and with neither set the subtitle
		    	// is empty.
		    	if (showExtraA == flagOn) {
		    		pointSubtitle = resultCursor.getString(commentaryIndex+0x2F);
				} else if (showExtraB == flagOn) {
					pointSubtitle = resultCursor.getString(0x31);
				}
				// set the primary name
				String name = (commonNameFirst == flagOn) ? "" :  resultCursor.getString(0x2C) + " - ";
				name = name + TextHelper.capitalizeWords(resultCursor.getString(0x2D)) + "\n" + pointSubtitle;
				titleView.setText(name);
				//
				if (hasTags) {
		        	String imageName = resultCursor.getString(0x14);
					pointName = resultCursor.getString(0x2C);
					// delete old bitmap and clear the view
					if (usingPlaceholderImage) {
						// The previous image is freed before loading: a placeholder only needs its
						// background cleared, while a bitmap is released through AppUtils.
						pointImage.setBackgroundResource(0);
						usingPlaceholderImage = flagOff;
					} else {
						AppUtils.releaseView(pointImage);
					}
	    			pointImage.setImageBitmap(null);
           			pointImage = null;
		           	System.gc();
           			pointImage = (ImageView) rootView.findViewById(R.id.p_image);
					final Bitmap bmp = AppUtils.loadImage(getActivity(), imageName, getString(R.string.points_image_path_name));
					// A missing image shows the nopicture resource, bounded by the size derived
					// from screenDensity2, and usingPlaceholderImage records that for the next
					// cleanup.
					if (bmp == null) {
						pointImage.setImageResource(R.drawable.nopicture);
						pointImage.setAdjustViewBounds(flagOn);
						//
						Point boundsObj = AppUtils.getMaxImageSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
						pointImage.setMaxWidth(boundsObj.x);
						pointImage.setMaxHeight(boundsObj.y);
						usingPlaceholderImage = true;
					} else {
				        final PointDraw pointDrawer = new PointDraw(getActivity(), bmp, bmp.getHeight(), bmp.getWidth());
						// The loaded bitmap is recycled right after the PointDraw is constructed,
						// and the drawing below is read back through getBuffer.
						AppUtils.recycleBitmap(bmp);
						// draw the points on the image copy
						if ((tagsToggled == flagOff) && (tagsToggled || (meridiansOn == flagOff))) {
				        	// This branch requires tags off and meridians off, so only
				        	// pointCoords[0] is drawn, with showNumbers. Every other case draws
				        	// the whole array, with pointId marking the current point.
				        	pointDrawer.setMyDataImageWithPointDrawing(imageName, pointCoords[0x00], showNumbers, showMeridianLines);
						} else {
				        	pointDrawer.setMyDataImageWithPointArrayDrawing(pointId, imageName, pointCoords, showMeridianLines);
						}
					    BitmapDrawable convertedBitmap = AppUtils.createScaledDrawable(getResources(), pointDrawer.getBuffer(), imageName, MainFragment2.screenDensity2, getActivity().getWindow());
					    // The drawn buffer is recycled only when scaling produced a different
					    // bitmap, as with the picked image.
					    if (convertedBitmap.getBitmap() != pointDrawer.getBuffer()) {AppUtils.recycleBitmap(pointDrawer.getBuffer());}
					    imageHeight = convertedBitmap.getMinimumHeight();					    
						pointImage.setImageDrawable(convertedBitmap);
		    			pointImage.setVisibility(imageVisibility);
					}
				} else {
					pointImage.setVisibility(View.GONE);					
				}
				locationEdit.setText(resultCursor.getString(0x0C));
				// The pinyin text joins, one per line: the capitalized label, the subtitle column,
				// column 0x2E when additional notes are on and non-empty, and column 0x31.
				String pinyinText = TextHelper.capitalizeWords(resultCursor.getString(0x2D));
				pinyinText += "\n" + resultCursor.getString(commentaryIndex+0x2F);
				if (showAdditionalNotes == flagOn) {
		    		String additionalInfo = resultCursor.getString(0x2E);
		    		if ((additionalInfo != null) && (additionalInfo.length() > 0x00)) {
		    			pinyinText += "\n" + TextHelper.capitalizeWords(additionalInfo);
		    		}						
				}
				pinyinText += "\n" + resultCursor.getString(0x31);
				pinyinEdit.setText(pinyinText);
				englishNameEdit.setText(resultCursor.getString(0x0B));
				// Attributes join columns 5 to 10, skipping empty later ones, then trim, so "Yin",
				// "", "Yang" gives "Yin" and "Yang" on two lines. A null in columns 6 to 10 throws
				// into the NullPointerException handler below.
				String attributeText =  resultCursor.getString(0x05);
				String attribute2Text =  resultCursor.getString(0x06);
				String attribute3Text =  resultCursor.getString(0x07);
				String attribute4Text =  resultCursor.getString(0x08);
				String attribute5Text =  resultCursor.getString(0x09);
				String attribute6Text =  resultCursor.getString(0x0A);
				if (attribute2Text.length() > 0x00) {
					attributeText += "\n" + attribute2Text;
				}
				if (attribute3Text.length() > 0x00) {
					attributeText += "\n" + attribute3Text;
				}
				if (attribute4Text.length() > 0x00) {
					attributeText += "\n" + attribute4Text;
				}
				if (attribute5Text.length() > 0x00) {
					attributeText += "\n" + attribute5Text;
				}
				if (attribute6Text.length() > 0x00) {
					attributeText += "\n" + attribute6Text;
				}
				attributesEdit.setText(attributeText.trim());
				indicationsEdit.setText(resultCursor.getString(0x04));
				functionsEdit.setText(resultCursor.getString(0x0D));
				needlingMethodEdit.setText(resultCursor.getString(0x0E));
				contraindicationsEdit.setText(resultCursor.getString(0x0F));
				localAppEdit.setText(resultCursor.getString(0x10));
				miscEdit.setText(resultCursor.getString(0x11));
				needlingComboEdit.setText(resultCursor.getString(0x12));
				notesEdit.setText(resultCursor.getString(0x13));
				// The star reflects whether pointId is in the favorites list.
				if (favoritesEnabled == flagOn) {
					// set current state of favorite control
					if (AppSettings.containsId(pointData.getPointFavorites(), pointId)) {
						favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
					} else {
						favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
					}
				}
	  		}
			// setCodeLabel runs whenever a first row exists. With a null code it throws inside
			// this try and reaches the handler below.
			setCodeLabel(pointCode);
	 	} catch(SQLException sqlEx) {
           	DatabaseHelper.logSqlException(sqlEx);
		} catch (NullPointerException nullEx) {
			// A null anywhere in binding records the query for the crash report and shows a dialog
			// whose OK listener is built with this fragment.
			Crashlytics.getInstance().core.setString("myVariable", selectClause);
			Crashlytics.getInstance().core.logException(nullEx);	
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(flagOff);
			alertDialog.setMessage(getString(R.string.null_exception_on_detailed));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new FinishClickListener(this));
			alertDialog.show();
	   	} finally {
	   		if ((resultCursor != null) && (resultCursor.isClosed() == flagOff)) {
	   			resultCursor.close();
	   		}
	   	}
	}
	// audio keys for point names that are shared by several points
	private void setCodeLabel(String inputCode) {
		// Each listed pair shares a prefix and is told apart by a code suffix, e.g. LI2 and
		// M-HN-10 map to er_jian_li2 and er_jian_m-hn-10. Matching ignores case, and unlisted
		// codes keep the key from the detail row.
		if (inputCode.equalsIgnoreCase("LI2")) {
			pointAudioKey = "er_jian_li2";
		} else if (inputCode.equalsIgnoreCase("M-HN-10")) {
			pointAudioKey = "er_jian_m-hn-10";
		} else if (inputCode.equalsIgnoreCase("LI18")) {
			pointAudioKey = "fu_tu_li18";
		} else if (inputCode.equalsIgnoreCase("ST32")) {
			pointAudioKey = "fu_tu_st32";
		} else if (inputCode.equalsIgnoreCase("GB29")) {
			pointAudioKey = "ju_liao_gb29";
		} else if (inputCode.equalsIgnoreCase("ST3")) {
			pointAudioKey = "ju_liao_st3";
		} else if (inputCode.equalsIgnoreCase("GB12")) {
			pointAudioKey = "wan_gu_gb12";
		} else if (inputCode.equalsIgnoreCase("SI4")) {
			pointAudioKey = "wan_gu_si4";
		} else if (inputCode.equalsIgnoreCase("DU28")) {
			pointAudioKey = "yin_jiao_du28";
		} else if (inputCode.equalsIgnoreCase("REN7")) {
			pointAudioKey = "yin_jiao_ren7";
		} else if (inputCode.equalsIgnoreCase("GB32")) {
			pointAudioKey = "zhong_du_gb32";
		} else if (inputCode.equalsIgnoreCase("LV6")) {
			pointAudioKey = "zhong_du_lv6";
		} else if (inputCode.equalsIgnoreCase("KI15")) {
			pointAudioKey = "zhong_zhu_ki15";
		} else if (inputCode.equalsIgnoreCase("SJ3")) {
			pointAudioKey = "zhong_zhu_sj3";
		}
	}
	// query coordinates
    private PointRecord[] buildPointCoords(SQLiteCursor resultCursor, int points, int baseId, boolean singlePoint, boolean seekMatch, String filterText, String key) {
		// Also publishes the mirrored setting through MainFragment2.mirroredFlag. Two column
		// layouts are read: a one-row cursor with singlePoint false uses the detail query's
		// columns, and any other call uses the image query's.
		boolean mirrored = MainFragment2.mirroredFlag = pointData.isMirrored();
		// copy raw results into memory
		PointRecord[] tempArray = new PointRecord[points];
		// The cursor is rewound first and advanced once per record, so points must not exceed its
		// row count.
		resultCursor.moveToFirst();
	  	if (AppUtils.verboseLog) {
	        Log.d("PD:buildPtCorrdinates()", "query count = " + Integer.toString(points));
	        Log.d("PD:buildPtCorrdinates()", "column count = '" + Integer.toString(resultCursor.getColumnCount()) + "' ");
	  	}
	  	for (int index = 0; index < points; index++) {
	  		tempArray[index] = new PointRecord();
	  		if ( (points == 0x01) && (singlePoint == flagOff) ) {
	  			// single point read from the detail query
				tempArray[index].pointId = resultCursor.getInt(0x00);
				tempArray[index].scalpLabel = null;
				tempArray[index].pointName = resultCursor.getString(0x2C);
				tempArray[index].imageName = resultCursor.getString(0x14);
				tempArray[index].shapeType = resultCursor.getString(0x15);
				tempArray[index].y1 = resultCursor.getInt(0x16);
				tempArray[index].x1 = resultCursor.getInt(0x17);
				tempArray[index].y2 = resultCursor.getInt(0x18);
				tempArray[index].x2 = resultCursor.getInt(0x19);
				tempArray[index].y3 = resultCursor.getInt(0x1A);
				tempArray[index].x3 = resultCursor.getInt(0x1B);
				tempArray[index].y4 = resultCursor.getInt(0x1C);
				tempArray[index].x4 = resultCursor.getInt(0x1D);
				tempArray[index].y5 = resultCursor.getInt(0x1E);
				tempArray[index].x5 = resultCursor.getInt(0x1F);
				// Each colour column equal to 1 turns its channel on (red 0xFF, green 0x80, blue
				// 0xFF); otherwise the channel is 0.
				tempArray[index].red = (resultCursor.getFloat(0x20) == 0x01) ? 0xFF : 0x00;
				tempArray[index].green = (resultCursor.getFloat(0x21) == 0x01) ? 0x80 : 0x00;
				tempArray[index].blue = (resultCursor.getFloat(0x22) == 0x01) ? 0xFF : 0x00;
				tempArray[index].placement = resultCursor.getString(0x23);
				tempArray[index].labelY = resultCursor.getInt(0x24);
				tempArray[index].labelX = resultCursor.getInt(0x25);
				tempArray[index].rulerStartY = resultCursor.getInt(0x26);
				tempArray[index].rulerStartX = resultCursor.getInt(0x27);
				tempArray[index].rulerEndX = resultCursor.getInt(0x28);
				tempArray[index].rulerEndY = resultCursor.getInt(0x29);
				tempArray[index].tickCount = resultCursor.getInt(0x2A);
				tempArray[index].majorTickCount = resultCursor.getInt(0x2B);
				// Every record gets shapeLength -1 and a null orientation, and its trajectory is
				// cleared before any points are added.
				tempArray[index].shapeLength = -1;
				tempArray[index].shapeOrientation = null;		
	            tempArray[index].trajectory.clear();
	    		// meridian point coordinates as x,y pairs
	    		if ((meridianOverlay == flagOn) && (resultCursor.getString(0x32).length() > 0x00)) {
	    			// Trajectory text is read as x,y pairs, so "10,20,30,40" gives (10,20) and
	    			// (30,40). The index advances inside the loop, so an odd count throws on the
	    			// missing y.
	    			String[] tokens = resultCursor.getString(0x32).split(",");
	       			for (int lookupIndex = 0x00; lookupIndex < tokens.length; lookupIndex++) {
	       				tempArray[index].trajectory.add(new Point(Integer.parseInt(tokens[lookupIndex]), Integer.parseInt(tokens[++lookupIndex])));
	       			}   		
	    		}
        	} else {
	    		// points read from the image query
				tempArray[index].pointId = resultCursor.getInt(0x1A);
				tempArray[index].scalpLabel = null;
				tempArray[index].pointName = resultCursor.getString(0x00);
				tempArray[index].imageName = resultCursor.getString(0x01);
				tempArray[index].shapeType = resultCursor.getString(0x02);
				tempArray[index].y1 = resultCursor.getInt(0x03);
				tempArray[index].x1 = resultCursor.getInt(0x04);
				tempArray[index].y2 = resultCursor.getInt(0x05);
				tempArray[index].x2 = resultCursor.getInt(0x06);
				tempArray[index].y3 = resultCursor.getInt(0x07);
				tempArray[index].x3 = resultCursor.getInt(0x08);
				tempArray[index].y4 = resultCursor.getInt(0x09);
				tempArray[index].x4 = resultCursor.getInt(0x0A);
				tempArray[index].y5 = resultCursor.getInt(0x0B);
				tempArray[index].x5 = resultCursor.getInt(0x0C);
				tempArray[index].red = (resultCursor.getFloat(0x0F) == 0x01) ? 0xFF : 0x00;
				tempArray[index].green = (resultCursor.getFloat(0x10) == 0x01) ? 0x80 : 0x00;
				tempArray[index].blue = (resultCursor.getFloat(0x11) == 0x01) ? 0xFF : 0x00;
				tempArray[index].placement = resultCursor.getString(0x12);
				tempArray[index].labelY = resultCursor.getInt(0x13);
				tempArray[index].labelX = resultCursor.getInt(0x14);
				tempArray[index].rulerStartY = resultCursor.getInt(0x15);
				tempArray[index].rulerStartX = resultCursor.getInt(0x16);
				tempArray[index].rulerEndX = resultCursor.getInt(0x17);
				tempArray[index].rulerEndY = resultCursor.getInt(0x18);
				tempArray[index].tickCount = resultCursor.getInt(0x0D);
				tempArray[index].majorTickCount = resultCursor.getInt(0x0E);
				tempArray[index].shapeLength = -1;
				tempArray[index].shapeOrientation = null;
	            tempArray[index].trajectory.clear();
	    		// meridian point coordinates of the current point
	    		if ((meridianOverlay == flagOn) && (tempArray[index].pointId == baseId) && (resultCursor.getString(0x19).length() > 0x00)) {
	    			// In the image layout, the overlay setting adds a meridian trajectory only to
	    			// the current point.
	    			String[] tokens = resultCursor.getString(0x19).split(",");
	       			for (int lookupIndex = 0x00; lookupIndex < tokens.length; lookupIndex++) {
	       				tempArray[index].trajectory.add(new Point(Integer.parseInt(tokens[lookupIndex]), Integer.parseInt(tokens[++lookupIndex])));
	       			}					
	    		}
	    		// other points: -2 marks points that are not linked
	    		if ((meridiansOn == flagOn) && (tempArray[index].pointId != baseId)) {
					// With meridians on, other points become -2 when no match is sought. When a
					// match is sought, a point keeps its id only if its name contains filterText:
					// filter "LI" keeps "LI11" and marks "ST36". An empty filterText keeps every
					// id. Trajectories are added either way.
					if (seekMatch == flagOff) {
						tempArray[index].pointId = -2;
					} else if (seekMatch && (tempArray[index].pointName.indexOf(filterText) == -1)) {
						tempArray[index].pointId = -2;
					} else {
						tempArray[index].pointId = resultCursor.getInt(0x1A);
					}
		    		if (resultCursor.getString(0x19).length() > 0x00) {
		    			String[] tokens = resultCursor.getString(0x19).split(",");
		       			for (int lookupIndex = 0x00; lookupIndex < tokens.length; lookupIndex++) {
		       				tempArray[index].trajectory.add(new Point(Integer.parseInt(tokens[lookupIndex]), Integer.parseInt(tokens[++lookupIndex])));
		       			}					
		    		}
	    		}
	  		}
			// The cursor advances before the colour override, which uses only the record and key.
			resultCursor.moveToNext();
			// When not mirrored, every colour is cleared, except on the foot_1, foot_2, hand_1 and
			// hand_2 images, where each channel is set to 1.
			if (mirrored == flagOff) {
				tempArray[index].red = 0x00;
				tempArray[index].green = 0x00;
				tempArray[index].blue = 0x00;
				if (key.equalsIgnoreCase("foot_1") || key.equalsIgnoreCase("foot_2") || key.equalsIgnoreCase("hand_1") || key.equalsIgnoreCase("hand_2")) {	
					tempArray[index].red = 0x01;
					tempArray[index].green = 0x01;
					tempArray[index].blue = 0x01;
				}
			}
		}
		// Rewinding matters when the detail cursor itself is passed in, since loadCursorData keeps
		// reading its first row afterwards.
		resultCursor.moveToFirst();
		return tempArray;
    }
    private void loadUserData() {
    	// hasAltImage is reset on every bind and set again here only when a stored image decodes.
    	hasAltImage = flagOff;
	    // Queries the user table by currentPointId. Only a single matching row changes anything,
	    // and its values replace those from the detail row.
	    String selectClause = PointQueries.getUserPointPrefix() + "userDB.pointslocation._id=" + Integer.toString(MainFragment2.currentPointId);
	    if (AppUtils.verboseLog) {Log.d("PD:loadUserModData()", selectClause);}
		SQLiteCursor resultCursor = null;
        try {
            resultCursor = (SQLiteCursor) database.rawQuery(selectClause, null);
		 	int queryCount = resultCursor.getCount();
	  	  	if (AppUtils.verboseLog) {
		        Log.d("PD:loadUserModData()", "query count = " + Integer.toString(queryCount));
		        Log.d("PD:loadUserModData()", "column count = '" + Integer.toString(resultCursor.getColumnCount()) + "' ");
	  	  	}
		 	if (resultCursor.moveToFirst() && (queryCount == 0x01)) {
		 		// user added points keep their own id
		 		if (MainFragment2.currentPointId > 1000) {pointId = MainFragment2.currentPointId;}
	    		// load with values from the cursor
		 		dataLoaded = flagOn;
				indicationsEdit.setText(resultCursor.getString(0x00));
				functionsEdit.setText(resultCursor.getString(0x01));
				needlingMethodEdit.setText(resultCursor.getString(0x02));
				contraindicationsEdit.setText(resultCursor.getString(0x03));
				localAppEdit.setText(resultCursor.getString(0x04));
				miscEdit.setText(resultCursor.getString(0x05));
				needlingComboEdit.setText(resultCursor.getString(0x06));
				notesEdit.setText(resultCursor.getString(0x07));
				locationEdit.setText(resultCursor.getString(0x08));
				attributesEdit.setText(resultCursor.getString(0x0F));
				englishNameEdit.setText(resultCursor.getString(0x09));
				pointLabel = resultCursor.getString(0x0C);
				// check for custom point
				if (pointId < 1000) {
					// Built-in points below id 1000 show the name from PointQueries.getPointName,
					// and others show the stored name column.
					pinyinEdit.setText(PointQueries.getPointName(database, pointId, showAdditionalNotes));
				} else {
					pinyinEdit.setText(resultCursor.getString(0x0B));
				}
				commonName = resultCursor.getString(0x0B);
        		// User points rebuild the title from the stored label and name. With the common
        		// name not first, the title is label, " - ", then the capitalized name; with it
        		// first, the label is followed directly by the capitalized name.
        		if (MainFragment2.currentPointId > 1000) {
        			titleView.setText(resultCursor.getString(0x0C));
			    	String tempName = titleView.getText().toString();
		    		String bufferName = (pointData.isCommonNameFirst() == flagOff) ? resultCursor.getString(0x0C) + " - " : tempName;
					bufferName += TextHelper.capitalizeWords(resultCursor.getString(0x0B));
					titleView.setText(bufferName);
					// remember the title
					pointName = tempName;
		    		// split meridian and point number out of the title
		    		int firstIndex = tempName.lastIndexOf('-');
		    		// The meridian and number are split at the last '-': "LI-4" gives meridianName
		    		// "LI-" and pointNum 4, and "LI-x" gives pointNum 0. A dash at index 0 or 1,
		    		// as in "L-4", leaves both unchanged.
		    		if (firstIndex > 1) {
						meridianName = tempName.substring(0, firstIndex+1);
			    		String numberString = tempName.substring(firstIndex+1);
			    		try { 
			    			pointNum = Integer.parseInt(numberString); 
			    		} catch (NumberFormatException nfE) {
			    			pointNum = 0; 
			    		}		    				
		    		}
        		} else if (showAsterisk == flagOn) {
	        		// mark modified points with an asterisk
        	    	String tempString =(String) titleView.getText(); 
        	    	int index = tempString.indexOf('*', 0);
        	    	// Built-in points with a user row get one leading '*'. A title already
        	    	// starting with '*' is set again unchanged.
        	    	if (index == 0) {
        	    		titleView.setText(String.format(Locale.getDefault(), "%s", tempString));
        	    	} else {
    					titleView.setText(String.format(Locale.getDefault(), "*%s", tempString));
        		    }          			
        		}
          		if (favoritesEnabled == flagOn) {
    				// set current state of favorite control
    				if (AppSettings.containsId(pointData.getPointFavorites(), pointId)) {
    					favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
    				} else {
    					favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
    				}
          		}
				if (hasTags) {
	        		// check for image
	           		String imagePath = resultCursor.getString(0x0D);
	        		// A stored image path replaces the drawn image with the file's bitmap and sets
	        		// hasAltImage when it decodes; a failed decode shows the placeholder. An empty
	        		// path hides the image for user points only.
	        		if ((imagePath != null) && (imagePath.length() > 0x00)) {
		    			// delete old bitmap and clear the view
						if (usingPlaceholderImage) {
							pointImage.setBackgroundResource(0);
							usingPlaceholderImage = flagOff;
						} else {
							AppUtils.releaseView(pointImage);
						}
		    			pointImage.setImageBitmap(null);
	           			pointImage = null;
			           	System.gc();
	           			pointImage = (ImageView) rootView.findViewById(R.id.p_image);
						final Bitmap bmp = AppUtils.loadImageFile(imagePath);
						if (bmp == null) {
							pointImage.setImageResource(R.drawable.nopicture);
			        		pointImage.setAdjustViewBounds(flagOn);
			        		//
							Point boundsObj = AppUtils.getMaxImageSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
			        		pointImage.setMaxWidth(boundsObj.x);
			        		pointImage.setMaxHeight(boundsObj.y);
							usingPlaceholderImage = true;
						} else {
						    BitmapDrawable convertedBitmap = AppUtils.createScaledDrawable(getResources(), bmp, imagePath, MainFragment2.screenDensity2, getActivity().getWindow());
						    if (convertedBitmap.getBitmap() != bmp) {AppUtils.recycleBitmap(bmp);}
						    imageHeight = convertedBitmap.getMinimumHeight();
							pointImage.setImageDrawable(convertedBitmap);
			    			pointImage.setVisibility(imageVisibility);
		            		hasAltImage = flagOn;
						}
		    		} else {
		    			if (MainFragment2.currentPointId > 1000) {pointImage.setVisibility(View.GONE);}
		    		}					
				} else {
					pointImage.setVisibility(View.GONE);
				}
		 	}
 	   	} catch(SQLException sqlEx) {
           	// SQL errors are logged. A null during binding shows a dialog after recording the
           	// query. The cursor is closed in both cases.
           	DatabaseHelper.logSqlException(sqlEx);
           	return;
 	   	} catch (NullPointerException nullEx) {
 	   		Crashlytics.getInstance().core.setString("myVariable", selectClause);
			Crashlytics.getInstance().core.logException(nullEx);	
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(flagOff);
			alertDialog.setMessage(getString(R.string.null_exception_on_userdetailed));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new FinishSessionClickListener(this));
			alertDialog.show();
			return;
       	} finally {
	   		if ((resultCursor != null) && (resultCursor.isClosed() == flagOff)) {
	   			resultCursor.close();
	   		}
       	}
    }
    /**
     * In list mode only the offsets move. Otherwise pointsIndex moves and the buttons follow it.
     */
    void navigate(int targetCriteria) {
    	boolean validated = flagOff;
    	switch(targetCriteria) {
    		case 0x00: {
    			// first 
    			if (listMode) {
    				lastNav -= 0x02;
    			} else {
    				// Jumping to the first point disables rewind and up and enables down and
    				// forward.
    				MainFragment2.pointsIndex = 0x00;
    	    		if (hideEndButtons == flagOff) {setButtonState(rewindButton, flagOff);}
        	        setButtonState(arrowUpButton, flagOff);
        	        setButtonState(arrowDownButton, flagOn);
    	    		if (hideEndButtons == flagOff) {setButtonState(forwardButton, flagOn);}
    			}
    			validated = flagOn;
    			break;
    		}
    		case 0x01: {
    			// back
    			if (listMode) {
    				lastNav2 -= 0x02;
    				validated = flagOn;
    			} else {
	        		// Back at index 0 does nothing. Reaching index 0 disables rewind and up, and
	        		// leaving the last point re-enables down and forward.
	        		if (MainFragment2.pointsIndex-0x01 >= 0x00) {
	        			if (MainFragment2.pointsIndex - 0x01 == 0x00) {
		    	    		if (hideEndButtons == flagOff) {setButtonState(rewindButton, flagOff);}
	        				setButtonState(arrowUpButton, flagOff);
	        			}
	        			if (arrowDownButton.isEnabled() == flagOff) {
        	        		setButtonState(arrowDownButton, flagOn);
        	    			if (hideEndButtons == flagOff) {setButtonState(forwardButton, flagOn);}
	        			}
	        			MainFragment2.pointsIndex--;
		        		validated = flagOn;
	        		}
    			}
    			break;
    		}
    		case 0x02: {
    			// forward
    			if (listMode) {
    				lastNav2 += 0x02;
    				validated = flagOn;
    			} else {
	        		final int listLength = MainFragment2.pointsArray.size();
	        		// Forward from the last index does nothing. For example, with 5 points at
	        		// index 3, forward lands on 4, the last, and disables down and forward.
	        		if (MainFragment2.pointsIndex+0x01 < listLength) {
	        			if (MainFragment2.pointsIndex+0x01 == listLength-0x01) {
	        				setButtonState(arrowDownButton, flagOff);
	        	    		if (hideEndButtons == flagOff) {setButtonState(forwardButton, flagOff);}
	        			}
	        			if (arrowUpButton.isEnabled() == flagOff) {
		    	    		if (hideEndButtons == flagOff) {setButtonState(rewindButton, flagOn);}
	        				setButtonState(arrowUpButton, flagOn);
	        			}
	        			MainFragment2.pointsIndex++;
		        		validated = flagOn;
	        		}
    			}
    			break;
    		}
    		case 0x03: {
    			// last 
    			if (listMode) {
    				lastNav += 0x02;
    			} else {
	        		// An empty list gives index -1 here, which the range check below catches.
	        		MainFragment2.pointsIndex = MainFragment2.pointsArray.size()-0x01;
	    	   		if (hideEndButtons == flagOff) {setButtonState(rewindButton, flagOn);}
		            setButtonState(arrowUpButton, flagOn);
	        		setButtonState(arrowDownButton, flagOff);
	        	    if (hideEndButtons == flagOff) {setButtonState(forwardButton, flagOff);}
    			}
    			validated = flagOn;
    			break;
    		}
    	}
    	if (validated) {
    		boolean inRange = flagOn;
    		// A null list, or an index outside it, is reported with the list size and the
    		// selection, and a dialog is shown instead of navigating.
    		if ((MainFragment2.pointsArray == null) || (MainFragment2.pointsIndex < 0x00) || (MainFragment2.pointsIndex >= MainFragment2.pointsArray.size())) {
    			// report the bad index and tell the user
    			String state = String.format(Locale.getDefault(), "pointsArray.size = %d, pointsCurrIdx = %d, selection = %s, whereClause = %s",
    					(MainFragment2.pointsArray == null) ? 0 : MainFragment2.pointsArray.size(), MainFragment2.pointsIndex, MainFragment2.selectionClause, MainFragment2.diseaseCause);
    			Crashlytics.getInstance().core.setString("myVariable", state);
    			Crashlytics.getInstance().core.logException(new Exception("<SE>PD:traversinActions()"));
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Attention:");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(flagOff);
				alertDialog.setMessage(getString(R.string.detail_traverse_exception));
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ResultCancelClickListener(this));
				alertDialog.show();
				inRange = flagOff;
    		}
    		if (inRange) {
			   	// The new point becomes the shared selection "main.pointslocation._id=N" and the
			   	// currentPointId. It is saved to preferences and the selection stack, and the
			   	// screen rebinds without rerunning the points query.
			   	int anId = MainFragment2.pointsArray.get(MainFragment2.pointsIndex);
	    		MainFragment2.selectionClause = "main.pointslocation._id=" + Integer.toString(anId);
	    		MainFragment2.currentPointId = anId;
				SharedPreferences settings = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE); 
	       		SharedPreferences.Editor editor = settings.edit();
	       		editor.putString("sipt8", MainFragment2.selectionClause);
	       		editor.apply();
	       		SelectionStackHelper.updateTopSelectionArguments(128);
				if (AppUtils.debugLog) {
					Log.d("MyDebug", String.format(Locale.getDefault(), "set__ - %s", MainFragment2.selectionClause));
				}
	    	    // rebind stored data to screen
	    	    bindData(flagOff);
	    	    // force to top
	    	    detailScroll.post(new Runnable() {
		            @Override
		            public void run() {detailScroll.scrollTo(0,0);}  // scroll to top once the text is laid out
		        });	              		
	        	// force refresh
	    		getActivity().invalidateOptionsMenu();  		
    		}
    	}
    }
	/**
	 * hideEndButtons blocks changes to every button passed here, not only the end ones. A disabled
	 * button is made invisible, keeping its space in the layout.
	 */
	private void setButtonState(ImageButton button, boolean status) {
		// exit condition
		if (hideEndButtons) {return;}
		// processing
		if (status) {
			button.setEnabled(flagOn);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setEnabled(flagOff);
			button.setVisibility(View.INVISIBLE);			
		}
	}
	protected void openPointsList() {
		// skipSave swallows exactly one call. Otherwise the combinations text becomes the points
		// search, and an empty text shows a dialog instead.
		if (skipSave) {
			skipSave = flagOff;
			return;
		} 
		MainFragment2.pointsSearchText = needlingComboEdit.getText().toString();
		if ( (MainFragment2.pointsSearchText == null) || (MainFragment2.pointsSearchText.length() == 0x00) ) {
	    	MessageDialog msgDlg = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "There are no %s to view!", "Points"));
	    	msgDlg.show(getActivity().getSupportFragmentManager(), "dialog"); 
			return;
		}
		MainFragment2.searchUsesNetwork = MainFragment2.networkReadyQ = flagOn;
        StringBuffer patchedWhereClause = new StringBuffer(SearchQueryBuilder.buildPointsLocationWhere(needlingComboEdit.getText().toString()));
		// The generated where clause is used twice. In one copy "xxxx" becomes "main". In the
		// other it becomes "userDB", with its condition wrapped in parentheses by turning "WHERE
		// userDB" into "WHERE (userDB" and appending ")".
		MainFragment2.pointsQuery = PointQueries.buildWhereClause(patchedWhereClause.toString().replace("xxxx", "main"), patchedWhereClause.toString().replace("xxxx", "userDB").replace("WHERE userDB", "WHERE (userDB") + ")", database, pointData);
		MainFragment2.selectionClause = null;
		MainFragment2.categoryPointsQuery = null;
		MainFragment2.currentSearchTitle = "Points";
		// The current title is pushed onto the navigation stack and the selection arguments are
		// pushed, so returning can restore this point.
		MainFragment2.navigationStack.addFirst(titleView.getText().toString());
		SelectionStackHelper.pushSelectionArguments(128);
		// The database is closed before the list fragment replaces this one, and onResume reopens
		// it on return.
		closeDatabase();
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		// replace the container content and add the transaction to the back stack
		fragmentTransaction.replace(R.id.base_layout, useLinearList ? new LinearPointsFragment() : new PointsListFragment(), useLinearList ? "PointsLinearList" : "PointsList");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();		        				
	}
	private void closeDatabase() {
        // close the database
		try {
			// SQL errors are logged and the field is kept. Any other exception nulls database.
			// Both garbage-collection calls only request a collection.
			DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException sqlEx) {
            DatabaseHelper.logSqlException(sqlEx);
        } catch (Exception ex) {
        	database = null;
        }
		System.gc();
		Runtime.getRuntime().gc();		
	}
	private void openDatabase() {
		// open the database
		try {
			// Each successful open makes a new AppSettings bound to the database. On failure a
			// dialog asks for a restart, and the previous fields stay.
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			pointData = new AppSettings();
			pointData.setDatabase(database);			
		} catch (SQLException ex) {
	    	MessageDialog msgDlg = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
	    	msgDlg.show(getActivity().getSupportFragmentManager(), "dialog"); 
		}
	}	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every event by returning true, and applies imageMatrix to the view after each
		// one.
		final MotionEventWrapper eventWrapper = MotionEventWrapper.obtain(event);
		ImageView view = (ImageView) v;
	    logTouchEvent(eventWrapper);
	    // handles all the events and points
	    switch (eventWrapper.getAction() & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN:
		    	// The current transform is snapshotted so the drag is measured from where the
		    	// finger went down.
		    	savedMatrix.set(imageMatrix);
		        dragStart.set(eventWrapper.getX(), eventWrapper.getY());
		        Log.d("PD:onTouch()", "mode=DRAG");
		    	touchMode = DRAG;
		        break;
		    case MotionEvent.ACTION_UP: 
		    case MotionEvent.ACTION_POINTER_UP: {
		    	touchMode = NONE;
		    	Log.d("PD:onTouch()", "mode=NONE");
        		// Lifting a finger tests for a tapped point only when tags are toggled.
        		if (tagsToggled) {
       				try {
       					// map the touch onto the image's coordinate space and jump to a tapped point
       					float scaleFactor = imageHeight / 280f;
       					// Touch coordinates are divided by imageHeight / 280, so with imageHeight
       					// 560 the touch (300,400) becomes (150,200) in image units.
       					float touchX = eventWrapper.getX();
       					float touchY = eventWrapper.getY();
       					touchX /= scaleFactor;
       					touchY /= scaleFactor;
       					for (int index = 0; index < pointCoords.length; index++) {
       						int testId = pointCoords[index].pointId;
       						if (pointId != testId) {
	        					float scheduledX = Math.abs(pointCoords[index].x1 - touchX);
	        					float scheduledY = Math.abs(pointCoords[index].y1 - touchY);
	           					// A point counts as tapped when x1 is within 10 of x and
	           					// y1 is within 15 of y, in image units. The current point is
	           					// never a target.
	           					if ((scheduledX <= 10) && (scheduledY <= 15)) {
	        						MainFragment2.currentPointId = testId;
	           						// position just before the tapped point, navigate() steps onto it
	           						MainFragment2.pointsIndex = -1;
	    	    					// pointsIndex becomes the position before testId so that
	    	    					// navigate(2) steps onto it: list [5,9,12] with 12 gives 1,
	    	    					// then 2. An id not in the list ends at the last index, and
	    	    					// forward then does nothing.
	    	    					for (int candidateId : MainFragment2.pointsArray) {
	    	    						if (candidateId == testId) {break;}
	    	    						MainFragment2.pointsIndex++;	    	    						
	    	    					}	        					
	        						navigate(0x02);
	           					}
       						}
       					}
       				} catch(Exception E) {
       					// Any failure, such as a null pointCoords, is logged, with a fallback
       					// message when the exception has none.
       					String reason = (E.getLocalizedMessage() == null) ? "ACTION_UP Issue!" : E.getLocalizedMessage();
       					Log.e("PD:onTouch()", reason);
       				}
	    		}
        		break;        		
	        }
		    case MotionEvent.ACTION_POINTER_DOWN: {
		        oldDist = touchDistance(eventWrapper);
		        Log.d("PD:onTouch()", "oldDist=" + oldDist);
		        // A pinch starts only when the fingers are more than 10 pixels apart, which avoids
		        // a near-zero divisor for the scale.
		        if (oldDist > 10f) {
		            savedMatrix.set(imageMatrix);
		            touchMidpoint(zoomCenter, eventWrapper);
		            touchMode = ZOOM;
		            Log.d("PD:onTouch()", "mode=ZOOM");
		        }
		        break;        	
	        }
		    case MotionEvent.ACTION_MOVE: {
	            // Drag rebuilds the transform from the snapshot plus the total finger offset. Zoom
	            // scales by newDist / oldDist about the pinch midpoint, so 150 / 100 gives 1.5.
	            // Distances of 10 pixels or less are ignored.
	            if (touchMode == DRAG) {
		            imageMatrix.set(savedMatrix);
		            imageMatrix.postTranslate(eventWrapper.getX() - dragStart.x, eventWrapper.getY() - dragStart.y);
	            } else if (touchMode == ZOOM) {
	                float newDist = touchDistance(eventWrapper);
	                Log.d("PD:onTouch()", "newDist=" + newDist);
	                if (newDist > 10f) {
	                    imageMatrix.set(savedMatrix);
	                    float scale = newDist / oldDist;
	                    imageMatrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);
	                }
	            }
	            break;
		    }
	    }
	    view.setImageMatrix(imageMatrix);
	    return true;
	}
	@SuppressLint("InlinedApi")
	private void logTouchEvent(MotionEventWrapper event) {
	    // Builds a line such as "event ACTION_DOWN[#0(pid 0)=120,340]" for the debug log. The
	    // names table covers action codes 0 to 9.
	    String names[] = {"DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" , "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?"};
	    StringBuilder sb = new StringBuilder();
	    int action = event.getAction();
	    int actionCode = action & MotionEvent.ACTION_MASK;
	    sb.append("event ACTION_" ).append(names[actionCode]);
	    if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
	        // Shifting by ACTION_POINTER_ID_SHIFT exposes the pointer index that ACTION_MASK removed above.
	        sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
	        sb.append(')' );
	    }
	    sb.append('[' );
	    for (int i = 0; i < event.getPointerCount(); i++) {
	        sb.append('#' ).append(i);
	        sb.append("(pid " ).append(event.getPointerId(i));
	        sb.append(")=" ).append((int) event.getX(i));
	        sb.append(',' ).append((int) event.getY(i));
	        if (i + 1 < event.getPointerCount())
	            sb.append(';' );
	    }
	    sb.append(']' );
	    Log.d("PD:dumpEvent()", sb.toString());
	}
	/**
	 * Distance between pointers 0 and 1, so (0,0) and (30,40) give 50. Needs two pointers.
	 */
	private float touchDistance(MotionEventWrapper event) {
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return (float)Math.sqrt(x * x + y * y);
	}
	/**
	 * Midpoint of pointers 0 and 1, so (0,0) and (30,40) give (15,20).
	 */
	private void touchMidpoint(PointF point, MotionEventWrapper event) {
	    point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
	}	
	@Override
	public void onClick(View v) {
	}	
	/**
	 * Runs on each resume, replacing the previous detector and title listener. Both listeners are
	 * built with this fragment.
	 */
	private void setupGestures() {
		gestureDetector = new GestureDetector(getActivity(), new FlingGestureListener2(this));
		titleTouchListener = new GestureTouchListener2(this);
        titleView.setOnClickListener(this);
        titleView.setOnTouchListener(titleTouchListener);
	}
	private void setupAudio() {
		// Any old player is released first, so each resume starts from one fresh player. A new one
		// is made only with the pronunciation purchase; otherwise mediaPlayer stays null and
		// playback is skipped.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
			isAudioPlaying = flagOff;
		}
		if (MainFragment2.pointsPronPurchased) {
			mediaPlayer = new MediaPlayer();
			audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnErrorListener(errorListener);
	    	audioPath = getString(R.string.points_audio_path_name);
		} else {
			mediaPlayer = null;
		}		
	}
	/**
	 * Field initializers run at construction, so both listeners exist before setupAudio attaches
	 * them.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(this);
	private MediaPlayer.OnErrorListener errorListener = new PlaybackErrorListener(this);
	/**
	 * Each toggle flips the stored setting, mirrors it into the field that buildPointCoords and
	 * loadCursorData read, and redraws without rerunning the points query.
	 */
	protected void toggleAllPoints() {
		pointData.setAllPoints(!pointData.isAllPointsOn(), database);
		showAllPoints = pointData.isAllPointsOn();
        bindData(flagOff);
    }
	protected void toggleMeridian() {
		pointData.setMeridianOn(!pointData.isMeridianOn(), database);
		meridianOverlay = pointData.isMeridianOn();
        bindData(flagOff);
	}
	protected void toggleMeridians() {
		pointData.setMeridiansOn(!pointData.areMeridiansOn(), database);
		meridiansOn = pointData.areMeridiansOn();
        bindData(flagOff);
	}	
	/**
	 * Sets the shared refresh flag, which onResume consumes by removing the first navigation
	 * entry, and pops the selection arguments for request 128.
	 */
	private void markRefreshNeeded() {
		MainFragment2.pendingRefresh = flagOn;
		SelectionStackHelper.popSelectionArguments(128);
	}
	public void showSearchDialog() {
		// mark this fragment for the dialog's result
		pendingFragment = this;
	    SearchDialogFragment2 newFragment = SearchDialogFragment2.newInstance("Search", "Enter search phrase then click on Search.");
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
	    // commitAllowingStateLoss lets the dialog be added even after state has been saved, where
	    // commit would throw.
	    ft.add(newFragment, "dialog").commitAllowingStateLoss();
	}
    public void searchPoints(String phrase) {
		// An empty phrase gets a dialog. A non-empty phrase is ignored while a search runs.
		// Otherwise it is normalized and validated: an invalid result shows a dialog and clears
		// isSearching, and a valid one starts PhraseSearchTask with the normalized text.
		if (phrase.length() > 0) {
			if (MainFragment2.isSearching == flagOff) {
				MainFragment2.isSearching = flagOn;
				MainFragment2.searchText = AppUtils.normalizeSearch(phrase);
				boolean isValid = AppUtils.isValidSearch(MainFragment2.searchText);
				// validate before continuing
				if (isValid == flagOff) {
					AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle("Attention:");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(flagOff);
					alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DismissClickListener2(this));
					alertDialog.show();
					MainFragment2.isSearching = flagOff;
				} else {
					PhraseSearchTask databaseTask = new PhraseSearchTask(this, this);
					databaseTask.execute(new String[]{MainFragment2.searchText});
				}
			}
		} else {
			// inform user selection was invalid and return
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(flagOff);
			alertDialog.setMessage(getActivity().getString(R.string.search_category));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CancelClickListener2(this));
			alertDialog.show();
		}
	}
	public void onSearchDismissed() {}
	public void onSearchCleared() {}
	// counts the points sharing the image
	private int countImageMatches(String imageName, String commonName, int constId) {
       	// Counts rows for the image, grouped by meridian_points, plus the current pointId. The
       	// rows are those outside the meridian when showAllPoints is on, and those inside it
       	// otherwise. AND binds tighter than OR in both clauses.
       	String tempSelectClause = PointQueries.getImagePrefix() + " image='" + imageName + "' ";
		if (showAllPoints) {
			tempSelectClause += " AND common_name NOT LIKE '%" + commonName + "%' OR _id=" + Integer.toString(pointId) + " GROUP BY meridian_points";
		} else {
			tempSelectClause += " AND common_name LIKE '%" + commonName + "%' OR _id=" + Integer.toString(pointId) + " GROUP BY meridian_points";
		}
  	  	if (AppUtils.verboseLog) {Log.d("PD:loadSysSupplData-2()", tempSelectClause);}
  	  	SQLiteCursor tempResultCursor = (SQLiteCursor) database.rawQuery(tempSelectClause, null);		
		int matchCount = tempResultCursor.getCount();
		tempResultCursor.close();
		return matchCount;
	}	
}
