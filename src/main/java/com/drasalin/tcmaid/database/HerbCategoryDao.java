/*
 * Reads and edits rows of the userDB.herbcategory table, where each category keeps its herbs as
 * one comma-separated string of herb ids in the herbs column. The database methods take the
 * SQLiteDatabase per call and build SQL from the query-string helpers at the bottom, with names
 * quote-escaped. They catch SQLException, log it through DatabaseHelper and return a default
 * value. Membership edits read the current list with getHerbsById, then rewrite it with an UPDATE
 * in appendHerbToCategory or moveHerbBetweenCategories. The connection must have the user database
 * attached as userDB, and isNameAvailable also reads main.mmcategory.
 */
package com.drasalin.tcmaid.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Queries and updates for the user herbcategory table.
 *
 * The DAO is stateless — it doesn't hold any connection; callers pass
 * {@link SQLiteDatabase} explicitly per call.
 */
public class HerbCategoryDao {


    /**
     * Content URI under which the herb category table is exposed.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://org.drasalin.tcmaid.providers.herbcategory/herbcategory");

    /**
     * Count herbs assigned to the named category.
     */
    public static int countHerbsByName(String categoryName, SQLiteDatabase db) {
        categoryName = categoryName.trim();
        // The name is compared exactly here, with no COLLATE NOCASE, unlike the id lookups below.
        String queryStr = herbsByNameQuery(escapeQuotes(categoryName));

        SQLiteCursor cursor = null;
        int count = 0;
        try {
            cursor = (SQLiteCursor) db.rawQuery(queryStr, null);
            if (cursor.moveToFirst()) {
                String herbsList = cursor.getString(0);
                // The count is the number of comma-separated entries, so "12,40,7" gives 3; a
                // missing row, a NULL or empty list, or an SQL error all give 0.
                if (herbsList != null && herbsList.length() > 0)
                    count = herbsList.split(",").length;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return count;
    }

    /**
     * Does a category with this name exist?
     */
    public static boolean existsByName(String categoryName, SQLiteDatabase db) {
        categoryName = categoryName.trim();
        // Matches case-insensitively through COLLATE NOCASE; the result is false when no row comes
        // back or the query fails.
        String queryStr = String.format(Locale.getDefault(), categoryIdByNameQuery(), escapeQuotes(categoryName));

        SQLiteCursor cursor = null;
        boolean exists = false;
        try {
            cursor = (SQLiteCursor) db.rawQuery(queryStr, null);
            if (cursor.moveToFirst()) {
                cursor.getInt(0);
                exists = true;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return exists;
    }

    /**
     * Look up the _id of a category by name. Same underlying query
     * as {@link #existsByName} but returns the id instead of a boolean.
     */
    public static int findIdByName(String categoryName, SQLiteDatabase db) {
        // The name is used as given, without trimming, so surrounding spaces must match; 0 comes
        // back when no row is found or on error.
        String queryStr = String.format(categoryIdByNameQuery(), escapeQuotes(categoryName));

        SQLiteCursor cursor = null;
        int id = 0;
        try {
            cursor = (SQLiteCursor) db.rawQuery(queryStr, null);
            if (cursor.moveToFirst())
                id = cursor.getInt(0);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return id;
    }

    public static String getNameById(int categoryId, SQLiteDatabase db) {
        SQLiteCursor cursor = null;
        String categoryItemName = "";
        // The id is an int appended directly, so no quoting is needed; the result stays "" when no
        // row matches.
        String queryStr = nameByIdPrefixQuery() + Integer.toString(categoryId);

        try {
            cursor = (SQLiteCursor) db.rawQuery(queryStr, null);
            if (cursor.moveToFirst())
                categoryItemName = cursor.getString(0);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return categoryItemName;
    }

    public static CharSequence getHerbsById(int categoryId, SQLiteDatabase db) {
        // Locale.US keeps %d as plain ASCII digits in the SQL; the result is null when no row
        // matches or the query fails.
        String queryStr = String.format(Locale.US, herbsByIdQuery(), categoryId);
        SQLiteCursor cursor = null;
        CharSequence herbsList = null;

        try {
            cursor = (SQLiteCursor) db.rawQuery(queryStr, null);
            if (cursor.moveToFirst())
                herbsList = cursor.getString(0);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return herbsList;
    }

    /**
     * Only the "name" column is checked, case-insensitively; a null, empty or blank name gives
     * "The following fields have not been filled-in: "Name" .", and a valid record gives "".
     */
    public static String validateRecord(ContentValues values) {
        String missingFields = "";

        Set<Map.Entry<String, Object>> instantRecords = values.valueSet();
        Iterator<Map.Entry<String, Object>> iter = instantRecords.iterator();
        Log.d("isRecordReady", "ContentValue Length :: " + values.size());

        while (iter.hasNext()) {
            Map.Entry<String, Object> item = iter.next();
            String column = item.getKey().toString();
            String recordEntry = (String) item.getValue();
            if (recordEntry == null) recordEntry = "";
            recordEntry = recordEntry.trim();

            if (column.equalsIgnoreCase("name")) {
                if (recordEntry.length() == 0) {
                    missingFields = String.format(Locale.getDefault(),
                            "%s\"Name\" ", missingFields);
                }
            }

            Log.d("isRecordReady", "Key:" + column + ", values:" +
                    (recordEntry == null ? null : recordEntry.toString()));
        }

        if (missingFields.length() > 0) {
            missingFields = String.format(Locale.getDefault(),
                    "The following fields have not been filled-in: %s.",
                    missingFields);
        }

        return missingFields;
    }

    public static void appendHerbToCategory(int categoryId, int herbId, SQLiteDatabase db) {
        String herbs;
        String queryStr;
        CharSequence chars = getHerbsById(categoryId, db);
        String cStr = chars == null ? null : chars.toString();

        // An empty or missing list starts with the bare id, so no leading comma is written: ""
        // plus 7 gives "7", while "12,40" plus 7 gives "12,40,7".
        if (cStr == null || cStr.length() == 0) {
            herbs = Integer.toString(herbId);
        } else {
            herbs = String.format(Locale.US, "%s,%d", cStr, herbId);
        }

        queryStr = "UPDATE userDB.herbcategory SET herbs = ? WHERE _id=?";
        try {
            // Bound arguments are used here instead of string formatting, so the list and id need
            // no escaping.
            db.execSQL(queryStr, new Object[]{herbs, categoryId});
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
    }

    public static boolean isNameAvailable(String name, SQLiteDatabase db) {
        String escapedName = escapeQuotes(name);
        // The same escaped name fills both %s slots, so a clash with either a main category or a
        // user category, ignoring case, makes the name unavailable.
        String queryStr = String.format(Locale.getDefault(),
                mmAndHerbIdUnionQuery(), escapedName, escapedName);
        SQLiteCursor cursor = null;
        // Starts true, so the method also reports the name as available when the query throws.
        boolean available = true;

        try {
            cursor = (SQLiteCursor) db.rawQuery(queryStr, null);
            if (cursor.moveToFirst()) {
                // A row was returned, the name is already in use
                cursor.getInt(0);
                available = false;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
        return available;
    }

    public static void moveHerbBetweenCategories(int herbId, int fromCategoryId,
                                                  int toCategoryId, SQLiteDatabase db) {
        String herbIdStr = Integer.toString(herbId);
        CharSequence chars;
        String cString;
        String[] herbArray;
        String replacementString;
        int i = 1;

        // Remove from old category (if it was in one)
        if (fromCategoryId != -1 && fromCategoryId > 1000) {
            chars = getHerbsById(fromCategoryId, db);
            cString = chars == null ? null : chars.toString();

            // An empty or missing source list is left untouched, with no UPDATE issued.
            if (cString != null && cString.length() > 0) {
                herbArray = cString.split(",");
                replacementString = "";

                // Rebuilds the list without herbIdStr; i marks whether an entry was already
                // written, so the first kept entry has no leading comma, e.g. "12,40,7" minus 40
                // gives "12,7", and removing the only entry writes "".
                for (String entry : herbArray) {
                    if (herbIdStr.equalsIgnoreCase(entry))
                        continue;

                    if (i == 1) {
                        replacementString = entry.trim();
                        i = 2;
                    } else {
                        replacementString = String.format(Locale.getDefault(),
                                "%s,%s", replacementString, entry);
                    }
                }

                try {
                    db.execSQL("UPDATE userDB.herbcategory SET herbs = ? WHERE _id=?",
                            new Object[]{replacementString, fromCategoryId});
                } catch (SQLException e) {
                    DatabaseHelper.logSqlException(e);
                }
            }
        }

        // Append to new category (if it should go in one)
        if (toCategoryId != -1 && toCategoryId > 1000) {
            chars = getHerbsById(toCategoryId, db);
            cString = chars == null ? null : chars.toString();

            // Wrapping both sides in commas avoids partial matches: ",12,40," does not contain
            // ",4,", so herb 4 is still appended, while an id already present is not added twice.
            if (cString == null || cString.length() == 0
                    || ("," + cString + ",").indexOf("," + herbIdStr + ",") == -1)
                appendHerbToCategory(toCategoryId, herbId, db);
        }
    }

    /**
     * Doubles single quotes so a value can sit inside a quoted SQL literal.
     */
    private static String escapeQuotes(String value) {
        // Doubling quotes lets the value sit inside '...' literals, e.g. it's becomes it''s; null
        // passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * SQL Query String needed to retrieve the herbs assigned to a category.
     */
    public static String herbsByNameQuery(String categoryName) {
        // The caller must escape categoryName first, because it is concatenated between single
        // quotes.
        return "SELECT herbs FROM userDB.herbcategory WHERE name='" +
                categoryName + "' ";
    }

    /**
     * SQL Query String needed to retrieve an id assigned to a category.
     */
    public static String categoryIdByNameQuery() {
        // Has one %s slot, which the caller fills with an escaped name through String.format.
        return "SELECT _id FROM userDB.herbcategory WHERE name = '%s' COLLATE NOCASE";
    }

    /**
     * SQL Query String needed to count the available categories.
     */
    public static String countHerbCategoriesQuery() {
        return "SELECT COUNT(userDB.herbcategory._id) FROM userDB.herbcategory ";
    }

    /**
     * SQL MAX over an empty table yields one row holding NULL.
     */
    public static String maxIdQuery() {
        return "SELECT MAX(_id) FROM userDB.herbcategory";
    }

    public static String herbListQueryPrefix() {
        // The caller appends the WHERE condition; the columns come back in the order _id, name,
        // desc, herbs.
        return "SELECT _id, name, desc, herbs  FROM userDB.herbcategory WHERE ";
    }

    /**
     * SQL Query String needed to retrieve a categories name assigned to category
     * ID
     *
     */
    public static String nameByIdPrefixQuery() {
        // Ends at "=", so the caller appends the numeric id, as getNameById does.
        return "SELECT userDB.herbcategory.name FROM userDB.herbcategory WHERE userDB.herbcategory._id=";
    }

    /**
     * SQL Query String needed to retrieve the herbs assigned to a category ID.
     *
     */
    public static String herbsByIdQuery() {
        // Has one %d slot for the category id, filled by getHerbsById with Locale.US.
        return "SELECT herbs  FROM userDB.herbcategory WHERE userDB.herbcategory._id=%d";
    }

    /**
     * SQL Query String needed to retrieve an id by name from either the main
     * categories or the user herb categories.
     *
     */
    public static String mmAndHerbIdUnionQuery() {
        // UNION drops duplicate ids, and both halves match without regard to case.
        return "SELECT _id FROM main.mmcategory WHERE item_name = '%s' COLLATE NOCASE UNION SELECT _id FROM userDB.herbcategory WHERE name = '%s' COLLATE NOCASE";
    }


    /**
     * Same prefix as nameByIdPrefixQuery; the caller appends the id.
     */
    public static String userNameByIdQuery() {
        return nameByIdPrefixQuery();
    }

}
