/*
 * Runs a search off the main thread. onPreExecute clears MainFragment2 selections and shows a
 * loading overlay. doInBackground passes the first query string to MainFragment2.search and
 * returns the row count. On the main thread, showResult then hides the overlay and either toasts a
 * failure or opens a SearchResultsFragment titled with that count. The searchFailed flag is
 * written by the background step and read afterwards, an order that AsyncTask guarantees.
 */
package com.drasalin.tcmaid.ui;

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

public class SearchTask2 extends AsyncTask<String, Void, Integer>
{
    /**
     * Set only when MainFragment2.search throws IllegalStateException; cleared in onPreExecute.
     */
    private boolean searchFailed;
    /**
     * Strong reference that supplies yes and no and runs the results transaction.
     */
    final ItemListFragment fragment;
    /**
     * Weak reference used to reach the activity, and only while that activity is still live and
     * not finishing.
     */
    private final WeakReference<ItemListFragment> fragmentRef;
    /**
     * appContext is the same object as context, taken from the second fragment at construction.
     */
    Context context, appContext;
    /** Overlay shown to the user while the search runs. */
    private LoadingOverlay progressDialog;

    /**
     * The two arguments may be the same fragment; the second must be attached so that getContext
     * returns a usable context.
     */
    public SearchTask2(ItemListFragment fragment1, ItemListFragment fragment2) {
        super();

        fragment = fragment1;
        context = fragment2.getContext();
        appContext = context;
        fragmentRef = new WeakReference<>(fragment2);
    }

    @Override
    public void onPreExecute()
    {
        // Runs on the main thread before the search and clears earlier selections.
        MainFragment2.resetSelections();

        progressDialog = new LoadingOverlay(context);
        progressDialog.show();

        searchFailed = false;
    }

    @Override
    public Integer doInBackground(String... params)
    {
        // Runs on a worker thread; its return value is delivered to onPostExecute.
        return search(params);
    }

    @Override
    protected void onPostExecute(Integer rowCount)
    {
        showResult(rowCount);
    }

    public Integer search(String... cityName)
    {
        // Only the first parameter is used as the query, so execute must pass at least one string.
        String queryString = cityName[0];
        // Stays 0 when the search throws, so a failed search reports zero rows.
        int rowCount = 0;

        try {
            rowCount = MainFragment2.search(queryString, fragment.yes, appContext);
        } catch (IllegalStateException e) {
            // Only IllegalStateException is caught; other exceptions propagate out of
            // doInBackground.
            searchFailed = true;

            // Crashlytics.
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            // The error text and the query are attached as custom keys before the exception is
            // logged, so the report carries both.
            Crashlytics.getInstance().core.setString("mySearchString", queryString);
            Crashlytics.getInstance().core.logException(e);
        }

        return rowCount;
    }

    protected void showResult(Integer rowCount) {
        // The base onPostExecute in AsyncTask does nothing.
        super.onPostExecute(rowCount);
        // On both the success and the failure path, isSearching takes the fragment's no value and
        // searchCompleted becomes true.
        MainFragment2.isSearching = fragment.no;
        MainFragment2.searchCompleted = true;

        // The overlay is hidden before any toast or results screen appears.
        progressDialog.hide();

        // If we have an error with search, alert user.
        if (searchFailed) {
            // Always check for null.
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                // Let them know search failed.
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                // Halving the default offsets keeps the toast close to the centre.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        } else {
            try {
                // Always check for null.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    // Now lets show the list of results.  Setup resultsTitle, place it on the stack and display results.
                    MainFragment2.resultsTitle = rowCount.toString() + " TCM Items";
                    // Example: 12 rows give the title "12 TCM Items", which is pushed to the front
                    // of navigationStack.
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsShown = true;
                    fragment.childFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss lets the replace go ahead even if the activity's
                    // state was already saved.
                    fragment.getFragmentManager().beginTransaction()
                            .replace(R.id.base_layout, fragment.childFragment, "SearchArea")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            } catch (IllegalArgumentException e) {
                // Always check for null.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    // An IllegalArgumentException while opening the results falls back to an alert
                    // that cannot be cancelled and closes only through its OK button.
                    AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();

                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(fragment.getString(R.string.search_results_exception));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SearchResultOkListener(this));
                    alertDialog.show();
                }
            }
        }
    }
}
