package com.drasalin.tcmaid.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasalin.tcmaid.MainFragment2;

import java.util.Locale;

/**
 * Saved searches in userDB.searches.
 * Handles saving and deleting search information for later usage.
 *
 * searchString is the search text
 * searchScope is which DB to search
 * searchbyfield - search by field is where a keyword is typed in and searched
 * searchbypoint - looking up by a point and getting its details
 */
public class SearchHistory {

    /**
     * Add search entry to database
     *
     * @param searchText    Text to search for
     * @param searchScope   Which database to search
     * @param searchByField Search by a key word or not
     * @param searchByPoint Did the user click on an image feature (point)
     * @param searchTable   Which search table to search on
     * @param searchField   Which search field within the table
     * @param wholeWords    Whether to match whole words or not
     * @param db            Instance of Database to execute queries
     */
    public static void addSearch(String searchText, int searchScope, boolean searchByField, boolean searchByPoint, int searchTable, int searchField, boolean wholeWords, SQLiteDatabase db) {

        int searchId = DatabaseHelper.queryInt("SELECT IFNULL(MAX(_id), 0) FROM userDB.searches", db);
        searchId++;
        boolean multiField = false;
        boolean searchExists = false;
        String ids = "";
        String keywords = "";

        // Text values are passed as bind arguments, so quotes need no escaping

        // Collect keywords and matched ids for filtered searches
        if (MainFragment2.filterPoints && !searchByPoint) {
            if (MainFragment2.keywords != null && MainFragment2.keywords.size() > 0) {
                int counter = 0;
                multiField = true;
                for (String kw : MainFragment2.keywords) {
                    if (counter++ == 0)
                        keywords = String.format(Locale.getDefault(), "%s", kw);
                    else
                        keywords = String.format(Locale.getDefault(), "%s%s%s", keywords, "~", kw);
                }
            }

            if (MainFragment2.matchedIds != null && MainFragment2.matchedIds.size() > 0) {
                int counter = 0;
                for (int mId : MainFragment2.matchedIds) {
                    if (counter++ == 0)
                        ids = String.format(Locale.getDefault(), "%d", mId);
                    else
                        ids = String.format(Locale.getDefault(), "%s%s%d", ids, "~", mId);
                }
            }
        }

        searchExists = searchExists(searchText, searchScope, searchByField, searchByPoint, searchTable, searchField, multiField, ids, keywords, wholeWords, db);

        final String INSRT = "INSERT INTO userDB.searches (_id, searchString, searchScope, searchbyfield, searchbypoint, searchtable, searchfield, " +
                "searchfieldindexes, searchstrings, multifield, wholewords)";

        String addCmd = "";

        if (searchExists) {
            addCmd = INSRT + " VALUES (%d,?,%d,%d,%d,%d,%d,?,?,%d, %d)";
            addCmd = String.format(Locale.US, addCmd, searchId, searchScope, (searchByField ? 1 : 0), (searchByPoint ? 1 : 0), searchTable, searchField, (multiField ? 1 : 0), (wholeWords ? 1 : 0));

            try {
                db.execSQL(addCmd, new Object[]{searchText, ids, keywords});
            } catch (SQLException sqlEx) {
                DatabaseHelper.logSqlException(sqlEx);
            } catch (Exception e) {
                Log.i("addSearch", e.getLocalizedMessage());
            }
        }
    }


    /**
     * Check if search already exists in database
     *
     * @param searchText    Text to search for
     * @param searchScope   Which database to search
     * @param searchByField Search by a key word or not
     * @param searchByPoint Did the user click on an image feature (point)
     * @param searchTable   Which search table to search on
     * @param searchField   Which search field within the table
     * @param multiField    Whether the search is across multiple fields
     * @param ids           Search field indexes
     * @param keywords      Search strings joined by tilde
     * @param wholeWords    Whether the search will match whole words or not
     * @param db            Instance of Database to execute queries
     * @return True if search does not exist or false if there is an existing search
     */
    private static boolean searchExists(String searchText, int searchScope, boolean searchByField, boolean searchByPoint, int searchTable, int searchField, boolean multiField, String ids, String keywords, boolean wholeWords, SQLiteDatabase db) {

        String searchHistory;
        String[] searchArgs;
        SQLiteCursor searchHistoryCursor = null;
        boolean isUnique = true;

        if (multiField) {
            searchHistory = "SELECT _id FROM userDB.searches " +
                    "WHERE searchstrings=? " +
                    "AND searchScope=%d  " +
                    "AND searchfieldindexes=? " +
                    "AND multifield=%d " +
                    "AND searchtable=%d" +
                    " AND wholewords=%d";

            searchHistory = String.format(Locale.US, searchHistory, (long) searchScope, (multiField ? 1 : 0), searchTable, (wholeWords ? 1 : 0));
            searchArgs = new String[]{keywords, ids};
        } else if (searchByPoint) {
            searchHistory = "SELECT _id FROM userDB.searches " +
                    "WHERE searchString=? " +
                    "AND searchScope=%d " +
                    "AND searchbyfield=%d " +
                    "AND searchbypoint=%d" +
                    " AND wholewords=%d";
            searchHistory = String.format(Locale.US, searchHistory, (long) searchScope, (searchByField ? 1 : 0), (searchByPoint ? 1 : 0), (wholeWords ? 1 : 0));
            searchArgs = new String[]{searchText};
        } else {
            searchHistory = "SELECT _id FROM userDB.searches " +
                    "WHERE searchString=? " +
                    "AND searchScope=%d " +
                    "AND searchbyfield=%d " +
                    "AND searchtable=%d AND searchfield=%d" +
                    " AND wholewords=%d";
            searchHistory = String.format(Locale.US, searchHistory, (long) searchScope, (searchByField ? 1 : 0), searchTable, searchField, (wholeWords ? 1 : 0));
            searchArgs = new String[]{searchText};
        }

        try {
            searchHistoryCursor = (SQLiteCursor) db.rawQuery(searchHistory, searchArgs);

            if (searchHistoryCursor.getCount() > 0)
                isUnique = false;
        } catch (SQLException sqlEx) {
            DatabaseHelper.logSqlException(sqlEx);
        } finally {
            if (searchHistoryCursor != null && !searchHistoryCursor.isClosed())
                searchHistoryCursor.close();
        }

        return isUnique;
    }

    /**
     * Build COUNT query for saved searches.
     * @return SQL COUNT statement
     */
    public  static String buildSearchCount() {
        String selectQuery = "SELECT COUNT(userDB.searches._id) FROM userDB.searches ";
        return selectQuery;
    }

    public static void deleteSearchesByText(String searchText, SQLiteDatabase db) {

        String deleteCmd = "DELETE FROM userDB.searches ";
        boolean byText = searchText != null && searchText.length() > 0;
        if (byText)
            deleteCmd += " WHERE searchString=? ";

        try {
            if (byText)
                db.execSQL(deleteCmd, new Object[]{searchText});
            else
                db.execSQL(deleteCmd);
        } catch (SQLException sqlEx) {
            DatabaseHelper.logSqlException(sqlEx);
        }
    }

    public static void deleteSearchById(int searchId, SQLiteDatabase db) {

        String deleteCmd = "DELETE FROM userDB.searches WHERE _id=%d";

        deleteCmd = String.format(Locale.US, deleteCmd, searchId);

        try {
            db.execSQL(deleteCmd);
        } catch (SQLException sqlEx) {
            DatabaseHelper.logSqlException(sqlEx);
        }
    }

    public static String buildSearchSelect() {
        String selectQuery = "SELECT _id, searchString, searchScope, searchbyfield, searchbypoint, searchtable, searchfield, searchfieldindexes, searchstrings, multifield, wholewords FROM userDB.searches WHERE ";
        return selectQuery;
    }
}
