package com.drasalin.tcmaid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout whose panels slide in and out. SlideAnimationListener flips isOpen and
 * SlideAnimationEndListener flips flipped when their animations end, then tell the listeners.
 */
public class AnimationLayout extends RelativeLayout {

    /** Told when an open/close slide has ended. */
    public interface ToggleListener {
        void onToggled();
    }

    /** Told when a swap slide has ended. */
    public interface SwapListener {
        void onSwapComplete();
    }

    public boolean isOpen;
    public boolean flipped;
    public ToggleListener toggleListener;
    public SwapListener swapListener;

    public AnimationLayout(Context context) {
        super(context);
    }

    public AnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
