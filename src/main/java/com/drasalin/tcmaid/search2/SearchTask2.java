/*
 * Runs a search off the UI thread and then opens the results screen. onPreExecute clears
 * MainFragment2 selections, shows a LoadingOverlay and resets the failure flag. doInBackground
 * passes the first string to MainFragment2.search, and its item count goes through onPostExecute
 * to showResult. showResult hides the overlay, then shows an error toast or pushes a titled
 * SearchResultsFragment, falling back to an alert if that replacement throws. UI work happens only
 * while the weakly held fragment's activity exists and is not finishing.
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
import com.drasalin.tcmaid.search.SearchResultsFragment;
import com.drasalin.tcmaid.misc.LoadingOverlay;

import java.lang.ref.WeakReference;

/**
 * @brief Asynch task class for performing the search.
 */
public class SearchTask2 extends AsyncTask {
    /**
     * owner supplies the search source, fragment manager and strings. ownerRef weakly holds the
     * second constructor argument and gates all UI work.
     */
    final CategoryFragment owner;
    Context context, appContext;
    private LoadingOverlay progress;
    /**
     * Reset in onPreExecute, set in runSearch on a caught IllegalStateException, and read in
     * showResult.
     */
    private boolean failed;
    private final WeakReference<CategoryFragment> ownerRef;

    @Override
    public Object doInBackground(Object[] params) {
        // The untyped params array is copied into a String[]; a non-String element throws
        // ArrayStoreException.
        return runSearch(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Integer)result);
    }

    /**
     * @brief Constructor that sets the owner for the asynch task which was calling it, and the associated context.
     */
    public SearchTask2(CategoryFragment o, CategoryFragment c) {
        super();
        this.owner = o;
        // Both context fields take the context of c, so c must be attached when the task is built.
        this.context = c.getContext();
        this.appContext = context;
        this.ownerRef = new WeakReference<>(c);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();

        progress = new LoadingOverlay(this.context);
        progress.show();

        failed = false;
    }

    /**
     * @brief Executes the given search string.
     */
    public Integer runSearch(String... params) {
        // res stays 0 when the search throws, so a failed search reports 0 items. At least one
        // parameter is required, and only the first is used.
        int res = 0;
        String doSearchVal = params[0];
        try {
            res = MainFragment2.search(doSearchVal, owner.searchSource, appContext);
        } catch (IllegalStateException e) {
            // The exception message, the search string and the exception itself are sent to
            // Crashlytics before returning.
            failed = true;
            // add log entry to Crashlytics
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable",e.getLocalizedMessage());
            com.crashlytics.android.Crashlytics.getInstance().core.setString("mySearchString", doSearchVal);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        }
        return res;
    }

    /**
     * @brief Shows the results of the search if successful, otherwise shows an error message.
     */
    protected void showResult(Integer res) {
        // isSearching copies owner.searching, and searchCompleted is set even for failed searches,
        // before any activity check.
        super.onPostExecute(res);
        MainFragment2.isSearching = owner.searching;
        MainFragment2.searchCompleted = true;
        progress.hide();
        if (failed) {
            if (ownerRef.get() != null) {
                if ((ownerRef.get().getActivity() != null) && !ownerRef.get().getActivity().isFinishing()) {
                    Toast toast = Toast.makeText(ownerRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                    // The toast is centered with its default offsets halved.
                    toast.setGravity(Gravity.CENTER, (toast.getXOffset() / 2), (toast.getYOffset() / 2));
                    toast.show();
                }
            }
        } else {
            try {
                if (ownerRef.get() != null) {
                    if ((ownerRef.get().getActivity() != null) && !ownerRef.get().getActivity().isFinishing()) {
                        // The count becomes the title; for example, 42 gives "42 TCM Items",
                        // stored as resultsTitle and pushed onto the front of navigationStack.
                        String newTitle = new StringBuilder().append(res.toString()).append(" TCM Items").toString();
                        MainFragment2.resultsTitle = newTitle;
                        MainFragment2.navigationStack.addFirst(newTitle);
                        MainFragment2.usePresetTitle = true;
                        MainFragment2.searchResultsShown = true;
                        FragmentTransaction transaction = owner.getFragmentManager().beginTransaction();
                        owner.resultsFragment = new SearchResultsFragment();
                        // commitAllowingStateLoss lets the replacement proceed even after the
                        // activity has saved its state, and the back-stack entry lets Back return
                        // to the previous screen.
                        transaction.replace(R.id.base_layout, owner.resultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                    }
                }
            } catch (IllegalArgumentException e) {
                // If the replacement throws IllegalArgumentException, a non-cancelable alert
                // appears instead. Its OK listener does nothing, so tapping OK only closes it.
                if (ownerRef.get() != null) {
                    if ((ownerRef.get().getActivity() != null) && !ownerRef.get().getActivity().isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ownerRef.get().getActivity());
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle("Attention:");
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(owner.getString(R.string.search_results_exception));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new AlertOkListener(this));
                        alertDialog.show();
                    }
                }
            }
        }
    }
}
