/*
 * Runs a search off the UI thread and then shows its results. onPreExecute clears selections and
 * shows a loading overlay, and doInBackground counts matches through MainFragment2.search.
 * onPostExecute hides the overlay and either shows an error toast or replaces the base layout with
 * a SearchResultsFragment titled with the count. The host is held weakly, and nothing is shown
 * once its activity is gone or finishing.
 */
package com.drasalin.tcmaid.ui;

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

public class SearchTask3 extends AsyncTask {

    final EditorFragment fragment;
    Context appContext;
    Context activityContext;
    private boolean hadError;        // did an exception occur during query?
    private LoadingOverlay progress;
    private final WeakReference<EditorFragment> fragmentRef;

    @Override
    public Object doInBackground(Object[] params) {
        // Copies the params into a String[]; a non-String argument makes Arrays.copyOf throw
        // ArrayStoreException. Only params[0] is used.
        return countSearchResults(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        // The background result is an Integer, 0 when an IllegalStateException was caught.
        showResults((Integer) result);
    }

    /** Create an asynctask instance for performing a search. */
    public SearchTask3(EditorFragment fragment, EditorFragment host) {
        // fragment supplies the search flag and the fragment manager; host is held only weakly,
        // for the activity checks in showResults.
        this.fragment = fragment;
        this.activityContext = host.getContext();
        // Both contexts are the host's context, which the loading overlay is built on.
        this.appContext = activityContext;
        this.fragmentRef = new WeakReference<EditorFragment>(host);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();
        progress = new LoadingOverlay(appContext);
        progress.show();
        // Assume no errors unless proven otherwise
        hadError = false;
    }

    // Count the number of search results in the background.
    public Integer countSearchResults(String... args) {
        int resultCount = 0;
        String searchText = args[0];
        try {
            // Only IllegalStateException is caught; it leaves resultCount at 0 and sets hadError,
            // which AsyncTask makes visible in onPostExecute. Other exceptions are not caught
            // here.
            resultCount = MainFragment2.search(searchText, fragment.trueValue, activityContext);
        } catch (java.lang.IllegalStateException e) {
            hadError = true;
            // Records the message and the search text as custom keys before logging the exception
            // to Crashlytics.
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("mySearchString", searchText);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }
        return resultCount;
    }

    protected void showResults(Integer result) {
        super.onPostExecute(result);
        //Define globals
        MainFragment2.isSearching = fragment.falseValue;
        MainFragment2.searchCompleted = true;
        // The overlay is hidden on both paths, after the search flags are reset.
        progress.hide();
        if (hadError) {
            // The host, its activity and a non-finishing state are all required before anything is
            // shown.
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } else {
            try {
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    // Example: 12 results give the title "12 TCM Items", pushed onto the front of
                    // the navigation stack.
                    MainFragment2.resultsTitle = result.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsShown = true;
                    fragment.childFragment = new SearchResultsFragment();
                    FragmentTransaction transaction = fragment.getFragmentManager().beginTransaction();
                    // commitAllowingStateLoss lets the replace go through even after the
                    // activity's state was saved, where commit() would throw.
                    transaction.replace(R.id.base_layout, fragment.childFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the steps above ends in a non-cancelable alert
                // whose OK listener does nothing beyond closing it.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    android.app.AlertDialog.Builder dialog;
                    dialog = new android.app.AlertDialog.Builder(fragmentRef.get().getActivity());
                    AlertDialog alert = dialog.create();
                    alert.setTitle("Attention:");
                    alert.setCanceledOnTouchOutside(false);
                    alert.setCancelable(false);
                    alert.setMessage(fragment.getString(R.string.search_results_exception));
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchTaskOkListener(this));
                    alert.show();
                }
            }
        }

    }
}
