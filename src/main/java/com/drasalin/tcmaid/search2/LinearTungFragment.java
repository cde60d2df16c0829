package com.drasalin.tcmaid.search2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.AdapterView;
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
import com.drasalin.tcmaid.Globals;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.dialogs.AddPointFragment;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.ui.TungDetailFragment;

import java.util.ArrayList;

public class LinearTungFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>
{
    // Read by its search task (SearchTask12): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchMode = true;
    boolean searchFlag;
    androidx.fragment.app.Fragment searchResultsFragment;
    /**
     * The column order here is what runRawCheck reads by index.
     */
    private static String pointQuery = "SELECT _id, point_number FROM mastertung";

    // base class globals
    private SQLiteDatabase database;
    private String selectionColumn, displayColumn;
    private DictionaryAlphabetCursorAdapter pointAdapter;
    /**
     * True from the moment a load is started until loadCursorData or onLoaderReset. applyMode and
     * onResume reload only when it is false, so a pending load is not started a second time.
     */
    private boolean cursorLoaded;  //this is a flag
    private String [] selectionArgs;
    private String sortOrder;
    private String[] projection;
    private final String tableName = "t_tung";
    private final String idColumn = "_id";
    private final String pointNumberColumn = "point_number";
    private final String nameColumn = "name";
    private final String englishNameColumn = "english_name";
    private final String tmColumn = "tm";
    private final String sccColumn = "scc";
    private final String tccColumn = "tcc";
    private long lastClickTime;
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    View contentView;
    ListView listView;
    boolean rawCheckPending;
    Fragment pendingFragment;

    // settings
    AppSettings tungDao;

    // fragment globals
    private boolean englishNames;
    private  int modeIndex;
    /**
     * These two are used as false and true constants in the field initializers below. Java runs
     * initializers in textual order and rejects a simple-name forward reference, so they must stay
     * declared above those fields.
     */
    boolean flagOff = false;
    boolean flagOn = true;
    private boolean compactLayout = flagOff;
    private  boolean pointNumberMode;
    private int tungType;
    private Parcelable listState = null;   //the list scroll position
    int listPosition = 0;
    int itemOffset = 0;
    private boolean reverseOrder = flagOff;  // forwards vs backwards
    private int displayMode = 0;
    private boolean showHeaders = flagOff;
    private boolean rememberScroll = flagOff;
    private boolean exiting = false;
    static LinearTungFragment activeFragment;
    static int sourceMode;
    private boolean resumedFromBackground = false;

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        loadCursorData(loader, data);
    }   /*end onLoadFinished */

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            AppUtils.restoreState ( savedInstanceState, 4);
    }   /*end onCreate */

    /**
     * onCreateView
     *
     * called everything the fragment's UI is first created.
     * @return a View for this fragment, or null if no UI is provided
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (savedInstanceState != null) {
            //Restore the fragment's state here
            AppUtils.restoreState ( savedInstanceState, 8192);
        }

        try {

            if (Globals.lockOrientation) {
                int orientation = AppUtils.getOrientationSetting ( getActivity(), 1);
                if ( orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
                    getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if(orientation == 9 ) {
                    getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }  //no else

            contentView = inflater.inflate(R.layout.list_content_with_empty_view_w_language_local,
                    container, false);

            listView = (ListView) contentView.findViewById(R.id.listview_local);
            listView.setOnItemClickListener(this);

            if (rawCheckPending) {
                runRawCheck();
            }  //no else

            // set the view for the "no items" condition
            TextView emptyText = (TextView) contentView.findViewById(R.id.empty);
            emptyText.setText("< No Entries For This Category >");

            //main list view properties
            listView.setDivider(null);
            listView.setChoiceMode (ListView.CHOICE_MODE_SINGLE);
            listView.setFastScrollEnabled(true);
            listView.setEmptyView(emptyText);
        }

        catch (Exception e) {

            // The exception is logged and a dialog that cannot be cancelled is shown. If inflate
            // itself threw, contentView is still null and the fragment has no UI.
            Crashlytics.getInstance ().core.setString(
                    "myVariable", e.getLocalizedMessage ());
            Crashlytics.getInstance ().core.logException(e);

            //warn user
            AlertDialog msgBox = new AlertDialog.Builder (getActivity ()).create ();
            msgBox.setTitle ("Attention:");
            msgBox.setCanceledOnTouchOutside (false);
            msgBox.setCancelable (false);
            msgBox.setMessage (getString (R.string.area_list_exception));
            msgBox.setButton (DialogInterface.BUTTON_POSITIVE, "OK", new ActivityFinishListener2 (this));
            msgBox.show ();
        }

        return contentView;

    } /* end of onCreateView */

    /**
     * onActivityCreated
     * called everything the activities onCreate method returns
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            restoreListState(savedInstanceState);
        }  //no else

        // Open the database
        openDatabase();

        // load user settings
        loadSettings();

        // initialize fields
        loaderCallbacks = this;
        // On back navigation the adapter is not built here; onResume clears the flag and reloads.
        if (!Globals.backNavigation ) {
            // initialize for execution
            setupAdapter();
        }  //no else

    }   /*end onActivityCreated */

    // load user settings
    private void loadSettings() {

        // (re)get the settings object
        if (tungDao == null) {
            // A null tungDao means no successful open so far, so the database is reopened to get
            // the settings again.
            closeDatabase();
            openDatabase();
        }

        modeIndex = tungDao.getTungMode();

        int temp;

        temp = tungDao.getPointNumberSetting();
        // Only a stored 1 turns these options on.
        pointNumberMode = (temp == 1);

        temp = tungDao.getEnglishNameSetting();
        englishNames = (temp == 1);
        compactLayout = tungDao.isCompactLayout();

        tungType = tungDao.getTungDisplayMode();

        temp = tungDao.getDisplaySetting();
        displayMode = AppSettings.toDisplayMode(temp);
        reverseOrder = tungDao.isReverseOrder();
        showHeaders = tungDao.isShowHeaders();
        rememberScroll = tungDao.isRememberScroll();

        // set the correct mode and flags get set for the adapter to use
        applyModeState(modeIndex);

    }  // end loadSettings

    /**
     * showDisplayDialog
     * Shows the display options popup dialog
     * The dialog returns a value that is processed by applyMode
     */
    protected void showDisplayDialog() {

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }

        // Create and show the dialog.
        activeFragment = this;

        // Create the language argument
        int displayMode = Globals.useDisplayMode ? this.displayMode  : 0;
        SearchOptionsDialogFragment2 newFragment = SearchOptionsDialogFragment2.newInstance(
                "Display Points by ...", displayMode, this.reverseOrder, this.englishNames, this.tungType, this.modeIndex);

        newFragment.show(ft, "language");

    } /*end showDisplayDialog */

    /**
     * applyMode
     * Apply the results of the display options dialog
     */
    public void applyMode(int mode) {

        boolean searchActive;

        // check for search or list display
        searchActive = getActivity().getTitle().toString().contains("Results for Master Tung");

        // change the display settings for the list
        applyModeState(mode);

        // cleanup stack for selection column and arguments
        Globals.activeListId = 8192;
        SelectionStackHelper.processTopSelectionArguments(-2147483627);

        // save the sort order
        tungDao.saveReverseOrder(this.reverseOrder, this.database);

        // are all of the Master Tung points to be shown?
        if (!searchActive) {

            Globals.tungQuery = TungData.buildListQuery(this.database, tungDao);

        }   // end show all
        // otherwise show the search results
        else {

            // check if this is an advanced search
            if (Globals.advancedSearch) {

                // Advanced search looks up the same phrase in libraries 0, 1 and 2. searchTerms
                // and searchLibraries are kept as parallel lists of three entries.
                Globals.wordMatch = true;
                Globals.searchSecondLibrary = true;
                Globals.searchThirdLibrary = true;
                Globals.searchTerms = new ArrayList<String>();
                Globals.searchLibraries = new ArrayList<Integer>();
                Globals.searchTerms.add(Globals.searchPhrase);
                Globals.searchTerms.add(Globals.searchPhrase);
                Globals.searchTerms.add(Globals.searchPhrase);
                Globals.searchLibraries.add(0);
                Globals.searchLibraries.add(1);
                Globals.searchLibraries.add(2);

                // build the selection arguments
                Globals.buildSelection(tungDao.getTungChecked(),
                        TungData.selectionFields(), TungData.selectionArguments(),
                        TungData.searchTarget(), this.database);

                // setup dynamic where clauses for the entry fragment
                if(( Globals.mainSearchColumns.length() > 0) && (Globals.userSearchColumns.length() > 0)) {

                    String whereClauseUnion = Globals.buildWhereClause (Globals.searchPhrase, Globals.mainSearchColumns,
                            Globals.searchScope, Globals.wordMatch, Globals.advancedSearch);
                    String whereClauseDetail = Globals.buildWhereClause (Globals.searchPhrase, Globals.userSearchColumns,
                            Globals.searchScope, Globals.wordMatch, Globals.advancedSearch);

                    Globals.tungSearchQuery = TungData.buildSearchQuery(whereClauseUnion, whereClauseDetail, database, tungDao);

                    if (AppUtils.logSearch) {
                        Log.d ("TCA:Search Tung - " , Globals.tungSearchQuery);
                    }  //no else

                }  //no else

            }     //end of advanced search

            // this is a regular search based on set parameters
            else {

                // Set the search parameters locally
                int temp = Globals.searchColumns;                            // save current search parameters
                // searchColumns and wordMatch are saved here and restored after the build, so the
                // default overrides affect only this query.
                boolean temp1 = Globals.wordMatch;

                // check if a default search setting was chosen
                if (Globals.defaultSearchColumns != -1) {
                    Globals.searchColumns = Globals.defaultSearchColumns;
                    Globals.wordMatch = Globals.defaultWordMatch;
                }   //no else

                Globals.buildSelection(tungDao.getTungChecked(),
                        TungData.selectionFields(), TungData.selectionArguments(),
                        TungData.searchTarget(), this.database);

                // setup dynamic where clauses for the entry fragment
                if (( Globals.mainSearchColumns.length() > 0 ) && (Globals.userSearchColumns.length() > 0  )) {

                    // A searchColumns value of 2 builds a name search into tungSearchQuery; any
                    // other value writes tungQuery.
                    if ( Globals.searchColumns == 2) {

                        Globals.tungSearchQuery = TungData.buildNameSearchQuery (
                                Globals.buildSelectColumns (Globals.mainSearchColumns, "mXyz"),
                                Globals.buildSearchClause (Globals.searchPhrase, "mXyz", Globals.wordMatch, ""),
                                Globals.buildSelectColumns (Globals.userSearchColumns, "uXyz"),
                                Globals.buildSearchClause (Globals.searchPhrase, "uXyz", Globals.wordMatch, ""), database, tungDao);

                    }

                    else {

                        Globals.tungQuery = TungData.buildSearchQuery (Globals.buildWhereClause (Globals.searchPhrase,
                                Globals.mainSearchColumns, Globals.searchScope, Globals.wordMatch, Globals.advancedSearch),
                                Globals.buildWhereClause (Globals.searchPhrase, Globals.userSearchColumns,
                                Globals.searchScope, Globals.wordMatch, Globals.advancedSearch), database, tungDao);

                    }   // end else

                    if (AppUtils.logSearch) {
                        Log.d ("TL:Search Tung - ", String.valueOf(Globals.searchColumns == 2 ? Globals.tungSearchQuery : Globals.tungQuery));
                    }  //no else

                }  //no else

                // restore original values
                Globals.searchColumns = temp;
                Globals.wordMatch = temp1;

            }   //end else

        }   //end display or Search results

        // save current selection parameters
        SelectionStackHelper.updateTopSelectionArguments(-2147483627);

        // cleanup stack for selection column and arguments
        Globals.activeListId = 8192;
        SelectionStackHelper.processTopSelectionArguments(-2147483627);

        // The reload is skipped while a load is already pending.
        if (!cursorLoaded) {
            refreshAdapter();
        }  //no else

    }   //end applyMode

    // apply display settings to adapter
    private void applyModeState(int mode) {

        // reset the source mode
        sourceMode = 0;

        // Modes 0 and 3 select tung type 0, and modes 1 and 4 select type 1. Modes 3 and 4 also
        // set sourceMode to 1 or 2. Mode 2 switches to English names and keeps tungType. Mode 5
        // only toggles the sort. Any other value changes nothing beyond resetting sourceMode to 0.
        switch (mode) {

            case 0:
            case 3:

                this.pointNumberMode = flagOn;
                this.englishNames = flagOff;
                modeIndex = mode;
                this.tungType = 0;
                Globals.languageMode = 0;

                if ( mode == 3 ) {
                    sourceMode = 1;
                    Globals.languageMode = 3;
                }  //no else

                break;

            case 1:
            case 4:

                this.pointNumberMode = flagOn;
                this.englishNames = flagOff;
                modeIndex  = mode;
                this.tungType = 1;
                Globals.languageMode = 1;

                if ( mode == 4) {
                    sourceMode = 2;
                    Globals.languageMode = 4;
                }  //no else

                break;

            case 2:
                this.pointNumberMode = flagOff;
                this.englishNames = flagOn;
                modeIndex = mode;
                Globals.languageMode = 2;
                break;

            case 5:                            // Sort order
                // Applying mode 5 twice restores the original order. modeIndex is left as it was,
                // so the language setting is kept.
                this.reverseOrder = !this.reverseOrder;
                Globals.tungQuery = null;
                break;

        }  // end switch

    } /*end applyModeState  */

    /**
     * open Add Fragment
     * Opens a fragment enabling the user to add another tung point
     */
    protected void openAddFragment () {

        // The selection is saved and the title and selection are pushed before the database is
        // closed, so they survive while the add fragment is shown.
        AddPointFragment newFragment = new AddPointFragment();

        // save the line selected on the stack
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Activity.MODE_PRIVATE ).edit();
        editor.putString("simt3", Globals.tungSelection);
        editor.apply();
        // This entry is popped in onResume when backNavigation is set.
        Globals.titleStack.addFirst(Globals.peekPath());

        // stack the current selection parameter handle
        SelectionStackHelper.pushSelectionArguments(-2147483627);

        // release handles to the database
        closeDatabase();

        // Add the fragment to the base layout
        getFragmentManager().beginTransaction().replace(R.id.base_layout, newFragment, "TungAdd")
                .addToBackStack(null).commit();

    }   // end openAddFragment

    /**
     * onSaveInstanceState
     * called before the activity may be killed
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // save primary settings and selection arguments
        savedInstanceState.putInt("sisys12", Globals.languageMode);
        savedInstanceState.putInt("simt8", Globals.tungIndex);
        savedInstanceState.putString("simt5", Globals.tungQuery);
        savedInstanceState.putString("simt3", Globals.tungSelection);
        savedInstanceState.putStringArray("simt4", Globals.tungSelectionArgs);

        // listView is null before onCreateView or after a failed inflate. Any exception is
        // swallowed, so saving state never fails.
        try {
            ListView localView = listView;
            if (localView != null) {
                listState = localView.onSaveInstanceState ();
                savedInstanceState.putParcelable("listState", listState);
                listPosition = localView.getFirstVisiblePosition();
                savedInstanceState.putInt("listPosition", listPosition);
                View view = localView.getChildAt(0);
                // This is the pixel top of the first visible row: 0 when aligned, negative when
                // partly scrolled off. It is stored under "itemPosition", the key restoreListState
                // reads.
                itemOffset = (view == null) ? 0 : view.getTop();
                savedInstanceState.putInt("itemPosition", itemOffset);
            }  // no else
        }  // no exceptions expected
        catch (Exception ignored) {
            // do nothing
        }   //end catch
    }   /* end onSaveInstanceState */

    /**
     * restoreListState
     * called from onActivityCreated to restore the fragment to its state at last destruction
     */
    private void restoreListState(Bundle savedInstanceState)
    {
        AppUtils.restoreState ( savedInstanceState, 8192);
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("listState");
            listPosition = savedInstanceState.getInt("listPosition");
            itemOffset = savedInstanceState.getInt("itemPosition");

            // restore primary settings
            Globals.languageMode  = savedInstanceState.getInt("sisys12");
            Globals.tungIndex = savedInstanceState.getInt("simt8");
            Globals.tungQuery = savedInstanceState.getString("simt5");

            // restore selection arguments
            Globals.tungSelection = savedInstanceState.getString("simt3");
            Globals.tungSelectionArgs = savedInstanceState.getStringArray("simt4");
        }  // no else

    } /* end restoreListState */

    /**
     * onConfigurationChanged
     * called when the device configuration changes while the component is running
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // check the display orientation
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {

            int currentOrientation = newConfig.orientation;
        }  //no else

    } /* end onConfigurationChanged */

    /**
     * onPause
     * called when the system is about to start resuming a previous activity
     */
    @Override
    public void onPause() {

        // The splash timer started here is how onResume detects a return from the background.
        super.onPause();

        // start the splash screen timer
        FragmentBaseClass.startSplashTimer();

        closeDatabase();

    }   /*end onPause */

    /**
     * onStop
     * called when the main activity is no longer visible
     */
    @Override
    public void onStop() {

        super.onStop();

    }   /*end onStop */

    /**
     * onResume
     * onResume can be called after onCreate
     * this will re-open the last run option mode
     */
    @Override
    public void onResume() {

        super.onResume();

        // This is read before cancelSplashTimer below, so it reflects the timer started by
        // onPause. An active timer means the app came back from the background.
        if (FragmentBaseClass.timerActive) {
            resumedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        } // no else


        // cancel any active splash screen timer
        FragmentBaseClass.cancelSplashTimer();

        setHasOptionsMenu(true);

        // reopen the database closed in onPause
        if (database == null || !database.isOpen()) {
            openDatabase();
        }  //no else

        // restart the activity if requested
        if (Globals.restartRequired) {
            // The activity relaunches itself with its own intent. The flag is cleared in this same
            // call, so the restart happens only once.
            startActivity(getActivity().getIntent());
            getActivity().finish();
            Globals.restartRequired = false;
        }

        try {

            // flag is set by caller
            if (Globals.backNavigation ) {

                // reset state
                Globals.backNavigation = flagOff;

                // remove the source point from the stack
                if ( Globals.titleStack.size () > 0 ) {
                    Globals.titleStack.removeFirst ();
                }   //no else

                // restore selection column and arguments
                Globals.tungSelection = null;
                this.selectionColumn = null;
                this.selectionArgs = null;

                if (AppUtils.selectionStackEnabled) {

                    // cleanup stack for selection column and arguments
                    Globals.activeListId = 8192;
                    SelectionStackHelper.processTopSelectionArguments(-2147483627);
                    if (AppUtils.logResume) {
                        Log.d("TL:onResume()", Globals.tungQuery);
                    }   //no else

                }  //no else

            }   //returning from entry fragment

            // check if the user changed the language mode
            if ( Globals.languageMode  != -1 ) {
                // A value of -1 means no language change is pending. Modes 0, 1, 3 and 4 all show
                // point numbers and only mode 2 shows English names; tungType is not changed here.
                switch (Globals.languageMode ) {

                    case 1:

                        pointNumberMode = flagOn;
                        englishNames = flagOff;
                        break;

                    case 2:

                        pointNumberMode = flagOff;
                        englishNames = flagOn;
                        break;

                    case 3:

                        pointNumberMode = flagOn;
                        englishNames = flagOff;
                        break;

                    case 4:

                        pointNumberMode = flagOn;
                        englishNames = flagOff;
                        break;

                    case 0:

                        pointNumberMode = flagOn;
                        englishNames = flagOff;
                        break;

                }  // end switch

            }  //no else

            // add the last selected label to the toolbar
            // or otherwise default first level label
            Globals.currentTitle = Globals.peekPath();
            if ( Globals.currentTitle != null) {
                getActivity().setTitle(Globals.currentTitle);
            }
            else {
                getActivity().setTitle("Master Tung");
            }   // end else

            // reload unless returning from the background
            if (!resumedFromBackground) {
                if (!cursorLoaded) { refreshAdapter(); }   // reload
            } else {
                resumedFromBackground = false;
            }

        }  /* end try */

        catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
        catch (Exception e) {

            // Some exceptions carry no message, so the stack trace is sent instead.
            String message = null;

            message = e.getMessage();

            if (message == null) {
                message = e.toString() + '\n' + Log.getStackTraceString(e);
            } /* end if-then */

            Crashlytics.getInstance ().core.setString(
                    "myVariable", message);
            Crashlytics.getInstance ().core.logException(e);

        }   //end catch

    }  /* end onResume */

    /**
     * onDestroy
     * called before the fragment is destroyed
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        try {

            // reset fields
            Globals.tungSelection = null;
            Globals.editMode = flagOff;

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }   //end catch

        // close the adapter cursor
        DictionaryAlphabetCursorAdapter adapter = pointAdapter;
        // The adapter cursor is closed before the database connection it was read from.
        if ( adapter != null && adapter.getCursor() != null ) {
            pointAdapter.getCursor().close();
        }  //no else

        // close the database connection
        closeDatabase();

        // recycle the view resources if possible
        try {

             // A null contentView or a missing RootView throws here, and the exception is caught
             // and printed.
             AppUtils.unbindDrawables ( contentView.findViewById (R.id.RootView) );

        } catch ( Exception e ) {
            e.printStackTrace ();
        }  //end catch

        System.gc();

    }   /* end onDestroy */

    /**
     * onItemClick
     * Indicates that the user has touched a item in this list
     * The position where the item was touched is returned
     *
     * @param parent    The AdapterView where the click happened
     * @param view      The view within the AdapterView that was clicked (this will be a view provided by the adapter)
     * @param position  The position of the view in the adapter
     * @param id        The row id of the item that was clicked (the _id column)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // prevent multiple rapid-fire clicks
        long previousClickTime = lastClickTime;
        // A click within 750 ms of the previous one is dropped, and the time is updated even for
        // dropped clicks. Clicks at 1000, 1500 and 2100 ms are all dropped after the first,
        // because the gaps are 500 and 600 ms. The field starts at 0, so the first click always
        // passes.
        lastClickTime = System.currentTimeMillis();
        if (lastClickTime - previousClickTime < 750) {
            return;
        }

        // prevent index out of bounds exception
        if (position < 0) {
            return;
        }

        if (rememberScroll) {
            listPosition = parent.getFirstVisiblePosition();
        }   //no else

        // add to the heading of the label selected on the stack so that it can restored
        // when the user backs up a level
        Globals.titleStack.addFirst(Globals.peekPath());

        if (AppUtils.logList) {
            Log.d("TL:onListItemClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));
        }  // no else

        // set the selection arguments to override selection column and arguments
        // passed in on start-up
        int primaryKey = (int) id;  // this is the _id column
        // The selection is built from an int, so only digits follow the '='.
        Globals.tungSelection = "main.mastertung._id=" + Integer.toString(primaryKey);

        // provide the point table primary key for display
        Globals.selectedId = primaryKey;
        Globals.tungCurrentIndex = position;

        // stack the current selection parameter handle
        SelectionStackHelper.pushSelectionArguments(-2147483627);

        // save the line selected on the stack
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Activity.MODE_PRIVATE ).edit();
        // The selection is saved under the same preferences key as in openAddFragment.
        editor.putString("simt3", Globals.tungSelection);
        editor.apply();

        // release handles to the database
        closeDatabase();

        Fragment newFragment = new TungDetailFragment();

        // add the new fragment to the base layout
        getFragmentManager().beginTransaction().replace(R.id.base_layout, newFragment, "TungDetail")
                .addToBackStack(null).commit();

    }  /* end onItemClick */

    // logs the raw point records
    private void runRawCheck() {

        SQLiteCursor cursor = null;
        try {


            // initialize query to find all records
            cursor = (SQLiteCursor) database.rawQuery(pointQuery, null);
            int count = cursor.getCount();
            if (AppUtils.logList) {
                Log.d("TL:doRawCheck()", "query count = " + Integer.toString(count));
                Log.d("TL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }  //no else

            // iterate through the records returned
            if (cursor.moveToFirst()) {

                do {

                    // Index 1 is point_number and index 0 is _id, matching the column order of
                    // pointQuery.
                    int hiddenColumn = 1;
                    int visibleColumn = 0;


                    // get the point number
                    String columnValue = cursor.getString(hiddenColumn);

                    // get the _id
                    int idNumber = cursor.getInt(visibleColumn);

                    if (AppUtils.logList) {
                        Log.d("TL:doRawCheck()", Integer.toString(idNumber) + " - " + columnValue);
                    }  //no else

                } while (cursor.moveToNext());

            }  //no else

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            //if the cursor is not closed, close it
            if (cursor != null && !cursor.isClosed()) {
                // The cursor is closed even when iteration throws partway through.
                cursor.close();
            }

        }

    }   /* end runRawCheck */

    /**
     * finishes the activity with result 2 when request 1350 returns result 2
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only this request and result pair is handled. The result is passed up and the activity
        // finished; everything else is ignored.
        if ((requestCode == 1350) && (resultCode == 2)) {
            getActivity().setResult(2);
            getActivity().finish();
        }   // no else

    }   // end onActivityResult

    /**
     * closeDatabase
     * closes the database if it is open
     */
    private void closeDatabase() {

        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        }
        catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }   //end catch
        catch (Exception e) {
            // Only unexpected exceptions clear the database reference; an SQLException is just
            // logged.
            database = null;
        }   //end catch

        // force garbage collection
        System.gc();
        Runtime.getRuntime ().gc();

    }  /* end closeDatabase */

    /**
     * openDatabase
     * opens the database if it is not already open
     */
    private void openDatabase() {

        // opens the database
        try {
            // AppSettings is recreated and reloaded on every open, so the settings reflect the
            // database at this moment.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());

            // also gets a new reference to the AppSettings database
            tungDao = new AppSettings ();
            tungDao.load(database);

        } catch (SQLException e)
        {
            // Popup exception dialog
            DialogFragment newFragment = MessageDialog.newInstance(
                    "Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
            newFragment.show(getActivity().getSupportFragmentManager(), "dialog");
        }

    }  /* end openDatabase */


    /**
     * onCreateOptionsMenu
     * provides the toolbar menus
     * the menu variable is cleared / changed every time the action bar is loaded
     * the call to super.onCreateOptionsMenu(menu, inf) should be after adding or moving menu items
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inf) {

        //cleaar the menu
        menu.clear();

        super.onCreateOptionsMenu(menu, inf);

        if (!Globals.editMode) {

            // Just add new
            inf.inflate(R.menu.lang_add_menu, menu);

            // Disable the add refresh button if the flag is set
            if (Globals.hideRefresh) {
                menu.findItem(R.id.menu_refresh).setEnabled(flagOff);
                menu.findItem(R.id.menu_refresh).setVisible(flagOff);
            }  //no else

        }   // if-then

        // add edit
        else {

            // only the edit menu
            inf.inflate(R.menu.edit_menu, menu);

            // Disable the edit button if the flag is set
            if (Globals.editMode) {
                menu.findItem(R.id.menu_edit).setEnabled(flagOff);
                menu.findItem(R.id.menu_edit).setVisible(flagOff);
            }  //no else


        }   // end else


    } /* end onCreateOptionsMenu */

    /**
     * onOptionsItemSelected
     * called when a menu item is selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle menu item selection
        switch (item.getItemId()) {

            // The refresh item opens the display options dialog; it does not reload the list by
            // itself.
            case R.id.menu_refresh:

                showDisplayDialog();
                return true;

            case R.id.menu_add:

                openAddFragment();
                return true;

            // takes the user to the home main page ...
            case R.id.jump_home:

                popFragment();
                return true;

            // launches the search dialog
            case R.id.search:

                showSearchDialog();
                return true;

            case android.R.id.home:

                // The guard makes markExiting pop the selection stack only once, even if home is
                // tapped again before finish takes effect.
                if (!exiting) {

                    exiting = true;
                    markExiting();

                    getActivity().finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    } /* end onOptionsItemSelected */

    // jump home
    private void popFragment() {

        getFragmentManager ().popBackStack (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    } //end popFragment

    /**
     * markExiting
     * Flags the return and pops the selection arguments
     */
    private void markExiting() {

        // This tells the fragment resumed next to pop the title stack and clear its selection.
        Globals.backNavigation = flagOn;

        // pop off the original selection parameters
        SelectionStackHelper.popSelectionArguments(-2147483627);

    }   // end markExiting

    /**
     * setupAdapter
     * builds the adapter and run the query
     */
    private void setupAdapter() {

        // columns queried by the cursor loader
        projection = new String[] {
                idColumn, pointNumberColumn, nameColumn, englishNameColumn, tmColumn, sccColumn, tccColumn
        };
        // projection goes to the loader query and this copy goes to the adapter as its source
        // columns; both keep _id first.
        String[] projectionLocal = {
                idColumn, pointNumberColumn, nameColumn, englishNameColumn, tmColumn, sccColumn, tccColumn
        };

        int[] to2;
        int layoutFile;
        // The compact layout binds two view ids and shows name. The full layout binds three and
        // shows point_number.
        if (compactLayout) {

            to2 = new int[]{R.id.text0, R.id.pointName};
            displayColumn = nameColumn;
            layoutFile = R.layout.list_row_point_sans_dash;
        }  else {

            to2 = new int[]{R.id.text0, R.id.tungNumber, R.id.tungName};
            displayColumn = pointNumberColumn;
            layoutFile = R.layout.list_row_tung;
        }

        // instantiate the adapter
        pointAdapter = new DictionaryAlphabetCursorAdapter(getActivity(),
                layoutFile,
                null,
                projectionLocal,
                to2,
                displayColumn,
                this.compactLayout,
                this.englishNames,
                this.pointNumberMode,
                this.tungType,
                this.showHeaders, this.database);

        // bind the adapter to the ListView object
        listView.setAdapter(pointAdapter);

        // indicate the starting state of the cursor
        cursorLoaded = flagOn;

        // load the cursor
        LoaderManager.getInstance(getActivity()).restartLoader(
                39, null, loaderCallbacks).forceLoad();

    }   /* end setupAdapter */

    /**
     * refreshAdapter
     * This is called when the user chooses a refresh and does not re-run the selection parameters
     */
    private void refreshAdapter() {

        // The adapter is rebuilt only when its cursor exists and is closed. A null cursor takes
        // the else path, which reuses the adapter with new settings and reloads.
        if( this.pointAdapter.getCursor() != null && this.pointAdapter.getCursor().isClosed()) {
            this.setupAdapter();
        }
        else {

            listView.setAdapter(pointAdapter);

            // reinitialize the adapter settings
            pointAdapter.reconfigure(displayColumn, compactLayout, englishNames, pointNumberMode, tungType);
            cursorLoaded = flagOn;

            // reload the cursor
            LoaderManager.getInstance(getActivity()).restartLoader(
                    39, null, loaderCallbacks).forceLoad();

        }  //end else

    }   // end refreshAdapter

    /**
     * onCreateLoader
     * fills the temporary table and initializes the CursorLoader
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        database.beginTransaction();
        try {

            if (AppUtils.logList) {
                Log.d("TL:createCursor()", "Inserting into " + tableName);
            }  //no else

            // tungQuery is null on a first run or after mode 5, and is rebuilt from the current
            // settings here.
            if (Globals.tungQuery == null ) {

                Globals.tungQuery = TungData.buildListQuery(database, tungDao);
            }  //no else

            // fill the temporary table for display
            database.execSQL ( TungData.createTableSql() );
            // The temporary table is created, filled from tungQuery, then post-processed before
            // the loader queries CONTENT_URI. If any statement throws, it is logged and the loader
            // still runs against whatever the table then holds.
            String  table0DataSql = TungData.populateTableSql(Globals.tungQuery);
            this.database.execSQL ( table0DataSql );
            this.database.execSQL ( TungData.postPopulateSql() );

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            database.endTransaction();
        }

        this.selectionColumn = null;
        this.selectionArgs = null;  // once only

        // By default the query will return all points
        if (( Globals.tungSelection != null  )
                && (AppUtils.isSelectionValid( Globals.tungSelection, Globals.tungSelectionArgs , Globals.tungQuery))) {
            // When the saved selection is valid, the bare _id column becomes both the global
            // selection and the loader's selection, with tungSelectionArgs as its arguments.
            // Otherwise both stay null and every row of the table is returned.
            Globals.tungSelection = idColumn;
            this.selectionColumn = idColumn;
            this.selectionArgs =  Globals.tungSelectionArgs ;

        }   //no else

        if (compactLayout) {
            // English sorts by english name
            sortOrder = englishNames ? englishNameColumn : nameColumn;
        }  // end if simple format
        else {
            // sort by point_number
            //
            // numeric point numbers are sorted as numbers, others as strings:
            //
            // 0, 1, 1.5, 2
            // LU1, LU2, LU3, LU4, LU5, LU6, LU7, LU8, LU9, LU10, LU11
            sortOrder =
                    " CASE WHEN " + pointNumberColumn + " " +
                            "GLOB '*[^0-9.]*' THEN " + pointNumberColumn + " " +
                            "ELSE cast(" + pointNumberColumn + " AS real) END";
        }   // end if default format


        // A null selection returns every row of the temporary table.
        return new CursorLoader(
                getActivity(),
                TungData.CONTENT_URI,
                projection,
                this.selectionColumn,
                this.selectionArgs,
                sortOrder);

        }     // end onCreateLoader

    /**
     * loadCursorData
     * called from onLoadFinished with the loaded cursor
     */
    public void loadCursorData (Loader<Cursor> loader, Cursor cursor) {

        // check for a null cursor
        if ( cursor != null ) {

            // A closed cursor is ignored, and the adapter keeps its previous data.
            if (!cursor.isClosed()) {

                //set up the id list in the globals for this activity
                try {

                    // print out new query to the Log viewer
                    int count = cursor.getCount();
                    if (AppUtils.logLoader) {
                        Log.d("onLoadFinished", "query count = " + Integer.toString(count));
                    }   //no else

                    // build the array list
                    Globals.tungIds = new ArrayList<Integer>();

                    if (cursor.moveToFirst()) {

                        do {

                            // Get the _ID
                            int idNumber = cursor.getInt(0);
                            Globals.tungIds.add( idNumber );

                        } while (cursor.moveToNext());

                    }  //no else

                } catch (SQLException e) {
                    DatabaseHelper.logSqlException(e);
                }

                // hand the cursor to the adapter
                pointAdapter.changeCursor(cursor);

                // The flag is cleared only after the adapter holds the new cursor.
                cursorLoaded = flagOff;

                // notify the UI hat data has been changed
                this.listView.invalidate();

                // restore state
                if (listState != null) {
                    // Scroll state is restored only if onSaveInstanceState stored one.
                    listView.onRestoreInstanceState ( listState );
                }

                listView.postDelayed(new RestoreSelectionRunnable5(this), 200);

            }  //no else

        }  //no else

    }  /* end loadCursorData */

    @Override
    public void onLoaderReset ( Loader loader ) {

        // The adapter's cursor is released and the flag cleared, so a later refresh starts a new
        // load.
        pointAdapter.changeCursor(null);
        cursorLoaded = flagOff;

    }  /* end onLoaderReset  */

    /**
     * showSearchDialog
     * Shows the Search popup dialog when the user selects the search icon on the toolbar
     */
    public void showSearchDialog () {

        activeFragment = this;

        SearchDialogFragment9 searchDialog;
        searchDialog = SearchDialogFragment9.newInstance(
                "Search", "Enter search phrase then click on Search.");

        // Create and show the dialog.
        getFragmentManager ().beginTransaction ().add(searchDialog, "dialog").commitAllowingStateLoss();

    } // end showSearchDialog

    /**
     *  startSearch
     *  Initiates the search functionality for this fragment
     */
    public void startSearch(String searchString) {

        if (searchString.length() > 0) {

            // ignore the request while a search is running
            if (!Globals.isSearching) {

                // The flag is set before validation and cleared only on an invalid phrase, so
                // later requests are dropped until SearchTask12 clears it.
                Globals.isSearching = flagOn;

                // normalize the search term
                Globals.searchPhrase = AppUtils.normalizeSearch(searchString);
                // The normalized phrase is validated, not the raw input.
                boolean isAllowed = AppUtils.isValidSearch(Globals.searchPhrase);
                if (!isAllowed) {

                    // allocate a new AlertDialog
                    AlertDialog msgBox = new AlertDialog.Builder(getActivity()).create();
                    msgBox.setTitle("Attention:");
                    msgBox.setCanceledOnTouchOutside(false);
                    msgBox.setCancelable(false);
                    msgBox.setMessage(getActivity().getString(R.string.search_invalid_string));
                    msgBox.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new HyDismissListener(this));
                    msgBox.show();

                    // reset the key
                    Globals.isSearching = flagOff;

                } else {

                    // Build the query and pass the results back
                    new SearchTask12 (this, this).execute(Globals.searchPhrase);

                }   // end if-then-else isAllowed

            }  //no else

        }  // end if entry length OK
        else {

            // allocate a new AlertDialog
            AlertDialog msgBox = new AlertDialog.Builder(getActivity()).create();
            msgBox.setTitle("Attention:");
            msgBox.setCanceledOnTouchOutside(false);
            msgBox.setCancelable(false);
            // An empty search string gets this message instead of a search.
            msgBox.setMessage(getActivity().getString(R.string.search_category));
            msgBox.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new HyCancelListener(this));
            msgBox.show();

        }  //end else - searchString empty

    } /* end startSearch */

    public void onSearchReset() {

    }   //end onSearchReset
}
