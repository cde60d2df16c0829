package com.drasalin.tcmaid.search2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;

import java.lang.ref.WeakReference;

// Runs a search in the background and shows the results when it is done.
// The fragment is held through a weak reference so a finished activity is never touched.
public class SearchTask3 extends AsyncTask {

    /**
     * Strong reference used for the search options, the shared search state and the fragment
     * transaction. The weak reference below is only used for the activity checks.
     */
    final FormulasLinearFragment fragment;
    Context context;
    Context appContext;
    private LoadingOverlay progress;
    private final WeakReference<FormulasLinearFragment> fragmentRef;
    /**
     * Written in search() on the background thread and read in showResults() on the UI thread.
     * onPreExecute resets it so each run starts unflagged.
     */
    private boolean searchFailed;

    @Override
    public Object doInBackground(Object[] params) {
        return this.search(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // search() always returns an Integer, so this cast holds. After a failure the value is 0.
        this.showResults((Integer) result);
    }

    /**
     * The context is read here at once, so the second fragment must already be attached when the
     * task is built. Only the second fragment is held weakly.
     */
    public SearchTask3(FormulasLinearFragment f, FormulasLinearFragment fragment) {
        this.fragment = f;
        this.context = fragment.getContext();
        this.appContext = this.context;
        this.fragmentRef = new WeakReference<FormulasLinearFragment>(fragment);
    }

    @Override
    public void onPreExecute() {
        // Earlier selections are cleared before the overlay goes up and the search starts.
        MainFragment2.resetSelections();
        this.progress = new LoadingOverlay(context);
        this.progress.show();
        searchFailed = false;
    }

    /**
     * Only the first query string is searched. An empty params array throws
     * ArrayIndexOutOfBoundsException on the background thread.
     */
    public Integer search(String... queryFrag) {
        int result = 0;
        final String phrase = queryFrag[0];
        try {
            result = MainFragment2.search(phrase, this.fragment.searchOptions, appContext);
        }
        // a failed search is reported instead of crashing the task
        catch (IllegalStateException e) {
            searchFailed = true;
            // Add custom information to the crash report
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("mySearchString", phrase);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }
        // Stays 0 when the search threw. showResults then takes the failure branch and does not
        // use this value.
        return result;
    }

    /**
     * Runs on the UI thread.
     *
     * @param result the number of items found by the search
     */
    protected void showResults(Integer result) {
        super.onPostExecute(result);

        // Shared search state is updated before any activity check, so it changes even when
        // nothing is shown.
        MainFragment2.isSearching = this.fragment.isSearching;
        MainFragment2.searchDone = true;

        // Dismiss the loading overlay in every case
        this.progress.hide();

        //Check for search failure!
        if (searchFailed) {
            // The weak reference is read again at each check. The toast appears only while the
            // activity exists and is not finishing.
            if ((fragmentRef.get() != null) && (fragmentRef.get().getActivity() != null)) {
                if (!fragmentRef.get().getActivity().isFinishing()) {
                    Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                    // center the Toast
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            }
        } else {
            try {
                if ((fragmentRef.get() != null) && (fragmentRef.get().getActivity() != null)) {
                    if (!fragmentRef.get().getActivity().isFinishing()) {

                        // Example: 12 results give the title "12 TCM Items".
                        MainFragment2.resultsTitle = result.toString() + " TCM Items";
                        // This will insert the results for the most recent search
                        MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                        MainFragment2.usePresetTitle = true;
                        MainFragment2.resultsReady = true;

                        // Now create a new Results (Item) list
                        @SuppressLint("CommitTransaction")
                        FragmentTransaction ft = this.fragment.getFragmentManager().beginTransaction();
                        // Stored on the fragment so the new results fragment can be reached after
                        // the transaction.
                        this.fragment.resultsFragment = new SearchResultsFragment();
                        // Replace whatever is in the base_layout view with this fragment,
                        // and add the transaction to the back stack
                        ft.replace(R.id.base_layout, fragment.resultsFragment, "SearchArea");
                        // Commit the transaction
                        ft.addToBackStack(null).commitAllowingStateLoss();
                    }
                }
            }
            // Alert the user that the results could not be shown
            catch (IllegalArgumentException ex) {
                // Only show the dialog while the activity still exists and is not finishing
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
                    if (!fragmentRef.get().getActivity().isFinishing()) {
                        // The alert cannot be cancelled by back or by touching outside, so OK is
                        // the only way to close it.
                        AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                        alertDialog.setTitle("Attention:");
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(this.fragment.getString(R.string.search_results_exception));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SearchResultsOkListener(this));
                        alertDialog.show();
                    }
                }
            }
        }
    }
}
