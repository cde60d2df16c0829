/*
 * Checks the app's start paths end to end through AppDriver: the splash handing over to the home
 * screen, the tablet side menu, a first start that downloads images followed by a second start
 * that skips the download, reaching controls by touch on a phone-size screen, and a download
 * stopped by a bad checksum.
 */
package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import stubs.server.DownloadHost;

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
    // Written before AppDriver.start so the tablet-style flag is already set when the app reads
    // its preferences at launch.
    RuntimeEnvironment.getApplication().getSharedPreferences("UseTabletStyleDisplayKey", 0).edit()
        .putBoolean("UseTabletStyleDisplay", true).commit();
    AppDriver app = AppDriver.start();
    assertTrue(app.screen().contains("Configuration Settings"));
    // Row index 8 of the MenuList list; the assertion below expects it to open the quiz screen.
    app.row("MenuList", 8);
    app.settle(300);
    String screen = app.screen();
    assertTrue(screen, screen.contains("Choose an area and a quiz"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void firstStartFetchesTheImagesAndASecondStartGoesStraightHome() {
    AppDriver app = AppDriver.start();
    assertNotNull("no download screen at the first start", app.downloadScreen);
    assertTrue(app.downloadScreen, app.downloadScreen.contains("DownloadExpanderActivity"));
    assertTrue(app.screen(), app.screen().contains("TCM Disciplines"));

    app.tap("Individual Herbs");
    app.settle(300);
    app.tap("Huáng Qí");
    app.settle(300);
    // Native graphics mode gives real pixel data, so matching the centre pixel of the shown image
    // against huang_qi.png decoded from external storage ties the displayed herb to the file the
    // first start unpacked.
    Bitmap shown = ((BitmapDrawable) ((ImageView) app.byId("h_image")).getDrawable()).getBitmap();
    Bitmap file = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
        + app.activity().getString(R.string.android_data_resource_path) + "/herbs/huang_qi.png");
    assertEquals(file.getPixel(file.getWidth() / 2, file.getHeight() / 2),
        shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));

    // A second start in the same test finds the images from the first, so no download screen is
    // expected; if one appears, assertNull shows its text as the message.
    AppDriver again = AppDriver.start();
    assertNull(again.downloadScreen, again.downloadScreen);
    assertTrue(again.screen(), again.screen().contains("TCM Disciplines"));
  }

  /** On a 360 x 740 dp phone, each control touched from the start is more than 0 px, on the screen and reached. */
  @Test
  @Config(qualifiers = "w360dp-h740dp")
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void onAPhoneTheWaysInAreReachedByTouch() throws Exception {
    AppDriver app = AppDriver.start();
    // Each action goes through the same run method the start command uses, but nothing catches a
    // RuntimeException here, so a failed action fails the test.
    for (String action : new String[] {"permission allow", "touch Individual Herbs", "touch Huáng Qí", "back", "back",
        "touch Configuration Settings", "touchid hotherbs", "back", "touch Search Specific Field",
        "touchid wristankle_button", "back", "touch BYO Tx Protocol", "touchid menu_add", "touchid tp_wristAnkle_btn"}) {
      app.run(action);
    }
    // The last touch should leave a dialog open; the screen text is the failure message.
    assertTrue(app.screen(), app.dialog() != null);
  }

  @Test
  public void badChecksumInTheConfigStopsTheUnpacking() throws Exception {
    DownloadHost.start();
    // The served sum does not match the archive, so unpacking must stop with the MD5 error
    // asserted below.
    DownloadHost.serveExpansion("0123456789abcdef0123456789abcdef");
    try {
      AppDriver app = AppDriver.start();
      String screen = app.screen();
      assertTrue(screen, screen.contains("Download stopped")
          && screen.contains("MD5 sum incorrect for file(s) /tcaImages_1.3.zip"));
    } finally {
      // Reset in finally so the sum served here does not carry over to later tests, even when the
      // assertion fails.
      DownloadHost.serveExpansion(null);
    }
  }
}
