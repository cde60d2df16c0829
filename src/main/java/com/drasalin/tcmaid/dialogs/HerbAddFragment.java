/*
 * Collects a new herb record from a form of text fields, a category spinner and an optional picked
 * photo, and inserts it into the user materia medica table. onCreateView opens the shared
 * database, fills the static MainFragment2.favoriteNames list with category names, binds every
 * field and registers a keyboard listener. The list feeds both the spinner adapter and
 * onItemSelected, so it must be loaded before bindViews runs. On save, insertHerb gives the record
 * an id of at least 1001, checks that the name is unique and that required fields are filled, then
 * links the herb to user categories. onPause closes the database and onResume reopens it, so every
 * query must run between those two calls.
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

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.HerbCategoryDao;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Fragment that hosts the add-herb form and listens to its own category spinner.
 */
public class HerbAddFragment extends Fragment
        implements AdapterView.OnItemSelectedListener {

    // --- Herb name / category ---
    EditText nameEdit;
    /**
     * Bound in bindViews; its entries are MainFragment2.favoriteNames in sorted order.
     */
    Spinner categorySpinner;
    /**
     * Category display name from MainFragment2.favoriteNames, set by onItemSelected. insertHerb
     * stores it as mmcategory_item_name and also uses it to look up the real category id by
     * pinyin.
     */
    String selectedCategory;

    // --- English / botanical names ---
    EditText englishEdit;
    EditText botanicalEdit;

    // --- Clinical fields ---
    EditText meridiansEdit;
    EditText tasteEdit;
    EditText temperatureEdit;
    EditText functionsEdit;
    EditText indicationsEdit;
    EditText contraindicationsEdit;
    EditText dosageEdit;
    EditText cautionsEdit;
    EditText combinationsEdit;
    EditText generalFunctionsEdit;
    EditText toxicologyEdit;
    EditText pharmacologyEdit;
    EditText notesEdit;
    EditText herbHerbEdit;
    EditText herbDrugEdit;

    // --- Category helper handed to the spinner adapter ---
    private UnusedPlaceholder categoryHelper;

    /**
     * True while herbImage shows the nopicture drawable because a stored alternate image failed to
     * load; loadAltImage and onDestroy check it to decide whether to clear the background
     * resource.
     */
    private boolean usingPlaceholderImage;

    /**
     * Spinner position, not a database id. onItemSelected sets it, it is saved and restored across
     * instance state, and restoreState passes it back to setSelection.
     */
    int categoryId = 0;

    // --- Layout & image fields ---
    View rootView;
    ScrollView scrollView;
    ImageView herbImage;
    /**
     * One-pixel translate matrix applied to herbImage each time the view is looked up again; it is
     * rebuilt if it is ever null.
     */
    Matrix imageMatrix = new Matrix();
    /**
     * Captured from the name field by pickImage before the picker opens, then used by
     * onActivityResult to build the file name "<name>_alt.png".
     */
    String herbName;
    /**
     * Path of the written alternate PNG, or null. It goes into the alt_image column (stored as ""
     * when null) and is kept in saved state and in the activity intent.
     */
    String altImagePath;
    /**
     * Set once a picked or stored image is shown; loadAltImage only reloads from altImagePath when
     * this is true.
     */
    boolean hasAltImage = false;
    /**
     * Guards the home action so that a repeated tap cannot run the finish sequence twice.
     */
    private boolean finishing = false;
    /**
     * Always true; the class passes it wherever a literal true would go (flags, setHasOptionsMenu,
     * setAdjustViewBounds).
     */
    boolean enabled = true;
    /**
     * Always false, because it is computed once from enabled at construction.
     */
    boolean disabled = !enabled;
    boolean imageNeedsRefresh = false;
    boolean initialFlag = enabled;
    boolean imagePending = false;
    boolean imageLoaded = false;
    /**
     * Set true in onActivityCreated and false again in onResume.
     */
    private boolean activityReady = false;
    /**
     * Handle returned by the keyboard visibility library; onDestroyView unregisters it so the
     * listener does not outlive the view.
     */
    private net.yslibrary.android.keyboardvisibilityevent.Unregistrar keyboardUnregistrar;
    /**
     * Settings reader tied to the current database handle; openDatabase recreates it each time the
     * database is opened.
     */
    private AppSettings dataAccess;
    /**
     * Handle from the shared DatabaseManager, used for all queries and inserts here. closeDatabase
     * closes the manager, so callers check isOpen before reuse.
     */
    private SQLiteDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    /**
     * Opens the database first, because loadHerbNames and the settings reads inside refreshViews
     * both query it. It then builds the form and attaches the keyboard listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        openDatabase();
        /** Lock orientation to either portrait or reverse portrait **/
        if (MainFragment2.isDataReady) {
            // The two handled return values, 1 and 9, match the ActivityInfo portrait and
            // reverse-portrait constants. Any other result leaves the orientation unchanged.
            int resolved = AppUtils.resolveOrientation(getActivity(), 1);
            if (resolved == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (resolved == 9) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        rootView = inflater.inflate(R.layout.herbs_detailed_add, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);
        scrollView.smoothScrollTo(0, 0);
        // Keeps the soft keyboard closed when the form first appears, so no field gets input until
        // the user taps one.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // true means the category list is reloaded before the views are bound. The spinner adapter
        // reads the list during binding, so the order matters.
        refreshViews(true);

        // The keyboard listener receives this fragment; the registration is undone in
        // onDestroyView.
        keyboardUnregistrar = net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.registerEventListener(getActivity(), new ToggleChangeListener(this));

        return rootView;
    }

    /**
     * Both orientation branches and the default do nothing, so a configuration change only runs
     * the superclass handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int currentOrientation = newConfig.orientation;
        switch(currentOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;

            default:
        }
    }
    /**
     * Clearing the menu first drops any items the activity added, so only save and photo from
     * save_photo_menu are shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save_photo_menu, menu);
    }

    /**
     * Home leaves the screen without saving, save runs saveHerb, and photo runs pickImage. Any
     * other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {

            case android.R.id.home:
                // After the first tap, finishing stays true, so later home taps only return true.
                if (!finishing) {
                    finishing = true;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // notesEdit supplies a window token, because any view in the window can be
                    // used to hide the keyboard.
                    imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);
                    // Raises the shared refresh flag so the list screen reloads; finishWithResult
                    // sets it again and pops the selection arguments.
                    MainFragment2.pendingRefresh = enabled;
                    finishWithResult();
                    getActivity().finish();
                }
                return true;

            case R.id.menu_save:
                saveHerb();
                return true;

            case R.id.menu_photo:
                pickImage();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Marks the app as paused for the foreground/background check and closes the database.
     * onResume must reopen it before any query.
     */
    @Override
    public void onPause() {
        super.onPause();
        FragmentBaseClass.markPaused();
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hide the soft keyboard
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);
        } catch (NullPointerException npe) {
            Log.e("onStop()", npe.getLocalizedMessage());
        }
    }

    /**
     * Reopens the database if needed, turns on the options menu and reloads a stored alternate
     * image. The image reload covers the case where the view was rebuilt while altImagePath was
     * kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (FragmentBaseClass.wasInBackground)
            Log.d("ForeBackCheck", "Returned from background");

        FragmentBaseClass.markResumed();
        // closeDatabase does not clear the field on a normal close, so isOpen is what catches a
        // handle closed in onPause.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        Bundle extras;
        // The menu is requested on every resume, so onCreateOptionsMenu runs with this fragment's
        // items.
        setHasOptionsMenu(enabled);
        extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            boolean wasReady = activityReady;
        }
        // disabled is false, so activityReady is cleared on each resume.
        activityReady = disabled;
        // Runs only for a non-empty path. A null path (no picture, or a failed write) leaves the
        // current image untouched.
        if (altImagePath != null && 0 < altImagePath.length()) {
            try {
                // Detaches the current bitmap, drops the reference and asks for a collection
                // before the same view is looked up again and given a new image.
                herbImage.setImageBitmap(null);
                herbImage = null;
                System.gc();
                herbImage = (ImageView)rootView.findViewById(R.id.h_image);
                if (imageMatrix == null) imageMatrix = new Matrix();
                imageMatrix.setTranslate(1.0f, 1.0f);
                herbImage.setImageMatrix(imageMatrix);

                Bitmap bm = AppUtils.loadBitmap(altImagePath);
                // A missing or undecodable file shows the nopicture drawable instead.
                // computeMaxSize receives the shorter screen side for both width and height, and
                // the result caps the view size.
                if (bm == null) {
                    herbImage.setImageResource(R.drawable.nopicture);
                    herbImage.setAdjustViewBounds(enabled);
                    Point pt = AppUtils.computeMaxSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                    herbImage.setMaxWidth(pt.x);
                    herbImage.setMaxHeight(pt.y);
                    usingPlaceholderImage = true;
                } else {
                    BitmapDrawable bd = AppUtils.createDrawable(getResources(), bm, altImagePath, MainFragment2.screenDensity2, getActivity().getWindow());
                    // createDrawable may return a drawable backed by a different bitmap. In that
                    // case the decoded bitmap is no longer needed and is recycled; if it is the
                    // same bitmap, it must stay alive.
                    if (bd.getBitmap() != bm) {
                        AppUtils.recycleBitmap(bm);
                    }
                    herbImage.setImageDrawable(bd);
                    hasAltImage = enabled;
                }
            } catch (Exception e) {
                Log.e("HA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Saves every form field under an "SIAddHerbs..." key that restoreState reads back. Name,
     * English and botanical are saved with each word capitalized; the other fields are saved as
     * typed.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String value;

        outState.putString("SIAddHerbsName", TextHelper.capitalizeWords(nameEdit.getText().toString()));
        outState.putInt("SIAddHerbsCategoryId", categoryId);

        value = englishEdit.getText().toString();
        outState.putString("SIAddHerbsEnglish", TextHelper.capitalizeWords(value == null ? "" : englishEdit.getText().toString()));

        value = botanicalEdit.getText().toString();
        outState.putString("SIAddHerbsBotanical", TextHelper.capitalizeWords(value == null ? "" : botanicalEdit.getText().toString()));

        value = meridiansEdit.getText().toString();
        outState.putString("SIAddHerbsMeridians", value == null ? "" : meridiansEdit.getText().toString());

        value = tasteEdit.getText().toString();
        outState.putString("SIAddHerbsTaste", value == null ? "" : tasteEdit.getText().toString());

        value = functionsEdit.getText().toString();
        outState.putString("SIAddHerbsFunctions", value == null ? "" : functionsEdit.getText().toString());

        value = indicationsEdit.getText().toString();
        outState.putString("SIAddHerbsIndications", value == null ? "" : indicationsEdit.getText().toString());

        value = contraindicationsEdit.getText().toString();
        outState.putString("SIAddHerbsContraIndications", value == null ? "" : contraindicationsEdit.getText().toString());

        value = dosageEdit.getText().toString();
        outState.putString("SIAddHerbsDosage", value == null ? "" : dosageEdit.getText().toString());

        value = notesEdit.getText().toString();
        outState.putString("SIAddHerbsNotes", value == null ? "" : notesEdit.getText().toString());

        value = combinationsEdit.getText().toString();
        outState.putString("SIAddHerbsCombinations", value == null ? "" : combinationsEdit.getText().toString());

        value = temperatureEdit.getText().toString();
        outState.putString("SIAddHerbsTemperature", value == null ? "" : temperatureEdit.getText().toString());

        value = generalFunctionsEdit.getText().toString();
        outState.putString("SIAddHerbsGeneralFunction", value == null ? "" : generalFunctionsEdit.getText().toString());

        value = cautionsEdit.getText().toString();
        outState.putString("SIAddHerbsCautions", value == null ? "" : cautionsEdit.getText().toString());

        // Saved separately from categoryId, because insertHerb looks up the category by this name,
        // not by spinner position.
        outState.putString("SIAddHerbsCategory", selectedCategory);

        value = herbDrugEdit.getText().toString();
        outState.putString("SIAddHerbsHerbDrug", value == null ? "" : herbDrugEdit.getText().toString());

        value = herbHerbEdit.getText().toString();
        outState.putString("SIAddHerbsHerbHerb", value == null ? "" : herbHerbEdit.getText().toString());

        value = pharmacologyEdit.getText().toString();
        outState.putString("SIAddHerbsPharmacology", value == null ? "" : pharmacologyEdit.getText().toString());

        value = toxicologyEdit.getText().toString();
        outState.putString("SIAddHerbsToxicology", value == null ? "" : toxicologyEdit.getText().toString());

        // altImagePath may be null here; restoreState then restores null, and no image reload
        // happens on resume.
        outState.putString("SIAddHerbsAltImagePath", altImagePath);
    }

    /**
     * Runs after onCreateView, so every EditText and the spinner are already bound when
     * restoreState writes into them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityReady = enabled;
        AppUtils.logBundle(savedInstanceState, 32);
        if (savedInstanceState != null)
            restoreState(savedInstanceState);
    }

    /**
     * Writes saved values back into the bound views. It must run after bindViews, or the field
     * references would still be null.
     */
    private void restoreState(Bundle savedInstanceState) {
        AppUtils.logBundle(savedInstanceState, 32);
        nameEdit.setText(savedInstanceState.getString("SIAddHerbsName"));
        categoryId = savedInstanceState.getInt("SIAddHerbsCategoryId");
        // Restores the spinner position. Once the spinner reports the selection, onItemSelected
        // sets selectedCategory and categoryId again from the list entry at that position.
        categorySpinner.setSelection(categoryId);
        englishEdit.setText(savedInstanceState.getString("SIAddHerbsEnglish"));
        botanicalEdit.setText(savedInstanceState.getString("SIAddHerbsBotanical"));
        meridiansEdit.setText(savedInstanceState.getString("SIAddHerbsMeridians"));
        tasteEdit.setText(savedInstanceState.getString("SIAddHerbsTaste"));
        functionsEdit.setText(savedInstanceState.getString("SIAddHerbsFunctions"));
        indicationsEdit.setText(savedInstanceState.getString("SIAddHerbsIndications"));
        contraindicationsEdit.setText(savedInstanceState.getString("SIAddHerbsContraIndications"));
        dosageEdit.setText(savedInstanceState.getString("SIAddHerbsDosage"));
        notesEdit.setText(savedInstanceState.getString("SIAddHerbsNotes"));
        combinationsEdit.setText(savedInstanceState.getString("SIAddHerbsCombinations"));
        temperatureEdit.setText(savedInstanceState.getString("SIAddHerbsTemperature"));
        generalFunctionsEdit.setText(savedInstanceState.getString("SIAddHerbsGeneralFunction"));
        cautionsEdit.setText(savedInstanceState.getString("SIAddHerbsCautions"));
        // Restored directly, so the category name is set even before the spinner delivers a
        // selection event.
        selectedCategory = savedInstanceState.getString("SIAddHerbsCategory");
        herbDrugEdit.setText(savedInstanceState.getString("SIAddHerbsHerbDrug"));
        herbHerbEdit.setText(savedInstanceState.getString("SIAddHerbsHerbHerb"));
        pharmacologyEdit.setText(savedInstanceState.getString("SIAddHerbsPharmacology"));
        toxicologyEdit.setText(savedInstanceState.getString("SIAddHerbsToxicology"));
        altImagePath = savedInstanceState.getString("SIAddHerbsAltImagePath");
    }   // /restoreState()

    /**
     * Unregistering here, not in onDestroy, stops the keyboard listener from reaching a view that
     * no longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
    }

    /**
     * Clears the shared category list, closes the database and releases views. Exceptions during
     * release are printed and ignored, so destruction always completes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // favoriteNames is static and shared; clearing it means the next screen that uses it must
        // reload it.
        MainFragment2.favoriteNames.clear();
        // Close the database, then release the views
        closeDatabase();
        try {
            // Only the placeholder path set a background resource to clear; a decoded image is
            // left to releaseView.
            if (usingPlaceholderImage)
                herbImage.setBackgroundResource(0);
            AppUtils.releaseView(rootView.findViewById(R.id.hdaRV));
        }catch (Exception ex) {

            ex.printStackTrace();
        }

        System.gc();
    }

    /**
     * A result of 2 for request 1350 is passed on to the activity, which then finishes.
     * Separately, any RESULT_OK is treated as a picked image from the gallery intent started by
     * pickImage.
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

        if (resultCode == getActivity().RESULT_OK) {
            // The picked content URI; its MIME type decides between decoding it and showing the
            // wrong-type warning.
            Uri image = data.getData();

            Log.i("onActivityResult", image.toString());
            try {
                // Non-image content skips all decoding and shows a dialog that the user cannot
                // dismiss except through OK.
                if (AppUtils.isImageUri(getContext(), image)) {

                    // Releases the old image before the view is looked up again, so two full
                    // bitmaps are not held at once.
                    AppUtils.clearImageView(herbImage);
                    herbImage.setImageBitmap(null);
                    herbImage = null;
                    System.gc();
                    herbImage = (ImageView) rootView.findViewById(R.id.h_image);
                    if (imageMatrix == null) imageMatrix = new Matrix();
                    imageMatrix.setTranslate(1.0f, 1.0f);
                    herbImage.setImageMatrix(imageMatrix);
                    Bitmap bmp;
                    // try-with-resources closes the content stream even when decoding throws; an
                    // IOException here falls to the outer catch.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(image)) {
                        bmp = AppUtils.decodeStream(in);
                    }
                    if (bmp == null) {
                        Log.e("HerbAdd", "Bitmap is null");
                    } else {
                        BitmapDrawable bd = AppUtils.createDrawable(getResources(), bmp, image.toString(), MainFragment2.screenDensity2, getActivity().getWindow());
                        // Same rule as in onResume: recycle the decoded bitmap only when the
                        // drawable holds a different one.
                        if (bd.getBitmap() != bmp) {
                            AppUtils.recycleBitmap(bmp);
                        }
                        herbImage.setImageDrawable(bd);
                        hasAltImage = enabled;
                        // Build the alternate image path from the herb name
                        altImagePath = String.format(Locale.getDefault(), "%s%s/%s_alt.png", Environment.getExternalStorageDirectory(), getString(R.string.image_path), herbName);
                        // Keep the alternate image path in the activity's intent
                        getActivity().getIntent().putExtra("SIAddHerbsAltImagePath", altImagePath);

                        // The file name depends on herbName, so two records with the same name
                        // would share one path; insertHerb's unique-name check keeps record names
                        // distinct.
                        try (FileOutputStream fos = new FileOutputStream(altImagePath)) {
                            // The file is written only after the path has been stored in the
                            // intent. A write failure clears altImagePath, so no path to a missing
                            // file is saved with the record. PNG is lossless, so the quality value
                            // 90 has no effect.
                            bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fos);
                            fos.flush();
                        } catch (Exception e) {
                            Log.e("AD:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage());
                            altImagePath = null;
                        }
                    }
                } else {
                    // Shown for non-image content; CancelClickListener2 receives this fragment.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle("Warning:");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setMessage(getString(R.string.wrong_mime_type_not_image));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new CancelClickListener2(this));
                    dialog.show();
                }
            } catch (IOException e) {
                Log.e("HA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());

            }// / catch()
        }// / if (resultCode == RESULT_OK)
    }


    /**
     * Hides the keyboard, then tries the insert. Only on success does it raise the refresh flag,
     * pop the selection arguments and remove the fragment at base_layout. On failure the form
     * stays, with whatever dialog insertHerb showed.
     */
    protected void saveHerb() {
        // Dismiss the keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notesEdit.getWindowToken(), 0);

        // The field altImagePath is passed explicitly, and insertHerb stores it in alt_image.
        if (insertHerb(altImagePath)) {
            MainFragment2.pendingRefresh = enabled;
            SelectionStackHelper.popSelectionArguments(32);
            // The remove transaction and the back-stack pop run only when a fragment is found at
            // base_layout; otherwise this screen stays after a successful save.
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Requires a herb name first, because the image file is named after it, and checks storage
     * permission before opening the gallery picker.
     */
    protected void pickImage() {
        // Saved now so that onActivityResult uses the name typed at pick time, even if the field
        // changes later.
        herbName = nameEdit.getText().toString();
        if (herbName == null || herbName.length() == 0) {
            // Display an error
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Attention:");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage("Please enter an herb name before selecting an image.");
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new IgnoreClickListener3(this));
            dialog.show();
            return;
        }
        // Without permission, the dialog explains and the picker is not opened.
        if (!MainFragment2.hasStoragePermission(getActivity())) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setTitle("Attention:");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(getActivity().getString(R.string.permission_was_denied));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new NeutralClickListener(this));
            dialog.show();
            return;
        }
        // Request code 0 is not tested in onActivityResult; any RESULT_OK there is handled as this
        // pick.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 0);
    }

    /**
     * Builds the row, checks the name and the required fields, inserts it, and links the herb to
     * user categories. It returns true only when no check fails and the insert does not return -1.
     * An SQLException is logged, and true is still returned.
     */
    private boolean insertHerb(String altImagePath) {
        boolean result = enabled;
        ContentValues initialValues = new ContentValues();

        // This local shadows the spinner-position field. It is the database id found by the
        // category's pinyin, so later comparisons use real ids.
        int categoryId = MateriaMedicaQueries.findIdByPinyin(this.selectedCategory, database);
        // New id = highest user id + 1, but never below 1001. For example, a query result of 500
        // gives 501, which is raised to 1001, and a result of 1004 gives 1005.
        int herbId = DatabaseHelper.queryIntOrNegative(MateriaMedicaQueries.maxUserIdSql(), database) + 1;
        if (herbId <= 1000) {
            herbId = 1001;
        }

        initialValues.put("_id", Integer.toString(herbId));
        initialValues.put("preparation", "");
        initialValues.put("pinyin", TextHelper.capitalizeWords(nameEdit.getText().toString()));
        initialValues.put("mmcategory", Integer.toString(categoryId));
        initialValues.put("english", englishEdit.getText().toString() == null ? "" : englishEdit.getText().toString());
        initialValues.put("botanical", botanicalEdit.getText().toString() == null ? "" : botanicalEdit.getText().toString());
        initialValues.put("meridians", meridiansEdit.getText().toString() == null ? "" : meridiansEdit.getText().toString());
        initialValues.put("taste", tasteEdit.getText().toString() == null ? "" : tasteEdit.getText().toString());
        initialValues.put("functions", functionsEdit.getText().toString() == null ? "" : functionsEdit.getText().toString());
        initialValues.put("indications", indicationsEdit.getText().toString() == null ? "" : indicationsEdit.getText().toString());
        initialValues.put("contraindication", contraindicationsEdit.getText().toString() == null ? "" : contraindicationsEdit.getText().toString());
        initialValues.put("dosage", dosageEdit.getText().toString() == null ? "" : dosageEdit.getText().toString());
        initialValues.put("remarks", notesEdit.getText().toString() == null ? "" : notesEdit.getText().toString());
        initialValues.put("combinations", combinationsEdit.getText().toString() == null ? "" : combinationsEdit.getText().toString());
        initialValues.put("temp", temperatureEdit.getText().toString() == null ? "" : temperatureEdit.getText().toString());
        initialValues.put("subcategory", "");
        initialValues.put("general_functions", generalFunctionsEdit.getText().toString() == null ? "" : generalFunctionsEdit.getText().toString());
        initialValues.put("cautions", cautionsEdit.getText().toString() == null ? "" : cautionsEdit.getText().toString());
        initialValues.put("mmcategory_item_name", this.selectedCategory);
        initialValues.put("herb_drug", herbDrugEdit.getText().toString() == null ? "" : herbDrugEdit.getText().toString());
        initialValues.put("herb_herb", herbHerbEdit.getText().toString() == null ? "" : herbHerbEdit.getText().toString());
        initialValues.put("pharmacology", pharmacologyEdit.getText().toString() == null ? "" : pharmacologyEdit.getText().toString());
        initialValues.put("toxicology", toxicologyEdit.getText().toString() == null ? "" : toxicologyEdit.getText().toString());
        // The path is stored as "" when no image was saved, so the column is always written.
        initialValues.put("alt_image", altImagePath == null ? "" : altImagePath);

        // Check for unique name
        if (!MateriaMedicaQueries.isPinyinUnique(nameEdit.getText().toString(), database)) {
            // The unique-name test runs after the row is built, but before the required-field
            // check. A duplicate name therefore shows only this dialog and returns false.
            MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "'%s' is already being used. Please enter a unique name.", nameEdit.getText().toString())).show(
                    getActivity().getSupportFragmentManager(), "dialog");
            return false;
        }
        // An empty message means every required field is present. Otherwise the message is shown
        // with a request to correct it, and false is returned.
        String errorMessage = MateriaMedicaQueries.missingFieldsMessage(dataAccess.isUserRecord(), initialValues);
        if (errorMessage.length() > 0) {
            MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving.", errorMessage)).show(
                    getActivity().getSupportFragmentManager(), "dialog");
            result = false;
        } else {
            try {
                // insert returns -1 on failure; that returns false without any dialog.
                if (database.insert("userDB.materiamedica", null, initialValues) == -1) {
                    return false;
                }

                // herbId is at least 1001 by this point, so only a category id above 1000 decides
                // whether the herb is linked to a category.
                if (herbId > 1000 && categoryId > 1000) {
                    HerbCategoryDao.appendHerbToCategory(categoryId, herbId, database);

                    if (categoryId > 1000) {
                        // The stored sort mode applies unless MainFragment2.hitCount holds
                        // something other than -1, which then takes its place.
                        int sortMode = dataAccess.getSortMode();
                        if (MainFragment2.hitCount != -1) {
                            sortMode = MainFragment2.hitCount;
                        }
                        String query = "";
                        // The chosen sort column is 1 for english, 2 for botanical, and pinyin for
                        // any other value.
                        switch (sortMode) {
                            case 1:
                                query += "english";
                                break;
                            case 2:
                                query += "botanical";
                                break;
                            default:
                                query += "pinyin";
                                break;
                        }
                        // Builds the category query with that sort column, stores it in the shared
                        // field and refreshes the top selection arguments so the list opens on the
                        // updated category.
                        MainFragment2.patientComplaint = MateriaMedicaQueries.buildQueryForId(query, database, categoryId);
                        SelectionStackHelper.updateTopSelectionArguments(32);
                    }
                }
            } catch (SQLException sqe) {
                DatabaseHelper.logSqlException(sqe);
            }
        }

        // true only when no check failed; an SQLException after the checks is logged and does not
        // change it.
        return result;
    }

    /** helper function to populate the views with new data*/
    private void refreshViews(boolean updateData) {

        // Callers pass true to reload the category names before binding; bindViews and
        // loadAltImage always run.
        if (updateData) {
            loadHerbNames();
        }
        bindViews();
        loadAltImage();
    }   // / refreshViews()

    /**
     * Fills the shared MainFragment2.favoriteNames with distinct category names, capitalized and
     * sorted, optionally filtered by certification settings. State-board-only takes precedence
     * over NCCAOM-only.
     */
    private void loadHerbNames() {
        SQLiteCursor mcQueryCursor = null;
        String myQuery = "";

        try {
            // Filter by certification requirements if active
            String certFilter = "";
            if (dataAccess.isStateBoardOnly()) {
                certFilter = " WHERE main.materiamedica.req_state_board=1 ";
            } else if (dataAccess.isNccaomOnly()) {
                certFilter = " WHERE main.materiamedica.nccaom_req=1 ";
            }
            //
            //  Selection Statement:
            //
            //          NON PARAMETERIZED
            //
            //---------------------------------------------------------//
            MainFragment2.selectQuery = MateriaMedicaQueries.distinctCategoriesSql(certFilter);
            //---------------------------------------------------------//
            myQuery = MainFragment2.selectQuery;
            // The SQL is built from fixed text plus the filter, so no selection arguments are
            // passed.
            mcQueryCursor = (SQLiteCursor) database.rawQuery(myQuery, null);
            // Cleared just before reading, so a failed query before this point leaves the old
            // list, while a failure during reading leaves a partial list.
            MainFragment2.favoriteNames.clear();
            if (mcQueryCursor.moveToFirst()) {
                do {
                    String cName = mcQueryCursor.getString(0);
                    MainFragment2.favoriteNames.add(TextHelper.capitalizeWords(cName));
                } while (mcQueryCursor.moveToNext());
            }
            // Normal close. The finally block closes the cursor only if an exception skipped this
            // line.
            mcQueryCursor.close();
            // The shared query field holds the SQL only while this method runs.
            MainFragment2.selectQuery = null;
            // Sorted after reading; the spinner positions and onItemSelected indices refer to this
            // sorted order.
            Collections.sort(MainFragment2.favoriteNames);
        } catch (SQLException sqe) {
            DatabaseHelper.logSqlException(sqe);
        } catch (NullPointerException e) {
            // On a null pointer, the query text is recorded in Crashlytics alongside the
            // exception.
            Crashlytics.getInstance().core.setString("myVariable", myQuery);
            Crashlytics.getInstance().core.logException(e);
        } finally {
            if (mcQueryCursor != null && !mcQueryCursor.isClosed()) {
                mcQueryCursor.close();
            }
        }
    } // /loadHerbNames()

    /**
     * Looks up and configures every form view. Names use the single-line input type and all other
     * fields use multi-line; the types come from the auto-capitalize and auto-correct settings.
     * Each field then gets Next as its IME action, except the last, which gets Done.
     */
    private void bindViews() {

        // Computed once and shared: the shorter side of the display in pixels, e.g. 1080 on a
        // 1080x1920 screen. Later image sizing reads this value.
        if (MainFragment2.screenDensity2 == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            MainFragment2.screenDensity2 = Math.min(dm.widthPixels, dm.heightPixels);
        }

        herbImage = (ImageView)rootView.findViewById(R.id.h_image);
        if (imageMatrix == null) imageMatrix = new Matrix();
        // Offset the image by one pixel
        imageMatrix.setTranslate(1.0f, 1.0f);
        herbImage.setImageMatrix(imageMatrix);
        // The class is always TYPE_CLASS_TEXT; flags are added depending on the settings read from
        // dataAccess.
        int singleLineType;
        int multiLineType;
        if (dataAccess.isAutoCapitalizeEnabled()) {
            singleLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;	// text with sentence capitalization
            multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;	// multi-line text with sentence capitalization
        } else {
            singleLineType = InputType.TYPE_CLASS_TEXT;	// plain text
            multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;	// multi-line text
        }
        // Examples: auto-capitalization with auto-correction adds auto-correct to sentence
        // capitalization. Neither setting gives plain text with no suggestions. Auto-capitalization
        // alone keeps sentence capitalization.
        if (dataAccess.isAutoCorrectEnabled()) {
            singleLineType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT; // auto-correct
            multiLineType |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (!dataAccess.isAutoCapitalizeEnabled()) {
            // Used only when both settings are off. The visible-password variation with no
            // suggestions keeps the keyboard from offering completions.
            singleLineType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD; // no suggestions, visible password variation
            multiLineType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        // Herb Name
        if (nameEdit != null)
            nameEdit = null;
        // The same view id is looked up again on each bind, so the field always refers to the
        // current rootView.
        nameEdit = (EditText) rootView.findViewById(R.id.h_name);
        TextHelper.configureFilterField(nameEdit, singleLineType, R.layout.corners_detailed_add_edit);
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        // IME action Next moves focus through the fields. The last field, herb-drug,
        // uses Done.
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // setFilters replaces any filter set by configureFilterField, so the name field keeps only
        // TitleInputFilter.
        nameEdit.setFilters(new InputFilter[] {new TitleInputFilter(this)});

        // Category spinner
        if (categorySpinner != null)
            categorySpinner = null;
        // Selection events come back to this fragment through onItemSelected.
        categorySpinner = (Spinner) rootView.findViewById(R.id.h_categoryspinner);
        categorySpinner.setPrompt("Select from these categories...");
        categorySpinner.setOnItemSelectedListener(this);
        // The adapter wraps the shared favoriteNames list; loadHerbNames must fill it before this
        // line.
        SimpleTextAdapter adapter = new SimpleTextAdapter<>(
                getActivity(), R.layout.spinner_item, categoryHelper, MainFragment2.favoriteNames);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        // Starts at the first category. restoreState later moves it to the saved position.
        categorySpinner.setSelection(0);
        // TouchHideKeyboardListener2 receives this fragment and handles touches on the spinner.
        categorySpinner.setOnTouchListener(new TouchHideKeyboardListener2(this));

        // English name
        if (englishEdit != null)
            englishEdit = null;
        englishEdit = (EditText) rootView.findViewById(R.id.h_english);
        TextHelper.configureFilterField(englishEdit, singleLineType, R.layout.corners_detailed_add_edit);
        englishEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Botanical name
        if (botanicalEdit != null)
            botanicalEdit = null;
        botanicalEdit = (EditText) rootView.findViewById(R.id.h_botanical);
        TextHelper.configureFilterField(botanicalEdit, singleLineType, R.layout.corners_detailed_add_edit);
        botanicalEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Meridians
        if (meridiansEdit != null)
            meridiansEdit = null;
        meridiansEdit = (EditText) rootView.findViewById(R.id.h_meridians);
        TextHelper.configureFilterField(meridiansEdit, multiLineType, R.layout.corners_detailed_add_edit);
        meridiansEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Taste
        if (tasteEdit != null)
            tasteEdit = null;
        tasteEdit = (EditText) rootView.findViewById(R.id.h_taste);
        TextHelper.configureFilterField(tasteEdit, multiLineType, R.layout.corners_detailed_add_edit);
        tasteEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Temperature
        if (temperatureEdit != null)
            temperatureEdit = null;
        temperatureEdit = (EditText) rootView.findViewById(R.id.h_temperature);
        TextHelper.configureFilterField(temperatureEdit, multiLineType, R.layout.corners_detailed_add_edit);
        temperatureEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Functions
        if (functionsEdit != null)
            functionsEdit = null;
        functionsEdit = (EditText) rootView.findViewById(R.id.h_functions);
        TextHelper.configureFilterField(functionsEdit, multiLineType, R.layout.corners_detailed_add_edit);
        functionsEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Indications
        if (indicationsEdit != null)
            indicationsEdit = null;
        indicationsEdit = (EditText) rootView.findViewById(R.id.h_indications);
        TextHelper.configureFilterField(indicationsEdit, multiLineType, R.layout.corners_detailed_add_edit);
        indicationsEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Contraindications
        if (contraindicationsEdit != null)
            contraindicationsEdit = null;
        contraindicationsEdit = (EditText) rootView.findViewById(R.id.h_contraindications);
        TextHelper.configureFilterField(contraindicationsEdit, multiLineType, R.layout.corners_detailed_add_edit);
        contraindicationsEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Dosage
        if (dosageEdit != null)
            dosageEdit = null;
        dosageEdit = (EditText) rootView.findViewById(R.id.h_dosage);
        TextHelper.configureFilterField(dosageEdit, multiLineType, R.layout.corners_detailed_add_edit);
        dosageEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Cautions
        if (cautionsEdit != null)
            cautionsEdit = null;
        cautionsEdit = (EditText) rootView.findViewById(R.id.h_cautions);
        TextHelper.configureFilterField(cautionsEdit, multiLineType, R.layout.corners_detailed_add_edit);
        cautionsEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Combinations
        if (combinationsEdit != null)
            combinationsEdit = null;
        combinationsEdit = (EditText) rootView.findViewById(R.id.h_combinations);
        TextHelper.configureFilterField(combinationsEdit, multiLineType, R.layout.corners_detailed_add_edit);
        combinationsEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // General functions
        if (generalFunctionsEdit != null)
            generalFunctionsEdit = null;
        generalFunctionsEdit = (EditText) rootView.findViewById(R.id.h_generalfunctions);
        TextHelper.configureFilterField(generalFunctionsEdit, multiLineType, R.layout.corners_detailed_add_edit);
        generalFunctionsEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Toxicology
        if (toxicologyEdit != null)
            toxicologyEdit = null;
        toxicologyEdit = (EditText) rootView.findViewById(R.id.h_toxicology);
        TextHelper.configureFilterField(toxicologyEdit, multiLineType, R.layout.corners_detailed_add_edit);
        toxicologyEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Pharmacology
        if (pharmacologyEdit != null)
            notesEdit = null;
        pharmacologyEdit = (EditText) rootView.findViewById(R.id.h_pharmacology);
        TextHelper.configureFilterField(pharmacologyEdit, multiLineType, R.layout.corners_detailed_add_edit);
        pharmacologyEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Notes
        if (notesEdit != null)
            notesEdit = null;
        notesEdit = (EditText) rootView.findViewById(R.id.h_notes);
        TextHelper.configureFilterField(notesEdit, multiLineType, R.layout.corners_detailed_add_edit);
        notesEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Herb-Herb
        if (herbHerbEdit != null)
            herbHerbEdit = null;
        herbHerbEdit = (EditText) rootView.findViewById(R.id.h_herbherb);
        TextHelper.configureFilterField(herbHerbEdit, multiLineType, R.layout.corners_detailed_add_edit);
        herbHerbEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Herb-Drug
        if (herbDrugEdit != null)
            herbDrugEdit = null;
        herbDrugEdit = (EditText) rootView.findViewById(R.id.h_herbdrug);
        TextHelper.configureFilterField(herbDrugEdit, multiLineType, R.layout.corners_detailed_add_edit);
        // Done on the last field ends the Next chain begun on the name field.
        herbDrugEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }   // / bindViews()

    /**
     * Reloads the alternate image from altImagePath when one has already been shown. Null pointers
     * are reported to Crashlytics with the path, and the current image is kept.
     */
    private void loadAltImage() {
        try {
            // On first creation hasAltImage is false, so nothing loads until a picked or restored
            // image has been shown.
            if (hasAltImage == enabled && altImagePath != null && 0 < altImagePath.length()) {
                // A placeholder only needs its background cleared; a real image is cleared through
                // clearImageView.
                if (usingPlaceholderImage) {
                    herbImage.setBackgroundResource(0);
                    usingPlaceholderImage = false;
                } else {
                    AppUtils.clearImageView(herbImage);
                }
                herbImage.setImageBitmap(null);
                herbImage = null;
                System.gc();
                herbImage = (ImageView)rootView.findViewById(R.id.h_image);
                if (imageMatrix == null) imageMatrix = new Matrix();
                imageMatrix.setTranslate(1.0f, 1.0f);
                herbImage.setImageMatrix(imageMatrix);

                // From here on the steps match the reload in onResume: placeholder with capped
                // size on a failed load, otherwise the drawable, with the decoded bitmap recycled
                // if it was replaced.
                Bitmap bm = AppUtils.loadBitmap(altImagePath);
                if (bm == null) {
                    herbImage.setImageResource(R.drawable.nopicture);
                    herbImage.setAdjustViewBounds(enabled);
                    Point pt = AppUtils.computeMaxSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                    herbImage.setMaxWidth(pt.x);
                    herbImage.setMaxHeight(pt.y);
                    usingPlaceholderImage = true;
                } else {
                    BitmapDrawable bd = AppUtils.createDrawable(getResources(), bm, altImagePath, MainFragment2.screenDensity2, getActivity().getWindow());
                    if (bd.getBitmap() != bm) {
                        AppUtils.recycleBitmap(bm);
                    }
                    herbImage.setImageDrawable(bd);
                    hasAltImage = enabled;
                }
            }
        } catch (NullPointerException e) {
            Crashlytics.getInstance().core.setString("myVariable", altImagePath);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Closes the shared manager's database, then requests garbage collection. The field is set to
     * null only when an exception other than SQLException occurs, so onResume checks isOpen as
     * well as null.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            // Clearing the handle makes onResume's null test reopen the database.
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Creates fresh settings tied to the newly opened handle. A failure shows a restart dialog and
     * opens nothing.
     */
    private void openDatabase() {
        /** Ensures database is open*/
        try {
            // AppSettings reads through the same handle that inserts use. On SQLException only a
            // dialog is shown, database keeps its previous value and dataAccess its defaults.
            dataAccess = new AppSettings();
            // Both onCreateView and onResume reach this line; the manager supplies the handle.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            dataAccess.setDatabase(database);
        } catch (SQLException e) {
            MessageDialog.newInstance(
                    "Attention",
                    "Please restart TCM Clinic Aid. The database was not able to reopen.").show(
                    getActivity().getSupportFragmentManager(), "dialog");
        }
    }   // / openDatabase()

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes the sorted shared list, so this only holds if favoriteNames has not changed
        // since the adapter was built.
        selectedCategory = MainFragment2.favoriteNames.get(pos);
        categoryId = pos;
    }// / onItemSelected()

    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }// / onNothingSelected()

    /**
     * Raises the shared refresh flag and pops the selection arguments. It is used on the home
     * path, and saveHerb repeats the same steps after a successful insert.
     */
    private void finishWithResult() {
        MainFragment2.pendingRefresh = enabled;
        SelectionStackHelper.popSelectionArguments(32);
    }

}
