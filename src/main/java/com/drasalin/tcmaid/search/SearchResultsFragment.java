/*
 * Shows a one-level summary of a search: a header row with the searched terms, then one row per
 * category that has matches, each built with that category's id count, and opens that category's
 * screen when a row is tapped. The id lists are static fields on MainFragment2. onCreateView
 * either writes them to SharedPreferences under "<category>-<search text>" keys or reads them back
 * from there, then builds the rows from their sizes. A tap updates shared MainFragment2 fields,
 * the navigation title stack and SelectionStackHelper's argument stack, closes the database and
 * swaps in a linear or list fragment chosen by a stored setting. The lifecycle methods reopen and
 * close the database, set the activity title and, on destroy, clear the shared search state.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.drasalin.tcmaid.search2.AuricularLinearFragment;
import com.drasalin.tcmaid.search2.DiagnosisLinearListFragment;
import com.drasalin.tcmaid.search2.FormulasLinearFragment;
import com.drasalin.tcmaid.search2.HerbLinearFragment;
import com.drasalin.tcmaid.search2.LinearPointsFragment;
import com.drasalin.tcmaid.search2.LinearPulseDiagFragment;
import com.drasalin.tcmaid.search2.LinearSixStagesFragment;
import com.drasalin.tcmaid.search2.LinearTcmNutritionFragment;
import com.drasalin.tcmaid.search2.LinearTongueDiagFragment;
import com.drasalin.tcmaid.search2.LinearTungFragment;
import com.drasalin.tcmaid.search2.LinearTxProtocolFragment;
import com.drasalin.tcmaid.search2.WristAnkleFragment;
import com.drasalin.tcmaid.search3.AuricularListFragment2;
import com.drasalin.tcmaid.search3.DiagnosisListFragment;
import com.drasalin.tcmaid.search3.FormulasListFragment;
import com.drasalin.tcmaid.search3.HerbListFragment;
import com.drasalin.tcmaid.search3.NutritionListFragment;
import com.drasalin.tcmaid.search3.PointsListFragment;
import com.drasalin.tcmaid.search3.PulseDiagListFragment;
import com.drasalin.tcmaid.search3.ResultsFragment;
import com.drasalin.tcmaid.search3.ScalpListFragment;
import com.drasalin.tcmaid.search3.TongueDiagListFragment;
import com.drasalin.tcmaid.search3.TungListFragment;
import com.drasalin.tcmaid.search3.TxProtocolListFragment;
import com.drasalin.tcmaid.search3.WaaListFragment;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The fragment is its own row click listener. Nearly all state it reads or changes lives in static
 * MainFragment2 fields, so its effects outlast this instance.
 */
public class SearchResultsFragment extends Fragment implements ListView.OnItemClickListener {
	
	private ListView listView;
    private ItemAdapter resultAdapter;
	/**
	 * Settings object that openDatabase builds over the open database. loadOptions reads the
	 * layout choice and the empty-alert switch from it.
	 */
	private AppSettings searchOptions; 
	/**
	 * Handle returned by DatabaseManager in openDatabase. closeDatabase sets it to null only when
	 * closing throws an exception that is not an SQLException.
	 */
	private SQLiteDatabase database;
	/**
	 * Text of the first list row, the searched terms wrapped in angle brackets.
	 */
	private String headerTitle;
	/**
	 * Title that onResume puts on the activity. It survives recreation through the
	 * "sipresetsrchtitle" key and is replaced by MainFragment2.resultsTitle when usePresetTitle is
	 * set.
	 */
	private String searchTitle;
	private boolean showEmptyAlert;
	/**
	 * Read in every open method to choose between the linear fragment class and the list fragment
	 * class, and between their back-stack tags.
	 */
	private boolean linearLayout;
	/**
	 * Time in milliseconds of the latest row tap, even an ignored one. It starts at 0, so the
	 * first tap always passes the 750 ms check in onItemClick.
	 */
	private long lastClickTime;
	
	/**
	 * Used throughout as the constants true and false. disabled is computed once, at construction,
	 * from the initial value of enabled.
	 */
	boolean enabled = true;
	boolean disabled = !enabled;
	/**
	 * Set on the first Home press so that a second press before the activity closes does not run
	 * the finish sequence again.
	 */
	private boolean finishing = false;
	/**
	 * Holds the child fragment most recently created by one of the open methods.
	 */
	Fragment currentFragment = null;
	/**
	 * Inflated layout, returned by onCreateView and used by onDestroy to recycle views. It stays
	 * null if the work before or during inflation threw.
	 */
	View rootView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Works in a fixed order: restore saved state, open the database, save or restore the id
	 * lists, then lock the orientation, load settings, build the rows and show any alert. Anything
	 * thrown after the try begins ends in the error dialog.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		if (savedInstanceState != null) {
			// The mask and the title key must match the ones written in onSaveInstanceState, or
			// the restored state will differ from what was saved.
			AppUtils.restoreState(savedInstanceState, 262143);
			searchTitle = savedInstanceState.getString("sipresetsrchtitle");
		}
 		// Opened first because it builds searchOptions, which loadOptions reads further down.
 		openDatabase();				
	    // pendingSave is one-shot. It is cleared before saving, so a later re-creation with the
	    // same search text restores the lists instead of writing them again.
	    if (MainFragment2.pendingSave) {
	    	MainFragment2.pendingSave = false;		// reset
			// Example: with searchText "cough", the herb ids are stored under the key
			// "Herbs-cough".
			saveSelections(MainFragment2.searchText);
		} else {
			// restore the array item counts
			restoreSelections(MainFragment2.searchText);
		}
		
		try {
			// Once data is ready the activity is pinned to its current orientation, but only for
			// portrait or reverse portrait. Any other orientation leaves the requested orientation
			// unchanged.
			if (MainFragment2.isDataReady) {
				int currentOrientation =  AppUtils.resolveOrientation(getActivity(), 1);
			    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			    } else {
				    if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
				        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				    }
			    }	
			}
			
			// get the settings for this fragment
			loadOptions();
	  
			rootView = inflater.inflate(R.layout.list_content_with_count_local, container, false);
			
			listView = (ListView) rootView.findViewById(R.id.listview_local);
			listView.setOnItemClickListener(this);
			rootView.findViewById(R.id.RootView);
			// A preset title from the caller overrides the one restored from the saved state.
			if (MainFragment2.usePresetTitle) {
				searchTitle = MainFragment2.resultsTitle;			
			}
	
			String searchedTerms = MainFragment2.searchText;
			// When points are filtered without the Tung filter, the header lists the keywords
			// instead of the raw search text. Only the first keyword is trimmed. Example: keywords
			// ["cough", "fever"] give "cough, fever" and a header of "<cough, fever>".
			if (!MainFragment2.filterTung && MainFragment2.filterPoints) {
				boolean firstTime = enabled;
				for (String word : MainFragment2.keywords) {
		    		if (firstTime) {
		    			searchedTerms = word.trim();
		    			firstTime = disabled;
		    		} else {
		    			searchedTerms = String.format(Locale.getDefault(), 
		    					"%s, %s", searchedTerms, word);
		    		}
				}
			}
	
			// load the result of this cycle
			headerTitle = String.format(Locale.getDefault(), 
					"<%s>", searchedTerms);
			// Becomes true as soon as any category list is non-empty. This decides whether the
			// empty-result dialog may appear.
			boolean anyResults = false;
			// The header row is added first, so it sits at position 0. Category rows follow in the
			// fixed order of the checks below, and only for lists with at least one id.
			ArrayList<PropertyValue> resultsList = new ArrayList<>();	// stores the first-level values as items
			resultsList.add(new PropertyValue(headerTitle, 18f));
			// Each row label must match the text that onItemClick compares against, ignoring case,
			// and the label used in the save and restore keys. Renaming a category means changing
			// all of them together.
			if (MainFragment2.formulaIds.size() > 0) {
				resultsList.add(new PropertyValue("Patterns by Internal Organs", MainFragment2.formulaIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.categoryIds.size() > 0) {
				resultsList.add(new PropertyValue("Four Levels", MainFragment2.categoryIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.individualIds.size() > 0) {
				resultsList.add(new PropertyValue("Residual Pathogenic", MainFragment2.individualIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.sixStagesIds.size() > 0) {
				resultsList.add(new PropertyValue("Six Stages", MainFragment2.sixStagesIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.pulseDiagIds.size() > 0) {
				resultsList.add(new PropertyValue("Pulse Diagnosis", MainFragment2.pulseDiagIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.camTongueIds.size() > 0) {
				resultsList.add(new PropertyValue("CAM Tongue Diagnosis", MainFragment2.camTongueIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.maciociaTongueIds.size() > 0) {
				resultsList.add(new PropertyValue("Maciocia Tongue Diagnosis", MainFragment2.maciociaTongueIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.txProtocolIds.size() > 0) {
				resultsList.add(new PropertyValue("Treatment Protocols", MainFragment2.txProtocolIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.herbIds.size() > 0) {
				resultsList.add(new PropertyValue("Herbs", MainFragment2.herbIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.formulaListIds.size() > 0) {
				resultsList.add(new PropertyValue("Formulas", MainFragment2.formulaListIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.foodIds.size() > 0) {
				resultsList.add(new PropertyValue("Foods", MainFragment2.foodIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.auricularIds.size() > 0) {
				resultsList.add(new PropertyValue("Auricular", MainFragment2.auricularIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.pointIds.size() > 0) {
				resultsList.add(new PropertyValue("Points", MainFragment2.pointIds.size()));
				anyResults = enabled;
			}
	
			// The "Scalp Acupuncture" row is counted from shoppingCartIds, the same list that
			// saveSelections and restoreSelections store under that label.
			if (MainFragment2.shoppingCartIds.size() > 0) {
				resultsList.add(new PropertyValue("Scalp Acupuncture", MainFragment2.shoppingCartIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.masterTungIds.size() > 0) {
				resultsList.add(new PropertyValue("Master Tung", MainFragment2.masterTungIds.size()));
				anyResults = enabled;
			}
	
			if (MainFragment2.wristAnkleIds.size() > 0) {
				resultsList.add(new PropertyValue("Wrist-Ankle", MainFragment2.wristAnkleIds.size()));
				anyResults = enabled;
			}
			
			/*
			 * trap errors when no settings were enabled
			 */
			if (MainFragment2.selectionCount == -1) {
	    		// no search fields were defined
				final AlertDialog exitMessage = new AlertDialog.Builder(getActivity()).create();		
				exitMessage.setTitle("Attention:");
				exitMessage.setCanceledOnTouchOutside(false);
				exitMessage.setCancelable(false);
				exitMessage.setMessage("There were no search fields defined. Check your search fields in Settings page.");
				// The OK button only dismisses the dialog. The list is still built and shown below
				// it, holding just the header row when nothing matched.
				exitMessage.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		    	    }
				});
				exitMessage.show();		
			} else {
				// The empty-result dialog appears at most once while the shared emptyAlertShown
				// flag stays true, and only when the stored setting enables it.
				if (!anyResults && !MainFragment2.emptyAlertShown && showEmptyAlert) {
					MainFragment2.emptyAlertShown = true;
					String dialogMessage;
					// The longer hint about favorites is used only when dedupeJoin is off and
					// favorites are both active and shown. Every other case gets the short
					// message.
					if (!MainFragment2.dedupeJoin) {
						if (MainFragment2.hasActiveFavorites && MainFragment2.favoritesShown) {
							dialogMessage = "There were no items found.\n\nMake sure 'Use Favorites' is disabled for a complete database search.\n\nAlso, check your selected search fields in the Settings page.";
						} else {
							dialogMessage = "There were no items found.";
						}
					} else {
						dialogMessage = "There were no items found.";
					}
					
					final AlertDialog exitMessage = new AlertDialog.Builder(getActivity()).create();		
					exitMessage.setTitle("Attention:");
					exitMessage.setCanceledOnTouchOutside(false);
					exitMessage.setCancelable(false);
					exitMessage.setMessage(dialogMessage);
					exitMessage.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
							new DialogInterface.OnClickListener() {
						// Non-cancelable dialog: the OK button is the only way out.
						public void onClick(DialogInterface dialog, int which) {	
							// return to the screen the search came from, as Back does (with its title)
							getActivity().onBackPressed();
						}
					});
					exitMessage.show();		
				}
			}
			
			// Pushes the arguments under this screen's id each time the view is built. The open
			// methods process the same id before navigating, and setReturnFlag and onResume pop
			// it.
			SelectionStackHelper.pushSelectionArguments(1048576);
			listView.setDivider(null);
			// Single choice mode keeps one row checked at a time.
			listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			listView.setFastScrollEnabled(true);
			
			// create the adapter for the results
			resultAdapter = new ItemAdapter(getActivity(),
					R.layout.list_row_item_with_count, resultsList);		
			listView.setAdapter(resultAdapter);
		} catch (Exception e) {
			// record end-state
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.logException(e);							
			
			// Reached for any exception thrown after the try begins, including one from
			// loadOptions when searchOptions is still null. The error is recorded to Crashlytics
			// before the dialog is shown.
			final AlertDialog exitMessage = new AlertDialog.Builder(getActivity()).create();		
			exitMessage.setTitle("Attention:");
			exitMessage.setCanceledOnTouchOutside(false);
			exitMessage.setCancelable(false);
			exitMessage.setMessage(getString(R.string.area_list_exception));
			exitMessage.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
						    	// Clears pendingRefresh before finishing the activity.
						    	MainFragment2.pendingRefresh = disabled;
						    	getActivity().finish();
				}
			});
			exitMessage.show();		
		}
		// Returns null when the exception came before or during inflation.
		return rootView;
	}
	
	/**
	 * Writes each static id list under "<category label>-<title>". The labels must match the ones
	 * in restoreSelections and the row labels in onCreateView. A new category must be added in all
	 * three places.
	 */
	private void saveSelections(String title) {
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Auricular", title), MainFragment2.auricularIds);
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Patterns by Internal Organs", title), MainFragment2.formulaIds);
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Four Levels", title), MainFragment2.categoryIds);
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Residual Pathogenic", title), MainFragment2.individualIds);
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Six Stages", title), MainFragment2.sixStagesIds);
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Pulse Diagnosis", title), MainFragment2.pulseDiagIds);
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Foods", title), MainFragment2.foodIds);

		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"CAM Tongue Diagnosis", title), MainFragment2.camTongueIds);
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Maciocia Tongue Diagnosis", title), MainFragment2.maciociaTongueIds);
		
		/*
		 * Materia Medica array items
		 */
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Herbs", title), MainFragment2.herbIds);
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Formulas", title), MainFragment2.formulaListIds);
		
		/*
		 * Point Selection array items
		 */
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Points", title), MainFragment2.pointIds);
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Master Tung", title), MainFragment2.masterTungIds);
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Scalp Acupuncture", title), MainFragment2.shoppingCartIds);

		/*
		 * Treatment Selection array items
		 */
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Treatment Protocols", title), MainFragment2.txProtocolIds);
		
		/*
		 * Other Selection array items
		 */
		saveIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Wrist-Ankle", title), MainFragment2.wristAnkleIds);
	}

	/**
	 * Joins the ids with colons and writes them to the private preferences file named by
	 * search_data_store. Example: [3, 17, 42] is stored as "3:17:42", and an empty list is stored
	 * as "". apply() writes to disk asynchronously.
	 */
	private void saveIdList(String label, ArrayList<Integer> items) {
		// save the list to preferences as a string
		SharedPreferences my_prefs = getActivity().getSharedPreferences(
				getString(R.string.search_data_store),
				Context.MODE_PRIVATE);
		SharedPreferences.Editor my_editor = my_prefs.edit();
		StringBuilder theList = new StringBuilder(); 
		boolean first = true;
		for (Integer value : items) {
	       	// The first flag keeps a colon from being placed before the first id.
	       	if (first) {
	       		theList.append(value.toString());
	       		first = false;
	       	} else {
	       		theList.append(":" + value.toString());
	       	}
		}
		my_editor.putString(label, theList.toString());
		my_editor.apply();	
	}

	/**
	 * Mirror of saveSelections. Each static list is refilled from the key built from the same
	 * label and the given search text.
	 */
	private void restoreSelections(String searchedTerms) {
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Auricular", searchedTerms), MainFragment2.auricularIds);
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Patterns by Internal Organs", searchedTerms), MainFragment2.formulaIds);
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Four Levels", searchedTerms), MainFragment2.categoryIds);
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Residual Pathogenic", searchedTerms), MainFragment2.individualIds);
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Six Stages", searchedTerms), MainFragment2.sixStagesIds);
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Pulse Diagnosis", searchedTerms), MainFragment2.pulseDiagIds);
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Foods", searchedTerms), MainFragment2.foodIds);

		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"CAM Tongue Diagnosis", searchedTerms), MainFragment2.camTongueIds);
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Maciocia Tongue Diagnosis", searchedTerms), MainFragment2.maciociaTongueIds);
		
		/*
		 * Materia Medica array items
		 */
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Herbs", searchedTerms), MainFragment2.herbIds);
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Formulas", searchedTerms), MainFragment2.formulaListIds);
		
		/*
		 * Point Selection array items
		 */
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Points", searchedTerms), MainFragment2.pointIds);
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Master Tung", searchedTerms), MainFragment2.masterTungIds);
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Scalp Acupuncture", searchedTerms), MainFragment2.shoppingCartIds);

		/*
		 * Treatment Selection array items
		 */
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Treatment Protocols", searchedTerms), MainFragment2.txProtocolIds);
		
		/*
		 * Other Selection array items
		 */
		restoreIdList(String.format(Locale.getDefault(), "%s-%s", 
				"Wrist-Ankle", searchedTerms), MainFragment2.wristAnkleIds);
	}

	/**
	 * Refills the list in place, so every holder of the static list object sees the restored ids.
	 * A missing key reads as "", which leaves the list empty.
	 */
	private void restoreIdList(String label, ArrayList<Integer> items) {
		// read the list back from preferences
		SharedPreferences prefs = getActivity().getSharedPreferences(
				getString(R.string.search_data_store),
				Context.MODE_PRIVATE);
		String entries = prefs.getString(label, "");
		items.clear();					// start with an empty list
		// This guard is needed because "".split(":") returns one empty element, and
		// Integer.valueOf("") would throw a NumberFormatException.
		if (entries.length() > 0) {
			String[] elements = entries.split(":");
			for (int index = 0; index < elements.length; index++) {
				// Relies on the stored text being colon-separated integers as saveIdList writes
				// them. Example: "3:17:42" becomes [3, 17, 42]. Any part that is not numeric
				// throws NumberFormatException.
				items.add(Integer.valueOf(elements[index]));
			}
		}
	}

	/**
	 * Only the Home item does anything. Every item returns true, so none is passed on to other
	 * handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	    switch (menuItem.getItemId()) {
	    case android.R.id.home:
        	// After the first press, finishing stays true for the rest of this instance, so
        	// repeated presses only return true.
        	if (!finishing) {
        		finishing = true;
        		// pendingRefresh is set again inside setReturnFlag, which also pops this screen's
        		// selection arguments before the activity finishes.
        		MainFragment2.pendingRefresh = enabled;    		
    			setReturnFlag();
    			getActivity().finish();	
        	}
	        return true;
	    default:
	    }
	    return true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The same mask and title key are read back at the start of onCreateView.
		AppUtils.saveState(outState, 262143);
		outState.putString("sipresetsrchtitle", searchTitle);
	}

	/**
	 * Copies the layout and empty-alert settings into fields. If searchOptions is missing, the
	 * database is closed and reopened to rebuild it. If that open fails, searchOptions is still
	 * null and the read below throws inside onCreateView's try.
	 */
	private void loadOptions() {
	    // get the default values
		if (searchOptions == null) {
 			closeDatabase();				// must first close 
 			openDatabase();					// before reopening
		}
		
		linearLayout = searchOptions.isLinearLayout();
		showEmptyAlert = searchOptions.isEmptyAlertEnabled();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);

	  if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
		  int orientation = newConfig.orientation;
	  }
	}

	/**
	 * Starts the splash timer and closes the database. onResume cancels the timer and reopens the
	 * database, so the two must stay paired.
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
	 * Reopens what onPause closed, records this screen's request code, handles a pending refresh,
	 * refreshes the rows and restores the title.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// read the flag to see if we are returning from background or not
		if (FragmentBaseClass.timerActive) {
			Log.d("ForeBackCheck", "Returned from background");
		}
		// The timer is cancelled on every resume, whether or not it was running.
		FragmentBaseClass.cancelSplashTimer();	
		
		setHasOptionsMenu(false);	
		openDatabase();
		// Uses the same id that this screen pushes to and pops from SelectionStackHelper.
		MainFragment2.lastRequestCode = 1048576;
		
		// pendingRefresh is one-shot. It drops the newest title from the front of navigationStack,
		// only if one exists, and pops this screen's selection arguments.
		if (MainFragment2.pendingRefresh) {
	    	MainFragment2.pendingRefresh = disabled;			// reset
		   	if (MainFragment2.navigationStack.size() > 0) {
				MainFragment2.navigationStack.removeFirst();
			}	   	
			SelectionStackHelper.popSelectionArguments(1048576);
		}
		
		// resultAdapter is null when onCreateView failed before creating it.
		if (resultAdapter != null) {
			resultAdapter.notifyDataSetChanged();
		}
		
	    // searchTitle can be null when no title was saved or preset.
	    getActivity().setTitle(searchTitle);
	}	
	
	/**
	 * Closes the database, then clears the shared search state, so the next search starts without
	 * this search's selections, titles or queries.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		closeDatabase();
		
		// reset all temp variable-controlled data 
		if (MainFragment2.filterTung) {
			// The keyword filter flags and id lists are cleared only when the Tung filter was
			// active. Otherwise they are kept.
			MainFragment2.wholeWordsChecked = false;
			MainFragment2.dedupeJoin = false;
			MainFragment2.filterTung = false;
			MainFragment2.filterFormula = false;
			MainFragment2.filterPoints = false;			
			MainFragment2.keywords.clear();
			MainFragment2.matchedIds.clear();
		}
		
	    // reset the data set by the selection fragments
		MainFragment2.selectionCount = 0;						// reset
		// These shared fields are filled by the open methods and the selection screens.
		MainFragment2.herbName = null;
		MainFragment2.sortOrder = null;
		MainFragment2.menuKey = null;
		MainFragment2.tagValueA = null;
	    MainFragment2.cachedAppPath = null;
	    MainFragment2.studyNote = null;
	    MainFragment2.selectionName = null;
	    MainFragment2.queryValue = null;
	    MainFragment2.diseaseCause = null;	
	    MainFragment2.pointsQuery = null;
	    MainFragment2.tungQuery = null;
	    MainFragment2.acupunctureName = null;
	    com.drasalin.tcmaid.AppGlobals.scalpSourceQuery = null;
	    MainFragment2.formulaSource = null;
	    MainFragment2.patientComplaint = null;
	    MainFragment2.lastFormulaName = null;
	    MainFragment2.resultsTitle = null;
	    
	    // Wrapped in try because rootView is null if onCreateView failed early. The exception is
	    // only printed.
	    try {
			AppUtils.recycleViews(rootView.findViewById(R.id.RootView));
 		} catch (Exception e) {
 			e.printStackTrace();
 		}
 		
 		// Requests a garbage collection after the views are recycled.
 		System.gc();
	}

	/**
	 * Only request code 1350 with result code 2 is handled. That result is passed on to this
	 * activity's caller and the activity closes. Every other result is ignored.
	 */
	@Override 
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Check which request we're responding to 
	  if (requestCode == 1350) {
	    if (resultCode == 2) {
	    	getActivity().setResult(2);
	    	getActivity().finish();
	    }
	  }		
	 }	
	
	/**
	 * Dispatches on the text of the tapped row's txtMajor label, not on its position, so row order
	 * does not matter.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// ignore clicks that follow the previous one too quickly
		long previousClickTime = lastClickTime;
		lastClickTime = System.currentTimeMillis();
		// Taps closer than 750 ms apart are dropped. Because lastClickTime is updated first, taps
		// at 0, 500 and 1000 ms keep only the first: 500 − 0 and 1000 − 500 are both under 750.
		if (lastClickTime - previousClickTime < 750L) {
	        return;
	    }
		
		if (position < 0) {
			return;
		}	
  
	    // Set before the label is checked, so a tap on the header row also sets these flags even
	    // though no branch matches its "<...>" text.
	    MainFragment2.selectionCount = 1; 
	    MainFragment2.usePresetTitle = false;
	    
	    // Get the head category selected
 		TextView selLabel = (TextView) view.findViewById(R.id.txtMajor);
		final String selection = selLabel.getText().toString();

		// Labels are compared ignoring case. A label that matches no branch does nothing.
		if (selection.equalsIgnoreCase("Auricular")) {
			openAuricular();
		} else if (selection.equalsIgnoreCase("Patterns by Internal Organs")) {
			openPatternsByOrgan();
		} else if (selection.equalsIgnoreCase("Four Levels")) {
			openFourLevels();
		} else if (selection.equalsIgnoreCase("Residual Pathogenic")) {
			openResidualPathogenic();
		} else if (selection.equalsIgnoreCase("Six Stages")) {
			openSixStages();
		} else if (selection.equalsIgnoreCase("Pulse Diagnosis")) {
			openPulseDiagnosis();
		} else if (selection.equalsIgnoreCase("Foods")) {
			openTcmNutrition();
		} else if (selection.equalsIgnoreCase("CAM Tongue Diagnosis")) {
			// Both tongue rows open the same screens. The argument chooses the mode and the title.
			openTongueDiagnosis("CAM");
		} else if (selection.equalsIgnoreCase("Maciocia Tongue Diagnosis")) {
			openTongueDiagnosis("Maciocia");
		} else if (selection.equalsIgnoreCase("Herbs")) {
			openHerbs();
		} else if (selection.equalsIgnoreCase("Formulas")) {
			openFormulas();
		} else if (selection.equalsIgnoreCase("Points")) {
			openPoints();
		} else if (selection.equalsIgnoreCase("Master Tung")) {
			openMasterTung();
		} else if (selection.equalsIgnoreCase("Scalp Acupuncture")) {
			openScalpAcupuncture();
		} else if (selection.equalsIgnoreCase("Treatment Protocols")) {
			openTxProtocol();
		} else if (selection.equalsIgnoreCase("Wrist-Ankle")) {
			openWristAnkle();
		}
	}
	
	/**
	 * Each open method follows the same order: process this screen's arguments, pop the category's
	 * arguments if its selection field is null, set the title, fill the field from a fallback,
	 * push the category's arguments, close the database and replace the fragment.
	 */
	private void openAuricular() {
		SelectionStackHelper.processTopSelectionArguments(1048576);
		// Popping happens before the fallback copy below, so it runs only when the field was null
		// on entry.
		if (MainFragment2.lastFormulaName == null) {
	    	SelectionStackHelper.popSelectionArguments(1);
			if (AppUtils.debugAuricular) {
		        Log.d("SA:auricularSelected()", MainFragment2.lastFormulaName);		        
			}
		}
		MainFragment2.resultsTitle = "Results for Auricular";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
		
		// Copies pointName into lastFormulaName only when lastFormulaName is still null, so an
		// existing selection is kept.
		if (MainFragment2.pointName != null) {
				if (MainFragment2.lastFormulaName == null) {
					MainFragment2.lastFormulaName = MainFragment2.pointName;
				}
		}

		// Pushed after the title and the fallback field are set.
		SelectionStackHelper.pushSelectionArguments(1);
		
		// Closes this screen's database handle before the next screen replaces it.
		closeDatabase();
		androidx.fragment.app.FragmentTransaction auricularFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new AuricularLinearFragment();				
		} else {
			currentFragment = new AuricularListFragment2();		
		}
		
		// The tag depends on the layout choice, so the two variants can be told apart by tag in
		// the fragment manager.
		auricularFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "AuricularLinearList" : "AuricularList");
		// Added to the back stack, so Back returns to this summary.
		auricularFragmentTransaction.addToBackStack(null);
		// commitAllowingStateLoss does not throw when the activity has already saved its state,
		// but such a transaction is not part of the saved state.
		auricularFragmentTransaction.commitAllowingStateLoss();			
	}
	
	/**
	 * Unlike most open methods, this one pushes id 4 and never pops. It shares its fragment
	 * classes and tags with the other two diagnosis categories and differs from them in
	 * defaultSection (0 here), in the title and in the fallback field.
	 */
	private void openPatternsByOrgan() {
		// this Fragment will be pushed on backstack
		SelectionStackHelper.processTopSelectionArguments(1048576);
		MainFragment2.primaryTitle = null;
		MainFragment2.defaultSection = 0;
		MainFragment2.resultsTitle = "Results for Patterns by Internal Organs";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);			

		if (MainFragment2.herbTaste != null) {
				if (MainFragment2.organPatternSelection == null) {
					MainFragment2.organPatternSelection = MainFragment2.herbTaste;
				}
		}
		
		SelectionStackHelper.pushSelectionArguments(4);
		closeDatabase();
		
		androidx.fragment.app.FragmentTransaction patternsByOrganFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new DiagnosisLinearListFragment();				
		} else {
			currentFragment = new DiagnosisListFragment();		
		}
		patternsByOrganFragmentTransaction.replace(R.id.base_layout, currentFragment,
				linearLayout ? "DiagnosisLinearList" : "DiagnosisList");
		patternsByOrganFragmentTransaction.addToBackStack(null);
		patternsByOrganFragmentTransaction.commitAllowingStateLoss();			
	}	
	
	/**
	 * Same diagnosis screens as openPatternsByOrgan, with defaultSection 1 and herbMeridian as the
	 * fallback for herbLatin.
	 */
	private void openFourLevels() {
		// this Fragment will be pushed on backstack
		SelectionStackHelper.processTopSelectionArguments(1048576);
		MainFragment2.primaryTitle = null;
		MainFragment2.defaultSection = 1;
		MainFragment2.resultsTitle = "Results for Four Levels";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);

		if (MainFragment2.herbMeridian != null) {
				if (MainFragment2.herbLatin == null) {
					MainFragment2.herbLatin = MainFragment2.herbMeridian;
				}
		}

		SelectionStackHelper.pushSelectionArguments(4);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction fourLevelsFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new DiagnosisLinearListFragment();				
		} else {
			currentFragment = new DiagnosisListFragment();		
		}
		fourLevelsFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "DiagnosisLinearList" : "DiagnosisList");
		fourLevelsFragmentTransaction.addToBackStack(null);
		fourLevelsFragmentTransaction.commitAllowingStateLoss();			
	}

	/**
	 * Same diagnosis screens, with defaultSection 3 and herbCategory as the fallback for
	 * residualSelection.
	 */
	private void openResidualPathogenic() {
		// this Fragment will be pushed on backstack
		SelectionStackHelper.processTopSelectionArguments(1048576);
		MainFragment2.primaryTitle = null;
		MainFragment2.defaultSection = 3;
		MainFragment2.resultsTitle = "Results for Residual Pathogenic";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);			

		if (MainFragment2.herbCategory != null) {
				if (MainFragment2.residualSelection == null) {
					MainFragment2.residualSelection = MainFragment2.herbCategory;
				}
		}

		SelectionStackHelper.pushSelectionArguments(4);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction residualPathogenicFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new DiagnosisLinearListFragment();				
		} else {
			currentFragment = new DiagnosisListFragment();		
		}
		residualPathogenicFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "DiagnosisLinearList" : "DiagnosisList");
		residualPathogenicFragmentTransaction.addToBackStack(null);
		residualPathogenicFragmentTransaction.commitAllowingStateLoss();			
	}

	/**
	 * Uses scalpSelection as the selection field and id 524288 for its pop and push, and clears
	 * dialogTitle.
	 */
	private void openScalpAcupuncture() {
		SelectionStackHelper.processTopSelectionArguments(1048576);
		if (MainFragment2.scalpSelection == null) {
	    	SelectionStackHelper.popSelectionArguments(524288);
	        if (AppUtils.debugScalp) {
		        Log.d("SA:scalpSelected()", MainFragment2.scalpSelection);
	        }
		}
		MainFragment2.dialogTitle = null;
		MainFragment2.resultsTitle = "Results for Scalp Acupuncture";		

		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
		// Falls back to cachedOutput only when no scalp selection was set.
		if (MainFragment2.cachedOutput != null) {
			if (MainFragment2.scalpSelection == null) {
				MainFragment2.scalpSelection = MainFragment2.cachedOutput;
			}
		}
		// The linear scalp list loads from AppGlobals.scalpSourceQuery.
		com.drasalin.tcmaid.AppGlobals.scalpSourceQuery = MainFragment2.scalpSelection;

		SelectionStackHelper.pushSelectionArguments(524288);
		closeDatabase();			
		androidx.fragment.app.FragmentTransaction scalpAcupunctureFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			// Fully qualified because the search3 class with the same simple name is the one
			// imported for the list variant.
			currentFragment = new com.drasalin.tcmaid.search2.ScalpListFragment();				
		} else {
			currentFragment = new ScalpListFragment();				
		}
		scalpAcupunctureFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "ScalpLinearList" : "ScalpList");
		scalpAcupunctureFragmentTransaction.addToBackStack(null);
		scalpAcupunctureFragmentTransaction.commitAllowingStateLoss();			
	}

	/**
	 * Uses tagValueA as the selection field with tagValueB as its fallback. The non-linear variant
	 * is ResultsFragment.
	 */
	private void openSixStages() {
		SelectionStackHelper.processTopSelectionArguments(1048576);
		if (MainFragment2.tagValueA == null) {
	    	SelectionStackHelper.popSelectionArguments(1024);
	        if (AppUtils.debugSixStages) {
		        Log.d("SA:sixStagesSelected()", MainFragment2.tagValueA);
	        }
		}
		MainFragment2.tagName = null;
		MainFragment2.resultsTitle = "Results for Six Stages";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);

		if (MainFragment2.tagValueB != null) {
				if (MainFragment2.tagValueA == null) {
					MainFragment2.tagValueA = MainFragment2.tagValueB;
				}
		}
		 
		SelectionStackHelper.pushSelectionArguments(1024);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction sixStagesFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new LinearSixStagesFragment();				
		} else {
			currentFragment = new ResultsFragment();		
		}
		
		sixStagesFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "SixStagesLinearList" : "SixStagesList");
		sixStagesFragmentTransaction.addToBackStack(null);
		sixStagesFragmentTransaction.commitAllowingStateLoss();				
	}

	/**
	 * The title "Results for Tx Protocol" differs from the row label "Treatment Protocols". Only
	 * the row label is compared in onItemClick.
	 */
	private void openTxProtocol() {
		SelectionStackHelper.processTopSelectionArguments(1048576);
		if (MainFragment2.queryValue == null) {
	    	SelectionStackHelper.popSelectionArguments(16384);
	        if (AppUtils.debugTxProtocol) {
		        Log.d("SA:txProtocolSelected()", MainFragment2.queryValue);
	        }
		}
		MainFragment2.queryField = null;
		MainFragment2.resultsTitle = "Results for Tx Protocol";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);

		// queryText fills queryValue only when queryValue is still null.
		if (MainFragment2.queryText != null) {
				if (MainFragment2.queryValue == null) {
					MainFragment2.queryValue = MainFragment2.queryText;
				}
		}

		SelectionStackHelper.pushSelectionArguments(16384);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction txProtocolFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new LinearTxProtocolFragment();				
		} else {
			currentFragment = new TxProtocolListFragment();			
		}
		
		txProtocolFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "TxProtocolLinearList" : "TxProtocolList");
		txProtocolFragmentTransaction.addToBackStack(null);
		txProtocolFragmentTransaction.commitAllowingStateLoss();				
	}

	/**
	 * Uses cachedAppPath as the selection field, filled from selectionIndex when empty, and clears
	 * caseTitle.
	 */
	private void openPulseDiagnosis() {
		SelectionStackHelper.processTopSelectionArguments(1048576);
		if (MainFragment2.cachedAppPath == null) {
	    	SelectionStackHelper.popSelectionArguments(256);
	        if (AppUtils.debugPulseDiag) {
		        Log.d("SA:pulseDiagSelected()", MainFragment2.cachedAppPath);
	        }
		}
		MainFragment2.caseTitle = null;
		MainFragment2.resultsTitle = "Results for Pulse Diagnosis";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
		
		if (MainFragment2.selectionIndex != null) {
				if (MainFragment2.cachedAppPath == null) {
					MainFragment2.cachedAppPath = MainFragment2.selectionIndex;
				}
		}

		SelectionStackHelper.pushSelectionArguments(256);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction pulseDiagnosisFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new LinearPulseDiagFragment();				
		} else {
			currentFragment = new PulseDiagListFragment();				
		}
		
		pulseDiagnosisFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "PulseDiagLinearList" : "PulseDiagList");
		pulseDiagnosisFragmentTransaction.addToBackStack(null);
		pulseDiagnosisFragmentTransaction.commitAllowingStateLoss();				
	}

	/**
	 * nutritionSelection is filled from acupunctureCode when empty and then copied into
	 * acupunctureName. onDestroy later clears acupunctureName.
	 */
	private void openTcmNutrition() {
 		SelectionStackHelper.processTopSelectionArguments(1048576);
		if (MainFragment2.nutritionSelection == null) {
	    	SelectionStackHelper.popSelectionArguments(65536);
	        if (AppUtils.debugTcmNutrition) {
		        Log.d("SA:tcmNutritionSelected", MainFragment2.nutritionSelection);
	        }
		}
		MainFragment2.acupunctureTitle = null;
		MainFragment2.resultsTitle = "Results for TCM Nutrition";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);

		if (MainFragment2.acupunctureCode != null) {
			if (MainFragment2.nutritionSelection == null) {
				MainFragment2.nutritionSelection = MainFragment2.acupunctureCode;
			}
		}
		// The linear foods list loads from acupunctureName.
		MainFragment2.acupunctureName = MainFragment2.nutritionSelection;
		
		SelectionStackHelper.pushSelectionArguments(65536);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction tcmNutritionFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new LinearTcmNutritionFragment();				
		} else {
			currentFragment = new NutritionListFragment();			
		}
		
		tcmNutritionFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "TcmNutritionLinearList" : "TcmNutritionList");
		tcmNutritionFragmentTransaction.addToBackStack(null);
		tcmNutritionFragmentTransaction.commitAllowingStateLoss();				
	}

	/**
	 * camMode is true only for the argument "CAM", in any case. Any other string selects the other
	 * tongue type's id and uses selectionLabel.
	 */
	private void openTongueDiagnosis(String tongueDiagType) {
		MainFragment2.camMode = tongueDiagType.equalsIgnoreCase("CAM");
		// selection stack ids: CAM is -2147483623, Maciocia is -2147483622
		int searchResultsTongueDiagMode = MainFragment2.camMode ? 
				-2147483623 : -2147483622;
	    
		// Each ternary here, and in the pop and push below, gives the CAM id when camMode is true
		// and the other id otherwise.
		SelectionStackHelper.processTopSelectionArguments(MainFragment2.camMode ? 
				searchResultsTongueDiagMode : -2147483622);
		// The selection field is copied from selectionType or selectionLabel before the null
		// check, so the check tests the copied value.
		if (MainFragment2.camMode) {
			MainFragment2.studyNote = MainFragment2.selectionType;
		} else {
			MainFragment2.selectionName = MainFragment2.selectionLabel;
		}
		if ((MainFragment2.camMode ?  MainFragment2.studyNote : MainFragment2.selectionName) == null) {
	    	SelectionStackHelper.popSelectionArguments(MainFragment2.camMode ? 
	    			searchResultsTongueDiagMode : -2147483622);
	        if (AppUtils.debugTongueDiag) {
		        Log.d("SA:tongueDiagSelected()", MainFragment2.camMode ?  
		    	MainFragment2.studyNote : MainFragment2.selectionName);
	        }
		}
		MainFragment2.studyTopic = null;
		// The title is built from the argument. Example: "CAM" gives "Results for CAM Tongue
		// Diagnosis".
		MainFragment2.resultsTitle = "Results for " + tongueDiagType + " Tongue Diagnosis";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);

		SelectionStackHelper.pushSelectionArguments(MainFragment2.camMode ? 
				-2147483623 : searchResultsTongueDiagMode);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction openTongueDiagnosisFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new LinearTongueDiagFragment();				
		} else {
			currentFragment = new TongueDiagListFragment();			
		}
		
		openTongueDiagnosisFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "TongueDiagLinearList" : "TongueDiagList");
		openTongueDiagnosisFragmentTransaction.addToBackStack(null);
		openTongueDiagnosisFragmentTransaction.commitAllowingStateLoss();				

	}

	/**
	 * Uses patientComplaint as the selection field, filled from herbPinyin when empty, with id 32
	 * for its pop and push. herbDosage is cleared.
	 */
	private void openHerbs() {
		SelectionStackHelper.processTopSelectionArguments(1048576);
		if (MainFragment2.patientComplaint == null) {
	    	SelectionStackHelper.popSelectionArguments(32);
	        if (AppUtils.debugHerbs) {
		        Log.d("SA:herbsSelected()", MainFragment2.patientComplaint);
	        }
		}
		MainFragment2.herbDosage = null;
		MainFragment2.resultsTitle = "Results for Herbs";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);				

		if (MainFragment2.herbPinyin != null) {
				if (MainFragment2.patientComplaint == null) {
					MainFragment2.patientComplaint = MainFragment2.herbPinyin;
				}
		}
		
		SelectionStackHelper.pushSelectionArguments(32);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction openHerbFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new HerbLinearFragment();				
		} else {
			currentFragment = new HerbListFragment();			
		}
		
		openHerbFragmentTransaction.replace(R.id.base_layout, currentFragment,
				linearLayout ? "HerbLinearList" : "HerbList");
		openHerbFragmentTransaction.addToBackStack(null);
		openHerbFragmentTransaction.commitAllowingStateLoss();				
	}

	/**
	 * Also resets formulaTabIndex to 0 and clears formulaName. formulaNotes fills formulaSource
	 * only when formulaSource is null.
	 */
	private void openFormulas() {
		SelectionStackHelper.processTopSelectionArguments(1048576);
		if (MainFragment2.formulaSource == null) {
	    	SelectionStackHelper.popSelectionArguments(8);
	        if (AppUtils.debugFormulas) {
		        Log.d("SA:formulasSelected()", MainFragment2.formulaSource);
	        }
		}
		MainFragment2.formulaTabIndex = 0;
		MainFragment2.formulaName = null;
		MainFragment2.resultsTitle = "Results for Formulas";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);				

		if (MainFragment2.formulaNotes != null) {
				if (MainFragment2.formulaSource == null) {
					MainFragment2.formulaSource = MainFragment2.formulaNotes;
				}
		}

		SelectionStackHelper.pushSelectionArguments(8);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction openFormulaFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new FormulasLinearFragment();				
		} else {
			currentFragment = new FormulasListFragment();			
		}
		
		openFormulaFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "FormulasLinearList" : "FormulasList");
		openFormulaFragmentTransaction.addToBackStack(null);
		openFormulaFragmentTransaction.commitAllowingStateLoss();				
	}

	/**
	 * With the Tung filter on, this also turns on whole-word matching, dedupeJoin and points
	 * filtering, and sets a fixed id list. onDestroy clears these only while filterTung is still
	 * set.
	 */
	private void openPoints() {
		SelectionStackHelper.processTopSelectionArguments(1048576);
		if (MainFragment2.diseaseCause == null) {
	    	SelectionStackHelper.popSelectionArguments(128);
	        if (AppUtils.debugPoints) {
		        Log.d("SA:pointsSelected()", MainFragment2.diseaseCause);
	        }
		}
		MainFragment2.diseaseName = null;
		MainFragment2.pointLatin = null;
		MainFragment2.resultsTitle = "Results for Points";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);				
		MainFragment2.pointsSelected = true;
		if (MainFragment2.filterTung) {
			MainFragment2.currentHerbName = "0,2,12";
			MainFragment2.wholeWordsChecked = true;
			MainFragment2.dedupeJoin = true;
			MainFragment2.filterPoints = true;
			
			// Example: "0,2,12" splits into 0, 2 and 12, which are added to matchedIds in that
			// order.
			String[] detectedTitles = "0,2,12".split(",");
			MainFragment2.matchedIds.clear();
			MainFragment2.matchedIds.add(Integer.valueOf(detectedTitles[0]));
			MainFragment2.matchedIds.add(Integer.valueOf(detectedTitles[1]));
			MainFragment2.matchedIds.add(Integer.valueOf(detectedTitles[2]));
		}
		// diseaseTreatment fills diseaseCause only when diseaseCause is empty, and diseaseCause is
		// then copied into pointsQuery.
		if (MainFragment2.diseaseTreatment != null) {
				if (MainFragment2.diseaseCause == null) {
					MainFragment2.diseaseCause = MainFragment2.diseaseTreatment;
				}
		}
		// The points lists load from pointsQuery.
		MainFragment2.pointsQuery = MainFragment2.diseaseCause;

		SelectionStackHelper.pushSelectionArguments(128);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction openPointsFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new LinearPointsFragment();				
		} else {
			currentFragment = new PointsListFragment();			
		}
		
		openPointsFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "PointsLinearList" : "PointsList");
		openPointsFragmentTransaction.addToBackStack(null);
		openPointsFragmentTransaction.commitAllowingStateLoss();				
	}

	/**
	 * Mirrors openPoints with the Tung fields: menuKey as the selection field, id 8192, and
	 * networkReadyP set to true.
	 */
	private void openMasterTung() {
		SelectionStackHelper.processTopSelectionArguments(1048576);
		if (MainFragment2.menuKey == null) {
	    	SelectionStackHelper.popSelectionArguments(8192);
	        if (AppUtils.debugTung) {
		        Log.d("SA:tungSelected()", MainFragment2.menuKey);
	        }
		}
		MainFragment2.menuTitle = null;
		MainFragment2.resultsTitle = "Results for Master Tung";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);				
		MainFragment2.networkReadyP = true;
		if (MainFragment2.filterTung) {
			MainFragment2.currentHerbName = "0,1,2";
			MainFragment2.wholeWordsChecked = true;
			MainFragment2.dedupeJoin = true;
			MainFragment2.filterPoints = true;
			
			// Example: "0,1,2" gives matchedIds [0, 1, 2].
			String[] detectedTitles = "0,1,2".split(",");
			MainFragment2.matchedIds.clear();
			MainFragment2.matchedIds.add(Integer.valueOf(detectedTitles[0]));
			MainFragment2.matchedIds.add(Integer.valueOf(detectedTitles[1]));
			MainFragment2.matchedIds.add(Integer.valueOf(detectedTitles[2]));
		}
		if (MainFragment2.menuLabel != null) {
				if (MainFragment2.menuKey == null) {
					MainFragment2.menuKey = MainFragment2.menuLabel;
				}
		}
		// The linear Tung list loads from tungQuery.
		MainFragment2.tungQuery = MainFragment2.menuKey;

		SelectionStackHelper.pushSelectionArguments(8192);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction openMasterTungFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new LinearTungFragment();				
		} else {
			currentFragment = new TungListFragment();			
		}
		
		openMasterTungFragmentTransaction.replace(R.id.base_layout, currentFragment,
				linearLayout ? "TungLinearList" : "TungList");
		openMasterTungFragmentTransaction.addToBackStack(null);
		openMasterTungFragmentTransaction.commitAllowingStateLoss();				
	}

	/**
	 * Uses sortOrder as the selection field, filled from sortLabel when empty, with id 32768. The
	 * title is "Results for WristAnkle".
	 */
	private void openWristAnkle() {
		SelectionStackHelper.processTopSelectionArguments(1048576);
		if (MainFragment2.sortOrder == null) {
	    	SelectionStackHelper.popSelectionArguments(32768);
	        if (AppUtils.debugWristAnkle) {
		        Log.d("SA:wristAnkleSelected()", MainFragment2.sortOrder);
	        }
		}
		MainFragment2.sortKey = null;
		MainFragment2.resultsTitle = "Results for WristAnkle";	
		
		// set the new title
		MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);				

		if (MainFragment2.sortLabel != null) {
				if (MainFragment2.sortOrder == null) {
					MainFragment2.sortOrder = MainFragment2.sortLabel;
				}
		}
		SelectionStackHelper.pushSelectionArguments(32768);
		closeDatabase();
		androidx.fragment.app.FragmentTransaction openWristAnkleFragmentTransaction = getFragmentManager().beginTransaction();
		if (linearLayout) {
			currentFragment = new WristAnkleFragment();				
		} else {
			currentFragment = new WaaListFragment();			
		}
		
		openWristAnkleFragmentTransaction.replace(R.id.base_layout, currentFragment, 
				linearLayout ? "WAALinearList" : "WAAList");
		openWristAnkleFragmentTransaction.addToBackStack(null);
		openWristAnkleFragmentTransaction.commitAllowingStateLoss();				
	}

	/**
	 * Closes through the shared DatabaseManager. An SQLException is logged through DatabaseHelper,
	 * and any other exception only clears the local handle. Both end with a garbage-collection
	 * request.
	 */
	private void closeDatabase() {
		try {
		    DatabaseManager.getInstance(getActivity()).closeDatabase();
		} catch (SQLException sqlx) {
			DatabaseHelper.logSqlException(sqlx);
		} catch (Exception e) {
			database = null;
		}
		
		System.gc();
	    Runtime.getRuntime().gc();
	}

	/**
	 * On success the handle and a new settings object are set together. On SQLException neither is
	 * replaced, so searchOptions keeps its earlier value, or null, and the error is recorded
	 * before a dialog is shown.
	 */
	private void openDatabase() {
	    try {
			database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());						
			searchOptions = new AppSettings();
	 	    searchOptions.setDatabase(database);
	    } catch (SQLException sqlx) {
	    	final AlertDialog exitMessage = new AlertDialog.Builder(getActivity()).create();		
			
			exitMessage.setTitle("Attention:");
			exitMessage.setCanceledOnTouchOutside(false);
			exitMessage.setCancelable(false);
			exitMessage.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");
			Crashlytics.getInstance().core.setString("myVariable", sqlx.getLocalizedMessage());
			Crashlytics.getInstance().core.setString("reason", "Unable to open database");
			Crashlytics.getInstance().core.logException(sqlx);				
			exitMessage.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				  // The dialog cannot be cancelled. OK is the only exit, and it closes the
				  // activity.
				  getActivity().finish();
				}
			});
			exitMessage.show();		    	
	    }
	}
	
	/**
	 * Marks a pending refresh and pops the arguments that onCreateView pushed under this screen's
	 * id. It is used before finishing from Home.
	 */
	private void setReturnFlag() {
	    MainFragment2.pendingRefresh = enabled;
	    SelectionStackHelper.popSelectionArguments(1048576);
	}
}
