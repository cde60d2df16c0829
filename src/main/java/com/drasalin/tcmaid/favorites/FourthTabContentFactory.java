package com.drasalin.tcmaid.favorites;

import android.provider.BaseColumns;
import android.view.View;
import android.widget.TabHost;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.drasalin.tcmaid.R;

// declare the contents of the herb tab
class FourthTabContentFactory implements TabHost.TabContentFactory {
    final FavoriteListFragment owner;
    FourthTabContentFactory(FavoriteListFragment owner) { this.owner = owner; }

    @Override
    public View createTabContent(String tag) {

        // The binder expects the id in cursor column 0 and the name in column 1, so keep this
        // order.
        owner.herbProjection = new String[] {
                BaseColumns._ID,
                owner.herbNameColumn
        };

        int[] toViews = {
                R.id.text0,
                R.id.text1
        };

        owner.herbAdapter = new SimpleCursorAdapter(
                owner.tabHost.getContext(), // The application's Context object
                R.layout.list_row_favorites, // A layout in XML for one row in the ListView
                null, owner.herbProjection, // A string array of column names
                // in the cursor, projection.
                toViews, // An integer array of view IDs in the row layout
                0); // Flags

        // The adapter starts with a null cursor, so the list stays empty until a cursor is
        // supplied.
        owner.herbAdapter.setViewBinder(new FourthCheckBinder(this)); // ViewBinder
        owner.formulaList.setAdapter(owner.herbAdapter);

        // start loader
        owner.loading = owner.trueFlag;
        // This tab passes 44, distinct from the other tabs' numbers, with the same
        // loaderCallbacks. forceLoad asks for a fresh load.
        LoaderManager.getInstance(owner.getActivity()).restartLoader(44, null,
                owner.loaderCallbacks).forceLoad();

        return owner.formulaList;
    }
}
