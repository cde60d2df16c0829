/*
 * Builds the content of the diagnosis tab. The id and pathologyCategory columns map to text0 and
 * text1 of list_row_favorites, and a FavoriteRowBinder draws text1. The adapter goes on the
 * fragment's diagnosisList, and loader 49 is restarted through the fragment's shared
 * loaderCallbacks to fill it.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import com.drasalin.tcmaid.R;

/** Builds the first tab's list, binds its adapter and starts its loader. */
class FavoriteTabFactory implements TabHost.TabContentFactory {

    final ShareByEmailFragment fragment;

    FavoriteTabFactory(ShareByEmailFragment shareByEmailFragment) {
        fragment = shareByEmailFragment;
    }

    @Override
    public View createTabContent(String tag) {
        fragment.diagnosisColumns = new String[]{"_id",
                ShareByEmailFragment.pathologyCategory};

        int []index = new int[]{R.id.text0, R.id.text1};

        // The adapter starts with no cursor and flags 0, so it registers no content observer and
        // stays empty until a cursor is handed to it.
        fragment.diagnosisAdapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(fragment.tabHost.getContext(),
                R.layout.list_row_favorites, null, fragment.diagnosisColumns, index, 0);
        fragment.diagnosisAdapter.setViewBinder(new FavoriteRowBinder(this));
        fragment.diagnosisList.setAdapter(fragment.diagnosisAdapter);

        // restartLoader replaces any earlier loader with id 49, and forceLoad starts the query at
        // once; loading is set to firstEntry only after that.
        androidx.loader.app.LoaderManager.getInstance(fragment.getActivity()).restartLoader(49, null, fragment.loaderCallbacks).forceLoad();
        fragment.loading = fragment.firstEntry;
        return fragment.diagnosisList;
    }

}
