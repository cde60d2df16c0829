/*
 * Runs a search for a PointsListFragment in AsyncTask order: onPreExecute clears selections and
 * shows a loading overlay, doInBackground searches the first phrase through MainFragment2.search,
 * and onPostExecute passes the count to showResults. showResults clears the searching flag and
 * hides the overlay, then either shows an error toast or turns the count into a title and swaps a
 * new SearchResultsFragment into the base layout. searchFailed carries a failure from the
 * background thread to the UI thread.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.Context;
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

public class SearchTask5 extends AsyncTask {
	final PointsListFragment fragment;
	/**
	 * Weakly held host; each UI step below first checks that it and its activity are present and
	 * not finishing.
	 */
	private final WeakReference<PointsListFragment> fragmentRef;
	Context context, appContext;
	private LoadingOverlay progress;
	private boolean searchFailed;


	@Override
	public Object doInBackground(Object[] params) {
		// Converts the Object[] params to String[]; an element that is not a String throws
		// ArrayStoreException.
		return search(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		showResults((Integer) result);
	}


	public SearchTask5(PointsListFragment owner, PointsListFragment host) {
		fragment = owner;
		context = host.getContext();
		appContext = host.getContext();

		fragmentRef = new WeakReference<PointsListFragment>(host);

	}

	@Override
	public void onPreExecute() {
		MainFragment2.resetSelections();
		progress = new LoadingOverlay(context);
		progress.show();
		searchFailed = false;
	}

	public Integer search(String... searchPhrases) {
		Integer numResults = 0;
		// Only the first phrase is searched; calling with no phrases throws
		// ArrayIndexOutOfBoundsException.
		String searchPhrase = searchPhrases[0];
		try {
			numResults = MainFragment2.search(searchPhrase, fragment.trueValue, appContext);
		} catch (IllegalStateException e) {
			// An IllegalStateException leaves the count at 0 and sets the flag, then the message
			// and the phrase are attached to the crash report.
			searchFailed = true;
			Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
			Crashlytics.getInstance().core.setString("mySearchString", searchPhrase);
			Crashlytics.getInstance().core.logException(e);
		}
		return numResults;
	}

	protected void showResults(Integer numResults) {
		super.onPostExecute(numResults);
		MainFragment2.isSearching = fragment.falseValue;
		MainFragment2.searchCompleted = true;
		progress.hide();
		if (searchFailed) {
			if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
				Toast myToast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
				myToast.setGravity(Gravity.CENTER, myToast.getXOffset() / 2, myToast.getYOffset() / 2);
				myToast.show();
			}

		} else {

			try {
				if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
					// With 12 results the title becomes "12 TCM Items", which is also pushed onto
					// the front of the navigation stack.
					MainFragment2.resultsTitle = numResults.toString() + " TCM Items";
					MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
					MainFragment2.usePresetTitle = true;
					MainFragment2.showingSearchResults = true;
					FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
					fragment.resultsFragment = new SearchResultsFragment();
					transaction.replace(R.id.base_layout, fragment.resultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();

				}
			} catch (IllegalArgumentException iae) {
				// If the fragment swap throws IllegalArgumentException, a non-cancelable alert
				// with one OK button is shown instead.
				if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
					AlertDialog searchTaskAlert = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
					searchTaskAlert.setTitle("Attention:");
					searchTaskAlert.setCanceledOnTouchOutside(false);
					searchTaskAlert.setCancelable(false);
					searchTaskAlert.setMessage(fragment.getString(R.string.search_results_exception));
					searchTaskAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DismissClickListener(this));
					searchTaskAlert.show();
				}

			}

		}
	}
}
