/*
 * Double-click handler for locationEdit. Outside edit mode, a double tap runs owner.runSearch with
 * the field's current text; single taps and edit-mode double taps do nothing.
 */
package com.drasalin.tcmaid.ui;

import android.view.View;

import com.drasalin.tcmaid.subclass.DoubleClickListener;

class DetailFirstEditListener extends DoubleClickListener {
    final TungDetailFragment owner;
    DetailFirstEditListener(TungDetailFragment owner) { this.owner = owner; }
    @Override public void onSingleClick(View v) { /* nothing */ }
    @Override public void onDoubleClick(View v) { if (!owner.editMode) owner.runSearch(owner.locationEdit.getText().toString()); }
}
