/*
 * Builds SQL strings for the six-channel records kept in two attached databases, main and userDB,
 * and reads and checks single records. List and search queries select each row's _id and
 * lowercased pathology from both tables and merge them with UNION. The temp-table steps clear
 * t_sixchannels, fill it from such a select, then keep one row per _id. loadCompleteRecord fills
 * static fields that buildRecordHtml then formats, so it must run first, and the fields keep the
 * last loaded record between calls. Form input passes validatePathology before
 * getMissingFieldsMessage scans it for blank fields.
 */
package com.drasalin.tcmaid.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.drasalin.tcmaid.misc.AppUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Queries and record helpers for the six-channel (six stages) table.
 */
public class SixChannelsQueries {
    /**
     * Sorts by the stage prefix of the the_pathology alias, so any query using it must select that
     * alias. For example, 'shao yang ...' gets 2 and sorts after every 'yang ming' row, with ties
     * ordered alphabetically. A pathology matching no prefix gets NULL from the CASE, and SQLite
     * puts NULLs first in ascending order.
     */
    public static final String orderByClause =
            "ORDER BY CASE WHEN the_pathology like 'tai yang%' THEN 0 " +
                    "WHEN the_pathology like 'yang ming%' THEN 1 " +
                    "WHEN the_pathology like 'shao yang%' THEN 2 " +
                    "WHEN the_pathology like 'tai yin%' THEN 3 " +
                    "WHEN the_pathology like 'shao yin%' THEN 4 " +
                    "WHEN the_pathology like 'jue yin%' THEN 5 END, the_pathology";
    /**
     * Provider URI for the merged table; tempContentUri below addresses the t_sixchannels temp
     * table of the same provider.
     */
    public static final Uri contentUri = Uri.parse("content://org.drasalin.tcmaid.providers.sixchannels/sixchannels");
    public static final Uri tempContentUri = Uri.parse("content://org.drasalin.tcmaid.providers.sixchannels/t_sixchannels");

    /**
     * Build `INSERT INTO t_sixchannels (_id, pathology) SELECT ...`, or the
     * 3-column variant when `mXyz` / `uXyz` aliases are present.
     */
    public static String buildInsertQuery(String selectQuery) {
        // The three-column form is chosen whenever either alias appears anywhere in the select
        // text. The select must then yield _id, pathology and the aliased value in that order, or
        // the INSERT puts values in the wrong columns.
        if (selectQuery.contains("mXyz") || selectQuery.contains("uXyz")) {
            return "INSERT INTO t_sixchannels (_id, pathology, xyz) " + selectQuery;
        }
        return "INSERT INTO t_sixchannels (_id, pathology) " + selectQuery;
    }

    /**
     * Combine a main-table search and a userDB-table search in a single UNION
     * query.
     */
    public static String buildSearchQuery(String mainSearchWhereClause, String userSearchWhereClause) {
        // Both halves yield _id and lowercased pathology, so ORDER BY 2 sorts the merged rows by
        // name. UNION drops rows equal in both columns. Only the user clause is wrapped in
        // parentheses, so an OR inside the main clause must already be grouped by the caller.
        return mainPathologySelect() + " WHERE " + mainSearchWhereClause + " UNION " +
                userPathologySelect() + " WHERE (" + userSearchWhereClause + ") ORDER BY 2 ";
    }

    public static String buildLocalizedSearchQuery(
            String mainQueryColumns, String mainSearchLocalizedWhereClause,
            String subQueryColumns, String subSearchLocalizedWhereClause) {
        // The column lists replace the %s in each template, so a bare % in them would be read as a
        // format code. Both lists must hold the same number of columns, or SQLite rejects the
        // UNION.
        return String.format(Locale.getDefault(), mainPathologyFormatQuery(), mainQueryColumns) +
                " WHERE " + mainSearchLocalizedWhereClause + " UNION " +
                String.format(Locale.getDefault(), userPathologyFormatQuery(), subQueryColumns) +
                " WHERE (" + subSearchLocalizedWhereClause + ") ORDER BY 2 ";
    }

    // -----------------------------------------------------------------------------------------------------------------
    // column names
    // -----------------------------------------------------------------------------------------------------------------
    public static String[] mainColumnNames() {
        // The eight names follow the order of displayLabels, so index 0 is shown as "Stage" and
        // index 7 as "Notes".
        return new String[]{"main.sixchannels.pathology",
                "main.sixchannels.english",
                "main.sixchannels.symptoms",
                "main.sixchannels.tongue",
                "main.sixchannels.pulse",
                "main.sixchannels.points",
                "main.sixchannels.formula",
                "main.sixchannels.notes"};
    }

    public static String[] userColumnNames() {
        // Same order as mainColumnNames but read from the userDB table, so the same index picks
        // the same field in both arrays.
        return new String[]{"userDB.sixchannels.pathology",
                "userDB.sixchannels.english",
                "userDB.sixchannels.symptoms",
                "userDB.sixchannels.tongue",
                "userDB.sixchannels.pulse",
                "userDB.sixchannels.points",
                "userDB.sixchannels.formula",
                "userDB.sixchannels.notes"};
    }

    // -----------------------------------------------------------------------------------------------------------------
    // labels
    // -----------------------------------------------------------------------------------------------------------------
    public static String[] displayLabels() {
        // One label per entry of the column-name arrays, in the same order.
        return new String[]{
                "Stage",
                "Description",
                "Indications",
                "Tongue",
                "Pulse",
                "Points",
                "Formula",
                "Notes"};
    }

    public static String[] detailLabels() {
        // The displayLabels list without "Stage", so index 0 here matches column-name index 1.
        return new String[]{
                "Description",
                "Indications",
                "Tongue",
                "Pulse",
                "Points",
                "Formula",
                "Notes"};
    }

    /**
     * Secondary output labels.
     *
     * @return An array of label strings in the order listed
     */
    public static String[] secondaryLabels() {
        // Same seven labels and order as detailLabels.
        return new String[]{
                "Description",
                "Indications",
                "Tongue",
                "Pulse",
                "Points",
                "Formula",
                "Notes"};
    }

    // -----------------------------------------------------------------------------------------------------------------
    // columns
    // -----------------------------------------------------------------------------------------------------------------
    public static int[] columnIndexes() {
        // Seven positions, 0 to 6, one for each entry of detailLabels.
        return new int[]{0, 1, 2, 3, 4, 5, 6};
    }

    public static boolean[] requiredFlags() {
        // Eight flags aligned with the column-name arrays; only positions 5 and 6, points and
        // formula, are true.
        return new boolean[]{
                false,
                false,
                false,
                false,
                false,
                true,
                true,
                false};

    }

    /**
     * Query template for testing for the existence of a given _id in userDatabase.
     *
     * @param id The _id of the record to check
     * @return "SELECT count(_id) FROM userDB.sixchannels WHERE _id=<id>"
     */
    public static String buildCountByIdQuery(int id) {
        // Locale.US keeps the %d digits ASCII on any device. The query returns a single count, 0
        // when the id is absent from userDB.
        return String.format(Locale.US, "SELECT count(_id) FROM userDB.sixchannels WHERE _id=%d", id);
    }

    /**
     * Build the UNION query that merges main-DB and user-DB six-channel records.
     */
    public static String buildMainUnionQuery(SearchParams searchParams) {
        // prepare() runs for its effect on searchParams; the SQL returned below is built only from
        // fixed fragments.
        searchParams.prepare();
        // Only user rows with _id above 1000 join the main rows. The UNION is wrapped as subquery
        // A so the outer orderByClause can sort both halves through the shared the_pathology
        // alias.
        return String.format(Locale.getDefault(), "SELECT * FROM (%s UNION %s WHERE userDB.sixchannels._id>1000) AS A %s", mainPathologySelect(), userPathologySelect(), orderByClause);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // record completion
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Inspect a ContentValues and return a non-empty string listing the missing fields
     * if the record is not ready to save; return an empty string if it is ready.
     *
     * @param isContinue when true, only the "Stage" field is required
     * @param values     The ContentValues bundle collected from the input form
     * @return A sentence listing the missing fields, or empty string when complete
     */
    public static String getMissingFieldsMessage(boolean isContinue, ContentValues values) {
        // Collects the names of blank fields, not the stage value; it stays empty when nothing is
        // missing.
        String pathology = "";

        // check the field formats
        String temp = validatePathology(values);
        // A blank or multi-line pathology returns the format message here, before any list of
        // blank fields is built.
        if (temp.length() > 0)
            return temp;

        Log.d("isRecordReady", "ContentValue Length :: " + values.size());

        // append the name of each blank required field to the error message
        for (Map.Entry<String, Object> pairs : values.valueSet()) {
            String key = pairs.getKey().toString();
            // Every value must be a String or null; any other type throws ClassCastException here.
            // Null is treated as blank.
            String value = (String) pairs.getValue();
            value = value == null ? "" : value;
            value = value.trim();

            // Keys match case-insensitively. With isContinue true only pathology is checked; the
            // other four fields are checked only when it is false.
            if (key.equalsIgnoreCase("pathology")) {
                if (value.length() == 0)
                    pathology = String.format(Locale.getDefault(), "%s\"Stage\" ", pathology);
            } else if (key.equalsIgnoreCase("symptoms")) {
                if (!isContinue && value.length() == 0) {
                    // Each name is added quoted with a trailing space. For example, a blank
                    // english and pulse give "\"Description\" \"Pulse\" ", with the order set by
                    // iteration.
                    pathology = String.format(Locale.getDefault(), "%s\"Indications\" ", pathology);
                }
            } else if (key.equalsIgnoreCase("tongue")) {
                if (!isContinue && value.length() == 0) {
                    pathology = String.format(Locale.getDefault(), "%s\"Tongue\" ", pathology);
                }
            } else if (key.equalsIgnoreCase("pulse")) {
                if (!isContinue && value.length() == 0) {
                    pathology = String.format(Locale.getDefault(), "%s\"Pulse\" ", pathology);
                }
            } else if (key.equalsIgnoreCase("english")) {
                if (!isContinue && value.length() == 0) {
                    pathology = String.format(Locale.getDefault(), "%s\"Description\" ", pathology);
                }
            }
            // Logs every entry after trimming, so values appear here without surrounding
            // whitespace.
            Log.d("isRecordReady", "Key:" + key + ", values:" + (value == null ? null : value.toString()));
        }

        // format the response upon error, leave blank otherwise
        if (pathology.length() > 0) {
            // did fail
            pathology = String.format(Locale.getDefault(), "The following fields have not been filled-in: %s.", pathology);
        }

        return pathology;
    }

    /**
     * Validate that the pathology field is populated and has no newline characters.
     *
     * @param contentValues The ContentValues to inspect
     * @return An empty string if valid, or an error message if invalid
     */
    public static String validatePathology(ContentValues contentValues) {
        // Stays true when the bundle has no pathology key at all, so a bundle without that key
        // passes.
        boolean validationResult = true;
        for (Map.Entry<String, Object> pairs : contentValues.valueSet()) {
            String key = pairs.getKey().toString();
            String value = (String) pairs.getValue();
            value = null == value ? "" : value;
            value = value.trim();
            // Trimming first strips outer newlines, so only an inner newline fails. "tai yang\n"
            // passes, while "tai yang\nstage" and "   " fail.
            if (key.equalsIgnoreCase("pathology") &&
                    (value.trim().length() == 0 || value.trim().contains("\n"))) {
                validationResult = false;
                break;
            }
        }
        // The message calls the field "Pathology", although displayLabels shows it as "Stage".
        return validationResult ? "" : String.format(Locale.getDefault(), "The \"%s\" field has an incorrect format.", "Pathology");
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Pathology retrieval
    // -----------------------------------------------------------------------------------------------------------------
    public static boolean isPathologyUnique(String name, SQLiteDatabase db) {

        // Stays true when the query throws SQLException, so a failed check reports the name as
        // unique.
        boolean result = true;
        // quotes are doubled so the name stays inside its SQL string literal
        String safeName = String.valueOf(name).replace("'", "''");
        // String.valueOf turns a null name into the text "null". The name goes inside LIKE, so %
        // and _ in it act as wildcards, and SQLite's LIKE ignores ASCII case. For example, "Tai
        // Yang" matches a stored "tai yang".
        String query = String.format(Locale.getDefault(), unionIdByPathologyQuery(), safeName, safeName);
        SQLiteCursor cursor = null;

        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                // The id read here is discarded; any matching row in either table makes the name
                // non-unique.
                cursor.getInt(0);
                result = false;
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }
        return result;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // record data
    // -----------------------------------------------------------------------------------------------------------------
    private static String pathology = "";
    /**
     * These static fields are shared by all callers. They hold the values last written by
     * loadCompleteRecord and are never reset, so a lookup that finds no row leaves the previous
     * record's text in place.
     */
    private static String description = "";
    private static String indications = "";
    private static String tongue = "";
    private static String pulse = "";
    private static String points = "";
    private static String formula = "";
    private static String notes = "";

    /**
     * Load the complete record values into the static fields.
     */
    public static void loadCompleteRecord(int id, SQLiteDatabase db) {
        SQLiteCursor cursor;

        // mainSelectQuery ends in "WHERE ", so the id condition is appended directly. Its column 0
        // is _id, which puts the data at indexes 1 to 8.
        String query = mainSelectQuery() + "main.sixchannels._id=" + Integer.toString(id);

        if (AppUtils.debugEnabled) Log.d("SS:loadCompleteRecord-S", query);

        cursor = null;
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            int rows;
            int cols;
            rows = cursor.getCount();

            if (AppUtils.debugEnabled) {
                Log.d("D:loadCompleteRecord-S", "query count = " + Integer.toString(rows));
                cols = cursor.getColumnCount();
                Log.d("D:loadCompleteRecord-S", "column count = '" + Integer.toString(cols) + "' ");
            }

            // Only the first row is read; when the main table has no such id, the fields keep
            // their old values.
            if (cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    pathology = cursor.getString(1);
                    description = cursor.getString(2);
                    indications = cursor.getString(3);
                    tongue = cursor.getString(4);
                    pulse = cursor.getString(5);
                    points = cursor.getString(6);
                    formula = cursor.getString(7);
                    notes = cursor.getString(8);
                }
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (NullPointerException ex) {
            // The query text is stored as a Crashlytics key before the exception is logged, so the
            // report shows which lookup failed.
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(ex);
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }

        // ================= USER DATABASE =====================
        query = userSelectQuery() + "userDB.sixchannels._id=" + Integer.toString(id);
        if (AppUtils.debugEnabled) Log.d("SS:loadCompleteRecord-U", query);

        cursor = null;
        try {
            // The user lookup runs second, so a user row with the same id overwrites every field
            // loaded from main.
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            int rows;
            int cols;
            rows = cursor.getCount();

            if (AppUtils.debugEnabled) {
                Log.d("D:loadCompleteRecord-U", "query count = " + Integer.toString(rows));
                cols = cursor.getColumnCount();
                Log.d("D:loadCompleteRecord-U", "column count = '" + Integer.toString(cols) + "' ");
            }

            if (cursor.moveToFirst()) {
                // userSelectQuery has no _id column and puts pathology last, so the indexes here
                // are shifted from the main read.
                description = cursor.getString(0);
                indications = cursor.getString(1);
                tongue = cursor.getString(2);
                pulse = cursor.getString(3);
                points = cursor.getString(4);
                formula = cursor.getString(5);
                notes = cursor.getString(6);
                pathology = cursor.getString(7);
                // Only the user copy of pathology is trimmed. A null pathology makes trim throw
                // NullPointerException, which the handler below catches, leaving the field null.
                pathology = pathology.trim();
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (NullPointerException ex) {
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(ex);
        } finally {
            if (null != cursor && !cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Build the HTML for the detail-view summary cell.
     */
    public static String buildRecordHtml(int id, SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();

        // Refreshes the shared static fields; the rows built below read them directly.
        loadCompleteRecord(id, db);
        // Field text is inserted unchanged, and a null field formats as the text "null".
        sb.append(String.format("<tr><tr class=\"titleRow\"><td class=\"majorTitleCell\"><h3>%s</h3></td></tr></tr>", pathology));

        // Logs the stage name at info level each time a detail page is built.
        Log.i("SBEL", String.format(Locale.getDefault(), "SixStages - %s", pathology));
        sb.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Description")).
                append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", description)).
                append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Indications")).
                append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", indications)).
                append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Tongue")).
                append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", tongue)).
                append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Pulse")).
                append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", pulse)).
                append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Points")).
                append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", points)).
                append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Formula")).
                append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", formula)).
                append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Notes")).
                append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", notes));

        // The regex \n matches newline characters anywhere in the markup, so "Fever\nChills"
        // becomes "Fever<br>Chills".
        return sb.toString().replaceAll("\\n", "<br>");
    }

    // -----------------------------------------------------------------------------------------------------------------
    // queries
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * @return "DELETE FROM userDB.sixchannels WHERE _id = -1"
     */
    public static String deletePlaceholderRecord() {
        // Removes only the userDB row whose _id is -1.
        return "DELETE FROM userDB.sixchannels WHERE _id = -1";
    }

    // -----------------------------------------------------------------------------------------------------------------
    // temp table queries
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * @return "DELETE FROM t_sixchannels WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_sixchannels GROUP by _id)"
     */
    public static String removeDuplicateTempRows() {
        // Keeps, for each _id, the row with the highest rowid, which is the last one inserted. For
        // example, rows with rowid 3 and 7 and the same _id 12 leave only rowid 7. Run it after
        // the fill step.
        return "DELETE FROM t_sixchannels WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_sixchannels GROUP by _id)";
    }

    /**
     * @return "DELETE FROM t_sixchannels"
     */
    public static String clearTempTable() {
        // Empties the temp table so a new fill does not mix with rows from an earlier search.
        return "DELETE FROM t_sixchannels";
    }

    /**
     * @return "SELECT pathology FROM sixchannels WHERE _id=%d"
     */
    public static String pathologyByIdQuery() {
        // A format template; the caller fills %d with an integer id.
        return "SELECT pathology FROM sixchannels WHERE _id=%d";
    }

    /**
     * @return "SELECT _id FROM main.sixchannels WHERE pathology LIKE '%s' UNION SELECT _id FROM userDB.sixchannels WHERE pathology LIKE '%s'"
     */
    public static String unionIdByPathologyQuery() {
        // The caller fills both %s with the same name and must double its single quotes first, as
        // isPathologyUnique does. UNION returns an id found in both tables once.
        return "SELECT _id FROM main.sixchannels WHERE pathology LIKE '%s' UNION SELECT _id FROM userDB.sixchannels WHERE pathology LIKE '%s'";
    }

    /**
     * @return "SELECT _id FROM userDB.sixchannels WHERE pathology LIKE '%s'"
     */
    public static String userIdByPathologyQuery() {
        // Same lookup as the union query but on userDB only; quotes in the name must be doubled
        // first.
        return "SELECT _id FROM userDB.sixchannels WHERE pathology LIKE '%s'";
    }

    // -----------------------------------------------------------------------------------------------------------------
    // query building blocks
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * @return "SELECT main.sixchannels._id, main.sixchannels.pathology, main.sixchannels.english, main.sixchannels.symptoms, main.sixchannels.tongue, main.sixchannels.pulse, main.sixchannels.points, main.sixchannels.formula, main.sixchannels.notes FROM main.sixchannels WHERE "
     */
    public static String mainSelectQuery() {
        // Column order sets the indexes loadCompleteRecord reads: _id at 0, then pathology through
        // notes at 1 to 8.
        return "SELECT main.sixchannels._id, " +
                "main.sixchannels.pathology, " +
                "main.sixchannels.english, " +
                "main.sixchannels.symptoms, " +
                "main.sixchannels.tongue, " +
                "main.sixchannels.pulse, " +
                "main.sixchannels.points, " +
                "main.sixchannels.formula, " +
                "main.sixchannels.notes " +
                "FROM main.sixchannels WHERE ";
    }

    /**
     * @return "SELECT main.sixchannels._id, lower(main.sixchannels.pathology) AS the_pathology FROM main.sixchannels "
     */
    public static String mainPathologySelect() {
        // The the_pathology alias is what orderByClause sorts on once this select is merged with
        // the user select.
        return "SELECT main.sixchannels._id, " +
                "lower(main.sixchannels.pathology) AS the_pathology " +
                "FROM main.sixchannels ";
    }

    /**
     * @return "SELECT userDB.sixchannels._id, lower(userDB.sixchannels.pathology) AS the_pathology FROM userDB.sixchannels "
     */
    public static String userPathologySelect() {
        // Gives its second column the same alias as mainPathologySelect, so the outer ORDER BY
        // applies to both halves.
        return "SELECT userDB.sixchannels._id, " +
                "lower(userDB.sixchannels.pathology) AS the_pathology " +
                "FROM userDB.sixchannels ";
    }

    /**
     * @return "SELECT main.sixchannels._id, lower(main.sixchannels.pathology), %s FROM main.sixchannels "
     */
    public static String mainPathologyFormatQuery() {
        // The lowercased pathology has no alias here, so callers sort by position with ORDER BY 2.
        return "SELECT main.sixchannels._id, " +
                "lower(main.sixchannels.pathology), " +
                "%s " +
                "FROM main.sixchannels ";
    }

    /**
     * @return "SELECT userDB.sixchannels._id, lower(userDB.sixchannels.pathology), %s FROM userDB.sixchannels "
     */
    public static String userPathologyFormatQuery() {
        // Paired with mainPathologyFormatQuery; both must receive column lists of equal length for
        // the UNION.
        return "SELECT userDB.sixchannels._id, " +
                "lower(userDB.sixchannels.pathology), " +
                "%s " +
                "FROM userDB.sixchannels ";
    }

    /**
     * @return "SELECT COUNT(userDB.sixchannels._id) FROM userDB.sixchannels "
     */
    public static String countUserSixChannels() {
        // Counts every userDB row, since COUNT of the primary key skips no rows.
        return "SELECT COUNT(userDB.sixchannels._id) FROM userDB.sixchannels ";
    }

    /**
     * @return "SELECT COUNT(userDB.sixchannels._id) FROM userDB.sixchannels "
     */
    public static String countUserSixChannelsTotal() {
        // Same SQL as countUserSixChannels, so both give the same total.
        return "SELECT COUNT(userDB.sixchannels._id) FROM userDB.sixchannels ";
    }

    /**
     * @return "SELECT userDB.sixchannels.english, userDB.sixchannels.symptoms, ..."
     */
    public static String userSelectQuery() {
        // Pathology comes last and there is no _id, unlike mainSelectQuery; loadCompleteRecord's
        // user indexes depend on this order.
        return "SELECT userDB.sixchannels.english, " +
                "userDB.sixchannels.symptoms, " +
                "userDB.sixchannels.tongue, " +
                "userDB.sixchannels.pulse, " +
                "userDB.sixchannels.points, " +
                "userDB.sixchannels.formula, " +
                "userDB.sixchannels.notes, " +
                "userDB.sixchannels.pathology " +
                "FROM userDB.sixchannels WHERE ";
    }

    public static String maxUserId() {
        // Returns a single NULL value when the user table is empty.
        return "SELECT MAX(_id) FROM userDB.sixchannels";
    }

    // Names the six-stages lists use for the builders above

    /** All main rows and the user's own rows, as the lists show them by default. */
    public static String defaultFilter(SearchParams searchParams) {
        // Returns exactly what buildMainUnionQuery builds, including its prepare() call on
        // searchParams.
        return buildMainUnionQuery(searchParams);
    }

    public static String buildDefaultTag(SearchParams searchParams) {
        // Same SQL as defaultFilter.
        return buildMainUnionQuery(searchParams);
    }

    /**
     * The three temp-table steps run in this order: clear, fill from a select, then remove
     * duplicate _id rows.
     */
    public static String prepareTempTableSql() {
        return clearTempTable();
    }

    public static String fillTempTableSql(String selectQuery) {
        // The select passed in decides between the two- and three-column insert.
        return buildInsertQuery(selectQuery);
    }

    public static String finishTempTableSql() {
        // Must come after the fill, since it only removes rows already inserted.
        return removeDuplicateTempRows();
    }
}
