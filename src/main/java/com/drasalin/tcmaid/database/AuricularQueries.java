/*
 * Builds SQL strings for auricular points and runs the lookups that load, validate, export and
 * render one point. Most list and search queries join a main schema and a userDB schema with
 * UNION, sort by the point name in column 2, and, when favourites are switched on in SearchParams,
 * narrow both sides to an id list. loadCompleteRecord reads one point into static fields that
 * buildRecordSql, buildHtmlDetail and renderPointImage then read, so it must run before them.
 * checkRecordReady validates a ContentValues set of fields, and the methods at the end are further
 * names that delegate to the builders above.
 */
package com.drasalin.tcmaid.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.draw.PointDraw;
import com.drasalin.tcmaid.misc.AppUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Centralized SQL queries, schema mappings, and database operations for auricular points.
 */
public class AuricularQueries {
    // BEGIN CONSTANTS
    private static final String TABLE_NAME = "auricular";
    /**
     * Each URI below is this base followed by a table name, so all four share one provider
     * authority.
     */
    private static final String BASE_URI = "content://org.drasalin.tcmaid.providers.auricular/";

    /**
     * Column order here is the order a cursor from buildPointDrawQuery returns: point is index 0
     * and _id is the last, at 20. The string ends with a space so buildPointDrawQuery can append
     * FROM directly.
     */
    private static final String POINT_DRAW_COLS = "main.auricular.point, "
            + "main.auricular.label, "
            + "main.auricular.row1, "
            + "main.auricular.col1, "
            + "main.auricular.row2, "
            + "main.auricular.col2, "
            + "main.auricular.row3, "
            + "main.auricular.col3, "
            + "main.auricular.row4, "
            + "main.auricular.col4, "
            + "main.auricular.row5, "
            + "main.auricular.col5, "
            + "main.auricular.lblRow, "
            + "main.auricular.lblCol, "
            + "main.auricular.red, "
            + "main.auricular.green, "
            + "main.auricular.blue, "
            + "main.auricular.depth, "
            + "main.auricular.blocksz, "
            + "main.auricular.blockdir, "
            + "main.auricular._id ";

    // URIs
    public static final Uri auricularUri = Uri.parse(BASE_URI + TABLE_NAME);
    /**
     * The t_ and tc_ URIs name companion tables made by prefixing the table name, the same prefix
     * buildDedupeQuery uses for t_auricular.
     */
    public static final Uri tAuricularUri = Uri.parse(BASE_URI + "t_" + TABLE_NAME);
    public static final Uri tcAuricularUri = Uri.parse(BASE_URI + "tc_" + TABLE_NAME);
    public static final Uri tcAuricularAltUri = Uri.parse(BASE_URI + "tc_" + TABLE_NAME);

    // END CONSTANTS

    // BEGIN FIELDS
    private static String pointName = "";
    /**
     * These static fields hold the last record read by loadCompleteRecord and are read back by
     * buildRecordSql, buildHtmlDetail and renderPointImage. They are shared by every caller, so a
     * load and the reads that follow must not interleave with another load. Apart from imagePath,
     * which each load resets, a lookup that finds no row leaves the previous record's values in
     * place.
     */
    private static String location = "";
    private static String indication = "";
    private static String pointCategory = "";
    private static String notes = "";
    /**
     * imageType is set only when imagePath is non-empty; otherwise it keeps whatever value the
     * last such load gave it.
     */
    private static String imagePath = "";
    private static String imageType = "";

    // END FIELDS

    // ========================================================================
    // BEGIN SQL STATEMENT BUILDERS
    // ========================================================================

    public static String buildInsert(String table, String cols) {
        // When cols mentions mXyz or uXyz) the column list gains xyz, so cols must then yield nine
        // values per row instead of eight. cols is appended as is after the column list, so it has
        // to be a VALUES or SELECT clause.
        if (cols.contains("mXyz") || cols.contains("uXyz)"))
            return "INSERT INTO " + table + " (_id, point, pointcat, "
                    + "nada, battlefield, acacd, stopsmoking, weightloss, xyz) " + cols;
        else
            return "INSERT INTO " + table + " (_id, point, pointcat, "
                    + "nada, battlefield, acacd, stopsmoking, weightloss) " + cols;
    }

    /**
     * There is no WHERE, so every row of the table is removed.
     */
    public static String buildDelete(String table) {
        return "DELETE FROM " + table;
    }

    /**
     * whereMain filters main rows and whereUser filters userDB rows; UNION merges them and drops
     * rows identical in every column. ORDER BY 2 sorts the merged set by point name, the second
     * selected column.
     */
    public static String buildSearchQuery(String whereMain, String whereUser,
            SQLiteDatabase db, SearchParams sp) {
        String strIds = "";
        boolean useIds = false;
        boolean favoritesOnly = sp.isAuricularFavoritesOnly();
        String favoriteIds = sp.getAuricularFavoriteIds();
        // The favourites filter applies only when it is switched on and the id list is non-empty;
        // if DbUtils.buildInClause returns an empty string the query falls back to the unfiltered
        // form.
        if (favoritesOnly && favoriteIds.length() > 0) {
            strIds = DbUtils.buildInClause(TABLE_NAME, "_id", favoriteIds);
            if (strIds.length() > 0)
                useIds = true;
        }

        if (useIds) {
            // strIds is glued straight after the schema names main and userDB, so it has to start
            // with the rest of the qualified column name.
            return getMainListQuery() + " WHERE (main" + strIds + ") AND (" + whereMain
                    + ") UNION " + getUserListQuery() + " WHERE (userDB" + strIds + ") AND (" + whereUser
                    + ")  ORDER BY 2";
        }
        // Neither branch here limits user rows to _id above 1000, unlike the list and count
        // queries.
        return getMainListQuery() + " WHERE " + whereMain
                + " UNION " + getUserListQuery() + " WHERE (" + whereUser + ")  ORDER BY 2";
    }

    /**
     * Same shape as buildSearchQuery, but the list templates carry a %s ninth column that
     * String.format fills with tMainKey and tUserKey, so each row also returns that expression.
     * Each key must produce exactly one column so both UNION sides stay at nine columns.
     */
    public static String buildLocalizedSearchQuery(String tMainKey, String whereMain,
            String tUserKey, String whereUser, SQLiteDatabase db, SearchParams sp) {
        String strIds = "";
        boolean useIds = false;
        boolean favoritesOnly = sp.isAuricularFavoritesOnly();
        String favoriteIds = sp.getAuricularFavoriteIds();
        if (favoritesOnly && favoriteIds.length() > 0) {
            strIds = DbUtils.buildInClause(TABLE_NAME, "_id", favoriteIds);
            if (strIds.length() > 0)
                useIds = true;
        }

        if (useIds) {
            return String.format(Locale.getDefault(), getMainListWithExtraQuery(), tMainKey)
                    + " WHERE (main" + strIds + ") AND (" + whereMain
                    + ") UNION "
                    + String.format(Locale.getDefault(), getUserListWithExtraQuery(), tUserKey)
                    + " WHERE (userDB" + strIds + ") AND (" + whereUser
                    + ")  ORDER BY 2";
        }
        return String.format(Locale.getDefault(), getMainListWithExtraQuery(), tMainKey)
                + " WHERE " + whereMain
                + " UNION "
                + String.format(Locale.getDefault(), getUserListWithExtraQuery(), tUserKey)
                + " WHERE (" + whereUser
                + ")  ORDER BY 2";
    }

    /**
     * main and user are appended right after each FROM clause, so each must be empty or begin with
     * WHERE or another clause valid at that point.
     */
    public static String buildUnionQuery(String main, String user) {
        return getMainListQuery() + main + " UNION " + getUserListQuery() + user + "  ORDER BY 2";
    }

    /**
     * whereClause goes after the schema names, as strIds does in buildSearchQuery. Main rows are
     * not limited by id range, while user rows must also have _id above 1000.
     */
    public static String buildIdUnionQuery(String whereClause) {
        return getMainListQuery()
                + " WHERE (main" + whereClause + ") UNION "
                + getUserListQuery() + " WHERE (userDB" + whereClause + ")  "
                + "AND userDB." + TABLE_NAME + "._id>1000 ORDER BY 2";
    }

    /**
     * The two path arrays, the header arrays, getColumnIndexes and getColumnFlags are parallel:
     * entry i of each describes the same field, in the order name, location, indication, category,
     * notes.
     */
    public static String[] getMainColumnPaths() {
        return new String[]{
                "main.auricular.point",
                "main.auricular.location",
                "main.auricular.indication",
                "main.auricular.pointcat",
                "main.auricular.notes"
        };
    }

    /**
     * Same fields in the same order as getMainColumnPaths, qualified with userDB instead of main.
     */
    public static String[] getUserColumnPaths() {
        return new String[]{
                "userDB.auricular.point",
                "userDB.auricular.location",
                "userDB.auricular.indication",
                "userDB.auricular.pointcat",
                "userDB.auricular.notes"
        };
    }

    public static String[] getColumnHeaders() {
        return new String[]{
                "Name", "Location", "Indications", "Point Category", "Notes"
        };
    }

    /**
     * Same as getColumnHeaders except that the first heading is Image instead of Name.
     */
    public static String[] getColumnHeadersWithImage() {
        return new String[]{
                "Image", "Location", "Indications", "Point Category", "Notes"
        };
    }

    /**
     * Drops the name heading, leaving four entries that line up with indexes 1 to 4 of the other
     * arrays.
     */
    public static String[] getShortColumnHeaders() {
        return new String[]{
                "Location", "Indications", "Point Category", "Notes"
        };
    }

    public static int[] getColumnIndexes() {
        return new int[]{0, 1, 2, 3, 4};
    }

    public static boolean[] getColumnFlags() {
        return new boolean[]{false, false, false, false, false};
    }

    /**
     * Returns one count row per schema; UNION ALL keeps both rows even when the two counts are
     * equal, which plain UNION would merge into one. Unfiltered, every main row is counted but
     * only user rows with _id above 1000.
     */
    public static String buildRecordCountQuery(SQLiteDatabase db, SearchParams sp) {
        String strIds = "";
        boolean useIds = false;
        boolean favoritesOnly = sp.isAuricularFavoritesOnly();
        String favoriteIds = sp.getAuricularFavoriteIds();
        if (favoritesOnly && favoriteIds.length() > 0) {
            strIds = DbUtils.buildInClause(TABLE_NAME, "_id", favoriteIds);
            if (strIds.length() > 0)
                useIds = true;
        }
        if (useIds) {
            return getMainCountQuery()
                    + " WHERE (main" + strIds + ")"
                    + "  UNION ALL " + getUserCountQuery()
                    + " WHERE (userDB" + strIds + ")"
                    + "  AND userDB." + TABLE_NAME + "._id>1000 ";
        }
        return getMainCountQuery() + " UNION ALL " + getUserCountQuery()
                + " WHERE userDB.auricular._id>1000";
    }

    public static String buildCountByIdQuery(int recordId) {
        // Locale.US keeps the id in ASCII digits whatever the device locale.
        return String.format(Locale.US, "SELECT count(_id) FROM userDB.auricular WHERE _id=%d", recordId);
    }

    /**
     * Every main row plus the user rows with _id above 1000, sorted by name.
     */
    public static String buildAllRecordsQuery() {
        return getMainListQuery()
                + " UNION " + getUserListQuery()
                + " WHERE userDB." + TABLE_NAME + "._id>1000 ORDER BY 2";
    }

    /**
     * Same shape as buildRecordCountQuery but returning rows instead of counts; with favourites
     * on, both sides keep only listed ids and user rows still need _id above 1000.
     */
    public static String buildRecordListQuery(SQLiteDatabase db, SearchParams sp) {
        String strIds = "";
        boolean useIds = false;
        boolean favoritesOnly = sp.isAuricularFavoritesOnly();
        String favoriteIds = sp.getAuricularFavoriteIds();
        if (favoritesOnly && favoriteIds.length() > 0) {
            strIds = DbUtils.buildInClause(TABLE_NAME, "_id", favoriteIds);
            if (strIds.length() > 0)
                useIds = true;
        }
        if (useIds) {
            return getMainListQuery() + " WHERE (main" + strIds + ")"
                    + "  UNION " + getUserListQuery() + " WHERE (userDB" + strIds
                    + ")"
                    + "  AND userDB." + TABLE_NAME + "._id>1000 ORDER BY 2";
        }
        return getMainListQuery() + " UNION " + getUserListQuery()
                + " WHERE userDB." + TABLE_NAME + "._id>1000 ORDER BY 2";
    }

    public static String buildPointCatQuery(String category) {
        // Quotes are doubled so a category such as Ear's Apex stays inside the literal. LIKE with
        // no wildcards acts as an equality test that SQLite makes case-insensitive for ASCII
        // letters.
        String safeCategory = escapeSql(category);
        return getMainListQuery() + " WHERE main." + TABLE_NAME + ".pointcat LIKE '" + safeCategory
                + "'  UNION " + getUserListQuery() + " WHERE userDB." + TABLE_NAME + ".pointcat LIKE '"
                + safeCategory + "'  AND userDB." + TABLE_NAME + "._id>1000 ORDER BY 2 ";
    }

    public static String buildNadaQuery() {
        // Main rows are chosen by their nada flag, but the user side lists the flag columns as
        // constant 0, so user rows are matched by their category text instead.
        return getMainListQuery() + " WHERE main." + TABLE_NAME + ".nada=1"
                + "  UNION " + getUserListQuery() + " WHERE userDB." + TABLE_NAME + ".pointcat LIKE 'NADA'"
                + " AND userDB." + TABLE_NAME + "._id>1000 ORDER BY 2 ";
    }

    /**
     * Same pattern as buildNadaQuery: the battlefield flag for main rows and the Battlefield
     * category for user rows; the three queries after it follow it for their own flag.
     */
    public static String buildBattlefieldQuery() {
        return getMainListQuery() + " WHERE main." + TABLE_NAME + ".battlefield=1"
                + "  UNION " + getUserListQuery() + " WHERE userDB." + TABLE_NAME + ".pointcat LIKE 'Battlefield'"
                + " AND userDB." + TABLE_NAME + "._id>1000 ORDER BY 2 ";
    }

    public static String buildAcacdQuery() {
        return getMainListQuery() + " WHERE main." + TABLE_NAME + ".acacd=1"
                + "  UNION " + getUserListQuery() + " WHERE userDB." + TABLE_NAME + ".pointcat LIKE 'ACACD'"
                + " AND userDB." + TABLE_NAME + "._id>1000 ORDER BY 2 ";
    }

    public static String buildStopSmokingQuery() {
        return getMainListQuery() + " WHERE main." + TABLE_NAME + ".stopsmoking=1"
                + "  UNION " + getUserListQuery() + " WHERE userDB." + TABLE_NAME + ".pointcat LIKE 'Stop Smoking'"
                + " AND userDB." + TABLE_NAME + "._id>1000 ORDER BY 2 ";
    }

    public static String buildWeightLossQuery() {
        return getMainListQuery() + " WHERE main." + TABLE_NAME + ".weightloss=1"
                + "  UNION " + getUserListQuery() + " WHERE userDB." + TABLE_NAME + ".pointcat LIKE 'Weight Loss'"
                + " AND userDB." + TABLE_NAME + "._id>1000 ORDER BY 2 ";
    }

    /**
     * Rebuilds a comma list as a parenthesised integer list, e.g. "3,17,42" gives "(3,17,42)".
     * Each item passes through Integer.parseInt, so a blank, spaced or non-numeric item, including
     * the single empty item an empty input splits into, throws NumberFormatException.
     */
    public static String buildIdInClause(String selectedRows) {
        StringBuffer bufIds = new StringBuffer("(");
        String[] astrItems = selectedRows.split(",");
        boolean first = true;
        for (int index = 0; index < astrItems.length; index++) {
            if (first) {
                first = false;
                bufIds.append(String.format(Locale.US, "%d",
                        Integer.parseInt(astrItems[index])));
            } else {
                bufIds.append(String.format(Locale.US, ",%d",
                        Integer.parseInt(astrItems[index])));
            }
        }
        bufIds.append(')');
        return bufIds.toString();
    }

    /**
     * Produces a DELETE plus INSERT script for one user record, or an empty string when userDB has
     * no row with this id.
     */
    public static String buildRecordSql(int id, SQLiteDatabase db) {
        StringBuffer bufRec = new StringBuffer();
        String search = buildCountByIdQuery(id);

        int cnt = DbUtils.queryInt(search, db);
        if (0 == cnt) {
            bufRec.append("");
        } else {
            // Fills the static fields that the INSERT values below read; where both schemas have
            // the id, the user values are the ones used.
            loadCompleteRecord(id, db);
            // Ids below 1000 keep their number and are deleted by id; any other id, 1000 included,
            // is deleted by point name, and the INSERT writes the literal text !@! in the _id slot
            // instead of a number.
            if (id < 1000) {
                bufRec.append(String.format(Locale.US,
                        "DELETE from %s WHERE _id=%d;",
                        "userDB." + TABLE_NAME, id));
                bufRec.append(String.format(Locale.US,
                        "INSERT INTO %s (_id,point,location,indication,screenrow,"
                                + "screencolumn,pointcat,notes,alt_image) VALUES (%d,",
                        "userDB." + TABLE_NAME, id));
            } else {
                bufRec.append(String.format(Locale.getDefault(),
                        "DELETE from %s WHERE point='%s';",
                        "userDB." + TABLE_NAME, escapeSql(pointName.trim())));
                bufRec.append(String.format(Locale.getDefault(),
                        "INSERT INTO %s (_id,point,location,indication,screenrow,"
                                + "screencolumn,pointcat,notes,alt_image) VALUES (%s,",
                        "userDB." + TABLE_NAME, "!@!"));
            }
            // screenrow and screencolumn are written as 0 and alt_image as empty, so the stored
            // image path is not carried over. Quotes in each text value are doubled for the SQL
            // literal, e.g. Ear's Apex becomes 'Ear''s Apex'.
            bufRec.append(String.format(Locale.US,
                    "'%s','%s','%s',%d,%d,'%s','%s','')",
                    pointName.replaceAll("'", "''"),
                    location.replaceAll("'", "''"),
                    indication.replaceAll("'", "''"),
                    0,
                    0,
                    pointCategory.replaceAll("'", "''"),
                    notes.replaceAll("'", "''")));
        }
        return bufRec.toString();
    }

    /**
     * Joins the scripts for a comma list of ids with {[]} between them, e.g. "5,1200" gives the
     * script for 5, then {[]}, then the script for 1200. An empty script after the first becomes a
     * single space so two separators are never adjacent, while an empty first script stays empty.
     * A null or empty list gives an empty string; a non-numeric id throws NumberFormatException.
     */
    public static String buildRecordsSql(String selectedItems, SQLiteDatabase db) {
        StringBuffer bufRecs = new StringBuffer();
        if (null != selectedItems && selectedItems.length() != 0) {
            String[] astrItems = selectedItems.split(",");
            int idValue = 0;
            boolean first = true;
            for (String selectedItem : astrItems) {
                idValue = Integer.valueOf(selectedItem);
                String strRec = buildRecordSql(idValue, db);
                if (first) {
                    bufRecs.append(String.format(Locale.getDefault(), "%s", strRec));
                    first = false;
                } else {
                    bufRecs.append(String.format(Locale.getDefault(),
                            "%s%s", "{[]}",
                            strRec.length() == 0 ? " " : strRec));
                }
            }
        }
        return bufRecs.toString();
    }

    /**
     * Reads the main row, then the user row, for one id into the static fields; when both exist
     * the user values overwrite the main ones, and imagePath and imageType come only from the user
     * row. SQL and null-pointer failures are logged instead of thrown, so the caller cannot tell a
     * failed load from a successful one.
     */
    public static void loadCompleteRecord(int id, SQLiteDatabase db) {
        String sql = "";
        SQLiteCursor cursor = null;
        try {
            // Reset first so an image path from the previously loaded point is never reused when
            // this id has no user row.
            imagePath = null;
            // buildMainSelectQuery ends in WHERE, so only the id test is appended.
            sql = buildMainSelectQuery() + "main." + TABLE_NAME + "._id=" + Integer.toString(id);
            if (AppUtils.debugEnabled)
                Log.d("A:loadCompleteRecord-S", sql);
            try {
                cursor = (SQLiteCursor) db.rawQuery(sql, null);
                int count = cursor.getCount();
                if (AppUtils.debugEnabled) {
                    Log.d("A:loadCompleteRecord-S", "query count = " + Integer.toString(count));
                    Log.d("A:loadCompleteRecord-S", "column count = '" +
                            Integer.toString(cursor.getColumnCount()) + "' ");
                }
                if (cursor.moveToFirst()) {
                    if (cursor.moveToFirst()) {
                        // Indexes follow buildMainSelectQuery: 1 point, 2 location, 3 indication,
                        // 4 pointcat and 22 notes; adding or moving a column there shifts these.
                        pointName = cursor.getString(1);
                        location = cursor.getString(2);
                        indication = cursor.getString(3);
                        pointCategory = cursor.getString(4);
                        notes = cursor.getString(22);
                    }
                }
            } catch (SQLException sqe) {
                DbUtils.logSqlException(sqe);
            } catch (NullPointerException npe) {
                Crashlytics.getInstance().core.setString("myVariable", sql);
                Crashlytics.getInstance().core.logException(npe);
            }
        } finally {
            // Closed in finally so the cursor is released on the success path and after a caught
            // exception alike.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        // User data
        SQLiteCursor userCursor = null;
        try {
            // buildUserDetailQuery returns its columns in a different order from the main query:
            // location, indication, pointcat, notes, point, alt_image, at indexes 0 to 5.
            String userSql = buildUserDetailQuery()
                    + "userDB." + TABLE_NAME + "._id=" + Integer.toString(id);
            if (AppUtils.debugEnabled)
                Log.d("A:loadCompleteRecord-U", userSql);
            try {
                userCursor = (SQLiteCursor) db.rawQuery(userSql, null);
                int count = userCursor.getCount();
                if (AppUtils.debugEnabled) {
                    Log.d("A:loadCompleteRecord-U", "query count = " + Integer.toString(count));
                    Log.d("A:loadCompleteRecord-U", "column count = '" +
                            Integer.toString(userCursor.getColumnCount()) + "' ");
                }
                if (userCursor.moveToFirst()) {
                    location = userCursor.getString(0);
                    indication = userCursor.getString(1);
                    pointCategory = userCursor.getString(2);
                    notes = userCursor.getString(3);
                    // Only the user name is trimmed; a name from the main row is stored as read.
                    pointName = userCursor.getString(4).trim();
                    imagePath = userCursor.getString(5);
                    if (null != imagePath && imagePath.length() > 0) {
                        // A path containing png anywhere is treated as PNG and every other
                        // non-empty path as JPEG, so p.png.bak still yields png.
                        if (imagePath.contains("png"))
                            imageType = "png";
                        else
                            imageType = "jpeg";
                    }
                }
            } catch (SQLException sqe) {
                DbUtils.logSqlException(sqe);
            } catch (NullPointerException npe) {
                Crashlytics.getInstance().core.setString("myVariable", userSql);
                Crashlytics.getInstance().core.logException(npe);
            }
        } finally {
            if (userCursor != null && !userCursor.isClosed()) {
                userCursor.close();
            }
        }
    }

    /**
     * Returns a message naming the Name field when the point entry is blank or holds a line break
     * after trimming, otherwise an empty string. Values are trimmed first, so "Shen Men\n" passes
     * while "Shen\nMen" fails, and a missing point key also passes. Every value must be a String
     * or null, or the cast throws ClassCastException.
     */
    public static String checkPointFormat(ContentValues cv) {
        boolean ru = true;

        Iterator<?> it = cv.valueSet().iterator();
        Map.Entry<?, ?> pairs;
        String fieldkey;
        String fieldvalue;

        while (it.hasNext()) {
            pairs = (Map.Entry<?, ?>) it.next();

            fieldkey = pairs.getKey().toString();
            fieldvalue = (String) pairs.getValue();

            if (null == fieldvalue)
                fieldvalue = "";

            fieldvalue = fieldvalue.trim();

            if (fieldkey.equalsIgnoreCase("point")) {
                if (fieldvalue.trim().length() == 0 || fieldvalue.trim().contains("\n"))
                    ru = false;
            }
        }
        return (!ru) ? String.format(Locale.getDefault(), "The \"%s\" field has an incorrect format.", "Name") : "";
    }

    /**
     * Returns the format error if there is one, and only otherwise looks for empty required
     * fields. point and pointcat are always required; location and indication only when
     * useDefaultValues is false.
     */
    public static String checkRecordReady(boolean useDefaultValues, ContentValues cv) {
        String msg = "";

        String formatMessage = checkPointFormat(cv);
        if (formatMessage.length() > 0) {
            msg = formatMessage;
        } else {
            Iterator<?> it = cv.valueSet().iterator();
            Map.Entry<?, ?> pairs;
            String fieldkey;
            String fieldvalue;
            Log.d("isRecordReady", "ContentValue Length :: " + cv.size());
            while (it.hasNext()) {
                pairs = (Map.Entry<?, ?>) it.next();

                fieldkey = pairs.getKey().toString();
                fieldvalue = (String) pairs.getValue();

                if (null == fieldvalue)
                    fieldvalue = "";

                fieldvalue = fieldvalue.trim();

                // Names accumulate in valueSet order, which ContentValues does not fix; e.g. with
                // useDefaultValues false and empty pointcat and location the result is: The
                // following fields have not been filled-in: "Point Category" "Location" .
                if (fieldkey.equalsIgnoreCase("point")) {
                    if (fieldvalue.length() == 0)
                        msg = String.format(Locale.getDefault(), "%s\"Point\" ", msg);
                } else if (fieldkey.equalsIgnoreCase("pointcat")) {
                    if (fieldvalue.length() == 0)
                        msg = String.format(Locale.getDefault(), "%s\"Point Category\" ", msg);
                } else if (fieldkey.equalsIgnoreCase("location")) {
                    if (!useDefaultValues)
                        if (fieldvalue.length() == 0)
                            msg = String.format(Locale.getDefault(), "%s\"Location\" ", msg);
                } else if (fieldkey.equalsIgnoreCase("indication")) {
                    if (!useDefaultValues)
                        if (fieldvalue.length() == 0)
                            msg = String.format(Locale.getDefault(), "%s\"Indications\" ", msg);
                }
                Log.d("isRecordReady", "Key:" + fieldkey + ", values:" + (fieldvalue == null ? null : fieldvalue.toString()));
            }

            if (msg.length() > 0)
                msg = String.format(Locale.getDefault(), "The following fields have not been filled-in: %s.", msg);
        }

        return msg;
    }

    /**
     * Returns true when no main or user point with this name exists yet.
     */
    public static boolean pointExists(String point, SQLiteDatabase db) {
        SQLiteCursor crs = null;
        boolean ret = true;
        try {
            String safePoint = escapeSql(point);
            // The same quote-doubled name fills both %s slots of getPointLookupQuery, checking
            // main and userDB in one UNION; LIKE makes the match case-insensitive for ASCII
            // letters.
            String sql = String.format(Locale.getDefault(),
                    getPointLookupQuery(), safePoint, safePoint);
            try {
                crs = (SQLiteCursor) db.rawQuery(sql, null);
                // Any returned row counts as a match and turns the result false. If the query
                // throws SQLException the result stays true.
                if (crs.moveToFirst()) {
                    crs.getInt(0);
                    ret = false;
                }
            } catch (SQLException sqe) {
                DbUtils.logSqlException(sqe);
            }
        } finally {
            if (crs != null && !crs.isClosed()) {
                crs.close();
            }
        }

        return ret;
    }

    /**
     * Rewrites the image paths of user rows whose alt_image starts with oldChar, one UPDATE per
     * row. String.replace swaps every occurrence of oldChar in the path, not only the leading one:
     * with oldChar /a/ and newChar /b/, /a/x/a/p.png becomes /b/x/b/p.png.
     */
    public static boolean replaceAltImagePrefix(String oldChar, String newChar, SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(),
                "SELECT _id, alt_image FROM %s WHERE alt_image LIKE '%s%%'",
                "userDB." + TABLE_NAME, escapeSql(oldChar));

        SQLiteCursor cursor = null;
        boolean retVal = false;
        try {
            try {
                cursor = (SQLiteCursor) db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(0);
                        String imagePath = cursor.getString(1);
                        imagePath = imagePath.replace(oldChar, newChar);
                        sql = String.format(Locale.US,
                                "UPDATE %s SET alt_image='%s' WHERE _id=%d",
                                "userDB." + TABLE_NAME, escapeSql(imagePath), id);
                        db.execSQL(sql);
                    } while (cursor.moveToNext());
                }
                // Reached also when no row matches, so true means no SQLException occurred, not
                // that anything changed; rows updated before a failure stay updated, since no
                // transaction is opened here.
                retVal = true;
            } catch (SQLException sqe) {
                DbUtils.logSqlException(sqe);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return retVal;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // ========================================================================
    // BEGIN HTML RENDERING
    // ========================================================================

    public static String buildHtmlDetail(int id, SQLiteDatabase db, Activity ac) {
        // Builds one-column table rows for name, image, location, indication, category and notes.
        // The img src carries the type jpeg and the token a1a2a3a4a, both replaced below once the
        // image has been encoded.
        StringBuffer bufRec = new StringBuffer();
        // Must run before renderPointImage below, which reads the imagePath this sets.
        loadCompleteRecord(id, db);
        bufRec.append(String.format("<tr>" +
                        "<tr class=\"titleRow\">" +
                        "<td class=\"majorTitleCell\"><h3>%s</h3>" +
                        "</td></tr>" +
                        "</tr>",
                pointName));

        Log.i("SBEL", String.format(Locale.getDefault(), "Auricular - %s", pointName));
        bufRec.append(String.format("<tr>" +
                        "<td style=\"text-align: center;\">" +
                        "<img width=\"280\" alt=\"Image\" src='data:image/%s;charset=utf-8;base64,a1a2a3a4a' />" +
                        "</td></tr>",
                "jpeg"));

        bufRec.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Location"));
        bufRec.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", location));

        bufRec.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Indication"));
        bufRec.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", indication));

        bufRec.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Point Category"));
        bufRec.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", pointCategory));

        bufRec.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Notes"));
        bufRec.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", notes));

        String result = bufRec.toString();
        // Line breaks in field text become <br>; this runs before the base64 text is inserted, so
        // the image data is not altered by it.
        result = result.replaceAll("\\n", "<br>");
        String imageBytes = renderPointImage(id, db, ac);

        // Only when an image came back is the buffer replaced by result; otherwise the text as
        // first built is returned. When imageType is set, every jpeg in result becomes that type
        // before the token is swapped for the base64 data.
        if (null != imageBytes && imageBytes.length() > 0) {
            if (null != imageType && imageType.length() > 0)
                result = result.replace("jpeg", imageType);
            bufRec.setLength(0);
            bufRec.append(result.replace("a1a2a3a4a", imageBytes));
        }

        return bufRec.toString();
    }

    /**
     * Returns the point's image as base64, or null when none could be made. A user image path
     * loaded by loadCompleteRecord wins; otherwise the point is drawn onto the bundled auricular
     * drawable from its main-table coordinates, and only when the id matches exactly one row.
     */
    public static String renderPointImage(int id, SQLiteDatabase db, Activity activity) {
        PointRecord pr = new PointRecord();
        String sql;
        SQLiteCursor crs = null;
        String encodedImage = null;
        Bitmap originalImage = null;
        BitmapDrawable scaledImage = null;

        try {
            // Loads saved settings on each call to refresh the shared
            // MainFragment2.pointColorsEnabled flag read below.
            SearchParams p = new SearchParams();
            p.load(db);
            MainFragment2.pointColorsEnabled = p.isPointColorEnabled();

            // Gives the main select followed by main.auricular._id= and the id; %s renders the int
            // id through toString, so its digits do not depend on the locale.
            sql = String.format(Locale.getDefault(), "%s %s%s=%s",
                    buildMainSelectQuery(), "main." + TABLE_NAME + ".", "_id", id);

            try {
                if (null != imagePath && imagePath.length() > 0) {
                    originalImage = AppUtils.loadBitmap(imagePath);
                    scaledImage = AppUtils.scaleToDrawable(activity.getResources(), originalImage, imagePath,
                            MainFragment2.imageScale, activity.getWindow());
                } else {
                    crs = (SQLiteCursor) db.rawQuery(sql, null);
                    int count = crs.getCount();
                    if (crs.moveToFirst()) {
                        if (count == 1) {
                            pr.pointId = crs.getInt(0);
                            pr.scalpLabel = null;
                            pr.pointName = crs.getString(1);
                            pr.imageName = TABLE_NAME;
                            // Indexes map to buildMainSelectQuery: 5 depth into shapeType, 6 to 15
                            // the five row and column pairs as y and x, 16 blocksz, 17 blockdir,
                            // 18 label into placement, 19 to 21 the colors and 28 and 29 the label
                            // row and column.
                            pr.shapeType = crs.getString(5);
                            pr.y1 = crs.getInt(6);
                            pr.x1 = crs.getInt(7);
                            pr.y2 = crs.getInt(8);
                            pr.x2 = crs.getInt(9);
                            pr.y3 = crs.getInt(10);
                            pr.x3 = crs.getInt(11);
                            pr.y4 = crs.getInt(12);
                            pr.x4 = crs.getInt(13);
                            pr.y5 = crs.getInt(14);
                            pr.x5 = crs.getInt(15);
                            pr.shapeLength = crs.getInt(16);
                            pr.shapeOrientation = crs.getString(17);
                            pr.placement = crs.getString(18);
                            // A color flag of exactly 1 turns that channel on, so red, green and
                            // blue flags of 1, 1, 0 give 255, 128, 0.
                            pr.red = crs.getFloat(19) == 1 ? 255 : 0;
                            pr.green = crs.getFloat(20) == 1 ? 128 : 0;
                            pr.blue = crs.getFloat(21) == 1 ? 255 : 0;
                            pr.labelY = crs.getInt(28);
                            pr.labelX = crs.getInt(29);
                            // Coordinate slots 6 to 8 have no columns in this table and are set to
                            // -1.
                            pr.x6 = -1;
                            pr.y6 = -1;
                            pr.x7 = -1;
                            pr.y7 = -1;
                            pr.y8 = -1;
                            pr.x8 = -1;

                            // With point colors turned off, all three channels are zeroed whatever
                            // the flags said.
                            if (!MainFragment2.pointColorsEnabled) {
                                pr.red = 0;
                                pr.green = 0;
                                pr.blue = 0;
                            }

                            int drawnImageId = R.drawable.auricular;
                            String drawnImageName = activity.getResources().getResourceEntryName(drawnImageId);
                            // The drawable is decoded at 280 by 280, the same width the HTML img
                            // tag uses.
                            originalImage = AppUtils.decodeResource(activity.getResources(), drawnImageId, 280, 280);
                            PointDraw ps = new PointDraw(activity, originalImage,
                                    originalImage.getHeight(), originalImage.getWidth());
                            ps.setMyDataImageWithDrawing(drawnImageName, pr);
                            scaledImage = AppUtils.scaleToDrawable(activity.getResources(),
                                    ps.getBuffer(), drawnImageName, MainFragment2.imageScale, activity.getWindow());
                            // Both bitmaps are recycled once the scaled drawable has been built
                            // from them.
                            AppUtils.recycleBitmap(ps.getBuffer());
                            AppUtils.recycleBitmap(originalImage);
                        }
                    }
                }
                // If neither branch produced a drawable, scaledImage is null here and the
                // NullPointerException caught below leaves the result null.
                encodedImage = AppUtils.toBase64(scaledImage.getBitmap());
                AppUtils.recycleBitmap(scaledImage.getBitmap());
            } catch (SQLException sqe) {
                DbUtils.logSqlException(sqe);
            } catch (NullPointerException npe) {
                // No image could be drawn for this point.
            }
        } finally {
            if (crs != null && !crs.isClosed()) {
                crs.close();
            }
        }
        return encodedImage;
    }

    // ========================================================================
    // BEGIN BASE QUERY BUILDERS
    // ========================================================================

    public static String buildPointDrawQuery() {
        // Ends in WHERE, so the caller must append a condition; columns come back in
        // POINT_DRAW_COLS order.
        return "SELECT " + POINT_DRAW_COLS + "FROM main." + TABLE_NAME
                + " WHERE ";
    }

    public static String buildMaxIdQuery() {
        return "SELECT MAX(_id) FROM userDB." + TABLE_NAME;
    }

    public static String buildDeleteTempRowQuery() {
        return "DELETE FROM userDB." + TABLE_NAME + " WHERE _id = -1";
    }

    public static String buildDedupeQuery() {
        // Keeps only the most recently inserted row for each _id in t_auricular: rows with _id 7
        // at rowids 10, 11 and 12 lose 10 and 11.
        return "DELETE FROM t_" + TABLE_NAME
                + " WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_" + TABLE_NAME + " GROUP by _id)";
    }

    public static String buildMainSelectQuery() {
        // loadCompleteRecord and renderPointImage read this cursor by position (0 _id, 1 point, 2
        // location, 3 indication, 4 pointcat, 5 depth, 6 to 15 row and column pairs, 16 blocksz,
        // 17 blockdir, 18 label, 19 to 21 colors, 22 notes, 23 to 27 flags, 28 lblRow, 29 lblCol),
        // so any change in order must be matched there.
        return "SELECT main." + TABLE_NAME + "._id, "
                + "main." + TABLE_NAME + ".point, "
                + "main." + TABLE_NAME + ".location, "
                + "main." + TABLE_NAME + ".indication, "
                + "main." + TABLE_NAME + ".pointcat, "
                + "main." + TABLE_NAME + ".depth, "
                + "main." + TABLE_NAME + ".row1, "
                + "main." + TABLE_NAME + ".col1, "
                + "main." + TABLE_NAME + ".row2, "
                + "main." + TABLE_NAME + ".col2, "
                + "main." + TABLE_NAME + ".row3, "
                + "main." + TABLE_NAME + ".col3, "
                + "main." + TABLE_NAME + ".row4, "
                + "main." + TABLE_NAME + ".col4, "
                + "main." + TABLE_NAME + ".row5, "
                + "main." + TABLE_NAME + ".col5, "
                + "main." + TABLE_NAME + ".blocksz, "
                + "main." + TABLE_NAME + ".blockdir,"
                + "main." + TABLE_NAME + ".label, "
                + "main." + TABLE_NAME + ".red, "
                + "main." + TABLE_NAME + ".green, "
                + "main." + TABLE_NAME + ".blue, "
                + "main." + TABLE_NAME + ".notes, "
                + "main." + TABLE_NAME + ".nada, "
                + "main." + TABLE_NAME + ".battlefield, "
                + "main." + TABLE_NAME + ".acacd, "
                + "main." + TABLE_NAME + ".stopsmoking, "
                + "main." + TABLE_NAME + ".weightloss, "
                + "main." + TABLE_NAME + ".lblRow, "
                + "main." + TABLE_NAME + ".lblCol "
                + "FROM main." + TABLE_NAME
                + " WHERE ";
    }

    public static String buildPointByIdQuery() {
        // The table name is unqualified, so SQLite resolves it by searching temp, then main, then
        // attached databases; the caller fills %d.
        return "SELECT point FROM " + TABLE_NAME + " WHERE _id=%d";
    }

    public static String getPointLookupQuery() {
        // pointExists fills both %s slots with the same quote-doubled name.
        return "SELECT _id FROM main." + TABLE_NAME + " WHERE point LIKE '%s' UNION "
                + "SELECT _id FROM userDB." + TABLE_NAME + " WHERE point LIKE '%s'";
    }

    public static String buildUserPointLookupQuery() {
        // The same lookup limited to userDB, with one %s slot.
        return "SELECT _id FROM userDB." + TABLE_NAME + " WHERE point LIKE '%s'";
    }

    public static String getMainListQuery() {
        // Both list templates return eight columns in the same order, as UNION requires; point is
        // the second column, which ORDER BY 2 sorts on.
        return "SELECT main." + TABLE_NAME + "._id, "
                + "main." + TABLE_NAME + ".point, "
                + "main." + TABLE_NAME + ".pointcat, "
                + "main." + TABLE_NAME + ".nada, "
                + "main." + TABLE_NAME + ".battlefield, "
                + "main." + TABLE_NAME + ".acacd, "
                + "main." + TABLE_NAME + ".stopsmoking, "
                + "main." + TABLE_NAME + ".weightloss "
                + "FROM main." + TABLE_NAME + " ";
    }

    public static String getUserListQuery() {
        return "SELECT userDB." + TABLE_NAME + "._id, "
                + "userDB." + TABLE_NAME + ".point, "
                + "userDB." + TABLE_NAME + ".pointcat, "
                + "0, 0, 0, 0, 0 "  // placeholders for the main table's flag columns
                + "FROM userDB." + TABLE_NAME + " ";
    }

    public static String getMainListWithExtraQuery() {
        // %s is a ninth column, filled in by buildLocalizedSearchQuery.
        return "SELECT main." + TABLE_NAME + "._id, "
                + "main." + TABLE_NAME + ".point, "
                + "main." + TABLE_NAME + ".pointcat, "
                + "main." + TABLE_NAME + ".nada, "
                + "main." + TABLE_NAME + ".battlefield, "
                + "main." + TABLE_NAME + ".acacd, "
                + "main." + TABLE_NAME + ".stopsmoking, "
                + "main." + TABLE_NAME + ".weightloss, %s "
                + "FROM main." + TABLE_NAME + " ";
    }

    public static String getUserListWithExtraQuery() {
        return "SELECT userDB." + TABLE_NAME + "._id, "
                + "userDB." + TABLE_NAME + ".point, "
                + "userDB." + TABLE_NAME + ".pointcat, "
                + "0, 0, 0, 0, 0, %s "
                + "FROM userDB." + TABLE_NAME + " ";
    }

    public static String getMainCountQuery() {
        return "SELECT COUNT(main." + TABLE_NAME + "._id) FROM main." + TABLE_NAME + " ";
    }

    public static String getUserCountQuery() {
        // Has no WHERE of its own; callers append one, such as the _id>1000 test in
        // buildRecordCountQuery.
        return "SELECT COUNT(userDB." + TABLE_NAME + "._id) FROM userDB." + TABLE_NAME + " ";
    }

    /**
     * Returns the same text as getUserCountQuery.
     */
    public static String buildUserCountAltQuery() {
        return "SELECT COUNT(userDB." + TABLE_NAME + "._id) FROM userDB." + TABLE_NAME + " ";
    }

    public static String buildDistinctCategoryCountQuery() {
        return "SELECT COUNT(DISTINCT main." + TABLE_NAME + ".pointcat)+5 FROM main." + TABLE_NAME + " ";
    }

    public static String buildUserDetailQuery() {
        return "SELECT userDB." + TABLE_NAME + ".location, "
                + "userDB." + TABLE_NAME + ".indication, "
                + "userDB." + TABLE_NAME + ".pointcat, "
                + "userDB." + TABLE_NAME + ".notes, "
                + "userDB." + TABLE_NAME + ".point, "
                + "userDB." + TABLE_NAME + ".alt_image "
                + "FROM userDB." + TABLE_NAME + " WHERE ";
    }

    public static String buildDistinctCategoriesQuery() {
        // Categories come from main only, so a category found only in user rows is not listed.
        return "SELECT DISTINCT main." + TABLE_NAME + ".pointcat FROM main." + TABLE_NAME + " ORDER BY main." + TABLE_NAME + ".pointcat ";
    }

    public static String buildGroupedByCategoryQuery() {
        // Returns one row per category; SQLite takes the other columns from one row within each
        // group.
        return "SELECT main." + TABLE_NAME + "._id, "
                + "main." + TABLE_NAME + ".point, "
                + "main." + TABLE_NAME + ".pointcat, "
                + "main." + TABLE_NAME + ".nada, "
                + "main." + TABLE_NAME + ".battlefield, "
                + "main." + TABLE_NAME + ".acacd, "
                + "main." + TABLE_NAME + ".stopsmoking, "
                + "main." + TABLE_NAME + ".weightloss "
                + "FROM main." + TABLE_NAME + " GROUP BY main." + TABLE_NAME + ".pointcat ORDER BY main." + TABLE_NAME + ".pointcat ";
    }
    // END BASE QUERY BUILDERS

    // ========================================================================
    // Names the lists, the detail and add screens, the favorites and the e-mail export use for
    // the builders above
    // ========================================================================

    public static String buildDefaultQuery(SQLiteDatabase db, SearchParams sp) {
        // Each of these three names returns the default list from buildRecordListQuery.
        return buildRecordListQuery(db, sp);
    }

    public static String buildSelect(SQLiteDatabase db, SearchParams sp) {
        return buildRecordListQuery(db, sp);
    }

    public static String selectSql(SQLiteDatabase db, SearchParams sp) {
        return buildRecordListQuery(db, sp);
    }

    /** The points whose ids are in the clause (".auricular._id IN (...)"). */
    public static String buildFilterQuery(String idClause) {
        return buildIdUnionQuery(idClause);
    }

    /**
     * Returns the same query as buildFilterQuery.
     */
    public static String buildNamedQuery(String idClause) {
        return buildIdUnionQuery(idClause);
    }

    public static String buildWhereQuery(String whereMain, String whereUser, SQLiteDatabase db, SearchParams sp) {
        // Alias of the four-argument buildSearchQuery.
        return buildSearchQuery(whereMain, whereUser, db, sp);
    }

    /** Search that also returns the matched field, as buildLocalizedSearchQuery. */
    public static String buildSearchQuery(String tMainKey, String whereMain, String tUserKey, String whereUser,
            SQLiteDatabase db, SearchParams sp) {
        return buildLocalizedSearchQuery(tMainKey, whereMain, tUserKey, whereUser, db, sp);
    }

    public static String buildPhraseQuery(String tMainKey, String whereMain, String tUserKey, String whereUser,
            SQLiteDatabase db, SearchParams sp) {
        return buildLocalizedSearchQuery(tMainKey, whereMain, tUserKey, whereUser, db, sp);
    }

    public static String createTempTableSql(String table) {
        // Clears the table with DELETE instead of creating it, so the table must already exist.
        return buildDelete(table);
    }

    public static String insertTempTableSql(String table, String cols) {
        // Delegates to buildInsert, so cols decides whether xyz is included.
        return buildInsert(table, cols);
    }

    public static String finishTempTableSql() {
        // finishTempTableSql, buildPostInsertStatement and buildIndex all return the same dedupe
        // statement on t_auricular, whatever table was filled.
        return buildDedupeQuery();
    }

    public static String buildPostInsertStatement() {
        return buildDedupeQuery();
    }

    public static String buildIndex() {
        return buildDedupeQuery();
    }

    public static String[] mainSearchFields() {
        return getMainColumnPaths();
    }

    public static String[] auxSearchFields() {
        return getUserColumnPaths();
    }

    public static boolean[] searchTableNames() {
        // Returns the per-field flags from getColumnFlags, not table names.
        return getColumnFlags();
    }

    public static String maxIdQuery() {
        return buildMaxIdQuery();
    }

    public static String pointDetailCountSql(int recordId) {
        return buildCountByIdQuery(recordId);
    }

    /** Prefix for DatabaseHelper.existsById, which appends the WHERE. */
    public static String buildUserCountQuery() {
        return getUserCountQuery();
    }

    public static String htmlForId(int id, SQLiteDatabase db, Activity ac) {
        // Renders the detail HTML and, through it, reloads the static record fields.
        return buildHtmlDetail(id, db, ac);
    }

    public static String validate(boolean useDefaultValues, ContentValues cv) {
        // validate and validatePoint both run the full checkRecordReady, format check included.
        return checkRecordReady(useDefaultValues, cv);
    }

    public static String validatePoint(boolean useDefaultValues, ContentValues cv) {
        return checkRecordReady(useDefaultValues, cv);
    }
}
