/*
 * Handles editor actions from a text field of PointCategoryDialog. Only Done is consumed; any
 * other action is left to the field's default handling.
 */
package com.drasalin.tcmaid.dialogs2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

// The keyboard's Done on the points field closes the keyboard, leaving the dialog's buttons in view.
class PointCategoryEditorListener implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The input method service may be missing, so hiding is skipped rather than failing.
            if (imm != null)
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // True tells the field the action was handled.
            return true;
        }
        return false;
    }

    final PointCategoryDialog owner;
    PointCategoryEditorListener(PointCategoryDialog dialog) { owner = dialog; }

} // PointCategoryEditorListener()
