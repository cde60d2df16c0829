/*
 * Runs a point search off the UI thread and then opens the results screen. onPreExecute clears
 * MainFragment2's selections and shows a LoadingOverlay. doInBackground hands the first String
 * parameter to MainFragment2.search, and onPostExecute passes the returned count to showResult.
 * showResult resets the shared MainFragment2 search flags, hides the overlay, and then shows
 * either an error toast or a new SearchResultsFragment in R.id.base_layout.
 */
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

public class PhraseSearchTask extends AsyncTask {
    Context context, searchContext;
    /**
     * Holds the second constructor argument weakly. It is checked before any toast, transaction or
     * alert, so a cleared, detached or finishing owner gets no UI.
     */
    private final WeakReference<PointDetailFragment> ownerRef;
    final PointDetailFragment owner;
    /**
     * Set only in search's catch block and read in showResult; AsyncTask makes writes in
     * doInBackground visible to onPostExecute.
     */
    private boolean errorOccurred;
    private LoadingOverlay progressDialog;

    public PhraseSearchTask(PointDetailFragment owner, PointDetailFragment activity) {
        this.owner = owner;
        context = activity.getContext();
        searchContext = context;
        ownerRef = new WeakReference<PointDetailFragment>(activity);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();
        errorOccurred = false;
    }

    @Override
    public Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class turns the Object[] parameters into a String[]. A
        // non-String element throws ArrayStoreException, and execute needs at least one argument
        // because search reads args[0].
        return search(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Integer) result);
    }

    public Integer search(String... args) {

        int searchResults = 0;
        String text = args[0];

        try {
            // On IllegalStateException the count stays 0, and errorOccurred makes showResult show
            // a toast instead of results.
            searchResults = MainFragment2.search(text, owner.flagOn, searchContext);
        } catch (IllegalStateException e) {
            errorOccurred = true;

            // Exception handling: save off the exception triggers and log it
            Crashlytics.getInstance().core
                    .setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core
                    .setString("mySearchString", text);
            Crashlytics.getInstance().core
                    .logException(e);
            return searchResults;
        }

        return searchResults;
    }

    protected void showResult(Integer result) {
        super.onPostExecute(result);

        MainFragment2.isSearching = owner.flagOff;
        MainFragment2.searchFinished = true;

        progressDialog.hide();

        // The error path returns before navigation, so a failed search opens no results screen.
        if (errorOccurred == true) {
            if (ownerRef.get() != null)
                if (ownerRef.get().getActivity() != null)
                    if ((ownerRef.get().getActivity().isFinishing()) == false) {
                        Toast errorToast = Toast.makeText(ownerRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                        errorToast.setGravity(Gravity.CENTER, errorToast.getXOffset() / 2, errorToast.getYOffset() / 2);
                        errorToast.show();
                    }
            return;
        }

        try {
            if ((ownerRef.get() != null) && (ownerRef.get().getActivity() != null) && ((ownerRef.get().getActivity().isFinishing()) == false)) {

                // For example, 12 results give the title "12 TCM Items", which is pushed to the
                // front of titleStack.
                MainFragment2.resultsTitle = result.toString() + " TCM Items";
                MainFragment2.titleStack.addFirst(MainFragment2.resultsTitle);
                MainFragment2.usePresetTitle = true;
                MainFragment2.searchResultsPending = true;


                owner.parentFragment = new SearchResultsFragment();
                // addToBackStack lets Back return to the detail screen, and
                // commitAllowingStateLoss still commits after the activity has saved its state.
                owner.getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.base_layout, owner.parentFragment, "SearchArea")
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        } catch (IllegalArgumentException ie) {
            if ((ownerRef.get() != null) && (ownerRef.get().getActivity() != null) && ((ownerRef.get().getActivity().isFinishing()) == false)) {
                // Runs only when the block above throws IllegalArgumentException. The alert can be
                // left only through its OK button, because touch-outside and Back cancelling are
                // both turned off.
                AlertDialog alertDialog = new AlertDialog.Builder(ownerRef.get().getActivity()).create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(owner.getString(R.string.search_results_exception));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new PhraseSearchOkListener(this));
                alertDialog.show();
            }
        }
    }

}
