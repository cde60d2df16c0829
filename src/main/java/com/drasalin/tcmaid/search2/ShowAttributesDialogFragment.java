/*
 * Dialog fragment that lists five attributes as a single-choice list with the current selection
 * checked. A tap goes through ShowAttributesChoiceListener to LinearTongueDiagFragment.instance.
 * Title and selection come from the newInstance arguments, or from saved state after recreation.
 */
package com.drasalin.tcmaid.search2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ShowAttributesDialogFragment extends DialogFragment {

    int selection;
    String title;

    public static ShowAttributesDialogFragment newInstance(String titleE, int selectionE) {
        ShowAttributesDialogFragment frag = new ShowAttributesDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", titleE);
        // The key "showAttributes" is shared by the arguments and the saved state, so both paths
        // read it the same way.
        args.putInt("showAttributes", selectionE);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        if (state != null) {
            title = state.getString("title");
            selection = state.getInt("showAttributes");
        } else {
            title = getArguments().getString("title");
            selection = getArguments().getInt("showAttributes");
        }

        // The selection indexes this order, so 2 checks "Coat Color". A selection of -1 would
        // leave every row unchecked.
        CharSequence[] items = new CharSequence[5];
        items[0] = "Body Color";
        items[1] = "Body Shape";
        items[2] = "Coat Color";
        items[3] = "Coat Thickness";
        items[4] = "Moisture";
        return new AlertDialog.Builder(getActivity()).setTitle(title).setSingleChoiceItems(items, selection, new ShowAttributesChoiceListener(this)).create();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        if (state != null) {
            state.putString("title", title);
            state.putInt("showAttributes", selection);
        }
    }
}
