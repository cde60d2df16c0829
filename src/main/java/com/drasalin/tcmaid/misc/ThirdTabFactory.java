/*
 * Builds the formula tab. The id and the fragment's formulaNameColumn map to text0 and text1 of
 * list_row_favorites, and a ThirdRowBinder draws the name. The adapter goes on formulaDetailList,
 * and loader 52 is restarted through the fragment's loaderCallbacks.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import com.drasalin.tcmaid.R;

class ThirdTabFactory implements TabHost.TabContentFactory {

    final ShareByEmailFragment fragment;

    ThirdTabFactory(ShareByEmailFragment shareByEmailFragment) {
        fragment = shareByEmailFragment;
    }

    @Override
    public View createTabContent(String tag) {
        fragment.formulaColumns = new String[]{"_id", fragment.formulaNameColumn};

        int []index = new int []{R.id.text0, R.id.text1};
        fragment.formulaAdapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(fragment.tabHost.getContext(),
                R.layout.list_row_favorites, null, fragment.formulaColumns, index, 0);
        fragment.formulaAdapter.setViewBinder(new ThirdRowBinder(this));
        fragment.formulaDetailList.setAdapter(fragment.formulaAdapter);

        // forceLoad starts the query at once, and loading is set to firstEntry after it.
        androidx.loader.app.LoaderManager.getInstance(fragment.getActivity()).restartLoader(52, null, fragment.loaderCallbacks).forceLoad();
        fragment.loading = fragment.firstEntry;
        return fragment.formulaDetailList;
    }
}
