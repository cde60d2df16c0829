/*
 * Collects the fields of a new custom point in a scrolling form and saves them as one row of
 * userDB.pointslocation. On view creation it opens the shared database, fills the static
 * MainFragment2.categoryNames list from a query, binds the spinner and text fields, and sets their
 * input types from the user's settings. The image menu item starts a gallery pick; the chosen
 * image is scaled, shown, and written as a PNG named after the point name, and that path is later
 * stored with the row. Form text and the image path go into the instance-state bundle and are
 * written back once the views exist. The database is opened in onCreateView and onResume and
 * closed in onPause and onDestroy, so each visible period has its own open handle.
 */
package com.drasalin.tcmaid.dialogs;

import android.app.Activity;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * PointAddFragment - Add Custom Acupuncture Points
 * 
 * Allows users to create custom acupuncture points with:
 * - Point number
 * - Point name
 * - English name
 * - Meridian assignment
 * - Location description
 * - Functions and indications
 * - Needling techniques
 * - Image upload capability
 */
public class PointAddFragment extends Fragment implements AdapterView.OnItemSelectedListener {
	/**
	 * Starting value for the true flags below; defaultFalse is derived from it and is therefore
	 * false.
	 */
	boolean defaultTrue = true;
	boolean defaultFalse = !defaultTrue;
	
	ScrollView scrollView;
	View rootView;
	ImageView photoView;
	private SQLiteDatabase database;
	private AppSettings dataAccess;
	private UnusedPlaceholder categoryData;
	EditText nameField;
	EditText numberField;
	EditText locationField;
	EditText englishNameField;
	EditText attributeField;
	TextView attributeLabel;
	EditText indicationsField;
	EditText functionsField;
	EditText needlingMethodField;
	EditText contraindicationField;
	EditText localAppField;
	EditText miscField;
	EditText needlingComboField;
	EditText notesField;
	/**
	 * Position of the selected spinner item, not a database id; restoreState passes it back to
	 * setSelection.
	 */
	int categoryId = 0;
	/**
	 * Taken from the name field in pickImage and used by onActivityResult to build the image file
	 * name, so it holds the name as it was when the image was picked.
	 */
	String pointName;
	Spinner categorySpinner;
	/**
	 * Text of the selected spinner item; insertPoint looks up the meridian id from it and uses it
	 * as the common_name prefix.
	 */
	String category;
	/**
	 * Each time the photo view is looked up again, this matrix is set to a translation of (1, 1)
	 * and applied to the view.
	 */
	Matrix imageMatrix = new Matrix();
	/**
	 * Path of the PNG written from the picked image. It is set to null if writing fails, is saved
	 * in the state bundle and the intent extras, and insertPoint stores it as alt_image, or ""
	 * when null.
	 */
	String altImagePath;
	/**
	 * Set once a scaled bitmap is on screen; loadAlternateImage only reloads the image when this
	 * is true.
	 */
	boolean altImageShown = defaultFalse;
	boolean hasPhoto = defaultFalse;
	boolean hasAltImage = defaultFalse;
	boolean hasCategory = defaultFalse;
	boolean showDefaultImage = defaultTrue;
	/**
	 * True while the nopicture resource is shown because the saved file could not be decoded;
	 * loadAlternateImage and onDestroy clear the view background in that case.
	 */
	private boolean usingPlaceholder = false;
	/**
	 * Makes the home action run only once, so a second tap before the activity finishes does not
	 * repeat the refresh and finish steps.
	 */
	private boolean exiting = false;
	/**
	 * Set true in onActivityCreated and false in each onResume.
	 */
	private boolean isReady = false;
	/**
	 * Handle returned when the keyboard listener is registered in onCreateView; onDestroyView uses
	 * it to unregister.
	 */
	private Unregistrar keyboardUnregistrar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The database is opened before the views are set up because loadPointList queries it and
		// bindViews reads the auto-capitalise and auto-correct settings through dataAccess.
		super.onCreateView(inflater, container, savedInstanceState);
		
		openDatabase();
		
		if (MainFragment2.isDataReady) {
			// The orientation is only requested when main data is ready and the stored mode is
			// portrait or reverse portrait; any other mode leaves the activity's orientation as it
			// is.
			int hasOrientationMode = AppUtils.getOrientationMode(getActivity(), 1);
			if (hasOrientationMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (hasOrientationMode == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			}
		}
		
		rootView = inflater.inflate(R.layout.points_detailed_add, container, false);
		scrollView = (ScrollView) rootView.findViewById(R.id.svDetail);
		scrollView.smoothScrollTo(0, 0);
		// Keeps the soft keyboard hidden when the form opens, even though the form consists mostly
		// of text fields.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Passing true reloads the category list before the views are bound, so the spinner
		// adapter receives a filled list.
		setupViews(true);
		
		// The listener is given this fragment; the returned handle is kept so the registration can
		// be removed when the view is destroyed.
		keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new FlagSetterListener(this));
		
		return rootView;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int hasOrientationMode = newConfig.orientation;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Items already in the menu are removed first, so only the entries from save_photo_menu
		// appear while this fragment is shown. The menu is only requested after
		// setHasOptionsMenu(true) runs in onResume.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.save_photo_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.menu_photo:
			pickImage();
			return true;

		case R.id.menu_save:
			save();
			return true;

		case android.R.id.home:
			// Hides the keyboard by the notes field's window token, flags the main screen for
			// refresh, pops the selection arguments, and finishes the whole activity rather than
			// only removing this fragment.
			if (!exiting) {
				exiting = true;
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
				MainFragment2.pendingRefresh = defaultTrue;
				refreshMainScreen();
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
		
		// The splash timer starts here and is cancelled in onResume, so it runs only while the
		// fragment is paused.
		FragmentBaseClass.startSplashTimer();
		
		// Close the application database
		releaseDatabase();
	}

	@Override
	public void onStop() {
		super.onStop();
		// getActivity() or notesField can be null once the fragment is detached or its view was
		// never built; the resulting NullPointerException is logged instead of thrown.
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
		} catch (NullPointerException npe) {
			Log.e("onStop()", npe.getLocalizedMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (FragmentBaseClass.timerActive) {
			Log.d("ForeBackCheck", "Returned from background");
		}
		// The database closed in onPause is opened again here, and the options menu is enabled at
		// the same point.
		FragmentBaseClass.cancelSplashTimer();
		openDatabase();
		setHasOptionsMenu(true);
		
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			boolean wasReady = isReady;
		}
		isReady = defaultFalse;
		// Reloads a previously written image from its file, for example after restoreState set
		// altImagePath from the bundle. Unlike loadAlternateImage, this does not depend on
		// altImageShown.
		if (altImagePath != null && altImagePath.length() > 0) {
			try {
				// The old bitmap is detached and the view looked up again before a new bitmap is
				// decoded, so the old image can be freed first.
				photoView.setImageBitmap(null);
				photoView = null;
				System.gc();
				photoView = (ImageView) rootView.findViewById(R.id.p_image);
				if (imageMatrix == null) {
					imageMatrix = new Matrix();
				}
				imageMatrix.setTranslate(1f, 1f);
				photoView.setImageMatrix(imageMatrix);

				Bitmap bitMap = AppUtils.loadBitmap(altImagePath);
				// If the file cannot be decoded, the nopicture resource is shown, bounded by
				// computeBounds on the cached smaller screen side passed as both width and height,
				// and the placeholder flag is set.
				if (bitMap == null) {
					photoView.setImageResource(R.drawable.nopicture);
					photoView.setAdjustViewBounds(defaultTrue);
					Point size = AppUtils.computeBounds(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
					photoView.setMaxWidth(size.x);
					photoView.setMaxHeight(size.y);
					usingPlaceholder = true;
					} else {
					BitmapDrawable drawBitmap = AppUtils.scaleDrawable(getResources(), bitMap, altImagePath, MainFragment2.screenDensity2,
							getActivity().getWindow());
					// scaleDrawable may return a drawable that wraps the same bitmap. The source
					// is recycled only when a different bitmap was produced, because recycling the
					// one on screen would break the drawable.
					if (drawBitmap.getBitmap() != bitMap) {
						AppUtils.recycleBitmap(bitMap);
					}

					photoView.setImageDrawable(drawBitmap);
					altImageShown = defaultTrue;
				}
			} catch (Exception e) {
				Log.e("PA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Each form field's text is written under its own SIAddPoints key, and restoreState reads the
	 * same keys; a key renamed in one place must be renamed in the other. Both the category text
	 * and the spinner position are saved. The image path may be null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		String numberString = numberField.getText().toString();
		if (numberString == null) {
			numberString = "";
		} else {
			numberString = numberField.getText().toString();
		}
		outState.putString("SIAddPointsNumber", numberString);
		
		String engNameString = englishNameField.getText().toString();
		if (engNameString == null) {
			engNameString = "";
		} else {
			engNameString = englishNameField.getText().toString();
		}
		outState.putString("SIAddPointsEnglishName", engNameString);
		
		String categoryString = category;
		String nameString = nameField.getText().toString();
		if (nameString == null) {
			nameString = "";
		} else {
			nameString = nameField.getText().toString();
		}
		String locationString = locationField.getText().toString();
		if (locationString == null) {
			locationString = "";
		} else {
			locationString = locationField.getText().toString();
		}
		String indicationsString = indicationsField.getText().toString();
		if (indicationsString == null) {
			indicationsString = "";
		} else {
			indicationsString = indicationsField.getText().toString();
		}
		String functionString = functionsField.getText().toString();
		if (functionString == null) {
			functionString = "";
		} else {
			functionString = functionsField.getText().toString();
		}
		String needlingString = needlingMethodField.getText().toString();
		if (needlingString == null) {
			needlingString = "";
		} else {
			needlingString = needlingMethodField.getText().toString();
		}
		String contraString = contraindicationField.getText().toString();
		if (contraString == null) {
			contraString = "";
		} else {
			contraString = contraindicationField.getText().toString();
		}
		String localAppString = localAppField.getText().toString();
		if (localAppString == null) {
			localAppString = "";
		} else {
			localAppString = localAppField.getText().toString();
		}
		String miscString = miscField.getText().toString();
		if (miscString == null) {
			miscString = "";
		} else {
			miscString = miscField.getText().toString();
		}
		String needlingCombinaationString = needlingComboField.getText().toString();
		if (needlingCombinaationString == null) {
			needlingCombinaationString = "";
		} else {
			needlingCombinaationString = needlingComboField.getText().toString();
		}
		String commentaryString = notesField.getText().toString();
		if (commentaryString == null) {
			commentaryString = "";
		} else {
			commentaryString = notesField.getText().toString();
		}
		outState.putString("SIAddPointsCategory", categoryString);
		outState.putInt("SIAddPointsCategoryId", categoryId);
		outState.putString("SIAddPointsName", nameString);
		outState.putString("SIAddPointsLocation", locationString);
		outState.putString("SIAddPointsIndications", indicationsString);
		outState.putString("SIAddPointsFunctions", functionString);
		outState.putString("SIAddPointsNeedlingMethod", needlingString);
		outState.putString("SIAddPointsContraIndication", contraString);
		outState.putString("SIAddPointsLocalApp", localAppString);
		outState.putString("SIAddPointsMisc", miscString);
		outState.putString("SIAddPointsNeedlingCombo", needlingCombinaationString);
		outState.putString("SIAddPointsNotes", commentaryString);
		outState.putString("SIAddPointsAltImagePath", altImagePath);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so every field is already bound when restoreState writes
		// into it.
		isReady = defaultTrue;
		AppUtils.checkBundle(savedInstanceState, 128);
		// A bundle is only present when the fragment is being recreated; on first creation the
		// form keeps the defaults set by bindViews.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	/**
	 * Writes the bundle values back into the views and fields. It must run after bindViews, since
	 * it dereferences every field and the spinner.
	 */
	private void restoreState(Bundle savedInstanceState) {
		AppUtils.checkBundle(savedInstanceState, 128);
		
		numberField.setText(savedInstanceState.getString("SIAddPointsNumber"));
		englishNameField.setText(savedInstanceState.getString("SIAddPointsEnglishName"));
		category = savedInstanceState.getString("SIAddPointsCategory");
		categoryId = savedInstanceState.getInt("SIAddPointsCategoryId");
		// Selecting the saved position makes the spinner call onItemSelected, which sets category
		// from categoryNames at that position. This assumes the reloaded list has the same order
		// as before.
		categorySpinner.setSelection(categoryId);
		nameField.setText(savedInstanceState.getString("SIAddPointsName"));
		locationField.setText(savedInstanceState.getString("SIAddPointsLocation"));
		indicationsField.setText(savedInstanceState.getString("SIAddPointsIndications"));
		functionsField.setText(savedInstanceState.getString("SIAddPointsFunctions"));
		needlingMethodField.setText(savedInstanceState.getString("SIAddPointsNeedlingMethod"));
		contraindicationField.setText(savedInstanceState.getString("SIAddPointsContraIndication"));
		localAppField.setText(savedInstanceState.getString("SIAddPointsLocalApp"));
		miscField.setText(savedInstanceState.getString("SIAddPointsMisc"));
		needlingComboField.setText(savedInstanceState.getString("SIAddPointsNeedlingCombo"));
		notesField.setText(savedInstanceState.getString("SIAddPointsNotes"));
		// Restoring only the path does not show the image; onResume, which runs later, loads the
		// file from this path.
		altImagePath = savedInstanceState.getString("SIAddPointsAltImagePath");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The null check covers a view that was destroyed before registration was reached.
		if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The category list is static and shared. It is emptied here and refilled by the next
		// loadPointList call.
		MainFragment2.categoryNames.clear();
		releaseDatabase();
		try {
			// Clears the placeholder background and unbinds the root view's pdaRV child; any
			// exception from these view operations is printed and does not stop teardown.
			if (usingPlaceholder) {
				photoView.setBackgroundResource(0);
			}
			AppUtils.unbindView(rootView.findViewById(R.id.pdaRV));
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent picture) {
		super.onActivityResult(requestCode, resultCode, picture);
		
		// A result of RESULT_FIRST_USER + 1 (that is, 2) for request 1350 is passed on to the host
		// activity, which is then finished.
		if (requestCode == 1350) {
			if (resultCode == Activity.RESULT_FIRST_USER + 1) {
				getActivity().setResult(Activity.RESULT_FIRST_USER + 1);
				getActivity().finish();
			}
		}
		
		// Every RESULT_OK is handled as an image pick, whatever the request code; pickImage starts
		// its pick with code 0.
		if (resultCode == Activity.RESULT_OK) {
			Uri _uri = picture.getData();
			Log.i("onActivityResult", _uri.toString());
			BitmapDrawable drawBitmap;
			try {
				// Only content that AppUtils recognises as an image is decoded; anything else
				// brings up a non-cancellable warning dialog.
				if (AppUtils.isImageUri(getContext(), _uri)) {
					AppUtils.unbindView(photoView);
					photoView.setImageBitmap(null);
					photoView = null;
					System.gc();
					photoView = (ImageView) rootView.findViewById(R.id.p_image);
					if (imageMatrix == null) {
						imageMatrix = new Matrix();
					}
					imageMatrix.setTranslate(1f, 1f);
					photoView.setImageMatrix(imageMatrix);
					// The stream is closed in finally whether decoding succeeds or not; a failure
					// to close is only logged.
					InputStream imageStream = getActivity().getContentResolver().openInputStream(_uri);
					Bitmap bitMap;
					try {
						bitMap = AppUtils.decodeBitmap(imageStream);
					} finally {
						try {
							imageStream.close();
						} catch (IOException ioe) {
							Log.e("PA:onActivityResult", "Failed to close image stream: " + ioe.getLocalizedMessage());
						}
					}
					// A null decode is only logged. The photo view was already cleared above, so
					// it stays empty.
					if (bitMap == null) {
						Log.e("PointsAdd", "Bitmap is null");
					} else {
						drawBitmap = AppUtils.scaleDrawable(getResources(), bitMap, _uri.toString(), MainFragment2.screenDensity2,
							getActivity().getWindow());
						if (drawBitmap.getBitmap() != bitMap) {
							AppUtils.recycleBitmap(bitMap);
						}
						photoView.setImageDrawable(drawBitmap);
						altImageShown = defaultTrue;
						// Builds external storage directory + the image_path string + "/" +
						// pointName + "_alt.png". For example, a point name "Ab" and an image_path
						// of "/img" give "<external>/img/Ab_alt.png". Picking again for the same
						// name overwrites that file.
						altImagePath = String.format(Locale.getDefault(), "%s%s/%s_alt.png", Environment.getExternalStorageDirectory(), getString(R.string.image_path), pointName);
						// The path also goes into the activity intent's extras under the same key
						// that is used for the state bundle.
						getActivity().getIntent().putExtra("SIAddPointsAltImagePath", altImagePath);
						try (FileOutputStream out = new FileOutputStream(altImagePath)) {
							// PNG is lossless, so the quality value 90 has no effect on the
							// output.
							drawBitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
							out.flush();
						} catch (Exception e) {
							Log.e("PA:onActivityResult", "Failed to write alternate image: " + e.getLocalizedMessage());
							// When the file cannot be written the path is cleared, so insertPoint
							// stores an empty alt_image even though the image stays on screen.
							altImagePath = null;
						}
					}
				} else {
					final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
					alertDialog.setTitle("Warning:");
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getString(R.string.wrong_mime_type_not_image));
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new IgnoreClickListener(this));
					alertDialog.show();
				}
			} catch (FileNotFoundException e) {
				Log.e("PA:onActivityResult", "Failed to process alternate image: " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Hides the keyboard, then tries the insert. On success it flags the main screen for refresh,
	 * pops the selection arguments, removes the fragment in base_layout and pops the back stack.
	 * On failure the form stays open, with insertPoint's dialog explaining the reason.
	 */
	protected void save() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(notesField.getWindowToken(), 0);
		final boolean inserted = insertPoint(altImagePath);
		if (inserted) {
			MainFragment2.pendingRefresh = defaultTrue;
			SelectionStackHelper.popSelectionArguments(128);
			if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
				getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
				getFragmentManager().popBackStack();
			}
		}
	}

	/**
	 * The point name must be entered before picking, because onActivityResult names the saved PNG
	 * after it.
	 */
	protected void pickImage() {
		pointName = nameField.getText().toString();
		if (pointName == null || pointName.length() == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			alertDialog.setTitle("Attention:");
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			alertDialog.setMessage("Please enter a point name before selecting an image.");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SkipClickListener(this));
			alertDialog.show();
		} else {
			// With storage permission, a gallery pick on external images is started with request
			// code 0, and the result comes back through onActivityResult. Without it, only a
			// dialog is shown.
			if (MainFragment2.hasStoragePermission(getActivity())) {
				Uri external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				Intent pickImg = new Intent(Intent.ACTION_PICK, external);
				startActivityForResult(pickImg, 0);
			} else {
				// The user denied access, so just display a message that we weren't allowed to continue on.
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setTitle("Attention:");
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getActivity().getString(R.string.permission_was_denied));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new NullClickListener(this));
				alertDialog.show();
			}
		}
	}

	/**
	 * Builds a ContentValues row from the form and returns false when the common name is already
	 * used, when validation reports an error, or when the insert returns -1. Dialogs explain the
	 * first two cases.
	 */
	private boolean insertPoint(String imagePath) {
		boolean doSave = defaultTrue;
		String _validationError = "";
		ContentValues values = new ContentValues();

		// The new id is one more than the current maximum, raised to at least 1001. For example, a
		// maximum of 1005 gives 1006, and a maximum of 42 gives 43, which becomes 1001.
		int pointId = DatabaseHelper.queryIntOrNegative(PointQueries.getMaxIdQuery(), database);
		pointId++;
		if (pointId <= 1000) {
			pointId = 1001;
		}
		values.put("_id", Integer.toString(pointId));
		String number = numberField.getText().toString();
		if (number == null) {
			number = "";
		} else {
			number = numberField.getText().toString();
		}
		values.put("pointnum", number);
		// The meridian column gets the id that PointQueries finds for the selected category name,
		// not the spinner position.
		values.put("meridian", Integer.toString(PointQueries.queryMeridianId(category, database)));
		String englishName = englishNameField.getText().toString();
		if (englishName == null) {
			englishName = "";
		} else {
			englishName = englishNameField.getText().toString();
		}
		// The English name is stored with its words capitalised by TextHelper.
		englishName = TextHelper.capitalizeWords(englishName);
		values.put("englishname", englishName);
		String ptName = nameField.getText().toString();
		if (ptName == null) {
			ptName = "";
		} else {
			ptName = nameField.getText().toString();
		}
		values.put("name", ptName);
		String location = locationField.getText().toString();
		if (location == null) {
			location = "";
		} else {
			location = locationField.getText().toString();
		}
		values.put("location", location);
		String indications = indicationsField.getText().toString();
		if (indications == null) {
			indications = "";
		} else {
			indications = indicationsField.getText().toString();
		}
		values.put("indication", indications);
		String functions = functionsField.getText().toString();
		if (functions == null) {
			functions = "";
		} else {
			functions = functionsField.getText().toString();
		}
		values.put("func", functions);
		String needlingTechnique = needlingMethodField.getText().toString();
		if (needlingTechnique == null) {
			needlingTechnique = "";
		} else {
			needlingTechnique = needlingMethodField.getText().toString();
		}
		values.put("needling_method", needlingTechnique);
		String contraIndications = contraindicationField.getText().toString();
		if (contraIndications == null) {
			contraIndications = "";
		} else {
			contraIndications = contraindicationField.getText().toString();
		}
		values.put("contraindication", contraIndications);
		String localApplication = localAppField.getText().toString();
		if (localApplication == null) {
			localApplication = "";
		} else {
			localApplication = localAppField.getText().toString();
		}
		values.put("localapp", localApplication);
		String miscActivity = miscField.getText().toString();
		if (miscActivity == null) {
			miscActivity = "";
		} else {
			miscActivity = miscField.getText().toString();
		}
		values.put("misc", miscActivity);
		// Link, dmlocation and attributes columns are stored as empty strings; the attribute field
		// itself is hidden in bindViews.
		values.put("pointlink", "");
		values.put("meridianlink", "");
		String needlingCombinations = needlingComboField.getText().toString();
		if (needlingCombinations == null) {
			needlingCombinations = "";
		} else {
			needlingCombinations = needlingComboField.getText().toString();
		}
		values.put("needlingcombo", needlingCombinations);
		// Made from the category text, a hyphen and the raw number text; for example, category "X"
		// and number "12" give "X-12". This value is also the key for the duplicate check below.
		String commonName = category + "-" + numberField.getText().toString();
		values.put("common_name", commonName);
		String KeyDiseases = notesField.getText().toString();
		if (KeyDiseases == null) {
			KeyDiseases = "";
		} else {
			KeyDiseases = notesField.getText().toString();
		}
		values.put("commentary", KeyDiseases);
		values.put("dmlocation", "");
		values.put("attributes", "");
		if (imagePath == null) {
			imagePath = "";
		}
		values.put("alt_image", imagePath);

		// Lookup duplicates
		boolean nameIsOK = PointQueries.isNameAvailable(commonName, database);
		if (!nameIsOK) {
			MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "'%s' is already being used. Please enter a unique number.", commonName))
					.show(getActivity().getSupportFragmentManager(), "dialog");
			return defaultFalse;
		}

		// validatePoint returns an error message, with an empty string meaning the row is
		// acceptable. It receives the handle held by dataAccess, which openDatabase set to the
		// same database.
		_validationError = PointQueries.validatePoint(dataAccess.getDatabase(), values);
		if (_validationError.length() > 0) {
			MessageDialog.newInstance("Attention", String.format(Locale.getDefault(), "%s Please correct before saving.", _validationError)).show(getActivity()
					.getSupportFragmentManager(), "dialog");
			doSave = defaultFalse;
		} else {
			try {
				// The table is addressed as userDB.pointslocation, in the schema named userDB on
				// this connection. SQLiteDatabase.insert returns -1 when the row is not inserted.
				if (database.insert("userDB.pointslocation", null, values) == -1) {
					doSave = defaultFalse;
				}
			} catch (SQLException e) {
				DatabaseHelper.logSqlException(e);
			}
		}
		return doSave;
	}

	/**
	 * The order matters: the list is loaded before the adapter is bound, and the photo view is
	 * bound before loadAlternateImage uses it.
	 */
	private void setupViews(boolean reload) {
		if (reload) {
			loadPointList();
		}
		bindViews();
		loadAlternateImage();
	}

	private void loadPointList() {
		SQLiteCursor cursor = null;
		String query = "";
		
		try {
			// The query text is stored in the static MainFragment2.diseaseNotes, and the shared
			// list is refilled with the first column of each row.
			MainFragment2.diseaseNotes = PointQueries.getPointListQuery();
			
			query = MainFragment2.diseaseNotes;
			cursor = (SQLiteCursor) database.rawQuery(MainFragment2.diseaseNotes, null);
			MainFragment2.categoryNames.clear();
			if (cursor.moveToFirst()) {
				do {
					MainFragment2.categoryNames.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (NullPointerException npe) {
			Crashlytics.getInstance().core.setString("myVariable", query);
			Crashlytics.getInstance().core.logException(npe);
		} finally {
			// The finally block closes the cursor only if the try block did not close it.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	private void bindViews() {
		// Cache the smaller screen dimension in pixels
		if (MainFragment2.screenDensity2 == 0) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			MainFragment2.screenDensity2 = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}

		photoView = (ImageView) rootView.findViewById(R.id.p_image);
		if (imageMatrix == null) {
			imageMatrix = new Matrix();
		}
		imageMatrix.setTranslate(1f, 1f);
		photoView.setImageMatrix(imageMatrix);

		int ft1editFields;
		int ft1editFieldsMultiline;

		// Auto-capitalisation adds sentence capitalisation and auto-correction adds auto-correct.
		// With neither enabled, NO_SUGGESTIONS plus VISIBLE_PASSWORD keeps keyboards from offering
		// suggestions. With only auto-capitalisation, neither auto-correct nor suppression is added.
		if (dataAccess.isAutoCapitalizeEnabled()) {
			ft1editFields = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
			ft1editFieldsMultiline = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		} else {
			ft1editFields = InputType.TYPE_CLASS_TEXT;
			ft1editFieldsMultiline = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		// The resulting flags are: capitalise and correct gives CAP_SENTENCES|AUTO_CORRECT,
		// capitalise only gives CAP_SENTENCES, correct only gives AUTO_CORRECT, and neither gives
		// NO_SUGGESTIONS|VISIBLE_PASSWORD. The multiline variant adds MULTI_LINE in every case.
		if (dataAccess.isAutoCorrectEnabled()) {
			ft1editFields |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
			ft1editFieldsMultiline |= InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
		} else if (!dataAccess.isAutoCapitalizeEnabled()) {
			int noSuggestions = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			ft1editFields |= noSuggestions;
			ft1editFieldsMultiline |= noSuggestions;
			}

		if (nameField != null) {
			nameField = null;
		}
		nameField = (EditText) rootView.findViewById(R.id.p_name);
		TextHelper.configureFilterField(nameField, ft1editFields, R.layout.corners_detailed_add_edit);
		nameField.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		nameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// setFilters replaces the whole filter array, so afterwards only this filter applies to
		// the name field, whatever configureFilterField installed.
		AlphanumericInputFilter filter = new AlphanumericInputFilter(this);
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = filter;
		nameField.setFilters(filterArray);

		if (categorySpinner != null) {
			categorySpinner = null;
		}
		categorySpinner = (Spinner) rootView.findViewById(R.id.p_pointcategory);
		categorySpinner.setPrompt("Select from these categories...");
		// The listener is attached before the adapter and the initial selection of 0, so the first
		// category name is reported to onItemSelected and becomes the default category.
		categorySpinner.setOnItemSelectedListener(this);
		// The adapter is backed by the shared categoryNames list, which onItemSelected also
		// indexes, so positions match between the two.
		SimpleTextAdapter CategoriesAdapter = new SimpleTextAdapter<>(getActivity(), R.layout.spinner_item, categoryData, MainFragment2.categoryNames);
		CategoriesAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		categorySpinner.setAdapter(CategoriesAdapter);
		categorySpinner.setSelection(0);
		categorySpinner.setOnTouchListener(new KeyboardDismissTouchListener(this));

		if (numberField != null) {
			numberField = null;
		}
		numberField = (EditText) rootView.findViewById(R.id.p_number);
		// The number field uses the plain number input class, with none of the capitalise or
		// correct flags from the settings.
		TextHelper.configureFilterField(numberField, InputType.TYPE_CLASS_NUMBER, R.layout.corners_detailed_add_edit);
		numberField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (locationField != null) {
			locationField = null;
		}
		locationField = (EditText) rootView.findViewById(R.id.p_location);
		TextHelper.configureFilterField(locationField, ft1editFieldsMultiline, R.layout.corners_detailed_add_edit);
		locationField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (englishNameField != null) {
			englishNameField = null;
		}
		englishNameField = (EditText) rootView.findViewById(R.id.p_englishname);
		TextHelper.configureFilterField(englishNameField, ft1editFields, R.layout.corners_detailed_add_edit);
		englishNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (attributeField != null) {
			attributeField = null;
		}
		attributeField = (EditText) rootView.findViewById(R.id.p_attribute);
		// The attribute field and its label are hidden, and nothing reads them; insertPoint always
		// stores an empty attributes value.
		attributeField.setVisibility(View.GONE);
		if (attributeLabel != null) {
			attributeLabel = null;
		}
		attributeLabel = (TextView) rootView.findViewById(R.id.p_attributeLbl);
		attributeLabel.setVisibility(View.GONE);

		if (indicationsField != null) {
			indicationsField = null;
		}
		indicationsField = (EditText) rootView.findViewById(R.id.p_indications);
		TextHelper.configureFilterField(indicationsField, ft1editFieldsMultiline, R.layout.corners_detailed_add_edit);
		indicationsField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (functionsField != null) {
			functionsField = null;
		}
		functionsField = (EditText) rootView.findViewById(R.id.p_functions);
		TextHelper.configureFilterField(functionsField, ft1editFieldsMultiline, R.layout.corners_detailed_add_edit);
		functionsField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (needlingMethodField != null) {
			needlingMethodField = null;
		}
		needlingMethodField = (EditText) rootView.findViewById(R.id.p_needlingmethod);
		TextHelper.configureFilterField(needlingMethodField, ft1editFieldsMultiline, R.layout.corners_detailed_add_edit);
		needlingMethodField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (contraindicationField != null) {
			contraindicationField = null;
		}
		contraindicationField = (EditText) rootView.findViewById(R.id.p_contraindications);
		TextHelper.configureFilterField(contraindicationField, ft1editFieldsMultiline, R.layout.corners_detailed_add_edit);
		contraindicationField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (localAppField != null) {
			localAppField = null;
		}
		localAppField = (EditText) rootView.findViewById(R.id.p_localapplication);
		TextHelper.configureFilterField(localAppField, ft1editFieldsMultiline, R.layout.corners_detailed_add_edit);
		localAppField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (miscField != null) {
			miscField = null;
		}
		miscField = (EditText) rootView.findViewById(R.id.p_misc);
		TextHelper.configureFilterField(miscField, ft1editFieldsMultiline, R.layout.corners_detailed_add_edit);
		miscField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (needlingComboField != null) {
			needlingComboField = null;
		}
		needlingComboField = (EditText) rootView.findViewById(R.id.p_needlingcombinations);
		TextHelper.configureFilterField(needlingComboField, ft1editFieldsMultiline, R.layout.corners_detailed_add_edit);
		needlingComboField.setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (notesField != null) {
			notesField = null;
		}
		notesField = (EditText) rootView.findViewById(R.id.p_notes);
		TextHelper.configureFilterField(notesField, ft1editFieldsMultiline, R.layout.corners_detailed_add_edit);
		// Notes is the last field, so it gets the Done action while every earlier field moves on
		// with Next.
		notesField.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Reshows the saved image when the view is rebuilt on an instance that already displayed one.
	 * If the previous attempt showed the placeholder, the background is cleared and the flag
	 * reset; otherwise the old view is unbound. Decoding and placeholder handling then follow the
	 * same steps as onResume.
	 */
	private void loadAlternateImage() {
		try {
			if (altImageShown) {
				if (altImagePath != null && altImagePath.length() > 0) {
					if (usingPlaceholder) {
						photoView.setBackgroundResource(0);
						usingPlaceholder = false;
						} else {
						AppUtils.unbindView(photoView);
					}
					photoView.setImageBitmap(null);
					photoView = null;
					System.gc();
					photoView = (ImageView) rootView.findViewById(R.id.p_image);
					if (imageMatrix == null) {
						imageMatrix = new Matrix();
					}
					imageMatrix.setTranslate(1f, 1f);
					photoView.setImageMatrix(imageMatrix);

					Bitmap bitMap = AppUtils.loadBitmap(altImagePath);
					if (bitMap == null) {
						photoView.setImageResource(R.drawable.nopicture);
						photoView.setAdjustViewBounds(defaultTrue);
						Point size = AppUtils.computeBounds(MainFragment2.screenDensity2, MainFragment2.screenDensity2);
						photoView.setMaxWidth(size.x);
						photoView.setMaxHeight(size.y);
						usingPlaceholder = true;
						} else {
						BitmapDrawable drawBitmap = AppUtils.scaleDrawable(getResources(), bitMap, altImagePath, MainFragment2.screenDensity2,
								getActivity().getWindow());
						if (drawBitmap.getBitmap() != bitMap) {
							AppUtils.recycleBitmap(bitMap);
						}

						photoView.setImageDrawable(drawBitmap);
						altImageShown = defaultTrue;
					}
				}
			}
		} catch (NullPointerException npe) {
			Crashlytics.getInstance().core.setString("myVariable", altImagePath);
			Crashlytics.getInstance().core.logException(npe);
		}
	}

	/**
	 * Closes through the DatabaseManager singleton. Only a non-SQL exception clears the database
	 * field; after a normal close the field still refers to the closed handle until the next
	 * openDatabase call replaces it.
	 */
	private void releaseDatabase() {
		try {
			DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException e) {
			DatabaseHelper.logSqlException(e);
		} catch (Exception e) {
			database = null;
		}
		System.gc();
		Runtime.getRuntime().gc();
	}

	/**
	 * dataAccess wraps the same handle. If opening fails, a dialog asks for a restart, database
	 * keeps its previous value and dataAccess its defaults.
	 */
	private void openDatabase() {
		try {
			// A new AppSettings instance is created on each call, before the open is attempted.
			dataAccess = new AppSettings();
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			dataAccess.setDatabase(database);
		} catch (SQLException e) {
			// The activity is captured so the restart dialog can be shown through its support
			// fragment manager.
			final FragmentActivity _fragmentActivity = getActivity();
			MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.")
					.show(_fragmentActivity.getSupportFragmentManager(), "dialog");
		}
	}

	/**
	 * pos indexes the same shared list that the spinner adapter displays. The position is kept as
	 * categoryId so the selection can be restored after recreation.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		category = MainFragment2.categoryNames.get(pos);
		categoryId = pos;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Marks the main screen for refresh and pops the selection arguments with 32, whereas save
	 * pops with 128.
	 */
	private void refreshMainScreen() {
		MainFragment2.pendingRefresh = defaultTrue;
		SelectionStackHelper.popSelectionArguments(32);
	}

}
