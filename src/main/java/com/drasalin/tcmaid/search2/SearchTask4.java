/*
 * Runs a herb search off the main thread while a loading overlay is shown. onPreExecute clears
 * earlier selections and shows the overlay, and doInBackground calls MainFragment2.search through
 * runSearch. onPostExecute then hides the overlay and either shows a failure toast or publishes
 * the count as a title and swaps in a new results fragment. searchFailed carries the outcome from
 * the background step to the main-thread step, and UI work runs only after checks on the weakly
 * held fragment's activity.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

public class SearchTask4 extends AsyncTask<String, Integer, Integer> {
	Context context;
	Context appContext;	
	/**
	 * Weakly held for the activity checks, while owner is held strongly and used for fragment
	 * transactions and strings.
	 */
	private final WeakReference<HerbCategoryLinearFragment> fragmentRef;
	private LoadingOverlay progressDialog;
	private boolean searchFailed;
	final HerbCategoryLinearFragment owner;

	public SearchTask4(HerbCategoryLinearFragment owner, HerbCategoryLinearFragment fragm) {
		super();
		this.owner = owner;
		this.context = fragm.getContext();	
		// appContext holds the same fragment context as context, not the application context.
		this.appContext = context;		
		this.fragmentRef = new WeakReference<>(fragm);
	}
	
	@Override
	public void onPreExecute() {
		MainFragment2.resetSelections();	
			
		progressDialog = new LoadingOverlay(context);
        progressDialog.show();		
		
		searchFailed = false;
	} 
	
	public Integer runSearch(String... searchString){

		int numberItems = 0;
						
		try {
			// Only IllegalStateException marks the search as failed. The count then stays 0, and
			// the message and search string go to Crashlytics along with the exception.
			numberItems = MainFragment2.search(searchString[0], owner.searchFilter, appContext );
		} catch (IllegalStateException e) {
			searchFailed = true;							
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.setString("mySearchString", searchString[0]);
			Crashlytics.getInstance().core.logException(e);		
		} 
				
		return numberItems;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		showResults(result);
	}
	
	protected void showResults(Integer result) {
		super.onPostExecute(result);
		FragmentTransaction ft;
		// These shared flags are set before any activity check, so they change even when no UI is
		// shown.
		MainFragment2.isSearching = owner.searching;
		MainFragment2.searchCompleted = true;	
        progressDialog.hide();
		
		if (searchFailed) {
			// Each UI step is skipped when the fragment has been collected or its activity is
			// missing or finishing.
			if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
				Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();				
			}
		} else try {		   
			if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
							   
							   // For example, a result of 12 gives the title 12 TCM Items, which
							   // is pushed to the front of the title history.
							   MainFragment2.resultsTitle = result.toString() + " TCM Items";
	  					       MainFragment2.searchTitles.addFirst(MainFragment2.resultsTitle);  					       
	  					       MainFragment2.usePresetTitle = true;
	  					       MainFragment2.showSearchResults = true;

	  					       ft = owner.getFragmentManager().beginTransaction();
	  					       owner.resultsFragment = new SearchResultsFragment();

	  					       // commitAllowingStateLoss lets the replace happen even after the
	  					       // activity saved its state, at the risk of losing the transaction
	  					       // if the activity is then re-created.
	  					       ft.replace(R.id.base_layout, owner.resultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();							   
							   
			}
		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException while publishing results brings up an alert that cannot
			// be cancelled or dismissed by an outside touch; its OK button does nothing more.
			if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
			    AlertDialog.Builder searchAlertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity());
			    AlertDialog searchErrorDlg = searchAlertDialog.create();
			    searchErrorDlg.setTitle("Attention:");

			    searchErrorDlg.setCanceledOnTouchOutside(false);
			    searchErrorDlg.setCancelable(false);
			    searchErrorDlg.setMessage(owner.getString( R.string.search_results_exception));

			    searchErrorDlg.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new searchErrorOkListener(this));

			    // Showing Alert Message
			    searchErrorDlg.show();	
			}
		}
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		return runSearch(params);
	}
}
