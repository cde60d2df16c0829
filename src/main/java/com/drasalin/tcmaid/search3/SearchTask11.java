/*
 * Runs a search off the main thread, then shows the result. onPreExecute clears selections and
 * shows a loading overlay. doInBackground converts the raw parameters to strings and calls
 * MainFragment2.search with the owner's searchScope. If that throws IllegalStateException, it
 * records the failure in Crashlytics and sets a flag. onPostExecute hides the overlay and then
 * either shows an error toast or sets a results title, adds it to search history, and replaces the
 * base layout with a new SearchResultsFragment. That fragment gets no arguments; the title and
 * ready flags are set as static fields of MainFragment2.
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

// ============================================================================
// START OF SearchTask11
// ============================================================================
public class SearchTask11 extends AsyncTask {
    /**
     * Reset to false in onPreExecute, set in runSearch on failure, and read in showResults to
     * choose between the toast and the results screen.
     */
    private boolean searchFailed;
    private LoadingOverlay progressDialog;
    Context appContext;  // Fragment context, used for the loading overlay

    Context context;  // Fragment context, used for the search

    final TxProtocolListFragment owner;

    /**
     * Held weakly, so the UI steps can check whether the fragment is gone before using its
     * activity.
     */
    private final WeakReference<TxProtocolListFragment> fragmentRef;

    /**
     * owner supplies the search scope, fragment manager and strings. fragment supplies the context
     * and is the one checked before any UI is shown.
     */
    public SearchTask11(TxProtocolListFragment owner, TxProtocolListFragment fragment) {
        this.owner = owner;

        appContext = fragment.getContext();
        context = appContext;

        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();

        progressDialog = new LoadingOverlay(appContext);
        progressDialog.show();

        searchFailed = false;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class turns the raw Object[] into String[]; a non-String
        // element throws ArrayStoreException.
        return runSearch(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    public Integer runSearch(String... strings) {
      int totalMatches = 0;

      // Only the first parameter is used, so the task must be executed with at least one string.
      String searchString = strings[0];

      // Only IllegalStateException is caught here; on that path totalMatches stays 0 and
      // searchFailed is set.
      try {
            totalMatches = MainFragment2.search(searchString, owner.searchScope, context);
        } catch(IllegalStateException illegalStateException) {
            searchFailed = true;

            Crashlytics.getInstance().core.setString("myVariable", illegalStateException.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", searchString);
            Crashlytics.getInstance().core.logException(illegalStateException);
        }

        return totalMatches;
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults ((Integer)result);
    }

    protected void showResults(Integer nMatches) {

        super.onPostExecute(nMatches);

        MainFragment2.isSearching = owner.searching;
            MainFragment2.searchCompleted = true;

        // The overlay is hidden before the early returns below, so it never stays up when the
        // fragment or activity is gone.
        progressDialog.hide();

        if(searchFailed) {
            // Shows nothing if the fragment has been collected, has no activity, or the activity
            // is finishing.
            if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing())
                return;

            final Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
            // The toast is centred, and its default offsets are halved.
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
        else {

            try {
                if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing())
                    return;

                // For example, 12 matches gives the title "12 TCM Items".
                MainFragment2.resultsTitle = nMatches.toString() + " TCM Items";

                // Add the item to the history
                MainFragment2.searchHistory.addFirst(MainFragment2.resultsTitle);
                MainFragment2.usePresetTitle = true;

                MainFragment2.resultsReady = true;

                FragmentTransaction ft = owner.getFragmentManager().beginTransaction();

                // Show the search results area
                owner.searchFragment = new SearchResultsFragment();
                ft.replace(R.id.base_layout, owner.searchFragment, "SearchArea");
                ft.addToBackStack(null);
                // Allowing state loss lets the replace go through even after the activity has
                // saved its state, at the cost of the change not being restored.
                ft.commitAllowingStateLoss();

            } catch (IllegalArgumentException e) {

                if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing())
                    return;

                // An IllegalArgumentException in the results step is reported with a
                // non-cancelable alert, and its OK button only closes it.
                AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();

                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(owner.getString(R.string.search_results_exception));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new ResultsErrorOkListener2(SearchTask11.this));
                alertDialog.show();
            }
        }
    }
}
// ============================================================================
// END OF SearchTask11
// ============================================================================
