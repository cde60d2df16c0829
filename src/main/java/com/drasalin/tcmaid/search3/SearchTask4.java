/*
 * Searches within a herb list fragment's category on a worker thread, then opens the results
 * screen. onPreExecute clears MainFragment2's selections and shows a loading overlay.
 * doInBackground hands the first string and owner.categoryKey to MainFragment2.search.
 * onPostExecute hides the overlay; on success, while the fragment's activity is alive, it titles
 * the results, pushes that title onto MainFragment2.navigationStack and swaps a new
 * SearchResultsFragment into the base layout. A failed search produces a toast. The searchFailed
 * flag and MainFragment2's static fields carry state between the phases.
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

public class SearchTask4 extends AsyncTask {

    /**
     * Context of newFragment captured at construction; it backs the overlay and, via
     * searchContext, the search call.
     */
    Context context;
    Context searchContext;
    /**
     * Provides categoryKey for the search, categoryValue for MainFragment2.isSearching, and the
     * fragment manager for the results transaction.
     */
    final HerbListFragment owner;
    /**
     * A weak reference, so an unfinished task does not pin the fragment; every UI step first
     * checks that it and its activity are still usable.
     */
    private final WeakReference<HerbListFragment> fragmentRef;
    private LoadingOverlay progressDialog;
    private boolean searchFailed;

    /**
     * Converts the Object varargs into String[]; a non-String argument makes copyOf throw
     * ArrayStoreException.
     */
    @Override
    public Object doInBackground(Object[] serchStrings) {

        return search(java.util.Arrays.copyOf(serchStrings, serchStrings.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // Called on the UI thread with the Integer returned by doInBackground.
        showResults((Integer) result);
    }

    /**
     * inOwner drives the search and the fragment transaction, while newFragment gives the context
     * and is checked for liveness.
     */
    public SearchTask4(HerbListFragment inOwner, HerbListFragment newFragment) {
        super();

        owner = inOwner;

        // Captured once, so the task must be created while newFragment is attached; a detached
        // fragment has no context.
        context = newFragment.getContext();
        searchContext = context;

        fragmentRef = new WeakReference<>(newFragment);
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before the worker starts.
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

        // Only the first argument is used; executing with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String searchString = searchStrings[0];

        // Do the search
        try {
            // If IllegalStateException is thrown, resultCount remains 0.
            resultCount = MainFragment2.search(searchString, owner.categoryKey, searchContext);
        } catch (IllegalStateException e) {
            // showResults reads this flag to show a toast in place of the results; exceptions of
            // other types are not caught.
            searchFailed = true;

            // Logs the exception with its message and the search string as custom keys.
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", searchString);
            Crashlytics.getInstance().core.logException(e);

        }

        return resultCount;
    }

    // called when the search is complete
    protected void showResults(Integer resultCount) {
        // This reaches AsyncTask's own onPostExecute, not the override, so showResults is not
        // re-entered.
        super.onPostExecute(resultCount);

        // Updated before the failure check, so completion is recorded whether the search failed or
        // the fragment is gone.
        MainFragment2.isSearching = owner.categoryValue;
        MainFragment2.searchComplete = true;

        // Hide progress dialog
        progressDialog.hide();

        if (!searchFailed) {
            FragmentTransaction ft = null;
            try {
                // Nothing is shown if the fragment was collected or its activity is finishing by
                // the time the search ends.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    // For example, 5 results produce "5 TCM Items", which is added to the front of
                    // the navigation stack.
                    MainFragment2.resultsTitle = resultCount.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsShown = true;
                    // The transaction uses owner's fragment manager, while the liveness check
                    // looked at the weakly held fragment.
                    ft = owner.getFragmentManager().beginTransaction();
                    owner.searchFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss avoids the exception commit throws once state is
                    // saved; with the back stack entry, Back returns from the results.
                    ft.replace(R.id.base_layout, owner.searchFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException e) {
                // If the transaction throws IllegalArgumentException, for instance when
                // base_layout is not in the view, a non-cancellable alert is shown.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(owner.getString(R.string.search_results_exception));

                    // The OK listener does nothing, so the button just closes the alert.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchTaskDialogListener(this));

                    alertDialog.show();
                }
            }
        } else {
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                // Shown only when the search threw IllegalStateException.
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                // Centres the toast, offset by half its default offsets.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        }
    }

}
