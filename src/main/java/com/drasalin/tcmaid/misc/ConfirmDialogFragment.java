/*
 * Yes/no confirmation dialog carrying a title, a message and an integer type. newInstance stores
 * the three in the fragment arguments, and onCreateDialog copies them into the fields and builds
 * an AlertDialog whose yes button goes to ConfirmOkListener and no button to
 * ConfirmCancelListener, both of which read the type back through getType.
 */
package com.drasalin.tcmaid.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {
  String title;
  String message;
  int type;

  public String getTitle() {
    return this.title;
  }

  public void setTitle2(String title) {
    this.title = title;
  }

  public String getMessage() {
    return this.message;
  }

  public void setMessage2(String message) {
    this.message = message;
  }

  public int getType() {
    return this.type;
  }

  public void setType(int type) {
    this.type = type;
  }
  /**
   * Create instances through this factory: onCreateDialog reads getArguments(), which is null
   * unless arguments were set, and the system keeps arguments when it recreates the fragment.
   */
  public static ConfirmDialogFragment newInstance(String title, String message, int type) {
    ConfirmDialogFragment frag = new ConfirmDialogFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("message", message);
    args.putInt("type", type);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    setTitle2(getArguments().getString("title"));
    setMessage2(getArguments().getString("message"));
    setType(getArguments().getInt("type"));

    return new AlertDialog.Builder(getActivity())
      .setTitle(getTitle())
      .setMessage(getMessage())
      .setPositiveButton(android.R.string.yes, new ConfirmOkListener(this))
      .setNegativeButton(android.R.string.no, new ConfirmCancelListener(this))
      .create();

  }
}
