/*
 * Handles a category-button click by running the inherited ExclusiveCheckListener handling first,
 * then passing the same view to the owning fragment's onCategoryButtonClick.
 */
package com.drasalin.tcmaid.search4;

import android.view.View;

import com.drasalin.tcmaid.subclass.ExclusiveCheckListener;

class SearchClickListener extends ExclusiveCheckListener {
    final SearchSpecificFragment fragment;

    SearchClickListener(SearchSpecificFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        this.fragment.onCategoryButtonClick(view);
    }
}
