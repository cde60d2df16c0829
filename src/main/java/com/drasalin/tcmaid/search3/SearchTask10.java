/*
 * Runs a search off the main thread and then shows its outcome. onPreExecute resets selections and
 * shows a loading overlay, and doInBackground calls MainFragment2.search with the fragment's
 * search mode. showResults then hides the overlay and either shows an error toast or opens
 * SearchResultsFragment, titled with the result count. hasError carries state from the background
 * step to the main-thread step.
 */
package com.drasalin.tcmaid.search3;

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

public class SearchTask10 extends AsyncTask<String, String, Integer> {
			
     private final WeakReference<TungListFragment> fragmentRef;
     private LoadingOverlay progressDialog;     
     final TungListFragment fragment;
     Context appContext;
     Context context;
     private boolean hasError;
	
	/**
	 * The first argument becomes the fragment used for the search mode and for transactions. The
	 * second supplies the context and the weakly held reference that is checked before its
	 * activity is touched.
	 */
	public SearchTask10 (TungListFragment listView, TungListFragment fragment) { 		             			
		this.fragment = listView;		             
		this.appContext = this.context = fragment.getContext();		
		this.fragmentRef = new WeakReference<TungListFragment>(fragment);
	}

	@Override
	protected Integer doInBackground(String... searchThis) {
		return search(searchThis);
	}

	@Override
	protected void onPostExecute(Integer result) {
		showResults(result);
	}
      
	@Override
    public void onPreExecute() {       	
        MainFragment2.resetSelections();
    	progressDialog = new LoadingOverlay(context);  
    	progressDialog.show();    	 		
    	hasError = false;
    }    
    
    /**
     * Runs on the background thread. Only IllegalStateException is caught; it sets hasError,
     * records the message and search string to Crashlytics, and leaves the result at 0.
     */
    public Integer search(String... searchThis) {
    	
    	int result = 0;
    	String search = searchThis[0];    	
  
    		try {    			
    				result = MainFragment2.search(search, fragment.searchMode, appContext);
    		}    		    	
    	    	catch (IllegalStateException e) {
    	    		hasError = true;
    	    		Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
                    Crashlytics.getInstance().core.setString("mySearchString", search);
                    Crashlytics.getInstance().core.logException(e);
    	    	}		    	    		
    	
        return (result);
    }    
    
    protected void showResults(Integer result)
    {
		super.onPostExecute(result);				
			
		MainFragment2.isSearching = fragment.isSearchActive;
		MainFragment2.searchComplete = true;		
		progressDialog.hide();
		
    // On error, the toast is shown only if the activity is still alive, and no results screen is
    // opened.
    if (hasError) {
    	
    	if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
			Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);        		
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
    	}
		return;
	}

	    try {
	    	
	    	if(fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
	    	
		    	// For a result of 12 the title is "12 TCM Items", which is pushed to the front of
		    	// the navigation stack.
		    	MainFragment2.resultsTitle = result.toString() + " TCM Items";
		    	MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
		    	MainFragment2.usePresetTitle = true;
		    	MainFragment2.resultsVisible = true;     	
		    	
		    	FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
		    	fragment.searchFragment = new SearchResultsFragment();
				// commitAllowingStateLoss lets the transaction go through even after the activity
				// has saved its state, where a plain commit would throw.
				ft.replace(R.id.base_layout, fragment.searchFragment, "SearchArea")
				.addToBackStack(null)
				.commitAllowingStateLoss();
	    	}
		    }
		    catch (IllegalArgumentException e)
		    {
		    	if(fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
		    		
		    		// The alert can only be closed with its OK button, whose listener does nothing
		    		// else.
		    		AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();  			
		    		alertDialog.setTitle("Attention:");
		    		alertDialog.setCanceledOnTouchOutside(false);
		    		alertDialog.setCancelable(false);
		    		alertDialog.setMessage(fragment.getString(R.string.search_results_exception));
		    		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new AlertOkListener2(this));
		    		alertDialog.show();  

		    }		    					
    }
}
}
