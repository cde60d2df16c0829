package com.drasalin.tcmaid.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Query logic for the tone marks table.
 */
public class ToneMarkQueries {

    /**
     * Scalar query for a single column of a single row.
     *
     * @param returnColumnName The column whose value is returned
     * @param whereColumnName  The column used for the WHERE clause
     * @param whereIdValue     The id to match
     * @param db               Database handle to query
     * @return The scalar value, or null if no row matched or on SQL error
     */
    public static String queryToneMarkField(String returnColumnName, String whereColumnName, int whereIdValue, SQLiteDatabase db) {
        SQLiteCursor cursor;
        // Both column names are inserted as given, so they must be actual tonemarks column names.
        String query = "SELECT " + returnColumnName + " FROM main.tonemarks WHERE " + whereColumnName + "=" + Integer.toString(whereIdValue);
        String result = null;

        cursor = null;
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);

            // Only the first matching row is read. Null comes back for no match, an SQL error, or
            // a stored NULL.
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }
        return result;
    }

    public static String lookupValue(String returnColumnName, String whereColumnName, int whereIdValue, SQLiteDatabase db) {
        return queryToneMarkField(returnColumnName, whereColumnName, whereIdValue, db);
    }
}
