/*
 * Runs a search off the main thread and then shows its outcome. onPreExecute resets global search
 * state and shows a loading overlay, doInBackground hands the first term to Globals.search, and
 * onPostExecute passes the count to showResults. That method hides the overlay and either toasts
 * an error or records a results title and swaps a SearchResultsFragment into base_layout. Shared
 * state lives in Globals and owner.currentFragment, and searchFailed carries the background
 * outcome to the main thread.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.Globals;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.search.SearchResultsFragment;
import com.drasalin.tcmaid.misc.LoadingOverlay;

import java.lang.ref.WeakReference;

public class SearchTask7 extends AsyncTask {
    /**
     * Supplies the enabled and disabled flags, strings and fragment manager; held strongly for the
     * task's life.
     */
    final ReaderFragment owner;
    Context context;
    Context appContext;
    private LoadingOverlay progress;
    /**
     * Set only when Globals.search throws IllegalStateException; it selects the error branch in
     * showResults.
     */
    private boolean searchFailed;
    /**
     * Weak handle checked before any UI work, so a gone or finishing activity gets no toast,
     * dialog or transaction.
     */
    private final WeakReference<ReaderFragment> ownerRef;

    public SearchTask7(ReaderFragment owner, ReaderFragment fragment) {
        super();
        this.owner = owner;
        // Both context fields hold the same fragment context, used by the overlay and
        // Globals.search.
        this.appContext = this.context = fragment.getContext();
        this.ownerRef = new WeakReference<>(fragment);
    }

    public void onPreExecute() {
        Globals.resetSearch();
        this.progress = new LoadingOverlay(this.context);
        this.progress.show();
        this.searchFailed = false;
    }

    public Object doInBackground(Object[] params) {
        // The terms are copied into a String[], whatever array execute was handed; only the first
        // element is searched.
        String[] terms = java.util.Arrays.copyOf(params, params.length, String[].class);
        return this.runSearch(terms);
    }

    public Integer runSearch(String... terms) {
        int count = 0;
        try {
            // Only terms[0] is searched, so execute needs at least one term.
            count = Globals.search(terms[0], owner.enabled, appContext);
        }
        catch (IllegalStateException e) {
            this.searchFailed = true;
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", terms[0]);
            Crashlytics.getInstance().core.logException(e);
        }

        return count;
    }

    protected void onPostExecute(Object result) {
        Integer count = (Integer)result;
        this.showResults(count);
    }

    protected void showResults(Integer count) {
        super.onPostExecute(count);
        // Global flags are updated before any activity check, so they change even when nothing is
        // shown.
        Globals.isSearching = this.owner.disabled;
        Globals.searchDone = true;
        this.progress.hide();
        if (this.searchFailed) {
            if (this.ownerRef.get() != null && this.ownerRef.get().getActivity() != null && !this.ownerRef.get().getActivity().isFinishing()) {
                Toast toast = Toast.makeText(this.ownerRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                // Halving the default offsets moves the centered toast, e.g. a y offset of 64
                // becomes 32.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } else {
            try {
                if (this.ownerRef.get() != null && this.ownerRef.get().getActivity() != null && !this.ownerRef.get().getActivity().isFinishing()) {
                    // The title is the count plus a suffix, e.g. 12 gives "12 TCM Items", and is
                    // pushed onto the front of the navigation stack.
                    Globals.resultsTitle = count.toString() + " TCM Items";
                    Globals.navigationStack.addFirst(Globals.resultsTitle);
                    Globals.usePresetTitle = true;
                    Globals.searchResultsReady = true;
                    this.owner.currentFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss lets the replace proceed after state has been saved;
                    // adding it to the back stack lets Back undo it.
                    this.owner.getFragmentManager().beginTransaction().replace(R.id.base_layout, this.owner.currentFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException e) {
                if (this.ownerRef.get() != null && this.ownerRef.get().getActivity() != null && !this.ownerRef.get().getActivity().isFinishing()) {
                    AlertDialog dialog = (new AlertDialog.Builder(this.ownerRef.get().getActivity())).create();
                    dialog.setTitle("Attention:");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setMessage(this.owner.getString(R.string.search_results_exception));
                    // -1 is DialogInterface.BUTTON_POSITIVE; its listener adds no action, so OK
                    // just closes the alert.
                    dialog.setButton(-1, "OK", new ResultsOkListener(this));
                    dialog.show();
                }
            }

        }
    }
}
