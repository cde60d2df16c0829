/*
 * Runs a search off the main thread and then shows its results. onPreExecute resets selections,
 * shows a LoadingOverlay and clears the failure flag. doInBackground calls runSearch, which asks
 * MainFragment2 for the match count. onPostExecute hands the count to onSearchFinished, which
 * hides the overlay and, if the fragment's activity is still alive, either shows an error toast or
 * sets the results title and replaces the base layout with a new SearchResultsFragment.
 */
package com.drasalin.tcmaid.search2;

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

public class SearchTask14 extends AsyncTask<String, Integer, Integer> {
    /**
     * Weak reference used for the liveness checks that guard each UI update in onSearchFinished.
     */
    private final WeakReference<AuricularLinearFragment> fragmentRef;
    Context context, appContext;
    private LoadingOverlay progressDialog;
    final AuricularLinearFragment fragment;

    /**
     * Set in runSearch on the background thread and read in onSearchFinished; AsyncTask runs the
     * background step before onPostExecute.
     */
    private boolean failed;

    public SearchTask14(AuricularLinearFragment fragment, AuricularLinearFragment fragment2)
    {
        this.fragment = fragment;
        this.context = fragment2.getContext();
        this.appContext = context;
        fragmentRef = new WeakReference<>(fragment2);
    }

    // Before the tasks execution
    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();

        progressDialog = new LoadingOverlay(context);

        progressDialog.show();

        failed = false;
    }

    // During the background execution
    public Integer runSearch(String... params)
    {
        int count = 0;
        String theRow = params[0];

        // An IllegalStateException from the search sets failed and records the message and the
        // search string with Crashlytics; count then stays 0.
        try {
            count = MainFragment2.search(theRow, fragment.searchType, appContext);
        } catch (IllegalStateException e) {
            failed = true;

            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", theRow);
            Crashlytics.getInstance().core.logException(e);
       }

        return count;
    }

    // After the background execution
    protected void onSearchFinished(Integer count) {
        super.onPostExecute(count);

        // Search state is published to MainFragment2's static fields before the UI checks, so it
        // is set even when the activity is gone.
        MainFragment2.isSearching = fragment.searching;
        MainFragment2.searchComplete = true;

        progressDialog.hide();

        if (failed) {
            if ((fragmentRef.get() != null) && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } else {
            try {
                if ((fragmentRef.get() != null) && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    // For example, a count of 12 gives the title "12 TCM Items", which is also
                    // pushed onto the front of the navigation stack.
                    MainFragment2.resultsTitle = count.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;

                    MainFragment2.resultsReady = true;
                    androidx.fragment.app.FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
                    fragment.resultsFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss lets the transaction go through even after the
                    // activity's state was saved, and addToBackStack lets Back return to the
                    // previous fragment.
                    trans.replace(R.id.base_layout, fragment.resultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException ignored) {
                // An IllegalArgumentException while building the results screen is reported in a
                // non-cancelable alert that closes only through its OK button.
                if ((fragmentRef.get() != null) && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                    alertDialog.setTitle("Attention:");

                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(fragment.getString(R.string.search_results_exception));

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new ErrorDialogListener(this));
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Runs on the worker thread; params must hold the search phrase at index 0.
     */
    @Override
    public Integer doInBackground(String... params) {
        return runSearch(params);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        onSearchFinished(integer);
    }
}
