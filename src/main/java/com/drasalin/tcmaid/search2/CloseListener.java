/*
 * Dialog button handler that closes the fragment's host activity and reports result code 2 to
 * whatever launched it.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

class CloseListener
  implements DialogInterface.OnClickListener
{
  final LinearPulseDiagFragment fragment;
  
  CloseListener(LinearPulseDiagFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int which)
  {
    FragmentActivity activity = this.fragment.getActivity();
    this.fragment.getActivity();
    // Set before finish() so the code goes out with the closing activity.
    activity.setResult(2);
    this.fragment.getActivity().finish();
  }
}
