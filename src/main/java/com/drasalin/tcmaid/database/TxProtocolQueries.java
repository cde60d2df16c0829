/*
 * Builds SQL text for treatment protocol records kept in two SQLite schemas, main and userDB, plus
 * a t_txprotocol table used for inserts and cleanup; any query naming both schemas needs userDB
 * attached to the same connection. Parallel arrays give the twelve fields' column names, titles,
 * positions and flags in one fixed order, so an edit to one array needs the same edit to the
 * others. The validation helpers check a ContentValues before a save. loadRecord reads one user
 * row into static fields, and buildHtmlRecord renders those fields as HTML table rows, so the two
 * share state and must run in that order.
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
import java.util.Set;

/**
 * Every member is static; the class holds no instances, only SQL builders, field metadata and the
 * record cache filled by loadRecord.
 */
public class TxProtocolQueries {
    public static final Uri mainUri      = Uri.parse("content://org.drasalin.tcmaid.providers.txprotocol/txprotocol");
    public static final Uri userDbUri    = Uri.parse("content://org.drasalin.tcmaid.providers.txprotocol/t_txprotocol");

    /**
     * Record cache written by loadRecord and read by buildHtmlRecord. When a lookup finds no row,
     * these keep whatever the previous successful load left in them.
     */
    private static String description;
    private static String txDate;
    private static String tongue;
    private static String pulse;
    private static String formulas;
    private static String herbs;
    private static String points;
    private static String tung;
    private static String auricular;
    private static String wristAnkle;
    private static String notes;
    private static String name;

    /**
     * The argument must be the rest of the statement, a VALUES list or SELECT whose columns match
     * the chosen field list. For example, "VALUES (5,'A')" becomes "INSERT INTO t_txprotocol (_id,
     * name) VALUES (5,'A')". When the text contains the marker checked below, a third column, xyz,
     * is added to the list.
     */
    public static String buildInsertQuery(String newProtocol)
    {
        String fieldNames;

        if (newProtocol.contains("mXyz") || newProtocol.contains("uXyz)")){
            fieldNames = "(_id, name, xyz) ";
        }
        else{
            fieldNames = "(_id, name) ";
        }
        newProtocol = "INSERT INTO "
                + "t_txprotocol"
                + " "
                + fieldNames
                + newProtocol;
        return newProtocol;
    }

    /**
     * The condition is wrapped in parentheses and the result is sorted by its second column, the
     * name. For "_id>1000" the result is the user _id/name select followed by " WHERE (_id>1000)
     * ORDER BY 2 ".
     */
    public static String buildUserQueryWhere(String getNameId){
        return selectUserIdName()
                + " WHERE (" + getNameId + ")"
                + " ORDER BY 2 ";
    }

    /**
     * Each column list fills the %s slot of its format, after _id and name. UNION needs both sides
     * to yield the same number of columns, so the two lists must have equal length. UNION also
     * drops rows that match exactly across both sides. ORDER BY 2 sorts the merged rows by name.
     */
    public static String buildUnionQuery(String mainQueryColumns,
                                         String mainWhereClause,
                                         String userQueryColumns,
                                         String userWhereClause)
    {
        return   String.format(Locale.getDefault(), selectMainIdNameFormat(), mainQueryColumns)
                + " WHERE " + mainWhereClause
                + " UNION "
                + String.format(Locale.getDefault(), selectUserIdNameFormat(), userQueryColumns)
                + " WHERE (" + userWhereClause + ")"
                +  " ORDER BY 2 ";
    }

    /**
     * Twelve entries in the same order as userColumnNames and columnTitles. Position 10 is an
     * empty string because main rows have no wrist/ankle column, as mainSelectPrefix also shows.
     */
    public static String[] mainColumnNames(){
        return new String[] {
                "main.txprotocol.name",
                "main.txprotocol.description",
                "main.txprotocol.txdate",
                "main.txprotocol.tongue",
                "main.txprotocol.pulse",

                "main.txprotocol.formulas",
                "main.txprotocol.herbs",
                "main.txprotocol.points",
                "main.txprotocol.tung",
                "main.txprotocol.auricular",

                "",
                "main.txprotocol.notes"
        };
    }

    public static String[] userColumnNames() {
        return new String[] {
                "userDB.txprotocol.name",
                "userDB.txprotocol.description",
                "userDB.txprotocol.txdate",
                "userDB.txprotocol.tongue",
                "userDB.txprotocol.pulse",

                "userDB.txprotocol.formulas",
                "userDB.txprotocol.herbs",
                "userDB.txprotocol.points",
                "userDB.txprotocol.tung",
                "userDB.txprotocol.auricular",

                "userDB.txprotocol.wristankle",
                "userDB.txprotocol.notes"
        };
    }

    /**
     * Display titles for the twelve positions shared with mainColumnNames, userColumnNames and
     * multiValuedFlags.
     */
    public static String[] columnTitles() {
        return new String[] {
                "Name",
                "Description",
                "Tx Creation Date",
                "Tongue",
                "Pulse",

                "Formulas",
                "Herbs",
                "Points",
                "Tung",
                "Auricular",

                "Wrist/Ankle",
                "Notes"
        };
    }

    /**
     * The same titles as columnTitles without Name, so position 0 here is Description. That
     * matches the order of positions 0 to 10 in userRecordColumnsSql.
     */
    public static String[] dataFieldTitles() {
        return new String[] {
                "Description",
                "Tx Creation Date",
                "Tongue",
                "Pulse",

                "Formulas",
                "Herbs",
                "Points",
                "Tung",
                "Auricular",

                "Wrist/Ankle",
                "Notes"
        };
    }

    public static String[] reportFieldTitles() {
        return new String[] {
                "Description",
                "Tx Creation Date",
                "Tongue",
                "Pulse",

                "Formulas",
                "Herbs",
                "Points",
                "Tung",
                "Auricular",

                "Wrist/Ankle",
                "Notes"
        };
    }

    /**
     * Values 0 to 10 point at description through notes in a userRecordColumnsSql cursor, one for
     * each entry of dataFieldTitles. Name, at position 11, is left out.
     */
    public static int[] columnIndexes() {
        return new int[] {
                0,
                1,
                2,
                3,

                4,
                5,
                6,
                7,
                8,

                9,
                10
        };
    }

    /**
     * Twelve flags that follow the columnTitles order. Only positions 5 to 8 (Formulas, Herbs,
     * Points, Tung) are true.
     */
    public static boolean[] multiValuedFlags() {
        return new boolean[] {false, false, false, false, false,
                true, true, true, true, false,
                false, false
        };
    }

    /**
     * Returns every main row's _id and name, plus user rows whose _id is above 1000, merged and
     * sorted by name. The main side has no WHERE clause.
     */
    public static String buildCombinedQuery(SearchParams searchParams){
        return   getMainIdName()
                + " UNION "
                + selectUserIdName()
                + " WHERE "
                + "userDB.txprotocol._id>1000"
                + " "
                + " ORDER BY 2 ";
    }

    /**
     * Returns an empty string when the name is valid, otherwise one error sentence. Each value
     * must be a String or null, because the cast throws ClassCastException on anything else. A
     * null name counts as empty. A name that is blank after trimming, or that still holds a
     * newline inside it after trimming, fails. Without a name key the check passes.
     */
    public static String checkNameFormat(final ContentValues contentValues){
        String errorMsg = "";
        boolean haveValidFormat = true;

        Set<Map.Entry<String, Object>> valueSet = contentValues.valueSet();
        for (Map.Entry<String, Object> entry : valueSet) {
            String key = entry.getKey().toString();
            String nameObjectValue;

            // Null is turned into an empty string so the trim and length checks below cannot
            // throw.
            nameObjectValue = (String)entry.getValue();
            if (nameObjectValue == null) {
                nameObjectValue = "";
            }
            nameObjectValue = nameObjectValue.trim();

            if ((key.equalsIgnoreCase("name")) &&
                (nameObjectValue.trim().length() == 0 || nameObjectValue.trim().contains("\n"))){
                haveValidFormat = false;
                break;
            }
        }
        if (!haveValidFormat) {
            errorMsg = String.format(Locale.getDefault(), "The \"%s\" field has an incorrect format.",
                    "Name");
        }
        return errorMsg;
    }

    /**
     * Runs the name format check first and returns its message if it fails. Otherwise it lists
     * empty fields, checking only keys present in the ContentValues. A missing key is never
     * reported. Description is required only when isSave is false. Example: isSave false and
     * description "  " gives errorMsg "\"Description\" ", then "The following fields have not been
     * filled-in: \"Description\" ."
     */
    public static String missingFieldsMessage(boolean isSave, final ContentValues contentValues) {
        String errorMsg;
        String fieldName;
        Set<Map.Entry<String, Object>> valueSet;

        errorMsg = checkNameFormat(contentValues);
        if (errorMsg.length() > 0) {
            return errorMsg;
        }

        valueSet = contentValues.valueSet();
        Log.d("isRecordReady", "ContentValue Length :: " + contentValues.size());

        for (Map.Entry<String, Object> entry : valueSet) {
            String key = entry.getKey().toString();
            String nameObjectValue;

            nameObjectValue = (String)entry.getValue();
            if (nameObjectValue == null) {
                nameObjectValue = "";
            }
            nameObjectValue = nameObjectValue.trim();

            if (key.equalsIgnoreCase("name")) {
                if (nameObjectValue.length() == 0) {
                    fieldName = "Name";
                    // Each found field is appended as a quoted name and a trailing space, so
                    // several fields read "\"Name\" \"Description\" ".
                    errorMsg = String.format(Locale.getDefault(), "%s\"%s\" ",
                            errorMsg, fieldName);
                }
            } else if (key.equalsIgnoreCase("description")) {
                if (!isSave && nameObjectValue.length() == 0) {
                    fieldName = "Description";
                    errorMsg = String.format(Locale.getDefault(), "%s\"%s\" ",
                            errorMsg, fieldName);
                }
            }
            Log.d("isRecordReady", "Key:" + key +
                    ", values:" + (nameObjectValue == null ? null : nameObjectValue.toString()));
        }
        if (errorMsg.length() > 0) {
            errorMsg = String.format(Locale.getDefault(), "The following fields have not been filled-in: %s.",
                    errorMsg);
        }
        return errorMsg;
    }

    // The name is available when no user record matches it
    public static boolean isNameAvailable(String name, SQLiteDatabase localDb){
        // Quotes are doubled so the name can sit inside the single-quoted literal of
        // selectIdByName. Because that query uses LIKE, % and _ in a name still act as wildcards,
        // and SQLite matches ASCII letters without regard to case. A null name is formatted as the
        // text null.
        boolean nameAvailable = true;
        String safeName = name == null ? null : name.replace("'", "''");
        String query =  String.format(Locale.getDefault(), selectIdByName(), safeName, safeName);
        SQLiteCursor cursor = null;

        try {
            cursor = (SQLiteCursor) localDb.rawQuery(query, null);
            // Any matching row marks the name as taken. On an SQL error the method logs it and
            // returns true.
            if (cursor.moveToFirst()) {
                cursor.getInt(0);
                nameAvailable = false;
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return nameAvailable;
    }

    /**
     * Calls loadRecord first, then reads the static fields it set. Titles here differ from
     * columnTitles ("Formula", "Master Tung"). A null field is formatted as the text null.
     */
    public static String buildHtmlRecord(int protocolIdx, SQLiteDatabase localDb){
        Locale locale = Locale.getDefault();
        StringBuffer record = new StringBuffer();

        loadRecord(protocolIdx, localDb);

        record.append(String.format("<tr><tr class=\"titleRow\">"
                + "<td class=\"majorTitleCell\"><h3>"
                + "%s</h3></td></tr></tr>", name));

        Log.i("SBEL", String.format(locale, "Tx Protocol - %s", name));
        record.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                "Description"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        description))

                .append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                        "Tx Creation Date"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        txDate))

                .append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                        "Tongue"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        tongue))

                .append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                        "Pulse"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        pulse))

                .append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                        "Formula"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        formulas))

                .append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                        "Herbs"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        herbs))

                .append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                        "Points"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        points))

                .append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                        "Master Tung"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        tung))

                .append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                        "Auricular"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        auricular))

                .append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                        "Wrist/Ankle"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        wristAnkle))

                .append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
                        "Notes"))
                .append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
                        notes));
        // The regex \n matches newline characters in the assembled HTML, so line breaks inside
        // field text show as <br>.
        return record.toString().replaceAll("\\n", "<br>");
    }

    /**
     * Selects one user row by _id and copies its twelve columns into the static fields, in the
     * positions set by userRecordColumnsSql: description at 0 through notes at 10, name at 11. No
     * row leaves the fields unchanged.
     */
    public static void loadRecord(int targetRecordIndex, SQLiteDatabase localDb) {
        SQLiteCursor cursor = null;
        String caller = "Tx:loadCompleteRecord-U";
        // userRecordColumnsSql ends in " WHERE ", so this gives "... WHERE
        // userDB.txprotocol._id=5" for index 5.
        String query = userRecordColumnsSql()
                + "userDB.txprotocol._id="+Integer.toString(targetRecordIndex);

        if (AppUtils.debugLogging) {
            Log.d(caller,query);
        }
        try {
            cursor = (SQLiteCursor) localDb.rawQuery(query, null);

            int rows = cursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d(caller, "query count = " + Integer.toString(rows));
                Log.d(caller, "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }

            if (cursor.moveToFirst() == true) {
                description =  cursor.getString(0);
                txDate =  cursor.getString(1);

                tongue =  cursor.getString(2);
                pulse = cursor.getString(3);

                formulas =  cursor.getString(4);
                herbs =  cursor.getString(5);
                points =  cursor.getString(6);

                tung =  cursor.getString(7);
                auricular = cursor.getString(8);

                wristAnkle = cursor.getString(9);
                notes =  cursor.getString(10);
                // A null name makes trim throw NullPointerException. The catch below reports it to
                // Crashlytics along with the query. The fields set before this line keep their new
                // values.
                name =  cursor.getString(11).trim();
            }
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } catch (NullPointerException ex) {
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Removes user rows whose _id is -1.
     */
    public static String deleteInvalidRecords(){
        return "DELETE FROM "
                + "userDB.txprotocol"
                + " WHERE "
                + "_id"
                + " = -1";
    }

    /**
     * Keeps one row for each _id, the one with the highest rowid. For rows with rowid 1 and 2 that
     * both have _id 7, rowid 1 is deleted.
     */
    public static String deleteDuplicateRows(){
        return  "DELETE FROM "
                + "t_txprotocol"
                + " WHERE rowid NOT IN (SELECT MAX(rowid) FROM "
                + "t_txprotocol"
                + " GROUP by "
                + "_id"
                + ")";
    }

    public static String deleteAllTempRecords(){
        return "DELETE FROM "+"t_txprotocol";
    }

    /**
     * Selects twelve main columns in the order _id, name, description, txdate, tongue, pulse,
     * formulas, herbs, points, tung, auricular, notes, with no wrist/ankle column. The text ends
     * in " WHERE ", so the caller must append a condition.
     */
    public static String mainSelectPrefix(){
        final String  separator  = ", ";
        final String  schema = "main";

        return  new StringBuilder()
                .append("SELECT ")
                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("_id").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("name").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("description").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("txdate").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("tongue").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("pulse").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("formulas").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("herbs").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("points").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("tung").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("auricular").append(separator)

                .append(schema)
                .append(".").append("txprotocol")
                .append(".").append("notes")
                .append(" FROM ")
                .append(schema)
                .append(".").append("txprotocol")
                .append(" WHERE ")
                .toString();
    }

    /**
     * %d takes the user record _id through String.format.
     */
    public static String selectUserNameById(){
        return "SELECT name FROM "
                + "userDB.txprotocol"
                + " WHERE _id=%d";
    }

    /**
     * The %s sits inside single quotes, so the caller must double any quote in the value, as
     * isNameAvailable does.
     */
    public static String selectIdByName(){
        return "SELECT _id FROM "
                + "userDB.txprotocol"
                + " WHERE name LIKE '%s'";
    }

    public static String getMainIdName(){
        return "SELECT "
                + "main.txprotocol"
                + "." + "_id"
                + ", "
                + "main.txprotocol" + "." + "name"
                + " FROM "
                + "main.txprotocol"
                + " ";
    }

    public static String selectUserIdName(){
        return "SELECT "
                + "userDB.txprotocol"
                + "." + "_id"
                + ", "
                + "userDB.txprotocol"
                + "." + "name"
                + " FROM "
                + "userDB.txprotocol"
                + " ";
    }

    /**
     * The %s after _id and name takes a comma-separated column list, as buildUnionQuery passes.
     */
    public static String selectMainIdNameFormat(){
        return "SELECT "
                + "main.txprotocol"
                + "." + "_id"
                + ", "
                + "main.txprotocol"
                + "." + "name"
                + ", %s"
                + " FROM "
                + "main.txprotocol"
                + " ";
    }

    public static String selectUserIdNameFormat(){
        return "SELECT "
                + "userDB.txprotocol"
                + "." + "_id"
                + ", "
                + "userDB.txprotocol"
                + "." + "name"
                + ", %s"
                + " FROM "
                + "userDB.txprotocol"
                + " ";
    }

    /**
     * Counts user rows with a non-null _id. countUserRecordsAll builds the same text.
     */
    public static String countUserRecords() {
        return "SELECT COUNT("
                + "userDB.txprotocol"
                + "."+"_id"
                + ") FROM "
                + "userDB.txprotocol"
                + " ";
    }

    public static String countUserRecordsAll() {
        return "SELECT COUNT("
                + "userDB.txprotocol"
                + "."+"_id"
                + ") FROM "
                + "userDB.txprotocol"
                + " ";
    }

    /**
     * Column positions: 0 description, 1 txdate, 2 tongue, 3 pulse, 4 formulas, 5 herbs, 6 points,
     * 7 tung, 8 auricular, 9 wristankle, 10 notes, 11 name. loadRecord reads by these numbers. The
     * text ends in " WHERE " for the caller's condition.
     */
    public static String userRecordColumnsSql(){
        final String  separator  = ", ";
        final String  table = "userDB.txprotocol";

        return "SELECT "
                + table
                + ".description"
                + separator
                + table
                + ".txdate"
                + separator
                + table
                + ".tongue"
                + separator
                + table
                + ".pulse"
                + separator
                + table
                + ".formulas"
                + separator
                + table
                + ".herbs"
                + separator
                + table
                + ".points"
                + separator
                + table
                + ".tung"
                + separator
                + table
                + ".auricular"
                + separator
                + table
                + ".wristankle"
                + separator
                + table
                + ".notes"
                + separator
                + table
                + ".name"
                + " FROM "
                + table
                + " WHERE ";
    }

    /**
     * Yields a single row. Its value is NULL when the user table is empty.
     */
    public static String selectMaxUserId(){
        return "SELECT MAX("
                + "_id"
                +  ") FROM "
                + "userDB.txprotocol";
    }

    /**
     * The main protocol for the detail screen: 0 _id, 1 name, 2 description, 3 txdate, 4 tongue,
     * 5 pulse, 6 formulas, 7 herbs, 8 points, 9 tung, 10 auricular, 11 wrist-ankle (main rows
     * have none, so it is empty), 12 notes. Ends in " WHERE ".
     */
    public static String selectFullPrefix(){
        // This order starts with _id and name, unlike userRecordColumnsSql, where name comes last
        // and there is no _id, so indexes from one query cannot be reused for the other.
        return "SELECT main.txprotocol._id, main.txprotocol.name, main.txprotocol.description, "
                + "main.txprotocol.txdate, main.txprotocol.tongue, main.txprotocol.pulse, "
                + "main.txprotocol.formulas, main.txprotocol.herbs, main.txprotocol.points, "
                + "main.txprotocol.tung, main.txprotocol.auricular, '', main.txprotocol.notes "
                + "FROM main.txprotocol WHERE ";
    }

    /**
     * Same as userRecordColumnsSql.
     */
    public static String selectUserFullPrefix(){
        return userRecordColumnsSql();
    }
}
