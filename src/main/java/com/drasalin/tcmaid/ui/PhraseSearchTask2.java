package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;

import java.lang.ref.WeakReference;

/**
 * Runs a category search in the background behind a loading overlay, scoped by owner.trueValue. It
 * then shows a failure toast or a results fragment.
 */
public class PhraseSearchTask2  extends AsyncTask {

	final WaaDetailFragment owner;
	Context context, searchContext;
	private LoadingOverlay progress;
	private boolean failed;
	// Ensure link to Activity
	private final WeakReference<WaaDetailFragment> fragmentRef;

	/**
	 * search
	 */
	@Override
	public Object doInBackground(Object[] params) {
		// The task must be executed with String arguments, since the Object array is cast to
		// String[] here.
		return search(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	/**
	 * showResults
	 */
	@Override
	protected void onPostExecute(Object result) {
		// The cast holds because search always returns an Integer, even on failure.
		showResults((Integer)result);
	}

	/**
	 * Constructor
	 *  @param owner
	 *  @param fragment
	 */
	public PhraseSearchTask2(WaaDetailFragment owner, WaaDetailFragment fragment) {
		super();
		this.owner = owner;
		// Both contexts come from the fragment once, at construction, and are reused by the
		// overlay and the search.
		searchContext = context = fragment.getContext();
		this.fragmentRef = new WeakReference<>(fragment);
	}

	/**
	 * onPreExecute
	 */
	@Override
	public void onPreExecute() {
		// Selections are cleared on the UI thread before the background search starts.
		MainFragment2.resetSelections();
		progress = new LoadingOverlay(context);
		progress.show();
		// Reset before each run; only the background step can set it to true.
		failed = false;
	}

	/**
	 * search
	 * @param args
	 */
	public Integer search(String... args) {
		// Only the first argument is used. Running with no arguments throws here, outside the try.
		String searchString = args[0];
		// Stays 0 when the search fails, and the failed flag tells showResults to ignore it.
		int results = 0;
		try {
			// Search
			results = MainFragment2.search(searchString, owner.trueValue, searchContext);
		} catch (IllegalStateException e) {
			// Got ourselves an error
			failed = true;
			// Log search failed to Crashlytics
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			// The search text is recorded next to the exception message, and only
			// IllegalStateException reaches this path.
			Crashlytics.getInstance().core.setString("mySearchString", searchString);
			Crashlytics.getInstance().core.logException(e);
		}

		return results;
	}

	/**
	 * showResults
	 *
	 * @param result
	 */
	protected void showResults(Integer result) {

		super.onPostExecute(result);
		// Update our state
		MainFragment2.isSearching = owner.falseValue;
		// These flags are set whether or not the search failed.
		MainFragment2.searchPerformed = true;                  
		
		// Kill the progress dialog
		progress.hide();      
		
		// Check for failed results
		if (failed) {
			// Report our results
			if ((fragmentRef.get() != null)
					&& (fragmentRef.get().getActivity() != null)
					&& (!fragmentRef.get().getActivity().isFinishing())) {						
				// Each branch rechecks the weak reference, so nothing is shown once the fragment
				// is gone, detached or its activity is finishing.
				Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
			}			
			
		} else {
			// Only IllegalArgumentException is caught. It is answered with a modal alert.
			try {
				// Report our results
				if ((fragmentRef.get() != null)
						&& (fragmentRef.get().getActivity() != null)
						&& (!fragmentRef.get().getActivity().isFinishing())) {
					// Display the current selection level on screen
					MainFragment2.resultsTitle = result.toString() + " TCM Items";
					// The title goes on the front of the stack. A count of 5 gives "5 TCM Items".
					MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
					MainFragment2.usePresetTitle = true;
					MainFragment2.showingSearchResults = true; 
					// Add the search results fragment to the activity to show the newly selected results
					owner.searchResultsFragment = new SearchResultsFragment();
					owner.getFragmentManager().beginTransaction()
							.replace(R.id.base_layout, owner.searchResultsFragment, "SearchArea")
							.addToBackStack(null)
							.commitAllowingStateLoss();
				}
			} catch (IllegalArgumentException e) {
				if ((fragmentRef.get() != null)
						&& (fragmentRef.get().getActivity() != null)
						&& (!fragmentRef.get().getActivity().isFinishing())) {
					// The results could not be shown.  Just gripe to the user and leave things as they are
		            AlertDialog alertDialog = new AlertDialog.Builder(
							fragmentRef.get().getActivity()).create();
		            alertDialog.setTitle("Attention:");	
		            // Neither an outside touch nor back can close the alert, so OK is the only way
		            // out.
		            alertDialog.setCanceledOnTouchOutside(false);
		            alertDialog.setCancelable(false);
		            alertDialog.setMessage(owner.getString(R.string.search_results_exception));            
		            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new PhraseSearchDismissListener(this));
		            alertDialog.show();
				}
			}						
		}	        		   	        		        		    		            	        
	}	
	
}
