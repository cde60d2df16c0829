/*
 * Runs a search off the main thread. onPreExecute clears MainFragment2's selections and shows a
 * LoadingOverlay, doInBackground passes the first string to MainFragment2.search through
 * runSearch, and onPostExecute hands the count to showResult. searchFailed carries the outcome
 * from the background step to the main thread: runSearch sets it on IllegalStateException, and
 * showResult then shows a toast instead of results. On success showResult updates MainFragment2's
 * static title, navigation stack and flags, and puts a SearchResultsFragment into base_layout.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.LoadingOverlay;
import com.drasalin.tcmaid.search.SearchResultsFragment;
import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

public class SearchTask extends AsyncTask
{
    final AuricularDetailFragment host;
  private LoadingOverlay progressDialog;
  private boolean searchFailed;
  Context context;
  /**
   * Held weakly and checked before any UI is shown, so a fragment that is gone or whose activity
   * is finishing gets no toast, fragment or alert.
   */
  private final WeakReference<AuricularDetailFragment> hostRef;
  Context appContext;

  @Override
  public Object doInBackground( Object[] params ) {
    // Copying into String[] makes a parameter that is not a String fail with ArrayStoreException;
    // only the first one is used.
    return runSearch( java.util.Arrays.copyOf(params, params.length, String[].class) );
  }

  @Override
  protected void onPostExecute( Object result ) {
    showResult( (Integer) result );
  }

/**
 * host supplies the flags and the fragment manager, while host2 supplies the context and is kept
 * only through the weak reference.
 */
public SearchTask(AuricularDetailFragment host, AuricularDetailFragment host2)
{
  this.host = host;

  this.context = host2.getContext();
  // appContext is the same fragment context, not the application context.
  this.appContext = context;

    hostRef = new WeakReference<AuricularDetailFragment>(host2);
}

@Override
public void onPreExecute()
{
    MainFragment2.resetSelections();

    this.progressDialog = new LoadingOverlay(context);
  this.progressDialog.show();
  this.searchFailed = false;
}

public Integer runSearch(String... searchText)
{
    int results = 0;
    // execute must be given at least one string, since the first one is read without a check.
    String searchString = searchText[0];
  try
  {
    // The count stays 0 if the search throws, and searchFailed marks that case for showResult.
    results = MainFragment2.search( searchString, this.host.isTrue, this.appContext );
  }
  catch (IllegalStateException e)
  {
    this.searchFailed = true;
    // The exception message and the search string are attached as custom keys before the exception
    // itself is logged to Crashlytics.
    Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
    Crashlytics.getInstance().core.setString("mySearchString", searchString);
    Crashlytics.getInstance().core.logException(e);
  }
  return results;
}

protected void showResult( Integer result )
{
  super.onPostExecute(result);

    MainFragment2.isSearching = host.isFalse;

    MainFragment2.searchCompleted = true;

  // The overlay is hidden before either branch, so it goes away on failure as well.
  progressDialog.hide();

  if (searchFailed)
  {
      if (this.hostRef.get() != null && this.hostRef.get().getActivity() != null && ! this.hostRef.get().getActivity().isFinishing()) {
          Toast t = Toast.makeText(this.hostRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
          t.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, t.getXOffset() / 2, t.getYOffset() / 2);
          t.show();
      }
  }
  else
  {
    try
    {
        if (this.hostRef.get() != null && this.hostRef.get().getActivity() != null && ! this.hostRef.get().getActivity().isFinishing()) {
            // E.g. a result of 12 gives the title "12 TCM Items", which is then pushed onto the
            // front of navigationStack.
            MainFragment2.resultsTitle = result.toString() + " TCM Items";
            MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
            MainFragment2.usePresetTitle = true;
            MainFragment2.showSearchResults = true;

            this.host.childFragment = new SearchResultsFragment();
            // commitAllowingStateLoss lets the swap go through even after state was saved, and
            // addToBackStack lets Back return to the previous screen.
            this.host.getFragmentManager().beginTransaction().replace(R.id.base_layout, this.host.childFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
        }
    }
    catch (IllegalArgumentException e)
    {
        // An IllegalArgumentException here leads to an alert that cannot be cancelled, whose only
        // button is SearchErrorOkListener.
        if (this.hostRef.get() != null && this.hostRef.get().getActivity() != null && ! this.hostRef.get().getActivity().isFinishing())
        {

            AlertDialog alertDialog = new AlertDialog.Builder(this.hostRef.get().getActivity()).create();
            alertDialog.setTitle("Attention:");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(this.host.getString(R.string.search_results_exception));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new SearchErrorOkListener(this));
            alertDialog.show();
        }
    }
  }
}
}
