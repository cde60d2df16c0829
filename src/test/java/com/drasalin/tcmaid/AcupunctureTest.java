/*
 * Drives the app's acupuncture screens through AppDriver to check their lists, detail screens,
 * arrow navigation, adding, editing and saving of records, the user's point groups, links in pages
 * and the alphabet lists. Each test begins with start, which writes the linear-list setting into
 * the app database and then calls initDatabaseManager on MainFragment2.instance. The list helpers
 * build every adapter row afresh and gather the text of its visible TextViews, so rows that are
 * scrolled off screen are read too. open waits before each tap because the lists drop quick taps.
 * One test runs reader threads on their own database connections while the UI refills the list
 * tables.
 */
package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseManager;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

/**
 * Acupuncture: auricular points and protocol categories, individual points, points by
 * meridian and the user's point groups, Master Tung, scalp, wrist-ankle and Big Picture, each from
 * its home button.
 */
@RunWith(AppTestRunner.class)
public class AcupunctureTest {

  /** Starts the app with the `uselinear` setting given (the alphabet lists when false). */
  private static AppDriver start(boolean linear) {
    AppDriver app = AppDriver.start();
    // Lets the start screen settle before the settings row is written through the activity's
    // context.
    app.settle(300);
    Context ctx = app.activity();
    SQLiteDatabase db = DatabaseManager.getInstance(ctx).openDatabase(ctx);
    // The setting is stored as an int: 1 for the linear lists, 0 for the alphabet lists.
    new AppSettings().setUseLinearLists(linear ? 1 : 0, db);
    // Called only after the write, so the database manager is set up again once the new setting is
    // stored.
    MainFragment2.instance.initDatabaseManager();
    return app;
  }

  /** Opens row n of a linear list; the lists drop a tap within 750 ms of the one before. */
  private static void open(AppDriver app, int n) {
    // 800 ms is 50 ms more than the 750 ms window, so a tap that directly follows the one before
    // is not dropped.
    app.settle(800);
    app.row("listview_local", n);
  }

  /** Scrolls the list to row n, as a user would to reach it, and taps the text shown there. */
  private static void tapRow(AppDriver app, int n, String text) {
    ((ListView) app.byId("listview_local")).setSelection(n);
    // The wait both lets the scrolled list lay itself out and clears the 750 ms window before the
    // tap by text.
    app.settle(800);
    app.tap(text);
    app.settle(300);
  }

  private static int rows(AppDriver app, String list) {
    // Counts every adapter row, including header rows and rows that are not on screen.
    return ((ListView) app.byId(list)).getAdapter().getCount();
  }

  private static String field(AppDriver app, String id) {
    return ((TextView) app.byId(id)).getText().toString();
  }

  /** The texts of every row of the screen's list, scrolled into view or not. */
  private static String listed(AppDriver app, String list) {
    ListView l = (ListView) app.byId(list);
    StringBuilder b = new StringBuilder();
    // A null convertView makes the adapter build a new view for each position, so rows that were
    // never laid out are read as well.
    for (int i = 0; i < l.getAdapter().getCount(); i++) texts(l.getAdapter().getView(i, null, l), b);
    return b.toString();
  }

  private static void texts(View v, StringBuilder b) {
    // Hidden views are skipped with all their children, so only text a user could see is
    // collected.
    if (v.getVisibility() != View.VISIBLE) return;
    // Each TextView adds its text and a newline, in layout order; a row of three labels gives, for
    // example, "LI\n-\n4\n".
    if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
    }
  }

  /** The row of the list that shows text. */
  private static int indexOf(AppDriver app, String list, String text) {
    ListView l = (ListView) app.byId(list);
    for (int i = 0; i < l.getAdapter().getCount(); i++) {
      StringBuilder b = new StringBuilder();
      texts(l.getAdapter().getView(i, null, l), b);
      // The first row whose text contains the given text wins; the match is on a substring, so
      // "Test Point" also finds a longer title.
      if (b.toString().contains(text)) return i;
    }
    // Fails with every row's text, so the message shows what the list held instead.
    throw new AssertionError(text + " not in\n" + listed(app, list));
  }

  private static void assertListed(AppDriver app, String list, String... texts) {
    String shown = listed(app, list);
    // One assertion per text, each reporting the whole list when it fails.
    for (String t : texts) assertTrue(t + " in\n" + shown, shown.contains(t));
  }

  private static void assertShows(AppDriver app, String... texts) {
    String screen = app.screen();
    for (String t : texts) assertTrue(t + " in\n" + screen, screen.contains(t));
  }

  /** Edits a field of the open detail screen, saves, and checks it is there when the row is opened again. */
  private static void editKept(AppDriver app, int row, String id, String text) {
    app.menu("menu_edit");
    app.type(id, text);
    app.menu("menu_save");
    app.back();
    // Reopens the same index, so the edit must not move the record to another row.
    open(app, row);
    assertEquals("the edit is saved", text, field(app, id));
  }

  @Test
  public void auricularPoints() {
    AppDriver app = start(true);
    app.tap("Auricular Points");
    app.settle(300);
    assertShows(app, "Kidney", "Liver", "Lung", "Point Zero", "Shen Men", "Stomach", "Sympathetic");
    open(app, 0);
    assertEquals("Kidney", field(app, "tce_label"));
    assertEquals("Low back pain, tinnitus, enuresis, fatigue", field(app, "a_indications"));
    assertEquals("Concha, ACACD, NADA", field(app, "a_pointcategory"));
    // Arrow down moves to the next record in list order (Kidney to Liver), and arrow up moves
    // back.
    app.tap(app.byId("arrowdown"), false);
    assertEquals("Liver", field(app, "tce_label"));
    app.tap(app.byId("arrowup"), false);
    assertEquals("Kidney", field(app, "tce_label"));
    app.back();

    app.menu("menu_add");
    // Saving the empty form first shows the validation dialog, which the positive button
    // dismisses.
    app.menu("menu_save");
    assertShows(app, "The \"Name\" field has an incorrect format.");
    app.dialogButton("positive");
    app.type("a_name", "Test Ear");
    app.type("a_location", "Lobe");
    app.type("a_indications", "Pain");
    app.menu("menu_save");
    app.settle(300);
    assertShows(app, "Test Ear");
    // The new record's row is looked up because its place depends on the list's sort order.
    int row = indexOf(app, "listview_local", "Test Ear");
    open(app, row);
    assertEquals("Test Ear", field(app, "tce_label"));
    assertEquals("Lobe", field(app, "a_location"));
    editKept(app, row, "a_notes", "My ear note");
  }

  @Test
  public void auricularProtocolCategories() {
    AppDriver app = start(true);
    app.tap("Auricular Categories");
    app.settle(300);
    assertListed(app, "listview_local", "ACACD", "Battlefield", "NADA", "Stop Smoking", "Weight Loss", "Concha");
    app.tap("NADA");
    app.settle(300);
    assertShows(app, "Kidney", "Liver", "Lung", "Shen Men", "Sympathetic");
    assertEquals(5, rows(app, "listview_local"));
    // Row 3, counted from 0, is the fourth of the five NADA points.
    open(app, 3);
    assertEquals("Shen Men", field(app, "tce_label"));
  }

  @Test
  public void individualPoints() {
    AppDriver app = start(true);
    app.tap("Individual Points");
    app.settle(300);
    assertListed(app, "listview_local", "Chǐ Zé - 尺泽", "Hé Gǔ - 合谷", "Zú Sān Lǐ - 足三里");
    // Kept so the check after saving can prove exactly one row was added.
    int before = rows(app, "listview_local");
    open(app, indexOf(app, "listview_local", "Chǐ Zé - 尺泽"));
    assertEquals("Cubit Marsh", field(app, "p_englishname"));
    assertEquals("He-sea point; water point", field(app, "p_attribute"));
    app.tap(app.byId("arrowdown"), false);
    assertEquals("Broken Sequence", field(app, "p_englishname"));
    app.back();

    app.menu("menu_add");
    app.menu("menu_save");
    // An empty point form reports both missing fields, Number and Name, in one message.
    assertShows(app, "The following fields have not been filled-in: \"Number\" \"Name\".");
    app.dialogButton("positive");
    app.type("p_name", "Test Point");
    app.type("p_number", "12");
    app.type("p_location", "Forearm");
    app.type("p_englishname", "Trial Point");
    app.menu("menu_save");
    app.settle(300);
    assertEquals(before + 1, rows(app, "listview_local"));
    int row = indexOf(app, "listview_local", "Test Point");
    open(app, row);
    assertEquals("Trial Point", field(app, "p_englishname"));
    editKept(app, row, "p_notes", "My point note");
  }

  /** A user point's title stays "LU-12 - name" however often it is saved. */
  @Test
  public void userPointTitleStaysThroughSaves() {
    AppDriver app = start(true);
    app.tap("Individual Points");
    app.settle(300);
    app.menu("menu_add");
    app.type("p_name", "Acu Test Point");
    app.type("p_number", "12");
    app.menu("menu_save");
    app.settle(300);
    int row = indexOf(app, "listview_local", "Acu Test Point");
    open(app, row);
    // The title is built from the meridian code, the number and the name; trim drops padding
    // around it.
    assertEquals("LU-12 - Acu Test Point", field(app, "tce_label").trim());
    editKept(app, row, "p_notes", "first");
    // Two saves in a row, so a title that changed on each save would fail the last check.
    editKept(app, row, "p_notes", "second");
    assertEquals("LU-12 - Acu Test Point", field(app, "tce_label").trim());
  }

  /** Linear point rows show their code; Hé Gǔ's user copy keeps every line of its Pinyin. */
  @Test
  public void pointRowsShowCodesAndUserCopyKeepsPinyin() {
    AppDriver app = start(true);
    app.tap("Individual Points");
    app.settle(300);
    int row = indexOf(app, "listview_local", "Hé Gǔ - 合谷");
    StringBuilder shown = new StringBuilder();
    ListView list = (ListView) app.byId("listview_local");
    texts(list.getAdapter().getView(row, null, list), shown);
    // The row's three labels give the meridian code, a dash and the number, each on its own line.
    assertTrue(shown.toString(), shown.toString().startsWith("LI\n-\n4\n"));
    open(app, row);
    String pinyin = field(app, "p_pinyin");
    // The Pinyin field holds several lines, and its last line is in Hangul.
    assertTrue(pinyin, pinyin.endsWith("\n합곡"));
    editKept(app, row, "p_notes", "My Hegu note");
    // Compared after the save, so any line lost on saving would fail here.
    assertEquals(pinyin, field(app, "p_pinyin"));
  }

  @Test
  public void meridiansAndPointGroups() {
    AppDriver app = start(true);
    app.tap("Points by Meridian");
    app.settle(300);
    app.tap("Lung");
    app.settle(300);
    assertShows(app, "Chǐ Zé - 尺泽", "Liè Quē - 列缺", "Zhōng Fǔ - 中府");
    assertEquals(3, rows(app, "listview_local"));
    app.back();
    // Two presses of Back return from the meridian's points to the home screen.
    app.back();

    int before = addMyGroup(app);
    // The user's groups follow the built-in ones, under their own header.
    assertEquals(before + 2, rows(app, "listview_local"));
    // With the header row at index before, the only user group sits at before + 1.
    tapRow(app, before + 1, "My Group");
    assertShows(app, "Chǐ Zé - 尺泽", "Hé Gǔ - 合谷");
    assertEquals(2, rows(app, "listview_local"));

    // Renamed through the group's dialog, it keeps its points under the new name.
    app.menu("menu_edit");
    app.type("ptcategory", "Our Group");
    // The positive button saves the rename, and the later assertion finds the same two points
    // under the new name.
    app.dialogButton("positive");
    app.settle(300);
    app.back();
    tapRow(app, before + 1, "Our Group");
    assertShows(app, "Chǐ Zé - 尺泽", "Hé Gǔ - 合谷");
    // Deleted there, it leaves the list.
    app.menu("menu_edit");
    // The neutral button of the group's dialog deletes the group and returns to Point Categories.
    app.dialogButton("neutral");
    app.settle(300);
    assertShows(app, "Point Categories");
    assertEquals(before, rows(app, "listview_local"));
  }

  /** On the alphabet lists, a renamed group is edited again under its new name, also after a point was opened. */
  @Test
  public void renamedPointGroupEditedAgain() {
    // The alphabet lists are used here, so the renamed group is reached through that screen.
    AppDriver app = start(false);
    int before = addMyGroup(app);
    tapRow(app, before + 1, "My Group");
    app.menu("menu_edit");
    app.type("ptcategory", "Our Group");
    app.dialogButton("positive");
    app.settle(300);
    app.tap("LU5 - Chǐ Zé - 尺泽");
    app.settle(300);
    app.back();
    // Waits past the tap window before the menu is used again after returning from the point.
    app.settle(800);
    app.menu("menu_edit");
    // A dialog that comes up holding the new name shows the group was found under that name.
    assertEquals("Our Group", field(app, "ptcategory"));
    // Adding LU7 to the point codes must show it in the group's list after saving.
    app.type("points", "LU5 LI4 LU7");
    app.dialogButton("positive");
    app.settle(300);
    assertShows(app, "LU7 - Liè Quē - 列缺");
    app.back();
    // before + 2 (header plus one group) shows the edit updated the group and did not insert a
    // second one.
    assertEquals("one group, not a second", before + 2, rows(app, "listview_local"));
  }

  /** Adds the group "My Group" (LU5 LI4) from Point Categories, and returns the rows the list had before. */
  private static int addMyGroup(AppDriver app) {
    app.tap("Point Categories");
    app.settle(300);
    int before = rows(app, "listview_local");
    app.menu("menu_add");
    app.type("ptcategory", "My Group");
    app.type("description", "Test group");
    app.type("points", "LU5 LI4");
    // The new group is saved when its dialog is closed with the negative button.
    app.dialogButton("negative");
    app.settle(300);
    return before;
  }

  @Test
  public void masterTung() {
    AppDriver app = start(true);
    app.tap("Master Tung Points");
    app.settle(300);
    assertShows(app, "Dà Bái - 大白", "Fù Kē - 妇科", "Líng Gǔ - 灵骨", "Shèn Guān - 肾关");
    open(app, 0);
    assertEquals("Big White", field(app, "t_englishname"));
    assertEquals("Hand, first web", field(app, "t_anatomy"));
    app.tap(app.byId("arrowdown"), false);
    assertEquals("Gynaecology", field(app, "t_englishname"));
    app.back();

    app.menu("menu_add");
    app.menu("menu_save");
    assertShows(app, "The following fields have not been filled-in: \"Name\".");
    app.dialogButton("positive");
    app.type("t_name", "Test Tung");
    // Master Tung numbers take a dotted form such as 11.99.
    app.type("t_number", "11.99");
    app.type("t_englishname", "Trial Tung");
    app.menu("menu_save");
    app.settle(300);
    assertShows(app, "Test Tung");
    int row = indexOf(app, "listview_local", "Test Tung");
    open(app, row);
    assertEquals("Trial Tung", field(app, "t_englishname"));
    editKept(app, row, "t_notes", "My Tung note");
  }

  @Test
  public void scalpAndWristAnkle() {
    AppDriver app = start(true);
    app.tap("Scalp Acupuncture");
    app.settle(300);
    assertShows(app, "Chorea-Tremor Area", "Motor Area", "Sensory Area", "Speech Area 2", "Vertigo-Auditory Area");
    open(app, 1);
    assertEquals("Motor Area", field(app, "tce_label"));
    // Only the start of the long indications text is checked.
    assertTrue(field(app, "a_indications"), field(app, "a_indications").startsWith("Paralysis of the opposite"));
    editKept(app, 1, "a_notes", "My scalp note");
    // Arrow down from Motor Area, after the edit and the reopen, must reach Sensory Area.
    app.tap(app.byId("arrowdown"), false);
    assertEquals("Sensory Area", field(app, "tce_label"));
    app.back();
    app.back();

    app.tap("Wrist-Ankle Acupuncture");
    app.settle(300);
    assertShows(app, "Lower 1", "Lower 6", "Upper 1", "Upper 2", "Upper 5");
    open(app, 0);
    assertEquals("Lower 1", field(app, "tce_label"));
    assertEquals("L4", field(app, "w_dermatome"));
    editKept(app, 0, "w_notes", "My zone note");
    app.tap(app.byId("arrowdown"), false);
    assertEquals("Lower 6", field(app, "tce_label"));
    app.back();
    open(app, 0);
    // Reopening Lower 1 after visiting Lower 6 checks that the notes are stored per zone.
    assertEquals("each zone keeps its own notes", "My zone note", field(app, "w_notes"));
    app.back();
    app.settle(800);
    app.menu("menu_info");
    app.settle(300);
    assertShows(app, "Wrist-Ankle Introduction");
    // The page is read from the last loadDataWithBaseURL call that the WebView's shadow recorded.
    String page = shadowOf((WebView) app.byId("webview")).getLastLoadDataWithBaseURL().data;
    assertTrue(page, page.contains("<h3>Wrist-Ankle Acupuncture</h3>") && page.contains("six zones"));
  }

  /**
   * Issues 20 and 24: while each list refills its scratch table on Back after open and after edit
   * and save, readers on connections of their own (as the providers read for the lists' loaders)
   * never find it emptied.
   */
  @Test
  public void refilledListsNeverReadEmpty() throws Exception {
    AppDriver app = start(true);
    // The file path of the app's database, so each reader can open a connection of its own to it.
    String file = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity()).getPath();
    // the taps from home to the list, its table, the detail's notes field
    String[][] lists = {{"Individual Points", "t_points", "p_notes"},
        {"Scalp Acupuncture", "t_scalp", "a_notes"}, {"Auricular Points", "t_auricular", "a_notes"},
        {"Wrist-Ankle Acupuncture", "t_waa", "w_notes"}, {"Pulse Diagnosis", "t_pulsediag", "pd_notes"},
        {"Six Stages", "t_sixchannels", "ss_notes"},
        {"Tongue Diagnosis/CAM Tongue Diagnosis", "t_tongue", "td_notes"},
        {"Patterns by Internal Organs", "t_zangfupathology", "d_notes"}};
    // One counter per list for the reads that found its table empty.
    AtomicIntegerArray emptyReads = new AtomicIntegerArray(lists.length);
    // The index of the list being exercised; -1 means none, and the readers then wait 1 ms and
    // look again.
    AtomicInteger list = new AtomicInteger(-1);
    AtomicBoolean done = new AtomicBoolean();
    Thread[] readers = new Thread[3];
    for (int r = 0; r < readers.length; r++) {
      // Each reader opens its own read-only connection and compiles one count statement per table
      // before its thread starts; only that thread uses them.
      SQLiteDatabase own = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
      SQLiteStatement[] counts = new SQLiteStatement[lists.length];
      for (int i = 0; i < lists.length; i++) {
        counts[i] = own.compileStatement("SELECT count(*) FROM " + lists[i][1]);
      }
      readers[r] = new Thread(() -> {
        while (!done.get()) {
          int i = list.get();
          // While no list is active the reader only parks, so reads happen only while a list is
          // open.
          if (i < 0) LockSupport.parkNanos(1_000_000);
          else if (counts[i].simpleQueryForLong() == 0) emptyReads.incrementAndGet(i);
        }
        // Each reader closes its own connection once done is set.
        own.close();
      });
      readers[r].start();
    }
    try {
      for (int n = 0; n < lists.length; n++) {
        // A path such as "Tongue Diagnosis/CAM Tongue Diagnosis" is tapped one step at a time.
        String[] taps = lists[n][0].split("/");
        for (String t : taps) {
          app.tap(t);
          app.settle(300);
        }
        // Set after the list is on screen, so reads cover the open, Back, edit and save steps that
        // refill its table.
        list.set(n);
        open(app, 0);
        app.back();
        open(app, 0);
        editKept(app, 0, lists[n][2], "my note");
        app.back();
        // Cleared before backing out, so leaving the screens is not counted.
        list.set(-1);
        // One Back per tap returns to the home screen.
        for (String t : taps) app.back();
      }
    } finally {
      // In finally, so the readers stop and are joined even when a step fails.
      done.set(true);
      for (Thread r : readers) r.join();
    }
    // AtomicIntegerArray.toString gives the eight counters in list order; all must be 0.
    assertEquals("reads that found each list's table emptied", "[0, 0, 0, 0, 0, 0, 0, 0]",
        emptyReads.toString());
  }

  /** Follows the page's link to name as the WebView would on a tap: through the page's client. */
  private static void followLink(AppDriver app, String name) {
    WebView page = (WebView) app.byId("webview");
    ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
    // Captures the href of the anchor whose text is exactly name; name goes into the pattern as it
    // is.
    Matcher link = Pattern.compile("href=\"([^\"]*)\">" + name + "<").matcher(loaded.data);
    assertTrue(loaded.data, link.find());
    // The base URL plus the captured href is passed to the page's client, which must return true
    // to show it handled the link.
    assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, loaded.baseUrl + link.group(1)));
    app.settle(300);
  }

  @Test
  public void bigPictureLinksOpenTheirDetail() {
    AppDriver app = start(true);
    app.tap("Big Picture");
    app.settle(300);
    followLink(app, "Chize");
    assertEquals("Cubit Marsh", field(app, "p_englishname"));
    app.back();
    // Two presses of Back return to the home screen before the herb page is opened.
    app.back();

    app.tap("Restricted Herbs");
    app.settle(300);
    followLink(app, "Ma Huang");
    assertEquals("Ephedra Stem", field(app, "h_english"));
  }

  /** The alphabet lists (letter rows and a side index) of each discipline open their records. */
  @Test
  public void alphabetLists() {
    AppDriver app = start(false);
    // Each entry gives the home button, the text of the first letter row and the start of the
    // first record's title.
    String[][] lists = {{"Auricular Points", "K", "Kidney"}, {"Individual Points", "LI", "LI-4 - Hé Gǔ"},
        {"Master Tung Points", "11", "11.24 - Fu Ke"}, {"Scalp Acupuncture", "C", "Chorea-Tremor Area"},
        {"Wrist-Ankle Acupuncture", "L", "Lower 1"}};
    for (String[] l : lists) {
      app.tap(l[0]);
      app.settle(800);
      // Child 0 of programsList is the first letter row, and its textView1 shows the letter.
      assertEquals(l[0], l[1], ((TextView) ((ListView) app.byId("programsList")).getChildAt(0)
          .findViewById(R.id.textView1)).getText().toString());
      // Row 1 is the first record under that letter.
      app.row("programsList", 1);
      assertTrue(l[0] + ": " + field(app, "tce_label"), field(app, "tce_label").startsWith(l[2]));
      app.back();
      // Two presses of Back leave the detail screen and the list for the next entry.
      app.back();
    }
  }
}
