package com.drasalin.tcmaid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The host's part beside the app: a tablet screen, the app's own exit and restart, the system's
 * permission question, other apps' answers, options-menu items by title, rows out of sight, WebView pages; what a
 * tap takes and what the driver waits for.
 */
@RunWith(AppTestRunner.class)
public class HostTest {
  private static String run(AppDriver app, String... actions) throws Exception {
    String screen = "";
    for (String action : actions) screen = app.run(action);
    return screen;
  }

  @Test
  @Config(qualifiers = AppDriver.TABLET)
  public void tabletStyleComesBackAfterTheAppRestartsItselfAndItsSideMenuComparesTwoHerbs() throws Exception {
    AppDriver app = AppDriver.start();
    String restarted = run(app, "tap Configuration Settings", "tap Use tablet style display", "dialog positive");
    assertTrue(restarted, restarted.contains("(the app ended its process: System.exit(2))"));
    assertTrue(restarted, restarted.contains("(the alarm the app set starts it again)"));
    String compared = run(app, "row MenuList 7", "row compareDiscipline 3");
    assertTrue(compared, compared.contains("Licorice root\n  Cinnamon twig"));
  }

  @Test
  public void deniedStorageEndsTheAppOnExitAndTheLauncherStartsItAgain() throws Exception {
    AppDriver app = AppDriver.start();
    assertTrue(app.screen().contains("(the system asks) Allow TCM Clinic Aid to access photos, media and files"));
    assertTrue(run(app, "permission deny").contains("Permission was denied, so this cannot be done."));
    assertTrue(run(app, "dialog negative").contains("the app's process has ended"));
    String again = run(app, "launch");
    assertTrue(again, again.contains("(the system asks) Allow") && again.contains("TCM Disciplines"));
  }

  @Test
  public void theDeleteItemOfAUsersAuricularPointRemovesIt() throws Exception {
    AppDriver app = AppDriver.start();
    assertTrue(run(app, "tap Auricular Points", "menu menu_add", "type a_name Test Ear", "type a_location Lobe",
        "type a_indications Pain", "menu menu_save", "wait 300").contains("Test Ear"));
    String asked = run(app, "tap Test Ear", "wait 500", "menu Delete");
    assertTrue(asked, asked.contains("Are you sure you want to delete \"Test Ear\"?"));
    assertFalse(run(app, "dialog positive").contains("Test Ear"));
  }

  @Test
  public void aRowBelowTheVisiblePartIsScrolledToAndTapped() throws Exception {
    AppDriver app = AppDriver.start();
    assertFalse(run(app, "tap Configuration Settings", "tap Display fields: Herbs", "wait 300").contains("Pharmacology"));
    assertTrue(run(app, "row listview_local 15").contains("[ ] Pharmacology"));
  }

  /** The home screen's hub buttons share their text with the headings above them; a tap takes the button. */
  @Test
  public void tapTakesTheViewThatTakesTapsNotTheHeadingThatShowsTheSameText() throws Exception {
    AppDriver app = AppDriver.start();
    String hub = run(app, "tap Acupuncture");
    assertTrue(hub, hub.contains("Meridians / Points") && hub.contains("Point Categories"));
    assertTrue(run(app, "back", "tap Materia Medica").contains("Formula Major Categories"));
  }

  /**
   * On a busy machine the app's list comes from its loader late; the driver waits for that work, so the
   * next action finds the list's rows. Here the loaders' pool is held up for 2 s, as a busy machine would.
   */
  @Test
  public void aListWhoseLoaderIsHeldUpIsWaitedFor() throws Exception {
    AppDriver app = AppDriver.start();
    Executor loaders = AppDriver.pools().get(1);
    CountDownLatch held = new CountDownLatch(5); // its five core threads: the list's load waits in its queue
    for (int i = 0; i < 5; i++) {
      loaders.execute(() -> {
        held.countDown();
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
        }
      });
    }
    held.await();
    assertTrue(run(app, "tap Individual Herbs", "row listview_local 0").contains("[Licorice Root]"));
  }

  @Test
  public void aBigPicturePageShowsItsTextAndItsLinkOpensThePoint() throws Exception {
    AppDriver app = AppDriver.start();
    String page = run(app, "tap Big Picture", "wait 300");
    assertTrue(page, page.contains("Lung {Zhongfu}, {Chize},"));
    app.run("link Chize");
    assertTrue(app.screen(), app.screen().contains("[Cubit Marsh]"));
  }
}
