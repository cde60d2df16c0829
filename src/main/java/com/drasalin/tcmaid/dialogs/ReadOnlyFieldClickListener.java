package com.drasalin.tcmaid.dialogs;

import android.view.View;
import android.widget.Toast;

// Tells the user that the tapped field cannot be edited.
class ReadOnlyFieldClickListener implements View.OnClickListener {
   final TxProtocolFragment owner;

   ReadOnlyFieldClickListener(TxProtocolFragment fragment) {
      this.owner = fragment;
   }

   @Override
   public void onClick(View view) {
      // 0 is Toast.LENGTH_SHORT. The application context keeps the toast from being tied to the
      // activity.
      Toast.makeText(this.owner.getActivity().getApplicationContext(), "This field is not editable.", Toast.LENGTH_SHORT).show();
   }
}
