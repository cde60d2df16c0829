package com.drasalin.tcmaid.favorites;

import android.view.View;
import android.widget.TabHost;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.drasalin.tcmaid.R;

// declare the contents of the tung tab
class SixthTabContentFactory implements TabHost.TabContentFactory {
    final FavoriteListFragment owner;
    SixthTabContentFactory(FavoriteListFragment owner) { this.owner = owner; }

    @Override
    public View createTabContent(String tag) {

        // The binder reads column 1 as the point number text and column 2 as the name, so keep
        // this order.
        owner.tungProjection = new String[] {
                FavoriteListFragment.idColumnAlias,
                "point_number",
                FavoriteListFragment.nameColumnAlias
        };

        int[] toViews = {
                R.id.text0,
                R.id.text1
        };

        // The adapter starts with a null cursor, so the list stays empty until a cursor is
        // supplied.
        owner.tungAdapter = new SimpleCursorAdapter(
                owner.tabHost.getContext(), // The application's Context object
                R.layout.list_row_favorites, // A layout in XML for one row in the ListView
                null, owner.tungProjection, // A string array of column names
                // in the cursor,
                // projection.
                toViews, // An integer array of view IDs in the row layout
                0); // Flags

        owner.tungAdapter.setViewBinder(new NameBinder(this)); // ViewBinder callback
        owner.tungList.setAdapter(owner.tungAdapter);

        // start loader
        owner.loading = owner.trueFlag;
        // This tab passes 47. The other tabs pass other numbers from 42 to 47 with the same
        // loaderCallbacks. forceLoad asks for a fresh load.
        LoaderManager.getInstance(owner.getActivity()).restartLoader(47, null,
                owner.loaderCallbacks).forceLoad();

        return owner.tungList;
    }
}
