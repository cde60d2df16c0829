/*
 * Drives the app's favorite lists end to end through AppDriver, with a stub Parse server standing
 * in for the sharing service. Each test makes or inserts a list through FavoritesDb, puts it in
 * use through a kind's spinner, then checks the list screens, the side-menu labels, the database
 * or the objects the server received. The sharing tests post on one install, delete that install's
 * database files, start again and grab with the same key and password. The stub server is started
 * and cleared before each test, and stopped after it with the owned purchases emptied.
 */
package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.android.vending.billing.PlayStoreBilling;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FavoritesDb;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import stubs.server.ParseServer;

/** Favorite lists: making one and putting it in use, sharing it between installs, the two menu toggles. */
@RunWith(AppTestRunner.class)
public class FavoritesTest {
  /** Use Favorite Lists' menu items (FavoritesFragment.onPrepareOptionsMenu). */
  private static final int POST = 2;
  /**
   * Menu item ids handed to clickMenuItem; POST_WITH_DATA posts the list together with the user's
   * own records, and GRAB_WITH_DATA fetches them back on another install.
   */
  private static final int POST_WITH_DATA = 4;
  private static final int GRAB_WITH_DATA = 5;

  /**
   * Clearing after start means each test sees no objects or requests left by an earlier test.
   */
  @Before
  public void startServer() throws Exception {
    ParseServer.start();
    ParseServer.clear();
  }

  /**
   * Emptying OWNED_SKUS keeps a purchase added by one test from reaching the next.
   */
  @After
  public void stopServer() {
    PlayStoreBilling.OWNED_SKUS.clear();
    ParseServer.stop();
  }

  /** A herb list made earlier by the user (making one through the screens is the first test). */
  private static void herbListMadeEarlier(AppDriver app, String name, String herbIds) {
    // Each database use in this class opens through DatabaseManager and closes in finally, so the
    // close runs even if the insert or an assertion throws.
    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    try {
      // Kind 3 is the herb kind in this class's tests, the same code the kinds table pairs with
      // Individual Herbs.
      FavoritesDb.insertFavorite(3, name, herbIds, 0, db);
    } finally {
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
  }

  /**
   * Reads the spinner's adapter items in order, so index n here is the entry that
   * app.row(spinnerId, n) picks.
   */
  private static List<String> choices(AppDriver app, String spinnerId) {
    Spinner s = (Spinner) app.byId(spinnerId);
    List<String> items = new ArrayList<>();
    for (int i = 0; i < s.getCount(); i++) items.add(String.valueOf(s.getItemAtPosition(i)));
    return items;
  }

  /** What the side menu shows on row n (rows below the fold are not laid out). */
  private static String menuRow(AppDriver app, int n) {
    ListView menu = (ListView) app.byId("MenuList");
    // The row view is built straight from the adapter with no recycled view, and its txtTcmAid
    // text is read from it.
    return ((TextView) menu.getAdapter().getView(n, null, menu).findViewById(R.id.txtTcmAid)).getText().toString();
  }

  private static void menuItem(AppDriver app, int id) {
    shadowOf(app.activity()).clickMenuItem(id);
    app.idle();
  }

  /**
   * Makes a list through the screens, puts it in use, and checks that only its two herbs stay in
   * the herb list.
   */
  @Test
  public void herbListMadeAndPutInUseNarrowsTheHerbList() {
    AppDriver app = AppDriver.start();
    app.tap("Use Favorite Lists");
    app.tap("Create favorite list");
    app.tap(app.byId("beg_button"), false);
    app.tap("Herbs");
    // Row 1 of spinner1 leads to the name entry; the assertion confirms that screen's title before
    // typing.
    app.row("spinner1", 1);
    assertTrue(app.screen(), app.screen().contains("User Defined Favorite List"));
    app.type("name", "Two Herbs");
    app.tap(app.byId("buttonOK"), false);
    app.tap("Gan Cao");
    app.tap("Huang Lian");
    // Leaving the checklist stores the list with the two tapped herbs.
    app.back();

    app.tap("Use Favorite Lists");
    app.settle(300);
    // Index 2 is the new list, so entries 0 and 1 of the spinner are fixed entries shown before
    // any user list.
    assertEquals("Two Herbs", choices(app, "herbsSpinner").get(2));
    app.row("herbsSpinner", 2);
    app.back();
    app.tap("Individual Herbs");
    app.settle(500);
    String herbs = app.screen();
    assertTrue(herbs, herbs.contains("Gān Cǎo") && herbs.contains("Huáng Lián"));
    // Guì Zhī and Huáng Qí are herbs outside the list; their absence shows the list is narrowed,
    // not merely reordered.
    assertFalse(herbs, herbs.contains("Guì Zhī") || herbs.contains("Huáng Qí"));
  }

  @Test
  public void starInADetailTakesItsItemOutOfTheListInUse() {
    AppDriver app = AppDriver.start();
    // kind, list screen, spinner, items, the item starred out, the item that stays
    String[][] kinds = {
        {"3", "Individual Herbs", "herbsSpinner", "6,9", "Gān Cǎo", "Huáng Lián"},
        {"4", "Individual Points", "pointsSpinner", "1,3", "- Zhōng Fǔ - 中府", "Liè Quē"},
        {"2", "Individual Formulas", "formulasSpinner", "1,4", "Bái Hǔ Tāng", "Má Huáng Tāng"}};
    // All three lists are inserted in one database session before the loop, so each kind's spinner
    // already holds "Two Items" at index 2.
    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    try {
      for (String[] k : kinds) FavoritesDb.insertFavorite(Integer.parseInt(k[0]), "Two Items", k[3], 0, db);
    } finally {
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
    // For each kind: put its list in use, open item k[4], tap the detail's homebutton, go back to
    // the start, reopen the list screen and expect k[5] still listed and k[4] gone.
    for (String[] k : kinds) {
      app.tap("Use Favorite Lists");
      app.settle(300);
      app.row(k[2], 2);
      app.back();
      app.tap(k[1]);
      app.settle(500);
      app.tap(k[4]);
      app.settle(500);
      app.tap(app.byId("homebutton"), false);
      app.back();
      app.back();
      app.tap(k[1]);
      app.settle(500);
      String list = app.screen();
      assertTrue(k[1] + ": " + list, list.contains(k[5]) && !list.contains(k[4]));
      app.back();
    }
  }

  /**
   * Reopening an existing list and tapping both of its checked herbs unchecks them; the list stays
   * saved with an empty item string, not deleted.
   */
  @Test
  public void uncheckingEveryItemOfAListSavesItEmpty() {
    AppDriver app = AppDriver.start();
    herbListMadeEarlier(app, "Two Herbs", "6,9");
    app.tap("Use Favorite Lists");
    app.tap("Create favorite list");
    app.tap(app.byId("beg_button"), false);
    app.tap("Herbs");
    // Row 2 of spinner1 selects the list made earlier, so its herbs 6 and 9 start checked.
    app.row("spinner1", 2);
    app.tap("Gan Cao");
    app.tap("Huang Lian");
    app.back();
    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    try {
      // getItemsByName returns "" for the list that now has no items.
      assertEquals("", FavoritesDb.getItemsByName(db, "Two Herbs", 3));
    } finally {
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
  }

  /** Posts "Two Herbs" (herbs 6 and 9; 6 is the user's own, with this English name) with its data under a key and password. */
  private static AppDriver postTwoHerbsWithData(String english) {
    // The list and the user's herb are written to the database before any screen is opened, so the
    // spinner lists them when it loads.
    AppDriver first = AppDriver.start();
    herbListMadeEarlier(first, "Two Herbs", "6,9");
    SQLiteDatabase own = DatabaseManager.getInstance(first.activity()).openDatabase(first.activity());
    try {
      // The user's own row 6 in userDB.materiamedica carries the caller's English text and
      // category 2; the grab side checks both values come back.
      own.execSQL("INSERT INTO userDB.materiamedica (_id,pinyin,english,mmcategory) VALUES (6,'Huang Lian',?,2)", new Object[] {english});
    } finally {
      DatabaseManager.getInstance(first.activity()).closeDatabase();
    }
    first.tap("Use Favorite Lists");
    first.settle(300);
    first.row("herbsSpinner", 2);
    // Both key and password are at least 8 characters long (13 and 11), the minimum the refusal
    // test shows.
    menuItem(first, POST_WITH_DATA);
    first.type("keyword", "favorites-key");
    first.type("password", "secret-pass");
    first.tap(first.byId("buttonOK"), false);
    // Longer settle than elsewhere, so the post to the stub server finishes before the caller
    // asserts on its result.
    first.settle(1500);
    return first;
  }

  /** Another install, with its own new data and no "Two Herbs", grabs with the key and password. */
  private static AppDriver grabOnAnotherInstall(AppDriver first) {
    // Deletes every file in the databases directory, the parent of the path of any database name,
    // so the next start has none of the first install's lists or herbs.
    for (File f : first.activity().getDatabasePath("x").getParentFile().listFiles()) f.delete();
    AppDriver other = AppDriver.start();
    other.tap("Use Favorite Lists");
    other.settle(300);
    // Confirms the list really is absent before grabbing, so a pass below comes from the grab
    // itself.
    assertFalse(choices(other, "herbsSpinner").contains("Two Herbs"));
    menuItem(other, GRAB_WITH_DATA);
    other.type("keyword", "favorites-key");
    other.type("password", "secret-pass");
    other.tap(other.byId("buttonOK"), false);
    other.settle(1500);
    assertTrue(other.screen(), other.screen().contains("1 favorite lists were grabbed!"));
    return other;
  }

  @Test
  public void listPostedWithKeyAndPasswordIsGrabbedOnAnotherInstall() {
    // Marks the data-sharing purchase owned before posting with data, as each test here that posts
    // with data does.
    PlayStoreBilling.OWNED_SKUS.add("sharedfavoritesdata");
    AppDriver first = postTwoHerbsWithData("Coptis; The User's Note");
    assertTrue(first.screen(), first.screen().contains("Your favorites were posted!"));
    List<String> posted = ParseServer.objects("FavoriteData");
    assertEquals(1, posted.size());
    // The posted JSON holds the key and password as fields and the list as its name and ids joined
    // by "!*!".
    assertTrue(posted.get(0), posted.get(0).contains("\"userkey\":\"favorites-key\"")
        && posted.get(0).contains("\"password\":\"secret-pass\"") && posted.get(0).contains("Two Herbs!*!6,9"));
    // Dismisses the "posted" dialog before the second install starts.
    first.dialogButton("positive");

    AppDriver other = grabOnAnotherInstall(first);
    // Accepting the grab dialog is what adds the list; the spinner is read only after the settle
    // that follows.
    other.dialogButton("positive");
    other.settle(300);
    assertTrue(choices(other, "herbsSpinner").toString(), choices(other, "herbsSpinner").contains("Two Herbs"));
    SQLiteDatabase db = DatabaseManager.getInstance(other.activity()).openDatabase(other.activity());
    try {
      assertEquals("6,9", FavoritesDb.getItemsByName(db, "Two Herbs", 3));
      try (Cursor c = db.rawQuery("SELECT english, mmcategory FROM userDB.materiamedica WHERE _id=6", null)) {
        assertTrue("the user's own herb 6 came along", c.moveToFirst());
        assertEquals("Coptis; The User's Note", c.getString(0));
        assertEquals(2, c.getInt(1));
      }
    } finally {
      DatabaseManager.getInstance(other.activity()).closeDatabase();
    }
  }

  /**
   * One herb's English text too large for one record makes the post split into segments, and the
   * grab joins them back.
   */
  @Test
  public void listTooLargeForOneRecordIsPostedInSegmentsAndGrabbedWithItsOwnHerb() {
    PlayStoreBilling.OWNED_SKUS.add("sharedfavoritesdata");
    // Repeating "Coptis Root " 12000 times gives 144000 characters; trim drops the last space,
    // leaving 143999.
    String english = "Coptis Root ".repeat(12000).trim();
    AppDriver first = postTwoHerbsWithData(english);
    // Two FavoriteSegmentedData objects are expected for that text.
    assertEquals(2, ParseServer.objects("FavoriteSegmentedData").size());
    first.dialogButton("positive");

    AppDriver other = grabOnAnotherInstall(first);
    SQLiteDatabase db = DatabaseManager.getInstance(other.activity()).openDatabase(other.activity());
    // The cursor is opened inside the same try, so it closes before the finally closes the
    // database.
    try (Cursor c = db.rawQuery("SELECT english FROM userDB.materiamedica WHERE _id=6", null)) {
      assertEquals("6,9", FavoritesDb.getItemsByName(db, "Two Herbs", 3));
      assertTrue("the user's own herb 6 came along", c.moveToFirst());
      assertEquals(english, c.getString(0));
    } finally {
      DatabaseManager.getInstance(other.activity()).closeDatabase();
    }
  }

  @Test
  public void showFavoritesAndAlteredFieldsTogglesChangeTheMenuAndTheHerbDetail() {
    // Tablet-style display is saved before the app starts; the tests that drive the MenuList side
    // menu set this first.
    RuntimeEnvironment.getApplication().getSharedPreferences("UseTabletStyleDisplayKey", 0).edit()
        .putBoolean("UseTabletStyleDisplay", true).commit();
    AppDriver app = AppDriver.start();
    // With no list in use, row 10 shows a dialog instead of toggling, and its label stays "Show
    // favorites".
    app.row("MenuList", 10);
    assertTrue(app.screen(), app.screen().contains("No favorites are in use yet. Choose them under Favorites to Use."));
    app.dialogButton("positive");
    assertEquals("Show favorites", menuRow(app, 10));

    herbListMadeEarlier(app, "Two Herbs", "6,9");
    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    try {
      AppSettings settings = new AppSettings();
      settings.loadSettings(db);
      // every herb field usable but Taste (5), as chosen in the settings
      settings.saveHerbs("0,1,2,3,4,6,7,8,9,10,11,12,13,14,15,16,17,18,19", db);
    } finally {
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
    // Row 6 opens the favorites screen; spinner row 2 then puts "Two Herbs" in use.
    app.row("MenuList", 6);
    app.settle(300);
    app.row("herbsSpinner", 2);
    app.row("MenuList", 10);
    // After a list is put in use, one tap sets the label to "Show favorites" and a second sets
    // "**Show favorites"; the one-tap test below shows all herbs listed in the first state.
    assertEquals("Show favorites", menuRow(app, 10));
    app.row("MenuList", 10);
    assertEquals("**Show favorites", menuRow(app, 10));

    app.row("MenuList", 0);
    app.tap("Individual Herbs");
    app.settle(500);
    app.row("listview_local", 0);
    app.settle(500);
    String all = app.screen();
    // With all fields shown, the detail still lists Taste and an Edit item.
    assertTrue(all, all.contains("Taste\n  [Sweet]") && all.contains("Edit"));
    // Row 11 switches to the fields saved above: Taste and Edit disappear while Temperature stays;
    // a second tap brings Taste back and changes the label again.
    app.row("MenuList", 11);
    app.settle(300);
    assertEquals("Display Partial Fields", menuRow(app, 11));
    String partial = app.screen();
    assertFalse(partial, partial.contains("Taste") || partial.contains("Edit"));
    assertTrue(partial, partial.contains("Temperature\n  [Neutral]"));
    app.row("MenuList", 11);
    app.settle(300);
    assertEquals("Display altered detailed fields", menuRow(app, 11));
    assertTrue(app.screen(), app.screen().contains("Taste\n  [Sweet]"));
  }

  @Test
  public void pointListPutInUseAndBackToNotUsedChangesTheOpenPointsList() {
    RuntimeEnvironment.getApplication().getSharedPreferences("UseTabletStyleDisplayKey", 0).edit()
        .putBoolean("UseTabletStyleDisplay", true).commit();
    AppDriver app = AppDriver.start();
    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    try {
      FavoritesDb.insertFavorite(4, "Two Points", "1,3", 0, db);
    } finally {
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
    app.tap("Individual Points");
    app.settle(500);
    // Hé Gǔ is listed before any point list is in use, so its absence later comes from the list.
    assertTrue(app.screen(), app.screen().contains("Hé Gǔ"));
    app.row("MenuList", 6);
    app.settle(300);
    app.row("pointsSpinner", 2);
    app.back();
    app.settle(500);
    String narrowed = app.screen();
    assertTrue(narrowed, narrowed.contains("Zhōng Fǔ") && narrowed.contains("Liè Quē") && !narrowed.contains("Hé Gǔ"));
    app.row("MenuList", 6);
    app.settle(300);
    // Spinner row 1 takes the kind off any list; the open points list then shows Hé Gǔ again
    // beside Zhōng Fǔ.
    app.row("pointsSpinner", 1);
    app.back();
    app.settle(500);
    assertTrue(app.screen(), app.screen().contains("Hé Gǔ") && app.screen().contains("Zhōng Fǔ"));
  }

  @Test
  public void oneTapOfShowFavoritesAfterAListIsPutInUseShowsAll() {
    RuntimeEnvironment.getApplication().getSharedPreferences("UseTabletStyleDisplayKey", 0).edit()
        .putBoolean("UseTabletStyleDisplay", true).commit();
    AppDriver app = AppDriver.start();
    herbListMadeEarlier(app, "Two Herbs", "6,9");
    app.row("MenuList", 6);
    app.settle(300);
    app.row("herbsSpinner", 2);
    // A single tap of the show-favorites row right after the list is put in use leaves both Guì
    // Zhī (outside the list) and Gān Cǎo listed.
    app.row("MenuList", 10);
    app.row("MenuList", 0);
    app.tap("Individual Herbs");
    app.settle(500);
    assertTrue(app.screen(), app.screen().contains("Guì Zhī") && app.screen().contains("Gān Cǎo"));
  }

  @Test
  public void deletingAListLeavesTheListNamedAlikeInOtherCase() {
    AppDriver app = AppDriver.start();
    herbListMadeEarlier(app, "Two Herbs", "6,9");
    // Two lists whose names differ only in case; deleting the lower-case one must leave the other
    // with its "6,9".
    herbListMadeEarlier(app, "two herbs", "1");
    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    try {
      FavoritesDb.deleteFavorite("two herbs", 3, db);
      assertEquals("6,9", FavoritesDb.getItemsByName(db, "Two Herbs", 3));
    } finally {
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
  }

  @Test
  public void shareWithAnEmptyKeyIsRefused() {
    PlayStoreBilling.OWNED_SKUS.add("sharedfavoritesdata");
    AppDriver app = AppDriver.start();
    herbListMadeEarlier(app, "Two Herbs", "6,9");
    app.tap("Use Favorite Lists");
    app.settle(300);
    app.row("herbsSpinner", 2);

    // with data: key and password
    menuItem(app, POST_WITH_DATA);
    app.type("password", "secret-pass");
    app.tap(app.byId("buttonOK"), false);
    String refused = app.screen();
    assertTrue(refused, refused.contains("Key Error!")
        && refused.contains("The key and/or password lengths must be a minimum of 8 characters"));
    app.dialogButton("negative");

    // favorites only: a key
    menuItem(app, POST);
    assertTrue(app.screen(), app.screen().contains("Enter Favorite Key then select Post to share favorites."));
    app.dialogButton("positive");
    refused = app.screen();
    assertTrue(refused, refused.contains("Key Error!") && refused.contains("The key length must be a minimum of 8 characters"));
    app.dialogButton("negative");
    app.settle(300);
    // No request reached the stub server, so both refusals happen before any network call.
    assertTrue(ParseServer.REQUESTS.toString(), ParseServer.REQUESTS.isEmpty());
  }
}
