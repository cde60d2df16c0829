/*
 * Dialog button handler that finishes the activity hosting its ScalpDetailFragment without setting
 * a result; it behaves the same as FinishActivityListener22.
 */
package com.drasalin.tcmaid.ui;

import android.content.DialogInterface;

    class FinishActivityListener2 implements DialogInterface.OnClickListener {
        final ScalpDetailFragment fragment;

        FinishActivityListener2(ScalpDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            fragment.getActivity().finish();
        }
    }
