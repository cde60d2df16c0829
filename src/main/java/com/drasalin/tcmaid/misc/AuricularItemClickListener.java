package com.drasalin.tcmaid.misc;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

/**
 * Toggles auricularBits for the tapped row and keeps its checkmark in step.
 */
class AuricularItemClickListener implements AdapterView.OnItemClickListener {
 final ShareByEmailFragment owner;
 AuricularItemClickListener(ShareByEmailFragment owner) {
  this.owner = owner;
 }
 public void onItemClick(AdapterView<?> par, View v, int position, long rowID) {
  // Three steps:  check the bits value, clear the bit in memory and 
  // remove the checkmark if needed or set the bit and checkmark display

  // derive the index for the auricularMemoryBits list
  TextView text0 = (TextView)v.findViewById(R.id.text0);
  TextView text1 = (TextView)v.findViewById(R.id.text1);
  // The index comes from the id shown in text0, not the list position. text0 must hold a decimal
  // integer.
  int index = Integer.parseInt(text0.getText().toString());
  if (owner.auricularSelection.isSet(index)) {
   // clear the bits value
   if (AppUtils.logEnabled == true)
    Log.d("click","auricularMemoryBits["+Integer.toString(index)+"] == NO, Text1="+text1.getText());
   // The bit and the drawable change together, so the row matches auricularSelection until the binder
   // redraws it.
   owner.auricularSelection.setBit(index, owner.notFirstEntry);
   // remove the checkmark
   text1.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(owner.getActivity(), R.drawable.uncheck), null);
  } else {
   // set the bits values
   owner.auricularSelection.setBit(index, owner.firstEntry);
   if (AppUtils.logEnabled == true)
    Log.d("click","auricularMemoryBits["+Integer.toString(index)+"] == YES, Text1="+text1.getText());
   // display the checkmark
   text1.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(owner.getActivity(), R.drawable.check), null);
  }
 }
}
