/*
 * Builds SQL text for formula records held in two SQLite schemas, main and userDB, and runs the
 * lookups, counts, updates, HTML rendering and export that use that text. Most builders return a
 * query shape that callers finish, either by appending conditions or by filling %d and %s
 * placeholders with String.format. List queries keep main rows with useiPhone=1 and user rows with
 * _id above 1000, and sort by the name in the second column. A favorites filter narrows both
 * halves to ids from DatabaseHelper.buildInClause. loadCompleteRecord fills static fields that
 * buildHtmlRecord and buildExportSql read right after it, so every caller shares one copy holding
 * the last record loaded; the short methods near the end forward to the builders.
 */
package com.drasalin.tcmaid.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.drasalin.tcmaid.misc.TextHelper;

import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * SQL query builders and query methods for the formulas module.
 */
public class FormulaQueries {

    /**
     * Content URIs for the formula provider, each parsed once when the class loads. tFormulasUri
     * is also published further down as CONTENT_URI and contentUri.
     */
    public static final Uri formulasUri = Uri.parse("content://org.drasalin.tcmaid.providers.formulas/formulas");
    public static final Uri tFormulasUri = Uri.parse("content://org.drasalin.tcmaid.providers.formulas/t_formulas");
    public static final Uri tcFormulasUri = Uri.parse("content://org.drasalin.tcmaid.providers.formulas/tc_formulas");
    /**
     * Built from the same string as tcFormulasUri, so the two fields compare equal under
     * Uri.equals.
     */
    public static final Uri tcFormulasAltUri = Uri.parse("content://org.drasalin.tcmaid.providers.formulas/tc_formulas");

    /**
     * Fields of the record last read by loadCompleteRecord. They are static, so one copy serves
     * every caller, and each value stays until the next load overwrites it. buildHtmlRecord and
     * buildExportSql call loadCompleteRecord and then read these fields, so no other record may be
     * loaded between those two steps. category_1 and references_1 hold built text, not raw
     * columns.
     */
    private static String pinyin_1 = "", category_1 = "", english_1 = "", diagnosis_1 = "", symptoms_1 = "", functions_1 = "", tongue_1 = "", pulse_1 = "",
            ingredients_1 = "", breakdown_1 = "", modification_1 = "", contraindications_1 = "", usage_1 = "", references_1 = "", notes_1 = "";
    /**
     * The raw numeric category of the loaded record. It is written unquoted into the export INSERT
     * as a %d value, and it keeps its last value when neither query returns a row.
     */
    private static int fcategoryId_1;

    // ========================================================================
    // INSERT statement builders
    // ========================================================================

    /**
     * Build INSERT SQL template for formula import.
     * @param tableName the target table
     * @param prefixClause the clause appended after the column list
     * @return the INSERT statement (with an extra xyz column when prefixClause refers to it)
     */
    public static String insertFormulaSql(String tableName, String prefixClause) {
        // The column list has eight names, or nine with xyz, so prefixClause must supply the same
        // number of values in that order, usually as a SELECT. For example, table t_formulas with
        // prefix "SELECT ..." gives "INSERT INTO t_formulas (_id, pinyin, english, fcategory,
        // majorcategory, tm, scc, tcc) SELECT ...".
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT INTO " + tableName + " (_id, pinyin, english");
        // Only these two exact substrings switch on the xyz column. The second must appear with
        // its closing parenthesis, so "uXyz" without it keeps the eight-column form.
        if (prefixClause.contains("mXyz") || prefixClause.contains("uXyz)"))
            builder.append(", fcategory, majorcategory, tm, scc, tcc, xyz) ");
        else
            builder.append(", fcategory, majorcategory, tm, scc, tcc) ");
        builder.append(prefixClause);
        return builder.toString();
    }

    /**
     * Build INSERT SQL template for t_formulas / tc_formulas import.
     * @param tableName the target table
     * @param prefixClause the clause appended after the column list
     * @param languageMode 2=English, other=Pinyin
     * @return the INSERT statement
     */
    public static String insertLocalizedSql(String tableName, String prefixClause, int languageMode) {
        // Four columns: _id, one name column, fcategory and majorcategory, so the appended SELECT
        // must yield exactly four values. With languageMode 2 the name column is english; with any
        // other value, including 0 and 1, it is pinyin. For example, ("t_formulas", "SELECT ...",
        // 2) gives "INSERT INTO t_formulas (_id, english, fcategory, majorcategory) SELECT ...".
        return "INSERT INTO " +
                tableName +
                " (_id, " +
                (languageMode != 2 ? "pinyin" : "english") +
                ", fcategory, majorcategory) " +
                prefixClause;
    }

    /**
     * Build INSERT SQL template for category import.
     * @param tableName the target table
     * @param prefixClause the clause appended after the column list
     * @return the INSERT statement
     */
    public static String insertCategorySql(String tableName, String prefixClause) {
        // Two columns, so the appended clause must provide an id and a category value for each
        // row.
        return "INSERT INTO " +
                tableName +
                " (_id, fcategory) " +
                prefixClause;
    }

    /**
     * Build DELETE SQL to clear all rows from a formulas table.
     * @param tableName the table to clear
     * @return the DELETE statement
     */
    public static String deleteAllSql(String tableName) {
        // The statement has no WHERE, so it removes every row of the table. The name is pasted in
        // unquoted and must be a valid SQLite identifier such as t_formulas or userDB.formulas.
        StringBuilder deleteSql = new StringBuilder();
        deleteSql.append("DELETE FROM ")
                .append(tableName);
        return deleteSql.toString();
    }

    /**
     * Build SELECT column from formulas by ID template.
     * @param column the column name to select
     * @return SQL template with %d placeholder bound to formula ID
     */
    public static String selectFieldById(String column) {
        // The result still holds %d and must go through String.format with the id, as
        // queryStringByFormat does. The table name carries no schema, so SQLite resolves formulas
        // by its usual search order: temp, then main, then attached databases.
        StringBuilder selectFieldByIdSql = new StringBuilder();
        selectFieldByIdSql.append("SELECT ")
        .append(column )
        .append(" FROM formulas ").append("WHERE _id=%d");
        return selectFieldByIdSql.toString();
    }

    /**
     * Build SQL to select formula IDs matching a LIKE pattern across main and userDB.
     * @param column the column to search
     * @return UNION query with %s placeholders for the LIKE pattern
     */
    public static String selectIdsByFieldLike(String column) {
        // Both %s placeholders take the same pattern, one per schema, and UNION merges the ids so
        // an id found in both appears once. The pattern sits inside single quotes, so callers must
        // double any quote first, as isPinyinAvailable does with escapeQuotes. A pattern without %
        // or _ makes SQLite's LIKE an equality test that ignores ASCII case.
        StringBuilder selectIdsByFieldLikeSql = new StringBuilder();
        selectIdsByFieldLikeSql.append("SELECT _id FROM main.formulas ").
        append("WHERE ").
        append( column + " LIKE '%s' ").
        append("UNION SELECT _id FROM userDB.formulas ").
        append( "WHERE ").
        append( column + " LIKE '%s'" );
        return selectIdsByFieldLikeSql.toString();
    }

    /**
     * User-schema half of selectIdsByFieldLike, with one %s for the pattern.
     */
    public static String selectUserIdsByFieldLike(String column) {
        StringBuilder selectUserIdsByFieldLike = new StringBuilder();
        selectUserIdsByFieldLike.append("SELECT _id FROM userDB.formulas ").
        append( "WHERE ").
        append( column + " LIKE '%s'" );
        return selectUserIdsByFieldLike.toString();
    }

    /**
     * Build SQL to select a specific column from main.formulas with tone marks and fcategory.
     * @param column the column to select
     * @return SQL fragment to which callers append their conditions
     */
    public static String selectMainFormulasWithField(String column) {
        // Returns four columns: _id, the requested field, fcategory and majorcategory, so ORDER BY
        // 2 in callers sorts by the field. The joins are LEFT, so formulas with no category or
        // tone-mark row still appear, and callers' conditions may name main.fcategory or
        // main.tonemarks columns. No WHERE is included; callers add their own.
        StringBuilder mainFormulasWithFieldSql = new StringBuilder();
        mainFormulasWithFieldSql.append("SELECT main.formulas._id, ").
        append("main.formulas.").
        append(column).
        append(", ").
        append("main.formulas.fcategory, ").
        append("main.formulas.majorcategory ").
        append("FROM main.formulas ").
        append("LEFT JOIN main.fcategory ON main.fcategory._id = main.formulas.fcategory ").
        append("LEFT JOIN main.tonemarks ON main.tonemarks.fid = main.formulas._id ");
        return mainFormulasWithFieldSql.toString();
    }

    /**
     * Mirrors the main shape column for column so a UNION lines up. The literal '' fills the
     * majorcategory slot, which user rows lack. There is no join, so conditions on this half may
     * name only userDB.formulas columns.
     */
    public static String selectUserFormulasWithField(String column) {
        StringBuilder userFormulasWithFieldSql = new StringBuilder();
        userFormulasWithFieldSql.append("SELECT userDB.formulas._id, ").
        append( "userDB.formulas." ).append (column).
        append (", ").
        append( "userDB.formulas.fcategory, ").
        append("'' ").
        append( "FROM userDB.formulas ");
        return userFormulasWithFieldSql.toString();
    }

    // ========================================================================
    // Column expression constants
    // ========================================================================

    /**
     * Returns the main.formulas column expressions for full-text search queries.
     */
    public static String[] getMainColumnExpressions() {
        // Twenty-one expressions. The first fifteen line up index by index with getFieldLabels,
        // from Pinyin through Notes; the last six pick single origin and tone-mark columns.
        // SQLite's || yields NULL when any operand is NULL, so the first entry is NULL for a
        // formula with no tonemarks row, and the fourteenth is NULL when any origin or otonemarks
        // part is missing. Queries using these must join main.fcategory, main.tonemarks,
        // main.origin and main.otonemarks, as buildSearchQuery does.
        return new String[]{
                "main.formulas.pinyin||' '||main.tonemarks.ftonemarks||' '||main.tonemarks.fscc||' '||main.tonemarks.ftcc||' '",
                "main.fcategory.item_name",
                "main.formulas.english",
                "main.formulas.diagnosis",
                "main.formulas.symptoms",
                "main.formulas.functions",
                "main.formulas.tongue",
                "main.formulas.pulse",
                "main.formulas.ingredients",
                "main.formulas.herb_breakdown",
                "main.formulas.modification",
                "main.formulas.contraindication",
                "main.formulas.western_use",
                "main.origin.name||main.origin.date_dynasty||main.origin.primary_source||main.otonemarks.ptitle||main.otonemarks.pauthor",
                "main.formulas.notes",
                "main.origin.name",
                "main.origin.primary_source",
                "main.otonemarks.ptitle",
                "main.otonemarks.pauthor",
                "main.tonemarks.fscc",
                "main.tonemarks.ftcc"
        };
    }

    /**
     * Returns the userDB.formulas column expressions for user-created formula search queries.
     */
    public static String[] getUserColumnExpressions() {
        // Fifteen expressions in the same order as the first fifteen main expressions, so index i
        // names the same field on both sides. The category entry is the raw fcategory number, not
        // a name. The first entry reads main.tonemarks, so the user query needs that join, which
        // selectUserFormulaSummary provides.
        return new String[]{
                "userDB.formulas.pinyin||' '||COALESCE(NULLIF(main.tonemarks.ftonemarks@@@'')@@@'')||' '||COALESCE(NULLIF(main.tonemarks.fscc@@@'')@@@'')||' '||COALESCE(NULLIF(main.tonemarks.ftcc@@@'')@@@'')||' '",
                "userDB.formulas.fcategory",
                "userDB.formulas.english",
                "userDB.formulas.diagnosis",
                "userDB.formulas.symptoms",
                "userDB.formulas.functions",
                "userDB.formulas.tongue",
                "userDB.formulas.pulse",
                "userDB.formulas.ingredients",
                "userDB.formulas.herb_breakdown",
                "userDB.formulas.modification",
                "userDB.formulas.contraindication",
                "userDB.formulas.western_use",
                "userDB.formulas.origin",
                "userDB.formulas.notes"
        };
    }

    /**
     * Returns the standard 15-element field labels array for formula display.
     */
    public static String[] getFieldLabels() {
        // Index i labels column expression i of getMainColumnExpressions and
        // getUserColumnExpressions. "Indications" is the symptoms column and "References" is the
        // origin entry.
        return new String[]{
                "Pinyin", "Category", "English Name", "Diagnosis",
                "Indications", "Functions", "Tongue", "Pulse",
                "Ingredients", "Herb Breakdown", "Modification",
                "Contra-Indications", "Western Usage", "References", "Notes"
        };
    }

    /**
     * Returns the 14-element display field names array (without Pinyin).
     */
    public static String[] getDisplayFieldNames() {
        // The fifteen labels minus Pinyin, with "English" in place of "English Name". A new array
        // is built on each call, so callers may change their copy.
        return new String[]{
                "Category", "English", "Diagnosis", "Indications",
                "Functions", "Tongue", "Pulse", "Ingredients",
                "Herb Breakdown", "Modification", "Contra-Indications",
                "Western Usage", "References", "Notes"
        };
    }

    /**
     * Returns the same 14 field names as getDisplayFieldNames().
     */
    public static String[] getExportFieldNames() {
        // Same names and order as getDisplayFieldNames, also returned as a fresh array on each
        // call.
        return new String[]{
                "Category", "English", "Diagnosis", "Indications",
                "Functions", "Tongue", "Pulse", "Ingredients",
                "Herb Breakdown", "Modification", "Contra-Indications",
                "Western Usage", "References", "Notes"
        };
    }

    /**
     * Returns the 14-element field index mapping.
     */
    public static int[] getFieldIndices() {
        // An identity mapping whose fourteen entries match the fourteen display names position by
        // position.
        return new int[]{
                0, 1, 2, 3, 4, 5, 6, 7,
                8, 9, 10, 11, 12, 13
        };
    }

    /**
     * Returns the per-field flags for the formula field list.
     */
    public static boolean[] getRequiredFieldFlags() {
        // Twenty-one flags, one per entry of getMainColumnExpressions. true stands at indexes 0,
        // 7, 9 and 13: the pinyin expression, pulse, herb_breakdown and the combined origin
        // expression.
        return new boolean[]{
                true, false, false, false, false, false, false, true, false, true, false, false, false,
                true, false, false, false, false, false, false, false
        };
    }

    // ========================================================================
    // Search query builders
    // ========================================================================

    /**
     * Builds the search query combining main and optional user database results.
     *
     * @param initialSqlTerms pre-built SQL WHERE clause for main.formulas
     * @param userInitialSqlTerms pre-built SQL WHERE clause for userDB.formulas
     * @param columnExpressions column name passed to the prefix builders
     * @param db the database instance (unused)
     * @param params search parameters
     * @return the UNION search query
     */
    public static String buildSearchQuery(String initialSqlTerms,
            String userInitialSqlTerms,
            String columnExpressions,
            SQLiteDatabase db,
            SearchParams params) {
        // Chooses between two query shapes. hasUserResults turns true only when favorites-only
        // mode is on and both the stored favorites and the clause built from them are non-empty;
        // otherwise the unrestricted shape is used. params.getFavorites must not return null in
        // favorites mode, because its length is read directly.
        String searchList = "";
        boolean hasUserResults = false;
        boolean searchUserFavorites = params.isFavoritesOnly();
        if (searchUserFavorites) {
            String favorites = params.getFavorites();
            if (favorites.length() > 0) {
                searchList = DatabaseHelper.buildInClause(
                        "formulas", "_id", favorites);
                if (searchList.length() > 0) {
                    hasUserResults = true;
                }
            }
        }

        if (hasUserResults) {

            StringBuilder sqlBuilder = new StringBuilder();
            // The main half uses inner joins to origin and otonemarks, so a main formula without
            // matching rows there drops out of search results. The schema name is pasted in front
            // of searchList, so the clause acts as the tail of a qualified column, as in
            // main.formulas._id IN (...). initialSqlTerms is wrapped in parentheses so an OR
            // inside it cannot escape the surrounding AND. UNION drops identical rows, and ORDER
            // BY 2 sorts the merged result by pinyin.
            sqlBuilder.append(selectFormulaSummaryPrefix(columnExpressions))
                    .append(" JOIN main.origin ON main.formulas.origin_id=main.origin._id\n")
                    .append("JOIN main.otonemarks ON main.origin._id=main.otonemarks.oid ")
                    .append(" WHERE (").append("main").append(searchList).append(") AND ")
                    .append("main.formulas.useiPhone=1 AND ")
                    .append("(").append(initialSqlTerms).append(") UNION ")
                    .append(selectUserFormulaSummary(columnExpressions))
                    .append(" WHERE ").append("(").append("userDB").append(searchList).append(") AND ")
                    .append("(").append(userInitialSqlTerms).append(") ")
                    .append(" ORDER BY 2");

            return sqlBuilder.toString();
        } else {

            // Same shape without the favorites clause. It returns every main formula with
            // useiPhone=1 that matches initialSqlTerms, plus every user formula matching
            // userInitialSqlTerms; in this builder the user side has no _id limit.
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(selectFormulaSummaryPrefix(columnExpressions))
                    .append(" JOIN main.origin ON main.formulas.origin_id=main.origin._id\n")
                    .append("JOIN main.otonemarks ON main.origin._id=main.otonemarks.oid ")
                    .append(" WHERE ").append("main.formulas.useiPhone=1 AND ")
                    .append("(").append(initialSqlTerms).append(") ")
                    .append(" UNION ").append(selectUserFormulaSummary(columnExpressions))
                    .append(" WHERE ").append("(").append(userInitialSqlTerms).append(") ")
                    .append(" ORDER BY 2");

            return sqlBuilder.toString();
        }
    }

    /**
     * Builds a search query that adds an extra column expression to the main and user selects.
     */
    public static String buildLocalizedSearchQuery(String mainColumn,
            String initialSqlTerms,
            String userColumn,
            String userInitialSqlTerms,
            String columnExpressions,
            SQLiteDatabase db,
            SearchParams params) {
        // Works like buildSearchQuery, but every row carries a ninth column. mainColumn and
        // userColumn fill the %s slot of the two select templates, so each must be a valid
        // expression for its own half, such as a field from getMainColumnExpressions and its user
        // counterpart.
        String searchList = "";
        boolean hasUserResults = false;

        boolean searchUserFavorites = params.isFavoritesOnly();
        if (searchUserFavorites) {
            searchList = params.getFavorites();
            if (searchList.length() > 0) {
                searchList = DatabaseHelper.buildInClause(
                        "formulas", "_id", searchList);
                if (searchList.length() > 0) {
                    hasUserResults = true;
                }
            }
        }

        // Formatting happens before the search terms are appended, so % signs in LIKE patterns
        // inside initialSqlTerms and userInitialSqlTerms reach SQLite untouched. Only mainColumn
        // and userColumn pass through String.format, and as arguments, where a % stays literal.
        String mainQuery = String.format(java.util.Locale.getDefault(), selectMainFormulaWithColumn(columnExpressions), mainColumn);
        String userQuery = String.format(java.util.Locale.getDefault(), selectUserFormulaWithColumn(columnExpressions), userColumn);

        // Both shapes match those of buildSearchQuery, including the inner joins to origin and
        // otonemarks on the main half and ORDER BY 2 on pinyin.
        if (hasUserResults) {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(mainQuery)
                    .append(" JOIN main.origin ON main.formulas.origin_id=main.origin._id\n")
                    .append("JOIN main.otonemarks ON main.origin._id=main.otonemarks.oid ")
                    .append(" WHERE (").append("main").append(searchList).append(") AND ")
                    .append("main.formulas.useiPhone=1 AND ")
                    .append("(").append(initialSqlTerms).append(") UNION ")
                    .append(userQuery)
                    .append(" WHERE ").append("(").append("userDB").append(searchList).append(") AND ")
                    .append("(").append(userInitialSqlTerms).append(") ")
                    .append(" ORDER BY 2");

            return sqlBuilder.toString();
        } else {

            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(mainQuery)
                    .append(" JOIN main.origin ON main.formulas.origin_id=main.origin._id\n")
                    .append("JOIN main.otonemarks ON main.origin._id=main.otonemarks.oid ")
                    .append(" WHERE ").append("main.formulas.useiPhone=1 AND ")
                    .append("(").append(initialSqlTerms).append(") ")
                    .append(" UNION ").append(userQuery)
                    .append(" WHERE ").append("(").append(userInitialSqlTerms).append(") ")
                    .append(" ORDER BY 2");

            return sqlBuilder.toString();
        }
    }

    // ========================================================================
    // Formula list query builders
    // ========================================================================

    /**
     * Builds a formula count query with user favorites.
     *
     * @param db the database instance (unused)
     * @param params search parameters
     * @param sortClause additional clause appended to the main query
     * @return the combined query
     */
    public static String buildFormulaListQuery(SQLiteDatabase db, SearchParams params, String sortClause) {
        // Returns count queries, not lists. In favorites mode the main and user counts are joined
        // with UNION ALL, giving two rows. UNION would fold two equal counts into one row: with 5
        // main and 5 user favorites, UNION ALL keeps both rows, and a reader that adds the rows
        // gets 10.
        String searchList = "";
        boolean hasUserResults = false;

        boolean searchUserFavorites = params.isFavoritesOnly();
        if (searchUserFavorites) {
            searchList = params.getFavorites();
            if (searchList.length() > 0) {
                searchList = DatabaseHelper.buildInClause(
                        "formulas", "_id", searchList);
                if (searchList.length() > 0) {
                    hasUserResults = true;
                }
            }
        }

        // Favorites shape: both counts are limited to the favorite ids, and the user count also
        // requires _id above 1000. sortClause does not appear in this shape.
        if (hasUserResults) {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(countMainFormulasSql())
                    .append(" WHERE ")
                    .append("main.formulas.useiPhone=1 AND ")
                    .append("(").append("main").append(searchList).append(") ")
                    .append(" UNION ALL ").append(countUserFormulasSql())
                    .append(" WHERE ").append("(").append("userDB").append(searchList).append(") ")
                    .append(" AND userDB.formulas._id>1000 ");

            return sqlBuilder.toString();
        } else {
            // A non-empty sortClause produces a main-only count. It is placed straight after
            // useiPhone=1 inside the WHERE, so it must continue the condition, for example " AND
            // main.formulas.majorcategory=3", and cannot start with ORDER BY.
            if (sortClause != null && sortClause.length() > 0) {
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append(countMainFormulasSql())
                        .append(" WHERE ")
                        .append("main.formulas.useiPhone=1 ")
                        .append(sortClause);

                return sqlBuilder.toString();
            } else {

                // Reached only with a null or empty sortClause, so the append below adds nothing.
                // The result counts main rows with useiPhone=1 and user rows with _id above 1000,
                // as two rows.
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append(countMainFormulasSql())
                        .append(" WHERE ")
                        .append("main.formulas.useiPhone=1 ")
                        .append(sortClause == null ? "" : sortClause)
                        .append(" UNION ALL ").append(countUserFormulasSql())
                        .append(" WHERE ").append("userDB.formulas._id>1000 ");

                return sqlBuilder.toString();
            }
        }
    }

    /**
     * Builds a formula list query filtered by major category.
     */
    public static String buildFormulasByMajorCategory(String columnExpression, int majorCategoryId, String sortClause) {
        // The template is formatted after concatenation with Locale.US, so the id is written in
        // ASCII digits. sortClause fills %s right after the major-category test, so it must
        // continue the WHERE or be "". It must not be null, because %s renders null as the text
        // null. With id 4 and "", the query ends in "majorcategory = 4  ORDER BY 2".
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(selectFormulaSummaryPrefix(columnExpression))
        .append(" WHERE ")
        .append("main.formulas.useiPhone=1 AND ")
        .append("main.formulas.majorcategory = %d %s")
        .append(" ORDER BY 2");
        return String.format(java.util.Locale.US, sqlBuilder.toString(), majorCategoryId, sortClause);
    }

    /**
     * Builds a formula list query by clinical source name.
     */
    public static String buildFormulasByOriginName(String columnExpression, String originName) {
        // The name goes through escapeQuotes and then %s, so a quote becomes two quotes inside the
        // literal. No wildcards are added, so without % or _ the LIKE matches the whole name,
        // ignoring ASCII case. The inner join drops formulas whose origin_id has no origin row,
        // and ORDER BY 1 sorts by _id, not by name.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(selectFormulaSummaryPrefix(columnExpression))
                .append(" JOIN main.origin ON main.origin._id=main.formulas.origin_id")
                .append(" WHERE ").append("main.origin.name LIKE '%s' AND ").append("main.formulas.useiPhone=1 ")
                .append("ORDER BY 1");

        return String.format(java.util.Locale.getDefault(), sqlBuilder.toString(), escapeQuotes(originName));
    }

    /**
     * Builds a formula list query by clinical source title.
     */
    public static String buildFormulasByOriginTitle(String columnExpression, String formulaTitle) {
        // '%%%s%%' becomes '%title%' after formatting, which is a substring match: title "abc"
        // gives LIKE '%abc%', which also matches "xabcx". Both inner joins require an origin row
        // and an otonemarks row, and results are sorted by _id.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(selectFormulaSummaryPrefix(columnExpression))
                .append(" JOIN main.origin ON main.origin._id=main.formulas.origin_id ")
                .append("JOIN main.otonemarks ON main.otonemarks.oid=main.origin._id ")
                .append("WHERE main.otonemarks.ptitle LIKE '%%%s%%' AND ")
                .append("main.formulas.useiPhone=1 ")
                .append("ORDER BY 1");

        return String.format(java.util.Locale.getDefault(), sqlBuilder.toString(), escapeQuotes(formulaTitle));
    }

    /**
     * Builds a formula list query by clinical source ID.
     */
    public static String buildFormulasByOriginId(String columnExpression, String originId) {
        // Integer.parseInt runs before any SQL is built, so a blank or non-numeric originId throws
        // NumberFormatException to the caller instead of producing a query. For example, "12"
        // gives WHERE main.origin._id=12.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(selectFormulaSummaryPrefix(columnExpression))
                .append(" JOIN main.origin ON main.origin._id=main.formulas.origin_id ")
                .append("JOIN main.otonemarks ON main.otonemarks.oid=main.origin._id ")
                .append("WHERE main.origin._id=%d AND ")
                .append("main.formulas.useiPhone=1 ")
                .append("ORDER BY 1");
        return String.format(java.util.Locale.US, sqlBuilder.toString(), Integer.parseInt(originId));
    }

    // ========================================================================
    // Count query builders
    // ========================================================================

    /**
     * Builds a count query for formulas matching a category name filter.
     */
    public static String buildCategoryCountQuery(String predicate) {
        // Counts distinct category names, not formulas. The NOT LIKE '-- %' test drops names that
        // begin with two dashes and a space. NOT LIKE on a NULL name is itself NULL, so formulas
        // without a category row are dropped too. predicate is appended after that test, so it
        // must start with AND or be empty.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT COUNT(DISTINCT main.fcategory.item_name) ")
                .append("FROM main.formulas ")
                .append("LEFT JOIN main.fcategory ON main.fcategory._id = main.formulas.fcategory ")
                .append("WHERE ").append("main.formulas.useiPhone=1 AND ")
                .append("main.fcategory.item_name NOT LIKE '-- %' ")
                .append(predicate);
        return sqlBuilder.toString();
    }

    /**
     * Builds a count query for formulas matching a major category name filter.
     */
    public static String buildMajorCategoryCountQuery(String predicate) {
        // There is no name filter here. Formulas without a major category give a NULL name, which
        // COUNT(DISTINCT) skips. predicate continues the WHERE and must start with AND or be
        // empty.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT COUNT(DISTINCT main.majorfcategory.item_name) ")
                .append("FROM main.formulas ")
                .append("LEFT JOIN main.majorfcategory ON main.majorfcategory._id = main.formulas.majorcategory ")
                .append("WHERE ")
                .append("main.formulas.useiPhone=1 ")
                .append(predicate);
        return sqlBuilder.toString();
    }

    /**
     * Builds a query for user formulas with _id below 1000.
     */
    public static String buildUserLegacyQuery() {
        // Selects the eight-column user summary for ids below 1000, while the list queries take
        // user ids above 1000, so an id of exactly 1000 falls in neither. The template has no
        // placeholders, so String.format returns it unchanged.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(selectUserFormulaSummary("pinyin"))
                .append(" WHERE ").append("userDB.formulas._id<1000");
        return String.format(java.util.Locale.getDefault(), sqlBuilder.toString());
    }

    // ========================================================================
    // Detail query builders
    // ========================================================================

    /**
     * Builds a notes query for the given table, with a %d placeholder for the ID.
     */
    public static String buildNotesQuery(String tableName) {
        // %%d survives this format as %d, so the result is itself a template. For example,
        // "userDB.formulas" gives "SELECT notes FROM userDB.formulas WHERE _id=%d ", which
        // queryStringColumnById then formats a second time with the id.
        return String.format(java.util.Locale.getDefault(), "SELECT notes FROM %s WHERE _id=%%d ", tableName);
    }

    /**
     * Queries the notes of a formula by ID.
     *
     * @param db the SQLite database
     * @param formulaId the formula ID
     * @param tableName the table to read the notes from
     * @return the notes, or empty string if not found
     */
    public static String queryStringColumnById(SQLiteDatabase db, int formulaId, String tableName) {
        // Returns "" when no row matches or when a SQLException is logged. A row whose notes
        // column is NULL yields null from getString. The finally block closes the cursor on every
        // path, including the error path.
        SQLiteCursor cursor = null;
        String result = "";
        String searchQuery = String.format(java.util.Locale.US, buildNotesQuery(tableName), formulaId);
        try {
            cursor = (SQLiteCursor) db.rawQuery(searchQuery, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Builds a SQL query to count user-added formulas by ID.
     */
    public static String buildUserCountById(int id) {
        // Serves as an existence test: the count is 0 when userDB.formulas has no row with that
        // _id, which buildExportSql treats as nothing to export. Locale.US keeps the id in ASCII
        // digits.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("SELECT count(_id) ")
                .append("FROM userDB.formulas ")
                .append("WHERE _id=%d");
        return String.format(java.util.Locale.US, sqlBuilder.toString(), id);
    }

    // ========================================================================
    // Column/cursor query methods
    // ========================================================================

    /**
     * Builds a single-column list query, restricted to favorites when enabled.
     */
    public static String buildFilteredListQuery(String columnExpressions, SQLiteDatabase db, SearchParams params,
            String filterClause) {
        // Builds the four-column single-field list of selectMainFormulasWithField and
        // selectUserFormulasWithField in three shapes: favorites only, main only with
        // filterClause, or main plus user. hasUserResults follows the same rules as in
        // buildSearchQuery.
        String searchList = "";
        boolean hasUserResults = false;

        boolean searchUserFavorites = params.isFavoritesOnly();
        if (searchUserFavorites) {
            searchList = params.getFavorites();
            if (searchList.length() > 0) {
                searchList = DatabaseHelper.buildInClause(
                        "formulas", "_id", searchList);
                if (searchList.length() > 0) {
                    hasUserResults = true;
                }
            }
        }

        if (hasUserResults) {
            StringBuilder sqlBuilder = new StringBuilder();
            // Favorites shape: both halves are limited to the favorite ids, and user rows also
            // need _id above 1000. filterClause does not appear here. UNION drops rows that are
            // identical in all four columns.
            sqlBuilder.append(selectMainFormulasWithField(columnExpressions))
                    .append(" WHERE ")
                    .append("(").append("main").append(searchList).append(") AND ")
                    .append("main.formulas.useiPhone=1 ")
                    .append(" UNION ").append(selectUserFormulasWithField(columnExpressions))
                    .append(" WHERE ").append("(").append("userDB").append(searchList).append(") ")
                    .append(" AND userDB.formulas._id>1000 ")
                    .append("ORDER BY 2");

            return sqlBuilder.toString();
        } else {
            // A non-empty filterClause drops the user half entirely. The clause follows
            // useiPhone=1, so it must start with AND or otherwise continue the WHERE.
            if (filterClause != null && filterClause.length() > 0) {
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append(selectMainFormulasWithField(columnExpressions))
                .append(" WHERE ").append("main.formulas.useiPhone=1 ")
                .append(filterClause)
                .append(" ORDER BY 2");
                return sqlBuilder.toString();
            } else {
                // Reached only when filterClause is null or empty, so the middle append adds
                // nothing. The result is every main row with useiPhone=1 plus user rows above
                // 1000, sorted by the field.
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append(selectMainFormulasWithField(columnExpressions))
                        .append(" WHERE ").append("main.formulas.useiPhone=1 ")
                        .append(filterClause == null ? "" : filterClause)
                        .append(" UNION ").append(selectUserFormulasWithField(columnExpressions))
                        .append(" WHERE ").append("userDB.formulas._id>1000 ")
                        .append("ORDER BY 2 ");

                return sqlBuilder.toString();
            }
        }
    }

    /**
     * Builds a formula list query with tone marks, restricted to favorites when enabled
     * and the list offset is not set.
     */
    public static String buildFilteredListQueryChecked(String columnExpressions, SQLiteDatabase db, SearchParams params,
            String sortClause) {
        String searchList = "";
        boolean hasUserResults = false;

        // Same three shapes as buildFilteredListQuery, but with the eight summary columns. The
        // favorites limit also depends on the static MainFragment2.listOffset: whenever it is
        // above 0, favorites mode counts as off, whatever params reports.
        boolean searchUserFavorites = com.drasalin.tcmaid.MainFragment2.listOffset > 0 ? false : params.isFavoritesOnly();
        if (searchUserFavorites) {
            searchList = params.getFavorites();
            if (searchList.length() > 0) {
                searchList = DatabaseHelper.buildInClause(
                        "formulas", "_id", searchList);
                if (searchList.length() > 0) {
                    hasUserResults = true;
                }
            }
        }

        if (hasUserResults) {

            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(selectFormulaSummaryPrefix(columnExpressions))
                    .append(" WHERE ")
                    .append("(").append("main").append(searchList).append(") AND ")
                    .append("main.formulas.useiPhone=1 ")
                    .append(" UNION ").append(selectUserFormulaSummary(columnExpressions))
                    .append(" WHERE ").append("(").append("userDB").append(searchList).append(") ")
                    .append(" AND userDB.formulas._id>1000 ")
                    .append("ORDER BY 2");

            return sqlBuilder.toString();
        } else {
            // A non-empty sortClause gives a main-only list. The clause sits inside the WHERE
            // after useiPhone=1, and ORDER BY 2 is added after it, so the clause must be a
            // condition starting with AND.
            if (sortClause != null && sortClause.length() > 0) {
                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append(selectFormulaSummaryPrefix(columnExpressions))
                        .append(" WHERE ").append("main.formulas.useiPhone=1 ")
                        .append(sortClause)
                        .append(" ORDER BY 2");
                return sqlBuilder.toString();
            } else {

                StringBuilder sqlBuilder = new StringBuilder();
                sqlBuilder.append(selectFormulaSummaryPrefix(columnExpressions))
                        .append(" WHERE ").append("main.formulas.useiPhone=1 ")
                        .append(sortClause == null ? "" : sortClause)
                        .append(" UNION ").append(selectUserFormulaSummary(columnExpressions))
                        .append(" WHERE ").append("userDB.formulas._id>1000 ")
                        .append("ORDER BY 2 ");

                return sqlBuilder.toString();
            }
        }
    }

    /**
     * Builds a category list query for a given category ID.
     */
    public static String buildCategoryListQuery(String columnExpressions, SQLiteDatabase db, int categoryId) {
        String searchList = "";
        boolean hasUserResults = false;

        // The category's formula ids come from FormulaCategoryDb.getFormulasById and become an IN
        // clause. An empty id list leaves hasUserResults false.
        String categoryFormulas = FormulaCategoryDb.getFormulasById(categoryId, db).toString();
        if (categoryFormulas.length() > 0) {
            searchList = DatabaseHelper.buildInClause(
                    "formulas", "_id", categoryFormulas);
            if (searchList.length() > 0) {
                hasUserResults = true;
            }
        }

        StringBuilder sqlBuilder = new StringBuilder();

        if (hasUserResults) {

            // Neither half checks useiPhone here. Main rows are limited only by the id clause;
            // user rows by the same clause plus _id above 1000.
            sqlBuilder.append(selectFormulaSummaryPrefix(columnExpressions))
                    .append(" WHERE (").append("main").append(searchList).append(") ")
                    .append(" UNION ").append(selectUserFormulaSummary(columnExpressions))
                    .append(" WHERE (").append("userDB").append(searchList).append(") ")
                    .append(" AND userDB.formulas._id>1000")
                    .append(" ORDER BY 2");

        } else {

            // With no ids, the main half has no WHERE at all, so every main formula is listed
            // regardless of useiPhone, together with user formulas above 1000.
            sqlBuilder.append(selectFormulaSummaryPrefix(columnExpressions)).append(" UNION ")
                    .append(selectUserFormulaSummary(columnExpressions))
                    .append(" WHERE userDB.formulas._id>1000 ").append("ORDER BY 2");
        }
        return sqlBuilder.toString();
    }

    /**
     * Builds a union list query with extra clauses for the main and user parts.
     * @param mainLimiter clause appended to the main query conditions
     * @param userLimiter clause appended to the user query conditions
     */
    public static String buildUnionListQuery(String mainLimiter, String userLimiter, String columnExpressions) {
        // mainLimiter and userLimiter follow the fixed conditions directly, so each must start
        // with AND or be empty. Neither may be null, since StringBuilder appends null as the text
        // null. findFormulaIdByLanguageName passes " AND main.formulas.english='X'" together with
        // its user counterpart.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(selectFormulaSummaryPrefix(columnExpressions))
        .append(" WHERE ").append("main.formulas.useiPhone=1 ")
        .append( mainLimiter)
        .append(" UNION ").append(selectUserFormulaSummary(columnExpressions))
        .append(" WHERE ").append("userDB.formulas._id>1000 ")
        .append(userLimiter)
        .append(" ORDER BY 2 ");

        return sqlBuilder.toString();
    }

    /**
     * Builds a union query restricted by the given condition on main and user formulas.
     */
    public static String buildUserUnionQuery(String limiter, String columnExpressions) {
        // limiter is glued to each schema name, so it must be the rest of a qualified column test.
        // For example, ".formulas._id IN (3,1005)" gives main.formulas._id IN (3,1005) and
        // userDB.formulas._id IN (3,1005). The main half has no useiPhone test; the user half adds
        // _id above 1000.
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append(selectFormulaSummaryPrefix(columnExpressions))
                .append(" WHERE (").append("main").append(limiter).append(")")
                .append(" UNION ").append(selectUserFormulaSummary(columnExpressions))
                .append(" WHERE (").append("userDB").append(limiter).append(") ")
                .append(" AND userDB.formulas._id>1000 ")
                .append("ORDER BY 2");

        return sqlBuilder.toString();
    }

    /**
     * Builds a single-column union query with the same clause on main and user formulas.
     */
    public static String buildCombinedQuery(String limiter, String columnExpressions) {
        // The same limiter text follows both FROM parts, so it must begin with WHERE and name only
        // columns present in both halves; unqualified names resolve inside each half separately.
        // UNION merges identical four-column rows, and ORDER BY 2 sorts by the chosen field.
        StringBuilder sqlBuilder = new StringBuilder();

        sqlBuilder.append(selectMainFormulasWithField(columnExpressions))
                .append(limiter)
                .append(" UNION ")

                .append(selectUserFormulasWithField(columnExpressions))
                .append(limiter)
                .append(" ORDER BY 2 ");

        return sqlBuilder.toString();
    }

    /**
     * Builds a distinct categories query; user categories are added when no limiter is given.
     * @param limiter clause appended to the main query conditions
     */
    public static String buildDistinctCategoriesQuery(String limiter) {
        // A non-empty limiter gives main categories only. An empty or null limiter adds every user
        // category from userDB.formulascategory. In both templates '-- %%' becomes '-- %' after
        // formatting. LOWER makes the sort on column 2 ignore ASCII case and also returns the
        // names in lower case.
        String result = "";
        if (limiter != null && limiter.length() > 0) {
            String query = "SELECT DISTINCT main.fcategory._id, LOWER(main.fcategory.item_name) FROM main.formulas " +
                    "LEFT JOIN main.fcategory ON main.fcategory._id = main.formulas.fcategory " +
                    "WHERE main.formulas.useiPhone=1 " +
                    "AND main.fcategory.item_name NOT LIKE '-- %%' %s ORDER BY 2";
            // limiter fills %s after the dash test, so it must start with AND.
            result = String.format(query, limiter);
        } else {
            String query = "SELECT DISTINCT main.fcategory._id, LOWER(main.fcategory.item_name) FROM main.formulas " +
                    "LEFT JOIN main.fcategory ON main.fcategory._id = main.formulas.fcategory " +
                    "WHERE main.formulas.useiPhone=1 " +
                    "AND main.fcategory.item_name NOT LIKE '-- %%' %s " +

                    "UNION SELECT userDB.formulascategory._id, LOWER(userDB.formulascategory.name) " +
                    "FROM userDB.formulascategory " +
                    "ORDER BY 2 ";
            // Here limiter is null or empty, so %s is filled with nothing and the main half keeps
            // only its fixed conditions. UNION merges a main and a user category only when both
            // the id and the lower-cased name are equal.
            result = String.format(query, limiter == null ? "" : limiter);
        }
        return result;
    }

    public static String buildDistinctMajorCategoriesQuery(String limiter) {
        // Unlike the category query, this one keeps dash-prefixed names. limiter fills %s and must
        // begin with AND or be "".
        String query = "SELECT DISTINCT main.majorfcategory._id, LOWER(main.majorfcategory.item_name) FROM main.formulas " +
                "LEFT JOIN main.majorfcategory ON main.majorfcategory._id = main.formulas.majorcategory " +
                "WHERE main.formulas.useiPhone=1 " +
                " %s ORDER BY 2 ";
        return String.format(query, limiter);
    }

    /**
     * Queries a single string column value by ID using a query template.
     * @param db the SQLite database
     * @param id the formula/category ID
     * @param query SQL template with %d placeholder for the ID
     * @return the column value, or empty string if not found
     */
    public static String queryStringByFormat(SQLiteDatabase db, int id, String query) {
        // The caller's template must hold one %d for the id and write any other percent sign as
        // %%, because the whole text passes through String.format; Locale.US keeps the digits
        // ASCII. Returns "" when no row matches or a SQLException is logged, and null when the
        // column value is NULL.
        SQLiteCursor cursor = null;
        String result = "";
        query = String.format(java.util.Locale.US, query, id);
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Queries the origin name by ID using the selectOriginNameById query.
     * @param db the SQLite database
     * @param id the origin ID
     * @return the origin name, or empty string if not found
     */
    public static String queryOriginNameById(SQLiteDatabase db, int id) {
        // Same flow as queryStringByFormat, with the fixed selectOriginNameById template. An
        // unknown origin id gives "".
        SQLiteCursor cursor = null;
        String result = "";
        String query = String.format(java.util.Locale.US, selectOriginNameById(), id);
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Queries a display name for a formula by ID, handling user formulas and language mode.
     */
    public static String queryDisplayNameById(SQLiteDatabase db, SearchParams params, int id) {
        // refresh runs first so getNameLanguage reflects the current setting. For main formulas
        // the eight-column summary is read, where index 1 holds pinyin and index 2 holds english;
        // for example, language 2 and id 12 read index 2. The main lookup has no useiPhone test.
        SQLiteCursor cursor = null;
        String result = "";
        params.refresh();

        String columnName;
        int columnIndex;
        if (params.getNameLanguage() != 2) {
            columnName = "pinyin";
            columnIndex = 1;
        } else {
            columnName = "english";
            columnIndex = 2;
        }

        String tableName = "formulas";
        String query = null;
        // Ids above 1000 are read through MateriaMedicaQueries.selectUserFieldByIdSql("pinyin"),
        // so user formulas show their pinyin column even when English names are selected.
        if (id > 1000) {
            // user formulas: the name is the only selected column
            columnIndex = 0;
            query = MateriaMedicaQueries.selectUserFieldByIdSql("pinyin");
            query = String.format(java.util.Locale.US, query, id);
        } else {

            query = String.format(java.util.Locale.US, selectFormulaSummaryPrefix(columnName) + " WHERE main." + tableName + "._id=%d", id);
        }

        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(columnIndex);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        // The name passes through TextHelper.capitalizeWords before it is returned. "" comes back
        // when no row matched or a SQLException was logged.
        return String.format(java.util.Locale.getDefault(), "%s",
                TextHelper.capitalizeWords(result));
    }

    // ========================================================================
    // Count/update/other methods
    // ========================================================================

    /**
     * Queries the main formulas table for a count integer.
     */
    public static int queryFormulaCount(SQLiteDatabase db, String selectionClause) {
        // The count prefix ends at FROM main.formulas, so selectionClause must bring its own
        // WHERE. For example, "WHERE main.formulas.useiPhone=1" gives "SELECT
        // COUNT(main.formulas._id) FROM main.formulas  WHERE main.formulas.useiPhone=1". Returns 0
        // when no row comes back or a SQLException is logged.
        String query = String.format(java.util.Locale.getDefault(), "%s %s", countMainFormulasSql(),
                selectionClause);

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
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return count;
    }

    /**
     * Looks up a category name by ID; IDs above 1000 are looked up among the user categories.
     */
    public static CharSequence queryFormulaNameById(String id, SQLiteDatabase db) {
        // id must be a decimal integer, or Integer.parseInt throws NumberFormatException before
        // any query runs. Ids above 1000 take the name from FormulaCategoryDb's query, others from
        // CategoryQueries' category query, and the raw id string is appended straight after either
        // text. Returns null when no row matches or a SQLException is logged.
        SQLiteCursor cursor = null;
        String result = null;

        String query;
        int numberID = Integer.parseInt(id);
        if (numberID > 1000) {
            query = FormulaCategoryDb.getNameByIdQuery() + id;
        } else {
            query = CategoryQueries.categoryItemNameQuery() + id;
        }
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Looks up a major category name by ID; IDs above 1000 are looked up among the user categories.
     */
    public static CharSequence queryFormulaNameByIdAlt(String id, SQLiteDatabase db) {
        // Same as queryFormulaNameById, except that ids up to 1000 use CategoryQueries'
        // major-category query.
        SQLiteCursor cursor = null;
        String result = null;

        String query;
        int numberID = Integer.parseInt(id);
        if (numberID > 1000) {
            query = FormulaCategoryDb.getNameByIdQuery() + id;
        } else {
            query = CategoryQueries.majorCategoryItemNameQuery() + id;
        }
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Updates the fcategory column in the userDB.formulas table of a formula record.
     *
     * @param formulaId       The _id of the formula to update.
     * @param formulaCategory The new fcategory value to assign.
     * @param db              The SQLite database instance.
     */

    public static void updateFormulaCategory(int formulaId, int formulaCategory, SQLiteDatabase db) {
        // Writes only to userDB.formulas. An id with no user row changes nothing and raises no
        // error. A SQLException is logged rather than thrown, so the caller learns of neither
        // outcome.
        String query = String.format(java.util.Locale.US, "UPDATE userDB.formulas SET fcategory=%d WHERE _id=%d",
                formulaCategory, formulaId);
        try {
            db.execSQL(query);
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        }
    }

    /**
     * Compares the exact name, with quotes doubled, against both pinyin and english in both
     * schemas. UNION returns each distinct ingredients text once, and with no ORDER BY, which row
     * is read first is not fixed when several differ. Returns "" when nothing matches, and null
     * when the first row's ingredients column is NULL.
     */
    public static CharSequence queryIngredientsByName(String formulaName, SQLiteDatabase db) {
        SQLiteCursor cursor = null;
        String escapedName = escapeQuotes(formulaName);

        String query = String.format(Locale.getDefault(), "SELECT ingredients " +
                "FROM main.formulas WHERE pinyin='%s' OR english='%s' " +
                "UNION " +
                "SELECT ingredients " +
                "FROM userDB.formulas WHERE pinyin='%s' OR english='%s'",
                escapedName, escapedName, escapedName, escapedName);

        String ingredients = "";
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                ingredients = cursor.getString(0);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return ingredients;
    }

    /**
     * Looks up a category ID by name, falling back to the user categories if not found.
     *
     * @param categoryName The category name to find.
     * @param db           The SQLite database instance.
     * @return The category ID, or the result of the findIdByName fallback.
     */

    public static int lookupFormulaId(String categoryName, SQLiteDatabase db) {
        // Main categories are searched first. -1 marks "not found" and sends the name on to
        // FormulaCategoryDb.findIdByName. A SQLException also leaves -1, so a failed main lookup
        // likewise falls through to the user categories.
        SQLiteCursor cursor = null;
        String query;
        int result = -1;
        query = CategoryQueries.categoryIdByNameQuery(categoryName);
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        if (result == -1)
            result = FormulaCategoryDb.findIdByName(categoryName, db);
        return result;
    }

    /**
     * languageId 2 matches english; any other value matches pinyin. The escaped name is compared
     * with = in both halves of buildUnionListQuery, so main rows must also have useiPhone=1 and
     * user rows _id above 1000. Column 0 of the first row is returned, or -1 when nothing matches.
     * When both halves hold the same name, the sort by name does not decide which _id comes first.
     */
    public static int findFormulaIdByLanguageName(String languageName, int languageId, SQLiteDatabase db) {
        SQLiteCursor cursor = null;
        int result = -1;

        String languageType = "pinyin";
        if (languageId == 2) {
            languageType = "english";
        }
        String escapedName = escapeQuotes(languageName);
        String remainderMain = " AND main.formulas." + languageType + "='" + escapedName + "'";
        String remainderUser = " AND userDB.formulas." + languageType + "='" + escapedName + "'";

        String query = buildUnionListQuery(remainderMain, remainderUser,
                languageType);

        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return result;
    }

    /**
     * Converts a comma-separated ID string into SQL IN clause format.
     *
     * @param favorites Comma-separated ID string.
     * @return "(1,2,3)" formatted IN clause.
     */

    public static String formatIdList(String favorites) {
        // Each piece goes through Integer.parseInt, so the input must be integers separated by
        // bare commas. "3,17,1005" gives "(3,17,1005)", while "3, 17" or an empty string throws
        // NumberFormatException. String.split drops trailing empty pieces, so "3,4," still gives
        // "(3,4)".
        StringBuffer inClause = new StringBuffer();
        inClause.append("(");
        String[] list = favorites.split(",");
        boolean bFirst = true;
        for (int i = 0; i < list.length; i++) {
            // The comma is written before every number except the first, which bFirst tracks.
            if (!bFirst)
                inClause.append(String.format(java.util.Locale.US, ",%d", Integer.parseInt(list[i])));
            else
                inClause.append(String.format(java.util.Locale.US, "%d", Integer.parseInt(list[i])));
            bFirst = false;
        }
        inClause.append(')');
        return inClause.toString();
    }

    /**
     * Builds HTML table rows containing the formula information.
     *
     * @param id The formula ID.
     * @param db The SQLite database instance.
     * @return HTML string with table rows for each formula field.
     */

    public static String buildHtmlRecord(int id, SQLiteDatabase db, SearchParams params) {
        // loadCompleteRecord must run first, because every data row below reads the static fields
        // it fills. The display name comes from queryDisplayNameById, once for the heading and
        // again for the log line, so each call runs two extra queries. Each field becomes a title
        // row followed by a data row.
        StringBuffer result = new StringBuffer();
        loadCompleteRecord(id, db);
        result.append(
                        String.format(
                                "<tr>"
                                        + "<tr class=\"titleRow\">"
                                        + "<td class=\"majorTitleCell\">"
                                        + "<h3>%s</h3>"
                                        + "</td>"
                                        + "</tr>"
                                        + "</tr>",
                                queryDisplayNameById(db, params, id)));

        // Logs the record's name at info level on every render.
        Log.i("SBEL", String.format(java.util.Locale.getDefault(), "Formulas - %s",
                queryDisplayNameById(db, params, id)));
        // Rows follow the order Category, English, Diagnosis, Indications (symptoms_1), Functions,
        // Tongue, Pulse, Ingredients, Herb Breakdown, Modifications, Contra-Indications, Western
        // Usage, References and Notes. These labels are literals written here, and some differ
        // from getFieldLabels, such as Modifications.
        result.append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Category"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                category_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "English"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                english_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Diagnosis"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                diagnosis_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Indications"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                symptoms_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Functions"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                functions_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Tongue"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                tongue_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Pulse"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                pulse_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Ingredients"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                ingredients_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Herb Breakdown"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                breakdown_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Modifications"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                modification_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Contra-Indications"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                contraindications_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Western Usage"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                usage_1))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "References"));
        // strip the references down to plain ASCII
        String strTemp = "";
        // NFKD splits an accented letter into a base letter followed by combining marks, so "Tāng"
        // becomes "Ta", U+0304, "ng". A null references_1 is treated as "".
        String normalized = Normalizer.normalize(references_1 == null ? "" : references_1, Normalizer.Form.NFKD);
        Pattern pattern = Pattern.compile(Pattern.quote("[\\p{InCombiningDiacriticalMarks}\\p{IsLm}\\p{IsSk}]+"));
        try {
            // Encoding to ASCII replaces each character outside ASCII with '?', and the next line
            // removes every '?', so the example ends as "Tang". A question mark already present in
            // the references text is removed as well.
            byte[] bytes = pattern.matcher(normalized).replaceAll("").getBytes("ascii");
            strTemp = new String(bytes, "ascii");
            strTemp = strTemp.replaceAll("\\?", "");
        } catch (UnsupportedEncodingException e) {
            // If the ascii charset is unavailable, strTemp stays "" and the References row is
            // empty.
            e.printStackTrace();
        }
        // The newline replacement runs over the whole finished HTML. Line breaks inside fields,
        // including the one between major category and category in category_1, therefore render as
        // <br>.
        return result.append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                strTemp))
                .append(
                        String.format(
                                "<tr class=\"titleRow\">"
                                        + "<td class=\"titleCell\">"
                                        + "<h4>%s</h4>"
                                        + "</td>"
                                        + "</tr>",
                                "Notes"))
                .append(
                        String.format(
                                "<tr class=\"dataRow\">" + "<td class=\"dataCell\">" + "%s"
                                        + "</td>" + "</tr>",
                                notes_1)).toString().replaceAll("\\n", "<br>");
    }

    /**
     * Generates a SQL script to export a formula record.
     *
     * @param id The formula ID to export.
     * @param db The SQLite database instance.
     * @return SQL statements that replace the formula in the user database, or empty if it is not there.
     */

    public static String buildExportSql(int id, SQLiteDatabase db) {
        // Only formulas with a row in userDB.formulas are exported; a count of 0 returns "" at
        // once without loading anything. Otherwise the record is loaded into the static fields and
        // written as a DELETE followed by an INSERT, which together replace the user row when the
        // script runs.
        StringBuffer script = new StringBuffer();
        String count_sql = buildUserCountById(id);

        int count = DatabaseHelper.queryInt(count_sql, db);

        if (count == 0) {

            script.append("");
            return script.toString();

        } else {

            loadCompleteRecord(id, db);

            if (id < 1000) {
                // Ids below 1000 keep their id. For example, 12 gives "DELETE from userDB.formulas
                // WHERE _id=12;" followed by an INSERT starting "VALUES (12,".
                script.append(String.format(java.util.Locale.US, "DELETE from %s WHERE _id=%d;", "userDB.formulas", id));

                script.append(String.format(java.util.Locale.US,
                        "INSERT INTO %s (_id," +
                                "pinyin," +
                                "english," +
                                "fcategory," +
                                "symptoms," +
                                "tongue," +
                                "pulse," +
                                "functions," +
                                "ingredients," +
                                "herb_breakdown," +
                                "notes," +
                                "contraindication," +
                                "chiefcomplaint," +
                                "modification," +
                                "diagnosis," +
                                "western_use," +
                                "origin)" +
                                " VALUES (%d,", "userDB.formulas", id));

            } else {

                // Ids of 1000 and above are matched by trimmed pinyin, with quotes doubled,
                // instead of by id. An id of exactly 1000 takes this branch.
                script.append(String.format(java.util.Locale.getDefault(),
                        "DELETE from %s" + " WHERE pinyin=" + "'%s';",
                        "userDB.formulas", pinyin_1.trim().replaceAll("'", "''")));

                // The text !@! is formatted into the _id position in place of a number.
                script.append(String.format(java.util.Locale.getDefault(),
                        "INSERT INTO %s (_id," +
                                "pinyin," +
                                "english," +
                                "fcategory," +
                                "symptoms," +
                                "tongue," +
                                "pulse," +
                                "functions," +
                                "ingredients," +
                                "herb_breakdown," +
                                "notes," +
                                "contraindication," +
                                "chiefcomplaint," +
                                "modification," +
                                "diagnosis," +
                                "western_use," +
                                "origin)" +
                                " VALUES (%s,", "userDB.formulas", "!@!"));

            }
            // Sixteen values in the order of the column list above: pinyin, english, fcategory,
            // symptoms, tongue, pulse, functions, ingredients, herb_breakdown, notes,
            // contraindication, chiefcomplaint, modification, diagnosis, western_use, origin.
            // chiefcomplaint is always written as '' and origin receives references_1. Single
            // quotes are doubled so each value stays one SQL literal: Gui's becomes Gui''s. A null
            // string field is written as ''.
            script.append(String.format(java.util.Locale.US,
                    "'%s','%s',%d,'%s','%s','%s','%s'," +
                            "'%s','%s','%s'," +
                            "'%s','%s','%s','%s','%s','%s')",
                    sqlText(pinyin_1),
                    sqlText(english_1),
                    fcategoryId_1,
                    sqlText(symptoms_1),
                    sqlText(tongue_1),
                    sqlText(pulse_1),
                    sqlText(functions_1),
                    sqlText(ingredients_1),
                    sqlText(breakdown_1),
                    sqlText(notes_1),
                    sqlText(contraindications_1),
                    "",
                    sqlText(modification_1),
                    sqlText(diagnosis_1),
                    sqlText(usage_1),
                    sqlText(references_1)));

            return script.toString();
        }
    }

    /**
     * Exports multiple formula records as a contiguous SQL script.
     *
     * @param list The comma-separated ID list of formulas to export.
     * @param db   The SQLite database instance.
     * @return The combined SQL script.
     */

    public static String buildExportSqlForIds(String list, SQLiteDatabase db) {
        // Null or empty input gives "". Each id is parsed with Integer.valueOf, so a non-numeric
        // piece throws NumberFormatException. Scripts are joined with the separator {[]}, and an
        // empty script after the first becomes a single space. For example, "12,40" where 40 has
        // no user row yields the script for 12 followed by "{[]} ". An empty first script stays
        // "".
        StringBuffer script = new StringBuffer();
        String itm = "";
        boolean bfirst = true;

        if (list == null || list.length() == 0) return script.toString();

        String[] My_List = list.split(",");

        for (String nId : My_List) {
            itm = buildExportSql(Integer.valueOf(nId), db);
            if (bfirst) {
                script.append(String.format(java.util.Locale.getDefault(), "%s", itm));
                bfirst = false;
            } else {
                script.append(String.format(java.util.Locale.getDefault(),
                        "%s%s", "{[]}", (itm.length() == 0) ? " " : itm));
            }
        }
        return script.toString();
    }

    /**
     * Loads the full detail record for a formula from the database (main, then user)
     * into the static fields.
     *
     * @param formulaIndex The formula ID to load.
     * @param db           The SQLite database instance.
     */

    public static void loadCompleteRecord(int formulaIndex, SQLiteDatabase db) {
        // Works in two passes: the main record first, then the user record for the same id. The
        // main query closes the parenthesis left open by selectFullFormulaPrefix, giving "WHERE
        // main.formulas.useiPhone=1 AND (main.formulas._id=12)". Fields are assigned only when a
        // row is found, so if no main row matches, the previous record's values stay in place.
        int formulaId = formulaIndex;
        String majorCategory = "";

        String query = selectFullFormulaPrefix() +
                "main.formulas._id=" + Integer.toString(formulaId) + ")";

        // The query and the cursor's row and column counts are logged only when
        // AppUtils.debugLogging is on.
        if (com.drasalin.tcmaid.misc.AppUtils.debugLogging)
            Log.d("F:loadCompleteRecord-S", query);

        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            int count = cursor.getCount();
            if (com.drasalin.tcmaid.misc.AppUtils.debugLogging)
                Log.d("F:loadCompleteRecord-S", "query count = " + Integer.toString(count));
            if (com.drasalin.tcmaid.misc.AppUtils.debugLogging)
                Log.d("F:loadCompleteRecord-S", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            if (cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {
                    // Indexes follow selectFullFormulaPrefix: 1 pinyin, 2 english, 3 category
                    // name, 5 symptoms through 12 contraindication, 15 modification, 16 diagnosis,
                    // 17 western_use and 18 fcategory.
                    pinyin_1 = cursor.getString(1);
                    english_1 = cursor.getString(2);
                    String categoryName = cursor.getString(3);
                    symptoms_1 = cursor.getString(5);
                    tongue_1 = cursor.getString(6);
                    pulse_1 = cursor.getString(7);
                    functions_1 = cursor.getString(8);
                    ingredients_1 = cursor.getString(9);
                    breakdown_1 = cursor.getString(10);
                    notes_1 = cursor.getString(11);
                    contraindications_1 = cursor.getString(12);
                    modification_1 = cursor.getString(15);
                    diagnosis_1 = cursor.getString(16);
                    usage_1 = cursor.getString(17);
                    fcategoryId_1 = cursor.getInt(18);

                    // Indexes 23 to 27 are the origin and otonemarks parts and 28 is the major
                    // category name. All come from LEFT JOINs and may be NULL.
                    String name = cursor.getString(23);
                    String dateDynasty = cursor.getString(24);
                    String primarySource = cursor.getString(25);
                    String ptitle = cursor.getString(26);
                    String pauthor = cursor.getString(27);
                    majorCategory = cursor.getString(28);

                    // Empty strings replace NULL parts so the built reference text never shows the
                    // word null. majorCategory gets no such replacement and keeps any NULL from
                    // the join.
                    name = name == null ? "" : name;
                    dateDynasty = dateDynasty == null ? "" : dateDynasty;
                    ptitle = ptitle == null ? "" : ptitle;
                    pauthor = pauthor == null ? "" : pauthor;
                    primarySource = primarySource == null ? "" : primarySource;

                    category_1 = String.format(java.util.Locale.getDefault(), "%s\n%s", majorCategory, categoryName);

                    // The reference text reads "Name: Dynasty", a blank line, "Title and Author:",
                    // "Title - Author", a blank line, then "Primary Source: Source".
                    // buildExportSql writes it to the origin column and buildHtmlRecord shows it
                    // under References.
                    String originRecord = String.format(
                            "%s: %s\n" +
                                    "\n" +
                                    "Title and Author:\n" +
                                    "%s - %s\n" +
                                    "\n" +
                                    "Primary Source: %s",
                            name,
                            dateDynasty,
                            ptitle,
                            pauthor,
                            primarySource);

                    references_1 = originRecord;
                }
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException e) {
            // A NullPointerException here is not propagated: the query is stored as a custom key
            // and the exception is logged through Crashlytics. Fields assigned before it keep
            // their new values.
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", query);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        // The user record is read second, so for the same id its values replace the ones loaded
        // from main. Fields this query does not set keep whatever the main query or an earlier
        // call left.
        query = selectUserFormulaDetails() + "userDB.formulas._id=" + Integer.toString(formulaId);

        if (com.drasalin.tcmaid.misc.AppUtils.debugLogging)
            Log.d("F:loadCompleteRecord-U)", query);
        // The same cursor variable is reused; the finally block above has already closed the main
        // cursor.
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            int count = cursor.getCount();

            if (com.drasalin.tcmaid.misc.AppUtils.debugLogging)
                Log.d("F:loadCompleteRecord-U", "query count = " + Integer.toString(count));
            if (com.drasalin.tcmaid.misc.AppUtils.debugLogging)
                Log.d("F:loadCompleteRecord-U", "column count = '" + Integer.toString(cursor.getColumnCount()) + "' ");
            if (cursor.moveToFirst()) {

                // Indexes follow selectUserFormulaDetails: 0 symptoms to 9 notes, then 11
                // diagnosis, 12 english, 13 pinyin, 14 origin and 15 the main category name. Index
                // 10 is the raw fcategory.
                symptoms_1 = cursor.getString(0);
                functions_1 = cursor.getString(1);
                tongue_1 = cursor.getString(2);
                pulse_1 = cursor.getString(3);
                ingredients_1 = cursor.getString(4);
                breakdown_1 = cursor.getString(5);
                modification_1 = cursor.getString(6);
                contraindications_1 = cursor.getString(7);
                usage_1 = cursor.getString(8);
                notes_1 = cursor.getString(9);
                fcategoryId_1 = cursor.getInt(10);
                diagnosis_1 = cursor.getString(11);
                english_1 = cursor.getString(12);
                // trim throws NullPointerException on a NULL pinyin. The catch below then leaves
                // references_1 and category_1 as the main pass set them.
                pinyin_1 = cursor.getString(13).trim();
                references_1 = cursor.getString(14);
                String categoryName = cursor.getString(15);
                // category_1 has the major category line only when the main query found a major
                // category. Otherwise it holds the category name alone.
                if (majorCategory != null && majorCategory.length() > 0) {
                    category_1 = String.format(java.util.Locale.getDefault(), "%s\n%s",
                            majorCategory, categoryName);
                } else {
                    category_1 = categoryName == null ? "" : categoryName;
                }
            }

        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } catch (NullPointerException e) {
            com.crashlytics.android.Crashlytics.getInstance().core.setString("myVariable", query);
            com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
    }

    /**
     * Validates the pinyin field of a formula ContentValues for correctness.
     *
     * @param values The ContentValues to validate.
     * @return Error message if pinyin is invalid, empty string if valid.
     */

    public static String validatePinyin(ContentValues values) {
        // Every value in values is cast to String, so each must be stored as a String; a value put
        // as an Integer throws ClassCastException. A missing pinyin key passes. The pinyin value
        // is trimmed before testing, so "Gui Zhi Tang\n" passes, "Gui\nZhi" fails for its inner
        // newline, and "   " fails as empty.
        String newLine = "";
        String errorMessage = "";
        String key = "";
        String value = "";
        boolean isValid = true;
        for (Map.Entry<String, Object> pair : values.valueSet()) {
            key = pair.getKey().toString();
            value = (String) pair.getValue();
            if (value == null)
                value = newLine;
            value = value.trim();

            if (key.equalsIgnoreCase("pinyin")) {
                if ((value.trim().length() == 0) ||
                        (value.trim().contains("\n"))) {
                    isValid = false;
                    // Stopping at the first bad pinyin is enough, because the message names only
                    // one field.
                    break;
                }
            }
        }
        // The message calls the field "Name", not Pinyin.
        if (!isValid)
            errorMessage = String.format(java.util.Locale.getDefault(),
                    "The \"%s\" field has an incorrect format.",
                    "Name");
        return errorMessage;
    }

    /**
     * Validates all formula ContentValues fields for completeness.
     *
     * @param skipOptionalFields If true, only Pinyin, Category and English are required.
     * @param values             The ContentValues to validate.
     * @return Error message listing missing fields, or empty string if all valid.
     */

    public static String validateRecord(boolean skipOptionalFields, ContentValues values) {
        // A pinyin failure returns validatePinyin's message alone. Otherwise each key present in
        // values is checked, and missing keys are never reported. pinyin, fcategory and english
        // are always required, and fcategory also fails on "0". The other six are required only
        // when skipOptionalFields is false.
        String newLine = "";
        String errorMessage = validatePinyin(values);
        if (errorMessage.length() <= 0) {

            Iterator<Map.Entry<String, Object>> iterator = values.valueSet().iterator();
            String key = "";
            String value = "";
            Log.d("isRecordReady", "ContentValue Length :: " + values.size());
            while (iterator.hasNext()) {

                Map.Entry<String, Object> pair = iterator.next();
                key = pair.getKey().toString();
                value = (String) pair.getValue();
                if (value == null)
                    value = newLine;
                value = value.trim();
                if (key.equalsIgnoreCase("pinyin")) {
                    if (value.length() == 0) {
                        // Labels accumulate, each quoted and followed by a space, in the iteration
                        // order of values.valueSet(), which ContentValues does not fix. An empty
                        // english and a "0" category can give "The following fields have not been
                        // filled-in: \"Category\" \"English\" .", with a space before the period.
                        errorMessage = String.format(java.util.Locale.getDefault(), "%s\"Pinyin\" ", errorMessage);
                    }
                } else if (key.equalsIgnoreCase("fcategory")) {
                    if (value.length() == 0 ||
                            value.equalsIgnoreCase("0")) {
                        errorMessage = String.format(java.util.Locale.getDefault(), "%s\"Category\" ", errorMessage);
                    }
                } else if (key.equalsIgnoreCase("english")) {
                    if (value.length() == 0) {
                        errorMessage = String.format(java.util.Locale.getDefault(), "%s\"English\" ", errorMessage);
                    }
                } else if (key.equalsIgnoreCase("symptoms")) {
                    if (!skipOptionalFields) {
                        if (value.length() == 0) {
                            errorMessage = String.format(java.util.Locale.getDefault(), "%s\"Indications\" ", errorMessage);
                        }
                    }
                } else if (key.equalsIgnoreCase("tongue")) {
                    if (!skipOptionalFields) {
                        if (value.length() == 0) {
                            errorMessage = String.format(java.util.Locale.getDefault(), "%s\"Tongue\" ", errorMessage);
                        }
                    }
                } else if (key.equalsIgnoreCase("pulse")) {
                    if (!skipOptionalFields) {
                        if (value.length() == 0) {
                            errorMessage = String.format(java.util.Locale.getDefault(), "%s\"Pulse\" ", errorMessage);
                        }
                    }
                } else if (key.equalsIgnoreCase("functions")) {
                    if (!skipOptionalFields) {
                        if (value.length() == 0) {
                            errorMessage = String.format(java.util.Locale.getDefault(), "%s\"Functions\" ", errorMessage);
                        }
                    }
                } else if (key.equalsIgnoreCase("ingredients")) {
                    if (!skipOptionalFields) {
                        if (value.length() == 0) {
                            errorMessage = String.format(java.util.Locale.getDefault(), "%s\"Ingredients\" ", errorMessage);
                        }
                    }
                } else if (key.equalsIgnoreCase("herb_breakdown")) {
                    if (!skipOptionalFields) {
                        if (value.length() == 0) {
                            errorMessage = String.format(java.util.Locale.getDefault(), "%s\"Herb Breakdown\" ", errorMessage);
                        }
                    }
                }
                // Logs every key and trimmed value at debug level on each call.
                Log.d("isRecordReady", "Key:" + key + ", values:" + value);
            }
            if (errorMessage.length() > 0)
                errorMessage = String.format(java.util.Locale.getDefault(),
                        "The following fields have not been filled-in: %s.",
                        errorMessage);
        }
        return errorMessage;
    }

    /**
     * Checks if a pinyin name is available for a new user formula.
     *
     * @param pinyin The pinyin name to check.
     * @param db     The SQLite database instance.
     * @return true if no formula matches the pinyin.
     */

    public static boolean isPinyinAvailable(String pinyin, SQLiteDatabase db) {
        // Uses the LIKE pattern of selectIdsByFieldLike on both schemas, so a name that differs
        // only in ASCII case counts as taken, and % or _ in the name act as wildcards. Any
        // returned row makes the name unavailable. A logged SQLException leaves the result true.
        boolean bRet = true;
        String escapedPinyin = escapeQuotes(pinyin);
        String query = String.format(java.util.Locale.getDefault(), selectIdsByFieldLike("pinyin"), escapedPinyin,
        escapedPinyin);
        SQLiteCursor cursor = null;
        try {
            cursor = (SQLiteCursor) db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                cursor.getInt(0);
                bRet = false;
            }
        } catch (SQLException e) {
            DatabaseHelper.logSqlException(e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return bRet;
    }

    /**
     * Doubles single quotes so the value can be placed inside a SQL string literal.
     */
    private static String escapeQuotes(String value) {
        // "Gui's" becomes "Gui''s"; null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Like escapeQuotes, but null becomes "", so export values never contain the word null. The
     * regex "'" has no special characters and matches a plain quote.
     */
    private static String sqlText(String value) {
        return value == null ? "" : value.replaceAll("'", "''");
    }

    // --- Data lifecycle SQL ---

    public static String deleteInvalidSql() {
        // Removes user rows whose _id is -1.
        return "DELETE FROM userDB.formulas WHERE _id = -1";
    }

    public static String deleteDuplicatesSql() {
        // Keeps one row per _id in t_formulas, the one with the highest rowid. For example, rows
        // with _id 7 at rowids 10, 11 and 12 leave only rowid 12. afterInsertSql and the
        // no-argument prepareTableSql return this statement.
        return "DELETE FROM t_formulas WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_formulas GROUP by _id)";
    }

    // --- SQL query builders ---

    /**
     * Full formula record query prefix; callers append the condition and closing parenthesis.
     */
    public static String selectFullFormulaPrefix() {
        // Twenty-nine columns, indexed 0 to 28 in the order written. loadCompleteRecord reads them
        // by these positions, so inserting or moving a column shifts its indexes. All joins are
        // LEFT, so a formula lacking category, tone-mark or origin rows still comes back with
        // NULLs in those columns. otonemarks joins on the formula's origin_id directly. The text
        // ends with "AND (", so callers must add the condition and a closing parenthesis.
        return "SELECT main.formulas._id, " +
                "main.formulas.pinyin, " +
                "main.formulas.english, " +
                "main.fcategory.item_name, " +
                "main.formulas.syndromedx, " +
                "main.formulas.symptoms, " +
                "main.formulas.tongue, " +
                "main.formulas.pulse, " +
                "main.formulas.functions, " +
                "main.formulas.ingredients, " +
                "main.formulas.herb_breakdown, " +
                "main.formulas.notes, " +
                "main.formulas.contraindication, " +
                "main.formulas.chiefcomplaint, " +
                "main.formulas.txprin, " +
                "main.formulas.modification, " +
                "main.formulas.diagnosis, " +
                "main.formulas.western_use, " +
                "main.formulas.fcategory, " +
                "main.formulas.majorcategory, " +
                "main.tonemarks.ftonemarks, " +
                "main.tonemarks.fscc, " +
                "main.tonemarks.ftcc, " +
                "main.origin.name, " +
                "main.origin.date_dynasty, " +
                "main.origin.primary_source, " +
                "main.otonemarks.ptitle, " +
                "main.otonemarks.pauthor, " +
                "main.majorfcategory.item_name " +
                "FROM main.formulas " +
                "LEFT JOIN main.fcategory ON main.fcategory._id = main.formulas.fcategory " +
                "LEFT JOIN main.majorfcategory ON main.majorfcategory._id = main.formulas.majorcategory " +
                "LEFT JOIN main.tonemarks ON main.tonemarks.fid = main.formulas._id " +
                "LEFT JOIN main.origin ON main.origin._id = main.formulas.origin_id " +
                "LEFT JOIN main.otonemarks ON main.otonemarks.oid = main.formulas.origin_id " +
                "WHERE main.formulas.useiPhone=1 AND (";
    }

    /**
     * Condensed formula prefix with JOIN to tonemarks table.
     */
    public static String selectFormulaSummaryPrefix(String columnExpressions) {
        // Eight columns: 0 _id, 1 pinyin, 2 english, 3 fcategory, 4 majorcategory, and 5 to 7 tone
        // marks. That is why list queries sort with ORDER BY 2 and queryDisplayNameById reads
        // index 1 or 2. The fcategory join adds no column, but it lets callers' conditions name
        // main.fcategory columns. No WHERE follows; callers append one.
        return "SELECT main.formulas._id, " +
                "main.formulas.pinyin, " +
                "main.formulas.english, " +
                "main.formulas.fcategory, " +
                "main.formulas.majorcategory, " +
                "main.tonemarks.ftonemarks, " +
                "main.tonemarks.fscc, " +
                "main.tonemarks.ftcc " +
                "FROM main.formulas " +
                "LEFT JOIN main.fcategory ON main.fcategory._id = main.formulas.fcategory " +
                "LEFT JOIN main.tonemarks ON main.tonemarks.fid = main.formulas._id ";
    }

    /**
     * UNION branch for user-added formulas.
     */
    public static String selectUserFormulaSummary(String columnExpressions) {
        // Uses the same eight positions as the main summary so UNION pairs them, with '' in the
        // majorcategory slot. Tone marks are joined on the user row's own _id, so a user formula
        // gets main tone-mark values only when a tonemarks row carries its id.
        return "SELECT userDB.formulas._id, " +
                "userDB.formulas.pinyin, " +
                "userDB.formulas.english, " +
                "userDB.formulas.fcategory," +
                "'', " +
                "main.tonemarks.ftonemarks, " +
                "main.tonemarks.fscc, " +
                "main.tonemarks.ftcc " +
                "FROM userDB.formulas " +
                "LEFT JOIN main.tonemarks ON main.tonemarks.fid = userDB.formulas._id ";
    }

    /**
     * Condensed formula prefix with a %s placeholder for an extra column expression.
     */
    public static String selectMainFormulaWithColumn(String columnExpression) {
        // Adds a ninth column through %s, so the text must pass through String.format before use,
        // as buildLocalizedSearchQuery does. It contains no other percent sign.
        return "SELECT main.formulas._id, " +
                "main.formulas.pinyin, " +
                "main.formulas.english, " +
                "main.formulas.fcategory, " +
                "main.formulas.majorcategory, " +
                "main.tonemarks.ftonemarks, " +
                "main.tonemarks.fscc, " +
                "main.tonemarks.ftcc, " +
                "%s " +
                "FROM main.formulas " +
                "LEFT JOIN main.fcategory ON main.fcategory._id = main.formulas.fcategory " +
                "LEFT JOIN main.tonemarks ON main.tonemarks.fid = main.formulas._id ";
    }

    /**
     * UNION branch for user-added formulas with a %s placeholder for an extra column expression.
     */
    public static String selectUserFormulaWithColumn(String columnExpression) {
        // User counterpart, with the same nine positions and the same %s slot.
        return "SELECT userDB.formulas._id, " +
                "userDB.formulas.pinyin, " +
                "userDB.formulas.english, " +
                "userDB.formulas.fcategory," +
                "'', " +
                "main.tonemarks.ftonemarks, " +
                "main.tonemarks.fscc, " +
                "main.tonemarks.ftcc, " +
                "%s " +
                "FROM userDB.formulas " +
                "LEFT JOIN main.tonemarks ON main.tonemarks.fid = userDB.formulas._id ";
    }

    /**
     * COUNT prefix for formula list queries.
     */
    public static String countMainFormulasSql() {
        // Ends at the FROM clause; callers add the WHERE and its conditions.
        return "SELECT COUNT(main.formulas._id) " + "FROM main.formulas ";
    }

    /**
     * COUNT prefix for user formula list queries.
     */
    public static String countUserFormulasSql() {
        // Same role for userDB; callers append the conditions.
        return "SELECT COUNT(userDB.formulas._id) " + "FROM userDB.formulas ";
    }

    /**
     * Alternate COUNT prefix for user formulas (duplicate pattern).
     */
    public static String countUserFormulasSqlAlt() {
        // Produces the same text as countUserFormulasSql.
        return "SELECT COUNT(userDB.formulas._id) FROM userDB.formulas ";
    }

    /**
     * Total count of distinct origin names with oid below 999.
     */
    public static String countOriginNames() {
        // COUNT(name) skips NULL, so a NULL origin name is not counted. The oid test keeps origins
        // below 999.
        return "SELECT COUNT(name) FROM (SELECT DISTINCT name FROM main.origin WHERE oid < 999)";
    }

    /**
     * Total count of distinct origin book titles.
     */
    public static String countOriginTitles() {
        // Counts distinct non-NULL titles.
        return "SELECT COUNT(ptitle) FROM (SELECT DISTINCT ptitle FROM main.otonemarks)";
    }

    /**
     * Total count of distinct origin authors.
     */
    public static String countOriginAuthors() {
        // Counts distinct non-NULL authors.
        return "SELECT COUNT(pauthor) FROM (SELECT DISTINCT pauthor FROM main.otonemarks)";
    }

    /**
     * Query to retrieve the origin name by origin ID.
     */
    public static String selectOriginNameById() {
        // %d template used by queryOriginNameById.
        return "SELECT name FROM main.origin WHERE _id=%d";
    }

    /**
     * Query to retrieve a sorted list of distinct origin names.
     */
    public static String selectOriginList() {
        // ORDER BY 1 orders by _id, not by name, and DISTINCT applies to the id and name pair.
        return "SELECT DISTINCT _id, name FROM main.origin ORDER BY 1";
    }

    /**
     * Query to retrieve a sorted list of distinct origin book titles.
     */
    public static String selectTitleList() {
        // Sorted by the id column; DISTINCT applies to the id and title pair.
        return "SELECT DISTINCT id, ptitle FROM main.otonemarks ORDER BY 1";
    }

    /**
     * Query to retrieve a sorted list of distinct origin book authors.
     */
    public static String selectAuthorList() {
        // Sorted by oid; DISTINCT applies to the oid and author pair.
        return "SELECT DISTINCT oid, pauthor FROM main.otonemarks ORDER BY 1";
    }

    /**
     * User formula detail query prefix; callers append the condition.
     */
    public static String selectUserFormulaDetails() {
        // Seventeen columns in the order loadCompleteRecord reads them: 0 symptoms through 14
        // origin; 15 the main category name from a LEFT JOIN, NULL when fcategory matches no main
        // category; and 16 fcategory again. The text ends with "WHERE ", so callers append the
        // condition.
        return "SELECT userDB.formulas.symptoms, " +
                "userDB.formulas.functions, " +
                "userDB.formulas.tongue, " +
                "userDB.formulas.pulse, " +
                "userDB.formulas.ingredients, " +
                "userDB.formulas.herb_breakdown, " +
                "userDB.formulas.modification, " +
                "userDB.formulas.contraindication, " +
                "userDB.formulas.western_use, " +
                "userDB.formulas.notes, " +
                "userDB.formulas.fcategory, " +
                "userDB.formulas.diagnosis, " +
                "userDB.formulas.english, " +
                "userDB.formulas.pinyin, " +
                "userDB.formulas.origin, " + "main.fcategory.item_name," +
                " userDB.formulas.fcategory " +
                "FROM userDB.formulas " +
                "LEFT JOIN main.fcategory ON main.fcategory._id=userDB.formulas.fcategory " +
                "WHERE ";
    }

    /**
     * Query to retrieve English name from user formulas by ID.
     */
    public static String selectUserEnglishById() {
        // %d template for the user's English name; alternateNameColumn returns it for use with
        // queryStringByFormat.
        return "SELECT english FROM userDB.formulas WHERE _id=%d ";
    }

    /**
     * Query to get the maximum _id value from user formulas.
     */
    public static String selectMaxUserId() {
        // MAX returns one row holding NULL when userDB.formulas is empty.
        return "SELECT MAX(_id) FROM userDB.formulas";
    }

    // ========================================================================
    // Names the formula lists, the editor, the add screen, the favorites and the e-mail export
    // use for the builders above
    // ========================================================================

    /** The lists' scratch table, read after it is filled */
    public static final Uri CONTENT_URI = tFormulasUri;
    /**
     * Like CONTENT_URI, this refers to the same Uri object as tFormulasUri.
     */
    public static final Uri contentUri = tFormulasUri;

    /**
     * Forwards to buildFilteredListQueryChecked, so the eight-column summary list, the listOffset
     * check and the filterClause rules all apply.
     */
    public static String defaultQuery(String columnExpressions, SQLiteDatabase db, SearchParams params, String filterClause) {
        return buildFilteredListQueryChecked(columnExpressions, db, params, filterClause);
    }

    /**
     * Same target as defaultQuery.
     */
    public static String buildDefaultListQuery(String columnExpressions, SQLiteDatabase db, SearchParams params, String filterClause) {
        return buildFilteredListQueryChecked(columnExpressions, db, params, filterClause);
    }

    /**
     * Forwards unchanged to buildSearchQuery, the eight-column search.
     */
    public static String searchQuery(String initialSqlTerms, String userInitialSqlTerms, String columnExpressions,
            SQLiteDatabase db, SearchParams params) {
        return buildSearchQuery(initialSqlTerms, userInitialSqlTerms, columnExpressions, db, params);
    }

    /**
     * Forwards to buildLocalizedSearchQuery, the nine-column search.
     */
    public static String textSearchQuery(String mainColumn, String initialSqlTerms, String userColumn, String userInitialSqlTerms,
            String columnExpressions, SQLiteDatabase db, SearchParams params) {
        return buildLocalizedSearchQuery(mainColumn, initialSqlTerms, userColumn, userInitialSqlTerms, columnExpressions, db, params);
    }

    /** The conditions continue the WHERE of each half, so they start with AND. */
    public static String compareQuery(String mainLimiter, String userLimiter, String columnExpressions) {
        return buildUnionListQuery(mainLimiter, userLimiter, columnExpressions);
    }

    /** The formulas whose ids are in the clause (".formulas._id IN (...)"). */
    public static String selectedNotesQuery(String limiter, String columnExpressions) {
        return buildUserUnionQuery(limiter, columnExpressions);
    }

    /**
     * Same target as selectedNotesQuery, so limiter takes the same ".formulas._id IN (...)" form.
     */
    public static String buildCustomListQuery(String limiter, String columnExpressions) {
        return buildUserUnionQuery(limiter, columnExpressions);
    }

    /**
     * Forwards to buildFormulasByMajorCategory, so sortClause must be non-null, with "" meaning no
     * extra condition.
     */
    public static String categoryQuery(String columnExpression, int majorCategoryId, String sortClause) {
        return buildFormulasByMajorCategory(columnExpression, majorCategoryId, sortClause);
    }

    /**
     * Same target as categoryQuery.
     */
    public static String buildMajorCategoryQuery(String columnExpression, int majorCategoryId, String sortClause) {
        return buildFormulasByMajorCategory(columnExpression, majorCategoryId, sortClause);
    }

    /**
     * Forwards to buildCategoryListQuery, which runs a query for the category's ids while building
     * the SQL.
     */
    public static String userCategoryQuery(String columnExpressions, SQLiteDatabase db, int categoryId) {
        return buildCategoryListQuery(columnExpressions, db, categoryId);
    }

    // The three source lists: by source name, by source title and by author

    public static String firstKeyedQuery(String columnExpression, String originName) {
        // Whole-name LIKE match on the source name, through buildFormulasByOriginName.
        return buildFormulasByOriginName(columnExpression, originName);
    }

    public static String buildListByKey(String columnExpression, String originName) {
        // Same target as firstKeyedQuery.
        return buildFormulasByOriginName(columnExpression, originName);
    }

    public static String secondKeyedQuery(String columnExpression, String formulaTitle) {
        // Substring match on the source title, through buildFormulasByOriginTitle.
        return buildFormulasByOriginTitle(columnExpression, formulaTitle);
    }

    public static String buildListByGroup(String columnExpression, String formulaTitle) {
        // Same target as secondKeyedQuery.
        return buildFormulasByOriginTitle(columnExpression, formulaTitle);
    }

    public static String thirdKeyedQuery(String columnExpression, String author) {
        // Built by concatenation rather than String.format, so the author is only quote-escaped.
        // Without wildcards the LIKE matches the whole author name, ignoring ASCII case. The inner
        // joins require both an origin row and an otonemarks row, and results are sorted by _id.
        return selectFormulaSummaryPrefix(columnExpression)
                + " JOIN main.origin ON main.origin._id=main.formulas.origin_id "
                + "JOIN main.otonemarks ON main.otonemarks.oid=main.origin._id "
                + "WHERE main.otonemarks.pauthor LIKE '" + escapeQuotes(author) + "' AND main.formulas.useiPhone=1 "
                + "ORDER BY 1";
    }

    public static String buildListByTerm(String columnExpression, String author) {
        // Same target as thirdKeyedQuery.
        return thirdKeyedQuery(columnExpression, author);
    }

    public static CharSequence categoryTitle(String id, SQLiteDatabase db) {
        // Category name for an id; ids above 1000 are read from the user categories.
        return queryFormulaNameById(id, db);
    }

    public static CharSequence getCategoryName(String id, SQLiteDatabase db) {
        // Same target as categoryTitle.
        return queryFormulaNameById(id, db);
    }

    public static CharSequence majorCategoryTitle(String id, SQLiteDatabase db) {
        // Major category name for an id; ids above 1000 are read from the user categories.
        return queryFormulaNameByIdAlt(id, db);
    }

    public static CharSequence getMajorCategoryName(String id, SQLiteDatabase db) {
        // Same target as majorCategoryTitle.
        return queryFormulaNameByIdAlt(id, db);
    }

    // t_formulas: emptied, filled from a list query, then one row kept per formula

    public static String prepareTableSql(String tableName) {
        // prepareTableSql(tableName), dropTableSql and createTempTableSql all return the same
        // DELETE of every row, and the table itself remains. Only the no-argument prepareTableSql
        // returns the duplicate cleanup instead.
        return deleteAllSql(tableName);
    }

    public static String dropTableSql(String tableName) {
        // Deletes rows only; the table is kept.
        return deleteAllSql(tableName);
    }

    public static String createTempTableSql(String tableName) {
        // Empties the table; no table is created.
        return deleteAllSql(tableName);
    }

    public static String insertSql(String tableName, String select) {
        // Forwards to insertFormulaSql, so the select must supply eight values, or nine for the
        // xyz form.
        return insertFormulaSql(tableName, select);
    }

    public static String createTableSql(String tableName, String select) {
        // Same INSERT as insertSql; no table is created.
        return insertFormulaSql(tableName, select);
    }

    public static String insertTempTableSql(String tableName, String select, int languageMode) {
        // Four-column insert for the scratch table: _id, the name column chosen by languageMode,
        // fcategory and majorcategory.
        return insertLocalizedSql(tableName, select, languageMode);
    }

    public static String afterInsertSql() {
        // Runs after the inserts so each formula id keeps a single row.
        return deleteDuplicatesSql();
    }

    public static String prepareTableSql() {
        // Overload with no table name: it returns the t_formulas deduplication, not a DELETE of
        // every row.
        return deleteDuplicatesSql();
    }

    /** _id, the name column, fcategory and majorcategory, for insertTempTableSql. */
    public static String selectSql(String columnExpressions, SQLiteDatabase db, SearchParams params, String filterClause) {
        return buildFilteredListQuery(columnExpressions, db, params, filterClause);
    }

    /** Picker list: _id, the name column, fcategory, majorcategory. */
    public static String buildFormulasListQuery(String limiter, String columnExpressions) {
        return buildCombinedQuery(limiter, columnExpressions);
    }

    public static String[] mainColumns() {
        // The twenty-one main search expressions.
        return getMainColumnExpressions();
    }

    public static String[] userColumns() {
        // The fifteen user search expressions.
        return getUserColumnExpressions();
    }

    public static boolean[] searchColumns() {
        // One flag for each main search expression.
        return getRequiredFieldFlags();
    }

    /** user rows for the formula: 0 means not modified. */
    public static String buildLinkCountQuery(int id) {
        return buildUserCountById(id);
    }

    public static String selectCorrectCountById(int id) {
        // Same count query as buildLinkCountQuery.
        return buildUserCountById(id);
    }

    public static String queryStringById(SQLiteDatabase db, int id, String query) {
        // Runs a template that holds one %d for the id, through queryStringByFormat.
        return queryStringByFormat(db, id, query);
    }

    public static String getAlternateName(SQLiteDatabase db, int id, String query) {
        // Same target as queryStringById.
        return queryStringByFormat(db, id, query);
    }

    /** Format query, %d the id: the user's English name for the formula. */
    public static String alternateNameColumn() {
        return selectUserEnglishById();
    }

    public static String detailQuery() {
        // Callers add the condition and a closing parenthesis, as loadCompleteRecord does.
        return selectFullFormulaPrefix();
    }

    public static String userDetailQuery() {
        // Callers add the condition after the trailing WHERE.
        return selectUserFormulaDetails();
    }

    public static String htmlForId(int id, SQLiteDatabase db, SearchParams params) {
        // As a side effect, loads the record into the shared static fields.
        return buildHtmlRecord(id, db, params);
    }

    public static String maxIdQuery() {
        // Returns NULL when there are no user formulas.
        return selectMaxUserId();
    }

    public static String validateFields(boolean skipOptionalFields, ContentValues values) {
        // Forwards to validateRecord, which first runs the pinyin check.
        return validateRecord(skipOptionalFields, values);
    }

    public static String distinctMajorCategoriesSql(String limiter) {
        // limiter must start with AND or be "".
        return buildDistinctMajorCategoriesQuery(limiter);
    }
}
