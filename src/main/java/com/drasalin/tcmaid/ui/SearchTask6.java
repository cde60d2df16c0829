/*
 * Runs a search on a background thread while a LoadingOverlay is shown, then opens a
 * SearchResultsFragment or reports the failure. onPreExecute resets MainFragment2's selections and
 * shows the overlay. doInBackground calls MainFragment2.search with params[0]. onPostExecute
 * updates the static search flags, hides the overlay and picks the outcome. A strong fragment
 * reference supplies fields and the fragment manager, while a weak one is checked so no UI is
 * shown once the Activity is gone or finishing.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;

import java.lang.ref.WeakReference;

public class SearchTask6 extends AsyncTask<String, Void, Integer> {


    final ScalpDetailFragment fragment;
    Context context;
    Context appContext;
    private final WeakReference<ScalpDetailFragment> fragmentRef;
    private LoadingOverlay progress;
    private boolean failed;

    /**
     * The Context is taken from the second argument at construction, so that fragment must be
     * attached when the task is created. appContext is the same Context.
     */
    public SearchTask6(ScalpDetailFragment fragment, ScalpDetailFragment fragmentClass) {
        this.fragment = fragment;
        this.context = fragmentClass.getContext();
        this.appContext = context;
        this.fragmentRef = new WeakReference<ScalpDetailFragment>(fragmentClass);
    }

    @Override
    public void onPreExecute() {

        MainFragment2.resetSelections();
        progress = new LoadingOverlay(context);
        progress.show();
        // Reset so a reused instance's flag cannot leak into this run.
        failed = false;
    }

    @Override
    public Integer doInBackground(String... params) {
        int returnNumber = 0;
        try {
            String searchPhrase = params[0];
            // Only params[0] is read, so execute needs at least one string.
            returnNumber = MainFragment2.search(searchPhrase, fragment.defaultTrue, appContext);
        } catch (java.lang.IllegalStateException e) {
            // An IllegalStateException is logged to Crashlytics with the phrase and sends
            // onPostExecute down the failure path, with returnNumber still 0.
            failed = true;
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", params[0]);
            Crashlytics.getInstance().core.logException(e);
        }
        return returnNumber;
    }

    @Override
    protected void onPostExecute(final Integer number) {
        super.onPostExecute(number);

        // The static flags change before any Activity check, so they are updated even when nothing
        // is shown.
        MainFragment2.isSearching = fragment.defaultFalse;
        MainFragment2.searchComplete = true;

        progress.hide();

        if (failed) {
            // If the Activity is gone or finishing, the failure produces no message at all.
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception,
                        Toast.LENGTH_LONG);
                // Centres the toast and halves its default offsets.
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                return;
            }
        }
        else {
            try {

                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    // For example, 12 results gives the title "12 TCM Items", which is pushed onto
                    // the front of navigationStack.
                    MainFragment2.resultsTitle = number.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsShown = true;
                    fragment.dialogFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss commits even after the host saved its state, where
                    // commit would throw. The back-stack entry lets back return to the previous
                    // screen.
                    fragment.getFragmentManager().beginTransaction()
                            .replace(R.id.base_layout, fragment.dialogFragment, "SearchArea")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }

            } catch (IllegalArgumentException iae) {
                // An IllegalArgumentException from the block above shows a non-cancelable alert
                // whose OK button only closes it.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {

                    AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(fragment.getString(R.string.search_results_exception));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                            new SearchErrorOkListener2(this));
                    alertDialog.show();

                }
            }
        }
    }
}
