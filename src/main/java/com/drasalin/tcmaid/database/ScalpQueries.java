package com.drasalin.tcmaid.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.Locale;
import java.util.Map;

/**
 * Query builders for scalp table operations.
 */
public class ScalpQueries {

    public static final Uri SCALP_URI = Uri.parse("content://org.drasalin.tcmaid.providers.scalp/scalp");
    public static final Uri T_SCALP_URI = Uri.parse("content://org.drasalin.tcmaid.providers.scalp/t_scalp");

    private static String pendingText1 = "";
    private static String pendingText2 = "";
    private static String pendingText3 = "";
    private static String pendingText4 = "";
    private static String pendingText5 = "";
    private static String pendingText6 = "";

    // INSERT QUERIES
    /**
     * Build INSERT statement for scalp.
     * The values part is appended after the column list; an xyz column is added when it refers to mXyz or uXyz.
     */
    public static String buildInsert(String target, String values) {
        String toSql = "INSERT INTO " + target + " (_id, area) " + values;

        if (values.contains("mXyz") || values.contains("uXyz"))
            toSql = "INSERT INTO " + target + " (_id, area, xyz) " + values;

        return toSql;
    }

    // DELETE QUERIES
    public static String buildDelete(String target) {
        return "DELETE FROM " + target;
    }

    public static String buildUserMainUnion(String valuesFieldString, String conditionFieldString) {
        return buildMainSummaryQuery() + " WHERE " + valuesFieldString + " UNION " + buildUserSummaryQuery() + " WHERE (" + conditionFieldString + ")  ORDER BY 2";
    }

    public static String buildFormattedUnion(String valuesFormatString, String valuesFieldString, String conditionsFormatString, String conditionFieldString) {
        return String.format(Locale.getDefault(), buildMainSummaryFormat(), valuesFormatString) + " WHERE " + valuesFieldString + " UNION " + String.format(Locale.getDefault(), buildUserSummaryFormat(), conditionsFormatString) + " WHERE (" + conditionFieldString + ")  ORDER BY 2";
    }

    public static String[] mainFieldNames() {
        return new String[]{
            "main.scalp.area",
            "main.scalp.location",
            "main.scalp.indication",
            "main.scalp.notes"
        };
    }

    public static String[] userFieldNames() {
        return new String[]{
            "userDB.scalp.area",
            "userDB.scalp.location",
            "userDB.scalp.indication",
            "userDB.scalp.notes"
        };
    }

    public static String[] getDisplayLabels() {
        return new String[]{
            "Area",
            "Location",
            "Indications",
            "Notes"
        };
    }

    public static String[] getImageLabels() {
        return new String[]{
            "Image",
            "Location",
            "Indications",
            "Notes"
        };
    }

    public static int[] getFieldIndexes() {
        return new int[]{
            0,
            1,
            2,
            3
        };
    }

    public static boolean[] getDefaultFlags() {
        return new boolean[]{
            false,
            false,
            false,
            false
        };
    }

    public static String buildCountUnion(SQLiteDatabase userDB, SearchParams mSearchParams) {

        return buildMainCountQuery() + " UNION ALL " + buildUserCountQuery() + " WHERE userDB.scalp._id>1000";
    }

    /**
     * Build COUNT query by ID.
     * @param recordNo Record ID
     * @return SQL COUNT statement
     */
    public static String buildCountById(int recordNo) {
        String countQuery = "SELECT count(_id) FROM userDB.scalp WHERE _id=%d";
        countQuery = String.format(Locale.US, countQuery, recordNo);
        return countQuery;
    }

    // SELECT QUERIES
    public static String buildUserSelectUnion(SQLiteDatabase userDB, SearchParams mSearchParams) {

        return buildMainSummaryQuery() + " UNION " + buildUserSummaryQuery() + " WHERE userDB.scalp._id>1000 ORDER BY 2";
    }

    /**
     * Validate ContentValues for scalp.
     * @param contentValues Values to validate
     * @return Error message (empty if valid)
     */
    public static String validateValues(ContentValues contentValues) {

        boolean invalidInput = false; // false - Valid, true - Invalid

        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            String key = entry.getKey().toString();
            String value = (String) entry.getValue();

            if (value == null)
                value = "";

            value = value.trim();

            // Validate Point information...
            if (key.equalsIgnoreCase("area")) {
                if (value.trim().length() == 0 || value.trim().contains("\n")) {
                    invalidInput = true;
                    break;
                }
            }
        }

        String dlgMsg = invalidInput ? String.format(Locale.getDefault(), "The \"%s\" field has an incorrect format.", "Point") : "";

        return dlgMsg;
    }

    /**
     * Validate required fields for scalp.
     * @param isTongue When set, location and indication may be left empty
     * @param contentValues Values to validate
     * @return Error message (empty if valid)
     */
    public static String checkRequiredFields(boolean isTongue, ContentValues contentValues) {

        String invalidResult = "";

        // Check the field format first
        String strResult = validateValues(contentValues);
        if (strResult.length() > 0)
            return strResult;

        Log.d("isRecordReady", "ContentValue Length :: " + contentValues.size());

        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {

            String key = entry.getKey().toString();
            String value = (String) entry.getValue();

            if (value == null)
                value = "";

            value = value.trim();

            if (key.equalsIgnoreCase("area")) {

                if (value.length() == 0)
                    invalidResult = String.format(Locale.getDefault(), "%s\"Name\" ", invalidResult);
            } else if (key.equalsIgnoreCase("location")) {
                if (!isTongue && value.length() == 0)
                    invalidResult = String.format(Locale.getDefault(), "%s\"Location\" ", invalidResult);
            } else if (key.equalsIgnoreCase("indication")) {
                if (!isTongue && value.length() == 0)
                    invalidResult = String.format(Locale.getDefault(), "%s\"Indications\" ", invalidResult);
            }
            Log.d("isRecordReady", "Key:" + key + ", values:" + (value == null ? null : value.toString()));
        }


        if (invalidResult.length() > 0)
            invalidResult = String.format(Locale.getDefault(), "The following fields have not been filled-in: %s.", invalidResult);

        return invalidResult;
    }

    /**
     * Delete rows with _id -1 from userDB scalp table.
     * @return SQL DELETE statement
     */
    public static String buildDeleteInvalidRows() {
        return "DELETE FROM userDB.scalp WHERE _id = -1";
    }

    /**
     * Delete duplicate rows from temporary scalp table.
     * @return SQL DELETE statement
     */
    public static String buildDeleteDuplicates() {
        return "DELETE FROM t_scalp WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_scalp GROUP by _id)";
    }

    // SPECIALIZED QUERIES
    /**
     * Build SELECT of all scalp fields from the main database.
     * @return SQL SELECT statement ending in "WHERE "
     */
    public static String buildMainSelectAll() {
        String selectQuery = "SELECT main.scalp._id, main.scalp.area, main.scalp.location, main.scalp.indication," +
                " main.scalp.depth, main.scalp.row1, main.scalp.col1, main.scalp.row2, main.scalp.col2," +
                " main.scalp.row3, main.scalp.col3, main.scalp.row4, main.scalp.col4, main.scalp.row5," +
                " main.scalp.col5, main.scalp.row6, main.scalp.col6, main.scalp.row7, main.scalp.col7," +
                " main.scalp.row8, main.scalp.col8, main.scalp.blocksz, main.scalp.blockdir," +
                "main.scalp.label, main.scalp.red, main.scalp.green, main.scalp.blue, main.scalp.notes," +
                " main.scalp.image, main.scalp.image_lbl, main.scalp.lblRow, main.scalp.lblCol" +
                " FROM main.scalp" +
                " WHERE ";
        return selectQuery;
    }

    /**
     * Build point query by ID.
     * @return SQL SELECT format string taking the record ID
     */
    public static String buildPointQuery() {
        String selectQuery = "SELECT point FROM scalp WHERE _id=%d";
        return selectQuery;
    }

    /**
     * Build area search query.
     * @return SQL SELECT format string taking the area text
     */
    public static String buildAreaSearchQuery() {
        String selectQuery = "SELECT _id FROM userDB.scalp WHERE area LIKE '%s'";
        return selectQuery;
    }

    // SUMMARY QUERIES
    /**
     * Build summary query for the main database.
     * @return SQL SELECT statement
     */
    public static String buildMainSummaryQuery() {
        String selectQuery = "SELECT main.scalp._id, main.scalp.area" +
                " FROM main.scalp ";
        return selectQuery;
    }

    /**
     * Build summary query for the user database.
     * @return SQL SELECT statement
     */
    public static String buildUserSummaryQuery() {
        String selectQuery = "SELECT userDB.scalp._id, userDB.scalp.area" +
                " FROM userDB.scalp ";
        return selectQuery;
    }

    /**
     * Build summary query for the main database with one extra field.
     * @return SQL SELECT format string taking the extra field
     */
    public static String buildMainSummaryFormat() {
        String selectQuery = "SELECT main.scalp._id, main.scalp.area, %s" +
                " FROM main.scalp ";
        return selectQuery;
    }

    /**
     * Build summary query for the user database with one extra field.
     * @return SQL SELECT format string taking the extra field
     */
    public static String buildUserSummaryFormat() {
        String selectQuery = "SELECT userDB.scalp._id, userDB.scalp.area, %s" +
                " FROM userDB.scalp ";
        return selectQuery;
    }

    // COUNT QUERIES
    /**
     * Build count query for the main database.
     * @return SQL COUNT statement
     */
    public static String buildMainCountQuery() {
        String selectQuery = "SELECT COUNT(main.scalp._id) FROM main.scalp ";
        return selectQuery;
    }

    /**
     * Build count query for the user database.
     * @return SQL COUNT statement
     */
    public static String buildUserCountQuery() {
        String selectQuery = "SELECT COUNT(userDB.scalp._id) FROM userDB.scalp ";
        return selectQuery;
    }

    public static String buildUserCountQueryCopy() {
        String selectQuery = "SELECT COUNT(userDB.scalp._id) FROM userDB.scalp ";
        return selectQuery;
    }

    /**
     * Build detail query for location, indications, notes, area and alternate image.
     * @return SQL SELECT statement ending in "WHERE "
     */
    public static String buildUserLocationQuery() {
        String selectQuery = "SELECT userDB.scalp.location, userDB.scalp.indication, userDB.scalp.notes, userDB.scalp.area, userDB.scalp.alt_image FROM userDB.scalp WHERE ";
        return selectQuery;
    }

    /**
     * Build detail query for drawing a single record.
     * @return SQL SELECT statement ending in "WHERE "
     */
    public static String buildMainDetailQuery() {
        String selectQuery = "SELECT main.scalp.area, main.scalp.label, " +
                "main.scalp.row1, main.scalp.col1, " +
                "main.scalp.row2, main.scalp.col2, " +
                "main.scalp.row3, main.scalp.col3, " +
                "main.scalp.row4, main.scalp.col4, " +
                "main.scalp.row5, main.scalp.col5, " +
                "main.scalp.row6, main.scalp.col6, " +
                "main.scalp.row7, main.scalp.col7, " +
                "main.scalp.row8, main.scalp.col8, " +
                "main.scalp.lblRow, main.scalp.lblCol, " +
                "main.scalp.red, main.scalp.green, main.scalp.blue, main.scalp.depth, " +
                "main.scalp.blocksz, main.scalp.blockdir," +
                " main.scalp.image, main.scalp.image_lbl," +
                " main.scalp._id" +
                " FROM main.scalp" +
                " WHERE ";
        return selectQuery;
    }


    /**
     * Same check as checkRequiredFields; the detail screen uses this name.
     */
    public static String validateFields(boolean isTongue, ContentValues contentValues) {
        return checkRequiredFields(isTongue, contentValues);
    }

}
