/*
 * Runs a herb search off the main thread and shows the outcome for the formulas list fragment.
 * onPreExecute calls MainFragment2.resetSelections and shows a loading overlay. doInBackground
 * calls MainFragment2.search with the owner's search mode and returns the hit count. showResult
 * hides the overlay, then either toasts a failure or stores a results title in MainFragment2
 * static state and swaps in a SearchResultsFragment. UI is shown only while the weakly held
 * fragment and its activity are live.
 */
package com.drasalin.tcmaid.search3;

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
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;

import java.lang.ref.WeakReference;

public class SearchTask3 extends AsyncTask<String, Void, Integer>
{
    final FormulasListFragment owner;
    private final WeakReference<FormulasListFragment> ownerRef;
    Context context, appContext;
    private LoadingOverlay progressDialog;
    /**
     * Set only when the search throws IllegalStateException; it chooses between the failure toast
     * and the results screen.
     */
    private boolean searchFailed;

    /**
     * owner supplies the search mode and hosts the results. frag is held weakly through ownerRef,
     * which is checked before any toast, fragment or alert is shown.
     */
    public SearchTask3(FormulasListFragment owner, FormulasListFragment frag)
    {
        this.owner = owner;
        // Both context fields hold the fragment's context captured at construction; appContext is
        // what the search receives.
        appContext = context = frag.getContext();
        ownerRef = new WeakReference<FormulasListFragment>(frag);
    }

    @Override
    public void onPreExecute()
    {
        MainFragment2.resetSelections();
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();

        searchFailed = false;
    }

    @Override
    public Integer doInBackground(String... query)
    {
        // Only the first query string is used.
        String text = query[0];

        int counter = 0;
        try{
            counter = MainFragment2.search(text, owner.searchMode, appContext);
        }
        catch(IllegalStateException exc)
        {
            // counter stays 0 here, and the exception is sent to Crashlytics with its message and
            // the query.
            searchFailed = true;
            Crashlytics.getInstance().core.setString("myVariable", exc.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", text);
            Crashlytics.getInstance().core.logException(exc);

        }
        return counter;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        showResult(result);
    }

    protected void showResult(Integer result)
    {
        super.onPostExecute(result);
        // These static flags are set before the liveness check, so they change even when no
        // results screen is shown.
        MainFragment2.isSearching = owner.searchActive;
        MainFragment2.searchComplete = true;
        progressDialog.hide();
        if (searchFailed)
        {
            if(ownerRef.get() != null && ownerRef.get().getActivity() != null && !ownerRef.get().getActivity().isFinishing()) { // Verify owner and activity are available
                // Just show a toast that the search failed:
                Toast toast = Toast.makeText(ownerRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        }
        else
        {
            try {
                if(ownerRef.get() != null && ownerRef.get().getActivity() != null && !ownerRef.get().getActivity().isFinishing()) { // Verify owner and activity are available
                    // For example, a result of 12 gives the title 12 TCM Items, which is also
                    // pushed to the front of the navigation stack.
                    MainFragment2.resultsTitle = result.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsReady = true;

                    FragmentTransaction trans = owner.getFragmentManager().beginTransaction();

                        /* Create and show the search results fragment: */
                    owner.searchFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss lets the swap go through even after the activity has
                    // saved its state; the back stack entry lets Back return to the list.
                    trans.replace(R.id.base_layout, owner.searchFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();

                }
            }
            catch(IllegalArgumentException exc){
                // An IllegalArgumentException from the transaction becomes a non-cancelable alert
                // instead, under the same liveness check.
                if(ownerRef.get() != null && ownerRef.get().getActivity() != null && !ownerRef.get().getActivity().isFinishing()) { // Verify owner and activity are available
                    AlertDialog dlgAlert = new AlertDialog.Builder(ownerRef.get().getActivity()).create();
                    dlgAlert.setTitle("Attention:");
                    dlgAlert.setCanceledOnTouchOutside(false);
                    dlgAlert.setCancelable(false);
                    dlgAlert.setMessage(owner.getString(R.string.search_results_exception));
                    dlgAlert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SearchErrorListener(this));
                    dlgAlert.show();
                }
            }
        }
    }
}
