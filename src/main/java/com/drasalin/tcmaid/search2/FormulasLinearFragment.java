/*
 * Shows a sectioned, sortable list of formulas, and sends taps and menu choices to an editor, an
 * add screen, a category delete, a search and a display-options dialog. AppSettings values pass
 * through refreshSettings and applySortMode, which set the name column, ORDER BY clause and pinyin
 * and sub modes used by both the adapter and the loader. loadFormulas and onResume pick a SQL
 * source string into the shared static MainFragment2.formulaSource from listOffset, category,
 * search or compare state. onCreateLoader runs FormulaQueries' prepare, insert and after-insert
 * statements for t_formulas with that source in one transaction, then returns a CursorLoader that
 * swapCursor hands to the adapter after recording the row ids. Most navigation and query state
 * lives in static fields of MainFragment2 and on the SelectionStackHelper stack, and the database
 * is opened on activity creation and resume and closed on pause, before navigating away and on
 * destroy.
 */
package com.drasalin.tcmaid.search2;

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
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.drasalin.tcmaid.database.FormulaQueries;
import com.drasalin.tcmaid.dialogs.AddFormulaFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SearchQueryBuilder;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.EditorFragment;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class FormulasLinearFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks {
    // Read by its search task (SearchTask3): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchOptions = true;
    boolean isSearching;
    androidx.fragment.app.Fragment resultsFragment;

    /**
     * Set by openDatabase through the shared DatabaseManager. It is reset to null only when
     * closing throws a non-SQL exception, and onResume reopens it whenever it is null or closed.
     */
    private SQLiteDatabase database;
    /**
     * Created by initAdapter with no cursor and reused by refreshAdapter until its cursor is found
     * closed.
     */
    private SectionedCursorAdapter adapter;
    /**
     * Set to this fragment in onActivityCreated and passed to every restartLoader call.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Built in onResume from idColumn and languageColumn and read only by the debug dump in
     * doRawCheck4.
     */
    private String rawQuery;

    // for query
    private final String tableName = "t_formulas";
    private final String idColumn = "_id";
    /**
     * Null until the first applySortMode call, which points it at the pinyin or the english
     * column.
     */
    private String languageColumn;
    private String pinyinColumn = "pinyin";
    private String englishColumn = "english";
    private String categoryColumn = "fcategory";
    private String majorCategoryColumn = "majorcategory";
    private String tmColumn = "tm";
    private String sccColumn = "scc";
    private String tccColumn = "tcc";
    /**
     * Passed as the CursorLoader sort order; applySortMode replaces it with a case-insensitive
     * ascending clause on the chosen column.
     */
    private String orderBy = "pinyin";
    /**
     * Column the adapter builds its sections from, kept in step with languageColumn by
     * applySortMode.
     */
    private String sortColumn = "pinyin";

    /**
     * Filled by initAdapter with the eight list columns and used as the CursorLoader projection,
     * so column 0 is always _id.
     */
    private String[] projection;
    /**
     * Rebuilt in each onCreateLoader from MainFragment2.formulaName and formulaIngredients, and
     * cleared in onResume when a refresh is pending.
     */
    private String  selection;
    private String[] selectionArgs;
    /**
     * Replaced by a freshly loaded AppSettings each time openDatabase succeeds.
     */
    AppSettings settings;
    private boolean pinyinMode;
    private int subMode;
    /**
     * Display mode 0 to 4 as handled by applySortMode; 2 selects the english column, every other
     * mode uses pinyin.
     */
    private int sortMode;
    /**
     * Static and reset to 0 by every applySortMode call, then set to 1 for mode 3 or 2 for mode 4.
     */
    static int categoryMode;

    /**
     * Flipped by loadFormulas for mode 5 and written back through settings on every loadFormulas
     * call.
     */
    private boolean descending;
    private boolean showAllCategories;
    private boolean keepScrollPosition;
    private int defaultLanguage;
    /**
     * First entry of MainFragment2.formulaIngredients while a category is selected; it is used as
     * the key for keyed queries and parsed as an integer for listOffset 1 and 2.
     */
    private String categoryKey;
    /**
     * Values above 1000 mark a user category: they add the Delete menu item and switch
     * loadFormulas to the user category query.
     */
    private int categoryId;
    private boolean flagOn = true;
    /**
     * Initialised from flagOn when the object is built, so it starts false; the pair is used in
     * place of boolean literals.
     */
    private boolean flagOff = !flagOn;

    // for autoscroll
    private Parcelable listState = null;
    ListView listView;
    int listPosition = 0;
    /**
     * Pixel offset of the first visible row's top edge; it is negative when that row is partly
     * scrolled off.
     */
    int itemPosition = 0;
    /**
     * Starts false; when set, onCreateView runs the doRawCheck4 row dump.
     */
    boolean rawCheckEnabled;

    /**
     * True from each restartLoader until a load finishes or the loader resets; loadFormulas and
     * onResume skip refreshAdapter while it is set.
     */
    private boolean loaderRunning;
    /**
     * Time of the latest tap, used by onItemClick to drop taps that come less than 750 ms apart.
     */
    private long lastClickTime;
    View rootView;
    /**
     * Stops the home action from finishing the activity and popping the selection stack twice.
     */
    private boolean finishing = false;
    /**
     * Set when a resume follows a return from the background; that resume then skips
     * refreshAdapter once and clears the flag.
     */
    private boolean returnedFromBackground = false;

    Fragment pendingChild = null;

    /**
     * Static handle to this fragment, set just before the confirm, display-options and search
     * dialogs are shown.
     */
    static FormulasLinearFragment targetFragment;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Raw-typed callback; the loaded data is cast to Cursor and handled by swapCursor.
        swapCursor(loader, (Cursor) data);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // saved state gets restored in restoreSystemStates()
        if (savedInstanceState != null) {
            // Uses the same code 8 that this class stores in MainFragment2.lastRequestCode.
            AppUtils.restoreSystemStates(savedInstanceState, 8);
        }
        try {
            // The orientation lock applies only once data is ready: mode 1 forces portrait, mode 9
            // reverse portrait, and any other value leaves the orientation unchanged.
            if (MainFragment2.isDataReady) {
                int mode = AppUtils.getLockedOrientation(getActivity(), 1);
                if (mode == 1) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (mode == 9) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

            // If anything in this block throws, the dialog in the catch is shown and rootView is
            // returned as far as it got, possibly null.
            rootView = inflater.inflate(R.layout.list_content_with_empty_view_w_language_local, container, false);
            System.out.println("formula linear list is created on activity creation");
            listView = rootView.findViewById(R.id.listview_local);
            listView.setOnItemClickListener(this);

            // debug ..
            if (rawCheckEnabled) {
                doRawCheck4();
            }

            TextView empty = rootView.findViewById(R.id.empty);
            empty.setText("< No Entries For This Category >");

            listView.setDivider(null);
            // Single choice mode keeps the tapped row checked, and the divider is removed because
            // rows are drawn by list_row.
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            listView.setFastScrollEnabled(true);

            // The list shows this text view whenever the adapter has no rows, for example for an
            // empty category.
            listView.setEmptyView(empty);

        } catch (Exception e) {
            // The error message is stored under the key myVariable and the exception is logged
            // before a non-cancelable dialog appears, whose only button goes to ExitClickListener.
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(e);
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getString(R.string.area_list_exception));
            alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK", new ExitClickListener(this));
            alertDialog.show();
        }
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the list position and the MainFragment2 statics before the database opens,
            // so the queries built later see the restored values.
            restoreSavedState(savedInstanceState);
        }

        // openDatabase creates settings, which refreshSettings reads right after; refreshSettings
        // also reopens the database itself if settings is still null.
        openDatabase();
        refreshSettings();

        loaderCallbacks = this;
        // initAdapter, which also starts the first load, is skipped while a refresh is pending.
        if (!MainFragment2.pendingRefresh) {
            initAdapter();
        }
    }

    /**
     * Copies the display options from settings into fields, then lets applySortMode override them.
     * For example, a display mode of 4 gives the pinyin column, subMode 1 and categoryMode 2, no
     * matter which font size was read into subMode.
     */
    private void refreshSettings() {
        if (settings == null) {
            closeDatabase();
            openDatabase();
        }
        // A stored pinyin mode of 1 means true; any other value means false.
        pinyinMode = (settings.getPinyinMode() == 1 ? flagOn : flagOff);
        sortMode = settings.getFormulaDisplayMode();
        subMode = settings.getFontSize();
        defaultLanguage = AppSettings.languageIndex(settings.getLanguage());
        descending = settings.isDescending();
        showAllCategories = settings.showsAllCategories();
        keepScrollPosition = settings.keepsScrollPosition();
        // Runs last so the column and mode values it sets take precedence over those read above.
        applySortMode(sortMode);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first makes sure that only one of the two menu resources is ever inflated.
        menu.clear();
        // The edit menu, with its edit item hidden, is used when the list is not the index
        // (listOffset other than 0 or 1) or when the edit menu is requested. For example,
        // listOffset 2 gives the edit menu, and listOffset 1 without showEditMenu gives the
        // language and add menu.
        if ((MainFragment2.listOffset != 1 && MainFragment2.listOffset != 0) || MainFragment2.showEditMenu) {
            inflater.inflate(R.menu.edit_menu, menu);
            menu.findItem(R.id.menu_edit).setVisible(false);
            if (MainFragment2.showEditMenu) {
                menu.findItem(R.id.menu_edit).setEnabled(flagOff);
                menu.findItem(R.id.menu_edit).setVisible(flagOff);
            }
        } else {
            inflater.inflate(R.menu.lang_add_menu, menu);
            if (MainFragment2.disableAddAndSearch) {
                menu.findItem(R.id.menu_add).setEnabled(flagOff);
                menu.findItem(R.id.menu_add).setVisible(flagOff);
                menu.findItem(R.id.search).setEnabled(flagOff);
                menu.findItem(R.id.search).setVisible(flagOff);
            }
        }

        // User categories get an extra item with id 2, which onOptionsItemSelected treats as
        // Delete.
        if (categoryId > 1000) {
            menu.add(0, 2, 0, "Delete").setIcon(android.R.drawable.ic_menu_delete);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.search:
                showSearchDialog();
                return true;

            case R.id.menu_add:
                addFormula();
                return true;

            case R.id.menu_refresh:  // language
                showLanguageDialog();
                return true;

            // Id 2 is the Delete item added in onCreateOptionsMenu for user categories.
            case 2:  // delete
                confirmDelete();
                return true;

            case R.id.jump_home:
                popBackStack();
                return true;

            case android.R.id.home:
                // setReloadFlag runs before finishing, so the next resumed list sees
                // pendingRefresh and the selection stack has already been popped.
                if (!finishing) {
                    finishing = true;
                    setReloadFlag();
                    getActivity().finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void popBackStack() {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name this pops the whole
        // back stack.
        getFragmentManager().popBackStack(null, 1);
    }

    /**
     * Modes 0 and 3 sort by pinyin with subMode 0, modes 1 and 4 by pinyin with subMode 1, and
     * mode 2 by english. Any other value, such as the 5 that loadFormulas uses to flip direction,
     * keeps the current columns and sortMode. Example: applySortMode(5) while sortMode is 4 leaves
     * the pinyin order, sets categoryMode to 0 and hitStart to 4.
     */
    private void applySortMode(int mode) {
        categoryMode = 0;
        switch (mode) {
            case 0:
            case 3:
                languageColumn = pinyinColumn;
                // COLLATE NOCASE makes the order ignore case, so "bai" and "Bai" sort together.
                orderBy = pinyinColumn + " COLLATE NOCASE ASC";
                sortColumn = pinyinColumn;
                pinyinMode = true;
                subMode = 0;
                sortMode = mode;
                if (mode == 3) categoryMode = 1;
                break;

            case 1:
            case 4:
                languageColumn = pinyinColumn;
                orderBy = pinyinColumn + " COLLATE NOCASE ASC";
                sortColumn = pinyinColumn;
                pinyinMode = true;
                subMode = 1;
                sortMode = mode;
                if (mode == 4) categoryMode = 2;
                break;

            case 2:
                languageColumn = englishColumn;
                orderBy = englishColumn + " COLLATE NOCASE ASC";
                sortColumn = englishColumn;
                pinyinMode = false;
                sortMode = mode;
                break;

            default:
                break;
        }

        // onResume reads this back as the sort mode whenever it is not -1.
        MainFragment2.hitStart = sortMode;

    }

    protected void addFormula() {
        // Stores the current formulaName under the primarykeys preference key sifx5 before leaving
        // the list.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
        editor.putString("sifx5", MainFragment2.formulaName);
        editor.apply();

        // Pushes the current path and selection arguments so the list can be rebuilt on return;
        // the database is closed before the add screen replaces this fragment and onResume reopens
        // it.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483638);
        closeDatabase();

        getFragmentManager().beginTransaction().replace(R.id.base_layout, new AddFormulaFragment(), "FormulasAdd").addToBackStack(null).commit();
    }


    protected void confirmDelete() {
        // Any dialog already tagged "dialog" is removed in the same transaction that shows the new
        // one, so only one is attached under that tag.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        targetFragment = this;
        ConfirmDialog newFragment = ConfirmDialog.newInstance("Warning", "Are you sure you want to delete this Formula category and all it's content?");
        newFragment.show(ft, "dialog");
    }

    /**
     * Deletes the current user category from the userDB schema, with the integer id added straight
     * into the SQL. On success it marks the list for reload, clears formulaName, removes the
     * fragment in base_layout and pops the back stack. On SQLException the error is only logged
     * and the screen stays as it is.
     */
    public void deleteCategory() {
        String sql =
                "DELETE FROM userDB.formulascategory " +
                        "WHERE _id=" + Integer.toString(categoryId);

        try {
            database.execSQL(sql);

            setReloadFlag();
            MainFragment2.formulaName = null;
            Fragment thisFragment = getFragmentManager().findFragmentById(R.id.base_layout);
            if (thisFragment != null) {
                getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentById(R.id.base_layout)).commit();
                getFragmentManager().popBackStack();
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
    }

    protected void showLanguageDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        targetFragment = this;
        // The saved language index is offered only while favorites are shown; otherwise the dialog
        // starts at 0.
        int defaultValue = MainFragment2.favoritesShown ? defaultLanguage : 0;
        DisplayOptionsDialogFragment newFragment = DisplayOptionsDialogFragment.newInstance("Display Formulas by ...", defaultValue, descending, sortMode);
        newFragment.show(ft, "language");
    }

    /**
     * Rebuilds the source query for a display mode and reloads the list. The activity title
     * containing "Results for Formulas" marks a search results list, which is rebuilt from the
     * search state. The order is: apply the sort mode, process the top selection arguments, adjust
     * and save the direction, choose the source, then update and process the selection arguments
     * again before refreshing.
     */
    public void loadFormulas(int data) {
        boolean goingBackToIndex = false;

        if (getActivity().getTitle().toString().contains("Results for Formulas")) {
            goingBackToIndex = true;
        }

        applySortMode(data);

        MainFragment2.lastRequestCode = 8;
        SelectionStackHelper.processTopSelectionArguments(-2147483638);

        // Mode 5 only flips direction, and not while a category is selected. For example, mode 5
        // with descending false and no category makes it true, while applySortMode(5) above kept
        // the columns.
        if (data == 5) {
            if (!MainFragment2.categorySelected) {
                descending = !descending;
            }
        }
        settings.setDescending(descending, database);

        // a user category overrides everything else
        if (categoryId > 1000) {
            MainFragment2.formulaSource = FormulaQueries.userCategoryQuery(languageColumn, database, categoryId);
            // onCreateLoader reads this flag and then does not replace formulaName with the
            // category column filter.
            MainFragment2.userCategoryActive = true;
        } else {

            if ((MainFragment2.listOffset == 1) || (MainFragment2.listOffset == 0)) {

                String addedSQL = "";

                // The state board filter wins over the NCCAOM filter, so at most one clause is
                // added; only the default query below uses it.
                if (settings.requiresStateBoard()) {
                    addedSQL = " AND main.formulas.req_state_board=1 ";
                } else if (settings.requiresNccaom()) {
                    addedSQL = " AND main.formulas.nccaom_req=1 ";
                }

                // search results: use the saved search options, then restore the current ones
                if (goingBackToIndex) {
                    // The live search options are kept here and put back at the end of this
                    // branch, so using the saved options does not change them for later searches.
                    int tempAndMode = MainFragment2.andMode;
                    boolean tempWholeWords = MainFragment2.wholeWordsChecked;

                    // A saved AND mode of -1 means nothing was saved, and the current options are
                    // used as they are.
                    if (MainFragment2.savedAndMode != -1) {
                        MainFragment2.andMode = MainFragment2.savedAndMode;
                        MainFragment2.wholeWordsChecked = MainFragment2.savedWholeWords;
                    }

                    MainFragment2.buildSelection(settings.getSearchFields(), FormulaQueries.getMainColumnExpressions(), FormulaQueries.getUserColumnExpressions(), FormulaQueries.getRequiredFieldFlags(), database);

                    // The query is rebuilt only when buildSelection left both field lists
                    // non-empty; otherwise formulaSource keeps its previous value.
                    if (MainFragment2.selectedNames2.length() > 0 && MainFragment2.selectedLabels.length() > 0) {
                        // AND mode 2 builds a column text search into formulaNotes, while every
                        // other mode builds WHERE clauses into formulaSource.
                        if (MainFragment2.andMode == 2) {
                            String colSelectMain = MainFragment2.buildSelectColumns(MainFragment2.selectedNames2, "mXyz");
                            String colSearchMain = MainFragment2.buildSearchClause(MainFragment2.searchText, "mXyz", MainFragment2.wholeWordsChecked, "");
                            String colSelectUser = MainFragment2.buildSelectColumns(MainFragment2.selectedLabels, "uXyz");
                            String colSearchUser = MainFragment2.buildSearchClause(MainFragment2.searchText, "uXyz", MainFragment2.wholeWordsChecked, "");

                            MainFragment2.formulaNotes = FormulaQueries.textSearchQuery(colSelectMain, colSearchMain, colSelectUser, colSearchUser, languageColumn, database, settings);
                        } else {
                            String whereMain = MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedNames2, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung);
                            String whereUser = MainFragment2.buildWhereClause(MainFragment2.searchText, MainFragment2.selectedLabels, MainFragment2.selectedChecks, MainFragment2.wholeWordsChecked, MainFragment2.filterTung);

                            MainFragment2.formulaSource = FormulaQueries.searchQuery(whereMain, whereUser, languageColumn, database, settings);
                        }

                        if (AppUtils.debugSearch) {
                            Log.d("FL:Search Formulas - ", MainFragment2.formulaSource);
                        }
                    }

                    MainFragment2.andMode = tempAndMode;
                    MainFragment2.wholeWordsChecked = tempWholeWords;
                } else if (MainFragment2.compareMode) {

                    // The compare clause is written with an xxxx schema placeholder: the main copy
                    // swaps in main, and the user copy swaps in userDB, opens a parenthesis at
                    // each "AND userDB" and appends one closing parenthesis. Example: "xxxx.a=1
                    // AND xxxx.b=2" becomes "userDB.a=1 AND (userDB.b=2)".
                    StringBuffer buffer;
                    if (MainFragment2.alternateCompare) {
                        buffer = new StringBuffer(SearchQueryBuilder.buildFormulaOrWhere(MainFragment2.compareTitle));
                    } else {
                        buffer = new StringBuffer(SearchQueryBuilder.buildFormulaAndWhere(MainFragment2.compareTitle));
                    }
                    String mainQuery = buffer.toString().replace("xxxx", "main");
                    String userQuery = buffer.toString().replace("xxxx", "userDB").replace("AND userDB", "AND (userDB") + ")";

                    MainFragment2.formulaSource = FormulaQueries.compareQuery(mainQuery, userQuery, languageColumn);

                    // Clearing formulaName means onCreateLoader builds no row filter from it
                    // unless listOffset is 1 without an active user category.
                    MainFragment2.formulaName = null;
                } else {
                    String selection;
                    // Selected notes, when present and non-empty, take the place of the default
                    // index query.
                    if (MainFragment2.selectedNotes != null && MainFragment2.selectedNotes.length() > 0) {
                        selection = MainFragment2.selectedNotes;
                        MainFragment2.formulaSource = FormulaQueries.selectedNotesQuery(selection, languageColumn);
                    } else {
                        MainFragment2.formulaSource = FormulaQueries.defaultQuery(languageColumn, database, settings, addedSQL);
                    }
                }
            } else if (MainFragment2.listOffset == 2) {
                // A major category list filters by categoryId with the same board filter choice;
                // listOffsets 3 to 5 use keyed queries on categoryKey.
                String addedSQL = "";
                if (settings.requiresStateBoard()) {
                    addedSQL = " AND main.formulas.req_state_board=1 ";
                } else if (settings.requiresNccaom()) {
                    addedSQL = " AND main.formulas.nccaom_req=1 ";
                }
                MainFragment2.formulaSource = FormulaQueries.categoryQuery(languageColumn, categoryId, addedSQL);
            } else if (MainFragment2.listOffset == 3) {
                MainFragment2.formulaSource = FormulaQueries.firstKeyedQuery(languageColumn, categoryKey);
            } else if (MainFragment2.listOffset == 4) {
                MainFragment2.formulaSource = FormulaQueries.secondKeyedQuery(languageColumn, categoryKey);
            } else if (MainFragment2.listOffset == 5) {
                MainFragment2.formulaSource = FormulaQueries.thirdKeyedQuery(languageColumn, categoryKey);
            }
        }

        // Stores the new query state on the selection stack and processes it again, in the same
        // way as at the start of this method.
        SelectionStackHelper.updateTopSelectionArguments(-2147483638);
        MainFragment2.lastRequestCode = 8;
        SelectionStackHelper.processTopSelectionArguments(-2147483638);

        // While a load is running no new load is started here.
        if (!loaderRunning) {
            refreshAdapter();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the list state, the first visible position and the top child's pixel offset; for
        // example, a first row scrolled 40 px off the top saves itemPosition -40. Any exception is
        // swallowed so that saving always completes.
        try {
            ListView lV = this.listView;
            if (lV != null) {
                listState = lV.onSaveInstanceState();
                outState.putParcelable("listState", listState);

                listPosition = lV.getFirstVisiblePosition();
                outState.putInt("listPosition", listPosition);

                View v = lV.getChildAt(0);
                itemPosition = (v == null) ? 0 : v.getTop();
                outState.putInt("itemPosition", itemPosition);
            }
        } catch (Exception e) {
            // ignore
        }

        if (AppUtils.debugSaveState) {
            Log.d("jbjbjb", "FLL-onSaveInstanceState - b4 putExtraIntentData ");
        }

    }

    //	Utility methods
    private void restoreSavedState(Bundle savedInstanceState) {

        if (AppUtils.debugSaveState) {
            Log.d("jbjbjb", "FLL-grabSavedInstanceData - b4 restoreSystemStates ");
        }

        // Missing keys come back as 0 for ints and null for strings and arrays, and they overwrite
        // the MainFragment2 statics as they are.
        AppUtils.restoreSystemStates(savedInstanceState, 8);
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemPosition = savedInstanceState.getInt("itemPosition");

            MainFragment2.hitStart = savedInstanceState.getInt("sisys10");
            MainFragment2.formulaCount = savedInstanceState.getInt("sifx10");
            MainFragment2.formulaSource = savedInstanceState.getString("sifx6");
            MainFragment2.formulaName = savedInstanceState.getString("sifx5");
            MainFragment2.formulaIngredients = savedInstanceState.getStringArray("sifx5a");
            MainFragment2.listOffset = savedInstanceState.getInt("sifx12");
            MainFragment2.activeCategoryId = savedInstanceState.getInt("sifx16");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            int orientation = newConfig.orientation;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The database is closed on every pause; onResume reopens it.
        FragmentBaseClass.onFragmentPause();
        closeDatabase();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reopens after onPause or after a screen that closed the database before navigating here.
        if (database == null || !database.isOpen()) {
            openDatabase();
        }

        if (FragmentBaseClass.wasInBackground) {
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }
        FragmentBaseClass.onFragmentResume();

        // Requested on every resume so that onCreateOptionsMenu rebuilds the menu for the current
        // state.
        setHasOptionsMenu(true);

        MainFragment2.activeCategoryId = AppUtils.currentCategoryId;

        // Relaunches the activity with its own intent and finishes this one; the flag is cleared,
        // and the rest of this method still runs.
        if (MainFragment2.restartRequested == true) {
            startActivity(getActivity().getIntent());
            getActivity().finish();
            MainFragment2.restartRequested = false;
        }

        try {
            // A pending refresh is consumed once: it drops the head of the navigation stack if
            // there is one, clears the formula and selection filters, and optionally reprocesses
            // the top selection arguments.
            if (MainFragment2.pendingRefresh) {
                MainFragment2.pendingRefresh = flagOff;
                if (MainFragment2.navigationStack.size() > 0) {
                    MainFragment2.navigationStack.removeFirst();
                }

                MainFragment2.formulaName = null;
                selection = null;
                selectionArgs = null;

                if (AppUtils.reloadSelectionOnResume) {
                    MainFragment2.lastRequestCode = 8;
                    SelectionStackHelper.processTopSelectionArguments(-2147483638);

                    if (AppUtils.debugResume) {
                        Log.d("FL:onResume()", MainFragment2.formulaSource);
                    }
                }
            }

            // A hitStart of -1 means no sort mode was recorded, so the current sortMode is kept.
            if (MainFragment2.hitStart != -1) {
                sortMode = MainFragment2.hitStart;
            }
            // sort mode 0 follows the stored sub mode
            if (sortMode == 0) {
                // For example, sortMode 0 with subMode 1 becomes mode 1.
                sortMode += subMode;
            }

            applySortMode(sortMode);

            // Used only by the doRawCheck4 debug dump.
            rawQuery =
                    "SELECT " +
                            idColumn + ", " +
                            languageColumn + " " +
                            "FROM formulas";

            String title = getString(R.string.individualformulas);

            // The current category id from AppUtils, which may be replaced below when a category
            // is selected.
            categoryId = AppUtils.currentCategoryId;

            if (MainFragment2.categorySelected) {

                String language;
                if (sortMode != 2) {
                    language = pinyinColumn;
                } else {
                    language = englishColumn;
                }

                // Needs a non-empty formulaIngredients array; an empty or null array throws, and
                // the generic catch below logs it.
                categoryKey = MainFragment2.formulaIngredients[0];

                // On the index, the key is a category id: it sets the title and categoryId, and a
                // non-numeric key throws NumberFormatException into the generic catch. User
                // categories above 1000 choose their column from hitStart, or from the stored sort
                // mode when hitStart is -1.
                if (MainFragment2.listOffset == 1) {
                    title = (String) FormulaQueries.categoryTitle(categoryKey, database);
                    categoryId = Integer.parseInt(categoryKey);
                    MainFragment2.activeCategoryId = categoryId;
                    if (categoryId > 1000) {
                        int currentSortMode = settings.getSortMode();
                        int querySortMode = MainFragment2.hitStart != -1 ? MainFragment2.hitStart : currentSortMode;
                        if (querySortMode != 2) {
                            language = pinyinColumn;
                        } else {
                            language = englishColumn;
                        }

                        MainFragment2.formulaSource = FormulaQueries.userCategoryQuery(language, database, categoryId);
                        MainFragment2.userCategoryActive = true;
                    }
                } else if (MainFragment2.listOffset == 2) {
                    categoryId = Integer.parseInt(categoryKey);
                    String addedSQL = "";
                    if (settings.requiresStateBoard()) {
                        addedSQL = " AND main.formulas.req_state_board=1 ";
                    } else if (settings.requiresNccaom()) {
                        addedSQL = " AND main.formulas.nccaom_req=1 ";
                    }

                    title = (String) FormulaQueries.majorCategoryTitle(categoryKey, database);

                    MainFragment2.formulaSource = FormulaQueries.categoryQuery(language, categoryId, addedSQL);
                } else {
                    title = categoryKey;
                    if (MainFragment2.listOffset == 3) {
                        MainFragment2.formulaSource = FormulaQueries.firstKeyedQuery(language, categoryKey);
                    } else if (MainFragment2.listOffset == 4) {
                        MainFragment2.formulaSource = FormulaQueries.secondKeyedQuery(language, categoryKey);
                    } else if (MainFragment2.listOffset == 5) {
                        MainFragment2.formulaSource = FormulaQueries.thirdKeyedQuery(language, categoryKey);
                    }
                    MainFragment2.formulaName = null;
                }

                if (MainFragment2.listOffset != 5) {
                    MainFragment2.currentTitle = null;
                }
            }
            // A title from the navigation path wins; otherwise the formatted title chosen above is
            // used.
            MainFragment2.currentTitle = MainFragment2.peekPath();
            if (MainFragment2.currentTitle != null) {
                getActivity().setTitle(MainFragment2.currentTitle);
            } else {
                getActivity().setTitle(TextHelper.formatTitle(title));
            }

            // After a return from the background the existing list is kept and no reload starts.
            if (!returnedFromBackground) {
                if (!loaderRunning) {
                    refreshAdapter();
                }
            } else {
                // set it back to false for next time
                returnedFromBackground = false;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            // A null message is replaced by the exception text and its stack trace so that the log
            // entry is never empty.
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.toString() + "\n" + Log.getStackTraceString(e);
            }
            Crashlytics.getInstance().core.setString("myVariable", msg);
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clears the shared formula and mode flags so that the next list does not inherit this
            // one's selection.
            MainFragment2.formulaName = null;
            MainFragment2.categorySelected = flagOff;
            MainFragment2.alternateCompare = flagOff;
            MainFragment2.showEditMenu = flagOff;
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }

        // The cursor held by the adapter is closed here.
        if (adapter != null) {
            if (adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
        }

        closeDatabase();

        try {
            // Any failure while releasing views, including a null rootView, is printed and
            // ignored.
            AppUtils.releaseViewResources(rootView.findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only asks for a garbage collection; the runtime may ignore it.
        System.gc();
    }

    // ListView.OnItemClickListener
    @SuppressWarnings("ParameterCanBeLocal")
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Taps less than 750 ms apart are dropped, and lastClickTime is updated even for dropped
        // taps. Example: taps at 1000 ms and 1500 ms differ by 500, so the second is ignored.
        long previousTime = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        if (lastClickTime - previousTime < 750) {
            return;
        }
        if (position < 0) {
            return;
        }
        if (keepScrollPosition) {
            listPosition = parent.getFirstVisiblePosition();
        }
        if (AppUtils.debugFormulaList) {
            Log.d("FL:onListItemClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));
        }
        // The row id is the cursor _id, narrowed to int.
        int formulaId = (int)id;
        // Example: id 42 gives formulaName "main.formulas._id=42)", which is also stored under the
        // primarykeys key sifx5 below.
        MainFragment2.formulaName = "main.formulas._id=" + Integer.toString(formulaId) + ")";
        MainFragment2.currentFormulaId = formulaId;
        MainFragment2.formulaIndex = position;
        MainFragment2.categorySelected = flagOff;

        // Pushes the current path and selection arguments so the list can be rebuilt on return,
        // then closes the database before the editor replaces this fragment.
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483638);

        SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
        editor.putString("sifx5", MainFragment2.formulaName);
        editor.apply();
        closeDatabase();

        getFragmentManager().beginTransaction().replace(R.id.base_layout, new EditorFragment(), "FormulasDetail").addToBackStack(null).commit();
    }

    // debug: logs the rows returned by the raw query
    private void doRawCheck4() {
        // Logs the id and name of every row of rawQuery when debugFormulaList is on; the cursor is
        // closed in finally even after an SQLException.
        SQLiteCursor cursor = null;

        try {
            cursor = (SQLiteCursor) database.rawQuery(rawQuery, null);
            int numrows = cursor.getCount();

            if (AppUtils.debugFormulaList) {
                Log.d("FL:doRawCheck()", "query count = " + Integer.toString(numrows));
                Log.d("FL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' " );
            }

            if (cursor.moveToFirst()) {
                do {
                    String language = cursor.getString(1);
                    int id = cursor.getInt(0);

                    if (AppUtils.debugFormulaList) {
                        Log.d("FL:doRawCheck()", Integer.toString(id) + " - " + language);
                    }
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case 1350:
                // RESULT_FIRST_USER + 1 is 2; that result is passed on to the activity, which then
                // finishes. Every other request and result is ignored.
                if (resultCode == FragmentActivity.RESULT_FIRST_USER + 1) {
                    getActivity().setResult(FragmentActivity.RESULT_FIRST_USER + 1);
                    getActivity().finish();
                }
                break;

            default:
                break;
        }
    }

    private void closeDatabase() {
        try {
            // Closes through the shared DatabaseManager. An SQLException is logged and the field
            // keeps its reference, while any other exception sets the field to null.
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception e) {
            database = null;
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void openDatabase() {
        try {
            // If this throws SQLException, database and settings keep their previous values and a
            // dialog asks the user to restart the app.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());

            // Settings are reloaded from the newly opened database each time.
            settings = new AppSettings();
            settings.load(database);

        } catch (SQLException e) {
            String msg = "Please restart TCM Clinic Aid. The database was not able to reopen.";
            MessageDialog.newInstance("Attention", msg).show(getFragmentManager(), "dialog");
        }
    }

    private void setReloadFlag() {
        // onResume consumes this flag, and the selection arguments are popped here so that the
        // earlier list's arguments are on top again.
        MainFragment2.pendingRefresh = flagOn;
        SelectionStackHelper.popSelectionArguments(-2147483638);
    }

    private void initAdapter() {

        // projection and columns hold the same eight names; projection feeds the loader and
        // columns feeds the adapter.
        projection = new String[] {
                idColumn,
                pinyinColumn,
                englishColumn,
                categoryColumn,
                majorCategoryColumn,
                tmColumn,
                sccColumn,
                tccColumn
        };

        // final string array
        String[] columns = new String[] {
                idColumn,
                pinyinColumn,
                englishColumn,
                categoryColumn,
                majorCategoryColumn,
                tmColumn,
                sccColumn,
                tccColumn
        };

        int[] to = new int[] {
                R.id.text0,
                R.id.text1,
        };

        // Every mode except 2 sorts by the pinyin column.
        boolean isChinese = sortMode != 2;
        // The adapter starts with no cursor; swapCursor supplies one when the first load finishes.
        adapter = new SectionedCursorAdapter(
                getActivity(),
                R.layout.list_row,
                null,
                columns,
                to,
                sortColumn,
                isChinese,
                pinyinMode,
                subMode,
                showAllCategories,
                database);

        listView.setAdapter(adapter);
        // Loader id 27 is the only loader this class uses; restartLoader throws away any earlier
        // load and forceLoad starts the new one at once.
        loaderRunning = flagOn;
        LoaderManager.getInstance(getActivity()).restartLoader(27, null, loaderCallbacks).forceLoad();
    }

    @SuppressWarnings("unused")
    private void refreshAdapter() {
        // A closed cursor means the adapter cannot be reused, so the whole setup, including the
        // loader start, is rebuilt by initAdapter.
        if (adapter.getCursor() != null && adapter.getCursor().isClosed()) {
            initAdapter();
            return;
        }
        // Passes the current sort options to the existing adapter and attaches it again so the
        // list redraws with them.
        adapter.updateOptions(sortColumn, sortMode != 2, pinyinMode, subMode);
        listView.setAdapter(adapter);

        loaderRunning = flagOn;
        LoaderManager.getInstance(getActivity()).restartLoader(27, null, loaderCallbacks).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // On the index without a user category, rows are filtered by the category column, with
        // formulaIngredients as the bound argument.
        if (MainFragment2.listOffset == 1) {
            if (!MainFragment2.userCategoryActive) {
                MainFragment2.formulaName = categoryColumn + "=?";
            }
        }

        // SQL for the loader
        database.beginTransaction();
        try {
            if (AppUtils.debugFormulaList) {
                Log.d("FL:createCursor()", "Inserting into " + tableName);
            }

            String language;
            if (sortMode != 2) {
                language = pinyinColumn;
            } else {
                language = englishColumn;
            }

            // Keyed lists always rebuild their source from formulaIngredients[0] with the column
            // for the current sort mode, and drop formulaName.
            if (MainFragment2.listOffset == 3) {
                MainFragment2.formulaSource = FormulaQueries.firstKeyedQuery(language, MainFragment2.formulaIngredients[0]);
                MainFragment2.formulaName = null;
            } else if (MainFragment2.listOffset == 4) {
                MainFragment2.formulaSource = FormulaQueries.secondKeyedQuery(language, MainFragment2.formulaIngredients[0]);
                MainFragment2.formulaName = null;
            } else if (MainFragment2.listOffset == 5) {
                MainFragment2.formulaSource = FormulaQueries.thirdKeyedQuery(language, MainFragment2.formulaIngredients[0]);
                MainFragment2.formulaName = null;
            }

            // With no source chosen yet, the default index query with the board filter is used.
            if (MainFragment2.formulaSource == null) {
                String addedSQL = "";
                if (settings.requiresStateBoard()) {
                    addedSQL = " AND main.formulas.req_state_board=1 ";
                } else if (settings.requiresNccaom()) {
                    addedSQL = " AND main.formulas.nccaom_req=1 ";
                }
                MainFragment2.formulaSource = FormulaQueries.defaultQuery(languageColumn, database, settings, addedSQL);
            }

            database.execSQL(FormulaQueries.prepareTableSql(tableName));
            String insertSQL = FormulaQueries.insertSql(tableName, MainFragment2.formulaSource);
            database.execSQL(insertSQL);
            database.execSQL(FormulaQueries.afterInsertSql());
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }

        selection = null;
        selectionArgs = null;

        if (MainFragment2.formulaName != null) {
            // When AppUtils says an id selection is needed, formulaName and the selection become
            // the _id column name, with formulaIngredients as the arguments.
            if (AppUtils.needsIdSelection(MainFragment2.formulaName, MainFragment2.formulaIngredients, MainFragment2.formulaSource)) {
                MainFragment2.formulaName = idColumn;
                selection = MainFragment2.formulaName;
                selectionArgs = MainFragment2.formulaIngredients;
            } else {
                selection = MainFragment2.formulaName;
                selectionArgs = MainFragment2.formulaIngredients;
            }
        }

        return new CursorLoader(getActivity(), FormulaQueries.CONTENT_URI, projection, selection, selectionArgs, orderBy);
    }

    public void swapCursor(Loader<Cursor> loader, Cursor data) {
        // A null or closed cursor is ignored entirely, so the adapter keeps its old cursor and
        // loaderRunning is left unchanged.
        if (data != null && !data.isClosed()) {

            int numRows = 0;

            try {
                numRows = data.getCount();
                if (AppUtils.debugLoader) {
                    Log.d("onLoadFinished", "query count = " + Integer.toString(numRows));
                }

                // iterate through all these rows to get the id only ones
                MainFragment2.formulaList = new ArrayList<Integer>();

                if (data.moveToFirst()) {
                    do {
                        int formulaId = data.getInt(0);
                        MainFragment2.formulaList.add(formulaId);
                    } while (data.moveToNext());
                }
            } catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
            }

            // The adapter gets the cursor after this loop has moved its position.
            adapter.swapCursor(data);

            loaderRunning = flagOff;
            listView.invalidate();

            // Restores the saved scroll state first, and 200 ms later RestoreSelectionRunnable
            // runs against the refreshed list.
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
            }

            listView.postDelayed(new RestoreSelectionRunnable(this), 200);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter's reference to the old cursor so it is not used after the loader
        // releases it.
        adapter.swapCursor(null);
        loaderRunning = flagOff;
    }

    public void showSearchDialog() {

        targetFragment = this;
        AdvancedSearchDialogFragment newFragment = AdvancedSearchDialogFragment.newInstance("Search", "Enter search phrase then click on Search.");

        // commitAllowingStateLoss lets the dialog be added even after the fragment's state has
        // been saved.
        getFragmentManager().beginTransaction().add(newFragment, "dialog").commitAllowingStateLoss();
    }

    public void startSearch(String value) {
        // Empty input shows the search_category dialog. A non-empty search is ignored while
        // another search is running; otherwise the text is sanitised and validated first.
        if (value.length() > 0) {
            if (!MainFragment2.isSearching) {

                MainFragment2.isSearching = flagOn;

                MainFragment2.searchText = AppUtils.sanitizeSearchText(value);
                if (!AppUtils.isValidSearchText(MainFragment2.searchText)) {
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK", new NoOpClickListener(this));
                    alertDialog.show();
                    // After an invalid string, the search flag is cleared so the next try can
                    // start.
                    MainFragment2.isSearching = flagOff;
                } else {
                    // A valid search runs in SearchTask3, with this fragment passed for both of
                    // its arguments.
                    new SearchTask3(this, this).execute(MainFragment2.searchText);
                }
            }
        } else {
            AlertDialog mDialog = (new android.app.AlertDialog.Builder(getActivity()).create());
            mDialog.setTitle("Attention:");
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(false);
            mDialog.setMessage(getActivity().getString(R.string.search_category));
            mDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "OK", new IgnoreClickListener(this));
            mDialog.show();
        }

    }

    @SuppressWarnings("unused")
    public void onHidden() {}

    @SuppressWarnings("unused")
    public void onShown() {}
}
