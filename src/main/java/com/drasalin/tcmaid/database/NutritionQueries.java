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

import com.drasalin.tcmaid.MainFragment2;
import com.drasalin.tcmaid.R;
import com.drasalin.tcmaid.misc.AppUtils;
import com.crashlytics.android.Crashlytics;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * SQL queries and record helpers for the tcmnutrition table of the main and user databases.
 */
public class NutritionQueries {

    // values of the record last loaded by loadRecord()
    private static String    foodName;
    private static String    categoryValue;
    private static String    temperatureValue;
    private static String    tasteValue;
    private static String    acidityValue;
    private static String    channelsValue;
    private static String    effectValue;
    private static String    notesValue;

    public final static Uri contentUri = Uri.parse("content://org.drasalin.tcmaid.providers.tcmnutrition/tcmnutrition");
    public final static Uri tempContentUri = Uri.parse("content://org.drasalin.tcmaid.providers.tcmnutrition/t_tcmnutrition");
    public final static Uri tcContentUri = Uri.parse("content://org.drasalin.tcmaid.providers.tcmnutrition/tc_tcmnutrition");
    /**
     * Same URI as tcContentUri.
     */
    public final static Uri tcAltContentUri = Uri.parse("content://org.drasalin.tcmaid.providers.tcmnutrition/tc_tcmnutrition");

    private static String altImagePath = "";
    private static String imageFormat = "";

    /**
     * Compose an INSERT SQL string to be used to save data in the database.
     *
     * @param tableName         table into which INSERT is performed
     * @param modifiedFieldsSQL part of the SQL string containing the values to insert
     * @return String with the SQL to be executed to INSERT data into the database table passed as a parameter
     */
    public static String buildInsertQuery(String tableName, String modifiedFieldsSQL) {
        // The xyz column is listed only when the value part contains "mXyz" or "uXyz)". The value
        // part must then supply four values, otherwise three.
        if (modifiedFieldsSQL.contains("mXyz") ||  modifiedFieldsSQL.contains("uXyz)"))
            return "INSERT INTO " + tableName + " (_id, food, category, xyz) " + modifiedFieldsSQL;
        else return "INSERT INTO " + tableName + " (_id, food, category) " + modifiedFieldsSQL;
    }

    /**
     * Compose a SQL DELETE statement to remove all rows from the table passed as parameter
     *
     * @param tableName Table from which rows have to be removed
     * @return String with the DELETE SQL statement
     */
    public static String buildDeleteQuery(String tableName) {
        return "DELETE FROM " + tableName;
    }

    /**
     * Composes a UNION query over the main and user databases, ordered by the food name.
     * When the search parameters carry a filter, both parts are further restricted to the matching ids.
     *
     * @param listedByClause       where clause applied to the main database
     * @param nutrientsWhereClause where clause applied to the user database
     * @return String containing the SQL statement
     */
    public static String buildUnionQuery(String listedByClause, String nutrientsWhereClause, SQLiteDatabase db, SearchParams s) {
        boolean favoritesOnly = s.isNutritionFavoritesOnly();
        String favoriteIds = s.getNutritionFavoriteIds();

        // Stays false when the favorites list is off or empty, or when buildInClause returns an
        // empty string. In both cases the unfiltered form of the query is built.
        boolean inClauseCheck = false;
        String extendedInClause = new String("");
        if (favoritesOnly && favoriteIds.length() > 0) {
            extendedInClause = DatabaseHelper.buildInClause("tcmnutrition", "_id",  favoriteIds);
            inClauseCheck = extendedInClause.length() > 0;
        }

        if (inClauseCheck) {
            // extendedInClause is appended straight after the schema name, so it must start with
            // the rest of a qualified column reference. The user part reuses it after "userDB".
            // ORDER BY 2 sorts on lower(food), so letter case does not affect the order.
            return mainSelectQuery() + " WHERE (main" + extendedInClause + ")"
                    + " AND (" + listedByClause + ")"
                    + " AND " + mainFilterClause()
                    + " UNION "
                    + userSelectQuery() + " WHERE (userDB" + extendedInClause + ")"
                    + " AND (" + nutrientsWhereClause + ")"
                    + " AND " + userFilterClause() + " ORDER BY 2";
        }
        else
        {
            return mainSelectQuery() + " WHERE " + listedByClause
                    + " AND " + mainFilterClause()
                    + " UNION "
                    + userSelectQuery() + " WHERE (" + nutrientsWhereClause + ")"
                    + " AND " + userFilterClause() + " ORDER BY 2";
        }
    }

    /**
     * Same as buildUnionQuery, but each SELECT returns one extra column.
     *
     * @param optionalColumns      extra column selected from the main database
     * @param listedByClause       where clause applied to the main database
     * @param optionalColumns2     extra column selected from the user database
     * @param nutrientsWhereClause where clause applied to the user database
     * @return String containing the SQL statement
     */
    public static String buildFormattedUnionQuery(String optionalColumns, String listedByClause, String optionalColumns2, String nutrientsWhereClause,
                                                  SQLiteDatabase db, SearchParams s) {
        boolean favoritesOnly = s.isNutritionFavoritesOnly();
        String favoriteIds = s.getNutritionFavoriteIds();

        boolean inClauseCheck = false;
        String extendedInClause = new String("");
        if (favoritesOnly && favoriteIds.length() > 0) {
            extendedInClause = DatabaseHelper.buildInClause("tcmnutrition", "_id",  favoriteIds);
            inClauseCheck = extendedInClause.length() > 0;
        }

        if (inClauseCheck) {
            // Each SELECT gains the extra columns after category. Both arguments must add the same
            // number of columns, because UNION requires equal column counts.
            return String.format(Locale.getDefault(), mainSelectWithColumnQuery(), optionalColumns)
                    + " WHERE (main" + extendedInClause + ")"
                    + " AND (" + listedByClause + ")"
                    + " AND " + mainFilterClause()
                    + " UNION "
                    + String.format(Locale.getDefault(), userSelectWithColumnQuery(), optionalColumns2) + " WHERE (userDB" + extendedInClause + ")"
                    + " AND (" + nutrientsWhereClause + ")"
                    + " AND " + userFilterClause() + " ORDER BY 2";
        }
        else
        {
            return String.format(Locale.getDefault(), mainSelectWithColumnQuery(), optionalColumns) + " WHERE " + listedByClause
                    + " AND " + mainFilterClause()
                    + " UNION "
                    + String.format(Locale.getDefault(), userSelectWithColumnQuery(), optionalColumns2) + " WHERE (" + nutrientsWhereClause
                    + ") AND " + userFilterClause() + " ORDER BY 2";
        }
    }

    /**
     * @return String array with the main database columns of the tcmnutrition table
     */
    public static String[] getMainColumns() {
        return new String[]{"main.tcmnutrition.food", "main.tcmnutrition.category", "main.tcmnutrition.temp",
                "main.tcmnutrition.taste", "main.tcmnutrition.acidity", "main.tcmnutrition.channels",
                "main.tcmnutrition.effect", "main.tcmnutrition.notes"};
    }

    /**
     * @return String array with the user database columns of the tcmnutrition table
     */
    public static String[] getUserColumns() {
        return new String[]{"userDB.tcmnutrition.food", "userDB.tcmnutrition.category", "userDB.tcmnutrition.temp",
                "userDB.tcmnutrition.taste", "userDB.tcmnutrition.acidity", "userDB.tcmnutrition.channels",
                "userDB.tcmnutrition.effect", "userDB.tcmnutrition.notes"};
    }

    /**
     * @return String array with the column labels
     */
    public static String[] getColumnLabels() {
        return new String[]{"Food", "Category", "Temperature", "Taste", "Acidity", "Channels", "Effect", "Notes"};
    }

    /**
     * @return String array with the column labels, starting with the image
     */
    public static String[] getImageColumnLabels() {
        return new String[]{"Image", "Category", "Temperature", "Taste", "Acidity", "Channels", "Effect", "Notes"};
    }
    /**
     * @return String array with the column labels without the food name
     */
    public static String[] getColumnLabelsWithoutImage() {
        return new String[]{"Category", "Temperature", "Taste", "Acidity", "Channels", "Effect", "Notes"};
    }

    /**
     * @return int array with the column indexes
     */
    public static int[] getColumnIndexes() {
        return new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    }

    /**
     * @return boolean array with one cleared flag per column
     */
    public static boolean[] getEmptyFlags() {
        return new boolean[]{false, false, false, false, false, false, false, false};
    }

    /**
     * Builds a query to obtain the number of rows in the main and user databases that match the filter criteria,
     * i.e. rows whose "temp", "taste" and "channels" columns are all non-empty.
     *
     * @return string containing a SQL query to obtain the number of rows that match the filter criteria in the
     *         main and user databases.
     */
    public static String buildCountQuery(SQLiteDatabase db, SearchParams s) {
        boolean favoritesOnly = s.isNutritionFavoritesOnly();
        String favoriteIds = s.getNutritionFavoriteIds();

        boolean inClauseCheck = false;
        String extendedInClause = new String("");
        if (favoritesOnly && favoriteIds.length() > 0) {
            extendedInClause = DatabaseHelper.buildInClause("tcmnutrition", "_id",  favoriteIds);
            inClauseCheck = extendedInClause.length() > 0;
        }

        if (inClauseCheck) {
            // Only user rows with _id above 1000 are counted. User rows with lower ids share an id
            // with a main row and are read through it, as loadRecord shows.
            return mainCountQuery() + " WHERE (main" + extendedInClause + ") AND " + mainFilterClause()
                    + " UNION ALL "
                    + userCountQuery() + " WHERE (userDB" + extendedInClause + ") "
                    + " AND userDB.tcmnutrition._id>1000 AND " + userFilterClause();
        }
        else
        {
            // Returns one count per database as separate rows of a UNION, not a single total.
            return mainCountQuery() + " WHERE " + mainFilterClause()
                    + " UNION ALL "
                    + userCountQuery() + " WHERE  userDB.tcmnutrition._id>1000 AND " + userFilterClause();
        }
    }

    /**
     * Builds a query to obtain the number of rows in the user database that match a given ID.
     *
     * @return string containing a SQL count query.
     */
    public static String buildCountByIdQuery(int id) {
        return String.format(Locale.US,"SELECT count(_id) FROM userDB.tcmnutrition WHERE _id=%d", id);
    }

    /**
     * Builds a query to get all rows in the main database and rows with the id>1000 from the user database
     * (user-added rows).
     *
     * @return string containing a SQL query to obtain the rows listed above.
     */
    public static String buildListQuery() {
        // No space is needed before ORDER BY because userFilterClause ends with one.
        return mainSelectQuery() + " WHERE " + mainFilterClause()
                + " UNION "
                + userSelectQuery() + " WHERE userDB.tcmnutrition._id>1000 AND " + userFilterClause() + "ORDER BY 2";
    }

    /**
     * @return String with a query listing the main rows and the user-added rows, optionally restricted
     *         to the ids of the search parameters, ordered by the food name.
     */
    public static String buildOrderedUnionQuery(SQLiteDatabase db, SearchParams s) {
        boolean favoritesOnly = s.isNutritionFavoritesOnly();
        String favoriteIds = s.getNutritionFavoriteIds();
        boolean inClauseCheck = false;
        String extendedInClause = new String("");
        if (favoritesOnly && favoriteIds.length() > 0) {
            extendedInClause = DatabaseHelper.buildInClause("tcmnutrition", "_id",  favoriteIds);
            inClauseCheck = extendedInClause.length() > 0;
        }

        if (inClauseCheck) {
            return mainSelectQuery() + " WHERE (main" + extendedInClause + ") AND " + mainFilterClause()
                    + " UNION "
                    + userSelectQuery() + " WHERE (userDB" + extendedInClause + ") "
                    + " AND userDB.tcmnutrition._id>1000 AND " + userFilterClause() + " ORDER BY 2";
        }
        else
        {
            return mainSelectQuery() + " WHERE " + mainFilterClause()
                    + " UNION "
                    + userSelectQuery() + " WHERE  userDB.tcmnutrition._id>1000 AND " + userFilterClause() + " ORDER BY 2";
        }
    }

    /**
     * @return String with HTML table rows showing the values of a record.
     */
    public static String buildRecordHtml(int _id, SQLiteDatabase db, Activity a) {
        // get the record from the database

        StringBuffer html = new StringBuffer();

        loadRecord(_id, db);

        html.append(String.format("<tr><tr class=\"titleRow\"><td class=\"majorTitleCell\"><h3>%s</h3></td></tr></tr>",foodName)); 
        Log.i("SBEL", String.format(Locale.getDefault(), "Food - %s", foodName));
    	// Placeholder for the img src. It is swapped for the Base64 data only when an image loads.
    	// Otherwise the placeholder text stays in the returned HTML.
    	String image = "a1a2a3a4a";
    	html.append(String.format("<tr><td style=\"text-align: center;\"><img width=\"280\" alt=\"Image\" src='data:image/jpeg;charset=utf-8;base64,%s' /></td></tr>",image)); 

        html.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>","Category"));
        html.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", categoryValue)); 
        html.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>","Temperature")); 
        html.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", temperatureValue)); 
        html.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>","Taste")); 
        html.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", tasteValue)); 
        html.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>","Acidity")); 
        html.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", acidityValue)); 
        html.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>","Channels")); 
        html.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", channelsValue)); 
        html.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>","Effects")); 
        html.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", effectValue)); 
        html.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>","Notes")); 
        html.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", notesValue)); 
 
        // Newlines become <br> before the image data is put in, so this replacement never alters
        // the Base64 text added below.
        String htmlStr = html.toString().replaceAll("\\n","<br>");
        // Must run after loadRecord, because the image choice reads altImagePath and imageFormat,
        // which loadRecord has just set for this id.
        String alternateImageBase64 = loadImageBase64(_id, db, a);
        if (alternateImageBase64 != null && alternateImageBase64.length() > 0) {
            if (imageFormat != null && imageFormat.length() > 0)
                htmlStr = htmlStr.replace("jpeg", imageFormat); // use the image's own format in the data URI
            html.setLength(0);
            html.append(htmlStr.replace("a1a2a3a4a", alternateImageBase64));
        }

        return html.toString();
    }

    /**
     * @return String with the Base64 image data to be used in the HTML shown to the user, or null if none could be loaded.
     *         The user's alternate image is used if there is one, else the image from the assets folder.
     */
    public static String loadImageBase64(int _id, SQLiteDatabase db, Activity a) {

        String imageBase64 = null;
        // Gives e.g. "... WHERE  main.tcmnutrition._id=42", since mainRecordQuery already ends
        // with WHERE.
        String mainQuery = String.format(Locale.getDefault(),"%s %s%s=%s", mainRecordQuery(), "main.tcmnutrition.", "_id", _id);

        Bitmap bitmap = null;
        BitmapDrawable drawableImage = null;
        SQLiteCursor c = null;
        try {

            if (altImagePath != null && altImagePath.length() > 0) {
                // load alternate image file from non-asset folder
                bitmap = AppUtils.loadBitmap(altImagePath);
                drawableImage = AppUtils.createDrawable(a.getResources(), bitmap, altImagePath, MainFragment2.screenDensity2, a.getWindow());
            } else {
                c = (SQLiteCursor) db.rawQuery(mainQuery, null);
                int numRows = c.getCount();
                // Exactly one matching row is required. With zero or several rows no image is
                // loaded and null is returned.
                if (c.moveToFirst() && numRows == 1) {
                    // Column 1 is the food name, from which the asset file name is derived.
                    bitmap = AppUtils.loadImageFromAssets(a.getApplicationContext(), AppUtils.toImageFileName(c.getString(1)), a.getApplicationContext().getString(R.string.food_image_path_name));
                    drawableImage = AppUtils.createDrawable(a.getResources(), bitmap, c.getString(1), MainFragment2.screenDensity2, a.getWindow());
                    AppUtils.recycleBitmap(bitmap);
                }
            }
            // When no single row matched or no bitmap could be made, drawableImage is null. The
            // NullPointerException caught below then makes the method return null.
            imageBase64 = AppUtils.encodeBase64(drawableImage.getBitmap());

            AppUtils.recycleBitmap(drawableImage.getBitmap());
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException n) {
            // no image could be loaded
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
        return imageBase64;
    }

    /**
     * Loads data from a given tcmnutrition record, first from the main database, then from the user database
     *
     * @param _id row id in the database table to be loaded
     */
    public static void loadRecord(int _id, SQLiteDatabase db) {

        // Cleared first so that a previous record's alternate image is not reused. imageFormat is
        // not reset here and changes only when a user row gives an alternate image path.
        altImagePath = null;
        String mainQuery = mainRecordQuery() + "main.tcmnutrition._id=" + Integer.toString(_id);

        if (AppUtils.debugLogging)  Log.d("A:loadCompleteRecord-S", mainQuery);

        SQLiteCursor c = null;
        try {
            c = (SQLiteCursor) db.rawQuery(mainQuery, null);

            int count = c.getCount();
            if (AppUtils.debugLogging)  {
                Log.d("A:loadCompleteRecord-S", "query count = " + Integer.toString(count));
                Log.d("A:loadCompleteRecord-S", "column count = '" + Integer.toString(c.getColumnCount()) + "' ");
            }

            // If neither database has a row for this id, the static fields keep the values from
            // the previous call.
            if (c.moveToFirst()) {

                if (c.moveToFirst()) {
                    // get the record (but if it fails, continue)
                    foodName       = c.getString(1);

                    // Indexes follow the column order of mainRecordQuery, not the field order: 2
                    // temp, 3 taste, 4 channels, 5 category, 6 effect, 7 acidity. 8 (conditions)
                    // and 9 (nutrients) are skipped, and 10 is notes.
                    temperatureValue       = c.getString(2);
                    tasteValue      = c.getString(3);
                    channelsValue      = c.getString(4);

                    categoryValue     = c.getString(5);
                    effectValue    = c.getString(6);
                    acidityValue      = c.getString(7);
                    notesValue      = c.getString(10);

                }
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException n) {
            Crashlytics.getInstance().core.setString("myVariable", mainQuery );
            Crashlytics.getInstance().core.logException(n );
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }

        mainQuery = userRecordQuery() + "userDB.tcmnutrition._id=" + Integer.toString(_id);

        if (AppUtils.debugLogging)  Log.d("A:loadCompleteRecord-U", mainQuery);

        c = null;
        try {
            c = (SQLiteCursor) db.rawQuery(mainQuery, null);

            int count = c.getCount();
            if (AppUtils.debugLogging)  {
                Log.d("A:loadCompleteRecord-U", "query count = " + Integer.toString(count));
                Log.d("A:loadCompleteRecord-U", "column count = '" + Integer.toString(c.getColumnCount()) + "' ");
            }

            // A user row with the same _id overwrites every field read from the main row, so user
            // data wins over the main database.
            if (c.moveToFirst()) {

                // get the record (but if it fails, continue)
                foodName       = c.getString(1);

                temperatureValue       = c.getString(2);
                tasteValue      = c.getString(3);
                channelsValue      = c.getString(4);

                categoryValue     = c.getString(5);
                effectValue    = c.getString(6);
                acidityValue      = c.getString(7);
                notesValue      = c.getString(10);
                // Index 11 exists only in userRecordQuery, which adds alt_image after notes. The
                // main query has no such column, so only the user row can set altImagePath.
                altImagePath = c.getString(11);

                if (altImagePath!=null && altImagePath.length() > 0) {
                    // A path containing "png" anywhere is treated as PNG. Every other non-empty
                    // path is treated as JPEG.
                    if (altImagePath.contains("png"))
                        imageFormat = "png";
                    else
                        imageFormat = "jpeg";
                }
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException n) {
            Crashlytics.getInstance().core.setString("myVariable", mainQuery );
            Crashlytics.getInstance().core.logException(n );
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }
    }

    /**
     * Loops the ContentValues object to check that the food name is neither empty nor spans several lines
     *
     * @param cv ContentValues object with the list of field-values of a record
     * @return String containing an error message, or an empty string
     */
    public static String checkFoodField(ContentValues cv) {
        String name;
        String value;
        // true means the food value passed the check or the food key was absent. In that case the
        // method returns an empty string.
        boolean isUnknown = true;

        for (Map.Entry<String, Object> entryValues : cv.valueSet()) {
            name = entryValues.getKey().toString();
            // Every value in cv must be a String. Any other type throws ClassCastException here.
            value = (String) entryValues.getValue();
            if (value == null) value = "";
            value = value.trim();

            // check if food name is correct
            if (name.equalsIgnoreCase("food") && ((value.trim().length() == 0) || value.trim().contains("\n"))) {
                isUnknown = false;
                break;
            }
        }
        return (isUnknown ? "" : String.format(Locale.getDefault(),"The \"%s\" field has an incorrect format.", "Food"));
    }

    /**
     * Loops the ContentValues object to check if there is enough data to save the record
     *
     * @param eV true if temperature and taste may be left empty
     * @param cv ContentValues object with the list of field-values of a record
     * @return String containing an error message, if there's an error
     */
    public static String checkRecordReady(boolean eV, ContentValues cv) {

        String name;
        String value;
        String errorMsg = checkFoodField(cv);

        if (errorMsg.length() > 0) return errorMsg;

        errorMsg = "";
        String errorFields = "";

        // get a Set containing the elements from the ContentValues object, then an iterator.
        Set<Map.Entry<String, Object>> s = cv.valueSet();
        Iterator<Map.Entry<String, Object>> i = s.iterator();

        // check if there are missing values
        Log.d("isRecordReady", "ContentValue Length :: " + cv.size());
        // Only keys present in cv are checked. A key that is missing is not reported as empty.
        while (i.hasNext()) {
            Map.Entry<String, Object> entryValues = i.next();
            name = entryValues.getKey().toString();
            value = (String) entryValues.getValue();
            if (value == null) value = "";
            value = value.trim();

            // check for missing required values
            if (name.equalsIgnoreCase("food")) {
                if (value.length() == 0) errorFields = errorFields + "\"Food\" ";
            } else if (name.equalsIgnoreCase("temp")) {
                if (!eV && (value.length() == 0)) errorFields = errorFields + "\"Temperature\" ";
            } else if (name.equalsIgnoreCase("taste")) {
                if (!eV && (value.length() == 0)) errorFields = errorFields + "\"Taste\" ";
            }
            Log.d("isRecordReady", "Key:" + name + ", values:" + value);
        }

        // E.g. with empty temp and taste and eV false, the message is: The following fields have
        // not been filled-in: "Temperature" "Taste" . Names appear in the set's iteration order.
        errorMsg = (errorFields.length() > 0 ? String.format(Locale.getDefault(),"The following fields have not been filled-in: %s.", errorFields) : "");

        return errorMsg;
    }

    public static boolean isUniqueFoodCategory(int recId, String foodName, String categoryName, SQLiteDatabase db) {
        // check if the food and category combination is unique

        // double single quotes so that names containing an apostrophe stay inside the LIKE literal
        String food = foodName == null ? null : foodName.replace("'", "''");
        String category = categoryName == null ? null : categoryName.replace("'", "''");
        // Each name fills two placeholders, one per database. LIKE matches ASCII letters without
        // regard to case, and % or _ in a name act as wildcards. A null name is formatted as the
        // text null.
        String readQuery = String.format(Locale.getDefault(), NutritionQueries.duplicateCheckQuery(), food, category, food, category);
        SQLiteCursor c = null;
        boolean isUnique = true;
        try {
            c = (SQLiteCursor) db.rawQuery(readQuery, null);

            if (c.moveToFirst()) {
                // A match whose id equals recId is the record itself, so saving an edited record
                // is not treated as a duplicate.
                if (recId != c.getInt(0)) isUnique = false;
            }
        } catch (SQLException e) {
            // On a SQL error the combination is reported as unique.
            DatabaseHelper.logSqlException(e);
        } finally {
            if (c != null && !c.isClosed()) c.close();
        }

        return isUnique;
    }


    // db queries
    public static String getCategoryListQuery() {
        // GROUP BY yields one row per category. SQLite takes _id and food from one row of each
        // group, with no rule on which.
        return "SELECT main.tcmnutrition._id, main.tcmnutrition.food, main.tcmnutrition.category"
                + " FROM main.tcmnutrition GROUP BY main.tcmnutrition.category ORDER BY main.tcmnutrition.category ";
    }

    public static String getMaxIdQuery() {
        return "SELECT MAX(_id) FROM userDB.tcmnutrition";
    }

    public static String deleteUserTempRowQuery() {
        return "DELETE FROM userDB.tcmnutrition WHERE _id = -1";
    }

    /**
     * For each _id, keeps only the row with the highest rowid and deletes the rest.
     */
    public static String deleteDuplicateTempQuery() { return "DELETE FROM t_tcmnutrition WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_tcmnutrition GROUP by _id)"; }

    public static String mainRecordQuery() {
        // Ends with "WHERE " so that callers append the condition. loadRecord reads columns by
        // position, so their order must not change.
        return "SELECT main.tcmnutrition._id, main.tcmnutrition.food, main.tcmnutrition.temp, main.tcmnutrition.taste, main.tcmnutrition.channels, main.tcmnutrition.category, main.tcmnutrition.effect, main.tcmnutrition.acidity, main.tcmnutrition.conditions, main.tcmnutrition.nutrients, main.tcmnutrition.notes FROM main.tcmnutrition WHERE ";
    }

    /**
     * @return Returns the SQL string used to keep only main database rows with temperature, taste and channels.
     */
    public static String mainFilterClause() {
        // != '' also excludes NULL values, since a comparison with NULL is never true.
        return " main.tcmnutrition.temp != '' AND main.tcmnutrition.taste != '' AND main.tcmnutrition.channels != '' ";
    }

    /**
     * @return Returns the SQL string used to keep only user database rows with temperature, taste and channels.
     */
    public static String userFilterClause() {
    	return " userDB.tcmnutrition.temp != '' AND userDB.tcmnutrition.taste != '' AND userDB.tcmnutrition.channels != '' ";
	}

    public static String foodByIdQuery() {
            return "SELECT food FROM tcmnutrition WHERE _id=%d";
    }

    public static String duplicateCheckQuery() {
        // Each %s lands inside single quotes, so callers must double any apostrophes first, as
        // isUniqueFoodCategory does.
        return "SELECT _id FROM main.tcmnutrition WHERE food LIKE '%s' AND category LIKE '%s' UNION SELECT _id FROM userDB.tcmnutrition WHERE food LIKE '%s' AND category LIKE '%s'";
    }


    public static String userFoodQuery() {
        // The caller binds the name in place of the quoted %s.
        return "SELECT _id FROM userDB.tcmnutrition WHERE food LIKE '%s'";
    }

    public static String mainSelectQuery() {
        return "SELECT main.tcmnutrition._id, lower(main.tcmnutrition.food), main.tcmnutrition.category FROM main.tcmnutrition ";
    }

    public static String userSelectQuery() {
        return "SELECT userDB.tcmnutrition._id, lower(userDB.tcmnutrition.food), userDB.tcmnutrition.category FROM userDB.tcmnutrition ";
    }

    public static String mainSelectWithColumnQuery() {
        return "SELECT main.tcmnutrition._id, lower(main.tcmnutrition.food), main.tcmnutrition.category, %s FROM main.tcmnutrition ";
    }

    public static String userSelectWithColumnQuery() {
        return "SELECT userDB.tcmnutrition._id, lower(userDB.tcmnutrition.food), userDB.tcmnutrition.category, %s FROM userDB.tcmnutrition ";
    }

    public static String mainCountQuery() {
        return "SELECT COUNT(main.tcmnutrition._id) FROM main.tcmnutrition ";
    }

    public static String userCountQuery() {
        return "SELECT COUNT(userDB.tcmnutrition._id) FROM userDB.tcmnutrition ";
    }

    public static String userCountAltQuery() {
        return "SELECT COUNT(userDB.tcmnutrition._id) FROM userDB.tcmnutrition ";
    }

    public static String distinctCategoryCountQuery() {
        return "SELECT COUNT(DISTINCT main.tcmnutrition.category) FROM main.tcmnutrition ";
    }

    /**
     * @return Returns a SQL template query used to get a record, including its alternate image, from the user database.
     */
    public static String userRecordQuery() {
        // Same columns as mainRecordQuery, plus alt_image at index 11.
        return "SELECT userDB.tcmnutrition._id, userDB.tcmnutrition.food, userDB.tcmnutrition.temp, userDB.tcmnutrition.taste, userDB.tcmnutrition.channels, userDB.tcmnutrition.category, userDB.tcmnutrition.effect, userDB.tcmnutrition.acidity, userDB.tcmnutrition.conditions, userDB.tcmnutrition.nutrients, userDB.tcmnutrition.notes, userDB.tcmnutrition.alt_image FROM userDB.tcmnutrition WHERE ";
    }

    /**
     * @return A string with a SQL template query used to get distinct Category values from the main database.
     */
    public static String distinctCategoriesQuery() {
        return "SELECT DISTINCT main.tcmnutrition.category FROM main.tcmnutrition ORDER BY main.tcmnutrition.category ";
    }


    /** The list's scratch table, as the linear list reads it */
    public final static Uri uri = tempContentUri;

    // Names the e-mail export and the add screen use for the builders above

    public static String createTempTableSql(String tableName) {
        return buildDeleteQuery(tableName);
    }

    public static String insertTempTableSql(String tableName, String select) {
        return buildInsertQuery(tableName, select);
    }

    public static String selectSql() {
        return buildListQuery();
    }

    public static String finishTempTableSql() {
        return deleteDuplicateTempQuery();
    }

    public static String htmlForId(int id, SQLiteDatabase db, Activity a) {
        return buildRecordHtml(id, db, a);
    }

    public static String validateFood(boolean eV, ContentValues cv) {
        return checkRecordReady(eV, cv);
    }
}
