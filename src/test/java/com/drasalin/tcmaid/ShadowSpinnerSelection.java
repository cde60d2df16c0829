package com.drasalin.tcmaid;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The host's spinner selection as a device makes it: the listener hears of it after the next layout, not at once. */
@Implements(AbsSpinner.class)
public class ShadowSpinnerSelection extends ShadowAbsSpinner {
  @RealObject AbsSpinner real;

  @Implementation
  protected void setSelection(int position) {
    reflector(SpinnerReflector.class, real).setSelection(position);
  }

  @ForType(AbsSpinner.class)
  interface SpinnerReflector {
    @Direct
    void setSelection(int position);
  }
}
