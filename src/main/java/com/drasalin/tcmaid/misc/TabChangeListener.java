package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.TabHost;

import androidx.loader.app.LoaderManager;

import com.drasalin.tcmaid.MainFragment2;

/**
 * Centers the selected tab in the scroll strip. When a tab's list was loaded earlier, it clears
 * that tab's bits and reloads it.
 */
class TabChangeListener implements TabHost.OnTabChangeListener {
 final ShareByEmailFragment owner;
 TabChangeListener(ShareByEmailFragment owner) {
  this.owner = owner;
 }

 @Override
 public void onTabChanged(String arg0) {
  int scrollPos;
  int side;

  View view = this.owner.tabHost.getCurrentTabView();
  side = view.getLeft(); 
  // Example: left 300, strip width 400 and tab width 100 give 300 - (400 - 100) / 2 = 150. A
  // negative result is possible for the first tabs.
  scrollPos = side - (this.owner.scrollView.getWidth() - view.getWidth()) / 2;
  this.owner.scrollView.smoothScrollTo(scrollPos, 0);

  switch (this.owner.tabHost.getCurrentTab()) {
  case 0: // auricular
   // Every case follows the same rule. Bits are always cleared, but a reload starts only when no
   // load is in flight. The loaded flag is dropped either way, so a skipped reload is not retried
   // on this change.
   if (this.owner.auricularLoaded) {
    this.owner.auricularBits.clear();
    if (!this.owner.loading) {
     // Callbacks are pointed back at the owner before the reload starts.
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(48, null, this.owner).forceLoad();
     this.owner.loading = this.owner.trueValue;
    }
    this.owner.auricularLoaded = this.owner.falseValue;
   }
   break;
  case 1:
   if (this.owner.loadedB) {
    this.owner.bitsB.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(49, null, this.owner).forceLoad();
     this.owner.loading = this.owner.trueValue;
    }
    this.owner.loadedB = this.owner.falseValue;
   }
   break;
  case 2: // Herbs
   if (this.owner.herbLoaded) {
    this.owner.herbBits.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(50, null, this.owner).forceLoad();
     this.owner.loading = this.owner.trueValue;
    }
    this.owner.herbLoaded = this.owner.falseValue;
   }
   break;
  case 3: // Formulas
   if (this.owner.formulaLoaded) {
    this.owner.formulaBits.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(52, null, this.owner).forceLoad();
     this.owner.loading = this.owner.trueValue;
    }
    this.owner.formulaLoaded = this.owner.falseValue;
   }
   break;
  case 4:
   if (this.owner.loadedF) {
    this.owner.bitsF.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(53, null, this.owner).forceLoad();
     this.owner.loading = this.owner.trueValue;
    }
    this.owner.loadedF = this.owner.falseValue;
   }
   break;
  case 5:
   if (this.owner.loadedG) {
    this.owner.bitsG.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(54, null, this.owner).forceLoad();
     this.owner.loading = this.owner.trueValue;
    }
    this.owner.loadedG = this.owner.falseValue;
   }
   break;
  case 6:
   if (this.owner.loadedH) {
    this.owner.bitsH.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(55, null, this.owner).forceLoad();
     this.owner.loading = this.owner.trueValue;
    }
    this.owner.loadedH = this.owner.falseValue;
   }
   break;
  case 7:
   if (this.owner.loadedI) {
    this.owner.bitsI.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(56, null, this.owner).forceLoad();
     this.owner.loading = this.owner.trueValue;
    }
    this.owner.loadedI = this.owner.falseValue;
   }
   break;
  case 8: // zones
   if (this.owner.zoneLoaded) {
    this.owner.zoneBits.clear();
    if (!this.owner.loading) {
     this.owner.loaderCallbacks = this.owner;
     LoaderManager.getInstance(this.owner.getActivity()).restartLoader(57, null, this.owner).forceLoad();
     this.owner.loading = this.owner.trueValue;
    }
    this.owner.zoneLoaded = this.owner.falseValue;
   }
   break;
  case 9:
   // The id tab reacts only when MainFragment2 reports compare data. Otherwise its bits and flag
   // stay as they are.
   if (MainFragment2.hasCompareData) { 
    if (this.owner.idLoaded) {
     this.owner.idBits.clear();
     if (!this.owner.loading) {
      this.owner.loaderCallbacks = this.owner;
      LoaderManager.getInstance(this.owner.getActivity()).restartLoader(51, null, this.owner).forceLoad();
      this.owner.loading = this.owner.trueValue;
     }
     this.owner.idLoaded = this.owner.falseValue;
    }
   }
   break;
  // Tab indexes above 9 do nothing.
  default:
   break;
  }
 }
}
