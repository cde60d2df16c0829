package com.drasalin.tcmaid.misc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drasalin.tcmaid.R;

/** Toggles the selection of a tapped row and swaps its check mark. */
class DrugItemClickListener implements AdapterView.OnItemClickListener {
    final ShareByEmailFragment fragment;

    DrugItemClickListener(ShareByEmailFragment sbef) {
        fragment = sbef;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // The row layout must hold text0 and text1. text0 carries the row id as digits; empty or
        // non-numeric text makes parseInt throw NumberFormatException.
        TextView tv0 = v.findViewById(R.id.text0);
        TextView tv1 = v.findViewById(R.id.text1);
        int c_id = Integer.parseInt(tv0.getText().toString());
        // When isSet(c_id) is true, the id is stored with notFirstEntry and shown unchecked. Otherwise
        // it gets firstEntry and a check mark.
        if (fragment.foodSelection.isSet(c_id))
        {
            fragment.foodSelection.setBit(c_id, fragment.notFirstEntry);
            tv1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(fragment.getActivity(), R.drawable.uncheck), null);
        }
        else
        {
            fragment.foodSelection.setBit(c_id, fragment.firstEntry);
            tv1.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    ContextCompat.getDrawable(fragment.getActivity(), R.drawable.check), null);
        }
    }
}
