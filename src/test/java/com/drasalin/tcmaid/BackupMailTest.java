package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckedTextView;
import android.widget.ListView;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.misc.SendEmail;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import stubs.server.DriveServer;
import stubs.server.HtmlToPdfServer;
import stubs.server.SmtpServer;

/** Backup and restore on Drive, the WLAN database server, e-mail export, support e-mail. */
@RunWith(AppTestRunner.class)
public class BackupMailTest {
  @Before
  public void startServers() throws Exception {
    DriveServer.start();
  }

  @After
  public void stopServers() {
    DriveServer.stop();
  }

  /** Opens Configuration Settings and signs in to Drive through the sign-in app's answer. */
  private static AppDriver signedInSettings() {
    AppDriver app = AppDriver.start();
    app.permission("allow");
    app.tap("Configuration Settings");
    app.tap("Not connected. Tap to retry.");
    app.dialogButton("positive");
    Intent signIn = app.lastIntentForOtherApp();
    assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
    app.signIn("");
    app.settle(500);
    return app;
  }

  private static List<String> backupNames() {
    List<String> names = new ArrayList<>();
    for (DriveServer.DriveFile f : DriveServer.files()) {
      if (!f.mimeType.equals("application/vnd.google-apps.folder")) names.add(f.name);
    }
    return names;
  }

  @Test
  public void backupsKeepThreeAndARestoreBringsBackTheSavedRecord() throws Exception {
    AppDriver app = signedInSettings();
    DriveServer.DriveFile folder = DriveServer.files().get(0);
    assertEquals("TcmClinicAidBackups", folder.name);
    assertFalse("no WLAN tools while the trial runs", app.screen().contains("Enable WLAN database access"));
    boolean herbImages = ((CheckedTextView) app.byId("image_herb")).isChecked();
    byte[] userDb = Files.readAllBytes(app.activity().getDatabasePath("tcmUser.sqlite").toPath());

    List<String> first = null;
    for (int i = 0; i < 4; i++) {
      app.tap("Backup and restore with Google Drive");
      assertTrue(app.screen(), app.screen().contains("Are you sure you want to backup the user database?"));
      app.dialogButton("positive");
      app.settle(400);
      if (i == 0) {
        first = backupNames();
        assertEquals(1, first.size());
        assertTrue(first.get(0), first.get(0).matches("tcmUserBackup_\\d{13}\\.sqlite"));
        DriveServer.DriveFile up = DriveServer.files().get(1);
        assertEquals(folder.id, up.parents.get(0));
        assertTrue("the user database's bytes", Arrays.equals(userDb, up.content));
      }
    }
    List<String> kept = backupNames();
    assertEquals(kept.toString(), 3, kept.size());
    assertFalse("the oldest went", kept.contains(first.get(0)));

    // Change the record, then restore the newest backup over it.
    app.tap("Show herb images");
    app.tap("Restore user database");
    app.settle(300);
    app.dialogButton("positive");
    ListView choices = ((AlertDialog) app.dialog()).getListView();
    assertEquals(3, choices.getCount());
    shadowOf(choices).performItemClick(2);
    app.settle(500);
    assertTrue(app.screen(), app.screen().contains("Database Restored Successful."));
    // OK ends the process (System.exit); the user starts the app again, as the message asks.
    app.dialogButton("positive");
    assertTrue(app.screen(), app.screen().contains("the app's process has ended"));
    app.launchApp();
    app.tap("Configuration Settings");
    assertEquals(herbImages, ((CheckedTextView) app.byId("image_herb")).isChecked());
  }

  private static String get(String url) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    try (InputStream in = c.getInputStream()) {
      return new String(readAll(in), StandardCharsets.ISO_8859_1);
    }
  }

  private static byte[] readAll(InputStream in) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] b = new byte[8192];
    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
    return out.toByteArray();
  }

  /** Posts a file as a browser's upload form does (multipart/form-data, field "file"). */
  private static String upload(String url, String fileName, byte[] content) throws Exception {
    String boundary = "----form" + System.nanoTime();
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    c.setDoOutput(true);
    c.setRequestMethod("POST");
    c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    try (OutputStream out = c.getOutputStream()) {
      out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
          + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
      out.write(content);
      out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
    }
    try (InputStream in = c.getInputStream()) {
      return new String(readAll(in), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void wlanServerServesTheDatabaseAndTakesAnUpload() throws Exception {
    AppDriver app = AppDriver.start();
    // No code sets the trial-over state (MainFragment2.trialExpired has readers only): set it as that path would.
    MainFragment2.trialExpired = true;
    app.tap("Configuration Settings");
    assertFalse(app.screen().contains("Backup and restore with Google Drive"));
    File userDb = app.activity().getDatabasePath("tcmUser.sqlite");
    app.tap("Enable WLAN database access");
    try {
      String listing = get("http://127.0.0.1:8080/");
      assertTrue(listing, listing.contains("tcmUser.sqlite"));
      byte[] served = get("http://127.0.0.1:8080/tcmUser.sqlite").getBytes(StandardCharsets.ISO_8859_1);
      assertTrue(Arrays.equals(Files.readAllBytes(userDb.toPath()), served));

      byte[] replacement = "SQLite format 3\u0000 replacement".getBytes(StandardCharsets.ISO_8859_1);
      String page = upload("http://127.0.0.1:8080/files", "tcmUser.sqlite", replacement);
      assertTrue(page, page.contains("Received 1 file(s)."));
      assertTrue("the page's form posts where uploads are taken", page.contains("action=\"/files\""));
      assertTrue(Arrays.equals(replacement, Files.readAllBytes(userDb.toPath())));
      assertTrue(MainFragment2.dbReplaced);
    } finally {
      app.tap("Enable WLAN database access");
    }
    try {
      get("http://127.0.0.1:8080/");
      fail("the server is off again");
    } catch (ConnectException expected) {
    }
  }

  @Test
  public void exportOfTwoHerbsGivesAPdfAndAnEmailIntent() throws Exception {
    HtmlToPdfServer.start();
    try {
      AppDriver app = AppDriver.start();
      app.tap("Configuration Settings");
      app.tap("Share by E-mail");
      app.tap("Begin");
      app.settle(300);
      app.tap("Herbs");
      app.settle(300);
      shadowOf(app.activity()).clickMenuItem(4);   // Send PDF with nothing chosen
      app.settle(300);
      assertTrue(app.screen(), app.screen().contains("Nothing selected! Nothing to send!"));
      app.dialogButton("positive");
      app.tap("Gan Cao");
      app.tap("Gui Zhi");
      shadowOf(app.activity()).clickMenuItem(4);
      app.settle(1000);
      Intent chooser = app.lastIntentForOtherApp();
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      assertEquals("TCM Clinic Aid Selected Items", send.getStringExtra(Intent.EXTRA_SUBJECT));
      Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
      assertEquals(new File(Environment.getExternalStorageDirectory(), "HtmlStringToPDF/ShareByEmail.pdf").getPath(), pdf.getPath());
      String pdfText = new String(Files.readAllBytes(new File(pdf.getPath()).toPath()), StandardCharsets.ISO_8859_1);
      assertTrue(pdfText.startsWith("%PDF-"));
      assertTrue(pdfText, pdfText.contains("(Gan Cao) Tj") && pdfText.contains("(Gui Zhi) Tj"));
      assertEquals(1, HtmlToPdfServer.REQUESTS.size());
      assertFalse(HtmlToPdfServer.REQUESTS.get(0).contains("Huang Lian"));
    } finally {
      HtmlToPdfServer.stop();
    }
  }

  /** Opens the support form from a herb detail's Help item. */
  private static AppDriver supportForm() {
    AppDriver app = AppDriver.start();
    app.permission("allow");
    app.tap("Individual Herbs");
    app.settle(300);
    app.tap("Huáng Qí");
    app.menu("Help");
    assertEquals(SendEmail.class, app.activity().getClass());
    return app;
  }

  /** Sends a question about formulas from this address. */
  private static void send(AppDriver app, String address) {
    app.type("userEmail", address);
    app.type("subject", "Formula question");
    app.type("body", "How do I add a formula?");
    app.tap("Send");
    app.settle(1500);
  }

  @Test
  public void supportMessageReachesTheMailboxAndTheSenderGetsTheAutoReply() throws Exception {
    SmtpServer.MESSAGES.clear();
    SmtpServer.start();
    try {
      AppDriver app = supportForm();
      app.type("subject", "Draft");
      app.type("body", "Draft text");
      app.tap(app.byId("clearbutton"), false);
      assertTrue(app.screen(), app.screen().contains("[] (Subject)") && app.screen().contains("[] (Message)"));
      send(app, "doctor@clinic.example");
      assertEquals(2, SmtpServer.MESSAGES.size());
      SmtpServer.Received message = SmtpServer.MESSAGES.get(0);
      assertEquals("doctor@clinic.example", message.from);
      assertEquals(Arrays.asList("tcmaid@localhost"), message.to);
      MimeMessage mime = message.message();
      assertEquals("Formula question", mime.getSubject());
      String body = (String) mime.getContent();
      assertTrue(body, body.startsWith("[doctor@clinic.example]\r\n\r\nHow do I add a formula?\r\n\r\n---------------\r\nRunning\t2.2.9"));
      SmtpServer.Received reply = SmtpServer.MESSAGES.get(1);
      assertEquals("tcmaid@localhost", reply.from);
      assertEquals(Arrays.asList("doctor@clinic.example"), reply.to);
      assertEquals("Email Received [re: Formula question]", reply.message().getSubject());
      assertEquals("the form has closed", FragmentBaseClass.class, app.activity().getClass());
      AppSettings settings = new AppSettings();
      settings.loadSettings(DatabaseManager.getInstance(app.activity()).openDatabase(app.activity()));
      assertEquals("the address is kept", "doctor@clinic.example", settings.getEmailAddress());

      app.menu("Help");
      app.tap(app.byId("homebutton"), false);
      assertTrue(app.screen(), app.screen().contains("TCM Disciplines"));
    } finally {
      SmtpServer.stop();
    }
  }

  @Test
  public void sendWithTheMailServerDownKeepsTheFormAndSaysSo() {
    AppDriver app = supportForm();
    send(app, "doctor@clinic.example");
    assertEquals("the form stays open", SendEmail.class, app.activity().getClass());
    assertTrue(app.screen(), app.screen().contains("How do I add a formula?"));
    assertEquals("The email could not be sent. Please try again.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void sendWithAnEmptyAddressSendsNothing() throws Exception {
    SmtpServer.MESSAGES.clear();
    SmtpServer.start();
    try {
      AppDriver app = supportForm();
      send(app, "");
      assertEquals(0, SmtpServer.MESSAGES.size());
      ShadowLog.LogItem refused = ShadowLog.getLogsForTag("SE:doTheMailing()").get(0);
      assertTrue(refused.throwable.toString(), refused.throwable instanceof AddressException);
    } finally {
      SmtpServer.stop();
    }
  }
}
