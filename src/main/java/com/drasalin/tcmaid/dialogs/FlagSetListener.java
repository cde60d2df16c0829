package com.drasalin.tcmaid.dialogs;

// Callback that stores the reported flag on the owning fragment.
class FlagSetListener implements com.b.a.b_2 {
   final TxProtocolFragment owner;

   FlagSetListener(TxProtocolFragment fragment) {
      this.owner = fragment;
   }

   /**
    * The flag is overwritten on every call, so the last reported value wins.
    */
   @Override
   public void a(boolean value) {
      this.owner.needsRefresh = value;
   }
}
