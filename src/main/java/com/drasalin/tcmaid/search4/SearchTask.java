/*
 * Runs a MainFragment2 search in the background behind a loading overlay, then opens the results
 * screen on the owning fragment. onPreExecute shows the overlay, doInBackground copies its
 * parameters into a String array for runSearch, and onPostExecute hands the count to
 * onSearchFinished. runSearch temporarily replaces MainFragment2's shared whole-word and mode
 * settings and restores them afterwards. Results are only shown while the weakly referenced owner
 * still has an activity that is not finishing.
 */
package com.drasalin.tcmaid.search4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;

import java.lang.ref.WeakReference;

public class SearchTask extends AsyncTask {
	Context context;
	Context appContext;

	private LoadingOverlay progressDialog;
	
	/**
	 * Checked before any UI work so nothing is shown once the owner is gone; owner itself is used
	 * for the actual calls.
	 */
	private final WeakReference<SearchSpecificFragment> ownerRef;
	final SearchSpecificFragment owner;
	
	/**
	 * Set by runSearch when the search fails and read by onSearchFinished to choose between a
	 * toast and the results screen.
	 */
	private boolean hadError;
	
	public SearchTask(final SearchSpecificFragment _owner, final SearchSpecificFragment _bakedContext) {
		super();
		owner = _owner;
		context = _bakedContext.getContext();
		appContext = context;
		ownerRef = new WeakReference<SearchSpecificFragment>(_owner);
	}

	@Override
    public void onPreExecute() {
		progressDialog = new LoadingOverlay(context);
		progressDialog.show();
		hadError = false;
	}
	
	/**
	 * params[0] is the search text. Example: with wholeWordsChecked true and andMode 1, the search
	 * runs with wholeWordsDefault and pathIndex, then true and 1 are put back, also after a caught
	 * IllegalStateException, which leaves the count at 0.
	 */
	public Integer runSearch(String... params) {
		final String matchedText = params[0];
		int locFoundCount = 0;
		// override search properties since we are searching with context
		final boolean waCheck = MainFragment2.wholeWordsChecked;
		final int waAndMode = MainFragment2.andMode;
		MainFragment2.wholeWordsChecked = MainFragment2.wholeWordsDefault;
		MainFragment2.andMode = MainFragment2.pathIndex; 
		try {
			locFoundCount = MainFragment2.search(matchedText, owner.trueFlag, appContext);
		} catch (IllegalStateException ex) {
			hadError = true;
			Crashlytics.getInstance().core.setString ( "myVariable", ex.getLocalizedMessage() );
			Crashlytics.getInstance().core.setString ("mySearchString", matchedText);
			Crashlytics.getInstance().core.logException ( ex );
		}
		// reset search properties
		MainFragment2.wholeWordsChecked = waCheck;
		MainFragment2.andMode = waAndMode;

		return locFoundCount;
	}

	@Override
	public Object doInBackground(Object[] params) {
		// A non-String parameter makes Arrays.copyOf throw ArrayStoreException.
		return runSearch(java.util.Arrays.copyOf(params, params.length, String[].class));
	}
	
	@Override
	protected void onPostExecute(Object thisResult) {
		onSearchFinished((Integer)thisResult);
	}
	
	protected void onSearchFinished(final Integer resultCount) {
		super.onPostExecute(resultCount);
		
		MainFragment2.searchCompleted = true;
		progressDialog.hide();
		
		if (hadError) {
			if (ownerRef.get() != null) {
				if (ownerRef.get().getActivity() != null) {
					if (!ownerRef.get().getActivity().isFinishing()) {
						final Toast toast = Toast.makeText(owner.getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
						toast.setGravity (Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
						toast.show();
					}
				}
			}
		} else {
			try {
				if (ownerRef.get() != null) {
					if (ownerRef.get().getActivity() != null) {
						if (!ownerRef.get().getActivity().isFinishing()) {
							// For 5 results the title is '5 TCM Items', pushed to the front of the
							// navigation stack; commitAllowingStateLoss lets the transaction go
							// through even after the activity has saved its state.
							MainFragment2.resultsTitle = resultCount.toString() + " TCM Items";
							MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
							MainFragment2.usePresetTitle = true;

							MainFragment2.resultsVisible = true;
							owner.detailFragment = new SearchResultsFragment();
							if (!owner.detailFragment.isAdded()) {
								final FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
								ft.replace(R.id.base_layout, owner.detailFragment, "SearchArea");
								ft.addToBackStack(null);
								ft.commitAllowingStateLoss();
							}
						}
					}
				}
			} catch (IllegalArgumentException e) {
				// An IllegalArgumentException while replacing the fragment is shown as an alert
				// that the user must close with OK.
				if (ownerRef.get() != null) {
					if (ownerRef.get().getActivity() != null) {
						if (!ownerRef.get().getActivity().isFinishing()) {
							final AlertDialog dialog = new AlertDialog.Builder(owner.getActivity()).create();
							dialog.setTitle("Attention:");
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
							dialog.setMessage(owner.getActivity().getString(R.string.search_results_exception));
							dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SearchResultsDialogListener(this));
							dialog.show();
						}
					}
				}
			}
		}
	}
}
