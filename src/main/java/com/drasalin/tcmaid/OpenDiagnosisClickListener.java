package com.drasalin.tcmaid;

import android.view.View;

/**
 * Forwards every click to openDiagnosis on the owning fragment.
 */
class OpenDiagnosisClickListener implements View.OnClickListener {
    final MainFragment2 fragment;
    OpenDiagnosisClickListener(MainFragment2 fragment) { this.fragment = fragment; }
    @Override public void onClick(View v) { fragment.openDiagnosis(); }
}
