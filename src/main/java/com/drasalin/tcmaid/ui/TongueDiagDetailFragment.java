/*
 * Shows one tongue record, lets the user edit it, add or remove an alternate picture, delete it,
 * step to neighbouring records and start a search. Each resume runs openDatabase, then
 * refreshState to read the settings into fieldOrder, fieldCount and editDisabled, then
 * refreshViews, which rebuilds the buttons and refills the fields through bindFields,
 * loadSystemData and loadUserData in that order. State is shared with the list screens through
 * static fields on MainFragment2 and through the "primarykeys" preferences key "sitd10". Every
 * write goes through saveRecord or deleteRecord on the one connection held in database, and
 * dialogs call back through sPendingFragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Detail and edit screen for one tongue record. The fields come from the system row (main.tongue)
 * and the userDB.tongue row with the same _id overrides them; saves always go to userDB.tongue.
 * The record is MainFragment2.selectedId. Navigation walks the id list of the source the lists
 * show (camIds for CAM, maciociaIds for Maciocia) at camPosition or maciociaPosition.
 */
public class TongueDiagDetailFragment extends Fragment implements View.OnLongClickListener {

    /**
     * Set before the delete and search dialogs are shown, so their buttons reach this fragment.
     */
    static TongueDiagDetailFragment sPendingFragment;
    /**
     * Inflated in onCreateView. Every field and button lookup goes through it, so none of the
     * other methods can run before onCreateView.
     */
    View rootView;
    boolean trueFlag = true;
    /**
     * Negation of trueFlag, so it is false; the boolean state below is set only from these two
     * flags.
     */
    boolean falseFlag = !trueFlag;

    /**
     * Filled by setRecordFields and read back by saveRecord. typeField is the field that
     * bindFields and refreshState call the attribute (field code 1).
     */
    EditText nameField;
    EditText sourceField;
    EditText typeField;
    EditText indicationsField;
    EditText notesField;
    /**
     * Hidden by loadUserData at the start of every load and shown again only when an alternate
     * image decodes.
     */
    ImageView pictureView;
    TextView titleLabel;
    ScrollView scrollView;

    /**
     * Null until initButtons runs from refreshViews(true). setNavigationVisibility and
     * refreshViews need these set, so a refreshViews(true) must come first.
     */
    ImageButton homeButton;
    ImageButton altImageButton;
    ImageButton rewindButton;
    ImageButton arrowUpButton;
    ImageButton arrowDownButton;
    ImageButton forwardButton;

    /**
     * Every assignment also writes MainFragment2.savedEditMode. onPause resets it, so a screen
     * that comes back is always in view mode.
     */
    boolean editMode = falseFlag;
    /** True in view mode: GestureTouchListener5 then keeps taps on the title to itself. */
    boolean navEnabled = trueFlag;
    /**
     * Set by loadUserData, onActivityResult and pickImage. It chooses whether the options menu
     * offers Add Image (id 2) or Remove Image (id 4).
     */
    boolean hasAltImage = falseFlag;
    /**
     * Read from the settings in refreshState. Only the rewind and forward buttons follow it; the
     * single-step arrows ignore it.
     */
    boolean hideNavigation = falseFlag;
    private boolean showStarredNames = falseFlag;
    /**
     * refreshState can only set this to true. onEvent is the one place that sets it back, by
     * copying MainFragment2.fieldsPartial.
     */
    private boolean editDisabled = falseFlag;
    /**
     * Set the first time the Up action runs, so requestReload and finish happen only once even
     * when Up is tapped again before the activity closes.
     */
    private boolean finishing = falseFlag;
    /**
     * Path of the current alternate image. toggleEditMode passes it to saveRecord, so each save
     * writes the same path again.
     */
    String altImagePath;
    /**
     * Raw name from column 1 of the last row loaded. onActivityResult builds the alternate image's
     * file name from it.
     */
    String imageName;
    /**
     * Empty until a field is long-pressed. Copy then uses the text the field held at that moment.
     */
    private String copiedText = "";
    private int contextFieldId;
    /**
     * Parsed in refreshState from the usable-fields setting. It stays empty when that setting is
     * null or empty.
     */
    private int[] fieldOrder = new int[0];
    /**
     * Number of positions that the loop in bindFields visits. It is the full column count unless
     * refreshState cuts it to the usable-field count.
     */
    private int fieldCount;

    /**
     * Connection handed out by DatabaseManager. It is opened in onResume and onActivityResult and
     * closed in onPause, onStop and onDestroy.
     */
    private SQLiteDatabase database;
    /**
     * Replaced by a new settings object bound to the new connection each time openDatabase
     * succeeds.
     */
    AppSettings repository;
    /**
     * Built again on every resume by setupGestures.
     */
    GestureDetector gestureDetector;
    Fragment dialogFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check matters because greenrobot EventBus throws if the same subscriber registers
        // twice, which could happen if onCreate ran again for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A count of 0 means the usable fields changed: the edit lock is read again and the screen
     * redrawn.
     */
    @Subscribe
    public void onEvent(NamedCount event) {
        // Events with any other count are ignored. Zero reloads the edit lock, rebuilds the menu
        // and redraws the fields and buttons.
        if (event.getCount() == 0) {
            editDisabled = MainFragment2.fieldsPartial;
            getActivity().invalidateOptionsMenu();
            refreshViews(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The lists store the record's where clause ("main.tongue._id=42") under "sitd10".
        MainFragment2.studyTopic = getActivity().getSharedPreferences("primarykeys",
                Context.MODE_PRIVATE).getString("sitd10", "");
        // The orientation setting is applied only once the data is ready. A setting of 1 locks
        // portrait, 9 locks reverse portrait, and any other value leaves the orientation as it is.
        if (MainFragment2.isDataReady) {
            int orientationMode = AppUtils.getOrientationSetting(getActivity(), 1);
            if (orientationMode == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientationMode == 9) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.tonguediag_detailed_edit, container, false);
        nameField = (EditText) rootView.findViewById(R.id.td_name);
        sourceField = (EditText) rootView.findViewById(R.id.td_source);
        typeField = (EditText) rootView.findViewById(R.id.td_type);
        indicationsField = (EditText) rootView.findViewById(R.id.td_indications);
        notesField = (EditText) rootView.findViewById(R.id.td_notes);
        pictureView = (ImageView) rootView.findViewById(R.id.td_image);
        titleLabel = (TextView) rootView.findViewById(R.id.tce_label);
        scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);
        // The fields are EditTexts, so the keyboard is kept hidden on entry, before the user
        // chooses Edit.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return rootView;
    }

    /**
     * Reads the display settings and the usable-field order ("0,1,2,3" is name, attribute,
     * indications and notes). Editing is locked when only some fields are shown, because hidden
     * fields would be saved too.
     */
    private void refreshState() {
        // Without a settings object the connection is closed and reopened, which also creates a
        // new repository bound to it.
        if (repository == null) {
            closeDatabase();
            openDatabase();
        }
        hideNavigation = repository.navigationHidden();
        showStarredNames = repository.showStarred();
        // Starts at the full column count. The partial-fields branch below can lower it.
        fieldCount = TongueQueries.getColumnIndexes().length;
        String order = repository.tongueUsableFields();
        // Example: "0, 2" splits into "0" and " 2", and after trimming gives fieldOrder {0, 2}.
        // Each entry must parse as an integer, or parseInt throws NumberFormatException.
        String[] orderStrings = (order != null && order.length() > 0) ? order.split(",") : new String[0];
        fieldOrder = new int[orderStrings.length];
        for (int i = 0; i < orderStrings.length; i++) {
            fieldOrder[i] = Integer.parseInt(orderStrings[i].trim());
        }
        // Example: with four columns and the setting "0,2,3", fieldCount becomes 3. That differs
        // from 4, so editing is locked. When the setting lists every column, fieldCount is
        // unchanged and the lock stays as it was.
        if (MainFragment2.fieldsPartial && (MainFragment2.selectionCount == 0)) {
            fieldCount = fieldOrder.length;
            if (fieldCount != TongueQueries.getColumnIndexes().length) {
                editDisabled = true;
            }
        }
    }

    /**
     * Ids 2, 3 and 4 match onOptionsItemSelected. Records above 1000 are the user's own and can be
     * deleted.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps the items added here from piling up each time the menu is rebuilt.
        menu.clear();
        if (editMode) {
            inflater.inflate(R.menu.save_menu, menu);
        } else {
            // The variant without the Edit item is used only when the fields are partial and
            // editing is locked, the same test onPrepareOptionsMenu uses.
            inflater.inflate((MainFragment2.fieldsPartial && editDisabled) ?
                    R.menu.edit_menu_detailed_sans_edit : R.menu.edit_menu_detailed, menu);
            // Add and Remove share one slot. Both ids lead to pickImage, which checks hasAltImage
            // to decide whether to add or remove.
            menu.add(Menu.NONE, hasAltImage ? 4 : 2, Menu.NONE, hasAltImage ? "Remove Image" : "Add Image")
                    .setIcon(android.R.drawable.ic_menu_camera);
            if (MainFragment2.selectedId > 1000) {
                menu.add(Menu.NONE, 3, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_delete);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The Edit item is found by its title, case-insensitively. Only the first match is
        // changed, and it is disabled under the same partial-and-locked test used in
        // onCreateOptionsMenu.
        for (int inx = 0, lim = menu.size(); inx < lim; inx++) {
            MenuItem currItem = menu.getItem(inx);
            if (currItem.getTitle() != null && currItem.getTitle().toString().equalsIgnoreCase("Edit")) {
                currItem.setEnabled(!(MainFragment2.fieldsPartial && editDisabled));
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 2:
            case 4:
                pickImage();
                return true;
            case 3:
                confirmDelete();
                return true;
            // Pops every back-stack entry, returning to the bottom of this activity's fragment
            // stack.
            case R.id.jump_home:
                popBackStack();
                return true;
            // Edit and Save both toggle. When a save fails its checks, toggleEditMode leaves the
            // screen in edit mode.
            case R.id.menu_edit:
            case R.id.menu_save:
                toggleEditMode();
                return true;
            case R.id.search:
                showSearchDialog();
                return true;
            // Up asks the lists to reload and closes the activity. The flag keeps a second tap
            // from doing this again.
            case android.R.id.home:
                if (!finishing) {
                    finishing = true;
                    requestReload();
                    getActivity().finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * contextFieldId keeps the long-pressed field so Paste writes into it; Paste is offered only
     * in edit mode.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items 2 (Copy) and 3 (Paste) belong to this context menu only, so they do not clash with
        // the options menu's ids 2 and 3.
        menu.clear();
        menu.setHeaderTitle("Field Data:");
        menu.add(Menu.NONE, 2, Menu.NONE, "Copy");
        contextFieldId = v.getId();
        if (editMode) {
            new ClipboardHelper().addPasteMenuItem(menu, 3, "clipboard", getActivity());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are matched by title, not by id. Copy uses the text captured in onLongClick, not
        // the field's current text.
        if ("Copy".equals(item.getTitle())) {
            new ClipboardHelper().copyToClipboard(item, copiedText, "clipboard", getActivity());
            Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
        }
        // Paste replaces the field's whole text instead of inserting at the cursor. The editMode
        // check guards against a Paste item arriving outside edit mode.
        if ("Paste".equals(item.getTitle()) && editMode) {
            String pasteText = new ClipboardHelper().getClipboardText(item, contextFieldId, "clipboard", getActivity());
            ((EditText) rootView.findViewById(contextFieldId)).setText(pasteText);
        }
        // The superclass result is returned even when Copy or Paste was handled here.
        return super.onContextItemSelected(item);
    }

    /**
     * Keeps the field's text for Copy and returns false so the context menu still opens.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v instanceof EditText) {
            copiedText = ((EditText) v).getText().toString();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregistering before teardown keeps EventBus from delivering events to a destroyed
        // fragment.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        closeDatabase();
        // Any exception from the lookup or the unbinding is only printed, so the rest of teardown
        // is not interrupted.
        try {
            AppUtils.unbindDrawables(rootView.findViewById(R.id.tddeRV));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Closes the keyboard using notesField's window token, which belongs to the same
            // window as the other fields.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
            closeDatabase();
            // skipSaveState lets other code stop the where clause from being written back.
            // Otherwise it is stored under "sitd10", where onCreateView reads it on return.
            if (!MainFragment2.skipSaveState) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys",
                        Context.MODE_PRIVATE).edit();
                editor.putString("sitd10", MainFragment2.studyTopic);
                editor.apply();
            }
        } catch (NullPointerException npe) {
            Log.e("TDD:onStop()", String.valueOf(npe.getLocalizedMessage()));
        }
    }

    /**
     * Leaving the screen ends edit mode without saving; onResume loads the record again.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentBaseClass.markPaused();
        closeDatabase();
        // Any unsaved edits are dropped here. The next onResume reloads the record from the
        // database.
        MainFragment2.savedEditMode = editMode = falseFlag;
        navEnabled = trueFlag;
    }

    /**
     * The navigation stack is popped first, the database opened before the settings are read, and
     * the buttons exist only after refreshViews(true), so the gestures come last.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentBaseClass.markResumed();
        // The reload flag is used only once, and the first navigation entry is removed only when
        // the stack is not empty.
        if (MainFragment2.pendingRefresh) {
            MainFragment2.pendingRefresh = false;
            if (MainFragment2.navigationStack.size() > 0) {
                MainFragment2.navigationStack.removeFirst();
            }
        }
        getActivity().setTitle(MainFragment2.peekPath());
        // Needed so onCreateOptionsMenu runs for this fragment and adds the Edit, image and Delete
        // items.
        setHasOptionsMenu(true);
        openDatabase();
        refreshState();
        // 4096 is the tongue detail's area on the selection stack.
        MainFragment2.lastRequestCode = 4096;
        // Applies the arguments stored for area 4096 before the views are filled, so the fields
        // are drawn with those arguments in place.
        SelectionStackHelper.processTopSelectionArguments(4096);
        refreshViews(true);
        setupGestures();
    }

    /**
     * Request 1350 with result 2 closes this activity with the same result. RESULT_OK is the
     * gallery pick started by pickImage (request 0).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch does not return. Result 2 is not RESULT_OK (-1), so the check below then
        // returns.
        if (requestCode == 1350 && resultCode == 2) {
            getActivity().setResult(2);
            getActivity().finish();
        }
        // Cancelled picks, empty intents and intents without a URI change nothing.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picker ran in front of this screen, so onPause and onStop closed the connection.
        // onActivityResult runs before onResume, so the connection is reopened here before
        // anything is saved.
        openDatabase();
        Uri targetUri = data.getData();
        try {
            // A file that is not an image only raises a warning. Neither the record nor the
            // picture changes.
            if (!AppUtils.isImageMimeType(getContext(), targetUri)) {
                AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                alert.setTitle("Warning:");
                alert.setCanceledOnTouchOutside(false);
                alert.setCancelable(false);
                alert.setMessage(getString(R.string.wrong_mime_type_not_image));
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NoOpDialogListenerOne(this));
                alert.show();
                return;
            }
            // The old picture is released before the new one is decoded, so both are never held in
            // memory at once.
            AppUtils.recycleImageView(pictureView);
            pictureView.setImageBitmap(null);
            Bitmap imageBitmap;
            // try-with-resources closes the content stream even when decoding throws.
            try (InputStream in = getActivity().getContentResolver().openInputStream(targetUri)) {
                imageBitmap = AppUtils.decodeBitmap(in);
            }
            // A failed decode returns before the record is touched, leaving the picture view
            // empty.
            if (imageBitmap == null) {
                Log.e("TongueDiagDetail", "Bitmap is null");
                return;
            }
            BitmapDrawable drawable = AppUtils.scaleBitmapToScreen(getResources(), imageBitmap,
                    targetUri.toString(), MainFragment2.screenDensity2, getActivity().getWindow());
            // The source bitmap is recycled only when scaling produced a separate bitmap.
            // Recycling the bitmap that is actually shown would break the drawable.
            if (drawable.getBitmap() != imageBitmap) {
                AppUtils.recycleBitmap(imageBitmap);
            }
            pictureView.setImageDrawable(drawable);
            pictureView.setVisibility(View.VISIBLE);
            hasAltImage = trueFlag;
            // Example: "/sdcard" + "/img" + "red body" gives "/sdcard/img/red_body_alt.png".
            altImagePath = String.format(Locale.getDefault(), "%s%s/%s_alt.png",
                    Environment.getExternalStorageDirectory(), getString(R.string.image_path),
                    AppUtils.toImageFileName(imageName));
            // PNG is lossless, so Bitmap.compress ignores the quality of 90. The path is saved
            // with the fields' current text only after the file is written.
            try (FileOutputStream out = new FileOutputStream(altImagePath)) {
                drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                saveRecord(altImagePath);
            } catch (Exception e) {
                Log.e("TDD:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage());
            }
            // The views are reloaded from the database without rebuilding the buttons. If the save
            // did not store the path, loadUserData finds no image and hasAltImage goes back to
            // false.
            refreshViews(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Entering edit mode hides the navigation and makes the fields editable; leaving it saves, and
     * stays in edit mode when the record does not pass its checks.
     */
    protected void toggleEditMode() {
        if (!editMode) {
            // The settings add keyboard flags to this base. When both settings are off,
            // NO_SUGGESTIONS and the visible-password variation are added, which keyboards
            // commonly treat as a request for no word prediction.
            int inputFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            if (repository.isAutoCorrectEnabled()) {
                inputFlags |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            }
            if (repository.isAutoCapitalize()) {
                inputFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            } else if (!repository.isAutoCorrectEnabled()) {
                inputFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
            // editMode is set before refreshViews, so bindFields sees it and makes the usable
            // fields focusable.
            MainFragment2.savedEditMode = editMode = trueFlag;
            navEnabled = falseFlag;
            setNavigationVisibility(View.INVISIBLE);
            refreshViews(false);
            // Name and attribute get the edit styling only for the user's own records, in line
            // with bindFields.
            if (MainFragment2.selectedId > 1000) {
                TextHelper.applyInputStyle(nameField, inputFlags, R.layout.corners_detailed_add_edit);
                TextHelper.applyInputStyle(typeField, inputFlags, R.layout.corners_detailed_add_edit);
            }
            TextHelper.applyInputStyle(indicationsField, inputFlags, R.layout.corners_detailed_add_edit);
            TextHelper.applyInputStyle(notesField, inputFlags, R.layout.corners_detailed_add_edit);
            getActivity().invalidateOptionsMenu();
        } else if (saveRecord(altImagePath)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
            MainFragment2.savedEditMode = editMode = falseFlag;
            navEnabled = trueFlag;
            setNavigationVisibility(View.VISIBLE);
            // The buttons are rebuilt because initButtons skips their enabling while in edit mode.
            refreshViews(true);
            // The runnable is posted to the scroll view's queue, so it runs after the layout pass
            // that refreshViews triggers.
            scrollView.post(new ListScrollToTopRunnable(this));
            getActivity().invalidateOptionsMenu();
        }
    }

    private void setNavigationVisibility(int visibility) {
        homeButton.setVisibility(visibility);
        rewindButton.setVisibility(visibility);
        arrowUpButton.setVisibility(visibility);
        arrowDownButton.setVisibility(visibility);
        forwardButton.setVisibility(visibility);
        // The alternate-image button is hidden whenever the others are hidden, but it is shown
        // again only when the record has an image.
        if (visibility != View.VISIBLE || hasAltImage) {
            altImageButton.setVisibility(visibility);
        }
    }

    private void applyReadOnlyLayout() {
        // View-mode style: no suggestions and the plain corners_detailed background on every
        // field. bindFields calls this only outside edit mode.
        int flags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        TextHelper.applyInputStyle(nameField, flags, R.layout.corners_detailed);
        TextHelper.applyInputStyle(sourceField, flags, R.layout.corners_detailed);
        TextHelper.applyInputStyle(typeField, flags, R.layout.corners_detailed);
        TextHelper.applyInputStyle(indicationsField, flags, R.layout.corners_detailed);
        TextHelper.applyInputStyle(notesField, flags, R.layout.corners_detailed);
    }

    /**
     * Writes the user's row for this _id: an update when one exists, otherwise an insert under the
     * same _id. Returns false when the record fails TongueQueries.checkRecordReady or the write fails.
     */
    private boolean saveRecord(String updateImagePath) {
        int recordId = MainFragment2.selectedId;
        // Whether the user already has a row for this id decides between update and insert.
        boolean updateExisting = DatabaseHelper.existsById(TongueQueries.countUserRecordsQuery(), recordId, database);
        ContentValues values = new ContentValues();
        // _id is set only on insert. This gives the user's row the same id as the system row, so
        // loadUserData can overlay it.
        if (!updateExisting) {
            values.put("_id", Integer.toString(recordId));
        }
        values.put("name", nameField.getText().toString());
        values.put("source", sourceField.getText().toString());
        values.put("type", typeField.getText().toString());
        values.put("indications", indicationsField.getText().toString());
        values.put("notes", notesField.getText().toString());
        // The path is written when an image was added, and cleared when one was removed.
        if (hasAltImage && (updateImagePath != null)) {
            values.put("alt_image", updateImagePath);
        } else if (!hasAltImage && (updateImagePath == null)) {
            values.put("alt_image", "");
        }
        // An empty message means the record passes. Any other text is shown and nothing is
        // written.
        String errorMessage = TongueQueries.checkRecordReady(repository.validationOptions(), values);
        if (errorMessage.length() > 0) {
            MessageDialog.newInstance("Attention", String.format(Locale.getDefault(),
                    "%s Please correct before saving.", errorMessage))
                    .show(getActivity().getSupportFragmentManager(), "dialog");
            return falseFlag;
        }
        try {
            if (updateExisting) {
                database.update("userDB.tongue", values, "_id=?", new String[]{Integer.toString(recordId)});
            } else {
                // insertOrThrow throws SQLException on a failed insert. The catch below logs it
                // and reports the save as failed.
                database.insertOrThrow("userDB.tongue", null, values);
            }
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
            return falseFlag;
        }
        return trueFlag;
    }

    final void popBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Without an alternate image this starts a gallery pick (request 0); with one, it clears the
     * stored path and shows the record without it.
     */
    final void pickImage() {
        if (!hasAltImage) {
            // Without storage permission, a modal notice is shown instead and no picker starts.
            if (MainFragment2.hasStoragePermission(getActivity())) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
            } else {
                AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                alert.setTitle("Attention:");
                alert.setCanceledOnTouchOutside(false);
                alert.setCancelable(false);
                alert.setMessage(getActivity().getString(R.string.permission_was_denied));
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NoOpDialogListenerTwo(this));
                alert.show();
            }
        } else {
            // The flag is cleared before saveRecord(null), so the save falls into the branch that
            // empties alt_image.
            hasAltImage = falseFlag;
            altImagePath = null;
            saveRecord(null);
            refreshViews(false);
        }
        getActivity().invalidateOptionsMenu();
    }

    /** Direction codes: 0 first, 1 previous, 2 next, 3 last. */
    final void goToFirst() {
        navigate(0);
    }

    final void goToPrevious() {
        navigate(1);
    }

    final void goToNext() {
        navigate(2);
    }

    final void goToLast() {
        navigate(3);
    }

    private ArrayList<Integer> currentIds() {
        // camMode chooses both the id list here and the position in currentIndex and
        // setCurrentIndex, so the three always refer to the same source.
        return MainFragment2.camMode ? MainFragment2.camIds : MainFragment2.maciociaIds;
    }

    private int currentIndex() {
        return MainFragment2.camMode ? MainFragment2.camPosition : MainFragment2.maciociaPosition;
    }

    private void setCurrentIndex(int index) {
        if (MainFragment2.camMode) {
            MainFragment2.camPosition = index;
        } else {
            MainFragment2.maciociaPosition = index;
        }
    }

    /**
     * Moves within the source's id list, then loads the record there. An index outside the list
     * is reported and nothing is loaded. Swipes come here too, but not while editing.
     */
    void navigate(int direction) {
        // Navigation is blocked in edit mode, so unsaved edits are never replaced by another
        // record's data.
        if (editMode) {
            return;
        }
        ArrayList<Integer> ids = currentIds();
        int index = currentIndex();
        // Example: with 5 ids at index 4, next returns without change, and previous at index 0
        // does the same. On an empty list, first gives 0 and last gives -1, and both fail the
        // bounds check below. Any unknown direction keeps the current index.
        switch (direction) {
            case 0:
                index = 0;
                break;
            case 1:
                if (index - 1 < 0) return;
                index--;
                break;
            case 2:
                if (index + 1 >= ids.size()) return;
                index++;
                break;
            case 3:
                index = ids.size() - 1;
                break;
        }
        // The sizes are recorded under "myVariable" and logged to Crashlytics, then a modal alert
        // is shown. The position and selectedId stay unchanged.
        if (index < 0 || index >= ids.size()) {
            Crashlytics.getInstance().core.setString("myVariable", String.format(Locale.getDefault(),
                    "ids.size = %d, index = %d", ids.size(), index));
            Crashlytics.getInstance().core.logException(new Exception("<SE>TDD:navigate()"));
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.setMessage(getString(R.string.detail_traverse_exception));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ListSetResultFinishListener(this));
            alert.show();
            return;
        }
        // Position, selectedId, the where clause and the stored preference are all updated before
        // refreshViews, because the loaders read selectedId.
        setCurrentIndex(index);
        MainFragment2.selectedId = ids.get(index);
        MainFragment2.studyTopic = "main.tongue._id=" + Integer.toString(MainFragment2.selectedId);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys",
                Context.MODE_PRIVATE).edit();
        editor.putString("sitd10", MainFragment2.studyTopic);
        editor.apply();
        // Brings the stored arguments for area 4096 up to date with the new record.
        SelectionStackHelper.updateTopSelectionArguments(4096);
        refreshViews(true);
        scrollView.post(new ScrollToTopRunnable7(this));
        getActivity().invalidateOptionsMenu();
    }

    /**
     * sPendingFragment lets the confirmation dialog call deleteRecord on this fragment.
     */
    private void confirmDelete() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        sPendingFragment = this;
        // The prompt quotes the name field as it currently reads, for example: delete "Red body"?
        ConfirmDialogFragment6.newInstance("Warning",
                "Are you sure you want to delete \"" + nameField.getText() + "\"?")
                .show(getFragmentManager().beginTransaction(), "dialog");
    }

    /**
     * Removes the user's row only; system rows are never deleted. Then returns to the list.
     */
    public void deleteRecord() {
        try {
            database.delete("userDB.tongue", "_id=?", new String[]{Integer.toString(MainFragment2.selectedId)});
            // The reload is requested before popping, so the list screen picks up the deletion
            // when it resumes.
            requestReload();
            // The where clause is cleared so the deleted record is not kept as the current study
            // topic.
            MainFragment2.studyTopic = null;
            getFragmentManager().popBackStack();
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        }
    }

    public void onDialogDismissed() {
    }

    public void onDialogCancelled() {
    }

    /**
     * bindFields sets what shows, then the system row and the user's row fill it; the user's row
     * goes last so it overrides.
     */
    private void refreshViews(boolean initNavigation) {
        // refreshViews(false) leaves the buttons and their listeners as they are. Only true
        // rebuilds them and recomputes which steps are possible.
        if (initNavigation) {
            initButtons();
        }
        bindFields();
        loadSystemData();
        loadUserData();
        // The alternate-image button appears only when an image loaded and the screen is not in
        // edit mode.
        altImageButton.setVisibility(hasAltImage && !editMode ? View.VISIBLE : View.INVISIBLE);
        getActivity().invalidateOptionsMenu();
    }

    private void initButtons() {
        // Each button is looked up again and given a new listener on every rebuild.
        homeButton = (ImageButton) rootView.findViewById(R.id.homebutton);
        homeButton.setOnClickListener(new FirstActionClickListener2(this));
        altImageButton = (ImageButton) rootView.findViewById(R.id.alt_image);
        altImageButton.setOnClickListener(new SecondActionClickListener2(this));
        rewindButton = (ImageButton) rootView.findViewById(R.id.rewindtostart);
        rewindButton.setOnClickListener(new ThirdActionClickListener2(this));
        arrowUpButton = (ImageButton) rootView.findViewById(R.id.arrowup);
        arrowUpButton.setOnClickListener(new FourthActionClickListener2(this));
        arrowDownButton = (ImageButton) rootView.findViewById(R.id.arrowdown);
        arrowDownButton.setOnClickListener(new FifthActionClickListener(this));
        forwardButton = (ImageButton) rootView.findViewById(R.id.forwardtoend);
        forwardButton.setOnClickListener(new SixthActionClickListener(this));
        // In edit mode, button visibility is left to setNavigationVisibility.
        if (editMode) {
            return;
        }
        // The jump buttons follow the hide-navigation setting; a step with nowhere to go is hidden.
        int index = currentIndex();
        int last = currentIds().size() - 1;
        // Example: 5 ids at index 0 hide rewind and up, and show down. Forward shows too unless
        // navigation is hidden. With a single id, last is 0 and all four are hidden.
        setButtonEnabled(rewindButton, !hideNavigation && index > 0);
        setButtonEnabled(arrowUpButton, index > 0);
        setButtonEnabled(arrowDownButton, index < last);
        setButtonEnabled(forwardButton, !hideNavigation && index < last);
        homeButton.setVisibility(View.VISIBLE);
    }

    private void setButtonEnabled(ImageButton button, boolean enabled) {
        button.setEnabled(enabled);
        button.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hides every field, then shows the usable ones (0 name, 1 attribute, 2 indications, 3 notes)
     * with their editability. The source always shows. Only the user's own records (above 1000)
     * can change name and attribute.
     */
    private void bindFields() {
        // Computed only once, as the smaller screen side in pixels. For example, 1080 by 2340
        // gives 1080, which scaleBitmapToScreen then receives.
        if (MainFragment2.screenDensity2 == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            MainFragment2.screenDensity2 = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        boolean ownRecord = MainFragment2.selectedId > 1000;
        // Every field is hidden first, so a field dropped from the usable list does not stay
        // visible from an earlier record.
        showField(nameField, R.id.td_nameLbl, false);
        showField(typeField, R.id.td_typeLbl, false);
        showField(indicationsField, R.id.td_indicationsLbl, false);
        showField(notesField, R.id.td_notesLbl, false);
        showField(sourceField, R.id.td_sourceLbl, true);
        // In edit mode, taps on the read-only source field go to ListNotEditableListener. In view
        // mode, passing null removes that listener.
        sourceField.setOnClickListener(editMode ? new ListNotEditableListener(this) : null);
        for (int inx = 0; inx < fieldCount; inx++) {
            // Each loop position is mapped to a field code through resolveFieldIndex. Codes
            // outside 0 to 3 show nothing.
            switch (AppUtils.resolveFieldIndex(TongueQueries.getColumnIndexes(), fieldOrder, inx)) {
                case 0:
                    showField(nameField, R.id.td_nameLbl, true);
                    setEditable(nameField, editMode && ownRecord);
                    // A tap listener is attached only while editing a system record, whose name
                    // cannot change. Otherwise null clears any earlier listener.
                    nameField.setOnClickListener(editMode && !ownRecord ? new DetailNotEditableListener(this) : null);
                    break;
                case 1:
                    showField(typeField, R.id.td_typeLbl, true);
                    setEditable(typeField, editMode && ownRecord);
                    typeField.setOnClickListener(editMode && !ownRecord ? new ListNotEditableListener(this) : null);
                    break;
                case 2:
                    showField(indicationsField, R.id.td_indicationsLbl, true);
                    setEditable(indicationsField, editMode);
                    break;
                case 3:
                    showField(notesField, R.id.td_notesLbl, true);
                    setEditable(notesField, editMode);
                    break;
            }
        }
        // The source field is never focusable, in either mode.
        setEditable(sourceField, false);
        if (!editMode) {
            applyReadOnlyLayout();
        }
    }

    private void showField(EditText field, int labelId, boolean show) {
        field.setVisibility(show ? View.VISIBLE : View.GONE);
        rootView.findViewById(labelId).setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // Copy needs the field's id and text, which the context menu and long press supply.
            registerForContextMenu(field);
            field.setOnLongClickListener(this);
        }
    }

    private void setEditable(EditText field, boolean editable) {
        // Both flags are set, so a read-only field can take focus neither by touch nor by the
        // keyboard, and the soft keyboard does not open for it.
        field.setFocusableInTouchMode(editable);
        field.setFocusable(editable);
    }

    /**
     * Fills the fields from the system row; columns are 0 _id, 1 name, 2 source, 3 type,
     * 4 indications and 5 notes.
     */
    private void loadSystemData() {
        String query = TongueQueries.mainSelectPrefix() + "main.tongue._id=?";
        SQLiteCursor cursor = null;
        try {
            // The id is passed as a bound argument rather than placed in the SQL text.
            cursor = (SQLiteCursor) database.rawQuery(query, new String[]{Integer.toString(MainFragment2.selectedId)});
            // When no system row exists, the fields keep whatever text they held before.
            if (cursor.moveToFirst()) {
                setRecordFields(cursor);
            }
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(npe);
            showLoadError(R.string.null_exception_on_detailed, new ListFinishListener(this));
        } finally {
            // The cursor is closed on every path, including the exception paths.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Overlays the userDB row with the same _id; column 6 is its alternate image path.
     * hasAltImage becomes true only when that image loads.
     */
    private void loadUserData() {
        // Reset first, so a record with no user row or no readable image ends up with no picture
        // and no Remove Image item.
        hasAltImage = falseFlag;
        pictureView.setVisibility(View.GONE);
        String query = TongueQueries.userFullSelectPrefix() + "userDB.tongue._id=?";
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) database.rawQuery(query, new String[]{Integer.toString(MainFragment2.selectedId)});
            if (cursor.moveToFirst()) {
                setRecordFields(cursor);
                // A changed system record is marked with a leading star when that is turned on.
                if (MainFragment2.selectedId < 1000 && showStarredNames) {
                    titleLabel.setText("*" + titleLabel.getText());
                }
                String imgPath = cursor.getString(6);
                // An image is shown only when images are turned on globally and the stored path is
                // not empty. An empty path is how a removed image is stored.
                if (AppUtils.imagesEnabled && (imgPath != null) && (imgPath.length() > 0)) {
                    Bitmap bitmap = AppUtils.loadBitmapFromPath(imgPath);
                    if (bitmap != null) {
                        // The previous picture is released before the new drawable replaces it.
                        AppUtils.recycleImageView(pictureView);
                        BitmapDrawable drawable = AppUtils.scaleBitmapToScreen(getResources(), bitmap,
                                imgPath, MainFragment2.screenDensity2, getActivity().getWindow());
                        if (drawable.getBitmap() != bitmap) {
                            AppUtils.recycleBitmap(bitmap);
                        }
                        pictureView.setImageDrawable(drawable);
                        pictureView.setVisibility(View.VISIBLE);
                        // Kept in step with what is shown, so a later save writes back the same
                        // path.
                        altImagePath = imgPath;
                        hasAltImage = trueFlag;
                    }
                }
            }
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(npe);
            showLoadError(R.string.null_exception_on_userdetailed, new ListFinishOkListener(this));
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void setRecordFields(SQLiteCursor cursor) {
        nameField.setText(cursor.getString(1));
        sourceField.setText(cursor.getString(2));
        typeField.setText(cursor.getString(3));
        indicationsField.setText(cursor.getString(4));
        notesField.setText(cursor.getString(5));
        // The raw name, before toDisplayName formats it for the title.
        imageName = cursor.getString(1);
        // Example: "Red body - CAM".
        titleLabel.setText(String.format(Locale.getDefault(), "%s - %s",
                TextHelper.toDisplayName(cursor.getString(1)), cursor.getString(2)));
    }

    private void showLoadError(int messageId, DialogInterface.OnClickListener listener) {
        // Modal, with OK as the only exit, so the given listener decides what happens next.
        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle("Attention:");
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.setMessage(getString(messageId));
        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
        alert.show();
    }

    private void closeDatabase() {
        try {
            // The shared manager closes the connection it handed out to openDatabase.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException sqle) {
            DatabaseHelper.logSqlException(sqle);
        } catch (Exception e) {
            // Any other failure only drops this fragment's reference to the connection.
            database = null;
        }
    }

    private void openDatabase() {
        try {
            // Each open makes a new settings object bound to the connection just opened.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            repository = new AppSettings();
            repository.setDatabase(database);
        } catch (SQLException sqle) {
            MessageDialog.newInstance("Attention",
                    "Please restart TCM Clinic Aid. The database was not able to reopen.")
                    .show(getFragmentManager(), "dialog");
        }
    }

    /** Swipes on the title step through the records. */
    private void setupGestures() {
        gestureDetector = new GestureDetector(getActivity(), new SwipePageFlingListener(this));
        titleLabel.setOnTouchListener(new GestureTouchListener5(this));
    }

    /** The list's onResume takes the flag and drops the top navigation entry. */
    private void requestReload() {
        MainFragment2.pendingRefresh = true;
        SelectionStackHelper.popSelectionArguments(4096);
    }

    public void showSearchDialog() {
        // Set before the dialog opens, so its Search button can call search on this fragment.
        sPendingFragment = this;
        // commitAllowingStateLoss lets the dialog be added even after the activity's state was
        // saved, at the cost of losing it on restore.
        getFragmentManager().beginTransaction().add(SearchDialogFragment6.newInstance("Search",
                "Enter search phrase then click on Search."), "dialog").commitAllowingStateLoss();
    }

    /**
     * Searches every discipline for the phrase; an empty or invalid phrase is reported instead.
     * isSearching keeps a second search from starting while one runs.
     */
    public void search(String phrase) {
        // phrase must not be null: its length is read before anything else. An empty phrase is
        // reported and no search starts.
        if (phrase.length() == 0) {
            showLoadError(R.string.search_category, new ListNoOpListener(this));
            return;
        }
        if (MainFragment2.isSearching) {
            return;
        }
        sPendingFragment = this;
        MainFragment2.isSearching = trueFlag;
        // The sanitized text is stored and checked. An invalid result resets isSearching, so a new
        // search can start.
        MainFragment2.searchText = AppUtils.sanitizeSearchText(phrase);
        if (!AppUtils.isValidSearchText(MainFragment2.searchText)) {
            showLoadError(R.string.search_invalid_string, new NoOpDialogListenerThree(this));
            MainFragment2.isSearching = falseFlag;
        } else {
            // The background task receives the sanitized phrase, not the raw input.
            new SearchTask9(this, this).execute(new String[]{MainFragment2.searchText});
        }
    }
}
