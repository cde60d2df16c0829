/*
 * Runs MainFragment2.search off the main thread and then moves the UI to a results screen.
 * onPreExecute resets MainFragment2 selections and shows a loading overlay. doInBackground turns
 * its raw arguments into strings for doSearch, which returns a count and flags an
 * IllegalStateException as failure. showResult clears the searching state and hides the overlay,
 * then shows an error toast or publishes a results title and swaps in a SearchResultsFragment.
 * Each UI step after the search first checks that the fragment's activity still exists and is not
 * finishing.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;

import java.lang.ref.WeakReference;

// ASYNC TASK TO HANDLE THE SEARCH (runs on a background thread).
public class SearchTask8 extends AsyncTask {
    private LoadingOverlay progressHelper;   // shown while the search runs
    private boolean searchFailed;             // flagged on IllegalStateException in query
    Context context, appContext;              // both hold the fragment's context
    final NutritionDetailFragment owner;
    /**
     * Weak, so a pending task does not keep a destroyed fragment alive; owner, by contrast, is
     * held strongly.
     */
    private final WeakReference<NutritionDetailFragment> fragmentRef;

    // Raw AsyncTask: forward the Object[] arguments to doSearch() and cast the
    // result back to Integer in onPostExecute().
    @Override
    public Object doInBackground(Object[] queries) {
        // Copies into a String[]; an argument that is not a String would raise ArrayStoreException
        // here.
        return doSearch(java.util.Arrays.copyOf(queries, queries.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Integer) result);
    }

    public SearchTask8(NutritionDetailFragment owner, NutritionDetailFragment fragment) {
        this.owner = owner;
        // The context is captured at construction, so the fragment must be attached when the task
        // is created.
        this.context = fragment.getContext();
        this.appContext = this.context;
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onPreExecute() {
        com.drasalin.tcmaid.MainFragment2.resetSelections();
        progressHelper = new LoadingOverlay(context);
        progressHelper.show();
        searchFailed = false;
    }

    public Integer doSearch(String... query) {
        int result = 0;

        try {
            // Only query[0] is searched, so execute() needs at least one argument; any extra
            // arguments are ignored.
            result = com.drasalin.tcmaid.MainFragment2.search(query[0], owner.trueFlag, appContext);
        } catch (IllegalStateException e) {
            // Set on the background thread and read in showResult; AsyncTask makes this write
            // visible to onPostExecute.
            searchFailed = true;

            // Attach the failing search string to the crash report.
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("mySearchString", query[0]);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }
        // A failed search returns 0, but showResult checks searchFailed before using the count.
        return result;
    }

    protected void showResult(Integer result) {
        super.onPostExecute(result);

        com.drasalin.tcmaid.MainFragment2.isSearching = owner.falseFlag;
        com.drasalin.tcmaid.MainFragment2.searchComplete = true;
        progressHelper.hide();

        if (searchFailed) {
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null
                    && !fragmentRef.get().getActivity().isFinishing()) {
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } else {
            try {
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null
                        && !fragmentRef.get().getActivity().isFinishing()) {
                    // For a count of 12, the title becomes "12 TCM Items" and is pushed onto the
                    // front of navigationStack.
                    com.drasalin.tcmaid.MainFragment2.resultsTitle = result.toString() + " TCM Items";

                    com.drasalin.tcmaid.MainFragment2.navigationStack.addFirst(com.drasalin.tcmaid.MainFragment2.resultsTitle);
                    com.drasalin.tcmaid.MainFragment2.usePresetTitle = true;

                    com.drasalin.tcmaid.MainFragment2.resultsReady = true;

                    owner.attachedFragment = new SearchResultsFragment();

                    // commitAllowingStateLoss lets the swap go ahead even if the activity has
                    // already saved its state, which can happen while the search runs in the
                    // background.
                    owner.getFragmentManager().beginTransaction().replace(R.id.base_layout, owner.attachedFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException i) {
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null
                        && !fragmentRef.get().getActivity().isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();

                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(owner.getString(R.string.search_results_exception));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new SearchErrorDialogListener(this));

                    alertDialog.show();
                }
            }
        }
    }

}
