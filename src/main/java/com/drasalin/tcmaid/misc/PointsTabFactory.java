/*
 * Builds the point tab. Four columns are named for the adapter, but only three views, text0 to
 * text2, are mapped. PointsRowBinder builds text1 from the abbreviation, number and name
 * positions, and loader 53 is restarted through the fragment's loaderCallbacks.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import com.drasalin.tcmaid.R;

class PointsTabFactory implements TabHost.TabContentFactory {

    final ShareByEmailFragment fragment;

    PointsTabFactory(ShareByEmailFragment shareByEmailFragment) {
        fragment = shareByEmailFragment;
    }

    @Override
    public View createTabContent(String tag) {
        fragment.pointColumns = new String[]{
                ShareByEmailFragment.pointIdCol, "abbr_name", "pointnum", ShareByEmailFragment.pointNameCol};

        int[]index=new int[]{R.id.text0, R.id.text1, R.id.text2};
        fragment.pointAdapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(fragment.tabHost.getContext(),
                R.layout.list_row_favorites, null, fragment.pointColumns, index, 0);
        fragment.pointAdapter.setViewBinder(new PointsRowBinder(this));
        fragment.pointList.setAdapter(fragment.pointAdapter);

        // forceLoad starts the query at once, and loading is set to firstEntry after it.
        androidx.loader.app.LoaderManager.getInstance(fragment.getActivity()).restartLoader(53, null, fragment.loaderCallbacks).forceLoad();
        fragment.loading = fragment.firstEntry;
        return fragment.pointList;
    }
}
