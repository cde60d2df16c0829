/*
 * Shows a scrollable list of tongue diagnosis entries for one of five categories, grouped under
 * initial-letter headers with a side index, and opens a detail or add screen from it. When the
 * activity is created, the fragment opens the database, reads its settings and starts a loader.
 * onCreateLoader refills the t_tongue work table from a type query held in MainFragment2
 * (studyNote in CAM mode, selectionName otherwise) and returns a CursorLoader. loadCursorRows
 * turns that cursor into rows, and rebuildList then builds the sectioned adapter and the side
 * index. Much of the state lives in static MainFragment2 fields (mode, study topic, id lists,
 * navigation stack), so a category change, a click or a resume alters what later loads and other
 * screens see. The database is closed in onPause and onDestroy and reopened on demand, and the
 * loading flag stops a reload from being restarted while one runs.
 */
package com.drasalin.tcmaid.search3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.dialogs.TongueDiagAddFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.TongueDiagDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//----------------------------------------------------------------------------------------------------------------------------
// DESC: List of Tongue Diagnosis Main Display Fragment
//----------------------------------------------------------------------------------------------------------------------------
public class TongueDiagListFragment extends Fragment implements OnItemClickListener, LoaderManager.LoaderCallbacks {
    // Read by its search task (BrowseSearchTask): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchTab = true;
    boolean searchSource;
    androidx.fragment.app.Fragment resultsFragment;

    //----------------------------------------------------------------------------------------------------------------------------
    // VARIABLES
    //----------------------------------------------------------------------------------------------------------------------------
    // instance specific
    static TongueDiagListFragment activeFragment;

    /**
     * Aliases for true and false, used by all the flag assignments below.
     */
    boolean flagOn = true;
    boolean flagOff = !flagOn;

    /**
     * Work table that onCreateLoader empties and refills on every load; the delete, insert and
     * duplicate-removal queries are built against this name.
     */
    private final String tableName = "t_tongue";
    private final String idColumn = "_id";
    /**
     * Also passed as the CursorLoader sort order, so rows arrive sorted by name, which rebuildList
     * needs to group them by initial letter.
     */
    private final String nameColumn = "name";
    private final String sourceColumn = "source";
    private final String sortColumn = "name";

    private int categoryIndex = 0;  // 0 - body color; 1 - body shape; 2 - coat color; 3 - coat thickness; 4 - moisture

    /**
     * Display name of the current category, kept in step with categoryIndex by setCategory. It
     * appears in the title and is substituted into the type query in onCreateLoader.
     */
    private String categoryName = "Body Color";

    ListView listView;
    /**
     * Scroll state saved in onSaveInstanceState and reapplied after each load in loadCursorRows.
     */
    private Parcelable listState = null;
    /**
     * First visible list position; besides onSaveInstanceState, it is updated on click only when
     * rememberPosition is enabled.
     */
    int listPosition = 0;
    /**
     * Pixel offset of the top visible row from the list's top edge, saved with listPosition so the
     * scroll can be restored exactly.
     */
    int itemOffset = 0;

    /**
     * Used only by runRawQueryCheck for diagnostic logging; it reads columns 0 and 1 as id and
     * name.
     */
    private static String tongueListQuery = "SELECT " + "_id, name, source" + " "
            + "FROM " + "tonguediag";

    /**
     * Set in onCreateLoader to the id column when the study topic matches, and otherwise null, so
     * the loader returns every row.
     */
    private String selection;
    private String[] selectionArgs;
    /**
     * Set only in startLoader; restartLoader reuses whatever was set last.
     */
    private String[] projection;

    /**
     * Package-visible switch; when true, onCreateView runs runRawQueryCheck once the view is
     * inflated.
     */
    boolean runRawCheck;
    /**
     * True from the moment a loader is started or restarted until loadCursorRows or onLoaderReset
     * runs. setCategory and onResume skip restartLoader while it is set.
     */
    private boolean loading;
    /**
     * Time of the previous item click in milliseconds, used by the 750 ms click guard in
     * onItemClick.
     */
    private long lastClickTime;

    /**
     * Both are read from AppSettings in loadSettings. colorCounts turns on the per-row user-count
     * query that colours entries blue.
     */
    private boolean colorCounts = flagOff;
    private boolean rememberPosition = flagOff;

    // shared instance
    private ArrayList<PointCategory> rows = new ArrayList<PointCategory>();
    /**
     * May be closed and reopened many times; onCreateLoader and loadCursorRows reopen it when it
     * is null or no longer open.
     */
    private SQLiteDatabase database;
    View rootView;
    private ResultAdapter adapter = new ResultAdapter();

    /**
     * Each entry is {upper-cased prefix, first item position, last item position}, covering the
     * header and entries of one letter group; rebuilt by rebuildList.
     */
    private List<Object[]> sections = new ArrayList<Object[]>();
    /**
     * Maps an upper-cased prefix to the adapter position of its header item, used to jump the list
     * from the side index.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
    /**
     * Copied from sections.size() in buildSideIndex; scrollToSelectedSection divides the index
     * height by it.
     */
    private int sectionCount;
    /**
     * Height in pixels of the side index layout; it is 0 until that layout has been measured.
     */
    private int sideIndexHeight;

    /**
     * Static and read by scrollToSelectedSection as the touch position within the side index, in
     * pixels from its top.
     */
    static float touchY;
    static float touchOffset;

    /**
     * Keeps markExiting and finish from running twice when the Up button is tapped repeatedly.
     */
    private boolean exiting = false;
    /**
     * When set, the next onResume skips its reload and then clears the flag.
     */
    private boolean skipResume = false;

    AppSettings settings;
    /**
     * Set to this in onActivityCreated and passed to the LoaderManager, so startLoader and
     * restartLoader must not run before then.
     */
    private LoaderManager.LoaderCallbacks<Cursor> thisObject;
    /**
     * Not assigned anywhere in this class.
     */
    Fragment pendingFragment = null;

    //----------------------------------------------------------------------------------------------------------------------------
    // OVERRIDES
    //----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader's generic data is cast to a Cursor here, since onCreateLoader only ever
        // returns a CursorLoader.
        loadCursorRows(loader, (Cursor) data);
    }

    /**
     * Maps the touch height to a section by splitting the index height evenly among sectionCount
     * sections. For example, with a height of 400 and 8 sections each one spans 50 px; touchY 130
     * gives 2.6, which truncates to 2, so the list jumps to the header of the third section.
     */
    public void scrollToSelectedSection() {
        LinearLayout indexLayout = (LinearLayout) rootView.findViewById(R.id.sideIndex);
        sideIndexHeight = indexLayout.getHeight();

        // ... now we know how many letters.. so we find the letter to jump to
        double indexHeight = sideIndexHeight;
        double sectionTotal = sectionCount;
        double pixelsPerItem = indexHeight / sectionTotal;
        double touchOffset = touchY;
        double jumpTo = touchOffset / pixelsPerItem;
        int position = (int) jumpTo;
        // A touch at or below the last section's slot gives an index past the end and is ignored.
        if ( position < sections.size()) {
            Object[] section = sections.get(position);
            String initialLetter = (String) section[0];
            // Header positions are keyed by the same upper-cased prefix stored in section[0], so
            // this lookup finds the header rebuildList recorded.
            int data = sectionPositions.get(initialLetter);
            listView.setSelection(data);
        }
    }

    /**
     * Fills the side index with one TextView per shown section, halving the number shown until it
     * fits at about 20 px per letter. For example, with 10 sections and a 100 px layout,
     * indexMaxSize is 5, so 10 halves to 5, delta is 2, and i runs 1, 3, 5, 7, 9, showing sections
     * 0, 2, 4, 6 and 8.
     */
    public void buildSideIndex() {
        try {
            LinearLayout indexLayout = rootView.findViewById(R.id.sideIndex);
            // Old letters are removed first, so repeated loads do not stack indexes.
            indexLayout.removeAllViews();

            sectionCount = sections.size();
            if ( sectionCount < 1 ) return;

            // Before the layout is measured its height is 0, so indexMaxSize is 0 and the halving
            // loop runs down to 0.
            int indexMaxSize = (int) Math.floor(indexLayout.getHeight() / 20);
            int tmpIndexSize = sectionCount;

            while (tmpIndexSize > indexMaxSize) {
                tmpIndexSize /= 2;
            }
            double delta;

            // if we can display all, then don't worry about delta's
            if ( tmpIndexSize > 0 ) {
                // sectionCount and tmpIndexSize are both ints, so the quotient is truncated before
                // being widened to double.
                delta = sectionCount / tmpIndexSize;
            } else {
                // Reached when the size dropped to 0, as on an unmeasured layout; every section is
                // then shown.
                delta = 1;
            }

            TextView tmpTV;
            String bigLetter;

            for (double i = 1; i <= sectionCount; i = i + delta) {
                // The loop counter starts at 1, so one is subtracted to index sections.
                bigLetter = sections.get((int) i - 1)[0].toString();
                tmpTV = new TextView(this.getActivity());
                tmpTV.setText(bigLetter);
                tmpTV.setGravity(Gravity.CENTER);
                tmpTV.setTextSize(15);
                tmpTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                indexLayout.addView(tmpTV);
            }

            // set on touch listener for side index
            sideIndexHeight = indexLayout.getHeight();
            // The height is read again here and the touch listener is attached after the letters
            // have been added.
            indexLayout.setOnTouchListener(new BrowseFragmentTouchListener(this));
        } catch (NullPointerException exe) {
            // Covers a missing rootView or sideIndex view, as when the view has not been created
            // yet; the index is then left as it is.
            exe.printStackTrace();
        }
    }

    /**
     * Turns rows into adapter items, inserting a TextItem header whenever the name prefix changes,
     * and records each group in sections and sectionPositions. For example, with names Pale,
     * Purple and Red, the items are header P (0), Pale (1), Purple (2), header R (3) and Red (4),
     * giving the sections {P,0,2} and {R,3,4} and the header positions P=0 and R=3.
     */
    protected void rebuildList() {
        // Both maps are cleared so stale letters from the previous load cannot be jumped to.
        sections.clear();
        sectionPositions.clear();

        List<ListItem> items = new ArrayList<ListItem>();

        // matches() needs the whole prefix to be one digit, so with the prefix length of 1 set in
        // loadCursorRows, any name starting with a digit is grouped under "#".
        Pattern numeric = Pattern.compile("[0-9]");

        String lastBigLetter = null;
        int pos = 0;
        int count = 0;
        int jumpTo = 0;
        String tmpStr;

        if (rows.size() > 0) {
            for (int i = 0; i < rows.size(); i++) {
                PointCategory entry = rows.get(i);

                String name = entry.getName();
                String description = entry.getDesc();  // hidden column
                // The rank is the prefix length; loadCursorRows sets it to 1 for every row.
                int wordIndex = entry.getRank();
                int position = entry.getId();
                int color = entry.getColor();

                // Rows with an empty name or a prefix length outside 0..name.length() are left
                // out, so substring below cannot throw.
                if ((name == null) || (name.length() == 0)) {
                    continue;
                } else if (name.length() < wordIndex) {  // wordIndex better be valid index
                    continue;
                } else if (wordIndex < 0) {
                    continue;
                }

                tmpStr = name.substring(0, wordIndex);  // start for want of a better word
                Matcher matcher = numeric.matcher(tmpStr);

                if ( matcher.matches() ) {
                    tmpStr = "#";
                }

                // A change of prefix closes the previous group: its last item is the one just
                // added before this row, and the next group starts right after it.
                if (lastBigLetter != null && !tmpStr.equals(lastBigLetter)) {
                    count = items.size() - 1;

                    Object[] section = { lastBigLetter.toUpperCase(Locale.UK), pos, count };
                    sections.add(section);

                    pos = count + 1;
                }

                // The comparison is case-sensitive, while the stored keys are upper-cased, so
                // prefixes that differ only in case get separate headers under the same key.
                if (!tmpStr.equals(lastBigLetter)) {
                    items.add(new TextItem(tmpStr));
                    // sectionPositions and sections both store the prefix upper-cased with
                    // Locale.UK.
                    sectionPositions.put(tmpStr.toUpperCase(Locale.UK), pos);
                }
                items.add(new ResultEntry(name, description, position, color));
                lastBigLetter = tmpStr;
            }
        }
        // The last group is never closed inside the loop, so it is added here, ending at the final
        // item.
        if (lastBigLetter != null) {
            jumpTo = items.size() - 1;
            Object[] section = { lastBigLetter.toUpperCase(java.util.Locale.UK), pos, jumpTo };
            sections.add(section);
        }

        adapter.setItems(items);
        // The adapter is reattached on every rebuild, which also resets the scroll; loadCursorRows
        // restores it afterwards.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The side index is built from the sections just computed.
        buildSideIndex();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        String action;

        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - lastClickTime;
        lastClickTime = currentTime;

        // The timestamp is stored before this check, so every tap restarts the 750 ms window and a
        // rapid series of taps is handled only once.
        if (diffTime < 750) {
            return;  // ignore
        }

        TextView clickedView = view.findViewById(R.id.textView1);
        String name = clickedView.getText().toString();
        // The entry id is stored as the text view's tag; header views carry a negative tag.
        Integer id = (Integer) clickedView.getTag();

        if ( id < 0 ) {
            return;  // Header clicked
        }

        // Look up the row position by id
        for ( int jj = 0; jj < rows.size(); jj++ ) {
            if ( rows.get(jj).getId() == id ) {
                position = jj;
                break;
            }
        }

        Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", id, position));

        if ( position < 0 ) {  // not found
            return;
        }

        // Remembers the scroll only when the setting is on; otherwise the value from
        // onSaveInstanceState is kept.
        if (rememberPosition) listPosition = parent.getFirstVisiblePosition();

        if (AppUtils.debugLogging) Log.d("TDL:onClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));

        // Builds the topic string the detail screen reads, e.g. id 42 gives "main.tongue._id=42".
        MainFragment2.studyTopic = "main.tongue._id=" + Integer.toString(id);
        MainFragment2.selectedId = id;

        // The row index is kept per mode, so CAM and Maciocia lists each remember their own
        // position.
        if (MainFragment2.camMode)
            MainFragment2.camPosition = position;
        else
            MainFragment2.maciociaPosition = position;

        // Save the path onto the stack
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483628);

        // The topic is also written to the "primarykeys" preferences under "sitd10", so it
        // outlasts process death.
        SharedPreferences settings = getActivity().getSharedPreferences("primarykeys", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor appSettings = settings.edit();
        appSettings.putString("sitd10", MainFragment2.studyTopic);
        appSettings.apply();

        action = "TongueDiagDetail";

        FragmentManager fragMgr = getFragmentManager();
        FragmentTransaction fragTrx = fragMgr.beginTransaction();
        // The detail fragment replaces this one in base_layout and is added to the back stack, so
        // Back returns to this list.
        fragTrx.replace(R.id.base_layout, new TongueDiagDetailFragment(), action);
        fragTrx.addToBackStack(null);
        fragTrx.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list layout and may lock the orientation; any failure is logged and
        // reported in a dialog that can only be dismissed with OK.
        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null ) {
            AppUtils.applyFlags(savedInstanceState, 4096);
        }

        try {
            // Lock the screen rotation to Portrait
            if (MainFragment2.isDataReady) {
                // The stored lock is read with portrait as the default; only the two portrait
                // values are applied, and any other value leaves the orientation unchanged.
                int orientation = AppUtils.getOrientationLock(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  // 1
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);  // 9
                }
            }

            rootView = inflater.inflate(R.layout.list_alphabet_w_language, container, false);
            listView = rootView.findViewById(R.id.programsList);
            listView.setDivider(null);

            // run a raw query to see if the information exists
            if (runRawCheck)
                runRawQueryCheck();
        } catch (Exception crashEx) {
            // The message is attached to the crash report before the exception itself is logged.
            Crashlytics.getInstance().core.setString("myVariable", crashEx.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(crashEx);
            // The dialog cannot be dismissed by touching outside it or with Back; its only button
            // is handled by BrowseFragmentCancelListener.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

            // Setting Dialog Title
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);

            // Setting Dialog Message
            alertDialog.setMessage(getString(R.string.area_list_exception));

            // Setting OK Button
            alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new BrowseFragmentCancelListener(this));

            // Showing Alert Message
            alertDialog.show();
        }
        // When inflation failed, rootView is whatever it held before, so it may be null.
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: the saved category must be restored before the loader reads
        // categoryName, and openDatabase must create settings before loadSettings reads it.
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null)
            restoreState(savedInstanceState);

        openDatabase();
        loadSettings();

        thisObject = this;

        // On a pending refresh the loader is not started here; onResume clears the flag and
        // restarts the loader instead.
        if (!MainFragment2.pendingRefresh) {
            startLoader();
        } else {
            // Wait for onResume to perform initialization
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // onCreateOptionsMenu - Handles new options menu
    //----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are cleared first so only this fragment's menu is shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.lang_add_menu, menu);

        // Hide add and search when this flag is set
        if ( MainFragment2.searchEnabled ) {
            menu.findItem(R.id.menu_add).setEnabled(flagOff);
            menu.findItem(R.id.menu_add).setVisible(flagOff);

            menu.findItem(R.id.search).setEnabled(flagOff);
            menu.findItem(R.id.search).setVisible(flagOff);
        }

        // The category choice item is removed when a selection extra is set.
        if (MainFragment2.selectedExtra != null && MainFragment2.selectedExtra.length() > 0) {
            menu.removeItem(R.id.menu_refresh);
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // onOptionsItemSelected - Handles options menu item selection
    //----------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Sets pendingRefresh and pops this screen's selection arguments before finishing
                // the activity.
                if (!exiting) {
                    exiting = true;
                    markExiting();
                    getActivity().finish();
                }
                return true;

            case R.id.jump_home:
                // Pops every back stack entry, back to the first screen in this activity.
                popToHome();
                return true;

            case R.id.menu_add:
                openAddScreen();
                return true;

            case R.id.menu_refresh:
                // Despite its name, showLanguageDialog opens the category choice.
                showLanguageDialog();
                return true;

            case R.id.search:
                showSearchDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void popToHome() {
        // Get rid of all the stacks
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private void loadSettings() {
        // A missing settings object is recreated by reopening the database, since openDatabase
        // builds a new AppSettings bound to it.
        if (settings == null) {
            closeDatabase();
            openDatabase();
        }

        colorCounts = settings.isPointColorEnabled();
        rememberPosition = settings.getRememberPosition();

    }

    /**
     * Saves the current topic and path as onItemClick does, then closes the database before
     * showing the add screen, which comes back here through the back stack.
     */
    protected void openAddScreen() {
        SharedPreferences settings = getActivity().getSharedPreferences("primarykeys", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor appSettings = settings.edit();

        appSettings.putString("sitd10", MainFragment2.studyTopic);
        appSettings.apply();

        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483628);
        closeDatabase();

        getFragmentManager().beginTransaction()
                .replace(R.id.base_layout, new TongueDiagAddFragment(), "TongueDiagAdd")
                .addToBackStack(null).commit();
    }

    protected void showLanguageDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        // Stores this instance in the static activeFragment before the dialog opens; categoryIndex
        // is passed to the dialog's newInstance.
        activeFragment = this;
        DialogFragment newFragment = AttributeChoiceDialogFragment.newInstance("Display Tongue by ...", categoryIndex);
        newFragment.show(getFragmentManager().beginTransaction(), "language");
    }

    /**
     * Switches the list to category 0-4 and reloads it. Any other id leaves the category unchanged
     * but still resets the title and topics and restarts the loader.
     */
    public void setCategory(int categoryId) {
        boolean currentFilter = getActivity().getTitle().toString().contains("Results for ");

        if ( categoryId == 0 ) {
            categoryIndex = 0;
            categoryName = "Body Color";
        } else if ( categoryId == 1 ) {
            categoryIndex = 1;
            categoryName = "Body Shape";
        } else if ( categoryId == 2 ) {
            categoryIndex = 2;
            categoryName = "Coat Color";
        } else if ( categoryId == 3) {
            categoryIndex = 3;
            categoryName = "Coat Thickness";
        } else if ( categoryId == 4 ) {
            categoryIndex = 4;
            categoryName = "Moisture";
        }
        getActivity().setTitle(String.format(Locale.getDefault(),"%s - %s", MainFragment2.camMode ? "CAM" : "Maciocia", categoryName));

        // Clearing studyNote or selectionName makes onCreateLoader build a fresh type query for
        // the new category instead of reusing the old one.
        MainFragment2.studyTopic = null;
        MainFragment2.studyNote = null;
        MainFragment2.selectionName = null;
        // The request code is chosen by mode, matching what onResume sets after a pending refresh.
        MainFragment2.lastRequestCode = (MainFragment2.camMode) ? -2147483623 : -2147483622;

        SelectionStackHelper.processTopSelectionArguments(-2147483628);

        // A load already in progress is not restarted, so the new category only shows when the
        // next load starts.
        if ( !loading) restartLoader();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // this saves the current position
        if (savedInstanceState != null) {
            // The category is saved under "sitd21" and "sitd22", which restoreState reads back.
            savedInstanceState.putInt("sitd21", categoryIndex);
            savedInstanceState.putString("sitd22", categoryName);
        }

        try {
            // The list state is saved only when the list exists; any failure is swallowed, so the
            // saved category still stands.
            if (listView != null) {  // This requires an activity be active
                listState = listView.onSaveInstanceState();

                savedInstanceState.putParcelable("listState", listState);

                listPosition = listView.getFirstVisiblePosition();

                savedInstanceState.putInt("listPosition", listPosition);

                // Read the top edge of the top view
                View topView = listView.getChildAt(0);
                // An empty list has no child 0, so the offset becomes 0.
                itemOffset = (topView == null) ? 0 : topView.getTop();

                savedInstanceState.putInt("itemPosition", itemOffset);
            }
        } catch (Exception ee) {
            // Lifecycle issue
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // restoreState - Restores state using the provided bundle
    //----------------------------------------------------------------------------------------------------------------------------
    private void restoreState(Bundle savedInstanceState) {
        // Applies the saved fields to the shared MainFragment2 state. It is used both for a
        // saved-instance bundle and, from onResume, for the activity's intent extras.
        AppUtils.applyFlags(savedInstanceState, 4096);

        if (savedInstanceState != null) {
            // Keys missing from the bundle read as 0 or null, so extras without "sitd21" reset the
            // category to index 0 and leave categoryName null.
            categoryIndex = savedInstanceState.getInt("sitd21");
            categoryName = savedInstanceState.getString("sitd22");
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemOffset = savedInstanceState.getInt("itemPosition");

            if (savedInstanceState.containsKey("sitd16")) MainFragment2.selectedId = savedInstanceState.getInt("sitd16");
            if (savedInstanceState.containsKey("sitd12")) MainFragment2.studyNote = savedInstanceState.getString("sitd12");
            if (savedInstanceState.containsKey("sitd13")) MainFragment2.selectionName = savedInstanceState.getString("sitd13");
            // Unlike the keys around it, this one is read without a containsKey check, so a bundle
            // lacking "sitd10" sets studyTopic to null.
            MainFragment2.studyTopic = savedInstanceState.getString("sitd10");
            if (savedInstanceState.containsKey("sitd11")) MainFragment2.studyTopics = savedInstanceState.getStringArray("sitd11");
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // onPause - When the fragment is no longer in the foreground
    //----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        // The splash timer started here is cancelled in onResume; the database is closed whenever
        // the fragment leaves the foreground.
        FragmentBaseClass.startSplashTimer();
        closeDatabase();
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // onStop - When activity no longer visible
    //----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onStop() {
        super.onStop();
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // onResume - Prior to activity being visible
    //----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        super.onResume();

        // A timer still running on resume is logged as a return from the background.
        if ( FragmentBaseClass.timerActive) Log.d("ForeBackCheck", "Returned from background");

        FragmentBaseClass.cancelSplashTimer();

        // The options menu is turned on here, so onCreateOptionsMenu runs only after the first
        // resume.
        setHasOptionsMenu(true);

        // Restore the last saved position
        Bundle bundle = getActivity().getIntent().getExtras();
        // Intent extras are applied on every resume and override the shared state restored
        // earlier.
        if (bundle != null) {
            restoreState(bundle);
        }

        if (MainFragment2.restartPending) {
            // Relaunches the activity with the same intent and finishes this one, then clears the
            // flag so the relaunch does not repeat.
            startActivity(getActivity().getIntent());
            getActivity().finish();
            MainFragment2.restartPending = false;
        }

        try {
            // Handles a return set up by markExiting: the top path is dropped and the topic and
            // selection are cleared so the list reloads with no filter.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = flagOff;

                // Remove the last entry from the navigation stack
                if ( MainFragment2.navigationStack.size() > 0 )  MainFragment2.navigationStack.removeFirst();

                MainFragment2.studyTopic = null;
                selection = null;

                selectionArgs = null;

                // When restore is enabled, the mode's request code and the saved selection
                // arguments are reapplied before the reload.
                if ( AppUtils.restoreEnabled ) {
                    MainFragment2.lastRequestCode = (MainFragment2.camMode) ? -2147483623 : -2147483622;

                    SelectionStackHelper.processTopSelectionArguments(-2147483628);

                    if (AppUtils.verboseLogging) Log.d("TDL:onResume()", MainFragment2.camMode ? MainFragment2.studyNote : MainFragment2.selectionName);
                }
            }

            // Display the proper title in the header bar
            MainFragment2.currentTitle = MainFragment2.peekPath();
            if ( MainFragment2.currentTitle != null ) {
                getActivity().setTitle(MainFragment2.currentTitle);
            } else {
                getActivity().setTitle(String.format(Locale.getDefault(), "%s - %s", MainFragment2.camMode ? "CAM" : "Maciocia", categoryName));
            }

            if (!skipResume) {
                // onActivityCreated already sets loading when it starts the loader, so on first
                // display this restart is skipped.
                if (!loading) restartLoader();  // If loaders are reset, then we need to reopen cursors
            } else {
                skipResume = false;
            }
        } catch (SQLException sqlExcption) {
            // SQL errors go to the database log, while other errors are reported to Crashlytics
            // with the message, or the stack trace when there is none.
            DatabaseHelper.logSqlException(sqlExcption);
        } catch (Exception ex) {
            String exceptionMessage = ex.getMessage();
            if (exceptionMessage == null)
                exceptionMessage = ex.toString() + "\n" + Log.getStackTraceString(ex);
            Crashlytics.getInstance().core.setString("myVariable", exceptionMessage);
            Crashlytics.getInstance().core.logException(ex);
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // onDestroy - Final call to Fragment
    //----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The shared topic is cleared so a later screen does not reuse this fragment's
            // selection.
            MainFragment2.studyTopic = null;
        } catch (SQLException sqlExcption) {
            DatabaseHelper.logSqlException(sqlExcption);
        }

        closeDatabase();

        try {
            // Releases the view tree under RootView; a null rootView is caught here.
            AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        System.gc();
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // RAW QUERY FOR DIAGNOSTIC PURPOSES
    //----------------------------------------------------------------------------------------------------------------------------
    private void runRawQueryCheck () {
        // Logs the row count, the column count and each id with its name from tongueListQuery. It
        // runs only when runRawCheck is set and only writes to the log when debug logging is on.
        SQLiteCursor cursor = null;

        try {
            cursor = (SQLiteCursor) database.rawQuery(tongueListQuery, null);
            int rowCount = cursor.getCount();
            if (AppUtils.debugLogging) Log.d("TDL:doRawCheck()", "query count = " + Integer.toString(rowCount));
            if (AppUtils.debugLogging) Log.d("TDL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");

            if (cursor.moveToFirst()) {
                do {
                    String words = cursor.getString(1);
                    int id = cursor.getInt(0);
                    if (AppUtils.debugLogging) Log.d("TDL:doRawCheck()", Integer.toString(id) + " - " + words);
                } while (cursor.moveToNext());
            }
        } catch (SQLException sqlExcption) {
            DatabaseHelper.logSqlException(sqlExcption);
        } finally {
            // The cursor is always closed, even after an SQL error.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // onActivityResult - Closes the activity when the request reports an exit result
    //----------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 1350, a result of 2 is passed on to this activity's own caller and the
        // activity finishes; other results are ignored.
        if (requestCode == 1350) {
            if (resultCode == 2) {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // closeDatabase - Handles closing the database
    //----------------------------------------------------------------------------------------------------------------------------
    private void closeDatabase() {
        try {
            // Closing goes through the shared DatabaseManager instance; the database field keeps
            // its reference, and onCreateLoader and loadCursorRows reopen it when isOpen is false.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException sqlExcption) {
            DatabaseHelper.logSqlException(sqlExcption);
        } catch (Exception ex) {
            // Any other failure drops the reference so the next use reopens the database.
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();

    }

    //----------------------------------------------------------------------------------------------------------------------------
    // openDatabase - Handles opening the database
    //----------------------------------------------------------------------------------------------------------------------------
    private void openDatabase() {
        try {
            // Each open creates a new AppSettings bound to the new handle, which loadSettings then
            // reads.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
            settings = new AppSettings();
            settings.setDatabase(database);
        } catch (SQLException sqlExcption) {
            // If the open fails, the user is asked to restart and both database and settings keep
            // their previous values.
            MessageDialog dialog = MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
            dialog.show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // markExiting - Sets a flag to look at the screen after exit
    //----------------------------------------------------------------------------------------------------------------------------
    private void markExiting() {
        // The flag makes the next onResume or onActivityCreated of this list reload from scratch
        // instead of restoring the old selection.
        MainFragment2.pendingRefresh = flagOn;

        SelectionStackHelper.popSelectionArguments(-2147483628);
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // startLoader - Creates a Loader to avoid UI blocking
    //----------------------------------------------------------------------------------------------------------------------------
    private void startLoader() {
        // Only the id and name columns are loaded; loadCursorRows reads them as columns 0 and 1.
        projection = new String[]{idColumn, nameColumn};
        loading = flagOn;
        // initLoader returns the existing loader if id 17 already exists, so forceLoad is called
        // to make it query again.
        LoaderManager.getInstance(getActivity()).initLoader(17, null, thisObject).forceLoad();
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // restartLoader - Called when a change occurs to the database that would make the Loader invalid
    //----------------------------------------------------------------------------------------------------------------------------
    private void restartLoader() {
        loading = flagOn;
        // Uses the same id as startLoader, discarding the old loader and its cursor before loading
        // again.
        LoaderManager.getInstance(getActivity()).restartLoader(17, null, thisObject).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Rebuilds the t_tongue work table in one transaction: clear it, insert the rows of the
        // current type query, then remove duplicates. If any of these fails, the transaction is
        // ended without success and the table keeps its earlier contents.
        if ( database == null || !database.isOpen() ) openDatabase();
        database.beginTransaction();
        try {
            if ( AppUtils.debugLogging ) Log.d("TDL:createCursor()", "Inserting into " + tableName);

            // The type query is built only when the current mode's field is empty; setCategory
            // clears it so a category change forces a rebuild.
            if ((MainFragment2.camMode ? MainFragment2.studyNote : MainFragment2.selectionName) == null) {
                if ( MainFragment2.camMode ) {
                    MainFragment2.studyNote = TongueQueries.buildTypeSearchQuery(MainFragment2.camMode ? "CAM" : "Maciocia", categoryName);
                } else {
                    MainFragment2.selectionName = TongueQueries.buildTypeSearchQuery(MainFragment2.camMode ? "CAM" : "Maciocia", categoryName);
                }
            }

            database.execSQL(TongueQueries.buildDeleteQuery(tableName));

            // Make sure the type in the query matches the current category
            String searchSQL = TongueQueries.buildInsertQuery(tableName,
                    MainFragment2.camMode ? MainFragment2.studyNote : MainFragment2.selectionName);
            // Finds the quoted type value in the insert SQL; e.g. a query built for "Body Color"
            // while the category is now "Moisture" gets "Body Color" replaced by "Moisture".
            String subString = "tongue.type='";
            int startIdx = searchSQL.indexOf(subString);
            if ( startIdx != -1 ) {
                int startOffset = startIdx + subString.length();
                int endIdx = searchSQL.indexOf("'", startOffset);
                if ( endIdx != -1 ) {
                    String name = searchSQL.substring(startOffset, endIdx);
                    if ( !name.equalsIgnoreCase(categoryName) ) {
                        // replaceAll treats the old name as a regular expression and replaces
                        // every occurrence in the SQL, not just the one after tongue.type=.
                        searchSQL = searchSQL.replaceAll(name, categoryName);
                    }
                }
            }

            database.execSQL(searchSQL);
            database.execSQL(TongueQueries.buildRemoveDuplicatesQuery());

            database.setTransactionSuccessful();
        } catch (SQLException sqlExcption) {
            DatabaseHelper.logSqlException(sqlExcption);
        } finally {
            database.endTransaction();
        }

        selection = null;
        selectionArgs = null;

        // When the study topic matches the saved topics, the loader is limited to the id column
        // with the topic list as arguments; otherwise all rows are returned.
        if (MainFragment2.studyTopic != null) {
            if ( AppUtils.matchesSelection(MainFragment2.studyTopic, MainFragment2.studyTopics, MainFragment2.studyNote) ) {
                MainFragment2.studyTopic = idColumn;
                selection = idColumn;
                selectionArgs = MainFragment2.studyTopics;
            }
        }

        CursorLoader cursorLoader = new CursorLoader(this.getActivity(),
                TongueQueries.tTongueUri, projection, selection, selectionArgs, nameColumn);
        return cursorLoader;
    }

    /**
     * Turns the loaded cursor into rows for rebuildList and refills the current mode's shared id
     * list in cursor order. It then clears loading, shows a message when the cursor is empty, and
     * schedules the scroll restore.
     */
    public void loadCursorRows(Loader<Cursor> loader,
                               Cursor cursor) {
        if ( cursor != null && !cursor.isClosed() ) {
            int count = 0;

            try {
                if (cursor != null && !cursor.isClosed()) {
                    if ( database == null || !database.isOpen() ) openDatabase();

                    count = cursor.getCount();
                    if ( AppUtils.debugLogging ) Log.d("TDL:createCursor()", "query count = " + Integer.toString(count));

                    if (MainFragment2.camMode) {  // camMode
                        // Only the current mode's id list is replaced; the other mode keeps its
                        // ids from its last load.
                        MainFragment2.camIds.clear();
                    } else {
                        MainFragment2.maciociaIds.clear();
                    }

                    // grab the ids in the order they are presented

                    rows.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            int id = cursor.getInt(0);

                            if (MainFragment2.camMode) {
                                MainFragment2.camIds.add(id);
                            } else {
                                MainFragment2.maciociaIds.add(id);
                            }

                            // A prefix length of 1 makes rebuildList group entries by their first
                            // character.
                            int wordIndex = 1;

                            PointCategory mItem = new PointCategory();
                            mItem.setRank(wordIndex);
                            mItem.setId(id);
                            mItem.setName(TextHelper.capitalizeWords(cursor.getString(1)));

                            boolean userAdded = false;
                            int userCount = 0;
                            // When colour counts are on, each row runs its own user-count query,
                            // and entries with at least one user-added record are shown in blue.
                            if ( colorCounts) {
                                // Get associated user count
                                userCount = DatabaseHelper.queryInt(TongueQueries.buildUserCountByIdQuery(id), database);
                                userAdded = (userCount > 0);
                            }

                            if ( userAdded )
                                mItem.setColor(Color.BLUE);
                            else
                                mItem.setColor(Color.BLACK);

                            // Rows with empty names are left out of rows but their ids are still
                            // in the shared id list.
                            if ( mItem.getName().length() > 0 ) {  // ignore null entries
                                rows.add(mItem);
                            }
                        } while (cursor.moveToNext());
                    }

                    rebuildList();
                }
            } catch (SQLException sqlExcption) {
                DatabaseHelper.logSqlException(sqlExcption);
            }

            // Cleared even after an SQL error, so later resumes and category changes can restart
            // the loader.
            loading = flagOff;
            listView.invalidate();  // list changed, update

            // count is the cursor count, not rows.size(). The message stands in for the list until
            // a later load has entries.
            if (count == 0) {
                // The check uses the cursor count, so a cursor whose names were all empty still
                // shows a list with no message.
                showEmptyMessage("< No Entries For This Category >");
            }

            // The saved list state is reapplied immediately, before the delayed scroll runnable
            // runs.
            if ( this.listState != null ) this.listView.onRestoreInstanceState(listState);

            // delay posting the runnable (moveTask) by a few milliseconds
            // this is the best result so far - remove a listener and run later
            // just set the position too early and both the position and green
            // selection are unreliable.
            listView.postDelayed(new BrowseFragmentScrollRunnable(this), 200);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // A reset loader has no load in progress, so restarts are allowed again.
        loading = flagOff;
    }

    /**
     * Adds a centred message to RootView and makes it the list's empty view, which requires
     * RootView to be a LinearLayout.
     */
    private void showEmptyMessage(String message) {
        TextView msg = new TextView(getActivity());
        msg.setText(message);
        msg.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(5, 15, 0, 0);
        params.gravity = Gravity.CENTER;
        msg.setLayoutParams(params);
        msg.setGravity(Gravity.CENTER);

        LinearLayout mainView = (LinearLayout) rootView.findViewById(R.id.RootView);
        // The previous empty view is removed first so repeated empty loads do not stack messages.
        if (listView.getEmptyView() != null) {
            mainView.removeView(listView.getEmptyView());
        }
        mainView.addView(msg);
        listView.setEmptyView(msg);
    }

    @SuppressWarnings("deprecation")
    public void showSearchDialog() {
        // Stores this instance in the static activeFragment before the dialog opens.
        activeFragment = this;
        DialogFragment filterDialogFragment = BrowseSearchDialogFragment.newInstance("Search", "Enter search phrase then click on Search.");

        FragmentTransaction fm = getFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the dialog be added even after the state has been saved, at
        // the cost of losing it if the state is restored.
        fm.add(filterDialogFragment, "dialog").commitAllowingStateLoss();
    }

    //----------------------------------------------------------------------------------------------------------------------------
    // startSearch -  Obtains the search phrase from the filter dialog and then gets the query results
    //----------------------------------------------------------------------------------------------------------------------------
    public void startSearch(String searchText) {
        // Validates the search phrase and runs it in a BrowseSearchTask. isSearching blocks a
        // second search while one is running, and empty or invalid input gets a dialog instead.
        AlertDialog alertDialog;

        if (searchText.length() > 0) {
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = flagOn;
                // The phrase is sanitised before validation, and the sanitised text is what the
                // task searches for.
                MainFragment2.searchText = AppUtils.sanitizeSearch(searchText);

                if (!AppUtils.isValidSearch(MainFragment2.searchText)) {
                    alertDialog = new AlertDialog.Builder(getActivity()).create();

                    // Setting Dialog Title
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);

                    // Setting Dialog Message
                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));

                    // Setting OK Button
                    alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new BrowseFragmentOkListener(this));

                    // Showing Alert Message
                    alertDialog.show();

                    // abort current query
                    MainFragment2.isSearching = flagOff;
                } else {  // User good data
                    // This fragment is passed as both of the task's first two arguments.
                    new BrowseSearchTask(this, this).execute(MainFragment2.searchText);
                }
            } // else skip out for now
        } else { // Nothing entered for search
            alertDialog = new AlertDialog.Builder(getActivity()).create();

            // Setting Dialog Title
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);

            // Setting Dialog Message
            alertDialog.setMessage(getActivity().getString(R.string.search_category));

            // Setting OK Button
            alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new BrowseFragmentCloseListener(this));

            // Showing Alert Message
            alertDialog.show();
        }
    }

    public void onSearchClosed() {
    }

}
