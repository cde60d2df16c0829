/*
 * Runs a text search off the main thread, then shows the outcome in the fragment that started it.
 * onPreExecute resets the shared selections in MainFragment2 and shows a loading overlay.
 * doInBackground passes the first string parameter to MainFragment2.search. onPostExecute hides
 * the overlay and either shows a toast on failure or swaps in a SearchResultsFragment. The
 * searchFailed flag carries the outcome from the background thread to the main thread, and static
 * fields of MainFragment2 hold the results title, navigation stack and status flags.
 */
package com.drasalin.tcmaid.search3;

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
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

public class SearchTask6 extends AsyncTask {
    final PulseDiagListFragment fragment;
    Context context;
    Context appContext;
    private LoadingOverlay loadingDialog;
    /**
     * Held weakly so a fragment destroyed during the search can be collected; each UI step checks
     * that it and its activity still exist before touching them.
     */
    private final WeakReference<PulseDiagListFragment> fragmentRef;
    private boolean searchFailed; // if an exception happened, display a message

    @Override
    public Object doInBackground(Object[] params) {
        // AsyncTask is used raw here, so the untyped parameters are copied into a String array; an
        // execute call with no arguments would fail at params[0].
        return search(java.util.Arrays.copyOf(params, params.length, String[].class));
    } // end doInBackground(Object[] params)

    @Override
    protected void onPostExecute(Object result) {
        showResults((Integer)result);
    } // end onPostExecute(Object result)

    /**
     * caller supplies the search type, fragment manager and string resources, while ref supplies
     * the context and the weakly held reference; both may be the same fragment.
     */
    public SearchTask6(PulseDiagListFragment caller, PulseDiagListFragment ref) {
        super();
        this.fragment = caller;
        // Both contexts are taken from ref when the task is built, so ref must already be attached
        // to a context then.
        this.appContext = this.context = ref.getContext();
        fragmentRef = new WeakReference<PulseDiagListFragment>(ref);
    } // end SearchTask6()

    @Override
    public void onPreExecute() {
        // Reset the selections before searching
        MainFragment2.resetSelections();

        // For the screen overlay
        loadingDialog = new LoadingOverlay(context);
        loadingDialog.show();
        searchFailed = false;
    } // end onPreExecute()

    public Integer search(String... params) {
        String mySearchString = params[0];
        int numMatches = 0;

        try {
            // Do search
            numMatches = MainFragment2.search(mySearchString, fragment.searchType, appContext);

        } catch (IllegalStateException e1) {
            // Only IllegalStateException is caught; numMatches then stays 0, and the failure goes
            // to Crashlytics with the search string attached.
            searchFailed = true;
            Crashlytics.getInstance().core.setString("myVariable", e1.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", mySearchString);
            Crashlytics.getInstance().core.logException(e1);
        }
        return numMatches;
    } // end search(String... params)

    protected void showResults(Integer result) {
        super.onPostExecute(result);
        MainFragment2.isSearching  = fragment.searching;
        MainFragment2.searchFinished = true;

        // Done searching
        loadingDialog.hide();

        //----------------------------------------------------------
        // If my search string throws an exception, handle here
        if (searchFailed == true) {
            // The toast is skipped when the fragment was collected or its activity is gone or
            // finishing, because it needs a live activity.
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && ! fragmentRef.get().getActivity().isFinishing()) {
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                // Halving the default offsets keeps the centered toast close to the exact middle
                // of the screen.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } // error occurred during search
        else {
            // Send results to the next fragment
            try {
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && ! fragmentRef.get().getActivity().isFinishing()) {
                    // Store the results title for the back stack
                    MainFragment2.resultsTitle = result.toString() + " TCM Items";
                    // For 12 matches the title is "12 TCM Items", and it goes onto the front of
                    // the shared navigation stack.
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsShown = true;

                    // Show the SearchResultsFragment in the base layout
                    FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
                    fragment.resultsFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss lets the swap happen even after the activity has
                    // saved its state, where a plain commit would throw; the new fragment is kept
                    // on the caller for later access.
                    fragmentTransaction.replace(R.id.base_layout, fragment.resultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from building the transaction is reported in a
                // non-cancelable alert instead of crashing the app.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && ! fragmentRef.get().getActivity().isFinishing()) {
                    AlertDialog dialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                    dialog.setTitle("Attention:");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setMessage(fragment.getString(R.string.search_results_exception));
                    // The single button closes the dialog through the standard button handling;
                    // its listener adds no further action.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DismissDialogListener(this));
                    dialog.show();
                }

            }
        } // search did NOT fail
    } // end showResults(Integer result)

} // end class SearchTask6
