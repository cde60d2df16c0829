/*
 * Background search started when a symptom is tapped in SymptomSearchFragment. runSearch turns
 * MainFragment2's whole-word option off and marks a search in progress for the length of the call,
 * then restores the option. showResults hides the loading overlay and either shows an error toast
 * or swaps in SearchResultsFragment. The count and title reach the results screen through static
 * MainFragment2 fields.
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

/*************************************************************************************************************************************/
class SearchTask2 extends AsyncTask
{
    Context context = null;

    private LoadingOverlay progressDialog;
    Context appContext = null;

    private final WeakReference<SymptomSearchFragment> fragmentRef;

    private boolean searchFailed = false;

    final SymptomSearchFragment owner;

    @Override
    public Object doInBackground(Object[] params) {
        // The raw AsyncTask passes Object[]; it is copied into a String[] for runSearch, and a
        // non-String parameter throws ArrayStoreException.
        return runSearch(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults((Integer) result);
    }

    /**
     * The context is captured at construction, and the fragment itself is kept only through a weak
     * reference for the later activity checks.
     */
    public SearchTask2(SymptomSearchFragment owner, SymptomSearchFragment fragment)
    {
        this.owner = owner;
        context = fragment.getContext();
        appContext = context;
        fragmentRef = new WeakReference<SymptomSearchFragment>(fragment);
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

        String searchQuery = params[0];
        // The user's whole-word setting is saved, turned off for this search, and restored below
        // once the search returns or fails with IllegalStateException.
        boolean originalWholeWord = MainFragment2.wholeWordsChecked;
        MainFragment2.wholeWordsChecked = false;


        MainFragment2.isSearching = true;
        // Cleared here as well as in onItemClick before the task starts.
        MainFragment2.dedupeJoin = false;

        try {
            // A failure leaves resultCount at 0 and sets searchFailed for showResults.
            resultCount = MainFragment2.search(searchQuery, owner.filterEnabled, appContext);
        }
        catch (IllegalStateException ise)
        {
            searchFailed = true;
        }

        MainFragment2.wholeWordsChecked = originalWholeWord;
        MainFragment2.isSearching = false;

        return resultCount;
    }

    //*****************************************************************************************************************
    protected void showResults(Integer result) {
        super.onPostExecute(result);

        // Marked complete and the overlay hidden before checking whether the activity is alive, so
        // both happen even when the results are dropped.
        MainFragment2.searchComplete = true;
        progressDialog.hide();

        if (searchFailed) {
            // The weak reference is null once the fragment has been collected; a detached or
            // finishing activity also means no toast is shown.
            if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing()) {
                // Activity is not running, do nothing
                return;
            }
            Toast toast = Toast.makeText(fragmentRef.get().getActivity(),
                    R.string.search_exception, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        } else {

            if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing()) {
                // Activity is not running, do nothing
                return;
            }

            // Example: a count of 5 gives "5 TCM Items", used as the preset title and pushed onto
            // the navigation stack.
            MainFragment2.resultsTitle = result.toString() + " TCM Items";

            MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
            MainFragment2.usePresetTitle = true;


            MainFragment2.hasResults = true;

            // Kept on the owner as searchAreaFragment and placed in base_layout under the tag
            // "SearchArea"; addToBackStack lets Back return to the symptom list.
            owner.searchAreaFragment = new SearchResultsFragment();

            FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
            ft.replace(R.id.base_layout, owner.searchAreaFragment, "SearchArea");
            ft.addToBackStack(null);
            ft.commitAllowingStateLoss();
        }
    }
}
