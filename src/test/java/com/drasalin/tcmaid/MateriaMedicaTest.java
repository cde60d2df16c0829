/*
 * Runs the materia medica screens end to end through AppDriver: herbs, herb categories, formulas,
 * formula groupings, nutrition, pictures and pronunciation. Most flows are written once as a
 * helper taking a linear flag, and run by two tests, one for listview_local and one for the
 * alphabet list programsList. start writes the list-style setting into the database before any
 * list is opened, and row and open convert a record index into the right list row. Purchases are
 * added to PlayStoreBilling.OWNED_SKUS before start and cleared after each test, so paid screens
 * appear only where a test buys them.
 */
package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import com.android.vending.billing.PlayStoreBilling;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FormulaCategoryDb;
import com.drasalin.tcmaid.database.HerbCategoryDao;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.util.ArrayList;
import java.util.List;

/**
 * Materia medica: herbs, herb categories, formulas, formula groupings, TCM nutrition, the
 * herb gallery of a formula and pronunciation, each from its home button, in both list styles.
 */
@RunWith(AppTestRunner.class)
public class MateriaMedicaTest {

  /**
   * Runs after every test, so an add-on bought by one test (nutrition, pronunciation) is not owned
   * in the next.
   */
  @After
  public void clearPurchases() {
    PlayStoreBilling.OWNED_SKUS.clear();
  }

  /** Starts the app with the `uselinear` setting given (the alphabet lists when false). */
  private static AppDriver start(boolean linear) {
    // The settle lets start-up finish before the setting is written.
    AppDriver app = AppDriver.start();
    app.settle(300);
    Context ctx = app.activity();
    SQLiteDatabase db = DatabaseManager.getInstance(ctx).openDatabase(ctx);
    // The setting is stored as 1 for linear and 0 for alphabet lists.
    new AppSettings().setUseLinearLists(linear ? 1 : 0, db);
    // Called once the setting is in the database, before any list screen is opened.
    MainFragment2.instance.initDatabaseManager();
    return app;
  }

  /** The list of the screen: listview_local in the linear style, programsList (with letter rows) in the other. */
  private static String list(boolean linear) {
    return linear ? "listview_local" : "programsList";
  }

  /** Row n of the records, counting past the alphabet list's letter rows before it. */
  private static int row(boolean linear, int n) {
    // Example: record 0 is row 0 in the linear list and row 1 in the alphabet list, behind its
    // first letter row.
    return linear ? n : n + 1;
  }

  /** Opens record n of the list; the lists drop a tap within 750 ms of the one before. */
  private static void open(AppDriver app, boolean linear, int n) {
    // 800 ms is past the 750 ms window in which a list drops a second tap.
    app.settle(800);
    app.row(list(linear), row(linear, n));
  }

  /** Deletes the record on the detail screen through its options menu item id and the warning's OK. */
  private static void delete(AppDriver app, int itemId) {
    // Callers pass their screen's delete id: Menu.FIRST + 2 (that is 3) for herbs, 2 for formulas
    // and 3 for foods.
    org.robolectric.Shadows.shadowOf(app.activity()).clickMenuItem(itemId);
    app.idle();
    assertTrue(app.screen(), app.screen().contains("Are you sure you want to delete"));
    app.dialogButton("positive");
    app.settle(300);
  }

  private static int rows(AppDriver app, boolean linear) {
    return ((ListView) app.byId(list(linear))).getAdapter().getCount();
  }

  private static String field(AppDriver app, String id) {
    return ((android.widget.TextView) app.byId(id)).getText().toString();
  }

  /**
   * Depth-first search of the view tree for a Button whose text equals the given text exactly;
   * returns the first match in child order, or null if none.
   */
  private static Button button(View v, String text) {
    if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        Button b = button(((ViewGroup) v).getChildAt(i), text);
        if (b != null) return b;
      }
    }
    return null;
  }

  private static void herbs(boolean linear) {
    AppDriver app = start(linear);
    app.tap("Individual Herbs");
    app.settle(300);
    String screen = app.screen();
    assertTrue(screen, screen.contains("Gān Cǎo") && screen.contains("Guì Zhī"));
    // Row count before adding, so the add and the delete can each be checked against it.
    int before = rows(app, linear);

    open(app, linear, 0);
    assertEquals("Licorice Root", field(app, "h_english"));
    assertEquals("Tonify Qi", field(app, "h_category"));
    assertTrue(field(app, "h_foundin"), field(app, "h_foundin").contains("Zhu Ye Shi Gao Tang"));
    // The arrows step to the next and previous record on the same detail screen.
    app.tap(app.byId("arrowdown"), false);
    assertEquals("Cinnamon Twig", field(app, "h_english"));
    app.tap(app.byId("arrowup"), false);
    assertEquals("Licorice Root", field(app, "h_english"));
    app.menu("menu_edit");
    app.type("h_notes", "My note");
    app.menu("menu_save");
    app.back();
    // Reopening the record reads h_notes back from storage, not from the edit screen.
    open(app, linear, 0);
    assertEquals("the edit is saved", "My note", field(app, "h_notes"));
    app.back();

    app.menu("menu_add");
    // Saving a new herb with no fields filled must be refused before any values are typed.
    app.menu("menu_save");
    assertTrue("an empty name is refused", app.screen().contains("The \"Name\" field has an incorrect format."));
    app.dialogButton("positive");
    String[][] values = {{"h_name", "Bai Zhu"}, {"h_english", "White Atractylodes"}, {"h_botanical", "Rhizoma Atractylodis"},
        {"h_meridians", "Spleen, Stomach"}, {"h_taste", "Bitter, Sweet"}, {"h_temperature", "Warm"},
        {"h_functions", "Tonifies Spleen qi"}, {"h_indications", "Spleen deficiency"}, {"h_dosage", "6-12 g"}};
    for (String[] v : values) app.type(v[0], v[1]);
    app.menu("menu_save");
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Bai Zhu"));
    // The linear list grows by one row; the alphabet list grows by two, the record and a letter
    // row, as the assertion expects.
    assertEquals(before + (linear ? 1 : 2), rows(app, linear));
    // Record 0 is the new herb, as the English name read back confirms.
    open(app, linear, 0);
    assertEquals("White Atractylodes", field(app, "h_english"));
    app.menu("menu_edit");
    app.type("h_notes", "Own herb note");
    app.menu("menu_save");
    app.back();
    open(app, linear, 0);
    assertEquals("Own herb note", field(app, "h_notes"));
    // After the delete the row count is back to the count before the add.
    delete(app, android.view.Menu.FIRST + 2);
    assertFalse(app.screen(), app.screen().contains("Bai Zhu"));
    assertEquals(before, rows(app, linear));
  }

  @Test
  public void herbsLinear() {
    herbs(true);
  }

  @Test
  public void herbsAlphabet() {
    herbs(false);
  }

  private static void herbCategories(boolean linear) {
    AppDriver app = start(linear);
    app.tap("Herb Categories");
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Release The Exterior"));
    app.tap("Clear Heat");
    app.settle(300);
    String screen = app.screen();
    // The category screen lists only its herbs, so Gān Cǎo, which is not in Clear Heat, must be
    // absent.
    assertTrue(screen, screen.contains("Huáng Lián") && screen.contains("Zhī Mǔ") && !screen.contains("Gān Cǎo"));
    open(app, linear, 0);
    assertEquals("Clear Heat", field(app, "h_category"));
    app.back();
    app.back();

    // Confirming the new-category dialog with an empty name shows an error; the second try names
    // it and checks two herbs.
    app.menu("menu_add");
    app.dialogButton("positive");
    assertTrue("an empty name is refused", app.screen().contains("Category Name Error!"));
    app.dialogButton("positive");
    app.menu("menu_add");
    app.type("clearable_edit", "My Herbs");
    app.dialogButton("positive");
    app.tap("Gan Cao");
    app.tap("Ren Shen");
    app.dialogButton("positive");
    app.settle(300);
    app.tap("My Herbs");
    app.settle(300);
    screen = app.screen();
    // The new category lists exactly its two herbs, and Guì Zhī, not chosen, is absent.
    assertTrue(screen, screen.contains("Gān Cǎo") && screen.contains("Rén Shēn") && !screen.contains("Guì Zhī"));
    app.back();
    app.back();

    app.tap("Herbs by Pharmacological Effect");
    app.settle(300);
    app.tap("Adaptogenic");
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Rén Shēn"));
  }

  @Test
  public void herbCategoriesLinear() {
    herbCategories(true);
  }

  @Test
  public void herbCategoriesAlphabet() {
    herbCategories(false);
  }

  /** A new herb category offers its herbs by the name the herbs are shown by, and keeps them. */
  @Test
  public void herbCategoryByTheHerbNamesShown() {
    AppDriver app = start(true);
    Context ctx = app.activity();
    // herb display mode (Configuration Settings' order), herb offered, herb listed in the category
    String[][] modes = {{"2", "Ephedra stem", "Ephedra Stem"}, {"4", "Ma Huang", "Má Huáng"}};
    for (String[] m : modes) {
      // Each mode is written to the settings before Herb Categories is opened, so the add dialog
      // offers names in that mode.
      new AppSettings().setHerbDisplayMode(Integer.parseInt(m[0]), DatabaseManager.getInstance(ctx).openDatabase(ctx));
      MainFragment2.hitCount = -1; // the herb list's own choice, kept for the session, overrides the setting
      app.tap("Herb Categories");
      app.settle(300);
      app.menu("menu_add");
      app.type("clearable_edit", "Mode " + m[0]);
      app.dialogButton("positive");
      app.tap(m[1]);
      app.dialogButton("positive");
      app.settle(300);
      app.tap("Mode " + m[0]);
      app.settle(300);
      assertTrue(app.screen(), app.screen().contains(m[2]));
      // Returning home means the next mode starts again from the home screen.
      app.menu("jump_home");
    }
  }

  private static void formulas(boolean linear) {
    AppDriver app = start(linear);
    app.tap("Individual Formulas");
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Bái Hǔ Tāng"));
    open(app, linear, 0);
    assertEquals("White Tiger Decoction", field(app, "f_english"));
    assertTrue(field(app, "f_ingredients"), field(app, "f_ingredients").contains("Shi Gao (30g)"));
    app.tap(app.byId("arrowdown"), false);
    assertEquals("Tonify the Middle and Augment the Qi Decoction", field(app, "f_english"));
    // rewindtostart jumps back to the first record after the arrow moved one step.
    app.tap(app.byId("rewindtostart"), false);
    assertEquals("White Tiger Decoction", field(app, "f_english"));
    app.menu("menu_edit1");
    app.type("f_notes", "My formula note");
    app.menu("menu_save1");
    app.back();
    open(app, linear, 0);
    assertEquals("the edit is saved", "My formula note", field(app, "f_notes"));
    // A double tap on the ingredients lists their herbs.
    app.tap(app.byId("f_ingredients"), false);
    app.tap(app.byId("f_ingredients"), false);
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Shí Gāo") && app.screen().contains("Zhī Mǔ"));
    app.back();
    // Two backs leave the herb list and the detail, back to the formula list.
    app.back();

    app.menu("menu_add");
    app.menu("menu_save");
    assertTrue("an empty name is refused", app.screen().contains("The \"Name\" field has an incorrect format."));
    app.dialogButton("positive");
    String[][] values = {{"f_name", "An Shen Ding Zhi Wan"}, {"f_english", "Calm the Spirit Pill"},
        {"f_diagnosis", "Heart qi deficiency"}, {"f_indications", "Palpitations"}, {"f_functions", "Calms the spirit"},
        {"f_tongue", "Pale"}, {"f_pulse", "Weak"}, {"f_ingredients", "1) : Ren Shen (9g)"},
        {"f_herbbreakdown", "Chief: Ren Shen"}};
    for (String[] v : values) app.type(v[0], v[1]);
    app.menu("menu_save");
    app.settle(300);
    // The linear list shows the new formula by its pinyin; the alphabet list shows its English
    // with each word capitalised, so "Calm the Spirit Pill" appears as "Calm The Spirit Pill".
    assertTrue(app.screen(), linear ? app.screen().contains("An Shen Ding Zhi Wan") : app.screen().contains("Calm The Spirit Pill"));
    open(app, linear, 0);
    assertEquals("An Shen Ding Zhi Wan", field(app, "tce_label"));
    app.menu("menu_edit1");
    app.type("f_notes", "Own formula note");
    app.menu("menu_save1");
    app.back();
    open(app, linear, 0);
    assertEquals("Own formula note", field(app, "f_notes"));
    delete(app, 2);
    assertFalse(app.screen(), app.screen().contains("An Shen Ding Zhi Wan") || app.screen().contains("Calm The Spirit Pill"));
  }

  @Test
  public void formulasLinear() {
    formulas(true);
  }

  @Test
  public void formulasAlphabet() {
    formulas(false);
  }

  private static void formulaGroupings(boolean linear) {
    AppDriver app = start(linear);
    // Each grouping's first group, a formula in it and one that is not.
    String[][] groups = {{"Formula Categories", "Bái Hǔ Tāng", "Sì Jūn Zǐ Tāng"},
        {"Major Formula Categories", "Bái Hǔ Tāng", "Sì Jūn Zǐ Tāng"},
        {"Formula Sources", "Shēn Líng Bái Zhú Sǎn", "Bái Hǔ Tāng"},
        {"Formula Sources (Pinyin)", "Bǔ Zhōng Yì Qì Tāng", "Bái Hǔ Tāng"},
        {"Formula Authors", "Bǔ Zhōng Yì Qì Tāng", "Bái Hǔ Tāng"}};
    // For each grouping: open its first group, check one formula in and one out, open that group's
    // first formula, then three backs return home.
    for (String[] g : groups) {
      app.tap(g[0]);
      app.settle(300);
      open(app, linear, 0);
      app.settle(300);
      String screen = app.screen();
      assertTrue(g[0] + ": " + screen, screen.contains(g[1]) && !screen.contains(g[2]));
      open(app, linear, 0);
      // The regex strips each newline and the text after it, so only the first line of tce_label
      // is compared, for example "Bái Hǔ Tāng".
      assertEquals(g[0], g[1].replaceAll("\\n.*", ""), field(app, "tce_label").replaceAll("\\n.*", ""));
      app.back();
      app.back();
      app.back();
    }

    app.tap("Formula Categories");
    app.settle(300);
    app.menu("menu_add");
    app.dialogButton("positive");
    assertTrue("an empty name is refused", app.screen().contains("Category Name Error!"));
    app.dialogButton("positive");
    app.menu("menu_add");
    app.type("clearable_edit", "My Formulas");
    app.dialogButton("positive");
    // The dialog lists formulas by plain pinyin, while the category screen shows them with tone
    // marks.
    app.tap("Si Jun Zi Tang");
    app.tap("Ma Huang Tang");
    app.dialogButton("positive");
    app.settle(300);
    app.tap("My Formulas");
    app.settle(300);
    String screen = app.screen();
    assertTrue(screen, screen.contains("Sì Jūn Zǐ Tāng") && screen.contains("Má Huáng Tāng") && !screen.contains("Bái Hǔ Tāng"));
  }

  @Test
  public void formulaGroupingsLinear() {
    formulaGroupings(true);
  }

  @Test
  public void formulaGroupingsAlphabet() {
    formulaGroupings(false);
  }

  private static void nutrition(boolean linear) {
    // The nutrition add-on is owned before start, so the home screen can offer the food screens.
    PlayStoreBilling.OWNED_SKUS.add("tcmnutrition");
    AppDriver app = start(linear);
    // The bought add-on shows on the home screen once it is rebuilt.
    app.tap("Individual Herbs");
    app.back();
    app.tap("Food Categories");
    app.settle(300);
    app.tap("Fruit");
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Pear") && !app.screen().contains("Celery"));
    app.back();
    app.back();

    app.tap("Individual Foods");
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Celery") && app.screen().contains("Ginger"));
    open(app, linear, 0);
    assertEquals("Vegetables", field(app, "a_tcmnutritioncategory"));
    app.menu("menu_edit");
    app.type("a_notes", "My food note");
    app.menu("menu_save");
    app.back();
    open(app, linear, 0);
    assertEquals("the edit is saved", "My food note", field(app, "a_notes"));
    app.back();

    app.menu("menu_add");
    app.menu("menu_save");
    // The food screen's own error names its "Food" field.
    assertTrue("an empty name is refused", app.screen().contains("The \"Food\" field has an incorrect format."));
    app.dialogButton("positive");
    String[][] values = {{"a_food", "Apple"}, {"a_temp", "Cool"}, {"a_taste", "Sweet"}, {"a_acidity", "Alkaline"},
        {"a_channels", "Lung, Stomach"}, {"a_effect", "Moistens"}};
    for (String[] v : values) app.type(v[0], v[1]);
    app.menu("menu_save");
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Apple"));
    open(app, linear, 0);
    assertEquals("Apple", field(app, "tce_label"));
    app.menu("menu_edit");
    app.type("a_notes", "Own food note");
    app.menu("menu_save");
    app.back();
    open(app, linear, 0);
    assertEquals("Own food note", field(app, "a_notes"));
    // Foods use menu item id 3 for delete.
    delete(app, 3);
    assertFalse(app.screen(), app.screen().contains("Apple"));
  }

  @Test
  public void nutritionLinear() {
    nutrition(true);
  }

  @Test
  public void nutritionAlphabet() {
    nutrition(false);
  }

  @Test
  public void unpaidNutritionIsNotOffered() {
    // Nothing is bought here, so after the same rebuild the home screen has no Food Categories.
    AppDriver app = start(true);
    app.tap("Individual Herbs");
    app.back();
    assertFalse(app.screen().contains("Food Categories"));
  }

  @Test
  public void herbInteractionsShow() {
    AppDriver app = start(true);
    app.tap("Individual Herbs");
    open(app, true, 0);
    // trim drops surrounding whitespace around the herb-herb text before comparing; the herb-drug
    // field must match exactly.
    assertEquals("Gan Sui is incompatible with Gan Cao", field(app, "h_herbherb").trim());
    assertEquals("Diuretics: Licorice may add to the potassium loss of thiazide and loop diuretics.", field(app, "h_herbdrug"));
  }

  @Test
  public void formulaIngredientsOpenEveryHerbKnownByAnotherName() {
    AppDriver app = start(true);
    app.tap("Individual Formulas");
    // Record 2 of the formula list; double-tapping its ingredients opens all three herbs by their
    // tone-marked names.
    open(app, true, 2);
    app.tap(app.byId("f_ingredients"), false);
    app.tap(app.byId("f_ingredients"), false);
    app.settle(300);
    String screen = app.screen();
    assertTrue(screen, screen.contains("Guì Zhī") && screen.contains("Shēng Jiāng") && screen.contains("Gān Cǎo"));
  }

  @Test
  public void linearHerbsColouredByTemperature() {
    AppDriver app = start(true);
    app.tap("Configuration Settings");
    // Turns on herb colouring in Configuration Settings before the herb list is built.
    app.tap(app.byId("coloredherbs"), false);
    app.back();
    app.tap("Individual Herbs");
    app.settle(300);
    // Exact ARGB colours the list sets: opaque white, Color.BLUE and 0xFFDF7E00 for these three
    // herbs.
    assertEquals(0xFFFFFFFF, ((android.widget.TextView) app.find("Gān Cǎo")).getCurrentTextColor());
    assertEquals(android.graphics.Color.BLUE, ((android.widget.TextView) app.find("Huáng Lián")).getCurrentTextColor());
    assertEquals(0xFFDF7E00, ((android.widget.TextView) app.find("Guì Zhī")).getCurrentTextColor());
  }

  @Test
  public void herbGalleryOfAFormula() throws Exception {
    AppDriver app = start(true);
    app.tap("Individual Formulas");
    app.settle(300);
    // Row 0 of the formula list is Bái Hǔ Tāng, as the gallery title checks.
    app.row("listview_local", 0);
    // the images of the formula's herbs came with the start-up download
    app.tap(app.byId("imagebutton"), false);
    app.settle(300);
    assertTrue(app.screen(), app.screen().contains("Herbs for Bái Hǔ Tāng") && app.screen().contains("Shí Gāo"));
  }

  @Test
  public void aHerbAndAFormulaSavedIntoNewEmptyCategoriesAreListedThere() {
    AppDriver app = start(true);
    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    try {
      // Both categories start with an empty item string, so moving one item in must not leave a
      // separator before it.
      db.execSQL("INSERT INTO userDB.herbcategory (_id, name, desc, herbs) VALUES (1001, 'My Herbs', '', '')");
      db.execSQL("INSERT INTO userDB.formulascategory (_id, name, desc, formulas) VALUES (1001, 'My Formulas', '', '')");
      // From -1 to 1001 moves herb 6 into category 1001; getHerbsById then gives "6", and the
      // formula move gives "3".
      HerbCategoryDao.moveHerbBetweenCategories(6, -1, 1001, db);
      FormulaCategoryDb.moveFormulaBetweenCategories(3, -1, 1001, db);
      assertEquals("6", String.valueOf(HerbCategoryDao.getHerbsById(1001, db)));
      assertEquals("3", String.valueOf(FormulaCategoryDb.getFormulasById(1001, db)));
    } finally {
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
  }

  @Test
  public void aPicturePickedForAFoodShowsAgainOnReopening() throws Exception {
    // A 30 by 20 pixel picture painted fully red and saved as PNG to a temp file, for the app's
    // picker to return.
    java.io.File picture = java.io.File.createTempFile("food-picture", ".png");
    android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(30, 20, android.graphics.Bitmap.Config.ARGB_8888);
    red.eraseColor(android.graphics.Color.RED);
    try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
      red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
    }
    PlayStoreBilling.OWNED_SKUS.add("tcmnutrition");
    AppDriver app = start(true);
    // Storage permission is allowed before the picture is picked and read back.
    app.run("permission allow");
    app.tap("Individual Herbs");
    app.back();
    app.tap("Individual Foods");
    open(app, true, 0);
    app.run("menu Change Image");
    // Picks the temp file's path; the back and reopen make the image load again from what was
    // saved.
    app.run("pick " + picture);
    app.back();
    open(app, true, 0);
    android.widget.ImageView image = (android.widget.ImageView) app.byId("t_image");
    assertTrue("the picked picture, not the placeholder", image.isShown()
        && image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
    // The middle pixel, (15, 10), must be red, so the picked picture is shown rather than the
    // placeholder.
    assertEquals(android.graphics.Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
  }

  @Test
  public void pronunciationFollowsItsPurchase() {
    AppDriver app = start(true);
    app.tap("Individual Herbs");
    app.row("listview_local", 0);
    ShadowActivity activity = org.robolectric.Shadows.shadowOf(app.activity());
    // The play item exists in the menu but is hidden while pronunciation is not bought.
    assertNotNull(activity.getOptionsMenu().findItem(R.id.menu_play));
    assertFalse("unpaid: no play item", activity.getOptionsMenu().findItem(R.id.menu_play).isVisible());
  }

  @Test
  public void paidPronunciationPlaysTheHerbsSound() {
    PlayStoreBilling.OWNED_SKUS.add("herbpronunciation");
    AppDriver app = start(true);
    // Grants whatever permissions the app last requested at start, so the sound file can be
    // opened.
    ShadowActivity.PermissionsRequest request = org.robolectric.Shadows.shadowOf(app.activity()).getLastRequestedPermission();
    org.robolectric.Shadows.shadowOf(app.activity().getApplication()).grantPermissions(request.requestedPermissions);
    List<ShadowMediaPlayer> players = new ArrayList<>();
    // Every MediaPlayer created from here on is collected; the last one is the player the play
    // item made.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    app.tap("Individual Herbs");
    app.settle(300);
    app.tap("Huáng Qí");
    app.menu("menu_play");
    ShadowMediaPlayer player = players.get(players.size() - 1);
    assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    // The data source is external storage, then the app's data resource path, then
    // audio/herbs/huang_qi.mp3 for Huáng Qí.
    assertEquals(DataSource.toDataSource(Environment.getExternalStorageDirectory()
        + app.activity().getString(R.string.android_data_resource_path) + "/audio/herbs/huang_qi.mp3"), player.getDataSource());
  }
}
