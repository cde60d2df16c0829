/*
 * Builds the pulse tab. The id and name columns map to text0 and text1 of list_row_favorites, and
 * a FourthRowBinder draws the name. Loader 54 is restarted through the fragment's loaderCallbacks.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import com.drasalin.tcmaid.R;

class FourthTabFactory implements TabHost.TabContentFactory {

    final ShareByEmailFragment fragment;

    FourthTabFactory(ShareByEmailFragment shareByEmailFragment) {
        fragment = shareByEmailFragment;
    }

    @Override
    public View createTabContent(String tag) {
        fragment.pulseColumns = new String[]{
                ShareByEmailFragment.idColumn, ShareByEmailFragment.nameColumn};

        int[]index=new int[]{R.id.text0, R.id.text1};
        // The adapter begins with no cursor and flags 0, so it stays empty until a cursor is
        // supplied and observes no content changes.
        fragment.pulseAdapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(fragment.tabHost.getContext(),
                R.layout.list_row_favorites, null, fragment.pulseColumns, index, 0);
        fragment.pulseAdapter.setViewBinder(new FourthRowBinder(this));
        fragment.pulseList.setAdapter(fragment.pulseAdapter);

        androidx.loader.app.LoaderManager.getInstance(fragment.getActivity()).restartLoader(54, null, fragment.loaderCallbacks).forceLoad();
        fragment.loading = fragment.firstEntry;
        return fragment.pulseList;
    }
}
