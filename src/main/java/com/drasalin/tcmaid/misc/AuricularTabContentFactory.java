/*
 * Builds the auricular tab's list when the TabHost asks for it. It maps the id and category
 * columns onto a row's two text views, attaches the check-drawing binder and starts loader 48. The
 * adapter has a null cursor until that loader fills it.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.drasalin.tcmaid.R;

class AuricularTabContentFactory implements TabHost.TabContentFactory {
 final ShareByEmailFragment owner;
 AuricularTabContentFactory(ShareByEmailFragment owner) {
  this.owner = owner;
 }

 @Override
 public View createTabContent(String tag) {
  // auricular tab
  this.owner.auricularColumns = new String[]{"_id", ShareByEmailFragment.pointCategory};
  int[] rowTextViews = new int[] {R.id.text0, R.id.text1};
  this.owner.auricularAdapter = new SimpleCursorAdapter(this.owner.tabHost.getContext(), R.layout.list_row_favorites, null, 
    this.owner.auricularColumns, rowTextViews, 0);
  this.owner.auricularAdapter.setViewBinder(new AuricularRowViewBinder(this));
  this.owner.auricularList.setAdapter(this.owner.auricularAdapter);
  // prepare the loader
  LoaderManager.getInstance(this.owner.getActivity()).restartLoader(48, null, this.owner.loaderCallbacks).forceLoad();
  // Flagging a load as running keeps TabChangeListener from restarting loader 48 while this load
  // is in flight.
  this.owner.loading = this.owner.firstEntry;
  return this.owner.auricularList;
 }
}
