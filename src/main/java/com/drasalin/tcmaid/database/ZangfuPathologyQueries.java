/*
 * Builds SQL text for a pathology table that lives in two attached databases, "main" and "userDB",
 * and renders one record as HTML rows or as export statements. List and search builders union main
 * rows with user rows and can narrow both halves with a favorites IN fragment taken from
 * SearchParams. loadCompleteRecord fills the static record fields from main first and then from
 * userDB, so a user row replaces main values. buildHtmlDetail and buildInsertStatement call it and
 * then read those shared fields, so concurrent calls would overwrite each other's record. The
 * validators check ContentValues from the edit screen, and the trailing methods forward to the
 * builders under other names.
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

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every member is static, so the class only groups query builders and the shared record state.
 */
public class ZangfuPathologyQueries {
	// Content Provider
	public static final Uri contentUri = Uri
			.parse("content://org.drasalin.tcmaid.providers.zangfupathology/zangfupathology");
	/**
	 * Points at t_zangfupathology, the scratch table that buildInsertPrefix, clearTempTable and
	 * deleteDuplicateRows write to.
	 */
	public static final Uri tableContentUri = Uri
			.parse("content://org.drasalin.tcmaid.providers.zangfupathology/t_zangfupathology");

	/**
	 * Holds the last record loaded by loadCompleteRecord until the next load. The strings start
	 * empty and pathType starts at 0.
	 */
	private static String pathology = "";
	private static String symptoms = "";
	private static String txPrinciples = "";
	private static String tongue = "";
	private static String pulse = "";
	private static String points = "";
	private static String formula = "";
	private static String notes = "";
	private static int pathType;

	
	/**
	 * Used only in an outer "SELECT * FROM (...) AS A" so that it can refer to the the_pathology
	 * alias. SQLite's LIKE ignores ASCII case, so the mixed-case patterns still match the
	 * lowercased alias. CASE takes the first WHEN that matches, so "defensive qi level ..." gets 0
	 * and not 1. Rows that match no pattern get NULL, which SQLite sorts first in ascending order.
	 */
	private static String qiLevelOrder = "ORDER BY CASE "
			+ "WHEN the_pathology like 'Defensive Qi Level%' THEN 0 "
			+ "WHEN the_pathology like 'Qi Level%' THEN 1 "
			+ "WHEN the_pathology like 'Nutritive Qi Level%' THEN 2 "
			+ "WHEN the_pathology like 'Blood Level%' THEN 3 "
			+ "END ASC";

	/**
	 * Same scheme as qiLevelOrder. Each pattern ends with a space, so a name must have a word
	 * after the prefix to match, e.g. "heat in ..." gives 1.
	 */
	private static String dampnessOrder = "ORDER BY CASE "
			+ "WHEN the_pathology like 'Dampness %' THEN 0 "
			+ "WHEN the_pathology like 'Heat %' THEN 1 "
			+ "WHEN the_pathology like 'Lesser Yang Pattern %' THEN 2 "
			+ "WHEN the_pathology like 'Phlegm %' THEN 3 END ASC";

	/**
	 * Returns the insert statement for the t_zangfupathology table, with the
	 * xyz column when the suffix refers to it.
	 */
	public static String buildInsertPrefix(String suffix) {
		// The suffix is appended after the column list unchanged, so it must supply three values,
		// or four when it contains "mXyz" or "uXyz)". Either form can be VALUES or a SELECT.
		if (suffix.contains("mXyz") || suffix.contains("uXyz)"))
			return "INSERT INTO t_zangfupathology (_id, pathology, pathtype, xyz) "
					+ suffix;
		else
			return "INSERT INTO t_zangfupathology (_id, pathology, pathtype) "
					+ suffix;
	}

	/**
	 * Returns a query to perform a search on the input string.
	 * 
	 * @param type
	 *            - the type of (or all) pathologies to search for
	 * @param mLHS
	 *            - the main db condition of the WHERE clause
	 * @param uLHS
	 *            - user db condition of the WHERE clause
	 * @param database
	 *            - database to use
	 * @param sp
	 *            - data elements
	 * @return the query to execute
	 */
	public static String buildSearchQuery(int type, String mLHS, String uLHS,
			SQLiteDatabase database, SearchParams sp) {
		String searchString = "";
		StringBuffer buffer = null;

		boolean favoritesOnly = sp.isDiagnosisFavoritesOnly();
		String ids = sp.getDiagnosisFavoriteIds();
		boolean DA = sp.isUnsorted();

		// The unsorted flag is honoured only for type 1. For every other type the result always
		// ends with ORDER BY 2.
		DA = type == 1 ? DA : false;

		boolean hasIds = false;
		// The favorites restriction applies only when the flag is set and the id list is
		// non-empty. The fragment is appended right after the text "main" or "userDB", so one
		// fragment serves both halves. An empty fragment falls back to the unrestricted query.
		if (favoritesOnly && ids.length() > 0) {
			searchString = DatabaseHelper.buildInClause("zangfupathology",
					"_id", ids);
			if (searchString.length() > 0)
				hasIds = true;
		}
		// Column 2 is the lowercased pathology, so the results sort by name without regard to
		// case.
		String order = " ORDER BY 2 ";

		// Each half keeps only rows of the requested type and applies its own condition. UNION
		// then drops rows that are identical in all three columns. Unlike the list queries, user
		// rows are not limited to _id>1000 here.
		if (hasIds) {
			buffer = new StringBuffer(getMainPathologySelect())
					.append(" WHERE (main")
					.append(searchString)
					.append(") AND "
							+ "main.zangfupathology.pathtype=")
					.append(Integer.toString(type))
					.append(" AND (")
					.append(mLHS)
					.append(") ")
					.append(" UNION ")
					.append(getUserPathologySelect())
					.append(" WHERE (userDB")
					.append(searchString)
					.append(") AND "
							+ "userDB.zangfupathology.pathtype=")
					.append(Integer.toString(type))
					.append(" AND (").append(uLHS).append(") ")
					.append((DA ? "" : order));
		} else {
			// For example, type 2 with no favorites gives "...main... WHERE
			// main.zangfupathology.pathtype=2 AND (mLHS)  UNION ...userDB... WHERE
			// userDB.zangfupathology.pathtype=2 AND (uLHS)  ORDER BY 2 ".
			buffer = new StringBuffer(getMainPathologySelect())
					.append(" WHERE "
							+ "main.zangfupathology.pathtype=")
					.append(Integer.toString(type)).append(" AND (")
					.append(mLHS).append(") ").append(" UNION ")
					.append(getUserPathologySelect())
					.append(" WHERE "
							+ "userDB.zangfupathology.pathtype=")
					.append(Integer.toString(type)).append(" AND (")
					.append(uLHS).append(") ").append((DA ? "" : order));
		}

		return buffer.toString();
	}

	/**
	 * Returns a query to perform a search on the input string.
	 * 
	 * @param type
	 *            - pathology type
	 * @param select
	 *            - select column names
	 * @param userDB
	 *            - user db column names
	 * @param mLHS
	 *            - main left hand side of where clause
	 * @param uLHS
	 *            - user left hand side of where clause
	 * @param db
	 *            - database to use
	 * @param sp
	 *            - data params
	 * @return the query to execute
	 */
	public static String buildFormattedSearchQuery(int type, String select,
			String userDB, String mLHS, String uLHS, SQLiteDatabase db,
			SearchParams sp) {
		String whereClause = "";
		StringBuffer query = null;
		boolean hasIds = false;

		boolean favoritesOnly = sp.isDiagnosisFavoritesOnly();
		String ids = sp.getDiagnosisFavoriteIds();
		boolean DA = sp.isUnsorted();

		DA = type == 1 ? DA : false;

		if (favoritesOnly && ids.length() > 0) {
			whereClause = DatabaseHelper.buildInClause("zangfupathology",
					"_id", ids);
			if (whereClause.length() > 0)
				hasIds = true;
		}

		String order = " ORDER BY 2 ";
		if (hasIds) {
			// The %s in the column template is replaced by the caller's extra columns, placed
			// after pathtype, so ORDER BY 2 still sorts by name. UNION needs both halves to yield
			// the same number of columns, so select and userDB must list the same count.
			query = new StringBuffer(String.format(Locale.getDefault(),
					getMainColumnsSelect(), select))
					.append(" WHERE (main")
					.append(whereClause)
					.append(") AND main.zangfupathology.pathtype=")
					.append(Integer.toString(type))
					.append(" AND (")
					.append(mLHS)
					.append(") ")
					.append(" UNION ")
					.append(String.format(Locale.getDefault(),
							getUserColumnsSelect(), userDB))
					.append(" WHERE (userDB").append(whereClause)
					.append(") AND userDB.zangfupathology.pathtype=")
					.append(Integer.toString(type)).append(" AND (")
					.append(uLHS).append(") ").append((DA ? "" : order));
		} else {
			query = new StringBuffer(String.format(Locale.getDefault(),
					getMainColumnsSelect(), select))
					.append(" WHERE main.zangfupathology.pathtype=")
					.append(Integer.toString(type)).append(" AND (")
					.append(mLHS).append(") ").append(" UNION ")
					.append(String.format(Locale.getDefault(),
							getUserColumnsSelect(), userDB))
					.append(" WHERE userDB.zangfupathology.pathtype=")
					.append(Integer.toString(type)).append(" AND (")
					.append(uLHS).append(") ").append((DA ? "" : order));
		}

		return query.toString();
	}

	/**
	 * The order matches getColumnLabels position for position. For example, the label
	 * "Indications" corresponds to the symptoms column.
	 */
	public static String[] getMainColumnNames() {
		return new String[] { "main.zangfupathology.pathology",
				"main.zangfupathology.symptoms",
				"main.zangfupathology.txPrinciples",
				"main.zangfupathology.tongue", "main.zangfupathology.pulse",
				"main.zangfupathology.points", "main.zangfupathology.formula",
				"main.zangfupathology.notes" };
	}

	public static String[] getUserColumnNames() {
		return new String[] { "userDB.zangfupathology.pathology",
				"userDB.zangfupathology.symptoms",
				"userDB.zangfupathology.txPrinciples",
				"userDB.zangfupathology.tongue",
				"userDB.zangfupathology.pulse",
				"userDB.zangfupathology.points",
				"userDB.zangfupathology.formula",
				"userDB.zangfupathology.notes" };
	}

	public static String[] getColumnLabels() {
		return new String[] { "Pathology", "Indications", "Tx Principles",
				"Tongue", "Pulse", "Points", "Formula", "Notes" };

	}

	/**
	 * Holds the seven labels of getColumnLabels minus "Pathology", which buildHtmlDetail shows as
	 * the heading instead.
	 */
	public static String[] getSectionLabels() {
		return new String[] { "Indications", "Tx Principles", "Tongue",
				"Pulse", "Points", "Formula", "Notes" };
	}

	public static String[] getSectionLabelsAlt() {
		return new String[] { "Indications", "Tx Principles", "Tongue",
				"Pulse", "Points", "Formula", "Notes" };
	}

	public static int[] getSectionIndexes() {

		// Indexes 0 to 6 address getSectionLabels in order.
		return new int[] { 0, 1, 2, 3, 4, 5, 6 };
	}

	public static boolean[] getDisplayFlags() {
		// Has eight entries aligned with getColumnLabels. Only positions 5 and 6, Points and
		// Formula, are true.
		return new boolean[] { false, false, false, false, false, true, true,
				false };
	}

	public static String buildUserExistsQuery(int id) {
		// Locale.US keeps the id in ASCII digits. buildInsertStatement uses this count to skip
		// records that have no user row.
		return String.format(Locale.US,
				"SELECT count(_id) FROM userDB.zangfupathology WHERE _id=%d",
				id);
	}

	public static String buildMainCountQuery(String wClause, int type) {
		// wClause goes inside IN ( ), so it must be a bare list such as "3,7". The parenthesised
		// output of formatIdList would nest a second pair of brackets.
		return String
				.format(Locale.US,
						"SELECT COUNT(*) FROM main.zangfupathology WHERE _id IN (%s) AND pathtype = %d",
						wClause, type);
	}

	public static String buildUserCountQuery(String wClause, int type) {
		// Counts only user ids above 1000, the range the list queries take from userDB.
		return String
				.format(Locale.US,
						"SELECT COUNT(*) FROM userDB.zangfupathology WHERE _id IN (%s) AND pathtype = %d AND _id>1000",
						wClause, type);
	}

	/**
	 * Builds the combined query of IDs only from the main db and the user db.
	 * 
	 * @return - the select statement
	 */
	public static String getUnionQuery() {
		// Returns every main row plus user rows with _id>1000, for all types, sorted by lowercased
		// name.
		StringBuffer buffer = new StringBuffer(getMainPathologySelect())
				.append(" UNION ").append(getUserPathologySelect())
				.append(" WHERE userDB.zangfupathology._id>1000 ORDER BY 2 ");

		return buffer.toString();
	}

	/**
	 * Returns a query to be used for cursors of all records with the given
	 * type.
	 * 
	 * @param pathType
	 *            - the type (or all) of pathologies.
	 * @param db
	 *            - database to use
	 * @param sp
	 *            - data params
	 * @return the query to execute
	 */
	public static String buildListQuery(int pathType, SQLiteDatabase db,
			SearchParams sp) {
		String additionalSearch = "";
		// Copied so that type 4 can be remapped below while pathType stays as passed.
		int type = pathType;
		// This default sorts by _id. Types 99 and 4 replace it below.
		String order = "ORDER BY 1";
		boolean hasIds = false;
		boolean hasZangfuOrder = false;

		boolean favoritesOnly = sp.isDiagnosisFavoritesOnly();
		String ids = sp.getDiagnosisFavoriteIds();
		boolean DA = sp.isUnsorted();

		// DA is computed before the type 4 remap, so type 4 always gets its ordering.
		DA = type == 1 ? DA : false;

		// Combined-organ patterns come before single organs because CASE stops at the first match.
		// For example, "kidney and heart ..." would otherwise hit '%heart%' and get 3 instead of
		// 5. Unmatched names get 30, and equal ranks are then sorted by column 2.
		if (type == 4) {
			order = "ORDER BY CASE "
					+ "WHEN main.zangfupathology.pathology LIKE '%gallbladder and liver%' THEN 2 "
					+ "WHEN main.zangfupathology.pathology LIKE '%kidney and heart%' THEN 5 "
					+ "WHEN main.zangfupathology.pathology LIKE '%kidney and liver%' THEN 6 "
					+ "WHEN main.zangfupathology.pathology LIKE '%kidney and lung%' THEN 7 "
					+ "WHEN main.zangfupathology.pathology LIKE '%kidney and spleen%' THEN 8 "
					+ "WHEN main.zangfupathology.pathology LIKE '%liver and gallbladder%' THEN 11 "
					+ "WHEN main.zangfupathology.pathology LIKE '%liver and heart%' THEN 12 "
					+ "WHEN main.zangfupathology.pathology LIKE '%liver and kidney%' THEN 13 "
					+ "WHEN main.zangfupathology.pathology LIKE '%lung and heart%' THEN 15 "
					+ "WHEN main.zangfupathology.pathology LIKE '%lung qi and kidney%' THEN 16 "
					+ "WHEN main.zangfupathology.pathology LIKE '%lung and spleen%' THEN 17 "
					+ "WHEN main.zangfupathology.pathology LIKE '%spleen and heart%' THEN 20 "
					+ "WHEN main.zangfupathology.pathology LIKE '%spleen and kidney%' THEN 21 "
					+ "WHEN main.zangfupathology.pathology LIKE '%spleen and liver%' THEN 22 "
					+ "WHEN main.zangfupathology.pathology LIKE '%spleen and lung%' THEN 23 "
					+ "WHEN main.zangfupathology.pathology LIKE '%spleen and stomach%' THEN 24 "
					+ "WHEN main.zangfupathology.pathology LIKE '%stomach and gallbladder%' THEN 26 "
					+ "WHEN main.zangfupathology.pathology LIKE '%stomach and large intestine%' THEN 27 "
					+ "WHEN main.zangfupathology.pathology LIKE '%stomach and spleen%' THEN 28 "
					// Single organs
					+ "WHEN main.zangfupathology.pathology LIKE '%gallbladder%' THEN 1 "
					+ "WHEN main.zangfupathology.pathology LIKE '%heart%' THEN 3 "
					+ "WHEN main.zangfupathology.pathology LIKE '%kidney%' THEN 4 "
					+ "WHEN main.zangfupathology.pathology LIKE '%large intestine%' THEN 9 "
					+ "WHEN main.zangfupathology.pathology LIKE '%liver%' THEN 10 "
					+ "WHEN main.zangfupathology.pathology LIKE '%lung%' THEN 14 "
					+ "WHEN main.zangfupathology.pathology LIKE '%small intestine%' THEN 18 "
					+ "WHEN main.zangfupathology.pathology LIKE '%spleen%' THEN 19 "
					+ "WHEN main.zangfupathology.pathology LIKE '%stomach%' THEN 25 "
					+ "WHEN main.zangfupathology.pathology LIKE '%urinary bladder%' THEN 29 "
					// anything else
					+ "ELSE 30 "
					+ "END, 2 ASC";

			hasZangfuOrder = true;
			// Type 4 lists pathtype 0 records in organ order. The branches that use this order
			// select from main only, so the unqualified main column in the CASE resolves.
			type = 0;
		}

		// Type 99 drops the pathtype filter and sorts by name.
		if (type == 99)
			order = "ORDER BY 2";

		if (favoritesOnly && ids.length() > 0) {
			additionalSearch = DatabaseHelper.buildInClause("zangfupathology",
					"_id", ids);
			if (additionalSearch.length() > 0)
				hasIds = true;
		}

		if (hasIds) {
			if (hasZangfuOrder) {
				if (type == 99) {
					return new StringBuffer(getMainPathologySelect())
							.append(" WHERE (main")
							.append(additionalSearch)
							.append(") ").append((DA ? "" : order)).toString();
				} else {
					// This favorites branch for the organ order queries main only and adds no user
					// rows.
					StringBuffer buffer = new StringBuffer(
							getMainPathologySelect())
							.append(" WHERE (main")
							.append(additionalSearch)
							.append(") AND main.zangfupathology.pathtype=")
							.append(Integer.toString(type)).append(" ")
							.append((DA ? "" : order));
					return buffer.toString();
				}
			} else {
				if (type == 99) {
					// For all types with favorites, both halves use the same id fragment. User
					// rows are also limited to _id>1000.
					StringBuffer buffer = new StringBuffer(
							getMainPathologySelect())
							.append(" WHERE (main")
							.append(additionalSearch)
							.append(") UNION ")
							.append(getUserPathologySelect())
							.append(" WHERE (userDB")
							.append(additionalSearch)
							.append(") AND userDB.zangfupathology._id>1000 ")
							.append((DA ? "" : order));
					return buffer.toString();
				} else if (type == 1) { // qi levels
					// The inner union is sorted by name and wrapped as A, then re-sorted by
					// qiLevelOrder on the_pathology. DA is not consulted on this path, so the
					// level order always applies.
					return String
							.format(Locale.US,
									"SELECT * FROM (%s WHERE (main%s) AND "
											+ "main.zangfupathology.pathtype=%d UNION "
											+ "%s WHERE (userDb%s) AND "
											+ "userDB.zangfupathology.pathtype=%d AND userDB.zangfupathology._id>1000 ORDER BY 2) AS A %s",
									getMainPathologySelect(), additionalSearch,
									type, getUserPathologySelect(),
									additionalSearch, type, qiLevelOrder);
				} else if (type == 3) { // dampness, heat, lesser yang, phlegm
					// Same wrapping as type 1, but the order is dampnessOrder.
					return String
							.format(Locale.US,
									"SELECT * FROM (%s WHERE (main%s) AND "
											+ "main.zangfupathology.pathtype=%d UNION "
											+ "%s WHERE (userDb%s) AND "
											+ "userDB.zangfupathology.pathtype=%d AND userDB.zangfupathology._id>1000 ORDER BY 2) AS A %s",
									getMainPathologySelect(), additionalSearch,
									type, getUserPathologySelect(),
									additionalSearch, type, dampnessOrder);
				} else {
					// Any other type with favorites unions the same-type rows from both databases,
					// with user rows limited to _id>1000.
					StringBuffer buffer = new StringBuffer(
							getMainPathologySelect())
							.append(" WHERE (main")
							.append(additionalSearch)
							.append(") AND main.zangfupathology.pathtype=")
							.append(Integer.toString(type))
							.append(" UNION ")
							.append(getUserPathologySelect())
							.append(" WHERE (userDB")
							.append(additionalSearch)
							.append(") AND userDB.zangfupathology.pathtype=")
							.append(Integer.toString(type))
							.append(" AND userDB.zangfupathology._id>1000 ")
							.append((DA ? "" : order));
					return buffer.toString();
				}
			}
		} else {
			if (hasZangfuOrder) {
				if (type == 99) {
					StringBuffer buffer = new StringBuffer(
							getMainPathologySelect()).append(" ").append(
							DA ? "" : order);

					return buffer.toString();
				} else {
					// Without favorites, the organ order again lists only main rows of pathtype 0.
					StringBuffer buffer = new StringBuffer(
							getMainPathologySelect())
							.append(" WHERE main.zangfupathology.pathtype=")
							.append(Integer.toString(type)).append(" ")
							.append(DA ? "" : order);

					return buffer.toString();
				}
			} else {
				if (type == 99) {
					// All types and no favorites gives the same rows as getUnionQuery, but sorted
					// only when DA is false, which it always is here.
					StringBuffer buffer = new StringBuffer(
							getMainPathologySelect())
							.append(" UNION ")
							.append(getUserPathologySelect())
							.append(" WHERE userDB.zangfupathology._id>1000 ")
							.append(DA ? "" : order);

					return buffer.toString();
				} else if (type == 1) { // qi levels
					// The no-favorites variants of the type 1 and type 3 wrappers below follow the
					// same scheme as their favorites forms above.
					return String
							.format(Locale.US,
									"SELECT * FROM (%s WHERE main.zangfupathology.pathtype=%d UNION "
											+ "%s WHERE userDB.zangfupathology.pathtype=%d AND userDB.zangfupathology._id>1000 ORDER BY 2) AS A %s",
									getMainPathologySelect(), type,
									getUserPathologySelect(), type, qiLevelOrder);
				} else if (type == 3) { // dampness, heat, lesser yang, phlegm
					return String
							.format(Locale.US,
									"SELECT * FROM (%s WHERE main.zangfupathology.pathtype=%d UNION "
											+ "%s WHERE userDB.zangfupathology.pathtype=%d AND userDB.zangfupathology._id>1000 ORDER BY 2) AS A %s",
									getMainPathologySelect(), type,
									getUserPathologySelect(), type, dampnessOrder);
				} else {
					// For example, type 2 gives main rows of pathtype 2 plus user rows of pathtype
					// 2 with _id>1000, ending in "ORDER BY 1", i.e. sorted by id.
					StringBuffer buffer = new StringBuffer(
							getMainPathologySelect())
							.append(" WHERE main.zangfupathology.pathtype=")
							.append(Integer.toString(type))
							.append(" UNION ")
							.append(getUserPathologySelect())
							.append(" WHERE userDB.zangfupathology.pathtype=")
							.append(Integer.toString(type))
							.append(" AND userDB.zangfupathology._id>1000 ")
							.append(DA ? "" : order);

					return buffer.toString();
				}
			}
		}

	}

	/**
	 * Returns a query to be used for cursors of the records matching the
	 * given condition in both databases.
	 * 
	 * @param id
	 *            - condition appended after the database name of each table
	 * @return the query to execute
	 */
	public static String buildRecordQuery(String id) {
		// id is pasted right after "main" and "userDB", so it must continue both names into a full
		// condition. The _id>1000 filter sits outside the parentheses and applies to the user half
		// only.
		StringBuffer buffer = new StringBuffer(getMainPathologySelect())
				.append(" WHERE (main").append(id)
				.append(") UNION ").append(getUserPathologySelect())
				.append(" WHERE (userDB").append(id)
				.append(") ").append(" AND userDB.zangfupathology._id>1000")
				.append(" ORDER BY 2");

		return buffer.toString();
	}

	/**
	 * Turns "3,7" into "(3,7)". Each entry goes through Integer.parseInt, so spaces, blanks or an
	 * empty string throw NumberFormatException. An empty input splits into one empty entry and
	 * also throws.
	 */
	public static String formatIdList(String ids) {
		StringBuffer idList = new StringBuffer("(");
		String[] indexes = ids.split(",");
		boolean first = true;

		for (int i = 0; i < indexes.length; ++i) {
			// The first id is written without a leading comma, and every later id gets one.
			if (first) {
				idList.append(String.format(Locale.US, "%d",
						Integer.parseInt(indexes[i])));
				first = false;
			} else
				idList.append(String.format(Locale.US, ",%d",
						Integer.parseInt(indexes[i])));
		}
		idList.append(')');

		return idList.toString();
	}

	public static String buildHtmlDetail(int index, SQLiteDatabase database) {
		StringBuffer dataRow = new StringBuffer();
		// The fields must be loaded before any formatting below, because every row reads them.
		loadCompleteRecord(index, database);

		// The heading row puts the pathology name in an h3. Field text is inserted without
		// escaping, so any markup stored in a record renders as HTML.
		dataRow.append(String.format(
				"<tr>"
						+ "<tr class=\"titleRow\"><td class=\"majorTitleCell\"><h3>%s</h3></td></tr>"
						+ "</tr>", pathology));
		Log.i("SBEL", String.format(Locale.getDefault(), "Diagnosis - %s",
				pathology));
		// Each section emits a title row followed by a data row, in the order of getSectionLabels.
		dataRow.append(String.format(
				"<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
				"Indications"));
		dataRow.append(String.format(
				"<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
				symptoms));
		dataRow.append(String.format(
				"<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
				"Tx Principle"));
		dataRow.append(String.format(
				"<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
				txPrinciples));
		dataRow.append(String.format(
				"<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
				"Tongue"));
		dataRow.append(String.format(
				"<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
				tongue));
		dataRow.append(String.format(
				"<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
				"Pulse"));
		dataRow.append(String.format(
				"<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
				pulse));
		dataRow.append(String.format(
				"<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
				"Points"));
		dataRow.append(String.format(
				"<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
				points));
		dataRow.append(String.format(
				"<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
				"Formula"));
		dataRow.append(String.format(
				"<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
				formula));
		dataRow.append(String.format(
				"<tr class=\"titleRow\"><td class=\"titleCell\"><h4>%s</h4></td></tr>",
				"Notes"));
		dataRow.append(String.format(
				"<tr class=\"dataRow\"><td class=\"dataCell\">%s</td></tr>",
				notes));

		// The regex "\\n" matches the newline character, so line breaks in any field become <br>
		// tags across the whole output.
		return dataRow.toString().replaceAll("\\n", "<br>");
	}

	/**
	 * Builds the delete and insert statements that save a user db record.
	 * 
	 * @param id
	 *            - id of record to process
	 * @return the SQL statement
	 */
	public static String buildInsertStatement(int id, SQLiteDatabase database) {
		StringBuffer buffer = new StringBuffer();

		// nothing to save unless the record exists in the user db
		if (DatabaseHelper.queryInt(buildUserExistsQuery(id), database) == 0)
			buffer.append("");
		else {
			// Loads the record so that the user values override main values in the fields read
			// below.
			loadCompleteRecord(id, database);

			// Ids below 1000 are delete-and-reinsert by id. Id 1000 and above take the else
			// branch.
			if (id < 1000) {
				buffer.append(String.format(Locale.US,
						"DELETE from %s WHERE _id=%d;",
						"userDB.zangfupathology", id));
				buffer.append(String
						.format(Locale.US,
								"INSERT INTO %s (_id,pathology,symptoms,tongue,pulse,txPrinciples,points,formula,pathtype,notes) VALUES (%d,",
								"userDB.zangfupathology", id));
			} else {
				// user-added records are matched by pathology and get a
				// placeholder id
				buffer.append(String.format(Locale.getDefault(),
						"DELETE from %s WHERE pathology='%s';",
						"userDB.zangfupathology", pathology.trim().replaceAll("'", "''")));
				buffer.append(String
						.format(Locale.getDefault(),
								"INSERT INTO %s (_id,pathology,symptoms,tongue,pulse,txPrinciples,points,formula,pathtype,notes) VALUES (%s,",
								"userDB.zangfupathology", "!@!"));
			}

			// Values follow the column order given above: pathology, symptoms, tongue, pulse,
			// txPrinciples, points, formula, pathtype, notes. Doubling single quotes keeps
			// apostrophes inside the SQL literals.
			buffer.append(String.format(Locale.US,
					"'%s','%s','%s','%s','%s','%s','%s',%d,'%s')", pathology
							.replaceAll("'", "''"), symptoms.replaceAll("'",
							"''"), tongue.replaceAll("'", "''"), pulse
							.replaceAll("'", "''"), txPrinciples.replaceAll(
							"'", "''"), points.replaceAll("'", "''"), formula
							.replaceAll("'", "''"), pathType, notes.replaceAll(
							"'", "''")));
		}
		return buffer.toString();
	}

	/**
	 * Returns a number of INSERT statements to save records from the USER db.
	 * Each SQL statement is separated by a pre-defined delimeter that makes
	 * splitting them up easy.
	 * 
	 * @param inClause
	 *            - comma-separated ID list, e.g. "1,2,3".
	 * @return the SQL statement
	 */
	public static String buildInsertStatements(String inClause,
			SQLiteDatabase database) {
		StringBuffer buffer = new StringBuffer();
		String statement;

		// Null or empty input yields an empty string before any split happens.
		if (inClause == null || inClause.length() == 0)
			return "";

		String[] indexes = inClause.split(",");
		boolean first = true;

		for (String index : indexes) {
			// Integer.valueOf throws on a non-numeric or space-padded entry, which ends the whole
			// build.
			statement = buildInsertStatement(Integer.valueOf(index), database);

			// Statements are joined with "{[]}". An empty statement after the first becomes a
			// single space so its piece is not empty when the text is split. For example, "5,1200"
			// with no user row for 5 gives "{[]}DELETE ...".
			if (first) {
				buffer.append(String.format(Locale.getDefault(), "%s",
						statement));
				first = false;
			} else {
				buffer.append(String.format(Locale.getDefault(), "%s%s",
						"{[]}", (statement.length() == 0 ? " " : statement)));
			}
		}

		return buffer.toString();
	}

	/**
	 * Loads all values of the given record into the program variables.
	 */

	public static void loadCompleteRecord(int id, SQLiteDatabase database) {
		// getMainLoadSelect ends in "WHERE ", so only the id condition is appended.
		String query = getMainLoadSelect() + "main.zangfupathology._id="
				+ Integer.toString(id);
		if (AppUtils.debugEnabled)
			Log.d("D:loadCompleteRecord-S", query);
		SQLiteCursor data = null;

		try {
			data = (SQLiteCursor) database.rawQuery(query, null);

			int numRows = data.getCount();
			if (AppUtils.debugEnabled)
				Log.d("D:loadCompleteRecord-S", "query count = "
						+ Integer.toString(numRows));
			if (AppUtils.debugEnabled)
				Log.d("D:loadCompleteRecord-S", "column count = '"
						+ Integer.toString(data.getColumnCount()) + "' ");
			if (data.moveToFirst()) {
				if (data.moveToFirst()) {
					// Main column positions are 1 pathology, 2 symptoms, 3 tongue, 4 pulse, 5
					// txPrinciples, 6 points and 7 formula. Positions 8 to 10 are skipped, then 11
					// is notes and 12 is pathtype.
					pathology = data.getString(1);
					symptoms = data.getString(2);
					tongue = data.getString(3);
					pulse = data.getString(4);
					txPrinciples = data.getString(5);
					points = data.getString(6);
					formula = data.getString(7);
					notes = data.getString(11);
					pathType = data.getInt(12);
				}
			}
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} catch (NullPointerException npe) {
			// Records the failing query text together with the exception in the crash report.
			Crashlytics.getInstance().core.setString("myVariable", query);
			Crashlytics.getInstance().core.logException(npe);
		} finally {
			// The cursor is closed on every path, including after a caught exception.
			if (data != null && !data.isClosed())
				data.close();
		}

		// The user row is read second, so when both rows exist its values replace the main ones.
		// If neither database has the id, the fields keep the previous record's values.
		query = getUserLoadSelect() + "userDB.zangfupathology._id="
				+ Integer.toString(id);
		if (AppUtils.debugEnabled)
			Log.d("D:loadCompleteRecord-U", query);
		data = null;

		try {
			data = (SQLiteCursor) database.rawQuery(query, null);

			int numRows = data.getCount();
			if (AppUtils.debugEnabled)
				Log.d("D:loadCompleteRecord-U", "query count = "
						+ Integer.toString(numRows));
			if (AppUtils.debugEnabled)
				Log.d("D:loadCompleteRecord-U", "column count = '"
						+ Integer.toString(data.getColumnCount()) + "' ");
			if (data.moveToFirst()) {
				// User column positions differ from main. Positions 0 to 5 hold symptoms through
				// formula, 9 is notes, 10 is pathology (trimmed) and 11 is pathtype.
				symptoms = data.getString(0);
				tongue = data.getString(1);
				pulse = data.getString(2);
				txPrinciples = data.getString(3);
				points = data.getString(4);
				formula = data.getString(5);
				notes = data.getString(9);
				// A NULL pathology makes trim throw NullPointerException, which the catch below
				// reports.
				pathology = data.getString(10).trim();
				pathType = data.getInt(11);
			}
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} catch (NullPointerException npe) {
			Crashlytics.getInstance().core.setString("myVariable", query);
			Crashlytics.getInstance().core.logException(npe);
		} finally {
			if (data != null && !data.isClosed())
				data.close();
		}
	}

	/**
	 * Returns "" when the pathology entry is fine or absent. The cast to String throws
	 * ClassCastException if any value is not a String.
	 */
	public static String checkPathologyFormat(ContentValues contentValues) {
		String errorMessage = "";
		boolean isReady = true;

		Set<Map.Entry<String, Object>> values = contentValues.valueSet();
		Iterator<Map.Entry<String, Object>> i = values.iterator();

		// The loop stops at the first bad pathology, since isReady then turns false.
		while (isReady && i.hasNext()) {

			Map.Entry entry = (Map.Entry) i.next();
			String key = entry.getKey().toString();
			String value = (String) entry.getValue();
			if (value == null)
				value = "";
			value = value.trim();

			if (key.equalsIgnoreCase("pathology")) {
				// After trimming, a pathology must be non-empty and free of newlines. For example,
				// "Liver Qi\nStagnation" fails, while a trailing newline is trimmed away and
				// passes.
				if (value.trim().length() == 0 || value.trim().contains("\n")) {
					isReady = false;
				}
			}
		}

		if (!isReady) {
			errorMessage = String.format(Locale.getDefault(),
					"The \"%s\" field has an incorrect format.", "Pathology");
		}

		return errorMessage;
	}

	/**
	 * Check if all required screen fields were filled in; Indications, Tongue
	 * and Pulse are not required when isNew is set.
	 * 
	 * @param contentValues
	 *            - pulled out from user screen
	 * @return a message describing which fields were left empty
	 */
	public static String checkRecordReady(boolean isNew,
                                          ContentValues contentValues) {
		// A format error is returned alone, before any missing-field check runs.
		String errorMessage = checkPathologyFormat(contentValues);

		// return the format error, if any
		if (errorMessage.length() > 0)
			return errorMessage;

		errorMessage = "";
		boolean isReady = true;

		Set<Map.Entry<String, Object>> values = contentValues.valueSet();
		Iterator<Map.Entry<String, Object>> i = values.iterator();

		Log.d("isRecordReady", "ContentValue Length :: "
				+ contentValues.size());
		// Missing names are collected in the order valueSet yields them. Keys absent from
		// contentValues are not checked at all.
		while (i.hasNext()) {

			Map.Entry entry = (Map.Entry) i.next();
			String key = entry.getKey().toString();
			String value = (String) entry.getValue();
			if (value == null)
				value = "";
			value = value.trim();

			if (key.equalsIgnoreCase("pathology")) {
				if (value.length() == 0) {
					isReady = false;
					errorMessage = String.format(Locale.getDefault(),
							"%s\"Pathology\" ", errorMessage);
				}
			} else if (key.equalsIgnoreCase("symptoms")) {
				// When isNew is set, empty Indications, Tongue and Pulse are accepted.
				if (!isNew && value.length() == 0) {
					isReady = false;
					errorMessage = String.format(Locale.getDefault(),
							"%s\"Indications\" ", errorMessage);
				}
			} else if (key.equalsIgnoreCase("tongue")) {
				if (!isNew && value.length() == 0) {
					isReady = false;
					errorMessage = String.format(Locale.getDefault(),
							"%s\"Tongue\" ", errorMessage);
				}
			} else if (key.equalsIgnoreCase("pulse")) {
				if (!isNew && value.length() == 0) {
					isReady = false;
					errorMessage = String.format(Locale.getDefault(),
							"%s\"Pulse\" ", errorMessage);
				}
			} else if (key.equalsIgnoreCase("txPrinciples")) {
				// Tx Principles is always required, and the text "null" in any case counts as
				// empty.
				if (value.length() == 0 || value.equalsIgnoreCase("null")) {
					isReady = false;
					errorMessage = String.format(Locale.getDefault(),
							"%s\"Tx Principles\" ", errorMessage);
				}
			}
			Log.d("isRecordReady", "Key:" + key + ", values:"
					+ (value == null ? null : value.toString()));
		}

		// For example, empty tongue and pulse on an existing record give: The following fields
		// have not been filled-in: "Tongue" "Pulse" . (the space comes from the trailing space of
		// each name).
		if (!isReady) {
			errorMessage = String
					.format(Locale.getDefault(),
							"The following fields have not been filled-in: %s.",
							errorMessage);
		}

		return errorMessage;
	}

	public static boolean isPathologyAvailable(String desc, int type,
			SQLiteDatabase database) {
		boolean isAvialable = true;
		// The quoted %s placeholders become ? so desc is bound as a parameter, while both %d take
		// the type. Because of LIKE, % and _ in desc act as wildcards and ASCII case is ignored.
		String query = String.format(Locale.getDefault(),
				getExistsQuery().replace("'%s'", "?"), type, type);
		SQLiteCursor data = null;

		try {
			data = (SQLiteCursor) database.rawQuery(query, new String[] {
					desc, desc });

			// Any matching row in either database means the name is taken. No rows, or an
			// SQLException, leave the result true.
			if (data.moveToFirst()) {
				data.getInt(0);
				isAvialable = false;
			}
		} catch (SQLException sqle) {
			DatabaseHelper.logSqlException(sqle);
		} finally {
			if (data != null && !data.isClosed())
				data.close();
		}

		return isAvialable;
	}

	public static String deleteSentinelRecord() {
		// Delete the row with _id -1
		return "DELETE FROM userDB.zangfupathology WHERE _id = -1";
	}

	/**
	 * Deletes duplicate entries from t_zangfupathology.
	 */
	public static String deleteDuplicateRows() {
		// Keep only the last row of each _id
		return "DELETE FROM t_zangfupathology WHERE rowid NOT IN (SELECT MAX(rowid) FROM t_zangfupathology GROUP by _id)";
	}

	/**
	 * Clears the t_zangfupathology table.
	 */
	public static String clearTempTable() {
		// Both deleteAll and createTempTableSql return this same statement.
		return "DELETE FROM t_zangfupathology";
	}

	/**
	 * @return String with query to fetch single row detail for main option.
	 */
	public static String getMainLoadSelect() {
		// loadCompleteRecord reads these columns by position, so reordering them would shift every
		// field it fills.
		return "SELECT main.zangfupathology._id, main.zangfupathology.pathology, main.zangfupathology.symptoms, main.zangfupathology.tongue, main.zangfupathology.pulse, main.zangfupathology.txPrinciples, main.zangfupathology.points, main.zangfupathology.formula, main.zangfupathology.interior_exterior, main.zangfupathology.hot_cold, main.zangfupathology.xu_shi, main.zangfupathology.notes, main.zangfupathology.pathtype FROM main.zangfupathology WHERE ";
	}

	public static String getPathologyByIdQuery() {
		// This is a template, so the caller must format it with an id before running it.
		return "SELECT pathology FROM zangfupathology WHERE _id=%d";
	}

	/**
	 * @return query to see if a pathology exists in the system
	 */
	public static String getExistsQuery() {
		// Placeholders come in the order %s, %d, %s, %d. isPathologyAvailable turns the quoted %s
		// into bound parameters. Formatting a name in directly would need its quotes doubled.
		return "SELECT _id FROM main.zangfupathology WHERE pathology LIKE '%s' AND pathtype=%d UNION SELECT _id FROM userDB.zangfupathology WHERE pathology LIKE '%s' AND pathtype=%d";
	}

	/**
	 * @return query to see if a user pathology exists in the system
	 */
	public static String getUserExistsQuery() {
		return "SELECT _id FROM userDB.zangfupathology WHERE pathology LIKE '%s'";
	}

	/**
	 * @return query for the highest user pathology id
	 */
	public static String getMaxUserId() {
		// MAX over an empty table returns a single NULL row.
		return "SELECT MAX(_id) FROM userDB.zangfupathology";
	}

	/**
	 * @return String with query to select id, pathology and type from the
	 *         main db
	 */
	public static String getMainPathologySelect() {
		// the_pathology is the alias the level orders match against. Lowercasing makes ORDER BY 2
		// ignore case.
		return "SELECT main.zangfupathology._id, lower(main.zangfupathology.pathology) AS the_pathology, main.zangfupathology.pathtype FROM main.zangfupathology ";
	}

	/**
	 * @return String with query to select id, pathology and type from the
	 *         user db
	 */
	public static String getUserPathologySelect() {
		return "SELECT userDB.zangfupathology._id, lower(userDB.zangfupathology.pathology) AS the_pathology, userDB.zangfupathology.pathtype FROM userDB.zangfupathology ";
	}

	/**
	 * @return String with query to select the given columns from the main db
	 */
	public static String getMainColumnsSelect() {
		// The %s is filled by buildFormattedSearchQuery with extra main columns, after the three
		// fixed ones.
		return "SELECT main.zangfupathology._id, lower(main.zangfupathology.pathology), main.zangfupathology.pathtype, %s FROM main.zangfupathology ";
	}

	/**
	 * @return String with query to select the given columns from the user db
	 */
	public static String getUserColumnsSelect() {
		return "SELECT userDB.zangfupathology._id, lower(userDB.zangfupathology.pathology), userDB.zangfupathology.pathtype, %s FROM userDB.zangfupathology ";
	}

	/**
	 * @return String with query to count user pathologies.
	 */
	public static String getUserCountSelect() {
		return "SELECT COUNT(userDB.zangfupathology._id) FROM userDB.zangfupathology ";
	}

	/**
	 * @return String with query to count user pathologies.
	 */
	public static String getUserCountSelectBackup() {
		// Has the same text as getUserCountSelect.
		return "SELECT COUNT(userDB.zangfupathology._id) FROM userDB.zangfupathology ";
	}

	/**
	 * Gets the load query to only pull pathology data from the user db; the
	 * column order differs from the main db query.
	 */
	public static String getUserLoadSelect() {
		// Pathology comes tenth here, unlike the main load select. loadCompleteRecord depends on
		// these exact positions.
		return "SELECT userDB.zangfupathology.symptoms, userDB.zangfupathology.tongue, userDB.zangfupathology.pulse, userDB.zangfupathology.txPrinciples, userDB.zangfupathology.points, userDB.zangfupathology.formula, userDB.zangfupathology.interior_exterior, userDB.zangfupathology.hot_cold, userDB.zangfupathology.xu_shi, userDB.zangfupathology.notes, userDB.zangfupathology.pathology, userDB.zangfupathology.pathtype FROM userDB.zangfupathology WHERE ";
	}

	// Names the lists, the detail screen, the favorites and the e-mail export use for the
	// builders above

	/** The list's scratch table, read after it is filled */
	public static final Uri CONTENT_URI = tableContentUri;

	/** Detail sections shown, in getSectionLabels order */
	public static int[] getDetailFields() {
		// Returns getSectionIndexes, i.e. 0 to 6.
		return getSectionIndexes();
	}

	/** Searchable fields, in getColumnLabels order */
	public static String[] getSearchFieldNames() {
		// Returns the qualified main column names, so callers get the main-database column names.
		return getMainColumnNames();
	}

	public static boolean[] getHighlightFlags() {
		// Returns getDisplayFlags, which is true only for Points and Formula.
		return getDisplayFlags();
	}

	public static String checkPathologyRecord(boolean isNew, ContentValues contentValues) {
		return checkRecordReady(isNew, contentValues);
	}

	public static String buildSelect(int pathType, SQLiteDatabase db, SearchParams sp) {
		// Returns the same text as selectSql, both from buildListQuery.
		return buildListQuery(pathType, db, sp);
	}

	public static String selectSql(int pathType, SQLiteDatabase db, SearchParams sp) {
		return buildListQuery(pathType, db, sp);
	}

	public static String buildInsert(String select) {
		// Returns the same text as insertTempTableSql, both from buildInsertPrefix.
		return buildInsertPrefix(select);
	}

	public static String insertTempTableSql(String select) {
		return buildInsertPrefix(select);
	}

	public static String deleteAll() {
		return clearTempTable();
	}

	/**
	 * Returns the DELETE that empties t_zangfupathology, with no table definition.
	 */
	public static String createTempTableSql() {
		return clearTempTable();
	}

	public static String buildIndex() {
		// Returns the statement that keeps the highest rowid for each _id in t_zangfupathology,
		// the same text as finishTempTableSql.
		return deleteDuplicateRows();
	}

	public static String finishTempTableSql() {
		return deleteDuplicateRows();
	}

	public static String htmlForId(int index, SQLiteDatabase database) {
		// Loads the record into the shared fields as a side effect of building the HTML.
		return buildHtmlDetail(index, database);
	}

	public static String maxIdQuery() {
		// Returns the text of a query, not the id itself.
		return getMaxUserId();
	}
}
