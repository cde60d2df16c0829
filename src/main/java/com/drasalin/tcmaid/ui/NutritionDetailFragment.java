/*
 * Shows one food record from the nutrition tables, and lets the user edit and save it, delete it,
 * step through a list of record ids, attach or remove a picked image and start a search. onResume
 * opens the database and reads the settings through refreshState, then refreshAll binds the views,
 * fills them from the main row and overlays the user row. Which record is shown, and the list
 * being walked, live in static fields of MainFragment2: currentRecordId, nutritionIndex,
 * nutritionIds and the selection clause acupunctureTitle. That clause is kept in the "primarykeys"
 * preferences under "sitn5". The database is closed in onPause, onStop and onDestroy and reopened
 * in onResume and onActivityResult, so every database call assumes one of those has run.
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

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.draw.MotionEventWrapper;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.TextHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.IOException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Detail screen that is also its own click, long-click and touch listener: onLongClick captures
 * field text for the Copy item, onTouch pans and zooms the food image, and onClick does nothing.
 */
public class NutritionDetailFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    TextView titleLabel;
    /**
     * Looked up again from rootView on every bindFieldViews call and hidden there; only the fields
     * whose slot the settings select are shown again.
     */
    EditText tempField, tasteField, acidityField, channelsField, effectField, categoryField, notesField;
    ImageView foodImage;
    /**
     * Bound and given new listeners each time loadFoodNamesAndButtons runs; all six are hidden
     * while in edit mode and shown again after a save.
     */
    ImageButton altImageButton, homeButton, forwardButton, rewindButton, arrowUpButton, arrowDownButton;
    /**
     * Filled by onLongClick from the long-pressed EditText just before its context menu opens, and
     * copied to the clipboard by the Copy item.
     */
    private String copiedText = "";
    /**
     * Moved in steps of 2 by navigate when scrollByPage is set, instead of changing the record
     * index.
     */
    int scrollOffsetX, scrollOffsetY;
    /**
     * altImageEnabled gates image loading, the image button and the add/remove image menu item;
     * hasAltImage is cleared at the start of each user-row load and set only when a user image
     * decodes or a picked image is shown.
     */
    boolean altImageEnabled = true, hasAltImage = false;
        /**
         * foodName comes from column 1 of the loaded row and is written to the "food" column on
         * save; altImagePath holds the file written for a picked image and is nulled when the
         * image is removed.
         */
        String foodName, altImagePath;
        /**
         * Settings object rebuilt from the database by each openDatabase call.
         */
        com.drasalin.tcmaid.database.AppSettings nutritionData;
        /**
         * Name used to build the stored and picked image file names; reloaded from column 1 of
         * each row read.
         */
        String currentFoodName;
        /**
         * slotCount is the number of layout slots bindFieldViews walks; imageVisibility is reset
         * to GONE on each bind and set to VISIBLE only when slot type 0 is selected.
         */
        private int slotCount, imageVisibility = View.VISIBLE;
        /**
         * Column numbers parsed by refreshState from the comma-separated field setting, in the
         * order the setting lists them.
         */
        private int[] selectedIndices;
        GestureDetector gestureDetector;
        /**
         * When true, navigate shifts scrollOffsetX or scrollOffsetY by 2 instead of moving to
         * another record, then reloads the same record.
         */
        boolean scrollByPage = false;
        /**
         * wasEdited is false while edit mode is on and true after a save; singleItemMode comes
         * from useLinearLists and hides the rewind and forward buttons.
         */
        boolean wasEdited = true, singleItemMode = false;
    View.OnTouchListener titleTouchListener;
        /**
         * Static link set to this fragment just before the confirm-delete and search dialogs are
         * shown.
         */
        static NutritionDetailFragment dialogOwner;

    ScrollView detailScroll;
    /**
     * Handle from DatabaseManager; replaced by each openDatabase call.
     */
    private SQLiteDatabase database;

    View rootView;
    /**
     * Distinct category values from the last loadFoodNamesAndButtons run, sorted.
     */
    String[] foodNames;
    /** The search results screen SearchTask8 opens over this one. */
    Fragment attachedFragment = null;
    /**
     * Registers for EventBus events once; the isRegistered check matters because EventBus throws
     * when a subscriber registers twice.
     */
    @Override
    public void onCreate(Bundle si) {
        super.onCreate(si);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    /**
     * A NamedCount with a count of 0 copies fieldsPartial into editDisabled, rebuilds the menu and
     * reloads the screen including buttons; any other count is ignored.
     */
    @Subscribe
    public void onEvent(NamedCount nc) {
        if (nc.getCount() == 0) {
            editDisabled = MainFragment2.fieldsPartial;
            getActivity().invalidateOptionsMenu();
            refreshAll(true);
        }
    }
    /**
     * falseFlag is computed from trueFlag when the object is built, so it is false; the two are
     * used throughout in place of boolean literals.
     */
    boolean trueFlag = true, falseFlag = !trueFlag;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bS) {
        super.onCreateView(inflater, container, bS);

        MainFragment2.acupunctureTitle = getActivity().getSharedPreferences("primarykeys", android.content.Context.MODE_PRIVATE).getString("sitn5", "");
        if (MainFragment2.isDataReady) {
        int lock = com.drasalin.tcmaid.misc.AppUtils.lockOrientation(getActivity(), 1 );
            if( lock == 1 ) {
                getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            } else if( lock == 9 ) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }
        rootView = inflater.inflate(R.layout.tcmnutrition_detailed_edit, container, false);
        titleLabel = rootView.findViewById(R.id.tce_label);
        detailScroll = rootView.findViewById(R.id.svDetail);
        getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return rootView;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            ;
        }
    }
    /**
     * Reads display settings and works out which fields to show. Example: a field setting of
     * "0,2,7" gives selectedIndices {0,2,7}; an empty setting gives an empty array. A token that
     * is not a number makes Integer.valueOf throw NumberFormatException.
     */
    private void refreshState() {
        // A null settings object is rebuilt by reopening, because openDatabase also creates and
        // loads nutritionData.
        if (nutritionData == null) {
            closeDatabase();
            openDatabase();
        }
        singleItemMode = nutritionData.useLinearLists();
        showModifiedMarker = nutritionData.isShowModifiedMarker();

        // By default every column slot is walked.
        slotCount = com.drasalin.tcmaid.database.NutritionQueries.getColumnIndexes().length;
        String[] idString = new String[0];
        if (nutritionData.getNutritionFields().length() > 0) {
            idString = nutritionData.getNutritionFields().split(",");
        }
        selectedIndices = new int[idString.length];
        int i = 0;
        for (String token: idString) {
            selectedIndices[i++] = Integer.valueOf(token);
        }
        // With partial fields and no selection, only the selected slots are walked; if that is
        // fewer than the full column list, editing is turned off and the Edit item is disabled in
        // onPrepareOptionsMenu.
        if( MainFragment2.fieldsPartial && MainFragment2.selectionCount == 0 ) {
            slotCount = selectedIndices.length;
            if( slotCount != com.drasalin.tcmaid.database.NutritionQueries.getColumnIndexes().length ) {
                editDisabled = true;
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        if (editMode) {
            inflater.inflate(R.menu.save_menu, menu);
        } else {
            inflater.inflate( MainFragment2.fieldsPartial && editDisabled ? R.menu.edit_menu_detailed_sans_edit : R.menu.edit_menu_detailed, menu);
            if (MainFragment2.currentRecordId > 1000) {
                if (altImageEnabled)
                    menu.add(Menu.NONE, hasAltImage ? 4 : 2, Menu.NONE, !hasAltImage ? "Add Image" : "Remove Image").setIcon(android.R.drawable.ic_menu_delete);
                else
                    menu.removeItem( 0 );
                menu.add(Menu.NONE, 3, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_delete);
            } else {
                if (altImageEnabled)
                    menu.add(Menu.NONE, hasAltImage ? 4 : 2, Menu.NONE, !hasAltImage ? "Change Image" : "Remove Image").setIcon(android.R.drawable.ic_menu_camera);
                else
                    menu.removeItem( 0 );
            }
        }
    }
    @Override
    public void onPrepareOptionsMenu( Menu menu) {
        for( int i = 0; i < menu.size(); i++ ) {
            MenuItem menuItem = menu.getItem(i);
            String title = menuItem.getTitle().toString();
            if( title.equalsIgnoreCase("Edit") ) {
                menuItem.setEnabled(!(MainFragment2.fieldsPartial && editDisabled));
                break;
            }
        }
    }
        /**
         * wrapEffectLines puts each comma-separated effect on its own line after loading;
         * wrapEffectOnSave is false, so saveRecord joins those lines back with ", " before
         * writing.
         */
        boolean wrapEffectLines = true, wrapEffectOnSave = false, editMode = false, menuRefreshPending = false;

        @Override
        public  boolean	onOptionsItemSelected(MenuItem item) {
            switch( item.getItemId() ) {
                case android.R.id.home:
                    if( !finishing ) {
                        finishing = true;
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(notesField.getWindowToken(), 0);
                        resetScrollState();
                        getActivity().finish();
                    }
                    return true;
                case R.id.search:
                    openSearchDialog();
                    return true;
                case R.id.menu_edit:
                case R.id.menu_save:
                    toggleEditMode();
                    return true;
                case R.id.jump_home:
                    popBackStack();
                    return true;
                case 2:
                case 4:
                    onAltImageClicked();
                    return true;
                case 3:
                    confirmDelete();
                    return true;
                default:
                    return(super.onOptionsItemSelected(item));
            }
        }
        /**
         * Id of the view whose context menu was opened last; Paste writes into the view with this
         * id.
         */
        private int contextMenuViewId;



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.clear();
        menu.setHeaderTitle("Field Data:");
        menu.add(Menu.NONE, 2, Menu.NONE, "Copy");
        contextMenuViewId = v.getId();

        if ( editMode ) new ClipboardHelper().addPasteMenuItem(menu, 3, "clipboard", getActivity());
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if ( item.getTitle() == "Copy" ) {
            new ClipboardHelper().copyToClipboard(item, copiedText, "clipboard", getActivity());
            Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
            return super.onContextItemSelected(item);
        }
        if (item.getTitle() == "Paste" && editMode) {
            String clipboardText = new ClipboardHelper().getClipboardText(item, contextMenuViewId, "clipboard", getActivity());
            ((EditText) rootView.findViewById(contextMenuViewId)).setText(clipboardText);
        }
        return super.onContextItemSelected(item);
    }
    @Override
    public boolean onLongClick(View v)
    {
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            copiedText = editText.getText().toString();
        }
        return false;
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
                MainFragment2.acupunctureTitle = null;

            closeDatabase();

            try {
                if( hasPlaceholderBackground )
                    foodImage.setBackgroundResource(0);
                com.drasalin.tcmaid.misc.AppUtils.recycleView( rootView.findViewById(R.id.tcmndeRV) );
            } catch (Exception e) {
                e.printStackTrace();
            }
        System.gc();
    }
    @Override
    public void onStop() {

        super.onStop();
        try {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(notesField.getWindowToken(), 0);

            closeDatabase();

            if( !MainFragment2.suppressSessionSave ) {
                SharedPreferences index = getActivity().getSharedPreferences("primarykeys", android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = index.edit();
                editor.putString("sitn5", MainFragment2.acupunctureTitle);
                editor.apply();
            }

        } catch (NullPointerException e) {
            Log.e("onStop()", e.getLocalizedMessage());
        }
    }
        @Override
        public void onPause() {
            super.onPause();
            FragmentBaseClass.startSplashTimer();


            closeDatabase();
            editMode = falseFlag;
            MainFragment2.sharedEditMode = editMode;
        }
        @Override
        public void onResume(){
            super.onResume();

            if( FragmentBaseClass.timerActive ) {
                Log.d("ForeBackCheck","Returned from background");
            }

            FragmentBaseClass.cancelSplashTimer();
            // pendingRefresh is set by resetScrollState; when set, it is cleared and the first
            // navigationStack entry, if there is one, is dropped before the title is read.
            if(MainFragment2.pendingRefresh) {
                    MainFragment2.pendingRefresh = falseFlag;
                    if(MainFragment2.navigationStack.size() > 0 )
                    MainFragment2.navigationStack.removeFirst();
            }
        getActivity().setTitle(MainFragment2.peekPath());
        setHasOptionsMenu(true);
            // Reopens the handle that onPause closed.
            openDatabase();

        refreshState();

        MainFragment2.acupunctureTitle = getActivity().getSharedPreferences("primarykeys", android.content.Context.MODE_PRIVATE).getString("sitn5", "");
        MainFragment2.lastRequestCode = 65536;
            // Uses the same request code that navigate passes to updateTopSelectionArguments and
            // resetScrollState passes to popSelectionArguments.
            com.drasalin.tcmaid.misc.SelectionStackHelper.processTopSelectionArguments( 65536 );

            titleLabel = rootView.findViewById(R.id.tce_label);
            detailScroll = rootView.findViewById(R.id.svDetail);
            getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // The true argument also rebinds the navigation buttons and reloads the category
            // names.
            refreshAll(true);

        setupGestures();

        // Each resume starts at the top of the scroll view.
        detailScroll.smoothScrollTo(0, 0);

        }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
        outState.putBoolean("SIDetailInEditModeTcmNutrition", editMode);
        outState.putString("SIDetailTcmNutritionFood", foodName);
        outState.putString("SIDetailTcmNutritionTemp", tempField.getText().toString());
        outState.putString("SIDetailTcmNutritionTaste", tasteField.getText().toString());
        outState.putString("SIDetailTcmNutritionChannels", channelsField.getText().toString());
        outState.putString("SIDetailTcmNutritionCategory", categoryField.getText().toString());
        outState.putString("SIDetailTcmNutritionEffect", effectField.getText().toString());
        outState.putString("SIDetailTcmNutritionAcidity", acidityField.getText().toString());
        outState.putString("SIDetailTcmNutritionNotes", notesField.getText().toString());
        outState.putString("SIDetailTcmNutritionAltImage", altImagePath == null ? "" : altImagePath);
        outState.putInt("SIDetailTcmNutritionImageState", imageVisibility);

        outState.putInt("sitn0", MainFragment2.nutritionIndex);
        outState.putIntegerArrayList("sitn1", MainFragment2.nutritionIds);
        } catch( Exception e ) {
            Log.e("TND:onSaveInstanceState", e.getLocalizedMessage());
        }
    }
        @Override
        public void onActivityCreated(Bundle bundle) {
            super.onActivityCreated(bundle);
    }

    /**
     * Entering edit mode builds one input type for every field. Example: auto-capitalize on and
     * auto-correct off gives TEXT, MULTI_LINE and CAP_SENTENCES; both off adds NO_SUGGESTIONS and
     * VISIBLE_PASSWORD. Leaving edit mode first calls saveRecord; on failure the method returns
     * early and stays in edit mode, with the reason already shown in a dialog.
     */
    protected void toggleEditMode() {
            if (!this.editMode) {
                int flags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                if(nutritionData.isAutoCapitalize()) {
                    flags |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                }
                if( nutritionData.isAutoCorrect()) {
                    flags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                } else if( !nutritionData.isAutoCapitalize()) {
                    flags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }

                // Sets the static sharedEditMode and the field together so the rest of the app
                // sees the same mode.
                MainFragment2.sharedEditMode = this.editMode = this.trueFlag;

                wasEdited = falseFlag;

                homeButton.setVisibility(View.INVISIBLE);
                altImageButton.setVisibility(View.INVISIBLE);
                rewindButton.setVisibility(View.INVISIBLE);
                arrowUpButton.setVisibility(View.INVISIBLE);
                arrowDownButton.setVisibility(View.INVISIBLE);
                forwardButton.setVisibility(View.INVISIBLE);

                // Must run after editMode is set, because bindFieldViews reads it to make fields
                // focusable; it also reloads the field text from the database.
                refreshAll(false);

                TextHelper.configureFilterField(tempField, flags, R.layout.corners_detailed_add_edit);
                TextHelper.configureFilterField(tasteField, flags, R.layout.corners_detailed_add_edit);
                TextHelper.configureFilterField(acidityField, flags, R.layout.corners_detailed_add_edit);
                TextHelper.configureFilterField(channelsField, flags, R.layout.corners_detailed_add_edit);
                TextHelper.configureFilterField(effectField, flags, R.layout.corners_detailed_add_edit);
                TextHelper.configureFilterField(categoryField, flags, R.layout.corners_detailed_add_edit);
                TextHelper.configureFilterField(notesField, flags, R.layout.corners_detailed_add_edit);

                // The Done action is given to the notes field only.
                notesField.setImeOptions(EditorInfo.IME_ACTION_DONE);

                getActivity().invalidateOptionsMenu();
                return;
            }
        if( !saveRecord( altImagePath ) ) {

            return;
        }
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(notesField.getWindowToken(), 0);
        // Reached only after a successful save.
        MainFragment2.sharedEditMode = this.editMode = this.falseFlag;

        wasEdited = true;

        homeButton.setVisibility(View.VISIBLE);
        if( altImageEnabled )
            altImageButton.setVisibility(View.VISIBLE);
        rewindButton.setVisibility(View.VISIBLE);
        arrowUpButton.setVisibility(View.VISIBLE);
        arrowDownButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);

            setFieldsReadOnly();

        refreshAll(false);

        // Posted so the scroll happens after the reloaded text has been laid out.
        detailScroll.post(new ScrollToTopRunnable(this));
        getActivity().invalidateOptionsMenu();
    }
    /**
     * Gives all seven fields, hidden ones too, the read-only input flags and the plain
     * corners_detailed background.
     */
    private void setFieldsReadOnly() {
        TextHelper.configureFilterField(tempField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(tasteField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(acidityField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(channelsField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(effectField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(categoryField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
        TextHelper.configureFilterField(notesField, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, R.layout.corners_detailed);
    }
    /**
     * Writes the on-screen fields to userDB.tcmnutrition. It returns false only when a dialog has
     * told the user what to correct or that the write failed, and then nothing is written. An
     * SQLException is logged and the method returns false.
     */
    private boolean saveRecord( String altImagePath ) {
            // The result is true only when neither validation failed nor the write threw.
            boolean isSuccessful = true;
            ContentValues values = new ContentValues();

            boolean nutritionExists = false;
            // Runs before the fields are read, so the effect text is written with commas; this
            // also changes the text shown on screen.
            wrapEffectText(wrapEffectOnSave);

            // For a new record the id becomes newRecordMarker + 1000; it is used in the uniqueness
            // check, and no _id is put into the row. For an existing id, a missing user row gets
            // _id so the insert creates the user copy under the same id.
            int newId = MainFragment2.currentRecordId;
            if (MainFragment2.currentRecordId == AppUtils.newRecordMarker ) {
                newId += 1000;
            } else {
                nutritionExists = DatabaseHelper.existsById(com.drasalin.tcmaid.database.NutritionQueries.userCountQuery(), newId, database);
                if (!nutritionExists)
                    values.put("_id", Integer.toString(newId));
            }

            values.put("food", foodName);
            values.put("temp", tempField.getText().toString());
            values.put("taste", tasteField.getText().toString());
            values.put("channels", channelsField.getText().toString());
            values.put("category", categoryField.getText().toString());
            values.put("effect", effectField.getText().toString());
            values.put("acidity", acidityField.getText().toString());
            // conditions and nutrients are written as empty strings on every save.
            values.put("conditions", "");
            values.put("nutrients", "");
            values.put("notes", notesField.getText().toString());
            // Example: removing an image calls this with null after hasAltImage is cleared, so
            // alt_image becomes "". A picked image calls it with the path after hasAltImage is
            // set. The other two combinations leave alt_image out of the row, so an update keeps
            // the stored value.
            if( hasAltImage && altImagePath != null )
                values.put("alt_image", altImagePath );
            else if( !hasAltImage && altImagePath == null )
                values.put("alt_image", "" );

            // A false result from isUniqueFoodCategory blocks the save and names the food and
            // category in the dialog.
            boolean foodCatExists = com.drasalin.tcmaid.database.NutritionQueries.isUniqueFoodCategory(newId, foodName, categoryField.getText().toString(), database);
            if (!foodCatExists) {
                com.drasalin.tcmaid.dialogs2.MessageDialog.newInstance("Attention",
                        String.format(Locale.getDefault(), "The food item '%s' currently exists in the '%s' category.\nPlease correct before saving.", foodName, categoryField.getText().toString()))
                        .show(getActivity().getSupportFragmentManager(), "dialog");

                isSuccessful = false;
            } else {
                // A non-empty status from checkRecordReady describes what the required-field check
                // found, and is put at the start of the dialog text.
                String recordStatus = com.drasalin.tcmaid.database.NutritionQueries.checkRecordReady(nutritionData.getRequiredNutritionFields(), values);
                if (recordStatus.length() > 0) {
                    com.drasalin.tcmaid.dialogs2.MessageDialog.newInstance("Attention",
                            String.format(Locale.getDefault(), "%s Please correct before saving.", recordStatus))
                            .show(getActivity().getSupportFragmentManager(), "dialog");

                    isSuccessful = false;
                } else {
                    // insertOrThrow throws SQLException on failure, so insert and update failures
                    // both reach the same dialog.
                    try {
                        if (!nutritionExists)
                            database.insertOrThrow("userDB.tcmnutrition", null, values);
                        else
                            database.update("userDB.tcmnutrition", values, "_id=" + Integer.toString(newId), null);
                    } catch (SQLException se) {
                        com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(se);
                        com.drasalin.tcmaid.dialogs2.MessageDialog.newInstance("Attention", "The record could not be saved.")
                                .show(getActivity().getSupportFragmentManager(), "dialog");
                        isSuccessful = false;
                    }
                }
            }
        return isSuccessful;
        }
    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry on this fragment manager's back
     * stack.
     */
    final void popBackStack() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    /**
     * With no image, this opens the gallery picker (request code 0) when storage permission is
     * granted, or explains that permission was denied. With an image, it clears the image state,
     * saves with a null path so alt_image is stored as "", and reloads. The menu is rebuilt in
     * both cases so the item switches between add and remove.
     */
    final void onAltImageClicked() {
        if (!hasAltImage) {
            if( MainFragment2.hasStoragePermission(getActivity()) ) {
                startActivityForResult(new Intent("android.intent.action.PICK",
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
            } else {
                AlertDialog alertToUser = new AlertDialog.Builder(getActivity()).create();
                alertToUser.setTitle("Attention:");
                alertToUser.setCanceledOnTouchOutside(false);
                alertToUser.setCancelable(false);
                alertToUser.setMessage(getActivity().getString(R.string.permission_was_denied));
                alertToUser.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new FragmentIgnoreListener(this));
                alertToUser.show();
            }
        } else {
            hasAltImage = falseFlag;
            altImagePath = null;
            currentFoodName = null;
            saveRecord(null);
            refreshAll(false);
        }
    getActivity().invalidateOptionsMenu();
    }
    /**
     * goToFirst, goToPrevious, goToNext and goToLast map to navigate codes 0, 1, 2 and 3.
     */
    final void goToFirst () {
        navigate(0);
    }
    final void goToPrevious () {
        navigate(1);
    }
    final void goToNext () {
        navigate(2);
    }
    final void goToLast () {
        navigate(3);
    }
    /**
     * Sets dialogOwner and shows the confirmation under the "dialog" tag. The quoted title is the
     * label text, which includes the "*" marker for modified records.
     */
    private void confirmDelete() {
        androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        dialogOwner = this;
        ConfirmDialogFragment5.newInstance("Warning", "Are you sure you want to delete \"" + titleLabel.getText() + "\"?")
                .show(getFragmentManager().beginTransaction(), "dialog");
    }
    /**
     * Deletes only the user table row for currentRecordId. On success it drops the selection
     * state, removes whatever fragment is in base_layout and pops the back stack. On SQLException
     * the error is logged and the screen stays as it was.
     */
    public void deleteRecord() {
        String sql = "DELETE FROM userDB.tcmnutrition WHERE _id=" + Integer.toString(MainFragment2.currentRecordId);
        try {
            database.execSQL(sql);
            resetScrollState();
            MainFragment2.acupunctureTitle = null;
            if( getFragmentManager().findFragmentById(R.id.base_layout ) != null ) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        } catch (SQLException se) {
            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(se);
        }
    }
    /**
     * Steps run in order: the buttons are bound (when reload is true), then the views, then the
     * main row, then the user row on top of it, so user values replace main values field by field.
     * altImageButton is used below, so a first call needs reload set to true, as onResume does.
     */
    private void refreshAll(boolean reload){
        if(reload)
            loadFoodNamesAndButtons();
        bindFieldViews();
        loadSysSupplementData();
        loadUserModifiedData();
        if( altImageEnabled ) {
            if (hasAltImage) {
                altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                altImageButton.setVisibility(View.VISIBLE);
            } else {
                altImageButton.setVisibility(View.INVISIBLE);
            }
        } else {
            altImageButton.setVisibility(View.INVISIBLE);
        }

        wrapEffectText(wrapEffectLines);

            // searchText is captured here and written back below, so it leaves this method with
            // the value it had on entry, whatever the highlighting calls do with it.
            String savedSearchText = null;
            savedSearchText = MainFragment2.searchText;


            // Field highlighting runs only when exactly one selection is active, and the case is
            // chosen by the MainFragment2 filter flags in the order tested.
            if( MainFragment2.selectionCount == 1 ) {
                if(MainFragment2.filterPoints) {
                    showSelectedFields(MainFragment2.currentHerbName, MainFragment2.searchText);
                } else if(MainFragment2.filterFormula) {
                    // Builds a list of every main column number. Example: with 8 main columns this
                    // gives "0,1,2,3,4,5,6,7".
                    String columnIds = "";
                    int entriesAdded = 0;
                    for( int i = 0; i < com.drasalin.tcmaid.database.NutritionQueries.getMainColumns().length; i++ ) {
                        if( entriesAdded == 0 ) {
                            columnIds = String.format(Locale.getDefault(), "%d", i);
                            entriesAdded++;
                        } else {
                            columnIds = String.format(Locale.getDefault(), "%s,%d", columnIds, i );
                        }
                    }
                    showSelectedFields(columnIds, MainFragment2.searchText);
                } else if( MainFragment2.dedupeJoin && !MainFragment2.filterPoints && MainFragment2.lastOffset != -1 && MainFragment2.lastPosition != -1 ) {
                    // Uses the last offset as the single field number and also stores it as
                    // currentHerbName.
                    MainFragment2.currentHerbName = String.format( Locale.getDefault(), "%d", MainFragment2.lastOffset );
                    showSelectedFields(MainFragment2.currentHerbName, MainFragment2.searchText);
                } else {
                    showSelectedFields(nutritionData.getNutritionSearchFields(), MainFragment2.searchText);
                }
            }

        MainFragment2.searchText = savedSearchText;

        getActivity().invalidateOptionsMenu();
    }
    /**
     * Does nothing for a null or empty list. Each comma-separated number, trimmed, indexes
     * getEmptyFlags and picks a view: 0 is the title, then 1 category, 2 temperature, 3 taste, 4
     * acidity, 5 channels, 6 effect and 7 notes. Other numbers reach no case. A token that is not
     * a number makes parseInt throw.
     */
    private void showSelectedFields( String selectedName, String search ) {
        if(selectedName == null || selectedName.length() == 0 ) return;
        String[] fieldNums= selectedName.split(",");
        // With dedupeJoin set and filterPoints clear, the list passed in is replaced by the last
        // offset alone.
        if( MainFragment2.dedupeJoin && !MainFragment2.filterPoints )
            fieldNums = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset).split(",");
        for( int i = 0; i < fieldNums.length; i++ ) {
            int fNum = Integer.parseInt(fieldNums[i].trim());
            boolean isEmpty = com.drasalin.tcmaid.database.NutritionQueries.getEmptyFlags()[fNum];

            switch(fNum) {
                case 0:
                    com.drasalin.tcmaid.misc.AppUtils.applyFieldState(isEmpty, fNum, titleLabel);
                    break;
                case 1:
                    com.drasalin.tcmaid.misc.AppUtils.applyFieldState(isEmpty, fNum, categoryField.getText());
                    break;
                case 2:
                    com.drasalin.tcmaid.misc.AppUtils.applyFieldState(isEmpty, fNum, tempField.getText());
                    break;
                case 3:
                    com.drasalin.tcmaid.misc.AppUtils.applyFieldState(isEmpty, fNum, tasteField.getText());
                    break;
                case 4:
                    com.drasalin.tcmaid.misc.AppUtils.applyFieldState(isEmpty, fNum, acidityField.getText());
                    break;
                case 5:
                    com.drasalin.tcmaid.misc.AppUtils.applyFieldState(isEmpty, fNum, channelsField.getText());
                    break;
                case 6:
                    com.drasalin.tcmaid.misc.AppUtils.applyFieldState(isEmpty, fNum, effectField.getText());
                    break;
                case 7:
                    com.drasalin.tcmaid.misc.AppUtils.applyFieldState(isEmpty, fNum, notesField.getText());
                    break;
            }
        }
    }
    /**
     * Reads column 0 of the distinct-categories query, which is also stored in
     * MainFragment2.nutritionQuery, into foodNames. The buttons are then bound, and their enabled
     * state is set from the list position: index 0 turns off up and rewind, and the last index
     * turns off down and forward. Any other index leaves the states as they were.
     */
    private void loadFoodNamesAndButtons() {
        String query = "";
            SQLiteCursor nCursor = null;
            try {
                query = MainFragment2.nutritionQuery = com.drasalin.tcmaid.database.NutritionQueries.distinctCategoriesQuery();
                    nCursor = (SQLiteCursor) database.rawQuery(query, null);
                    foodNames = new String[nCursor.getCount()];
                    if (nCursor.moveToFirst()) {
                        int idx = 0;
                        do {
                            foodNames[idx++] = nCursor.getString(0);
                        }
                        while (nCursor.moveToNext());
                    }
                    nCursor.close();
                // Going through a HashSet removes duplicates but loses order, which is why the
                // sort follows.
                foodNames = new HashSet<String>(Arrays.asList(foodNames)).toArray(new String[0]);
                Arrays.sort(foodNames);
            } catch (SQLException se) {
                DatabaseHelper.logSqlException(se);
            } catch (NullPointerException npe) {
                // A NullPointerException is reported with the query text attached, and the button
                // setup below still runs.
                Crashlytics.getInstance().core.setString("myVariable", query);
                Crashlytics.getInstance().core.logException(npe);
            } finally {
                if( nCursor != null && !nCursor.isClosed() )
                    nCursor.close();
            }

            homeButton = rootView.findViewById(R.id.homebutton);
            homeButton.setOnClickListener(new SearchButtonListener(this));
            altImageButton = rootView.findViewById(R.id.alt_image);
            altImageButton.setOnClickListener(new ResetButtonListener(this));
            if( !altImageEnabled )
                altImageButton.setVisibility(View.INVISIBLE);
            rewindButton = (ImageButton)rootView.findViewById(R.id.rewindtostart);
            rewindButton.setOnClickListener(new BackButtonListener(this));
            arrowUpButton = (ImageButton)rootView.findViewById(R.id.arrowup);
            arrowUpButton.setOnClickListener(new NextButtonListener(this));
            arrowDownButton = (ImageButton)rootView.findViewById(R.id.arrowdown);
            arrowDownButton.setOnClickListener(new PrevButtonListener(this));
            forwardButton = rootView.findViewById(R.id.forwardtoend);
            forwardButton.setOnClickListener(new ShareButtonListener(this));
        // In single-item mode rewind and forward stay hidden, and the enable calls below skip
        // them.
        if( singleItemMode ) {
                rewindButton.setVisibility(View.INVISIBLE);
                forwardButton.setVisibility(View.INVISIBLE);
        } else {
                rewindButton.setVisibility(View.VISIBLE);
                forwardButton.setVisibility(View.VISIBLE);
        }
        homeButton.setVisibility(View.VISIBLE);
        arrowDownButton.setVisibility(View.VISIBLE);
        arrowUpButton.setVisibility(View.VISIBLE);
            if (MainFragment2.nutritionIndex == 0 ) {
                if( !singleItemMode )
                setButtonEnabled(rewindButton, falseFlag);
                setButtonEnabled(arrowUpButton, falseFlag);
                setButtonEnabled(arrowDownButton, trueFlag);
                if( !singleItemMode )
                setButtonEnabled(forwardButton, trueFlag);
            } else if (MainFragment2.nutritionIndex == MainFragment2.nutritionIds.size() - 1) {
                if( !singleItemMode )
                setButtonEnabled(rewindButton, trueFlag);
                setButtonEnabled(arrowUpButton, trueFlag);
                setButtonEnabled(arrowDownButton, falseFlag);
                if( !singleItemMode )
                setButtonEnabled(forwardButton, falseFlag);
            }
    }
    /**
     * Hides every field and label, then shows each selected slot. On the first call it stores the
     * shorter screen side in MainFragment2.screenDensity2, where 0 means not yet measured; a
     * 1080x2340 screen stores 1080. findSlotType maps slot i to a field type from the column
     * indexes and the selection.
     */
    private void bindFieldViews() {
        if( MainFragment2.screenDensity2 == 0 ) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            MainFragment2.screenDensity2 = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        foodImage = rootView.findViewById(R.id.t_image);
            imageVisibility = View.GONE;
            foodImage.setVisibility(imageVisibility);

            if ( categoryField != null )
                categoryField = null;
            categoryField = rootView.findViewById(R.id.a_tcmnutritioncategory);
        categoryField.setVisibility(View.GONE);
        rootView.findViewById(R.id.a_tcmnutritioncategoryLbl).setVisibility(View.GONE);
            if( tempField != null )
                tempField = null;
            tempField = rootView.findViewById(R.id.a_temp);
        tempField.setVisibility(View.GONE);
        rootView.findViewById(R.id.a_tempLbl).setVisibility(View.GONE);
            if( tasteField != null )
                tasteField = null;
            tasteField = rootView.findViewById(R.id.a_taste);
        tasteField.setVisibility(View.GONE);
        rootView.findViewById(R.id.a_tasteLbl).setVisibility(View.GONE);
            if( acidityField != null )
                acidityField = null;
            acidityField = rootView.findViewById(R.id.a_acidity);
        acidityField.setVisibility(View.GONE);
        rootView.findViewById(R.id.a_acidityLbl).setVisibility(View.GONE);
            if( channelsField != null )
                channelsField = null;
            channelsField = rootView.findViewById(R.id.a_channels);
        channelsField.setVisibility(View.GONE);
        rootView.findViewById(R.id.a_channelsLbl).setVisibility(View.GONE);
            if( effectField != null )
                effectField = null;
            effectField = rootView.findViewById(R.id.a_effect);
        effectField.setVisibility(View.GONE);
        rootView.findViewById(R.id.a_effectLbl).setVisibility(View.GONE);
            if( notesField != null )
                notesField = null;
            notesField = rootView.findViewById(R.id.a_notes);
        notesField.setVisibility(View.GONE);
        rootView.findViewById(R.id.a_notesLbl).setVisibility(View.GONE);

        for (int i = 0; i < slotCount; i++) {
            int nutVal = com.drasalin.tcmaid.misc.AppUtils.findSlotType(com.drasalin.tcmaid.database.NutritionQueries.getColumnIndexes(), selectedIndices, i);
            switch (nutVal) {
                case 0:
                    imageVisibility = View.VISIBLE;
                    foodImage.setVisibility(imageVisibility);

                    foodImage.setOnTouchListener(this);
                        // setTranslate replaces the whole matrix, so any pan or zoom from onTouch
                        // is dropped on each bind.
                        imageMatrix.setTranslate(1f, 1f);
                        foodImage.setImageMatrix(imageMatrix);
                    break;
                case 1:
                    categoryField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.a_tcmnutritioncategoryLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(categoryField);
                    categoryField.setOnLongClickListener(this);
                    if (editMode) {
                        // For ids above 1000 the category is changed only through the click
                        // listener, and it is not focusable, so no keyboard opens. For lower ids a
                        // different listener handles the click.
                        if( MainFragment2.currentRecordId > 1000 ) {
                            categoryField.setFocusableInTouchMode(trueFlag);
                            categoryField.setFocusable(false);
                            categoryField.setClickable(true);
                            categoryField.setEnabled(true);
                            categoryField.setOnClickListener(new AddCategoryClickListener(this));
                        } else {
                            categoryField.setFocusableInTouchMode(falseFlag);
                            categoryField.setFocusable(falseFlag);
                            categoryField.setEnabled(true);
                            categoryField.setOnClickListener(new NotEditableFragmentListener(this));
                        }
                    } else {
                        categoryField.setFocusableInTouchMode(falseFlag);
                        categoryField.setFocusable(falseFlag);
                        categoryField.setClickable(falseFlag);
                        categoryField.setOnClickListener(null);
                    }
                    break;
                case 2:
                    tempField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.a_tempLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(tempField);
                    tempField.setOnLongClickListener(this);
                    if (editMode) {
                        tempField.setFocusableInTouchMode(true);
                        tempField.setFocusable(true);
                    } else {
                        tempField.setFocusableInTouchMode(false);
                        tempField.setFocusable(false);
                    }
                    break;
                case 3:
                    tasteField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.a_tasteLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(tasteField);
                    tasteField.setOnLongClickListener(this);
                    if (editMode) {
                        tasteField.setFocusableInTouchMode(true);
                        tasteField.setFocusable(true);
                    } else {
                        tasteField.setFocusableInTouchMode(false);
                        tasteField.setFocusable(false);
                    }
                    break;
                case 4:
                    acidityField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.a_acidityLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(acidityField);
                    acidityField.setOnLongClickListener(this);
                    if (editMode) {
                        acidityField.setFocusableInTouchMode(true);
                        acidityField.setFocusable(true);
                    } else {
                        acidityField.setFocusableInTouchMode(false);
                        acidityField.setFocusable(false);
                    }
                    break;
                case 5:
                    channelsField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.a_channelsLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(channelsField);
                    channelsField.setOnLongClickListener(this);
                    if (editMode) {
                        channelsField.setFocusableInTouchMode(true);
                        channelsField.setFocusable(true);
                    } else {
                        channelsField.setFocusableInTouchMode(false);
                        channelsField.setFocusable(false);
                    }
                    channelsField.setOnClickListener(this);
                    break;
                case 6:
                    effectField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.a_effectLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(effectField);
                    effectField.setOnLongClickListener(this);
                    if (editMode) {
                        effectField.setFocusableInTouchMode(true);
                        effectField.setFocusable(true);
                    } else {
                        effectField.setFocusableInTouchMode(false);
                        effectField.setFocusable(false);
                    }
                    effectField.setOnClickListener(this);
                    break;
                case 7:
                    notesField.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.a_notesLbl).setVisibility(View.VISIBLE);
                    registerForContextMenu(notesField);
                    notesField.setOnLongClickListener(this);
                    if (editMode) {
                        notesField.setFocusableInTouchMode(true);
                        notesField.setFocusable(true);
                    } else {
                        notesField.setFocusableInTouchMode(false);
                        notesField.setFocusable(false);
                    }
                    break;
            }
        }
        // Read-only styling is applied here only outside edit mode; toggleEditMode applies the
        // edit styling after its own refreshAll call.
        if (!editMode) {
            setFieldsReadOnly();
        }
    }
    /**
     * Appends the selection clause to the main query, for example "main.tcmnutrition._id=42" after
     * navigate. Fields are filled only when exactly one row comes back, from columns 1 to 7 and
     * 10. The image is then loaded by the cleaned food name. A missing file shows the nopicture
     * placeholder sized from computeBounds. A NullPointerException is reported and shows a dialog
     * whose OK goes to FinishActivityListener3.
     */
    private void loadSysSupplementData() {
            String query = com.drasalin.tcmaid.database.NutritionQueries.mainRecordQuery() + MainFragment2.acupunctureTitle;
            if( AppUtils.debugLogging )
                Log.d("SSD:loadSysSupplData()", query);
            SQLiteCursor nCursor = null;
            try {
                nCursor = (SQLiteCursor) database.rawQuery(query, null);
                int recordCount = nCursor.getCount();
                if( AppUtils.debugLogging ) {
                    Log.d("SSD:loadSysSupplData()", "query count = " + java.lang.Integer.toString(recordCount));
                    Log.d("SSD:loadSysSupplData()", "column count = '" + java.lang.Integer.toString(nCursor.getColumnCount()) + "' ");
                }
                if (nCursor.moveToFirst() && recordCount == 1) {
                    foodName = nCursor.getString(1);
                    currentFoodName = nCursor.getString(1);
                        titleLabel.setText(nCursor.getString(1));
                        currentFoodName = nCursor.getString(1);
                        tempField.setText(nCursor.getString(2));
                        tasteField.setText(nCursor.getString(3));
                        channelsField.setText(nCursor.getString(4));
                        categoryField.setText(nCursor.getString(5));
                        effectField.setText(nCursor.getString(6));
                        acidityField.setText(nCursor.getString(7));
                        notesField.setText(nCursor.getString(10));

                    if( altImageEnabled ) {
                        // A placeholder only needs its background cleared; a real image is
                        // released through recycleView first.
                        if( hasPlaceholderBackground ) {
                            foodImage.setBackgroundResource(0);
                            hasPlaceholderBackground = false;
                        } else {
                            com.drasalin.tcmaid.misc.AppUtils.recycleView(foodImage);
                        }
                        // The old image is detached and the view looked up again before the new
                        // bitmap is decoded.
                        foodImage.setImageBitmap(null);
                        foodImage = null;
                        System.gc();
                        foodImage = rootView.findViewById(R.id.t_image);

                        Bitmap bitmap = com.drasalin.tcmaid.misc.AppUtils.loadFoodImage(getActivity(), com.drasalin.tcmaid.misc.AppUtils.sanitizeFileName(currentFoodName), getString(R.string.food_image_path_name));
                        if( bitmap == null ) {
                            foodImage.setImageResource(R.drawable.nopicture);
                            foodImage.setAdjustViewBounds(trueFlag);
                            Point imgBounds = com.drasalin.tcmaid.misc.AppUtils.computeBounds(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                            foodImage.setMaxWidth(imgBounds.x);
                            foodImage.setMaxHeight(imgBounds.y);
                            // Recorded so that the next load clears the placeholder background
                            // instead of recycling the view.
                            hasPlaceholderBackground = true;
                        } else {
                            BitmapDrawable bmD = com.drasalin.tcmaid.misc.AppUtils.scaleBitmap(getResources(), bitmap, nCursor.getString(1), MainFragment2.screenDensity2, getActivity().getWindow());
                            // When scaling returns a different bitmap, the decoded original is
                            // recycled; when it returns the same one, it is kept because the
                            // drawable still uses it.
                            if (bmD.getBitmap() != bitmap)
                                com.drasalin.tcmaid.misc.AppUtils.recycleBitmap(bitmap);
                            foodImage.setImageDrawable(bmD);
                            foodImage.setVisibility(imageVisibility);
                        }
                    } else {
                        foodImage.setVisibility(View.GONE);
                    }
                }
            } catch (SQLException se) {
                DatabaseHelper.logSqlException(se);
            } catch (NullPointerException npe) {
                Crashlytics.getInstance().core.setString("myVariable", query);
                Crashlytics.getInstance().core.logException(npe);
                AlertDialog alertToUser = new AlertDialog.Builder(getActivity()).create();
                alertToUser.setTitle("Attention:");
                alertToUser.setCanceledOnTouchOutside(false);
                alertToUser.setCancelable(false);
                alertToUser.setMessage(getString(R.string.null_exception_on_detailed));
                alertToUser.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishActivityListener3(this));
                alertToUser.show();
            } finally {
                if( nCursor != null && !nCursor.isClosed() )
                    nCursor.close();
            }
    }
    /**
     * Overlays the user row for currentRecordId onto the fields that loadSysSupplementData filled,
     * column 11 being the image path. For ids above 1000 the name and title also come from this
     * row. For other ids, when showModifiedMarker is on, the title gets a leading "*", added only
     * once, so "*Ginger" stays "*Ginger". When no user row exists, the main values stay and
     * hasAltImage stays false.
     */
    private void loadUserModifiedData() {
        // Cleared first so that hasAltImage is true only when this row's image actually decodes.
        hasAltImage = falseFlag;
            String query = com.drasalin.tcmaid.database.NutritionQueries.userRecordQuery() + "userDB.tcmnutrition._id=" + Integer.toString(MainFragment2.currentRecordId);
            if( AppUtils.debugLogging )
                Log.d("SSD:loadUserModData()", query);
            SQLiteCursor nCursor = null;
            try {
                nCursor = (SQLiteCursor) database.rawQuery(query, null);
                int recordCount = nCursor.getCount();
                if( AppUtils.debugLogging ) {
                    Log.d("SSD:loadUserModData()", "query count = " + java.lang.Integer.toString(recordCount));
                    Log.d("SSD:loadUserModData()", "column count = '" + java.lang.Integer.toString(nCursor.getColumnCount()) + "' ");
                }
                if (nCursor.moveToFirst() && recordCount == 1) {
                    wasLoaded = true;
                        tempField.setText(nCursor.getString(2));
                        tasteField.setText(nCursor.getString(3));
                        channelsField.setText(nCursor.getString(4));
                        categoryField.setText(nCursor.getString(5));
                        effectField.setText(nCursor.getString(6));
                        acidityField.setText(nCursor.getString(7));
                        notesField.setText(nCursor.getString(10));
                        String altImage = nCursor.getString(11);

                        currentFoodName = nCursor.getString(1);

                    if( MainFragment2.currentRecordId > 1000 ) {
                            foodName = nCursor.getString(1);
                            titleLabel.setText(nCursor.getString(1));
                            currentFoodName = nCursor.getString(1);
                    } else if( showModifiedMarker ) {
                        String entryName = (String)titleLabel.getText();
                        if( entryName.indexOf('*', 0) == 0 )
                            titleLabel.setText( String.format(Locale.getDefault(), "%s", entryName) );
                        else
                            titleLabel.setText( String.format(Locale.getDefault(), "*%s", entryName) );
                    }

                    // An empty image path hides the image only for ids above 1000; lower ids keep
                    // the main record's picture.
                    if( altImageEnabled ) {
                        if (altImage != null && altImage.length() > 0) {
                            if( hasPlaceholderBackground ) {
                                foodImage.setBackgroundResource(0);
                                hasPlaceholderBackground = false;
                            } else {
                                com.drasalin.tcmaid.misc.AppUtils.recycleView(foodImage);
                            }
                            foodImage.setImageBitmap(null);
                            foodImage = null;
                            System.gc();
                            foodImage = rootView.findViewById(R.id.t_image);

                            // A path that does not decode shows the placeholder and leaves
                            // hasAltImage false, so the menu offers to add an image.
                            Bitmap bitmap = com.drasalin.tcmaid.misc.AppUtils.loadBitmap(altImage);
                            if( bitmap == null ) {
                                foodImage.setImageResource(R.drawable.nopicture);
                                foodImage.setAdjustViewBounds(trueFlag);
                                Point imgBounds = com.drasalin.tcmaid.misc.AppUtils.computeBounds(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                                foodImage.setMaxWidth(imgBounds.x);
                                foodImage.setMaxHeight(imgBounds.y);
                                hasPlaceholderBackground = true;
                            } else {
                                BitmapDrawable bmD = com.drasalin.tcmaid.misc.AppUtils.scaleBitmap(getResources(), bitmap, altImage, MainFragment2.screenDensity2, getActivity().getWindow());
                                if (bmD.getBitmap() != bitmap)
                                    com.drasalin.tcmaid.misc.AppUtils.recycleBitmap(bitmap);
                                foodImage.setImageDrawable(bmD);
                                foodImage.setVisibility(imageVisibility);
                                hasAltImage = trueFlag;
                            }
                        } else if( MainFragment2.currentRecordId > 1000)
                            foodImage.setVisibility(View.GONE);
                    } else {
                        foodImage.setVisibility(View.GONE);
                    }
                }
            } catch (SQLException se) {
                DatabaseHelper.logSqlException(se);
            } catch (NullPointerException npe) {
                Crashlytics.getInstance().core.setString("myVariable", query);
                Crashlytics.getInstance().core.logException(npe);
                AlertDialog alertToUser = new AlertDialog.Builder(getActivity()).create();
                alertToUser.setTitle("Attention:");
                alertToUser.setCanceledOnTouchOutside(false);
                alertToUser.setCancelable(false);
                alertToUser.setMessage(getString(R.string.null_exception_on_userdetailed));
                alertToUser.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishActivityOkListener(this));
                alertToUser.show();
            } finally {
                if( nCursor != null && !nCursor.isClosed() )
                    nCursor.close();
            }
    }
    /**
     * True while foodImage shows the nopicture placeholder.
     */
    private boolean hasPlaceholderBackground = false;
    /**
     * Codes: 0 first, 1 previous, 2 next, 3 last. Example with 5 ids: at index 3, next moves to 4
     * and hides down and forward; at index 4, next does nothing. First and last always reload, and
     * with an empty list last sets the index to -1. That case, an index outside the list or a null
     * list, is reported and shows a dialog whose OK goes to SetResultAndFinishListener.
     */
    void navigate(int action) {

        boolean reload = falseFlag;
        switch (action) {
            case 3:  //Last
                if( scrollByPage )
                    scrollOffsetX += 2;
                else {

                    MainFragment2.nutritionIndex = MainFragment2.nutritionIds.size() - 1;
                    if( !singleItemMode )
                    setButtonEnabled(rewindButton, trueFlag);
                    setButtonEnabled(arrowUpButton, trueFlag);
                    setButtonEnabled(arrowDownButton, falseFlag);
                    if( !singleItemMode )
                    setButtonEnabled(forwardButton, falseFlag);
                }
                reload = true;
                break;

            case 2:  //Next
                if( scrollByPage ) {
                    scrollOffsetY += 2;
                    reload = true;
                } else {
                    int size = MainFragment2.nutritionIds.size();
                    if (MainFragment2.nutritionIndex + 1 < size) {
                        if (MainFragment2.nutritionIndex + 1 == size - 1) {
                            setButtonEnabled(arrowDownButton, falseFlag);
                            if( !singleItemMode )
                            setButtonEnabled(forwardButton, falseFlag);
                        }
                        // Up is hidden only at the first record, so this turns it and rewind back
                        // on when leaving index 0.
                        if (arrowUpButton.isEnabled() == falseFlag) {
                            if( !singleItemMode )
                            setButtonEnabled(rewindButton, trueFlag);
                            setButtonEnabled(arrowUpButton, trueFlag);
                        }
                        MainFragment2.nutritionIndex++;
                        reload = true;
                    }
                }
                break;
            case 1:  //Prev
                if( scrollByPage ) {
                    scrollOffsetY -= 2;
                    reload = true;
                } else {
                    if (MainFragment2.nutritionIndex - 1 >= 0) {
                        if (MainFragment2.nutritionIndex - 1 == 0) {
                            if( !singleItemMode )
                            setButtonEnabled(rewindButton, falseFlag);
                            setButtonEnabled(arrowUpButton, falseFlag);
                        }
                        // Down is hidden only at the last record, so this turns it and forward
                        // back on when leaving the end.
                        if (arrowDownButton.isEnabled() == falseFlag) {
                            setButtonEnabled(arrowDownButton, trueFlag);
                            if( !singleItemMode )
                                setButtonEnabled(forwardButton, trueFlag);
                        }
                        MainFragment2.nutritionIndex--;
                        reload = true;
                    }
                }
                break;
            case 0: //First
                if( scrollByPage )
                    scrollOffsetX -= 2;
                else {
                    MainFragment2.nutritionIndex = 0;
                    if( !singleItemMode )
                    setButtonEnabled(rewindButton, falseFlag);
                    setButtonEnabled(arrowUpButton, falseFlag);
                    setButtonEnabled(arrowDownButton, trueFlag);
                    if( !singleItemMode )
                    setButtonEnabled(forwardButton, trueFlag);
                }
                reload = true;
                break;
        }
        if (reload) {
            boolean navOK = trueFlag;
            if (MainFragment2.nutritionIds == null || MainFragment2.nutritionIndex < 0 || MainFragment2.nutritionIndex >= MainFragment2.nutritionIds.size()) {
                final String details = String.format(Locale.getDefault(), "tcmNutritionArray.size = %d, tcmNutritionCurrIdx = %d, selection = %s, whereClause = %s", (MainFragment2.nutritionIds == null) ? -1 : MainFragment2.nutritionIds.size(),
                        MainFragment2.nutritionIndex, MainFragment2.acupunctureTitle, MainFragment2.acupunctureName );
                Crashlytics.getInstance().core.setString("myVariable", details);
                Exception e = new Exception("<SE>TND:traversinActions()");
                Crashlytics.getInstance().core.logException(e);
                AlertDialog alertToUser = new AlertDialog.Builder(getActivity()).create();
                alertToUser.setTitle("Attention:");
                alertToUser.setCanceledOnTouchOutside(false);
                alertToUser.setCancelable(false);
                alertToUser.setMessage(getString(R.string.detail_traverse_exception));
                alertToUser.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new SetResultAndFinishListener(this));
                alertToUser.show();
                navOK = falseFlag;
            }
            if (navOK) {
                // The new record is stored as the selection clause, the current id and the saved
                // "sitn5" value before reloading, because both loaders read those statics.
                int recId = MainFragment2.nutritionIds.get(MainFragment2.nutritionIndex);
                MainFragment2.acupunctureTitle = "main.tcmnutrition._id=" + java.lang.Integer.toString(recId);

                MainFragment2.currentRecordId = recId;

                SharedPreferences index = getActivity().getSharedPreferences("primarykeys", android.content.Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = index.edit();
                editor.putString("sitn5", MainFragment2.acupunctureTitle);
                editor.apply();

                com.drasalin.tcmaid.misc.SelectionStackHelper.updateTopSelectionArguments( 65536 );

                // false here because the buttons are already bound and their states were set
                // above.
                refreshAll(false);

                // Posted so the scroll to the top happens after the new record's text is laid out.
                detailScroll.post(new ScrollToTopRunnable6(this));

                getActivity().invalidateOptionsMenu();
            }
        }
    }
    /**
     * Enabled and visible move together, so a disabled button is also invisible; navigate reads
     * isEnabled to tell when an end was reached.
     */
    private void setButtonEnabled( ImageButton imgBtn, boolean isEnabled ) {
        if( isEnabled ) {
            imgBtn.setEnabled(true);
            imgBtn.setVisibility(View.VISIBLE);
        } else {
            imgBtn.setEnabled(false);
            imgBtn.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * finishing makes the home action run once; editDisabled is set from the partial-field rules
     * in refreshState and onEvent.
     */
    private boolean finishing = false, editDisabled = false;
        @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
            if (requestCode == 1350) {
                if (resultCode == 2) {
                    getActivity().setResult(2);
                    getActivity().finish();
                }
            }
            if( resultCode == Activity.RESULT_OK ) {
                openDatabase();
                final Uri imageUri = data.getData();
                Log.i("onActivityResult", imageUri.toString());
                try {
                    if( com.drasalin.tcmaid.misc.AppUtils.isImageUri(getContext(), imageUri) ) {
                        if (foodImage != null)
                            com.drasalin.tcmaid.misc.AppUtils.recycleView(foodImage);
                        foodImage.setImageBitmap(null);
                        foodImage = null;
                        System.gc();
                        foodImage = rootView.findViewById(R.id.t_image);
                        final Bitmap selectedImg;
                        // try-with-resources closes the picker stream even when decoding throws;
                        // the IOException catch below handles a stream that cannot be opened.
                        try (InputStream in = getActivity().getContentResolver().openInputStream(imageUri)) {
                            selectedImg = com.drasalin.tcmaid.misc.AppUtils.decodeStream(in);
                        }
                        if (selectedImg == null) {
                            Log.e("TcmNutritionDetail", "Bitmap is null");
                        } else {
                            BitmapDrawable bmD = com.drasalin.tcmaid.misc.AppUtils.scaleBitmap(getResources(), selectedImg, imageUri.toString(), MainFragment2.screenDensity2, getActivity().getWindow());
                            if (bmD.getBitmap() != selectedImg)
                                com.drasalin.tcmaid.misc.AppUtils.recycleBitmap(selectedImg);
                            foodImage.setImageDrawable(bmD);
                            foodImage.setVisibility(imageVisibility);
                            hasAltImage = trueFlag;

                            altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                            altImageButton.setVisibility(View.VISIBLE);

                            // The path is the external storage directory, then the image_path
                            // string, then the converted food name with "_alt.png" on the end.
                            String newImagePath = String.format(Locale.getDefault(), "%s%s/%s_alt.png",
                                    Environment.getExternalStorageDirectory(), getString(R.string.image_path), com.drasalin.tcmaid.misc.AppUtils.toImageFileName(currentFoodName));
                            altImagePath = newImagePath;

                            // The record is saved with the new path once the file is written. A
                            // failed write is only logged, and the record keeps its old path.
                            try (FileOutputStream fOut = new FileOutputStream(newImagePath)) {
                                // PNG is lossless, so Android ignores the quality value of 90.
                                bmD.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fOut);
                                fOut.flush();
                                saveRecord(newImagePath);
                            } catch (Exception e) {
                                Log.e("TD:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage());
                            }
                        }
                    } else {

                        AlertDialog alertToUser = new AlertDialog.Builder(getActivity()).create();
                        alertToUser.setTitle("Warning:");
                        alertToUser.setCanceledOnTouchOutside(false);
                        alertToUser.setCancelable(false);
                        alertToUser.setMessage(getString(R.string.wrong_mime_type_not_image));
                        alertToUser.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                new FragmentNoOpListener(this));
                        alertToUser.show();
                    }
                } catch (IOException fne) {
                    Log.e("TD:onActivityResult", "Failed to process alternate image: " + fne.getLocalizedMessage());
                }
            }
        }
        /**
         * SQLException is logged and the handle field is left as it was; any other exception nulls
         * the field. Garbage collection is requested after either outcome.
         */
        private void closeDatabase() {
            try {
                DatabaseManager.getInstance(getActivity()).closeDatabase();
            } catch (SQLException sqle) {
                DatabaseHelper.logSqlException(sqle);
            } catch (Exception e) {
                database = null;
            }
            System.gc();
            Runtime.getRuntime().gc();
        }
        /**
         * Each open also builds and loads a fresh settings object, so settings changed elsewhere
         * take effect on resume. If the open fails, a dialog asks for a restart and the previous
         * handle and settings stay in place.
         */
        private void openDatabase() {
            try {
                database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
                nutritionData = new com.drasalin.tcmaid.database.AppSettings();
                nutritionData.load(database);
            } catch( SQLException sqle ) {
                MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").show(getFragmentManager(), "dialog");
            }
        }
    //bitmap manipulations
    Matrix imageMatrix = new Matrix();
    /**
     * Copy of imageMatrix taken when a drag or zoom starts; each move starts again from this copy.
     */
    Matrix savedMatrix = new Matrix();
    //defines three states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    //store current state
    int touchMode = NONE;
    /**
     * dragStart is where the first finger went down; zoomCenter is the midpoint of the two fingers
     * when the zoom began.
     */
    PointF dragStart = new PointF();
    PointF zoomCenter = new PointF();
    /**
     * Finger distance when the zoom began, and the divisor of the zoom scale.
     */
    float zoomStartDistance = 1f;
    boolean wasLoaded = false;
    /**
     * Takes wasLoaded's value when the object is built, which is false; refreshState replaces it
     * with the setting.
     */
    private boolean showModifiedMarker = wasLoaded;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView foodImage = (ImageView)v;
        MotionEventWrapper mEWrapper = MotionEventWrapper.obtain( event);
        dumpEvent(mEWrapper);
        // handles a touch motion event. There are two modes possible:
        // 1) the user is touching with one finger, pans
        // 2) the user is touching with two fingers, zooms

        switch (mEWrapper.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: //first finger down only
                savedMatrix.set(imageMatrix);
                dragStart.set(mEWrapper.getX(), mEWrapper.getY());
                Log.d("TD:onTouch()", "mode=DRAG");
                touchMode = DRAG;
                break;
            case MotionEvent.ACTION_UP:
                touchMode = NONE;
                Log.d("TD:onTouch()", "mode=NONE");
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // second finger down
                zoomStartDistance = spacing(mEWrapper);
                Log.d("TD:onTouch()", "oldDist=" + zoomStartDistance);
                // Zoom mode starts only when the two fingers are more than 10 px apart; otherwise
                // the mode stays DRAG.
                if (zoomStartDistance > 10f) {
                    savedMatrix.set(imageMatrix);
                    //set zoom center
                    midpoint(zoomCenter, mEWrapper);
                    touchMode = ZOOM;
                    Log.d("TD:onTouch()", "mode=ZOOM");
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger of two ends the gesture, so later moves with one finger do
                // nothing until a new ACTION_DOWN.
                touchMode = NONE;
                Log.d("TD:onTouch()", "mode=NONE");
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == DRAG) { //one finger
                    imageMatrix.set(savedMatrix);
                    float dx = mEWrapper.getX() - dragStart.x;
                    float dy = mEWrapper.getY() - dragStart.y;
                    imageMatrix.postTranslate(dx, dy);
                } else if (touchMode == ZOOM) { //two fingers
                    float newDist = spacing(mEWrapper);
                    Log.d("TD:onTouch()", "newDist=" + newDist);
                    if (newDist > 10f) {
                        imageMatrix.set(savedMatrix);
                        float scale = (newDist / zoomStartDistance);
                        imageMatrix.postScale(scale, scale, zoomCenter.x, zoomCenter.y);
                    }
                }
                break;
        }

        foodImage.setImageMatrix(imageMatrix);
        return true;
    }
    @SuppressLint("InlinedApi")
    private void dumpEvent(MotionEventWrapper mEWrapper) {
        String names[] = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
                "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = mEWrapper.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(
                    action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        for (int i = 0; i < mEWrapper.getPointerCount(); i++) {
            sb.append("#").append(i);
            sb.append("(pid ").append(mEWrapper.getPointerId(i));
            sb.append(")=").append((int) mEWrapper.getX(i));
            sb.append(",").append((int) mEWrapper.getY(i));
            if (i + 1 < mEWrapper.getPointerCount())
                sb.append(";");
        }
        sb.append("]");
        Log.d("TD:dumpEvent()", sb.toString());
    }
    // determine the space between the first two fingers
    private float spacing(MotionEventWrapper mEWrapper) {
        float x = mEWrapper.getX(0) - mEWrapper.getX(1);
        float y = mEWrapper.getY(0) - mEWrapper.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
    // calculate the mid point of the first two fingers
    private void midpoint(PointF point, MotionEventWrapper mEWrapper) {
        float x = mEWrapper.getX(0) + mEWrapper.getX(1);
        float y = mEWrapper.getY(0) + mEWrapper.getY(1);
        point.set(x / 2, y / 2);
    }
        /**
         * Called on every resume, so the detector and title listeners are replaced each time;
         * title clicks reach onClick, which does nothing.
         */
        private void setupGestures() {
            gestureDetector = new GestureDetector(getActivity(), new SwipeGestureListener(this));
            titleTouchListener = new TouchScrollListener(this);
            titleLabel.setOnClickListener(this);
            titleLabel.setOnTouchListener(titleTouchListener);
        }
        /**
         * Only ", " with the space counts as a separator. Example: "Warm, Dry" becomes "Warm\nDry"
         * when wrapping and turns back when not; "Warm,Dry" is left alone. A newline typed into
         * the field also becomes ", " when unwrapping.
         */
        void wrapEffectText( boolean doWrap ) {
            String effectText = effectField.getText().toString();
            if( doWrap )
                effectText = effectText.replace(", ", "\n");
            else
                effectText = effectText.replace("\n", ", ");
            effectField.setText(effectText);
        }
        /**
         * Marks the next onResume to drop the first navigationStack entry and pops the selection
         * arguments stored under the same request code that onResume and navigate use.
         */
        private void resetScrollState() {
            MainFragment2.pendingRefresh = trueFlag;
            com.drasalin.tcmaid.misc.SelectionStackHelper.popSelectionArguments(65536);

        }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the state has been saved, though
     * the dialog is then not restored with that state.
     */
    public void openSearchDialog() {
        dialogOwner = this;
        SearchDialogFragment5 dialog = SearchDialogFragment5.newInstance("Search", "Enter search phrase then click on Search.");
        getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
    }
    //initiates a search operation
    public void performSearch(final String search) {
        if (search.length() > 0) {
            if( !MainFragment2.isSearching ) {
                MainFragment2.isSearching = trueFlag;
                MainFragment2.searchText = com.drasalin.tcmaid.misc.AppUtils.normalizeSearch(search);
                if( !com.drasalin.tcmaid.misc.AppUtils.isValidSearch(MainFragment2.searchText) ) {
                    AlertDialog alertToUser = new AlertDialog.Builder(getActivity()).create();
                    alertToUser.setTitle("Attention:");
                    alertToUser.setCanceledOnTouchOutside(false);
                    alertToUser.setCancelable(false);
                    alertToUser.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alertToUser.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new FragmentCancelListener(this));
                    alertToUser.show();
                    MainFragment2.isSearching = falseFlag;
                } else {
                    new SearchTask8(this, this)
                            .execute(new String[]{MainFragment2.searchText});
                }
            }
        } else {
            AlertDialog alertToUser = new AlertDialog.Builder(getActivity()).create();
            alertToUser.setTitle("Attention:");
            alertToUser.setCanceledOnTouchOutside(false);
            alertToUser.setCancelable(false);
            alertToUser.setMessage(getActivity().getString(R.string.search_category));
            alertToUser.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new FragmentNeutralListener ( this ));
            alertToUser.show();
        }
    }
    /**
     * Callbacks with no action on this screen.
     */
    public void onSearchCancelled() {
    }
    /**
     * A non-empty name only changes the category field; nothing is stored until saveRecord runs.
     */
    public void setCategory(final String category) {
        if (category != null && category.length() > 0) {
            categoryField.setText(category);
        } else {
            AlertDialog alertToUser = new AlertDialog.Builder(getActivity()).create();
            alertToUser.setTitle("Food Category Name Error!");
            alertToUser.setCanceledOnTouchOutside(false);
            alertToUser.setCancelable(false);
            alertToUser.setMessage("The Category Name you entered is not found.");
            alertToUser.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new FragmentDismissListener(this ));
            alertToUser.show();
        }
    }
    public void onFilterCleared() {
    }
    public void onDialogDismissed() {
    }
    /**
     * Click target for the title, channels and effect fields; a click has no effect here.
     */
    @Override
    public void onClick(View view) {
    }

}
