/*
 * Runs a search through MainFragment2.search on a background thread and then shows the outcome.
 * onPreExecute clears selections and shows a loading overlay, and the background step counts
 * matches using the owner's searchMode. Afterwards the overlay is hidden, static flags on
 * MainFragment2 are updated, and either a failure toast or a SearchResultsFragment titled with the
 * count is shown. UI work first checks, through a weak reference, that the search fragment's
 * activity exists and is not finishing.
 */
package com.drasalin.tcmaid.search2;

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

public class SearchTask12 extends AsyncTask {
    /**
     * Weak reference to the search fragment, used only to check that its activity is still alive
     * before touching the UI.
     */
    private final WeakReference<LinearTungFragment> ownerRef;
    private LoadingOverlay progress;
    final LinearTungFragment owner;
    private boolean failed;
    Context context;
    Context searchContext;

    public SearchTask12(LinearTungFragment mainFragment, LinearTungFragment searchFragment) {
        this.owner=mainFragment;
        // Both context fields come from the search fragment, which must be attached at
        // construction for getContext to return a context.
        this.context=searchContext=searchFragment.getContext();
        this.ownerRef = new WeakReference<>(searchFragment);
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // execute must be given String arguments, because copying any other element type into a
        // String[] throws ArrayStoreException. Only the first argument is used.
        return search(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object integer) {
        showResult((Integer) integer);
    }


    @Override // android.os.AsyncTask
    public void onPreExecute() {
        MainFragment2.resetSelections();
        this.progress = new LoadingOverlay(this.searchContext);
        this.progress.show();
        this.failed = false;
    }

    public Integer search(String... params) {
        String searchText = params[0];
        int count = 0;
        try {
            count = MainFragment2.search(searchText, this.owner.searchMode, this.context);
            return count;
        } catch (IllegalStateException e) {
            this.failed = true;
            Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", searchText);
            Crashlytics.getInstance().core.logException(e);
            return count;
        }
    }

    protected void showResult(Integer num) {
        super.onPostExecute(num);
        MainFragment2.isSearching = this.owner.searchFlag;
        MainFragment2.searchDone = true;
        this.progress.hide();
        if (this.failed) {
            if (ownerRef.get() != null) {
                if ((ownerRef.get().getActivity() != null) && (!ownerRef.get().getActivity().isFinishing())) {
                    Toast toast = Toast.makeText(ownerRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            }
            return;
        }
        try {
            if (ownerRef.get() != null) {
                if ((ownerRef.get().getActivity() != null) && (!ownerRef.get().getActivity().isFinishing())) {
                    // For example, 12 matches give the title "12 TCM Items", which is also pushed
                    // onto the front of navigationStack.
                    MainFragment2.resultsTitle = num.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsShown = true;
                    FragmentTransaction transaction = this.owner.getFragmentManager().beginTransaction();
                    this.owner.searchResultsFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss lets the commit proceed even after the activity has
                    // saved its state.
                    transaction.replace(R.id.base_layout, this.owner.searchResultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            }

        } catch (IllegalArgumentException ex)
        {
            // An IllegalArgumentException here shows a modal dialog that only its OK button
            // closes.
            if(ownerRef.get()!=null){
                if((ownerRef.get().getActivity() != null) && (!ownerRef.get().getActivity().isFinishing())){
                    final AlertDialog exceptionDialog=new AlertDialog.Builder(ownerRef.get().getActivity()).create();
                    exceptionDialog.setTitle("Attention:");
                    exceptionDialog.setCanceledOnTouchOutside(false);
                    exceptionDialog.setCancelable(false);
                    exceptionDialog.setMessage(this.owner.getString(R.string.search_results_exception));
                    exceptionDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",new SearchErrorClickListener(this));
                    exceptionDialog.show();
                }
            }
        }
    }
}
