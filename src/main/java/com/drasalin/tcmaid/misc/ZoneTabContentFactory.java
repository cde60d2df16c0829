/*
 * Builds the zone tab's content when the TabHost asks for it: an adapter over the id and zone
 * columns with ZoneRowViewBinder, set on wristList. It then restarts loader 57, the same id
 * TabChangeListener uses when the zone tab is reset.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;

import com.drasalin.tcmaid.R;

class ZoneTabContentFactory implements TabHost.TabContentFactory {
 final ShareByEmailFragment owner;
 ZoneTabContentFactory(ShareByEmailFragment owner) {
  this.owner = owner;
 }

 @Override
 public View createTabContent(String tag) {
  // Order matters: the binder reads column 0 as the wristSelection index and draws column 1.
  this.owner.wristColumns = new String[]{ShareByEmailFragment.idColumn, "zone"};
  int[] rowTextViews = new int[] {R.id.text0, R.id.text1};
  this.owner.wristAdapter = new SimpleCursorAdapter(this.owner.tabHost.getContext(), R.layout.list_row_favorites, null, 
    this.owner.wristColumns, rowTextViews, 0);
  // Image handler
  this.owner.wristAdapter.setViewBinder(new ZoneRowViewBinder(this));
  this.owner.wristList.setAdapter(this.owner.wristAdapter);

  // prepare the loader
  LoaderManager.getInstance(this.owner.getActivity()).restartLoader(57, null, this.owner.loaderCallbacks).forceLoad();
  // Marking the load as running stops TabChangeListener from restarting loader 57 on top of this
  // one.
  this.owner.loading = this.owner.firstEntry;
  return this.owner.wristList;
 }
}
