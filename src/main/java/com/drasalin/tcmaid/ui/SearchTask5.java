/*
 * Runs MainFragment2.search as an AsyncTask for a PulseDiagDetailFragment. onPreExecute clears
 * selections and shows a LoadingOverlay. doInBackground searches the first argument and returns
 * the hit count. showResult hides the overlay and then either toasts an error or sets
 * MainFragment2's static state and swaps SearchResultsFragment into base_layout. Activity checks
 * use a weakly held caller fragment.
 */
package com.drasalin.tcmaid.ui;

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

public class SearchTask5 extends AsyncTask {

        private boolean searchFailed;
        private LoadingOverlay progress;
        private final WeakReference<PulseDiagDetailFragment> editorRef;

        final PulseDiagDetailFragment owner;

        Context appContext;
        Context context;

        @Override
        public Object doInBackground(Object[] strings) {
            // The raw AsyncTask delivers an Object[], which cannot be cast to String[]. Copying
            // into a String[] fixes the type and throws ArrayStoreException for a non-String
            // argument.
            return search(java.util.Arrays.copyOf(strings, strings.length, String[].class));
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((Integer) result);
        }

        /**
         * The owner and PulseDiagDetailFragment.activeInstance must both be non-null here, because
         * their contexts are read at construction.
         */
        public SearchTask5(PulseDiagDetailFragment owner, PulseDiagDetailFragment context) {
            super();
            this.owner = owner;
            this.context = this.owner.getContext();
            // The loading overlay is built from activeInstance's context, not from this owner's
            // context.
            this.appContext = PulseDiagDetailFragment.activeInstance.getContext();

            // caller context
            this.editorRef = new WeakReference<>(context);
        }

        @Override
        public void onPreExecute() {
            MainFragment2.resetSelections();

            progress = new LoadingOverlay(this.appContext);
            progress.show();

            searchFailed = false;
        }

        @SuppressWarnings({"ConstantConditions", "UnusedDeclaration"})
        public Integer search(String... strings) {
            // execute needs at least one argument; only the first is searched, and an empty
            // argument list throws here.
            String mySearchString = strings[0];
            int mainListCount = 0;
            try {
                mainListCount = MainFragment2.search(mySearchString, this.owner.trueValue, this.context);
            } catch (IllegalStateException e) {
                searchFailed = true;
                Crashlytics.getInstance().core.setString("myVariable", e.getLocalizedMessage());
                Crashlytics.getInstance().core.setString("mySearchString", mySearchString);
                Crashlytics.getInstance().core.logException(e);
            }
            // A failed search still returns 0, so searchFailed, not the count, separates a failure
            // from zero hits.
            return mainListCount;
        }

        @SuppressWarnings({"UnusedParameters", "UnusedDeclaration"})
        protected void showResult(Integer result) {
            // call the superclass method first
            super.onPostExecute(result);
            // searchFinished is set and the overlay hidden on both outcomes, before searchFailed
            // is checked.
            MainFragment2.isSearching = this.owner.falseValue;
            MainFragment2.searchFinished = true;

            progress.hide();

            // UI is touched only while the weakly held caller fragment still exists and its
            // activity is present and not finishing; otherwise the outcome is dropped silently.
            if (searchFailed) {
                // report an error
                if (this.editorRef.get() != null &&
                        this.editorRef.get().getActivity() != null &&
                        !this.editorRef.get().getActivity().isFinishing()) {
                    Toast toast = Toast.makeText(this.editorRef.get().getActivity(), R.string.search_exception, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                }
            } else {
                try {
                    if (this.editorRef.get() != null &&
                            this.editorRef.get().getActivity() != null &&
                            !this.editorRef.get().getActivity().isFinishing()) {
                        // A count of 12 gives the title "12 TCM Items", which is pushed onto the
                        // front of navigationStack.
                        MainFragment2.resultsTitle = result.toString() + " TCM Items";
                        MainFragment2.navigationStack.addFirst(MainFragment2.resultsTitle);
                        MainFragment2.usePresetTitle = true;
                        MainFragment2.resultsReady = true;
                        MainFragment2.browseMode = false;

                        // Kept in owner.childFragment; it replaces base_layout under the tag
                        // SearchArea, with a back-stack entry so Back returns.
                        this.owner.childFragment = new SearchResultsFragment();
                        final FragmentTransaction transaction = this.owner.getFragmentManager().
                                beginTransaction();

                        // commitAllowingStateLoss commits even after the activity saved its state,
                        // which can happen while the search ran, instead of throwing.
                        transaction.replace(R.id.base_layout, this.owner.childFragment, "SearchArea")
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
                } catch (IllegalArgumentException e) {
                    // An IllegalArgumentException from the block above is shown in a
                    // non-cancelable alert under the same activity checks.
                    if (this.editorRef.get() != null &&
                            this.editorRef.get().getActivity() != null &&
                            !this.editorRef.get().getActivity().isFinishing()) {

                        @SuppressWarnings("ConstantConditions") final AlertDialog dlg = new AlertDialog.
                                Builder(this.editorRef.get().getActivity()).create();

                        dlg.setTitle("Attention:");
                        dlg.setCanceledOnTouchOutside(false);
                        dlg.setCancelable(false);
                        dlg.setMessage(this.owner.getString(R.string.search_results_exception));
                        dlg.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new OkDismissListener(this));
                        dlg.show();
                    }
                }
            }
        }
    }
