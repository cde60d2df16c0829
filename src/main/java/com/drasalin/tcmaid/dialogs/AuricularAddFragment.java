/*
 * Presents a form for a user-defined auricular point and inserts it as a new row of
 * userDB.auricular. onCreateView opens the database, fills the category list shared through
 * MainFragment2 for the spinner and configures the input fields. onPause closes the database, and
 * onResume reopens it and redraws any chosen picture. A picture picked from the gallery is scaled,
 * shown and written as a PNG file named after the point, and that path goes into the record's
 * alt_image column. Form text, spinner position and image path survive recreation through the
 * saved-state bundle. The save menu item validates and inserts the record, then removes the
 * fragment in base_layout.
 */
package com.drasalin.tcmaid.dialogs;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;
import com.crashlytics.android.Crashlytics;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Auricular point addition fragment.
 *
 * <p>Provides a form for adding new auricular acupuncture points including:</p>
 * <ul>
 *   <li>Point name, location, and indications</li>
 *   <li>Category selection via spinner</li>
 *   <li>Image selection from gallery</li>
 *   <li>Notes entry</li>
 * </ul>
 *
 */
public class AuricularAddFragment extends Fragment
        implements AdapterView.OnItemSelectedListener {

    /*************** COMMS BLOCK ********************/

    private static final int ALT_PIC_INT = 0;

    /*************** FORM VAR BLOCK ********************/

    // Layout components
    ScrollView scrollView;
    /**
     * Fetched again from rootView before each image is drawn; the old bitmap is cleared and the
     * reference dropped first.
     */
    ImageView a_iv;
    EditText a_name;
    EditText a_location;
    EditText a_indications;
    Spinner a_pointcategory_spinner;
    EditText a_notes;

    // Data fields
    String a_ip;            // Alternate image path
    /**
     * Copied from the name field in pickImage and used in the stored image's file name, so
     * renaming the point after picking does not rename the file.
     */
    String a_pointName;
    /**
     * Null until the spinner reports a selection; onSaveInstanceState and insertRecord turn null
     * into an empty string.
     */
    String a_category;

    // UI state
    int a_catindex = 0;
    /**
     * Starts true, and the class uses it and noDBAlter as the values true and false: hasAltImage =
     * canDBAlter sets true, and insertOK = noDBAlter marks a failure.
     */
    boolean canDBAlter = true;
    /**
     * Field initializers run in textual order, so this reads canDBAlter after it is set:
     * noDBAlter, needsNewIP, needsToSaveRecord and needsToDoWarnings start false, and
     * doListClearing starts true.
     */
    boolean noDBAlter = !canDBAlter;
    boolean needsNewIP = noDBAlter;
    boolean needsToSaveRecord = noDBAlter;
    boolean needsToDoWarnings = noDBAlter;
    boolean doListClearing = canDBAlter;
    /**
     * Set to a one-pixel translation before each image is applied to a_iv, and recreated first if
     * it is null.
     */
    Matrix a_matrix = new Matrix();
    /**
     * Becomes true once a scaled picture is displayed; reloadImage draws only while it is true.
     */
    boolean hasAltImage = false;
    // Set while the soft keyboard is shown, so a touch on the category spinner hides it.
    boolean pendingCheck;
    /**
     * Set once in the home branch and not cleared here, so later home presses just return true
     * without acting.
     */
    private boolean isFinishing = false;        // guard to prevent double-activation of action_bar
    /**
     * Inflated in onCreateView; every view lookup goes through it, so setupViews and the image
     * code need it set first.
     */
    View rootView;
    /**
     * True from onActivityCreated until the next onResume, which copies it into shouldGoToTop when
     * the intent has extras and then clears it.
     */
    private boolean oneLaunch = false;

    /**
     * True while a_iv shows the nopicture placeholder; reloadImage and onDestroy then clear a_iv's
     * background instead of releasing its bitmap.
     */
    private boolean usePictureViewRemover = false;
    /**
     * Holds the handle returned by the keyboard-visibility registration in onCreateView, so
     * onDestroyView can unregister it.
     */
    private net.yslibrary.android.keyboardvisibilityevent.Unregistrar keyboardUnregistrar;

    /*************** SQL 'x'ECUTE BLOCK ********************/

    private AppSettings datasource;
    /**
     * Set by openDatabase and used by every query and the insert; closeDatabase leaves it set
     * unless the close throws a non-SQL exception, so onResume also tests isOpen.
     */
    private SQLiteDatabase db;
    private UnusedPlaceholder categorySource;

    /*************** LIFECYCLE METHODS ********************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the database before initialize, because loadCategories queries db and setupViews reads
     * settings from datasource; the layout is inflated before initialize for the same reason,
     * since every view is found through rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Make sure things used are ready
        super.onCreateView(inflater, container, savedInstanceState);

        openDatabase();

        // When data is ready, the orientation from getPreferredOrientation is applied only if it
        // is portrait or reverse portrait; any other value leaves the requested orientation as it
        // was.
        if (MainFragment2.isDataReady) {
            int currentOrientation = AppUtils.getPreferredOrientation(
                    getActivity(), 1);
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }

        // Build the fragment from its layout xml
        rootView = inflater.inflate(R.layout.auricular_detailed_add,
                container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);
        // Ensure to start top of view
        scrollView.smoothScrollTo(0, 0);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        // Passes true, so the category list is rebuilt on every view creation.
        initialize(canDBAlter);

        // Visibility changes are passed to a BooleanCallbackAdapter built with this fragment.
        keyboardUnregistrar = net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.registerEventListener(getActivity(),
                new BooleanCallbackAdapter(this));

        return rootView;
    }

    /**
     * Every orientation falls through to the empty default block, so only the superclass reacts to
     * a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_PORTRAIT:
            default: {
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing before inflating drops items already in the menu, leaving just the
        // save_photo_menu items; the menu appears at all because onResume calls setHasOptionsMenu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save_photo_menu, menu);
    }

    /**
     * Home finishes the activity, the photo item opens the picker and the save item runs
     * saveAndClose; home returns true even when isFinishing is already set, so the event is
     * consumed without acting.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            if (!isFinishing) {
                isFinishing = true;
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through a_notes' window token; the views of one window
                // share that token.
                imm.hideSoftInputFromWindow(a_notes.getWindowToken(), 0);
                MainFragment2.pendingRefresh = canDBAlter;
                // resetSession sets pendingRefresh again and pops one selection entry, the same
                // steps saveAndClose takes after a successful insert.
                resetSession();
                getActivity().finish();
            }
            return true;
        }
        if (id == R.id.menu_photo) {
            pickImage();
            return true;
        }
        else if (id == R.id.menu_save) {
            saveAndClose();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts the splash timer that onResume cancels, then closes the database while the fragment
     * is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentBaseClass.startSplashTimer();
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A NullPointerException, raised when the activity or a_notes is gone by the time the
        // fragment stops, is only logged.
        try {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(a_notes.getWindowToken(), 0);
        } catch (NullPointerException n) {
            Log.e("onStop()", n.getLocalizedMessage());
        }
    }

    /**
     * Reopens the database, turns on the options menu and, when a_ip holds a path, redraws that
     * image; this is how a path restored in onActivityCreated becomes visible, because reloadImage
     * in onCreateView ran before the restore.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();
        // closeDatabase in onPause does not null db when the close succeeds, so the isOpen test is
        // what catches a closed handle.
        if ((db == null) || (!db.isOpen()))
            openDatabase();
        setHasOptionsMenu(canDBAlter);

        Bundle b = getActivity().getIntent().getExtras();
        boolean shouldGoToTop = false;
        if (b != null)
            shouldGoToTop = oneLaunch;
        oneLaunch = noDBAlter;

        // An empty path, which is what restoreState yields when no image was chosen, skips the
        // redraw.
        if ((a_ip != null) && (a_ip.length() > 0)) {
            try {
                a_iv.setImageBitmap(null);
                a_iv = null;
                System.gc();

                a_iv = (ImageView) rootView.findViewById(R.id.a_image);
                if (a_matrix == null)
                    a_matrix = new Matrix();
                a_matrix.setTranslate(1, 1);
                a_iv.setImageMatrix(a_matrix);

                Bitmap resizedBitmap =
                        AppUtils.loadBitmap(a_ip);
                // If the file cannot be loaded, the nopicture drawable is shown with its bounds
                // capped at the size getScaledSize returns for screenDensity2 in both dimensions,
                // and usePictureViewRemover is set for the cleanup paths.
                if (resizedBitmap == null) {
                    a_iv.setImageResource(R.drawable.nopicture);
                    a_iv.setAdjustViewBounds(canDBAlter);
                    Point xy = AppUtils.getScaledSize(
                            MainFragment2.screenDensity2,
                            MainFragment2.screenDensity2);
                    a_iv.setMaxWidth(xy.x);
                    a_iv.setMaxHeight(xy.y);
                    usePictureViewRemover = canDBAlter;
                } else {
                    BitmapDrawable effect =
                            AppUtils.createScaledDrawable(
                                    getResources(),
                                    resizedBitmap,
                                    a_ip,
                                    MainFragment2.screenDensity2,
                                    getActivity().getWindow());

                    // The loaded bitmap is recycled only if createScaledDrawable produced a new
                    // one; when the drawable holds the same bitmap, recycling it would break the
                    // picture now on screen.
                    if (effect.getBitmap() != resizedBitmap)
                        AppUtils.recycleBitmap(resizedBitmap);

                    a_iv.setImageDrawable(effect);
                    hasAltImage = canDBAlter;
                }
            } catch (Exception e) {
                Log.e("AA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * a_category and a_ip are null until set and are saved as empty strings, which onResume reads
     * as no image; each key here must match the one read in restoreState.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        String name = a_name.getText().toString();
        String location = a_location.getText().toString() == null
                ? "" : a_location.getText().toString();
        String indications = a_indications.getText().toString() == null
                ? "" : a_indications.getText().toString();
        String category = a_category == null
                ? "" : a_category;
        String notes = a_notes.getText().toString() == null
                ? "" : a_notes.getText().toString();
        String imagePath = a_ip == null
                ? "" : a_ip;
        savedInstanceState.putString("siaddauricularname", name);
        savedInstanceState.putString("siaddauricularlocation", location);
        savedInstanceState.putString("siaddauricularindications", indications);
        savedInstanceState.putString("siaddauricularcat", category);
        // Saved as a spinner position, not a name; restoreState reselects by this position in
        // MainFragment2.categories.
        savedInstanceState.putInt("siaddauricularcatid", a_catindex);
        savedInstanceState.putString("siaddauricularnotes", notes);
        savedInstanceState.putString("siaddauricularip", imagePath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Marks the first resume after creation; onResume reads and clears it.
        oneLaunch = canDBAlter;
        AppUtils.checkBundle(savedInstanceState, 1);
        // A null bundle means a fresh start, so the form keeps its empty fields and spinner
        // position 0.
        if (savedInstanceState != null)
            restoreState(savedInstanceState);
    }

    /**
     * Runs after onCreateView, so the views already exist; fields, category, index and image path
     * are read back under the keys written in onSaveInstanceState.
     */
    private void restoreState(Bundle savedInstanceState) {
        // Restore previous state (including selected item index)
        AppUtils.checkBundle(savedInstanceState, 1);
        a_name.setText(savedInstanceState.getString("siaddauricularname"));
        a_location.setText(savedInstanceState.getString("siaddauricularlocation"));
        a_indications.setText(savedInstanceState.getString("siaddauricularindications"));
        a_category = savedInstanceState.getString("siaddauricularcat");
        a_catindex =  savedInstanceState.getInt("siaddauricularcatid");
        // The position is applied to the list loadCategories just rebuilt and sorted, so it picks
        // the same category only while that list has the same contents as when the state was
        // saved.
        a_pointcategory_spinner.setSelection(a_catindex);
        a_notes.setText(savedInstanceState.getString("siaddauricularnotes"));
        // Only stored here; onResume draws it.
        a_ip = savedInstanceState.getString("siaddauricularip");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; the null check covers the case where
        // registration did not happen.
        if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
    }

    /**
     * Clears the category list shared through MainFragment2, so a screen reading it afterwards
     * finds it empty until loadCategories refills it, then closes the database and releases the
     * image and the views under adaRV, printing any exception.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clean up this fragment
        MainFragment2.categories.clear();
        //--- Close sql connection explicitly where used
        closeDatabase();

        try {
            // Only the placeholder case clears the background here.
            if (usePictureViewRemover)
                a_iv.setBackgroundResource(0);
            AppUtils.releaseViews(rootView.findViewById(R.id.adaRV));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.gc();

    }

    /*************** ACTIVITY EVENT BLOCK ********************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two results: requestCode 1350 with resultCode 2 finishes the activity with
        // result 2, and any RESULT_OK, whatever its request code, is read as an image URI in data.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
        if (resultCode == getActivity().RESULT_OK) {
            Uri selectedImageUri = data.getData();
            Log.i("onActivityResult", selectedImageUri.toString());

            //-- Verify it is truly an image file
            try {
                // isImageUri is checked before anything is released, so a non-image leaves the
                // current picture in place and shows a warning.
                if (AppUtils.isImageUri(
                        getContext(), selectedImageUri)) {
                    AppUtils.releaseImageView(
                            a_iv);
                    a_iv.setImageBitmap(null);
                    a_iv = null;
                    System.gc();
                    a_iv = (ImageView) rootView.findViewById(R.id.a_image);
                    if (a_matrix == null)
                        a_matrix = new Matrix();
                    a_matrix.setTranslate(1, 1);
                    a_iv.setImageMatrix(a_matrix);

                    Bitmap resizedBitmap;
                    // The stream closes when this try block ends, before the bitmap is scaled; a
                    // failure to open it throws IOException, caught below.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(selectedImageUri)) {
                        resizedBitmap = AppUtils.decodeBitmap(in);
                    }
                    // A null decode is only logged; the image view stays cleared and a_ip keeps
                    // any earlier path.
                    if (resizedBitmap == null) {
                        Log.e("AuricularAdd", "Bitmap is null");
                    } else {
                        BitmapDrawable effect =
                                AppUtils.createScaledDrawable(
                                        getResources(),
                                        resizedBitmap,
                                        selectedImageUri.toString(),
                                        MainFragment2.screenDensity2,
                                        getActivity().getWindow());

                        if (effect.getBitmap() != resizedBitmap)
                            AppUtils.recycleBitmap(resizedBitmap);

                        a_iv.setImageDrawable(effect);
                        hasAltImage = canDBAlter;

                        // Save image to local storage
                        a_ip = String.format(Locale.getDefault(), "%s%s/%s_alt.png",
                                Environment.getExternalStorageDirectory(),
                                getString(R.string.image_path), a_pointName);

                        // The path built above is the external storage directory, then the
                        // image_path string, then "/", the point name and "_alt.png", so a point
                        // named Shen Men ends in "/Shen Men_alt.png"; it is also stored in the
                        // activity intent under the saved-state key.
                        getActivity().getIntent().putExtra("siaddauricularip", a_ip);

                        try {
                            // The scaled bitmap is written, not the original. PNG is lossless, so
                            // the quality value 90 has no effect. A write failure is logged and
                            // a_ip is cleared.
                            try (FileOutputStream out = new FileOutputStream(a_ip)) {
                            effect.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.flush();
                            }
                        } catch (Exception e) {
                            a_ip = null;
                            Log.e("AA:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage());
                        }
                    }
                } else {
                    // The warning cannot be cancelled, so the user must press OK; the current
                    // image and a_ip are left unchanged.
                    AlertDialog dialog
                            = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle("Warning:");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setMessage(
                            getString(R.string.wrong_mime_type_not_image));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new NoopClickListener(this));
                    dialog.show();
                }
            } catch (IOException ioe) {
                Log.e("AA:onActivityResult", "Failed to process alternate image: " + ioe.getLocalizedMessage());
            }
        }
    }

    /*************** CRUD BLOCK ********************/

    protected void saveAndClose() {
        // The keyboard is hidden first, whether or not the save succeeds.
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(a_notes.getWindowToken(), 0);
        // insertRecord() returns false for a rejected name, a validation error or a failed insert, and the form
        // then stays open. The refresh flag and selection pop happen only on success.
        if (insertRecord(a_ip)) {
            MainFragment2.pendingRefresh = canDBAlter;
            SelectionStackHelper.popSelectionArguments(1);

            // When no fragment is in base_layout, the record is still saved but nothing is removed
            // or popped.
            if (getFragmentManager().findFragmentById(
                    R.id.base_layout) != null) {
                getFragmentManager().beginTransaction().remove(
                        getFragmentManager().findFragmentById(R.id.base_layout)
                ).commit();
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Requires a point name first, because the stored image file is named after it; then checks
     * storage permission and starts the gallery picker with request code ALT_PIC_INT, whose result
     * arrives in onActivityResult.
     */
    protected void pickImage() {
        a_pointName = a_name.getText().toString();
        if ((a_pointName == null) || (a_pointName.length() == 0)) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Attention:");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("Please enter a point name before selecting an image.");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new CancelButtonListener(this));
            dialog.show();
        } else {
            // Without permission, a non-cancelable dialog explains the denial and no picker
            // starts.
            if (MainFragment2.hasStoragePermission(getActivity())) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, ALT_PIC_INT);
            } else {
                AlertDialog dialog
                        = new AlertDialog.Builder(getActivity()).create();
                dialog.setTitle("Attention:");
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.setMessage(getActivity().getString(R.string.permission_was_denied));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new PermissionDeniedClickListener(this));
                dialog.show();
            }
        }
    }

    /**
     * Builds the row from the form, checks the name and runs validation, and inserts only when
     * both pass; returns true only when the insert gives a row id other than -1 and throws no
     * SQLException.
     */
    private boolean insertRecord(String altImagePath) {
        // Starts as success; each failing branch below sets it false.
        boolean insertOK = canDBAlter;

        ContentValues values = new ContentValues();
        String nameVal = "";
        String locationVal = "";
        String indicationVal = "";
        String categoryVal = "";
        String notesVal = "";
        String altImageVal = "";
        // One above the table's highest id, then raised to at least 1001: a maximum of 57 gives 58
        // and then 1001, while a maximum of 1500 gives 1501, so ids of 1000 or below are never
        // assigned here.
        int maxID = DatabaseHelper.queryIntOrNegative(AuricularQueries.buildMaxIdQuery(), db)+1;

        // ONLY USE THE CUSTOMER IDS
        if (maxID <= 1000)
            maxID = 1001;

        // The id is stored as a string.
        values.put("_id", Integer.toString(maxID));
        // Only the stored name is capitalized; the duplicate-name check and its message use the
        // text as typed.
        nameVal = TextHelper.capitalizeWords(a_name.getText().toString());
        values.put("point", nameVal);
        locationVal = a_location.getText().toString()
                == null ? "" : a_location.getText().toString();
        values.put("location", locationVal);
        indicationVal = a_indications.getText().toString()
                == null ? "" : a_indications.getText().toString();
        values.put("indication", indicationVal);
        categoryVal = a_category
                == null ? "" : a_category;
        values.put("pointcat", categoryVal);
        notesVal = a_notes.getText().toString()
                == null ? "" : a_notes.getText().toString();
        values.put("notes", notesVal);
        altImageVal = altImagePath
                == null ? "" : altImagePath;
        values.put("alt_image", altImageVal);

        // Reject a name that is already in use
        if (!AuricularQueries.pointExists(a_name.getText().toString(), db)) {
            MessageDialog.newInstance(
                    "Attention", String.format(Locale.getDefault(),
                    "'%s' is already being used. Please enter a unique name.", a_name.getText().toString()))
                    .show(getFragmentManager(), "dialog");

            insertOK = noDBAlter;
        }
        else {
            // The validation option from the settings is passed with the row; a non-empty message
            // blocks the insert and is shown to the user.
            String errMsg = AuricularQueries.validatePoint(datasource.getValidationOption(), values);

            if (errMsg.length() > 0) {
                MessageDialog.newInstance(
                        "Attention", String.format(Locale.getDefault(),
                        "%s Please correct before saving.", errMsg))
                        .show(getActivity().getSupportFragmentManager(), "dialog");

                insertOK = noDBAlter;
            }
            else {
                try {
                    // The table carries the userDB schema prefix; insert returns -1 on failure
                    // without throwing, so both that value and an SQLException mark the save as
                    // failed.
                    if (db.insert("userDB.auricular", null, values) == -1)
                        insertOK = noDBAlter;
                } catch (SQLException e) {
                    insertOK = noDBAlter;
                    DatabaseHelper.logSqlException(e);
                }
            }
        }

        return insertOK;
    }

    /*************** HELPER METHODS ********************/

    private void initialize(boolean launchOnStart) {

        // With false, the spinner uses whatever the shared list already holds.
        if (launchOnStart)
            loadCategories();

        // Categories must be loaded before setupViews builds the adapter, and the views set up
        // before reloadImage uses a_iv.
        setupViews();
        reloadImage();
    }

    /**
     * Load category list for spinner dropdown.
     * Adds the fixed categories, then sorts alphabetically.
     */
    private void loadCategories() {
        SQLiteCursor c_cats = null;
        String sql = "";

        try {
            // Query all distinct auricular point categories
            MainFragment2.pointLocation = AuricularQueries.buildDistinctCategoriesQuery();
            // The query text is kept in sql and MainFragment2.pointLocation, so the crash report
            // below can include it.
            sql = MainFragment2.pointLocation;
            // A null db throws NullPointerException here, which is caught below and reported with
            // the query text.
            c_cats = (SQLiteCursor) db.rawQuery(MainFragment2.pointLocation, null);

            // The shared list is cleared only after the query succeeds, so an SQLException from
            // rawQuery leaves its old contents.
            MainFragment2.categories.clear();
            if (c_cats.moveToFirst()) {
                do {
                    MainFragment2.categories.add(c_cats.getString(0));
                } while (c_cats.moveToNext());
            }
            // Closed here on the normal path; the finally block closes it when an exception
            // interrupts the loop.
            c_cats.close();

            // Add the fixed categories
                MainFragment2.categories.add("ACACD");
                // The fixed names are added without a duplicate check, so one the query also
                // returned appears twice; the sort is case-sensitive, so "Weight Loss" comes
                // before "ear".
                MainFragment2.categories.add("Battlefield");
                MainFragment2.categories.add("NADA");
                MainFragment2.categories.add("Stop Smoking");
                MainFragment2.categories.add("Weight Loss");

            // Sort all added categories alphabetically
            Collections.sort(MainFragment2.categories);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", sql);
            Crashlytics.getInstance().core.logException(npe);
        } finally {
            if ((c_cats != null) && (!c_cats.isClosed())) {
                c_cats.close();
            }
        }
    }

    private void setupViews() {
        // need to get the pertinent data from the device
        if (MainFragment2.screenDensity2 == 0) {
            // Computed once and shared: the shorter screen side in pixels, e.g. 1080 on a 1080 x
            // 2340 display, passed to the image-scaling helpers.
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            MainFragment2.screenDensity2 = Math.min(metrics.widthPixels, metrics.heightPixels);
        }

        a_iv = (ImageView) rootView.findViewById(R.id.a_image);
        if (a_matrix == null)
            a_matrix = new Matrix();
        a_matrix.setTranslate(1, 1);
        a_iv.setImageMatrix(a_matrix);

        // Starts from plain text; the settings below add flags.
        int singleLineType = InputType.TYPE_CLASS_TEXT;
        int multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

        // With auto-capitalization only, sentence caps are added and suggestions stay on; with
        // autocorrect, the autocorrect flag is added; with neither, suggestions are turned off and
        // the visible-password variation is added.
        if (datasource.useAutoCapitalization()) {
            singleLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        if (datasource.useAutoCorrect()) {
            singleLineType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            multiLineType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!datasource.useAutoCapitalization()) {
            singleLineType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            multiLineType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        // --- Following are the input row names
        if (a_name != null)
            a_name = null;
        a_name = (EditText) rootView.findViewById(R.id.a_name);
        TextHelper.configureFilterField(a_name, singleLineType, R.layout.corners_detailed_add_edit);
        a_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        a_name.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new TextInputFilter(this);
        // setFilters replaces the whole filter array, so TextInputFilter is the only filter on the
        // name field afterwards.
        a_name.setFilters(FilterArray);

        if (a_location != null)
            a_location = null;
        a_location = (EditText) rootView.findViewById(R.id.a_location);
        TextHelper.configureFilterField(a_location, multiLineType, R.layout.corners_detailed_add_edit);
        a_location.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (a_indications != null)
            a_indications = null;
        a_indications = (EditText) rootView.findViewById(R.id.a_indications);
        TextHelper.configureFilterField(a_indications, multiLineType, R.layout.corners_detailed_add_edit);
        a_indications.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Following is for category spinner
        if (a_pointcategory_spinner != null)
            a_pointcategory_spinner = null;
        a_pointcategory_spinner =
                (Spinner) rootView.findViewById(R.id.a_pointcategory_spinner);

        // The adapter shows the shared MainFragment2.categories list, the same list onItemSelected
        // reads by position, so the two stay in step only while that list is not changed under the
        // spinner.
        a_pointcategory_spinner.setPrompt("Select from these categories...");
        a_pointcategory_spinner.setOnItemSelectedListener(this);
        SimpleTextAdapter<String> spinAdapter;
        spinAdapter =
                new SimpleTextAdapter<>(getActivity(),
                        R.layout.spinner_item, this.categorySource, MainFragment2.categories);
        spinAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        a_pointcategory_spinner.setAdapter(spinAdapter);
        // Position 0 is the first name after sorting; a_category stays null until onItemSelected
        // is called.
        a_pointcategory_spinner.setSelection(0);
        a_pointcategory_spinner.setOnTouchListener(new KeyboardHideTouchListener2(this));

        // --- Different fields now
        if (a_notes != null)
            a_notes = null;
        a_notes = (EditText) rootView.findViewById(R.id.a_notes);
        TextHelper.configureFilterField(a_notes, multiLineType, R.layout.corners_detailed_add_edit);
        // Notes is the last field, so it gets the Done action while the fields above use Next.
        a_notes.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * On a new instance hasAltImage is false, so this draws only when onCreateView runs again on
     * an instance that already displayed a picture; the steps match the redraw in onResume.
     */
    private void reloadImage() {
        try {
            if ((hasAltImage) &&
                    (a_ip != null) && (a_ip.length() > 0)) {
                // Go ahead and make sure that it isn't set to background
                // first, because we are going to be performing setimagebitmap()
                if (usePictureViewRemover) {
                    // A placeholder shown earlier is cleared through the background and its flag
                    // reset; otherwise the held bitmap is released.
                    a_iv.setBackgroundResource(0);
                    usePictureViewRemover = noDBAlter;
                } else {
                    AppUtils.releaseImageView(a_iv);
                }
                a_iv.setImageBitmap(null);
                a_iv = null;
                System.gc();

                a_iv = (ImageView) rootView.findViewById(R.id.a_image);
                if (a_matrix == null) {
                    a_matrix = new Matrix();
                }
                a_matrix.setTranslate(1, 1);
                a_iv.setImageMatrix(a_matrix);

                Bitmap resizedBitmap =
                        AppUtils.loadBitmap(a_ip);
                if (resizedBitmap == null) {
                    a_iv.setImageResource(R.drawable.nopicture);
                    a_iv.setAdjustViewBounds(canDBAlter);
                    Point xy = AppUtils.getScaledSize(MainFragment2.screenDensity2,
                            MainFragment2.screenDensity2);
                    a_iv.setMaxWidth(xy.x);
                    a_iv.setMaxHeight(xy.y);
                    usePictureViewRemover = canDBAlter;

                } else {
                    BitmapDrawable effect =
                            AppUtils.createScaledDrawable(
                                    getResources(),
                                    resizedBitmap,
                                    a_ip,
                                    MainFragment2.screenDensity2,
                                    getActivity().getWindow());

                    //--- recycle the loaded bitmap only when the drawable holds a different one
                    if (effect.getBitmap() != resizedBitmap)
                        AppUtils.recycleBitmap(resizedBitmap);

                    a_iv.setImageDrawable(effect);
                    hasAltImage = canDBAlter;
                }
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught; it is reported with the image path.
            Crashlytics.getInstance().core.setString("myVariable", a_ip);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /*************** DATABASE MGMT BLOCK ********************/

    // Close the database connection
    private void closeDatabase() {
        // Closes through DatabaseManager; an SQLException is logged, and any other exception drops
        // the db reference so that onResume reopens it.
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

    // Open the database connection.
    private void openDatabase() {
        // Creates fresh settings on every call and loads them from the handle just opened.
        try {
            datasource = new AppSettings();
            db = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            datasource.load(db);
        } catch (SQLException mSQLException) {
            // On failure db keeps its previous value, which is null on first open, and
            // datasource keeps its default settings.
            MessageDialog.newInstance(
                    "Attention",
                    "Please restart TCM Clinic Aid. The database was not able to reopen.")
                    .show(this.getFragmentManager(), "dialog");
        }
    }

    /**
     * The position indexes MainFragment2.categories, the list behind the spinner's adapter; it
     * sets both the category stored with the record and the index saved in the bundle.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        a_category = MainFragment2.categories.get(position);
        a_catindex = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Sets the refresh flag in MainFragment2 and pops one selection entry; used by the home
     * action.
     */
    private void resetSession()
    {
        MainFragment2.pendingRefresh = canDBAlter;
        SelectionStackHelper.popSelectionArguments(1);
    }
}
