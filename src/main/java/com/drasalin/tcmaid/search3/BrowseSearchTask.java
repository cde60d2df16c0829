/*
 * Runs a search off the UI thread, then opens the results screen. onPreExecute resets selections
 * and shows a loading overlay. doInBackground passes the first string, with the owner's search
 * tab, to MainFragment2.search and returns the match count. onPostExecute hides the overlay, then
 * either shows a failure toast or sets the shared MainFragment2 results state and swaps a new
 * SearchResultsFragment into base_layout. Before any toast, dialog or transaction, the weak
 * reference is checked for a live fragment whose activity exists and is not finishing.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;

import java.lang.ref.WeakReference;

public class BrowseSearchTask extends AsyncTask {

    Context context;
    Context appContext;

    private LoadingOverlay progressDialog;
    private boolean failed;
    /**
     * Weak reference to the fragment; it is checked before any UI is shown and supplies the
     * activity used for the toast and the alert.
     */
    private final WeakReference<TongueDiagListFragment> fragmentRef;
    /**
     * Strong reference to the owner, read for searchTab, searchSource, its fragment manager and
     * its strings.
     */
    final TongueDiagListFragment owner;

    @Override
    public Object doInBackground(Object[] params) {
        // Copies the raw Object[] into a String[] for runSearch; a parameter that is not a String
        // makes this copy throw ArrayStoreException.
        return runSearch(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // The Integer from runSearch arrives as Object because the task uses raw AsyncTask types.
        showResults((Integer) result);
    }

    public BrowseSearchTask(final TongueDiagListFragment owner, TongueDiagListFragment fragment) {
        super();
        this.owner = owner;

        // Both contexts are the fragment's context, captured once at construction.
        this.appContext = this.context = fragment.getContext();

        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground, so selections are cleared and the overlay
        // is up before the search starts.
        MainFragment2.resetSelections();

        this.progressDialog = new LoadingOverlay(this.context);
        this.progressDialog.show();
        // Reset here because runSearch only ever sets failed to true.
        this.failed = false;
    }

    public Integer runSearch(String... parms) {
        // Only the first parameter is read; executing with no parameters throws
        // ArrayIndexOutOfBoundsException.
        String searchPhrase = parms[0];
        int count = 0;

        // An IllegalStateException marks the task as failed, records the message and phrase as
        // Crashlytics keys, logs the exception and leaves count at 0.
        try {
            count = MainFragment2.search(searchPhrase, this.owner.searchTab, this.appContext);
        } catch (IllegalStateException e) {
            this.failed = true;
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("mySearchString", searchPhrase);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }

        return count;
    }

    protected void showResults(Integer result) {
        super.onPostExecute(result);

        // The shared search flags are set on both success and failure, before the overlay is
        // hidden.
        MainFragment2.isSearching = this.owner.searchSource;
        MainFragment2.dirty = true;

        this.progressDialog.hide();

        if (this.failed) {
            if ((this.fragmentRef.get() != null) && (this.fragmentRef.get().getActivity() != null) && !this.fragmentRef.get().getActivity().isFinishing()) {
                final Toast toast = Toast.makeText(this.fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                // Centres the toast and halves its default offsets; for example, a Y offset of 64
                // becomes 32.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } else {
            try {
                if ((this.fragmentRef.get() != null) && (this.fragmentRef.get().getActivity() != null) && !this.fragmentRef.get().getActivity().isFinishing()) {
                    // A count of 12 gives the title "12 TCM Items", which is also pushed to the
                    // front of the navigation stack.
                    MainFragment2.resultsTitle = result.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsReady = true;

                    this.owner.resultsFragment = new SearchResultsFragment();
                    final androidx.fragment.app.FragmentTransaction transaction = this.owner.getFragmentManager().beginTransaction();
                    transaction.replace(R.id.base_layout, this.owner.resultsFragment, "SearchArea");
                    transaction.addToBackStack(null);
                    // Back returns to the previous content of base_layout, and
                    // commitAllowingStateLoss still commits if the activity state has already been
                    // saved.
                    transaction.commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException thrown while setting up the results shows a
                // non-cancelable alert whose OK button only closes it.
                if ((this.fragmentRef.get() != null) && (this.fragmentRef.get().getActivity() != null) && !this.fragmentRef.get().getActivity().isFinishing()) {
                    final AlertDialog dialog = new AlertDialog.Builder(this.fragmentRef.get().getActivity()).create();
                    dialog.setTitle("Attention:");
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.setMessage(this.owner.getString(R.string.search_results_exception));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new BrowseSearchTaskOkListener(this));
                    dialog.show();
                }
            }
        }
    }
}
