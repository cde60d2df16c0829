/*
 * A list screen of tongue entries for one category, backed by a CursorLoader. onActivityCreated
 * opens the database, reads settings, builds the adapter and starts loader 38. onCreateLoader then
 * fills t_tongue on the calling thread before it returns the CursorLoader, and populateList swaps
 * the result in and restores the scroll. Tapping a row or choosing Add saves the study topic,
 * pushes the current path and selection arguments, closes the database and replaces this fragment
 * on the back stack. onResume reloads the list unless it follows a background return or a load is
 * running.
 */
package com.drasalin.tcmaid.search2;

import android.app.Activity;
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
import android.widget.AdapterView;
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
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.TongueQueries;
import com.drasalin.tcmaid.dialogs.TongueDiagAddFragment;
import com.drasalin.tcmaid.dialogs2.MessageDialog;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.ui.TongueDiagDetailFragment;

import java.util.Locale;

/**
 * Shows the tongue-diagnosis entries of one category. Each load rebuilds the t_tongue table, then
 * reads it through a loader. Per-source state lives in static MainFragment2 fields, chosen by
 * camMode.
 */
public class LinearTongueDiagFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    // Read by its search task (SearchTask11): keep the search in Previous Searches, isSearching after it, the results screen.
    boolean searchMode = true;
    boolean searchFlag;
    androidx.fragment.app.Fragment searchResults;

	/**
	 * isFalse is derived from isTrue, so it starts false. Both are used in place of boolean
	 * literals.
	 */
	boolean isTrue = true;
	boolean isFalse = !isTrue;

	/**
	 * A new instance is created by each successful openDatabase and bound to that database.
	 * initData reads ready and keepPosition from it.
	 */
	AppSettings dataManager;

    /**
     * Set by openDatabase and used by doRawCheck and onCreateLoader. closeDatabase clears it only
     * when closing throws something other than SQLException.
     */
    private SQLiteDatabase database;

	/**
	 * Filter for the CursorLoader, where null selects every row of t_tongue. onCreateLoader resets
	 * it on each call, and so does the pending-refresh path in onResume.
	 */
	private String selection;
	private String[] selectionArgs;

    /**
     * When true, onCreateView runs doRawCheck, which only reads and logs rows.
     */
    boolean needsRawCheck;

    /**
     * Only doRawCheck reads this field. onCreateLoader declares a local variable named query that
     * hides it.
     */
    private static String query = "SELECT _id, name, source FROM tonguediag";

	// Database Constants
	private final String tableName = "t_tongue";
	private final String idColumn = "_id";
	/**
	 * nameColumn is the second projected column, the column bound to text1 and the sort order of
	 * the CursorLoader.
	 */
	private final String nameColumn = "name";
	private final String sourceColumn = "source";
    private final String sortColumn = "name";
    /**
     * Passed to AlphabetSectionCursorAdapter as its label column.
     */
    private final String labelColumn = "name";
	//

	private int displayMode = 0;
    /**
     * setCategory keeps this and displayMode in step. Indexes 0 to 4 map to Body Color, Body
     * Shape, Coat Color, Coat Thickness and Moisture. onCreateLoader writes this value into the
     * tongue.type clause of the insert query.
     */
    private String category = "Body Color";

	private View rootView;
	/**
	 * Package-private so that ListPositionRestorer3 can scroll it.
	 */
	ListView listView;
    /**
     * Built in setupAdapter and read by onCreateLoader. Every loader start goes through
     * setupAdapter or, once an adapter exists, reloadList, so it is set by then.
     */
    private String[] projection;
    /**
     * Assigned in onActivityCreated just before the first setupAdapter call, which hands it to
     * restartLoader.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks;
    /**
     * Set to true when a loader is restarted. It is cleared when populateList swaps a cursor in or
     * onLoaderReset runs. setCategory and onResume skip reloadList while it is true.
     */
    private boolean loading = false;
    private AlphabetSectionCursorAdapter adapter;

	/**
	 * Scroll state saved by configOnSaveInstanceState or restoreState and reapplied after each
	 * cursor swap.
	 */
	private Parcelable listState = null;
	/**
	 * The first visible row and its pixel offset from the top of the list. The offset is negative
	 * when that row is partly scrolled off, for example -40. ListPositionRestorer3 applies both
	 * 200 ms after each load.
	 */
	int listPosition = 0, itemPosition = 0;

	/**
	 * Copied from dataManager in initData and passed to the adapter when it is built.
	 */
	private boolean ready = isFalse;
	/**
	 * When true, onItemClick records the first visible row before it leaves the list.
	 */
	private boolean keepPosition = isFalse;
    /**
     * Stops a second home tap from calling markExit and finish again.
     */
    private boolean exiting = false;
    /**
     * Set in onResume when FragmentBaseClass.timerActive is still true after onPause started the
     * splash timer. That resume skips reloadList once and then clears the flag.
     */
    private boolean returnedFromBackground = false;

	Fragment pendingFragment = null;

	/**
	 * Starts at 0, so the first tap always passes the 750 ms check.
	 */
	private long lastClickTime;

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		populateList(loader, data);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

	    super.onCreateView(inflater, container, bundle);

	    if (bundle != null) {
	        AppUtils.checkBundle(bundle, 4096);
        }

		try {
	        // The orientation is locked only when data is ready and the current orientation is one
	        // of the two portrait variants. Any other orientation is left unlocked.
	        if (MainFragment2.isDataReady) {
                int mScreenOrientation = AppUtils.getScreenOrientation(getActivity(), 1);

                if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            }

			rootView = inflater.inflate(R.layout.list_content_with_empty_view_w_language_local, container, false);
			
			listView = (ListView) rootView.findViewById(R.id.listview_local);

			listView.setOnItemClickListener(this);

            // database is set only by openDatabase, which onActivityCreated calls after this view
            // is built.
            if (needsRawCheck) {
                doRawCheck();
            }
			
			TextView emptyView = (TextView) rootView.findViewById(R.id.empty);

			emptyView.setText("< No Entries For This Category >");
			
			listView.setDivider(null);
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setFastScrollEnabled(true);
            listView.setEmptyView(emptyView);
						
		} catch (Exception ex) {
            // Any failure while building the view is logged and shown in a dialog that cannot be
            // dismissed. Its OK button finishes the activity with RESULT_CANCELED + 2. rootView is
            // returned as it stands, which may be null.
            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.logException(ex);
			
			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
			
			alertDialog.setTitle("Attention:");
			
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.setCancelable(false);
			
			alertDialog.setMessage(getString(R.string.area_list_exception));
			
			// setting OK Button
	        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FinishOnClickListener2(this));
			
	        alertDialog.show();
			
		}

        return rootView;
		
	}

	/**
	 * openDatabase runs here only when no AppSettings exists yet. The reads below need dataManager
	 * to be set.
	 */
	private void initData() {
		if (dataManager == null) {
			closeDatabase();
			openDatabase();
		}

		ready = dataManager.isReady();
		keepPosition = dataManager.isKeepPosition();
	}
	
	/**
	 * Uses the same hand-off as onItemClick. It stores studyTopic under sitd10 in the primarykeys
	 * preferences, pushes the path and selection arguments, closes the database and puts
	 * TongueDiagAddFragment on the back stack.
	 */
	protected void openAddScreen() {
		SharedPreferences sharedPref = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("sitd10", MainFragment2.studyTopic);
        editor.apply();
		
		MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
			
		SelectionStackHelper.pushSelectionArguments(-2147483628);
		
		closeDatabase();

        getFragmentManager().beginTransaction()
                .replace(R.id.base_layout, new TongueDiagAddFragment(), "TongueDiagAdd")
                .addToBackStack(null)
                .commit();
	}

    protected void showDisplayDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any "language" dialog still showing is removed in the same transaction, so at most one
        // is attached.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("language");
        if (prev != null) {
            ft.remove(prev);
        }

        // Static hook that lets the dialog reach this fragment.
        instance = this;

        ShowAttributesDialogFragment.newInstance("Display Tongue by ...", displayMode)
                .show(ft, "language");
    }

    public void setCategory(int which) {

        String title = getActivity().getTitle().toString();
        boolean isSearchResults = false;

        if (title.contains("Results for ")) {
            isSearchResults = true;
        }

        // Values outside 0 to 4 leave displayMode and category unchanged, but the title is reset
        // and the list is still reloaded.
        if (which == 0) {
            displayMode = 0;
            category = "Body Color";
        } else if (which == 1) {
            displayMode = 1;
            category = "Body Shape";
        } else if (which == 2) {
            displayMode = 2;
            category = "Coat Color";
        } else if (which == 3) {
            displayMode = 3;
            category = "Coat Thickness";
        } else if (which == 4) {
            displayMode = 4;
            category = "Moisture";
        }

        // For example, this gives "CAM - Coat Color" in CAM mode with which = 2.
        getActivity().setTitle(String.format(Locale.getDefault(), "%s - %s", MainFragment2.camMode ? "CAM" : "Maciocia", category));

        // Clearing studyNote and selectionName makes onCreateLoader build a fresh type query for
        // the new category, because it only builds one when the clause for the current mode is
        // null.
        MainFragment2.studyTopic = null;
        MainFragment2.studyNote = null;
        MainFragment2.selectionName = null;

        // The request code depends on camMode. The selection stack is then processed with the same
        // argument that the push and pop calls use.
        MainFragment2.lastRequestCode = MainFragment2.camMode ? -2147483623 : -2147483622;
        SelectionStackHelper.processTopSelectionArguments(-2147483628);

        if (!loading) {
            reloadList();
        }

    }

	@Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

	 	if (bundle != null) {
	 		// restoreState reads these keys back under the same names.
	 		bundle.putInt("sitd21", displayMode);
            bundle.putString("sitd22", category);
	 	}
		configOnSaveInstanceState(bundle);
	}

	/**
	 * Captures the list's own state, its first visible row and that row's top offset. Any
	 * exception is swallowed, so saving state never fails because of the list.
	 */
	private void configOnSaveInstanceState(Bundle bundle) {
		try {
			ListView listView = this.listView;
			if (listView != null) {
				listState = listView.onSaveInstanceState();
				bundle.putParcelable("listState", listState);
				listPosition = listView.getFirstVisiblePosition();
				bundle.putInt("listPosition", listPosition);
				View view = listView.getChildAt(0);
				// When the list has no rows there is no child, so the offset falls back to 0.
				itemPosition = (view == null) ? 0 : view.getTop();
				bundle.putInt("itemPosition", itemPosition);
			}
		}
		catch (Exception ex) {
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// restoreState runs before any loader starts, so a restored category and scroll position
		// are used by the first load.
		restoreState(savedInstanceState);

		openDatabase();

		initData();
		
		loaderCallbacks = this;

        // When a refresh is pending, onResume clears the flag and calls reloadList, which builds
        // the adapter because none exists yet.
        if (!MainFragment2.pendingRefresh) {
            setupAdapter();
        }
	}

	private void restoreState(Bundle savedInstanceState) {
        AppUtils.checkBundle(savedInstanceState, 4096);

		if (savedInstanceState != null) {

			displayMode = savedInstanceState.getInt("sitd21");
            category = savedInstanceState.getString("sitd22");

			listState = savedInstanceState.getParcelable("listState");
			listPosition = savedInstanceState.getInt("listPosition");
			itemPosition = savedInstanceState.getInt("itemPosition");

			// The study fields are restored only if sitd16 was saved. This class never writes
			// sitd16 itself.
			if (savedInstanceState.containsKey("sitd16")) {
			MainFragment2.selectedId = savedInstanceState.getInt("sitd16");
			MainFragment2.studyNote = savedInstanceState.getString("sitd12");
            MainFragment2.selectionName = savedInstanceState.getString("sitd13");
			MainFragment2.studyTopic = savedInstanceState.getString("sitd10");
            MainFragment2.studyTopics = savedInstanceState.getStringArray("sitd11");
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} 
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	@Override
    public void onPause() {
		super.onPause();

		// onResume checks this timer to tell a return from background apart from a normal resume.
		FragmentBaseClass.startSplashTimer();

		// The database is closed on every pause. A later load still uses the database field, which
		// is not reopened here.
		closeDatabase();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {
		super.onResume();

        if (FragmentBaseClass.timerActive) {
            returnedFromBackground = true;
            Log.d("ForeBackCheck", "Returned from background");
        }

        FragmentBaseClass.cancelSplashTimer();

		setHasOptionsMenu(true);
		
		// The activity is relaunched with its own intent and this one is finished. The flag is
		// cleared afterwards so this happens once.
		if (MainFragment2.restartPending) {
			// Restart the Activity
			startActivity(getActivity().getIntent());
			
			getActivity().finish();
			
			MainFragment2.restartPending = false;
		}
		
		try {
			// Runs after a screen opened from here comes back. It drops the path pushed before
			// leaving, clears the topic and the filters, and may reapply the stored selection
			// arguments for the current mode.
			if (MainFragment2.pendingRefresh) {
				MainFragment2.pendingRefresh = isFalse;
				
				if (MainFragment2.navigationStack.size() > 0) {
					MainFragment2.navigationStack.removeFirst();
				}
				
				MainFragment2.studyTopic = null;
				selection = null;
				selectionArgs = null;
				
				if (AppUtils.restoreSelections) {
					MainFragment2.lastRequestCode = MainFragment2.camMode ? -2147483623 : -2147483622;
					SelectionStackHelper.processTopSelectionArguments(-2147483628);
					
                    if (AppUtils.logResume) {
						Log.d("TDL:onResume()",
                                MainFragment2.camMode ? MainFragment2.studyNote
                                        : MainFragment2.selectionName);
					}
				}
			}

			// The title prefers the top path of the navigation stack and otherwise falls back to
			// the source and category.
			MainFragment2.currentPath = MainFragment2.peekPath();

            if (MainFragment2.currentPath != null) {
                getActivity().setTitle(MainFragment2.currentPath);
            } else {
                getActivity().setTitle(String.format(Locale.getDefault(), "%s - %s", MainFragment2.camMode ? "CAM" : "Maciocia", category));
            }

            if (!returnedFromBackground) {
                if (!loading) {
                    reloadList();
                }
            }
            else {
                returnedFromBackground = false;
            }
        }
		catch (SQLException ex) {
			DatabaseHelper.logSqlException(ex);
		}
		catch (Exception ex) {
			String message = ex.getMessage();

			// Exceptions without a message are reported with their toString and stack trace.
			if (message == null) {
				message = ex.toString();
				message += "\n" + Log.getStackTraceString(ex);
			}

			Crashlytics.getInstance().core.setString("myVariable", message);
            Crashlytics.getInstance().core.logException(ex);
		}
	}

    @Override
	public void onDestroy() {
		super.onDestroy();

		try {
			MainFragment2.studyTopic = null;
		} catch (SQLException ex) {
			DatabaseHelper.logSqlException(ex);
		}

		// The loader's cursor is closed here because swapCursor never closes it.
		if (adapter != null && adapter.getCursor() != null) {
			adapter.getCursor().close();
		}

		closeDatabase();

		try {
			AppUtils.releaseView(rootView.findViewById(R.id.RootView));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A garbage collection is requested after the views and the database are released.
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // lastClickTime is updated even for ignored taps. Taps at 1000, 1600 and 2200 ms give gaps
        // of 600 ms each, so the second and third are both dropped.
        long newClickTime = System.currentTimeMillis();
        long deltaTime = newClickTime - lastClickTime;
        lastClickTime = newClickTime;

        // ignore repeated taps
        if (deltaTime < 750) {
            return;
        }

        if (position < 0) {
            return;
        }

		if (keepPosition) {
			listPosition = parent.getFirstVisiblePosition();
		}

		MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());

		if (AppUtils.logList) {
			Log.d("TDL:onListItemClick()", "position = " + Integer.toString(position) + ", id = " + Long.toString(id));
		}
		
		// The row id is narrowed to int, so it must fit in 32 bits.
		int tagId = (int) id;
		
		// For a row with id 7 this gives "main.tongue._id=7", which is then saved under sitd10.
		MainFragment2.studyTopic = "main.tongue._id=" + Integer.toString(tagId);

		MainFragment2.selectedId = tagId;

		// The position is stored separately for each source, so the CAM and Maciocia lists keep
		// their own selection.
		if (MainFragment2.camMode) {
            MainFragment2.camPosition = position;
        } else {
            MainFragment2.maciociaPosition = position;
        }

		SharedPreferences sharedPref = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("sitd10", MainFragment2.studyTopic);
        editor.apply();

		SelectionStackHelper.pushSelectionArguments(-2147483628);
		
		// The database is closed before the detail fragment replaces this one.
		closeDatabase();

        getFragmentManager().beginTransaction()
                .replace(R.id.base_layout, new TongueDiagDetailFragment(), "TongueDiagDetail")
                .addToBackStack(null)
                .commit();
	}

    /**
     * Counts and logs the rows of tonguediag, but only when AppUtils.logList is set. The cursor is
     * closed in finally even when the query fails.
     */
    private void doRawCheck() {
        Cursor cursor = null;

        try {
            cursor = (SQLiteCursor) database.rawQuery(query, null);

            int count = cursor.getCount();

            if (AppUtils.logList) {
                Log.d("TDL:doRawCheck()", "query count = " + Integer.toString(count));

                Log.d("TDL:doRawCheck()", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }

            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(1);
                    int id = cursor.getInt(0);

                    if (AppUtils.logList) {
                        Log.d("TDL:doRawCheck()", Integer.toString(id) + " - " + name);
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
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// The cancel code from request 1350 is passed on by setting the same result on this
		// activity and finishing it, so the cancel moves one more screen up.
		if (reqCode == 1350) {
			if (resultCode == Activity.RESULT_CANCELED + 2) {
				getActivity().setResult(Activity.RESULT_CANCELED + 2);
				getActivity().finish();
			}		
		}
	}

    /**
     * An SQLException is only logged, and any other exception clears database. A garbage
     * collection is requested in every case.
     */
    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex) {
            database = null;
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    /**
     * On SQLException the user is asked to restart, and database and dataManager keep their
     * previous values.
     */
    private void openDatabase() {
        try {
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
			
			dataManager = new AppSettings();
            dataManager.setDatabase(database);
        } catch (SQLException ex) {
            String message = "Please restart TCM Clinic Aid. The database was not able to reopen.";

            MessageDialog.newInstance("Attention", message)
                    .show(getActivity().getSupportFragmentManager(), "dialog");
        }
    }
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is cleared first, so items already in it are not shown twice.
		menu.clear();
		
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.lang_add_menu, menu);

        // In search mode the Add and Search actions are hidden and disabled.
        if (MainFragment2.searchEnabled) {
            menu.findItem(R.id.menu_add).setEnabled(isFalse);
            menu.findItem(R.id.menu_add).setVisible(isFalse);
            menu.findItem(R.id.search).setEnabled(isFalse);
            menu.findItem(R.id.search).setVisible(isFalse);
        }

        // Refresh, which opens the display dialog, is removed when selectedExtra is not empty.
        if (MainFragment2.selectedExtra != null && MainFragment2.selectedExtra.length() > 0) {
            menu.removeItem(R.id.menu_refresh);
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.jump_home:
                navigateBack();
                return true;
			case R.id.menu_add:
                openAddScreen();
                return true;
            case R.id.menu_refresh:
                showDisplayDialog();
                return true;
            case R.id.search:
                showSearchDialog();
                return true;
            case android.R.id.home:
                if (!exiting) {
                    exiting = true;
                    markExit();
                    getActivity().finish();
                }
                return true;
		}

		return super.onOptionsItemSelected(item);
	}

    private void navigateBack() {
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE. With a null name it pops every
        // back-stack entry.
        getFragmentManager().popBackStack(null, 1);
    }

    private void markExit() {
        // The next onResume that sees this flag pops the navigation stack and rebuilds the
        // selection.
        MainFragment2.pendingRefresh = isTrue;

        SelectionStackHelper.popSelectionArguments(-2147483628);
    }

    private void setupAdapter() {
        projection = new String[] {
                "_id",
                nameColumn
        };

        String[] fields = new String[] {
                "_id",
                nameColumn
        };

        // fields and adapterRowViews pair up by index: _id goes to text0 and name goes to text1.
        int[] adapterRowViews = new int[] { R.id.text0, R.id.text1 };
        // The adapter starts with no cursor. populateList supplies one through swapCursor.
        adapter = new AlphabetSectionCursorAdapter(getActivity(),
                R.layout.list_row, null, fields, adapterRowViews, labelColumn, ready, database);

        listView.setAdapter(adapter);

        loading = true;
        // restartLoader discards any earlier loader with id 38, and forceLoad starts the query
        // right away.
        LoaderManager.getInstance(getActivity()).restartLoader(38, null, loaderCallbacks).forceLoad();
    }

    private void reloadList() {

        // A new adapter is built when none exists or when its cursor has been closed. Otherwise
        // the existing adapter is reattached and the loader restarted.
        if (adapter == null) {
            setupAdapter();
            return;
        }

        if (adapter.getCursor() != null) {
            if (adapter.getCursor().isClosed()) {
                setupAdapter();
                return;
            }
        }

        listView.setAdapter(adapter);

        loading = true;
        LoaderManager.getInstance(getActivity()).restartLoader(38, null, loaderCallbacks).forceLoad();
    }

	@Override
	public Loader<Cursor> onCreateLoader(int queryId, Bundle args) {
		
		// The delete, insert and duplicate removal run in one transaction. If any statement throws
		// SQLException, setTransactionSuccessful is skipped and endTransaction rolls all of them
		// back.
		database.beginTransaction();
		try {
			if (AppUtils.logList) {
				Log.d("TDL:createCursor()", "Inserting into t_tongue");	
			}

			// The insert clause for the current mode is cached in studyNote (CAM) or selectionName
			// (Maciocia) and built only when it is null.
			String addClause = MainFragment2.camMode ? MainFragment2.studyNote : MainFragment2.selectionName;

			if (addClause == null) {
				if (MainFragment2.camMode) {
					MainFragment2.studyNote = TongueQueries.buildTypeSearchQuery(MainFragment2.camMode ? "CAM" : "Maciocia", category); 
				} else {
	                MainFragment2.selectionName = TongueQueries.buildTypeSearchQuery(MainFragment2.camMode ? "CAM" : "Maciocia", category);
	            }
			}

			database.execSQL(TongueQueries.buildDeleteQuery("t_tongue"));

            String query = TongueQueries.buildInsertQuery("t_tongue", MainFragment2.camMode ? MainFragment2.studyNote : MainFragment2.selectionName);
			
			// Replace the tongue type in the query with the current category
			int index = query.indexOf("tongue.type='");

            if (index != -1) {

                // 13 is the length of "tongue.type='". If the query holds tongue.type='Body Color'
                // and category is Moisture, which becomes "Body Color". replaceAll treats it as a
                // regex and replaces every occurrence, not only this one.
                index += 13;

                int nextApost = query.indexOf("'", index);

                if (nextApost != -1) {
                    String which = query.substring(index, nextApost);

                    // The comparison ignores case, so a value that differs only in case is left as
                    // it is.
                    if (!which.equalsIgnoreCase(category)) {
                        query = query.replaceAll(which, category);
                    }
                }
            }

			database.execSQL(query);

			database.execSQL(TongueQueries.buildRemoveDuplicatesQuery());

			database.setTransactionSuccessful();
		} catch (SQLException ex) {
			DatabaseHelper.logSqlException(ex);
		} finally {
			// The CursorLoader below is still returned after a failure and reads whatever t_tongue
			// now holds.
			database.endTransaction();
		}

		selection = null;
		selectionArgs = null;
		
		// When the stored topic passes AppUtils.isSelectionValid, studyTopic is replaced by "_id"
		// and used as the selection, with studyTopics as its arguments.
		if (MainFragment2.studyTopic != null) {
			if (AppUtils.isSelectionValid(MainFragment2.studyTopic, MainFragment2.studyTopics, MainFragment2.studyNote)) {
				MainFragment2.studyTopic = "_id";
				selection = MainFragment2.studyTopic;
				selectionArgs = MainFragment2.studyTopics;
			}
		}
		
		return new CursorLoader(getActivity(), TongueQueries.tTongueUri, projection, selection, selectionArgs, nameColumn);
	}

    /**
     * A null or closed cursor is ignored. In that case the adapter keeps its old data and loading
     * stays set.
     */
    public void populateList(Loader<Cursor> loader, Cursor cursor) {

        if (cursor == null) {
            return;
        }

        if (cursor.isClosed()) {
            return;
        }

        try {
            int count = cursor.getCount();

            if (AppUtils.logLoader) {
                Log.d("onLoadFinished", "query count = " + Integer.toString(count));
            }

            // The id list for the current mode is rebuilt in cursor order, which is sorted by
            // name. Entry n is therefore the id of row n.
            if (MainFragment2.camMode) {
                MainFragment2.camIds.clear();
            } else {
                MainFragment2.maciociaIds.clear();
            }

            if (cursor.moveToFirst()) {
                do {

                    int id = cursor.getInt(0);

                    if (MainFragment2.camMode) {
                        MainFragment2.camIds.add(id);
                    } else {
                        MainFragment2.maciociaIds.add(id);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        }

        // swapCursor hands back the previous cursor without closing it, and the loader keeps
        // ownership of its cursors.
        adapter.swapCursor(cursor);
        loading = false;
        listView.invalidate();

        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }

        // The 200 ms delay gives the list time to lay out the new rows before it scrolls.
        listView.postDelayed(new ListPositionRestorer3(this), 200);
    }
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader is dropping its data, so the adapter lets go of the cursor.
		adapter.swapCursor(null);
		loading = false;
	}

	// *****************************************************
	// BEGIN - SEARCH FUNCTIONALITY
	// *****************************************************
	
 	public void showSearchDialog() {

        // The dialog can reach this fragment through instance. commitAllowingStateLoss lets it be
        // added even after the state has been saved.
        instance = this;
        
        // Create an instance of the dialog fragment and show it
        SearchDialogFragment8 dialog = SearchDialogFragment8.newInstance("Search", "Enter search phrase then click on Search.");
        
        getFragmentManager().beginTransaction()
            .add(dialog, "dialog")
            .commitAllowingStateLoss();
 	}
 	
 	public void performSearch(String searchQuery) {
 		if (searchQuery.length() > 0) {
 			// isSearching is set before validation, so a second call made while a search is
 			// running does nothing. It is cleared again when the cleaned text is invalid.
 			if (MainFragment2.isSearching == false) {
 				MainFragment2.isSearching = isTrue;
				MainFragment2.searchText = AppUtils.cleanSearchText(searchQuery);

                if (!AppUtils.isValidSearch(MainFragment2.searchText)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

                    alertDialog.setTitle("Attention:");

                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);

                    alertDialog.setMessage(getActivity().getString(R.string.search_invalid_string));

                    // setting OK Button
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FragmentDismissListener(this));

                    alertDialog.show();

                    MainFragment2.isSearching = isFalse;
                }
                else {
                    new SearchTask11(this, this).execute(MainFragment2.searchText);
                }
	        }
 		}
 		else {
 			// An empty phrase shows the search_category message, and its OK button goes to
 			// FragmentCancelListener.
 			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
 			
 			alertDialog.setTitle("Attention:");
 			
 			alertDialog.setCanceledOnTouchOutside(false);
 			alertDialog.setCancelable(false);
 			
 			alertDialog.setMessage(getActivity().getString(R.string.search_category));
 			 
            // setting OK Button
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new FragmentCancelListener(this));
 			
            alertDialog.show();
 		}
 	}

 	public void noop() {}
 	
 	/**
 	 * Holds the fragment that last opened the display or search dialog.
 	 */
 	static LinearTongueDiagFragment instance;
}
