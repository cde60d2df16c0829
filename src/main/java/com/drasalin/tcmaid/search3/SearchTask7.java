/*
 * Runs a search off the main thread and shows the outcome. onPreExecute clears the shared
 * selections and shows a loading overlay. doInBackground calls the shared search with the owner's
 * flag; an IllegalStateException counts as a failure and is reported to Crashlytics. onPostExecute
 * hides the overlay and then shows a centred error toast, or pushes a results fragment with a
 * count title. If that replacement throws IllegalArgumentException, it shows an alert instead.
 * searchFailed carries the outcome from the background step to the result step.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;

import java.lang.ref.WeakReference;

public class SearchTask7 extends AsyncTask<String, Integer, Integer> {
    final ScalpListFragment owner;
    /**
     * Held weakly so the pending task does not keep the fragment alive; it is checked before each
     * piece of UI work.
     */
    private final WeakReference<ScalpListFragment> activityRef;
    /**
     * Set only by the background step, and read on the main thread after it completes.
     */
    private boolean searchFailed;
    private LoadingOverlay progress;
    Context context;
    Context appContext;

    public SearchTask7(ScalpListFragment owner, ScalpListFragment fragment) {
        super();
        this.owner = owner;
        this.context = fragment.getContext();
        this.appContext = this.context;
        this.activityRef = new WeakReference<>(fragment);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();
        this.progress = new LoadingOverlay(this.context);
        this.progress.show();
        // Cleared before the background step, which sets it only when the search throws.
        this.searchFailed = false;
    }

    public Integer search(String... query) {
        String searchString = query[0];
        // Zero stays the result when the search throws.
        int results = 0;
        try {
            results = MainFragment2.search(searchString, this.owner.enabledFlag, this.appContext);
        } catch (IllegalStateException illegal_e) {
            this.searchFailed = true;
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", illegal_e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("mySearchString", searchString);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(illegal_e);
        }
        return results;
    }

    protected void showResult(Integer result) {
        super.onPostExecute(result);
        // The shared search flags are updated before any early return, so they change even when no
        // UI is left to show the outcome.
        MainFragment2.isSearching = this.owner.disabledFlag;
        MainFragment2.searchDone = true;
        this.progress.hide();
        if (this.searchFailed) {
            // Nothing is shown if the fragment has been collected, has no activity, or its
            // activity is finishing.
            if (this.activityRef.get() == null || this.activityRef.get().getActivity() == null ||
                    this.activityRef.get().getActivity().isFinishing())
                return;
            Toast toast = Toast.makeText(this.activityRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);

            // Halves the toast's default offsets around the centre; for example, a y offset of 64
            // becomes 32.
            int hOffset = toast.getXOffset() / 2;
            int vOffset = toast.getYOffset() / 2;
            toast.setGravity(Gravity.CENTER, hOffset, vOffset);
            toast.show();
        } else {
            try {
                if (this.activityRef.get() == null || this.activityRef.get().getActivity() == null ||
                        this.activityRef.get().getActivity().isFinishing())
                    return;
                // For example, a count of 12 gives the title "12 TCM Items", which is also pushed
                // onto the navigation stack.
                MainFragment2.resultsTitle = result.toString() + " TCM Items";
                MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                MainFragment2.usePresetTitle = true;
                MainFragment2.navigationChanged = true;
                FragmentTransaction searchTransaction = this.owner.getFragmentManager().beginTransaction();
                this.owner.pendingFragment = new SearchResultsFragment();
                // commitAllowingStateLoss lets the replace go ahead after the activity has saved
                // its state, where a plain commit would throw.
                searchTransaction.replace(R.id.base_layout, this.owner.pendingFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
            } catch (IllegalArgumentException illegal_e) {
                if (this.activityRef.get() == null || this.activityRef.get().getActivity() == null ||
                        this.activityRef.get().getActivity().isFinishing())
                    return;

                // Back presses and outside touches cannot close this alert, so it stays until the
                // user taps OK.
                AlertDialog alertDialog = new AlertDialog.Builder(this.activityRef.get().getActivity()).create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(this.owner.getString(R.string.search_results_exception));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new AlertOkListener(this));
                alertDialog.show();
            }
        }
    }

    @Override
    public Integer doInBackground(String... param) {
        // Runs on the background thread, so search must not touch views.
        return search(param);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

}
