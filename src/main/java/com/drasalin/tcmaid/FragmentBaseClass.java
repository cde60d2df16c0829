/*
 * Base activity that hosts the app's screens in base_layout and carries the shared chrome around
 * them. That chrome is a custom action bar whose layout depends on the tablet setting, a side menu
 * built from menuItems, and back handling that refuses to leave while a grab, post or send runs.
 * onCreate reads the tablet preference, inflates the layout, places MainFragment2 and sets up the
 * action bar; onResume and onRestart redo the action bar and, in tablet style, the menu. Instance
 * state is parked in SavedInstanceFragment instead of the system bundle. The search entry points
 * push a fresh MainFragment2 with arguments and then run the purchase and network check.
 */
package com.drasalin.tcmaid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.adapter.TcmAidListAdapter;
import com.drasalin.tcmaid.billing.InventoryListFragment;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.d.StringHolder;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.dialogs2.PointCategoryCallback;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SavedInstanceFragment;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.network.ConnectivityChecker;
import com.drasalin.tcmaid.subclass.DialogCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentBaseClass extends AppCompatActivity
implements View.OnClickListener, Animation.AnimationListener, PointCategoryCallback
{
    public RelativeLayout animationLayout;
    public ListView menuList;
    public TextView titleView;
    public boolean layoutVisible;

    /**
     * Loaded in onCreate with this activity as their listener; the animation callbacks below do
     * nothing.
     */
    Animation slideLeftAnimation;
    Animation slideRightAnimation;

    Context appContext;
    /**
     * Refreshed from getSupportFragmentManager before each transaction this class runs.
     */
    androidx.fragment.app.FragmentManager fragmentManager;
    androidx.fragment.app.FragmentManager supportFragmentManager;
    /**
     * The fragment most recently placed by this class; onClick adds it to base_layout again.
     */
    Fragment currentFragment;

    TcmAidListAdapter menuAdapter;
    List<StringHolder> menuEntries;

    // Database support
    SQLiteDatabase database;
    AppSettings databaseAccess;

    private RelativeLayout baseLayout;

    int navigationDepth;

    public static ImageButton menuToggleButton;
    public static CheckBox displayCheckBox;
    /**
     * onBackPressed copies initialFlag, which starts true, into MainFragment2.pendingRefresh;
     * initialFlagInverse is computed once at construction, so it is false.
     */
    boolean initialFlag = true;
    boolean initialFlagInverse = !initialFlag;
    public static boolean timerActive;
    /**
     * The names the screens read timerActive under. setTimerActive keeps them equal to it.
     */
    public static boolean wasInBackground, isInBackground, returnedFromBackground;

    int savedScrollPosition = 0;
    int savedTopOffset = 0;

    /**
     * Static, so shared by every instance: startSplashTimer replaces both and cancelSplashTimer
     * cancels whichever are set.
     */
    private static Timer splashTimer;
    private static TimerTask splashTimerTask;
    /**
     * Read from the UseTabletStyleDisplay preference in onCreate; decides whether the menu
     * container is shown and the menu rebuilt on resume and restart.
     */
    boolean useTabletStyle = false;
    /**
     * Cleared by both search entry points.
     */
    boolean returnToHome = true;

    // Dialog listener support
    DialogCallback menuListener;

    /**
     * Menu text in display order. populateMenu treats index 10 (Show favorites) and 11 (Display
     * altered detailed fields) specially and drops index 12 (Shopping Cart) when the cart is
     * hidden.
     */
    public static final String[] menuItems = {"TCM Disciplines",
        "Search By Symptoms",
        "Perform Search",
        "Search Specific Field",
        "Search Specific Point",
        "Previous Searches",
        "Use Favorite Lists",
        "Compare Items",
        "Quiz Yourself",
        "Configuration Settings",
        "Show favorites",
        "Display altered detailed fields",
        "Shopping Cart"
    };

    public FragmentBaseClass() {
        this.currentFragment = null;
        this.menuListener = new DialogDismissListener(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // onSaveInstanceState empties the system bundle, so state parked in SavedInstanceFragment
        // is preferred; the system bundle is used only when takeState yields nothing. Any
        // exception is logged and onCreate carries on with the layout.
        try {
            SavedInstanceFragment preservedFragment = SavedInstanceFragment.getOrCreate(getFragmentManager());
            Bundle preservedBundle = preservedFragment.takeState();
            if (preservedBundle == null) {
                Log.w("FBC", "Bundle from SavedInstanceFragment is NULL, using savedInstanceState in onCreate.");
                super.onCreate(savedInstanceState);
            } else {
                Log.i("FBC", "Bundle from SavedInstanceFragment is GOOD, in onCreate.");
                super.onCreate(preservedBundle);
            }
        } catch (Exception e) {
            Log.e("FBC", "Got exception in onCreate() - " + e.getLocalizedMessage());
        }

        // Read before setContentView so that initViews and setupActionBar see the chosen mode.
        useTabletStyle = getSharedPreferences("UseTabletStyleDisplayKey", Context.MODE_PRIVATE).getBoolean("UseTabletStyleDisplay", false);
        MainFragment2.isLargeScreen = useTabletStyle;

        int retCode = getSharedPreferences("InitialInstallKey", Context.MODE_PRIVATE).getInt("InitialInstall", 0);
        // InitialInstall values 1 and 2 turn isLargeScreen off and store false in the preference,
        // while useTabletStyle keeps the value read above for the rest of this run.
        if (retCode == 1 || retCode == 2) {
            MainFragment2.isLargeScreen = false;

            SharedPreferences.Editor pe = getSharedPreferences("UseTabletStyleDisplayKey", Context.MODE_PRIVATE).edit();
            pe.putBoolean("UseTabletStyleDisplay", false);
            pe.apply();
        }

        // initViews needs this layout in place for its findViewById calls.
        setContentView(R.layout.fragment_base_screen);

        appContext = this.getApplication().getApplicationContext();
        // Overwritten by each onCreate, so it names the activity created most recently.
        AppUtils.currentActivity = this;

        this.initViews();

        this.slideLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_left);
        this.slideLeftAnimation.setAnimationListener(this);

        this.slideRightAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_right);
        this.slideRightAnimation.setAnimationListener(this);

        setupActionBar(MainFragment2.isLargeScreen);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each call inflates a new custom view, so titleView and menuToggleButton then point at
        // the new view.
        setupActionBar(MainFragment2.isLargeScreen);
        if (useTabletStyle) {
            populateMenu();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // onResume also runs right after onRestart, so on a return to this activity the action bar
        // and menu are built twice.
        super.onRestart();
        setupActionBar(MainFragment2.isLargeScreen);
        if (useTabletStyle) {
            populateMenu();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle){
        // super runs first so the bundle already holds the view and fragment state when it is
        // copied.
        super.onSaveInstanceState(bundle);
        Log.d("FBC", "Bundle sz to save to SaveInstanceFragment = " + Integer.toString(AppUtils.bundleSize(bundle)));
        SavedInstanceFragment preservedFragment = SavedInstanceFragment.getOrCreate(getFragmentManager());
        // The clone is merged before bundle.clear(), so the parked copy keeps the data while the
        // bundle handed back to the system stays empty; onCreate and onRestoreInstanceState take
        // it back through takeState.
        preservedFragment.mergeState((Bundle) bundle.clone());
        bundle.clear();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Mirrors the onCreate lookup: a parked bundle wins, otherwise the system bundle is
        // restored, and exceptions are only logged.
        try {
            SavedInstanceFragment preservedFragment = SavedInstanceFragment.getOrCreate(getFragmentManager());
            Bundle preservedBundle = preservedFragment.takeState();
            if (preservedBundle == null) {
                Log.w("FBC", "Bundle from SavedInstanceFragment is NULL, using savedInstanceState in onRestoreInstanceState.");
                super.onRestoreInstanceState(savedInstanceState);
            } else {
                Log.i("FBC", "Bundle from SavedInstanceFragment is GOOD, in onRestoreInstanceState.");
                super.onRestoreInstanceState(preservedBundle);
            }
        } catch (Exception e) {
            Log.e("FBC", "Got exception in onRestoreInstanceState() - " + e.getLocalizedMessage());
        }
    }

    /**
     * Each call builds a new Timer and schedules ResetFlagTask once, 2000 ms later.
     */
    public static void startSplashTimer() {
        splashTimer = new Timer();
        splashTimerTask = new ResetFlagTask();
        splashTimer.schedule(splashTimerTask, 2000L);
    }

    /**
     * Either field may still be null if no timer was ever started, hence the checks; timerActive
     * and its aliases are cleared even when nothing was scheduled.
     */
    public static void cancelSplashTimer() {
        if (splashTimerTask != null) {
            splashTimerTask.cancel();
        }
        if (splashTimer != null) {
            splashTimer.cancel();
        }
        setTimerActive(false);
    }

    static void setTimerActive(boolean active) {
        timerActive = active;
        wasInBackground = active;
        isInBackground = active;
        returnedFromBackground = active;
    }

    /** The names the screens' onPause uses for startSplashTimer. */
    public static void markPaused() { startSplashTimer(); }
    public static void onFragmentPaused() { startSplashTimer(); }
    public static void onFragmentPause() { startSplashTimer(); }
    public static void activityPaused() { startSplashTimer(); }

    /** The names the screens' onResume uses for cancelSplashTimer. */
    public static void markResumed() { cancelSplashTimer(); }
    public static void onFragmentResumed() { cancelSplashTimer(); }
    public static void onFragmentResume() { cancelSplashTimer(); }
    public static void activityResumed() { cancelSplashTimer(); }

    private void initViews() {
        this.animationLayout = this.findViewById(R.id.animation_layout);

        // In phone style the menu container is removed from layout entirely and marked not
        // visible.
        if (!useTabletStyle) {
            this.animationLayout.setVisibility(View.GONE);
            this.layoutVisible = false;
        }

        this.baseLayout = this.findViewById(R.id.base_layout);
        this.menuList = this.findViewById(R.id.MenuList);

        // Fragment immediately below this
        this.fragmentManager = this.getSupportFragmentManager();
        Fragment newFragment = new MainFragment2();
        this.currentFragment = newFragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // MainFragment2 goes in under tag TcmAid with no back-stack entry, so no pop returns past
        // it.
        transaction.replace(R.id.base_layout, newFragment, "TcmAid").commit();
    }

    final void populateMenu() {
        this.menuEntries = new ArrayList<>();

        // 13 entries, or 12 when hideShoppingCart drops the last one, Shopping Cart.
        int limit = FragmentBaseClass.menuItems.length;
        if (MainFragment2.hideShoppingCart) {
            limit--;
        }
        for (int i = 0; i < limit; i++) {
            StringHolder sh;
            // Index 10 gets a ** prefix only when favorites are both shown and active.
            if (i == 10
                    && MainFragment2.favoritesShown && MainFragment2.hasActiveFavorites) {
                sh = new StringHolder("**" + FragmentBaseClass.menuItems[i]);
            } else if (i == 11 && MainFragment2.fieldsPartial) {
                sh = new StringHolder(MainFragment2.fieldsPartial ?
                        getString(R.string.display_partial_fields)
                        : getString(R.string.display_all_fields));
            } else {
                sh = new StringHolder(FragmentBaseClass.menuItems[i]);
            }
            this.menuEntries.add(sh);
        }

        this.menuAdapter = new TcmAidListAdapter(this.appContext, this.menuEntries);
        this.menuList.setAdapter(this.menuAdapter);
        this.menuList.setOnItemClickListener(new ItemClickListener(this));
        this.menuList.invalidate();

        // ScrollRestoreTask runs 200 ms after the new adapter is set, not straight away.
        this.menuList.postDelayed(new ScrollRestoreTask(this), 200L);
    }

    /**
     * Package-level entry point to the private purchase and network check.
     */
    void doCheck(Context context) {
        checkPurchaseAndNetwork(context);
    }

    private void checkPurchaseAndNetwork(Context context) {

        // There are three outcomes. Without in-app purchasing a non-cancelable dialog names
        // MainFragment2.platformName. When online the inventory screen opens. When offline a
        // centered toast is shown.
        if (!AppUtils.inAppPurchaseAvailable) {
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle("NOT AVAILABLE!");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setMessage(String.format(Locale.getDefault(), "InApp Purchasing is not available on the %s Version!",
                    MainFragment2.platformName));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss", new NoOpDialogListener2(this));
            dialog.show();
        } else if (ConnectivityChecker.getInstance(this).isConnected(this)) {

        	// inventoryLoading stops a second open while it is set. The flag is set and herbList
        	// cleared even when hideShoppingCart keeps the fragment from being shown.
        	if (!MainFragment2.inventoryLoading) {
	            MainFragment2.inventoryLoading = true;
	    		MainFragment2.herbList.clear();

				if (!MainFragment2.hideShoppingCart) {
		            this.currentFragment = new InventoryListFragment();
		            this.fragmentManager = this.getSupportFragmentManager();
		            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
		            transaction.replace(R.id.base_layout, this.currentFragment, "InventoryListActivity");
		            transaction.addToBackStack(null);
		            transaction.commit();
				}
        	}

        } else {
            Toast toast = Toast.makeText(context, "There is no internet !!!!", Toast.LENGTH_LONG);
            // Centered, with half the toast's default offsets.
            toast.setGravity(Gravity.CENTER,
                    toast.getXOffset()/2,
                    toast.getYOffset()/2);
            toast.show();
        }
    }

    /**
     * Stores scope and string both in AppUtils and in the new MainFragment2's arguments, together
     * with the kSearchIntentUniversal key, and replaces base_layout on the back stack. The
     * purchase and network check runs afterwards, so when online and not already loading,
     * InventoryListFragment is stacked above the search.
     */
    public void startSearch(int searchType, String searchString) {
        this.returnToHome = false;
        AppUtils.searchScope = searchType;
        AppUtils.searchString = searchString;

        Bundle args = new Bundle();
        args.putString("searchString", searchString);
        args.putInt("scope", searchType);
        args.putString("kSearchIntentUniversal", "SearchIntentUniversal");

        Fragment mainFrag = new MainFragment2();
        mainFrag.setArguments(args);
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentManager.beginTransaction().replace(R.id.base_layout, mainFrag, "TcmAid").addToBackStack(null).commit();

        MainFragment2.lastPosition2 = -1;
        this.checkPurchaseAndNetwork(this);
    }

    /**
     * This and resetSelection both only set MainFragment2.lastPosition2 to -1; requestCode is not
     * read.
     */
    public void clearSelection(int requestCode) {
        MainFragment2.lastPosition2 = -1;
    }

    /**
     * Unlike startSearch, this adds the MainFragment2 over the current one instead of replacing
     * it, with no tag and no scope. It turns on MainFragment2.filterTung, then runs the same
     * purchase and network check.
     */
    public void startSearchPoint(String chapterString) {
        this.returnToHome = false;
        AppUtils.searchString = chapterString;
        MainFragment2.filterTung = true;

        Bundle args = new Bundle();
        args.putString("searchString", chapterString);
        args.putString("kSearchPointIntentUniversal", "SearchPointIntentUniversal");

        Fragment mainFrag = new MainFragment2();
        mainFrag.setArguments(args);
        this.fragmentManager = this.getSupportFragmentManager();
        this.fragmentManager.beginTransaction().add(R.id.base_layout, mainFrag)
                .addToBackStack(null).commit();

        MainFragment2.lastPosition2 = -1;
        this.checkPurchaseAndNetwork(this);
    }

    public void resetSelection() {
        MainFragment2.lastPosition2 = -1;
    }

    /**
     * With nothing focused, a new unattached View supplies the window-token argument, so the call
     * still runs.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = activity.getCurrentFocus();
        if (v == null)
            v = new View(activity);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * On success, database and databaseAccess are replaced together. On SQLException both keep
     * their earlier values and a dialog asks for a restart.
     */
    final void openDatabase() {
        try {
            this.database = DatabaseManager.getInstance(this).openDatabase(this);
            this.databaseAccess = new AppSettings();
            this.databaseAccess.setDatabase(database);
        } catch (SQLException sqlEx) {
            final MessageDialog dialog = MessageDialog.newInstance(
                    "Attention", "Please restart TCM Clinic Aid. The database was not able to reopen.");
            dialog.show(this.getSupportFragmentManager(), "dialog");
        }
    }

    @Override
    public void onClick(View view) {
        @SuppressWarnings("unused")
        int id = view.getId();
        this.fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.add(R.id.base_layout, this.currentFragment).addToBackStack(null)
                .commit();
    }

    /**
     * large picks ab_custom, which has the menu toggle button; otherwise ab_custom_sd. Either way
     * only the custom view shows, with home-as-up enabled.
     */
    private void setupActionBar(boolean large) {
        ActionBar actionBar = this.getSupportActionBar();
        View customActionBarView;

        // inflate custom view
        if (large) {
            customActionBarView =
                    this.getLayoutInflater().inflate(R.layout.ab_custom, null);
        } else {
            customActionBarView =
                    this.getLayoutInflater().inflate(R.layout.ab_custom_sd, null);
        }
        // set custom view on action bar
        actionBar.setCustomView(customActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        if (large) {
            menuToggleButton = customActionBarView.findViewById(R.id.menutoggle);
            menuToggleButton.setOnClickListener(new ToggleClickListener(this));
        }
        // Rebound on every call so that setTitle writes into the view just installed.
        this.titleView = customActionBarView.findViewById(R.id.title);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);

        // titleView is null until setupActionBar has run; the platform title is set either way.
        if (null != this.titleView) {
            this.titleView.setText(title);
        }
    }

    /**
     * PointCategoryCallback handlers: nothing is deleted, and onSave reports false without saving.
     */
    @Override
    public void onDelete(String item) {
    }

    @Override
    public boolean onSave(String oldCategoryName, String oldPointName, String newPointName) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // While a grab, post or send runs, back only shows a toast, naming grab or post when that
        // flag is set.
        if (!(MainFragment2.grabOrPostInProgress || MainFragment2.sendInProgress)) {
            // Before any fragment change, pendingRefresh receives initialFlag, lastPosition2 is
            // reset and the top selection frame for lastRequestCode is popped.
            MainFragment2.pendingRefresh = this.initialFlag;
            MainFragment2.lastPosition2 = -1;

            int reqCode = MainFragment2.lastRequestCode;
            // remove the top frame on the stack
            SelectionStackHelper.popSelectionArguments(MainFragment2.lastRequestCode);

            // The count comes from the platform FragmentManager, while FavoriteIntroduction is
            // looked up in the support FragmentManager.
            int fromBackStack = getFragmentManager().getBackStackEntryCount();

            Fragment hasFragmentFavoriteIntroduction = getSupportFragmentManager().findFragmentByTag("FavoriteIntroduction");
            // With no entries and FavoriteIntroduction present, the pop, title reset and default
            // back run twice; without it they run once. With exactly one entry the title returns
            // to app_name before the pop.
            if (0 == fromBackStack) {
                if (null != hasFragmentFavoriteIntroduction) {
                    for (int i = 0; i < 2; i++) {
                        this.popFragmentBackStack();
                        FragmentBaseClass.this.setTitle(this.getString(R.string.app_name));
                        super.onBackPressed();
                    }
                } else {
                    FragmentBaseClass.this.setTitle(this.getString(R.string.app_name));
                    super.onBackPressed();
                }
            } else {
                if (1 == fromBackStack) {
                    FragmentBaseClass.this.setTitle(this.getString(R.string.app_name));
                }
                FragmentBaseClass.this.popFragmentBackStack();
            }
        } else {
            String msg = MainFragment2.grabOrPostInProgress ?
                    "Grab or Post action is still in progress." :
                    "Sending is still in progress.";
            Toast toast = Toast.makeText(getApplicationContext(),
                    msg,
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER,
                    toast.getXOffset()/2,
                    toast.getYOffset()/2);
            toast.show();
        }
    }

    /**
     * Pops inclusively from the oldest entry, so the whole stack goes at once: with entries A, B
     * and C, popping A's id removes all three.
     */
    private void popFragmentBackStack() {
        FragmentManager fm = FragmentBaseClass.this.getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(0);
            fm.popBackStack(backEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button goes through onBackPressed, so it gets the same busy check
        // and state resets.
        switch(item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        boolean handled = false;
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Only first presses are handled here; repeats fall through to super.
                // lastBackPress is updated on every first press, so presses at 1000 and 1300 ms
                // differ by 300 and the second returns false without calling super. A running
                // grab, post or send also returns false, after its toast.
                if (e.getRepeatCount() == 0) {
                    long lastKeyTime = MainFragment2.lastBackPress;
                    MainFragment2.lastBackPress = System.currentTimeMillis();
                    if (MainFragment2.lastBackPress - lastKeyTime > 500) {
                        if (!(MainFragment2.grabOrPostInProgress || MainFragment2.sendInProgress)) {
                            handled = super.onKeyDown(keycode, e);
                        } else {
                            String msg = MainFragment2.grabOrPostInProgress ?
                                    "Grab or Post action is still in progress." :
                                    "Sending is still in progress.";
                            Toast toast = Toast.makeText(getApplicationContext(),
                                    msg,
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER,
                                    toast.getXOffset()/2,
                                    toast.getYOffset()/2);
                            toast.show();
                        }
                    }
                    return handled;
                }
        }
        return super.onKeyDown(keycode, e);
    }
}
