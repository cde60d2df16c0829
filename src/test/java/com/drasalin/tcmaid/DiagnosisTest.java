/*
 * Drives the diagnosis screens and their linked records with short text commands and checks the
 * rendered screen text. run maps each command to an AppDriver call and returns the screen after
 * the last one, so the assertions are substring checks on that text. Some tests also open the
 * shared database through DatabaseManager to set or read AppSettings and favorites, closing it
 * before the UI runs again. One test fakes a store purchase by adding to the static
 * PlayStoreBilling.OWNED_SKUS set and clears it in a finally block, so later tests run without it.
 */
package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.android.vending.billing.PlayStoreBilling;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseManager;
import com.drasalin.tcmaid.database.FavoritesDb;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The diagnosis jobs (pulse, tongue, zang-fu patterns, six stages, treatment protocols, Study Hall), driven from
 * the home screen as a user would, against the sample rows.
 */
@RunWith(AppTestRunner.class)
public class DiagnosisTest {

  /** Carries out the actions as a user would (the start command's words), lets each settle briefly, and returns the screen. */
  private static String run(AppDriver app, String... actions) {
    for (String action : actions) {
      // Only the first word is split off, so the rest of the command, spaces included, reaches
      // AppDriver as one argument: "tap Huá Mài - 滑脉" taps the text "Huá Mài - 滑脉".
      String[] p = action.split(" ", 2);
      switch (p[0]) {
        // type splits its argument again into a view id and text, so "type pd_name Test Pulse"
        // enters "Test Pulse" into pd_name and the argument must hold a space after the id;
        // continue skips the settle, so only the other commands wait.
        case "type": app.type(p[1].split(" ", 2)[0], p[1].split(" ", 2)[1]); continue;
        case "tap": app.tap(p[1]); break;
        // tapid finds the view by its id rather than by visible text, for buttons and fields with
        // no unique label.
        case "tapid": app.tap(app.byId(p[1]), false); break;
        case "menu": app.menu(p[1]); break;
        case "dialog": app.dialogButton(p[1]); break;
        case "back": app.back(); break;
        // An unknown command word fails the test at once, with the command as the message, instead
        // of being skipped.
        default: throw new IllegalArgumentException(action);
      }
      app.settle(60);
    }
    // Only the screen after the last command is returned; screens in between are not checked.
    return app.screen();
  }

  private static void assertShows(String screen, String... texts) {
    for (String text : texts) {
      // The message holds the whole screen, so a failure shows what was there instead.
      assertTrue(text + " in:\n" + screen, screen.contains(text));
    }
  }

  /** Opens the list row showing name, edits a field of its detail, saves, leaves and opens it again. */
  private static String editAndReopen(AppDriver app, String name, String field, String text) {
    // Goes back to the list after saving, then reopens the record, so the assertion sees what was
    // stored rather than the text still in the form.
    run(app, "tap " + name, "menu menu_edit", "type " + field + " " + text, "menu menu_save", "back");
    return run(app, "tap " + name);
  }

  @Test
  public void theDiagnosisButtonOpensTheHubAndItsRowsOpenTheirLists() throws Exception {
    AppDriver app = AppDriver.start();
    // Each hub row shows its source on the next line, indented two spaces, and the expected text
    // matches title and source as one substring.
    assertShows(run(app, "tap Diagnosis"), "Six Stages\n  From Zhang Zhong Jing, Shang Hun Lun", "Pulse Diagnosis\n  From Li Shi Zhen");
    assertShows(run(app, "tap Six Stages"), "Tai Yang Stage", "Jue Yin Stage");
    assertShows(run(app, "back", "tap Pulse Diagnosis"), "Huá Mài - 滑脉");
  }

  @Test
  public void pulseListDetailAndTheUsersOwnPulse() throws Exception {
    AppDriver app = AppDriver.start();
    String list = run(app, "tap Pulse Diagnosis");
    assertShows(list, "Huá Mài - 滑脉");
    assertShows(run(app, "tap Huá Mài - 滑脉"), "[Slippery]", "[Shape]", "[Rolling under the finger]", "[Pregnancy]");

    // Saving an empty new form must be refused with the format message for the Name field.
    String refused = run(app, "back", "menu menu_add", "menu menu_save");
    assertShows(refused, "The \"Name\" field has an incorrect format. Please correct before saving.");
    // dialog positive dismisses the refusal and leaves the form open, so the typing goes into the
    // same new record.
    String added = run(app, "dialog positive", "type pd_name Test Pulse", "type pd_description Thin and soft",
        "type pd_sensation Like silk", "type pd_indications Damp", "menu menu_save");
    assertShows(added, "Test Pulse", "Huá Mài - 滑脉");
    String reopened = editAndReopen(app, "Test Pulse", "pd_notes", "My own note");
    assertShows(reopened, "[Thin and soft]", "[My own note]");
    // The unbalanced parenthesis in the name and sensation has to survive the save, and the record
    // must still open from the list by that name.
    String renamed = run(app, "menu menu_edit", "type pd_name Wiry (Taut", "type pd_sensation Like a wiry (taut string",
        "menu menu_save", "back", "tap Wiry (Taut");
    assertShows(renamed, "[Like a wiry (taut string]", "[My own note]");
  }

  @Test
  public void tongueSourceListDetailAndTheUsersOwnTongue() throws Exception {
    AppDriver app = AppDriver.start();
    String list = run(app, "tap Tongue Diagnosis", "tap CAM Tongue Diagnosis");
    assertShows(list, "Pale", "Red");
    // Purple is absent from the CAM list while Pale and Red are there, so the list holds only that
    // source's rows.
    assertFalse(list, list.contains("Purple"));
    assertShows(run(app, "tap Pale"), "Pale - CAM", "[Body Color]", "[Qi and blood deficiency, yang deficiency, cold]");

    String refused = run(app, "back", "menu menu_add", "menu menu_save");
    assertShows(refused, "The \"Name\" field has an incorrect format. Please correct before saving.");
    String added = run(app, "dialog positive", "type td_name Bluish", "type td_indications Cold", "menu menu_save");
    assertShows(added, "Bluish", "Pale", "Red");
    assertShows(editAndReopen(app, "Bluish", "td_notes", "My own note"), "[Cold]", "[My own note]");
  }

  @Test
  public void patternListsDetailAndTheUsersOwnPattern() throws Exception {
    AppDriver app = AppDriver.start();
    assertShows(run(app, "tap Four Levels"), "Qi Level Heat", "Wei Level Wind-Heat");
    assertShows(run(app, "back", "tap Residual Pathogenic"), "Taiyang Cold Damage");
    String list = run(app, "back", "tap Patterns by Internal Organs");
    assertShows(list, "Heart Blood Deficiency", "Kidney Yang Deficiency", "Lung Qi Deficiency", "Spleen Qi Deficiency");
    assertFalse(list, list.contains("Qi Level Heat"));
    assertShows(run(app, "tap Liver Qi Stagnation"), "[Spread Liver qi]", "[Wiry]", "[Xiao Yao San]");

    String refused = run(app, "back", "menu menu_add", "menu menu_save");
    // For patterns the field checked first is Pathology; once the text fields are filled, the
    // missing pulse gets its own message naming the unfilled field.
    assertShows(refused, "The \"Pathology\" field has an incorrect format. Please correct before saving.");
    String noPulse = run(app, "dialog positive", "type d_name Damp Pattern", "type d_indications Heaviness",
        "type d_txprinciples Drain damp", "type d_tongue Greasy coat", "menu menu_save");
    assertShows(noPulse, "The following fields have not been filled-in: \"Pulse\" .");
    // The pulse comes from a picker opened by d_pulse_btn and confirmed with its positive button,
    // not from typed text.
    String added = run(app, "dialog positive", "tapid d_pulse_btn", "tap Slippery", "dialog positive", "menu menu_save");
    assertShows(added, "Damp Pattern", "Liver Qi Stagnation");
    // Points and Formula were never set, so they show as empty brackets under their headings.
    assertShows(editAndReopen(app, "Damp Pattern", "d_notes", "My own note"), "[Drain damp]", "[Slippery]",
        "Points\n  []\n  Formula\n  []", "[My own note]");
  }

  @Test
  public void sixStagesListDetailAndTheUsersOwnStage() throws Exception {
    AppDriver app = AppDriver.start();
    String list = run(app, "tap Six Stages");
    assertShows(list, "Tai Yang Stage", "Yang Ming Stage", "Shao Yang Stage", "Tai Yin Stage", "Shao Yin Stage",
        "Jue Yin Stage");
    assertShows(run(app, "tap Shao Yang Stage"), "[Lesser Yang]", "[Xiao Chai Hu Tang]", "[SJ-5, GB-41, GB-34]");

    // Every field is filled, yet the save is refused because ss_name must begin with one of the
    // six stage names; renaming to "Tai Yang Variant" is then accepted.
    String refused = run(app, "back", "menu menu_add", "type ss_name My Stage", "type ss_description Mine",
        "type ss_indications Chills", "type ss_tongue Pale", "menu menu_save");
    assertShows(refused, "The Stage name must begin with: \"Tai Yang\", \"Yang Ming\", \"Shao Yang\", \"Tai Yin\", "
        + "\"Shao Yin\", or \"Jue Yin\".");
    String added = run(app, "dialog positive", "type ss_name Tai Yang Variant", "tapid ss_pulse_btn", "tap Floating",
        "dialog positive", "tapid ss_points_btn", "tap LI4 - Hegu", "dialog positive", "menu menu_save");
    assertShows(added, "Tai Yang Variant", "Tai Yang Stage");
    assertShows(editAndReopen(app, "Tai Yang Variant", "ss_notes", "My own note"), "[Chills]", "[LI4]", "[My own note]");
    // The point was picked as "LI4 - Hegu", but opening the saved points link shows it with pinyin
    // and characters.
    assertShows(run(app, "tapid ss_points", "tapid ss_points"), "Hé Gǔ - 合谷");
  }

  @Test
  public void aProtocolSavedWithAHerbAndAPointShowsThem() throws Exception {
    AppDriver app = AppDriver.start();
    String list = run(app, "tap BYO Tx Protocol");
    assertShows(list, "Common Cold (Wind-Cold)", "Insomnia (Heart Blood Deficiency)", "Low Back Pain (Kidney Deficiency)");
    assertShows(run(app, "tap Common Cold (Wind-Cold)"), "[Floating, tight]", "[LU-7, LI-4, BL-12, GB-20]", "[Da Bai]");

    String form = run(app, "back", "menu menu_add", "type tp_name My Protocol", "type tp_description Mine",
        "tapid tp_herbs_btn", "tap Gan Cao", "dialog positive", "tapid tp_points_btn", "tap LI4 - Hegu",
        "dialog positive");
    assertShows(form, "Gan Cao", "LI4");
    assertShows(run(app, "menu menu_save"), "My Protocol", "Common Cold (Wind-Cold)");
    String reopened = editAndReopen(app, "My Protocol", "tp_notes", "My own note");
    assertShows(reopened, "[Mine]", "[Gan Cao]", "[LI4]", "[My own note]");
    assertShows(run(app, "tapid tp_points", "tapid tp_points"), "Hé Gǔ - 合谷");
  }

  @Test
  public void theProtocolFormOffersPointsInThePointNameDisplay() throws Exception {
    AppDriver app = AppDriver.start();
    // Setting the point display to English in the settings changes how the protocol form's point
    // picker labels points, to code plus English name.
    run(app, "tap Configuration Settings", "tapid pointDisplay", "tap English", "back", "tap BYO Tx Protocol");
    assertShows(run(app, "menu menu_add", "tapid tp_points_btn"), "LI4 - Joining Valley");
  }

  @Test
  public void linksOpenTheRecordsOwnItems() throws Exception {
    AppDriver app = AppDriver.start();
    // Each link check expects the record's own items and rejects a sample item that exists
    // elsewhere, so a link opens only that record's items and not the whole table.
    String protocol = run(app, "tap Configuration Settings", "tapid edit_showcabpulses", "back", "tap BYO Tx Protocol", "tap Common Cold (Wind-Cold)", "tapid tp_points", "tapid tp_points");
    assertShows(protocol, "Hé Gǔ - 合谷", "Liè Quē - 列缺");
    assertFalse(protocol, protocol.contains("Zú Sān Lǐ"));
    String herbs = run(app, "back", "tapid tp_herbs", "tapid tp_herbs");
    assertShows(herbs, "Má Huáng", "Shēng Jiāng");
    assertFalse(herbs, herbs.contains("Huáng Qí"));
    String formulas = run(app, "back", "tapid tp_formula", "tapid tp_formula");
    assertShows(formulas, "Má Huáng Tāng");
    assertFalse(formulas, formulas.contains("Guì Zhī Tāng"));
    assertShows(run(app, "back", "tapid tp_tung", "tapid tp_tung"), "Dà Bái - 大白");
    String auricular = run(app, "back", "tapid tp_auricular", "tapid tp_auricular");
    assertShows(auricular, "Lung", "Shen Men");
    assertFalse(auricular, auricular.contains("Kidney"));
    // Three backs return to the home screen before the next record is opened.
    String pattern = run(app, "back", "back", "back", "tap Patterns by Internal Organs", "tap Lung Qi Deficiency",
        "tapid d_points", "tapid d_points");
    assertShows(pattern, "Zú Sān Lǐ - 足三里");
    assertFalse(pattern, pattern.contains("Hé Gǔ"));
    String stage = run(app, "back", "back", "back", "tap Six Stages", "tap Tai Yang Stage", "tapid ss_points",
        "tapid ss_points");
    assertShows(stage, "Hé Gǔ - 合谷", "Liè Quē - 列缺");
    assertFalse(stage, stage.contains("Zú Sān Lǐ"));
    String pulse = run(app, "back", "tapid ss_pulse", "tapid ss_pulse");
    assertShows(pulse, "Fú Mài - 浮脉");
    assertFalse(pulse, pulse.contains("Chén Mài"));
    assertShows(run(app, "back", "back", "back", "tap Individual Points"), "Hé Gǔ - 合谷", "Tài Chōng - 太冲");
    String formula = run(app, "back", "tap Individual Formulas", "tap Guì Zhī Tāng", "tapid f_pulse", "tapid f_pulse");
    assertShows(formula, "Fú Mài - 浮脉");
    assertFalse(formula, formula.contains("Chén Mài"));
    assertShows(run(app, "back", "back", "back", "tap Pulse Diagnosis"), "Chén Mài - 沉脉", "Fú Mài - 浮脉");
    // After notes naming two Tung point numbers are saved, tapping the notes lists Dà Bái and Líng
    // Gǔ but not Shèn Guān.
    String tung = run(app, "back", "tap Master Tung Points", "tap Fù Kē - 妇科", "menu menu_edit",
        "type t_notes With 22.04 and 22.05", "menu menu_save", "tapid t_notes", "tapid t_notes");
    assertShows(tung, "Dà Bái - 大白", "Líng Gǔ - 灵骨");
    assertFalse(tung, tung.contains("Shèn Guān"));
  }

  /** A protocol's points list keeps its points through a Display change, in both list styles. */
  @Test
  public void aProtocolsPointsStayThroughADisplayChange() throws Exception {
    AppDriver app = AppDriver.start();
    // The same commands run twice, first in linear style and then in alphabet style; menu_refresh
    // then English changes the Display of the open points list.
    String[] open = {"tap BYO Tx Protocol", "tap Common Cold (Wind-Cold)", "tapid tp_points", "tapid tp_points",
        "menu menu_refresh", "tap English"};
    String linear = run(app, open);
    assertShows(linear, "- Joining Valley", "- Broken Sequence");
    assertFalse(linear, linear.contains("Pool At The Crook"));
    // Three backs reach the home screen; edit_uselinearlists switches to the alphabet style before
    // the second run.
    run(app, "back", "back", "back", "tap Configuration Settings", "tapid edit_uselinearlists", "back");
    String alphabet = run(app, open);
    assertShows(alphabet, "LI4 - Joining Valley", "LU7 - Broken Sequence");
    assertFalse(alphabet, alphabet.contains("Pool At The Crook"));
  }

  /** The picture's middle pixel, shown in the image view imageId, is the picked red. */
  private static Bitmap assertShowsRed(AppDriver app, String imageId) {
    ImageView image = (ImageView) app.byId(imageId);
    assertTrue(imageId, image.isShown() && image.getDrawable() instanceof BitmapDrawable);
    Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
    assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    return shown;
  }

  @Test
  public void aPicturePickedForAPulseAndATongueShowsAgainOnReopening() throws Exception {
    File picture = File.createTempFile("diag-picture", ".png");
    // A solid red 30 x 20 PNG in a temp file is the picture to pick; 30 / 20 = 1.5 is the ratio
    // checked later.
    Bitmap red = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    try (FileOutputStream out = new FileOutputStream(picture)) {
      red.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    AppDriver app = AppDriver.start();
    // app.run takes driver commands directly, outside the local run helper; the permission is
    // granted before the image menu asks for a picture.
    app.run("permission allow");
    run(app, "tap Pulse Diagnosis", "tap Huá Mài - 滑脉");
    String asked = app.run("menu Change Image");
    // Changing the image hands a PICK intent for external media images to another app, as the
    // driver reports it.
    assertTrue(asked, asked.contains("(handed to another app) android.intent.action.PICK content://media/external/images/media"));
    app.run("pick " + picture);
    Bitmap shown = assertShowsRed(app, "pd_image");
    // A width to height ratio of 1.5 within 0.05 shows the shown image kept the picture's 30 x 20
    // proportions.
    assertEquals(1.5, shown.getWidth() / (double) shown.getHeight(), 0.05);
    run(app, "back", "tap Huá Mài - 滑脉");
    assertShowsRed(app, "pd_image");
    run(app, "back", "back", "tap Tongue Diagnosis", "tap CAM Tongue Diagnosis", "tap Pale", "menu Add Image");
    app.run("pick " + picture);
    // The tongue image is checked only after going back and reopening Pale, so it must come from
    // storage.
    run(app, "back", "tap Pale");
    assertShowsRed(app, "td_image");
  }

  @Test
  public void alphabetListsAndTheCalePulsesSettingInBothListStyles() throws Exception {
    AppDriver app = AppDriver.start();
    // With edit_showcabpulses toggled, the pulse list holds Chén and Fú but not Huá.
    String linear = run(app, "tap Configuration Settings", "tapid edit_showcabpulses", "back", "tap Pulse Diagnosis");
    assertShows(linear, "Chén Mài - 沉脉", "Fú Mài - 浮脉");
    assertFalse(linear, linear.contains("Huá Mài"));

    String alphabet = run(app, "back", "tap Configuration Settings", "tapid edit_uselinearlists", "back",
        "tap Pulse Diagnosis");
    // In alphabet style each item sits under a header: "C" above "Chén Mài - 沉脉"; six stages are
    // grouped under the stage names.
    assertShows(alphabet, "C\n  Chén Mài - 沉脉", "F\n  Fú Mài - 浮脉");
    assertFalse(alphabet, alphabet.contains("Huá Mài"));
    String stages = run(app, "back", "tap Six Stages");
    assertShows(stages, "Tai Yang\n  Tai Yang Stage\n  Yang Ming\n  Yang Ming Stage");
    assertShows(run(app, "tap Tai Yang Stage"), "[Greater Yang]", "[Ma Huang Tang; Gui Zhi Tang]");
  }

  @Test
  public void studyHallUnpaidIsRefused() throws Exception {
    AppDriver app = AppDriver.start();
    String screen = run(app, "tap Quiz Yourself", "tap Begin", "tapid study_hall_button");
    // Without the purchase the Study Hall button shows a refusal and its checkbox stays unticked,
    // "[ ]"; dismissing it leaves no quiz area chosen.
    assertShows(screen, "Study Hall quizzes need the Study Hall purchase.", "[ ] Study Hall");
    assertShows(run(app, "dialog positive"), "Select Quiz Area from above...");
  }

  @Test
  public void studyHallPaidOffersItsQuizzes() throws Exception {
    // OWNED_SKUS is a static set shared by all tests, so finally clears it even when an assertion
    // fails.
    PlayStoreBilling.OWNED_SKUS.add("tpwstudyhall_1");
    try {
      AppDriver app = AppDriver.start();
      String screen = run(app, "tap Quiz Yourself", "tap Begin", "tapid study_hall_button");
      assertFalse(screen, screen.contains("need the Study Hall purchase"));
      assertShows(screen, "[x] Study Hall", "<Open for Study Hall Quizzes>");
    } finally {
      PlayStoreBilling.OWNED_SKUS.clear();
    }
  }

  @Test
  public void theStarOfTheUsersOwnPatternReachedByTheArrowsLeavesThePatternBeforeItInTheFavorites() throws Exception {
    AppDriver app = AppDriver.start();
    run(app, "tap Patterns by Internal Organs", "menu menu_add", "type d_name Damp Pattern", "type d_indications Heaviness",
        "type d_txprinciples Drain damp", "type d_tongue Greasy coat", "tapid d_pulse_btn", "tap Slippery", "dialog positive",
        "menu menu_save");
    // Writes directly to the database: a favorite row for Heart Blood Deficiency, favorites shown,
    // and that id saved as the favorite list.
    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    String heart;
    try (Cursor c = db.rawQuery("SELECT _id FROM main.zangfupathology WHERE pathology = 'Heart Blood Deficiency'", null)) {
      c.moveToFirst();
      heart = c.getString(0);
      FavoritesDb.insertFavorite(1, "Mine", heart, 1, db);
      new AppSettings().setFavoritesShown(true, db);
      new AppSettings().saveFavorites(heart, db);
    } finally {
      // The manager's connection is closed in finally before the UI is driven again.
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
    // arrowup from Heart Blood Deficiency reaches the user's Damp Pattern, which shows its own
    // indications.
    assertShows(run(app, "tap Heart Blood Deficiency", "tapid arrowup"), "Damp Pattern", "[Heaviness]");
    run(app, "tapid homebutton");
    db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    try {
      AppSettings settings = new AppSettings();
      settings.loadSettings(db);
      // Wrapping the list and the id in commas matches whole ids only: with list "12,3" and id
      // "2", ",12,3," does not contain ",2,".
      assertTrue(settings.getFavoriteList(), ("," + settings.getFavoriteList() + ",").contains("," + heart + ","));
    } finally {
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
  }

  @Test
  public void aUsersPulseNamedWithAnApostropheIsRemovedFromTheSettings() throws Exception {
    AppDriver app = AppDriver.start();
    // The saved pulse is renamed to contain an apostrophe, and the settings table label then
    // counts 1 record.
    run(app, "tap Pulse Diagnosis", "menu menu_add", "type pd_name Test Pulse", "type pd_description Thin and soft",
        "type pd_sensation Like silk", "type pd_indications Damp", "menu menu_save", "tap Test Pulse",
        "menu menu_edit", "type pd_name Test's Pulse", "menu menu_save", "back", "back", "tap Configuration Settings",
        "tap Pulse Diagnosis Table [1 record]");
    // Acts on the first row of listview_local, and after going back the table label must read 0
    // records.
    app.run("row listview_local 0");
    assertShows(run(app, "back"), "Pulse Diagnosis Table [0 records]");
  }
}
