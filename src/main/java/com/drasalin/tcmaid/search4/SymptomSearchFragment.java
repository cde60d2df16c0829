/*
 * Shows a searchable list of symptom names read from the symptoms table and starts an item search
 * when a name is tapped. Each onResume finds the list view again, loads every distinct symptom
 * into allSymptoms, and reattaches the editor and text listeners, which call filterSymptoms to
 * narrow the list into filteredSymptoms. onPause closes the shared database and hides the
 * keyboard, so the names are reloaded on every return. Tapping a row sets MainFragment2's search
 * text and flags, then runs SearchTask2.
 */
package com.drasalin.tcmaid.search4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.subclass.ClearableEditText;

import java.util.ArrayList;
import java.util.Locale;

public class SymptomSearchFragment extends Fragment implements AdapterView.OnItemClickListener
{

    public ListView resultList;
    View rootView;
    /**
     * Null until loadSymptoms succeeds, and the listeners check it before filtering; if the query
     * throws SQLException it keeps its earlier value.
     */
    String[] allSymptoms = null;

    /**
     * Cleared and refilled in place by filterSymptoms; adapters wrap this same list, so its order
     * matches the row positions onItemClick receives.
     */
    ArrayList<String> filteredSymptoms = new ArrayList<>();

    /**
     * Length of the last query; filterSymptoms skips names shorter than this.
     */
    int queryLength = 0;

    private ClearableEditText searchEditText;

    private SearchTextWatcher searchTextWatcher;

    boolean filterEnabled = true;
    /**
     * Evaluated once at construction, which gives false; it does not follow later changes to
     * filterEnabled.
     */
    boolean filterDisabled = !filterEnabled;

    private SQLiteDatabase database;

    private AppSettings symptomStore;

    private boolean databaseOpened = false;

    Fragment searchAreaFragment = null;

    //*************************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Opened before inflating; after onPause closes it, onResume reopens it through
        // loadSymptoms.
        openDatabase();

        rootView =  inflater.inflate(R.layout.symptomsearch, container, false);

        return rootView;
    }

    public void hideKeyboard() {
        // Hide the keyboard only if a view has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {

        super.onPause();
        // Starts the splash timer that onResume cancels; the database closed here is why
        // loadSymptoms reopens it.
        FragmentBaseClass.startSplashTimer();
        closeDatabase();
        hideKeyboard();

    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Logs a return from background when the timer started in onPause is still active.
        if(FragmentBaseClass.timerActive)
            Log.d("ForeBackCheck", "Returned from background");
        FragmentBaseClass.cancelSplashTimer();
        // Sets the shared lastRequestCode to this screen's value each time it becomes visible.
        MainFragment2.lastRequestCode = 2097152;

        // Views and listeners are looked up and attached again on every resume.
        resultList = (ListView) rootView.findViewById(R.id.listview_local);
        resultList.setOnItemClickListener(this);
        resultList.setFastScrollEnabled(true);
        resultList.setDivider(null);

        loadSymptoms();

        searchEditText = null;
        searchEditText = (ClearableEditText) rootView.findViewById(R.id.EditText01);
        searchEditText.setHint("Enter a symptom...");
        searchEditText.setImeOption(EditorInfo.IME_ACTION_NONE);


        // On an open flagged by isSymptomsOpen, the query is cleared and the full list shown;
        // otherwise the current query text is refiltered.
        if(MainFragment2.isSymptomsOpen)
        {
            searchEditText.getEditText().setText(null);
            MainFragment2.isSymptomsOpen = false;
            try
            {
                // A null allSymptoms makes the ArrayAdapter constructor throw
                // NullPointerException, which lands in the catch and shows the restart alert.
                ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.list_row_item_one_line, allSymptoms);

                resultList.setAdapter(adapter);
            }
            catch(Exception ex)
            {

                final AlertDialog gperror_dialog = new AlertDialog.Builder(getActivity()).create();
                gperror_dialog.setTitle("Attention:");
                gperror_dialog.setCanceledOnTouchOutside(false);
                gperror_dialog.setCancelable(false);
                gperror_dialog.setMessage("Please restart TCM Clinic Aid. The Symptoms records were unable to be read.");
                gperror_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new RestartDialogListener(this));
                gperror_dialog.show();
            }
        }
        else {
            filterSymptoms();
            // With no matches the adapter is left unchanged, so the list keeps whatever it already
            // held.
            if(filteredSymptoms.size() > 0)
            {
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.list_row_item_one_line, filteredSymptoms);
                resultList.setAdapter(adapter);
            }
        }

        getActivity().setTitle(MainFragment2.configurePlatform());

        searchEditText.getEditText().setOnEditorActionListener(new SearchEditorActionListener(this));

        // Removing the previous watcher first keeps a second SearchTextWatcher from filtering on
        // every keystroke after a resume.
        if (searchTextWatcher != null)
            searchEditText.getEditText().removeTextChangedListener(searchTextWatcher);
        searchTextWatcher = new SearchTextWatcher(this);
        searchEditText.getEditText().addTextChangedListener(searchTextWatcher);

    }

    /**
     * The query and the names are lowercased with the default locale, so "Head" and "head" both
     * match "Headache". An empty query matches every
     * name. Names shorter than the query are skipped because they cannot contain it. allSymptoms
     * must not be null here.
     */
    final void filterSymptoms() {
        queryLength = searchEditText.getText().length();
        String query = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
        filteredSymptoms.clear();
        for (int i = 0; i < allSymptoms.length; i++) {
            // Example: the query "ache" (length 4) skips "Gas" by length and keeps "Headache"
            // because the lowercased name contains it.
            if(queryLength <= allSymptoms[i].length())
                if (allSymptoms[i].toLowerCase(Locale.getDefault()).indexOf(query) >= 0 )
                    filteredSymptoms.add(allSymptoms[i]);
        }
    }

   @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data )
    {
        // Only request 1350 with result 2 is acted on: the result is passed up and this activity
        // finishes too; any other result is ignored.
        if ( requestCode == 1350 && resultCode == 0x00000002 )
        {
            getActivity().setResult(0x00000002);
            getActivity().finish();
        }
    }

    //*****************************************************************************************************************
    private void loadSymptoms() {
        try
        {
            openDatabase();

            String limitTo = "";
            // On first launch one more source value is appended to the OR list; otherwise limitTo
            // is empty and the query goes straight to ORDER by 1.
            if(MainFragment2.firstLaunch)
                limitTo += String.format(Locale.US, "OR source=%d ", 8);

            // Locale.US keeps the numbers as ASCII digits whatever the device locale; DISTINCT
            // drops repeated names and ORDER by 1 sorts by the item column.
            String sqlStatement = String.format(Locale.US, "SELECT DISTINCT item FROM symptoms WHERE source=%d " +
                            "OR source=%d OR source=%d OR source=%d OR source=%d OR source=%d OR source=%d OR source=%d %s ORDER by 1",
                    0, 1, 3,
                    4, 5, 7,
                    2, 6, limitTo);

            SQLiteCursor c = null;
            try {
                c = (SQLiteCursor) database.rawQuery(sqlStatement, null);

                // Sized from the row count before reading, so each row fills one slot; zero rows
                // give an empty array, which matches nothing.
                allSymptoms = new String[c.getCount()];
                if (c.moveToFirst()) {
                    int index = 0;
                    do {
                        String item = c.getString(0);
                        allSymptoms[index++] = item;
                    } while (c.moveToNext());
                }

            } catch (SQLException e) {
                DatabaseHelper.logSqlException(e);
            }
            finally {
                // The cursor is closed in finally whether or not the read succeeded.
                if(c != null) {
                    if(!c.isClosed())
                        c.close();
                }
            }
        }
        finally
        {
            // DO NOT CLOSE HERE!!!
        }
    }

    //*****************************************************************************************************************
    private void closeDatabase() {
        try {
            // Closes through the shared DatabaseManager rather than the local database field.
            DatabaseManager databaseManager = DatabaseManager.getInstance(getActivity());
            databaseManager.closeDatabase();
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (Exception ex) {
            // Only a non-SQL failure clears the field; after a normal close it keeps the old
            // reference until openDatabase replaces it.
            database = null;
        }

        // Both calls only ask the runtime to collect garbage after the close; neither guarantees a
        // collection.
        System.gc();
        Runtime.getRuntime().gc();
    }

    //*****************************************************************************************************************
    private void openDatabase()
    {
        try {
            DatabaseManager databaseManager = DatabaseManager.getInstance(getActivity());
            // symptomStore is rebuilt on each open and pointed at the newly opened database.
            database = databaseManager.openDatabase(getActivity());
            symptomStore = new AppSettings();
            symptomStore.setDatabase(database);
        }
        catch(SQLException ex)
        {
            // On failure database keeps its previous value; the error is reported to Crashlytics
            // and a non-cancelable alert asks the user to restart.
            final AlertDialog gperror_dialog = new AlertDialog.Builder(getActivity()).create();
            gperror_dialog.setTitle("Attention:");
            gperror_dialog.setCanceledOnTouchOutside(false);
            gperror_dialog.setCancelable(false);
            gperror_dialog.setMessage("Please restart TCM Clinic Aid. The database was not able to reopen.");

            Crashlytics.getInstance().core.setString("myVariable", ex.getLocalizedMessage());
            Crashlytics.getInstance().core.setString("reason", "Unable to open database");
            Crashlytics.getInstance().core.logException(ex);

            gperror_dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DatabaseErrorDialogListener(this));
            gperror_dialog.show();
        }
    }

    @Override
    //*****************************************************************************************************************
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // With no filter matches the position indexes allSymptoms, as in the full list; otherwise
        // it indexes filteredSymptoms, e.g. row 2 picks filteredSymptoms.get(2).
        if (filteredSymptoms.size() == 0) {
            MainFragment2.searchText = allSymptoms[position];
        } else {
            MainFragment2.searchText =  filteredSymptoms.get(position);
        }
        // These shared flags are set before the task runs, so MainFragment2.search reads this
        // screen's settings: lastPosition2 is -1, dedupeJoin is off and only filterFormula is on.
        MainFragment2.lastPosition2 = -1;
        MainFragment2.dedupeJoin = false;
        MainFragment2.filterTung = false;
        MainFragment2.filterPoints = false;
        MainFragment2.filterFormula = true;
        // The fragment serves as both owner and weak-referenced fragment; a new task is made per
        // tap because an AsyncTask can execute only once.
        SearchTask2 searchTask = new SearchTask2(this, this);
        searchTask.execute(new String[]{MainFragment2.searchText});
    }


}
