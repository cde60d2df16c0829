/*
 * Lists zangfu pathology records in a ListView under section headers, with a touchable side index
 * for jumping between sections. On each load, onCreateLoader runs SQL built around a query string
 * held in MainFragment2's static fields and returns a CursorLoader. populateFromCursor turns the
 * rows into PointCategory entries, and buildList turns those into header rows, entry rows and the
 * side index. setDisplayMode rebuilds the query and sort for letter or organ grouping and restarts
 * the loader, while the menu opens the SortOrderDialog, the search dialog or the add screen. State
 * is shared with other screens through MainFragment2 statics, SelectionStackHelper and the
 * "primarykeys" preferences, and the database is closed in onPause and reopened when needed.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.database.ZangfuPathologyQueries;
import com.drasalin.tcmaid.dialogs.AddDiagnosisFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.ItemListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment is its own loader callbacks. onActivityCreated stores this in loaderCallbacks, and
 * startLoader and restartLoader both hand that field to LoaderManager, so it must be set before
 * either runs. buildList also installs the fragment as the list's item click listener.
 */
public class DiagnosisListFragment extends Fragment implements AdapterView.OnItemClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks {
    // Read by its search task (SearchTask): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchScope = true;
    boolean searching;
    androidx.fragment.app.Fragment searchResults;
    /**
     * These are instance fields, not constants; alwaysFalse takes the negation of alwaysTrue when
     * the instance is created, and both are used in place of literal booleans throughout.
     */
    boolean alwaysTrue = true;
    boolean alwaysFalse = !alwaysTrue;
    View rootView;
    ListView listView;
    Fragment childFragment;
    private final String tableName = "t_zangfupathology";
    /**
     * startLoader puts these two columns into the projection in this order. That order is why
     * populateFromCursor reads the id with getInt(0) and the name with getString(1), and why
     * onCreateLoader can filter on idColumn.
     */
    private final String idColumn = "_id";
    private final String nameColumn = "pathology";
    /**
     * Number of entries in sectionIndex, as last counted by buildSideIndex; jumpToSection divides
     * the index height by it.
     */
    private int sectionCount;
    /**
     * ORDER BY text handed to the CursorLoader. setDisplayMode switches it between the plain name
     * column and the organ-ranking CASE expression. onCreateLoader omits it when the section is 1
     * and the default sort order setting is on.
     */
    private String sortColumn = nameColumn;
    /**
     * Built in onCreateLoader. Both stay null unless the current primaryTitle is recognised as an
     * id selection; in that case the query filters on _id, with primaryTitles as the arguments.
     * onResume also clears them when it handles a pending refresh.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * Only startLoader assigns this; restartLoader reuses whatever it already holds.
     */
    private String[] projection;
    boolean debugQueryEnabled=false;

    /**
     * Read only by logRawQuery, which runs when debugQueryEnabled is set.
     */
    private static String pathologyQuery = "SELECT _id, pathology FROM zangfupathology";

    /**
     * Scroll state filled by onSaveInstanceState or restoreListState; populateFromCursor reapplies
     * savelListState after each load. onItemClick also refreshes listPosition when the
     * keep-scroll-position setting is on.
     */
    private Parcelable savelListState = null;
    int listPosition=0;
    int itemPosition=0;
    /**
     * Pixel height of the side index layout. It is read again in jumpToSection because it stays 0
     * until the layout has been measured.
     */
    private int indexHeight=0;
    /**
     * Grouping mode. 0 groups rows by the first letter of the name; any other value groups them by
     * an organ abbreviation. setDisplayMode changes it and stores 2 back as 0 outside results
     * screens.
     */
    private int displayMode;
    private boolean romanizedMode=alwaysFalse;
    /**
     * Sum of the main and user favourite counts from refreshState. On results screens, zero hides
     * the item that opens the sort dialog. The dialog receives this count only while favourites
     * are shown.
     */
    private int pendingCount=0;

    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Handle obtained from DatabaseManager. On success closeDatabase leaves this field set, so
     * callers check isOpen before use; it is reopened in onActivityCreated, onResume and
     * populateFromCursor.
     */
    private SQLiteDatabase database; // custom database interface
    /**
     * Settings loaded from the database in openDatabase. refreshState reopens the database when
     * this is null, then reads the count, scroll and romanization flags from it.
     */
    AppSettings queryHelper;
    /**
     * Set by startLoader and restartLoader, and cleared by populateFromCursor or onLoaderReset.
     * setDisplayMode and onResume do not restart the loader while it is set.
     */
    private boolean loading;
    /**
     * When set, each loaded row costs one extra user-exists query, and the row's colour shows the
     * result.
     */
    private boolean showCounts = alwaysFalse;
    private boolean keepScrollPosition=alwaysFalse;


    /**
     * Rows of the last load in cursor order, with empty names removed. onItemClick searches this
     * list by id to turn a tapped row into an entry index.
     */
    private ArrayList<PointCategory> entries = new ArrayList<PointCategory>();
    private ResultAdapter adapter = new ResultAdapter();
    /**
     * Holds one Object[] per section: the upper-cased label, the first item index and the last
     * item index. The indices count header rows as well as entries. The side index takes its
     * labels from element 0.
     */
    private List<Object[]> sectionIndex = new ArrayList<Object[]>();
    /**
     * Maps a category, upper-cased as in sectionIndex, to the list index of its header row.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();

    /**
     * Updated on every click, including ignored ones, so taps that keep arriving less than 750 ms
     * apart keep being ignored.
     */
    private long lastClickTime;
    /**
     * Static, so every instance shares them; jumpToSection maps touchY to a section.
     */
    static float touchX, touchY;

    /**
     * Makes the home button run exitApp and finish at most once for this instance.
     */
    private boolean exiting=false;

    /**
     * onResume sets this when the splash timer was still active, meaning the app came back from
     * the background. That resume then skips the reload and clears the flag.
     */
    private boolean resumedFromBackground=false;

    /**
     * Static reference to the instance that last opened the sort or search dialog; each new
     * opening replaces it.
     */
    static DiagnosisListFragment activeInstance;

    /**
     * The raw Loader type delivers the data as Object. It is cast to the Cursor that the
     * CursorLoader from onCreateLoader produces.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        populateFromCursor(loader, (Cursor)data);

    }

    /**
     * Divides the side index into equal slots, one per section, and scrolls the list to the header
     * of the touched slot. For example, a 600-pixel index with 20 sections gives 30-pixel slots,
     * so touchY 310 gives index 10. An index past the last section, such as one from a touch below
     * the index, does nothing.
     */
    public void jumpToSection(){
        LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.sideIndex);
        indexHeight=linearLayout.getHeight();

        int index= (int)(touchY/((double)indexHeight/(double)sectionCount));
        if (index< sectionIndex.size()) {
            Object[] sectionTitle = sectionIndex.get(index);
            // sectionPositions uses the same upper-cased label that buildList stored as element 0,
            // so this lookup finds that section's header row.
            int key = sectionPositions.get(sectionTitle[0]);
            listView.setSelection(key);
        }
    }

    /**
     * Fills the side index with section labels, thinning them when there are more sections than
     * 20-pixel rows. The section count is halved until it fits the row budget, and the step is the
     * integer quotient of sections by that count. For example, a 300-pixel index allows 15 rows,
     * so 40 sections halve to 20 and then 10, the step is 4, and sections 1, 5, 9 and so on up to
     * 37 get labels.
     */
    public void buildSideIndex() {
        try {
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.sideIndex);
            linearLayout.removeAllViews();
            sectionCount = sectionIndex.size();
            if(sectionCount<1)
                return;

            // The integer division happens before the floor, so a 310-pixel index still gives 15
            // rows. Before layout the height is 0, so the halving drives the count to 0, the step
            // falls back to 1 and every section gets a label.
            int rowCount =(int)Math.floor(linearLayout.getHeight()/20);
            int counter = sectionCount;

            while (counter>rowCount){
                counter/=2;
            }

            double step;
            // sectionCount/counter is integer division, so 26 sections with a count of 13 give
            // step 2, and 27 sections with 13 also give 2.
            if (counter>0)
                step=sectionCount/counter;
            else
                step=1;

            // i counts sections from 1 and is converted back to a 0-based index. Labels are added
            // at 1, 1+step and so on, while i stays within sectionCount.
            for (double i = 1; i <= (double)sectionCount; i+=step) {
                String text = sectionIndex.get((int) i -1)[0].toString();
                TextView textView = new TextView(getActivity());
                textView.setText(text);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(15);
                // Weight 1 on every label splits the index height equally among them.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                textView.setLayoutParams(params);

                linearLayout.addView(textView);

            } // end loop
            indexHeight=linearLayout.getHeight();

            // Each rebuild installs a new listener that is given this fragment.
            linearLayout.setOnTouchListener(new TouchPositionListener6(this));

        } catch (NullPointerException ex) {
            // A missing root view or side index layout ends the build quietly, and the list is
            // left without an index.
            ex.printStackTrace();

        }

    } // end of buildSideIndex

    /**
     * Turns entries into a flat list of header and entry rows, records each section's range in
     * sectionIndex and its header row in sectionPositions, then installs the adapter, click
     * listener and side index. A new section starts whenever a row's category differs from the
     * previous row's. A category that returns after another therefore gets a second header, and
     * its map entry points to the later one. Example with rank 1: Acute, Apple and Blood give
     * header A at 0, rows at 1 and 2, header B at 3 and a row at 4, so the sections are {A,0,2}
     * and {B,3,4}.
     */
    protected void buildList() {


        // Construct the data source
        sectionIndex.clear();
        sectionPositions.clear();
        List<ListItem> items = new ArrayList();
        String currentCategory = null;
        String nextCategory;

        int count=0, sectionStart=0;
        int categoryRank;
        // matches() requires the whole category to be one digit. Only a single-character category
        // such as "3" becomes "#"; a longer category that starts with a digit stays as it is.
        Pattern pattern = Pattern.compile("[0-9]");


        if (entries.size() > 0) {

            for (int i = 0; i < entries.size(); i++) {
                PointCategory entry = entries.get(i);
                String entryName = entry.getName();
                String entryDesc = entry.getDesc();
                categoryRank = entry.getRank();
                int id = entry.getId();

                int points = entry.getPoints();

                // Entries with a null or empty name, or a negative rank, are dropped before
                // grouping, so they get neither a header nor a row.
                if (entryName == null)
                    continue;

                if (entryName.length() == 0)
                    continue;

                if (categoryRank < 0)
                    continue;

                // In letter mode the category is the first rank characters of the name, capped at
                // the name's length. populateFromCursor gives rank 1, so "Heart Qi" files under
                // "H".
                nextCategory = entryName.substring(0,Math.min(entryName.length(),categoryRank));

                if (displayMode==1){
                    // In mode 1 the category comes from the description instead.
                    // populateFromCursor sets that to a five-character pair label with rank 5, or
                    // a two-character organ label with rank 2. The substring therefore takes the
                    // whole label, for example "SP/ST" or "HT".
                    nextCategory = entryDesc.substring(0,categoryRank);
                }

                // some category names begin with numbers
                // group those under "#"
                Matcher m2 = pattern.matcher(nextCategory);
                if (m2.matches())
                    nextCategory = "#";

                if (currentCategory != null) {
                    if (!nextCategory.equals(currentCategory)) {
                        // Closes the previous section at the last item added so far, before this
                        // row's header is appended; the next section starts right after it.
                        count = items.size() - 1;
                        Object[] section = {currentCategory.toUpperCase(Locale.UK), sectionStart, count};
                        sectionIndex.add(section);
                        sectionStart = count + 1;
                    }

                }

                // This is also true for the first surviving entry, since currentCategory is still
                // null, so a non-empty list always opens with a header.
                if (!nextCategory.equals(currentCategory)) {
                    items.add(new TextItem(nextCategory));
                    // sectionStart has just moved past the closed section, so it equals the index
                    // the new header is about to take; for the first header it is still 0.
                    sectionPositions.put(nextCategory.toUpperCase(Locale.UK), sectionStart);

                }

                items.add(new ResultEntry(entryName, entryDesc, id, points));

                currentCategory = nextCategory;

            } // end of for loop
        } // end of if

        // The loop never closes the last section, so it is closed here. With no surviving entries,
        // currentCategory stays null, sectionIndex stays empty and buildSideIndex leaves the index
        // blank.
        if (currentCategory != null) {
            count = items.size() - 1;
            Object[] section = {currentCategory.toUpperCase(Locale.UK), sectionStart, count};
            sectionIndex.add(section);

        }


        // populateFromCursor reapplies the saved scroll state after this returns.
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        buildSideIndex();

     }

    /**
     * Opens the detail screen for the tapped record. A tap less than 750 ms after the previous one
     * is ignored, and a negative id from textView1's tag ends the click. The position passed on is
     * the record's index in entries, found by id. If no entry has that id, the adapter position,
     * which counts header rows, is kept.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        long currentTime=System.currentTimeMillis();
        long deltaTime=currentTime-lastClickTime;
        lastClickTime=currentTime;

        if(deltaTime<750)
            return;

        TextView textView1=(TextView) v.findViewById(R.id.textView1);
        textView1.getText().toString();

        // The tag on the row's textView1 is read as the Integer record id.
        Integer entryID=(Integer)textView1.getTag();

        if (entryID<0)
            return;

            for (int i = 0; i < entries.size(); i++)
            {
                PointCategory entry = entries.get(i);
                int entryId = entry.getId();

                if(entryId==entryID) {
                    position=i;
                    break;
                }
            }

        Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", entryID, position));

        if (position < 0)
            return;

        if(keepScrollPosition){
            listPosition=parent.getFirstVisiblePosition();
        }

        Log.d("DL:onClick()","position = "+ Integer.toString(position)+", id = "+Long.toString(entryID));

        // Pushes the current top path onto the front of the navigation stack before the detail
        // state is set.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());

        // For id 42 this gives "main.zangfupathology._id=42". It is stored with recordId and with
        // the entry index in selectedSection.
        String actualTitle = "main.zangfupathology._id="+Integer.toString(entryID);
        MainFragment2.primaryTitle = actualTitle;
        MainFragment2.recordId = entryID;
        MainFragment2.selectedSection = position;
        // Uses the same numeric key that this fragment passes to SelectionStackHelper everywhere
        // else.
        SelectionStackHelper.pushSelectionArguments(-2147483640);

        //
        //save _id for onResume after termination (e.g., rotation)
        //
        SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sidiag8", MainFragment2.primaryTitle);
        editor.apply();

        // Replaces the whole base layout and adds the transaction to the back stack, so Back
        // brings this list back.
        getFragmentManager().beginTransaction().replace(R.id.base_layout, new ItemListFragment(), "DiagnosisDetail").addToBackStack(null).commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    /**
     * Inflates the list layout and, when data is ready, requests the saved portrait or
     * reverse-portrait orientation; any other saved value leaves the request unchanged. A failure
     * is sent to Crashlytics and answered with a non-cancelable dialog whose OK closes the
     * database and finishes the activity. rootView is returned as it is, which is null if
     * inflation failed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle extras) {

        super.onCreateView(inflater, container, extras);

        if (extras != null) {
            AppUtils.restoreSavedState(extras, 4);
        }

        AppUtils.restoreSavedState(extras, 4);

        try {

            if (MainFragment2.isDataReady) {

                int saveOrient = AppUtils.getSavedOrientation(getActivity(), 1);
                if (saveOrient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (saveOrient == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            rootView = inflater.inflate(R.layout.list_alphabet_w_language,
                    container, false);

            listView = (ListView) rootView.findViewById(R.id.programsList);
            listView.setDivider(null);

            // Debug only: dumps the pathology rows to the log.
            if(debugQueryEnabled) {
                logRawQuery();
            }

        } catch( Exception e) {

            Crashlytics
                    .getInstance().core
                    .setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");

            alertDialog.setCanceledOnTouchOutside(alwaysFalse);

            alertDialog.setCancelable(alwaysFalse);

            alertDialog.setMessage(getString(R.string.area_list_exception));

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    (dialog,id1) -> {
                        closeDatabase();
                        getActivity().finish();
                    });

            alertDialog.show();

        }

        return rootView;

    }

    /**
     * Restores list and shared state, then opens the database; refreshState needs the queryHelper
     * that opening creates. Only then is this fragment registered as the loader callbacks. When
     * none of the three list query strings is set, the top selection arguments are processed. The
     * first load starts here only when no refresh is pending; otherwise the restart in onResume
     * performs it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if(savedInstanceState!=null)
            restoreListState(savedInstanceState);

        openDatabase();

        refreshState();
        loaderCallbacks=this;

        if(MainFragment2.herbPinyin==null && MainFragment2.herbLatin==null && MainFragment2.herbCategory==null){
            SelectionStackHelper.processTopSelectionArguments(-2147483640);
        }

        if(MainFragment2.pendingRefresh==alwaysFalse) {
            startLoader();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    /**
     * Reloads settings and the favourite count. A null queryHelper means no settings were loaded,
     * so the database is closed and opened again first. pendingCount adds the main and user counts
     * for the favourites of the current section, so 3 main and 2 user give 5.
     */
    private void refreshState(){

        if(queryHelper==null){
            closeDatabase();
            openDatabase();
        }

        showCounts=queryHelper.isShowCounts();
        keepScrollPosition=queryHelper.isKeepScrollPosition();

        pendingCount= DatabaseHelper.queryInt(ZangfuPathologyQueries.buildMainCountQuery(queryHelper.getDiagnosisFavorites(),MainFragment2.defaultSection),database);
        pendingCount+=DatabaseHelper.queryInt(ZangfuPathologyQueries.buildUserCountQuery(queryHelper.getDiagnosisFavorites(),MainFragment2.defaultSection),database);

        showCounts=queryHelper.isShowCounts();
        romanizedMode=queryHelper.isRomanizedMode();

    }

    /**
     * Saves primaryTitle and pushes navigation and selection state the same way onItemClick does.
     * The database is then closed before the add screen replaces the list.
     */
    protected void openAddDiagnosis(){

        SharedPreferences prefs = getActivity().getSharedPreferences("primarykeys", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("sidiag8", MainFragment2.primaryTitle);
        editor.apply();

        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483640);

        closeDatabase();

        getFragmentManager().beginTransaction().replace(R.id.base_layout, new AddDiagnosisFragment(),"DiagnosisAdd").addToBackStack(null).commit();

    }

    /**
     * Opens the SortOrderDialog. Whether this is a results screen is read from the activity title
     * text, so renaming those titles changes the behaviour. The dialog gets a section-dependent
     * title, the results flag, the favourite count (only while favourites are shown), and the
     * current romanization and display modes.
     */
    protected void showLanguageDialog(){

        boolean isChildOnly = getActivity().getTitle().toString().contains("Results for Patterns by Internal Organs");
        boolean fourLevelsList = (getActivity().getTitle().toString().contains("Results for Four Levels"));
        boolean residualPathoList = (getActivity().getTitle().toString().contains("Results for Residual Pathogenic"));

        boolean isResults=isChildOnly||fourLevelsList||residualPathoList;

        androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        activeInstance=this;

        final String title = (MainFragment2.defaultSection==0)?"Display Internal Organs by ...":"Display ...";

        // Create and show the dialog.
        SortOrderDialog newFragment = SortOrderDialog.newInstance(title,isResults,
                (MainFragment2.favoritesShown)?pendingCount:0,
                romanizedMode,
                displayMode);
        newFragment.show(getFragmentManager().beginTransaction(), "language");

    }

    /**
     * Applies a display mode, rebuilds the query strings and the sort, and restarts the loader
     * unless a load is running. Some choices toggle romanization: mode 2 in sections 0 and 4, and
     * mode 0 in sections 1 and 3. The resulting flag is saved to settings in every case. Results
     * screens rebuild their search; other screens pick a list query by mode and section.
     */
    public void setDisplayMode(int mode){

        boolean isChildOnly = getActivity().getTitle().toString().contains("Results for Patterns by Internal Organs");
        boolean fourLevelsList = (getActivity().getTitle().toString().contains("Results for Four Levels"));
        boolean residualPathoList = (getActivity().getTitle().toString().contains("Results for Residual Pathogenic"));

        displayMode=mode;

        if((MainFragment2.defaultSection==0||MainFragment2.defaultSection==4)&&mode==2){
            romanizedMode=(romanizedMode)?alwaysFalse:alwaysTrue;
        } else if((MainFragment2.defaultSection==1||MainFragment2.defaultSection==3)&&mode==0){
            romanizedMode=(romanizedMode)?alwaysFalse:alwaysTrue;
        }

        queryHelper.setRomanizedMode(romanizedMode,database);

        // Results screens rerun the stored search. When pathIndex is set, pathIndex and
        // pathWholeWords serve as the match mode and whole-word flag; the previous values are put
        // back once the query is built.
        if (isChildOnly || fourLevelsList || residualPathoList) {

            int filterIndexSaved=MainFragment2.andMode;
            boolean filterOnSaved=MainFragment2.wholeWordsChecked;

            if(MainFragment2.pathIndex!=-1) {
                MainFragment2.andMode = MainFragment2.pathIndex;
                MainFragment2.wholeWordsChecked = MainFragment2.pathWholeWords;
            }

            String[] column=ZangfuPathologyQueries.getMainColumnNames();
            String[] user=ZangfuPathologyQueries.getUserColumnNames();
            boolean[] status=ZangfuPathologyQueries.getDisplayFlags();

            // In match mode 2, each results kind writes a formatted query to the field that
            // onCreateLoader reads for its section. Organs go to herbPinyin with type 0, four
            // levels to herbLatin with type 1, and residual factors to herbCategory with type 3.
            // Other match modes write the query to herbName instead.
            if(isChildOnly) {
                MainFragment2.buildSelection(queryHelper.getSearchFields(), column, user, status, database);
                // Nothing is rebuilt unless both the main and user field selections are non-empty;
                // otherwise the previous query strings stay.
                if (MainFragment2.selectedNames2.length() > 0 && MainFragment2.selectedLabels.length() > 0) {

                    if(MainFragment2.andMode==2) {

                        // Builds select columns and search clauses for the main and user fields
                        // under the aliases mXyz and uXyz. Both are passed together to
                        // buildFormattedSearchQuery.
                        String mainSelect = MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz");
                        String mainSrch = MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz",
                                MainFragment2.wholeWordsChecked, "");
                        String userSelect = MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz");
                        String userSrch = MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz",
                                MainFragment2.wholeWordsChecked, "");

                        MainFragment2.herbPinyin = ZangfuPathologyQueries.buildFormattedSearchQuery(0, mainSelect, mainSrch,userSelect,userSrch, database, queryHelper);
                    } else {
                        MainFragment2.herbName = ZangfuPathologyQueries.buildSearchQuery(0,
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedLabels, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                database, queryHelper);
                    }

                    if (AppUtils.debugSearch)
                        Log.d("TCA:Search Dx (PyIO) - ", MainFragment2.herbName);

                    if (displayMode == 1) {
                        // CASE returns the first WHEN that matches, so two-organ phrases are
                        // tested before single organs. "Liver and Kidney Yin Deficiency" gets 13
                        // from 'liver and kidney' before 'liver' can give 10. The numbers place
                        // each single organ just before the pairs that start with it (gallbladder
                        // 1, gallbladder and liver 2), and unmatched names get 30. Ties sort
                        // ascending by the second projected column, the pathology name. SQLite's
                        // LIKE ignores ASCII case.
                        sortColumn = "CASE WHEN pathology LIKE '%gallbladder and liver%' THEN 2 " +
                                "WHEN pathology LIKE '%kidney and heart%' THEN 5 " +
                                "WHEN pathology LIKE '%kidney and liver%' THEN 6 " +
                                "WHEN pathology LIKE '%kidney and lung%' THEN 7 " +
                                "WHEN pathology LIKE '%kidney and spleen%' THEN 8 " +
                                "WHEN pathology LIKE '%liver and gallbladder%' THEN 11 " +
                                "WHEN pathology LIKE '%liver and heart%' THEN 12 " +
                                "WHEN pathology LIKE '%liver and kidney%' THEN 13 " +
                                "WHEN pathology LIKE '%lung and heart%' THEN 15 " +
                                "WHEN pathology LIKE '%lung qi and kidney%' THEN 16 " +
                                "WHEN pathology LIKE '%lung and spleen%' THEN 17 " +
                                "WHEN pathology LIKE '%spleen and heart%' THEN 20 " +
                                "WHEN pathology LIKE '%spleen and kidney%' THEN 21 " +
                                "WHEN pathology LIKE '%spleen and liver%' THEN 22 " +
                                "WHEN pathology LIKE '%spleen and lung%' THEN 23 " +
                                "WHEN pathology LIKE '%spleen and stomach%' THEN 24 " +
                                "WHEN pathology LIKE '%stomach and gallbladder%' THEN 26 " +
                                "WHEN pathology LIKE '%stomach and large intestine%' THEN 27 " +
                                "WHEN pathology LIKE '%stomach and spleen%' THEN 28 " +
                                "WHEN pathology LIKE '%gallbladder%' THEN 1 " +
                                "WHEN pathology LIKE '%heart%' THEN 3 " +
                                "WHEN pathology LIKE '%kidney%' THEN 4 " +
                                "WHEN pathology LIKE '%large intestine%' THEN 9 " +
                                "WHEN pathology LIKE '%liver%' THEN 10 " +
                                "WHEN pathology LIKE '%lung%' THEN 14 " +
                                "WHEN pathology LIKE '%small intestine%' THEN 18 " +
                                "WHEN pathology LIKE '%spleen%' THEN 19 " +
                                "WHEN pathology LIKE '%stomach%' THEN 25 " +
                                "WHEN pathology LIKE '%urinary bladder%' THEN 29 " +
                                "ELSE 30 END, 2 ASC";
                    } else {
                        sortColumn = nameColumn;
                    }
                }
            } else if(fourLevelsList) {
                MainFragment2.buildSelection(queryHelper.getSearchFields(), column,user,status,database);
                if (MainFragment2.selectedNames2.length() > 0 && MainFragment2.selectedLabels.length() > 0) {

                    if(MainFragment2.andMode==2) {

                        String mainSelect = MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz");
                        String mainSrch = MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz",
                                MainFragment2.wholeWordsChecked, "");
                        String userSelect = MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz");
                        String userSrch = MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz",
                                MainFragment2.wholeWordsChecked, "");

                        MainFragment2.herbLatin = ZangfuPathologyQueries.buildFormattedSearchQuery(1, mainSelect, mainSrch,userSelect,userSrch,database, queryHelper);


                    } else {

                        MainFragment2.herbName = ZangfuPathologyQueries.buildSearchQuery(1,
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedLabels, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                database, queryHelper);

                    }
                    if (AppUtils.debugSearch)
                        Log.d("TCA:Search Dx (4 L) - ", MainFragment2.herbName);

                }
            } else { // residual pathogenic factors

                MainFragment2.buildSelection(queryHelper.getSearchFields(), column,user,status,database);
                if (MainFragment2.selectedNames2.length() > 0 && MainFragment2.selectedLabels.length() > 0) {

                    if(MainFragment2.andMode==2) {

                        String mainSelect = MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz");
                        String mainSrch = MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz",
                                MainFragment2.wholeWordsChecked, "");
                        String userSelect = MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz");
                        String userSrch = MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz",
                                MainFragment2.wholeWordsChecked, "");

                        MainFragment2.herbCategory = ZangfuPathologyQueries.buildFormattedSearchQuery(3, mainSelect, mainSrch,userSelect,userSrch,database, queryHelper);


                    } else {

                        MainFragment2.herbName = ZangfuPathologyQueries.buildSearchQuery(3,
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedLabels, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung),
                                database, queryHelper);

                    }
                    if (AppUtils.debugSearch)
                        Log.d("TCA:Search Dx (RP) - ", MainFragment2.herbName);

                }

            }
            // Restores the match mode and whole-word flag saved before the query was built.
            MainFragment2.andMode=filterIndexSaved;
            MainFragment2.wholeWordsChecked=filterOnSaved;
        } else {
            // Outside results screens the mode picks a list query. Mode 0 in section 1 or 3 lists
            // that section's type. Mode 0 elsewhere, or mode 2, lists type 0 and sets section 0.
            // primaryTitle "pathtype=?", with a one-element argument array, carries the type.
            if( displayMode==0 && MainFragment2.defaultSection==1) {
                MainFragment2.primaryTitle="pathtype=?";
                MainFragment2.primaryTitles=new String[]{Integer.toString(1)};
                MainFragment2.herbLatin=ZangfuPathologyQueries.buildListQuery(1, database, queryHelper);
                sortColumn=nameColumn;
            } else if(displayMode==0 && MainFragment2.defaultSection==3 ) {
                MainFragment2.primaryTitle="pathtype=?";
                MainFragment2.primaryTitles=new String[]{Integer.toString(3)};
                MainFragment2.herbCategory=ZangfuPathologyQueries.buildListQuery(3, database, queryHelper);
                sortColumn=nameColumn;
            } else if(displayMode==0 ||displayMode==2) {
                MainFragment2.primaryTitle="pathtype=?";
                MainFragment2.primaryTitles=new String[]{Integer.toString(0)};
                MainFragment2.defaultSection=0;
                // A non-empty selectedCode narrows the list to the ids gathered by the previous
                // load. populateFromCursor clears it on every load and refills it only in sections
                // 0 and 4 when selectionCount is 1.
                if(MainFragment2.selectedCode!=null&&MainFragment2.selectedCode.length()>0) {
                    MainFragment2.herbPinyin=ZangfuPathologyQueries.buildRecordQuery(MainFragment2.selectedCode);
                }else{
                    MainFragment2.herbPinyin=ZangfuPathologyQueries.buildListQuery(0, database, queryHelper);
                }
                sortColumn=nameColumn;
                // Mode 2 only triggers this branch; it is stored back as 0, so later loads use
                // letter grouping.
                if(displayMode==2) {
                    displayMode=0;
                }
            }
            // Tested after the chain above, so mode 1 switches any section to 4 and lists type 0
            // with organ sorting.
            if(displayMode==1) {
                MainFragment2.primaryTitle="pathtype=?";
                MainFragment2.primaryTitles=new String[]{Integer.toString(0)};
                MainFragment2.defaultSection=4;
                if(MainFragment2.selectedCode!=null&&MainFragment2.selectedCode.length()>0) {
                    MainFragment2.herbPinyin=ZangfuPathologyQueries.buildRecordQuery(MainFragment2.selectedCode);
                }else{
                    MainFragment2.herbPinyin=ZangfuPathologyQueries.buildListQuery(0, database, queryHelper);
                }
                // Uses the same ranking as the results branch. Its phrases are tested in the same
                // order as the labels in populateFromCursor, so rows that get one label share one
                // rank, and buildList sees each label as a single run.
                sortColumn = "CASE WHEN pathology LIKE '%gallbladder and liver%' THEN 2 " +
                        "WHEN pathology LIKE '%kidney and heart%' THEN 5 " +
                        "WHEN pathology LIKE '%kidney and liver%' THEN 6 " +
                        "WHEN pathology LIKE '%kidney and lung%' THEN 7 " +
                        "WHEN pathology LIKE '%kidney and spleen%' THEN 8 " +
                        "WHEN pathology LIKE '%liver and gallbladder%' THEN 11 " +
                        "WHEN pathology LIKE '%liver and heart%' THEN 12 " +
                        "WHEN pathology LIKE '%liver and kidney%' THEN 13 " +
                        "WHEN pathology LIKE '%lung and heart%' THEN 15 " +
                        "WHEN pathology LIKE '%lung qi and kidney%' THEN 16 " +
                        "WHEN pathology LIKE '%lung and spleen%' THEN 17 " +
                        "WHEN pathology LIKE '%spleen and heart%' THEN 20 " +
                        "WHEN pathology LIKE '%spleen and kidney%' THEN 21 " +
                        "WHEN pathology LIKE '%spleen and liver%' THEN 22 " +
                        "WHEN pathology LIKE '%spleen and lung%' THEN 23 " +
                        "WHEN pathology LIKE '%spleen and stomach%' THEN 24 " +
                        "WHEN pathology LIKE '%stomach and gallbladder%' THEN 26 " +
                        "WHEN pathology LIKE '%stomach and large intestine%' THEN 27 " +
                        "WHEN pathology LIKE '%stomach and spleen%' THEN 28 " +
                        "WHEN pathology LIKE '%gallbladder%' THEN 1 " +
                        "WHEN pathology LIKE '%heart%' THEN 3 " +
                        "WHEN pathology LIKE '%kidney%' THEN 4 " +
                        "WHEN pathology LIKE '%large intestine%' THEN 9 " +
                        "WHEN pathology LIKE '%liver%' THEN 10 " +
                        "WHEN pathology LIKE '%lung%' THEN 14 " +
                        "WHEN pathology LIKE '%small intestine%' THEN 18 " +
                        "WHEN pathology LIKE '%spleen%' THEN 19 " +
                        "WHEN pathology LIKE '%stomach%' THEN 25 " +
                        "WHEN pathology LIKE '%urinary bladder%' THEN 29 " +
                        "ELSE 30 END, 2 ASC";
            }
        }

        // Records request code 4, then stores the new query state as the top selection arguments
        // and processes them.
        MainFragment2.lastRequestCode = 4;

        SelectionStackHelper.updateTopSelectionArguments(-2147483640);
        SelectionStackHelper.processTopSelectionArguments(-2147483640);

        // A load already running is not interrupted, so the new strings take effect on the next
        // load.
        if(loading==alwaysFalse)
            restartLoader();

    }

    /**
     * Saves the list's own state, the first visible position and that row's pixel offset from the
     * top. For example, position 12 scrolled 30 pixels up stores 12 and -30. Any exception is
     * swallowed, so the rest of the save still completes.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);


        try {

            if(listView!=null) {

                savelListState = listView.onSaveInstanceState();
                outState.putParcelable("listState", savelListState);

                listPosition = listView.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);

                View v = listView.getChildAt(0);
                itemPosition = (v == null) ? 0 : v.getTop();
                outState.putInt("itemPosition", itemPosition);

            }
        } catch (Exception ex) {
            // do nothing
        }

    }

    /**
     * Restores the list values saved in onSaveInstanceState, along with the shared MainFragment2
     * query state from the "sidiag" keys. Missing keys give 0 for ints and null for strings and
     * arrays. A bundle without those keys therefore sets defaultSection to 0 and clears the query
     * strings.
     */
    private void restoreListState(Bundle bundle) {

        AppUtils.restoreSavedState(bundle, 4);

        if (bundle != null) {
            savelListState = bundle.getParcelable("listState");
            listPosition=bundle.getInt("listPosition");
            itemPosition=bundle.getInt("itemPosition");
            MainFragment2.herbIndex = bundle.getInt("sidiag14");
            MainFragment2.defaultSection = bundle.getInt("sidiag17");
            MainFragment2.herbName = bundle.getString("sidiag9");
            MainFragment2.herbLatin= bundle.getString("sidiag11");
            MainFragment2.herbCategory= bundle.getString("sidiag12");
            MainFragment2.herbPinyin = bundle.getString("sidiag10");
            MainFragment2.primaryTitle = bundle.getString("sidiag8");
            MainFragment2.primaryTitles = bundle.getStringArray("sidiag8a");
        }
    }
    /**
     * Starts the splash timer that onResume checks to detect a return from the background. The
     * database is closed while the screen is not in front.
     */
    @Override
    public void onPause() {

        super.onPause();
        FragmentBaseClass.startSplashTimer();

        closeDatabase();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Reopens the database if needed and restarts the activity if a restart was requested. A
     * pending refresh drops the top navigation entry and clears the selection. The title then
     * comes from the navigation path, the selected title or a default. The list reloads unless a
     * load is running or the app has just returned from the background; in that case the existing
     * rows stay.
     */
    @Override
    public void onResume() {

        super.onResume();

         if(FragmentBaseClass.timerActive) {
            resumedFromBackground=true;
            Log.d("ForeBackCheck","Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();

        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        setHasOptionsMenu(true);

        Bundle bundle = getActivity().getIntent().getExtras();

        // The rest of this method still runs after finish, on the finishing activity.
        if (MainFragment2.restartActivity == alwaysTrue) {
            Intent intent = getActivity().getIntent();
            startActivity(intent);
            getActivity().finish();

            // clear the restart request
            MainFragment2.restartActivity = alwaysFalse;
        }

        try {

            // The flag is cleared first, so a pending refresh is handled once and a later resume
            // does not pop the navigation stack again.
            if(MainFragment2.pendingRefresh==alwaysTrue) {

                MainFragment2.pendingRefresh=alwaysFalse;

                if(MainFragment2.navigationStack.size()>0)
                    MainFragment2.navigationStack.removeFirst();

                MainFragment2.primaryTitle=null;
                selection=null;
                selectionArgs=null;

                if(AppUtils.reloadOnResume==alwaysTrue) {
                    MainFragment2.lastRequestCode=4;
                    SelectionStackHelper.processTopSelectionArguments(-2147483640);
                    if(AppUtils.debugResume)
                        Log.d("DL:onResume()",MainFragment2.herbName);
                }
            }

            // The top navigation path wins; otherwise selectedTitle, and otherwise "Diagnosis
            // Pathologies".
            MainFragment2.currentTitle=MainFragment2.peekPath();
            if(MainFragment2.currentTitle!=null) {
                getActivity().setTitle(MainFragment2.currentTitle);
            } else {
                getActivity().setTitle((MainFragment2.selectedTitle == null)?"Diagnosis Pathologies":MainFragment2.selectedTitle);
            }

            if(resumedFromBackground==alwaysFalse) {
                if(!loading) {
                    restartLoader();
                }
            } else {
                resumedFromBackground=alwaysFalse;

            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);

        } catch (Exception e) {

            String message=e.getMessage();

            if(message==null)
                message=e.toString() + "\n" + Log.getStackTraceString(e);

            Crashlytics
                    .getInstance().core
                    .setString("myVariable", message);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    /**
     * Sets defaultSection to -1 and clears primaryTitle so the shared state no longer points at
     * this list. It then closes the database and releases the view tree under RootView; a missing
     * view is only printed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        try {
            MainFragment2.defaultSection=-1;
            MainFragment2.primaryTitle=null;

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        closeDatabase();

        try {

            View view = rootView.findViewById(R.id.RootView);
            AppUtils.releaseView(view);

        } catch(Exception ex) {
            ex.printStackTrace();

        }

        System.gc();

    }

    /**
     * Debug helper that reads every row of pathologyQuery. When list debugging is on, it logs the
     * row count, the column count, and each id and name. The cursor is closed in finally whatever
     * happens.
     */
    private void logRawQuery() {

        SQLiteCursor cursor=null;

        try {
            cursor = (SQLiteCursor) database.rawQuery(pathologyQuery, null);
            int rowCount=cursor.getCount();

            if(AppUtils.debugList) {
                Log.d("DL:doRawCheck()","query count = "+Integer.toString(rowCount));
                Log.d("DL:doRawCheck()","column count = '"+Integer.toString(cursor.getColumnCount())+"' ");
            }

            if (cursor.moveToFirst()) {
                do {
                    String name=cursor.getString(1);
                    int id=cursor.getInt(0);
                    if(AppUtils.debugList)
                        Log.d("DL:doRawCheck()", Integer.toString(id) +" - " + name);
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);

        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * Closes through the shared DatabaseManager rather than through the handle, so on success the
     * field keeps its old value. Only an unexpected exception sets it to null. SQL errors are
     * logged.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);

        }catch (Exception e) {
            database=null;
        }

        System.gc();
        Runtime.getRuntime().gc();

    }

    /**
     * Gets a handle from DatabaseManager and loads fresh settings from it. If the open itself
     * fails, a dialog asks for a restart, and database and queryHelper keep their earlier values.
     * If loading the settings fails, queryHelper is a new object with nothing loaded.
     */
    private void openDatabase() {
        try {

            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());

            queryHelper=new AppSettings();
            queryHelper.load(database);
        } catch (SQLException sqlException) {
            MessageDialog
                    .newInstance("Attention",
                            "Please restart TCM Clinic Aid. The database was not able to reopen.")
                    .show(getFragmentManager(), "dialog");
        }
    }

    /**
     * Picks the menu by section. Sections 0 and 4 get lang_add_menu, with menu_refresh hidden on
     * results screens when pendingCount is 0. Sections 1 and 3 get it only when favourites are
     * shown and pendingCount is positive. Every other case gets add_menu, where addMenuDisabled
     * hides add, and searchMenuDisabled hides both add and search only if add was not already
     * disabled.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first stops items from an earlier inflate from piling up when the menu is
        // rebuilt.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        if (MainFragment2.defaultSection==0||MainFragment2.defaultSection==4) {

            inflater.inflate(R.menu.lang_add_menu, menu);
            boolean isChildOnly = getActivity().getTitle().toString().contains("Results for Patterns by Internal Organs");
            boolean fourLevelsList = (getActivity().getTitle().toString().contains("Results for Four Levels"));
            boolean residualPathoList = (getActivity().getTitle().toString().contains("Results for Residual Pathogenic"));
            boolean isResults=isChildOnly||fourLevelsList||residualPathoList;
            if(isResults && pendingCount==0) {
                menu.findItem(R.id.menu_refresh).setEnabled(alwaysFalse);
                menu.findItem(R.id.menu_refresh).setVisible(alwaysFalse);
            }
        } else if((MainFragment2.defaultSection==1||MainFragment2.defaultSection==3) && MainFragment2.favoritesShown && pendingCount>0) {
            inflater.inflate(R.menu.lang_add_menu, menu);

        } else {
            inflater.inflate(R.menu.add_menu, menu);
            if(MainFragment2.addMenuDisabled) {
                menu.findItem(R.id.menu_add).setEnabled(alwaysFalse);
                menu.findItem(R.id.menu_add).setVisible(alwaysFalse);
            } else if(MainFragment2.searchMenuDisabled) {
                menu.findItem(R.id.menu_add).setEnabled(alwaysFalse);
                menu.findItem(R.id.menu_add).setVisible(alwaysFalse);
                menu.findItem(R.id.search).setEnabled(alwaysFalse);
                menu.findItem(R.id.search).setVisible(alwaysFalse);
            }
        }

    }

    /**
     * jump_home pops the whole back stack, and home exits at most once per instance. menu_add
     * opens the add screen, menu_refresh the SortOrderDialog and search the search dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.jump_home:
                goBack();
                return true;
            case android.R.id.home:
            if(!exiting) {
                exiting = true;
                exitApp();
                getActivity().finish();
            }
            return true;
            case R.id.menu_add:
                openAddDiagnosis();
                return true;

            case R.id.menu_refresh:
                showLanguageDialog();
                return true;
            case R.id.search:
                showSearchDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE removes every entry on this fragment manager's
     * back stack.
     */
    private void goBack() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }
    /**
     * Sets pendingRefresh, which onActivityCreated and onResume both test, and pops this list's
     * selection arguments.
     */
    private void exitApp() {

        MainFragment2.pendingRefresh=alwaysTrue;

        SelectionStackHelper.popSelectionArguments(-2147483640);

    }

    // initiate the listView loader
    private void startLoader() {

        int loaderId;

        // Only startLoader sets the projection. Loader ids follow the section: 1 uses 4, 3 uses 5,
        // and 0, 4 and anything else share 3, so switching between sections 0 and 4 reuses one
        // loader.
        projection = new String[] {idColumn, nameColumn };

        switch(MainFragment2.defaultSection) {
            case 1:
                loaderId = 4;
                break;
            case 3:
                loaderId = 5;
                break;
            case 0:
            default:
                loaderId = 3;
                break;
        }

        // loading is finished in onLoadFinished()
        loading = alwaysTrue;

        // initLoader returns an existing loader with this id unchanged, so forceLoad is what makes
        // it query again.
        androidx.loader.app.LoaderManager.getInstance(getActivity()).initLoader(loaderId, null, loaderCallbacks).forceLoad();

    }
    /**
     * Chooses the id the same way as startLoader. LoaderManager's restartLoader discards any
     * loader with that id and calls onCreateLoader again, so its SQL statements run with the
     * current query strings.
     */
    private void restartLoader() {

        int loaderId;

        switch(MainFragment2.defaultSection) {
            case 1:
                loaderId = 4;
                break;
            case 3:
                loaderId = 5;
                break;
            case 0:
            default:
                loaderId = 3;
                break;
        }

        // loading is finished in onLoadFinished()
        loading = alwaysTrue;

        androidx.loader.app.LoaderManager.getInstance(getActivity()).restartLoader(loaderId, null, loaderCallbacks).forceLoad();

    }

    /**
     * Runs when a loader is started or restarted. In one transaction it runs the clearTempTable
     * statement, an insert built by buildInsertPrefix around the section's query, and
     * deleteDuplicateRows, then records that query in herbName. Any exception is logged, and
     * because setTransactionSuccessful was not reached, endTransaction rolls the transaction back.
     * The returned CursorLoader queries CONTENT_URI with the projection, any id selection and the
     * sort.
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        database.beginTransaction();
        try {

            if(AppUtils.debugList)
                Log.d("DL:createCursor()","Inserting into " + tableName);


            // Section 99 with a null herbName uses the union query and stores it in herbName; once
            // herbName is set, section 99 falls to the default case and reuses it.
            if (MainFragment2.herbName==null && MainFragment2.defaultSection==99) {
                // re-insert herbName
                if(AppUtils.debugList)
                    Log.d("DL:getAllSql",ZangfuPathologyQueries.getUnionQuery());
                if(AppUtils.debugList)
                    Log.d("DL:getListTempInsert",ZangfuPathologyQueries.buildInsertPrefix(ZangfuPathologyQueries.getUnionQuery()));

                MainFragment2.herbName=ZangfuPathologyQueries.getUnionQuery();
                database.execSQL(ZangfuPathologyQueries.clearTempTable());
                database.execSQL(ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbName));
                database.execSQL(ZangfuPathologyQueries.deleteDuplicateRows());
            } else {
                  switch (MainFragment2.defaultSection) {
                    case 1:

                        if (AppUtils.debugList)
                            Log.d("DL:getAllSql", MainFragment2.herbLatin);
                        if (AppUtils.debugList)
                            Log.d("DL:getListTempInsert", ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbLatin));

                        database.execSQL(ZangfuPathologyQueries.clearTempTable());
                        database.execSQL(ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbLatin));
                        database.execSQL(ZangfuPathologyQueries.deleteDuplicateRows());
                        // herbName follows the query last inserted; the id-selection test below
                        // reads it.
                        MainFragment2.herbName = MainFragment2.herbLatin;
                        break;

                    case 3:
                        if (AppUtils.debugList)
                            Log.d("DL:getAllSql", MainFragment2.herbCategory);
                        if (AppUtils.debugList)
                            Log.d("DL:getListTempInsert", ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbCategory));

                        database.execSQL(ZangfuPathologyQueries.clearTempTable());
                        database.execSQL(ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbCategory));
                        database.execSQL(ZangfuPathologyQueries.deleteDuplicateRows());
                        MainFragment2.herbName = MainFragment2.herbCategory;
                        break;

                    case 4:
                    case 0:
                        if (AppUtils.debugList)
                            Log.d("DL:getAllSql", MainFragment2.herbPinyin);
                        if (AppUtils.debugList)
                            Log.d("DL:getListTempInsert", ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbPinyin));

                        database.execSQL(ZangfuPathologyQueries.clearTempTable());
                        database.execSQL(ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbPinyin));
                        database.execSQL(ZangfuPathologyQueries.deleteDuplicateRows());
                        MainFragment2.herbName = MainFragment2.herbPinyin;
                        break;

                    // Any other section reruns the statements with herbName as it stands.
                    default:

                        if (AppUtils.debugList)
                            Log.d("DL:getAllSql", MainFragment2.herbName);
                        if (AppUtils.debugList)
                            Log.d("DL:getListTempInsert", ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbName));

                        database.execSQL(ZangfuPathologyQueries.clearTempTable());
                        database.execSQL(ZangfuPathologyQueries.buildInsertPrefix(MainFragment2.herbName));
                        database.execSQL(ZangfuPathologyQueries.deleteDuplicateRows());
                        break;
                }
            }


            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch(Exception ex) {
            Log.e("Dx.onCreateLoader",ex.getLocalizedMessage());
        } finally {
            database.endTransaction();
        }

        selection=null;
        selectionArgs=null;

        // For an id selection, primaryTitle becomes "_id" and the loader filters on it with
        // primaryTitles as arguments; otherwise the loader gets no WHERE clause.
        if(MainFragment2.primaryTitle!=null) {
            if (AppUtils.isIdSelection(MainFragment2.primaryTitle, MainFragment2.primaryTitles, MainFragment2.herbName))
            {
                MainFragment2.primaryTitle=idColumn;
                selection=idColumn;
                selectionArgs=MainFragment2.primaryTitles;
            }
        }

        String sortQuery=null;

        // In section 1 with the default sort order setting, no sort is passed, so the content
        // provider's own order applies; otherwise sortColumn is used.
        boolean isChildOnly = (MainFragment2.defaultSection==1) ? queryHelper.isDefaultSortOrder(): alwaysFalse;
        if(!isChildOnly)
            sortQuery=sortColumn;


        return new androidx.loader.content.CursorLoader(getActivity(), ZangfuPathologyQueries.CONTENT_URI, projection, selection, selectionArgs, sortQuery);


    }


    // THIS IS WHERE YOU GO FROM CURSOR TO A LISTVIEW
    public void populateFromCursor(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        // Turns the loaded rows into entries and rebuilds the list. A null or closed cursor
        // returns at once, leaving loading set and the list unchanged. For each row, the id is
        // added to MainFragment2.herbIds, the name is word-capitalised, and a grouping label and
        // rank are set for buildList.
        int count=0;

        if (cursor == null || cursor.isClosed()) return;

        try {
            if (cursor == null || cursor.isClosed() )
                return;

            if (database == null || !database.isOpen()) {

                openDatabase();
            }

            count = cursor.getCount();

            if (AppUtils.debugList)
                Log.d("DL:createCursor()", "query count = " + Integer.toString(count));

            MainFragment2.herbIds=new ArrayList<Integer>();
            entries.clear();
            MainFragment2.selectedCode="";

            if (cursor.moveToFirst()) {
                String idsSelected="";
                boolean firstID=true;
                do {
                    String entryName;
                    int categoryRank=1;
                    boolean isDescribed;

                    int ID=cursor.getInt(0);
                    entryName=TextHelper.capitalizeWords(cursor.getString(1));

                    MainFragment2.herbIds.add(ID);

                    // In sections 0 and 4 with exactly one selection, the ids are also joined. Ids
                    // 3, 7 and 12 give "3,7,12", which after the loop becomes selectedCode
                    // ".zangfupathology._id IN (3,7,12) " for setDisplayMode to reuse.
                    if((MainFragment2.defaultSection==4||MainFragment2.defaultSection==0)&&MainFragment2.selectionCount==1 ) {
                        if (firstID) {
                            idsSelected = String.format(Locale.US, "%d", ID);
                            firstID=false;
                        } else {
                            idsSelected = String.format(Locale.US, "%s,%d", idsSelected, ID);
                        }
                    }

                    // create PointCategory for ListView items
                    PointCategory entry = new PointCategory();

                    categoryRank = 1;

                    entry.setRank(categoryRank);
                    entry.setId(ID);
                    entry.setName(entryName);

                    // Letter mode keeps rank 1 and sets the first letter as the description;
                    // buildList then groups on the name itself.
                    if (displayMode==0) {
                        if (entryName != null && entryName.length() > 0) {
                            categoryRank = 1;
                            entry.setDesc(entryName.substring(0, categoryRank));
                        }
                    } else {

                        // Organ mode starts every row at rank 5 for the five-character pair
                        // labels. A single-organ match lowers the rank to 2, its label length, and
                        // an unmatched name gets "OTHER", also five characters. The tests run in a
                        // fixed order and stop at the first match. So "Spleen and Kidney Yang
                        // Deficiency" is labelled "SP/KD", while "Heart Blood Deficiency", which
                        // matches no pair, is labelled "HT".
                        isDescribed=alwaysFalse;
                        categoryRank = 5;
                        entry.setRank(categoryRank);

                        if (entryName.toLowerCase(Locale.getDefault()).contains("gallbladder and liver")) {
                            entry.setDesc("GB/LV");
                            isDescribed=alwaysTrue;
                        }

                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("kidney and heart")) {
                            entry.setDesc("KI/HT");
                            isDescribed=alwaysTrue;
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("kidney and liver")) {
                            entry.setDesc("KI/LV");
                            isDescribed=alwaysTrue;
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("kidney and lung")) {
                            entry.setDesc("KI/LU");
                            isDescribed=alwaysTrue;
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("kidney and spleen")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("KI/SP");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("liver and gallbladder")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("LV/GB");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("liver and heart")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("LI/HT");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("liver and kidney")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("LV/KI");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("lung and heart")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("LU/HT");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("lung qi and kidney")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("LU/KI");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("lung and spleen")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("LU/SP");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("spleen and heart")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("SP/HT");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("spleen and kidney")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("SP/KD");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("spleen and liver")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("SP/LV");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("spleen and lung")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("SP/LU");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("spleen and stomach")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("SP/ST");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("stomach and gallbladder")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("ST/GB");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("stomach and large intestine")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("ST/LI");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("stomach and spleen")) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("ST/SP");
                        }
                        // Single organs are tested only after every pair, so a two-organ name
                        // never falls back to one organ's label.
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("gallbladder")) {
                            isDescribed=alwaysTrue;
                            categoryRank = 2;
                            entry.setRank(categoryRank);
                            entry.setDesc("GB");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("heart")) {
                            isDescribed=alwaysTrue;
                            categoryRank = 2;
                            entry.setRank(categoryRank);
                            entry.setDesc("HT");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("kidney")) {
                            isDescribed=alwaysTrue;
                            categoryRank = 2;
                            entry.setRank(categoryRank);
                            entry.setDesc("KI");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("large intestine")) {
                            isDescribed=alwaysTrue;
                            categoryRank = 2;
                            entry.setRank(categoryRank);
                            entry.setDesc("LI");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("liver")) {
                            isDescribed=alwaysTrue;
                            categoryRank = 2;
                            entry.setRank(categoryRank);
                            entry.setDesc("LV");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("lung")) {
                            isDescribed=alwaysTrue;
                            categoryRank = 2;
                            entry.setRank(categoryRank);
                            entry.setDesc("LU");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("small intestine")) {
                            isDescribed=alwaysTrue;
                            categoryRank = 2;
                            entry.setRank(categoryRank);
                            entry.setDesc("SI");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("spleen")) {
                            isDescribed=alwaysTrue;
                            categoryRank = 2;
                            entry.setRank(categoryRank);
                            entry.setDesc("SP");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("stomach")) {
                            isDescribed=alwaysTrue;
                            categoryRank = 2;
                            entry.setRank(categoryRank);
                            entry.setDesc("ST");
                        }
                        if (!isDescribed && entryName.toLowerCase(Locale.getDefault()).contains("urinary bladder")) {
                            isDescribed=alwaysTrue;
                            categoryRank = 2;
                            entry.setRank(categoryRank);
                            entry.setDesc("UB");
                        }
                        if(!isDescribed) {
                            isDescribed=alwaysTrue;
                            entry.setDesc("OTHER");
                        }
                    }

                    // The points field carries a text colour: blue when the record has user data,
                    // and black otherwise or when counts are off.
                    if(showCounts) {

                        int userCount = DatabaseHelper.queryInt(ZangfuPathologyQueries.buildUserExistsQuery(ID),database);
                        if(userCount>0) {
                            entry.setPoints(Color.BLUE);
                        } else {
                            entry.setPoints(Color.BLACK);
                        }
                    } else {
                        entry.setPoints(Color.BLACK);
                    }

                    // A row whose capitalised name is empty is left out of entries but has already
                    // been added to herbIds and to the joined id list.
                    if (entry.getName().length() > 0)
                        entries.add(entry);

                } while (cursor.moveToNext());

                if((MainFragment2.defaultSection==4||MainFragment2.defaultSection==0)&&MainFragment2.selectionCount==1) {
                    MainFragment2.selectedCode = String.format(Locale.getDefault(), ".zangfupathology._id IN (%s) ", idsSelected);
                }

            }

            // buildList runs even when no row came back, which clears the sections and empties the
            // side index.
            buildList();

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        // loading is cleared even after an SQL error, so later mode changes and resumes can still
        // restart the loader.
        loading=alwaysFalse;
        listView.invalidate();
        // The message stands in for the list until a later load has rows.
        if(count==0)
            showEmptyMessage("< No Entries For This Category >");

        // The saved list state is reapplied after every load, and SelectionRestorer is given this
        // fragment and run 200 ms later.
        if(savelListState!=null)
            listView.onRestoreInstanceState(savelListState);

        listView.postDelayed(new SelectionRestorer(this), 200);

    }


    /**
     * Clears loading so that a later restart is not blocked.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader loader) {
        loading=alwaysFalse;

    }

    /**
     * Shows the centred message in place of the list while the list is empty.
     */
    private void showEmptyMessage(String message) {

        TextView textView = new TextView(getActivity());
        textView.setText(message);
        textView.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams templateParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        templateParams.setMargins(5, 15, 0, 0);
        templateParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(templateParams);
        textView.setGravity(Gravity.CENTER);

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.RootView);
        // Removing the previous empty view first keeps repeated empty loads from stacking messages
        // inside RootView.
        if (listView.getEmptyView() != null) {
            linearLayout.removeView(listView.getEmptyView());
        }

        linearLayout.addView(textView);
        listView.setEmptyView(textView);

    }
    /**
     * Records this instance, then adds the search dialog with commitAllowingStateLoss. That call
     * does not throw if state has already been saved, but the dialog can be lost when state is
     * restored.
     */
    public void showSearchDialog() {

        activeInstance=this;

        final SearchDialog searchDialog = SearchDialog.newInstance(
                "Search", "Enter search phrase then click on Search."
        );

        androidx.fragment.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(searchDialog, "dialog").commitAllowingStateLoss();
    }

    /**
     * Runs a search for a non-empty phrase unless one is already marked as running. The phrase is
     * sanitised into MainFragment2.searchText and validated. An invalid phrase shows an alert and
     * clears isSearching; a valid one starts a SearchTask, which is given this fragment twice.
     * isSearching stays set once the task starts, so any call meanwhile does nothing. An empty
     * phrase only shows the category alert.
     */
    public void performSearch(String phrase) {

        if(phrase.length()>0) {
            if (!MainFragment2.isSearching) {

                MainFragment2.isSearching = alwaysTrue;
                MainFragment2.searchText = AppUtils.sanitizeSearch(phrase);

                if(!AppUtils.isValidSearch(MainFragment2.searchText)) {

                    AlertDialog alertDialog = new AlertDialog.Builder(
                            getActivity()).create();

                    alertDialog.setTitle("Attention:");

                    alertDialog.setCanceledOnTouchOutside(alwaysFalse);

                    alertDialog.setCancelable(alwaysFalse);

                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            (dialog,which) -> dialog.cancel());

                    alertDialog.show();

                    MainFragment2.isSearching = alwaysFalse;

                } else {

                    SearchTask searchTask = new SearchTask(this, this);
                    searchTask.execute(MainFragment2.searchText);

                }
            }
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(
                    getActivity()).create();

            alertDialog.setTitle("Attention:");

            alertDialog.setCanceledOnTouchOutside(alwaysFalse);

            alertDialog.setCancelable(alwaysFalse);

            alertDialog.setMessage(getActivity().getString(R.string.search_category));

            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    (dialog,which) -> dialog.cancel());

            alertDialog.show();

        }
    }

    public void onSearchDismissed(){

    }

}
