/*
 * Shows a top-level browse list of sections (auricular, points, meridians, Master Tung, scalp,
 * wrist-ankle and a big-picture page), each row with a record count, and opens the chosen section
 * in place of this list. The database is opened in onCreateView and onResume, and closed in
 * onPause, in onDestroy and before any section opens; onResume also rebuilds the list from fresh
 * counts. A row click pushes its label onto MainFragment2.navigationStack and resets the selection
 * arguments. It may set shared MainFragment2 flags, then swaps in a linear or list-style fragment
 * according to the stored linear-mode setting. Searching runs through SearchDialogFragment2 and
 * its listeners, which call back into this fragment through the static instance field.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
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
import com.drasalin.tcmaid.database.PointCategoryDao;
import com.drasalin.tcmaid.database.PointQueries;
import com.drasalin.tcmaid.database.PropertyValue;
import com.drasalin.tcmaid.database.ScalpQueries;
import com.drasalin.tcmaid.database.TungData;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.BigDisplayFragment;
import com.drasalin.tcmaid.misc.ItemAdapter;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.AuricularLinearFragment;
import com.drasalin.tcmaid.search2.CategoryListFragment;
import com.drasalin.tcmaid.search2.LinearPointsFragment;
import com.drasalin.tcmaid.search2.LinearTungFragment;
import com.drasalin.tcmaid.search2.ScalpListFragment;
import com.drasalin.tcmaid.search2.WristAnkleFragment;
import com.drasalin.tcmaid.search3.AuricularListFragment;
import com.drasalin.tcmaid.search3.AuricularListFragment2;
import com.drasalin.tcmaid.search3.PointsListFragment;
import com.drasalin.tcmaid.search3.TungListFragment;
import com.drasalin.tcmaid.search3.WaaListFragment;

import java.util.ArrayList;

/**
 * Acts as its own list click listener; onItemClick dispatches on the row's displayed text, so
 * those strings must match the labels populateList adds.
 */
public class BrowseFragment extends Fragment implements AdapterView.OnItemClickListener
{
    View contentView;
    /**
     * Read by SearchDialogFragment2 for its preferences and by the search listeners to call
     * performSearch or onSearchCancelled; it is null until showSearchDialog has run once.
     */
    static BrowseFragment instance;
    // set when the search dialog is shown

    boolean active = true;           //boolean contstants to make booleans more readable
    boolean inactive = !active; //boolean contstants to make booleans more readable

    /**
     * Replaced by a new AppSettings, loaded from the database, on each successful openDatabase
     * call; it stays null if the first open throws before the assignment.
     */
    AppSettings preferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds the section fragment most recently created by one of the show methods.
     */
    Fragment currentFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // On recreation, shared state saved by onSaveInstanceState under the same 41091 key is
        // restored before the database is opened.
        if( savedInstanceState != null )
        {
            AppUtils.restoreState(savedInstanceState, 41091 );
        }

        // Opening here also loads preferences, which loadLinearMode reads a few steps later.
        this.openDatabase();
        
        try
        {
        	// The orientation lock is applied only when data is ready; only the two portrait
        	// results change the requested orientation, and any other value leaves it as it is.
        	if( MainFragment2.isDataReady == true )
        	{	
	            int orientation = AppUtils.getLockedOrientation(getActivity(), 1);
	            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
	                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
	                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	            }	
        	}
            	
	        // Must run after openDatabase. If preferences is still null, it retries with a close
	        // and reopen before reading the linear-mode flag.
	        this.loadLinearMode();
	
	        //set up & load layout----------------------------------------------------------
	        contentView = inflater.inflate(R.layout.list_content_with_count_local, container, false);
	
	        //set up list control
	        listView = (ListView) contentView.findViewById(R.id.listview_local);
	        // No adapter is set here; onResume calls populateList after reopening the database,
	        // and that call fills the list.
	        listView.setOnItemClickListener(this);
	
	        String browseTitle = getString(R.string.detailedpoints);
	
	        getActivity().setTitle(browseTitle);
	    		
	        // do not draw dividers between list items
	        listView.setDivider(null);
	
	        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
	            
	        listView.setFastScrollEnabled(true);
        }
        catch( Exception ex )
        {
            // Any failure during setup is reported to Crashlytics with its message. A dialog that
            // ignores outside touches and Back then offers only OK, which finishes the activity
            // with result 2 through CloseActivityListener.
            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.logException( ex);

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();	
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable( false );
            alertDialog.setMessage( this.getString(R.string.area_list_exception));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new CloseActivityListener(this) );
            alertDialog.show();
        }

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) 
    {
        super.onSaveInstanceState(savedInstanceState);

        // Saves shared state under the same key that onCreateView and onActivityCreated restore
        // from.
        AppUtils.saveState(savedInstanceState, 41091 );
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Restores the same key as onCreateView, this time after the host activity has been
        // created.
        AppUtils.restoreState(savedInstanceState, 41091 );

    }


    /**
     * Reads the flag that picks the fragment class and tag in every show method except Big
     * Picture, Meridians / Points and Point Categories.
     */
    private void loadLinearMode()
    {
        //read linear mode preferences here
        if( preferences == null )
        {
            // Closing and then reopening gives a fresh openDatabase call, which creates and loads
            // a new preferences object.
            this.closeDatabase();
            this.openDatabase();
        }
        linearMode = preferences.isLinearMode();
    }

    /**
     * Time of the previous row click in milliseconds; it starts at 0, so the first click passes
     * the 750 ms check.
     */
    private long lastClickTime;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        long clickTime = System.currentTimeMillis();
        long timeDifference = clickTime - lastClickTime;
        lastClickTime = clickTime;

        // Every click updates lastClickTime, even one that is then ignored. Taps at 0, 500 and
        // 1000 ms keep only the first: each later gap is 500, which is under 750.
        if( timeDifference < 750 )   // threshold for two clicks to occur is 3/4 second
            return;


        if ( position < 0)   // this should never happen here, but lets check
            return;

        // Get the text value of the clicked item
        TextView txtMajor = (TextView) view.findViewById(R.id.txtMajor);
        // The label is pushed onto the shared navigation stack before dispatch, even when it
        // matches no branch. Labels are compared case-insensitively, and text matching none of the
        // nine labels opens nothing.
        String homeBaseText = txtMajor.getText().toString();

        // Load the item in the stack list
        MainFragment2.navigationStack.addFirst(homeBaseText);
   	
        // open the section that was clicked on
        if ( homeBaseText.equalsIgnoreCase("Auricular Categories"))
        {
            showAuricularCategories();
        }
        else    
        if ( homeBaseText.equalsIgnoreCase("Auricular"))
        {
            showAuricular();
        }
        else
        if ( homeBaseText.equalsIgnoreCase("Big Picture"))
        {
            showBigPicture();
        }
        else
        if ( homeBaseText.equalsIgnoreCase("Points"))
        {
            showPoints();
        }
        else
        if ( homeBaseText.equalsIgnoreCase("Meridians / Points"))
        {
            showMeridianPoints();
        }
        else
        if ( homeBaseText.equalsIgnoreCase("Point Categories"))
        {
            showPointCategories();
        }
        else
        if ( homeBaseText.equalsIgnoreCase("Master Tung"))
        {
            showMasterTung();
        }
        else
        if ( homeBaseText.equalsIgnoreCase("Scalp Acupuncture"))
        {
            showScalpAcupuncture();
        }
        else
        if ( homeBaseText.equalsIgnoreCase("Wrist-Ankle Points"))
        {
            showWristAnklePoints();
        }
    }


    /**
     * Builds one PropertyValue (label plus count) per section in a fixed order and sets a new
     * ItemAdapter on the list. It needs an open database and loaded preferences, which onResume
     * provides by calling openDatabase first; a new adapter on each call means every resume shows
     * fresh counts.
     */
    private void populateList()
    {
        ArrayList<PropertyValue> listData = new ArrayList<PropertyValue>();

        int result = -1;

        // 1. Auricular Categories

        result = AppUtils.countRecords(AuricularQueries.buildDistinctCategoryCountQuery(), database);
        listData.add(new PropertyValue("Auricular Categories", result));



        //2. Auricular
        result = AppUtils.countRecords( AuricularQueries.buildRecordCountQuery( database, preferences ), database );
        listData.add(new PropertyValue("Auricular", result));


        //3. Big Picture
        result = -1;
        // Big Picture runs no query; its count is set to -1.
        listData.add(new PropertyValue("Big Picture", result));
        
        //4. Points
        result = AppUtils.countRecords ( PointQueries.buildCountQuery( database, preferences ), database );
        listData.add(new PropertyValue("Points", result));


        //5. Meridians / Points
        boolean currentValue = preferences.isPointFilterEnabled();
        // Count the points with this setting turned off, then restore it
        preferences.setPointFilterEnabled( false, database );
        // buildCountQuery reads the filter from preferences when it builds the query, so the
        // filter must be switched off before this call and restored only after the count.
        result = AppUtils.countRecords( PointQueries.buildCountQuery( database, preferences ), database );
        listData.add(new PropertyValue("Meridians / Points", result));
        preferences.setPointFilterEnabled( currentValue, database );

        //6. Point Categories
        result = DatabaseHelper.queryInt( PointCategoryDao.countAllQuery(), database );
        // The number shown is the category row count plus 37, so 12 rows display as 49. Unlike
        // most rows, it uses DatabaseHelper.queryInt rather than AppUtils.countRecords.
        listData.add(new PropertyValue("Point Categories", result + 37));

        //7. Master Tung
        result = AppUtils.countRecords( TungData.buildCountQuery(database, preferences ), database );
        listData.add(new PropertyValue("Master Tung", result));

        //8. Scalp Acupuncture
        if ( MainFragment2.firstLaunch == true )
        {
            // This row is added only while MainFragment2.firstLaunch is true. Otherwise the list
            // has eight rows, and the Scalp Acupuncture branch of onItemClick cannot be reached.
            result = AppUtils.countRecords( ScalpQueries.buildCountUnion ( database, preferences ), database );
            listData.add(new PropertyValue("Scalp Acupuncture", result));
        }
        //9. Wrist-Ankle Points
        result = AppUtils.countRecords( WristAnkleQueries.countUnionQuery(), database );
        listData.add(new PropertyValue("Wrist-Ankle Points", result));

        ItemAdapter listAdapter = new ItemAdapter(getActivity(), R.layout.list_row_item_with_count, listData );
        listView.setAdapter( listAdapter );
    }

    /**
     * Every show method follows the same steps: clear and push the selection arguments for its
     * value, close the database, then replace base_layout with the section fragment. Adding the
     * transaction to the back stack lets Back return to this list.
     */
    private void showAuricularCategories()
    {
        // Clear and Store the selection arguments
        SelectionStackHelper.clearSelectionArguments(1);

        SelectionStackHelper.pushSelectionArguments(1);

        this.closeDatabase();

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();

        if ( linearMode )
            currentFragment = new CategoryListFragment();
        else
            currentFragment = new AuricularListFragment();


        String fragmentTag;
        // The tag depends on the mode, so any lookup by tag has to use the name for the current
        // mode.
        if ( linearMode )
        {
            fragmentTag = "AuricularCategoryLinearList";
        }
        else
        {
            fragmentTag = "AuricularCategoryList";
        }
        fragTran.replace(R.id.base_layout, currentFragment, fragmentTag );
        fragTran.addToBackStack(null);
        fragTran.commit();

    }

    /**
     * Same flow and selection value as showAuricularCategories, but for the full auricular list:
     * AuricularLinearFragment in linear mode, otherwise AuricularListFragment2.
     */
    private void showAuricular()
    {
        // Clear and Store the selection arguments
        SelectionStackHelper.clearSelectionArguments(1);
        SelectionStackHelper.pushSelectionArguments(1);

        this.closeDatabase();

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();

        if ( linearMode )
            currentFragment = new AuricularLinearFragment();
        else
            currentFragment = new AuricularListFragment2();

        String fragmentTag;
        if ( linearMode )
        {
            fragmentTag = "AuricularLinearList";
        }
        else
        {
            fragmentTag = "AuricularList";
        }
        fragTran.replace(R.id.base_layout, currentFragment, fragmentTag );
        fragTran.addToBackStack(null);
        fragTran.commit();

    }

    /**
     * Opens BigDisplayFragment with the big-picture HTML string, ignoring linear mode. The title,
     * HTML and display type are set on shared MainFragment2 fields before the selection arguments
     * are pushed.
     */
    private void showBigPicture()
    {
        SelectionStackHelper.clearSelectionArguments(1073741824);

        MainFragment2.bigDisplayHtml = getString(R.string.bp_points);
        MainFragment2.bigDisplayType = 0;
        MainFragment2.preSetTitle = getString(R.string.bigPicture);

        SelectionStackHelper.pushSelectionArguments(1073741824);


        this.closeDatabase();

        // The same three values are also stored in the private bigdisplay preferences file;
        // apply() updates memory at once and writes to disk in the background.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("bigdisplay", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("bigdisplaytitle", MainFragment2.preSetTitle);
        editor.putString("bigdisplayhtml", MainFragment2.bigDisplayHtml);
        editor.putInt("bigdisplaytype", MainFragment2.bigDisplayType);
        editor.apply();

        // Debug logging of the values just stored; the first line is a fixed string.
        Log.d("TAG","Common.SIhtml------------1073741824" );
        Log.d("TAG","TcmAid.bigDisplayType----" + MainFragment2.bigDisplayType );
        Log.d("TAG","TcmAid.preSetTitle-------" + MainFragment2.preSetTitle );
        Log.d("TAG","TcmAid.bigDisplayHtml----" + MainFragment2.bigDisplayHtml );

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();

        currentFragment = new BigDisplayFragment();

        String fragmentTag;
        fragmentTag = "BigPictureDisplay";
        fragTran.replace(R.id.base_layout, currentFragment, fragmentTag );
        fragTran.addToBackStack(null);
        fragTran.commit();


    }

    /**
     * Sets pointsMode and clears meridianMode before pushing selection value 128, then opens the
     * linear or list points fragment.
     */
    private void showPoints()
    {
        SelectionStackHelper.clearSelectionArguments(128);
        MainFragment2.meridianMode = false;
        MainFragment2.pointsMode = true;

        SelectionStackHelper.pushSelectionArguments(128);

        this.closeDatabase();

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();

        if ( linearMode )
            currentFragment = new LinearPointsFragment();
        else
            currentFragment = new PointsListFragment();


        String fragmentTag;
        if ( linearMode )
        {
            fragmentTag = "PointsLinearList";
        }
        else
        {
            fragmentTag = "PointsList";
        }
        fragTran.replace(R.id.base_layout, currentFragment, fragmentTag);
        fragTran.addToBackStack(null);
        fragTran.commit();

    }

    /**
     * Opens BaseFragment with the same tag and selection value as showPointCategories; the two
     * differ only in the flags, and here meridianMode is true and pointsMode false.
     */
    private void showMeridianPoints()
    {
        SelectionStackHelper.clearSelectionArguments( 128 );
        MainFragment2.meridianMode = true;
        MainFragment2.pointsMode = false;

        SelectionStackHelper.pushSelectionArguments( 128 );

        this.closeDatabase();

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();

        currentFragment = new BaseFragment();

        String fragmentTag;
        fragmentTag = "PointCategoryArea";
        fragTran.replace(R.id.base_layout, currentFragment, fragmentTag );
        fragTran.addToBackStack(null);
        fragTran.commit();

    }

    /**
     * Same as showMeridianPoints, except that both MainFragment2 mode flags are set to false.
     */
    private void showPointCategories()
    {
        SelectionStackHelper.clearSelectionArguments(128);
        MainFragment2.meridianMode = false;
        MainFragment2.pointsMode = false;

        SelectionStackHelper.pushSelectionArguments(128);

        this.closeDatabase();

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();

        currentFragment = new BaseFragment();

        String fragmentTag;
        fragmentTag = "PointCategoryArea";
        fragTran.replace(R.id.base_layout, currentFragment, fragmentTag );
        fragTran.addToBackStack(null);
        fragTran.commit();
    }

    /**
     * Also sets MainFragment2.networkReadyP to true before pushing selection value 8192; the
     * fragment class and tag follow linear mode.
     */
    private void showMasterTung()
    {
        SelectionStackHelper.clearSelectionArguments(8192);
        MainFragment2.networkReadyP = true;

        SelectionStackHelper.pushSelectionArguments(8192 );

        this.closeDatabase();

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();

        if (linearMode)
            currentFragment = new LinearTungFragment();
        else
            currentFragment = new TungListFragment();

        String fragmentTag;
        if ( linearMode )
        {
            fragmentTag = "TungLinearList";
        }
        else
        {
            fragmentTag = "TungList";
        }
        fragTran.replace(R.id.base_layout, currentFragment, fragmentTag);
        fragTran.addToBackStack(null);
        fragTran.commit();

    }

    private void showScalpAcupuncture()
    {
        SelectionStackHelper.clearSelectionArguments( 524288 );
        SelectionStackHelper.pushSelectionArguments( 524288 );

        this.closeDatabase();

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();

        // Linear mode uses the imported search2 ScalpListFragment; otherwise the search3 class of
        // the same name is used, written with its full name to tell the two apart.
        if ( linearMode )
            currentFragment = new ScalpListFragment();
        else
            currentFragment = new com.drasalin.tcmaid.search3.ScalpListFragment();

        String fragmentTag;
        if ( linearMode )
        {
            fragmentTag = "ScalpLinearList";
        }
        else
        {
            fragmentTag = "ScalpList";
        }
        fragTran.replace(R.id.base_layout, currentFragment, fragmentTag  );
        fragTran.addToBackStack(null);
        fragTran.commit();

    }


    private void showWristAnklePoints()
    {
        SelectionStackHelper.clearSelectionArguments( 32768 );
        SelectionStackHelper.pushSelectionArguments( 32768 );

        this.closeDatabase();

        FragmentManager fragMan = getFragmentManager();
        FragmentTransaction fragTran = fragMan.beginTransaction();

        // Linear mode opens WristAnkleFragment tagged WAALinearList, otherwise WaaListFragment
        // tagged WAAList.
        if ( linearMode )
            currentFragment = new WristAnkleFragment();
        else
            currentFragment = new WaaListFragment();

        String fragmentTag;
        if ( linearMode )
        {
            fragmentTag = "WAALinearList";
        }
        else
        {
            fragmentTag = "WAAList";
        }
        fragTran.replace(R.id.base_layout, currentFragment, fragmentTag );
        fragTran.addToBackStack(null);
        fragTran.commit();
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Whenever the fragment leaves the foreground, the shared splash timer starts and the
        // database is closed; onResume cancels the timer and reopens the database.
        FragmentBaseClass.startSplashTimer();
        this.closeDatabase();
    }

    @Override
    public void onStop() 
    {
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // timerActive still being set on return is only logged; the timer is cancelled either way.
        if ( FragmentBaseClass.timerActive == true )
        {
            Log.d("ForeBackCheck","Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();
        //set this fragment to use the Options Menu
        this.setHasOptionsMenu(true);
        // Reopening also reloads preferences, so populateList counts with freshly loaded settings.
        this.openDatabase();

        // refresh the list
        populateList();

        // pendingRefresh is set by the home-button branch of onOptionsItemSelected. Here it is
        // cleared and the top navigation entry is dropped, because the next row click pushes a
        // label again.
        if ( MainFragment2.pendingRefresh == true )
        {
        	MainFragment2.pendingRefresh = inactive;

            // The size check keeps removeFirst from running on an empty stack.
            if ( MainFragment2.navigationStack.size() > 0 )
            {
                MainFragment2.navigationStack.removeFirst();    //we will have to reload the item in OnItemClicked
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.closeDatabase();

        try
        {
            // If contentView was never inflated, or the lookup or cleanup fails, the exception is
            // printed and ignored.
            AppUtils.cleanupView(contentView.findViewById(R.id.RootView));
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        // This only asks the runtime to collect garbage; the runtime may ignore the request.
        System.gc();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result code 2 on this request code is handled. The result is passed on to this
        // activity's own caller and the activity finishes, so an exit signalled by a child
        // activity also closes this one.
        if ( requestCode == 1350 )   //activity exit request
        {
            if (resultCode == 2)
            {
                getActivity().setResult(2);
                getActivity().finish();
            }
        }
    }


    private SQLiteDatabase database = null;
    /**
     * Set only by loadLinearMode, which runs in onCreateView, so a changed setting takes effect
     * when the view is next created.
     */
    private boolean linearMode;

    /**
     * Closes through the DatabaseManager singleton rather than the field. SQLException is logged
     * via DatabaseHelper, any other exception only clears the field, and both gc requests run
     * whether or not closing succeeded.
     */
    private void closeDatabase()
    {
        try
        {
            DatabaseManager.getInstance( getActivity() ).closeDatabase();
        }
        catch( SQLException ex )
        {
            DatabaseHelper.logSqlException( ex );
        }
        catch( Exception ex )
        {
            database = null;
        }	
        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Opens through DatabaseManager, then builds and loads a new AppSettings from that database.
     * On SQLException the error goes to Crashlytics with a reason string, and a dialog closable
     * only with OK asks for a restart; that OK does nothing further.
     */
    private void openDatabase()
    {
        try
        {
            database = DatabaseManager.getInstance(getActivity()).openDatabase( getActivity() );
            preferences = new AppSettings();
            preferences.load(database);
        }
        catch( SQLException ex)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable( false );
            alertDialog.setMessage( "Please restart TCM Clinic Aid. The database was not able to reopen.");

            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database" );
            Crashlytics.getInstance().core.logException( ex);

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DbErrorDialogListener( this) );
            alertDialog.show();
        }
    }

    /**
     * Latch so the home button finishes the activity and sets pendingRefresh only once, even if it
     * is pressed again before the activity goes away.
     */
    private boolean exiting = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            // respond to menu item selection
            case R.id.search:
                this.showSearchDialog();
                return true;
            case R.id.jump_home:
                this.popBackStack();
                return true;
            case android.R.id.home:    // this is the home button, not the jump home button
                if ( exiting == false )
                {
                    exiting = true;
                    MainFragment2.pendingRefresh = active;
                    getActivity().finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry, returning straight to the bottom
     * of the fragment back stack.
     */
    private void popBackStack() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    private ListView listView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first leaves only this fragment's options_menu items, whatever earlier
        // fragments added.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);   //Always call superclass
        inflater.inflate(R.menu.options_menu, menu);
    }


    //specific functions-----------------------------------------------------------------------------------------------------

    public void showSearchDialog()
    {
        // Must be set before the dialog is created, because SearchDialogFragment2.onCreateDialog
        // reads instance.preferences and every search listener calls back through instance.
        instance = this;

        SearchDialogFragment2 dialog = SearchDialogFragment2.newInstance("Search", "Enter search phrase then click on Search.");

        FragmentManager fm = getFragmentManager();
        // commitAllowingStateLoss still adds the dialog after state has been saved, but that
        // addition is lost if the activity is later restored.
        fm.beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
    }


    /**
     * Called by the dialog listeners with trimmed input. An empty keyword only shows a notice.
     * Otherwise, when no search is running, it marks one as running, stores the prepared text in
     * MainFragment2.searchText, and either rejects that text with a dialog or starts SearchTask2
     * on it.
     */
    public void performSearch(String keyword)
    {
        if ( keyword.length() > 0 )
        {
            // A call while isSearching is already true does nothing; within this method the flag
            // is cleared only on the invalid-text path.
            if( MainFragment2.isSearching == false )
            {
                MainFragment2.isSearching = active;

                MainFragment2.searchText = AppUtils.prepareSearchText(keyword);

                // Validation runs on the prepared text, not on the raw keyword.
                if( AppUtils.isValidSearchText(MainFragment2.searchText ) == false )
                {
                    // Display a message if the search pattern is invalid
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable( false );
                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new InvalidSearchDialogListener( this ));
                    alertDialog.show();
                    // Cleared here because no task was started, so the user can try again.
                    MainFragment2.isSearching = inactive;

                }
                else
                {
                    SearchTask2 mytask = new SearchTask2( this, this );
                    mytask.execute( MainFragment2.searchText );
                }
            }
        }
        else
        {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable( false );
            alertDialog.setMessage(getActivity().getString(R.string.search_category));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new EmptySearchDialogListener( this ));
            alertDialog.show();
        }
    }

    // nothing to do when the search dialog is cancelled
    public void onSearchCancelled()
    {
    }

}
