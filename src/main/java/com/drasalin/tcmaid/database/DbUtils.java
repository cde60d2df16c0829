package com.drasalin.tcmaid.database;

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
}
