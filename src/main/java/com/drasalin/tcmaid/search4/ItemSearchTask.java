/*
 * Runs a search for the first string parameter off the main thread through MainFragment2.search,
 * then shows either an error toast or a results screen. onPreExecute puts up a loading overlay,
 * doInBackground calls runSearch, and onPostExecute passes the count to showResults, which hides
 * the overlay. The result title and state reach SearchResultsFragment through static fields on
 * MainFragment2. A weak reference to the fragment lets the task skip UI work once the activity is
 * gone.
 */
package com.drasalin.tcmaid.search4;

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

/*****************************************************************************************************************/
class ItemSearchTask extends AsyncTask
{
    Context context = null;
    private LoadingOverlay progressDialog;
    /**
     * Written by runSearch on the worker thread and read by showResults on the main thread after
     * the search returns.
     */
    private boolean searchFailed = false;
    Context appContext = null;
    private final WeakReference<PreviousSearchFragment> fragmentRef;

    @Override
    public Object doInBackground(Object[] params) {
        // The raw AsyncTask passes an Object[], which is copied into a String[] for the varargs
        // runSearch; any non-String parameter throws ArrayStoreException here.
        return runSearch(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults((Integer) result);
    }


    final PreviousSearchFragment owner;

    /**
     * owner supplies the disabled flag and the fragment manager; fragment supplies the context and
     * the weak reference.
     */
    public ItemSearchTask(PreviousSearchFragment owner, PreviousSearchFragment fragment)
    {
        this.owner = owner;
        context = fragment.getContext();
        appContext = context;
        fragmentRef = new WeakReference<PreviousSearchFragment>(fragment);
    }

    @Override
    public void onPreExecute()
    {
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();
        searchFailed = false;
    }

    public Integer runSearch(String... params)
    {
        Integer resultCount = 0;
        // At least one parameter is required, otherwise ArrayIndexOutOfBoundsException is thrown.
        String searchQuery = params[0];
        try {
            resultCount = MainFragment2.search(searchQuery, owner.disabled, appContext);
        }
        catch (IllegalStateException ise)
        {
            // Only IllegalStateException is caught; the count stays 0 and showResults shows the
            // error toast instead of results.
            searchFailed = true;
        }

        return resultCount;
    }

    //*****************************************************************************************************************
    protected void showResults(Integer result) {
        super.onPostExecute(result);

        // Marked complete and the overlay hidden before the activity check, so both happen even
        // when the results are dropped.
        MainFragment2.searchComplete = true;
        progressDialog.hide();

        if (searchFailed) {
            if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing()) {
                // Activity is not running, do nothing
                return;
            }
            Toast toast = Toast.makeText(owner.getActivity(),
                    R.string.search_exception, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {

            if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing()) {
                // Activity is not running, do nothing
                return;
            }

            // Example: a count of 12 gives the title "12 TCM Items", which is then pushed onto the
            // front of the navigation stack.
            MainFragment2.resultsTitle = result.toString() + " TCM Items";

            MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
            MainFragment2.usePresetTitle = true;


            MainFragment2.hasResults = true;

            owner.childFragment = new SearchResultsFragment();

            FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
            ft.replace(R.id.base_layout, owner.childFragment, "SearchArea");
            ft.addToBackStack(null);
            // commitAllowingStateLoss lets the replace go through even if the activity saved its
            // state while the search ran; commit would throw in that case.
            ft.commitAllowingStateLoss();
        }
    }
}
