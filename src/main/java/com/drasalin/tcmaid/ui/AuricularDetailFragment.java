/*
 * Shows one auricular point record and lets the user edit it, flip its image, mark it as a
 * favorite and step through a list of record ids. On resume the database is opened, display
 * settings are read, and refreshViews runs four stages in a fixed order: bind the navigation
 * buttons, reset field visibility, fill the fields from the built-in row selected by
 * MainFragment2.lastSearchText, then overlay any matching row from userDB.auricular. Selection
 * state lives in MainFragment2 statics (activeIndex, auricularIndex, auricularIds, selectedIds,
 * lastSearchText), and the current where clause is also persisted under "siaur5" in the
 * "primarykeys" preferences. Saving writes the visible field texts back to userDB.auricular, and
 * the image view supports drag and pinch zoom through a shared Matrix.
 */
package com.drasalin.tcmaid.ui;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.database.PointRecord;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.draw.MotionEventWrapper;
import com.drasalin.tcmaid.draw.PointDraw;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Acts as its own click, long-click and touch listener. The touch handler drives pan and zoom of
 * the image view, the long-click handler captures field text for the Copy context item, and
 * onClick, attached to the title, does nothing. Most other behaviour depends on MainFragment2
 * statics being set before this fragment resumes.
 */
public class AuricularDetailFragment extends Fragment implements android.view.View.OnClickListener, android.view.View.OnLongClickListener, android.view.View.OnTouchListener {


    // region <Controls>
    View                rootView;
    /**
     * Holds the point name from the main row, or the user row's name for records above 1000. When
     * markUserEdits is on, a user-modified built-in record shows a single leading '*'. The title
     * also receives the swipe touch listener.
     */
    TextView            titleView;
    /**
     * Scrolled back to the top after a save and after each navigation step, using a Runnable
     * posted so that it runs after the refreshed layout.
     */
    ScrollView          scrollView;
    /**
     * Looked up again after each image release, because the release code sets this field to null
     * before requesting garbage collection.
     */
    ImageView           imageView;
    /**
     * The four fields are looked up again on every setupViews call. setupViews shows only those
     * whose offsets (1 to 4) appear in the active field list, and becomes focusable only in edit
     * mode.
     */
    EditText            locationField, indicationField, pointCategoryField, notesField;
    /**
     * Bound and given listeners in loadAuricularIds. setButtonState hides any disabled navigation
     * button, so isEnabled() on the arrows also tells whether they are visible.
     */
    ImageButton         favoriteButton, flipButton, altImageButton, rewindButton, forwardButton, arrowUpButton, arrowDownButton;
    // endregion

    // region <Fields>
    static AuricularDetailFragment  ownerFragment;
    /**
     * Written to the "point" column on save. It comes from main-row column 1, or from user-row
     * column 4 when activeIndex is above 1000.
     */
    String                          auricularName;
    /**
     * Feeds the file name of a saved alternate image. pickImage clears it to null when the image
     * is removed.
     */
    String                          originalName;
    /**
     * Path of the user's alternate PNG. It is saved to the alt_image column as an empty string
     * when null and restored from user-row column 5.
     */
    String                          altImagePath;
    /**
     * isTrue and isFalse serve as boolean literals throughout. hasFavorites holds the
     * showAuricularImages setting and gates all image work. isSearchMode holds
     * hideFirstLastButtons and hides rewind and forward. showingPlaceholder tracks toggleImage,
     * and favoriteEnabled holds useFavorites.
     */
    boolean                         isTrue = true, isFalse = !isTrue,
                                    editMode = isFalse, flagR = isFalse,
                                    scrollMode = isFalse, categoryMode = isFalse, hasFavorites = isFalse, hasAltImage = isFalse, flagB = isTrue,
                                    showingPlaceholder = isFalse, flagD = isFalse, favoriteEnabled = isFalse,
                                    isSearchMode = isFalse;
    // region <Swipe Vars>
    GestureDetector             gestureDetector;
    /**
     * Attached to the title view by setupGestures, together with the GestureDetector above.
     */
    View.OnTouchListener        touchListener;
    /**
     * Reset to GONE in setupViews and raised to VISIBLE only when field offset 0 is in the active
     * field list. Every later image replacement reuses this value, so a replaced image stays
     * hidden if the image field is not shown.
     */
    private int                 imageVisibility = View.GONE;
    // endregion
    // region <Pinch and Zoom Vars>
    Matrix                      imageMatrix = new Matrix(), savedMatrix = new Matrix();
    /**
     * touchMode is 0 when idle, 1 while dragging with one finger and 2 while pinching.
     * scrollOffset and zoomOffset move by 2 in navigate when scrollMode is set.
     */
    int                         touchMode = 0, scrollOffset, zoomOffset;
    /**
     * Filled by onLongClick with the pressed field's full text and read by the Copy context item.
     * The copy is therefore whatever the field held at the moment of the long press.
     */
    private String              clipboardText = "";
    // These PointF objects are used to record the point(s) the user is touching
    PointF startPoint = new PointF(), midPoint = new PointF();
    /**
     * Finger spacing measured when the second finger goes down. Each later move divides by it to
     * get the zoom ratio, and it is only replaced when the spacing exceeds 10 pixels.
     */
    float oldDistance = 1f;
    // endregion
    // region <Arrays for customized Category Dialog>
    String[]            categories;
    // endregion
    // region Favorite Vars
    boolean             isFavoriteChecked = isFalse;
    /**
     * Id checked against the favorites list. It comes from main-row column 0, or equals
     * activeIndex for user-created records above 1000.
     */
    private int         auricularId;
    /**
     * favoriteCount bounds the loop in setupViews. favoriteIds holds the column offsets parsed
     * from the comma-separated auricular field setting.
     */
    private int         favoriteCount, favoriteIds[];
    Fragment            childFragment = null;
    /**
     * categoryAvailable holds markUserEdits and enables the '*' title prefix. hasDefaultImage is
     * true while the nopicture resource stands in for an undecodable file. exiting blocks a second
     * Up press. readOnly drives which menu is inflated and whether Edit is enabled.
     */
    private boolean categoryAvailable      = isFalse, hasDefaultImage = false, exiting = false, readOnly = false;
    /**
     * Id of the view that opened the context menu. Paste uses it later to find the target field.
     */
    private int                         contextViewId;
    // endregion
    private android.database.sqlite.SQLiteDatabase database;
    /**
     * Replaced by a fresh AppSettings loaded from the database on every openDatabase call. It
     * supplies display, input, validation and favorites settings.
     */
    AppSettings                         favoritesRepository;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. All
     * setup happens in the lifecycle callbacks.
     */
    public AuricularDetailFragment() { }


    //<editor-fold desc="Event Bus">

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The registration check keeps this instance from being registered with the default
        // EventBus twice if onCreate runs again.
        super.onCreate(savedInstanceState);

        // Register EventBus
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }


    /**
     * Receives NamedCount events posted on the default EventBus. A count of zero recomputes
     * readOnly from fieldsPartial, rebuilds the menu and reloads the whole page, including the
     * buttons.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(NamedCount event) {

        if (event.getCount()==0) {
            readOnly = MainFragment2.fieldsPartial;
            getActivity().invalidateOptionsMenu();
            refreshViews(true);
        }
    }

    //</editor-fold>

    // Called to instantiate the fragment's user interface
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the title and scroll view are looked up here. The editable fields and buttons are
        // bound later, in refreshViews during onResume, so they are null until the first resume.
        super.onCreateView(inflater, container, savedInstanceState);

        // refresh the stored selection
        MainFragment2.lastSearchText = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("siaur5", "");

        // Orientation is only forced once MainFragment2 reports its data as ready. A setting of 1
        // requests portrait and 9 requests reverse portrait, and any other value leaves the
        // orientation unchanged.
        if (MainFragment2.isDataReady) {

            int                 orientation = AppUtils.getOrientationSetting(getActivity(), 1);
            if (orientation==1) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (orientation==9) getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        rootView = inflater.inflate(R.layout.auricular_detailed_edit, container, false);
        titleView = rootView.findViewById(R.id.tce_label);
        scrollView = rootView.findViewById(R.id.svDetail);
        // Keeps the soft keyboard from opening on its own when the detail page appears. onResume
        // sets the same mode again.
        getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return rootView;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {

        // Every case of the switch below only breaks, so a configuration change does nothing
        // beyond the superclass handling.
        super.onConfigurationChanged(newConfiguration);

        switch (newConfiguration.orientation)
        {

            case Configuration.ORIENTATION_LANDSCAPE:
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                break;

            default:
                break;
        }
    }


    /**
     * Reads the display settings and the list of shown fields. It needs favoritesRepository, so it
     * runs after openDatabase in onResume and reopens the database itself if the repository is
     * still null.
     */
    private void loadFavoriteIds() {

        if (favoritesRepository == null) {closeDatabase();openDatabase();}
        hasFavorites = favoritesRepository.showAuricularImages();
        isSearchMode = favoritesRepository.hideFirstLastButtons();
        categoryAvailable = favoritesRepository.markUserEdits();
        // favoriteCount starts as the full column count. It is only narrowed when partial fields
        // are in force and there is no selection.
        favoriteCount = AuricularQueries.getColumnIndexes().length;
        String[] favoriteColumns = new String[0];
        // An empty setting leaves favoriteColumns empty, so favoriteIds gets length 0.
        if (favoritesRepository.getAuricularFields().length() >0) {favoriteColumns = favoritesRepository.getAuricularFields().split(",");}
        favoriteIds = new int[favoriteColumns.length];
        int favoriteNdx = 0;
        // Each entry is parsed with Integer.valueOf, so a non-numeric entry throws
        // NumberFormatException out of this method.
        for (String favoriteColumn : favoriteColumns) {int colNdx = Integer.valueOf(favoriteColumn);favoriteIds[favoriteNdx++] = colNdx;}
        // At this point we have the number of favoriteCount
        if(MainFragment2.fieldsPartial && MainFragment2.selectionCount == 0) {
            // Example: with a five-entry column index array and a setting of "1,3", favoriteCount
            // becomes 2. Because 2 differs from 5, readOnly becomes true and the menu without Edit
            // is used.
            favoriteCount = favoriteIds.length;
            // only part of the fields are shown, so the record is read only
            if (favoriteCount != AuricularQueries.getColumnIndexes().length) {readOnly = true;}

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // The menu is cleared first because invalidateOptionsMenu is called after every refresh,
        // and this method then rebuilds it from scratch.
        super.onCreateOptionsMenu(menu, menuInflater);

        menu.clear();

        // In edit mode only the save menu appears, so searching, deleting and changing the image
        // all wait until edit mode ends.
        if (editMode) {menuInflater.inflate(R.menu.save_menu, menu);}
        else {
            // The reduced menu is used only when both partial fields and readOnly hold. Otherwise
            // the normal detail menu is inflated.
            if (MainFragment2.fieldsPartial && readOnly) {menuInflater.inflate(R.menu.edit_menu_detailed_sans_edit, menu);}
            else {menuInflater.inflate(R.menu.edit_menu_detailed, menu);}                                                                               // normal

            // Records above 1000 get an image item and a Delete item with id 3. The image item has
            // id 4 and reads "Remove Image" when an alternate image is loaded, or id 2 and reads
            // "Add Image" otherwise. When images are turned off, the item with id 0 is removed
            // instead.
            if (MainFragment2.activeIndex > 1000) {         // user modified record
                 if (hasFavorites) {menu.add(Menu.NONE, (hasAltImage) ? 4 : 2, Menu.NONE, (!hasAltImage) ? "Add Image" : "Remove Image").setIcon(android.R.drawable.ic_menu_delete);}
                 else {menu.removeItem(0);}
                menu.add(Menu.NONE, 3, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_delete);

            } else {                                        // not a user modified record
                 // Built-in records get the same image item labelled "Change Image" rather than
                 // "Add Image", and no Delete item, so deleteRecord is only reachable for user
                 // records.
                 if (hasFavorites) {menu.add(Menu.NONE, (hasAltImage) ? 4 : 2, Menu.NONE, (!hasAltImage) ? "Change Image" : "Remove Image").setIcon(android.R.drawable.ic_menu_camera);}
                 else {menu.removeItem(0);}
            }

        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Finds the first item titled "Edit", ignoring case. It is enabled unless partial fields
        // and readOnly both hold, and the loop stops at that item.
        for (int i = 0; i < menu.size(); i++) {

            MenuItem menuItem = menu.getItem(i);

            if (menuItem.getTitle().toString().equalsIgnoreCase("Edit")) {menuItem.setEnabled(!MainFragment2.fieldsPartial || !readOnly); break;}
        }

    }


    // Called when an options item is clicked
    @SuppressWarnings("all")
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {

        switch (menuItem.getItemId()) {

            case R.id.search:
                showSearchDialog();
                return true;

            // Save and Edit both go through toggleEditMode, which flips the mode based on the
            // current editMode flag.
            case R.id.menu_save:
                toggleEditMode();
                return true;

            case R.id.menu_edit:
                toggleEditMode();
                return true;

            case R.id.jump_home:
                goBack();
                return true;

            // Ids 2 and 4 share pickImage, which adds or removes the image according to
            // hasAltImage rather than according to the id.
            case 2:
            case 4:
                pickImage();
                return true;

            case 3:
                confirmDelete();
                return true;

            // The exiting flag lets only the first Up press hide the keyboard, flag the list for
            // refresh and finish the activity. Later presses are consumed and do nothing.
            case android.R.id.home:         // Back button
                if (exiting) {return true;}
                else {
                    exiting = true;
                    android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
                    markReturnedFromDetail();
                    getActivity().finish();
                }
                return true;

            default: return super.onOptionsItemSelected(menuItem);
        }

    } // end onOptionsItemSelected() method


    /**
     * Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry on this fragment
     * manager's back stack.
     */
    private void goBack() {getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);}


    // Called when the user long-presses on a View
    @Override
    public void onCreateContextMenu(ContextMenu menu, android.view.View view,  ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, view, menuInfo);

        // The menu is cleared and rebuilt each time, so only Copy and, in edit mode, Paste appear.
        menu.clear();

        menu.setHeaderTitle("Field Data:");
        // Copy uses item id 2. It copies the text captured by onLongClick, not the text at the
        // moment the item is chosen.
        menu.add(Menu.NONE, 2, Menu.NONE, "Copy");

        // save the context view's id for later use in other menu item methods
        contextViewId = view.getId();

        // Paste, item id 3, is only offered in edit mode, when the fields can be focused and
        // changed.
        if (editMode) {
            ClipboardHelper helper = new ClipboardHelper();
            helper.addPasteMenuItem(menu, 3, "clipboard", getActivity());
        }
    }


    // Used only for the context menu items
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Puts the long-pressed field's text, held in clipboardText, on the clipboard and confirms
        // with a short toast.
        if (item.getTitle() == "Copy") {
            ClipboardHelper helper = new ClipboardHelper();
            helper.copyToClipboard(item, clipboardText, "clipboard", getActivity());
            Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
            return super.onContextItemSelected(item);

        } else if (item.getTitle() == "Paste") {
            // Paste replaces the whole text of the field saved in contextViewId instead of
            // inserting at the cursor. It is checked against editMode again in case the mode
            // changed while the menu was open.
            if (editMode) {
                ClipboardHelper helper = new ClipboardHelper();
                String pastedText = helper.getClipboardText(item, contextViewId, "clipboard", getActivity());
                EditText editText = rootView.findViewById(contextViewId);
                editText.setText(pastedText);
            }
        }

        return super.onContextItemSelected(item);
    }


    @Override
    public boolean onLongClick(View view) {

        EditText editText;
        // Returning false leaves the long press unconsumed, so the context menu registered on the
        // same field still opens after the text is captured.
        if (view instanceof EditText) {editText = (EditText) view;clipboardText = editText.getText().toString();}

        return false;
    }


    @Override
    public void onDestroy() {

        // Unregisters from EventBus and closes the database before releasing the drawables under
        // the root layout.
        super.onDestroy();

        // Unregister EventBus
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }

        closeDatabase();

        try {
            if (hasDefaultImage) {imageView.setBackgroundResource(0);}
            AppUtils.unbindDrawables(rootView.findViewById(R.id.adeRV));
        } catch (Exception e) {e.printStackTrace();}

        // Requests a garbage collection after the bitmaps have been released.
        System.gc();
    }


    // Called when the View is not visible
    @Override
    public void onStop() {

        // Hides the keyboard and closes the database. Unless skipPrefsSave is set, it also stores
        // lastSearchText under "siaur5" so that onResume can reselect the same record.
        super.onStop();

        try {
            // Hide the keyboard.
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);

            closeDatabase();

            if (!MainFragment2.skipPrefsSave) {
                android.content.SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
                editor.putString("siaur5", MainFragment2.lastSearchText);
                editor.apply();
            }
        } catch (NullPointerException e) {android.util.Log.e("onStop()", e.getLocalizedMessage());}
    }


    // Called when FragmentActivity is no longer resumed
    @Override
    public void onPause() {

        // Leaving the screen drops edit mode without saving. When onResume reloads the record,
        // unsaved edits are replaced by the database values.
        super.onPause();

        FragmentBaseClass.startSplashTimer();
        closeDatabase();
        editMode = MainFragment2.editModeFlag = isFalse;
    }


    // Called when the fragment becomes active again
    @Override
    public void onResume() {

        // The resume order matters: open the database, read settings, restore the where clause,
        // then refresh the views and attach gestures, because each step uses state set by the one
        // before it.
        super.onResume();

        if (FragmentBaseClass.timerActive) {android.util.Log.d("ForeBackCheck", "Returned from background");}

        FragmentBaseClass.cancelSplashTimer();

        // pendingRefresh is set by markReturnedFromDetail. It is consumed once here, and the first
        // entry of navigationStack is removed if there is one.
        if (MainFragment2.pendingRefresh) {
            MainFragment2.pendingRefresh = isFalse;
            if (MainFragment2.navigationStack.size() > 0) {MainFragment2.navigationStack.removeFirst();}
        }

        // Load Action Bar title
        getActivity().setTitle(MainFragment2.peekPath());

        // Without this call the fragment's options menu items would not be added to the action
        // bar.
        setHasOptionsMenu(true); // needed to show Actionbar
        openDatabase();
        loadFavoriteIds();
        // Restores the where clause saved under "siaur5", for example "main.auricular._id=42" as
        // written by navigate, so loadSupplementalData selects the same row.
        MainFragment2.lastSearchText = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("siaur5", "");
        MainFragment2.lastRequestCode = 1;
        SelectionStackHelper.processTopSelectionArguments(1);

        titleView = rootView.findViewById(R.id.tce_label);
        scrollView = rootView.findViewById(R.id.svDetail);

        // Suppress auto-display of keyboard
        getActivity().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // refreshViews(true) also binds and enables the navigation buttons. It must run before
        // setupGestures, which relies on titleView.
        refreshViews(true);

        // add listener for swipe gestures between pages
        setupGestures();

        // reset scroll position
        scrollView.smoothScrollTo(0, 0);
    }


    // Called to retrieve per-instance state from an fragment
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Field values are read from the views. The try block logs any exception, such as fields
        // that have not been bound yet, instead of letting the save fail.
        try {
            // Simply cache the screen
            savedInstanceState.putBoolean("SIDetailInEditModeAuricular", editMode);
            savedInstanceState.putString("SIDetailAuricularName", auricularName);
            savedInstanceState.putString("SIDetailAuricularLocation", this.locationField.getText().toString());
            savedInstanceState.putString("SIDetailAuricularIndication", indicationField.getText().toString());
            savedInstanceState.putString("SIDetailAuricularPointCat", pointCategoryField.getText().toString());
            savedInstanceState.putString("SIDetailAuricularNotes", notesField.getText().toString());
            savedInstanceState.putString("SIDetailAuricularAltImage", (altImagePath == null) ? "" : altImagePath);
            savedInstanceState.putInt("SIDetailAuricularImageState", imageVisibility);
            // Also stores the current list position and the id list, so both are in the bundle
            // with the field texts.
            savedInstanceState.putInt("siaur0", MainFragment2.auricularIndex);
            savedInstanceState.putIntegerArrayList("siaur1", MainFragment2.auricularIds);

        } catch (Exception e) {android.util.Log.e("AD:onSaveInstanceState", e.getLocalizedMessage());}
    }


    /**
     * Does nothing beyond the superclass call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }


    // Called with the result of an activity started from this fragment, such as the image picker
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);

        // For request 1350, result code 2 is passed on to the activity, which then finishes.
        if (requestCode == 1350) {if (resultCode == 2) {getActivity().setResult(2);getActivity().finish();}}

        // Any RESULT_OK is handled as a picked image, whatever the request code. The database is
        // reopened first because saveRecord writes to it.
        if (resultCode == android.app.Activity.RESULT_OK) {

            openDatabase();

            android.net.Uri uri = resultData.getData();
            Log.i("onActivityResult", uri.toString());

            try {

                // Anything that is not an image URI gets a warning dialog and leaves the record
                // unchanged.
                if (AppUtils.isImageUri(getContext(), uri)) {

                    // release the current image before loading the new one
                    AppUtils.releaseImageView(imageView);
                    // The old image is released and the view reference dropped before decoding the
                    // new stream, which lowers peak memory while two bitmaps could be alive.
                    imageView.setImageBitmap(null);
                    imageView = null;
                    System.gc();
                    imageView = rootView.findViewById(R.id.a_image);

                    Bitmap bitmap;
                    // The try-with-resources block closes the content stream even when decoding
                    // throws.
                    try (java.io.InputStream inputStream = getActivity().getContentResolver().openInputStream(uri)) {
                        bitmap = AppUtils.decodeStream(inputStream);
                    }

                    if (bitmap == null) {Log.e("AuricularDetail", "Bitmap is null");}
                    else {

                        // The picked bitmap is scaled for the screen. The original is recycled
                        // only when scaling produced a different bitmap, because the drawable may
                        // hold the original itself.
                        BitmapDrawable drawable = AppUtils.scaleToDrawable(getResources(), bitmap, uri.toString(), MainFragment2.screenDensity2, getActivity().getWindow());
                        if (drawable.getBitmap() != bitmap){AppUtils.recycleBitmap(bitmap);}

                        imageView.setImageDrawable(drawable);
                        imageView.setVisibility(imageVisibility);
                        hasAltImage = isTrue;

                        altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                        altImageButton.setVisibility(android.view.View.VISIBLE);
                        // Records above 1000 hide the flip button and built-in records show it.
                        // refreshViews and toggleEditMode apply the same rule.
                        if (MainFragment2.activeIndex > 1000) {flipButton.setVisibility(android.view.View.INVISIBLE); } else {flipButton.setVisibility(android.view.View.VISIBLE);}

                        // The file goes under the external storage directory plus the image_path
                        // string, named from originalName with "_alt.png" appended. A record shown
                        // again under the same name therefore overwrites its earlier picture.
                        altImagePath = String.format(java.util.Locale.getDefault(), "%s%s/%s_alt.png", Environment.getExternalStorageDirectory(), getString(R.string.image_path), AppUtils.toFileName(originalName));

                        // Convert and Write PNG file, then save the record with the new image path
                        try (FileOutputStream fos = new FileOutputStream(altImagePath)) {drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fos);fos.flush();saveRecord(altImagePath);}
                        catch (Exception e) {Log.e("AD:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage());}
                    }
                }
                else {
                    // Non-cancellable, so the user has to press OK to close it.
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Warning:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getString(R.string.wrong_mime_type_not_image));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NoopDialogListener(this)); alertDialog.show();
                }
             }
            catch (java.io.IOException e) {android.util.Log.e("AD:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());}
        }
    }


    /**
     * Entering edit mode builds input types from the settings, hides the navigation buttons so the
     * record cannot change mid-edit, and reloads the fields as focusable. Leaving edit mode saves
     * first and only restores the read-only layout if the save succeeds.
     */
    protected void toggleEditMode() {

        if (!editMode) {

            // number goes to the single-line category field and textFlags to the three multi-line
            // fields.
            int     number      = InputType.TYPE_CLASS_TEXT;              // single line text
            int     textFlags   = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;              // multi line text

            // Example: capitalize on and autocorrect on gives TEXT|CAP_SENTENCES|AUTO_CORRECT for
            // the category field and TEXT|MULTI_LINE|CAP_SENTENCES|AUTO_CORRECT for the others.
            if (favoritesRepository.capitalizeSentences()) {number = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;textFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;}
            if (favoritesRepository.autoCorrect()) {number = number | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;textFlags = textFlags | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;}
            else {
                // Only when both capitalize and autocorrect are off are suggestions turned off.
                // Both flag sets then also get the visible-password variation.
                if (!favoritesRepository.capitalizeSentences()) {textFlags = textFlags | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; number = number | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;}
            }

            // editMode must be true before refreshViews, because setupViews reads it to make the
            // fields focusable and to skip the read-only input types.
            editMode = MainFragment2.editModeFlag =isTrue; flagB = isFalse;
            favoriteButton.setVisibility(android.view.View.INVISIBLE);
            flipButton.setVisibility(android.view.View.INVISIBLE);
            altImageButton.setVisibility(android.view.View.INVISIBLE);
            rewindButton.setVisibility(android.view.View.INVISIBLE);
            arrowUpButton.setVisibility(android.view.View.INVISIBLE);
            arrowDownButton.setVisibility(android.view.View.INVISIBLE);
            forwardButton.setVisibility(android.view.View.INVISIBLE);
            // Reloads the record before the edit styling is applied, so the user edits the stored
            // values. setupViews leaves the input types alone in edit mode, so the calls below
            // take effect.
            refreshViews(false);

            TextHelper.configureFilterField(locationField, textFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(indicationField, textFlags, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(pointCategoryField, number, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(notesField, textFlags, R.layout.corners_detailed_add_edit);

            // Gives the last field a Done action on the keyboard.
            notesField.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            getActivity().invalidateOptionsMenu();
        }
        else {
            // If validation fails, saveRecord shows a dialog and returns false. The fragment then
            // stays in edit mode with the typed text intact.
            if (saveRecord(altImagePath)) {

                // Hide the keyboard.
                android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);

                // Favorite and navigation buttons come back. The flip and alt-image buttons come
                // back only when images are on.
                editMode = MainFragment2.editModeFlag = isFalse; flagB = isTrue;
                favoriteButton.setVisibility(android.view.View.VISIBLE);
                if (hasFavorites) {
                    altImageButton.setVisibility(android.view.View.VISIBLE);
                    if (MainFragment2.activeIndex > 1000) {flipButton.setVisibility(android.view.View.INVISIBLE);} else {flipButton.setVisibility(android.view.View.VISIBLE); }
                }
                rewindButton.setVisibility(android.view.View.VISIBLE);
                arrowUpButton.setVisibility(android.view.View.VISIBLE);
                arrowDownButton.setVisibility(android.view.View.VISIBLE);
                forwardButton.setVisibility(android.view.View.VISIBLE);
                // Restores the read-only input types and background, then reloads the record so
                // the fields show what was just stored.
                applyInputTypes();
                refreshViews(false);
                // The scroll reset is posted so it runs after the refreshed layout.
                scrollView.post(new ScrollResetRunnable2(this));
                getActivity().invalidateOptionsMenu();
            }
        }
    }


    /**
     * Sets the read-only input types and the corners_detailed background, in contrast to the
     * corners_detailed_add_edit background used while editing. Suggestions are off in both flag
     * sets.
     */
    private void applyInputTypes() {

        int     textFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS; // multi line text, no suggestions
        int     numbers = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

        TextHelper.configureFilterField(locationField, textFlags, R.layout.corners_detailed);
        TextHelper.configureFilterField(indicationField, textFlags, R.layout.corners_detailed);
        TextHelper.configureFilterField(pointCategoryField, numbers, R.layout.corners_detailed);
        TextHelper.configureFilterField(notesField, textFlags, R.layout.corners_detailed);
    }


    /**
     * Writes the current field values to userDB.auricular and returns false when validation
     * fails, in which case a dialog is shown and nothing is written, or when the write fails. A new record (activeIndex
     * equal to newRecordId) is inserted with id + 1000, which is the range treated everywhere as
     * user-created. An existing id is updated if a user row exists. Otherwise it is inserted with
     * an explicit _id so the user row matches the built-in one.
     */
    private boolean saveRecord(String altImagePath) {

        // Gets its result from validation and the database call. The field texts are collected
        // first, then validated, and the row is only written when the validation message is empty.
        ContentValues   targetContentValues = new ContentValues();
        boolean         returnValue = isFalse, exists = isTrue;
        int             insId = MainFragment2.activeIndex;

        // Starts by assuming success and an insert. The update path only applies when an existing
        // record already has a user row.
        returnValue = isTrue;
        exists = isFalse;

        // Save auricular record to database
        if (MainFragment2.activeIndex == AppUtils.newRecordId.intValue()) {insId = insId + 1000;}
        else {
            // Example: activeIndex 57 with no user row inserts a row whose _id is "57". If a user
            // row already exists, it updates the row where _id=57.
            exists = DatabaseHelper.existsById(AuricularQueries.buildUserCountQuery(), insId, database);
            if (!exists) {targetContentValues.put("_id", Integer.toString(insId));}
        }

        // The point name is not taken from a field; it is the name loaded from the database when
        // the record was displayed.
        targetContentValues.put("point", auricularName);
        targetContentValues.put("location", locationField.getText().toString());
        targetContentValues.put("indication", indicationField.getText().toString());
        targetContentValues.put("pointcat", pointCategoryField.getText().toString());
        targetContentValues.put("notes", notesField.getText().toString());
        // Taking both branches below together, alt_image ends up as altImagePath when that is
        // non-null and as "" otherwise.
        targetContentValues.put("alt_image", (altImagePath == null) ? "" : altImagePath);
        if (hasAltImage && altImagePath != null) {targetContentValues.put("alt_image", altImagePath);}
        else if (!hasAltImage && altImagePath == null) {targetContentValues.put("alt_image", "");}

        // validate returns an empty string when the values pass under the current validation mode.
        // Otherwise it returns a message, which is shown in front of the request to correct it.
        String msg = AuricularQueries.validate(favoritesRepository.getValidationMode(), targetContentValues);

        if (msg.length()>0) {
            MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving.", msg)).show(getActivity().getSupportFragmentManager(), "dialog");
            returnValue = isFalse;
        }

        else {

            // The table is named through its userDB prefix. An SQLException from either call is
            // logged and turns the result into false.
            try {if (exists != isTrue) {database.insertOrThrow("userDB.auricular", null, targetContentValues);} else {database.update("userDB.auricular", targetContentValues, "_id=" + Integer.toString(insId), null);}}
            catch(SQLException ex) {DatabaseHelper.logSqlException(ex); returnValue = isFalse;}
        }

        return returnValue;

    } // end saveRecord() function


    /**
     * With favorites turned off, the star button only pops the back stack. With favorites on, it
     * adds or removes this record's id in the comma-separated favorites list and swaps the star
     * icon.
     */
    final void toggleFavorite() {


        if (favoriteEnabled) {

            int     hasValues;
            String  tempStr, currentIds;

            hasValues = 0;
            // A non-empty in-use name means a favorites list is active. Otherwise a dialog
            // explains that no list has been set.
            tempStr = FavoritesDb.getInUseName(database,0); // inUse
            if (tempStr != null) {if (tempStr.length() != 0) {hasValues = 1;}}

            if (hasValues == 1) {

                currentIds = favoritesRepository.getAuricularFavorites();
                boolean onlyChild = isTrue;

                // already a favorite: remove it from the list
                if (AppSettings.containsId(currentIds, auricularId)) {

                    // Rebuilds the list without this id. onlyChild marks that no id has been
                    // written yet, so commas only go between ids. Example: "3,7,12" with id 7
                    // gives "3,12", and "7" alone gives "".
                    String  idArray[] = currentIds.split(",");
                    int     newId = 0;

                    currentIds = "";
                    for (int i = 0; i <idArray.length; i++) {

                        newId = Integer.parseInt(idArray[i]);
                        if (newId != auricularId) {
                            if (onlyChild) {currentIds = String.format(Locale.US, "%d", newId); onlyChild = isFalse;}
                            else {currentIds = currentIds + String.format(Locale.US, ",%d", newId);}
                        }
                    }

                    favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
                }

                // not a favorite yet: add it to the list
                else {
                    // Example: "3,12" with id 7 gives "3,12,7", and an empty or null list gives
                    // "7". Locale.US keeps the digits ASCII so the list can be parsed back.
                    if (currentIds != null && currentIds.length() > 0) {currentIds = String.format(Locale.US, "%s,%d", currentIds, auricularId);}
                    else {currentIds = String.format(Locale.US, "%d", auricularId);}
                    favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
                }

                // Writes the updated list through the settings object and the open database.
                favoritesRepository.saveAuricularFavorites(currentIds, database);
            }

            else {MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "No favorite list has been set for %s.", "Auricular")).show(getActivity().getSupportFragmentManager(), "dialog");}
        }
        else {goBack();}
    }


    /**
     * Only works when images are on. Each call flips showingPlaceholder. True shows the homunculus
     * drawable scaled to the screen; false reloads the record, which draws its own image again.
     */
    final void toggleImage() {

        if (hasFavorites) {

            showingPlaceholder = !showingPlaceholder;                                                                           // toggle boolean

            if (showingPlaceholder) {

                AppUtils.releaseImageView(imageView);
                imageView.setImageBitmap(null);
                imageView = null;
                System.gc();
                imageView = rootView.findViewById(R.id.a_image);                                                                // Make a place holder for image

                Bitmap bitmap = AppUtils.decodeResource(getResources(), R.drawable.homunculus);
                BitmapDrawable drawable = AppUtils.scaleToDrawable(getResources(), bitmap, getResources().getResourceEntryName(R.drawable.homunculus), MainFragment2.screenDensity2, getActivity().getWindow());
                if (drawable.getBitmap() != bitmap){AppUtils.recycleBitmap(bitmap);}

                imageView.setImageDrawable(drawable);                                                                           // Assign image to place holder
                imageView.setVisibility(imageVisibility);                                                                       // Re-display image
            }

            else {refreshViews(isFalse);}
        }
    }


    /**
     * With no alternate image, it opens the gallery with request code 0 if storage permission is
     * granted, or warns otherwise. With one, it clears the image fields, saves the record with an
     * empty alt_image and redraws.
     */
    final void pickImage() {

        if (!hasAltImage) {

            if (MainFragment2.hasStoragePermission(getActivity())) {

                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 0);

            } else {
                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getActivity().getString(R.string.permission_was_denied));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new EmptyDialogClickListener(this)); alertDialog.show();
            }
        } else {hasAltImage = isFalse; altImagePath = null; originalName = null; saveRecord(null); refreshViews(isFalse);}

        // Rebuilds the menu so the image item's label and id match the new hasAltImage.
        getActivity().invalidateOptionsMenu();
    }


    /******************************************  Navigation  *******************************************/

    final void goFirst() {navigate(0);}
    /**
     * Each navigation method passes a fixed code to navigate: 0 first, 1 previous, 2 next, 3 last.
     */
    final void goPrevious() {navigate(1);}
    final void goNext() {navigate(2);}
    final void goLast() {navigate(3);}

    /******************************************  Navigation  *******************************************/


    private void confirmDelete() {

        // Any dialog already shown under the same tag is removed before the confirmation appears.
        final String            tag = "dialog";
        androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        androidx.fragment.app.Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(tag);

        if (prev != null)
        {transaction.remove(prev);}
        transaction.addToBackStack(null);

        // Create and show the dialog.
        ownerFragment = this;
        // The confirmation text quotes the title as shown, including any '*' prefix.
        ConfirmDialog customFragment = ConfirmDialog.newInstance("Warning", "Are you sure you want to delete \"" + titleView.getText().toString() + "\"?");  // fragment reference by using newInstance
        customFragment.show(getFragmentManager().beginTransaction(), tag);
    }


    /**
     * Deletes only the user row whose _id is activeIndex. The menu offers Delete only for records
     * above 1000, so built-in rows in other tables are not touched here.
     */
    public void deleteRecord()
    {
        String    sql;


        // Build SQL statement
        sql = "DELETE FROM userDB.auricular WHERE _id=" + Integer.toString(MainFragment2.activeIndex);

        // After a successful delete, the list is flagged for refresh, lastSearchText is nulled so
        // the selection resets, and the fragment in base_layout is removed and the back stack
        // popped. An SQLException is logged and leaves the page as it is.
        try {
            database.execSQL(sql);
            markReturnedFromDetail();
            MainFragment2.lastSearchText = null;    // to force the selection to reset
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit(); getFragmentManager().popBackStack();}
        }

        catch(SQLException ex) {DatabaseHelper.logSqlException(ex);}

    } // end deleteRecord() method


    /**
     * The four stages run in a fixed order. The user row is loaded after the main row so its
     * values overwrite the built-in ones. With reloadIds false, the buttons and categories are
     * kept as they are.
     */
    private void refreshViews(boolean reloadIds)
    {

        if (reloadIds) {loadAuricularIds();}
        setupViews();
        loadSupplementalData();
        loadUserData();

        // Load Favorite image state
        if (hasFavorites) {

            // With an alternate image loaded, the alt button shows a clear icon. The flip button
            // follows the built-in versus user-record rule either way.
            if (hasAltImage) {
                altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                altImageButton.setVisibility(android.view.View.VISIBLE);
                if (MainFragment2.activeIndex > 1000) {flipButton.setVisibility(android.view.View.INVISIBLE);} else {flipButton.setVisibility(android.view.View.VISIBLE);}
            }

            else {
                altImageButton.setVisibility(android.view.View.INVISIBLE);
                if (MainFragment2.activeIndex > 1000) {flipButton.setVisibility(android.view.View.INVISIBLE);} else {flipButton.setVisibility(android.view.View.VISIBLE);}
            }
        }

        else {altImageButton.setVisibility(android.view.View.INVISIBLE);flipButton.setVisibility(android.view.View.INVISIBLE);}

        // Highlight the search text in the shown fields
        String filterTxt =  MainFragment2.searchText;
        // Highlighting only runs when there is exactly one selection. The source of the field list
        // depends on the active filter mode.
        if (MainFragment2.selectionCount == 1) {
            if (MainFragment2.filterPoints) {applyFieldValues(MainFragment2.currentHerbName, MainFragment2.searchText);}
            else if (MainFragment2.filterFormula) {
                // Builds a list of every main column offset. Example: with five column paths it
                // becomes "0,1,2,3,4", so every visible field is highlighted.
                String oneMapping = "";
                boolean     first = isTrue;
                for (int j = 0; j < AuricularQueries.getMainColumnPaths().length; j++) {
                    if (first) {oneMapping = String.format(Locale.getDefault(), "%d", j);first = isFalse;} else {oneMapping = String.format(Locale.getDefault(), "%s,%d", oneMapping, j);}
                }
                applyFieldValues(oneMapping, MainFragment2.searchText);
            }
            else if (MainFragment2.dedupeJoin && !MainFragment2.filterPoints && MainFragment2.lastOffset != -1 && MainFragment2.lastPosition != -1) {MainFragment2.currentHerbName = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset);applyFieldValues(MainFragment2.currentHerbName, MainFragment2.searchText);}
            else {applyFieldValues(favoritesRepository.getSearchFields(), MainFragment2.searchText);}
        }
        // searchText is restored to the value read before highlighting.
        MainFragment2.searchText = filterTxt;

        getActivity().invalidateOptionsMenu();
    }


    /**
     * Highlights searchTxt in the shown fields. A null or empty list does nothing.
     */
    private void applyFieldValues(String fields, String searchTxt) {

        if (fields != null) {

            if (fields.length() == 0) {return;}
            String fieldArray[] = fields.split(",");
            // In dedupeJoin mode without point filtering, the list is replaced by lastOffset
            // alone, so only that one field is highlighted.
            if (MainFragment2.dedupeJoin && !MainFragment2.filterPoints) {fieldArray = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset).split(",");}
            for (int i = 0; i < fieldArray.length; i++) {

                // Offsets 0 to 4 map to the title, location, indication, category and notes, and
                // other values match no case. The flag array is read before the switch, so an
                // offset beyond its length throws.
                int fieldOffset = Integer.parseInt(fieldArray[i].trim());
                boolean isChecked = AuricularQueries.getColumnFlags()[fieldOffset];

                switch (fieldOffset) {
                    case 0:
                        AppUtils.highlightLabel(isChecked,fieldOffset,titleView);
                        break;

                    case 1:
                        AppUtils.highlightText(isChecked,fieldOffset,locationField.getText());
                        break;

                    case 2:
                        AppUtils.highlightText(isChecked,fieldOffset,indicationField.getText());
                        break;

                    case 3:
                        AppUtils.highlightText(isChecked,fieldOffset,pointCategoryField.getText());
                        break;

                    case 4:
                        AppUtils.highlightText(isChecked,fieldOffset,notesField.getText());
                        break;
                }
            }
        }
    }


    /**
     * Loads the category names and binds every record button with its listener. It then sets the
     * button states from auricularIndex, so refreshViews only runs it when reloadIds is true.
     */
    private void loadAuricularIds() {

        android.database.sqlite.SQLiteCursor cursor = null;
        String query = "";

        try {

            // Load the distinct, sorted category names
            MainFragment2.lastQuery = AuricularQueries.buildDistinctCategoriesQuery();

            query = MainFragment2.lastQuery;
            // The query is kept in MainFragment2.lastQuery and in a local copy, so the
            // NullPointerException handler can report it to Crashlytics.
            cursor = (android.database.sqlite.SQLiteCursor) this.database.rawQuery(MainFragment2.lastQuery, null);
            categories = new String[cursor.getCount()];
            // The array is sized from the cursor count and filled row by row from column 0.
            if (cursor.moveToFirst()) {int i  = 0;do {categories[i++] = cursor.getString(0);} while (cursor.moveToNext());}
            cursor.close();
            // Duplicates are removed through a HashSet, which loses the order, so the names are
            // sorted again. Example: ["b","a","b"] becomes ["a","b"].
            categories = new java.util.HashSet<>(Arrays.asList(categories)).toArray(new String[0]);                                 // remove duplicates
            Arrays.sort(categories);                                                                                                        // sort values
        }

        catch (SQLException ex) {DatabaseHelper.logSqlException(ex);}
        catch (NullPointerException e) {Crashlytics.getInstance().core.setString("myVariable", query);Crashlytics.getInstance().core.logException(e);}
        finally {if (cursor != null && !cursor.isClosed()) {cursor.close();}}

        // Load up favorites button
        favoriteEnabled = favoritesRepository.useFavorites();
        // Each button is looked up again and given its own listener object that holds this
        // fragment.
        favoriteButton = rootView.findViewById(R.id.homebutton);
        favoriteButton.setOnClickListener(new NavClickListenerK(this));

        // Load up flip button
        flipButton = rootView.findViewById(R.id.flip);
        flipButton.setOnClickListener(new NavClickListenerL(this));
        // With images off, the flip and alt-image buttons are hidden here, and refreshViews hides
        // them again.
        if (!hasFavorites) {flipButton.setVisibility(android.view.View.INVISIBLE);}

        // Load up alt image button
        altImageButton = rootView.findViewById(R.id.alt_image);
        altImageButton.setOnClickListener(new NavClickListenerM(this));
        if (!hasFavorites) {altImageButton.setVisibility(android.view.View.INVISIBLE);}

        // Load up navigation buttons
        rewindButton = rootView.findViewById(R.id.rewindtostart);
        rewindButton.setOnClickListener(new NavClickListenerN(this));
        arrowUpButton = rootView.findViewById(R.id.arrowup);
        arrowUpButton.setOnClickListener(new NavClickListenerO(this));
        arrowDownButton = rootView.findViewById(R.id.arrowdown);
        arrowDownButton.setOnClickListener(new NavClickListenerP(this));
        forwardButton = rootView.findViewById(R.id.forwardtoend);
        forwardButton.setOnClickListener(new ClearClickListener(this));


        // The hideFirstLastButtons setting hides rewind and forward outright. All later state
        // changes skip these two buttons while it is set.
        if (isSearchMode) {
            rewindButton.setVisibility(android.view.View.INVISIBLE);
            forwardButton.setVisibility(android.view.View.INVISIBLE);
        }
        else {
            rewindButton.setVisibility(android.view.View.VISIBLE);
            forwardButton.setVisibility(android.view.View.VISIBLE);
        }

        favoriteButton.setVisibility(android.view.View.VISIBLE);
        arrowDownButton.setVisibility(android.view.View.VISIBLE);
        arrowUpButton.setVisibility(android.view.View.VISIBLE);

        // Example: at index 0 of five ids, rewind and up are disabled and hidden, and down and
        // forward are enabled. At index 4 the reverse applies. Indices in between keep whatever
        // enabled state the buttons already had.
        if(MainFragment2.auricularIndex == 0) {

            // Disable up arrow button if we're on the first record
            if (!isSearchMode) {setButtonState(rewindButton, isFalse);}
            setButtonState(arrowUpButton, isFalse);

            // enable down arrow button
            setButtonState(arrowDownButton, isTrue);
            if (!isSearchMode) {setButtonState(forwardButton, isTrue);}
        }

        // if we're on the last record, disable down arrow button
        else if (MainFragment2.auricularIndex == MainFragment2.auricularIds.size()-1) {

            // On the last record, up and rewind are enabled and down and forward are disabled.
            if (!isSearchMode) {setButtonState(rewindButton, isTrue);}
            setButtonState(arrowUpButton, isTrue);
            setButtonState(arrowDownButton, isFalse);
            if (!isSearchMode) {setButtonState(forwardButton, isFalse);}
        }

    } // end loadAuricularIds() method



    /**
     * Resets every field and its label to GONE. It then shows only the fields whose offsets come
     * from the active column list, and sets focus and listeners from editMode and the record
     * range.
     */
    private void setupViews() {

        // Computed once and cached: the smaller of the screen's width and height in pixels, for
        // example 1080 on a 1080 by 2340 display. Every image scaling call uses it.
        if (MainFragment2.screenDensity2 == 0) {DisplayMetrics dm = new DisplayMetrics(); getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);MainFragment2.screenDensity2 = Math.min(dm.widthPixels, dm.heightPixels);}

        // The image starts hidden on every refresh. It is only made visible again if offset 0 is
        // among the shown fields.
        scrollView = rootView.findViewById(R.id.svDetail);
        imageView = rootView.findViewById(R.id.a_image);
        imageVisibility = android.view.View.GONE;
        imageView.setVisibility(imageVisibility);

        // The field and its label are looked up again and hidden, so a field left out of the list
        // stays hidden.
        if (locationField != null) locationField = null;
        locationField = rootView.findViewById(R.id.a_location);                      // Location Field
        locationField.setVisibility(android.view.View.GONE);
        rootView.findViewById(R.id.a_locationsLbl).setVisibility(android.view.View.GONE);

        if (indicationField != null) indicationField = null;
        indicationField = rootView.findViewById(R.id.a_indications);                // Indications Field
        indicationField.setVisibility(android.view.View.GONE);
        rootView.findViewById(R.id.a_indicationsLbl).setVisibility(android.view.View.GONE);

        if (pointCategoryField != null) pointCategoryField = null;
        pointCategoryField = rootView.findViewById(R.id.a_pointcategory);           // Category Field
        pointCategoryField.setVisibility(android.view.View.GONE);
        rootView.findViewById(R.id.a_pointcategoryLbl).setVisibility(android.view.View.GONE);

        if (notesField != null) notesField = null;
        notesField = rootView.findViewById(R.id.a_notes);                           // Notes Field
        notesField.setVisibility(android.view.View.GONE);
        rootView.findViewById(R.id.a_notesLbl).setVisibility(android.view.View.GONE);

        // Expose Fields
        for (int i = 0; i < favoriteCount; i++) {

            // Maps loop position i to a field offset using the full column index list and the
            // selected ids.
            int fieldOffset = AppUtils.getFieldIndex(AuricularQueries.getColumnIndexes(), favoriteIds, i);

            switch (fieldOffset) {
                case 0:
                    // Showing the image also attaches the pinch-and-zoom handler. The matrix is
                    // reset to a translation of (1,1), so earlier pan and zoom are lost on each
                    // refresh.
                    imageVisibility = android.view.View.VISIBLE;
                    imageView.setVisibility(imageVisibility);
                    imageView.setOnTouchListener(this);
                    // Set up for Pinch and Zoom
                    imageMatrix.setTranslate(1f, 1f);
                    imageView.setImageMatrix(imageMatrix);
                    break;

                case 1:                                                     // Default locations Field
                    locationField.setVisibility(android.view.View.VISIBLE);
                    rootView.findViewById(R.id.a_locationsLbl).setVisibility(android.view.View.VISIBLE);
                    // The context menu gives Copy and Paste. The long-click listener records the
                    // text that Copy will use.
                    registerForContextMenu(locationField);
                    locationField.setOnLongClickListener(this);
                    // Outside edit mode the field cannot take focus, so taps do not open the
                    // keyboard, while long press still reaches the context menu.
                    if (editMode) {locationField.setFocusableInTouchMode(true); locationField.setFocusable(true);} else {locationField.setFocusableInTouchMode(false); locationField.setFocusable(false);}
                    break;

                case 2:                                                     // Default indications Field
                    indicationField.setVisibility(android.view.View.VISIBLE);
                    rootView.findViewById(R.id.a_indicationsLbl).setVisibility(android.view.View.VISIBLE);
                    registerForContextMenu(indicationField);
                    indicationField.setOnLongClickListener(this);
                    if (editMode) {indicationField.setFocusableInTouchMode(true); indicationField.setFocusable(true);} else {indicationField.setFocusableInTouchMode(false); indicationField.setFocusable(false);}
                    break;

                case 3:                                                     // Category Field
                    pointCategoryField.setVisibility(android.view.View.VISIBLE);
                    rootView.findViewById(R.id.a_pointcategoryLbl).setVisibility(android.view.View.VISIBLE);
                    // The category field gets no context menu. In edit mode, user records above
                    // 1000 get one click listener and built-in records another. Typing is blocked
                    // by setFocusable(false) in both cases.
                    pointCategoryField.setOnLongClickListener(this);
                    if (editMode && MainFragment2.activeIndex>1000) {
                        pointCategoryField.setFocusableInTouchMode(true);
                        pointCategoryField.setFocusable(false);
                        pointCategoryField.setClickable(true);
                        pointCategoryField.setEnabled(true);
                        pointCategoryField.setOnClickListener(new AuricularCategoryClickListener(this));
                    } else if (editMode) {
                        pointCategoryField.setFocusableInTouchMode(false);
                        pointCategoryField.setFocusable(false);
                        pointCategoryField.setEnabled(true);
                        pointCategoryField.setOnClickListener(new AuricularReadOnlyClickListener(this));
                    }
                    else {pointCategoryField.setFocusableInTouchMode(false); pointCategoryField.setFocusable(false); pointCategoryField.setClickable(false); pointCategoryField.setOnClickListener(null);}
                    break;

                // Notes behaves like location and indication: it is visible, has a context menu
                // and becomes focusable only in edit mode.
                case 4:                                                     // Default notes Field
                    notesField.setVisibility(android.view.View.VISIBLE);
                    rootView.findViewById(R.id.a_notesLbl).setVisibility(android.view.View.VISIBLE);
                    registerForContextMenu(notesField);
                    notesField.setOnLongClickListener(this);
                    if (editMode) {notesField.setFocusableInTouchMode(true); notesField.setFocusable(true);} else {notesField.setFocusableInTouchMode(false); notesField.setFocusable(false);}
                    break;
            }

        }

        // Set other controls based on mode
        if (!editMode) {applyInputTypes();}

    }


    /**
     * Fills the page from the single built-in row matched by lastSearchText. It draws the marker
     * image and builds the category text with suffixes. Zero or several matching rows leave the
     * field texts as they were.
     */
    private void loadSupplementalData() {

        android.database.sqlite.SQLiteCursor cursor = null;

        String  query = "";

        PointRecord pointRecord = new PointRecord();
        // Also stores the setting in MainFragment2.supplementalEnabled for code outside this
        // fragment.
        boolean displaySupplementalData = MainFragment2.supplementalEnabled = favoritesRepository.showSupplementalData();

        query = AuricularQueries.buildMainSelectQuery();
        // lastSearchText is a where-clause fragment such as "main.auricular._id=42", appended
        // directly to the select text.
        query = query + MainFragment2.lastSearchText;

        if (AppUtils.debugLogging) {android.util.Log.d("AD:loadSysSupplData()", query);}

        try {
            cursor = (android.database.sqlite.SQLiteCursor) database.rawQuery(query, null);

            int count = cursor.getCount();

            if (AppUtils.debugLogging) {Log.d("AD:loadSysSupplData()", "query count = " + Integer.toString(count));Log.d("AD:loadSysSupplData()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");}

            if (cursor.moveToFirst()){

                // Column layout read below: 0 id, 1 name, 2 location, 3 indication, 4 category, 5
                // shape, 6 to 15 y/x coordinate pairs, 16 to 18 length, orientation and placement,
                // 19 to 21 colour flags, 22 notes, 23 to 27 label flags, 28 and 29 label position.
                if (count == 1) {

                    pointRecord.pointId = cursor.getInt(0);
                    auricularId = cursor.getInt(0);
                    pointRecord.scalpLabel = null;
                    pointRecord.pointName = cursor.getString(1);
                    pointRecord.imageName = "auricular";
                    pointRecord.shapeType = cursor.getString(5);
                    pointRecord.y1 = cursor.getInt(6);
                    pointRecord.x1 = cursor.getInt(7);
                    pointRecord.y2 = cursor.getInt(8);
                    pointRecord.x2 = cursor.getInt(9);
                    pointRecord.y3 = cursor.getInt(10);
                    pointRecord.x3 = cursor.getInt(11);
                    pointRecord.y4 = cursor.getInt(12);
                    pointRecord.x4 = cursor.getInt(13);
                    pointRecord.y5 = cursor.getInt(14);
                    pointRecord.x5 = cursor.getInt(15);
                    pointRecord.shapeLength = cursor.getInt(16);
                    pointRecord.shapeOrientation = cursor.getString(17);
                    pointRecord.placement = cursor.getString(18);
                    // Each colour column counts as set only when it equals exactly 1.0. Example:
                    // red 1, green 1, blue 0 gives RGB (255, 128, 0).
                    pointRecord.red = (cursor.getFloat(19) == 1.0f) ? 255 : 0;
                    pointRecord.green = (cursor.getFloat(20) == 1.0f) ? 128 : 0;
                    pointRecord.blue = (cursor.getFloat(21) == 1.0f) ? 255 : 0;
                    pointRecord.labelY = cursor.getInt(28);
                    pointRecord.labelX = cursor.getInt(29);

                    // Markers 6 to 8 are set to -1 for every auricular record; only the five
                    // positions read above carry coordinates.
                    pointRecord.y6 = -1;
                    // The unused marker slots are set to -1 so that no coordinates are read for
                    // them.
                    pointRecord.x6 = -1;
                    pointRecord.y7 = -1;
                    pointRecord.x7 = -1;
                    pointRecord.x8 = -1;
                    pointRecord.y8 = -1;

                    // change pointer color model
                    if (!displaySupplementalData) {
                        // When the supplemental setting is off, the marker colour is forced to
                        // black.
                        pointRecord.red = 0;                           // red
                        pointRecord.green = 0;                         // green
                        pointRecord.blue = 0;                          // blue
                    }

                    // add control for point name
                    titleView.setText(cursor.getString(1));

                    // Insert Image, if available
                    String imageFileName = getResources().getResourceEntryName(R.drawable.auricular);

                    // Both names start as the main-row name. loadUserData replaces them for
                    // user-created records.
                    originalName = cursor.getString(1);
                    auricularName = cursor.getString(1);

                    if (hasFavorites) {

                        // The previous image is released and the view looked up again before the
                        // new bitmap is decoded.
                        AppUtils.releaseImageView(imageView);
                        imageView.setImageBitmap(null);
                        imageView = null;
                        System.gc();
                        imageView = rootView.findViewById(R.id.a_image);                                                                               // Make a place holder for imageName

                        // The base ear drawing is decoded with a 280 by 280 sampling request,
                        // which keeps the bitmap small before markers are drawn on it.
                        Bitmap bitmap = AppUtils.decodeSampledResource(getResources(), R.drawable.auricular, 280, 280);
                        if (AppUtils.debugLogging) {Log.d("AD:auricular row/col", "Row = " + Integer.toString(pointRecord.y1) + ", Col = "  + Integer.toString(pointRecord.x1));}

                        // PointDraw is built from the base bitmap's size and draws the record's
                        // markers into its buffer. The base bitmap is recycled right after
                        // construction, and the later steps use only the buffer.
                        PointDraw pointDraw = new PointDraw(getActivity(), bitmap, bitmap.getHeight(), bitmap.getWidth());
                        AppUtils.recycleBitmap(bitmap);
                        pointDraw.setMyDataImageWithDrawing(imageFileName, pointRecord);                                                                // Assign image to place holder
                        BitmapDrawable drawable = AppUtils.scaleToDrawable(getResources(), pointDraw.getBuffer(),   getResources().getResourceEntryName(R.drawable.auricular), MainFragment2.screenDensity2, getActivity().getWindow());
                        // The buffer is recycled only when scaling returned a different bitmap,
                        // because the drawable may use the buffer directly.
                        if (drawable.getBitmap() != pointDraw.getBuffer()){AppUtils.recycleBitmap(pointDraw.getBuffer());}
                        imageView.setImageDrawable(drawable);                                                                                           // Assign Image to ImageView
                        imageView.setVisibility(imageVisibility);                                                                                       // Re-enable image view

                    } else {imageView.setVisibility(android.view.View.GONE);}

                    // add control for location
                    this.locationField.setText(cursor.getString(2));

                    // add control for indication
                    indicationField.setText(cursor.getString(3));

                    // Labels are appended in a fixed order whatever their column numbers. Example:
                    // "Apex" with columns 23 and 26 set becomes "Apex, NADA, Stop Smoking".
                    String categoryText = cursor.getString(4);
                    if (cursor.getInt(25)>0){categoryText = String.format(Locale.getDefault(), "%s, ACACD", categoryText);}
                    if (cursor.getInt(24)>0){categoryText = String.format(Locale.getDefault(), "%s, Battlefield", categoryText);}
                    if (cursor.getInt(23)>0){categoryText = String.format(Locale.getDefault(), "%s, NADA", categoryText);}
                    if (cursor.getInt(26)>0){categoryText = String.format(Locale.getDefault(), "%s, Stop Smoking", categoryText);}
                    if (cursor.getInt(27)>0){categoryText = String.format(Locale.getDefault(), "%s, Weight Loss", categoryText);}

                    pointCategoryField.setText(categoryText);

                    // add control for Notes
                    notesField.setText(cursor.getString(22));

                    // Load Favorite image state
                    if (favoriteEnabled) {

                        // The star shows the record's membership in the favorites list.
                        // loadUserData checks it again in case the user row changes auricularId.
                        if (AppSettings.containsId(favoritesRepository.getAuricularFavorites(), auricularId))
                        {favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));}
                        else
                        {favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));}
                    }

                } // end if clause
            }
        }

        catch(SQLException ex) {DatabaseHelper.logSqlException(ex);}
        catch (NullPointerException e) {

            // The query is attached to the Crashlytics report so the failing where clause can be
            // seen. A non-cancellable dialog then leaves the page through its OK listener.
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(e);

            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.null_exception_on_detailed));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ExitClickListener2(this)); alertDialog.show();

        }
        finally {if (cursor != null && !cursor.isClosed()) {cursor.close();}}

    } // end loadSupplementalData() method



    /**
     * Overlays the user row from userDB.auricular whose _id is activeIndex. It replaces the field
     * texts, may replace the title, and loads a user image file if one is stored. With no matching
     * row, the built-in values stay.
     */
    private void loadUserData() {

        android.database.sqlite.SQLiteCursor cursor = null;
        String query = "";

        // hasAltImage is reset before the query and only set again when a stored image file
        // decodes.
        hasAltImage = isFalse;                                          // Indicate that we don't have a possible alt image - we'll redetermine

        query = AuricularQueries.buildUserDetailQuery();
        // The query text from buildUserDetailQuery is completed with the id condition, for example
        // "userDB.auricular._id=57".
        query += "userDB.auricular._id=" + Integer.toString(MainFragment2.activeIndex);

        if (AppUtils.debugLogging) {android.util.Log.d("AD:loadUserModData()", query);}

        try {
            cursor = (android.database.sqlite.SQLiteCursor) database.rawQuery(query, null);

            int count = cursor.getCount();

            if (AppUtils.debugLogging) {Log.d("AD:loadUserModData()", "query count = " + Integer.toString(count));Log.d("AD:loadUserModData()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");}

            if (cursor.moveToFirst()){

                if (count == 1) {

                    // Only user-created records take their favorites id from activeIndex. Built-in
                    // records keep the id from the main row.
                    if (MainFragment2.activeIndex > 1000) {auricularId = MainFragment2.activeIndex;}
                    isFavoriteChecked = isTrue;

                    // add control for location
                    locationField.setText(cursor.getString(0));

                    // add controls for indication and category
                    indicationField.setText(cursor.getString(1));
                    // The user category text replaces the whole composed category, including any
                    // appended label suffixes.
                    pointCategoryField.setText(cursor.getString(2));

                    // add control for additional Notes
                    notesField.setText(cursor.getString(3));

                    // A built-in record keeps its main-row name. When markUserEdits is on, it gets
                    // a single '*' prefix: "Apex" becomes "*Apex", and "*Apex" stays as it is.
                    if (MainFragment2.activeIndex > 1000) {titleView.setText(cursor.getString(4));auricularName = cursor.getString(4);originalName = cursor.getString(4);}
                    else {
                        if(categoryAvailable) {
                            String title = (String) titleView.getText();
                            if (title.indexOf('*', 0) == 0 ) {titleView.setText(String.format(Locale.getDefault(), "%s", title));} else {titleView.setText(String.format(Locale.getDefault(), "*%s", title));}
                        }
                    }

                    // Load Favorite image state
                    if (favoriteEnabled) {
                        if (AppSettings.containsId(favoritesRepository.getAuricularFavorites(), auricularId))
                        {favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));}
                        else
                        {favoriteButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));}
                    }

                    // Load user modded image
                    if (hasFavorites) {

                        // Column 5 holds the alternate image path. An empty or null path keeps the
                        // drawn ear image for built-in records and hides the image for user
                        // records.
                        String imageFilePath = cursor.getString(5);

                        if (imageFilePath != null && imageFilePath.length() > 0) {

                            altImagePath = imageFilePath;

                            if (hasDefaultImage) {
                                // It's the place holder - release memory and flip flag
                                imageView.setBackgroundResource(0);
                                hasDefaultImage = isFalse;
                            }

                            else {AppUtils.releaseImageView(imageView);}

                            imageView.setImageBitmap(null);
                            imageView = null;
                            System.gc();
                            imageView = rootView.findViewById(R.id.a_image);                                                        // Make a place holder for imageName

                            // If the file cannot be decoded, the nopicture resource is shown,
                            // sized by getScaledSize from the cached screen size. hasAltImage
                            // stays false, so the menu offers to add an image again.
                            Bitmap bitmap = AppUtils.decodeFile(imageFilePath);

                            if (bitmap == null) {

                                imageView.setImageResource(R.drawable.nopicture);
                                imageView.setAdjustViewBounds(true);
                                Point dimensions = AppUtils.getScaledSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                                imageView.setMaxWidth(dimensions.x);
                                imageView.setMaxHeight(dimensions.y);

                                hasDefaultImage = true;
                            } else {
                                BitmapDrawable drawable = AppUtils.scaleToDrawable(getResources(), bitmap, imageFilePath, MainFragment2.screenDensity2, getActivity().getWindow());
                                if (drawable.getBitmap() != bitmap){AppUtils.recycleBitmap(bitmap);}
                                imageView.setImageDrawable(drawable);
                                imageView.setVisibility(imageVisibility);
                                // hasAltImage is only true once a stored image has been decoded
                                // and shown.
                                hasAltImage = isTrue;
                            }
                        }

                        else if (MainFragment2.activeIndex > 1000) {imageView.setVisibility(android.view.View.GONE);}
                    } else {imageView.setVisibility(android.view.View.GONE);}
                }
            }
        }

        catch(SQLException ex) {DatabaseHelper.logSqlException(ex);}
        catch (NullPointerException e) {

            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(e);

            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.null_exception_on_userdetailed));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CloseFragmentActivityListener(this)); alertDialog.show();
        }
        finally {if (cursor != null && !cursor.isClosed()) {cursor.close();}}


    } // end loadUserData() method



    /**
     * Moves auricularIndex within selectedIds when categoryMode is set, or within auricularIds
     * otherwise, and updates the button states. It then reloads the page for the id at the new
     * index. A previous or next step that would leave the list breaks out with advance still
     * false, so nothing reloads.
     */
    void navigate(int operation) {

        boolean advance = isFalse;

        switch (operation) {

            case 0: // rewind

                // When scrollMode is set, the first and last codes only shift scrollOffset by 2,
                // and the record reload below still runs.
                if (scrollMode) {scrollOffset = scrollOffset - 2;}
                else {

                    // Both branches reset the index to 0, and the first record reloads even if it
                    // is already shown.
                    if (categoryMode) {MainFragment2.auricularIndex = 0;} else {MainFragment2.auricularIndex = 0;}

                    // disable up navigational image
                    if (!isSearchMode) {setButtonState(rewindButton, isFalse);}
                    setButtonState(arrowUpButton, isFalse);

                    // enable down navigational image
                    setButtonState(arrowDownButton, isTrue);
                    if (!isSearchMode) {setButtonState(forwardButton, isTrue);}
                }
                advance = isTrue;
                break;

            case 1: // previous record

                if (scrollMode) {zoomOffset = zoomOffset - 2;}
                else {

                    // Example: at index 0, index - 1 is -1, so the switch breaks before any button
                    // changes.
                    if (categoryMode) {if (!(MainFragment2.auricularIndex - 1 >= 0)) {break;} }
                    else {if (!(MainFragment2.auricularIndex - 1 >= 0)) {break;}}

                    if (categoryMode) {
                        // Example: moving from index 1 to 0 disables up and rewind. A down arrow
                        // that was disabled at the end of the list is enabled again together with
                        // forward.
                        if (MainFragment2.auricularIndex-1 == 0) {
                            // disable up nav btn
                            if (!isSearchMode) {setButtonState(rewindButton, isFalse);}
                            setButtonState(arrowUpButton, isFalse);
                        }

                        if (arrowDownButton.isEnabled() == isFalse) {
                            setButtonState(arrowDownButton, isTrue);
                            // if forward button is disbled, enable it
                            if (!isSearchMode) {setButtonState(forwardButton, isTrue);}
                        }

                        // The index is decremented only after the button updates, because the
                        // checks above compare against the index before the move.
                        MainFragment2.auricularIndex--;
                    }

                    else {
                        if (MainFragment2.auricularIndex-1 == 0) {
                            // disable up nav btn
                            if (!isSearchMode) {setButtonState(rewindButton, isFalse);}
                            setButtonState(arrowUpButton, isFalse);
                        }

                        if (arrowDownButton.isEnabled() == isFalse) {
                            setButtonState(arrowDownButton, isTrue);
                            // if forward button is disbled, enable it
                            if (!isSearchMode) {setButtonState(forwardButton, isTrue);}
                        }

                        MainFragment2.auricularIndex--;
                    }
                }
                advance = isTrue;
                break;

            case 2:                     // next record

                if (scrollMode) {zoomOffset = zoomOffset + 2;}
                else {

                    // The upper bound is the size of whichever list is active. Example: five ids
                    // and index 4 break out without changes.
                    if (categoryMode) {if (!(MainFragment2.auricularIndex + 1 < MainFragment2.selectedIds.size())) {break;} }
                    else {if (!(MainFragment2.auricularIndex + 1 < MainFragment2.auricularIds.size())) {break;}}

                    if (categoryMode) {
                        // Example: five ids with index 3 moving to 4 hits size - 1, so down and
                        // forward are disabled.
                        if (MainFragment2.auricularIndex+1 == MainFragment2.selectedIds.size()-1) {
                            // disable down nav btn
                            setButtonState(arrowDownButton, isFalse);
                            if (!isSearchMode) {setButtonState(forwardButton, isFalse);}
                        }

                        if (arrowUpButton.isEnabled() == isFalse) {
                            // if rewind button is disabled, enable it
                            if (!isSearchMode) {setButtonState(rewindButton, isTrue);}
                            // if up nav button is disabled, enable it
                            setButtonState(arrowUpButton, isTrue);
                        }

                        // The index is incremented after the checks that compare against its value
                        // before the move.
                        MainFragment2.auricularIndex++;
                    }

                    else {
                        if (MainFragment2.auricularIndex+1 == MainFragment2.auricularIds.size()-1) {
                            // disable down nav btn
                            setButtonState(arrowDownButton, isFalse);
                            if (!isSearchMode) {setButtonState(forwardButton, isFalse);}
                        }

                        if (arrowUpButton.isEnabled() == isFalse) {
                            // if rewind button is disabled, enable it
                            if (!isSearchMode) {setButtonState(rewindButton, isTrue);}
                            // if up nav button is disabled, enable it
                            setButtonState(arrowUpButton, isTrue);
                        }

                        MainFragment2.auricularIndex++;
                    }

                }
                advance = isTrue;
                break;

            case 3: // forward to end

                if (scrollMode) {scrollOffset = scrollOffset + 2;}
                else {

                    // Jumps to the last index of the active list and disables down and forward.
                    if (categoryMode) {MainFragment2.auricularIndex = MainFragment2.selectedIds.size()-1;} else {MainFragment2.auricularIndex = MainFragment2.auricularIds.size()-1;}

                    // enable up navigational image
                    if (!isSearchMode) {setButtonState(rewindButton, isTrue);}
                    setButtonState(arrowUpButton, isTrue);

                    // disable down navigational image
                    setButtonState(arrowDownButton, isFalse);
                    if (!isSearchMode) {setButtonState(forwardButton, isFalse);}
                }
                advance = isTrue;
                break;
        }


        if (advance) {

            boolean exists = isTrue;
            int     destId = 0;

            if (categoryMode) {

                // The id is read only when the list exists and the index is inside it. Otherwise
                // exists becomes false and a report is shown instead of a reload.
                if ((MainFragment2.selectedIds != null) && (MainFragment2.auricularIndex >= 0) && (MainFragment2.auricularIndex < MainFragment2.selectedIds.size())) {destId = MainFragment2.selectedIds.get(MainFragment2.auricularIndex);}
                else {exists = isFalse;}                                                                // skip operation
            }

            else {

                if ((MainFragment2.auricularIds != null) && (MainFragment2.auricularIndex >= 0) && (MainFragment2.auricularIndex < MainFragment2.auricularIds.size())) {destId = MainFragment2.auricularIds.get(MainFragment2.auricularIndex);}
                else {exists = isFalse;}                                                                // skip operation
            }

            if (!exists) {

                // The report includes the list sizes, with -1 for a null list, the index, the
                // where clause and lastFormulaName. This gives enough context to trace a bad
                // index.
                String details = String.format(Locale.getDefault(),"%s.size = %d, auricularCurrIdx = %d, selection = %s, whereClause = %s", categoryMode ? "auricularArrayForCat" : "auricularArray", categoryMode ? (MainFragment2.selectedIds == null ? -1 : MainFragment2.selectedIds.size()) : (MainFragment2.auricularIds == null ? -1 : MainFragment2.auricularIds.size()), MainFragment2.auricularIndex, MainFragment2.lastSearchText, MainFragment2.lastFormulaName);
                Crashlytics.getInstance().core.setString("myVariable", details);
                Crashlytics.getInstance().core.logException(new Exception("<SE>AD:traversinActions()"));

                android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.detail_traverse_exception));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SetResultFinishFragmentListener(this)); alertDialog.show();
            }

            else {

                // The new where clause is stored in memory and in preferences before the reload,
                // so a later onResume reselects the same record. refreshViews(false) keeps the
                // button states just set.
                MainFragment2.lastSearchText = "main.auricular._id=" + Integer.toString(destId);
                MainFragment2.activeIndex = destId;
                android.content.SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
                editor.putString("siaur5", MainFragment2.lastSearchText);
                editor.apply();
                SelectionStackHelper.updateTopSelectionArguments(1);
                refreshViews(isFalse);
                scrollView.post(new DetailScrollToTopRunnable(this));
                getActivity().invalidateOptionsMenu();
            }
        }
    }



    // consolidate here all code to set the state of our navigation buttons per the current record
    private void setButtonState(ImageButton btn, boolean newState) {

        // A disabled button is also made invisible. The isEnabled() checks in navigate therefore
        // also tell whether a button is showing.
        if (newState) {btn.setEnabled(isTrue);btn.setVisibility(android.view.View.VISIBLE);} else {btn.setEnabled(isFalse);btn.setVisibility(android.view.View.INVISIBLE);}
    }


    private void closeDatabase () {

        // Closing goes through the shared DatabaseManager. An SQLException is logged, and any
        // other exception also nulls the database field. Two garbage collections are then
        // requested.
        try {DatabaseManager.getInstance(getActivity()).closeDatabase();} catch (SQLException e) {DatabaseHelper.logSqlException(e);} catch (Exception e) {database = null;} System.gc();  Runtime.getRuntime().gc();
    }


    private void openDatabase () {

        // Each open creates a fresh AppSettings loaded from the reopened database. If opening
        // throws SQLException, a restart message is shown and the previous settings object is
        // kept.
        try {database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());favoritesRepository = new AppSettings(); favoritesRepository.load(database);}       // database opened successfully
        catch (SQLException ex) {MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").show(getActivity().getSupportFragmentManager(), "dialog");}
    }



    /***********************************  Image Pinch & Zoom  ********************************************/


    @Override
    public boolean onTouch(View v, MotionEvent inputEvent) {
        // Every event on the image is logged and updates the shared imageMatrix. The result is
        // applied to the view at the end of each call.
        MotionEventWrapper event = MotionEventWrapper.obtain(inputEvent);
        // The cast holds because setupViews attaches this listener only to the image view.
        ImageView view = (ImageView) v;

        // Dump touch event to log
        logTouchEvent(event);

        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The current matrix and the first finger's position are saved, so each move is
                // computed from where the drag started.
                savedMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                Log.d("AD:onTouch()", "mode=DRAG");
                touchMode = 1;
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture. A remaining finger does not resume dragging
            // until a new DOWN arrives.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                Log.d("AD:onTouch()", "mode=NONE");
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                oldDistance = touchSpacing(event);
                Log.d("AD:onTouch()", "oldDist=" + oldDistance);
                // Zoom only starts when the fingers are more than 10 pixels apart, so the scale
                // ratio never divides by a tiny spacing. The midpoint fixes the zoom centre for
                // this pinch.
                if (oldDistance > 10f) {savedMatrix.set(imageMatrix);computeMidpoint(midPoint, event); touchMode = 2; Log.d("AD:onTouch()", "mode=ZOOM");}
                break;
            case MotionEvent.ACTION_MOVE:

                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    // Example: a start at (100,200) and a current point at (130,180) translate the
                    // saved matrix by (30,-20).
                    imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);                     // create the transformation in the Matrix of points
                }

                else if (touchMode == 2) {
                    float newDistance = touchSpacing(event);
                    Log.d("AD:onTouch()", "newDist=" + newDistance);
                    if (newDistance > 10f) {
                        imageMatrix.set(savedMatrix);
                        // Example: an old spacing of 200 and a new spacing of 300 give a scale of
                        // 1.5 on both axes, about the midpoint.
                        float scale = newDistance / oldDistance;                                                            // setting the scale to newDist/oldDist scales it in the x and y directions equally
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }
                }
                break;

        }

        view.setImageMatrix(imageMatrix);                                                                                   // perform the transformation

        // Returning true consumes the touch events, so the view keeps receiving the MOVE and UP
        // events that follow each DOWN.
        return isTrue;
    }


    @SuppressLint("InlinedApi")
    private void logTouchEvent(MotionEventWrapper event) {

        // The array is indexed by the masked action code. Codes 0 to 6 have names and 7 to 9 print
        // placeholders.
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" ,
                "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // For pointer down and up, the value in the action's upper bits is added after
            // shifting by ACTION_POINTER_ID_SHIFT.
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }

        sb.append("[" );

        // Lists each pointer's index, id and whole-pixel position, separated by semicolons.
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount()) sb.append(";" );
        }

        sb.append("]" );
        Log.d("AD:dumpEvent()", sb.toString());
    }


    /** Determine the space between the first two fingers */
    private float touchSpacing(MotionEventWrapper event) {
        // Needs at least two pointers. Example: fingers at (0,0) and (30,40) are 50 pixels apart.
        float       x = event.getX(0) - event.getX(1);float       y = event.getY(0) - event.getY(1);return (float) Math.sqrt((x * x) + (y * y));      // pythagorean formula
    }


    private void computeMidpoint(PointF destinationPoint, MotionEventWrapper event) {
        // Example: fingers at (100,100) and (300,200) give a midpoint of (200,150).
        float x = event.getX(0) + event.getX(1);float y = event.getY(0) + event.getY(1);destinationPoint.set(x / 2, y / 2);                                  // Calculate the mid point of the touch event
    }


    /***********************************  Image Pinch & Zoom  ********************************************/



    /***********************************  Swipe Interface  ********************************************/


    private void setupGestures() {

        // for swipe gestures
        gestureDetector = new GestureDetector(getActivity(), new PageFlingListener(this));
        // The gesture detector and touch listener are created again on every resume. The title
        // gets both this fragment's click handler and the touch listener.
        touchListener = new DetailTouchListener2(this);

        // add swipe support
        titleView.setOnClickListener(this);
        titleView.setOnTouchListener(touchListener);
    }

    /***********************************  Swipe Interface  ********************************************/



    /***************************  Miscellaneous Life Cycle and Virtual Methods  ****************************/


    // Flag a pending refresh and pop the selection arguments
    private void markReturnedFromDetail() {

        // onResume reads pendingRefresh back and removes the first navigationStack entry. The
        // selection arguments for level 1 are popped right away.
        MainFragment2.pendingRefresh = isTrue;
        SelectionStackHelper.popSelectionArguments(1);
    }



    /*************************** Handle Search  ****************************/

    /** The search dialog was cancelled: there is nothing to undo. */
    public void cancelSearch() {
    }

    /**
     * ownerFragment is set first so that the static reference points at this instance while the
     * dialog is shown. Committing with state loss allowed means the dialog can still be added
     * after state has been saved.
     */
    public void showSearchDialog() {

        ownerFragment = this;
        BaseSearchDialog customFragment = BaseSearchDialog.newInstance("Search", "Enter search phrase then click on Search.");  // fragment reference by using newInstance
        getFragmentManager().beginTransaction().add(customFragment, "dialog").commitAllowingStateLoss();
    }


    public void search(String filterString) {

        // Empty input shows a category message instead of searching.
        if (filterString.length() > 0) {
            // While isSearching is set, further calls are ignored. The flag is cleared here only
            // when the normalized text is rejected.
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = isTrue;
                MainFragment2.searchText = AppUtils.normalizeSearchText(filterString);
                if (!AppUtils.isValidSearchText(MainFragment2.searchText)) {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new OptionsCancelListener(this)); alertDialog.show();
                    MainFragment2.isSearching = isFalse;
                }
                else {
                    // The background task gets the normalized text that is also stored in
                    // MainFragment2.searchText.
                    SearchTask task = new SearchTask(this, this);
                    task.execute(MainFragment2.searchText);
                }
            }
        } else {
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getActivity().getString(R.string.search_category));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new OptionsDismissListener(this)); alertDialog.show();
        }
    }



    public void setCategoryName(String categoryName) {

        // Sets only the field text. The category is stored when the user saves, and null or empty
        // names show an error dialog instead.
        if(categoryName != null && categoryName.length() > 0) {pointCategoryField.setText(categoryName);}
        else {

            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Auricular Category Name Error!");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("The Category Name you entered is not found.");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NoOpDialogListenerFour(this)); alertDialog.show();
        }
    }


    /**
     * Empty callback with nothing to update.
     */
    public void onDataChanged() {}


    public void onPageLoaded() {}


    public void onPageClosed() {}


    /**
     * The title is registered with this listener, but taps on it have no effect. Swipes are
     * handled by the touch listener.
     */
    @Override
    public void onClick(View v) {}

}
