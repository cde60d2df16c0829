/*
 * Shows the app's reference data in tabbed, selectable lists: auricular, diagnosis, herbs,
 * formulas, points, pulse, tongue, Tung, wrist-ankle, and food when MainFragment2.hasCompareData
 * is set. It turns the rows the user picked into one HTML file. onCreateView opens the database,
 * reads the language settings, then builds the tabs, the list views and one SelectionBitSet per
 * category. A menu action restarts a loader; onCreateLoader rebuilds that category's temporary
 * table inside a transaction and returns a CursorLoader over it. onCursorReady copies the row ids
 * into static lists on MainFragment2 and hands the cursor to the category's adapter, while
 * writeHtmlFile walks each selection in ascending id order and asks the matching query class for
 * each row's HTML. The database handle and AppSettings are closed on pause and destroy and
 * reopened on resume, and the loading flag stops loadCurrentTab from starting a second load before
 * the first one delivers or resets.
 */
package com.drasalin.tcmaid.misc;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.NutritionQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.dialogs2.MessageDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;

/**
 * The raw LoaderCallbacks type makes onLoadFinished receive an Object, which it casts to Cursor.
 * Loader ids 48 to 57 each stand for one category: 48 auricular, 49 diagnosis, 50 herbs, 51 food,
 * 52 formulas, 53 points, 54 pulse, 55 tongue, 56 Tung, 57 wrist-ankle.
 */
public class ShareByEmailFragment extends Fragment implements androidx.loader.app.LoaderManager.LoaderCallbacks {
    /**
     * Static column and category names, initialised in declaration order, so each alias takes the
     * value of the field above it when the class loads. For example, auricularIdCol, herbIdCol,
     * formulaIdCol and pointIdCol all hold "_id".
     */
    static String pointCategory = "point";
    static String pathologyCategory = "pathology";
    static String idColumn = "_id";
    static String nameColumn = "name";
    static String auricularIdCol = idColumn;
    static String auricularNameCol = nameColumn;
    static String herbIdCol = idColumn;
    static String herbNameCol = nameColumn;
    static String typeColumn = "type";
    static String sourceColumn = "source";
    static String formulaIdCol = idColumn;
    static String pointNameCol = nameColumn;
    static String pointIdCol = idColumn;
    private static String nameColumnDefault = nameColumn;
    /**
     * Static, so every instance shares it. onCreateLoader stores a sort order here just before it
     * builds the CursorLoader, and an id that matches no case reuses whatever was stored last
     * (null before any load).
     */
    private static String sortOrder;
    private static String pointCategoryName = pointCategory;
    private static String pathologyCategoryName = pathologyCategory;
    private static String idColumnRef = idColumn;
    /**
     * Holds "name", taken from auricularNameCol, and is the pulse list's sort order.
     */
    private static String nameColumnRef = auricularNameCol;
    /**
     * Evaluates to "source,type,name", an ORDER BY list that sorts the tongue rows by source, then
     * by type within a source, then by name.
     */
    private static String sourceTypeNameColumns = sourceColumn + "," + typeColumn + "," + herbNameCol;
    private static String pointNumberSortExpr = " CASE WHEN point_number GLOB '*[^0-9.]*' THEN point_number ELSE cast(point_number AS real) END";
    private static String pointIdRef = pointIdCol;
    /**
     * Set together by resetAllLists; nothing in this class reads them back.
     */
    boolean	auricularReset, diagnosisReset, herbReset, formulaReset, pointReset, pulseReset, tongueReset, tungReset, wristReset, foodReset;
    TabHost	tabHost;
    HorizontalScrollView scrollView;
    AppSettings dbHelper;
    /**
     * The handle returned by DatabaseManager, replaced on every openDatabase. The loader
     * transactions and writeHtmlFile's htmlForId calls use it.
     */
    private SQLiteDatabase database;
    /**
     * Private and never assigned in this class, so both stay null and every CursorLoader is
     * created without a WHERE clause or arguments.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * One selection per category, all built in initAdapters over the same tabCheckedFlags array.
     * onPrepareOptionsMenu reads their counts, writeHtmlFile walks their set ids, and the clear
     * actions empty them.
     */
    SelectionBitSet	auricularSelection, diagnosisSelection, herbSelection, foodSelection, formulaSelection, pointSelection, pulseSelection, tongueSelection, tungSelection, wristSelection;
    View rootView;
    /**
     * languageIndex and botanicalLanguageIndex are filled by loadPreferences and pick the formula
     * and herb name columns; emailType is set to 2 in onCreateView.
     */
    private int languageIndex, botanicalLanguageIndex, emailType;
    private final String auricularIdColumn = "_id";
    private final String diagnosisIdColumn = "_id";
    private final String herbIdColumn = "_id";
    private final String formulaIdColumn = "_id";
    private final String foodIdColumn = "_id";
    /**
     * Both start as "pinyin" and are reassigned in onCreateView from the language indexes before
     * any loader runs, so onCreateLoader builds the herb and formula tables with the chosen
     * column.
     */
    String formulaNameColumn = "pinyin";
    String herbNameColumn = "pinyin";
    String foodCategory = "food";
    private final String abbrColumn = "abbr_name";
    private final String pointNumColumn = "pointnum";
    private final String pointNumberColumn = "point_number";
    private final String zoneColumn = "zone";
    /**
     * Copied during construction, while herbNameColumn, formulaNameColumn and foodCategory still
     * hold their initial values. These therefore keep "pinyin", "pinyin" and "food" even after
     * onCreateView switches the name columns, and onCreateLoader uses them as the sort orders.
     */
    private final String herbNameDefault = herbNameColumn;
    private final String formulaNameDefault = formulaNameColumn;
    private final String foodCategoryDefault = foodCategory;
    ListView auricularList, diagnosisList, herbList, formulaList, formulaDetailList, pointList, pulseList, tongueList, tungList, wristList;
    String[] auricularColumns, diagnosisColumns, herbColumns, formulaColumns, pointColumns, pulseColumns, tongueColumns, tungColumns, wristColumns, foodColumns;
    /**
     * Every SelectionBitSet receives this one array in its constructor.
     */
    long[] tabCheckedFlags = new long[64];
    /**
     * Always set to this fragment before a loader is restarted.
     */
    androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Neither firstEntry nor notFirstEntry is reassigned in this class, so they serve as the
     * literals true and false throughout. For example, loading = firstEntry sets loading to true,
     * and written = notFirstEntry starts it as false.
     */
    boolean firstEntry = true, notFirstEntry = !firstEntry, loading;
    /**
     * onCursorReady and onLoaderReset swap cursors into these by loader id, so each adapter must
     * be set before its loader delivers or resets.
     */
    androidx.cursoradapter.widget.SimpleCursorAdapter auricularAdapter, diagnosisAdapter, herbAdapter, formulaAdapter, pointAdapter, pulseAdapter, tongueAdapter, tungAdapter, wristAdapter, foodAdapter;
    /**
     * Turned true by the first home press so a repeated press does not call finish again.
     */
    private boolean homePressed = false;

    @Override
    public void onLoadFinished(androidx.loader.content.Loader objectLoader, Object data) {
        // Forwards the loader and the cast cursor so that all delivery logic lives in
        // onCursorReady.
        onCursorReady(objectLoader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must run before loadPreferences, which reads dbHelper, and openDatabase is what creates
        // dbHelper.
        openDatabase();

        try {
            // The screen is locked to its current portrait orientation only once the data is
            // ready. The codes 1 and 9 equal the values of
            // ActivityInfo.SCREEN_ORIENTATION_PORTRAIT and SCREEN_ORIENTATION_REVERSE_PORTRAIT,
            // and any other code leaves the requested orientation as it was.
            if (MainFragment2.isDataReady) {
                int orientation = AppUtils.getScreenOrientation(getActivity(), 1);

                if (orientation == 1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == 9) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            } // End of if of Is Data Ready

            // Has to come before the column choices below, which read the indexes it loads.
            loadPreferences();
			/*
			 * Check the language column
			 */

            if (languageIndex == 0 || languageIndex == 1) {
                formulaNameColumn = "pinyin";
            } else {
                formulaNameColumn = "english";
            }

            // Maps 0 or 1 to pinyin and 2 to english; 3 or any other value falls through to
            // botanical.
            if (botanicalLanguageIndex == 0 || botanicalLanguageIndex == 1) {
                herbNameColumn = "pinyin";
            } else {
                if (botanicalLanguageIndex == 2) {
                    herbNameColumn = "english";
                } else {
                    herbNameColumn = "botanical";
                }

            }

            emailType = 2;
            getActivity().setTitle(getString(R.string.share_by_email));

            // Inflated with attachToRoot false, because the fragment manager adds the returned
            // view to the container itself.
            rootView = inflater.inflate( R.layout.sharebyemaillists, container, false);
            loaderCallbacks = this;

            // Needs rootView to exist, since it finds the TabHost inside it; after this call the
            // tabs, list views and selections are all in place.
            initViews();

            MainFragment2.lastPosition2 = 21; // Share By Email
        } catch (Exception ex) {
            // Any exception during setup ends here, including a NullPointerException when dbHelper
            // could not be created. It is recorded in Crashlytics and reported in a dialog that
            // only its OK button can close, and that button's FinishOnClickListener receives this
            // fragment.
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.logException(ex);

            final AlertDialog alertDialog = new AlertDialog.Builder(
                    getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new FinishOnClickListener(this));
            alertDialog.show();

            // End of catch block
        }
        // Null if the failure happened before the layout was inflated.
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The splash timer starts and the database closes whenever the fragment leaves the
        // foreground; onResume cancels the timer and reopens the database.
        FragmentBaseClass.startSplashTimer();
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // timerActive only affects this debug log; the timer is cancelled either way.
        if (FragmentBaseClass.timerActive) Log.d("ForeBackCheck", "Returned from background");
        FragmentBaseClass.cancelSplashTimer();
        // Reopens only when the handle is missing or was closed by onPause, which also replaces
        // dbHelper with a fresh AppSettings.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        // Declared on every resume so the activity calls onPrepareOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    } // End onResume()

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    } // End of onConfigurationChanged()

    private void loadPreferences() {
        // Rebuilds the handle and dbHelper when dbHelper is missing. If openDatabase then fails
        // with an SQLException, dbHelper stays null and the next line throws, which onCreateView's
        // catch reports.
        if (dbHelper == null) {
            closeDatabase();
            openDatabase();
        }
        // Read once per view creation; onCreateView turns these two indexes into the formula and
        // herb name columns.
        languageIndex = dbHelper.getFormulaLanguage();
        botanicalLanguageIndex = dbHelper.getHerbLanguage();

    } // End of loadPreferences()

    /**
     * The order of the addTab calls fixes the tab indexes that onPrepareOptionsMenu and
     * loadCurrentTab switch on: 0 auricular, 1 diagnosis, 2 herbs, 3 formulas, 4 points, 5 pulse,
     * 6 tongue, 7 Tung, 8 wrist-ankle, 9 food.
     */
    private void addTabs() {

        TabHost.TabSpec spec1 = tabHost.newTabSpec("auricularTab");
        spec1.setContent(new AuricularTabContentFactory(this));
        spec1.setIndicator("Auricular");
        tabHost.addTab(spec1);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("diagnosisTab");
        spec2.setContent(new FavoriteTabFactory(this));
        spec2.setIndicator("Diagnosis");
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("herbsTab");
        spec3.setContent(new SecondTabFactory(this));
        spec3.setIndicator("Herbs");
        tabHost.addTab(spec3);

        TabHost.TabSpec spec4 = tabHost.newTabSpec("formulasTab");
        spec4.setContent(new ThirdTabFactory(this));
        spec4.setIndicator("Formulas");
        tabHost.addTab(spec4);

        TabHost.TabSpec spec5 = tabHost.newTabSpec("pointsTab");
        spec5.setContent(new PointsTabFactory(this));
        spec5.setIndicator("Points");
        tabHost.addTab(spec5);

        TabHost.TabSpec spec6 = tabHost.newTabSpec("pulseTab");
        spec6.setContent(new FourthTabFactory(this));
        spec6.setIndicator("Pulse");
        tabHost.addTab(spec6);

        TabHost.TabSpec spec7 = tabHost.newTabSpec("tongueTab");
        spec7.setContent(new FifthTabFactory(this));
        spec7.setIndicator("Tongue");
        tabHost.addTab(spec7);

        TabHost.TabSpec spec8 = tabHost.newTabSpec("tungTab");
        spec8.setContent(new SixthTabFactory(this));
        spec8.setIndicator("Tung");
        tabHost.addTab(spec8);

        TabHost.TabSpec spec9 = tabHost.newTabSpec("wristTab");
        spec9.setContent(new ZoneTabContentFactory(this));
        spec9.setIndicator("Wrist-Ankle");
        tabHost.addTab(spec9);

        // Without compare data only nine tabs exist, so tab index 9 never occurs and the food
        // cases elsewhere stay idle.
        if (MainFragment2.hasCompareData) {
            TabHost.TabSpec spec10 = tabHost.newTabSpec("foodTab");
            spec10.setContent(new IdTabContentFactory(this));
            spec10.setIndicator("TCM Food");
            tabHost.addTab(spec10);
        }

        // The listener receives this fragment so it can reach the fragment's fields when the user
        // switches tabs.
        tabHost.setOnTabChangedListener(new TabChangeListener(this));

    } // End of addTabs()

    private void initAdapters() {
        // Every selection is built over the same tabCheckedFlags array. Once these are non-null,
        // onPrepareOptionsMenu starts enabling and disabling its items.
        auricularSelection = new SelectionBitSet(tabCheckedFlags);
        diagnosisSelection = new SelectionBitSet(tabCheckedFlags);
        herbSelection = new SelectionBitSet(tabCheckedFlags);
        foodSelection = new SelectionBitSet(tabCheckedFlags);
        formulaSelection = new SelectionBitSet(tabCheckedFlags);
        pointSelection = new SelectionBitSet(tabCheckedFlags);
        pulseSelection = new SelectionBitSet(tabCheckedFlags);
        tongueSelection = new SelectionBitSet(tabCheckedFlags);
        tungSelection = new SelectionBitSet(tabCheckedFlags);
        wristSelection = new SelectionBitSet(tabCheckedFlags);
    } // End of initAdapters()

    private void initListViews() {


        // Each list is built in the TabHost's context without row dividers and with its own click
        // listener.
        auricularList = new ListView(tabHost.getContext());
        auricularList.setDivider(null);
        auricularList.setOnItemClickListener(new AuricularItemClickListener(this));

        diagnosisList = new ListView(tabHost.getContext());
        diagnosisList.setDivider(null);
        diagnosisList.setOnItemClickListener(new BitsToggleClickListener(this));

        herbList = new ListView(tabHost.getContext());
        herbList.setDivider(null);
        herbList.setOnItemClickListener(new HerbsItemClickListener(this));

        // The formula tab has two lists, formulaDetailList and formulaList, each with its own
        // listener.
        formulaDetailList = new ListView(tabHost.getContext());
        formulaDetailList.setDivider(null);
        formulaDetailList.setOnItemClickListener(new FormulasItemClickListener(this));

        pointList = new ListView(tabHost.getContext());
        pointList.setDivider(null);
        pointList.setOnItemClickListener(new ToggleItemClickListenerF(this));

        pulseList = new ListView(tabHost.getContext());
        pulseList.setDivider(null);
        pulseList.setOnItemClickListener(new ToggleItemClickListenerG(this));

        tongueList = new ListView(tabHost.getContext());
        tongueList.setDivider(null);
        tongueList.setOnItemClickListener(new ToggleItemClickListenerH(this));

        tungList = new ListView(tabHost.getContext());
        tungList.setDivider(null);
        tungList.setOnItemClickListener(new ToggleItemClickListenerI(this));

        wristList = new ListView(tabHost.getContext());
        wristList.setDivider(null);
        wristList.setOnItemClickListener(new FavoriteItemClickListener(this));

        formulaList = new ListView(tabHost.getContext());
        formulaList.setDivider(null);
        formulaList.setOnItemClickListener(new DrugItemClickListener(this));

    } // End of initListViews()


    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Items are added only while the menu is empty, so repeated prepare calls do not duplicate
        // them. Ids 2, 3 and 4 are the values onOptionsItemSelected switches on.
        if (menu.size() == 0) {
            menu.add(Menu.NONE, 2, Menu.NONE, "Clear Current List").setIcon(
                    android.R.drawable.ic_menu_close_clear_cancel);
            menu.add(Menu.NONE, 3, Menu.NONE, "Clear All Lists").setIcon(
                    android.R.drawable.ic_menu_close_clear_cancel);
            // The send item's title depends on MainFragment2.trialExpired, but it always triggers
            // startGrabAndShare.
            menu.add(Menu.NONE, 4, Menu.NONE,
                    MainFragment2.trialExpired ? "Send" : "Send PDF").setIcon(android.R.drawable.ic_menu_send);
        } // End of if of is the menu clear

        // getItem(0), (1) and (2) rely on the three items above being the only ones, in their
        // order of adding.
        MenuItem item1 = menu.getItem(0);
        MenuItem item2 = menu.getItem(1);
        MenuItem item3 = menu.getItem(2);

        // Before initViews has built the selections (for example after a setup failure), the items
        // keep whatever enabled state they already have.
        if (auricularSelection != null) {
            int auricularCount = auricularSelection.count();
            int diagnosisCount = diagnosisSelection.count();
            int foodCount = foodSelection.count();
            int formulaCount = formulaSelection.count();
            int herbCount = herbSelection.count();
            int pointCount = pointSelection.count();
            int pulseCount = pulseSelection.count();
            int tongueCount = tongueSelection.count();
            int tungCount = tungSelection.count();
            int wristCount = wristSelection.count();

            // Example: two auricular rows and one herb row selected give total 3. On the herbs
            // tab, Clear Current List is enabled because herbCount is 1, and the other two items
            // are enabled because total is above 0.
            int total = auricularCount + diagnosisCount + foodCount
                    + formulaCount + herbCount + pointCount + pulseCount
                    + tongueCount + tungCount + wristCount;

            // Only the current tab's own count decides the first item, so Clear Current List is
            // disabled on a tab with nothing selected even when other tabs have selections.
            switch (tabHost.getCurrentTab()) {
                case 0:
                    item1.setEnabled(auricularCount > 0);
                    item2.setEnabled(total > 0);
                    item3.setEnabled(total > 0);

                    break;
                case 1:
                    item1.setEnabled(diagnosisCount > 0);
                    item2.setEnabled(total > 0);
                    item3.setEnabled(total > 0);

                    break;
                case 2:
                    item1.setEnabled(herbCount > 0);
                    item2.setEnabled(total > 0);
                    item3.setEnabled(total > 0);

                    break;
                case 3:
                    item1.setEnabled(formulaCount > 0);
                    item2.setEnabled(total > 0);
                    item3.setEnabled(total > 0);

                    break;
                case 4:
                    item1.setEnabled(pointCount > 0);
                    item2.setEnabled(total > 0);
                    item3.setEnabled(total > 0);

                    break;
                case 5:
                    item1.setEnabled(pulseCount > 0);
                    item2.setEnabled(total > 0);
                    item3.setEnabled(total > 0);

                    break;
                case 6:
                    item1.setEnabled(tongueCount > 0);
                    item2.setEnabled(total > 0);
                    item3.setEnabled(total > 0);

                    break;
                case 7:
                    item1.setEnabled(tungCount > 0);
                    item2.setEnabled(total > 0);
                    item3.setEnabled(total > 0);

                    break;
                case 8:
                    item1.setEnabled(wristCount > 0);
                    item2.setEnabled(total > 0);
                    item3.setEnabled(total > 0);

                    break;
                case 9:
                    // Tab 9 exists only with compare data, so this check mirrors the condition in
                    // addTabs.
                    if (MainFragment2.hasCompareData) {
                        item1.setEnabled(foodCount > 0);
                        item2.setEnabled(total > 0);
                        item3.setEnabled(total > 0);

                    }
                    break;
                default:
                    break;
            }
        } // End of selection != null
    } // End of onPrepareOptionsMenu

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 2 clears and reloads the current tab, 3 clears every selection, and 4 starts the
        // export.
        switch (item.getItemId()) {
            case 2:
                loadCurrentTab();
                return true;
            case 3:
                resetAllLists();
                return true;
            case 4:
                startGrabAndShare();
                return true;

            case android.R.id.home:

                if (!homePressed) { // Guards against handling the home button twice
                    homePressed = true;
                    // Sets pendingRefresh to true (firstEntry) before the activity finishes.
                    MainFragment2.pendingRefresh = firstEntry;
                    getActivity().finish();

                } // End of if homePressed == false
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    } // End of onOptionsItemSelected()

    private void loadCurrentTab() {
        // Tab indexes map to loader ids in the category order above, except that tab 3 (formulas)
        // uses 52 and tab 9 (food) uses 51.
        switch (tabHost.getCurrentTab()) {
            case 0:
                // The selection is cleared even while a load is still running; in that case the
                // list is not reloaded.
                auricularSelection.clear();
                if (!loading) {
                    loaderCallbacks = this;
                    // restartLoader discards any loader with this id and calls onCreateLoader
                    // again, which rebuilds the temporary table. forceLoad makes the query run at
                    // once, and the loader belongs to the activity's LoaderManager.
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader( 48, null, this).forceLoad();
                    // Stays true until onCursorReady or onLoaderReset sets it back to false, so
                    // the other branches of this switch cannot start a load meanwhile.
                    loading = firstEntry;
                }
                break;
            case 1:
                diagnosisSelection.clear();
                if (!loading) {
                    loaderCallbacks = this;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(
                            49, null, this).forceLoad();
                    loading = firstEntry;
                }
                break;
            case 2:
                herbSelection.clear();
                if (!loading) {
                    loaderCallbacks = this;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(
                            50, null, this).forceLoad();
                    loading = firstEntry;
                }
                break;
            case 3:
                formulaSelection.clear();
                if (!loading) {
                    loaderCallbacks = this;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(
                            52, null, this).forceLoad();
                    loading = firstEntry;
                }
                break;
            case 4:
                pointSelection.clear();
                if (!loading) {
                    loaderCallbacks = this;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader( 53, null, this).forceLoad();
                    loading = firstEntry;
                }
                break;
            case 5:
                pulseSelection.clear();
                if (!loading) {
                    loaderCallbacks = this;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(
                            54, null, this).forceLoad();
                    loading = firstEntry;
                }
                break;
            case 6:
                tongueSelection.clear();
                if (!loading) {
                    loaderCallbacks = this;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(
                            55, null, this).forceLoad();
                    loading = firstEntry;
                }
                break;
            case 7:
                tungSelection.clear();
                if (!loading) {
                    loaderCallbacks = this;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(
                            56, null, this).forceLoad();
                    loading = firstEntry;
                }
                break;
            case 8:
                wristSelection.clear();
                if (!loading) {
                    loaderCallbacks = this;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(
                            57, null, this).forceLoad();
                    loading = firstEntry;
                }
                break;
            case 9:
                // The food selection and loader are touched only when the food tab exists.
                if (MainFragment2.hasCompareData) {
                    foodSelection.clear();
                    if (!loading) {
                        loaderCallbacks = this;
                        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(
                                51, null, this).forceLoad();
                        loading = firstEntry;
                    }
                }
                break;
            default:
                break;
        } // End of switch on current tab
    } // End of loadCurrentTab()

    private void resetAllLists() {

        // Chained assignment: every reset flag becomes true (firstEntry).
        auricularReset = diagnosisReset = herbReset = formulaReset = pointReset = pulseReset = tongueReset = tungReset = wristReset = foodReset = firstEntry;

        auricularSelection.clear();
        diagnosisSelection.clear();
        herbSelection.clear();
        foodSelection.clear();
        formulaSelection.clear();
        pointSelection.clear();
        pulseSelection.clear();
        tongueSelection.clear();
        tungSelection.clear();
        wristSelection.clear();

        // Only the visible tab's loader is restarted; the other tabs keep their cursors, but their
        // selections are now empty.
        loadCurrentTab();
    } // End of resetAllLists()

    private void startGrabAndShare() {
        // Marks a grab as running in MainFragment2 before the export task starts.
        MainFragment2.grabInProgress = true;
        // The task receives this fragment in both constructor arguments and runs with the single
        // argument "Grabbing".
        PdfExportTask task = new PdfExportTask(this, this);
        task.execute(new String[]{"Grabbing"});

    }

    /**
     * Reads a text file and joins its lines with no separator, so "a", "b" on two lines come back
     * as "ab".
     */
    final String readFile(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream));
        StringBuilder builder = new StringBuilder();

        boolean eof = false;
        while (!eof) {
            String line = reader.readLine();
            // eof turns true on the null that readLine returns at end of file, which ends the loop
            // after the last line has been appended.
            eof = line == null;
            if (line != null) {
                builder.append(line);
            }
        }
        // The reader is closed before the stream it wraps. If readLine throws, neither close runs
        // and the IOException reaches the caller.
        reader.close();
        inputStream.close();
        return builder.toString();
    }

    /**
     * Returns true when at least one selected row from any category was written, and false when
     * every selection was empty or a failure came before the first row.
     */
    final boolean writeHtmlFile() {
        int rowId;
        String data;
        // Becomes true once any section has been written
        boolean written = notFirstEntry;
        boolean first;

        // The image_path string is appended straight after the external storage directory with no
        // separator added, so the resource must begin with its own path separator.
        String imagePath = String.format( Locale.getDefault(), "%s%s", Environment.getExternalStorageDirectory(), getString(R.string.image_path));
        // Nothing else makes the folder on a new install (as PdfDownloadListener makes its own)
        new File(imagePath).mkdirs();

        FileOutputStream outputStream = null;
        OutputStreamWriter writer = null;
        try {
            // The file named by sbe_html is created in that folder, and FileOutputStream truncates
            // any earlier copy.
            File file = new File(imagePath,
                    getString(R.string.sbe_html));
            outputStream = new FileOutputStream(file);
            // No charset is given, so the platform default is used, which on Android is UTF-8 and
            // matches the page's meta tags.
            writer = new OutputStreamWriter( outputStream);
            // The document head and CSS wait in the buffer and reach the file with the first
            // write, whether that is the first row of some section or the closing tags at the end.
            StringBuffer buffer = new StringBuffer(
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
                            + "<style type=\"text/css\"><!--"
                            + "#content{width: 75%;margin: 0 auto}"
                            + "table {border-collapse: collapse;border-spacing: 0px;*border-collapse: expression('separate', cellSpacing = '0px');width: 100%;}"
                            + "tr.titleRow {background-color: #CCC;}"
                            + "tr.dataRow {background-color: #FFF;}"
                            + "td.majorTitleCell {background-color: #CCC;text-align: center;vertical-align: middle;}"
                            + "td.titleCell {background-color: #CCC;vertical-align: top;}"
                            + "td.dataCell {background-color: #FFF;}"
                            + "--></style></head><body>");

//		    Auricular
            first = firstEntry;
            // Visits every set id in ascending order. The increment before nextSetBit moves past
            // the id just handled; without it nextSetBit(rowId) would return the same id again. An
            // empty selection gives -1 at once, so the section is skipped and no header is
            // written.
            for (rowId = auricularSelection.nextSetBit(0); rowId >= 0; rowId++, rowId = auricularSelection.nextSetBit(rowId)) {
                // Only the first id of a category writes the heading and the opening table tag;
                // later ids add only their row HTML.
                if (first) {
                    buffer.append(String.format("<div><h2>%s</h2><table>", "Auricular"));
                    data = AuricularQueries.htmlForId(rowId, database, getActivity());
                    buffer.append(data);
                    // Clears first so the heading is not repeated, and turns written true because
                    // a row now exists.
                    first = notFirstEntry;
                    written = firstEntry;
                } else {
                    data = AuricularQueries.htmlForId(rowId, database, getActivity());
                    buffer.append(data);
                }
                // Every row is written as soon as it is built and the buffer is emptied, so memory
                // stays at about one row whatever the selection size.
                writer.write(buffer.toString());
                buffer.setLength(0);
            } // End of iterating through the auricular types

            // first is false only if the loop ran at least once. Example: ids {3, 7} write the
            // heading with row 3, then row 7, and these closing tags wait in the buffer for the
            // next write; with no ids nothing is added.
            if (!first) {
                buffer.append("</table></div><hr>");
            }

//		    Diagnosis
            first = firstEntry;
            for (rowId = diagnosisSelection.nextSetBit(0); rowId >= 0; rowId++, rowId = diagnosisSelection.nextSetBit(rowId)) {

                if (first) {
                    buffer.append(String.format("<div><h2>%s</h2><table>", "Diagnosis"));
                    // The diagnosis rows need only the id and the database, unlike the auricular
                    // rows, which also pass the activity.
                    data = ZangfuPathologyQueries.htmlForId(rowId, database);
                    buffer.append(data);
                    first = notFirstEntry;
                    written = firstEntry;
                } else {
                    data = ZangfuPathologyQueries.htmlForId(rowId, database);
                    buffer.append(data);
                }
                writer.write(buffer.toString());
                buffer.setLength(0);
            }
            if (!first)
                buffer.append("</table></div><hr>");

//		    Herb Data
            first = firstEntry;
            for (rowId = herbSelection.nextSetBit(0); rowId >= 0; rowId++, rowId = herbSelection.nextSetBit(rowId)) {
                if (first) {
                    buffer.append(String.format("<div><h2>%s</h2><table>",
                            "Herbs"));
                    // Herb rows also need dbHelper, the AppSettings loaded when the database was
                    // opened.
                    data = MateriaMedicaQueries.htmlForId(rowId, database, dbHelper, getActivity());
                    buffer.append(data);
                    first = notFirstEntry;
                    written = firstEntry;
                } else {
                    data = MateriaMedicaQueries.htmlForId(rowId, database, dbHelper, getActivity());
                    buffer.append(data);
                }
                writer.write(buffer.toString());
                buffer.setLength(0);
            }

            if (!first)
                buffer.append("</table></div><hr>");

//		    Formulas
            first = firstEntry;
            for (rowId = formulaSelection.nextSetBit(0); rowId >= 0; rowId++, rowId = formulaSelection.nextSetBit(rowId)) {
                if (first) {
                    buffer.append(String.format("<div><h2>%s</h2><table>",
                            "Formulas"));
                    // Formula rows are built from the id, the database and dbHelper.
                    data = FormulaQueries.htmlForId(rowId, database, dbHelper);
                    buffer.append(data);
                    first = notFirstEntry;
                    written = firstEntry;
                } else {
                    data = FormulaQueries.htmlForId(rowId, database, dbHelper);
                    buffer.append(data);
                }
                writer.write(buffer.toString());
                buffer.setLength(0);
            }

            if (!first)
                buffer.append("</table></div><hr>");

//		    Points
            first = firstEntry;
            for (rowId = pointSelection.nextSetBit(0); rowId >= 0; rowId++, rowId = pointSelection.nextSetBit(rowId)) {
                if (first) {
                    buffer.append(String.format("<div><h2>%s</h2><table>",
                            "Points"));
                    // Point rows use the same arguments as the herb rows.
                    data = PointQueries.htmlForId(rowId, database, dbHelper, getActivity());
                    buffer.append(data);
                    first = notFirstEntry;
                    written = firstEntry;
                } else {
                    data = PointQueries.htmlForId(rowId, database, dbHelper, getActivity());
                    buffer.append(data);
                }
                writer.write(buffer.toString());
                buffer.setLength(0);
            }
            if (!first)
                buffer.append("</table></div><hr>");

//		    Pulse Diagnosis
            first = firstEntry;
            for (rowId = pulseSelection.nextSetBit(0); rowId >= 0; rowId++, rowId = pulseSelection.nextSetBit(rowId)) {
                if (first) {
                    buffer.append(String.format("<div><h2>%s</h2><table>",
                            "Pulse Diagnosis"));
                    // Pulse rows are built from the id, the database and the activity.
                    data = PulseDiagRepository.htmlForId(rowId, database, getActivity());
                    buffer.append(data);
                    first = notFirstEntry;
                    written = firstEntry;
                } else {
                    data = PulseDiagRepository.htmlForId(rowId, database, getActivity());
                    buffer.append(data);
                }
                writer.write(buffer.toString());
                buffer.setLength(0);
            }
            if (!first)
                buffer.append("</table></div><hr>");

//		    Tongue Diagnosis
            first = firstEntry;
            for (rowId = tongueSelection.nextSetBit(0); rowId >= 0; rowId++, rowId = tongueSelection.nextSetBit(rowId)) {
                if (first) {
                    buffer.append(String.format("<div><h2>%s</h2><table>",
                            "Tongue Diagnosis"));
                    data = TongueQueries.htmlForId(rowId, database, getActivity());
                    buffer.append(data);
                    first = notFirstEntry;
                    written = firstEntry;
                } else {
                    data = TongueQueries.htmlForId(rowId, database, getActivity());
                    buffer.append(data);
                }
                writer.write(buffer.toString());
                buffer.setLength(0);
            }

            if (!first)
                buffer.append("</table></div><hr>");

//		    Tung Data
            first = firstEntry;
            for (rowId = tungSelection.nextSetBit(0); rowId >= 0; rowId++, rowId = tungSelection.nextSetBit(rowId)) {
                if (first) {
                    buffer.append(String.format("<div><h2>%s</h2><table>",
                            "Tung"));
                    // Tung rows use the same arguments as the point rows.
                    data = TungData.htmlForId(rowId, database, dbHelper, getActivity());
                    buffer.append(data);
                    first = notFirstEntry;
                    written = firstEntry;
                } else {
                    data = TungData.htmlForId(rowId, database, dbHelper, getActivity());
                    buffer.append(data);
                }
                writer.write(buffer.toString());
                buffer.setLength(0);
            }

            if (!first)
                buffer.append("</table></div><hr>");

//		    Wrist-Ankle
            first = firstEntry;
            for (rowId = wristSelection.nextSetBit(0); rowId >= 0; rowId++, rowId = wristSelection.nextSetBit(rowId)) {
                if (first) {
                    buffer.append(String.format("<div><h2>%s</h2><table>", "Wrist-Ankle"));
                    data = WristAnkleQueries.htmlForId(rowId, database, getActivity());
                    buffer.append(data);
                    first = notFirstEntry;
                    written = firstEntry;
                } else {
                    data = WristAnkleQueries.htmlForId(rowId, database, getActivity());
                    buffer.append(data);
                }
                writer.write(buffer.toString());
                buffer.setLength(0);
            }

            if (!first)
                buffer.append("</table></div><hr>");

            // Food rows are written only when compare data exists; otherwise foodSelection is
            // ignored even if it holds ids.
            if (MainFragment2.hasCompareData) {
                first = firstEntry;
                for (rowId = foodSelection.nextSetBit(0); rowId >= 0; rowId++, rowId = foodSelection.nextSetBit(rowId)) {
                    if (first) {
                        buffer.append(String.format("<div><h2>%s</h2><table>",
                                "TCM Food"));
                        data = NutritionQueries.htmlForId(rowId, database, getActivity());
                        buffer.append(data);
                        first = notFirstEntry;
                        written = firstEntry;
                    } else {
                        data = NutritionQueries.htmlForId(rowId, database, getActivity());
                        buffer.append(data);
                    }
                    writer.write(buffer.toString());
                    buffer.setLength(0);
                }

                if (!first)
                    buffer.append("</table></div><hr>");

            } // End of if of has food
            // Closes the page; this final write also sends any pending closing tags from the last
            // non-empty section.
            buffer.append("</body></html>");
            writer.write(buffer.toString());
            writer.flush();
            writer.close();

        } catch(Exception ex){
            // A failure at any point is only logged. The method still returns written, which may
            // be true even though the file stops at the last row written.
            Log.e("SE:onActivityResult", "Failed to write html file: " + ex.getLocalizedMessage());
        } finally {
            // Closing the writer also closes the stream it wraps; the stream is closed directly
            // only when the writer was never created, and any error while closing is ignored.
            try {
                if (writer != null) {
                    writer.close();
                } else if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
        return written;
    } // End of writeHtmlFile()

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database through DatabaseManager before the views are cleaned up.
        closeDatabase();
        try {
            // If the view was never inflated, rootView is null and the resulting exception is only
            // printed.
            AppUtils.cleanUpView(rootView
                    .findViewById(R.id.tabhost));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only a request to the JVM; the collector may ignore it.
        System.gc();

    } // End of onDestroy()

    /**
     * Initialize the UI and field values.
     */
    private void initViews() {
        // TabHost.setup must be called before any tab is added when the TabHost is found by id
        // rather than hosted in a TabActivity.
        tabHost = (TabHost) rootView.findViewById(R.id.tabhost);
        tabHost.setup();

        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.hzscrollview);

        // Order matters: the selections and list views must exist before addTabs creates the
        // content factories and the tab-change listener.
        initAdapters();

        initListViews();

        addTabs();

    } // End of initViews()

    /**
     * Close the database
     */
    private void closeDatabase() {
        try {
            // Closing goes through the shared DatabaseManager instance rather than the local
            // database handle.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex) {
            // The handle is nulled only for failures other than SQLException, so onResume's null
            // check reopens the database after them.
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();

    } // End of closeDatabase()

    /**
     * Open the database
     */
    private void openDatabase() {
        try {
            // Each open creates a new AppSettings and loads it from the new handle, so settings
            // read here reflect the database at the time of opening.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            dbHelper = new AppSettings();
            dbHelper.loadSettings(database);
        } catch (SQLException sqlex) {
            // If opening fails, database and dbHelper keep their earlier values, and the user is
            // asked to restart the app.
            MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").show( getActivity().getSupportFragmentManager(), "dialog");
        } // End of catch
    } // End of openDatabase()

/* Loader Functions
 ******************************************************************************/

    /**
     * Create the Cursor object for each category of list based on a passed in
     * category parameter.
     *
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Saves the category's stored favorites setting so it can be put back after the temporary
        // table is built.
        boolean isAscii;

        // Stay null for an id outside 48 to 57, or for 51 without compare data; the CursorLoader
        // is then built with a null Uri.
        Uri listUri = null;
        String[] projection = null;

        switch (id) {
            case 48:

                listUri = AuricularQueries.tAuricularUri;
		        projection = auricularColumns;
                sortOrder = pointCategoryName;

                // Each case builds its temporary table inside one transaction. endTransaction in
                // the finally block commits only when setTransactionSuccessful was reached, so an
                // SQLException rolls back the whole rebuild.
                database.beginTransaction();
                try {
                    isAscii = dbHelper.isAuricularFavorites();

                    // The favorites setting is switched to MainFragment2.favoritesShown only while
                    // the query is built and inserted. If an SQLException interrupts the inserts,
                    // the restoring call below is skipped.
                    dbHelper.setAuricularFavorites(MainFragment2.favoritesShown, database);

                    if (AppUtils.debugLogging)
                        Log.d("createCursor()", "Inserting into t_auricular");

                    // Creates the table, fills it from the select built from the current settings,
                    // and then finishes it. The CursorLoader reads the result through
                    // tAuricularUri.
                    database.execSQL(AuricularQueries
                            .createTempTableSql("t_auricular"));
                    database.execSQL(AuricularQueries
                            .insertTempTableSql( "t_auricular", AuricularQueries
                                    .selectSql(database, dbHelper)));
                    database.execSQL(AuricularQueries.finishTempTableSql());
                    dbHelper.setAuricularFavorites(isAscii, database);
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    DatabaseHelper.logSqlException(ex);
                } finally {
                    database.endTransaction();
                }
                break;

            case 49:
                listUri = ZangfuPathologyQueries.tableContentUri;
                projection = diagnosisColumns;
                sortOrder = pathologyCategoryName;

                database.beginTransaction();
                try {
                    isAscii = dbHelper.isDiagnosisFavorites();
                    dbHelper.setDiagnosisFavorites(MainFragment2.favoritesShown, database);

                    if (AppUtils.debugLogging)
                        Log.d("createDiagnosisCursor()",
                                "Inserting into t_zangfupathology");

                    database.execSQL(ZangfuPathologyQueries.createTempTableSql());
                    // The select used to fill the diagnosis table is built from the database and
                    // dbHelper.
                    database.execSQL(ZangfuPathologyQueries.insertTempTableSql(ZangfuPathologyQueries.selectSql(99, database, dbHelper)));
                    database.execSQL(ZangfuPathologyQueries.finishTempTableSql());
                    dbHelper.setDiagnosisFavorites(isAscii, database);
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    DatabaseHelper.logSqlException(ex);

                } finally {
                    database.endTransaction();
                }
                break;

            case 50:
                listUri = MateriaMedicaQueries.tHerbsUri;
                projection = herbColumns;
                // herbNameDefault is still "pinyin", so the herb list is sorted by pinyin
                // whichever name column filled the table.
                sortOrder = herbNameDefault;

                database.beginTransaction();
                try {
                    isAscii = dbHelper.isHerbFavorites();

                    dbHelper.setHerbFavorites(MainFragment2.favoritesShown, database);

                    if (AppUtils.debugLogging)
                        Log.d("createHerbCursor()", "Inserting into t_herbs");

                    database.execSQL(MateriaMedicaQueries.createTempTableSql("t_herbs"));
                    // Uses herbNameColumn, chosen in onCreateView from botanicalLanguageIndex.
                    database.execSQL(MateriaMedicaQueries.insertTempTableSql("t_herbs", MateriaMedicaQueries.selectSql(herbNameColumn, database, dbHelper, "")));
                    dbHelper.setHerbFavorites(isAscii, database);
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    DatabaseHelper.logSqlException(ex);
                } finally {
                    database.endTransaction();
                }
                break;

            case 51:
                // Without compare data nothing is built, and the loader gets a null Uri and
                // projection.
                if (MainFragment2.hasCompareData) {
                    listUri = NutritionQueries.tempContentUri;
                    projection = foodColumns;
                    sortOrder = foodCategoryDefault;

                    database.beginTransaction();
                    try {
                        if (AppUtils.debugLogging)
                            Log.d("createWristCursor()", "Inserting into t_tcmnutrition");
                        database.execSQL(NutritionQueries
                                .createTempTableSql("t_tcmnutrition"));
                        database.execSQL(NutritionQueries
                                .insertTempTableSql("t_tcmnutrition", NutritionQueries.selectSql()));
                        database.execSQL(NutritionQueries.finishTempTableSql());
                        database.setTransactionSuccessful();
                    } catch (SQLException ex) {
                        DatabaseHelper.logSqlException(ex);
                    } finally {
                        database.endTransaction();
                    }

                }
                break;

            case 52:
                listUri = FormulaQueries.tFormulasUri;
                projection = formulaColumns;
                sortOrder = formulaNameDefault;

                database.beginTransaction();
                try {
                    isAscii = dbHelper.isFormulaFavorites();
                    dbHelper.setFormulaFavorites(MainFragment2.favoritesShown, database);

                    if (AppUtils.debugLogging)
                        Log.d("createFormulasCursor()",
                                "Inserting into t_formulas");

                    database.execSQL(FormulaQueries.createTempTableSql("t_formulas"));
                    // Unlike the other categories, the formula insert also takes languageIndex.
                    database.execSQL(FormulaQueries.insertTempTableSql( "t_formulas", FormulaQueries.selectSql(formulaNameColumn, database, dbHelper, ""), languageIndex));
                    dbHelper.setFormulaFavorites(isAscii, database);
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    DatabaseHelper.logSqlException(ex);

                } finally {
                    database.endTransaction();
                }
                break;

            case 53:
                listUri = PointQueries.pointUri;
                projection = pointColumns;
                // Orders points by channel prefix: for example, 'LU7' gets 1, 'ST36' 3 and 'REN12'
                // 14. SQLite LIKE ignores ASCII case, so 'st36' also gets 3. An abbreviation
                // matching no prefix gives NULL, which SQLite sorts before every number in
                // ascending order. Points within the same channel share one key, so their relative
                // order is left to SQLite.
                sortOrder = "CASE "
                        + "WHEN abbr_name LIKE 'LU%' THEN 1 "
                        + "WHEN abbr_name LIKE 'LI%' THEN 2 "
                        + "WHEN abbr_name LIKE 'ST%' THEN 3 "
                        + "WHEN abbr_name LIKE 'SP%' THEN 4 "
                        + "WHEN abbr_name LIKE 'HT%' THEN 5 "
                        + "WHEN abbr_name LIKE 'SI%' THEN 6 "
                        + "WHEN abbr_name LIKE 'BL%' THEN 7 "
                        + "WHEN abbr_name LIKE 'KI%' THEN 8 "
                        + "WHEN abbr_name LIKE 'PC%' THEN 9 "
                        + "WHEN abbr_name LIKE 'SJ%' THEN 10 "
                        + "WHEN abbr_name LIKE 'GB%' THEN 11 "
                        + "WHEN abbr_name LIKE 'LV%' THEN 12 "
                        + "WHEN abbr_name LIKE 'DU%' THEN 13 "
                        + "WHEN abbr_name LIKE 'REN%' THEN 14 "
                        + "WHEN abbr_name LIKE 'M-HN%' THEN 15 "
                        + "WHEN abbr_name LIKE 'N-HN%' THEN 16 "
                        + "WHEN abbr_name LIKE 'M-BW%' THEN 17 "
                        + "WHEN abbr_name LIKE 'N-BW%' THEN 18 "
                        + "WHEN abbr_name LIKE 'M-CA%' THEN 19 "
                        + "WHEN abbr_name LIKE 'N-CA%' THEN 20 "
                        + "WHEN abbr_name LIKE 'M-LE%' THEN 21 "
                        + "WHEN abbr_name LIKE 'N-LE%' THEN 22 "
                        + "WHEN abbr_name LIKE 'M-UE%' THEN 23 "
                        + "WHEN abbr_name LIKE 'N-UE%' THEN 24 "
                        + "END";
                database.beginTransaction();
                try {
                    isAscii = dbHelper.isPointFavorites();
                    dbHelper.setPointFavorites(MainFragment2.favoritesShown, database);

                    if (AppUtils.debugLogging)
                        Log.d("createPointCursor()", "Inserting into t_points");

                    database.execSQL(PointQueries.createTempTableSql("t_points"));

                    // Point settings are refreshed after the table is created and before the
                    // select is built from dbHelper.
                    dbHelper.updatePointSettings();

                    String newQuery = PointQueries.insertTempTableSql(PointQueries.selectSql(database, dbHelper));

                    // With point language 2, every "pointslocation.name" in the finished INSERT is
                    // rewritten to "pointslocation.englishname"; any other language leaves the
                    // statement unchanged.
                    if (dbHelper.getPointLanguage() == 2) {
                        newQuery = newQuery.replaceAll("pointslocation.name", "pointslocation.englishname");
                    }

                    database.execSQL(newQuery);
                    dbHelper.setPointFavorites(isAscii, database);

                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    DatabaseHelper.logSqlException(ex);

                } finally {
                    database.endTransaction();
                }
                break;

            case 54:
                listUri = PulseDiagRepository.T_PULSEDIAG_URI;
                projection = pulseColumns;
                // Pulse rows are sorted by name, and the table is filled from a select on that
                // same "name" column.
                sortOrder = nameColumnRef;

                database.beginTransaction();
                try {
                    if (AppUtils.debugLogging)
                        Log.d("createDiagnosisCursor()",
                                "Inserting into t_pulsediag");
                    database.execSQL(PulseDiagRepository.createTempTableSql());
                    database.execSQL(PulseDiagRepository
                            .insertTempTableSql(PulseDiagRepository.selectSql("name")));
                    database.execSQL(PulseDiagRepository.finishTempTableSql());
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    DatabaseHelper.logSqlException(ex);
                } finally {
                    database.endTransaction();
                }
                break;

            case 55:
                listUri = TongueQueries.tTongueUri;
                projection = tongueColumns;
                // Sorts tongue rows by source, then type, then name.
                sortOrder = sourceTypeNameColumns;

                database.beginTransaction();
                try {
                    if (AppUtils.debugLogging)
                        Log.d("createTongueCursor()", "Inserting into t_tongue");
                    database.execSQL(TongueQueries.createTempTableSql("t_tongue"));
                    database.execSQL(TongueQueries.insertTempTableSql( "t_tongue", TongueQueries
                            .selectSql()));
                    database.execSQL(TongueQueries.finishTempTableSql());

                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    DatabaseHelper.logSqlException(ex);
                } finally {
                    database.endTransaction();
                }
                break;

            case 56:
                listUri = TungData.tungUri;
                projection = tungColumns;
                // A point_number containing any character other than a digit or a dot stays text;
                // the rest are cast to real. So '2' sorts before '10' (as text, '10' would come
                // first), and '77.05' is treated as the number 77.05. SQLite places all numeric
                // values before text, so a value such as 'A3' follows every purely numeric one.
                sortOrder = "CASE WHEN point_number GLOB '*[^0-9.]*' THEN point_number ELSE cast(point_number AS real) END ";

                database.beginTransaction();
                try {
                    isAscii = dbHelper.isTungFavorites();
                    dbHelper.setTungFavorites(MainFragment2.favoritesShown,database);

                    if (AppUtils.debugLogging)
                        Log.d("createTungCursor()", "Inserting into t_tung");
                    database.execSQL(TungData.createTempTableSql());

                    String newQuery = TungData.selectSql(database, dbHelper);
                    // The select is wrapped in the INSERT first, so the language rewrite below
                    // applies to the whole statement.
                    newQuery = TungData.insertTempTableSql(newQuery);

                    // With Tung language 2, mastertung.name is replaced by mastertung.english_name
                    // before the statement runs.
                    if (dbHelper.getTungLanguage() == 2) {
                        newQuery = newQuery.replaceAll("mastertung.name", "mastertung.english_name");
                    }

                    database.execSQL(newQuery);
                    database.execSQL(TungData.finishTempTableSql());
                    dbHelper.setTungFavorites(isAscii, database);

                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    DatabaseHelper.logSqlException(ex);
                } finally {
                    database.endTransaction();
                }
                break;

            case 57:
                listUri = WristAnkleQueries.tempWaaUri;
                projection = wristColumns;
                // Wrist-ankle rows are ordered by "_id".
                sortOrder = pointIdRef;

                database.beginTransaction();
                try {
                    if (AppUtils.debugLogging)
                        Log.d("createWristCursor()", "Inserting into t_waa");
                    database.execSQL(WristAnkleQueries.createTempTableSql());
                    database.execSQL(WristAnkleQueries.insertTempTableSql(WristAnkleQueries.selectSql()));
                    database.execSQL(WristAnkleQueries.finishTempTableSql());
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    DatabaseHelper.logSqlException(ex);
                } finally {
                    database.endTransaction();
                }
                break;
        } // End of switch on category

        // The loader queries the temporary table that the case above just rebuilt, through its
        // content Uri, with the chosen projection and sort order.
        return new androidx.loader.content.CursorLoader(getActivity(), listUri, projection, selection, selectionArgs, sortOrder);
    } // End of onCreateLoader()

    public void onCursorReady(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // The loader id, 48 to 57, picks the static id list and the adapter this delivery fills.
        int bit = loader.getId();

        if (cursor != null && !cursor.isClosed()) {
            try {

                // The database may have been closed by onPause while the query was running, so it
                // is reopened before any further use.
                if (database == null || !database.isOpen()) {
                    openDatabase();
                }

                // Makes the cursor work out its row count now, before it is walked and handed to
                // the adapter.
                cursor.getCount();

                switch (bit) {
                    case 48:
                        // Each case first empties its static id list in MainFragment2 and then
                        // adds the first column of every row in cursor order. An empty cursor
                        // leaves the list empty.
                        MainFragment2.auricularIds.clear();
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(0);
                                MainFragment2.auricularIds.add(Integer.valueOf(id));
                            } while (cursor.moveToNext());
                        }
                        // swapCursor does not close the previous cursor; closing cursors is left
                        // to the loader that produced them.
                        auricularAdapter.swapCursor(cursor);
                        break;

                    case 49:
                        MainFragment2.herbIds.clear();
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(0);
                                MainFragment2.herbIds.add(Integer.valueOf(id));
                            } while (cursor.moveToNext());
                        }
                        diagnosisAdapter.swapCursor(cursor);
                        break;

                    case 50:
                        MainFragment2.compareIds.clear();
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(0);
                                MainFragment2.compareIds.add(Integer.valueOf(id));
                            } while (cursor.moveToNext());
                        }
                        herbAdapter.swapCursor(cursor);
                        break;

                    case 52:
                        MainFragment2.formulaIdList.clear();
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(0);
                                MainFragment2.formulaIdList.add(Integer.valueOf(id));
                            } while (cursor.moveToNext());
                        }
                        formulaAdapter.swapCursor(cursor);
                        break;

                    case 53:
                        MainFragment2.pointIds.clear();
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(0);
                                MainFragment2.pointIds.add(Integer.valueOf(id));

                            } while (cursor.moveToNext());
                        }
                        pointAdapter.swapCursor(cursor);
                        break;

                    case 54:
                        MainFragment2.pulseIds.clear();
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(0);
                                MainFragment2.pulseIds.add(Integer.valueOf(id));
                            } while (cursor.moveToNext());
                        }
                        pulseAdapter.swapCursor(cursor);
                        break;

                    case 55:
                        MainFragment2.tongueIds.clear();
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(0);
                                MainFragment2.tongueIds.add(Integer.valueOf(id));
                            } while (cursor.moveToNext());
                        }
                        tongueAdapter.swapCursor(cursor);
                        break;

                    case 56:
                        MainFragment2.tungIds.clear();
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(0);
                                MainFragment2.tungIds.add(Integer.valueOf(id));
                            } while (cursor.moveToNext());
                        }
                        tungAdapter.swapCursor(cursor);
                        break;

                    case 57:
                        MainFragment2.wristIds.clear();
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(0);
                                MainFragment2.wristIds.add(Integer.valueOf(id));
                            } while (cursor.moveToNext());
                        }
                        wristAdapter.swapCursor(cursor);
                        break;

                    case 51:
                        MainFragment2.foodIds.clear();
                        if (cursor.moveToFirst()) {
                            do {
                                int id = cursor.getInt(0);
                                MainFragment2.foodIds.add(Integer.valueOf(id));
                            } while (cursor.moveToNext());
                        }
                        foodAdapter.swapCursor(cursor);
                        break;
                }
            } catch (SQLException ex) {
                DatabaseHelper.logSqlException(ex);
            } // End of catch
        }
        // Reset on every delivery, including a null or closed cursor, so the next loadCurrentTab
        // can start a load.
        loading = notFirstEntry;
    } // End of onCursorReady()

    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
        // Each adapter lets go of its cursor before the loader closes it, so the list stops
        // reading a closed cursor.
        switch (loader.getId()) {
            case 48:
                auricularAdapter.swapCursor(null);
                break;
            case 49:
                diagnosisAdapter.swapCursor(null);
                break;
            case 50:
                herbAdapter.swapCursor(null);
                break;
            case 52:
                formulaAdapter.swapCursor(null);
                break;
            case 53:
                pointAdapter.swapCursor(null);
                break;
            case 54:
                pulseAdapter.swapCursor(null);
                break;
            case 55:
                tongueAdapter.swapCursor(null);
                break;
            case 56:
                tungAdapter.swapCursor(null);
                break;
            case 57:
                wristAdapter.swapCursor(null);
                break;
            case 51:
                foodAdapter.swapCursor(null);
                break;
        } // End of switch on the loader id
        // Also clears loading, so a reset loader does not block later reloads.
        loading = notFirstEntry;
    } // End of onLoaderReset()
} // End of ShareByEmailFragment class
