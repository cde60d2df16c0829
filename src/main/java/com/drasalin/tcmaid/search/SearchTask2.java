/*
 * Runs a search off the main thread, then shows its results. onPreExecute resets shared selections
 * and shows a loading overlay. doInBackground passes the first string to MainFragment2.search, and
 * onPostExecute clears the loading state. It then either shows a failure toast or swaps in a
 * SearchResultsFragment. Shared state lives in MainFragment2's static fields, and searchFailed
 * carries the background outcome over to the UI-thread step.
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

public class SearchTask2 extends AsyncTask<String, Void, Integer> {
   final BrowseFragment host;
   Context context, appContext;
   /**
    * Weak reference to the parent fragment, checked before each UI action so that a gone, detached
    * or finishing activity is left alone.
    */
   private final WeakReference<BrowseFragment> hostRef;
   private LoadingOverlay progressDialog;
   private boolean searchFailed;

   public SearchTask2(BrowseFragment host, BrowseFragment parent) {
      this.host = host;
      this.context = this.appContext = parent.getContext();
      this.hostRef = new WeakReference<>(parent);
   }

   @Override
   public void onPreExecute() {
      MainFragment2.resetSelections();
      progressDialog = new LoadingOverlay(context);
      progressDialog.show();
      this.searchFailed = false;
   }

   @Override
   protected void onPostExecute(Integer result) {
      super.onPostExecute(result);

      // Copies host.inactive into the shared flag that startSearch checks before it allows another
      // search.
      MainFragment2.isSearching = host.inactive;
      MainFragment2.searchFinished = true;
      progressDialog.hide();

      if (this.searchFailed) {
         if (hostRef.get() != null && hostRef.get().getActivity() != null
             && !hostRef.get().getActivity().isFinishing()) {
            Toast toast = Toast.makeText(hostRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
            // Halving the default offsets keeps the centered toast closer to the exact middle of
            // the screen.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
         }
      } else {
         try {
            if (hostRef.get() != null && hostRef.get().getActivity() != null
                && !hostRef.get().getActivity().isFinishing()) {
               // use fragment for search results
               MainFragment2.resultsTitle = result.toString() + " TCM Items";
               // Example: a count of 12 gives the title "12 TCM Items", which is pushed onto the
               // front of the navigation stack.
               MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
               MainFragment2.usePresetTitle = true;
               MainFragment2.showSearchResults = true;
               host.currentFragment = new SearchResultsFragment();
               FragmentTransaction fragmentTransaction = host.getFragmentManager().beginTransaction();
               fragmentTransaction.replace(R.id.base_layout, host.currentFragment, "SearchArea");
               fragmentTransaction.addToBackStack(null);
               // Committing with state loss allowed, because this runs after background work, when
               // the activity may already have saved its state.
               fragmentTransaction.commitAllowingStateLoss();
            }
         } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from building or committing the results fragment is
            // reported in a non-cancelable alert instead.
            if (hostRef.get() != null && hostRef.get().getActivity() != null
                && !hostRef.get().getActivity().isFinishing()) {
               AlertDialog alertDialog = new AlertDialog.Builder(hostRef.get().getActivity()).create();
               alertDialog.setTitle("Attention:");
               alertDialog.setCanceledOnTouchOutside(false);
               alertDialog.setCancelable(false);
               alertDialog.setMessage(host.getString(R.string.search_results_exception));
               alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new SearchTaskDialogListener(this));
               alertDialog.show();
            }
         }
      }
   }

   /**
    * Returns 0 when the search throws IllegalStateException; searchFailed, not the count, then
    * tells onPostExecute that it failed. Only the first argument is searched.
    */
   public Integer runSearch(String... search_text) {
      String search_string = search_text[0];
      int result = 0;
      try {
         result = MainFragment2.search(search_string, host.active, appContext);
      } catch (IllegalStateException e) {
         this.searchFailed = true;
         Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
         Crashlytics.getInstance().core.setString("mySearchString", search_string);
         Crashlytics.getInstance().core.logException(e);
      }
      return result;
   }

   @Override
   public Integer doInBackground(String... search_text) {
      return runSearch(search_text);
   }

}
