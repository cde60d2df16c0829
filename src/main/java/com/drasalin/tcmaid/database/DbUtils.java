package com.drasalin.tcmaid.database;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * The shared SQL helpers under the name the auricular and favorites queries use; they are
 * DatabaseHelper's.
 */
public final class DbUtils {

  private DbUtils() {
  }

  public static String buildInClause(String tablename, String columnname, String indexes) {
    return DatabaseHelper.buildInClause(tablename, columnname, indexes);
  }

  public static int queryInt(String sql, SQLiteDatabase db) {
    return DatabaseHelper.queryInt(sql, db);
  }

  public static void logSqlException(SQLException e) {
    DatabaseHelper.logSqlException(e);
  }

  /** Moves the alt_image paths of a user table's rows from one folder to another. */
  public static boolean replaceImagePath(String table, String fromFolder, String toFolder, SQLiteDatabase db) {
    try {
      db.execSQL("UPDATE " + table + " SET alt_image = ? || SUBSTR(alt_image, ?) WHERE alt_image LIKE ?",
          new Object[] { toFolder, fromFolder.length() + 1, fromFolder + "%" });
      return true;
    } catch (SQLException e) {
      DatabaseHelper.logSqlException(e);
      return false;
    }
  }

  /**
   * The shared-favorites payload for the rows in ids of a user table: for each row, a DELETE and an INSERT of
   * it, the statements of the rows joined by "{[]}". A user's own row (id above 1000) is written with the id
   * placeholder "!@!" and deleted by its keyColumn.
   */
  public static String buildExportSql(String table, String keyColumn, String ids, SQLiteDatabase db) {
    StringBuilder buffer = new StringBuilder();
    if (ids == null || ids.trim().length() == 0)
      return "";
    boolean first = true;
    for (String id : ids.split(",")) {
      String sql = exportOne(table, keyColumn, id.trim(), db);
      if (!first)
        buffer.append("{[]}").append(sql.length() == 0 ? " " : sql);
      else
        buffer.append(sql);
      first = false;
    }
    return buffer.toString();
  }

  private static String exportOne(String table, String keyColumn, String id, SQLiteDatabase db) {
    StringBuilder sql = new StringBuilder();
    try (Cursor cursor = db.rawQuery("SELECT * FROM " + table + " WHERE _id=?", new String[] { id })) {
      if (cursor.moveToFirst()) {
        boolean own = Integer.parseInt(id) > 1000;
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
          String column = cursor.getColumnName(i);
          columns.append(i > 0 ? "," : "").append(column);
          values.append(i > 0 ? "," : "");
          if (column.equals("_id"))
            values.append(own ? "!@!" : id);
          else
            values.append(quote(cursor.getString(i)));
        }
        if (own)
          sql.append("DELETE from ").append(table).append(" WHERE ").append(keyColumn).append("=")
              .append(quote(cursor.getString(cursor.getColumnIndex(keyColumn)))).append(";");
        else
          sql.append("DELETE from ").append(table).append(" WHERE _id=").append(id).append(";");
        sql.append("INSERT INTO ").append(table).append(" (").append(columns).append(") VALUES (").append(values).append(")");
      }
    } catch (SQLException e) {
      DatabaseHelper.logSqlException(e);
    } catch (NumberFormatException e) {
      return "";
    }
    return sql.toString();
  }

  private static String quote(String value) {
    return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
  }
}
