/*
 * Manages named favorite lists across six tabbed item lists: auricular, diagnosis, formulas,
 * herbs, points and tung. Each tab keeps its checked rows in a SelectionBitSet, and a spinner
 * offers the current tab's saved list names. Choosing a name loads that list's comma-separated
 * positions into the tab's bit set and restarts the tab's loader. onCreateLoader rebuilds a
 * temporary table inside a transaction, and loadCursorIntoList copies the row ids into
 * MainFragment2 and hands the cursor to the tab's adapter. Creating and renaming go through
 * FavoriteAddDialog, which calls back onSave or onCancel. Per-tab names, item strings and dirty
 * flags are written back by saveTabSelections and carried across recreation in the instance-state
 * bundle.
 */
package com.drasalin.tcmaid.favorites;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.AuricularQueries;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.database.MateriaMedicaQueries;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.dialogs2.FavoriteAddDialog;
import com.drasalin.tcmaid.dialogs2.FavoriteCallback;
import com.drasalin.tcmaid.dialogs2.MessageDialog;

import java.util.Locale;

/**
 * Listens to the spinner, the tab host and the loaders, and receives the favorite dialog's
 * callbacks itself. The loader callbacks use the raw LoaderCallbacks type, so onLoadFinished and
 * onLoaderReset receive untyped loaders and onLoadFinished casts its data to Cursor.
 */
public class FavoriteListFragment extends Fragment implements
        AdapterView.OnItemSelectedListener,
        TabHost.OnTabChangeListener,
        androidx.loader.app.LoaderManager.LoaderCallbacks,
        FavoriteCallback {
    /**
     * Reassigned by each openDatabase call. Every query, transaction and FavoritesDb call in this
     * class goes through it, and loadCursorIntoList reopens it when it is null or closed.
     */
    SQLiteDatabase database;
    /**
     * The favorite list currently chosen on each tab, with one field per tab. A null or empty name
     * disables Delete and Rename in the menu, makes the delete and rename prompts report that
     * nothing is selected, and makes saveTabSelections skip its write.
     */
    String pointName;
    String auricularName;
    String diagnosisName;
    String herbName;
    String formulaName;
    String tungName;
    String[] auricularProjection, diagnosisProjection, herbProjection, formulaProjection, pointProjection, tungProjection;
    com.drasalin.tcmaid.database.AppSettings settingsStore;
    com.drasalin.tcmaid.misc.SimpleTextAdapter<String> spinnerAdapter;
    /**
     * Read from settingsStore by loadSettings. onCreateView uses these modes to pick the herb and
     * formula name columns, and loader 45 also passes formulaNameMode to the insert it builds.
     */
    private int formulaNameMode,
            herbNameMode;
    /**
     * Passed unchanged as the selection and its arguments to every CursorLoader built in
     * onCreateLoader.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * Static, so every instance of this fragment shares it. Each onCreateLoader case sets it just
     * before the CursorLoader is built, so only the value set by the current case reaches the
     * loader.
     */
    private static String sortOrder;
    /**
     * pointType becomes pointSortKey, the sort used by loader 42 (auricular), and pathologyType
     * becomes pathologySortKey, the sort used by loader 43 (diagnosis).
     */
    static String pointType = "point";
    static String pathologyType = "pathology";

    // For auricular
    private final String auricularIdColumn = "_id";
    // For diagnosis
    private final String diagnosisIdColumn = "_id";
    // For herbs
    private final String herbIdColumn = "_id";
    /**
     * Starts as "pinyin" and is reset in onCreateView from herbNameMode. Loader 44 uses it both as
     * its sort order and as the column it hands to buildOrderedQuery.
     */
    String herbNameColumn = "pinyin";
    // For formulas
    private final String formulaIdColumn = "_id";
    /**
     * Starts as "pinyin" and is reset in onCreateView from formulaNameMode. Loader 45 passes it to
     * buildFilteredListQuery but sorts on formulaSortColumn.
     */
    String formulaNameColumn = "pinyin";
    // For points
    private final String abbrNameColumn = "abbr_name";
    private final String pointNumAlias = "pointnum";
    private final String pointNumberColumn = "point_number";
    // Sort columns keep the name columns' initial values
    private final String herbSortColumn = herbNameColumn;
    private final String formulaSortColumn = formulaNameColumn;

    static String idColumn = "_id";
    static String nameColumn = "name";
    static String idColumnAlias = "_id";
    static String nameColumnAlias = "name";
    /**
     * These keys copy the static strings above at class initialization. Loader 42 sorts by
     * pointSortKey and loader 43 by pathologySortKey.
     */
    private static String pointSortKey = pointType;
    private static String pathologySortKey = pathologyType;
    private static String idSortKey = idColumn;
    private static String idAliasSortKey = idColumnAlias;

    /**
     * Instance booleans used throughout in place of the true and false literals. falseFlag is
     * computed from trueFlag when the object is built.
     */
    boolean trueFlag = true;
    boolean falseFlag = !trueFlag;
    /**
     * The tab whose checked items saveTabSelections should write when the user leaves it. It
     * starts as NO_TAB, and refreshTabSpinner sets it to the new tab's index after the previous
     * tab has been saved.
     */
    private int tabIndex;
    Spinner favoriteSpinner;
    /**
     * Set true by the constructor and just before an add or rename dialog is shown. onSave clears
     * it whatever the outcome.
     */
    boolean dialogPending;
    TabHost tabHost;
    // For auricular
    ListView auricularList;
    androidx.cursoradapter.widget.SimpleCursorAdapter auricularAdapter;
    // For diagnosis
    ListView diagnosisList;
    androidx.cursoradapter.widget.SimpleCursorAdapter diagnosisAdapter;
    // For herbs
    ListView herbList;
    androidx.cursoradapter.widget.SimpleCursorAdapter herbAdapter;
    // For formulas
    ListView formulaList;
    androidx.cursoradapter.widget.SimpleCursorAdapter formulaAdapter;
    // For points
    ListView pointList;
    androidx.cursoradapter.widget.SimpleCursorAdapter pointAdapter;
    // 0 when creating a list, 1 when renaming one.
    int pendingAction;
    // For tung
    ListView tungList;
    androidx.cursoradapter.widget.SimpleCursorAdapter tungAdapter;

    private HorizontalScrollView tabScrollView;
    private ImageButton deleteButton;
    private ImageButton editButton;
    View rootView;

    /**
     * Each tab's checked positions as comma-separated text in ascending order, such as "3,7,12".
     * saveTabSelections rebuilds it from the bit set and loadFavoriteList reads it from the
     * database. createFavoriteList stores it as the items of a new list, using an empty string
     * when it is null.
     */
    String auricularItems;
    String diagnosisItems;
    String formulaItems;
    String herbItems;
    String pointItems;
    String tungItems;

    /**
     * Mark unsaved changes per tab. onItemSelected saves before honoring a new spinner entry when
     * any flag is set, and so does the end of onSave. Saving, loading and reloading a tab clear
     * that tab's flag.
     */
    boolean auricularDirty;
    boolean diagnosisDirty;
    boolean formulaDirty;
    boolean herbDirty;
    boolean pointDirty;
    boolean tungDirty;

    /**
     * Spinner position of the list being renamed, taken when the rename dialog opens.
     */
    int renamePosition;

    /**
     * The list name each tab's delete prompt was opened for. It is captured when the prompt is
     * built, so the confirmation message uses that name.
     */
    String auricularDeleteName;
    String diagnosisDeleteName;
    String formulaDeleteName;
    String herbDeleteName;
    String pointDeleteName;
    String tungDeleteName;

    /**
     * Passed as the third argument of every SimpleTextAdapter built in this class.
     */
    private static com.drasalin.tcmaid.misc.UnusedPlaceholder emptyItemHelper;
    /**
     * Static, and set to this just before it is handed to FavoriteAddDialog.newInstance as the
     * dialog's target.
     */
    private static FavoriteListFragment activeFragment;
    /**
     * Built once in the constructor. Each FavoriteAddDialog gets it through setListener.
     */
    com.drasalin.tcmaid.subclass.DialogCallback dialogCallback;

    /**
     * Holds this fragment, and is reassigned to this in every restartLoader call.
     */
    androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Guards against overlapping loads. It is set before restartLoader and cleared by
     * loadCursorIntoList and onLoaderReset. While it is true, reloadTabData and loadFavoriteList
     * still clear and fill the bit set but do not restart the loader.
     */
    boolean loading;
    // For auricular
    com.drasalin.tcmaid.misc.SelectionBitSet auricularSet;
    // For diagnosis
    com.drasalin.tcmaid.misc.SelectionBitSet diagnosisSet;
    // For herbs
    com.drasalin.tcmaid.misc.SelectionBitSet herbSet;
    // For formulas
    com.drasalin.tcmaid.misc.SelectionBitSet formulaSet;
    // For points
    com.drasalin.tcmaid.misc.SelectionBitSet pointSet;
    // For tung
    com.drasalin.tcmaid.misc.SelectionBitSet tungSet;

    /**
     * The spinner entry last chosen in onItemSelected.
     */
    private String selectedItem;

    /**
     * 64 longs, or 4096 bits. onCreateView passes this same array to all six SelectionBitSet
     * constructors.
     */
    long selectionBits[] = new long[64];

    /**
     * Lets the home action run its save, reset and finish steps only once, even if it is pressed
     * again before the activity goes away.
     */
    private boolean homeHandled;

    /**
     * Sets dialogPending before any dialog exists and builds the single DialogDismissListener that
     * every add and rename dialog will receive.
     */
    public FavoriteListFragment() {
        spinnerAdapter = null;
        homeHandled = false;
        dialogPending = true;
        dialogCallback = new DialogDismissListener(this);
    }

    /**
     * Hands the finished cursor to loadCursorIntoList, which picks the tab by the loader's id.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        loadCursorIntoList(loader, (Cursor) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: open the database, read settings, choose the name columns, inflate the
     * views, then build the spinner and tabs. An exception anywhere in the try is logged and
     * reported in a modal alert, and rootView is returned as it stands.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Comes first because loadSettings reads settingsStore, and openDatabase is what creates
        // it.
        openDatabase();

        try {
            // The orientation setting is consulted only once MainFragment2 reports the data ready.
            // A value of 1 locks portrait, 9 locks reverse portrait, and any other value leaves
            // the orientation alone.
            if (MainFragment2.isDataReady) {
                int appWidth =
                        com.drasalin.tcmaid.misc.AppUtils.getOrientationSetting(getActivity(), 1);
                if (appWidth == 1) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (appWidth == 9) {
                    getActivity().setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            // Must run before the two mode checks below, since they read the modes it loads.
            this.loadSettings();

            // Modes 0 and 1 list formulas by "pinyin" and every other mode by "english". For
            // example, mode 2 gives "english".
            if (formulaNameMode == 0 ||
                    formulaNameMode == 1) {
                        formulaNameColumn = "pinyin";
            }
            else {
                        formulaNameColumn = "english";
            }

            // Modes 0 and 1 give "pinyin", 2 gives "english", and any other value, such as 3,
            // gives "botanical".
            if (herbNameMode == 0 ||
                    herbNameMode == 1) {
                        herbNameColumn = "pinyin";
            }
            else if (herbNameMode == 2) {
                        herbNameColumn = "english";
            }
            else {
                        herbNameColumn = "botanical";
            }

            this.getActivity().setTitle(
                    this.getString(R.string.create_favorite_to_use));
            rootView = inflater.inflate(R.layout.favoritelists,
                    container, false);

            if (favoriteSpinner != null) {
                favoriteSpinner = null;
            }

            favoriteSpinner = (Spinner) rootView
                    .findViewById(R.id.spinner1);
            favoriteSpinner.setPrompt("Select from below...");
            // Spinner choices arrive in onItemSelected.
            favoriteSpinner.setOnItemSelectedListener(this);

            deleteButton = (ImageButton) rootView
                    .findViewById(R.id.delete);
            deleteButton.setOnClickListener(new ButtonClickListener(this));
            editButton = (ImageButton) rootView.findViewById(R.id.edit);
            editButton.setOnClickListener(new ReloadButtonClickListener(this));

            // Initialize selection bit arrays
            // For auricular
            auricularSet = new com.drasalin.tcmaid.misc.SelectionBitSet(selectionBits);
            // For diagnosis
            diagnosisSet = new com.drasalin.tcmaid.misc.SelectionBitSet(selectionBits);
            // For herbs
            herbSet = new com.drasalin.tcmaid.misc.SelectionBitSet(selectionBits);
            // For formulas
            formulaSet = new com.drasalin.tcmaid.misc.SelectionBitSet(selectionBits);
            // For points
            pointSet = new com.drasalin.tcmaid.misc.SelectionBitSet(selectionBits);
            // For tung
            tungSet = new com.drasalin.tcmaid.misc.SelectionBitSet(selectionBits);

            // MainFragment2.spinnerItems is a static list shared with that class, and it is the
            // data behind every spinner adapter here. It starts with one empty entry until a tab
            // fills it through loadFavoriteNames.
            MainFragment2.spinnerItems.clear();
            MainFragment2.spinnerItems.add("");

            spinnerAdapter = new com.drasalin.tcmaid.misc.SimpleTextAdapter<String>(getActivity(),
                    R.layout.spinner_item, emptyItemHelper,
                    MainFragment2.spinnerItems);

            spinnerAdapter
                    .setDropDownViewResource(R.layout.spinner_dropdown_item);

            favoriteSpinner.setAdapter(spinnerAdapter);
            favoriteSpinner.setSelection(0);

            // With NO_TAB, the first onTabChanged skips saveTabSelections, because no tab has been
            // shown yet.
            tabIndex = com.drasalin.tcmaid.misc.AppUtils.NO_TAB;

            tabHost = (TabHost) rootView.findViewById(R.id.tabhost);
            // The listener is set before setupTabs adds tabs, so the tab change raised when the
            // first tab is added also reaches onTabChanged, which loads that tab's names.
            tabHost.setOnTabChangedListener(this);
            tabHost.setup();

            // Used by onTabChanged to scroll the selected tab indicator into the middle.
            tabScrollView = (HorizontalScrollView) rootView.findViewById(R.id.hzscrollview);

            loaderCallbacks = this;

            MainFragment2.currentScreen = 20;

            // Initialize the tabs
            setupTabs();

        } catch (Exception e) {
                        e.printStackTrace();
                        // Sends the exception's localized message under the key "myVariable", then
                        // logs the exception itself to Crashlytics.
                        com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
                        com.crashlytics.android.Crashlytics.getInstance().core.logException(e);

                        // The alert cannot be cancelled by back or by an outside touch, so OK,
                        // handled by FinishWithResultListener, is the only way out.
                        AlertDialog alertDialog =
                            new AlertDialog.Builder(getActivity())
                                .create();
                        alertDialog.setTitle("Attention:");
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog
                    .setMessage(getString(R.string.area_list_exception));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new FinishWithResultListener(this));
                        alertDialog.show();
        }

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * The order in which tabs are added fixes their indexes: 0 auricular, 1 diagnosis, 2 formulas,
     * 3 herbs, 4 points, 5 tung. Every switch on getCurrentTab, the type stored with each favorite
     * list, and the loader ids depend on this order. The loader ids are 42, 43, 45, 44, 46 and 47
     * in tab order.
     */
    private void setupTabs() {

        // All six lists are built from the tab host's context, and each gets its own click
        // listener holding this fragment.
        auricularList = new ListView(tabHost.getContext());
        auricularList.setVisibility(View.VISIBLE);
        auricularList.setOnItemClickListener(new AuricularItemClickListener(this));
        diagnosisList = new ListView(tabHost.getContext());
        diagnosisList.setOnItemClickListener(new SecondMemoryItemClickListener(this));
        herbList = new ListView(tabHost.getContext());
        herbList.setOnItemClickListener(new HerbsItemClickListener(this));
        formulaList = new ListView(tabHost.getContext());
        formulaList.setOnItemClickListener(new FormulasItemClickListener(this));
        pointList = new ListView(tabHost.getContext());
        pointList.setOnItemClickListener(new MemoryItemClickListenerF(this));
        tungList = new ListView(tabHost.getContext());
        tungList.setOnItemClickListener(new MemoryItemClickListenerG(this));

        // Each tab gets its own content factory built with this fragment, and its indicator label
        // is a fixed English string.
        TabHost.TabSpec spec = tabHost.newTabSpec(com.drasalin.tcmaid.misc.AppUtils.TAB_AURICULAR);
        spec.setContent(new FavoritesTabContentFactory(this));
        spec.setIndicator("Auricular");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(com.drasalin.tcmaid.misc.AppUtils.TAB_DIAGNOSIS);
        spec.setContent(new SecondTabContentFactory(this));
        spec.setIndicator("Diagnosis");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(com.drasalin.tcmaid.misc.AppUtils.TAB_FORMULAS);
        spec.setContent(new ThirdTabContentFactory(this));
        spec.setIndicator("Formulas");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(com.drasalin.tcmaid.misc.AppUtils.TAB_HERBS);
        spec.setContent(new FourthTabContentFactory(this));
        spec.setIndicator("Herbs");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(com.drasalin.tcmaid.misc.AppUtils.TAB_POINTS);
        spec.setContent(new FifthTabContentFactory(this));
        spec.setIndicator("Points");
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec(com.drasalin.tcmaid.misc.AppUtils.TAB_TUNG);
        spec.setContent(new SixthTabContentFactory(this));
        spec.setIndicator("Tung");
        tabHost.addTab(spec);

        // Runs after all six tabs are added, so every indicator gets the same background drawable.
        for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.drawable.tabwidget_background);
        }
    }

    /**
     * When settingsStore is missing, the database is closed and reopened, which creates and loads
     * a new AppSettings before the modes are read.
     */
    private void loadSettings() {

        if (settingsStore == null) {
            closeDatabase();
            openDatabase();
        }

        formulaNameMode = settingsStore.getFormulaNameMode();
        herbNameMode = settingsStore.getHerbNameMode();
    }

    /**
     * The int parameter named id is the adapter position, and it indexes spinnerItems directly.
     * Pending changes on the tab being left are saved first. The chosen entry then selects one of
     * three paths: start a new list, clear the tab, or load a saved list.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int id,
                               long pos) {
        selectedItem = MainFragment2.spinnerItems.get(id);

        // Save the pending changes of the current tab before
        // honoring the new selection.
        if ((tabIndex !=
                com.drasalin.tcmaid.misc.AppUtils.NO_TAB.intValue()) && (auricularDirty || diagnosisDirty || formulaDirty || herbDirty || pointDirty || tungDirty)) {
                    // The save uses tabIndex, the tab whose edits are pending, and the list name
                    // that tab still holds, before any name below is changed.
                    saveTabSelections(tabIndex, database);
        }

        // Matches only entries that begin with NEW_LIST_PREFIX. reloadTabData(true) empties the
        // bit set and forgets the name. The switch below also empties the items text, so a list
        // created from this dialog starts with no items.
        if (selectedItem.indexOf(com.drasalin.tcmaid.misc.AppUtils.NEW_LIST_PREFIX) == 0) {
                    reloadTabData(true);

                    int currentTabIndex = tabHost.getCurrentTab();

                    switch (currentTabIndex) {
                        case 0:
                            auricularSet.clear();
                            auricularItems = "";
                            break;
                        case 1:
                            diagnosisSet.clear();
                            diagnosisItems = "";
                            break;
                        case 2:
                            formulaSet.clear();
                            formulaItems = "";
                            break;
                        case 3:
                            herbSet.clear();
                            herbItems = "";
                            break;
                        case 4:
                            pointSet.clear();
                            pointItems = "";
                            break;
                        case 5:
                            tungSet.clear();
                            tungItems = "";
                            break;
                        default:
                            break;
                    }

                dialogPending = true;
                // Action 0 and the type 0 passed to newInstance mark a create, so onSave takes the
                // createFavoriteList path.
                pendingAction = 0;
                activeFragment = this;
                androidx.fragment.app.DialogFragment addDialog = FavoriteAddDialog.newInstance("User Defined Favorite List", "", 0, activeFragment);
                ((FavoriteAddDialog) addDialog).setListener(dialogCallback);
                addDialog.show((getActivity()).getSupportFragmentManager(), "dialog");

        } else if (selectedItem.equalsIgnoreCase(com.drasalin.tcmaid.misc.AppUtils.NO_LIST)) {
                    reloadTabData(true);
        } else {
            // Any other non-blank entry is treated as a saved list name and loaded into the
            // current tab.
            if (selectedItem != null && selectedItem.trim().length() > 0) {
                    loadFavoriteList(tabHost.getCurrentTab(), selectedItem, database);
            }
        }
    }

    /**
     * type 1 renames the current tab's list and type 0 creates a new one. After either, the tab
     * remembers the name, the spinner is reloaded and the list is selected. A blank name, a clash
     * or a failed create returns early.
     */
    @Override
    public void onSave(String name, int type) {

        int i;

        dialogPending = false;

        if (com.drasalin.tcmaid.misc.AppUtils.DEBUG) {
            Log.d("FL:NamedFavoriteDialog", "Name is " + name);
        }

        // A null or whitespace-only name stores nothing. The spinner returns to position 0, which
        // is NO_LIST once loadFavoriteNames has run.
        if ((name == null) || (name.trim().length() == 0)) {
            Toast toast = Toast.makeText(getActivity(),
                    getString(R.string.invalid_name),
                    Toast.LENGTH_LONG);
            // The toast is centered, with its default offsets halved.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2,
                    toast.getYOffset() / 2);
            toast.show();
            favoriteSpinner.setSelection(0);
            return;
        }

        // Marks the tab dirty before the rename, so the final block of this method writes the
        // tab's items under the new name.
        if (type == 1) {
            // Make sure the new name is not already in use.
            boolean haveMatch = false;
            String oldName = "";

            switch(tabHost.getCurrentTab()) {
                case 0:
                    oldName = auricularName;
                    auricularDirty = trueFlag;
                    break;
                case 1:
                    oldName = diagnosisName;
                    diagnosisDirty = trueFlag;
                    break;
                case 2:
                    oldName = formulaName;
                    formulaDirty = trueFlag;
                    break;
                case 3:
                    oldName = herbName;
                    herbDirty = trueFlag;
                    break;
                case 4:
                    oldName = pointName;
                    pointDirty = trueFlag;
                    break;
                case 5:
                    oldName = tungName;
                    tungDirty = trueFlag;
                    break;
                default:
                    oldName = "";
                    break;
            }

            // The comparison ignores case and runs over every spinner entry, including the NO_LIST
            // and create entries. For example, renaming to "abc" is refused while "ABC" is listed.
            for(i = 0; i < favoriteSpinner.getCount(); i++) {
                if (((String)favoriteSpinner
                        .getItemAtPosition(i)).equalsIgnoreCase(name)) {
                    haveMatch = trueFlag;
                    break;
                }
            }

            if (haveMatch == true) {
                String msg =
                        String.format(Locale.getDefault(),
                                "The new name, '%s', is already being used." +
                                        "\nPlease use a unique name.", name);
                        AlertDialog alertDialog =
                            new AlertDialog.Builder(getActivity())
                                .create();
                        alertDialog.setTitle("Attention:");
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(msg);
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new NoOpDialogListener(this));
                alertDialog.show();
                return;
            }

            // oldName is the name the tab held before this call, and the tab index serves as the
            // list type.
            renameFavoriteList(oldName, name, tabHost.getCurrentTab());
        } else if (type == 0) {
                    // A false result means the name already exists for this type.
                    // createFavoriteList has already reset the spinner, so the tab keeps its old
                    // name.
                    boolean proceed = createFavoriteList(name, tabHost.getCurrentTab());

                    if (!proceed) {
                        return;
                    }
        }
        // Remember the list name for the current tab and reload the spinner.
        switch (tabHost.getCurrentTab()) {
            // Stores the new name on the current tab, then rebuilds the spinner with that tab's
            // create entry so the new or renamed list appears.
            case 0:
                auricularName = name;
                loadFavoriteNames(0, com.drasalin.tcmaid.misc.AppUtils.NEW_AURICULAR_LIST);
                break;
            case 1:
                diagnosisName = name;
                loadFavoriteNames(1, com.drasalin.tcmaid.misc.AppUtils.NEW_DIAGNOSIS_LIST);
                break;
            case 2:
                formulaName = name;
                loadFavoriteNames(2, com.drasalin.tcmaid.misc.AppUtils.NEW_FORMULA_LIST);
                break;
            case 3:
                herbName = name;
                loadFavoriteNames(3, com.drasalin.tcmaid.misc.AppUtils.NEW_HERB_LIST);
                break;
            case 4:
                pointName = name;
                loadFavoriteNames(4, com.drasalin.tcmaid.misc.AppUtils.NEW_POINT_LIST);
                break;
            case 5:
                tungName = name;
                loadFavoriteNames(5, com.drasalin.tcmaid.misc.AppUtils.NEW_TUNG_LIST);
                break;
            default:
                break;
        }

        // Select the list in the spinner
        for(i = 0; i < favoriteSpinner.getCount(); i++) {
            // Case-insensitive, so the entry loaded from the database is found even when its case
            // differs from what was typed.
            if (((String)favoriteSpinner
                    .getItemAtPosition(i)).equalsIgnoreCase(name)) {
                favoriteSpinner.setSelection(i);
                break;
            }
        }

        // Logic to avoid losing unsaved changes
        if (auricularDirty || diagnosisDirty || formulaDirty || herbDirty || pointDirty || tungDirty) {
            // After a rename, the dirty flag set above makes this write the tab's items under the
            // new name, which was stored on the tab just before.
            saveTabSelections(tabIndex, database);
        }
    }

    /**
     * Returns the spinner to position 0 so the create entry does not stay selected after the
     * dialog is dismissed.
     */
    @Override
    public void onCancel() {
        favoriteSpinner.setSelection(0);
    }

    /**
     * The tab index is passed as the favorite type, matching the type used when the list was
     * created.
     */
    private void renameFavoriteList(String oldName, String newName, int type) {
        com.drasalin.tcmaid.database.FavoritesDb.renameFavorite(database, type, oldName, newName);
    }

    /**
     * Returns false only when a list with this name and type already exists. Otherwise it inserts
     * a row holding the tab's current items text and returns true. A SQLException during the
     * insert is logged and still returns true.
     */
    private boolean createFavoriteList(String name, int type) {

        ContentValues values = new ContentValues();
        boolean isUpdate = falseFlag;
        int duplicate;
        int callingId = -1;
        int maxId;

        // Escape single quotes for the lookup
        if ((name.indexOf("'") >= 0) && (name.indexOf("''") < 0 )) {
            name = name.replaceAll("'", "''");
        }

        // The lookup matches both the name and the type, so tabs can hold lists with the same
        // name.
        duplicate = com.drasalin.tcmaid.database.DatabaseHelper.queryIntEqualsAnd(
                com.drasalin.tcmaid.database.FavoritesDb.selectPrefixQuery(),
                "userDB.favorites.", "name", name, "type", type, database);

        if (duplicate == com.drasalin.tcmaid.misc.AppUtils.NOT_FOUND.intValue()) {

            // Used as the row id only by the update branch. A maximum of 1000 or less, or a
            // negative result, gives 1001, and anything higher gives maximum plus one. For
            // example, 1005 gives 1006.
            maxId = com.drasalin.tcmaid.database.DatabaseHelper.queryIntOrNegative(
                    com.drasalin.tcmaid.database.FavoritesDb.getMaxIdQuery(), database);

            if (maxId <= 1000) {
                callingId = 1001;
            }
            else {
                callingId = maxId + 1;
            }

            String items = "";

            // The items text is picked by type, which equals the tab index. An unknown type keeps
            // the empty string.
            switch (type) {
                case 0:
                    items = auricularItems;
                    break;
                case 1:
                    items = diagnosisItems;
                    break;
                case 2:
                    items = formulaItems;
                    break;
                case 3:
                    items = herbItems;
                    break;
                case 4:
                    items = pointItems;
                    break;
                case 5:
                    items = tungItems;
                    break;
                default:
                    break;
            }

            if (items == null) {
                items = "";
            }

            values.put("name", name);
            values.put("type", type);
            values.put("items", items);
            // inuse is stored as the text "0".
            values.put("inuse", Integer.toString(0));

            try {
                // isUpdate is assigned false above and nothing changes it, so this method always
                // inserts.
                if (!isUpdate) {
                    database.insert(
                            "userDB.favorites",
                            null,
                            values);
                } else {
                    database.update(
                            "userDB.favorites",
                            values,
                            "_id=" + Integer.toString(callingId),
                            null);
                }
                } catch (SQLException ex) {
                            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(ex);
                        }

        } else {
            // The duplicate path shows a short toast, resets the spinner and returns false, which
            // makes onSave stop.
            Toast toast = Toast.makeText(
                    getActivity().getApplicationContext(),
                    "This favorite list name already exist!",
                    Toast.LENGTH_SHORT);
            toast.show();
            favoriteSpinner.setSelection(0);

            return falseFlag;
        }

        return trueFlag;
    }

    /**
     * Looks up the current tab's list name. With no name it shows a modal alert. Otherwise it
     * records the spinner position and opens FavoriteAddDialog with type 1, which leads to the
     * rename path of onSave.
     */
    void showRenameDialog() {

        boolean emptyFlag = trueFlag;
        String selectedFave = null;

        int type = tabHost.getCurrentTab();

        // Get the favorite name selected for the current tab.
        switch (type) {
            case 0:
                selectedFave = auricularName;
                break;
            case 1:
                selectedFave = diagnosisName;
                break;
            case 2:
                selectedFave = formulaName;
                break;
            case 3:
                selectedFave = herbName;
                break;
            case 4:
                selectedFave = pointName;
                break;
            case 5:
                selectedFave = tungName;
                break;
            default:
                break;
        }

        if (selectedFave != null && selectedFave.length() > 0) {
            emptyFlag = falseFlag;
        }

        if (emptyFlag) {
            AlertDialog alertDialog =
                    new AlertDialog.Builder(getActivity())
                            .create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("No item has been selected to rename.");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new NoOpDialogListener2(this));
            alertDialog.show();
        } else {
            // Taken before the dialog opens, because onSave reloads the spinner and its positions
            // can move.
            renamePosition = favoriteSpinner.getSelectedItemPosition();
            dialogPending = true;
            pendingAction = 1;
            activeFragment = this;
            androidx.fragment.app.DialogFragment addDialog = FavoriteAddDialog.newInstance("Rename Favorite List", "", 1, activeFragment);
            ((FavoriteAddDialog) addDialog).setListener(dialogCallback);
            addDialog.show((getActivity()).getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * tabIndex still holds the tab being left when saveTabSelections runs. refreshTabSpinner then
     * moves tabIndex to the new tab, so swapping these two calls would save the wrong tab.
     */
    @Override
    public void onTabChanged(String tabId) {
        // Save the previous tab and reflect the current tab in the spinner
        if (tabIndex != com.drasalin.tcmaid.misc.AppUtils.NO_TAB.intValue()) {
            saveTabSelections(tabIndex, database);
        }
        refreshTabSpinner(tabId);

        // Center the selected tab
        View currentTab = tabHost.getCurrentTabView();
        // Scrolls so the tab's center lines up with the scroll view's center. For example, a tab
        // with left 300 and width 100 in a 400-wide view gives 300 - (400 - 100) / 2 = 150.
        // Integer division drops any half pixel.
        int scrollPos = currentTab.getLeft() - (tabScrollView.getWidth() - currentTab.getWidth()) / 2;
        tabScrollView.smoothScrollTo(scrollPos, 0);
    }

    /**
     * Maps the tab tag to its index, reloads that tab's list names, and selects the tab's
     * remembered list. When the name is null or not listed, pointPosition stays 0, which is
     * NO_LIST. An unrecognized tag also leaves tabIndex unchanged.
     */
    private void refreshTabSpinner(String tabId) {

        int pointPosition = 0;
        String arrayName = null;

        // Get the current tab's name and reflect it in the spinner
        if (tabId.compareTo(com.drasalin.tcmaid.misc.AppUtils.TAB_AURICULAR) == 0) {
            loadFavoriteNames(0, com.drasalin.tcmaid.misc.AppUtils.NEW_AURICULAR_LIST);
            tabIndex = 0;
            arrayName = auricularName;
        }
        else if (tabId.compareTo(com.drasalin.tcmaid.misc.AppUtils.TAB_DIAGNOSIS) == 0) {
            loadFavoriteNames(1, com.drasalin.tcmaid.misc.AppUtils.NEW_DIAGNOSIS_LIST);
            tabIndex = 1;
            arrayName = diagnosisName;
        }
        else if (tabId.compareTo(com.drasalin.tcmaid.misc.AppUtils.TAB_FORMULAS) == 0) {
            loadFavoriteNames(2, com.drasalin.tcmaid.misc.AppUtils.NEW_FORMULA_LIST);
            tabIndex = 2;
            arrayName = formulaName;
        }
        else if (tabId.compareTo(com.drasalin.tcmaid.misc.AppUtils.TAB_HERBS) == 0) {
            loadFavoriteNames(3, com.drasalin.tcmaid.misc.AppUtils.NEW_HERB_LIST);
            tabIndex = 3;
            arrayName = herbName;
        }
        else if (tabId.compareTo(com.drasalin.tcmaid.misc.AppUtils.TAB_POINTS) == 0) {
            loadFavoriteNames(4, com.drasalin.tcmaid.misc.AppUtils.NEW_POINT_LIST);
            tabIndex = 4;
            arrayName = pointName;
        }
        else if (tabId.compareTo(com.drasalin.tcmaid.misc.AppUtils.TAB_TUNG) == 0) {
            loadFavoriteNames(5, com.drasalin.tcmaid.misc.AppUtils.NEW_TUNG_LIST);
            tabIndex = 5;
            arrayName = tungName;
        }

        spinnerAdapter =
                new com.drasalin.tcmaid.misc.SimpleTextAdapter<String>(getActivity(),
                        R.layout.spinner_item,
                        emptyItemHelper,
                        MainFragment2.spinnerItems);

        spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        favoriteSpinner.setAdapter(spinnerAdapter);

        for (int i = 0; i < favoriteSpinner.getCount(); i++) {
            // equalsIgnoreCase returns false for a null argument, so a tab with no list name
            // matches nothing here.
            if (((String) favoriteSpinner.getItemAtPosition(i)).equalsIgnoreCase(arrayName)) {
                pointPosition = i;
                break;
            }
        }

        favoriteSpinner.setSelection(pointPosition);
    }

    /**
     * Fills the spinner with the favorite list names of the given type,
     * preceded by the clear entry and the given create entry.
     */
    private void loadFavoriteNames(int type, String selectedItem) {

        String sqlString = "";
        SQLiteCursor c = null;

        try {
                sqlString = String.format(
                    Locale.getDefault(), com.drasalin.tcmaid.database.FavoritesDb.selectByTypeQuery(type));
                    c = (SQLiteCursor) database.rawQuery(sqlString, null);

            // The first two entries are always NO_LIST at position 0 and the create entry at
            // position 1, with saved names after them. onCancel and the blank-name path rely on
            // position 0 being NO_LIST.
            MainFragment2.spinnerItems.clear();
            MainFragment2.spinnerItems.add(com.drasalin.tcmaid.misc.AppUtils.NO_LIST);
            MainFragment2.spinnerItems.add(selectedItem);
            // Load all of the list names
            if (c.moveToFirst()) {
                do {
                    String tmpString;
                    // Column 1 of the query's result holds the list name.
                    tmpString = c.getString(1);
                    // Doubled quotes are turned back into single ones only when found after the
                    // first character. For example, "Dr''s" is listed as "Dr's".
                    if (tmpString.indexOf("''") > 0) {
                        tmpString = tmpString.replaceAll("''", "'");
                    }
                    MainFragment2.spinnerItems.add(tmpString);
                } while (c.moveToNext());
            }

                        c.close();

        } catch (SQLException ex) {
                        com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(ex);
                    } catch (NullPointerException e) {
                                com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", sqlString);
                                com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
                            } finally {
                                if (c != null && !c.isClosed()) {
                                    c.close();
                                }
                            }

        // The adapter is rebuilt even after a failed query, so the spinner shows whatever
        // spinnerItems holds at that point.
        spinnerAdapter = new com.drasalin.tcmaid.misc.SimpleTextAdapter<String>(getActivity(),
                    R.layout.spinner_item, emptyItemHelper,
                    MainFragment2.spinnerItems);

        spinnerAdapter
                    .setDropDownViewResource(R.layout.spinner_dropdown_item);

            favoriteSpinner.setAdapter(spinnerAdapter);

    }

    /**
     * Stores the selected items of the given tab as a comma separated
     * list under the tab's current favorite name.
     */
    private void saveTabSelections(int type, SQLiteDatabase database) {
        // Set bits are joined in ascending order: bits 3, 7 and 12 give "3,7,12". With no bit set,
        // the items field becomes empty. A write happens whenever the list name is non-empty,
        // and the dirty flag is cleared either way. An
        // unknown type does nothing.
        boolean isFirstRun = trueFlag;
        int pos;

        // type is a tab index, taken from tabIndex or from the current tab depending on the
        // caller.
        switch (type) {
            // For auricular
            case 0:
                auricularItems = "";
                // Walks the set bits with nextSetBit, starting each search one past the last bit
                // found, until the result is negative.
                for (pos = auricularSet.nextSetBit(0); pos >= 0; pos = auricularSet.nextSetBit(pos + 1)) {
                    if (isFirstRun) {
                        auricularItems = Integer.toString(pos);
                        isFirstRun = falseFlag;
                    } else {
                        auricularItems = auricularItems + ","
                                 + Integer.toString(pos);
                    }
                }
                if ((auricularItems != null) &&
                        (auricularName != null) && (auricularName.length() > 0)) {

                    // Passes both the list name and the tab index along with the new items text.
                    com.drasalin.tcmaid.database.FavoritesDb.updateItems(
                            database,
                            auricularItems,
                            auricularName,
                            type);
                }
                auricularDirty = falseFlag;
                break;
            // For diagnosis
            case 1:
                diagnosisItems = "";
                for (pos = diagnosisSet.nextSetBit(0); pos >= 0; pos = diagnosisSet.nextSetBit(pos + 1)) {
                    if (isFirstRun) {
                        diagnosisItems = Integer.toString(pos);
                        isFirstRun = falseFlag;
                    } else {
                        diagnosisItems = diagnosisItems + ","
                                 + Integer.toString(pos);
                    }
                }
                if ((diagnosisItems != null) &&
                        (diagnosisName != null) && (diagnosisName.length() > 0)) {

                    com.drasalin.tcmaid.database.FavoritesDb.updateItems(
                            database,
                            diagnosisItems,
                            diagnosisName,
                            type);
                }
                diagnosisDirty = falseFlag;
                break;
            // For formulas
            case 2:
                formulaItems = "";
                for (pos = formulaSet.nextSetBit(0); pos >= 0; pos = formulaSet.nextSetBit(pos + 1)) {
                    if (isFirstRun) {
                        formulaItems = Integer.toString(pos);
                        isFirstRun = falseFlag;
                    } else {
                        formulaItems = formulaItems + ","
                                 + Integer.toString(pos);
                    }
                }
                if ((formulaItems != null) &&
                        (formulaName != null) && (formulaName.length() > 0)) {

                    com.drasalin.tcmaid.database.FavoritesDb.updateItems(
                            database,
                            formulaItems,
                            formulaName,
                            type);
                }
                formulaDirty = falseFlag;
                break;
            // For herbs
            case 3:
                herbItems = "";
                for (pos = herbSet.nextSetBit(0); pos >= 0; pos = herbSet.nextSetBit(pos + 1)) {
                    if (isFirstRun) {
                        herbItems = Integer.toString(pos);
                        isFirstRun = falseFlag;
                    } else {
                        herbItems = herbItems + ","
                                 + Integer.toString(pos);
                    }
                }
                if ((herbItems != null) &&
                        (herbName != null) && (herbName.length() > 0)) {

                    com.drasalin.tcmaid.database.FavoritesDb.updateItems(
                            database,
                            herbItems,
                            herbName,
                            type);
                }
                herbDirty = falseFlag;
                break;
            // For points
            case 4:
                pointItems = "";
                for (pos = pointSet.nextSetBit(0); pos >= 0; pos = pointSet.nextSetBit(pos + 1)) {
                    if (isFirstRun) {
                        pointItems = Integer.toString(pos);
                        isFirstRun = falseFlag;
                    } else {
                        pointItems = pointItems + ","
                                 + Integer.toString(pos);
                    }
                }
                if ((pointItems != null) &&
                        (pointName != null) && (pointName.length() > 0)) {

                    com.drasalin.tcmaid.database.FavoritesDb.updateItems(
                            database,
                            pointItems,
                            pointName,
                            type);
                }
                pointDirty = falseFlag;
                break;
            // For tung
            case 5:
                tungItems = "";
                for (pos = tungSet.nextSetBit(0); pos >= 0; pos = tungSet.nextSetBit(pos + 1)) {
                    if (isFirstRun) {
                        tungItems = Integer.toString(pos);
                        isFirstRun = falseFlag;
                    } else {
                        tungItems = tungItems + ","
                                 + Integer.toString(pos);
                    }
                }
                if ((tungItems != null) &&
                        (tungName != null) && (tungName.length() > 0)) {

                    com.drasalin.tcmaid.database.FavoritesDb.updateItems(
                            database,
                            tungItems,
                            tungName,
                            type);
                }
                tungDirty = falseFlag;
                break;
        }
    }

    /**
     * The three items are added only when the menu is empty, so menu.getItem(0), (1) and (2) are
     * Clear, Delete and Rename in that order. Their ids 2, 3 and 4 are the ones
     * onOptionsItemSelected handles.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        int currentIndex;
        MenuItem clearItem;
        MenuItem deleteItem;
        MenuItem renameItem;

        if (menu.size() == 0) {

            menu.add(0, 2, 0, "Clear List").setIcon(
                    android.R.drawable.ic_menu_close_clear_cancel);
            menu.add(0, 3, 0, "Delete List").setIcon(
                    android.R.drawable.ic_menu_delete);
            menu.add(0, 4, 0, "Rename List").setIcon(
                    android.R.drawable.ic_menu_edit);
        }

        clearItem = menu.getItem(0);
        deleteItem = menu.getItem(1);
        renameItem = menu.getItem(2);

        currentIndex = tabHost.getCurrentTab();

        switch (currentIndex) {
            case 0:
                // Delete and Rename need a remembered list name on the current tab.
                if ((auricularName != null) && (auricularName.length() > 0)) {
                    deleteItem.setEnabled(trueFlag);
                    renameItem.setEnabled(trueFlag);
                } else {
                    deleteItem.setEnabled(falseFlag);
                    renameItem.setEnabled(falseFlag);
                }

                // The dirty test adds nothing to the second test, so Clear is enabled exactly when
                // the set has at least one bit, whatever the dirty flag says.
                if (((auricularDirty) && (auricularSet.cardinality() > 0)) || (auricularSet.cardinality() > 0)) {
                    clearItem.setEnabled(trueFlag);
                } else {
                    clearItem.setEnabled(falseFlag);
                }
                break;
            case 1:
                if ((diagnosisName != null) && (diagnosisName.length() > 0)) {
                    deleteItem.setEnabled(trueFlag);
                    renameItem.setEnabled(trueFlag);
                } else {
                    deleteItem.setEnabled(falseFlag);
                    renameItem.setEnabled(falseFlag);
                }

                if (((diagnosisDirty) && (diagnosisSet.cardinality() > 0)) || (diagnosisSet.cardinality() > 0)) {
                    clearItem.setEnabled(trueFlag);
                } else {
                    clearItem.setEnabled(falseFlag);
                }
                break;
            case 2:
                if ((formulaName != null) && (formulaName.length() > 0)) {
                    deleteItem.setEnabled(trueFlag);
                    renameItem.setEnabled(trueFlag);
                } else {
                    deleteItem.setEnabled(falseFlag);
                    renameItem.setEnabled(falseFlag);
                }

                if (((formulaDirty) && (formulaSet.cardinality() > 0)) || (formulaSet.cardinality() > 0)) {
                    clearItem.setEnabled(trueFlag);
                } else {
                    clearItem.setEnabled(falseFlag);
                }
                break;
            case 3:
                if ((herbName != null) && (herbName.length() > 0)) {
                    deleteItem.setEnabled(trueFlag);
                    renameItem.setEnabled(trueFlag);
                } else {
                    deleteItem.setEnabled(falseFlag);
                    renameItem.setEnabled(falseFlag);
                }

                if (((herbDirty) && (herbSet.cardinality() > 0)) || (herbSet.cardinality() > 0)) {
                    clearItem.setEnabled(trueFlag);
                } else {
                    clearItem.setEnabled(falseFlag);
                }
                break;
            case 4:
                if ((pointName != null) && (pointName.length() > 0)) {
                    deleteItem.setEnabled(trueFlag);
                    renameItem.setEnabled(trueFlag);
                } else {
                    deleteItem.setEnabled(falseFlag);
                    renameItem.setEnabled(falseFlag);
                }

                if (((pointDirty) && (pointSet.cardinality() > 0)) || (pointSet.cardinality() > 0)) {
                    clearItem.setEnabled(trueFlag);
                } else {
                    clearItem.setEnabled(falseFlag);
                }
                break;
            case 5:
                if ((tungName != null) && (tungName.length() > 0)) {
                    deleteItem.setEnabled(trueFlag);
                    renameItem.setEnabled(trueFlag);
                } else {
                    deleteItem.setEnabled(falseFlag);
                    renameItem.setEnabled(falseFlag);
                }

                if (((tungDirty) && (tungSet.cardinality() > 0)) || (tungSet.cardinality() > 0)) {
                    clearItem.setEnabled(trueFlag);
                } else {
                    clearItem.setEnabled(falseFlag);
                }
                break;
        }
    }

    /**
     * Routes the three list actions and the home action, and passes any other item to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 2: {
                // Clear
                reloadTabData(falseFlag);
                return trueFlag;
            }
            case 3: {
                showDeleteDialog();
                return trueFlag;
            }

            case 4: {
                showRenameDialog();
                return trueFlag;
            }

            case android.R.id.home:
                // On the first press, it clears the shared MainFragment2 search and title state
                // and requests a refresh. It then saves the current tab, cycles the database and
                // finishes the activity. Later presses only return true.
                if (!homeHandled) {
                    homeHandled = trueFlag;
                    MainFragment2.pendingRefresh = trueFlag;
                    MainFragment2.lastSearchText = null;
                    MainFragment2.primaryTitle = null;
                    MainFragment2.patientName = null;
                    MainFragment2.formulaName = null;
                    MainFragment2.diseaseName = null;
                    MainFragment2.menuTitle = null;
                    saveTabSelections(tabHost.getCurrentTab(), database);
                    closeDatabase();
                    openDatabase();
                    getActivity().finish();
                }
                return trueFlag;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the current tab's selection and reloads its list.
     */
    private void reloadTabData(boolean clearName) {
        // clearName is true when the tab should also forget its list name, as for a new list,
        // NO_LIST or a deleted list. The Clear menu action passes false.
        switch (tabHost.getCurrentTab()) {
            // For auricular
            case 0: {
                auricularSet.clear();
                if (!loading) {
                    loading = trueFlag;
                    // Loaders are kept on the activity's LoaderManager under ids 42 to 47.
                    // restartLoader replaces any existing loader with that id and calls
                    // onCreateLoader again, and forceLoad starts the query at once.
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(42,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                auricularDirty = falseFlag;
                if (clearName) {
                auricularName = null;
                }
                break;
            }
            // For diagnosis
            case 1: {
                diagnosisSet.clear();
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(43,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                diagnosisDirty = falseFlag;
                if (clearName) {
                diagnosisName = null;
                }
                break;
            }
            // For formulas
            case 2: {
                formulaSet.clear();
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(45,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                formulaDirty = falseFlag;
                if (clearName) {
                formulaName = null;
                }
                break;
            }
            // For herbs
            case 3: {
                herbSet.clear();
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(44,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                herbDirty = falseFlag;
                if (clearName) {
                herbName = null;
                }
                break;
            }
            // For points
            case 4: {
                pointSet.clear();
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(46,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                pointDirty = falseFlag;
                if (clearName) {
                pointName = null;
                }
                break;
            }
            // For tung
            case 5: {
                tungSet.clear();
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(47,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                tungDirty = falseFlag;
                if (clearName) {
                tungName = null;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Finds the current tab's list name. With a name, it stores it in the tab's delete field and
     * asks for confirmation, each tab with its own confirm and cancel listeners. With no name, or
     * an unknown tab, emptyFlag stays true and a modal alert says nothing is selected.
     */
    void showDeleteDialog() {
        String emptyName = null;
        boolean emptyFlag = trueFlag;

        switch (tabHost.getCurrentTab()) {
            // For auricular
            case 0:

                emptyName = auricularName;

                if (emptyName != null && emptyName.length() > 0) {
                    auricularDeleteName = auricularName;
                    emptyFlag = falseFlag;

                    // Ask the user if they really want to delete the list.
                    AlertDialog alertDialog =
                            new AlertDialog.Builder(
                                    getActivity())
                                    .create();
                    alertDialog.setTitle("Delete List?");

                    // The message shows the name captured just above.
                    alertDialog
                            .setMessage("Are you sure you want to delete '" +
                                    auricularDeleteName + "'?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.delete_button),
                            new ClearFirstSlotListener(this));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel_button),
                            new NoOpDialogListener3(this));

                    alertDialog.show();
                }
                break;

            // For diagnosis
            case 1:

                emptyName = diagnosisName;

                if (emptyName != null && emptyName.length() > 0) {
                    diagnosisDeleteName = diagnosisName;
                    emptyFlag = falseFlag;

                    // Ask the user if they really want to delete the list.
                    AlertDialog alertDialog =
                            new AlertDialog.Builder(
                                    getActivity())
                                    .create();
                    alertDialog.setTitle("Delete List?");

                    alertDialog
                    .setMessage("Are you sure you want to delete '" +
                                    diagnosisDeleteName + "'?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.delete_button),
                            new ClearSecondSlotListener(this));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel_button),
                            new NoOpDialogListener4(this));

                    alertDialog.show();
                }
                break;

            // For formulas
            case 2:

                emptyName = formulaName;

                if (emptyName != null && emptyName.length() > 0) {
                    formulaDeleteName = formulaName;
                    emptyFlag = falseFlag;

                    // Ask the user if they really want to delete the list.
                    AlertDialog alertDialog =
                            new AlertDialog.Builder(
                                    getActivity())
                                    .create();
                    alertDialog.setTitle("Delete List?");

                    alertDialog
                    .setMessage("Are you sure you want to delete '" +
                                    formulaDeleteName + "'?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.delete_button),
                            new ClearSlotTwoListener(this));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel_button),
                            new CancelSlotTwoListener(this));

                    alertDialog.show();
                }
                break;

            // For herbs
            case 3:

                emptyName = herbName;

                if (emptyName != null && emptyName.length() > 0) {
                    herbDeleteName = herbName;
                    emptyFlag = falseFlag;

                    // Ask the user if they really want to delete the list.
                    AlertDialog alertDialog =
                            new AlertDialog.Builder(
                                    getActivity())
                                    .create();
                    alertDialog.setTitle("Delete List?");

                    alertDialog
                    .setMessage("Are you sure you want to delete '" +
                                    herbDeleteName + "'?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.delete_button),
                            new ClearThirdSlotListener(this));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel_button),
                            new NoOpDialogListener5(this));

                    alertDialog.show();
                }
                break;

            // For points
            case 4:

                emptyName = pointName;

                if (emptyName != null && emptyName.length() > 0) {
                    pointDeleteName = pointName;
                    emptyFlag = falseFlag;

                    // Ask the user if they really want to delete the list.
                    AlertDialog alertDialog =
                            new AlertDialog.Builder(
                                    getActivity())
                                    .create();
                    alertDialog.setTitle("Delete List?");

                    alertDialog
                    .setMessage("Are you sure you want to delete '" +
                                    pointDeleteName + "'?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.delete_button),
                            new ClearSlotFourListener(this));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel_button),
                            new CancelSlotFourListener(this));

                    alertDialog.show();
                }
                break;

            // For tung
            case 5:

                emptyName = tungName;

                if (emptyName != null && emptyName.length() > 0) {
                    tungDeleteName = tungName;
                    emptyFlag = falseFlag;

                    // Ask the user if they really want to delete the list.
                    AlertDialog alertDialog =
                            new AlertDialog.Builder(
                                    getActivity())
                                    .create();
                    alertDialog.setTitle("Delete List?");

                    alertDialog
                    .setMessage("Are you sure you want to delete '" +
                                    tungDeleteName + "'?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.delete_button),
                            new ClearSlotFiveListener(this));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel_button),
                            new CancelFinishListener(this));

                    alertDialog.show();
                }
                break;

            default:
                break;
        }

        // The alert is modal. It cannot be cancelled by back or by an outside touch.
        if (emptyFlag) {
                AlertDialog alertDialog =
                    new AlertDialog.Builder(getActivity())
                            .create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage("No item has been selected to delete.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DismissPromptListener(this));
                alertDialog.show();
        }

    }

    /**
     * After a list is deleted (the delete prompt's confirm listeners): the tab forgets the list's
     * name and checks, the spinner is reloaded without it, and the message is shown.
     */
    void showSlotStatus(int type, String message) {
        // The 0 passed as icon is ignored by updateFavoriteOnIcon.
        updateFavoriteOnIcon(type, 0);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /** As showSlotStatus, without a message. This screen shows no per-list icon. */
    void updateFavoriteOnIcon(int type, int icon) {
        // Clears the tab's bits and name, then rereads list names from the database. A deleted
        // list drops out of the spinner, and since the name is now null, position 0 is selected.
        reloadTabData(trueFlag);
        refreshTabSpinner(tabHost.getCurrentTabTag());
    }

    /**
     * hasActiveFavorites is false only when all six favorite strings in settingsStore are null or
     * empty. For example, if only the herb favorites hold "5", it is true.
     */
    void updateItemsFlag() {
        if (((settingsStore.getAuricularFavorites() == null) || (settingsStore.getAuricularFavorites().length() == 0)) &&
                ((settingsStore.getDiagnosisFavorites() == null) || (settingsStore.getDiagnosisFavorites().length() == 0)) &&
                ((settingsStore.getFormulaFavorites() == null) || (settingsStore.getFormulaFavorites().length() == 0)) &&
                ((settingsStore.getHerbFavorites() == null) || (settingsStore.getHerbFavorites().length() == 0)) &&
                ((settingsStore.getPointFavorites() == null) || (settingsStore.getPointFavorites().length() == 0)) &&
                ((settingsStore.getTungFavorites() == null) || (settingsStore.getTungFavorites().length() == 0))) {
                MainFragment2.hasActiveFavorites = falseFlag;
        } else {
                MainFragment2.hasActiveFavorites = trueFlag;
        }
    }

    /**
     * The arrays are stored in a fixed order that restoreState reads back by index. sifl0 holds
     * the six dirty flags in tab order. sifl1 holds the current tab and tabIndex. sifl2 holds six
     * item strings followed by six names. The bit sets go under sifl3 to sifl8, with herbs at
     * sifl5 and formulas at sifl6.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            boolean[] booleans = { auricularDirty,
                    diagnosisDirty,
                    formulaDirty,
                    herbDirty,
                    pointDirty,
                    tungDirty};

            // Position 0 is the visible tab and position 1 is tabIndex. The two can differ while a
            // tab change is under way.
            int[] tabids = { tabHost.getCurrentTab(), tabIndex };

            String[] strings = { auricularItems,
                    diagnosisItems,
                    formulaItems,
                    herbItems,
                    pointItems,
                    tungItems,
                    auricularName,
                    diagnosisName,
                    formulaName,
                    herbName,
                    pointName,
                    tungName };

            outState.putBooleanArray("sifl0", booleans);
            outState.putIntArray("sifl1", tabids);
            outState.putStringArray("sifl2", strings);

            // Save selection bit arrays
            // For auricular
            outState.putLongArray("sifl3", auricularSet.toLongArray());
            // For diagnosis
            outState.putLongArray("sifl4", diagnosisSet.toLongArray());
            // For herbs
            outState.putLongArray("sifl5", herbSet.toLongArray());
            // For formulas
            outState.putLongArray("sifl6", formulaSet.toLongArray());
            // For points
            outState.putLongArray("sifl7", pointSet.toLongArray());
            // For tung
            outState.putLongArray("sifl8", tungSet.toLongArray());
        }
    }

    /**
     * Runs after onCreateView, so tabHost and the bit sets already exist when restoreState
     * replaces their state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore UI state from the savedInstanceState.
        // This bundle has also been passed to
        // onCreateView.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    /**
     * Expects every key that onSaveInstanceState writes. A bundle without them fails at the first
     * array access.
     */
    private void restoreState(Bundle savedInstanceState) {

        com.drasalin.tcmaid.misc.AppUtils.restoreSavedState(savedInstanceState, 0);

        if (savedInstanceState != null) {

            boolean[] booleans =
                    savedInstanceState.getBooleanArray("sifl0");
            auricularDirty = booleans[0];
            diagnosisDirty = booleans[1];
            formulaDirty = booleans[2];
            herbDirty = booleans[3];
            pointDirty = booleans[4];
            tungDirty = booleans[5];

            int[] tabids =
                    savedInstanceState.getIntArray("sifl1");
            // setCurrentTab can raise onTabChanged. That callback runs with the tabIndex and bit
            // sets as they stand before the lines below replace them.
            tabHost.setCurrentTab(tabids[0]);
            tabIndex = tabids[1];

            String[] strings =
                    savedInstanceState.getStringArray("sifl2");
            auricularItems = strings[0];
            diagnosisItems = strings[1];
            formulaItems = strings[2];
            herbItems = strings[3];
            pointItems = strings[4];
            tungItems = strings[5];
            auricularName = strings[6];
            diagnosisName = strings[7];
            formulaName = strings[8];
            herbName = strings[9];
            pointName = strings[10];
            tungName = strings[11];

            // Restore selection bit arrays
            // For auricular
            auricularSet =
                    new com.drasalin.tcmaid.misc.SelectionBitSet(savedInstanceState.getLongArray("sifl3"));
            // For diagnosis
            diagnosisSet =
                    new com.drasalin.tcmaid.misc.SelectionBitSet(savedInstanceState.getLongArray("sifl4"));
            // For herbs
            herbSet =
                    new com.drasalin.tcmaid.misc.SelectionBitSet(savedInstanceState.getLongArray("sifl5"));
            // For formulas
            formulaSet =
                    new com.drasalin.tcmaid.misc.SelectionBitSet(savedInstanceState.getLongArray("sifl6"));
            // For points
            pointSet =
                    new com.drasalin.tcmaid.misc.SelectionBitSet(savedInstanceState.getLongArray("sifl7"));
            // For tung
            tungSet =
                    new com.drasalin.tcmaid.misc.SelectionBitSet(savedInstanceState.getLongArray("sifl8"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with cancelSplashTimer in onResume. The database is closed here and reopened in
        // onResume.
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

        // timerActive being still true on resume is logged as a return from the background.
        if (FragmentBaseClass.timerActive) {
                            Log.d("ForeBackCheck",
                            "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();
        setHasOptionsMenu(trueFlag);
        openDatabase();

        MainFragment2.currentScreen = 20;

        // Rebuild the tabs if they were lost.
        if (this.tabHost == null) {
            this.tabHost = (TabHost) rootView.findViewById(R.id.tabhost);
            this.tabHost.setOnTabChangedListener(this);
            this.tabHost.setup();
            setupTabs();
        }
        // Rereads the list names with the reopened database and reselects the current tab's list.
        refreshTabSpinner(this.tabHost.getCurrentTabTag());

        MainFragment2.lastRequestCode = 16777216;
        MainFragment2.currentScreen = 19;

    }

    /**
     * Clears the shared MainFragment2 state and saves the current tab's selections, then cycles
     * the database and releases the favlist view. A failure while releasing the view is only
     * printed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MainFragment2.lastSearchText = null;
        MainFragment2.primaryTitle = null;
        MainFragment2.patientName = null;
        MainFragment2.formulaName = null;
        MainFragment2.diseaseName = null;
        MainFragment2.menuTitle = null;
        // The save runs before the final close, and it writes whenever the tab has a list name,
        // whatever its dirty flag.
        saveTabSelections(tabHost.getCurrentTab(), database);
        closeDatabase();
        openDatabase();
        closeDatabase();
        try {
            com.drasalin.tcmaid.misc.AppUtils.releaseView(rootView.findViewById(R.id.favlist));
        } catch (Exception e) {
                            e.printStackTrace();
                    }

            System.gc();
    }

    /**
     * Loads the items of the named favorite list into the tab's bit array
     * and reloads the tab's list.
     */
    private void loadFavoriteList(int type, String selectedItem, SQLiteDatabase database) {

        String[] items;

        switch (type) {
            // For auricular
            case 0:
                auricularName = selectedItem;
                auricularSet.clear();
                // Reads the stored items text for this name and type. The name is the spinner
                // text, which is the form loadFavoriteNames built.
                auricularItems = com.drasalin.tcmaid.database.FavoritesDb.getItemsByName(database, selectedItem, type);
                if ((auricularItems != null) && (auricularItems.length() > 0)) {
                    // Each comma-separated piece sets one bit, and negative values are skipped.
                    // For example, "3,7,12" sets bits 3, 7 and 12. A piece that is not a plain
                    // integer throws NumberFormatException, which this method does not catch.
                    items = auricularItems.split(",");
                    for (int i = 0; i < items.length; i++) {
                        int pos = Integer.parseInt(items[i]);
                        if (pos >= 0) auricularSet.set(pos);
                    }
                }
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(42,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                // The bit set now matches what is stored, so the tab starts clean.
                auricularDirty = falseFlag;
                break;
            // For diagnosis
            case 1:
                diagnosisName = selectedItem;
                diagnosisSet.clear();
                diagnosisItems = com.drasalin.tcmaid.database.FavoritesDb.getItemsByName(database, selectedItem, type);
                if ((diagnosisItems != null) && (diagnosisItems.length() > 0)) {
                    items = diagnosisItems.split(",");
                    for (int i = 0; i < items.length; i++) {
                        int pos = Integer.parseInt(items[i]);
                        if (pos >= 0) diagnosisSet.set(pos);
                    }
                }
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(43,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                diagnosisDirty = falseFlag;
                break;
            // For formulas
            case 2:
                formulaName = selectedItem;
                formulaSet.clear();
                formulaItems = com.drasalin.tcmaid.database.FavoritesDb.getItemsByName(database, selectedItem, type);
                if ((formulaItems != null) && (formulaItems.length() > 0)) {
                    items = formulaItems.split(",");
                    for (int i = 0; i < items.length; i++) {
                        int pos = Integer.parseInt(items[i]);
                        if (pos >= 0) formulaSet.set(pos);
                    }
                }
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(45,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                formulaDirty = falseFlag;
                break;
            // For herbs
            case 3:
                herbName = selectedItem;
                herbSet.clear();
                herbItems = com.drasalin.tcmaid.database.FavoritesDb.getItemsByName(database, selectedItem, type);
                if ((herbItems != null) && (herbItems.length() > 0)) {
                    items = herbItems.split(",");
                    for (int i = 0; i < items.length; i++) {
                        int pos = Integer.parseInt(items[i]);
                        if (pos >= 0) herbSet.set(pos);
                    }
                }
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(44,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                herbDirty = falseFlag;
                break;
            // For points
            case 4:
                pointName = selectedItem;
                pointSet.clear();
                pointItems = com.drasalin.tcmaid.database.FavoritesDb.getItemsByName(database, selectedItem, type);
                if ((pointItems != null) && (pointItems.length() > 0)) {
                    items = pointItems.split(",");
                    for (int i = 0; i < items.length; i++) {
                        int pos = Integer.parseInt(items[i]);
                        if (pos >= 0) pointSet.set(pos);
                    }
                }
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(46,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                pointDirty = falseFlag;
                break;
            // For tung
            case 5:
                tungName = selectedItem;
                tungSet.clear();
                tungItems = com.drasalin.tcmaid.database.FavoritesDb.getItemsByName(database, selectedItem, type);
                if ((tungItems != null) && (tungItems.length() > 0)) {
                    items = tungItems.split(",");
                    for (int i = 0; i < items.length; i++) {
                        int pos = Integer.parseInt(items[i]);
                        if (pos >= 0) tungSet.set(pos);
                    }
                }
                if (!loading) {
                    loading = trueFlag;
                    androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(47,
                            null, (loaderCallbacks = this)).forceLoad();
                }
                tungDirty = falseFlag;
                break;
        }
    }

    /**
     * A SQLException from closing is logged and the field keeps its reference. Any other exception
     * clears the field. Both paths then ask the runtime for garbage collection.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException ex) {
                com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(ex);
            } catch (Exception e) {
                database = null;
            }
            System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Every successful open builds and loads a new AppSettings from that database. If the open
     * throws a SQLException, a message dialog asks for a restart and settingsStore keeps its
     * previous value.
     */
    private void openDatabase() {

        try {
            database = DatabaseManager.getInstance(
                    getActivity()).openDatabase(getActivity());
            settingsStore = new AppSettings();
            settingsStore.load(database);
        } catch (SQLException ex) {
                        MessageDialog.newInstance("Attention",
                                    "Please restart TCM Clinic Aid. The database" +
                                    " was not able to reopen.")
                                .show((getActivity())
                                .getSupportFragmentManager(), "dialog");
                    }
    }

    /**
     * For ids 42 to 47, it sets the tab's uri, projection and sort order, then rebuilds the tab's
     * temporary table inside one transaction. An unknown id skips the rebuild and builds a loader
     * with a null uri.
     */
    @Override
    public androidx.loader.content.Loader<Cursor>
        onCreateLoader(int id, Bundle args) {

        // This is called when a new Loader needs to be created.

        Uri baseUri = null;
        String[] projection = null;

        // Rebuild the temporary table for the given id, then
        // create and return a CursorLoader for it.

        switch(id) {
            // For auricular
            case 42: {
                baseUri = com.drasalin.tcmaid.database.AuricularQueries.tAuricularUri;
                projection = auricularProjection;
                sortOrder = pointSortKey;

                // setTransactionSuccessful is reached only when every statement succeeds.
                // Otherwise endTransaction in the finally block rolls the whole rebuild back.
                database.beginTransaction();
                try {
                    // The filter setting is switched off while the select is built and put back
                    // afterwards. If any statement throws, the transaction undoes the switch in
                    // the database; the loaded settings keep it false.
                    boolean useLocal = settingsStore.isAuricularFiltered();
                    settingsStore.setAuricularFiltered(false, database);

                    if (com.drasalin.tcmaid.misc.AppUtils.DEBUG_INSERT) {
                    Log.d("createCursor()",
                        "Inserting into t_auricular");
                    }

                    // The steps run in a fixed order: empty the temporary table, fill it from the
                    // select, then build the index.
                    String deleteAuricular = AuricularQueries.buildDelete("t_auricular");
                    database.execSQL(deleteAuricular);

                    String ftsAuricularWhere = AuricularQueries.buildSelect(database, settingsStore);
                    String insertAuricular = AuricularQueries.buildInsert("t_auricular", ftsAuricularWhere);
                    database.execSQL(insertAuricular);

                    String createAuricularIndex = AuricularQueries.buildIndex();
                    database.execSQL(createAuricularIndex);

                    settingsStore.setAuricularFiltered(useLocal, database);
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                    com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(ex);
                } finally {
                    database.endTransaction();
                }

                break;
            }
            // For diagnosis
            case 43: {
                baseUri = com.drasalin.tcmaid.database.ZangfuPathologyQueries.tableContentUri;
                projection = diagnosisProjection;
                sortOrder = pathologySortKey;

                database.beginTransaction();
                try {
                    boolean useLocal = settingsStore.isDiagnosisFiltered();
                    settingsStore.setDiagnosisFiltered(false, database);

                    if (com.drasalin.tcmaid.misc.AppUtils.DEBUG_INSERT) {
                    Log.d("createDiagnosisCursor()",
                            "Inserting into t_zangfupathology");
                    }

                    String deleteAll = ZangfuPathologyQueries.deleteAll();
                    database.execSQL(deleteAll);

                    // The select is built while the diagnosis filter setting is switched off. It
                    // is then wrapped into an insert for the pathology table.
                    String orderedQuery = ZangfuPathologyQueries.buildSelect(99,
                            database, settingsStore);
                    String insertIntoPathology = ZangfuPathologyQueries.buildInsert(orderedQuery);
                    database.execSQL(insertIntoPathology);

                    String dropIndex = ZangfuPathologyQueries.buildIndex();
                    database.execSQL(dropIndex);

                    settingsStore.setDiagnosisFiltered(useLocal, database);
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(ex);
                        } finally {
                            database.endTransaction();
                        }

                break;
            }
            // For herbs
            case 44: {
                baseUri = com.drasalin.tcmaid.database.MateriaMedicaQueries.tHerbsUri;
                projection = herbProjection;
                // This sorts on herbNameColumn, as chosen in onCreateView.
                sortOrder = herbNameColumn;

                database.beginTransaction();
                try {
                    boolean useLocal = settingsStore.isHerbFiltered();
                    settingsStore.setHerbFiltered(false, database);

                    if (com.drasalin.tcmaid.misc.AppUtils.DEBUG_INSERT) {
                    Log.d("createHerbCursor()",
                        "Inserting into t_herbs");
                    }

                    // The herbs table is emptied and refilled from a select ordered by the chosen
                    // herb name column.
                    String deleteSql = MateriaMedicaQueries.deleteFromSql("t_herbs");
                    database.execSQL(deleteSql);

                    String orderedQuery = MateriaMedicaQueries.buildOrderedQuery(herbNameColumn,
                            database, settingsStore, "");
                    String insertHerbSql = MateriaMedicaQueries.insertHerbSql("t_herbs", orderedQuery);
                    database.execSQL(insertHerbSql);

                    settingsStore.setHerbFiltered(useLocal, database);
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(ex);
                        } finally {
                            database.endTransaction();
                        }

                break;
            }
            // For formulas
            case 45: {
                baseUri = com.drasalin.tcmaid.database.FormulaQueries.tFormulasUri;
                projection = formulaProjection;
                sortOrder = formulaSortColumn;

                database.beginTransaction();
                try {
                    boolean useLocal = settingsStore.isFormulaFiltered();
                    settingsStore.setFormulaFiltered(false, database);

                    if (com.drasalin.tcmaid.misc.AppUtils.DEBUG_INSERT) {
                    Log.d("createFormulasCursor()",
                        "Inserting into t_formulas");
                    }

                    String deleteAllSql = FormulaQueries.deleteAllSql("t_formulas");
                    database.execSQL(deleteAllSql);

                    String orderedQuery = FormulaQueries.buildFilteredListQuery(formulaNameColumn,
                            database, settingsStore, "");
                    // formulaNameMode is passed to the insert builder alongside the select.
                    String insertFormulaSql = FormulaQueries.insertLocalizedSql("t_formulas",
                            orderedQuery, formulaNameMode);
                    database.execSQL(insertFormulaSql);

                    settingsStore.setFormulaFiltered(useLocal, database);
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(ex);
                        } finally {
                            database.endTransaction();
                        }

                break;
            }
            // For points
            case 46: {
                baseUri = com.drasalin.tcmaid.database.PointQueries.tPointsUri;
                projection = pointProjection;
                // Orders points by channel prefix. For example, "ST36" ranks 3, "REN12" ranks 14
                // and "M-HN3" ranks 15. A name matching no prefix gets NULL, which SQLite sorts
                // first in ascending order. There is no second key, so points in the same group
                // come back in whatever order SQLite produces.
                sortOrder = "CASE" +
                " WHEN abbr_name LIKE 'LU%' THEN 1" +
                " WHEN abbr_name LIKE 'LI%' THEN 2" +
                " WHEN abbr_name LIKE 'ST%' THEN 3" +
                " WHEN abbr_name LIKE 'SP%' THEN 4" +
                " WHEN abbr_name LIKE 'HT%' THEN 5" +
                " WHEN abbr_name LIKE 'SI%' THEN 6" +
                " WHEN abbr_name LIKE 'BL%' THEN 7" +
                " WHEN abbr_name LIKE 'KI%' THEN 8" +
                " WHEN abbr_name LIKE 'PC%' THEN 9" +
                " WHEN abbr_name LIKE 'SJ%' THEN 10" +
                " WHEN abbr_name LIKE 'GB%' THEN 11" +
                " WHEN abbr_name LIKE 'LV%' THEN 12" +
                " WHEN abbr_name LIKE 'DU%' THEN 13" +
                " WHEN abbr_name LIKE 'REN%' THEN 14" +
                " WHEN abbr_name LIKE 'M-HN%' THEN 15" +
                " WHEN abbr_name LIKE 'N-HN%' THEN 16" +
                " WHEN abbr_name LIKE 'M-BW%' THEN 17" +
                " WHEN abbr_name LIKE 'N-BW%' THEN 18" +
                " WHEN abbr_name LIKE 'M-CA%' THEN 19" +
                " WHEN abbr_name LIKE 'N-CA%' THEN 20" +
                " WHEN abbr_name LIKE 'M-LE%' THEN 21" +
                " WHEN abbr_name LIKE 'N-LE%' THEN 22" +
                " WHEN abbr_name LIKE 'M-UE%' THEN 23" +
                " WHEN abbr_name LIKE 'N-UE%' THEN 24" +
                " END";

                database.beginTransaction();
                try {
                    boolean useLocal = settingsStore.isPointFiltered();
                    settingsStore.setPointFiltered(false, database);

                    if (com.drasalin.tcmaid.misc.AppUtils.DEBUG_INSERT) {
                    Log.d("createPointCursor()",
                    "Inserting into t_points");
                    }

                    String deleteSql = PointQueries.buildDelete("t_points");
                    database.execSQL(deleteSql);

                    // Point settings are reloaded before the select is built from them.
                    settingsStore.loadPointSettings();

                    String orderedQuery = PointQueries.buildSelect(database, settingsStore);
                    String insertPointSql = PointQueries.buildInsert(orderedQuery);
                    // With point name mode 2, the insert takes names from the englishname column
                    // instead of the name column.
                    if (settingsStore.getPointNameMode() == 2) {
                        insertPointSql = insertPointSql.replaceAll("pointslocation.name", "pointslocation.englishname");
                    }

                    database.execSQL(insertPointSql);

                    settingsStore.setPointFiltered(useLocal, database);
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(ex);
                        } finally {
                            database.endTransaction();
                        }

                break;
            }
            // For tung
            case 47: {
                baseUri = com.drasalin.tcmaid.database.TungData.tTungUri;
                projection = tungProjection;
                // Values containing any character other than a digit or a dot sort as text, and
                // the rest sort as numbers. SQLite puts numbers before text, so "2" sorts before
                // "10", and both sort before an entry such as "A1".
                sortOrder = "CASE " +
                "WHEN point_number GLOB '*[^0-9.]*' THEN point_number " +
                "ELSE cast(point_number AS real) END ";

                database.beginTransaction();
                try {
                    boolean useLocal = settingsStore.isTungFiltered();
                    settingsStore.setTungFiltered(false, database);

                    if (com.drasalin.tcmaid.misc.AppUtils.DEBUG_INSERT) {
                        Log.d("createTungCursor()",
                        "Inserting into t_tung");
                    }

                    String deleteAllSql = TungData.buildDelete();
                    database.execSQL(deleteAllSql);

                    String orderedQuery = TungData.buildSelect(database, settingsStore);
                    String insertTungSql = TungData.buildInsert(orderedQuery);
                    // With tung name mode 2, the insert takes names from the english_name column
                    // instead of the name column.
                    if (settingsStore.getTungNameMode() == 2) {
                        insertTungSql = insertTungSql.replaceAll("mastertung.name", "mastertung.english_name");
                    }

                    database.execSQL(insertTungSql);

                    String dropTungIndexSql = TungData.buildIndex();
                    database.execSQL(dropTungIndexSql);
                    settingsStore.setTungFiltered(useLocal, database);
                    database.setTransactionSuccessful();
                } catch (SQLException ex) {
                            com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(ex);
                        } finally {
                            database.endTransaction();
                        }

                break;
            }
            default:
                break;
        }

        // The CursorLoader runs its query through the ContentResolver for baseUri on a background
        // thread, and delivers the result to onLoadFinished.
        androidx.loader.content.CursorLoader loader =
            new androidx.loader.content.CursorLoader(
            getActivity(),
            baseUri,
            projection,
            selection,
            selectionArgs,
            sortOrder);

        return loader;
    }

    /**
     * Copies column 0 of every row into the MainFragment2 id list for the loader's id, then gives
     * the cursor to that tab's adapter. Loader 42 fills auricularIds, 43 herbIds, 44 compareIds,
     * 45 formulaResultIds, 46 pointResultIds and 47 tungIds.
     */
    public void loadCursorIntoList(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        int id = -1;

        // Collect the row ids and hand the cursor to the tab's adapter.
        id = loader.getId();

        if (cursor != null && !cursor.isClosed()) {
            try {
                // A database closed by onPause or closeDatabase is reopened before the cursor is
                // read.
                if (database == null || !database.isOpen()) {
                            openDatabase();
                        }
                        cursor.getCount();

                switch(id) {
                case 42: {
                    MainFragment2.auricularIds.clear();
                    // Ids are added in cursor order, which is the sort order chosen in
                    // onCreateLoader, so list positions and id positions line up.
                    if (cursor.moveToFirst()) {
                        do {
                            int pos = cursor.getInt(0);
                            MainFragment2.auricularIds.add(pos);
                        } while (cursor.moveToNext());
                    }
                    // swapCursor replaces the adapter's cursor without closing the old one, which
                    // leaves closing to the loader.
                    auricularAdapter.swapCursor(cursor);
                    break;
                }
                case 43: {
                    MainFragment2.herbIds.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            int pos = cursor.getInt(0);
                            MainFragment2.herbIds.add(pos);
                        } while (cursor.moveToNext());
                    }
                    diagnosisAdapter.swapCursor(cursor);
                    break;
                }
                case 44: {
                    MainFragment2.compareIds.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            int pos = cursor.getInt(0);
                            MainFragment2.compareIds.add(pos);
                        } while(cursor.moveToNext());
                    }
                    herbAdapter.swapCursor(cursor);
                    break;
                }
                case 45: {
                    MainFragment2.formulaResultIds.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            int pos = cursor.getInt(0);
                            MainFragment2.formulaResultIds.add(pos);
                        } while(cursor.moveToNext());
                    }
                    formulaAdapter.swapCursor(cursor);
                    break;
                }
                case 46: {
                    MainFragment2.pointResultIds.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            int pos = cursor.getInt(0);
                            MainFragment2.pointResultIds.add(pos);
                        } while(cursor.moveToNext());
                    }
                    pointAdapter.swapCursor(cursor);
                    break;
                }
                case 47: {
                    MainFragment2.tungIds.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            int pos = cursor.getInt(0);
                            MainFragment2.tungIds.add(pos);
                        } while(cursor.moveToNext());
                    }
                    tungAdapter.swapCursor(cursor);
                    break;
                }
                default:
                    break;
                }
            } catch (SQLException ex) {
                        com.drasalin.tcmaid.database.DatabaseHelper.logSqlException(ex);
                    }
        }

        // Cleared even when the cursor was null or closed, or reading it failed, so later reloads
        // can restart their loaders.
        loading = falseFlag;
    }

    /**
     * Sets the reset loader's adapter cursor to null so the list stops reading a cursor the loader
     * is about to close, and clears the loading guard.
     */
    @Override
    public void
    onLoaderReset(androidx.loader.content.Loader loader) {

        // This is called when the last cursor provided to
        // the adapter is about to be closed.
        // We need to make sure we are no longer using it.

        switch (loader.getId()) {
            // For auricular
            case 42:
                auricularAdapter.swapCursor(null);
                break;
            // For diagnosis
            case 43:
                diagnosisAdapter.swapCursor(null);
                break;
            // For herbs
            case 44:
                herbAdapter.swapCursor(null);
                break;
            // For formulas
            case 45:
                formulaAdapter.swapCursor(null);
                break;
            // For points
            case 46:
                pointAdapter.swapCursor(null);
                break;
            // For tung
            case 47:
                tungAdapter.swapCursor(null);
                break;
            default:
                break;
        }
        loading = falseFlag;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onDelete(String reserved) {
        // Not used by this screen.
    }

}
