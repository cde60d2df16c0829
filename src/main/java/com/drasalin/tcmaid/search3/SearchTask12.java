/*
 * Runs a search off the UI thread as an AsyncTask and then shows the outcome. onPreExecute clears
 * selections and shows a loading overlay; doInBackground passes the first argument to
 * MainFragment2.search; onPostExecute hands the count to showResults, which hides the overlay and
 * either pushes a results fragment or reports an error. The searchFailed flag, set on the worker
 * thread, picks the path, and the weakly held host is checked before any UI is touched.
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

public class SearchTask12 extends AsyncTask {

  final AuricularListFragment2 owner;
  Context appContext;
  Context context;
  private LoadingOverlay progressDialog;
  private boolean searchFailed;
  /**
   * Held weakly so a pending task does not keep the fragment alive; each UI step in showResults
   * first checks it still has a live activity.
   */
  private final WeakReference<AuricularListFragment2> hostRef;

  /**
   * The system calls this to perform work in a worker thread and delivers it the parameters given
   * to AsyncTask.execute()
   */
  @Override
  public Object doInBackground(Object[] objects) {
    // Copies the raw Object array into a String array, so every argument must be a String or the
    // copy throws ArrayStoreException.
    return search(java.util.Arrays.copyOf(objects, objects.length, String[].class));
  }

  /**
   * The system calls this to perform work in the UI thread and delivers the result from doBackground()
   */
  @Override
  protected void onPostExecute(Object result) {
    // The cast holds because doInBackground returns the Integer from search.
    showResults((Integer)result);
  }

  /**
   * parent supplies searchTab, searching and the fragment manager; host supplies only the context
   * and the weak reference, and must be attached here or its context is null.
   */
  public SearchTask12(AuricularListFragment2 parent, AuricularListFragment2 host) {
    owner = parent;
    appContext = host.getContext();
    context = appContext;
    hostRef = new WeakReference<AuricularListFragment2>(host);

  }

  /**
   * Reset the selections and show the loading overlay before searching.
   */
  @Override
  public void onPreExecute() {
    MainFragment2.resetSelections();

    // Built from the context captured in the constructor; showResults hides this same overlay.
    progressDialog = new LoadingOverlay(appContext);
    progressDialog.show();
    // Reset before the search so showResults sees only this run's outcome.
    searchFailed = false;
  }

  /**
   * Run the search and return the number of results.
   */
  public Integer search(String... strings) {
    String passedSearchString = strings[0];
    int searchResults = 0;
    try {
      // Only IllegalStateException is caught; the count then stays 0 and searchFailed routes
      // showResults to the toast.
      searchResults = MainFragment2.search(passedSearchString, owner.searchTab, context);
    } catch (IllegalStateException e) {
      searchFailed = true;
      Crashlytics.getInstance().core.setString("myVariable",e.getLocalizedMessage());
      Crashlytics.getInstance().core.setString("mySearchString", passedSearchString);
      Crashlytics.getInstance().core.logException(e);
    }
    return searchResults;
  }

  protected void showResults(Integer searchResults) {
    super.onPostExecute(searchResults);

    // These flags are set before the host check, so they update even when no UI is shown.
    MainFragment2.isSearching = owner.searching;
    MainFragment2.searchDone = true;

    progressDialog.hide();

    if (!searchFailed) {
      try {
          // Skips the UI when the host was collected, has no activity, or its activity is
          // finishing.
          if (hostRef.get() != null && (hostRef.get().getActivity() != null) && !hostRef.get().getActivity().isFinishing()) {
            // Push the results count onto our navigation stack
            MainFragment2.resultsTitle = searchResults.toString() + " TCM Items";
            MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
            MainFragment2.usePresetTitle = true;
            MainFragment2.resultsVisible = true;

            FragmentTransaction fragTrans = owner.getFragmentManager().beginTransaction();
            owner.resultsFragment = new SearchResultsFragment();
            // commitAllowingStateLoss lets the replace run even after the activity saved its
            // state, though that change may then not be restored.
            fragTrans
                    .replace(R.id.base_layout, owner.resultsFragment, "SearchArea").addToBackStack(null)
                    .commitAllowingStateLoss();

          }

      } catch (IllegalArgumentException e) {
        // An IllegalArgumentException from the results step shows a modal alert instead, under the
        // same host check.
        if (hostRef.get() != null && (hostRef.get().getActivity() != null) && !hostRef.get().getActivity().isFinishing()) {

          AlertDialog alertDialog = new AlertDialog.Builder(hostRef.get().getActivity()).create();
          alertDialog.setTitle("Attention:");
          alertDialog.setCanceledOnTouchOutside(false);
          // Neither cancelable nor closed by outside taps, so only the OK button, whose listener
          // does nothing, dismisses it.
          alertDialog.setCancelable(false);
          alertDialog.setMessage(owner.getString(R.string.search_results_exception));
          alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new AlertOkListener3(this));
          alertDialog.show();

        }
      }

    }
    else {
        if (hostRef.get() != null && (hostRef.get().getActivity() != null) && !hostRef.get().getActivity().isFinishing()) {
          Toast toast = Toast.makeText(hostRef.get().getActivity(), R.string.search_exception,
                  Toast.LENGTH_LONG);
          // Centers the toast and halves its default offsets.
          toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
          toast.show();
        }

    }
  }
}
