/*
 * Dialog button handler that sets result code 2 on the activity hosting the given
 * CategoryListFragment, then finishes that activity.
 */
package com.drasalin.tcmaid.search;

import android.content.DialogInterface;

class HostFinishListener implements DialogInterface.OnClickListener {
   final CategoryListFragment fragment;
   HostFinishListener(CategoryListFragment fragment) {
       this.fragment = fragment;
   }
   public void onClick(DialogInterface dialog, int which) {
       fragment.getActivity().setResult(2);
       fragment.getActivity().finish();
   }
}
