/*
 * Runs a search off the main thread and then shows its results. onPreExecute clears selections and
 * shows a loading overlay. doInBackground passes the first string parameter and the owner's search
 * options to MainFragment2.search. onPostExecute hides the overlay. If the fragment's activity is
 * still alive, it then either shows a failure toast or swaps in a SearchResultsFragment titled
 * with the result count. The phases share searchFailed and static fields of MainFragment2.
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

public class SearchTask2 extends AsyncTask {
    /**
     * Strong reference used for searchOptions, searchFlag, the fragment manager and
     * resultsFragment.
     */
    final FormulaCategoryListFragment owner;
    private LoadingOverlay progress;
    Context context;
    Context appContext;
    /**
     * Weak reference to the second constructor argument. It is checked before any UI is touched,
     * so a gone or finishing activity gets no toast, fragment or alert.
     */
    private final WeakReference<FormulaCategoryListFragment> ownerRef;
    /**
     * Reset in onPreExecute, set in the background phase and read in the post phase.
     */
    private boolean searchFailed;

    @Override
    public Object doInBackground(Object[] params) {
        // AsyncTask passes params as Object[]. Copying into String[] throws ArrayStoreException if
        // any parameter is not a String.
        return(runSearch(java.util.Arrays.copyOf(params, params.length, String[].class)));
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast holds because runSearch always returns an Integer, which is 0 when the search
        // fails.
        showResult((Integer)result);
    }

    public SearchTask2(FormulaCategoryListFragment listFragment,
                       FormulaCategoryListFragment fragment) {
        super();
        this.owner = listFragment;
        // appContext holds the same fragment context, not a separate application context.
        this.context = fragment.getContext();
        this.appContext = this.context;
        ownerRef = new WeakReference<>(fragment);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();
        progress = new LoadingOverlay(context);
        progress.show();
        searchFailed = false;
    }

    // Runs the search for the first string and returns the number of results.
    public Integer runSearch(String... strings) {
        int result = 0;
        // Only the first string is used, and callers must pass at least one. An empty array throws
        // here, outside the try.
        String searchString = strings[0];
        try {
            result = MainFragment2.search(searchString, this.owner.searchOptions, this.appContext);
        } catch (IllegalStateException e) {
            // Remember the failure so that the result is not shown.
            searchFailed = true;
            // Only IllegalStateException is caught. Its message and the search string are attached
            // as custom keys before the exception itself is logged.
            Crashlytics.getInstance().core.setString("myVariable", 	e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", searchString);
            Crashlytics.getInstance().core.logException(e);
        }
        return result;
    }

    protected void showResult(Integer result) {
        super.onPostExecute(result);
        // These static flags are updated even when the search failed or the activity is gone.
        MainFragment2.isSearching = this.owner.searchFlag;
        MainFragment2.searchDone = true;
        // The overlay is hidden before either branch, so it does not stay on screen after the task
        // ends.
        this.progress.hide();
        if (searchFailed) {
            // The search failed; tell the user.
            //Check to make sure there is still an activity present when the task completes.
            if (ownerRef.get() != null && ownerRef.get().getActivity() != null && !ownerRef.get().getActivity().isFinishing()) {
                Toast toast = Toast.makeText(ownerRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                // Halving the toast's default offsets pulls it closer to the exact center.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } else {
            try {
                // Check to make sure there is still an activity present when the task completes.
                if (ownerRef.get() != null && ownerRef.get().getActivity() != null && !ownerRef.get().getActivity().isFinishing()) {
                    // Example: 12 results give the title "12 TCM Items", which is pushed onto the
                    // front of the navigation stack.
                    MainFragment2.resultsTitle = result.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsVisible = true;
                    FragmentTransaction tr = this.owner.getFragmentManager().beginTransaction();
                    owner.resultsFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss lets the swap happen even after the activity has
                    // saved its state, though the change can then be lost on restore.
                    tr.replace(R.id.base_layout, owner.resultsFragment, "SearchArea")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException e) {
                // Check to make sure there is still an activity present when the task completes.
                if (ownerRef.get() != null && ownerRef.get().getActivity() != null && !ownerRef.get().getActivity().isFinishing()) {
                    // An IllegalArgumentException from the transaction shows this non-cancellable
                    // alert, whose OK handler does nothing.
                    AlertDialog alertDialog = new AlertDialog.Builder(ownerRef.get().getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(owner.getString(R.string.search_results_exception));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new ResultsErrorOkListener(this));
                    alertDialog.show();
                }
            }
        }
    }
}
