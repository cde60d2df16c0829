/*
 * Runs a phrase search off the UI thread and shows its outcome. onPreExecute clears selections and
 * shows a loading overlay. doInBackground converts its arguments to strings and calls
 * MainFragment2.search with the first one. onPostExecute hides the overlay, then either toasts an
 * error or records the item count in MainFragment2's shared static fields and swaps in a
 * SearchResultsFragment. The failed flag carries the worker's outcome to the UI step.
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
import com.drasalin.tcmaid.search.SearchResultsFragment;
import com.drasalin.tcmaid.misc.LoadingOverlay;

import java.lang.ref.WeakReference;

 public class SearchTask8 extends AsyncTask {

    final private ResultsFragment owner;
    private LoadingOverlay progressDialog;
    private boolean failed;
    /**
     * Held weakly so a pending task does not keep the fragment alive; every UI step checks that it
     * is still there with a live, unfinished activity.
     */
    private final WeakReference<ResultsFragment> fragmentRef;
    Context context;
    Context appContext;

    /**
     * Arrays.copyOf with String[].class copies the raw AsyncTask parameters into a String array; a
     * non-string argument raises ArrayStoreException.
     */
    @Override
     public Object doInBackground( Object[] params )
    { return runSearch( java.util.Arrays.copyOf(params, params.length, String[].class) ); }

    @Override
    protected void onPostExecute( Object result ){
        showResult( (Integer)result );
    }

    public SearchTask8(ResultsFragment owner, ResultsFragment mainFragment )
    {
        super();
        this.owner = owner;
        context = mainFragment.getContext();
        // appContext is the same fragment context and is passed as search's third argument.
        appContext = context;

        fragmentRef = new WeakReference<>(mainFragment);
    }


    // can use UI thread here
    @Override
    public void onPreExecute() {
        // so the user does not hit search after a search.search:
        MainFragment2.resetSelections();
        /* Create a progress dialog telling the user to wait */
        progressDialog = new LoadingOverlay(context);
        progressDialog.show();

        failed = false;
    }


    // automatically done on worker thread (separate from UI thread)
    public Integer runSearch( String ... params) {
        int foundItemCount = 0;
        // Only the first parameter is searched, so execute needs at least one argument or this
        // index throws.
        String myVariable = params[0];
        try {
            foundItemCount = MainFragment2.search( myVariable, owner.context, appContext );
        }
        catch( IllegalStateException ie ){
            // IllegalStateException is the only failure caught: it marks the task failed and sends
            // the message, the search string and the exception to Crashlytics, while the count
            // stays 0.
            failed = true;
            Crashlytics.getInstance()
                    .core
                    .setString( "myVariable", ie.getLocalizedMessage() );
            Crashlytics.getInstance()
                    .core
                    .setString( "mySearchString", myVariable );
            Crashlytics.getInstance()
                    .core
                    .logException( ie );

        }

        return foundItemCount;
    }


    // can use UI thread here
    protected void showResult( Integer foundItemCount ) {
        super.onPostExecute( foundItemCount);

        // Marks the search complete in MainFragment2's static state before either outcome branch
        // runs.
        MainFragment2.isSearching = owner.searching;
        MainFragment2.searchComplete = true;

        progressDialog.hide();

        if( failed ) {
            if ( fragmentRef.get() != null && fragmentRef.get().getActivity() != null &&
                ! (fragmentRef.get().getActivity().isFinishing() ) ) {

                Toast toast = Toast.makeText(
                        fragmentRef.get().getActivity(),
                        R.string.search_exception,
                        Toast.LENGTH_LONG );
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
            }
        }
        else {

            try {
                if ( fragmentRef.get() != null && fragmentRef.get().getActivity() != null &&
                    ! (fragmentRef.get().getActivity().isFinishing() ) ) {

                    // Example: a count of 12 gives the title "12 TCM Items", which is pushed onto
                    // the front of the navigation stack.
                    MainFragment2.resultsTitle = foundItemCount.toString() + " TCM Items";
                    MainFragment2.navigationStack.addFirst( MainFragment2.resultsTitle );
                    MainFragment2.usePresetTitle = true;
                    MainFragment2.resultsReady = true;
                    FragmentTransaction ft = owner.getFragmentManager().beginTransaction();

                    owner.searchFragment = new SearchResultsFragment();

                    // commitAllowingStateLoss lets the swap go through even if the activity
                    // already saved its state, at the cost of the transaction not being restored.
                    ft.replace(R.id.base_layout, owner.searchFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
                }
            }
            catch( IllegalArgumentException e ) {
                // An IllegalArgumentException while swapping fragments becomes a non-cancelable
                // alert whose OK button only closes it.
                if ( fragmentRef.get() != null && fragmentRef.get().getActivity() != null &&
                    ! (fragmentRef.get().getActivity().isFinishing() ) ) {

                    AlertDialog alertDialog = new AlertDialog.Builder(fragmentRef.get().getActivity()).create();
                    alertDialog.setTitle("Attention:");
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(owner.getString(R.string.search_results_exception));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new OkClickListener( this ));
                    alertDialog.show();
                }
            }
        }
    }

}
