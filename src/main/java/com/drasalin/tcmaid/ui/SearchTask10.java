package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.search.SearchResultsFragment;
import com.drasalin.tcmaid.misc.LoadingOverlay;

import java.lang.ref.WeakReference;

/**
 * <p>Background task that runs a database search for
 * {@link TungDetailFragment} and shows the results fragment when it
 * finishes. The fragment is also held weakly so the task can check that
 * it is still around.</p>
 */
public class SearchTask10 extends AsyncTask {

    // ---------------------------------------------------------------
    // Host fragment
    // ---------------------------------------------------------------

    final TungDetailFragment owner;

    /**
     * The task checks this reference before any UI work after the search. It needs a live fragment
     * whose activity exists and is not finishing.
     */
    private final WeakReference<TungDetailFragment> activityRef;

    // ---------------------------------------------------------------
    // Dialog
    // ---------------------------------------------------------------

    private LoadingOverlay progressDialog;

    // ---------------------------------------------------------------
    // State
    // ---------------------------------------------------------------

    Context context;

    /**
     * The constructor sets this to the same Context as context. It is the one passed to the
     * database search.
     */
    Context appContext;

    /**
     * Only the background catch sets this. showResults reads it on the UI thread to choose between
     * the error toast and the results.
     */
    private boolean searchFailed;

    // ---------------------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------------------

    /**
     * Creates a search task bound to the given fragment.
     *
     * @param owner the host fragment
     * @param activity the fragment supplying the context, held weakly
     */
    public SearchTask10(TungDetailFragment owner, TungDetailFragment activity) {
        this.owner = owner;
        // The context is taken at construction, so the fragment must be attached then, because
        // getContext() is null when it is not.
        context = activity.getContext();
        appContext = context;
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The phrase must be the first element of a String[], since the parameters are cast to
        // that type.
        return searchItems(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults((Integer) result);
    }

    /**
     * Shows the loading dialog on the UI thread.
     */
    @Override
    public void onPreExecute() {
        // Selections are cleared on the UI thread before the worker thread starts.
        MainFragment2.resetSelections();

        progressDialog = new LoadingOverlay(context);
        progressDialog.show();

        searchFailed = false;
    }

    /**
     * Runs a database search on a background thread.
     *
     * @param args search phrase
     * @return number of hits
     */
    public Integer searchItems(String... args) {

        int hits = 0;
        String searchArgs = args[0];

        try {
            // This runs on the worker thread. Only IllegalStateException is caught, and any other
            // exception leaves doInBackground uncaught.
            hits = MainFragment2.search(searchArgs, owner.trueFlag, appContext);

        } catch (IllegalStateException illegalState) {
            searchFailed = true;

            String message = illegalState.getLocalizedMessage();

            // The message and the phrase are attached as custom keys before logging, so the crash
            // report carries both.
            Crashlytics.getInstance().core.setString("myVariable", message);
            Crashlytics.getInstance().core.setString("mySearchString", searchArgs);
            Crashlytics.getInstance().core.logException(illegalState);

        } // End try catch.

        // The value is 0 after a failure, but showResults returns early on searchFailed, so that
        // count is never shown.
        return hits;
    }

    /**
     * Hides the dialog and navigates to the results fragment.
     *
     * @param hits number of matching records
     */
    protected void showResults(Integer hits) {
        super.onPostExecute(hits);

        // The search flags are cleared on both the success and the failure path.
        MainFragment2.isSearching = owner.falseFlag;
        MainFragment2.searchDone = true;

        // The overlay is hidden before any toast, alert or fragment change.
        progressDialog.hide();

        if (searchFailed) {

            if ((activityRef.get() != null)
                    && (activityRef.get().getActivity() != null)
                    && !activityRef.get().getActivity().isFinishing()) {

                Toast toast = Toast.makeText(activityRef.get().getActivity(),
                        R.string.search_exception, Toast.LENGTH_LONG);
                // Each default offset is halved. For example, a y offset of 64 becomes 32.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();

            }

            // No results fragment is shown after a failed search.
            return;

        } // End if.

        try {

            // Swap out the current fragment, only if it is still around.
            if ((activityRef.get() != null)
                    && (activityRef.get().getActivity() != null)
                    && !activityRef.get().getActivity().isFinishing()) {

                // With 12 hits the label reads "12 TCM Items" and is pushed to the front of
                // navigationStack.
                MainFragment2.resultsTitle = hits.toString() + " TCM Items";
                MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                MainFragment2.usePresetTitle = true;
                MainFragment2.resultsReady = true;

                // Create the search results fragment and view.
                owner.searchFragment = new SearchResultsFragment();
                // This replaces base_layout with the results tagged "SearchArea". Adding it to the
                // back stack lets Back return to the detail view.
                owner.getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.base_layout, owner.searchFragment, "SearchArea")
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

            } // End if.

        } catch (IllegalArgumentException iae) {
            // Show an alert dialog when the results fragment cannot be shown.
            if ((activityRef.get() != null)
                    && (activityRef.get().getActivity() != null)
                    && !activityRef.get().getActivity().isFinishing()) {

                AlertDialog dialog = new AlertDialog.Builder(activityRef.get().getActivity()).create();
                dialog.setTitle("Attention:");
                // The alert cannot be closed by an outside tap or Back, so only OK closes it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);

                dialog.setMessage(owner.getString(R.string.search_results_exception));

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DismissClickListener3(this));

                dialog.show();

            } // End if.
        } // End try catch.
    }

}
