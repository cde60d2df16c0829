package com.drasalin.tcmaid.database;

import android.net.Uri;

import java.util.Locale;

/**
 * Query logic for the TPW quiz.
 */
public class TpwQuizQueries {
    public static final Uri contentUri = Uri.parse("content://org.drasalin.tcmaid.providers.tpwquiz/tpwquiz");
    public static final Uri tempContentUri = Uri.parse("content://org.drasalin.tcmaid.providers.tpwquiz/t_tpwquiz");

    /**
     * Build an `INSERT INTO t_tpwquiz (_id, answer) SELECT ...` statement.
     */
    public static String buildInsertQuery(String selectQuery) {
        // The select must yield _id and then answer, as selectAnswerQuery does.
        return "INSERT INTO t_tpwquiz (_id, answer) " + selectQuery;
    }

    /**
     * Combine the answer-select template with an extra WHERE filter.
     */
    public static String buildFilteredQuery(String whereClause) {
        // The clause is appended directly after "main", so it must begin with the rest of a
        // qualified name: ".tpwquiz.category='x'" gives WHERE (main.tpwquiz.category='x').
        return selectAnswerQuery() + " WHERE (main" + whereClause + ") ORDER BY 2";
    }

    /**
     * Build the WHERE-ordered select for a discipline.
     */
    public static String buildDisciplineQuery(String disciplineName) {
        // ORDER BY 2 sorts by answer.
        return String.format(Locale.getDefault(), "%s WHERE main.tpwquiz.discipline='%s' ORDER BY 2 ", selectAnswerQuery(), disciplineName);
    }

    /**
     * Build the DISTINCT-category query for a discipline.
     */
    public static String buildCategoryQuery(String disciplineName) {
        return String.format(Locale.getDefault(), "SELECT DISTINCT category FROM main.tpwquiz WHERE discipline='%s' ORDER BY category", disciplineName);
    }

    /**
     * @return "DELETE FROM t_tpwquiz WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_tpwquiz GROUP by _id)"
     */
    public static String removeDuplicateTempRows() {
        // Keeps the largest rowid per _id, so each _id ends up with its most recently inserted
        // row.
        return "DELETE FROM t_tpwquiz WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_tpwquiz GROUP by _id)";
    }

    /**
     * @return "DELETE FROM t_tpwquiz"
     */
    public static String clearTempTable() {
        return "DELETE FROM t_tpwquiz";
    }

    /**
     * @return "SELECT main.tpwquiz._id, main.tpwquiz.question, main.tpwquiz.answer, ..."
     */
    public static String selectAllQuery() {
        return "SELECT main.tpwquiz._id, " +
                "main.tpwquiz.question, " +
                "main.tpwquiz.answer, " +
                "main.tpwquiz.choice, " +
                "main.tpwquiz.choice1, " +
                "main.tpwquiz.choice2, " +
                "main.tpwquiz.book_source, " +
                "main.tpwquiz.commentary " +
                "FROM main.tpwquiz WHERE ";
    }

    /**
     * @return "SELECT main.tpwquiz._id, main.tpwquiz.answer FROM main.tpwquiz "
     */
    public static String selectAnswerQuery() {
        return "SELECT main.tpwquiz._id, " +
                "main.tpwquiz.answer " +
                "FROM main.tpwquiz ";
    }

}
