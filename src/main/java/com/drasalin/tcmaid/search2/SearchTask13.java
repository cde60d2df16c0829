/*
 * Background task that runs a search and then shows its results or an error. onPreExecute clears
 * selections and shows a loading overlay. doInBackground calls runSearch, which queries
 * MainFragment2.search with the fragment's database name and, on failure, sets a flag and reports
 * to Crashlytics. showResult updates MainFragment2's static search flags and hides the overlay.
 * Then, only while the weakly held fragment still has a live activity, it shows a failure toast or
 * pushes a results title and replaces the base layout with a new SearchResultsFragment.
 */
package com.drasalin.tcmaid.search2;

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
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

public class SearchTask13 extends AsyncTask<String, Void, Integer> {
    final LinearTxProtocolFragment fragment;
    Context context, appContext;
    private LoadingOverlay progressDialog;
    /**
     * Checked before every toast, transaction or alert, so showResult skips UI work once the
     * fragment is gone or its activity is missing or finishing.
     */
    private final WeakReference<LinearTxProtocolFragment> fragmentRef;
    /**
     * Set by runSearch on the worker thread and read by showResult afterwards; onPreExecute resets
     * it for each run.
     */
    private boolean searchFailed;

    public SearchTask13(LinearTxProtocolFragment linearTxProtocolFragment, LinearTxProtocolFragment fragmentRef) {
        this.fragment = linearTxProtocolFragment;
        this.context = fragmentRef.getContext();
        this.appContext = this.context;
        this.fragmentRef = new WeakReference<>(fragmentRef);
    }

    @Override
    protected void onPreExecute() {
        MainFragment2.resetSelections();
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();
        searchFailed = false;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return runSearch(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);
    }

    public Integer runSearch(String... params) {
        // Defaults to 0, so a failed search still passes a count of 0 to showResult.
        Integer result = 0;
        String textString = params[0];
        try {
            result = MainFragment2.search(textString, fragment.dbName, appContext);
        } catch (IllegalStateException e) {
            searchFailed = true;
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", textString);
            Crashlytics.getInstance().core.logException(e);
        }
        return result;
    }

    protected void showResult(Integer result) {
        super.onPostExecute(result);
        MainFragment2.isSearching = fragment.searching;
        MainFragment2.searchComplete = true;
        progressDialog.hide();
        if (searchFailed) {
            if (fragmentRef.get()==null) {
                return;
            }
            if (fragmentRef.get().getActivity()==null) {
                return;
            }
            if (fragmentRef.get().getActivity().isFinishing()) {
                return;
            }
            final Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {
            try {
                if (fragmentRef.get()==null) {
                    return;
                }
                if (fragmentRef.get().getActivity()==null) {
                    return;
                }
                if (fragmentRef.get().getActivity().isFinishing()) {
                    return;
                }
                // Example: a result of 12 gives the title "12 TCM Items", which is pushed to the
                // front of the navigation stack.
                MainFragment2.resultsTitle = result.toString() + " TCM Items";
                MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                MainFragment2.usePresetTitle = true;
                MainFragment2.resultsShown = true;

                androidx.fragment.app.FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
                fragment.resultsFragment = new SearchResultsFragment();
                // commitAllowingStateLoss lets the replace go ahead even if the activity state has
                // already been saved.
                ft.replace(R.id.base_layout, fragment.resultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
            } catch (IllegalArgumentException e) {
                if (fragmentRef.get()==null) {
                    return;
                }
                if (fragmentRef.get().getActivity()==null) {
                    return;
                }
                if (fragmentRef.get().getActivity().isFinishing()) {
                    return;
                }
                // show error message
                final AlertDialog msg = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                msg.setTitle("Attention:");
                msg.setCanceledOnTouchOutside(false);
                msg.setCancelable(false);
                msg.setMessage(fragment.getString(R.string.search_results_exception));
                msg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new ResultsClickListener(this));
                msg.show();
            }
        }
    }
}
