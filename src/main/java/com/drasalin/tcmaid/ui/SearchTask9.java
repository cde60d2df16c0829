/*
 * Background search that runs MainFragment2.search for one keyword and then shows the outcome. On
 * the UI thread, onPreExecute resets MainFragment2 selections and shows a loading overlay;
 * doInBackground then runs runSearch off that thread. onPostExecute hands the Integer count to
 * showResults, which updates MainFragment2's shared static search state and hides the overlay. It
 * then shows either an error toast or SearchResultsFragment, each only after checking that the
 * weakly held fragment and its activity still exist and are not finishing.
 */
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

public class SearchTask9 extends AsyncTask {
    Context context;
    /**
     * Both fields hold the fragment's context as captured at construction, so the search keeps a
     * context even if the fragment later detaches.
     */
    Context searchContext;
    private final WeakReference<TongueDiagDetailFragment> fragmentRef;
    /**
     * This flag is set only in runSearch on the background thread and read in showResults;
     * AsyncTask makes that write visible to onPostExecute.
     */
    private boolean searchFailed;
    private LoadingOverlay progressDialog;
    /**
     * host supplies trueFlag, falseFlag and the fragment manager for the results screen, and
     * unlike fragmentRef it is held strongly.
     */
    final TongueDiagDetailFragment host;

    public SearchTask9(TongueDiagDetailFragment host, TongueDiagDetailFragment fragment) {
        this.host = host;
        context = fragment.getContext();
        searchContext = context;
        // Use a WeakReference to ensure the Fragment can be garbage collected
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();
        searchFailed = false;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Copies the Object[] into a String[] for runSearch's varargs; a parameter that is not a
        // String makes the copy throw ArrayStoreException.
        return runSearch(java.util.Arrays.copyOf(params, params.length, String[].class));
    }


    /**
     * Returns the count from MainFragment2.search. Only keywords[0] is used, so at least one
     * keyword is required. On IllegalStateException the count stays 0 and searchFailed is set.
     */
    public Integer runSearch(String... keywords) {
        int searchResults = 0;
        String lookup = keywords[0];
        try {
            searchResults = MainFragment2.search(lookup, host.trueFlag,searchContext);
        } catch(IllegalStateException e) {
            searchFailed = true;
            // The exception message and the search string are attached as Crashlytics keys before
            // the exception is logged, so the report carries both.
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", lookup);
            Crashlytics.getInstance().core.logException(e);
        }
        return searchResults;
    }


    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread, and the cast holds because doInBackground returns runSearch's
        // Integer.
        showResults((Integer) result);
    }


    protected void showResults(Integer result) {
        super.onPostExecute(result);
        // The shared static flags are updated before any early return below, so MainFragment2 sees
        // the search as finished even when no UI is shown.
        MainFragment2.isSearching = host.falseFlag;
        MainFragment2.searchComplete = true;
        progressDialog.hide();
        if (searchFailed) {
            // If the fragment was collected, or its activity is gone or finishing, nothing is
            // shown.
            if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null
                    || fragmentRef.get().getActivity().isFinishing()) {
                return;
            }
            Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
            // Centers the toast and halves its default offsets.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {
            try {
                if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null
                        || fragmentRef.get().getActivity().isFinishing()) {
                    return;
                }

                // For example, a result of 12 gives the title "12 TCM Items", which is also pushed
                // to the front of navigationStack.
                MainFragment2.resultsTitle = result.toString() + " TCM Items";
                MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                MainFragment2.usePresetTitle = true;

                MainFragment2.resultsReady = true;

                host.dialogFragment = new SearchResultsFragment();
                // The task can finish after the activity has saved its state, when a plain commit
                // would throw, hence commitAllowingStateLoss. The results screen replaces
                // base_layout under the tag SearchArea, and Back returns to the previous screen.
                host.getFragmentManager().beginTransaction().replace(R.id.base_layout, host.dialogFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();

            } catch (IllegalArgumentException e) {
                if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null
                        || fragmentRef.get().getActivity().isFinishing()) {
                    return;
                }

                // An IllegalArgumentException while opening the results screen shows a
                // non-cancelable alert whose single OK button dismisses it.
                AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(host.getString(R.string.search_results_exception));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new ResultsOkClickListener(this));
                alertDialog.show();
            }
        }
    }
}
