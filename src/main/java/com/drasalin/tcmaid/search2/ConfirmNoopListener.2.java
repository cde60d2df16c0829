package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class ConfirmNoopListener
  implements DialogInterface.OnClickListener
{
  final SearchHost fragment;
  
  ConfirmNoopListener(SearchHost fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(DialogInterface dialogInterface, int which) {}
}
