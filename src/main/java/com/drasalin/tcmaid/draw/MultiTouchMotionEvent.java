/*
 * Forwards pointer indexes, ids and counts straight to the MotionEvent, so
 * MotionEventWrapper.obtain can reach every pointer of a multi-touch gesture. The base wrapper
 * instead reports a single pointer and rejects any index above 0. obtain falls back to it when
 * constructing this class throws VerifyError.
 */
package com.drasalin.tcmaid.draw;

import android.view.MotionEvent;

/**
 * Wrapper that forwards the multi-touch pointer methods to the event
 */
public class MultiTouchMotionEvent extends MotionEventWrapper {

    /** Only created from MotionEventWrapper.obtain() */
    protected MultiTouchMotionEvent(MotionEvent event) {
        super(event);
    }

    @Override
    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    @Override
    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }

    @Override
    public int getPointerCount() {
        return event.getPointerCount();
    }

    @Override
    public int getPointerId(int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }
}
