/*
 * Runs a search off the UI thread and then shows its outcome. onPreExecute clears MainFragment2
 * selections and shows a loading overlay. doInBackground calls MainFragment2.search with the first
 * argument and the owner's tabIndex, and returns the match count. showResults hides the overlay
 * and updates MainFragment2's static flags. It then shows either an error toast or a new
 * SearchResultsFragment in base_layout.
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

public class SearchTask extends AsyncTask
{
    Context context, appContext;
    private boolean hadError;
    private LoadingOverlay progressHelper;
    /**
     * Held weakly. Each UI step checks that it still exists and that its activity is not finishing
     * before it shows anything.
     */
    private final WeakReference<DiagnosisLinearListFragment> fragmentRef;
    final DiagnosisLinearListFragment owner;

    @Override
    public Object doInBackground(Object[] objects) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String.
        return searchItems(java.util.Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        showResults((Integer) o);
    }

    public SearchTask(DiagnosisLinearListFragment owner, DiagnosisLinearListFragment frag) {
        this.owner = owner;
        context = frag.getContext();
        appContext = context;
        fragmentRef = new WeakReference<>(frag);
    }

    @Override
    public void onPreExecute() {
        MainFragment2.resetSelections();
        progressHelper =  new LoadingOverlay(context);
        progressHelper.show();
        hadError = false;
    }

    /**
     * Only IllegalStateException is caught. It sets hadError and leaves the count at 0, and
     * showResults then shows a toast instead of results.
     */
    public Integer searchItems(String[] params) {
        String mySearchString = params[0];
        int count = 0;

        try {
            count = MainFragment2.search(mySearchString, owner.tabIndex, appContext);
        } catch (IllegalStateException exception) {

            hadError = true;
            // Report the failure to Crashlytics along with the search string.
            Crashlytics.getInstance().core.setString("myVariable", exception.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", mySearchString);
            Crashlytics.getInstance().core.logException(exception);

        }

        return count;
    }

    protected void showResults(Integer result) {
        super.onPostExecute(result);
        // These flags and the overlay change before the outcome is checked, so they are updated
        // even after an error.
        MainFragment2.isSearching = owner.searchFlag;
        MainFragment2.searchCompleted = true;
        progressHelper.hide();

        if (hadError) {
            if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                Toast toast = Toast.makeText(fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset()/2, toast.getYOffset()/2);
                toast.show();
            }

        } else {
            try {
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    // For a count of 12, the title becomes 12 TCM Items and is pushed onto the
                    // front of navigationStack.
                    MainFragment2.resultsTitle = result.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.hasNewResults = true;
                    FragmentTransaction ft = owner.getFragmentManager().beginTransaction();
                    owner.searchFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss does not throw if the activity state was already
                    // saved. The transaction is also added to the back stack.
                    ft.replace(R.id.base_layout, owner.searchFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            } catch(IllegalArgumentException ex){
                if (fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(owner.getString(R.string.search_results_exception));
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SearchResultOkListener(this));
                    alertDialog.show();
                }
            }
        }
    }
}
