/*
 * Runs a category search off the UI thread, then shows the results screen. onPreExecute resets
 * MainFragment2's selections and shows a loading overlay. doInBackground passes the first string
 * and owner.categoryKey to MainFragment2.search. onPostExecute hides the overlay; if the search
 * did not fail and the fragment's activity is still alive, it pushes a results title onto
 * MainFragment2.navigationStack and replaces the base layout with a new SearchResultsFragment.
 * State is shared through MainFragment2's static fields and the searchFailed flag, which is set on
 * the worker thread and read on the UI thread.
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
import com.drasalin.tcmaid.search.SearchResultsFragment;
import com.drasalin.tcmaid.misc.LoadingOverlay;

import java.lang.ref.WeakReference;

public class SearchResultTask extends AsyncTask {

    /**
     * Taken from the new fragment at construction; it is used for the overlay and, through
     * searchContext, for the search.
     */
    Context context;
    Context searchContext;
    /**
     * Supplies categoryKey for the search, categoryValue for MainFragment2.isSearching, and the
     * fragment manager that shows the results.
     */
    final HerbCategoryListFragment owner;
    /**
     * Held weakly so a pending task does not keep the fragment alive; each UI step checks that it
     * still exists and its activity is not finishing.
     */
    private final WeakReference<HerbCategoryListFragment> fragmentRef;
    private LoadingOverlay progressDialog;
    private boolean searchFailed;

    /**
     * Copies the Object varargs into a String array; an argument that is not a String makes copyOf
     * throw ArrayStoreException.
     */
    @Override
    public Object doInBackground(Object[] serchStrings) {

        return search(java.util.Arrays.copyOf(serchStrings, serchStrings.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread with the Integer returned by doInBackground.
        showResults((Integer) result);
    }

    /**
     * inOwner runs the search and the transaction, while newFragment supplies the context and the
     * liveness checks; they may be different fragments.
     */
    public SearchResultTask(HerbCategoryListFragment inOwner, HerbCategoryListFragment newFragment) {
        super();

        owner = inOwner;

        // Read once here, so the task must be built while newFragment is attached, since a
        // detached fragment has no context.
        context = newFragment.getContext();
        searchContext = context;

        fragmentRef = new WeakReference<>(newFragment);
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before the background work starts.
        MainFragment2.resetSelections();

        progressDialog = new LoadingOverlay(this.context);

        // Show progress Dialog
        this.progressDialog.show();

        // Not failed by default
        searchFailed = false;
    }

    // automatically done on worker thread (separate from UI thread)
    public Integer search(String... searchStrings) {

        int resultCount = 0;

        // Only the first string is searched and any others are ignored; executing with no
        // arguments fails here with ArrayIndexOutOfBoundsException.
        String searchString = searchStrings[0];

        // Do the search
        try {
            // resultCount stays 0 if the search throws IllegalStateException.
            resultCount = MainFragment2.search(searchString, owner.categoryKey, searchContext);
        } catch (IllegalStateException e) {
            // Read by showResults, which then shows a toast instead of results; other exception
            // types are not caught here.
            searchFailed = true;

            // Attaches the message and the search string as custom keys to the logged exception.
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", searchString);
            Crashlytics.getInstance().core.logException(e);

        }

        return resultCount;
    }

    // called when the search is complete
    protected void showResults(Integer resultCount) {
        // super dispatches to AsyncTask's onPostExecute, not the override above, so it does not
        // loop back into showResults.
        super.onPostExecute(resultCount);

        // Set before the failure check, so the search is marked complete even when it failed or
        // the fragment is gone.
        MainFragment2.isSearching = owner.categoryValue;
        MainFragment2.searchComplete = true;

        // Hide progress dialog
        progressDialog.hide();

        if (!searchFailed) {
            FragmentTransaction ft = null;
            try {
                // The fragment may have been collected, or its activity closed, while the search
                // ran; then nothing is shown.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    // For example, 12 results give the title "12 TCM Items", which goes to the
                    // front of the navigation stack.
                    MainFragment2.resultsTitle = resultCount.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsShown = true;
                    // Uses owner's fragment manager, although liveness was checked on the weakly
                    // held fragment.
                    ft = owner.getFragmentManager().beginTransaction();
                    owner.searchFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss avoids the exception commit throws after the
                    // activity saved its state; the back stack entry lets Back return to the
                    // previous screen.
                    ft.replace(R.id.base_layout, owner.searchFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the transaction, such as a missing base_layout
                // container, shows a non-cancellable alert instead.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(owner.getString(R.string.search_results_exception));

                    // OK only closes the alert, because its listener does nothing.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchResultDialogListener(this));

                    alertDialog.show();
                }
            }
        } else {
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                // Centres the toast, shifted by half of its default offsets.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        }
    }

}
