/*
 * Single-choice dialog offering five display orders. A tap passes the chosen index to the active
 * pulse-diagnosis fragment through SortOrderListener. The index survives recreation because it is
 * saved and read back under the "displayName" key.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class SortOrderDialog extends DialogFragment
{
  String title;
  
  /**
   * Index, from 0 to 4, of the option highlighted when the dialog opens.
   */
  int selected;
  
  public static SortOrderDialog newInstance(String title, int selected)
  {
    SortOrderDialog dialog = new SortOrderDialog();
    Bundle arguments = new Bundle();
    arguments.putString("title", title);
    arguments.putInt("displayName", selected);
    dialog.setArguments(arguments);
    return dialog;
  }
  
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      this.title = savedInstanceState.getString("title");
      this.selected = savedInstanceState.getInt("displayName");
    }
    else
    {
      this.title = getArguments().getString("title");
      this.selected = getArguments().getInt("displayName");
    }
    // The array order defines the index sent to rebuildQuery; tapping "English" sends 2.
    CharSequence[] displayNames = new CharSequence[5];
    displayNames[0] = "Pinyin w/Simplified Characters";
    displayNames[1] = "Pinyin w/Traditional Characters";
    displayNames[2] = "English";
    displayNames[3] = "Composite w/Simplified Characters";
    displayNames[4] = "Composite w/Traditional Characters";
    // There is no OK button: a tap on an item acts at once.
    return new AlertDialog.Builder(getActivity()).setTitle(this.title).setSingleChoiceItems(displayNames, this.selected, new SortOrderListener(this)).create();
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (outState != null)
    {
      outState.putString("title", this.title);
      outState.putInt("displayName", this.selected);
    }
  }
}
