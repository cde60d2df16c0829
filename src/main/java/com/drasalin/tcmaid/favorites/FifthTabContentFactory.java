package com.drasalin.tcmaid.favorites;

import android.view.View;
import android.widget.TabHost;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.drasalin.tcmaid.R;

// declare the contents of the point tab
class FifthTabContentFactory implements TabHost.TabContentFactory {
    final FavoriteListFragment owner;
    FifthTabContentFactory(FavoriteListFragment owner) { this.owner = owner; }

    @Override
    public View createTabContent(String tag) {

        // The binder reads column 1 as the abbreviation, 2 as the number and 3 as the name. Only
        // the first two columns are mapped to views.
        owner.pointProjection = new String[] {
                FavoriteListFragment.idColumn,
                "abbr_name",
                "pointnum",
                FavoriteListFragment.nameColumn
        };

        int[] toViews = {
                R.id.text0,
                R.id.text1
        };

        // The adapter starts with a null cursor, so the list stays empty until a cursor is
        // supplied.
        owner.pointAdapter = new SimpleCursorAdapter(
                owner.tabHost.getContext(), // The application's Context object
                R.layout.list_row_favorites, // A layout in XML for one row in the ListView
                null, owner.pointProjection, // A string array of column names
                // in the cursor,
                // projection.
                toViews, // An integer array of view IDs in the row layout
                0); // Flags

        owner.pointAdapter.setViewBinder(new NumberedNameBinder(this)); // ViewBinder
        // callback
        owner.pointList.setAdapter(owner.pointAdapter);

        // start loader
        owner.loading = owner.trueFlag;
        // This tab passes 46. The other tabs pass other numbers from 42 to 47 with the same
        // loaderCallbacks. forceLoad asks for a fresh load.
        LoaderManager.getInstance(owner.getActivity()).restartLoader(46, null,
                owner.loaderCallbacks).forceLoad();

        return owner.pointList;
    }
}
