package com.drasalin.tcmaid;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;

import java.lang.ref.WeakReference;

/**
 * this class runs a search in the background, so the user interface stays
 * responsive, and shows the results once the search is done.
 */
public class SearchTask extends AsyncTask {
    /**
     * progress dialog to display dialog delay
     */
    private LoadingOverlay progressDialog;

    /**
     * flag for a failed result
     */
    private boolean failed;

    /**
     * whether the fragment was added when the search was asked for: the shopping cart that
     * FragmentBaseClass.startSearch opens next may replace it before the search thread looks
     */
    private boolean added;

    /**
     * fragment to operate in
     */
    final MainFragment2 fragment;

    /**
     * Taken from mainFragment2 in the constructor and used for the loading overlay.
     */
    Context context;

    /**
     * main fragment class being executed by
     */
    private final WeakReference<MainFragment2> fragmentRef;

    /**
     * reference to the fragment this was raised in.
     *
     * @param inFragment    the fragment where its being executed
     * @param mainFragment2 the fragment whose context and state are used
     */
    public SearchTask(MainFragment2 inFragment, MainFragment2 mainFragment2) {
        // inFragment is held strongly and used for the search and the transaction. mainFragment2
        // is held weakly and only checked before results are shown.
        fragment = inFragment;
        context = mainFragment2.getContext();
        fragmentRef = new WeakReference<>(mainFragment2);
        // Stored on the fragment so showSearchResult can begin its transaction on it.
        fragment.fragmentManager = fragment.getFragmentManager();
    }

    /**
     * instantiate a progress dialog
     */
    @Override
    public void onPreExecute() {
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();
        added = fragment.isAdded();
        // Reset on every run. An IllegalStateException or NullPointerException during the search sets it again.
        failed = false;
    }

    /**
     * search for items based on the parameter passed in.
     *
     * @param args the terms to search for
     * @return number of matching records
     */
    public Integer searchItems(String... args) {
        int result = 0;
        // Only the first term is searched, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        String mySearchString = args[0];
        try {
            // A fragment that was not added when the search was asked for returns zero without searching.
            if (added && fragment.getActivity() != null) {
                result = MainFragment2.search(mySearchString, fragment.enabled, MainFragment2.instance.getContext());
            }
        } catch (IllegalStateException exception) {
            failed = true;
            Crashlytics.getInstance().core.setString("myVariable", exception.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", mySearchString);
            Crashlytics.getInstance().core.logException(exception);
        } catch (NullPointerException exception) {
            // A NullPointerException also yields zero and marks the search as failed, so no
            // zero-result screen follows.
            failed = true;
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * @param params the search term
     * @see android.os.AsyncTask#doInBackground(Object[])
     */
    @Override
    public Object doInBackground(Object[] params) {
        // params must be a String array for this cast.
        return searchItems(java.util.Arrays.copyOf(params, params.length, String[].class));

    }

    /**
     * @see AsyncTask#onPostExecute(Object)
     */
    @Override
    protected void onPostExecute(Object result) {
        showSearchResult((Integer) result);
    }

    /**
     * hides the progress dialog and shows the search results.
     *
     * @param result number of matching records
     */
    protected void showSearchResult(Integer result) {
        super.onPostExecute(result);
        // The search flags are cleared before the overlay hides, whether or not the search failed.
        MainFragment2.isSearching = fragment.disabled;
        MainFragment2.searchCompleted = true;
        progressDialog.hide();
        if (!failed) {
            try {
                // Results are only shown while the activity is alive and not finishing.
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    // For example, 12 matches give the title "12 TCM Items", which also becomes
                    // the newest navigation entry.
                    MainFragment2.resultsTitle = result.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsShown = true;
                    fragment.currentFragment = new SearchResultsFragment();
                    FragmentTransaction transaction = fragment.fragmentManager.beginTransaction();
                    transaction.replace(R.id.base_layout, fragment.currentFragment, "SearchArea");
                    // Back returns to the screen shown before the results.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
                Crashlytics.getInstance().core.logException(exception);
            } catch (NullPointerException exception) {
                exception.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
                fragmentRef.get().getActivity().isFinishing();
            }
        }
    }
}
