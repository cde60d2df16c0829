/*
 * Lets the user choose which saved favorite list of each of six kinds is active, and share those
 * lists through the Parse cloud service. Each kind is a slot number (0 auricular, 1 diagnosis, 2
 * formulas, 3 herbs, 4 points, 5 Master Tung), and the spinners, FavoritesDb calls, AppSettings
 * setters and both payload formats all use the same numbering. onResume opens the database, binds
 * the spinners and reads each slot's in-use list name. Picking a spinner entry then writes the
 * choice to FavoritesDb and AppSettings and tells MainFragment2. Menu items lead to key dialogs
 * whose results post or grab lists; a grabbed segmented payload is reassembled, its item rows are
 * replayed as parameterized statements, and each list is stored again.
 */
package com.drasalin.tcmaid.favorites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FavoritesDb;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.dialogs2.ShareCallback;
import com.drasalin.tcmaid.dialogs2.ShareFavoriteDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.SimpleTextAdapter;
import com.drasalin.tcmaid.misc.UnusedPlaceholder;
import com.drasalin.tcmaid.network.ConnectivityChecker;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the item listener for all six spinners and as the ShareCallback that ShareFavoriteDialog
 * reports a key, password and grab flag to.
 */
public class FavoritesFragment extends Fragment implements  AdapterView.OnItemSelectedListener,   ShareCallback {

    /*
     * Data strunctures
     */
    static SimpleTextAdapter<String> auricularAdapter;
    /**
     * These adapters are static, so every instance of the fragment shares them; onItemSelected
     * looks up the chosen text by position in the adapter that belongs to the spinner that fired.
     */
    static SimpleTextAdapter<String> diagnosisAdapter;
    static SimpleTextAdapter<String> formulasAdapter;
    static SimpleTextAdapter<String> herbsAdapter;
    static SimpleTextAdapter<String> pointsAdapter;
    static SimpleTextAdapter<String> tungAdapter;
    Context context;
    View rootView;
    Spinner herbsSpinner;
    Spinner formulasSpinner;
    Spinner tungSpinner;
    Spinner pointsSpinner;
    Spinner auricularSpinner;
    Spinner diagnosisSpinner;
    Button createFavButton;
    /**
     * Text of the spinner entry most recently chosen; onItemSelected keeps the previous value when
     * the firing spinner is not one of the six.
     */
    private String currentSelection;
    SQLiteDatabase database;
    /**
     * falseValue is initialised as the negation of trueValue, so the pair acts as the constants
     * true and false throughout the class.
     */
    boolean trueValue = true;
    boolean falseValue = !trueValue;
    /**
     * One flag per slot, true while that slot has an active list; onPrepareOptionsMenu enables
     * posting when any of the six is true.
     */
    private boolean herbsSet;
    private boolean formulasSet;
    private boolean tungSet;
    private boolean auricularSet;
    private boolean pointsSet;
    private boolean diagnosisSet;
    /**
     * One list name per slot, holding AppUtils.NOT_USED when the slot has no active list.
     */
    String auricularValue;
    String diagnosisValue;
    String herbsValue;
    String formulasValue;
    String pointsValue;
    String tungValue;
    boolean menuEnabled;
    /**
     * Recreated and loaded from the database on every openDatabase call, so it reflects the stored
     * settings as of the last resume.
     */
    private AppSettings favoritesStore;
    /**
     * Passed to every SimpleTextAdapter built by buildSpinnerAdapter.
     */
    private UnusedPlaceholder spinnerHelper;

    /**
     * Opens the database first, so favoritesStore exists before any later step needs it. Any
     * exception in the body is logged to Crashlytics and produces a non-cancelable alert whose OK
     * button goes to FinishActivityListener; in that case rootView may still be null when it is
     * returned.
     */
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        this.openDatabase();

        try {
            /*
             * Set orientation
             */
            if (MainFragment2.isDataReady) {
                // The orientation preference is read with a default of 1 and is applied only once
                // MainFragment2 reports its data ready. A value of 1 requests portrait, 9 requests
                // reverse portrait, and any other value leaves the activity's orientation
                // unchanged.
                int tempOrientation = AppUtils.getOrientationPreference(getActivity(), 1);
                switch (tempOrientation) {
                    case 1:
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case 9:
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            /*
             * Inflate the layout
             */
            String tmp = "";
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.favorites_to_use, container,
                    false);

            /*
             * Set the header
             */
            tmp = getString(R.string.favorite_to_use);
            getActivity().setTitle(tmp);
            // Records this screen's position in MainFragment2; onResume sets the same value again.
            MainFragment2.lastPosition2 = 6;
        } catch (Exception e) {
            // The exception message is stored under the key "myVariable" before the exception
            // itself is logged.
            Crashlytics.getInstance().core.setString("myVariable",
                    e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);
            // The dialog cannot be cancelled or dismissed by touching outside it, so its OK button
            // is the only way out.
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(
                    getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));
            alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK",
                    new FinishActivityListener(this));
            alertDialog.show();

        }

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }

    }

    /**
     * Starts loadData before looking up the views, then finds the six spinners and the create
     * button inside rootView. It therefore needs onCreateView to have inflated rootView. The
     * button click goes to RefreshAllClickListener.
     */
    private void bindViews() {
        this.loadData();
        this.auricularSpinner = (Spinner) rootView
                .findViewById(R.id.auricularSpinner);
        this.diagnosisSpinner = (Spinner) rootView
                .findViewById(R.id.diagnosisSpinner);
        this.formulasSpinner = (Spinner) rootView
                .findViewById(R.id.formulasSpinner);
        this.herbsSpinner = (Spinner) rootView
                .findViewById(R.id.herbsSpinner);
        this.pointsSpinner = (Spinner) rootView
                .findViewById(R.id.pointsSpinner);
        this.tungSpinner = (Spinner) rootView
                .findViewById(R.id.tungSpinner);
        this.createFavButton = (Button) rootView.findViewById(
                R.id.createFavList);
        this.createFavButton.setOnClickListener(new RefreshAllClickListener(
                this));

    }

    /**
     * Stores the current context and starts a LoadFavoritesTask for this fragment. The method is
     * called from bindViews, from onResume and from onActivityResult.
     */
    final void loadData() {
        this.context = getContext();
        new LoadFavoritesTask(this).execute();

    }

    /**
     * Starts the splash timer and closes the database. onResume cancels the timer and reopens the
     * database, so the database field is only usable between resume and pause.
     */
    public void onPause() {
        super.onPause();
        FragmentBaseClass.startSplashTimer();
        closeDatabase();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * The database must be open before bindViews and before the FavoritesDb reads below. For each
     * slot (read in the order 0, 1, 3, 2, 4, 5), the in-use name is fetched, a null or empty name
     * becomes NOT_USED, and the slot flag is set when the name differs from NOT_USED, ignoring
     * case.
     */
    public void onResume() {
        super.onResume();
        if (FragmentBaseClass.timerActive) {
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.cancelSplashTimer();
        setHasOptionsMenu(true);
        this.openDatabase();
        String tmp = "";
        MainFragment2.lastPosition2 = 6;
        this.bindViews();

        // For example, if no auricular list is in use and this returns null, auricularValue
        // becomes NOT_USED and auricularSet becomes false.
        tmp = FavoritesDb.getInUseName(this.database, 0);
        String tmpNotUsed = AppUtils.NOT_USED;
        if (tmp == null || tmp.length() <= 0) {
            tmp = tmpNotUsed;
        }
        this.auricularValue = tmp;
        this.auricularSet = (!this.auricularValue.equalsIgnoreCase(tmpNotUsed)) ? this.trueValue
                : this.falseValue;

        tmp = FavoritesDb.getInUseName(this.database, 1);
        if (tmp == null || tmp.length() <= 0) {
            tmp = tmpNotUsed;
        }
        this.diagnosisValue = tmp;
        this.diagnosisSet = (!this.diagnosisValue.equalsIgnoreCase(tmpNotUsed)) ? this.trueValue
                : this.falseValue;

        tmp = FavoritesDb.getInUseName(this.database, 3);
        if (tmp == null || tmp.length() <= 0) {
            tmp = tmpNotUsed;
        }
        this.herbsValue = tmp;
        this.herbsSet = (!this.herbsValue.equalsIgnoreCase(tmpNotUsed)) ? this.trueValue
                : this.falseValue;

        tmp = FavoritesDb.getInUseName(this.database, 2);
        if (tmp == null || tmp.length() <= 0) {
            tmp = tmpNotUsed;
        }
        this.formulasValue = tmp;
        this.formulasSet = (!this.formulasValue.equalsIgnoreCase(tmpNotUsed)) ? this.trueValue
                : this.falseValue;

        tmp = FavoritesDb.getInUseName(this.database, 4);
        if (tmp == null || tmp.length() <= 0) {
            tmp = tmpNotUsed;
        }
        this.pointsValue = tmp;
        this.pointsSet = (!this.pointsValue.equalsIgnoreCase(tmpNotUsed)) ? this.trueValue
                : this.falseValue;

        tmp = FavoritesDb.getInUseName(this.database, 5);
        if (tmp == null || tmp.length() <= 0) {
            tmp = tmpNotUsed;
        }
        this.tungValue = tmp;
        this.tungSet = (!this.tungValue.equalsIgnoreCase(tmpNotUsed)) ? this.trueValue
                : this.falseValue;


        // Get the 6 spinners setup
        this.loadData();
        // ... herbs
        this.herbsSpinner.setOnItemSelectedListener(this);
        // Each spinner gets a touch listener whose number matches its slot: herbs 3, formulas 2,
        // Master Tung 5, points 4, auricular 0 and diagnosis 1.
        this.herbsSpinner.setOnTouchListener(new TouchSlot3Listener(this));

        // formulas
        this.formulasSpinner.setOnItemSelectedListener(this);
        this.formulasSpinner.setOnTouchListener(new TouchSlot2Listener(this));

        // tung
        this.tungSpinner.setOnItemSelectedListener(this);
        this.tungSpinner.setOnTouchListener(new TouchSlot5Listener(this));

        // points
        this.pointsSpinner.setOnItemSelectedListener(this);
        this.pointsSpinner.setOnTouchListener(new TouchSlot4Listener(this));
        // auricular
        this.auricularSpinner.setOnItemSelectedListener(this);
        this.auricularSpinner.setOnTouchListener(new TouchSlot0Listener(this));
        // diagnosis
        this.diagnosisSpinner.setOnItemSelectedListener(this);
        this.diagnosisSpinner.setOnTouchListener(new TouchSlot1Listener(this));

        // A remembered name that FavoritesDb no longer reports as in use for its slot is reset to
        // NOT_USED. The slot flags computed above are not changed by these checks.
        if (this.auricularValue != null
                && !this.auricularValue.equalsIgnoreCase(tmpNotUsed)
                && !FavoritesDb.isInUse(this.database,
                this.auricularValue, 0)) {
            this.auricularValue = tmpNotUsed;
        }
        if (this.diagnosisValue != null
                && !this.diagnosisValue.equalsIgnoreCase(tmpNotUsed)
                && !FavoritesDb.isInUse(this.database,
                this.diagnosisValue, 1)) {
            this.diagnosisValue = tmpNotUsed;
        }
        if (this.formulasValue != null
                && !this.formulasValue.equalsIgnoreCase(tmpNotUsed)
                && !FavoritesDb.isInUse(this.database,
                this.formulasValue, 2)) {
            this.formulasValue = tmpNotUsed;
        }

        if (this.herbsValue != null
                && !this.herbsValue.equalsIgnoreCase(tmpNotUsed)
                && !FavoritesDb.isInUse(this.database,
                this.herbsValue, 3)) {
            this.herbsValue = tmpNotUsed;
        }

        if (this.pointsValue != null
                && !this.pointsValue.equalsIgnoreCase(tmpNotUsed)
                && !FavoritesDb.isInUse(this.database,
                this.pointsValue, 4)) {
            this.pointsValue = tmpNotUsed;
        }

        if (this.tungValue != null
                && !this.tungValue.equalsIgnoreCase(tmpNotUsed)
                && !FavoritesDb.isInUse(this.database,
                this.tungValue, 5)) {
            this.tungValue = tmpNotUsed;
        }

    }

    /**
     * Closes the database and unbinds the views under favtouse. Any exception from the unbinding,
     * such as a null rootView, is printed rather than thrown, and then a garbage collection is
     * requested.
     */
    public void onDestroy() {
        super.onDestroy();
        this.closeDatabase();
        try {
            AppUtils.unbindViews(rootView.findViewById(R.id.favtouse));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    /**
     * Slot number of the spinner that last fired, 0 to 5.
     */
    int selectedSpinnerIndex;
    
    /**
     * Maps the firing spinner's id to its slot and reads the chosen text. The checks run in order:
     * text starting with NOT_USED clears the slot; text containing the prompt or the ignored-entry
     * marker anywhere is skipped; any other non-blank text is saved as the slot's active list.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View v, int position, long id) {
        switch ( spinner.getId() ) {
            case R.id.herbsSpinner:
                this.selectedSpinnerIndex = 3;
                this.currentSelection = herbsAdapter.getItem( position );
                break;
            case R.id.formulasSpinner:
                this.selectedSpinnerIndex = 2;
                this.currentSelection = formulasAdapter.getItem( position );
                break;
            case R.id.pointsSpinner:
                this.selectedSpinnerIndex = 4;
                this.currentSelection = pointsAdapter.getItem( position );
                break;
            case R.id.diagnosisSpinner:
                this.selectedSpinnerIndex = 1;
                this.currentSelection = diagnosisAdapter.getItem( position );
                break;
            case R.id.auricularSpinner:
                this.selectedSpinnerIndex = 0;
                this.currentSelection = auricularAdapter.getItem( position );
                break;
            case R.id.tungSpinner:
                this.selectedSpinnerIndex = 5;
                this.currentSelection = tungAdapter.getItem( position );
                break;
        }
        if ( currentSelection.indexOf( AppUtils.NOT_USED ) == 0 ) {
            clearSelection( selectedSpinnerIndex, this.database );
            return;
        }
        if ( currentSelection.indexOf( AppUtils.SPINNER_PROMPT ) != -1 ) {
            return; // do nothing for this option
        }
        if ( currentSelection.indexOf( AppUtils.IGNORED_ENTRY ) != -1 ) {
            return; // do nothing for this option
        }
        if ( currentSelection != null && currentSelection.trim().length() > 0 ) {
            saveSelection( selectedSpinnerIndex, currentSelection, this.database );
        }
    }
    
    /**
     * Clears the slot's in-use mark before marking the chosen name, then reads that list's item
     * ids. If the list has no items, the method returns right after marking, leaving the flags,
     * AppSettings and MainFragment2 unchanged. Otherwise it sets the slot's flag and value, stores
     * the items and in-use state in AppSettings, and marks favorites as shown.
     */
    private void saveSelection(int position, String theSelection, SQLiteDatabase database) {
        
        FavoritesDb.clearInUse( database, position );
        FavoritesDb.markInUse( database, position, theSelection );
        String itemsInUse = FavoritesDb.getItemsByName( database, theSelection, position );
        if ( itemsInUse == null || itemsInUse.length() <= 0 ) {
            return;
        }
        switch ( position ) {
        case 3:
            this.herbsSet = this.trueValue;
            // Only the herb slot also records its name in the static herbKeyValue.
            herbKeyValue = theSelection;
            this.herbsValue = theSelection;
            this.favoritesStore.setHerbFavorites( itemsInUse, database );
            this.favoritesStore.setHerbFavoritesInUse( this.trueValue, database );
            break;
        case 2:
            this.formulasSet = this.trueValue;
            this.formulasValue = theSelection;
            this.favoritesStore.setFormulaFavorites( itemsInUse, database );
            this.favoritesStore.setFormulaFavoritesInUse( this.trueValue, database );
            break;
        case 5:
            this.tungSet = this.trueValue;
            this.tungValue = theSelection;
            this.favoritesStore.setTungFavorites( itemsInUse, database );
            this.favoritesStore.setTungFavoritesInUse( this.trueValue, database );
            break;
        case 4:
            this.pointsSet = this.trueValue;
            this.pointsValue = theSelection;
            this.favoritesStore.setPointFavorites( itemsInUse, database );
            this.favoritesStore.setPointFavoritesInUse( this.trueValue, database );
            // Choosing a points list resets MainFragment2's cached points query; clearSelection
            // does the same.
            MainFragment2.pointsQuery = null;
            break;
        case 1:
            this.diagnosisSet = this.trueValue;
            this.diagnosisValue = theSelection;
            this.favoritesStore.setDiagnosisFavorites( itemsInUse, database );
            this.favoritesStore.setDiagnosisFavoritesInUse( this.trueValue, database );
            break;
        case 0:
            this.auricularSet = this.trueValue;
            this.auricularValue = theSelection;
            this.favoritesStore.setAuricularFavorites( itemsInUse, database );
            this.favoritesStore.setAuricularFavoritesInUse( this.trueValue, database );
            break;
        }
        // favoritesShown is set in MainFragment2 and persisted, then MainFragment2 is given the
        // updated store.
        MainFragment2.favoritesShown = this.trueValue;
        this.favoritesStore.setFavoritesShown( this.trueValue, database );
        MainFragment2.updateActiveFavorites( this.favoritesStore );
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Mirrors saveSelection for one slot: clears the in-use mark, sets the flag false and the
     * value to NOT_USED, and stores an empty item list with in-use false. Unlike saveSelection it
     * leaves favoritesShown as it is. MainFragment2 is told about the store in every case.
     */
    private void clearSelection(int position, SQLiteDatabase database) {

        FavoritesDb.clearInUse( database, position );

        switch (position) {
            case 3:
                this.herbsSet = falseValue;
                this.herbsValue = AppUtils.NOT_USED;
                this.favoritesStore.setHerbFavorites("", database);
                this.favoritesStore.setHerbFavoritesInUse( falseValue, database );
                break;
            case 2:
                this.formulasSet = falseValue;
                this.formulasValue = AppUtils.NOT_USED;
                this.favoritesStore.setFormulaFavorites("", database);
                this.favoritesStore.setFormulaFavoritesInUse( falseValue, database );
                break;
            case 5:
                this.tungSet = falseValue;
                this.tungValue = AppUtils.NOT_USED;
                this.favoritesStore.setTungFavorites("", database);
                this.favoritesStore.setTungFavoritesInUse( falseValue, database );
                break;
            case 4:
                this.pointsSet = falseValue;
                this.pointsValue = AppUtils.NOT_USED;
                this.favoritesStore.setPointFavorites("", database);
                this.favoritesStore.setPointFavoritesInUse( falseValue, database );
                MainFragment2.pointsQuery = null;
                break;
            case 1:
                this.diagnosisSet = falseValue;
                this.diagnosisValue = AppUtils.NOT_USED;
                this.favoritesStore.setDiagnosisFavorites("", database);
                this.favoritesStore.setDiagnosisFavoritesInUse( falseValue, database );
                break;
            case 0:
                this.auricularSet = falseValue;
                this.auricularValue = AppUtils.NOT_USED;
                this.favoritesStore.setAuricularFavorites("", database);
                this.favoritesStore.setAuricularFavoritesInUse( falseValue, database );
                break;
        }
        MainFragment2.updateActiveFavorites( this.favoritesStore );
    }

    /**
     * Builds a spinner list whose first entry is SPINNER_PROMPT and second is SPECIAL_RECORD,
     * followed by the name (column 1) of each row of this slot type whose column 3 is non-empty. A
     * failed query still yields the two leading entries. The adapter is returned at once, while
     * the spinner's adapter and its selection of activeValue are applied later on the UI thread by
     * SpinnerSelectRunnable.
     */
    final SimpleTextAdapter<String> buildSpinnerAdapter(
            final Spinner spinner, 
            int whichbranch, 
            String SPECIAL_RECORD, 
            final String activeValue) {
        String qry = "";
        ArrayList<String> tmpSpinnerList;
        tmpSpinnerList = new ArrayList<String>();
        SQLiteCursor recordCursor;

        recordCursor = null;
        try {
            // The query text is passed to String.format as the format itself with no arguments, so
            // any percent sign in it is read as a format directive.
            qry = String.format(Locale.getDefault(), FavoritesDb
                    .selectByTypeQuery( whichbranch ));
            recordCursor = (SQLiteCursor) database.rawQuery(qry, null);
            tmpSpinnerList.add( AppUtils.SPINNER_PROMPT );
            tmpSpinnerList.add( SPECIAL_RECORD );
            if ( recordCursor.moveToFirst() ) {
                do {
                    String record_id = recordCursor.getString(3);
                    if ( record_id != null && record_id.length() > 0 ) {
                        String name = recordCursor.getString(1);
                        // Doubled quotes are collapsed only when the first pair occurs after
                        // position 0, so "Cold''s herbs" becomes "Cold's herbs" while a name that
                        // begins with '' keeps all its pairs.
                        if ( name.indexOf( "''" ) > 0 ) {
                            name = name.replaceAll( "''", "'" );
                        }
                        tmpSpinnerList.add( name );
                    }
                } while ( recordCursor.moveToNext() );

            }
            recordCursor.close();
        } catch ( SQLException s ) {
            // SQL errors go to the helper's logger, and a null pointer goes to Crashlytics along
            // with the query text; neither stops the adapter from being built.
            DatabaseHelper.logSqlException( s );
        } catch ( NullPointerException s ) {
            Crashlytics.getInstance().core.setString("myVariable",
                    qry );
            Crashlytics.getInstance().core.logException(s);
        } finally {
            // The finally block closes the cursor only when an exception skipped the normal close
            // above.
            if ( recordCursor != null && !(recordCursor).isClosed() ) {
                recordCursor.close();
            }
        }

        SimpleTextAdapter<String> favoritesAdapter = new SimpleTextAdapter<>(
                getActivity(), R.layout.spinner_item,
                spinnerHelper, tmpSpinnerList);
        getActivity().runOnUiThread(new SpinnerSelectRunnable(this,
                favoritesAdapter, spinner, activeValue));
        return favoritesAdapter;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Items are added only while the menu is empty, so later calls only update their enabled
        // state. Ids 2 and 3 always exist, ids 4 and 5 only when MainFragment2.favoriteDataShared
        // is true, and id 7 is the help item.
        if (menu.size() == 0) {
            menu.add(0, 2, 0, "Post Favorites");
            menu.add(0, 3, 0, "Grab Favorites");
            if ( MainFragment2.favoriteDataShared ) {
                menu.add( 0, 4, 0, "Post With Data" );
                menu.add( 0, 5, 0, "Grab With Data" );
            }
            MenuItem introItem = menu.add(0, 7, 0, "Intro");
            introItem.setIcon( android.R.drawable.ic_menu_help );
        }
        // Index 0 is "Post Favorites" because it is added first. It is enabled only when at least
        // one slot is set, so an empty selection cannot be posted.
        MenuItem item = menu.getItem( 0 );
        this.menuEnabled = ((this.auricularSet || this.diagnosisSet || this.formulasSet
                || this.herbsSet || this.pointsSet || this.tungSet)) ? true
                : false;
        item.setEnabled( this.menuEnabled );
        if ( MainFragment2.favoriteDataShared ) {
            // With shared data enabled, index 2 is "Post With Data", which follows the same rule.
            item = menu.getItem(2);
            item.setEnabled( this.menuEnabled );
        }
    }

    /**
     * Set on the first Home press so that later presses do not finish the activity again.
     */
    private boolean exiting = false;

    /**
     * Home flags MainFragment2 for a refresh and finishes the activity. Ids 2 and 3 open the post
     * and grab key dialogs, and ids 4 and 5 open the share dialog with false and true as its third
     * argument. Every path returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if ( !this.exiting ) {
                    this.exiting = true;
                    MainFragment2.pendingRefresh = this.trueValue;
                    getActivity().finish();
                }
                break;
            case 2:
                showPostDialog();
                break;
            case 3:
                showGrabDialog();
                break;
            case 4:
                showKeyDialog( this.falseValue );
                break;
            case 5:
                showKeyDialog( this.trueValue );
                break;
            case 7:
                this.showIntroduction();
                break;
            default:
                return true;
        }
        return true;
    }


    /**
     * When notify is 0, pushes a selection argument onto SelectionStackHelper first. Then replaces
     * the content of base_layout with a FavoriteIntroFragment and adds the change to the back
     * stack, so Back returns to this screen.
     */
    void showFavoriteIntroduction(int notify) {
        if ( notify == 0 ) {
            SelectionStackHelper.pushSelectionArguments( 8388608 );
        }
        FragmentManager fragmentManager = getFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        /*
         * Create an instance of the Fragment.
         */

        currentFragment = new FavoriteIntroFragment();

        ft.replace(R.id.base_layout, currentFragment, "FavoriteIntroduction");

        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * Name of the herb list last chosen in saveSelection.
     */
    static String herbKeyValue;

    /**
     * Set to this fragment before any key dialog is shown; showKeyDialog also passes it into the
     * dialog.
     */
    static FavoritesFragment dialogTarget;

    /**
     * Shows the share dialog only when a connection is available, passing empty initial values and
     * the withData flag. Otherwise it shows a centered toast whose offsets are half the toast's
     * default offsets.
     */
    private void showKeyDialog(boolean withData) {
        if (ConnectivityChecker.getInstance(getActivity()).isConnected(getActivity())) {
            dialogTarget = this;
            ShareFavoriteDialog uiDialog = ShareFavoriteDialog.newInstance("","", withData, dialogTarget);
            uiDialog.show(getFragmentManager(), "dialog");
        } else {
            Toast toast = Toast.makeText(getActivity(),
                    "There is no internet connection!!!!",
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER,
                    (toast.getXOffset() / 2), (toast.getYOffset() / 2));
            toast.show();
        }
    }

    /**
     * Key and password are trimmed, and both must then be at least 8 characters long; for example,
     * " abcdefg " trims to 7 and gets the Key Error dialog. Connectivity is checked again here.
     * When online, a toast and a loading overlay are shown and networkBusy is set before a grab
     * goes to grabSegmentedRecords or a post goes to uploadFavorites.
     */
    @Override
    public void onShare(String key, String password, boolean isGrab) {
        key = key.trim();
        password = password.trim();
        if (key.length() >= 8 && password.length() >= 8) {
            if (!ConnectivityChecker.getInstance(getActivity()).isConnected(getActivity())) {
                AlertDialog alertDialog = new AlertDialog.Builder(
                        getActivity()).create();
                alertDialog.setTitle("Favorites " + (isGrab == true ? "Grab" : "Post"));
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog
                        .setMessage("There is no internet connection!!!!");
                alertDialog.setButton(
                        AlertDialog.BUTTON_POSITIVE,
                        "OK",
                        new CancelDialogListenerB( this ));
                alertDialog.show();
            } else {
                Toast toast = Toast
                        .makeText(
                                getContext(), (isGrab == true ? "Grabbing ..."
                                : "Posting ..."), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER, (toast.getXOffset() / 2),
                        (toast.getYOffset() / 2));
                toast.show();

                // Stored in the static progress field, so onSegmentsReceived can hide it later.
                progress = new LoadingOverlay(
                        getContext());
                progress.show();

                MainFragment2.networkBusy = true;
                if (isGrab) {
                    grabSegmentedRecords( key, password );
                } else {
                    uploadFavorites( key, password );
                }
            }
        } else {
            String message = "";
            message = "The key and/or password lengths must be a minimum of %d characters";
            message = String.format(Locale.getDefault(), message, 8);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Key Error!");
            alertDialog.setCancelable(false);
            alertDialog.setMessage(message);
            alertDialog.setNegativeButton("OK", new CancelDialogListenerA(this));
            alertDialog.show();
        }
    }


    /**
     * Checks connectivity and, when online, opens a KeyEntryDialogFragment on a new transaction
     * from the activity's support fragment manager. Action code 13 makes handleKeyEntry treat the
     * entered key as a post.
     */
    private void showPostDialog() {
        if (ConnectivityChecker.getInstance(getActivity()).isConnected(getActivity())) {
            FragmentTransaction ft = getFragmentManager()
                    .beginTransaction();
            Fragment prev = getFragmentManager()
                    .findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            dialogTarget = this;
            KeyEntryDialogFragment messageDialog = KeyEntryDialogFragment
                    .newInstance("Post Favorites",
                            "Enter Favorite Key then select Post to share favorites.",
                            13); // <- 13 = post, 12 = grab
            messageDialog.show(getActivity().getSupportFragmentManager().beginTransaction(),
                    "dialog");
        } else {
            Toast toast = Toast
                    .makeText(
                            getActivity(),
                            "There is no internet connection!!!!",
                            Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,
                    (toast.getXOffset() / 2), (toast.getYOffset() / 2));
            toast.show();
        }

    }

    /**
     * Same flow as showPostDialog, but with action code 12, which handleKeyEntry treats as a grab.
     */
    private void showGrabDialog() {
        if (ConnectivityChecker.getInstance(getActivity()).isConnected(getActivity())) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            dialogTarget = this;
            KeyEntryDialogFragment messageDialog = KeyEntryDialogFragment
                    .newInstance("Grab Favorites",
                            "Enter Favorite Key then select Grab to retrieve favorites.",
                            12);
            messageDialog.show(getActivity().getSupportFragmentManager().beginTransaction(),
                    "dialog");
        } else {
            Toast toast = Toast
                    .makeText(
                            getActivity(),
                            "There is no internet connection!!!!",
                            Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER,
                    (toast.getXOffset() / 2), (toast.getYOffset() / 2));
            toast.show();
        }

    }

    /**
     * Static loading overlay, replaced each time a network operation starts.
     */
    static LoadingOverlay progress;

    /**
     * Handles a key returned by the key-entry dialog: 12 grabs using the key alone, 13 posts it,
     * and any other code is ignored. In both handled cases the key is trimmed and must be at least
     * 8 characters, connectivity is rechecked, and networkBusy is set before the request starts.
     */
    public void handleKeyEntry(int action, String key) {
        switch (action) {
            case 12:
                /*
                 * Grab
                 */
                key = key.trim();
                if (key.length() < 8) {
                    String message = "The key length must be a minimum of %d characters";
                    message = String.format(
                            Locale.getDefault(),
                            message,
                            8);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            getActivity());
                    alertDialog.setTitle("Key Error!");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(message);
                    alertDialog.setNegativeButton("OK",
                            new CancelDialogListenerC( this ));
                    alertDialog.show();
                    return;
                }
                if (!ConnectivityChecker.getInstance(getActivity()).isConnected(getActivity())) {
                    android.app.AlertDialog alertDialog = new AlertDialog.Builder(
                            getActivity()).create();
                    alertDialog.setTitle("Favorites Grab");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog
                            .setMessage("There is no internet connection!!!!");
                    alertDialog.setButton(
                            android.app.AlertDialog.BUTTON_POSITIVE,
                            "OK",
                            new CancelDialogListenerD(this));
                    alertDialog.show();
                } else {
                    Toast toast = Toast
                            .makeText(
                                    getContext(),
                                    "Grabbing ...",
                                    Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL
                                    | Gravity.CENTER,
                            (toast.getXOffset() / 2),
                            (toast.getYOffset() / 2));
                    toast.show();


                    progress = new LoadingOverlay(
                            getContext());
                    progress.show();


                    MainFragment2.networkBusy = true;
                    grabFavorites( key );
                }
                break;
            case 13:
                // 13 = post
                // 12 = grab
                /*
                 * Post
                 */
                key = key.trim();
                if (key.length() < 8) {
                    String message = "The key length must be a minimum of %d characters";
                    message = String.format(
                            Locale.getDefault(),
                            message,
                            8);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            getActivity());
                    alertDialog.setTitle("Key Error!");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(message);
                    alertDialog.setNegativeButton("OK",
                            new CancelDialogListenerE( this ));
                    alertDialog.show();
                    return;
                }
                if (!ConnectivityChecker.getInstance(getActivity()).isConnected(getActivity())) {
                    android.app.AlertDialog alertDialog = new AlertDialog.Builder(
                            getActivity()).create();
                    alertDialog.setTitle("Favorites Post");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog
                            .setMessage("There is no internet connection!!!!");
                    alertDialog.setButton(
                            android.app.AlertDialog.BUTTON_POSITIVE,
                            "OK",
                            new CancelDialogListenerF(this));
                    alertDialog.show();
                } else {
                    Toast toast = Toast
                            .makeText(
                                    getContext(),
                                    "Posting ...",
                                    Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL
                                    | Gravity.CENTER,
                            (toast.getXOffset() / 2),
                            (toast.getYOffset() / 2));
                    toast.show();


                    progress = new LoadingOverlay(
                            getContext());
                    progress.show();


                    MainFragment2.networkBusy = true;
                    postFavorites( key );
                }
                break;
            default:
                break;
        }
    }



    /**
     * Replaces the content of base_layout with a FavoritesIntroFragment, tagged so it can be found
     * later, and adds the change to the back stack.
     */
    private void showIntroduction() {
        FragmentManager fragmentManager = getFragmentManager();


        /*
         * Create an instance of the Fragment.
         */
        FragmentTransaction ft = fragmentManager.beginTransaction();
        currentFragment = new FavoritesIntroFragment();

        ft.replace(R.id.base_layout, currentFragment, "FavoritesToUseIntroduction");

        ft.addToBackStack(null);
        ft.commit();
    }

    public void onIntroClosed(int notify) {
    }

     /**
      * Intro fragment most recently shown by either intro method.
      */
     private Fragment currentFragment;

    /**
     * Posts only names and item ids, no SQL. Each slot becomes "type:name:ids", and the six are
     * joined by ';', with null parts written as empty strings; for example, formulas named Cold
     * with ids 3,7 give "2:Cold:3,7". The payload and key are kept in static fields, and
     * ParseFavoritesCallback receives the first "Favorites" row whose userkey equals the key.
     */
    private void postFavorites(String key) {
        String herbs = "", formulas = "", acupressure = "", tung = "";
        String auriculars = FavoritesDb.getInUseName(this.database, 0);
        String auricularsItems = FavoritesDb.getInUseItems(this.database, 0);
        String diagnosises = FavoritesDb.getInUseName(this.database, 1);
        String diagnosisItems = FavoritesDb.getInUseItems(this.database, 1);
        formulas = FavoritesDb.getInUseName(this.database, 2);
        String formulaItems = FavoritesDb.getInUseItems(this.database, 2);
        herbs = FavoritesDb.getInUseName(this.database, 3);
        String herbItems = FavoritesDb.getInUseItems(this.database, 3);
        acupressure = FavoritesDb.getInUseName(this.database, 4);
        String acupressureItems = FavoritesDb.getInUseItems(this.database, 4);
        tung = FavoritesDb.getInUseName(this.database, 5);
        String tungItems = FavoritesDb.getInUseItems(this.database, 5);

        Locale locale = Locale.getDefault();
        // 18 slots in total: three values (type, name, ids) for each of the six list types, in the
        // same order as the format string's specifiers.
        Object[] argsFav = new Object[18];
        int argNo = 0;
        argsFav[argNo++] = 0;
        argsFav[argNo++] = (auriculars != null ? auriculars : "");
        argsFav[argNo++] = (auricularsItems != null ? auricularsItems : "");
        argsFav[argNo++] = 1;
        argsFav[argNo++] = (diagnosises != null ? diagnosises : "");
        argsFav[argNo++] = (diagnosisItems != null ? diagnosisItems : "");
        argsFav[argNo++] = 2;
        argsFav[argNo++] = (formulas != null ? formulas : "");
        argsFav[argNo++] = (formulaItems != null ? formulaItems : "");
        argsFav[argNo++] = 3;
        argsFav[argNo++] = (herbs != null ? herbs : "");
        argsFav[argNo++] = (herbItems != null ? herbItems : "");
        argsFav[argNo++] = 4;
        argsFav[argNo++] = (acupressure != null ? acupressure : "");
        argsFav[argNo++] = (acupressureItems != null ? acupressureItems : "");
        argsFav[argNo++] = 5;
        argsFav[argNo++] = (tung != null ? tung : "");
        argsFav[argNo++] = (tungItems != null ? tungItems : "");
        favoritesPayload = String.format(
                locale,
                "%d:%s:%s;%d:%s:%s;%d:%s:%s;%d:%s:%s;%d:%s:%s;%d:%s:%s",
                argsFav);
        sharedKey = key;
        ParseQuery<ParseObject> favorite_entry = ParseQuery
                .getQuery( "Favorites" );
        favorite_entry.whereEqualTo( "userkey", key );
        favorite_entry.getFirstInBackground(new ParseFavoritesCallback(this));
    }

    /**
     * Looks up the first "Favorites" row whose userkey equals the key; FavoritesGrabCallback
     * handles the result.
     */
    void grabFavorites(String key) {
        // Build Parse queries
        ParseQuery<ParseObject> favorites_data = ParseQuery
                .getQuery("Favorites");
        favorites_data.whereEqualTo("userkey", key);
        favorites_data.getFirstInBackground(new FavoritesGrabCallback(this));

    }

    /**
     * Last payload built by postFavorites or uploadFavorites. Because it is static, it outlives
     * the fragment instance that built it.
     */
    static String favoritesPayload;

    static String sharedKey;
    static String sharedPassword;

    /**
     * Builds the full payload, in which each slot carries its name, its item ids and SQL for those
     * items produced by that type's query helper. Fields are separated by "!*!" and slots by
     * "{<<>>}". For example, herbs named Warm with ids 12,1005 and SQL S give
     * "3!*!Warm!*!12,1005!*!S{<<>>}".
     */
    private void uploadFavorites(String key, String password) {
        Toast toast = Toast
                .makeText(
                        getActivity(),
                        "Gathering information to upload!",
                        Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER, (toast.getXOffset() / 2),
                (toast.getYOffset() / 2));
        toast.show();

        String auricularName = FavoritesDb.getInUseName(this.database, 0);
        String auricularItems = FavoritesDb.getInUseItems(this.database, 0);
        String auricularSql = AuricularQueries.buildRecordsSql(auricularItems,
                this.database);
        String diagnosesName = FavoritesDb.getInUseName(this.database, 1);
        String diagnosisItems = FavoritesDb.getInUseItems(this.database, 1);
        String diagnosisSql = ZangfuPathologyQueries.buildInsertStatements(
                diagnosisItems, this.database);
        String formulaName = FavoritesDb.getInUseName(this.database, 2);
        String formulaItems = FavoritesDb.getInUseItems(this.database, 2);
        String formulasSql = FormulaQueries.buildExportSqlForIds(formulaItems,
                this.database);
        String herbName = FavoritesDb.getInUseName(this.database, 3);
        String herbItems = FavoritesDb.getInUseItems(this.database, 3);
        String herbsSql = MateriaMedicaQueries.buildSaveSqlList(
                herbItems, this.database);
        String acupressureName = FavoritesDb.getInUseName(this.database, 4);
        String acupressureItems = FavoritesDb.getInUseItems(this.database, 4);
        String acupressureSql = PointQueries.buildExportSql(acupressureItems,
                this.database);
        String tungName = FavoritesDb.getInUseName(this.database, 5);
        String tungItems = FavoritesDb.getInUseItems(this.database, 5);
        String tungSql = TungData.buildExportSql(tungItems, this.database);

        // type!*!name!*!ids!*!sql, lists separated by {<<>>}
        favoritesPayload = String
                .format(Locale.getDefault(),
                        "%d%s%s%s%s%s%s%s%d%s%s%s%s%s%s%s%d%s%s%s%s%s%s%s%d%s%s%s%s%s%s%s%d%s%s%s%s%s%s%s%d%s%s%s%s%s%s",
                        0, "!*!",
                        (auricularName != null ? auricularName : ""),
                        "!*!",
                        (auricularItems != null ? auricularItems : ""),
                        "!*!", (auricularSql != null ? auricularSql : ""),
                        "{<<>>}", 1, "!*!",
                        (diagnosesName != null ? diagnosesName : ""), "!*!",
                        (diagnosisItems != null ? diagnosisItems : ""),
                        "!*!", (diagnosisSql != null ? diagnosisSql : ""),
                        "{<<>>}", 2, "!*!",
                        (formulaName != null ? formulaName : ""), "!*!",
                        (formulaItems != null ? formulaItems : ""), "!*!",
                        (formulasSql != null ? formulasSql : ""), "{<<>>}",
                        3, "!*!", (herbName != null ? herbName : ""),
                        "!*!", (herbItems != null ? herbItems : ""),
                        "!*!", (herbsSql != null ? herbsSql : ""),
                        "{<<>>}", 4, "!*!",
                        (acupressureName != null ? acupressureName : ""),
                        "!*!",
                        (acupressureItems != null ? acupressureItems : ""),
                        "!*!",
                        (acupressureSql != null ? acupressureSql : ""),
                        "{<<>>}", 5, "!*!",
                        (tungName != null ? tungName : ""), "!*!",
                        (tungItems != null ? tungItems : ""), "!*!",
                        (tungSql != null ? tungSql : "")

                );

        sharedKey = key;
        sharedPassword = password;
        // A payload longer than 125000 characters goes to the segmented table; shorter ones are
        // stored as a single record.
        if ( favoritesPayload.length() > 125000 ) {
            postSegmentedRecords( key, password );
        } else {
            postSingleRecord( key, password );
        }
    }

    /**
     * Finds the first "FavoriteData" row matching both key and password; SaveFavoritesCallback
     * continues the save.
     */
    private void postSingleRecord(String key, String password) {
        MainFragment2.networkBusy = true;
        ParseQuery<ParseObject> favorites_data = ParseQuery
                .getQuery( "FavoriteData" );
        favorites_data.whereEqualTo( "userkey", key );
        favorites_data.whereEqualTo( "password", password );
        favorites_data.getFirstInBackground( new SaveFavoritesCallback( this ) );

    }

    /**
     * Fetches every "FavoriteSegmentedData" row matching key and password; SegmentedSaveCallback
     * continues the save.
     */
    private void postSegmentedRecords(String key, String password) {
        MainFragment2.networkBusy = true;
        sharedKey = key;
        sharedPassword = password;
        ParseQuery<ParseObject> favorites_data = ParseQuery
                .getQuery( "FavoriteSegmentedData" );
        favorites_data.whereEqualTo( "userkey", key );
        favorites_data.whereEqualTo( "password", password );
        favorites_data.findInBackground( new SegmentedSaveCallback( this ) );
    }

    /**
     * Fetches all segment rows for the key and password, which FavoritesQueryCallback receives.
     */
    void grabSegmentedRecords(String key, String password) {
        sharedKey = key;
        sharedPassword = password;
        ParseQuery<ParseObject> favorites_segmented_data = ParseQuery
                .getQuery( "FavoriteSegmentedData" );
        favorites_segmented_data.whereEqualTo( "userkey", key );
        favorites_segmented_data.whereEqualTo( "password", password );
        favorites_segmented_data.findInBackground( new FavoritesQueryCallback( this ) );
    }

    /** The user table of each list type (0 auricular .. 5 Master Tung) and the column its own rows are matched by. */
    private static final String[][] ITEM_TABLES = { { "userDB.auricular", "point" },
            { "userDB.zangfupathology", "pathology" }, { "userDB.formulas", "pinyin" },
            { "userDB.materiamedica", "pinyin" }, { "userDB.pointslocation", "common_name" },
            { "userDB.mastertung", "number" } };
    /**
     * Matches "DELETE FROM table WHERE column = value", ignoring case and with an optional
     * trailing semicolon; one or more '=' signs are accepted. For example, "DELETE FROM
     * userDB.formulas WHERE _id=1005;" gives group 1 "userDB.formulas", group 2 "_id" and group 3
     * "1005".
     */
    private static final Pattern DELETE_SQL = Pattern.compile("(?is)\\s*DELETE\\s+FROM\\s+([\\w.]+)\\s+WHERE\\s+(\\w+)\\s*=+(.*?);?\\s*");
    /**
     * Group 1 is the table, group 2 the column list (word characters, spaces and commas only), and
     * group 3 the text between the first "(" after VALUES and the last ")".
     */
    private static final Pattern INSERT_SQL = Pattern.compile("(?is)\\s*INSERT\\s+INTO\\s+([\\w.]+)\\s*\\(([\\w\\s,]+)\\)\\s*VALUES\\s*\\((.*)\\)\\s*;?\\s*");
    /**
     * The \G anchor makes each find continue exactly where the last match ended. A value is a
     * quoted string with '' escapes, NULL, an integer of up to 18 digits (so it fits a long), or a
     * decimal with an optional exponent, followed by a comma or the end of the text. "12.5" fails
     * the integer branch at the dot and falls back to the decimal branch, and a 19-digit integer
     * also becomes a Double.
     */
    private static final Pattern SQL_VALUE = Pattern.compile("(?is)\\G\\s*(?:'((?:[^']++|'')*+)'|(NULL)|([-+]?\\d{1,18})|([-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:E[-+]?\\d+)?))\\s*(?:,|\\z)");

    /**
     * Runs a shared row's DELETE and INSERT, as the poster wrote them, as fixed statements on the list type's
     * own table with the received values bound as parameters. Text of another form throws SQLException.
     */
    void execItemSql(int whatType, String deleteSql, String insertSql) {
        Matcher delete = DELETE_SQL.matcher(deleteSql);
        Matcher insert = INSERT_SQL.matcher(insertSql);
        // A type outside 0 to 5 has no table and is rejected.
        String[] table = whatType >= 0 && whatType < ITEM_TABLES.length ? ITEM_TABLES[whatType] : null;
        // Both statements must name the type's own table, ignoring case, and the DELETE must key
        // on _id or on that table's match column. For example, type 2 accepts a DELETE on
        // userDB.formulas WHERE pinyin but rejects one on userDB.materiamedica.
        if (table == null || !delete.matches() || !insert.matches() || !table[0].equalsIgnoreCase(delete.group(1))
                || !table[0].equalsIgnoreCase(insert.group(1))
                || !(delete.group(2).equals("_id") || delete.group(2).equals(table[1])))
            throw new SQLException("Not a shared record: " + deleteSql);
        // The DELETE must carry exactly one value, and the INSERT must give one value per listed
        // column.
        List<Object> key = sqlValues(delete.group(3));
        List<Object> values = sqlValues(insert.group(3));
        // Whitespace is removed from the column list, so "_id, pinyin" becomes "_id,pinyin".
        String columns = insert.group(2).replaceAll("\\s", "");
        if (key.size() != 1 || values.size() != columns.split(",").length)
            throw new SQLException("Not a shared record: " + insertSql);
        // The table name comes from ITEM_TABLES and the column names are limited to word
        // characters by the patterns; every received value is bound as a parameter.
        database.execSQL("DELETE FROM " + table[0] + " WHERE " + delete.group(2) + "=?", key.toArray());
        // Each column name is replaced by a placeholder, so "_id,pinyin" becomes "?,?".
        database.execSQL("INSERT INTO " + table[0] + " (" + columns + ") VALUES ("
                + columns.replaceAll("\\w+", "?") + ")", values.toArray());
    }

    /** The SQL literals of a comma separated list ('text' with '' for a quote, NULL, numbers) as values. */
    private static List<Object> sqlValues(String text) {
        // An empty text skips the loop and yields an empty list. For example, "1005,'It''s',NULL"
        // yields 1005 as a Long, "It's" and null.
        List<Object> values = new ArrayList<>();
        Matcher value = SQL_VALUE.matcher(text);
        int end = 0;
        while (end < text.length() && value.find()) {
            if (value.group(1) != null) values.add(value.group(1).replace("''", "'"));
            else if (value.group(2) != null) values.add(null);
            else if (value.group(3) != null) values.add(Long.valueOf(value.group(3)));
            else values.add(Double.valueOf(value.group(4)));
            // end records how much of the text the matches have consumed; any unconsumed remainder
            // means the text was not a clean value list.
            end = value.end();
        }
        if (end < text.length())
            throw new SQLException("Not an SQL value list: " + text);
        return values;
    }

    /**
     * Reassembles segments in order, reading the segment count from the first row. The scan walks
     * the list cyclically: a row whose currentseg is the wanted number has its allfavorites text
     * appended and the wanted number advanced, and any other row just moves the index on. For
     * example, rows with currentseg 2,1,3 are appended in the order 1, 2, 3. The joined text is
     * then split into lists, each list's rows are replayed, and the list is stored under its name.
     */
    void onSegmentsReceived(String key, String password, List<ParseObject> list) {
        String[] fav_Segments;
        String[] fav_Fields;
        // Regex-escaped forms of the separators "{<<>>}", "!*!" and "{[]}", since String.split
        // takes a regular expression.
        String SepIdentifierTokens = "\\{\\<\\<\\>\\>\\}";
        String FldTokens = "\\!\\*\\!";
        String SqlTokens = "\\{\\[\\]\\}";
        MainFragment2.networkBusy = true;
        StringBuilder buSq = new StringBuilder();
        ParseObject favoritesLine = list.get( 0 );
        // A null first row hides the overlay and shows an offline message or a bad-key message,
        // depending on the current connectivity.
        if (favoritesLine == null) {
            MainFragment2.networkBusy = false;
            progress.hide();
            String alertMessage = "There is no internet connection!!!!";
            if (!ConnectivityChecker.getInstance(getActivity())
                    .isConnected(getActivity())) {
            } else {
                alertMessage = "Unable to connect with the key you entered. Please try again.";
            }
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Favorites Grab");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(alertMessage);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    "OK",
                    new CancelDialogListenerH(this));
            alertDialog.show();
            return;
        }
        int sqlUpdateTotalSegments = 0;
        int sqlUpdateCurrentSegment = 0;
        try {
            sqlUpdateTotalSegments = Integer.parseInt(favoritesLine
                    .getString("totalseg"));
            int currentIndex = 0;
            sqlUpdateCurrentSegment = 1;
            do {
                int currentSegement = Integer
                        .parseInt(favoritesLine.getString("currentseg"));
                if (currentSegement == sqlUpdateCurrentSegment) {
                    // When we get here, we're on the "segment"
                    // that needs to be translated by insert statements.
                    buSq.append(favoritesLine.getString("allfavorites"));
                    sqlUpdateCurrentSegment++;
                    currentIndex++;
                    if (currentIndex >= list.size()) {
                        currentIndex = 0;
                    }
                    if (sqlUpdateCurrentSegment <= sqlUpdateTotalSegments) {
                        favoritesLine = list.get(currentIndex);
                    }
                } else {
                    // When we get here, we're half way through
                    // and need to start at the beginning to find
                    // the next segment we need
                    currentIndex++;
                    if (currentIndex == sqlUpdateTotalSegments) {
                        currentIndex = 0;
                    }
                    favoritesLine = list.get(currentIndex);
                }
            } while (sqlUpdateCurrentSegment <= sqlUpdateTotalSegments);
        } catch (Exception e) {
            MainFragment2.networkBusy = false;
            progress.hide();
            String alertMessage = "There is no internet connection!!!!";
            if (!ConnectivityChecker.getInstance(getActivity())
                    .isConnected(getActivity())) {
            } else {
                alertMessage = "Unable to connect with the key you entered. Please try again.";
            }
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Favorites Grab");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(alertMessage);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                    "OK",
                    new CancelDialogListenerG(this));
            alertDialog.show();
            return;
        }
        // Counts the lists stored; -1 marks corrupt content and stops the processing of later
        // lists.
        int favErrors = 0;
        /*
         * Each list holds type, name, comma separated IDs and the SQL for each ID
         */
        fav_Segments = buSq.toString().split(SepIdentifierTokens);
        for (String favLine : fav_Segments) {
            String Ids = "";
            int whatType = 0;
            String Sql = "";
            String Name = "";
            int i = 0;
            // Fields are taken by position as type, name, ids and SQL; any further fields are
            // ignored. A non-numeric type sets -1, and the list is abandoned after all its fields
            // have been read.
            fav_Fields = favLine.split(FldTokens);
            for (String fld : fav_Fields) {
                switch (i) {
                    case 0: {
                        try {
                            whatType = Integer.valueOf(fld);
                        } catch (NumberFormatException s) {
                            favErrors = -1;
                        }
                    }
                    break;
                    case 1: {
                        Name = fld;
                    }
                    break;
                    case 2: {
                        Ids = fld;
                    }
                    break;
                    case 3: {
                        Sql = fld;
                    }
                    break;
                }
                i++;
            }
            if (favErrors < 0) {
                break;
            }

            // Lists with no name or no ids are skipped and not counted.
            if ( Name == null || Name.length() <= 0 ) {
                continue;
            }
            if ( Ids.length() <= 0 ) {

                continue;
            }

            StringBuffer sb_favoriteItems = new StringBuffer("");
            boolean first = this.trueValue;
            /*
             * Run insert statements needed to re-establish custom items. Build
             * ID strings separated by , for the final list.
             */
            String[] listIds = Ids.split(",");
            // SQL fragments are paired with ids by position; an id without a fragment gets an
            // empty string, so nothing is run for it.
            String[] listSql = Sql.split(SqlTokens);
            for (int currentEntry = 0; currentEntry < listIds.length; currentEntry++) {
                String entryLine = listIds[currentEntry];
                String sql = currentEntry < listSql.length ? listSql[currentEntry] : "";
                int intId;
                try {
                    intId = Integer.valueOf(entryLine)
                            .intValue();
                } catch (NumberFormatException s) {
                    favErrors = -1;
                    break;
                }
                // Ids below 1000 keep their number. "WHERE id=" and "(id," are rewritten to use
                // _id, and the fragment is split at its first ';' into the DELETE and the INSERT.
                // The pair runs in one transaction only if SqlFavoritesGrabCallback accepts it; a
                // rejected pair or an SQLException still keeps the id in the list.
                if (intId < 1000) {
                    // Preset record
                    if (sql.length() > 0) {
                        sql = sql.replaceAll("WHERE id=",
                                "WHERE _id=");
                        sql = sql.replaceAll("\\(id,",
                                "\\(_id,");
                        try {
                            int pos = sql.indexOf(";");
                            if (pos > -1 && SqlFavoritesGrabCallback.isItemSql(sql.substring(0, pos), sql.substring(pos + 1))) {
                                String updateSql = sql
                                        .substring(0,
                                                pos);
                                updateSql += ";";
                                sql = sql
                                        .substring(pos);
                                sql = sql.substring(1);
                                database.beginTransaction();
                                try {
                                execItemSql(whatType, updateSql, sql);
                                database
                                        .setTransactionSuccessful();
                                } finally {
                                database.endTransaction();
                                }
                            }
                        } catch (SQLException s) {
                            s.getMessage();
                        }
                    }
                    if (first) {
                        // Ids are formatted in the US locale so the stored list always uses ASCII
                        // digits, joined by commas.
                        sb_favoriteItems
                                .append(String
                                        .format(Locale
                                                .US,
                                                "%d",
                                                intId));
                        first = this.falseValue;
                    } else {
                        sb_favoriteItems
                                .append(String
                                        .format(Locale
                                                        .US,
                                                ",%d",
                                                intId));
                    }
                } else {
                    // Custom record: gets a new id above the presets
                    sql = sql.replaceAll("WHERE id",
                            "WHERE _id=");
                    sql = sql.replaceAll("\\(id",
                            "\\(_id");
                    // Re-queried for each custom entry, so a successful insert raises the maximum
                    // and the next entry receives a higher id.
                    int new_id = this
                            .nextFavoriteId(whatType);
                    String rep = String.format(
                            Locale.US,
                            "%d", new_id);
                    sql = sql.replaceAll(
                            "!@!",
                            rep);
                    try {
                        int pos = sql.indexOf(";");
                        if (pos > -1 && SqlFavoritesGrabCallback.isItemSql(sql.substring(0, pos), sql.substring(pos + 1))) {
                            String updateSql = sql
                                    .substring(0, pos);
                            updateSql += ";";
                            sql = sql.substring(pos);
                            sql = sql.substring(1);
                            database.beginTransaction();
                            try {
                            execItemSql(whatType, updateSql, sql);
                            database
                                    .setTransactionSuccessful();
                            } finally {
                            database.endTransaction();
                            }
                        }
                    } catch (SQLException s) {
                        s.getMessage();
                        continue;
                    }
                    if (first) {
                        sb_favoriteItems
                                .append(String
                                        .format(Locale
                                                .US,
                                                "%d",
                                                new_id));
                        first = this.falseValue;
                    } else {
                        sb_favoriteItems
                                .append(String
                                        .format(Locale
                                                        .US,
                                                ",%d",
                                                new_id));
                    }
                }
            }
            if (favErrors < 0) {
                break;
            }

            // Drop the existing list and insert this new list
            database.beginTransaction();
            FavoritesDb.deleteFavorite( Name, whatType,
                    this.database );
            FavoritesDb.insertFavorite( whatType, Name,
                    sb_favoriteItems.toString(), 0, this.database );
            database.setTransactionSuccessful();
            database.endTransaction();
            favErrors++;
        }

        MainFragment2.networkBusy = false;
        progress.hide();

        String alertMessage = "";
        // For example, three stored lists give "3 favorite lists were grabbed!"; -1 reports
        // corruption, and 0 suggests a wrong key.
        if (favErrors > 0) {
            /*
             * Success
             */
            alertMessage = "%d favorite lists were grabbed!";
            alertMessage = String.format(Locale.getDefault(), alertMessage,
                    favErrors);
        } else if (favErrors == -1) {
            /*
             * Corrupted content
             */
            alertMessage = "Content of grabbed list appears to be corrupted. The list has not been saved!";
            // The corruption message has no format specifiers, so the extra argument is ignored by
            // the formatter.
            alertMessage = String.format(
                    Locale.getDefault(),
                    alertMessage,
                    favErrors);
        } else {
            /*
             * Nothing grabbed
             */
            alertMessage = "No favorites were grabbed! Did you use the correct 'keyword'?";

        }

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Favorites Grab");
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(alertMessage);
        // The OK button goes to ReloadDialogClickListener.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ReloadDialogClickListener(this));
        alertDialog.show();
    }

    /**
     * Finds the first "FavoriteData" row matching key and password; SqlFavoritesGrabCallback
     * handles the result.
     */
    void grabSingleRecord(String key, String password) {
        MainFragment2.networkBusy = true;
        ParseQuery<ParseObject> favorites_data = ParseQuery.getQuery( "FavoriteData" );
        favorites_data.whereEqualTo( "userkey", key );
        favorites_data.whereEqualTo( "password", password );
        favorites_data.getFirstInBackground( new SqlFavoritesGrabCallback( this ) );
    }


    /**
     * Returns one more than the highest id in the type's table, but never less than 1001, so the
     * range up to 1000 stays free for preset records. For example, a maximum of 1010 gives 1011,
     * while a maximum of 250, a negative query result or an unknown type gives 1001.
     */
    final int nextFavoriteId(int type) {
        int countOf = 0;
        // Get the highest value of these ID's
        // Add 1 to that and start there.
        String qry = "";
        switch (type) {
            case 0:
                qry = AuricularQueries.maxIdQuery();
                countOf = DatabaseHelper.queryIntOrNegative( qry, this.database );
                break;
            case 1:
                qry = ZangfuPathologyQueries.maxIdQuery();
                countOf = DatabaseHelper.queryIntOrNegative( qry, this.database );
                break;
            case 2:
                qry = FormulaQueries.maxIdQuery();
                countOf = DatabaseHelper.queryIntOrNegative( qry, this.database );
                break;
            case 3:
                qry = MateriaMedicaQueries.maxIdQuery();
                countOf = DatabaseHelper.queryIntOrNegative(qry, this.database );
                break;
            case 4:
                qry = PointQueries.maxIdQuery();
                countOf = DatabaseHelper.queryIntOrNegative(qry, this.database );
                break;
            case 5:
                qry = TungData.maxIdQuery();
                countOf = DatabaseHelper.queryIntOrNegative(qry, this.database );
                break;
            default:
                break;
        }
        int retVal = countOf + 1;
        if (retVal <= 1000) {
            retVal = 1001;  // Preserve preset ids
        }
        return retVal;
    }

    /**
     * Closes the database through DatabaseManager. An SQLException is logged, and any other
     * exception clears the database field. The field keeps its value after a successful close.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException s) {
            DatabaseHelper.logSqlException( s );
        } catch (Exception e) {
            this.database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * A successful open also reloads favoritesStore from the database. On an SQLException a
     * restart message is shown, and the database and favoritesStore fields keep their previous
     * values.
     */
    private void openDatabase() {
        try {
            this.database = DatabaseManager.getInstance(
                    getActivity())
                    .openDatabase(getActivity());
            this.favoritesStore = new AppSettings();
            this.favoritesStore.loadSettings( this.database );
        } catch (SQLException s) {
            MessageDialog messageDialog = MessageDialog.newInstance(
                    "Attention",
                    "Please restart TCM Clinic Aid. The database was not able to reopen.");
            messageDialog.show(getActivity().getSupportFragmentManager(),
                    "dialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1350 reloads the favorites data.
        if ( requestCode == 1350 ) {
            this.loadData();
        }
    }

}
