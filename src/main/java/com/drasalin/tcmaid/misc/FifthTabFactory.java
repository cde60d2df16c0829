/*
 * Builds the tongue tab. The four columns id, name, type and source map to text0 through text3 of
 * list_row_favorites, and a FifthRowBinder rewrites text1. Loader 55 is restarted through the
 * fragment's loaderCallbacks to fill the list.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import com.drasalin.tcmaid.R;

class FifthTabFactory implements TabHost.TabContentFactory {

    final ShareByEmailFragment fragment;

    FifthTabFactory(ShareByEmailFragment shareByEmailFragment) {
        fragment = shareByEmailFragment;
    }

    @Override
    public View createTabContent(String tag) {
        fragment.tongueColumns = new String[]{
                ShareByEmailFragment.idColumn,
                ShareByEmailFragment.nameColumn, ShareByEmailFragment.typeColumn, ShareByEmailFragment.sourceColumn};

        int[]index=new int[]{R.id.text0, R.id.text1, R.id.text2, R.id.text3};
        // With no cursor and flags 0 the adapter begins empty and watches no content changes until
        // a cursor is supplied.
        fragment.tongueAdapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(fragment.tabHost.getContext(),
                R.layout.list_row_favorites, null, fragment.tongueColumns, index, 0);
        fragment.tongueAdapter.setViewBinder(new FifthRowBinder(this));
        fragment.tongueList.setAdapter(fragment.tongueAdapter);

        // forceLoad starts the query right away; loading is then set to firstEntry and the list
        // view itself becomes the tab content.
        androidx.loader.app.LoaderManager.getInstance(fragment.getActivity()).restartLoader(55, null, fragment.loaderCallbacks).forceLoad();
        fragment.loading = fragment.firstEntry;
        return fragment.tongueList;
    }
}
