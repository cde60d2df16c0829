/*
 * Background search that shows a loading overlay, runs MainFragment2.search with the fragment's
 * searchMode on a worker thread, and then, on the main thread, either toasts a failure or opens a
 * SearchResultsFragment titled with the hit count. onPreExecute resets selections and clears
 * failed; searchInBackground sets failed, and handleResult reads it afterwards. Result UI is shown
 * only while the weakly held fragment still has an activity that is not finishing.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class SearchTask11 extends AsyncTask {
    Context context;
    Context appContext;
    /**
     * Held strongly for searchMode, searchFlag and the results field. fragmentRef is used only for
     * the liveness checks and as the toast and alert context.
     */
    final LinearTongueDiagFragment fragment;
    private final WeakReference<LinearTongueDiagFragment> fragmentRef;

    private LoadingOverlay progressDialog;
    private boolean failed;

    public SearchTask11(LinearTongueDiagFragment tFragment, LinearTongueDiagFragment actFrag) {
        super();
        fragment = tFragment;
        // context and appContext both hold this activity context, taken at construction.
        context = actFrag.getContext();
        appContext = context;
        fragmentRef = new WeakReference<>(actFrag);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();
        failed = false;
    }

    public Integer searchInBackground(String... sp) {
        int val = 0;
        // Only the first parameter is used as the phrase; execute must be given at least one
        // string.
        String searchPhrase = sp[0];
        try {
            val = MainFragment2.search(searchPhrase, fragment.searchMode, appContext);
        } catch (IllegalStateException ise) {
            // The error message and the phrase are recorded as crash-report keys before the
            // exception is logged. val stays 0.
            failed = true;
            Crashlytics.getInstance().core.setString("myVariable",
                ise.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", searchPhrase);
            Crashlytics.getInstance().core.logException(ise);
        }
        return val;
    }

    protected void handleResult(Integer result) {
        super.onPostExecute(result);

        // The flags are updated and the overlay hidden before the liveness checks, so this happens
        // even when no further UI is shown.
        MainFragment2.isSearching = fragment.searchFlag;
        MainFragment2.searchDone = true;
        progressDialog.hide();

        if (failed) {
            if (fragmentRef.get() == null) return;
            if (fragmentRef.get().getActivity() == null) return;
            if (fragmentRef.get().getActivity().isFinishing()) return;

            Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {
            try {
                if (fragmentRef.get() == null) return;
                if (fragmentRef.get().getActivity() == null) return;
                if (fragmentRef.get().getActivity().isFinishing()) return;

                // For example, a result of 12 gives "12 TCM Items", which is pushed onto the front
                // of navigationStack.
                MainFragment2.resultsTitle = result.toString() + " TCM Items";
                MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                MainFragment2.usePresetTitle = true;
                MainFragment2.showSearchResults = true;
                fragment.searchResults = new SearchResultsFragment();
                FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                transaction.replace(R.id.base_layout, fragment.searchResults, "SearchArea");
                transaction.addToBackStack(null);
                // commitAllowingStateLoss lets the transaction run even after the activity has
                // saved its state; that transaction is then not part of the saved state.
                transaction.commitAllowingStateLoss();
            } catch (IllegalArgumentException iae) {
                // An IllegalArgumentException during the results setup shows a non-cancelable
                // alert instead, whose OK button only closes it.
                if (fragmentRef.get() == null) return;
                if (fragmentRef.get().getActivity() == null) return;
                if (fragmentRef.get().getActivity().isFinishing()) return;

                AlertDialog hintAlert = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                hintAlert.setTitle("Attention:");
                hintAlert.setCanceledOnTouchOutside(false);
                hintAlert.setCancelable(false);
                hintAlert.setMessage(
                    fragment.getString(R.string.search_results_exception));
                hintAlert.setButton(
                    DialogInterface.BUTTON_POSITIVE,
                    "OK",
                    new SearchResultsOkListener2(this));
                hintAlert.show();
            }
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        // The varargs are copied into a String[]; a parameter that is not a String makes the copy
        // throw ArrayStoreException.
        return searchInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Integer)result);
    }
}
