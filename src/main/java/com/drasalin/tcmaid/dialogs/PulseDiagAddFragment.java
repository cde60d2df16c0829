/*
 * A form screen for adding a new user pulse diagnosis record to the database. onCreateView opens
 * the database and settings, fills the shared MainFragment2.categoryNames list for the category
 * spinner, then binds and configures every text field. The photo action requires a name first,
 * launches the gallery, and onActivityResult decodes, scales and shows the picked image, then
 * writes a PNG copy whose path goes into the row's alt_image column. save() builds a row from all
 * fields, checks it and inserts it; the database is closed in onPause and onDestroy and reopened
 * in onResume.
 */
package com.drasalin.tcmaid.dialogs;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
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
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class PulseDiagAddFragment extends Fragment implements AdapterView.OnItemSelectedListener
{
    /**
     * Set only by onItemSelected from the shared category list; it is written to the "category"
     * column and the saved-state bundle, and stays null until the spinner reports a selection.
     */
    String category;
    /**
     * Spinner position of the chosen category; in the shown code it is only written to the
     * saved-state bundle.
     */
    int categoryId = 0;
    UnusedPlaceholder categorySource;
    /**
     * enabled and disabled stand in for true and false throughout the class; disabled is computed
     * once when the instance is built, from enabled's initial value.
     */
    boolean enabled = true;
    boolean disabled = !enabled;

    View rootView;
    ScrollView scrollView;
    Spinner categorySpinner;
    EditText nameField;
    EditText descriptionField;
    EditText sensationField;
    EditText indicationsField;
    EditText leftCunField;
    EditText leftGuanField;
    EditText leftChiField;
    EditText rightCunField;
    EditText rightGuanField;
    EditText rightChiField;
    EditText bilateralCunField;
    EditText bilateralGuanField;
    EditText bilateralChiField;
    EditText combinationsField;
    EditText alternateNamesField;
    EditText notesField;

    // Flags
    boolean altImageLoaded = disabled;
    boolean imageDirty = disabled;
    boolean layoutDirty = disabled;
    boolean scrollDirty = disabled;
    boolean finished = enabled;

    /**
     * Set by onActivityResult to the location of the written PNG and cleared if that write fails;
     * save() passes it to saveRecord, and a non-empty value makes onResume reload the image from
     * that file.
     */
    String altImagePath;

    // Pulse name used to build the alternate image filename
    String pulseName;

    // SQL Database Data


    private AppSettings repository;
    /**
     * Replaced on each openDatabase call; onPause closes the database, so onResume reopens it when
     * this is null or no longer open.
     */
    private SQLiteDatabase database;

    /**
     * True while the nopicture drawable is shown because the bitmap at altImagePath could not be
     * loaded; reloadAltImage and onDestroy check it to decide how to release the current image.
     */
    private boolean usingPlaceholder = false;
    /**
     * Returned by the keyboard-visibility registration in onCreateView and unregistered in
     * onDestroyView, so the listener is tied to this view's lifetime.
     */
    private net.yslibrary.android.keyboardvisibilityevent.Unregistrar keyboardUnregistrar;

    ImageView imageView;
    /**
     * Reused for every image load: each load sets a translation of (1, 1) and applies it to the
     * ImageView, recreating the matrix if it is null.
     */
    Matrix imageMatrix = new Matrix();

    /**
     * Guards the home action so repeated taps hide the keyboard, pop selection arguments and
     * finish the activity only once.
     */
    private boolean finishing = false;
    /**
     * Set true in onActivityCreated and reset to false at the end of every onResume.
     */
    private boolean activityCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    } /* onCreate */

    /**
     * Runs in a fixed order: open the database, optionally lock orientation, inflate the layout,
     * bind and fill the views, then register the keyboard listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must precede initialize: loadNames queries the database, and bindViews reads the
        // auto-capitalize and auto-correct settings that openDatabase loads into repository.
        openDatabase();

        // Orientation is locked only when the shared data is ready and the preference is portrait
        // or reverse portrait; any other preferred value leaves the current orientation unchanged.
        if (MainFragment2.isDataReady) {
            int desired = AppUtils.getPreferredOrientation(getActivity(),1);

            if (desired == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                getActivity().setRequestedOrientation(desired);
            else if (desired == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                getActivity().setRequestedOrientation(desired);
        }

        rootView = inflater.inflate(R.layout.pulsediag_detailed_add,container,false);

        scrollView = rootView.findViewById(R.id.svDetail);
        scrollView.smoothScrollTo(0, 0);

        // Don't return back to the show soft-keyboard state
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Populate from SQL database
        initialize(true);

        // The unregistrar kept here is released in onDestroyView.
        keyboardUnregistrar = net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.registerEventListener(getActivity(), new ToggleSwitchListener(this));

        return rootView;

    } /* onCreateView */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = newConfig.orientation;
        }
    } /* onConfigurationChanged */

    /**
     * Clearing first removes items other fragments or the activity added, so the menu shows only
     * this form's save and photo actions.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save_photo_menu, menu);

    } /* onCreateOptionsMenu */

    /**
     * Home hides the keyboard, flags the list for refresh, pops selection arguments and finishes
     * the activity; save and photo hand off to save() and pickImage().
     */
    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                if (!finishing) {
                    finishing = true;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
                    // pendingRefresh is a shared flag in MainFragment2; resetFlags on the next
                    // line sets it again and also pops the selection arguments.
                    MainFragment2.pendingRefresh = enabled;
                    resetFlags();
                    getActivity().finish();
                }
                return true;

            case R.id.menu_save:
                save();
                return true;

            case R.id.menu_photo:
                pickImage();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    } /* onOptionsItemSelected */

    @Override
    public void onStart()
    {
        super.onStart();
    } /* onStart */

    /**
     * Starts the splash timer that onResume cancels, and closes the database that onResume
     * reopens.
     */
    @Override
    public void onPause() {
        super.onPause();

        FragmentBaseClass.startSplashTimer();

        closeDatabase();
    } /* onPause */

    @Override
    public void onStop() {
        super.onStop();

        // The NullPointerException catch covers the case where the activity or notesField is
        // already gone when the fragment stops.
        try {
            //Hide the soft keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
        } catch (NullPointerException e) {
            Log.e("onStop()", e.getLocalizedMessage());
        }
    } /* onStop */

    @Override
    public void onResume() {
        super.onResume();

        // timerActive still being set means the splash timer started in onPause had not been
        // cancelled; here it is only logged before cancelling it.
        if (FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();
        // Requested on each resume so onCreateOptionsMenu runs and installs the save and photo
        // actions.
        setHasOptionsMenu(true);

        if ((database == null) || (! database.isOpen()))
            openDatabase();

        if (getActivity().getIntent().getExtras() != null) {
            if (activityCreated) {
               // Nothing... intentionally empty.
            }
        }

        activityCreated = disabled;

        // Reloads the image from the saved file whenever altImagePath is non-empty. If the file
        // cannot be decoded, the placeholder is shown with a maximum size from getMaxImageSize
        // using screenDensity2 for both sides, and usingPlaceholder is set; otherwise a scaled
        // drawable is shown. Unlike reloadAltImage, this path does not check altImageLoaded.
        if (altImagePath != null) {
            if (altImagePath.length() > 0) {
                try {
                    imageView.setImageBitmap(null);
                    imageView = null;
                    System.gc();
                    imageView = rootView.findViewById(R.id.pd_image);

                    if (imageMatrix == null)
                        imageMatrix = new Matrix();

                    imageMatrix.setTranslate(1, 1);
                    imageView.setImageMatrix(imageMatrix);

                    Bitmap bitmap = AppUtils.loadBitmap(altImagePath);
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.nopicture);
                        imageView.setAdjustViewBounds(true);

                        Point maxSize = AppUtils.getMaxImageSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                        imageView.setMaxWidth(maxSize.x);
                        imageView.setMaxHeight(maxSize.y);

                        usingPlaceholder = true;
                    }
                    else {
                        BitmapDrawable bd = AppUtils.createScaledDrawable(getResources(), bitmap, altImagePath, MainFragment2.screenDensity2, getActivity().getWindow());

                        // createScaledDrawable may return a drawable over a new scaled bitmap;
                        // only then is the decoded original recycled, since recycling the bitmap
                        // the drawable shows would leave it unusable.
                        if (bd.getBitmap() != bitmap) {
                            AppUtils.recycleBitmap(bitmap);
                        }

                        imageView.setImageDrawable(bd);
                        altImageLoaded = enabled;
                    }
                } catch (Exception e) {
                    Log.e("PA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
                }
            }
        }

    } /* onResume */

    /**
     * Writes each field's text under an SIAddPulseDiag key, along with the category name, its
     * spinner position and altImagePath; the alternate image path uses the same key as the intent
     * extra set in onActivityResult.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // The name is stored already capitalized with capitalizeWords, the same transform
        // saveRecord applies before inserting.
        String temp = nameField.getText().toString();
        temp = TextHelper.capitalizeWords(temp);
        savedInstanceState.putString("SIAddPulseDiagName", temp);

        // Save the rest of the fields

        temp = alternateNamesField.getText().toString();
        if (temp == null)
            temp = "";
        temp = alternateNamesField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagAltName", temp);

        savedInstanceState.putString("SIAddPulseDiagCategory", category);
        savedInstanceState.putInt("SIAddPulseDiagCategoryId",  categoryId);

        temp = descriptionField.getText().toString();
        if (temp == null)
            temp = "";
        temp = descriptionField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagDescription", temp);

        temp = sensationField.getText().toString();
        if (temp == null)
            temp = "";
        temp = sensationField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagSensation", temp);

        temp = indicationsField.getText().toString();
        if (temp == null)
            temp = "";
        temp = indicationsField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagIndications", temp);

        temp = leftCunField.getText().toString();
        if (temp == null)
            temp = "";
        temp = leftCunField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagLCun", temp);

        temp = leftGuanField.getText().toString();
        if (temp == null)
            temp = "";
        temp = leftGuanField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagLGuan", temp);

        temp = leftChiField.getText().toString();
        if (temp == null)
            temp = "";
        temp = leftChiField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagLChi", temp);

        temp = rightCunField.getText().toString();
        if (temp == null)
            temp = "";
        temp = rightCunField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagRCun", temp);

        temp = rightGuanField.getText().toString();
        if (temp == null)
            temp = "";
        temp = rightGuanField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagRGuan", temp);

        temp = rightChiField.getText().toString();
        if (temp == null)
            temp = "";
        temp = rightChiField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagRChi", temp);

        temp = bilateralCunField.getText().toString();
        if (temp == null)
            temp = "";
        temp = bilateralCunField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagBCun", temp);

        temp = bilateralGuanField.getText().toString();
        if (temp == null)
            temp = "";
        temp = bilateralGuanField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagBGuan", temp);

        temp = bilateralChiField.getText().toString();
        if (temp == null)
            temp = "";
        temp = bilateralChiField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagBChi", temp);

        temp = combinationsField.getText().toString();
        if (temp == null)
            temp = "";
        temp = combinationsField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagCombinations", temp);

        temp = notesField.getText().toString();
        if (temp == null)
            temp = "";
        temp = notesField.getText().toString();
        savedInstanceState.putString("SIAddPulseDiagNotes", temp);

        savedInstanceState.putString("SIAddPulseDiagAltImagePath", altImagePath);

    } /* onSaveInstanceState */

    /**
     * Marks the activity as created, passes the bundle to handleSavedState with the value 256, and
     * calls restoreState only when a saved bundle exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        activityCreated = enabled;

        AppUtils.handleSavedState(savedInstanceState, 256);
        if (savedInstanceState != null)
            restoreState(savedInstanceState);

    } /* onActivityCreated */

    /**
     * Passes the bundle to handleSavedState again with 256; no field values are read back from the
     * bundle in this method.
     */
    private void restoreState(Bundle savedInstanceState)
    {
        AppUtils.handleSavedState(savedInstanceState, 256);

    }

    /**
     * Unregisters the keyboard listener registered in onCreateView; the null check covers a view
     * that was never fully created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
    }

    /**
     * Clears the shared category list, which loadNames refills on the next creation, closes the
     * database, and releases the placeholder background and the resources of the views under
     * pddaRV. Exceptions from the view release are printed and do not stop the method.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        MainFragment2.categoryNames.clear();

        closeDatabase();

        try {
            if (usingPlaceholder) {
                //noinspection deprecation
                imageView.setBackgroundResource(0);
            }
            AppUtils.releaseViewResources(rootView.findViewById(R.id.pddaRV));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();

    } /* onDestroy */

    /**
     * requestCode 1350 with resultCode 2 passes result 2 to the activity and finishes it.
     * Independently of the request code, any RESULT_OK result continues into the image handling
     * below and expects the intent to carry a URI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }

        // With RESULT_OK, intent.getData() is the URI of the item chosen in the gallery launched
        // by pickImage.
        if (resultCode == getActivity().RESULT_OK)
        { // If we had canceled, then resultCode would equal RESULT_CANCELED

            Bitmap bitmap;

            // Retrieve the URI information
            Uri originalUri = intent.getData();
            Log.i("onActivityResult", originalUri.toString());

            try {
                // Only URIs that AppUtils reports as images are decoded; anything else shows the
                // non-cancelable wrong-type warning instead.
                if (AppUtils.isImageUri(getContext(), originalUri)) {
                    // The previous image is released and the view looked up again before the new
                    // bitmap is decoded and shown.
                    AppUtils.releaseImageView(imageView);
                    imageView.setImageBitmap(null);
                    imageView = null;
                    System.gc();
                    imageView = rootView.findViewById(R.id.pd_image);

                    if (imageMatrix == null)
                        imageMatrix = new Matrix();

                    imageMatrix.setTranslate(1, 1);
                    imageView.setImageMatrix(imageMatrix);

                    // try-with-resources closes the content stream as soon as the bitmap is
                    // decoded, including when decoding throws.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(originalUri)) {
                        bitmap = AppUtils.decodeBitmap(in);
                    }
                    if (bitmap == null) {
                        Log.e("PulseDiagAdd", "Bitmap is null");
                    }
                    else { // Great, we have a valid bitmap! Load it into the view.
                        BitmapDrawable bd = AppUtils.createScaledDrawable(getResources(), bitmap, originalUri.toString(), MainFragment2.screenDensity2, getActivity().getWindow());

                        if (bd.getBitmap() != bitmap) {
                            AppUtils.recycleBitmap(bitmap);
                        }

                        imageView.setImageDrawable(bd);
                        altImageLoaded = enabled;

                        // Now save this one into the alternate image location...
                        altImagePath = String.format(Locale.getDefault(), "%s%s/%s_alt.png", Environment.getExternalStorageDirectory(), getString(R.string.image_path), pulseName);
                        // The target file sits in the image_path directory under external storage
                        // and is named from pulseName, captured in pickImage, plus "_alt.png"; for
                        // the name "Slippery" the file is Slippery_alt.png, and editing the name
                        // later does not rename it.
                        getActivity().getIntent().putExtra("SIAddPulseDiagAltImagePath", altImagePath);
                        // A failed write clears altImagePath, so saveRecord stores no path for a
                        // file that does not exist.
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(altImagePath);
                            // PNG is lossless, so Bitmap.compress ignores the quality value 90
                            // here; the scaled bitmap shown in the view is what gets written.
                            bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.flush();
                        } catch (Exception e) {
                            Log.e("PDA:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage());
                            altImagePath = null;
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    Log.e("PDA:onActivityResult", "Failed to close alternate image: " + e.getLocalizedMessage());
                                }
                            }
                        }
                    }
                }
                else {
                    // Cancel on outside touch and back are both disabled, so the dialog closes
                    // only through its OK button and FirstDialogClickListener.
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Warning:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getString(R.string.wrong_mime_type_not_image));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new FirstDialogClickListener(this));
                    alertDialog.show();
                }

            } catch (IOException e) {
                Log.e("PDA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
            }
        }
    } /* onActivityResult */

    /**
     * Hides the keyboard and calls saveRecord with the current image path. On success it flags the
     * list for refresh, pops selection arguments, clears the name fields and removes the fragment
     * in base_layout before popping the back stack; when saveRecord returns false the form stays
     * as it is.
     */
    protected void save() {

        // Hide the soft keyboard
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);

        if (saveRecord(altImagePath)) {
            MainFragment2.pendingRefresh = enabled;

            SelectionStackHelper.popSelectionArguments(256);

            // Clear the label!
            nameField.getText().clear();
            alternateNamesField.getText().clear();

            // Pop the Fragment from the Back Stack

            if ((getFragmentManager().findFragmentById(R.id.base_layout)) != null) {
                // The fragment found in base_layout is removed in a committed transaction, and
                // then the back stack is popped.
                getFragmentManager().beginTransaction()
                        .remove(getFragmentManager().findFragmentById(R.id.base_layout))
                        .commit();

                getFragmentManager().popBackStack();
            }

        } /* endif */

    } /* save */

    /**
     * A name is required first because pulseName becomes part of the image filename in
     * onActivityResult. With storage permission it launches an ACTION_PICK gallery intent with
     * request code 0; without it, or without a name, a non-cancelable dialog explains why.
     */
    protected void pickImage()
    {
        pulseName = nameField.getText().toString();
        if ((pulseName != null) && (pulseName.length() != 0)) {

          if (MainFragment2.hasStoragePermission(getActivity())) {
                // Invoke an intent to retrieve Uri information
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
            }
            else {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getActivity().getString(R.string.permission_was_denied));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new ThirdDialogClickListener(this));
                alertDialog.show();
            }
        }
        else {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please enter a pulse name before selecting an image.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK", new SecondDialogClickListener(this));
            alertDialog.show();
        }
    } /* pickImage */

    /**
     * Builds the row from every field and returns false when the name check or the validation
     * rejects it, or the insert fails. Each rejection shows its own dialog.
     */
    private boolean saveRecord(String altImagePath)
    {
        // A row rejected by the name-use check or by validateName shows a MessageDialog and
        // returns false without inserting anything.
        String temp;

        boolean retVal = enabled;

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();

        // Save current Max of primary key (_id) and then increment it by 1.
        int maxId = 0;

        String sqlstr = PulseDiagRepository.buildMaxIdQuery();

        // The value returned here is incremented, and anything at or below 1000 becomes 1001, so
        // new rows get ids of 1001 and up: a maximum of 57 gives 58 and then 1001, a maximum of
        // 1005 gives 1006, and a negative result also ends at 1001.
        maxId = DatabaseHelper.queryIntOrNegative(sqlstr, database);

        maxId++;
        if (maxId <= 1000)
            maxId = 1001;

        // _id is written explicitly as the computed value rather than left for the database to
        // assign.
        values.put("_id", Integer.toString(maxId));

        // Just to make sure the first character in a word is uppercase,
        // we will do that now...

        String rawStr = nameField.getText().toString();
        // The same capitalization onSaveInstanceState uses, so the stored name matches what the
        // user typed, with words capitalized.
        rawStr = TextHelper.capitalizeWords(rawStr);
        values.put("name", rawStr);
        // pinyin is always stored empty for rows added on this screen.
        values.put("pinyin", "");

        temp = alternateNamesField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("alternate_names", alternateNamesField.getText().toString());
        values.put("category", category);

        temp = descriptionField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("description", temp);

        temp = sensationField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("sensation", temp);

        temp = indicationsField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("indications", temp);

        temp = leftCunField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("left_cun", temp);

        temp = leftGuanField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("left_guan", temp);

        temp = leftChiField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("left_chi", temp);

        temp = rightCunField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("right_cun", temp);

        temp = rightGuanField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("right_guan", temp);

        temp = rightChiField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("right_chi", temp);

        temp = bilateralCunField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("bilateral_cun", temp);

        temp = bilateralGuanField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("bilateral_guan", temp);

        temp = bilateralChiField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("bilateral_chi", temp);

        temp = combinationsField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("combinations", temp);

        temp = notesField.getText().toString();
        if (temp == null)
            temp = "";
        values.put("notes", temp);

        // A null path, when no image was picked or its write failed, is stored as an empty string
        // in alt_image.
        if (altImagePath == null)
            altImagePath = "";
        values.put("alt_image", altImagePath);  // This is the Alternate - Photo Image metadata

        // Make sure this is a unique name!!  If not, we will need to reject the request
        // and generate an alert message...
        if (PulseDiagRepository.existsByName(nameField.getText().toString(), database) == false) {
            // When existsByName returns false, saving stops here with this message, and neither
            // validateName nor the insert runs.
            temp = String.format(Locale.getDefault(),"'%s' is already being used. Please enter a unique name.", nameField.getText().toString());
            MessageDialog dialog = MessageDialog.newInstance("Attention", temp);
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
            return disabled;
        }

        // Now check to see if it passes all the name-check tests...
        String errMsg = PulseDiagRepository.validateName(repository.getNameRules(), values);

        // validateName returns an empty string when the row passes the name rules loaded into
        // repository; any other text is shown with a request to correct it, and the method returns
        // false.
        if (errMsg.length() > 0) {
            temp = String.format(Locale.getDefault(),"%s Please correct before saving.", errMsg);
            MessageDialog dialog = MessageDialog.newInstance("Attention", temp);
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
            retVal = disabled;
        }
        else {
            // The row goes into the pulsediag table of the userDB schema; an insert result of -1
            // makes the method return false without a dialog, and an SQLException is only logged.
            try {
                // Insert the new row...
                if (database.insert("userDB.pulsediag", null, values) == -1)
                    retVal = disabled;
            } catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
            }
        } /* endif */

        return retVal;

    } /* saveRecord */

    /**
     * On the first call the category names are loaded before bindViews, so the spinner adapter is
     * built over an already filled list; the image reload comes last because it needs imageView to
     * be bound.
     */
    private void initialize(boolean firstTime)
    {
        if (firstTime) {
            loadNames();
        }

        bindViews(); // Bind Views with variables
        reloadAltImage();

    } /* initialize */

    /**
     * The categories query from PulseDiagRepository is stored in MainFragment2.cachedUserPath and
     * run from there. The shared list is cleared and then filled with column 0 of each row, and
     * the finally block closes the cursor if an exception left it open. A NullPointerException is
     * reported to Crashlytics together with the query text.
     */
    private void loadNames()
    {
        String sqlstr = "";

        SQLiteCursor namesResultSet = null;

        try {
            sqlstr = PulseDiagRepository.buildCategoriesQuery();

            MainFragment2.cachedUserPath = sqlstr; // The categories query is cached here.

            // execute the query.
            namesResultSet = (SQLiteCursor) database.rawQuery(MainFragment2.cachedUserPath, null);

            MainFragment2.categoryNames.clear();

            if (namesResultSet.moveToFirst()) {
                do {
                    MainFragment2.categoryNames.add(namesResultSet.getString(0));
                } while (namesResultSet.moveToNext());
            }

            namesResultSet.close();

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException e) {
            Crashlytics.getInstance().core.setString("myVariable", sqlstr);
            Crashlytics.getInstance().core.logException(e);
        } finally {
            //noinspection ConstantConditions
            if ((namesResultSet != null) && (! namesResultSet.isClosed()))
                namesResultSet.close();
        }

    } /* loadNames */

    private void bindViews()
    {
        // Computed once and shared: the smaller side of the display in pixels, so a 1080 by 2340
        // display gives 1080; every image load here uses it for scaling and placeholder size.
        if (MainFragment2.screenDensity2 == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            MainFragment2.screenDensity2 = Math.min(metrics.widthPixels, metrics.heightPixels);
        } /* endif */

        imageView = rootView.findViewById(R.id.pd_image);
        if (imageMatrix == null)
            imageMatrix = new Matrix();

        imageMatrix.setTranslate(1, 1);
        imageView.setImageMatrix(imageMatrix);

        // initialize EditText items

        int nameFlags;
        int textFlags;

        // Auto-capitalize adds sentence capitalization and auto-correct adds the auto-correct
        // flag; when both settings are off, suggestions are turned off with the no-suggestions
        // flag and the visible-password variation. The name field is single-line, while all other
        // fields are multi-line.
        if (repository.isAutoCapitalize()) {
            nameFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            textFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        else {
            nameFlags = InputType.TYPE_CLASS_TEXT;
            textFlags = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }

        if (repository.isAutoCorrect()) {
            nameFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            textFlags |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        }
        else if (! repository.isAutoCapitalize()) {
            nameFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            textFlags |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        if (nameField != null)
            nameField = null;

        nameField = rootView.findViewById(R.id.pd_name);
        TextHelper.configureFilterField(nameField, nameFlags, R.layout.corners_detailed_add_edit);
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // setFilters replaces whatever filter array the field already had, so after this line the
        // name field has only this one filter.
        nameField.setFilters(new InputFilter[]{new AlphanumericNameInputFilter(this)});  // Make it filter!!

        if (categorySpinner != null)
            categorySpinner = null;

        categorySpinner  = rootView.findViewById(R.id.pd_category_spinner);
        categorySpinner.setPrompt("Select from these categories...");
        categorySpinner.setOnItemSelectedListener(this);

        // Use the Custom Adapter to display large (enlarged) text in a spinner item.
        SimpleTextAdapter<String> spinnerArrayAdapter = new SimpleTextAdapter<String>(getActivity(), R.layout.spinner_item, categorySource, MainFragment2.categoryNames);
        // The adapter is backed by the shared categoryNames list, so the positions onItemSelected
        // receives index that same list.
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        categorySpinner.setAdapter(spinnerArrayAdapter);

        // Set a preferred category by setting the current index to a non-zero value
        categorySpinner.setSelection(0);

        // The touch listener is attached to the spinner, so touching it runs
        // KeyboardDismissOnTouchListener before the dropdown opens.
        categorySpinner.setOnTouchListener(new KeyboardDismissOnTouchListener(this));

        if (descriptionField != null)
            descriptionField = null;

        descriptionField = rootView.findViewById(R.id.pd_description);
        TextHelper.configureFilterField(descriptionField, textFlags, R.layout.corners_detailed_add_edit);
        descriptionField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (sensationField != null)
            sensationField = null;

        sensationField = rootView.findViewById(R.id.pd_sensation);
        TextHelper.configureFilterField(sensationField, textFlags, R.layout.corners_detailed_add_edit);
        sensationField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (indicationsField != null)
            indicationsField = null;

        indicationsField = rootView.findViewById(R.id.pd_indications);
        TextHelper.configureFilterField(indicationsField, textFlags, R.layout.corners_detailed_add_edit);
        indicationsField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (leftCunField != null)
            leftCunField = null;

        leftCunField = rootView.findViewById(R.id.pd_leftCun);
        TextHelper.configureFilterField(leftCunField, textFlags, R.layout.corners_detailed_add_edit);
        leftCunField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (leftGuanField != null)
            leftGuanField = null;

        leftGuanField = rootView.findViewById(R.id.pd_leftGuan);
        TextHelper.configureFilterField(leftGuanField, textFlags, R.layout.corners_detailed_add_edit);
        leftGuanField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (leftChiField != null)
            leftChiField = null;

        leftChiField = rootView.findViewById(R.id.pd_leftChi);
        TextHelper.configureFilterField(leftChiField, textFlags, R.layout.corners_detailed_add_edit);
        leftChiField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (rightCunField != null)
            rightCunField = null;

        rightCunField = rootView.findViewById(R.id.pd_rightCun);
        TextHelper.configureFilterField(rightCunField, textFlags, R.layout.corners_detailed_add_edit);
        rightCunField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (rightGuanField != null)
            rightGuanField = null;

        rightGuanField = rootView.findViewById(R.id.pd_rightGuan);
        TextHelper.configureFilterField(rightGuanField, textFlags, R.layout.corners_detailed_add_edit);
        rightGuanField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (rightChiField != null)
            rightChiField = null;

        rightChiField = rootView.findViewById(R.id.pd_rightChi);
        TextHelper.configureFilterField(rightChiField, textFlags, R.layout.corners_detailed_add_edit);
        rightChiField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (bilateralCunField != null)
            bilateralCunField = null;

        bilateralCunField = rootView.findViewById(R.id.pd_bilateralCun);
        TextHelper.configureFilterField(bilateralCunField, textFlags, R.layout.corners_detailed_add_edit);
        bilateralCunField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (bilateralGuanField != null)
            bilateralGuanField = null;

        bilateralGuanField = rootView.findViewById(R.id.pd_bilateralGuan);
        TextHelper.configureFilterField(bilateralGuanField, textFlags, R.layout.corners_detailed_add_edit);
        bilateralGuanField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (bilateralChiField != null)
            bilateralChiField = null;

        bilateralChiField = rootView.findViewById(R.id.pd_bilateralChi);
        TextHelper.configureFilterField(bilateralChiField, textFlags, R.layout.corners_detailed_add_edit);
        bilateralChiField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (combinationsField != null)
            combinationsField = null;

        combinationsField = rootView.findViewById(R.id.pd_combinations);
        TextHelper.configureFilterField(combinationsField, textFlags, R.layout.corners_detailed_add_edit);
        combinationsField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Alternate Names is included but at the end.
        if (alternateNamesField != null)
            alternateNamesField = null;

        alternateNamesField = rootView.findViewById(R.id.pd_alternateNames);
        TextHelper.configureFilterField(alternateNamesField, textFlags, R.layout.corners_detailed_add_edit);
        alternateNamesField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (notesField != null)
            notesField = null;

        notesField = rootView.findViewById(R.id.pd_notes);
        TextHelper.configureFilterField(notesField, textFlags, R.layout.corners_detailed_add_edit);
        // Notes is the last field, so its keyboard action is Done; every earlier field uses Next
        // to move focus on.
        notesField.setImeOptions(EditorInfo.IME_ACTION_DONE);

    } /* bindViews */

    /**
     * Runs only when an alternate image has already been shown and a path exists. It releases the
     * current image, either the placeholder background or through releaseImageView, then reloads
     * from the file, falling back to the placeholder when decoding fails. A NullPointerException
     * is sent to Crashlytics along with the path.
     */
    private void reloadAltImage()
    {
        try {
            if (altImageLoaded) {
                if ((altImagePath != null) && (altImagePath.length() > 0)) {

                    // Release resources held by the current image...
                    if (usingPlaceholder) {
                        //noinspection deprecation
                        imageView.setBackgroundResource(0);  // Release the bitmap resource used by the placeholder.
                        usingPlaceholder = false;
                    }
                    else {
                        AppUtils.releaseImageView(imageView);
                    }

                    imageView.setImageBitmap(null);
                    imageView = null;

                    // Garbage collect for releasing memory after all of the resources
                    // were freed from the ImageView(s)...
                    System.gc();
                    imageView = rootView.findViewById(R.id.pd_image);

                    if (imageMatrix == null)
                        imageMatrix = new Matrix();

                    imageMatrix.setTranslate(1, 1);
                    imageView.setImageMatrix(imageMatrix);

                    Bitmap bitmap = AppUtils.loadBitmap(altImagePath);
                    if (bitmap == null) {
                        imageView.setImageResource(R.drawable.nopicture);  // Use the Placeholder
                        imageView.setAdjustViewBounds(true);

                        Point maxSize = AppUtils.getMaxImageSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                        imageView.setMaxWidth(maxSize.x);
                        imageView.setMaxHeight(maxSize.y);

                        usingPlaceholder = true;
                    }
                    else {
                        BitmapDrawable bd = AppUtils.createScaledDrawable(getResources(), bitmap, altImagePath, MainFragment2.screenDensity2, getActivity().getWindow());

                        if (bd.getBitmap() != bitmap) {
                            AppUtils.recycleBitmap(bitmap);
                        }

                        imageView.setImageDrawable(bd);
                        altImageLoaded = enabled;
                    }
                }
            }
        } catch (NullPointerException e) {
            Crashlytics.getInstance().core.setString("myVariable", altImagePath);
            Crashlytics.getInstance().core.logException(e);
        }
    } /* reloadAltImage */

    /**
     * Closes the database through the shared DatabaseManager. An SQLException is only logged; any
     * other exception also clears the database field. In the normal path the field still refers to
     * the closed database, which onResume detects with isOpen.
     */
    private void closeDatabase()
    {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    } /* closeDatabase */

    /**
     * Creates a new AppSettings each time and loads it from the newly opened database. If the open
     * or load throws an SQLException, the user is told to restart, and the settings are not
     * loaded.
     */
    private void openDatabase()
    {
        try {
            repository = new AppSettings();
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            repository.load(database);
        } catch (SQLException e) {
            MessageDialog dialog = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    } /* openDatabase */

    /**
     * The spinner reports position 0 once its adapter is set, so category takes the first name
     * even before the user picks one; both the name and its position are kept.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // This will initially be called starting at index 0 (meaning the first item)
        category = MainFragment2.categoryNames.get(position);
        categoryId = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback!
    }

    /**
     * Performs the same refresh flag and selection-stack pop that save() does after a successful
     * insert, and is used here when the screen is left through the home action.
     */
    private void resetFlags()
    {
        MainFragment2.pendingRefresh = enabled;
        SelectionStackHelper.popSelectionArguments(256);
    }

} /* PulseDiagAddFragment.java */
