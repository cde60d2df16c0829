/*
 * Tongue diagnosis entry screen that lists two sources and opens the chosen one in a list
 * fragment, linear or not depending on a stored setting. Settings come from the database, which is
 * opened in onCreateView and onResume and closed in onPause, in onDestroy and before each
 * navigation. The search menu item first stores this fragment in the static instance field, then
 * shows SearchDialogFragment3. The dialog and its listeners read that field back to call
 * startSearch. startSearch uses MainFragment2.isSearching as a one-at-a-time lock and launches
 * SearchTask3 for valid text.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PropertyValue;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.ItemAdapter;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.search2.LinearTongueDiagFragment;
import com.drasalin.tcmaid.search3.TongueDiagListFragment;

import java.util.ArrayList;

public class TongueDiagnosisFragment extends Fragment implements AdapterView.OnItemClickListener {
   View rootView;
   /**
    * Time of the previous item click in milliseconds; it starts at 0, so the first click always
    * passes the guard.
    */
   private long lastClickTime;

    private SQLiteDatabase database;
    private ListView listView;
    private boolean linearMode;
    /**
     * Settings loaded by openDatabase, replaced with a fresh instance on every successful open and
     * read by the search dialog for its keyboard options.
     */
    AppSettings dataAccess;
    /**
     * Value written to MainFragment2.isSearching to hold the search lock; searchLockFree is its
     * negation, false, and is used both to release the lock and to clear pendingRefresh.
     */
    boolean searchLockHeld = true;
    boolean searchLockFree = !searchLockHeld;
    /**
     * Set by showSearchDialog so that the dialog's listeners can reach this fragment without a
     * direct reference.
     */
    static TongueDiagnosisFragment instance;
    private boolean homeToggled = false;
    Fragment currentFragment = null;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       super.onCreateView(inflater, container, savedInstanceState);

       // 4096 is the key passed to AppUtils here and in onSaveInstanceState; the two calls must
       // use the same key.
       if (savedInstanceState != null) {
          // Restore last state for checked position.
          AppUtils.restoreSelection(savedInstanceState, 4096);
       }

       // Must run before initListMode, because initListMode reads dataAccess, which openDatabase
       // creates.
       openDatabase();

       try {
           if (MainFragment2.isDataReady) {
               // Only the two portrait settings change the orientation; any other value leaves it
               // unchanged.
               int requestedOrientation = AppUtils.getOrientationSetting(getActivity(), 1);

               if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                   getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
               } else if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                   getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
               }
           }

           initListMode();

           rootView = inflater.inflate(R.layout.list_content_with_count_local, container, false);

           getActivity().setTitle(getString(R.string.tonguediag));

           ArrayList<PropertyValue> row_items = new ArrayList<>();

           // The major texts of these rows must match the literals that onItemClick and
           // openTongueList compare against.
           row_items.add(new PropertyValue("CAM Tongue Diagnosis", "Chinese Acupuncture and Moxibustion"));
           row_items.add(new PropertyValue("Maciocia Tongue Diagnosis", "Tongue Diagnosis in Chinese Medicine"));

           listView = rootView.findViewById(R.id.listview_local);
           listView.setOnItemClickListener(this);
           listView.setDivider(null);
           listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
           ItemAdapter itemAdapter = new ItemAdapter(getActivity(), R.layout.list_row_item_two_lines, row_items);
           listView.setAdapter(itemAdapter);

       } catch (Exception e) {
           // Any failure while building the list, such as a null dataAccess, is logged and then
           // shown in a blocking alert whose OK finishes the activity with result 2.
           Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
           Crashlytics.getInstance().core.logException(e);

           AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
           alertDialog.setTitle("Attention:");
           alertDialog.setCanceledOnTouchOutside(false);
           alertDialog.setCancelable(false);
           alertDialog.setMessage(getString(R.string.area_list_exception));
           alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new TongueDiagFinishListener(this));
           alertDialog.show();
       }

       // This is null if the failure came before inflation, in which case the alert above is the
       // only feedback.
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

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
     super.onSaveInstanceState(savedInstanceState);

     // Save the last selected listview item so we can restore it later...
     AppUtils.saveSelection(savedInstanceState, 4096);
  }

    private void initListMode() {
        // A null dataAccess means the earlier open failed, so this retries once; if it still
        // fails, the next line throws into onCreateView's catch.
        if (dataAccess == null) {
            closeDatabase();
            openDatabase();
        }

        linearMode = dataAccess.useLinearList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // guard against double click...
       long clickTime = lastClickTime;
       // lastClickTime is updated even for ignored clicks, so taps less than 750 ms apart keep
       // being dropped. Example: clicks at 1000, 1500 and 2000 ms run only the first.
       lastClickTime = System.currentTimeMillis();
       if (lastClickTime - clickTime < 750) {
          return;
       }
       if (position < 0) {
          return;
       }

       final TextView major = (TextView) view.findViewById(R.id.txtMajor);

       final String rowSelection = major.getText().toString();
       // Pushed onto the shared navigation stack, whose first entry onResume removes when a
       // refresh is pending.
       MainFragment2.navigationStack.addFirst(rowSelection);

       // This check is case-insensitive, but openTongueList uses exact compareTo, so the row texts
       // must match the literals exactly.
       if (rowSelection.equalsIgnoreCase("CAM Tongue Diagnosis")) {
           openCamList();
       } else if (rowSelection.equalsIgnoreCase("Maciocia Tongue Diagnosis")) {
           openMaciociaList();
       }

    }

    protected void openCamList() {
        openTongueList("CAM Tongue Diagnosis");
    }

    protected void openMaciociaList() {
        openTongueList("Maciocia Tongue Diagnosis");
    }

    /**
     * The two branches differ only in the selection-stack key, the camMode value and which shared
     * fields are cleared. Clearing and then pushing resets the saved selection for that key before
     * the list opens.
     */
    private void openTongueList(String rowSelection) {
        if (rowSelection.compareTo("CAM Tongue Diagnosis") == 0) {
            SelectionStackHelper.clearSelectionArguments(-2147483623);
            MainFragment2.camMode = true;
            MainFragment2.studyNote = null;
            MainFragment2.currentTitle = null;

            SelectionStackHelper.pushSelectionArguments(-2147483623);
            // Closed before this fragment is replaced; onResume reopens it when the fragment
            // returns.
            closeDatabase();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            if (linearMode) {
                currentFragment = new LinearTongueDiagFragment();
            } else {
                currentFragment = new TongueDiagListFragment();
            }

            // The tag records which variant was chosen, TongueDiagList or TongueDiagLinearList.
            fragmentTransaction.replace(R.id.base_layout, currentFragment, !linearMode ? "TongueDiagList" : "TongueDiagLinearList");
            // Added to the back stack so that Back returns to this source list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (rowSelection.compareTo("Maciocia Tongue Diagnosis") == 0) {
            SelectionStackHelper.clearSelectionArguments(-2147483622);
            MainFragment2.camMode = false;
            MainFragment2.selectionName = null;

            SelectionStackHelper.pushSelectionArguments(-2147483622);
            closeDatabase();
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

            if (linearMode) {
                currentFragment = new LinearTongueDiagFragment();
            } else {
                currentFragment = new TongueDiagListFragment();
            }

            fragmentTransaction.replace(R.id.base_layout, currentFragment, !linearMode ? "TongueDiagList" : "TongueDiagLinearList");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

   @Override
   public void onDestroy() {
      super.onDestroy();

        closeDatabase();

        // rootView is null if onCreateView failed early; the resulting exception is only printed.
        try {
            AppUtils.unbindViews(rootView.findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    @Override
    public void onPause() {
       super.onPause();

        // Starts the timer that onResume cancels; if it is still active on resume, the fragment
        // has come back from the background.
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

       // Did we somehow get in here via the background?
        if (FragmentBaseClass.timerActive) {
            // Checked before the cancel below, since cancelling would clear the state this test
            // relies on.
            Log.d("ForeBackCheck", "Returned from background");
        }

        // We are foreground, let's cancel timer...
         FragmentBaseClass.cancelSplashTimer();

        setHasOptionsMenu(true);

        openDatabase();

        // The refresh is pending... lets actually refresh the page now...
        if (MainFragment2.pendingRefresh) {
            // searchLockFree is false, so this clears the pending refresh and removes the top
            // navigation title once.
            MainFragment2.pendingRefresh = searchLockFree;

            if (MainFragment2.navigationStack.size() > 0) {
                MainFragment2.navigationStack.removeFirst();
            }
        }
   }

    // This handles the result when another activity that was launched closes...
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request 1350 is handled: result 2 is passed up to the host activity and the
        // database is closed, while other codes are ignored.
        switch (requestCode) {
            case 1350:
                if (resultCode == 2) {
                    getActivity().setResult(2);

                    closeDatabase();
                }
                break;
            default:
                break;
        }
    }

    /**
     * An SQLException is logged; any other failure also nulls the database field. The explicit
     * collection runs in either case.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (Exception ex) {
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * Each successful call loads a fresh AppSettings from the opened database. On SQLException,
     * dataAccess keeps its old value and a non-cancelable alert asks the user to restart.
     */
    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());

            dataAccess = new AppSettings();
            dataAccess.loadSettings(database);
        } catch (SQLException e) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");

            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(e);

            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new TongueDiagNoopListener(this));
            alertDialog.show();
        }
    }

    @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.jump_home:
             popBackStack();

           return true;

        case R.id.search:
              showSearchDialog();

            return true;

         case android.R.id.home:
             if (!homeToggled) {
                 homeToggled = true;
             }
             return true; // ignore... popping backstack is automatic
         default:
            break;
      }

      return super.onOptionsItemSelected(item);
   }

    private void popBackStack() {
        // Pops every back-stack entry, since flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE
        // and the name is null.
        getFragmentManager().popBackStack(null, 1);
    }

    @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Clear the menu so it doesn't inflate multiple instances...
      menu.clear();
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.options_menu, menu);
   }

     public void showSearchDialog() {
        // Create an instance of the dialog fragment and show it
        TongueDiagnosisFragment.instance = this;
        // instance must already be set here, because onCreateDialog reads instance.dataAccess and
        // the listeners call startSearch through it.
        SearchDialogFragment3 dialog = SearchDialogFragment3.newInstance("Search", "Enter search phrase then click on Search.");

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(dialog, "dialog");
        // Added as a fragment with the tag "dialog" rather than shown directly; state loss is
        // allowed, so this also works after state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void onSearchDismissed() {
        // Nothing yet...
    }

     public void startSearch(final String search_text) {
        // Callers pass trimmed text, so input made only of whitespace reaches the empty-search
        // alert below.
        if (search_text.length() > 0) {
            // Only allow one search at a time!
            if (!MainFragment2.isSearching) {
                // Takes the lock before validation; a call made while isSearching is already true
                // does nothing at all, with no alert.
                MainFragment2.isSearching = searchLockHeld;
                // The sanitized text is the one both validated and searched, and it stays in
                // MainFragment2.searchText.
                MainFragment2.searchText = AppUtils.sanitizeSearch(search_text);

                if (!AppUtils.isValidSearch(MainFragment2.searchText)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            "OK", new TongueDiagInvalidSearchListener(this));
                    alertDialog.show();

                    // Releases the lock because no task was started; this happens right after the
                    // alert is shown, not when OK is pressed.
                    MainFragment2.isSearching = searchLockFree;
                } else {
                    // Perform a search...
                    new SearchTask3(this, this).execute(MainFragment2.searchText);
                }
            }
        } else {
            // Empty text shows the search_category message, and the search lock is not touched on
            // this path.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getActivity().getString(R.string.search_category));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    "OK", new TongueDiagEmptySearchListener(this));
            alertDialog.show();
        }
    }

}
