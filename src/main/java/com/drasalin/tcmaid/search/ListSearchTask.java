/*
 * Runs a MainFragment2 search in the background for a MateriaMedicaFragment and then shows the
 * outcome. onPreExecute resets selections, shows a loading overlay and clears the failure flag.
 * doInBackground turns its parameters into strings and calls search, which returns the match count
 * or 0 on failure. onPostExecute passes that to showResult, which updates MainFragment2's shared
 * static search state, hides the overlay, then shows an error toast or swaps in a
 * SearchResultsFragment titled with the count.
 */
package com.drasalin.tcmaid.search;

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

import java.lang.ref.WeakReference;

public class ListSearchTask extends AsyncTask {
    /**
     * Set by search on the background thread and read by showResult afterwards; onPreExecute
     * resets it so each run starts as not failed.
     */
    private boolean searchFailed;
    /**
     * Search-side fragment: its trueFlag and falseFlag go into MainFragment2, and its fragment
     * manager shows the results.
     */
    final MateriaMedicaFragment fragment;
    Context uiContext;
    Context searchContext;
    /**
     * Every UI step in showResult first checks that this fragment still exists, is attached and
     * its activity is not finishing, and returns quietly otherwise.
     */
    private final WeakReference<MateriaMedicaFragment> fragmentRef;
    private LoadingOverlay progressDialog;

    @Override
    public Object doInBackground(Object[] params) {
        // The raw AsyncTask type hands over Object[]; copyOf with String[].class rebuilds it as
        // strings and throws ArrayStoreException if any element is not a String.
        return search (java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object result)
    {
        showResult ((Integer)result);
    }

    public ListSearchTask (MateriaMedicaFragment searchMateriaFragment, MateriaMedicaFragment uiMateriaFragment) {
        super();
        fragment = searchMateriaFragment;
        // Both contexts are taken once from the UI fragment, so the overlay and the search use the
        // same context.
        uiContext = searchContext = uiMateriaFragment.getContext ();
        fragmentRef = new WeakReference<>(uiMateriaFragment);
    }

    @Override
    public void onPreExecute () {
        // Show the Loading Dialog
        MainFragment2.resetSelections ();
        // onPreExecute runs on the UI thread before doInBackground; showResult hides the overlay
        // created here.
        progressDialog = new LoadingOverlay (uiContext);
        progressDialog.show ();
        searchFailed = false;
    }

    public Integer search (String... strings)
    {
        // Only the first string is searched; execute needs at least one, or this throws
        // ArrayIndexOutOfBoundsException.
        String mySearchString = strings[0];
        int sVal = 0;

        // On IllegalStateException, Crashlytics records a non-fatal report with the message and
        // query attached, and 0 is returned with searchFailed set, so showResult shows the error
        // toast.
        try {
            sVal = MainFragment2.search(mySearchString, fragment.trueFlag, searchContext);
        } catch (IllegalStateException ise) {
            searchFailed = true;
            Crashlytics.getInstance().core.setString("myVariable", ise.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("mySearchString", mySearchString);
            Crashlytics.getInstance().core.logException(ise);
        }
        return sVal;
    }

    protected void showResult (Integer sVal)
    {
        super.onPostExecute (sVal);
        // Shared search state is updated before the liveness checks, so it changes even when the
        // UI fragment is gone.
        MainFragment2.isSearching = fragment.falseFlag;
        MainFragment2.searchComplete = true;

        // Close the Loading Dialog
        progressDialog.hide ();

        if (searchFailed) {
            if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing()) {
                return;
            }
            Toast toast = Toast.makeText (fragmentRef.get ().getActivity (), R.string.search_exception, Toast.LENGTH_LONG);
            // Centres the toast and halves its default offsets.
            toast.setGravity (Gravity.CENTER, toast.getXOffset () / 2, toast.getYOffset () / 2);
            toast.show ();
        } else {
            try {
                if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing()) {
                    return;
                }
                // A count of 12 gives "12 TCM Items", used as the results title and pushed onto
                // the front of the navigation stack.
                String title = sVal.toString () + " TCM Items";
                MainFragment2.resultsTitle = title;
                MainFragment2.navigationStack.addFirst(title);
                MainFragment2.usePresetTitle = true;
                MainFragment2.resultsShown = true;
                fragment.currentFragment = new SearchResultsFragment ();

                // Replaces the base_layout content, tagged "SearchArea", and adds it to the back
                // stack so Back returns here; commitAllowingStateLoss avoids an exception if state
                // was already saved, but the change may then be lost.
                FragmentTransaction ft = fragment.getFragmentManager ().beginTransaction ();
                ft.replace (R.id.base_layout, fragment.currentFragment, "SearchArea");
                ft.addToBackStack (null);
                ft.commitAllowingStateLoss ();
            } catch (IllegalArgumentException theException) {
                // On IllegalArgumentException a non-cancellable alert with only an OK button is
                // shown; Back and outside touches leave it open.
                if (fragmentRef.get() == null || fragmentRef.get().getActivity() == null || fragmentRef.get().getActivity().isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder (fragmentRef.get ().getActivity ());
                AlertDialog alertdialog = builder.create ();
                alertdialog.setTitle ("Attention:");
                alertdialog.setCanceledOnTouchOutside (false);
                alertdialog.setCancelable (false);
                alertdialog.setMessage (fragment.getString (R.string.search_results_exception));
                alertdialog.setButton (DialogInterface.BUTTON_POSITIVE, "OK", new ListSearchTaskListener(this));
                alertdialog.show ();
            }
        }
    }
}
