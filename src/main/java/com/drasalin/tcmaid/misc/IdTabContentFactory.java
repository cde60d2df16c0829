/*
 * Builds the food tab's content: an adapter over the id and foodCategory columns with
 * IdRowViewBinder, set on formulaList, which is also the view returned to the TabHost. It then
 * starts loader 51 to supply the cursor.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.drasalin.tcmaid.R;

class IdTabContentFactory implements TabHost.TabContentFactory {
 final ShareByEmailFragment owner;
 IdTabContentFactory(ShareByEmailFragment owner) {
  this.owner = owner;
 }

 @Override
 public View createTabContent(String tag) {
  this.owner.foodColumns = new String[]{"_id", this.owner.foodCategory};
  int[] rowTextViews = new int[] {R.id.text0, R.id.text1};
  this.owner.foodAdapter = new SimpleCursorAdapter(this.owner.tabHost.getContext(), R.layout.list_row_favorites, null, 
    this.owner.foodColumns, rowTextViews, 0);
  // Image handler
  this.owner.foodAdapter.setViewBinder(new IdRowViewBinder(this));
  this.owner.formulaList.setAdapter(this.owner.foodAdapter);

  // prepare the loader
  LoaderManager.getInstance(this.owner.getActivity()).restartLoader(51, null, this.owner.loaderCallbacks).forceLoad();
  // Flagging the load as running keeps TabChangeListener from issuing a second restart of loader
  // 51.
  this.owner.loading = this.owner.firstEntry;
  return this.owner.formulaList;
 }
}
