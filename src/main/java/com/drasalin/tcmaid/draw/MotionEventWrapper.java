package com.drasalin.tcmaid.draw;

import android.view.MotionEvent;

/**
 * Single-pointer view of a MotionEvent in which only pointer index 0 is valid.
 */
public class MotionEventWrapper {

    // We delegate each call to the real object - it's just a simple wrapper.
    protected MotionEvent event;

    protected MotionEventWrapper(MotionEvent event) {
        this.event = event;
    }

    public static MotionEventWrapper obtain(MotionEvent event) {
        // Falls back to the single-pointer wrapper where the multi-touch methods fail to verify
        try {
            return new MultiTouchMotionEvent(event);
        } catch (VerifyError e) {
            return new MotionEventWrapper(event);
        }
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    public float getX(int pointerIndex) {
        // Positive indices throw. Zero and negative indices both return the single pointer's
        // coordinate.
        checkPointerIndex(pointerIndex);
        return getX();
    }

    public float getY() {
        return event.getY();
    }

    public float getY(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        return getY();
    }

    public int getPointerId(int pointerIndex) {
        checkPointerIndex(pointerIndex);
        // The only pointer always has id 0.
        return 0;
    }

    private void checkPointerIndex(int pointerIndex) {
        if (pointerIndex > 0)
            throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
    }

    public int getPointerCount() {
        // Always 1, whatever the event actually holds.
        return 1;
    }
}
