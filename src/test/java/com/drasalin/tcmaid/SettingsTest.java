/*
 * Checks each job on the Configuration Settings screen in two places: the value stored in row 1 of
 * userDB.settings, and the screen that setting governs. Screens are driven through AppDriver.run
 * action strings, as in the search tests. query reads one value from the database, checked and
 * shown read widget state, listRows dumps every row the list's cursor holds, and find searches a
 * view tree for a type. Database reads open and close through DatabaseManager each time, so tests
 * never keep it open.
 */
package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import com.drasalin.tcmaid.database.DatabaseManager;
import java.io.InputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Configuration Settings (home button, side-menu row 9): each job from the settings screen to the screen it governs. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

  private static String run(AppDriver app, String... actions) throws Exception {
    String screen = "";
    for (String action : actions) {
      screen = app.run(action);
    }
    return screen;
  }

  private static String query(AppDriver app, String sql, String... args) {
    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    try (Cursor c = db.rawQuery(sql, args)) {
      // Returns column 0 of the first row as text, or null when there is none. Counts and flags
      // therefore compare as strings such as "0" and "1".
      return c.moveToFirst() ? c.getString(0) : null;
    } finally {
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
  }

  private static boolean checked(AppDriver app, String id) {
    // The cast throws if the id does not name a CheckedTextView.
    return ((CheckedTextView) app.byId(id)).isChecked();
  }

  private static boolean shown(AppDriver app, String id) {
    return app.byId(id).getVisibility() == View.VISIBLE;
  }

  @Test
  public void linearListsSwitchTheHerbListStyle() throws Exception {
    AppDriver app = AppDriver.start();
    String linear = run(app, "tap Individual Herbs", "wait 500");
    // Lists are linear by default, so no "G" section header line appears.
    assertFalse(linear, linear.contains("\n  G\n"));

    run(app, "back", "tap Configuration Settings", "wait 300");
    assertTrue(checked(app, "edit_uselinearlists"));
    run(app, "tap Use linear lists");
    assertFalse(checked(app, "edit_uselinearlists"));
    // Unchecking stores 0 in uselinear at once, without leaving the screen.
    assertEquals("0", query(app, "SELECT uselinear FROM userDB.settings WHERE _id = 1"));

    String sectioned = run(app, "back", "tap Individual Herbs", "wait 500");
    // In the sectioned style the header "G" sits on its own line just before Gān Cǎo.
    assertTrue(sectioned, sectioned.contains("\n  G\n  Gān Cǎo\n"));
  }

  @Test
  public void nameDisplayModesNameTheHerbFormulaAndPointLists() throws Exception {
    AppDriver app = AppDriver.start();
    // Each tapid opens a name-display chooser and "tap English" picks that option for herbs,
    // formulas and points in turn.
    String settings = run(app, "tap Configuration Settings", "wait 300", "tapid herbDisplay", "tap English",
        "tapid formulaDisplay", "tap English", "tapid pointDisplay", "tap English");
    assertTrue(settings, settings.contains("Herb Name Display\n - English"));
    String herbs = run(app, "back", "tap Individual Herbs", "wait 500");
    assertTrue(herbs, herbs.contains("  Anemarrhena Rhizome\n  Astragalus Root\n"));
    assertFalse(herbs, herbs.contains("Gān Cǎo"));
    String formulas = run(app, "back", "tap Individual Formulas", "wait 500");
    assertTrue(formulas, formulas.contains("  Cinnamon Twig Decoction\n"));
    String points = run(app, "back", "tap Individual Points", "wait 500");
    // English point names show the point number on one line and "- name" on the next.
    assertTrue(points, points.contains("  7\n  - Broken Sequence\n") && points.contains("  1\n  - Central Treasury\n"));

    // Turning linear lists off again shows that the Pharmaceutical herb names are sorted under
    // their own initial, here R.
    run(app, "back", "tap Configuration Settings", "wait 300", "tap Use linear lists", "tapid herbDisplay",
        "tap Pharmaceutical");
    String pharmaceutical = run(app, "back", "tap Individual Herbs", "wait 500");
    assertTrue(pharmaceutical, pharmaceutical.contains("\n  R\n  Radix Astragali\n"));
    String sectioned = run(app, "back", "tap Individual Formulas", "wait 500");
    assertTrue(sectioned, sectioned.contains("  Cinnamon Twig Decoction\n"));
  }

  /** Every row the list holds, visible or scrolled away, as the texts of its cursor row. */
  private static String listRows(AppDriver app) {
    // Rows are read through the adapter, not the screen, because rows scrolled out of view are not
    // in the screen text. Items are cast to Cursor, so the list must be cursor-backed.
    Adapter adapter = ((ListView) app.byId("listview_local")).getAdapter();
    StringBuilder rows = new StringBuilder();
    for (int i = 0; i < adapter.getCount(); i++) {
      Cursor c = (Cursor) adapter.getItem(i);
      for (int col = 0; col < c.getColumnCount(); col++) {
        // Only string columns are kept, each followed by " | ". Numeric and null columns are
        // skipped, one line per list row.
        if (c.getType(col) == Cursor.FIELD_TYPE_STRING) rows.append(c.getString(col)).append(" | ");
      }
      rows.append('\n');
    }
    return rows.toString();
  }

  @Test
  public void nccaomAndCaleHerbSubsetsFilterTheHerbListOneAtATime() throws Exception {
    AppDriver app = AppDriver.start();
    String nccaom = run(app, "tap Configuration Settings", "wait 300", "tap Show NCCAOM herbs only", "back",
        "tap Individual Herbs", "wait 500");
    assertTrue(nccaom, nccaom.contains("Individual Herbs (NCCAOM)"));
    String rows = listRows(app);
    // split drops the trailing empty string, so eight rows give length 8. An empty list gives ""
    // and length 1.
    assertEquals(rows, 8, rows.split("\n").length);
    assertFalse("not an NCCAOM herb: " + rows, rows.contains("Sheng Jiang"));

    run(app, "back", "tap Configuration Settings", "wait 300", "tap Show CALE herbs only");
    // Choosing the CALE subset clears the NCCAOM one in both the checkbox and the database, so
    // only one subset filters at a time.
    assertFalse(checked(app, "edit_shownccaomherbs"));
    assertEquals("0", query(app, "SELECT showNCCAOMHerbs FROM userDB.settings WHERE _id = 1"));
    String cale = run(app, "back", "tap Individual Herbs", "wait 500");
    assertTrue(cale, cale.contains("Individual Herbs (CALE)"));
    rows = listRows(app);
    assertTrue(rows, rows.contains("Sheng Jiang"));
    assertFalse("not a CALE herb: " + rows, rows.contains("Zhi Mu"));
  }

  @Test
  public void calePulsesFilterThePulseList() throws Exception {
    AppDriver app = AppDriver.start();
    String pulses = run(app, "tap Configuration Settings", "wait 300", "tap Show CALE pulses only", "back",
        "tap Pulse Diagnosis", "wait 500");
    assertTrue(pulses, pulses.contains("Pulse Diagnosis (CALE)") && pulses.contains("Fú Mài"));
    assertFalse("not a CALE pulse: " + pulses, pulses.contains("Huá Mài"));
  }

  @Test
  public void eachImageCheckBoxGovernsItsOwnDiscipline() throws Exception {
    AppDriver app = AppDriver.start();
    run(app, "tap Configuration Settings", "wait 300", "tap Show Master Tung images", "back",
        "tap Auricular Points", "wait 300", "row listview_local 0", "wait 500");
    // The Master Tung setting must leave the auricular image and its flip control shown.
    assertTrue("Master Tung images leave the auricular image", shown(app, "a_image") && shown(app, "flip"));

    run(app, "back", "back", "tap Configuration Settings", "wait 300", "tap Show auricular images", "back",
        "tap Auricular Points", "wait 300", "row listview_local 0", "wait 500");
    // Toggling the auricular images setting hides both and stores 0.
    assertFalse(shown(app, "a_image"));
    assertFalse(shown(app, "flip"));
    assertEquals("0", query(app, "SELECT useAuricularImages FROM userDB.settings WHERE _id = 1"));
  }

  @Test
  public void aUsableFieldChoiceHidesTheFieldWhenAlteredFieldsAreShown() throws Exception {
    AppDriver app = AppDriver.start();
    String fields = run(app, "tap Configuration Settings", "wait 300", "tap Display fields: Scalp", "wait 300");
    assertTrue(fields, fields.contains("Location") && fields.contains("Scalp Fields"));
    // Row 1 of the Scalp fields list is unchecked. The stored list then keeps the other indexes,
    // "0,2,3".
    run(app, "row listview_local 1", "back", "back");
    assertEquals("0,2,3", query(app, "SELECT usableScalp FROM userDB.settings WHERE _id = 1"));

    String all = run(app, "tap Scalp Acupuncture", "wait 300", "row listview_local 1", "wait 500");
    // The field choice has no effect until "Display altered detailed fields" is on, so all fields
    // still show here.
    assertTrue("all fields until altered fields are shown: " + all, all.contains("Locations"));

    String altered = run(app, "back", "back", "tap Display altered detailed fields", "tap Scalp Acupuncture",
        "wait 300", "row listview_local 1", "wait 500");
    // With altered fields on, the unchecked Locations field disappears and its a_location view is
    // hidden.
    assertTrue(altered, altered.contains("Motor Area") && altered.contains("Indications"));
    assertFalse(altered, altered.contains("Locations"));
    assertFalse(shown(app, "a_location"));
  }

  @Test
  public void aSearchableFieldChoiceChangesWhatPerformSearchFinds() throws Exception {
    AppDriver app = AppDriver.start();
    String found = run(app, "tap Perform Search", "type clearable_edit Licorice", "dialog positive", "wait 1500");
    // Before the change, "Licorice" is found once among the herbs.
    assertTrue(found, found.contains("  Herbs\n  1\n"));

    String fields = run(app, "back", "back", "tap Configuration Settings", "wait 300", "tap Search fields: Herbs",
        "wait 300");
    assertTrue(fields, fields.contains("English Name"));
    // Unchecking row 2 of the herb search fields takes ",2," out of the stored herbsSearch list.
    run(app, "row listview_local 2", "back", "back");
    assertFalse(query(app, "SELECT herbsSearch FROM userDB.settings WHERE _id = 1").contains(",2,"));

    String none = run(app, "tap Perform Search", "type clearable_edit Licorice", "dialog positive", "wait 1500");
    // With that field no longer searched, the same term finds nothing.
    assertTrue(none, none.contains("There were no items found."));
  }

  @Test
  public void removingAUserRecordDeletesItFromTheUserDatabase() throws Exception {
    AppDriver app = AppDriver.start();
    // A user herb is added through the Add form and saved into userDB.materiamedica.
    run(app, "tap Individual Herbs", "wait 300", "tap Add", "wait 300", "type h_name Test Herb",
        "type h_english Test english", "type h_botanical Herba Testi", "type h_meridians Lung", "type h_taste Sweet",
        "type h_temperature Warm", "type h_functions Tests", "type h_indications Testing", "type h_dosage 3-9g",
        "tap Save", "wait 500", "back");
    assertEquals("1", query(app, "SELECT COUNT(*) FROM userDB.materiamedica WHERE pinyin = ?", "Test Herb"));

    // A table with no records opens nothing, so the screen stays on System Settings.
    String settings = run(app, "tap Configuration Settings", "wait 300", "tap Formulas Table [0 records]");
    assertTrue("an empty table opens nothing: " + settings, settings.contains("System Settings"));
    String list = run(app, "tap Herbs Table [1 record]", "wait 500");
    assertTrue(list, list.contains("Test Herb") && list.contains("Select to Remove"));

    // Tapping the row marks the record, and leaving deletes it: the label drops to 0 records and
    // the row is gone from the database.
    settings = run(app, "row listview_local 0", "back", "wait 300");
    assertTrue(settings, settings.contains("Herbs Table [0 records]"));
    assertEquals("0", query(app, "SELECT COUNT(*) FROM userDB.materiamedica WHERE pinyin = ?", "Test Herb"));
  }

  @Test
  public void resetSettingsRestoresAChangedSettingOnlyWhenConfirmed() throws Exception {
    AppDriver app = AppDriver.start();
    // The reset asks first; "dialog negative" keeps the changed setting both on screen and in the
    // database.
    String confirm = run(app, "tap Configuration Settings", "wait 300", "tap Use linear lists", "tap Reset settings");
    assertTrue(confirm, confirm.contains("Are you sure you want to reset the Settings Table."));
    run(app, "dialog negative");
    assertFalse(checked(app, "edit_uselinearlists"));
    assertEquals("0", query(app, "SELECT uselinear FROM userDB.settings WHERE _id = 1"));

    // Confirming restores uselinear to 1, and the herb list is linear again, without section
    // headers.
    run(app, "tap Reset settings", "dialog positive");
    assertTrue(checked(app, "edit_uselinearlists"));
    assertEquals("1", query(app, "SELECT uselinear FROM userDB.settings WHERE _id = 1"));
    String herbs = run(app, "back", "tap Individual Herbs", "wait 500");
    assertFalse(herbs, herbs.contains("\n  G\n"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void resetImagesUnpacksThemAgainFromTheExpansionFiles() throws Exception {
    AppDriver app = AppDriver.start();
    run(app, "tap Configuration Settings", "wait 300", "tap Reset images", "dialog positive", "wait 3000",
        "tap Individual Herbs", "wait 500", "tap Huáng Qí", "wait 300");
    // Native graphics mode gives real pixel data. The centre pixel of the shown herb image must
    // equal pixel (24, 24) of the file unpacked under external storage.
    Bitmap shown = ((BitmapDrawable) ((ImageView) app.byId("h_image")).getDrawable()).getBitmap();
    Bitmap file = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
        + app.activity().getString(R.string.android_data_resource_path) + "/herbs/huang_qi.png");
    assertEquals(file.getPixel(24, 24), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
  }

  @Test
  public void privacyPolicyFromTheSideMenuOpensTheBundledPageAndCloses() throws Exception {
    // entered from the tablet side menu, row 9
    RuntimeEnvironment.getApplication().getSharedPreferences("UseTabletStyleDisplayKey", 0).edit()
        .putBoolean("UseTabletStyleDisplay", true).commit();
    AppDriver app = AppDriver.start();
    // With the tablet preference set before start, row 9 of the side menu opens the settings
    // screen.
    app.row("MenuList", 9);
    String policy = run(app, "wait 300", "tap Privacy policy", "wait 300");
    assertTrue(policy, policy.contains("Policy Document"));
    // The policy dialog's WebView is found by searching its decor view, and the Robolectric shadow
    // reports the URL it last loaded.
    WebView page = find(app.dialog().getWindow().getDecorView(), WebView.class);
    assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
    try (InputStream in = app.activity().getAssets().open("privacy_policy.html")) {
      // read returns a byte value of 0 or more only when the bundled asset holds at least one
      // byte.
      assertTrue(in.read() >= 0);
    }
    run(app, "dialog negative");
    // Closing the dialog leaves no dialog open and the privacy box unchecked.
    assertNull(app.dialog());
    assertFalse(checked(app, "privacy"));
  }

  private static <T extends View> T find(View v, Class<T> type) {
    // Depth-first and pre-order: the root itself is returned if it matches, otherwise the first
    // match among its children in order, or null if none.
    if (type.isInstance(v)) return type.cast(v);
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        T t = find(((ViewGroup) v).getChildAt(i), type);
        if (t != null) return t;
      }
    }
    return null;
  }
}
