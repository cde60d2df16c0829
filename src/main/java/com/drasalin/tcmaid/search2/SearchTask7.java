/*
 * Runs a search as an AsyncTask and then shows its outcome. onPreExecute clears the selections and
 * shows a loading overlay; doInBackground passes the first String parameter to
 * MainFragment2.search off the main thread; onPostExecute hands the count to showResult.
 * showResult hides the overlay, sets MainFragment2's static search flags, and then either shows a
 * toast on failure or replaces base_layout with a SearchResultsFragment. The searchFailed flag is
 * written on the background thread and read afterwards on the main thread.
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

public class SearchTask7 extends AsyncTask
{
	final LinearPulseDiagFragment owner;
    /**
     * Used for every check that the screen is still alive before any UI is shown.
     */
    private final WeakReference<LinearPulseDiagFragment> fragmentRef;

	@Override
	public Object doInBackground(Object[] params) {
		// The parameters must all be Strings, or the copy throws, and at least one is needed
		// because runSearch reads only the first.
		return runSearch(java.util.Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((Integer) result);
	}

    Context context;
    Context searchContext;

	/**
	 * The context for the overlay and for the search comes from the second argument, while
	 * searchType, searchArea and the fragment manager come from the first.
	 */
	public SearchTask7 (LinearPulseDiagFragment newOwner, LinearPulseDiagFragment dialogFragment) {
        super();
		owner = newOwner;
        context = dialogFragment.getContext();
        searchContext = context;

        fragmentRef = new WeakReference<>(dialogFragment);
    }

    private LoadingOverlay progress;
	private boolean searchFailed;
	@Override
	public void onPreExecute () {
        MainFragment2.resetSelections();
        progress = new LoadingOverlay(context);
        progress.show();
        searchFailed = false;
    }

	/**
	 * Only IllegalStateException is caught; it sets searchFailed, leaves the count at 0, and sends
	 * the message and the search string to Crashlytics.
	 */
	public Integer runSearch (String... fullWord) {
        int matchCount = 0;
        String fullWordString = fullWord[0];
        try {
            matchCount = MainFragment2.search(fullWordString, owner.searchType, searchContext);
        } catch (IllegalStateException ex) {
            searchFailed = true;
            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", fullWordString);
            Crashlytics.getInstance().core.logException(ex);
        }
        return matchCount;
    }

	protected void showResult (Integer numberOfTcmItems) {
        super.onPostExecute(numberOfTcmItems);

        // These static flags are set whether the search failed or not.
        MainFragment2.isSearching = owner.searchArea;
        MainFragment2.searchDone = true;

        progress.hide();
        if (searchFailed) {
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                // Halving the offsets moves the toast toward the exact center; offsets of 40 and
                // 100 become 20 and 50.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } else {
            try {
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    // A count of 12 gives the title "12 TCM Items", which is pushed onto the front
                    // of the title history.
                    MainFragment2.resultsTitle = numberOfTcmItems.toString() + " TCM Items";
                    MainFragment2.resultsTitleHistory.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.hasResults = true;
                    FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
                    owner.resultsFragment = new SearchResultsFragment();
                    // The back-stack entry lets Back return to the previous screen, and
                    // commitAllowingStateLoss does not throw if the state has already been saved.
                    ft.replace(R.id.base_layout, owner.resultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException illEx) {
                // An IllegalArgumentException from building or committing the results shows a
                // non-cancelable alert instead, which only its OK button closes.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    AlertDialog simpleAlert = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                    simpleAlert.setTitle("Attention:");
                    simpleAlert.setCanceledOnTouchOutside(false);
                    simpleAlert.setCancelable(false);
                    simpleAlert.setMessage(owner.getString(R.string.search_results_exception));
                    simpleAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new OkClickListener(this));
                    simpleAlert.show();
                }
            }
        }
    }
}
