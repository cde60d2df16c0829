/*
 * Builds the tung tab. The id, point_number and name columns map to text0 through text2 of
 * list_row_favorites, and a SixthRowBinder rewrites text1. Loader 56 is restarted through the
 * fragment's loaderCallbacks.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import com.drasalin.tcmaid.R;

class SixthTabFactory implements TabHost.TabContentFactory {

    final ShareByEmailFragment fragment;

    SixthTabFactory(ShareByEmailFragment shareByEmailFragment) {
        fragment = shareByEmailFragment;
    }

    @Override
    public View createTabContent(String tag) {
        fragment.tungColumns = new String[]{
                ShareByEmailFragment.idColumn,
                "point_number", ShareByEmailFragment.nameColumn};

        int[]index=new int[]{R.id.text0, R.id.text1, R.id.text2};
        // The adapter begins with no cursor and flags 0, so rows appear only once a cursor is
        // supplied.
        fragment.tungAdapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(fragment.tabHost.getContext(),
                R.layout.list_row_favorites, null, fragment.tungColumns, index, 0);
        fragment.tungAdapter.setViewBinder(new SixthRowBinder(this));
        fragment.tungList.setAdapter(fragment.tungAdapter);

        androidx.loader.app.LoaderManager.getInstance(fragment.getActivity()).restartLoader(56, null, fragment.loaderCallbacks).forceLoad();
        return fragment.tungList;
    }
}
