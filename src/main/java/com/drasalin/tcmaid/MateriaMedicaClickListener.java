/*
 * Forwards each click to openMateriaMedica on the MainFragment2 given at construction, adding
 * nothing else.
 */
package com.drasalin.tcmaid;

import android.view.View;

class MateriaMedicaClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    MateriaMedicaClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.openMateriaMedica(); }
}
