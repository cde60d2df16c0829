package com.drasalin.tcmaid.favorites;

import android.provider.BaseColumns;
import android.view.View;
import android.widget.TabHost;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.drasalin.tcmaid.R;

// declare the contents of the formula tab
class ThirdTabContentFactory implements TabHost.TabContentFactory {
    final FavoriteListFragment owner;
    ThirdTabContentFactory(FavoriteListFragment owner) { this.owner = owner; }

    @Override
    public View createTabContent(String tag) {

        // The binder expects the id in cursor column 0 and the name in column 1, so keep this
        // order.
        owner.formulaProjection = new String[] {
                BaseColumns._ID,
                owner.formulaNameColumn
        };

        int[] toViews = {
                R.id.text0,
                R.id.text1
        };

        owner.formulaAdapter = new SimpleCursorAdapter(
                owner.tabHost.getContext(), // The application's Context object
                R.layout.list_row_favorites, // A layout in XML for one row in the ListView
                null, owner.formulaProjection, // A string array of column names
                // in the cursor,
                // projection.
                toViews, // An integer array of view IDs in the row layout
                0); // Flags

        // The adapter starts with a null cursor, so the list stays empty until a cursor is
        // supplied.
        owner.formulaAdapter.setViewBinder(new ThirdCheckBinder(this)); // ViewBinder
        // callback
        owner.herbList.setAdapter(owner.formulaAdapter);

        // start loader
        owner.loading = owner.trueFlag;
        // This tab passes 45. The other tabs pass other numbers from 42 to 47 with the same
        // loaderCallbacks. forceLoad asks for a fresh load.
        LoaderManager.getInstance(owner.getActivity()).restartLoader(45, null,
                owner.loaderCallbacks).forceLoad();

        return owner.herbList;
    }
}
