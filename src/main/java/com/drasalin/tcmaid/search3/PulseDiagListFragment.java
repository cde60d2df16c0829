/*
 * Shows the pulse diagnosis records as an alphabetical list with section headers and a touchable
 * side index, and opens a detail or add screen from it. Each load goes through the LoaderManager:
 * rebuildQuery, or a default board query, puts a SQL string into MainFragment2.cachedAppPath;
 * onCreateLoader copies that query's rows into a temporary table inside a transaction and returns
 * a CursorLoader; populateEntries turns the cursor into PointCategory entries, which buildList
 * groups into sections before buildSideIndex draws the index. The display mode set through
 * applySortMode decides which columns make up each row's text and which column the list is sorted
 * by. Selection state is shared through statics on MainFragment2 and SelectionStackHelper and is
 * kept in the instance bundle and the "primarykeys" preferences. The database is opened in
 * onActivityCreated and onResume and closed in onPause, onDestroy and before the add screen, so
 * openDatabase has to run before database or settings are read.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.dialogs.PulseDiagAddFragment;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PointCategory;
import com.drasalin.tcmaid.database.PulseDiagRepository;
import com.drasalin.tcmaid.ui.PulseDiagDetailFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as its own item click listener and its own loader callbacks; loaderCallbacks is set to this
 * in onActivityCreated before any load starts.
 */
public class PulseDiagListFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask6): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchType = true;
    boolean searching;
    androidx.fragment.app.Fragment resultsFragment;
    /**
     * Static, so it is shared by every instance. applySortMode sets it to 0, or to 1 for mode 3
     * and 2 for mode 4. Any non-zero value makes populateEntries add the record name as an
     * indented second line.
     */
    private static int hitCount;

    boolean trueValue = true;
    boolean falseValue = !trueValue;

    /**
     * Static handle set to this instance just before the display-mode dialog or the search dialog
     * is shown.
     */
    static PulseDiagListFragment activeFragment;
    /**
     * Static, and passed as the sort order of every CursorLoader; applySortMode sets it to
     * "pinyin" for modes 0, 1, 3 and 4 and to "name" for mode 2.
     */
    private static String sortColumn = "name";
    /**
     * Used only by runRawCheck, which reads this table directly with rawQuery.
     */
    private static String pulseDiagQuery = "SELECT _id, name, category FROM pulsediag";
    private final String tableName = "t_pulsediag";
    private final String idColumn = "_id";
    private final String nameColumn = "name";
    private final String pinyinColumn = "pinyin";
    private final String categoryColumn = "category";
    private final String tmColumn = "tm";
    private final String sccColumn = "scc";
    private final String tccColumn = "tcc";
    ListView listView;
    private SQLiteDatabase database;
    AppSettings settings;
    private int sortMode;
    private boolean useNameColumn;
    private boolean showSubtitle;
    private int subtitleSource;
    /**
     * listState, listPosition and itemOffset are filled by onSaveInstanceState, read back by
     * restoreState, and listState is reapplied to the ListView after each load.
     */
    private Parcelable listState = null;
    int listPosition = 0;
    int itemOffset = 0;
    private boolean highlightMatches = falseValue;
    private boolean savePosition = falseValue;
    /**
     * Display entries built by populateEntries; onItemClick searches it by id to turn a tapped row
     * back into a record index.
     */
    private ArrayList<PointCategory> entries = new ArrayList();
    boolean rawCheckEnabled;
    private ResultAdapter adapter = new ResultAdapter();
    /**
     * One Object[] per section, filled by buildList: {upper-cased section letter, list position of
     * its header row, list position of its last row}.
     */
    private List<Object[]> sectionIndex = new ArrayList();
    /**
     * Maps each section string, in its original case, to the adapter position of its header row.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
    /**
     * Number of sections at the time buildSideIndex last ran; scrollListToSection divides the bar
     * height by it.
     */
    private int indexCount;
    private int sideIndexHeight;
    Fragment parentFragment = null;
    /**
     * True from the moment a load is started until populateEntries finishes or the loader is
     * reset; while it is true, rebuildQuery and onResume do not restart the loader.
     */
    private boolean loading;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    /**
     * Set when onResume finds the splash timer still active; the next onResume then skips the
     * reload once and clears the flag.
     */
    private boolean returnedFromBackground = false;
    View rootView;
    /**
     * Time of the previous click in milliseconds, used by onItemClick to drop clicks that come too
     * quickly after it.
     */
    private long lastClickTime;
    /**
     * Static position along the side index, in the same pixel units as the bar height;
     * scrollListToSection reads it.
     */
    static float scrollPosition;
    static float scrollOffset;
    /**
     * Keeps the home button from calling setResumeFlag and finish more than once.
     */
    private boolean exiting = false;

    public PulseDiagListFragment() {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // All work for a finished load is done in populateEntries.
        this.populateEntries(loader, data);
    }

    /**
     * Maps scrollPosition to a section by dividing the bar height evenly among the indexCount
     * sections. For example, with a 520 px bar and 26 sections each section gets 20 px, so a
     * position of 105 gives item 5, the sixth section, and the list jumps to that section's
     * header. A result past the end of sectionIndex is ignored.
     */
    public void scrollListToSection() {
        LinearLayout sideIndex = (LinearLayout)this.rootView.findViewById(R.id.sideIndex);
        this.sideIndexHeight = sideIndex.getHeight();
        double pixelsPerIndexItem = (double)this.sideIndexHeight / (double)this.indexCount;
        int indexItem = (int)((double)scrollPosition / pixelsPerIndexItem);
        if (indexItem < this.sectionIndex.size()) {
            Object[] data = this.sectionIndex.get(indexItem);
            // The key is the upper-cased letter stored in slot 0 of the section entry;
            // sectionPositions is keyed by the section as it appeared in the name.
            int position = this.sectionPositions.get(data[0]).intValue();
            this.listView.setSelection(position);
        }

    }

    /**
     * Redraws the side index from sectionIndex, showing every section or an even sample of them
     * when there are too many to fit, and attaches the touch listener. It reads the bar's height,
     * so it gives useful output only once the layout has been measured. A NullPointerException,
     * such as a missing rootView, is printed and the index is left as it is.
     */
    public void buildSideIndex() {
        try {
            LinearLayout sideIndex = (LinearLayout)this.rootView.findViewById(R.id.sideIndex);
            sideIndex.removeAllViews();
            this.indexCount = this.sectionIndex.size();
            if (this.indexCount < 1) {
                return;
            }

            // One index letter is allowed per 20 px of bar height, using integer division; a 400
            // px bar allows 20 letters, and a bar under 20 px allows none.
            int DISPLAY_MAX = (int)Math.floor((double)(sideIndex.getHeight() / 20));

            // Halve the number of index letters until they fit the side bar
            int indexListSize;
            for(indexListSize = this.indexCount; indexListSize > DISPLAY_MAX; indexListSize /= 2) {
                ;
            }

            // The step is a whole number because of integer division. With 27 sections and room
            // for 10, the size halves 27 to 13 to 6, the step is 27/6 = 4, and the letters at
            // positions 1, 5, 9, ..., 25 are drawn, 7 in all. When the size falls to 0 the step is
            // 1 and every letter is drawn.
            double delta = indexListSize > 0 ? (double)(this.indexCount / indexListSize) : 1.0D;

            for(double position = 1.0D; position <= (double)this.indexCount; position += delta) {
                // Positions are 1-based, so the list index is position minus one.
                String currentCharacter = this.sectionIndex.get((int)position - 1)[0].toString();
                TextView textView = new TextView(this.getActivity());
                textView.setText(currentCharacter);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(15.0F);
                // A weight of 1 shares the bar height equally among the drawn letters.
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                sideIndex.addView(textView);
            }

            this.sideIndexHeight = sideIndex.getHeight();
            sideIndex.setOnTouchListener(new TouchPositionListener4(this));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns entries into adapter rows, inserting a header row each time the section changes, and
     * records each section's range in sectionIndex. The section is the first getRank() characters
     * of the name; populateEntries sets the rank to 1. It expects entries to arrive already
     * sorted, because a section that returns later gets a second header. Sections are compared
     * case-sensitively, so "a" and "A" are separate.
     */
    protected void buildList() {
        this.sectionIndex.clear();
        this.sectionPositions.clear();
        List<ListItem> listItems = new ArrayList();
        Pattern matcher = Pattern.compile("[0-9]");
        int currentSection = 0;
        String lastSection;
        if (this.entries.size() > 0) {
            lastSection = null;

            for(int index = 0; index < this.entries.size(); ++index) {
                PointCategory entry = this.entries.get(index);
                String text = entry.getName();
                String subtitle = entry.getDesc();
                int searchRank = entry.getRank();
                int itemId = entry.getId();
                int textColor = entry.getPoints();
                // Names that are null or empty, or shorter than the rank, and negative ranks are
                // skipped entirely, with no header and no row.
                if (text != null && text.length() != 0 && text.length() >= searchRank && searchRank >= 0) {
                    String section = text.substring(0, searchRank);
                    // A section that is a single digit is filed under "#"; the pattern matches
                    // only a one-character digit string.
                    if (matcher.matcher(section).matches()) {
                        section = "#";
                    }

                    // Each index entry holds the section letter and its first and last list position
                    if (lastSection != null && !section.equals(lastSection)) {
                        // Worked example: for "Apple", "Arm", "Bell" the rows are A(0), Apple(1),
                        // Arm(2). At "Bell" the A section ends at 2, so {"A",0,2} is stored and
                        // currentSection becomes 3, where the B header is placed. After the loop,
                        // {"B",3,4} is stored.
                        int sectionEnd = listItems.size() - 1;
                        Object[] sectionArray = new Object[]{lastSection.toUpperCase(Locale.UK), currentSection, sectionEnd};
                        this.sectionIndex.add(sectionArray);
                        currentSection = sectionEnd + 1;
                    }

                    if (!section.equals(lastSection)) {
                        listItems.add(new TextItem(section));
                        // The header's position is the index it is about to take in listItems.
                        this.sectionPositions.put(section, Integer.valueOf(currentSection));
                    }

                    listItems.add(new ResultEntry(text, subtitle, itemId, textColor));
                    lastSection = section;
                }
            }
        } else {
            currentSection = 0;
            lastSection = null;
        }

        // Closes the last open section, which the loop never closes because no later section
        // follows it.
        if (lastSection != null) {
            Object[] sectionArray = new Object[]{lastSection.toUpperCase(Locale.UK), Integer.valueOf(currentSection), Integer.valueOf(listItems.size() - 1)};
            this.sectionIndex.add(sectionArray);
        }

        // The adapter, click listener and side index are all set up again on every load.
        this.adapter.setItems(listItems);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        this.buildSideIndex();
    }

    /**
     * Opens the detail screen for the tapped record. Before the fragment is replaced, it records
     * the record's id and list index in MainFragment2, pushes the current path and selection
     * arguments, and saves the selection clause under "sipd6".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long clickTime = System.currentTimeMillis();
        long elapsedTime = clickTime - this.lastClickTime;
        // The time is stored even for a click that is ignored, so steady fast tapping keeps being
        // ignored until a 750 ms gap occurs.
        this.lastClickTime = clickTime;
        // Ignore a click that follows the previous one within 750 ms
        if (elapsedTime >= 750L) {
            TextView nameTextView = (TextView)view.findViewById(R.id.textView1);
            nameTextView.getText().toString();
            // The row's name view carries the record id as its tag; a negative tag ends the click
            // with nothing opened.
            Integer entryId = (Integer)nameTextView.getTag();
            if (entryId.intValue() < 0) {
                return;
            }

            // Replaces the adapter position, which counts header rows, with the record's index in
            // entries. If the id is not found, the adapter position is kept.
            for(int x = 0; x < this.entries.size(); ++x) {
                if (this.entries.get(x).getId() == entryId.intValue()) {
                    position = x;
                    break;
                }
            }

            Log.d("", String.format(Locale.getDefault(), "Got ID %d at %d", new Object[]{entryId, Integer.valueOf(position)}));
            if (position < 0) {
                return;
            }

            if (this.savePosition) {
                this.listPosition = parent.getFirstVisiblePosition();
            }

            if (AppUtils.verboseLogging) {
                Log.d("PDL:onClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString((long)entryId.intValue()));
            }

            // This clause, together with selectedIndex and pulseDiagIndex, is how the chosen
            // record is passed on, through static fields, to the detail screen.
            MainFragment2.selectionClause = "main.pulsediag._id=" + Integer.toString(entryId.intValue());
            MainFragment2.selectedIndex = entryId;
            MainFragment2.pulseDiagIndex = position;
            MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
            SelectionStackHelper.pushSelectionArguments(-2147483634);
            // Saved with apply, so the write finishes in the background after the transaction
            // below has been committed.
            SharedPreferences prefs = this.getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("sipd6", MainFragment2.selectionClause);
            ed.apply();
            Fragment detailFrag = new PulseDiagDetailFragment();
            this.getFragmentManager().beginTransaction().replace(R.id.base_layout, detailFrag, "PulseDiagDetail").addToBackStack(null).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the list layout and applies the saved orientation preference. If anything here
     * throws, the error is reported to Crashlytics and a modal alert is shown whose OK button is
     * handled by FinishWithResultClickListener; rootView may then still be null when it is
     * returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            // The flag value here matches the one restoreState passes in for the same bundle.
            AppUtils.applyBundleFlags(savedInstanceState, 256);
        }

        try {
            if (MainFragment2.isDataReady) {
                // Only portrait and reverse portrait are applied; any other stored value leaves
                // the activity's orientation unchanged. The second argument is passed as the
                // default.
                int orientation = AppUtils.readOrientationPref(this.getActivity(), 1);
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            this.rootView = inflater.inflate(R.layout.list_alphabet_w_language, container, false);
            this.listView = (ListView)this.rootView.findViewById(R.id.programsList);
            this.listView.setDivider(null);
            if (this.rawCheckEnabled) {
                this.runRawCheck();
            }
        } catch (Exception e) {
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);
            AlertDialog alert = (new AlertDialog.Builder(this.getActivity())).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.setMessage(this.getString(R.string.area_list_exception));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishWithResultClickListener(this));
            alert.show();
        }

        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            this.restoreState(savedInstanceState);
        }

        this.openDatabase();
        this.loadSettings();
        this.loaderCallbacks = this;
        if (!MainFragment2.pendingRefresh) {
            this.startInitialLoad();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int currentOrientation = newConfig.orientation;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        if (!MainFragment2.editingRecord) {
            inflater.inflate(R.menu.lang_add_menu, menu);
            if (MainFragment2.searchEnabled) {
                menu.findItem(R.id.menu_add).setEnabled(falseValue);
                menu.findItem(R.id.menu_add).setVisible(falseValue);
                menu.findItem(R.id.search).setEnabled(falseValue);
                menu.findItem(R.id.search).setVisible(falseValue);
            }
        } else {
            inflater.inflate(R.menu.edit_menu, menu);
            if (MainFragment2.editingRecord) {
                menu.findItem(R.id.menu_edit).setEnabled(falseValue);
                menu.findItem(R.id.menu_edit).setVisible(falseValue);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                if (!this.exiting) {
                    this.exiting = true;
                    this.setResumeFlag();
                    this.getActivity().finish();
                }

                return true;
            case R.id.jump_home:
                this.goHome();
                return true;
            case R.id.menu_add:
                this.openAddScreen();
                return true;
            case R.id.menu_refresh:
                this.showLanguageDialog();
                return true;
            case R.id.search:
                this.showSearchDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void goHome() {
        // The flag value 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, and with a null name it
        // pops every entry on the back stack.
        this.getFragmentManager().popBackStack((String)null, 1);
    }

    /**
     * Reads the display mode and the highlight and position-saving options from AppSettings. When
     * settings is null, the database is reopened, because openDatabase is where settings is
     * created.
     */
    private void loadSettings() {
        if (this.settings == null) {
            this.closeDatabase();
            this.openDatabase();
        }

        this.sortMode = this.settings.getSortMode();
        this.applySortMode(this.sortMode);
        this.highlightMatches = this.settings.shouldHighlightMatches();
        this.savePosition = this.settings.shouldSavePosition();
    }

    /**
     * Sets the row format for a display mode. Modes 0 and 3 take the subtitle from scc and modes 1
     * and 4 from tcc, all sorted by pinyin; 3 and 4 also turn on the name line through hitCount.
     * Mode 2 shows only the name column, sorted by name. Any other value only resets hitCount to
     * 0.
     */
    private void applySortMode(int mode) {
        hitCount = 0;
        switch(mode) {
            case 0:
            case 3:
                this.useNameColumn = falseValue;
                this.showSubtitle = trueValue;
                this.subtitleSource = 0;
                this.sortMode = 0;
                // Because the field is static, this assignment changes sortColumn for every
                // instance.
                this.sortColumn = "pinyin";
                if (mode == 3) {
                    hitCount = 1;
                    this.sortMode = 3;
                }
                break;
            case 1:
            case 4:
                this.useNameColumn = falseValue;
                this.showSubtitle = trueValue;
                this.subtitleSource = 1;
                this.sortMode = 1;
                this.sortColumn = "pinyin";
                if (mode == 4) {
                    hitCount = 2;
                    this.sortMode = 4;
                }
                break;
            case 2:
                this.useNameColumn = trueValue;
                this.showSubtitle = falseValue;
                this.sortMode = 2;
                this.sortColumn = "name";
        }

    }

    /**
     * Opens the display-mode dialog, preselecting the current sortMode, under the tag "language",
     * the same tag looked up here.
     */
    protected void showLanguageDialog() {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        Fragment prev = this.getFragmentManager().findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);
        activeFragment = this;
        DisplayNameDialogFragment.newInstance("Display Pulses by ...", this.sortMode).show(this.getFragmentManager().beginTransaction(), "language");
    }

    /**
     * Rebuilds MainFragment2.cachedAppPath for the given display mode and reloads the list unless
     * a load is already running. It picks one of four queries: a repeat of the stored search when
     * the title shows search results, a dialog filter when MainFragment2.fieldsVisible is set, a
     * path filter when selectedPath is non-empty, or otherwise the full board list. The selection
     * arguments on the stack are processed before and after the query is chosen.
     */
    public void rebuildQuery(int mode) {
        boolean restorePath = this.getActivity().getTitle().toString().contains("Results for Pulse Diagnosis");
        this.applySortMode(mode);
        MainFragment2.lastRequestCode = 256;
        SelectionStackHelper.processTopSelectionArguments(-2147483634);
        String sort = "name";
        // The stored search is run with pathIndex and pendingWholeWords standing in for andMode
        // and wholeWordsChecked, and the caller's values are put back afterwards.
        if (restorePath) {
            int savedAndMode = MainFragment2.andMode;
            boolean savedWholeWord = MainFragment2.wholeWordsChecked;
            if (MainFragment2.pathIndex != -1) {
                MainFragment2.andMode = MainFragment2.pathIndex;
                MainFragment2.wholeWordsChecked = MainFragment2.pendingWholeWords;
            }

            MainFragment2.buildSelection(this.settings.getPulseDiagChecked(), PulseDiagRepository.getMainQualifiedColumns(), PulseDiagRepository.getUserQualifiedColumns(), PulseDiagRepository.getColumnFlags(), this.database);
            // The query is rebuilt only when columns are selected for both the main and the user
            // table; otherwise cachedAppPath keeps its previous value.
            if (MainFragment2.selectedNames2.length() > 0 && MainFragment2.selectedLabels.length() > 0) {
                String boardFlag = this.settings.useCalePulseNames() ? "1" : "0";
                String where2;
                String where1;
                // In mode 2, each table gets its own column list and search clause under the
                // aliases "mXyz" and "uXyz", which are combined in the formatted union. In other
                // modes, one WHERE clause is built for each table.
                if (MainFragment2.andMode == 2) {
                    where1 = MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz");
                    where2 = MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz", MainFragment2.wholeWordsChecked, "");
                    String where3 = MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz");
                    String where4 = MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz", MainFragment2.wholeWordsChecked, "");
                    MainFragment2.cachedAppPath = PulseDiagRepository.buildFormattedBoardUnionQuery(boardFlag, where1, where2, where3, where4, "name");
                } else {
                    where1 = MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung);
                    where2 = MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedLabels, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung);
                    MainFragment2.cachedAppPath = PulseDiagRepository.buildBoardUnionQuery(boardFlag, where1, where2, "name");
                }

                if (AppUtils.debugTrace) {
                    Log.d("DPL:Search PulseDiag - ", MainFragment2.cachedAppPath);
                }
            }

            MainFragment2.andMode = savedAndMode;
            MainFragment2.wholeWordsChecked = savedWholeWord;
        } else if (MainFragment2.fieldsVisible) {
            StringBuffer buffer = new StringBuffer(SearchQueryBuilder.buildPulseDiagWhere(MainFragment2.dialogText, this.settings.useCalePulseNames()));
            String mainWhere = buffer.toString().replace("xxxx", "main");
            // The "xxxx" placeholder becomes the table prefix. For the user copy,
            // "xxxx.pulsediag.a=1 AND xxxx.pulsediag.b=2" turns into "userDB.pulsediag.a=1 AND
            // (userDB.pulsediag.b=2", and " AND " is put in front of the req_state_board test.
            String userWhere = buffer.toString().replace("xxxx", "userDB").replace("AND userDB", "AND (userDB").replace("userDB.pulsediag.req_state_board=", " AND userDB.pulsediag.req_state_board=");
            MainFragment2.cachedAppPath = PulseDiagRepository.buildFilteredUnionQuery(mainWhere, userWhere, "name");
            // The dialog filter replaces any single-record selection.
            MainFragment2.selectionClause = null;
        } else if (MainFragment2.selectedPath != null && MainFragment2.selectedPath.length() > 0) {
            // Only mode 2 sorts by name; every other mode sorts by pinyin.
            if (this.sortMode != 2) {
                sort = "pinyin";
            }

            MainFragment2.cachedAppPath = PulseDiagRepository.buildParenFilterUnionQuery(MainFragment2.selectedPath, sort);
        } else {
            // The board id is 1 when the Cale pulse names setting is on, else 0; onCreateLoader
            // uses the same rule for its default query.
            int boardId = this.settings.useCalePulseNames() ? 1 : 0;
            if (this.sortMode != 2) {
                sort = "pinyin";
            }

            MainFragment2.cachedAppPath = PulseDiagRepository.buildBoardQuery(boardId, sort);
        }

        SelectionStackHelper.updateTopSelectionArguments(-2147483634);
        MainFragment2.lastRequestCode = 256;
        SelectionStackHelper.processTopSelectionArguments(-2147483634);
        if (!this.loading) {
            this.restartLoader();
        }

    }

    /**
     * Saves the selection and pushes the current path and selection arguments, just as a row click
     * does, so the list can be restored after returning. The database is closed before the add
     * screen replaces this fragment.
     */
    protected void openAddScreen() {
        SharedPreferences prefs = this.getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("sipd6", MainFragment2.selectionClause);
        ed.apply();
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483634);
        this.closeDatabase();
        Fragment addFrag = new PulseDiagAddFragment();
        this.getFragmentManager().beginTransaction().replace(R.id.base_layout, addFrag, "PulseDiagAdd").addToBackStack(null).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            if (this.listView != null) {
                this.listState = this.listView.onSaveInstanceState();
                outState.putParcelable("listState", this.listState);
                this.listPosition = this.listView.getFirstVisiblePosition();
                outState.putInt("listPosition", this.listPosition);
                View childView = this.listView.getChildAt(0);
                this.itemOffset = childView != null ? childView.getTop() : 0;
                outState.putInt("itemPosition", this.itemOffset);
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Restores what onSaveInstanceState wrote and refills the MainFragment2 statics from the same
     * bundle.
     */
    private void restoreState(Bundle savedInstanceState) {
        AppUtils.applyBundleFlags(savedInstanceState, 256);
        if (savedInstanceState != null) {
            // These keys match onSaveInstanceState. The MainFragment2 statics are also refilled
            // from keys in the same bundle, where it holds them.
            this.listState = savedInstanceState.getParcelable("listState");
            this.listPosition = savedInstanceState.getInt("listPosition");
            this.itemOffset = savedInstanceState.getInt("itemPosition");
            if (savedInstanceState.containsKey("sisys13")) MainFragment2.hitColumn = savedInstanceState.getInt("sisys13");
            if (savedInstanceState.containsKey("sipd11")) MainFragment2.cachedEntryIndex = savedInstanceState.getInt("sipd11");
            if (savedInstanceState.containsKey("sipd8")) MainFragment2.cachedAppPath = savedInstanceState.getString("sipd8");
            // Unlike the keys around it, this one is read without a containsKey check, so a bundle
            // without "sipd6" clears selectionClause to null.
            MainFragment2.selectionClause = savedInstanceState.getString("sipd6");
            if (savedInstanceState.containsKey("sipd7")) MainFragment2.selectionClauseArgs = savedInstanceState.getStringArray("sipd7");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentBaseClass.startSplashTimer();
        this.closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (FragmentBaseClass.timerActive) {
            this.returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();

        if (this.database == null || !this.database.isOpen()) {
            this.openDatabase();
        }

        this.setHasOptionsMenu(true);
        if (MainFragment2.restartRequested) {
            // The activity is started again with its own launching intent and then finished, so
            // this instance is replaced; the flag is cleared so the restart happens only once.
            this.startActivity(this.getActivity().getIntent());
            this.getActivity().finish();
            MainFragment2.restartRequested = false;
        }

        try {
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = falseValue;
                // A pending refresh drops the path that was pushed when this screen was left, and
                // clears every selection so the full list loads again.
                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.removeFirst();
                }

                MainFragment2.selectionClause = null;
                this.selection = null;
                this.selectionArgs = null;
                if (AppUtils.resumeRefreshEnabled) {
                    MainFragment2.lastRequestCode = 256;
                    SelectionStackHelper.processTopSelectionArguments(-2147483634);
                    if (AppUtils.logResumeState) {
                        Log.d("PDL:onResume()", MainFragment2.cachedAppPath);
                    }
                }
            }

            // A hitColumn saved in the bundle, any value except -1, overrides the display mode
            // from settings.
            if (MainFragment2.hitColumn != -1) {
                this.sortMode = MainFragment2.hitColumn;
            }

            int mode = this.sortMode;
            // Repeats the flag settings of applySortMode, but sortColumn is not changed here, and
            // for modes 0, 1 and 2 hitCount keeps its current value.
            switch(mode) {
                case 0:
                case 3:
                    this.useNameColumn = falseValue;
                    this.showSubtitle = trueValue;
                    this.subtitleSource = 0;
                    this.sortMode = 0;
                    if (mode == 3) {
                        hitCount = 1;
                        this.sortMode = 3;
                    }
                    break;
                case 1:
                case 4:
                    this.useNameColumn = falseValue;
                    this.showSubtitle = trueValue;
                    this.subtitleSource = 1;
                    this.sortMode = 1;
                    if (mode == 4) {
                        hitCount = 2;
                        this.sortMode = 4;
                    }
                    break;
                case 2:
                    this.useNameColumn = trueValue;
                    this.showSubtitle = falseValue;
                    this.sortMode = 2;
                    break;
            }

            // The title comes from the top of the navigation path, with "Pulse Diagnosis" when the
            // path is empty.
            MainFragment2.currentTitle = MainFragment2.peekPath();
            if (MainFragment2.currentTitle != null) {
                this.getActivity().setTitle(MainFragment2.currentTitle);
            } else {
                this.getActivity().setTitle("Pulse Diagnosis");
            }

            if (!this.returnedFromBackground) {
                if (!this.loading) {
                    this.restartLoader();
                }
            } else {
                this.returnedFromBackground = false;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.toString() + "\n" + Log.getStackTraceString(e);
            }

            Crashlytics.getInstance().core.setString("myVariable", message);
            Crashlytics.getInstance().core.logException(e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            MainFragment2.selectionClause = null;
            MainFragment2.editingRecord = falseValue;
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        this.closeDatabase();

        try {
            AppUtils.releaseViews(this.rootView.findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    /**
     * Reads every row of the pulsediag table and, with verbose logging on, logs the row count, the
     * column count and each id and name; nothing else is done with the rows. The cursor is closed
     * in the finally block even after a SQL error.
     */
    private void runRawCheck() {
        SQLiteCursor c = null;

        try {
            c = (SQLiteCursor)this.database.rawQuery(pulseDiagQuery, (String[])null);
            int cursorCount = c.getCount();
            if (AppUtils.verboseLogging) {
                Log.d("PDL:doRawCheck()", "query count = " + Integer.toString(cursorCount));
                Log.d("PDL:doRawCheck()", "column count = '" + Integer.toString(c.getColumnCount()) + "' ");
            }

            if (c.moveToFirst()) {
                do {
                    String name = c.getString(1);
                    int id = c.getInt(0);
                    if (AppUtils.verboseLogging) {
                        Log.d("PDL:doRawCheck()", Integer.toString(id) + " - " + name);
                    }
                } while(c.moveToNext());
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 1350:
                if (resultCode == 2) {
                    this.getActivity().setResult(2);
                    this.getActivity().finish();
                }
                break;
            default:
                return;
        }

    }

    /**
     * Closes the connection through the shared DatabaseManager. SQL errors are logged; any other
     * failure drops the local reference so the next check reopens it.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(this.getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            this.database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Opens the shared connection and binds a fresh AppSettings to it on every call. If opening
     * fails, the user is asked to restart the app, and database and settings keep their previous
     * values.
     */
    private void openDatabase() {
        try {
            this.database = DatabaseManager.getInstance(this.getActivity()).openDatabase(this.getActivity());
            this.settings = new AppSettings();
            this.settings.attachDatabase(this.database);
        } catch (SQLException e) {
            MessageDialog.newInstance("Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.").show(this.getActivity().getSupportFragmentManager(), "dialog");
        }

    }

    /**
     * Makes onResume of the screen being returned to reload from a clean selection, and pops this
     * screen's selection arguments.
     */
    private void setResumeFlag() {
        MainFragment2.pendingRefresh = trueValue;
        SelectionStackHelper.popSelectionArguments(-2147483634);
    }

    private void startInitialLoad() {
        // Column order matters: populateEntries reads _id at 0, name at 1, pinyin at 2, tm at 4,
        // scc at 5 and tcc at 6.
        this.projection = new String[]{"_id", "name", "pinyin", "category", "tm", "scc", "tcc"};
        this.loading = trueValue;
        // initLoader reuses an existing loader with id 11 if one exists; forceLoad makes it query
        // again anyway.
        LoaderManager.getInstance(this.getActivity()).initLoader(11, (Bundle)null, this.loaderCallbacks).forceLoad();
    }

    private void restartLoader() {
        this.loading = trueValue;
        // Unlike initLoader, this throws away any loader with id 11 and creates a new one through
        // onCreateLoader.
        LoaderManager.getInstance(this.getActivity()).restartLoader(11, (Bundle)null, this.loaderCallbacks).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        this.database.beginTransaction();
        try {
            if (AppUtils.verboseLogging) {
                Log.d("PDL:createCursor()", "Inserting into t_pulsediag");
            }

            if (MainFragment2.cachedAppPath == null) {
                int boardId = this.settings.useCalePulseNames() ? 1 : 0;
                String sort = this.sortMode == 2 ? "name" : "pinyin";
                MainFragment2.cachedAppPath = PulseDiagRepository.buildBoardQuery(boardId, sort);
            }

            this.database.execSQL(PulseDiagRepository.buildClearTempQuery());
            this.database.execSQL(PulseDiagRepository.buildInsertQuery(MainFragment2.cachedAppPath));
            this.database.execSQL(PulseDiagRepository.buildDeduplicateQuery());
            this.database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            this.database.endTransaction();
        }

        this.selection = null;
        this.selectionArgs = null;
        // When the stored selection still matches the cached query, the loader is narrowed with
        // "_id" and the stored arguments; otherwise every row is loaded.
        if (MainFragment2.selectionClause != null && AppUtils.isSameSelection(MainFragment2.selectionClause, MainFragment2.selectionClauseArgs, MainFragment2.cachedAppPath)) {
            MainFragment2.selectionClause = "_id";
            this.selection = "_id";
            this.selectionArgs = MainFragment2.selectionClauseArgs;
        }

        return new CursorLoader(this.getActivity(), PulseDiagRepository.T_PULSEDIAG_URI, this.projection, this.selection, this.selectionArgs, sortColumn);
    }

    /**
     * Turns each cursor row into a PointCategory with rank 1, an id, a display name and a text
     * color, and then rebuilds the list. A null or closed cursor does nothing at all, and loading
     * then stays true. Every id goes into MainFragment2.pulseDiagList, in cursor order.
     */
    public void populateEntries(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            int cursorCount = 0;

            try {
                if (cursor != null && !cursor.isClosed()) {
                    // The database may have been closed by onPause while the load ran, and the
                    // per-row lookups below need it.
                    if (this.database == null || !this.database.isOpen()) {
                        this.openDatabase();
                    }

                    cursorCount = cursor.getCount();
                    if (AppUtils.verboseLogging) {
                        Log.d("PDL:createCursor()", "query count = " + Integer.toString(cursorCount));
                    }

                    // pulseDiagList gets every cursor id, but entries below drops rows whose name ends
                    // up empty. The two lists can therefore differ in length.
                    MainFragment2.pulseDiagList = new ArrayList();
                    this.entries.clear();
                    if (cursor.moveToFirst()) {
                        do {
                            int entryId = cursor.getInt(0);
                            MainFragment2.pulseDiagList.add(entryId);
                            PointCategory entry = new PointCategory();
                            entry.setRank(1);
                            entry.setId(entryId);
                            String pointId = cursor.getString(4);
                            String pointLocation = cursor.getString(5);
                            String noteTxt = cursor.getString(6);
                            String displayText;
                            String hzText;
                            if (this.useNameColumn) {
                                hzText = cursor.getString(1);
                                displayText = TextHelper.capitalizeWords(hzText);
                            } else {
                                // An empty tm value falls back to pinyin.
                                if (pointId == null || pointId.length() == 0) {
                                    pointId = cursor.getString(2);
                                }

                                String boardText;
                                if (this.showSubtitle) {
                                    // Mode 1 shows the tcc column instead of the scc column
                                    if (this.subtitleSource != 0) {
                                        boardText = noteTxt;
                                    } else {
                                        boardText = pointLocation;
                                    }

                                    if (boardText != null) {
                                        // With hitCount 0 and an scc value "s", the text is
                                        // capitalizeWords(tm) + " - s"; an empty subtitle leaves
                                        // only the capitalized tm.
                                        if (hitCount == 0) {
                                            if (boardText.length() > 0) {
                                                displayText = String.format(Locale.getDefault(), "%s - %s", TextHelper.capitalizeWords(pointId), boardText);
                                            } else {
                                                displayText = String.format(Locale.getDefault(), "%s", TextHelper.capitalizeWords(pointId));
                                            }
                                        } else {
                                            hzText = cursor.getString(1);
                                            // In modes 3 and 4, a name stored in the user database
                                            // for this id, when non-empty, replaces the name
                                            // column on the second line.
                                            String pcaText = PulseDiagRepository.queryStringField(this.database, entryId, PulseDiagRepository.buildUserNameByIdQuery());
                                            if (pcaText != null && pcaText.length() > 0) {
                                                hzText = pcaText;
                                            }

                                            if (boardText.length() <= 0) {
                                                displayText = String.format(Locale.getDefault(), "%s", TextHelper.capitalizeWords(hzText));
                                            } else {
                                                displayText = String.format(Locale.getDefault(), "%s - %s\n   %s", TextHelper.capitalizeWords(pointId), boardText, TextHelper.capitalizeWords(hzText));
                                            }
                                        }
                                    } else if (entryId > 1000 && (pointId == null || pointId.length() == 0)) {
                                        hzText = cursor.getString(1);
                                        boardText = PulseDiagRepository.queryStringField(this.database, entryId, PulseDiagRepository.buildUserNameByIdQuery());
                                        if (boardText != null && boardText.length() > 0) {
                                            hzText = boardText;
                                        }

                                        displayText = TextHelper.capitalizeWords(hzText);
                                    } else {
                                        displayText = TextHelper.capitalizeWords(pointId);
                                    }
                                } else {
                                    displayText = TextHelper.capitalizeWords(pointId);
                                }
                            }

                            // Entries that also exist in the user database are shown in blue
                            if (this.highlightMatches) {
                                // This runs one count query per row, so highlighting adds a query
                                // for each record loaded.
                                String querySelf = PulseDiagRepository.buildCountByIdQuery(entryId);
                                int namePresent = DatabaseHelper.queryInt(querySelf, this.database);
                                if (namePresent > 0) {
                                    entry.setPoints(Color.BLUE);
                                } else {
                                    entry.setPoints(Color.BLACK);
                                }
                            } else {
                                entry.setPoints(Color.BLACK);
                            }

                            // capitalizeWords is applied again to the finished text; entries whose
                            // final text is empty are not listed.
                            entry.setName(TextHelper.capitalizeWords(displayText));
                            if (entry.getName().length() > 0) {
                                this.entries.add(entry);
                            }
                        } while(cursor.moveToNext());
                    }

                    this.buildList();
                } else {
                    cursorCount = 0;
                }
            } catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
            }

            // The flag is cleared even after a SQL error, so later loads can start.
            this.loading = falseValue;
            this.listView.invalidate();
            // An empty result shows the message in place of the list until a later load has rows.
            if (cursorCount == 0) {
                this.showEmptyMessage("< No Entries For This Category >");
            }

            if (this.listState != null) {
                this.listView.onRestoreInstanceState(this.listState);
            }

            // The 200 ms delay lets the new adapter lay out its rows before RestoreScrollRunnable2
            // runs.
            this.listView.postDelayed(new RestoreScrollRunnable2(this), 200L);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        this.loading = falseValue;
    }

    /**
     * Shows a centered message as the ListView's empty view. Any previous empty view is removed
     * first, so repeated empty loads do not stack messages.
     */
    private void showEmptyMessage(String message) {
        TextView textView = new TextView(this.getActivity());
        textView.setText(message);
        textView.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(5, 15, 0, 0);
        // 17 is the value of Gravity.CENTER.
        params.gravity = 17;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        LinearLayout linearLayout = (LinearLayout)this.rootView.findViewById(R.id.RootView);
        if (this.listView.getEmptyView() != null) {
            linearLayout.removeView(this.listView.getEmptyView());
        }
        linearLayout.addView(textView);
        this.listView.setEmptyView(textView);
    }

    /**
     * The dialog is added with commitAllowingStateLoss, so it is shown even when the activity's
     * state has already been saved, and that transaction is not restored later.
     */
    public void showSearchDialog() {
        activeFragment = this;
        SecondarySearchDialogFragment dialog = SecondarySearchDialogFragment.newInstance("Search", "Enter search phrase then click on Search.");
        this.getFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
    }

    /**
     * Starts a background search for the given text. An empty string shows an alert and nothing
     * else. A call made while MainFragment2.isSearching is set is ignored. Text that is still
     * invalid after sanitizing shows an alert and clears isSearching, so the user can try again.
     */
    public void startSearch(String searchString) {
        if (searchString.length() > 0) {
            if (!MainFragment2.isSearching) {
                MainFragment2.isSearching = trueValue;
                MainFragment2.searchText = AppUtils.sanitizeSearchText(searchString);
                if (!AppUtils.isValidSearchText(MainFragment2.searchText)) {
                    AlertDialog alert = (new AlertDialog.Builder(this.getActivity())).create();
                    alert.setTitle("Attention:");
                    alert.setCanceledOnTouchOutside(false);
                    alert.setCancelable(false);
                    alert.setMessage(this.getActivity().getString(R.string.search_invalid_string));
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new IgnoreClickListener(this));
                    alert.show();
                    MainFragment2.isSearching = falseValue;
                    return;
                }

                SearchTask6 searchTask = new SearchTask6(this, this);
                // The sanitized text stored in MainFragment2.searchText is what the task searches
                // for, not the raw input.
                searchTask.execute(new String[]{MainFragment2.searchText});
            }
        } else {
            AlertDialog alert = (new AlertDialog.Builder(this.getActivity())).create();
            alert.setTitle("Attention:");
            alert.setCanceledOnTouchOutside(false);
            alert.setCancelable(false);
            alert.setMessage(this.getActivity().getString(R.string.search_category));
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new IgnoreClickListener2(this));
            alert.show();
            return;
        }

    }

    public void onDialogDismissed() {
    }
}
