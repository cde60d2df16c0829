/*
 * Builds SQL text for herb (materia medica) lookups over two schemas, main and the attached
 * userDB, and runs the single-value, list and record queries the herb screens need. Most list
 * queries pair a main-schema SELECT with a matching userDB SELECT in a UNION sorted by column 2.
 * Those queries keep only userDB rows above id 1000. When user-herb filtering is on in
 * AppSettings, both halves are narrowed with an IN clause from DatabaseHelper. loadCompleteRecord
 * reads one herb into private static fields, first from main and then letting a userDB row with
 * the same _id overwrite them. buildHtmlRecord and buildSaveSql call it first and then read those
 * fields, and loadImageDataUri relies on the altImage it left behind; every cursor helper closes
 * its cursor in finally and logs an SQLException through DatabaseHelper instead of throwing.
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
import com.drasalin.tcmaid.misc.AppUtils;
import com.drasalin.tcmaid.misc.TextHelper;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no instance state: every member is static, and the private static fields further down act
 * as one shared buffer for the herb record loaded last.
 */
public class MateriaMedicaQueries {

    /**
     * Provides SQL statements and data access helpers for materia medica queries.
     */

    public static final Uri materiaMedicaUri = Uri.parse("content://org.drasalin.tcmaid.providers.materiamedica/materiamedica");

    /***********************************************************
     *
     * Content Provider URI
     *
     ***********************************************************/

    public static final Uri tHerbsUri = Uri.parse("content://org.drasalin.tcmaid.providers.materiamedica/t_herbs");

    /**
     * Returns an INSERT whose column list is completed by the caller's values text, which must
     * supply the rows (a VALUES list or a SELECT) in the order listed: _id, pinyin, english,
     * botanical, mmcategory, temp, tm, scc, tcc. When values contains the text "mXyz" or "uXyz)",
     * a tenth column, xyz, is listed. Example: values "VALUES
     * (1,'A','B','C',2,'warm','a','b','c')" fits the nine-column form.
     */
    public static String insertHerbSql(String table, String values) {
        String statement = "INSERT INTO " + table + " (_id, pinyin, english, botanical";
        if (values.contains("mXyz") || values.contains("uXyz)"))
            statement += ", mmcategory, temp, tm, scc, tcc, xyz) " + values;
        else
            statement += ", mmcategory, temp, tm, scc, tcc) " + values;
        return statement;
    }

    /**
     * Two-column insert (_id, mmcategory); the values text must supply exactly two values per row,
     * in that order.
     */
    public static String insertMmCategorySql(String table, String values) {
        return "INSERT INTO " + table + " (_id, mmcategory) " + values;
    }

    public static final Uri tcHerbsUri = Uri.parse("content://org.drasalin.tcmaid.providers.materiamedica/tc_herbs");

    /**
     * Two-column insert (_id, pinyin); as with the other insert builders, table and values are
     * spliced in as raw text.
     */
    public static String insertPinyinSql(String table, String values) {
        return  "INSERT INTO " + table + " (_id, pinyin) "+ values;
    }

    /**
     * Empties the named table without dropping it; the table text is spliced in as-is, so it may
     * carry a schema prefix such as userDB.
     */
    public static String deleteFromSql(String table) {
        return "DELETE FROM "+ table;
    }

    /**
     * Parses the same URI text as tcHerbsUri, so both fields name the same provider path.
     */
    public static final Uri tcHerbsAltUri = Uri.parse("content://org.drasalin.tcmaid.providers.materiamedica/tc_herbs");

    /**
     * Returns a String.format template with one %d for the _id; unlike selectUserFieldByIdSql, the
     * table name carries no schema prefix. queryStringById fills it with Locale.US.
     */
    public static String selectFieldByIdSql(String field) {
        return "SELECT " + field + " FROM materiamedica WHERE _id=%d";
    }

    /**
     * getFieldValue uses this for ids above 1000 with the field pinyin, reading the single column
     * at index 0.
     */
    public static String selectUserFieldByIdSql(String field) {
        return "SELECT " + field + " FROM userDB.materiamedica WHERE _id=%d";
    }

    /**
     * Template with two %s slots, both meant for the same LIKE pattern, one per schema; UNION
     * drops an _id that both halves return. The pattern sits inside single quotes, and any % or _
     * wildcards are up to the caller.
     */
    public static String selectIdByFieldLikeSql(String field) {
        return "SELECT _id FROM main.materiamedica WHERE " + field
                + " LIKE '%s' UNION SELECT _id FROM userDB.materiamedica WHERE " + field + " LIKE '%s'";
    }

    public static String selectUserIdByFieldLikeSql(String field) {
        return "SELECT _id FROM userDB.materiamedica WHERE " + field + " LIKE '%s'";
    }

    /**
     * Four columns: _id, the chosen field, mmcategory, and temp turned into a rank. The CASE tests
     * cold, cool, neutral, warm, hot in that order, and the first substring hit wins. So "cool to
     * cold" ranks 0 because cold is tested first, "slightly warm" ranks 3, and text matching none
     * gives NULL. The text ends in a space so a WHERE can follow.
     */
    public static String mainHerbSelectWithField(String field) {
        return "SELECT main.materiamedica._id, main.materiamedica." + field
                + ", main.materiamedica.mmcategory, "
                + "CASE WHEN temp LIKE '%cold%' THEN 0 WHEN temp LIKE '%cool%' THEN 1 "
                + "WHEN temp LIKE '%neutral%' THEN 2 WHEN temp LIKE '%warm%' THEN 3 WHEN temp LIKE '%hot%' THEN 4 END AS temp "
                + "FROM main.materiamedica LEFT JOIN main.tonemarks ON main.tonemarks.mid = main.materiamedica._id "
                + "LEFT JOIN main.mmcategory ON main.mmcategory._id = main.materiamedica.mmcategory ";
    }

    /**
     * Same four-column shape as mainHerbSelectWithField but over userDB alone with no joins, so
     * only userDB.materiamedica columns can be named as the field.
     */
    public static String userHerbSelectWithField(String field) {
        return "SELECT userDB.materiamedica._id, userDB.materiamedica." + field
                + ", userDB.materiamedica.mmcategory, "
                + "CASE WHEN temp LIKE '%cold%' THEN 0 WHEN temp LIKE '%cool%' THEN 1 "
                + "WHEN temp LIKE '%neutral%' THEN 2 WHEN temp LIKE '%warm%' THEN 3 WHEN temp LIKE '%hot%' THEN 4 END AS temp "
                + "FROM userDB.materiamedica ";
    }

    /**
     * One rank from 0 to 4 per main herb whose pinyin matches value with LIKE, which ignores ASCII
     * case; value is placed inside single quotes as given.
     */
    public static String selectTempByPinyinSql(String value) {
        return "SELECT CASE WHEN temp LIKE '%cold%' THEN 0 WHEN temp LIKE '%cool%' THEN 1 "
                + "WHEN temp LIKE '%neutral%' THEN 2 WHEN temp LIKE '%warm%' THEN 3 WHEN temp LIKE '%hot%' THEN 4 END AS temp "
                + "FROM main.materiamedica WHERE pinyin like '" + value + "'";
    }

    /**
     * Rank of one main herb by _id; getIntById runs this text.
     */
    public static String selectTempByIdSql(int id) {
        return "SELECT CASE WHEN temp LIKE '%cold%' THEN 0 WHEN temp LIKE '%cool%' THEN 1 "
                + "WHEN temp LIKE '%neutral%' THEN 2 WHEN temp LIKE '%warm%' THEN 3 WHEN temp LIKE '%hot%' THEN 4 END AS temp "
                + "FROM main.materiamedica WHERE _id=" + Integer.toString(id);
    }

    /**
     * Shared record buffer, filled by loadCompleteRecord and read by buildHtmlRecord, buildSaveSql
     * and loadImageDataUri. Each load overwrites it, and a field a load does not reach keeps the
     * previous herb's value.
     */
    private static String pinyin = "";
    private static String preparation = "";
    private static String category = "";
    private static String subcategory = "";
    /**
     * Numeric category id, written unquoted into the mmcategory slot of the INSERT that
     * buildSaveSql builds.
     */
    private static int categoryId;
    private static String english = "";
    private static String botanical = "";
    private static String meridians = "";
    private static String taste = "";
    private static String temperature = "";
    private static String functions = "";
    private static String indications = "";
    private static String contraindications = "";
    private static String dosage = "";
    private static String cautions = "";
    private static String combinations = "";
    private static String generalFunctions = "";
    private static String pharmacology = "";
    private static String toxicology = "";
    /**
     * From main data this joins both directions of herb-to-herb interactions, separated by a blank
     * line; a userDB row replaces it with its stored herb_herb text.
     */
    private static String herbHerbInteraction = "";
    private static String herbDrugInteraction = "";
    /**
     * Formula list for the herb, one "- name" per line; reset to empty on every load and set only
     * from main data.
     */
    private static String foundIn = "";
    private static String remarks = "";

    /**
     * Path of a user-chosen picture from userDB alt_image; null after a load whose userDB pass
     * found no row, and loadImageDataUri prefers it over the bundled picture.
     */
    private static String altImage = "";
    /**
     * "png" when altImage contains png, "jpeg" for any other non-empty altImage, otherwise empty;
     * buildHtmlRecord uses it to rewrite the data URI's MIME type.
     */
    private static String imageExtension = "";

    /**
     * Narrows both halves of the UNION to the user herb list only when the setting is on, the list
     * is non-empty and buildInClause returns text; otherwise only the caller's conditions apply.
     * main_where must fit the main half and user_where the userDB half. Each is wrapped in
     * parentheses so an OR inside it stays inside the AND. ORDER BY 2 sorts the merged rows by
     * pinyin, the second column of both selects.
     */
    public static String buildSearchQueryWithOptions(String main_where, String user_where,
                                                     String order, SQLiteDatabase database,
                                                     AppSettings appSettings) {
        int userHerbs = 0;
        String in = "";
        boolean useloginis = appSettings.isUserHerbsEnabled();
        String userherbs = appSettings.getUserHerbs();
        // getUserHerbs is only called on for its length when the setting is on, and then it must
        // not return null.
        if (useloginis && userherbs.length() > 0) {
            in = DatabaseHelper.buildInClause("materiamedica", "_id", userherbs);
            if (in.length() > 0) {
                userHerbs = 1;
            }
        }
        String query = "";

        if (userHerbs == 1) {
            // The IN text is glued straight after the schema word main or userDB with no space
            // between, so one clause serves both halves.
            query = mainHerbSelectSql(order) + " WHERE (main" + in
                    + ") AND (" + main_where + ")  UNION " + userHerbSelectSql(order)
                    + " WHERE (userDB" + in + ") AND (" + user_where + ")  " + "ORDER BY 2";
        } else {
            query = mainHerbSelectSql(order) + " WHERE (" + main_where
                    + ")  UNION " + userHerbSelectSql(order) + " WHERE (" +user_where + ") ORDER BY 2";
        }
        return query;
    }

    /**
     * Works like buildSearchQueryWithOptions, but main_where and user_where fill the %s slot that
     * mainSearchSqlFormat and userSearchSqlFormat leave at the end of their column lists. So those
     * two must be column expressions, while main2_where and user2_where are the WHERE conditions.
     * Both expressions must give the same number of columns for the UNION to hold. Example:
     * main_where "main.materiamedica.english" adds a tenth column to the main half.
     */
    public static String buildFormattedSearchQuery(String main_where, String main2_where,
                                                   String user_where, String user2_where,
                                                   String order, SQLiteDatabase database,
                                                   AppSettings appSettings) {
        int userHerbs = 0;
        String in = "";
        boolean useloginis = appSettings.isUserHerbsEnabled();
        String userherbs = appSettings.getUserHerbs();
        if (useloginis && userherbs.length() > 0) {
            in = DatabaseHelper.buildInClause("materiamedica", "_id", userherbs);
            if (in.length() > 0) {
                userHerbs = 1;
            }
        }
        String query = "";

        if (userHerbs == 1) {
            // String.format turns the %% in the templates back into single % for the LIKE patterns
            // before the WHERE text is appended, so a % in main2_where or user2_where is never
            // formatted.
            query = String.format(Locale.getDefault(), mainSearchSqlFormat(order), main_where) + " WHERE (main" + in
                    + ") AND (" + main2_where + ")  UNION "
                    + String.format(Locale.getDefault(), userSearchSqlFormat(order), user_where) + " WHERE (userDB" + in
                    + ") AND (" + user2_where + ")  " + "ORDER BY 2";
        } else {
            query = String.format(Locale.getDefault(), mainSearchSqlFormat(order), main_where) + " WHERE (" + main2_where
                    + ")  UNION "
                    + String.format(Locale.getDefault(), userSearchSqlFormat(order), user_where) + " WHERE (" + user2_where + ") ORDER BY 2";
        }
        return query;
    }

    /**
     * Nineteen searchable column expressions for the main half. The first 17 line up position by
     * position with columnLabels; the last two are the tone-mark columns mscc and mtcc, which have
     * no label. The first entry joins pinyin and the three tone-mark columns with spaces. In
     * SQLite, || with a NULL yields NULL, so a herb with no tonemarks row gives NULL there.
     */
    public static String[] mainSearchColumns() {
        String[] search_columns = {"main.materiamedica.pinyin||' '||main.tonemarks.mtonemarks||' '||main.tonemarks.mscc||' '||main.tonemarks.mtcc||' '",
                "main.mmcategory.item_name",
                "main.materiamedica.english",
                "main.materiamedica.botanical",
                "main.materiamedica.meridians",
                "main.materiamedica.taste",
                "main.materiamedica.temp",
                "main.materiamedica.functions",
                "main.materiamedica.indications",
                "main.materiamedica.contraindication",
                "main.materiamedica.dosage",
                "main.materiamedica.cautions",
                "main.materiamedica.combinations",
                "main.materiamedica.general_functions",
                "main.materiamedica.toxicology",
                "main.materiamedica.pharmacology",
                "main.materiamedica.remarks",
                "main.tonemarks.mscc",
                "main.tonemarks.mtcc"
        };
        return search_columns;
    }

    /**
     * Seventeen entries matching the first 17 of mainSearchColumns and columnLabels, with the
     * category read from the stored mmcategory_item_name rather than a join. The first entry puts
     * @@@ between the arguments of NULLIF and COALESCE.
     */
    public static String[] userSearchColumns() {
        String[] search_columns = {"userDB.materiamedica.pinyin||' '||COALESCE(NULLIF(main.tonemarks.mtonemarks@@@'')@@@'')"
                + "||' '||COALESCE(NULLIF(main.tonemarks.mscc@@@'')@@@'')||' '||COALESCE(NULLIF(main.tonemarks.mtcc@@@'')@@@'')||' '", "userDB.materiamedica.mmcategory_item_name",
                "userDB.materiamedica.english",
                "userDB.materiamedica.botanical",
                "userDB.materiamedica.meridians",
                "userDB.materiamedica.taste",
                "userDB.materiamedica.temp",
                "userDB.materiamedica.functions",
                "userDB.materiamedica.indications",
                "userDB.materiamedica.contraindication",
                "userDB.materiamedica.dosage",
                "userDB.materiamedica.cautions",
                "userDB.materiamedica.combinations",
                "userDB.materiamedica.general_functions",
                "userDB.materiamedica.toxicology",
                "userDB.materiamedica.pharmacology",
                "userDB.materiamedica.remarks"
        };
        return search_columns;
    }

    /**
     * Seventeen labels in the order of mainSearchColumns and userSearchColumns.
     */
    public static String[] columnLabels() {
        String[] columnLabels = {"Pinyin", "Category", "English Name", "Pharmaceutical Name", "Meridians",
                "Taste", "Temperature", "Functions", "Indications", "Contra-Indications", "Dosage", "Cautions",
                "Combinations", "General Functions", "Toxicology", "Pharmacology", "Notes"};
        return columnLabels;
    }

    /**
     * Twenty labels starting with Image; columnIndexes supplies one index for each.
     */
    public static String[] columnLabelsUser() {
        String[] columnLabels = {"Image", "Category", "English", "Phamaceutical",
                "Meridians", "Taste", "Temperature", "Functions", "Indications", "Contra-Indications", "Dosage",
                "Cautions", "Combinations", "General Functions", "Toxicology", "Pharmacology", "Notes",
                "Herb-Herb Iteractions", "Herb-Drug Iteraction", "Found In ..."};
        return columnLabels;
    }

    /**
     * The same labels as columnLabelsUser without the leading Image, so 19 entries.
     */
    public static String[] columnLabelsNoImage() {
        String[] columnLabels = {"Category", "English", "Phamaceutical", "Meridians",
                "Taste", "Temperature", "Functions", "Indications", "Contra-Indications", "Dosage",
                "Cautions", "Combinations", "General Functions", "Toxicology", "Pharmacology", "Notes",
                "Herb-Herb Iteractions", "Herb-Drug Iteraction", "Found In ..."};
        return columnLabels;
    }

    /**
     * Indexes 0 through 19, one per label in columnLabelsUser.
     */
    public static int[] columnIndexes() {
        int[] iSireIndexes = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
        return iSireIndexes;
    }

    /**
     * Nineteen flags, one per entry of mainSearchColumns; only positions 0 (the pinyin expression)
     * and 12 (combinations) are true.
     */
    public static boolean[] booleanFlags() {
        boolean[] flags = {true, false, false, false, false, false, false, false, false, false, false,
                false, true, false, false, false, false, false, false};
        return flags;
    }

    /**
     * Builds a count, not a list. With user herbs filtered, UNION ALL returns two rows, the main
     * count and then the userDB count; ALL keeps both even when they are equal, which a plain
     * UNION would merge into one row. With a search clause only main herbs are counted. With
     * neither, one row holds the sum. Example: 500 main herbs and userDB ids 12, 1001 and 1002
     * give 500 + 2 = 502, since 12 is under the cutoff.
     */
    public static String buildListQuery(SQLiteDatabase database, AppSettings appSettings, String search) {
        int userHerbs = 0;
        String in = "";
        boolean useloginis = appSettings.isUserHerbsEnabled();
        String userherbs = appSettings.getUserHerbs();
        if (useloginis && userherbs.length() > 0) {
            in = DatabaseHelper.buildInClause("materiamedica", "_id", userherbs);
            if (in.length() > 0) {
                userHerbs = 1;
            }
        }
        String query = "";

        if (userHerbs == 1) {
            // userDB rows with low ids share an _id with a main herb, and loadCompleteRecord
            // layers them over it; the _id>1000 test leaves those rows out of the count.
            query = countMainSql() + " WHERE (main" + in + ")  UNION ALL " + countUserSql() + " WHERE (userDB"
                    + in + ")  AND userDB.materiamedica._id>1000 ";
        } else {
            // search is appended after a space, so it must be a whole clause such as a WHERE.
            if (null != search && search.length() > 0) {
                query = countMainSql() + " " + search;
            } else {
                query = "SELECT (" + countMainSql() + ") + (" + countUserSql()
                        + " WHERE userDB.materiamedica._id>1000)";
            }
        }
        return query;
    }

    /**
     * search is appended after the join as raw text. Categories are counted by distinct name, and
     * a herb whose category has no row adds a NULL name, which COUNT(DISTINCT ...) ignores.
     */
    public static String countCategoriesSql(String search) {
        return String.format(Locale.getDefault(),
                "SELECT COUNT(DISTINCT main.mmcategory.item_name) FROM main.materiamedica LEFT JOIN "
                        + "main.mmcategory ON main.mmcategory._id = main.materiamedica.mmcategory %s", search);
    }

    /**
     * Locale.US keeps the %d digits ASCII in any device locale; buildSaveSql reads the result and
     * skips the herb when it is 0.
     */
    public static String countUserRecordSql(int id) {
        return String.format(Locale.US,
                "SELECT count(_id) FROM userDB.materiamedica WHERE _id=%d", id);
    }

    /**
     * Four-column list of every main herb plus userDB herbs above id 1000, with the given field as
     * column 2, so ORDER BY 2 sorts by that field.
     */
    public static String unionHerbSql(String order) {
        return mainHerbSelectWithField(order) + " UNION " + userHerbSelectWithField(order) +
                " WHERE userDB.materiamedica._id>1000 ORDER BY 2";
    }

    /**
     * Returns the nine-column herb rows with the same three cases as buildListQuery. A non-empty
     * search is appended straight after the main select, so it must begin with a clause such as
     * WHERE, and userDB herbs are then left out. With no search, every main herb plus userDB herbs
     * above 1000 are listed.
     */
    public static String buildOrderedQuery(String order, SQLiteDatabase database, AppSettings appSettings, String search) {
        int userHerbs = 0;
        String in = "";
        // Among the builders here only this one checks MainFragment2.userHerbsOverride; any
        // positive value turns user-herb filtering off.
        boolean useloginis = (MainFragment2.userHerbsOverride <= 0) && appSettings.isUserHerbsEnabled();
        String userherbs = appSettings.getUserHerbs();
        if (useloginis && userherbs.length() > 0) {
            in = DatabaseHelper.buildInClause("materiamedica", "_id", userherbs);
            if (in.length() > 0) {
                userHerbs = 1;
            }
        }
        String query = "";

        if (userHerbs == 1) {
            query = mainHerbSelectSql(order) + " WHERE (main" + in + ")  UNION " + userHerbSelectSql(order)
                    + " WHERE (userDB" + in + ")  " + "AND userDB.materiamedica._id>1000 ORDER BY 2";
        } else {
            if (null != search && search.length() > 0) {
                query = mainHerbSelectSql(order) + search + " ORDER BY 2";
            } else {
                query = mainHerbSelectSql(order) + search + " UNION " + userHerbSelectSql(order)
                        + " WHERE userDB.materiamedica._id>1000 ORDER BY 2";
            }
        }
        return query;
    }

    /**
     * Lists the herbs that HerbCategoryDao.getHerbsById returns for the id, from both schemas.
     * When that list is empty or gives no IN text, it falls back to every main herb plus userDB
     * herbs above 1000. The database is used only for that lookup.
     */
    public static String buildQueryForId(String order, SQLiteDatabase database, int id) {
        int userHerbs = 0;
        String in = "";
        String ids = HerbCategoryDao.getHerbsById(id, database).toString();

        if (ids.length() > 0) {
            in = DatabaseHelper.buildInClause("materiamedica", "_id", ids);
            if (in.length() > 0) {
                userHerbs = 1;
            }
        }
        String query = "";
        if (userHerbs == 1) {
            query = mainHerbSelectSql( order) + " WHERE (main" + in + ")  UNION "
                    + userHerbSelectSql(order)
                    + " WHERE (userDB" + in + ")  "
                    + "AND userDB.materiamedica._id>1000 ORDER BY 2";
        } else {
            query = mainHerbSelectSql(order) + " UNION " + userHerbSelectSql(order)
                    + " WHERE userDB.materiamedica._id>1000 ORDER BY 2";
        }
        return query;
    }

    /**
     * user_query must already hold a WHERE, because " AND userDB.materiamedica._id>1000" is
     * appended straight after it; main_query may be empty. unionOrderedByClause builds the same
     * text.
     */
    public static String unionOrderedQuery(String main_query, String user_query, String order) {
        return mainHerbSelectSql(order) + main_query
                + " UNION " + userHerbSelectSql(order) + user_query
                + " AND userDB.materiamedica._id>1000 ORDER BY 2";
    }

    /**
     * findIdByField passes a WHERE with a ? placeholder for each half, so the result carries two
     * bind slots.
     */
    public static String unionOrderedByClause(String main_query, String user_query, String order) {
        return mainHerbSelectSql(order) + main_query
                + " UNION " + userHerbSelectSql(order) + user_query
                + " AND userDB.materiamedica._id>1000 ORDER BY 2";
    }

    /**
     * The same where text is appended to both halves, so it may only name columns that resolve in
     * both FROM clauses; no _id cutoff is applied to userDB here.
     */
    public static String buildCategoryUnion(String where, String orderField) {
        return mainHerbSelectWithField(orderField) + where + " UNION "
                + userHerbSelectWithField(orderField) + where + " ORDER BY 2 ";
    }

    /**
     * in is the IN-clause text that the other builders get from DatabaseHelper.buildInClause,
     * glued after the words main and userDB.
     */
    public static String buildUserWhere(String in, String order) {
        return mainHerbSelectSql(order) + " WHERE (main" + in
                + ") UNION " + userHerbSelectSql(order)
                + " WHERE (userDB" + in + ")  "
                + "AND userDB.materiamedica._id>1000 ORDER BY 2";
    }

    /**
     * Merges main category names, filtered by sqlQuery placed after the join, with every userDB
     * herbcategory name. UNION drops duplicates and ORDER BY 1 sorts the single column. The userDB
     * half is never filtered.
     */
    public static String distinctCategoriesSql(String sqlQuery) {
        return String.format(Locale.getDefault(),
                "SELECT DISTINCT main.mmcategory.item_name FROM main.materiamedica LEFT JOIN main.mmcategory ON main.mmcategory._id = "
                        + "main.materiamedica.mmcategory  %s UNION SELECT userDB.herbcategory.name FROM "
                        + "userDB.herbcategory ORDER BY 1 ", sqlQuery);
    }

    /**
     * Returns id and lower-cased name pairs sorted by name. A non-empty search limits the result
     * to main categories. Otherwise userDB herbcategory rows are added, and UNION merges pairs
     * that agree on both id and lower-cased name.
     */
    public static String categoryIdNameSql(String search) {
        if (null != search && search.length() > 0) {
            return String.format(Locale.getDefault(),
                    "SELECT DISTINCT main.mmcategory._id, LOWER(main.mmcategory.item_name) FROM "
                            + "main.materiamedica LEFT JOIN main.mmcategory ON main.mmcategory._id = main.materiamedica.mmcategory  %s ORDER BY 2",
                    search);
        } else {
            return String.format(Locale.getDefault(),
                    "SELECT DISTINCT main.mmcategory._id, LOWER(main.mmcategory.item_name) FROM "
                    + "main.materiamedica LEFT JOIN main.mmcategory ON main.mmcategory._id = main.materiamedica.mmcategory  "
                    + "%s UNION SELECT userDB.herbcategory._id, LOWER(userDB.herbcategory.name) "
                    + "FROM userDB.herbcategory ORDER BY 2", search);
        }
    }

    /**
     * Finds formulas whose ingredients text contains ": " + pinyin + " ". For example, Gan Cao
     * matches "...: Gan Cao 6g" but not a line ending right after the name, because a space must
     * follow. Main formulas need useiPhone=1; user formulas are all searched. buildFormulaList
     * runs the same search with bound parameters.
     */
    public static String formulaPinyinSql(String pinyin) {
        return "SELECT main.formulas.pinyin FROM main.formulas WHERE main.formulas.useiPhone=1 AND main.formulas.ingredients "
                + "LIKE '%: " + pinyin + " %' UNION SELECT userDB.formulas.pinyin FROM userDB.formulas "
                + "WHERE userDB.formulas.ingredients LIKE '%: " + pinyin + " %' ORDER BY 1";
    }

    /**
     * Three columns for the herb, mtonemarks, mscc and mtcc, with pinyin matched by LIKE inside
     * quotes.
     */
    public static String toneMarksSql(String pinyin) {
        return String.format(Locale.getDefault(),
                "SELECT main.tonemarks.mtonemarks, main.tonemarks.mscc, main.tonemarks.mtcc FROM main.tonemarks "
                        + "WHERE main.tonemarks.mpinyin LIKE '%s' ", pinyin);
    }

    /**
     * sqlFormat must hold exactly one %d, as selectFieldByIdSql does, and only the first column of
     * the first row is read. Returns "" when no row matches or the query fails.
     */
    public static String queryStringById(SQLiteDatabase database, int id, String sqlFormat) {
        String result = "";
        String query = String.format(Locale.US, sqlFormat, id);
        SQLiteCursor cursor = null;
        try {

            cursor = (SQLiteCursor) database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Searches both schemas for a herb whose pinyin, english or botanical equals the name exactly,
     * with six ? bound to the same text, and takes the first row's dosage. Returns "name
     * (dosage)", for example "Gan Cao (3-9g)", or "Gan Cao ()" when nothing matches. UNION drops
     * repeated dosages but sets no order, so with two differing matches either may come first.
     */
    public static CharSequence formatDosageForName(String herbName, SQLiteDatabase database) {
        String result = "";
        String name = String.valueOf(herbName);
        String query = "SELECT dosage FROM main.materiamedica WHERE pinyin=? OR "
                + "english=? OR botanical=? UNION SELECT dosage FROM userDB.materiamedica "
                + "WHERE pinyin=? OR english=? OR botanical=?";
        SQLiteCursor cursor = null;
        try {

            cursor = (SQLiteCursor) database.rawQuery(query, new String[]{name, name, name, name, name, name});
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }

        } catch (SQLException exception) {
            DatabaseHelper.logSqlException(exception);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return String.format(Locale.getDefault(), "%s (%s)", herbName, result);
    }

    /**
     * Returns the alternative name stored for s_name in main.altherbname by exact = match, or
     * s_name itself when none exists or the query fails.
     */
    public static String lookupAltName(SQLiteDatabase database, String s_name) {
        String altName = s_name;
        String sql = "SELECT altname FROM main.altherbname WHERE name=?";
        SQLiteCursor cursor = null;

        try {
            cursor = (SQLiteCursor) database.rawQuery(sql, new String[]{String.valueOf(s_name)});
            if (cursor.moveToFirst()) {
                altName = cursor.getString(0);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return altName;
    }

    /**
     * Changes only the userDB row, so a main herb's category stays as it is. If no userDB row has
     * the id, the UPDATE changes nothing and raises no error.
     */
    public static void updateCategory(int id, int category, SQLiteDatabase database) {
        String sql = String.format(Locale.US, "UPDATE userDB.materiamedica SET mmcategory=%d WHERE _id=%d", category, id);
        try {
            database.execSQL(sql);
        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        }
    }

    /**
     * Builds one "- name" line per formula, joined by single newlines with none at the end. Two
     * hits give "- A\n- B", and none gives an empty string. i counts rows only to skip the
     * separator before the first line.
     */
    public static CharSequence buildFormulaList(String pinyin, SQLiteDatabase db) {
        String query = "SELECT main.formulas.pinyin FROM main.formulas WHERE main.formulas.useiPhone=1 AND main.formulas.ingredients "
                + "LIKE ? UNION SELECT userDB.formulas.pinyin FROM userDB.formulas "
                + "WHERE userDB.formulas.ingredients LIKE ? ORDER BY 1";
        // The colon and the spaces around the name keep a short name from matching inside a longer
        // one, e.g. pinyin "Cao" does not match ": Gan Cao 6g".
        String pattern = "%: " + pinyin + " %";
        SQLiteCursor cursor = null;
        StringBuffer result = new StringBuffer();
        int i = 0;
        try {

            cursor = (SQLiteCursor) db.rawQuery(query, new String[]{pattern, pattern});
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(0);
                    if (i > 0) {
                        result.append("\n");
                    }
                    result.append("- " + name);
                    i++;
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result.toString();
    }

    /**
     * With type 0, reads herb-to-herb rows and writes each as "drug action pinyin", both names
     * passed through TextHelper.quoteFilter. Any other type reads the interaction column of
     * herb-to-drug rows and writes "drug: interaction". Entries are separated by a blank line. The
     * herb is matched with = against pinyin lower-cased in the default locale; in a Turkish locale
     * "I" lower-cases to a dotless i, which does not equal an ASCII i.
     */
    public static CharSequence buildHerbInteractions(String pinyin, int type, SQLiteDatabase db) {
        String query = "SELECT main.herb_interaction.drug, main.herb_interaction.action FROM main.herb_interaction WHERE "
                + "main.herb_interaction.herb=?"
                + " AND main.herb_interaction.type='Herb-To-Herb Interaction' "
                + "ORDER BY main.herb_interaction.drug";

        if (type != 0) {
            query = "SELECT main.herb_interaction.drug, main.herb_interaction.interaction FROM main.herb_interaction WHERE "
                    + "main.herb_interaction.herb=?"
                    + " AND main.herb_interaction.type='Herb-To-Drug Interaction' " + "ORDER BY main.herb_interaction.drug";
        }
        String[] args = new String[]{pinyin.toLowerCase(Locale.getDefault())};

        SQLiteCursor cursor = null;
        StringBuffer result = new StringBuffer();
        int i = 0;
        try {

            cursor = (SQLiteCursor) db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    String herb = cursor.getString(0);
                    String action = cursor.getString(1);
                    if (i > 0) {
                        result.append("\n\n");
                    }

                    // Only the herb-to-herb branch filters the names through
                    // TextHelper.quoteFilter; the herb-to-drug branch appends them as stored.
                    if (type == 0) {
                        result.append(TextHelper.quoteFilter(herb) + " " + action + " " + TextHelper.quoteFilter(pinyin));
                    } else {
                        result.append(herb + ": " + action);
                    }
                    i++;
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result.toString();
    }

    /**
     * Reverse lookup of buildHerbInteractions: rows are found by the drug column, and with type 0
     * each reads "drug action herb", the given name first. loadCompleteRecord joins both type-0
     * results, so a herb's herb-to-herb text covers pairs where it sits on either side.
     */
    public static CharSequence buildDrugInteractions(String drug, int type, SQLiteDatabase db) {
        String query = "SELECT main.herb_interaction.herb, main.herb_interaction.action FROM main.herb_interaction WHERE "
                + "main.herb_interaction.drug=?"
                + " AND main.herb_interaction.type='Herb-To-Herb Interaction' " + "ORDER BY main.herb_interaction.drug";
        if (type != 0) {
            query = "SELECT main.herb_interaction.herb, main.herb_interaction.interaction FROM main.herb_interaction WHERE "
                    + "main.herb_interaction.drug=?"
                    + " AND main.herb_interaction.type='Herb-To-Drug Interaction' " + "ORDER BY main.herb_interaction.drug";
        }
        String[] args = new String[]{drug.toLowerCase(Locale.getDefault())};

        SQLiteCursor cursor = null;
        StringBuffer result = new StringBuffer();
        int i = 0;
        try {

            cursor = (SQLiteCursor) db.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    String herb = cursor.getString(0);
                    String action = cursor.getString(1);

                    if (i > 0) {
                        result.append("\n\n");
                    }

                    if (type == 0) {
                        result.append(TextHelper.quoteFilter(drug) + " " + action + " " + TextHelper.quoteFilter(herb));
                    } else {
                        result.append(herb + ": " + action);
                    }
                    i++;
                } while (cursor.moveToNext());
            }

        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result.toString();
    }

    /**
     * Returns the temperature rank (0 cold through 4 hot) of the first main herb whose pinyin
     * matches with LIKE, not an _id. It returns 2 (neutral) when nothing matches or the query
     * fails.
     */
    public static int getIdByPinyin(String value, SQLiteDatabase db) {

        int id = 2;
        String query = "SELECT CASE WHEN temp LIKE '%cold%' THEN 0 WHEN temp LIKE '%cool%' THEN 1 "
                + "WHEN temp LIKE '%neutral%' THEN 2 WHEN temp LIKE '%warm%' THEN 3 WHEN temp LIKE '%hot%' THEN 4 END AS temp "
                + "FROM main.materiamedica WHERE pinyin like ?";

        SQLiteCursor cursor = null;

        try {

            cursor = (SQLiteCursor) db.rawQuery(query, new String[]{String.valueOf(value)});
            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }

        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return id;
    }

    /**
     * Same rank as getIdByPinyin, looked up by main _id through selectTempByIdSql; 2 when the herb
     * is missing or the query fails.
     */
    public static int getIntById(int id, SQLiteDatabase database) {
        int count = 2;
        String query = selectTempByIdSql(id);
        SQLiteCursor cursor = null;
        try {

            cursor = (SQLiteCursor) database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

        } catch (SQLException sqlError) {
            DatabaseHelper.logSqlException(sqlError);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Reloads settings on every call, then maps the name setting to a column of mainHerbSelectSql:
     * 1 reads english at index 2, 2 reads botanical at index 3, and 0 or any other value reads
     * pinyin at index 1. Example: setting 1 and id 42 return the english name from column 2. Ids
     * above 1000 ignore the setting and read userDB pinyin at index 0 of a one-column select. The
     * result, empty when no row is found, goes through TextHelper.quoteFilter.
     */
    public static String getFieldValue(SQLiteDatabase database, AppSettings appSettings, int selectId) {
        String query = "";
        int field = 1;
        String fieldName = "pinyin";
        String s_field = "";
        appSettings.reloadSettings();
        field = appSettings.getHerbNameField();
        switch (field) {
            case 0:
            default:
                fieldName = "pinyin";
                field = 1;
                break;
            case 1:
                fieldName = "english";
                field = 2;
                break;
            case 2:
                fieldName = "botanical";
                field = 3;
                break;
        }

        // mainHerbSelectSql ends with a space, so the WHERE can follow directly; Locale.US keeps
        // the id digits ASCII.
        query = String.format(Locale.US, "%s WHERE main.materiamedica._id=%d", mainHerbSelectSql(fieldName), selectId);
        // Id 1000 itself still reads from main; only ids strictly above it switch to userDB.
        if (selectId > 1000) {
            query = String.format(Locale.US, selectUserFieldByIdSql("pinyin"), selectId);
            field = 0;
        }

        SQLiteCursor cursor = null;

        try {

            cursor = (SQLiteCursor) database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                s_field = cursor.getString(field);
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return String.format(Locale.getDefault(), "%s", TextHelper.quoteFilter(s_field));
    }

    /**
     * The second argument is appended after the count query as raw SQL, so it must be a whole
     * clause such as a WHERE, not a bare name. Returns 0 when the query fails.
     */
    public static int countWithPinyin(SQLiteDatabase db, String pinyin) {
        String query = String.format(Locale.getDefault(), "%s %s", countMainSql(), pinyin);
        SQLiteCursor cursor = null;
        int count = 0;

        try {

            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * s_id must parse as an int, or parseInt throws NumberFormatException before any query runs.
     * Ids above 1000 use HerbCategoryDao.userNameByIdQuery and others
     * MmCategoryQueries.nameByIdQuery. Returns column 0 of the first row, or null when there is
     * none.
     */
    public static CharSequence lookupFirstPinyin(String s_id, SQLiteDatabase db) {

        String query = "";
        SQLiteCursor cursor = null;
        int field = 0;
        String ret = null;

        int id = Integer.parseInt(s_id);
        if (id > 1000) {
            field = 0;
            query = HerbCategoryDao.userNameByIdQuery();
        } else {
            field = 0;
            query = MmCategoryQueries.nameByIdQuery();
        }

        // The id text is appended to the end of the chosen query, so that query must end just
        // where an id value belongs.
        query = query + s_id;

        try {

            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                ret = cursor.getString(field);
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return ret;
    }

    /**
     * Blanks mmcategory_item_name on each userDB herb whose name matches the argument with LIKE,
     * which ignores ASCII case. It runs one UPDATE per row while the cursor walks the matches.
     * Only the text name is cleared; the numeric mmcategory stays.
     */
    public static void clearCategoryName(String pinyin, SQLiteDatabase database) {
        SQLiteCursor cursor = null;
        String query = "SELECT _id, mmcategory_item_name FROM userDB.materiamedica WHERE mmcategory_item_name LIKE ?";
        try {

            cursor = (SQLiteCursor) database.rawQuery(query, new String[]{String.valueOf(pinyin)});

            if (cursor.moveToFirst()) {
                do {
                    database.execSQL("UPDATE userDB.materiamedica SET mmcategory_item_name='' WHERE _id="
                            + cursor.getInt(0));
                } while (cursor.moveToNext());
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Looks up the text with MmCategoryQueries.idByItemNameQuery first. Only when that gives no
     * row or fails, leaving -1, does it ask HerbCategoryDao.findIdByName.
     */
    public static int findIdByPinyin(String pinyin, SQLiteDatabase database) {
        int result = -1;
        SQLiteCursor cursor = null;

        String query = MmCategoryQueries.idByItemNameQuery(pinyin);

        try {

            cursor = (SQLiteCursor) database.rawQuery(query, null);

            if (cursor.moveToFirst()){
                result = cursor.getInt(0);
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        if (result == -1) {
            result = HerbCategoryDao.findIdByName(pinyin, database);
        }
        return result;
    }

    /** The herb name column of a name mode: 2 english, 3 botanical, any other pinyin. */
    public static String herbNameColumn(int field_type) {
        switch (field_type) {
            case 2:
                return "english";
            case 3:
                return "botanical";
            default:
                return "pinyin";
        }
    }

    /**
     * Finds the _id of the herb whose english (type 2), botanical (type 3) or pinyin (any other
     * type) equals where exactly, across main herbs and userDB herbs above 1000. Returns -1 when
     * none matches. With several matches, the first after ORDER BY 2, the pinyin column, wins.
     * Example: type 2 and "Licorice Root" compare both english columns to that text.
     */
    public static int findIdByField(String where, int field_type, SQLiteDatabase database) {
        String fieldName = herbNameColumn(field_type);

        // Both halves carry a ?, so the same value is bound twice below.
        String query = unionOrderedByClause(" WHERE main.materiamedica." + fieldName + "=?",
                " WHERE userDB.materiamedica." + fieldName + "=?", fieldName);
        SQLiteCursor cursor = null;

        int result = -1;
        try {

            cursor = (SQLiteCursor) database.rawQuery(query, new String[]{String.valueOf(where), String.valueOf(where)});
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }

        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    /**
     * Turns "3,15,1002" into "(3,15,1002)". Each comma-separated piece must be a bare integer: "3,
     * 15", with a space, or an empty input makes parseInt throw NumberFormatException. A trailing
     * comma is dropped by split. Locale.US keeps the digits ASCII.
     */
    public static String formatIdList(String userherbs) {
        StringBuffer buffer = new StringBuffer("(");
        String[] ids = userherbs.split(",");
        boolean first = true;
        for (int i = 0; i < ids.length; i++) {
            if (first) {
                buffer.append(String.format(Locale.US, "%d", Integer.parseInt(ids[i])));
                first = false;
            } else {
                buffer.append(String.format(Locale.US, ",%d", Integer.parseInt(ids[i])));
            }
        }

        buffer.append(')');
        return buffer.toString();
    }

    /**
     * Loads the record into the shared fields, then writes a title row and a data row per field as
     * HTML table rows, starting with the herb name from getFieldValue. The image cell starts with
     * the placeholder a1a2a3a4a under a jpeg data URI. Newlines in the field text become <br>
     * before the image is inserted, so that step leaves the encoded picture untouched.
     */
    public static String buildHtmlRecord(int selected, SQLiteDatabase database, AppSettings appSettings, Activity activity) {
        StringBuffer buffer = new StringBuffer();
        loadCompleteRecord(selected, database);

        // getFieldValue runs twice, once for the title and once for the log line, and each run
        // reloads settings and queries again.
        buffer.append(String.format("<tr><tr class=\"titleRow\"><td class=\"majorTitleCell\"><h3>%s</h3></td></tr></tr>", MateriaMedicaQueries.getFieldValue(database, appSettings, selected)));
        Log.i("SBEL", String.format(Locale.getDefault(), "Herbs - %s", MateriaMedicaQueries.getFieldValue(database, appSettings, selected)));
        //NOTE: jpeg will be set either to jpeg or png depending on alt_image or an existing picture
        buffer.append(String.format("<tr><td style=\"text-align: center;\"><img width=\"280\" alt=\"Image\" src='data:image/jpeg;charset=utf-8;base64,a1a2a3a4a' /></td></tr>"));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Category"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", category));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "English"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", english));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Parmaceutical"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", botanical));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Meridians"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", meridians));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Taste"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", taste));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Temperature"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", temperature));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Functions"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", functions));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Indications"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", indications));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Contra-Indications"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", contraindications));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Dosage"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", dosage));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Cautions"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", cautions));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Combinations"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", combinations));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "General Functions"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", generalFunctions));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Toxicology"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", toxicology));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Pharmacology"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", pharmacology));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Herb-Herb Interaction"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", herbHerbInteraction));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Herb-Drug Interaction"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", herbDrugInteraction));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Found In..."));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", foundIn));

        buffer.append(String.format("<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>", "Notes"));
        buffer.append(String.format("<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>", remarks));

        // The Java text "\\n" is the regex \n, which matches a newline character, so "a\nb"
        // becomes "a<br>b".
        String replaced = buffer.toString().replaceAll(
                "\\n", "<br>");

        // loadImageDataUri reads the altImage left by loadCompleteRecord above, so this call must
        // stay after it.
        String imageStr = loadImageDataUri(selected, database, activity);
        if ((imageStr != null) && (imageStr.length() > 0)) {

            // Changes only the MIME type: data:image/jpeg becomes data:image/png for a png alt
            // image, and an empty extension keeps jpeg.
            if ((imageExtension != null) && (imageExtension.length() > 0)) {
                replaced = replaced.replace("data:image/jpeg", "data:image/" + imageExtension);
            }

            buffer.setLength(0);
            buffer.append(replaced.replace("a1a2a3a4a", imageStr));
        } else {
            // With no image the placeholder is simply removed, leaving an img tag with an empty
            // base64 payload.
            buffer.setLength(0);
            buffer.append(replaced.replace("a1a2a3a4a", ""));
        }
        return buffer.toString();
    }

    /**
     * Returns the chosen picture as base64 text, or null. A non-empty altImage from the last
     * loadCompleteRecord is loaded directly. Otherwise the main record is read again and its
     * pinyin names the bundled picture, with a few names mapped to another file. A row is used
     * only when exactly one matches. When nothing loads, pictureDrawable stays null, the
     * NullPointerException from getBitmap is caught, and null is returned.
     */
    public static String loadImageDataUri(int id, SQLiteDatabase database, Activity activity) {
        // completeRecordSql ends with "AND ", so the id test follows it; id 5 gives "... AND
        // main.materiamedica._id=5".
        String sql = String.format(Locale.getDefault(), "%s %s%s=%s", completeRecordSql(),
                "main.materiamedica.", "_id", id);
        SQLiteCursor cursor = null;
        String imageContents = null;
        try {

            BitmapDrawable pictureDrawable = null;

            if ((altImage != null) && (altImage.length() > 0)) {
                // Look up for Alt_Image in pictures folder
                Bitmap alt_source = AppUtils.loadBitmap(altImage);
                pictureDrawable = AppUtils.createDrawable(
                        activity.getResources(),
                        alt_source, altImage,
                        MainFragment2.screenDensity2,
                        activity.getWindow());
            } else {
                // Look up for image in pictures folder
                cursor = (SQLiteCursor) database.rawQuery(sql, null);
                int rows = cursor.getCount();
                // Inner joins in completeRecordSql mean a herb without a tonemarks or category row
                // returns no row here and gets no picture.
                if (cursor.moveToFirst() && rows == 1) {
                    // Column 17 is main.materiamedica.mmcategory and column 1 is pinyin, in
                    // completeRecordSql's order.
                    int type = cursor.getInt(17);
                    String name = cursor.getString(1);

                    // Da Ji is remapped only when its category is 10; each of the other names is
                    // remapped whatever its category.
                    if (name.equalsIgnoreCase("Da Ji") && (type == 10)) {
                        name = "Da Ji2";
                    } else if (name.equalsIgnoreCase("Chuan Mu Tong")) {
                        name = "Mu Tong";
                    } else if (name.equalsIgnoreCase("Gui Ban Jiao")) {
                        name = "Gui Ban";
                    } else if (name.equalsIgnoreCase("Jing Mi")) {
                        name = "Geng Mi";
                    } else if (name.equalsIgnoreCase("Sheng Jiang Pi")) {
                        name = "Sheng Jiang";
                    }
                    Bitmap source = AppUtils.loadImage(activity,
                            AppUtils.imageFileName(name),
                            activity.getString(R.string.herbs_image_path_name));
                    pictureDrawable = AppUtils.createDrawable(
                            activity.getResources(), source,
                            name, MainFragment2.screenDensity2,
                            activity.getWindow());
                    // The source bitmap is released once the drawable has been built; the
                    // drawable's own bitmap is released after encoding below.
                    AppUtils.recycleBitmap(source);
                }
            }
            // Encode the bitmap as base64 for the data URI
            imageContents = AppUtils.encodeBase64(pictureDrawable.getBitmap());
            AppUtils.recycleBitmap(pictureDrawable.getBitmap());

        } catch (SQLException sqlError) {
            DatabaseHelper.logSqlException(sqlError);
        } catch (NullPointerException exc) {
            // no image could be loaded for this record
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return imageContents;
    }

    /**
     * Exact = match on materiamedica without a schema prefix; returns 0 when nothing matches or
     * the query fails, where findIdByField returns -1.
     */
    public static int findIdByExactPinyin(String pinyin, SQLiteDatabase database) {
        String query = "SELECT _id FROM materiamedica WHERE pinyin=?";
        SQLiteCursor cursor = null;
        int id = 0;
        try {

            cursor = (SQLiteCursor) database.rawQuery(query, new String[]{String.valueOf(pinyin)});

            if (cursor.moveToFirst())
                id = cursor.getInt(0);

        } catch (SQLException sqlError) {
            DatabaseHelper.logSqlException(sqlError);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return id;
    }

    /**
     * Reads main herbs only. main_where is placed inside IN (...), so it must be a comma-separated
     * list of quoted pinyin names, and user_where becomes the ORDER BY expression. Example: "'Gan
     * Cao','Bai Zhu'" with "2" returns both herbs sorted by pinyin.
     */
    public static String buildUnionOrderedWhere(String main_where, String user_where,
                                                String order) {
        return String.format(Locale.getDefault(),
                "%s WHERE main.materiamedica.pinyin IN (%s) ORDER BY %s",
                mainHerbSelectSql(order), main_where, user_where);
    }

    /**
     * %%%s%% becomes %where% in the output, so the LIKE finds the text anywhere in pharmacology:
     * "liver" gives LIKE '%liver%'.
     */
    public static String buildPharmacologyQuery(String order, String where) {
        return String.format(Locale.getDefault(),
                "%s WHERE main.materiamedica.pharmacology LIKE '%%%s%%' ORDER BY 2",
                mainHerbSelectSql(order), where);
    }

    /**
     * Produces text that recreates the userDB row for one herb, or "" when userDB has no row with
     * that id. It reloads the record, so the main fields overlaid by the user row are what gets
     * written. The DELETE ends with a semicolon and the INSERT does not, and alt_image is always
     * written as ''. The _id, 22 formatted values and that final '' fill the 24 listed columns.
     */
    public static String buildSaveSql(int userSelectedRecord, SQLiteDatabase database) {
        StringBuffer buffer = new StringBuffer();
        String  maxQuery = countUserRecordSql(userSelectedRecord);
        int max_rec = DatabaseHelper.queryInt(maxQuery, database);
        String saveSql = "";
        if (max_rec == 0) {
            buffer.append("");
        } else {
            loadCompleteRecord(userSelectedRecord , database);
            // Ids under 1000 delete and reinsert by _id; id 1000 and above take the pinyin branch.
            if (userSelectedRecord < 1000) {

                buffer.append(String.format(Locale.US, "DELETE from %s WHERE _id=%d;", "userDB.materiamedica", userSelectedRecord));
                buffer.append(String.format(Locale.US, "INSERT INTO %s (_id,preparation,pinyin,mmcategory,english,botanical,meridians,taste,functions," +
                                "indications,contraindication,dosage,remarks,combinations,temp,subcategory,general_functions,cautions,mmcategory_item_name," +
                                "herb_drug,herb_herb,pharmacology,toxicology,alt_image) VALUES (%d,",
                        "userDB.materiamedica", userSelectedRecord));

            } else {
                // Deletes by trimmed pinyin passed through sqlText, and writes the literal !@!
                // where the _id value goes.
                buffer.append(String.format(Locale.getDefault(), "DELETE from %s WHERE pinyin='%s';", "userDB.materiamedica", sqlText(pinyin.trim())));
                buffer.append(String.format(Locale.getDefault(), "INSERT INTO %s (_id,preparation,pinyin,mmcategory,english,botanical,meridians,taste,functions," +
                        "indications,contraindication,dosage,remarks,combinations,temp,subcategory,general_functions,cautions,mmcategory_item_name," +
                        "herb_drug,herb_herb,pharmacology,toxicology,alt_image) VALUES (%s,", "userDB.materiamedica", "!@!"));
            }
            // Values follow the column list after _id: preparation, pinyin, then categoryId
            // unquoted as mmcategory. Further on, temperature goes into temp and the category name
            // into mmcategory_item_name.
            buffer.append(String.format(Locale.US, "'%s','%s',%d,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','')",
                    sqlText(preparation),
                    sqlText(pinyin), categoryId, sqlText(english),
                    sqlText(botanical), sqlText(meridians), sqlText(taste),
                    sqlText(functions), sqlText(indications), sqlText(contraindications),
                    sqlText(dosage), sqlText(remarks), sqlText(combinations), sqlText(temperature),
                    sqlText(subcategory), sqlText(generalFunctions), sqlText(cautions), sqlText(category),
                    sqlText(herbDrugInteraction), sqlText(herbHerbInteraction), sqlText(pharmacology), sqlText(toxicology)));
        }

        saveSql = buffer.toString();
        return saveSql;
    }

    /**
     * Doubles each single quote so the text fits inside a SQL string literal: it's becomes it''s.
     * null becomes an empty string.
     */
    private static String sqlText(String value) {
        return (value == null) ? "" : value.replaceAll("'", "''");
    }

    /**
     * Splits a comma-separated id list and joins each id's buildSaveSql text with the separator
     * {[]}. Null or empty input gives an empty string. Each piece must parse with Integer.valueOf,
     * so spaces around ids throw NumberFormatException.
     */
    public static String buildSaveSqlList(String userSelectedRecords, SQLiteDatabase database) {
        StringBuffer buffer = new StringBuffer();
        String saveSql = "";

        if ((userSelectedRecords != null) && (userSelectedRecords.length() != 0)) {

            String[] urlList = userSelectedRecords.split(",");

            // Statements for the individual records are joined with "{[]}"
            boolean firstLoop = true;
            for (String s_id : urlList) {
                saveSql = buildSaveSql(Integer.valueOf(s_id), database);
                if (firstLoop) {
                    buffer.append(String.format(Locale.getDefault(), "%s", saveSql));
                    firstLoop = false;
                } else {
                    // A later empty statement is written as a single space, so for "1,2" where 2
                    // has no userDB row the result is "<sql for 1>{[]} "; an empty first statement
                    // adds nothing at all.
                    buffer.append(String.format(Locale.getDefault(), "%s%s", "{[]}", saveSql.length()==0?" ":saveSql));
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Fills the shared fields for one herb id in two passes. The main query inner-joins mmcategory
     * and tonemarks, so a main herb missing either gets no row; otherwise main columns,
     * interaction texts and the formula list are loaded. The userDB pass then overwrites most
     * fields when that id has a user row and sets altImage. Only altImage, imageExtension and
     * foundIn are reset first, so when neither pass finds a row the other fields keep the previous
     * herb's values.
     */
    public static void loadCompleteRecord(int userSelectedRecord, SQLiteDatabase database) {

        altImage = null;
        imageExtension = "";
        foundIn = "";

        String query = completeRecordSql() + "main.materiamedica._id=" + Integer.toString(userSelectedRecord);
        if (AppUtils.debugLogging)
            Log.d("H:loadCompleteRecord-S", query);
        SQLiteCursor cursor = null;
        try {

            cursor = (SQLiteCursor) database.rawQuery(query, null);
            int rows = cursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d("H:loadCompleteRecord-S", "query count = " + Integer.toString(rows));
                Log.d("H:loadCompleteRecord-S", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            }
            if (cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {

                    // Indexes follow completeRecordSql; columns 20 to 22 are the tone marks and
                    // are not read, so preparation comes from 23.
                    pinyin = cursor.getString(1);
                    category = cursor.getString(2);
                    english = cursor.getString(3);
                    botanical = cursor.getString(4);
                    meridians = cursor.getString(5);
                    taste = TextHelper.quoteFilter(cursor.getString(6));
                    functions = cursor.getString(7);
                    indications = cursor.getString(8);
                    contraindications = cursor.getString(9);
                    dosage = cursor.getString(10);
                    remarks = cursor.getString(11);
                    combinations = cursor.getString(12);
                    temperature = TextHelper.quoteFilter(cursor.getString(13));
                    subcategory = cursor.getString(14);
                    generalFunctions = cursor.getString(15);
                    cautions = cursor.getString(16);
                    categoryId = cursor.getInt(17);
                    toxicology = cursor.getString(18);
                    pharmacology = cursor.getString(19);
                    preparation = cursor.getString(23);
                    // getString(1) is the pinyin. The two herb-to-herb texts are separated by a
                    // blank line only when the first is non-empty.
                    herbHerbInteraction = (String) buildHerbInteractions(cursor.getString(1), 0, database);
                    if ((herbHerbInteraction != null) && (herbHerbInteraction.length() > 0)) {
                        herbHerbInteraction += "\n\n";
                    }
                    herbHerbInteraction += (String) buildDrugInteractions(cursor.getString(1), 0, database);

                    herbDrugInteraction = (String) buildHerbInteractions(cursor.getString(1), 1, database);
                    foundIn = (String) buildFormulaList(cursor.getString(1), database);
                }
            }
        } catch (SQLException exc) {
            DatabaseHelper.logSqlException(exc);

        } catch (NullPointerException exc) {
            Crashlytics.getInstance().core.setString("myVariable", query);
            Crashlytics.getInstance().core.logException(exc);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        // userCompleteRecordSql ends with WHERE, so the id test follows directly.
        String queryUserDB = userCompleteRecordSql() + "userDB.materiamedica._id=" + Integer.toString(userSelectedRecord);
        if (AppUtils.debugLogging)
            Log.d("H:loadCompleteRecord-U", queryUserDB);
        SQLiteCursor userCursor = null;
        try {

            userCursor = (SQLiteCursor) database.rawQuery(queryUserDB, null);
            int rows = userCursor.getCount();
            if (AppUtils.debugLogging) {
                Log.d("H:loadCompleteRecord-U", "query count = " + Integer.toString(rows));
                Log.d("H:loadCompleteRecord-U", "column count = '" + Integer.toString(userCursor.getColumnCount()) + "' ");
            }

            if (userCursor.moveToFirst()) {
                // Indexes follow userCompleteRecordSql; the category at 20 comes from the joined
                // main.mmcategory name, not from the user row's own text.
                meridians = userCursor.getString(0);
                taste = TextHelper.quoteFilter(userCursor.getString(1));
                temperature = TextHelper.quoteFilter(userCursor.getString(2));
                functions = userCursor.getString(3);
                indications = userCursor.getString(4);
                contraindications = userCursor.getString(5);
                dosage = userCursor.getString(6);
                remarks = userCursor.getString(7);
                combinations = userCursor.getString(8);
                generalFunctions = userCursor.getString(9);
                cautions = userCursor.getString(10);
                categoryId = userCursor.getInt(11);
                herbHerbInteraction = userCursor.getString(12);
                herbDrugInteraction = userCursor.getString(13);
                botanical = userCursor.getString(14);
                english = TextHelper.quoteFilter(userCursor.getString(15));
                subcategory = userCursor.getString(16);
                // A NULL pinyin makes trim() throw, so toxicology and the fields after it keep the
                // main-pass values while the earlier ones are already overwritten.
                pinyin = userCursor.getString(17).trim();
                toxicology = userCursor.getString(18);
                pharmacology = userCursor.getString(19);
                category = userCursor.getString(20);
                altImage = userCursor.getString(21);
                preparation = userCursor.getString(22);

                // An altImage containing "png" anywhere, such as "/pics/a.png", counts as png; any
                // other non-empty path is treated as jpeg.
                if ((altImage != null) && (altImage.length() > 0)) {
                    if (altImage.contains("png")) {
                        imageExtension = "png";
                    } else {
                        imageExtension = "jpeg";
                    }
                }
            }
        } catch (SQLException exc) {
            DatabaseHelper.logSqlException(exc);
        } catch (NullPointerException exc) {
            Crashlytics.getInstance().core.setString("myVariable", queryUserDB);
            Crashlytics.getInstance().core.logException(exc);
        } finally {
            if (null != userCursor) {
                if (!userCursor.isClosed()) {
                    userCursor.close();
                }
            }
        }
    }

    /**
     * Checks only the pinyin entry: after trimming it must be non-empty and free of newlines. So
     * "Bai\nZhu" fails, while "Bai Zhu\n" passes because trim removes the outer newline, and a
     * null value counts as empty. A missing pinyin key passes. Values are cast to String, so a
     * non-String value throws ClassCastException. Returns "" when valid, otherwise a message
     * naming the field "Name".
     */
    public static String validatePinyin(ContentValues contentValues) {
        boolean valueIsGood = true;
        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            String key = entry.getKey().toString();
            String value = (String) entry.getValue();
            value = (value == null) ? "" : value;
            value = value.trim();
            if (key.equalsIgnoreCase("pinyin")) {
                if ((value.trim().length() == 0) || (value.trim().contains("\n"))) {
                    valueIsGood = false;
                    break;
                }
            }
        }
        String errorMessage = "";
        if (!valueIsGood) {
            errorMessage = String.format(Locale.getDefault(),
                    "The \"%s\" field has an incorrect format.", "Name");
        }
        return errorMessage;
    }

    /**
     * Returns validatePinyin's error if there is one. Otherwise it lists each present key whose
     * trimmed value is empty, and mmcategory also when it is "0". Keys absent from contentValues
     * are never reported. When iate is true only pinyin, mmcategory, english and botanical are
     * checked. Example: english "" and mmcategory "0" give "The following fields have not been
     * filled-in: "Category" "English" .", with names in the order valueSet yields them.
     */
    public static String missingFieldsMessage(boolean iate, ContentValues contentValues) {

        // Perform A Validation On The Pinyin Field
        String pinyin_value = validatePinyin(contentValues);
        if (pinyin_value.length() > 0) {
            return pinyin_value;
        }
        String errorMessage = "";
        Iterator<Map.Entry<String, Object>> i = contentValues.valueSet().iterator();
        Log.d("isRecordReady", "ContentValue Length :: " +  contentValues.size());
        while (i.hasNext()) {
            Map.Entry<String, Object> entry = i.next();
            String key = entry.getKey().toString();
            String value = (String) entry.getValue();

            value = (value == null) ? "" : value;
            value = value.trim();
            if (key.equalsIgnoreCase("pinyin")) {
                if (value.length() == 0) {
                    errorMessage = String.format(Locale.getDefault(), "%s\"Pinyin\" ", errorMessage);
                }
            } else if (key.equalsIgnoreCase("mmcategory")) {
                // A category of "0" is treated as unfilled, the same as an empty value.
                if ((value.length() == 0) || (value.equalsIgnoreCase("0"))) {
                    errorMessage = String.format(Locale.getDefault(), "%s\"Category\" ", errorMessage);
                }
            } else if (key.equalsIgnoreCase("english")) {
                if (value.length() == 0) {
                    errorMessage = String.format(Locale.getDefault(),
                            "%s\"English\" ", errorMessage);
                }
            } else if (key.equalsIgnoreCase("botanical")) {
                if (value.length() == 0) {
                    errorMessage = String.format(Locale.getDefault(),
                            "%s\"Pharmaceutical\" ", errorMessage);
                }
            } else if (key.equalsIgnoreCase("indications")) {
                // With iate true, this field and the ones after it down to temp are not required.
                if (!iate) {
                    if (value.length() == 0) {
                        errorMessage = String
                                .format(Locale.getDefault(),
                                        "%s\"Indications\" ", errorMessage);
                    }
                }
            } else if (key.equalsIgnoreCase("meridians")) {
                if (!iate) {
                    if (value.length() == 0) {
                        errorMessage = String.format(Locale.getDefault(),
                                "%s\"Meridians\" ", errorMessage);
                    }
                }
            } else if (key.equalsIgnoreCase("taste")) {
                if (!iate) {
                    if (value.length() == 0) {
                        errorMessage = String.format(Locale.getDefault(),
                                "%s\"Taste\" ", errorMessage);
                    }
                }
            } else if (key.equalsIgnoreCase("functions")) {
                if (!iate) {
                    if (value.length() == 0) {
                        errorMessage = String.format(Locale.getDefault(),
                                "%s\"Functions\" ", errorMessage);
                    }
                }
            } else if (key.equalsIgnoreCase("dosage")) {
                if (!iate) {
                    if (value.length() == 0) {
                        errorMessage = String.format(Locale.getDefault(),
                                "%s\"Dosage\" ", errorMessage);
                    }
                }
            } else if (key.equalsIgnoreCase("temp")) {
                if (!iate) {
                    if (value.length() == 0) {
                        errorMessage = String.format(Locale.getDefault(),
                                "%s\"Temp\" ", errorMessage);
                    }
                }
            }
            Log.d("isRecordReady",
                    new StringBuilder().append("Key:").append(key)
                            .append(", values:")
                            .append(value == null ? null : value.toString())
                            .toString());
        }

        if (errorMessage.length() > 0) {
            errorMessage = String
                    .format(Locale.getDefault(),
                            "The following fields have not been filled-in: %s.",
                            errorMessage);
        }
        return errorMessage;
    }

    /**
     * Returns false as soon as any main or userDB herb matches with LIKE, which ignores ASCII
     * case, so "gan cao" clashes with "Gan Cao"; % or _ in the text act as wildcards. A failing
     * query leaves the result true.
     */
    public static boolean isPinyinUnique(String pinyin, SQLiteDatabase database) {
        boolean isUnique = true;
        String query = "SELECT _id FROM main.materiamedica WHERE pinyin LIKE ? "
                + "UNION SELECT _id FROM userDB.materiamedica WHERE pinyin LIKE ?";
        SQLiteCursor cursor = null;

        try {

            cursor = (SQLiteCursor) database.rawQuery(query, new String[]{String.valueOf(pinyin), String.valueOf(pinyin)});

            if (cursor.moveToFirst()) {
                cursor.getInt(0);
                isUnique = false;
            }

        } catch (SQLException ex) {
            DatabaseHelper.logSqlException(ex);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return isUnique;
    }

    /**
     * Rewrites every userDB alt_image that starts with originalPath, matched by LIKE with a
     * trailing %, so % or _ in the path act as wildcards. Each occurrence of originalPath in the
     * stored path is replaced with newPath: "/old/a.png" becomes "/new/a.png" for "/old" and
     * "/new". Returns true when the loop completes, even if nothing matched. It returns false only
     * after an SQLException, and updates made before the failure remain.
     */
    public static boolean replaceImagePath(String originalPath, String newPath, SQLiteDatabase database) {
        String query = String.format(Locale.getDefault(),
                "SELECT _id, alt_image FROM %s WHERE alt_image LIKE ?",
                "userDB.materiamedica");
        boolean replaced = false;
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) database.rawQuery(query, new String[]{originalPath + "%"});
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(0);
                    String image_path = cursor.getString(1).replace(originalPath, newPath);

                    String sql = String.format(Locale.getDefault(),
                            "UPDATE %s SET alt_image=? WHERE _id=?",
                            "userDB.materiamedica");
                    // The new path and id are bound as arguments, so quotes in a path need no
                    // escaping here.
                    database.execSQL(sql, new Object[]{image_path, id});

                } while (cursor.moveToNext());
            }
            replaced = true;
        } catch (SQLException sqlError) {
            DatabaseHelper.logSqlException(sqlError);
        } finally {
            if (null != cursor) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return replaced;
    }

    /**
     * Removes the userDB row whose _id is -1, if there is one.
     */
    public static String deleteInvalidSql() {
        return "DELETE FROM userDB.materiamedica WHERE _id = -1";
    }

    /**
     * Keeps, for each _id in t_herbs, only the row with the largest rowid: rows with rowids 3, 9
     * and 12 for _id 7 leave just rowid 12.
     */
    public static String deleteDuplicatesSql() {
        return "DELETE FROM t_herbs WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_herbs GROUP by _id)";
    }

    /**
     * Returns 24 columns in a fixed order that loadCompleteRecord and loadImageDataUri read by
     * index: 0 _id, 1 pinyin, 2 category name, 13 temp, 17 mmcategory id, 20 to 22 tone marks, 23
     * preparation. The three tables are inner-joined in the WHERE. The text ends with "AND ", so
     * the caller must append one more condition.
     */
    public static String completeRecordSql() {
        return "SELECT "
                + "main.materiamedica._id, "
                + "main.materiamedica.pinyin, "
                + "mmcategory.item_name, "
                + "main.materiamedica.english, "
                + "main.materiamedica.botanical, "
                + "main.materiamedica.meridians, "
                + "main.materiamedica.taste, "
                + "main.materiamedica.functions, "
                + "main.materiamedica.indications, "
                + "main.materiamedica.contraindication, "
                + "main.materiamedica.dosage, "
                + "main.materiamedica.remarks, "
                + "main.materiamedica.combinations, "
                + "main.materiamedica.temp, "
                + "main.materiamedica.subcategory, "
                + "main.materiamedica.general_functions, "
                + "main.materiamedica.cautions, "
                + "main.materiamedica.mmcategory, "
                + "main.materiamedica.toxicology, "
                + "main.materiamedica.pharmacology, "
                + "main.tonemarks.mtonemarks, "
                + "main.tonemarks.mscc, "
                + "main.tonemarks.mtcc, "
                + "main.materiamedica.preparation FROM "
                + "main.materiamedica, "
                + "main.mmcategory, "
                + "main.tonemarks "
                + "WHERE main.mmcategory._id=main.materiamedica.mmcategory "
                + "AND main.tonemarks.mid=main.materiamedica._id AND ";
    }

    /**
     * Nine columns shared with userHerbSelectSql so the two can be combined with UNION: 0 _id, 1
     * pinyin, 2 english, 3 botanical, 4 mmcategory, 5 temperature rank, 6 to 8 tone marks. ORDER
     * BY 2 in the builders therefore sorts by pinyin. The LEFT JOINs keep herbs lacking a
     * tonemarks or category row, with NULLs in those columns.
     */
    public static String mainHerbSelectSql(String orderField) {
        return "SELECT main.materiamedica._id, "
                + "main.materiamedica.pinyin, "
                + "main.materiamedica.english, "
                + "main.materiamedica.botanical, "
                + "main.materiamedica.mmcategory, "
                + "CASE WHEN main.materiamedica.temp LIKE '%cold%' THEN 0 WHEN "
                + "main.materiamedica.temp LIKE '%cool%' THEN 1 WHEN main.materiamedica.temp LIKE '%neutral%' THEN 2 WHEN "
                + "main.materiamedica.temp LIKE '%warm%' THEN 3 WHEN main.materiamedica.temp LIKE '%hot%' THEN 4 END AS temp, "
                + "main.tonemarks.mtonemarks, "
                + "main.tonemarks.mscc, main.tonemarks.mtcc "
                + "FROM main.materiamedica LEFT JOIN main.tonemarks ON main.tonemarks.mid = main.materiamedica._id "
                + "LEFT JOIN main.mmcategory ON main.mmcategory._id = main.materiamedica.mmcategory ";
    }

    /**
     * userDB rows take tone marks from main.tonemarks by matching _id, so a user herb shows tone
     * marks only when a main tonemarks row has the same id.
     */
    public static String userHerbSelectSql(String orderField) {
        return "SELECT userDB.materiamedica._id, "
                + "userDB.materiamedica.pinyin, "
                + "userDB.materiamedica.english, "
                + "userDB.materiamedica.botanical, "
                + "userDB.materiamedica.mmcategory, "
                + "CASE WHEN userDB.materiamedica.temp LIKE '%cold%' THEN 0 WHEN "
                + "userDB.materiamedica.temp LIKE '%cool%' THEN 1 WHEN userDB.materiamedica.temp LIKE '%neutral%' THEN 2 WHEN "
                + "userDB.materiamedica.temp LIKE '%warm%' THEN 3 WHEN userDB.materiamedica.temp LIKE '%hot%' THEN 4 END AS temp, "
                + "main.tonemarks.mtonemarks, "
                + "main.tonemarks.mscc, main.tonemarks.mtcc "
                + "FROM userDB.materiamedica "
                + "LEFT JOIN main.tonemarks ON main.tonemarks.mid = userDB.materiamedica._id ";
    }

    /**
     * Ends right after the table name, so anything appended needs a leading space, which
     * buildListQuery and countWithPinyin add.
     */
    public static String countMainSql() {
        return "SELECT COUNT(main.materiamedica._id) FROM main.materiamedica";
    }

    /**
     * A String.format template: the LIKE wildcards are written %% so they survive formatting, and
     * the %s after the tone marks takes one more select expression, giving ten columns.
     */
    public static String mainSearchSqlFormat(String orderField) {
        return "SELECT main.materiamedica._id, "
                + "main.materiamedica.pinyin, "
                + "main.materiamedica.english, "
                + "main.materiamedica.botanical, "
                + "main.materiamedica.mmcategory, "
                + "CASE WHEN main.materiamedica.temp LIKE '%%cold%%' THEN 0 WHEN "
                + "main.materiamedica.temp LIKE '%%cool%%' THEN 1 WHEN main.materiamedica.temp LIKE '%%neutral%%' THEN 2 WHEN "
                + "main.materiamedica.temp LIKE '%%warm%%' THEN 3 WHEN main.materiamedica.temp LIKE '%%hot%%' THEN 4 END AS temp, "
                + "main.tonemarks.mtonemarks, "
                + "main.tonemarks.mscc, main.tonemarks.mtcc, %s "
                + "FROM main.materiamedica LEFT JOIN main.tonemarks ON main.tonemarks.mid = main.materiamedica._id "
                + "LEFT JOIN main.mmcategory ON main.mmcategory._id = main.materiamedica.mmcategory ";
    }

    public static String countUserSql() {
        return "SELECT COUNT(userDB.materiamedica._id) FROM userDB.materiamedica";
    }

    /**
     * Same template shape as mainSearchSqlFormat for userDB; buildFormattedSearchQuery formats
     * each with its own expression.
     */
    public static String userSearchSqlFormat(String orderField) {
        return "SELECT userDB.materiamedica._id, "
                + "userDB.materiamedica.pinyin, "
                + "userDB.materiamedica.english, "
                + "userDB.materiamedica.botanical, "
                + "userDB.materiamedica.mmcategory, "
                + "CASE WHEN userDB.materiamedica.temp LIKE '%%cold%%' THEN 0 WHEN "
                + "userDB.materiamedica.temp LIKE '%%cool%%' THEN 1 WHEN userDB.materiamedica.temp LIKE '%%neutral%%' THEN 2 WHEN "
                + "userDB.materiamedica.temp LIKE '%%warm%%' THEN 3 WHEN userDB.materiamedica.temp LIKE '%%hot%%' THEN 4 END AS temp, "
                + "main.tonemarks.mtonemarks, "
                + "main.tonemarks.mscc, main.tonemarks.mtcc, %s "
                + "FROM userDB.materiamedica "
                + "LEFT JOIN main.tonemarks ON main.tonemarks.mid = userDB.materiamedica._id ";
    }

    /**
     * Same count as countUserSql but with a trailing space, so a clause can be appended directly.
     */
    public static String countUserSqlSpaced() {
        return "SELECT COUNT(userDB.materiamedica._id) FROM userDB.materiamedica ";
    }

    /**
     * Returns 24 columns read by index in loadCompleteRecord. The LEFT JOIN supplies the category
     * name at index 20, NULL when the user row's category has no main entry. The text ends with
     * WHERE for the caller's condition.
     */
    public static String userCompleteRecordSql() {
        return
                "SELECT userDB.materiamedica.meridians, userDB.materiamedica.taste, "
                        +"userDB.materiamedica.temp, userDB.materiamedica.functions, "
                        +"userDB.materiamedica.indications, userDB.materiamedica.contraindication, "
                        +"userDB.materiamedica.dosage, userDB.materiamedica.remarks, "
                        +"userDB.materiamedica.combinations, userDB.materiamedica.general_functions, "
                        +"userDB.materiamedica.cautions, userDB.materiamedica.mmcategory, "
                        +"userDB.materiamedica.herb_herb, userDB.materiamedica.herb_drug, "
                        +"userDB.materiamedica.botanical, userDB.materiamedica.english, "
                        +"userDB.materiamedica.subcategory, userDB.materiamedica.pinyin, "
                        +"userDB.materiamedica.toxicology, userDB.materiamedica.pharmacology, "
                        +"main.mmcategory.item_name, userDB.materiamedica.alt_image, userDB.materiamedica.preparation, "
                        +"userDB.materiamedica.mmcategory "
                        +"FROM userDB.materiamedica "
                        +"LEFT JOIN main.mmcategory "
                        +"ON main.mmcategory._id=userDB.materiamedica.mmcategory WHERE ";
    }

    /**
     * Template with one %d for the id.
     */
    public static String userEnglishByIdSql() {
        return "SELECT english FROM userDB.materiamedica WHERE _id=%d ";
    }

    /**
     * MAX over an empty table yields one row holding NULL, not zero rows.
     */
    public static String maxUserIdSql() {
        return "SELECT MAX(_id) FROM userDB.materiamedica";
    }

    /**
     * All pharmacology entries as _id and name, sorted by name.
     */
    public static String pharmacologyListSql() {
        return "SELECT main.pharmacology._id, main.pharmacology.name FROM main.pharmacology ORDER BY 2";
    }

    // Names the herb lists, the big picture, the favorites and the e-mail export use for the
    // builders above

    public static String[] getMainSearchColumns() {
        return mainSearchColumns();
    }

    public static String[] getUserSearchColumns() {
        return userSearchColumns();
    }

    /**
     * Returns the per-column flags from booleanFlags, one for each mainSearchColumns entry.
     */
    public static boolean[] getSearchColumnTitles() {
        return booleanFlags();
    }

    public static String buildAndSearchQuery(String main_where, String main2_where, String user_where, String user2_where,
                                             String order, SQLiteDatabase database, AppSettings appSettings) {
        return buildFormattedSearchQuery(main_where, main2_where, user_where, user2_where, order, database, appSettings);
    }

    /** Herbs whose pinyin is in names, a quoted list, ordered by orderBy. */
    public static String buildIdInQuery(String names, String orderBy, String order) {
        return buildUnionOrderedWhere(names, orderBy, order);
    }

    /**
     * Produces only a DELETE FROM, so the table must already exist; it is emptied, not created.
     */
    public static String createTempTableSql(String table) {
        return deleteFromSql(table);
    }

    /**
     * Same column rules as insertHerbSql, including the extra xyz column.
     */
    public static String insertTempTableSql(String table, String values) {
        return insertHerbSql(table, values);
    }

    public static String selectSql(String order, SQLiteDatabase database, AppSettings appSettings, String search) {
        return buildOrderedQuery(order, database, appSettings, search);
    }

    public static String htmlForId(int selected, SQLiteDatabase database, AppSettings appSettings, Activity activity) {
        return buildHtmlRecord(selected, database, appSettings, activity);
    }

    public static String maxIdQuery() {
        return maxUserIdSql();
    }
}
