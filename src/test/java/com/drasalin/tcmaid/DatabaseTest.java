/*
 * Tests the database layer through the running app: a list screen shows the sample rows, an
 * AppSettings value is still there after a close and a fresh open of the database file, and
 * DatabaseHelper leaves an existing reference database alone while updateSchema adds columns to an
 * old user table.
 */
package com.drasalin.tcmaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.drasalin.tcmaid.database.AppSettings;
import com.drasalin.tcmaid.database.DatabaseHelper;
import com.drasalin.tcmaid.database.DatabaseManager;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DatabaseTest {
  /**
   * Returns the first column of the first row as an int, for COUNT(*) queries; try-with-resources
   * closes the cursor even if reading throws.
   */
  private static int count(SQLiteDatabase db, String sql) {
    try (Cursor c = db.rawQuery(sql, null)) {
      c.moveToFirst();
      return c.getInt(0);
    }
  }

  @Test
  public void disciplineListShowsTheSampleRowsThroughItsProvider() {
    AppDriver app = AppDriver.start();
    app.tap("Individual Herbs");
    app.settle(500);
    String screen = app.screen();
    assertTrue(screen, screen.contains("Huáng Qí"));
    assertTrue(screen, screen.contains("Gān Cǎo"));
  }

  @Test
  public void aSettingIsReadBackAfterARestart() {
    AppDriver app = AppDriver.start();
    Context ctx = app.activity();
    SQLiteDatabase db = DatabaseManager.getInstance(ctx).openDatabase(ctx);
    AppSettings written = new AppSettings();
    written.loadSettings(db);
    written.setUseLinearLists(1, db);
    DatabaseManager.getInstance(ctx).closeDatabase();
    app.activity().finish();

    // Opens the reference database file directly rather than through DatabaseManager, so the read
    // uses a new connection; the user database is attached as userDB, the schema name the stored
    // settings are read from.
    SQLiteDatabase fresh = SQLiteDatabase.openDatabase(ctx.getDatabasePath(ctx.getString(R.string.tcmDatabase) + "2.2.9"
        + ctx.getString(R.string.database_extension)).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    fresh.execSQL("ATTACH DATABASE '" + ctx.getDatabasePath(ctx.getString(R.string.tcmUserDatabase)).getPath() + "' AS userDB");
    AppSettings settings = new AppSettings();
    settings.loadSettings(fresh);
    assertEquals(1, settings.getListStyle());
    fresh.close();
  }

  @Test
  public void bootstrapCopiesOnceAndUpdateSchemaAddsMissingColumns() throws Exception {
    AppDriver app = AppDriver.start();
    Context ctx = app.activity();
    SQLiteDatabase db = DatabaseManager.getInstance(ctx).openDatabase(ctx);
    // The marker row shows whether createDataBase2 overwrote the reference database: a fresh copy
    // would lack it, so a count of 1 means the file was kept.
    db.execSQL("INSERT INTO main.symptoms (item, source) VALUES ('marker', 9)");
    DatabaseHelper helper = new DatabaseHelper(ctx, ctx.getString(R.string.tcmDatabase) + "2.2.9"
        + ctx.getString(R.string.database_extension));
    helper.createDataBase2();
    assertEquals("the reference database is not copied again", 1,
        count(db, "SELECT COUNT(*) FROM main.symptoms WHERE item = 'marker'"));

    // an older user database: its searches table lacks the columns later versions added
    db.execSQL("DROP TABLE userDB.searches");
    db.execSQL("CREATE TABLE userDB.searches (_id INTEGER PRIMARY KEY, searchString TEXT NOT NULL DEFAULT '')");
    helper.updateSchema(db);
    // getColumnIndex returns -1 for an absent column, so >= 0 shows that updateSchema created each
    // one.
    try (Cursor c = db.rawQuery("SELECT * FROM userDB.searches", null)) {
      assertTrue(c.getColumnIndex("searchfield") >= 0);
      assertTrue(c.getColumnIndex("scope") >= 0);
    }
  }
}
