/*
 * Runs a search off the UI thread and shows its outcome. onPreExecute clears selections and shows
 * a loading overlay, and doInBackground calls MainFragment2.search with the first phrase and the
 * fragment's id. onPostExecute hands the count to showResults, which hides the overlay and then
 * shows an error toast, a SearchResultsFragment titled with the count, or an alert if building
 * that view throws IllegalArgumentException. exceptionOccurred is set on the background thread and
 * read on the UI thread.
 */
package com.drasalin.tcmaid.search;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.LoadingOverlay;

import java.lang.ref.WeakReference;

public class SearchTask extends AsyncTask {
    final BaseFragment fragment;
    Context context;
    Context appContext;
    /**
     * Weakly held copy of fragmentIn, checked before any UI is shown so nothing appears once it or
     * its activity is gone.
     */
    private final WeakReference<BaseFragment> fragmentRef;
    private LoadingOverlay progressDialog;
    private boolean exceptionOccurred;

    public SearchTask(BaseFragment fragment, BaseFragment fragmentIn) {
        this.fragment = fragment;
        context = fragmentIn.getContext();
        // appContext is the same fragment context, not the application context.
        appContext = context;
        fragmentRef = new WeakReference<>(fragmentIn);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();
        this.exceptionOccurred = false;
    }

    @Override
    public Object doInBackground(Object[] parameter) {
        // Copying into String[] throws ArrayStoreException if any argument is not a String.
        String[] params = java.util.Arrays.copyOf(parameter, parameter.length, String[].class);
        return search(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        Integer count = (Integer) result;
        showResults(count);
    }

    public Integer search(String... searchPhrase) {

        Integer count = 0;
        // Only the first phrase is used, and at least one must be passed.
        String mySearchString = searchPhrase[0];
        try {
            // Only IllegalStateException is caught; count then stays 0 and the flag makes
            // showResults show the error toast.
            count = MainFragment2.search(searchPhrase[0], fragment.fragmentId, appContext);
        } catch (IllegalStateException exception) {
            this.exceptionOccurred = true;
            // The message and phrase are attached as custom keys before logging, so the report
            // carries them.
            Crashlytics.getInstance().core.setString("myVariable", exception.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", mySearchString);
            Crashlytics.getInstance().core.logException(exception);
        }
        return count;
    }

    protected void showResults(Integer count) {
        super.onPostExecute(count);

        // Search state is published to MainFragment2's statics before any outcome is shown.
        MainFragment2.isSearching = fragment.searchActive;
        MainFragment2.searchCompleted = true;
        progressDialog.hide();
        if (this.exceptionOccurred) {
            if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing()) {
                // Fragment is gone; nothing to show
            } else {
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } else {
            try {
                if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing()) {
                    // Fragment is gone; nothing to show
                } else {
                    // For example, a count of 12 gives the title 12 TCM Items, which is pushed
                    // onto the front of the navigation stack.
                    MainFragment2.resultsTitle = count.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsShown = true;

                    this.fragment.resultsFragment = new SearchResultsFragment();
                    FragmentTransaction ft = this.fragment.getFragmentManager().beginTransaction();
                    ft.replace(R.id.base_layout, fragment.resultsFragment, "SearchArea");
                    ft.addToBackStack(null);
                    // Allowing state loss avoids an exception if the activity has already saved
                    // its state when the search ends.
                    ft.commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException e) {
                if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing()) {
                    // Fragment is gone; nothing to show
                } else {
                    // The alert cannot be cancelled by touch or Back, so OK is the only way out.
                    AlertDialog tooManyResultsAlert = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                    tooManyResultsAlert.setTitle("Attention:");
                    tooManyResultsAlert.setCanceledOnTouchOutside(false);
                    tooManyResultsAlert.setCancelable(false);
                    tooManyResultsAlert.setMessage(this.fragment.getString(R.string.search_results_exception));
                    tooManyResultsAlert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new AlertOkListener(this));
                    tooManyResultsAlert.show();
                }
            }
        }
    }

}
