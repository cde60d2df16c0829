package com.drasalin.tcmaid.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds touches to the editor's gesture detector and blocks the view's own handling in view mode.
 */
class GestureTouchListener3 implements View.OnTouchListener {

    final PulseDiagDetailFragment editor;

    GestureTouchListener3(PulseDiagDetailFragment editor) {
        this.editor = editor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // True only when the detector consumed the event; ItemGestureListener's onFling always
        // returns false.
        if (editor.gestureDetector.onTouchEvent(event)) {
            return true;
        }

        // Returning true consumes the touch, so in view mode the view never sees it.
        return editor.viewMode;
    }
}
