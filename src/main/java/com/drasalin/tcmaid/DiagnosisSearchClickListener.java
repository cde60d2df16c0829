/*
 * Forwards each click to showDiagnosisSearch on the MainFragment2 given at construction and keeps
 * no other state.
 */
package com.drasalin.tcmaid;

import android.view.View;

class DiagnosisSearchClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    DiagnosisSearchClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.showDiagnosisSearch(); }
}
