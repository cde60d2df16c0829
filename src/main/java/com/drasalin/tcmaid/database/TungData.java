package com.drasalin.tcmaid.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.drasalin.tcmaid.misc.TextHelper;

import java.util.Locale;

/**
 * Builds the SQL text for the Master Tung points: main.mastertung (joined to main.tonemarks for the
 * tone marks and characters) and the user copy userDB.mastertung, where a user point keeps its
 * number in "number" and its name in "points". User rows above _id 1000 are the user's own
 * points; lower ids are user edits of a main point.
 *
 * The lists fill the scratch table t_tung (_id, point_number, name, english_name, tm, scc, tcc,
 * xyz) and read it back through contentUri.
 */
public class TungData {

    public static final Uri contentUri = Uri.parse("content://org.drasalin.tcmaid.providers.tung/t_tung");
    public static final Uri CONTENT_URI = contentUri;
    public static final Uri tTungUri = contentUri;
    public static final Uri tungUri = contentUri;

    private static final String MAIN = "main.mastertung";
    private static final String USER = "userDB.mastertung";
    private static final String TEMP_COLUMNS = "_id, point_number, name, english_name, tm, scc, tcc";

    // ---------------------------------------
    // List selects, in t_tung column order
    // ---------------------------------------

    private static String mainSelect(String extraColumn) {
        return "SELECT " + MAIN + "._id, " + MAIN + ".point_number, " + MAIN + ".name, " + MAIN + ".english_name, "
                + "main.tonemarks.ttonemarks, main.tonemarks.tscc, main.tonemarks.ttcc"
                + (extraColumn == null ? "" : ", " + extraColumn)
                + " FROM " + MAIN + " LEFT JOIN main.tonemarks ON main.tonemarks.tid = " + MAIN + "._id ";
    }

    private static String userSelect(String extraColumn) {
        return "SELECT " + USER + "._id, " + USER + ".number, " + USER + ".points, " + USER + ".english_name, "
                + "NULL, NULL, NULL" + (extraColumn == null ? "" : ", " + extraColumn) + " FROM " + USER + " ";
    }

    /** Main and user points where both conditions hold; the conditions carry their own WHERE or are empty. */
    private static String union(String mainCondition, String userCondition) {
        String userWhere = userCondition.trim().length() > 0 ? userCondition + " AND " : " WHERE ";
        return mainSelect(null) + mainCondition + " UNION " + userSelect(null) + userWhere + USER + "._id>1000 ORDER BY 2";
    }

    /** Every point, or only the favorite points when the Tung favorites are in use. */
    public static String buildListQuery(SQLiteDatabase db, AppSettings settings) {
        String ids = settings.getTungFavorites();
        if (settings.isTungFiltered() && ids.trim().length() > 0) {
            String in = DatabaseHelper.buildInClause("mastertung", "_id", ids);
            return union(" WHERE (main" + in + ")", " WHERE (userDB" + in + ")");
        }
        return union("", "");
    }

    public static String buildDefaultSelection(SQLiteDatabase db, AppSettings settings) {
        return buildListQuery(db, settings);
    }

    public static String buildTungSelection(SQLiteDatabase db, AppSettings settings) {
        return buildListQuery(db, settings);
    }

    public static String buildSelect(SQLiteDatabase db, AppSettings settings) {
        return buildListQuery(db, settings);
    }

    public static String selectSql(SQLiteDatabase db, AppSettings settings) {
        return buildListQuery(db, settings);
    }

    public static String buildCountQuery(SQLiteDatabase db, AppSettings settings) {
        return "SELECT COUNT(*) FROM (" + buildListQuery(db, settings) + ")";
    }

    /** Search over both tables; the conditions have no WHERE. */
    public static String buildSearchQuery(String mainCondition, String userCondition, SQLiteDatabase db, AppSettings settings) {
        return union(" WHERE (" + mainCondition + ")", " WHERE (" + userCondition + ")");
    }

    public static String buildCombinedSelection(String mainCondition, String userCondition, SQLiteDatabase db, AppSettings settings) {
        return buildSearchQuery(mainCondition, userCondition, db, settings);
    }

    /** Search that also returns the matched field (select expressions aliased mXyz and uXyz). */
    public static String buildDualSelection(String mainColumn, String mainCondition, String userColumn, String userCondition,
                                            SQLiteDatabase db, AppSettings settings) {
        return mainSelect(mainColumn) + " WHERE (" + mainCondition + ") UNION " + userSelect(userColumn)
                + " WHERE (" + userCondition + ") AND " + USER + "._id>1000 ORDER BY 2";
    }

    public static String buildNameSearchQuery(String mainColumn, String mainCondition, String userColumn, String userCondition,
                                              SQLiteDatabase db, AppSettings settings) {
        return buildDualSelection(mainColumn, mainCondition, userColumn, userCondition, db, settings);
    }

    /** The conditions are on main.mastertung and userDB.mastertung, without WHERE (SearchQueryBuilder.buildMasterTungWhere). */
    public static String buildTungQuery(String mainWhere, String userWhere, SQLiteDatabase db, AppSettings settings) {
        return union(" WHERE (" + mainWhere + ")", " WHERE (" + userWhere + ")");
    }

    /** The clauses bring their own WHERE (SearchQueryBuilder.buildPointNumberWhere). */
    public static String buildWhereClause(String mainWhere, String userWhere, SQLiteDatabase db, AppSettings settings) {
        return union(mainWhere, userWhere);
    }

    // ---------------------------------------
    // t_tung
    // ---------------------------------------

    /** Empties the scratch table before it is filled again. */
    public static String createTableSql() {
        return "DELETE FROM t_tung";
    }

    public static String createTempTableSql() {
        return createTableSql();
    }

    public static String buildCreateSql() {
        return createTableSql();
    }

    public static String buildDelete() {
        return createTableSql();
    }

    /** Fills t_tung from a list select; a search select with a matched-field column also fills xyz. */
    public static String populateTableSql(String select) {
        if (select.contains("mXyz") || select.contains("uXyz"))
            return "INSERT INTO t_tung (" + TEMP_COLUMNS + ", xyz) " + select;
        return "INSERT INTO t_tung (" + TEMP_COLUMNS + ") " + select;
    }

    public static String buildInsertSql(String select) {
        return populateTableSql(select);
    }

    public static String buildInsert(String select) {
        return populateTableSql(select);
    }

    public static String insertTempTableSql(String select) {
        return populateTableSql(select);
    }

    /** Keeps one row per point, the last one written. */
    public static String postPopulateSql() {
        return "DELETE FROM t_tung WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_tung GROUP BY _id)";
    }

    public static String finishTempTableSql() {
        return postPopulateSql();
    }

    public static String createIndexSql() {
        return postPopulateSql();
    }

    public static String buildIndex() {
        return postPopulateSql();
    }

    public static String buildDropSql() {
        return postPopulateSql();
    }

    // ---------------------------------------
    // Detail screen
    // ---------------------------------------

    /**
     * The main point with everything the detail screen reads, by position: 0 _id, 1 group number,
     * 2 point number, 3 name (also the audio file name), 4 indications, 5 location, 6 notes, 7
     * anatomy, 8 preparation, 9 procedure, 10 English name, 11 image, 12 marker shape, 13-22 the
     * five marker positions (y, x), 23-25 color flags, 26 label placement, 27 shape length, 28
     * shape orientation, 29 label y, 30 label x, 31-34 ruler start y, start x, end x, end y, 35
     * tick count, 36 major tick count, 37 name, 38 tone marks, 39 simplified and 40 traditional
     * characters. Ends in WHERE; the caller adds the condition.
     */
    public static String detailQuery() {
        String p = MAIN + ".";
        return "SELECT " + p + "_id, " + p + "group_number, " + p + "point_number, " + p + "name, " + p + "description, "
                + p + "location, " + p + "note, " + p + "anatomy, " + p + "preparation, " + p + "proc, " + p + "english_name, "
                + p + "image, " + p + "shape, "
                + p + "y1, " + p + "x1, " + p + "y2, " + p + "x2, " + p + "y3, " + p + "x3, " + p + "y4, " + p + "x4, " + p + "y5, " + p + "x5, "
                + p + "red, " + p + "green, " + p + "blue, " + p + "placement, " + p + "shape_length, " + p + "shape_orientation, "
                + p + "label_y, " + p + "label_x, " + p + "ruler_start_y, " + p + "ruler_start_x, " + p + "ruler_end_x, " + p + "ruler_end_y, "
                + p + "tick_count, " + p + "major_tick_count, " + p + "name, "
                + "COALESCE(main.tonemarks.ttonemarks, " + p + "name), main.tonemarks.tscc, main.tonemarks.ttcc "
                + "FROM " + MAIN + " LEFT JOIN main.tonemarks ON main.tonemarks.tid = " + MAIN + "._id WHERE ";
    }

    /**
     * Every marker on one image, by position: 0 point number, 1 image, 2 shape, 3-12 positions
     * (y, x), 13 tick count, 14 major tick count, 15-17 color flags, 18 placement, 19 label y, 20
     * label x, 21-24 ruler start y, start x, end x, end y, 25 _id. Ends in WHERE; the caller adds
     * " image='...'".
     */
    public static String imagePointsQuery() {
        return "SELECT point_number, image, shape, y1, x1, y2, x2, y3, x3, y4, x4, y5, x5, tick_count, major_tick_count, "
                + "red, green, blue, placement, label_y, label_x, ruler_start_y, ruler_start_x, ruler_end_x, ruler_end_y, _id "
                + "FROM " + MAIN + " WHERE ";
    }

    /**
     * The user copy of a point: 0 indications, 1 location, 2 notes, 3 anatomy, 4 preparation, 5
     * procedure, 6 name, 7 English name, 8 number, 9 alt_image. Ends in WHERE.
     */
    public static String userDetailQuery() {
        String p = USER + ".";
        return "SELECT " + p + "description, " + p + "location, " + p + "note, " + p + "anatomy, " + p + "preparation, "
                + p + "proc, " + p + "points, " + p + "english_name, " + p + "number, " + p + "alt_image FROM " + USER + " WHERE ";
    }

    /** Prefix for DatabaseHelper.existsById: is there a user row for the point. */
    public static String userTableName() {
        return "SELECT COUNT(*) FROM " + USER;
    }

    /** Highest user id, for the id of a new point. */
    public static String getTableName() {
        return maxIdQuery();
    }

    public static String maxIdQuery() {
        return "SELECT MAX(_id) FROM " + USER;
    }

    public static String countUserTungQuery() {
        return "SELECT COUNT(" + USER + "._id) FROM " + USER + " ";
    }

    /** user rows for the point: 0 means not modified. */
    public static String getCodeById(int id) {
        return String.format(Locale.US, "SELECT count(_id) FROM %s WHERE _id=%d", USER, id);
    }

    public static String getPointKey(int id) {
        return getCodeById(id);
    }

    /** Detail field order: 0 image, 1 location, 2 name, 3 English name, 4 indications, 5 anatomy, 6 preparation, 7 procedure, 8 notes. */
    public static int[] fields() {
        return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
    }

    /** Labels of the detail fields, in fields() order (the usable-fields list). */
    public static String[] getColumnFlags() {
        return new String[] { "Image", "Location", "Name", "English Name", "Indications", "Anatomy", "Preparation",
                "Procedure", "Notes" };
    }

    /** Searchable fields: 0 number, 1 name, 2 English name, 3 location, 4 indications, 5 anatomy, 6 preparation, 7 procedure, 8 notes. */
    public static String[] getColumnLabels() {
        return new String[] { "Number", "Name", "English Name", "Location", "Indications", "Anatomy", "Preparation",
                "Procedure", "Notes" };
    }

    public static String[] searchFields() {
        return getColumnLabels();
    }

    /** The searchable fields that hold point names. */
    public static boolean[] highlightable() {
        return new boolean[] { true, true, false, false, false, false, false, false, false };
    }

    public static boolean[] getFieldFlags() {
        return highlightable();
    }

    public static boolean[] searchTarget() {
        return highlightable();
    }

    public static String[] getFieldNames() {
        String p = MAIN + ".";
        return new String[] { p + "point_number", p + "name||' '||COALESCE(main.tonemarks.ttonemarks,'')", p + "english_name",
                p + "location", p + "description", p + "anatomy", p + "preparation", p + "proc", p + "note" };
    }

    public static String[] getFieldKeys() {
        String p = USER + ".";
        return new String[] { p + "number", p + "points", p + "english_name", p + "location", p + "description",
                p + "anatomy", p + "preparation", p + "proc", p + "note" };
    }

    public static String[] selectionFields() {
        return getFieldNames();
    }

    public static String[] selectionArguments() {
        return getFieldKeys();
    }

    // ---------------------------------------
    // Single values
    // ---------------------------------------

    /** The user column the lists show for a user point in place of the English name. */
    public static String getLanguage() {
        return "english_name";
    }

    public static String getAltNameColumn() {
        return "points";
    }

    /** One column of the user copy of a point; "" when there is none. */
    public static String getNameById(SQLiteDatabase db, int id, String column) {
        return queryString(db, "SELECT " + column + " FROM " + USER + " WHERE _id=?", Integer.toString(id));
    }

    public static String queryAltName(SQLiteDatabase db, int id, String column) {
        return getNameById(db, id, column);
    }

    private static String queryString(SQLiteDatabase db, String sql, String... args) {
        String result = "";
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) db.rawQuery(sql, args);
            if (cursor.moveToFirst() && cursor.getString(0) != null)
                result = cursor.getString(0);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    private static int count(SQLiteDatabase db, String sql, String... args) {
        int result = 0;
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) db.rawQuery(sql, args);
            if (cursor.moveToFirst())
                result = cursor.getInt(0);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /** No point, main or user, has this name yet. */
    public static boolean isNameAvailable(String name, SQLiteDatabase db) {
        return count(db, "SELECT COUNT(*) FROM (SELECT _id FROM " + MAIN + " WHERE name=? COLLATE NOCASE "
                + "UNION ALL SELECT _id FROM " + USER + " WHERE points=? COLLATE NOCASE)", name, name) == 0;
    }

    /** No point, main or user, has this number yet. */
    public static boolean isNumberAvailable(String number, SQLiteDatabase db) {
        return count(db, "SELECT COUNT(*) FROM (SELECT _id FROM " + MAIN + " WHERE point_number=? "
                + "UNION ALL SELECT _id FROM " + USER + " WHERE number=?)", number, number) == 0;
    }

    // ---------------------------------------
    // Saving, exporting, sharing
    // ---------------------------------------

    /**
     * Returns "" when the values can be saved, else the message. The number and name are always
     * required; location and indications too when requireAll is set.
     */
    public static String validate(boolean requireAll, ContentValues values) {
        StringBuilder missing = new StringBuilder();
        String[][] fields = { { "number", "Number" }, { "points", "Name" }, { "location", "Location" }, { "description", "Indications" } };
        for (int i = 0; i < fields.length; i++) {
            if (i >= 2 && !requireAll)
                break;
            if (values.containsKey(fields[i][0])) {
                String value = values.getAsString(fields[i][0]);
                if (value == null || value.trim().length() == 0)
                    missing.append('"').append(fields[i][1]).append("\" ");
            }
        }
        if (missing.length() == 0)
            return "";
        return String.format(Locale.getDefault(), "The following fields have not been filled-in: %s.", missing.toString().trim());
    }

    public static String validatePoint(boolean requireAll, ContentValues values) {
        return validate(requireAll, values);
    }

    /** Moves the alt_image paths of the user points from one folder to another. */
    public static boolean replaceImagePath(String fromFolder, String toFolder, SQLiteDatabase db) {
        return DbUtils.replaceImagePath(USER, fromFolder, toFolder, db);
    }

    /** The shared-favorites payload for the Master Tung points in ids; a user's own point is keyed by number. */
    public static String buildExportSql(String ids, SQLiteDatabase db) {
        return DbUtils.buildExportSql(USER, "number", ids, db);
    }

    /** The point as rows of the shared HTML table; the user copy, when there is one, wins. */
    public static String htmlForId(int id, SQLiteDatabase db, AppSettings settings, Activity activity) {
        StringBuilder buffer = new StringBuilder();
        SQLiteCursor cursor = null;
        try {
            boolean user = DatabaseHelper.queryInt(getCodeById(id), db) > 0;
            String sql = user ? userDetailQuery() + USER + "._id=?" : detailQuery() + MAIN + "._id=?";
            cursor = (SQLiteCursor) db.rawQuery(sql, new String[] { Integer.toString(id) });
            if (cursor.moveToFirst()) {
                // label, then the column of the user select and of the main select
                Object[][] rows = { { "Location", 1, 5 }, { "English Name", 7, 10 }, { "Indications", 0, 4 },
                        { "Anatomy", 3, 7 }, { "Preparation", 4, 8 }, { "Procedure", 5, 9 }, { "Notes", 2, 6 } };
                String title = user ? cursor.getString(8) + " - " + cursor.getString(6)
                        : cursor.getString(2) + " - " + cursor.getString(3);
                buffer.append(String.format("<tr><tr class=\"titleRow\"><td class=\"majorTitleCell\"><h3>%s</h3></td></tr></tr>",
                        TextHelper.capitalizeWords(title)));
                for (Object[] row : rows) {
                    String value = cursor.getString((Integer) row[user ? 1 : 2]);
                    buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", row[0]));
                    buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", value == null ? "" : value));
                }
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return buffer.toString().replaceAll("\\n", "<br>");
    }

    // ---------------------------------------
    // Local search (the user's own records)
    // ---------------------------------------

    /** The user's points: 0 _id, 1 name. */
    public static String buildUserSelectQuery() {
        return "SELECT _id, points FROM " + USER + " ORDER BY 2";
    }

    /** Format query, %d the id: the name of a main or user point. */
    public static String buildDetailQuery() {
        return "SELECT name FROM (SELECT _id, points AS name FROM " + USER + " UNION ALL SELECT _id, name FROM "
                + MAIN + ") WHERE _id=%d";
    }

    /** Format query, %s the name: ids of the user's points with that name or number. */
    public static String buildIdsQuery() {
        return "SELECT _id FROM " + USER + " WHERE points LIKE '%s' OR number LIKE '%s'";
    }
}
