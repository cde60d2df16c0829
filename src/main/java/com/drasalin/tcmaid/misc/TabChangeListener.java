/*
 * Reacts to each tab switch on the share-by-email screen by centring the new tab in its horizontal
 * scroller. If the new tab's reset flag is raised, it also clears that tab's selection bits and
 * restarts its loader. Each tab index maps to one selection, one reset flag and one loader id from
 * 48 to 57. A restart is skipped while the owner's loading flag is set.
 */
package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import androidx.loader.app.LoaderManager;

import com.drasalin.tcmaid.MainFragment2;

class TabChangeListener implements TabHost.OnTabChangeListener {
 final ShareByEmailFragment owner;
 TabChangeListener(ShareByEmailFragment owner) {
  this.owner = owner;
 }

 @Override
 public void onTabChanged(String tabId) {
  int scrollPos;
  int side;

  View view = this.owner.tabHost.getCurrentTabView();
  side = view.getLeft(); 
  // Offsetting the tab's left edge by half the spare width centres the tab. With left 600,
  // scroller width 400 and tab width 100, scrollPos is 600 - 150 = 450. The visible span is then
  // 450 to 850, whose middle matches the tab's centre at 650.
  scrollPos = side - (this.owner.scrollView.getWidth() - view.getWidth()) / 2;
  this.owner.scrollView.smoothScrollTo(scrollPos, 0);

  switch (this.owner.tabHost.getCurrentTab()) {
  case 0: // auricular
   // If a load is already marked as running, the restart is skipped, but the selection is still
   // cleared and the reset flag lowered. So the reset is not retried on a later switch.
   if (this.owner.auricularReset) {
    this.owner.auricularSelection.clear();
    if (!this.owner.loading) {
     // loaderCallbacks is pointed at the owner before the restart, so the tab factories, which
     // pass loaderCallbacks, route their loads to this same handler.
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(48, null, this.owner).forceLoad();
     this.owner.loading = this.owner.firstEntry;
    }
    this.owner.auricularReset = this.owner.notFirstEntry;
   }
   break;
  case 1:
   if (this.owner.diagnosisReset) {
    this.owner.diagnosisSelection.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(49, null, this.owner).forceLoad();
     this.owner.loading = this.owner.firstEntry;
    }
    this.owner.diagnosisReset = this.owner.notFirstEntry;
   }
   break;
  case 2: // Herbs
   if (this.owner.herbReset) {
    this.owner.herbSelection.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(50, null, this.owner).forceLoad();
     this.owner.loading = this.owner.firstEntry;
    }
    this.owner.herbReset = this.owner.notFirstEntry;
   }
   break;
  // Loader ids do not follow tab order: formulas use 52, and the food tab at index 9 uses 51.
  case 3: // Formulas
   if (this.owner.formulaReset) {
    this.owner.formulaSelection.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(52, null, this.owner).forceLoad();
     this.owner.loading = this.owner.firstEntry;
    }
    this.owner.formulaReset = this.owner.notFirstEntry;
   }
   break;
  case 4:
   if (this.owner.pointReset) {
    this.owner.pointSelection.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(53, null, this.owner).forceLoad();
     this.owner.loading = this.owner.firstEntry;
    }
    this.owner.pointReset = this.owner.notFirstEntry;
   }
   break;
  case 5:
   if (this.owner.pulseReset) {
    this.owner.pulseSelection.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(54, null, this.owner).forceLoad();
     this.owner.loading = this.owner.firstEntry;
    }
    this.owner.pulseReset = this.owner.notFirstEntry;
   }
   break;
  case 6:
   if (this.owner.tongueReset) {
    this.owner.tongueSelection.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(55, null, this.owner).forceLoad();
     this.owner.loading = this.owner.firstEntry;
    }
    this.owner.tongueReset = this.owner.notFirstEntry;
   }
   break;
  case 7:
   if (this.owner.tungReset) {
    this.owner.tungSelection.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(56, null, this.owner).forceLoad();
     this.owner.loading = this.owner.firstEntry;
    }
    this.owner.tungReset = this.owner.notFirstEntry;
   }
   break;
  case 8: // zones
   if (this.owner.wristReset) {
    this.owner.wristSelection.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(57, null, this.owner).forceLoad();
     this.owner.loading = this.owner.firstEntry;
    }
    this.owner.wristReset = this.owner.notFirstEntry;
   }
   break;
  case 9:
   // The food tab is reset only when MainFragment2.hasCompareData is set; otherwise switching to
   // it does nothing here.
   if (MainFragment2.hasCompareData) { 
    if (this.owner.foodReset) {
     this.owner.foodSelection.clear();
     if (!this.owner.loading) {
      this.owner.loaderCallbacks = this.owner;
      LoaderManager.getInstance(this.owner.getActivity()).restartLoader(51, null, this.owner).forceLoad();
      this.owner.loading = this.owner.firstEntry;
     }
     this.owner.foodReset = this.owner.notFirstEntry;
    }
   }
   break;
  default:
   break;
  }
 }
}
