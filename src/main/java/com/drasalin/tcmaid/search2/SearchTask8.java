/*
 * Runs a search off the UI thread and then shows its outcome. onPreExecute clears selections and
 * shows a loading overlay. doInBackground searches with the first string parameter. onPostExecute
 * hides the overlay, sets MainFragment2's shared flags, and then either shows an error toast or
 * records a results title and swaps in a SearchResultsFragment. The failed flag carries a
 * background IllegalStateException over to the UI step.
 */
package com.drasalin.tcmaid.search2;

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
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

public class SearchTask8
    extends AsyncTask
{
    private LoadingOverlay progressDialog;
    /**
     * Checked before each UI step, so a fragment that is gone or an activity that is finishing
     * skips the toast, the transaction or the alert.
     */
    private final WeakReference<ScalpListFragment> fragmentRef;
    final ScalpListFragment fragment;
    Context context, appContext;
    private boolean failed;

    @Override
    public Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any parameter is not a
        // String.
        return doSearch(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // doSearch returns 0 when the search threw, so the cast never meets null.
        showResult((Integer)result);
    }

    public SearchTask8(ScalpListFragment scalpListFragment, ScalpListFragment contextFragment)
    {
        super();
        this.fragment = scalpListFragment;
        context = contextFragment.getContext();
        // appContext is the same object as context, taken from the context fragment.
        appContext = context;
        this.fragmentRef = new WeakReference<>(contextFragment);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();
        failed = false;
    }

    public Integer doSearch(String... search) {
        int result = 0;
        String searchWordsIn = search[0];

        try {
            result = MainFragment2.search(searchWordsIn, fragment.trueFlag, appContext);
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught. The flag switches showResult to the error
            // toast, and the exception is reported together with the search text.
            failed = true;
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", searchWordsIn);
            Crashlytics.getInstance().core.logException(e);
        }
        return result;
    }

    protected void showResult(Integer result) {
        super.onPostExecute(result);
        MainFragment2.isSearching = fragment.falseFlag;
        MainFragment2.searchCompleted = true;
        progressDialog.hide();
        if (failed) {
            if ((fragmentRef.get() == null) ||
                (fragmentRef.get().getActivity() == null) ||
                (fragmentRef.get().getActivity().isFinishing())) {
                return;
            }
            Toast toast = Toast.makeText(fragmentRef.get().getActivity(),R.string.search_exception,Toast.LENGTH_LONG);
            // Both offsets are half the toast's defaults.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {
            try {

                if ((fragmentRef.get() == null) ||
                    (fragmentRef.get().getActivity() == null) ||
                    (fragmentRef.get().getActivity().isFinishing())) {
                    return;
                }

                // Example: a result of 12 gives the title "12 TCM Items".
                MainFragment2.resultsTitle = result.toString() + " TCM Items";
                MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                MainFragment2.usePresetTitle = true;
                MainFragment2.resultsReady = true;
                FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                fragment.parentFragment = new SearchResultsFragment();
                // commitAllowingStateLoss lets the swap go ahead even after the activity has saved
                // its state.
                transaction.replace(R.id.base_layout, fragment.parentFragment,
                    "SearchArea").addToBackStack(null).commitAllowingStateLoss();
            } catch (IllegalArgumentException e) {
                // If the transaction throws IllegalArgumentException, a non-cancelable alert is
                // shown instead.
                if ((fragmentRef.get() == null) ||
                    (fragmentRef.get().getActivity() == null) ||
                    (fragmentRef.get().getActivity().isFinishing())) {
                    return;
                }
                AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                alertDialog.setTitle("Attention:");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setMessage(fragment.getString(R.string.search_results_exception));
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new ResultsOkClickListener(this));
                alertDialog.show();
            }
        }
    }
}
