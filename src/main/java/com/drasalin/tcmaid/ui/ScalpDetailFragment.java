/*
 * Shows one scalp-area record in a detail screen and lets the user step through a list of ids,
 * edit three text fields, attach or remove an alternate image, pan and zoom the image, and start a
 * search. A where clause kept in MainFragment2.pendingDownloadPath (persisted in shared
 * preferences under "sisc3") picks the row from the main scalp table, and loadUserData then
 * overlays any row for the same id from userDB.scalp. Point markers are drawn onto the area image
 * before it is scaled to the shorter screen side. onResume must open the database and run
 * loadScalpState before refreshViews, and onPause and onStop close the database again. Much of the
 * state, such as the id list, the current index in recipeMode and the search flags, lives in
 * static fields of MainFragment2 and is shared with other screens.
 */
package com.drasalin.tcmaid.ui;

import android.annotation.SuppressLint;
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

import androidx.fragment.app.DialogFragment;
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
import com.drasalin.tcmaid.database.ScalpQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.draw.MotionEventWrapper;
import com.drasalin.tcmaid.draw.PointDraw;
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
 * Acts as its own long-click listener, which captures field text for Copy, and as its own touch
 * listener, which pans and zooms the image; onClick is implemented but empty.
 */
public class ScalpDetailFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    // Form controls
    boolean isSwipeMode, hasImageField, hasAltImage, viewingMode = true, isLocked, hideNavigation, editMode;
    /**
     * The class uses these two fields in place of true and false literals; defaultFalse is
     * computed once, from defaultTrue, when the instance is created.
     */
    boolean defaultTrue = true;
    boolean defaultFalse = !defaultTrue;
    /**
     * Each navigate call in swipe mode moves these counters by 2, without touching recipeMode.
     */
    int horizontalSteps, verticalSteps;
    View rootView;
    ScrollView scrollView;
    ImageView image;
    TextView label;
    EditText location, indications, notes;
    ImageButton homeButton, altImageButton, rewindButton, forwardButton, arrowUpButton, arrowDownButton;
    boolean isBusy = false;
    /**
     * bindViews resets this to GONE and sets it to VISIBLE only when field type 0 is among the
     * shown fields; each later image load reuses it, so an image that is not selected stays hidden
     * after a reload.
     */
    int imageVisibility = View.GONE;
    // Context menu
    private int contextViewId;
    /**
     * Filled by onLongClick with the long-pressed field's text; the Copy context item copies this
     * value rather than reading the view again.
     */
    private String copiedText = "";
    View.OnTouchListener touchListener;
    GestureDetector gestureDetector;
    // Database
    AppSettings dataSource;
    /**
     * Obtained from DatabaseManager in openDatabase and used by every query and write here;
     * closeDatabase closes it through the manager, so a query is only valid between openDatabase
     * and the next close.
     */
    private SQLiteDatabase database;
    /**
     * scalpId is column 0 of the single main row; fieldCount is how many positions bindViews walks
     * through when deciding which fields to show.
     */
    private int scalpId, fieldCount;
    /**
     * Field ids parsed from the comma-separated selection setting, in display order, and passed to
     * AppUtils.getFieldType by bindViews.
     */
    int[] fieldOrder;
    /**
     * imageMatrix is the transform currently applied to the image; savedMatrix is a copy taken
     * when a gesture starts, so each move is worked out from the start of the gesture instead of
     * piling up small changes.
     */
    Matrix imageMatrix = new Matrix(), savedMatrix = new Matrix();
    boolean hasLoadedUserData = defaultFalse, markUnsaved = defaultFalse, imageIsPlaceholder = false;
    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger zoom, as set in onTouch.
     */
    int touchMode = 0;
    /**
     * startPoint is where the first finger went down, used as the drag origin; midPoint is halfway
     * between the first two fingers and is the pivot for scaling.
     */
    PointF startPoint = new PointF(), midPoint = new PointF();
    /**
     * Distance between the first two fingers when zoom began; it divides the current distance to
     * give the scale factor.
     */
    float oldDistance = 1f;
    /**
     * exiting stops a repeated home-up tap from finishing the activity twice; hideEditMenu swaps
     * in the menu that has no edit item.
     */
    private boolean exiting = false, hideEditMenu = false;
    /**
     * imageBaseName and scalpName both come from column 1 of the main row; altImagePath is where a
     * picked image was written.
     */
    String imageBaseName, altImagePath, scalpName;
    /**
     * Static reference set to the current instance just before the delete or search dialog is
     * shown.
     */
    static ScalpDetailFragment activeFragment;
    Fragment dialogFragment = null;

        /**
         * Registers with the default EventBus once; the isRegistered check matters because
         * EventBus throws if the same subscriber registers twice, which could happen if onCreate
         * ran again on the same instance.
         */
        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register for change events
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        }

        /**
         * Only a NamedCount with count 0 has an effect: it recomputes whether the edit item is
         * hidden, rebuilds the options menu and reloads every view, including the navigation
         * buttons. Other counts are ignored.
         */
        @Subscribe
        public void onEvent (NamedCount event){
            if (event.getCount() == 0) {
                hideEditMenu = MainFragment2.fieldsPartial;
                getActivity().invalidateOptionsMenu();
                refreshViews(true);
            }
        }

        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            super.onCreateView(inflater, container, savedInstanceState);
            // Restores the saved where clause before any query runs; with no saved value it
            // becomes an empty string, and loadScalpData then runs the base select with nothing
            // appended.
            MainFragment2.pendingDownloadPath = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("sisc3", "");

            // Orientation is only locked once the data is ready; mode 1 maps to portrait and mode
            // 9 to reverse portrait, and any other value leaves the activity's orientation as it
            // was.
            if (MainFragment2.isDataReady) {
                int orientationMode = AppUtils.getOrientationMode(getActivity(), 1);
                switch (orientationMode) {
                    case 1: {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    }
                    case 9: {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    }

                    default: {
                    break;
                    }
                }
            }

            // Inflated with attachToRoot false because the fragment manager attaches the returned
            // view itself; attaching here as well would add it to the container twice.
            rootView = inflater.inflate(R.layout.scalp_detailed_edit, container, false);
            label = (TextView) rootView.findViewById(R.id.tce_label);
            scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);

            // Keep the soft keyboard hidden
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            return rootView;
        }

        @Override
        public void onConfigurationChanged (Configuration newConfig){
            super.onConfigurationChanged(newConfig);
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            } else {
            }
        }

        /**
         * Builds the display state that bindViews and the menus read, so it must run after
         * openDatabase and before refreshViews. If dataSource is still null it closes and reopens
         * the database first.
         */
        private void loadScalpState () {
            if (dataSource == null) {
                closeDatabase();
                openDatabase();
            }
            // Set true on every load; the menu, the image loaders and the alternate-image button
            // all branch on this flag.
            hasImageField = defaultTrue;

            // Read the display flags
            hideNavigation = dataSource.shouldHideNavigation();
            markUnsaved = dataSource.shouldMarkUnsaved();
            fieldCount = ScalpQueries.getFieldIndexes().length;

            // Read the selected fields and order from the settings database
            String[] fields = { };
            // An empty selection string leaves fields as a zero-length array, so fieldOrder is
            // empty. Each entry must be a plain integer with no spaces, otherwise Integer.valueOf
            // throws NumberFormatException.
            if (dataSource.getSelectedIds().length() > 0) {
                fields = dataSource.getSelectedIds().split(",");
            }

            int[] idList = new int[fields.length];
            int index = 0;
            for (String value : fields) {
                idList[index++] = Integer.valueOf(value);
            }
            fieldOrder = idList;

            // With partial fields and no active selection, only the selected ids are shown. For
            // example, with four field indexes and a selection of "0,2", fieldCount becomes 2, and
            // since 2 differs from 4 the edit menu is hidden.
            if (MainFragment2.fieldsPartial) {
                if (MainFragment2.selectionCount == 0) {
                    fieldCount = fieldOrder.length;
                    if (fieldCount != ScalpQueries.getFieldIndexes().length) {
                        hideEditMenu = true;
                    }
                }
            }

        }
        /*
         * *********************************************************
         * Menu Processing
         * *********************************************************
         */

        @Override
        public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
            // The menu is cleared and rebuilt on every call from one of three resources, so the
            // items added below never pile up across invalidateOptionsMenu calls.
            super.onCreateOptionsMenu(menu, inflater);
            /*
             * The menu items differ in edit mode so the menu is rebuilt.
			 */
            menu.clear();
            if (editMode) {
                inflater.inflate(R.menu.save_menu, menu);
            } else {
                // The variant without the edit item is used only when partial fields are active
                // and loadScalpState or onEvent has set hideEditMenu.
                inflater.inflate(MainFragment2.fieldsPartial && hideEditMenu ? R.menu.edit_menu_detailed_sans_edit : R.menu.edit_menu_detailed, menu);
                // Ids above 1000 are handled as user-added entries: they get an Add Image item and
                // a Delete item with id 3, while built-in entries get Change Image instead. The
                // image item has id 4 when an alternate image exists and id 2 otherwise.
                if (MainFragment2.currentScalpId > 1000) {
                    if (hasImageField) {
                        MenuItem item = menu.add(Menu.NONE, hasAltImage ? 4 : 2, Menu.NONE,
                                hasAltImage ? "Remove Image" : "Add Image");
                        item.setIcon(android.R.drawable.ic_menu_delete);
                    } else {
                        // removeItem works by item id, so this drops the item with id 0 from the
                        // inflated menu, if there is one.
                        menu.removeItem(0);
                    }
                    MenuItem deleteItem = menu.add(Menu.NONE, 3, Menu.NONE, "Delete");
                    deleteItem.setIcon(android.R.drawable.ic_menu_delete);
                } else {
                    if (hasImageField) {
                        MenuItem item = menu.add(Menu.NONE, hasAltImage ? 4 : 2, Menu.NONE,
                                hasAltImage ? "Remove Image" : "Change Image");
                        item.setIcon(android.R.drawable.ic_menu_camera);
                    } else {
                        menu.removeItem(0);
                    }
                }
            }
        }

        /**
         * Runs before every display of the menu and finds the first item titled "Edit", ignoring
         * case. It disables that item only while partial fields are active and hideEditMenu is
         * set, and re-enables it otherwise.
         */
        @Override
        public void onPrepareOptionsMenu (Menu menu){
            // Overridden here so we can change the state of the Edit button
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getTitle().toString().equalsIgnoreCase("Edit")) {
                    boolean shouldMuteMenu = MainFragment2.fieldsPartial;
                    if (shouldMuteMenu && hideEditMenu) {
                        item.setEnabled(false);
                    } else {
                        item.setEnabled(true);
                    }
                    break;
                }
            }

        }

        @Override
        public boolean onOptionsItemSelected (MenuItem item){
            // Edit and Save both call toggleEditMode, which decides the direction from editMode.
            // Ids 2, 3 and 4 are the items added in code in onCreateOptionsMenu.
            switch (item.getItemId()) {
                case R.id.search: {
                    showSearchDialog();
                    return true;
                }
                case R.id.menu_edit: {
                    toggleEditMode();
                    return true;
                }
                case R.id.menu_save: {
                    toggleEditMode();
                    return true;
                }
                case R.id.jump_home: {
                    popBackStack();
                    return true;
                }
                case 3: {
                    showDeleteDialog();
                    return true;
                }
                case 2:
                case 4: {
                    pickOrRemoveImage();
                    return true;
                }

                // Home-up hides the keyboard using the notes field's window token, sets the
                // return-to-list flags and finishes the activity. After the first tap, exiting
                // makes later taps do nothing but still report the item as handled.
                case android.R.id.home: {
                    if (!exiting) {
                        exiting = true;
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(notes.getWindowToken(), 0);
                        flagReturnToList();
                        getActivity().finish();
                    }
                }
                return true;

            default: {
                return super.onOptionsItemSelected(item);
            }

            }
        }

        /**
         * Every field's context menu offers Copy with id 2, and Paste with id 3 only in edit mode.
         * The view id is stored so that a Paste chosen later can find the field it targets.
         */
        @Override
        public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.clear();
            menu.setHeaderTitle("Field Data:");
            menu.add(Menu.NONE, 2, Menu.NONE, "Copy");
            contextViewId = v.getId();
            if (editMode) {
                ClipboardHelper clipboard = new ClipboardHelper();
                getActivity();
                clipboard.addPasteMenuItem(menu, 3, "clipboard", getActivity());
            }
        }

        @Override
        public boolean onContextItemSelected (MenuItem item){
            // Copy uses the text captured by onLongClick for the same press, not the current text
            // of whatever view has focus.
            if (item.getTitle() == "Copy") {
                ClipboardHelper clipboard = new ClipboardHelper();
                clipboard.copyToClipboard(item, copiedText, "clipboard", getActivity());
                Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
                return super.onContextItemSelected(item);
            } else if (item.getTitle() == "Paste") {
                // Paste replaces the whole text of the field the menu was opened on, and only
                // while in edit mode.
                if (editMode) {
                    ClipboardHelper clipboard = new ClipboardHelper();
                    String value = clipboard.getClipboardText(item, contextViewId, "clipboard", getActivity());
                    EditText control = (EditText) rootView.findViewById(contextViewId);
                    control.setText(value);
                }
                return super.onContextItemSelected(item);
            }
            return super.onContextItemSelected(item);
        }

        /**
         * Captures the text of the long-pressed field. Returning false lets the framework go on to
         * open the context menu, which is how Copy then finds copiedText already set.
         */
        @Override
        public boolean onLongClick(View v){
            if (v instanceof EditText) {
                EditText field = (EditText) v;
                copiedText = field.getText().toString();
            }
            return false;
        }

        /**
         * Unregisters from EventBus and closes the database. A placeholder image is cleared
         * through its background resource, and any other image is released with its view. Failures
         * during release are only printed, so teardown always finishes.
         */
        @Override
        public void onDestroy () {
            super.onDestroy();

            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            closeDatabase();
            try {
                if (imageIsPlaceholder) {
                    image.setBackgroundResource(0); // clear the placeholder image
                }
                AppUtils.releaseView( rootView.findViewById(R.id.adeRV));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            System.gc();
        }

        /**
         * Hides the keyboard, closes the database and, unless skipSessionSave is set, writes the
         * current where clause under "sisc3" so onCreateView and onResume can reopen the same
         * record. A null field, such as notes when bindViews never ran, is logged and skips the
         * rest.
         */
        @Override
        public void onStop(){
            super.onStop();

            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(notes.getWindowToken(), 0);

                closeDatabase();

                // Save session state
                if (!MainFragment2.skipSessionSave) {
                    SharedPreferences primaryKeys = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = primaryKeys.edit();
                    editor.putString("sisc3", MainFragment2.pendingDownloadPath);
                    editor.apply();
                }

            } catch (NullPointerException npe) {
                Log.e("onStop()", npe.getLocalizedMessage());
            }
        }
        /**
         * Edit mode is cleared here without calling saveScalp, so only toggleEditMode writes edits
         * to the database. The shared flag is cleared too, so other screens see the same state.
         */
        @Override
        public void onPause () {
            super.onPause();

            com.drasalin.tcmaid.FragmentBaseClass.startSplashTimer();
            closeDatabase();

            MainFragment2.editModeShared = editMode = defaultFalse;
        }

        @Override
        public void onResume () {
            super.onResume();

            // Test if we returned from background
            if(com.drasalin.tcmaid.FragmentBaseClass.timerActive) {
                Log.d("ForeBackCheck", "Returned from background");
            }

            //  Turn off any running timers
            com.drasalin.tcmaid.FragmentBaseClass.cancelSplashTimer();
            // If a refresh is pending then drop the first navigation entry
            if (MainFragment2.pendingRefresh) {
                // A pending refresh, set by flagReturnToList, is consumed once: the flag is
                // cleared and the first entry of the navigation stack is dropped, if the stack has
                // one.
                MainFragment2.pendingRefresh = false;
                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.removeFirst();
                }
            }

            // Set the title bar for this fragment
            getActivity().setTitle(MainFragment2.peekPath());

            // Want an options menu
            setHasOptionsMenu(true);

            // Read scalp selection state
            openDatabase();

            // Parses the field selection into fieldOrder and fieldCount, which bindViews needs
            // during the refresh below.
            loadScalpState();

            MainFragment2.pendingDownloadPath = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("sisc3", "");

            // Update the most general argument set
            MainFragment2.lastRequestCode = 524288;
            // The same constant is written to lastRequestCode and passed to the selection-argument
            // helper, and flagReturnToList and navigate use it as well, so all of them work on the
            // same entry.
            SelectionStackHelper.processTopSelectionArguments(524288);

            // Find references within the layout
            label = (TextView) rootView.findViewById(R.id.tce_label);
            scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // true also rebinds the navigation buttons and sets their boundary states from
            // recipeMode.
            refreshViews(true);
            setupListeners();

            scrollView.smoothScrollTo(0, 0);
        }

        /**
         * Saves edit mode, the name, the three field texts, the alternate path (null saved as ""),
         * the image visibility, the current index and the id list. An exception, for example from
         * fields that are still null, is logged and the remaining keys are skipped.
         */
        @Override
        public void onSaveInstanceState (Bundle state){
            super.onSaveInstanceState(state);
            try {
                // Save everything needed to resume
                state.putBoolean("SIDetailInEditModeScalp", editMode);
                state.putString("SIDetailScalpName", scalpName);
                state.putString("SIDetailScalpLocation", location.getText().toString());
                state.putString("SIDetailScalpIndication", indications.getText().toString());
                state.putString("SIDetailScalpNotes", notes.getText().toString());
                state.putString("SIDetailScalpAltImage", (altImagePath == null ? "" : altImagePath));
                state.putInt("SIDetailScalpImageState", imageVisibility);

                state.putInt("sisc0", MainFragment2.recipeMode);
                state.putIntegerArrayList("sisc1", MainFragment2.shoppingCartIds);

            } catch (Exception ex) {
                Log.e("SD:onSaveInstanceState", ex.getLocalizedMessage());
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * A result of 2 for request 1350 is passed on to the activity, which then finishes. Any
         * RESULT_OK is treated as a picked image whatever the request code; pickOrRemoveImage
         * starts the picker with code 0.
         */
        @Override
        public void onActivityResult ( int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 1350) {
                if (resultCode == 2) {
                    getActivity().setResult(2);
                    getActivity().finish();
                }
            }

            if (resultCode == getActivity().RESULT_OK) {
                openDatabase();

                // Get Uri
                Uri selectedImage = data.getData();

                Log.i("onActivityResult", selectedImage.toString());
                try {
                    // Confirm the image mime type
                    if (AppUtils.isImageMimeType(getContext(), selectedImage)) {
                        // Detach resources, null pointers and GC
                        AppUtils.recycleImage(image);
                        image.setImageBitmap(null);
                        image = null;    System.gc();

                        image = (ImageView) rootView.findViewById(R.id.a_image);

                        Bitmap bmTemp;
                        // try-with-resources closes the stream even when decoding fails. A null
                        // decode result is only logged, and nothing is written.
                        try (InputStream in = getActivity().getContentResolver().openInputStream(selectedImage)) {
                            bmTemp = AppUtils.decodeStream(in);
                        }
                        if (bmTemp == null) {
                            Log.e("ScalpDetail", "Bitmap is null");
                        } else {
                            // Scaled against screenDensity2, the shorter screen side in pixels
                            // that bindViews caches, so the displayed image fits either
                            // orientation.
                            BitmapDrawable scaledImage = AppUtils.scaleBitmap(
                                    getResources(),
                                    bmTemp,
                                    selectedImage.toString(),
                                    MainFragment2.screenDensity2,
                                    getActivity().getWindow()
                            );

                            // Recycle the temp
                            if (scaledImage.getBitmap() != bmTemp) {
                                AppUtils.recycleBitmap(bmTemp);
                            }

                            image.setImageDrawable(scaledImage);
                            image.setVisibility(imageVisibility);
                            hasAltImage = defaultTrue;

                            // Now save the result
                            altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                            altImageButton.setVisibility(View.VISIBLE);
                            // The path is the external storage root plus the image_path string,
                            // then a slash, the file base of the entry name and "_alt.png". With
                            // an image_path of "/img" and a base of "Area" it gives
                            // "<storage>/img/Area_alt.png", so picking again overwrites the same
                            // file.
                            altImagePath = String.format( Locale.getDefault(),
                                    "%s%s/%s_alt.png",
                                    Environment.getExternalStorageDirectory(),
                                    getString(R.string.image_path),
                                    AppUtils.imageFileBase(imageBaseName)
                            );

                            // The record is saved with the new path once the PNG is written. If
                            // the write fails it is only logged, and the record keeps its old
                            // path.
                            try (FileOutputStream foutMat = new FileOutputStream(altImagePath)) {
                                // PNG is lossless, so the quality value of 90 has no effect on the
                                // output.
                                scaledImage.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, foutMat);
                                foutMat.flush();
                                // saveScalp can still refuse if validation fails; its return value
                                // is ignored here, so the file and hasAltImage stay set even then.
                                saveScalp(altImagePath);
                            } catch (Exception ex) {
                                Log.e("AD:onActivityResult", "Failed to write alternate image: " + ex.getLocalizedMessage());
                            }
                        }
                    } else {
                        final AlertDialog fatalDialog = new AlertDialog.Builder(getActivity()).create();
                        fatalDialog.setTitle("Warning:");
                        fatalDialog.setCanceledOnTouchOutside(false);
                        fatalDialog.setCancelable(false);
                        fatalDialog.setMessage(getString(R.string.wrong_mime_type_not_image));
                        fatalDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishActivityListener2(this) );
                        fatalDialog.show();
                    }
                } catch (IOException fnfe) {
                    Log.e("AD:onActivityResult", "Failed to process alternate image: " + fnfe.getLocalizedMessage());
                }
            }
        }

        /*
         * Edit Mode
         *
         * Takes care of managing the visibility of controls based
         * on logic and actions and decides which fields should be
         * editable based on that same logic and external settings
         */
        protected void toggleEditMode(){
            // Start flags for edit mode. Auto-capitalisation adds sentence caps and auto-correction
            // adds auto-correct. When neither applies, suggestions are turned off, using the
            // no-suggestions flag with the visible-password variation.
            int singleLineFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            // Finishing an edit saves first. If saveScalp returns false, the method returns at
            // once, leaving edit mode, the keyboard and the hidden buttons as they were so the
            // user can correct the fields.
            if (editMode) {
                //*************************
                // Edit Complete
                //*************************
                // Save the changes to the database
                if (saveScalp(altImagePath)) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(notes.getWindowToken(), 0);
                } else {
                    return;
                }
                // Revert to read-only mode...
                editMode = defaultFalse;
                MainFragment2.editModeShared = editMode;
                viewingMode = defaultTrue;

                // Enable the buttons
                homeButton.setVisibility(View.VISIBLE);
                // The alternate-image button comes back only for entries with an image field; the
                // other five buttons are made visible without regard to their boundary state.
                if (hasImageField) {
                    altImageButton.setVisibility(View.VISIBLE);
                }
                rewindButton.setVisibility(View.VISIBLE);
                arrowUpButton.setVisibility(View.VISIBLE);
                arrowDownButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
                // Restores the read-only input types and background before the reload, so the
                // fields lose their editing look even if bindViews leaves some of them hidden.
                applyReadOnlyStyle();
                // Load the current selection data
                refreshViews(false);
                // Posted to the scroll view's queue so the scroll to the top runs after this
                // refresh returns, not during it.
                scrollView.post(new ScrollToTopTask(this));
                getActivity().invalidateOptionsMenu();
            } else {

                //*************************
                // Edit Started
                //*************************
                // Input type depends on the layout settings
                if (dataSource.isAutoCapitalizeEnabled()) {
                    singleLineFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                }

                // For example, with auto-capitalise on and auto-correct off, the flags end as
                // text, multi-line and sentence caps; with both off they end as text, multi-line,
                // no-suggestions and visible-password.
                if (dataSource.isAutoCorrectEnabled()) {
                    singleLineFlags = singleLineFlags | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                } else {
                    if (!dataSource.isAutoCapitalizeEnabled()) {
                        singleLineFlags = singleLineFlags | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                    }
                }
                // Remember we are in edit mode
                editMode = defaultTrue;
                MainFragment2.editModeShared = editMode;
                viewingMode = defaultFalse;

                // Disable the buttons
                homeButton.setVisibility(View.INVISIBLE);
                altImageButton.setVisibility(View.INVISIBLE);
                rewindButton.setVisibility(View.INVISIBLE);
                arrowUpButton.setVisibility(View.INVISIBLE);
                arrowDownButton.setVisibility(View.INVISIBLE);
                forwardButton.setVisibility(View.INVISIBLE);

                // Load the current selection data
                refreshViews(false);

                // Applied after the refresh so the edit flags and background are the last ones
                // set; bindViews did not apply the read-only style because editMode is already
                // true.
                TextHelper.configureFilterField(location, singleLineFlags, R.layout.corners_detailed_add_edit);
                TextHelper.configureFilterField(indications, singleLineFlags, R.layout.corners_detailed_add_edit);
                TextHelper.configureFilterField(notes, singleLineFlags, R.layout.corners_detailed_add_edit);

                /* Needs to be done after the template is loaded... */
                notes.setImeOptions(EditorInfo.IME_ACTION_DONE);

                getActivity().invalidateOptionsMenu();
            }
        }

        /**
         * Sets all three fields to multi-line text with suggestions off and the plain background;
         * the edit path sets the same fields with the edit background.
         */
        private void applyReadOnlyStyle () {
            TextHelper.configureFilterField(location, InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
            TextHelper.configureFilterField(indications, InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
            TextHelper.configureFilterField(notes, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                    InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        }

        /**
         * Writes the three field texts, the name and the alternate image path to userDB.scalp for
         * the current id. It inserts when no user row exists and updates when one does. It returns
         * true only when validation passed and the write did not throw.
         */
        private boolean saveScalp (String alternatePath){
            boolean isOk = defaultTrue;
            ContentValues record = new ContentValues();
            boolean exists = defaultFalse;
            int keyId;

            // Handle primary key
            if (MainFragment2.currentScalpId == AppUtils.NEW_SCALP_ID) {
                // A new entry is keyed at NEW_SCALP_ID plus 1000, which places it above 1000,
                // where the menus and loadUserData treat it as user-added. exists stays false, so
                // this path always inserts.
                keyId = MainFragment2.currentScalpId + 1000;
            } else {
                keyId = MainFragment2.currentScalpId;
                // For an existing id such as 57 with no user row yet, _id "57" is put into the
                // record and a row is inserted; if a user row exists, it is updated where _id=57.
                exists = DatabaseHelper.existsById(ScalpQueries.buildUserCountQuery(), keyId, database);
                if (!exists) {
                    record.put("_id", Integer.toString(keyId));
                }
            }

            // Process UI data
            record.put("area", scalpName);
            record.put("location", location.getText().toString());
            record.put("indication", indications.getText().toString());
            record.put("notes", notes.getText().toString());
            // alt_image ends as alternatePath, or as an empty string when the path is null; the
            // checks below write the same value in both of their cases.
            record.put("alt_image", (alternatePath == null ? "" : alternatePath));

            // Test for state conditions that trump user input and replace as needed with system values
            if (hasAltImage && alternatePath != null) {
                record.put("alt_image", alternatePath);
            } else if (!hasAltImage && alternatePath == null) {
                record.put("alt_image", "");
            }

            // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
            String requiredMessage = ScalpQueries.validateFields(dataSource.getValidationTable(), record);
            // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
            if (requiredMessage.length() > 0) {
                // The message from validation comes first, followed by a fixed request to correct
                // the fields; the dialog is tagged "dialog" and nothing is written.
                DialogFragment messageDialog = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving." , requiredMessage));
                messageDialog.show(getFragmentManager(), "dialog");
                isOk = defaultFalse;
            } else {
                // Insert a new user row or update the existing one
                try {
                    if (!exists) {
                        // insertOrThrow raises SQLException on a constraint failure such as a
                        // duplicate _id, which the catch below turns into a false return.
                        database.insertOrThrow("userDB.scalp", null, record);
                    } else {
                        database.update("userDB.scalp", record, "_id=" + Integer.toString(keyId), null);
                    }
                } catch (SQLException se) {
                    DatabaseHelper.logSqlException(se);
                    isOk = defaultFalse;
                }
            }
            // Returns false when validation fails or the write throws a SQLException, so
            // toggleEditMode stays in edit mode when nothing was written.
            return isOk;
        }

        /*
         * *********************************************************
         * Custom methods
         * *********************************************************
         */
        final void popBackStack () {
            // With a null name and POP_BACK_STACK_INCLUSIVE, every entry on this fragment
            // manager's back stack is popped.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        /**
         * With no alternate image it opens the gallery picker, whose result onActivityResult
         * handles, or shows a permission dialog when storage access is missing. With one, it
         * clears the path and base name, saves an empty alt_image and reloads so the drawn point
         * image shows again.
         */
        final void pickOrRemoveImage () {
            if (!hasAltImage) {
                if (MainFragment2.hasStoragePermission(getActivity())) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 0);
                } else {
                    AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
                    ad.setTitle("Attention:");
                    ad.setCanceledOnTouchOutside(false);
                    ad.setCancelable(false);
                    ad.setMessage(getActivity().getString(R.string.permission_was_denied));
                    ad.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new PassiveClickListener(this));
                    ad.show();
                }
            } else {

                // Clear the alternate image and store the cleared record
                hasAltImage = defaultFalse;
                altImagePath = null;
                imageBaseName = null;
                saveScalp(null);
                refreshViews(false);
            }
            getActivity().invalidateOptionsMenu();
        }

        /**
         * The four step methods only pick a navigate mode: 0 first, 1 previous, 2 next, 3 last.
         */
        final void moveToStart () {
            navigate(0);
        }

        final void moveToPrevious () {
            navigate(1);
        }

        final void moveToNext () {
            navigate(2);
        }

        final void moveToEnd () {
            navigate(3);
        }

        private void showDeleteDialog () {

            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Set before the confirmation dialog is created, so activeFragment already points at
            // this instance when the dialog appears.
            activeFragment = this;
            // The prompt quotes the label text as it is currently shown, so it can include a
            // leading "*" added by loadUserData.
            DialogFragment confirmDialog = ConfirmDialogFragment3.newInstance("Warning", "Are you sure you want to delete \"" + label.getText() + "\"?");
            confirmDialog.show(getFragmentManager().beginTransaction(), "dialog");
        }

        /**
         * Deletes the user row for the current id, then sets the return-to-list flags, clears the
         * where clause and removes the fragment in base_layout. executePendingTransactions makes
         * the removal happen before this method returns. A SQLException is logged and leaves the
         * fragment in place.
         */
        public void deleteScalp () {
            String statement = "DELETE FROM userDB.scalp WHERE _id=" + Integer.toString(MainFragment2.currentScalpId);
            try {
                database.execSQL(statement);
                flagReturnToList();
                MainFragment2.pendingDownloadPath = null;
                if (this.getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                    FragmentManager fm = this.getFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    Fragment toBeRemoved = fm.findFragmentById(R.id.base_layout);
                    fragmentTransaction.remove(toBeRemoved).commit();
                    fm.executePendingTransactions();
                }

            } catch (SQLException se) {
                DatabaseHelper.logSqlException(se);
            }
        }

        private void refreshViews ( boolean updateNavigation){
            // Steps run in a fixed order: bindViews resets every control, loadScalpData fills them
            // from the main row, loadUserData overlays user values and sets hasAltImage, and only
            // then is the alternate-image button updated from that flag.
            if (updateNavigation) {
                bindNavButtons();
            }
            bindViews();
            loadScalpData();
            loadUserData();
            // Update the state of the alternate image buttons - relies on data load to update members
            if (hasImageField) {
                if (hasAltImage) {
                    altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                    altImageButton.setVisibility(View.VISIBLE);
                } else {
                    altImageButton.setVisibility(View.INVISIBLE);
                }
            } else {
                altImageButton.setVisibility(View.INVISIBLE);
            }

            // searchText is captured before the highlight step and written back afterwards, so it
            // holds the same value when this method returns.
            String currentSearch = MainFragment2.searchText;
            // Highlighting is applied only when exactly one selection is active; the branch order
            // decides which fields are styled.
            if (MainFragment2.selectionCount == 1) {
                if (MainFragment2.filterPoints) {
                    showFieldHighlights(MainFragment2.currentHerbName, MainFragment2.searchText);
                } else if (MainFragment2.filterFormula) {
                    // Builds a list of every main field index; with four field names the result is
                    // "0,1,2,3", so all fields are highlighted.
                    int index = 0;
                    String fieldIds = "";
                    boolean first = true;
                    for (index = 0; index < ScalpQueries.mainFieldNames().length; index++) {
                        if (first) {
                            fieldIds = String.format(Locale.getDefault(), "%d", index);
                            first = false;
                        } else {
                            fieldIds = String.format(Locale.getDefault(), "%s,%d", fieldIds, index);
                        }
                    }
                    showFieldHighlights(fieldIds, MainFragment2.searchText);
                } else if (MainFragment2.dedupeJoin && !MainFragment2.filterPoints && (MainFragment2.lastOffset != -1 && MainFragment2.lastPosition != -1)) {
                    MainFragment2.currentHerbName = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset);
                    showFieldHighlights(MainFragment2.currentHerbName, MainFragment2.searchText);
                } else {
                    showFieldHighlights(dataSource.getSearchIds(), MainFragment2.searchText);
                }
            }
            MainFragment2.searchText = currentSearch;
            getActivity().invalidateOptionsMenu();
        }

        /**
         * Styles the fields named by a comma-separated id list. Null or empty input does nothing.
         * Ids 0 to 3 map to the label, location, indications and notes; any other id is parsed and
         * looked up but styles nothing.
         */
        private void showFieldHighlights (String fieldIds, String searchData){
            int index = 0, fieldId = 0;
            boolean isDefaultControl;
            String[] searchFields = { };

            if(fieldIds == null || fieldIds.length() == 0) {
                return;
            }

            searchFields = fieldIds.split(",");
            // When a deduplicated join is active without point filtering, the given list is
            // replaced by the single lastOffset, whatever the caller passed.
            if (MainFragment2.dedupeJoin && !MainFragment2.filterPoints) {
                searchFields = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset).split(",");
            }
            for (index = 0; index < searchFields.length; index++) {
                // Entries are trimmed before parsing, so "1, 3" styles location and notes; an
                // entry that is not an integer throws NumberFormatException.
                fieldId = Integer.parseInt(searchFields[index].trim());
                isDefaultControl = ScalpQueries.getDefaultFlags()[fieldId];
                switch (fieldId) {
                    case 0: {
                        AppUtils.applyFieldStyle(isDefaultControl, fieldId, label);
                        break;
                    }
                    case 1: {
                        AppUtils.applyFieldStyle(isDefaultControl, fieldId, location.getText());
                        break;
                    }
                    case 2: {
                        AppUtils.applyFieldStyle(isDefaultControl, fieldId, indications.getText());
                        break;
                    }
                    case 3: {
                        AppUtils.applyFieldStyle(isDefaultControl, fieldId, notes.getText());
                        break;
                    }
                }
            }
        }

        /**
         * Finds each button again and gives it a fresh listener, then sets visibility and boundary
         * states. Rewind and forward are controlled by the hide-navigation setting, while home and
         * the two arrows are always made visible here first.
         */
        private void bindNavButtons () {
            // Home
            homeButton = (ImageButton) rootView.findViewById(R.id.homebutton);
            homeButton.setOnClickListener(new FirstButtonClickListener(this));

            // Alternate Image
            altImageButton = (ImageButton) rootView.findViewById(R.id.alt_image);
            altImageButton.setOnClickListener(new SecondButtonClickListener(this));
            if (!hasImageField) {
                altImageButton.setVisibility(View.INVISIBLE);
            }

            // Rewind
            rewindButton = (ImageButton) rootView.findViewById(R.id.rewindtostart);
            rewindButton.setOnClickListener(new ThirdButtonClickListener(this));

            // Up
            arrowUpButton = (ImageButton) rootView.findViewById(R.id.arrowup);
            arrowUpButton.setOnClickListener(new FourthButtonClickListener(this));

            // Down
            arrowDownButton = (ImageButton) rootView.findViewById(R.id.arrowdown);
            arrowDownButton.setOnClickListener(new FifthButtonClickListener(this));

            // Skip...
            forwardButton = (ImageButton) rootView.findViewById(R.id.forwardtoend);
            forwardButton.setOnClickListener(new SixthButtonClickListener(this));

            //***********************
            // Turn off navigation?
            //***********************
            if (hideNavigation) {
                rewindButton.setVisibility(View.INVISIBLE);
                forwardButton.setVisibility(View.INVISIBLE);
            } else {
                rewindButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
            }
            homeButton.setVisibility(View.VISIBLE);
            arrowUpButton.setVisibility(View.VISIBLE);
            arrowDownButton.setVisibility(View.VISIBLE);

            // At index 0, previous and rewind are disabled and next and forward enabled; at the
            // last index the reverse applies. For example, with five ids, index 4 is the last.
            // Middle indices match neither branch, so those buttons keep the enabled state they
            // already had.
            if (MainFragment2.recipeMode == 0) {
                if (!hideNavigation) {
                    setNavButtonState(rewindButton, defaultFalse);
                }
                setNavButtonState(arrowUpButton, defaultFalse);
                setNavButtonState(arrowDownButton, defaultTrue);
                if (!hideNavigation) {
                    setNavButtonState(forwardButton, defaultTrue);
                }

            } else if (MainFragment2.recipeMode == MainFragment2.shoppingCartIds.size() - 1) {
                if (!hideNavigation) {
                    setNavButtonState(rewindButton, defaultTrue);
                }
                setNavButtonState(arrowUpButton, defaultTrue);
                setNavButtonState(arrowDownButton, defaultFalse);
                if (!hideNavigation) {
                    setNavButtonState(forwardButton, defaultFalse);
                }
            }
        }

        /**
         * Every visible field is decided afresh on each call: all are hidden first, then one is
         * shown per position in the field order. Fields are focusable only in edit mode.
         */
        private void bindViews () {
            // Cache the shorter screen side in pixels
            if (MainFragment2.screenDensity2 == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                MainFragment2.screenDensity2 = Math.min(dm.widthPixels, dm.heightPixels);
            }
            scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);
            image = (ImageView) rootView.findViewById(R.id.a_image);
            imageVisibility = View.GONE;
            image.setVisibility(imageVisibility);

            if (location != null) {
                location = null;
            }
            location = (EditText) rootView.findViewById(R.id.a_location);
            location.setVisibility(View.GONE);
            rootView.findViewById(R.id.a_locationsLbl).setVisibility(View.GONE);

            if (indications != null) {
                indications = null;
            }
            indications = (EditText) rootView.findViewById(R.id.a_indications);
            indications.setVisibility(View.GONE);
            rootView.findViewById(R.id.a_indicationsLbl).setVisibility(View.GONE);

            if (notes != null) {
                notes = null;
            }
            notes = (EditText) rootView.findViewById(R.id.a_notes);
            notes.setVisibility(View.GONE);
            rootView.findViewById(R.id.a_notesLbl).setVisibility(View.GONE);

            int currentFieldValue = 0;

            // Load and enable the visible fields
            for (int currentField = 0; currentField < fieldCount; currentField++) {
                // AppUtils.getFieldType maps each display position to a field type through
                // fieldOrder; type 0 is the image and types 1 to 3 are the three text fields.
                currentFieldValue = AppUtils.getFieldType(ScalpQueries.getFieldIndexes(), fieldOrder, currentField);
                switch (currentFieldValue) {
                    case 0: {
                        imageVisibility = View.VISIBLE;
                        image.setVisibility(imageVisibility);
                        image.setOnTouchListener(this);
                        // Each rebind resets the image transform to a translation of one pixel
                        // each way, so any pan or zoom from an earlier gesture is discarded.
                        imageMatrix.setTranslate(1f, 1f);
                        image.setImageMatrix(imageMatrix);
                        break;
                    }
                    case 1: {
                        location.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.a_locationsLbl).setVisibility(View.VISIBLE);
                        registerForContextMenu(location);
                        location.setOnLongClickListener(this);
                        if (editMode) {
                            location.setFocusableInTouchMode(defaultTrue);
                            location.setFocusable(defaultTrue);
                        } else {
                            location.setFocusableInTouchMode(defaultFalse);
                            location.setFocusable(defaultFalse);
                        }
                        break;
                    }
                    case 2: {
                        indications.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.a_indicationsLbl).setVisibility(View.VISIBLE);
                        registerForContextMenu(indications);
                        indications.setOnLongClickListener(this);
                        if (editMode) {
                            indications.setFocusableInTouchMode(defaultTrue);
                            indications.setFocusable(defaultTrue);
                        } else {
                            indications.setFocusableInTouchMode(defaultFalse);
                            indications.setFocusable(defaultFalse);
                        }
                        break;
                    }
                    case 3: {
                        notes.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.a_notesLbl).setVisibility(View.VISIBLE);
                        registerForContextMenu(notes);
                        notes.setOnLongClickListener(this);
                                                if(editMode) {
                                                    notes.setFocusableInTouchMode(defaultTrue);
                                                    notes.setFocusable(defaultTrue);
                                                } else {
                                                    notes.setFocusableInTouchMode(defaultFalse);
                                                    notes.setFocusable(defaultFalse);
                                                }
                        break;
                    }
                }
            }

            // The read-only input style is applied only outside edit mode, so the edit-mode flags
            // set in toggleEditMode are not overwritten.
            if (!editMode) {
                applyReadOnlyStyle();
            }
        }

        /**
         * Loads the main row selected by pendingDownloadPath, draws its points onto its image and
         * fills the text fields. Only a result of exactly one row is used; zero or several rows
         * leave the controls as bindViews left them.
         */
        private void loadScalpData () {
                // Construct the select query from the current selection
                MainFragment2.supplDataEnabled = dataSource.isSupplDataEnabled();
                // The where clause is appended as-is; navigate sets it to "main.scalp._id=<id>",
                // so the query ends with a single id match.
                String selectQuery = ScalpQueries.buildMainSelectAll() + MainFragment2.pendingDownloadPath;
                if (AppUtils.debugEnabled) {
                    Log.d("AD:loadSysSupplData()", selectQuery);
                }

                SQLiteCursor cursor = null;

                try {
                    // Execute the query
                    cursor = (SQLiteCursor) database.rawQuery(selectQuery, null);
                    if (AppUtils.debugEnabled) {
                        Log.d("AD:loadSysSupplData()", "query count = " + Integer.toString(cursor.getCount()));
                        Log.d("AD:loadSysSupplData()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
                    }

                    if (cursor.moveToFirst() && cursor.getCount() == 1) {
                        scalpId = cursor.getInt(0);
                        String imageName = null;
                        int pcount = 0;
                        label.setText(cursor.getString(1));
                        // Column 28 names the image file and also links the points query below;
                        // column 1 is used as the label, the image base name and the saved area
                        // name.
                        imageName = cursor.getString(28);
                        imageBaseName = cursor.getString(1);
                        scalpName = cursor.getString(1);

                        // Now grab all the points associated with this asset and load their coordinates into the PointRecord object
                        String pointQuery = ScalpQueries.buildMainDetailQuery() + " image=? ";
                        if (AppUtils.debugEnabled) {
                            Log.d("PD:loadSysSupplData-2()", pointQuery);
                        }
                        SQLiteCursor pointCursor = null;
                        pointCursor = (SQLiteCursor) database.rawQuery(pointQuery, new String[]{imageName});
                        pcount = pointCursor.getCount();

                        if (AppUtils.debugEnabled) {
                            Log.d("PD:loadSysSupplData-2()", "query count = " + Integer.toString(pcount));
                            Log.d("PD:loadSysSupplData-2()", "column count = '" + Integer.toString(pointCursor.getColumnCount()) + "' ");
                        }
                        // isSystem is true, so buildPoints reads every row through its general
                        // branch; the point cursor is closed right after, before any drawing.
                        PointRecord[] points = buildPoints(pointCursor, pcount, scalpId, defaultTrue, defaultTrue, "");
                        pointCursor.close();

                        // Draw all the points
                        Bitmap bm = null;
                        BitmapDrawable scaledImage = null;
                        // With an image field, the old bitmap is released and the view found again
                        // before the new image is loaded.
                        if (hasImageField) {
                            // Detach resources, null pointers and GC
                            AppUtils.recycleImage(image);
                            image.setImageBitmap(null);
                            image = null;    System.gc();

                            image = (ImageView) rootView.findViewById(R.id.a_image);

                            bm = AppUtils.loadPointImage(getActivity(), imageName, getString(R.string.points_image_path_name));
                            // A missing image shows the placeholder, capped to a square of the
                            // short screen side, and sets imageIsPlaceholder so later code clears
                            // a background instead of recycling a bitmap.
                            if (bm == null) {
                                image.setImageResource(R.drawable.nopicture);
                                image.setAdjustViewBounds(true);
                                Point sized = AppUtils.computeMaxSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                                image.setMaxWidth(sized.x);
                                image.setMaxHeight(sized.y);
                                imageIsPlaceholder = true;
                            } else {
                                // The source bitmap is recycled right after the PointDraw is
                                // built, and from here on the code uses only the PointDraw's own
                                // buffer.
                                PointDraw pd = new PointDraw(getActivity(), bm, bm.getHeight(), bm.getWidth());
                                AppUtils.recycleBitmap(bm);
                                pd.setMyScalpImageWithPointArrayDrawing(scalpId, points);

                                scaledImage = AppUtils.scaleBitmap(
                                        getResources(),
                                        pd.getBuffer(),
                                        imageName,
                                        MainFragment2.screenDensity2,
                                        getActivity().getWindow()
                                );

                                // Recycle the temp
                                if (scaledImage.getBitmap() != pd.getBuffer()) {
                                    AppUtils.recycleBitmap(pd.getBuffer());
                                }

                                image.setImageDrawable(scaledImage);
                                image.setVisibility(imageVisibility);
                            }
                        } else {
                            image.setVisibility(View.GONE);
                        }

                        // Location, indications and notes come from columns 2, 3 and 27;
                        // loadUserData may replace them with the user's values right after.
                        location.setText(cursor.getString(2));
                        indications.setText(cursor.getString(3));
                        notes.setText(cursor.getString(27));
                    }
                } catch (SQLException se) {
                    DatabaseHelper.logSqlException(se);
                } catch (NullPointerException npe) {
                    // A null pointer during loading records the query with Crashlytics, logs the
                    // exception and shows an error dialog that can only be closed with OK.
                    Crashlytics.getInstance().core.setString("myVariable", selectQuery);
                    Crashlytics.getInstance().core.logException(npe);
                    final AlertDialog errDialog = new AlertDialog.Builder(getActivity()).create();
                    errDialog.setTitle("Attention:");
                    errDialog.setCanceledOnTouchOutside(false);
                    errDialog.setCancelable(false);
                    errDialog.setMessage(getString(R.string.null_exception_on_detailed));
                    errDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ResultFinishClickListener(this));
                    errDialog.show();
                } finally {
                    // The main cursor is closed on every path; the point cursor is closed only on
                    // the success path above.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
        }

        /**
         * Turns rows rows of the point cursor into PointRecord objects: eight corner pairs read y
         * first, a label position, colour flags, shape data, image name, placement and point id.
         * Both branches read the same columns. The cursor is left on its first row.
         */
        private PointRecord[] buildPoints ( SQLiteCursor cursor, int rows, int scalpId, boolean isSystem, boolean hasExtra,
        String parent){

            // Also stores the supplemental-data setting in the shared flag; when that setting is
            // off, every colour read below is set back to zero.
            boolean applyColor = MainFragment2.supplDataEnabled = dataSource.isSupplDataEnabled();
            PointRecord[] coordinates = new PointRecord[rows];
            int count = 0;

            // rows comes from the same cursor's getCount, so moving forward once per row never
            // steps past the last row.
            cursor.moveToFirst();
            if (AppUtils.debugPoints) {
                Log.d("PD:buildPtCorrdinates()", "query count = " + Integer.toString(rows));
                Log.d("PD:buildPtCorrdinates()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }
            for (count = 0; count < rows; count++) {
                coordinates[count] = new PointRecord();
                if (rows == 1 && !isSystem) {
                    coordinates[count].extraData = null;
                    coordinates[count].pointName = cursor.getString(0);
                    coordinates[count].scalpLabel = cursor.getString(1);
                    coordinates[count].y1 = cursor.getInt(2);
                    coordinates[count].x1 = cursor.getInt(3);
                    coordinates[count].y2 = cursor.getInt(4);
                    coordinates[count].x2 = cursor.getInt(5);
                    coordinates[count].y3 = cursor.getInt(6);
                    coordinates[count].x3 = cursor.getInt(7);
                    coordinates[count].y4 = cursor.getInt(8);
                    coordinates[count].x4 = cursor.getInt(9);
                    coordinates[count].y5 = cursor.getInt(10);
                    coordinates[count].x5 = cursor.getInt(11);
                    coordinates[count].y6 = cursor.getInt(12);
                    coordinates[count].x6 = cursor.getInt(13);
                    coordinates[count].y7 = cursor.getInt(14);
                    coordinates[count].x7 = cursor.getInt(15);
                    coordinates[count].y8 = cursor.getInt(16);
                    coordinates[count].x8 = cursor.getInt(17);
                    coordinates[count].labelY = cursor.getInt(18);
                    coordinates[count].labelX = cursor.getInt(19);
                    // Each colour column is a flag: a value of exactly 1 gives 255 red, 128 green
                    // or 255 blue, and any other value gives 0. For example, flags (1, 1, 0) give
                    // (255, 128, 0).
                    coordinates[count].red = (cursor.getFloat(20) == 1f ? 255 : 0);
                    coordinates[count].green = (cursor.getFloat(21) == 1f ? 128 : 0);
                    coordinates[count].blue = (cursor.getFloat(22) == 1f ? 255 : 0);
                    coordinates[count].shapeType = cursor.getString(23);
                    coordinates[count].shapeLength = cursor.getInt(24);
                    coordinates[count].shapeOrientation = cursor.getString(25);
                    coordinates[count].imageName = cursor.getString(26);
                    coordinates[count].placement = cursor.getString(27);
                    coordinates[count].pointId = cursor.getInt(28);
                }
                else {
                    coordinates[count].extraData = null;
                    coordinates[count].pointName = cursor.getString(0);
                    coordinates[count].scalpLabel = cursor.getString(1);
                    coordinates[count].y1 = cursor.getInt(2);
                    coordinates[count].x1 = cursor.getInt(3);
                    coordinates[count].y2 = cursor.getInt(4);
                    coordinates[count].x2 = cursor.getInt(5);
                    coordinates[count].y3 = cursor.getInt(6);
                    coordinates[count].x3 = cursor.getInt(7);
                    coordinates[count].y4 = cursor.getInt(8);
                    coordinates[count].x4 = cursor.getInt(9);
                    coordinates[count].y5 = cursor.getInt(10);
                    coordinates[count].x5 = cursor.getInt(11);
                    coordinates[count].y6 = cursor.getInt(12);
                    coordinates[count].x6 = cursor.getInt(13);
                    coordinates[count].y7 = cursor.getInt(14);
                    coordinates[count].x7 = cursor.getInt(15);
                    coordinates[count].y8 = cursor.getInt(16);
                    coordinates[count].x8 = cursor.getInt(17);
                    coordinates[count].labelY = cursor.getInt(18);
                    coordinates[count].labelX = cursor.getInt(19);
                    coordinates[count].red = (cursor.getFloat(20) == 1f ? 255 : 0);
                    coordinates[count].green = (cursor.getFloat(21) == 1f ? 128 : 0);
                    coordinates[count].blue = (cursor.getFloat(22) == 1f ? 255 : 0);
                    coordinates[count].shapeType = cursor.getString(23);
                    coordinates[count].shapeLength = cursor.getInt(24);
                    coordinates[count].shapeOrientation = cursor.getString(25);
                    coordinates[count].imageName = cursor.getString(26);
                    coordinates[count].placement = cursor.getString(27);
                    coordinates[count].pointId = cursor.getInt(28);
                }
                // Every link index starts at -1, meaning no previous or next point, line or
                // connector has been set.
                coordinates[count].previousIndex = -1;
                coordinates[count].nextIndex = -1;
                coordinates[count].prevLine = -1;
                coordinates[count].nextLine = -1;
                coordinates[count].prevConnector = -1;
                coordinates[count].nextConnector = -1;
                cursor.moveToNext();
                if (!applyColor) {
                    coordinates[count].red = 0;
                    coordinates[count].green = 0;
                    coordinates[count].blue = 0;
                }
            }
            cursor.moveToFirst();
            return coordinates;
        }

        private void loadUserData () {
                // Reset first so hasAltImage ends true only when an alternate image is actually
                // loaded below; refreshViews reads it right after this method.
                hasAltImage = defaultFalse;

                // Construct the select query using the current scalp id
                String baseQuery = ScalpQueries.buildUserLocationQuery();
                // The user table is matched on the current id, which navigate keeps in step with
                // the main where clause.
                String expression = "userDB.scalp._id=" + Integer.toString(MainFragment2.currentScalpId);
                String selectQuery = baseQuery + expression;

                if (AppUtils.debugEnabled) {
                    Log.d("AD:loadUserModData()", selectQuery);
                }

                SQLiteCursor cursor = null;

                try {

                    // Execute the query
                    cursor = (SQLiteCursor) database.rawQuery(selectQuery, null);
                    if (AppUtils.debugEnabled) {
                        Log.d("DD:loadUserModData()", "query count = " + Integer.toString(cursor.getCount()));
                        Log.d("DD:loadUserModData()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
                    }

                    // Exactly one user row overrides the three texts from the main row; with no
                    // user row the main values stay in place.
                    if (cursor.moveToFirst() && cursor.getCount() == 1) {
                        hasLoadedUserData = defaultTrue;
                        location.setText(cursor.getString(0));
                        indications.setText(cursor.getString(1));
                        notes.setText(cursor.getString(2));
                        // Restore the name if it came from a supplemental add
                        if (MainFragment2.currentScalpId > 1000) {
                            label.setText(cursor.getString(3));
                            scalpName = cursor.getString(3);
                        } else {
                            if (markUnsaved) {
                                String tag = (String) label.getText();
                                boolean starPresent = (tag.indexOf('*', 0) == 0);
                                if (starPresent) {
                                    label.setText(String.format(Locale.getDefault(), "%s", tag));
                                } else {
                                    label.setText(String.format(Locale.getDefault(), "*%s", tag));
                                }

                            }
                        }

                        // Load and apply the alternate image if it exists
                        if (hasImageField) {
                            // This local variable shadows the field of the same name, so loading
                            // an image from the record does not change the field altImagePath.
                            String altImagePath = null;
                            altImagePath = cursor.getString(4);
                            if (altImagePath != null && altImagePath.length() > 0) {
                                // Detach resources, null pointers and GC
                                if (imageIsPlaceholder) {
                                    image.setBackgroundResource(0); // clear the placeholder image
                                    imageIsPlaceholder = false;
                                } else {
                                    AppUtils.recycleImage(image);
                                }
                                image.setImageBitmap(null);
                                image = null;    System.gc();

                                image = (ImageView) rootView.findViewById(R.id.a_image);

                                // If the file cannot be loaded, the placeholder is shown and
                                // hasAltImage stays false, so the remove button is hidden and the
                                // menu offers to add an image.
                                Bitmap bmTemp = AppUtils.loadBitmapFromPath(altImagePath);
                                if (bmTemp == null) {
                                    // Try and set the placeholder image
                                    image.setImageResource(R.drawable.nopicture);
                                    image.setAdjustViewBounds(true);
                                    Point sized = AppUtils.computeMaxSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                                    image.setMaxWidth(sized.x);
                                    image.setMaxHeight(sized.y);
                                    imageIsPlaceholder = true;

                                } else {
                                    BitmapDrawable scaledImage  = AppUtils.scaleBitmap(
                                            getResources(),
                                            bmTemp,
                                            altImagePath,
                                            MainFragment2.screenDensity2,
                                            getActivity().getWindow()
                                    );

                                    // Recycle the temp
                                    if (scaledImage.getBitmap() != bmTemp) {
                                        AppUtils.recycleBitmap(bmTemp);
                                    }

                                    image.setImageDrawable(scaledImage);
                                    image.setVisibility(imageVisibility);
                                    hasAltImage = defaultTrue;
                                }
                            } else {
                                // No alternate image: hide the image for user-added entries
                                if (MainFragment2.currentScalpId > 1000) {
                                    image.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            image.setVisibility(View.GONE);
                        }
                    }

                } catch (SQLException se) {
                    DatabaseHelper.logSqlException(se);
                } catch (NullPointerException npe) {
                    // As in loadScalpData, a null pointer records the query and shows an error
                    // dialog, but with this method's own message and listener.
                    Crashlytics.getInstance().core.setString("myVariable", selectQuery);
                    Crashlytics.getInstance().core.logException(npe);
                    final AlertDialog errDialog = new AlertDialog.Builder(getActivity()).create();
                    errDialog.setTitle("Attention:");
                    errDialog.setCanceledOnTouchOutside(false);
                    errDialog.setCancelable(false);
                    errDialog.setMessage(getString(R.string.null_exception_on_userdetailed));
                    errDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishActivityListener22(this));
                    errDialog.show();
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
        }

        /**
         * Modes 0 to 3 are first, previous, next and last. Outside swipe mode it moves recipeMode
         * through the shared id list, updates the arrow and jump buttons, then loads the id at the
         * new index and saves its where clause.
         */
        void navigate ( int mode){
            // Detect a page swipe and update selection
            boolean dataChanged = defaultFalse;

            switch (mode) {
                case 0: {
                    // In swipe mode, first and last only move horizontalSteps but still count as a
                    // change, so the record at the current index is reloaded.
                    if (isSwipeMode) {
                        horizontalSteps -= 2;
                    } else {
                        MainFragment2.recipeMode = 0;
                        if (!hideNavigation) {
                            setNavButtonState(rewindButton, defaultFalse);
                        }
                        setNavButtonState(arrowUpButton, defaultFalse);
                        setNavButtonState(arrowDownButton, defaultTrue);
                        if (!hideNavigation) {
                            setNavButtonState(forwardButton, defaultTrue);
                        }
                    }
                    dataChanged = defaultTrue;
                    break;
                }

                case 1: {
                    if (isSwipeMode) {
                        verticalSteps -= 2;
                        dataChanged = defaultTrue;
                    } else {
                        // Previous stops at index 0. Stepping from 1 to 0 disables up and rewind,
                        // and next and forward are re-enabled if they had been disabled at the end
                        // of the list.
                        if ((MainFragment2.recipeMode - 1) >= 0) {
                            if ((MainFragment2.recipeMode - 1) == 0) {
                                if (!hideNavigation) {
                                    setNavButtonState(rewindButton, defaultFalse);
                                }
                                setNavButtonState(arrowUpButton, defaultFalse);
                            }
                            // Enable the next button if it was disabled
                            if (arrowDownButton.isEnabled() == defaultFalse) {
                                setNavButtonState(arrowDownButton, defaultTrue);
                                if (!hideNavigation) {
                                    setNavButtonState(forwardButton, defaultTrue);
                                }
                            }
                            MainFragment2.recipeMode--;
                            dataChanged = defaultTrue;
                        }
                    }
                    break;
                }

                case 2: {
                    if (isSwipeMode) {
                        verticalSteps += 2;
                        dataChanged = defaultTrue;
                    } else {
                        int cnt = MainFragment2.shoppingCartIds.size();
                        // Next stops at the last index. With five ids, stepping from 3 to 4
                        // disables down and forward; at index 4, the check 5 < 5 fails and nothing
                        // changes.
                        if ((MainFragment2.recipeMode + 1) < cnt) {
                            if ((MainFragment2.recipeMode + 1) == (cnt - 1)) {
                                setNavButtonState(arrowDownButton, defaultFalse);
                                if (!hideNavigation) {
                                    setNavButtonState(forwardButton, defaultFalse);
                                }
                            }
                            // Enable the previous button if it was disabled
                            if (arrowUpButton.isEnabled() == defaultFalse) {
                                if (!hideNavigation) {
                                    setNavButtonState(rewindButton, defaultTrue);
                                }
                                setNavButtonState(arrowUpButton, defaultTrue);
                            }
                            MainFragment2.recipeMode++;
                            dataChanged = defaultTrue;
                        }
                    }
                    break;
                }

                case 3: {
                    if (isSwipeMode) {
                        horizontalSteps += 2;
                    } else {
                        // Last jumps to size minus one; with an empty list this gives -1, which
                        // the range check below reports.
                        MainFragment2.recipeMode = MainFragment2.shoppingCartIds.size() - 1;
                        if (!hideNavigation) {
                            setNavButtonState(rewindButton, defaultTrue);
                        }
                        setNavButtonState(arrowUpButton, defaultTrue);
                        setNavButtonState(arrowDownButton, defaultFalse);
                        if (!hideNavigation) {
                            setNavButtonState(forwardButton, defaultFalse);
                        }
                    }
                    dataChanged = defaultTrue;
                    break;
                }
            }

            if (dataChanged) {
                boolean gotValidData = defaultTrue;
                // A null list or an index outside 0 to size minus one is recorded with
                // Crashlytics, together with the list size, the index and the where clause, and a
                // dialog is shown. Nothing is loaded in that case.
                if (MainFragment2.shoppingCartIds == null || (MainFragment2.recipeMode < 0 || MainFragment2.recipeMode >= MainFragment2.shoppingCartIds.size())) {
                    String debugFileMessage = String.format(Locale.getDefault(), "%s.size = %d, scalpCurrIdx = %d, selection = %s, whereClause = %s",
                            "scalpArray",
                            (MainFragment2.shoppingCartIds == null) ? -1 : MainFragment2.shoppingCartIds.size(),
                            MainFragment2.recipeMode,
                            MainFragment2.pendingDownloadPath,
                            MainFragment2.licenseKeyCache
                    );
                    Crashlytics.getInstance().core.setString("myVariable", debugFileMessage);
                    Crashlytics.getInstance().core.logException(new Exception("<SE>AD:traversinActions()"));
                    final AlertDialog errDialog = new AlertDialog.Builder(getActivity()).create();
                    errDialog.setTitle("Attention:");
                    errDialog.setCanceledOnTouchOutside(false);
                    errDialog.setCancelable(false);
                    errDialog.setMessage(getString(R.string.detail_traverse_exception));
                    errDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK", new NeutralClickListener(this));
                    errDialog.show();
                    gotValidData = defaultFalse;
                }
                if (gotValidData) {
                    int scalpId = 0;

                    scalpId = MainFragment2.shoppingCartIds.get(MainFragment2.recipeMode).intValue();
                    // The new id becomes both the where clause and the current id, so
                    // loadScalpData and loadUserData read the same record.
                    MainFragment2.pendingDownloadPath = "main.scalp._id=" + Integer.toString(scalpId);
                    MainFragment2.currentScalpId = scalpId;

                    // Persisted at once under "sisc3", so a restart or return reopens the record
                    // just reached.
                    SharedPreferences primaryKeys = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = primaryKeys.edit();
                    editor.putString("sisc3", MainFragment2.pendingDownloadPath);
                    editor.apply();
                    // Update the argument set
                    SelectionStackHelper.updateTopSelectionArguments(524288);
                    // false skips rebinding the navigation buttons, because their state was
                    // already set above for the new index.
                    refreshViews(!defaultTrue);
                    scrollView.post(new ScrollToTopRunnable4(this));
                    getActivity().invalidateOptionsMenu();
                }
            }
        }

        /**
         * A disabled button is also hidden, so visible means enabled. navigate reads isEnabled to
         * decide when to re-enable the opposite buttons.
         */
        private void setNavButtonState (ImageButton navButton,boolean isEnabled){
            if (isEnabled) {
                navButton.setEnabled(defaultTrue);
                navButton.setVisibility(View.VISIBLE);
            } else {
                navButton.setEnabled(defaultFalse);
                navButton.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Closes through the shared DatabaseManager; a SQLException is logged, and any other
         * exception clears the local reference. Garbage collection is requested either way.
         */
        private void closeDatabase () {
            try {
                DatabaseManager.getInstance(getActivity()).closeDatabase();
            } catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
            } catch (Exception ex) {
                database = null;
            }

            System.gc();
            Runtime.getRuntime().gc();
        }

        /**
         * Each open creates a new AppSettings bound to the new connection. A SQLException shows a
         * restart message and leaves dataSource as it was, which is what loadScalpState's null
         * check tests.
         */
        private void openDatabase () {
            // Open/Create the database
            try {
                database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
                dataSource = new AppSettings();
                dataSource.setDatabase(database);
            } catch (SQLException ex) {
                DialogFragment dialog = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
                dialog.show(getFragmentManager(), "dialog");
            }
        }

        // Drag and pinch-zoom of the image
        @Override
        public boolean onTouch (View v, MotionEvent event){
            // Only bindViews attaches this listener, to the image, so v can be cast to ImageView.
            // Returning true keeps the rest of every gesture coming to this view.
            MotionEventWrapper mew = MotionEventWrapper.obtain(event);
            ImageView image = (ImageView) v;

            logMotionEvent(mew);
            // The action is masked with ACTION_MASK so POINTER_DOWN and POINTER_UP match whichever
            // pointer index changed.
            switch (mew.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    savedMatrix.set(imageMatrix);
                    startPoint.set(mew.getX(), mew.getY());
                    Log.d("AD:onTouch()", "mode=DRAG");
                    // A one-finger press saves the current transform and start point and enters
                    // drag mode.
                    touchMode = 1;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    oldDistance = spacing(mew);
                    Log.d("AD:onTouch()", "oldDist=" + oldDistance);
                    // A second finger starts zooming only if it is more than 10 pixels from the
                    // first, which keeps the later divisor in newDist / oldDistance from being
                    // tiny.
                    if (oldDistance > 10f) {
                        savedMatrix.set(imageMatrix);
                        computeMidPoint(midPoint, mew);
                        touchMode = 2;
                        Log.d("AD:onTouch()", "mode=ZOOM");
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP: {
                    // Lifting any finger ends the gesture; lifting one finger out of a pinch does
                    // not go back to dragging.
                    touchMode = 0;
                    Log.d("AD:onTouch()", "mode=NONE");
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                    // Dragging moves the saved transform by the offset from the start point; a
                    // start of (100,200) and a current point of (130,180) move the image by
                    // (30,-20).
                    if (touchMode == 1) {
                        imageMatrix.set(savedMatrix);
                        imageMatrix.postTranslate(mew.getX() - startPoint.x, mew.getY() - startPoint.y);
                    } else if (touchMode == 2) {
                        float newDist = spacing(mew);
                        Log.d("AD:onTouch()", "newDist=" + newDist);
                        if (newDist > 10f) {
                            imageMatrix.set(savedMatrix);
                            // Scale is relative to the start of the pinch; fingers that were 100
                            // pixels apart and are now 150 apart give 1.5, applied around
                            // midPoint.
                            float scale = newDist / oldDistance;
                            imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
            }
                    break;

                default:
                break;
                }

            // The transform is applied after every event, including events that did not change it.
            image.setImageMatrix(imageMatrix);
            return true;
                    }

        /**
         * Builds a debug log line for a touch event: the action name, the changing pointer index
         * for pointer-down and pointer-up, then each pointer's id and whole-pixel position. For
         * example: "event ACTION_MOVE[#0(pid 0)=120,340;#1(pid 1)=300,500]".
         */
        @SuppressLint("InlinedApi")
        private void logMotionEvent (MotionEventWrapper event){
            String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
            StringBuilder sb = new StringBuilder();
            int action = event.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;
            sb.append("event ACTION_").append(names[actionCode]);
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
                // Shifting by ACTION_POINTER_INDEX_SHIFT takes out the index of the pointer that
                // went down or up.
                sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                sb.append(')');
            }
            sb.append('[');
            for (int i = 0; i < event.getPointerCount(); i++) {
                sb.append('#').append(i);
                sb.append("(pid ").append(event.getPointerId(i));
                sb.append(")=").append((int) event.getX(i));
                sb.append(',').append((int) event.getY(i));
                if (i + 1 < event.getPointerCount()) sb.append(';');
            }
            sb.append(']');
            Log.d("AD:dumpEvent()", sb.toString());
                }

        // Determine the space between the first two fingers
        private float spacing (MotionEventWrapper event){
            // Straight-line distance between pointers 0 and 1, so it needs two pointers; fingers
            // at (0,0) and (30,40) give 50. onTouch calls it only on a second pointer down or
            // while zooming.
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        // Calculate the mid point of the first two fingers
        private void computeMidPoint (PointF point, MotionEventWrapper event){
            // Average of the first two pointer positions; (100,200) and (300,400) give (200,300).
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }

        /**
         * Called on every resume, so the gesture detector and the label's touch listener are
         * rebuilt each time the fragment comes back.
         */
        private void setupListeners () {
            // Link in page swipes
            gestureDetector = new GestureDetector(getActivity(), new PageSwipeListener(this));
            touchListener = new GestureTouchListener4(this);

            // Set callback(s) for user events
            label.setOnClickListener(this);
            label.setOnTouchListener(touchListener);
        }

        /**
         * Sets the pending-refresh flag, which the next onResume uses to drop the first navigation
         * entry, and pops the selection arguments under the same constant that onResume pushes.
         */
        private void flagReturnToList (){
            MainFragment2.pendingRefresh = defaultTrue;
            SelectionStackHelper.popSelectionArguments(524288);
        }

        /**
         * The label registers this as its click listener, but clicks have no effect here; its
         * touch listener carries the swipe handling.
         */
        @Override
        public void onClick (View v){
        }

        /*
         * *********************************************************
         * Dialog Callback
         * *********************************************************
         */

        public void showSearchDialog () {
            // Committed with commitAllowingStateLoss, so the dialog can still be added after the
            // activity has saved its state, at the risk that the dialog is not restored
            // afterwards.
            activeFragment = this;
            SearchDialogFragment4 fragmentDialog = SearchDialogFragment4.newInstance("Search", "Enter search phrase then click on Search.");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(fragmentDialog, "dialog");
            ft.commitAllowingStateLoss();
        }

        /**
         * An empty phrase shows a prompt. Otherwise the phrase is cleaned and checked, an invalid
         * result shows a dialog, and a valid one is passed to SearchTask6 to run away from this
         * method. isSearching blocks a second search; this method clears it only on the invalid
         * path.
         */
        public void search (String searchPhrase) {

            // Ensure we have something to search for...
            if (searchPhrase.length() > 0) {
                // Don't process a second search simultaneously
                if (!MainFragment2.isSearching) {
                    MainFragment2.isSearching = defaultTrue;

                    MainFragment2.searchText = AppUtils.sanitizeSearch(searchPhrase);
                    if (!AppUtils.isValidSearch(MainFragment2.searchText)) {
                        final AlertDialog fatalDialog = new AlertDialog.Builder(getActivity()).create();
                        fatalDialog.setTitle("Attention:");
                        fatalDialog.setCanceledOnTouchOutside(false);
                        fatalDialog.setCancelable(false);
                        fatalDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                        fatalDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CancelClickListener3(this));
                        fatalDialog.show();
                        MainFragment2.isSearching = defaultFalse;
                    } else {

                        new SearchTask6(this, this).execute(MainFragment2.searchText);
                    }
                }
            } else {
                final AlertDialog noSearchDialog = new AlertDialog.Builder(getActivity()).create();
                noSearchDialog.setTitle("Attention:");
                noSearchDialog.setCanceledOnTouchOutside(false);
                noSearchDialog.setCancelable(false);
                noSearchDialog.setMessage(getActivity().getString(R.string.search_category));
                noSearchDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NoopDismissListener2(this));
                noSearchDialog.show();
            }
        }

        public void onFilterChanged () {
        }

        public void onDataRefreshed () {
        }
    }
