package com.drasalin.tcmaid;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** The host's TabHost is the framework's own (Robolectric's stand-in keeps no tab views). */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

  /** TabSpec as the framework has it, so its indicator and content reach the TabHost. */
  @Implements(TabHost.TabSpec.class)
  public static class ShadowRealTabSpec {
  }
}
