/*
 * Runs a search off the main thread and then shows its results. onPreExecute resets selections,
 * shows a loading overlay and clears the failed flag; doInBackground turns its parameters into
 * strings and runSearch searches the first one, flagging and reporting an IllegalStateException.
 * onPostExecute passes the item count to showResult, which hides the overlay, updates
 * MainFragment2's static state, then either shows a toast on failure or swaps in a
 * SearchResultsFragment titled with the count. Activity checks go through the weak reference so a
 * closed screen is left alone.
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
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

/**
* The task of searching for the current search terms and manage the progress dialog.
*
*/

public class SearchTask9 extends AsyncTask
{
    /**
     * Held strongly for searchTab, canSearch and the fragment manager; fragmentRef is only used to
     * check the activity.
     */
    final LinearSixStagesFragment fragment;
    private LoadingOverlay progressDialog;
    private boolean failed;
    Context context;
    Context appContext;
    private final WeakReference<LinearSixStagesFragment> fragmentRef;

    public Integer runSearch( String... query )
    {
        // Stays 0 when the search throws, so a failed run reports zero items.
        int result = 0;
        try
        {
            result = MainFragment2.search( query[ 0 ], this.fragment.searchTab, appContext );
        }
        catch( IllegalStateException ex_e )
        {
            failed = true;
            Crashlytics.getInstance().core.setString("myVariable", ex_e.getLocalizedMessage() );
            Crashlytics.getInstance().core.setString("mySearchString", query[0] );
            Crashlytics.getInstance().core.logException( ex_e );
        }

        return result;
    }

    protected void showResult( Integer result )
    {
        super.onPostExecute( result );
        MainFragment2.isSearching = fragment.canSearch;
        MainFragment2.searchComplete = true;
        // Hidden before either branch, so the overlay never outlives the search.
        this.progressDialog.hide();
        if( this.failed )
        {
            // Without a live, non-finishing activity the failure gets no message.
            if( fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing() )
            {
                Toast toast = Toast.makeText( fragmentRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG );
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        }
        else
        {
            try
            {
                if( fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing() )
                {
                    // A result of 12 gives the title "12 TCM Items", which is also pushed onto the
                    // front of the navigation stack.
                    MainFragment2.resultsTitle = result.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst( MainFragment2.resultsTitle );
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.hasResults = true;
                    FragmentTransaction fragmentTransaction = this.fragment.getFragmentManager().beginTransaction();
                    this.fragment.searchFragment = new SearchResultsFragment();
                    // commitAllowingStateLoss lets the swap go through even if the activity has
                    // already saved its state by the time the search finishes; the back stack
                    // entry makes Back return to the previous screen.
                    fragmentTransaction.replace( R.id.base_layout, this.fragment.searchFragment, "SearchArea" ).addToBackStack(null).commitAllowingStateLoss();
                }
            }
            catch( IllegalArgumentException ex_e )
            {
                // An IllegalArgumentException while swapping fragments shows a non-cancelable
                // alert whose only button just closes it.
                if( fragmentRef.get() != null && fragmentRef.get().getActivity() != null && !fragmentRef.get().getActivity().isFinishing() )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder( fragmentRef.get().getActivity() );
                    AlertDialog alert = builder.create();
                    alert.setTitle("Attention:");
                    alert.setCanceledOnTouchOutside(false);
                    alert.setCancelable(false);
                    alert.setMessage(this.fragment.getString(R.string.search_results_exception));
                    alert.setButton( DialogInterface.BUTTON_POSITIVE, "OK", new ErrorDismissListener( this ));
                    alert.show();
                }
            }
        }
    }
    @Override
    protected void onPostExecute(Object result )
    {
        // The cast holds because doInBackground returns runSearch's Integer.
        this.showResult( (Integer) result );
    }

    // Constructor
    public SearchTask9(LinearSixStagesFragment f, LinearSixStagesFragment F)
    {
        super();
        this.fragment = f; // The fragment to use
        // Both context fields point at the second fragment's context, read now while it is still
        // attached.
        this.appContext = context = F.getContext();
        this.fragmentRef = new WeakReference<>(F);
    }
    @Override
    public void onPreExecute()
    {
        // Runs on the main thread before doInBackground starts.
        MainFragment2.resetSelections();
        this.progressDialog = new LoadingOverlay( context );
        this.progressDialog.show();
        // Cleared on every run so a previous failure does not carry over.
        this.failed = false;
    }

    @Override
    public Object doInBackground(Object[] strings )
    {
        // Copying into a String[] throws ArrayStoreException if any parameter is not a String.
        return this.runSearch( java.util.Arrays.copyOf(strings, strings.length, String[].class) );
    }
}
