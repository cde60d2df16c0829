/*
 * Builds a yes/no confirmation dialog whose title and message travel in the fragment's arguments
 * bundle, so newInstance is the way to create it; the two button listeners act on
 * ReaderFragment.pendingFragment and then remove this fragment.
 */
package com.drasalin.tcmaid.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment4 extends DialogFragment {


   public static ConfirmDialogFragment4 newInstance(String title, String message) {
      ConfirmDialogFragment4 fragment = new ConfirmDialogFragment4();
      Bundle args = new Bundle();
      args.putString("title", title);
      args.putString("message", message);
      fragment.setArguments(args);
      return fragment;
   }

    /**
     * Reads back the strings under the keys newInstance stored; a fragment made with the bare
     * constructor has null arguments and fails here.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = this.getArguments().getString("title");
        String message = this.getArguments().getString("message");
        return (new AlertDialog.Builder(this.getActivity())).setTitle(title).setMessage(message).setPositiveButton(android.R.string.yes, new ConfirmYesListener3(this)).setNegativeButton(android.R.string.no, new ConfirmNoListener3(this)).create();
    }
}
