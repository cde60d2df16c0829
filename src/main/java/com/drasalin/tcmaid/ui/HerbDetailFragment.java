/*
 * Shows one materia medica record, either read-only or in an edit mode that writes it to
 * userDB.materiamedica. onResume opens the database, reads options in loadSettings and calls
 * refreshView. refreshView binds the navigation buttons (loadHerbIds), resets the shown fields
 * (setupFieldVisibility), fills them from the main row (loadSupplementData) and lays any userDB
 * row over them (loadUserData). The record comes from static MainFragment2 state: lastWordIndex
 * holds its id, patientName holds the WHERE fragment for the main query (persisted under "sihb5"
 * in the "primarykeys" preferences), and viewMode holds the position in compareIds or
 * herbsForCategory. Favorites, a gallery replacement image, pinch-zoom, audio, hit highlighting
 * and jumps to category and formula lists all build on that state.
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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.HerbCategoryDao;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.draw.MotionEventWrapper;
import com.drasalin.tcmaid.search2.FormulasLinearFragment;
import com.drasalin.tcmaid.search2.HerbLinearFragment;
import com.drasalin.tcmaid.search3.FormulasListFragment;
import com.drasalin.tcmaid.search3.HerbListFragment;
import com.drasalin.tcmaid.misc.ClipboardHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.NamedCount;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SendEmail;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * The fragment is its own long-click and touch listener. onLongClick keeps a field's text for the
 * Copy context item, and onTouch pans and zooms the herb image through imageMatrix. onClick has an
 * empty body, so views that register the fragment as click listener get no action from it.
 */
public class HerbDetailFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener
{
    /**
     * Tag under which the message, delete and search dialogs are shown; confirmDelete looks up an
     * existing fragment by this tag.
     */
    private static final String DIALOG_FRAGMENT_TAG = "dialog";
    /**
     * States of the onTouch gesture machine. DOWN enters drag, a second finger far enough away
     * enters zoom, and any UP returns to none.
     */
    private static final int TOUCH_MODE_NONE = 0;
    private static final int TOUCH_MODE_DRAG = 1;
    private static final int TOUCH_MODE_ZOOM = 2;

    ImageButton flipButton;
    ImageButton rewindButton;
    ImageButton forwardButton;
    ImageButton arrowUpButton;
    ImageButton arrowDownButton;
    String herbName;
    String altImagePath;
    String pinyinName;
    View.OnTouchListener textTouchListener;
    ScrollView detailScroll;
    /**
     * Id of the view whose context menu was opened last. Paste looks the EditText up again by this
     * id, so the text lands in the field that was long-pressed.
     */
    private int contextViewId;
    private AudioManager audioManager;
    /**
     * Distinct category strings from the first column of the query built in loadHerbIds, sorted in
     * natural String order.
     */
    String[] herbIds;
    private SQLiteDatabase database;
    /**
     * Settings reader bound to the current database. openDatabase replaces it with a new instance
     * on each open, and loadSettings reopens the database when it is still null.
     */
    AppSettings herbRepository;
    /**
     * _id of the shown record. It is read from column 0 of the main row, or taken from
     * lastWordIndex for ids above 1000 in loadUserData; toggleFavorite adds or removes this value.
     */
    private int herbId;
    /**
     * Text colors for the name label. When useCategoryColors is on, one is picked by the value
     * MateriaMedicaQueries.getIntById returns for the record.
     */
    private int colorCat0;
    private int colorCat1;
    private int colorCat2;
    private int colorCat3;
    private int colorCat4;
    private boolean useCategoryColors;
    private boolean linearLayoutMode;
    /**
     * Number of positions setupFieldVisibility walks through resolveFieldType. Normally this is
     * the length of MateriaMedicaQueries.columnIndexes(); otherwise it is the favoriteIds count.
     */
    private int herbCount;
    /**
     * Integers parsed from the comma list returned by getHerbsSelection, in list order, handed to
     * resolveFieldType on each pass.
     */
    private int[] favoriteIds;
    GestureDetector gestureDetector;
    TextView nameView;
    ImageView herbImage;
    EditText categoryField;
    EditText englishField;
    EditText botanicalField;
    TextView englishLabel;
    TextView botanicalLabel;
    EditText meridiansField;
    EditText tasteField;
    EditText temperatureField;
    EditText functionsField;
    EditText indicationsField;
    EditText contraindicationsField;
    EditText dosageField;
    EditText cautionsField;
    EditText combinationsField;
    EditText generalFunctionsField;
    EditText toxicologyField;
    EditText pharmacologyField;
    EditText notesField;
    EditText herbHerbField;
    EditText herbDrugField;
    TextView foundInView;
    ImageButton homeButton;
    ImageButton altImageButton;
    /**
     * Aliases for true and false used throughout the class.
     */
    boolean YES = true;
    boolean NO = false;
    boolean editMode = false;
    /**
     * When set, navigate shifts rowOffset or colOffset by 2 instead of moving viewMode, so the
     * same list position is reloaded.
     */
    boolean stepByPage = false;
    boolean hasImageSupport = false;
    boolean hasAltImage = false;
    boolean readMode = true;
    /**
     * True while toggleRawImage shows the raw image; the next toggle calls refreshView to bring
     * the normal image back.
     */
    boolean showingRaw = false;
    /**
     * Chooses the list navigate walks: herbsForCategory when set, compareIds otherwise.
     */
    boolean inCategoryList = false;
    /**
     * One-shot guard. When set, the next openHerbList or openFormulas call only clears it and
     * returns.
     */
    boolean suppressNavigation = false;
    boolean favoritesEnabled = false;
    boolean hideNavigation = false;
    /**
     * Visibility given to the herb image once it is loaded. setupFieldVisibility resets it to GONE
     * and sets VISIBLE only when the image field is configured; it is also saved with the instance
     * state.
     */
    private int imageVisibility = View.GONE;
    /**
     * imageMatrix is what the ImageView shows, and savedMatrix is a snapshot taken when a gesture
     * starts. Each move recomputes imageMatrix from the snapshot, so changes don't compound event
     * by event.
     */
    Matrix imageMatrix = new Matrix();
    Matrix savedMatrix = new Matrix();
    int touchMode = TOUCH_MODE_NONE;
    /**
     * Text of the last long-pressed EditText, written by onLongClick and put on the clipboard by
     * the Copy context item.
     */
    private String copiedText = "";
    PointF dragStart = new PointF();
    PointF zoomMidpoint = new PointF();
    /**
     * Finger distance at the start of a zoom; the scale on each move is the new distance divided
     * by this.
     */
    float oldDistance = 1.0f;
    boolean loadedFromDb = false;
    private boolean nameStarred = false;
    /**
     * True while the ImageView shows the nopicture resource. The next image change then clears the
     * background resource instead of unbinding drawables.
     */
    private boolean hasBackgroundImage = false;
    private MediaPlayer mediaPlayer = null;
    /**
     * True only after prepare succeeded, which lets togglePlay resume with start instead of
     * preparing the file again.
     */
    private boolean audioPrepared = false;
    private String audioPath = null;
    private String pinyinAudioName = null;
    /**
     * Category of the shown record. It is set from column 17 of the main row and then replaced by
     * the userDB category in loadUserData; openHerbList lists the herbs of this id.
     */
    private int categoryId = 0;
    /**
     * Set on the first Home press so that a second press before the activity finishes does not run
     * notifyChanged twice.
     */
    private boolean finishing = false;
    /**
     * Read by onCreateOptionsMenu and onPrepareOptionsMenu. loadSettings sets it when the favorite
     * count differs from the column count, and onEvent copies fieldsPartial into it.
     */
    private boolean canEdit = false;
    /**
     * originalCategoryId is the category read from the userDB row; it stays -1 until one is read,
     * or becomes -1 when that category's name is empty. categoryCode is the id saveHerb finds for
     * the category text, and saveHerb passes both to moveHerbBetweenCategories.
     */
    int originalCategoryId = -1;
    int categoryCode = -1;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when this instance isn't already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only an event with count 0 is acted on. canEdit is copied from MainFragment2.fieldsPartial,
     * the options menu is rebuilt, and the record is reloaded, including the navigation buttons.
     * Other counts are ignored.
     */
    @Subscribe
    public void onEvent(NamedCount dataFromActivity) {
        if (dataFromActivity.getCount() == 0) {
            canEdit = MainFragment2.fieldsPartial;
            getActivity().invalidateOptionsMenu();
            refreshView(true);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        super.onCreateView(inflater, container, state);
        int orientation;

        // The view is inflated when there is no saved state or when this instance has no view
        // yet. Otherwise the rootView field is returned as it stands.
        if ((state == null) || (rootView == null)) {
            // Retrieve stored data from SharedPreferences object
            FragmentActivity activity = getActivity();
            // The saved WHERE fragment is restored before any load, so loadSupplementData queries
            // the record shown last. An empty string is the default when nothing was stored.
            MainFragment2.patientName = activity.getSharedPreferences("primarykeys", Context.MODE_PRIVATE).getString("sihb5", "");
            if (MainFragment2.isDataReady) {
                // Only portrait and reverse portrait results lock the activity; any other value
                // leaves the requested orientation as it is.
                orientation = AppUtils.resolveOrientation(getActivity(), 1);
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else {
                    if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                }
            }
            rootView = inflater.inflate(R.layout.herbs_detailed_edit, container, false);

            Log.d("TAG", "onViewCreated");
            detailScroll = rootView.findViewById(R.id.svDetail);
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        return rootView;
    }
    /**
     * Root of the inflated layout, reused across onCreateView calls. Every findViewById in the
     * class goes through it, so it must be set before onResume runs.
     */
    View rootView;

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        else {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            }
        }
    }

    /**
     * Requires a non-null mediaPlayer, which togglePlay checks for. The player is stopped and
     * reset to idle first, because MediaPlayer only accepts a new data source in that state.
     * prepare runs synchronously and audioPrepared turns true only after it returns. A failure
     * therefore leaves the flag false, and the next togglePlay tries to prepare again; errors are
     * printed and nothing plays.
     */
    private void playAudio(String name, String commonWord, int listOffset) {
        Log.i("Playing: ", name);
        String path = AppUtils.getAudioFilePath(getActivity(), name, commonWord, listOffset, audioPath, 1);

        mediaPlayer.stop();
        mediaPlayer.reset();
        audioPrepared = false;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            audioPrepared = true;
            mediaPlayer.start();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the player to idle so the next play prepares the file from scratch, then rebuilds
     * the options menu. Needs a non-null mediaPlayer.
     */
    final void stopAudio() {
        mediaPlayer.stop();
        mediaPlayer.reset();
        audioPrepared = false;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Copies display options from herbRepository into the fields read by setupFieldVisibility,
     * loadSupplementData and refreshView, so it must run before refreshView.
     */
    private void loadSettings()
    {
        int favoriteId, count;
        String[] parts;

        // herbRepository is only created by openDatabase, so a missing one means the database is
        // reopened before any setting is read.
        if (herbRepository == null) {
            closeDatabase();
            openDatabase();
        }
        linearLayoutMode = herbRepository.linearLayoutEnabled();
        hasImageSupport = herbRepository.hasImageSupport();
        hideNavigation = herbRepository.isNavigationHidden();
        useCategoryColors = herbRepository.useCategoryColors();
        colorCat0 = herbRepository.colorCat0();
        colorCat1 = herbRepository.colorCat1();
        colorCat2 = herbRepository.colorCat2();
        colorCat3 = herbRepository.colorCat3();
        colorCat4 = herbRepository.colorCat4();
        nameStarred = herbRepository.isNameStarred();
        herbCount = MateriaMedicaQueries.columnIndexes().length;
        // Turns the comma list into ints, for example "3,7,12" into {3, 7, 12}. An empty selection
        // gives a zero-length array. A part that is not a plain integer, such as " 7", makes
        // Integer.valueOf throw NumberFormatException.
        parts = new String[0];
        if (herbRepository.getHerbsSelection().length() > 0) {
            parts = herbRepository.getHerbsSelection().split(",");
        }
        favoriteIds = new int[parts.length];
        count = 0;
        for (String s : parts) {
            favoriteId = Integer.valueOf(s).intValue();
            (favoriteIds)[count++] = favoriteId;
        }
        // herbCount normally matches the length of MateriaMedicaQueries.columnIndexes() and drives the field loop in
        // setupFieldVisibility. With fieldsPartial set and selectionCount 0, it becomes the number
        // of favorite ids, and canEdit turns on when the two counts differ.
        if (MainFragment2.fieldsPartial && MainFragment2.selectionCount == 0) {
            herbCount = favoriteIds.length;
            if (herbCount != MateriaMedicaQueries.columnIndexes().length) {
                canEdit = true;
            }
        }
    }

    /**
     * Rebuilt on each invalidateOptionsMenu, and menu.clear keeps items added by menu.add from
     * piling up across rebuilds. Edit mode shows only the save menu. Otherwise the play menu and
     * the help menu are inflated, using the play menu without Edit when fieldsPartial and canEdit
     * are both set. The items are then adjusted by whether the record id is above 1000.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        Log.d("TAG", "menu==" + menu.size());
        menu.clear();
        if (editMode) {
            inflater.inflate(R.menu.save_menu, menu);
        }
        else {
            inflater.inflate((MainFragment2.fieldsPartial && canEdit) ? R.menu.edit_play_menu_sans_edit : R.menu.edit_play_menu, menu);
            inflater.inflate(R.menu.help_menu, menu);
            if (!MainFragment2.hasFieldDisplayFlag) {
                menu.findItem(R.id.menu_play).setEnabled(NO);
                menu.findItem(R.id.menu_play).setVisible(NO);
            }
            // Ids above 1000 get Delete (Menu.FIRST + 2), with play hidden, and with image support
            // an Add Image or Remove Image item. Lower ids keep play when hasFieldDisplayFlag is
            // set and offer Change Image or Remove Image. Menu.FIRST + 1 and Menu.FIRST + 3 both
            // lead to pickImage, which acts on hasAltImage, so only the title and id differ.
            if (MainFragment2.lastWordIndex > 1000) {
                if (hasImageSupport) {
                    menu.add(Menu.NONE, (hasAltImage) ? Menu.FIRST + 3 : Menu.FIRST + 1, Menu.NONE, (hasAltImage) ? "Remove Image" : "Add Image").setIcon(android.R.drawable.ic_menu_delete);
                }
                else {
                    menu.removeItem(0);
                }
                menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE, "Delete").setIcon(android.R.drawable.ic_menu_delete);
                if (MainFragment2.hasFieldDisplayFlag) {
                    menu.findItem(R.id.menu_play).setEnabled(NO);
                    menu.findItem(R.id.menu_play).setVisible(NO);
                }
            }
            else {
                if (MainFragment2.hasFieldDisplayFlag) {
                    menu.findItem(R.id.menu_play).setEnabled(YES);
                    menu.findItem(R.id.menu_play).setVisible(YES);
                }
                if (hasImageSupport) {
                    menu.add(Menu.NONE, (hasAltImage) ? Menu.FIRST + 3 : Menu.FIRST + 1, Menu.NONE, (hasAltImage) ? "Remove Image" : "Change Image").setIcon(android.R.drawable.ic_menu_camera);
                }
                else {
                    menu.removeItem(0);
                }
            }
        }
    }

    /**
     * Enables the first item titled "Edit" (case ignored) unless fieldsPartial and canEdit are
     * both set. The loop stops at that item, and a menu without it is left as built.
     */
    @Override public void onPrepareOptionsMenu(Menu menu)
    {
        int count = menu.size();
        String txt;

        for (int i = 0; i < count; ++i) {
            MenuItem item = menu.getItem(i);
            txt = item.getTitle().toString();
            if (txt.equalsIgnoreCase("Edit")) {
                item.setEnabled((!MainFragment2.fieldsPartial || !canEdit));
                break;
            }
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
        case android.R.id.home:
            // finishing is not cleared anywhere in the class, so hiding the keyboard,
            // notifyChanged and finish run once per instance even if Home is pressed again.
            if (!finishing) {
                finishing = YES;
                // Deactivate soft keyboard before leaving
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
                notifyChanged();
                getActivity().finish();
            }
            return (YES);
        case R.id.menu_play:
            togglePlay();
            return (YES);
        case R.id.menu_edit:
            toggleEdit();
            return (YES);
        case R.id.menu_save:
            toggleEdit();
            return (YES);
        case Menu.FIRST + 1: // Add Image
        case Menu.FIRST + 3: // Remove Image
            pickImage();
            return (YES);
        case Menu.FIRST + 2: // Delete
            confirmDelete();
            return (YES);
        case R.id.search:
            showSearch();
            return (YES);
        case R.id.jump_home:
            goHome();
            return (YES);
        case R.id.menu_help:
            // Request code 1350 is matched in onActivityResult, where result code 2 pops back to
            // home.
            startActivityForResult(new Intent(getActivity(), SendEmail.class), 1350);
            return (YES);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holding storage permission, there are three outcomes. A playing track is paused, a prepared
     * one resumes, and otherwise the file for pinyinAudioName is prepared and started from the
     * beginning. When hasFieldDisplayFlag is off, setupAudio leaves mediaPlayer null and nothing
     * plays. Without permission, only an alert is shown.
     */
    private void togglePlay() {
        if (MainFragment2.hasStoragePermission(getActivity())) {
            if (mediaPlayer == null) setupAudio();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    getActivity().invalidateOptionsMenu();
                }
                else {
                    if (audioPrepared) {
                        mediaPlayer.start();
                        getActivity().invalidateOptionsMenu();
                    }
                    else {
                        if ((pinyinAudioName != null) && (pinyinAudioName.length() > 0)) {
                            playAudio(pinyinAudioName, null, 0);
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                }
            }
        }
        else {
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(NO);
            alert.setCancelable(NO);
            alert.setMessage(getActivity().getString(R.string.permission_was_denied));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    ; // No-op
                }
            });
            alert.show();
        }
    }

    private void goHome() {
        // Pop the whole back stack
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Built fresh for each long-pressed field. Copy (id 2) is always added, and in edit mode a
     * paste item (id 3) comes from ClipboardHelper. The view id is kept in contextViewId for
     * Paste.
     */
    @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.clear();
        menu.setHeaderTitle("Field Data:");
        menu.add(Menu.NONE, 2, Menu.NONE, "Copy");
        contextViewId = v.getId();
        if (editMode) {
            // Enable for edit mode that is utilizing clipboard copy operation.
            ClipboardHelper clipboardHelper = new ClipboardHelper();
            clipboardHelper.addPasteMenuItem(menu, 3, "clipboard", getActivity());
        }
    }

    /* Handles item selections */
    @Override public boolean onContextItemSelected(MenuItem item)
    {
        // Items are told apart by title. Copy puts copiedText on the clipboard; onLongClick filled
        // it for the same press. Paste only acts in edit mode and replaces the whole text of the
        // field found by contextViewId.
        if (item.getTitle() == "Copy") {
            ClipboardHelper clipboardHelper = new ClipboardHelper();
            clipboardHelper.copyToClipboard(item, copiedText, "clipboard", getActivity());
            Toast.makeText(getActivity(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();
        }
        else {
            if (item.getTitle() == "Paste") {
                if (editMode) {
                    ClipboardHelper clipboardHelper = new ClipboardHelper();
                    String pastedText = clipboardHelper.getClipboardText(item, contextViewId, "clipboard", getActivity());
                    EditText view;
                    view = rootView.findViewById(contextViewId);
                    view.setText(pastedText);
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Runs before the context menu for the same press. Returning false lets the framework go on to
     * show that menu, by which time copiedText holds this field's text. Views that aren't EditText
     * leave copiedText unchanged.
     */
    @Override public boolean onLongClick(View v)
    {
        if (v instanceof EditText) {
            EditText txt = (EditText)v;
            copiedText = txt.getText().toString();
        }
        // return false, the event is not consumed
        return false;
    }

    /**
     * Teardown order is EventBus unregistration, release of the MediaPlayer, clearing patientName,
     * closing the database, then dropping image resources. The player goes through stop, reset and
     * release, then is set to null so nothing touches it again. Failures while unbinding drawables
     * are printed and do not stop onDestroy.
     */
    @Override public void onDestroy()
    {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        MainFragment2.patientName = null;
        closeDatabase();
        try {
            if (hasBackgroundImage) {
                herbImage.setBackgroundResource(0);
            }
            AppUtils.unbindDrawables(rootView.findViewById(R.id.hdeRV));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /*
     * Save state prior to removing activity from foreground
     */
    @Override
    public void onStop() {
        // The keyboard is hidden and the database closed first. The WHERE fragment is then stored
        // under "sihb5" unless skipPersist is set, in which case only that write is skipped. A
        // NullPointerException, such as notesField still being null, is logged and swallowed.
        super.onStop();

        try {
            // Deactivate soft keyboard before leaving
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
            closeDatabase();
            if (MainFragment2.skipPersist) return;
            SharedPreferences settings = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("sihb5", MainFragment2.patientName);
            editor.apply();
        }
        catch (NullPointerException e) {
            Log.e("onStop()", e.getLocalizedMessage());
        }
    }

    /**
     * Edit mode is dropped without saving; onResume later calls refreshView(true), which replaces
     * the field text with database values. The database is closed here and reopened in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentBaseClass.startSplashTimer();
        closeDatabase();
        MainFragment2.savedEditMode = editMode = NO;
    }

    /*** Callback to restore State ***/
    @Override public void onResume()
    {
        // The order matters. openDatabase must come before loadSettings, which needs
        // herbRepository, and loadSettings must come before refreshView, which reads herbCount,
        // favoriteIds and hasImageSupport. nameView is bound before refreshView because
        // loadSupplementData writes the title into it. A pendingRefresh left by notifyChanged
        // removes the head of navigationStack once.
        super.onResume();
        if (FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck",  "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();
        setHasOptionsMenu(YES);
        if (MainFragment2.pendingRefresh) {
            MainFragment2.pendingRefresh = NO;
            if (MainFragment2.navigationStack.size() > 0) {
                MainFragment2.navigationStack.removeFirst();
            }
        }
        getActivity().setTitle(MainFragment2.peekPath());
        openDatabase();
        loadSettings();
        MainFragment2.compareMode = NO;
        // Restore stored data from SharedPreferences object
        SharedPreferences settings = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        MainFragment2.patientName = settings.getString("sihb5", "");
        // 32 is the request code used by processTopSelectionArguments here,
        // updateTopSelectionArguments in navigate and popSelectionArguments in notifyChanged.
        MainFragment2.lastRequestCode = 32;
        SelectionStackHelper.processTopSelectionArguments(MainFragment2.lastRequestCode);
        nameView = rootView.findViewById(R.id.tce_label);
        if (useCategoryColors) {
            nameView.setBackgroundColor(Color.DKGRAY);
        }
        // Get a reference for the scroll container reference
        detailScroll = rootView.findViewById(R.id.svDetail);
        // Disallow opening of soft keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        refreshView(true);
        setupListeners();
        setupAudio();
        detailScroll.smoothScrollTo(0, 0);
    }

    /**
     * Writes the current field text under fixed keys; the category text goes under both
     * SIDetailHerbsMmCategory and SIDetailHerbsMmCategoryName. Any exception, for example from a
     * field that is still null before the first refresh, is logged so saving the state does not
     * fail.
     */
    @Override public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState (state);
        try {
            state.putBoolean("SIDetailInEditModeHerbs", editMode);
            state.putString("SIDetailHerbsPinyin", pinyinName);
            state.putString("SIDetailHerbsName", nameView.getText().toString());
            state.putString("SIDetailHerbsMmCategory", categoryField.getText().toString());
            state.putString("SIDetailHerbsEnglish", englishField.getText().toString());
            state.putString("SIDetailHerbsBotanical", botanicalField.getText().toString());
            state.putString("SIDetailHerbsMeridians", meridiansField.getText().toString());
            state.putString("SIDetailHerbsTaste", tasteField.getText().toString());
            state.putString("SIDetailHerbsFunctions", functionsField.getText().toString());
            state.putString("SIDetailHerbsIndications", indicationsField.getText().toString());
            state.putString("SIDetailHerbsContraIndications", contraindicationsField.getText().toString());
            state.putString("SIDetailHerbsDosage", dosageField.getText().toString());
            state.putString("SIDetailHerbsRemarks", notesField.getText().toString());
            state.putString("SIDetailHerbsCombinations", combinationsField.getText().toString());
            state.putString("SIDetailHerbsTemp", temperatureField.getText().toString());
            state.putString("SIDetailHerbsGeneralFunctions", generalFunctionsField.getText().toString());
            state.putString("SIDetailHerbsCautions", cautionsField.getText().toString());
            state.putString("SIDetailHerbsMmCategoryName", categoryField.getText().toString());
            state.putString("SIDetailHerbsHerbDrug", herbDrugField.getText().toString());
            state.putString("SIDetailHerbsHerbHerb", herbHerbField.getText().toString());
            state.putString("SIDetailHerbsPharmacology", pharmacologyField.getText().toString());
            state.putString("SIDetailHerbsToxicology", toxicologyField.getText().toString());
            state.putInt("SIDetailHerbsImageState", imageVisibility);
            state.putInt("sihb0", MainFragment2.viewMode);
            state.putIntegerArrayList("sihb1", MainFragment2.compareIds);
        }
        catch (Exception e) {
            Log.e("HD:onSaveInstanceState", e.getLocalizedMessage());
        }
    }

    /**
     * Called when the fragment's activity has been created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /*** Callback for result from Activities ***/
    @Override public void onActivityResult(int requestCode, int resultCode, Intent argIntent)
    {
        // Result code 2 from request 1350 (the support form's Home) goes home. Any RESULT_OK
        // then goes through the image branch below, which needs argIntent to carry a URI.
        super.onActivityResult(requestCode, resultCode, argIntent);
        if (requestCode == 1350) { // Help
            if (resultCode == 2) { // Jump Home
                goHome();
            }
        }
        switch (resultCode) {
            case Activity.RESULT_OK:
                // onPause closed the database while the picker was in front, so it is reopened
                // before saveHerb writes the new image path.
                openDatabase();
                Uri selectedImage = argIntent.getData();
                Log.i("onActivityResult", selectedImage.toString());
                try {
                    // Anything that isn't an image gets a warning dialog and leaves the current
                    // image in place.
                    if (AppUtils.isImageUri(getContext(), selectedImage)) {
                        // The old drawable is unbound and the view reference dropped before the
                        // new image is decoded, so the old bitmap's memory is freed first. The
                        // view is then fetched again from rootView.
                        AppUtils.unbindDrawables(herbImage);
                        herbImage.setImageBitmap(null);
                        herbImage = null;
                        System.gc();
                        herbImage = rootView.findViewById(R.id.h_image);
                        Bitmap image;
                        try (InputStream in = getActivity().getContentResolver().openInputStream(selectedImage)) {
                            image = AppUtils.decodeStream(in);
                        }
                        if (image == null) {
                            Log.e("HerbsDetail", "Bitmap is null");
                        }
                        else {
                            BitmapDrawable pm = AppUtils.createScaledDrawable(getResources(), image, selectedImage.toString(), MainFragment2.screenDensity2, getActivity().getWindow());
                            // createScaledDrawable may return the decoded bitmap itself. The
                            // original is recycled only when a new bitmap was made, because
                            // recycling the one the drawable uses would leave it nothing to draw.
                            if (pm.getBitmap() == image) {
                                ; // No-op, same image from scaling
                            }
                            else {
                                AppUtils.recycleBitmap(image);
                            }
                            herbImage.setImageDrawable(pm);
                            herbImage.setVisibility(imageVisibility);
                            hasAltImage = YES;
                            altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                            altImageButton.setVisibility(View.VISIBLE);
                            // The flip button is only shown for ids up to 1000.
                            if (MainFragment2.lastWordIndex > 1000) {
                                flipButton.setVisibility(View.INVISIBLE);
                            }
                            else {
                                flipButton.setVisibility(View.VISIBLE);
                            }
                            // The path is built from external storage, image_path and the
                            // sanitized herb name with "_alt.png" appended. saveHerb stores it
                            // once the file is written, so a failed write leaves the row as it
                            // was.
                            altImagePath = String.format(Locale.getDefault(), "%s%s/%s_alt.png", Environment.getExternalStorageDirectory(), getString(R.string.image_path), AppUtils.sanitizeFileName(herbName));
                            // Save alternate image
                            try (FileOutputStream fos = new FileOutputStream(altImagePath)) {
                                // PNG is lossless, so the quality value 90 has no effect on the
                                // written file.
                                pm.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fos);
                                fos.flush();
                                saveHerb(altImagePath);
                            }
                            catch (Exception e) {
                                Log.e("HD:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage());
                            }
                        }
                    }
                    else {
                        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                        alert.setTitle("Warning:");
                        alert.setCanceledOnTouchOutside(NO);
                        alert.setCancelable(NO);
                        alert.setMessage(getString(R.string.wrong_mime_type_not_image));
                        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which) {
                                    ; // No-op
                                }
                            });
                        alert.show();
                    }
                }
                catch (IOException e) {
                    Log.e("HD:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
                }
                break;
            default:
                break;
        }
    }

    /*** Private Methods ***/

    /*
     * Manage field edit mode
     */
    protected void toggleEdit()
    {
        // Two input types are built. Example: with auto-capitalize on and auto-correct off, flag
        // is TEXT|CAP_SENTENCES and filter is TEXT|MULTI_LINE|CAP_SENTENCES. No extra bits are
        // added, because the NO_SUGGESTIONS branch needs auto-capitalize off. With both settings
        // off, NO_SUGGESTIONS and VISIBLE_PASSWORD are added to both types.
        int filter, flag;

        if (editMode == NO) {
            // enable edit
            flag = InputType.TYPE_CLASS_TEXT;
            // filter adds MULTI_LINE and goes to every field except english, botanical, meridians
            // and dosage, which get the single-line flag.
            filter = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            if (herbRepository.isAutoCapitalizeEnabled()) {
                flag = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                filter = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            }
            if (herbRepository.isAutoCorrectEnabled()) {
                flag |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                filter |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            }
            else {
                if (!herbRepository.isAutoCapitalizeEnabled()) {
                    flag |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                    filter |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
            }
            // editMode is set before refreshView(false), so setupFieldVisibility makes the fields
            // focusable and skips setEditableFields. The edit styling below is then applied to the
            // field references that this refresh has just bound.
            MainFragment2.savedEditMode = editMode = YES;
            readMode = NO;
            homeButton.setVisibility(View.INVISIBLE);
            flipButton.setVisibility(View.INVISIBLE);
            altImageButton.setVisibility(View.INVISIBLE);
            rewindButton.setVisibility(View.INVISIBLE);
            arrowUpButton.setVisibility(View.INVISIBLE);
            arrowDownButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
            refreshView(false);
            // Text Edit field
            TextHelper.configureFilterField(englishField, flag, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(botanicalField, flag, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(meridiansField, flag, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(tasteField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(temperatureField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(functionsField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(indicationsField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(contraindicationsField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(dosageField, flag, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(cautionsField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(combinationsField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(generalFunctionsField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(toxicologyField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(pharmacologyField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(notesField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(herbHerbField, filter, R.layout.corners_detailed_add_edit);
            TextHelper.configureFilterField(herbDrugField, filter, R.layout.corners_detailed_add_edit);
            // The last field shows a Done key instead of moving focus on.
            herbDrugField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            getActivity().invalidateOptionsMenu();
        }
        else {
            // disable edit
            if (saveHerb(altImagePath)) {
                // Deactivate soft keyboard
                InputMethodManager manager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
                // Reached only after saveHerb succeeded. A validation message or a failed write
                // skips all of this, and the fragment stays in edit mode.
                MainFragment2.savedEditMode = editMode = NO;
                readMode = YES;
                homeButton.setVisibility(View.VISIBLE);
                if (hasImageSupport) {
                    altImageButton.setVisibility(View.VISIBLE);
                    if (MainFragment2.lastWordIndex > 1000) {
                        flipButton.setVisibility(View.INVISIBLE);
                    }
                    else {
                        flipButton.setVisibility(View.VISIBLE);
                    }
                }
                try {
                    // This repeats the button enabling from loadHerbIds. After it, the navigation
                    // buttons are made VISIBLE again, first and last only when navigation is not
                    // hidden, so a disabled button shows but cannot be clicked.
                    boolean listType = (MainFragment2.compareIds.size() == 0) ? YES : NO;
                    if (MainFragment2.viewMode == 0) { // First
                        if (!hideNavigation) {
                            setButtonEnabled(rewindButton, NO);
                        }
                        setButtonEnabled(arrowUpButton, NO);
                        setButtonEnabled(arrowDownButton, (listType) ? NO : YES);
                        if (!hideNavigation) {
                            setButtonEnabled(forwardButton, (listType) ? NO : YES);
                        }
                    }
                    else if (MainFragment2.viewMode == (MainFragment2.compareIds.size() - 1)) { // Last
                        if (!hideNavigation) {
                            setButtonEnabled(rewindButton, (listType) ? NO : YES);
                        }
                        setButtonEnabled(arrowUpButton, (listType) ? NO : YES);
                        setButtonEnabled(arrowDownButton, NO);
                        if (!hideNavigation) {
                            setButtonEnabled(forwardButton, NO);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (!hideNavigation) {
                    rewindButton.setVisibility(View.VISIBLE);
                }
                arrowUpButton.setVisibility(View.VISIBLE);
                arrowDownButton.setVisibility(View.VISIBLE);
                if (!hideNavigation) {
                    forwardButton.setVisibility(View.VISIBLE);
                }
                // Read-mode styling is restored, then the record is reloaded from the database so
                // the fields show what was stored. The scroll is posted so it runs after the
                // layout pass caused by the reload.
                setEditableFields();
                refreshView(NO);
                detailScroll.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        detailScroll.scrollTo(0, 0);
                    }
                });
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Read-mode styling. Both types carry NO_SUGGESTIONS, the same four fields stay single-line as
     * in toggleEdit, and every field gets the corners_detailed background. setupFieldVisibility
     * calls it when not editing, and toggleEdit calls it after a save.
     */
    private void setEditableFields() {
        int flag = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        int filter = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        TextHelper.configureFilterField(englishField, flag, R.layout.corners_detailed);
        TextHelper.configureFilterField(botanicalField, flag, R.layout.corners_detailed);
        TextHelper.configureFilterField(meridiansField, flag, R.layout.corners_detailed);
        TextHelper.configureFilterField(tasteField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(temperatureField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(functionsField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(indicationsField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(contraindicationsField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(dosageField, flag, R.layout.corners_detailed);
        TextHelper.configureFilterField(cautionsField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(combinationsField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(generalFunctionsField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(toxicologyField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(pharmacologyField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(notesField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(herbHerbField, filter, R.layout.corners_detailed);
        TextHelper.configureFilterField(herbDrugField, filter, R.layout.corners_detailed);
    }

    /*
     * Save changed data for current herb to database (userDB)
     */
    private boolean saveHerb(String imagePath) {
        boolean result = YES;
        ContentValues values = new ContentValues();
        boolean exists = NO;
        int newId;

        // Picks the id the save is written under. When lastWordIndex equals AppUtils.NEW_RECORD_ID,
        // the id becomes that marker plus 1000, exists stays NO, and the row is inserted without
        // an explicit _id. Any other lastWordIndex is looked up first, and only a missing row gets
        // "_id" added to the values.
        if (MainFragment2.lastWordIndex == AppUtils.NEW_RECORD_ID.intValue()) {
            newId = MainFragment2.lastWordIndex + 1000;
        }
        else {
            newId = MainFragment2.lastWordIndex;
            exists = DatabaseHelper.existsById(MateriaMedicaQueries.countUserSqlSpaced(), newId, database);
            if (!exists) {
                values.put("_id", Integer.toString(newId));
            }
        }
        // preparation and subcategory are written as empty strings on every save.
        values.put("preparation", "");
        values.put("pinyin", pinyinName);
        // MateriaMedicaQueries.findIdByPinyin turns the category text into an id. That id is
        // stored in mmcategory and also kept in categoryCode for the category move after the
        // write.
        categoryCode = MateriaMedicaQueries.findIdByPinyin(categoryField.getText().toString(), database);
        values.put("mmcategory", Integer.toString(categoryCode));
        values.put("english", englishField.getText().toString());
        values.put("botanical", botanicalField.getText().toString());
        values.put("meridians", meridiansField.getText().toString());
        values.put("taste", tasteField.getText().toString());
        values.put("functions", functionsField.getText().toString());
        values.put("indications", indicationsField.getText().toString());
        values.put("contraindication", contraindicationsField.getText().toString());
        values.put("dosage", dosageField.getText().toString());
        values.put("remarks", notesField.getText().toString());
        values.put("combinations", combinationsField.getText().toString());
        values.put("temp", temperatureField.getText().toString());
        values.put("subcategory", "");
        values.put("general_functions", generalFunctionsField.getText().toString());
        values.put("cautions", cautionsField.getText().toString());
        values.put("mmcategory_item_name", categoryField.getText().toString());
        values.put("herb_drug", herbDrugField.getText().toString());
        values.put("herb_herb", herbHerbField.getText().toString());
        values.put("pharmacology", pharmacologyField.getText().toString());
        values.put("toxicology", toxicologyField.getText().toString());
        // alt_image has three cases. An image with a path writes the path. No image and a null
        // path, as pickImage sends when removing, writes an empty string. The mixed cases leave
        // the column out, so an update keeps the stored value; for example, hasAltImage true with
        // a null path changes nothing in that column.
        if (hasAltImage && (imagePath != null)) {
            values.put("alt_image", imagePath);
        }
        else {
            if (!hasAltImage && (imagePath == null)) {
                values.put("alt_image", "");
            }
        }
        // Validate required fields before saving
        String message = MateriaMedicaQueries.missingFieldsMessage(herbRepository.isValidationEnabled(), values);
        // missingFieldsMessage returns an empty string when nothing is missing. Any text blocks
        // the write, shows the dialog and makes the method return NO, which keeps toggleEdit in
        // edit mode. A failed insert or update is logged and also makes the method return NO.
        if (message.length() > 0) {
            MessageDialog dialog = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving.", message));
            dialog.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
            result = NO;
        }
        else {
            try {
                if (!exists) {
                    // The table is addressed by its schema name, so the userDB database must be
                    // attached to the connection DatabaseManager opened, as SQLite requires for a
                    // schema prefix.
                    database.insertOrThrow("userDB.materiamedica", null, values);
                }
                else {
                    database.update("userDB.materiamedica", values, "_id=" + Integer.toString(newId), null);
                }
            }
            catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
                result = NO;
            }
            // The category move runs after the write, using originalCategoryId from loadUserData
            // and the new categoryCode.
            HerbCategoryDao.moveHerbBetweenCategories(newId, originalCategoryId, categoryCode, database);
        }
        return (result);
    }

    /*
     * Add or remove herb from user defined favorite group
     */
    final void toggleFavorite()
    {
        // Shows a message and changes nothing when no favorite list is in use. Otherwise the
        // stored list is rewritten. Removal rebuilds it without herbId: "4,9,12" with herbId 9
        // becomes "4,12", and a list holding only 9 becomes "". Adding appends: "4,12" becomes
        // "4,12,9", and an empty list becomes "9". The star icon is switched to match before
        // setFavoriteList stores the result.
        String listName;
        String favoriteList = null;
        String[] parts;
        String newList = "";

        if (favoritesEnabled) {
            listName = FavoritesDb.getInUseName(database, 3);
            if ((listName == null) || (listName.length() == 0)) {
                MessageDialog dialog = MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "No favorite list has been set for %s.", "Herbs"));
                dialog.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
            }
            else {
                favoriteList = herbRepository.getHerbFavorites();
                if (AppSettings.containsId(favoriteList, herbId)) { // Remove from favorites
                    parts = favoriteList.split(",");
                    boolean leading = NO;
                    for (int i = 0; i < parts.length; ++i) {
                        int favoriteId = Integer.parseInt(parts[i]);
                        if (favoriteId != herbId) {
                            // leading marks that the first kept id has been written, so later ids
                            // get a comma in front and the list never starts with one.
                            if (leading == NO) {
                                newList = String.format(Locale.US, "%d", favoriteId);
                                leading = YES;
                            }
                            else {
                                newList += String.format(Locale.US, ",%d", favoriteId);
                            }
                        }
                    }
                    homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
                }
                else { // Add to favorites
                    if ((favoriteList == null) || (favoriteList.length() == 0)) {
                        newList = String.format(Locale.US, "%d", herbId);
                    }
                    else {
                        newList = String.format(Locale.US, "%s,%d", favoriteList, herbId);
                    }
                    homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
                }
                herbRepository.setFavoriteList(newList, database);
            }
        }
        else {
            goHome();
        }
    }

    /*
     * Toggle between processed and raw herb images
     */
    final void toggleRawImage()
    {
        // Does nothing without image support. Switching to raw loads "<herbName> raw", turned into
        // a file name, from the raw herbs path. A missing file shows nopicture capped by
        // computeMaxSize and sets hasBackgroundImage. Switching back calls refreshView(NO), which
        // reloads the normal image and any alternate one.
        String name;
        Point size;
        BitmapDrawable pm;
        Bitmap image;

        if (hasImageSupport) {
            showingRaw = !showingRaw;
            if (showingRaw == YES) {
                name = String.format(Locale.getDefault(), "%s raw", herbName);
                // The previous image is released the way it was set: a nopicture background is
                // cleared, and any other drawable is unbound. Only then is the view reference
                // fetched again.
                if (hasBackgroundImage) {
                    herbImage.setBackgroundResource(0);
                    hasBackgroundImage = NO;
                } else {
                    AppUtils.unbindDrawables(herbImage);
                }
                herbImage.setImageBitmap(null);
                herbImage = null;
                System.gc();
                herbImage = rootView.findViewById(R.id.h_image);
                image = AppUtils.loadImage(getActivity(), AppUtils.toImageFileName(name), getString(R.string.rawherbs_image_path_name));
                if (image == null) {
                    herbImage.setImageResource(R.drawable.nopicture);
                    herbImage.setAdjustViewBounds(YES);
                    size = AppUtils.computeMaxSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                    herbImage.setMaxWidth(size.x);
                    herbImage.setMaxHeight(size.y);
                    hasBackgroundImage = YES;
                }
                else {
                    pm = AppUtils.createScaledDrawable(getResources(), image, name, MainFragment2.screenDensity2, getActivity().getWindow());
                    if (pm.getBitmap() == image) {
                        ; // No-op, same image from scaling
                    } else {
                        AppUtils.recycleBitmap(image);
                    }
                    herbImage.setImageDrawable(pm);
                }
            }
            else {
                refreshView(NO);
            }
        }
    }

    /*
     * Allow the use of alternate herb image or choose default
     */
    final void pickImage()
    {
        // Without an alternate image, this opens the gallery picker with request code 0, and
        // onActivityResult handles its RESULT_OK. With one, the flag and path are cleared,
        // saveHerb(null) writes an empty alt_image, and refreshView loads the regular image. The
        // menu is rebuilt in both cases, so the item flips between adding and removing.
        if (hasAltImage == NO) {
            if (MainFragment2.hasStoragePermission(getActivity())) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, 0);
            }
            else {
                AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                alert.setTitle("Attention:");
                alert.setCanceledOnTouchOutside(NO);
                alert.setCancelable(NO);
                alert.setMessage(getActivity().getString(R.string.permission_was_denied));
                alert.setButton
                (
                    DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                            int which) {
                            ; // No-op
                        }
                    }
                );
                alert.show();
            }
        }
        else {
            hasAltImage = NO;
            altImagePath = null;
            herbName = null;
            saveHerb(null);
            refreshView(NO);
        }
        getActivity().invalidateOptionsMenu();
    }

    /*
     * Navigate to first herb in view
     */
    final void goFirst()
    {
        // Direction codes 0 to 3 select the first, previous, next and last cases in navigate.
        navigate(0);
    }

    /*
     * Navigate to previous herb
     */
    final void goPrevious()
    {
        navigate(1);
    }

    /*
     * Navigate to next herb
     */
    final void goNext()
    {
        navigate(2);
    }

    /*
     * Navigate to last herb
     */
    final void goLast()
    {
        navigate(3);
    }

    /*
     * Prevent inadvertent deletion
     */
    private void confirmDelete()
    {
        // Prepares a transaction that removes any dialog already shown under DIALOG_FRAGMENT_TAG
        // and points dialogTarget at this instance. The confirmation naming the current title is
        // then shown through a new transaction.
        androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog
        dialogTarget = this;
        AlertMessageFragment dialog = AlertMessageFragment.newInstance("Warning", "Are you sure you want to delete \"" + nameView.getText() + "\"?");
        dialog.show(getFragmentManager().beginTransaction(), DIALOG_FRAGMENT_TAG);
    }

    /*
     * Remove user modified herb from database (userDB)
     */
    public void deleteHerb()
    {
        // Removes only the userDB row for lastWordIndex, with the id written into the SQL as an
        // int. On success, the list above is flagged for refresh, patientName is cleared, the
        // fragment in base_layout is removed and the back stack popped. A SQLException is only
        // logged, and the view stays.
        String deleteStatement = "DELETE FROM userDB.materiamedica WHERE _id=" + Integer.toString(MainFragment2.lastWordIndex);

        try {
            database.execSQL(deleteStatement);
            notifyChanged();
            MainFragment2.patientName = null;
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        }
        catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
    }

    /*
     * Configure activity view data fields and load the data
     */
    private void refreshView(boolean load)
    {
        // The order sets precedence: the main row is written into the fields first, and
        // loadUserData then overwrites them with the userDB row, so stored edits win. loadHerbIds
        // binds the navigation and image buttons and only runs when load is true, so a call with
        // false needs an earlier call with true. setupFieldVisibility must run before the loads
        // because it binds the field references they write to.
        String savedSearchText;

        if (load) {
            loadHerbIds();
        }
        setupFieldVisibility();
        loadSupplementData();
        loadUserData();
        // The image buttons follow the state just loaded. With an alternate image the remove
        // button shows, and the flip button appears only in read mode for ids up to 1000. Without
        // one the alternate button hides, and without image support both buttons hide.
        if (hasImageSupport) {
            if (hasAltImage) {
                altImageButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                altImageButton.setVisibility(View.VISIBLE);
                if (MainFragment2.lastWordIndex > 1000) {
                    flipButton.setVisibility(View.INVISIBLE);
                } else {
                    if (editMode) {
                        flipButton.setVisibility(View.INVISIBLE);
                    }
                    else {
                        flipButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                altImageButton.setVisibility(View.INVISIBLE);
                if (editMode) {
                    flipButton.setVisibility(View.INVISIBLE);
                } else {
                    flipButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            altImageButton.setVisibility(View.INVISIBLE);
            flipButton.setVisibility(View.INVISIBLE);
        }

        // Highlighting only happens when the selection count is 1. The field id list comes from
        // currentHerbName when filterPoints is set, and from every index of mainSearchColumns for
        // filterFormula. For a deduplicated join with a last offset and position set it is
        // lastOffset; otherwise it is the default search ids. searchText is saved and put back, so
        // the call leaves it as it was.
        savedSearchText = MainFragment2.searchText;
        if (MainFragment2.selectionCount == 1) {
            if (MainFragment2.filterPoints) {
                applyFormatting(MainFragment2.currentHerbName, MainFragment2.searchText);
            } else {
                if (MainFragment2.filterFormula) {
                    String formulaIds = "";
                    boolean leading = NO;
                    // Builds one index per element of MateriaMedicaQueries.mainSearchColumns(), comma-separated. For example, a
                    // length of 3 gives "0,1,2".
                    for (int id = 0; id < MateriaMedicaQueries.mainSearchColumns().length; ++id) {
                        if (leading == NO) {
                            formulaIds = String.format(Locale.getDefault(), "%d", id);
                            leading = YES;
                        } else {
                            formulaIds = String.format(Locale.getDefault(), "%s,%d", formulaIds, id);
                        }
                    }
                    applyFormatting(formulaIds, MainFragment2.searchText);
                } else {
                    if (MainFragment2.dedupeJoin && (MainFragment2.filterPoints == NO) && (MainFragment2.lastOffset != -1) && (MainFragment2.lastPosition != -1)) {
                        MainFragment2.currentHerbName = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset);
                        applyFormatting(MainFragment2.currentHerbName, MainFragment2.searchText);
                    }
                    else {
                        applyFormatting(herbRepository.getDefaultSearchIds(), MainFragment2.searchText);
                    }
                }
            }
        }
        MainFragment2.searchText = savedSearchText;
        getActivity().invalidateOptionsMenu();
    }

    /*
     * Highlight search hit grep text
     */
    private void applyFormatting(String listOfIds, String herbHits)
    {
        // Nothing happens for a null or empty list. Each comma-separated entry is trimmed and
        // parsed as a field index that also indexes booleanFlags, so every entry must be an int
        // within that array. For a deduplicated join outside point filtering, the list is replaced
        // by lastOffset alone. Example: "2, 7" highlights the English and functions fields. 0
        // highlights the name label, plus the English text when the name mode or the hitCount
        // override is other than 0 or 1.
        if ((listOfIds == null) || (listOfIds.length() == 0)) return;
        String[] fieldIds = listOfIds.split(",");
        if (MainFragment2.dedupeJoin && (MainFragment2.filterPoints == NO)) {
            listOfIds = String.format(Locale.getDefault(), "%d", MainFragment2.lastOffset);
            fieldIds = listOfIds.split(",");
        }
        for (int i = 0; i < fieldIds.length; ++i) {
            int fieldId = Integer.parseInt(fieldIds[i].trim());
            boolean flagX = MateriaMedicaQueries.booleanFlags()[fieldId];
            switch (fieldId) {
            case 0: // Herb Name
                int mode = herbRepository.getNameMode();
                if (MainFragment2.hitCount != -1) {
                    mode = MainFragment2.hitCount;
                }
                switch (mode) {
                case 0: // Pinyin Name
                case 1: // Pinyin Name
                    break;
                case 2: // English Name
                    AppUtils.highlightText(flagX, fieldId, englishField.getText());
                    break;
                default: // Another thing we should never see
                    AppUtils.highlightText(flagX, fieldId, englishField.getText());
                    break;
                }
                AppUtils.highlightLabel(flagX, fieldId, nameView);
                break;
            case 1: // Category
                AppUtils.highlightText(flagX, fieldId, categoryField.getText());
                break;
            case 2: // English
                AppUtils.highlightText(flagX, fieldId, englishField.getText());
                break;
            case 3: // Botanical
                AppUtils.highlightText(flagX, fieldId, botanicalField.getText());
                break;
            case 4: // Meridian
                AppUtils.highlightText(flagX, fieldId, meridiansField.getText());
                break;
            case 5: // Taste
                AppUtils.highlightText(flagX, fieldId, tasteField.getText());
                break;
            case 6: // Temperature
                AppUtils.highlightText(flagX, fieldId, temperatureField.getText());
                break;
            case 7: // Functions
                AppUtils.highlightText(flagX, fieldId, functionsField.getText());
                break;
            case 8: // Indications
                AppUtils.highlightText(flagX, fieldId, indicationsField.getText());
                break;
            case 9: // ContraIndications
                AppUtils.highlightText(flagX, fieldId, contraindicationsField.getText());
                break;
            case 10: // Dosage
                AppUtils.highlightText(flagX, fieldId, dosageField.getText());
                break;
            case 11: // Cautions
                AppUtils.highlightText(flagX, fieldId, cautionsField.getText());
                break;
            case 12: // Combinations
                AppUtils.highlightText(flagX, fieldId, combinationsField.getText());
                break;
            case 13: // General Functions
                AppUtils.highlightText(flagX, fieldId, generalFunctionsField.getText());
                break;
            case 14: // Toxicology
                AppUtils.highlightText(flagX, fieldId, toxicologyField.getText());
                break;
            case 15: // Pharmacology
                AppUtils.highlightText(flagX, fieldId, pharmacologyField.getText());
                break;
            case 16: // Remarks
                AppUtils.highlightText(flagX, fieldId, notesField.getText());
                break;
            default:
                break;
            }
        }
    }

    /*
     * Retrieve the herb category names and set up the navigation buttons
     */
    private void loadHerbIds()
    {
        // Collects the category list, then binds and wires every navigation and image button.
        // refreshView runs it only when load is true, so plain refreshes keep the existing buttons
        // and listeners. The state board flag wins when both requirement flags are set.
        SQLiteCursor cursor = null;
        String query = "";

        try {
            String where = "";
            if (herbRepository.isStateBoardReq()) {
                // filter category by state board flag
                where = " WHERE main.materiamedica.req_state_board=1 ";
            }
            else if (herbRepository.isNccaomReq()) {
                // filter category by NCCAOM flag
                where = " WHERE main.materiamedica.nccaom_req=1 ";
            }

            MainFragment2.currentQuery = MateriaMedicaQueries.distinctCategoriesSql(where);
            query = MainFragment2.currentQuery;
            cursor = (SQLiteCursor) database.rawQuery(MainFragment2.currentQuery, null);

            herbIds = new String[cursor.getCount()];
            if (cursor.moveToFirst()) {
                int idx = 0;
                do {
                    herbIds[idx++] = cursor.getString(0);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // A HashSet drops repeated values and Arrays.sort orders the rest; for example, {"b",
            // "a", "b"} becomes {"a", "b"}.
            HashSet<String> hs = new HashSet<>(Arrays.asList(herbIds));
            herbIds = hs.toArray(new String[0]);
            Arrays.sort(herbIds);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException e) {
            // A NullPointerException is sent to Crashlytics together with the query text kept in
            // query.
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(e);
        } finally {
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }
        favoritesEnabled = herbRepository.hasFavorites();
        homeButton = rootView.findViewById(R.id.homebutton);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.homebutton) {
                    toggleFavorite();
                }
            }
        });
        flipButton = rootView.findViewById(R.id.flip);
        flipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.flip) {
                    toggleRawImage();
                }
            }
        });
        // Without image support, the flip and alternate image buttons are hidden as soon as they
        // are bound.
        if (!hasImageSupport) {
            flipButton.setVisibility(View.INVISIBLE);
        }
        altImageButton = rootView.findViewById(R.id.alt_image);
        altImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.alt_image) {
                    pickImage();
                }
            }
        });
        if (!hasImageSupport) {
            altImageButton.setVisibility(View.INVISIBLE);
        }
        rewindButton = rootView.findViewById(R.id.rewindtostart);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.rewindtostart) {
                    goFirst();
                }
            }
        });
        arrowUpButton = rootView.findViewById(R.id.arrowup);
        arrowUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.arrowup) {
                    goPrevious();
                }
            }
        });
        arrowDownButton = rootView.findViewById(R.id.arrowdown);
        arrowDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.arrowdown) {
                    goNext();
                }
            }
        });
        forwardButton = rootView.findViewById(R.id.forwardtoend);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getId() == R.id.forwardtoend) {
                    goLast();
                }
            }
        });
        // hideNavigation hides only the first and last buttons; previous and next are made visible
        // here in every case.
        if (hideNavigation) {
            rewindButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
        } else {
            rewindButton.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
        }
        homeButton.setVisibility(View.VISIBLE);
        arrowDownButton.setVisibility(View.VISIBLE);
        arrowUpButton.setVisibility(View.VISIBLE);
        try {
            // Buttons are only adjusted at the ends of the list. At position 0, first and previous
            // are disabled, and next and last are enabled only when compareIds is not empty; the
            // last position does the reverse. Positions in between keep the visibility set just
            // above. Example: five ids at viewMode 4 leave first and previous enabled and hide
            // next and last.
            boolean listType = (MainFragment2.compareIds.size() == 0) ? YES : NO;
            if (MainFragment2.viewMode == 0) { // First in list
                if (!hideNavigation) {
                    setButtonEnabled(rewindButton, NO);
                }
                setButtonEnabled(arrowUpButton, NO);
                setButtonEnabled(arrowDownButton, (listType) ? NO : YES);
                if (!hideNavigation) {
                    setButtonEnabled(forwardButton, (listType) ? NO : YES);
                }
            } else if (MainFragment2.viewMode == (MainFragment2.compareIds.size() - 1)) { // Last in list
                if (!hideNavigation) {
                    setButtonEnabled(rewindButton, (listType) ? NO : YES);
                }
                setButtonEnabled(arrowUpButton, (listType) ? NO : YES);
                setButtonEnabled(arrowDownButton, NO);
                if (!hideNavigation) {
                    setButtonEnabled(forwardButton, NO);
                }
            }
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /*
     * Configure activity view data fields prior to data load
     */
    private void setupFieldVisibility()
    {
        // No density set -- set for default image size
        if (MainFragment2.screenDensity2 == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Takes the smaller screen dimension in pixels, for example 1080 from a 1080 by 1920
            // display; later image sizing in this class reads this value.
            MainFragment2.screenDensity2 = (metrics.widthPixels < metrics.heightPixels) ? metrics.widthPixels : metrics.heightPixels;
        }

        // Image Element
        herbImage = (ImageView) rootView.findViewById(R.id.h_image);
        // Every field and label starts hidden, and each reference is rebound from rootView. Only
        // the positions resolveFieldType reports in the loop below become visible again, so a
        // field missing from the configuration stays GONE.
        imageVisibility = View.GONE;
        herbImage.setVisibility(imageVisibility);
        // Category Label
        if (categoryField != null) {
            categoryField = null;
        }
        categoryField = (EditText) rootView.findViewById(R.id.h_category);
        categoryField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_categoryLbl).setVisibility(View.GONE);
        // English Label
        if (englishLabel != null) {
            englishLabel = null;
        }
        englishLabel = (TextView) rootView.findViewById(R.id.h_englishLbl);
        englishLabel.setVisibility(View.GONE);
        // English Data Element
        if (englishField != null) {
            englishField = null;
        }
        englishField = (EditText) rootView.findViewById(R.id.h_english);
        englishField.setVisibility(View.GONE);
        // Botanical Label
        if (botanicalLabel != null) {
            botanicalLabel = null;
        }
        botanicalLabel = (TextView) rootView.findViewById(R.id.h_BotanicalLbl);
        botanicalLabel.setVisibility(View.GONE);
        // Botanical Data Element
        if (botanicalField != null) {
            botanicalField = null;
        }
        botanicalField = (EditText) rootView.findViewById(R.id.h_botanical);
        botanicalField.setVisibility(View.GONE);
        // Meridian Element
        if (meridiansField != null) {
            meridiansField = null;
        }
        meridiansField = (EditText) rootView.findViewById(R.id.h_meridians);
        meridiansField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_meridiansLbl).setVisibility(View.GONE);
        // Taste Element
        if (tasteField != null) {
            tasteField = null;
        }
        tasteField = (EditText) rootView.findViewById(R.id.h_taste);
        tasteField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_tasteLbl).setVisibility(View.GONE);
        // Temperature Element
        if (temperatureField != null) {
            temperatureField = null;
        }
        temperatureField = (EditText) rootView.findViewById(R.id.h_temperature);
        temperatureField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_temperatureLbl).setVisibility(View.GONE);
        // Functions Element
        if (functionsField != null) {
            functionsField = null;
        }
        functionsField = (EditText) rootView.findViewById(R.id.h_functions);
        functionsField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_functionsLbl).setVisibility(View.GONE);
        // Indications Element
        if (indicationsField != null) {
            indicationsField = null;
        }
        indicationsField = (EditText) rootView.findViewById(R.id.h_indications);
        indicationsField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_indicationsLbl).setVisibility(View.GONE);
        // ContraIndications Element
        if (contraindicationsField != null) {
            contraindicationsField = null;
        }
        contraindicationsField = (EditText) rootView.findViewById(R.id.h_contraindications);
        contraindicationsField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_contraindicationsLbl).setVisibility(View.GONE);
        // Dosage Element
        if (dosageField != null) {
            dosageField = null;
        }
        dosageField = (EditText) rootView.findViewById(R.id.h_dosage);
        dosageField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_dosageLbl).setVisibility(View.GONE);
        // Cautions Element
        if (cautionsField != null) {
            cautionsField = null;
        }
        cautionsField = (EditText) rootView.findViewById(R.id.h_cautions);
        cautionsField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_cautionsLbl).setVisibility(View.GONE);
        // Combinations Element(s)
        if (combinationsField != null) {
            combinationsField = null;
        }
        combinationsField = (EditText) rootView.findViewById(R.id.h_combinations);
        combinationsField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_combinationsLbl).setVisibility(View.GONE);
        // General Functions Element
        if (generalFunctionsField != null) {
            generalFunctionsField = null;
        }
        generalFunctionsField = (EditText) rootView.findViewById(R.id.h_generalfunctions);
        generalFunctionsField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_generalfunctionsLbl).setVisibility(View.GONE);
        // Toxicology Element
        if (toxicologyField != null) {
            toxicologyField = null;
        }
        toxicologyField = (EditText) rootView.findViewById(R.id.h_toxicology);
        toxicologyField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_toxicologyLbl).setVisibility(View.GONE);
        // Pharmacology Element
        if (pharmacologyField != null) {
            pharmacologyField = null;
        }
        pharmacologyField = (EditText) rootView.findViewById(R.id.h_pharmacology);
        pharmacologyField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_pharmacologyLbl).setVisibility(View.GONE);
        // Remarks Element
        if (notesField != null) {
            notesField = null;
        }
        notesField = (EditText) rootView.findViewById(R.id.h_notes);
        notesField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_notesLbl).setVisibility(View.GONE);
        // Herb/Herb Element
        if (herbHerbField != null) {
            herbHerbField = null;
        }
        herbHerbField = (EditText) rootView.findViewById(R.id.h_herbherb);
        herbHerbField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_herbherbLbl).setVisibility(View.GONE);
        // Herb/Drug Element
        if (herbDrugField != null) {
            herbDrugField = null;
        }
        herbDrugField = (EditText) rootView.findViewById(R.id.h_herbdrug);
        herbDrugField.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_herbdrugLbl).setVisibility(View.GONE);
        // Formulas Element
        if (foundInView != null) {
            foundInView = null;
        }
        foundInView = (TextView) rootView.findViewById(R.id.h_foundin);
        foundInView.setVisibility(View.GONE);
        rootView.findViewById(R.id.h_foundinLbl).setVisibility(View.GONE);

        // resolveFieldType turns position k, using columnIndexes and favoriteIds, into a field
        // code from 0 to 19. Each text field shown this way gets a context menu and long-click
        // copy.
        for (int k = 0; k < herbCount; ++k) {
            int fieldFlag = AppUtils.resolveFieldType(MateriaMedicaQueries.columnIndexes(), favoriteIds, k);
            switch (fieldFlag) {
            case 0: // Image
                imageVisibility = View.VISIBLE;
                herbImage.setVisibility(imageVisibility);
                herbImage.setOnTouchListener(this);
                // The matrix restarts at a 1 pixel offset whenever the image field is configured,
                // which discards any earlier pan or zoom.
                imageMatrix.setTranslate(1f, 1f);
                herbImage.setImageMatrix(imageMatrix);
                break;
            case 1: // Category
                categoryField.setVisibility(View.VISIBLE);
                categoryField.setKeyListener(null);
                categoryField.setEnabled(false);
                rootView.findViewById(R.id.h_categoryLbl).setVisibility(View.VISIBLE);
                // The category is only opened for editing on records above 1000. Other records in
                // edit mode get a read-only click listener, and in read mode a click opens the
                // herb list through DetailPressReleaseListener (a double tap).
                if (editMode && (MainFragment2.lastWordIndex > 1000)) {
                    categoryField.setFocusableInTouchMode(YES);
                    categoryField.setFocusable(false);
                    categoryField.setClickable(true);
                    categoryField.setEnabled(true);
                    categoryField.setOnClickListener(new HerbCategoryClickListener(this));
                }
                else {
                    if (editMode) {
                        categoryField.setFocusableInTouchMode(NO);
                        categoryField.setFocusable(NO);
                        categoryField.setEnabled(true);
                        categoryField.setOnClickListener(new ReadOnlyFieldClickListener(this));
                    }
                    else {
                        registerForContextMenu(categoryField);
                        categoryField.setFocusableInTouchMode(NO);
                        categoryField.setFocusable(NO);
                        categoryField.setClickable(true);
                        categoryField.setEnabled(true);
                        categoryField.setOnClickListener(new DetailPressReleaseListener(this));
                    }
                }
                break;
            case 2: // English
                englishLabel.setVisibility(View.VISIBLE);
                englishField.setVisibility(View.VISIBLE);
                registerForContextMenu(englishField);
                englishField.setOnLongClickListener(this);
                // English and botanical names are editable only for ids above 1000. For other
                // records, edit mode gives them a read-only click listener, and read mode routes
                // their clicks to this fragment's empty onClick.
                if (editMode && (MainFragment2.lastWordIndex > 1000)) {
                    englishField.setFocusableInTouchMode(YES);
                    englishField.setFocusable(YES);
                }
                else {
                    if (editMode) {
                        englishField.setFocusableInTouchMode(NO);
                        englishField.setFocusable(NO);
                        englishField.setEnabled(true);
                        englishField.setOnClickListener(new ReadOnlyTextClickListener(this));
                    }
                    else {
                        englishField.setFocusableInTouchMode(NO);
                        englishField.setFocusable(NO);
                        englishField.setOnClickListener(this);
                    }
                }
                break;
            case 3: // Botanical
                botanicalLabel.setVisibility(View.VISIBLE);
                botanicalField.setVisibility(View.VISIBLE);
                registerForContextMenu(botanicalField);
                botanicalField.setOnLongClickListener(this);
                if (editMode && (MainFragment2.lastWordIndex > 1000)) {
                    botanicalField.setFocusableInTouchMode(YES);
                    botanicalField.setFocusable(YES);
                }
                else {
                    if (editMode) {
                        botanicalField.setFocusableInTouchMode(NO);
                        botanicalField.setFocusable(NO);
                        botanicalField.setEnabled(true);
                        botanicalField.setOnClickListener(new DetailReadOnlyClickListener(this));
                    }
                    else {
                        botanicalField.setFocusableInTouchMode(NO);
                        botanicalField.setFocusable(NO);
                        botanicalField.setOnClickListener(this);
                    }
                }
                break;
            case 4: // Meridians
                meridiansField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_meridiansLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(meridiansField);
                meridiansField.setOnLongClickListener(this);
                // From meridians on, fields are editable in any edit mode, whatever the record id.
                if (editMode) {
                    meridiansField.setFocusableInTouchMode(YES);
                    meridiansField.setFocusable(YES);
                }
                else {
                    meridiansField.setFocusableInTouchMode(NO);
                    meridiansField.setFocusable(NO);
                }
                break;
            case 5: // Taste
                tasteField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_tasteLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(tasteField);
                tasteField.setOnLongClickListener(this);
                if (editMode) {
                    tasteField.setFocusableInTouchMode(YES);
                    tasteField.setFocusable(YES);
                }
                else {
                    tasteField.setFocusableInTouchMode(NO);
                    tasteField.setFocusable(NO);
                }
                break;
            case 6: // Temperature
                temperatureField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_temperatureLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(temperatureField);
                temperatureField.setOnLongClickListener(this);
                if (editMode) {
                    temperatureField.setFocusableInTouchMode(YES);
                    temperatureField.setFocusable(YES);
                }
                else {
                    temperatureField.setFocusableInTouchMode(NO);
                    temperatureField.setFocusable(NO);
                }
                break;
            case 7: // Functions
                functionsField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_functionsLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(functionsField);
                functionsField.setOnLongClickListener(this);
                if (editMode) {
                    functionsField.setFocusableInTouchMode(YES);
                    functionsField.setFocusable(YES);
                }
                else {
                    functionsField.setFocusableInTouchMode(NO);
                    functionsField.setFocusable(NO);
                }
                break;
            case 8: // Indications
                indicationsField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_indicationsLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(indicationsField);
                indicationsField.setOnLongClickListener(this);
                if (editMode) {
                    indicationsField.setFocusableInTouchMode(YES);
                    indicationsField.setFocusable(YES);
                }
                else {
                    indicationsField.setFocusableInTouchMode(NO);
                    indicationsField.setFocusable(NO);
                }
                break;
            case 9: // Contraindications
                contraindicationsField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_contraindicationsLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(contraindicationsField);
                contraindicationsField.setOnLongClickListener(this);
                if (editMode) {
                    contraindicationsField.setFocusableInTouchMode(YES);
                    contraindicationsField.setFocusable(YES);
                }
                else {
                    contraindicationsField.setFocusableInTouchMode(NO);
                    contraindicationsField.setFocusable(NO);
                }
                break;
            case 10: // Dosage
                dosageField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_dosageLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(dosageField);
                dosageField.setOnLongClickListener(this);
                if (editMode) {
                    dosageField.setFocusableInTouchMode(YES);
                    dosageField.setFocusable(YES);
                }
                else {
                    dosageField.setFocusableInTouchMode(NO);
                    dosageField.setFocusable(NO);
                }
                break;
            case 11: // Cautions
                cautionsField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_cautionsLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(cautionsField);
                cautionsField.setOnLongClickListener(this);
                if (editMode) {
                    cautionsField.setFocusableInTouchMode(YES);
                    cautionsField.setFocusable(YES);
                }
                else {
                    cautionsField.setFocusableInTouchMode(NO);
                    cautionsField.setFocusable(NO);
                }
                break;
            case 12: // Combinations
                combinationsField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_combinationsLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(combinationsField);
                combinationsField.setOnLongClickListener(this);
                if (editMode) {
                    combinationsField.setFocusableInTouchMode(YES);
                    combinationsField.setFocusable(YES);
                }
                else {
                    combinationsField.setFocusableInTouchMode(NO);
                    combinationsField.setFocusable(NO);
                }
                break;
            case 13: // General Functions
                generalFunctionsField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_generalfunctionsLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(generalFunctionsField);
                generalFunctionsField.setOnLongClickListener(this);
                if (editMode) {
                    generalFunctionsField.setFocusableInTouchMode(YES);
                    generalFunctionsField.setFocusable(YES);
                }
                else {
                    generalFunctionsField.setFocusableInTouchMode(NO);
                    generalFunctionsField.setFocusable(NO);
                }
                break;
            case 14: // Toxicology
                toxicologyField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_toxicologyLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(toxicologyField);
                toxicologyField.setOnLongClickListener(this);
                if (editMode) {
                    toxicologyField.setFocusableInTouchMode(YES);
                    toxicologyField.setFocusable(YES);
                }
                else {
                    toxicologyField.setFocusableInTouchMode(NO);
                    toxicologyField.setFocusable(NO);
                }
                break;
            case 15: // Pharmacology
                pharmacologyField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_pharmacologyLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(pharmacologyField);
                pharmacologyField.setOnLongClickListener(this);
                if (editMode) {
                    pharmacologyField.setFocusableInTouchMode(YES);
                    pharmacologyField.setFocusable(YES);
                }
                else {
                    pharmacologyField.setFocusableInTouchMode(NO);
                    pharmacologyField.setFocusable(NO);
                }
                break;
            case 16: // Remarks
                notesField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_notesLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(notesField);
                notesField.setOnLongClickListener(this);
                if (editMode) {
                    notesField.setFocusableInTouchMode(YES);
                    notesField.setFocusable(YES);
                }
                else {
                    notesField.setFocusableInTouchMode(NO);
                    notesField.setFocusable(NO);
                }
                break;
            case 17: // Herb/Herb
                herbHerbField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_herbherbLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(herbHerbField);
                herbHerbField.setOnLongClickListener(this);
                if (editMode) {
                    herbHerbField.setFocusableInTouchMode(YES);
                    herbHerbField.setFocusable(YES);
                }
                else {
                    herbHerbField.setFocusableInTouchMode(NO);
                    herbHerbField.setFocusable(NO);
                }
                break;
            case 18: // Herb/Drug
                herbDrugField.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_herbdrugLbl).setVisibility(View.VISIBLE);
                registerForContextMenu(herbDrugField);
                herbDrugField.setOnLongClickListener(this);
                if (editMode) {
                    herbDrugField.setFocusableInTouchMode(YES);
                    herbDrugField.setFocusable(YES);
                }
                else {
                    herbDrugField.setFocusableInTouchMode(NO);
                    herbDrugField.setFocusable(NO);
                }
                break;
            // The formula list is display-only here; its click listener is set in
            // loadSupplementData.
            case 19: // Formulas
                foundInView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.h_foundinLbl).setVisibility(View.VISIBLE);
                break;
            default: // Another thing we should never see
                break;
            }
        }
        // In edit mode the styling is left to toggleEdit, which applies it after this refresh.
        if (!editMode) {
            setEditableFields();
        }
    }

    /*
     * Retrieve supplemental source herb data indicated by
     *         herb selection criteria from database
     */
    private void loadSupplementData()
    {
        // Reads the record selected by patientName from the main table and fills every field from
        // it. The name mode comes from settings unless MainFragment2.hitCount overrides it. idx is
        // the column offset for the second line of the name.
        String selectClause;
        SQLiteCursor cursor = null;
        int idx, mode = herbRepository.getNameMode();

        if (MainFragment2.hitCount != -1) {
            mode = MainFragment2.hitCount;
        }
        idx = herbRepository.getHerbColumnOffset();
        selectClause = MateriaMedicaQueries.completeRecordSql() + MainFragment2.patientName;
        if (AppUtils.debugLogging) {
            Log.d("HD:loadSysSupplData()", selectClause);
        }
        try {
            cursor = (SQLiteCursor)database.rawQuery(selectClause, null);
            int cursorCount = cursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d("HD:loadSysSupplData()", "query count = " + Integer.toString(cursorCount));
                Log.d("HD:loadSysSupplData()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }
            // Anything other than exactly one row returns early and leaves the fields with their
            // current text; the finally block still closes the cursor.
            if (!cursor.moveToFirst() || (cursorCount != 1)) {
                return;
            }
            // Columns used below: 0 id, 1 pinyin, 2 category text, 3 and 4 alternate names, 5
            // meridians, 6 taste, 7 functions, 8 indications, 9 contraindications, 10 dosage, 11
            // remarks, 12 combinations, 13 temperature, 15 general functions, 16 cautions, 17
            // category id, 18 toxicology, 19 pharmacology and 20 the English name.
            herbId = cursor.getInt(0);
            pinyinName = cursor.getString(1);
            pinyinAudioName = cursor.getString(1);
            categoryId = cursor.getInt(17);
            String englishName = TextHelper.capitalizeWords(cursor.getString(20));
            String botanicalAuthority = cursor.getString(idx + 21);
            // Modes 0 and 1 put column 20 plus column idx + 21 on a second line in the name label,
            // and column 3 in the English field; mode 2 swaps these two. Any other mode shows
            // column 4 as the name and moves column 3 to the botanical field. The labels are
            // renamed to match.
            String pharmaName = englishName + "\n" + botanicalAuthority;
            switch (mode) {
            case 0: // Pinyin Name
            case 1: // Pinyin Name
                nameView.setText(pharmaName);
                englishField.setText(TextHelper.capitalizeWords(cursor.getString(3)));
                englishLabel.setText("English");
                botanicalField.setText(cursor.getString(4));
                botanicalLabel.setText("Phamaceutical");
                break;
            case 2: // Pharmaceutical Name
                nameView.setText(TextHelper.capitalizeWords(cursor.getString(3)));
                englishField.setText(pharmaName);
                englishLabel.setText("Pinyin");
                botanicalField.setText(cursor.getString(4));
                botanicalLabel.setText("Phamaceutical");
                break;
            default: // Another thing we should never see
                nameView.setText(cursor.getString(4));
                englishField.setText(pharmaName);
                englishLabel.setText("Pinyin");
                botanicalField.setText(TextHelper.capitalizeWords(cursor.getString(3)));
                botanicalLabel.setText("English");
                break;
            }
            // The image file is looked up by herbName, which is remapped for five names before the
            // file name is built; Da Ji is remapped only in category 10.
            herbName = cursor.getString(1);
            if (herbName.equalsIgnoreCase("Da Ji") && (categoryId == 10)) {
                herbName = "Da Ji2"; // Jing Da Ji
            }
            else
            if (herbName.equalsIgnoreCase("Chuan Mu Tong")) {
                herbName = "Mu Tong";
            }
            else
            if (herbName.equalsIgnoreCase("Gui Ban Jiao")) {
                herbName = "Gui Ban";
            }
            else
            if (herbName.equalsIgnoreCase("Jing Mi")) {
                herbName = "Geng Mi";
            }
            else
            if (herbName.equalsIgnoreCase("Sheng Jiang Pi")) {
                herbName = "Sheng Jiang";
            }
            // The old image is released before loading. With no file, the nopicture resource is
            // shown capped by computeMaxSize. Otherwise a scaled copy is shown, and the unscaled
            // bitmap is recycled when it isn't the one kept.
            if (hasImageSupport) {
                if (hasBackgroundImage) {
                    herbImage.setBackgroundResource(0);
                    hasBackgroundImage = NO;
                } else {
                    AppUtils.unbindDrawables(herbImage);
                }
                herbImage.setImageBitmap(null);
                herbImage = null;
                System.gc();
                herbImage = (ImageView) rootView.findViewById(R.id.h_image);
                Bitmap image = AppUtils.loadImage(getActivity(), AppUtils.toImageFileName(herbName), getString(R.string.herbs_image_path_name));
                if (image == null) {
                    herbImage.setImageResource(R.drawable.nopicture);
                    herbImage.setAdjustViewBounds(YES);
                    Point size = AppUtils.computeMaxSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                    herbImage.setMaxWidth(size.x);
                    herbImage.setMaxHeight(size.y);
                    hasBackgroundImage = YES;
                } else {
                    BitmapDrawable bd = AppUtils.createScaledDrawable(getResources(), image, herbName, MainFragment2.screenDensity2, getActivity().getWindow());
                    if (bd.getBitmap() == image) {
                        ; // No-op, same image from scaling
                    } else {
                        AppUtils.recycleBitmap(image);
                    }
                    herbImage.setImageBitmap(bd.getBitmap());
                    herbImage.setVisibility(imageVisibility);
                }
            } else {
                herbImage.setVisibility(View.GONE);
            }

            categoryField.setText(cursor.getString(2));
            meridiansField.setText(cursor.getString(5));
            tasteField.setText(TextHelper.capitalizeWords(cursor.getString(6)));
            temperatureField.setText(TextHelper.capitalizeWords(cursor.getString(13)));
            functionsField.setText(cursor.getString(7));
            indicationsField.setText(cursor.getString(8));
            contraindicationsField.setText(cursor.getString(9));
            dosageField.setText(cursor.getString(10));
            cautionsField.setText(cursor.getString(16));
            combinationsField.setText(cursor.getString(12));
            generalFunctionsField.setText(cursor.getString(15));
            toxicologyField.setText(cursor.getString(18));
            pharmacologyField.setText(cursor.getString(19));
            notesField.setText(cursor.getString(11));
            // The interaction fields are filled unless the record is Da Ji in category 19, in
            // which case they keep their earlier text. Herb/herb shows herb interactions of type 0
            // followed by drug interactions, separated by a blank line when the first part is not
            // empty. Herb/drug shows herb interactions of type 1.
            if (!(cursor.getString(1).equalsIgnoreCase("Da Ji") && (categoryId == 19))) {
                String pair1Combinations = (String) MateriaMedicaQueries.buildHerbInteractions(cursor.getString(1), 0, database);
                String pair2Combinations = "";
                if ((pair1Combinations != null) && (pair1Combinations.length() > 0)) {
                    pair1Combinations += "\n\n";
                }
                pair2Combinations = (String) MateriaMedicaQueries.buildDrugInteractions(cursor.getString(1), 0, database);
                herbHerbField.setText(pair1Combinations + pair2Combinations);
                herbDrugField.setText(MateriaMedicaQueries.buildHerbInteractions(cursor.getString(1), 1, database));
            }
            // The formula lookup for Da Ji in category 10 uses the name Jing Da Ji instead.
            if (cursor.getString(1).equalsIgnoreCase("Da Ji") && (categoryId == 10)) {
                foundInView.setText(MateriaMedicaQueries.buildFormulaList("Jing Da Ji", database));
            }
            else {
                foundInView.setText(MateriaMedicaQueries.buildFormulaList(cursor.getString(1), database));
            }
            foundInView.setOnClickListener(new DetailAltPressReleaseListener(this));
            if (useCategoryColors) {
                // idx is reused here for the color. Values 0, 1, 3 and 4 pick the matching
                // colorCat field, and any other value picks colorCat2.
                int state = MateriaMedicaQueries.getIntById(herbId, database);
                switch (state) {
                case 0:
                    idx = colorCat0;
                    break;
                case 1:
                    idx = colorCat1;
                    break;
                case 3:
                    idx = colorCat3;
                    break;
                case 4:
                    idx = colorCat4;
                    break;
                default:
                    idx = colorCat2;
                    break;
                }
                nameView.setTextColor(idx);
            }

            if (favoritesEnabled) {
                if (AppSettings.containsId(herbRepository.getHerbFavorites(), herbId)) {
                    homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
                }
                else {
                    homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
                }
            }
        }
        catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
        catch (NullPointerException e) {
            // A NullPointerException is reported with the query, and an alert is shown whose OK
            // button finishes the activity.
            Crashlytics.getInstance().core.setString("myVariable", selectClause);
            Crashlytics.getInstance().core.logException(e);

            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(NO);
            alert.setCancelable(NO);
            alert.setMessage(getString(R.string.null_exception_on_detailed));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    HerbDetailFragment.this.getActivity().finish();
                }
            });
            alert.show();
        }
        finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
    }

    /*
     * Retrieve user modified herb data from database (userDB)
     */
    private void loadUserData()
    {
        // Lays the userDB row for lastWordIndex over the fields filled by loadSupplementData; with
        // no row, or more than one, the main values stay. hasAltImage is cleared first, so only a
        // row with a loadable image path sets it again.
        String selectClause;
        int storedCategoryId;

        boolean resetRequired = NO;

        hasAltImage = NO;
        selectClause = MateriaMedicaQueries.userCompleteRecordSql() + "userDB.materiamedica._id=" + Integer.toString(MainFragment2.lastWordIndex);
        if (AppUtils.debugLogging) {
            Log.d("HD:loadUserModData()", selectClause);
        }
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor)database.rawQuery(selectClause, null);
            int cursorCount = cursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d("HD:loadUserModData()", "query count = " + Integer.toString(cursorCount));
                Log.d("HD:loadUserModData()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }
            if (cursor.moveToFirst() && (cursorCount == 1)) {
                // Records above 1000 have no main row, so they always take their id from
                // lastWordIndex, which keeps the favorite check below working for them.
                if ((herbId == 0) || (MainFragment2.lastWordIndex > 1000)) {
                    if (MainFragment2.lastWordIndex > 1000) {
                        herbId = MainFragment2.lastWordIndex;
                    }
                }
                // Set once a userDB row is applied; nothing in the class clears it.
                loadedFromDb = YES;
                // Columns used here: 0 meridians, 1 taste, 2 temperature, 3 functions, 4
                // indications, 5 contraindications, 6 dosage, 7 remarks, 8 combinations, 9 general
                // functions, 10 cautions, 12 herb/herb, 13 herb/drug, 14 botanical, 15 English, 17
                // name, 18 toxicology, 19 pharmacology, 20 category name, 21 image path and 23
                // category id.
                meridiansField.setText(cursor.getString(0));
                tasteField.setText(TextHelper.capitalizeWords(cursor.getString(1)));
                temperatureField.setText(TextHelper.capitalizeWords(cursor.getString(2)));
                functionsField.setText(cursor.getString(3));
                indicationsField.setText(cursor.getString(4));
                contraindicationsField.setText(cursor.getString(5));
                dosageField.setText(cursor.getString(6));
                notesField.setText(cursor.getString(7));
                combinationsField.setText(cursor.getString(8));
                generalFunctionsField.setText(cursor.getString(9));
                cautionsField.setText(cursor.getString(10));
                herbHerbField.setText(cursor.getString(12));
                herbDrugField.setText(cursor.getString(13));
                botanicalField.setText(cursor.getString(14));
                englishField.setText(TextHelper.capitalizeWords(cursor.getString(15)));
                toxicologyField.setText(cursor.getString(18));
                pharmacologyField.setText(cursor.getString(19));
                // A stored category of 0 or below is replaced by lastSearchIndex when that is not
                // the no-category marker. resetRequired then has updateCategory store it once the
                // cursor is closed. Example: stored 0 with lastSearchIndex 7 gives categoryId 7
                // and a row update to 7.
                storedCategoryId = cursor.getInt(23);
                if ((storedCategoryId <= 0) && (MainFragment2.lastSearchIndex != AppUtils.NO_CATEGORY_ID.intValue())) {
                    storedCategoryId = MainFragment2.lastSearchIndex;
                    resetRequired = YES;
                }
                // Ids above 1000 take their category name from HerbCategoryDao, and an empty name
                // makes both ids -1. Lower ids use the name in column 20.
                if (storedCategoryId > 1000) {
                    String categoryName = HerbCategoryDao.getNameById(storedCategoryId, database);
                    categoryField.setText(categoryName);
                    if (categoryName.length() > 0) {
                        originalCategoryId = categoryId = storedCategoryId;
                    }
                    else {
                        originalCategoryId = categoryId = -1;
                    }
                }
                else {
                    originalCategoryId = categoryId = storedCategoryId;
                    categoryField.setText(cursor.getString(20));
                }

                // For ids above 1000, the title, pinyinName and herbName come from column 17.
                // Other records keep the main title, and with nameStarred they get one leading
                // '*': "Abc" becomes "*Abc", and "*Abc" stays as it is.
                if (MainFragment2.lastWordIndex > 1000) {
                    nameView.setText(cursor.getString(17));
                    pinyinName = cursor.getString(17);
                    herbName = cursor.getString(17);
                }
                else {
                    if (nameStarred) {
                        String name = (String) nameView.getText();
                        if (name.indexOf('*', 0) == 0) {
                            nameView.setText(String.format(Locale.getDefault(), "%s", name));
                        }
                        else {
                            nameView.setText(String.format(Locale.getDefault(), "*%s", name));
                        }
                    }
                }

                if (favoritesEnabled) {
                    if (AppSettings.containsId(herbRepository.getHerbFavorites(), herbId)) {
                        homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_on));
                    }
                    else {
                        homeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.star_off_black));
                    }
                }

                if (hasImageSupport) {
                    // The path in column 21 is read from the file system with loadBitmapFile. An
                    // unreadable file shows nopicture and leaves hasAltImage false. Without a
                    // path, ids above 1000 hide the image.
                    String imagePath = cursor.getString(21);
                    if ((imagePath != null) && (imagePath.length() > 0)) {
                        altImagePath = imagePath;
                        if (hasBackgroundImage) {
                            herbImage.setBackgroundResource(0);
                            hasBackgroundImage = NO;
                        } else {
                            AppUtils.unbindDrawables(herbImage);
                        }
                        herbImage.setImageBitmap(null);
                        herbImage = null;
                        System.gc();
                        herbImage = (ImageView) rootView.findViewById(R.id.h_image);
                        Bitmap image = AppUtils.loadBitmapFile(imagePath);
                        if (image == null) {
                            herbImage.setImageResource(R.drawable.nopicture);
                            herbImage.setAdjustViewBounds(YES);
                            Point size = AppUtils.computeMaxSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                            herbImage.setMaxWidth(size.x);
                            herbImage.setMaxHeight(size.y);
                            hasBackgroundImage = YES;
                        } else {
                            BitmapDrawable bd = AppUtils.createScaledDrawable(getResources(), image, imagePath, MainFragment2.screenDensity2, getActivity().getWindow());
                            if (bd.getBitmap() == image) {
                                ; // No-op, same image from scaling
                            } else {
                                AppUtils.recycleBitmap(image);
                            }
                            herbImage.setImageDrawable(bd);
                            herbImage.setVisibility(imageVisibility);
                            hasAltImage = YES;
                        }
                    }
                    else {
                        if (MainFragment2.lastWordIndex > 1000) {
                            herbImage.setVisibility(View.GONE);
                        }
                    }
                }
                else {
                    herbImage.setVisibility(View.GONE);
                }
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException e) {
            Crashlytics.getInstance().core.setString("myVariable", selectClause);
            Crashlytics.getInstance().core.logException(e);

            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(NO);
            alert.setCancelable(NO);
            alert.setMessage(getString(R.string.null_exception_on_userdetailed));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    HerbDetailFragment.this.getActivity().finish();
                }
            });
            alert.show();
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
        // Runs after the finally block, so the cursor is already closed when the category row is
        // written.
        if (resetRequired) {
            MateriaMedicaQueries.updateCategory(MainFragment2.lastWordIndex, MainFragment2.lastSearchIndex, database);
        }
    }

    /*
     * Manage navigation between herbs of the current list
     */
    void navigate(int direction)
    {
        // Moves viewMode inside the active list, checks it against the list bounds, then loads the
        // record at that position and persists its selection. Buttons are enabled or hidden during
        // the move, before the bounds check.
        boolean navigationSucceeded = NO;
        int selectedId;

        /*
         * Direction enumeration ordinals
         * Mapped from button click from onClick handler method
         */
        switch (direction) {
        case 0: // First - invoked from rewindButton
            // In stepByPage mode only rowOffset or colOffset changes, by 2, and viewMode stays, so
            // the same position is reloaded.
            if (stepByPage) {
                rowOffset -= 2;
            }
            else {
                MainFragment2.viewMode = 0;
                if (!hideNavigation) {
                    setButtonEnabled(rewindButton, NO);
                }
                setButtonEnabled(arrowUpButton, NO);
                setButtonEnabled(arrowDownButton, YES);
                if (!hideNavigation) {
                    setButtonEnabled(forwardButton, YES);
                }
            }
            navigationSucceeded = YES;
            break;
        case 1: // Previous - invoked from arrowUpButton
            if (stepByPage) {
                colOffset -= 2;
                navigationSucceeded = YES;
            }
            else {
                // Moving from 1 to 0 disables first and previous, and leaving the last position
                // re-enables next and last. At 0 nothing changes and no record is loaded.
                if ((MainFragment2.viewMode - 1) >= 0) {
                    if ((MainFragment2.viewMode - 1) == 0) {
                        if (!hideNavigation) {
                            setButtonEnabled(rewindButton, NO);
                        }
                        setButtonEnabled(arrowUpButton, NO);
                    }
                    if (arrowDownButton.isEnabled() == NO) {
                        setButtonEnabled(arrowDownButton, YES);
                        if (!hideNavigation) {
                            setButtonEnabled(forwardButton, YES);
                        }
                    }
                    --MainFragment2.viewMode;
                    navigationSucceeded = YES;
                }
            }
            break;
        case 2: // Next - invoked from arrowDownButton
            if (stepByPage) {
                colOffset += 2;
                navigationSucceeded = YES;
            }
            else {
                // Example: with five ids, viewMode 3 moves to 4, which is listSize - 1, so next
                // and last are disabled. At 4 the step is refused.
                int listSize = (inCategoryList) ? MainFragment2.herbsForCategory.size() : MainFragment2.compareIds.size();
                if (MainFragment2.viewMode + 1 < listSize) {
                    if (MainFragment2.viewMode + 1 == listSize - 1) {
                        setButtonEnabled(arrowDownButton, NO);
                        if (!hideNavigation) {
                            setButtonEnabled(forwardButton, NO);
                        }
                    }
                    if (arrowUpButton.isEnabled() == NO) {
                        if (!hideNavigation) {
                            setButtonEnabled(rewindButton, YES);
                        }
                        setButtonEnabled(arrowUpButton, YES);
                    }
                    ++MainFragment2.viewMode;
                    navigationSucceeded = YES;
                }
            }
            break;
        case 3: // Last - invoked from forwardButton
            if (stepByPage) {
                rowOffset += 2;
            }
            else {
                // An empty list gives -1 here, which the bounds check below rejects.
                MainFragment2.viewMode = (inCategoryList) ? MainFragment2.herbsForCategory.size() - 1 : MainFragment2.compareIds.size() - 1;
                if (!hideNavigation) {
                    setButtonEnabled(rewindButton, YES);
                }
                setButtonEnabled(arrowUpButton, YES);
                setButtonEnabled(arrowDownButton, NO);
                if (!hideNavigation) {
                    setButtonEnabled(forwardButton, NO);
                }
            }
            navigationSucceeded = YES;
            break;
        }

        if (navigationSucceeded) {
            navigationSucceeded = YES; // Assume the index is within the list
            // If the list is null or the index falls outside it, the list size, index and
            // selection text are reported to Crashlytics, and an alert is shown instead of
            // loading.
            if (inCategoryList) {
                if ((MainFragment2.herbsForCategory == null) || (MainFragment2.viewMode < 0) || (MainFragment2.viewMode >= MainFragment2.herbsForCategory.size())) {
                    navigationSucceeded = NO;
                }
            }
            else {
                if ((MainFragment2.compareIds == null) || (MainFragment2.viewMode < 0) || (MainFragment2.viewMode >= MainFragment2.compareIds.size())) {
                    navigationSucceeded = NO;
                }
            }
            if (!navigationSucceeded) {
                String message;
                if (inCategoryList) {
                    message = String.format(Locale.getDefault(), "%s.size = %d, herbsCurrIdx = %d, selection = %s, whereClause = %s",
                            "herbsArrayForCat", (MainFragment2.herbsForCategory == null) ? -1 : MainFragment2.herbsForCategory.size(),
                            MainFragment2.viewMode, MainFragment2.patientName, MainFragment2.patientComplaint);
                }
                else {
                    message = String.format(Locale.getDefault(), "%s.size = %d, herbsCurrIdx = %d, selection = %s, whereClause = %s",
                            "herbsArray", (MainFragment2.compareIds == null) ? -1 : MainFragment2.compareIds.size(),
                            MainFragment2.viewMode, MainFragment2.patientName, MainFragment2.patientComplaint);
                }
                Crashlytics.getInstance().core.setString("myVariable", message);
                Crashlytics.getInstance().core.logException(new Exception("<SE>HD:traversinActions()"));
                AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                alert.setTitle("Attention:");
                alert.setCanceledOnTouchOutside(NO);
                alert.setCancelable(NO);
                alert.setMessage(getString(R.string.detail_traverse_exception));
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        ; // No-op
                    }
                });
                alert.show();
                navigationSucceeded = NO;
            }
            if (navigationSucceeded == YES) {
                // The chosen id becomes both lastWordIndex and the WHERE fragment for
                // loadSupplementData. It is written to preferences at once, so a restart reopens
                // this record. refreshView(false) keeps the button bindings from loadHerbIds.
                selectedId = (inCategoryList) ? MainFragment2.herbsForCategory.get(MainFragment2.viewMode).intValue() : MainFragment2.compareIds.get(MainFragment2.viewMode).intValue();
                MainFragment2.patientName = "main.materiamedica._id=" + Integer.toString(selectedId);
                MainFragment2.lastWordIndex = selectedId;
                // Commit to Shared Preferences repository
                SharedPreferences settings = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = settings.edit();
                prefsEditor.putString("sihb5", MainFragment2.patientName);
                prefsEditor.apply();
                SelectionStackHelper.updateTopSelectionArguments(32);
                refreshView(false);
                // Return to top of page
                detailScroll.post(new Runnable() {
                    @Override public void run() {
                        detailScroll.scrollTo(0, 0);
                    }
                });
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /*
     * Manage button state and visibility
     */
    private void setButtonEnabled(ImageButton button, boolean enable)
    {
        // A disabled button is also made INVISIBLE, and an enabled one VISIBLE.
        if (enable == YES) {
            button.setEnabled(YES);
            button.setVisibility(View.VISIBLE);
        }
        else {
            button.setEnabled(NO);
            button.setVisibility(View.INVISIBLE);
        }
    }

    /*
     * Invoke the HerbList fragment with the (currently) displayed herb category
     */
    protected void openHerbList()
    {
        // A pending suppressNavigation only consumes the call. Otherwise the category id and name
        // are put in MainFragment2 for the list fragment, and the name is pushed on
        // navigationStack as the search label.
        if (suppressNavigation) {
            suppressNavigation = NO;
            return;
        }

        int categoryIndex = categoryId;

        MainFragment2.patientHistory = new String[] {Integer.toString(categoryIndex)};
        MainFragment2.patientName = null;
        MainFragment2.listOffset = 1;
        MainFragment2.sideBySideMode = YES;
        MainFragment2.herbListOpened = true;

        // Name mode 1 gives the column english, 2 gives botanical and anything else pinyin. The
        // column is only used for category ids above 1000.
        int mode = herbRepository.getNameMode();
        if (MainFragment2.hitCount != -1) {
            mode = MainFragment2.hitCount;
        }
        String herbFieldId;
        switch (mode) {
        case 1:
            herbFieldId = "english";
            break;
        case 2:
            herbFieldId = "botanical";
            break;
        default:
            herbFieldId = "pinyin";
            break;
        }

        String chineseName = TextHelper.capitalizeWords(categoryField.getText().toString());
        // Save the search in navigation stack
        MainFragment2.searchLabel = chineseName;
        MainFragment2.navigationStack.addFirst(chineseName);
        // Category ids above 1000 get their herb list prebuilt by buildFormulaList and flagged
        // with usingRawQuery. Lower ids use the parameterized "mmcategory=?" selection.
        if (categoryIndex > 1000) {
            MainFragment2.patientComplaint = MateriaMedicaQueries.buildQueryForId(herbFieldId, database, categoryIndex);
            MainFragment2.usingRawQuery = true;
        }
        else {
            // Setup execution of herbs list query
            MainFragment2.patientName = "mmcategory=?";
            MainFragment2.patientComplaint = null;
        }
        SelectionStackHelper.pushSelectionArguments(0x8000000B);
        // The database is closed before the list fragment replaces this one in base_layout; the
        // back stack entry brings this detail view back.
        closeDatabase();
        androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();

        ft.replace(R.id.base_layout, linearLayoutMode ? new HerbLinearFragment() : new HerbListFragment(),
            linearLayoutMode ? "HerbLinearList" : "HerbList");
        ft.addToBackStack(null);
        ft.commit();
    }

    /*
     * Invoke the FormulasList fragment with the herb-formula filters
     */
    protected void openFormulas()
    {
        if (suppressNavigation)
        {
            suppressNavigation = NO;
            return;
        }

        // Name mode 0 or 1 uses pinyin and any other value uses english. formulaNameOverride takes
        // precedence over the default when it is not -1.
        String formulaFieldId = "pinyin";
        int defaultNameDisplay = herbRepository.getNameModeDefault();

        if (MainFragment2.formulaNameOverride != -1) {
            defaultNameDisplay = MainFragment2.formulaNameOverride;
        }
        switch (defaultNameDisplay) {
        case 0:
        case 1:
            formulaFieldId = "pinyin";
            break;
        case 2:
            formulaFieldId = "english";
            break;
        default:
            formulaFieldId = "english";
            break;
        }

        // The formula list in foundInView, with every "- " removed, is both the title and the test
        // for an empty list; for example, lines "- A" and "- B" become "A" and "B".
        MainFragment2.compareTitle = foundInView.getText().toString().replaceAll("- ", "");
        if ((MainFragment2.compareTitle != null) && (MainFragment2.compareTitle.length() != 0)) {
            MainFragment2.queryEnabled = MainFragment2.compareMode = YES;
            MainFragment2.listOffset = 0;
            // SearchQueryBuilder returns the formula WHERE text with "xxxx" as the database prefix. It is
            // expanded twice, once for main and once for userDB, and both halves are combined by
            // buildUnionListQuery.
            StringBuffer newFormulaQuery = new StringBuffer(SearchQueryBuilder.buildFormulaLineWhere(foundInView.getText().toString()));
            String stringToFind = "xxxx";
            // Replace placeholder with desired database name
            String formulas = newFormulaQuery.toString().replace(stringToFind, "main");
            String preps = newFormulaQuery.toString().replace(stringToFind, "userDB");
            // Only the userDB half wraps its condition in parentheses. For example, "... AND
            // xxxx.name LIKE 'x'" becomes "... AND (userDB.name LIKE 'x')".
            preps = preps.replace("AND userDB", "AND (userDB");
            preps = preps + ")";
            MainFragment2.formulaSource = FormulaQueries.buildUnionListQuery(formulas, preps, formulaFieldId);

            MainFragment2.formulaName = null;
            MainFragment2.searchLabel = "Formulas";
            MainFragment2.navigationStack.addFirst(nameView.getText().toString());
            SelectionStackHelper.pushSelectionArguments(8);
            closeDatabase();
            androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.base_layout, linearLayoutMode ? new FormulasLinearFragment() : new FormulasListFragment(), linearLayoutMode ? "FormulasLinearList" : "FormulasList");
            ft.addToBackStack(null);
            ft.commit();
        } else {
            String message = String.format(Locale.getDefault(), "There are no %s to view!", "Formulas");
            MessageDialog dialog = MessageDialog.newInstance("Attention", message);
            dialog.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        }
    }

    /*
     * Handles closing of internal user data store database
     */
    private void closeDatabase()
    {
        // Closing goes through the shared DatabaseManager. The database field is only cleared when
        // a non-SQL exception is thrown; otherwise it keeps referring to the closed object until
        // openDatabase assigns a new one.
        try {
            // Force close of database, if open
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            database = null;
        }
        System.gc();
        java.lang.Runtime.getRuntime().gc();
    }

    /*
     * Handles opening of internal user data store database
     */
    private void openDatabase()
    {
        // Each open creates a new AppSettings bound to the returned database. On SQLException a
        // restart message is shown, and database and herbRepository keep their previous values.
        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            herbRepository = new AppSettings();
            herbRepository.setDatabase(database);
        } catch (SQLException e) {
            MessageDialog dialog = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
            dialog.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        }
    }

    /**
     * Every branch ends by applying imageMatrix to the touched view. Returning true keeps the
     * later events of the gesture coming here.
     */
    @Override public boolean onTouch(View v, MotionEvent rawEvent)
    {
        MotionEventWrapper event = MotionEventWrapper.obtain(rawEvent);
        ImageView view = (ImageView)v;

        dumpEvent2(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // DOWN snapshots the matrix and the finger position and starts a drag.
            savedMatrix.set(imageMatrix);
            dragStart.set(event.getX(), event.getY());
            Log.d("HD:onTouch()", "mode=DRAG");
            touchMode = TOUCH_MODE_DRAG;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            touchMode = TOUCH_MODE_NONE;
            Log.d("HD:onTouch()", "mode=NONE");
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger starts a zoom only when the two fingers are more than 10 pixels
            // apart; when they are closer, the mode stays as it was.
            oldDistance = spacing(event);
            Log.d("HD:onTouch()", "oldDist=" + oldDistance);
            if (oldDistance > 10f) {
                savedMatrix.set(imageMatrix);
                midpoint(zoomMidpoint, event);
                touchMode = TOUCH_MODE_ZOOM;
                Log.d("HD:onTouch()", "mode=ZOOM");
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchMode == TOUCH_MODE_DRAG) {
                // A drag recomputes from the snapshot by the total offset. For example, a start of
                // (100, 200) and a current position of (130, 180) translate the saved matrix by
                // (30, -20).
                imageMatrix.set(savedMatrix);
                imageMatrix.postTranslate(event.getX() - dragStart.x, event.getY() - dragStart.y);
            }
            else {
                if (touchMode == TOUCH_MODE_ZOOM) {
                    float newDist = spacing(event);
                    Log.d("HD:onTouch()", "newDist=" + newDist);
                    if (newDist > 10f) {
                        imageMatrix.set(savedMatrix);
                        // A zoom scales the snapshot about the starting midpoint by the distance
                        // ratio; a spread from 100 to 150 pixels gives 1.5. Moves with the fingers
                        // 10 pixels or closer are ignored.
                        float scale = newDist / oldDistance;
                        imageMatrix.postScale(scale, scale, zoomMidpoint.x, zoomMidpoint.y);
                    }
                }
            }
            break;
        }
        view.setImageMatrix(imageMatrix);
        return true; // indicate event was handled
    }

    @SuppressLint("InlinedApi")
    private void dumpEvent2(MotionEventWrapper event)
    {
        // Logs one line per event, for example "event ACTION_POINTER_DOWN(pid 1)[#0(pid
        // 0)=120,340;#1(pid 1)=300,410]". The action code indexes names, and for pointer events
        // the id comes from the bits above ACTION_POINTER_ID_SHIFT.
        String names[] = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(names[actionCode]);

        if ((actionCode == MotionEvent.ACTION_POINTER_DOWN) || (actionCode == MotionEvent.ACTION_POINTER_UP)) {
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(')');
        }
        sb.append('[');
        for (int i = 0; i < event.getPointerCount(); i++) {
            sb.append('#').append(i);
            sb.append("(pid ").append(event.getPointerId(i));
            sb.append(")=").append((int)event.getX(i));
            sb.append(',').append((int)event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(';');
        }
        sb.append(']');
        Log.d("HD:dumpEvent()", sb.toString());
    }

    /** Determine the space between the first two fingers */
    private float spacing(MotionEventWrapper event) {
        // Euclidean distance between pointers 0 and 1; for example, (0, 0) and (30, 40) give 50.
        // Needs at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midpoint(PointF point, MotionEventWrapper event)
    {
        // Average of the first two pointers, written into point; for example, (100, 200) and (300,
        // 400) give (200, 300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /*
     * Configure entity listeners and operations
     */
    private void setupListeners()
    {
        // Touches on the name label are fed to a GestureDetector with DetailGestureListener. The
        // touch listener returns false, so the label still receives its click, which goes to this
        // fragment's empty onClick.
        gestureDetector = new GestureDetector(getActivity(), new DetailGestureListener(this));
        textTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
        };
        nameView.setOnClickListener(this);
        nameView.setOnTouchListener(textTouchListener);
    }

    /**
     * The previous MediaPlayer is released and a new one is created on every call, and onResume
     * calls it each time. Audio is only set up while hasFieldDisplayFlag is on.
     */
    private void setupAudio()
    {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            audioPrepared = false;
        }
        // audioPath is read from resources here and handed to getAudioFilePath in playAudio. With
        // the flag off, the released player is dropped and togglePlay does nothing.
        if (MainFragment2.hasFieldDisplayFlag) {
            mediaPlayer = new MediaPlayer();
            audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            audioPath = getString(R.string.herbs_audio_path_name);
        }
        else {
            mediaPlayer = null;
        }
    }

    /**
     * Created with the fragment and shared by every MediaPlayer that setupAudio makes.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaCompletionListener2(this);

    private MediaPlayer.OnErrorListener errorListener = new MediaErrorListener2(this);

    /*
     * Flags a pending refresh and pops the selection arguments
     */
    private void notifyChanged() {
        // pendingRefresh makes the next onResume remove the head of navigationStack; 32 is the
        // request code that onResume sets as lastRequestCode.
        MainFragment2.pendingRefresh = YES;
        SelectionStackHelper.popSelectionArguments(32);
    }

    /*
     * displays dialog for user entry of a search phrase
     */
    public void showSearch()
    {
        // Points dialogTarget at this instance for the dialog. commitAllowingStateLoss lets the
        // dialog be added even after the state was saved, at the cost of losing it on restore.
        dialogTarget = this;
        SearchDialog2 dialog = SearchDialog2.newInstance("Search", "Enter search phrase then click on Search.");
        androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(dialog, DIALOG_FRAGMENT_TAG);
        ft.commitAllowingStateLoss();
    }

    /*
     * Handles search operation initiated from the search dialog
     */
    public void search(String theSearchString)
    {
        AlertDialog alert;

        // An empty string shows the category message. While isSearching is set, any other call
        // does nothing. A new search normalizes the text into searchText. Text that fails
        // isValidSearch shows an alert and clears isSearching, and valid text starts SearchTask4.
        if (theSearchString.length() > 0) {
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = YES;
                MainFragment2.searchText = AppUtils.normalizeSearchText(theSearchString);
                if (AppUtils.isValidSearch(MainFragment2.searchText) == NO) {
                    alert = new AlertDialog.Builder(getActivity()).create();
                    alert.setTitle("Attention:");
                    alert.setCanceledOnTouchOutside(NO);
                    alert.setCancelable(NO);
                    alert.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                            ; // No-op
                        }
                    });
                    alert.show();
                    MainFragment2.isSearching = NO;
                }
                else {
                    SearchTask4 searchTask = new SearchTask4(this, this);
                    searchTask.execute(MainFragment2.searchText);
                }
            }
        }
        else {
            alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(NO);
            alert.setCancelable(NO);
            alert.setMessage(getActivity().getString(R.string.search_category));
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    ; // No-op
                }
            });
            alert.show();
        }
    }

    /*
     * Sets the category field to the selected category name
     */
    public void setCategory(String key)
    {
        AlertDialog alert;

        // A null or empty key shows an error and leaves the category text unchanged.
        if ((key != null) && (key.length() > 0)) {
            categoryField.setText(key);
        } else {
            alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle("Herb Category Name Error!");
            alert.setCanceledOnTouchOutside(NO);
            alert.setCancelable(NO);
            alert.setMessage("The Category Name you entered is not found.");
            alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    ; // No-op
                }
            });
            alert.show();
        }
    }

    // Intentionally empty
    public void dialogCancelled() {}

    // Intentionally empty
    public void dialogDismissed() {}

    // Intentionally empty
    public void dialogClosed() {}

    /**
     * Empty body. The English and botanical fields in read mode and the name label register this
     * fragment, so their clicks have no effect here.
     */
    @Override public void onClick(View v)
    {
    }

    /*** Class vars ***/
    int rowOffset, colOffset;
    Fragment dialogFragment = null;
    /**
     * Static reference that confirmDelete and showSearch set to the instance that opened the
     * dialog.
     */
    static HerbDetailFragment dialogTarget;

}
