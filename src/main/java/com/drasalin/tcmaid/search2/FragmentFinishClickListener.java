/*
 * Dialog button handler used by the layout-failure dialog in onCreateView; it sets result code 2
 * on the fragment's activity and finishes it.
 */
package com.drasalin.tcmaid.search2;

import android.content.DialogInterface;

class FragmentFinishClickListener implements DialogInterface.OnClickListener {
    final LinearSixStagesFragment fragment;

    FragmentFinishClickListener(LinearSixStagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().setResult(2);
        fragment.getActivity().finish();
    }
}
