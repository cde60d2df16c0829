/*
 * Drives the search jobs through AppDriver.run, one text action at a time ("tap", "type",
 * "dialog", "wait", "row", "back", "menu" and others), and asserts on the screen text the last
 * action returns. run chains the actions, count builds the text of one discipline's count row, and
 * performSearch runs the home screen's Perform Search with a term and a match mode. The tests
 * cover per-discipline counts, Match Any against Match All, the saved-search row in userDB and
 * refusals of short terms. They also cover searches by symptom, point and field, searches started
 * from lists and records, and the data offered on a first launch against a later one.
 */
package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.drasalin.tcmaid.database.DatabaseManager;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The search jobs, driven from the home screen as a user would, against the sample rows. */
@RunWith(AppTestRunner.class)
public class SearchTest {

  private static String run(AppDriver app, String... actions) throws Exception {
    // Only the screen after the last action is returned, and an empty string if no actions are
    // given, so intermediate screens are never checked.
    String screen = "";
    for (String action : actions) {
      screen = app.run(action);
    }
    return screen;
  }

  /** The count row of a discipline on the results screen. */
  private static String count(String label, int n) {
    // count("Herbs", 2) gives "  Herbs\n  2\n". Matching the label and the number together stops a
    // 2 elsewhere on screen from passing.
    return "  " + label + "\n  " + n + "\n";
  }

  private static String performSearch(AppDriver app, String text, String mode) throws Exception {
    // The sequence opens the dialog, types the term, chooses the match mode, confirms, then waits
    // for the results.
    return run(app, "tap Perform Search", "type clearable_edit " + text, "tap " + mode, "dialog positive", "wait 1500");
  }

  @Test
  public void aTermInTwoDisciplinesGivesBothCountsOpensTheHitsAndIsSaved() throws Exception {
    AppDriver app = AppDriver.start();
    String results = performSearch(app, "wheezing", "Match Any");
    // The results screen echoes the term in angle brackets.
    assertTrue(results, results.contains("<wheezing>"));
    assertTrue(results, results.contains(count("Herbs", 2)));
    assertTrue(results, results.contains(count("Formulas", 2)));
    assertEquals("5 TCM Items", String.valueOf(app.activity().getTitle()));

    String herbs = run(app, "tap Herbs", "wait 1500");
    assertTrue(herbs, herbs.contains("Má Huáng") && herbs.contains("Shí Gāo"));
    assertFalse(herbs, herbs.contains("Gān Cǎo"));
    // Row 0 of the herb hits is Má Huáng, whose detail shows its English name in brackets.
    String detail = run(app, "row listview_local 0", "wait 1000");
    assertTrue(detail, detail.contains("[Ephedra Stem]"));

    // Two backs go from the detail, through the herb hits, to the results screen, which the
    // unchanged title confirms.
    run(app, "back", "back");
    assertEquals("5 TCM Items", String.valueOf(app.activity().getTitle()));
    String formulas = run(app, "tap Formulas", "wait 1500");
    assertTrue(formulas, formulas.contains("Má Huáng Tāng") && formulas.contains("Xiǎo Qīng Lóng Tāng"));
    assertFalse(formulas, formulas.contains("Bái Hǔ Tāng"));

    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    // Only the first column, searchScope, is read; it is 0 for this Match Any search.
    try (Cursor c = db.rawQuery("SELECT searchScope, wholewords FROM userDB.searches WHERE searchString=?",
        new String[] {"wheezing"})) {
      assertTrue(c.moveToFirst());
      assertEquals(0, c.getInt(0));
    } finally {
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
  }

  @Test
  public void matchAllDiffersFromMatchAnyOnTwoWords() throws Exception {
    // Each search starts the app anew. Any counts herbs with either word (4), All counts only the
    // herb with both (1), and All must not reach the Auricular discipline.
    String any = performSearch(AppDriver.start(), "wheezing sweating", "Match Any");
    assertTrue(any, any.contains(count("Herbs", 4)));
    String all = performSearch(AppDriver.start(), "wheezing sweating", "Match All");
    assertTrue(all, all.contains(count("Herbs", 1)));
    assertFalse(all, all.contains("Auricular"));
  }

  @Test
  public void anEmptySearchTermIsRefused() throws Exception {
    AppDriver app = AppDriver.start();
    // Confirming without typing anything must bring the refusal and no results screen.
    String screen = run(app, "tap Perform Search", "dialog positive", "wait 500");
    assertTrue(screen, screen.contains("Please enter a search phrase of at least 2 characters."));
    assertFalse(screen, screen.contains("TCM Items"));
  }

  @Test
  public void aSearchIsOfferedAgainShowsInPreviousSearchesAndRunsAgain() throws Exception {
    AppDriver app = AppDriver.start();
    performSearch(app, "wheezing", "Match Any");
    // After two backs to home, reopening Perform Search shows the last term in brackets.
    String dialog = run(app, "back", "back", "tap Perform Search");
    assertTrue(dialog, dialog.contains("[wheezing]")); // Perform Search offers the previous term
    // Cancel closes the dialog. The saved search is listed with its mode in braces, and its search
    // button reruns it with the same counts.
    String previous = run(app, "tap Cancel", "tap Previous Searches", "wait 500");
    assertTrue(previous, previous.contains("wheezing {Any}"));
    String again = run(app, "tapid search", "wait 1500");
    assertTrue(again, again.contains("<wheezing>") && again.contains(count("Herbs", 2)));
  }

  @Test
  public void searchSpecificPointFindsThePoint() throws Exception {
    AppDriver app = AppDriver.start();
    // The specific-point search for LU-5 finds one point, Chǐ Zé, and not Hé Gǔ.
    String results = run(app, "tap Search Specific Point", "type clearable_edit LU-5", "dialog positive", "wait 1500");
    assertTrue(results, results.contains(count("Points", 1)));
    String points = run(app, "tap Points", "wait 1500");
    assertTrue(points, points.contains("Chǐ Zé"));
    assertFalse(points, points.contains("Hé Gǔ"));
  }

  @Test
  public void searchBySymptomsNarrowsToTheTypedStartAndSearchesTheChosenSymptom() throws Exception {
    AppDriver app = AppDriver.start();
    // Typing "Cou" narrows the symptom list to entries starting that way, so Headache and any
    // "could not be shown" error must be absent.
    String narrowed = run(app, "tap Search By Symptoms", "wait 500", "type clearable_edit Cou");
    assertTrue(narrowed, narrowed.contains("Cough"));
    assertFalse(narrowed, narrowed.contains("Headache") || narrowed.contains("could not be shown"));
    String results = run(app, "tap Cough", "wait 1500");
    assertTrue(results, results.contains("<Cough>") && results.contains(count("Herbs", 3)));
  }

  @Test
  public void searchSpecificFieldLooksInThatFieldOnly() throws Exception {
    AppDriver app = AppDriver.start();
    // Row 8 of fieldnames picks one Herbs field. The search stays inside it, so the title total
    // matches the Herbs count and no Formulas row appears.
    String results = run(app, "tap Search Specific Field", "wait 500", "tap Herbs", "row fieldnames 8",
        "type clearable_edit wheezing", "tapid searchButton", "wait 1500");
    assertTrue(results, results.contains(count("Herbs", 2)) && results.contains("2 TCM Items"));
    assertFalse(results, results.contains("Formulas"));
  }

  @Test
  public void searchSpecificFieldWithNoTermAsksForTwoCharacters() throws Exception {
    AppDriver app = AppDriver.start();
    // The same two-character refusal applies when the term box is left empty.
    String screen = run(app, "tap Search Specific Field", "wait 500", "tap Herbs", "row fieldnames 8",
        "tapid searchButton", "wait 500");
    assertTrue(screen, screen.contains("Please enter a search phrase of at least 2 characters."));
  }

  @Test
  public void aSearchThatFindsNothingReturnsToTheListItCameFrom() throws Exception {
    AppDriver app = AppDriver.start();
    // The search comes from a list's menu, with a term that matches nothing.
    String screen = run(app, "tap Individual Herbs", "wait 1000", "menu search", "type clearable_edit qqzzx",
        "dialog positive", "wait 1500");
    assertTrue(screen, screen.contains("There were no items found."));
    // After OK the herb list must come back, not a closed app.
    screen = run(app, "dialog positive", "wait 500");
    assertFalse(screen, screen.contains("the app has closed"));
    assertTrue(screen, screen.contains("Má Huáng") && screen.contains("Gān Cǎo"));
  }

  @Test
  public void aListsSearchMenuSearchesEveryDiscipline() throws Exception {
    AppDriver app = AppDriver.start();
    // Even started from the herb list, the menu search counts Formulas too.
    String results = run(app, "tap Individual Herbs", "wait 1000", "menu search", "type clearable_edit wheezing",
        "dialog positive", "wait 1500");
    assertTrue(results, results.contains(count("Herbs", 2)) && results.contains(count("Formulas", 2)));
  }

  @Test
  public void theAlphabetPointsListSearchesAndAfterBackSearchesAgain() throws Exception {
    AppDriver app = AppDriver.start();
    // Toggling edit_uselinearlists changes the points list's style. The second search, after back,
    // must give the same ten items as the first.
    String results = run(app, "tap Configuration Settings", "tapid edit_uselinearlists", "back",
        "tap Individual Points", "wait 1000", "menu search", "type clearable_edit cough", "dialog positive", "wait 1500");
    assertTrue(results, results.contains("<cough>") && results.contains("10 TCM Items"));
    results = run(app, "back", "wait 800", "menu search", "type clearable_edit cough", "dialog positive", "wait 1500");
    assertTrue(results, results.contains("<cough>") && results.contains("10 TCM Items"));
  }

  @Test
  public void aSearchFromARecordOpensItsResultsUnderTheirCount() throws Exception {
    AppDriver app = AppDriver.start();
    // Searches started from an auricular record, a herb record and a formula record all open the
    // results screen; three backs return home each time.
    String results = run(app, "tap Auricular Points", "wait 800", "tap Shen Men", "wait 800", "menu search",
        "type clearable_edit insomnia", "dialog positive", "wait 1500");
    assertTrue(results, results.contains("<insomnia>") && results.contains(count("Auricular", 1)));
    assertEquals("8 TCM Items", String.valueOf(app.activity().getTitle()));
    run(app, "back", "back", "back", "tap Individual Herbs", "wait 800", "tap Má Huáng", "wait 800", "menu search",
        "type clearable_edit wheezing", "dialog positive", "wait 1500");
    assertEquals("5 TCM Items", String.valueOf(app.activity().getTitle()));
    // On the formula record the search menu item is search1, not search.
    run(app, "back", "back", "back", "tap Individual Formulas", "wait 800", "tap Má Huáng Tāng", "wait 800",
        "menu search1", "type clearable_edit wheezing", "dialog positive", "wait 1500");
    assertEquals("5 TCM Items", String.valueOf(app.activity().getTitle()));
  }

  @Test
  public void okAfterAHomeSearchThatFindsNothingLeavesTheScreenItsOwnTitle() throws Exception {
    AppDriver app = AppDriver.start();
    assertTrue(performSearch(app, "qqzzx", "Match Any").contains("There were no items found."));
    run(app, "dialog positive", "wait 500");
    // OK after a no-hit home search must leave the home screen's own title.
    assertEquals("TCM Clinic Aid", String.valueOf(app.activity().getTitle()));
  }

  @Test
  public void theFirstLaunchOffersTheScalpRowAndLowBackPainAndALaterOneDoesNot() throws Exception {
    AppDriver app = AppDriver.start();
    // On the first launch the symptom list and the Acupuncture hub offer Low back pain and Scalp
    // Acupuncture.
    String first = run(app, "tap Search By Symptoms", "wait 500", "type clearable_edit L");
    assertTrue(first, first.contains("Low back pain"));
    run(app, "back");
    String hub = run(app, "tap Acupuncture", "wait 800");
    assertTrue(hub, hub.contains("Scalp Acupuncture"));
    // These actions end the first session and launch again, after which the same screens must
    // offer other rows and not those two.
    String later = run(app, "back", "permission deny", "dialog negative", "launch", "tap Search By Symptoms",
        "wait 500", "type clearable_edit L");
    assertTrue(later, later.contains("Loose stools") && !later.contains("Low back pain"));
    run(app, "back");
    hub = run(app, "tap Acupuncture", "wait 800");
    assertTrue(hub, hub.contains("Wrist-Ankle Points") && !hub.contains("Scalp Acupuncture"));
  }
}
