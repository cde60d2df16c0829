/*
 * Runs a form for entering a new treatment protocol and saving it as a row in the
 * userDB.txprotocol table. On view creation it opens the database and loads six name lists
 * (auricular, wrist-ankle, points, formulas, herbs and Tung points) into arrays, then binds the
 * text fields and selection buttons. Each selection button opens a MultiChoiceDialogFragment with
 * one of those arrays and a numeric code, and applySelection maps the same codes to the button
 * that shows the chosen text. Saving reads every field and button label, rejects a duplicate name
 * or missing fields, and inserts the row. The database is closed on pause and destroy and reopened
 * on resume.
 */
package com.drasalin.tcmaid.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;
import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.TxProtocolQueries;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the click listener for the six selection buttons wired in bindViews; onClick tells them
 * apart by view id.
 */
public class TxProtocolFragment extends Fragment implements View.OnClickListener {

    View rootView;
    private SQLiteDatabase database;
    private AppSettings settings;
    EditText nameEdit;
    EditText descriptionEdit;
    EditText tongueEdit;
    EditText pulseEdit;
    EditText dateEdit;
    Button auricularButton;
    Button wristAnkleButton;
    Button herbsButton;
    Button formulasButton;
    Button pointsButton;
    Button tungButton;
    EditText notesEdit;
    ScrollView detailScroll;

    /**
     * These instance fields serve as boolean constants throughout the class. Field initializers
     * run in textual order, so defaultFalse is computed after defaultTrue is already true and ends
     * up false.
     */
    boolean defaultTrue = true;
    boolean defaultFalse = !defaultTrue;

    boolean showHints = defaultFalse;
    boolean showTips = defaultFalse;
    /**
     * When true, each onClick branch hides the soft keyboard before opening its selection dialog.
     */
    boolean needsSessionRefresh = defaultFalse;

    boolean autoSave = defaultFalse;
    boolean editable = defaultTrue;
    /**
     * Both flags are reset to false at the start of every onClick call.
     */
    boolean clickPending;
    boolean clickHandled;

    /**
     * Each category has one selected-values list, handed to MultiChoiceDialogFragment together
     * with the matching names array. The same list object is passed on every open of that
     * category, and onDestroy empties all six.
     */
    protected ArrayList<CharSequence> formulasValues = new ArrayList<>();
    protected ArrayList<CharSequence> herbsValues = new ArrayList<>();
    protected ArrayList<CharSequence> pointsValues = new ArrayList<>();
    protected ArrayList<CharSequence> tungValues = new ArrayList<>();
    protected ArrayList<CharSequence> auricularValues = new ArrayList<>();
    protected ArrayList<CharSequence> wristAnkleValues = new ArrayList<>();

    /**
     * Static reference that every onClick branch sets to this fragment just before showing a
     * selection dialog. Being static, it is shared by all instances and keeps the last one set.
     */
    static TxProtocolFragment activeFragment;
    /**
     * Guards the home action so that clearSession and finishing the activity run only once, even
     * if the user taps repeatedly before the activity goes away.
     */
    private boolean finishing = false;
    /**
     * Filled by loadListOptions with one display string per query row. An array stays null if an
     * exception stops loading before that array is built, and it has length zero if its query
     * returns no rows.
     */
    CharSequence[] herbsNames;
    CharSequence[] formulasNames;
    CharSequence[] pointsNames;
    CharSequence[] tungNames;
    CharSequence[] auricularNames;
    CharSequence[] wristAnkleNames;

    /**
     * Set true in onActivityCreated and reset to false at the end of each onResume, so it is true
     * only during the first resume after the activity is created.
     */
    private boolean restoredState = false;
    /**
     * Holds the keyboard listener registered in onCreateView. onDestroyView unregisters it, so the
     * listener does not outlive this view.
     */
    private Unregistrar keyboardUnregistrar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The database must be open first, because setupForm, through loadListOptions and
        // bindViews, reads both settings and database.
        openDatabase();

        // Orientation is locked only once the main data is ready. AppUtils.getOrientation is given
        // portrait as the default; a result of 1 requests portrait, 9 requests reverse portrait,
        // and any other value leaves the requested orientation unchanged.
        if (MainFragment2.isDataReady) {
            int iOrientation = AppUtils.getOrientation(getActivity(), Configuration.ORIENTATION_PORTRAIT);
            if (iOrientation == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (iOrientation == 9) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        }
        rootView = inflater.inflate(R.layout.txprotocol_detailed_add, container, false);

        detailScroll = (ScrollView) rootView.findViewById(R.id.svDetail);
        // Starts the freshly inflated form scrolled to the top.
        detailScroll.smoothScrollTo(0, 0);

        // Keeps the soft keyboard hidden when the form first appears, until the user taps a field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Passing true here means the name arrays are loaded on every view creation, before the
        // views are bound.
        setupForm(defaultTrue);

        // The listener receives this fragment; the registration handle is kept so onDestroyView
        // can remove it.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), new FlagSetListener(this));

        return rootView;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater menuInflater) {
        // Clearing first removes any items already in the menu, so only the items from save_menu
        // appear.
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.save_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                saveProtocol();
                return true;
            case android.R.id.home:
                // After the first tap, later home taps fall through and just return true, so the
                // session is cleared and the activity finished once.
                if(finishing == false) {
                    finishing = true;
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Uses the notes field's window token, which belongs to the same window as
                    // every other field on the form.
                    imm.hideSoftInputFromWindow(notesEdit.getWindowToken(),0);
                    MainFragment2.pendingRefresh = defaultTrue;
                    clearSession();
                    getActivity().finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // This is paired with cancelSplashTimer in onResume. The database is closed on pause and
        // is reopened in onResume.
        FragmentBaseClass.startSplashTimer();

        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a NullPointerException is caught, for example if the activity or notesEdit is
        // already null at this point; it is logged and the stop continues.
        try{
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(notesEdit.getWindowToken(),0);
        }
        catch (NullPointerException e){
            Log.e("onStop()", e.getLocalizedMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A true flag here means the timer started in onPause was still active on return; this
        // check only logs it.
        if (FragmentBaseClass.timerActive == true) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();

        // onPause closes the database, so this reopens it. openDatabase also replaces settings
        // with a new AppSettings bound to the reopened database.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        // Requested on each resume so that onCreateOptionsMenu installs the save menu.
        setHasOptionsMenu(true);

        Bundle args = getActivity().getIntent().getExtras();
        if (args != null) {
            if (restoredState == false) {
            }
        }
        // Clearing the flag here makes it true only for the first resume after onActivityCreated.
        restoredState = defaultFalse;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardUnregistrar != null) keyboardUnregistrar.unregister();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Empties the selected-values lists that were handed to the selection dialogs, then closes
        // the database.
        formulasValues.clear();
        herbsValues.clear();
        pointsValues.clear();
        tungValues.clear();
        auricularValues.clear();
        wristAnkleValues.clear();

        closeDatabase();

        System.gc(); // Force garbage collection.
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The name is saved trimmed and word-capitalized, the same form insertProtocol stores.
            // The other fields and the button labels are saved as shown, so a button still showing
            // its prompt text saves the prompt.
            outState.putString ("SIAddByoName", TextHelper.capitalizeWords(nameEdit.getText().toString().trim()));
            outState.putString ("SIAddByoDescription", descriptionEdit.getText().toString() == null ? "" : descriptionEdit.getText().toString());
            outState.putString ("SIAddByoPulse", pulseEdit.getText().toString() == null ? "" : pulseEdit.getText().toString());
            outState.putString ("SIAddByoTongue", tongueEdit.getText().toString() == null ? "" : tongueEdit.getText().toString());
            outState.putString ("SIAddByoDate", dateEdit.getText().toString() == null ? "" : dateEdit.getText().toString());
            // The button labels carry the selection text, so saving them preserves the user's
            // choices across recreation without the value lists.
            outState.putString ("SIAddByoAuricular", auricularButton.getText().toString());
            outState.putString ("SIAddByoWristAnkle", wristAnkleButton.getText().toString());

            outState.putString ("SIAddByoFormulas", formulasButton.getText().toString());
            outState.putString ("SIAddByoHerbs", herbsButton.getText().toString());
            outState.putString ("SIAddByoPoints", pointsButton.getText().toString());
            outState.putString ("SIAddByoTung", tungButton.getText().toString());

            outState.putString ("SIAddByoNotes", notesEdit.getText().toString());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Marks that the activity was just created; onResume clears this again.
        restoredState = defaultTrue;

        // Passes the saved state, which may be null, together with the flag value 16384 to
        // AppUtils.setFlags before any restore.
        AppUtils.setFlags(savedInstanceState, 16384);
        if (savedInstanceState != null) {
            // The views are already bound by onCreateView at this point. Restoring overwrites the
            // current date that bindViews wrote with the saved date text.
            restoreInputs(savedInstanceState);
        }
    }

    /**
     * Sets each field and button from the keys written by onSaveInstanceState. A missing key gives
     * a null string, and setText(null) on a TextView shows empty text.
     */
    private void restoreInputs(Bundle savedState) {
        if (savedState != null) {
            AppUtils.setFlags(savedState, 16384);
            nameEdit.setText(savedState.getString("SIAddByoName"));
            descriptionEdit.setText(savedState.getString("SIAddByoDescription"));
            pulseEdit.setText(savedState.getString("SIAddByoPulse"));
            tongueEdit.setText(savedState.getString("SIAddByoTongue"));
            dateEdit.setText(savedState.getString("SIAddByoDate"));
            auricularButton.setText(savedState.getString("SIAddByoAuricular"));
            wristAnkleButton.setText(savedState.getString("SIAddByoWristAnkle"));
            formulasButton.setText(savedState.getString("SIAddByoFormulas"));
            herbsButton.setText(savedState.getString("SIAddByoHerbs"));
            pointsButton.setText(savedState.getString("SIAddByoPoints"));
            tungButton.setText(savedState.getString("SIAddByoTung"));
            notesEdit.setText(savedState.getString("SIAddByoNotes"));
        }
    }

    /**
     * Hides the keyboard, then attempts the insert. Only on success does it flag the main list for
     * refresh, pop the selection arguments, and remove the fragment in base_layout and pop the
     * back stack. On failure the form stays open, and any dialog shown by insertProtocol explains
     * why.
     */
    protected void saveProtocol() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(notesEdit.getWindowToken(),0);
        // insertProtocol shows its own dialog for a duplicate name or missing fields, so nothing
        // else is reported here on failure.
        if (insertProtocol() == true) {
            MainFragment2.pendingRefresh = defaultTrue;
            SelectionStackHelper.popSelectionArguments(16384);
            // The removal and back-stack pop happen only when a fragment is present in
            // base_layout.
            if (getFragmentManager().findFragmentById(R.id.base_layout) != null) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Builds one row from the form and inserts it into userDB.txprotocol. Returns false when the
     * name is taken or required fields are missing; a dialog explains which, and nothing is
     * inserted in that case. Returns false, too, when the insert fails.
     */
    private boolean insertProtocol() {
        // Starts true and is set to false only when a required field is missing or the insert
        // returns -1; a duplicate name returns false directly.
        boolean result = defaultTrue;
        int nextID = 1;
        String sNextID;
        ContentValues values = new ContentValues();

        // The new id is one above the largest user id, raised to at least 1001. For example, a
        // maximum of 1005 gives 1006, while a maximum of 42 gives 43, which becomes 1001; a result
        // of -1 gives 0, which also becomes 1001.
        nextID = DatabaseHelper.queryIntOrNegative(TxProtocolQueries.selectMaxUserId(), database) + 1;
        if (nextID <= 1000) {
            nextID = 1001;
        }
        sNextID = Integer.toString(nextID);
        // The id is stored as a string value in the _id column.
        values.put(BaseColumns._ID, sNextID);

        // The stored name is trimmed and word-capitalized, matching what onSaveInstanceState
        // saves.
        values.put("name", TextHelper.capitalizeWords(nameEdit.getText().toString().trim()));
        values.put("description", descriptionEdit.getText().toString() == null ? "" : descriptionEdit.getText().toString());
        values.put("pulse", pulseEdit.getText().toString() == null ? "" : pulseEdit.getText().toString());
        values.put("tongue", tongueEdit.getText().toString() == null ? "" : tongueEdit.getText().toString());
        values.put("txdate", dateEdit.getText().toString() == null ? "" : dateEdit.getText().toString());

        String sHerbs = herbsButton.getText().toString();
        // A button that still shows its prompt (compared ignoring case) means nothing was
        // selected, so an empty string is stored instead of the prompt text. The five checks below
        // follow the same rule.
        sHerbs = (sHerbs == null || sHerbs.equalsIgnoreCase(getString(R.string.herbsSelectPrompt)) ? "" : sHerbs);
        values.put("herbs", sHerbs);

        String sAuricular = auricularButton.getText().toString();
        sAuricular = (sAuricular == null || sAuricular.equalsIgnoreCase(getString(R.string.auricularSelectPrompt)) ? "" : sAuricular);
        values.put("auricular", sAuricular);

        String sWristAnkle = wristAnkleButton.getText().toString();
        sWristAnkle = (sWristAnkle == null || sWristAnkle.equalsIgnoreCase(getString(R.string.wristAnkleSelectPrompt)) ? "" : sWristAnkle);
        values.put("wristankle", sWristAnkle);

        String sTung = tungButton.getText().toString();
        sTung = (sTung == null || sTung.equalsIgnoreCase(getString(R.string.tungSelectPrompt)) ? "" : sTung);
        values.put("tung", sTung);

        String sPoints = pointsButton.getText().toString();
        sPoints = (sPoints == null || sPoints.equalsIgnoreCase(getString(R.string.pointsSelectPrompt)) ? "" : sPoints);
        values.put("points", sPoints);

        String sFormulas = formulasButton.getText().toString();
        sFormulas = (sFormulas == null || sFormulas.equalsIgnoreCase(getString(R.string.formulasSelectPrompt)) ? "" : sFormulas);
        values.put("formulas", sFormulas);

        values.put("notes", notesEdit.getText().toString() == null ? "" : notesEdit.getText().toString());

        // These columns get empty strings so the inserted row has a value for each of them.
        values.put("alt_image1", "");
        values.put("alt_image2", "");
        values.put("alt_image3", "");
        values.put("additional_fields", "");


        // Check whether the protocol name already exists
        if (TxProtocolQueries.isNameAvailable(nameEdit.getText().toString().trim(), database) == false) {
            // A duplicate name ends the method here, before the missing-fields check, so only one
            // dialog appears at a time.
            String val = String.format(Locale.getDefault(),"'%s' is already being used. Please enter a unique name.", nameEdit.getText().toString().trim());
            MessageDialog.newInstance("Attention", val).show(getActivity().getSupportFragmentManager(), "dialog");
            return defaultFalse;
        }

        // The required-field rule depends on the formula usage setting. A non-empty message lists
        // the problems and blocks the insert; an empty one allows it.
        String sMsg = TxProtocolQueries.missingFieldsMessage(settings.isFormulaUsage(), values);
        if (sMsg.length() > 0) {
            String prompt = String.format(Locale.getDefault(), "%s Please correct before saving.", sMsg);
            MessageDialog.newInstance("Attention", prompt).show(getActivity().getSupportFragmentManager(), "dialog");
            result = defaultFalse;
        } else {
            try {
                // SQLiteDatabase.insert returns -1 when the row could not be inserted. A thrown
                // SQLException is logged through DatabaseHelper.
                if (database.insert("userDB.txprotocol", null, values) == -1) {
                    result = defaultFalse;
                }
            } catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
            }
        }
        return result;
    }

    /**
     * The name arrays are loaded only when the flag is true. Views are bound in both cases, so the
     * buttons work even if the lists were not loaded.
     */
    private void setupForm(boolean bDataIsAvailable) {

        if (bDataIsAvailable == true) {
            loadListOptions();
        }
        bindViews();
    }

    /**
     * Runs one query per category and copies one display string per row into the matching names
     * array, sized from the cursor's row count. Around several queries, a settings flag is saved,
     * set to false while the SQL is built, and then set back, so the lists are built without that
     * filter while the user's setting returns to its prior value.
     */
    private void loadListOptions() {
        SQLiteCursor cursor = null;  // Cursor movable set of rows returned from a query.
        int nIndex;
        String sSQL =  "";

        try {
            boolean flagUser = settings.isUserDataIncluded();
            // The user-data flag is false only while the auricular query string is built; it is
            // restored before the query runs.
            settings.setUserDataIncluded(defaultFalse, database);

            sSQL = AuricularQueries.buildAllRecordsQuery();
            settings.setUserDataIncluded(flagUser, database);       // reset this flag back to its original state

            try {
                cursor = (SQLiteCursor) database.rawQuery(sSQL, null);
                // The array length equals the row count, so the do-while below fills it exactly;
                // with no rows, moveToFirst fails and the array stays empty.
                auricularNames = new String[cursor.getCount()];
                if (cursor.moveToFirst()) {
                    nIndex = 0;
                    do {
                        // Column 1 of each auricular row becomes the display string; the
                        // wrist-ankle, formula and herb lists below also read column 1.
                        auricularNames[nIndex++] = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Wrist Ankle
                sSQL = WristAnkleQueries.mainUnionUserQuery();
                // The wrist-ankle query is built without any settings flag being changed.
                cursor = (SQLiteCursor) database.rawQuery(sSQL, null);
                wristAnkleNames = new String[cursor.getCount()];
                if (cursor.moveToFirst()) {
                    nIndex = 0;
                    do {
                        wristAnkleNames[nIndex++] = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Points
                flagUser = settings.getSearchFlag();
                // The search flag is false only while PointQueries builds the SQL, then restored
                // before the query runs.
                settings.setSearchFlag(defaultFalse, database);
                sSQL = PointQueries.buildPointsQuery(database, settings);
                settings.setSearchFlag(flagUser, database);
                cursor = (SQLiteCursor) database.rawQuery(sSQL, null);
                // these arrays are used to fill the Adapter(s) in the dialog
                pointsNames = new String[cursor.getCount()];
                if (cursor.moveToFirst()) {
                    nIndex = 0;
                    do {
                        // Point display mode 2 shows column 4 after the dash, while other modes
                        // show column 3. Columns 1 and 2 are joined with no space; for example,
                        // "X", 7 and "Name" give "X7 - Name". Locale.US keeps the number in ASCII
                        // digits. The " - " separator is what applySelection splits on for code 7.
                        if (settings.getPointDisplayMode() == 2) {
                            pointsNames[nIndex++] = String.format(Locale.US, "%s%d - %s", cursor.getString(1), cursor.getInt(2), cursor.getString(4));
                        } else {
                            pointsNames[nIndex++] = String.format(Locale.US, "%s%d - %s", cursor.getString(1), cursor.getInt(2), cursor.getString(3));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Formulas
                int nFormulaMode = settings.getNameMode();
                // Name mode 0 or 1 selects the pinyin column, and any other mode selects english.
                String sFormulaColumn = ((nFormulaMode == 0 || nFormulaMode == 1) ? "pinyin" : "english");

                flagUser = settings.getLocalizedFlag();
                settings.setLocalizedFlag(defaultFalse, database);
                sSQL = FormulaQueries.buildCombinedQuery("", sFormulaColumn);
                settings.setLocalizedFlag(flagUser, database);

                cursor = (SQLiteCursor) database.rawQuery(sSQL, null);
                formulasNames = new String[cursor.getCount()];    // these are used to fill the Adapter(s) in the dialog
                if (cursor.moveToFirst()) {
                    nIndex = 0;
                    do {
                        formulasNames[nIndex++] = cursor.getString(1);      // Name of formula pinyin or english
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Herbs
                int nHerbMode = settings.getHerbNameMode();
                // Herb name mode 0 or 1 selects pinyin, 3 selects botanical, and any other value,
                // such as 2, selects english.
                String sHerbColumn = ((nHerbMode == 0 || nHerbMode == 1) ? "pinyin" :
                             nHerbMode == 3 ? "botanical" : "english");


                flagUser = settings.getHerbSearchFlag();    // save this flag
                settings.setHerbSearchFlag(defaultFalse, database);
                sSQL = MateriaMedicaQueries.buildCategoryUnion("", sHerbColumn);
                settings.setHerbSearchFlag(flagUser, database);    // restore prior flag

                cursor = (SQLiteCursor) database.rawQuery(sSQL, null);
                herbsNames = new String[cursor.getCount()];
                if (cursor.moveToFirst()) {
                    nIndex = 0;
                    do {
                        herbsNames[nIndex++] = cursor.getString(1);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                // Tung Points
                int nColumn = settings.getPointDisplayMode();
                // Display mode 2 gives 4, and any other mode gives 3. The value is read at index
                // nColumn - 1 from the SELECT below (_id, point_number, name, english_name), so
                // mode 2 shows english_name and the others show name.
                nColumn = (nColumn == 2 ? 4 : 3); // column number we need to show

                flagUser = settings.getPointFlag();    // save point flag so we can change and then reset it
                settings.setPointFlag(defaultFalse, database);

                // The selection is built while the point flag is false. Then the three TungData
                // statements run in this order: create, insert using that selection, then drop.
                // The list query below reads from t_tung.
                String selection = TungData.buildTungSelection(database, settings);
                database.execSQL(TungData.buildCreateSql());
                database.execSQL(TungData.buildInsertSql(selection));
                database.execSQL(TungData.buildDropSql());

                // Sort numeric point numbers as real numbers, others as text
                String sTUNGCase = "CASE WHEN point_number GLOB '*[^0-9.]*' THEN point_number ELSE cast(point_number AS real) END";
                // GLOB '*[^0-9.]*' matches values containing any character other than a digit or
                // dot, and those sort as text; the rest are cast to real. SQLite orders numeric
                // values before text, so "2", "10", "1a" sort as 2, 10, then 1a.
                sSQL = String.format(Locale.getDefault(),"SELECT _id, point_number, name, english_name FROM %s ORDER BY %s", "t_tung", sTUNGCase);

                // The point flag is restored after the selection is built and before the Tung rows
                // are read.
                settings.setPointFlag(flagUser, database);        // restore previous point flag

                cursor = (SQLiteCursor) database.rawQuery(sSQL, null);

                tungNames = new String[cursor.getCount()];    // these are used to fill the Adapter(s) in the dialog
                if (cursor.moveToFirst()) {
                    nIndex = 0;
                    do {
                        if (settings.getPointDisplayMode() == 2) {
                            tungNames[nIndex++] = String.format(Locale.getDefault(), "%s - %s", cursor.getString(1), cursor.getString(nColumn - 1));
                        } else {
                            tungNames[nIndex++] = String.format(Locale.getDefault(), "%s - %s", cursor.getString(1), cursor.getString(nColumn - 1));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();

            } catch (SQLException e) {
                // An SQL error during any query stops the remaining categories, so their arrays
                // keep their previous values, which may be null.
                DatabaseHelper.logSqlException (e);
            } catch (NullPointerException e) {
                // The last SQL string built is attached as a custom key before the exception is
                // reported.
                Crashlytics.getInstance().core.setString("myVariable", sSQL);
                Crashlytics.getInstance().core.logException(e);
            } finally {
                // Closes a cursor that was left open when an exception interrupted a loop; cursors
                // finished normally are already closed.
                if (cursor != null && cursor.isClosed() == false) {
                    cursor.close();
                }
            }
        } catch (SQLException e) {
            // This outer handler covers failures outside the inner try, which is while the first
            // flag change and the auricular query are being built.
            DatabaseHelper.logSqlException (e);
        } catch (NullPointerException e) {
            Crashlytics.getInstance().core.setString("myVariable", sSQL);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Computes two input-type masks from the linear-lists setting, then looks up each view in
     * rootView and configures it. Single-line fields get nInputType, while description, tongue,
     * pulse and notes get the multi-line mask.
     */
    private void bindViews() {
        boolean goodPhone = settings.useLinearLists();
        boolean goodWideTablet = settings.useLinearLists();
        int nInputType = 0;
        int nMultiLineInputType = 0;

        // Linear lists add sentence capitalisation and then autocorrect. When the setting is
        // off, suggestions are turned off and the visible-password variation is used,
        // which keeps keyboards from offering predictive text.
        if (goodPhone == true) {
            // With the setting on, both masks get sentence capitalization here and auto-correct a
            // few lines below.
            nInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
            nMultiLineInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else {
            nMultiLineInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            nInputType = InputType.TYPE_CLASS_TEXT;
        }
        if (goodWideTablet == true) {
            nInputType = nInputType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            nMultiLineInputType = nMultiLineInputType | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
        } else if (goodPhone == false) {
            nInputType = nInputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
            nMultiLineInputType = nMultiLineInputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        }

        // Each view field is rebound from the current rootView, so a later call after a new
        // inflation points at the new views.
        if (nameEdit != null) {
            nameEdit = null;
        }
        nameEdit = (EditText) rootView.findViewById(R.id.tp_name);
        TextHelper.configureFilterField(nameEdit, nInputType, R.layout.corners_detailed_add_edit);
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // setFilters replaces the whole filter array on the field, so from here this filter is the
        // only one on the name.
        nameEdit.setFilters(new InputFilter[]{new AlphanumericFieldFilter(this)});

        if (dateEdit != null) {
            dateEdit = null;
        }
        dateEdit = (EditText) rootView.findViewById(R.id.tp_date);

        // Removing the key listener and focusability stops typing into the date. The field is
        // enabled again afterwards so taps still reach the click listener.
        dateEdit.setKeyListener(null);
        dateEdit.setEnabled(false);
        // Pre-fills today's date as two-digit month, two-digit day and four-digit year, separated
        // by dashes; restoreInputs may later overwrite it.
        SimpleDateFormat myFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        dateEdit.setText(myFormat.format(new Date()));
        dateEdit.setFocusableInTouchMode(defaultFalse);
        dateEdit.setFocusable(defaultFalse);
        // Re-enabled after being set up disabled, so the field looks and acts clickable while
        // staying non-editable.
        dateEdit.setEnabled(true);
        ReadOnlyFieldClickListener dateClickListener = new ReadOnlyFieldClickListener(this);
        dateEdit.setOnClickListener(dateClickListener);

        if (descriptionEdit != null) {
            descriptionEdit = null;
        }
        descriptionEdit = (EditText) rootView.findViewById(R.id.tp_description);
        TextHelper.configureFilterField(descriptionEdit, nMultiLineInputType, R.layout.corners_detailed_add_edit);
        descriptionEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (tongueEdit != null) {
            tongueEdit = null;
        }
        tongueEdit = (EditText) rootView.findViewById(R.id.tp_tongue);
        TextHelper.configureFilterField(tongueEdit, nMultiLineInputType, R.layout.corners_detailed_add_edit);
        tongueEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (pulseEdit != null) {
            pulseEdit = null;
        }
        pulseEdit = (EditText) rootView.findViewById(R.id.tp_pulse);
        TextHelper.configureFilterField(pulseEdit, nMultiLineInputType, R.layout.corners_detailed_add_edit);
        pulseEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        if (formulasButton != null) {
            formulasButton = null;
        }
        // Start gravity and allCaps off let the multi-line selection text appear as stored,
        // left-aligned and in its own case. The other five buttons are set the same way.
        formulasButton = (Button) rootView.findViewById(R.id.tp_formulas_btn);
        formulasButton.setGravity(Gravity.START);
        formulasButton.setOnClickListener(this);
        formulasButton.setAllCaps(false);

        if (herbsButton != null) {
            herbsButton = null;
        }
        herbsButton = (Button) rootView.findViewById(R.id.tp_herbs_btn);
        herbsButton.setGravity(Gravity.START);
        herbsButton.setOnClickListener(this);
        herbsButton.setAllCaps(false);

        if (pointsButton != null) {
            pointsButton = null;
        }
        pointsButton = (Button) rootView.findViewById(R.id.tp_points_btn);
        pointsButton.setGravity(Gravity.START);
        pointsButton.setOnClickListener(this);
        pointsButton.setAllCaps(false);


        if (tungButton != null) {
            tungButton = null;
        }
        tungButton = (Button) rootView.findViewById(R.id.tp_tung_btn);
        tungButton.setGravity(Gravity.START);
        tungButton.setOnClickListener(this);
        tungButton.setAllCaps(false);


        if (auricularButton != null) {
            auricularButton = null;
        }
        auricularButton = (Button) rootView.findViewById(R.id.tp_auricular_btn);
        auricularButton.setGravity(Gravity.START);
        auricularButton.setOnClickListener(this);
        auricularButton.setAllCaps(false);

        if (wristAnkleButton != null) {
            wristAnkleButton = null;
        }
        wristAnkleButton = (Button) rootView.findViewById(R.id.tp_wristAnkle_btn);
        wristAnkleButton.setGravity(Gravity.START);
        wristAnkleButton.setOnClickListener(this);
        wristAnkleButton.setAllCaps(false);

        if (notesEdit != null) {
            notesEdit = null;
        }
        notesEdit = (EditText) rootView.findViewById(R.id.tp_notes);
        TextHelper.configureFilterField(notesEdit, nMultiLineInputType, R.layout.corners_detailed_add_edit);
        // Notes is the last field, so it gets the Done action, while the earlier fields use Next.
        notesEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);


    }

    /**
     * Closes the database.
     */
    private void closeDatabase() {
        // Closing goes through the DatabaseManager singleton. An SQLException is only logged; any
        // other exception clears the database field. Otherwise the field keeps its reference, and
        // onResume tests isOpen before reopening.
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            database = null;
        }
        System.gc(); // Force garbage collection.
        Runtime.getRuntime().gc();
    }

    /**
     * Opens the database and loads the settings from it; if the open fails, the settings keep
     * their defaults.
     */
    private void openDatabase() {
        // A new AppSettings is created on every call, before the open is attempted, so settings is
        // replaced even if the open fails. On an SQLException, database keeps its previous value
        // and a dialog asks the user to restart.
        try {
            settings = new AppSettings();
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            settings.setDatabase(database);
        } catch (SQLException e) {
            MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").show(getActivity().getSupportFragmentManager(), "dialog");

        }
    }

    /**
     * Every branch follows the same steps: optionally hide the keyboard, prepare a transaction,
     * set activeFragment, and show a MultiChoiceDialogFragment tagged "addDialog". The codes are 4
     * auricular, 5 formulas, 6 herbs, 7 points, 8 Tung and 14 wrist-ankle, the same values
     * applySelection switches on.
     */
    @Override
    public void onClick(View view) {
        // Both flags are cleared for every click, whichever button was pressed.
        clickPending = clickHandled = defaultFalse;
        switch (view.getId()) {

            case R.id.tp_auricular_btn:
                if (needsSessionRefresh == true) {
                    FragmentBaseClass.hideKeyboard(getActivity());
                }

                FragmentManager fmA = getActivity().getSupportFragmentManager();
                FragmentTransaction ftA = fmA.beginTransaction();
                Fragment frgA = getActivity().getSupportFragmentManager().findFragmentByTag("addDialog");
                if (frgA != null) {
                    ftA.remove(frgA);
                }
                ftA.addToBackStack(null);

                // Set before the dialog is shown, so the static field refers to the fragment whose
                // button opened it.
                activeFragment = this;
                // The dialog receives the names array loaded by loadListOptions and this
                // category's selected-values list, which is the same object on every open.
                MultiChoiceDialogFragment instantA = MultiChoiceDialogFragment.newInstance("Select Points", 4, auricularNames, auricularValues);
                // The dialog is shown on a fresh transaction under the "addDialog" tag, the same
                // tag looked up just above.
                instantA.show(getActivity().getSupportFragmentManager().beginTransaction(), "addDialog");
                break;

            case R.id.tp_formulas_btn:
                if (needsSessionRefresh == true) {
                    FragmentBaseClass.hideKeyboard(getActivity());
                }

                FragmentManager fmF = getActivity().getSupportFragmentManager();
                FragmentTransaction ftF = fmF.beginTransaction();
                Fragment frgF = getActivity().getSupportFragmentManager().findFragmentByTag("addDialog");
                if (frgF != null) {
                    ftF.remove(frgF);
                }
                ftF.addToBackStack(null);

                activeFragment = this;
                MultiChoiceDialogFragment instantF = MultiChoiceDialogFragment.newInstance("Select Formulas", 5, formulasNames, formulasValues);
                instantF.show(getActivity().getSupportFragmentManager().beginTransaction(), "addDialog");
                break;

            case R.id.tp_herbs_btn:
                if (needsSessionRefresh == true) {
                    FragmentBaseClass.hideKeyboard(getActivity());
                }
                FragmentManager fmHe = getActivity().getSupportFragmentManager();
                FragmentTransaction ftHe = fmHe.beginTransaction();
                Fragment frgHe = getActivity().getSupportFragmentManager().findFragmentByTag("addDialog");
                if (frgHe != null) {
                    ftHe.remove(frgHe);
                }
                ftHe.addToBackStack(null);

                activeFragment = this;
                MultiChoiceDialogFragment instantHe = MultiChoiceDialogFragment.newInstance("Select Herbs", 6, herbsNames, herbsValues);
                instantHe.show(getActivity().getSupportFragmentManager().beginTransaction(), "addDialog");
                break;

            case R.id.tp_points_btn:
                if (needsSessionRefresh == true) {
                    FragmentBaseClass.hideKeyboard(getActivity());
                }
                FragmentManager fmP = getActivity().getSupportFragmentManager();
                FragmentTransaction ftP = fmP.beginTransaction();
                Fragment frgP = getActivity().getSupportFragmentManager().findFragmentByTag("addDialog");
                if (frgP != null) {
                    ftP.remove(frgP);
                }
                ftP.addToBackStack(null);

                activeFragment = this;
                MultiChoiceDialogFragment instantP = MultiChoiceDialogFragment.newInstance("Select Points", 7, pointsNames, pointsValues);
                instantP.show(getActivity().getSupportFragmentManager().beginTransaction(), "addDialog");
                break;

            case R.id.tp_tung_btn:
                if (needsSessionRefresh == true) {
                    FragmentBaseClass.hideKeyboard(getActivity());
                }
                FragmentManager fmT = getActivity().getSupportFragmentManager();
                FragmentTransaction ftT = fmT.beginTransaction();
                Fragment frgT = getActivity().getSupportFragmentManager().findFragmentByTag("addDialog");
                if (frgT != null) {
                    ftT.remove(frgT);
                }
                ftT.addToBackStack(null);

                activeFragment = this;
                MultiChoiceDialogFragment instantT = MultiChoiceDialogFragment.newInstance("Select Points", 8, tungNames, tungValues);
                instantT.show(getActivity().getSupportFragmentManager().beginTransaction(), "addDialog");
                break;

            case R.id.tp_wristAnkle_btn:
                if (needsSessionRefresh == true) {
                    FragmentBaseClass.hideKeyboard(getActivity());
                }

                FragmentManager fmW = getActivity().getSupportFragmentManager();
                FragmentTransaction ftW = fmW.beginTransaction();
                Fragment frgW = getActivity().getSupportFragmentManager().findFragmentByTag("addDialog");
                if (frgW != null) {
                    ftW.remove(frgW);
                }
                ftW.addToBackStack(null);

                activeFragment = this;
                MultiChoiceDialogFragment instantW = MultiChoiceDialogFragment.newInstance("Select Points", 14, wristAnkleNames, wristAnkleValues);
                instantW.show(getActivity().getSupportFragmentManager().beginTransaction(), "addDialog");
                break;
        }
    }

    /**
     * Puts selection text on the button matching the code that onClick passed to the dialog. Codes
     * 4, 5, 6 and 14 show the text unchanged, and unknown codes change nothing. Codes 7 and 8 keep
     * only the part of each line before the first " - ".
     */
    public void applySelection(int nPADer, String data) {
        StringBuilder sRows = new StringBuilder();
        String[] sNames;
        boolean bFirst = defaultTrue;
        switch(nPADer) {
            case 5:
                formulasButton.setText(data);
                break;
            case 6:
                herbsButton.setText(data);
                break;
            case 7:
                sRows = new StringBuilder();
                bFirst = defaultTrue;
                // Each line keeps its trimmed text before " - ", and lines are rejoined with
                // newlines. Lines with no separator or starting with it (position 0) are dropped.
                // For example, "X7 - Name\nY2 - Other" becomes "X7\nY2", and empty data gives
                // empty text.
                sNames = data.split("\n");
                if (sNames != null) {
                    for (String sName : sNames) {
                        int nPos = sName.indexOf(" - ");
                        if (nPos > 0) {
                            if (bFirst == true) {
                                bFirst = defaultFalse;
                                sRows.append(sName.substring(0, nPos).trim());
                            } else {
                                sRows.append("\n");
                                sRows.append(sName.substring(0, nPos).trim());
                            }
                        }
                    }
                }
                pointsButton.setText(sRows.toString());
                break;
            case 8:
                sRows = new StringBuilder();
                bFirst = defaultTrue;
                // Same reduction as code 7, applied to the Tung list, whose entries also use the "
                // - " separator.
                sNames = data.split("\n");
                if (sNames != null) {
                    for (String sName : sNames) {
                        int nPos = sName.indexOf(" - ");
                        if (nPos > 0) {
                            if (bFirst == true) {
                                bFirst = defaultFalse;
                                sRows.append(sName.substring(0, nPos).trim());
                            } else {
                                sRows.append("\n");
                                sRows.append(sName.substring(0, nPos).trim());
                            }
                        }
                    }
                }
                tungButton.setText(sRows.toString());
                break;
            case 4:
                auricularButton.setText(data);
                break;
            case 14:
                wristAnkleButton.setText(data);
                break;
            default:
                break;
        }
    }

    /**
     * Splits the data into lines and clears the herbs button, then looks up ingredients for each
     * trimmed line. Every non-empty result sets the button text, so the button ends up showing the
     * herb names from the last line that matched. The flag chooses which form extractHerbNames
     * returns.
     */
    void applyHerbCodes(String data, boolean bUse_English) {
        String query;
        String[] sCodes;

        sCodes = data.split("\n");
        herbsButton.setText("");

        for (String sName : sCodes) {
            query = (String) FormulaQueries.queryIngredientsByName(sName.trim(), database);
            if (query != null && query.length() > 0) {
                if (bUse_English) {
                    herbsButton.setText(SearchQueryBuilder.extractHerbNames(query, "\n", defaultTrue));
                }
                else {
                    herbsButton.setText(SearchQueryBuilder.extractHerbNames(query,"\n", defaultFalse));
                }
            }
        }
    }


    /**
     * Looks up a dosage string for each trimmed line and joins the non-empty results with
     * newlines, skipping lines whose lookup gives null or empty. For example, three lines where
     * only the middle has no result give "A\nC". The button is cleared first, then set once at the
     * end.
     */
    void applyHerbNames(String data) {
        StringBuilder sRows = new StringBuilder();
        boolean bFirst = defaultTrue;
        String[] sCodes;
        String sCode;

        sCodes = data.split("\n");
        herbsButton.setText("");

        for (String sName : sCodes) {
            sCode = (String) MateriaMedicaQueries.formatDosageForName(sName.trim(), database);
            if (sCode != null && sCode.length() > 0) {
                    if (bFirst == true) {
                        sRows.append(sCode);
                        bFirst = defaultFalse;
                    } else {
                        sRows.append(String.format(Locale.getDefault(),"%s%s", "\n", sCode));
                    }
                }
            }
        herbsButton.setText(sRows.toString());
    }

    /**
     * Does the same two steps saveProtocol takes after a successful insert; the home action uses
     * it so leaving without saving also flags the main list for refresh.
     */
    private void clearSession() {
        MainFragment2.pendingRefresh = defaultTrue;
        SelectionStackHelper.popSelectionArguments(16384);
    }
}
