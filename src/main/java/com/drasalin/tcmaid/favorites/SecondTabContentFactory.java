package com.drasalin.tcmaid.favorites;

import android.provider.BaseColumns;
import android.view.View;
import android.widget.TabHost;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.drasalin.tcmaid.R;

// declare the contents of the diagnosis tab
class SecondTabContentFactory implements TabHost.TabContentFactory {
    final FavoriteListFragment owner;
    SecondTabContentFactory(FavoriteListFragment owner) { this.owner = owner; }

    @Override
    public View createTabContent(String tag) {

        // The binder expects the id in cursor column 0 and the name in column 1, so keep this
        // order.
        owner.diagnosisProjection = new String[] {
                BaseColumns._ID,
                FavoriteListFragment.pathologyType
        };

        int[] toViews = {
                R.id.text0,
                R.id.text1
        };

        owner.diagnosisAdapter = new SimpleCursorAdapter(
                owner.tabHost.getContext(), // The application's Context object
                R.layout.list_row_favorites, // A layout in XML for one row in the ListView
                null, owner.diagnosisProjection, // A string array of column names
                // in the cursor, projection.
                toViews, // An integer array of view IDs in the row layout
                0); // Flags

        // The adapter starts with a null cursor, so the list stays empty until a cursor is
        // supplied.
        owner.diagnosisAdapter.setViewBinder(new SecondCheckBinder(this)); // ViewBinder
        // callback
        owner.diagnosisList.setAdapter(owner.diagnosisAdapter);

        // start loader
        owner.loading = owner.trueFlag;
        // This tab passes 43. The other tabs pass other numbers from 42 to 47 with the same
        // loaderCallbacks. forceLoad asks for a fresh load.
        LoaderManager.getInstance(owner.getActivity()).restartLoader(43, null,
                owner.loaderCallbacks).forceLoad();

        return owner.diagnosisList;
    }
}
