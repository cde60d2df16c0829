/*
 * Shows a single-choice dialog of five fixed attribute names with one entry pre-checked, and keeps
 * its title and checked index when it is recreated. newInstance puts the title and index into the
 * fragment arguments. onCreateDialog reads them back, and a click on an entry goes to
 * AttributeChoiceListener.
 */
package com.drasalin.tcmaid.search3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

public class AttributeChoiceDialogFragment extends androidx.fragment.app.DialogFragment {
    /**
     * Title and checked index are set in onCreateDialog and saved in onSaveInstanceState under the
     * same keys the arguments use.
     */
    String title;
    int attributeIndex;

    public static AttributeChoiceDialogFragment newInstance(String title, int showAttributes) {
        final AttributeChoiceDialogFragment frag = new AttributeChoiceDialogFragment();
        final Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("showAttributes", showAttributes);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state takes priority over the arguments, so a recreated dialog shows the title and
        // index it last held.
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString("title");
            this.attributeIndex = savedInstanceState.getInt("showAttributes");
        } else {
            this.title = getArguments().getString("title");
            this.attributeIndex = getArguments().getInt("showAttributes");
        }

        final CharSequence[] items = {
                "Body Color",
                "Body Shape",
                "Coat Color",
                "Coat Thickness",
                "Moisture"
        };

        // The index picks from items, so 0 checks Body Color and 4 checks Moisture; per the
        // AlertDialog API, -1 checks nothing.
        final int checkedItem = this.attributeIndex;

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(this.title)
                .setSingleChoiceItems(items, checkedItem, new AttributeChoiceListener(this));

        return alertDialogBuilder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString("title", this.title);
            outState.putInt("showAttributes", this.attributeIndex);
        }
    }
}
