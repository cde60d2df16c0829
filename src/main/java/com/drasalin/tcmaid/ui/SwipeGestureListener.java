/*
 * Fling detector for the nutrition detail screen. A fling counts only if vertical travel is at
 * most 250 px, horizontal travel exceeds 120 px and horizontal speed exceeds 200 px/s.
 */
package com.drasalin.tcmaid.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

// Horizontal-fling gesture handler: a left swipe calls navigate(2), a right
// swipe navigate(1).
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final NutritionDetailFragment fragment;
    SwipeGestureListener(NutritionDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            // Example: a fling from x=400,y=300 to x=200,y=350 moves 50 px vertically and 200 px
            // left, so it leads to navigate(2) if it is fast enough.
            if (Math.abs(e1.getY() - e2.getY()) > 250) {
                return false;
            }
            if (e1.getX() - e2.getX() > 120
                    && Math.abs(velocityX) > 200) {
                fragment.navigate(2);
            } else if (e2.getX() - e1.getX() > 120
                    && Math.abs(velocityX) > 200) {
                fragment.navigate(1);
            }
        } catch (Exception e) {
        }
        // Returns false even after navigating, so the event is never reported as consumed here.
        return false;
    }

}
