package com.drasalin.tcmaid.misc;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

/**
 * Toggles formulaBits for the tapped row and keeps its checkmark in step.
 */
class FormulasItemClickListener implements AdapterView.OnItemClickListener {
 final ShareByEmailFragment owner;
 FormulasItemClickListener(ShareByEmailFragment owner) {
  this.owner = owner;
 }
 public void onItemClick(AdapterView<?> par, View v, int position, long rowID) {

  // Three steps:  check the bits value, clear the bit in memory and 
  // remove the checkmark if needed or set the bit and checkmark display

  // derive the index for the formulasMemoryBits list
  TextView text0 = (TextView)v.findViewById(R.id.text0);
  TextView text1 = (TextView)v.findViewById(R.id.text1);
  // The index is the id shown in text0, not the list position. That text must parse as a decimal
  // integer.
  int index = Integer.parseInt(text0.getText().toString());
  if (owner.formulaSelection.isSet(index)) {
   // The bit and the drawable change together, so the row matches formulaSelection until the binder
   // redraws it.
   if (AppUtils.logEnabled == true)
    Log.d("click","formulasMemoryBits["+Integer.toString(index)+"] == NO, Text1="+text1.getText());
   // clear the bits value
   owner.formulaSelection.setBit(index, owner.notFirstEntry);
   // remove the checkmark
   text1.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(owner.getActivity(), R.drawable.uncheck), null);
  } else {
   if (AppUtils.logEnabled == true)
    Log.d("click","formulasMemoryBits["+Integer.toString(index)+"] == YES, Text1="+text1.getText());
   // set the bits values
   owner.formulaSelection.setBit(index, owner.firstEntry);
   // display the checkmark
   text1.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(owner.getActivity(), R.drawable.check), null);
  }
 }
}
