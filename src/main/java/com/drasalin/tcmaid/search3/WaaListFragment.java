/*
 * Shows the wrist-ankle zones in letter groups and lets the user jump between groups with a side
 * index. onActivityCreated or onResume opens the database and restarts the loader. onCreateLoader
 * refills the temp table and queries it sorted by zone, and onLoadFinished turns the rows into
 * header and entry items and records each group's position for the side index. Taps on a zone
 * store its id in MainFragment2's static fields and in shared preferences, then replace this
 * screen with WaaDetailFragment. Those static fields, above all pendingRefresh and
 * navigationStack, carry state between this list, the detail and help pages, and the activity.
 */
package com.drasalin.tcmaid.search3;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.drasalin.tcmaid.FragmentBaseClass;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.WristAnkleQueries;
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.HelpPageFragment;
import com.drasalin.tcmaid.misc.SelectionStackHelper;
import com.drasalin.tcmaid.misc.TextHelper;
import com.drasalin.tcmaid.ui.WaaDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Wrist-ankle zones as an alphabet list with a side index (the list style the uselinear setting
 * turns off). It fills t_waa and opens a zone's detail as search2.WristAnkleFragment does, and
 * groups the rows under the first letter of the zone.
 */
public class WaaListFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, View.OnTouchListener {

    private final String idColumn = "_id";
    private final String zoneColumn = "zone";
    private SQLiteDatabase database;
    View rootView;
    ListView listView;
    private final ResultAdapter adapter = new ResultAdapter();
    /**
     * Each entry is {key, header position, last item position}, in list order, so a side index
     * label at index i matches sections.get(i).
     */
    private final List<Object[]> sections = new ArrayList<Object[]>();
    /**
     * Maps a section key to the list position of its header row, which is where the side index
     * scrolls.
     */
    private final HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
    private Parcelable listState;
    /**
     * Set by restartLoader and cleared when the load ends, so onResume does not start a second
     * load right after onActivityCreated has started one.
     */
    private boolean loading;
    /**
     * Stays true once Home is handled, so a second Home tap while the activity finishes only
     * returns true.
     */
    private boolean exiting;
    /**
     * Time of the last tap, used for the 750 ms tap filter in onItemClick.
     */
    private long lastClickTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.list_alphabet_w_language, container, false);
        listView = (ListView) rootView.findViewById(R.id.programsList);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        // Applied in onLoadFinished once the adapter holds rows, since restoring an empty list
        // would lose the scroll position.
        if (savedInstanceState != null)
            listState = savedInstanceState.getParcelable("listState");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        openDatabase();
        // While a refresh is pending, onResume consumes it and starts the load.
        if (!MainFragment2.pendingRefresh)
            restartLoader();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentBaseClass.markResumed();
        setHasOptionsMenu(true);
        // Back from a detail or help page: drop its title and selection, restore this list's.
        if (MainFragment2.pendingRefresh) {
            MainFragment2.pendingRefresh = false;
            // Skips the pop when the stack is empty.
            if (MainFragment2.navigationStack.size() > 0)
                MainFragment2.navigationStack.removeFirst();
            MainFragment2.sortKey = null;
            MainFragment2.lastRequestCode = 32768;
            SelectionStackHelper.processTopSelectionArguments(-2147483625);
        }
        // The title comes from the top of the path and falls back to "Wrist-Ankle" when there is
        // none.
        MainFragment2.currentTitle = MainFragment2.peekPath();
        getActivity().setTitle(MainFragment2.currentTitle != null ? MainFragment2.currentTitle : "Wrist-Ankle");
        // onPause closes the database, so a resume after a pause has to reopen it before loading.
        if (database == null || !database.isOpen())
            openDatabase();
        if (!loading)
            restartLoader();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when the view exists, so there is a scroll position to return to.
        if (listView != null)
            outState.putParcelable("listState", listView.onSaveInstanceState());
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentBaseClass.markPaused();
        closeDatabase();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainFragment2.sortKey = null;
        closeDatabase();
        // A failure here is printed, not rethrown, so onDestroy still completes.
        try {
            AppUtils.releaseViews(rootView.findViewById(R.id.RootView));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps only this fragment's info menu items on the bar.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.info_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (!exiting) {
                exiting = true;
                MainFragment2.pendingRefresh = true;
                SelectionStackHelper.popSelectionArguments(-2147483625);
                getActivity().finish();
            }
            return true;
        } else if (itemId == R.id.menu_info) {
            MainFragment2.signPostKey = "wristAnkleAcupunctureContent";
            MainFragment2.navigationStack.addFirst(getString(R.string.wristankleIntro));
            SelectionStackHelper.pushSelectionArguments(1073741824);
            getFragmentManager().beginTransaction().replace(R.id.base_layout, new HelpPageFragment(), "SignPostDisplay")
                    .addToBackStack(null).commit();
            return true;
        } else if (itemId == R.id.jump_home) {
            // Popping with a null name and the inclusive flag removes every back stack entry.
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps within 750 ms of the previous one are ignored; header rows carry the tag -1.
        long now = System.currentTimeMillis();
        long last = lastClickTime;
        lastClickTime = now;
        if (now - last < 750)
            return;
        // The tag is the zone id; rows with no tag are ignored as well.
        Integer recordId = (Integer) view.findViewById(R.id.textView1).getTag();
        if (recordId == null || recordId < 0)
            return;
        // For zone 12 the key is "main.waa._id=12"; it is also saved under "siwa2" in the
        // "primarykeys" preferences.
        MainFragment2.sortKey = "main.waa._id=" + Integer.toString(recordId);
        MainFragment2.currentRecordId = recordId;
        // indexOf gives -1 when the id is not in the list that the last load built.
        MainFragment2.traverseIndex = MainFragment2.traverseIds.indexOf(recordId);
        MainFragment2.navigationStack.addFirst(MainFragment2.peekPath());
        SelectionStackHelper.pushSelectionArguments(-2147483625);
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("primarykeys", Context.MODE_PRIVATE).edit();
        editor.putString("siwa2", MainFragment2.sortKey);
        editor.apply();
        closeDatabase();
        getFragmentManager().beginTransaction().replace(R.id.base_layout, new WaaDetailFragment(), "WAADetail")
                .addToBackStack(null).commit();
    }

    private void restartLoader() {
        loading = true;
        // Restarting loader 41 makes onCreateLoader run again, so the temp table is refilled each
        // time; forceLoad starts the load at once.
        LoaderManager.getInstance(this).restartLoader(41, null, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // t_waa is cleared and refilled from sortOrder (main and user zones when null) before each
        // load, as the linear list does.
        database.beginTransaction();
        try {
            // The default query is stored in the shared field, so later loads reuse it until
            // something else sets sortOrder.
            if (MainFragment2.sortOrder == null)
                MainFragment2.sortOrder = WristAnkleQueries.mainUnionUserQuery();
            database.execSQL(WristAnkleQueries.clearTempQuery());
            database.execSQL(WristAnkleQueries.insertQuery(MainFragment2.sortOrder));
            database.execSQL(WristAnkleQueries.deleteDuplicatesQuery());
            database.setTransactionSuccessful();
        } catch (SQLException se) {
            DatabaseHelper.logSqlException(se);
        } finally {
            database.endTransaction();
        }
        // onLoadFinished reads columns by index, 0 as id and 1 as zone, so the projection order
        // matters. Sorting by zone keeps each letter's rows together; unsorted rows would repeat
        // headers and overwrite sectionPositions.
        return new CursorLoader(getActivity(), WristAnkleQueries.tempWaaUri,
                new String[]{idColumn, zoneColumn}, null, null, zoneColumn);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loading = false;
        // A null or closed cursor leaves the current list unchanged.
        if (data == null || data.isClosed())
            return;
        // One header per first letter (digits under "#"), then the zones of that letter.
        List<ListItem> items = new ArrayList<ListItem>();
        sections.clear();
        sectionPositions.clear();
        // Rebuilt in list order so the detail screen can step through the same zones; rows with an
        // empty zone are left out.
        MainFragment2.traverseIds = new ArrayList<>();
        String previousKey = null;
        int sectionStart = 0;
        if (data.moveToFirst()) {
            do {
                int recordId = data.getInt(0);
                String zone = data.getString(1);
                // In a do-while, continue still runs moveToNext, so a blank zone is skipped
                // without ending the loop.
                if (zone == null || zone.length() == 0)
                    continue;
                MainFragment2.traverseIds.add(recordId);
                // "lower" gives "L"; a zone starting with a digit gives "#".
                String key = zone.substring(0, 1).toUpperCase(Locale.UK);
                if (Character.isDigit(key.charAt(0)))
                    key = "#";
                if (!key.equals(previousKey)) {
                    if (previousKey != null) {
                        // Zones "Ax", "Ay", "Bz" give header A at 0, entries at 1 and 2, then {A,
                        // 0, 2} here, and B's header at 3.
                        sections.add(new Object[]{previousKey, sectionStart, items.size() - 1});
                        sectionStart = items.size();
                    }
                    items.add(new TextItem(key));
                    sectionPositions.put(key, sectionStart);
                    previousKey = key;
                }
                items.add(new ResultEntry(TextHelper.capitalizeWords(zone), key, recordId, Color.BLACK));
            } while (data.moveToNext());
        }
        // Closes the last section, which no later key change can do.
        if (previousKey != null)
            sections.add(new Object[]{previousKey, sectionStart, items.size() - 1});
        adapter.setItems(items);
        listView.setAdapter(adapter);
        // Restored only when a saved state exists; otherwise the list starts at the top.
        if (listState != null)
            listView.onRestoreInstanceState(listState);
        buildSideIndex();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        loading = false;
    }

    /**
     * One label per section on the side index; a touch scrolls to the section under it.
     */
    private void buildSideIndex() {
        LinearLayout sideIndex = (LinearLayout) rootView.findViewById(R.id.sideIndex);
        sideIndex.removeAllViews();
        for (Object[] section : sections) {
            TextView label = new TextView(getActivity());
            label.setText(section[0].toString());
            label.setGravity(Gravity.CENTER);
            label.setTextSize(15);
            label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            sideIndex.addView(label);
        }
        // The listener is on the whole column, so onTouch maps the touch height to a section
        // rather than to a label view.
        sideIndex.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int height = v.getHeight();
        if (height > 0 && sections.size() > 0) {
            // The height is split equally among the sections: with 600 px and 6 sections each gets
            // 100 px, so Y = 250 gives index 2, the third section. Touches above or below the view
            // give an index out of range, which the next check ignores.
            int index = (int) (event.getY() / ((double) height / sections.size()));
            if (index >= 0 && index < sections.size())
                listView.setSelection(sectionPositions.get(sections.get(index)[0].toString()));
        }
        // Returning false leaves the event unconsumed, as the auricular side index does.
        return false;
    }

    private void openDatabase() {
        try {
            // A failure is logged and not rethrown, so database keeps its previous value.
            database = DatabaseManager.getInstance(getActivity()).openDatabase(getActivity());
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        }
    }

    private void closeDatabase() {
        try {
            DatabaseManager.getInstance(getActivity()).closeDatabase();
        } catch (SQLException se) {
            DatabaseHelper.logSqlException(se);
        }
    }
}
