package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

/**
 * Toggles bitsF for the tapped row and keeps its checkmark in step.
 */
class ToggleItemClickListenerF implements AdapterView.OnItemClickListener {
 final ShareByEmailFragment owner;
 ToggleItemClickListenerF(ShareByEmailFragment owner) {
  this.owner = owner;
 }
 public void onItemClick(AdapterView<?> par, View v, int position, long rowID) {

  // Three steps:  check the bits value, clear the bit in memory and 
  // remove the checkmark if needed or set the bit and checkmark display

  // derive the bit index from the row's id text
  TextView text0 = (TextView)v.findViewById(R.id.text0);
  TextView text1 = (TextView)v.findViewById(R.id.text1);
  // The index is the id shown in text0, not the list position. That text must parse as a decimal
  // integer.
  int index = Integer.parseInt(text0.getText().toString());
  if (owner.pointSelection.isSet(index)) {
   // clear the bits value
   owner.pointSelection.setBit(index, owner.notFirstEntry);
   // remove the checkmark
   text1.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(owner.getActivity(), R.drawable.uncheck), null);
  } else {
   // set the bits values
   owner.pointSelection.setBit(index, owner.firstEntry);
   // display the checkmark
   text1.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(owner.getActivity(), R.drawable.check), null);
  }
 }
}
