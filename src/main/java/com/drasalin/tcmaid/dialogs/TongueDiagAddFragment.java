/*
 * Screen for adding a user tongue-diagnosis row: it fills the source and type spinners from two
 * database queries into shared global lists, takes a name, indications and notes, and can attach a
 * gallery photo that is scaled, shown and written as a PNG named after the entered name.
 * onCreateView opens the database and loads settings before building the views, because list
 * loading and input setup read both; onPause closes the connection and onResume reopens it and
 * redraws any saved image. Text, selections and the image path survive rotation through
 * saved-state keys read back in onActivityCreated, after the views exist. A successful insert into
 * userDB.tongue, or the home button, flags a refresh, pops stored selection arguments and leaves
 * the screen.
 */
package com.drasalin.tcmaid.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;
import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.AppGlobals;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Serves as the item-selected listener for both spinners; onItemSelected tells them apart by
 * comparing the parent view.
 */
public class TongueDiagAddFragment extends Fragment implements AdapterView.OnItemSelectedListener {
	/**
	 * Path of the alternate image; set in onActivityResult after the PNG is written, restored from
	 * saved state, and inserted as alt_image, with null stored as an empty string.
	 */
	String altImagePath;
	/**
	 * Name text captured when the picker is opened; onActivityResult uses it to name the PNG file.
	 */
	String diagName;
	/**
	 * type and source hold the strings last reported by onItemSelected from the global lists and
	 * are written into the inserted row.
	 */
	String type;
	String source;
	/**
	 * Always true here; the code uses it as the literal true, and flagOff below as false.
	 */
	boolean enabled = true;
	EditText nameInput;
	EditText notesInput;
	EditText indicationsInput;
	private SQLiteDatabase database;
	Spinner sourceSpinner;
	Spinner typeSpinner;
	ScrollView scrollView;
	private AppSettings dataHelper;
	private UnusedPlaceholder listHelper;
	/**
	 * Field initializers run in declaration order, so enabled is already true and flagOff is
	 * false; the flags after it start from that value.
	 */
	boolean flagOff = !enabled;
	View rootView;
	/**
	 * Set once a picked or reloaded image is drawn; loadAltImage does nothing while it is false.
	 */
	boolean hasImage;
	ImageView imageView;
	boolean photoPending = flagOff;
	/**
	 * Set by PhotoLoadCallback to the keyboard visibility flag from the listener registered in
	 * onCreateView.
	 */
	boolean canSave = flagOff;
	boolean loaded = flagOff;
	boolean wasEnabled = enabled;
	/**
	 * True while the nopicture drawable is shown, which makes loadAltImage and onDestroy clear the
	 * background instead of recycling a bitmap.
	 */
	private boolean placeholderShown = false;
	/**
	 * Shared by every image refresh; each one resets it to a (1,1) translation before applying it
	 * to the view.
	 */
	Matrix imageMatrix = new Matrix();
	/**
	 * Guards the home action so repeated taps finish the activity only once.
	 */
	private boolean finishing = false;
	/**
	 * Set true in onActivityCreated and back to false by the next onResume.
	 */
	private boolean restored = false;
	/**
	 * Handle for the keyboard listener; onDestroyView unregisters it so callbacks stop reaching
	 * this fragment's views.
	 */
	private Unregistrar keyboardUnregistrar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Must run before prepareScreen: loadLists queries database and setupViews reads input
		// options from dataHelper, both set up here.
		openDatabase();

		if (AppGlobals.isDataReady) {
			@SuppressLint("SourceLockedOrientationActivity")
			int lockOrientation = AppUtils.getOrientationSetting(getActivity(), 1); // get lock state
			// A setting of 1 locks to portrait and 9 to reverse portrait; any other value leaves
			// the requested orientation as it was.
			if (lockOrientation == 1) { // lock to portrait
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (lockOrientation == 9) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		}

		// rootView must exist before prepareScreen, since setupViews and loadAltImage look up
		// their views in it.
		rootView = inflater.inflate(R.layout.tonguediag_detailed_add, container, false);

		scrollView = rootView.findViewById(R.id.svDetail);
		scrollView.smoothScrollTo(0, 0);
		// Keeps the soft keyboard hidden when the form first gains focus.
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		prepareScreen(true);

		// The listener copies keyboard visibility into canSave; the returned handle is released in
		// onDestroyView.
		keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new PhotoLoadCallback(this));

		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
                break;
			case Configuration.ORIENTATION_PORTRAIT:
                break;
		}
	}



	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clear any configuration menu options already set
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.save_photo_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			if (!finishing) {
				finishing = true;
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);

				AppGlobals.pendingRefresh = enabled;
				// resetState sets pendingRefresh again and pops the selection arguments, the same
				// steps save() takes after a successful insert.
				resetState();
				getActivity().finish();
			}
			return true;
		case R.id.menu_save:
			// When pressed, save information.
			save();
			return true;
		case R.id.menu_photo:
			// When pressed, pick a photo from the gallery.
			pickImage();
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

		// start splash timer
		FragmentBaseClass.startSplashTimer();
		// The connection is released on every pause; onResume reopens it when database is null or
		// closed.
		closeDatabase();
	}

	@Override
	public void onStop() {
		super.onStop();
		// A NullPointerException, such as when notesInput was never set, is only logged so the
		// stop continues.
		try {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);
		} catch (NullPointerException npe) {
			Log.e("onStop()", npe.getLocalizedMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (FragmentBaseClass.timerActive) {
			// if timer is active i returned from background
			Log.d("ForeBackCheck", "Returned from background");
		}
		// cancel splash timer if active
		FragmentBaseClass.cancelSplashTimer();
		// A normal close leaves the field pointing at a closed connection, so isOpen is checked as
		// well as null.
		if (database == null || !database.isOpen())
			openDatabase();

		// Menu callbacks, and with them save and photo picking, become available once options are
		// enabled here on each resume.
		setHasOptionsMenu(true);

		if (getActivity().getIntent().getExtras() != null) {
			boolean wasRestored = restored;
		}
		restored = flagOff;
		
		// Redraws the alternate image when a path is known, e.g. after the picker returns or
		// rotation restored it; a null or empty path skips this.
		if (altImagePath != null && altImagePath.length() > 0) {
			try {
				// The old bitmap reference is dropped and the view looked up again before loading,
				// so the previous image can be collected first.
				imageView.setImageBitmap(null);
				imageView = null;
				System.gc();

				imageView = rootView.findViewById(R.id.td_image);

				if (imageMatrix == null)
					imageMatrix = new Matrix();
				imageMatrix.setTranslate(1, 1);
				imageView.setImageMatrix(imageMatrix);

				// A null bitmap shows the nopicture placeholder capped to the computed bounds
				// instead.
				Bitmap mugShot = AppUtils.loadBitmap(altImagePath);
				
				if (mugShot == null) {
					// We return this way when there is no photo
					imageView.setImageResource(R.drawable.nopicture);
					imageView.setAdjustViewBounds(enabled);
					// Both arguments are screenDensity2, the shorter screen side that setupViews
					// computes.
					Point imageBounds = AppUtils.getImageBounds(AppGlobals.screenDensity2, AppGlobals.screenDensity2);
					imageView.setMaxWidth(imageBounds.x);
					imageView.setMaxHeight(imageBounds.y);
					placeholderShown = enabled;
				}
				else {
					BitmapDrawable mugShotCache = AppUtils.createScaledDrawable(
							getResources(), mugShot, altImagePath,
							AppGlobals.screenDensity2, getActivity().getWindow());
					// The original is recycled only when scaling produced a different bitmap;
					// recycling the one the drawable wraps would leave the view drawing a recycled
					// bitmap.
					if (mugShotCache.getBitmap() != mugShot)
						AppUtils.recycleBitmap(mugShot);

					imageView.setImageDrawable(mugShotCache);
					hasImage = enabled;
				}
			} catch (Exception exc) {
				Log.e("TDA:onActivityResult", "Failed to process alternate image: " + exc.getLocalizedMessage());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// HANDLERS FOR SCREEN ROTATION
		super.onSaveInstanceState(outState); // always first
		// Keys written here must match those read in restoreState; the name is stored already
		// capitalized.
		outState.putString("SIAddTongueDiagName", TextHelper.capitalizeWords(nameInput.getText()
				.toString()));
		outState.putString("SIAddTongueDiagSource", source);
		outState.putString("SIAddTongueDiagType", type);
		outState.putString("SIAddTongueDiagIndications", indicationsInput.getText().toString() == null ? ""
				: indicationsInput.getText().toString());
		outState.putString("SIAddTongueDiagNotes", notesInput.getText().toString() != null ? notesInput.getText().toString() : "");
		outState.putString("SIAddTongueDiagAltImagePath", altImagePath);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Stays true until onResume resets it.
		restored = enabled;
		AppUtils.setFragmentState(savedInstanceState, 4096); // set current fragment state
		
		// The views were built in onCreateView, which runs before this callback, so restoreState
		// can write into the inputs.
		if (savedInstanceState != null) // ie. screen rotated
			restoreState(savedInstanceState); // restore state after rotation
	}
	
	private void restoreState(Bundle savedInstanceState) {
		AppUtils.setFragmentState(savedInstanceState, 4096); // Set current fragment state
		// Restoring fields after screen rotation
		// Restore TEXT fields from the previous selection
		nameInput.setText(savedInstanceState.getString("SIAddTongueDiagName"));
		// source and type are restored only as fields; the spinner selections are not changed
		// here.
		source = savedInstanceState.getString("SIAddTongueDiagSource");
		type = savedInstanceState.getString("SIAddTongueDiagType");
		indicationsInput.setText(savedInstanceState.getString("SIAddTongueDiagIndications"));
		notesInput.setText(savedInstanceState.getString("SIAddTongueDiagNotes"));
		altImagePath = savedInstanceState.getString("SIAddTongueDiagAltImagePath");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
	}

	@Override
	public void onDestroy() {
		super.onDestroy(); // Always call the superclass
		// The global lists filled by loadLists are emptied when the fragment goes away; the
		// spinner adapters held these same lists.
		AppGlobals.tongueSources.clear();
		AppGlobals.tongueTypes.clear();

		closeDatabase();
		try {
			// clear the placeholder background
			if (placeholderShown)
				imageView.setBackgroundResource(0);
			// Any failure during view release is printed, and teardown still reaches the final gc.
			View rootLayout = this.rootView
					.findViewById(R.id.tddaRV);
			AppUtils.releaseViews(rootLayout);

		}
		catch (Exception exc) {
			exc.printStackTrace();
		}
		System.gc();
	}
	
	//////////////////////////////////////////
	/////     END Activity Lifecycle     /////
	//////////////////////////////////////////

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1350 returning result 2 passes that result to the activity and finishes it;
		// the photo branch below is still checked.
		if (requestCode == 1350) {
			if (resultCode == 2) {
				getActivity().setResult(2);
				getActivity().finish();
			}
		}
		// The photo branch keys on RESULT_OK alone, not on the request code 0 that pickImage uses.
		if (resultCode == Activity.RESULT_OK) {
			Uri photoFromGoogle = data.getData();
			Log.i("onActivityResult", photoFromGoogle.toString());
			try {
				// Content that is not an image shows a non-cancellable warning and leaves the
				// current image and path as they were.
				if (AppUtils.isImage(getContext(),
						photoFromGoogle)) {
					AppUtils.recycleImageView(imageView);
					imageView.setImageBitmap(null);
					imageView = null;
					System.gc();

					imageView = rootView.findViewById(R.id.td_image);

					if (imageMatrix == null)
						imageMatrix = new Matrix();
					imageMatrix.setTranslate(1, 1);
					imageView.setImageMatrix(imageMatrix);

					Bitmap mugShot = null;
					ContentResolver cr = getActivity().getContentResolver();
					// try-with-resources closes the stream even when decoding throws; an
					// IOException from opening it is caught below.
					try (InputStream imageStream = cr.openInputStream(photoFromGoogle)) {
						mugShot = AppUtils.decodeBitmap(imageStream);
					}

					if (mugShot == null)
						Log.e("TongueDiagAdd", "Bitmap is null");
					else {
						BitmapDrawable mugShotCache = AppUtils.createScaledDrawable(
								getResources(), mugShot, photoFromGoogle.toString(),
								AppGlobals.screenDensity2,
								getActivity().getWindow());
						if (mugShotCache.getBitmap() != mugShot)
							AppUtils.recycleBitmap(mugShot);

						imageView.setImageDrawable(mugShotCache);
						hasImage = enabled;

						// The format puts no separator between the storage directory and the
						// image_path string, so any slash there must come from that string; a name
						// of Pale ends the path in /Pale_alt.png.
						altImagePath = String.format(
								Locale.getDefault(),
								"%s%s/%s_alt.png",
								Environment.getExternalStorageDirectory(),
								getString(R.string.image_path),
								diagName);
						// The path also goes into the activity's intent extras under the same key
						// used for saved state.
						getActivity().getIntent().putExtra("SIAddTongueDiagAltImagePath", altImagePath);

						// PNG is lossless, so the quality value 90 has no effect; if writing
						// fails, altImagePath becomes null and the row is saved with an empty
						// alt_image.
						try (FileOutputStream out = new FileOutputStream(altImagePath)) {
							mugShotCache.getBitmap().compress(
									Bitmap.CompressFormat.PNG, 90, out);
							out.flush();
						} catch (Exception exc) {
							Log.e("TDA:onActivityResult", "Failed to write alternate image: " + exc.getLocalizedMessage());
							altImagePath = null;
						}
					}
				}
				else {
					AlertDialog dialog = new AlertDialog.Builder(
							getActivity()).create();
					dialog.setTitle("Warning:");
					dialog.setCanceledOnTouchOutside(flagOff);
					dialog.setCancelable(flagOff);
					dialog.setMessage(getString(R.string.wrong_mime_type_not_image));
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
							new WrongMimeDismissListener(this));
					dialog.show();
				}
			} catch (IOException exc) {
				Log.e("TDA:onActivityResult", "Failed to process alternate image: " + exc.getLocalizedMessage());
			}
		}
	}

	////////////////////////////////
	///////// Start Button  ////////
	////////////////////////////////

	protected void save() {
		// Close keyboard if open
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden whether or not the insert then succeeds.
		imm.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);
		// Only a true result, meaning the row was inserted, removes this fragment and pops the
		// back stack; a failed check or insert keeps the form open behind its dialog.
		if (insertTongue(altImagePath)) {
			AppGlobals.pendingRefresh = enabled;
			// Same selection-argument pop as resetState, with the argument chosen by camMode.
			SelectionStackHelper.popSelectionArguments(AppGlobals.camMode ? -2147483623 : -2147483622);
			if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
				getFragmentManager().beginTransaction().remove(
						getFragmentManager().findFragmentById(R.id.base_layout)).commit();
				getFragmentManager().popBackStack();
			}
		}
	}

	protected void pickImage() {
		// The name is captured now because onActivityResult names the saved PNG after it; an empty
		// name opens the missing-name dialog instead of the picker.
		diagName = nameInput.getText().toString();
		// If there is a name to enter, then open activity to allow finding the pics folder
		if (diagName != null
				&& diagName.length() != 0) {
			// Open Device Gallery
			if (AppGlobals.hasStoragePermission(getActivity())) {
				// Runs only with storage permission, using request code 0; the picked Uri comes
				// back through the RESULT_OK branch of onActivityResult, and without permission a
				// notice is shown instead.
				startActivityForResult(
						new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
								0);
			}
			else {
				AlertDialog dialog = new AlertDialog.Builder(
						getActivity()).create();
				dialog.setTitle("Attention:");
				// These dialogs cannot be dismissed by an outside touch or back, so OK is the only
				// way out.
				dialog.setCanceledOnTouchOutside(flagOff);
				dialog.setCancelable(flagOff);
				dialog.setMessage(getActivity().getString(R.string.permission_was_denied));
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int id) {
						return;
					}
				});
				dialog.show();
			}
		}
		else {
			AlertDialog dialog = new AlertDialog.Builder(
					getActivity()).create();
			dialog.setTitle("Attention:");
			dialog.setCanceledOnTouchOutside(flagOff);
			dialog.setCancelable(flagOff);
			dialog.setMessage("Please enter a tongue diagnosis name before selecting an image.");
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new MissingNameDismissListener(this));
			dialog.show();
		}
	}

	/**
	 * Builds the new row, checks it, and inserts it into userDB.tongue; returns false when a
	 * message dialog was shown instead, or when the insert fails.
	 */
	private boolean insertTongue(String altImagePath) {
		// saved starts true and is set false by a failed validation or an insert that returns -1.
		boolean saved = enabled;
		ContentValues initialValues;

		initialValues = new ContentValues();
		// Alter the _ID to a new sequence
		int myID = DatabaseHelper.queryIntOrNegative(
				TongueQueries.maxUserIdQuery(), database) + 1;
		// The _id is myID unless that is 1000 or less: a maximum id of 1005 gives 1006, a maximum
		// of 500 gives 1001, and a negative query result gives 1001.
		initialValues.put("_id", Integer
				.toString(myID > 1000 ? myID : 1001));
		initialValues.put("name", TextHelper.capitalizeWords(nameInput
				.getText().toString()));
		initialValues.put("source", source);
		initialValues.put("type", type);
		initialValues.put("indications", indicationsInput
				.getText().toString() == null ? "" : indicationsInput
						.getText().toString());
		initialValues.put("notes", notesInput.getText().toString() == null ? ""
				: notesInput.getText().toString());
		initialValues.put("alt_image", (altImagePath == null ? "" : altImagePath));

		if (!TongueQueries.recordExists(
				nameInput.getText().toString(), type, source, database)) {
			MessageDialog.newInstance(
					"Attention",
					String.format(
							Locale.getDefault(),
							"'%s' is already being used. Please enter a unique name.",
							nameInput.getText().toString())).show(
									getActivity().getSupportFragmentManager(), "dialog");
			return flagOff;
		}
		else {
			// An empty string from validate means the row passed the checks enabled in settings;
			// any other text is shown to the user and blocks the insert.
			String fail = TongueQueries.validate(dataHelper.validationOptions(), initialValues);

			if (fail.length() > 0) {
				MessageDialog.newInstance("Attention",
						String.format(Locale.getDefault(),
								"%s Please correct before saving.", fail)).show(
										getActivity().getSupportFragmentManager(), "dialog");
				saved = flagOff;
			}
			else {
				try {
					// SQLiteDatabase.insert reports most failures by returning -1 rather than
					// throwing.
					if (database.insert("userDB.tongue", null,
							initialValues) == -1)
						saved = flagOff;
				} catch (SQLException e) {
					DatabaseHelper.logSqlException(e);
				}
			}
		}
		return saved;
	}

	////////////////////////////////
	///////// Start Loaders ////////
	////////////////////////////////

	private void prepareScreen(boolean loadLists) {
		// loadLists must run before setupViews, because the spinner adapters wrap the global lists
		// it fills; loadAltImage then uses the imageView that setupViews found.
		if (loadLists)
			loadLists();
		setupViews();
		loadAltImage();
	}

	private void loadLists() {
		SQLiteCursor c = null;
		String debug = "";

		try {
			// Statement #0 Sources
			debug = AppGlobals.lastQuery = TongueQueries.mainSourceGroupQuery();
			c = (SQLiteCursor) database.rawQuery(debug, null);
			// Each list is cleared right before refilling, so a repeated load does not duplicate
			// entries.
			AppGlobals.tongueSources.clear();

			if (c.moveToFirst()) {
				do {
					// Column 1 of each row is the displayed value; row order becomes the spinner
					// positions that onItemSelected maps back.
					String colValue = c.getString(1);
					AppGlobals.tongueSources.add(colValue);
				} while (c.moveToNext());
			}
			// Close the cursor
			c.close();

			// Statement #1 Types
			debug = AppGlobals.lastQuery = TongueQueries.mainTypeGroupQuery();
			c = (SQLiteCursor) database.rawQuery(debug, null);
			AppGlobals.tongueTypes.clear();

			if (c.moveToFirst()) {
				do {
					String colValue = c.getString(1);
					AppGlobals.tongueTypes.add(colValue);
				} while (c.moveToNext());
			}
			// Close the cursor
			c.close();
		}
		catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		}
		catch (NullPointerException e) {
			// A NullPointerException, such as from a null database after a failed open, is
			// reported with the last query text attached.
			Crashlytics.getInstance().core.setString("myVariable", debug);
			Crashlytics.getInstance().core.logException(e);
		}
		finally {
			// Closes a cursor left open when a query or read threw partway through.
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
	}

	private void setupViews() {
		// Computed once and kept globally as the shorter screen side in pixels, e.g. 1080 for a
		// 1080x1920 display, and later used as the target size for scaled images.
		if (AppGlobals.screenDensity2 == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			AppGlobals.screenDensity2 = Math.min(metrics.widthPixels, metrics.heightPixels);
		}

		imageView = rootView.findViewById(R.id.td_image);
		if (imageMatrix == null)
			imageMatrix = new Matrix();
		imageMatrix.setTranslate(1, 1);
		imageView.setImageMatrix(imageMatrix);
		
		int buttonInputFilter;
		int textInputFilter;

		// The name field gets single-line text and the indications and notes fields multi-line;
		// the capitalize setting adds sentence caps to both.
		if (dataHelper.isCapitalizeEnabled()) {
			buttonInputFilter = InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			textInputFilter = InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
					InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		else {
			buttonInputFilter = InputType.TYPE_CLASS_TEXT;
			textInputFilter = InputType.TYPE_CLASS_TEXT |
					InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		// Autocorrect adds its flag to both; with neither setting on, suggestions are suppressed
		// through no-suggestions plus the visible-password variation, and with capitalization
		// alone no further flag is added.
		if (dataHelper.isAutoCorrectEnabled()) {
			buttonInputFilter |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			textInputFilter |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		}
		else if (!dataHelper.isCapitalizeEnabled()) {
			// suppress keyboard suggestions
			int baseEd= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
					InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			buttonInputFilter |= baseEd;
			textInputFilter |= baseEd;
		}

        if (nameInput != null)
            nameInput = null;
		nameInput = rootView.findViewById(R.id.td_name);
		TextHelper.configureFilterField(nameInput,
				buttonInputFilter, R.layout.corners_detailed_add_edit);
		nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		nameInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// setFilters replaces the field's whole filter array, leaving AlphanumericInputFilter2 as
		// its only filter.
		nameInput.setFilters(new InputFilter[] { new AlphanumericInputFilter2(
				this) });

        if (sourceSpinner != null)
            sourceSpinner = null;
		sourceSpinner = rootView.findViewById(R.id.td_source);
		sourceSpinner.setPrompt("Select from these sources...");
		sourceSpinner.setOnItemSelectedListener(this);

		// Both adapters wrap the global lists directly, so spinner positions match the indexes
		// that onItemSelected reads.
		SimpleTextAdapter sourceSpinnerAdapter = new SimpleTextAdapter<>(
				getActivity(), R.layout.spinner_item,
				listHelper, AppGlobals.tongueSources);
		sourceSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		sourceSpinner.setAdapter(sourceSpinnerAdapter);
		// Source starts at index 1 (Maciocia) unless camMode is set (CAM), so the source list needs at least
		// two entries.
		sourceSpinner.setSelection(!AppGlobals.camMode ? 1 : 0);
		sourceSpinner.setOnTouchListener(new KeyboardHideTouchListener(this));

        if (typeSpinner != null)
            typeSpinner = null;
		typeSpinner = rootView.findViewById(R.id.td_type_spinner);
		typeSpinner.setPrompt("Select from these attributes...");
		typeSpinner.setOnItemSelectedListener(this);

		SimpleTextAdapter typeSpinnerAdapter = new SimpleTextAdapter<>(
				getActivity(), R.layout.spinner_item,
				listHelper, AppGlobals.tongueTypes);
		typeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		typeSpinner.setAdapter(typeSpinnerAdapter);
		typeSpinner.setSelection(0);
		typeSpinner.setOnTouchListener(new DismissKeyboardTouchListener(this));

        if (indicationsInput != null)
            indicationsInput = null;
		indicationsInput = rootView.findViewById(R.id.td_indications);
		TextHelper.configureFilterField(indicationsInput,
				textInputFilter, R.layout.corners_detailed_add_edit);
		indicationsInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (notesInput != null)
            notesInput = null;
		notesInput = rootView.findViewById(R.id.td_notes);
		TextHelper.configureFilterField(notesInput,
				textInputFilter, R.layout.corners_detailed_add_edit);
		notesInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}
	
	private void loadAltImage() {
		try {
			// Does nothing while hasImage is false or the path is empty.
			if (hasImage && altImagePath != null && altImagePath.length() > 0) {
				// The placeholder only needs its background cleared; a real image is recycled
				// through recycleImageView before the reference is dropped.
				if (placeholderShown) {
					imageView.setBackgroundResource(0);
					placeholderShown = flagOff;
				}
				else {
					AppUtils.recycleImageView(imageView);
				}
	
				imageView.setImageBitmap(null);
				imageView = null;
				System.gc();
	
				imageView = rootView.findViewById(R.id.td_image);
				if (imageMatrix == null)
					imageMatrix = new Matrix();
				imageMatrix.setTranslate(1, 1);
				imageView.setImageMatrix(imageMatrix);
	
				Bitmap mugShot = AppUtils.loadBitmap(altImagePath);
				if (mugShot == null) {
					imageView.setImageResource(R.drawable.nopicture);
					imageView.setAdjustViewBounds(enabled);
					Point imageBounds = AppUtils.getImageBounds(AppGlobals.screenDensity2, AppGlobals.screenDensity2);
					imageView.setMaxWidth(imageBounds.x);
					imageView.setMaxHeight(imageBounds.y);
					placeholderShown = enabled;
				}
				else {
					BitmapDrawable mugShotCache = AppUtils.createScaledDrawable(
							getResources(), mugShot, altImagePath,
							AppGlobals.screenDensity2,
							getActivity().getWindow());
	
					if (mugShotCache.getBitmap() != mugShot)
						AppUtils.recycleBitmap(mugShot);
	
					imageView.setImageDrawable(mugShotCache);
					hasImage = enabled;
				}
			}
		} catch (NullPointerException e) {
			// A NullPointerException is reported with altImagePath attached, and the screen keeps
			// its current image.
			Crashlytics.getInstance().core.setString("myVariable", altImagePath);
			Crashlytics.getInstance().core.logException(e);
		}
	}
	
	private void closeDatabase() {
		try {
			// The field is nulled only on a failure other than SQLException, which lets onResume
			// reopen on its null check.
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException exc) {
			DatabaseHelper.logSqlException(exc);
		} catch (Exception exc) {
			database = null;
		}
		
		System.gc();
		Runtime.getRuntime().gc();
	}

	private void openDatabase() {
		try {
			// Settings are loaded from the same connection right after it opens; if it cannot open,
			// they keep their defaults.
			dataHelper = new AppSettings();
			// An SQLException while opening or loading shows a restart notice; database may then
			// stay null until the next onResume retries the open.
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			dataHelper.load(database);
		} catch (SQLException exc) {
			MessageDialog.newInstance(
					"Attention",
					"Please restart TCM Clinic Aid. The database was not able to reopen.").show(
							getActivity().getSupportFragmentManager(), "dialog");
		}
	}

	////////////////////////////////////////////
	/////////    Interface Getters      ////////
	////////////////////////////////////////////	

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions index the same global lists the adapters show, so source and type take the
		// displayed strings.
		if (parent == sourceSpinner)
			source = AppGlobals.tongueSources.get(position);
		else if (parent == typeSpinner)
			type = AppGlobals.tongueTypes.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void resetState() {
		// Called by the home action; it repeats what save() does after a successful insert.
		AppGlobals.pendingRefresh = enabled;
		SelectionStackHelper.popSelectionArguments(AppGlobals.camMode ? -2147483623 : -2147483622);
	}
}
