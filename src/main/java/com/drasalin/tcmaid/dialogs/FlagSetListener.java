package com.drasalin.tcmaid.dialogs;

// Callback that stores the reported flag on the owning fragment.
class FlagSetListener implements net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener {
   final TxProtocolFragment owner;

   FlagSetListener(TxProtocolFragment fragment) {
      this.owner = fragment;
   }

   /**
    * The flag is overwritten on every call, so the last reported value wins.
    */
   @Override
   public void onVisibilityChanged(boolean value) {
      this.owner.needsSessionRefresh = value;
   }
}
