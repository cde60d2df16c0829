/*
 * Runs a search off the main thread while a loading overlay is shown, then opens the results
 * screen. onPreExecute clears MainFragment2's selections and shows the overlay. doInBackground
 * passes the string arguments to runSearch, which asks MainFragment2.search for a result count in
 * the fragment's scope, and onPostExecute hands that count to showResult. showResult hides the
 * overlay and sets MainFragment2's shared search flags. It then shows a toast on failure, or
 * pushes a title and swaps in a results fragment, with an alert if that swap throws
 * IllegalArgumentException.
 */
package com.drasalin.tcmaid.search2;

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

import java.lang.ref.WeakReference;

public class SearchTask10 extends AsyncTask {

    /**
     * Only the second constructor argument is held weakly. It is checked for null and a finishing
     * activity before each UI step.
     */
    private final WeakReference<LinearTcmNutritionFragment> fragmentRef;
    /**
     * Set on the background thread in runSearch and read in showResult, which AsyncTask runs on
     * the main thread afterwards.
     */
    private boolean searchFailed;
    private LoadingOverlay progress;
    Context context;
    Context appContext;
    final LinearTcmNutritionFragment fragment;

    @Override
    public Object doInBackground(Object[] oo) {
        // Copying into String[] throws ArrayStoreException if any argument is not a String.
        return this.runSearch(java.util.Arrays.copyOf(oo, oo.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        this.showResult((Integer) o);
    }

    public SearchTask10(LinearTcmNutritionFragment f, LinearTcmNutritionFragment linear) {
        this.fragment = f;
        this.context = linear.getContext();
        // This is the same object as context, taken from the fragment, not the application
        // context.
        this.appContext = context;
        this.fragmentRef = new WeakReference<>(linear);
    }

    @Override
    public void onPreExecute() {

        MainFragment2.resetSelections();
        progress = new LoadingOverlay(context);
        progress.show();
        searchFailed = false;
    }

    public Integer runSearch(String... params) {
        int search_results_size = 0;
        // Only the first argument is used; calling with no arguments throws
        // ArrayIndexOutOfBoundsException.
        String query = params[0];

        try {
            // An IllegalStateException leaves the count at 0, marks the search as failed and
            // records the query and message with Crashlytics. Other exceptions are not caught
            // here.
            search_results_size = MainFragment2.search(query, fragment.searchScope, appContext);
        } catch (IllegalStateException e) {
            searchFailed = true;
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("mySearchString", query);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }

        return search_results_size;
    }

    protected void showResult(Integer search_results_size) {

        super.onPostExecute(search_results_size);

        // These shared flags are set before the branch, so they change even when the search failed
        // or the activity is gone.
        MainFragment2.isSearching = fragment.isSearching;
        MainFragment2.searchFinished = true;
        progress.hide();

        if (searchFailed) {
            if ((fragmentRef.get() != null) && (fragmentRef.get().getActivity() != null)) {
                if (!fragmentRef.get().getActivity().isFinishing()) {

                    Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, (toast.getXOffset() / 2), (toast.getYOffset() / 2));
                    toast.show();
                }
            }
        } else {
            try {
                if ((fragmentRef.get() != null) && (fragmentRef.get().getActivity() != null)) {
                    if (!fragmentRef.get().getActivity().isFinishing()) {
                        // For 12 results the title becomes "12 TCM Items" and is pushed to the
                        // front of the navigation stack.
                        MainFragment2.resultsTitle = search_results_size.toString() + " TCM Items";
                        MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                        MainFragment2.usePresetTitle = true;
                        MainFragment2.showingSearchResults = true;

                        FragmentTransaction trans = fragment.getFragmentManager().beginTransaction();
                        fragment.resultsFragment = new SearchResultsFragment();
                        // commitAllowingStateLoss lets the swap go through even if the activity
                        // has already saved its state by the time the task finishes. The
                        // back-stack entry lets Back return to the previous screen.
                        trans.replace(R.id.base_layout, fragment.resultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                    }
                }

            } catch (IllegalArgumentException e) {

                // The alert cannot be cancelled by touch or back, so the user must press OK to
                // close it.
                if ((fragmentRef.get() != null) && (fragmentRef.get().getActivity() != null)) {
                    if (!fragmentRef.get().getActivity().isFinishing()) {
                        AlertDialog alertDialog = new android.app.AlertDialog.Builder(fragmentRef.get().getActivity()).create();

                        alertDialog.setTitle("Attention:");
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(fragment.getString(R.string.search_results_exception));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                new DismissClickListener2(this));
                        alertDialog.show();

                    }
                }
            }
        }
    }
}
