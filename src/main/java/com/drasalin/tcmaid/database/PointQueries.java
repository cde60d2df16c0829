package com.drasalin.tcmaid.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.drasalin.tcmaid.misc.TextHelper;

import java.util.Locale;

/**
 * Builds the SQL text for the acupuncture points: main.pointslocation (joined to main.meridian for
 * the abbreviation and to main.tonemarks for the pinyin tone marks and characters) and the user
 * copy userDB.pointslocation. User rows above _id 1000 are the user's own points; lower ids are
 * user edits of a main point and are laid over it by the detail screen.
 *
 * The lists fill the scratch table t_points (_id, abbr_name, pointnum, name, englishname,
 * meridian, indication, tm, scc, tcc, kc, xyz) and read it back through contentUri. A point is
 * named in lists and categories by its code, the abbreviation followed by the number ("LU7").
 */
public class PointQueries {

    public static final Uri contentUri = Uri.parse("content://org.drasalin.tcmaid.providers.points/t_points");
    public static final Uri pointUri = contentUri;
    public static final Uri tPointsUri = contentUri;

    private static final String MAIN = "main.pointslocation";
    private static final String USER = "userDB.pointslocation";
    private static final String TEMP_COLUMNS = "_id, abbr_name, pointnum, name, englishname, meridian, indication, tm, scc, tcc, kc";
    // the point code, as stored in the point categories ("LU7")
    private static final String CODE = "UPPER(main.meridian.abbr_name||%s.pointnum)";

    // ---------------------------------------
    // List selects, in t_points column order
    // ---------------------------------------

    private static String listSelect(String table, String extraColumn) {
        return "SELECT " + table + "._id, main.meridian.abbr_name, " + table + ".pointnum, "
                + table + ".name, " + table + ".englishname, " + table + ".meridian, " + table + ".indication, "
                + "main.tonemarks.ptonemarks, main.tonemarks.pscc, main.tonemarks.ptcc, main.tonemarks.pkc"
                + (extraColumn == null ? "" : ", " + extraColumn)
                + " FROM " + table + " LEFT JOIN main.meridian ON main.meridian._id = " + table + ".meridian"
                + " LEFT JOIN main.tonemarks ON main.tonemarks.pid = " + table + "._id ";
    }

    /** The main points select, without a condition; the category builders append theirs. */
    public static String baseQuery() {
        return listSelect(MAIN, null);
    }

    private static String userSelect() {
        return listSelect(USER, null);
    }

    /** Main and user points where both conditions hold; the conditions carry their own WHERE or are empty. */
    private static String union(String mainCondition, String userCondition) {
        String userWhere = userCondition.trim().length() > 0 ? userCondition + " AND " : " WHERE ";
        return baseQuery() + mainCondition + " UNION " + userSelect() + userWhere
                + USER + "._id>1000 ORDER BY 2, 3";
    }

    /** Every point, or only the favorite points when the points filter is on and favorites are set. */
    public static String buildDefaultQuery(SQLiteDatabase db, AppSettings settings) {
        String ids = settings.getPointFavorites();
        if ((settings.isPointFilterEnabled() || settings.isPointFiltered()) && ids.trim().length() > 0) {
            String in = DatabaseHelper.buildInClause("pointslocation", "_id", ids);
            return union(" WHERE (main" + in + ")", " WHERE (userDB" + in + ")");
        }
        return union("", "");
    }

    public static String defaultPointsQuery(SQLiteDatabase db, AppSettings settings) {
        return buildDefaultQuery(db, settings);
    }

    public static String buildSelect(SQLiteDatabase db, AppSettings settings) {
        return buildDefaultQuery(db, settings);
    }

    public static String selectSql(SQLiteDatabase db, AppSettings settings) {
        return buildDefaultQuery(db, settings);
    }

    /** Picker lists: columns 1 to 4 give "LU7 - Lieque" or the English name. */
    public static String buildPointsQuery(SQLiteDatabase db, AppSettings settings) {
        return buildDefaultQuery(db, settings);
    }

    /** The common names of all points, main and user. */
    public static String buildPointsQuery() {
        return "SELECT common_name FROM " + MAIN + " UNION SELECT common_name FROM " + USER + " ORDER BY 1";
    }

    public static String buildPointsListQuery(SQLiteDatabase db, AppSettings settings) {
        return buildDefaultQuery(db, settings);
    }

    /** Count of the points the default list shows, one row per table. */
    public static String buildCountQuery(SQLiteDatabase db, AppSettings settings) {
        return "SELECT COUNT(*) FROM (" + buildDefaultQuery(db, settings) + ")";
    }

    /**
     * The conditions are whole WHERE clauses on main.pointslocation and userDB.pointslocation, as
     * the search screens build them ("WHERE main.pointslocation.name LIKE ..." and "WHERE
     * (userDB... )").
     */
    public static String buildPointQuery(String mainWhere, String userWhere, SQLiteDatabase db, AppSettings settings) {
        return union(" " + mainWhere, " " + userWhere);
    }

    public static String buildPointsQuery(String mainWhere, String userWhere, SQLiteDatabase db, AppSettings settings) {
        return buildPointQuery(mainWhere, userWhere, db, settings);
    }

    public static String buildUnionListQuery(String mainWhere, String userWhere, SQLiteDatabase db, AppSettings settings) {
        return buildPointQuery(mainWhere, userWhere, db, settings);
    }

    public static String buildWhereClause(String mainWhere, String userWhere, SQLiteDatabase db, AppSettings settings) {
        return buildPointQuery(mainWhere, userWhere, db, settings);
    }

    /** Search over both tables; the conditions have no WHERE. */
    public static String buildSearchQuery(String mainCondition, String userCondition, SQLiteDatabase db, AppSettings settings) {
        return union(" WHERE (" + mainCondition + ")", " WHERE (" + userCondition + ")");
    }

    /**
     * Search that also returns the matched field: mainColumn and userColumn are select
     * expressions aliased mXyz and uXyz, which insertPointsSql stores in t_points.xyz.
     */
    public static String buildSplitSearchQuery(String mainColumn, String mainCondition, String userColumn, String userCondition,
                                               SQLiteDatabase db, AppSettings settings) {
        return listSelect(MAIN, mainColumn) + " WHERE (" + mainCondition + ") UNION "
                + listSelect(USER, userColumn) + " WHERE (" + userCondition + ") AND " + USER + "._id>1000 ORDER BY 2, 3";
    }

    public static String buildAliasedSearchQuery(String mainColumn, String mainCondition, String userColumn, String userCondition,
                                                 SQLiteDatabase db, AppSettings settings) {
        return buildSplitSearchQuery(mainColumn, mainCondition, userColumn, userCondition, db, settings);
    }

    /** Points whose ids are in limiter, a ".pointslocation._id IN (...)" clause (the missed quiz points). */
    public static String lookupCause(String limiter) {
        return union(" WHERE (main" + limiter + ")", " WHERE (userDB" + limiter + ")");
    }

    /** Points of a category or of a typed list, "LU4,LU8,LI4". */
    public static String buildCategoryQuery(String points, SQLiteDatabase db, AppSettings settings) {
        String codes = codeList(points);
        return union(" WHERE " + String.format(CODE, MAIN) + " IN (" + codes + ")",
                " WHERE " + String.format(CODE, USER) + " IN (" + codes + ")");
    }

    public static String pointsForCategoryQuery(String points, SQLiteDatabase db, AppSettings settings) {
        return buildCategoryQuery(points, db, settings);
    }

    public static String buildPointSelection(String points, SQLiteDatabase db, AppSettings settings) {
        return buildCategoryQuery(points, db, settings);
    }

    public static String buildCustomQuery(String points) {
        return buildCategoryQuery(points, null, null);
    }

    public static String filteredPointsQuery(String points) {
        return buildCategoryQuery(points, null, null);
    }

    // quoted, upper-case codes for an IN list; "" when none
    private static String codeList(String points) {
        StringBuilder codes = new StringBuilder();
        for (String code : splitCodes(points)) {
            codes.append(codes.length() > 0 ? "," : "").append(DatabaseUtils.sqlEscapeString(code));
        }
        return codes.length() > 0 ? codes.toString() : "''";
    }

    private static String[] splitCodes(String points) {
        if (points == null || points.trim().length() == 0)
            return new String[0];
        String[] codes = points.toUpperCase(Locale.US).replace(" ", ",").split(",");
        int n = 0;
        for (String code : codes) {
            if (code.trim().length() > 0)
                codes[n++] = code.trim();
        }
        String[] result = new String[n];
        System.arraycopy(codes, 0, result, 0, n);
        return result;
    }

    // ---------------------------------------
    // Built-in point groups of the category list
    // ---------------------------------------

    public static String singlePointQuery(String base, int id) {
        return String.format(Locale.US, "%s WHERE %s._id=%d", base, MAIN, id);
    }

    public static String rangeQuery(String base, int first, int last) {
        return String.format(Locale.US, "%s WHERE %s._id BETWEEN %d AND %d", base, MAIN, first, last);
    }

    public static String multiRangeQuery(String base, int first, int last, int first2, int last2) {
        return String.format(Locale.US, "%s WHERE %s._id BETWEEN %d AND %d OR %s._id BETWEEN %d AND %d",
                base, MAIN, first, last, MAIN, first2, last2);
    }

    /** Points of one meridian; 1 to 14 are the channels, 15 to 24 the extra point groups. */
    public static String channelQuery(String base, int meridian) {
        return String.format(Locale.US, "%s WHERE %s.meridian=%d", base, MAIN, meridian);
    }

    /** filter ends in a comparison that takes the number, as extraPointsFilter does. */
    public static String filteredQuery(String base, String filter, int meridian) {
        return String.format(Locale.US, "%s WHERE %s%d", base, filter, meridian);
    }

    public static String extraPointsFilter() {
        return MAIN + ".meridian=";
    }

    public static String pregnancyQuery(String base) {
        return base + " WHERE " + MAIN + ".contraindication LIKE '%pregnan%'";
    }

    public static String moxaQuery(String base) {
        return base + " WHERE " + MAIN + ".contraindication LIKE '%moxa%'";
    }

    public static String avoidingArteriesQuery(String base) {
        return base + " WHERE " + MAIN + ".needling_method LIKE '%arter%'";
    }

    public static String deepNeedlingQuery(String base) {
        return base + " WHERE " + MAIN + ".needling_method LIKE '%deep%'";
    }

    public static String notNeedledQuery(String base) {
        return base + " WHERE " + MAIN + ".needling_method LIKE '%not needle%'";
    }

    // ---------------------------------------
    // t_points
    // ---------------------------------------

    /** Empties the scratch table before it is filled again. */
    public static String clearTableSql(String table) {
        return "DELETE FROM " + table;
    }

    public static String clearTable(String table) {
        return clearTableSql(table);
    }

    public static String buildDelete(String table) {
        return clearTableSql(table);
    }

    public static String createTempTableSql(String table) {
        return clearTableSql(table);
    }

    /** Fills t_points from a list select; a search select with a matched-field column also fills xyz. */
    public static String insertPointsSql(String select) {
        if (select.contains("mXyz") || select.contains("uXyz"))
            return "INSERT INTO t_points (" + TEMP_COLUMNS + ", xyz) " + select;
        return "INSERT INTO t_points (" + TEMP_COLUMNS + ") " + select;
    }

    public static String insertFromQuery(String select) {
        return insertPointsSql(select);
    }

    public static String insertTempTableSql(String select) {
        return insertPointsSql(select);
    }

    public static String buildInsert(String select) {
        return insertPointsSql(select);
    }

    public static String insertCategoryPointsSql(String select) {
        return insertPointsSql(select);
    }

    public static String insertFromCategory(String select) {
        return insertPointsSql(select);
    }

    /** Keeps one row per point, the last one written. */
    public static String finishTableSql() {
        return "DELETE FROM t_points WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_points GROUP BY _id)";
    }

    public static String finishInsert() {
        return finishTableSql();
    }

    /** The rows of t_points, in t_points column order, for the in-memory sort of the extra points. */
    public static String sortSourceQuery() {
        return "SELECT " + TEMP_COLUMNS + " FROM t_points";
    }

    public static String selectAllPoints() {
        return sortSourceQuery();
    }

    /** One t_points row, values bound into the statement text as the sort writes them back. */
    public static String insertPointSql(int id, String abbrName, int pointNum, String name, String englishName,
                                        int meridian, String indication, String tm, String scc, String tcc, String kc) {
        return String.format(Locale.US, "INSERT INTO t_points (%s) VALUES (%d, %s, %d, %s, %s, %d, %s, %s, %s, %s, %s)",
                TEMP_COLUMNS, id, quote(abbrName), pointNum, quote(name), quote(englishName), meridian,
                quote(indication), quote(tm), quote(scc), quote(tcc), quote(kc));
    }

    public static String insertPoint(int id, String abbrName, int pointNum, String name, String englishName,
                                     int meridian, String indication, String tm, String scc, String tcc, String kc) {
        return insertPointSql(id, abbrName, pointNum, name, englishName, meridian, indication, tm, scc, tcc, kc);
    }

    private static String quote(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    // ---------------------------------------
    // Detail screen
    // ---------------------------------------

    /**
     * The main point with everything the detail screen reads, by position: 0 _id, 1 meridian
     * abbreviation, 2 number, 3 name, 4 indication, 5-10 the six attribute lines, 11 English name,
     * 12 location, 13 functions, 14 needling method, 15 contraindication, 16 local application,
     * 17 misc, 18 needling combinations, 19 commentary, 20 image, 21 marker shape, 22-31 the five
     * marker positions (y, x), 32-34 color flags, 35 label placement, 36 label y, 37 label x,
     * 38-41 ruler start y, start x, end x, end y, 42 tick count, 43 major tick count, 44 common
     * name ("LU7"), 45 pinyin with tone marks, 46 Deadman location, 47 simplified, 48 traditional
     * and 49 Korean characters, 50 the meridian line (x,y pairs). Ends in WHERE; the caller adds
     * the condition, e.g. "main.pointslocation._id=7".
     */
    public static String getMainPrefix() {
        String p = MAIN + ".";
        return "SELECT " + p + "_id, main.meridian.abbr_name, " + p + "pointnum, " + p + "name, " + p + "indication, "
                + "COALESCE(" + p + "attributes,''), COALESCE(" + p + "attribute2,''), COALESCE(" + p + "attribute3,''), "
                + "COALESCE(" + p + "attribute4,''), COALESCE(" + p + "attribute5,''), COALESCE(" + p + "attribute6,''), "
                + p + "englishname, " + p + "location, " + p + "func, " + p + "needling_method, " + p + "contraindication, "
                + p + "localapp, " + p + "misc, " + p + "needlingcombo, " + p + "commentary, "
                + p + "image, " + p + "shape, "
                + p + "y1, " + p + "x1, " + p + "y2, " + p + "x2, " + p + "y3, " + p + "x3, " + p + "y4, " + p + "x4, " + p + "y5, " + p + "x5, "
                + p + "red, " + p + "green, " + p + "blue, " + p + "placement, " + p + "label_y, " + p + "label_x, "
                + p + "ruler_start_y, " + p + "ruler_start_x, " + p + "ruler_end_x, " + p + "ruler_end_y, "
                + p + "tick_count, " + p + "major_tick_count, "
                + p + "common_name, COALESCE(main.tonemarks.ptonemarks, " + p + "name), " + p + "dmlocation, "
                + "main.tonemarks.pscc, main.tonemarks.ptcc, main.tonemarks.pkc, COALESCE(" + p + "meridian_points,'') "
                + "FROM " + MAIN + " LEFT JOIN main.meridian ON main.meridian._id = " + MAIN + ".meridian "
                + "LEFT JOIN main.tonemarks ON main.tonemarks.pid = " + MAIN + "._id WHERE ";
    }

    /**
     * Every marker on one image, by position: 0 common name, 1 image, 2 shape, 3-12 positions
     * (y, x), 13 tick count, 14 major tick count, 15-17 color flags, 18 placement, 19 label y, 20
     * label x, 21-24 ruler start y, start x, end x, end y, 25 meridian line, 26 _id. Ends in
     * WHERE; the caller adds " image='...'".
     */
    public static String getImagePrefix() {
        return "SELECT common_name, image, shape, y1, x1, y2, x2, y3, x3, y4, x4, y5, x5, tick_count, major_tick_count, "
                + "red, green, blue, placement, label_y, label_x, ruler_start_y, ruler_start_x, ruler_end_x, ruler_end_y, "
                + "COALESCE(meridian_points,''), _id FROM " + MAIN + " WHERE ";
    }

    /**
     * The user copy of a point: 0 indication, 1 functions, 2 needling method, 3 contraindication,
     * 4 local application, 5 misc, 6 needling combinations, 7 commentary, 8 location, 9 English
     * name, 10 number, 11 name, 12 common name, 13 alt_image, 14 meridian, 15 attributes. Ends in
     * WHERE.
     */
    public static String getUserPointPrefix() {
        String p = USER + ".";
        return "SELECT " + p + "indication, " + p + "func, " + p + "needling_method, " + p + "contraindication, "
                + p + "localapp, " + p + "misc, " + p + "needlingcombo, " + p + "commentary, " + p + "location, "
                + p + "englishname, " + p + "pointnum, " + p + "name, " + p + "common_name, " + p + "alt_image, "
                + p + "meridian, " + p + "attributes FROM " + USER + " WHERE ";
    }

    /** Prefix for DatabaseHelper.existsById: is there a user row for the point. */
    public static String getPointsTable() {
        return "SELECT COUNT(*) FROM " + USER;
    }

    /** The pinyin box of a main point: name with tone marks, characters, the Deadman location on request, Korean name. */
    public static String getPointName(SQLiteDatabase db, int id, boolean withNotes) {
        String result = "";
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) db.rawQuery("SELECT COALESCE(main.tonemarks.ptonemarks, " + MAIN + ".name), "
                    + "main.tonemarks.pscc, " + MAIN + ".dmlocation, main.tonemarks.pkc FROM " + MAIN
                    + " LEFT JOIN main.tonemarks ON main.tonemarks.pid = " + MAIN + "._id WHERE " + MAIN + "._id=?",
                    new String[] { Integer.toString(id) });
            if (cursor.moveToFirst()) {
                result = TextHelper.capitalizeWords(cursor.getString(0));
                if (cursor.getString(1) != null && cursor.getString(1).length() > 0)
                    result += "\n" + cursor.getString(1);
                if (withNotes && cursor.getString(2) != null && cursor.getString(2).length() > 0)
                    result += "\n" + TextHelper.capitalizeWords(cursor.getString(2));
                if (cursor.getString(3) != null && cursor.getString(3).length() > 0)
                    result += "\n" + cursor.getString(3);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /** Detail screen field order: 0 image, 1 location, 2 pinyin, 3 English name, 4 attributes, ... 12 notes. */
    public static int[] getPointsArray() {
        return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    }

    /** Labels of the detail fields, in getPointsArray order (the usable-fields list). */
    public static String[] getColumnLabels() {
        return new String[] { "Image", "Location", "Pinyin", "English Name", "Attributes", "Indications", "Functions",
                "Needling Method", "Contraindications", "Local Application", "Miscellaneous", "Needling Combinations",
                "Notes" };
    }

    /** Searchable fields, one per entry of mainSearchColumns. */
    public static String[] getLabels() {
        return new String[] { "Name", "Location", "English Name", "Attributes", "Indications", "Functions",
                "Needling Method", "Contraindications", "Local Application", "Miscellaneous", "Needling Combinations",
                "Notes", "Pinyin" };
    }

    public static int[] getPointIndices() {
        return new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
    }

    /** The searchable fields that hold point names. */
    public static boolean[] getFieldFlags() {
        return new boolean[] { true, false, false, false, false, false, false, false, false, false, true, false, true };
    }

    public static String[] mainSearchColumns() {
        return searchColumns(MAIN);
    }

    public static String[] userSearchColumns() {
        return searchColumns(USER);
    }

    public static boolean[] extraSearchColumns() {
        return getFieldFlags();
    }

    public static String[] mainSearchTable() {
        return mainSearchColumns();
    }

    public static String[] userSearchTable() {
        return userSearchColumns();
    }

    public static boolean[] searchColumnList() {
        return getFieldFlags();
    }

    private static String[] searchColumns(String table) {
        String p = table + ".";
        return new String[] { p + "common_name", p + "location", p + "englishname", p + "attributes", p + "indication",
                p + "func", p + "needling_method", p + "contraindication", p + "localapp", p + "misc",
                p + "needlingcombo", p + "commentary",
                p + "name||' '||COALESCE(main.tonemarks.ptonemarks,'')||' '||COALESCE(main.tonemarks.pscc,'')" };
    }

    // ---------------------------------------
    // Single values
    // ---------------------------------------

    /** user rows for the point: 0 means not modified. */
    public static String buildCountByIdQuery(int id) {
        return String.format(Locale.US, "SELECT count(_id) FROM %s WHERE _id=%d", USER, id);
    }

    /** Notes the user wrote for the point. */
    public static String pointNotesQuery(int id) {
        return String.format(Locale.US, "SELECT _id FROM %s WHERE _id=%d AND LENGTH(commentary)>0", USER, id);
    }

    public static String countUserPointsQuery() {
        return "SELECT COUNT(" + USER + "._id) FROM " + USER + " ";
    }

    public static String maxIdQuery() {
        return "SELECT MAX(_id) FROM " + USER;
    }

    public static String getMaxIdQuery() {
        return maxIdQuery();
    }

    /** Format queries for queryStringField; %d is the id. */
    public static String buildSecondaryNameQuery() {
        return "SELECT englishname FROM " + USER + " WHERE _id=%d";
    }

    public static String buildUserNameQuery() {
        return "SELECT name FROM " + USER + " WHERE _id=%d";
    }

    public static String nameField() {
        return "name";
    }

    public static String englishNameField() {
        return "englishname";
    }

    /** Runs a one-value query whose format takes the id; "" when there is no row. */
    public static String queryStringField(SQLiteDatabase db, int id, String queryFormat) {
        String result = "";
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) db.rawQuery(String.format(Locale.US, queryFormat, id), null);
            if (cursor.moveToFirst())
                result = cursor.getString(0);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    public static String queryUserStringField(SQLiteDatabase db, int id, String queryFormat) {
        return queryStringField(db, id, queryFormat);
    }

    /** One column of the user copy of a point; "" when there is none. */
    public static String readUserPointField(SQLiteDatabase db, int id, String column) {
        return queryStringField(db, id, "SELECT " + column + " FROM " + USER + " WHERE _id=%d");
    }

    public static String readUserPointValue(SQLiteDatabase db, int id, String column) {
        return readUserPointField(db, id, column);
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

    private static int queryInt(SQLiteDatabase db, String sql, int notFound, String... args) {
        int result = notFound;
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) db.rawQuery(sql, args);
            if (cursor.moveToFirst() && !cursor.isNull(0))
                result = cursor.getInt(0);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /** Meridian id of an abbreviation ("LU"), 0 when unknown. */
    public static int getMeridianId(String abbreviation, SQLiteDatabase db) {
        String abbr = abbreviation == null ? "" : abbreviation.replace("-", "").trim();
        return queryInt(db, "SELECT _id FROM main.meridian WHERE UPPER(abbr_name)=UPPER(?)", 0, abbr);
    }

    public static int queryMeridianId(String abbreviation, SQLiteDatabase db) {
        return getMeridianId(abbreviation, db);
    }

    /** The meridian abbreviations a new point can belong to. */
    public static String getPointListQuery() {
        return "SELECT abbr_name FROM main.meridian ORDER BY _id";
    }

    /** No point, main or user, has this common name yet. */
    public static boolean isNameAvailable(String commonName, SQLiteDatabase db) {
        return queryInt(db, "SELECT COUNT(*) FROM (SELECT _id FROM " + MAIN + " WHERE UPPER(common_name)=UPPER(?) "
                + "UNION ALL SELECT _id FROM " + USER + " WHERE UPPER(common_name)=UPPER(?))", 0, commonName, commonName) == 0;
    }

    /** Id of the main point with this name, 0 when there is none. */
    public static int findIdByName(String name, SQLiteDatabase db) {
        return queryInt(db, "SELECT _id FROM " + MAIN + " WHERE name=? COLLATE NOCASE", 0, name == null ? "" : name.trim());
    }

    /** Ids of the main points named in names, a quoted list, ordered by orderBy (a column). */
    public static String buildIdInQuery(String names, String orderBy) {
        return "SELECT " + MAIN + "._id FROM " + MAIN + " WHERE " + MAIN + ".name IN (" + names + ") ORDER BY " + orderBy;
    }

    /** Name of the user point category with this id. */
    public static String categoryName(String categoryId, SQLiteDatabase db) {
        return queryString(db, "SELECT name FROM userDB.pointcategory WHERE _id=?", categoryId);
    }

    /** The common name of a point, main or user. */
    public static String lookupTitle(String pointId, SQLiteDatabase db) {
        return queryString(db, "SELECT common_name FROM " + USER + " WHERE _id=? AND _id>1000 "
                + "UNION ALL SELECT common_name FROM " + MAIN + " WHERE _id=?", pointId, pointId);
    }

    /** Every code of a typed list ("LU4,LU8,LI4") names a main or user point; an empty list is not valid. */
    public static boolean arePointsValid(String points, SQLiteDatabase db) {
        String[] codes = splitCodes(points);
        if (codes.length == 0)
            return false;
        for (String code : codes) {
            int found = queryInt(db, "SELECT COUNT(*) FROM " + MAIN + " LEFT JOIN main.meridian ON main.meridian._id = "
                    + MAIN + ".meridian WHERE " + String.format(CODE, MAIN) + "=? UNION ALL SELECT COUNT(*) FROM " + USER
                    + " LEFT JOIN main.meridian ON main.meridian._id = " + USER + ".meridian WHERE "
                    + String.format(CODE, USER) + "=? ORDER BY 1 DESC", 0, code, code);
            if (found == 0)
                return false;
        }
        return true;
    }

    /** A stored category list for the edit dialog: "LU4,LU8" becomes "LU4, LU8". */
    public static String formatPoints(String points, SQLiteDatabase db) {
        StringBuilder result = new StringBuilder();
        for (String code : splitCodes(points)) {
            result.append(result.length() > 0 ? ", " : "").append(code);
        }
        return result.toString();
    }

    // ---------------------------------------
    // Saving, exporting, sharing
    // ---------------------------------------

    /**
     * Returns "" when the values can be saved, else the message. The point's name and number are
     * always required; location and indications too when requireAll is set.
     */
    public static String validateValues(boolean requireAll, ContentValues values) {
        StringBuilder missing = new StringBuilder();
        String[][] fields = { { "pointnum", "Number" }, { "name", "Name" }, { "location", "Location" }, { "indication", "Indications" } };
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

    /** A new user point needs a known meridian and a number besides the validateValues fields. */
    public static String validatePoint(SQLiteDatabase db, ContentValues values) {
        String meridian = values.getAsString("meridian");
        if (meridian == null || meridian.equals("0"))
            return "The \"Category\" field has an incorrect format.";
        return validateValues(false, values);
    }

    /** Moves the alt_image paths of the user points from one folder to another. */
    public static boolean replaceImagePath(String fromFolder, String toFolder, SQLiteDatabase db) {
        return DbUtils.replaceImagePath(USER, fromFolder, toFolder, db);
    }

    /** The shared-favorites payload for the points in ids; a user's own point is keyed by common_name. */
    public static String buildExportSql(String ids, SQLiteDatabase db) {
        return DbUtils.buildExportSql(USER, "common_name", ids, db);
    }

    /** The point as rows of the shared HTML table; the user copy, when there is one, wins. */
    public static String htmlForId(int id, SQLiteDatabase db, AppSettings settings, Activity activity) {
        StringBuilder buffer = new StringBuilder();
        SQLiteCursor cursor = null;
        try {
            boolean user = DatabaseHelper.queryInt(buildCountByIdQuery(id), db) > 0;
            String sql = user ? getUserPointPrefix() + USER + "._id=?" : getMainPrefix() + MAIN + "._id=?";
            cursor = (SQLiteCursor) db.rawQuery(sql, new String[] { Integer.toString(id) });
            if (cursor.moveToFirst()) {
                // label, then the column of the user select and of the main select
                Object[][] rows = { { "Location", 8, 12 }, { "English Name", 9, 11 }, { "Attributes", 15, 5 },
                        { "Indications", 0, 4 }, { "Functions", 1, 13 }, { "Needling Method", 2, 14 },
                        { "Contraindications", 3, 15 }, { "Local Application", 4, 16 }, { "Miscellaneous", 5, 17 },
                        { "Needling Combinations", 6, 18 }, { "Notes", 7, 19 } };
                String title = user ? cursor.getString(12) + " - " + cursor.getString(11)
                        : cursor.getString(44) + " - " + cursor.getString(45);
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
        return "SELECT _id, name FROM " + USER + " ORDER BY 2";
    }

    /** Format query, %d the id: the common name of a main or user point. */
    public static String buildDetailQuery() {
        return "SELECT common_name FROM (SELECT _id, common_name FROM " + USER + " UNION ALL SELECT _id, common_name FROM "
                + MAIN + ") WHERE _id=%d";
    }

    /** Format query, %s the name: ids of the user's points with that name or common name. */
    public static String buildIdsQuery() {
        return "SELECT _id FROM " + USER + " WHERE name LIKE '%s' OR common_name LIKE '%s'";
    }
}
