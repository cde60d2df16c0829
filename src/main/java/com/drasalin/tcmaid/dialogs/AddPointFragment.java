/*
 * Builds a form for a new point record, binds its text fields and a group spinner, and inserts the
 * entered values as a row in the userDB.mastertung table. The database is opened in onCreateView
 * and onResume and closed in onPause and onDestroy. The input types of the text fields depend on
 * pointStore's settings, which it reads through that connection. An optional picture comes from
 * the system image picker, is shown scaled, and is written to a PNG whose path is stored with the
 * row. Field text, group and picture path are saved to the state bundle and restored from it, and
 * the group list lives in the shared MainFragment2.categoryNames, filled here and cleared in
 * onDestroy.
 */
package com.drasalin.tcmaid.dialogs;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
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
import androidx.fragment.app.FragmentManager;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;
import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;
import com.drasalin.tcmaid.dialogs2.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Implements the spinner's selection listener itself, so onItemSelected can record the chosen
 * group and its position.
 */
public class AddPointFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    // Data variables
    private SQLiteDatabase database; // Connection to our program's database, per instance
    /**
     * Created anew by each openDatabase call; supplies the validation rules used by insertPoint
     * and the auto-capitalise and auto-correct switches read by bindViews.
     */
    private AppSettings pointStore;
    private UnusedPlaceholder categories;

    // Class variables
    ScrollView detailScroll;
    ImageView pictureView;
    Spinner categorySpinner;
    String numberGroup;
    String pointName;
    String altImagePath;
    /**
     * isEnabled starts true and isDisabled false, and neither is ever reassigned, so the code uses
     * them in place of true and false; every flag that copies isDisabled starts false.
     */
    boolean isEnabled = true;
    boolean isDisabled = !isEnabled;
    boolean isImage = isDisabled;
    boolean recordReady = isDisabled;
    boolean isValid = isDisabled;
    View rootView; //  holds base view, detailScroll is spawned of this.
    EditText anatomyField;
    EditText englishNameField;
    EditText indicationsField;
    EditText locationField;
    EditText nameField;
    EditText numberField;
    Matrix imageMatrix = new Matrix();
    EditText procField;
    EditText preparationField;
    EditText notesField;

    //Non-UI class variables
    boolean keyboardShown = isDisabled;
    boolean saving = isDisabled;
    boolean editable = isEnabled;
    /**
     * Set on the first home press, so later presses skip the exit steps while the activity is
     * already finishing.
     */
    private boolean finishing = false;
    /**
     * Handle from the registration in onCreateView; onDestroyView unregisters through it.
     */
    private Unregistrar keyboardUnregistrar;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    /**
     * Opens the database and builds the fragment's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        // Must run before initialize, because bindViews reads pointStore, which openDatabase
        // creates.
        this.openDatabase();

        // The orientation lock applies only once MainFragment2 reports its data ready. A lock
        // result of 1 selects portrait and 9 selects reverse portrait; any other value leaves the
        // orientation unchanged.
        if (MainFragment2.isDataReady) {
            int result = AppUtils.getOrientationLock(getActivity(), 1);
            if (result == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (result == 9) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }
        rootView = inflater.inflate(R.layout.tung_detailed_add, container, false);
        detailScroll = (ScrollView) rootView.findViewById(R.id.svDetail);
        detailScroll.smoothScrollTo(0, 0);
        // Asks the window to hide the soft keyboard when it takes focus, so the form opens without
        // it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Passing true makes initialize fill the group list before bindViews builds the spinner
        // adapter over it.
        this.initialize(true);

        // The listener copies each keyboard open or close into keyboardShown until onDestroyView
        // unregisters it.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new KeyboardVisibilityListener(this));
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * Creation of the options pop-up menu
     *
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only what save_photo_menu inflates, dropping items added earlier
        // by the activity or other fragments.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save_photo_menu, menu);
    }

    /**
     * Responses to selection in the menus or action bars
     *
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Save and photo hand off to savePoint and pickImage; home leaves the screen without
        // saving anything.
        switch (item.getItemId()) {
            case R.id.menu_save:
                savePoint();
                return true;
            case R.id.menu_photo:
                pickImage();
                return true;
            case android.R.id.home:
                if (finishing) {
                } else {
                    finishing = true;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // All views in a window share its token, so passing notesField's token hides
                    // the keyboard whichever field has focus.
                    imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
                    MainFragment2.pendingRefresh = isEnabled;
                    this.unlockOrientation();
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

    /**
     * Called when the system detects that this Activity is now visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        // onPause closes the database, so on return the connection is reopened when the field is
        // null or the handle reports it closed.
        if (database == null || !database.isOpen()) {
            this.openDatabase();
        }

        if (FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        // Stops the splash timer that onPause starts when the screen goes to the background.
        FragmentBaseClass.cancelSplashTimer();

        // Turns on this fragment's menu so onCreateOptionsMenu supplies the save and photo
        // actions.
        setHasOptionsMenu(true);
        if (getActivity().getIntent().getExtras() != null) {
            restored = true;
        }
        restored = isDisabled;

        // When a picture was picked earlier, the view is rebuilt from the PNG at altImagePath, so
        // the picture comes back after a pause or after the path is restored from saved state.
        if ( (altImagePath!=null) && (altImagePath.length() > 0) ) {
            try {
                // Clean up the existing image first
                pictureView.setImageBitmap(null);
                // The reference is dropped and fetched again from rootView, which returns the same
                // ImageView, now holding no bitmap.
                pictureView = null;
                System.gc();

                pictureView = (ImageView) rootView.findViewById(R.id.t_image);
                if (imageMatrix == null) {
                    imageMatrix = new Matrix();
                }
                imageMatrix.setTranslate(1.0F, 1.0F);
                pictureView.setImageMatrix(imageMatrix); // Initialize to *something*

                Bitmap scaledBitmap = AppUtils.loadBitmap(altImagePath);
                // A null bitmap means the file could not be loaded. The nopicture resource is
                // shown instead, bounded by the size computeMaxSize returns for screenDensity2 in
                // both dimensions. placeholderImage is set so that loadAltImage and onDestroy take
                // the placeholder branch.
                if (scaledBitmap == null) {
                    pictureView.setImageResource(R.drawable.nopicture);
                    pictureView.setAdjustViewBounds(isEnabled);
                    Point size = AppUtils.computeMaxSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                    pictureView.setMaxWidth(size.x);
                    pictureView.setMaxHeight(size.y);
                    placeholderImage = true;
                } else {
                    BitmapDrawable bitmap = AppUtils.createDrawable(getResources(), scaledBitmap, altImagePath, MainFragment2.screenDensity2, getActivity().getWindow());
                    // When createDrawable wraps a different bitmap, the loaded one is no longer
                    // referenced and is recycled at once. When it wraps the same one, recycling
                    // would blank the shown picture, so that case is skipped.
                    if (bitmap.getBitmap() != scaledBitmap) {
                        AppUtils.recycleBitmap(scaledBitmap);
                    }
                    pictureView.setImageDrawable(bitmap);
                    isImage = isEnabled;
                }
            } catch (Exception e) {
                Log.e("TA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage() );
            }

        }
    }

    /**
     * True while the view shows the nopicture resource instead of a loaded bitmap; loadAltImage
     * and onDestroy check it to reset the background rather than release an image.
     */
    private boolean placeholderImage = false;


    @Override
    public void onPause() {
        super.onPause();
        // Starts the timer that onResume cancels, then closes the connection that onResume
        // reopens.
        FragmentBaseClass.startSplashTimer();
        this.closeDatabase();
    }

    /**
     * Called in this example when another activity is launched on top of this one.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // notesField is null when onCreateView never bound it; the resulting
            // NullPointerException is logged instead of thrown.
            imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
        } catch (NullPointerException npe) {
            Log.e("onStop()", npe.getLocalizedMessage());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState); // call through
        // Each text goes under its own key, and restoreFields reads the same keys, so renaming a
        // key here means renaming it there too.
        savedState.putString("SIAddTungName", nameField.getText().toString() == null ? "" : nameField.getText().toString());
        savedState.putString("SIAddTungIndications", indicationsField.getText().toString() == null ? "" : indicationsField.getText().toString());
        savedState.putString("SIAddTungLocation", locationField.getText().toString() == null ? "" : locationField.getText().toString());
        savedState.putString("SIAddTungNotes", notesField.getText().toString() == null ? "" : notesField.getText().toString());
        savedState.putString("SIAddTungAnatomy", anatomyField.getText().toString() == null ? "" : anatomyField.getText().toString());
        savedState.putString("SIAddTungPreparation", preparationField.getText().toString() == null ? "" : preparationField.getText().toString());
        savedState.putString("SIAddTungProc", procField.getText().toString() == null ? "" : procField.getText().toString());
        savedState.putString("SIAddTungEnglish", englishNameField.getText().toString() == null ? "" : englishNameField.getText().toString());
        savedState.putString("SIAddTungGroupNumber", numberGroup);
        savedState.putInt("SIAddTungGroupNumberId", groupIndex);
        savedState.putString("SIAddTungAltImagePath", altImagePath);
    }

    /**
     * Restores the saved field values, if any.
     */
    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        restored = isEnabled;
        AppUtils.checkBundle(savedState, 8192);
        // onActivityCreated runs after onCreateView, so the fields restoreFields writes into are
        // already bound; a null bundle means a fresh start with empty fields.
        if (savedState != null) {
            restoreFields(savedState);
        }
    }

    private boolean restored;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops keyboard events once the view is gone, so the listener no longer writes into this
        // fragment.
        if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
    }

    /**
     * Cleans up resource leaks to the extent that's possible
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // categoryNames is shared, so clearing it here leaves it empty until loadGroupNumbers
        // refills it on the next onCreateView.
        MainFragment2.categoryNames.clear(); // Reset the master category names array
        this.closeDatabase();
        try {
            // A placeholder is set as a resource, so only its background is reset before the
            // drawables in the view tree are unbound.
            if (placeholderImage) {
                pictureView.setBackgroundResource(0);
            }
            AppUtils.unbindDrawables(rootView.findViewById(R.id.tdaRV));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1350 returning result 2 is passed up by setting the same result on the activity
        // and finishing it.
        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2); // To pass back up the call stack
                getActivity().finish();
            }
        }
        // Any request that returns RESULT_OK, including the picker started by pickImage with
        // request 0, is handled as carrying an image URI in data.
        if (resultCode == getActivity().RESULT_OK) {
            Uri mediaFileUri = data.getData();
            Log.i("onActivityResult", mediaFileUri.toString());
            try {
                // Only URIs that AppUtils.isImageUri accepts are loaded; anything else gets a
                // warning dialog that cannot be cancelled, and whose OK only closes it.
                if (AppUtils.isImageUri(this.getContext(),mediaFileUri)) {
                    // Clean up the existing image first
                    AppUtils.releaseImage(pictureView);
                    pictureView.setImageBitmap(null);
                    pictureView = null;
                    System.gc();

                    pictureView = (ImageView) rootView.findViewById(R.id.t_image);
                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }
                    imageMatrix.setTranslate(1.0F, 1.0F);
                    pictureView.setImageMatrix(imageMatrix); // Initialize to *something*

                    Bitmap original;
                    // Try-with-resources closes the stream once the bitmap is decoded; a failed
                    // open throws IOException, which is caught and logged below.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(mediaFileUri)) {
                        original = AppUtils.loadBitmap(in);
                    }
                    if (original == null) {
                        Log.e("TungAdd", "Bitmap is null");
                    } else {
                        BitmapDrawable resized = AppUtils.createDrawable(getResources(), original, mediaFileUri.toString(), MainFragment2.screenDensity2, getActivity().getWindow());
                        if (resized.getBitmap() != original) {
                            AppUtils.recycleBitmap(original);
                        }
                        pictureView.setImageDrawable(resized);
                        isImage = isEnabled;

                        // The copy's path joins the external storage directory, the image_path
                        // string and pointName; for pointName Foo the file name ends in
                        // /Foo_alt.png. pickImage requires a non-empty pointName before the picker
                        // opens.
                        altImagePath = String.format(Locale.getDefault(), "%s%s/%s_alt.png",
                                Environment.getExternalStorageDirectory(),
                                getString(R.string.image_path), pointName);
                        // The path is also put in the activity's intent extras, under the same key
                        // onSaveInstanceState uses.
                        getActivity().getIntent().putExtra("SIAddTungAltImagePath", altImagePath);

                        // Save the image to the alternate image path
                        try (OutputStream outStream = new FileOutputStream(new File(altImagePath))) {
                            // Writes the resized bitmap, not the original. PNG is lossless, so the
                            // quality value of 90 has no effect.
                            resized.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, outStream);
                            outStream.flush();
                        } catch (Exception e) {
                            Log.e("TA:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage() );
                            // On a failed write the path is cleared and the extra removed, so
                            // insertPoint stores an empty alt_image rather than the path of a file
                            // that was not written.
                            altImagePath = null;
                            getActivity().getIntent().removeExtra("SIAddTungAltImagePath");
                        }
                    }
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Warning:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getString(R.string.wrong_mime_type_not_image));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new OkDismissListener(this));
                    alertDialog.show();
                }
            } catch (IOException e) {
                Log.e("TA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Save the current point to the database
     */
    protected void savePoint() {
        // Hides the keyboard first, whether or not the insert then succeeds.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);

        // Insert point into database
        if ( insertPoint( altImagePath ) ) {
            MainFragment2.pendingRefresh = isEnabled;
            SelectionStackHelper.popSelectionArguments( 8192 );
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Lets the user pick an image for the point, once a point name has been entered
     */
    protected void pickImage() {
        // pointName is read here because onActivityResult builds the picture's file name from it.
        pointName = nameField.getText().toString();
        if (pointName == null || pointName.length() == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please enter a point name before selecting an image.");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new IgnoreClickListener2(this));
            alertDialog.show();
        } else {
            // Without storage permission the picker is not started, and a dialog reports the
            // denial instead.
            if (MainFragment2.hasStoragePermission( getActivity() )) {
                Intent photoPickerIntent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
                startActivityForResult(photoPickerIntent, 0);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getActivity().getString(R.string.permission_was_denied));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CancelClickListener(this));
                alertDialog.show();
            }
        }
    }

    /**
     * Internal method for saving the point
     * @return false if the point was rejected by a check or could not be inserted
     */
    private boolean insertPoint( String altIMagePath ) {
        // ok starts true and turns false only when the insert fails; each check below returns
        // false itself after showing its dialog.
        boolean ok = isEnabled;
        ContentValues values = new ContentValues();

        // The next id is one above the value the query returns, raised to at least 1001. For
        // example, 57 gives 58 and then 1001, 1500 gives 1501, and -1 gives 0 and then 1001.
        int last = DatabaseHelper.queryIntOrNegative(TungData.getTableName(), database) + 1;

        // User-added points get ids above 1000
        last = (last <= 1000) ? 1001 : last;
        // numberGroup must already be set by onItemSelected. Group A joins the number directly and
        // every other group uses a dot, so group A with 12 gives A12, and group 33 with 5 gives
        // 33.5.
        String separator = (numberGroup.equalsIgnoreCase("A")) ? "" : ".";
        String newnumber = String.format(Locale.getDefault(), "%s%s%s", numberGroup, separator, numberField.getText().toString());
        values.put("_id", Integer.toString(last));
        values.put("points", nameField.getText().toString() == null ? "" : nameField.getText().toString());
        values.put("number", newnumber);
        values.put("description", indicationsField.getText().toString() == null ? "" : indicationsField.getText().toString());
        values.put("location", locationField.getText().toString() == null ? "" : locationField.getText().toString());
        values.put("note", notesField.getText().toString() == null ? "" : notesField.getText().toString());
        values.put("anatomy", anatomyField.getText().toString() == null ? "" : anatomyField.getText().toString());
        values.put("preparation", preparationField.getText().toString() == null ? "" : preparationField.getText().toString());
        values.put("proc", procField.getText().toString() == null ? "" : procField.getText().toString());
        // The English name passes through TextHelper.capitalizeWords before storage; the other
        // texts are stored as typed.
        values.put("english_name", TextHelper.capitalizeWords(englishNameField.getText().toString() == null ? "" : englishNameField.getText().toString()));
        values.put("importance", ""); //Default
        values.put("group_number", numberGroup);
        // A null path is stored as an empty string, so a point saved without a picture has an
        // empty alt_image.
        values.put("alt_image", (altIMagePath == null ? "" : altIMagePath) );

        // Point name check
        String pointName = nameField.getText().toString();
        // The name, number and validation checks run in that order against the values already
        // built. The first failure shows its message in a MessageDialog and stops the save with
        // nothing written.
        if (!TungData.isNameAvailable(pointName, database)) {
            String notice = String.format(Locale.getDefault(), "'%s' is already being used. Please enter a unique name.", pointName);
            MessageDialog errorFragment = MessageDialog.newInstance("Attention", notice);
            FragmentManager messageManager = getActivity().getSupportFragmentManager();
            errorFragment.show(messageManager, "dialog");

            return isDisabled;
        }

        // Point number check
        String pointNumber = newnumber;
        // The check uses the combined number, so the same digits under different groups, such as
        // 33.5 and 44.5, do not collide.
        if (!TungData.isNumberAvailable(pointNumber, database)) {
            String notice = String.format(Locale.getDefault(), "'%s' is already being used. Please enter a unique number.", pointNumber);
            MessageDialog errorFragment = MessageDialog.newInstance("Attention", notice);
            FragmentManager messageManager = getActivity().getSupportFragmentManager();
            errorFragment.show(messageManager, "dialog");

            return isDisabled;
        }

        // New point validation
        String message = TungData.validatePoint(pointStore.getValidationRules(), values);
        // An empty message from validatePoint means the values passed; any text is shown together
        // with a request to correct it.
        if (message.length() > 0) {
            String notice = String.format(Locale.getDefault(), "%s Please correct before saving.", message);
            MessageDialog errorFragment = MessageDialog.newInstance("Attention", notice);
            FragmentManager messageManager = getActivity().getSupportFragmentManager();
            errorFragment.show(messageManager, "dialog");

            return isDisabled;
        }

        // Attempt to insert the new point
        try {
            // insert returns -1 when the row is not written, and a thrown SQLException is logged;
            // both cases make the method return false.
            if (database.insert("userDB.mastertung", "group_number", values) == -1) {
                ok = isDisabled;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
            ok = isDisabled;
        }

        return ok;
    }

    /***
     * Initialize the fragment
     */
    private void initialize(boolean promptUser) {
        // With false, the list is not refilled, and the spinner shows whatever categoryNames
        // already holds.
        if (promptUser) {
            this.loadGroupNumbers();
        }
        this.bindViews();
        this.loadAltImage();
    }

    private void loadGroupNumbers() {
        try {

            // Spinner position i maps to entry i here: position 0 is 11, position 10 is A,
            // position 12 is VT.
            String[] theCategories = {"11", "22", "33", "44", "55", "66", "77", "88", "99", "1010", "A", "DT", "VT"};
            // Clearing first keeps a repeated call from appending a second copy of the groups.
            MainFragment2.categoryNames.clear();
            for (String s : theCategories) {
                MainFragment2.categoryNames.add(s);
            }

        } catch (SQLException se) {
            DatabaseHelper.logSqlException(se);
        } catch (NullPointerException npe) {
            Crashlytics.getInstance().core.setString("myVariable", "");
            Crashlytics.getInstance().core.logException(npe);
        }
    }

    private void bindViews() {

        // screenDensity2 holds the shorter screen side in pixels and is measured only while it is
        // still 0; a 1080 by 1920 display gives 1080.
        if (MainFragment2.screenDensity2 == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            MainFragment2.screenDensity2 = Math.min(metrics.widthPixels, metrics.heightPixels);
        }

        pictureView = (ImageView) rootView.findViewById(R.id.t_image);
        if (imageMatrix == null) {
            imageMatrix = new Matrix();
        }
        imageMatrix.setTranslate(1.0F, 1.0F);
        pictureView.setImageMatrix(imageMatrix); // Initialize to *something*

        // Input types for the single-line and multi-line fields
        int singleLineType;
        int multiLineType;

        // Auto-capitalisation capitalises sentences. Auto-correction adds autocorrect. Neither
        // adds no-suggestions plus the visible-password variation, which keeps keyboards from
        // offering suggestions.
        if (pointStore.isAutoCapitalizeEnabled()) {
            singleLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else {
            singleLineType = InputType.TYPE_CLASS_TEXT;
            multiLineType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        // With capitalisation on and correction off, the fields get sentence capitals only, with
        // neither the autocorrect nor the no-suggestions flags.
        if (pointStore.isAutoCorrectEnabled()) {
            singleLineType = singleLineType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            multiLineType = multiLineType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else {
            if (!pointStore.isAutoCapitalizeEnabled()) {
                singleLineType = singleLineType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                multiLineType = multiLineType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            }
        }
        if (nameField != null) {
            nameField = null;
        }
        nameField = (EditText) rootView.findViewById(R.id.t_name);
        // Single-line fields take singleLineType and multi-line fields take multiLineType;
        // numberField alone uses a plain number type.
        TextHelper.configureFilterField(nameField, singleLineType, R.layout.corners_detailed_add_edit);
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // IME_ACTION_NEXT on each field and IME_ACTION_DONE on notesField give the keyboard a next
        // key through the form and a done key on the last field.
        nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        AlphanumericInputFilter3 filter = new AlphanumericInputFilter3(this);
        nameField.setFilters(new InputFilter[]{filter});

        if (numberField != null) {
            numberField = null;
        }
        numberField = (EditText) rootView.findViewById(R.id.t_number);
        TextHelper.configureFilterField(numberField, InputType.TYPE_CLASS_NUMBER, R.layout.corners_detailed_add_edit);
        numberField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Setup up category spinner
        if (categorySpinner != null) {
            categorySpinner = null;
        }
        categorySpinner = (Spinner) rootView.findViewById(R.id.t_pointcategory);
        categorySpinner.setPrompt("Select from these categories...");
        // The fragment is its own listener, so each selection updates numberGroup and groupIndex.
        categorySpinner.setOnItemSelectedListener(this);
        // The adapter shows MainFragment2.categoryNames, so loadGroupNumbers must fill it before
        // this runs.
        SimpleTextAdapter spinnerArrayAdapter = new SimpleTextAdapter(getActivity(), R.layout.spinner_item, categories, MainFragment2.categoryNames);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        categorySpinner.setAdapter(spinnerArrayAdapter);
        categorySpinner.setSelection(0);
        categorySpinner.setOnTouchListener(new HideKeyboardOnTouchListener(this));

        if (locationField != null) {
            locationField = null;
        }
        locationField = (EditText) rootView.findViewById(R.id.t_location);
        TextHelper.configureFilterField(locationField, multiLineType, R.layout.corners_detailed_add_edit);
        locationField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (englishNameField != null) {
            englishNameField = null;
        }
        englishNameField = (EditText) rootView.findViewById(R.id.t_englishname);
        TextHelper.configureFilterField(englishNameField, singleLineType, R.layout.corners_detailed_add_edit);
        englishNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (indicationsField != null) {
            indicationsField = null;
        }
        indicationsField = (EditText) rootView.findViewById(R.id.t_indications);
        TextHelper.configureFilterField(indicationsField, multiLineType, R.layout.corners_detailed_add_edit);
        indicationsField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (anatomyField != null) {
            anatomyField = null;
        }
        anatomyField = (EditText) rootView.findViewById(R.id.t_anatomy);
        TextHelper.configureFilterField(anatomyField, multiLineType, R.layout.corners_detailed_add_edit);
        anatomyField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (preparationField != null) {
            preparationField = null;
        }
        preparationField = (EditText) rootView.findViewById(R.id.t_preparation);
        TextHelper.configureFilterField(preparationField, multiLineType, R.layout.corners_detailed_add_edit);
        preparationField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (procField != null) {
            procField = null;
        }
        procField = (EditText) rootView.findViewById(R.id.t_proc);
        TextHelper.configureFilterField(procField, multiLineType, R.layout.corners_detailed_add_edit);
        procField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        if (notesField != null) {
            notesField = null;
        }
        notesField = (EditText) rootView.findViewById(R.id.t_notes);
        TextHelper.configureFilterField(notesField, multiLineType, R.layout.corners_detailed_add_edit);
        notesField.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void loadAltImage() {
        try {
            // isImage turns true only after onResume or onActivityResult has shown a picture, and
            // a non-empty path is also required.
            if (isImage) {
                if ( (altImagePath!=null) && (altImagePath.length() > 0) ) {
                    // A placeholder needs only its background reset; a real image is released
                    // through AppUtils.releaseImage instead.
                    if (placeholderImage) {
                        pictureView.setBackgroundResource(0);
                        placeholderImage = false;
                    } else {
                        AppUtils.releaseImage(pictureView);
                    }
                    pictureView.setImageBitmap(null);
                    pictureView = null;
                    System.gc();

                    pictureView = (ImageView) rootView.findViewById(R.id.t_image);
                    if (imageMatrix == null) {
                        imageMatrix = new Matrix();
                    }
                    imageMatrix.setTranslate(1.0F, 1.0F);
                    pictureView.setImageMatrix(imageMatrix); // Initialize to *something*

                    Bitmap scaledBitmap = AppUtils.loadBitmap(altImagePath);
                    // Same fallback as in onResume: the nopicture resource is shown and
                    // placeholderImage is set.
                    if (scaledBitmap == null) {
                        pictureView.setImageResource(R.drawable.nopicture);
                        pictureView.setAdjustViewBounds(isEnabled);
                        Point size = AppUtils.computeMaxSize(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
                        pictureView.setMaxWidth(size.x);
                        pictureView.setMaxHeight(size.y);
                        placeholderImage = true;
                    } else {
                        BitmapDrawable bitmap = AppUtils.createDrawable(getResources(), scaledBitmap, altImagePath, MainFragment2.screenDensity2, getActivity().getWindow());
                        if (bitmap.getBitmap() != scaledBitmap) {
                            AppUtils.recycleBitmap(scaledBitmap);
                        }
                        pictureView.setImageDrawable(bitmap);
                        isImage = isEnabled;
                    }
                }
            }
        } catch (NullPointerException npe) {
            // A null view or path ends here and is reported to Crashlytics with the path attached.
            Crashlytics.getInstance().core.setString("myVariable", altImagePath);
            Crashlytics.getInstance().core.logException(npe);
        }
    }

    private void closeDatabase() {
        // database handler
        try {
            // Closes through the shared DatabaseManager rather than through the database field.
            // The field is nulled only when a non-SQL exception occurs, so onResume also tests
            // isOpen.
            DatabaseManager dbHelper = DatabaseManager.getInstance(getActivity());
            dbHelper.closeDatabase();

        } catch (SQLException sqe) {
            DatabaseHelper.logSqlException(sqe);
        } catch (Exception e) {//Catch exception
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * pointStore reads validation rules through the just-opened database; if the open fails it
     * keeps its defaults.
     */
    private void openDatabase() {
        try {

            pointStore = new AppSettings();
            DatabaseManager dbMangr = DatabaseManager.getInstance(getActivity());
            database = dbMangr.openDatabase(getActivity());

            pointStore.setDatabase(database);

        } catch (SQLException e) { //Catch exception
            // A failed open leaves database as it was, and a dialog asks the user to restart.
            MessageDialog errorFragment = MessageDialog.newInstance(
                    "Attention",
                    "Please restart TCM Clinic Aid. The database was not able to reopen.");
            FragmentManager messageManager = getActivity().getSupportFragmentManager();
            errorFragment.show(messageManager, "dialog");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes categoryNames in the order loadGroupNumbers added the groups.
        numberGroup = MainFragment2.categoryNames.get(position);
        groupIndex = position;
    }
    /**
     * Spinner position of numberGroup; it is saved in the state bundle so restoreFields can
     * reselect it.
     */
    int groupIndex = 0;

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Do nothing
    }

    /**
     * Sets pendingRefresh and pops selection arguments, the same steps savePoint takes after a
     * successful insert; the home handler calls it before finishing.
     */
    private void unlockOrientation() {
        MainFragment2.pendingRefresh = isEnabled;
        SelectionStackHelper.popSelectionArguments( 8192 );
    }

    /**
     * Restores the field values from the saved state
     *
     */
    private void restoreFields(Bundle savedState) {
        AppUtils.checkBundle(savedState, 8192);
        // Get field data
        nameField.setText(savedState.getString("SIAddTungName"));
        indicationsField.setText(savedState.getString("SIAddTungIndications"));
        locationField.setText(savedState.getString("SIAddTungLocation"));
        notesField.setText(savedState.getString("SIAddTungNotes"));
        anatomyField.setText(savedState.getString("SIAddTungAnatomy"));
        preparationField.setText(savedState.getString("SIAddTungPreparation"));
        procField.setText(savedState.getString( "SIAddTungProc"));
        englishNameField.setText(savedState.getString( "SIAddTungEnglish"));
        numberGroup = savedState.getString("SIAddTungGroupNumber");
        groupIndex = savedState.getInt("SIAddTungGroupNumberId");
        // Reselecting the saved position shows the restored group in the spinner.
        categorySpinner.setSelection(groupIndex);

        // Only the path is restored here; onResume, which runs later, loads the picture from it.
        altImagePath = savedState.getString("SIAddTungAltImagePath");
    }

}
