/*
 * Dialog button handler that sets result code 2 on the hosting activity before finishing it, so
 * the caller receives that code.
 */
package com.drasalin.tcmaid.misc;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
 final ShareByEmailFragment owner;
 FinishOnClickListener(ShareByEmailFragment owner) {
  this.owner = owner;
 }
 @Override
 public void onClick(DialogInterface dialog, int which) {
  this.owner.getActivity().setResult(2);
  this.owner.getActivity().finish();  
 }
}
