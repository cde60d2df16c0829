/*
 * Drives the app through AppDriver against a registration server that records its requests and a
 * download host that publishes a config and a zip. Each test starts both servers with an empty
 * request list and afterwards clears the owned SKUs, so no purchase or request carries into the
 * next test. The cart, add-on and licence tests launch the whole app. The download tests build
 * ResourceExpansionActivity directly from intent extras, join its download thread by reflection
 * and then idle the main looper so that the results it posted run before the assertions.
 */
package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.android.vending.billing.PlayStoreBilling;
import com.drasalin.tcmaid.billing.Product;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.PropertyValue;
import com.drasalin.tcmaid.misc.ResourceExpansionActivity;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import stubs.server.DownloadHost;
import stubs.server.RegistrationServer;

/** Shopping cart, paid add-ons, licence and trial, crash reporting, network status, resource download. */
@RunWith(AppTestRunner.class)
public class CommerceTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The request list is cleared before the server starts, so index 0 in the licence test is the
   * registration made by that test's own launch.
   */
  @Before
  public void startServers() throws Exception {
    RegistrationServer.REQUESTS.clear();
    RegistrationServer.start();
    DownloadHost.start();
  }

  @After
  public void stopServers() {
    // OWNED_SKUS is static, so an SKU added by one test, such as tcmnutrition, would otherwise
    // still be owned in the next test.
    PlayStoreBilling.OWNED_SKUS.clear();
    RegistrationServer.stop();
    DownloadHost.stop();
  }

  /** The home screen's button (its section titles may carry the same text). */
  private static Button button(View v, String text) {
    // Searches depth first and returns the first Button whose text matches exactly. A heading that
    // is not a Button is skipped even when it shows the same text.
    if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        Button b = button(((ViewGroup) v).getChildAt(i), text);
        if (b != null) return b;
      }
    }
    // Null here lets the loop above go on to the next child, and the caller gets null when no
    // Button matches anywhere in the tree.
    return null;
  }

  @Test
  public void cartListsTheProductsUnpaidAndAPurchaseEndsUnpaid() {
    AppDriver app = AppDriver.start();
    // No SKU is owned yet, so the nutrition entry must be absent from the home screen.
    assertFalse("the unpaid nutrition add-on is not offered", app.screen().contains("Food Categories"));
    app.tap("Shopping Cart");
    app.settle(300);
    ListAdapter products = ((ListView) app.byId("list")).getAdapter();
    // Each of the eight products must be unpaid and labelled with the billing price.
    assertEquals(8, products.getCount());
    for (int i = 0; i < products.getCount(); i++) {
      Product p = (Product) products.getItem(i);
      assertFalse(p.getDescription(), p.isPurchased());
      assertEquals(PlayStoreBilling.PRICE, p.getLabel());
    }
    assertTrue(app.screen().contains("Study Hall: Western Medicine"));

    // Tapping the first row starts a purchase that billing reports as cancelled.
    app.row("list", 0);
    app.settle(200);
    assertTrue(app.screen(), app.screen().contains("Error purchasing:\nPurchase canceled by user!"));
    Context ctx = app.activity();
    // The default here is true, so reading false shows that a false value was actually stored for
    // this SKU.
    assertFalse(ctx.getSharedPreferences(ctx.getString(R.string.purchase_package), 0).getBoolean("tpwStudyHall_1", true));
    assertFalse(MainFragment2.hasUserData);

    // The error dialog is dismissed and the cart reopened, to show that a failed purchase leaves
    // the cart usable.
    app.dialogButton("neutral");
    app.back();
    app.tap("Shopping Cart");
    app.settle(300);
    assertEquals("the cart opens again", 8, ((ListView) app.byId("list")).getAdapter().getCount());
  }

  @Test
  public void paidNutritionOpens() {
    // Added before start so the app sees the SKU as owned when it launches.
    PlayStoreBilling.OWNED_SKUS.add("tcmnutrition");
    AppDriver app = AppDriver.start();
    app.settle(200);
    // Taps the Button found by the helper, because a section heading carries the same "Materia
    // Medica" text.
    app.tap(button(app.activity().getWindow().getDecorView(), "Materia Medica"), false);
    app.settle(300);
    ListView rows = (ListView) app.byId("listview_local");
    // The last row of the local list is "Individual Foods" only when nutrition is owned.
    PropertyValue last = (PropertyValue) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1);
    assertEquals("Individual Foods", last.getName());

    app.back();
    app.tap("Food Categories");
    app.settle(500);
    String screen = app.screen();
    assertTrue(screen, screen.contains("Vegetables"));
    assertTrue(screen, screen.contains("Legumes"));
  }

  @Test
  public void paidPointPronunciationPlaysThePointsSound() {
    PlayStoreBilling.OWNED_SKUS.add("pointspronunciation");
    AppDriver app = AppDriver.start();
    app.permission("allow");
    List<ShadowMediaPlayer> players = new ArrayList<>();
    // The listener is set before any tap so that every player the app creates is collected. The
    // last one collected is the one that menu_play started.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    app.tap("Individual Points");
    app.settle(800);
    app.tap("- Hé Gǔ - 合谷");
    assertTrue("Play is offered", shadowOf(app.activity()).getOptionsMenu().findItem(R.id.menu_play).isVisible());
    app.menu("menu_play");
    ShadowMediaPlayer player = players.get(players.size() - 1);
    assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    // The expected source is the external storage directory, then the app's resource path, then
    // /audio/points/hegu.mp3.
    assertEquals(DataSource.toDataSource(Environment.getExternalStorageDirectory()
        + app.activity().getString(R.string.android_data_resource_path) + "/audio/points/hegu.mp3"), player.getDataSource());
  }

  @Test
  public void refusedLicenceStartsTheTrialAndEightDaysLaterShowsNotLicensedAtEachLaunchAndRotation() {
    AppDriver app = AppDriver.start();
    app.settle(300);
    // Crash reporting: the Application hands Crashlytics to Fabric, whose stand-in logs it.
    assertEquals("with com.drasalin.tcmaid.TCACrash: kit com.crashlytics.android.Crashlytics",
        ShadowLog.getLogsForTag("Fabric").get(0).msg);
    // The first request of the launch is a POST to /register carrying a UUID and Key=16.
    assertTrue(RegistrationServer.REQUESTS.toString(), RegistrationServer.REQUESTS.get(0).startsWith("POST /register?UUID="));
    assertTrue(RegistrationServer.REQUESTS.get(0).contains("&Key=16&"));
    // No dialog appears at the first launch because the trial has only just begun.
    assertNull(app.dialog());
    Context ctx = app.activity();
    SQLiteDatabase db = DatabaseManager.getInstance(ctx).openDatabase(ctx);
    AppSettings settings = new AppSettings();
    settings.loadSettings(db);
    long trialStart = settings.getLoadTimestamp();
    // A timestamp within one minute of now shows that it was written by this launch.
    assertTrue(Math.abs(System.currentTimeMillis() - trialStart) < TimeUnit.MINUTES.toMillis(1));
    // Moves the trial start back eight days. On the next launch, now minus the stored stamp is
    // about eight days, which this test expects to be past the trial.
    settings.setLoadTimestamp(trialStart - TimeUnit.DAYS.toMillis(8), db);
    // Closed before the activity finishes, so the next launch reads the changed timestamp.
    DatabaseManager.getInstance(ctx).closeDatabase();
    app.activity().finish();

    app = AppDriver.start();
    app.settle(300);
    String screen = app.screen();
    assertTrue(screen, screen.contains("Application not licensed"));
    // The negative button is the dialog's exit choice.
    app.dialogButton("negative");
    assertTrue("Exit closes the app", app.activity().isFinishing());

    // Launched again while the process lives, then turned: the dialog is there each time.
    app.relaunch();
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Application not licensed"));
    app.rotate();
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Application not licensed"));
  }

  @Test
  public void cartWithoutANetworkSaysThereIsNoInternet() {
    AppDriver app = AppDriver.start();
    ConnectivityManager cm = (ConnectivityManager) app.activity().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the cart show a toast, and the home screen stays in place.
    shadowOf(cm).setActiveNetworkInfo(null);
    app.tap("Shopping Cart");
    app.settle(200);
    assertEquals("There is no internet !!!!", ShadowToast.getTextOfLatestToast());
    assertTrue(app.screen().contains("TCM Disciplines"));
  }

  /** Starts the resource download as startExpansionIfNeeded's intent does; the host serves a zip of one image. */
  private ResourceExpansionActivity download(String md5, File data) throws Exception {
    // Builds herb.png holding "png", publishes c.xml version 1.0 naming img.zip with the given
    // checksum, and nests img.zip inside download.zip.
    File input = tmp.newFolder("input");
    Files.write(new File(input, "herb.png").toPath(), "png".getBytes(StandardCharsets.UTF_8));
    DownloadHost.publish("c.xml", "1.0", "img.zip", input, md5);
    File outerDir = tmp.newFolder("outer");
    Files.write(new File(outerDir, "img.zip").toPath(), DownloadHost.zip(input));
    File outer = new File(tmp.getRoot(), "download.zip");
    // The outer zip holds img.zip, and img.zip holds herb.png. The checks in the tests below look
    // at both levels.
    Files.write(outer.toPath(), DownloadHost.zip(outerDir));
    Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class);
    // The wrapped intent is the activity the downloader starts once it succeeds.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceExpansionActivity.class)
        .putExtra("DownloaderActivity_config_url", DownloadHost.URL + "/c.xml")
        .putExtra("DownloaderActivity_config_version", "1.0")
        .putExtra("DownloaderActivity_data_path", data.getPath())
        .putExtra("DownloaderActivity_downloaded_file", outer.getPath())
        .putExtra("DownloaderActivity_patch_or_main_file", "false")
        .putExtra("DownloaderActivity_custom_text", "Images")
        .putExtra("PreconditionActivityHelper_wrappedIntent", next);
    ResourceExpansionActivity activity = Robolectric.buildActivity(ResourceExpansionActivity.class, intent).setup().get();
    // The download runs on downloadThread, which is joined for up to 10 s. The looper is then
    // idled so that its posted messages run.
    Field thread = ResourceExpansionActivity.class.getDeclaredField("downloadThread");
    thread.setAccessible(true);
    ((Thread) thread.get(activity)).join(10000);
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  @Test
  public void resourceDownloadFetchesTheConfigChecksAndUnpacksTheZip() throws Exception {
    File data = new File(tmp.getRoot(), "data");
    ResourceExpansionActivity activity = download(null, data);
    // A successful download leaves herb.png unpacked directly in the data folder with its bytes
    // intact.
    assertEquals("png", new String(Files.readAllBytes(new File(data, "herb.png").toPath()), StandardCharsets.UTF_8));
    assertEquals(SplashScreenActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void resourceDownloadRefusesABadChecksum() throws Exception {
    File data = new File(tmp.getRoot(), "data");
    ResourceExpansionActivity activity = download("00000000000000000000000000000000", data);
    // A checksum that does not match ends in a "Download stopped" dialog, and the activity keeps
    // running.
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    assertEquals("Download stopped", shadowOf(dialog).getTitle().toString());
    assertEquals("com.drasalin.tcmaid.misc.DownloadException: Possible bad SD-Card. MD5 sum incorrect for file(s) /img.zip",
        shadowOf(dialog).getMessage().toString());
    // After the refusal neither the zip nor its contents remain in the data folder.
    assertFalse("the bad zip is deleted", new File(data, "img.zip").exists());
    assertFalse("nothing is unpacked", new File(data, "herb.png").exists());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void leavingTheResourceDownloadWhileTheHostIsSilentReturnsAtOnce() throws Exception {
    File outerDir = tmp.newFolder("outer");
    Files.write(new File(outerDir, "img.zip").toPath(), "zip".getBytes(StandardCharsets.UTF_8));
    File outer = new File(tmp.getRoot(), "download.zip");
    Files.write(outer.toPath(), DownloadHost.zip(outerDir));
    // Port 0 picks a free loopback port, and the backlog is 1. The thread accepts one connection,
    // signals the latch, sends nothing for 5 s, then closes.
    try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      CountDownLatch asked = new CountDownLatch(1);
      Thread host = new Thread(() -> {
        try (Socket s = silent.accept()) {
          asked.countDown();
          Thread.sleep(5000); // answers nothing, then hangs up and goes away
          silent.close();
        } catch (Exception e) {
          // the test ends
        }
      });
      host.start();
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResourceExpansionActivity.class)
          .putExtra("DownloaderActivity_config_url", "http://127.0.0.1:" + silent.getLocalPort() + "/c.xml")
          .putExtra("DownloaderActivity_config_version", "1.0")
          .putExtra("DownloaderActivity_data_path", new File(tmp.getRoot(), "data").getPath())
          .putExtra("DownloaderActivity_downloaded_file", outer.getPath())
          .putExtra("DownloaderActivity_patch_or_main_file", "false");
      ActivityController<ResourceExpansionActivity> screen = Robolectric.buildActivity(ResourceExpansionActivity.class, intent).setup();
      // Waiting on the latch makes sure the download is blocked in its request before the activity
      // is left.
      assertTrue("the download asks the host", asked.await(10, TimeUnit.SECONDS));
      long start = System.nanoTime();
      // Pause, stop and destroy must finish in under 2500 ms, half of the host's 5 s silence, so
      // leaving cannot be waiting on that read.
      screen.pause().stop().destroy();
      long ms = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
      assertTrue("leaving took " + ms + " ms", ms < 2500);
      // Both the host thread and the download thread are joined so neither outlives the test.
      host.join();
      Field thread = ResourceExpansionActivity.class.getDeclaredField("downloadThread");
      thread.setAccessible(true);
      ((Thread) thread.get(screen.get())).join(10000); // its last messages stay in this test
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
