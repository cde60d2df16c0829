/*
 * Drives the app through Compare Items and the quiz screens under Robolectric and checks what a
 * user would see there. Each test starts from AppDriver.start, either directly or through
 * openSpecifics, which walks from home to the Specifics tab and asserts along the way that no quiz
 * has been saved yet. pick finds a spinner entry by its text and hands its index to the driver.
 * The herb quiz test looks up the right answer in CLEAR_HEAT from each question's text. It answers
 * two questions right and one wrong, then follows the saved session through the history to the
 * missed herb's detail.
 */
package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.drasalin.tcmaid.database.DatabaseManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Compare Items, Quiz Yourself and the quiz history, each driven from the app's start. */
@RunWith(AppTestRunner.class)
public class QuizTest {

  /** The functions of the three Clear Heat herbs in the reference data, as a student knows them. */
  private static final Map<String, String> CLEAR_HEAT = new HashMap<>();
  static {
    // Each key must equal the text that follows the blank line in a question, because the lookup
    // is exact. If the reference data words a function differently, the lookup returns null and
    // the assertNotNull in the herb quiz fails. Each value is matched against the end of an answer
    // label, after ". ".
    CLEAR_HEAT.put("Clears heat and drains fire; eliminates irritability and thirst", "Shi Gao");
    CLEAR_HEAT.put("Clears heat and drains fire; enriches yin and moistens dryness", "Zhi Mu");
    CLEAR_HEAT.put("Clears heat and dries dampness; drains fire and resolves toxicity", "Huang Lian");
  }

  /** Picks the entry of a spinner that shows this text, as a user picks it from the drop-down. */
  private static void pick(AppDriver app, String spinnerId, String text) {
    // Entries are compared through String.valueOf, so this works whatever objects the adapter
    // holds. The first matching index is used.
    Spinner s = (Spinner) app.byId(spinnerId);
    for (int i = 0; i < s.getCount(); i++) {
      if (String.valueOf(s.getItemAtPosition(i)).equals(text)) {
        app.row(spinnerId, i);
        // Waits after the choice, because later picks read spinners that change with it, for
        // example the herbs offered after choosing the Herbs discipline.
        app.settle(100);
        return;
      }
    }
    // Failing here names the spinner and the missing text, rather than letting a later assertion
    // fail for an unclear reason.
    throw new AssertionError(spinnerId + " offers no " + text);
  }

  /** Home, Quiz Yourself, Begin, an area and its first quiz type, Next: the Specifics tab. */
  private static AppDriver openSpecifics(String areaButton) {
    AppDriver app = AppDriver.start();
    app.tap("Quiz Yourself");
    app.tap("Begin");
    app.settle(100);
    // Checking this before any quiz is saved is what lets the herb test's later VISIBLE check
    // prove that saving made the history button appear.
    assertEquals(View.INVISIBLE, app.byId("history").getVisibility()); // no quiz saved yet
    app.tap(app.byId(areaButton), false);
    app.row("typesofquizzes", 1);
    app.tap("Next");
    app.settle(100);
    return app;
  }

  @Test
  public void compareItemsShowsTwoHerbsSideBySide() {
    // The tablet-style preference must be written before start so that the home screen offers the
    // MenuList side menu. commit writes it synchronously, so the activity reads the new value.
    RuntimeEnvironment.getApplication().getSharedPreferences("UseTabletStyleDisplayKey", 0).edit()
        .putBoolean("UseTabletStyleDisplay", true).commit();
    AppDriver app = AppDriver.start();
    app.row("MenuList", 7);
    app.settle(200);
    assertEquals("Compare Items", app.activity().getTitle().toString());
    pick(app, "compareDiscipline", "Herbs");
    pick(app, "compareFirst", "Ma Huang");
    pick(app, "compareSecond", "Ren Shen");

    // each field: its label, then one row with the first herb's value on the left, the second's on the right
    String screen = app.screen();
    assertTrue(screen, screen.contains("Functions"));
    // Finds Ma Huang's functions text, then checks that its parent is a horizontal row holding it
    // first and Ren Shen's functions second.
    View functions = app.find("Induces sweating and releases the exterior; disperses Lung qi and calms wheezing; promotes urination");
    ViewGroup row = (ViewGroup) functions.getParent();
    assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row).getOrientation());
    assertEquals(0, row.indexOfChild(functions));
    assertTrue(((TextView) row.getChildAt(1)).getText().toString().startsWith("Powerfully tonifies the source qi"));
    // Child 0 of compareFields is the header row, with the first herb's name on the left and the
    // second's on the right.
    ViewGroup names = (ViewGroup) ((ViewGroup) app.byId("compareFields")).getChildAt(0);
    assertEquals("Ma Huang", ((TextView) names.getChildAt(0)).getText().toString());
    assertEquals("Ren Shen", ((TextView) names.getChildAt(1)).getText().toString());
    // The same left/right rule for the English names: the row holding "Ephedra stem" has Ren
    // Shen's English name as its second child.
    assertEquals("Ginseng root", ((TextView) ((ViewGroup) app.find("Ephedra stem").getParent()).getChildAt(1)).getText().toString());
  }

  @Test
  public void herbQuizScoresSavesInHistoryAndOpensTheMissedHerb() {
    AppDriver app = openSpecifics("herbs_button");
    pick(app, "categoriesofquizzes", "Clear Heat");
    app.tap("Next");
    app.settle(100);

    // three questions: the first two answered right, the last one wrong
    String missed = null;
    // Only visible buttons count, because a question may show fewer than four answers. For q 0 and
    // 1 the loop taps the right answer; for q 2 it taps the first visible wrong one.
    for (int q = 0; q < 3; q++) {
      String question = ((TextView) app.byId("quizQuestion")).getText().toString();
      assertTrue(question, question.startsWith("Which herb has these functions?"));
      // For a question ending "\n\nClears heat and drains fire; enriches yin and moistens
      // dryness", the text after the blank line maps to "Zhi Mu".
      String right = CLEAR_HEAT.get(question.substring(question.indexOf("\n\n") + 2).trim());
      assertNotNull(question, right);
      for (String id : new String[] {"quizAnswerA", "quizAnswerB", "quizAnswerC", "quizAnswerD"}) {
        RadioButton b = (RadioButton) app.byId(id);
        boolean isRight = b.getVisibility() == View.VISIBLE && b.getText().toString().endsWith(". " + right);
        if (q < 2 ? isRight : (!isRight && b.getVisibility() == View.VISIBLE)) {
          app.tap(b, false);
          break;
        }
      }
      // The status is checked only for the two right answers. The third question's right herb is
      // kept so the finish dialog and the history can be checked for it.
      if (q == 2) missed = right;
      else assertEquals("Correct!", ((TextView) app.byId("quizStatus")).getText().toString());
    }
    String screen = app.screen();
    assertTrue(screen, screen.contains("Quiz Finished"));
    // 2 of 3 is 66.67%, shown here as 66.7%; the history list later shows it rounded to 67%.
    assertTrue(screen, screen.contains("Your score is : 66.7% - 2 out of 3"));
    assertTrue(screen, screen.contains("Missed: " + missed));
    app.dialogButton("positive"); // Save
    app.settle(200);

    // the saved session in the history, then its detail, then the missed herb
    assertEquals(View.VISIBLE, app.byId("history").getVisibility());
    app.tap("History");
    app.settle(200);
    screen = app.screen();
    assertTrue(screen, screen.contains("Herb by Functions"));
    assertTrue(screen, screen.contains("67%"));
    // Row 0 is the session just saved; no earlier test data is saved in this run.
    app.row("list", 0);
    app.settle(200);
    screen = app.screen();
    assertTrue(screen, screen.contains("Clear Heat"));
    assertTrue(screen, screen.contains("(2 correct out of 3) - 66.7% Correct"));
    assertEquals(missed, ((TextView) app.byId("missedItems")).getText().toString());
    // Tapping the missed-items text opens a "Missed Herbs" list holding only that one herb.
    app.tap(app.byId("missedItems"), false);
    app.settle(300);
    assertEquals("Missed Herbs", app.activity().getTitle().toString());
    assertEquals(1, ((android.widget.AdapterView<?>) app.byId("listview_local")).getCount());
    app.row("listview_local", 0);
    app.settle(300);
    screen = app.screen();
    // For each herb, "is this the missed herb" must equal "does its functions text appear", so
    // only the missed herb's functions may be on the detail screen.
    for (Map.Entry<String, String> e : CLEAR_HEAT.entrySet()) {
      assertEquals(screen, e.getValue().equals(missed), screen.contains(e.getKey()));
    }
  }

  /** With "Show CALE herbs only" the CALE herb quiz asks the eight CALE herbs, never Zhi Mu. */
  @Test
  public void caleHerbQuizAsksCaleHerbsOnly() {
    AppDriver app = AppDriver.start();
    app.tap("Configuration Settings");
    app.settle(300);
    // The filter is toggled on the settings screen and takes effect after going back, before the
    // quiz is chosen.
    app.tap("Show CALE herbs only");
    app.back();
    app.settle(300);
    app.tap("Quiz Yourself");
    app.tap("Begin");
    app.settle(100);
    app.tap(app.byId("herbs_button"), false);
    pick(app, "typesofquizzes", "CALE Herb by Functions");
    app.tap("Next");
    app.settle(100);
    pick(app, "categoriesofquizzes", "8 Random Herbs");
    app.tap("Next");
    app.settle(100);
    // Answer A is tapped whatever it says, because this test checks only which herbs are asked,
    // not the score.
    for (int q = 0; q < 8; q++) {
      String question = ((TextView) app.byId("quizQuestion")).getText().toString();
      assertTrue(question, question.startsWith("Which herb has these functions?"));
      // This is Zhi Mu's function in CLEAR_HEAT, so its absence shows Zhi Mu was never asked.
      assertFalse(question, question.contains("enriches yin and moistens dryness"));
      app.tap(app.byId("quizAnswerA"), false);
    }
    String screen = app.screen();
    assertTrue(screen, screen.contains("Quiz Finished"));
    assertTrue(screen, screen.contains("out of 8"));
  }

  @Test
  public void quizWithNoItemsIsRefusedAndNothingIsSaved() {
    // The points area is used with a channel that has no points in the reference data.
    AppDriver app = openSpecifics("points_button");
    // the reference data has no points on the Bladder channel
    pick(app, "categoriesofquizzes", "Bladder");
    app.tap("Next");
    app.settle(100);
    String screen = app.screen();
    assertTrue(screen, screen.contains("There are no quiz items for Bladder. Please select other criteria."));
    // Dismissing the refusal leaves the user on the Specifics tab, with no finished quiz and still
    // no history.
    app.dialogButton("positive");
    app.settle(200);
    screen = app.screen();
    assertTrue(screen, screen.contains("Testing Points"));
    assertFalse(screen, screen.contains("Quiz Finished"));
    assertEquals(View.INVISIBLE, app.byId("history").getVisibility());
  }

  /** On a phone set to Arabic (Arabic-Indic digits), a session checked on Select to Remove is deleted when leaving. */
  @Test
  @Config(qualifiers = "ar")
  public void clearHistoryScreenIsTitledSelectToRemoveAndDeletesACheckedSession() {
    AppDriver app = openSpecifics("herbs_button");
    pick(app, "categoriesofquizzes", "Clear Heat");
    app.tap("Next");
    app.settle(100);
    for (int q = 0; q < 3; q++) {
      // Three taps on answer A finish the three-question Clear Heat quiz; only the saved session
      // matters here.
      app.tap(app.byId("quizAnswerA"), false);
    }
    app.dialogButton("positive"); // Save
    app.settle(200);
    app.tap("History");
    app.settle(200);
    app.tap("Clear history");
    app.settle(200);
    assertEquals("Select to Remove", app.activity().getTitle().toString());
    // Row 0 marks the session for removal. Removal happens on leaving, so the long settle after
    // back gives it time before the query.
    app.row("listview_local", 0);
    app.back();
    app.settle(1500);
    SQLiteDatabase db = DatabaseManager.getInstance(app.activity()).openDatabase(app.activity());
    // The count of quizsessions rows in the attached userDB with _id above 0 must be 0 once the
    // only saved session is gone.
    try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM userDB.quizsessions WHERE _id>0", null)) {
      assertTrue(c.moveToFirst());
      assertEquals(0, c.getInt(0));
    } finally {
      // closeDatabase in finally pairs with openDatabase even when an assertion fails.
      DatabaseManager.getInstance(app.activity()).closeDatabase();
    }
  }
}
