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
    public View createTabContent(String s) {
        // Cursor index 0 must be _id and index 1 the name column, because the binder reads them by
        // position.
        fragment.thirdProjection = new String[]{"_id", fragment.thirdNameColumn};

        // View ids pair with projection columns by position: _id goes to text0 and the name to
        // text1.
        int []index = new int []{R.id.text0, R.id.text1};
        fragment.thirdAdapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(fragment.tabHost.getContext(),
                R.layout.list_row_favorites, null, fragment.thirdProjection, index, 1);
        fragment.thirdAdapter.setViewBinder(new ThirdRowBinder(this));
        fragment.formulaDetailList.setAdapter(fragment.thirdAdapter);

        // Loader id 52 belongs to this tab and is handled by the shared loaderCallbacks.
        androidx.loader.app.LoaderManager.getInstance(fragment.getActivity()).restartLoader(52, null, fragment.loaderCallbacks).forceLoad();
        fragment.loading = fragment.selectFlag;
        return fragment.formulaDetailList;
    }
}
