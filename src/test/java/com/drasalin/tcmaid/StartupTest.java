package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class StartupTest {
  @Test
  public void splashHandsOverToTheHomeScreen() {
    AppDriver app = AppDriver.start();
    assertEquals(FragmentBaseClass.class, app.activity().getClass());
    String screen = app.screen();
    assertTrue(screen, screen.contains("TCM Disciplines"));
    assertTrue(screen, screen.contains("Individual Herbs"));
    assertTrue(screen, screen.contains("Pulse Diagnosis"));
  }

  @Test
  public void tabletSideMenuRowOpensItsScreen() {
    RuntimeEnvironment.getApplication().getSharedPreferences("UseTabletStyleDisplayKey", 0).edit()
        .putBoolean("UseTabletStyleDisplay", true).commit();
    AppDriver app = AppDriver.start();
    assertTrue(app.screen().contains("Configuration Settings"));
    app.row("MenuList", 8);
    app.settle(300);
    String screen = app.screen();
    assertTrue(screen, screen.contains("Choose an area and a quiz"));
  }
}
