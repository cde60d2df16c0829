/*
 * AsyncTask that runs a search off the main thread and then opens the results screen. onPreExecute
 * clears selections and shows a loading overlay. doInBackground turns its parameters into strings
 * and calls MainFragment2.search with the first one and the fragment's searchFilter. onPostExecute
 * passes the count to showResults. showResults updates MainFragment2's static flags, hides the
 * overlay, and shows an error toast or swaps in a SearchResultsFragment. Screen changes happen
 * only while the weakly held fragment is still attached to an activity that is not finishing.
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

import java.lang.ref.WeakReference;

public class SearchTask5 extends AsyncTask {

    final HerbLinearFragment fragment;
    Context context;
    Context appContext;
    /**
     * Used only for the attachment guards in showResults. The filter and the fragment manager come
     * from the strongly held fragment field.
     */
    private final WeakReference<HerbLinearFragment> fragmentRef;

    private com.drasalin.tcmaid.misc.LoadingOverlay progress;
    private boolean failed;

    public SearchTask5(HerbLinearFragment filterActivity, HerbLinearFragment searchResultsFragment) {
        this.fragment = filterActivity;
        // The fragment is held weakly so the task does not keep it alive
        this.context = searchResultsFragment.getContext();
        appContext = this.context;
        this.fragmentRef = new WeakReference<HerbLinearFragment>(searchResultsFragment);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();
        progress = new com.drasalin.tcmaid.misc.LoadingOverlay(this.context);
        progress.show();
        failed = false;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // Each parameter must be a String, or Arrays.copyOf throws ArrayStoreException. An empty
        // array makes params[0] throw in search.
        return search(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    public Integer search(String... params) {
        int success = 0;
        String mySearchString = params[0];
        try {
            // On IllegalStateException the count stays 0, failed is set for showResults, and the
            // message and search string are attached to the reported exception.
            success = MainFragment2.search(mySearchString, fragment.searchFilter, appContext);
        } catch (IllegalStateException ex) {
            failed = true;
            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", mySearchString);
            Crashlytics.getInstance().core.logException(ex);
        }
        return success;
    }

    @Override
    protected void onPostExecute(Object o) {
        showResults((Integer) o);
    }

    protected void showResults(Integer result) {
        super.onPostExecute(result);

        // These statics are updated even when the search failed, so callers see searchDone after
        // every run.
        MainFragment2.isSearching = fragment.searchMode;
        MainFragment2.searchDone = true;

        progress.hide();

        if (failed) {

            if ((fragmentRef.get() != null) && (fragmentRef.get().getActivity() != null) && (!fragmentRef.get().getActivity().isFinishing())) {
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                // Centers the toast using half of its default offsets.
                toast.setGravity(Gravity.CENTER,
                        toast.getXOffset() / 2,
                        toast.getYOffset() / 2);
                toast.show();
            }
        } else {
            try {
                if ((fragmentRef.get() != null) && (fragmentRef.get().getActivity() != null) && (!fragmentRef.get().getActivity().isFinishing())) {

                    // A count of 12 gives the title "12 TCM Items". It becomes the newest entry at
                    // the front of the title history.
                    MainFragment2.resultsTitle = result.toString() + " TCM Items";
                    MainFragment2.resultsTitleHistory.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsReady = true;
                    FragmentTransaction fragmentTransaction = this.fragment.getFragmentManager().beginTransaction();

                    fragment.searchResultsFragment = new com.drasalin.tcmaid.search.SearchResultsFragment();
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state, where commit would throw. The back-stack entry lets
                    // Back return to the previous screen.
                    fragmentTransaction.replace(R.id.base_layout, fragment.searchResultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException ex) {
                if ((fragmentRef.get() != null) && (fragmentRef.get().getActivity() != null) && (!fragmentRef.get().getActivity().isFinishing())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this.fragmentRef.get().getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(fragment.getString(R.string.search_results_exception));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SearchErrorListener(this));
                    alertDialog.show();
                }
            }

        }

    }
}
