/*
 * Runs MainFragment2.search in the background for the first string passed to execute, showing a
 * LoadingOverlay until it ends. onPreExecute clears selections and shows the overlay. search
 * catches IllegalStateException, reports it to Crashlytics and sets hasError. onSearchFinished
 * hides the overlay, then either shows an error toast or records the results in MainFragment2's
 * static fields and swaps a SearchResultsFragment into base_layout. Each step that touches the
 * activity first checks that the weakly held fragment still has a live activity.
 */
package com.drasalin.tcmaid.search3;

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
import com.drasalin.tcmaid.search.SearchResultsFragment;

import java.lang.ref.WeakReference;

public class SearchTask extends AsyncTask
{
    /**
     * Both hold the fragment's context, captured in the constructor.
     */
    Context context,appContext;
    private LoadingOverlay progress;
    /**
     * Set in the background step and read in onSearchFinished; AsyncTask makes the background
     * write visible there.
     */
    private boolean hasError;
    /**
     * Used only to check that the fragment and its activity still exist before touching the UI.
     */
    private final WeakReference<DiagnosisListFragment> ownerRef;
    final DiagnosisListFragment owner;

    @Override
    public Object doInBackground(Object[] searchStrings) {
        // copyOf into String[] requires every argument to be a String, or it throws
        // ArrayStoreException.
        return search(java.util.Arrays.copyOf(searchStrings, searchStrings.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object searchResult) {
        // The cast holds because search returns an Integer.
        onSearchFinished((Integer) searchResult);
    }

    /**
     * owner supplies searchScope, searching and the fragment manager, while fragment supplies the
     * context and the weak reference.
     */
    public SearchTask(DiagnosisListFragment owner, DiagnosisListFragment fragment)
    {
        super();
        this.owner = owner;
        this.context = fragment.getContext();
        this.appContext = this.context;
        this.ownerRef = new WeakReference<DiagnosisListFragment>(fragment);
    }

    public void onPreExecute()
    {
        MainFragment2.resetSelections();
        this.progress = new LoadingOverlay(this.context);
        this.progress.show();
        this.hasError = false;
    }

    public Integer search(String... searchStrings)
    {
        int resultCount = 0;
        // Only the first string is searched, so at least one must be passed.
        String searchString = searchStrings[0];

        try
        {
            resultCount = MainFragment2.search(searchString, this.owner.searchScope, appContext);
        }
        catch (IllegalStateException e)
        {
            this.hasError = true;
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", searchString);
            Crashlytics.getInstance().core.logException(e);
        }

        // After a caught exception the count stays 0.
        return resultCount;
    }

    protected void onSearchFinished(Integer resultCount)
    {
        super.onPostExecute(resultCount);
        // Copies the owner's searching flag and marks the search complete before either branch
        // runs.
        MainFragment2.isSearching = this.owner.searching;
        MainFragment2.searchComplete = true;
        this.progress.hide();

        if (this.hasError)
        {
            // Toasts only while the activity exists and is not finishing.
            if ((ownerRef.get() != null) && (ownerRef.get().getActivity() != null) && (!ownerRef.get().getActivity().isFinishing()))
            {
                Toast toast = Toast.makeText(ownerRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        }
        else
        {
            try
            {
                if ((ownerRef.get() != null) && (ownerRef.get().getActivity() != null) && (!ownerRef.get().getActivity().isFinishing()))
                {
                    // With 12 results, the title reads "12 TCM Items" and is pushed to the front
                    // of navigationStack.
                    MainFragment2.resultsTitle = (resultCount.toString() + " " + "TCM Items");
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.hasResults = true;

                    FragmentTransaction transaction = this.owner.getFragmentManager().beginTransaction();

                    this.owner.searchResults = new SearchResultsFragment();
                    // Allows state loss because the task can finish after the activity has saved
                    // its state.
                    transaction.replace(R.id.base_layout, this.owner.searchResults, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            }
            catch (IllegalArgumentException e)
            {
                if ((ownerRef.get() != null) && (ownerRef.get().getActivity() != null) && (!ownerRef.get().getActivity().isFinishing()))
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(ownerRef.get().getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(this.owner.getString(R.string.search_results_exception));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchTaskErrorListener(this));
                    alertDialog.show();
                }
            }
        }
    }
}
