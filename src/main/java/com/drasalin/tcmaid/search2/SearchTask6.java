/*
 * Runs a search off the main thread behind a loading overlay, then shows either an error toast or
 * a results fragment. onPreExecute clears selections and shows the overlay. doInBackground calls
 * MainFragment2.search with the first parameter. onPostExecute hides the overlay, updates
 * MainFragment2's static title, history and flags, and replaces the base layout. The failed flag
 * set in the background carries the outcome to the main thread.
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

public class SearchTask6 extends AsyncTask
{
  private LoadingOverlay progressDialog;
  private boolean failed;
  final LinearPointsFragment owner;
  Context context;
  Context appContext;
  /**
   * Weak reference used only to check that the fragment and its activity are still present before
   * showing any UI.
   */
  private final WeakReference<LinearPointsFragment> ownerRef;

  @Override
  public Object doInBackground(Object[] params)
  {
    // Copies the Object parameters into a String array; a parameter that is not a String throws
    // ArrayStoreException.
    return search(java.util.Arrays.copyOf(params, params.length, String[].class));
  }

  @Override
  protected void onPostExecute(Object result)
  {
    showResult((Integer)result);
  }

  public SearchTask6(LinearPointsFragment owner, LinearPointsFragment fragment)
  {
    this.owner = owner;
    this.context = fragment.getContext();
    this.appContext = this.context;
    // owner is held strongly and fragment weakly; appContext holds the same fragment context.
    this.ownerRef = new WeakReference<>(fragment);
  }
  
  @Override
  public void onPreExecute()
  {
    MainFragment2.resetSelections();
    this.progressDialog = new LoadingOverlay(this.context);
    this.progressDialog.show();
    this.failed = false;
  }
  
  public Integer search(String... searchStrings)
  {
    int count = 0;
    // Only the first string is searched; a call with no strings throws
    // ArrayIndexOutOfBoundsException.
    String searchString = searchStrings[0];
    try
    {
      count = MainFragment2.search(searchString, this.owner.searchScope, this.appContext);
    }
    catch (IllegalStateException e)
    {
      // Only IllegalStateException is caught. It is reported to Crashlytics with the search
      // string, and the count stays 0.
      this.failed = true;
      Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
      Crashlytics.getInstance().core.setString("mySearchString", searchString);
      Crashlytics.getInstance().core.logException(e);
    }
    return Integer.valueOf(count);
  }
  
  protected void showResult(Integer count)
  {
    super.onPostExecute(count);
    MainFragment2.isSearching = this.owner.searching;
    MainFragment2.searchDone = true;
    // The overlay is hidden before the outcome is checked, so it closes on both paths.
    this.progressDialog.hide();
    if (this.failed)
    {
      if ((this.ownerRef.get() != null) && (this.ownerRef.get().getActivity() != null) && (!this.ownerRef.get().getActivity().isFinishing()))
      {
        Toast toast = Toast.makeText(this.ownerRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
      }
    }
    else
    {
      try
      {
        if ((this.ownerRef.get() != null) && (this.ownerRef.get().getActivity() != null) && (!this.ownerRef.get().getActivity().isFinishing()))
        {
          // A count of 12 gives the title "12 TCM Items", which is pushed onto the front of the
          // history.
          MainFragment2.resultsTitle = (count.toString() + " TCM Items");
          MainFragment2.searchTitleHistory.addFirst(MainFragment2.resultsTitle);
          MainFragment2.usePresetTitle = true;
          MainFragment2.searchResultsShown = true;
          FragmentTransaction transaction = this.owner.getFragmentManager().beginTransaction();
          this.owner.resultsFragment = new SearchResultsFragment();
          // commitAllowingStateLoss lets the replacement go ahead even after the activity has
          // saved its state, but the change can be lost on restore.
          transaction.replace(R.id.base_layout, this.owner.resultsFragment, "SearchArea").addToBackStack(null).commitAllowingStateLoss();
        }
      }
      catch (IllegalArgumentException e)
      {
        if ((this.ownerRef.get() != null) && (this.ownerRef.get().getActivity() != null) && (!this.ownerRef.get().getActivity().isFinishing()))
        {
          AlertDialog dialog = new AlertDialog.Builder(this.ownerRef.get().getActivity()).create();
          dialog.setTitle("Attention:");
          // Neither an outside tap nor back closes the alert; only its OK button does.
          dialog.setCanceledOnTouchOutside(false);
          dialog.setCancelable(false);
          dialog.setMessage(this.owner.getString(R.string.search_results_exception));
          dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SearchErrorOkListener2(this));
          dialog.show();
        }
      }
    }
  }
}
