/*
 * Shows a form for adding a user-defined food to the nutrition table, with a category spinner,
 * text fields and an optional alternate image picked from the gallery. onCreateView opens the
 * database and loads settings before binding views, because the input types and the category list
 * depend on them. The database is closed in onPause and onDestroy and reopened in onResume. A
 * picked image is scaled, shown and written as a PNG whose path is kept in altImagePath. onResume
 * then reloads the image from that path, and insertFood stores the path with the row. Saving
 * either shows a dialog and keeps the form open, or inserts the row and removes the fragment.
 */
package com.drasalin.tcmaid.dialogs;

import android.app.Activity;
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
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;
import com.crashlytics.android.Crashlytics;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Receives spinner selection callbacks itself, so the chosen category is stored in the category
 * and categoryId fields.
 */
public class TcmNutritionAddFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Filled by openDatabase from the open connection. bindViews reads its capitalize and correct
     * settings, and insertFood reads its validation level.
     */
    private AppSettings dataSession;
    ImageView imageView;
    EditText foodInput, tempInput, tasteInput, acidityInput, channelsInput;
    EditText effectInput;
    EditText notesInput;
    Spinner categorySpinner;
    private SQLiteDatabase database;
    /**
     * Category text copied from categoryList by onItemSelected and stored in the row's category
     * column. An empty string is stored when it is null.
     */
    String category;
    private UnusedPlaceholder categoryItems;
    /**
     * The spinner position, not a database id. It is only carried through the saved instance
     * state.
     */
    int categoryId = 0;
    /**
     * The food name captured when the image picker is opened. The alternate image file is named
     * after this value, not after the name present at save time.
     */
    String foodName;
    /**
     * Full path of the written alternate image PNG. It is set after a successful write or from the
     * saved state, and set to null when the write fails.
     */
    String altImagePath;
    View rootView;

    ScrollView scrollView;

    /**
     * The enabled and disabled fields are used as true and false throughout the fragment.
     */
    final boolean enabled = true;
    boolean disabled = !enabled;
    /**
     * Becomes true once an alternate image drawable is shown. loadAltImage does nothing while it
     * is false.
     */
    boolean altImageReady = disabled;
    boolean pendingFlag = disabled;
    /**
     * Written by NutritionAddCallback with the latest keyboard visibility.
     */
    boolean resultFlag = disabled;
    boolean initFlag = disabled;
    boolean visibleFlag = enabled;
    /**
     * True while the nopicture resource is shown instead of a loaded image. Code that swaps or
     * releases the image then clears the view background.
     */
    private boolean placeholderShown = false;

    Matrix imageMatrix = new Matrix();
    private boolean finishing = false;
    /**
     * Set in onActivityCreated and reset to false at the end of every onResume.
     */
    private boolean activityReady = false;
    /**
     * Returned by the keyboard listener registration and released in onDestroyView.
     */
    private Unregistrar keyboardUnregistrar;

    public TcmNutritionAddFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must run before initViews: loadCategories queries the database and bindViews reads
        // dataSession.
        openDatabase();

        int configuration;
        // The orientation is fixed only when MainFragment2 reports its data ready, and only for a
        // portrait or reverse-portrait result. Other values leave the requested orientation
        // unchanged.
        if (MainFragment2.isDataReady) {
            configuration = AppUtils.getScreenOrientation(getActivity(), 1);
            if (configuration == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (configuration == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }

        rootView = inflater.inflate(R.layout.tcmnutrition_detailed_add, container, false);

        scrollView = rootView.findViewById(R.id.svDetail);
        scrollView.smoothScrollTo(0, 0);

        // Keeps the soft keyboard hidden when the form first appears, even though it starts with
        // editable fields.
        getActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // local variables settings for screen display
        initViews(true);

        // Track soft keyboard visibility
        KeyboardVisibilityEventListener nutritionAddCallback = new NutritionAddCallback(this);

        // The listener keeps a reference to this fragment, so the returned unregistrar is kept and
        // released in onDestroyView.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), nutritionAddCallback);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu, so the inflated photo and save items make up this
        // fragment's menu.
        menu.clear();

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.save_photo_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_photo) {
            pickImage();
            return true;
        } else if (itemId == R.id.menu_save) {
            saveFood();
            return true;
        } else if (itemId == android.R.id.home) { // Home/up button
            // A second home tap arriving before the activity finishes is ignored, so finish and
            // the flag resets run once.
            if (!finishing) {
                finishing = true;  // Set flag to indicate that the activity is finishing
                // Dismiss keyboard
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(notesInput.getWindowToken(), 0);
                MainFragment2.recreateMainFragment = enabled;
                resetFlags();
                getActivity().finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with markResumed in onResume. The database is released on every pause and
        // reopened on resume.
        FragmentBaseClass.markPaused();
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        // getActivity() returns null once the fragment is detached. The resulting
        // NullPointerException is only logged, so onStop still completes.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);
        } catch (NullPointerException e) {
            Log.e("onStop()", e.getLocalizedMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (FragmentBaseClass.wasInBackground) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.markResumed();
        openDatabase();

        // Enables the options menu again on each resume, so the photo and save items are present
        // after returning.
        setHasOptionsMenu(true);

        if (getActivity().getIntent().getExtras() != null) {
            if (activityReady) {
            }
        }

        activityReady = disabled;

        // Set alt image
        if (altImagePath != null && !altImagePath.isEmpty() && altImagePath.length() > 0) {
            try {
                imageView.setImageBitmap(null);
                imageView = null;
                System.gc();
                imageView = rootView.findViewById(R.id.a_image);
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }
                // The image is offset by one pixel on each axis before every new image is applied.
                imageMatrix.setTranslate(1.0f, 1.0f);
                imageView.setImageMatrix(imageMatrix);

                Bitmap bitmap = AppUtils.loadBitmap(altImagePath);
                // A null decode of the stored path falls back to the nopicture resource. Its size
                // is capped by bounds derived from screenDensity2, which bindViews sets to the
                // smaller screen dimension.
                if (bitmap == null) {
                    imageView.setImageResource(R.drawable.nopicture);
                    imageView.setAdjustViewBounds(enabled);
                    Point point = AppUtils.getImageBounds(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                    imageView.setMaxWidth(point.x);
                    imageView.setMaxHeight(point.y);
                    placeholderShown = enabled;
                } else {
                    BitmapDrawable drawable;

                    drawable = AppUtils.createScaledDrawable(getResources(), bitmap, altImagePath, MainFragment2.screenDensity2, getActivity().getWindow());
                    // The original bitmap is recycled only when the scaled drawable holds a
                    // different bitmap. The bitmap being displayed is therefore never released
                    // here.
                    if (drawable.getBitmap() != bitmap) {
                        AppUtils.recycleBitmap(bitmap);
                    }
                    imageView.setImageDrawable(drawable);

                    altImageReady = enabled;
                }
            }catch (Exception e) {
                Log.e("TNA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The food name is saved capitalized, the same way insertFood stores it. The keys must
        // match those read in restoreState.
        outState.putString("SIAddTcmNubritionFood", TextHelper.capitalizeWords(foodInput.getText().toString()));
        outState.putString("SIAddTcmNubritionTemp", tempInput.getText().toString() == null ? "" : tempInput.getText().toString());
        outState.putString("SIAddTcmNubritionTaste", tasteInput.getText().toString() == null ? "" : tasteInput.getText().toString());
        outState.putString("SIAddTcmNubritionChannels", channelsInput.getText().toString() == null ? "" : channelsInput.getText().toString());
        outState.putString("SIAddTcmNubritionCategory", category == null ? "": category);
        outState.putInt("SIAddTcmNubritionCategoryId", categoryId);
        outState.putString("SIAddTcmNubritionEffect", effectInput.getText().toString() == null ? "" : effectInput.getText().toString());
        outState.putString("SIAddTcmNubritionAcidity", acidityInput.getText().toString() == null ? "": acidityInput.getText().toString());
        outState.putString("SIAddTcmNubritionNotes", notesInput.getText().toString() == null ? "": notesInput.getText().toString());
        // Uses the same key as the intent extra written in onActivityResult.
        outState.putString("SIAddTcmNubritionAltImagePath", altImagePath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before state is restored. onResume clears it again once the fragment is running.
        activityReady = enabled;

        AppUtils.checkSelectionArguments(savedInstanceState, 65536);

        // Runs only on recreation. The views are already bound by onCreateView, so restoreState
        // can set their text directly.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Copies each saved field back into its view or member. A missing key yields null, which
     * setText shows as empty.
     */
    private void restoreState(Bundle savedInstanceState) {
        AppUtils.checkSelectionArguments(savedInstanceState, 65536);

        foodInput.setText(savedInstanceState.getString("SIAddTcmNubritionFood"));
        tempInput.setText(savedInstanceState.getString("SIAddTcmNubritionTemp"));
        tasteInput.setText(savedInstanceState.getString("SIAddTcmNubritionTaste"));
        channelsInput.setText(savedInstanceState.getString("SIAddTcmNubritionChannels"));
        category = savedInstanceState.getString("SIAddTcmNubritionCategory");
        // Only the field is restored. The spinner selection itself is not set from this value
        // here.
        categoryId = savedInstanceState.getInt("SIAddTcmNubritionCategoryId");
        effectInput.setText(savedInstanceState.getString("SIAddTcmNubritionEffect"));
        acidityInput.setText(savedInstanceState.getString("SIAddTcmNubritionAcidity"));
        notesInput.setText(savedInstanceState.getString("SIAddTcmNubritionNotes"));
        altImagePath = savedInstanceState.getString("SIAddTcmNubritionAltImagePath");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops keyboard callbacks into a fragment whose view is gone. Nulling the field makes a
        // second onDestroyView skip the unregister.
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The shared category list filled by loadCategories is emptied when this form is
        // destroyed.
        MainFragment2.categoryList.clear();
        closeDatabase();

        // Cleanup failures are only printed, so the garbage collection request that follows still
        // runs.
        try {
            if (placeholderShown) {
                imageView.setBackgroundResource(0);
            }

            // Releases drawables held under the form's root layout.
            AppUtils.unbindDrawables(rootView.findViewById(R.id.tcmndaRV));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 2 from request 1350 is passed up to the activity, which is then
        // finished.
        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
        // Any request returning RESULT_OK is handled as an image pick and read through
        // data.getData(). pickImage starts the gallery with request code 0.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            Log.i("onActivityResult",uri.toString());

            try {
                // Content that is not an image leaves the current image untouched and shows a
                // non-cancelable warning instead.
                if (AppUtils.isImageUri(getContext(), uri)) {
                    AppUtils.clearImageView(imageView);
                    imageView.setImageBitmap(null);
                    imageView = null;
                    System.gc();
                    imageView = rootView.findViewById(R.id.a_image);
                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }
                    imageMatrix.setTranslate(1.0f, 1.0f);
                    imageView.setImageMatrix(imageMatrix);

                    // openInputStream throws FileNotFoundException for an unreadable URI. That
                    // exception is caught at the outer handler and only logged.
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);

                    Bitmap bitmap;
                    // The finally block closes the stream even when decoding throws. A close
                    // failure is logged and does not discard the decoded bitmap.
                    try {
                        bitmap = AppUtils.decodeBitmap(inputStream);
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e("TNA:onActivityResult", "Failed to close image stream: " + e.getLocalizedMessage());
                            }
                        }
                    }

                    if (bitmap == null) {
                        Log.e("TcmNutritionAdd", "Bitmap is null");
                    } else {
                        BitmapDrawable drawable;

                        // Set the alt image
                        drawable = AppUtils.createScaledDrawable(getResources(), bitmap, uri.toString(), MainFragment2.screenDensity2, getActivity().getWindow());
                        if (drawable.getBitmap() != bitmap) {
                            AppUtils.recycleBitmap(bitmap);
                        }
                        imageView.setImageDrawable(drawable);

                        altImageReady = enabled;

                        // The file is placed under the external storage directory plus the
                        // image_path string. For foodName "Ginger" it ends in "/Ginger_alt.png",
                        // so picking again for the same name overwrites that file.
                        altImagePath = String.format(Locale.getDefault(), "%s%s/%s_alt.png", Environment.getExternalStorageDirectory(), getString(R.string.image_path), foodName);
                        // Kept as an intent extra under the same key that onSaveInstanceState
                        // uses.
                        getActivity().getIntent().putExtra("SIAddTcmNubritionAltImagePath", altImagePath);
                        // Save the altImage file
                        try (FileOutputStream fileOutputStream = new FileOutputStream(altImagePath)) {
                            // A failed write is logged and clears altImagePath, so no path to a
                            // missing file is saved.
                            // The scaled bitmap is saved, not the original. PNG is lossless, so
                            // the quality value has no effect.
                            drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                            fileOutputStream.flush();
                        } catch (Exception e) {
                            Log.e("TNA:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage());
                            altImagePath = null;
                        }
                    }
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Warning:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getString(R.string.wrong_mime_type_not_image));
                    DialogInterface.OnClickListener listener = new DialogNoOpClickListener(this);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
                    alertDialog.show();
                }
            } catch (FileNotFoundException e) {
                Log.e("TNA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
            }
        }
    }

    protected void saveFood() {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(notesInput.getWindowToken(), 0);


        // On false, insertFood has already shown a dialog, and the form stays open with its
        // contents for correction.
        if (insertFood(altImagePath)) {
            MainFragment2.recreateMainFragment = enabled;
            // Performs the same two steps as resetFlags: the main fragment is marked for
            // recreation and the selection arguments entry is popped.
            SelectionStackHelper.popSelectionArguments(65536);

            // Remove the fragment shown in the base layout
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        }
    }

    // Get alternate image from gallery
    protected void pickImage() {
        // A food name is required first because it names the alternate image file written after
        // the pick.
        foodName = foodInput.getText().toString();
        if (foodName == null || foodName.length() == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please enter a food name before selecting an image.");
            DialogInterface.OnClickListener listener = new DialogNoOpClickListener2(this);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
            alertDialog.show();
        } else {
            // Without storage permission, a dialog is shown and no picker starts. With it, the
            // gallery result returns to onActivityResult.
            if (MainFragment2.hasStoragePermission(getActivity())) {
                Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(gallery, 0);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getActivity().getString(R.string.permission_was_denied));
                DialogInterface.OnClickListener listener = new DialogNoOpClickListener3(this);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
                alertDialog.show();
            }
        }
    }

    /**
     * Builds the row from the form, checks uniqueness and then validation, and inserts it. Returns
     * false only when a check or the insert fails and a dialog was shown.
     */
    private boolean insertFood(String imagePath) {
        final boolean enabled = true;
        final boolean disabled = !enabled;
        String errorString;

        ContentValues values = new ContentValues();
        int tcmFoodId;
        // The new id is one more than the current maximum, but never below 1001. A maximum of 57
        // gives 58, which is raised to 1001, while a maximum of 1200 gives 1201.
        String queryString = NutritionQueries.getMaxIdQuery();

        tcmFoodId = DatabaseHelper.queryIntOrNegative(queryString, database);
        ++tcmFoodId;
        // User-added foods start above the built-in id range
        if (tcmFoodId < 1001) {
            tcmFoodId = 1001;
        }

        // The id is computed in Java before insert, so the uniqueness check below can exclude this
        // row's own id.
        values.put("_id", Integer.toString(tcmFoodId));
        // The name is stored capitalized. Every other text field is stored as typed.
        values.put("food", TextHelper.capitalizeWords(foodInput.getText().toString()));
        values.put("temp", tempInput.getText().toString() == null ? "" : tempInput.getText().toString());
        values.put("taste", tasteInput.getText().toString() == null ? "" : tasteInput.getText().toString());
        values.put("channels", channelsInput.getText().toString() == null ? "" : channelsInput.getText().toString());
        values.put("category", category == null ? "" : category);
        values.put("effect", effectInput.getText().toString() == null ? "" : effectInput.getText().toString());
        values.put("acidity", acidityInput.getText().toString() == null ? "" : acidityInput.getText().toString());
        // The form has no fields for conditions and nutrients, so both columns are written as
        // empty strings.
        values.put("conditions", "");
        values.put("nutrients", "");
        values.put("notes", notesInput.getText().toString() == null ? "" : notesInput.getText().toString());
        // imagePath is the alternate image path; null is stored as an empty string.
        values.put("alt_image", imagePath == null ? "" : imagePath);

        // Check if food name is already in selected category
        if (!NutritionQueries.isUniqueFoodCategory(tcmFoodId, foodInput.getText().toString(), category, database)) {
            MessageDialog.newInstance("Attention"
                    , String.format(Locale.getDefault(), "The food item '%s' currently exists in the '%s' category.\nPlease correct before saving."
                                , foodInput.getText().toString(), category))
                    .show(getActivity().getSupportFragmentManager(), "dialog");

            return disabled;
        }

        // The settings decide how strict validation is. An empty result means valid, and any other
        // text is shown followed by a request to correct it.
        errorString = NutritionQueries.validateFood(dataSession.getValidationLevel(), values);

        if (errorString.length() > 0) {
            MessageDialog.newInstance("Attention"
                    ,  String.format(Locale.getDefault(), "%s Please correct before saving.", errorString))
                    .show(getActivity().getSupportFragmentManager(), "dialog");

            return disabled;
        }

        try {
            // The "userDB." prefix addresses a database attached to this connection under that
            // name. insertOrThrow raises SQLException on failure instead of returning -1.
            database.insertOrThrow("userDB.tcmnutrition", null, values);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
            MessageDialog.newInstance("Attention", "The food item could not be saved. Please try again.")
                    .show(getActivity().getSupportFragmentManager(), "dialog");
            return disabled;
        }

        return enabled;
    }
    private void initViews(boolean reinitialize) {

        // Only onCreateView passes true, so the category list is refilled before the spinner
        // adapter wraps it.
        if (reinitialize) {
            // initialize category list
            loadCategories();
        }
        // Bind to screen elements
        bindViews();

        // Load alternate image if available
        loadAltImage();
    }

    private void loadCategories() {
        String queryString = "";

        SQLiteCursor cursor = null;

        try {
            // The distinct-categories query text is kept in MainFragment2.acupunctureNotes and
            // also in queryString, so it can be reported to Crashlytics.
            MainFragment2.acupunctureNotes = NutritionQueries.distinctCategoriesQuery();
            queryString = MainFragment2.acupunctureNotes;

            cursor = (SQLiteCursor) database.rawQuery(MainFragment2.acupunctureNotes, null);

            // The list is cleared before filling, so reloading does not duplicate entries. An
            // empty result leaves the spinner with no items.
            MainFragment2.categoryList.clear();
            if (cursor.moveToFirst()) {
                do {
                    MainFragment2.categoryList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", queryString);
            Crashlytics.getInstance().core.logException(npe);
        } finally {
            // Closes the cursor when an exception struck after it was opened but before the close
            // in the try block.
            if (cursor != null ) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    private void bindViews() {
        int singleLineType = 0;
        int multiLineType = 0;

        // Computed once and shared through MainFragment2: for a 1080 x 2340 display it becomes
        // 1080. Every image bound calculation here passes it as both width and height.
        if (MainFragment2.screenDensity2 == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            MainFragment2.screenDensity2 = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }

        imageView = rootView.findViewById(R.id.a_image);
        if (imageMatrix == null) {
            imageMatrix = new Matrix();
        }
        imageMatrix.setTranslate(1.0f, 1.0f);
        imageView.setImageMatrix(imageMatrix);

        // singleLineType is for the food name; multiLineType is for every other field.
        if (dataSession.isAutoCapitalize()) {
            singleLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else {
            singleLineType = InputType.TYPE_CLASS_TEXT;
            multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        // Suggestions are turned off only when both auto-correct and auto-capitalize are off. With
        // capitalization on and correction off, no suggestion flags are added.
        if(dataSession.isAutoCorrect()) {
            singleLineType = singleLineType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            multiLineType = multiLineType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if(!dataSession.isAutoCapitalize()) {
            // Turn off suggestions completely
            singleLineType = singleLineType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            multiLineType = multiLineType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        if (foodInput != null) {
            foodInput = null;
        }
        foodInput = rootView.findViewById(R.id.a_food);
        TextHelper.configureFilterField(foodInput, singleLineType, R.layout.corners_detailed_add_edit);
        foodInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        foodInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // setFilters replaces the field's whole filter array, so only this filter remains on
        // foodInput afterwards.
        LetterDigitInputFilter filter = new LetterDigitInputFilter(this);
        foodInput.setFilters(new InputFilter[]{filter});
        if (categorySpinner != null) {
            categorySpinner = null;
        }
        categorySpinner = rootView.findViewById(R.id.a_tcmnutritioncategory_spinner);
        categorySpinner.setPrompt("Select from these categories...");
        categorySpinner.setOnItemSelectedListener(this);
        // The adapter reads MainFragment2.categoryList directly, and onItemSelected indexes the
        // same list by position.
        SimpleTextAdapter adapter = new SimpleTextAdapter<String>(getActivity(), R.layout.spinner_item, categoryItems, MainFragment2.categoryList);

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
        // The spinner reports this initial selection through onItemSelected after layout, so
        // category gets the first entry without a user choice when the list is not empty.
        categorySpinner.setSelection(0);
        // Hides the soft keyboard when the spinner is touched.
        categorySpinner.setOnTouchListener(new TouchHideKeyboardListener(this));

        if (tempInput != null) {
            tempInput = null;
        }
        tempInput = rootView.findViewById(R.id.a_temp);
        TextHelper.configureFilterField(tempInput, multiLineType, R.layout.corners_detailed_add_edit);
        tempInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (tasteInput != null) {
            tasteInput = null;
        }
        tasteInput = rootView.findViewById(R.id.a_taste);
        TextHelper.configureFilterField(tasteInput, multiLineType, R.layout.corners_detailed_add_edit);
        tasteInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (acidityInput != null) {
            acidityInput = null;
        }
        acidityInput = rootView.findViewById(R.id.a_acidity);
        TextHelper.configureFilterField(acidityInput, multiLineType, R.layout.corners_detailed_add_edit);
        acidityInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (channelsInput != null) {
            channelsInput = null;
        }
        channelsInput = rootView.findViewById(R.id.a_channels);
        TextHelper.configureFilterField(channelsInput, multiLineType, R.layout.corners_detailed_add_edit);
        channelsInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (effectInput != null) {
            effectInput = null;
        }
        effectInput = rootView.findViewById(R.id.a_effect);
        TextHelper.configureFilterField(effectInput, multiLineType, R.layout.corners_detailed_add_edit);
        effectInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (notesInput != null) {
            notesInput = null;
        }
        notesInput = rootView.findViewById(R.id.a_notes);
        TextHelper.configureFilterField(notesInput, multiLineType, R.layout.corners_detailed_add_edit);
        // The notes field is the last in the form, so it gets the Done action while every other
        // text field gets Next.
        notesInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void loadAltImage() {
        // Set alt image
        try {
            // Runs only after an image was shown earlier, so a rebuilt view shows the same
            // alternate image again.
            if (altImageReady) {
                if (altImagePath != null && !altImagePath.isEmpty() && altImagePath.length() > 0) {
                    // Remove the placeholder background
                    if (placeholderShown) {
                        imageView.setBackgroundResource(0);
                        placeholderShown = false;
                    } else {
                        AppUtils.clearImageView(imageView);
                    }

                    imageView.setImageBitmap(null);
                    imageView = null;
                    System.gc();
                    imageView = rootView.findViewById(R.id.a_image);
                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }
                    imageMatrix.setTranslate(1.0f, 1.0f);
                    imageView.setImageMatrix(imageMatrix);

                    Bitmap bitmap = AppUtils.loadBitmap(altImagePath);
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.nopicture);
                        imageView.setAdjustViewBounds(enabled);
                        Point point = AppUtils.getImageBounds(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                        imageView.setMaxWidth(point.x);
                        imageView.setMaxHeight(point.y);
                        placeholderShown = enabled;
                    } else {
                        BitmapDrawable drawable;

                        drawable = AppUtils.createScaledDrawable(getResources(), bitmap, altImagePath, MainFragment2.screenDensity2, getActivity().getWindow());
                        if (drawable.getBitmap() != bitmap) {
                            AppUtils.recycleBitmap(bitmap);
                        }

                        imageView.setImageDrawable(drawable);

                        altImageReady = enabled;
                    }
                }
            }
        } catch (NullPointerException e) {
            Crashlytics.getInstance().core.setString("myVariable", altImagePath);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Closes through the shared DatabaseManager instance, not the local field. Only a non-SQL
     * exception sets the field to null.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        }catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }catch(Exception e) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void openDatabase() {
        try {
            // Settings are read from the same database connection. If opening fails, only a dialog
            // appears and dataSession keeps its default settings.
            dataSession = new AppSettings();
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            dataSession.loadSettings(database);
        }catch (SQLException e) {
            MessageDialog.newInstance("Attention","Please restart TCM Clinic Aid. The database was not able to reopen.")
                    .show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // pos indexes the same list the adapter shows, so the stored text matches the visible
        // entry.
        category = MainFragment2.categoryList.get(pos);
        categoryId = pos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Used on the home path. It performs the same steps saveFood performs after a successful
     * insert.
     */
    private void resetFlags() {
        MainFragment2.recreateMainFragment = enabled;
        SelectionStackHelper.popSelectionArguments(65536);
    }
}
