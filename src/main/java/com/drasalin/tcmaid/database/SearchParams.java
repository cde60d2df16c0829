package com.drasalin.tcmaid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Row 1 of userDB.settings as the list queries read it: whether a table's favorites are in use and
 * their ids, as a comma-separated list that DatabaseHelper.buildInClause turns into an IN clause.
 * AppSettings adds every other named setting over the same row.
 */
public class SearchParams {

  protected SQLiteDatabase database;
  // column name -> value as text, from the last read of the row
  protected final ContentValues values = new ContentValues();

  public SearchParams() {
  }

  // Binds the connection (it must have userDB attached) and reads the row
  public void load(SQLiteDatabase db) {
    database = db;
    refresh();
  }

  // Reads the row again through the bound connection; without one the last values stay
  public void refresh() {
    if (database == null || !database.isOpen())
      return;
    Cursor cursor = null;
    try {
      cursor = database.rawQuery("SELECT * FROM userDB.settings WHERE _id = ?", new String[] { "1" });
      if (cursor.moveToFirst()) {
        values.clear();
        for (int i = 0; i < cursor.getColumnCount(); i++)
          values.put(cursor.getColumnName(i), cursor.getString(i));
      }
    } catch (SQLException e) {
      DatabaseHelper.logSqlException(e);
    } finally {
      if (cursor != null)
        cursor.close();
    }
  }

  public void prepare() {
    refresh();
  }

  // auricular list: favorites filter
  public boolean isAuricularFavoritesOnly() { return flag("useAuricularFavorites"); }
  public String getAuricularFavoriteIds() { return text("favoriteAuricular"); }
  // zang-fu pathology list
  public boolean isDiagnosisFavoritesOnly() { return flag("useDiagnosisFavorites"); }
  public String getDiagnosisFavoriteIds() { return text("favoriteDiagnosis"); }
  public boolean isUnsorted() { return flag("sortFieldPreference"); }
  // formula list; name language 2 is English
  public boolean isFavoritesOnly() { return flag("useFormulaFavorites"); }
  public String getFavorites() { return text("favoriteFormulas"); }
  public int getNameLanguage() { return number("formulaDisplayName"); }
  // nutrition list
  public boolean isNutritionFavoritesOnly() { return flag("useTcmNutritionFavorites"); }
  public String getNutritionFavoriteIds() { return text("favoriteTcmNutrition"); }
  public boolean isPointColorEnabled() { return flag("pointDotColor"); }

  protected String text(String column) {
    String value = values.getAsString(column);
    return value == null ? "" : value;
  }

  protected int number(String column) {
    try {
      return Integer.parseInt(text(column).trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  protected boolean flag(String column) {
    return number(column) != 0;
  }

  // Writes one column of row 1; a boolean is stored as 1 or 0
  protected void write(String column, Object value, SQLiteDatabase db) {
    Object stored = (value instanceof Boolean) ? (((Boolean) value) ? 1 : 0) : value;
    SQLiteDatabase target = (db != null) ? db : database;
    try {
      target.execSQL("UPDATE userDB.settings SET " + column + " = ? WHERE _id = ?", new Object[] { stored, 1 });
      values.put(column, String.valueOf(stored));
    } catch (SQLException e) {
      DatabaseHelper.logSqlException(e);
    }
  }
}
